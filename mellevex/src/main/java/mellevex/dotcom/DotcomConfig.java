package mellevex.dotcom;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This node's place in the dotcom tree: the devices of the dotcom table and this node's record.
 */
public class DotcomConfig {

  private final MultihubDeleteMode m_multihubDeleteMode;

  private DotcomConfig(MultihubDeleteMode multihubDeleteMode) {
    m_multihubDeleteMode = multihubDeleteMode;
  }

  /** The device of this node's own Id */
  public static DotcomDevice selfDevice() throws IMException {
    String id = IMEnv.getConfigProperty(IMEnv.SELF_REC, "Id", null);
    if(id == null) {
      throw new IMException("No Id in " + IMEnv.SELF_REC);
    }
    return getDevice(id);
  }

  /** The device of the dotcom table with this id */
  public static DotcomDevice getDevice(String id) throws IMException {
    try(PreparedStatement stmt = IMEnv.getDB().prepareStatement("select URL, DBONLY from " + IMEnvBase.getEnv("DOTCOMTBL") + " where ID=?")) {
      stmt.setString(1, id);
      try(ResultSet rs = stmt.executeQuery()) {
        if(rs.next()) {
          return new DotcomDevice(id, rs.getString(1), "yes".equals(rs.getString(2)));
        }
      }
    } catch (SQLException e) {
      throw new IMException("Dotcom device " + id + " could not be read", e);
    }
    throw new IMException("No dotcom device " + id);
  }

  /** This node's settings, read from its record */
  public static DotcomConfig getConfig() throws IMException {
    String mode = IMEnv.getConfigProperty(IMEnv.SELF_REC, "MultihubDeleteMode", null);
    try {
      return new DotcomConfig(MultihubDeleteMode.valueOf(mode));
    } catch (RuntimeException e) {
      throw new IMException("No valid MultihubDeleteMode in " + IMEnv.SELF_REC, e);
    }
  }

  public MultihubDeleteMode getMultihubDeleteMode() {
    return m_multihubDeleteMode;
  }
}
