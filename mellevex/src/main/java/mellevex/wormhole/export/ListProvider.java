package mellevex.wormhole.export;

import mellevex.util.Helper;
import mellevex.wormhole.replica.ReplicaDevice;

import java.io.IOException;
import java.util.List;

/**
 * Provides a sequence of batches of studies to be sent to a replica;
 * implemented by subclasses for each kind of study list source
 * 
 * @param <C> cursor type
 */
abstract class ListProvider<C extends Cursor> {
	
	/**
	 * End of the last completed batch, which is where collection resumes.
	 */
	private C lastPosition;
	Batch<C> currentBatch;
	private ExportInfo exportInfo;
	protected int batchSize;
	/**
	 * At most one background collector runs, preparing the batch after currentBatch.
	 */
	CollectorThread<C> thread;
	
	ListProvider() {
		this.lastPosition = null;
		this.currentBatch = null;
		this.exportInfo = null;
		this.batchSize = 0;
		this.thread = null;
	}
	
	/**
	 * Set up this provider from state saved in export info
	 * @return true if success, false if problem
	 */
	boolean fromInfo(ExportInfo exportInfo) {
		try {
			// A missing or non-numeric batch size ends up in the catch and returns false.
			int sz = Integer.parseInt(exportInfo.get(InfoField.BATCH_SIZE));
			if (sz <= 0) return false;
			this.batchSize = sz;
			this.lastPosition = newCursor();
			return lastPosition.fromInfo(exportInfo);
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Saves the current state of this provider, for logging and resuming the export
	 */
	void toInfo(ExportInfo exportInfo) {
		if (lastPosition != null) lastPosition.toInfo(exportInfo);
	}
	
	
	/**
	 * Prepares the list provider for iterating over and providing the studies.
	 * 
	 * @param info information about the job
	 * @param rawBatchSize the size of the batches in which the studies should be sent. The
	 * provider will *try* not to exceed that.
	 * @throws Exception if the list source cannot be prepared
	 */
	public final void init(ExportInfo info, int rawBatchSize) throws Exception {
		
		this.exportInfo = info;
		this.batchSize = rawBatchSize;
		
		// A cursor restored by fromInfo is kept, so only a fresh export starts from an empty one.
		// The batch size is always replaced by rawBatchSize.
		if (lastPosition == null) { 
			lastPosition = newCursor();
		}
		initProvider();
	}
	
	/**
	 * @return an empty cursor -- used by {@link #init(ExportInfo, int)}
	 */
	abstract C newCursor();
	
	/**
	 * Get ready to collect the study batches
	 * 
	 * @throws Exception
	 */
	protected abstract void initProvider() throws Exception;

	/**
	 * Returns the batch of studies to be sent now, collecting it if needed, and starts
	 * collecting the following batch in the background
	 * 
	 * @return the current batch, or null if there are no more studies
	 */
	public Batch<C> getCurrentBatch(ReplicaDevice device, int numThreads) throws Exception {		
		if (currentBatch == null) {
			if (thread != null) { 
				// join with the async worker that collected this batch
				Helper.DEBUG("whexport.getCurrentBatch - async join");
				thread.join();
				Helper.DEBUG("whexport.getCurrentBatch - async done");
				// A failure in the collector thread is rethrown here, in the caller's thread.
				if (thread.getException() != null) {
					throw thread.getException();
				}
				currentBatch = thread.getBatch();
				thread = null;
			} else {
				// first batch; export process startup
				Helper.DEBUG("whexport.getCurrentBatch - sync create");
				currentBatch = new Batch<C>(batchSize);
				currentBatch.collect(this, lastPosition);
				currentBatch.prepare(device, numThreads);
			}
		} else if (currentBatch.isExpired()) {
			// synchronously recreate the expired batch
			Helper.DEBUG("whexport.getCurrentBatch - EXPIRED - sync recreate");
			currentBatch = new Batch<C>(batchSize);
			currentBatch.collect(this, lastPosition);
			currentBatch.prepare(device, numThreads);
		} else {
			Helper.DEBUG("whexport.getCurrentBatch - use existing");
		}

		// now we have the current batch; asynchronously create the next
		if (thread == null && currentBatch != null) {
			Helper.DEBUG("whexport.getCurrentBatch - collect next");
			thread = new CollectorThread<C>(this, currentBatch.getEnd(), device, numThreads);
			thread.start();
		}
		
		Helper.DEBUG("whexport.getCurrentBatch - returns " + (currentBatch == null ? "NULL" : currentBatch.getBatch().toString()));
		// An empty batch is reported as null, meaning no more studies.
		return (currentBatch != null && !currentBatch.getBatch().isEmpty()) ? currentBatch : null;
	}

	/**
	 * Provides the next batch of studies to be exported to the replica, and places the 
	 * details of start of the next study that should be exported. Implemented by each
	 * list provider subclass separately.
	 * 
	 * @param dest destination batch
	 * @param start the last study in the previous batch
	 * @return the details of the last study in the new batch
	 */
	protected abstract C fillNextBatch(List<String> dest, C start) throws Exception;
	
	/**
	 * After the batch returned by {@link #getCurrentBatch(ReplicaDevice, int)} is
	 * successfully sent to replica, saves its end position in the export info, so that the 
	 * export process can be correctly resumed if needed
	 * 
	 * @throws IOException 
	 */
	public void batchCompleted() throws IOException {
		// The end is saved before lastPosition moves. If the save throws, nothing changes and the
		// same batch is returned again.
		currentBatch.getEnd().toInfo(exportInfo);
		exportInfo.save();
		lastPosition = currentBatch.getEnd();
		// Clearing the batch makes the next getCurrentBatch join the background collector.
		currentBatch = null;
	}
	
	/**
	 * If false, export cannot be resumed -- this list source does not support resume
	 */
	boolean saveSupported() {
		// Subclasses whose source cannot be resumed override this.
		return true;
	}
	
	/**
	 * Gets ready to save a log message about the to-be-exported record
	 * @return export info description for use as part of a log message
	 */
	final String toLogString(boolean atFront) {
		StringBuilder buffy = new StringBuilder(256);
		appendLogString(buffy);
		if (atFront) {
			// lastPosition is null only before init or fromInfo has run.
			if (lastPosition == null) {
				buffy.append("; at start of the list");
			} else {
				buffy.append("; at position ").append(lastPosition.toString());
			}
		}
		return buffy.toString();
	}

	/**
	 * Appends additional log message data specific to the provider type
	 * @param buffy target of the log message data
	 */
	protected abstract void appendLogString(StringBuilder buffy);

	void logInfoMessage(String msg) {
		Helper.INFOLOG(msg);
	}

	void logErrorMessage(String msg) {
		Helper.ERRORLOG("WHExport", msg);
	}

}
