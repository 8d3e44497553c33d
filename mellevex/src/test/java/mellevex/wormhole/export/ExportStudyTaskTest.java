/*
 * Runs ExportStudyTask both through the IMNetScript runner in a child process and directly through
 * parseArguments and runCommand. The direct runs target RE4, which holds one study, and RB4, whose
 * capacity 0 makes every import answer HIGH. runCommand returns 1 only for the busy replica. It
 * returns 0 for an unknown device, for a study missing from the repository and for a replica that
 * answers with no response. The static operLogger is replaced with a Syslog subclass that collects
 * messages into oper, so tests can check what the operator would see in this JVM.
 */
package mellevex.wormhole.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calretro.iface.wormhole.ImportStudiesRequest;
import com.calretro.iface.wormhole.ImportStudiesResponse;

import mellevex.TestSupport;
import mellevex.util.Syslog;
import stubs.replica.ReplicaServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExportStudyTaskTest {

  static final String RUNNER = "mellevex.taskd.IMNetScript", TASK = ExportStudyTask.class.getName();

  static ReplicaServer replica, busy;

  static final List<String> oper = new ArrayList<String>();

  @BeforeAll
  static void setUp() throws Exception {
    TestSupport.resetDb();
    replica = ReplicaServer.start(TestSupport.freePort(), 1);
    busy = ReplicaServer.start(TestSupport.freePort(), 0);
    TestSupport.sql("insert into replica (ID, URL) values ('RE4', ?), ('RB4', ?)", replica.getUrl(), busy.getUrl());
    // Only 4.1 gets a repository directory below, so 4.2 has rows but no files.
    TestSupport.sql("insert into imstudy (STYIUID, PNAME, MODALITY) values ('4.1', 'DOE^JOHN', 'CT'), ('4.2', 'ROE^JANE', 'MR')");
    TestSupport.sql("insert into imobject (STYIUID, OBJIUID) values ('4.1', '4.1.1'), ('4.1', '4.1.2')");
    TestSupport.sql("insert into imreport (STYIUID, REPORTID, TEXT) values ('4.1', 'REP1', 'No findings.')");
    new File(TestSupport.dir("REPOSITORY_DICOM_DATA"), "4.1").mkdirs();
    ExportStudyTask.operLogger = new Syslog("ExportStudy", 0, "test") {
      @Override
      public void log(int priority, String message) {
        oper.add(message);
      }
    };
  }

  @AfterAll
  static void tearDown() {
    replica.stop();
    busy.stop();
  }

  /**
   * Each call parses into fresh Properties and runs on a new task instance, so no state carries
   * between runs.
   */
  static int run(String study, String device) {
    Properties params = new Properties();
    assertTrue(new ExportStudyTask().parseArguments(new String[] { "-s", study, "-d", device }, params));
    return new ExportStudyTask().runCommand(params, 0, null);
  }

  @Test
  void exportsTheStudyThroughTheRunner() throws Exception {
    // The child prints to its own output, which is read whole before checking the exit code.
    Process p = TestSupport.java(Map.of(), RUNNER, TASK, "-s", "4.1", "-d", "RE4");
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor(), out);
    assertTrue(out.contains("STUDY=4.1; PNAME=DOE^JOHN; MODALITY=CT; HOST=RE4; MESSAGE=exported to RE4"), out);
    assertTrue(replica.holds("4.1"));
  }

  @Test
  void unknownDeviceIsNotRetried() {
    oper.clear();
    assertEquals(0, run("4.1", "NONE"));
    // oper is cleared first so only messages from this run count.
    assertTrue(oper.isEmpty());
  }

  @Test
  void studyMissingFromTheRepositoryIsSkipped() {
    oper.clear();
    assertEquals(0, run("4.2", "RE4"));
    // The first operator message names the origin server as the failing side.
    assertTrue(oper.get(0).endsWith("MESSAGE=export to RE4 failed at local (origin) server"), oper.toString());
    assertFalse(replica.holds("4.2"));
  }

  @Test
  void busyReplicaIsRetried() {
    assertEquals(1, run("4.1", "RB4"));
    assertFalse(busy.holds("4.1"));
  }

  /** A replica that answers ImportStudies with no response */
  @WebService(endpointInterface = "com.calretro.iface.wormhole.WormholePortType", serviceName = "WormholeService",
      portName = "WormholePort", targetNamespace = "http://iface.calretro.com/wormhole/")
  public static class SilentReplica extends ReplicaServer {
    public SilentReplica() {
      // Capacity 1 is passed on, but importStudies is overridden and never consults it.
      super(1);
    }

    @Override
    public ImportStudiesResponse importStudies(ImportStudiesRequest request) {
      return null;
    }
  }

  @Test
  void noResponseIsNotRetried() throws Exception {
    // The URL is built here because Endpoint.publish is called directly instead of
    // ReplicaServer.start.
    String url = "http://127.0.0.1:" + TestSupport.freePort() + "/wormhole";
    Endpoint silent = Endpoint.publish(url, new SilentReplica());
    try {
      TestSupport.sql("insert into replica (ID, URL) values ('RN4', ?)", url);
      oper.clear();
      assertEquals(0, run("4.1", "RN4"));
      assertTrue(oper.isEmpty());
    } finally {
      silent.stop();
    }
  }

  @Test
  void badOptionExitsWith2() throws Exception {
    assertFalse(new ExportStudyTask().parseArguments(new String[] { "-s", "4.1", "-x", "RE4" }, new Properties()));
    // When parsing fails, the runner exits with status 2.
    assertEquals(2, TestSupport.java(Map.of(), RUNNER, TASK, "-s", "4.1", "-x", "RE4").waitFor());
  }
}
