/*
 * Tests start it with start on a free port, store getUrl in the replica table and ask holds
 * afterwards. Every service method is synchronized, so requests see one study map. importStudies
 * refuses a whole request when the new uids, not already held, would push the count past capacity.
 * A study sent without a study record gets importStatus false and is not stored.
 */
package stubs.replica;

import com.calretro.iface.wormhole.CleanupObjectRequest;
import com.calretro.iface.wormhole.CleanupObjectResponse;
import com.calretro.iface.wormhole.CleanupStudyRequest;
import com.calretro.iface.wormhole.CleanupStudyResponse;
import com.calretro.iface.wormhole.DeleteStudyRequest;
import com.calretro.iface.wormhole.DeleteStudyResponse;
import com.calretro.iface.wormhole.Field;
import com.calretro.iface.wormhole.ImportStudiesRequest;
import com.calretro.iface.wormhole.ImportStudiesResponse;
import com.calretro.iface.wormhole.Record;
import com.calretro.iface.wormhole.RepohandlerCallbackRequest;
import com.calretro.iface.wormhole.RepohandlerCallbackResponse;
import com.calretro.iface.wormhole.ResponseBase;
import com.calretro.iface.wormhole.StoreDicomObjectRequest;
import com.calretro.iface.wormhole.StoreDicomObjectResponse;
import com.calretro.iface.wormhole.StudyMovingRequest;
import com.calretro.iface.wormhole.StudyMovingResponse;
import com.calretro.iface.wormhole.WormholePortType;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

/**
 * Stand-in for the replica server: the Wormhole service on 127.0.0.1. It keeps the studies and
 * objects it is sent and answers from them; once it holds as many studies as its capacity it
 * refuses imports with LoadStatus HIGH. Operations on a study it does not hold answer an error.
 * Every request it takes is printed on standard output.
 * Start: java stubs.replica.ReplicaServer PORT CAPACITY
 */
@WebService(endpointInterface = "com.calretro.iface.wormhole.WormholePortType",
    serviceName = "WormholeService", portName = "WormholePort",
    targetNamespace = "http://iface.calretro.com/wormhole/")
public class ReplicaServer implements WormholePortType {

  private final int capacity;

  /** Held studies by uid, with the uids of their objects */
  private final Map<String, Set<String>> studies = new LinkedHashMap<String, Set<String>>();

  private Endpoint endpoint;

  private String url;

  public ReplicaServer(int capacity) {
    this.capacity = capacity;
  }

  public static ReplicaServer start(int port, int capacity) {
    ReplicaServer server = new ReplicaServer(capacity);
    server.url = "http://127.0.0.1:" + port + "/wormhole";
    server.endpoint = Endpoint.publish(server.url, server);
    return server;
  }

  public String getUrl() {
    return url;
  }

  public void stop() {
    endpoint.stop();
  }

  public synchronized boolean holds(String study) {
    return studies.containsKey(study);
  }

  private static void print(String line) {
    System.out.println("ReplicaServer: " + line);
    System.out.flush();
  }

  private static String fields(Record record) {
    StringBuilder out = new StringBuilder("{");
    if (record != null) {
      for (Field field : record.getField()) {
        if (out.length() > 1) out.append(", ");
        out.append(field.getColid()).append('=').append(field.getValue());
      }
    }
    return out.append('}').toString();
  }

  private static String records(List<Record> records) {
    StringBuilder out = new StringBuilder("[");
    for (Record record : records) {
      if (out.length() > 1) out.append(", ");
      out.append(fields(record));
    }
    return out.append(']').toString();
  }

  private static <R extends ResponseBase> R answer(R response, String error) {
    if (error == null) {
      response.setResult("OK");
    } else {
      response.setResult("ERROR");
      response.getErrorMessage().add(error);
      print("  refused: " + error);
    }
    return response;
  }

  private String notHeld(String study) {
    return studies.containsKey(study) ? null : "Study " + study + " is not held by this replica";
  }

  public synchronized ImportStudiesResponse importStudies(ImportStudiesRequest request) {
    print("ImportStudies transaction=" + request.getTransaction() + " version=" + request.getVersion());
    ImportStudiesResponse response = new ImportStudiesResponse();
    int newStudies = 0;
    for (ImportStudiesRequest.Study study : request.getStudy()) {
      if (!studies.containsKey(study.getUid())) newStudies++;
    }
    if (studies.size() + newStudies > capacity) {
      response.setLoadStatus("HIGH");
      return answer(response, "Capacity of " + capacity + " studies reached");
    }
    response.setLoadStatus("LOW");
    for (ImportStudiesRequest.Study study : request.getStudy()) {
      print("  study " + study.getUid() + " mount=" + study.getRepoMount() + " dirty=" + study.isRepoDirty()
          + " fields=" + fields(study.getStudyRecord()));
      print("    objects=" + records(study.getObjectRecord()));
      print("    reports=" + records(study.getReportRecord()));
      boolean imported = study.getStudyRecord() != null;
      if (imported) {
        Set<String> objects = new LinkedHashSet<String>();
        for (Record object : study.getObjectRecord()) {
          for (Field field : object.getField()) {
            if ("OBJIUID".equals(field.getColid())) objects.add(field.getValue());
          }
        }
        studies.put(study.getUid(), objects);
      }
      ImportStudiesResponse.ImportResult result = new ImportStudiesResponse.ImportResult();
      result.setUid(study.getUid());
      result.setImportStatus(imported);
      response.getImportResult().add(result);
    }
    return answer(response, null);
  }

  public synchronized StudyMovingResponse studyMoving(StudyMovingRequest request) {
    print("StudyMoving transaction=" + request.getTransaction() + " study=" + request.getStudy());
    return answer(new StudyMovingResponse(), notHeld(request.getStudy()));
  }

  public synchronized StoreDicomObjectResponse storeDicomObject(StoreDicomObjectRequest request) {
    print("StoreDicomObject transaction=" + request.getTransaction() + " study=" + request.getStudy()
        + " object=" + request.getObject() + " mount=" + request.getRepoMount() + " dirty=" + request.isRepoDirty());
    String error = notHeld(request.getStudy());
    if (error == null) studies.get(request.getStudy()).add(request.getObject());
    return answer(new StoreDicomObjectResponse(), error);
  }

  public synchronized RepohandlerCallbackResponse repohandlerCallback(RepohandlerCallbackRequest request) {
    print("RepohandlerCallback transaction=" + request.getTransaction() + " repository=" + request.getRepository()
        + " mount=" + request.getRepoMount() + " dirty=" + request.isRepoDirty() + " study=" + request.getStudy());
    return answer(new RepohandlerCallbackResponse(), notHeld(request.getStudy()));
  }

  public synchronized DeleteStudyResponse deleteStudy(DeleteStudyRequest request) {
    print("DeleteStudy transaction=" + request.getTransaction() + " study=" + request.getStudy() + " folder="
        + request.getFolder() + " oper=" + request.getOper() + " invalidate=" + request.getInvalidateDate()
        + " " + request.getInvalidateTime());
    String error = notHeld(request.getStudy());
    if (error == null) studies.remove(request.getStudy());
    return answer(new DeleteStudyResponse(), error);
  }

  public synchronized CleanupStudyResponse cleanupStudy(CleanupStudyRequest request) {
    print("CleanupStudy transaction=" + request.getTransaction() + " study=" + request.getStudy());
    String error = notHeld(request.getStudy());
    if (error == null) studies.remove(request.getStudy());
    return answer(new CleanupStudyResponse(), error);
  }

  public synchronized CleanupObjectResponse cleanupObject(CleanupObjectRequest request) {
    print("CleanupObject transaction=" + request.getTransaction() + " study=" + request.getStudy()
        + " object=" + request.getObject());
    String error = notHeld(request.getStudy());
    if (error == null && !studies.get(request.getStudy()).remove(request.getObject())) {
      error = "Object " + request.getObject() + " is not held by this replica";
    }
    return answer(new CleanupObjectResponse(), error);
  }

  public static void main(String[] args) {
    if (args.length != 2) {
      System.err.println("Usage: ReplicaServer PORT CAPACITY");
      System.exit(2);
    }
    ReplicaServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
    print("listening at " + server.getUrl() + ", capacity " + args[1] + " studies");
  }
}
