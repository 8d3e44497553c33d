/*
 * Base for wormhole commands that are queued for replica devices and later run against them.
 * getCommand creates an empty command from its Command value or stored name. Its parameters are
 * rebuilt with jsonToParams, and run then executes it against a replica. queueFor and queueForAll
 * write the command's stored name and its paramsToJson text as rows of the queue table. Rows are
 * written only when this node's configuration has Origin set to "yes"; otherwise the queue methods
 * report success without writing anything.
 */
package mellevex.wormhole.queue;

import com.calretro.iface.wormhole.ResponseBase;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import mellevex.wormhole.replica.ReplicaDevice;
import mellevex.wormhole.replica.ReplicaDeviceList;
import mellevex.wormhole.replica.WormholeException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class WormholeCommand
{
    Command command = null;

    /**
     * Returns a fresh subclass instance with no parameters set; callers fill the parameters
     * afterwards through jsonToParams.
     */
    public static WormholeCommand getCommand(Command command)
    {
        if (command == null) {
            return null;
        }

        switch (command) {
            case STORE_DICOM_OBJECT : return new StoreDicomObjectCommand();
            case REPOHANDLER_CALLBACK_OBJECT : return  new RepohandlerCallbackCommand();
            case CLEANUP_OBJECT : return new CleanupObjectCommand();
            case CLEANUP_STUDY : return new CleanupStudyCommand();
            case DELETE_STUDY : return new DeleteStudyCommand();
            case STUDY_MOVING : return new StudyMovingCommand();
            default : return null;
        }
    }

    /**
     * Yields null when the stored name matches no Command, since fromSqlName then returns null and
     * getCommand(null) does too.
     */
    public static WormholeCommand getCommand(String sqlName)
    {
        return getCommand(Command.fromSqlName(sqlName));
    }

    public WormholeCommand(Command command_)
    {
        command = command_;
    }

    abstract String paramsToJson();
    abstract boolean jsonToParams(String params);
    abstract boolean run(String userName, ReplicaDevice replicaDevice) throws Exception;

    /**
     * The JSON object of the text; an empty one when the text fails to parse.
     */
    static JSONObject parseJson(String json)
    {
        try {
            return (JSONObject) new JSONParser().parse(json);
        }
        catch (ParseException pe) {
            return new JSONObject();
        }
    }

    /**
     * True for an "OK" response; otherwise throws, naming the command, its parameters and the
     * replica, with each error message of the response after ": ".
     */
    boolean checkResponse(ResponseBase response, ReplicaDevice replicaDevice) throws WormholeException
    {
        if ("OK".equals(response.getResult())) {
            return true;
        }
        StringBuilder msg = new StringBuilder(256);
        // paramsToJson supplies the parameters. A study-moving command for study S on replica R1
        // with message [x] yields "Sending StudyMoving {"study":"S"} to R1 failed: x".
        msg.append("Sending ").append(command.sqlName).append(' ').append(paramsToJson());
        msg.append(" to ").append(replicaDevice.getId()).append(" failed");
        for (String emsg : response.getErrorMessage()) {
            msg.append(": ").append(emsg);
        }
        throw new WormholeException(msg.toString());
    }

    public boolean queueFor(String replicaId)
    {
        if (!"yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Origin", "no"))) {
            // if I'm not origin, I can't queue anything
            return true;
        }

        int rc = 0;

        // The table name comes from the WORMHOLEQUEUETBL environment setting, and
        // try-with-resources closes the statement on every path.
        try (PreparedStatement stmt = IMEnv.getDB().prepareStatement("INSERT INTO " + IMEnvBase.getEnv("WORMHOLEQUEUETBL") + "(TIMETAG,REPLICAID, COMMAND, PARAMS) VALUES(?,?,?,?)")) {
            // A time of 1000 ms with counter 5 gives "1000.5", so two rows queued in the same
            // millisecond still get different tags.
            stmt.setString(1, System.currentTimeMillis() + "." + Helper.getCounter()); // make unique
            stmt.setString(2, replicaId);
            stmt.setString(3, command.sqlName);
            stmt.setString(4, paramsToJson());

            rc = stmt.executeUpdate();
        }
        catch (SQLException e) {
            Helper.ERRORLOG(command.toString(), "Queueing exception: " + Helper.throwable2String(e));
            // SQL failures are logged under the command's name and reported as false rather than
            // rethrown.
            return false;
        }

        // Success means the insert added exactly one row.
        return  1 == rc;
    }

    public boolean queueForAll() throws SQLException
    {
        if (!"yes".equals(IMEnv.getConfigProperty(IMEnv.SELF_REC, "Origin", "no"))) {
            // if I'm not origin, I can't queue anything
            return true;
        }

        List<ReplicaDevice> replicaDevices = ReplicaDeviceList.get().getReplicaDevices();

        // With no replicas there is nothing to queue, which counts as success.
        if (replicaDevices == null || replicaDevices.isEmpty()) {
            return true;
        }

        boolean result = true;

        for (ReplicaDevice replicaDevice : replicaDevices) {
            // Using &= keeps the loop going after a failure, so a row is attempted for every
            // replica, and the result is false if any insert failed.
            result &= queueFor(replicaDevice.getId());
        }
        return result;
    }

    public Command getCommand()
    {
        return command;
    }
}
