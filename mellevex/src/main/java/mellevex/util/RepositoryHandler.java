/*
 * Wraps a native library that creates, finds, lists, times, locks, ages and removes resources
 * inside a named repository, with one handler instance per repository path. The location calls
 * (create directory, create location, get location) share one static cache keyed by repository
 * plus resource. A miss takes a per-key mutex, checks the cache again, and only then calls native
 * code, so callers holding the same mutex do not repeat the native lookup. removeResource drops
 * the cache entry and unAge writes a fresh one, which keeps the cache in step with those native
 * changes. The static helpers build a throwaway handler per call, but they all use the same static
 * cache.
 */
package mellevex.util;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.repohandler.RHCache;
import mellevex.repohandler.ResourceLocationResult;
import mellevex.repohandler.ResourceStatus;

import java.io.File;
import java.io.IOException;

public class RepositoryHandler {

  /**
   * These repository names come from the environment when the class is initialised, so they stay
   * fixed for the life of the class. Callers pass them as the repository argument of the static
   * helpers.
   */
  public static final String CACHE = IMEnvBase.getEnv("REPOSITORY_CACHE");
  public static final String DATA = IMEnvBase.getEnv("REPOSITORY_DICOM_DATA");
  public static final String PROCESSED = IMEnvBase.getEnv("REPOSITORY_PROCESSED");

  private static final boolean DEBUG = false;

  /**
   * The cache is static, so every handler instance and every static helper call reads and fills
   * the same entries. The two constructor numbers are handed unchanged to RHCache.
   */
  private static RHCache s_LOCATION_CACHE = new RHCache(500, 60000);
  
  /**
   * The separator sits between the repository and the resource in each cache key. This keeps the
   * same resource name in two repositories under different entries of the shared cache.
   */
  private static final String s_LOCATION_SEPARATOR = "#@#";
  /**
   * This provides the objects that the location and removal methods synchronize on. Each one is
   * chosen by the full cache key.
   */
  private static IdMutexProvider IMP = new IdMutexProvider();

  static {
    // This runs once at class initialisation, after the static fields above it. If the library
    // cannot be loaded, System.load throws and the class cannot be used, so every native method
    // depends on this line.
    System.load(IMEnvBase.getEnv("REPOSITORY_HANDLER_HOME") + "/lib/RepositoryHandler.so");
  }

  private final String m_repository;
  private final int status = 0;

  /**
   * This stays null until getMountFromPath first meets a path that does not start with the
   * repository string. After that it holds the repository's canonical path and is reused by later
   * calls on this instance.
   */
  private String canonicalPath; // used in getMountFromPath. It should be final too, but it's lazy-initialized

  /**
   * A null or empty repository is logged with a stack trace and rejected with a RuntimeException.
   * As a result, m_repository is never empty in a live instance.
   */
  public RepositoryHandler(String repository) {
    if(repository == null || repository.length() == 0) {
      Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (repository == null ? "null" : "empty") + " repository: " +
          Helper.throwable2String(new Exception()));
      throw new RuntimeException("Called with " + (repository == null ? "null" : "empty") + " repository.");
    }
    m_repository = repository;
    canonicalPath = null;
  }

  /**
   * For example, repository "/r" and resource "a/b" give the key "/r#@#a/b".
   */
  protected String getCacheKey(final String resource) {
    return m_repository + s_LOCATION_SEPARATOR + resource;
  }

  /**
   * The repository counts as a single default store when its repository.cfg defines no mountPoints
   * property. In that case getMountFromPath reports the empty mount.
   */
  public boolean isDefaultSingle() {
    return(null == IMEnv.getConfigProperty(m_repository + "/repository.cfg", "mountPoints", null));
  }

  /**
   * The mount is the first directory below the repository root. For example, with repository
   * "/data/repo" and path "/data/repo/m1/x/y", subPath becomes "m1/x/y" and the result is "m1". A
   * path "/data/repo/file" has no further slash, so it gives null. A path outside the repository
   * also gives null.
   */
  public String getMountFromPath(String path) { // parameters can be either relative (to repositoryHome) or absolute
    Helper.DEBUG("getMountFromPath called, repo:" + m_repository + " path:" + path);
    if(isDefaultSingle()) {
      Helper.DEBUG("defaultsingle, the empty mount found");
      return "";
    }
    String subPath;
    // This branch matches the repository string exactly as given. Symlinked or differently written
    // absolute paths fall through to the canonical comparison below.
    if(path.startsWith(m_repository + "/")) { // relative path
      subPath = path.substring(m_repository.length() + "/".length());
    } else if(null == canonicalPath) {
      try {
        canonicalPath = new File(m_repository).getCanonicalPath();
      } catch (IOException ex) {
        Helper.ERRORLOG("StudyRepositoryWrapper - Incorrect path for the repo (0):" + m_repository + " path:" + path);
        return null; // no reasonable clue on where this particular file is located
      }
      if(path.startsWith(canonicalPath + "/")) { // absolute path
        Helper.DEBUG("canonical path used:" + path);
        subPath = path.substring(canonicalPath.length() + "/".length());
      } else {
        Helper.ERRORLOG("StudyRepositoryWrapper - Incorrect path for the repo (0):" + m_repository + " path:" + path);
        return null;
      }
    } else { // absolute path, canonical check
      if(path.startsWith(canonicalPath + "/")) {
        Helper.DEBUG("canonical path used:" + path);
        subPath = path.substring(canonicalPath.length() + "/".length());
      } else {
        Helper.ERRORLOG("StudyRepositoryWrapper - Incorrect path for the repo (0):" + m_repository + " path:" + path);
        return null;
      }
    }
    // Only the first separator matters here. Anything deeper in the path is ignored when naming
    // the mount.
    int index = subPath.indexOf('/'); // the mount will be detected as a first directory in the path
    if(index == -1) {
      Helper.ERRORLOG("StudyRepositoryWrapper - Incorrect path for the repo (1):" + m_repository + " path:" + path);
      return null;
    } else {
      return subPath.substring(0, index);
    }
  }

  public int getStatus() {
    return status;
  }

  /**
   * A null or empty dir throws instead of returning null. skipStorageCheck bypasses both cache
   * reads, so the native call always runs, but its result is still cached afterwards. optimistic
   * is passed straight to the cache lookup: the String-returning public form passes true and the
   * WithStat form passes false.
   */
  private ResourceLocationResult createDirectoryWithStat(String dir, boolean skipStorageCheck, boolean optimistic) {
    if(dir == null || dir.length() == 0) {
      Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (dir == null ? "null" : "empty") + " dir parameter: " + Helper.throwable2String(new Exception()));
      throw new RuntimeException("Called with " + (dir == null ? "null" : "empty") + " parameter.");
    }

    final String key = getCacheKey(dir);

    if(!skipStorageCheck) {
      //if no error return result from cache
      final ResourceLocationResult result = s_LOCATION_CACHE.get(key, optimistic);
      if(result != null) {
        Helper.DEBUG("RepositoryHandler", "createDirectoryWithStat served result for " + key + " from cache.");
        return result;
      }
    }

    // The second lookup inside the lock catches the case where another thread filled the entry
    // while this one waited. Without it, both threads would call the native method for the same
    // key.
    synchronized(IMP.getMutex(key)) {

      //maybe another thread may have run native method and stored result to cache (while we were waiting in synchronization)
      if(!skipStorageCheck) {
        ResourceLocationResult result = s_LOCATION_CACHE.get(key, optimistic);
        if(result != null) {
          Helper.DEBUG("RepositoryHandler", "createDirectoryWithStat served result for " + key + " from cache.");
          return result;
        }
      }

      Helper.DEBUG("RepositoryHandler", "createDirectoryWithStat cache miss, calling native method for " + key + ".");
      // A null result, or one with a null location, is returned to the caller but never cached. A
      // failed creation therefore triggers a fresh native attempt on the next call.
      ResourceLocationResult result = createDirectoryNative(m_repository, dir, skipStorageCheck);
      //storing result only if location is != null
      if (result != null && result.m_location != null) {
        s_LOCATION_CACHE.put(key, result);
      }
      return result;
    }
  }

  /**
   * The location is unwrapped from the result, and a null result becomes null.
   */
  public String createDirectory(String dir, boolean skipStorageCheck) {
    final ResourceLocationResult loc = createDirectoryWithStat(dir, skipStorageCheck, true);
    return loc == null ? null : loc.m_location;
  }

  /**
   * This form uses the non-optimistic cache read and returns the whole result, status included.
   */
  public ResourceLocationResult createDirectoryWithStat(String dir, boolean skipStorageCheck) {
    return createDirectoryWithStat(dir, skipStorageCheck, false);
  }

  /**
   * This follows the same cache-then-mutex-then-native steps as the directory variant, but for a
   * file location in the repository. It also rejects a null or empty filename by throwing.
   */
  private ResourceLocationResult createLocationWithStat(final String filename, final boolean skipStorageCheck, final boolean optimistic) {
    if(filename == null || filename.length() == 0) {
      Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (filename == null ? "null" : "empty") + " fileName parameter: " + Helper.throwable2String(new Exception()));
      throw new RuntimeException("Called with " + (filename == null ? "null" : "empty") + " parameter.");
    }

    final String key = getCacheKey(filename);

    if(!skipStorageCheck) {
      //if no error return result from cache
      final ResourceLocationResult result = s_LOCATION_CACHE.get(key, optimistic);
      if(result != null) {
        Helper.DEBUG("RepositoryHandler", "createLocationWithStat served result for " + key + " from cache.");
        return result;
      }
    }

    synchronized(IMP.getMutex(key)) {

      //maybe another thread may have run native method and stored result to cache (while we were waiting in synchronization)
      if(!skipStorageCheck) {
        ResourceLocationResult result = s_LOCATION_CACHE.get(key, optimistic);
        if(result != null) {
          Helper.DEBUG("RepositoryHandler", "createLocationWithStat served result for " + key + " from cache.");
          return result;
        }
      }

      Helper.DEBUG("RepositoryHandler", "createLocationWithStat cache miss, calling native method for " + key + ".");
      ResourceLocationResult result = createLocationNative(m_repository, filename, skipStorageCheck);
      //storing result only if location is != null
      if (result != null && result.m_location != null) {
        s_LOCATION_CACHE.put(key, result);
      }
      return result;
    }
  }

  public String createLocation(String filename, boolean skipStorageCheck) {
    final ResourceLocationResult loc = createLocationWithStat(filename, skipStorageCheck, true);
    return loc == null ? null : loc.m_location;
  }

  public ResourceLocationResult createLocationWithStat(String filename, boolean skipStorageCheck) {
    return createLocationWithStat(filename, skipStorageCheck, false);
  }

  /**
   * Unlike the create methods, a null or empty resource is logged and answered with null rather
   * than an exception. There is no skip flag, so a cached entry is always preferred over the
   * native lookup.
   */
  private ResourceLocationResult getLocationWithStat(final String resource, final boolean optimistic) {
    if(resource == null || resource.length() == 0) {
      Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (resource == null ? "null" : "empty") + " resource parameter: " + Helper.throwable2String(new Exception()));
      return null;
    }

    final String key = getCacheKey(resource);

    // The first read happens without the lock, so a cache hit costs no synchronization.
    final ResourceLocationResult result = s_LOCATION_CACHE.get(key, optimistic);
    if(result != null) {
      Helper.DEBUG("RepositoryHandler", "getLocationWithStat served result for " + key + " from cache.");
      return result;
    }

    synchronized(IMP.getMutex(key)) {

      //maybe another thread may have run native method and stored result to cache (while we were waiting in synchronization)
      ResourceLocationResult result2 = s_LOCATION_CACHE.get(key, optimistic);
      if(result2 != null) {
        Helper.DEBUG("RepositoryHandler", "getLocationWithStat served result for " + key + " from cache.");
        return result2;
      }

      Helper.DEBUG("RepositoryHandler", "getLocationWithStat cache miss, calling native method for " + key + ".");
      ResourceLocationResult result3 = getLocationNative(m_repository, resource);
      //storing result only if location is != null
      if (result3 != null && result3.m_location != null) {
        s_LOCATION_CACHE.put(key, result3);
      }
      return result3;
    }
  }

  /**
   * ObsoleteStudyTraversal resolves a study's data directory through the static form of this call.
   * Any null result there comes from the null or empty checks or from the native lookup.
   */
  public String getLocation(String resource) {
    final ResourceLocationResult loc = getLocationWithStat(resource, true);
    return loc == null ? null : loc.m_location;
  }

  public ResourceLocationResult getLocationWithStat(String resource) {
    return getLocationWithStat(resource, false);
  }

  public int getRepositoryStatus() {
    return getRepositoryStatusNative(m_repository);
  }

  /**
   * This goes straight to native code with no caching. A null or empty resource throws.
   */
  public int checkResourceStatus(String resource) {
    if(resource == null || resource.length() == 0) {
      Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (resource == null ? "null" : "empty") + " resource parameter: " + Helper.throwable2String(new Exception()));
      throw new RuntimeException("Called with " + (resource == null ? "null" : "empty") + " parameter.");
    }
    return checkResourceStatusNative(m_repository, resource);
  }

  public int removeResource(String resource) {
    if(resource == null || resource.length() == 0) {
      Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (resource == null ? "null" : "empty") + " resource parameter: " + Helper.throwable2String(new Exception()));
      throw new RuntimeException("Called with " + (resource == null ? "null" : "empty") + " parameter.");
    }

    final String key = getCacheKey(resource);
    // The cache entry is dropped and the resource removed under the key's mutex, so no lookup
    // caches the location in between and a removed resource is not served from the cache.
    synchronized(IMP.getMutex(key)) {
      s_LOCATION_CACHE.invalidate(key);

      return removeResourceNative(m_repository, resource);
    }
  }
  
  /**
   * The unaged flag is passed straight to native code. The no-argument overloads below pass false.
   */
  public String[] listFiles(boolean unaged) {
    return listFilesNative(m_repository, unaged);
  }

  public String[] listDirs(boolean unaged) {
    return listDirsNative(m_repository, unaged);
  }

  public String[] listFiles() {
    return listFilesNative(m_repository, false);
  }

  public String[] listDirs() {
    return listDirsNative(m_repository, false);
  }

  public int[] getTimeProperties(String resource) {
    // time values come from the native layer as an array of two ints
    return getTimePropertiesNative(m_repository, resource);
  }

  public void setTimeProperties(final String resource, final int[] timeUpperAndLower) {
    if(null != timeUpperAndLower) { // otherwise is a NOOP
      setTimePropertiesNative(m_repository, resource, timeUpperAndLower);
    }
  }

  /**
   * Lock and unlock go straight to native code. They neither touch the location cache nor take the
   * per-key mutex.
   */
  public boolean lockResource(String resource) {
    return lockResourceNative(m_repository, resource);
  }

  public boolean unlockResource(String resource) {
    return unlockResourceNative(m_repository, resource);
  }

  /**
   * A null or empty resource throws. A null native result leaves the cache untouched, so any older
   * entry for the resource remains.
   */
  public String unAge(String resource) {
    if(resource == null || resource.length() == 0) {
      Helper.ERRORLOG("RepositoryHandler", "RepositoryHandler called with " + (resource == null ? "null" : "empty") + " resource parameter: " + Helper.throwable2String(new Exception()));
      throw new RuntimeException("Called with " + (resource == null ? "null" : "empty") + " parameter.");
    }
    String res = unAgeNative(m_repository, resource);
    if(res != null) {
      // The new location is cached with OK status, so the next getLocation for this resource is
      // served from the cache without a native call.
      s_LOCATION_CACHE.put(getCacheKey(resource), new ResourceLocationResult(res, ResourceStatus.OK.getValue()));
    }
    return res;
  }

  /**
   * All native methods receive the repository path as their first argument, which lets the library
   * work without any instance state.
   */
  private native ResourceLocationResult createDirectoryNative(String repository, String dir, boolean skipStorageCheck);

  private native ResourceLocationResult createLocationNative(String repository, String fileName, boolean skipStorageCheck);

  private native ResourceLocationResult getLocationNative(String repository, String resource);

  private native int getRepositoryStatusNative(String repository);

  private native int checkResourceStatusNative(String repository, String resource);

  private native int removeResourceNative(String repository, String resource);

  private native String[] listFilesNative(String repository, boolean unaged);

  private native String[] listDirsNative(String repository, boolean unaged);

  private native int[] getTimePropertiesNative(String repository, String resource);

  private native void setTimePropertiesNative(String repository, String resource, int[] timeUpperAndLower);

  private native String unAgeNative(String repository, String resource);

  protected native boolean lockResourceNative(String repository, String resource);

  protected native boolean unlockResourceNative(String repository, String resource);

  // --------------------------------------------------------------

  public static String createDirectory(final String repository, final String dir, final boolean skipStorageCheck) {
    // Each static helper builds a new handler, so a null or empty repository throws here too.
    // Per-instance state such as canonicalPath is not kept between calls, but the static location
    // cache is.
    return new RepositoryHandler(repository).createDirectory(dir, skipStorageCheck);
  }

  public static String createLocation(final String repository, final String filename, final boolean skipStorageCheck) {
    return new RepositoryHandler(repository).createLocation(filename, skipStorageCheck);
  }

  public static String getLocation(final String repository, String resource) {
    return new RepositoryHandler(repository).getLocation(resource);
  }


  public static int getRepositoryStatus(final String repository) {
    return new RepositoryHandler(repository).getRepositoryStatus();
  }

  public static int checkResourceStatus(final String repository, final String resource) {
    return new RepositoryHandler(repository).checkResourceStatus(resource);
  }

  public static int removeResource(final String repository, final String resource) {
    return new RepositoryHandler(repository).removeResource(resource);
  }

  public static String[] listFiles(final String repository, final boolean unaged) {
    return new RepositoryHandler(repository).listFiles(unaged);
  }

  public static String[] listDirs(final String repository, final boolean unaged) {
    return new RepositoryHandler(repository).listDirs(unaged);
  }

  public static String[] listFiles(final String repository) {
    return listFiles(repository, false);
  }

  public static String[] listDirs(final String repository) {
    return listDirs(repository, false);
  }

  public static int[] getTimeProperties(final String repository, final String resource) {
    return new RepositoryHandler(repository).getTimeProperties(resource);
  }

  /**
   * The null check repeats the instance method's check, so a null array never even constructs a
   * handler.
   */
  public static void setTimeProperties(final String repository, final String resource, final int[] timeUpperAndLower) {
    if(null != timeUpperAndLower) { // otherwise is a NOOP
      new RepositoryHandler(repository).setTimeProperties(resource, timeUpperAndLower);
    }
  }

  public static boolean lockResourceStatic(final String repository, final String resource) {
    return new RepositoryHandler(repository).lockResource(resource);
  }

  public static boolean unlockResourceStatic(final String repository, final String resource) {
    return new RepositoryHandler(repository).unlockResource(resource);
  }

  public static String unAge(final String repository, final String resource) {
    return new RepositoryHandler(repository).unAge(resource);
  }
}
