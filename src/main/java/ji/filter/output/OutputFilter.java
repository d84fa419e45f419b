package ji.filter.output;

import java.awt.Rectangle;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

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

  public boolean writePage(FileHandle hndlInput, CompletionListener l, DocumentViewer viewer, String doc, boolean [] writtenPgs) throws Exception {
    throw new UnsupportedOperationException("not written yet");
  }

  public boolean writeBlankPage(int pageNo, boolean [] writtenPgs) throws Exception {
    throw new UnsupportedOperationException("not written yet");
  }

  public boolean writeImage(FileHandle src, FileHandle out, String viewerDir, String docName, ImagePanel panel, DocumentViewer viewer, boolean aspectSize, boolean createCache, int pageNo, String action, Rectangle initShape, int pgSrcW, int pgSrcH, boolean updateFrame, int color, int quality, CompletionListener l, boolean ignoreAnnotations, Object initRef, boolean opaque, boolean checkExists, int lowerPage, int upperPage) throws Exception {
    throw new UnsupportedOperationException("not written yet");
  }

  public void close() {
  }

  public void setOptions(Properties options) {
    if (options != null) {
      this.options = options;
    }
  }
}
