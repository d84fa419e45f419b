/*
 * Forwards a page load unchanged to the 32-argument FilterFactory.create, which chooses the
 * filter, loads the page header and renders it when an image target is given.
 */
package ji.filter;

import java.awt.Dimension;

import app.awt.ObjectList;
import app.document.DocumentViewer;
import app.image.ImageParams;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.FileHandle;
import ji.v1event.CompletionListener;

/**
 * The view's entry to the filter registry for a document it loads from its own path.
 */
public class DocumentFilters
{
  /** The same call as FilterFactory.create. */
  public static PageImage build(Object source, FileHandle input, String name, String description, CompletionListener listener, boolean sendEvents, DocumentViewer document, String mimeType, String charsetName, String logSource, boolean fullPage, int width, int height, int pageNumber, boolean reserved, int mode, Dimension pageSize, boolean printing, boolean enabled, boolean useCache, ImageParams imageCache, ObjectList graphicsDevice, ImageSource imageTarget, boolean cropped, boolean strict, boolean interlaced, boolean keep, String filterName, String originalFilter, String originalModule, String originalFormat, String originalMimeType) throws Exception
  {
    // Argument order must match create: filterName and originalFilter are the ids tried first,
    // originalMimeType, mimeType, charsetName and originalFormat the quick-test types. The result
    // is null when no filter reads the file, and a ModuleException is thrown when the reading
    // filter cannot run here.
    return FilterFactory.create(source, input, name, description, listener, sendEvents, document, mimeType, charsetName, logSource, fullPage, width, height, pageNumber, reserved, mode, pageSize, printing, enabled, useCache, imageCache, graphicsDevice, imageTarget, cropped, strict, interlaced, keep, filterName, originalFilter, originalModule, originalFormat, originalMimeType);
  }
}
