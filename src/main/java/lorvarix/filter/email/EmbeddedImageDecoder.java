/*
 * Turns an embedded image URL into an AWT Image. It loads the URL into a document taken from the
 * global document pool and reads back that document's rendered buffered image. The pool item that
 * describes the document is built once per decoder and then reused. Each decode acquires a pooled
 * document, loads the URL only when the document holds a different one, and releases the document
 * in every case. The first non-null image is kept and returned for every later call.
 */
package lorvarix.filter.email;

import java.awt.Image;
import java.net.URL;

import app.document.DocumentViewer;
import ji.document.pool.DocumentPoolFactory;
import ji.document.pool.DocumentPoolItem;
import ji.fileio.CacheDirectory;
import ji.logging.jiLogManagerProxy;
import app.util.Environment;
import app.util.GeneralUtil;

import valritor.logging.jiLogManager;

public class EmbeddedImageDecoder {
    private String logName;

    private DocumentViewer document;

    private DocumentPoolItem pooledToolkit = null;

    private jiLogManagerProxy logProxy;

    private Image image;

    /**
     * Only stores the viewer and log name and creates a log proxy; nothing is taken from the pool
     * until decodeImage runs.
     */
    public EmbeddedImageDecoder(String logName, DocumentViewer document) {
        if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Using custom image decoder");

        this.logName = logName;
        this.document = document;
        this.logProxy = new jiLogManagerProxy(logName);

        if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Custom image decoder created.");
    }

    /**
     * Once an image is held, every call returns it without touching the pool, whatever URL is
     * passed, null included. Before that, a null URL returns null. Errors are logged and leave the
     * image null, so a later call tries again.
     */
    public Image decodeImage(URL url) {
        if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Embedded image: " + url);

        if (this.image == null && url != null) {
            CacheDirectory cacheDirectory = CacheDirectory.getInstance(logName);
            // The pool item takes its applet, context, user agent, cache directory and error flag
            // from the viewer, and it does so on first use only.
            if (this.pooledToolkit == null) {
                this.pooledToolkit = new DocumentPoolItem(
                        GeneralUtil.getApplet(logName),
                        document.getApplet(), document.getDocumentContext(),
                        Environment.getUserAgent(),
                        cacheDirectory, logName, document,
                        true, logProxy, (document.getErrorFlag()));
            }
            String urlText = url.toExternalForm();
            DocumentPoolFactory.PooledDocument toolkit = null;
            try {
                toolkit = DocumentPoolFactory.getGlobalPool().acquire(this.pooledToolkit);
                if (toolkit != null) {
                    if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Image toolkit created " +
                            toolkit.getName());

                    Object context = toolkit.getDocument().getContext();

                    // Load only when the pooled document holds a different source; if it already
                    // holds this URL, the image it shows is rendered as it is.
                    if (context == null || !context.equals(urlText)) {
                        toolkit.refresh();
                        if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Open Image in pool Item");
                        toolkit.loadFile(urlText);
                    }
                    if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Get rendered image");
                    this.image = toolkit.getBufferedImage();
                    if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Image rendered");
                }
            } catch (Exception e) {
                jiLogManager.handleException(logName, e);
            } finally {
                if (toolkit != null) {
                    DocumentPoolFactory.getGlobalPool().release(toolkit);
                }
            }
        }

        return this.image;
    }
}
