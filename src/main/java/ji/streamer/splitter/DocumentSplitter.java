package ji.streamer.splitter;

import java.util.Map;

import ji.config.ServerConfig;
import ji.streamer.cache.SplitterSession;
import ji.streamer.servlet.ViewerContext;
import ji.toolkit.ToolkitDocument;

/**
 * Splits the document a request names, loaded through the viewer toolkit with the session's view
 * options. The request context is not needed to load it.
 */
public class DocumentSplitter extends ConfigurableSplitter
{
   private final boolean reload;
   private final Map viewOptions;
   private final ServerConfig config;

   public DocumentSplitter(String documentId, SplitterSession session, boolean reload, ViewerContext context,
         Map viewOptions, ServerConfig config)
   {
      super(documentId, session);
      this.reload = reload;
      this.viewOptions = viewOptions;
      this.config = config;
   }

   @Override
   public Object getDocument(Object source, boolean reload) throws SplitterException
   {
      return super.getDocument(source, reload || this.reload);
   }

   @Override
   protected Object loadDocument(Object source) throws SplitterException
   {
      try
      {
         return ToolkitDocument.open(source != null ? source.toString() : documentId, viewOptions, config);
      }
      catch (Exception e)
      {
         throw new SplitterException("Cannot load document " + documentId, e);
      }
   }
}
