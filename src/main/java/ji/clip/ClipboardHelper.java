/*
 * Wraps the system clipboard. copyText places a plain string, copyHtml places a ClipboardPayload
 * that carries HTML with a plain text fallback, and pasteText reads the string flavor back. Every
 * failure is caught and passed to jiLogManager with the source tag instead of being thrown.
 */
package ji.clip;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import valritor.logging.jiLogManager;

public class ClipboardHelper {
  
  /**
   * Tag passed to jiLogManager with every caught exception.
   */
  private String source;

  public ClipboardHelper(String source) {
    this.source = source;
  }
  
  public final void copyText (String str) {
    try {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      StringSelection selection = new StringSelection(str);
        
      // StringSelection also acts as its own clipboard owner, so no separate owner object is
      // needed.
      clipboard.setContents(selection, selection);
    }
    catch (Exception x) {
      jiLogManager.handleException(source, x);
    }
  }
  
  public final void copyHtml (String htmlContent, String plainText) {

    try {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      ClipboardPayload payload = new ClipboardPayload(htmlContent, plainText);
      
      // With a null owner, no lost-ownership callback is registered.
      clipboard.setContents(payload, null);
    }
    catch (Exception x) {
      jiLogManager.handleException(source, x);
    }
  }
  
  public final String pasteText () {
    
    // Stays empty when the clipboard has no contents or the read fails.
    String text = "";
    try {
      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      Transferable contents = clipboard.getContents(clipboard);

      if (contents != null) {
        // After copyHtml this yields the payload's plain text, because ClipboardPayload answers
        // stringFlavor with that text.
        text = (String) contents.getTransferData(DataFlavor.stringFlavor);
      }
    }
    catch (Exception x) {
      jiLogManager.handleException(source, x);
    }    
    return text;
  }
  
}
