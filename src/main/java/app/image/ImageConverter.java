/*
 * Mixes an overlay ImageSource into a destination ImageSource row by row, in whichever pixel
 * layout the destination uses: 32-bit RGB ints, one 8-bit palette index per byte, two 4-bit
 * indexes per byte, or rows of shorts. writeAdjusted drives a whole pass. It picks adjusted,
 * preview or raw sources, then, by the image's bit depth, calls remapShorts, remapBytes,
 * remapBytesIndexed or remapInts and stores the result in the destination. Each of those four
 * entry points switches on the overlay's getRenderType() to one private worker, and the workers
 * share readRow, the palette builders, blendResample, resampleAnd, mixBytes and mapColors. When
 * pixExportMode is 1, overlay rows and widths are scaled to the destination's size instead of
 * being taken one to one. The class holds no mutable state of its own, but mapColors rewrites the
 * palette array it is given while it works.
 */
package app.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Vector;

import ji.adjustment.AdjustmentModel;
import app.util.ImageUtil;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

public class ImageConverter {
  /**
   * Opaque white as ARGB, 0xFFFFFFFF. It fills rows that have no data. Because every bit is set,
   * it leaves a pixel unchanged under the bitwise AND in resampleAnd.
   */
  static final int WHITE = Color.white.getRGB();
  /**
   * Opaque black, 0xFF000000. It is the overlay color used when the overlay has no background
   * color.
   */
  static final int BLACK = Color.black.getRGB();

  /**
   *
   * @param sd the destination ImageSource
   * @param od the ImageSource that is mixed in
   * @param buf pointer to int[]
   * @param startRow
   * @param endRow
   * @return the remapped buffer
   */
  public static final int[] remapInts(ImageSource sd, ImageSource od, int[] buf, int len, int startRow, int endRow, int pixExportMode) {
    // A null overlay or a negative row gives null rather than buf, so a caller that stores the
    // result must allow for null.
    if ((od == null) || (startRow < 0) || (endRow < 0)) {
      return null;
    }
    try {
      // An empty range, with endRow below startRow, is not an error: the buffer comes back as it
      // is.
      if (endRow < startRow) {
        return buf;
      }
      int in = od.getRenderType();
      if (in == 1) {
        return ImageConverter.remapIntsDithered(sd, od, buf, len, startRow, endRow, pixExportMode);
      } else if (in == 4 || in == 0) {
        return ImageConverter.remapIntsSimple(sd, od, buf, len, startRow, endRow, pixExportMode);
      } else if (in == 3) {
        return ImageConverter.remapIntsScaled(sd, od, buf, len, startRow, endRow, pixExportMode);
      } else if (in != 2) {
        return buf;
      }
      return ImageConverter.remapNibbleInts(sd, od, buf, len, startRow, endRow, pixExportMode);
    } catch (Exception e) {
      e.printStackTrace();
      return buf;
    }
  }

  /**
   * Returns false only when no image or illustration source could be chosen. A failure while
   * writing rows is printed but still returns true. The finally block runs on every path, so the
   * destination is re-prepared and pointed back at ildId even after the return inside the catch.
   */
  public static final boolean writeAdjusted(Component c, ImageSource destination, ImageSource ildId, ImageSource ill, ImageSource previewId, ImageSource previewRast, AdjustmentModel adjs, int mode, CompletionListener ml, boolean doTrim) {
    boolean needsWrite = true;
    try {
      // The destination's source is cleared for the length of the rewrite and set back to ildId in
      // the finally block.
      destination.setSource(null);
      ImageSource imgSrc = null;
      ImageSource illusSrc = null;
      // With a null listener the three progress events are skipped and the work goes ahead as
      // usual.
      if (ml != null) {
        ml.onCompletion(new Event2(c, 1, "Adjusting image"));
        ml.onCompletion(new Event2(c, 9, "adjusting image"));
        ml.onCompletion(new Event2(c, 4, 0));
      }
      // A pending illustration change is rendered now through createAdjusted. Brightness is
      // negated and the target size is taken from the image source ildId. The result is stored on
      // the destination and the changed flag is cleared, so the same adjustment is not rendered
      // again on the next call.
      if (adjs.isIllustrationChanged()) {
        // translate illustration adjustments
        illusSrc = ill.createAdjusted(adjs.getIllustrationAngle(), c, adjs.getIllustrationOptions(), false, -adjs.getIllustrationBrightness(), adjs.getIllustrationContrast(), ml, new Dimension(ildId.getWidth(), ildId.getHeight()), null, doTrim);
        destination.setIllustrationSource(illusSrc);
        adjs.setIllustrationChanged(false);
      } else {
        // With no pending change but a nonzero angle, brightness or contrast, the preview raster
        // is used when one was passed. Otherwise the raw illustration is used.
        if (adjs.getIllustrationAngle() != 0 || adjs.getIllustrationBrightness() != 0 || adjs.getIllustrationContrast() != 0) {
          if (previewRast != null) {
            illusSrc = previewRast;
          } else {
            illusSrc = ill;
          }
        } else {
          illusSrc = ill;
        }
      }
      // The image side follows the same rules as the illustration, except that createAdjusted gets
      // no target size.
      if (adjs.isImageChanged()) {
        // adjust image data
        imgSrc = ildId.createAdjusted(adjs.getImageAngle(), c, adjs.getImageOptions(), false, -adjs.getImageBrightness(), adjs.getImageContrast(), ml, null, null, doTrim);
        destination.setImageSource(imgSrc);
        adjs.setImageChanged(false);
      } else if (adjs.getImageAngle() != 0 || adjs.getImageBrightness() != 0 || adjs.getImageContrast() != 0) {
        if (previewId != null) {
          imgSrc = previewId;
        } else  {
          imgSrc = ildId;
        }
      } else  {
        imgSrc = ildId;
      }

      // If either source is missing there is nothing to mix. The body below is skipped and false
      // is returned, and the finally block still runs.
      if (imgSrc == null || illusSrc == null) {
        needsWrite = false;
      }
      if (needsWrite) {
        try {
          // A failed prepare is only printed. The row reads below then succeed or fail inside
          // their own try blocks.
          imgSrc.prepare();
        } catch (Exception e) {
          e.printStackTrace();
        }

        // Bit depth picks the row format. Depth 1 goes through short rows and remapShorts. Other
        // depths up to 8 go through the whole pixel array and remapBytes or remapBytesIndexed.
        // Deeper images go through RGB rows and remapInts.
        if (imgSrc.getBitDepth() == 1) {
          try {
            byte[] buf = new byte[imgSrc.getWidth()];
            Vector bank = imgSrc.getShortRows();
            Vector newBank = new Vector();
            long size = 0;
            // Byte rows are widened to unsigned shorts, so byte -1 becomes 255 and remapShorts
            // gets the same type as on the short-row path.
            if (imgSrc.hasByteRows()) {
              for (int n = 0; n < imgSrc.getHeight(); n++) {
                imgSrc.readBankRow(n, buf);
                short[] sbuf = new short[imgSrc.getWidth()];
                for (int m = 0; m < imgSrc.getWidth(); m++) {
                  sbuf[m] = (short )(buf[m] & 0xFF);
                }
                // Each row is remapped on its own. The row index n is passed as startRow so the
                // worker can choose or scale the matching overlay row.
                short[] remappedRow = remapShorts(imgSrc, illusSrc, sbuf, imgSrc.getWidth(), n, mode);
                newBank.addElement(remappedRow);
                size += remappedRow.length;
              }
            } else {
              // Short rows are taken straight from the bank, and the row count is the bank's size
              // rather than getHeight().
              for (int n = 0; n < bank.size(); n++) {
                short[] remappedRow = remapShorts(imgSrc, illusSrc, (short[] )bank.elementAt(n), imgSrc.getWidth(), n, mode);
                newBank.addElement(remappedRow);
                size += remappedRow.length;
              }
            }
            // size is the total number of shorts across all remapped rows. Rows may differ in
            // length, because mixBytes returns the shorter of its two inputs.
            destination.setShortRows(newBank, size, imgSrc.getWidth(), imgSrc.getHeight());
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else if (imgSrc.getBitDepth() <= 8) {
          try {
            // Working on a clone leaves the source image's own pixel array unchanged while the
            // remap writes rows into buf in place.
            byte[] buf = imgSrc.getPixelData().clone();
            // A 4-bit image holds two pixels per byte, so it needs the packed-nibble workers.
            // Other depths are treated as one byte per pixel, with rows of width bytes.
            if (imgSrc.getBitDepth() == 4) {
              buf = remapBytesIndexed(imgSrc, illusSrc, buf, buf.length, 0, imgSrc.getHeight() - 1, mode);
            } else {
              // destStartRow is 0 because buf starts at row 0 of the image. packBytesFromPalette
              // reads rows relative to it and writes relative to startRow, which is also 0 here.
              buf = remapBytes(imgSrc, illusSrc, buf, buf.length, 0, imgSrc.getHeight() - 1, 0, mode);
            }

            destination.setSize(imgSrc.getWidth(), imgSrc.getHeight());
            destination.setPixelData(buf);
            destination.commitPixelData();
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          try {
          // Perform a line-by-line render
          int[] data = new int[imgSrc.getWidth()];
          destination.setSize(imgSrc.getWidth(), imgSrc.getHeight());
          for (int n = 0; n < imgSrc.getHeight(); n++) {
            // Each row is read, remapped with startRow and endRow both set to n, and written at
            // once, so only one row of RGB is held at a time.
            imgSrc.seekRow(n);
            imgSrc.readRgbRow(data, imgSrc.getWidth());
            data = remapInts(imgSrc, illusSrc, data, data.length, n, n, mode);
            destination.writeRows(data, imgSrc.getWidth(), n + 1, n + 2, true);
          }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } catch (Exception e) {
      // Failures outside the inner try blocks are printed only when isTrace(11) is true.
      // needsWrite is always true here, because it turns false only after every call before it
      // that can throw, and then nothing else runs.
      if (jiLogManager.isTrace(11)) {
        e.printStackTrace();
      }
      return needsWrite;
    } finally {
      try {
        // A prepare failure here is swallowed so that the source is still reset on the next line.
        destination.prepare();
      } catch (Exception e) {}
      destination.setSource(ildId);
    }
    return needsWrite;
  }

  /**
   * Dispatch for destinations with one palette index per byte. Type 1 goes to
   * packBytesFromPalette, 2 to remapBytesMapped, 3 to remapBytesPaletted, and 0 and 4 to
   * remapBytesGray. Any other type returns buf. A null overlay or a negative row gives null.
   */
  public static final byte[] remapBytes(ImageSource sd, ImageSource od, byte[] buf, int len, int startRow, int endRow, int destStartRow, int pixExportMode) {
    if ((od == null) || (startRow < 0) || (endRow < 0)) {
      return null;
    }
    try {
      if (endRow < startRow) {
        return buf;
      }
      int in = od.getRenderType();
      if (in == 1) {
        // Only this worker takes destStartRow, because it reads existing destination rows out of
        // buf relative to that row.
        return ImageConverter.packBytesFromPalette(sd, od, buf, len, startRow, endRow, destStartRow, pixExportMode);
      } else if (in == 2) {
        return ImageConverter.remapBytesMapped(sd, od, buf, len, startRow, endRow, pixExportMode);
      } else if (in == 3) {
        return ImageConverter.remapBytesPaletted(sd, od, buf, len, startRow, endRow, pixExportMode);
      } else if ((in != 4) && (in != 0)) {
        return buf;
      }
      return ImageConverter.remapBytesGray(sd, od, buf, len, startRow, endRow, pixExportMode);
    } catch (Exception e) {
      e.printStackTrace();
      return buf;
    }
  }

  /**
   * The same dispatch for destinations packed two 4-bit indexes per byte. Type 1 goes to
   * packNibbles, 2 to remapNibblesMapped, 3 to remapBytesSimple, and 0 and 4 to
   * remapNibblesSimple.
   */
  public static final byte[] remapBytesIndexed(ImageSource sd, ImageSource od, byte[] buf, int len, int startRow, int endRow, int pixExportMode) {
    if ((od == null) || (startRow < 0) || (endRow < 0)) {
      return null;
    }
    try {
      if (endRow < startRow) {
        return buf;
      }
      int in = od.getRenderType();
      if (in == 1) {
        return ImageConverter.packNibbles(sd, od, buf, len, startRow, endRow, pixExportMode);
      } else if (in == 2) {
        return ImageConverter.remapNibblesMapped(sd, od, buf, len, startRow, endRow, pixExportMode);
      } else if (in == 3) {
        return ImageConverter.remapBytesSimple(sd, od, buf, len, startRow, endRow, pixExportMode);
      } else if ((in != 4) && (in != 0)) {
        return buf;
      }
      return ImageConverter.remapNibblesSimple(sd, od, buf, len, startRow, endRow, pixExportMode);
    } catch (Exception e) {
      e.printStackTrace();
      return buf;
    }
  }

  /**
   * Handles one row of a 1-bit image, held as shorts. Type 1 goes to remapByteShorts, 0 and 4 to
   * thresholdShorts, 3 to remapNibbleShorts and 2 to remapNibbleShortsThreshold. There is no row
   * range check here, so each worker checks startRow itself.
   */
  public static final short[] remapShorts(ImageSource sd, ImageSource od, short[] buf, int len, int startRow, int pixExportMode) {
    if (od == null) {
      return null;
    }
    try {
      int in = od.getRenderType();
      if (in == 1) {
        return ImageConverter.remapByteShorts(sd, od, buf, len, startRow, pixExportMode);
      } else if ((in == 4) || (in == 0)) {
        return ImageConverter.thresholdShorts(sd, od, buf, len, startRow, pixExportMode);
      } else if (in == 3) {
        return ImageConverter.remapNibbleShorts(sd, od, buf, len, startRow, pixExportMode);
      } else if (in != 2) {
        return buf;
      }
      return ImageConverter.remapNibbleShortsThreshold(sd, od, buf, len, startRow, pixExportMode);
    } catch (Exception e) {
      e.printStackTrace();
      return buf;
    }
  }

  /**
   *
   * @param sd an ImageSource
   * @param od an ImageSource, the data/color source
   * @param buf bytes to write data into
   * @return the remapped buffer
   */
  private static final short[] thresholdShorts(ImageSource sd, ImageSource od, short[] buf, int len, int startRow, int pixExportMode) throws Exception {
    short[] ret = buf;
    // RGB image to be extracted to a 1-bit mask
    if (od == null) {
      return ret;
    } else if (startRow >= od.getHeight() && pixExportMode != 1) {
      return ret;
    }
    int imgGutter = od.getGutter();
    int ow = od.getWidth();
    // In mode 1 the mask is stretched to the destination width; otherwise it stays at the overlay
    // width.
    if (pixExportMode == 1) {
      ow = sd.getWidth();
    }
    int w2 = od.getWidth();
    int[] data = new int[w2];
    int ro = startRow;
    if (pixExportMode == 1) {
      // Maps the destination row to an overlay row over the width without the gutter. With overlay
      // width 100, destination width 220 and gutter 20, row 50 gives 50 * 100 / 200 = 25.
      ro = (startRow * od.getWidth()) / (sd.getWidth() - imgGutter);
    }
    if (ro < 0 || ro >= od.getHeight()) {
      return ret;
    }
    od.seekRow(ro);
    od.readRgbRow(data, w2);
    int bc = 0;
    // bc adds mask bytes in proportion to the gutter, and they are left zero so the gutter never
    // sets bits. With the same widths, gutter 20 gives 20 / 200 * 100 = 10 extra bytes.
    if (imgGutter > 0) {
      bc = (int )(((double )imgGutter / (sd.getWidth() - imgGutter)) * w2);
    }
    byte[] temp = new byte[w2 + bc];
    for (int n = 0; n < w2; n++) {
      int t = data[n];
      // The & 0xFF after the shift removes the sign extension that the arithmetic shift copies
      // from the top alpha bit.
      int a = ((t & 0xFF000000) >> 24) & 0xFF;
      int r = ((t & 0x00FF0000) >> 16) & 0xFF;
      int g = ((t & 0x0000FF00) >> 8) & 0xFF;
      int b = t & 0x000000FF;
      // opaque dark pixels set the mask
      if (a > 127 && (r + g + b) / 3 < 64) {
        temp[n] = (byte )0xFF;
      }
    }
    // mixBytes ORs the new mask over the bytes that ImageUtil.toBytes makes from buf, so bits
    // already set in buf stay set within the mixed length.
    return mixBytes(temp, ImageUtil.toBytes(ret, sd.getWidth(), -1), ow);
  }

  /**
   * Without a palette, builds a grayscale ramp (n,n,n) with alpha 0xFF. Otherwise sets alpha 0xFF
   * on every entry of the array getColorMap returned, so mapColors can find exact matches.
   */
  private static int[] buildPalette(ImageSource v) {
    int[] pal = v.getColorMap();
    if (pal == null) {
      pal = new int[256];
      for (int n = 0; n < 256; n++) {
        pal[n] = (0xFF << 24) | (n << 16) | (n << 8) | (n);
      }
    } else {
      for (int n = 0; n < pal.length; n++) {
        pal[n] = (0xFF << 24) | pal[n];
      }
    }
    return pal;
  }

  /**
   * Blends an 8-bit indexed overlay into RGB rows. Each overlay row goes through its palette, is
   * resampled to width w, and is averaged channel by channel with the existing row. With buf null,
   * a new len-sized array is made, and its rows come from the overlay alone or are WHITE.
   */
  private static final int[] remapIntsScaled(ImageSource v, ImageSource newImg, int[] buf, int len, int startRow, int endRow, int pixExportMode) throws Exception {
    int[] ret = buf;
    if (newImg == null) {
      return ret;
    } else if (startRow >= newImg.getHeight() || endRow >= newImg.getHeight()) {
      return ret;
    }
    int w = newImg.getWidth();
    int h = newImg.getHeight();
    if (pixExportMode == 1) {
      w = v.getWidth();
      h = v.getHeight();
    }
    int[] pal = buildPalette(newImg);
    int[] tmp = new int[v.getWidth()];
    int sw = newImg.getWidth();
    int[] sbuf = new int[sw];
    byte[] row = new byte[sw];
    // When the overlay exposes its whole pixel array, rows are sliced from it at ro * sw;
    // otherwise readRow fetches them one at a time.
    byte[] data = newImg.getPixelData();
    // clearSbuf marks a freshly made buffer. Its zeros are not blended in, so such rows take the
    // overlay colors alone.
    boolean clearSbuf = false;
    if (ret == null) {
      ret = new int[len];
      clearSbuf = true;
    }
    for (int n = startRow; n <= endRow; n++) {
      // destPad is the offset of row n inside buf, which holds rows startRow to endRow back to
      // back, v.getWidth() ints each.
      int destPad = (n - startRow) * v.getWidth();
      if (!clearSbuf) {
        System.arraycopy(ret, destPad, tmp, 0, v.getWidth());
      }
      int ro = n;
      if (pixExportMode == 1) {
        // In mode 1 the overlay row is scaled by the width ratio. With overlay width 50 and
        // destination width 200, row 100 gives 100 * 50 / 200 = 25.
        ro = (n * newImg.getWidth()) / v.getWidth();
      }
      if (ro >= 0 && ro < newImg.getHeight()) {
        if (data == null) {
          newImg.readRow(ro, row);
        } else {
          System.arraycopy(data, ro * sw, row, 0, sw);
        }
        for (int x = 0; x < sw; x++) {
          // & 0xFF reads the index byte as 0 to 255, so byte 0x80 selects entry 128 rather than a
          // negative index.
          sbuf[x] = pal[row[x] & 0xFF];
        }
        int[] data2;
        if (clearSbuf) {
          data2 = blendResample(sbuf, null, w);
        } else {
          data2 = blendResample(sbuf, tmp, w);
        }
        System.arraycopy(data2, 0, ret, destPad, v.getWidth());
      } else if (ret != null) {
        // row out of bounds: keep the buffer data or fill blank
        int fw = v.getWidth();
        int[] blank = new int[fw];
        // Inside this branch clearSbuf is true, so every entry of blank is WHITE. An existing
        // buffer keeps its row through tmp instead.
        if (clearSbuf) {
          for (int x = 0; x < fw; x++) {
            if (clearSbuf) {
              blank[x] = WHITE;
            } else if (x >= 0 && x < fw) {
              blank[x] = tmp[x];
            } else {
              blank[x] = WHITE;
            }
          }
          System.arraycopy(blank, 0, ret, (n - startRow) * v.getWidth(), v.getWidth());
        } else {
          System.arraycopy(tmp, 0, ret, (n - startRow) * v.getWidth(), v.getWidth());
        }
      }
    }
    return ret;
  }

  /**
   * Works like thresholdShorts, but for an 8-bit indexed overlay. Each index goes through
   * buildPalette, and a pixel sets the mask when the mean of its channels is below
   * ImageUtil.darkThreshold. Alpha is not checked.
   */
  private static final short[] remapNibbleShorts(ImageSource sd, ImageSource od, short[] buf, int len, int startRow, int pixExportMode)  throws Exception {
    short[] ret = buf;
    // 8-bit paletted image to be extracted to a 1-bit mask
    if (od == null) {
      return ret;
    } else if (startRow >= od.getHeight() && pixExportMode != 1) {
      return ret;
    }
    int imgGutter = od.getGutter();
    int ow = od.getWidth();
    if (pixExportMode == 1) {
      ow = sd.getWidth();
    }
    int[] pal = buildPalette(od);
    int w2 = od.getWidth();
    byte[] dataIn = new byte[w2];
    int ro = startRow;
    if (pixExportMode == 1) {
      ro = (startRow * od.getWidth()) / (sd.getWidth() - imgGutter);
    }
    // Rows come from the overlay's pixel array when it has one, and through readRow when it does
    // not.
    byte[] pixels = od.getPixelData();
    if (ro < 0 || ro >= od.getHeight()) {
      return ret;
    }
    if (pixels == null) {
      od.readRow(ro, dataIn);
    } else {
      System.arraycopy(pixels, ro * w2, dataIn, 0, w2);
    }
    int bc = 0;
    if (imgGutter > 0) {
      bc = (int )(((double )imgGutter / (sd.getWidth() - imgGutter)) * w2);
    }
    byte[] temp = new byte[w2 + bc];
    int threshold = ImageUtil.darkThreshold;
    for (int n = 0; n < w2; n++) {
      int t2 = pal[dataIn[n] & 0xFF];
      int r = ((t2 & 0x00FF0000) >> 16) & 0xFF;
      int g = ((t2 & 0x0000FF00) >> 8) & 0xFF;
      int b2 = t2 & 0x000000FF;
      if ((r + g + b2) / 3 < threshold) {
        temp[n] = (byte )0xFF;
      }
    }
    return mixBytes(temp, ImageUtil.toBytes(ret, sd.getWidth(), -1), ow);
  }

  /**
   * Without a color map this returns 16 opaque grays running down from white: entry n is 255 -
   * 16n, so entry 0 is 0xFFFFFFFF and entry 15 is 0xFF0F0F0F. An existing color map is returned as
   * it is, without the alpha that buildPalette adds.
   */
  private static int[] buildGray16Palette(ImageSource cd) {
    int[] pal = cd.getColorMap();
    if (pal == null) {
      pal = new int[16];
      int red = Color.white.getRed();
      int last = 0xF;
      int c = red;
      for (int n = 0; n < 16; n++) {
        int step = 255 - n * 16;
        c = step;
        pal[n] = (0xFF << 24) | (c << 16) | (c << 8) | (c);
      }
    }
    return pal;
  }

  /**
   * Blends a packed 4-bit overlay, colored by buildGray16Palette, into RGB rows. The blending
   * averages with the existing row and follows the same rules as remapIntsScaled.
   */
  private static final int[] remapNibbleInts(ImageSource v, ImageSource newImg, int[] buf, int len, int startRow, int endRow, int pixExportMode) throws Exception {
    int[] ret = buf;
    // 4-bit palette
    if (newImg == null) {
      return ret;
    } else if (startRow >= newImg.getHeight() || endRow >= newImg.getHeight()) {
      return ret;
    }
    int w = newImg.getWidth();
    int h = newImg.getHeight();
    if (pixExportMode == 1) {
      w = v.getWidth();
      h = v.getHeight();
    }
    int[] pal = buildGray16Palette(newImg);
    int[] tmp = new int[v.getWidth()];
    int w2 = newImg.getWidth();
    // Two pixels per byte, rounded up: a width of 5 needs 3 bytes per row.
    int packedRowBytes = (w2 + 1) / 2;
    byte[] data = new byte[packedRowBytes];
    int[] rgb = new int[w2];
    byte[] dataIn = newImg.getPixelData();
    boolean clearData = false;
    if (ret == null) {
      clearData = true;
      ret = new int[len];
    }
    for (int n = startRow; n <= endRow; n++) {
      int destPad = (n - startRow) * v.getWidth();
      // The existing row is copied to tmp even for a fresh buffer. In that case it holds only
      // zeros and is not used, because clearData sends null to blendResample.
      System.arraycopy(ret, destPad, tmp, 0, v.getWidth());
      int ro = n;
      if (pixExportMode == 1) {
        ro = (n * newImg.getWidth()) / v.getWidth();
      }
      if (ro >= 0 && ro < newImg.getHeight()) {
        // This worker reads only from getPixelData(), so the overlay must expose its packed pixel
        // array.
        System.arraycopy(dataIn, ro * packedRowBytes, data, 0, packedRowBytes);
        // shift starts at 4, so even x take the high nibble and odd x the low one: byte 0xA3 gives
        // index 10 at x = 0 and index 3 at x = 1.
        int shift = 4;
        for (int x = 0; x < w2; x++) {
          rgb[x] = pal[((data[x / 2] & 0xFF) >> shift) & 0xF];
          shift = 4 - shift;
        }
        int[] data2;
        if (clearData) {
          data2 = blendResample(rgb, null, w);
        } else {
          data2 = blendResample(rgb, tmp, w);
        }
        System.arraycopy(data2, 0, ret, destPad, v.getWidth());
      } else if (ret != null) {
        // row out of bounds: keep the buffer data or fill blank
        int fw = v.getWidth();
        int[] blank = new int[fw];
        if (clearData) {
          for (int x = 0; x < fw; x++) {
            if (clearData) {
              blank[x] = WHITE;
            } else if (x >= 0 && x < fw) {
              blank[x] = tmp[x];
            } else {
              blank[x] = WHITE;
            }
          }
          System.arraycopy(blank, 0, ret, (n - startRow) * v.getWidth(), v.getWidth());
        } else {
          System.arraycopy(tmp, 0, ret, (n - startRow) * v.getWidth(), v.getWidth());
        }
      }
    }
    return ret;
  }

  /**
   * Builds a mask row from a packed 4-bit overlay. Each nibble goes through buildGray16Palette and
   * sets the mask when its channel mean is below 64. Rows come only from getPixelData().
   */
  private static final short[] remapNibbleShortsThreshold(ImageSource sd, ImageSource od, short[] buf, int len, int startRow, int pixExportMode)  throws Exception {
    // 4-bit palette
    short[] ret = buf;
    // 4-bit image to be extracted to a 1-bit mask
    if (od == null) {
      return ret;
    } else if (startRow >= od.getHeight() && pixExportMode != 1) {
      return ret;
    }
    int imgGutter = od.getGutter();
    int ow = od.getWidth();
    if (pixExportMode == 1) {
      ow = sd.getWidth();
    }
    // With the default ramp, entries 12 to 15 (gray 63 down to 15) are below 64 and set the mask;
    // entries 0 to 11 never do.
    int[] pal = buildGray16Palette(od);
    int w2 = od.getWidth();
    int packedRowBytes = (w2 + 1) / 2;
    byte[] data = new byte[packedRowBytes];
    int ro = startRow;
    if (pixExportMode == 1) {
      ro = (startRow * w2) / (sd.getWidth() - imgGutter);
    }
    if (ro < 0 || ro >= od.getHeight()) {
      return ret;
    }
    System.arraycopy(od.getPixelData(), ro * packedRowBytes, data, 0, packedRowBytes);
    int bc = 0;
    if (imgGutter > 0) {
      bc = (int )(((double )imgGutter / (sd.getWidth() - imgGutter)) * w2);
    }
    byte[] temp = new byte[w2 + bc];
    int shift = 4;
    for (int n = 0; n < w2; n++) {
      int t2 = pal[((data[n / 2] & 0xFF) >> shift) & 0xF];
      int r = ((t2 & 0x00FF0000) >> 16) & 0xFF;
      int g = ((t2 & 0x0000FF00) >> 8) & 0xFF;
      int b2 = t2 & 0x000000FF;
      if ((r + g + b2) / 3 < 64) {
        temp[n] = (byte )0xFF;
      }
      shift = 4 - shift;
    }
    return mixBytes(temp, ImageUtil.toBytes(ret, sd.getWidth(), -1), ow);
  }

  /**
   *
   * @param sd an ImageSource
   * @param od an ImageSource
   * @param buf the rows to mix with
   * @param len
   * @return the remapped buffer
   */
  private static final short[] remapByteShorts(ImageSource sd, ImageSource od, short[] buf, int len, int startRow, int pixExportMode) throws Exception {
    short[] ret = buf;
    if (od == null) {
      return ret;
    }
    short[] sbuf = null;
    int imgGutter = od.getGutter();
    int ro = startRow;
    // A negative row returns buf. A row past the end counts only outside mode 1. In mode 1,
    // readRow returns null for a scaled row past the end, which also returns buf.
    if (ro < 0 || (ro >= od.getHeight() && pixExportMode != 1)) {
      return ret;
    }
    int ow = od.getWidth();
    if (pixExportMode == 1) {
      ow = sd.getWidth();
    }
    if (pixExportMode == 1) {
      // In mode 1 the row index is scaled over the width without the gutter, as in
      // thresholdShorts.
      sbuf = readRow(od, (ro * od.getWidth()) / (sd.getWidth() - imgGutter));
    } else {
      sbuf = readRow(od, ro);
    }
    if (sbuf == null) {
      return ret;
    }
    return mixBytes(ImageUtil.toBytesWithGutter(sbuf, od.getWidth(), sd.getWidth() - imgGutter, imgGutter), ImageUtil.toBytes(ret, sd.getWidth(), -1), ow);
  }

  /**
   * ORs two byte rows and returns them as shorts. sbuf is first stretched or shrunk to ow by
   * nearest neighbour at index (n * sw) / ow; with sw 10 and ow 4 that picks 0, 2, 5 and 7. The
   * result is as long as the shorter row, so bytes of either row past that length are dropped.
   */
  private static final short[] mixBytes(byte[] sbuf, byte[] sbuf2, int ow) {
    if (ow != sbuf.length) {
      byte[] tmp = new byte[ow];
      int sw = sbuf.length;
      for (int n = 0; n < ow; n++) {
        tmp[n] = sbuf[(n * sw) / ow];
      }
      sbuf = tmp;
    }
    int div = Math.min(sbuf.length, sbuf2.length);
    byte[] sbuf5 = new byte[div];
    for (int n = 0; n < sbuf5.length; n++) {
      int t = (((int )sbuf2[n] & 0xFF) | ((int )sbuf[n] & 0xFF));
      sbuf5[n] = (byte )t;
    }
    return ImageUtil.toShorts(sbuf5);
  }

  /**
   * Paints a mask overlay into RGB rows. Set mask pixels take the overlay's background color, or
   * BLACK when it has none, and clear ones become WHITE. The row is then ANDed into the existing
   * one. Since WHITE has every bit set, clear pixels leave the destination as it was, while a
   * black set pixel turns it black.
   */
  private static final int[] remapIntsDithered(ImageSource sd, ImageSource od, int[] buf, int len, int startRow, int endRow, int pixExportMode) throws Exception {
    int[] ret = buf;
    if (od == null) {
      return ret;
    } else if ((startRow >= od.getHeight() || endRow >= od.getHeight()) && pixExportMode != 1) {
      return ret;
    }
    int w = od.getWidth();
    int h = od.getHeight();
    if (pixExportMode == 1) {
      w = sd.getWidth();
      h = sd.getHeight();
    }
    int[] tmp = new int[sd.getWidth()];
    int[] data2 = new int[w];
    int min = Math.min(sd.getWidth(), tmp.length);
    boolean clearSbuf = false;
    if (ret == null) {
      ret = new int[len];
      clearSbuf = true;
    }
    for (int n = startRow; n <= endRow; n++) {
      int destPad = (n - startRow) * sd.getWidth();
      // A row that would start beyond buf stops the loop.
      if (destPad >= ret.length) {
        break;
      }
      // min shrinks for a final partial row. With buf of 250 ints and width 100, the third row
      // sits at destPad 200 and only 50 ints are copied. Once reduced, min stays reduced for later
      // rows.
      if (destPad + min >= ret.length) {
        min = ret.length - destPad;
      }
      if (min <= 0) {
        break;
      }
      System.arraycopy(ret, destPad, tmp, 0, min);
      int ro = n;
      if (pixExportMode == 1) {
        ro = (n * od.getWidth()) / sd.getWidth();
      }
      if ((ro >= 0) && (ro < od.getHeight())) {
        short[] sbuf2 = readRow(od, ro);
        if (sbuf2 == null) {
          // A missing mask row ends the whole call and leaves the later rows untouched.
          return ret;
        }
        // ImageUtil.toBytes is given the overlay width and w. len2 keeps the coloring loop inside
        // both its result and data2.
        byte[] b = ImageUtil.toBytes(sbuf2, od.getWidth(), w);
        int b3 = backgroundRgb(od);
        int len2 = Math.min(b.length, data2.length);
        // set pixels are drawn in the background color of od
        for (int m = 0; m < len2; m++) {
          if (b[m] == 0) {
            data2[m] = WHITE;
          } else {
            data2[m] = b3;
          }
        }
        int[] mixed;
        if (clearSbuf) {
          // For a fresh buffer the colored row is used alone, because ANDing it with zeros would
          // make it all zero.
          mixed = resampleAnd(data2, null, w);
        } else {
          mixed = resampleAnd(data2, tmp, w);
        }
        System.arraycopy(mixed, 0, ret, ((n - startRow) * sd.getWidth()), min);
      } else if (ret != null) {
        System.arraycopy(tmp, 0, ret, ((n - startRow) * sd.getWidth()), min);
      }
    }
    return ret;
  }

  /**
   * The background's getRGB value includes its alpha. Without a background, the overlay is treated
   * as black.
   */
  private static final int backgroundRgb(ImageSource img) {
    if (img.getBackground() != null) {
      return img.getBackground().getRGB();
    }
    return BLACK;
  }

  private static final int farthestIndex(int[] sourceColors, ImageSource imgSrc) {
    return findIndex(sourceColors, imgSrc, false);
  }

  private static final int nearestIndex(int[] sourceColors, ImageSource imgSrc) {
    return findIndex(sourceColors, imgSrc, true);
  }

  /**
   * Measures each color by its channel sum and compares it with the sum of the overlay's
   * background color. Ties keep the first index, because both comparisons are strict.
   */
  private static final int findIndex(int[] sourceColors, ImageSource imgSrc, boolean findNearest) {
    int v = 0;
    int bc = backgroundRgb(imgSrc);
    int bv = ((bc & 0x00FF0000) >> 16) & 0xFF;
    bv += ((bc & 0x0000FF00) >> 8) & 0xFF;
    bv += (bc & 0x000000FF) & 0xFF;
    // The starting limit is the background sum itself. With a black background (sum 0), no entry
    // is nearer than 0, so the nearest search returns 0. With a white background (765), no entry
    // is farther than 765, so the farthest search returns 0.
    int maxDif = bv;
    for (int n = 0; n < sourceColors.length; n++) {
      int r = ((sourceColors[n] & 0x00FF0000) >> 16) & 0xFF;
      int g = ((sourceColors[n] & 0x0000FF00) >> 8) & 0xFF;
      int b = (sourceColors[n] & 0x000000FF) & 0xFF;
      int t = r + g + b;
      int dif = Math.abs(t - bv);
      if (findNearest) {
        if (dif < maxDif) {
          maxDif = dif;
          v = n;
        }
      } else {
        if (dif > maxDif) {
          maxDif = dif;
          v = n;
        }
      }
    }
    return v;
  }

  /**
   * Stamps a mask overlay into packed 4-bit index rows of sd. Where the mask is set, a pixel takes
   * the palette index whose gray is nearest the overlay's background. Rows lying outside sd's
   * pixel array get the farthest index wherever the mask is clear.
   */
  private static final byte[] packNibbles(ImageSource sd, ImageSource od, byte[] buf, int len, int startRow, int endRow, int pixExportMode) throws Exception {
    byte[] ret = buf;
    if (od == null) {
      return ret;
    } else if ((startRow >= od.getHeight() || endRow >= od.getHeight()) && pixExportMode != 1) {
      return ret;
    }
    int w = od.getWidth();
    int h = od.getHeight();
    if (pixExportMode == 1) {
      w = sd.getWidth();
      h = sd.getHeight();
    }
    buildGray16Palette(sd);
    int rl = sd.getWidth();
    od.getWidth();
    int packedRowBytes = ((rl + 1) / 2);
    byte[] sourceRow = new byte[packedRowBytes];
    byte[] pixels = sd.getPixelData();
    byte[] b = new byte[rl]; // unpacked palette indexes
    // Both indexes are looked up in sd's 16-entry gray palette against od's background color.
    int minIndex = nearestIndex(buildGray16Palette(sd), od);
    int maxIndex = farthestIndex(buildGray16Palette(sd), od);
    boolean newRow = false;
    for (int n = startRow; n <= endRow; n++) {
      // Rows are taken from sd's own pixel array, not from buf. A row counts as present only when
      // all of its packed bytes lie inside that array.
      if ((n >= 0) && (((n + 1) * packedRowBytes) <= pixels.length)) {
        newRow = false;
        System.arraycopy(pixels, n * packedRowBytes, sourceRow, 0, packedRowBytes);
        int nibNum = 4;
        for (int x = 0; x < rl; x++) {
          // Indexes are unpacked high nibble first, the same order used when packing further down.
          b[x] = (byte )((((int )sourceRow[x / 2] & 0xFF) >> nibNum) & 0xF);
          nibNum = 4 - nibNum;
        }
      } else {
        newRow = true;
      }
      short[] buf2 = null;
      // Without an overlay row, buf2 stays null. The row then keeps its indexes, or becomes all
      // maxIndex when sd had no such row.
      if ((n >= 0) && (n < od.getHeight())) {
        if (pixExportMode == 1) {
          buf2 = readRow(od, (n * od.getWidth()) / sd.getWidth());
        } else {
          buf2 = readRow(od, n);
        }
      }
      if (buf2 == null) {
        int len2 = b.length;
        byte[] tmp = new byte[len2];
        for (int m = 0; m < len2; m++) {
          if (newRow) {
            tmp[m] = (byte )(maxIndex & 0xFF);
          } else if ((m >= 0) && (m < len2)) {
            tmp[m] = b[m];
          } else {
            tmp[m] = (byte )(maxIndex & 0xFF);
          }
        }
        b = tmp;
      } else {
        // The mask comes from ImageUtil.toBytes with rl as the target, and len2 keeps the loop
        // inside both arrays.
        byte[] mask = ImageUtil.toBytes(buf2, od.getWidth(), rl);
        int len2 = Math.min(mask.length, b.length);
        byte[] tmp = new byte[len2];
        for (int m = 0; m < len2; m++) {
          if ((m >= 0) && (m < len2) && (!newRow)) {
            if ((m >= 0) && (m < len2)) {
              if (mask[m] != 0) {
                tmp[m] = (byte )(minIndex & 0xFF);
              } else  {
                tmp[m] = b[m];
              }
            } else {
              tmp[m] = b[m];
            }
          } else if ((m >= 0) && (m < len2)) {
            if (mask[m] != 0) {
              tmp[m] = (byte )(minIndex & 0xFF);
            } else  {
              tmp[m] = (byte )(maxIndex & 0xFF);
            }
          } else {
            tmp[m] = (byte )(maxIndex & 0xFF);
          }
        }
        b = tmp;
      }
      // Pack the values in b into nibbles and write them out to buf
      int nibNum = 0;
      // Two indexes go into each byte, the first in the high nibble.
      int bandLen = Math.min(packedRowBytes, b.length / 2);
      byte[] data = new byte[packedRowBytes];
      for (int x = 0; x < bandLen; x++) {
        data[x] |= ((int )b[nibNum++] & 0xF) << 4;
        data[x] |= (int )b[nibNum++] & 0xF;
      }
      if (pixels != null) {
        // Rows are written to buf at n * packedRowBytes, so buf is addressed from image row 0, not
        // from startRow.
        System.arraycopy(data, 0, buf, n * packedRowBytes, packedRowBytes);
      }
    }
    return ret;
  }

  /**
   * Stamps a mask overlay into 8-bit index rows. Set mask pixels take the palette index nearest
   * the overlay's background, other pixels keep theirs, and destination rows outside sd become the
   * farthest index. With a null buf, rows are read with sd.readRow but nothing is stored, and null
   * is returned.
   */
  private static final byte[] packBytesFromPalette(ImageSource sd, ImageSource od, byte[] buf, int len, int startRow, int endRow, int destStartRow, int pixExportMode) throws Exception {
    byte[] ret = buf;
    if ((od == null) || ((startRow >= od.getHeight() || endRow >= od.getHeight()) && pixExportMode != 1)) {
      return ret;
    }
    int w = od.getWidth();
    int h = od.getHeight();
    if (pixExportMode == 1) {
      w = sd.getWidth();
      h = sd.getHeight();
    }
    int rl = sd.getWidth();
    byte[] tmp = new byte[rl];
    int[] pal = buildPalette(sd);
    // Determine the closest and farthest colors to the current bg color
    int minIndex = nearestIndex(pal, od);
    int maxIndex = farthestIndex(pal, od);
    boolean adjustedRead = false;
    for (int n = startRow; n <= endRow; n++) {
      if (n >= 0 && n < sd.getHeight()) {
        adjustedRead = false;
        if (ret == null) {
          sd.readRow(n, tmp);
        } else {
          // Rows are read from buf relative to destStartRow but written at (n - startRow) * rl.
          // writeAdjusted passes 0 for both, so the two offsets match.
          System.arraycopy(ret, (n - destStartRow) * rl, tmp, 0, rl);
        }
      } else {
        adjustedRead = true;
      }
      int scalarRow = n;
      if (pixExportMode == 1) {
        scalarRow = (n * od.getWidth()) / sd.getWidth();
      }
      if ((scalarRow >= 0) && (scalarRow < od.getHeight())) {
        short[] buf2 = readRow(od, scalarRow);
        if (buf2 == null) {
          // A missing overlay row returns at once and leaves the rest of the range as it was.
          return ret;
        }
        // The mask is built for width w, which is the destination width in mode 1; len2 keeps the
        // loop within both arrays.
        byte[] mask = ImageUtil.toBytes(buf2, od.getWidth(), w);
        int len2 = Math.min(mask.length, tmp.length);
        byte[] tmp2 = new byte[len2];
        for (int m = 0; m < len2; m++) {
          if (m >= 0 && m < len2 && !adjustedRead) {
            if ((m >= 0) && (m < len2) && (mask[m] != 0)) {
              tmp2[m] = (byte )(minIndex & 0xFF);
            } else {
              tmp2[m] = tmp[m];
            }
          } else if ((m >= 0) && (m < len2)) {
            if (mask[m] != 0) {
              tmp2[m] = (byte )(minIndex & 0xFF);
            } else {
              tmp2[m] = (byte )(maxIndex & 0xFF);
            }
          } else {
            tmp2[m] = (byte )(maxIndex & 0xFF);
          }
        }
        if (ret != null) {
          System.arraycopy(tmp2, 0, ret, (n - startRow) * rl, tmp.length);
        }
      } else if (adjustedRead) {
        byte[] tmp2 = new byte[tmp.length];
        for (int m = 0; m < tmp2.length; m++) {
          tmp2[m] = (byte )(maxIndex & 0xFF);
        }
        if (ret != null) {
          System.arraycopy(tmp2, 0, ret, n * rl, tmp.length);
        }
      }
    }
    return ret;
  }

  /**
   * Gives each entry the sum of its red, green and blue, from 0 to 765, ignoring alpha; for
   * example, 0xFF808080 gives 384. mapColors uses these sums for its nearest-color search.
   */
  private static final int[] sumChannels(int[] sourceColors) {
    int[] tmp3 = new int[sourceColors.length];
    for (int n = 0; n < tmp3.length; n++) {
      tmp3[n] = 0;
      tmp3[n] += ((sourceColors[n] & 0x00FF0000) >> 16) & 0xFF;
      tmp3[n] += ((sourceColors[n] & 0x0000FF00) >> 8) & 0xFF;
      tmp3[n] += (sourceColors[n] & 0x000000FF) & 0xFF;
    }
    return tmp3;
  }

  /**
   * Turns pos RGB pixels from tmp into palette indexes. An exact match, with alpha forced to 0xFF,
   * wins; otherwise the entry whose sum in tmp5 is closest is chosen, the first one on ties. The
   * chosen entry is then replaced by the per-channel average of itself and the pixel, so
   * sourceColors drifts toward the pixels seen and later pixels match against the changed entries.
   */
  private static final byte[] mapColors(int[] sourceColors, int[] tmp5, int[] tmp, int pos) {
    byte[] ret = new byte[pos];
    int tmpV = 0;
    int tmp4 = 0;
    boolean found = false;
    int maxDist = (0xFF + 0xFF + 0xFF);
    for (int m = 0; m < pos; m++) {
      // These are reset for each pixel. If no entry's sum is closer than 765, tmp4 stays 0.
      maxDist = (0xFF + 0xFF + 0xFF);
      tmp4 = 0;
      found = false;
      tmpV = (tmp[m] | 0xFF000000);
      // Try to find a pixel in our palette that matches
      for (int k = 0; k < sourceColors.length; k++) {
        if (sourceColors[k] == tmpV) {
          found = true;
          tmp4 = k;
          break;
        }
      }
      // tmp5 is computed once by the caller and is not updated when entries are averaged below, so
      // this search uses the sums the palette had at the start.
      if (!found) {
        // otherwise take the entry with the closest channel sum
        tmpV = ((tmp[m] & 0x00FF0000) >> 16) & 0xFF;
        tmpV += ((tmp[m] & 0x0000FF00) >> 8) & 0xFF;
        tmpV += (tmp[m] & 0x000000FF) & 0xFF;
        for (int k = 0; k < sourceColors.length; k++) {
          int dif = Math.abs(tmp5[k] - tmpV);
          if (dif < maxDist) {
            maxDist = dif;
            tmp4 = k;
          }
        }
      }
      // Average out the color
      int t, t1, t2;
      // Worked example: pixel 0x102030 and entry 0x305070 average to 0xFF203850. For an exact
      // match the entry is left as it was.
      t= ((tmp[m] & 0x00FF0000) >> 16) & 0xFF;
      t1 = ((sourceColors[tmp4] & 0x00FF0000) >> 16) & 0xFF;
      t2 = t + t1;
      t2 /= 2;
      tmpV = t2;
      t = ((tmp[m] & 0x0000FF00) >> 8) & 0xFF;
      t1 = ((sourceColors[tmp4] & 0x0000FF00) >> 8) & 0xFF;
      t2 = t + t1;
      t2 /= 2;
      tmpV <<= 8;
      tmpV |= t2;
      t = (tmp[m] & 0x000000FF) & 0xFF;
      t1 = (sourceColors[tmp4] & 0x000000FF) & 0xFF;
      t2 = t + t1;
      t2 /= 2;
      tmpV <<= 8;
      tmpV |= t2;
      tmpV &= 0x00FFFFFF;
      tmpV |= 0xFF000000;
      sourceColors[tmp4] = tmpV;
      // Only the low 8 bits of the index are kept, which covers palettes of up to 256 entries.
      ret[m] = (byte )(tmp4 & 0xFF);
    }
    return ret;
  }

  /**
   * Blends a packed 4-bit indexed overlay into packed 4-bit destination rows. Both rows are
   * expanded to RGB through their palettes, averaged by blendResample, mapped back to the
   * destination palette with mapColors, and packed again. Rows of b are addressed from image row 0
   * at n * packedRowBytes.
   */
  private static final byte[] remapNibblesMapped(ImageSource v, ImageSource newImg, byte[] b, int len, int startRow, int endRow, int pixExportMode) throws Exception {
    byte[] ret = b;
    if (newImg == null) {
      return ret;
    } else if ((startRow >= newImg.getHeight() || endRow >= newImg.getHeight()) && pixExportMode != 1) {
      return ret;
    }
    int w = newImg.getWidth();
    int h = newImg.getHeight();
    if (pixExportMode == 1) {
      w = v.getWidth();
      h = v.getHeight();
    }
    // srcPal colors the overlay's indexes. tmpPal is the destination palette, which mapColors both
    // searches and adjusts.
    int[] srcPal = buildPalette(newImg);
    // Build the palette for the destination object
    int[] tmpPal = buildPalette(v);
    int rl = v.getWidth();  // destination row length
    int packedRowBytes = (rl + 1) / 2;
    byte[] data = new byte[packedRowBytes];  // one row of destination buffer nibbles
    int[] destRgb = new int[rl];
    int sw = newImg.getWidth();
    int b2Len = (sw + 1) / 2;
    byte[] sbuf2 = new byte[b2Len];
    byte[] b3 = newImg.getPixelData();
    int[] rgb = new int[sw];
    // Get the sum of the color components for the palette
    int[] tmp4 = sumChannels(tmpPal);
    boolean adjRead = false;
    for (int n = startRow; n <= endRow; n++) {
      int nibNum = 4;
      if (n >= 0 && n < v.getHeight()) {
        adjRead = false;
        // With no buffer, the destination row is read from v itself, and the results are not
        // stored anywhere.
        if (b == null) {
          v.readRow(n, data);
        } else {
          System.arraycopy(b, n * packedRowBytes, data, 0, packedRowBytes);
        }
        for (int x = 0; x < rl; x++) {
          destRgb[x] = tmpPal[(((int )data[x / 2] & 0xFF) >> nibNum) & 0xF];
          nibNum = 4 - nibNum;
        }
      } else {
        adjRead = true;
      }
      int ro = n;
      if (pixExportMode == 1) {
        ro = (n * newImg.getWidth()) / v.getWidth();
      }
      if (ro >= 0 && ro < newImg.getHeight()) {
        // Overlay rows come only from its pixel array, at ro * b2Len, two pixels per byte.
        System.arraycopy(b3, ro * b2Len, sbuf2, 0, b2Len);
        int nibNum2 = 4;
        for (int x = 0; x < sw; x++) {
          rgb[x] = srcPal[(((int )sbuf2[x / 2] & 0xFF) >> nibNum2) & 0xF];
          nibNum2 = 4 - nibNum2;
        }
        int[] dismap;
        // A destination row outside v is not averaged with anything, so the overlay colors are
        // used alone.
        if (adjRead) {
          dismap = blendResample(rgb, null, w);
        } else {
          dismap = blendResample(rgb, destRgb, w);
        }
        // At most rl pixels are mapped, so a wider blended row is cut to the destination width.
        byte[] indexMap = mapColors(tmpPal, tmp4, dismap, Math.min(dismap.length, rl));
        int index = 0;
        // Two indexes go into each byte, high nibble first, matching the unpacking above.
        int index2 = Math.min(packedRowBytes, indexMap.length / 2);
        byte[] data2 = new byte[packedRowBytes];
        for (int x = 0; x < index2; x++) {
          data2[x] |= ((int )indexMap[index++] & 0xF) << 4;
          data2[x] |= (int )indexMap[index++] & 0xF;
        }
        if (b != null) {
          System.arraycopy(data2, 0, b, n * packedRowBytes, packedRowBytes);
        }
      } else {
        // Without an overlay row, the destination colors, or WHITE where v has no row, are still
        // passed through mapColors and repacked in the same form.
        int len3 = destRgb.length;
        int[] dismap = new int[len3];
        for (int x = 0; x < len3; x++) {
          if (adjRead) {
            dismap[x] = WHITE;
          } else if ((x >= 0) && (x < len3)) {
            dismap[x] = destRgb[x];
          } else {
            dismap[x] = WHITE;
          }
        }
        byte[] indexMap = mapColors(tmpPal, tmp4, dismap, len3);
        int index = 0;
        int index2 = Math.min(packedRowBytes, indexMap.length / 2);
        byte[] data2 = new byte[packedRowBytes];
        for (int x = 0; x < index2; x++) {
          data2[x] |= ((int )indexMap[index++] & 0xF) << 4;
          data2[x] |= (int )indexMap[index++] & 0xF;
        }
        if (b != null) {
          System.arraycopy(data2, 0, b, n * packedRowBytes, data.length);
        }
      }
    }
    return ret;
  }

  /**
   * Blends a packed 4-bit indexed overlay into 8-bit indexed destination rows. The overlay row is
   * unpacked to RGB, averaged with the colors of the destination row, mapped back to destination
   * indexes and written at n * rl.
   */
  private static final byte[] remapBytesMapped(ImageSource v, ImageSource newImg, byte[] buf, int len, int startRow, int endRow, int pixExportMode) throws Exception {
    byte[] ret = buf;
    if (newImg == null) {
      return ret;
    } else if ((startRow >= newImg.getHeight() || endRow >= newImg.getHeight()) && pixExportMode != 1) {
      return ret;
    }
    int w = newImg.getWidth();
    int h = newImg.getHeight();
    if (pixExportMode == 1) {
      w = v.getWidth();
      h  = v.getHeight();
    }
    int[] srcPal = buildPalette(newImg);
    // Build the palette for the destination object
    int[] tmpPal = buildPalette(v);
    int rl = v.getWidth();
    byte[] data = new byte[rl];
    int[] destRgb = new int[v.getWidth()];
    int sw = newImg.getWidth();
    int b2Len = (sw + 1) / 2;
    byte[] sbuf2 = new byte[b2Len];
    byte[] sbuf3 = newImg.getPixelData();
    int[] rgb = new int[sw];
    // Get the sum of the color components for the palette
    int[] tmp4 = sumChannels(tmpPal);
    boolean adjRead = false;
    for (int n = startRow; n <= endRow; n++) {
      if (n >= 0 && n < v.getHeight()) {
        adjRead = false;
        if (buf == null) {
          v.readRow(n, data);
        } else {
          System.arraycopy(buf, n * rl, data, 0, rl);
        }
      } else {
        adjRead = true;
      }
      int ro = n;
      if (pixExportMode == 1) {
        ro = (n * newImg.getWidth()) / v.getWidth();
      }
      if (ro >= 0 && ro < newImg.getHeight()) {
        // Overlay rows are sliced from its pixel array at ro * b2Len, two pixels per byte.
        System.arraycopy(sbuf3, ro * b2Len, sbuf2, 0, b2Len);
        int nibNum = 4;
        for (int x = 0; x < sw; x++) {
          rgb[x] = srcPal[(((int )sbuf2[x / 2] & 0xFF) >> nibNum) & 0xF];
          nibNum = 4 - nibNum;
        }
        // Destination colors are looked up only when v had the row. Otherwise blendResample is
        // given null and uses the overlay alone.
        if (!adjRead) {
          for (int x = 0; x < rl; x++) {
            destRgb[x] = tmpPal[(int )data[x] & 0xFF];
          }
        }
        int[] dismap;
        if (adjRead) {
          dismap = blendResample(rgb, null, w);
        } else {
          dismap = blendResample(rgb, destRgb, w);
        }
        byte[] indexMap = mapColors(tmpPal, tmp4, dismap, Math.min(dismap.length, rl));
        if (buf != null) {
          System.arraycopy(indexMap, 0, buf, n * rl, rl);
        }
      } else if (adjRead) {
        int fw = v.getWidth();
        int[] dismap = new int[fw];
        for (int x = 0; x < fw; x++) {
          dismap[x] = WHITE;
        }
        byte[] indexMap = mapColors(tmpPal, tmp4, dismap, fw);
        if (buf != null) {
          System.arraycopy(indexMap, 0, buf, n * rl, fw);
        }
      } else if (buf != null) {
        System.arraycopy(data, 0, buf, n * rl, data.length);
      }
    }
    return ret;
  }

  /**
   * Works like remapBytesMapped, but the overlay is also 8-bit indexed. Its rows come from its
   * pixel array or, when it has none, from readRow.
   */
  private static final byte[] remapBytesPaletted(ImageSource v, ImageSource newImg, byte[] buf, int len, int startRow, int endRow, int pixExportMode) throws Exception {
    byte[] ret = buf;
    if (newImg == null) {
      return ret;
    } else if ((startRow >= newImg.getHeight() || endRow >= newImg.getHeight()) && pixExportMode != 1) {
      return ret;
    }
    int w = newImg.getWidth();
    int h = newImg.getHeight();
    if (pixExportMode == 1) {
      w = v.getWidth();
      h = v.getHeight();
    }
    int[] srcPal = buildPalette(newImg);
    int[] tmpPal = buildPalette(v);
    int rl = v.getWidth();
    byte[] data2 = new byte[rl];
    int[] destRgb = new int[v.getWidth()];
    int sw = newImg.getWidth();
    int[] rgb = new int[sw];
    byte[] sbuf2 = new byte[sw];
    byte[] sbuf3 = newImg.getPixelData();
    // Get the sum of the color components for the palette
    int[] tmp4 = sumChannels(tmpPal);
    for (int n = startRow; n <= endRow; n++) {
      boolean adjRead = false;
      if (n >= 0 && n < v.getHeight()) {
        if (buf == null) {
          v.readRow(n, data2);
        } else {
          System.arraycopy(buf, n * rl, data2, 0, rl);
        }
      } else {
        // When v has no such row it is not read, and blendResample is then given null, so the
        // overlay colors stand alone.
        adjRead = true;
      }
      if (!adjRead) {
        for (int x = 0; x < rl; x++) {
          destRgb[x] = tmpPal[data2[x] & 0xFF];
        }
      }
      int ro = n;
      if (pixExportMode == 1) {
        ro = (n * newImg.getWidth()) / v.getWidth();
      }
      if (ro >= 0 && ro < newImg.getHeight()) {
        if (sbuf3 == null) {
          newImg.readRow(ro, sbuf2);
        } else {
          System.arraycopy(sbuf3, ro * sw, sbuf2, 0, sw);
        }
        for (int x = 0; x < sw; x++) {
          rgb[x] = srcPal[sbuf2[x] & 0xFF];
        }
        int[] dismap;
        if (adjRead) {
          dismap = blendResample(rgb, null, w);
        } else {
          dismap = blendResample(rgb, destRgb, w);
        }
        byte[] indexMap = mapColors(tmpPal, tmp4, dismap, Math.min(dismap.length, rl));
        if (buf != null) {
          System.arraycopy(indexMap, 0, buf, n * rl, rl);
        }
      } else if (buf != null) {
        // With no overlay row, data2 is stored back as it was read.
        System.arraycopy(data2, 0, buf, n * rl, data2.length);
      }
    }
    return ret;
  }

  /**
   * Blends an 8-bit indexed overlay into packed 4-bit destination rows. Destination nibbles are
   * expanded through tmpPal2 and overlay bytes through srcPal. The two are averaged, mapped back
   * with mapColors, and packed two per byte at n * packedRowBytes.
   */
  private static final byte[] remapBytesSimple(ImageSource v, ImageSource newImg, byte[] buf, int len, int startRow, int endRow, int pixExportMode) throws Exception {
    byte[] ret = buf;
    if (newImg == null) {
      return ret;
    } else if ((startRow >= newImg.getHeight() || endRow >= newImg.getHeight()) && pixExportMode != 1) {
      return ret;
    }
    int w = newImg.getWidth();
    int h = newImg.getHeight();
    if (pixExportMode == 1) {
      w = v.getWidth();
      h = v.getHeight();
    }
    int[] srcPal = buildPalette(newImg);
    int[] tmpPal2 = buildPalette(v);
    int rl = v.getWidth();
    int packedRowBytes = (rl + 1) / 2;
    byte[] data = new byte[packedRowBytes];
    int[] destRgb = new int[rl];
    int sw = newImg.getWidth();
    byte[] sbuf2 = new byte[sw];
    byte[] sbuf3 = newImg.getPixelData();
    int[] rgb2 = new int[sw];
    // Get the sum of the color components for the palette
    int[] tmp4 = sumChannels(tmpPal2);
    boolean adjRead = false;
    for (int n = startRow; n <= endRow; n++) {
      if (n >= 0 && n < v.getHeight()) {
        adjRead = false;
        if (buf == null) {
          v.readRow(n, data);
        } else {
          System.arraycopy(buf, n * packedRowBytes, data, 0, packedRowBytes);
        }
        int nibNum = 4;
        for (int x = 0; x < rl; x++) {
          destRgb[x] = tmpPal2[(((int )data[x / 2] & 0xFF) >> nibNum) & 0xF];
          nibNum = 4 - nibNum;
        }
      } else {
        adjRead = true;
      }
      int ro = n;
      if (pixExportMode == 1) {
        ro = (n * newImg.getWidth()) / v.getWidth();
      }
      if (ro >= 0 && ro < newImg.getHeight()) {
        // Overlay rows come from its pixel array at ro * sw when it has one, and from readRow
        // otherwise.
        if (sbuf3 == null) {
          newImg.readRow(ro, sbuf2);
        } else {
          System.arraycopy(sbuf3, ro * sw, sbuf2, 0, sw);
        }
        for (int x = 0; x < sw; x++) {
          rgb2[x] = srcPal[sbuf2[x] & 0xFF];
        }
        int[] dismap;
        if (adjRead) {
          dismap = blendResample(rgb2, null, w);
        } else {
          dismap = blendResample(rgb2, destRgb, w);
        }
        byte[] indexMap = mapColors(tmpPal2, tmp4, dismap, Math.min(dismap.length, rl));
        int index = 0;
        int index2 = Math.min(packedRowBytes, indexMap.length / 2);
        byte[] data22 = new byte[packedRowBytes];
        for (int x = 0; x < index2; x++) {
          data22[x] |= ((int )indexMap[index++] & 0xF) << 4;
          data22[x] |= (int )indexMap[index++] & 0xF;
        }
        if (buf != null) {
          System.arraycopy(data22, 0, buf, n * packedRowBytes, packedRowBytes);
        }
      } else {
        // As in remapNibblesMapped, a missing overlay row still sends the destination colors, or
        // WHITE, back through mapColors and repacks them.
        int len3 = destRgb.length;
        int[] dismap = new int[len3];
        for (int x = 0; x < len3; x++) {
          if (adjRead) {
            dismap[x] = WHITE;
          } else if ((x >= 0) && (x < len3)) {
            dismap[x] = destRgb[x];
          } else {
            dismap[x] = WHITE;
          }
        }
        byte[] indexMap = mapColors(tmpPal2, tmp4, dismap, len3);
        int index = 0;
        int index2 = Math.min(packedRowBytes, indexMap.length / 2);
        byte[] data22 = new byte[packedRowBytes];
        for (int x = 0; x < index2; x++) {
          data22[x] |= ((int )indexMap[index++] & 0xF) << 4;
          data22[x] |= (int )indexMap[index++] & 0xF;
        }
        if (buf != null) {
          System.arraycopy(data22, 0, buf, n * packedRowBytes, data.length);
        }
      }
    }
    return ret;
  }

  /**
   * Blends an RGB overlay, read through seekRow and readRgbRow, into packed 4-bit destination
   * rows. The destination's colors come from destPal, and the averaging, mapping and packing
   * follow remapNibblesMapped.
   */
  private static final byte[] remapNibblesSimple(ImageSource v, ImageSource newImg, byte[] b, int len, int startRow, int endRow, int pixExportMode) throws Exception {
    byte[] ret = b;
    if (newImg == null) {
      return ret;
    } else if ((startRow >= newImg.getHeight() || endRow >= newImg.getHeight()) && pixExportMode != 1) {
      return ret;
    }
    int w = newImg.getWidth();
    int h = newImg.getHeight();
    if (pixExportMode == 1) {
      w = v.getWidth();
      h = v.getHeight();
    }
    buildPalette(newImg);
    // destPal = cache of destination palette RGB values
    int[] destPal = buildPalette(v);
    int rl = v.getWidth();
    int packedRowBytes = (rl + 1) / 2;
    byte[] data = new byte[packedRowBytes];
    int[] rgb = new int[rl];
    int[] sbuf = new int[newImg.getWidth()];
    // Get the sum of the color components for the palette
    int[] tmp4 = sumChannels(destPal);
    boolean newRow = false;
    for (int n = startRow; n <= endRow; n++) {
      int nr = 4;
      if (n >= 0 && n < v.getHeight()) {
        newRow = false;
        if (b == null) {
          v.readRow(n, data);
        } else {
          System.arraycopy(b, n * packedRowBytes, data, 0, packedRowBytes);
        }
        for (int x = 0; x < rl; x++) {
          rgb[x] = destPal[(((int )data[x / 2] & 0xFF) >> nr) & 0xF];
          nr = 4 - nr;
        }
      } else {
        newRow = true;
      }
      int ro = n;
      if (pixExportMode == 1) {
        ro = (n * newImg.getWidth()) / v.getWidth();
      }
      if (ro >= 0 && ro < newImg.getHeight()) {
        // The overlay is positioned with seekRow before each readRgbRow, the same pairing used by
        // thresholdShorts and remapIntsSimple.
        newImg.seekRow(ro);
        newImg.readRgbRow(sbuf, newImg.getWidth());
        int[] dismap;
        if (newRow) {
          dismap = blendResample(sbuf, null, w);
        } else {
          dismap = blendResample(sbuf, rgb, w);
        }
        byte[] indexMap = mapColors(destPal, tmp4, dismap, Math.min(dismap.length, rl));
        int index = 0;
        int index2 = Math.min(packedRowBytes, indexMap.length / 2);
        byte[] data2 = new byte[packedRowBytes];
        for (int x2 = 0; x2 < index2; x2++) {
          data2[x2] |= ((int )indexMap[index++] & 0xF) << 4;
          data2[x2] |= (int )indexMap[index++] & 0xF;
        }
        if (b != null) {
          System.arraycopy(data2, 0, b, n * packedRowBytes, packedRowBytes);
        }
      } else {
        int len3 = rgb.length;
        int[] tmp = new int[len3];
        for (int x = 0; x < len3; x++) {
          if (newRow) {
            tmp[x] = WHITE;
          } else if ((x >= 0) && (x < len3)) {
            tmp[x] = rgb[x];
          } else {
            tmp[x] = WHITE;
          }
        }
        byte[] indexMap = mapColors(destPal, tmp4, tmp, len3);
        int index = 0;
        int index2 = Math.min(packedRowBytes, indexMap.length / 2);
        byte[] data2 = new byte[packedRowBytes];
        for (int x2 = 0; x2 < index2; x2++) {
          data2[x2] |= ((int )indexMap[index++] & 0xF) << 4;
          data2[x2] |= (int )indexMap[index++] & 0xF;
        }
        if (b != null) {
          System.arraycopy(data2, 0, b, n * packedRowBytes, data.length);
        }
      }
    }
    return ret;
  }

  /**
   * Blends an RGB overlay into 8-bit indexed destination rows. Destination indexes become colors
   * through destPal, the overlay row is read as RGB, and the two are averaged and mapped back to
   * indexes at n * rl.
   */
  private static final byte[] remapBytesGray(ImageSource v, ImageSource newImg, byte[] buf, int len, int startRow, int endRow, int pixExportMode) throws Exception {
    byte[] ret = buf;
    if (newImg == null) {
      return ret;
    } else if ((startRow >= newImg.getHeight() || endRow >= newImg.getHeight()) && pixExportMode != 1) {
      return ret;
    }
    int w = newImg.getWidth();
    int h = newImg.getHeight();
    if (pixExportMode == 1) {
      w = v.getWidth();
      h = v.getHeight();
    }
    int[] destPal = buildPalette(v);
    int rl = v.getWidth();
    byte[] data = new byte[rl];
    int[] rgb = new int[v.getWidth()];
    int[] sbuf = new int[newImg.getWidth()];
    int[] tmp4 = sumChannels(destPal);
    boolean adjRead = false;
    for (int n = startRow; n <= endRow; n++) {
      if (n >= 0 && n < v.getHeight()) {
        adjRead = false;
        if (buf == null) {
          v.readRow(n, data);
        } else {
          System.arraycopy(buf, n * rl, data, 0, rl);
        }
        for (int x = 0; x < rl; x++) {
          rgb[x] = destPal[data[x] & 0xFF];
        }
      } else {
        adjRead = true;
      }
      int ro = n;
      if (pixExportMode == 1) {
        ro = (n * newImg.getWidth()) / v.getWidth();
      }
      if (ro >= 0 && ro < newImg.getHeight()) {
        newImg.seekRow(ro);
        newImg.readRgbRow(sbuf, newImg.getWidth());
        int[] dismap;
        if (adjRead) {
          dismap = blendResample(sbuf, null, w);
        } else {
          dismap = blendResample(sbuf, rgb, w);
        }
        byte[] indexMap = mapColors(destPal, tmp4, dismap, Math.min(dismap.length, rl));
        if (buf != null) {
          System.arraycopy(indexMap, 0, buf, n * rl, rl);
        }
      } else if (buf != null) {
        System.arraycopy(data, 0, buf, n * rl, data.length);
      }
    }
    return ret;
  }

  /**
   * ANDs an RGB overlay row into RGB rows after resampling it to width w; a fresh buffer takes the
   * overlay alone. Each channel is ANDed bit by bit, so the result is never higher than either
   * input. For example, 0xFFFFFFFF AND 0xFF808080 is 0xFF808080.
   */
  private static final int[] remapIntsSimple(ImageSource sd, ImageSource od, int[] buf, int len, int startRow, int endRow, int pixExportMode) throws Exception {
    int[] ret = buf;
    if (od == null) {
      return ret;
    } else if ((startRow >= od.getHeight() || endRow >= od.getHeight()) && pixExportMode != 1) {
      return ret;
    }
    int w = od.getWidth();
    int h = od.getHeight();
    if (pixExportMode == 1) {
      w = sd.getWidth();
      h = sd.getHeight();
    }
    int[] tmp = new int[sd.getWidth()];
    int[] data = new int[od.getWidth()];
    boolean clearSbuf = false;
    if (ret == null) {
      clearSbuf = true;
      ret = new int[len];
    }
    for (int n = startRow; n <= endRow; n++) {
      // The row is saved into tmp before it is overwritten, so it can be written back when no
      // overlay row exists.
      System.arraycopy(ret, (n - startRow) * sd.getWidth(), tmp, 0, sd.getWidth());
      int ro = n;
      if (pixExportMode == 1) {
        ro = (n * od.getWidth()) / sd.getWidth();
      }
      if (ro >= 0 && ro < od.getHeight()) {
        od.seekRow(ro);
        od.readRgbRow(data, od.getWidth());
        int[] data2;
        if (clearSbuf) {
          data2 = resampleAnd(data, null, w);
        } else {
          data2 = resampleAnd(data, tmp, w);
        }
        System.arraycopy(data2, 0, ret, (n - startRow) * sd.getWidth(), sd.getWidth());
      } else if (ret != null) {
        // row out of bounds: keep the buffer data or fill blank
        int fw = sd.getWidth();
        int[] blank = new int[fw];
        if (clearSbuf) {
          for (int x = 0; x < fw; x++) {
            if (clearSbuf) {
              blank[x] = WHITE;
            } else if (x >= 0 && x < fw) {
              blank[x] = tmp[x];
            } else {
              blank[x] = WHITE;
            }
          }
          System.arraycopy(blank, 0, ret, (n - startRow) * sd.getWidth(), sd.getWidth());
        } else {
          System.arraycopy(tmp, 0, ret, (n - startRow) * sd.getWidth(), sd.getWidth());
        }
      }
    }
    return ret;
  }

  /**
   * Reads image row data.
   *
   * @param src The data source.
   * @param y   The y position to be read.
   */
  private static final short[] readRow(ImageSource src, int y) throws Exception {
    short[] b = null;
    int rl = 0;
    if (src == null || y >= src.getHeight()) {
      return null;
    }
    if (src.hasByteRows()) {
      rl = src.getRowLength();
      byte[] sbuf = new byte[rl];
      src.readBankRow(y, sbuf);
      b = new short[rl];
      for (int n = 0; n < b.length; n++) {
        b[n] = (short )(sbuf[n] & 0xFF);
      }
    } else {
      if (y >= src.getShortRows().size()) {
        return null;
      }
      Vector v = src.getShortRows();
      b = (short[] )v.elementAt(y);
    }
    return b;
  }

  /**
   * Stretches tmp to dw pixels by nearest neighbour at index (n * sw) / dw; with sw 3 and dw 6
   * that picks 0, 0, 1, 1, 2, 2. It then either copies the result or ANDs it bit by bit with
   * source over the shorter length, alpha included.
   */
  private static final int[] resampleAnd(int[] tmp, int[] source, int dw) {
    if (dw != tmp.length) {
      int[] t2 = new int[dw];
      int sw = tmp.length;
      for (int n = 0; n < dw; n++) {
        t2[n] = tmp[(n * sw) / dw];
      }
      tmp = t2;
    }
    if (source == null) {
      int[] t = new int[tmp.length];
      for (int n = 0; n < t.length; n++) {
        t[n] = tmp[n];
      }
      return t;
    }
    int div = Math.min(tmp.length, source.length);
    int[] temp = new int[div];
    for (int n = 0; n < temp.length; n++) {
      int t = (source[n] & tmp[n]);
      temp[n] = t;
    }
    return temp;
  }

  /**
   * Resamples the same way as resampleAnd, but combines by averaging each channel and setting
   * alpha to 0xFF. For example, 0xFFFF0000 with 0xFF0000FF gives 0xFF7F007F, since each sum is
   * halved and rounded down.
   */
  private static final int[] blendResample(int[] tmp, int[] source, int dw) {
    if (dw != tmp.length) {
      int[] t2 = new int[dw];
      int sw = tmp.length;
      for (int n = 0; n < dw; n++) {
        t2[n] = tmp[(n * sw) / dw];
      }
      tmp = t2;
    }
    if (source == null) {
      int[] t = new int[tmp.length];
      for (int n = 0; n < t.length; n++) {
        t[n] = tmp[n];
      }
      return t;
    }
    int div = Math.min(tmp.length, source.length);
    int[] temp = new int[div];
    for (int n = 0; n < temp.length; n++) {
      int rgb1 = source[n];
      int rgb2 = tmp[n];
      int r = 0, g = 0, b2 = 0;
      // Masking before the shift drops the alpha byte, so the shifted values cannot pick up a sign
      // from the top bit.
      r = ((rgb1 & 0x00FF0000) >> 16);
      r += ((rgb2 & 0x00FF0000) >> 16);
      r >>= 1;
      r &= 0xFF;
      g = ((rgb1 & 0x0000FF00) >> 8);
      g += ((rgb2 & 0x0000FF00) >> 8);
      g >>= 1;
      g &= 0xFF;
      b2 = ((rgb1 & 0x000000FF));
      b2 += (rgb2 & 0x000000FF);
      b2 >>= 1;
      b2 &= 0xFF;
      int t = (0xFF << 24) | (r << 16) | (g << 8) | b2;
      temp[n] = t;
    }
    return temp;
  }
}
