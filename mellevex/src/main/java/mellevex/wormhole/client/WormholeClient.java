package mellevex.wormhole.client;

import com.calretro.iface.wormhole.RequestBase;
import com.calretro.iface.wormhole.ResponseBase;
import com.calretro.iface.wormhole.WormholePortType;

import mellevex.util.Helper;
import mellevex.wormhole.replica.ReplicaDevice;
import mellevex.wormhole.replica.WormholeException;

public abstract class WormholeClient<Q extends RequestBase, R extends ResponseBase>{
  /**
   * One static PortManager serves every client instance and subclass, so ports are shared across
   * them.
   */
  static final PortManager PORT_MANAGER = new PortManager();
  
  /** Transaction ID to trace the communication with Replica */
  String transactionId;
  
  ReplicaDevice device;
  
  /**
   * Set by prepare. Null when prepare was not called or createRequest returned null.
   */
  Q preparedRequest;
  
  /**
   * 
   * @param transactionId transaction ID for tracing only.
   * @param replica the Replica device to communicate with
   */
  public WormholeClient(String transactionId, ReplicaDevice replica){
    this.transactionId = transactionId;
    this.device = replica;
  }
  
  abstract Q createRequest() throws WormholeException;
  
  abstract R send(WormholePortType port, Q request);
  
  /**
   * May be overridden by subclasses to return true if the port must be renewed
   * for sending the current request. 
   * Returns false by default.
   * 
   * @return true if the specific type of request requires a dedicated port
   */ 
  boolean renewPort(){
    return false;
  }
  
  /**
   * Prepare a request, which can be sent by {@link #sendPrepared} later.
   * @throws WormholeException
   * @see #call
   */
  public final void prepare() throws WormholeException{
    this.preparedRequest = createRequest();
  }

  /**
   * Send the last request prepared by {@link #prepare} to the specified replica
   * using an existing port, if there is such one. 
   * If {@link #renewPort} returns true, opens new dedicated port 
   * for communication with the specified replica.
   * Returns null if the request is null.
   * @return the response.
   * @throws WormholeException if sending the request fails.
   */
  public final R sendPrepared() throws WormholeException{
    // Nothing to send: returns null without contacting the replica.
    if(null == preparedRequest) return null;
    
    // The transaction ID is set here at send time, so createRequest need not set it.
    preparedRequest.setTransaction(transactionId);
    
    try{
      // Any failure, including runtime errors from the port, is logged in full. It is rethrown as
      // WormholeException naming only the request type and device ID.
      return send(renewPort() ? PORT_MANAGER.newPort(device) : PORT_MANAGER.getPort(device), preparedRequest);
    }catch(Throwable t){
      Helper.ERRORLOG("WormholeClient", Helper.throwable2String(t));
      throw new WormholeException(
          String.format("Communication error while sending %s to %s", 
              preparedRequest.getClass().getSimpleName(), device.getId()));
    }    
  }
  
  /**
   * Create a request by calling {@link #createRequest}. Then send the request to
   * the specified replica using an existing port, if there is such one. 
   * If {@link #renewPort} returns true, opens new dedicated port for communication with the specified replica.
   * Returns null if the request is null.
   * @return the response.
   * @throws WormholeException if creating or sending the request fails.
   */
  public final R call() throws WormholeException{
    // call builds its own request and ignores preparedRequest, so it is independent of prepare and
    // sendPrepared.
    Q request = createRequest();
    
    if(null == request) return null;
    
    request.setTransaction(transactionId);    
    
    try{
      return send(renewPort() ? PORT_MANAGER.newPort(device) : PORT_MANAGER.getPort(device), request);
    }catch(Throwable t){
      Helper.ERRORLOG("WormholeClient", Helper.throwable2String(t));
      throw new WormholeException(
          String.format("Communication error while sending %s to %s", 
              request.getClass().getSimpleName(), device.getId()));
    }    
  }  
}
