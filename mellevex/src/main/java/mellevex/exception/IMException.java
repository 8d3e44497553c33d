/*
 * A checked exception for failures of this code, with an optional cause.
 */
package mellevex.exception;

public class IMException extends Exception {

  public IMException(String message) {
    super(message);
  }

  public IMException(String message, Throwable cause) {
    super(message, cause);
  }
}
