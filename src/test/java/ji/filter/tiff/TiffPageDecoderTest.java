/*
 * Writes images as TIFF with the ImageIO TIFF writer in several compressions, then decodes each
 * page with TiffReader and TiffPageDecoder and compares every pixel with its source image. Bilevel
 * pages cover CCITT T.6 and T.4, including a two-dimensional T.4 page with fill bits, and an RGB
 * page covers LZW and no compression. decodesAsWritten does the whole round trip, and config sets
 * up DocumentParameters for the source name tiff-test, which the reader is also given.
 */
package ji.filter.tiff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.document.DocumentParameters;
import app.image.ImageSource;

class TiffPageDecoderTest
{

  @TempDir
  File dir;

  @BeforeAll
  static void config()
  {
    // Runs once before any test; the TiffReader below is created with the same source name.
    DocumentParameters.forSource("tiff-test");
  }

  @Test
  void ccittT6Page() throws Exception
  {
    decodesAsWritten("CCITT T.6", bilevel(1));
  }

  @Test
  void ccittT4Pages() throws Exception
  {
    // Two pages are written as one sequence, so the reader must find both in a single file.
    decodesAsWritten("CCITT T.4", bilevel(2), bilevel(3));
  }

  @Test
  void ccittT4TwoDimensionalPageWithFillBits() throws Exception
  {
    // T4Options 5: two-dimensional coding, each EOL byte-aligned by fill bits.
    decodesAsWritten("CCITT T.4", 5, bilevel(4));
  }

  @Test
  void lzwPage() throws Exception
  {
    decodesAsWritten("LZW", rgb());
  }

  @Test
  void uncompressedPage() throws Exception
  {
    decodesAsWritten(null, rgb());
  }

  private static BufferedImage bilevel(long seed)
  {
    // A width of 101 is not a multiple of 8, so each packed row ends in a partly used byte.
    BufferedImage image = new BufferedImage(101, 67, BufferedImage.TYPE_BYTE_BINARY);
    Random random = new Random(seed);
    for (int y = 0; y < image.getHeight(); y++)
      for (int x = 0; x < image.getWidth(); x++)
      {
        // Black marks a filled rectangle, the diagonal x == y and about one pixel in ten at
        // random; the fixed seed makes each page repeatable.
        boolean black = (x > 10 && x < 40 && y > 5 && y < 30) || x == y || random.nextInt(10) == 0;
        image.setRGB(x, y, black ? 0xFF000000 : 0xFFFFFFFF);
      }
    return image;
  }

  private static BufferedImage rgb()
  {
    BufferedImage image = new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < image.getHeight(); y++)
      for (int x = 0; x < image.getWidth(); x++)
        image.setRGB(x, y, (x * 7) << 16 | (y * 11) << 8 | (x * y) & 0xFF);
    return image;
  }

  private void decodesAsWritten(String compression, BufferedImage... pages) throws Exception
  {
    // A t4Options of 0 means no T4Options tag is written.
    decodesAsWritten(compression, 0, pages);
  }

  /** A nonzero t4Options is written as the pages' T4Options tag. */
  private void decodesAsWritten(String compression, long t4Options, BufferedImage... pages) throws Exception
  {
    // Every call writes the same page.tif in the test's temporary folder.
    File file = new File(dir, "page.tif");
    ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
    try (ImageOutputStream out = ImageIO.createImageOutputStream(file))
    {
      writer.setOutput(out);
      ImageWriteParam param = writer.getDefaultWriteParam();
      // A null compression leaves the writer's default compression mode in place.
      if (compression != null)
      {
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType(compression);
      }
      // Writing in sequence puts every page into one file.
      writer.prepareWriteSequence(null);
      for (BufferedImage page : pages)
      {
        IIOMetadata tags = null;
        if (t4Options != 0)
        {
          // The directory starts from the writer's default metadata for this page and these
          // parameters, so the added tag sits among the tags the writer would produce anyway.
          TIFFDirectory dir = TIFFDirectory.createFromMetadata(
              writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(page), param));
          dir.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_T4_OPTIONS),
              TIFFTag.TIFF_LONG, 1, new long[] { t4Options }));
          tags = dir.getAsMetadata();
        }
        // tags stays null unless t4Options is set, leaving the writer to build the metadata
        // itself.
        writer.writeToSequence(new IIOImage(page, null, tags), param);
      }
      writer.endWriteSequence();
    }

    TiffReader reader = new TiffReader("tiff-test");
    reader.open(file.getPath());
    try
    {
      // The reader must count as many pages as were written.
      assertEquals(pages.length, reader.getPageCount());
      for (int i = 0; i < pages.length; i++)
      {
        ImageSource decoded = new TiffPageDecoder(reader, null).decode(i, reader.getPage(i), null);
        // The row buffer is sized by the decoded width, while the check runs over the source
        // width.
        int[] row = new int[decoded.getWidth()];
        for (int y = 0; y < pages[i].getHeight(); y++)
        {
          // Each row is read after seeking to it, comparing the decoded RGB values with getRGB on
          // the source.
          decoded.seekRow(y);
          decoded.readRgbRow(row, row.length);
          for (int x = 0; x < pages[i].getWidth(); x++)
            assertEquals(pages[i].getRGB(x, y), row[x], "page " + i + " pixel " + x + "," + y);
        }
      }
    }
    finally
    {
      // The reader is closed even when an assertion fails.
      reader.close();
    }
  }
}
