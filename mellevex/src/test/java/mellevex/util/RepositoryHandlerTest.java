/*
 * Runs one job sequence against two layouts: a repository whose repository.cfg names mount points
 * m1 and m2, and a plain folder without one. With mounts, new resources land in m1, while the
 * existing "old" directory is found in m2 and reads DIRTY from its .dirty marker. Without mounts,
 * resources go straight under the root and getMountFromPath gives an empty string. jobs runs
 * creation, listing, status, time properties, locking, unAge and removal in that order, since each
 * step uses files made by the ones before.
 */
package mellevex.util;

import mellevex.repohandler.ResourceLocationResult;
import mellevex.repohandler.ResourceStatus;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class RepositoryHandlerTest {

  @TempDir
  Path tmp;

  @Test
  void jobsOnTwoMountsAndOnOne() throws Exception {
    Path two = tmp.resolve("two");
    Files.createDirectories(two.resolve("m1"));
    Files.createDirectories(two.resolve("m2/old"));
    Files.createFile(two.resolve("m2/old/.dirty"));
    Files.writeString(two.resolve("repository.cfg"), "mountPoints=m1,m2\n");
    // reached through a link, so that the real path takes the absolute branch of getMountFromPath
    Path link = Files.createSymbolicLink(tmp.resolve("link"), two);
    RepositoryHandler h = new RepositoryHandler(link.toString());
    ResourceLocationResult old = h.getLocationWithStat("old");
    assertEquals(link + "/m2/old", old.m_location);
    assertEquals(ResourceStatus.DIRTY.getValue(), old.m_status);
    assertEquals("m2", h.getMountFromPath(old.m_location));
    // The real path, with the link resolved, still maps to m2.
    assertEquals("m2", h.getMountFromPath(two.toRealPath() + "/m2/old"));
    // base ends in m1/, where new resources are created; dirs includes old because listDirs spans
    // both mounts.
    jobs(h, link + "/m1/", "old", "s1", "s2");

    Path one = Files.createDirectory(tmp.resolve("one"));
    RepositoryHandler h1 = new RepositoryHandler(one.toString());
    jobs(h1, one + "/", "s1", "s2");
    assertEquals("", h1.getMountFromPath(one + "/s2"));
  }

  private void jobs(RepositoryHandler h, String base, String... dirs) throws Exception {
    assertEquals(0, h.getRepositoryStatus());
    ResourceLocationResult dir = h.createDirectoryWithStat("s1", false);
    assertEquals(base + "s1", dir.m_location);
    assertTrue(new File(dir.m_location).isDirectory());
    // A second lookup returns the very object cached by the create call.
    assertSame(dir, h.getLocationWithStat("s1"));
    String file = h.createLocation("s1/f.dcm", false);
    assertEquals(base + "s1/f.dcm", file);
    // Repeated createLocationWithStat calls also return one cached instance.
    assertSame(h.createLocationWithStat("s1/f.dcm", false), h.createLocationWithStat("s1/f.dcm", false));
    Files.writeString(Path.of(file), "x");
    Files.writeString(Path.of(h.createLocation("top.txt", false)), "x");
    h.createDirectory("s2", false);
    // listFiles returns only plain files at the top level and listDirs only directories, so
    // s1/f.dcm and s1, s2 stay out of the file list.
    assertArrayEquals(new String[] {"top.txt"}, h.listFiles());
    assertArrayEquals(dirs, h.listDirs());

    assertEquals(ResourceStatus.OK.getValue(), h.checkResourceStatus("s1"));
    // Only the presence of a .dirty file inside the directory changes its status to DIRTY.
    Files.createFile(Path.of(dir.m_location, ".dirty"));
    assertEquals(ResourceStatus.DIRTY.getValue(), h.checkResourceStatus("s1"));

    long ms = 1500000000123L;
    // The time is passed as two ints, high 32 bits then low: 1500000000123 splits into 349 and
    // 1056413819.
    h.setTimeProperties("s1/f.dcm", new int[] {(int) (ms >>> 32), (int) ms});
    int[] time = h.getTimeProperties("s1/f.dcm");
    // Masking the low half keeps it from sign-extending when its top bit is set.
    assertEquals(ms, ((long) time[0] << 32) | (time[1] & 0xffffffffL));
    assertEquals(ms, new File(file).lastModified());

    // A second lock on the same resource fails until it is unlocked.
    assertTrue(h.lockResource("s1"));
    assertFalse(h.lockResource("s1"));
    assertTrue(h.unlockResource("s1"));
    assertEquals(base + "s2", h.unAge("s2"));

    // Removal returns 0, deletes the directory, and drops the cached location, so getLocation
    // gives null.
    assertEquals(0, h.removeResource("s1"));
    assertFalse(new File(dir.m_location).exists());
    assertNull(h.getLocation("s1"));
  }
}
