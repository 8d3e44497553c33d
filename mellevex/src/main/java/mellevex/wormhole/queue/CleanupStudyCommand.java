/*
 * Queues the cleanup of a whole study: paramsToJson stores the study as JSON, jsonToParams reads
 * it back and fails without it, and run sends a CleanupStudyClient built with the user name as
 * transaction id and checks the reply against the replica.
 */
package mellevex.wormhole.queue;

import mellevex.wormhole.client.CleanupStudyClient;
import mellevex.wormhole.replica.ReplicaDevice;

import org.json.simple.JSONObject;

public class CleanupStudyCommand extends WormholeCommand
{
    String study;

    public CleanupStudyCommand()
    {
        super(Command.CLEANUP_STUDY);
    }

    public CleanupStudyCommand(String study)
    {
        super(Command.CLEANUP_STUDY);
        this.study = study;
    }

    String paramsToJson()
    {
        JSONObject json = new JSONObject();
        json.put("study", study);
        return json.toJSONString();
    }

    /**
     * Returns false when the text fails to parse or has no "study" value.
     */
    boolean jsonToParams(String json)
    {
        JSONObject obj = parseJson(json);
        // A non-string "study" value makes the cast throw rather than return false.
        study = (String) obj.get("study");
        return study != null;
    }

    boolean run(String userName, ReplicaDevice replicaDevice) throws Exception
    {
        return checkResponse(new CleanupStudyClient(userName, replicaDevice, study).call(), replicaDevice);
    }
}
