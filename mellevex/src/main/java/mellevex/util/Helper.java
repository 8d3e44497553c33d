package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Logging and small process helpers. Every log line goes to standard error; DEBUG lines only when
 * the DEBUG setting is "yes".
 */
public class Helper {

  private static final boolean m_debug = "yes".equals(IMEnvBase.getEnv("DEBUG"));

  private static final AtomicLong m_counter = new AtomicLong();

  private static void log(String level, String where, String msg) {
    System.err.println(level + (where == null ? "" : " " + where) + ": " + msg);
  }

  public static void DEBUG(String msg) {
    if(m_debug) log("DEBUG", null, msg);
  }

  public static void DEBUG(String where, String msg) {
    if(m_debug) log("DEBUG", where, msg);
  }

  public static void INFOLOG(String msg) {
    log("INFO", null, msg);
  }

  public static void ERRORLOG(String msg) {
    log("ERROR", null, msg);
  }

  public static void ERRORLOG(String where, String msg) {
    log("ERROR", where, msg);
  }

  public static String throwable2String(Throwable t) {
    StringWriter out = new StringWriter();
    t.printStackTrace(new PrintWriter(out));
    return out.toString();
  }

  /** A number that grows with each call in this process */
  public static long getCounter() {
    return m_counter.incrementAndGet();
  }

  /**
   * Runs the command and returns its standard output, or null when it cannot be run or exits
   * with an error.
   */
  public static String runCommand(String[] cmd, String[] envp) {
    try {
      Process p = Runtime.getRuntime().exec(cmd, envp);
      p.getOutputStream().close();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try(InputStream in = p.getInputStream()) {
        in.transferTo(out);
      }
      return p.waitFor() == 0 ? out.toString() : null;
    } catch (Exception e) {
      return null;
    }
  }

  /** Deletes the folder with everything in it; true when it is gone */
  public static boolean deleteDir(File dir) {
    File[] files = dir.listFiles();
    if(files != null) {
      for(File f : files) {
        if(f.isDirectory() && !java.nio.file.Files.isSymbolicLink(f.toPath())) {
          deleteDir(f);
        } else {
          f.delete();
        }
      }
    }
    return dir.delete() || !dir.exists();
  }
}
