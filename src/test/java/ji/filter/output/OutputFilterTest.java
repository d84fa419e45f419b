/*
 * Draws a 40 by 30 white page with a red square, writes it through the output filter that
 * OutputFilterFactory creates for each type string, and reads the bytes back with ImageIO. Every
 * format must keep the page size, and the non-JPEG ones must keep the red pixel exact.
 */
package ji.filter.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class OutputFilterTest
{
  /** A page written by each output filter reads back at its size; the lossless ones keep the pixels. */
  @Test
  void pageWrittenByEachFilterReadsBack() throws Exception
  {
    BufferedImage page = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = page.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 40, 30);
    g.setColor(Color.red);
    // Red covers 5 to 14 on both axes, so pixel 8,8 lies well inside it.
    g.fillRect(5, 5, 10, 10);
    g.dispose();

    // One type is in MIME form and two are short names; createFilter is given each form.
    String[] types = { "image/png", "jpeg", "tiff" };
    for (int i = 0; i < types.length; i++)
    {
      OutputFilter filter = (OutputFilter) OutputFilterFactory.createFilter(types[i], "test");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // writeRendered must report success before the bytes are decoded.
      assertTrue(filter.writeRendered(page, out), types[i]);
      BufferedImage back = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
      assertEquals(40, back.getWidth(), types[i]);
      assertEquals(30, back.getHeight(), types[i]);
      // JPEG is lossy, so only PNG and TIFF are checked for the exact red value.
      if (!types[i].equals("jpeg")) assertEquals(Color.red.getRGB(), back.getRGB(8, 8), types[i]);
    }
  }
}
