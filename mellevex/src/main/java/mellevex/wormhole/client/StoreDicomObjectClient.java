/*
 * Reports one stored object to a replica: the constructor keeps the study, object, repository
 * mount and dirty flag, createRequest copies them into a StoreDicomObjectRequest, and send passes
 * it to the port's storeDicomObject operation and returns the reply.
 */
package mellevex.wormhole.client;

import com.calretro.iface.wormhole.StoreDicomObjectRequest;
import com.calretro.iface.wormhole.StoreDicomObjectResponse;
import com.calretro.iface.wormhole.WormholePortType;

import mellevex.wormhole.replica.ReplicaDevice;

/**
 * Tells the replica about one object stored in a study.
 */
public class StoreDicomObjectClient extends WormholeClient<StoreDicomObjectRequest, StoreDicomObjectResponse>{

  String study;
  String object;
  String repoMount;
  /**
   * Kept as a Boolean, so a null read back from the queue reaches setRepoDirty unchanged.
   */
  Boolean repoDirty;

  public StoreDicomObjectClient(String transactionId, ReplicaDevice replica, String study, String object, String repoMount, Boolean repoDirty){
    super(transactionId, replica);
    this.study = study;
    this.object = object;
    this.repoMount = repoMount;
    this.repoDirty = repoDirty;
  }

  StoreDicomObjectRequest createRequest(){
    StoreDicomObjectRequest request = new StoreDicomObjectRequest();
    request.setStudy(study);
    request.setObject(object);
    request.setRepoMount(repoMount);
    request.setRepoDirty(repoDirty);
    return request;
  }

  StoreDicomObjectResponse send(WormholePortType port, StoreDicomObjectRequest request){
    return port.storeDicomObject(request);
  }
}
