package mellevex.taskd;

/**
 * What the task runner hands to a script's runCommand: the script's name and when the run began.
 */
public class IMScriptContext {

  public final String scriptName;

  public final long startTime;

  public IMScriptContext(String scriptName, long startTime) {
    this.scriptName = scriptName;
    this.startTime = startTime;
  }
}
