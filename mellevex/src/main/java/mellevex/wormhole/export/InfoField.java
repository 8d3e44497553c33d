/*
 * Keys for the saved export state that the list providers read and write, such as BATCH_SIZE,
 * FILE_NAME and FILE_OFFSET. Each key carries a human-readable label returned by getLabel.
 */
package mellevex.wormhole.export;

public enum InfoField {
	BATCH_SIZE ("Batch size"),
	PROVIDER ("Study list source"),
	REPLICA ("Replica device"),
	WAIT_TIME ("Wait time"),
	NUM_THREADS ("Number of threads"),
	UID ("Latest study UID"),
	DB_APPLY_DEFAULT ("Apply default DB filters"),
	DB_QUERY_PART ("Custom DB filter"),
	DB_DATE ("Latest study date"),
	DB_TIME ("Latest study time"),
	FILE_NAME ("Study list file"),
	FILE_OFFSET ("Latest offset in file"),
	FILE_LINE ("Latest line in file"),
	STARTED ("Start time"),
	LAST_RESUMED ("Last resumed time"),
	PID ("Process ID");
	
	String label;
	
	InfoField(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
	
}
