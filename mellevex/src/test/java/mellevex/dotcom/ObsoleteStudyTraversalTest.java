/*
 * Starts two DotcomServer child processes and posts ObsoleteStudyTraversal forms to the first, the
 * hub, then checks the second, the leaf, for the effect on its rows, files and output. The hub
 * keeps this JVM's settings and database. The leaf gets its own database, self.rec and folders
 * under LEAF. The hub's dotcom table lists both servers with their HTTP addresses, and its
 * storestate links the study to both. Each test calls leafHolds first to set the leaf's delete
 * mode and rebuild the study, since an earlier test may have removed it.
 */
package mellevex.dotcom;

import mellevex.TestSupport;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Two DotcomServers: a db-only hub (this JVM's settings) and a leaf (its own database and folders) */
class ObsoleteStudyTraversalTest {
  static final String STUDY = "1.2.6.1";
  /**
   * The leaf's TMP, data folder and self.rec all live here, inside the TMP of this JVM.
   */
  static final File LEAF = new File(IMEnvBase.getEnv("TMP"), "leaf6");
  static Connection leafDb;
  static Process hub, leaf;
  static int hubPort;

  @BeforeAll
  static void start() throws Exception {
    TestSupport.resetDb();
    TestSupport.selfRec("HUB", false, "OBSOLETE");
    // The leaf database is named after the hub's with "_leaf" added; the next line takes the text
    // after the last slash, so a URL ending in /pacs creates pacs_leaf.
    String leafUrl = IMEnvBase.getEnv("DB_URL") + "_leaf";
    IMEnv.getDB().createStatement().execute("create database if not exists " + leafUrl.substring(leafUrl.lastIndexOf('/') + 1));
    leafDb = DriverManager.getConnection(leafUrl, IMEnvBase.getEnv("DB_USER"), IMEnvBase.getEnv("DB_PASSWORD"));
    TestSupport.createTables(leafDb);
    hubPort = TestSupport.freePort();
    int leafPort = TestSupport.freePort();
    String leafHttp = "http://127.0.0.1:" + leafPort;
    TestSupport.sql("insert into dotcom values ('HUB', ?, 'yes'), ('LEAF', ?, 'no')", "http://127.0.0.1:" + hubPort, leafHttp);
    TestSupport.sql("insert into storestate values (?, 'LEAF'), (?, 'HUB')", STUDY, STUDY);
    leaf("insert into dotcom values ('LEAF', ?, 'no')", leafHttp);
    // Two replica rows, matching the two StudyMoving queue rows that hubObsoletesStudyOnLeaf
    // expects after obsoleting.
    leaf("insert into replica values ('R1', 'http://127.0.0.1:1/a'), ('R2', 'http://127.0.0.1:1/b')");
    new File(LEAF, "tmp").mkdirs();
    // An empty map leaves the hub on this JVM's environment; the leaf overrides its database,
    // self.rec, data folder and TMP.
    hub = TestSupport.java(Map.of(), "mellevex.dotcom.DotcomServer", "" + hubPort);
    leaf = TestSupport.java(Map.of("DB_URL", leafUrl, "SELF_REC", LEAF + "/self.rec",
        "REPOSITORY_DICOM_DATA", LEAF + "/data", "TMP", LEAF + "/tmp"), "mellevex.dotcom.DotcomServer", "" + leafPort);
    // Waits until each server accepts a socket, trying every 100 ms; the failure at i = 101 is
    // rethrown, after about 10 s.
    for (int port : new int[] {hubPort, leafPort}) {
      for (int i = 0; ; i++) {
        try (Socket s = new Socket("127.0.0.1", port)) {
          break;
        } catch (IOException e) {
          if (i > 100) throw e;
          Thread.sleep(100);
        }
      }
    }
  }

  @AfterAll
  static void stop() {
    hub.destroy();
    leaf.destroy();
  }

  /** Runs sql on the leaf's database: the first value of a query, else null */
  static String leaf(String sql, Object... params) throws Exception {
    try (PreparedStatement stmt = leafDb.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) stmt.setObject(i + 1, params[i]);
      if (!stmt.execute()) return null;
      ResultSet rs = stmt.getResultSet();
      return rs.next() ? rs.getString(1) : null;
    }
  }

  /** The leaf, origin, holds the study (files a and b, an object, a report) and a shortcut to it in folder f1 */
  static void leafHolds(String deleteMode) throws Exception {
    // The file is replaced whole each time, so the mode set by a previous test never lingers.
    Files.writeString(new File(LEAF, "self.rec").toPath(), "Id=LEAF\nOrigin=yes\nMultihubDeleteMode=" + deleteMode + "\n");
    // Clearing both tables first makes every test start with exactly two imstudy rows and an empty
    // queue.
    leaf("delete from imstudy");
    leaf("delete from whqueue");
    leaf("insert into imstudy (STYIUID, FOLDER, PNAME, MODALITY, SRCSTUDY) values (?, '', 'Doe^Jane', 'MR', ?),"
        + " ('1.2.6.9', 'f1', 'Doe^Jane', 'MR', ?)", STUDY, STUDY, STUDY);
    leaf("replace into imobject values (?, '1.2.6.1.1', null)", STUDY);
    leaf("replace into imreport values (?, 'r1', 'text')", STUDY);
    File study = new File(LEAF, "data/" + STUDY);
    study.mkdirs();
    for (String name : new String[] {"a", "b"}) Files.writeString(new File(study, name).toPath(), name);
  }

  /** Posts the form to the hub; its answer */
  static String post(String form) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + hubPort + "/dotcom/ObsoleteStudyTraversal").openConnection();
    conn.setDoOutput(true);
    // The form is appended unencoded, so a value such as x/y reaches the server as typed.
    conn.getOutputStream().write(("cStudy=" + STUDY + "&" + form).getBytes(StandardCharsets.UTF_8));
    return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test
  void hubObsoletesStudyOnLeaf() throws Exception {
    leafHolds("OBSOLETE");
    String answer = post("cSession=s1&cUser=alice");
    // The leaf's part of the answer is prefixed with its id, "LEAF: ", and the answer ends with
    // the result line.
    assertTrue(answer.startsWith("LEAF: Start setting study obsolete [alice]") && answer.endsWith("#RESULT: OK"), answer);
    assertEquals("yes", leaf("select Dcstudy_D from imstudy where STYIUID=?", STUDY));
    // One row is left: the shortcut is gone while the study row stays, marked in Dcstudy_D.
    assertEquals("1", leaf("select count(*) from imstudy"));
    assertEquals("2", leaf("select count(*) from whqueue where COMMAND='StudyMoving'"));
    // available() reads only what the leaf has already written, so its delete log line must be out
    // by the time the answer arrives.
    InputStream log = leaf.getInputStream();
    assertTrue(new String(log.readNBytes(log.available())).contains("cmhdelete; USER=alice; STUDY=" + STUDY));
    assertTrue(new File(LEAF, "data/" + STUDY + "/a").exists());
  }

  @Test
  void hubNukesStudyOnLeaf() throws Exception {
    leafHolds("NUKE");
    assertTrue(post("cSession=s2").endsWith("#RESULT: OK"));
    // NUKE leaves no study, object or report row, shortcut included, so the three counts sum to 0.
    assertEquals("0", leaf("select (select count(*) from imstudy) + (select count(*) from imobject) + (select count(*) from imreport)"));
    assertFalse(new File(LEAF, "data/" + STUDY).exists());
  }

  @Test
  void newFileBadSessionAndTargetRemoveNothing() throws Exception {
    leafHolds("NUKE");
    // The listing for session k1 names only a, so b in the study folder counts as new and the leaf
    // removes nothing.
    Files.writeString(new File(LEAF, "tmp/multihub.k1.ls").toPath(), "a\n");
    String answer = post("cSession=k1&cKeepHubs=LEAF");
    assertTrue(answer.startsWith("LEAF: #RESULT: ERROR: new file in study directory b\n") && answer.endsWith("#RESULT: ERROR"), answer);
    assertTrue(post("cSession=x/y").startsWith("LEAF: #RESULT: ERROR: Invalid session id\n"));
    assertEquals("LEAF: \n#RESULT: OK", post("cSession=s3&cTarget=LEAF"));
    assertEquals("2", leaf("select count(*) from imstudy"));
    assertTrue(new File(LEAF, "data/" + STUDY + "/b").exists());
  }
}
