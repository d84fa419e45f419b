package ji.filter;

import app.document.DocumentItem;
import app.document.DocumentViewer;
import app.image.PageImage;
import ji.fileio.FileHandle;
import ji.v1event.CompletionListener;

/**
 * Base of the document filters. The registry asks each filter in turn whether it reads a file
 * (acceptsMimeType, decodeStream), then fills a FilterRequest and calls loadImage for the page
 * header, processFile to render the page into the request's image target, and release when the
 * view drops the page.
 *
 * A page image's status is 0 when new, 1 while it is rendered and 2 or more once rendering
 * failed.
 */
public abstract class BaseFilter implements DocumentSource
{
  /** Name of the viewer the filter works for, used for logging and configuration. */
  protected String lock;

  public BaseFilter()
  {
  }

  public BaseFilter(String lock)
  {
    this.lock = lock;
  }

// the filter slots *************************************************************

  /**
   * Test whether the filter reads the file. Returns 0 for no, 1 for yes, 2 for a message with an
   * empty class id, 4 for yes where the platform check failed (see getStatusText) and 6 for an
   * error.
   */
  public abstract int decodeStream(FileHandle file, String name, String type, DocumentViewer document, boolean printing, String label, String logSource, CompletionListener listener, boolean lenient);

  /** Read the document and return the header of the requested page, or null. */
  protected abstract PageImage loadImage(FilterRequest request) throws Exception;

  /** Render the page loaded into request.result into request.imageTarget. */
  public abstract void processFile(FilterRequest request) throws Exception;

  /** Release the filter's resources for the image (not the image itself). */
  public abstract void release(PageImage pageImage, DocumentViewer document);

  /** Page breaks of the document, or null where the filter does not compute them. */
  public int[] computeLayout(FileHandle input, PageImage pageImage, String label) throws Exception
  {
    return null;
  }

  /** The filter's id. */
  public abstract String getFilterId();

  /** Drop what the filter holds for the image; nothing by default. */
  public void remove(PageImage pageImage)
  {
  }

  /** Release the named resource of the image; nothing by default. */
  public void releaseImage(PageImage pageImage, String name)
  {
  }

// quick tests ******************************************************************

  /** Whether the filter reads the MIME type. */
  public boolean acceptsMimeType(String mimeType, DocumentViewer document)
  {
    return false;
  }

  /** Whether the filter reads files with the extension. */
  public boolean isSupportedExtension(String extension)
  {
    return false;
  }

  /** Whether the filter is switched on for the document. */
  public boolean isSupportedType(String type)
  {
    return false;
  }

  /** Whether the filter can be used at all. */
  public boolean isAvailable()
  {
    return true;
  }

// descriptions *****************************************************************

  public String getDisplayName()
  {
    return getFilterId();
  }

  /** The name of the output format for the extension, or null. */
  public String getOutputExtension(String extension)
  {
    return null;
  }

  /** The text of the last status or error, or null. */
  public String getStatusText()
  {
    return null;
  }

  public int getRenderMode()
  {
    return 0;
  }

  public int getSupportLevel()
  {
    return 0;
  }

  public boolean isPrintable()
  {
    return false;
  }

  public boolean isThumbnailSupported()
  {
    return false;
  }

  public boolean isOptionSet(String optionName)
  {
    return false;
  }

  public boolean isSupported(String fileName)
  {
    return false;
  }

  public boolean isBurnEnabled()
  {
    return false;
  }

// DocumentSource ***************************************************************

  public boolean isActive()
  {
    return false;
  }

  public boolean getFlags()
  {
    return false;
  }

  public boolean isModified()
  {
    return false;
  }

  public boolean isUpdatable()
  {
    return false;
  }

  public String getName()
  {
    return getFilterId();
  }

  public String describe()
  {
    return getDisplayName();
  }

  public String getPageLabel(int pageIndex)
  {
    return null;
  }

  /** A filter that offers a resolution implements ResolutionProvider. */
  public boolean hasResolution()
  {
    return this instanceof ResolutionProvider;
  }

  public int getResolution()
  {
    return 0;
  }

  public boolean isAutoLimit()
  {
    return false;
  }

  public boolean hasAttachments()
  {
    return false;
  }

  public DocumentItem[] getAttachments() throws Exception
  {
    return null;
  }

// helpers **********************************************************************

  /** Mark the image as being rendered. */
  protected void prepareOutput(PageImage pageImage, String name)
  {
    if (pageImage != null) pageImage.status = 1;
  }

  /** Mark the image as failed. */
  protected void markFailed(PageImage pageImage)
  {
    if (pageImage != null) pageImage.status = 2;
  }

  /**
   * Whether the image failed; the caller then ends the image target itself, since the renderer
   * did not.
   */
  protected boolean checkImage(PageImage pageImage, String name)
  {
    return pageImage != null && pageImage.status > 1;
  }

  /** Whether rendering of the image was interrupted. */
  protected boolean isCancelled(PageImage pageImage, String name)
  {
    return pageImage != null && pageImage.interrupted;
  }

  /**
   * Load the header of a page served from the cache. The filters keep no cache of pages (the
   * Office filter asks for the page its decoder stopped at when the document was truncated), so
   * there is no header: null, and the page is not shown.
   */
  protected PageImage loadFromCache(FilterRequest request) throws Exception
  {
    return null;
  }

  /** Render a page served from the cache: with no cache there is nothing to render, and the page fails. */
  protected void renderCached(FilterRequest request) throws Exception
  {
    markFailed(request.result);
  }
}
