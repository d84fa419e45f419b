/*
 * Decodes Word documents by plugging a WordRendererFilter into the shared OfficeDecoder machinery.
 * initRenderer builds the renderer from the inherited document name, paginator, parser and font
 * finder. This decoder is passed as both the logger and the status listener. The remaining
 * overrides only delegate to the base class, but they are final and fix the log prefix.
 */
package ji.filter.office.san.docx;

import com.renririx.util.api.StatusListener;

import app.document.DocumentViewer;
import ji.filter.PageOptions;
import app.filter.office.OfficeDecoder;
import app.filter.office.OfficeMarker;
import app.image.PageImage;
import ji.logging.jiLogger;

/**
* Page Decoder implementation for the MS Word filter family.
*/

public class WordFilter extends OfficeDecoder implements OfficeMarker {
  
    public WordFilter(String pathName, DocumentViewer viewer, WordDocumentFilter filter, PageOptions options) throws Exception {
      super(pathName, viewer, filter, options);
    }

    @Override
    protected void initRenderer(jiLogger logger, StatusListener listener) throws Exception {
      renderer = new WordRendererFilter(docName, paginator, parser, this, this, fontFinder);
    } 
    
    @Override
    public final void releaseResources() {
      super.releaseResources();
    }
    
    @Override
    public final void closeDecoder(PageImage firstPage) {
      super.closeDecoder(firstPage);
    }
    
    @Override
    public final String getLogPrefix() {
      return "[MSWord] ";
    }
}
