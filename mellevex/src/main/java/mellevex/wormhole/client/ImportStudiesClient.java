package mellevex.wormhole.client;

import com.calretro.iface.wormhole.ImportStudiesRequest;
import com.calretro.iface.wormhole.ImportStudiesRequest.Study;
import com.calretro.iface.wormhole.ImportStudiesResponse;
import com.calretro.iface.wormhole.WormholePortType;

import mellevex.util.Helper;
import mellevex.wormhole.replica.ReplicaDevice;
import mellevex.wormhole.replica.WormholeException;

import java.util.ArrayList;
import java.util.List;

public class ImportStudiesClient extends WormholeClient<ImportStudiesRequest, ImportStudiesResponse>{
  
  /** IDs of the studies to send. Must not be null */
  List<String> studies;
  
  /** 
   * IDs of the studies, which could not be prepared for exporting. 
   * Must create the new object in the constructor to avoid returning null 
   */
  List<String> skippedLocalStudies;
  
  /** Number of threads to use when preparing the export data. */
  int numThreads;
  
  /**
   * Constructor.
   * @param transactionId transaction ID for tracing only.
   * @param replica the Replica device to communicate with.
   * @param studies IDs of the studies to export. Cannot be null, but can be empty.
   * @param numThreads number of parallel threads to use when preparing the export data
   */
  public ImportStudiesClient(String transactionId, ReplicaDevice replica, List<String> studies, int numThreads){
    super(transactionId, replica);
    this.studies = studies;
    
    this.skippedLocalStudies = new ArrayList<String>();
    // Caps threads at the study count so no thread starts empty. With no studies this gives 0, and
    // createRequest returns before dividing by it.
    this.numThreads = studies.size() < numThreads ? studies.size() : numThreads;
  }
  
  /**
   * Returns the list of IDs of studies, which could not be prepared
   * for exporting.
   * 
   * The result is never null. It is empty before the first request is created.
   * Skipped studies are accumulated over all created requests.
   */
  public List<String> getSkippedStudies(){
    return skippedLocalStudies;
  }
  
  ImportStudiesRequest createRequest() throws WormholeException{
    if(studies.isEmpty()) return null;
    
    ImportStudiesRequest request = new ImportStudiesRequest();
    request.setVersion("7");
    
    List<Study> requestStudies = request.getStudy();
    
    Helper.DEBUG("ImportStudiesClient: prepare studies on "+numThreads+" threads");
    // Capacity hint for each worker. For example, 10 studies on 3 threads gives 4, enough for the
    // largest share.
    int batchSize = studies.size() / numThreads + 1;
    ExportPreparerThread[] preparers = new ExportPreparerThread[numThreads];
    
    for(int i = 0; i < numThreads; i++) preparers[i] = new ExportPreparerThread(batchSize);
    
    int cnt = 0; 
    for(String study : studies){
      // Round-robin: study i goes to thread i mod numThreads, so shares differ by at most one (10
      // on 3 gives 4, 3, 3).
      preparers[cnt++ % numThreads].addStudy(study);
    }
    
    // All workers start before any join, so preparation runs in parallel.
    for(ExportPreparerThread preparer : preparers) preparer.start();
    
    for(ExportPreparerThread preparer : preparers){
      try{
        // Joining also makes the worker's lists visible to this thread.
        preparer.join();
      }catch(InterruptedException e){
        throw new WormholeException("Preparing ImportStudies request get interrupted");
      }
      
      List<Study> prep = preparer.getPreparedStudies();
      // The prepared list is never null. The skipped list is null when nothing failed.
      if(null != prep) requestStudies.addAll(prep);
      
      List<String> skipped = preparer.getSkippedStudies();
      if(null != skipped) skippedLocalStudies.addAll(skipped);
    }
    
    // Returns null when every study failed, so nothing is sent; the skipped IDs are still
    // recorded.
    if(requestStudies.isEmpty()) return null;
    
    return request;
  }

  ImportStudiesResponse send(WormholePortType port, ImportStudiesRequest request){
    return port.importStudies(request);
  }
}
