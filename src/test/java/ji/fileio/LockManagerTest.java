package ji.fileio;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LockManagerTest
{
  @TempDir
  File dir;

  /** A lock whose id file can't be written fails, and leaves the folder free to lock again. */
  @Test
  void failedIdWriteLeavesTheFolderFree() throws Exception
  {
    File id = new File(dir, ".lock-id");
    id.mkdir();
    assertNull(LockManager.acquireLock(dir.getPath(), "lock-test"));

    id.delete();
    LockStrategy lock = LockManager.acquireLock(dir.getPath(), "lock-test");
    assertNotNull(lock);
    lock.unlock();
  }
}
