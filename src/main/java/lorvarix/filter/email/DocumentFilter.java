package lorvarix.filter.email;

import javax.swing.text.Document;

import app.document.DocumentViewer;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.FileHandle;
import ji.v1event.CompletionListener;

/**
 * Interface for filters that load a document and render its pages.
 */
public interface DocumentFilter {

  public void paintImage(PageImage pageImage, int y, int width, int lineNumber)
      throws Exception;

  public void reset();

  public void dispose();

  /**
   * Failures propagate as exceptions.
   */
  public Document loadDocument(FileHandle firstFile) throws Exception;

  public void writeOutput(FileHandle tempFile, PageImage image,
      CompletionListener completion) throws Exception;

  /**
   * Page bounds are looked up by page number. getPageCount gives the number of pages.
   */
  public int getPageStart(int pageNo);

  public int getPageEnd(int pageNo);

  /**
   * Gives the page record the text of its page and the boxes of its characters in its pixels.
   */
  public void readPageText(PageImage image) throws Exception;

  public int getPageCount();

  public void setImage(PageImage image);
  
  /**
   * Failures propagate to the caller.
   */
  public void convertPart(String type, ImageSource source,
      PageImage pageRenderer, CompletionListener completion, DocumentViewer viewer,boolean d2dEnabled) throws Exception;

  public void setScale(double d);

}
