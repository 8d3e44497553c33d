/*
 * Queues the report of one stored object: paramsToJson writes study, object, mount and dirty flag
 * as JSON, jsonToParams reads them back and requires the study, and run sends them in a
 * StoreDicomObjectClient under the user name and checks the reply with checkResponse.
 */
package mellevex.wormhole.queue;

import mellevex.wormhole.client.StoreDicomObjectClient;
import mellevex.wormhole.replica.ReplicaDevice;

import org.json.simple.JSONObject;

public class StoreDicomObjectCommand extends WormholeCommand
{
    String study;
    String object;
    String repoMount;
    Boolean repoDirty;

    public StoreDicomObjectCommand()
    {
        super(Command.STORE_DICOM_OBJECT);
    }

    public StoreDicomObjectCommand(String study, String object, String repoMount, Boolean repoDirty)
    {
        super(Command.STORE_DICOM_OBJECT);
        this.study = study;
        this.object = object;
        this.repoMount = repoMount;
        this.repoDirty = repoDirty;
    }

    String paramsToJson()
    {
        JSONObject json = new JSONObject();
        json.put("study", study);
        json.put("object", object);
        json.put("repoMount", repoMount);
        json.put("repoDirty", repoDirty);
        return json.toJSONString();
    }

    /**
     * Returns false when the text fails to parse or has no "study" value.
     */
    boolean jsonToParams(String json)
    {
        JSONObject obj = parseJson(json);
        study = (String) obj.get("study");
        object = (String) obj.get("object");
        repoMount = (String) obj.get("repoMount");
        // Only a JSON boolean or null passes this cast; other values make it throw, and the row
        // stays queued.
        repoDirty = (Boolean) obj.get("repoDirty");
        return study != null;
    }

    boolean run(String userName, ReplicaDevice replicaDevice) throws Exception
    {
        return checkResponse(new StoreDicomObjectClient(userName, replicaDevice, study, object, repoMount, repoDirty).call(), replicaDevice);
    }
}
