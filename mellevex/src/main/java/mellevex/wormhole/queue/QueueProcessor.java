package mellevex.wormhole.queue;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.wormhole.replica.ReplicaDevice;
import mellevex.wormhole.replica.ReplicaDeviceList;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the queued commands, each for its replica, in the order they were queued. A row is deleted
 * once its command ran; a failure is logged and the row stays for the next pass.
 * Start: java mellevex.wormhole.queue.QueueProcessor
 */
public class QueueProcessor
{
    static final String USER = "system";

    /**
     * One pass over the queue; returns the number of rows done and kept.
     */
    static int[] pass() throws SQLException
    {
        Map<String, ReplicaDevice> devices = new HashMap<String, ReplicaDevice>();
        for (ReplicaDevice device : ReplicaDeviceList.get().getReplicaDevices()) {
            devices.put(device.getId(), device);
        }
        String table = IMEnvBase.getEnv("WORMHOLEQUEUETBL");
        int[] result = new int[2];

        // TIMETAG is milliseconds "." counter: both parts are ordered as numbers.
        try (Statement stmt = IMEnv.getDB().createStatement();
             ResultSet rs = stmt.executeQuery("SELECT TIMETAG, REPLICAID, COMMAND, PARAMS FROM " + table
                 + " ORDER BY CAST(SUBSTRING_INDEX(TIMETAG, '.', 1) AS UNSIGNED), CAST(SUBSTRING_INDEX(TIMETAG, '.', -1) AS UNSIGNED)")) {
            while (rs.next()) {
                String row = rs.getString(1) + " " + rs.getString(3) + " for " + rs.getString(2);
                try {
                    WormholeCommand command = WormholeCommand.getCommand(rs.getString(3));
                    if (command.jsonToParams(rs.getString(4)) && command.run(USER, devices.get(rs.getString(2)))) {
                        try (PreparedStatement delete = IMEnv.getDB().prepareStatement("DELETE FROM " + table + " WHERE TIMETAG=?")) {
                            delete.setString(1, rs.getString(1));
                            delete.executeUpdate();
                        }
                        result[0]++;
                        continue;
                    }
                    Helper.ERRORLOG("QueueProcessor", "Not run: " + row);
                }
                catch (Exception e) {
                    Helper.ERRORLOG("QueueProcessor", row + ": " + e);
                }
                result[1]++;
            }
        }
        return result;
    }

    public static void main(String[] args) throws SQLException
    {
        int[] result = pass();
        System.out.println("QueueProcessor: " + result[0] + " done, " + result[1] + " kept");
    }
}
