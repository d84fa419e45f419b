/*
 * Blurs a BufferedImage by replacing each pixel with the average of a square box of neighbours.
 * The output image has the same size as the input. filter copies the source into an array of
 * packed ARGB ints. Each iteration then runs blurPass twice: the first pass averages along rows
 * and writes the result transposed, and the second repeats this on the transposed data, so columns
 * are averaged and row order is restored. The result is written back to the destination image.
 */
package app.graphic;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;

/**
 * A class implementing an efficient Box blur algorithm for blurring images
 */ 
public class BoxBlurFilter implements BufferedImageOp {
  private int radius;
  private int iterations = 1;
  /**
   * Maps the sum of one channel over a box to its average, so blurPass divides by table lookup
   * instead of by division.
   */
  private int[] divisionTable;

  public BoxBlurFilter(int radius,int iterations) {
    this.radius = radius;
    this.iterations = iterations;

    /**
     * Pre-allocate a lookup table for dividing by a constant (the box
     * size).
     */
    int size = (2 * radius) + 1;
    // A box holds 2*radius+1 samples of at most 255, so every sum stays below 256*size. With
    // radius 2, size is 5, the table has 1280 entries, and an all-white sum of 1275 maps to 255.
    divisionTable = new int[256 * size];
    for (int index = 0; index < 256 * size; index++) {
      divisionTable[index] = index / size;
    }
  }

  public BufferedImage createCompatibleDestImage(BufferedImage src,ColorModel destCM) {
    if (destCM == null) {
      destCM = src.getColorModel();
    }
    return new BufferedImage(destCM, destCM.createCompatibleWritableRaster(src.getWidth(), src.getHeight()), destCM.isAlphaPremultiplied(), null);
  }
  
  public Rectangle2D getBounds2D(BufferedImage src) {
    return new Rectangle(0, 0, src.getWidth(), src.getHeight());
  }
  public Point2D getPoint2D(Point2D src, Point2D dst) {
    if (dst == null) {
      dst = new Point2D.Double();
    }
    dst.setLocation(src.getX(), src.getY());
    return dst;
  }
  public RenderingHints getRenderingHints() {
    return null;
  }
  /**
   * INT_ARGB and INT_RGB rasters already store packed ints, so they are read directly. Other types
   * go through getRGB, which converts them to default ARGB with a row stride of w.
   */
  public int[] getPixels(BufferedImage image,int x,int y,int w,int h,int[] pixels) {
    int type = image.getType();
    if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
      return (int[]) image.getRaster().getDataElements(x,y,w,h,pixels);
    }
    return image.getRGB(x,y,w,h,pixels,0,w);
  }

  public void setPixels(BufferedImage image,int x,int y,int w,int h,int[] pixels) {
    int type = image.getType();
    if (type == BufferedImage.TYPE_INT_ARGB || type == BufferedImage.TYPE_INT_RGB) {
      image.getRaster().setDataElements(x,y,w,h,pixels);
    }
    else {
      image.setRGB(x,y,w,h,pixels,0,w);
    }
  }
  public BufferedImage filter(BufferedImage src,BufferedImage dst) {
    int width = src.getWidth();
    int height = src.getHeight();
    if (dst == null) {
      dst = createCompatibleDestImage(src,null);
    }
    int[] inPixels = new int[width * height];
    int[] outPixels = new int[width * height];
    // get the image pixels basically converting the image
    // into a raster of pixels (ordered from upper left to lower right)
    getPixels(src,0,0,width,height,inPixels);
    // Each pass writes its output transposed, so after the pair the data is back in row order in
    // inPixels. That is why inPixels, not outPixels, is written to dst.
    for (int index = 0; index < iterations; index++) {
      blurPass(inPixels,outPixels,width,height,radius);
      blurPass(outPixels,inPixels,height,width,radius);
    }
    setPixels(dst,0,0,width,height,inPixels);
    return dst;
  }

  /**
   * Uses a running sum per row, so the cost per pixel does not grow with the radius. Output is
   * transposed: pixel (x, y) of a width-by-height input lands at index x*height+y, so the caller
   * passes swapped dimensions for the next pass.
   */
  public void blurPass(int inPixels[], int outPixels[], int width, int height, int radius) {
    int widthMinus1 = width - 1;

    int inIndex = 0;
    for (int y = 0; y < height; y++) {
      int outIndex = y;
      int ta = 0;
      int tr = 0;
      int tg = 0;
      int tb = 0;

      // Seeds the window for x = 0. Positions before the row repeat its first pixel, so edges are
      // extended rather than darkened. With radius 1 the seed sums pixels 0, 0 and 1.
      for (int i = -radius; i <= radius; i++) {
        int rgb = inPixels[inIndex + clamp(i, 0, widthMinus1)];
        ta += (rgb >> 24) & 0xff;
        tr += (rgb >> 16) & 0xff;
        tg += (rgb >> 8) & 0xff;
        tb += rgb & 0xff;
      }

      for (int x = 0; x < width; x++) {
        outPixels[outIndex] = (divisionTable[ta] << 24) |
                             (divisionTable[tr] << 16) |
                             (divisionTable[tg] << 8)  |
                              divisionTable[tb];

        // Slides the window one step: the pixel at x+radius+1 enters and the one at x-radius
        // leaves, both clamped to the row like the seed.
        int i1 = x+radius+1;
        if (i1 > widthMinus1) i1 = widthMinus1;
        int i2 = x-radius;
        if (i2 < 0) i2 = 0;
        int rgb1 = inPixels[inIndex+i1];
        int rgb2 = inPixels[inIndex+i2];

        ta += ((rgb1 >> 24) & 0xff)-((rgb2 >> 24) & 0xff);
        // Subtracting the masked values before shifting keeps the difference signed. It is an
        // exact multiple of 65536, so the arithmetic shift gives the channel difference exactly.
        tr += (((rgb1 & 0xff0000)-(rgb2 & 0xff0000)) >> 16);
        tg += (((rgb1 & 0xff00)-(rgb2 & 0xff00)) >> 8);
        tb += (rgb1 & 0xff)-(rgb2 & 0xff);
        outIndex += height;
      }
      inIndex += width;
    }
  }

  /**
   * Limits x to a..b. For example, clamp(-2, 0, 9) is 0 and clamp(12, 0, 9) is 9.
   */
  public int clamp(int x,int a,int b) {
    return (x < a) ? a : (x > b) ? b : x;
  }
}
