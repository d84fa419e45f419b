package ji.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Canvas;
import java.awt.Point;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.image.TileSet;
import ji.fileio.CacheDirectory;

class TileSetRotationTest
{

  @TempDir
  File dir;

  /**
   * Turning by 90 degrees makes the last column the first row: the result has the source's
   * width as its height.
   */
  @Test
  void rotatesBy90() throws Exception
  {
    CacheDirectory.init("rotate-test", dir.getPath(), null, false, false, null);
    int rows = 3, columns = 4;
    TileSet source = new TileSet(rows, columns, 8, "rotate-test", false, null, false);
    for (int y = 0; y < rows; y++)
      source.setRow(y, new byte[] { (byte) (10 * y), (byte) (10 * y + 1), (byte) (10 * y + 2), (byte) (10 * y + 3) });

    TileSet turned = DocumentViewer.rotateByteImageToFile(90, source, new Canvas(), "rotate-test", null, "rotate-test", null, false);

    assertEquals(rows, turned.getWidth());
    assertEquals(columns, turned.getHeight());
    for (int y = 0; y < columns; y++)
      for (int x = 0; x < rows; x++)
        assertEquals(10 * x + (columns - 1 - y), turned.getRow(y)[x], "pixel " + x + "," + y);
  }

  /**
   * Turning by an angle sizes the result to hold every pixel and fills all of it: a page of one
   * colour turned by 90 degrees about its corner leaves no row or column of the border.
   */
  @Test
  void rotatesByAnAngleIntoAnImageItFillsWhole() throws Exception
  {
    CacheDirectory.init("rotate-test", dir.getPath(), null, false, false, null);
    int rows = 3, columns = 4;
    TileSet source = new TileSet(rows, columns, 8, "rotate-test", false, null, false);
    for (int y = 0; y < rows; y++)
      source.setRow(y, new byte[] { 7, 7, 7, 7 });

    TileSet turned = DocumentViewer.rotateByteImage(90, source, new Canvas(), "rotate-test", new Point(0, 0), true, 0, 0,
        (byte) 0, null, null, "rotate-test", null);

    assertEquals(rows, turned.getWidth());
    assertEquals(columns, turned.getHeight());
    for (int y = 0; y < columns; y++)
      for (int x = 0; x < rows; x++)
        assertEquals(7, turned.getRow(y)[x], "pixel " + x + "," + y);
  }
}
