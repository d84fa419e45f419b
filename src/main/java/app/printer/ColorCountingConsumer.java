/*
 * Collects statistics about one image by acting as an ImageConsumer of its producer. It records
 * the distinct ARGB values up to 256, whether any pixel is less than fully opaque, whether any
 * alpha is partial, and a width by height array of alpha bytes. Production starts on the first
 * startProduction call. Every getter first waits on a shared lock until imageComplete marks the
 * data complete, so callers can read results right after starting production.
 */
package app.printer;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class ColorCountingConsumer implements ImageConsumer {
  /**
   * Holds each distinct ARGB value seen, at most 256 of them, because counting stops adding at
   * that size.
   */
  private Set colors = Collections.synchronizedSet(new HashSet());
  private boolean hasNonBlackPixels = false;
  private boolean hasPartialAlpha = false;
  private int colorCount = 0;
  private boolean complete = false;
  private boolean started = false;
  private ImageProducer producer;
  /**
   * Monitor for the complete and started flags and for waiting on completion.
   */
  private Object lock = new Object[0];
  /**
   * One byte per pixel, row-major with a stride of width; each byte stays 0 until a pixel with
   * nonzero alpha writes its alpha there.
   */
  private byte[] alphaData = null;
  private int width;

  public ColorCountingConsumer(ImageProducer producer) {
    this.producer = producer;
  }

  public void setDimensions(int width, int height) {
    synchronized (lock) {
      if (complete) {
        throw new RuntimeException("Image size changed after image started" + (complete ? " and finished." : "."));
      }
      System.out.println("jiColourCounter.setDimensions(" + width + ", " + height + ");");
    }
    this.width = width;
    // Allocated width times height bytes; for example, 4 by 3 gives 12.
    alphaData = new byte[width * height];
  }


  public void setProperties(Hashtable props) {
  }

  public void setColorModel(ColorModel cm) {
  }

  public void setHints(int hints) {
  }

  public void startProduction() {
    synchronized (lock) {
      // Production runs on the first call; later calls start it again only when a finished count
      // is negative.
      if (!started || (complete && colorCount < 0)) {
        complete = false;
        started = true;
        this.colorCount = 0;
        producer.startProduction(this);
      }
    }
  }

  private void awaitComplete() {
    synchronized (lock) {
      // Waits in one-second slices, releasing the lock each time so imageComplete can take it. An
      // interrupt restores the interrupt flag and returns early, leaving the results incomplete.
      if (!complete) {
        startProduction();
      }
      while (!complete) {
        try {
          lock.wait(1000); // try again in 1 second
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }

  public boolean hasNonBlackPixels() { awaitComplete();  return hasNonBlackPixels; }
  public boolean hasPartialAlpha() { awaitComplete(); return hasPartialAlpha; }
  public int getColorCount() { awaitComplete(); return colorCount; }
    
  public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixel, int off, int scansize) {
    if (pixel != null) {
      for (int j = 0; j < h; j++) {
        for (int i = 0; i < w; i++) {
          // Column x + i and row y + j come from index off + j * scansize + i. Example: off 0, scansize 4, i 2 and j 1 give 6.
          addPixel(model.getRGB(pixel[off + j * scansize + i] & 255), model, x + i, y + j);
        }
      }
    }
  }

  public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixel, int off, int scansize) {
    if (pixel != null) {
      for (int j = 0; j < h; j++) {
        for (int i = 0; i < w; i++) {
          // Same indexing as the byte variant; int pixels go to the colour model without masking.
          addPixel(model.getRGB(pixel[off + j * scansize + i]), model, x + i, y + j);
        }
      }
    }
  }

  private void addPixel(int pixel, ColorModel model, int x, int y) {
    synchronized (lock) {
      if (complete) {
        throw new RuntimeException("Image data received after image complete.");
      }
    }

    if (model.hasAlpha()) {
      // Only models with alpha update the flags and alphaData; an opaque model leaves both flags
      // false and alphaData all 0.
      int alpha = pixel & 0xff000000;
      if (!hasNonBlackPixels && alpha != 0xff000000) hasNonBlackPixels = true;
      if (!hasPartialAlpha && alpha != 0x00000000 && alpha != 0xff000000) hasPartialAlpha = true;
      // The bounds check skips indexes past the array; for example, a 10-wide image at x 3, y 2
      // writes index 23.
      if (alpha != 0x00000000 && ((x + (y * width)) < alphaData.length)) {
        alphaData[x + (y * width)] = (byte)(alpha >>> 24);
      }
    }

    // Counting stops once 256 distinct values are seen; values that differ only in alpha count
    // separately.
    if (colorCount < 256) {
      Integer value = new Integer(pixel);
      if (!colors.contains(value)) {
        colors.add(value);
        colorCount++;
      }
    }

  }

  public byte[] getAlphaData() { awaitComplete(); return alphaData; }

  public void imageComplete(int status) {
    synchronized (lock) {
      // Detaching the consumer and setting complete under the lock, then calling notifyAll, wakes
      // every getter waiting in awaitComplete.
      producer.removeConsumer(this);
      complete = true;
      lock.notifyAll();
    }
  }

  /**
   * Is this a black | white | transparent monochrome image
   */
  public boolean isBilevel() {
    awaitComplete();
    if (colorCount <= 0) return false;
    if (colorCount > 2) return false;
    Iterator iter = colors.iterator();
    // Each colour is ORed with an opaque alpha, so only its RGB must be pure black or white; for
    // example, 0x00FFFFFF with 0xFF000000 passes, while any grey fails.
    int color = ((Integer)iter.next()).intValue() | 0xff000000;
    if (color != 0xff000000 && color != 0xffffffff) {
      return false;
    }
    if (!iter.hasNext()) return true;
    color = ((Integer)iter.next()).intValue() | 0xff000000;
    if (color != 0xff000000 && color != 0xffffffff) {
      return false;
    }
    return true;
  }
}
