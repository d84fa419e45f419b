package ji.fileio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stream the TIFF decoders read a page's data through; fill order 2 pages are read in
 * BIT_ORDER mode, each byte read with its bits reversed.
 */
class ReversingStreamTest
{
  @TempDir
  File dir;

  @Test
  void bitOrderReadReversesOnlyTheBytesItReads() throws Exception
  {
    File file = new File(dir, "strip.bin");
    Files.write(file.toPath(), new byte[] { 0x01, 0x0F, 0x03 });
    FileHandle handle = new FileHandle(file.getPath(), false, true, 0, "reversing-test");
    try
    {
      ReversingStream in = new ReversingStream(handle, ReversingStream.BIT_ORDER);
      // rows already decoded before and after the region read into
      byte[] rows = { 0x11, 0x22, 0, 0, 0x33, 0x44 };

      assertEquals(2, in.read(rows, 2, 2));
      assertArrayEquals(new byte[] { 0x11, 0x22, (byte) 0x80, (byte) 0xF0, 0x33, 0x44 }, rows);

      // one byte left in the file: the rest of the buffer stays as it was
      byte[] rest = { 0, 0x55, 0x66 };
      assertEquals(1, in.read(rest));
      assertArrayEquals(new byte[] { (byte) 0xC0, 0x55, 0x66 }, rest);
    }
    finally
    {
      handle.close();
    }
  }

  @Test
  void byteOrderWriteShortSwapsANegativeValue() throws Exception
  {
    File file = new File(dir, "short.bin");
    FileHandle handle = new FileHandle(file.getPath(), true, false, 0, "reversing-test");
    new ReversingStream(handle, ReversingStream.BYTE_ORDER).writeShort(-2);
    handle.close();
    assertArrayEquals(new byte[] { (byte) 0xFE, (byte) 0xFF }, Files.readAllBytes(file.toPath()));
  }
}
