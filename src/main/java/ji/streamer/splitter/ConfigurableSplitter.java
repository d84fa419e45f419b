package ji.streamer.splitter;

import ji.streamer.cache.SplitterSession;
import ji.streamer.servlet.DocumentViewer;

/**
 * A splitter whose output is set up per request: the viewer and its size, the base of the URLs
 * written into the pages, the paging and the output mode.
 */
public abstract class ConfigurableSplitter extends Splitter
{
   protected DocumentViewer viewer;
   protected int viewerWidth, viewerHeight;
   protected String baseUrl, resourcePath;
   protected boolean absoluteUrls;
   protected boolean paged;
   protected int pageSize;
   protected int outputMode;
   protected boolean cgFlag;

   protected ConfigurableSplitter(String documentId, SplitterSession session)
   {
      super(documentId, session);
   }

   public void setViewer(DocumentViewer viewer, int width, int height)
   {
      this.viewer = viewer;
      this.viewerWidth = width;
      this.viewerHeight = height;
   }

   /**
    * A null base URL makes the written URLs relative.
    */
   public void setBaseUrl(String baseUrl, String resourcePath, boolean absoluteUrls)
   {
      this.baseUrl = baseUrl;
      this.resourcePath = resourcePath;
      this.absoluteUrls = absoluteUrls;
   }

   /**
    * Without paging the whole document is one page and the size is not used.
    */
   public void setPageSize(boolean paged, int pageSize)
   {
      this.paged = paged;
      this.pageSize = pageSize;
   }

   public void setOutputMode(int outputMode)
   {
      this.outputMode = outputMode;
   }

   public void applyCgFlag()
   {
      this.cgFlag = true;
   }
}
