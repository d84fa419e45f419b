/*
 * Checks PlatformInfo.isOlderWindows by setting the os.name and os.version system properties.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlatformInfoTest
{
  private static boolean olderWindows(String name, String version)
  {
    // The real values are put back in finally, so later code in the JVM sees them even when the
    // check throws.
    String oldName = System.getProperty("os.name"), oldVersion = System.getProperty("os.version");
    System.setProperty("os.name", name);
    System.setProperty("os.version", version);
    try {
      return PlatformInfo.isOlderWindows("platform-test");
    } finally {
      System.setProperty("os.name", oldName);
      System.setProperty("os.version", oldVersion);
    }
  }

  /** Commands run through the shell only on Windows 2000 and before. */
  @Test
  void onlyWindowsUpTo2000IsOlderWindows()
  {
    assertFalse(olderWindows("Windows 10", "10.0"));
    assertTrue(olderWindows("Windows 2000", "5.0"));
  }
}
