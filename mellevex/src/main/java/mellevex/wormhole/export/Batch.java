/*
 * Holds one batch of study IDs pulled from a ListProvider, the cursor reached after it, and the
 * ImportStudiesClient that prepares and sends it; collect must run before prepare, and prepare
 * before call.
 */
package mellevex.wormhole.export;

import com.calretro.iface.wormhole.ImportStudiesResponse;

import mellevex.wormhole.client.ImportStudiesClient;
import mellevex.wormhole.replica.ReplicaDevice;
import mellevex.wormhole.replica.WormholeException;

import java.util.ArrayList;
import java.util.List;

public class Batch<C extends Cursor>{
  /**
   * 5 * 60 * 60 * 1000 = 18,000,000 ms, which is five hours.
   */
  static final long MAX_AGE = 5 * 60 * 60 * 1000; // max 5 hour
  List<String> batch;

  /** state of the ListProvider after this batch */
  C end;
  
  ImportStudiesClient exporter;
  
  long createTime = 0;
  
  public Batch(int batchSize){
    batch = new ArrayList<String>(batchSize);
  }
  
  public void collect(ListProvider<C> provider, C start) throws Exception{
    this.end = provider.fillNextBatch(batch, start);
    createTime = System.currentTimeMillis();
  }
  
  public List<String> getBatch(){
    return batch;
  }

  public C getEnd(){
    return end;
  }
  
  /**
   * createTime is 0 until collect sets it, so an uncollected batch counts as expired.
   */
  public boolean isExpired(){
    return System.currentTimeMillis() - createTime > MAX_AGE;
  }
  
  public void prepare(ReplicaDevice replica, int numThreads) throws WormholeException{
    // Repeated calls keep the first prepared request.
    if(exporter != null) return;
    
    exporter = new ImportStudiesClient(null, replica, batch, numThreads);
    exporter.prepare();
  }

  public ImportStudiesResponse call() throws WormholeException{
    return exporter.sendPrepared();
  }

  public ImportStudiesClient getExporter(){
    return exporter;
  }
}
