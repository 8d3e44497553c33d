/*
 * Records where the next batch starts in a list file, so a resumed export can continue from there.
 */
package mellevex.wormhole.export;

/**
 * Byte offset and line number just past the last study of a batch read from a list file.
 */
public class FileCursor extends Cursor {

	long offset;
	long lineNumber;
	String uid;

	public FileCursor() {
	}

	public FileCursor(long offset, long lineNumber, String uid) {
		this.offset = offset;
		this.lineNumber = lineNumber;
		this.uid = uid;
	}

	@Override
	void toInfo(ExportInfo info) {
		info.set(InfoField.FILE_OFFSET, Long.toString(offset));
		info.set(InfoField.FILE_LINE, Long.toString(lineNumber));
		setIfPresent(info, InfoField.UID, uid);
	}

	@Override
	boolean fromInfo(ExportInfo info) {
		try {
			offset = Long.parseLong(info.get(InfoField.FILE_OFFSET, "0"));
			lineNumber = Long.parseLong(info.get(InfoField.FILE_LINE, "0"));
		} catch (NumberFormatException e) {
			// A saved value that is not a number makes the position unreadable.
			return false;
		}
		uid = info.get(InfoField.UID);
		// A negative offset or line number is rejected as unreadable.
		return offset >= 0 && lineNumber >= 0;
	}

	@Override
	public String toString() {
		return "offset " + offset + ", line " + lineNumber + ", uid " + uid;
	}
}
