package mellevex.layout.datasource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One database row of a layout: its column values and the lists of its child rows by table.
 */
public class DBLDSRecord {

  private final Map<String, String> m_values = new LinkedHashMap<String, String>();

  private final Map<String, List<DBLDSRecord>> m_children = new LinkedHashMap<String, List<DBLDSRecord>>();

  void setValue(String colid, String value) {
    m_values.put(colid, value);
  }

  void addChild(String table, DBLDSRecord child) {
    m_children.computeIfAbsent(table, k -> new ArrayList<DBLDSRecord>()).add(child);
  }

  /** The column names of the row */
  public Set<String> getColidSet() {
    return m_values.keySet();
  }

  public String getCurrentValue(String colid, String defaultValue) {
    String value = m_values.get(colid);
    return value == null ? defaultValue : value;
  }

  /** The child rows from table, null when there are none */
  public List<DBLDSRecord> getChildList(String table) {
    return m_children.get(table);
  }
}
