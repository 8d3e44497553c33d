package mellevex.wormhole.export;

/**
 * Position of a list provider after a batch, saved in the export info for resuming.
 */
public abstract class Cursor {

	/** Saves the position in the export info */
	abstract void toInfo(ExportInfo info);

	/**
	 * Restores the position saved by toInfo; a position that was never saved is the start.
	 * @return false if the saved position is unreadable
	 */
	abstract boolean fromInfo(ExportInfo info);

	static void setIfPresent(ExportInfo info, InfoField field, String value) {
		if (value != null) info.set(field, value);
	}
}
