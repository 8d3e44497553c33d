/*
 * Wraps a study and one object in a CleanupObjectRequest for a replica: the constructor hands the
 * transaction id and replica to WormholeClient, createRequest copies both fields into the request,
 * and send passes it to the port's cleanupObject operation and returns its reply.
 */
package mellevex.wormhole.client;

import com.calretro.iface.wormhole.CleanupObjectRequest;
import com.calretro.iface.wormhole.CleanupObjectResponse;
import com.calretro.iface.wormhole.WormholePortType;

import mellevex.wormhole.replica.ReplicaDevice;

/**
 * Asks the replica to clean up one object of a study.
 */
public class CleanupObjectClient extends WormholeClient<CleanupObjectRequest, CleanupObjectResponse>{

  String study;
  String object;

  public CleanupObjectClient(String transactionId, ReplicaDevice replica, String study, String object){
    super(transactionId, replica);
    this.study = study;
    this.object = object;
  }

  CleanupObjectRequest createRequest(){
    CleanupObjectRequest request = new CleanupObjectRequest();
    request.setStudy(study);
    request.setObject(object);
    return request;
  }

  CleanupObjectResponse send(WormholePortType port, CleanupObjectRequest request){
    return port.cleanupObject(request);
  }
}
