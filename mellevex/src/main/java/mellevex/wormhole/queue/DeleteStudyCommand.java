/*
 * Queues a study deletion for a replica: paramsToJson writes study, folder, operation and
 * invalidation date and time as JSON, jsonToParams reads them back, and run sends them in a
 * DeleteStudyClient, with the user name as its transaction id, before handing the reply to
 * checkResponse.
 */
package mellevex.wormhole.queue;

import com.calretro.iface.wormhole.DeleteOper;

import mellevex.wormhole.client.DeleteStudyClient;
import mellevex.wormhole.replica.ReplicaDevice;

import org.json.simple.JSONObject;

public class DeleteStudyCommand extends WormholeCommand
{
    String study;
    String folder;
    DeleteOper oper;
    String invalidateDate;
    String invalidateTime;

    public DeleteStudyCommand()
    {
        super(Command.DELETE_STUDY);
    }

    public DeleteStudyCommand(String study, String folder, DeleteOper oper, String invalidateDate, String invalidateTime)
    {
        super(Command.DELETE_STUDY);
        this.study = study;
        this.folder = folder;
        this.oper = oper;
        this.invalidateDate = invalidateDate;
        this.invalidateTime = invalidateTime;
    }

    String paramsToJson()
    {
        JSONObject json = new JSONObject();
        json.put("study", study);
        json.put("folder", folder);
        // The operation is stored by its enum constant name, and a null operation as a JSON null.
        json.put("oper", oper == null ? null : oper.name());
        json.put("invalidateDate", invalidateDate);
        json.put("invalidateTime", invalidateTime);
        return json.toJSONString();
    }

    /**
     * Returns false when the text fails to parse or has no "study" value.
     */
    boolean jsonToParams(String json)
    {
        JSONObject obj = parseJson(json);
        study = (String) obj.get("study");
        folder = (String) obj.get("folder");
        String operName = (String) obj.get("oper");
        // An operation name that is not a DeleteOper constant makes valueOf throw
        // IllegalArgumentException instead of returning false, so QueueProcessor logs the row and
        // keeps it.
        oper = operName == null ? null : DeleteOper.valueOf(operName);
        invalidateDate = (String) obj.get("invalidateDate");
        invalidateTime = (String) obj.get("invalidateTime");
        // Only the study is required; folder, operation and invalidation date and time may all
        // come back null.
        return study != null;
    }

    boolean run(String userName, ReplicaDevice replicaDevice) throws Exception
    {
        return checkResponse(new DeleteStudyClient(userName, replicaDevice, study, folder, oper, invalidateDate, invalidateTime).call(), replicaDevice);
    }
}
