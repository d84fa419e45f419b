/*
 * Writes a page as a series of JPEG-encoded horizontal bands into a FileHandle. writeImage writes
 * width and height, then either encodes the whole image at once or loops over bands. In the band
 * loop, each band's pixels are fetched in a way chosen by bitsPerPixel, wrapped in a
 * MemoryImageSource and turned into an Image. encodeJpeg then encodes that Image to a temporary
 * file, and copyTempFile appends the band's height, length and bytes to the output and records
 * height and length in bandInfoList. A zero int ends the band list, and progress events go to the
 * optional CompletionListener.
 */
package imaging.jpeg;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

import app.awt.ComponentUtils;
import app.awt.ObjectList;
import ji.encode.EncodeSettings;
import app.image.BandRenderer;
import app.image.PageImage;
import ji.fileio.DelegatingOutputStream;
import ji.fileio.FileHandle;
import app.render.RenderProducer;
import app.util.GeneralUtil;
import app.util.GrabContext;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

public class JpegWriter {
  /**
   * True when either of the two trace channels is enabled.
   */
  private static final boolean isTraceEnabled() {
    return jiLogManager.isTrace(3) || jiLogManager.isTrace(30);
  }

  /**
   * Output layout: width and height as ints, then for each band its height, its JPEG byte length
   * and the bytes, then a terminating zero. A bandSize of 0 or less encodes the whole image as one
   * band of full height. jpegQuality must be non-null because it is unboxed when the quality is
   * set.
   */
  public static final void writeImage(final Image image, final FileHandle fileHandle, final Component component, final String ownerName, final Float jpegQuality, int bandSize, final CompletionListener completionListener, final String progressApplication, final String imageMessage, final ObjectList bandInfoList, final int bitsPerPixel, final EncodeSettings es, final PageImage pageImage) throws Exception {
    // The encoded depth is always 24 because every band is drawn into an RGB BufferedImage before
    // encoding.
    es.bitsPerPixel = bitsPerPixel;
    es.encodedBitsPerPixel = 24;
    final int width = pageImage.getWidth();
    final int height = pageImage.getHeight();
    fileHandle.writeInt(width);
    fileHandle.writeInt(height);
    final boolean isDebug = isTraceEnabled();
    if (isDebug) {
      jiLogManager.logText(ownerName, "TIFF writer: Band size = " + bandSize);
    }
    if (bandSize <= 0) {
      encodeJpeg(fileHandle, component, ownerName, image, jpegQuality, bandInfoList, width, height);
    } else {
      bandSize = Math.min(bandSize, height);
      int part = 10; // progress step in percent
      int h = height;
      int y_offset = 0;
      byte[] da = null;
      int[] pa = null;
      int i = 0;
      int pix = 0;
      ImageProducer uncompressedImage = null;
      int maxAllocation = 512 * 1024;
      int bytesPerPixel = 4;
      int startProgress = 0;
      boolean firstImage = true;
      reportProgress(component, completionListener, progressApplication, 0);
      RenderProducer pixelSource = null;
      // Band height is limited so one band fits in 512 KB at 4 bytes per pixel, but is at least 10
      // rows and at most the image height. Example: for width 2000, 524288 / 8000 = 65, so a
      // requested 100 becomes 65; for width 20000 the limit 6 is raised to 10.
      bandSize = Math.min(Math.max(Math.min(bandSize, maxAllocation / (bytesPerPixel * width)), 10), height);
      final ImageProducer imageSource = image.getSource();
      try {
      // da and pa are sized for the first band and then reused, which works because bandSize never
      // grows after this point.
      while (h > 0) {
        // The 24-bit path reads from a RenderProducer when there is one, or else renders through
        // BandRenderer. The 8-bit path builds an indexed image when the renderer returns a
        // palette, 1-bit grabs RGB ints, and any other depth renders bytes and repacks them.
        if (bitsPerPixel == 24) {
          if (imageSource instanceof RenderProducer) {
            if (firstImage) {
              if (completionListener != null) {
                if (imageMessage != null) {
                  reportProgress(component, completionListener, imageMessage, startProgress);
                }
              }
            }
            System.currentTimeMillis();
            // The producer is opened only on the first band and closed in the finally block, even
            // if a band fails.
            if (pixelSource == null) {
              pixelSource = (RenderProducer) imageSource;
              pixelSource.beginRead();
            }
            if (da == null) {
              da = new byte[width * bandSize * bytesPerPixel];
            }
            pixelSource.readPixels(0, y_offset, width, bandSize, da);
            if (pa == null) {
              pa = new int[width * bandSize];
            }
            int byteNum = 0;
            for (i = 0; i < pa.length; ++i, byteNum += 4) {
              // Each 4-byte group becomes one opaque int, with bytes 1, 2 and 3 as red, green and
              // blue; byte 0 is not used.
              pa[i] = 0xFF << 24 | (da[byteNum + 1] & 0xFF) << 16 | (da[byteNum + 2] & 0xFF) << 8 | (da[byteNum + 3] & 0xFF);
            }
            uncompressedImage = new MemoryImageSource(width, bandSize, ColorModel.getRGBdefault(), pa, 0, width);
          } else {
            if (pa == null) {
              pa = new int[width * bandSize];
            }
            ComponentUtils.waitForImage(component, image);
            final BandRenderer bandRenderer = new BandRenderer(ownerName, component, completionListener, imageSource, 0, y_offset, width, bandSize, 0, pa);
            bandRenderer.run();
            bandRenderer.finish();
            uncompressedImage = new MemoryImageSource(width, bandSize, ColorModel.getRGBdefault(), pa, 0, width);
          }
        } else if (bitsPerPixel == 8) {
          if (da == null) {
            da = new byte[width * bandSize];
          }
          final BandRenderer renderer = new BandRenderer(ownerName, completionListener, imageSource, 0, y_offset, width, bandSize, 0, da, 1);
          renderer.run();
          final int[] pal = renderer.getPixels();
          // A non-null result is treated as the palette for the indexed bytes rendered into da.
          if (pal != null) {
            // Split the palette into its colour components
            final byte[] reds = new byte[pal.length];
            final byte[] greens = new byte[pal.length];
            final byte[] blues = new byte[pal.length];
            int pos = 0;
            for (int j = 0; j < pal.length; ++j) {
              int v = pal[j];
              reds[j] = (byte) ((v >> 16) & 0xFF);
              greens[j] = (byte) ((v >> 8) & 0xFF);
              blues[j] = (byte) (v & 0xFF);
            }
            ColorModel indexedColorModel = new IndexColorModel(8, pal.length, reds, greens, blues);
            // Interpret bytes into 8 bit samples which are index values into the LUT
            uncompressedImage = new MemoryImageSource(width, bandSize, indexedColorModel, da, 0, width);
          } else {
            if (pa == null) {
              pa = new int[width * bandSize];
            }
            // Without a palette, the band is grabbed as ints along with the color model the grab
            // reports.
            final GrabContext subImage = BandRenderer.beginGrab(image, ownerName);
            final ColorModel colorModel = BandRenderer.grabPixels(ownerName, image, subImage, 0, y_offset, width, bandSize, width, pa);
            BandRenderer.endGrab(image, subImage);
            uncompressedImage = new MemoryImageSource(width, bandSize, colorModel, pa, 0, width);
          }
          // finish runs on both the palette path and the grab path, after the band's source is
          // built.
          renderer.finish();
        } else if (bitsPerPixel == 1) {
          if (pa == null) {
            pa = new int[width * bandSize];
          }
          final GrabContext subImage = BandRenderer.beginGrab(image, ownerName);
          BandRenderer.grabPixels(ownerName, image, subImage, 0, y_offset, width, bandSize, width, pa);
          BandRenderer.endGrab(image, subImage);
          uncompressedImage = new MemoryImageSource(width, bandSize, ColorModel.getRGBdefault(), pa, 0, width);
        } else {
          if (da == null) {
            da = new byte[width * bandSize * bytesPerPixel];
          }
          final BandRenderer renderer = new BandRenderer(ownerName, completionListener, imageSource, 0, y_offset, width, bandSize, 0, da, 0);
          renderer.run();
          renderer.finish();
          // Brut force copy
          if (pa == null) {
            pa = new int[width * bandSize];
          }
          int byteNum = 0;
          for (i = 0; i < pa.length; ++i, byteNum += 4) {
            pa[i] = 0xFF << 24 | (da[byteNum + 1] & 0xFF) << 16 | (da[byteNum + 2] & 0xFF) << 8 | (da[byteNum + 3] & 0xFF);
          }
          uncompressedImage = new MemoryImageSource(width, bandSize, ColorModel.getRGBdefault(), pa, 0, width);
        }
        firstImage = false;
        // Waiting until the image is fully built matters, because toBufferedImage draws it without
        // an observer.
        final Image scaledImage = Toolkit.getDefaultToolkit().createImage(uncompressedImage);
        ComponentUtils.waitForImage(component, scaledImage);
        encodeJpeg(fileHandle, component, ownerName, scaledImage, jpegQuality, bandInfoList, width, bandSize);
        try {
          scaledImage.flush();
        } catch (Exception ignored) {
        }
        // Example: height 100 with bands of 65 gives one band of 65, then one of 35, after which h
        // reaches 0 and the loop ends.
        h -= bandSize;
        y_offset += bandSize;
        // Shorten the final band to the remaining rows
        if (h < bandSize) {
          bandSize = h;
        }
        if (!GeneralUtil.initColorNames()) {
          if (completionListener != null) {
            // A new percentage is reported only when it is at least part (10) above the last one
            // reported. Example: height 1000 in bands of 65 gives 6% (skipped), then 13% (sent),
            // 19% (skipped) and 26% (sent).
            final int newPercent = 100 * (y_offset) / height;
            if (newPercent >= startProgress + part) {
              startProgress = newPercent;
              reportProgress(component, completionListener, progressApplication, newPercent);
            }
          }
        }
      }
      } finally {
      // The pixel source is opened on first use and closed once, when band writing ends.
      if (pixelSource != null) {
        pixelSource.endRead();
        pixelSource = null;
      }
      }
      da = null;
      pa = null;
      // 100% is always sent at the end, even if the last band reported less.
      reportProgress(component, completionListener, progressApplication, 100);
    }
    // A zero band height marks the end of the bands
    fileHandle.writeInt(0);
    try {
      if (image != null) {
        image.flush();
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Encodes one band to a temporary file and then appends it to the output, so a band that fails
   * to encode writes no bytes to fileHandle.
   */
  private final static void encodeJpeg(final FileHandle fileHandle, final Component component, final String ownerName, final Image scaledImage, final Float jpegQuality, final ObjectList bandInfoList, final int width, final int height) throws Exception {
    try {
      // Encode into a temporary file next to the output, then copy it in
      final String path = fileHandle.getPath();
      // The temporary file sits next to the output path with "_1" appended, so a second writer on
      // the same path would use the same temporary name.
      final String tempPath = path + "_1";
      final FileHandle tempFile = new FileHandle(tempPath, true, true, 102400, false, true, ownerName);
      final BufferedImage bi;
      try {
      final DelegatingOutputStream out = new DelegatingOutputStream(tempFile);
      final JPEGImageEncoder jpgEncoder = JPEGCodec.createJPEGEncoder(out);
      bi = toBufferedImage(component, scaledImage, height, width);
      final JPEGEncodeParam param = jpgEncoder.getDefaultJPEGEncodeParam(bi);
      param.setQuality(jpegQuality, true);
      jpgEncoder.encode(bi, param);
      out.flush();
      } catch (Exception e) {
        tempFile.close();
        FileHandle.delete(tempPath, ownerName);
        throw e;
      }
      tempFile.close();
      // copyTempFile deletes the temporary file whether the copy succeeds or not.
      copyTempFile(tempPath, fileHandle, component, ownerName, height, bandInfoList);
      try {
        bi.flush();
      } catch (Exception ignored) {
      }
      return;
    } catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  private static void reportProgress(final Component component, final CompletionListener completionListener, final String progressApplication, final int progressPercent) {
    // With no listener, nothing is sent.
    if (completionListener != null) {
      final Event2 event = new Event2(component, 17, progressApplication);
      event.setAccepted(true);
      event.setProgress(progressPercent);
      event.setText(progressApplication);
      completionListener.onCompletion(event);
    }
  }

  /**
   * The height comes before the width in the parameters, unlike in the BufferedImage constructor.
   * The source is drawn at the origin with no scaling, so any part larger than width x height is
   * cut off.
   */
  private static BufferedImage toBufferedImage(final Component component, Image src, final int height, final int width) {
    final BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    final Graphics graphics = bi.createGraphics();
    graphics.drawImage(src, 0, 0, null);
    graphics.dispose();
    return bi;
  }

  /**
   * Band record layout: band height, byte length, then the JPEG bytes, copied in chunks of at most
   * 10 KB.
   */
  private static void copyTempFile(final String pageFilePath, final FileHandle fileHandle, final Component component, final String ownerName, final int height, final ObjectList bandInfoList) throws Exception {
    FileHandle pageFile = new FileHandle(pageFilePath, false, false, 0, false, false, ownerName);
    int start_size;
    try {
    start_size = (int) pageFile.length();
    // The buffer is no larger than the file, so a small band allocates only what it needs.
    final byte[] da = new byte[Math.min(10 * 1024, start_size)];
    fileHandle.writeInt(height);
    fileHandle.writeInt((int) pageFile.length());
    // Copying stops at the first read that returns 0 or less.
    for (int i, offset = 0; (i = pageFile.read(da)) > 0; offset += i) {
      fileHandle.write(da, 0, i);
    }
    } finally {
    // The temporary file is closed and deleted even when the copy fails, and then bandInfoList is
    // left unchanged.
    pageFile.close();
    pageFile = null;
    FileHandle.delete(pageFilePath, ownerName);
    }
    // Record the band's height and encoded length
    bandInfoList.add(new Integer(height));
    bandInfoList.add(new Integer(start_size));
  }
}
