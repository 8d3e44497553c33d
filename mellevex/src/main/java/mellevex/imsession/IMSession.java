package mellevex.imsession;

import mellevex.util.MultipartRequest;

/**
 * The user of a job, with the request it was made for and the request built to send on.
 */
public class IMSession {

  public String regID;

  private MultipartRequest m_mpRequest;

  private MultipartRequest m_mpRequestForIssue;

  public IMSession(String regID) {
    this(regID, new MultipartRequest());
  }

  public IMSession(String regID, MultipartRequest mpRequest) {
    this.regID = regID;
    m_mpRequest = mpRequest;
    m_mpRequestForIssue = new MultipartRequest();
  }

  public MultipartRequest getMpRequest() {
    return m_mpRequest;
  }

  public MultipartRequest getMpRequestForIssue() {
    return m_mpRequestForIssue;
  }
}
