package ji.filter.output;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import app.document.DocumentViewer;
import app.image.ImagePanel;
import ji.fileio.FileHandle;
import ji.v1event.CompletionListener;

/**
 * Base of the output filters: holds the log name and the options, and leaves the encoding of one
 * rendered page to the subclass.
 */
public abstract class OutputFilter implements OutputWriter {

  /** Name used for logging and configuration. */
  protected String lock;

  /** Options set by setOptions. */
  protected Properties options = new Properties();

  public OutputFilter(String lockIn) {
    this.lock = lockIn;
  }

  /**
   * Encode one rendered page onto the stream. Returns false when nothing could be written.
   */
  protected abstract boolean writeRendered(RenderedImage image, OutputStream out) throws IOException;

  /** The pages writeImage and writeBlankPage keep for writePage, with their numbers (0 for a blank page). */
  private final Vector pages = new Vector();
  private final Vector numbers = new Vector();

  /**
   * Write the pages kept by writeImage and writeBlankPage to the handle, all of them when the
   * format holds several pages, else the first, and mark the written pages (from 1) in
   * writtenPgs. False when nothing was written.
   */
  public boolean writePage(FileHandle hndlInput, CompletionListener l, DocumentViewer viewer, String doc, boolean [] writtenPgs) throws Exception {
    int count = isMultiPage() ? pages.size() : Math.min(1, pages.size());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (count == 0 || !writeRendered((RenderedImage) pages.elementAt(0), out)) return false;
    if (count > 1 && !writeSequence(out, count)) return false;
    hndlInput.write(out.toByteArray());
    for (int i = 0; i < count; i++) {
      int page = ((Integer) numbers.elementAt(i)).intValue();
      if (writtenPgs != null && page >= 1 && page <= writtenPgs.length) writtenPgs[page - 1] = true;
    }
    pages.removeAllElements();
    numbers.removeAllElements();
    return true;
  }

  /**
   * Write the kept pages as one sequence with the writer of the format writeRendered put the first
   * page in. False when that format has no writer of sequences.
   */
  private boolean writeSequence(ByteArrayOutputStream out, int count) throws IOException {
    ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()));
    ImageReader reader;
    try {
      Iterator readers = ImageIO.getImageReaders(in);
      reader = readers.hasNext() ? (ImageReader) readers.next() : null;
    } finally {
      if (in != null) in.close();
    }
    ImageWriter writer = reader != null ? ImageIO.getImageWriter(reader) : null;
    if (reader != null) reader.dispose();
    if (writer == null || !writer.canWriteSequence()) return false;
    out.reset();
    ImageOutputStream stream = ImageIO.createImageOutputStream(out);
    writer.setOutput(stream);
    writer.prepareWriteSequence(null);
    for (int i = 0; i < count; i++) writer.writeToSequence(new IIOImage((RenderedImage) pages.elementAt(i), null, null), null);
    writer.endWriteSequence();
    stream.close();
    writer.dispose();
    return true;
  }

  /**
   * Keep a white page, the size of the page kept last, in place of page pageNo (from 1), which is
   * not marked written.
   */
  public boolean writeBlankPage(int pageNo, boolean [] writtenPgs) throws Exception {
    RenderedImage last = pages.isEmpty() ? null : (RenderedImage) pages.lastElement();
    BufferedImage blank = new BufferedImage(last != null ? last.getWidth() : 1, last != null ? last.getHeight() : 1, BufferedImage.TYPE_INT_RGB);
    Graphics g = blank.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, blank.getWidth(), blank.getHeight());
    g.dispose();
    pages.addElement(blank);
    numbers.addElement(new Integer(0));
    if (writtenPgs != null && pageNo >= 1 && pageNo <= writtenPgs.length) writtenPgs[pageNo - 1] = false;
    return true;
  }

  /**
   * Keep page pageNo (from 1) of the panel for writePage: with its annotations unless
   * ignoreAnnotations, cut to initShape (in page pixels) when one is given. False when the panel
   * cannot give the page.
   */
  public boolean writeImage(FileHandle src, FileHandle out, String viewerDir, String docName, ImagePanel panel, DocumentViewer viewer, boolean aspectSize, boolean createCache, int pageNo, String action, Rectangle initShape, int pgSrcW, int pgSrcH, boolean updateFrame, int color, int quality, CompletionListener l, boolean ignoreAnnotations, Object initRef, boolean opaque, boolean checkExists, int lowerPage, int upperPage) throws Exception {
    BufferedImage page = panel.renderPage(pageNo - 1, !ignoreAnnotations);
    if (page != null && initShape != null) {
      Rectangle r = initShape.intersection(new Rectangle(page.getWidth(), page.getHeight()));
      page = r.isEmpty() ? null : page.getSubimage(r.x, r.y, r.width, r.height);
    }
    if (page == null) return false;
    pages.addElement(page);
    numbers.addElement(new Integer(pageNo));
    return true;
  }

  public void close() {
  }

  public void setOptions(Properties options) {
    if (options != null) {
      this.options = options;
    }
  }
}
