/*
 * Queues the cleanup of one object of a study: paramsToJson stores study and object as JSON text,
 * jsonToParams restores them from that text, and run builds a CleanupObjectClient with the user
 * name as its transaction id, calls it and passes the reply to checkResponse with the replica.
 */
package mellevex.wormhole.queue;

import mellevex.wormhole.client.CleanupObjectClient;
import mellevex.wormhole.replica.ReplicaDevice;

import org.json.simple.JSONObject;

public class CleanupObjectCommand extends WormholeCommand
{
    String study;
    String object;

    public CleanupObjectCommand()
    {
        super(Command.CLEANUP_OBJECT);
    }

    public CleanupObjectCommand(String study, String object)
    {
        super(Command.CLEANUP_OBJECT);
        this.study = study;
        this.object = object;
    }

    String paramsToJson()
    {
        JSONObject json = new JSONObject();
        json.put("study", study);
        json.put("object", object);
        return json.toJSONString();
    }

    /**
     * Returns false when the text fails to parse or has no "study" value.
     */
    boolean jsonToParams(String json)
    {
        JSONObject obj = parseJson(json);
        // A value that is not a JSON string makes the cast throw; object may be absent and stays
        // null.
        study = (String) obj.get("study");
        object = (String) obj.get("object");
        return study != null;
    }

    boolean run(String userName, ReplicaDevice replicaDevice) throws Exception
    {
        return checkResponse(new CleanupObjectClient(userName, replicaDevice, study, object).call(), replicaDevice);
    }
}
