/*
 * Loads every replica device, an id and a url, from the table named by the REPLICATBL setting,
 * ordered by id, into a list held by a new instance on each call to get.
 */
package mellevex.wormhole.replica;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The replica devices of the replica table, read anew by each get.
 */
public class ReplicaDeviceList {

  List<ReplicaDevice> devices;

  ReplicaDeviceList(List<ReplicaDevice> devices) {
    this.devices = devices;
  }

  public static ReplicaDeviceList get() throws SQLException {
    List<ReplicaDevice> devices = new ArrayList<ReplicaDevice>();
    try(Statement stmt = IMEnv.getDB().createStatement();
        ResultSet rs = stmt.executeQuery("select ID, URL from " + IMEnvBase.getEnv("REPLICATBL") + " order by ID")) {
      while(rs.next()) {
        devices.add(new ReplicaDevice(rs.getString(1), rs.getString(2)));
      }
    }
    // An empty table gives an empty list, not null.
    return new ReplicaDeviceList(devices);
  }

  public List<ReplicaDevice> getReplicaDevices() {
    return devices;
  }
}
