package mellevex.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out one lock object per key, the same object for equal keys.
 */
public class IdMutexProvider {

  private final ConcurrentHashMap<String, Object> m_mutexes = new ConcurrentHashMap<String, Object>();

  public Object getMutex(String key) {
    return m_mutexes.computeIfAbsent(key, k -> new Object());
  }
}
