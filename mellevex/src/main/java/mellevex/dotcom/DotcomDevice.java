package mellevex.dotcom;

/**
 * A node of the dotcom tree, with the url its DotcomServer answers at.
 */
public class DotcomDevice {

  private final String m_id;

  private final String m_url;

  private final boolean m_dbOnly;

  public DotcomDevice(String id, String url, boolean dbOnly) {
    m_id = id;
    m_url = url;
    m_dbOnly = dbOnly;
  }

  public String getId() {
    return m_id;
  }

  public String getUrl() {
    return m_url;
  }

  /** A db-only node holds no objects, and only passes traversals on */
  public boolean isDbOnly() {
    return m_dbOnly;
  }
}
