package mellevex.taskd;

import java.util.List;
import java.util.Properties;

/**
 * A task of the task daemon that works with a network peer. The runner main creates the script
 * named by its first argument and runs it once with the other arguments: exit 2 when they do not
 * parse, else the result of runCommand (0 done, 1 retry).
 */
public abstract class IMNetScript {

  /** The peer the task talks to */
  protected abstract String getPeer(Properties props);

  /** Reads the task's arguments into params; false when they are wrong */
  protected abstract boolean parseArguments(String[] args, Properties params);

  /** Runs the task; 0 when done, 1 when it should be retried */
  protected abstract int runCommand(Properties params, int interval, IMScriptContext context);

  protected abstract String getDisplayName(Properties properties);

  /** The resources that the task holds while it runs */
  protected abstract List<String> getResources(Properties params);

  /** The value of a property of the task: by default the parameter of that name */
  protected String getProperty(String property, Properties values) {
    return values.getProperty(property);
  }

  public static void main(String[] args) throws Exception {
    if(args.length < 1) {
      System.err.println("Usage: IMNetScript <script class> <args>");
      System.exit(2);
    }
    IMNetScript script = (IMNetScript) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    String[] scriptArgs = new String[args.length - 1];
    System.arraycopy(args, 1, scriptArgs, 0, scriptArgs.length);
    Properties params = new Properties();
    if(!script.parseArguments(scriptArgs, params)) {
      System.err.println(args[0] + ": invalid arguments");
      System.exit(2);
    }
    System.out.println(script.getDisplayName(params) + "; peer: " + script.getPeer(params) + "; resources: " + script.getResources(params));
    System.exit(script.runCommand(params, 0, new IMScriptContext(args[0], System.currentTimeMillis())));
  }
}
