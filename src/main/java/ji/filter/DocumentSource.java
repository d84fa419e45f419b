package ji.filter;

import app.document.DocumentItem;
import app.document.DocumentViewer;
import app.image.PageImage;

/**
 * The view's handle on the filter that reads one document: the view keeps it in its filter
 * fields, asks it about the document and releases its pages through it.
 */
public interface DocumentSource
{
  /** Release the filter's resources for the image (not the image itself). */
  public void release(PageImage pageImage, DocumentViewer document);

  /** Drop what the filter holds for the image. */
  public void remove(PageImage pageImage);

  /** Whether the filter is in its active (default) state. */
  public boolean isActive();

  /** The flag kept for the current page. */
  public boolean getFlags();

  /** Whether the document changed since it was loaded. */
  public boolean isModified();

  /** Whether the document can be updated. */
  public boolean isUpdatable();

  /** The name of the document or filter. */
  public String getName();

  /** A description of the document type the filter reads. */
  public String describe();

  /** The label of the page with the given 0-based index, or null. */
  public String getPageLabel(int pageIndex);

  /** Whether the filter renders at a resolution the user can choose. */
  public boolean hasResolution();

  /** The resolution the filter renders at. */
  public int getResolution();

  /** Whether the resolution is limited by the memory setting. */
  public boolean isAutoLimit();

  /** Whether the document, once loaded, holds items such as attachments. */
  public boolean hasAttachments();

  /** The document's items, or null. */
  public DocumentItem[] getAttachments() throws Exception;
}
