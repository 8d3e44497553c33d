/*
 * Builds a RepohandlerCallbackRequest from the repository, its mount, the dirty flag and the study
 * given to the constructor, and sends it through the port's repohandlerCallback operation; the
 * transaction id and replica are kept by WormholeClient, which uses createRequest and send.
 */
package mellevex.wormhole.client;

import com.calretro.iface.wormhole.RepohandlerCallbackRequest;
import com.calretro.iface.wormhole.RepohandlerCallbackResponse;
import com.calretro.iface.wormhole.WormholePortType;

import mellevex.wormhole.replica.ReplicaDevice;

/**
 * Tells the replica where a study now lies in a repository, and whether it is dirty.
 */
public class RepohandlerCallbackClient extends WormholeClient<RepohandlerCallbackRequest, RepohandlerCallbackResponse>{

  String repository;
  String repoMount;
  /**
   * A Boolean rather than a boolean, so a flag missing from a queued command's JSON stays null and
   * is passed on as null.
   */
  Boolean repoDirty;
  String study;

  public RepohandlerCallbackClient(String transactionId, ReplicaDevice replica, String repository, String repoMount, Boolean repoDirty, String study){
    super(transactionId, replica);
    this.repository = repository;
    this.repoMount = repoMount;
    this.repoDirty = repoDirty;
    this.study = study;
  }

  RepohandlerCallbackRequest createRequest(){
    RepohandlerCallbackRequest request = new RepohandlerCallbackRequest();
    request.setRepository(repository);
    request.setRepoMount(repoMount);
    request.setRepoDirty(repoDirty);
    request.setStudy(study);
    return request;
  }

  RepohandlerCallbackResponse send(WormholePortType port, RepohandlerCallbackRequest request){
    return port.repohandlerCallback(request);
  }
}
