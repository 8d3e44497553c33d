/*
 * Sends a single studyMoving request, naming one study, to a Replica device through the shared
 * create-and-send flow of WormholeClient.
 */
package mellevex.wormhole.client;

import com.calretro.iface.wormhole.StudyMovingRequest;
import com.calretro.iface.wormhole.StudyMovingResponse;
import com.calretro.iface.wormhole.WormholePortType;

import mellevex.wormhole.replica.ReplicaDevice;

public class StudyMovingClient extends WormholeClient<StudyMovingRequest, StudyMovingResponse>{
  
  String study;
  
  public StudyMovingClient(String transactionId, ReplicaDevice replica, String study){
    super(transactionId, replica);
    this.study = study;
  }
  
  /**
   * Builds a fresh request on each call; the base class sets the transaction ID before sending it.
   */
  StudyMovingRequest createRequest(){
    StudyMovingRequest request = new StudyMovingRequest();
    request.setStudy(study);
    return request;
  }
  
  StudyMovingResponse send(WormholePortType port, StudyMovingRequest request){
    return port.studyMoving(request);
  }
}
