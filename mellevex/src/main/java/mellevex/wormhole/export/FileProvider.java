package mellevex.wormhole.export;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Reads study UIDs, one per line, from a list file. The cursor keeps the byte offset and line
 * number so an export can resume mid-file.
 */
public class FileProvider extends ListProvider<FileCursor> {
	
	static final String NAME = "File";
	
	String fileName;
	RandomAccessFile file;
	
	public FileProvider() {
		fileName = null;
		file = null;
	}
	
	public FileProvider(String listFile) {
		this.fileName = listFile;
		this.file = null;
	}

	@Override
	protected void initProvider() throws FileNotFoundException {
		// The file is opened read-only, and this throws if it does not exist.
		file = new RandomAccessFile(fileName, "r");
	}

	/**
	 * Reads the list file from the given position, adding up to batchSize study UIDs;
	 * blank lines and lines starting with '#' are skipped.
	 * 
	 * @param dest destination batch
	 * @param position where to continue reading the file
	 * @return export state of the last study in the batch, or null if no studies were read
	 * @throws IOException
	 */
	@Override
	protected FileCursor fillNextBatch(List<String> dest, FileCursor position) throws IOException {
		long filePos = position.offset;
		long lastLine = position.lineNumber;
		String lastStudyId = null;
		
		// Seeking to the saved offset resumes right after the last line of the previous batch.
		file.seek(filePos);
		String line = null;
		// Reading stops as soon as batchSize UIDs are collected, so the file pointer sits just
		// past the last UID taken.
		while (dest.size() < batchSize && null != (line = file.readLine())) {
			// Blank and comment lines are counted too, so lastLine matches the file's line
			// numbers. For example, starting at line 10 and reading one comment and two UIDs gives
			// 13.
			lastLine += 1;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			lastStudyId = line;
			dest.add(line);
		}
		// Null means no more UIDs were found before end of file.
		return dest.isEmpty() ? null : new FileCursor(file.getFilePointer(), lastLine, lastStudyId);
	}
	
	@Override
	FileCursor newCursor() {
		return new FileCursor();
	}
	
	@Override
	void toInfo(ExportInfo info) {
		super.toInfo(info);
		info.set(InfoField.PROVIDER, NAME);
		info.set(InfoField.FILE_NAME, fileName);
	}
	
	@Override
	boolean fromInfo(ExportInfo info) {
		boolean result = super.fromInfo(info);
		fileName = info.get(InfoField.FILE_NAME);
		// Restoring fails without a file name, even if the cursor was restored.
		return result && fileName != null;
	}

	@Override
	protected void appendLogString(StringBuilder target) {
		target.append("Source: ").append(NAME).append("; File: ").append(fileName);
	}
}
