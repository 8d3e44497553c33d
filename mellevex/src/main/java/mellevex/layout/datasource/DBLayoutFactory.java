package mellevex.layout.datasource;

import mellevex.imsession.IMEnvBase;

/**
 * Names of the tables that database layouts read.
 */
public class DBLayoutFactory {

  public static final String studyTable = IMEnvBase.getEnv("STUDYTBL");

  public static final String objectTable = IMEnvBase.getEnv("OBJECTTBL");

  public static final String reportTable = IMEnvBase.getEnv("REPORTTBL");
}
