package ji.toolkit;

import java.util.Map;

import app.document.DocumentViewer;
import app.image.PrintTask;
import ji.config.ServerConfig;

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

   /**
    * Loads the document the id names into a new viewer set up with the view options.
    */
   public static ToolkitDocument open(String documentId, Map viewOptions, ServerConfig config) throws Exception
   {
      throw new UnsupportedOperationException("not written yet");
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
