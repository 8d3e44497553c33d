/*
 * Queues a repository callback: paramsToJson writes repository, mount, dirty flag and study as
 * JSON, jsonToParams reads them back and requires the study, and run sends them in a
 * RepohandlerCallbackClient under the user name and passes the reply to checkResponse with the
 * replica.
 */
package mellevex.wormhole.queue;

import mellevex.wormhole.client.RepohandlerCallbackClient;
import mellevex.wormhole.replica.ReplicaDevice;

import org.json.simple.JSONObject;

public class RepohandlerCallbackCommand extends WormholeCommand
{
    String repository;
    String repoMount;
    Boolean repoDirty;
    String study;

    public RepohandlerCallbackCommand()
    {
        super(Command.REPOHANDLER_CALLBACK_OBJECT);
    }

    public RepohandlerCallbackCommand(String repository, String repoMount, Boolean repoDirty, String study)
    {
        super(Command.REPOHANDLER_CALLBACK_OBJECT);
        this.repository = repository;
        this.repoMount = repoMount;
        this.repoDirty = repoDirty;
        this.study = study;
    }

    String paramsToJson()
    {
        JSONObject json = new JSONObject();
        json.put("repository", repository);
        json.put("repoMount", repoMount);
        // The flag is written as a JSON boolean, or null when unset, which the Boolean cast in
        // jsonToParams expects.
        json.put("repoDirty", repoDirty);
        json.put("study", study);
        return json.toJSONString();
    }

    /**
     * Returns false when the text fails to parse or has no "study" value.
     */
    boolean jsonToParams(String json)
    {
        JSONObject obj = parseJson(json);
        repository = (String) obj.get("repository");
        repoMount = (String) obj.get("repoMount");
        // A "repoDirty" given as text, such as "true", fails this cast with ClassCastException
        // rather than being parsed.
        repoDirty = (Boolean) obj.get("repoDirty");
        study = (String) obj.get("study");
        return study != null;
    }

    boolean run(String userName, ReplicaDevice replicaDevice) throws Exception
    {
        return checkResponse(new RepohandlerCallbackClient(userName, replicaDevice, repository, repoMount, repoDirty, study).call(), replicaDevice);
    }
}
