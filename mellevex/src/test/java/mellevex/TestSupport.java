package mellevex;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the tests share: the tables made anew, rows, this node's record, folders, processes.
 */
public class TestSupport {

  /** Creates every table of schema.sql anew */
  public static void resetDb() throws Exception {
    createTables(IMEnv.getDB());
  }

  /** Creates every table of schema.sql anew in the database of db */
  public static void createTables(Connection db) throws Exception {
    String schema;
    try (InputStream in = TestSupport.class.getResourceAsStream("/schema.sql")) {
      schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    try (Statement stmt = db.createStatement()) {
      for (String part : schema.replaceAll("(?m)^--.*$", "").split(";")) {
        if (!part.isBlank()) stmt.execute(part);
      }
    }
  }

  public static int sql(String sql, Object... params) throws Exception {
    try (PreparedStatement stmt = IMEnv.getDB().prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) stmt.setObject(i + 1, params[i]);
      return stmt.executeUpdate();
    }
  }

  /** Writes this node's record at SELF_REC */
  public static void selfRec(String id, boolean origin, String deleteMode) throws Exception {
    File rec = new File(IMEnv.SELF_REC);
    rec.getParentFile().mkdirs();
    Files.writeString(rec.toPath(), "Id=" + id + "\nOrigin=" + (origin ? "yes" : "no")
        + "\nMultihubDeleteMode=" + deleteMode + "\n");
  }

  /** The folder named by a setting, created when missing */
  public static File dir(String setting) {
    File dir = new File(IMEnvBase.getEnv(setting));
    dir.mkdirs();
    return dir;
  }

  public static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /** Starts a program of this module (or a stand-in) in its own JVM, with extra settings */
  public static Process java(Map<String, String> env, String mainClass, String... args) throws Exception {
    List<String> cmd = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", "target/classes:target/lib/*:../stubs/target/classes", mainClass));
    cmd.addAll(List.of(args));
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    pb.environment().putAll(env);
    return pb.start();
  }
}
