package mellevex.util;

/**
 * Command line options in the manner of getopt: "s:d:" takes -s and -d, each with an argument.
 * Options end at the first operand or at "--".
 */
public class GetOpt {

  private final String[] m_args;

  private final String m_optstring;

  private int m_optind = 0;

  private String m_argument = null;

  private int m_error = 0;

  public GetOpt(String[] args, String optstring) {
    m_args = args;
    m_optstring = optstring;
  }

  /**
   * The next option letter, "?" for an unknown option or a missing argument, null at the first
   * operand.
   */
  public String getNextOption() {
    m_argument = null;
    if(m_optind >= m_args.length) {
      return null;
    }
    String arg = m_args[m_optind];
    if("--".equals(arg)) {
      m_optind++;
      return null;
    }
    if(arg.length() < 2 || arg.charAt(0) != '-') {
      return null;
    }
    m_optind++;
    char letter = arg.charAt(1);
    int pos = m_optstring.indexOf(letter);
    if(letter == ':' || pos < 0) {
      m_error++;
      return "?";
    }
    if(pos + 1 < m_optstring.length() && m_optstring.charAt(pos + 1) == ':') {
      if(arg.length() > 2) {
        m_argument = arg.substring(2);
      } else if(m_optind < m_args.length) {
        m_argument = m_args[m_optind++];
      } else {
        m_error++;
        return "?";
      }
    }
    return String.valueOf(letter);
  }

  public String getArgument() {
    return m_argument;
  }

  /** Number of unknown options and missing arguments seen so far */
  public int getError() {
    return m_error;
  }

  /** Index of the first argument not yet read */
  public int getOptind() {
    return m_optind;
  }
}
