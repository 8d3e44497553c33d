/*
 * Carries one study UID as a queued command that tells a replica the study is moving to another
 * hub. The UID is written to the queue as a JSON object under the "study" key, and jsonToParams
 * reads it back before run sends it through a StudyMovingClient. run returns true on an "OK"
 * result and otherwise throws, listing the response's error messages.
 */
package mellevex.wormhole.queue;

import com.calretro.iface.wormhole.StudyMovingResponse;

import mellevex.wormhole.client.StudyMovingClient;
import mellevex.wormhole.replica.ReplicaDevice;
import mellevex.wormhole.replica.WormholeException;

import java.io.IOException;
import java.io.StringReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class StudyMovingCommand extends WormholeCommand
{
    String study = null;

    /**
     * WormholeCommand.getCommand uses this no-argument form, which leaves study null until
     * jsonToParams fills it.
     */
    public StudyMovingCommand()
    {
        super(Command.STUDY_MOVING);
    }

    public StudyMovingCommand(String studyUid)
    {
        super(Command.STUDY_MOVING);
        study = studyUid;
    }

    String paramsToJson()
    {
        JSONObject json = new JSONObject();
        json.put("study", study);
        return json.toJSONString();
    }

    /**
     * Parse and IO errors are swallowed, so malformed text and a missing "study" key both end in a
     * false result.
     */
    boolean jsonToParams(String json)
    {
        JSONParser parser = new JSONParser();
        StringReader str_in = null;

        try {
            str_in = new StringReader(json);
            JSONObject obj = (JSONObject) parser.parse(str_in);
            study = (String) obj.get("study");

        }
        catch (ParseException pe) {
            // no op
        }
        catch (IOException e) {
            // no op
        }
        finally {
            if (str_in != null) {
                str_in.close();
            }
        }
        // When parsing fails, study keeps whatever it held before, so the result reflects that
        // earlier value.
        return study != null;
    }

    boolean run(String userName, ReplicaDevice replicaDevice) throws Exception
    {
        StudyMovingClient client = new StudyMovingClient(userName, replicaDevice, study);
        StudyMovingResponse response = client.call();
        if ("OK".equals(response.getResult())) {
            return true;
        }
        else {
            StringBuilder msg = new StringBuilder(256);
            msg.append("Notifying ").append(replicaDevice.getId());
            msg.append(" about moving ").append(study).append(" to another hub failed");

            // Each message follows ": ". For example, replica R1, study S and messages [a, b] give
            // "Notifying R1 about moving S to another hub failed: a: b".
            if (response.getErrorMessage() != null && !response.getErrorMessage().isEmpty()) {
                for (String emsg : response.getErrorMessage()) {
                    msg.append(": ").append(emsg);
                }
            }
            throw new WormholeException(msg.toString());
        }
    }
}
