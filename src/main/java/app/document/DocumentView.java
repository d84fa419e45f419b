package app.document;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.net.URL;

import app.util.ConfigStore;
import app.util.GeneralUtil;
import app.util.PrintDelegate;
import app.util.SyncBoolean;
import app.util.UrlUtil;
import ji.v1event.ActionHandlerListener;
import ji.v1event.CompletionListener;
import ji.v1event.EventHandler;
import ji.v1event.NavigationListener;

import valritor.logging.jiLogManager;

public class DocumentView extends ji.v1base.BasePanel implements CompletionListener, ActionHandlerListener, ji.v1event.StateListener, ji.v1event.ClipListener, ActionListener, ji.v1event.DispatchListener, NavigationListener {

    private class NamedTask extends app.awt.LoggingThread {
        String name = null;

        public NamedTask(String name, Runnable runnable) {
            super(name, runnable);
            this.name = name;
        }

        /**
         * This is true only when the second flag is set for the wheel helper derived from this
         * task's name.
         */
        public boolean isReady() {
            if (GeneralUtil.isSecondFlagSet(DocumentViewer.initWheelHelper(this.name))) {
                return true;
            }
            return false;
        }
    }

    class RenderLoop implements Runnable {
        private SyncBoolean lock = new SyncBoolean(true, false);

        /**
         * Only one loop may run at a time. A second caller returns at once and leaves the running
         * flag alone, because the first loop owns it.
         */
        public void run() {
            boolean alreadyRunning = false;
            try {
                // only one loop may run at a time
                synchronized (this.lock) {
                    if (this.lock.getValue()) {
                        // This marks the early return so the outer finally skips clearing a flag
                        // that belongs to the loop already running.
                        alreadyRunning = true;
                        return;
                    }
                    this.lock.setValue(true);
                }
                try {
                    DocumentView.this.beginLayoutPass();
                    // The loop polls until busyLock2 is cleared, cancelled3 is set or isBusy3()
                    // reports idle. Each round waits, then relays out only if the size changed.
                    while (DocumentView.this.busyLock2.getValue() && !DocumentView.this.cancelled3 && DocumentView.this.isBusy3()) {
                        valritor.util.StringUtil.sleepWithLog(35, 130, DocumentView.this.name);
                        DocumentView.this.layoutIfResized();
                    }
                } catch (Exception e) {
                    return;
                } finally {
                    // This runs even if beginLayoutPass or a relayout throws, so every pass is
                    // closed. The exception itself is dropped.
                    DocumentView.this.endLayoutPass();
                }
                return;
            } finally {
                // Only the call that set the flag clears it. Clearing it from the early-return
                // path would let a third caller start a second concurrent loop.
                if (!alreadyRunning) {
                    this.lock.setValue(false);
                }
            }
        }

        public boolean isRunning() {
            return this.lock.getValue();
        }
    }

    private interface Task extends Runnable {
        void start2();

        void finish();
    }

    class RefreshTask implements Runnable {
        boolean pending = false;

        public void requestRedraw() {
            this.pending = true;
        }

        /**
         * Setting pending first guarantees at least one pass. It is cleared before each pass, so a
         * requestRedraw arriving during refreshLayoutAuto or generate causes one more pass instead
         * of being lost.
         */
        public void run() {
            try {
                this.pending = true;
                // stopRequested ends the loop after the current pass, even if redraws are still
                // pending.
                while (this.pending && !DocumentView.this.stopRequested) {
                    this.pending = false;
                    DocumentView.this.refreshLayoutAuto();
                    DocumentView.this.setGenerateEnabled(true);
                    DocumentView.this.generate();
                }
            } catch (Exception e) {
                jiLogManager.handleException(DocumentView.this.name, e);
                return;
            } finally {
                // The refresher reference is cleared on every exit, including errors, so a new
                // RefreshTask can be created afterwards.
                DocumentView.this.refresher = null;
            }
        }
    }

    private class Flags {
        public boolean flagOne = false;
        public boolean done = false;
    }

    public Flags flags = new Flags();
    private int retryCount = 0;
    public Object source = null;
    private app.image.Tile[] tiles = null;
    final boolean trace = false;
    public ji.fileio.FileHandle inputFile = null;
    public ji.fileio.FileHandle outputFile = null;
    public ji.filter.DocumentSource primaryFilter = null;
    public ji.filter.DocumentSource secondaryFilter = null;
    public ji.filter.DocumentSource activeFilter = null;
    public static ji.fileio.FileHandle sharedStream = null;
    public app.awt.ObjectList pageObjects;
    public app.net.Connection2 linkResolver = null;
    public app.net.Connection2 backupConnection = null;
    public boolean opened = false;
    private boolean pendingOpen = false;
    public app.image.ImagePanel primaryPanel = null;
    public app.image.ImagePanel secondaryPanel = null;
    public boolean showToolbar = false;
    public boolean showStatus = false;
    public Object[] arguments = null;
    public Object[] extraArguments = null;
    private boolean loading = false;
    private boolean cancelled = false;
    private boolean stopRequested = false;
    private boolean showBorder = true;
    private boolean resized = false;
    private boolean relayoutNeeded = false;
    private Rectangle viewBounds = new Rectangle(0, 0, 0, 0);
    private int viewWidth;
    private int viewHeight;
    private app.awt.ObjectList viewObjects;
    private int horizontalStep = 30;
    private int verticalStep = 30;
    private image.api.ImageViewer renderer = null;
    private DocumentState locator = null;
    private ToolbarHandler toolbar = null;
    private ToolPanel history = null;
    private app.graphic.SplitBar overlay2 = null;
    private int currentPage2 = -1;
    private app.awt.ObjectList toolbar2;
    private app.awt.ObjectList scrollPane;
    private app.awt.ObjectList errorPane;
    private boolean autoFit = false;
    private boolean autoRotate = false;
    private int zoom = -1;
    private ji.fileio.CacheDirectory cacheDirectory = null;
    private boolean modified = false;
    private boolean aborted = false;
    private boolean cancelled3 = false;
    private static int instanceCount2 = 0;
    private boolean closeRequested = false;
    private boolean gcPending = false;
    private SyncBoolean busyLock = new SyncBoolean(true, false);
    private boolean modeFlag = false;
    private boolean inModeSwitch = false;
    private boolean switching = false;
    private boolean generateEnabled = false;
    private String jobName = null;
    private boolean readyForInput = false;
    private boolean disposed = false;
    private static ji.fileio.CountedKeyList cache = null;
    private boolean guidedFlag = false;
    private boolean blocked = false;
    private app.awt.LoggingThread backgroundTask = null;
    private Task currentTask = null;
    private boolean searching = false;
    private boolean active = false;
    private boolean modifiedSinceSave = false;
    private boolean searchActive = false;
    private boolean selecting = false;
    private boolean cancelledFlag = false;
    private boolean ready = false;
    private DocumentViewer settings = null;
    private PrintTask printTask = null;
    private NativePrintTask printRunnable = null;
    private static app.image.ImageCache imageCache = null;
    private PrintDelegate listenerHub = null;
    private boolean failed = false;
    private boolean loadingPage = false;
    private int copyCount = 1;
    private boolean searchPending = false;
    private Object lastResult = null;
    private Object[] customArray = null;
    private String pendingName = null;
    private Object lastError = null;
    private String lastName = null;
    private Object lock = new Object();
    private NamedTask printThread = null;
    private boolean acceleratorOn = false;
    private boolean hasAnnotations = false;
    private boolean preemptive = false;
    private boolean firstPrint = false;
    private boolean hasBorder = true;
    private boolean clipFlag = false;
    private boolean frozen = false;
    private boolean abortedPrint = false;
    private ji.ext.ExtensionHost extension = null;
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int opacity = 255;
    private boolean closed = false;
    private boolean collateCopies = true;
    private String currentStatus = null;
    private String footerText = null;
    private boolean allowSpool = true;
    private boolean allowPrintFallback = true;
    private boolean fastClose = false;
    private String pageText = null;
    private app.awt.LoggingThread currentRunnable = null;
    private Thread pageThread = null;
    private SyncBoolean renderLock = new SyncBoolean(true, false);
    private boolean blocked2 = false;
    private int instanceId = 0;
    public String name = null;
    public String cacheKey = null;
    private static int instanceCount = 0;
    private RefreshTask refresher = null;
    private boolean autoScroll = true;
    private ji.fileio.FileHandle fallbackSource = null;
    private String currentPath = null;
    private app.image.PageImage currentImage = null;
    private boolean antialias = false;
    private ji.filter.DocumentSource cacheFilter = null;
    private app.awt.ObjectList annotationPane = null;
    private String searchQuery = null;
    private String fallbackText = null;
    private String baseUrl = null;
    private String title = null;
    private boolean firstPagePrinted = false;
    private boolean needsRedraw = false;
    private boolean fitWidth = false;
    private boolean extensionsEnabled = false;
    private boolean overlayVisible = false;
    private boolean enabled = true;
    private boolean paused = false;
    private boolean keepRunning = false;
    private boolean needsRelayout = false;
    private SyncBoolean busyLock2 = new SyncBoolean(true, false);
    private RenderLoop layoutTask = null;
    private int lastPage = -1;
    private int currentPageIndex = -1;
    private int minPane = 10;
    private int lastX = 0;
    private int lastY = 0;
    private EventHandler eventHandler = null;
    private ji.fileio.AppletBounds exporter = null;
    private ji.v1event.EventQueue2 eventSource = null;
    private boolean busy = false;
    private boolean printingActive = false;
    private boolean hasContent = false;
    private boolean extInited = false;
    private boolean printing = false;
    private boolean animating = false;
    private ji.ext.ExtWheelHelper clipboardBridge = null;
    private Dimension pageSize = null;
    private String pageLabel = null;
    private app.awt.LoggingThread loadTask = null;
    final Object stateLock = new Object();
    private int pendingPage = 0;
    private boolean darkMode = false;
    private int zoomLevel = 0;
    private boolean paintPending = false;
    private boolean printPending = false;
    private boolean visible = true;
    private String statusText = null;
    private ji.filter.DocumentSource firstFilter = null;
    private ji.filter.DocumentSource lastFilter = null;
    private ji.filter.DocumentSource printFilter = null;
    private app.image.PageImage firstImage = null;
    private app.image.PageImage lastImage = null;
    private app.image.PageImage printImage = null;
    private boolean showImages = true;
    private boolean showThumbs = true;
    private boolean[] pageSelection = null;
    private String startLabel = null;
    private String endLabel = null;
    String fileName = null;
    Object cachedKey = null;
    Object cachedExtras = null;
    Object[] cachedArgs = null;
    Object[] cachedExtraArgs = null;
    String documentTitle = null;
    boolean busyFlag = false;
    app.image.ImagePanel cachedPanel = null;
    boolean paintingFlag = false;
    boolean generatePending = false;
    private long lastRefresh;

    public DocumentView(boolean closeRequested, DocumentViewer settings, String name, String cacheKey) {
        super(name);
        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(name, "jiDocH1");
        }

        this.settings = settings;
        this.name = name;
        this.cacheKey = cacheKey;
        this.setAutoRepaint(false);
        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(name, "jiDocH2");
        }

        this.closeRequested = closeRequested;
        // init runs before the renderer exists. Its renderer registration is therefore skipped on
        // this path and only the panel itself is registered.
        this.init((Object) settings);
        this.renderer = new app.image.ImagePanel(settings, this, name, false, false, false);
        // The paged view wraps the plain ImagePanel just created rather than replacing it, so the
        // order of these two assignments matters.
        if (settings.isOptionSet(DocumentParameters.pagedView)) {
            this.renderer = new PagedImageView(settings, this, name, this.renderer);
        }

        // The locator is omitted only when compact mode and hideThumbnails are both set. It may be
        // null, which is why every use below checks it.
        if (!settings.isCompactMode() || !DocumentParameters.isEnabled(name, DocumentParameters.hideThumbnails)) {
            this.locator = new DocumentState(settings, this, name);
        }

        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(name, "jiDocH3");
        }

    }

    public void initComponents() {
        this.renderer.initialize();
        if (this.locator != null) {
            this.locator.initialize();
        }

        this.renderer.setDarkMode(this.darkMode);
        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(this.name, "jiDocH11");
        }

        // Toolbar and history exist only with a display. In headless mode they stay null.
        if (!GeneralUtil.isHeadless()) {
            this.toolbar = new ToolbarHandler(this.name, this.settings);
            this.toolbar.setDarkMode(this.darkMode);
            this.toolbar.setViewer(this.settings);
            this.history = new ToolPanel(this.name, this.settings);
            this.history.setDarkMode(this.darkMode);
            this.history.setViewer(this.settings);
            this.history.addNavigationListener((NavigationListener) this);
        }

        this.overlay2 = new app.graphic.SplitBar(this.name, this.settings);
        this.overlay2.attach(this);
        if (this.locator != null) {
            this.locator.setDarkMode(this.darkMode);
        }

        this.renderer.addListener((CompletionListener) this);
        this.renderer.addListener((ji.v1event.StateListener) this);
        this.renderer.addListener((ji.v1event.ClipListener) this);
        this.renderer.addListener((ActionHandlerListener) this);
        this.renderer.addListener((ActionListener) this);
        this.renderer.setInteractive(true);
        if (this.locator != null) {
            this.locator.addListener((ji.v1event.StateListener) this);
            this.locator.addListener((CompletionListener) this);
            this.locator.addListener((ActionHandlerListener) this);
            this.locator.addListener((ActionListener) this);
            this.locator.setViewer(this.settings);
            this.locator.addListener((ActionListener) this.settings);
        }

        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(this.name, "jiDocH - jb4");
        }

        // A null layout means children keep whatever bounds are set on them explicitly. Nothing
        // lays them out automatically.
        this.setLayout(null);
        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(this.name, "jiDocH - jb41");
        }

        if (!GeneralUtil.isHeadless()) {
            // The renderer component stays hidden until release() makes it visible. The locator
            // below likewise starts hidden.
            this.renderer.getComponent().setVisible(false);
        }

        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(this.name, "jiDocH - jb42");
        }

        if (this.locator != null) {
            this.locator.setVisible(false);
        }

        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(this.name, "jiDocH - jb5");
        }

        this.add(this.renderer.getComponent());
        if (this.locator != null) {
            this.add(this.locator);
        }

        this.attachOverlay();
        this.setOverlayVisible(false);
        this.attachThumbs();
        this.attachNotes();
        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(this.name, "jiDocH - jb6");
        }

        this.setPageMode(0);
        // Cursor type 0 is the default arrow cursor.
        this.setCursor(new Cursor(0));
        // The zoom is read from the renderer only after it has been fully set up and attached.
        this.zoom = this.renderer.getZoom();
    }

    public void setPageData(Object[] data, boolean flag) {
        if (this.locator != null) {
            this.locator.setPageData(data, flag);
        }

    }

    public void setPageInfo(PageList pageList) {
        if (this.locator != null) {
            this.locator.setPageInfo(pageList);
        }

    }

    public final boolean isDocumentReady() {
        // Without settings, the document always counts as ready.
        if (this.settings != null) {
            return this.settings.isReady();
        } else {
            return true;
        }
    }

    public Object[] getThumbnails() {
        // Without a locator, there are no thumbnails and this returns null.
        return this.locator != null ? this.locator.getThumbnails() : null;
    }

    public final void setDisplayMode(boolean darkMode) {
        this.darkMode = darkMode;
        if (this.renderer != null) {
            this.renderer.setDarkMode(darkMode);
        }

        if (this.locator != null) {
            this.locator.setDarkMode(darkMode);
        }

        if (this.toolbar != null) {
            this.toolbar.setDarkMode(darkMode);
        }

    }

    /**
     * The active flag is stored before the components are updated, so it persists even if they
     * throw. Those exceptions are discarded.
     */
    public final void setLocked2(boolean active) {
        try {
            this.active = active;
            if (this.locator != null) {
                this.locator.setActive(active);
            }

            if (this.renderer != null) {
                this.renderer.setActive(active);
            }
        } catch (Exception e) {
        }

    }

    private final void init(Object viewer) {
        try {
            if (jiLogManager.isTraceTime()) {
                jiLogManager.logTime(this.name, "jiDocH - jb1");
            }

            // The shared stream is static. The first instance creates it, and later instances
            // reuse it.
            if (sharedStream == null) {
                sharedStream = new ji.fileio.FileHandle(this.name);
            }

            // This counts every constructed view. Nothing here ever decrements it.
            ++instanceCount2;
            if (jiLogManager.isTraceTime()) {
                jiLogManager.logTime(this.name, "jiDocH - jb2");
            }

            this.setDoubleBuffering(false);
            UrlUtil.register(this, this.name);
            if (this.renderer != null) {
                UrlUtil.register(this.renderer.getComponent(), this.name);
            }

            this.setBorderType(6);
            if (jiLogManager.isTraceTime()) {
                jiLogManager.logTime(this.name, "jiDocH - jb3");
            }

            // A failure in ensureStore is printed and construction continues. The store may then
            // be missing.
            try {
                this.ensureStore(viewer);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jiLogManager.isTraceTime()) {
                jiLogManager.logTime(this.name, "jiDocH - jb7");
            }

            this.eventSource = new ji.v1event.EventQueue2("jiDocHandlerEvents", this.name);
            this.eventSource.addListener(this);
            if (jiLogManager.isTraceTime()) {
                jiLogManager.logTime(this.name, "jiDocH - jb8");
            }
        } catch (Exception e) {
            jiLogManager.handleException(this.name, e);
        }

    }

    public final void release() {
        // This shows the renderer component hidden in initComponents. It assumes the renderer
        // exists.
        this.renderer.getComponent().setVisible(true);
    }

    public final void suspend() throws Exception {
        try {
            if (this.renderer != null) {
                this.renderer.flush();
            }
        } catch (Exception e) {
        }

    }

    public final void refresh(boolean full, boolean thumbnails) {
        if (this.renderer != null) {
            this.renderer.refresh(full);
        }

        if (this.locator != null) {
            this.locator.refresh(full, thumbnails);
        }

        // The page is resynced after both components refresh, and only then is the refresh time
        // recorded.
        this.syncPage();
        this.lastRefresh = System.currentTimeMillis();
    }

    public final void setPage(int page) {
        if (this.renderer != null) {
            this.renderer.setPage(page);
        }

        // The renderer moves first. showPage then updates the rest of the view for the same page.
        this.showPage(page, true);
    }

    public final void checkAndLoad() {
        try {
            // Loading starts only when autoLoad is set, and errors are ignored.
            if (this.settings.isOptionSet(DocumentParameters.autoLoad)) {
                this.loadUrl();
            }
        } catch (Exception e) {
        }

    }

    public final void loadUrl() {
        try {
            ji.fileio.FileHandle.attach(this.settings, this.name, this.source);
            // A single resolver is created lazily and reused, so the listener is registered only
            // once.
            if (this.linkResolver == null) {
                this.linkResolver = new app.net.Connection2(this.name);
                this.linkResolver.addListener(this);
            }

            // Connection errors are swallowed, so a failed load leaves no trace here.
            this.linkResolver.connect(this.settings.getServerAddress(), this, this.name);
        } catch (Exception e) {
        }

    }

    public final void prepareOpen(Object document, String location, int page, Object[] pageArgs, Object extra, Object[] extraArgs, DocumentViewer viewer, boolean flag, int mode, boolean reload) throws Exception {
        // Once closed, the view ignores further open requests.
        if (!this.closed) {
            this.failed = false;
            this.setGenerateEnabled(true);
            this.renderer.setLoading(true);
            // ensureStore must run before openDocument, so the store exists when the document is
            // read.
            this.ensureStore((Object) viewer);
            this.openDocument(document, location, page, pageArgs, extra, extraArgs, viewer, flag, mode, reload);
            viewer.onDocumentOpened();
            this.autoFit = true;
            this.paintingFlag = true;
            // Compact viewers keep their current page mode. Others reapply currentPage2 after
            // opening.
            if (!viewer.isCompactMode()) {
                this.setPageMode(this.currentPage2);
            }

            this.syncPage();
        }
    }

    @Override
    public void requestFocus() {
        try {
            // Focus is never requested while the second flag for this name is set.
            if (GeneralUtil.isSecondFlagSet(this.name)) {
                return;
            }

            // Page modes 5 and 6 send focus to the locator, which the log reports as thumbnails.
            // Every other mode focuses the renderer component.
            if (this.currentPage2 == 5 || this.currentPage2 == 6) {
                if (jiLogManager.isTrace(0)) {
                    jiLogManager.logText(this.name, "Thumbs: request focus");
                }

                UrlUtil.focus((Component) this.locator);
                return;
            }

            if (jiLogManager.isTrace(0)) {
                jiLogManager.logText(this.name, "Fullpage: request focus");
            }

            UrlUtil.focus(this.renderer.getComponent());
        } catch (Exception e) {
            jiLogManager.handleException(this.name, e);
        }

    }

    public final Object getSource() {
        return this.source;
    }

    /**
     * This is false whenever change tracking is off or an error occurs. It never throws.
     */
    public final boolean needsSave() {
        if (this.settings.isChangeTrackingEnabled()) {
            try {
                boolean result = false;
                ji.filter.DocumentSource filter = this.getPageFilter();
                if (filter != null) {
                    result = filter.isModified();
                }

                // A pending paint counts as unsaved only once the document is loaded and editing
                // is not locked. A modified filter alone already means true.
                if (!result && this.isLoaded3()) {
                    result = this.paintPending && !this.settings.isOptionSet(DocumentParameters.editingLocked);
                }

                return result;
            } catch (Exception e) {
                jiLogManager.handleException(this.name, e);
                return false;
            }
        } else {
            return false;
        }
    }

    public final boolean isPaintPending() {
        // This follows the same rule as needsSave without the filter check. A null settings object
        // skips the editing-lock test.
        boolean result = this.isLoaded3() && this.paintPending;
        if (this.settings != null) {
            result = result && !this.settings.isOptionSet(DocumentParameters.editingLocked);
        }

        return result;
    }

    public final Object[] getArguments() {
        return this.arguments;
    }

    /**
     * Loaded means a positive zoomLevel. Zero or any negative value counts as not loaded.
     */
    public final boolean isLoaded3() {
        return this.zoomLevel > 0;
    }

    public final URL getUrl(FlaggedSearchTerm term, boolean flag) {
        try {
            return this.renderer == null ? null : this.renderer.getUrl(term, flag);
        } catch (Exception e) {
            jiLogManager.handleException(this.name, e);
            return null;
        }
    }

    public final Object getPageObject(int page, boolean flag) {
        try {
            return this.renderer.getPageObject(page, flag);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getPageUrl(int page) {
        try {
            if (this.isLoaded3()) {
                // page is zero-based here, but getPageObject is one-based. For example, page 0
                // asks for page object 1.
                Object pageObject = this.getPageObject(page + 1, false);
                return "" + (pageObject == null ? "Unknown" : pageObject);
            } else {
                if (this.arguments != null) {
                    // An out-of-range index is only logged, and only at trace level 5. The array
                    // access then throws, and the catch returns "Unknown".
                    if (jiLogManager.isTrace(5) && (page < 0 || page + 1 > this.arguments.length)) {
                        jiLogManager.logText(this.name, "Error: PageURL for Page: " + (page + 1) + ", max: " + this.arguments.length);
                    }

                    return "" + this.arguments[page];
                } else {
                    // Without per-page arguments, every page reports the document source. If
                    // source is null, this yields the text "null".
                    return "" + this.source;
                }
            }
        } catch (Exception e) {
            if (jiLogManager.isTrace(5)) {
                jiLogManager.logText(this.name, "Exception: PageURL(" + page + "): " + e.getMessage());
            }

            jiLogManager.handleException(this.name, e);
            return "Unknown";
        }
    }

    public final Object getLastResult() {
        return this.lastResult;
    }

    public final Object[] getCustomArray() {
        return this.customArray;
    }

    public void pauseAll() {
        try {
            // blocked2 is set even when keepRunning is true, so resumeAll still knows a pause was
            // requested.
            this.blocked2 = true;

            try {
                // With keepRunning set, the resolver, renderer and locator all keep running. Only
                // the flag changes.
                if (this.linkResolver != null && !this.keepRunning) {
                    this.linkResolver.pause();
                }
            } catch (Exception e) {
            }

            if (!this.keepRunning) {
                this.renderer.suspend();
            }

            if (this.locator != null && !this.keepRunning) {
                this.locator.suspend();
            }
        } catch (Exception e) {
        }

    }

    public void resumeAll() {
        try {
            // The resolver is resumed only after a pauseAll. The renderer and locator are resumed
            // on every call.
            if (this.blocked2 && this.linkResolver != null) {
                this.linkResolver.resume();
            }

            this.blocked2 = false;
            this.renderer.resume();
            if (this.locator != null) {
                this.locator.resume();
            }
        } catch (Exception e) {
        }

    }

    public final void repaintView() {
        try {
            this.renderer.repaintPage();
        } catch (Exception e) {
        }

    }

    public final void redrawView() {
        try {
            this.renderer.redraw();
            // The extra display flush happens only when forceRefresh is configured for this view
            // name.
            if (ConfigStore.getBoolean(DocumentParameters.forceRefresh, this.name)) {
                this.renderer.flushDisplay();
            }
        } catch (Exception e) {
        }

    }

    public final void closeDocument(DocumentViewer viewer) {
        // The two-argument overload is called with true.
        this.closeDocument(viewer, true);
    }

    public final boolean hasSelection() {
        try {
            // Without a locator, or on any error, nothing counts as selected.
            return this.locator == null ? false : this.locator.hasSelection();
        } catch (Exception e) {
            return false;
        }
    }

    public final void resetView() {
        try {
            if (this.renderer != null) {
                this.renderer.reset();
            }
        } catch (Exception e) {
        }

    }
}
