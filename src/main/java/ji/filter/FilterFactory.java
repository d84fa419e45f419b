package ji.filter;

import java.awt.Dimension;
import java.util.Vector;

import app.awt.ObjectList;
import app.document.DocumentViewer;
import app.filter.office.asp.xlsx.ExcelFilter;
import app.image.ImageParams;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.FileHandle;
import ji.fileio.ModuleException;
import ji.filter.email.EmlFilter;
import ji.filter.email.MsgFilter;
import ji.filter.external.ExternalFilter;
import ji.filter.external.PdfDecoderConfig;
import ji.filter.office.san.docx.WordDocumentFilter;
import ji.filter.office.san.pptx.PowerPointFilter;
import ji.v1event.CompletionListener;
import valritor.logging.jiLogManager;

/**
 * The filter registry: chooses the filter that reads a file, builds the FilterRequest, loads the
 * requested page's header and, when the caller gives an image target, renders the page into it.
 * The header comes back with its filter in PageImage.filter; the view releases the page through
 * that filter.
 *
 * A filter is chosen in two rounds. First the filters whose quick test (MIME type, file
 * extension) matches are asked for a content test, then all the others in a fixed order: TIFF,
 * the platform images, Outlook messages, Word, PowerPoint, Excel, RFC 822 messages, HTML and,
 * when javaPdfDecoderEnabled is set, the plug-in PDF decoder. The
 * first whose content test (BaseFilter.decodeStream) answers 1 reads the file; one answering 4
 * reads it but not on this platform, and the load fails with its status text.
 */
public class FilterFactory
{
  /**
   * Choose a filter for the file, load the page and, with an image target, render it.
   *
   * @param filterName id of the filter to try first, or null.
   * @param originalFilter id of the filter the server used first, or null.
   * @param originalMimeType MIME type of the server's original document, or null.
   * @return the page's header with its filter, or null when no filter reads the file.
   */
  public static PageImage create(Object source, FileHandle input, String name, String description, CompletionListener listener, boolean sendEvents, DocumentViewer document, String mimeType, String charsetName, String logSource, boolean fullPage, int width, int height, int pageNumber, boolean reserved, int mode, Dimension pageSize, boolean printing, boolean enabled, boolean useCache, ImageParams imageCache, ObjectList graphicsDevice, ImageSource imageTarget, boolean cropped, boolean strict, boolean interlaced, boolean keep, String filterName, String originalFilter, String originalModule, String originalFormat, String originalMimeType) throws Exception
  {
    FilterRequest request = new FilterRequest(source, input, name, description, listener, pageNumber, sendEvents, mimeType, charsetName, document, fullPage, width, height, logSource, mode, pageSize, printing, enabled, useCache, imageCache, graphicsDevice, imageTarget, cropped, strict, interlaced);
    String[] ids = { filterName, originalFilter };
    String[] types = { originalMimeType, mimeType, charsetName, originalFormat };
    return open(request, ids, types);
  }

  /** As the 32-argument create, without the server's original document. */
  public static PageImage create(Object source, FileHandle input, String name, String description, CompletionListener listener, boolean sendEvents, DocumentViewer document, String mimeType, String charsetName, String logSource, boolean fullPage, int width, int height, int pageNumber, boolean reserved, int mode, Dimension pageSize, boolean printing, boolean enabled, boolean useCache, ImageParams imageCache, ObjectList graphicsDevice, ImageSource imageTarget, boolean cropped, boolean strict, boolean interlaced, boolean keep, String filterName, boolean fit) throws Exception
  {
    return create(source, input, name, description, listener, sendEvents, document, mimeType, charsetName, logSource, fullPage, width, height, pageNumber, reserved, mode, pageSize, printing, enabled, useCache, imageCache, graphicsDevice, imageTarget, cropped, strict, interlaced, keep, filterName, null, null, null, null);
  }

  /** As create, for a document found inside another (an attachment). */
  public static PageImage createFilter(Object source, FileHandle input, String name, String description, CompletionListener listener, boolean sendEvents, DocumentViewer document, String mimeType, String charsetName, String logSource, boolean fullPage, int width, int height, int pageNumber, boolean reserved, int mode, Dimension pageSize, boolean printing, boolean enabled, boolean useCache, ImageParams imageCache, ObjectList graphicsDevice, ImageSource imageTarget, boolean cropped, boolean strict, boolean interlaced, boolean keep) throws Exception
  {
    return create(source, input, name, description, listener, sendEvents, document, mimeType, charsetName, logSource, fullPage, width, height, pageNumber, reserved, mode, pageSize, printing, enabled, useCache, imageCache, graphicsDevice, imageTarget, cropped, strict, interlaced, keep, null, null, null, null, null);
  }

  /**
   * Choose the filter for the request, load the page and render it when there is a target.
   */
  static PageImage open(FilterRequest request, String[] ids, String[] types) throws Exception
  {
    BaseFilter filter = choose(request, ids, types);
    if (filter == null)
    {
      if (jiLogManager.isTrace(30)) jiLogManager.logText(request.logSource, "No filter reads " + request.name);
      return null;
    }
    if (jiLogManager.isTrace(30)) jiLogManager.logText(request.logSource, "Filter " + filter.getFilterId() + " reads " + request.name);

    PageImage page = filter.loadImage(request);
    if (page == null) return null;
    request.result = page;
    page.filter = filter;
    FilterRegistry.register(request.logSource, filter);

    if (request.imageTarget != null)
    {
      request.input.seek(0L);
      filter.processFile(request);
    }
    return page;
  }

  /**
   * The filter that reads the request's file, or null.
   *
   * @throws ModuleException when the filter that reads the file cannot run on this platform.
   */
  static BaseFilter choose(FilterRequest request, String[] ids, String[] types) throws Exception
  {
    Vector filters = newFilters(request.logSource);
    String extension = extensionOf(request.name);

    // Round 1: the filters named by id, then those whose quick test matches.
    Vector first = new Vector();
    for (int i = 0; i < filters.size(); i++)
    {
      BaseFilter filter = (BaseFilter) filters.elementAt(i);
      for (int j = 0; j < ids.length; j++)
        if (ids[j] != null && ids[j].equals(filter.getFilterId()) && !first.contains(filter)) first.addElement(filter);
    }
    for (int i = 0; i < filters.size(); i++)
    {
      BaseFilter filter = (BaseFilter) filters.elementAt(i);
      if (!first.contains(filter) && quickTest(filter, request, extension, types)) first.addElement(filter);
    }
    BaseFilter chosen = firstReading(first, request);
    if (chosen != null) return chosen;

    // Round 2: every other filter, in order.
    Vector rest = new Vector();
    for (int i = 0; i < filters.size(); i++)
      if (!first.contains(filters.elementAt(i))) rest.addElement(filters.elementAt(i));
    return firstReading(rest, request);
  }

  /** The filters in the order their content tests are tried. */
  private static Vector newFilters(String logSource)
  {
    Vector filters = new Vector();
    filters.addElement(new TiffFilter());
    filters.addElement(new ImageFilter());
    filters.addElement(new MsgFilter());
    filters.addElement(new WordDocumentFilter(logSource));
    filters.addElement(new PowerPointFilter(logSource));
    filters.addElement(new ExcelFilter(logSource));
    filters.addElement(new EmlFilter());
    filters.addElement(new HtmlFilter());
    PdfDecoderConfig pdf = new PdfDecoderConfig(logSource);
    if (pdf.isAvailable()) filters.addElement(new ExternalFilter(pdf));
    for (int i = 0; i < filters.size(); i++)
    {
      BaseFilter filter = (BaseFilter) filters.elementAt(i);
      if (filter.lock == null) filter.lock = logSource;
    }
    return filters;
  }

  private static boolean quickTest(BaseFilter filter, FilterRequest request, String extension, String[] types)
  {
    try
    {
      for (int i = 0; i < types.length; i++)
      {
        if (types[i] == null) continue;
        if (filter.acceptsMimeType(types[i], request.document)) return true;
        if (filter.isSupportedExtension(types[i])) return true;
      }
      return extension != null && filter.isSupportedExtension(extension);
    }
    catch (Exception e)
    {
      jiLogManager.handleException(request.logSource, e);
      return false;
    }
  }

  /** The first of the filters whose content test reads the file. */
  private static BaseFilter firstReading(Vector filters, FilterRequest request) throws Exception
  {
    String label = request.source != null ? request.source.toString() : request.name;
    for (int i = 0; i < filters.size(); i++)
    {
      BaseFilter filter = (BaseFilter) filters.elementAt(i);
      request.input.seek(0L);
      int code = filter.decodeStream(request.input, request.name, request.mimeType, request.document, request.printing, label, request.logSource, request.listener, !request.strict);
      request.input.seek(0L);
      if (code == 1) return filter;
      if (code == 4)
      {
        String text = filter.getStatusText();
        throw new ModuleException(text != null ? text : filter.getFilterId());
      }
    }
    return null;
  }

  /** The extension of a file name or URL, without query or fragment, or null. */
  static String extensionOf(String name)
  {
    if (name == null) return null;
    String path = name;
    int cut = path.indexOf('?');
    if (cut >= 0) path = path.substring(0, cut);
    cut = path.indexOf('#');
    if (cut >= 0) path = path.substring(0, cut);
    int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    int dot = path.lastIndexOf('.');
    if (dot <= slash || dot == path.length() - 1) return null;
    return path.substring(dot + 1).toLowerCase();
  }
}
