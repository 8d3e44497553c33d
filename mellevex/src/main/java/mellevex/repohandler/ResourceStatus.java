package mellevex.repohandler;

/**
 * Status bits of a repository resource.
 */
public enum ResourceStatus {
  OK(0),
  DIRTY(1);

  private final int m_value;

  ResourceStatus(int value) {
    m_value = value;
  }

  public int getValue() {
    return m_value;
  }
}
