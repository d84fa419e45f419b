/*
 * Decodes PowerPoint presentations by plugging a PowerPointRendererFilter into the shared
 * OfficeDecoder machinery. initRenderer builds that renderer from the inherited document name,
 * paginator, parser and font finder, with this decoder serving as both logger and status listener.
 * The release and close overrides just delegate to the base class, and the log prefix is fixed.
 * All three are final, so subclasses cannot change them.
 */
package ji.filter.office.san.pptx;

import com.renririx.util.api.StatusListener;

import app.document.DocumentViewer;
import ji.filter.PageOptions;
import app.filter.office.OfficeDecoder;
import app.filter.office.OfficeMarker;
import app.image.PageImage;
import ji.logging.jiLogger;

/**
* Page Decoder implementation for the PowerPoint filter.
*/

public class PowerPointSlideFilter extends OfficeDecoder implements OfficeMarker {
      
    public PowerPointSlideFilter(String pathName, DocumentViewer viewer, PowerPointFilter filter, PageOptions options) throws Exception {
      super(pathName, viewer, filter, options);
    }

    @Override
    protected void initRenderer(jiLogger logger, StatusListener listener) throws Exception {
      renderer = new PowerPointRendererFilter(docName, paginator, parser, this, this, fontFinder);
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
      return "[MSPowerpoint] ";
    }
}
