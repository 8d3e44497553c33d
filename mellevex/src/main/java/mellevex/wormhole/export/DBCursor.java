package mellevex.wormhole.export;

/**
 * Date, time and uid of the last study of a batch read from the database; no uid means the start.
 */
public class DBCursor extends Cursor {

	String date;
	String time;
	String uid;

	public DBCursor() {
	}

	public DBCursor(String date, String time, String uid) {
		this.date = date;
		this.time = time;
		this.uid = uid;
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public String getUid() {
		return uid;
	}

	@Override
	void toInfo(ExportInfo info) {
		setIfPresent(info, InfoField.DB_DATE, date);
		setIfPresent(info, InfoField.DB_TIME, time);
		setIfPresent(info, InfoField.UID, uid);
	}

	@Override
	boolean fromInfo(ExportInfo info) {
		date = info.get(InfoField.DB_DATE);
		time = info.get(InfoField.DB_TIME);
		uid = info.get(InfoField.UID);
		// a saved uid needs the date and time it is paged by
		return uid == null || (date != null && time != null);
	}

	@Override
	public String toString() {
		return "date " + date + ", time " + time + ", uid " + uid;
	}
}
