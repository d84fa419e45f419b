package app.document;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLConnection;

import app.annotate.Annotation;
import app.annotate.AnnotationSet;
import app.awt.Dictionary;
import app.awt.LoggingThread;
import ji.filter.DocumentSource;
import ji.filter.FilterFactory;
import ji.filter.ImageFilter;
import ji.filter.ResizableFilter;
import ji.filter.StreamFilter;
import app.image.ImageStore;
import app.image.PageImage;
import app.image.Tile;
import app.image.ViewState;
import image.api.ImageViewer;
import ji.fileio.CacheDirectory;
import ji.fileio.CountedKeyList;
import ji.fileio.FileHandle;
import ji.fileio.FormatException;
import app.net.CacheValue;
import app.net.Connection2;
import app.net.UrlEncoder;
import version.res.Messages;
import version.res.ProductMessages;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.FileTracker;
import app.util.GeneralUtil;
import app.util.MimeTypes;
import app.util.SyncBoolean;
import app.util.UrlFragment;
import ji.v1base.BasePanel;
import ji.v1event.ActionHandlerListener;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchListener;
import ji.v1event.NavigationListener;
import ji.v1event.ProgressListener;
import ji.v1event.StateListener;

import valritor.logging.jiLogManager;
import valritor.util.ThreadUtil;

public class DocumentView extends BasePanel
        implements CompletionListener, ActionHandlerListener, StateListener, ClipListener,
        ActionListener, DispatchListener, NavigationListener {

    public Object source = null;
    private Tile[] pageImages = null;
    final boolean trace = false;
    /**
     * The document reader object for the current (or pending) document
     */
    public FileHandle reader = null;
    public FileHandle secondaryReader = null;
    public DocumentSource filter = null;
    public DocumentSource pendingFilter = null;
    public DocumentSource auxFilter = null;
    public static FileHandle sharedReader = null;
    public Dictionary mainPanel;
    public Connection2 linkResolver = null;
    private boolean suspended = false;
    public boolean refreshRequired = false;
    public boolean refreshPending = false;
    public Object[] arguments = null;
    private boolean resized = false;
    /**
     * Set when the first page is left to be loaded later
     */
    private boolean pendingOpen = false;
    private boolean autoResize = false;
    private Rectangle selectionArea = new Rectangle(0, 0, 0, 0);
    private int pageCount;
    private int currentPage;
    private Dictionary displayProperties;
    private int pollInterval = 30;
    private ImageViewer renderer = null;
    private PageView overlay = null;
    private AnnotationPanel annotationPanel = null;
    private ToolPanel toolPanel = null;
    private int currentPage2 = -1;
    private Dictionary viewSettings;
    private Dictionary printSettings;
    private Dictionary userSettings;
    private int cacheKey = -1;
    private CacheDirectory buffer = null;
    private boolean aborted = false;
    private boolean cancelled3 = false;
    /**
     * Flag set while a document is being opened
     */
    private boolean loading = false;
    private SyncBoolean busyLock = new SyncBoolean(true, false);
    private String docLocation = null;
    private boolean antialias = false;
    private boolean printing = false;
    private static CountedKeyList cache = null;
    private boolean closing = false;
    private LoggingThread loaderThread = null;
    private boolean centred = false;
    private boolean blocked = false;
    private boolean disposed = false;
    private RedrawTask redrawTask = null;
    private LoadTask loadTask = null;
    private static ImageStore sharedImageStore = null;
    private FileTracker fileTracker = null;
    private boolean failed = false;
    private boolean refreshing = false;
    private Object lastResult = null;
    private Object[] customArray = null;
    private Object pendingResult = null;
    private String pendingName = null;
    private NamedTask namedTask = null;
    private boolean pageLocked = false;
    private boolean pageChanged = false;
    private int rotation = 0;
    private int opacity = 255;
    private boolean closed = false;
    private boolean showAnnotations = true;
    private String annotationId = null;
    public String documentName = null;
    private String title = null;
    private PageImage currentImage = null;
    private boolean antialias2 = false;
    private boolean hasContent = false;
    private Dimension pageSize = null;
    private int currentPageIndex2 = 0;
    private int zoomLevel = 0;
    private boolean paintPending = false;
    private boolean fitWidth2 = false;
    private String label = null;
    private DocumentSource filter1 = null;
    private PageImage currentRenderer = null;
    private boolean[] pageFlags = null;
    private String cachedKey = null;
    String cachedMimeType = null;
    Object cachedPage = null;
    Object cachedData = null;
    Object[] cachedArgs = null;
    Object[] cachedExtras = null;
    String cachedMimeType2 = null;
    boolean cachedCentred = false;

    /**
     * Thread that keeps its name so isReady can look that name up; it is ready only when
     * DocumentViewer.lookup(name) passes GeneralUtil.isSet.
     */
    private class NamedTask extends LoggingThread {
        String name = null;

        public NamedTask(String name, Runnable runnable) {
            super(name, runnable);
            this.name = name;
        }

        public boolean isReady() {
            if (GeneralUtil.isSet(DocumentViewer.lookup(name))) {
                return true;
            }
            return false;
        }
    }

    /**
     * Layout poller that allows one pass at a time per instance; a second call while one is
     * running returns at once and leaves the first pass untouched.
     */
    class RenderLoop implements Runnable {
        private SyncBoolean lock = new SyncBoolean(true, false);

        public void run() {
            // Set only by a call that found another pass running, so its outer finally does not
            // clear a lock that the running pass owns.
            boolean keepLock = false;
            try {
                // Test and set are done under the same monitor, so two threads cannot both see the
                // lock free and both start a pass.
                synchronized (lock) {
                    if (lock.get()) {
                        keepLock = true;
                        return;
                    }
                    lock.set(true);
                }
                try {
                    DocumentView.this.beginLayoutPass();
                    // The loop stops as soon as any one of the three conditions clears; an
                    // exception ends the pass without being reported.
                    while (DocumentView.this.busyLock2.get() && !DocumentView.this.cancelled3 && DocumentView.this.isBusy3()) {
                        ThreadUtil.sleep(35, 130, DocumentView.this.documentName);
                        DocumentView.this.layoutIfResized();
                    }
                } catch (Exception ex) {
                    return;
                } finally {
                    // Runs on every exit from the pass, so each beginLayoutPass is matched by
                    // exactly one endLayoutPass.
                    DocumentView.this.endLayoutPass();
                }
                return;
            } finally {
                if (!keepLock) {
                    lock.set(false);
                }
            }
        }

        public boolean isRunning() {
            return lock.get();
        }
    }

    private interface Task extends Runnable {
        public void start2();

        public void finish();
    }

    /**
     * A redraw requested while generate() is running is not lost: it sets pending again and causes
     * one more pass.
     */
    class RefreshTask implements Runnable {
        boolean pending = false;

        public void requestRedraw() {
            pending = true;
        }

        public void run() {
            try {
                // Set before the loop so at least one pass runs, even when no redraw was
                // requested.
                pending = true;
                // A stop request ends the loop even while a redraw is still pending.
                while (pending && !DocumentView.this.stopRequested) {
                    pending = false;
                    DocumentView.this.refreshLayoutAuto();
                    DocumentView.this.setGenerateEnabled(true);
                    DocumentView.this.generate();
                }
            } catch (Exception ex) {
                jiLogManager.handleException(DocumentView.this.documentName, ex);
                return;
            } finally {
                // Cleared on every exit, including after an exception, so a later refresh can
                // start a new task.
                DocumentView.this.refresher = null;
            }
        }
    }

    private class LoadState {
        public boolean started = false;
        public boolean finished = false;
    }

    /**
     * Opens a document from an Image, a String path or a URL. Returns at once when the view is
     * closed; pendingFilter is cleared even then. Waits for any open already in progress and for a
     * cancel to clear. On any exception the document is closed unless this is a reload, and the
     * exception is rethrown. loading is always cleared at the end. A reload keeps the current
     * reader, the state, and the earlier display and stamp data.
     */
    private final void openDocument(Object originalSource, String mimeType, int defaultPage, Object[] pageList,
            Object displayData, Object[] stampData, DocumentViewer viewer, boolean centred, int startRevision,
            boolean selectedOnly, boolean reload) throws Exception {
        pendingFilter = null;
        if (closed) {
            return;
        }
        Annotation ano = null;
        String contentLocation = null;
        Object sourceNew = originalSource;
        String documentClass = "None";
        String timeStampNew = "";
        String mimeType2 = "Undefined";
        String customData = null;
        String hideDocument = null;
        int hideDocumentIntro = 0;
        long totalData2 = 0L;
        long streamedData2 = 0L;
        long totalBytes = 0L;
        if (!reload) {
            resetState();
        }
        // Static, so a single list is shared by every view; the first open creates it.
        if (cache == null) {
            cache = new CountedKeyList(documentName);
        }
        try {
            // Polls every 100 ms until any other open has finished. Only after that does it wait
            // for a pending cancel to clear.
            while (loading) {
                ThreadUtil.sleep(100, 137, documentName);
            }
            while (cancelled3) {
                ThreadUtil.sleep(100, 138, documentName);
            }
            loading = true;
            // A reload keeps the open reader; a fresh open closes the previous document first.
            if (!reload && reader != null) {
                closeDocument(viewer, false);
            }
            initThumbLoader();
            blocked = false;
            currentPageIndex2 = defaultPage;
            zoomLevel = 0;
            cachedKey = null;
            fitWidth2 = false;
            this.centred = centred;
            hasContent = false;
            // A page list with more than one entry counts as content already present. pageFlags
            // gets one slot per entry. A null list leaves pageFlags as it was.
            if (pageList != null) {
                if (pageList.length > 1) {
                    hasContent = true;
                }
                pageFlags = new boolean[pageList.length];
            }
            boolean localFlag = false;
            // An Image needs no connection: nothing is resolved or downloaded, and no reader is
            // created for it later.
            if (sourceNew instanceof Image) {
                docLocation = "Import";
                antialias = false;
            } else {
                try {
                    // Any exception from this trace output is ignored, so logging cannot stop the
                    // open.
                    if (jiLogManager.isTraceNet() && !GeneralUtil.isEmpty(sourceNew.toString())) {
                        jiLogManager.logText(documentName, "");
                        jiLogManager.logText(documentName, "Opening ..." + sourceNew);
                        jiLogManager.logText(documentName, "");
                    }
                } catch (Exception ex) {
                }
                // Cleared before connecting, so figures from the previous document are never
                // reported for this one.
                GeneralUtil.timings.openTime = 0L;
                GeneralUtil.timings.connectTime = 0L;
                GeneralUtil.timings.transferTime = 0L;
                GeneralUtil.timings.renderTime = 0L;
                if (!selectedOnly) {
                    applyFlag(false);
                }
                try {
                    if (sourceNew instanceof String) {
                        String sourceString = (String) sourceNew;
                        docLocation = linkResolver.openFile(sourceString, getCredentials(), viewer, this);
                        antialias = false;
                    } else {
                        // Only client mode -1 resolves the URL before opening; every other mode
                        // opens it as given.
                        switch (viewer.getClientMode()) {
                            case -1:
                                sourceNew = resolveUrl((URL) sourceNew, defaultPage, useProxy(), documentName, true);
                                break;
                            default:
                                break;
                        }
                        Connection2.RequestCallback callback = null;
                        // For a streamer URL the request asks the server to send the page count.
                        // That count comes back in the custom header parsed further down.
                        if (isStreamerUrl((URL) sourceNew, documentName)) {
                            callback = new Connection2.RequestCallback() {
                                public void prepare(URLConnection theConnection) {
                                    theConnection.addRequestProperty("X-ReceivePageCount", "true");
                                }
                            };
                        }
                        docLocation = linkResolver.openUrl(0, rewriteUrl((URL) sourceNew, startRevision), callback, true,
                                true, getCredentials(), getRequestHeaders(), getRequestBody(), true, viewer, this,
                                (ProgressListener) renderer);
                        antialias = false;
                        contentLocation = linkResolver.getContentLocation();
                    }
                } catch (Exception ex) {
                    // An error is reported only while no content is present. The remaining
                    // handling runs only when failed is not already set.
                    jiLogManager.handleException(documentName, ex);
                    if (!hasContent) {
                        reportError(61, ex.toString(), false);
                    }
                    if (!failed) {
                        // Marks the failure, so the browser hand-off below is skipped for this
                        // source.
                        hideDocumentIntro = 1;
                        String alternateViewer;
                        if (ex instanceof FileNotFoundException) {
                            alternateViewer = viewer.getNotFoundViewer();
                        } else {
                            alternateViewer = viewer.getErrorViewer();
                        }
                        // Order matters. Developer mode or strict errors rethrow the original
                        // exception. Next, a configured alternate viewer gets a
                        // FileNotFoundException. Server mode rethrows. Only after all of these is
                        // an error document built and shown in place of the file.
                        if (GeneralUtil.isDeveloperMode() || viewer.isStrictErrors()) {
                            throw ex;
                        }
                        // An alternate viewer takes over: report the file as missing
                        if (!GeneralUtil.isEmpty(alternateViewer)) {
                            throw new FileNotFoundException(ex.getMessage());
                        }
                        if (GeneralUtil.isServerMode()) {
                            throw ex;
                        }
                        // The error document is opened like a normal file. antialias is set to
                        // true only for this case.
                        docLocation = Environment.createErrorDocument(ex, originalSource, viewer, documentName);
                        antialias = true;
                        applyFlag(true);
                    }
                }
                // Connection figures are read even after a failure and are stored on the page
                // image later.
                totalData2 = linkResolver.getConnectTime();
                streamedData2 = linkResolver.getTransferTime();
                totalBytes = linkResolver.getContentLength();
                if (!failed) {
                    // When the renderer or the overlay works locally only, the type comes from the
                    // file name instead of the connection. The same flag is passed on to the
                    // filter.
                    if (renderer != null && renderer.isLocalOnly()) {
                        localFlag = true;
                    }
                    if (overlay != null && overlay.isLocalOnly()) {
                        localFlag = true;
                    }
                    timeStampNew = linkResolver.getLastModified();
                    // Custom header, server version and server error are used only in the Pro
                    // edition. Elsewhere cachedKey stays null, so no server properties are parsed.
                    if (Environment.isPro(documentName)) {
                        cachedKey = linkResolver.getCustomHeader();
                        customData = linkResolver.getServerVersion();
                        hideDocument = linkResolver.getServerError();
                    } else {
                        String errored = linkResolver.getCustomHeader();
                        if (!GeneralUtil.isEmpty(errored)) {
                            jiLogManager.logText(documentName,
                                    "** HTTP custom paramaters are only available for Pro (" + errored + ") **");
                        }
                    }
                    if (!localFlag) {
                        documentClass = linkResolver.getMimeType();
                        mimeType2 = linkResolver.getContentType();
                        // A caller-supplied MIME type overrides the server's. When MimeTypes has
                        // no class for it, the MIME type itself is used as the class.
                        if (mimeType != null) {
                            // A user supplied MIME type
                            mimeType2 = mimeType;
                            documentClass = MimeTypes.fromMimeType(mimeType2);
                            if (documentClass == null) {
                                documentClass = mimeType2;
                            }
                        }
                    } else {
                        documentClass = MimeTypes.fromFileName(docLocation);
                        mimeType2 = documentClass;
                    }
                    if (jiLogManager.isTraceNet()) {
                        jiLogManager.logText(documentName, "File meta : Time = " + timeStampNew);
                        jiLogManager.logText(documentName, "File meta : Mime(1) = " + documentClass);
                        jiLogManager.logText(documentName, "File meta : Mime(2) = " + mimeType2);
                        jiLogManager.logText(documentName, "File meta : Custom = " + cachedKey);
                        if (!GeneralUtil.isEmpty(customData)) {
                            jiLogManager.logText(documentName, "File meta : Server Version = " + customData);
                        }
                        if (!GeneralUtil.isEmpty(hideDocument)) {
                            jiLogManager.logText(documentName, "Server error: " + hideDocument);
                        }
                    }
                }
            }
            long cacheClean = 0L;
            // The cache size is taken before caching is turned off and is stored on the page image
            // later.
            if (ConfigStore.isSet(DocumentFlags.STREAMER_CACHE, documentName)) {
                cacheClean = linkResolver.getCacheSize();
                linkResolver.setCaching(false);
            }
            // HTML and XML documents are shown in the browser instead of being opened here
            if (documentClass != null && hideDocumentIntro == 0 && !failed && GeneralUtil.canShowInBrowser(documentName)
                    && sourceNew instanceof URL) {
                // HTML and XML go to the browser only if a type is known, nothing failed, the
                // browser can be used and the source is a URL. HTML is tested first; XML is tested
                // only when the type is not HTML.
                boolean isHTML = viewer.isHtmlType(documentClass);
                boolean isXML = false;
                if (!isHTML) {
                    isXML = viewer.isXmlType(documentClass);
                }
                // Every path through this branch ends in the exception below, so the open is
                // aborted and the document closed.
                if (isHTML || isXML) {
                    String defaultViewer = null;
                    if (isHTML) {
                        defaultViewer = viewer.getHtmlViewer();
                        if (GeneralUtil.isEmpty(defaultViewer)) {
                            defaultViewer = ProductMessages.messageFor(documentName) + " HTML";
                        }
                    } else if (isXML) {
                        defaultViewer = viewer.getXmlViewer();
                        if (GeneralUtil.isEmpty(defaultViewer)) {
                            defaultViewer = ProductMessages.messageFor(documentName) + " XML";
                        }
                    }
                    URL showURL = (URL) sourceNew;
                    // The browser is given the original URL, not the streamer one, so it fetches
                    // the document itself.
                    if (isStreamerUrl(showURL, documentName)) {
                        if (jiLogManager.isTraceNet()) {
                            jiLogManager.logText(documentName, "Disabling streamer before showing document in browser");
                        }
                        showURL = getOriginalUrl(showURL, documentName);
                    }
                    // A local copy is written only when saving attachments is enabled and the URL
                    // carries the attachment parameter.
                    String startUpPage = UrlFragment.getParameter((Object) showURL.toExternalForm(),
                            DocumentFlags.getValue(documentName, DocumentFlags.ATTACHMENT_PARAM));
                    if (DocumentFlags.isEnabled(documentName, DocumentFlags.SAVE_ATTACHMENTS) && startUpPage != null) {
                        CacheValue cacheValue = linkResolver.getCached(showURL.toExternalForm(), documentName);
                        // Build a name that looks like the original document, from the cache if possible
                        String fileOnHDbaseName = null;
                        String extension = MimeTypes.fromMimeType(mimeType2);
                        // The cached file name is preferred. The extension comes from the MIME
                        // type, or from the cached name when the MIME type has none.
                        if (cacheValue != null) {
                            fileOnHDbaseName = cacheValue.fileName;
                            if (extension == null) {
                                extension = MimeTypes.fromFileName(fileOnHDbaseName);
                            }
                        }
                        // A page value that is not a number becomes 0. The base name is the URL
                        // file name up to its first dot, e.g. "a.b.pdf" gives "a".
                        if (fileOnHDbaseName == null) {
                            int pageNum;
                            try {
                                pageNum = Integer.parseInt(startUpPage);
                            } catch (NumberFormatException nfe) {
                                pageNum = 0;
                            }
                            String urlFile = new File(showURL.getFile()).getName();
                            int dot = urlFile.indexOf(".");
                            String name = dot >= 0 ? urlFile.substring(0, dot) : urlFile;
                            fileOnHDbaseName = name + name + "_attach" + pageNum + "." + extension;
                        }
                        // Temporary file the attachment is written to
                        String fileOnHD = buffer.getPath() + File.separatorChar + fileOnHDbaseName;
                        // The copy is removed when the JVM exits.
                        new File(fileOnHD).deleteOnExit();
                        FileHandle.copy(docLocation, fileOnHD, viewer, documentName);
                        // If encoding the path or showing the local copy fails, the browser is
                        // pointed at the server URL instead.
                        try {
                            String encodedString = UrlEncoder.encodeString(fileOnHD, "UTF-8", true, false);
                            Environment.showInBrowser(new File(encodedString).toURL(), defaultViewer, viewer, this,
                                    documentName, "DocHShowHTMLError");
                        } catch (Exception ex) {
                            Environment.showInBrowser(showURL, defaultViewer, viewer, this, documentName,
                                    "DocHShowHTMLError");
                        }
                    } else {
                        Environment.showInBrowser(showURL, defaultViewer, viewer, this, documentName,
                                "DocHShowHTMLError");
                    }
                    // Thrown on purpose so the open stops here once the browser has the document.
                    throw new Exception(getResourceString(659));
                }
            }
            // With no location, or after a failure, nothing is loaded and the document is closed
            // unless this is a reload.
            if (docLocation != null && !failed) {
                if (!(sourceNew instanceof Image)) {
                    reader = new FileHandle(docLocation, false, false, 0, documentName);
                }
                source = originalSource;
                this.arguments = pageList;
                // A reload keeps the display and stamp data from the earlier open.
                if (!reload) {
                    this.lastResult = displayData;
                    this.customArray = stampData;
                }
                setFileName(originalSource.toString());
                Object theDocument = sourceNew;
                // Headless viewers get the reader and the source but no filter or rendering.
                if (sourceNew != null && !viewer.isHeadless()) {
                    Dictionary myDic = null;
                    // Without a renderer the open ends here with the reader still set; loading is
                    // still cleared by the finally below.
                    if (renderer == null) {
                        return;
                    }
                    // Cleared before the new filter loads, so a server page count from the
                    // previous document does not carry over.
                    renderer.setForcedPageCount(0, true);
                    // Resets the forced page count for the image filter
                    renderer.setSeparateThumbs(false);
                    PageImage newImage;
                    if (sourceNew instanceof Image) {
                        filter = new ImageFilter();
                        newImage = ((ImageFilter) filter).load((Image) sourceNew, sourceNew.toString(), this, viewer);
                        if (newImage != null) {
                            newImage.antialias = antialias2;
                        }
                    } else {
                        beforeFilterLoad();
                        String streamType = null;
                        String strTilePattern = null;
                        String streamID = null;
                        String userInfo = null;
                        // cachedKey holds the server's custom header, which is parsed into
                        // properties here.
                        if (cachedKey != null) {
                            myDic = Connection2.parseProperties(cachedKey);
                        }
                        if (myDic != null) {
                            streamType = (String) myDic.get("originalmimetype");
                            strTilePattern = (String) myDic.get("originalfilter");
                            streamID = (String) myDic.get("originalmodule");
                            userInfo = (String) myDic.get("originalformat");
                            String streamerURL = DocumentFlags.forDocument(documentName).get(DocumentFlags.STREAMER_URL);
                            String myInt = (String) myDic.get("pagecount");
                            // A stream type without a streamer URL aborts the open. A page count
                            // without one is only logged.
                            if (streamType != null && GeneralUtil.isEmpty(streamerURL)) {
                                jiLogManager.logText(documentName, getResourceString(1807));
                                throw new Exception(getResourceString(1807));
                            }
                            if (myInt != null && GeneralUtil.isEmpty(streamerURL)) {
                                jiLogManager.logText(documentName,
                                        "The streamerURL HTML parameter should be set or the setStreamerURL javascript function should be called before attempting to stream a document");
                            }
                        }
                        newImage = FilterFactory.create(theDocument, reader, sourceNew.toString(), docLocation, this, false,
                                viewer, documentClass, mimeType2, documentName, false, pageSize.width, pageSize.height,
                                defaultPage, false, currentPage2, getSize(), false, jiLogManager.isTrace(7), false,
                                getImageCache(), myDic, null, false, false, false, selectedOnly || localFlag, null,
                                strTilePattern, streamID, userInfo, streamType);
                        if (newImage != null) {
                            DocumentSource filterNew = newImage.filter;
                            filter = filterNew;
                            // Stream filters are wrapped unless the view is in simple mode or
                            // wrapping is disabled. The null check below also covers the wrapped
                            // result.
                            if (filterNew instanceof StreamFilter && !isSimpleMode()
                                    && !DocumentFlags.isEnabled(documentName, DocumentFlags.NO_STREAM_WRAP)) {
                                newImage = renderer.wrapStream(filterNew, newImage, theDocument, reader,
                                        sourceNew.toString(), docLocation, this, false, viewer, documentClass, mimeType2,
                                        documentName, false, pageSize.width, pageSize.height, defaultPage, false,
                                        currentPage2, getSize(), false, jiLogManager.isTrace(7), false, getImageCache(),
                                        myDic, null, false, false, false, selectedOnly || localFlag);
                            }
                        }
                        if (newImage == null) {
                            throw new Exception("Filter load failed");
                        }
                        // The filter is taken from the final, possibly wrapped, image. It is then
                        // kept only by the view: the image's own reference is cleared below.
                        filter = newImage.filter;
                        currentRenderer = newImage;
                        filter1 = newImage.filter;
                        jiLogManager.logAnnotText(documentName, "Loaded filter: " + filter.getName());
                        newImage.antialias = antialias2;
                        // The first flag records whether the filter can be updated.
                        if (pageFlags != null) {
                            pageFlags[0] = filter.isUpdatable();
                        }
                        newImage.filter = null;
                    }
                    newImage.contentLocation = contentLocation;
                    newImage.timeStamp = timeStampNew;
                    // In developer mode the types are copied only when the filter left the type
                    // "Undefined". Otherwise the connection's types always replace the filter's.
                    if (GeneralUtil.isDeveloperMode()) {
                        if (documentClass != null && newImage.mimeType.equals("Undefined")) {
                            newImage.mimeType = documentClass;
                            newImage.mimeType2 = mimeType2;
                        }
                    } else {
                        newImage.mimeType = documentClass;
                        newImage.mimeType2 = mimeType2;
                    }
                    newImage.connectTime = totalData2;
                    newImage.transferTime = streamedData2;
                    newImage.contentLength = totalBytes;
                    GeneralUtil.timings.connectTime = newImage.connectTime;
                    GeneralUtil.timings.transferTime = newImage.transferTime;
                    GeneralUtil.timings.renderTime = 0L;
                    newImage.source = sourceNew.toString();
                    newImage.location = docLocation;
                    if (ConfigStore.isSet(DocumentFlags.STREAMER_CACHE, documentName)) {
                        newImage.cacheSize = cacheClean;
                    }
                    renderer.setForcedPageCount(0, true);
                    if (overlay != null) {
                        overlay.setForcedPageCount(0, true);
                    }
                    if (!GeneralUtil.isEmpty(customData)) {
                        newImage.serverVersion = customData;
                    }
                    if (!GeneralUtil.isEmpty(hideDocument)) {
                        newImage.serverError = hideDocument;
                    }
                    // An explicit page list fixes the page count to its length, and the server
                    // properties below are not read.
                    if (this.arguments != null) {
                        pageCount = this.arguments.length;
                    } else {
                        pageCount = newImage.getPageCount();
                        if (myDic != null) {
                            // Redaction URL from the source: a source that already has a query
                            // gets "&", so "s?doc=1" becomes "s?doc=1&cmd=redact&burn=true".
                            if (Connection2.hasFlag(documentName, myDic, "burn")) {
                                String streamerURL = newImage.source;
                                if (!GeneralUtil.isEmpty(streamerURL)) {
                                    int operator = '?';
                                    if (streamerURL.indexOf('?') > -1) {
                                        operator = '&';
                                    }
                                    String redactURL = streamerURL + (char) operator + "cmd=redact" + (char) operator
                                            + "burn=true";
                                    viewer.setRedactionUrl(redactURL, false);
                                    if (jiLogManager.isTrace(3)) {
                                        jiLogManager.logText(documentName, "Redaction URL set from server:  " + redactURL);
                                    }
                                    viewer.setFlag(DocumentFlags.REDACTION_BURN, true);
                                }
                            }
                            newImage.protectedDoc = Connection2.isProtected(documentName, myDic);
                            String fileData = (String) myDic.get("sourcelength");
                            // A source length from the server is accepted only where streaming is
                            // allowed; otherwise the open fails. Text that does not parse gives 0.
                            if (!GeneralUtil.isEmpty(fileData)) {
                                if (!Environment.isStreamingAllowed(documentName)) {
                                    throw new FormatException(Messages.get(1357, documentName));
                                }
                                newImage.sourceLength = GeneralUtil.parseLong(fileData, 0L);
                            }
                            String pageCountData = (String) myDic.get("pagecount");
                            // A positive server page count replaces the filter's count. Zero or
                            // text that does not parse leaves the filter's count in place.
                            if (!GeneralUtil.isEmpty(pageCountData)) {
                                zoomLevel = GeneralUtil.parseInt(pageCountData, 0);
                                if (zoomLevel > 0) {
                                    // Page count is known from the server
                                    pageCount = zoomLevel;
                                    newImage.setPageCount(pageCount);
                                    newImage.serverPageCount = zoomLevel;
                                    hasContent = true;
                                    // When "pagecountcomplete" is absent it counts as true.
                                    boolean forceZoom = GeneralUtil.parseBoolean((String) myDic.get("pagecountcomplete"), true);
                                    renderer.setForcedPageCount(zoomLevel, forceZoom);
                                    // Any non-empty value turns separate thumbnails on, including
                                    // "false".
                                    if (!GeneralUtil.isEmpty((String) myDic.get("separatethumbs"))) {
                                        fitWidth2 = true;
                                    }
                                    renderer.setSeparateThumbs(fitWidth2);
                                    overlay.setSeparateThumbs(fitWidth2);
                                }
                            }
                            // Text that does not parse counts as false.
                            String searchableData = (String) myDic.get("searchable");
                            if (!GeneralUtil.isEmpty(searchableData)) {
                                paintPending = GeneralUtil.parseBoolean(searchableData, false);
                            }
                        }
                    }
                    renderer.setPageImages(pageImages);
                    // A remembered page is restored unless the page is locked; a negative cacheKey
                    // means there is none.
                    if (!pageLocked && cacheKey >= 0) {
                        restorePage(cacheKey, true);
                    }
                    renderer.attach(reader, newImage.source, newImage.source, docLocation, this.arguments, this.arguments,
                            displayData != null, filter, newImage, mainPanel, linkResolver, annotationId, originalSource,
                            this.centred, selectedOnly || localFlag);
                    try {
                        // An annotation id moves the start page to that annotation's page. Lookup
                        // errors are printed and do not stop the open.
                        if (annotationId != null) {
                            AnnotationSet anoSet = getSelectedAnnotation();
                            if (anoSet != null) {
                                ano = anoSet.find(annotationId);
                                if (ano != null) {
                                    defaultPage = ano.getPage(-1);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // When currentPage2 is 0, or on a reload, the page load is deferred and its
                    // arguments are kept in the cached fields.
                    if (currentPage2 != 0 && !reload) {
                        loadPage(currentPage2, documentClass, defaultPage, originalSource, pageList, displayData, stampData,
                                viewer, centred, mimeType2, newImage, selectedOnly || localFlag);
                    } else {
                        // Keep the arguments for loading the page later
                        cachedMimeType = documentClass;
                        cachedPage = originalSource;
                        cachedArgs = pageList;
                        cachedData = displayData;
                        cachedExtras = stampData;
                        cachedCentred = centred;
                        cachedMimeType2 = mimeType2;
                        pendingOpen = true;
                    }
                    // The start page is capped at getZoom() and raised to at least 1, e.g. 12 with
                    // getZoom() 10 gives 10, and 0 gives 1.
                    if (defaultPage > getZoom()) {
                        currentPage = getZoom();
                    } else {
                        currentPage = defaultPage;
                    }
                    currentPage = Math.max(currentPage, 1);
                    try {
                        // Page events are off while the first page is shown, so listeners do not
                        // react to it; the finally turns them back on even after an error.
                        renderer.setPageEventsEnabled(false);
                        // Only in mode 0 is the page shown here; otherwise blocked records that it
                        // has not been shown yet.
                        if (currentPage2 == 0) {
                            renderer.showPage(currentPage, cacheKey);
                        } else {
                            blocked = true;
                        }
                        if (overlay != null) {
                            overlay.setCurrentPage(currentPage);
                        }
                    } finally {
                        renderer.setPageEventsEnabled(true);
                    }
                    try {
                        // Repaint is held off while the state changes below, so the view repaints
                        // once when it is turned back on.
                        renderer.setRepaintEnabled(false);
                        // Marks the view busy; RenderLoop keeps polling while this stays set.
                        setLoading(true);
                        updateView(renderer.getThumbnailState());
                        setPageMode(currentPage2);
                        renderer.setReady(true);
                        if (overlay != null) {
                            overlay.setReady(true);
                        }
                        renderer.setActive(true);
                    } finally {
                        renderer.setRepaintEnabled(true);
                    }
                    // Annotations load automatically only once. The resize and print steps are
                    // skipped in simple mode, and while streaming they run only if the filter can
                    // resize.
                    if (filter instanceof ResizableFilter) {
                        if (DocumentFlags.isEnabled(documentName, DocumentFlags.AUTO_LOAD_ANNOTATIONS) && !annotationsLoaded()) {
                            printObjectWithDialog(getSelectedAnnotation(), true);
                        }
                        if (!isSimpleMode()) {
                            ResizableFilter resizable = (ResizableFilter) filter;
                            if (!isStreaming() || resizable.canResize()) {
                                beginResize();
                                printAllPages();
                            }
                        }
                    }
                    if (ano != null) {
                        ano.getPage(-1);
                        // The annotation's saved view is restored only in paged mode and only if
                        // it is visible in this viewer.
                        if (currentPage2 != 0 && ano.isVisibleIn(viewer)) {
                            ViewState size = viewer.getViewState(ano.getViewIndex());
                            if (size != null && overlay != null) {
                                try {
                                    // Updating is turned off so the six settings apply as one
                                    // change; the finally turns it back on even if a setter
                                    // throws.
                                    overlay.setUpdating(false);
                                    overlay.setZoomMode(size.zoomMode);
                                    overlay.setZoom(size.zoom);
                                    overlay.setRotation(size.rotation);
                                    overlay.setScrollX(size.scrollX);
                                    overlay.setScrollY(size.scrollY);
                                    overlay.setScale(size.scale);
                                } finally {
                                    overlay.setUpdating(true);
                                }
                            }
                        }
                    }
                    // In overlay mode 1 the pointer is reset after every open.
                    if (overlay != null && overlay.getMode() == 1) {
                        overlay.resetPointer();
                    }
                } else if (!reload) {
                    closeDocument(viewer, false);
                }
            } else if (!reload) {
                closeDocument(viewer, false);
            }
        } catch (Exception ex) {
            // A failed reload leaves the current document open.
            if (!reload) {
                closeDocument(viewer, false);
            }
            throw ex;
        } finally {
            loading = false;
        }
    }

    /**
     * Busy state is kept in busyLock, which RenderLoop reads through isBusy3.
     */
    private void setLoading(boolean newState) {
        busyLock.set(newState);
    }

    private boolean isBusy3() {
        return busyLock.get();
    }

    /**
     * Uses start revision -1 and no proxy, and passes true as the fourth argument.
     */
    public static URL resolveUrl(URL url, String documentName, boolean webClient) {
        return resolveUrl(url, -1, false, true, documentName, webClient);
    }

    /**
     * Same as the other overload, but with the caller's revision and proxy setting and false as
     * the fourth argument.
     */
    public static URL resolveUrl(URL url, int startRevision, boolean useProxy, String documentName, boolean webClient) {
        return resolveUrl(url, startRevision, useProxy, false, documentName, webClient);
    }
}
