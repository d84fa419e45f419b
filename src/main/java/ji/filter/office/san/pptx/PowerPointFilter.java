/*
 * Recognizes PowerPoint presentations and hands their decoding to a PowerPointSlideFilter decoder
 * built for each document. The static isSupportedFile matches a file by extension when no URL
 * exists, and by MIME type otherwise. decodeStream classifies an opened stream and returns a
 * numeric status. Annotations are never adjusted for this format. getSourceStream hands out an
 * inner wrapper that reuses the decoder this filter holds at that moment.
 */
package ji.filter.office.san.pptx;

import app.annotate.AnnotationSet;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.Describable;
import ji.filter.DocumentSource;
import ji.filter.FilterLink;
import ji.filter.FormatHandler;
import ji.filter.FilterStrings;
import ji.filter.PageOptions;
import ji.filter.SourceFilter;
import app.filter.office.OfficeDecoder;
import app.filter.office.OfficeFilter;
import app.image.PageImage;
import ji.fileio.FileHandle;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import ji.v1event.CompletionListener;

import valritor.logging.jiLogManager;

/**
 * This document filter decodes MS PowerPoint(X) files
 */

public class PowerPointFilter extends OfficeFilter implements FormatHandler, Describable, SourceFilter {

  //**************************************************************************
  //** Document types

    private static final String[] SUPPORTED_EXTENSIONS = new String[] {"ppt", "pptx"};

    /**
     * hasPptMimeType matches URLs against these three content types: two for the binary format and
     * one for the XML-based format.
     */
    private static final String[] MIME_TYPES = new String[] {
    // PowerPoint mime types
    "application/vnd.ms-powerpoint", "application/mspowerpoint",
    // PowerPointX mime types
    "application/vnd.openxmlformats-officedocument.presentationml.presentation"
    };

  //**************************************************************************
  //** Constructor

    public PowerPointFilter(String locale) {
      // The locale is stored in the inherited lock field, which the label lookup and the logging
      // below both use.
      lock = locale;
    }

    @Override
    public String getFilterPrefix() {
      return "[MSPowerPoint] ";
    }

    @Override
    public String getDisplayName() {
      return "jiFilterPptX " + getVersion();
    }

    @Override
    public String getOutputExtension(String extension) {
      return "Microsoft PowerPoint " + getVersion();
    }

    @Override
    public int getSupportLevel() {
      // A fixed support level of 3 is reported, whatever the file.
      return 3;
    }

    public String getLabel() {
      // Index 14 picks this filter's label from FilterStrings, looked up with lock.
      return FilterStrings.get(14, lock);
    }

    @Override
    public boolean isSupportedExtension(String extension) {
      // The environment's PowerPoint name check decides here; SUPPORTED_EXTENSIONS is read only by
      // the static isSupportedFile path.
      return Environment.isPowerPointFileName(extension);
    }

    @Override
    public boolean isSupportedType(String pathName) {
      // Support is decided by the PPT configuration switch for the given path, not by the file's
      // contents.
      return ConfigStore.getBoolean(DocumentParameters.PPT_FILTER_FLAG, pathName);
    }

    @Override
    public int getTypeCode(DocumentViewer viewer, int type) {
      return 17;
    }

    @Override
    public boolean isAcceptedName(String type) {
      return Environment.isOfficeFileName(type);
    }

    @Override
    protected OfficeDecoder buildDecoder(PageOptions options, DocumentViewer viewer) throws Exception {
      // Each call creates a fresh slide decoder, with lock passed as its first argument.
      return new PowerPointSlideFilter(lock, viewer, this, options);
    }

    @Override
    protected int getFormatId() {
      return 9;
    }

    /**
     * Conversions are never accepted. Without a URL the file name decides, so "slides.ppt"
     * matches. With a URL only its content type counts.
     */
    public static final boolean isSupportedFile(String filePath, String fileURL, DocumentViewer dummyViewer, boolean isConvertable) {
        if (isConvertable) return false;
        if (!GeneralUtil.hasPath(fileURL)) { // no url available
          return hasPptExtension(filePath, dummyViewer);
        } else {// analyze url contentType
          return hasPptMimeType(fileURL, dummyViewer);
        }
    }

    /**
     * A path matches when it ends with a dot followed by one of the supported extensions.
     * Comparison is case-sensitive, and null never matches.
     */
    private static boolean hasPptExtension(String filePath, DocumentViewer dummyViewer) {
      if (filePath == null) return false;
      for (int i = 0; i < SUPPORTED_EXTENSIONS.length; i++) {
        if (filePath.endsWith("." + SUPPORTED_EXTENSIONS[i])) return true;
      }
      return false;
    }

    private static boolean hasPptMimeType(String urlMime, DocumentViewer dummyViewer) {
      return GeneralUtil.matchesMimeType(urlMime, MIME_TYPES);
    }

    @Override
    public final int decodeStream(FileHandle hndlInput,
            String filePath,
            String fileDir,
            DocumentViewer viewer,
            boolean isRemote,
            String srcFile,
            String viewerID,
            CompletionListener l,
            boolean supressException) {
      // The status stays 0 unless the detected type is 4 or 5, in which case checkFileType picks 4
      // or 1. Exceptions are logged under lock and become 6 instead of propagating.
      int decoderStatus = 0;
      try {
        int type = detectStreamType(hndlInput, viewer);
        if ((type == 4) || (type == 5)) {
          if (checkFileType(viewer)) {
            decoderStatus = 4;
          } else {
            decoderStatus = 1;
          }
        }
      } catch (Exception failed) {
        jiLogManager.handleException(lock, failed);
        decoderStatus = 6;
      }

      return decoderStatus;
    }

    public boolean adjustAnnotations(AnnotationSet repository, PageImage[] ldPic, String viewerId, String filePath, boolean isPageSetup, Object callback, boolean limitAdjust, int adjPage) {
      // annotations are not adjusted for this format
      return false;
    }

    public DocumentSource getSourceStream() {
      // The decoder field is copied at this moment, so a decoder this filter creates afterwards is
      // not shared with the wrapper.
      PowerPointFilterWrapper wrapper = new PowerPointFilterWrapper(lock);
      wrapper.setLinkedSource(this);
      wrapper.decoder = decoder; // share this filter's decoder
      return wrapper;
    }

    /**
     * This inner subclass reports its own log prefix and returns the copied decoder from
     * createDecoder instead of building one.
     */
    private class PowerPointFilterWrapper extends PowerPointFilter implements FilterLink {
      private  DocumentSource linkedSource = null;

      public PowerPointFilterWrapper(String locale) {
        super(locale);
      }

      @Override
      protected OfficeDecoder createDecoder(String path,
              String mime,
              CompletionListener listener,
              String crit,
              DocumentViewer viewer) throws Exception {
        // Returns the field copied in by getSourceStream. It is null if the outer filter had none
        // then.
        return decoder; // use live decoder
      }

      @Override
      public String getFilterPrefix() {
        return "[MSPowerPointT]";
      }

      public void setLinkedSource(DocumentSource target) {
        linkedSource = target;
      }
    }
}
