/*
 * Lists the ids of the dotcom devices that hold one study, sorted by DEVICEID. load must run
 * before getDotcomDevices, which otherwise returns an empty array. excludeSelf drops this node's
 * own Id from a copy, so the loaded list stays whole.
 */
package mellevex.util;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The dotcom devices that hold a study, from the store state table.
 */
public class StoreState {

  private final String m_study;

  private final List<String> m_devices = new ArrayList<String>();

  public StoreState(String study) {
    m_study = study;
  }

  public void load() throws IMException {
    try(PreparedStatement stmt = IMEnv.getDB().prepareStatement("select DEVICEID from " + IMEnvBase.getEnv("STORESTATETBL") + " where STYIUID=? order by DEVICEID")) {
      stmt.setString(1, m_study);
      try(ResultSet rs = stmt.executeQuery()) {
        while(rs.next()) {
          // Each call appends to the list, so calling load twice lists every device twice.
          m_devices.add(rs.getString(1));
        }
      }
    } catch (SQLException e) {
      throw new IMException("Store state of " + m_study + " could not be read", e);
    }
  }

  /** The ids of the devices, without this node's own when excludeSelf */
  public String[] getDotcomDevices(boolean excludeSelf) {
    List<String> ids = new ArrayList<String>(m_devices);
    if(excludeSelf) {
      // List.remove drops only the first equal id; with no Id in the self record, this removes a
      // null entry if there is one.
      ids.remove(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Id", null));
    }
    return ids.toArray(new String[0]);
  }
}
