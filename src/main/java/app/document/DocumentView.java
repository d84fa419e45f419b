package app.document;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import app.annotate.Annotation;
import app.annotate.AnnotationParser;
import app.annotate.AnnotationSet;
import app.annotate.AnnotationSettings;
import app.annotate.PageAnnotations;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import app.awt.Validatable;
import app.filter.office.OfficeFilter;
import app.font.FontSpec;
import app.graphic.GraphicObject;
import app.graphic.MessageDialogs;
import app.graphic.SplitBar;
import app.image.ImagePanel;
import app.image.ImageParams;
import app.image.ImageRegion;
import app.image.ImageStore;
import app.image.PageCanvas;
import app.image.PageImage;
import app.image.Tile;
import app.image.ViewState;
import app.net.CacheValue;
import app.net.Connection2;
import app.net.ConnectionLoader;
import app.net.UrlEncoder;
import app.net.jiServerException;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.FilePath;
import app.util.FileTracker;
import app.util.GeneralUtil;
import app.util.HttpAnnotationPost;
import app.util.MimeTypes;
import app.util.PlatformInfo;
import app.util.PrintDelegate;
import app.util.SyncBoolean;
import app.util.SystemInfo;
import app.util.UrlFragment;
import app.util.UrlQuery;
import image.api.ImageViewer;
import ji.adjustment.Adjuster;
import ji.adjustment.AdjustmentModel;
import ji.conversation.control.UserInputRequiredException;
import ji.ext.ExtWheelHelper;
import ji.fileio.AppletBounds;
import ji.fileio.CacheDirectory;
import ji.fileio.CountedKeyList;
import ji.fileio.FileHandle;
import ji.fileio.FormatException;
import ji.filter.DocumentFilters;
import ji.filter.DocumentSource;
import ji.filter.FilterFactory;
import ji.filter.ImageFilter;
import ji.filter.ResizableFilter;
import ji.filter.ScaleFilter;
import ji.filter.SourceFilter;
import ji.filter.StreamFilter;
import ji.filter.search.SearchNode;
import ji.v1base.BasePanel;
import ji.v1event.ActionHandlerListener;
import ji.v1event.AppEvent;
import ji.v1event.AppEventSink;
import ji.v1event.BurnerListener;
import ji.v1event.ChangeListener;
import ji.v1event.ClipEvent;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchEvent;
import ji.v1event.DispatchListener;
import ji.v1event.Event2;
import ji.v1event.EventHandler;
import ji.v1event.EventQueue2;
import ji.v1event.LoadListener;
import ji.v1event.MouseActionListener;
import ji.v1event.MoveEvent;
import ji.v1event.NavigationEvent;
import ji.v1event.NavigationListener;
import ji.v1event.ProgressListener;
import ji.v1event.StateListener;
import ji.v1event.ViewEvent;
import ji.v1event.ViewerListener;
import valritor.logging.jiLogManager;
import valritor.util.StringUtil;
import version.res.Messages;
import version.res.ProductMessages;

/**
 * Document display panel; most view settings are forwarded to its
 * {@link #renderer}.
 * <p>
 * Panel that forwards most calls to the ImageViewer in renderer. Rotation, mask, selection,
 * colour, item and modified changes are also mirrored to the DocumentState in overlay, with the
 * overlay updated first. Most accessors return a fixed default when renderer is null.
 * <p>
 * Document panel that switches between the renderer view and the overlay
 * view and forwards calls to them.
 * <p>
 * Document display component. Saves documents locally or to a server and
 * forwards listener registrations to the image view.
 * <p>
 * Panel that shows a document and prints it. It takes completion, action, state, clip, dispatch
 * and navigation events through the listener interfaces it implements.
 */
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
                        valritor.util.StringUtil.sleepWithLog(35, 130, DocumentView.this.documentName);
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
                jiLogManager.handleException(DocumentView.this.documentName, e);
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

    /**
     * Also serves as the monitor for the page-load handshake between setPage2 and waitForPageLoad.
     */
    public Flags flags = new Flags();
    private int retryCount = 0;
	 /** Holds value of property source. */
    public Object source = null;
    private app.image.Tile[] tiles = null;
    final boolean trace = false;
    public ji.fileio.FileHandle inputFile = null;
    public ji.fileio.FileHandle outputFile = null;
    public ji.filter.DocumentSource primaryFilter = null;
    public ji.filter.DocumentSource secondaryFilter = null;
    public ji.filter.DocumentSource activeFilter = null;
    /**
     * Static, so one stream is shared by every instance.
     */
    public static ji.fileio.FileHandle sharedStream = null;
    public app.awt.ObjectList pageObjects;
    public app.net.Connection2 linkResolver = null;
    public app.net.Connection2 backupConnection = null;
    public boolean opened = false;
    /**
     * Set when the first page is left to be loaded later
     */
    private boolean pendingOpen = false;
    public app.image.ImagePanel primaryPanel = null;
    public app.image.ImagePanel secondaryPanel = null;
    public boolean showToolbar = false;
    public boolean showStatus = false;
    public Object[] arguments = null;
    public Object[] extraArguments = null;
    /**
     * Flag set while a document is being opened
     */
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
    private ToolPanel history = null;
    private app.graphic.SplitBar splitBar = null;
	/**
	 * -1 until the first applyMode, so any first mode, including 0, differs from it and is
	 * applied.
	 */
    private int viewMode = -1;
    private app.awt.ObjectList selectionListeners;
    private app.awt.ObjectList monitorListeners;
    private app.awt.ObjectList clipListeners;
    private boolean autoFit = false;
    private boolean autoRotate = false;
    private int zoom = -1;
    private boolean modified = false;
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
    /**
     * Static, so one cache is shared by every instance.
     */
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
    private DocumentViewer settings = null;
    private PrintTask printTask = null;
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
    /**
     * Set for a running print. printPages clears it on every exit.
     */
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
    private static int instanceCount = 0;
    private RefreshTask refresher = null;
    private boolean autoScroll = true;
    private ji.fileio.FileHandle fallbackSource = null;
    private String currentPath = null;
    private app.image.PageImage currentImage = null;
    private boolean antialias = false;
    private ji.filter.DocumentSource cacheFilter = null;
    private app.awt.ObjectList separateDocProperties = null;
    private String searchQuery = null;
    private String fallbackText = null;
    private String baseUrl = null;
    private String title = null;
    private boolean firstPagePrinted = false;
    private boolean needsRedraw = false;
    private boolean splitBarVisible = false;
    private boolean overlayVisible = false;
    private boolean enabled = true;
    private boolean paused = false;
    private boolean keepRunning = false;
    private boolean needsRelayout = false;
  /**
   * True while a layout pass should keep polling.
   */
    private SyncBoolean busyLock2 = new SyncBoolean(true, false);
    private RenderLoop layoutTask = null;
  /**
   * Overlay width in pixels for layouts 1 and 3; -1 until set.
   */
    private int overlayWidth = -1;
  /**
   * Overlay height in pixels for layouts 2 and 4; -1 until set.
   */
    private int overlayHeight = -1;
  /**
   * Minimum pane size in pixels used when clamping split sizes.
   */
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
    Object cachedExtras = null;
    Object[] cachedArgs = null;
    Object[] cachedExtraArgs = null;
    String documentTitle = null;
    boolean busyFlag = false;
    app.image.ImagePanel cachedPanel = null;
    boolean paintingFlag = false;
    boolean generatePending = false;
    private long lastRefresh;
    /**
     * The document reader object for the current (or pending) document
     */
	public FileHandle reader = null;
	public FileHandle writer = null;
	public ObjectList documentProperties;
	public Object[] annotationObjects = null;
	private boolean busy3 = false;
	private boolean ready2 = true;
	private boolean cancelled2 = false;
	private Rectangle bounds = new java.awt.Rectangle(0, 0, 0, 0);
	private int pageCount;
  /**
   * Layout position: 0 renderer only; 1 overlay left; 2 top; 3 right; 4 bottom; 5 and 6 overlay
   * only.
   */
	private int currentPage;
	private ObjectList completionListeners;
	private int minimumWidth = 30;
	private int minimumHeight = 30;
	private DocumentState overlay = null;
	private int cacheKey = -1;
	private CacheDirectory buffer = null;
	private Task pageWorker = null;
	private boolean initialized = false;
	private boolean disposed4 = false;
	private int pendingCount2 = 0;
	public String documentName = null;
	public String cacheKey2 = null;
	private boolean networkBusy = false;
	private MoveEvent heldMove = null;
	private boolean dirty = false;
	final Object syncLock = new Object();
	private boolean autoFit2 = true;
	private PageImage currentRenderer = null;
	private PageImage currentImage2 = null;
	private boolean[] pageFlags = null;
	private String customMeta = null;
	Object cachedPage = null;
	Object cachedData = null;
	String cachedKey = null;
	boolean autoLoad = false;
    private boolean busy2 = false;
    public boolean ready = false;
    public boolean aborted = false;
    private static int instanceCount3 = 0;
    private boolean closing = false;
    private boolean backToPages = false;
    private boolean centred = false;
    private boolean dirtyFlag = false;
    private boolean barVisible = false;
    private String annotationName = null;
    private boolean antialias2 = false;
    private boolean dragging = false;
    private int currentPageIndex2 = 0;
    private String displayName = null;
	/**
	 * Both values are passed to StringUtil.sleepWithLog on each poll of RenderLoop. Changing them
	 * changes how often a running layout pass re-checks for a resize.
	 */
	final static int RENDER_INTERVAL = 35;
	final static int RENDER_DELAY    = 130;
	public DocumentSource filter2 = null;
    private boolean active2  = false;
    private boolean loading2 = false;
    private boolean annotating   = false;
    private boolean pendingRefresh = false;
	private boolean scaled = false;
	private boolean colorMode = false;
	private boolean overlayAttached = false;
	private boolean extensionsEnabled = true;
	private boolean lastDirection = false;
  String lastPath = null;
  Object[] lastItems = null;
  private Tile[] pageImages = null;
  public Connection2 thumbCache = null;
  private boolean disposed2 = false;
  private boolean separateThumbs = false;
  private DocumentSource filter1 = null;
    public FileHandle secondaryReader = null;
    public DocumentSource pendingFilter = null;
    public DocumentSource auxFilter = null;
    public static FileHandle sharedReader = null;
    private boolean suspended = false;
    public boolean refreshRequired = false;
    public boolean refreshPending = false;
    private boolean autoResize = false;
    private Rectangle selectionArea = new Rectangle(0, 0, 0, 0);
    private ObjectList displayProperties;
    private int pollInterval = 30;
    private ToolbarPanel annotationPanel = null;
    private ToolPanel toolPanel = null;
    private ObjectList viewSettings;
    private ObjectList printSettings;
    private ObjectList userSettings;
    private String docLocation = null;
    private LoggingThread loaderThread = null;
    private RefreshTask redrawTask = null;
    private static ImageStore sharedImageStore = null;
    private FileTracker fileTracker = null;
    private boolean refreshing = false;
    private Object pendingResult = null;
    private NamedTask namedTask = null;
    private boolean pageLocked = false;
    private boolean pageChanged = false;
    private int rotation = 0;
    private boolean showAnnotations = true;
    private String annotationId = null;
    private String label = null;
    String cachedMimeType = null;
    String cachedMimeType2 = null;
    boolean cachedCentred = false;
	private ToolbarPanel toolbar = null;
	private DocumentSource filter3 = null;
	private PageImage cachedImage = null;
	private String documentAuthor = null;
	Object[] cachedList = null;
	boolean pendingFlag = false;
	private boolean keySet = false;
	ImagePanel imageSource = null;
  public ji.fileio.FileHandle ioHandle = null;
  public ji.filter.DocumentSource documentFilter = null;
  private int presetValue = 30;
  private static int sharedCounter = 0;
  private boolean active3 = false;
  private Object auxObject = null;
  private String auxText = null;
  boolean enabledFlag = false;
    public boolean nativePrintUsed = false;
    private boolean systemPrintOnly = false;
    public app.image.ImagePanel printZone = null;
    public app.image.ImagePanel overlayZone = null;
    public boolean printFromView = false;
    public Object[] zones = null;
    private int dpiY = 30;
    private int selectedIndex = -1;
    private ji.fileio.CacheDirectory cacheDirectory = null;
    private NativePrintTask nativePrintTask = null;
    private static app.image.PrintTask sharedPrintContext = null;
    private PrintDelegate printDelegate = null;
    private boolean nativePrintActive = false;
    private boolean acceleratorChecked = false;
    private boolean showPrintHint = true;
    private boolean nativePrintAvailable = false;
    private boolean printStarted = false;
    private String headerText = null;
    private boolean keepViewer = false;
    private ji.fileio.SettingsStore hintStore = null;
    private boolean clipboardBusy = false;
    private boolean clipboardFailed = false;
    private boolean clipboardReady = false;
    private String printTitle = null;
    private int thumbnailZoom = 0;
    private boolean thumbnailZoomFlag = false;
    app.image.ImagePanel thumbnailZone = null;
    boolean thumbnailsEnabled = false;
	public app.image.ImagePanel imagePanel = null;
	public app.image.ImagePanel overlay3 = null;
	private boolean printGuard = false;
	private MoveEvent lastMove = null;
    final boolean featureFlag = false;
    public boolean cancelledFlag = false;
    private boolean layoutReady = false;
    private boolean disabled = false;
    private boolean zoomPending = false;
    private boolean eventsBlocked = false;
    private boolean printAnnotationNotes = true;
    private String statusDetail = null;
    Object pendingValue = null;
    Object[] pendingValues = null;
    String pendingKey = null;
   public Object jarResource = null;
   public DocumentSource filter = null, gsfilter = null;
   private boolean cancelled3 = false, forceScaleToPage = false, doLandOrient = false;
    /**
     * Static, so the value is shared by every DocumentView.
     */
   private static app.image.PrintTask activePrintTask = null;
   private boolean autoRefresh = true;
   private String lastStatus = null;
   boolean pendingReload = false;

    public DocumentView(boolean closeRequested, DocumentViewer settings, String name, String cacheKey) {
        super(name);
        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(name, "jiDocH1");
        }

        this.settings = settings;
        this.documentName = name;
        this.cacheKey2 = cacheKey;
        this.setPaintEnabled(false);
        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(name, "jiDocH2");
        }

        this.closeRequested = closeRequested;
        // init runs before the renderer exists. Its renderer registration is therefore skipped on
        // this path and only the panel itself is registered.
        this.init(settings);
        this.renderer = new app.image.ImagePanel(settings, this, name, false, false, false);
        // The paged view wraps the plain ImagePanel just created rather than replacing it, so the
        // order of these two assignments matters.
        if (settings.isOptionSet(DocumentParameters.pagedView)) {
            this.renderer = new PagedImageView(settings, this, name, this.renderer);
        }

        // The locator is omitted only when compact mode and hideThumbnails are both set. It may be
        // null, which is why every use below checks it.
        if (!settings.isCompactMode() || !DocumentParameters.isEnabled(name, DocumentParameters.hideThumbnails)) {
            this.overlay = new DocumentState(settings, this, name);
        }

        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(name, "jiDocH3");
        }

    }

    public void initComponents() {
        this.renderer.initialize();
        if (this.overlay != null) {
            this.overlay.initialize();
        }

        this.renderer.setDarkMode(this.darkMode);
        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(this.documentName, "jiDocH11");
        }

        // Toolbar and history exist only with a display. In headless mode they stay null.
        if (!GeneralUtil.initColorNames()) {
            this.toolbar = new ToolbarPanel(this.documentName, this.settings);
            this.toolbar.setDarkMode(this.darkMode);
            this.toolbar.setViewer(this.settings);
            this.history = new ToolPanel(this.documentName, this.settings);
            this.history.setDarkMode(this.darkMode);
            this.history.setViewer(this.settings);
            this.history.addHandler((NavigationListener) this);
        }

        this.splitBar = new app.graphic.SplitBar(this.documentName, this.settings);
        this.splitBar.attach(this);
        if (this.overlay != null) {
            this.overlay.setDarkMode(this.darkMode);
        }

        this.renderer.addListener((CompletionListener) this);
        this.renderer.addListener((ji.v1event.StateListener) this);
        this.renderer.addListener((ji.v1event.ClipListener) this);
        this.renderer.addListener((ActionHandlerListener) this);
        this.renderer.addListener((ActionListener) this);
        this.renderer.setInteractive(true);
        if (this.overlay != null) {
            this.overlay.addListener((ji.v1event.StateListener) this);
            this.overlay.addListener((CompletionListener) this);
            this.overlay.addListener((ActionHandlerListener) this);
            this.overlay.addListener((ActionListener) this);
            this.overlay.setViewer(this.settings);
            this.overlay.addListener((ActionListener) this.settings);
        }

        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(this.documentName, "jiDocH - jb4");
        }

        // A null layout means children keep whatever bounds are set on them explicitly. Nothing
        // lays them out automatically.
        this.setLayout(null);
        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(this.documentName, "jiDocH - jb41");
        }

        if (!GeneralUtil.initColorNames()) {
            // The renderer component stays hidden until release() makes it visible. The locator
            // below likewise starts hidden.
            this.renderer.getComponent().setVisible(false);
        }

        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(this.documentName, "jiDocH - jb42");
        }

        if (this.overlay != null) {
            this.overlay.setVisible(false);
        }

        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(this.documentName, "jiDocH - jb5");
        }

        this.add(this.renderer.getComponent());
        if (this.overlay != null) {
            this.add(this.overlay);
        }

        this.attachOverlay();
        this.setOverlayVisible(false);
        this.attachThumbs();
        this.attachNotes();
        if (jiLogManager.isTraceTime()) {
            jiLogManager.logTime(this.documentName, "jiDocH - jb6");
        }

        this.setPageMode(0);
        // Cursor type 0 is the default arrow cursor.
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // The zoom is read from the renderer only after it has been fully set up and attached.
        this.zoom = (int) this.renderer.getZoom();
    }

    public void setPageData(Object[] data, boolean replace) {
        if (this.overlay != null) {
            this.overlay.setPageData(data, replace);
        }

    }

    public void setPageInfo(PageList pageList) {
        if (this.overlay != null) {
            this.overlay.setPageInfo(pageList);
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
        return this.overlay != null ? this.overlay.getThumbnails() : null;
    }

    public final void setDisplayMode(boolean darkMode) {
        this.darkMode = darkMode;
        if (this.renderer != null) {
            this.renderer.setDarkMode(darkMode);
        }

        if (this.overlay != null) {
            this.overlay.setDarkMode(darkMode);
        }

        if (this.toolbar != null) {
            this.toolbar.setDarkMode(darkMode);
        }

    }

    /**
     * The active flag is stored before the components are updated, so it persists even if they
     * throw. Those exceptions are discarded.
     */
    public final void setActive(boolean active) {
        try {
            this.active = active;
            if (this.overlay != null) {
                this.overlay.setActive(active);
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
                jiLogManager.logTime(this.documentName, "jiDocH - jb1");
            }

            // The shared stream is static. The first instance creates it, and later instances
            // reuse it.
            if (sharedStream == null) {
                sharedStream = new ji.fileio.FileHandle(this.documentName);
            }

            // This counts every constructed view. Nothing here ever decrements it.
            ++instanceCount2;
            if (jiLogManager.isTraceTime()) {
                jiLogManager.logTime(this.documentName, "jiDocH - jb2");
            }

            this.setDoubleBuffering(false);
            Environment.registerPanel(this, this.documentName);
            if (this.renderer != null) {
                Environment.registerPanel(this.renderer.getComponent(), this.documentName);
            }

            this.setDecorationType(6);
            if (jiLogManager.isTraceTime()) {
                jiLogManager.logTime(this.documentName, "jiDocH - jb3");
            }

            // A failure in ensureStore is printed and construction continues. The store may then
            // be missing.
            try {
                this.ensureStore(viewer);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jiLogManager.isTraceTime()) {
                jiLogManager.logTime(this.documentName, "jiDocH - jb7");
            }

            this.eventSource = new ji.v1event.EventQueue2("jiDocHandlerEvents", this.documentName);
            this.eventSource.addListener(this);
            if (jiLogManager.isTraceTime()) {
                jiLogManager.logTime(this.documentName, "jiDocH - jb8");
            }
        } catch (Exception e) {
            jiLogManager.handleException(this.documentName, e);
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

        if (this.overlay != null) {
            this.overlay.refresh(full, thumbnails);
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
            ji.fileio.FileHandle.attach(this.settings, this.documentName, this.source);
            // A single resolver is created lazily and reused, so the listener is registered only
            // once.
            if (this.linkResolver == null) {
                this.linkResolver = new app.net.Connection2(this.documentName);
                this.linkResolver.addListener(this);
            }

            // Connection errors are swallowed, so a failed load leaves no trace here.
            this.linkResolver.connect(this.settings.getServerAddress(), this, this.documentName);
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
            this.ensureStore(viewer);
            // Always clears autoLoad and passes false as the last argument, where openDocumentInternal
            // passes true.
            this.autoLoad = false;
            this.openDocument(document, location, page, pageArgs, extra, extraArgs, viewer, flag, mode, reload, false);
            viewer.onDocumentOpened();
            this.autoFit = true;
            this.paintingFlag = true;
            // Compact viewers keep their current page mode. Others reapply viewMode after
            // opening.
            if (!viewer.isCompactMode()) {
                this.setPageMode(this.viewMode);
            }

            this.syncPage();
        }
    }

    @Override
    public void requestFocus() {
        try {
            // Focus is never requested while the second flag for this name is set.
            if (GeneralUtil.isSecondFlagSet(this.documentName)) {
                return;
            }

            // Page modes 5 and 6 send focus to the locator, which the log reports as thumbnails.
            // Every other mode focuses the renderer component.
            if (this.viewMode == 5 || this.viewMode == 6) {
                if (jiLogManager.isTrace(0)) {
                    jiLogManager.logText(this.documentName, "Thumbs: request focus");
                }

                Environment.requestFocusSafely((Component) this.overlay);
                return;
            }

            if (jiLogManager.isTrace(0)) {
                jiLogManager.logText(this.documentName, "Fullpage: request focus");
            }

            Environment.requestFocusSafely(this.renderer.getComponent());
        } catch (Exception e) {
            jiLogManager.handleException(this.documentName, e);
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
                jiLogManager.handleException(this.documentName, e);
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
            jiLogManager.handleException(this.documentName, e);
            return null;
        }
    }

    public final Object getPageObject(int page, boolean record) {
        try {
            return this.renderer.getPageObject(page, record);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getPageUrlText(int page) {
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
                        jiLogManager.logText(this.documentName, "Error: PageURL for Page: " + (page + 1) + ", max: " + this.arguments.length);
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
                jiLogManager.logText(this.documentName, "Exception: PageURL(" + page + "): " + e.getMessage());
            }

            jiLogManager.handleException(this.documentName, e);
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

            if (this.overlay != null && !this.keepRunning) {
                this.overlay.suspend();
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
            if (this.overlay != null) {
                this.overlay.resume();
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
            if (ConfigStore.getBoolean(DocumentParameters.forceRefresh, this.documentName)) {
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
            return this.overlay == null ? false : this.overlay.hasSelection();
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

	/**
	 * Closes the current document, stops rendering, releases resources
	 * and resets the document state.
	 */
	public final void closeDocument(DocumentViewer viewer,
			boolean waitForAnnotations) {
		if (jiLogManager.isTraceTime()) {
			jiLogManager.logTime(documentName, "DocClose 1a...");
		}
		if (ConfigStore.getBoolean(DocumentFlags.STOP_RENDERING_ON_CLOSE, documentName
				)) {
			if (disposed4) {
				if (renderer != null) {
					renderer.stopRendering();
				}
				if (disposed4) {
					return;
				}
			}
		} else {
			if (disposed4) {
				return;
			}
		}

		if (jiLogManager.isTraceTime()) {
			jiLogManager.logTime(documentName, "DocClose 1b...");
		}
		// Nothing is open or loading, so there is nothing to close.
		if (!isBusy3() && !loading) {
			return;
		}

		if (jiLogManager.isTraceTime()) {
			jiLogManager.logTime(documentName, "DocClose 1...");
		}
		try {
			// Clearing busyLock2 first lets a running RenderLoop leave its loop while the close
			// goes on.
			busyLock2.setValue(false);
			if (loading || isBusy3()) {
				// Marks the interrupted load as failed.
				failed = true;
			}
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 2...");
			}
			// Blocks with no timeout until loading becomes false; it only waits when the caller
			// asks for it.
			if (waitForAnnotations && loading) {
				while (loading) {
					StringUtil.sleepWithLog(100, 133, documentName);
				}
			}

			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 3...");
			}
			// A nonzero cancelled3 means another close is in its teardown phase. This wait
			// serializes closes, because the finally block below resets cancelled3 to false.
			while (cancelled3) {
				StringUtil.sleepWithLog(100, 134, documentName);
			}
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 4...");
			}
			// Also ends the polling loop in RenderLoop.
			cancelled3 = true;
			if (fastClose) {
				if (ConfigStore.getBoolean(DocumentFlags.FINISH_RENDERING_ON_FAST_CLOSE,
						documentName)) {
					finishRendering();
				} else {
					waitForPrintThread();
				}
			} else {
				if (viewer.isFinishRenderingOnClose()) {
					finishRendering();
				} else {
					waitForPrintThread();
				}
			}
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 4a..");
			}
			networkBusy = false;
			paintingFlag = false;
			disposeThumbnails();
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 5...");
			}
			try {
				// pauseAll and resumeAll are paired in try/finally, so a failure while stopping
				// does not leave things paused.
				pauseAll();
				pasteDocument();
				hasContent = false;
				try {
					if (jiLogManager.isTraceTime()) {
						jiLogManager.logTime(documentName, "DocClose 6...");
					}
					renderer.stopRendering();
					if (overlay != null) {
						overlay.setRunning(false);
					}
				} catch (Exception e) {
				}
			} finally {
				resumeAll();
			}

			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 7...");
			}
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 8...");
			}
			// renderer is not null-checked from here on. A null renderer or any other exception
			// skips the remaining teardown, but the finally block still resets the document
			// fields.
			renderer.clearImage();
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 9...");
			}
			renderer.clearCache();
			cacheKey = getMode();
			applyFilters();
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 10...");
			}
			renderer.setDocumentOpen(false);
			// The overlay stays open only when KEEP_OVERLAY_OPEN is configured and the overlay
			// itself reports that it is kept open. Its resources are released in both cases.
			if (autoFit2 && overlay != null
					&& !(ConfigStore.getBoolean(DocumentFlags.KEEP_OVERLAY_OPEN, documentName)
							&& overlay.isKeptOpen())) {
				overlay.setDocumentOpen(false);
			}
			if (autoFit2 && overlay != null) {
				overlay.releaseResources();
			}
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 11...");
			}
			renderer.releaseResources();
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 12...");
			}
			renderer.setLoaded(false);
			closeSession();
			if (pageWorker != null) {
				pageWorker.finish();
			}

			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 13...");
			}
			needsRelayout = false;
			if (splitBar != null && splitBar.isVisible() && autoFit2) {
				setOverlayVisible(false);
			}

			if (toolbar != null && toolbar.isVisible() && autoFit2) {
				toolbar.setVisible(false);
			}
			// Reader and writer are closed in separate try blocks so a failure on one still closes
			// the other. A reference is nulled only after its close succeeds.
			try {
				if (reader != null) {
					reader.close();
					reader = null;
				}
			} catch (Exception e) {
			}

			try {
				if (writer != null) {
					writer.close();
					writer = null;
				}
			} catch (Exception e) {
			}

			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 14...");
			}

			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 15...");
			}
			try {
				// Annotation objects are released only when no other key for the same source
				// remains.
				if (source != null) {
					removeKey(source.toString());
					if (hasKey(source.toString()) == false) {
						if (jiLogManager.isTraceTime()) {
							jiLogManager.logTime(documentName, "DocClose 16...");
						}
						if (jiLogManager.isTraceTime()) {
							jiLogManager.logTime(documentName, "DocClose 17...");
						}
						loadUrls();
					}
				}
			} catch (Exception e) {
			}
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 18...");
			}
			checkAndLoad();
			customMeta = null;
			resetState();
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 20...");
			}
			postInt(0);
		} catch (Exception e) {
		} finally {

			// These fields are reset whether or not the teardown above completed.
			currentRenderer = null;
			currentImage2 = null;
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 21...");
			}
			setGenerateEnabled(true);

			try {
				if (renderer != null) {
					renderer.setEmpty(true);
				}
			} catch (Exception e) {
			}
			source = null;
			arguments = null;
			lastResult = null;
			customArray = null;
			pendingName = null;
			jobName = null;
			antialias = false;
			documentProperties = null;
			currentPage = 0;
			resetIndex();
			setLoading(false);
			cancelled3 = false;
			heldMove = null;
			pageFlags = null;
		}
		if (jiLogManager.isTraceTime()) {
			jiLogManager.logTime(documentName, "DocClose 22...");
		}
		layoutLater();
		layoutLater();

		if (jiLogManager.isTraceTime()) {
			jiLogManager.logTime(documentName, "DocClose 23...");
		}
		repaint();
		if (jiLogManager.isTraceTime()) {
			jiLogManager.logTime(documentName, "DocClose 24...");
		}
	}

	public final java.awt.Rectangle getPanelBounds() {
		if (renderer != null) {
			return renderer.getViewBounds();
		} else {
			return null;
		}
	}

	/** Clears the cached document data. */
	private final void resetState() {
		fileName = null;
		cachedPage = null;
		cachedArgs = null;
		cachedData = null;
		customArray = null;
		cachedKey = null;
		cancelled2 = false;
		modified = false;
	}

	/** Resets the page counter. */
	private void resetIndex() {
		pageCount = 0;
	}

	public final void setUrls(Object[] urls) {
		try {
			// A null argument releases the current annotation objects instead of storing null.
			if (urls != null) {
				annotationObjects = urls;
			} else {
				loadUrls();
			}
		} catch (Exception e) {
		}
	}

	public final Object[] getUrls() {
		return annotationObjects;
	}

	private final void loadUrls() {
		try {
			if (annotationObjects != null) {
				for (int index = 0; index < annotationObjects.length; index++) {
					// Strings that form a valid URL are released as URLs and other strings as
					// files. Any other entry is cast to URL.
					if (annotationObjects[index] instanceof String) {
						if (GeneralUtil.isValidUrl((String) annotationObjects[index])) {
							linkResolver.releaseUrl(new URL((String) annotationObjects[index]),
									documentName);
						} else {
							linkResolver.releaseFile((String) annotationObjects[index]);
						}
					} else {
						linkResolver.releaseUrl((URL) annotationObjects[index],
								documentName);
					}
				}
			}
		} catch (Exception ex) {
		} finally {
			annotationObjects = null;
		}
	}

	public final void markForRegeneration(boolean regenerate) {
		try {
			if (renderer != null) {
				renderer.markForRegeneration(regenerate);
			}
		} catch (Exception e) {
		}
	}

	public final Image getImage() throws Exception {
		checkSource();
		// Modes 5 and 6 have no image here and are reported with message 310.
		if ((viewMode == 5) || (viewMode == 6)) {
			throw new Exception(getMessage(310));
		}
		return renderer.renderImage(true, false, null, false);
	}

	public final Image captureImage(final boolean markGenerated)
			throws Exception {
		if (markGenerated) {
			renderer.setCapturing(true);
		}
		final Image image = getImage();
		if (markGenerated) {
			renderer.setCapturing(false);
		}
		return image;
	}

	private String getMessage(final int messageId) {
		return Messages.getString(messageId, documentName);
	}

	public final Point pointAt(final int px, final int py) {
		try {
			if (renderer != null) {
				return renderer.toDocumentPoint(px, py);
			}
			// Falls back to (0, 0) when there is no renderer or the conversion fails.
			return new Point(0, 0);
		} catch (Exception e) {
			return new Point(0, 0);
		}
	}

	public void setAuthor(final String author) {
		try {
			if (renderer != null) {
				renderer.setAuthor(author);
			}
			if (overlay != null) {
				overlay.setAuthor(author);
			}
		} catch (Exception e) {
		}
	}

	public final String getTitle5() {
		try {
			if (renderer == null) {
				return null;
			}
			return renderer.getTitle();
		} catch (Exception e) {
			return null;
		}
	}

	public final String getSubtitle() {
		try {
			if (renderer == null) {
				return null;
			}
			return renderer.getSubtitle();
		} catch (Exception e) {
			return null;
		}
	}

	public final GraphicObject buildReport(final DocumentViewer viewer, final String bgColor,
			final boolean rotate180, final GraphicObject graphic,
			final int ractualWidth) {
		try {
			final String separator;
			separator = "\n\n------------------------------------------- = \n\n";
			PageImage page = null;
			page = renderer.getPage(ractualWidth);
			// View position and scale are copied onto the page before it is described. A failure
			// here is logged and the report is still built.
			try {
				page.viewX = renderer.getViewX();
				page.horizontalScale = renderer.getHorizontalScale();

				page.viewY = renderer.getViewY();
				page.verticalScale = renderer.getVerticalScale();
				page.scaledToFit = renderer.isScaledToFit();
				page.ratio = GeneralUtil.getRatio();
			} catch (Exception pe) {
				jiLogManager.handleException(documentName, pe);
			}

			// The report is the main page description, then an optional attached page described
			// with width 0 and zoom 0, then the document description and then the annotation
			// report, each separated by the separator line.
			final StringBuffer graphicBuffer
					= new StringBuffer(
							GeneralUtil.describePage(viewer, page, viewer, bgColor, documentName,
									rotate180, ractualWidth, getZoomLevel(false), filter));
			if (page.attachedPage != null) {
				graphicBuffer.append(separator);
				graphicBuffer
						.append(GeneralUtil.describePage(viewer, page.attachedPage, viewer, bgColor,
								documentName, rotate180, 0, 0, filter));
			}
			final String alinkwidth = viewer.getDocumentInfo().getDescription();
			if (alinkwidth != null) {
				graphicBuffer.append(Messages.getString(1374, documentName)).append(alinkwidth);
			}
			final String annotureport = viewer.getAnnotations().getReport();
			if (!GeneralUtil.isBlank(annotureport)) {
				graphicBuffer.append(separator);
				graphicBuffer.append(annotureport);
			}
			// A visible report window is reused and brought to front; otherwise a new one is
			// opened. Any failure returns null.
			if ((graphic != null) && graphic.isVisible()) {
				graphic.setText(graphicBuffer.toString());
				graphic.toFront();
				return graphic;
			}

			return GeneralUtil.createDocumentGraphic(viewer, page, viewer, bgColor,
					graphicBuffer.toString(), documentName, rotate180,
					ractualWidth, getZoom());
		} catch (Exception repopt) {
			jiLogManager.handleException(documentName, repopt);
		}
		return null;
	}

	public final PageImage getCurrentImage() {
		try {
			// Modes 5 and 6 read the current page from the overlay, not the renderer.
			if ((getMode2() == 5) || (getMode2() == 6)) {
				if (overlay != null) {
					return overlay.getImageModel();
				}
				return null;
			}
			if (renderer == null) {
				return null;
			}
			return renderer.getCurrentImage();
		} catch (Exception e) {
			return null;
		}

	}

	public PageImage getPageImage(final int pageNumber) {
		if (renderer != null) {
			return renderer.getPage(pageNumber);
		}
		return null;
	}

	public final boolean isZoomable() {
		if (renderer != null) {
			return renderer.isZoomable();
		} else {
			return false;
		}
	}

	public final boolean isSelectable2() {
		if (renderer != null) {
			return renderer.isSelectable();
		} else {
			return false;
		}
	}

	public final int getPageWidth() {
		int width = 0;
		try {
			width = renderer.getCurrentImage().getWidth();
		} catch (Exception ex) {
		}
		// Never below 10. A missing page or a width of 0 yields 10, and 800 stays 800.
		return Math.max(width, 10);
	}

	public final int getPageHeight() {
		int height = 0;
		try {
			height = renderer.getCurrentImage().getHeight();
		} catch (Exception e) {
		}

		// Never below 10, as in getPageWidth.
		return Math.max(height, 10);
	}

	public final String getFileName() {
		String name = null;
		try {
			name = renderer.getCurrentImage().name;
		} catch (Exception e) {
		}
		return name;
	}

	public final String getLocation3() {
		try {
			return renderer.getPath();
		} catch (Exception e) {
			// Returns an empty string, not null, when the renderer is missing or fails.
			return "";
		}
	}

	public final Object getValue() {
		return source;
	}

	public final int getZoom() {
		return getZoomLevel(false);
	}

	public final int getZoomLevel(final boolean secondaryRenderer) {
		return computeZoom(secondaryRenderer, 0, true);
	}

	public final int computeZoom(final boolean secondaryRenderer,
			final int actualWidth, final boolean considerOtherRenderer) {
		// When not loaded, the renderer computes the zoom. Once loaded, the stored zoomLevel is
		// returned.
		if (!isLoaded3()) {
			return renderer.getZoom(secondaryRenderer, actualWidth, true);
		} else {
			return zoomLevel;
		}
	}

	public final int getPageCount() {
		try {
			// Modes 5 and 6 take the page count from the overlay. Without an overlay, renderer or
			// on failure, the currentPage field is returned.
			if ((getMode2() == 5) || (getMode2() == 6)) {
				if (overlay != null) {
					return overlay.getPageCount();
				}
				return currentPage;
			}
			if (renderer != null) {
				return renderer.getPageCount();
			}
			return currentPage;
		} catch (Exception e) {
			return currentPage;
		}
	}

	public final void setDisplayMode(final int logicalWidth) {
		if (disposed4) {
			return;
		}
		try {
			if (renderer != null) {
				renderer.setDisplayMode(logicalWidth);
			}
			if (overlay != null) {
				overlay.setDisplayMode(logicalWidth);
			}
		} catch (Exception e) {
		}
	}

	public final int getPageIndex() {
		try {
			if (renderer == null) {
				return -1;
			}
			return renderer.getCurrentPage();
		} catch (Exception e) {
			return -1;
		}
	}

	public final void setPageLayout(final int dpiX,
			final boolean pageSpacing) {
		if (disposed4) {
			return;
		}
		try {
			if (renderer != null) {
				renderer.setPageLayout(dpiX, pageSpacing);
			}
			if (overlay != null) {
				overlay.setPageLayout(dpiX, pageSpacing);
			}
		} catch (Exception e) {
		}
	}

	public final void setSelection(final boolean[] selectedPages) {
		if (disposed4) {
			return;
		}
		try {
			if (renderer != null) {
				renderer.setSelection(selectedPages);
			}
			if (overlay != null) {
				overlay.setSelection(selectedPages);
			}
		} catch (Exception e) {
		}
	}

	public final void resetSelection2() {
		if (disposed4) {
			return;
		}
		try {
			if (renderer != null) {
				renderer.resetSelection();
			}
			if (overlay != null) {
				overlay.resetSelection();
			}
		} catch (Exception e) {
		}
	}

	public final void setHighlight2(final boolean highlight) {
		try {
			if (renderer != null) {
				renderer.setHighlight(highlight);
			}
			if (overlay != null) {
				overlay.setHighlight(highlight);
			}
		} catch (Exception e) {
		}
	}

	public final boolean isCached() {
		try {
			if (renderer == null) {
				return false;
			}
			return renderer.isCached();
		} catch (Exception e) {
			return false;
		}
	}

	public final void openPage(final int absoluteXOffset,
			final boolean absoluteYOffset, final boolean pageRead2)
			throws Exception {
		// True runs the page on a new thread. Otherwise the page is set on the caller's thread,
		// under syncLock only while a reader is open and the network is not busy.
		if (absoluteYOffset) {
			startPageThread(absoluteXOffset, pageRead2);
		} else if (reader != null && !networkBusy) {
			if (jiLogManager.isTrace(33)) {
				jiLogManager.logText(documentName,
						"doc: page-run synchronizing");
			}
			synchronized (syncLock) {
				if (jiLogManager.isTrace(33)) {
					jiLogManager.logText(
							documentName, "doc: page-run synchronized");
				}
				setPage2(absoluteXOffset, pageRead2);
				if (jiLogManager.isTrace(33)) {
					jiLogManager.logText(documentName,
							"doc: page-run end synchronized");
				}
			}
		} else {
			setPage2(absoluteXOffset, pageRead2);
		}
	}

	private final void startPageThread(final int absoluteXOffset,
			final boolean resetRenderer) throws Exception {
		try {
			// A running page thread is stopped first. busy3 stays true during this so other code
			// can see the stop in progress.
			if (renderLock.getValue()) {
				busy3 = true;
				if (jiLogManager.monitorWaitLoops) {
					jiLogManager.logText(documentName,
							System.currentTimeMillis() + "> Net: DC Stopping previous pthread...");
				}
				try {
					gcPending = false;
					if (jiLogManager.monitorWaitLoops) {
						jiLogManager.logText(
								documentName, System.currentTimeMillis() + "> Net: Stopping1: " + absoluteXOffset);
					}
					pauseAll();
					// While the network is busy, rendering is not stopped and the running page
					// thread is not awaited.
					if (!networkBusy) {
						renderer.stopRendering();
					}
					if (jiLogManager.isTraceNet()) {
						jiLogManager.logText(
								documentName, System.currentTimeMillis() + "> Net: Stopping2: " + absoluteXOffset);
					}
					if (!networkBusy) {
						overlay.setRunning(false);
					}
					if (jiLogManager.monitorWaitLoops) {
						jiLogManager.logText(
								documentName, System.currentTimeMillis() + "> Net: Stopping3: " + absoluteXOffset);
					}
				} catch (Exception ioe) {
					ioe.printStackTrace();
				} finally {

					if (!networkBusy) {
						waitForPageThread();
					}
					resumeAll();
				}
				if (jiLogManager.monitorWaitLoops) {
					jiLogManager.logText(
							documentName, System.currentTimeMillis() + "> Net: Stopping4: " + absoluteXOffset);
				}
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
		busy3 = false;
		// The check and the start happen under renderLock, so at most one page thread is started.
		// If the old thread is still running, for example because the wait above was skipped, this
		// request is dropped.
		synchronized (renderLock) {
			if (renderLock.getValue()) {
				if (jiLogManager.isTrace(23)) {
					jiLogManager.logText(documentName, "Page thread already running");
				}
			} else {
				// Set before start() so a concurrent caller sees the thread as running.
				renderLock.setValue(true);
				pageThread = new LoggingThread(documentName, new PageRun(absoluteXOffset, resetRenderer));
				pageThread.start();
			}
		}
	}

	public void waitForPageThread() {
		try {
			// Polls with no timeout until the page thread clears renderLock. An exception ends the
			// wait early.
			while (renderLock.getValue()) {
				StringUtil.sleepWithLog(100, 136, documentName);
			}
		} catch (Exception e) {
		}
	}

    private final void setPage2(int page, boolean notify) throws Exception {
        try {
            // flagOne is true for the whole call and is cleared with notifyAll in the outer
            // finally, even when an exception escapes; waitForPageLoad depends on this.
            synchronized (this.flags) {
                this.flags.flagOne = true;
            }

            // busy3 is reset here, and every later step checks it again, so a step that sets busy3
            // during this call skips the rest of the page change.
            this.busy3 = false;
            int previousPage = this.currentPage;

            try {
                if (jiLogManager.isTraceTime()) {
                    jiLogManager.logTime(this.documentName, "Setting page (0)...");
                }

                if (jiLogManager.isTraceNet()) {
                    jiLogManager.logText(this.documentName, System.currentTimeMillis() + "> Net: SetPageA: " + page);
                }

                preparePage(page);

                // Page 0 only applies the viewer settings; no clamping, caching or events follow.
                if (page == 0) {
                    applyViewer(this.settings);
                } else {
                    checkSource();

                    int i = page;

                    // The requested page is stored before clamping, so this index can lie outside
                    // 1..getZoom().
                    this.currentPageIndex2 = page;

                    // Clamps into 1..getZoom(); for example with getZoom() of 10, page 15 becomes
                    // 10 and page -3 becomes 1.
                    if (i > getZoom()) {
                        i = getZoom();
                    } else if (i < 1) {
                        i = 1;
                    }

                    boolean[] mask = null;

                    if (jiLogManager.isTraceNet()) {
                        jiLogManager.logText(this.documentName, System.currentTimeMillis() + "> Net: SetPageE: " + page);
                    }

                    if (!this.busy3 && !this.blocked2) {
                        if (jiLogManager.isTraceNet()) {
                            jiLogManager.logText(this.documentName, System.currentTimeMillis() + "> Net: SetPageF: " + page);
                        }

                        if (getMode2() == 5 || getMode2() == 6) {
                            mask = this.overlay.getPageFlags();
                        }
                    }

                    // Outside modes 5 and 6 nothing is redone when the clamped page is already
                    // current; in modes 5 and 6 the overlay is always updated again.
                    if (!this.busy3 && !this.blocked2 && (this.currentPage != i || getMode2() == 5 || getMode2() == 6)) {
                        if (jiLogManager.isTraceNet()) {
                            jiLogManager.logText(this.documentName, System.currentTimeMillis() + "> Net: SetPageG: " + page);
                        }

                        this.currentPage = i;
                        boolean rerenderAll = true;

                        if (!this.networkBusy) {
                            this.renderer.flushPending();
                        }

                        // A negative cache key is raised to 0 before it is passed to cachePage.
                        if (this.cacheKey < 0) {
                            this.cacheKey = 0;
                        }

                        if (getMode2() == 5 || getMode2() == 6) {
                            if (jiLogManager.isTraceNet()) {
                                jiLogManager.logText(this.documentName, System.currentTimeMillis() + "> Net: SetPageI: " + page);
                            }

                            if (!this.busy3 && !this.blocked2) {
                                this.overlay.setCurrentPage(this.currentPage);
                            }
                        } else {
                            if (jiLogManager.isTraceNet()) {
                                jiLogManager.logText(this.documentName, System.currentTimeMillis() + "> Net: SetPageJ1: " + page);
                            }

                            if (!this.busy3 && !this.blocked2 && !this.networkBusy) {
                                this.renderer.cachePage(this.currentPage, this.cacheKey);

                                if (this.pageFlags != null) {
                                    DocumentSource filter = this.renderer.getFilter();

                                    if (filter != null) {
                                        // Pages are 1-based, so page n is stored at index n - 1.
                                        this.pageFlags[this.currentPage - 1] = filter.getFlags();
                                    }
                                }
                            }

                            if (!this.busy3 && !this.blocked2) {
                                this.overlay.setCurrentPage(this.currentPage);
                            }

                            if (jiLogManager.isTraceNet()) {
                                jiLogManager.logText(this.documentName, System.currentTimeMillis() + "> Net: SetPageJ2: " + page);
                            }
                        }

                        if (jiLogManager.isTraceNet()) {
                            jiLogManager.logText(this.documentName, System.currentTimeMillis() + "> Net: SetPageK: " + page);
                        }

                        if (!this.networkBusy) {
                            containsObject(this.renderer.getPageBounds());
                        }

                        if (!this.networkBusy) {
                            postInt(0);
                        }
                    }

                    // These two calls run even when the page was not changed or the view is busy
                    // or blocked.
                    this.settings.scheduleRefresh2();
                    this.settings.refreshAnnotationList(this.currentPage);

                    if (!this.busy3 && !this.blocked2) {
                        if (!this.networkBusy) {
                            repaint();
                        }

                        if (jiLogManager.isTraceNet()) {
                            jiLogManager.logText(this.documentName, System.currentTimeMillis() + "> Net: SetPageL: " + page);
                        }
                    }

                    if (!this.busy3 && !this.blocked2 && !this.networkBusy) {
                        boolean shouldScheduleThumbs = true;

                        // Thumbnail work is skipped when page rendering is deferred and the viewer
                        // is already loaded, or when GeneralUtil.initColorNames() returns true.
                        if (this.settings != null && this.settings.isOptionSet(ViewerOptions.DEFER_PAGE_RENDER) && this.settings.isLoaded()) {
                            shouldScheduleThumbs = false;
                        }

                        if (GeneralUtil.initColorNames()) {
                            shouldScheduleThumbs = false;
                        }

                        if (shouldScheduleThumbs) {
                            // This branch tests viewMode rather than getMode2(), unlike the
                            // checks above.
                            if (this.viewMode != 5 && this.viewMode != 6) {
                                if (this.viewMode != 0) {
                                    if (this.overlay != null && this.overlay.isReadyForRedraw() == true) {
                                        this.gcPending = true;
                                        finishThumbs();
                                    } else {
                                        generateIfReady();
                                    }
                                } else {
                                    generateIfReady();
                                }
                            } else {
                                if (this.overlay != null && this.overlay.isReadyForRedraw() == true) {
                                    if (this.overlay.canAnimate(mask)) {
                                        this.gcPending = true;
                                        finishThumbs();
                                    } else {
                                        routeKey(new ViewEvent(this, 3, getPageCount()));
                                        routeKey(new ViewEvent(this, 50, getPageCount()));
                                    }
                                } else {
                                    routeKey(new ViewEvent(this, 3, getPageCount()));
                                    routeKey(new ViewEvent(this, 50, getPageCount()));
                                }
                            }
                        } else {
                            routeKey(new ViewEvent(this, 3, getPageCount()));
                        }

                        this.settings.refreshPageControls();

                        // The event carries the page as requested, not the clamped value.
                        if (notify && this.renderer.hasListeners()) {
                            AppEvent event = new AppEvent(this, 49, 16, page);

                            this.renderer.dispatch(event);
                        }
                    }

                    if (jiLogManager.isTraceNet()) {
                        jiLogManager.logText(this.documentName, System.currentTimeMillis() + "> Net: SetPageO: " + page);
                    }
                }
            } catch (Exception e) {
                // The exception is logged here and then rethrown to the caller.
                jiLogManager.handleException(this.documentName, e);

                throw e;
            } finally {
                if (jiLogManager.isTraceNet()) {
                    jiLogManager.logText(this.documentName, System.currentTimeMillis() + "> Net: SetPageP: " + page);
                }
                if (jiLogManager.isTraceTime()) {
                    jiLogManager.logTime(this.documentName, "Set page.");
                }
            }

            if (jiLogManager.isTraceNet()) {
                jiLogManager.logText(this.documentName, System.currentTimeMillis() + "> Net: SetPageQ: " + page);
            }
        } finally {
            synchronized (this.flags) {
                this.flags.flagOne = false;
                this.flags.notifyAll();
            }
        }
    }

    /**
     * Blocks until no setPage2 call is in progress, or until
     * GeneralUtil.isSecondFlagSet(documentName) returns true.
     */
    public final void waitForPageLoad() {
        synchronized (this.flags) {
            while (this.flags.flagOne && !GeneralUtil.isSecondFlagSet(this.documentName)) {
                try {
                    // Waits in 100 ms slices so the second-flag check is seen even if no notifyAll
                    // arrives.
                    this.flags.wait(100L);
                } catch (InterruptedException e) {
                    // An interrupt is printed and the wait continues; the interrupt status is not
                    // restored.
                    e.printStackTrace();
                }
            }
        }
    }

    public final void setStopping(boolean value) {
        // Also stops the RefreshTask loop before its next pass.
        this.stopRequested = value;

        try {
            if (this.renderer != null) {
                this.renderer.setRenderPaused(value);
            }

            if (this.overlay != null) {
                this.overlay.setRenderPaused(value);
            }
        } catch (Exception exception) {
        }
    }

    public final void setRotation(int angle, boolean notify) {
        try {
            // Only angles 0 to 3 are applied; other values are ignored without error.
            if (angle >= 0 && angle <= 3) {
                this.overlay.setRotation(angle);
                this.renderer.setRotationAt(angle, false);

                refreshPreview();
            }
        } catch (Exception exception) {
        } // ignore if overlay not present

        // The event is dispatched even when the angle was outside 0..3 or applying it failed.
        if (notify && this.renderer.hasListeners()) {
            AppEvent event = new AppEvent(this, 49, 9, angle);

            this.renderer.dispatch(event);
        }
    }

    public final void setFlip(int value, boolean notify) {
        try {
            if (value >= 0 && value <= 3) {
                // In modes 5 and 6 the flip applies to the overlay's current page rather than the
                // renderer's.
                int page = this.renderer.getCurrentPage();

                if (getMode2() == 5 || getMode2() == 6) {
                    page = this.overlay.getCurrentPage();
                }

                this.overlay.setFlipAt(page, value);
                this.renderer.setFlipAt(page, value);

                refreshPreview();
            }
        } catch (Exception exception) {
        } // ignore if overlay not present

        if (notify && this.renderer.hasListeners()) {
            AppEvent event = new AppEvent(this, 49, 34, value);

            this.renderer.dispatch(event);
        }
    }

    public final void setPageFlags(int page, boolean[] mask, boolean notify) {
        try {
            this.overlay.setPageMask(page, mask);
            this.renderer.setPageMask(false, page, mask);

            refreshPreview();
        } catch (Exception e) {
            jiLogManager.handleException(this.documentName, e);
        }

        if (notify && this.renderer.hasListeners()) {
            // Listeners get a copy of the mask, so they do not share the caller's array; a null
            // mask stays null.
            boolean[] value = null;

            if (mask != null) {
                value = new boolean[mask.length];

                for (int i = 0; i < mask.length; i++) {
                    value[i] = mask[i];
                }
            }

            AppEvent event = new AppEvent(this, 49, 33, page, value);

            this.renderer.dispatch(event);
        }
    }

    public final int getVisiblePages() {
        // In modes 5 and 6 the count comes from the overlay, based on the total page count.
        if (this.viewMode == 5 || this.viewMode == 6) {
            return this.overlay.getRowCount(getPageCount());
        }

        return this.renderer.getRotationIndex();
    }

    public final DocumentSource getPageFilter() {
        return this.renderer.getFilter();
    }

    public final int getOffsetX() {
        return this.renderer.getRenderWidth();
    }

    public final int getOffsetY() {
        return this.renderer.getRenderHeight();
    }

    public final Annotation getAnnotation(int page, boolean multi) {
        return this.renderer.getAnnotationOf(page, multi);
    }

    public final boolean isMultiSelect() {
        boolean multi = false;

        try {
            multi = this.renderer.isEditAllowed();
        } catch (Exception e) {
        } // ignore if no renderer

        return multi;
    }

    public boolean handleKey(KeyEvent event) {
        boolean consumed = false;

        try {
            consumed = this.renderer.handleKey(event);
        } catch (Exception e) {
        } // ignore if no renderer

        return consumed;
    }

    public final void initWheelHelper(String name) {
        this.annotationName = name;
    }

    public final void clearStatus() {
        this.annotationName = null;
    }

    public final void setSmooth(boolean value) {
        try {
            this.renderer.setBorderVisible(value);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final Dimension getPageSize(int page) {
        Dimension size = null;

        try {
            // The renderer's size is used only for the page it is currently showing; otherwise the
            // overlay's preferred size is returned.
            if (this.renderer != null && page == this.renderer.getCurrentPage()) {
                size = this.renderer.getImageSize();
            }

            if (size == null && this.overlay != null) {
                size = this.overlay.getPreferredSize();
            }
        } catch (Exception e) {
        } // ignore if no renderer/overlay

        // Null when neither source gives a size or either call throws.
        return size;
    }

    public final int mapCoordinate(int x, int y) {
        return this.renderer.pageIndexAt(x, y);
    }

    public final String getDocumentName() {
        return this.renderer.getDocumentName();
    }

    public final boolean containsName(String value) {
        return this.renderer.containsName(value);
    }

    public final void setSearchText(String value) {
        try {
            this.renderer.setSearchText(value);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setShowGrid(boolean value) {
        try {
            this.renderer.setShowGrid(value);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setShowBorders(boolean value) {
        try {
            this.renderer.setShowBorders(value);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setShowText(boolean value) {
        try {
            this.renderer.setShowText(value);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final boolean isPrintable() {
        boolean printable = false;

        try {
            printable = this.renderer.isPrintable();
        } catch (Exception e) {
        } // ignore if no renderer

        return printable;
    }

    public final boolean isSelectable() {
        boolean selectable = false;

        try {
            selectable = this.renderer.isSelectable();
        } catch (Exception e) {
        } // ignore if no renderer

        return selectable;
    }

    public final void resetSelection() {
        try {
            this.renderer.resetSelection();
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final boolean isEditable() {
        boolean editable = false;

        try {
            editable = this.renderer.isEditable();
        } catch (Exception e) {
        } // ignore if no renderer

        return editable;
    }

    public final boolean isPageVisible(int page) {
        boolean visible = false;

        try {
            visible = this.renderer.hasPageAt(page);
        } catch (Exception e) {
        } // ignore if no renderer

        return visible;
    }

    public final boolean hasLoadedPages(boolean all) {
        if (all) {
            boolean loaded = false;

            try {
                // Pages are 1-based, hence i + 1; the loop stops at the first loaded page and
                // returns false when getZoom() is 0 or less.
                for (int i = 0; i < getZoom() && !loaded; i++) {
                    loaded = this.renderer.hasPageAt(i + 1);
                }
            } catch (Exception e) {
            } // ignore if no renderer

            return loaded;
        }

        try {
            return this.renderer.canRender();
        } catch (Exception e) {
        } // ignore if no renderer

        return false;
    }

    /**
     * Paints the document display.
     * 
     * @param graphics the graphics to render into.
     */
    @Override
    public final void update(Graphics graphics) {
        // Without custom painting, the contents are painted directly and super.update is not
        // called.
        if (isCustomPaint() == true) {
            super.update(graphics);
        } else {
            paintContents(graphics);
        }
    }

    public final boolean isPageAnnotated(int page) {
        if (this.overlay != null) {
            return this.overlay.isPageFlagged(page);
        }

        return false;
    }

    public final void showPage(int page, boolean reset) {
        updatePage(page, reset);
    }

    public final void addItems(Iterator pages, boolean force) {
        updateAllPages(pages, force);
    }

    public final void setFullRender(boolean fullRender) {
        try {
            // If the renderer call throws, the overlay is not updated and no repaint or generate
            // follows.
            this.renderer.setFullRenderFlag(fullRender);
            this.overlay.setFullRenderFlag(fullRender);

            repaintView();
            generate();
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final boolean isFastRender() {
        boolean active = false;

        try {
            active = this.renderer.isFastRenderOn();
        } catch (Exception e) {
        } // ignore if no renderer

        return active;
    }

    public final Color getBackgroundColor() {
        return this.renderer.getBackgroundColor();
    }

    public final void setBackgroundColor(Color color) {
        try {
            // The view is repainted first, then both layers get the new colour, then output is
            // generated again.
            repaintView();

            this.overlay.setBackground(color);
            this.renderer.setBackground(color);

            generate();
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final Color getForegroundColor() {
        return this.renderer.getForegroundColor();
    }

    public final void setForegroundColor(Color color) {
        try {
            // The view is repainted first, then both layers get the new colour, then output is
            // generated again.
            repaintView();

            this.renderer.setForeground(color);
            this.overlay.setForeground(color);

            generate();
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final boolean isRendering() {
        try {
            // A missing renderer or a failed call counts as still rendering, so callers wait
            // instead of assuming it is done.
            if (this.renderer == null) {
                return true;
            }

            return this.renderer.isBusy();
        } catch (Exception e) {
        } // ignore if no renderer

        return true;
    }

    public final void setBorderless(boolean borderless) {
        try {
            this.renderer.setBorderless(borderless);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setBorderWidth(int width) {
        try {
            this.renderer.setBorderWidth(width);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setMargin(int margin) {
        try {
            this.renderer.setMargin(margin);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setSpacing(int spacing) {
        try {
            this.renderer.setSpacing(spacing);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setOffsetLimit(int limit) {
        try {
            this.renderer.setOffsetLimit(limit);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setTilt(int tilt) {
        try {
            this.renderer.setTilt(tilt);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final AdjustmentModel getAdjustment() {
        AdjustmentModel adjustment = null;

        try {
            adjustment = this.renderer.getAdjustment();
        } catch (Exception e) {
        } // ignore if no renderer

        return adjustment;
    }

    public final void setBrightness(int brightness) {
        try {
            this.renderer.setBrightness(brightness);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void addAdjustment(Adjuster adjuster) {
        try {
            this.renderer.addAdjuster(adjuster);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void removeAdjustment(Adjuster adjuster) {
        try {
            this.renderer.removeAdjuster(adjuster);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setContrast(int contrast) {
        try {
            this.renderer.setContrast(contrast);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setHueShift(int hue) {
        try {
            this.renderer.setHueShift(hue);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setSaturation(int saturation) {
        try {
            this.renderer.setSaturation(saturation);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void scrollTo(Point position, boolean scroll) {
        try {
            this.renderer.scrollTo(position, scroll);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public void scrollBy(Point position, boolean scroll) {
        try {
            this.renderer.scrollBy(position, scroll);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public void setZoomFactor(double factor) {
        try {
            this.renderer.setZoomFactor(factor);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public void setZoomStep(double step) {
        try {
            this.renderer.setZoomStep(step);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public void setRotationStep(int increment) {
        try {
            this.renderer.setRotationStep(increment);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public void setMaxWidth(int width) {
        try {
            this.renderer.setMaxWidth(width);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setQuality(int quality) {
        try {
            this.renderer.setQuality(quality);
            this.overlay.setQuality(quality);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final int getColumnCount() {
        if (this.renderer != null) {
            return this.renderer.getPageSpan();
        }

        // Without a renderer a single column is assumed.
        return 1;
    }

    public final void setShowAll(boolean value) {
        try {
            this.renderer.setShowAll(value);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final boolean isFitWidth() {
        try {
            return this.renderer.isFitWidth();
        } catch (Exception e) {
        } // ignore if no renderer

        return false;
    }

    public final void setFontName(String filter) {
        try {
            if (this.renderer != null) {
                this.renderer.setFontName(filter);
            }

            if (this.overlay != null) {
                this.overlay.setFontName(filter);
            }
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setTextSelectable(boolean value) {
        try {
            if (this.renderer != null) {
                this.renderer.setTextSelectable(value);
            }

            if (this.overlay != null) {
                this.overlay.setTextSelectable(value);
            }
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setFitPage(boolean value) {
        if (this.renderer != null) {
            this.renderer.setFitPage(value);
        }
    }

    public final void setHighContrast(boolean value) {
        if (this.renderer != null) {
            this.renderer.setHighContrast(value);
        }
    }

    public final boolean isSinglePage() {
        if (this.renderer != null) {
            return this.renderer.isSinglePage();
        }

        return false;
    }

    public final boolean isCropped() {
        if (this.renderer != null) {
            return this.renderer.isCropped();
        }

        return false;
    }

    public final boolean isGuided() {
        try {
            return this.renderer.isGuided();
        } catch (Exception e) {
        } // ignore if no renderer

        return false;
    }

    public final void setScrollEnabled(boolean enabled) {
        if (this.renderer != null) {
            this.renderer.setScrollEnabled(enabled);
        }
    }

    public final String getTitle() {
        if (this.renderer != null) {
            return this.renderer.getTitle();
        }

        return null;
    }

    public final boolean isPrintMode() {
        if (this.renderer != null) {
            return this.renderer.isPrintMode();
        }

        return false;
    }

    public final void flushCache() {
        if (this.renderer != null) {
            this.renderer.flushCache();
        }
    }

    public final void setTrackPosition(boolean value) {
        if (this.renderer != null) {
            this.renderer.setTrackPosition(value);
        }
    }

    public final boolean hasMarks() {
        if (this.renderer != null) {
            return this.renderer.hasMarks();
        }

        return false;
    }

    public final boolean hasLinks() {
        if (this.renderer != null) {
            return this.renderer.hasLinks();
        }

        return false;
    }

    public final boolean hasForms() {
        if (this.renderer != null) {
            return this.renderer.hasForms();
        }

        return false;
    }

    public final void setSnapToGrid(boolean enabled) {
        // Nothing is redone when the value does not change; rendering is triggered again only
        // outside modes 5 and 6 and when the renderer can render.
        if (this.renderer.isSnapToGrid() != enabled) {
            this.renderer.setSnapToGrid(enabled);

            if (this.viewMode != 5 && this.viewMode != 6 && this.renderer.canRender()) {
                generate();
            }
        }
    }

    public final void setPrintAll(boolean enabled) {
        // Nothing is redone when the value does not change; rendering is triggered again only
        // outside modes 5 and 6 and when the renderer can render.
        if (this.renderer.isPrintAll() != enabled) {
            this.renderer.setPrintAll(enabled);

            if (this.viewMode != 5 && this.viewMode != 6 && this.renderer.canRender()) {
                generate();
            }
        }
    }

    public final void setOpacity(int page) {
        if (this.renderer != null) {
            this.renderer.setOpacity(page);
        }
    }

    public final void setAutoScale(boolean enabled) {
        // Stored before forwarding, so the value is kept even when there is no renderer.
        this.antialias2 = enabled;

        if (this.renderer != null) {
            this.renderer.setAutoScale(enabled);
        }
    }

    public final void setDrawAll(boolean enabled) {
        // Stored before forwarding, so the value is kept even when there is no renderer.
        this.dragging = enabled;

        try {
            this.renderer.setDrawAll(enabled);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void moveBy(int page, int add) {
        try {
            // Both offsets are negated before being passed to the renderer.
            this.renderer.moveBy(-page, -add, true, false);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setZoomLevel(double level) {
        try {
            this.renderer.setZoomLevel(level, false);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void centerOn(Point value, boolean enable) {
        try {
            if (this.renderer != null) {
                // Centering is switched on before the point is set, so centerOn runs in centered
                // mode.
                this.renderer.setCentered(true);
                this.renderer.centerOn(value, enable);
            }
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setPassword(String displayName) {
        try {
            // Kept in this view even when no renderer is present yet.
            this.displayName = displayName;

            if (this.renderer != null) {
                this.renderer.setDisplayName(displayName);
            }
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void goToPage(int format) {
        setAngle(format, true);
    }

    public final void setClipBounds(int x, int y, int width, int height) {
        try {
            if (this.renderer != null) {
                this.renderer.setClipBounds(x, y, width, height);
            }
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void setDisplayOptions(boolean renderAnnotations, boolean renderText, boolean alpha, boolean sharpText) {
        try {
            if (this.renderer != null) {
                this.renderer.setDisplayOptions(renderAnnotations, renderText, alpha, sharpText);
            }
        } catch (Exception e) {
        } // ignore if no renderer
    }

    // *************************************************************************
    
    public final boolean isAvailable() {
        // Requires renderer to be set, since there is no null check here.
        return renderer.isAvailable();
    }

    // *************************************************************************
    
    public final void setAngle(int rotation, boolean notify) {
        try {
            int currentRotation = GeneralUtil.normalizeRotation2(rotation);
            // Only normalized angles from 0 to 270 are applied. Anything else, and any exception,
            // leaves both views unchanged.
            if (currentRotation >= 0 && currentRotation <= 270) {
                overlay.setAngle(currentRotation);
                renderer.setAngle(currentRotation, false);
                refreshPreview();
            }
        } catch(Exception e) {
        }
        // The event is fired even when the angle was rejected or applying it failed, and it
        // carries the raw rotation argument, not the normalized one.
        if (notify && renderer.isNotifying()) {
            AppEvent event = new AppEvent(this, 49, 5, rotation);
            renderer.fireEvent(event);
        }
    }

    // **************************************************************************
    
    public final int getSetting(int setting) {
        if (renderer != null) {
            return renderer.getSetting(setting);
        }
        return 0;
    }

    // **************************************************************************
    
    public final int getLimit(int limit) {
        if (renderer != null) {
            return renderer.getLimit(limit);
        }
        return 0;
    }

    // **************************************************************************
    
    public final void setAngles(int[] rotation) {
        try {
            // Array index i is page i + 1, because pages are numbered from 1. Each out-of-range
            // entry is skipped on its own, and the preview is refreshed once after the whole
            // array, not once per page. No event is fired. A null array is caught and its stack
            // trace printed.
            for (int i = 0; i< rotation.length; i++) {
                int currentRotation = GeneralUtil.normalizeRotation2(rotation[i]);
                if (currentRotation >= 0 && currentRotation <= 270) {
                    overlay.setAngleAt(currentRotation, i + 1, false);
                    renderer.setAngleAt(currentRotation, i + 1, false);
                }
            }
            refreshPreview();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // **************************************************************************
    
    public final void applyFlags(int rotation, boolean[] flags) {
        updateFlags(rotation, flags, true);
    }

    // **************************************************************************
    
    public final void updateFlags(int rotation, boolean[] selection, boolean notify) {
        try {
            int currentRotation = GeneralUtil.normalizeRotation2(rotation);
            if (currentRotation >= 0 && currentRotation <= 270) {
                overlay.setFlags(currentRotation, selection);
                renderer.setFlags(currentRotation, false, selection);
                refreshPreview();
            }
        } catch(Exception e) {
        }
        // As in setAngle, this fires whenever notify is set and the renderer is notifying,
        // whatever happened above, and it carries the unnormalized rotation.
        if (notify && renderer.isNotifying()) {
            AppEvent event = new AppEvent(this, 49, 6, rotation);
            renderer.fireEvent(event);
        }
    }

    // **************************************************************************
    
    public final void setMask(boolean[] mask, boolean notify) {
        try {
            overlay.setMask(mask);
            renderer.setMask(false, mask);
            refreshPreview();
        } catch(Exception e) {
        }
        // Fired whether or not the mask was applied, since failures above are swallowed.
        if (notify && renderer.isNotifying()) {
            AppEvent event = new AppEvent(this, 49, 10);
            renderer.fireEvent(event);
        }
    }

    // *******************************************************************************
    
    public final void unsetMask(boolean[] mask, boolean notify) {
        try {
            overlay.unsetMask(mask);
            renderer.unsetMask(false, mask);
            refreshPreview();
        } catch(Exception e) {
        }
        if (notify && renderer.isNotifying()) {
            AppEvent event = new AppEvent(this, 49, 11);
            renderer.fireEvent(event);
        }
    }

     // ******************************************************************************
    
    public final void stopTracking() {
        try {
            if (renderer != null) {
                renderer.setTracking(false);
            }
        } catch(Exception e) {
        }
    }

     // ******************************************************************************
    
    public final void resetTracking() {
        try {
            if (renderer != null) {
                renderer.resetTracking();
            }
        } catch(Exception e) {
        }
    }

    // ******************************************************************************
    
    public final PageCanvas getImageAt(int iOffset) {
        if (renderer == null) {
            return null;
        }
        ImageViewer viewer = renderer;
        return viewer.getImageAt(iOffset);
    }

    // ******************************************************************************
    
    public final void applyMask(boolean[] mask, boolean notify) {
        try {
            overlay.applyMask(mask);
            renderer.applyMask(false, mask);
            refreshPreview();
        } catch(Exception e) {
        }
        if (notify && renderer.isNotifying()) {
            AppEvent event = new AppEvent(this, 49, 8);
            renderer.fireEvent(event);
        }
    }

    // ******************************************************************************
    
    public final int getRotation() {
        // Modes 5 and 6 read the rotation from the overlay, passing the page count. All other
        // modes read it from the renderer.
        if (viewMode == 5 || viewMode == 6) {
            return overlay.getRotation(getPageCount());
        } else {
            return renderer.getRotation();
        }
    }

    // ******************************************************************************
    
    private final void refreshPreview() {
        // Preview regeneration happens only when every guard passes: the view is active, the
        // cacheKey2 check fails, isBusy3() is true, and settings exists and is neither printing
        // nor closing. Otherwise the call is silently a no-op.
        if (!active2) {
            return;
        }
        if (GeneralUtil.isSecondFlagSet(cacheKey2)) {
            return;
        }
        if (!isBusy3()) {
            return;
        }
        if (settings != null) {
            if (!settings.isPrinting2()) {
                if (!settings.isClosing()) {
                    try {
                        // On page 0 generation always waits for readiness. Elsewhere a pending
                        // overlay change forces generate() at once. Without one, the overlay is
                        // reset when thumbnails are hidden, and generation then waits for
                        // readiness.
                        if (viewMode == 0) {
                            generateIfReady();
                        } else {
                            if (overlay.needsGenerate()) {
                                generate();
                            } else {
                                if (!isThumbsVisible()) {
                                    overlay.reset();
                                }
                                generateIfReady();
                            }
                        }
                    } catch(Exception e) {
                    }
                }
            }
        }
    }

    // ******************************************************************************
    
    // With the configured flag set, pages are turned to an absolute angle; otherwise they are rotated relatively
    public final void rotateRight(boolean[] flags) {
        if (ConfigStore.getBoolean(DocumentFlags.absoluteRotation, documentName)) {
            // Absolute mode turns 0 to 90, 90 to 180, 180 to 270 and 270 to 0. Any other current
            // rotation leaves the pages unchanged.
            switch (getRotation()) {
                case 0: {
                    applyFlags(90, flags);
                    break;
                }
                case 90: {
                    applyFlags(180, flags);
                    break;
                }
                case 180: {
                    applyFlags(270, flags);
                    break;
                }
                case 270: {
                    applyFlags(0, flags);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            // Relative mode adds 90 to the selected pages and fires an event.
            applyMaskAt(90, flags, true);
        }
    }

    // ******************************************************************************

    public final void rotateRightDocument() {
        if (ConfigStore.getBoolean(DocumentFlags.absoluteRotation, documentName)) {
            switch (getRotation()) {
                case 0: {
                    goToPage(90);
                    break;
                }
                case 90: {
                    goToPage(180);
                    break;
                }
                case 180: {
                    goToPage(270);
                    break;
                }
                case 270: {
                    goToPage(0);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            // Relative mode rotates the current page by 90 and fires an event.
            applyRotation(90, true);
        }
    }

    // ******************************************************************************
    
    public final void rotate180(boolean[] flags) {
        if (ConfigStore.getBoolean(DocumentFlags.absoluteRotation, documentName)) {
            // Absolute mode turns 0 to 180, 90 to 270, 180 to 0 and 270 to 90.
            switch (getRotation()) {
                case 0: {
                    applyFlags(180, flags);
                    break;
                }
                case 90: {
                    applyFlags(270, flags);
                    break;
                }
                case 180: {
                    applyFlags(0, flags);
                    break;
                }
                case 270: {
                    applyFlags(90, flags);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            // Relative mode adds 180 to the selected pages and fires an event.
            applyMaskAt(180, flags, true);
        }
    }

    // ******************************************************************************
    
    public final void rotateLeft(boolean[] flags) {
        if (ConfigStore.getBoolean(DocumentFlags.absoluteRotation, documentName)) {
            // Absolute mode turns 0 to 270, 90 to 0, 180 to 90 and 270 to 180.
            switch (getRotation()) {
                case 0: {
                    applyFlags(270, flags);
                    break;
                }
                case 90: {
                    applyFlags(0, flags);
                    break;
                }
                case 180: {
                    applyFlags(90, flags);
                    break;
                }
                case 270: {
                    applyFlags(180, flags);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            // Relative mode subtracts 90 from the selected pages and fires an event.
            applyMaskAt(-90, flags, true);
        }
    }

    // *****************************************************************************

    public final void rotateLeftDocument() {
        if (ConfigStore.getBoolean(DocumentFlags.absoluteRotation, documentName)) {
            switch (getRotation()) {
                case 0: {
                    goToPage(270);
                    break;
                }
                case 90: {
                    goToPage(0);
                    break;
                }
                case 180: {
                    goToPage(90);
                    break;
                }
                case 270: {
                    goToPage(180);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            applyRotation(-90, true);
        }
    }

    // *****************************************************************************
    
    public final void rotate180Document() {
        if (ConfigStore.getBoolean(DocumentFlags.absoluteRotation, documentName)) {
            switch (getRotation()) {
                case 0: {
                    goToPage(180);
                    break;
                }
                case 90: {
                    goToPage(270);
                    break;
                }
                case 180: {
                    goToPage(0);
                    break;
                }
                case 270: {
                    goToPage(90);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            applyRotation(180, true);
        }
    }

    // *****************************************************************************
    
    public final void rotateTo(int rotation) {
        // Applies the rotation to the current page without firing an event.
        applyRotation(rotation, false);
    }

    // *****************************************************************************
    
    private final void applyRotation(int rotation, boolean notify) {
        try {
            // The page index comes from the renderer, except in modes 5 and 6, where the overlay's
            // index is used for both views.
            int mode = renderer.getCurrentPage();
            if (getMode2() == 5 || getMode2() == 6) {
                mode = overlay.getCurrentIndex();
            }
            // When the overlay's rotation is locked, only the renderer turns, so the two views can
            // disagree about this page's rotation.
            if (!overlay.isRotationLocked()) {
                overlay.rotate(mode, rotation);
            }
            renderer.rotate(mode, rotation);
            refreshPreview();
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
        if (notify && renderer.isNotifying()) {
            AppEvent event = new AppEvent(this, 49, 32, rotation);
            renderer.fireEvent(event);
        }
    }

    // ************************************************************************************
    
    public final void setMaskAt(int rotation, boolean[] mask) {
        // Applies the rotation to the masked pages without firing an event.
        applyMaskAt(rotation, mask, false);
    }

    // ************************************************************************************
    
    private final void applyMaskAt(int rotation, boolean[] mask, boolean notify) {
        try {
            overlay.setMaskAt(rotation, mask);
            renderer.setMaskAt(false, rotation, mask);
            refreshPreview();
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
        if (notify && renderer.isNotifying()) {
            // The event gets its own copy of the mask, so later changes the caller makes to the
            // array do not alter what listeners receive. A null mask is sent as null.
            boolean[] mesh = null;
            if (mask != null) {
                mesh = new boolean[mask.length];
                for (int i = 0; i < mask.length; i++) {
                    mesh[i] = mask[i];
                }
            }
            AppEvent event = new AppEvent(this, 49, 33, rotation, mesh);
            renderer.fireEvent(event);
        }
    }

    // ************************************************************************************
    
    public void setSmoothing2(boolean smooth) {
        if (renderer != null) {
            renderer.setSmoothing(smooth);
        }
    }

    // ************************************************************************************
    
    public void setSharpen(boolean sharpen) {
        if (renderer != null) {
            renderer.setSharpen(sharpen);
        }
    }

    // *************************************************************************************
    
    public final boolean hasBackup() {
        if (renderer != null) {
            return renderer.hasBackup();
        }
        return false;
    }

    // *************************************************************************************
    
    public boolean isLocked() {
        return renderer.isLocked();
    }

    // *************************************************************************************
        
    public final void closeView() {
        if (renderer != null) {
            renderer.close();
        }
    }

    // *************************************************************************************
    
    public void setFrozen(boolean frozen) {
        if (renderer != null) {
            renderer.setFrozen(frozen);
        }
    }

    // *************************************************************************************
    
    public void setSelected(boolean selected) {
        if (renderer != null) {
            renderer.setSelected(selected);
        }
        if (overlay != null) {
            overlay.setSelected(selected);
        }
    }

    // *************************************************************************************
    
    public void setCropped(boolean cropped) {
        if (renderer != null) {
            renderer.setCropped(cropped);
        }
    }

    // *************************************************************************************
       
    public final void setZoom(double zoom, boolean notify) {
        if (renderer != null) {
            renderer.setZoom(zoom, notify);
        }
    }

    // *************************************************************************************
    
    public final double getZoom2() {
        if (renderer != null) {
            return renderer.getZoom();
        }
        // Reported zoom when no renderer exists.
        return 25.0D;
    }

    // *************************************************************************************
    
    public final void setMode(int mode, boolean render) {
        try {
            // Modes outside 0 to 3 are ignored. Only modes 0, 1 and 2 are remembered in cacheKey,
            // so switching to mode 3 keeps the last other mode. Exceptions, including a missing
            // renderer, are swallowed.
            if (mode >= 0 && mode <= 3) {
                int before = cacheKey;
                if (mode == 1 || mode == 0 || mode == 2) {
                    cacheKey = mode;
                }
                renderer.setMode(mode, render);
                // A new fit to width or height reaches linked viewers as link 12 or 13 (their
                // fitWidth and fitHeight).
                if (render && mode != before && mode <= 1 && renderer.isNotifying()) {
                    renderer.fireEvent(new AppEvent(this, 49, mode == 1 ? 12 : 13));
                }
            }
        } catch(Exception e) {
        }
    }

    // *************************************************************************************

    public final void setImage(ImageRegion image) {
        setImage(image, false);
    }

    // *************************************************************************************

    public final void setImage(ImageRegion image, boolean resize) {
        // frozen records whether an image is set, and it is updated even when there is no renderer
        // to receive the image.
        if (image == null) {
            frozen = false;
        } else {
            frozen = true;
        }
        if (renderer != null) {
            renderer.setImage(image, resize);
        }
    }

    // *************************************************************************************
   
    public final void resetView2() {
        if (renderer != null) {
            renderer.resetView();
        }
        getMode2();
        overlay.reset();
    }

    // *************************************************************************************
    
    public final void setTitle(String title) {
        if (renderer != null) {
            renderer.setTitle(title);
        }
    }

    // *************************************************************************************
    
    public final String getTitle2() {
        if (renderer != null) {
            return renderer.getTitle();
        }
        // Empty string, not null, when no renderer exists.
        return "";
    }

    // ************************************************************************************* 
   
    public final String getPath() {
        if (renderer != null) {
            return renderer.getPath();
        }
        // Empty string, not null, when no renderer exists.
        return "";
    }

    // *************************************************************************************
    
    public final boolean isSaved() {
        if (renderer != null) {
            return renderer.isSaved();
        }
        return false;
    }

    // *************************************************************************************
    
    public final void setBounds2(Rectangle bounds, boolean seek, int axis) {
        // Requires renderer to be set, since there is no null check here.
        renderer.setBounds(bounds, seek, axis);
    }

    // *************************************************************************************
        
    public final void applyCropping(boolean save) {
        // Remembers the current mode unless it is 3, matching setMode. Generation runs only if the
        // renderer reports that cropping was applied.
        if (getMode() != 3) {
            cacheKey = getMode();
        }
        if (renderer.applyCropping(save)) {
            generateIfReady();
        }
    }

    // *************************************************************************************
    
    public final void applyResizing(boolean save) {
        if (getMode() != 3) {
            cacheKey = getMode();
        }
        cacheKey = -1;
        // Because of short-circuit evaluation, GeneralUtil.initColorNames() is called only after a
        // successful resize. Generation then runs only if it returns false.
        if (renderer.applyResizing(save) && !GeneralUtil.initColorNames()) {
            generateIfReady();
        }
    }

    // *************************************************************************************

    public final void applyMasking(boolean save) {
        // Same rule as applyCropping: the mode is kept unless it is 3, and generation runs only if
        // masking was applied.
        if (getMode() != 3) {
            cacheKey = getMode();
        }
        if (renderer.applyMasking(save)) {
            generateIfReady();
        }
    }

    // *************************************************************************************
    
    public final int getMode() {
        // Falls back to mode 2 when the renderer is missing or throws, after logging the failure.
        try {
            return renderer.getMode();
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
        return 2;
    }

    // *************************************************************************************
    
    public final void setBordered(boolean bordered) {
        if (renderer != null) {
            renderer.setBordered(bordered);
        }
    }

    // *************************************************************************************
    
    public final void setGuides(boolean guides) {
        if (renderer != null) {
            renderer.setGuides(guides);
        }
    }

    // *************************************************************************************
    
    public final void setOutline(boolean outline) {
        if (renderer != null) {
            renderer.setOutline(outline);
        }
    }

    // *************************************************************************************
    
    public final void setBlur(boolean blurred) {
        if (renderer != null) {
            renderer.setBlur(blurred);
        }
    }

    // *************************************************************************************
    
    public final void setSharp(boolean sharpness) {
        if (renderer != null) {
            renderer.setSharp(sharpness);
        }
    }

    // ************************************************************************************
    
    public final void setLayerVisible(boolean visible) {
        if (renderer != null) {
            renderer.setLayerVisible(visible);
        }
    }

    // *************************************************************************************
        
    public final void setLayers(boolean visible, boolean solid, boolean multiple) {
        if (renderer != null) {
            renderer.setLayers(visible, solid, multiple);
        }
    }

    // *************************************************************************************
    
    public final boolean hasOverlay() {
        if (renderer != null) {
            return renderer.hasOverlay();
        }
        return false;
    }

    // *************************************************************************************
    
    public final void setProperty(int selection, Object data, boolean notify) {
        if (renderer != null) {
            renderer.setProperty(selection, data, notify);
        }
    }

    // *************************************************************************************
    
    public final int getProperty() {
        if (renderer != null) {
            return renderer.getProperty();
        }
        return 0;
    }

    // *************************************************************************************
    
    public final boolean[] getFlags() {
        if (renderer != null) {
            return renderer.getFlags();
        }
        return null;
    }

	// *************************************************************************************
	
    public final void setLevel(int level) {
        try {
            if (renderer != null) {
                renderer.setLevel(level);
            }
        } catch(Exception e) {
        }
    }

	// *************************************************************************************
	
    public final int getCanvasWidth() {
        try {
            if (renderer != null) {
                return renderer.getCanvasWidth();
            }
        } catch(Exception e) {
        }
        // Falls back to the shared default when the renderer is missing or throws.
        return GeneralUtil.defaultCanvasWidth;
    }

    // *************************************************************************************
	
    public final void setCanvasWidth(int length) {
        try {
            if (renderer != null) {
                renderer.setCanvasWidth(length);
            }
        } catch(Exception e) {
        }
    }

	// *************************************************************************************
	
    public final int getCanvasHeight() {
        try {
            if (renderer != null) {
                return renderer.getCanvasHeight();
            }
        } catch(Exception e) {
        }
        // Falls back to the shared default when the renderer is missing or throws.
        return GeneralUtil.defaultCanvasHeight;
    }

    // *************************************************************************************
    
    public final void setGridVisible(boolean visible) {
        try {
            if (renderer != null) {
                renderer.setGridVisible(visible);
            }
        } catch(Exception e) {
        }
    }

    // *************************************************************************************
    
    public final boolean isSnapping() {
        try {
            if (renderer != null) {
                return renderer.isSnapping();
            }
        } catch(Exception e) {
        }
        // Falls back to the shared default when the renderer is missing or throws.
        return GeneralUtil.defaultSnapping;
    }

    // *************************************************************************************
    
    public final void setLayerIndex(int layerIndex) {
        try {
            if (renderer != null) {
                renderer.setLayerIndex(layerIndex);
            }
        } catch(Exception e) {
        }
    }

    // *************************************************************************************
    
    public final int getLayerIndex() {
        try {
            if (renderer != null) {
                return renderer.getLayerIndex();
            }
        } catch(Exception e) {
        }
            
        // Falls back to the shared default when the renderer is missing or throws.
        return GeneralUtil.defaultLayerIndex;
    }

   // *************************************************************************************
    
    public final void setLocked(boolean locked) {
        if (renderer != null) {
            renderer.setLocked(locked);
        }
    }

    // *************************************************************************************
    
    public final boolean isReadOnly() {
        // A missing or failing renderer counts as read-only.
        try {
            if (renderer == null) {
                return true;
            }
            return renderer.isReadOnly();
        } catch(Exception e) {
            return true;
        }
    }

    // *************************************************************************************
    
    public final void setModified(boolean changed) {
        // Both views are marked before refresh(true, true), and the refresh runs even when neither
        // view exists.
        if (renderer != null) {
            renderer.setModified(changed);
        }
        if (overlay != null) {
            overlay.setModified(changed);
        }
        refresh(true, true);
    }

    // *************************************************************************************
    
    public final boolean isBusy() {
        // A missing or failing renderer counts as busy.
        try {
            if (renderer == null) {
                return true;
            }
            return renderer.isBusy();
        } catch(Exception e) {
            return true;
        }
    }

    // *************************************************************************************
    
    public final void flush() {
        try {
            if (renderer != null) {
                renderer.flush();
            }
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
        
    }

    // *************************************************************************************
    
    public final void flushAll() {
        try {
            if (renderer != null) {
                renderer.flushAll();
            }
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
        
    }

    // *************************************************************************************                                        
    
    public final void setEnabledAll(boolean enabled) {
        if (renderer != null) {
            renderer.setEnabledAll(enabled);
        }
    }

    // *************************************************************************************
    
    public final boolean isDisplayed() {
        // A missing or failing renderer counts as not displayed.
        try {
            if (renderer == null) {
                return false;
            }
            return renderer.isDisplayed();
        } catch(Exception e) {
            return false;
        }
    }

    // *************************************************************************************
    
    public final void stopRecording() {
        try {
            if (renderer != null) {
                renderer.stopRecording();
            }
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
    }

    // *************************************************************************************
    
    public final void redrawAll() {
        try {
            if (renderer != null) {
                renderer.redrawAll();
            }
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
    }

    // *************************************************************************************

    public final void addAnnotation(AnnotationSet message, boolean makeDirty) {
        try {
            if (renderer != null) {
                renderer.addAnnotation(message, makeDirty);
            }
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
    }

    // *************************************************************************************
    
    public final boolean isTransparentAt(int iOffset) {
        if (renderer != null) {
            return renderer.isTransparentAt(iOffset);
        }
        return false;
    }

    // *************************************************************************************
    
    public final void setColor(Color color) {
        if (renderer != null) {
            renderer.setColor(color);
        }
        if (overlay != null) {
            overlay.setColor(color);
        }
    }

    // *************************************************************************************
    
    public final void setColors(Color[] palette) {
        if (renderer != null) {
            renderer.setColors(palette);
        }
        if (overlay != null) {
            overlay.setColors(palette);
        }
    }

    // *************************************************************************************
    
    public final void setItem(Object data, int size) {
        if (renderer != null) {
            renderer.setItem(data, size);
        }
        if (overlay != null) {
            overlay.setItem(data, size);
        }
    }

    // *************************************************************************************
    
    public final void setItems(Object[] data, int size) {
        if (renderer != null) {
            renderer.setItems(data, size);
        }
        if (overlay != null) {
            overlay.setItems(data, size);
        }
    }

    // *************************************************************************************
    
    public final void setRulers(boolean rulers) {
        if (renderer != null) {
            renderer.setRulers(rulers);
        }
    }

    // *************************************************************************************
    
    public final void setPalette(int info) {
        if (renderer != null) {
            renderer.setPalette(info);
        }
    }

    // *************************************************************************************
    
    public final void selectAll() {
        if (renderer != null) {
            // Every entry is set, so all indices up to the length from getZoom() are selected.
            boolean[] state = new boolean[getZoom()];
            for (int i = 0; i < state.length; i++) {
                state[i] = true;
            }
            renderer.select(state);
        }
    }

    // *************************************************************************************
    
    public final void setPenWidth(int width) {
        if (renderer != null) {
            renderer.setPenWidth(width);
        }
    }

    // *************************************************************************************
    
    public final void clearSelection() {
        if (renderer != null) {
            renderer.clearSelection();
        }            
    }

    // *************************************************************************************
    
    public final String getLabel(int size) {
        if (renderer != null) {
            return renderer.getLabel(size);
        }
        // Null when no renderer exists, unlike getTitle2 and getPath.
        return null;
    }

    // *************************************************************************************    
    
    public final void setRegion(Rectangle bounds, Object info) {
        if (renderer != null) {
            renderer.setRegion(bounds, info);
        }
    }

    // *************************************************************************************
    
    public final Rectangle getRegion(Object info) {
        if (renderer != null) {
            return renderer.getRegion(info);
        }
        // A new empty rectangle on each call when there is no renderer, so callers may change it
        // freely.
        return new Rectangle(0, 0, 0, 0);
    }

   // *************************************************************************************
    
    public final void setAntiAliasing(boolean antiAliasing) {
        // Ignored in modes 5 and 6, and when text is not selectable.
        if (viewMode != 5 && viewMode != 6) {
            if (isTextSelectable()) {
                renderer.setAntiAliasing(antiAliasing);
            }
        }
    }

    // *************************************************************************************
    
    public final boolean isEmpty() {
        return renderer.isEmpty();
    }

    // *************************************************************************************
    
    public final void setDithering(boolean dither) {
        // Same rule as setAntiAliasing: ignored in modes 5 and 6 and when text is not selectable.
        if (viewMode != 5 && viewMode != 6) {
            if (isTextSelectable()) {
                renderer.setDithering(dither);
            }
        }
    }

    // *************************************************************************************
    
    public final boolean isAnimated() {
        return renderer.isAnimated();
    }

    // *************************************************************************************
    
    public final void setInterpolation(boolean interpolated) {
        try {
            if (renderer != null) {
                renderer.setInterpolation(interpolated);
            }
        } catch(Exception e) {
        }
    }

    // *************************************************************************************

    public final void setGamma(boolean gamma) {
        try {
            if (renderer != null) {
                renderer.setGamma(gamma);
            }
        } catch(Exception e) {
        }
    }

    // *************************************************************************************

    public final void setTransparency(boolean transparent) {
        try {
            if (renderer != null) {
                renderer.setTransparency(transparent);
            }
        } catch(Exception e) {
        }
    }

    // *************************************************************************************

    public final void setBackgroundVisible(boolean visible) {
        try {
            if (renderer != null) {
                renderer.setBackgroundVisible(visible);
            }
        } catch(Exception e) {
        }
    }

    // *************************************************************************************

    public final void setCompression(boolean compression) {
        try {
            if (renderer != null) {
                renderer.setCompression(compression);
            }
        } catch(Exception e) {
        }
    }

	// *************************************************************************************
	
    public final boolean hasChanges() {
        // This local shadows the modified field, which is left untouched. The result is false when
        // there is no renderer or the query throws.
        boolean modified = false;
        try {
            if (renderer != null) {
                modified = renderer.hasChanges();
            }
        } catch(Exception e) {
        }
        return modified;
    }

	public final void setHighlight(boolean status) {
		try {
			if(renderer!=null)
				renderer.setFlag(status);
		} catch(Exception e) {
		}
	}

	public final boolean isSaveEnabled() {

		boolean result=false;
		try {
			if(renderer!=null)
				result = renderer.isFlag();
		} catch(Exception e) {
		}
		return result;
	}

	public final void setRendering(boolean rendering) {
		try {
			if(renderer!=null)
				renderer.setRendering(rendering);
			if(overlay!=null)
				overlay.setRendering(rendering);
		} catch(Exception e) {
		}
	}

	/**
	 * Exceptions are swallowed, including when there is no renderer. The layout is not refreshed
	 * while GeneralUtil reports busy.
	 */
	public final void setZoom(double zoom) {
		try {
			renderer.setZoomFactor(zoom, false);
			if (!GeneralUtil.isBusy())
				refreshLayoutAuto();
		} catch (Exception e) {
		}
	}

	public final double getZoom3() {
		if(renderer!=null)
			return renderer.getZoom();
		else
			return 0;
	}

	public final int getPageNumber() {
		return renderer.currentPage();
	}

	public final double getScale() {
		return renderer.getScale();
	}

	public final void setRotation(int degrees) {
		renderer.setRotation(degrees);
	}

	public final int getLayoutMode() {
		return renderer.getLayoutSetting();
	}

	public final double getFitScale() {
		return renderer.getFitScale();
	}

	public final void setSmoothing(boolean antialias) {
		try {
			renderer.setSmoothing(antialias);
		} catch(Exception e) {
		}
	}

	public final boolean isTextSelectable() {
		return renderer.isTextSelectable();
	}

	public final void setSelectable(boolean selectable) {
		try {
			renderer.setSelectable(selectable);
		} catch(Exception e) {
		}
	}

	public final boolean isScrollable() {
		return renderer.isScrollable();
	}

	public final void setScrollable(boolean scrollable) {
		try{
			renderer.setScrollable(scrollable);
		}catch(Exception e){
		}
	}

	public final boolean isPrintAllowed() {
		return renderer.isPrintAllowed();
	}

	/**
	 * A failure in the overlay or renderer refresh skips refreshPreview but not the event below.
	 */
	public final void refreshLayout(boolean usePage, boolean imgToo) {
		try {
			overlay.refreshLayout(usePage, false);
			renderer.refreshLayout(usePage, false);
			refreshPreview();
		} catch (Exception e) {
		}
		if (imgToo) {
			// The event is only posted while the renderer is visible.
			if (renderer.isVisible()) {
				AppEvent ae = new AppEvent(this, 49, 7, usePage);
				renderer.postEvent(ae);
			}
		}
	}

	/**
	 * Modes 5 and 6 ask the overlay; every other mode, including -1, asks the renderer.
	 */
	public final boolean hasDisplayContent() {
		if ((viewMode == 5) ||
				(viewMode == 6)) {
			return overlay.hasDisplayContent();
		} else {
			return renderer.hasDisplayContent();
		}
	}

	public boolean isLoaded() {
		return hasContent;
	}

	/**
	 * True once content is loaded, or when a first argument is present and not null.
	 */
	public boolean hasData() {
		if (hasContent) {
			return true;
		}
		if (arguments != null) {
			if ((arguments.length > 0) &&
					(arguments[0] != null)) {
				return true;
			}
		}
		return false;
	}

	public boolean isZoomed() {
		if (renderer != null) {
			return renderer.isZoomed();
		} else {
			return false;
		}
	}

	public final boolean isSelectionActive() {
		if(renderer!=null)
			return renderer.isSelectionActive();
		else
			return false;
	}

	/**
	 * True while the renderer is panning or animating; false without a renderer.
	 */
	public final boolean isBusy2() {
		return (isPanning() || isAnimating());
	}

	public final boolean isPanning() {
		if(renderer!=null)
			return renderer.isPanning();
		else
			return false;
	}

	public final boolean isAnimating() {
		if(renderer!=null)
			return renderer.isAnimating();
		else
			return false;
	}

	public final void setViewRange(boolean singlePage,int page,boolean restore) {
		if(renderer!=null)
			renderer.setViewRange(singlePage, page,restore);
	}

	public final void setPageDisplay(boolean showTransparent,int page) {
		if(renderer!=null)
			renderer.setPageDisplay(showTransparent,page);
	}

	public final int getCurrentIndex() {
		try {
			return renderer.getCurrentPage();
		} catch (Exception e) {
			return 0;
		}
	}

	public final void setInteractive(boolean onOff) {
		try{
			renderer.setInteractive(onOff);
		}catch(Exception e){
		}
	}

	public final boolean isSpread() {
		return renderer.isSpread();
	}

	public final void setTitle2(String title) {
		if(renderer!=null)
			renderer.setTitle(title);
		if(overlay!=null)
			overlay.setTitle(title);
	}

	/**
	 * The renderer takes the first text and colour pair, the overlay the second.
	 */
	public final void setHighlights(String[] highlightText,
			Color[] highlightColors, String[] searchHits,
			Color[] highlightColors2) {
		if (renderer != null) {
			renderer.setHighlights(highlightText, highlightColors);
		}
		if (overlay != null) {
			overlay.setHighlights(searchHits, highlightColors2);
		}
	}

	public final void setSearchColors(String[] searchHits,
			Color[] highlightColors2) {
		if (overlay != null) {
			overlay.setSearchColors(searchHits, highlightColors2);
		}
	}

	public final String[] getLabels() {
		return renderer.getLabels();
	}

	public final void setLabels(String[] struct) {
		if (overlay != null) {
			overlay.setLabels(struct);
		}
	}

	public final void setFilteredItems(String[] annotations,
			SearchNode lastSearchCriteria,
			boolean searching) {
		if (overlay != null) {
			overlay.setFilteredItems(annotations,lastSearchCriteria,
					searching);
		}

	}

	/**
	 * A percent of -1 means the run has finished. The highlight goes off, the bar is pinned only
	 * for a wide overlay, a relayout is queued and the overlay is locked.
	 */
	public final void setProgress(double percent) {
		if (history != null) {
			// The height is read before the position changes so that, for other values, a relayout
			// is queued only when the bar height actually changed.
			int currentHeight = history.getBarHeight();
			history.setScrollPosition(percent);
			if (percent == -1) {
				history.setHighlighted2(false);
				if (overlay != null) {
					if (overlay.isWide()) {
						history.setPinned(true);
					} else {
						history.setPinned(false);
					}
				}
				layoutLater();
				if (overlay != null) {
					overlay.setLocked(true);
				}
			} else {
				if (currentHeight != history.getBarHeight()) {
					layoutLater();
				}
			}
		}
	}

	public final void resetProgress() {
		if (history != null) {
			history.resetBar();
		}
	}

	public final void setStatus(String string, boolean searching) {
		if (history != null) {
			history.setValue(string, searching);
		}
	}

	public final void refreshView() {
		if (overlay != null) {
			overlay.refreshResults();
		}
	}

	/**
	 * find false queries the renderer and true the overlay. Returns null when that view is absent.
	 */
	public final Vector getResults(String match, boolean find) {
		if (find == false) {
			if (renderer != null) {
				return renderer.getResults(match);
			} else {
				return null;
			}
		} else {
			if (overlay != null) {
				return overlay.getResults(match);
			} else {
				return null;
			}
		}
	}

	public final void clearResults() {
		if (overlay != null) {
			overlay.clearResults();
		}
	}

	public void showMessage(String message, int progress) {
		try {
			if (overlay != null) {
				overlay.showMessage(message, progress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reportError(String message) {
		try {
			overlay.reportError(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setBookmarks(String[] struct) {
		if (overlay != null) {
			overlay.setBookmarks(struct);
		}
	}

	public final String[] getCommentTexts() {
		try {
			return overlay.getCommentTexts();
		} catch (Exception e) {
			return null;
		}
	}

	public final String[] getCommentDates() {
		try {
			return overlay.getCommentDates();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Falls back to 1 when the overlay is missing or throws.
	 */
	public final int getFontSize() {
		try {
			return overlay.getFontSize();
		} catch (Exception e) {
			return 1;
		}
	}

	public final void setFontSizeValue(final int option) {
		try {
			overlay.setFontSizeValue(option);
		} catch (Exception e) {
		}
	}

	public final Color[] getHighlightColors() {
		return renderer.getHighlightColors();
	}

	public final String[] getSearchHits() {
		return overlay.getSearchHits();
	}

	public final Color[] getLinkColors() {
		return overlay.getLinkColors();
	}

	public final String[] getTags() {
		return overlay.getTags();
	}

	public final Color[] getTagColors() {
		return overlay.getTagColors();
	}

	public final void setHiddenView(boolean hidden) {
		if (renderer != null) {
			renderer.setHiddenView(hidden);
		}
		if (overlay != null) {
			overlay.setHiddenView(hidden);
		}
	}

	public final void setShowLinks(boolean selected) {
		if (renderer != null) {
			renderer.setShowLinks(selected);
		}
	}

	public final boolean isAutoRotate() {
		return ConfigStore.getBoolean(DocumentParameters.printAutoRotate, documentName);
	}

	@Override
	public final void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * Returns -1 when the view for the current mode is null. The same holds for getPageTop and
	 * getPageRight.
	 */
	public final int getPageLeft() {
		if ((viewMode == 6) ||
				(viewMode == 5)) {
			if (overlay != null) {
				return overlay.getPageLeft();
			}
		} else if (renderer != null) {
			return renderer.getPageLeft();
		}
		return -1;
	}

	public final int getPageTop() {
		if ((viewMode == 6) ||
				(viewMode == 5)) {
			if (overlay != null) {
				return overlay.getPageTop();
			}
		} else if (renderer != null) {
			return renderer.getPageTop();
		}
		return -1;
	}

	public final int getPageRight() {
		if ((viewMode == 6) ||
				(viewMode == 5)) {
			if (overlay != null) {
				return overlay.getPageRight();
			}
		} else if (renderer != null) {
			return renderer.getPageRight();
		}
		return -1;
	}

	public final void setMarginLeft(int left) {
		if (overlay != null) {
			overlay.setMarginLeft(left);
		}
		if (renderer != null) {
			renderer.setMarginLeft(left);
		}
	}

	public final void setMarginTop(int top) {
		if (overlay != null) {
			overlay.setMarginTop(top);
		}
		if (renderer != null) {
			renderer.setMarginTop(top);
		}
	}

	public final void setMarginRight(int right) {
		if (overlay != null) {
			overlay.setMarginRight(right);
		}
		if (renderer != null) {
			renderer.setMarginRight(right);
		}
	}

	public final void setMargins(int left, int top, int right) {
		if (overlay != null) {
			overlay.setMargins(left,top,right);
		}
		if (renderer != null) {
			renderer.setMargins(left,top,right);
		}
	}

	public final void setPrintLayout(boolean onoff) {
		try {
			if(overlay!=null)
				overlay.setPrintLayout(onoff);
			if(renderer!=null)
				renderer.setPrintLayout(onoff);
		} catch(Exception e) {
		}
	}

	public final void setImages(PageCanvas[] canvases, int deleted) {
		if (overlay != null) {
			overlay.setImages(canvases, deleted);
		}
		if (renderer!=null) {
			renderer.setImages(canvases, deleted);
		}
	}

	public final void refreshImages() {
		if (overlay != null) {
			overlay.refreshImages();
		}
		if (renderer!=null) {
			renderer.refreshImages();
		}
	}

	/**
	 * The overlay is used only when there is no renderer.
	 */
	public final PageCanvas[] getImages() {
		if (renderer != null) {
			return renderer.getImages();
		} else {
			return overlay.getImages();
		}
	}

	public final void closeDocument() {
		if (renderer != null)
			renderer.close();
	}

	public void setDragEnabled(boolean enabled) {
		if (renderer != null) {
			renderer.setDragEnabled(enabled);
		}
	}

	public final boolean isSelectionMode() {
		if (renderer != null) {
			return renderer.isSelectionMode();
		} else {
			return false;
		}
	}

	public final int getMode2() {
		return viewMode;
	}

	public final Rectangle getBounds3() {
		return bounds;
	}

	/**
	 * Only acts when the cache is enabled or a print range is set. The licensed block also needs
	 * an overlay. The mode event is still posted when that block is skipped.
	 */
	public final void switchMode(int modeValue, boolean flag, boolean extMode) {
		try {
			if ((settings.isCacheEnabled()) ||
					(settings.isOptionSet(DocumentFlags.printRange))) {
				if ((settings.isOptionSet(DocumentFlags.licensed)) &&
						(overlay != null)) {
					modeValue = GeneralUtil.findFirstSet(modeValue, settings);
					int relock = 0;
					renderer.setLocked(false);
					overlay.setLocked(false);
					try {
						// Mode 5 drops to 1 unless the document has more than one page and is
						// double-sided.
						if (modeValue == 5) {
							if (settings.getPageRotation() <= 1) {
								modeValue = 1;
							} else {
								if (!settings.isDoubleSided()) {
									modeValue = 1;
								}
							}
						} else {
							// Mode 1 becomes 5 when the document has more than one page and
							// is double-sided, or fit mode is on with fast rendering.
							if ((modeValue == 1) &&
									(settings.getPageRotation() > 1)) {
								if (settings.isDoubleSided() ||
										((settings.getFitToWindow() &&
												overlay.isFastRender()))) {
									modeValue = 5;
								}
							}
						}
						refreshLayout(modeValue);
						overlay.setMode(modeValue, extMode);
						if (toolbar != null) {
							toolbar.setMode(modeValue);
						}
					} finally {
						// Both views are locked again even if the mode update throws, since they
						// were unlocked just before the try.
						renderer.setLocked(true);
						overlay.setLocked(true);
					}
					// Regenerates only for a non-extension switch while isBusy3 holds.
					if ((!extMode) && (isBusy3())) {
						generate();
					}
				}
				if (flag == true) {
					if (renderer.isVisible()) {
						AppEvent ae = new AppEvent(this, 49,
								27, modeValue);
						renderer.postEvent(ae);
					}
				}
			}
		} catch (Exception e) {
			jiLogManager.handleException(documentName,e);
		}
	}

	/**
	 * Falls back to the settings default page when the overlay is null or throws.
	 */
	public final int getStartPage() {
		try {
			if (overlay != null) {
				return overlay.getLayoutPage();
			}
		} catch (Exception e) {
		}
		return settings.getDefaultPage();
	}

	/**
	 * The field is stored before forwarding, so it keeps the requested value even if a view
	 * throws.
	 */
	public final void setAutoLayout(boolean yesno) {
		try {
			autoFit2 = yesno;
			if (renderer != null) {
				renderer.setAutoLayout(yesno);
			}
			if (overlay != null) {
				overlay.setAutoLayout(yesno);
			}
		} catch (Exception e) {
		}
	}

	public final void setPageMode(int modeValue) {
		applyMode(modeValue, false, true);
	}

	/**
	 * Applies a view mode. Modes 5 and 6 show the overlay and hide the renderer panel, while 0 to
	 * 4 use the renderer. The body runs only when the mode changes, autoFit is set or a reset is
	 * forced. The event at the end is posted whenever callee is true, even if nothing changed.
	 */
	public final void applyMode(int modeVal, boolean resetPage, boolean callee) {
		if ((cancelled2 == false) && (modified == true) && (modeVal != 0)) {
			renderPage(modeVal);
		}
		if (overlay != null) {
			// A change in the overlay's orientation (wide or tall) forces a full reset even when the
			// requested mode equals the current one.
			if (lastDirection != overlay.isWide()) {
				resetPage = true;
			}
			lastDirection = overlay.isWide();
		}
		if ((viewMode != modeVal) || (autoFit) ||
				(resetPage == true)) {
			try {
				boolean reset = false;
				// modes 5 and 6 show the overlay view instead of the renderer view
				if ((viewMode == 5) ||
						(viewMode == 6)) {
					reset = true;
				}
				// Until mode is overwritten below, mode still holds the previous value. So reset
				// and the two clearPendingLayout checks depend on the mode being left, not the one
				// being entered.
				inModeSwitch = true;
				if ((viewMode != 0) && (networkBusy == false) && (overlay != null)) {
					overlay.clearPendingLayout();
				}
				if ((viewMode != 5) &&
						(viewMode != 6)) {
					renderer.clearPendingLayout();
				}
				// heldMove is used once: its page is kept and then dropped. Its presence also
				// forces the renderer to take the overlay's viewport and images.
				if (heldMove != null) {
					currentPage = heldMove.getPage();
					gcPending = false;
					reset = true;
					heldMove = null;
				}
				viewMode = modeVal;
				if (overlay != null)
					overlay.resetOverlay();
				renderer.resetOverlay();
				// The overlay mode flag is not set when switching to mode 0.
				if (viewMode != 0) {
					overlay.setModeFlag(modeVal);
				}
				if (overlay != null)
					overlay.resetState();
				renderer.resetView();
				if (history != null) {
					// With display-all, the history bar is shown and locked in modes 1 to 5,
					// hidden and unlocked in mode 6, and hidden in mode 0. Without display-all it
					// is always hidden.
					if (settings.isDisplayAll()) {
						switch(viewMode) {
						case 0:
							history.setVisible(false);
							break;
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							history.setVisible(true);
							history.setLocked(true);
							break;
						case 6:
							history.setVisible(false);
							history.setLocked(false);
							break;
						}
					} else {
						history.setVisible(false);
					}
				}
				refreshLayoutAuto();
				switch (viewMode) {
				case 0:
					networkBusy = false;
					renderer.setAntialias(true);
					renderer.clearAll();
					if (overlay != null) {
						overlay.setVisible(false);
						overlay.hideAll();
					}
					renderer.setScrollEnabled(false);
					if (overlay != null)
						overlay.setModeName(viewMode);
					renderer.setModeName(viewMode);
					// Coming back from an overlay mode, or after a heldMove hand-off, the
					// renderer copies the overlay's viewport and images so the page position
					// carries over.
					if (reset == true && overlay != null) {
						renderer.setViewport(overlay.getViewport(), renderer.
								getBorder());
						renderer.setImages(overlay.getImages(), -1);
					}
					if (renderer.getPanel().isVisible() == false) {
						renderer.getPanel().setVisible(true);
					}
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					renderer.setAntialias(false);
					renderer.clearAll();
					overlay.setModeName(viewMode);
					renderer.setModeName(viewMode);
					if (reset == true) {
						renderer.setViewport(overlay.getViewport(), renderer.
								getBorder());
						renderer.setImages(overlay.getImages(), -1);
					}
					if (renderer.getPanel().isVisible() == false) {
						renderer.getPanel().setVisible(true);
					}
					// The overlay, toolbar, history bar and overlay panel are only made visible
					// when the overlay is wider than 16.
					if (overlay.getSize().width > 16) {
						overlay.setVisible(true);
					}
					if ((barVisible) &&
							(overlay.getSize().width > 16)) {
						toolbar.setVisible(true);
					}
					if ((scaled) &&
							(overlay.getSize().width > 16)) {
						history.setVisible(true);
					}
					if ((dirtyFlag) &&
							(overlay.getSize().width > 16)) {
						setOverlayVisible(true);
					}
					break;
				case 5:
				case 6:
					renderer.clearState();
					renderer.setAntialias(false);
					backToPages = true;
					if (renderer.getPanel().isVisible() == true) {
						renderer.getPanel().setVisible(false);
					}
					overlay.setModeName(viewMode);
					renderer.setModeName(viewMode);
					setOverlayVisible(false);
					overlay.setVisible(true);
					if ((barVisible) && (overlay.getSize().width > 16)) {
						toolbar.setVisible(true);
					}
					if ((scaled) && (overlay.getSize().width > 16)) {
						history.setVisible(true);
					}
					break;
				}
				if (settings.isDisplayAll()) {
					setPageSpan(getPageCount());
				}
				// generate is put off while loading or while GeneralUtil reports busy.
				if ((loading == false) && (!GeneralUtil.isBusy())) {
					generate();
				}
				// This is only reached when no step threw. After a failed switch autoFit stays
				// set, so the next call retries even for the same mode.
				autoFit = false;
			} catch (Exception e) {
			} finally {
				// Reset in finally so a failed switch never leaves the view marked as switching.
				inModeSwitch = false;
			}
		}
		if (callee == true) {
			if (renderer.isVisible()) {
				AppEvent ae = new AppEvent(this, 49, 3,
						modeVal, resetPage);
				renderer.postEvent(ae);
			}
		}
	}

	public void setRestricted(boolean allow) {
		try {
			renderer.setRestricted(allow);
			refreshLayoutAuto();
		} catch(Exception e) {
		}
	}

	public boolean isSearchable() {
		return renderer.isSearchable();
	}

	public final void selectAll2() {
		renderer.selectAll();
	}

	public final void copySelection() {
		renderer.copySelection();
	}

	public final void pasteSelection() {
		renderer.pasteSelection();
	}

	public final void clearSelection2() {
		renderer.clearSelection();
	}

	@Override
	public final void setEnabled(boolean active) {
		// The second flag is always false here.
		setEnabledState(active,false);
	}

	public final void clearCache() {
		try {
			renderer.clearCache();
		} catch(Exception e) {
		}
	}

	public final void scrollTo(int x, int y, long speed, boolean fixedSpeed) {
		try {
			renderer.scrollTo(x, y, speed, fixedSpeed);
		} catch(Exception e) {
		}
	}

	public final void postEvent() {
		try {
			NavigationEvent e = new NavigationEvent(this, 0);
			overlay.postEvent(e);
		} catch(Exception e) {
		}
	}

	public final void setPageSpan(int page2) {
		try {
			renderer.setPageSpan(page2);
		} catch (Exception e) {
			jiLogManager.handleException(documentName,e);
		}
	}

	public final void setEnabledState(boolean validKey,boolean enabled) {
		try {
			overlay.setEnabled(validKey);
			renderer.setEnabledState(validKey,enabled);
		} catch(Exception e) {
		}
	}

	/**
	 * When the document is ready and zoomLevel is 0, the entry at getPageCount() - 1 is resolved.
	 * arguments must therefore hold at least getPageCount() entries, and an entry that is neither
	 * a String nor a ListItem must be a URL. Otherwise the renderer path is returned, or jobName
	 * when that path is empty.
	 */
	public String getLocation2() throws Exception {
		if ((renderer.isDocumentReady() == true) &&
				(zoomLevel == 0)) {
			if ((arguments[getPageCount()-1] instanceof String) ||
					(arguments[getPageCount()-1] instanceof DocumentViewer.ListItem)) {
				return linkResolver.fetch(arguments[getPageCount()-1].toString(),
						getTitle5(),settings,this);
			} else {
				return linkResolver.fetch(0,
						(URL)arguments[getPageCount()-1],true,true,
						getTitle5(),getErrorText(),getStatusText(),true,
						settings,this,(ViewerListener)renderer);
			}
		} else {
			if (GeneralUtil.isEmpty(renderer.getPath())) {
				return jobName;
			} else {
				return renderer.getPath();
			}
		}
	}

	public final boolean isCentred() {
		return centred;
	}

	public final boolean[] openWithProperties(String jobDesc, String filePath,
			int offset, boolean[] digitalSignature,
			DocumentViewer parent, boolean clean, boolean metadata,
			boolean fullScreen, boolean displayAll, boolean multiLoad,
			boolean encrypt, boolean showAnnotation,
			final Properties annotations) throws Exception {
		// Forwards with null as the final argument.
		return saveDocument(jobDesc, filePath, offset,
				digitalSignature, parent, clean, metadata,
				fullScreen, displayAll, multiLoad, encrypt,
				showAnnotation,
				annotations,null);
	}

	/**
	 * Returns false on any failure. The stack trace is logged only when exception tracing is on.
	 */
	public final boolean exportTo(OutputStream out, Rectangle r) {
		try {
			renderer.exportTo(out, r);
			return true;
		} catch (Exception e) {
			if (jiLogManager.isTraceException()) {
				jiLogManager.logTraceStackTrace(documentName,e);
			}
			return false;
		}
	}

    /**
     * Returns the per-page "saved" flags, or null when animating, when getLocation2() yields no
     * source, or when rendering produced nothing. flag1 sends the result to the server instead of
     * disc. flag5 writes one file per selected page and skips the copy and upload steps. When
     * count > 0, pages must be non-null because it is scanned to count selections.
     */
    public final boolean[] saveDocument(String name, String format, int count, boolean[] pages,
            DocumentViewer proxy, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
            boolean flag5, boolean flag6, boolean flag7, Properties props, Rectangle bounds)
            throws Exception {
        boolean[] copy = null;
        int idx = -1;
        Object obj2 = null;

        // The cache-miss message is informational only; saving continues after it is shown.
        if (!GeneralUtil.isCacheHit(documentName)) {
            String text = getMessage(276);
            if (DocumentViewer.annotationsAllowed)
                MessageDialogs.showMessage(text, getMessage(277),
                        settings, null, this,
                        documentName, false);
            else
                MessageDialogs.showMessageSimple(text, getMessage(277), this,
                        documentName);
        }
        if (animating)
            return null;

        checkSource();
        ensureStore(proxy);

        boolean cancel = false;
        String modifier = null;
        if (!flag1) {
            if ("tiff".equals(format))
                modifier = "tif";
            else
                modifier = MimeTypes.extractExtension(name);
        }

        String tempFileCopy;
        if (modifier != null)
            tempFileCopy = buffer.getFileName(modifier);
        else
            tempFileCopy = buffer.createTempPath();
        FileHandle objWriter1 = null;
        StringBuffer message1, message2 = null;
        String src = getLocation2();
        if (src != null) {
            try {
                message1 = new StringBuffer();
                message1.append(getMessage(269) + " " + getMessage(270));
                message2 = new StringBuffer();
                message2.append(getMessage(266));
                int readBytes = 0;
                postInt(readBytes);
                postText(message1 + "...");
                boolean query = true;
                int calcSize = 0;
                boolean saveDocFlag = false;
                if (count > 0) {
                    saveDocFlag = true;
                    for (int t2 = 0; t2 < pages.length; t2++)
                        if (pages[t2])
                            calcSize++;
                }
                boolean useSelectedPages = false;
                boolean cloneFlag = false;
                if (isLoaded() && !isLoaded3()) {
                    // find the single selected page
                    if (flag4 && calcSize == 1) {
                        // idx is 1-based and is only set when flag4 is on and exactly one page is
                        // selected. For pages {false, true, false} it becomes 2, and the server
                        // upload later appends "?page=2", or "&page=2" when the path already has a
                        // query.
                        for (int i = 0; i < pages.length; i++) {
                            if (pages[i]) {
                                idx = i + 1;
                            }
                        }
                    }
                    cloneFlag = true;
                } else {
                    if (getZoom() > 1
                            || GeneralUtil.initColorNames()) {
                        if (renderer.supportsPageSelection()) {
                            cloneFlag = saveDocFlag
                                    || requiresRendering(getAnnotations(),
                                            !flag1, null);
                            if (!cloneFlag)
                                cloneFlag = !isSelectionMode()
                                        && "tiff".equals(format);
                        }
                    } else {
                        cloneFlag = requiresRendering(getAnnotations(), !flag1, null);
                    }
                }

                if (flag7)
                    cloneFlag = true;
                if (GeneralUtil.isTiffExtension(modifier)
                        || "tiff".equals(format)) {
                    if (!isSelectionMode())
                        cloneFlag = true;
                }
                if (!GeneralUtil.isEmpty(modifier)
                        && ConfigStore.getBoolean(
                                DocumentFlags.renderTypedSaves, documentName)) {
                    cloneFlag = true;
                }
                if (flag5)
                    cloneFlag = true;

                if (flag3 || bounds != null
                        || proxy.isOptionSet(DocumentFlags.forceRender))
                    cloneFlag = true;

                // cloneFlag chooses between rendering the pages through the renderer and copying
                // the source bytes as they are. Any one of the checks above can force rendering,
                // and none of them clears it again.
                if (cloneFlag) {
                    query = false;
                    boolean[] copyFlag = null;
                    if (count > 0 && pages != null) {
                        copyFlag = new boolean[pages.length];
                        for (int t2 = 0; t2 < pages.length; t2++)
                            copyFlag[t2] = pages[t2];
                    }
                    Dimension dim = overlay != null ? overlay.getDocumentSize() : null;
                    // Reaching this block sets query to false, so the byte-copy branch below is
                    // skipped unless the user agrees to it after an empty render.
                    if (flag5 && (overlay != null)) {
                        // One output file per selected page
                        query = false;
                        int tempCount = 1;
                        String path2;
                        // objPages2 is sized by getZoom(), not by pages.length.
                        boolean[] objPages2 = new boolean[getZoom()];
                        String ext = "tif";
                        path2 = FilePath.toFilePath(name, false);
                        tempFileCopy.lastIndexOf(".");

                        // Exactly one entry of objPages2 is true during each render call. It is
                        // set here and cleared at the end of the pass, so each output file holds
                        // one page. Entries past pages.length count as unselected, and a null
                        // pages array selects every page.
                        for (int i2 = 0; i2 < objPages2.length; i2++) {

                            String fullName = null;
                            // Only selected pages advance tempCount, so the files are numbered 1,
                            // 2, 3 in selection order with no gaps. For a stripped path p they are
                            // named p_1.tif, p_2.tif and so on. When count is 1 the single page is
                            // written to name itself.
                            if (count != 1) {
                                fullName = path2 + "_"
                                        + tempCount + "." + ext;
                                tempCount++;
                            } else {
                                fullName = name;
                            }

                            if (pages != null) {
                                if (i2 < pages.length)
                                    objPages2[i2] = pages[i2];
                                else
                                    objPages2[i2] = false;

                            } else {
                                objPages2[i2] = true;
                            }
                            if (objPages2[i2]) {
                                // Any existing file is deleted before a new handle is created on
                                // the same name.
                                FileHandle.delete(fullName, documentName);
                                objWriter1 = new FileHandle(
                                        fullName, true, false, 0,
                                        documentName);
                                copy = renderer.renderPagesSized(objPages2, objWriter1,
                                        getSource(), flag1,
                                        flag2, flag5, dim.width,
                                        dim.height, flag6, props);
                                objWriter1.close();
                                objWriter1 = null;
                            }
                            objPages2[i2] = false;
                        }
                    } else {
                        objWriter1 = new FileHandle(tempFileCopy, true,
                                false, 0, documentName);
                        copy = renderer.renderPages(copyFlag, objWriter1,
                                getSource(), flag1, flag2, flag5, bounds,
                                false, flag6, props);
                    }
                    // An empty result asks the user whether to fall back to a plain copy; with
                    // flag4 the fallback is refused without asking. A null result marks the save
                    // as cancelled, and the finally then deletes the temp file and skips the copy
                    // or upload.
                    if ((!flag5) && (copy != null)) {
                        if (copy.length > 0) {
                            postText(getMessage(272) + ".");
                        } else {
                            String msg2;
                            if (!flag4) {
                                msg2 = getMessage(989) + "\n"
                                        + getMessage(998)
                                        + "\n"
                                        + getMessage(275)
                                        + "\n "
                                        + "\n";
                                query = MessageDialogs.askYesNoSimple(
                                        ProductMessages.messageFor(
                                                documentName),
                                        msg2,
                                        settings, this, documentName);
                            } else {
                                query = false;
                            }
                        }
                    } else if (!flag5) {
                        query = false;
                        cancel = true;
                    }
                }
                if ((query) && (!flag5)) {

                    // For linked documents src is replaced by the fetched copy of the target.
                    // getLinkUrl may return a URL or a String; any other type leaves url null.
                    if (isLoaded3()) {
                        URL url = null;
                        Object ref = proxy.getLinkUrl();
                        if (ref instanceof URL)
                            url = (URL) ref;
                        else if (ref instanceof String)
                            url = new URL((String) ref);

                        URL url2 = resolveUrl(url, documentName, false);
                        // Fetch the linked document
                        src = linkResolver.fetch(0,
                                url2, true,
                                true, getTitle5(),
                                buildErrorText(true),
                                buildStatusText(true), true,
                                proxy, this, proxy);
                    }
                    if (isBusy2()
                            && (filter instanceof OfficeFilter)
                            && ConfigStore.getBoolean(
                                    DocumentFlags.officePdfSave, documentName)) {
                        OfficeFilter filter = (OfficeFilter) this.filter;

                        objWriter1 = new FileHandle(tempFileCopy, true,
                                false, 0, false, documentName);
                        // Polls every 200 ms until the Office filter is ready, with no upper bound
                        // on the wait. The filter then writes the PDF to the temp file itself.
                        while (!filter.isReady()) {
                            StringUtil.sleepWithLog(200, 9999, documentName);
                        }

                        filter.saveAs(tempFileCopy, -1, "pdf", false);

                    } else {
                        FileHandle objReader = new FileHandle(src, false, false,
                                0, documentName);
                        try {
                            long lngFileSize = objReader.length();
                            if (objReader.hasAlternateSize())
                                lngFileSize = objReader.alternateSize();
                            int intBuffSize = (int) Math
                                    .max(2 * 1024, lngFileSize / 25);
                            long readBytes2 = 0;
                            int percentage = 0;
                            long writeTime2 = 0;
                            int buffSize = 10 * 1024;
                            // The result is always 10 * 1024: the inner min is at most 2 * 1024,
                            // so the outer max picks 10 * 1024 whatever the file size. With a 1 MB
                            // file, intBuffSize is 41943, min gives 2048 and max gives 10240.
                            buffSize = Math.max(Math.min(intBuffSize,
                                    2 * 1024), 10 * 1024);

                            // The byte copy uses a fresh temp name, and this is the one the
                            // finally block deletes.
                            tempFileCopy = buffer
                                    .createTempPath();
                            objWriter1 = new FileHandle(tempFileCopy, true,
                                    false, 0, false,
                                    documentName);
                            byte[] buff = new byte[buffSize];
                            String totalSize = GeneralUtil.formatSize(
                                    lngFileSize, documentName);

                            readBytes2 = 0;
                            postText(message1 + "...");
                            long startTime = System.currentTimeMillis();
                            // The first chunk is read before the loop; a read returning 0 or less
                            // ends the copy. The read and write times are measured but play no
                            // part in the copy.
                            int bytesRead = objReader.read(buff, 0,
                                    buffSize);
                            long readTime2 = System.currentTimeMillis()
                                    - startTime;
                            readBytes2 += bytesRead;
                            // Loop through the file and copy it in buffer size chunks
                            while (bytesRead > 0) {
                                if (cancel)
                                    break;
                                // Progress is computed from bytes read so far against the size
                                // reported by the reader, so values run from 0 up to about 100.
                                percentage = (int) (100 * readBytes2 / lngFileSize);
                                postInt(percentage);
                                postText(message1
                                        + " "
                                        + GeneralUtil.formatSize(
                                                readBytes2,
                                                documentName)
                                        + " "
                                        + message2
                                        + " "
                                        + totalSize
                                        + "...");

                                objWriter1.write(buff, 0, bytesRead);
                                startTime = System
                                        .currentTimeMillis();
                                bytesRead = objReader.read(
                                        buff, 0,
                                        buffSize);
                                writeTime2 = System
                                        .currentTimeMillis()
                                        - startTime;
                                readBytes2 += bytesRead;
                            }
                            if (!cancel)
                                postText(getMessage(272) + ".");
                            Object sourceObject = getSource();
                            if ((renderer != null) && (sourceObject != null))
                                renderer.setSourceInfo(sourceObject.toString(),
                                        getPageCount());
                            GeneralUtil.saveCount++;
                            if (useSelectedPages) {
                                copy = pages;
                            } else {
                                // A plain copy reports every page as saved, with the array sized
                                // by getZoom().
                                copy = new boolean[getZoom()];
                                for (int i = 0; i < copy.length; i++)
                                    copy[i] = true;
                            }
                        } finally {
                            try {
                                objReader.close();
                                objReader = null;
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
                postInt(0);
            } catch (UserInputRequiredException ex) {
                if (jiLogManager.isTrace(3))
                    jiLogManager.logText(documentName, ex.getMessage());
                throw ex;
            } catch (Exception ex) {
                jiLogManager.handleException(documentName, ex);
                getDocumentValue(31, "SaveDocument Failed(1)", false);
                MessageDialogs.showExceptionAt(ex, "SaveDocument",
                        this, 5, this,
                        documentName);
                throw ex;
            } finally {
                try {
                    // The writer is closed before the copy or upload so that the temp file is
                    // complete on disk.
                    if (objWriter1 != null) {
                        objWriter1.close();
                        objWriter1 = null;
                    }

                    if (cancel) {
                        if (jiLogManager.isTrace(24))
                            jiLogManager.logText(documentName, "Save cancelled");
                        FileHandle.delete(tempFileCopy, documentName);
                    } else {
                        if (!flag5) {
                            String path = name;

                            if (flag1) {
                                if (jiLogManager.isTrace(24))
                                    jiLogManager.logText(documentName, "Saving document to server");
                                Environment.setStatusMessage(getMessage(1100) + "...");
                                if (idx != -1) {
                                    if (path.indexOf("?") == -1)
                                        path += "?page=" + idx;
                                    else
                                        path += "&page=" + idx;
                                }
                                // proxy.getUploadMode() picks how the file is posted; see
                                // uploadToServer. A failed upload throws, and the catch below
                                // records "SaveDocument Failed(2)" before rethrowing.
                                if (!uploadToServer(
                                        path,
                                        proxy.getUploadMode(),
                                        this, tempFileCopy)) {
                                    postText(getMessage(1101));
                                    throw new jiServerException(getMessage(1101));
                                }

                            } else {
                                if (jiLogManager.isTrace(24))
                                    jiLogManager.logText(documentName, "Saving document to disc");
                                // A configured save extension replaces the extension of the target
                                // path.
                                String val = proxy.getSetting(DocumentFlags.saveExtension);
                                if (val != null)
                                    path = FilePath.toFilePath(path, false)
                                            + "."
                                            + val;
                                // The renderer may still hold the target file open. It is released
                                // before the delete and copy and reopened afterwards.
                                boolean saved = false;
                                try {
                                    saved = renderer.isUsingFile(path);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (saved)
                                    renderer.releaseFile();
                                try {
                                    FileHandle.delete(path, documentName);
                                } catch (Exception ex) {
                                }
                                FileHandle.copy(tempFileCopy, path,
                                        documentName, true);
                                renderer.reopenFile();
                            }
                        }

                        // A null result is recorded as a failure even when no exception was
                        // thrown.
                        if (copy == null)
                            getDocumentValue(31, "SaveDocument Failed(2)", false);
                        else
                            getDocumentValue(42, "SaveDocument Complete", false);
                    }
                } catch (Exception ex) {
                    getDocumentValue(31, "SaveDocument Failed(2)", false);
                    throw ex;
                } finally {

                    // delete the temporary file
                    try {
                        // The temp file is removed and the renderer reopened whether the save
                        // succeeded or failed. Errors in these steps are ignored so they cannot
                        // hide an earlier exception.
                        FileHandle.delete(tempFileCopy, documentName);
                    } catch (Exception ex) {
                    }

                    try {
                        renderer.reopenFile();
                    } catch (Exception ex) {
                    }

                }
                // finishSave runs on every outcome once a source location was found, including
                // rethrown exceptions.
                finishSave();
            }
        }
        return copy;
    }

  @Override
  public final void setBackground(Color disabled) {
    // Errors while applying the background are ignored, so the call never throws.
    try {
      super.setBackground(disabled);
      Environment.applyBackground(this, disabled);
      repaint();
    } catch (Exception ex) {
    }
  }

    /**
     * trace selects the transfer: 0 posts the file with a single postFile call, 2 streams it to a
     * servlet, and any other value sends it as a form POST. Failing to open the file, to resolve
     * the URL or to connect returns false and is logged rather than thrown.
     */
    boolean uploadToServer(String pathSpec, int trace, CompletionListener evtSink,
            String filename) throws Exception {
        FileHandle file = null;
        HttpAnnotationPost connection = null;
        boolean success = true;
        Object callBack = null;
        int pos = 0;

        int contentSize = 0;
        try {
            try {
                file = new FileHandle(filename, false, false, 0, documentName);
                    contentSize = (int) file.length();
            } catch (Exception ex) {
                jiLogManager.handleException(documentName, ex);
                jiLogManager.logText(documentName, "Failed to open " + filename
                        + " for reading");
                return false;
            }

            // Validate the target URL
            Object obj = GeneralUtil
                    .getUrlObject(Environment.getBaseUrl(documentName),
                            pathSpec, documentName);
            URL serverURL = null;
            if (obj instanceof URL)
                serverURL = (URL) obj;

            if (serverURL == null) {
                jiLogManager.logText(documentName, "Failed to validate URL: " + pathSpec);
                return false;
            }

            if (trace == 0) {

                return HttpAnnotationPost.postFile(serverURL.toString(), filename, documentName, evtSink,
                        settings, settings);

            } else {
                boolean isServlet = trace == 2;
                try {
                    connection = new HttpAnnotationPost(serverURL, documentName, isServlet, contentSize, settings, false);
                } catch (Exception ex) {
                    jiLogManager.handleException(documentName, ex);
                    jiLogManager.logText(documentName, "Failed to make connection to " + serverURL);
                    return false;
                }
                if (jiLogManager.isTrace(11) || jiLogManager.isTrace(24)) {
                    if (isServlet)
                        jiLogManager.logText(documentName, "Sending image data to servlet " + serverURL);

                    else
                        jiLogManager.logText(documentName, "Sending image using POST " + serverURL);
                }

                if (jiLogManager.isTrace(11) || jiLogManager.isTrace(24)) {
                    jiLogManager.logText(documentName, "Sending total of " + contentSize + " bytes...");
                }

                // Send the data to the server
                try {
                    if (isServlet)
                        connection.send(
                                evtSink, file);
                    else
                        connection.sendForm(
                                evtSink, file, false);
                } catch (Exception ex) {
                    jiLogManager.handleException(documentName, ex);
                    jiLogManager.logText(documentName, "Send failed: " + ex.getMessage());
                    // After a failed send the listener is told, success becomes false and the
                    // reply is still read.
                    if (evtSink != null)
                        evtSink.onCompletion(
                                new Event2(this, 1,
                                        Messages.getText(1257, documentName)
                                        + "."));
                    success = false;
                }

                if (jiLogManager.isTrace(11) || jiLogManager.isTrace(24)) {
                    jiLogManager.logText(documentName, "Waiting for reply...");
                }

                String strReply = null;

                // Get the reply from the server
                strReply = connection.readReply();

                // Check reply for success
                String errorText = HttpAnnotationPost.extractError(strReply, documentName, jiLogManager
                        .isTrace(11));
                boolean error = ((!errorText.equals("")) & ((errorText == null) || !HttpAnnotationPost.isOkReply(errorText))) ? true
                        : false;

                if (!error) {
                    // An IOException while reading the body is rethrown with header field 0 of the
                    // connection when there is one.
                    try {
                        strReply = connection.readBody(1024);
                    } catch (IOException ex) {
                        jiLogManager.handleException(documentName, ex);
                        String objHeader = connection.getConnection()
                                .getHeaderField(0);
                        if (objHeader != null)
                            throw new IOException("Error saving annotations, server returned: "
                                    + objHeader);
                        throw new IOException("Error saving annotations");
                    }
                    if (strReply != null) {
                        // An HTML page as reply counts as success
                        if (strReply.toLowerCase().indexOf("doctype html") >= 0)
                            strReply = "<ok>";
                        errorText = HttpAnnotationPost.extractError(strReply, documentName, jiLogManager
                                .isTrace(11));
                        error = ( ((!(errorText.equals("")))) && ((!((errorText == null) || HttpAnnotationPost.isOkReply(errorText)))) ) ? true : false;
                    }
                }

                if (error) {
                    success = false;
                    String msg1 = "";
                    jiLogManager.logText(documentName, "Annotation Save: Server response: " +
                            errorText);
                    msg1 += getMessage(1197);
                    jiLogManager.logText(documentName, msg1);
                    if (GeneralUtil.isEmpty(strReply))
                        jiLogManager.logText(documentName, "Reply received: <EMPTY>");
                    else
                        jiLogManager.logText(documentName, "Reply received (" + strReply.length() +
                                " bytes): " + strReply);
                    return success;
                }
                else {
                    if (jiLogManager.isTrace(11) && isServlet) {
                        if (GeneralUtil.isEmpty(strReply))
                            jiLogManager.logText(documentName, "Reply received: <EMPTY>");
                        else
                            jiLogManager.logText(documentName, "Reply received (" + strReply
                                    .length() +
                                    " bytes): " + strReply);
                    }
                }
                return success;
            }
        }
        finally {
            // Ensure the file is closed
            try {
                // The file and the connection are closed in separate try blocks, so a failure
                // closing one still lets the other be closed.
                if (file != null) {
                    try {
                        file.close();
                    } catch (Exception ex) {
                    }
                    file = null;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // Close the connection
            try {
                if (connection != null) {
                    connection.close();
                    connection = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } // finally
    }

  @Override
  public final Color getBackground() {
    return super.getBackground();
  }

  // ***** Event interface method *********************************************

  public final boolean handleEvent(EventObject eventObject) {
    // Returns false when there is no renderer to take the event.
    if (renderer != null)
      return renderer.handleEvent(eventObject);
    return false;
  }

  // ***** Event listener support *********************************************

  public final void removeEventHandler(CompletionListener listener) {
    // Removing before any add, or removing a listener that was never added, does nothing.
    if (completionListeners != null) {
      if (completionListeners.contains(listener))
        completionListeners.remove(listener);
    }
  }

  @Override
  public void setMouseListening(boolean enabled) {
    if (renderer != null) {
      renderer.setListening(enabled);
    }
  }

  public void addHandler(MouseActionListener userListener) {
    if (renderer != null)
      renderer.addMouseActionListener(userListener);
  }

  public void removeHandler(MouseActionListener userListener) {
    if (renderer != null)
      renderer.removeMouseActionListener(userListener);
  }

    @Override
    public void addMouseListener(MouseListener listener) {
        // The listener is passed to both the renderer and the overlay, so it receives events from
        // each. When neither exists yet it is not stored anywhere, and registering early has no
        // effect.
        if (renderer != null)
            renderer.addMouseListener(listener);
        if (overlay != null)
            overlay.addMouseListener(listener);
    }

  @Override
  public void removeMouseListener(MouseListener listener) {
    if (renderer != null)
      renderer.removeMouseListener(listener);
    if (overlay != null)
      overlay.removeMouseListener(listener);
  }

  @Override
  public void addMouseMotionListener(MouseMotionListener listener) {
    if (renderer != null)
      renderer.addMouseMotionListener(listener);
    if (overlay != null)
      overlay.addMouseMotionListener(listener);
  }

  @Override
  public void removeMouseMotionListener(MouseMotionListener listener) {
    if (renderer != null)
      renderer.removeMouseMotionListener(listener);
    if (overlay != null)
      overlay.removeMouseMotionListener(listener);
  }

  public boolean containsObject(Object thisObject) {
    if (overlay != null)
      return overlay.includes(thisObject);
    return false;
  }

  /**
   * The list is created on first use. A listener that is already registered is not added again, so
   * it is called only once.
   */
  public final void addEventHandler(CompletionListener listener) {
    if (completionListeners == null)
      completionListeners = new ObjectList("jiDocHandler1", 2);
    if (!completionListeners.contains(listener))
      completionListeners.add(listener);
  }

  public final void removeClipListener(ClipListener selectionListener) {
    if (clipListeners != null) {
      if (clipListeners.contains(selectionListener))
        clipListeners.remove(selectionListener);
    }
  }

  public final void addClipListener(ClipListener selectionListener) {
    if (clipListeners == null)
      clipListeners = new ObjectList("jiDocHandler2c", 2);
    if (!clipListeners.contains(selectionListener))
      clipListeners.add(selectionListener);
  }

  public final void removeMonitorListener(StateListener statusListener) {
    if (monitorListeners != null) {
      if (monitorListeners.contains(statusListener))
        monitorListeners.remove(statusListener);
    }
  }

  public final void removeTaskListener(AppEventSink taskListener) {
    // Task listeners are kept only by the renderer. Without one, adding or removing does nothing.
    if (renderer != null)
      renderer.removeAppEventSink(taskListener);
  }

  public final void addTaskListener(AppEventSink taskListener) {
    if (renderer != null)
      renderer.addAppEventSink(taskListener);
  }

  public final void addMonitorListener(StateListener statusListener) {
    if (monitorListeners == null)
      monitorListeners = new ObjectList("jiDocHandler2", 2);
    if (!monitorListeners.contains(statusListener))
      monitorListeners.add(statusListener);
  }

  public final void removeSelectionListener(ActionHandlerListener actionListener) {
    if (selectionListeners != null) {
      if (selectionListeners.contains(actionListener))
        selectionListeners.remove(actionListener);
    }
  }

  public final void addSelectionListener(ActionHandlerListener actionListener) {
    if (selectionListeners == null)
      selectionListeners = new ObjectList("jiDocHandler3", 2);
    if (!selectionListeners.contains(actionListener))
      selectionListeners.add(actionListener);
  }

  @Override
  public void dispose3()
  {
    if (disposed2 == false)
    {
        try
        {
          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel1");

          // Set before teardown so that a second or re-entrant call skips this whole block. The
          // lines after the block still run on every call.
          disposed2 = true;

          try
          {
            closeSession();
          }
          catch (Exception e)
          {
            jiLogManager.handleException(documentName, e);
          }

          this.disposeExtensions();

          if (extension != null)
          {
            extension.close();
            extension = null;
          }

          if (printDelegate != null)
          {
            printDelegate = null;
          }

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel2");

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel3");

          if (eventSource != null)
          {
            eventSource.removeListener(this);
            eventSource.clear();
            eventSource = null;
          }

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel4");

          try
          {
              // Static field shared by all instances, so closing it here affects every
              // DocumentView.
              if (sharedStream != null)
              {
                  sharedStream.close();
                  sharedStream = null;
              }
          }
          catch (Exception e)
          {}

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel51");

          if (completionListeners != null)
            completionListeners.dispose();

          if (monitorListeners != null)
            monitorListeners.dispose();

          if (clipListeners != null)
            clipListeners.dispose();

          if (selectionListeners != null)
            selectionListeners.dispose();

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel6");

          if (renderer != null)
          {
              // The completion listener is detached before close(). The other listeners stay
              // attached until close() returns.
              renderer.removeListener((CompletionListener)this);
              renderer.close();
              renderer.removeListener((StateListener)this);
              renderer.removeListener((ClipListener)this);
              renderer.removeListener((ActionListener)this);

              // The renderer's component is taken out of this panel before the renderer is
              // released.
              this.remove(renderer.getComponent());
              renderer.release();
              renderer = null;
          }

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel7");

          if (overlay != null)
          {
              overlay.removeListener((CompletionListener)this);
              overlay.removeListener((StateListener)this);
              overlay.removeListener((ActionHandlerListener)this);
              overlay.removeListener((ActionListener)this);

              overlay.setSettings(settings);

              overlay.removeListener((ActionListener)settings);

              this.remove(overlay);

              overlay.dispose();
              overlay = null;
          }


          if (toolbar != null)
          {
              // needsRedraw is true only while attachThumbs has added the toolbar, so remove()
              // runs only for an attached toolbar.
              if (needsRedraw==true)
              {
                this.remove(toolbar);
                needsRedraw = false;
              }

              toolbar.removeListener((ActionListener)settings);

              toolbar.dispose();
              toolbar = null;
          }

          if (history != null)
          {
              // colorMode records whether attachNotes added history, the same way needsRedraw does
              // for the toolbar.
              if (colorMode==true)
              {
                this.remove(history);
                colorMode = false;
              }

              history.removeListener((ActionListener)settings);
              history.removeHandler((NavigationListener)this);

              history.dispose();
              history = null;
          }

          if (exporter != null)
          {
              exporter.close();
              exporter = null;
          }

          if (splitBar != null)
          {
              // Hidden and removed only if attachOverlay added it. The handler is detached either
              // way.
              if (overlayAttached==true)
              {
                setOverlayVisible(false);
                this.remove(splitBar);
                overlayAttached = false;
              }

              splitBar.detachHandler(this);
              splitBar.release();
              splitBar = null;
          }


          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel8");

          if (reader != null)
          {
            reader.release();
            reader = null;
          }

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel9a");

          super.dispose3();
        }
        catch (Exception ex)
        {
        }
    }


    // Outside the disposed2 guard, so this and the linkResolver close run on every dispose3 call,
    // including repeats.
    this.settings = null;

    try
    {
        if (linkResolver != null)
        {
          linkResolver.close();
        }
    }
    catch (Exception ex)
    {}

    if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel10");
  }

  /**
   * Adds the toolbar at most once. needsRedraw records the attachment for dispose3.
   */
  private final void attachThumbs()
  {
      if (needsRedraw==false && toolbar != null)
      {
          add(toolbar);
          needsRedraw = true;
      }
  }

  private final void attachNotes()
  {
      if (colorMode==false && history != null)
      {
          add(history);
          colorMode = true;
      }
  }

  private final void attachOverlay()
  {
      try
      {
          if (overlayAttached == false && splitBar != null)
          {
            add(splitBar);
            overlayAttached = true;
          }
      }
      catch (Exception ex)
      {}
  }

  private final void setOverlayVisible(boolean visible)
  {
      try
      {
          // splitBarVisible holds the last requested visibility, so setVisible runs only on a change.
          // Since it starts false, a first call with false does nothing.
          if (splitBarVisible != visible)
          {
            splitBarVisible = visible;

            splitBar.setVisible(visible);
          }
      }
      catch (Exception ex)
      {}
  }

  public final void setControlsVisible(boolean visible)
  {
      try
      {
          if (overlay != null)
            overlay.setPanelVisible(visible);
      }
      catch (Exception ex)
      {}
  }

  public final boolean isToolbarReady()
  {
      try
      {
          if (overlay == null)
            return false;
          else
            return overlay.isAvailable();
      }
      catch (Exception ex)
      {
          return false;
      }
  }

  @Override
  public final Dimension getMinimumSize()
  {
    // 30 by 30 unless minimumWidth or minimumHeight change. The preferred size is always the same value.
    return new Dimension(minimumWidth, minimumHeight);
  }

  @Override
  public final Dimension getPreferredSize()
  {
    return this.getMinimumSize();
  }

  public final void setFitMode(boolean surface)
  {
      try
      {
          if (overlay != null)
            overlay.setZoomEnabled(surface);
      }
      catch (Exception ex)
      {}
  }

  public void setViewSize(Dimension size)
  {
      try
      {
          overlay.setViewSize(size);
      }
      catch (Exception ex)
      {}
  }

  public Dimension getViewSize()
  {
      return overlay.getViewSize();
  }

  public void setViewColumns(int columns)
  {
      try
      {
          overlay.setViewColumns(columns);
      }
      catch (Exception ex)
      {}
  }

  @Override
  public final void setBounds(int x, int y, int width, int height)
  {
      try
      {
          // Generation stays off across the resize unless custom painting is in use. The branches
          // below turn it back on.
          if (this.isCustomPaint()==false)
            setGenerateEnabled(false);

          this.getBounds();

          super.setBounds(x, y, width, height);

          // Outside a mode switch the refresh is scheduled; during a mode switch it runs on this
          // thread.
          if (inModeSwitch==false)
          {
              // A negative origin, or a zero or negative size, leaves the view without a refresh.
              if ( x < 0 || y < 0 || width <= 0 || height <= 0)
              {
              }
              else
              {
                this.scheduleRender();
              }
          }
          else
          {
              if ( x < 0 || y < 0 || width <= 0 || height <= 0)
              {
              }
              else
              {
                if (this.isCustomPaint()==false)
                  setGenerateEnabled(true);

                this.refreshLayoutAuto();
              }
          }
      }
      catch (Exception ex)
      {}
  }

  public final void scheduleRender()
  {
      if (ConfigStore.getBoolean(DocumentParameters.threadedRefresh, documentName) == true)
      {
          // A running RefreshTask is reused by setting its pending flag, so repeated calls while
          // it runs start no further threads.
          if (refresher == null)
          {
              refresher = new RefreshTask();
              new LoggingThread(documentName, refresher).start();
          }
          else
          {
            refresher.requestRedraw();
          }
      }
      else
      {
          // Without threaded refresh, the same refresh and generate steps are queued through
          // Environment.runTask.
          Environment.runTask(new Runnable()
          {
              public void run()
              {
                  refreshLayoutAuto();

                  setGenerateEnabled(true);
                  generate();
              }
          }, true, documentName);
      }
  }

  @Override
  public final void setBounds(Rectangle rect)
  {
    setBounds(rect.x, rect.y, rect.width, rect.height);
  }

  private final void ensureStore(Object provider) throws Exception
  {
      // Opened on the first call and kept for later calls.
      if (buffer == null)
      {
          buffer = CacheDirectory.getInstance(documentName);
      }
  }

  public final void flush2()
  {
    flushStore();
  }

  private final void flushStore()
  {
      try
      {
          // Flushes only when logging is enabled for this document and the store has been opened.
          if (GeneralUtil.isLoggingEnabled(documentName)==true && buffer != null)
          {
            buffer.flush();
          }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
  }

  private final void checkSource() throws Exception
  {
      if (source == null)
      {
        String s = this.getMessage(1084);
        // Thrown with message 1084 whenever no source object has been set.
        throw new Exception(s);
      }
  }

  public final void setPageImages(Tile[] images)
  {
    pageImages = images;
  }

  public final Tile[] getPageImages()
  {
      // Images set through setPageImages take precedence over the renderer's tiles. Returns null
      // when neither exists.
      if (pageImages != null)
      {
        return pageImages;
      }
      if (renderer != null)
      {
        return renderer.getTiles();
      }
      return null;
  }

  private final String getStatusText()
  {
    return buildStatusText(false);
  }

  private final String buildStatusText(boolean isFinal)
  {
      StringBuffer text = new StringBuffer();

      // Example: loaded, not final and currentPageIndex2 = 3 gives message 1095 followed by "
      // 3...". Final or not loaded gives message 1093 alone.
      if (isLoaded() == true && isFinal == false)
      {
          String message = this.getMessage(1095);
          text.append(message);
          text.append(" ");
          text.append(currentPageIndex2);
          text.append("...");
      }
      else
      {
          String message = this.getMessage(1093);
          text.append(message);
      }

      return text.toString();
  }

  private final String getErrorText()
  {
    return buildErrorText(false);
  }

  private final String buildErrorText(boolean isFinal)
  {
      StringBuffer text = new StringBuffer();

      // Same layout as buildStatusText, using messages 1094 and 1092.
      if (isLoaded() == true && isFinal == false)
      {
          String message = this.getMessage(1094);
          text.append(message);
          text.append(" ");
          text.append(currentPageIndex2);
          text.append("...");
      }
      else
      {
          String message = this.getMessage(1092);
          text.append(message);
      }

      return text.toString();
  }

  public final boolean hasDocument()
  {
      if (renderer != null)
      {
        return renderer.hasDocument();
      }
      return false;
  }

  public final URL rewriteUrl(URL url, int code) throws Exception
  {
      URL target = url;
      try
      {
          String str = url + "";
          // placeholder documents are returned unchanged
          boolean eligible = true;
          // Matching is case-insensitive on the whole URL text, so these names count wherever they
          // appear in it.
          if (str.toLowerCase().indexOf("notfound.tif") >= 0)
          {
            eligible = false;
          }
          else if (str.toLowerCase().indexOf("notfound.txt") >= 0)
          {
            eligible = false;
          }
          else if (str.toLowerCase().indexOf("openerror.tif") >= 0)
          {
            eligible = false;
          }
          else if (str.toLowerCase().indexOf("openerror.txt") >= 0)
          {
            eligible = false;
          }

          if (eligible == false)
          {
            return url;
          }

          switch (code)
          {
              // Appends with "&", so the URL must already carry a query: "...?id=7" becomes
              // "...?id=7&transient=getpagecount::true".
              case 1:
              {
                  str = str + "&transient=getpagecount::true";
                  target = new URL(str);
                  break;
              }
              // Any code other than 1 returns the URL unchanged.
              case 0:
              default:
          }
          return target;
      }
      catch (MalformedURLException exc)
      {
        // If the rewritten URL is malformed, the original one is returned.
        exc.printStackTrace();
      }
      return url;
  }

  private void applyFlag(final boolean flag)
  {
      if (renderer != null)
        renderer.setDisplayFlag(flag);

      if (overlay != null)
      {
        overlay.setRendering(flag);
      }
  }

  private final void initThumbLoader()
  {
      if (linkResolver == null)
      {
          linkResolver = new Connection2(documentName);
          linkResolver.addListener(this);
      }

      // The thumbnail connection is opened once, and only through linkResolver.
      if (settings.isOptionSet(DocumentParameters.separateThumbnailLoader) == true && thumbCache == null && linkResolver != null)
      {
        thumbCache = linkResolver.openThumbs(settings, documentName, "thumbs");
      }

      boolean dbg = ConfigStore.getBoolean(DocumentParameters.networkTrace, documentName);
      // networkTrace only turns verbose output on. It never turns it off.
      if (dbg==true)
      {
          if (linkResolver != null)
            linkResolver.setVerbose(true);

          if (thumbCache != null)
            thumbCache.setVerbose(true);
      }
  }

  private final Connection2 getActiveLoader()
  {
      // thumbCache stays null until initThumbLoader opens it, so this can return null when the
      // separate loader is configured.
      if (settings.isOptionSet(DocumentParameters.separateThumbnailLoader) == true)
        return thumbCache;
      else
        return linkResolver;
  }

  public final void openDocument(Object source, int page, DocumentViewer viewer)
  {
      try
      {
        openDocumentInternal(source, page, viewer, false);
      }
      catch (Exception exc)
      {
          jiLogManager.handleException(documentName, exc);
      }
  }

  public final void openDocumentSilently(Object source, int page, DocumentViewer viewer)
  {
      // Same path as openDocument, but with forceAutoload true, so autoLoad is set and
      // loadDocument receives true.
      openDocumentInternal(source, page, viewer, true);
  }

  private final void openDocumentInternal(Object source, int page, DocumentViewer viewer, boolean forceAutoload)
  {
      boolean hadException = false;
      try
      {
          // Generation is off while loading. The finally turns it back on even when loading fails.
          this.setGenerateEnabled(false);

          this.autoLoad = forceAutoload;
          if (renderer != null)
            renderer.clearCache();

          viewer.reinitialize();

          viewer.setSourceObject(source);

          try
          {
              openDocument(source, null, page, null, null, null, viewer, false, 0, false, true);
          }
          catch (Exception exc)
          {
              hadException = true;
              Object failure = null;

              // open a substitute describing the failure instead
              failure = Environment.describeException(exc, source, viewer, documentName);
              // The substitute is opened with closeSource true. If this open throws too, the outer
              // catch logs it and the finally still runs.
              openDocument(failure, null, page, null, null, null, viewer, false, 0, true, true);
          }

          cancelled2 = false;
          if (this.overlay != null)
          {
            this.overlay.setBusy(true);
            this.renderPage(overlay.getCurrentPage());
          }

          // loadDocument is skipped when a failure substitute is shown.
          if (hadException==false)
          {
              viewer.loadDocument(source, page, forceAutoload);
          }

          viewer.toggleRotation();

          layoutLater();
          refreshView();

          // Page 1 is left to the open itself. Other pages are set explicitly.
          if (page != 1 && overlay != null)
          {
            overlay.setPageNumber(page);
          }

          setGenerateEnabled(true);
          generate();
      }
      catch (Exception e)
      {
          jiLogManager.handleException(documentName, e);
          return;
      }
      finally
      {
        this.setGenerateEnabled(true);
        // Also runs after the outer catch's return, so the busy state is cleared on every path.
        if (this.overlay != null)
          this.overlay.setBusy(false);
      }
  }

    /**
     * Opens a document from an Image, a String path or a URL. Returns at once when the view is
     * closed; pendingFilter is cleared even then. Waits for any open already in progress and for a
     * cancel to clear. On any exception the document is closed unless this is a reload, and the
     * exception is rethrown. loading is always cleared at the end. A reload keeps the state and
     * the earlier display and stamp data; its reader is closed when the new one replaces it.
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
                StringUtil.sleepWithLog(100, 137, documentName);
            }
            while (cancelled3) {
                StringUtil.sleepWithLog(100, 138, documentName);
            }
            loading = true;
            // A reload keeps the open document; a fresh open closes the previous document first.
            if (!reload && reader != null) {
                closeDocument(viewer, false);
            }
            // A close while a load ran, this one's included, marked that load failed; this load starts clean.
            failed = false;
            initThumbLoader();
            blocked = false;
            currentPageIndex2 = defaultPage;
            zoomLevel = 0;
            cachedKey = null;
            separateThumbs = false;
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
                                sourceNew = resolveUrl((URL) sourceNew, defaultPage, isSinglePage(), documentName, true);
                                break;
                            default:
                                break;
                        }
                        Connection2.RequestCallback callback = null;
                        // For a streamer URL the request asks the server to send the page count.
                        // That count comes back in the custom header parsed further down.
                        if (isSameDocument((URL) sourceNew, documentName)) {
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
                        getDocumentValue(61, ex.toString(), false);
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
                        if (GeneralUtil.initColorNames()) {
                            throw ex;
                        }
                        // The error document is opened like a normal file. antialias is set to
                        // true only for this case.
                        docLocation = Environment.describeException(ex, originalSource, viewer, documentName);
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
                    if (Environment.isProfessional(documentName)) {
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
                        documentClass = MimeTypes.getMimeTypeOfName(docLocation);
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
                    if (isSameDocument(showURL, documentName)) {
                        if (jiLogManager.isTraceNet()) {
                            jiLogManager.logText(documentName, "Disabling streamer before showing document in browser");
                        }
                        showURL = getOriginalUrl(showURL, documentName);
                    }
                    // A local copy is written only when saving attachments is enabled and the URL
                    // carries the attachment parameter.
                    String startUpPage = UrlFragment.getFragmentParam(showURL.toExternalForm(),
                            DocumentFlags.getValue(documentName, DocumentFlags.ATTACHMENT_PARAM));
                    if (DocumentFlags.isEnabled(documentName, DocumentFlags.SAVE_ATTACHMENTS) && startUpPage != null) {
                        CacheValue cacheValue = linkResolver.getCacheValue(showURL.toExternalForm(), documentName);
                        // Build a name that looks like the original document, from the cache if possible
                        String fileOnHDbaseName = null;
                        String extension = MimeTypes.getExtensionForType(mimeType2);
                        // The cached file name is preferred. The extension comes from the MIME
                        // type, or from the cached name when the MIME type has none.
                        if (cacheValue != null) {
                            fileOnHDbaseName = cacheValue.fileName;
                            if (extension == null) {
                                extension = MimeTypes.extractExtension(fileOnHDbaseName);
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
                    throw new Exception(getMessage(659));
                }
            }
            // With no location, or after a failure, nothing is loaded and the document is closed
            // unless this is a reload.
            if (docLocation != null && !failed) {
                if (!(sourceNew instanceof Image)) {
                    if (reader != null) {
                        reader.close();
                    }
                    reader = new FileHandle(docLocation, false, false, 0, documentName);
                    loadSizeStore();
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
                    ObjectList myDic = null;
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
                        releaseFilters();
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
                                jiLogManager.logText(documentName, getMessage(1807));
                                throw new Exception(getMessage(1807));
                            }
                            if (myInt != null && GeneralUtil.isEmpty(streamerURL)) {
                                jiLogManager.logText(documentName,
                                        "The streamerURL HTML parameter should be set or the setStreamerURL javascript function should be called before attempting to stream a document");
                            }
                        }
                        newImage = FilterFactory.create(theDocument, reader, sourceNew.toString(), docLocation, this, false,
                                viewer, documentClass, mimeType2, documentName, false, pageSize.width, pageSize.height,
                                defaultPage, false, viewMode, getSize(), false, jiLogManager.isTrace(7), false,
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
                                        viewMode, getSize(), false, jiLogManager.isTrace(7), false, getImageCache(),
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
                                    viewer.setPropertyFlag(DocumentFlags.REDACTION_BURN, true);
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
                                newImage.sourceLength = GeneralUtil.parseLongOr(fileData, 0L);
                            }
                            String pageCountData = (String) myDic.get("pagecount");
                            // A positive server page count replaces the filter's count. Zero or
                            // text that does not parse leaves the filter's count in place.
                            if (!GeneralUtil.isEmpty(pageCountData)) {
                                zoomLevel = GeneralUtil.parseIntOrDefault(pageCountData, 0);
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
                                        separateThumbs = true;
                                    }
                                    renderer.setSeparateThumbs(separateThumbs);
                                    overlay.setSeparateThumbs(separateThumbs);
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
                    // A remembered view mode is restored unless the page is locked; a negative
                    // cacheKey means there is none.
                    if (!pageLocked && cacheKey >= 0) {
                        setMode(cacheKey, true);
                    }
                    renderer.attach(reader, newImage.source, newImage.source, docLocation, this.arguments, this.arguments,
                            displayData != null, filter, newImage, documentProperties, linkResolver, annotationId, originalSource,
                            this.centred, selectedOnly || localFlag);
                    // The thumbnails take the same document: one cell a page.
                    if (overlay != null) {
                        overlay.setPageData(reader, newImage.source, newImage.source, docLocation, this.arguments, this.arguments,
                                displayData != null, filter, newImage, documentProperties, linkResolver, 1, originalSource, this.centred);
                    }
                    try {
                        // An annotation id moves the start page to that annotation's page. Lookup
                        // errors are printed and do not stop the open.
                        if (annotationId != null) {
                            AnnotationSet anoSet = getSelectedAnnotation();
                            if (anoSet != null) {
                                ano = anoSet.get(annotationId);
                                if (ano != null) {
                                    defaultPage = ano.getPage(-1);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // When viewMode is 0, or on a reload, the page load is deferred and its
                    // arguments are kept in the cached fields.
                    if (viewMode != 0 && !reload) {
                        loadPage(viewMode, documentClass, defaultPage, originalSource, pageList, displayData, stampData,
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
                        if (viewMode == 0) {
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
                        setPageMode(viewMode);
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
                        if (viewMode != 0 && ano.isVisibleOnPage()) {
                            ViewState size = viewer.getViewState(ano.getPage(-1));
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
        busyLock.setValue(newState);
    }

    private boolean isBusy3() {
        return busyLock.getValue();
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

		/**
		 * Returns the input url unchanged unless a streamer is configured, a client licence is
		 * valid and the documentStream switch is on. A null result from buildStreamerUrl also
		 * leaves the original url in place.
		 */
		private static URL resolveUrl(URL url, int page, boolean displayPage, boolean resource, String documentName, boolean traceNet) {
			String streamer = DocumentParameters.lookup(documentName, DocumentParameters.streamerUrlKey);
			if(!GeneralUtil.isEmpty(streamer)) {
				if(Environment.isLicensed(documentName)) {
					if(DocumentParameters.forSource(documentName).isEnabled( DocumentParameters.documentStreamSwitch )) {
						URL direct = buildStreamerUrl(streamer, url, page, displayPage, resource, documentName, traceNet);
						if(direct != null) {
							if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "streamerURL result: " + direct);
							//use the new streaming URL as document fetch source
							url = direct;
						}
					}
					else {
						if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "Not processing streamerURL, disabled by documentStream switch");
					}
				}
				else {
					jiLogManager.logText(documentName, "Streaming is only available with a valid client side license");
				}
				
			}
			return url;
		}

		// Whether the URL is a streamer URL that requests a page rather than a resource.
		public static boolean isPageUrl(URL url, String documentName) {
			return isSameDocument(url, documentName)
					&& url.toString().indexOf("page=") != -1
					&& url.toString().indexOf("resource=") == -1
					&& url.toString().indexOf("sresource=") == -1;
		}

		// Whether the URL points at the configured streamer, comparing protocol, host, port and path but not the query.
		public static boolean isSameDocument(URL url, String documentName) {
			try {
				DocumentParameters parameters = DocumentParameters.forSource(documentName);
				String streamerUrl = parameters.getSetting(DocumentParameters.streamerUrlKey);
				if(GeneralUtil.isEmpty(streamerUrl)) { return false; }
				
				
				URL streamerDocumentUrl = url;
				URL original = new URL(streamerUrl);
				// Only protocol, host, port and path are compared; the query is ignored.
				// URL.getPort returns -1 when no port is written, so the same server written with
				// and without its default port does not count as a match.
				if(
						streamerDocumentUrl.getProtocol().equals(original.getProtocol())
						&& streamerDocumentUrl.getHost().equals(original.getHost())
						&& streamerDocumentUrl.getPort() == original.getPort()
						&& streamerDocumentUrl.getPath().equals(original.getPath())
					) {
						return true;
				}
				return false;
			}
			catch(Exception e) {
				// A malformed streamer setting or a null url ends up here and is reported as not a
				// streamer URL.
				jiLogManager.handleException(documentName, e);
				return false;
			}
		}

		public static String stripQuery(String documentName) {
			try {
				DocumentParameters parameters = DocumentParameters.forSource(documentName);
				String streamerUrl = parameters.getSetting(DocumentParameters.streamerUrlKey);
				if(GeneralUtil.isEmpty(streamerUrl)) { return ""; }
				
				int index = streamerUrl.lastIndexOf('?');
				if(index > -1) {
					// Set the value to only part before ?
					streamerUrl = streamerUrl.substring(0, index);
				}
				return streamerUrl;
			}
			catch(Exception e) {
				jiLogManager.handleException(documentName, e);
				return "";
			}
		}

		public static URL getOriginalUrl(URL streamedUrl, String documentName) {
			return buildOriginalUrl(streamedUrl, documentName, false);
		}

		/**
		 * Reverses buildStreamerUrl: it recovers the document URL from the prefix parameter.
		 * Returns null for a non-streamer URL, a missing prefix, a missing original or a malformed
		 * result.
		 */
		public static URL buildOriginalUrl(URL streamedUrl, String documentName, boolean showPage) {
			if(isSameDocument(streamedUrl, documentName)) {
				// This is a streamer url, so handle with that in mind
				DocumentParameters parameters = DocumentParameters.forSource(documentName);
				String streamerPrefix = parameters.getSetting( DocumentParameters.streamerPrefixKey );
				
				if(!GeneralUtil.isEmpty(streamerPrefix)) {
					String streamerParam = UrlQuery.getQueryParamOrEmpty(streamedUrl.toExternalForm(), streamerPrefix);
					String original = GeneralUtil.decodeParam(streamerParam);
					
					int page = 0;
					if(showPage) {
						//get the page from the streamer url and set it to the fragment of the original url
						String pageString = UrlQuery.getQueryParamOrEmpty(streamedUrl.toExternalForm(), "page");
						page = GeneralUtil.parseIntOrDefault(pageString, 0);
					}
					
					String docUrlStripped = UrlQuery.removeQueryParam(streamedUrl.toExternalForm(), streamerPrefix); //rid of the external streamer url parameter
					String docUrlStripped2 = UrlQuery.removeQueryParam(docUrlStripped, "page"); //rid of the page parameter. 
					if(!GeneralUtil.isEmpty(original)) {
						try {
							// The page becomes a fragment only when showPage is set and the page
							// is above 0. For example, page=3 gives the original URL followed by
							// "#3"; a missing or unparsable page gives 0 and adds no fragment.
							if(page > 0) {
								original = original + "#" + page; 
							}
							return new URL(original);
						}
						catch(MalformedURLException ex) {
							if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "Unable to construct original doc URL");
							return null;
						}
					}
					else {
						if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "No original doc URL found");
					}
				}
				else {
					if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "Invalid " + DocumentParameters.streamerPrefixKey.describe() + " set");
				}
			}
			return null; 
		}

		/**
		 * Returns null when the streamer is not a valid URL, when the url already points at the
		 * streamer (so it is never wrapped twice), when no prefix key is configured, or when the
		 * result is malformed.
		 */
		public static URL buildStreamerUrl(String streamer, URL url, int page, boolean displayPage, boolean resource, String documentName, boolean traceNet) {
			if(GeneralUtil.isValidUrl(streamer)) {
				if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "streamerURL set: " + streamer);
				String fullUrl = streamer;
				if(!isSameDocument(url, documentName)) {
					String original = url.toExternalForm();
					
					// A resource request never carries a page parameter, even one already present
					// in the streamer URL.
					if(resource) {
						fullUrl = UrlQuery.removeQueryParam(fullUrl, "page");
					}
					else {
						// displayPage forces page 1, but a page number read from the document URL
						// below still overrides it.
						if(displayPage) {
							page = 1;
						}
						
						// a page number carried by the document URL itself takes precedence
						int pageNumber = GeneralUtil.pageNumberOf(original, -1, documentName);
						if(pageNumber != -1) {
							page = pageNumber;
							original = UrlFragment.stripFragment(original);
						}
						if(page > -1) {
							if(UrlQuery.getQueryParam(fullUrl, "page") != null) {
								fullUrl = UrlQuery.removeQueryParam(fullUrl, "page");
							}
							fullUrl = UrlQuery.addQueryParam(fullUrl, "page", Integer.toString(page));
						}
					}
		
												
					DocumentParameters parameters = DocumentParameters.forSource(documentName);
					String streamerPrefix = parameters.getSetting( DocumentParameters.streamerPrefixKey );
					
					// The document URL is carried in the prefix parameter as produced by
					// getFileTag. buildOriginalUrl reads it back with decodeParam.
					if(!GeneralUtil.isEmpty(streamerPrefix)) {
						fullUrl = UrlQuery.addQueryParam(fullUrl, streamerPrefix, GeneralUtil.getFileTag(original));
						try {
							return new URL(fullUrl);
						}
						catch(MalformedURLException ex) {
							if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "Unable to construct streamer URL");
							return null;
						}
					}
					else {
						if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "Invalid " + DocumentParameters.streamerPrefixKey.describe() + " set");
					}
				}
				else {
					if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "The URL " + url.toExternalForm() + " already appears to have the streamerURL prefixed - not processing URL");
				}
			}
			else {
				if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "Invalid streamerURL set");
			}
			return null;
		}

		/**
		 * Null when the renderer is missing or fails to create its parameters, because both cases
		 * are caught.
		 */
		private final ImageParams getImageCache() {
			try {
				return this.renderer.createParams();
			}
			catch(Exception e) {
				return null;	
			}
		}

		/**
		 * A load happens only while the view is modified and cancelled2 is clear. Because loadPage
		 * sets cancelled2, later calls do nothing until cancelled2 is cleared again.
		 */
		private final void renderPage(int frameIndex) {
			boolean useCounter = ((!this.cancelled2) && this.modified);
			if(useCounter) {
				loadPage(frameIndex, this.fileName, getPageCount(), this.cachedPage, this.cachedArgs, this.cachedData, this.customArray, this.settings, this.busyFlag, this.cachedKey, getCurrentImage(), this.antialias);
			}
		}

		/**
		 * Does nothing when there is no overlay. The first branch fetches the source itself; the
		 * second fetches a page object, which comes from the renderer when separateThumbs is set.
		 */
		private final void loadPage(int frameIndex, String fileName, int page, Object source, Object[] args, Object pageObject, Object[] pageList, DocumentViewer listener, boolean augment, String docName, PageImage imageSpec, boolean keepTransform) {
			try {
				if(this.overlay!=null) {
					
					this.cancelled2 = true;
					
					Object pageObj = source;
					PageImage filter = null;
		
					this.overlay.setPage(this.zoomLevel, true);
				    this.overlay.setBusy(false);
				
					if(pageObject==null && !this.separateThumbs) {
			    		if(pageObj instanceof URL) {
			    			pageObj = resolveUrl((URL) pageObj, page, isSinglePage(), this.documentName, false);
			    		}
			        
		        		try {
		        			ObjectList entry = null;
		        		
		        			if(this.customMeta!=null) {
		        				entry = ConnectionLoader.lookupEntry(this.customMeta);
		        			}
					        
		        			// The existing writer is reused when it is already loaded, so a
		        			// repeated call does not fetch the same document again.
		        			boolean needsLoading = false;
		        			if(this.writer==null) {
		        				needsLoading = true;
		        			}
		        			else {
		        				if(!this.writer.isOpen()) {
		        					needsLoading = true;
		        				}
		        			}
					        
		        			try {
					        
		        				if(needsLoading) {
		        					try {
		        						if(pageObj instanceof String) {
		        							this.pendingName = getActiveLoader().fetch((String) pageObj, getTitle5(), listener, this);
		        						}
		        						else {
		        							this.pendingName = getActiveLoader().fetch(2, (URL) pageObj, true, true, this.getTitle5(), this.getErrorText(), this.getStatusText(), true, listener, this, (LoadListener) this.renderer);
		        						}
		        					}
		        					catch (Exception e) {
		        						// On a failed fetch, pendingName holds the error
		        						// description and the writer is built from that text, so
		        						// rendering goes on with the error as content.
		        						this.pendingName = Environment.describeException(e, source, listener, this.documentName);
		        					}
		        					this.writer = new FileHandle(this.pendingName, false, false, 0, this.documentName);
		        				}
		        			}
		        			catch (Exception e) {
		        				e.printStackTrace();
		        			}
				      
		        			String filterName = imageSpec.format;
		        			
		        			ObjectList originalData = null;
		        			String originalmimetype = null;
		        			String originalfilter = null;
		        			String originalmodule = null;
		        			String originalformat = null;
		        			if(this.customMeta!=null) {
		        				originalData = ConnectionLoader.lookupEntry(this.customMeta);
		        			}
					      
		        			if(originalData!=null) {
		        				//original file data is passed on to the filter
		        				originalmimetype = (String) originalData.get("originalmimetype");
		        				originalfilter = (String) originalData.get("originalfilter");
		        				originalmodule = (String) originalData.get("originalmodule");
		        				originalformat = (String) originalData.get("originalformat");
		        			}
		        			this.writer.seek(0L);
				      
		        			String docsrc = pageObj.toString();
		        			try {
		        				// The main filter's source stream is shared instead of building a
		        				// new filter, but only when the main filter is a SourceFilter and
		        				// sourceId equals the document source string.
		        				if(this.filter!=null && (this.filter instanceof SourceFilter) && imageSpec.sourceId.equals(docsrc)) {
		        					//reuse the main filter
		        					jiLogManager.logFilterText(this.documentName, "Re-using main filter for thumbnails " + this.filter.describe());
		        					filter = imageSpec.copy(false);
		        					filter.filter = ((SourceFilter) this.filter).getSourceStream();
					      
		        				}
		        				else {
		        					filter = FilterFactory.create(pageObj, this.writer, docsrc, this.jobName, this, false, listener, fileName, docName, this.documentName, true, this.pageSize.width, this.pageSize.height, page, false, this.viewMode, getSize(), false, jiLogManager.isTrace(7), false, getImageCache(), entry, null, false, false, false, keepTransform, filterName, originalfilter, originalmodule, originalformat, originalmimetype);
		        				}
		         
		        				this.currentImage2 = filter;
		        				if(this.currentImage2!=null) {
		        					this.filter2 = this.currentImage2.filter;
		        				}
		        				if(filter!=null && imageSpec!=null) {
		        					filter.sourceId = imageSpec.sourceId;
		        					filter.cacheId = imageSpec.cacheId;
		        				}
						
		        				if(filter!=null) {
		        					filter.smoothing = this.antialias2;
		        				}
		        			}
		        			catch (Exception e) {
		        				e.printStackTrace();
		        			}
					
		        			// A positive zoomLevel is pushed to the filter and the overlay and
		        			// marks the view as having content.
		        			if(this.zoomLevel > 0) {
		        				filter.setZoom(this.zoomLevel);
		        				this.overlay.setPage(this.zoomLevel, true);
		        				this.overlay.setBusy( this.separateThumbs );
		        				this.hasContent = true;
		        			}
		        			this.secondaryFilter = filter.filter;
					  	
		        			this.overlay.setTiles(this.pageImages);
		        			this.overlay.setPageData(this.writer, imageSpec.sourceId, imageSpec.sourceId, this.jobName, this.arguments, this.arguments, (pageObject!=null ? true : false), this.secondaryFilter, filter, this.documentProperties, this.getActiveLoader(), page, source, this.centred);
				      	
		        			if(listener!=null && listener.isEditable()) {
		        				this.overlay.setTaskState(listener.getEditMenu());
		        			}
		        		}
		        		// on failure the error text is shown as a text document
		        		catch (Exception e) {
		        		
		        			try {
		        		
		        				String errTxt = Environment.describeException(e, source, listener, this.documentName);
				      	
		        				if(pageObj!=null) {
		        					FileHandle errorReader = new FileHandle(errTxt, false, false, 0, false, this.documentName);
		        					PageImage errorImage = FilterFactory.create(errTxt, errorReader, errTxt, errTxt, this, false, listener, "txt", "txt", this.documentName, true, this.pageSize.width, this.pageSize.height, page, false, this.viewMode, getSize(), false, jiLogManager.isTrace(7), false, getImageCache(), null, null, false, false, false, keepTransform, null, null, null, null, null);
		        					this.currentImage2 = errorImage;
		        					if(this.currentImage2!=null) {
		        						this.filter2 = this.currentImage2.filter;
		        					}
		        					if(errorImage!=null && imageSpec!=null) {
		        						errorImage.sourceId = imageSpec.sourceId;
		        						errorImage.cacheId = imageSpec.cacheId;
		        					}
		        					if(errorImage!=null && imageSpec!=null) {
		        						errorImage.sourceId = imageSpec.sourceId;
		        						errorImage.cacheId = imageSpec.cacheId;
		        					}
				      	
		        					if(errorImage!=null) {
		        						errorImage.smoothing = this.antialias2;
		        					}
			      	
		        					this.secondaryFilter = errorImage.filter;
					  	
		        					this.overlay.setTiles(this.pageImages);
		        					this.overlay.setPageData(errorReader, imageSpec.sourceId, imageSpec.sourceId, this.jobName, this.arguments, this.arguments, (pageObject!=null ? true : false), this.secondaryFilter, errorImage, this.documentProperties, this.getActiveLoader(), page, source, this.centred);
					      	
		        					if(listener!=null) {
		        						this.overlay.setTaskState(listener.getEditMenu());
		        					}
		        				}
				        
		        			} 
		        			catch (Exception e1) {
		        			}
		        		}
				    
					}
					else {
						boolean error = false;
										
						if(this.separateThumbs) {
							// frameIndex 6 asks the renderer for the page object with false; every
							// other index passes true.
							if(frameIndex==6) {
								pageObject = this.renderer.getPageObject(page, false);
							}
							else {
								pageObject = this.renderer.getPageObject(page, true);
							}
						}
															
		        		try {
							String docstore = "" + pageObject;
						
							if(pageObject instanceof String) {
								this.pendingName = getActiveLoader().fetch((String) pageObject, getTitle5(), listener, this);
							}
							else {
								this.pendingName = getActiveLoader().fetch(2, (URL) pageObject, true, true, this.getTitle5(), this.getErrorText(), this.getStatusText(), true, listener, this, (LoadListener) this.renderer);
							}

		        		}
		        		catch(Exception e) {
		        			error = true;
		        			this.pendingName = Environment.describeException(e, source, listener, this.documentName);
		        		}
		        	
		        		String mimetype;
		        		String format;
		        		if(!error) {
			        		mimetype = this.getActiveLoader().getMimeType();
			        		format = this.getActiveLoader().getContentType();
		        		}
						else {
							// When the fetch failed, the loader has no type for the content, so
							// the mime type is sniffed from the error text and fileName stands in
							// as the format.
							mimetype = MimeTypes.detect(this.pendingName); //sniff the mime data here
							format = fileName;
						}
											        	
		        		this.writer = new FileHandle(this.pendingName, false, false, 0, this.documentName);
		        		loadSizeStore();
		        	
		        		String filterName = imageSpec.format;
		        		boolean methodarg = this.separateThumbs;
		        	
		        		PageImage pageImage = FilterFactory.create(source, this.writer, pageObject.toString(), this.pendingName, this, false, listener, mimetype, format, this.documentName, true, this.pageSize.width, this.pageSize.height, page, false, this.viewMode, getSize(), false, jiLogManager.isTrace(7), false, getImageCache(), null, null, false, false, false, keepTransform, filterName, methodarg);
				  	
		        		this.currentImage2 = pageImage;
		        		if(this.currentImage2!=null) {
		        			this.filter2 = this.currentImage2.filter;
		        		}
		        	
		        		if(pageImage!=null) {
		        			pageImage.smoothing = this.antialias2;
		        		}
				     	
		        		if(pageImage!=null && imageSpec!=null) {
		        			pageImage.sourceId = imageSpec.sourceId;
		        			pageImage.cacheId = imageSpec.cacheId;
		        			this.zoomLevel = imageSpec.zoomHint;
		        		}
				    		
		        		if(pageImage!=null) {
		        			if(this.zoomLevel > 0) {
		        				this.pageCount = this.zoomLevel;
		        				pageImage.setZoom(this.zoomLevel);
		        				pageImage.zoomHint = this.zoomLevel;
		        				this.hasContent = true;
		        				this.overlay.setPage(this.zoomLevel, true);
		        				this.overlay.setBusy( this.separateThumbs );
		        			}
		        			else {
		        				// Without a zoom level the page count can only shrink. For
		        				// example, a count of 10 with a four-entry pageList becomes 4.
		        				if(pageList!=null) {
		        					this.pageCount = Math.min(this.pageCount, pageList.length); //prevent overpaging
		        				}
		        				else {
		        					this.pageCount = Math.min(this.pageCount, pageImage.getWidth()); //prevent overpaging
		        				}
		        			}
					
		        			// The source filter is detached from the image and handed to
		        			// setPageData separately, so the image itself no longer holds it.
		        			DocumentSource pageSource = pageImage.filter;
		        			pageImage.filter = null;
		        			pageImage.animName = fileName;
		        			pageImage.extraName = docName;
					  	
		        			this.overlay.setTiles(this.pageImages);
		        			this.overlay.setPageData(this.writer, imageSpec.sourceId, imageSpec.sourceId, this.pendingName, pageList, this.arguments, true, pageSource, pageImage, this.documentProperties, this.getActiveLoader(), page, source, this.centred);
					      
		        			if(listener!=null) {
		        				this.overlay.setTaskState(listener.getEditMenu());
		        			}
				    	}
		        		else {
							// With no page image, the overlay falls back to the reader, the main
							// filter and imageSpec.
							this.overlay.setTiles(this.pageImages);
				     
							this.overlay.setPageData(this.reader, imageSpec.sourceId, imageSpec.sourceId, this.jobName, this.arguments, this.arguments, false, this.filter, imageSpec, this.documentProperties, this.getActiveLoader(), page, source, this.centred);
					      
							if(listener!=null) {
								this.overlay.setTaskState(listener.getEditMenu());
							}
		        		}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
	
		}

	/**
	 * Zero or negative pages are ignored. zoomLevel follows the page only for a ScaleFilter;
	 * otherwise it is set to -1.
	 */
	public final void setPage(int page, boolean fullReset) {
	
		try {
			if(page > 0) {
				this.pageCount = page;
				if(this.filter!=null && (this.filter instanceof ScaleFilter)) {
					this.zoomLevel = page;
				}
				else {
					this.zoomLevel = -1;
				}
		
				if(this.renderer!=null) {
					this.renderer.setPage(page, fullReset);
				}
			
				if(this.overlay!=null) {
					this.overlay.setPage(page, fullReset);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String getAnnotationText() {
		// For viewMode values 5 and 6, null is returned without asking the renderer.
		if(this.viewMode != 6 && this.viewMode != 5) { 
			if(this.renderer!=null) {
				Annotation layer = this.renderer.getAnnotation();
				if(layer!=null) {
					return layer.getText();
				}
			}
		}
		return null;
		
	}

	/**
	 * -1 means there is no renderer, which is distinct from a renderer with no annotations.
	 */
	public final int getAnnotationCount() {
		if(this.renderer!=null) return this.renderer.getAnnotationCount();
		return -1;
	}

	public final boolean isAnnotationDirty() {
		if(this.renderer!=null) return this.renderer.isAnnotationDirty();
		return false;
	}

	public final void addAnnotation(AnnotationSettings annotation) {
		if(this.renderer!=null) this.renderer.addAnnotation(annotation);
	}

	public final void setAnnotationMode(int mode) {
		if(this.renderer!=null) this.renderer.setMode(mode);
	}

	public final void refreshAnnotations() {
		if(this.renderer!=null) this.renderer.refreshAnnotations();
	}

	public final void resetAnnotations() {
		if(this.renderer!=null) this.renderer.resetAnnotations();
	}

	public final boolean isAnnotated(String type, String author) {
		if(this.renderer!=null) return this.renderer.isAnnotated(type, author);
		return false;
	}

	public final boolean addAnnotationText(String id, String type, String scale, boolean point) {
		if(this.renderer!=null) return this.renderer.addAnnotationText(id, type, scale, point);
		return false;
	}

	public final void setAnnotationVisible(boolean on) {
		if(this.renderer!=null) this.renderer.setAnnotationVisible(on);
	}

	public final boolean hasAnnotationNamed(String id) {
		if(this.renderer!=null) return this.renderer.hasAnnotationNamed(id);
		return false;
	}

	public final boolean hasAnnotationAt(int x, int y) {
		if(this.renderer!=null) return this.renderer.hasAnnotationAt(x, y);
		return false;
	}

	public final boolean addTextAnnotation(int type, Color fillColor, Color borderColor, String text, FontSpec font, int fontSize, int annotationMode, String label, String note, String annotationType, AnnotationSettings annotationSettings) {
		if(this.renderer!=null) return this.renderer.addTextAnnotation(type, fillColor, borderColor, text, font, fontSize, annotationMode, label, note, annotationType, annotationSettings);
		return false;
	}

	public final void handleAnnotationEvent(BurnerListener listener, String type, int index, int pageNumber) {
		if(this.renderer!=null) this.renderer.handleAnnotationEvent(listener, type, index, pageNumber);
	}

	public final void hideAnnotations() {
		if(this.renderer!=null) this.renderer.hideAnnotations(false);
	}

	public final void resetAnnotationState() {
		if(this.renderer!=null) { this.renderer.resetAnnotationState(); }
	}

	public final void refreshView2() {
		try {
			if(this.overlay!=null) {
				this.overlay.refreshView();
			}
		}
		catch(Exception e) {}
	}

	/**
	 * Expects the overlay to be set; nothing here catches a null overlay.
	 */
	public final void showAnnotation(AnnotationSet x, Object leaveSelected, boolean keepSelected) {
		this.overlay.showAnnotation(x, leaveSelected, keepSelected);
	}

	public final void updateAnnotation(AnnotationSet x, Object hasNew, boolean isEdit) {
		try {
			boolean loaded = false;
			if(this.renderer!=null) {
				loaded = this.renderer.showAnnotation(x, hasNew, isEdit);
			}
			if(this.overlay!=null) {
				// The overlay shows the annotation when the renderer did not load it, and always
				// while editing. Thumbnails are regenerated whenever an overlay exists.
				if(!loaded || isEdit) {
					this.overlay.showAnnotation(x, hasNew, isEdit);
				}
				this.generateThumbs();
			}
		}
		catch(Exception e) {}
	}

	public final void commitAnnotation() {
		// A commit and regeneration happen only when the renderer reports unsaved changes.
		if(this.renderer!=null && (!this.renderer.isAnnotationSaved())) {
			this.renderer.commitAnnotation();
			this.generate();
		}
	}

	public final void deleteAnnotation() {
		try {
			if(this.renderer!=null) {
				this.renderer.deleteAnnotation();
			}
		}
		catch(Exception e) {}
	}

	public final void clearAnnotationLayer() {
		try {
			if(this.renderer!=null) {
				this.renderer.clearAnnotationLayer();
			}
		}
		catch(Exception e) {}
	}

	public final void clearView() {
		try {
			if(this.overlay!=null) {
				this.overlay.clearView();
				
			}
		}
		catch(Exception e) {}
	}

	public final AnnotationSet getSelectedAnnotation() {
		try {
			if(this.renderer==null) return null;
				return renderer.getActiveAnnotationSet();
			}
		catch(Exception e) { return null; }
	}

	public final void setAnnotationLayer(final Annotation current) {
		try {
			if(renderer!=null) {
			renderer.setAnnotationLayer(current);
			}
		}
		catch(Exception e) {}
	}

	public final AnnotationSet getViewAnnotation() {
		try {
			if(this.overlay==null) return null;
			return overlay.getViewAnnotation();
		}
		catch(Exception e) {
			return null;
		}
	}

	public final AnnotationSet getAnnotationAt(int event) {
		try {
			if(this.renderer==null) return null;
				return this.renderer.getAnnotationAt(event);
			}
			catch(Exception e) {
				return null;
			}
	}

	/**
	 * Get a serialized form of the annotation data.
	 */
	public final Object getAnnotationData() {
		try {
			if(this.renderer==null) { return null; }
				return this.renderer.getAnnotationData();
			}
			catch(Exception e) {
				return null;
			}
	}

	public final AnnotationSet getPendingAnnotation() {
		try {
			if(this.renderer==null) return null;
			return this.renderer.getPendingAnnotation();
		}
		catch(Exception e) {
			return null;
		}
	}

	private final void storeKey(String filePath)
	{
		if(disposed4)
		{
			return;
		}
		try
		{
			// keySet makes each view add at most one count to the shared static cache, however
			// often this is called.
			if((filePath != null) && !keySet)
			{
				cache.addOrIncrement(filePath, filePath);
				keySet = true;
			}
		}
		catch(
				final Exception e
		)
		{
		}
	}

	public final boolean hasKey(String filePath)
	{
		boolean ok = false;
		try
		{
			if(cache.getCount(filePath) > 0)
			{
				ok = true;
			}
		}
		catch(
				final Exception e
		)
		{
		}
		return ok;
	}

	private final void removeKey(String filePath)
	{
		if(disposed4)
		{
			return;
		}
		try
		{
			// Only a count this view added is taken back, so a second call cannot push another
			// view's count down.
			if((filePath != null) && keySet)
			{
				// Counting version

				cache.decrement(filePath, true);

				keySet = false;
			}
		}
		catch(
				final Exception e
		)
		{
		}

		// Annotations are saved even when no key was held. settings must be non-null here because
		// this part is outside the try.
		saveAnnotation(filePath);

		if(settings.getPendingAnnotation() != null)
		{
			saveAnnotation("" + settings.getPendingAnnotation());
		}
	}

	public boolean selectAt(int xpos, int ypos)
	{
		if(renderer != null)
		{
			renderer.setViewRect(new Rectangle(xpos, ypos));
			return true;
		}
		return false;
	}

	private final void saveAnnotation(String filePath)
	{
		try
		{
			if(!GeneralUtil.isEmpty(filePath) && Environment.isLogging(documentName))
			{
				PageAnnotations.recordEntry(documentName, settings.getAnnotationHost(), filePath);
			}
		}
		catch(
				final Exception e
		)
		{
			e.printStackTrace();
		}
	}

	public final void setThumbsEnabled(boolean thumbsEnabled)
	{
		if(disposed4)
		{
			return;
		}
		try
		{
			// The renderer is set first; if it throws, the overlay keeps its old setting.
			renderer.setThumbsEnabled(thumbsEnabled);
			overlay.setThumbsEnabled(thumbsEnabled);
		}
		catch(
				final Exception e
		)
		{
		}
	}

	public final void setPageVisible(boolean pageVisible)
	{
		try
		{
			renderer.setPageVisible(pageVisible);
		}
		catch(
				final Exception e
		)
		{
		}
	}

	public void setGenerateEnabled(boolean on)
	{
		if(disposed4)
		{
			return;
		}

		if(jiLogManager.isTrace(26))
		{
			jiLogManager.logText(documentName, "setting generate enabled: " + on);
		}

		// The flag is stored even when no renderer or overlay exists yet, so later generate calls
		// see it.
		generateEnabled = on;

		if(renderer != null)
		{
			renderer.setGenerateEnabled(on);
		}
		if(overlay != null)
		{
			overlay.setGenerateEnabled(on);
		}
	}

	/**
	 * Returns false when settings is missing or throws, otherwise the filter-enabled state.
	 */
	public final boolean isFilterEnabled()
	{
		boolean b = true;
		try
		{
			if(settings == null)
			{
				return false;
			}
			b = settings.isFilterEnabled();
		}
		catch(
				final Exception e
		)
		{
			b = false;
		}
		return b;
	}

	public final void generate()
	{
		boolean go = false;
		boolean gf = false;

		go = generateEnabled;
		gf = isBusy3();

		// Both generation being enabled and isBusy3() are required; otherwise this only traces.
		if(!go || !gf)
		{
			if(jiLogManager.isTracePaint())
			{
				jiLogManager.logText(documentName, "generate not occuring opened: " + gf + " enabled: " + go);
			}
		}
		else
		{
			getSize();

			go = isFilterEnabled();

			// Work happens only when the filter is not enabled.
			if(!go)
			{
				if(GeneralUtil.initColorNames())
				{
					generateThumbs();
				}
				else
				{
					// The worker is created once and reused. Only its thread is replaced if it has
					// stopped, and start2 is called only on an existing worker.
					if(pageWorker == null)
					{
						pageWorker = new PageWorker();

						backgroundTask = new LoggingThread(documentName, pageWorker);

						backgroundTask.start();
					}
					else
					{
						// restart the worker thread if it has died
						if((backgroundTask == null) || !backgroundTask.isAlive())
						{
							backgroundTask = new LoggingThread(documentName, pageWorker);

							backgroundTask.start();
						}
						pageWorker.start2();
					}
				}
			}
		}
	}

	public Object getThumbData()
	{
		return renderer.getThumbData();
	}

	public String[] getThumbLabels()
	{
		return renderer.getThumbLabels();
	}

	public String getPageName()
	{
		return renderer.getPageName();
	}

	public final void generateThumbs()
	{
		if(source == null)
		{
			return;
		}

		if(!generateEnabled)
		{
			return;
		}
		if(closeRequested)
		{
			return;
		}

		try
		{
			// closeRequested guards against reentry and is always reset in the finally block.
			closeRequested = true;
			gcPending = false;

			if(viewMode != 0)
			{
				// Modes 5 and 6 reset the renderer and flag relayout and gc. Other non-zero modes
				// reset only the thumbs, then try to render the page.
				if((viewMode == 5) || (viewMode == 6))
				{
					renderer.setRenderEnabled(true);

					overlay.resetThumbs();

					needsRelayout = true;

					renderer.reset();

					gcPending = true;

				}
				else
				{
					overlay.resetThumbs();

					renderer.setRenderEnabled(false);

					generateIfReady();
				}

				if(jiLogManager.isTraceTime())
				{
					jiLogManager.logTime(documentName, "Gen thumbs (0)...");
				}

				finishThumbs();
			}
			else
			{
				if(jiLogManager.isTraceTime())
				{
					jiLogManager.logTime(documentName, "Gen fp (0)...");
				}

				generateIfReady();

			}

		}
		catch(
				final Exception e
		)
		{
		}
		finally
		{
			closeRequested = false;

			if(jiLogManager.isTraceTime())
			{
				jiLogManager.logTime(documentName, "Gen thumbs/fp done.");
			}
		}
	}

	private final void syncPage()
	{
		try
		{
			renderer.setPageCount(getPageCount());
		}
		catch(
				final Exception e
		)
		{
			jiLogManager.handleException(documentName, e);
		}
	}

	public void setAnnotationLayer(DocumentSource filter)
	{
		pendingFilter = filter;
	}

	public final boolean isCachedImage(PageImage img)
	{
		if(img != null)
		{
			// Matches by identity, not by equality.
			if(img == currentRenderer)
			{
				return true;
			}

			if(img == currentImage2)
			{
				return true;
			}
		}

		return false;
	}

	private final void releaseFilters()
	{
		try
		{
			// Each filter is released in its own try, so one failure does not stop the others. A
			// field is cleared only after its release succeeds.
			if(filter1 != null)
			{
				filter1.release(currentRenderer, settings);

				filter1 = null;
			}
		}
		catch(
				final Exception e
		)
		{
		}

		try
		{
			if(filter2 != null)
			{
				filter2.release(currentImage2, settings);

				filter2 = null;
			}
		}
		catch(
				final Exception e
		)
		{
		}

		try
		{
			if(filter3 != null)
			{
				filter3.release(cachedImage, settings);

				filter3 = null;
			}
		}
		catch(
				final Exception e
		)
		{
		}
	}

	private final void applyFilters()
	{
		// Older per-image filters are released before the main or pending filter is taken off both
		// image models.
		releaseFilters();

		try
		{
			if(filter != null)
			{
				PageImage pi1 = renderer.getImageModel();

				filter.remove(pi1);
				filter.release(pi1, settings);

				if(overlay != null)
				{
					PageImage pi2 = overlay.getImageModel();

					filter.remove(pi2);
					filter.release(pi2, settings);
				}

				filter = null;
			}
			else
			{
				if(pendingFilter != null)
				{
					pendingFilter.remove(renderer.getImageModel());
					pendingFilter.release(renderer.getImageModel(), settings);

					if(overlay != null)
					{
						pendingFilter.remove(overlay.getImageModel());
						pendingFilter.release(overlay.getImageModel(), settings);
					}
				}
			}

			// The pending filter is dropped whether or not it was released above.
			pendingFilter = null;

			if(secondaryFilter != null)
			{
				// The secondary filter is kept until an overlay exists to release it from.
				if(overlay != null)
				{
					secondaryFilter.release(overlay.getImageModel(), settings);
					secondaryFilter = null;
				}
			}

			if(cacheFilter != null)
			{
				cacheFilter.release(currentImage, settings);
				cacheFilter = null;
			}
		}
		catch(
				final Exception e
		)
		{
		}
	}

	private final boolean getFlagAt(int pageNumber)
	{
		// Null flags or an index out of range count as false.
		if((pageFlags != null) && (pageNumber >= 0) && (pageNumber < pageFlags.length))
		{
			return pageFlags[pageNumber];
		}

		return false;
	}

	public boolean[] resolveFlags(boolean[] flags, boolean ready)
	{
		boolean[] results = null;

		// With no flags the result is a single entry holding the default.
		if(flags == null)
		{
			results = new boolean[1];

			results[0] = isDefaultFlag();
		}
		else
		{
			results = new boolean[flags.length];

			// Example: flags {true,false,true} when ready gives {flag 0, false, flag 2}. When not
			// ready, every entry gets the default.
			if(ready)
			{
				for(int i = 0; i < flags.length; i++)
				{
					if(flags[i])
					{
						results[i] = resolveFlag(i, ready);
					}
				}

			}
			else
			{
				boolean enabled = isDefaultFlag();

				for(int i = 0; i < flags.length; i++)
				{
					results[i] = enabled;
				}

			}
		}
		return results;
	}

	public boolean resolveFlag(int pageNumber, boolean ready)
	{
		boolean f = false;
		if(ready)
		{
			// When ready but no renderer exists, the answer is false.
			if(renderer != null)
			{
				f = getFlagAt(pageNumber);
			}
		}
		else
		{
			f = isDefaultFlag();
		}
		return f;
	}

	public boolean isDefaultFlag()
	{
		boolean f = false;
		if(filter != null)
		{
			f = (filter.isActive());
		}

		return f;
	}

	public final void setSuspended(boolean suspended)
	{
		fastClose = suspended;
	}

	public boolean requiresRendering(AnnotationSet anns, boolean revoke, int[] pageNumbers)
	{
		boolean ok = false;
		boolean ready = isLoaded();

		if(anns != null)
		{
			Validatable keys = anns.keys();

			// Mode 0 matches any kind 1 annotation, on a listed page or on any page when
			// pageNumbers is null.
			if(GeneralUtil.lookupMode(revoke, documentName) == 0)
			{
				for(int i = 0; i < anns.size() && !ok; i++)
				{
					Annotation ann = anns.get(keys.getName());

					if(ann.getKind() == 1)
					{
						if(pageNumbers == null)
						{
							ok = true;
						}
						else
						{
							int refPage = ann.getPage(-1);

							for(int j = 0; j < pageNumbers.length; j++)
							{
								if(pageNumbers[j] == refPage)
								{
									ok = true;
								}
							}
						}
					}
				}
			}
			else
			{
				boolean selected = (GeneralUtil.lookupMode(revoke, documentName) == 1);

				for(int i = 0; i < anns.size() && !ok; i++)
				{
					Annotation ann = anns.get(keys.getName());

					if(ann.getKind() == 1)
					{
						if(pageNumbers == null)
						{
							ok = (ann.getState() == 1);
						}
						else
						{
							int refPage = ann.getPage(-1);

							for(int j = 0; j < pageNumbers.length; j++)
							{
								if(pageNumbers[j] == refPage)
								{
									ok = (ann.getState() == 1);
								}
							}
						}
					}
					else if(ann.getKind() == 0)
					{
						int refPage = ann.getPage(-1);

						// Annotation page indexes are one-based and page flags zero-based, hence
						// refPage - 1.
						if(pageNumbers == null)
						{
							ok = ((ann.getState() != 0) &&
									resolveFlag(refPage - 1, ready) &&
									AnnotationParser.parseColorMask(ann.getName()));
						}
						else
						{
							for(int j = 0; j < pageNumbers.length; j++)
							{
								if((pageNumbers[j] == refPage) && resolveFlag(refPage - 1, ready))
								{
									ok = ((ann.getState() != 0) &&
											AnnotationParser.parseColorMask(ann.getName()));
								}
							}
						}
					}
				}

				// Fallback: any annotation whose name parses as a colour mask, restricted to
				// listed pages with their flag set.
				if(!ok)
				{
					Validatable fallbackKeys = anns.keys();

					while(fallbackKeys.isValid() && !ok)
					{
						Annotation ann = anns.get(fallbackKeys.getName());

						if(AnnotationParser.parseColorMask(ann.getName()))
						{
							if(pageNumbers == null)
							{
								ok = true;
								continue;
							}

							int refPage = ann.getPage(-1);

							for(int j = 0; j < pageNumbers.length; j++)
							{
								if((pageNumbers[j] == refPage) && resolveFlag((refPage - 1), ready))
								{
									ok = true;
								}
							}
						}
					}
				}
			}
		}

		return ok;
	}

	private final void fillDocumentProperties(PageImage img)
	{
		try
		{
			documentProperties = null;
			documentProperties = new ObjectList("docproperties2");
			documentProperties.put("Page", "" + currentPage);
			documentProperties.put("Document", source);
			documentProperties.put("NumPages", new Integer(getZoom()));
			documentProperties.put("Width", new Integer(img.getWidth()));
			documentProperties.put("Height", new Integer(img.getHeight()));
			documentProperties.put("ImageType", img.imageType);
			documentProperties.put("FileLength", new Long(img.fileLength));

			// Image properties are copied after the standard keys, so a property with the same
			// name replaces it.
			if((img.properties != null) && (img.properties.size() > 0))
			{
				Enumeration keys = img.properties.keys();
				while(keys.hasMoreElements())
				{
					String key = (String) keys.nextElement();
					documentProperties.put(key.toString(), img.properties.get(key));
				}
			}
		}
		catch(
				final Exception e
		)
		{
		}
	}

	private final void generateIfReady()
	{

		if(fastClose)
		{
			return;
		}

		if(active2)
		{
			generatePage();
		}

	}

	private final void generatePage()
	{
		if(fastClose)
		{
			return;
		}
		if(!active2 ||
				!generateEnabled ||
				!isBusy3())
		{
			return;
		}

		try
		{
			// blocked stays true if setPage throws, so the next call tries to move the page again.
			if(renderer.currentPage() != currentPage)
			{
				blocked = true;
			}

			if(blocked)
			{
				renderer.setPage(currentPage, cacheKey);
				blocked = false;
				// A page set before the view could generate is shown only now: the page controls follow.
				settings.refreshPageControls();
			}

			if((viewMode == 5) || (viewMode == 6))
			{
			}
			else
			{
				renderer.setRendering(true);
			}
		}
		catch(final Exception e)
		{
			jiLogManager.handleException(documentName, e);
		}
	}

	private final void updatePage(int pageIndex, boolean refresh)
	{

		if(!generateEnabled)
		{
			return;
		}
		if(!isBusy3())
		{
			return;
		}
		if(!active2)
		{
			return;
		}

		try
		{
			// Annotations are reloaded before the update. The current overlay page is updated
			// directly, other pages through updateIndex.
			overlay.loadWithKey(getSelectedAnnotation(), getAnnotationData(), false);
			// The page's thumbnail (the page from 1) is scrolled into the thumbnails.
			overlay.showPage(pageIndex - 1);

			if(overlay.currentPage() == pageIndex)
			{
				overlay.updateItem(pageIndex, refresh);
			}
			else
			{
				updateIndex(pageIndex, refresh);
			}
		}
		catch(
				final Exception e
		)
		{
		}

	}

	private final void updateAllPages(Iterator pages, boolean refresh)
	{
		if(!generateEnabled)
		{
			return;
		}
		if(!isBusy3())
		{
			return;
		}
		if(!active2)
		{
			return;
		}

		try
		{
			boolean m = false;
			m = Environment.isLogging(documentName);

			overlay.loadWithKey(getSelectedAnnotation(), getAnnotationData(), m);

			updateIterator(pages, refresh);
		}
		catch(
				final Exception e
		)
		{
		}

	}

	private final void updateIndex(int pageIndex, boolean refresh)
	{
		if(fastClose)
		{
			return;
		}
		Vector pages = new Vector();
		pages.addElement(new java.lang.Integer(pageIndex));
		updateIterator(pages.iterator(), refresh);
	}

	private final void updateIterator(Iterator pages, boolean refresh)
	{
		if(fastClose)
		{
			return;
		}
		if(active2)
		{
			try
			{
				overlay.updateItems(pages, refresh);
			}
			catch(
					final Exception e
			)
			{
				jiLogManager.handleException(documentName, e);
			}
		}
	}

	private final void finishThumbs()
	{

		if(fastClose)
		{
			return;
		}

		if(!generateEnabled)
		{
			return;
		}
		if(!isBusy3())
		{
			return;
		}

		try
		{
			if(viewMode != 0)
			{

				// The overlay is moved back to the current page before its dirty state is cleared.
				if(backToPages)
				{
					overlay.setPageNumber(currentPage);
				}

				overlay.setDirty(false);
			}

		}
		catch(
				final Exception e
		)
		{
			jiLogManager.handleException(documentName, e);
		}
	}

	public final void setLayout2(int mode)
	{
		if(!generateEnabled)
		{
			return;
		}
		if(!isBusy3())
		{
			return;
		}

		try
		{
			if(viewMode != 0)
			{
				overlay.setPageNumber(mode);
			}
		}
		catch(
				final Exception e
		)
		{

		}
	}

	public final void onEvent(Event2 ev)
	{

		if(fastClose)
		{
			return;
		}

		if(ev.wasHandledBy(this))
		{
			return;
		}

		// Marking first stops the event being handled again if the renderer or overlay routes it
		// back here.
		ev.markHandledBy(this);

		// Type 14 goes only to settings. Type 4 also reaches settings when the flag and applet
		// mode are on.
		if(ev.getType() == 14)
		{
			if(settings != null)
			{
				settings.onCompletion(ev);
			}
		}
		else
		{

			if(ev.getType() == 4)
			{
				if(ConfigStore.getBoolean(DocumentFlags.flagKey, documentName))
				{
					if(Environment.isEmbedded())
					{
						if(settings != null)
						{
							settings.onCompletion(ev);
						}
					}
				}

				// The overlay always gets the event before the renderer.
				forwardToSecondary(ev);
				forwardToPrimary(ev);

			}
			else
			{
				forwardToSecondary(ev);
				forwardToPrimary(ev);
			}
		}
	}

	private final void forwardToPrimary(Event2 ev)
	{

		if(fastClose)
		{
			return;
		}

		if((renderer != null))
		{
			// Events with source id 1 are not sent to the renderer, and id 2 not to the overlay.
			if(ev.getSourceId() != 1)
			{
				renderer.handleEvent(ev);
			}
		}
	}

	private final void forwardToSecondary(Event2 ev)
	{

		if(fastClose)
		{
			return;
		}

		if((overlay != null))
		{
			if(ev.getSourceId() != 2)
			{
				overlay.handleEvent(ev);
			}
		}
	}

	public final void flushPending()
	{
      if(overlay != null)
      {
         overlay.attachThumbs();
      }
	}

	public final void onDispatch(DispatchEvent de)
	{
		Object fe = de.getPayload();

		if(fe instanceof Event2)
		{
			handleMode((Event2) de.getPayload());
		}
		else if(fe instanceof ViewEvent)
		{
			// Code 62 reapplies the current mode instead of reaching listeners.
			if((((ViewEvent) fe).getId() == 62))
			{
				applyMode(getMode2(), true, true);
			}
			else
			{
				notifyListeners((ViewEvent) de.getPayload());
			}
		}
		else if(fe instanceof ClipEvent)
		{
			notifyListeners((ClipEvent) de.getPayload());
		}
		else if(fe instanceof MoveEvent)
		{
			dispatchListeners((MoveEvent) de.getPayload());
		}
	}

	private final void routeKey(ViewEvent event)
	{
		if(event.isLocal())
		{
			notifyListeners(event);
		}
		else
		{
			// On the event thread the event is queued and later comes back through onDispatch. If
			// no queue exists it is dropped.
			if(GeneralUtil.isEventThread())
			{
				boolean zoom = false;

				if(event.getId() == 47)
				{
					zoom = true;
				}

				if(eventSource != null)
				{
					eventSource.enqueue(new DispatchEvent(this, event, zoom));
				}
			}
			else
			{
				notifyListeners(event);
			}
		}
	}

	private final void notifyListeners(ViewEvent event)
	{

		annotating = true;

		try
		{
			if(monitorListeners != null)
			{
				final ObjectList listeners = monitorListeners;

				int count = listeners.size();

				// The size is read once. Once a listener consumes the event, later listeners are
				// skipped.
				for(int i = 0; i < count; i++)
				{
					if(!event.isConsumed())
					{
						((StateListener) listeners.get(i)).onStateChanged(event);
					}
				}
			}
		}
		finally
		{
			// annotating is true only while listeners are being called and is reset even if one
			// throws.
			annotating = false;
		}
	}

	private final void handleMode(Event2 event)
	{
		try
		{

			if(event.getType() == 5)
			{
				// Cycles 1 to 6, e.g. 6 becomes 7 and wraps to 1. The count advances even while
				// busy2 holds back the view update.
				copyCount++;
				if(copyCount > 6)
				{
					copyCount = 1;
				}
				if(!busy2)
				{
					if(renderer != null)
					{
						renderer.setViewMode(copyCount);
					}
					if(overlay != null)
					{
						overlay.setViewMode(copyCount);
					}
				}
			}
			else
			{
				// Types 6 and 7 are ignored here.
				if((event.getType() == 7) ||
						(event.getType() == 6))
				{
				}
				else
				{
					onEvent(event);

					if(completionListeners != null)
					{
						ObjectList slist = completionListeners;

						int sz = slist.size();

						for(int i = 0; i < sz; i++)
						{
							((CompletionListener) slist.get(i)).onCompletion(event);
						}
					}
				}
			}

		}
		catch(
				final Exception e
		)
		{
		}
	}

	public final String getDocumentValue(int pageIndex, String annKey, boolean ok)
	{
		String result = null;

		try
		{
         // Null when there is no renderer or when ok is true.
         if(renderer == null)
         {
            return null;
         }
         else if(ok)
			{
            return null;
			}

			result = renderer.getValueFor(pageIndex, annKey);
		}
		catch(
				final Exception e
		)
		{
			jiLogManager.handleException(documentName, e);
      }

		return result;
   }

	public final void onCompletion(Event2 ev)
	{
		if(GeneralUtil.isEventThread())
		{
			if(eventSource != null)
			{
				eventSource.enqueue(new DispatchEvent(this, ev, (ev.getType() == 4)));
			}
		}
		else
		{
			handleMode(ev);
		}
	}

	public final void handleAction(MoveEvent event)
	{
		if(disposed4)
		{
			return;
		}

		if(event.getType() == 7)
		{
			heldMove = event;
		}
		else if(event.getType() == 3)
		{
			try
			{
				int pageNumber = event.getPage();

				// With a page count of 1, clicking the current page clears the selection. Flag
				// bits 1 or 2 pick pen width or palette by transparency.
				if(settings.getPageRotation() == 1)
				{
					if(pageNumber == renderer.currentPage())
					{
						clearSelection();
					}
					else
					{
						if(((event.getFlags() & 2) > 0) || ((event.getFlags() & 1) > 0))
						{
							if(isTransparentAt(pageNumber))
							{
								setPenWidth(pageNumber);
							}
							else
							{
								setPalette(pageNumber);
							}
						}
						else
						{
							notifyListeners(event);
						}
					}
				}
				else
				{
					notifyListeners(event);
				}

				// If anything above throws, currentPage and the display mode stay unchanged.
				currentPage = pageNumber;

				setDisplayMode(currentPage);
			}
			catch(Exception e)
			{
			}
		}
		else if(event.getType() == 10)
		{
			if(settings != null)
			{
				settings.handleAction(event.getDetail());
			}
		}
		else if(event.getType() == 8)
		{
			try
			{
				int pageNumber = event.getPage();
				if(settings.getPageRotation() == 1)
				{
					if(pageNumber == renderer.currentPage())
					{
						clearSelection();
					}
					else
					{
						if(((event.getFlags() & 2) > 0) || ((event.getFlags() & 1) > 0))
						{
							if(isTransparentAt(pageNumber))
							{
								setPenWidth(pageNumber);
							}
							else
							{
								setPalette(pageNumber);
							}
						}
						else
						{
							notifyListeners(event);
						}
					}
				}
				else
				{
					notifyListeners(event);
				}
			}
			catch(Exception e)
			{
			}
		}
		else if(event.getType() == 2)
		{
			// Type 2 is held back while networkBusy. Types 9 and 11 clear it.
			if(!networkBusy)
			{
				notifyListeners(event);
			}
		}
		else if(event.getType() == 9)
		{
			networkBusy = false;
			notifyListeners(event);
		}
		else if(event.getType() == 11)
		{
			networkBusy = false;
			notifyListeners(event);
		}
		else
		{
			notifyListeners(event);
		}
	}

	public final void onClipEvent(ClipEvent ev)
	{
		routeAction(ev);
	}

	private final void routeAction(ClipEvent event)
	{
		if(GeneralUtil.isEventThread())
		{
			if(eventSource != null)
			{
				eventSource.enqueue(new DispatchEvent(this, event, false));
			}
		}
		else
		{
			notifyListeners(event);
		}
	}

  /**
   * Dispatches a clip event.
   * @param in ClipEvent
   */
  private final void notifyListeners(ji.v1event.ClipEvent in) {

    try {
      if (clipListeners != null) {
        app.awt.ObjectList v = clipListeners;
        final int l = v.size();
        for (int i = 0; i < l; i++) {
          // Once a listener consumes the event, the remaining listeners are skipped.
          if (!in.isConsumed()) {
            ( (ji.v1event.ClipListener) v.get(i)).onClipEvent(in);
          }
        }
      }
    }
    catch (Exception ex) {}
  }

  /**
   * Handles view events: split bar moves, load completion and layout updates.
   */
  public final void onStateChanged(ji.v1event.ViewEvent in) {

    try {
      if (blocked2) {
        return;
      }

      // Layouts 0, 5 and 6 have no split bar, so the split-bar events are ignored there.
      if (in.getId() == 43 && viewMode != 5 && viewMode != 6 && viewMode != 0) {
        try {
          if (overlay != null) {
            overlay.setBusy(true);
          }
          renderer.prepareRender();
        }
        catch (Throwable ex) {
          throw ex;
        }
        // Set before the thread starts so the RenderLoop does not exit on its first check.
        busyLock2.setValue(true);
        startLayoutThread();
      }

      else if (in.getId() == 44 && viewMode != 5 && viewMode != 6 && viewMode != 0) {

        // Sizes are saved only when a pass was started, so an unmatched event writes nothing.
        if (busyLock2.getValue()) {
          if (!isCustomPaint() && overlay != null) {
            overlay.setBusy(false);
          }
          busyLock2.setValue(false);
          saveSizes();
        }
      }

      //
      // Split bar moved horizontally
      //

      else if (in.getId() == 45 && viewMode != 5 && viewMode != 6 && viewMode != 0) {
        try {
          Point p = this.getLocationOnScreen();
          // Converts the screen position to a position inside this panel.
          int dx = in.getPoint().x - p.x;
          int min = overlayWidth;

          switch (viewMode) {
            case 1:
              // The minimum applies before half the bar width is subtracted, which centres the bar
              // on the pointer. With dx 200 and a bar 9 wide, the stored width is 200 - 4 = 196.
              dx = Math.max(dx, minPane);
              dx -= splitBar.getSize().width / 2;
              min = dx;
              break;
            case 3:
              dx = Math.max(dx, minPane);
              // The overlay is on the right, so its width is measured from the right edge. With a
              // width of 800 and dx 600, the width is 800 - 600 - 4 = 196.
              dx = getSize().width - dx;
              dx -= splitBar.getSize().width / 2;
              min = dx;
              break;
            default:
              break;
          }

          // Stores only a changed size, which is what layoutIfResized compares against.
          if (min != overlayWidth) {
            overlayWidth = min;
            overlayHeight = overlayWidth;
          }
        }
        catch (Exception ex) {}
      }

      //
      // Split bar moved vertically
      //

      else if (in.getId() == 46 && viewMode != 5 && viewMode != 6 && viewMode != 0) {
        Point p = this.getLocationOnScreen();
        int dy = in.getPoint().y - p.y;
        int min = overlayHeight;

        switch (viewMode) {
          case 2:
            dy = Math.max(dy, minPane);
            dy -= splitBar.getSize().height / 2;
            min = dy;
            break;
          case 4:
            dy = Math.max(dy, minPane);
            dy -= splitBar.getSize().height / 2;
            // The overlay is at the bottom. With a height of 600, dy 400 and a bar 9 high, the
            // height is 600 - (400 - 4) = 204.
            min = getSize().height - dy;
            break;
          default:
            break;
        }

        if (min != overlayHeight) {
          overlayHeight = min;
          overlayWidth = overlayHeight;
        }
      }

      else if (in.getId() == 8 && viewMode != 5 && viewMode != 6) {

        if (overlay.isVisible()) {
          networkBusy = false;
          if (needsRelayout) {
            if (renderer.isPreviewReady()) {
              renderer.reset();
            }
            renderer.setLayoutPending(false);
          }
          if (heldMove != null) {
            gcPending = true;
            // A move held back in heldMove is replayed once as event 3 at its saved position,
            // then dropped.
            handleAction(new MoveEvent(heldMove.getSource(), 3,
                                       heldMove.getPage(), heldMove.getFlags()));
            heldMove = null;
          }
          // Generation runs after the replayed move, because the replay sets gcPending.
          if (gcPending) {
            gcPending = false;
            generateIfReady();
          }
          overlay.flushState();
          routeKey(new ji.v1event.ViewEvent(this, 47, getPageCount()));
        }

      }

      else if (in.getId() == 8) {
        networkBusy = false;
        if (heldMove != null) {
          // In overlay-only layouts the replay does not trigger a regeneration.
          gcPending = false;
          handleAction(new MoveEvent(heldMove.getSource(), 3,
                                     heldMove.getPage(), heldMove.getFlags()));
          heldMove = null;
        }
        overlay.flushState();
        routeKey(new ji.v1event.ViewEvent(this, 47, getPageCount()));

        if (viewMode == 5 || viewMode == 6) {
          routeKey(new ji.v1event.ViewEvent(this, 3, getPageCount()));
          routeKey(new ji.v1event.ViewEvent(this, 50, getPageCount()));
        }
      }

      else if (in.getId() == 15) {
        overlay.computeSize(renderer.getWidth(), renderer.getHeight(), renderer.getMode());
        finishThumbs();
        routeKey(in);
      }

      else if (in.getId() == 48) {
        if (viewMode != 6 && viewMode != 0) {
          networkBusy = false;
          // Only a generation that was held back earlier is run, and only while the overlay is not
          // idle.
          if (gcPending && !overlay.isIdle()) {
            gcPending = false;
            generateIfReady();
          }
        }
      }

      else {

        try {
          if (in.getId() == 16 && viewMode != 6 &&
              viewMode != 0 && overlay != null && !overlay.isHidden() &&
              overlay.isIdle()) {
            finishThumbs();
          }
        }
        catch (Exception ex) {}

        routeKey(in);
      }
    }
    catch (Exception ex) {}
  }

  public final void postText(String in) {

    ji.v1event.Event2 ie = new ji.v1event.Event2(this, 1, in);

    // On the dispatch thread the event is queued and dropped when no queue exists; on other
    // threads it is handled at once.
    if (GeneralUtil.isEventThread()) {
      if (eventSource != null) {
        eventSource.enqueue(new ji.v1event.DispatchEvent(this, ie, false));
      }
    }
    else {
      handleMode(ie);
    }
  }

  public final void postInt(int in) {

    // The number is sent as its decimal text.
    ji.v1event.Event2 ie = new ji.v1event.Event2(this, 1, "" + in);

    if (GeneralUtil.isEventThread()) {
      if (eventSource != null) {
        eventSource.enqueue(new ji.v1event.DispatchEvent(this, ie, true));
      }
    }
    else {
      handleMode(ie);
    }
  }

  public final boolean canCopy() {
    // Layouts 5 and 6 show only the overlay, so the overlay decides; without the needed component
    // the answer is false.
    if (viewMode == 6 || viewMode == 5) {
      if (overlay != null) {
        return overlay.isReady();
      }
    }
    else if (renderer != null) {
      return renderer.isReady();
    }

    return false;
  }

  private void layoutLater() {
    scheduleLayout( -1);
  }

  /**
   * Runs the layout on the event thread when custom painting is active,
   * otherwise directly.
   * @param mode2 int
   */
  private void scheduleLayout(final int mode2) {

    // With custom painting the layout runs later on the event thread, so the sizes are not yet
    // applied when this returns.
    if (isCustomPaint()) {

      Runnable r = new Runnable() {
        public void run() {
          layoutNow(mode2);
        }
      };

      Environment.invokeLater(r, documentName);
    }
    else {
      layoutNow(mode2);
    }
  }

  /**
   * Places the renderer, the thumbnail overlay, the toolbars and the split bar
   * for the current layout position.
   * @param mode int
   */
  private void layoutNow(int mode) {

    try {
      int dw = getSize().width;
      int dh = getSize().height;

      // Preferred overlay size. It is also the lower bound for the split sizes below.
      Dimension d = overlay != null ? overlay.computeSize(dw, dh, mode) : new Dimension(0, 0);

      if (splitBar != null) {
        // Drags are ignored while bounds change; the finally block re-enables them even after an
        // early return.
        splitBar.setIgnoreDrag(true);
      }

      Insets in = getInsets();

      dw = dw - (in.left + in.right);
      dh = dh - (in.top + in.bottom);

      barVisible = false;
      scaled = false;

      // The toolbar needs a non-null toolbar that accepts the settings, so the height fallbacks
      // below apply only when toolbar is null.
      if ( (isBusy3() || !autoFit2) && (settings.hasAcmCache() ||
                                        settings.isOptionSet(DocumentFlags.PRINT_FEATURE)) &&
          settings.isOptionSet(DocumentFlags.PRINT_ACCELERATOR) && toolbar != null &&
          toolbar.accepts(settings) && viewMode != 6) {
        barVisible = true;

        if (settings.isEditable3()) {
          int ii = overlay.getMode();
          if (mode != -1) {
            ii = mode;
          }

          if (DocumentFlags.isEnabled(documentName, DocumentFlags.STICKY_BARS) &&
              (ii == 4 || settings.hasThumbsPosition(viewMode) ||
               history != null && history.isCollapsed())) {
            scaled = true;
          }
        }
      }

      active3 = false;

      if ( (isBusy3() || !autoFit2) && DocumentFlags.isEnabled(documentName,
          DocumentFlags.CUSTOM_LAYOUT) &&
          viewMode != 5 &&
          viewMode != 6 &&
          viewMode != 0) {

        // Stored sizes are reused only when both are set; -1 means unset.
        if (overlayWidth >= 0 && overlayHeight >= 0) {
        }
        else {
          Dimension cc = computeDefaultSize();
          overlayWidth = cc.width;
          overlayHeight = cc.height;
        }
        active3 = true;
      }

      // Width of the split bar
      int splitBarWidth = 0;
      if (active3) {

        splitBarWidth = 9;

        switch (viewMode) {

          case 1:
            // A zero width takes the preferred width. The width is then kept between the overlay
            // minimum and dw - minPane, so the renderer keeps at least minPane. With dw 800 and a
            // preferred width of 150, a stored 900 becomes 790.
            if (overlayWidth == 0 && d.width > minPane) {
              overlayWidth = d.width;
            }
            overlayWidth = Math.max(overlayWidth, overlay.computeSize(dw, dh, mode).width);
            overlayWidth = Math.min(overlayWidth, dw - minPane);
            if (overlayWidth > minPane) {
              d.width = overlayWidth;
            }
            break;

          case 2: {
            if (overlayHeight == 0 && d.height > minPane) {
              overlayHeight = d.height;
            }
            int minHeight = overlay.computeSize(dw, dh, mode).height;
            if (scaled) {
              // With the history bar shown, the overlay must also fit that bar's height.
              minHeight = minHeight + history.getBarHeight();
            }
            overlayHeight = Math.max(overlayHeight, minHeight);
            overlayHeight = Math.min(overlayHeight, dh - minPane);
            if (overlayHeight > minPane) {
              d.height = overlayHeight;
            }
            break;
          }

          case 3:
            if (overlayWidth == 0 && d.width > minPane) {
              overlayWidth = d.width;
            }
            overlayWidth = Math.max(overlayWidth, overlay.computeSize(dw, dh, mode).width);
            overlayWidth = Math.min(overlayWidth, dw - minPane);
            if (overlayWidth > minPane) {
              d.width = overlayWidth;
            }
            break;

          case 4: {
            if (overlayHeight == 0 && d.height > minPane) {
              overlayHeight = d.height;
            }
            int minHeight = overlay.computeSize(dw, dh, mode).height;
            if (scaled) {
              minHeight = minHeight + history.getBarHeight();
            }
            overlayHeight = Math.max(overlayHeight, minHeight);
            overlayHeight = Math.min(overlayHeight, dh - minPane);
            if (overlayHeight > minPane) {
              d.height = overlayHeight;
            }
            break;
          }

          default:
            break;
        }
      }

      // Offset of the overlay caused by the toolbars
      int offsetX = 0;
      int offsetY = 0;
      // Toolbar bounds
      int barX = 1;
      int barY = 1;
      int barWidth = 0;
      int barHeight = 0;
      // History bar bounds
      int notesX = 1;
      int notesY = 1;
      int notesWidth = 0;
      int notesHeight = 0;
      int gap = splitBarWidth;

      // Not busy with auto-fit collapses the overlay and the gap, so the renderer fills the area
      // and the overlay bounds are left unset.
      if (!isBusy3() && autoFit2) {
        d.width = 0;
        d.height = 0;
        gap = 0;
      }
      else {
        // Keeps the overlay within the area inside the insets.
        d.width = Math.min(dw, d.width);
        d.height = Math.min(dh, d.height);
      }

      if (barVisible) {

        switch (viewMode) {

          case 0:
            toolbar.setVisible(false);
            break;

          case 1:
            offsetY = 15;
            if (toolbar != null) {
              offsetY = toolbar.getBarHeight();
            }
            // The toolbar spans the overlay width, and the history bar sits directly below it.
            barWidth = d.width;
            barHeight = offsetY;
            notesX = barX;
            notesY = barY + barHeight;
            notesWidth = barWidth;
            break;

          case 2:
            // Vertical toolbar 18 pixels wide; the history bar starts to its right.
            offsetX = 18;
            barWidth = offsetX;
            barHeight = d.height;
            notesX = barX + barWidth;
            notesY = barY;
            break;

          case 3:
            offsetY = 15;
            if (toolbar != null) {
              offsetY = toolbar.getBarHeight();
            }
            barWidth = d.width;
            barHeight = offsetY;
            barX = dw - barWidth;
            notesX = barX;
            notesY = barY + barHeight;
            notesWidth = barWidth;
            break;

          case 4:
            offsetX = 18;
            barWidth = offsetX;
            barHeight = d.height;
            barY = in.top + dh - d.height;
            notesX = barX + barWidth;
            notesY = barY;
            break;

          case 5:
            offsetY = 15;
            if (toolbar != null) {
              offsetY = toolbar.getBarHeight();
            }
            barWidth = dw;
            barHeight = offsetY;
            notesX = barX;
            notesY = barY + barHeight;
            break;

          case 6:
            offsetY = 15;
            if (toolbar != null) {
              offsetY = toolbar.getBarHeight();
            }
            barWidth = dw;
            barHeight = offsetY;
            break;

          default:
            break;
        }

        Environment.applyBounds(toolbar, barX, barY, barWidth, barHeight);

        this.attachThumbs();
      }

      if (scaled) {

        switch (viewMode) {

          case 0:
            toolbar.setVisible(false);
            break;

          case 1:
            notesHeight = history.getBarHeight();
            // The overlay starts below both the toolbar and the history bar.
            offsetY = offsetY + notesHeight;
            break;

          case 2:
            notesHeight = history.getBarHeight();
            notesWidth = dw - offsetX;
            offsetY = offsetY + notesHeight;
            break;

          case 3:
            notesHeight = history.getBarHeight();
            offsetY = offsetY + notesHeight;
            break;

          case 4:
            notesHeight = history.getBarHeight();
            notesWidth = dw - offsetX;
            offsetY = offsetY + notesHeight;
            break;

          case 5:
            notesWidth = dw;
            notesHeight = history.getBarHeight();
            offsetY = offsetY + notesHeight;
            break;

          case 6:
            toolbar.setVisible(false);
            break;

          default:
            break;
        }

        Environment.applyBounds(history, notesX, notesY, notesWidth, notesHeight);
        this.attachNotes();
      }

      int l = 0;
      int t = 0;
      int r = 0;
      int b = 0;
      // Adds a one-pixel margin on Mac OS X with Java 1.4 or later.
      if (PlatformInfo.isMacOsX(documentName) && PlatformInfo.isJava14OrLater(documentName)) {
        l = 1;
        t = 1;
        r = 1;
        b = 1;
      }

      switch (viewMode) {

        case 0:
          renderer.getComponent().setBounds(in.left + l, in.top + t, dw - r, dh - b);
          break;

        case 1:
          // The renderer sits right of the overlay and gap. With dw 800, an overlay 200 wide and a
          // gap of 9, it starts at 209 and is 591 wide.
          renderer.getComponent().setBounds(in.left + d.width + gap + l,
                                            in.top + t,
                                            dw - d.width - gap - r, dh - b);
          if (d.width > 0 && d.height > 0) {
            overlay.setBounds(in.left + offsetX,
                              in.top + offsetY,
                              d.width,
                              dh - offsetY);
          }
          break;

        case 2:
          renderer.getComponent().setBounds(in.left + l, in.top + d.height + gap + t, dw - r,
                                            dh - d.height - gap - b);
          if (d.width > 0 && d.height > 0) {
            overlay.setBounds(in.left + offsetX,
                              in.top + offsetY,
                              dw - offsetX,
                              d.height - offsetY);
          }
          break;

        case 3:
          renderer.getComponent().setBounds(in.left + l,
                                            in.top + t,
                                            dw - d.width - 1 - gap - r,
                                            dh - b);
          if (d.width > 0 && d.height > 0) {
            overlay.setBounds(dw - d.width + offsetX,
                              in.top + offsetY,
                              d.width,
                              dh - offsetY);
          }
          break;

        case 4:
          renderer.getComponent().setBounds(in.left + l, in.top + t, dw - r, dh - d.height - gap - b);
          if (d.width > 0 && d.height > 0) {
            overlay.setBounds(in.left + offsetX, in.top + dh + offsetY - d.height, dw - offsetX,
                              d.height - offsetY);
          }
          break;

        case 5:
          if (d.width > 0 && d.height > 0) {
            overlay.setBounds(in.left + offsetX + l,
                              in.top + offsetY + t,
                              dw - r,
                              dh - offsetY - b);
          }
          break;

        case 6:
          if (d.width > 0 && d.height > 0) {
            overlay.setBounds(in.left + offsetX + l,
                              in.top + offsetY + t,
                              dw - r,
                              dh - offsetY - b);
          }
          break;

        default:
          break;
      }

      try {
        // The renderer bounds locate the split bar inside the gap left beside it.
        Rectangle rect = renderer.getComponent().getBounds();
        bounds.x = rect.x;
        bounds.y = rect.y;
        bounds.width = rect.width;
        bounds.height = rect.height;
        if (active3) {

          attachOverlay();

          // Split bar beside the renderer
          switch (viewMode) {

            case 1:
              splitBar.setBarWidth(3);
              Environment.applyBounds(splitBar,
                                         bounds.x - splitBarWidth,
                                         bounds.y,
                                         splitBarWidth,
                                         bounds.height);
              break;

            case 2:
              splitBar.setBarWidth(0);
              Environment.applyBounds(splitBar,
                                         bounds.x,
                                         bounds.y - splitBarWidth,
                                         bounds.width, splitBarWidth);
              break;

            case 3:
              splitBar.setBarWidth(1);
              Environment.applyBounds(splitBar,
                                         bounds.x +
                                         bounds.width,
                                         bounds.y, splitBarWidth,
                                         bounds.height);
              break;

            case 4:
              splitBar.setBarWidth(2);
              Environment.applyBounds(splitBar,
                                         bounds.x,
                                         bounds.y +
                                         bounds.height,
                                         bounds.width, splitBarWidth);
              break;

            default:
              break;
          }
        }
        else {
          // Layouts without a split hide the bar.
          setOverlayVisible(false);
        }
      }
      catch (Exception ex) {}
    }
    catch (Exception ex) {
      // Any failure abandons the layout quietly; components may keep partly updated bounds.
      return;
    }
    finally {
      if (splitBar != null) {
        splitBar.setIgnoreDrag(false);
      }
    }
  }

  private void refreshLayoutAuto() {

    this.refreshLayout( -1);
  }

  private void refreshLayout(final int in) {

    boolean needsRepaint = false;

    try {

      this.scheduleLayout(in);

      try {
        if (getSize().width > 0) {

          // Cleared after the first layout with a non-zero width.
          if (ready2) {
            ready2 = false;
          }
        }
      }
      catch (Exception ex) {}
    }

    finally {
      if (needsRepaint && renderer != null) {
        renderer.flushPending();
      }
    }
  }

  private final void startLayoutThread() {

    try {
      // One RenderLoop is reused; a new thread starts only when no pass is running.
      if (layoutTask == null) {
        layoutTask = new RenderLoop();
      }
      if (!layoutTask.isRunning()) {
        app.awt.LoggingThread t = new app.awt.LoggingThread(documentName,
            layoutTask);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
      }
    }
    catch (Exception ex) {}
  }

  /**
   * Records the current split sizes and suspends rendering.
   */
  private final void beginLayoutPass() {

    try {
      // Baseline for layoutIfResized, so a pass lays out again only after a move.
      lastX = overlayWidth;
      lastY = overlayHeight;
      if (renderer != null) {
        renderer.setRendering(false);
      }
    }
    catch (Exception ex) {}
  }

  /**
   * Resumes rendering and regenerates the view.
   */
  private final void endLayoutPass() {

    // An exception in any step skips the steps after it, including generate.
    try {
      renderer.setRendering(true);
      overlay.setBusy(false);
      renderer.setVisibleState(true);
      overlay.setFrozen(true);
      this.generate();
    }
    catch (Exception ex) {}
  }

  /**
   * Lays out again when the split sizes changed since the last pass.
   */
  private final void layoutIfResized() {
    try {
      if (lastX != overlayWidth || lastY != overlayHeight) {
        try {
          this.scheduleLayout( -1);
          try {
            if (getSize().width > 0) {

              if (ready2) {
                ready2 = false;
              }
            }
          }
          catch (Exception ex) {}
        }
        finally {}

        // Updates the baseline so later polls with no move skip the layout.
        lastX = overlayWidth;
        lastY = overlayHeight;
      }
    }
    catch (Exception ex) {}
  }

  public final void setShowOverlay(boolean in) {
    if (renderer != null) {
      renderer.setShowOverlay(in);
    }
  }

  public final boolean isRendererBusy() {
    if (renderer != null) {
      return renderer.isBusy();
    }
    else {
      return false;
    }
  }

  private final void releaseSession() {

    try {

      if (settings.isTraceEnabled()) {
        jiLogManager.logText(documentName, "releaseP86");
      }
      hasAnnotations = false;
      active = false;

      if (printDelegate != null) {

        // The page is ended before the document, and both before resources are released.
        flushSession();

        // clipFlag lets the document end only once across closeSession and releaseSession.
        if (clipFlag) {
          clipFlag = false;
          printDelegate.endDocument();
        }

        printDelegate.releaseResources();
        printDelegate = null;
      }

      if (extension != null) {
        extension.close();
        extension = null;
      }
    }
    catch (Exception ex) {
      // On failure the hub is dropped without further release calls.
      acceleratorOn = false;
      printDelegate = null;
    }
  }

  private void flushSession() {

    // The page is ended only when settings has no action target; printDelegate must be non-null.
    if (!settings.hasActionTarget()) {
      printDelegate.endPage();
      settings.setFocusable(true);
    }
  }

  private final void closeSession() {

    if (settings != null && settings.isTraceEnabled()) {
      jiLogManager.logText(documentName, "closeP86");
    }

    try {
      if (printDelegate != null) {

        flushSession();

        if (clipFlag) {
          clipFlag = false;
          printDelegate.endDocument();
        }
      }

      // A full release happens only with the flag for cacheKey2; otherwise only printing resources
      // go and the hub is kept.
      if (DocumentFlags.isEnabled(cacheKey2, DocumentFlags.RELEASE_ON_CLOSE)) {
        releaseSession();
      }
      else if (printDelegate != null) {
        printDelegate.releasePrintingResources();
      }
    }
    catch (Exception ex) {
      jiLogManager.handleException(documentName, ex);
    }
  }

  private final void loadSizeStore() {
    try {
      // Created once and reused; a failure here is swallowed.
      if (exporter == null) {
        exporter = new ji.fileio.AppletBounds(documentName);
      }
      pageSize = exporter.clampSize(new Dimension(120, 120));
    }
    catch (Exception ex) {
    }
  }

  public final Dimension computeDefaultSize() {
    loadSizeStore();
    // Falls back to minPane in each direction.
    return exporter.defaultSize(new Dimension(minPane, minPane));
  }

  public final void saveSizes() {
    loadSizeStore();
    // Width is the horizontal split size and height the vertical one.
    exporter.storeSize(new Dimension(overlayWidth, overlayHeight));
  }

  public final void initExtensions() {

    try {
      if (extensionsEnabled && ! (extInited)) {
        // Set before attaching, so a failed attach is not retried.
        extInited = true;
        if (clipboardBridge == null) {
          clipboardBridge = new ji.ext.ExtWheelHelper();
        }
        if (settings.checkPrintAcceleratorLicensed()) {
          clipboardReady = clipboardBridge.attach(settings, documentName, this);
        }
        else {
          // Without the licence the extensions stay off for this view.
          extensionsEnabled = false;
        }
      }
    }
    catch (Exception ex) {
      jiLogManager.handleException(documentName, ex);
    }
  }

  public final void disposeExtensions() {
    try {
      // Detaches only after a successful attach; otherwise extInited stays set, so initExtensions
      // does not run again.
      if (extInited && clipboardReady) {
        if (clipboardBridge != null) {
          clipboardBridge.detach(documentName);
        }
        extInited = false;
        clipboardBridge = null;
        clipboardReady = false;
      }
    }
    catch (Exception ex) {
    }
  }

    /**
     * Loads the print delegate once and reuses it on later calls. The feature switch overrides the
     * viewer setting. nativePrintActive and nativePrintAvailable mirror whether the delegate is
     * ready, and acceleratorOn falls back to false when it is not. Any exception turns all three
     * off.
     */
    private final void loadPrintAccelerator(DocumentViewer settings) {
        try {
            acceleratorOn = settings.usePrintAccelerator(true);
            acceleratorChecked = true;
            if (settings.isTraceEnabled()) {
                jiLogManager.logText(documentName, "pa: " + acceleratorOn);
            }
            if (!GeneralUtil.checkPrefix("Print Accelerator", documentName)) {
                acceleratorOn = false;
            }
            if (acceleratorOn) {
                if (printDelegate == null) {
                    if (extension == null) {
                        extension = new ji.ext.ExtensionHost(documentName);
                    }
                    printDelegate = new PrintDelegate();
                    extension.load(printDelegate, 759, "jip86.dll", "jip86.dll", settings, this, documentName, false, null);
                    if (printDelegate.isReady()) {
                        if (settings.isTraceEnabled()) {
                            jiLogManager.logText(documentName, "p86: Load4...");
                        }
                        printDelegate.setTrace(settings.isTraceEnabled());
                        printDelegate.setDebug(settings.isDebugEnabled());
                    }
                }
                if (settings.isTraceEnabled()) {
                    jiLogManager.logText(documentName, "p86: " + printDelegate);
                }
                nativePrintActive = printDelegate.isReady();
                nativePrintAvailable = nativePrintActive;
                if (settings.isTraceEnabled()) {
                    jiLogManager.logText(documentName, "Use p86: " + nativePrintActive);
                }
                if (!nativePrintActive) {
                    acceleratorOn = false;
                }
            } else {
                nativePrintActive = false;
                nativePrintAvailable = false;
            }
        } catch (Exception e1) {
            jiLogManager.handleException(documentName, e1);
            acceleratorOn = false;
            nativePrintActive = false;
            nativePrintAvailable = false;
        }
    }

    /**
     * The selection is copied, so later changes by the caller do not reach the print thread. A
     * null selection counts as printable. An array with no page marked is logged and nothing is
     * printed.
     */
    public final void printSelectedPages(boolean allPages, int numSelected, boolean[] selection, boolean collate) {
        boolean[] pages = null;
        boolean pagesMarked = false;
        if (selection != null) {
            pages = new boolean[selection.length];
            for (int i = 0; i < selection.length; i++) {
                pages[i] = selection[i];
                if (pages[i]) {
                    pagesMarked = true;
                }
            }
        } else {
            pagesMarked = true;
        }
        if (pagesMarked) {
            new app.awt.LoggingThread(documentName, new PrintRunner(allPages, numSelected, pages, false, false, settings, collate)).start();
        } else {
            jiLogManager.logText(documentName,
                    "jiDoc-Print used with numSelected = " + numSelected + " but nothing actually selected???!!!");
        }
    }

    public final void printObjectWithDialog(Object printerObject, boolean collate) {
        new app.awt.LoggingThread(documentName, new PrintRunner(false, 0, null, true, false, printerObject, collate)).start();
    }

    public final void printObjectSilently(Object printerObject, boolean collate) {
        new app.awt.LoggingThread(documentName, new PrintRunner(false, 0, null, false, true, printerObject, collate)).start();
    }

    public final void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public final void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public final void setCollateCopies(boolean collateCopies) {
        this.collateCopies = collateCopies;
    }

    public final void setFirstPrint(boolean firstPrint) {
        this.firstPrint = firstPrint;
    }

    public final void printPrepared(DocumentViewer settings) {
        loadPrintAccelerator(settings);
        if (printDelegate != null) {
            printDelegate.initTopWindow();
        }
    }

    public final void endJob() {
        try {
            renderer.stopRendering();
        } catch (Exception ignored) {
        }
    }

    public final void copyDocument(DocumentViewer settings) {
        initExtensions();
        if (extensionsEnabled && clipboardReady) {
            renderer.copyToClipboard(settings, clipboardBridge);
        }
    }

    public final void setAllowPrintFallback(boolean allowPrintFallback) {
        this.allowPrintFallback = allowPrintFallback;
    }

    public final void setAllowSpool(boolean allowSpool) {
        this.allowSpool = allowSpool;
    }

    public final void pasteDocument() {
        try {
            // Pasting needs spooling and print fallback both allowed and a clipboard bridge
            // present. Errors are swallowed.
            if (allowSpool && allowPrintFallback && clipboardBridge != null) {
                renderer.pasteFrom(clipboardBridge);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Without a ready extension, the text goes through the native clipboard helper instead. That
     * helper does nothing when native access is missing.
     */
    public final void copyTextToClipboard(DocumentViewer settings, String text) {
        initExtensions();
        if (extensionsEnabled && clipboardReady) {
            copyTextVia(settings, clipboardBridge, text);
        } else {
            setClipboardText(text, documentName);
        }
    }

    public static final void setClipboardText(String text, String context) {
        try {
            if (PlatformInfo.hasNativeAccess()) {
                ji.clip.ClipboardHelper clipboard = new ji.clip.ClipboardHelper(context);
                clipboard.copyText(normalizeLineEnds(text));
            }
        } catch (Exception e) {
            jiLogManager.handleException(context, e);
        }
    }

    public static final void writeClipboard(String plainText, String html, String context) {
        try {
            if (PlatformInfo.hasNativeAccess()) {
                ji.clip.ClipboardHelper clipboardHelper = new ji.clip.ClipboardHelper(context);
                clipboardHelper.copyHtml(plainText, html);
            }
        } catch (Exception e) {
            jiLogManager.handleException(context, e);
        }
    }

    public final String getClipboardText(DocumentViewer settings) {
        initExtensions();
        if (extensionsEnabled && clipboardReady) {
            return readClipboardFrom(settings, clipboardBridge);
        }
        return readClipboardText();
    }

    private final String readClipboardText() {
        String clipboardText = "";
        if (PlatformInfo.hasNativeAccess()) {
            ji.clip.ClipboardHelper clipboard = new ji.clip.ClipboardHelper(documentName);
            String clipTextData = clipboard.pasteText();
            if (!GeneralUtil.isEmpty(clipTextData)) {
                clipboardText = toLocalLineEnds(clipTextData);
            }
        }
        return clipboardText;
    }

    private final void copyTextVia(DocumentViewer settings, ji.ext.ExtWheelHelper clipboard, String text) {
        // A copy requested while another transfer runs is dropped without notice, not queued.
        if (!clipboardBusy) {
            try {
                clipboardBusy = true;
                clipboard.copyText(normalizeLineEnds(text), documentName);
            } catch (Exception e) {
                jiLogManager.handleException(documentName, e);
            } finally {
                clipboardBusy = false;
            }
        }
    }

    /**
     * Drops every CR, then turns each LF into CRLF by way of a placeholder. For example,
     * "a\r\nb\nc" becomes "a\r\nb\r\nc", and a lone "\r" disappears. Text that already contains
     * the placeholder literally also becomes a line break.
     */
    private static final String normalizeLineEnds(String str) {
        str = GeneralUtil.replace(str, "\r", "");
        str = GeneralUtil.replace(str, "\n", "<CRLF>");
        return GeneralUtil.replace(str, "<CRLF>", "\r\n");
    }

    /**
     * The reverse direction: each CRLF becomes LF, and a lone CR is kept as it is.
     */
    private final String toLocalLineEnds(String str) {
        str = GeneralUtil.replace(str, "\r\n", "<CRLF>");
        return GeneralUtil.replace(str, "<CRLF>", "\n");
    }

    private final String readClipboardFrom(DocumentViewer settings, ji.ext.ExtWheelHelper clipboard) {
        String data = "";
        // Once any transfer through the extension has failed, this always returns null for the
        // rest of this view's life.
        if (clipboardFailed) {
            return null;
        }
        // another clipboard transfer is still running
        while (clipboardBusy) {
            valritor.util.StringUtil.sleepWithLog(100, 1003, documentName);
        }
        try {
            initExtensions();
            clipboardBusy = true;
            GeneralUtil.prepareClipboard();
            String cachePath = buffer.createTempPath();
            // The extension writes the clipboard into a cache file, which is read whole, decoded
            // with the platform charset and then deleted. Nothing is read when pasteToFile returns
            // false, and the result is then empty text.
            if (clipboard.pasteToFile(cachePath, documentName)) {
                ji.fileio.FileHandle stream = new ji.fileio.FileHandle(cachePath, false, false, 0, false, documentName);
                byte[] textData = new byte[(int) stream.length()];
                stream.read(textData);
                stream.close();
                data = new String(textData);
                ji.fileio.FileHandle.delete(cachePath, documentName);
            }
            data = toLocalLineEnds(data);
        } catch (Exception e) {
            // The return value here is whatever data held when the exception hit, which may be
            // empty text. The finally block still resets the busy flag and records that value as
            // the last clipboard text.
            clipboardFailed = true;
            e.printStackTrace();
            return data;
        } finally {
            clipboardBusy = false;
            GeneralUtil.setLastClipboardText(data);
        }
        return data;
    }

    public boolean isDuplexable() {
        try {
            return renderer.supportsDuplex();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Falls back to 1 when there is no current image.
     */
    private final int getDefaultCopies() {
        int copies = 1;
        app.image.PageImage pageImage = getCurrentImage();
        if (pageImage != null) {
            copies = pageImage.copies;
        }
        return copies;
    }

    public final void setShowPrintHint(boolean showPrintHint) {
        this.showPrintHint = showPrintHint;
    }

    public final void setPrintTitle(String printTitle) {
        this.printTitle = printTitle;
    }

    public final String getDisplayTitle() {
        if (GeneralUtil.isEmpty(printTitle)) {
            return version.res.ProductMessages.messageFor(documentName) + " " + getMessage(270);
        }
        return printTitle;
    }

    public final String getDisplayTitleWithCount(int numPages) {
        String pageTitle;
        if (GeneralUtil.isEmpty(printTitle)) {
            pageTitle = version.res.ProductMessages.messageFor(documentName) + " " + getMessage(270);
        } else {
            pageTitle = printTitle;
        }
        // A count of zero or less leaves the count out of the title.
        if (numPages > 0) {
            pageTitle = pageTitle + " (" + numPages + " " + getMessage(377) + ")";
        }
        return pageTitle;
    }

    public final void createThumbnailZone() {
        try {
            // Builds the thumbnail panel at most once, while none exists. disposeThumbnails clears
            // the field so a later call can build it again.
            if (thumbnailsEnabled && thumbnailZone == null) {
                app.image.PageImage pageImage = renderer.createPageImage();
                if (thumbnailZoom > 0) {
                    pageImage.setZoom(thumbnailZoom);
                }
                thumbnailZone = new app.image.ImagePanel(settings, this, documentName, true, true, false);
                thumbnailZone.loadDocument(reader, pageImage.source, pageImage.source, pageImage.location, arguments, arguments, false, filter, pageImage, documentProperties, linkResolver, null, source, renderer.getRenderState(), false);
                thumbnailZone.setShowName(false);
                if (thumbnailZoom > 0) {
                    thumbnailZone.setForcedPageCount(thumbnailZoom, true);
                    thumbnailZone.setZoomFlag(thumbnailZoomFlag);
                }
                thumbnailZone.setReady(true);
                renderer.setReady(true);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public final void updateThumbnail(int pageIndex) {
        try {
            // Only pages the renderer has no file for are fetched. The thumbnail's page file is
            // deleted afterwards unless the renderer still uses it for that page.
            if (thumbnailsEnabled && thumbnailZone != null && renderer.getPageFile(pageIndex) == null) {
                thumbnailZone.requestPage(pageIndex, 2);
                thumbnailZone.setRefreshNeeded(false);
                if (thumbnailZone.getPageFile(pageIndex) != null && !renderer.isPageFileUsed(thumbnailZone.getPageFile(pageIndex), pageIndex)) {
                    ji.fileio.FileHandle.delete(thumbnailZone.getPageFile(pageIndex), documentName);
                }
                thumbnailZone.selectPageInfo(pageIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void resetThumbnails() {
        try {
            if (thumbnailZone != null) {
                thumbnailZone.abortSync(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void disposeThumbnails() {
        try {
            if (thumbnailZone != null) {
                thumbnailZone.clearErrors();
                thumbnailZone.release();
                thumbnailZone = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void printInternal(boolean allPages, int numSelected, boolean[] selection, boolean fromView, boolean collate, DocumentViewer settings, app.image.PrintTask context) {
        int copies = 1;
        // The previous print thread must finish before the accelerator state is reloaded and the
        // print zones are replaced.
        waitForPrintThread();
        loadPrintAccelerator(settings);
        settings.updatePrintState(false);
        printFromView = fromView;
        PrintJob job = null;
        aborted = false;
        try {
            Frame frame = app.awt.ComponentUtils.getParentFrame(this);
            // This branch runs when there is no owning frame and no native path, so nothing can be
            // printed. The run is reported as finished at the current page, or at page 1 if that
            // cannot be read, and the session is closed.
            if (frame == null && !nativePrintActive && !systemPrintOnly && context == null) {
                if (!nativePrintAvailable) {
                    app.graphic.MessageDialogs.showMessageAt(getMessage(371), getMessage(384), this, 5, null, this, documentName);
                }
                int page = 1;
                try {
                    if (printZone != null) {
                        page = printZone.currentPage();
                    }
                } catch (Exception ignored) {
                }
                onPrintFinished(page, false);
                closeSession();
            } else {
                printZone = null;
                overlayZone = null;
                Properties properties = new Properties();
                String jobTitle;
                if (getPageCount() > 1) {
                    if (numSelected > 0) {
                        jobTitle = getMessage(379);
                    } else if (allPages) {
                        jobTitle = getMessage(370);
                    } else {
                        jobTitle = getMessage(367) + " " + getPageNumber() + getMessage(380) + " " + getPageCount();
                    }
                } else {
                    jobTitle = getMessage(371);
                }
                // Returns without closing anything while the renderer is busy or not loaded.
                // printStarted has not been set at this point.
                if (renderer != null && (renderer.isBusy() || !renderer.isLoaded())) {
                    return;
                }
                printStarted = true;
                boolean useNativeJob = false;
                requestFocus();
                if (!systemPrintOnly && acceleratorOn) {
                    try {
                        if (firstPrint && settings.supportsPageRange()) {
                            loadHintStore();
                            if (showPrintHint && SystemInfo.isSupported()) {
                                // The hint is asked only once and the answer is stored, and only
                                // when there is something a page range would affect. When hints
                                // are off or unsupported, the stored flag is reset so the hint can
                                // appear again later.
                                if (!hintStore.isHintShown(false) && (getDefaultCopies() > 1 || renderer.hasSelection(true))) {
                                    settings.applyPrintOption(!app.graphic.MessageDialogs.askYesNoSimple(getMessage(636),
                                            getMessage(637) + "\n" + getMessage(638) + "\n" + getMessage(639) + "\n \n" + getMessage(640) + "\n"
                                            + getMessage(641) + "\n" + getMessage(642) + "\n \n" + getMessage(643) + "\n" + getMessage(644) + "\n \n"
                                            + getMessage(645) + "\n \n", settings, this, documentName));
                                    hintStore.setHintShown(true);
                                }
                            } else if (hintStore.isHintShown(false)) {
                                hintStore.setHintShown(false);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // Cleared whether or not the hint was shown, so only the first print checks
                    // for it.
                    firstPrint = false;
                    // Stays empty unless spooling to the temp directory is configured.
                    String spoolDir = "";
                    if (ViewerOptions.isSet(documentName, ViewerOptions.SPOOL_TO_TEMP)) {
                        spoolDir = buffer.getTempDir();
                    }
                    if (settings.isTraceEnabled()) {
                        jiLogManager.logText(documentName, "Getting print job");
                    }
                    try {
                        settings.beginPrint();
                        boolean pickRange = false;
                        int fromPage = getPageNumber();
                        int toPage = fromPage;
                        if (getPageCount() > 1) {
                            if (numSelected <= 0) {
                                if (allPages) {
                                    fromPage = 1;
                                    toPage = getPageCount();
                                    pickRange = settings.supportsPageRange();
                                } else if (selection != null) {
                                    // Only the first selected page is used, as both the start and
                                    // the end of the range handed to the dialog. When numSelected
                                    // > 0 on a multi-page document, the range stays at the current
                                    // page.
                                    for (int i = 0; i < selection.length; i++) {
                                        if (selection[i]) {
                                            fromPage = i + 1;
                                            toPage = i + 1;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (selection != null) {
                            for (int i = 0; i < selection.length; i++) {
                                if (selection[i]) {
                                    fromPage = i + 1;
                                    toPage = i + 1;
                                    break;
                                }
                            }
                        }
                        boolean showDialog = true;
                        if (GeneralUtil.isRestricted(false, documentName) && !app.util.ConfigStore.getBoolean(ViewerOptions.PRINT_DIALOG_ALLOWED, documentName)) {
                            showDialog = false;
                        }
                        // nativePrintActive now reflects whether the native job started, which
                        // decides the path taken below.
                        nativePrintActive = printDelegate.startPrint(jobTitle, 0, 0, showDialog, PlatformInfo.getDefaultPrinter(documentName), settings.isOptionSet(ViewerOptions.PRINTER_OPTION), spoolDir, settings.isOptionSet(ViewerOptions.PAPER_OPTION), fromPage, toPage, app.util.ConfigStore.getBoolean(ViewerOptions.NATIVE_PRINT_FLAG, documentName));
                        // the user changed the page range in the native dialog
                        if (pickRange && (printDelegate.getFromPage() != fromPage || printDelegate.getToPage() != toPage)) {
                            selection = new boolean[getPageCount()];
                            allPages = false;
                            // This maps the range chosen in the dialog onto a fresh selection. The
                            // start is clamped to the array length and the end to the page count.
                            // For example, pages 2 to 4 of 10 give first = 2 and last = 4, so
                            // indexes 1 to 3 are marked and numSelected becomes 3. allPages is
                            // cleared so that the selection is what drives the print.
                            int first = Math.min(Math.max(printDelegate.getFromPage(), 0), selection.length);
                            int last = Math.min(Math.min(printDelegate.getToPage(), getPageCount()), selection.length);
                            numSelected = 0;
                            for (int i = first - 1; i < last; i++) {
                                selection[i] = true;
                                numSelected++;
                            }
                        }
                    } finally {
                        // endPrint always pairs with beginPrint, even when the dialog throws.
                        settings.endPrint();
                    }
                    // A negative value from the delegate carries the number of copies, so -3 means
                    // 3 copies. Zero or a positive value leaves copies at 1.
                    if (printDelegate.getCopies() < 0) {
                        copies = -printDelegate.getCopies();
                    }
                    if (settings.isTraceEnabled()) {
                        jiLogManager.logText(documentName, "Job: " + nativePrintActive + "/" + printDelegate.isReady() + "/" + copies);
                    }
                    requestFocus();
                    // After the dialog, an unready delegate means no native job exists, so the
                    // session is closed. Printing below may still go through the system job.
                    if (!printDelegate.isReady()) {
                        closeSession();
                    }
                }
                // A print task given by the caller (a PDF printer) prints the pages itself.
                if (context != null) {
                    useNativeJob = true;
                } else if (!nativePrintAvailable || systemPrintOnly) {
                    if (!PlatformInfo.hasNativeAccess()) {
                        try {
                            settings.beginPrint();
                            job = ji.sec.SecurePrint.getPrintJob(frame, jobTitle, properties, documentName);
                        } finally {
                            settings.endPrint();
                        }
                    } else {
                        useNativeJob = true;
                        nativePrintUsed = true;
                    }
                }
                // No job could be obtained by any route. The run is reported as finished and the
                // session is closed.
                if (job == null && !useNativeJob && !nativePrintActive) {
                    if (!nativePrintAvailable) {
                        app.graphic.MessageDialogs.showMessageAt(getMessage(371), getMessage(383), this, 1, null, this, documentName);
                    }
                    int page = 1;
                    try {
                        if (printZone != null) {
                            page = printZone.currentPage();
                        }
                    } catch (Exception ignored) {
                    }
                    onPrintFinished(page, false);
                    closeSession();
                } else {
                    boolean reversePages = false;
                    try {
                        renderer.setPrinting(true);
                    } catch (Exception ignored) {
                    }
                    if (printFromView) {
                        settings.setPrintFromView(true);
                        // When printing from the view, the on-screen renderer itself is the print
                        // zone. Otherwise a separate panel is created that copies the view's
                        // layout settings and reports completion to this view.
                        printZone = (app.image.ImagePanel) renderer;
                        printZone.setPreviewEnabled(false);
                        printZone.setScreenPrint(true);
                        printZone.setOwnView(false);
                    } else {
                        settings.setPrintFromView(false);
                        printZone = new app.image.ImagePanel(settings, this, documentName, true, false, false);
                        if (jiLogManager.isTrace(11)) {
                            jiLogManager.logText(documentName, "printzone set");
                        }
                        printZone.setInteractive(true);
                        printZone.setExportable(true);
                        printZone.adjustPage(renderer.getCurrentPage());
                        printZone.addListener((CompletionListener) this);
                        printZone.setOwnView(true);
                        printZone.setLegend(renderer.getLabels(), renderer.getColors());
                        printZone.setAutoRotate(isAutoRotate());
                        printZone.setSinglePage(isSinglePage());
                        printZone.setTiled(isTiled());
                        printZone.setCentered(isCentred());
                        printZone.setFitPage(isFitToPage());
                        printZone.setShowAnnotations(renderer.areAnnotationsVisible());
                        if (!settings.isOptionSet(ViewerOptions.IGNORE_VIEW_TITLE)) {
                            printZone.setTitleText(getTitle());
                        }
                        printZone.setPreviewEnabled(true);
                        renderer.setPrintView((image.api.ImageViewer) printZone);
                    }
                    printZone.setUseView(fromView);
                    printZone.setPreviewMode(true);
                    try {
                        printZone.setBaseUrl(renderer.getBaseUrl());
                    } catch (Exception ignored) {
                    }
                    setHeaderText(settings.getSetting(DocumentParameters.PRINT_HEADER));
                    if (this.headerText != null) {
                        printZone.setHeaderText(this.headerText);
                    }
                    if (footerText != null) {
                        printZone.setFooterText(footerText);
                    }
                    printZone.setCollate(collateCopies);
                    if (zones != null) {
                        overlayZone = new app.image.ImagePanel(settings, this, documentName, true, false, false);
                        overlayZone.setExportable(nativePrintActive && !printFromView);
                        overlayZone.setPreviewEnabled(false);
                        overlayZone.setScreenPrint(!nativePrintActive);
                        overlayZone.setOwnView(true);
                        overlayZone.addListener((CompletionListener) this);
                        overlayZone.setHeaderText("false");
                        overlayZone.setFitPage(isFitToPage());
                        overlayZone.setFooterText("false");
                        overlayZone.setSuspended(true);
                    }
                    if (renderer.getTextColor() != null) {
                        printZone.setTextColor(renderer.getTextColor());
                    } else if (renderer.getPalette() != null) {
                        printZone.setTextColors(renderer.getPalette());
                    } else {
                        printZone.setTextColor((Color) null);
                    }
                    int decoration = renderer.getDecorationType();
                    if (renderer.getHeadingFont() != null) {
                        printZone.setHeadingFont(renderer.getHeadingFont(), decoration);
                    } else if (renderer.getHeadingFontAlt() != null) {
                        printZone.setHeadingFont(renderer.getHeadingFontAlt(), decoration);
                    }
                    if (settings.isOptionSet(ViewerOptions.PRINT_ROTATION)) {
                        printZone.setRotation(settings.getPrintRotation());
                    }
                    // On the native-job path, the copy count is reset to 1 before the task starts.
                    if (useNativeJob) {
                        copyCount = 1;
                        if (!systemPrintOnly) {
                            renderer.setCopyCount(copyCount);
                            overlay.setCopyCount(copyCount);
                        }
                        printZone.setMarkStart(renderer.getMarkStart());
                        printZone.setMarkEnd(renderer.getMarkEnd());
                        nativePrintTask = new NativePrintTask(this, printZone, job, printDelegate, allPages, reversePages, numSelected, selection, printFromView, collate, copies, context);
                        // With no print context, the task runs on its own named thread. With a
                        // context, it runs synchronously on the caller's thread.
                        if (context == null) {
                            printThread = new NamedTask(documentName, nativePrintTask);
                            printThread.start();
                            return;
                        }
                        nativePrintTask.run();
                        return;
                    }
                    boolean lastPageFirst;
                    int resolution;
                    if (nativePrintActive) {
                        lastPageFirst = false;
                        resolution = printDelegate.getResolution();
                    } else {
                        resolution = job.getPageResolution();
                        lastPageFirst = job.lastPageFirst();
                    }
                    boolean inThread = true;
                    // Printing stays on a separate thread unless the configuration disables it and
                    // the platform is a legacy one. In that case the viewer is disabled for the
                    // run and re-enabled in the finally block, even after an error.
                    if (!app.util.ConfigStore.getBoolean(ViewerOptions.PRINT_IN_THREAD, documentName) && PlatformInfo.isLegacyPlatform()) {
                        inThread = false;
                    }
                    printTask = new PrintTask(this, job, printDelegate, resolution, allPages, lastPageFirst, numSelected, selection, printFromView, collate, copies);
                    if (inThread) {
                        printThread = new NamedTask(documentName, printTask);
                        printThread.start();
                    } else {
                        try {
                            settings.setEnabled(false);
                            printTask.run();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        } finally {
                            settings.setEnabled(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ending the AWT job releases it before the session is closed and the error is shown.
            if (job != null) {
                job.end();
            }
            closeSession();
            app.graphic.MessageDialogs.showExceptionAt(e, getMessage(371), this, 5, this, documentName);
        }
    }

	public final boolean isDocReady()
	{
	 try
	 {
	   // Reports false with no renderer or when the renderer throws.
	   if (this.renderer == null)
		 return false;
	  return this.renderer.isRendering();
	 }
	 catch(Exception ex)
	 {
	  return false;
	 }
	}

	public final void setDocLocked(boolean flag)
	{
	 try
	 {
	  if (this.renderer != null)
		this.renderer.setRendering(flag);
	 }
	 catch(Exception ex)
	 {
	 }
	}

	public void setAborted(boolean aborted)
	{
		// Writes the same field that onPrintFinished always sets to true.
		this.loading2 = aborted;
	}

	/**
	 * Drops the print references before closing the session and releasing print resources; errors
	 * from disabling keys are ignored so cleanup still finishes.
	 */
	public void onPrintFinished(int v, boolean completed)
	{
	 this.loading2 = true;
	 if (!ready && this.imagePanel != null)
	  try {
	   GeneralUtil.writeUsageReport(this.imagePanel, this.documentName);
	  } catch(Exception ex) {
	   jiLogManager.handleException(this.documentName, ex);
	  }
	imagePanel = null;
	printTask = null;
	activePrintTask = null;
	printThread = null;
	settings.updatePrintState(true);
	closeSession();

	try
	 {
	   this.renderer.setKeysEnabled(false);
	 }
	catch(Exception ex)
	{
	}

	releasePrintResources();

	// A finished print posts event 10, and event 9 with the status text when autoScroll is on; a
	// cancelled one posts event 26 with 700 instead.
	if (completed)
	 {
	  getDocumentValue(27, "printended", false);
	   if (DocumentFlags.isFlagSet(documentName, DocumentFlags.SHOW_PRINT_RESULT))
		 {
		  try
		  {
		   app.graphic.MessageDialogs.showMessageAt(getMessage(371), getMessage(381), this, 30, null, this, (documentName));
		   }
		  catch(Exception ex)
		  {
		  }
		 }
	  if (autoScroll)
		{
		 String s2 = getMessage(381) + ".";
		 Environment.setStatusMessage(s2);
		 onEvent(new Event2(this, 9, s2));
		}
	  onEvent(new Event2(this, 10, ""));
	 }
	else
	 {
	  if (autoScroll)
		{
	     String s1 = getMessage(383) + ".";
		 Environment.setStatusMessage(s1);
	     onEvent(new Event2(this, 9, s1));
		}
	 getDocumentValue(26, "printcancelled", false);
	onEvent(new Event2(this, 26, 700));
	}

	// Cleared on both paths so no print status stays shown.
	Environment.setStatusMessage(null);
	}

	private final void loadDocument(DocumentView view)
	{
	  try
	  {
	   // Every per-load field is reset first, so a load that fails partway never leaves values
	   // from the previous document.
	   firstPagePrinted = false;
	   if (this.overlay3 != null)
		 {
		  this.fallbackSource = null;
		  this.currentPath = null;
		  this.currentImage = null;
		  this.cacheFilter = null;
		  this.separateDocProperties = new ObjectList("docsepproperties1");
		  this.searchQuery = null;
		  this.fallbackText = null;
		  this.baseUrl = null;
		  this.title = null;
		  this.overlay3.setVisible3(false);
		  boolean error = false;

		  try
		  {
		   // The first annotation object is either a path string or a URL; a URL fetch also yields
		   // a search query.
		   if (this.annotationObjects[0] instanceof String)
			 this.currentPath = linkResolver.openFile((String) this.annotationObjects[0], getCredentials(), settings, this);
		   else
			 {
			  this.currentPath = linkResolver.openUrl(5, (URL) this.annotationObjects[0], null, true, true, getCredentials(), getRequestHeaders(), getRequestBody(), true, settings, this, (ChangeListener) this.renderer);
			  this.searchQuery = linkResolver.getSearchQuery();
			 }
		  }
		  catch(Exception ex)
		  {
		   // On fetch failure an error document is shown instead, and its type and title are
		   // guessed from that path.
		   this.currentPath = Environment.describeException(ex, view, settings, this.documentName);
		   error = true;
		  }
		  // Read again after the build, which may have changed it.
		  this.fallbackText = linkResolver.getServerError();
		  if (!error)
			{
			 this.baseUrl = linkResolver.getMimeType();
			 this.title = linkResolver.getContentType();
			}
		   else
			{
			 this.baseUrl = MimeTypes.getMimeTypeOfName(this.currentPath);
			 this.title = this.baseUrl;
			}
		  if (this.currentPath != null)
			{
			 this.fallbackSource = new FileHandle(this.currentPath, false, false, 0, documentName);
			 loadSizeStore();
			 this.currentImage = DocumentFilters.build(this.annotationObjects[0], this.fallbackSource, this.annotationObjects[0].toString(), this.currentPath, view, false, settings, this.baseUrl, this.title, this.documentName, false, this.pageSize.width, this.pageSize.height, 1, false, this.viewMode, getSize(), false, jiLogManager.isTrace(7), false, null, null, null, false, false, false, error, null, null, null, null, null);
			 this.cachedImage = this.currentImage;
			 if (this.cachedImage != null)
			   this.filter3 = this.cachedImage.filter;
			 this.fallbackText = linkResolver.getServerError();
			 // The filter is moved off the image and passed to loadDocument separately, so the image
			 // no longer holds it.
			 this.cacheFilter = this.currentImage.filter;
			 this.currentImage.filter = null;
			 this.currentImage.searchQuery = this.searchQuery;
			 this.currentImage.baseUrl = this.baseUrl;
			 this.currentImage.originalBaseUrl = this.baseUrl;
			 this.currentImage.title = this.title;
			 this.currentImage.sourceName = this.annotationObjects[0].toString();
			 this.currentImage.printing = true;
			 this.currentImage.layoutSetting = this.renderer.getLayoutSetting();
			 this.currentImage.displayMode = this.renderer.getDisplayMode();
			 this.currentImage.jobName = this.jobName;
			 this.overlay3.setLabel(this.renderer.getLayoutSetting());
			 this.overlay3.setDisplayMode(this.renderer.getDisplayMode());
			 AnnotationSet x1 = settings.getAnnotationSet();
			 if (x1 != null)
			   {
				this.overlay3.setPageIndex2(settings.getPageIndex());
				this.overlay3.applyAnnotationSet(x1, settings.getAnnotationList(), false);
			   }
			 this.overlay3.loadDocument(this.fallbackSource, this.currentImage.sourceName, this.currentImage.sourceName, this.currentImage.jobName, this.annotationObjects, this.annotationObjects, false, this.cacheFilter, this.currentImage, this.separateDocProperties, this.linkResolver, null, view, centred, false);
			 this.overlay3.setAnnotationVisible2(this.hasAnnotations);
			 this.overlay3.setFlipEnabled2(this.initialized);
			}
		 }
  	 }
  	 catch(Exception ex)
  	 {
	  ex.printStackTrace();
  	 }
	}

	public void setVisibleFlag(boolean visible)
	{
	  this.visible = visible;
	}

	public boolean isVisibleFlag()
	{
	 return this.visible;
	}

	public void setEnabledFlag(boolean enabled)
	{
	 this.enabled = enabled;
	}

	public boolean isEnabledFlag()
	{
	 return this.enabled;
	}

	private final void releasePrintResources()
	{
	  try
	  {
	   // Teardown order is fixed: reset, release and reload happen before dispose; nulling
	   // overlay3 makes a second call do nothing.
	   if (this.overlay3 != null)
		 {
		  this.overlay3.resetView2();
		  this.overlay3.reset();
		  this.overlay3.release();
		  this.overlay3.reload();
		  this.overlay3.dispose();
		  this.overlay3 = null;
	 	  // The separate document properties are disposed only when an overlay existed.
	 	  if (this.separateDocProperties != null)
	         this.separateDocProperties.dispose();
		 }
	  }
	  catch(Exception ex)
	  {
	  }
	}

	private void showPageImages(app.image.ColorSetting[] colorSettings, int index)
	{
	 // index is 1-based: index 1 reads colorSettings[0], and index 0 throws. Modes 0 to 3 set the three
	 // margins to 0 or 255 with opacity 255; any other mode leaves them unchanged.
	 if (colorSettings != null)
	 switch(colorSettings[index-1].mode)
	 {
	   	case 0:
	   	  this.marginLeft = 0;
		  this.marginTop = 0;
		  this.marginRight = 0;
		  this.opacity = 255;
		  break;
		case 1:
		  this.marginLeft = 0;
		  this.marginTop = 255;
		  this.marginRight = 255;
		  this.opacity = 255;
		  break;
		case 2:
		  this.marginLeft = 255;
		  this.marginTop = 0;
		  this.marginRight = 255;
		  this.opacity = 255;
		  break;
		case 3:
		  this.marginLeft = 255;
		  this.marginTop = 255;
		  this.marginRight = 0;
		  this.opacity = 255;
		  break;
	  }
	 else
	 {
	  // A null array resets to 0, 0, 0 and full opacity 255.
	  this.marginLeft = 0;
	  this.marginTop = 0;
	  this.marginRight = 0;
	  this.opacity = 255;
	 }
	}

	private void stopPrintThread()
	{
		 try
		 {
		   if (jiLogManager.isTrace(11))
			 jiLogManager.logText(documentName, "Checking print thread #1");
		   NamedTask by = this.printThread;

		   if (by != null)
			 {
			  if (jiLogManager.isTrace(11))
				jiLogManager.logText(documentName, "Existing print thread #1 is set");
			  // Only a ready thread is interrupted and forgotten; any other thread stays
			  // referenced.
			  if(by.isReady())
				{
				 if (jiLogManager.isTrace(11))
				   jiLogManager.logText(documentName, "Existing print thread #1 needs terminating");
				 by.interrupt();
				 this.printThread = null;
				}
			 }
		 }
		 catch(Exception ex)
		 {
		  jiLogManager.handleException(documentName, ex);
		 }
	}

	public final boolean isPrintThreadAlive()
	{
	 if (printThread != null)
	  {
	   try
	   {
	     if (printThread.isAlive())
		   return true;
		 return false;
	   }
	   catch(Throwable er2)
	   {
		 return false;
	   }
	  }
	 return false;
	}

	private void waitForPrintThread()
	{
	 try
	 {
	  // Holding lock means only one caller waits for the print thread at a time.
	  synchronized(lock)
	  {
	   stopPrintThread();
	   // Blinks the status: text for 500 ms, blank for 500 ms, so one cycle per second until the
	   // thread ends.
	   while (isPrintThreadAlive())
		 {
		  setStatusMessage(getMessage(391) + "...");
		  valritor.util.StringUtil.sleepWithLog(500, 131, documentName);
		  setStatusMessage("");
		  valritor.util.StringUtil.sleepWithLog(500, 132, documentName);
		 }
	    if (printThread != null)
		  GeneralUtil.joinThread(printThread, documentName);
		setStatusMessage("");
	  }
     }
   catch(Exception ex)
   {
   }
  }

  public final void finishRendering()
  {
   try
   {
	 if (this.imagePanel != null)
	  {
	   setPage(0);
	   this.aborted = true;
	   this.imagePanel.abortIfBusy();
	  }
   }
   catch(Exception e1)
   {
   }
  }

  @Override
  public void print(Graphics g)
  {
   // Printing after disposal does nothing.
   if (disposed4)
	 return;
   if (!printGuard)
	{
	 try
	 {
	  // Waits both before and after painting so that no print thread overlaps this one.
	  waitForPrintThread();
	  // Modes 5 and 6 print through the overlay; all others go through the renderer.
	  if (this.viewMode == 5 || this.viewMode == 6)
		this.overlay.print(g);
	   else
		 renderer.print(g);
	 waitForPrintThread();
	 }
	finally
	 {
	  printGuard = false;
	 }
	}
  }

  public final boolean canPrint()
  {
   try
   {
	 if ((this.viewMode == 5) || (this.viewMode == 6))
	   return true;
	 else
	   return renderer.isPrintReady();
   }
   catch(Exception ex)
   {
	// Any failure reports the view as printable.
	return true;
   }
  }

  public void actionPerformed(ActionEvent e)
  {
   try
   {
	 if (e.getSource() instanceof app.graphic.ActionSource)
	   this.finishRendering();
   }
   catch(Exception ex)
   {
   }
  }

  private final void notifyListeners(MoveEvent event)
  {
   // On macOS the move is queued as a dispatch event and is dropped when there is no event source;
   // elsewhere it is delivered at once.
   if (PlatformInfo.isMacOs(documentName))
	 {
	  if (this.eventSource != null)
		this.eventSource.enqueue(new DispatchEvent(this, event, false));
	 }
   else
	 this.dispatchListeners(event);
  }

  private final void dispatchListeners(MoveEvent event)
  {
   if (disposed4)
	 return;
   lastMove = null;

   if (this.selectionListeners != null)
	 {
      int count;
	  ObjectList listeners = this.selectionListeners;
      count = listeners.size();
      // The count is read once before the loop; once a listener consumes the event, the remaining
      // listeners are skipped.
      for (int i=0; i < count; i++)
	   {
		if (!event.isConsumed())
		  ((ActionHandlerListener) listeners.get(i)).handleAction(event);
	   }
	 }
  }

  @Override
  public void finalize()
  {
   // Keeps the instance count from going below zero.
   if (instanceCount3 > 0)
	 instanceCount3--;
   super.finalize();
   if (jiLogManager.isTraceFinalize())
     jiLogManager.logText(documentName, "finalize doc handler " + this);
  }

  public final String getDocId()
  {
   if (this.renderer != null)
	 return this.renderer.getDocumentKey();
   return null;
  }

  public long getDocSize()
  {
   return this.renderer.getTimestamp();
  }

  public final boolean hasAccess()
  {
   return this.settings.isTrusted();
  }

  public final void refreshDocument()
  {
   if (this.renderer != null)
     this.renderer.postEvent();
  }

  public final void setFlushed(boolean flag)
  {
   if (this.renderer != null)
   this.renderer.setFlushed(flag);
  }

  public final boolean isModified()
  {
   if (this.renderer != null)
	 return this.renderer.isModified();
   return false;
  }

  public final boolean hasOutline()
  {
   if (this.renderer != null)
	 {
	  if (this.renderer.getDocumentModel() == null)
		return false;
	  return this.renderer.getDocumentModel().hasOutlineEntries();
	 }
   return false;
  }

  public final boolean hasBookmarks()
  {
   if (this.renderer != null)
	 {
	  if (this.renderer.getDocumentModel() == null)
		return false;
	  return this.renderer.getDocumentModel().hasBookmarkEntries();
	 }
   return false;
  }

  public final boolean isClosing()
  {
   return autoLoad;
  }

  public final DocumentItem[] getDocumentsList()
  {
   // Never returns null: with no renderer, no model or a listing error the result is an empty
   // array.
   DocumentItem[] items = new DocumentItem[0];
   if (this.renderer != null && this.renderer.getDocumentModel() != null)
	 {
	   try
	   {
	    items = this.renderer.getDocumentModel().listItems();
	   }
	  catch(Exception e1)
	  {
	   e1.printStackTrace();
	  }
	 }
   return items;
  }

  public final void writeItemTo(DocumentItem item, OutputStream stream) throws Exception
  {
   if (this.renderer != null && this.renderer.getDocumentModel() != null)
     this.renderer.getDocumentModel().writeItem(item, stream, this.linkResolver);
  }

  public String getTitle4()
  {
   String title = null;
   if (this.renderer != null && this.renderer.getDocumentModel() != null && this.settings != null && this.settings.isOptionSet(DocumentFlags.SHOW_FILE_NAME))
	 {
	  title = this.renderer.getDocumentModel().getFileName();
	 }
   return title;
  }

  public void onNavigation(NavigationEvent event)
  {
   if (this.overlay != null)
	 this.overlay.onNavigation(event);
  }

  public void reloadView()
  {
   if (this.renderer != null)
	 this.renderer.reloadView();
  }

  public Connection2 getNetLoader()
  {
   // The loader is created on first use.
   if (this.linkResolver == null)
	initThumbLoader();
   return this.linkResolver;
  }

  public final void linkAnnotation(Annotation annotation)
  {
   renderer.linkAnnotation(annotation);
  }

  public final void printAllPages()
  {
   Vector vector = new Vector();
   // Pages are 1-based and inclusive: a 3-page document adds 1, 2 and 3.
   for (int i = 1; i <= this.getPageCount(); ++i)
      vector.addElement(new Integer(i));
   this.addItems(vector.iterator(), true);
  }

  public void printWithSelection(boolean current, boolean[] selection, boolean collate, app.image.PrintTask imageCache3)
  {
   // Counts selected pages: {true, false, true} gives 2; a null selection gives 0.
   int page1=0;
   if (selection != null)
   for (int j=0; j < selection.length ; j++)
   {
    if (selection[j] == true)
	  ++page1;
   }
   // Accelerator and annotation display are turned off and busy2 is set only for this print; the
   // old values are restored after printInternal returns.
   boolean savedAccelerator = acceleratorOn;
   boolean savedAnnotations = hasAnnotations;
   boolean savedBusy = busy2;
   acceleratorOn = false;
   hasAnnotations = false;
   busy2 = true;
   printInternal(current, page1, selection, false, collate, settings, imageCache3);
   busy2 = savedBusy;
   acceleratorOn = savedAccelerator;
   hasAnnotations = savedAnnotations;
  }

  public String getPageText(int pageIndex)
  {
   if (renderer != null)
   if (renderer instanceof ImagePanel)
	 return ((ImagePanel) renderer).getMessage2(pageIndex);
   return null;
  }

  public final void flushPages()
  {
   if (renderer != null)
   if (renderer instanceof ImagePanel)
     ((ImagePanel) renderer).flush();
  }

  public DocumentViewer getPrintSettings()
  {
   return settings;
  }

	/**
	 * Prints the view's pages through either the annotation-aware PrintDelegate or the plain
	 * PrintJob graphics.
	 */
	class PrintTask implements Runnable {
	 DocumentView owner = null;
	 boolean cancelled = false;
	 int pageIndex = 0;
	 boolean pageRangeFlag = false;
	 PrintJob printJob = null;
	 PrintDelegate delegate = null;
	 int copies = 0;
	 boolean[] pageFlags = null;
	 boolean printSelected = false;
	 boolean cancelled2 = false;
	 boolean collate = true;
	 int pageRange = 1;
		int printFlags=0;
		boolean[] onPagesSet=null;
		boolean pauseMode=false;

	 /**
	  * Copies every argument except collate and pageRangeFlag, which keep their field defaults.
	  */
	 public PrintTask(DocumentView owner1, PrintJob printJob1, PrintDelegate delegate1, int key, boolean cancelled4, boolean pageRangeFlag9, int count, boolean[] pageFlags1, boolean printSelected1, boolean cancelled5, int pageRange1)
	 {
		printJob = printJob1;
		delegate = delegate1;
		pageIndex = key;
		owner = owner1;
		cancelled = cancelled4;
		copies = count;
		pageFlags = pageFlags1;
		printSelected = printSelected1;
		cancelled2 = cancelled5;
		pageRange = pageRange1;
	 }

	 public void run()
	 {
		printPages(owner, printJob, delegate, pageIndex, cancelled, pageRangeFlag, copies, pageFlags, printSelected, cancelled2, pageRange);
	 }

		/**
		 * Runs one whole print job. Page numbers passed to printZone are 1-based, separator
		 * indexes are 0-based, and selectedPages is read at page-1, so it must hold at least
		 * getPageCount() entries whenever selectedCount is above 0. The outer finally runs on
		 * every exit. It ends the job, ends printZone and releases it unless keepPrintZone, turns
		 * printing mode off, re-enables renderer and overlay, and clears printThread and aborted.
		 */
		public void printPages(DocumentView view, PrintJob job, PrintDelegate delegate, int flags, boolean allPages,
                boolean reverse, int selectedCount, boolean[] selectedPages, boolean keepPrintZone,
                boolean withExtras, int copyTotal) {
            long startTime=System.currentTimeMillis();
            if(jiLogManager.isTrace(11)) {
                jiLogManager.logText(documentName, "Printing 1.1 or PA");
            }
            getDocumentValue(57, "printstarted", false);
            boolean success=true;
            boolean[] loadedPages=null;
            boolean anyLoaded=false;
            boolean documentStarted=true;
            boolean trace=false;
            if(view!=null && view.settings!=null) {
                trace=view.settings.isTraceEnabled();
            }
            // Mono (printmono) prints the pages in grey; original size (printoriginalsize) prints them
            // unscaled rather than fitted to the paper.
            boolean gray=settings.isMonoPrint();
            boolean fit=!settings.isPrintOriginalSize();
            // When settings are not isPrintable3 the caller's copy count is replaced. A priority
            // above 1 becomes the copy count, otherwise one copy is printed.
            if (!settings.isPrintable3()) {
                if (GeneralUtil.getPriority()>1) {
                    copyTotal=GeneralUtil.getPriority();
                } else {
                    copyTotal=1;
                }
            }
            try {
                // Event 12 is routed when the existing print zone is kept, 13 when it is rebuilt.
                // Event 11 follows in the finally on every exit.
                if (keepPrintZone) {
                    routeKey(new ViewEvent(this, 12, getPageNumber()));
                } else {
                    routeKey(new ViewEvent(this, 13, getPageNumber()));
                }
                // Cleared at the start so an abort left from an earlier run does not stop this
                // one.
                aborted=false;
                PageImage pageImage=renderer.getCurrentImage();
                try {
                    // Both renderer and overlay start the run at copy count 1. After a run that
                    // was neither aborted nor closed, both are set to 7 further down.
                    copyCount=1;
                    printZone.resetForNewDocument();
                    renderer.setCopyCount(copyCount);
                    renderer.setAutoScroll(autoScroll);
                    overlay.setCopyCount(copyCount);
                    renderer.setPrinting(true);
                    overlay.setPrinting(true);
                    // With keepPrintZone the print zone keeps what it already holds. Pages,
                    // document, extras and annotations are loaded only when it is rebuilt, and
                    // only a rebuilt zone is released in the finally.
                    if (!keepPrintZone) {
                        printZone.setBurnCount(renderer.getCurrentPage());
                        printZone.setPageImages(pageImages);
                        // Zoom settings reach the print zone only when a zoom above 0 is set.
                        if (zoom>0) {
                            printZone.setForcedPageCount(zoom, true);
                            printZone.setSearching(splitBarVisible);
                            pageImage.setZoom(zoom);
                        }
                        // The print zone receives the result of copy rather than the
                        // renderer's page image itself.
                        PageImage pageCopy=pageImage.copy(true);
                        printZone.loadDocument(reader, pageImage.source, pageImage.source, pageImage.location,
                                arguments, arguments, false, filter, pageCopy, documentProperties, linkResolver, null,
                                source, renderer.getRenderState(), false);
                        if (settings.printsExtras() || withExtras) {
                            printZone.setImages(renderer.getExtras(), -1);
                        }
                    }
                    // The list is created and not kept.
                    new ObjectList("docsepproperties1");
                    if (overlay3!=null) {
                        loadDocument(view);
                    }
                    if (Environment.isPrintEnabled(documentName) && !keepPrintZone) {
                        printZone.applyAnnotationSet(renderer.getAnnotations(), renderer.getAnnotationContext(), false);
                        printZone.setCe(renderer.isCeMode());
                        printZone.setCf(renderer.isCfMode());
                    }
                    printZone.setAltMode(hasAnnotations);
                    printZone.setTiled(initialized);
                    // Loaded pages only count for a one-page document (getPageRotation is the page
                    // count). Otherwise anyLoaded stays false and the loaded-pages path is not taken.
                    if (settings.getPageRotation()==1) {
                        loadedPages=renderer.getLoadedPages();
                        anyLoaded=false;
                        for (int i=0;i<loadedPages.length;i++) {
                            if (loadedPages[i]) {
                                anyLoaded=true;
                            }
                        }
                    }
                    // Threaded output is off on platforms that restrict or lack threading.
                    // DISABLE_THREADING can also switch it off per document.
                    boolean threaded=!PlatformInfo.isThreadingRestricted() && !PlatformInfo.isThreadingUnsupported();
                    if (ConfigStore.getBoolean(DocumentParameters.DISABLE_THREADING, documentName)) {
                        if (trace) {
                            jiLogManager.logText(documentName, "p86: Threading disabled by override");
                        }
                        threaded=false;
                    }
                    // A delegate document is started only when annotations are printed. Without
                    // them documentStarted keeps its initial true, and pages are drawn on the
                    // PrintJob graphics.
                    if (hasAnnotations) {
                        if (trace) {
                            jiLogManager.logText(documentName, "p86: StartDoc1...");
                        }
                        if (ConfigStore.getBoolean(DocumentParameters.PRE_START_FLUSH, documentName)) {
                            printDelegate.reverseMonoColors();
                        }
                        if (ConfigStore.getBoolean(DocumentParameters.POST_START_FLUSH, documentName)) {
                            printDelegate.forgetPrintSettings();
                        }
                        // The count passed to the title is 0 when pages are loaded, the full page
                        // count for an all-pages zoomed print, and the selection size when more
                        // than one page is selected. Otherwise it is 0, which includes a single
                        // selected page.
                        if (anyLoaded) {
                            if (trace) {
                                jiLogManager.logText(documentName, "p86: StartDoc2...");
                            }
                            documentStarted=printDelegate.startDocument(getDisplayTitleWithCount(0), threaded);
                            clipFlag=true;
                        } else if (allPages && isZoomed()) {
                            if (trace) {
                                jiLogManager.logText(documentName, "p86: StartDoc3...");
                            }
                            documentStarted=printDelegate.startDocument(getDisplayTitleWithCount(getPageCount()), threaded);
                            clipFlag=true;
                        } else if (selectedCount>1) {
                            if (trace) {
                                jiLogManager.logText(documentName, "p86: StartDoc4...");
                            }
                            documentStarted=printDelegate.startDocument(getDisplayTitleWithCount(selectedCount), threaded);
                            clipFlag=true;
                        } else {
                            if (trace) {
                                jiLogManager.logText(documentName, "p86: StartDoc5...");
                            }
                            documentStarted=printDelegate.startDocument(getDisplayTitleWithCount(0), threaded);
                            clipFlag=true;
                        }
                    }
                    if (trace) {
                        jiLogManager.logText(documentName, "p86: StartDoc6...");
                    }
                    int printOffset=0;
                    // At least one pass runs even when copyTotal is zero or negative. Each pass
                    // prints one full copy, and the loop stops as soon as isBusy3 turns false.
                    int max=Math.max(copyTotal, 1);
                    for (int copy=0;copy<max && isBusy3();copy++) {
                        // The branches are tried in order: selected pages, then all pages, then
                        // the current page or the loaded pages. Any loaded page, or keepPrintZone,
                        // always sends the run to the last branch.
                        if (documentStarted && selectedCount>0 && !anyLoaded && !keepPrintZone) {
                            // print only the selected pages
                            if (reverse) {
                                // Reverse order prints the trailing separator first, then each
                                // selected page from last to first, each after its own separator.
                                // With three pages all selected the order is sep 3, sep 2, page 3,
                                // sep 1, page 2, sep 0, page 1.
                                int pageCount=getPageCount();
                                if (trace) {
                                    jiLogManager.logText(documentName, "p86: Print Sep PageA...");
                                }
                                printSeparatorPage(job, delegate, flags, allPages, pageCount, getPageUrlText(pageCount), pageCount);
                                if (trace) {
                                    jiLogManager.logText(documentName, "p86: Print Sep PageB...");
                                }
                                for (int page=pageCount;page>0 && !aborted && isBusy3();page--) {
                                    if (selectedPages[page-1]) {
                                        printSeparatorPage(job, delegate, flags, allPages, page-1, getPageUrlText(page-1), pageCount);
                                        printZone.prepareForPrint();
                                        // handleClick takes the 1-based page number, while the
                                        // separator index above is 0-based.
                                        printZone.handleClick(page, 2);
                                        if (trace) {
                                            jiLogManager.logText(documentName, "p86: Print PageA...");
                                        }
                                        // The delegate path is used only with annotations.
                                        // Otherwise the page is drawn on the PrintJob's own
                                        // graphics, so job must be non-null here.
                                        if (delegate!=null && hasAnnotations) {
                                            printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), fit, allPages, printOffset, null, gray);
                                        } else {
                                            printZone.printPageTo(job, null, job.getGraphics(), flags, job.getPageDimension(), fit,
                                                    allPages, printOffset, null, gray);
                                        }
                                        if (trace) {
                                            jiLogManager.logText(documentName, "p86: Print PageB...");
                                        }
                                        // The annotation display flag is cleared after every page
                                        // so it does not carry over to the next one.
                                        if (printZone!=null) {
                                            printZone.setAnnotationShown(false);
                                        }
                                    }
                                    // An outdated print zone stops the page loop. The checks after
                                    // it then leave the copy loop as well.
                                    if (printZone!=null && printZone.isOutdated()) {
                                        break;
                                    }
                                }
                            } else {
                                // Forward order puts a separator before each selected page and a
                                // trailing one after the last. With three pages selected that is
                                // sep 0, page 1, sep 1, page 2, sep 2, page 3, sep 3.
                                int pageCount=getPageCount();
                                for (int page=1;page<pageCount+1 && !aborted && isBusy3();page++) {
                                    if (selectedPages[page-1]) {
                                        if (trace) {
                                            jiLogManager.logText(documentName, "p86: Print Sep PageC...");
                                        }
                                        printSeparatorPage(job, delegate, flags, allPages, page-1, getPageUrlText(page-1), pageCount);
                                        if (trace) {
                                            jiLogManager.logText(documentName, "p86: Print Sep PageD...");
                                        }
                                        printZone.prepareForPrint();
                                        printZone.handleClick(page, 2);
                                        if (trace) {
                                            jiLogManager.logText(documentName, "p86: Print PageC...");
                                        }
                                        if (delegate!=null && hasAnnotations) {
                                            printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), fit, allPages, printOffset, null, gray);
                                        } else {
                                            printZone.printPageTo(job, null, job.getGraphics(), flags, job.getPageDimension(), fit,
                                                    allPages, printOffset, null, gray);
                                        }
                                        if (view.settings.isTraceEnabled()) {
                                            jiLogManager.logText(documentName, "p86: Print PageD...");
                                        }
                                        if (printZone!=null) {
                                            printZone.setAnnotationShown(false);
                                        }
                                    }
                                    if (printZone!=null && printZone.isOutdated()) {
                                        break;
                                    }
                                }
                                // The break inside only leaves the page loop. This one leaves the
                                // copy loop, so no trailing separator is printed for an outdated
                                // zone.
                                if (printZone!=null && printZone.isOutdated()) {
                                    break;
                                }
                                printSeparatorPage(job, delegate, flags, allPages, pageCount, getPageUrlText(pageCount), pageCount);
                            }
                            if (printZone!=null && printZone.isOutdated()) {
                                break;
                            }
                            // Notes are gathered per selected page after the pages themselves.
                            // beginNotes is called on the first page that has annotations, so a
                            // selection without any annotations never opens or closes a notes
                            // section.
                            if (hasAnnotations && printAnnotationNotes) {
                                prepareAnnotationNotes();
                                boolean notesStarted=false;
                                AnnotationSet annotations=renderer.getAnnotations();
                                if (annotations!=null) {
                                    boolean ceModeOff=!renderer.isCeMode();
                                    int pageCount=getPageCount();
                                    for (int index=0;index<pageCount && isBusy3();index++) {
                                        if (selectedPages[index]) {
                                            // Annotation lookup uses 1-based page numbers, hence
                                            // index+1.
                                            Annotation[] pageAnnotations=annotations.getPageAnnotations(index+1, 8, true, renderer.getAnnotationLayer(), renderer.getAnnotationGroup(),
                                                    ceModeOff, getAnnotationFilter());
                                            int length=pageAnnotations.length;
                                            String[] labels=new String[length];
                                            String[] contents=new String[length];
                                            for (int i=0;i<length;i++) {
                                                labels[i]=pageAnnotations[i].getLabel();
                                                contents[i]=pageAnnotations[i].getContent();
                                            }
                                            if (length>0) {
                                                // beginNotes runs once, before the first page that
                                                // has annotations.
                                                if (!notesStarted) {
                                                    delegate.beginNotes(settings);
                                                    notesStarted=true;
                                                }
                                                delegate.addNotes(settings, index+1, labels, contents, pageCount);
                                            }
                                        }
                                    }
                                    // endNotes is called only if beginNotes was.
                                    if (notesStarted) {
                                        delegate.endNotes();
                                    }
                                }
                            }
                        } else if (documentStarted && allPages && !anyLoaded && !keepPrintZone) {
                            // print all pages
                            if (reverse && isBusy3()) {
                                if (trace) {
                                    jiLogManager.logText(documentName, "p86: Print Sep PageE...");
                                }
                                int pageCount=getPageCount();
                                printSeparatorPage(job, delegate, flags, allPages, pageCount, getPageUrlText(pageCount), pageCount);
                                if (trace) {
                                    jiLogManager.logText(documentName, "p86: Print Sep PageF...");
                                }
                                for (int page=pageCount;page>0 && !aborted && isBusy3();page--) {
                                    printSeparatorPage(job, delegate, flags, allPages, page-1, getPageUrlText(page-1), pageCount);
                                    printZone.prepareForPrint();
                                    printZone.handleClick(page, 2);
                                    if (trace) {
                                        jiLogManager.logText(documentName, "p86: Print PageE...");
                                    }
                                    if (delegate!=null && hasAnnotations) {
                                        printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), fit, allPages, printOffset, null, gray);
                                    } else {
                                        printZone.printPageTo(job, null, job.getGraphics(), flags, job.getPageDimension(), fit, allPages,
                                                printOffset, null, gray);
                                    }
                                    if (trace) {
                                        jiLogManager.logText(documentName, "p86: Print PageF...");
                                    }
                                    if (printZone!=null) {
                                        printZone.setAnnotationShown(false);
                                    }
                                }
                            } else if (isBusy3()) {
                                int pageCount=getPageCount();
                                for (int page=1;page<pageCount+1 && !aborted && isBusy3();page++) {
                                    if (trace) {
                                        jiLogManager.logText(documentName, "p86: Print Sep PageG...");
                                    }
                                    printSeparatorPage(job, delegate, flags, allPages, page-1, getPageUrlText(page-1), pageCount);
                                    if (trace) {
                                        jiLogManager.logText(documentName, "p86: Print Sep PageH...");
                                    }
                                    printZone.prepareForPrint();
                                    printZone.handleClick(page, 2);
                                    if (trace) {
                                        jiLogManager.logText(documentName, "p86: Print PageG...");
                                    }
                                    if (delegate!=null && hasAnnotations) {
                                        printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), fit, allPages, printOffset, null, gray);
                                    } else {
                                        printZone.printPageTo(job, null, job.getGraphics(), flags, job.getPageDimension(), fit, allPages,
                                                printOffset, null, gray);
                                    }
                                    if (trace) {
                                        jiLogManager.logText(documentName, "p86: Print PageH...");
                                    }
                                    if (printZone!=null) {
                                        printZone.setAnnotationShown(false);
                                    }
                                    if (printZone!=null && printZone.isOutdated()) {
                                        break;
                                    }
                                }
                                if (printZone!=null && printZone.isOutdated()) {
                                    break;
                                }
                                if (trace) {
                                    jiLogManager.logText(documentName, "p86: Print Sep PageI...");
                                }
                                printSeparatorPage(job, delegate, flags, allPages, pageCount, getPageUrlText(pageCount), pageCount);
                                if (trace) {
                                    jiLogManager.logText(documentName, "p86: Print Sep PageJ...");
                                }
                            }
                            // The same notes pass as for a selection, but over every page, after
                            // refreshAnnotations.
                            if (hasAnnotations && printAnnotationNotes && isBusy3()) {
                                prepareAnnotationNotes();
                                boolean notesStarted=false;
                                AnnotationSet annotations=renderer.getAnnotations();
                                if (annotations!=null) {
                                    boolean ceModeOff=!renderer.isCeMode();
                                    renderer.refreshAnnotations();
                                    int pageCount=getPageCount();
                                    for (int index=0;index<pageCount && isBusy3();index++) {
                                        Annotation[] pageAnnotations=annotations.getPageAnnotations(index+1, 8, true, renderer.getAnnotationLayer(), renderer.getAnnotationGroup(), ceModeOff,
                                                getAnnotationFilter());
                                        int length=pageAnnotations.length;
                                        String[] labels=new String[length];
                                        String[] contents=new String[length];
                                        for (int i=0;i<length;i++) {
                                            labels[i]=pageAnnotations[i].getLabel();
                                            contents[i]=pageAnnotations[i].getContent();
                                        }
                                        if (length>0) {
                                            if (!notesStarted) {
                                                delegate.beginNotes(settings);
                                                notesStarted=true;
                                            }
                                            delegate.addNotes(settings, index+1, labels, contents, pageCount);
                                        }
                                    }
                                    if (notesStarted) {
                                        delegate.endNotes();
                                    }
                                }
                            }
                        } else if (documentStarted && isBusy3()) {
                            // print the current page, or the loaded pages of a single page view
                            boolean printCurrent=true;
                            // This path needs both a delegate and annotations. It prints the
                            // current page first with the last frame flag set, then every loaded
                            // page with it cleared. Clearing printCurrent makes the current-page
                            // step below skip.
                            if (settings.getPageRotation()==1 && !keepPrintZone && anyLoaded && isBusy3()) {
                                if (delegate!=null && hasAnnotations && isBusy3()) {
                                    Tile[] images=renderer.getPageImages();
                                    showPageImages(images, getPageNumber());
                                    printZone.setPageFrame(true, marginLeft, marginTop, marginRight, opacity, true, true);
                                    int pageNumber=getPageNumber();
                                    printZone.prepareForPrint();
                                    printZone.handleClick(pageNumber, 2);
                                    if (trace) {
                                        jiLogManager.logText(documentName, "p86: Print PageK...");
                                    }
                                    printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), fit, allPages, printOffset, null, gray);
                                    if (trace) {
                                        jiLogManager.logText(documentName, "p86: Print PageL...");
                                    }
                                    // loadedPages is indexed from 0, page numbers from 1.
                                    for (int page=0;page<loadedPages.length && isBusy3();page++) {
                                        if (loadedPages[page]) {
                                            showPageImages(images, page+1);
                                            printZone.setPageFrame(true, marginLeft, marginTop, marginRight, opacity, true, false);
                                            printZone.prepareForPrint();
                                            printZone.handleClick(page+1, 2);
                                            if (trace) {
                                                jiLogManager.logText(documentName, "p86: Print PageM...");
                                            }
                                            printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), fit, allPages, printOffset, null, gray);
                                            if (trace) {
                                                jiLogManager.logText(documentName, "p86: Print PageN...");
                                            }
                                            if (printZone!=null) {
                                                printZone.setAnnotationShown(false);
                                            }
                                        }
                                        if (printZone!=null && printZone.isOutdated()) {
                                            break;
                                        }
                                    }
                                    if (hasAnnotations && printAnnotationNotes && isBusy3()) {
                                        prepareAnnotationNotes();
                                        boolean notesStarted=false;
                                        AnnotationSet annotations=renderer.getAnnotations();
                                        if (annotations!=null) {
                                            boolean ceModeOff=!renderer.isCeMode();
                                            // Notes here follow loadedPages, so only pages inside
                                            // its length are listed.
                                            for (int index=0;index<loadedPages.length && isBusy3();index++) {
                                                Annotation[] pageAnnotations=annotations.getPageAnnotations(index+1, 8, true, renderer.getAnnotationLayer(),
                                                        renderer.getAnnotationGroup(), ceModeOff, getAnnotationFilter());
                                                int length=pageAnnotations.length;
                                                String[] labels=new String[length];
                                                String[] contents=new String[length];
                                                for (int i=0;i<length;i++) {
                                                    labels[i]=pageAnnotations[i].getLabel();
                                                    contents[i]=pageAnnotations[i].getContent();
                                                }
                                                if (length>0) {
                                                    if (!notesStarted) {
                                                        delegate.beginNotes(settings);
                                                        notesStarted=true;
                                                    }
                                                    int pageCount=getPageCount();
                                                    delegate.addNotes(settings, index+1, labels, contents, pageCount);
                                                }
                                            }
                                            if (notesStarted) {
                                                delegate.endNotes();
                                            }
                                        }
                                    }
                                    // The page frame is switched off again so later output is not
                                    // framed.
                                    printZone.setPageFrame(false, 0, 0, 0, 0, false, false);
                                    printCurrent=false;
                                } else {
                                    // Without a delegate or annotations, only the list of loaded
                                    // pages is handed over, and the current page is printed by the
                                    // step below.
                                    printZone.setPrintedPages(renderer.getLoadedPages());
                                }
                            }
                            if (printZone!=null && printZone.isOutdated()) {
                                break;
                            }
                            if (printCurrent && isBusy3()) {
                                int pageCount=getPageCount();
                                // The separator for the current page uses its 0-based index.
                                printSeparatorPage(job, delegate, flags, allPages, getPageNumber()-1, getPageUrlText(getPageNumber()-1), pageCount);
                                // With keepPrintZone the zone is not moved to the current page and
                                // prints what it already shows.
                                if (!keepPrintZone) {
                                    int pageNumber=getPageNumber();
                                    printZone.prepareForPrint();
                                    printZone.handleClick(pageNumber, 2);
                                }
                                if (isBusy3()) {
                                    if (trace) {
                                        jiLogManager.logText(documentName, "p86: Print PageO...");
                                    }
                                    if (delegate!=null && hasAnnotations) {
                                        printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), fit, allPages, printOffset, null, gray);
                                    } else {
                                        printZone.printPageTo(job, null, job.getGraphics(), flags, job.getPageDimension(), fit, allPages,
                                                printOffset, null, gray);
                                    }
                                    if (printZone!=null) {
                                        printZone.setAnnotationShown(false);
                                    }
                                    if (trace) {
                                        jiLogManager.logText(documentName, "p86: Print PageP...");
                                    }
                                }
                            }
                        }
                        // Cleared once more after each copy, whichever branch printed it.
                        if (printZone!=null) {
                            printZone.setAnnotationShown(false);
                        }
                    }
                } catch (Exception e) {
                    success=false;
                    MessageDialogs.showExceptionAt(e, "Print Problem", view, 5, null, documentName);
                }
                try {
                    if (!aborted && !closed) {
                        if (renderer!=null) {
                            renderer.setCopyCount(7);
                        }
                        if (overlay!=null) {
                            overlay.setCopyCount(7);
                        }
                    }
                } catch (Exception e) {}
                setStatusMessage("");
            } finally {
                routeKey(new ViewEvent(this, 11, getPageNumber()));
                try {
                    // Errors from ending the job are logged rather than thrown, so the remaining
                    // cleanup still happens.
                    if (job!=null) {
                        job.end();
                    }
                } catch (Exception e) {
                    jiLogManager.handleException(documentName, e);
                }
                try {
                    if (printZone!=null) {
                        printZone.endPrint();
                        // A kept print zone is ended, but its images, annotations and pages are
                        // left in place.
                        if (!keepPrintZone) {
                            printZone.releaseImages();
                            printZone.releaseAnnotations();
                            printZone.releasePages();
                            printZone.releaseAll();
                        }
                        printZone=null;
                    }
                } catch (Exception e) {}
                closeSession();
                if (trace) {
                    jiLogManager.logText(documentName, "p86: Print CloseA...");
                }
                Environment.restoreEnvironment();
                if (trace) {
                    jiLogManager.logText(documentName, "p86: Print CloseB...");
                }
                try {
                    if (renderer!=null) {
                        renderer.setPrinting(false);
                    }
                    if (overlay!=null) {
                        overlay.setPrinting(false);
                    }
                } catch (Exception e) {}
                int printedCount=1;
                try {
                    if (printZone!=null) {
                        printedCount=printZone.getPrintedPageCount();
                    }
                } catch (Exception e) {}
                // The finish is reported as successful only when no exception occurred and the run
                // was not aborted.
                view.onPrintFinished(printedCount, success && !aborted);
                // The status message differs between an aborted run and a completed one.
                if (aborted) {
                    setStatusMessage(getMessage(382) + ".");
                } else {
                    setStatusMessage(getMessage(381) + ".");
                }
                // Clearing printThread and aborted returns the view to its idle state for the next
                // print.
                printThread=null;
                aborted=false;
                if (renderer!=null) {
                    renderer.setEnabled(true);
                }
                if (overlay!=null) {
                    overlay.setEnabled(true);
                }
                routeKey(new ViewEvent(this, 11, getPageNumber()));
            }
            // Elapsed time is logged only at trace level 11.
            if (jiLogManager.isTrace(11)) {
                jiLogManager.logText(documentName, "Print took " + (System.currentTimeMillis() - startTime) + "ms");
            }
        }

      private final void printSeparatorPage(PrintJob printJob, PrintDelegate pageFormat, int pageCount, boolean isRgb, int page,
         String filename, int totalPages) {
         try {
            boolean pagePrinted2 = false;

            if (overlay3 != null) {
               // The requested page is kept so the model reports it, 1-based, even when page 0 is
               // printed in its place.
               int sourcePage = page;

               // An annotation entry whose text ends with "-" marks the page as not printable.
               if (page < annotationObjects.length && annotationObjects[page] != null
                  && !annotationObjects[page].toString().endsWith("-"))
                  pagePrinted2 = true;

               // the first printable page stands in for a missing one, once per job
               if (pagePrinted2 == false && firstPagePrinted == false) {
                  firstPagePrinted = true;

                  if (page > 0 && annotationObjects != null && page < totalPages
                     && annotationObjects[0] != null
                     && annotationObjects[0].toString().endsWith("-") == false) {
                     pagePrinted2 = true;
                     page = 0;
                  }
               }

               if (page < annotationObjects.length && pagePrinted2 && isBusy3()) {
                  firstPagePrinted = true;

                  overlay3.beginPrintPage();
                  // Pages are 0-based here but 1-based for the overlay, so index 2 selects page 3.
                  overlay3.handleClick(page + 1, 2);
                  overlay3.setLabel2(filename);
                  overlay3.getImageModel().pageNumber = sourcePage + 1;

                  // With a page format and annotations, no Graphics is passed, and the session is
                  // flushed after each page.
                  if (pageFormat != null && hasAnnotations) {
                     overlay3.printPageTo(printJob, pageFormat, null, pageCount, pageFormat.getPageDimension(), true,
                        isRgb, 0, null, false);

                     DocumentView.this.flushSession();
                  } else
                     overlay3.printPageTo(printJob, pageFormat, printJob.getGraphics(), pageCount, printJob
                        .getPageDimension(), true, isRgb, 0, null, false);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
}

   class NativePrintTask implements Runnable {
      DocumentView owner = null;
      boolean useCurrentPage = false, printAll = false;
      PrintJob printJob = null;
      PrintDelegate delegate = null;
      int firstPage = 0;
      boolean[] pageSelection = null;
      boolean collate = true, reverseOrder = false;
      boolean[] pageRange = null;
      boolean manualFeed = false, duplexMode = false, preview = true;
      int copyCount = 1;
      ImagePanel image = null;
      app.image.PrintTask suppliedTask = null;

      public NativePrintTask(DocumentView owner, ImagePanel image, PrintJob printJob, PrintDelegate delegate,
         boolean printZoomedPage, boolean all, int firstPage, boolean[] pageSelection,
         boolean manualFeed, boolean duplexMode, int copyCount, app.image.PrintTask suppliedTask) {
         this.suppliedTask = suppliedTask;
         this.image = image;
         this.printJob = printJob;
         this.delegate = delegate;
         this.owner = owner;
         this.useCurrentPage = printZoomedPage;
         this.firstPage = firstPage;
         this.pageSelection = pageSelection;
         this.manualFeed = manualFeed;
         this.duplexMode = duplexMode;
         this.copyCount = copyCount;
      }

      public void run() {
         try {
            if (suppliedTask == null)
               activePrintTask = new app.image.PrintTask();
            else
               activePrintTask = suppliedTask;

            ImagePanel printPanel = (ImagePanel)renderer;
            String pageTitle = null;

            if (useCurrentPage && isZoomed())
               pageTitle = getDisplayTitleWithCount( getZoomLevel(true));
            else if (firstPage > 1)
               pageTitle = getDisplayTitleWithCount(firstPage);
            else
               pageTitle = getDisplayTitleWithCount(0);

            activePrintTask.configure(
               image, overlay3, annotationObjects, printPanel, overlay, owner,
               useCurrentPage, printAll, firstPage, pageSelection, manualFeed,
               duplexMode, settings, owner, documentName,
               settings.isOptionSet(DocumentFlags.PRINT), pageTitle);

            // A caller-supplied task runs on this thread. A newly created one first asks for
            // confirmation and then prints on its own thread.
            if (activePrintTask == suppliedTask) {
               suppliedTask.run();
            } else if (activePrintTask.confirmPrint()) {
               printThread = new NamedTask(documentName, activePrintTask);
               // The document is reloaded before the print thread starts.
               if (overlay3 != null)
                  loadDocument(owner);

               printThread.start();
            } else {
               if (jiLogManager.isTrace(35))
                  jiLogManager.logText(documentName, "User cancelled native print dialog (Java 2)");
               // Declining the print dialog still reports the job as finished, so the view can
               // leave print mode.
               onPrintFinished(1, false);
            }
         } catch (Exception ee) {
            ee.printStackTrace();
         } finally {
            printJob = null;
            delegate = null;
            owner = null;
            image = null;
            nativePrintTask = null;
         }
      }
   }

   class PrintRunner implements Runnable {
      boolean printAll = false;
      int firstPage = 0;
      boolean[] pageSelection = null;
      boolean enabled = false, closeJob = false, partial = false;

      public PrintRunner(boolean printAll, int firstPage, boolean[] pageSelection, boolean enabled, boolean extended,
         Object pageFormat, boolean closeJob) {
         this.printAll = printAll;
         this.firstPage = firstPage;
         this.pageSelection = pageSelection;
         this.enabled = enabled;
         this.closeJob = closeJob;
         this.partial = extended;

         // Starting a print disables interaction and sends event 12. Any other request re-enables
         // it and sends event 13.
         if (enabled) {
            routeKey(new ViewEvent(this, 12, (getPageCount())));

            if (renderer != null)
               renderer.setEnabled(false);

            if (overlay != null)
               overlay.setEnabled(false);
         } else {
            routeKey(new ViewEvent(this, 13, (getPageCount())));

            if (renderer != null)
               renderer.setEnabled(true);

            if (overlay != null)
               overlay.setEnabled(true);
         }
      }

      public void run() {
         try {
            printInternal(printAll, firstPage, pageSelection, enabled, partial, settings, null);
            pageSelection = null;
         } catch (Exception jex) {
            onPrintFinished(1, false);

            // A NullPointerException is only logged. Other failures are shown to the user in a
            // dialog.
            if (!(jex instanceof NullPointerException)) {
               MessageDialogs.showExceptionAt(jex, "Printing", null, 30, null, documentName);
            } else {
               jiLogManager.handleException(documentName, jex);
            }
         } finally {
            disposed4 = false;
            // Failures while restoring the environment are ignored so that the cleanup below still
            // runs.
            try {
               if (closeJob == true) 
                  Environment.restoreEnvironment();
            } catch (Exception ee) {
            }

            // The view is re-enabled and event 11 is sent only when no PrintTask is still set.
            if (printTask == null) {
               if (renderer != null)
                  renderer.setEnabled(true);

               if (overlay != null)
                  overlay.setEnabled(true);

               routeKey(new ViewEvent(this, 11, (getPageCount())));
            }
         }
      }
   }

   class PageWorker implements Runnable, Task {
      int pending = 0;
      boolean stopped = false;

      public PageWorker() {
         synchronized (this) {
            // The constructor counts as one request, so run() generates once without waiting for
            // start2().
            pending++;
         }
      }

      public void start2() {
         synchronized (this) {
            pending++;
            notify();
         }
      }

      private synchronized int pendingCount() {
         return pending;
      }

      private synchronized void clearPending() {
         pending = 0;
      }

      public void run() {
         try {
            while (!GeneralUtil.isSecondFlagSet(documentName) && isDocumentReady() == false && !stopped) {
               try {
                  // The count is cleared before generating. Any start2() that arrives during
                  // generateThumbs() raises it again and causes another pass rather than being
                  // lost.
                  while (pendingCount() > 0) {
                     clearPending();

                     if (jiLogManager.isTraceTime()) {
                        jiLogManager.logTime(documentName, "Gen page (0)...");
                     }

                     generateThumbs();

                     if (jiLogManager.isTraceTime()) {
                        jiLogManager.logTime(documentName, "Gen page done.");
                     }
                  }

                  // The check and the wait share the monitor that start2() and finish() use. A
                  // notify cannot slip in between them, and the 500 ms timeout re-tests the flags
                  // anyway.
                  synchronized (this) {
                     if (pendingCount() <= 0 && !GeneralUtil.isSecondFlagSet(documentName) && isDocumentReady() == false && !stopped) {
                        wait(500);
                     }
                  }
               } catch (Throwable e) {
                  jiLogManager.handleException(documentName, e);
               }
            }
         } finally {
            // Clearing pageWorker on every exit lets a new worker be created later.
            pageWorker = null;
         }
      }

      public void finish() {
         synchronized (this) {
            stopped = true;
            notify();
         }
      }
   }

   private class PageRun implements Runnable {
      int pageNumber = 1;
      boolean force = true;

      public PageRun(int pageNumber, boolean force) {
         this.pageNumber = pageNumber;
         this.force = force;
      }

      public void run() {
         try {
            // Page changes are serialized on syncLock only while a reader is open and no network
            // operation is flagged. Otherwise setPage2 runs unsynchronized.
            if (reader != null && !networkBusy) {
               if (jiLogManager.isTrace(33)) {
                  jiLogManager.logText(documentName, "doc: page-run synchronizing");
               }

               synchronized (syncLock) {
                  if (jiLogManager.isTrace(33)) {
                     jiLogManager.logText(documentName, "doc: page-run synchronized");
                  }

                  setPage2(pageNumber, force);

                  if (jiLogManager.isTrace(33)) {
                     jiLogManager.logText(documentName, "doc: page-run end synchronized");
                  }
               } 
            } else
               setPage2(pageNumber, force);

         } catch (Throwable e) {
            jiLogManager.handleException(documentName, e);
         } finally {
            // The render lock is released and all waiters are woken even when setPage2 throws.
            // Otherwise threads waiting on renderLock would block indefinitely.
            synchronized (renderLock) {
               renderLock.setValue(false);
               renderLock.notifyAll();
            }

            pageThread = null;
         }
      }
   }

    // ------------------------------------------------------------------ members the view calls on
    // itself and the other files call on it

    /**
     * Whether the panel paints through an offscreen buffer; init turns it off, so update paints
     * the contents straight to the screen.
     */
    private boolean doubleBuffered = false;

    /**
     * Whether the view draws its pages for PDF output; the PDF book printer sets it around each
     * page it prints.
     */
    private boolean pdfMode = false;

    /**
     * The options the view's pages are drawn into a PDF with.
     */
    public final PdfOptions pdfOptions = new PdfOptions();

    /**
     * Options for drawing the view's pages into a PDF.
     */
    public static class PdfOptions {
        private boolean pdfMode = false;

        public void setPdfMode(boolean on) {
            this.pdfMode = on;
        }
    }

    private final void setDoubleBuffering(boolean on) {
        this.doubleBuffered = on;
    }

    @Override
    public boolean isDoubleBuffered() {
        return this.doubleBuffered;
    }

    public final boolean isDarkMode() {
        return this.darkMode;
    }

    public final boolean isPdfMode() {
        return this.pdfMode;
    }

    public final void setPdfMode(boolean on) {
        this.pdfMode = on;
    }

    /**
     * Shows the text in the view's status strip.
     */
    public final void setStatusMessage(String text) {
        setStatus(text, false);
    }

    /**
     * The renderer's annotations; null without a renderer or when it fails.
     */
    public final AnnotationSet getAnnotations() {
        try {
            if (this.renderer == null) {
                return null;
            }
            return this.renderer.getAnnotations();
        } catch (Exception e) {
            return null;
        }
    }

    public final boolean isTiled() {
        if (this.renderer != null) {
            return this.renderer.isTiled();
        }
        return false;
    }

    public final boolean isFitToPage() {
        if (this.renderer != null) {
            return this.renderer.isFitToPage();
        }
        return false;
    }

    /**
     * Whether the renderer shows thumbnails; setThumbsEnabled switches them there.
     */
    private final boolean isThumbsVisible() {
        return this.renderer != null && this.renderer.getThumbnailState();
    }

    /**
     * Turns the page and thumbnail generation of the view on or off; an open passes the
     * renderer's thumbnail state.
     */
    private final void updateView(boolean on) {
        this.active2 = on;
    }

    /**
     * Records the page a page change goes to, before setPage2 works on it.
     */
    private final void preparePage(int page) {
        this.pendingPage = page;
    }

    /**
     * Hands the viewer to the parts of the view that report to it.
     */
    private final void applyViewer(DocumentViewer viewer) {
        if (this.overlay != null) {
            this.overlay.setViewer(viewer);
        }
        if (this.toolbar != null) {
            this.toolbar.setViewer(viewer);
        }
        if (this.history != null) {
            this.history.setViewer(viewer);
        }
    }

    private final void setFileName(String name) {
        this.fileName = name;
    }

    /**
     * Simple mode is the viewer's compact mode.
     */
    private final boolean isSimpleMode() {
        return this.settings != null && this.settings.isCompactMode();
    }

    /**
     * Whether the open document comes through a stream filter.
     */
    private final boolean isStreaming() {
        return this.filter instanceof StreamFilter;
    }

    /**
     * Whether the renderer holds annotations already, so that an automatic load is not made
     * again.
     */
    private final boolean annotationsLoaded() {
        return this.renderer != null && this.renderer.hasAnnotations();
    }

    /**
     * Lays the view out again for a filter whose pages follow the view's size; the caller then
     * updates the pages.
     */
    private final void beginResize() {
        layoutLater();
    }

    /**
     * Credentials for the document requests: the user part of the viewer's base address
     * (http://user:password@host/...), which the connection does not send by itself.
     */
    private final String getCredentials() {
        URL base = Environment.getBaseUrl(documentName);
        return base != null ? base.getUserInfo() : null;
    }

    /**
     * Extra request headers for the document requests: the viewer's language as Accept-Language
     * when useAcceptLanguageHTTPHeader is set.
     */
    private final String getRequestHeaders() {
        return DocumentParameters.getSetting(documentName, DocumentParameters.useAcceptLanguageHTTPHeader)
                ? "Accept-Language: " + java.util.Locale.getDefault().toLanguageTag() : null;
    }

    /**
     * The body of the document requests: none, so they are sent as GET.
     */
    private final String getRequestBody() {
        return null;
    }

    /**
     * Ends a save: clears the status line the server save shows.
     */
    private final void finishSave() {
        Environment.setStatusMessage(null);
    }

    /**
     * Opens the store that remembers whether the page range hint was shown.
     */
    private final void loadHintStore() {
        if (this.hintStore == null) {
            this.hintStore = new ji.fileio.SettingsStore(this.documentName);
        }
    }

    /**
     * Ends the page the print delegate has open, so that the notes start on pages of their own.
     */
    private final void prepareAnnotationNotes() {
        flushSession();
    }

    /**
     * The filter the notes are taken through: the view sets none, so every visible note of a page
     * is printed.
     */
    private final annotate.api.AnnotationFilter getAnnotationFilter() {
        return null;
    }
}
