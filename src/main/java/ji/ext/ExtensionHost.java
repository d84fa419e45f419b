package ji.ext;

import java.awt.Component;

import app.document.DocumentViewer;
import ji.applet.support.AppletLog;

/**
 * Holds the extension loaded for one document. A failed load leaves the extension not ready, so
 * the document takes its Java path.
 */
public class ExtensionHost
  {
    private final String documentName;
    private PrintExtension extension = null;

    public ExtensionHost(String documentName)
      {
        this.documentName = documentName;
      }

    /**
     * Loads the extension, whose native library is libraryName (file fileName) in at least the
     * given version, for the viewer of document iff. The extension is active once it is ready.
     *
     * @return whether the extension is ready
     */
    public boolean load(PrintExtension extension, int version, String libraryName, String fileName,
                        DocumentViewer viewer, Component owner, String iff, boolean required, Object[] state)
      {
        this.extension = extension;

        try
          {
            AppletLog.trace(documentName, "Loading extension "+libraryName+" ("+fileName+", "+version+")");
            extension.load(viewer, iff, state);
          } catch (Throwable t)
          {
            AppletLog.trace(documentName, "Extension "+libraryName+" not loaded: "+t);
            extension.setReady(false);
          }

        extension.setActive(extension.isReady());
        return extension.isReady();
      }

    /**
     * Deactivates and drops the loaded extension.
     */
    public void close()
      {
        if (extension != null)
          {
            extension.setActive(false);
            extension = null;
          }
      }
  }
