package app.applet;

import java.awt.Dimension;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import app.document.DocumentParameters;
import app.document.PageList;
import ji.fileio.DocumentStore;
import version.res.MessageFile;
import ji.v1base.jiAppletContainer;
import ji.v1event.CompletionListener;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AnnotationManager;
import valritor.util.Decoder;

/**
 * Applet container that hosts the document viewer. It receives application events, serves as the
 * applet callback for list parsing, and supplies trace parameters to the logger.
 */
public class jiApplet
        extends jiAppletContainer
        implements ji.v1event.AppEventSink,
        valritor.util.AppletCallback, jiTraceParameterProvider {
    /**
     * Static, so a single store is shared by every instance of this class in the VM. Callers get a
     * per-log-name view from openDocumentStore rather than this object.
     */
    private static ji.fileio.DocumentStore documentStore;
    private app.document.DocumentViewer document = null;
    private String language = null;
    private String parameterText = null;
    private String optionText = null;
    private String labelText = null;
    private String archiveName2;
    private String valueText = null;
    private String entryText = null;
    private String argumentText = null;
    private String[] optionValues = null;
    private String[] entryValues = null;
    private String settingText = null;
    private String[] labelValues = null;
    private String[] argumentValues = null;
    private String[] extraValues = null;
    private String extraText = null;
    private String noteText = null;
    private String sourceText = null;
    private String resourcePath = null;
    private boolean closed = false;
    private String statusText = null;
    private String companyName = null;
    private String productName = null;
    private String productUrl = null;
    private String resEmail = null;
    private app.util.ConfigStore settings = null;
    private String[] listValues = null;
    private boolean skipInit = false;
    private Dimension appletSize = null;
    private boolean destroying = false;
    private boolean pendingOpen = false;

    /**
     * Static so it outlives this instance. Once the local installation has been removed, any later
     * start in the same VM shows the restart prompt and exits instead of running.
     */
    private static boolean restartRequired = false;

    private String[] errorList;
    private boolean localCopyPresent = false;

    String logName = null;

    /**
     * If the check throws, the previously stored flag is returned, which is false on the first
     * call.
     */
    private final boolean checkLocalCopy() {
        try {
            localCopyPresent = app.util.CacheUtil.isInstalledLocally(getCodeBase(), this, logName);
        } catch (Exception E) {
            E.printStackTrace();
        }
        return localCopyPresent;
    }

    private final void removeLocalInstallation() {
        try {
            valritor.logging.jiLogManager.logText(logName,
                    "Removing local installation...");
            app.util.CacheUtil.removeInstallation(getCodeBase(), this, logName);
            valritor.logging.jiLogManager.logText(logName, "Removed...");
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Order matters: the restart check runs before the language is set, the language is set before
     * messages are loaded, and the store is opened before the viewer is initialised.
     */
    private void startApplet() {
        if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
            valritor.logging.jiLogManager.logText(logName, "jiStart");
        }

        destroying = false;
        pendingOpen = false;

        try {
            if (app.util.GeneralUtil.isNetscapeAgent(logName)) {
                initialize();
            }

            if (resourcePath != null) {
                app.util.UrlUtil.setResourcePath(resourcePath);
            }

            // This runs before Messages.setLanguage, so the prompt is a fixed English string that
            // does not depend on translation files.
            if (restartRequired) {
                valritor.logging.jiLogManager.logText(logName, "*** User did not restart all browser instances as requested before trying to use viewONE!");
                valritor.logging.jiLogManager.logText(logName, "*** Re-promtping user (in English - because local langiage files have been removed)");
                app.graphic.MessageDialogs.showError("Please restart your browser!", null, logName);
                try {
                    // System.exit can be refused inside a browser sandbox. The exception is
                    // ignored, and the return below still stops the start.
                    System.exit(0);
                } catch (Exception exception) {
                }

                return;
            }

            version.res.Messages.setLanguage(language, logName);

            DocumentStore documentStore = openDocumentStore(resourcePath, logName);

            // A local copy is removed only when the configuration allows it. Otherwise start
            // continues with the cached copy.
            if (checkLocalCopy()) {
                if (app.util.ConfigStore.getBoolean(DocumentParameters.CAN_REMOVE_CACHED_VERSION, logName)) {
                    if (valritor.logging.jiLogManager.isTrace(11))
                        valritor.logging.jiLogManager.logText(logName, "Local removal required....");
                    // Branding is applied first so that company and product names are set on
                    // Messages before the dialog texts are fetched.
                    applyProductInfo();

                    version.res.MessageBundle locSet = loadMessages();
                    app.graphic.MessageDialogs.showError(version.res.Messages.getMessageFrom(684, logName, locSet) + "\n" + version.res.Messages.getMessageFrom(685, logName, locSet) + "\n" + version.res.Messages.getMessageFrom(686, logName, locSet) + "\n" + version.res.Messages.getMessageFrom(687, logName, locSet) + "\n" + version.res.Messages.getMessageFrom(688, logName, locSet) + "\n" + version.res.Messages.getMessageFrom(689, logName, locSet) + "\n" + version.res.Messages.getMessageFrom(690, logName, locSet) + "\n" + version.res.Messages.getMessageFrom(691, logName, locSet), null, logName);

                    removeLocalInstallation();
                    valritor.logging.jiLogManager.logText(logName, "Requesting user restarts browser.");
                    app.graphic.MessageDialogs.showError(version.res.Messages.getMessageFrom(692, logName, locSet) + "\n" + version.res.Messages.getMessageFrom(693, logName, locSet) + "\n" + version.res.Messages.getMessageFrom(694, logName, locSet) + "\n" + version.res.Messages.getMessageFrom(695, logName, locSet) + "\n" + version.res.Messages.getMessageFrom(696, logName, locSet) + "\n" + version.res.Messages.getMessageFrom(697, logName, locSet), null, logName);
                    // Set before completeRemoval and exit, so that if exit is refused, the next
                    // start in this VM takes the restart branch above.
                    restartRequired = true;
                    valritor.logging.jiLogManager.logText(logName, "User clicked OK. Ending applet to permit restart.");
                    app.util.CacheUtil.completeRemoval(getCodeBase(), logName);

                    try {
                        System.exit(0);
                    } catch (Exception exception) {
                    }
                    return;
                }

                valritor.logging.jiLogManager.logText(logName, "Unable to remove cached version due to ACMCanRemoveCachedVersion=FALSE");
                valritor.logging.jiLogManager.logText(logName, "Continuing...");
            }
            // Both flags were cleared at the top of this method. Viewer setup is skipped if either
            // has been set since then.
            if (!destroying && !pendingOpen) {
                if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
                    valritor.logging.jiLogManager.logText(logName, "jiStartA");
                }
                if (!skipInit) {
                    if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
                        valritor.logging.jiLogManager.logText(logName, "jiStartB");
                    }
                    // With a known size outside Netscape the existing viewer is only resized.
                    // Every other path does a full image initialisation.
                    if (appletSize != null && !app.util.GeneralUtil.isNetscapeAgent(logName)) {
                        if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
                            valritor.logging.jiLogManager.logText(logName, "jiStartD");
                        }

                        updateViewerBounds();
                    } else {
                        if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
                            valritor.logging.jiLogManager.logText(logName, "jiStartC");
                        }

                        initializeImage(false, documentStore, settings);
                    }
                } else {
                    if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
                        valritor.logging.jiLogManager.logText(logName, "jiStartE1");
                    }

                    initializeImage(false, documentStore, settings);
                }
            }
            if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
                valritor.logging.jiLogManager.logText(logName, "jiStartF");
            }
        } finally {
            if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
                valritor.logging.jiLogManager.logText(logName, "jiStartD");
            }
        }
        if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
            valritor.logging.jiLogManager.logText(logName, "jiStartE2");
        }
    }

    /**
     * Returns the store in every case. When no translation is loaded it holds no parsed entries,
     * and callers fall back to server messages.
     */
    private version.res.MessageBundle loadMessages() {
        String basePath = version.res.Messages.getTranslationName(logName);

        MessageFile store = new MessageFile(logName,
                "lanMessages");
        // The translation file name is the translation name plus ".v1". For example, "fr" becomes
        // "fr.v1".
        String gzDict = basePath + "." + "v1";

        byte[] buf = null;
        try {
            buf = app.util.CacheUtil.readLocalFile(getCodeBase(), gzDict, this, logName);
            if (buf != null) {
                // The local cached copy is parsed as read, without decoding.
                store.parse(null, buf, null, false);
            } else {
                valritor.logging.jiLogManager.logText(logName, "Local translation " + basePath + " not loaded, using server messages.");
            }
        } catch (Exception E) {
            // The server copy is fetched only when reading the local file throws. A null result
            // from the local read leads only to the log line above.
            try {
                URL url = new URL(getCodeBase(), gzDict);

                byte[] b = downloadBytes(url, false);
                if (b != null) {
                    new AnnotationManager();
                    // The downloaded bytes are decoded before parsing, unlike the local copy.
                    byte[] b2 = Decoder.decode(b, gzDict, null, logName);
                    store.parse(null, b2, null, false);
                } else {
                    valritor.logging.jiLogManager.logText(logName, "Server based, local translation " + basePath + " not loaded, using server messages.");
                }
            } catch (Exception E2) {
                E.printStackTrace();
            }
        }

        return store;
    }

    /**
     * Returns the whole response body, or null if any step throws. This includes a null settings
     * object at the delay lookup.
     */
    private final byte[] downloadBytes(URL u, boolean reCache) {
        try {
            byte[] image = null;
            int currentSize = 0;
            int initialByte = -1;

            URLConnection uc = app.util.GeneralUtil.openUrl(u, reCache, logName);

            // getContentLength returns -1 when the server sends no length. That case switches to
            // chunked collection below.
            int remaining = uc.getContentLength();

            InputStream in = uc.getInputStream();

            boolean isConnectionDown = false;
            if (remaining < 0) {
                isConnectionDown = true;
                remaining = in.available();
                // available() can report 0 before data arrives. Reading one byte blocks until data
                // or end of stream. A -1 result means an empty body, and any byte read is kept as
                // the first chunk.
                if (remaining == 0) {
                    initialByte = in.read();
                    if (initialByte == -1) {
                        remaining = 0;
                    } else {
                        remaining = in.available();
                    }
                }
            }

            int remainingSize = remaining;

            int remainingBytes = 0;
            // A positive value inserts an artificial sleep before every read, which lets slow
            // networks be tested.
            int simulateaTimeout = settings.getInt(DocumentParameters.SIMULATED_NET_DELAY);

            if (isConnectionDown) {
                // No content length: collect whatever is available in chunks, then join them.
                image = null;
                int startPos = 0;
                currentSize = 0;
                Vector chunks = new Vector();

                if (initialByte != -1) {
                    currentSize++;
                    byte[] resultBuffer = new byte[1];
                    resultBuffer[0] = (byte) initialByte;
                    chunks.addElement(resultBuffer);
                }

                while (remaining > 0) {
                    if (simulateaTimeout > 0) {
                        valritor.logging.jiLogManager.logText(logName, "> Net: Simulated delay(1) " + simulateaTimeout + " milliseconds: " + u);
                        valritor.util.StringUtil.sleepWithLog(simulateaTimeout, 3000, logName);
                    }

                    // The scratch buffer is reused across reads and reallocated only when more
                    // bytes are pending than it can hold.
                    if (image == null) {
                        image = new byte[remaining];
                    } else if (image.length < remaining) {
                        image = new byte[remaining];
                    }

                    // startPos stays 0 in this loop. Each read overwrites the scratch buffer, and
                    // the bytes are copied out into their own chunk.
                    int readFrom = in.read(image, startPos, remaining);
                    currentSize += readFrom;

                    if (readFrom > 0) {
                        byte[] resultBuffer = new byte[readFrom];
                        System.arraycopy(image, startPos, resultBuffer, 0, readFrom);
                        chunks.addElement(resultBuffer);
                        remaining = in.available();
                    }
                }

                // Chunks are joined in arrival order. For example, chunks of 1, 512 and 100 bytes
                // give a 613-byte array.
                image = new byte[currentSize];
                currentSize = 0;

                while (chunks.size() > 0) {
                    byte[] chunk = (byte[]) (byte[]) chunks.elementAt(0);
                    System.arraycopy(chunk, 0, image, currentSize, chunk.length);
                    currentSize += chunk.length;
                    chunks.removeElementAt(0);
                }

                in.close();

                return image;
            }

            // With a known length, one array is filled in place. For example, with a length of
            // 1000 and reads of 600 then 400, startPos goes 0, 600, 1000 and the loop ends.
            image = new byte[remaining];
            int startPos = 0;
            currentSize = 0;

            while (remaining > 0) {
                if (simulateaTimeout > 0) {
                    valritor.logging.jiLogManager.logText(logName, "> Net: Simulated delay(2) " + simulateaTimeout + " milliseconds: " + u);
                    valritor.util.StringUtil.sleepWithLog(simulateaTimeout, 3001, logName);
                }

                int readFrom = in.read(image, startPos, remaining);
                startPos += readFrom;
                remaining -= readFrom;
            }

            in.close();

            return image;
        } catch (Exception E) {
            E.printStackTrace();
            return null;
        }
    }

    /**
     * Errors during viewer shutdown are ignored so that closing always proceeds.
     */
    private final void shutdownViewer() {
        try {
            if (document != null)
                document.shutdown();
        } catch (Exception E) {
        }
    }

    /**
     * Sets branding names on Messages. Sources are applied in order, and later ones override
     * earlier ones: applet parameters, then ProductInfo when OEM branding is enabled, then the
     * fixed partner values.
     */
    private final void applyProductInfo() {
        String archiveName = null;
        if (closed) {
            String defaultMessage = null;
            String productEdition = null;

            try {
                // Each parameter is read in its own try, so one failing lookup leaves only that
                // value null.
                companyName = getParameterWithDefault("resCompany", null);
            } catch (Exception E) {
            }
            try {
                productName = getParameterWithDefault("resProduct", null);
            } catch (Exception E) {
            }

            try {
                defaultMessage = getParameterWithDefault("resProductId", null);
            } catch (Exception E) {
            }
            try {
                productEdition = getParameterWithDefault("resProductEdition", null);
            } catch (Exception E) {
            }

            if ((companyName != null) || (productName != null)) {
                // OEM branding is enabled only when resCompany contains this substring, compared
                // case-insensitively. Id and edition default to 0 when they cannot be parsed.
                if ((companyName != null) &&
                        (companyName.toLowerCase().indexOf("filenet") > -1)) {
                    settings.setEnabled(DocumentParameters.OEM_BRANDING, true);
                    if (defaultMessage != null) {
                        settings.setInt(DocumentParameters.OEM_PRODUCT_ID, app.util.GeneralUtil.parseInt(defaultMessage, 0));
                    }
                    if (productEdition != null)
                        settings.setInt(DocumentParameters.OEM_PRODUCT_EDITION, app.util.GeneralUtil.parseInt(productEdition, 0));
                }
            }
        } else {
            delimiterFor(DocumentParameters.OEM_BRANDING);
            delimiterFor(DocumentParameters.OEM_PRODUCT_ID);
            delimiterFor(DocumentParameters.OEM_PRODUCT_EDITION);
        }
        // When enabled, the ProductInfo values replace any names read from parameters above.
        if (settings.isEnabled(DocumentParameters.OEM_BRANDING)) {
            companyName = valritor.util.ProductInfo.getCompanyName();

            int annType = settings.getInt(DocumentParameters.OEM_PRODUCT_ID);
            int annTypeId = settings.getInt(DocumentParameters.OEM_PRODUCT_EDITION);

            productName = valritor.util.ProductInfo.getProductName(annType, annTypeId);

            archiveName = valritor.util.ProductInfo.getArchiveName(annType, annTypeId);

            productUrl = valritor.util.ProductInfo.getProductUrl();

            resEmail = valritor.util.ProductInfo.getSupportEmail();

            version.res.Messages.setCustomBranding(true);
        }

        // Applied after OEM branding so that these fixed values take precedence.
        if (app.util.ConfigStore.getBoolean(DocumentParameters.PARTNER_BRANDING, logName)) {
            productName = "Example Imaging";
            companyName = "Example Partner Inc.";
            productUrl = "http://partner.example";
            resEmail = "support@partner.example";

            version.res.Messages.setCustomBranding(true);
        }

        // Null values are skipped, so Messages keeps whatever it held before.
        if (companyName != null)
            version.res.Messages.setCompanyName(companyName);
        if (productName != null)
            version.res.Messages.setProductName(productName);
        if (productUrl != null)
            version.res.Messages.setProductUrl(productUrl);
        if (resEmail != null)
            version.res.Messages.setSupportEmail(resEmail);
        // archiveName2 changes only when OEM branding produced an archive name.
        if (archiveName != null)
            archiveName2 = archiveName;
    }

    /**
     * The shared store is created and registered only on the first call. Every call returns a view
     * for the given log name.
     */
    private synchronized DocumentStore openDocumentStore(String resourcePath, String logName) {
        if (documentStore == null) {
            documentStore = new DocumentStore(app.util.GeneralUtil.getLicenseFileName(logName), resourcePath, true);

            documentStore.register(logName, (CompletionListener) null, true);
        }

        if (documentStore != null)
            return documentStore.forContext(logName);
        return null;
    }

    /**
     * Does nothing once closed. Focus goes to the viewer when it is ready and present, and to the
     * applet itself otherwise.
     */
    final class FocusRequester implements Runnable {
        public void run() {
            if (!closed) {
                if (isReady6()) {
                    if (document != null)
                        document.requestFocus();
                    else
                        jiApplet.super.requestFocus();
                } else
                    jiApplet.super.requestFocus();
            }
        }
    }

    /**
     * Parameters are cached per page in the PageList metadata, so the resource is read at most
     * once per page.
     */
    private app.util.OrderedProperties loadDocumentParameters(PageList doc, int pageNumber, boolean trace)
            throws Exception {
        app.util.OrderedProperties info = doc.getMetadata(pageNumber);

        if (info == null) {
            String imageName = doc.getValue(pageNumber);
            valritor.util.AnnotationManager annotations = new valritor.util.AnnotationManager();

            if (valritor.logging.jiLogManager.isTrace(24)) {
                valritor.logging.jiLogManager.logText(logName, "Reading document parameters from: " + imageName);
            }

            byte[] b2 = version.res.ResourceLoader.readResource(9, imageName,
                    getDocumentBaseString(), 3, null, null, logName, annotations);

            // On a failed read the user is shown the path that was tried. An entry under
            // "filename" holding the error text is cached for the page, so later calls neither
            // retry nor show the dialog again.
            if (b2 == null) {
                String path = app.util.GeneralUtil.getLastPath();
                // Without a last path, the path is built from resourcePath. For example, "docs"
                // with "a.txt" gives "docs/a.txt", and with no resourcePath it gives "/a.txt".
                if (path == null) {
                    if (resourcePath != null) {
                        path = resourcePath + "/" + imageName;
                    } else {
                        path = "/" + imageName;
                    }
                }
                String title = version.res.ProductMessages.messageFor(logName);
                app.graphic.MessageDialogs.showMessageAt(title,
                        imageName + "\n ----- " + version.res.Messages.getMessage(260, logName) + " -----\n" + path,
                        this, 30, null, null, logName);
                info = new app.util.OrderedProperties(false);
                info.put("filename", app.util.UrlUtil.formatError(new FileNotFoundException(imageName), imageName, null, logName));
                doc.setMetadata(pageNumber, info);
            } else {
                info = app.util.GeneralUtil.parseKeyValues(b2, logName,
                        DocumentParameters.lookup(logName, DocumentParameters.DOCUMENT_PARAMETER_FORMAT));
                doc.setMetadata(pageNumber, info);
            }
        }
        return info;
    }

    private String[] parseList(String list) {
        return app.util.GeneralUtil.splitList(list, (valritor.util.AppletCallback) this);
    }

    /**
     * Only logs the collection when finalize tracing or applet tracing is on. No resources are
     * released here.
     */
    @Override
    public void finalize() {
        if (valritor.logging.jiLogManager.isTraceFinalize() || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose)
            valritor.logging.jiLogManager.logText(logName, "finalize ---- applet " + logName + "/" + this);
    }

    /**
     * All exceptions from startApplet are swallowed so that starting never propagates an error.
     * The finally block still logs the exit marker.
     */
    private void runStartup() {
        try {
            if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
                valritor.logging.jiLogManager.logText(logName, "jiStartAA1");
            }
            startApplet();
            if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
                valritor.logging.jiLogManager.logText(logName, "jiStartAA2");
            }
            if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
                valritor.logging.jiLogManager.logText(logName, "jiStartAA3");
            }
        } catch (Exception E) {
        } finally {
            if (valritor.logging.jiLogManager.isTrace(11) || valritor.logging.jiLogManager.showAppletMethods || valritor.logging.jiLogManager.showClose) {
                valritor.logging.jiLogManager.logText(logName, "jiStartAA4");
            }
        }
    }

    private String[] extraNames;
    private String[] extraNamesC;
    private String[] fieldList7;
    private String[] fieldList8;
    private String[] fieldList9;
}
