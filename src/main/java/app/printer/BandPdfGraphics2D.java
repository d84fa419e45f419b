/*
 * Adapts Graphics2D output onto a PDF page. Every drawing call except image drawing goes straight
 * to the wrapped iText PdfGraphics2D. Every drawImage, drawRenderedImage and drawRenderableImage
 * variant funnels into one method, which runs a ColorCountingConsumer over the image's pixels,
 * picks an encoding from the counts, and optionally builds a mask from the counted alpha. It then
 * writes the result directly into the content byte, with a matrix derived from g's current
 * transform. Image placement and links read g's transform and hints, so state set through this
 * object steers both paths.
 */
package app.printer;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGraphics2D;
import com.lowagie.text.pdf.PdfGraphics2D.HyperLinkKey;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.RenderableImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Embeds each image in a compressed form chosen by its colour count. Without an explicit mask, an
 * alpha mask is added from the counted data. Everything else is drawn by the iText graphics of the
 * content byte, which this class wraps.
 */
public class BandPdfGraphics2D extends Graphics2D {
  /**
   * Identity palette: entry i holds the byte value i. It serves as the red, green and blue
   * channels of the mask's IndexColorModel, so each index maps to the grey of the same level; for
   * example, alpha byte 200 becomes grey 200.
   */
  private static final byte[] indexPalette = new byte[256];
  static {
    for (int i = 0; i <= 0xFF; i++) {
      indexPalette[i] = (byte) i;
    }
  }

  /**
   * The iText graphics that draws all but the images, its content and the height of its page.
   */
  private final Graphics2D g;
  /**
   * Obtained from g in the private constructor, so images written here and shapes drawn through g
   * go to the content that g itself uses.
   */
  private final PdfContentByte cb;
  /**
   * Used to flip image placement from y-down user space to the y-up PDF page; it is the height
   * handed to the iText graphics.
   */
  private final float pageHeight;

  /**
   * Images are not turned into JPEG by iText; with onlyShapes, text is drawn as shapes and needs no
   * font mapper.
   */
  public BandPdfGraphics2D(PdfContentByte cb, float width, float height, FontMapper fontMapper,  boolean onlyShapes, float quality) {
    // The height given here also becomes pageHeight, so the y flip for images matches the iText
    // graphics' own page.
    this(onlyShapes ? cb.createGraphicsShapes(width, height, false, quality)
                    : cb.createGraphics(width, height, fontMapper, false, quality), height);
  }

  private BandPdfGraphics2D(Graphics2D g, float pageHeight) {
    this.g = g;
    // The cast needs g to be a PdfGraphics2D; create() depends on this when it wraps a copy of g.
    this.cb = ((PdfGraphics2D) g).getContent();
    this.pageHeight = pageHeight;
  }

  public boolean drawImage(Image img, Image mask, AffineTransform xform, Color bgcolor, ImageObserver obs) {
    // Feeds the image's pixels through its ImageProducer into the counter. The getters below block
    // until the producer reports completion, so every count and the alpha data are final before
    // they are read.
    ColorCountingConsumer counter = new ColorCountingConsumer(img.getSource());
    counter.startProduction();

    // Receives the placement matrix in getMatrix order (scale x, shear y, shear x, scale y,
    // translate x, translate y), which is also the order cb.addImage takes.
    double[] matrix = new double[6];

    // The sizes are read without an observer and serve the background rectangle, the unit-square
    // scaling and the mask raster.
    int width = img.getWidth(null);
    int height = img.getHeight(null);

    // A background colour fills the image area first, so transparent parts show it.
    if (bgcolor != null) {
      Paint oldPaint = g.getPaint();
      g.setPaint(bgcolor);
      // The rectangle goes through xform here and through g's own transform inside fill, so it
      // covers the same area the image is placed on.
      g.fill(xform.createTransformedShape(new Rectangle(0, 0, width, height)));
      g.setPaint(oldPaint);
    }

    // The unit square iText draws an image into, its top row first, goes through the image size,
    // xform and the current transform, then from y-down user space to the y-up PDF page.
    AffineTransform tx = g.getTransform();
    tx.concatenate(xform);
    tx.translate(0, height);
    tx.scale(width, height);
    AffineTransform pdf = new AffineTransform(1, 0, 0, -1, 0, pageHeight);
    pdf.concatenate(tx);
    pdf.concatenate(AffineTransform.getScaleInstance(1, -1));
    // Example: with identity transforms, a 100 by 50 image and pageHeight 800, unit point (u, v)
    // becomes (u, -v), then (100u, 50 - 50v), then (100u, 750 + 50v). That gives the matrix 100,
    // 0, 0, 50, 0, 750, so the image spans y 750 to 800, the top 50 units of the page.
    pdf.getMatrix(matrix);

    // The count stops growing at 256 distinct ARGB values, so 256 means 256 or more.
    int colors = counter.getColorCount();
    // hasBlack is true when some pixel of an alpha colour model is not fully opaque; hasAlpha is
    // true only when some alpha lies strictly between 0 and 255.
    boolean hasBlack = counter.hasNonBlackPixels();
    boolean hasAlpha = counter.hasPartialAlpha();

    boolean useJpg = false;
    boolean useG4 = false;
    boolean usePng = false;
    boolean usePng8 = false;
    boolean usePng24 = false;

    // At most two colours, each pure black or pure white once alpha is ignored, select the
    // black-and-white path; opaque black text on a transparent white background is one such case.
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
    // useJpg is still false here and hasAlpha implies hasBlack, so without an explicit mask the
    // counted alpha becomes a mask exactly when some pixel is not fully opaque.
    if (mask == null) {
      if (hasBlack && !hasAlpha && !useJpg) {
        fillGaps = true;
      }
      else if (hasAlpha && !useJpg) {
        fillGaps = true;
      }
    }

    boolean drawn = true;
    if (useG4 || usePng || usePng8 || usePng24) {
      try {
        com.lowagie.text.Image pdfImage = null;
        if (useG4) {
          // forceBW is true, so iText treats the pixels as black and white; the counter has
          // already confirmed that only black and white occur.
          pdfImage = com.lowagie.text.Image.getInstance(img, null, true);
        }
        else {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          com.objectplanet.image.f encoder = null;
          // This branch runs only with usePng or usePng24 set, so encoder gets a value before it
          // is used; the bytes it writes into baos are read back by Image.getInstance.
          if (usePng24) encoder = new com.objectplanet.image.f(2);
          else if (usePng8) encoder = new com.objectplanet.image.f(5);
          else if (usePng) encoder = new com.objectplanet.image.f(3);
          encoder.a(img, baos);
          pdfImage = com.lowagie.text.Image.getInstance(baos.toByteArray());
        }

        // An explicit mask takes precedence over the counted alpha.
        if (fillGaps || mask != null) {
          com.lowagie.text.Image pdfMask = null;
          if (mask != null) {
            // The explicit mask is also read with forceBW true, giving a black-and-white mask.
            pdfMask = com.lowagie.text.Image.getInstance(mask, null, true);
          }
          else {
            // Builds a width by height 8-bit grey image whose levels are the counted alpha bytes;
            // pixels that were fully transparent or never reported stay 0. setDataElements needs
            // buf to hold width times height bytes, the size setDimensions allocated.
            IndexColorModel icm = new IndexColorModel(8, 256, indexPalette, indexPalette, indexPalette);
            byte[] buf = counter.getAlphaData();
            WritableRaster raster = icm.createCompatibleWritableRaster(width, height);
            raster.setDataElements(0, 0, width, height, buf);
            BufferedImage altImg = new BufferedImage(icm, raster, false, null);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The same encoder class, constructed with argument 0, writes the grey mask image,
            // which Image.getInstance reads back.
            com.objectplanet.image.f encoder = new com.objectplanet.image.f(0);
            encoder.a(altImg, baos);

            pdfMask = com.lowagie.text.Image.getInstance(baos.toByteArray());
          }
          // The grey image becomes a mask on the iText image; setInverted(false) keeps its levels
          // as they are instead of flipping them.
          pdfMask.makeMask();
          pdfMask.setInverted(false);
          pdfImage.setImageMask(pdfMask);
        }
        // Placement uses the matrix derived above, so the image goes directly into cb instead of
        // through g.
        cb.addImage(pdfImage, (float)matrix[0], (float)matrix[1], (float)matrix[2], (float)matrix[3], (float)matrix[4], (float)matrix[5]);
      } catch (IOException ex1) {
        // Encoding or embedding failures are printed and make drawImage return false; the
        // hyperlink step below still runs.
        ex1.printStackTrace();
        drawn = false;
      } catch (BadElementException ex2) {
        ex2.printStackTrace();
        drawn = false;
      } catch (DocumentException ex3) {
        ex3.printStackTrace();
        drawn = false;
      }
    }

    // The hint is read from g. The link rectangle takes the translation as its lower-left corner
    // and the diagonal as its size; in the 100 by 50 example above it spans (0, 750) to (100,
    // 800).
    Object hLink = getRenderingHint(HyperLinkKey.KEY_INSTANCE);
    if (hLink != null && !(hLink.equals(HyperLinkKey.VALUE_HYPERLINKKEY_OFF))) {
      PdfAction pdfa = new PdfAction(hLink.toString());
      cb.setAction(pdfa,
          (float) matrix[4], (float) matrix[5],
          (float) (matrix[0] + matrix[4]),
          (float) (matrix[3] + matrix[5]));
    }
    return drawn;
  }

  // Every way of drawing an image ends in drawImage(img, mask, xform, bgcolor, obs).

  public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
    return drawImage(img, null, xform, null, obs);
  }

  public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
    // Routes through the bgcolor variant with no background colour.
    return drawImage(img, x, y, null, observer);
  }

  public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
    // The position becomes a pure translation used as xform.
    return drawImage(img, null, AffineTransform.getTranslateInstance(x, y), bgcolor, observer);
  }

  public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
    return drawImage(img, x, y, width, height, null, observer);
  }

  public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
    AffineTransform xform = AffineTransform.getTranslateInstance(x, y);
    // Scales the image's own size to the requested one; for example, a 200 by 100 image drawn at
    // 50 by 50 gets factors 0.25 and 0.5.
    xform.scale(width / (double) img.getWidth(observer), height / (double) img.getHeight(observer));
    return drawImage(img, null, xform, bgcolor, observer);
  }

  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
      ImageObserver observer) {
    return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
  }

  /**
   * The source rectangle is cut out by a clip and scaled onto the destination rectangle.
   */
  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
      Color bgcolor, ImageObserver observer) {
    Shape oldClip = g.getClip();
    AffineTransform oldTransform = g.getTransform();
    g.translate(dx1, dy1);
    // After these three steps, source point (sx1, sy1) lands on (dx1, dy1) and (sx2, sy2) on (dx2,
    // dy2). For example, source x 0..200 onto destination x 10..110 gives scale 0.5 and moves x
    // 100 to 60.
    g.scale((dx2 - dx1) / (double) (sx2 - sx1), (dy2 - dy1) / (double) (sy2 - sy1));
    g.translate(-sx1, -sy1);
    // The clip is in source coordinates because it is applied after the transform change; min and
    // abs allow reversed corners.
    g.clip(new Rectangle(Math.min(sx1, sx2), Math.min(sy1, sy2), Math.abs(sx2 - sx1), Math.abs(sy2 - sy1)));
    // The whole image is drawn at the source origin, and the changed transform maps it onto the
    // destination rectangle.
    boolean done = drawImage(img, 0, 0, bgcolor, observer);
    // Restores the caller's transform and clip, which were changed only for this draw.
    g.setTransform(oldTransform);
    g.setClip(oldClip);
    return done;
  }

  public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
    // A non-null op filters into a new image it creates, because the destination argument is null;
    // no observer is passed on.
    drawImage(op == null ? img : op.filter(img, null), x, y, null);
  }

  public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
    BufferedImage image;
    if (img instanceof BufferedImage) {
      image = (BufferedImage) img;
    } else {
      // An image that is not a BufferedImage is copied into a raster of its own colour model, so
      // the main drawImage can read it as a BufferedImage.
      WritableRaster raster = img.getColorModel().createCompatibleWritableRaster(img.getWidth(), img.getHeight());
      img.copyData(raster);
      image = new BufferedImage(img.getColorModel(), raster, img.getColorModel().isAlphaPremultiplied(), null);
    }
    drawImage(image, null, xform, null, null);
  }

  public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
    // The renderable image is turned into its default rendering and placed with the same xform.
    drawRenderedImage(img.createDefaultRendering(), xform);
  }

  // The rest is drawn by the iText graphics.

  public Graphics create() {
    // The copy of g is wrapped with the same pageHeight, so images drawn through the copy are
    // flipped for the same page.
    return new BandPdfGraphics2D((Graphics2D) g.create(), pageHeight);
  }

  public void dispose() {
    // Only the wrapped graphics is disposed.
    g.dispose();
  }

  public void draw(Shape s) {
    g.draw(s);
  }

  public void fill(Shape s) {
    g.fill(s);
  }

  public void drawString(String str, int x, int y) {
    g.drawString(str, x, y);
  }

  public void drawString(String str, float x, float y) {
    g.drawString(str, x, y);
  }

  public void drawString(AttributedCharacterIterator iterator, int x, int y) {
    g.drawString(iterator, x, y);
  }

  public void drawString(AttributedCharacterIterator iterator, float x, float y) {
    g.drawString(iterator, x, y);
  }

  public void drawGlyphVector(GlyphVector glyphs, float x, float y) {
    g.drawGlyphVector(glyphs, x, y);
  }

  public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
    return g.hit(rect, s, onStroke);
  }

  public GraphicsConfiguration getDeviceConfiguration() {
    return g.getDeviceConfiguration();
  }

  public void setComposite(Composite comp) {
    g.setComposite(comp);
  }

  public Composite getComposite() {
    return g.getComposite();
  }

  public void setPaint(Paint paint) {
    g.setPaint(paint);
  }

  public Paint getPaint() {
    return g.getPaint();
  }

  public void setStroke(Stroke s) {
    g.setStroke(s);
  }

  public Stroke getStroke() {
    return g.getStroke();
  }

  public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
    g.setRenderingHint(hintKey, hintValue);
  }

  public Object getRenderingHint(RenderingHints.Key hintKey) {
    // drawImage reads the hyperlink hint through this method, so hints set on this object also
    // apply to image links.
    return g.getRenderingHint(hintKey);
  }

  public void setRenderingHints(Map<?, ?> hints) {
    g.setRenderingHints(hints);
  }

  public void addRenderingHints(Map<?, ?> hints) {
    g.addRenderingHints(hints);
  }

  public RenderingHints getRenderingHints() {
    return g.getRenderingHints();
  }

  public void translate(int x, int y) {
    g.translate(x, y);
  }

  public void translate(double tx, double ty) {
    g.translate(tx, ty);
  }

  public void rotate(double theta) {
    g.rotate(theta);
  }

  public void rotate(double theta, double x, double y) {
    g.rotate(theta, x, y);
  }

  public void scale(double sx, double sy) {
    g.scale(sx, sy);
  }

  public void shear(double shx, double shy) {
    g.shear(shx, shy);
  }

  public void transform(AffineTransform tx) {
    g.transform(tx);
  }

  public void setTransform(AffineTransform tx) {
    // drawImage reads g's transform when placing images, so transforms set here move images as
    // well as shapes.
    g.setTransform(tx);
  }

  public AffineTransform getTransform() {
    return g.getTransform();
  }

  public void setBackground(Color color) {
    g.setBackground(color);
  }

  public Color getBackground() {
    return g.getBackground();
  }

  public void clip(Shape s) {
    g.clip(s);
  }

  public FontRenderContext getFontRenderContext() {
    return g.getFontRenderContext();
  }

  public Color getColor() {
    return g.getColor();
  }

  public void setColor(Color c) {
    // Colour and paint live on g; the background fill in drawImage borrows g's paint and then
    // restores it.
    g.setColor(c);
  }

  public void setPaintMode() {
    g.setPaintMode();
  }

  public void setXORMode(Color c1) {
    g.setXORMode(c1);
  }

  public Font getFont() {
    return g.getFont();
  }

  public void setFont(Font font) {
    g.setFont(font);
  }

  public FontMetrics getFontMetrics(Font f) {
    return g.getFontMetrics(f);
  }

  public Rectangle getClipBounds() {
    return g.getClipBounds();
  }

  public void clipRect(int x, int y, int width, int height) {
    g.clipRect(x, y, width, height);
  }

  public void setClip(int x, int y, int width, int height) {
    g.setClip(x, y, width, height);
  }

  public Shape getClip() {
    return g.getClip();
  }

  public void setClip(Shape clip) {
    g.setClip(clip);
  }

  public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    g.copyArea(x, y, width, height, dx, dy);
  }

  public void drawLine(int x1, int y1, int x2, int y2) {
    g.drawLine(x1, y1, x2, y2);
  }

  public void drawRect(int x, int y, int width, int height) {
    g.drawRect(x, y, width, height);
  }

  public void fillRect(int x, int y, int width, int height) {
    g.fillRect(x, y, width, height);
  }

  public void clearRect(int x, int y, int width, int height) {
    g.clearRect(x, y, width, height);
  }

  public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
  }

  public void drawOval(int x, int y, int width, int height) {
    g.drawOval(x, y, width, height);
  }

  public void fillOval(int x, int y, int width, int height) {
    g.fillOval(x, y, width, height);
  }

  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    g.drawArc(x, y, width, height, startAngle, arcAngle);
  }

  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    g.fillArc(x, y, width, height, startAngle, arcAngle);
  }

  public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
    g.drawPolyline(xPoints, yPoints, nPoints);
  }

  public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    g.drawPolygon(xPoints, yPoints, nPoints);
  }

  public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    g.fillPolygon(xPoints, yPoints, nPoints);
  }
}
