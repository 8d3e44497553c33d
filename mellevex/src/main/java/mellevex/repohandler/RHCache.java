package mellevex.repohandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Location results by key, each kept for a limited time. When full, the oldest entry is dropped.
 */
public class RHCache {

  private final int m_maxEntries;

  private final long m_ttlMillis;

  private final LinkedHashMap<String, Entry> m_entries;

  private static class Entry {
    final ResourceLocationResult result;
    final long expires;

    Entry(ResourceLocationResult result, long expires) {
      this.result = result;
      this.expires = expires;
    }
  }

  public RHCache(int maxEntries, long ttlMillis) {
    m_maxEntries = maxEntries;
    m_ttlMillis = ttlMillis;
    m_entries = new LinkedHashMap<String, Entry>(16, 0.75f, false) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
        return size() > m_maxEntries;
      }
    };
  }

  /**
   * The unexpired result for key; when optimistic is false, only a result whose status is OK.
   * Null otherwise.
   */
  public synchronized ResourceLocationResult get(String key, boolean optimistic) {
    Entry entry = m_entries.get(key);
    if(entry == null) {
      return null;
    }
    if(System.currentTimeMillis() >= entry.expires) {
      m_entries.remove(key);
      return null;
    }
    if(!optimistic && entry.result.m_status != ResourceStatus.OK.getValue()) {
      return null;
    }
    return entry.result;
  }

  public synchronized void put(String key, ResourceLocationResult result) {
    m_entries.remove(key);
    m_entries.put(key, new Entry(result, System.currentTimeMillis() + m_ttlMillis));
  }

  public synchronized void invalidate(String key) {
    m_entries.remove(key);
  }
}
