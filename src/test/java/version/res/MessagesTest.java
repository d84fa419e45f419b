/*
 * Tests the static Messages lookups with and without a loaded MessageFile, and MessageFile reading
 * from a folder. Messages keeps what load gives it between calls, so clear runs after each test.
 */
package version.res;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessagesTest
{

  @AfterEach
  void clear()
  {
    Messages.clear();
  }

  @Test
  void withoutFileShowsNumbers()
  {
    // With no file, a message is its number followed by its arguments, separated by spaces.
    assertEquals("524", Messages.get(524, "log"));
    assertEquals("1727 x", Messages.getMessage(1727, "log", new Object[] { "x" }));
    assertEquals("1787 246", Messages.getMessage(new int[] { 1787, 246 }, "log"));
    assertNull(Messages.lookup("524", "log"));
  }

  @Test
  void plainFileGivesTexts() throws Exception
  {
    MessageFile file = new MessageFile("log", "lanMessages");
    // The text holds a comment line, CRLF, spaces around =, a \n escape and a line without =.
    file.parse(null, "# c\n7=t7\r\n8 = a <1> b <0>\\nc\nbad\n".getBytes(StandardCharsets.UTF_8), null, false);
    Messages.load(file);

    assertEquals("t7", Messages.text(7, "log"));
    // <1> and <0> pick arguments by index, so x, y gives a y b x.
    assertEquals("a y b x\nc", Messages.format(8, "log", new Object[] { "x", "y" }));
    // int arguments are message numbers: 9 has no text and shows as 9, while 7 becomes t7.
    assertEquals("a t7 b 9\nc", Messages.getMessage(8, new int[] { 9, 7 }, "log"));
    assertEquals("9", Messages.getString(9, "log"));

    MessageFile other = new MessageFile("log", "lanMessages");
    other.parse(null, "9=o9".getBytes(StandardCharsets.UTF_8), null, false);
    // The given file is asked first; 7, which is not in it, comes from the loaded messages.
    assertEquals("o9", Messages.getMessageFrom(9, "log", other));
    assertEquals("t7", Messages.getMessageFrom(7, "log", other));
  }

  @Test
  void folderLookupReadsPlainNotEncoded(@TempDir Path dir) throws Exception
  {
    Files.write(dir.resolve("xx.v1"), new byte[] { 1, 2, 3 });
    MessageFile file = new MessageFile("log", "lanMessages");
    assertNotNull(file.lookup("xx.v1", "xx.txt", dir.toString(), true, null, null, true, 100));
    assertNull(file.lookup(232));

    Files.write(dir.resolve("xx.txt"), "232=k".getBytes(StandardCharsets.UTF_8));
    // Once xx.txt exists beside xx.v1, this lookup returns null and text 232 is loaded.
    assertNull(file.lookup("xx.v1", "xx.txt", dir.toString(), true, null, null, true, 100));
    assertEquals("k", file.lookup(232));
  }

}
