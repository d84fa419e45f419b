/*
 * Installs drag and drop on a document viewer through DragDrop.install and reports whether it
 * succeeded. A null viewer, a failed platform check or a thrown exception each yield false, and
 * exceptions are passed to the log manager with the caller's context.
 */
package app.awt;

import app.awt.swing.DragDrop;
import app.document.DocumentViewer;
import app.util.PlatformInfo;

import valritor.logging.jiLogManager;

/*
* Drag and drop support
*/
public class DragDropSupport 
{
  public static boolean installDropTarget(
    DocumentViewer dv,
    String context) 
  { 
    if (dv != null)
    {
      if (PlatformInfo.isPrintSupportedCached())
      {
        try
        {
          return DragDrop.install(
            dv,
            context);
        }
        catch (Exception e)
        {
          jiLogManager.handleException(context,e);
          return false;
        }
      }
      else
      {
        logDropError(
          context,
          "Drag and drop can't be "+
          "used on JRE versions less than 1.2");
      }
    }
    else
    {
      logDropError(
        context,
        "Drag and drop supplied component null");
    }
    return false;
  }
  
  private static void logDropError(
    String context,
    String s)
  {
    // Refusal messages are written only when trace level 11 is enabled.
    if (jiLogManager.isTrace(11))
    {
      jiLogManager.logAnnotText(context,s);
    }
    return;
  }
}
