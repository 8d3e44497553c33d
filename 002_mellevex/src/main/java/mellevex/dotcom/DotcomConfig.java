package mellevex.dotcom;

import mellevex.exception.IMException;

/** PLACEHOLDER: to be written (issue 6) */
public class DotcomConfig {

  public static DotcomDevice selfDevice() throws IMException {
    throw new IMException("not written yet");
  }

  public static DotcomConfig getConfig() throws IMException {
    throw new IMException("not written yet");
  }

  public MultihubDeleteMode getMultihubDeleteMode() {
    return MultihubDeleteMode.OBSOLETE;
  }
}
