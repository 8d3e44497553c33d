package mellevex.dotcom;

import mellevex.imsession.IMSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A job done across the dotcom tree. A node that is not a leaf sends the request on to each of its
 * children, then every node does its own part of the job.
 */
public abstract class DotcomTraversal {

  protected abstract boolean amILeaf();

  protected abstract String doJob(IMSession session, boolean amILeaf, boolean prepared);

  protected abstract String[] getChildren();

  public abstract void readParams(IMSession session) throws IOException;

  protected abstract void addParams(IMSession session);

  /**
   * Runs the traversal on this node. The answer holds one line per child ("ID: answer") and then
   * this node's own result; a node that is not a leaf ends it with "#RESULT: OK" when every child
   * answered OK or had nothing to do, else with "#RESULT: ERROR".
   */
  public String run(IMSession session) {
    boolean leaf = amILeaf();
    boolean prepared = true;
    StringBuilder answer = new StringBuilder(256);
    if(!leaf) {
      for(String child : getChildren()) {
        addParams(session);
        String childAnswer = send(child, session.getMpRequestForIssue().toString());
        answer.append(child).append(": ").append(childAnswer).append('\n');
        prepared &= childAnswer.isEmpty() || childAnswer.endsWith("#RESULT: OK");
      }
    }
    answer.append(doJob(session, leaf, prepared));
    if(!leaf) {
      answer.append(prepared ? "#RESULT: OK" : "#RESULT: ERROR");
    }
    return answer.toString();
  }

  /** Posts the urlencoded request to the child's DotcomServer; its answer, or an error */
  private String send(String child, String request) {
    try {
      URL url = new URL(DotcomConfig.getDevice(child).getUrl() + "/dotcom/" + getClass().getSimpleName());
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try(OutputStream out = conn.getOutputStream()) {
        out.write(request.getBytes(StandardCharsets.UTF_8));
      }
      try(InputStream in = conn.getInputStream()) {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    } catch (Exception e) {
      Helper.ERRORLOG("DotcomTraversal", "Sending to " + child + " failed: " + Helper.throwable2String(e));
      return "#RESULT: ERROR: " + child + ": " + e.getMessage();
    }
  }
}
