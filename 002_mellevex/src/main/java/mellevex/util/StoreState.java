package mellevex.util;

import mellevex.exception.IMException;

/** PLACEHOLDER: to be written (issue 6) */
public class StoreState {

  public StoreState(String study) {
  }

  public void load() throws IMException {
    throw new UnsupportedOperationException("not written yet");
  }

  public String[] getDotcomDevices(boolean excludeSelf) {
    throw new UnsupportedOperationException("not written yet");
  }
}
