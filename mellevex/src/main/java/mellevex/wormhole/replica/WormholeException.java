/*
 * Checked exception that carries only a message.
 */
package mellevex.wormhole.replica;

public class WormholeException extends Exception {

  public WormholeException(String message) {
    super(message);
  }
}
