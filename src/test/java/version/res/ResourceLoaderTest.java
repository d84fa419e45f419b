/*
 * Tests ResourceLoader reading from a file: URL code base, its refusal of .v1 resources, and
 * ResourceLoader2's check of a server version against the lowest supported one.
 */
package version.res;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import valritor.util.AnnotationManager;

class ResourceLoaderTest
{

  @Test
  void loadsFromFolderGivenAsCodeBase(@TempDir Path dir) throws Exception
  {
    byte[] text = "\"en\",\"English\"".getBytes(StandardCharsets.UTF_8);
    Files.write(dir.resolve("locals.txt"), text);
    // A base without the closing slash is still taken as the folder.
    String base = dir.toUri().toString().replaceAll("/$", "");

    // A plain file that is present comes back as its bytes; a missing one gives null.
    assertArrayEquals(text, ResourceLoader.load(10, "locals.txt", base, 3, null, null, "log", new AnnotationManager()));
    assertNull(ResourceLoader.load(10, "missing.txt", base, 3, null, null, "log", new AnnotationManager()));
  }

  @Test
  void encodedResourceIsRefusedAndFallsBack(@TempDir Path dir) throws Exception
  {
    Files.write(dir.resolve("fr.v1"), new byte[] { 1, 2, 3 });
    String base = dir.toUri().toString();

    // A .v1 file is refused both as bytes and as a stream.
    assertNull(ResourceLoader.load(9, "fr.v1", base, 3, null, null, "log", new AnnotationManager()));
    assertNull(ResourceLoader.openStream(18, base, "fr.v1", null, "log", true));
    // An image that can't be loaded still gives an image, one pixel wide, rather than null.
    BufferedImage image = (BufferedImage) ResourceLoader.load(12, null, "failed.png", "set.v1", null, "log");
    assertEquals(1, image.getWidth());
  }

  @Test
  void serverVersionAtLeastTheLowestSupported()
  {
    // Parts compare as numbers. 4.0.60 passes because 60 ≥ 4, and 4.1 passes because 1 > 0 in the
    // second part. 4.0.3 fails because 3 < 4, and a null version fails.
    int[] lowest = { 4, 0, 4 };
    assertTrue(ResourceLoader2.isSupported("log", lowest, "4.0.60"));
    assertTrue(ResourceLoader2.isSupported("log", lowest, "4.1"));
    assertFalse(ResourceLoader2.isSupported("log", lowest, "4.0.3"));
    assertFalse(ResourceLoader2.isSupported("log", lowest, null));
  }
}
