/*
 * Reads one study and its dependent rows into a tree of DBLDSRecord. createEntryFromDB checks the
 * layout and key, then queries the study table for the row of the empty folder. It hangs every
 * object and report row of that uid under that row, by table name. read turns each result row into
 * a record keyed by column label, holding every value as a string.
 */
package mellevex.layout.datasource;

import mellevex.imsession.IMEnv;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A database layout read into records: the root row and its child rows.
 */
public class DBLDSEntry {

  private final DBLDSRecord m_root;

  private DBLDSEntry(DBLDSRecord root) {
    m_root = root;
  }

  /**
   * Reads the layout for the keys. "pacsStudyExport" takes one study uid: the study row (of the
   * main folder), with its object and report rows as children.
   */
  public static DBLDSEntry createEntryFromDB(String layout, List<String> keys) throws SQLException {
    if(!"pacsStudyExport".equals(layout) || keys == null || keys.size() != 1) {
      throw new SQLException("Unknown layout " + layout + " for keys " + keys);
    }
    String uid = keys.get(0);
    Connection db = IMEnv.getDB();
    // FOLDER='' keeps only the main folder's row; rows of the study in other folders are left out.
    List<DBLDSRecord> studies = read(db, "select * from " + DBLayoutFactory.studyTable + " where STYIUID=? and FOLDER=''", uid);
    if(studies.isEmpty()) {
      throw new SQLException("Study " + uid + " not found");
    }
    // When several rows match, only the first one returned is used.
    DBLDSRecord root = studies.get(0);
    for(String table : new String[] { DBLayoutFactory.objectTable, DBLayoutFactory.reportTable }) {
      // A table with no rows for the uid adds no child list, so getChildList returns null for it.
      for(DBLDSRecord child : read(db, "select * from " + table + " where STYIUID=?", uid)) {
        root.addChild(table, child);
      }
    }
    return new DBLDSEntry(root);
  }

  private static List<DBLDSRecord> read(Connection db, String query, String uid) throws SQLException {
    List<DBLDSRecord> records = new ArrayList<DBLDSRecord>();
    try(PreparedStatement stmt = db.prepareStatement(query)) {
      stmt.setString(1, uid);
      try(ResultSet rs = stmt.executeQuery()) {
        ResultSetMetaData meta = rs.getMetaData();
        while(rs.next()) {
          DBLDSRecord record = new DBLDSRecord();
          for(int i = 1; i <= meta.getColumnCount(); i++) {
            // Labels rather than names are used, so an aliased column keeps its alias; a later
            // column with the same label overwrites the earlier value.
            record.setValue(meta.getColumnLabel(i), rs.getString(i));
          }
          records.add(record);
        }
      }
    }
    return records;
  }

  public DBLDSRecord getRootRecord() {
    return m_root;
  }
}
