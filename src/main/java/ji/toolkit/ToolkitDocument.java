package ji.toolkit;

import java.util.Hashtable;
import java.util.Map;

import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.image.PrintTask;
import app.util.Environment;
import ji.config.ServerConfig;
import ji.fileio.CacheDirectory;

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
    * Loads the document into a new viewer that shows nothing, set up with the view options (by
    * parameter name) and the licence store, and waits until it has loaded. The server settings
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
      CacheDirectory.init(name, cachePath, null, false, false, null);

      DocumentViewer viewer = new DocumentViewer(false, null, null, Environment.getLicense(name), resourcePath, null,
            cachePath, name, true, false);
      viewer.openFileAt(documentId, 1);
      viewer.waitForLoad();
      if (!viewer.document.isLoaded())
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
