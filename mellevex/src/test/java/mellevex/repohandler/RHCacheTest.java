/*
 * Checks RHCache, built with a size limit and a lifetime in milliseconds: entries expire after
 * that lifetime, a DIRTY result is served only when get is called with true, and a full cache
 * drops its oldest entry.
 */
package mellevex.repohandler;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RHCacheTest {

  private final ResourceLocationResult ok = new ResourceLocationResult("/r/a", ResourceStatus.OK.getValue());
  private final ResourceLocationResult dirty = new ResourceLocationResult("/r/b", ResourceStatus.DIRTY.getValue());

  @Test
  void entriesExpire() throws Exception {
    RHCache cache = new RHCache(10, 100);
    cache.put("a", ok);
    assertSame(ok, cache.get("a", false));
    // Sleeping 150 ms outlasts the 100 ms lifetime given to the constructor.
    Thread.sleep(150);
    assertNull(cache.get("a", true));
  }

  @Test
  void onlyOptimisticReadsServeDirty() {
    RHCache cache = new RHCache(10, 60000);
    cache.put("b", dirty);
    assertSame(dirty, cache.get("b", true));
    assertNull(cache.get("b", false));
  }

  @Test
  void fullCacheDropsOldest() {
    // With room for two, the third put evicts "a", the first one stored.
    RHCache cache = new RHCache(2, 60000);
    cache.put("a", ok);
    cache.put("b", dirty);
    cache.put("c", ok);
    assertNull(cache.get("a", true));
    assertSame(dirty, cache.get("b", true));
    assertSame(ok, cache.get("c", true));
  }
}
