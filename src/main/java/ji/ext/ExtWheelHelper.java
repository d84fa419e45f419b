package ji.ext;

import java.awt.Component;
import java.io.FileOutputStream;
import java.io.IOException;

import app.document.DocumentViewer;
import ji.applet.support.AppletLog;
import ji.clip.ClipboardHelper;
import ji.v1event.EventReceiver;
import ji.v1event.ListenerRegistry;
import ji.v1event.MouseWheelForwarder;

/**
 * The extension that gives a view the mouse wheel and the clipboard. Its native part is not part
 * of this program, so the work is handed to AWT: wheel turns come through a MouseWheelForwarder
 * and the clipboard through ClipboardHelper and the system clipboard.
 */
public class ExtWheelHelper implements ListenerRegistry
  {
    private MouseWheelForwarder wheel = null;

    public synchronized void addListener(EventReceiver listener)
      {
        if (wheel == null)
          wheel = new MouseWheelForwarder("ExtWheelHelper");

        wheel.addListener(listener);
      }

    public synchronized void removeListener(EventReceiver listener)
      {
        if (wheel != null)
          wheel.removeListener(listener);
      }

    /**
     * Attaches the extension to the view: true when the view's system clipboard can be had (not
     * in a headless or sandboxed run).
     */
    public boolean attach(DocumentViewer viewer, String documentName, Component view)
      {
        try
          {
            view.getToolkit().getSystemClipboard();
            AppletLog.trace(documentName, "View extension attached to the system clipboard");
            return true;
          } catch (Exception e)
          {
            AppletLog.trace(documentName, "View extension not available: " + e);
            return false;
          }
      }

    public void detach(String documentName)
      {
        AppletLog.trace(documentName, "Native view extension detached");
      }

    public void copyText(String text, String documentName)
      {
        new ClipboardHelper(documentName).copyText(text);
      }

    /**
     * Writes the clipboard text to the file in the platform charset. False when the clipboard
     * holds no text.
     */
    public boolean pasteToFile(String path, String documentName) throws IOException
      {
        String text = new ClipboardHelper(documentName).pasteText();

        if (text == null || text.length() == 0)
          return false;

        FileOutputStream out = new FileOutputStream(path);

        try
          {
            out.write(text.getBytes());
          } finally
          {
            out.close();
          }

        return true;
      }
  }
