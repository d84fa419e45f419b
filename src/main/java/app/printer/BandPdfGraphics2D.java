package app.printer;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfGraphics2D;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Embeds each image in a compressed form chosen by its colour count. Without an explicit mask, an
 * alpha mask is added from the counted data.
 */
public class BandPdfGraphics2D extends PdfGraphics2D {
  /**
   * Identity grey ramp: index i is grey level i, so alpha bytes become grey values.
   */
  private static final byte[] indexPalette = new byte[256];
  static {
    for (int i = 0; i <= 0xFF; i++) {
      indexPalette[i] = (byte) i;
    }
  }

  public BandPdfGraphics2D(PdfContentByte cb, float width, float height, FontMapper fontMapper,  boolean onlyShapes, float quality) {
    super(cb, width, height, fontMapper, onlyShapes, false, quality);
  }

  public boolean drawImage(Image img, Image mask, AffineTransform xform, Color bgcolor, ImageObserver obs) {
    ColorCountingConsumer counter = new ColorCountingConsumer(img.getSource());
    // Each getter below blocks until the whole image has been counted.
    counter.startProduction();

    double[] matrix = new double[6];

    // Assumes the size is already known. With a null observer, getWidth and getHeight return -1
    // otherwise.
    int width = img.getWidth(null);
    int height = img.getHeight(null);
    int colors = counter.getColorCount();
    boolean hasBlack = counter.hasNonBlackPixels();
    boolean hasAlpha = counter.hasPartialAlpha();

    boolean useJpg = false;
    boolean useG4 = false;
    boolean usePng = false;
    boolean usePng8 = false;
    boolean usePng24 = false;

    // Black-and-white images of up to 2 colours use a forced black-and-white image. Up to 255
    // colours use palette PNG, and 256, the counting cap, uses truecolor PNG.
    if (colors <= 2 && counter.isBilevel()) {
      System.out.println("Using G4 for this band / page.");
      useG4 = true;
    }
    else if (colors <= 0x0FF) {
      usePng = true;
      System.out.println("Using Opaque PNG for this band / page.");
    }
    else {
      usePng24 = true;
      System.out.println("Using TrueColor PNG for this band / page.");
    }

    // without an explicit mask, the collected alpha values become the mask
    boolean fillGaps = false;
    if (mask == null) {
      // hasBlack is true for any pixel that is not fully opaque, so both branches mean the image
      // has some transparency.
      if (hasBlack && !hasAlpha && !useJpg) {
        fillGaps = true;
      }
      else if (hasAlpha && !useJpg) {
        fillGaps = true;
      }
    }

    if (useG4 || usePng || usePng8 || usePng24) {
      try {
        com.lowagie.text.Image pdfImage = null;
        if (useG4) {
          pdfImage = com.lowagie.text.Image.getInstance(img, null, true);
        }
        else {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          // One PNG flag is always set when G4 is not used, so encoder is never null here.
          com.objectplanet.image.f encoder = null;
          if (usePng24) encoder = new com.objectplanet.image.f(2);
          else if (usePng8) encoder = new com.objectplanet.image.f(5);
          else if (usePng) encoder = new com.objectplanet.image.f(3);
          encoder.a(img, baos);
          pdfImage = com.lowagie.text.Image.getInstance(baos.toByteArray());
        }

        if (fillGaps || mask != null) {
          com.lowagie.text.Image pdfMask = null;
          if (mask != null) {
            pdfMask = com.lowagie.text.Image.getInstance(mask, null, true);
          }
          else {
            // 8-bit grey image built from the alpha plane, where opaque pixels are 255 and
            // transparent ones 0.
            IndexColorModel icm = new IndexColorModel(8, 256, indexPalette, indexPalette, indexPalette);
            byte[] buf = counter.getAlphaData();
            // Requires width*height to match the alphaData length, which is the size the producer
            // reported.
            WritableRaster raster = icm.createCompatibleWritableRaster(width, height);
            raster.setDataElements(0, 0, width, height, buf);
            BufferedImage altImg = new BufferedImage(icm, raster, false, null);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            com.objectplanet.image.f encoder = new com.objectplanet.image.f(0);
            encoder.a(altImg, baos);

            pdfMask = com.lowagie.text.Image.getInstance(baos.toByteArray());
          }
          pdfMask.makeMask();
          // Used without inversion, so grey 255 (opaque) shows the image.
          pdfMask.setInverted(false);
          pdfImage.setImageMask(pdfMask);
        }
        super.cb.addImage(pdfImage, (float)matrix[0], (float)matrix[1], (float)matrix[2], (float)matrix[3], (float)matrix[4], (float)matrix[5]);
      } catch (IOException ex1) {
        ex1.printStackTrace();
      } catch (BadElementException ex2) {
        ex2.printStackTrace();
      } catch (DocumentException ex3) {
        ex3.printStackTrace();
      }
    }

    Object hLink = getRenderingHint(HyperLinkKey.KEY_INSTANCE);
    // A hyperlink hint adds a link action over the area taken from matrix.
    if (hLink != null && !(hLink.equals(HyperLinkKey.VALUE_HYPERLINKKEY_OFF))) {
      PdfAction pdfa = new PdfAction(hLink.toString());
      super.cb.setAction(pdfa,
          (float) matrix[4], (float) matrix[5],
          (float) (matrix[0] + matrix[4]),
          (float) (matrix[3] + matrix[5]));
    }
    // Re-applies the superclass's current fill state after the image. Index 255 is skipped.
    if (currentFillGState != 255) {
      PdfGState gs = fillGState[currentFillGState];
      super.cb.setGState(gs);
    }

    return true;
  }
}
