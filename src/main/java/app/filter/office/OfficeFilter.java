package app.filter.office;

import com.renririx.io.api.StreamDetector;

import java.io.IOException;
import java.util.Hashtable;

import app.annotate.Annotation;
import app.annotate.AnnotationSet;
import app.awt.Validatable;
import app.decode.PooledImageDecoder;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.AnnotationMatcher;
import ji.filter.BaseFilter;
import ji.filter.DecoderHost;
import ji.filter.DirectFilter;
import ji.filter.FilterOptions;
import ji.filter.FilterRequest;
import ji.filter.FilterStrings;
import ji.filter.ImageReleaser;
import ji.filter.PageOptions;
import ji.filter.PageRenderer;
import ji.filter.SettingsOwner;
import app.image.PageImage;
import ji.fileio.AppletBounds;
import ji.fileio.DelegatingOutputStream;
import ji.fileio.FileHandle;
import ji.fileio.NoFileAccessException;
import ji.fileio.SourceInputStream;
import ji.fileio.StreamUtils;
import version.res.Messages;
import version.res.ResourceLoader2;
import app.util.CacheUtil;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

/**
 * Base class for Office document filters
 */
public abstract class OfficeFilter extends BaseFilter implements FilterOptions, PageRenderer, ImageReleaser,
  DecoderHost, SettingsOwner {
  protected static boolean disabled = false;

  /** Set once the library has been installed */
  protected static boolean libraryInstalled = false;

  /** Object used to decode document */
  protected OfficeDecoder decoder = null;

  /** Object used to convert file to PDF */
  protected PdfConverter pdfConverter = null;

  /**
   * Detects the type of the input stream
   */
  private StreamDetector streamDetector = null;

  /** Cached type of the input stream, -1 until detected */
  private int streamType = -1;

  /**
   * Per session filter settings
   */
  protected AppletBounds settings = null;

  /** Status message for unsupported documents */
  protected String statusText;

  @Override
  public String getDisplayName() {
    return "Office Filter " + getVersion();
  }

  /**
   * Returns the version of the filter
   */
  public String getVersion() {
    return "v1";
  }

  /**
   * Returns the major version of the filter
   */
  public int getMajorVersion() {
    return 1;
  }

  /**
   * Returns the build number of the library DLLs
   */
  public int getBuildNumber() {
    return 447;
  }

  /**
   * Extended filter classes should provide a custom prefix
   *
   * @return prefix used for logging
   */
  public abstract String getFilterPrefix();


  /**
   * Loads the First Page of the file, Attempt to correctly detect the office version
   */
  @Override
  public PageImage loadImage(FilterRequest request) throws Exception {
    // A disabled filter yields no image for any request.
    if (disabled) return null;
    PageImage pi = null;
    int max = 2;
    GeneralUtil.setReady(false);

    boolean aborted = false, error = false, downloaded = false;

    logMessage("PRO: Office Filter v" + getBuildNumber() + "...");
    // Pages already decoded are returned from the cache
    if (hasDecoder() && request.pageNumber == getDecoderType()) {
      return loadFromCache(request);
    }

    // The type is detected only on the first call for this filter instance and reused afterwards,
    // even when a later request has a different input.
    int type = detectStreamType(request.input, request.document);

    // Stream type 1 is not an Office file
    if (type == StreamDetector.STREAM_TYPE_UNKNOWN) {
      logMessage("PRO: Not a valid Office file.");
      return null;
    }

    // At most two attempts are made; the loop also stops once GeneralUtil reports ready, and each
    // exit path below either sets max to 0 or lets the count run down.
    while (max > 0 && !GeneralUtil.getReady()) {
      try {
        --max;

        try {
          // A non blank result from the install is an error
          String error2 = installLibrary(request.document, request.listener, request.logSource);
          if (!GeneralUtil.isBlank(error2)) {
            if (!disabled) {
              continue;
            }
            return null;
          }
        } finally {
          // Runs on every attempt, including the continue and return above, so the listener is
          // notified of completion once per attempt.
          if (request.listener != null) {
            request.listener.onCompletion(new Event2(request.listener, 1, ""));
          }
        }

        decoder = createDecoder(request.name, request.description, request.listener, request.logSource, request.document);

        pi = decoder.getPageImage(request, type, getDefaultDpi());

        if (pi != null) {
          if (type == StreamDetector.STREAM_TYPE_DOC) {
            pi.formatName = "Microsoft Word 1997-2003" ;
            pi.extension = "doc";
            pi.mimeType = "application/msword";
          } else if (type == StreamDetector.STREAM_TYPE_DOCX) {
            pi.formatName = "Microsoft Word 2007";
            pi.extension = "docx";
            pi.mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
          } else if (type == StreamDetector.STREAM_TYPE_PPT) {
            pi.formatName = "Microsoft PowerPoint 1997-2003";
            pi.extension = "ppt";
            pi.mimeType = "application/vnd.ms-powerpoint";
          } else if (type == StreamDetector.STREAM_TYPE_PPTX) {
            pi.formatName = "Microsoft PowerPoint 2007";
            pi.extension = "pptx";
            pi.mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
          } else if (type == StreamDetector.STREAM_TYPE_XLS) {
            pi.formatName = "Microsoft Excel 1997-2003";
            pi.extension = "xls";
            pi.mimeType = "application/vnd.ms-excel";
          } else if (type == StreamDetector.STREAM_TYPE_XLSX) {
            pi.formatName = "Microsoft Excel 2007";
            pi.extension = "xlsx";
            pi.mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
          } else {
            pi.formatName = Messages.get(1463, lock);
            logMessage("Invalid file type for Office Filter");
          }
          // A header ends the retry loop even when the format was not recognised.
          max = 0;
          logMessage("Detected format: " + pi.formatName);
        } else {
          logMessage("******** No image header returned");
          max = 0;
          return null;
        }
      }
      catch (NoClassDefFoundError e) {
        // A missing class does not end the loop, so any remaining attempt is still tried.
        downloaded = true;
        aborted = true;
        e.printStackTrace();
        logMessage("******** No Office class!...");
      }
      catch (NoFileAccessException e) {
        // Propagated unchanged; unlike other failures it never leads to a second attempt.
        throw e;
      }
      catch (Exception e) {
        jiLogManager.handleException(lock, e);

        // A second attempt is made only when the library still needs installing; otherwise the
        // loop ends and the method returns pi, which stays null when no header was decoded.
        if (ResourceLoader2.needsInstall(lock, GeneralUtil.initColorNames(),Environment.getLibraryPath(lock))) {
          downloaded = true;
          logMessage("******** Rebuilding Office decoder...");
        } else {
          max = 0;
        }
      }
      finally {
        // Runs after every attempt, including the return paths, so these messages are logged even
        // when null is returned.
        if (pi != null && pi.getHeight() == 0 && pi.getWidth() == 0) {
          logMessage("*** Header height and width are zero");
        }

        logMessage("PRO: Office loaded temp version header.");
      }
    }

    // Return first page from the cache
    if (hasDecoder() && request.pageNumber == getDecoderType()) {
      pi = loadFromCache(request);

    }

    return pi;
  }

  /**
   * Log a message to the jiViewer log file. Messages are only recorded if application level logging is active,
   * otherwise messages are ignored
   *
   * @param text message to log
   */
  protected void logMessage(String text) {
    // Either trace level 30 or 34 enables these messages.
    if (jiLogManager.isTrace(30) || jiLogManager.isTrace(34)) {
      jiLogManager.logText(lock, getFilterPrefix() + text);
    }
  }

  @Override
  public int[] computeLayout(FileHandle raf, PageImage response, String type) throws Exception {
    return null;
  }

  @Override
  public void processFile(FilterRequest request) throws Exception {

    String name = request.name;
    String type = request.description;

    if (hasDecoder() && request.pageNumber == getDecoderType()) {
      renderCached(request);
    } else {

      if (request.result != null) {
        type = String.valueOf(request.result.type);
        name = request.result.name;
      }

      // Without a decoder nothing is rendered for an uncached page.
      if (decoder != null) {
        decoder.renderBandedDib(request);
      }

    }

  }


  /**
   * Returns true as OfficeFilter supports in place rendering on the current page
   */
  @Override
  public boolean supportsInPlace() {
    return true;
  }

  /** Marks the decoder as abortable for a released page */
  @Override
  public void remove(PageImage pi) {
    try {
      // Only pages with non-blank content affect the decoder; errors are printed and not rethrown.
      if (pi != null && GeneralUtil.isBlank(pi.content) == false) {
        if (decoder != null) {
          decoder.setAbortable(true);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Marks the decoder as not abortable for a released page
   */
  @Override
  public void releaseImage(PageImage pi, String filterType) {
    try {
      if (pi != null && GeneralUtil.isBlank(pi.content) == false) {
        if (decoder != null) {
          decoder.setAbortable(false);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true if document is of a type supported by the filter, implemented by extending filters
   *
   * @param extUC extension
   * @return  true if supported extension
   */
  @Override
  public abstract boolean isSupportedExtension(String extUC);

  /**
   * Returns true if document is of a type supported by the filter, implemented by extending filters
   *
   * @param type mime type
   * @return  true if supported mime type
   */
  @Override
  public abstract boolean isSupportedType(String type);

  @Override
  public boolean isHeaderCached(PageImage pi, String pw) {
    if (decoder != null) {
      return decoder.isAborted();
    }
    return false;
  }

  /**
   * Maps a file type to its output extension
   */
  @Override
  public abstract String getOutputExtension(String extUC);

  @Override
  public String getFilterId() {
    return "Office";
  }

  /** Closes the decoder and releases its resources */
  @Override
  public void release(PageImage pi, DocumentViewer document) {
    // Page content, when present, overrides the document context as the handle; a null or blank
    // handle leaves the decoder open.
    Object handle = document.getContext();
    if (pi != null) {
      handle = pi.content;
    }

    if (handle != null && GeneralUtil.isBlank(handle.toString()) == false) {
      // DirectFilter subclasses keep their decoder; for others the field is cleared so the next
      // load builds a new one through createDecoder.
      if (decoder != null && !(this instanceof DirectFilter)) {
        decoder.closeDecoder(pi);
        decoder.releaseResources();
        decoder = null;
      }
    }

  }

  protected String installLibrary(DocumentViewer document, CompletionListener controller, String logSource) throws Exception {
    String installPath = null;

    // Download DLL libraries from Server
    if (ResourceLoader2.needsInstall(logSource,GeneralUtil.initColorNames(), Environment.getLibraryPath(logSource))) {
      logMessage("About to install MS Office Library.");

      CacheUtil.download(false, document, logSource, controller);
      // A set ready flag after the download is taken as a user abort, and the caller receives the
      // non-blank "Aborted" result.
      if (GeneralUtil.getReady()) {
        logMessage("User aborted download");
        return "Aborted";
      }
    }

    // Install the DLL libraries
    String libName = "daeja5.office.jiv2";
    // The flag is static, so the first successful install in any instance stops later instances
    // from forcing a reinstall.
    boolean force = libraryInstalled == false;
    installPath = ResourceLoader2.install(libName, CacheUtil.getDirectory(), GeneralUtil.initColorNames(), GeneralUtil.isCgFlag(), document.getInstallDirectory(),
      force, logSource, Messages.get(1721, logSource));
    if (installPath != null) {
      jiLogManager.logText(logSource, installPath);
      libraryInstalled = true;

      return null;
    }

    return null;
  }

  /**
   * Decodes a stream, implemented by extending filters
   */
  @Override
  public abstract int decodeStream(FileHandle is, String logSource,
                                   String title, DocumentViewer document,
                                   boolean fileBased, String contentType, String extension,
                                   CompletionListener controller, boolean append);

  /**
   * Returns true if the Java version is too old for the document, setting the status text
   */
  protected boolean checkFileType(DocumentViewer document) {
    boolean unssuported = PlatformInfo.isJavaBelow14(document.getDocumentId());
    if (unssuported) {
      String fileName = document == null ? "" : document.getDocumentId();
      statusText = Messages.get(1781, fileName);
    }
    return unssuported;
  }

  @Override
  public String getStatusText() {
    return statusText;
  }

  /**
   * Detects the type of the input stream once and caches it.
   */
  protected int detectStreamType(FileHandle input, DocumentViewer document) throws Exception {

    if (streamDetector == null) {
      streamDetector = new StreamDetector();
    }

    if (streamType == -1) {  // If the type has not already been determined

      SourceInputStream sis = new SourceInputStream(input);

      streamType = streamDetector.getStreamType(sis);
    }

    return streamType;
  }

  /** Returns the existing decoder, or builds a new one if there is none */
  protected OfficeDecoder createDecoder(String pfx, String containerId, CompletionListener document, String logPrefix, DocumentViewer viewer) throws Exception {
    OfficeDecoder _decoder = null;


    // The new decoder is not stored here; loadImage assigns the result to the field.
    if (decoder == null) {
      logMessage("Creating new decoder for " + pfx);
      _decoder = buildDecoder(createOptions(viewer), viewer);

    } else {
      logMessage("Using existing decoder for " + pfx);
      _decoder = decoder;
    }
    return _decoder;

  }

  /** Call this from createDecoder to actually create the decoder */
  protected abstract OfficeDecoder buildDecoder(PageOptions options, DocumentViewer document) throws Exception;

  /** Create the image decoder options */
  protected PageOptions createOptions(DocumentViewer viewer) {
    return new PooledImageDecoder(false, lock, viewer, jiLogManager.isTrace(30), getFilterPrefix());
  }

  /**
   * Returns the enabled flag from the session settings
   */
  @Override
  public boolean getEnabledFlag() {
    // Settings are consulted only when the enabled flag is configured; otherwise the default is
    // returned, and the setters below do nothing.
    if (ConfigStore.getBoolean(DocumentParameters.enabledFlag, lock)) {
      ensureSettings(lock);
      if (settings != null) {
        return settings.getFlag(GeneralUtil.defaultEnabled);
      }
    }

    return GeneralUtil.defaultEnabled;
  }

  @Override
  public int getDefaultDpi() {
    if (ConfigStore.getBoolean(DocumentParameters.enabledFlag, lock)) {
      ensureSettings(lock);
      if (settings != null) {
        return settings.getInt(200);
      }
    }

    return 200;
  }

  /**
   * Stores the enabled flag in the session settings
   */
  @Override
  public void setEnabledFlag(boolean enabled) {
    if (ConfigStore.getBoolean(DocumentParameters.enabledFlag, lock)) {
      ensureSettings(lock);
      if (settings != null) {
        settings.setFlag(enabled);
      }
    }
  }

  /**
   * Stores the DPI in the session settings
   */
  @Override
  public void setDpi(int dpi) {
    if (ConfigStore.getBoolean(DocumentParameters.enabledFlag, lock)) {
      ensureSettings(lock);
      if (settings != null) {
        settings.setInt(dpi);
      }
    }
  }


  @Override
  public boolean isLicensed() {
    return ConfigStore.getBoolean(DocumentParameters.enabledFlag, lock);
  }


  protected final void ensureSettings(String logSource) {
    try {
      if (settings == null) {
        settings = new AppletBounds(logSource);
      }
    } catch (Exception e) {
      // settings stay unavailable
    }
  }

  public AppletBounds getSettings() {
    // If no applet bounds Object found, then CREATE it
    if (settings == null) {
      ensureSettings(lock);
    }

    return settings;
  }

  /** Returns the page count of the decoder, or 0 if there is none */
  public int getDecoderState() {
    if (decoder != null) {
      return decoder.getPageCount();
    } else {
      return 0;
    }
  }

  /** Returns whether the decoder has the document opened, true if there is no decoder */

  public boolean isReady() {
    if (decoder != null) {
      return decoder.isDocOpened();
    } else {
      return true;
    }
  }

  /**
   * Saves the open file to targetFile in the given format; only pdf is supported
   */
  public void saveAs(String targetFile, int options, String docoptions, boolean append) throws IOException {
    // Only the exact lowercase "pdf" is accepted; any other value throws.
    if (docoptions.equals("pdf")) {
      convertToPdf(targetFile, options, append);
    } else {
      throw new IOException("Invalid target conversion type for file");
    }
  }

  /**
   * Converts the file that has been opened by the user to PDF
   */
  private void convertToPdf(String targetFile, int options, boolean append) throws IOException {
    logMessage("Converting file to PDF");

    if (decoder == null) {
      throw new IOException("Decoder not set, unable to save file");
    }

    DocumentRenderer renderer = decoder.getRenderer();

    if (renderer == null) {
      throw new IOException("Renderer not set, unable to save file");
    }

    // Created once and reused, so later saves keep the renderer that was current when it was first
    // created.
    if (pdfConverter == null) {
      try {
        pdfConverter = new PdfConverter(lock, renderer, renderer.logger, renderer.logPrefix);
      } catch (Exception e) {
        throw new IOException("Unable to save create PDFConverter");
      }

    }

    DelegatingOutputStream os = null;

    try {
      try {     // Obtain the new output stream
        FileHandle fh = new FileHandle(targetFile, true, false, 0, false, false, lock, false, append, false);
        os = new DelegatingOutputStream(fh);

      } catch (Exception e) {
        jiLogManager.handleException(lock, e);
        throw new IOException("File conversion failed - Unable to create file ");

      }

      try {
        // A -1 result counts as failure; the IOException thrown here is caught just below and
        // rethrown with the save-failed message.
        if (pdfConverter.convertToPdf(os, options) == -1) {
          throw new IOException("File conversion failed");
        }
      } catch (Exception e) {
        jiLogManager.handleException(lock, e);
        throw new IOException("File conversion failed - save failed");

      }
    } finally {
      // Runs on success and on every failure, including when the output stream was never created.
      StreamUtils.closeQuietly(os);

    }
  }

  // Thumbnails are not supported
  @Override
  public boolean isThumbnailSupported() {
    return false;
  }

  public String getVersionLabel() {
    return "v" + getMajorVersion();
  }

  public String getDescription() {
    return FilterStrings.get(17, lock);
  }

  public String getShortVersion() {
    return "v1";
  }

  /**
   * Returns true at the first visible annotation that matches its page image; an annotation on a
   * page beyond the array counts as a match without its bounds being checked.
   */
  public boolean hasAnnotationOnPage(AnnotationSet page, PageImage[] pages, boolean currentPageOnly, int pageNumber) {

    boolean rc = false;

    // Extract all the keys and search for any that are annotations
    for (Validatable iter = page.keys(); iter.isValid(); /* Not used */) {

      Annotation ann = page.get(iter.getName());

      if (ann.isVisible()) {

        if (!currentPageOnly ||                                 // No page restriction on search
          (currentPageOnly && ann.getPage(-1) == pageNumber)) // If searching current page only, then check
        {                                                 // if annotation is on that page

          int annotationWidth = 0;

          int annotationPage = ann.getPage(-1);
          PageImage targetPage = null;

          // Get the page on which the annotation resides
          if (annotationPage <= pages.length) {
            // Page numbers are 1-based, so page 3 is pages[2].
            targetPage = pages[annotationPage - 1];
          } else {
            // Annotation is on a page not contained in the current document, so it counts as found
            targetPage = pages[pages.length - 1];
            int rowBytes = targetPage.rowBytes;
            rc = true;
          }

          // Match the annotation bounds against the target page image
          if (!rc) {
            rc = AnnotationMatcher.matches(ann, targetPage, ann.getBounds().toRectangle(), annotationWidth);
          }

          // Stop at the first match
          if (rc == true) {
            break;
          }
        }
      }
    }

    return rc;
  }

  public Hashtable getFilterTable() {
    // These accessors delegate directly and need a decoder to be present.
    return decoder.getSubstitutedFonts();
  }

  public Hashtable getCacheTable() {
    return decoder.getRequestedFonts();
  }

  public Hashtable getRenderTable() {
    return decoder.getSubstitutedFontsAlt();
  }

  public boolean hasFlagSet(int uPageNumber) {
    return decoder.isPageUpdated(uPageNumber);
  }

  public void setFlagValue(int uPageNumber) {
    decoder.removeUpdatedPage(uPageNumber);
  }

  @Override
  public int getTileCount() {
    return decoder.getLastErrorCode();
  }

  @Override
  public boolean hasDecoder() {
    // A decoder counts only while it reports a truncated document; loadImage and processFile then
    // serve the page from the cache when the requested page equals the decoder's last page.
    if (decoder == null) {
      return false;
    } else {
      return decoder.isDocTruncated();
    }
  }

  public int getDecoderType() {
    return decoder.getLastPage();
  }

  protected abstract int getFormatId();
}
