package ji.toolkit;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import app.document.DocumentFileHandler;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.image.PrintTask;
import app.util.Environment;
import app.util.Environment2;
import ji.config.ServerConfig;
import ji.fileio.CacheDirectory;
import ji.v1event.AppEventSink;

/**
 * A document loaded on the server into a viewer of its own, for the server's jobs such as
 * printing to a file.
 */
public class ToolkitDocument
{
   /**
    * Prints the document's pages through a print task.
    */
   public interface PrintHandler
   {
      /**
       * @param allPages print every page, whatever the selection
       * @param pages the selected pages, by index
       * @param splitAtPageBreak start a new sheet at each page break of the document
       * @param task the task that lays out and writes the pages
       */
      public void print(boolean allPages, boolean[] pages, boolean splitAtPageBreak, PrintTask task) throws Exception;
   }

   private final DocumentViewer viewer;

   public ToolkitDocument(DocumentViewer viewer)
   {
      this.viewer = viewer;
   }

   private static int count = 0;

   /**
    * Loads the document into a new viewer in no window, set up as the window start sets up its
    * viewer (the resource folder as the root address, the environment, the cache, a viewer that
    * is no headless one, so that it reads and renders the pages, started) with the view options (by parameter name) and the licence store, and waits
    * until it has loaded, at most ten seconds, and has finished its work. The server settings
    * cachePath and resourcePath, when set, give the viewer's cache and resource folders.
    *
    * @param documentId the document's address or path
    * @throws Exception when the document does not load
    */
   public static ToolkitDocument open(String documentId, Map viewOptions, ServerConfig config) throws Exception
   {
      String name;
      synchronized (ToolkitDocument.class)
      {
         name = "toolkit" + (++count);
      }
      if (viewOptions != null)
         DocumentParameters.getConfig(name, true).applyParameters(new Hashtable(viewOptions));
      String cachePath = (config != null) ? config.getSetting("cachePath") : null;
      String resourcePath = (config != null) ? config.getSetting("resourcePath") : null;
      if (resourcePath != null)
         Environment.setRootUrl(new File(resourcePath).toURI().toURL());
      Environment2.getOrCreate(name, true, DocumentParameters.isEnabled(name, DocumentParameters.environmentFlag), false, null);
      CacheDirectory.init(name, cachePath, null, DocumentParameters.isEnabled(name, DocumentParameters.cacheEnabled),
            DocumentParameters.isEnabled(name, DocumentParameters.cacheShared), new DocumentFileHandler(name));

      DocumentViewer viewer = new DocumentViewer(false, null, null, Environment.getLicense(name), resourcePath, null,
            cachePath, name, false, false);
      if (!viewer.startDocument((AppEventSink) null))
         throw new Exception("Cannot start a viewer for " + documentId);
      viewer.openFileAt(documentId, 1);
      for (int waited = 0; !viewer.isLoaded() && waited <= 10000; waited += 100)
         Thread.sleep(100);
      if (!viewer.isLoaded() || !viewer.waitAndCheckIdle())
         throw new Exception("Cannot load " + documentId);
      return new ToolkitDocument(viewer);
   }

   public PrintHandler getPrintHandler()
   {
      return new PrintHandler()
      {
         public void print(boolean allPages, boolean[] pages, boolean splitAtPageBreak, PrintTask task)
         {
            viewer.document.printWithSelection(allPages, pages, splitAtPageBreak, task);
         }
      };
   }
}
