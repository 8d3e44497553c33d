package mellevex.imsession;

/**
 * Settings of this node, read from the process environment.
 */
public class IMEnvBase {

  public static String getEnv(String name) {
    return System.getenv(name);
  }
}
