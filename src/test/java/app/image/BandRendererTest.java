/*
 * Fills a 23 x 17 page with a colour unique to each pixel and draws it band by band into a 5-row
 * band image. After each band, BandRenderer copies the band into an ImageSource. Finally every row
 * is read back from the source and compared pixel by pixel. Since 17 is not a multiple of 5, the
 * bands start at rows 0, 5, 10 and 15, and the last band covers only two page rows.
 */
package app.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class BandRendererTest
{

  /**
   * As the filters do: each band of the page is drawn into one band image, then copied into the
   * image source, and the bands together give the whole page.
   */
  @Test
  void bandsMakeTheWholeImage()
  {
    int width = 23, height = 17, bandHeight = 5;
    BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    // Every channel stays below 256: red tops out at 22 * 11 = 242, green at 16 * 13 = 208 and
    // blue at 22 + 16 = 38. At (2,3), for example, the colour is 22 << 16 | 39 << 8 | 5.
    for (int y = 0; y < height; y++)
      for (int x = 0; x < width; x++)
        page.setRGB(x, y, (x * 11) << 16 | (y * 13) << 8 | (x + y));

    ImageSource target = new ImageSource();
    target.setSize(width, height);
    target.setOption(4, false);
    BufferedImage band = new BufferedImage(width, bandHeight, BufferedImage.TYPE_INT_RGB);
    BandRenderer renderer = new BandRenderer("test", null, new PageImage(), null, band.getSource(), 0, 0, width, bandHeight, 0, target, 1);

    for (int top = 0; top < height; top += bandHeight)
    {
      Graphics2D g = band.createGraphics();
      // Drawing at -top puts page row top at band row 0; in the last band, rows 2 to 4 keep the
      // previous band's pixels.
      g.drawImage(page, 0, -top, null);
      g.dispose();
      renderer.startBand();
      assertTrue(renderer.renderBand(0L, true));
      // Each call passes the full band height of 5, even for the last band.
      renderer.nextBand(0, bandHeight);
    }
    assertTrue(renderer.finish());
    assertFalse(renderer.hasFailed());

    int[] row = new int[width];
    for (int y = 0; y < height; y++)
    {
      target.seekRow(y);
      target.readRgbRow(row, width);
      for (int x = 0; x < width; x++)
        assertEquals(page.getRGB(x, y), row[x], "pixel " + x + "," + y);
    }
  }
}
