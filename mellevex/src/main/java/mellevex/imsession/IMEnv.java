package mellevex.imsession;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class IMEnv extends IMEnvBase {

  /** Path of this node's own record, a properties file */
  public static final String SELF_REC = getEnv("SELF_REC");

  private static Connection m_db = null;

  /**
   * One JDBC connection shared by the whole process, opened on first use from DB_URL, DB_USER
   * and DB_PASSWORD, and reopened when it was closed.
   */
  public static synchronized Connection getDB() throws SQLException {
    if(m_db == null || m_db.isClosed()) {
      String password = getEnv("DB_PASSWORD");
      m_db = DriverManager.getConnection(getEnv("DB_URL"), getEnv("DB_USER"), password == null ? "" : password);
    }
    return m_db;
  }

  /**
   * Reads key from the properties file; the default when the file or the key is missing.
   */
  public static String getConfigProperty(String file, String key, String defaultValue) {
    if(file == null) {
      return defaultValue;
    }
    Properties props = new Properties();
    try(Reader in = new FileReader(file)) {
      props.load(in);
    } catch (IOException e) {
      return defaultValue;
    }
    return props.getProperty(key, defaultValue);
  }
}
