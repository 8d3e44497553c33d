/*
 * Collects and prepares the next export batch on its own thread, starting at the given cursor; the
 * caller reads getBatch and getException once the thread has finished.
 */
package mellevex.wormhole.export;

import mellevex.util.Helper;
import mellevex.wormhole.replica.ReplicaDevice;

public class CollectorThread<C extends Cursor> extends Thread{
  Batch<C> batch;
  ListProvider<C> provider;
  C begin;
  Exception exception;
  ReplicaDevice replica;
  int numThreads;
  
  CollectorThread(ListProvider<C> provider, C begin, ReplicaDevice replica, int numThreads){
    this.provider = provider;
    this.batch = new Batch<C>(provider.batchSize);
    this.begin = begin;
    this.replica = replica;
    this.numThreads = numThreads;
  }
  
  @Override
  public void run(){
    try{
      Helper.DEBUG("whexport.CollectorThread: next batch start");
      batch.collect(provider, begin);
      // A null end cursor means the provider found no more studies, so getBatch then returns null.
      if(batch.getEnd() == null) batch = null;
      else{
        batch.prepare(replica, numThreads);
      }
      Helper.DEBUG("whexport.CollectorThread: next batch end");
    }catch(Exception e){
      Helper.DEBUG("whexport.CollectorThread: next batch exception: "+Helper.throwable2String(e));
      // Stored rather than rethrown, so the caller must check getException.
      exception = e;
    }
  }
  
  public Exception getException(){
    return exception;
  }
  
  public Batch<C> getBatch(){
    return batch;
  }
}
