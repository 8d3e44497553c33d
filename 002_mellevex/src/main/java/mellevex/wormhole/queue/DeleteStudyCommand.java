package mellevex.wormhole.queue;

import mellevex.wormhole.replica.ReplicaDevice;

/** PLACEHOLDER: to be written (issue 7) */
public class DeleteStudyCommand extends WormholeCommand
{
    public DeleteStudyCommand()
    {
        super(Command.DELETE_STUDY);
    }

    String paramsToJson()
    {
        throw new UnsupportedOperationException("not written yet");
    }

    boolean jsonToParams(String json)
    {
        throw new UnsupportedOperationException("not written yet");
    }

    boolean run(String userName, ReplicaDevice replicaDevice) throws Exception
    {
        throw new UnsupportedOperationException("not written yet");
    }
}
