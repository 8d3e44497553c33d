package mellevex.dotcom;

import mellevex.dcprocessing.StudyRemover;
import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;
import mellevex.util.MultipartRequest;
import mellevex.util.OperLogEntry;
import mellevex.util.RepositoryHandler;
import mellevex.util.StoreState;
import mellevex.util.Syslog;
import mellevex.wormhole.queue.StudyMovingCommand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;
import java.util.TreeSet;

/**
 *  Obsolete/delete study to all replica dotcoms.<br>
 *<br>
 *----------- request parameters: -----------<br>
 *cStudy = obsolete/nuke this study<br>
 *cSession = original session<br>
 *cUser = original user id, regID is used if not given<br>
 *cTarget = obsolete origin of the study. Will not obsolete targets though.<br>
 *cKeepHubs = hubs that are checked for new files before their study is removed<br>
 */
public class ObsoleteStudyTraversal extends DotcomTraversal {
  /**
   *  study to obsolete
   */
  private String m_study;

  /**
   *  original session
   */
  private String m_session;

  /**
   *  original user
   */
  private String m_user;

  /**
   *  original target host id
   */
  private String m_target;

  /**
   *  multihub keep storage hubs
   */
  private String m_keepHubs[] = null;

  /**
   *  no-arg constructor
   */
  protected ObsoleteStudyTraversal() {
  }

  /**
   *  constructed with study, session, user, target and keep hubs
   *
   * @param  study  obsolete this study
   * @param set hubs that will keep this study, null if none
   */
  public ObsoleteStudyTraversal(String study, String sessionID, String user, String target, Set<String> set) {
    // The keep-hub list is copied out of the set, so later changes to the set do not reach this
    // traversal; a null set means no hub checks its files.
    m_study = study;
    m_session = sessionID;
    m_user = user;
    m_target = target;
    if(set == null) {
      m_keepHubs = null;
    } else {
      m_keepHubs = set.toArray(new String[0]);
    }
  }

  /**
   *  which node is leaf node. Any node that is not db only can contain all objects,
   *  thus being a leaf node. Multihub distribution will stop at leaf nodes.
   *
   * @return  true if current node shouldn't distribute traversal
   */
  protected boolean amILeaf() {
    // A node that cannot read its own device is treated as a leaf, so the traversal stops here
    // instead of spreading from a node of unknown type.
    DotcomDevice self = null;
    try {
      self = DotcomConfig.selfDevice();
    } catch (IMException e) {
      Helper.ERRORLOG("ObsoleteStudyTraversal.amILeaf", "EXCEPTION: " + Helper.throwable2String(e));
      return true;
    }

    // Db-only nodes hold no objects themselves and only pass the traversal on to their children.
    if(self.isDbOnly()) {
      return false;
    }
    return true;
  }

  /**
   *  does the real obsoleting or deleting of the study
   *
   * @param  session  current session
   * @param  amILeaf  if current node is leaf node (from amILeaf than)
   * @param prepared if all branches have successfully prepared for this objects obsoletion
   * @return          result message, empty string if nothing was done
   */
  protected String doJob(IMSession session, boolean amILeaf, boolean prepared) {
    Helper.DEBUG("ObsoleteStudyTraversal runs, user: " + m_user + " ,target: " + m_target + " ,study: " + m_study);
    //only leaf nodes do the job
    if(!amILeaf) {
      return "";
    }

    DotcomDevice self = null;
    try {
      self = DotcomConfig.selfDevice();
    } catch (IMException e) {
      Helper.ERRORLOG("ObsoleteStudyTraversal.doJob", "EXCEPTION: " + Helper.throwable2String(e));
      return "";
    }
    String prefix = "";
    //skip if target
    if(self.getId().equals(m_target)) {
      return prefix;
    }

    //-----------------------------------------------------------
    //----  log
    //-----------------------------------------------------------
    Syslog oplog = new Syslog("cmh_obsolete", 0, IMEnvBase.getEnv("LOG_OPER_FACILITY"));
    String pname = null;
    String modality = null;
    // Patient name and modality are read only for the operation log; when the lookup fails or
    // finds no row they stay null and the job continues.
    try (PreparedStatement stmt = IMEnv.getDB().prepareStatement("select * from " + IMEnvBase.getEnv("STUDYTBL")
              + " where STYIUID=?")) {
      stmt.setString(1, m_study);
      ResultSet rs = stmt.executeQuery();
      if(rs.first()) {
        pname = rs.getString("PNAME");
        modality = rs.getString("MODALITY");
      }
    } catch (SQLException e) {
      Helper.DEBUG("SQL error in obsoleteStudy.jsp when collecting log properties:", Helper.throwable2String(e));
    }
    //--------------------------------
    //-- if branch is hub keep files
    //--------------------------------
    boolean hubBranch = false;
    // This node checks for new files only when its own id is among the keep hubs.
    if(m_keepHubs != null) {
      for(int i=0; i<m_keepHubs.length; i++) {
        if(self.getId().equals(m_keepHubs[i])) {
          hubBranch = true;
          break;
        }
      }
    }
    String msg;
    try {
      // The move notice is queued before any file check; if queueing fails, nothing is logged or
      // removed.
      StudyMovingCommand moveCmd = new StudyMovingCommand(m_study);
      moveCmd.queueForAll();
      msg = hubBranch ? "Check for new objects" : "Do not check new objects";
    } catch (SQLException e) {
      return "#RESULT: ERROR: Study moving notification could not be queued for replica devices";
    }

    OperLogEntry oplogentry = new OperLogEntry(OperLogEntry.LEVEL.STUDY, "cmhdelete");
    oplogentry.setField(OperLogEntry.FIELD.USER, m_user);
    oplogentry.setField(OperLogEntry.FIELD.STUDY, m_study);
    oplogentry.setField(OperLogEntry.FIELD.PNAME, pname);
    oplogentry.setField(OperLogEntry.FIELD.MODALITY, modality);
    oplogentry.setField(OperLogEntry.FIELD.HOST, m_target);
    oplogentry.setField(OperLogEntry.FIELD.MESSAGE, msg);
    oplogentry.log(oplog, 6);

    //-----------------------------------------------------------
    //----  check files on keep hubs
    //-----------------------------------------------------------
    // which part of this code should execute depends on the type of branch, namely if
    // branch is hub or sub
    String repositoryName = RepositoryHandler.getLocation(RepositoryHandler.DATA, m_study);
    // The session id becomes part of a file name under TMP, so a value with a path separator is
    // rejected before any path is built.
    if(!isSingleNameComponent(m_session)) {
      msg = "Invalid session id " + m_session;
      oplogentry.setField(OperLogEntry.FIELD.MESSAGE, msg);
      oplogentry.log(oplog, 3);
      return "#RESULT: ERROR: Invalid session id";
    }
    String lsFile = IMEnvBase.getEnv("TMP") + "/multihub." + m_session + ".ls";
    File getobjectsDir = new File(IMEnvBase.getEnv("TMP") + "/getobjects." + m_session);
    // A getobjects directory for this session takes precedence, and its objects.all.ls listing is
    // read instead of the multihub listing.
    if(getobjectsDir.exists()) {
      lsFile = new File(getobjectsDir, "objects.all.ls").getAbsolutePath();
    }
    Set lsFileSet = new TreeSet();
    // Only keep hubs read and compare the listing; on other nodes the set stays empty and unused.
    if(hubBranch) {
      // need to check the files
      try {
        //--------------------------------
        //-- read ls file into memory
        //--------------------------------
        BufferedReader in = new BufferedReader(new FileReader(lsFile));
        String line = null;
        while((line = in.readLine()) != null) {
          lsFileSet.add(line);
        }
        in.close();
      } catch(IOException e) {
        msg = "Ls file " + lsFile + " could not be read";
        oplogentry.setField(OperLogEntry.FIELD.MESSAGE, msg);
        oplogentry.log(oplog, 3);
        return "#RESULT: ERROR: Ls file could not be read";
      }
      //--------------------------------
      //-- compare to local files
      //--------------------------------
      File studyDir = new File(repositoryName);
      String[] dirfiles = studyDir.list();
      if (dirfiles == null) {
        msg = "Error listing study directory";
        oplogentry.setField(OperLogEntry.FIELD.MESSAGE, msg);
        oplogentry.log(oplog, 3);
        return "#RESULT: ERROR: Error listing study directory";
      }
      // Any local file missing from the listing stops the job before removal, so files held only
      // here are kept. Example: listing a, b and directory a, b, c gives an error for c. Names
      // starting with a dot are ignored.
      for(int i=0; i<dirfiles.length; i++) {
        String filename = dirfiles[i];
        // skip extras starting with a dot
        if(filename.startsWith(".")) {
          continue;
        }
        if(!lsFileSet.contains(filename)) {
          // remote server don't have this file !!!
          msg = "new file in study directory " + filename;
          oplogentry.setField(OperLogEntry.FIELD.MESSAGE, msg);
          oplogentry.log(oplog, 3);
          return "#RESULT: ERROR: new file in study directory " + filename;
        }
      }
    }
    //-----------------------------------------------------------
    //----  real obsoleting
    //-----------------------------------------------------------
    String user = m_user == null ? session.regID : m_user;
    boolean success = true;

    if(user == null) {
      user = "system";
    }
    // OBSOLETE stays in effect when the configuration cannot be read.
    MultihubDeleteMode mode = MultihubDeleteMode.OBSOLETE;
    try {
      mode = DotcomConfig.getConfig().getMultihubDeleteMode();
    } catch (IMException e) {
      // leave the default value "OBSOLETE"
    }
    Helper.DEBUG("ObsoleteStudyTraversal", "Multi-hub delete mode: " + mode);

    //nuke or obsolete depending on configured setup
    if(mode == MultihubDeleteMode.NUKE) {
      Helper.DEBUG("ObsoleteStudyTraversal", "Deleting " + m_study);
      success = StudyRemover.nukeStudy(null, m_study, null, user, false);
      // The prefix is always empty here, since the target case returned earlier.
      msg = prefix + "Deleting study [" + user + "]";
      if(!success) {
        oplogentry.setField(OperLogEntry.FIELD.MESSAGE, "An error occured while deleting study");
        oplogentry.log(oplog, 3);
        return msg + "#RESULT: ERROR";
      }
    } else {
      Helper.DEBUG("ObsoleteStudyTraversal", "Setting " + m_study + " obsolete");
      success = StudyRemover.obsoleteStudy(null, m_study, null, user);
      msg = prefix + "Start setting study obsolete [" + user + "]";
      if(!success) {
        oplogentry.setField(OperLogEntry.FIELD.MESSAGE, "An error occured while setting study obsolete");
        oplogentry.log(oplog, 3);
        return msg + "#RESULT: ERROR";
      }
    }

    //-----------------------------------------------------------
    //----  remove shortcuts if any
    //-----------------------------------------------------------
    msg += "Remove shortcuts if any [" + user + "]";
    try (PreparedStatement stmt = IMEnv.getDB().prepareStatement("select STYIUID, FOLDER from " + IMEnvBase.getEnv("STUDYTBL")
              + " where SRCSTUDY=?" + " AND SRCSTUDY != STYIUID")) {
      stmt.setString(1, m_study);
      ResultSet rs = stmt.executeQuery();
      String shortcut;
      while(rs.next()) {
        shortcut = rs.getString("STYIUID");
        //OK there is shortcut to this study
        StudyRemover.removeStudy(null, shortcut, rs.getString("FOLDER"), user, true);
      }
    } catch (SQLException e) {
      Helper.ERRORLOG("cmhdelete", "SQL error when removing shortcuts for " + m_study + ": " + Helper.throwable2String(e));
    }

    msg += "#RESULT: OK";
    Helper.DEBUG("ObsoleteStudyTraversal result: " + msg);
    //-------------------------------------------------------
    //delete getobjectsDir
    //-------------------------------------------------------
    if(getobjectsDir.exists()) {
      final String dirname = getobjectsDir.getAbsolutePath();
      Thread thr = new Thread(new Runnable() {
        public void run() {
          Helper.DEBUG("StoreStudyTraversal", dirname + ": wait 10 min before deleting");
          try {
            Thread.sleep(1000 * 60 * 10);
          } catch (InterruptedException e) {
            Helper.DEBUG("StoreStudyTraversal", dirname + ": exception when waiting for thread: " + Helper.throwable2String(e));
          }
          Helper.DEBUG("StoreStudyTraversal", dirname + ": deleting getobjects dir");
          File getobjectsdir = new File(dirname);
          if (!Helper.deleteDir(getobjectsdir)) {
            Helper.ERRORLOG("StoreStudyTraversal", dirname + ": deleting getobjects dir failed: "
                            + getobjectsdir.getAbsolutePath());
          }
        }
      });
      thr.start();
    }
    return msg;
  }

  /**
   *  checks that a value used as part of a file name in the temp folder holds no path separator
   *
   * @param  name  value to check, null is accepted
   * @return       true if the value contains no path separator
   */
  private static boolean isSingleNameComponent(String name) {
    // Null passes; both '/' and the platform separator are rejected.
    return name == null || (name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0);
  }

  /**
   *  gets children for traversal
   *
   * @return  string[] with all children
   */
  protected String[] getChildren() {
    // Children are the devices recorded in the study's store state; a load failure is logged and
    // the state is still asked for devices.
    StoreState state = new StoreState(m_study);
    try {
      state.load();
    } catch (IMException e) {
      Helper.ERRORLOG("ObsoleteStudyTraversal.getAllChilds", "EXCEPTION: " + Helper.throwable2String(e));
    }
    return state.getDotcomDevices(true);
  }

  /**
   *  read parameters from current parameters
   *
   * @param  session  the current session
   * @throws  IOException  if some error occures
   */
  public void readParams(IMSession session) throws IOException {
    MultipartRequest mpRequest = session.getMpRequest();
    this.m_study = mpRequest.getParameter("cStudy");
    this.m_session = mpRequest.getParameter("cSession");
    this.m_user = mpRequest.getParameter("cUser");
    this.m_target = mpRequest.getParameter("cTarget");
    // cKeepHubs may repeat; the array is null when the parameter is absent.
    this.m_keepHubs = mpRequest.getParameterValues("cKeepHubs");
  }

  /**
   *  adds parameters when sending the request further
   *
   * @param  session  current session
   */
  protected void addParams(IMSession session) {
    MultipartRequest mpRequest = session.getMpRequestForIssue();
    mpRequest.addOrReplaceParam("cStudy", m_study, 0);
    mpRequest.addOrReplaceParam("cSession", m_session, 0);
    // A null user is forwarded as an empty string.
    mpRequest.addOrReplaceParam("cUser", (m_user == null ? "" : m_user), 0);
    mpRequest.addOrReplaceParam("cTarget", m_target, 0);
    //add keep hubs if not empty and there isn't already added a parmeter
    if(mpRequest.getParameter("cKeepHubs") == null && m_keepHubs != null) {
      for(int i=0; i<m_keepHubs.length; i++) {
        mpRequest.addParam("cKeepHubs", m_keepHubs[i], 0);
      }
    }
  }
}
