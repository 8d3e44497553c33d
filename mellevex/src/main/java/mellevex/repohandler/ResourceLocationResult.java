package mellevex.repohandler;

/**
 * A resource's location and its status bits; made by the native repository library.
 */
public class ResourceLocationResult {

  public String m_location;

  public int m_status;

  public ResourceLocationResult(String location, int status) {
    m_location = location;
    m_status = status;
  }
}
