package mellevex.util;

/**
 * Stand-in for the system log: each message is one line on standard error, with the ident,
 * facility and priority.
 */
public class Syslog {

  private final String m_ident;

  private final String m_facility;

  public Syslog(String ident, int option, String facility) {
    m_ident = ident;
    m_facility = facility;
  }

  public void log(int priority, String message) {
    System.err.println(m_ident + "[" + m_facility + "." + priority + "]: " + message);
  }
}
