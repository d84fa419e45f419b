/*
 * Recognizes Word documents and hands their decoding to a WordFilter decoder built for each
 * document. The static isSupportedFile matches a file by its extension when no URL is present, or
 * by MIME type when one is. decodeStream classifies an opened stream through the inherited
 * detectStreamType and returns a numeric status. adjustAnnotations moves mapped annotations onto a
 * newly rendered set of page images, and an annotation whose page no longer exists goes to the
 * last page. getSourceStream returns an inner wrapper filter that reuses the decoder this filter
 * holds at that moment instead of building its own.
 */
package ji.filter.office.san.docx;

import java.awt.Dimension;

import app.annotate.Annotation;
import app.annotate.AnnotationSet;
import app.awt.Validatable;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.Describable;
import ji.filter.DocumentSource;
import ji.filter.FilterLink;
import ji.filter.FormatHandler;
import ji.filter.FilterStrings;
import ji.filter.AnnotationPainter;
import ji.filter.PageOptions;
import ji.filter.SourceFilter;
import ji.filter.StreamChecker;
import ji.filter.StrictFilter;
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
 * This document filter decodes MSWord/MSWordX files
 */

public class WordDocumentFilter extends OfficeFilter implements FormatHandler, StreamChecker, Describable, StrictFilter, SourceFilter {

  //**************************************************************************
  //** Document types

    private static final String[] SUPPORTED_EXTENSIONS = new String[] {"doc", "docx"};
    /**
     * Only hasWordMimeType uses this list, when a URL is available. The first entry is the binary
     * Word type and the second is the XML-based one.
     */
    private static final String[] MIME_TYPES = new String[] {"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};

  //**************************************************************************
  //** Constructor

    public WordDocumentFilter(String locale) {
      // The locale string goes into the inherited lock field, which later selects localized
      // strings through FilterStrings and is passed to the log calls below.
      lock = locale;
    }

    @Override
    public String getFilterPrefix() {
      return "[MSWord] ";
    }

    @Override
    public String getDisplayName() {
      return "jiFilterDocX " + getVersion();
    }

    public String getLabel() {
      // Index 13 selects this filter's label from the shared string table, looked up with lock.
      return FilterStrings.get(13, lock);
    }

    @Override
    public boolean isSupportedExtension(String extension) {
      // The environment's Word name check decides support here, not SUPPORTED_EXTENSIONS, which
      // only the static isSupportedFile path reads.
      return Environment.isWordFileName(extension);
    }

    @Override
    public boolean isSupportedType(String pathName) {
      // Support is a configuration switch read for the given path, not a test of the file's
      // contents.
      return ConfigStore.getBoolean(DocumentParameters.WORD_FILTER_FLAG, pathName);
    }

    @Override
    public int getTypeCode(DocumentViewer viewer, int type) {
      // The same code is returned for every viewer and input type.
      return 17;
    }

    @Override
    public boolean isAcceptedName(String type) {
      return Environment.isOfficeFileName(type);
    }

    @Override
    protected OfficeDecoder buildDecoder(PageOptions options, DocumentViewer viewer) throws Exception {
      // Each call builds a new WordFilter bound to this filter, the viewer and the page options,
      // with lock passed as its first argument.
      return new WordFilter(lock, viewer, this, options);
    }

    /**
     * Conversions are refused outright. Without a usable URL the file name decides, so
     * "report.docx" matches. With a URL only its content type counts, and the path is ignored.
     */
    public static final boolean isSupportedFile(String filePath, String fileURL, DocumentViewer viewer, boolean isConvertable) {
      if (isConvertable) return false;
      if (!GeneralUtil.hasPath(fileURL)) { // no url available
        return hasWordExtension(filePath, viewer);
      } else {// analyze url contentType
        return hasWordMimeType(fileURL, viewer);
      }
    }

    /**
     * A path matches when it ends with a dot and a listed extension, compared case-sensitively. A
     * null path never matches.
     */
    private static boolean hasWordExtension(String filePath, DocumentViewer viewer) {
      if (filePath == null) return false;
      for (int i = 0; i < SUPPORTED_EXTENSIONS.length; i++) {
        if (filePath.endsWith("." + SUPPORTED_EXTENSIONS[i])) return true;
      }
      return false;
    }

    /**
     * The whole decision is left to GeneralUtil, which matches the URL against MIME_TYPES.
     */
    private static boolean hasWordMimeType(String fileURL, DocumentViewer viewer) {
      return GeneralUtil.matchesMimeType(fileURL, MIME_TYPES);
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
      // The status stays 0 unless the detected stream type is 2 or 3, and in that case
      // checkFileType chooses between 4 and 1.
      int decoderStatus = 0;
      try {
        int type = detectStreamType(hndlInput, viewer);
        if ((type == 2) || (type == 3)) {
          if (checkFileType(viewer)) {
            decoderStatus = 4;
          } else {
            decoderStatus = 1;
          }
        }
      } catch (Exception failed) {
        // Exceptions do not propagate: the failure is logged under lock, and the caller receives
        // status 6.
        jiLogManager.handleException(lock, failed);
        decoderStatus = 6;
      }

      return decoderStatus;
    }

    /**
     * Work happens only when viewerId equals string 17 of the table; otherwise false is returned
     * and nothing changes. Each mapped annotation from the repository's keys is placed on an image
     * from ldPic, and the result is true once any annotation has been changed.
     */
    public boolean adjustAnnotations(AnnotationSet repository, PageImage[] ldPic, String viewerId, String filePath, boolean isPageSetup, Object callback, boolean limitAdjust, int adjPage) {
      String msg;
      boolean success = false;
      if (viewerId.equals(FilterStrings.get(17, lock))) {
        Validatable itm = repository.keys();
        while (itm.isValid()) {
          Annotation anAnnotation = repository.get(itm.getName());
          // When limitAdjust is set, only annotations on adjPage are processed, and every other
          // annotation is logged and skipped.
          if (limitAdjust) {
            if (anAnnotation.getPage(-1) != adjPage) {
              msg = "page<N> - Not adjusting annotations for page " + anAnnotation.getPage(-1);
              jiLogManager.logAnnotText(lock, msg);
              continue;
            }
          }
          if (anAnnotation.isMapped() == true) {
            PageImage pgSrcImg;
            boolean adjusted = false;
            boolean migrated = false;
            // Pages are 1-based, so page 3 reads ldPic[2]. With 5 images, an annotation on page 7
            // is migrated to ldPic[4] and takes that image's own pageNumber.
            int aPageNumb = anAnnotation.getPage(-1);
            int iPageNumb;
            if (aPageNumb <= ldPic.length) {
              pgSrcImg = ldPic[aPageNumb - 1];
              iPageNumb = aPageNumb;
            } else {
              // page no longer exists: move the annotation to the last page
              migrated = true;
              adjusted = true;
              pgSrcImg = ldPic[ldPic.length - 1];
              iPageNumb = pgSrcImg.pageNumber;
            }
            Dimension annoSize = anAnnotation.getPageSize();
            // Either a migration or a change reported by AnnotationPainter.adjust makes the new
            // page, and possibly the size, stick.
            if (AnnotationPainter.adjust(anAnnotation, pgSrcImg, annoSize, 0, isPageSetup, migrated)) adjusted = true;
            if (adjusted) {
              anAnnotation.setPage(iPageNumb);
              // If the annotation carries a page size, that size is reset to the source image's
              // width and height and stored for the chosen page.
              if (annoSize != null) {
                annoSize.width = pgSrcImg.width;
                annoSize.height = pgSrcImg.height;
                anAnnotation.setSize(annoSize, iPageNumb);
              }
              // markModified(1) flags the annotation, and success makes the whole method return
              // true.
              anAnnotation.markModified(1);
              success = true;
            }
          }
        }
      }

      return success;
    }

    @Override
    public String getOutputExtension(String extension) {
      return "Microsoft Word " + getVersion();
    }

    @Override
    protected int getFormatId() {
      return 8;
    }

    /**
     * The wrapper gets its own instance linked back to this filter, but the decoder field is
     * copied now, so any decoder this filter creates later is not seen by the wrapper.
     */
    public DocumentSource getSourceStream() {
      WordFilterWrapper wrapper = new WordFilterWrapper(lock);
      wrapper.setLinkedSource(this);
      wrapper.decoder = decoder; // share this filter's decoder
      return wrapper;
    }

    /**
     * This inner subclass reports a distinct log prefix and answers createDecoder with the copied
     * decoder instead of constructing a new one.
     */
    private class WordFilterWrapper extends WordDocumentFilter implements FilterLink {
      private  DocumentSource linkedSource = null;

      public WordFilterWrapper(String locale) {
        super(locale);
      }

      @Override
      protected OfficeDecoder createDecoder(String path,
              String mime,
              CompletionListener listener,
              String crit,
              DocumentViewer viewer) throws Exception {
        // Returns the field copied in by getSourceStream. It stays null if the outer filter had no
        // decoder at that moment.
        return decoder; // use live decoder
      }

      @Override
      public String getFilterPrefix() {
        return "[MSWordT]";
      }

      public void setLinkedSource(DocumentSource target) {
        linkedSource = target;
      }
    }

}
