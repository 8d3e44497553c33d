package mellevex.dcprocessing;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.util.RepositoryHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Obsoletes or removes studies. A null connection is IMEnv.getDB(); a null folder is every folder.
 * Each call returns false when nothing was done.
 */
public class StudyRemover {

  /** Sets the study obsolete */
  public static boolean obsoleteStudy(Connection db, String study, String folder, String user) {
    return update(db, "update " + IMEnvBase.getEnv("STUDYTBL") + " set Dcstudy_D='yes'", study, folder) > 0;
  }

  /** Deletes the study with its objects and reports, and unless dbOnly its files */
  public static boolean nukeStudy(Connection db, String study, String folder, String user, boolean dbOnly) {
    if(update(db, "delete from " + IMEnvBase.getEnv("OBJECTTBL"), study, null) < 0
       || update(db, "delete from " + IMEnvBase.getEnv("REPORTTBL"), study, null) < 0) {
      return false;
    }
    return removeStudy(db, study, folder, user, dbOnly);
  }

  /** Deletes the study row (such as a shortcut), and unless dbOnly the study's files */
  public static boolean removeStudy(Connection db, String study, String folder, String user, boolean dbOnly) {
    boolean done = update(db, "delete from " + IMEnvBase.getEnv("STUDYTBL"), study, folder) > 0;
    if(!dbOnly) {
      done |= RepositoryHandler.removeResource(RepositoryHandler.DATA, study) == 0;
    }
    return done;
  }

  /** Runs the statement on the study's rows of the folder; the row count, -1 on error */
  private static int update(Connection db, String sql, String study, String folder) {
    try(PreparedStatement stmt = (db == null ? IMEnv.getDB() : db).prepareStatement(sql + " where STYIUID=?" + (folder == null ? "" : " and FOLDER=?"))) {
      stmt.setString(1, study);
      if(folder != null) {
        stmt.setString(2, folder);
      }
      return stmt.executeUpdate();
    } catch (SQLException e) {
      Helper.ERRORLOG("StudyRemover", "SQL error on study " + study + ": " + Helper.throwable2String(e));
      return -1;
    }
  }
}
