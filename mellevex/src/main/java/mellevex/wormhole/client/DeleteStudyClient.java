/*
 * Carries a study deletion to a replica: the constructor keeps the study, folder, delete operation
 * and invalidation date and time, createRequest copies all five into a DeleteStudyRequest, and
 * send hands it to the port's deleteStudy operation, returning the reply to the caller of
 * WormholeClient.
 */
package mellevex.wormhole.client;

import com.calretro.iface.wormhole.DeleteOper;
import com.calretro.iface.wormhole.DeleteStudyRequest;
import com.calretro.iface.wormhole.DeleteStudyResponse;
import com.calretro.iface.wormhole.WormholePortType;

import mellevex.wormhole.replica.ReplicaDevice;

/**
 * Asks the replica to delete one study.
 */
public class DeleteStudyClient extends WormholeClient<DeleteStudyRequest, DeleteStudyResponse>{

  String study;
  String folder;
  DeleteOper oper;
  String invalidateDate;
  String invalidateTime;

  public DeleteStudyClient(String transactionId, ReplicaDevice replica, String study, String folder, DeleteOper oper, String invalidateDate, String invalidateTime){
    super(transactionId, replica);
    this.study = study;
    this.folder = folder;
    this.oper = oper;
    this.invalidateDate = invalidateDate;
    this.invalidateTime = invalidateTime;
  }

  /**
   * Each field is passed to its setter as given, so a null oper or a missing invalidation date or
   * time is not filled in here.
   */
  DeleteStudyRequest createRequest(){
    DeleteStudyRequest request = new DeleteStudyRequest();
    request.setStudy(study);
    request.setFolder(folder);
    request.setOper(oper);
    request.setInvalidateDate(invalidateDate);
    request.setInvalidateTime(invalidateTime);
    return request;
  }

  DeleteStudyResponse send(WormholePortType port, DeleteStudyRequest request){
    return port.deleteStudy(request);
  }
}
