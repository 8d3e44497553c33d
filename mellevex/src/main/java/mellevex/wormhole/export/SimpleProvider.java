package mellevex.wormhole.export;

import java.util.Collection;
import java.util.List;

/**
 * A list provider that returns one batch consisting of all the UIDs passed in the constructor
 */
public class SimpleProvider extends ListProvider<NullCursor> {
	
	Collection<String> studies;
	boolean done;
	
	public SimpleProvider(Collection<String> studies) {
		this.studies = studies;
		this.done = false;
	}

	@Override
	protected void initProvider() {
		// nothing to provide if there are no studies
		done = studies.size() == 0;
	}

	@Override
	protected NullCursor fillNextBatch(List<String> dest, NullCursor start) {
		if (done) return null;
		// All studies go into one batch, whatever batchSize is.
		dest.addAll(studies);
		done = true;
		return new NullCursor();
	}

	@Override
	boolean saveSupported() {
		// the studies are not saved in the export info, so the export cannot be resumed
		return false;
	}

	@Override
	NullCursor newCursor() {
		return new NullCursor();
	}

	@Override
	protected void appendLogString(StringBuilder buffy) {
		buffy.append("Source: command line");
	}

	@Override
	void logInfoMessage(String msg) {
		System.out.println(msg);
	}

	@Override
	void logErrorMessage(String msg) {
		System.out.println(msg);
	}

}
