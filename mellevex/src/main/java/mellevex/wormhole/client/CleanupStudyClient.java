/*
 * Builds a CleanupStudyRequest holding only the study given to the constructor and sends it
 * through the port's cleanupStudy operation; the transaction id and replica go to WormholeClient,
 * and createRequest and send are the two steps this class supplies to it.
 */
package mellevex.wormhole.client;

import com.calretro.iface.wormhole.CleanupStudyRequest;
import com.calretro.iface.wormhole.CleanupStudyResponse;
import com.calretro.iface.wormhole.WormholePortType;

import mellevex.wormhole.replica.ReplicaDevice;

/**
 * Asks the replica to clean up one study.
 */
public class CleanupStudyClient extends WormholeClient<CleanupStudyRequest, CleanupStudyResponse>{

  String study;

  public CleanupStudyClient(String transactionId, ReplicaDevice replica, String study){
    super(transactionId, replica);
    this.study = study;
  }

  CleanupStudyRequest createRequest(){
    CleanupStudyRequest request = new CleanupStudyRequest();
    request.setStudy(study);
    return request;
  }

  CleanupStudyResponse send(WormholePortType port, CleanupStudyRequest request){
    return port.cleanupStudy(request);
  }
}
