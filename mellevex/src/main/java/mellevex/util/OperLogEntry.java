/*
 * Builds one operation log line from a level, an action and a set of fields, and writes it through
 * a Syslog at the given priority. setBasicStudyFields fills the patient name and modality from the
 * study table. log joins the level, the action and each set field, for example "STUDY delete;
 * USER=system; STUDY=1.2".
 */
package mellevex.util;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.Map;

/**
 * One line of the operation log: the action and the fields that were set.
 */
public class OperLogEntry {

  public enum LEVEL { STUDY }

  public enum FIELD { USER, STUDY, PNAME, MODALITY, HOST, MESSAGE }

  private final LEVEL m_level;

  private final String m_action;

  /**
   * An EnumMap iterates in declaration order, so log prints fields in FIELD order whatever the
   * order of the setField calls; setting a field again replaces its value.
   */
  private final Map<FIELD, String> m_fields = new EnumMap<FIELD, String>(FIELD.class);

  public OperLogEntry(LEVEL level, String action) {
    m_level = level;
    m_action = action;
  }

  public void setField(FIELD field, String value) {
    m_fields.put(field, value);
  }

  /**
   * Fills PNAME and MODALITY from the study's row; left unset when the row cannot be read.
   */
  public void setBasicStudyFields(IMSession session, String uid) {
    try(PreparedStatement stmt = IMEnv.getDB().prepareStatement("select PNAME, MODALITY from " + IMEnvBase.getEnv("STUDYTBL") + " where STYIUID=?")) {
      stmt.setString(1, uid);
      try(ResultSet rs = stmt.executeQuery()) {
        // Only the first row is used; a uid with no row leaves both fields as they were.
        if(rs.next()) {
          setField(FIELD.PNAME, rs.getString(1));
          setField(FIELD.MODALITY, rs.getString(2));
        }
      }
    } catch (SQLException e) {
      Helper.ERRORLOG("OperLogEntry", "Study fields of " + uid + " could not be read: " + e.getMessage());
    }
  }

  public void log(Syslog logger, int priority) {
    StringBuilder line = new StringBuilder(256);
    line.append(m_level).append(' ').append(m_action);
    for(Map.Entry<FIELD, String> field : m_fields.entrySet()) {
      // A field set to null, such as a null column of the study row, is left out of the line.
      if(field.getValue() != null) {
        line.append("; ").append(field.getKey()).append('=').append(field.getValue());
      }
    }
    logger.log(priority, line.toString());
  }
}
