package mellevex.dcprocessing;

import java.sql.Connection;

/** PLACEHOLDER: to be written (issue 6) */
public class StudyRemover {

  public static boolean obsoleteStudy(Connection db, String study, String folder, String user) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static boolean nukeStudy(Connection db, String study, String folder, String user, boolean dbOnly) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static boolean removeStudy(Connection db, String study, String folder, String user, boolean dbOnly) {
    throw new UnsupportedOperationException("not written yet");
  }
}
