/*
 * Tests that TiffReader reads every image file directory of a TIFF file and every value of a
 * multi-valued rational field. The first test writes a two-page CCITT T.4 file with the ImageIO
 * TIFF writer; the second writes a big-endian file byte by byte. Both go into the JUnit temporary
 * folder, are read through TiffReader.open, and close the reader in a finally block.
 */
package ji.filter.tiff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.image.PageImage;

class TiffReaderTest
{

  @TempDir
  File dir;

  /**
   * A two-page CCITT T.4 file gives one page per IFD, each with its size and its fax coding.
   */
  @Test
  void readsEveryDirectory() throws Exception
  {
    File file = new File(dir, "two.tif");
    ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
    try (ImageOutputStream out = ImageIO.createImageOutputStream(file))
    {
      writer.setOutput(out);
      ImageWriteParam param = writer.getDefaultWriteParam();
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      param.setCompressionType("CCITT T.4");
      // The ImageIO writer must start a sequence before writeToSequence. Each of the two calls
      // then adds one directory, and endWriteSequence finishes the file before the reader opens
      // it.
      writer.prepareWriteSequence(null);
      writer.writeToSequence(new IIOImage(new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_BINARY), null, null), param);
      writer.writeToSequence(new IIOImage(new BufferedImage(25, 50, BufferedImage.TYPE_BYTE_BINARY), null, null), param);
      writer.endWriteSequence();
    }

    TiffReader reader = new TiffReader("test");
    reader.open(file.getPath());
    try
    {
      assertEquals(2, reader.getPageCount());
      PageImage second = reader.getPage(1);
      assertEquals(25, second.width);
      assertEquals(50, second.height);
      // getPage takes an index from 0, while pageNumber counts from 1, so index 1 is page 2.
      assertEquals(2, second.pageNumber);
      // 3 is the TIFF compression value for CCITT T.4 as stored in the directory; the page's own
      // compression code is checked separately below.
      assertEquals(3, reader.getImage(1).compression);
      // T4Options bit 0: two-dimensional rows, which the G3 decoder reads as compression 2.
      assertEquals(1, second.faxOptions & 1);
      assertEquals(2, second.compression);
    }
    finally
    {
      reader.close();
    }
  }

  /** A WhitePoint field holds two rationals; both are read. */
  @Test
  void rationalFieldKeepsEveryValue() throws Exception
  {
    // Big-endian header MM, 42, first directory at 8. At 8 there is one entry: tag 318, type 5
    // (RATIONAL), count 2, data at 26. At 22 the next-directory offset is 0. At 26 come the
    // rationals 1/2 and 3/4, ending at byte 42.
    ByteBuffer tiff = ByteBuffer.allocate(42).put(new byte[] { 'M', 'M', 0, 42 }).putInt(8).putShort((short) 1)
        .putShort((short) 318).putShort((short) 5).putInt(2).putInt(26).putInt(0).putInt(1).putInt(2).putInt(3).putInt(4);
    File file = new File(dir, "white.tif");
    Files.write(file.toPath(), tiff.array());
    TiffReader reader = new TiffReader("test");
    reader.open(file.getPath());
    try
    {
      assertArrayEquals(new Double[] { 0.5, 0.75 }, (Object[]) reader.getImage(0).directories[0].getEntry(318).values);
    }
    finally
    {
      reader.close();
    }
  }
}
