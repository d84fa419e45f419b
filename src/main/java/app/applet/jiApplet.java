package app.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.net.URL;
import java.util.Hashtable;

import ji.applet.support.ShutdownTarget;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import app.document.DocEvent;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.document.PageList;
import ji.document.pool.DocumentPoolFactory;
import ji.ext.HangEventQueuePatch;
import ji.ext.jiQuickStart;
import app.graphic.GraphicSupport;
import app.graphic.MessageDialogs;
import ji.fileio.AppletBounds;
import ji.fileio.DocumentStore;
import ji.fileio.FileHandle;
import ji.secure.EncryptedParameters;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.OrderedProperties;
import app.util.PlatformInfo;
import ji.v1base.jiAppletContainer;
import ji.v1event.AppEventSink;

import valritor.logging.jiLogManager;
import valritor.logging.jiTraceParameterProvider;
import valritor.util.AppletCallback;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.TextArea;
import ji.applet.support.AppletSupport;
import ji.applet.support.JavaShutdownHandler;
import ji.applet.support.JsShutdownHandler;
import ji.ext.IeShutdownListener;
import version.res.VersionInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import app.document.DocumentConfig;
import ji.fileio.CacheDirectory;
import ji.sec.SecurityProperties;
import ji.v1event.AppEvent;
import app.document.DocumentData;
import app.document.DocumentFileHandler;
import version.res.MessageFile;
import version.res.Messages;
import version.res.ProductMessages;
import version.res.ResourceLoader;
import app.util.Environment2;
import app.util.UrlCodec;
import valritor.res.ResourceContext;
import valritor.util.LoadStatus;
import valritor.util.ProductInfo;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Vector;
import ji.v1event.CompletionListener;
import valritor.util.AnnotationManager;
import valritor.util.Decoder;
import java.util.Locale;
import ji.applet.support.AppletLog;
import app.awt.ComponentUtils;
import ji.document.pool.DocumentPoolItem;
import ji.document.pool.cache.DocumentPool;
import app.font.FontDefaults;
import app.font.FontFactory;
import ji.logging.jiLogger;
import app.util.DefaultColorScheme;
import ji.v1event.EventQueue2;
import java.awt.Graphics;
import java.util.StringTokenizer;
import ji.adjustment.AdjustmentModel;
import app.document.DocumentFlags;
import app.graphic.MessagePanel;
import app.util.ReflectiveInvoker;
import java.lang.reflect.Method;
import java.util.Enumeration;
import app.util.FilePath;
import ji.applet.support.JsCallBridge;
import netscape.javascript.JSException;
import netscape.javascript.JSObject;
import valritor.util.StringUtil;
import java.awt.Container;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import valritor.io.DirectoryLister;
import app.annotate.Annotation;
import app.annotate.AnnotationSettings;
import ji.pool.DefaultPoolConfig;

/**
 * Applet lifecycle entry point. init, start and stop each run their worker either under the
 * dispatch lock and then appletLock, or directly, depending on useDispatchLock.
 *
 * Applet container that hosts the document viewer. It receives application events, serves as the
 * applet callback for list parsing, and supplies trace parameters to the logger.
 *
 * Applet that hosts one DocumentViewer. Each String field holds a raw applet parameter, and null
 * means the parameter was not given, so the viewer default is kept.
 *
 * Applet container that configures a document viewer from applet parameters and relays viewer
 * events to page script handlers, other applets, a server handler and a click URL.
 *
 * Applet that hosts the document viewer and passes events on to
 * JavaScript handlers in the page.
 *
 * Applet container hosting a DocumentViewer. main also runs it standalone in a window, or as a
 * batch tester over a directory tree.
 *
 * Commands called from JavaScript. Most do nothing until isReady6() is true, and commands that
 * change documents also require a permissions.check level.
 *
 * Applet exposed to page script. Almost every accessor first checks isReady6(): before that a
 * setter does nothing and a getter returns a fixed default (false, "", null or a number). A false
 * result can therefore mean "not ready" as well as "off". Each call is traced under category 31
 * with a ">JS:" prefix.
 */
@SuppressWarnings("deprecation")
public class jiApplet extends jiAppletContainer implements AppEventSink, AppletCallback, jiTraceParameterProvider {
    /**
     * Gives focus to the document viewer once the container is ready and a viewer exists,
     * otherwise to the container itself. A main quickstart window, where closed is set, never
     * requests focus.
     */
    final class FocusRequester implements Runnable {
        @Override
        public void run() {
            if (!jiApplet.this.closed) {
                if (jiApplet.this.isReady6()) {
                    if (jiApplet.this.document != null) {
                        jiApplet.this.document.requestFocus();
                    } else {
                        // jiApplet.super calls the jiAppletContainer implementation directly and
                        // bypasses any override in this class.
                        jiApplet.super.requestFocus();
                    }
                } else {
                    jiApplet.super.requestFocus();
                }
            }
        }
    }

    public static interface DocumentListener {
        public void enqueue(DocEvent evt);
    }

    /** Text data holder class. */
    private class StringHolder {
        String name = null;
    }
    public static final boolean SHUTDOWN_DIALOG_CODE_ON = true;
    public static final int NORTH = 0;
    public static final int EAST = 1;
    public static final int SOUTH = 2;
    public static final int WEST = 3;
    private int containerType = 0;
    private int containerVersion = 0;
	/** Parent window, consulted when the applet is resized to 0x0 */
    private Window parentWindow = null;
    /**
     * Static, so a single store is shared by every instance of this class in the VM. Callers get a
     * per-log-name view from openDocumentStore rather than this object.
     */
    private static DocumentStore documentStore;
    public static final Object EventProcessorLOCK = new Object();
    public static final int FULLPAGE = 0;
    public static final int THUMBS_WEST = 1;
    public static final int THUMBS_NORTH = 2;
    public static final int THUMBS_EAST = 3;
    public static final int THUMBS_SOUTH = 4;
    public static final int THUMBS_ONLY = 5;
    public static final int TWO_PAGE = 6;
    public static final String PARAM_ENCRYPTED_PARAMETERS = "encConfig";
    public static final int SCALE_FTOH = 0;
    public static final int SCALE_FTOW = 1;
    public static final int SCALE_BEST_FIT = 2;
    public static final int SCALE_ZOOM = 3;
    /**
     * Marks "no document"; loadConfiguration tests documentIndex against the same value, -1.
     */
	/**
	 * Index value passed when no specific index applies.
	 */
    private final int noIndex = -1;
    private final int firstIndex = 1;
	// Applet components
	/** The Document being displayed */
	/** The main viewer compnent */
	/**
	 * This stays null until a viewer is attached. Each accessor checks isReady6 before it
	 * touches it.
	 */
    private DocumentViewer document = null;
    private DocumentPoolFactory.PooledDocument pool = null;
    static DocumentPoolFactory.GlobalDocumentPool appletPool;
    private boolean documentPoolEnabled = false;
    private Applet parentApplet = null;
    private String language = null;
    private String description = null;
    private String filename = null;
    private String baseFilename = null;
    private String pageCount = null;
    private String fileList = null;
    private String fileDir = null;
    private String defaultMessage = null;
    private String title = null;
    private String toString;
    private String hyperlink = null;
    private String eventFilterParam = null;
    private String pageNumber = null;
    private String[] names = null;
    private String[] pageParams = null;
    private String[] extraParams = null;
    private String[] docThumbParams = null;
    private String[] backParams = null;
    private String backgroundImagePage = null;
    private String adVersion = null;
    private String backUrlParam = null;
    private String[] backArgs = null;
    private String loadUrlParam = null;
    private String[] docParams = null;
    private StringHolder holder = new StringHolder();
    private String cacheKey = null;
    private String[] cachedLines = null;
    private String[] altNames = null;
    private String[] annotationTypes = null;
    private String annotationKey = null;
    private String[] indexParams = null;
    private String[] documentIndexParams = null;
    private String indexList = null;
    private String documentIndexList = null;
    private String closeUrlParam = null;
    private String[] pageLabelColorParams = null;
    private String[] errorCodes = null;
    private String[] docThumbLabelParams = null;
    private String[] thumbLabelColorParams = null;
    private String[] docThumbLabelColorParams = null;
    private String[] bar1ButtonParams = null;
    private String[] bar2ButtonParams = null;
    private String[] bar3ButtonParams = null;
    private String[] bar4ButtonParams = null;
    private String cookieName = null;
    private String printingFontSize = null;
    private String printingFontName = null;
    private String printingFontBold = null;
    private String printingNotesFontName = null;
    private String printingNotesFontSize = null;
    private String printingNotesTitleFontSize = null;
    private String printingColorHeader = null;
    private String printingNotesText = null;
    private String printNoteAnnotation = null;
    private String enhance = null;
    private String enhanceMode = null;
    private String enhanceKey = null;
    private String border = null;
    private String invert = null;
    private String rotation = null;
    private String[] pageRotationParams = null;
    private String annotationTextBold = null;
    private String thumbsText = null;
    private String flip = null;
    private String areaZoomEnabled = null;
    private String areaZoom = null;
    private String areaCrop = null;
    private String fileBase = null;
    private String docBase = null;
    private String bundleText = null;
    private String yScroll = null;
    private String keepAlive = null;
    private String keepAliveTime = null;
    private String emptyStickyNotesEnabled = null;
    private String areaZoomSticky = null;
    private String areaCropSticky = null;
    private String draggingEnabled = null;
    private String enhanceButton = null;
    private String newWindowButtons = null;
    private String fileName = null;
    private String baseUrl = null;
    private String allButtons = null;
    private String progressBar = null;
    private String hideAnnotationToolbar = null;
    private String allMenus = null;
    private String allKeys = null;
    private String eventHandler = null;
    private String eventHandlerParam = null;
    private String serverEventInterest = null;
    private String serverEventHandler = null;
    private String serverFileMonitor = null;
    private String logHandler = null;
    private String documentId = null;
    private String imageParam = null;
    private String imageTypeParam = null;
    private String clickTarget = null;
    private String resourcePath = null;
    private String serviceTransformation = null;
    private String annotationClip = null;
    private String autoScroll = null;
    private String adjustOptions = null;
    private String adjustControls1 = null;
    private String adjustControls4 = null;
    private String adjustControls8 = null;
    private String adjustControls24 = null;
    private String adjustBars = null;
    private String brightness = null;
    private String contrast = null;
    private String frameUrl = null;
    private String luminance = null;
    private String cachePath = null;
    private String centerX = null;
    private String centerY = null;
    private String keepPageAdjustments = null;
    private String keepDocumentAdjustments = null;
    private String defaultPrintDoc = null;
    private String defaultRotateDoc = null;
    private String defaultTransformDoc = null;
    private String defaultAutoLimitPDFResolution = null;
    private String autoLimitPDFResolutionValue = null;
    private String highMemTrigger = null;
    private String defaultPDFPixelDepth = null;
    private String defaultPDFResolution = null;
    private String textFileFont = null;
    private String adjustFontScale = null;
    private String defaultFontHeight = null;
    private String fileButtons = null;
    private String fileButtonOpen = null;
    private String fileButtonClose = null;
    private String fileButtonSave = null;
    private String fileKeys = null;
    private String fileKeyOpen = null;
    private String fileKeyClose = null;
    private String fileKeySave = null;
    private String cacheDecomp = null;
    private String newWindowKey = null;
    private String flipOptions = null;
    private String infoOptions = null;
    private String helpURL = null;
    private String helpTarget = null;
    private String saveAllOptions = null;
    private String magOptions = null;
    private String zoom100Options = null;
    private String zoom100 = null;
    private String zoom = null;
    private String fileMenus = null;
    private String fileMenuOpen = null;
    private String fileMenuClose = null;
    private String fileMenuSave = null;
    private String menuNewWindow = null;
    private String imageButtons = null;
    private String visibleImageButtons = null;
    private String docsHome = null;
    private String visibleImageKeys = null;
    private String imageMenus = null;
    private String visibleImageMenus = null;
    private String invertButtons = null;
    private String invertKeys = null;
    private String invertMenus = null;
    private String pageButtons = null;
    private String pageKeys = null;
    private String errorMessage = null;
    private String pageMenus = null;
    private String selectMenus = null;
    private String quickStartAllowed = null;
    private String quickstartURL = null;
    /**
     * Stays false unless the launchQuickstart parameter holds a non-empty value.
     */
    private boolean launchQuickstart = false;
    private boolean allShutdownDialogsDisabled = false;
    private boolean disableShutdownFix = false;
    /**
     * Checked after the quickstart window is set up. When true, the rest of loadConfiguration is
     * skipped.
     */
    private boolean closed = false;
    private int quickstartLaunchHandle = 0;
    private String printOriginalSizeOverride = null;
    private String printButtons = null;
    private String printKeys = null;
    private String printMenus = null;
    private String printStickyMenus = null;
    private String printMonoAllowed = null;
    private String printMono = null;
    private String viewButtons = null;
    private String viewButtonsDetail = null;
    private String viewKeys = null;
    private String zoomKeys = null;
    private String viewMenus = null;
    private String cacheMenus = null;
    private String helpMenus = null;
    private String preferenceMenus = null;
    private String scrollbars = null;
    private String statusBarParam = null;
    private String backColor = null;
    private String edition = null;
    private String[] foreColors = null;
    private String activeColor = null;
    private String activeColor1 = null;
    private String activeColor2 = null;
    private boolean modifying = false;
    private boolean modified = false;
    private String mayScript = null;
    private String states = null;
    private String crc32checksumFile = null;
    private String emptyClipboardOnClose = null;
    private String traceFinalize = null;
    private String traceDestination = null;
    private String cabbase = null;
    private String archive = null;
    private String appName = null;
    private String width = null;
    private String height = null;
    private String mode = null;
    private String combine = null;
    private String keepScroll = null;
    private String magFactor = null;
    private String magBounds = null;
    private String fullPrint = null;
    private String docCompare = null;
    private String defaultLinkViewer = null;
    private String printJobName = null;
    private String rightMouseEmulator = null;
    private String printAcceleratorSuppressMessages = null;
    private String keyOo = null;
    private String keyOp = null;
	/** Permission check made before any JavaScript access. */
    private SecurityPolicy permissions;
    private String processKeys = null;
    private String toolbarStyle = null;
    private String autoPaging = null;
    private String autoPagingAlways = null;
    private String autoPagingTime = null;
    private String companyName = null;
    private String productName = null;
    private String productUrl = null;
    private String resEmail = null;
	/** Text of the last exception raised while calling an event handler */
    private String eventHandlerError = null;
    private String cabBase = null;
    private String archiveName = null;
    private String rulerUnits = null;
    private String angleUnits = null;
    private String dialogParam = null;
    private String annotateEdit = null;
    private String defaultAnnotationFont = null;
    private String annotationFont = null;
    private String annotationFontHeight = null;
    private String textFont = null;
    private String textFontHeight = null;
    private ConfigStore settings = null;
    private String annotationStart = null;
    private String annotationCache = null;
    private String annotationNoteSize = null;
    private String annotationSave = null;
    private String annotationSaveServlet = null;
    private String annotationSavePost = null;
    private String annotationPostPrefix = null;
    private String annotationFile = null;
    private String annotationTemplate = null;
    private String annotationEncoding = null;
    private boolean linkEnabled = false;
    private String annotationDblClick = null;
    private String[] annotationDefaultLineColor = null;
    private String[] annotationDefaultFillColor = null;
    private String annotationAllowHideAll = null;
    private String securityDialogJar = null;
    private String[] annotationInputKeyMapping = null;
    private String annotationLocalSave = null;
    private String showPrintStatus = null;
    private String[] annotationStamp = null;
    private String[] annotationStampProperties = null;
    private String userId = null;
    private String userAdmin = null;
    private boolean imageSaveAllowed = false;
    private String imageSave = null;
    private String imageSaveServlet = null;
    private String imageSavePost = null;
    private String primaryFlag = null;
    ExitButton exitButton = null;
    GraphicSupport graphicSupport = null;
  /**
   * null means the viewer fills the applet; see updateViewerBounds.
   */
    private Rectangle innerBounds = null;
	/** Pages set from JavaScript */
    Object[] pageObjects = null;
    URL[] separatorUrls = null;
    String[] errorText = null;
    String[] replaceText = null;
    Object[] savedPages = null;
    String[] labelTexts = null;
    Color[] labelColors = null;
    String[] altLabelTexts = null;
    Color[] altLabelColors = null;
    String[] docLabelTexts = null;
    Color[] docLabelColors = null;
	// Rotations collected by setRotationArray and handed to the viewer by applyRotationArray
    int[] rotations = null;
    private String noDirectDraw = null;
    private String defaultAnnotationSelection = null;
    private String annotationPropertyDelimiter1 = "<";
    private String annotationPropertyDelimiter2 = ">";
    private String annotationPropertyDelimiter3 = "=";
    private boolean useDefaultDelimiters = false;
    private boolean opening = false;
    private boolean traceEnabled = false;
    private boolean destroyed2 = false;
    private int initCount = 0;
    private boolean commandsOpen = true;
    private boolean skipInit = false;
    private boolean encryptionErrorReported = false;
    private String showTags = null;
    private String saveButtonToServer = null;
    private String newColor = null;
    private String acceleratorOption = null;
    private String acceleratorMode = null;
    private Dimension appletSize = null;
    private boolean scriptEnabled = false;
	/** Whether we have parsed the mayScript parameter. */
    private boolean scriptChecked = false;
	/** Set to true once destroy has started */
    private boolean destroying = false;
	/** Set while stopping, so event handlers do not report errors */
    private boolean pendingOpen = false;
    /**
     * Static so it outlives this instance. Once the local installation has been removed, any later
     * start in the same VM shows the restart prompt and exits instead of running.
     */
    private static boolean restartRequired = false;
    private boolean shuttingDown = false;
    private boolean destroyed = false;
    private String overlayAdjustmentX = null;
    private String overlayAdjustmentY = null;
    private String overlayAdjustmentUnits = null;
    private String overlayAdjustmentStep = null;
    private String overlayRotationAdjustment = null;
    private String overlayBackgroundAdjustmentX = null;
    private String overlayBackgroundAdjustmentY = null;
    private String overlayBackgroundRotationAdjustment = null;
    private String overlayBackgroundAdjustmentUnits = null;
    private String overlayBackgroundAdjustmentStep = null;
    private String overlayRotationOriginX = null;
    private String overlayRotationOriginY = null;
    private String overlayBackgroundRotationOriginX = null;
    private String overlayBackgroundRotationOriginY = null;
    private String overlayRotationDegrees = null;
    private String overlayBackgroundRotationDegrees = null;
    private String overlayRotationUnits = null;
    private String overlayBackgroundRotationUnits = null;
    private String overlayRotationCentre = null;
    private String overlayBackgroundRotationCentre = null;
    private String imageAdjustmentPermissions = null;
    private String[] optionValues;
    private String[] optionNames;
    private String[] optionDefaults;
    private String[] settingValues;
    private String[] settingNames;
    private String[] settingDefaults;
    private String[] argumentValues;
    private String[] argumentNames;
    private String[] argumentDefaults;
    private String[] extraArgs;
    private String[] extraNames;
    private String[] extraNamesC;
    private String[] fieldList4;
    private String[] fieldList5;
    private String[] errorList;
    private String[] fieldList7;
    private String[] fieldList8;
    private String[] fieldList9;
    private String[] remainingValues;
    private String[] remainingNames;
    private LoggingThread commandLock = null;
	// delayed command interface
    private CommandProcessor commandProcessor = null;
    private app.applet.CommandProcessor eventDispatcher = null;
    private boolean eventsEnabled = true;
    private boolean inlineDestroy = true;
    private boolean disposed = false;
    private OrderedProperties cache = null; // cache of parameters
    private ObjectList eventFilterTable = null;
    private ObjectList eventAcceptTable = null;
	// list of parameters retrieved from applet HTML
    public Hashtable htmlParamsList = new Hashtable();
    private boolean quickMode = false;
    private boolean localCopyPresent = false;
    private static boolean timingEnabled = false;
    private static boolean traceParams = false;
    private static boolean paramsLogged = false;
    private static String paramsLogName = null;
    private static ObjectList paramTracker = new ObjectList("jiApplet1");
    private static int debugLevel = 0;
    private static int instanceCount = 1;
    private boolean eventPending = false;
	/** String gets filled if a User event handler offers a response */
    private String eventResponse = null;
    private jiQuickStart quickStart = null;
    private ShutdownTarget shutdownHandler;
    public HangEventQueuePatch java_1_3_hangEventQueuePatch;
    private EncryptedParameters encryptedParameters;
    private boolean encryptedMode = false;
    String logName = null;
    PageList currentDoc;
    private final Object dispatchLock = new Object();
    /**
     * Used by every instance when USE_STATIC_APPLET_DISPATCH_LOCK is true. Otherwise
     * appletDispatchLock is used.
     */
    static final Object sharedDispatchLock = new Object();
    final Object appletDispatchLock = new Object();
  /**
   * When false, setBounds resizes the applet but leaves the viewer's placement alone.
   */
    boolean updateInnerBoundsOnResize = true;
    private static boolean firstInstance = true;
    Rectangle oldBounds = new Rectangle();
    Rectangle newBounds = new Rectangle();

    /**
     * Returns one lock shared by all instances or one lock per instance, depending on
     * USE_STATIC_APPLET_DISPATCH_LOCK, which is read on every call. Changing the flag while
     * dispatches are in progress lets two callers hold different locks at the same time.
     */
    private Object getDispatchLock() {
        if (jiLogManager.isTrace(4)) {
            jiLogManager.logText(this.logName, "Requesting dispatch lock");
        }
        if (USE_STATIC_APPLET_DISPATCH_LOCK) {
            return sharedDispatchLock;
        }
        return this.appletDispatchLock;
    }
    /**
     * This flag is public and mutable. Set it before any instance dispatches, because
     * getDispatchLock reads it on each call.
     */
	/**
	 * Static, so one instance's init changes it for every instance. Only the exact parameter
	 * values "true" and "false" change it; any other value keeps the current setting.
	 */
    public static boolean USE_STATIC_APPLET_DISPATCH_LOCK = false;

    /**
     * Runs at most once per instance. The flag is set even when binding or applying the system
     * properties throws, so a failed attempt is not retried. System properties are applied only
     * when SYSTEM_PROPERTIES_ENABLED is true.
     */
    private final void initCaches() {
        if (!this.cachesInitialized) {
            try {
                bindHandler(DocumentParameters.SYSTEM_PROPERTIES_ENABLED);
                bindHandler(DocumentParameters.SYSTEM_PROPERTIES);
                if (ConfigStore.getBoolean(DocumentParameters.SYSTEM_PROPERTIES_ENABLED, this.logName)) {
                    PlatformInfo.setSystemProperties(ConfigStore.getString(DocumentParameters.SYSTEM_PROPERTIES, this.logName));
                }
            } catch (Exception e) {
            }
            this.cachesInitialized = true;
        }
    }
    private boolean cachesInitialized = false;

    public boolean isInterfaceOK() {
        return true;
    }

    public jiApplet() {
        this(nextInstanceNumber());
    }

    /**
     * Synchronized so that concurrent default constructions never receive the same number.
     * Numbering starts at 1, giving the log names "-a1", "-a2" and so on.
     */
    private static synchronized int nextInstanceNumber() {
        int i = instanceCount;
        instanceCount = i + 1;
        return i;
    }

    /**
     * logName is assigned first because every later step keys per-instance state by it. This form
     * does not touch instanceCount, so passing a number that is already in use gives the same log
     * name as that instance. setParentApplet(this) makes the delegating getters below fall through
     * to the superclass until a host applet is supplied.
     */
    public jiApplet(int instanceNumber) {
        this.logName = "-a" + instanceNumber;
        this.settings = DocumentParameters.getConfig(this.logName, true);
        GeneralUtil.setParentObject(this, this.logName);
        jiLogManager.resetLogTimes(this.logName);
        setParentApplet(this);
        GeneralUtil.registerFlags(this.logName);
        GeneralUtil.setFlag0(this.logName, false);
        // The listener reads document at the moment of denial. That field is null until a document
        // viewer exists.
        this.permissions = new SecurityPolicy(this.logName, new SecurityPolicy.DenialListener() {
            @Override
            public void onDenied(String message) {
                MessageDialogs.showError(message, jiApplet.this.document, jiApplet.this.logName);
            }
        });
    }

    /**
     * Returns the counter itself, which is the next number to be handed out: after two default
     * constructions it is 3. Instances built with an explicit number do not advance it.
     */
    public final int getInstanceCount() {
        return instanceCount;
    }

    public final String getInstanceId() {
        return this.logName;
    }

    /**
     * When a handle is given, writes a timestamped line ending in CRLF, encoded with the platform
     * default charset. Otherwise it falls back to the log manager. Every exception is swallowed so
     * logging never fails the caller.
     */
    private static final void logToStream(String logId, FileHandle fileHandle, String text) {
        try {
            if (fileHandle != null) {
                fileHandle.write((GeneralUtil.getHostInfo() + ": " + text + "\r\n").getBytes());
            } else {
                jiLogManager.logText(logId, text);
            }
        } catch (Exception e) {
        }
    }

    public void setInstallationPath(String installationPath) {
        GeneralUtil.setCachePath(installationPath);
    }

    /**
     * The argument is cast to Applet, so anything else throws ClassCastException. Null is accepted
     * and makes getActualApplet return this.
     */
    public void setParentApplet(Object parentApplet) {
        this.parentApplet = (Applet) parentApplet;
    }

    public final void setUsingCustomClassLoader(boolean usingCustomClassLoader) {
        GeneralUtil.setClLoaded(usingCustomClassLoader);
    }

    /**
     * Builds the jiQuickStart helper at most once, and only when quickstart is enabled for this
     * instance. An unreadable preference falls back to useJVM false. A constructor failure leaves
     * quickStart null, so a later call tries again.
     */
    public void initQuickstart() {
        if (jiQuickStart.isEnabled(this.logName)) {
            if (jiLogManager.isTrace(1)) {
                jiLogManager.logText(this.logName, "QuickStart Applet: initQuickstart");
            }
            try {
                if (this.quickStart == null) {
                    boolean useJVM = false;
                    try {
                        useJVM = new AppletBounds(this.logName).getQuickstartPreference(false);
                    } catch (Exception e) {
                        if (jiLogManager.isTrace(1)) {
                            jiLogManager.logText(this.logName, "QuickStart Applet: unable to read quickstart preference");
                        }
                    }
                    this.quickStart = new jiQuickStart(this, this.logName, useJVM, !this.closed);
                }
            } catch (Exception e2) {
                this.quickStart = null;
                e2.printStackTrace();
            }
            if (jiLogManager.isTrace(1)) {
                jiLogManager.logText(this.logName, "QuickStart Applet: initQuickstart help = " + this.quickStart);
            }
        }
    }

    public final jiQuickStart getQuickstart() {
        return this.quickStart;
    }

    /**
     * closed is set to true only in initMainQuickstartWindow, for the main quickstart window.
     */
    public final boolean isMainQuickstartWindow() {
        return this.closed;
    }

    public final int getQuickstartLaunchHandle() {
        return this.quickstartLaunchHandle;
    }

    /**
     * quickStart is cleared only after releaseResources returns. If that call throws, the
     * reference is kept and the exception is printed.
     */
    public void shutdownQuickstart() {
        if (jiQuickStart.isEnabled(this.logName)) {
            if (jiLogManager.isTrace(1)) {
                jiLogManager.logText(this.logName, "QuickStart Applet: shutdownQuickstart help = " + this.quickStart);
            }
            try {
                if (this.quickStart != null) {
                    this.quickStart.releaseResources(this.logName);
                }
                this.quickStart = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final Applet getActualApplet() {
        if (this.parentApplet != null) {
            return this.parentApplet;
        }
        return this;
    }

    public static void setCachedMessageInfo(byte[] message, String fileName) {
        GeneralUtil.setFallbackData(message, fileName);
    }

    public static void setCachedLocalsInfo(byte[] locals) {
        GeneralUtil.setLocaleData(locals);
    }

    public static void setCachedVersionInfo(byte[] versions) {
        version.res.ResourceLoader2.setCachedVersionInfo(versions);
    }

    public static void setCachedLicInfo(byte[] lics) {
        GeneralUtil.setSecondaryData(lics);
    }

    /**
     * When no separate host applet is set, the call goes to super, since calling getCodeBase on
     * _this would recurse into this method. The three overrides below follow the same pattern.
     */
    @Override // java.applet.Applet
    public URL getCodeBase() {
        Applet _this = getActualApplet();
        if (_this == this) {
            return super.getCodeBase();
        }
        if (_this != null) {
            return _this.getCodeBase();
        }
        if (jiLogManager.isTrace(11)) {
            jiLogManager.logText(this.logName, "Unable to retrieve codebase");
        }
        return null;
    }

    @Override // java.applet.Applet
    public AppletContext getAppletContext() {
        Applet _this = getActualApplet();
        if (_this == this) {
            return super.getAppletContext();
        }
        if (_this != null) {
            return _this.getAppletContext();
        }
        return null;
    }

    @Override // java.applet.Applet
    public URL getDocumentBase() {
        Applet _this = getActualApplet();
        if (_this == this) {
            return super.getDocumentBase();
        }
        if (_this != null) {
            return _this.getDocumentBase();
        }
        return null;
    }

    /**
     * Nothing is shown while status output is suppressed for this instance.
     */
    @Override // java.applet.Applet
    public void showStatus(String msg) {
        if (!GeneralUtil.isStandalone(this.logName)) {
            Applet _this = getActualApplet();
            if (_this == this) {
                super.showStatus(msg);
            } else if (_this != null) {
                _this.showStatus(msg);
            }
        }
    }

    /**
     * initCaches runs first so system properties are applied before any settings group binds. Only
     * a failure while binding OPTIONAL_SETTINGS is tolerated. An exception from any other group
     * leaves the groups after it unbound and reaches the caller.
     */
    private final void applyDocumentSettings() {
        initCaches();
        bindHandler(DocumentParameters.DOCUMENT_SETTINGS);
        bindHandler(DocumentParameters.VIEW_SETTINGS);
        bindHandler(DocumentParameters.DISPLAY_SETTINGS);
        bindHandler(DocumentParameters.PAGE_SETTINGS);
        bindHandler(DocumentParameters.COLOR_SETTINGS);
        bindHandler(DocumentParameters.IMAGE_SETTINGS);
        bindHandler(DocumentParameters.SCALE_SETTINGS);
        bindHandler(DocumentParameters.ZOOM_SETTINGS);
        try {
            bindHandler(DocumentParameters.OPTIONAL_SETTINGS);
        } catch (Exception e) {
        }
        bindHandler(DocumentParameters.PRINT_SETTINGS);
        bindHandler(DocumentParameters.ANNOTATION_SETTINGS);
        bindHandler(DocumentParameters.TOOLBAR_SETTINGS);
        bindHandler(DocumentParameters.MENU_SETTINGS);
        bindHandler(DocumentParameters.KEY_SETTINGS);
        bindHandler(DocumentParameters.CACHE_SETTINGS);
        bindHandler(DocumentParameters.FONT_SETTINGS);
    }

    /**
     * Reads the startup switches: pooling, tracing, shutdown dialogs and main quickstart window
     * mode. STARTUP_SETTINGS is bound last. Each parameter read sits in its own try, so one
     * malformed value does not stop the rest. The binding calls outside those blocks can still
     * throw.
     */
    private final void readStartupParameters() {
        try {
            // Any failure here is ignored and leaves documentPoolEnabled at its previous value,
            // which is false as constructed.
            this.documentPoolEnabled = parseBooleanParam(getParameterWithDefault("documentPool", null));
        } catch (Exception e) {
        }
        // Tracing is set up with this instance as its parameter provider before TRACE_SETTINGS is
        // bound. The isTrace checks and log lines later in this method run after it.
        jiLogManager.initTrace(this.logName, this);
        bindHandler(DocumentParameters.TRACE_SETTINGS);
        try {
            String code = getParameter("shutdownDialogCode");
            if (!GeneralUtil.isEmpty(code)) {
                // DocumentViewer.annotationsAllowed is static, so the last instance to read this
                // parameter sets it for every viewer. A missing or empty value resets it to false.
                DocumentViewer.annotationsAllowed = parseBooleanParam(code);
            } else {
                DocumentViewer.annotationsAllowed = false;
            }
            if (DocumentViewer.annotationsAllowed) {
                jiLogManager.logText(this.logName, "Shutdown dialog code enabled");
            }
        } catch (Exception e2) {
        }
        try {
            String dialogsDisabled = getParameterWithDefault("disableShutdownDialogs", null);
            // A missing or empty value means false. Any other value goes through
            // parseBooleanParam, and if that throws, the field keeps its current value.
            if (dialogsDisabled == null || dialogsDisabled.length() <= 0) {
                this.allShutdownDialogsDisabled = false;
            } else {
                this.allShutdownDialogsDisabled = parseBooleanParam(dialogsDisabled);
            }
        } catch (Exception e3) {
        }
        try {
            String fixDisabled = getParameterWithDefault("disableShutdownFix", null);
            if (fixDisabled == null || fixDisabled.length() <= 0) {
                this.disableShutdownFix = false;
            } else {
                this.disableShutdownFix = parseBooleanParam(fixDisabled);
            }
        } catch (Exception e4) {
        }
        // This must run before the closed check below, because it is what sets closed for the main
        // quickstart window.
        initMainQuickstartWindow();
        if (!this.closed) {
            Environment.getInstance().initialize();
        }
        bindHandler(DocumentParameters.STARTUP_SETTINGS);
    }

    /**
     * Puts this instance into main quickstart window mode when the mainQuickstartWindow parameter
     * is true. It turns quickstart on in the config, then marks and registers the window. Every
     * exception is swallowed.
     */
    private final void initMainQuickstartWindow() {
        try {
            String quickstartMainWindow = getParameterWithDefault("mainQuickstartWindow", null);
            if (quickstartMainWindow != null && parseBooleanParam(quickstartMainWindow)) {
                if (jiLogManager.isTrace(1)) {
                    jiLogManager.logText(this.logName, "QuickStart Applet: enabling (mainwin)");
                }
                ConfigStore.setBoolean(DocumentParameters.QUICKSTART_ENABLED, true, this.logName);
                // The window is marked and registered only if isEnabled still reports true after
                // the flag has been set.
                if (jiQuickStart.isEnabled(this.logName)) {
                    // closed marks the main quickstart window. isMainQuickstartWindow returns it,
                    // FocusRequester skips focus when it is set, readStartupParameters skips
                    // Environment initialization, and initQuickstart passes its negation to
                    // jiQuickStart.
                    this.closed = true;
                    // An explicit launchHandle parameter takes precedence. The document base query
                    // string is read only when that parameter is absent, and the handle stays 0 if
                    // neither supplies one.
                    String launchHandle = getParameterWithDefault("launchHandle", null);
                    if (launchHandle != null) {
                        this.quickstartLaunchHandle = parseIntParam(launchHandle);
                    } else {
                        this.quickstartLaunchHandle = 0;
                        try {
                            URL docBase = getDocumentBase();
                            if (docBase != null) {
                                String docBaseParam = Environment.getQueryString(docBase, this.logName);
                                if (docBaseParam != null) {
                                    // With a query string of "a=1&launchHandle=42&b=2", begin
                                    // points just past "launchHandle=" and end stops at the next
                                    // "&", so "42" is parsed. When the handle is the last pair,
                                    // end falls back to the string length.
                                    int start = docBaseParam.indexOf("launchHandle=");
                                    if (start > -1) {
                                        int begin = start + "launchHandle=".length();
                                        int end = docBaseParam.indexOf("&", begin);
                                        if (end == -1) {
                                            end = docBaseParam.length();
                                        }
                                        this.quickstartLaunchHandle = parseIntParam(docBaseParam.substring(begin, end));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            jiLogManager.handleException(this.logName, e);
                        }
                    }
                    jiQuickStart.registerMainWindow(this.logName);
                }
            }
        } catch (Exception e2) {
        }
    }

	private final Object appletLock = new Object();

	// when true, the lifecycle workers run while holding the dispatch lock and the applet lock
	private static boolean useDispatchLock = true;

	/**
	 * Tries the JS handler first. The Java handler is only created when no handler exists yet, so
	 * a JS handler always takes precedence. The IE listener can only be attached to whichever
	 * handler ended up installed.
	 */
	private void installShutdownHandlers() {
		boolean success = false;
        if (!disableShutdownFix && ConfigStore.getBoolean(DocumentParameters.enableJsShutdownHandler, logName)) {
			if (shutdownHandler == null) {
                Applet applet = getActualApplet();
                if (applet instanceof Applet) {
					Object win = getJSWindow();
            		shutdownHandler = AppletSupport.createJsShutdownHandler(logName, applet, this, win, containerVersion);
					if (shutdownHandler != null) {
						AppletLog.trace(logName, "JS shutdown handler installed successfully");
						ensureCommandThread(); // make sure a working thread is ready
						success = true;
					}
					else {
						AppletLog.trace(logName, "Problem with JS shutdown handler - null");
					}
				}
				else {
					AppletLog.trace(logName, "Problem with JS shutdown handler - can't obtain parent applet");
				}
			}
			else {
				AppletLog.trace(logName, "Not installing JS shutdown handler - something already registered");
			}
        } else {
			AppletLog.trace(logName, "Not installing JS shutdown handler - not enabled");
		}

		// No Java handler is installed once shutdown has begun, whether it was flagged globally or
		// by this applet's stop.
		if (!isAppletShuttingDown() && !shuttingDown) {
			if (!allShutdownDialogsDisabled && !disableShutdownFix && shutdownHandler == null) {
				if (JavaShutdownHandler.isContainerSupported(containerType, containerVersion, logName)) {
					AppletLog.trace(logName, "Installing Java shutdown handler");
					shutdownHandler = new JavaShutdownHandler(logName, parentWindow, containerType, containerVersion);
					if (java_1_3_hangEventQueuePatch != null) {
						AppletLog.trace(logName, "Setting shutdown listener");
						((JavaShutdownHandler) shutdownHandler).setEventQueuePatch(java_1_3_hangEventQueuePatch);
					}
				}
				else {
					AppletLog.trace(logName, "Not installing Java shutdown handler - invalid container type");
				}
			}
			if (disableShutdownFix) {
				AppletLog.trace(logName, "Not installing shutdown fix - disabled by parameter");
			}
		}
		else {
			AppletLog.trace(logName, "Not installing Java shutdown handler - applet is already shutting down");
		}

		// Decide whether shutdown dialogs may be shown.
		boolean enableDialogs = false;
		if (allShutdownDialogsDisabled) {
			AppletLog.trace(logName, "Shutdown dialog: all shutdown dialogs disabled");
            enableDialogs = false;
		} else if (ConfigStore.getBoolean(DocumentParameters.enableAllShutdownDialogs, logName)) {
			AppletLog.trace(logName, "Shutdown dialog: all shutdown dialogs enabled override");
			// Logs the value the handler would have given, so the override can be compared against
			// it.
			AppletLog.trace(logName, "Shutdown dialog: answer would have been " + (shutdownHandler == null ? false : shutdownHandler.isSupported()));
            enableDialogs = true;
		} else {
            if (shutdownHandler != null) {
                enableDialogs = shutdownHandler.isSupported();
            }
		}
        // Shutdown in progress wins over every earlier choice, including the enable-all override.
        if (isAppletShuttingDown()) {
			AppletLog.trace(logName, "Turning off shutdown dialogs - viewer is already shutting down");
            enableDialogs = false;
        }
        GeneralUtil.setShutdownDialogsEnabled(logName, enableDialogs);
        // The IE listener is only attempted while not closed.
        if (!closed) {
            // Needs both the parameter and one of these two container types. Nothing is attached
            // when no handler exists, and failures are only logged.
            if (ConfigStore.getBoolean(DocumentParameters.enableIeShutdownHandler, logName) && (containerType == 5 || containerType == 3)) {
				if (jiLogManager.isTrace(11) || jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "Attempting to install IE shutdown handler");
				}
				try {
					if (shutdownHandler != null) {
						if (jiLogManager.isTrace(11) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "Setting IE shutdown handler on EP4");
						}
						IeShutdownListener ieListener = new IeShutdownListener(this, logName);
						shutdownHandler.setCallback(ieListener);
					}
				}
				catch (Exception ex) {
					if (jiLogManager.isTrace(11) || jiLogManager.isTrace(4)) {
						jiLogManager.logText(logName, "Unable to install IE shutdown handler: " + ex.getMessage());
					}
				}
			}
		}
		else {
			if (jiLogManager.isTrace(2) || jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "Not installing IE shutdown handler, this is a quickstart instance");
			}
		}
	}

	@Override
	public void init() {
		try {
			String name = Thread.currentThread().getName();
			// A failed version lookup is ignored, and the thread name then carries no version.
			try {
				String version = VersionInfo.getVersion(logName, false);
				name = name + " " + version;
			}
			catch (Throwable ex) {
			}
			String threadName = name + " " + logName;
			Thread.currentThread().setName(threadName);
			// Parameters are read before the lock flag is consulted, so the
			// useStaticAppletDispatchLock parameter affects this init.
			readStartupParameters();
			applyDocumentSettings();
			String val = getParameterWithDefault("useStaticAppletDispatchLock", null);
			if ("false".equals(val)) {
				USE_STATIC_APPLET_DISPATCH_LOCK = false;
			}
			else if ("true".equals(val)) {
				USE_STATIC_APPLET_DISPATCH_LOCK = true;
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "init start " + Thread.currentThread().getName() + " " + logName);
			}
			if (jiLogManager.isTraceNet() || jiLogManager.isTrace(18)) {
				jiLogManager.logText(logName, "Applet Init");
			}
			parentWindow = AppletSupport.findParentWindow(logName, getActualApplet());
			// Without a parent window, init returns before any worker runs. start and stop also
			// return early on a null parentWindow, so the applet stays inert.
			if (parentWindow == null) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "parent container null, aborting");
				}
				return;
			}
			containerType = AppletSupport.getContainerType(logName, parentWindow);
			containerVersion = AppletSupport.getContainerVersion(containerType, parentWindow, logName);
			if (!disableShutdownFix && AppletSupport.isHangFixNeeded(containerType, containerVersion)) {
				if (parentWindow != null) {
					if (jiLogManager.isTrace(4)) {
						jiLogManager.logText(logName, "Installing 1.3 hang fix");
					}
					AppletSupport.installHangFix(logName, containerType, parentWindow, this);
				}
			}
			else if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "Not installing 1.3 hang fix - disabled by disableShutdownFix=true");
			}
			commandsOpen = true;
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
					|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
				if (useDispatchLock) {
					jiLogManager.logText(logName, "init synchronizing...");
				}
				else {
					jiLogManager.logText(logName, "init pre-start...");
				}
			}
			// Lock order is dispatch lock, then appletLock, in init, start and stop alike.
			// Reversing it in one place risks deadlock with another.
			if (useDispatchLock) {
				synchronized (getDispatchLock()) {
					if (jiLogManager.isTrace(33)) {
						jiLogManager.logText(logName, "init synchronized 1");
					}
					synchronized (appletLock) {
						if (jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "init synchronized 2");
						}
						initWorker();
						if (jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "init end synchronized");
						}
					}
				}
				if (jiLogManager.isTrace(33) || jiLogManager.showClose) {
					jiLogManager.logText(logName, "init released dispatch lock");
				}
			}
			else {
				initWorker();
			}
		}
		catch (Exception ex) {
			jiLogManager.handleException(logName, ex);
			return;
		}
		finally {
			if (jiLogManager.isTraceNet()) {
				jiLogManager.logText(logName, "Applet Init done");
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "init end " + Thread.currentThread().getName() + " " + logName);
			}
		}
	}

	private void initWorker() {
		try {
			GeneralUtil.setInitializing(true);
			GeneralUtil.resetState();
			disposed = false;
			if (timingEnabled) {
				jiLogManager.setTrace(39, true);
				jiLogManager.logTime(logName, "Start1");
			}
			if (!disposed) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
					jiLogManager.logText(logName, "initA shuttingDown=" + GeneralUtil.isSecondFlagSet(logName));
				}
				// In direct mode initialize runs on this thread. Otherwise it is queued as command
				// 44 and runs later on the command thread.
				if (GeneralUtil.isAlwaysTrue2()) {
					inlineDestroy = false;
				}
				// quickMode selects the branch in stopWorker. It is set on every init, and is
				// false only where the platform requires a full stop.
				quickMode = true;
				if (PlatformInfo.isFullStopRequired()) {
					quickMode = false;
				}
				if (!inlineDestroy) {
					initialize();
				}
				else {
					addCommand(new DocEvent(44));
				}
			}
			else {
				setLayout(new BorderLayout());
				TextArea area = new TextArea("A previous version of viewONE needed to be removed which has just been completed.\nPlease restart your browser to use viewONE",
						2, 1, TextArea.SCROLLBARS_NONE);
				area.setEditable(false);
				add(area, "Center");
				validate();
			}
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
				jiLogManager.logText(logName, "initC shuttingDown=" + GeneralUtil.isSecondFlagSet(logName));
			}
		}
		catch (Throwable ex) {
			throw ex;
		}
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
				|| jiLogManager.isTrace(33)) {
			jiLogManager.logText(logName, "init complete.");
		}
	}

	/**
	 * Returns "" when trace is off, when the handler is not a JS handler, or on any failure.
	 * Dialogs are offered unless all shutdown dialogs are disabled.
	 */
	public String onBeforeUnload(String browserLanguage) {
		try {
			AppletLog.trace(logName, ">JS: onBeforeUnload()");
			if (!traceEnabled || !(shutdownHandler instanceof JsShutdownHandler)) {
				return "";
			}
			return ((JsShutdownHandler) shutdownHandler).onBeforeUnload(browserLanguage, commandProcessor, !allShutdownDialogsDisabled);
		}
		catch (Throwable ex) {
			AppletLog.trace(logName, ">JS: onBeforeUnload() FAILED: " + ex.getMessage());
			return "";
		}
	}

	/**
	 * Same guards and "" fallback as onBeforeUnload.
	 */
	public String onBeforeUnloadResponse(boolean answer) {
		try {
			AppletLog.trace(logName, ">JS: onBeforeUnloadResponse(" + answer + ")");
			if (!traceEnabled || !(shutdownHandler instanceof JsShutdownHandler)) {
				return "";
			}
			return ((JsShutdownHandler) shutdownHandler).onBeforeUnloadResponse(answer);
		}
		catch (Throwable ex) {
			AppletLog.trace(logName, ">JS: onBeforeUnloadResponse(" + answer + ") FAILED: " + ex.getMessage());
			return "";
		}
	}

	@Override
	public void start() {
		try {
			// Cleared here so that a stop after a restart is not taken as a repeated stop.
			shuttingDown = false;
			// Parameters are read again on every start, not just in init.
			readStartupParameters();
			applyDocumentSettings();
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "start start " + Thread.currentThread().getName() + " " + logName);
			}
			if (parentWindow == null) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "parent container null, aborting");
				}
				return;
			}
			if (jiLogManager.isTraceNet()) {
				jiLogManager.logText(logName, "Applet Start");
			}
			GeneralUtil.appletStarted(logName);
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
					|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
				if (useDispatchLock) {
					jiLogManager.logText(logName, "start synchronizing...");
				}
				else {
					jiLogManager.logText(logName, "start pre-start...");
				}
			}
			if (useDispatchLock) {
				synchronized (getDispatchLock()) {
					synchronized (appletLock) {
						if (jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "start synchronized");
						}
						startWorker();
						if (jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "start end synchronized");
						}
					}
				}
				if (jiLogManager.isTrace(33) || jiLogManager.showClose) {
					jiLogManager.logText(logName, "start released dispatch lock");
				}
			}
			else {
				startWorker();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		finally {
			if (jiLogManager.isTraceNet()) {
				jiLogManager.logText(logName, "Applet Start done");
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "start end " + Thread.currentThread().getName() + " " + logName);
			}
		}
	}

	private void startWorker() {
		if (jiLogManager.isTrace(11)) {
			jiLogManager.logText(logName, "startWorker called");
		}
		try {
			try {
				// The document is told it is running again before any startup work. Failures here
				// are ignored.
				if (document != null) {
					document.setAppletStopped(false);
				}
			}
			catch (Exception ex) {
			}
			if (!disposed) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
					jiLogManager.logText(logName, "start");
				}
				// Same split as in initWorker. Startup runs inline, or is queued as command 45.
				if (!inlineDestroy) {
					runStartup();
				}
				else {
					addCommand(new DocEvent(45));
				}
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
					jiLogManager.logText(logName, "start done");
				}
			}
		}
		catch (Exception ex) {
		}
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
				|| jiLogManager.isTrace(33)) {
			jiLogManager.logText(logName, "start complete.");
		}
	}

	@Override
	public void stop() {
		try {
			if (jiLogManager.isTraceNet()) {
				jiLogManager.logText(logName, "Applet Stop");
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "stop start " + Thread.currentThread().getName() + " " + logName);
			}
			if (parentWindow == null) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "parent container null, aborting");
				}
				return;
			}
			// Guards against repeated stop calls until start clears the flag. The finally block
			// still runs on these early returns.
			if (shuttingDown) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "stop already called, returning");
				}
				return;
			}
			shuttingDown = true;
			// With pooling enabled, the shared shutting-down flag is left unset.
			if (!documentPoolEnabled) {
				GeneralUtil.setFlag1(logName, true);
			}
			if (shutdownHandler != null) {
				shutdownHandler.setShuttingDown(true);
			}
			try {
				if (document != null) {
					document.setAppletStopped(true);
				}
			}
			catch (Exception ex) {
				jiLogManager.handleException(logName, ex);
			}
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
					|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "stop pre-start...");
			}
			// The locked path passes false. The unlocked path passes true, which makes stopWorker
			// interrupt the command processor first and is also handed to destroy2.
			if (useDispatchLock) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
						|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "stop synchronizing...");
				}
				synchronized (getDispatchLock()) {
					synchronized (appletLock) {
						if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
								|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "stop synchronized");
						}
						stopWorker(false);
						if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
								|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "stop end synchronized");
						}
					}
				}
				if (jiLogManager.isTrace(33) || jiLogManager.showClose) {
					jiLogManager.logText(logName, "stop released dispatch lock");
				}
			}
			else {
				stopWorker(true);
			}
		}
		catch (Throwable ex) {
			jiLogManager.handleException(logName, ex);
			return;
		}
		finally {
			// Runs on every exit, including the early returns above. So requestStop, shutdown
			// and stopFinished may be called more than once, and stopFinished is also called from
			// stopWorker's finally.
			if (commandProcessor != null) {
				commandProcessor.requestStop();
			}
			if (eventDispatcher != null) {
				eventDispatcher.shutdown(false);
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "stopFinished called in stop()");
			}
			if (shutdownHandler != null) {
				shutdownHandler.detach();
			}
			if (jiLogManager.isTraceNet()) {
				jiLogManager.logText(logName, "Applet Stop Done");
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "stop end " + Thread.currentThread().getName() + " " + logName);
			}
		}
	}

	/**
	 * z requests interrupting the command processor before anything else. In quick mode the steps
	 * are: stop processing, stop2, stopped handling, destroy2. Otherwise stop2 runs inline, or is
	 * queued as command 46.
	 */
	private void stopWorker(boolean wait) {
		try {
			if (wait && commandProcessor != null) {
				commandProcessor.requestStop();
			}
			if (!disposed) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
						|| jiLogManager.isTraceTime() || jiLogManager.isTrace(2) || jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "stop quick=" + quickMode);
					jiLogManager.logText(logName, "stop useCommandQueue=" + inlineDestroy);
				}
				GeneralUtil.prepareStop();
				if (!quickMode) {
					if (!inlineDestroy) {
						new Frame("test").setBounds(100, 100, 300, 100);
						stop2();
					}
					else {
						addCommand(new DocEvent(46));
					}
				}
				else {
					// The command processor is halted before stop2 and destroy2 run on this
					// thread.
					if (commandProcessor != null) {
						commandProcessor.requestStop();
					}
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop1");
					}
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop2");
					}
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop3");
					}
					stop2();
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop4");
					}
					// Stopped handling needs a document and is skipped when the static skip flag
					// is set.
					boolean handleStop = document != null;
					if (DocumentViewer.skipAppletStopHandling) {
						handleStop = false;
					}
					if (handleStop) {
						doAppletStopped();
					}
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop5");
					}
					destroy2(wait);
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop6");
					}
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
							|| jiLogManager.isTraceTime()) {
						jiLogManager.logText(logName, "A-Stop7");
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "stopFinished called in stopWorker");
			}
			if (shutdownHandler != null) {
				shutdownHandler.detach();
			}
		}
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
				|| jiLogManager.isTrace(33)) {
			jiLogManager.logText(logName, "stop complete.");
		}
	}

	/**
	 * Runs the stopped handling at most once per document (guarded by isStopHandled), and never
	 * while pooling is enabled. Failures are only printed.
	 */
	private final void doAppletStopped() {
		try {
			if (document != null && !document.isStopHandled()) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
						|| jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "doAppletStopped3 ");
				}
				if (!documentPoolEnabled) {
					document.handleAppletStopped();
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * After this, parentWindow is null, so start and stop return at their early checks.
	 */
	private void clearReferences() {
		parentWindow = null;
		commandProcessor = null;
		eventDispatcher = null;
		parentApplet = null;
	}

	private static boolean synchronizeDispatch = true;

	/** destroy method. */
	@Override
	public void destroy() {
		try {
			if (jiLogManager.isTraceNet() || jiLogManager.showClose) {
				jiLogManager.logText(logName, "Applet Destroy");
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "destroy start " + Thread.currentThread().getName() + " " + logName);
			}
			// The finally block below still runs after this early return, so shutdown
			// notification, reference clearing and pool flushing happen even when no parent window
			// was ever set.
			if (parentWindow == null) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "parent container null, aborting");
				}
				return;
			}
			// Only the first call reaches releaseResources; a repeated call still runs the whole
			// finally block again.
			if (this.destroyed) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "destroy already called, returning");
				}
				return;
			}
			this.destroyed = true;
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
				jiLogManager.logText(logName, "JVM-destroy1");
			}
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
					|| jiLogManager.isTrace(33) || jiLogManager.isTrace(4)) {
				if (synchronizeDispatch) {
					jiLogManager.logText(logName, "destroy synchronizing...");
				} else {
					jiLogManager.logText(logName, "destroy pre-start..");
				}
			}
			if (synchronizeDispatch) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
					jiLogManager.logText(logName, "JVM-destroy2");
				}
				// lock the dispatch lock first, then the destroy lock
				synchronized (getDispatchLock()) {
					if (jiLogManager.isTrace(33) || jiLogManager.showClose) {
						jiLogManager.logText(logName, "destroy synchronized 1");
					}
					synchronized (dispatchLock) {
						if (jiLogManager.isTrace(33) || jiLogManager.showClose || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "destroy synchronized 2");
						}
						releaseResources(true);
						if (jiLogManager.isTrace(33) || jiLogManager.showClose || jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "destroy end synchronized");
						}
					}
				}
				if (jiLogManager.isTrace(33) || jiLogManager.showClose) {
					jiLogManager.logText(logName, "destroy released dispatch lock");
				}
			} else {
				// With dispatch synchronization off, resources are released without waiting for a
				// running dispatch to finish.
				releaseResources(true);
			}
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
				jiLogManager.logText(logName, "JVM-destroy3");
			}
		} catch (Throwable e) {
			jiLogManager.handleException(logName, e);
		} finally {
			// shutdown notify:
			try {
				try {
					if (shutdownHandler != null) {
						if (jiLogManager.isTrace(4)) {
							jiLogManager.logText(logName, "notifying shutdown object destroyFinished");
						}
						// Runs even when releasing resources threw, so the shutdown target is
						// always told that destroy has finished.
						shutdownHandler.dispose();
					} else if (jiLogManager.isTrace(4)) {
						jiLogManager.logText(logName, "not notifying shutdown object destroyFinished (null)");
					}
				} catch (Exception e) {
					jiLogManager.handleException(logName, e);
				}
			} finally {
				// Cleared in a finally block, so a failing dispose is never retried by a later
				// destroy call.
				shutdownHandler = null;
				try {
					clearReferences();
				} catch (Throwable e) {
				}
			}
			// ensure settings are released
			try {
				if (ConfigStore.isEnabled(DocumentParameters.CLEANUP_ON_DESTROY, logName)) {
					SecurityProperties.release(this, logName);
				}
				// flush concurrent pool
				try {
					// Each cleanup step below swallows its own failure so that one error cannot
					// skip the remaining steps.
					if (DocumentPoolFactory.isGlobalPoolCreated()) {
						DocumentPoolFactory.getGlobalPool().flush();
					}
				} catch (Throwable e) {
				}
			} finally {
				// With the document pool enabled, shared resources and settings are kept for other
				// users of the pool, and only this instance's cache directory is flushed.
				if (!documentPoolEnabled) {
					try {
						GeneralUtil.releaseResources(logName);
					} catch (Throwable e) {
					}
				} else {
					try {
						CacheDirectory cdir = CacheDirectory.getInstance(logName);

						if (cdir != null) {
							cdir.flush();
						}
					} catch (Throwable e) {
					}
				}
				try {
					GeneralUtil.setParentObject(null, logName);
				} catch (Throwable e) {
				}
				parentApplet = null;
				if (settings != null && !documentPoolEnabled) {
					settings.close();
					settings = null;

				}
			}
			if (jiLogManager.isTraceNet() || jiLogManager.showClose) {
				jiLogManager.logText(logName, "Applet Destroy done");
			}
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "destroy end " + Thread.currentThread().getName() + " " + logName);
			}
		}
	}

	private void releaseResources(boolean interrupt) {
		try {
			// The disposed flag guards against disposing the viewer twice. In quick mode nothing
			// is disposed here at all.
			if (!this.disposed) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
					jiLogManager.logText(logName, "A-Destroy");
				}
				if (!quickMode) {
					if (!inlineDestroy) {
						// dispose without threading
						destroy2(interrupt);
					} else {
						// dispose through the command thread
						addCommand(new DocEvent(47));
					}
				}
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
					jiLogManager.logText(logName, "A-Destroyed");
				}
			}
		} catch (Exception e) {
		}
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose
				|| jiLogManager.isTrace(33)) {
			jiLogManager.logText(logName, "destroy complete.");
		}
	}

	/** performLinkCommand method. @param source source @param name name */
	public final void performLinkCommand(Object source, String name) {
		if (document != null) {
			// The source must be an AppEvent; any other type throws ClassCastException to the
			// caller.
			AppEvent appevent = (AppEvent) source;

			if (linkEnabled) {
				// dispatch to main viewer
				dispatchLinkEvent(appevent, name, document);
				// dispatch to sub-window, if opened:
				if (document.isSubWindowOpen()) {
					// The sub-window viewer is addressed by this applet's own name, not by the
					// name that was passed in.
					dispatchLinkEvent(appevent, this.appName, document.getSubWindowViewer());
				}
			}
		}
	}

	/** getRenderedImageChecksum method. @return rendered image checksum */
	public final String getRenderedImageChecksum() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: getRenderedImageChecksum()");
		}
		// Stays null when tracing is off, the context is closing, there is no viewer, the checksum
		// is -1, or reading it fails. Otherwise it is the checksum in decimal.
		String retval = null;

		if (traceEnabled && !GeneralUtil.isFlagSet(logName)) {
			if (document != null) {
				try {
					long imageSize = document.getImageChecksum();

					if (imageSize != -1L) {
						retval = String.valueOf(imageSize);
					}
				} catch (Exception e) {
					if (jiLogManager.isTrace(31)) {
						jiLogManager.logText(logName,
								traceEnabled + ">JS: getRenderedImageChecksum() failed " + e.getMessage());
					}
				}
				if (jiLogManager.isTrace(31)) {
					jiLogManager.logText(logName, traceEnabled + ">JS: getRenderedImageChecksum() returning " + retval);
				}
			} else if (jiLogManager.isTrace(31)) {
				jiLogManager.logText(logName, traceEnabled + ">JS: getRenderedImageChecksum() null image");
			}
		} else if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: getRenderedImageChecksum() no init");
		}
		return retval;
	}

	private final void dispatchLinkEvent(AppEvent event, String viewerName, DocumentViewer viewer) {
		try {
			if (viewer != null) {
				if (traceEnabled) {
					// Only events with id 49 are handled, and only by viewers that report
					// isLink(); all others are ignored.
					if (event.getType() == 49 && viewer.isLink()) {
						if (jiLogManager.isTrace(31)) {
							jiLogManager.logText(logName, traceEnabled + ">JS: Event link = " + event.getLinkType());
						}
						switch (event.getLinkType()) {
						case 1:
							viewer.setAnnotationValue(event.getName(), event.getValue());
							break;
						case 2:
							viewer.setDocumentKey(event.getData());
							break;
						case 3:
							viewer.applyStatesAsync(event.getName(), event.getFlag());
							break;
						case 4:
							// The result of this query, and of hasPage below, is discarded.
							viewer.hasNamedItem(event.getName());
							break;
						case 5:
							viewer.setFilterText(event.getName());
							break;
						case 6:
							viewer.applyIdm(event.getName());
							break;
						case 7:
							viewer.refreshLayout(event.getFlag());
							break;
						case 8:
							viewer.toggleAutoFit();
							break;
						case 9:
							viewer.localize(event.getName());
							break;
						case 10:
							viewer.deleteItem();
							break;
						case 11:
							viewer.restoreItem();
							break;
						case 12:
							viewer.fitWidth();
							break;
						case 13:
							viewer.fitHeight();
							break;
						case 14:
							viewer.fitActual();
							break;
						case 15:
							viewer.searchText(event.getName(), event.getValue(), event.getOption(), event.getMode());
							break;
						case 16:
							viewer.findText(event.getName());
							break;
						case 17:
							viewer.flushAndSave(event.getFlag(), event.getCount());
							break;
						case 18:
							viewer.hasPage(event.getName(), event.getValue());
							break;
						// template values
						case 19:
						case 20:
						case 21:
						case 22:
						case 23:
						case 24:
						case 25:
						case 26:
							// Types 19 to 26 share one handler, and the link type itself is passed
							// on to select the template.
							viewer.addTemplate(event.getLinkType(), event.getName(), event.getData());
							break;
						case 27:
							viewer.commitText(event.getName());
							break;
						case 28:
							viewer.toggleMode();
							break;
						case 29:
							viewer.showPrintDialog();
							break;
						case 30:
							viewer.resetToolState();
							break;
						case 31:
							viewer.setReadOnly(event.getFlag());
							break;
						case 32:
							viewer.setLabel(event.getName());
							break;
						case 33:
							viewer.setPropertyFlag(event.getName(), event.getProperty());
							break;
						case 34:
							viewer.emailPage(event.getName());
							break;
						case 35:
							viewer.printPage(event.getName());
							break;
						case 36:
							viewer.setShowMenu(event.getFlag());
							break;
						// Unknown link types are ignored without any log entry.
						default:
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures are printed, never passed back to the link sender.
			e.printStackTrace();
		}
	}

	/* Parameters that are always read from the applet tag, even when
	 * parameter decryption is enabled. */
	private boolean isStartupParam(String parameterName) {
		// Names are matched case-insensitively. Any name listed here is read from the applet tag
		// and never from the encrypted parameters.
		if (parameterName.equalsIgnoreCase("encConfig")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("resourcePath")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("mayscript")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("cabbase")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("archive")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("doc")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("docRef")) {
			return true;
		}
		if (parameterName.equalsIgnoreCase("customResource")) {
			return true;
		}
		return false;
	}

	/**
	 * Retrieves a decoded parameter.
	 * @param parameterName parameter
	 * @return decoded value, or null without encrypted parameters
	 */
	public String getParameterDecode(String parameterName) {
		if (encryptedParameters != null) {
			return encryptedParameters.getParameter(parameterName);
		} else {
			return null;
		}
	}

	@Override
	public String getParameter(String name) {
		String retval;

		try {
			// Lookup order: encrypted parameters for non-startup names, then the parent applet,
			// then this applet's own tag.
			if (this.encryptedMode && !isStartupParam(name)) {
				retval = getParameterDecode(name);
			} else if (parentApplet == null) {
				retval = super.getParameter(name);
			} else {
				// The parentApplet == this check prevents endless recursion back into this method.
				if (parentApplet != this) {
					retval = parentApplet.getParameter(name);
				} else {
					retval = super.getParameter(name);
				}
			}
		} catch (Exception e) {
			// retry once on failure
			if (this.encryptedMode && !isStartupParam(name)) {
				retval = getParameterDecode(name);
			} else if (parentApplet == null) {
				retval = super.getParameter(name);
			} else {
				if (parentApplet != this) {
					retval = parentApplet.getParameter(name);
				} else {
					retval = super.getParameter(name);
				}
			}
		}
		try {
			// paramTracker is static, so each name is logged only once for all instances together.
			if (traceParams && retval != null && paramTracker != null) {
				if (!paramTracker.contains(name)) {
					jiLogManager.logText(logName, "TAG: " + name + " = " + retval);
					paramTracker.add(name);
				}
			}
		} catch (Exception e) {
		}
		return retval;
	}

	/** getParameterWithDefault method. @param name name @param defaultValue default
			value @return parameter with default */
	public String getParameterWithDefault(String name, String defaultValue) {
		return lookupParameter(name, defaultValue, true);
	}

	/**
	 * Order: parameter cache, then getParameter, then the default. A cached value hides the tag
	 * value.
	 */
	private String lookupParameter(String name, String defaultValue, boolean javaScriptMode) {
		String retval = null;

		try {
			if (this.cache != null) {
				retval = (String) cache.get(name);
			}
		} catch (Exception e) {
			retval = null;
		}
		if (retval == null) {
			retval = getParameter(name);
			if (retval == null) {
				retval = defaultValue;
			}
		}
		try {
			if (retval != null && javaScriptMode) {
				// The raw value is recorded here, even when it is blank and null is returned
				// below.
				htmlParamsList.put(name, retval);
			}
		} catch (Exception e) {
		}
		try {
			if (traceParams && retval != null && javaScriptMode) {
				if (!paramTracker.contains(name)) {
					jiLogManager.logText(logName, "TAGL: " + name + " = " + retval);
					paramTracker.add(name);
				}
			}
		} catch (Exception e) {
		}
		// Blank values become null, even a blank default: getParameterWithDefault("cabbase", "")
		// returns null when the tag has no value.
		if (GeneralUtil.isBlank(retval)) {
			return null;
		} else {
			return retval;
		}
	}

	private final void addCommand(DocEvent cmd) {
		if (jiLogManager.isTrace(33)) {
			jiLogManager.logText(logName, "add command synchronizing");
		}
		// Uses the same monitor as ensureCommandThread, so creating the thread and enqueuing
		// happen as a single step.
		synchronized (this) {
			if (jiLogManager.isTrace(33)) {
				jiLogManager.logText(logName, "add command synchronized");
			}
			queueCommand(cmd);
			if (jiLogManager.isTrace(33)) {
				jiLogManager.logText(logName, "add command end synchronized");
			}
		}
	}

	/** Starts the command processor thread if it is not running yet. */
	private synchronized void ensureCommandThread() {
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
				|| jiLogManager.isTraceTime()) {
			jiLogManager.logText(logName, "Queue Thread: " + commandLock);
		}
		// The command thread is started only once. An existing processor is reused when a new
		// thread has to be created.
		if (commandLock == null) {
			if (jiLogManager.isTrace(4)) {
				jiLogManager.logText(logName, "Creating new applet command processor thread");
			}
			if (commandProcessor == null) {
				if (jiLogManager.isTrace(4)) {
					jiLogManager.logText(logName, "Creating new applet command processor");
				}
				commandProcessor = new CommandProcessor(this);
			}
			commandLock = new LoggingThread(this.logName, commandProcessor);
			commandLock.start();
		}
	}

	/** Passes a command to the command processor.
	* @param cmd */
	private final void queueCommand(DocEvent cmd) {
		try {
			ensureCommandThread();
			// If no processor exists, the command is dropped without notice.
			if (commandProcessor != null) {
				commandProcessor.enqueue(cmd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final String getMyName() {
		return this.appName;
	}

	private final void reopenDocument() {
		try {
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(logName, "jiJustOPenDocument Open doc");
			}
			openDocumentAction(false);
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(logName, "jiJustOPenDocument Done");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** nextDoc method. */
	public final void nextDoc() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: nextDoc()");
		}
		try {
			// act like a button request
			if (document != null) {
				// Goes through the viewer's button handling, so it behaves like a button press;
				// the point and event are fixed placeholders.
				document.handleButton("nextd", 0, new Point(10, 10), new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "nextd"));
			}
		} catch (Exception e) {
		}
	}

	/** nextDocAction method. */
	private final void openNextDocument() {
		if (currentDoc == null) {
			if (jiLogManager.isTrace(31)) {
				jiLogManager.logText(logName, "Attempt to use nextDocAction() method without a multiple document setup");
			}
			return;
		}
		document.setSourceData(null);
		// Bounds are not checked here; openDoc ignores indexes outside the list.
		openDoc(currentDoc.getCurrentIndex() + 1);
	}

	/** prevDoc method. */
	public final void prevDoc() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: prevDoc()");
		}
		try {
			// act like a button request
			if (document != null) {
				document.handleButton("prevd", 0, new Point(10, 10), new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "prevd"));
			}
		} catch (Exception e) {
		}
	}

	/** prevDocAction method. */
	private final void openPreviousDocument() {
		if (currentDoc == null) {
			if (jiLogManager.isTrace(31)) {
				jiLogManager.logText(logName, "Attempt to use prevDocAction() method without a multiple document setup");
			}
			return;
		}
		document.setSourceData(null);
		openDoc(currentDoc.getCurrentIndex() - 1);
	}

	/** firstDoc method. */
	public final void firstDoc() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: firstDoc()");
		}
		try {
			// act like a button request
			if (document != null) {
				document.handleButton("firstd", 0, new Point(10, 10), new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "firstd"));
			}
		} catch (Exception e) {
		}
	}

	/** firstDocAction method. */
	private final void openFirstDocument() {
		if (currentDoc == null) {
			if (jiLogManager.isTrace(31)) {
				jiLogManager.logText(logName, "Attempt to use firstDocAction() method without a multiple document setup");
			}
			return;
		}
		document.setSourceData(null);
		openDoc(0);
	}

	/** lastDoc method. */
	public final void lastDoc() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: lastDoc()");
		}
		try {
			// act like a button request
			if (document != null) {
				document.handleButton("lastd", 0, new Point(10, 10), new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "lastd"));
			}
		} catch (Exception e) {
		}
	}

	/** lastDocAction method. */
	private final void openLastDocument() {
		if (currentDoc == null) { // ignore call
			if (jiLogManager.isTrace(31)) {
				jiLogManager.logText(logName, "Attempt to use lastDocAction() method without a multiple document setup");
			}
			return;
		}
		document.setSourceData(null);
		openDoc(currentDoc.size() - 1);
	}

	/** openDoc method. @param index index */
	public final void openDoc(int index) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: openDoc(" + index + ")");
		}
		// Nothing happens unless the "openDoc" permission check at level 2 passes.
		if (permissions.check("openDoc", 2)) {
			if (currentDoc == null) { // ignore call
				if (jiLogManager.isTrace(31)) {
					jiLogManager.logText(logName,
							"Attempt to use openDoc(" + index + ") method without a multiple document setup");
				}
				return;
			}
			try {
				// Indexes are zero-based; negative values and values not below size() are ignored.
				if (currentDoc.hasEntries() && index >= 0) {
					boolean enableModeSwitchOnD = false;

					if (settings.getBoolean(DocumentParameters.MODE_SWITCH_ON_DOC)) {
						if (document.hasDocument()) {
							enableModeSwitchOnD = true;
						}
					}
					boolean requiresNewDocument = false;

					if (document != null) {
						requiresNewDocument = document.isEditable();
					}
					// skip only when the same document is requested and that state is set
					if (index != currentDoc.getCurrentIndex() || !requiresNewDocument) {
						if (index < currentDoc.size()) {
							document.forceReloadDocument();
							if (currentDoc.select(index)) {
								if (!document.isNavEnabled()) {
									document.setNavigationEnabled(true);
								}
								// Command 88 opens the selected entry and must be queued before
								// command 93; the command thread runs them in that order.
								addCommand(new DocEvent(88, this.currentDoc, index));
								addCommand(new DocEvent(93));
							} else {
								jiLogManager.logText(logName,
										traceEnabled + ">JS: Error openDoc(" + index + ") not defined.");
							}
						}
					}
				}
			} catch (Exception e) {
				jiLogManager.handleException(logName, e);
			}
		}
	}

	/** getDocIndex method. @return doc index */
	public final int getDocIndex() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: getDocIndex()");
		}
		try {
			if (currentDoc == null) {
				// The index is one-based: an internal index of 2 is reported as 3. Without a
				// document list, or on error, the result is 1.
				return 1;
			} else {
				return currentDoc.getCurrentIndex() + 1;
			}
		} catch (Exception e) {
			return 1;
		}
	}

	public final String getDocReference() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: getDocReference()");
		}
		try {
			String[] docRefs = null;

			if (currentDoc != null) {
				docRefs = currentDoc.getNames();
			}
			if (docRefs == null) {
				return "";
			} else {
				int index = getDocIndex();

				// Uses the one-based index minus one. A missing list, or an index out of range,
				// yields "".
				return docRefs[index - 1];
			}
		} catch (Exception e) {
			return "";
		}
	}

	/** getNumDocs method. @return num docs */
	public final int getNumDocs() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: getNumDocs()");
		}
		try {
			if (currentDoc == null) {
				return 1;
			} else {
				int docs = currentDoc.size();

				// An empty list is still reported as one document, so callers always see at least
				// 1.
				if (docs == 0) {
					return 1;
				} else {
					return docs;
				}
			}
		} catch (Exception e) {
			return 1;
		}
	}

	private void initialize() {
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose) {
			jiLogManager.logText(logName, "jiInit");
		}
		// Only the exact lower-case value "true" switches on the global configuration.
		if ("true".equals(getParameterWithDefault("globalconfig", null))) {
			ConfigStore.initialized = true;
		}
		// The flags are reset on every call, so initialization can run again after a destroy.
		this.initCount++;
		this.destroying = false;
		this.pendingOpen = false;
		this.destroyed2 = false;
		try {
			// Startup values are read only while still null, so a repeated initialization keeps
			// the first values.
			if (this.cabBase == null) {
				this.cabBase = getParameterWithDefault("cabbase", "");
			}
		} catch (Exception e) {
		}
		try {
			if (archiveName == null) {
				archiveName = getParameterWithDefault("archive", "");
			}
		} catch (Exception e) {
		}
		try {
			if (mayScript == null) {
				mayScript = getParameterWithDefault("mayscript", null);
			}
		} catch (Exception e) {
		}
		try {
			if (resourcePath == null) {
				resourcePath = getParameterWithDefault("resourcePath", null);
			}
			if (resourcePath != null) {
				Environment.setResourcePath(resourcePath);
			}
		} catch (Exception e) {
		}
		// Blank values come back as null from the lookup, so they are normalized to "" here.
		if (GeneralUtil.isBlank(cabBase)) {
			cabBase = "";
		}
		if (GeneralUtil.isBlank(archiveName)) {
			archiveName = "";
		}
		try {
			String[] docParams = parseList("doc");
			String[] docRefParams = parseList("docRef");

			// The document list is replaced only when "doc" or "docRef" is present; the old list
			// is disposed first.
			if (docParams != null || docRefParams != null) {
				if (currentDoc != null) {
					currentDoc.dispose();
				}
				currentDoc = new PageList(docParams, docRefParams);
			}
		} catch (Exception e) {
		}
		try {
			pageParams = parseList("customResource");
		} catch (Exception e) {
		}
		// Each step has its own try block, so a failing step does not stop the later ones.
		try {
			PageList pageList = null;
			int index = -1;

			if (currentDoc != null) {
				pageList = currentDoc;
				index = currentDoc.getCurrentIndex();
			}
			// With no document list the pass uses a null list and index -1.
			loadDocument(pageList, index);
		} catch (Exception e) {
		}
	}

	/** loadDocument method. @param pageList page list @param index index */
	private void loadDocument(PageList pageList, int index) {
		try {
			loadConfiguration(pageList, index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindHandler(DocumentConfig.Option option) {
		option.bind(this, this.settings);
	}

    private DocumentData documentData = null;
    private String timeout = null;
    private String zoomRate = null;
    private String archiveName2;
    private String[] hyperlinkParams = null;
    private String[] page = null;
    private String[] thumb = null;
    private String[] docThumb = null;
    private String[] separator = null;
    private String backgroundOption = null;
    private String separatorAnnotationFile = null;
    private String[] doc = null;
    /**
     * Lock and record for the name of the last document whose parameters were loaded.
     */
    private StringHolder lastLoaded = new StringHolder();
    private String thumbsRetrieveOnView = null;
    private String[] pagecolor = null;
    private String[] pagelabel = null;
    private String pageLabelNullifier = null;
    private String[] index = null;
    private String[] documentIndex = null;
    private String separatorList = null;
    private String[] pageLabelColor = null;
    private String[] thumblabel = null;
    private String[] docThumbLabel = null;
    private String[] thumbLabelColor = null;
    private String[] docThumbLabelColor = null;
    private String printLabels = null;
    private String xScroll = null;
    private String imageForeColor = null;
    private String imageBackColor = null;
    private String eventInterest = null;
    private String newWindow = null;
    private String imageKeys = null;
    private String selectKeys = null;
    private String statusBar = null;

    /**
     * Reads the startup parameters into fields and sets up the environment, cache, messages,
     * encrypted or per-document parameters and settings. The documentIndex argument hides the
     * String[] field of the same name, so the field can only be reached through "this.", as
     * further down. A documentIndex of -1, or null documentPages, means no document name, and the
     * per-document branch is skipped.
     */
    private void loadConfiguration(PageList documentPages, int documentIndex) throws Exception {
        String loadedDocumentName = null;
        // -1 is the same value as noIndex. Both conditions must hold before getValue is called, so
        // documentPages is never dereferenced when it is null.
        if (documentPages != null && documentIndex != -1) {
            loadedDocumentName = documentPages.getValue(documentIndex);
        }
        // The last-loaded check runs only when parameters do not come from the page list. With
        // parametersFromList enabled, every call reads the parameters again, even for the same
        // document.
        if (!DocumentParameters.isEnabled(logName, DocumentParameters.parametersFromList)) {
            // lastLoaded serves as both the lock and the record, so concurrent calls check and
            // update the name as one step. It is never replaced after construction, which keeps
            // the lock object the same.
            synchronized (lastLoaded) {
                // Nothing to reload when this document was the last one loaded.
                if (loadedDocumentName != null && lastLoaded.name != null && lastLoaded.name.equals(loadedDocumentName)) {
                    return;
                }
                // The name is stored before the document parameters are read further down, and it
                // is stored even when it is null. A null name never matches, so a call without a
                // document never skips the reload.
                lastLoaded.name = loadedDocumentName;
            }
        }
        // resourcePath is read only while it is still null, so the first non-null value stays for
        // every later call.
        if (resourcePath == null) {
            // Every read below follows this pattern. If getParameterWithDefault throws, the
            // assignment does not happen and the field keeps the value it had before this call,
            // rather than becoming null. An absent parameter with a null default gives null.
            try {
                resourcePath = getParameterWithDefault("resourcePath", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        // The resource path is passed on only when one is known, from this call or an earlier one.
        if (null != resourcePath) {
            Environment.setResourcePath(resourcePath);
        }
        try {
            cachePath = getParameterWithDefault("cachePath", null);
        } catch (Exception e) {
            // Nothing.
        }
        // Trailing separators are removed one kind at a time, "/" first and then "\". For example,
        // "C:\cache\\" becomes "C:\cache" and "/tmp/cache//" becomes "/tmp/cache". A value ending
        // in "\/" loses both, but one ending in "/\" keeps its "/": "a/\" becomes "a/". A value
        // made only of separators ends up as "".
        if (cachePath != null) {
            while (cachePath.endsWith("/")) {
                cachePath = cachePath.substring(0, cachePath.length() - 1);
            }
            while (cachePath.endsWith("\\")) {
                cachePath = cachePath.substring(0, cachePath.length() - 1);
            }
        }
        applyProductInfo();
        String fallbackFontName = null;
        // A fallback font name is passed only on supported platforms. Otherwise null goes to
        // Environment2.
        if (PlatformInfo.isSupported()) {
            fallbackFontName = ResourceContext.get(logName).getName();
        }
        Environment2.getOrCreate(logName, true, DocumentParameters.isEnabled(logName, DocumentParameters.environmentFlag), false, fallbackFontName);
        // CacheDirectory is set up with the cachePath read and trimmed just above. The second read
        // of cachePath further down comes after this call, so it only updates the field.
        CacheDirectory.init(logName, cachePath, archiveName2, DocumentParameters.isEnabled(logName, DocumentParameters.cacheEnabled), DocumentParameters.isEnabled(logName, DocumentParameters.cacheShared), new DocumentFileHandler(logName));
        // Messages must be loaded here, before the encrypted branch, because the error dialog
        // below looks up text through Messages.get.
        Messages.load(MessageFile.getDefault());
        String encryptedConfig;
        // An encConfig parameter switches to encrypted mode, and the else-if means the
        // per-document parameter file is then never read. An empty encConfig still sets
        // encryptedMode but builds no EncryptedParameters, so any earlier instance stays in place.
        if (getParameter("encConfig") != null) {
            encryptedMode = true;
            encryptedConfig = getParameter("encConfig");
            if (encryptedConfig != null && encryptedConfig.length() > 0) {
                try {
                    encryptedParameters = new EncryptedParameters(encryptedConfig);
                    // Supplies "false" for encryptedOverride when the encrypted string does not
                    // set it, so later lookups see an explicit value instead of null.
                    if (encryptedParameters.getParameter(DocumentParameters.encryptedOverride.getName()) == null) {
                        encryptedParameters.setParameter(DocumentParameters.encryptedOverride.getName(), "false");
                    }
                } catch (Exception e) {
                    // Only the first invalid encrypted string shows a dialog and throws, which
                    // aborts this call. On later calls the same failure falls through silently,
                    // encryptedParameters keeps its previous value, and reading continues.
                    if (!encryptionErrorReported) {
                        encryptionErrorReported = true;
                        MessageDialogs.showMessage(ProductMessages.messageFor(logName), Messages.get(1010, logName), getActualApplet(), null, null, logName, false);
                        throw new Exception("Encrypted parameter string invalid");
                    }
                }
            }
        } else if (loadedDocumentName != null) {
            try {
                try {
                    docBase = getParameterWithDefault("docBase", null);
                } catch (Exception e) {
                    // Nothing.
                }
                // This branch is reached only when loadedDocumentName is non-null, which requires
                // documentPages to be non-null, so the synchronized block cannot be given null.
                // Holding documentPages keeps the list from changing while this entry's parameters
                // are read from it.
                if (DocumentParameters.isEnabled(logName, DocumentParameters.parametersFromList)) {
                    synchronized (documentPages) {
                        cache = loadDocumentParameters(documentPages, documentIndex, true);
                    }
                } else {
                    // Reads the named document file relative to the document base and parses it as
                    // key/value pairs. parseStrict chooses the parsing mode.
                    LoadStatus loadStatus = new LoadStatus();
                    if (jiLogManager.isTrace(24)) {
                        jiLogManager.logText(logName, "Reading document parameters from: " + loadedDocumentName);
                    }
                    byte[] obuffer = ResourceLoader.load(9, loadedDocumentName, getDocumentBaseString(), 3, null, null, logName, loadStatus);
                    cache = GeneralUtil.parseKeyValues(obuffer, logName, DocumentParameters.isEnabled(logName, DocumentParameters.parseStrict));
                    // A null buffer means nothing was loaded. The dialog shows a path: the last
                    // path GeneralUtil recorded, or else resourcePath plus "/" plus the name (for
                    // example, "res" and "doc1.txt" give "res/doc1.txt"), or else "/" plus the
                    // name.
                    if (obuffer == null) {
                        String file = GeneralUtil.getLastPath();
                        if (file == null) {
                            if (resourcePath != null) {
                                file = resourcePath + "/" + loadedDocumentName;
                            } else {
                                file = "/" + loadedDocumentName;
                            }
                        }
                        MessageDialogs.showMessageAt(ProductMessages.messageFor(logName), loadedDocumentName + "\n ----- " + Messages.get(260, logName) + " -----\n" + file, this, 30, null, null, logName);
                    }
                }
            } catch (Exception e) {
                // Any failure while reading document parameters is printed and not rethrown, so
                // the remaining parameters are still read.
                e.printStackTrace();
            }
        }
        // inlineMode follows encryptedMode. It is set only after the encrypted branch, because
        // that branch may set encryptedMode on this call.
        GeneralUtil.inlineMode = encryptedMode;
        try {
            showTags = this.getParameterWithDefault("showtags", null);
        } catch (Exception e) {
            // Nothing.
        }
        // traceParams changes only when showtags is given. Otherwise it keeps its previous value.
        if (showTags != null) {
            traceParams = this.parseBooleanParam(showTags);
        }
        try {
            language = this.getParameterWithDefault("language", null);
        } catch (Exception e) {
            // Nothing.
        }
        // The quickstart window is set up after language is read and before everything else. If
        // closed is true at this point, the method returns and no later parameter is read on this
        // call, including settings.attach at the end.
        this.initMainQuickstartWindow();
        if (closed) {
            return;
        }
        try {
            this.description = this.getParameterWithDefault("description", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.filename = this.getParameterWithDefault("filename", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.baseFilename = this.getParameterWithDefault("basefilename", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.backgroundOption = this.getParameterWithDefault("backgroundOption", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.backgroundImagePage = this.getParameterWithDefault("backgroundImagePageNumber", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.backUrlParam = this.getParameterWithDefault("backgroundImage", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.pageCount = this.getParameterWithDefault("pagecount", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileBase = this.getParameterWithDefault("filebase", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.keepAlive = this.getParameterWithDefault("keepAlive", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.keepAliveTime = this.getParameterWithDefault("keepAliveTime", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileDir = this.getParameterWithDefault("fileDir", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileList = this.getParameterWithDefault("filelist", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.hyperlink = this.getParameterWithDefault("hyperlink", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.timeout = this.getParameterWithDefault("timeout", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.pageNumber = this.getParameterWithDefault("pagenumber", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.zoomRate = this.getParameterWithDefault("zoomRate", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.emptyClipboardOnClose = this.getParameterWithDefault("emptyClipboardOnClose", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.keepScroll = this.getParameterWithDefault("keepscroll", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationFile = this.getParameterWithDefault("annotationFile", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationTemplate = this.getParameterWithDefault("annotationTemplate", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.separatorAnnotationFile = this.getParameterWithDefault("separatorAnnotationFile", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationEncoding = this.getParameterWithDefault("annotationEncoding", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationPropertyDelimiter1 = this.getParameterWithDefault("annotationPropertyDelimiter1", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationPropertyDelimiter2 = this.getParameterWithDefault("annotationPropertyDelimiter2", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationPropertyDelimiter3 = this.getParameterWithDefault("annotationPropertyDelimiter3", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageSave = this.getParameterWithDefault("imageSave", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageSaveServlet = this.getParameterWithDefault("imageSaveServlet", null);
        } catch (Exception e) {
            // Nothing.
        }
        // A servlet value is resolved against the code base, so a relative value such as "save"
        // becomes a URL under the applet's code base. A null value is left as null.
        if (this.imageSaveServlet != null) {
            this.imageSaveServlet = UrlCodec.resolveUrlDefault(this.getCodeBase(), this.imageSaveServlet);
        }
        try {
            this.imageSavePost = this.getParameterWithDefault("imageSavePost", null);
        } catch (Exception e) {
            // Nothing.
        }
        // Resolved against the code base in the same way as imageSaveServlet.
        if (this.imageSavePost != null) {
            this.imageSavePost = UrlCodec.resolveUrlDefault(this.getCodeBase(), this.imageSavePost);
        }
        try {
            this.saveButtonToServer = this.getParameterWithDefault("saveButtonToServer", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultAnnotationSelection = this.getParameterWithDefault("defaultAnnotationSelection", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.noDirectDraw = this.getParameterWithDefault("noDirectDraw", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationCache = this.getParameterWithDefault("annotationCache", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationLocalSave = this.getParameterWithDefault("annotationLocalSave", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.newColor = this.getParameterWithDefault("newColor", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotateEdit = this.getParameterWithDefault("annotateEdit", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustFontScale = this.getParameterWithDefault("adjustFontScale", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationFont = this.getParameterWithDefault("annotationFont", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultAnnotationFont = this.getParameterWithDefault("defaultAnnotationFont", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationFontHeight = this.getParameterWithDefault("annotationFontHeight", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationStart = this.getParameterWithDefault("annotationStart", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.mode = this.getParameterWithDefault("mode", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.combine = this.getParameterWithDefault("combine", null);
        } catch (Exception e) {
            // Nothing.
        }
        // The whole colour block sits in an outer try, so an exception anywhere in it leaves all
        // four colour fields unchanged.
        try {
            boolean useSystemColors = false;
            String useSystemColorsValue;
            try {
                useSystemColorsValue = this.getParameterWithDefault("useSystemColors", "");
            } catch (Exception e) {
                useSystemColorsValue = "";
            }
            // "always" and "never" force the choice, compared without regard to case. Any other
            // value, including the "" default, leaves it to Environment.usesSystemColors().
            if (DocumentParameters.ContrastModeParameter.alwaysName.equalsIgnoreCase(useSystemColorsValue)) {
                useSystemColors = true;
            } else if (DocumentParameters.ContrastModeParameter.neverName.equalsIgnoreCase(useSystemColorsValue)) {
                useSystemColors = false;
            } else {
                useSystemColors = Environment.usesSystemColors();
            }
            // With system colours in use, backColor and the three active colours are not read at
            // all and keep their earlier values, which start as null.
            if (!useSystemColors) {
                try {
                    this.backColor = this.getParameterWithDefault("backColor", null);
                } catch (Exception e) {
                    // Nothing.
                }
                try {
                    this.activeColor = this.getParameterWithDefault("activeColor", null);
                } catch (Exception e) {
                    // Nothing.
                }
                try {
                    this.activeColor1 = this.getParameterWithDefault("activeColor1", null);
                } catch (Exception e) {
                    // Nothing.
                }
                try {
                    this.activeColor2 = this.getParameterWithDefault("activeColor2", null);
                } catch (Exception e) {
                    // Nothing.
                }
            }
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.foreColor = this.getParameterWithDefault("overrideImageForeColor", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.textFont = this.getParameterWithDefault("textFont", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.textFontHeight = this.getParameterWithDefault("textFontHeight", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.rotation = this.getParameterWithDefault("rotation", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.flip = this.getParameterWithDefault("flip", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.edges = this.getParameterWithDefault("edges", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.links = this.getParameterWithDefault("links", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.magFactor = this.getParameterWithDefault("magFactor", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.magBounds = this.getParameterWithDefault("magBounds", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationTextBold = this.getParameterWithDefault("annotationTextBold", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            rulerUnits = this.getParameterWithDefault("rulerUnits", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            angleUnits = this.getParameterWithDefault("angleUnits", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.pageLabelNullifier = this.getParameterWithDefault("pageLabelNullifier", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.thumbnailWidth = this.getParameterWithDefault("thumbsWidth", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.thumbnailHeight = this.getParameterWithDefault("thumbsHeight", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.thumbsText = this.getParameterWithDefault("thumbsText", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            annotationNoteSize = this.getParameterWithDefault("annotationNoteSize", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.showPrintStatus = this.getParameterWithDefault("showPrintStatus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageForeColor = this.getParameterWithDefault("imageForeColor", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageBackColor = this.getParameterWithDefault("imageBackColor", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.width = this.getParameterWithDefault("width", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.height = this.getParameterWithDefault("height", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            // The useImageHeaderDIB value is read and discarded. Only the call itself takes place
            // here.
            this.getParameterWithDefault("useImageHeaderDIB", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.overlayAdjustmentX = this.getParameterWithDefault("overlayAdjustmentX", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.overlayAdjustmentY = this.getParameterWithDefault("overlayAdjustmentY", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayRotationAdjustment = this.getParameterWithDefault("overlayRotationAdjustment", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundAdjustmentX = this.getParameterWithDefault("overlayBackgroundAdjustmentX", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundAdjustmentY = this.getParameterWithDefault("overlayBackgroundAdjustmentY", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundRotationAdjustment = this.getParameterWithDefault("overlayBackgroundRotationAdjustment", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayRotationOriginX = this.getParameterWithDefault("overlayRotationOriginX", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayRotationOriginY = this.getParameterWithDefault("overlayRotationOriginY", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundRotationOriginX = this.getParameterWithDefault("overlayBackgroundRotationOriginX", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundRotationOriginY = this.getParameterWithDefault("overlayBackgroundRotationOriginY", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayRotationDegrees = this.getParameterWithDefault("overlayRotationDegrees", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundRotationDegrees = this.getParameterWithDefault("overlayBackgroundRotationDegrees", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayAdjustmentUnits = this.getParameterWithDefault("overlayAdjustmentUnits", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundAdjustmentUnits = this.getParameterWithDefault("overlayBackgroundAdjustmentUnits", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayAdjustmentStep = this.getParameterWithDefault("overlayAdjustmentStep", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundAdjustmentStep = this.getParameterWithDefault("overlayBackgroundAdjustmentStep", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayRotationUnits = this.getParameterWithDefault("overlayRotationUnits", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundRotationUnits = this.getParameterWithDefault("overlayBackgroundRotationUnits", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayRotationCentre = this.getParameterWithDefault("overlayRotationCentre", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            overlayBackgroundRotationCentre = this.getParameterWithDefault("overlayBackgroundRotationCentre", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageAdjustmentPermissions = this.getParameterWithDefault("imageAdjustmentPermissions", null);
        } catch (Exception e) {
            // Nothing.
        }

        // The list forms are read under the same names as the single values above, so one name can
        // fill both a String field and an array.
        overlayAdjustmentXList = this.parseList("overlayAdjustmentX");
        overlayAdjustmentYList = this.parseList("overlayAdjustmentY");
        overlayBackgroundAdjustmentXList = this.parseList("overlayBackgroundAdjustmentX");
        overlayBackgroundAdjustmentYList = this.parseList("overlayBackgroundAdjustmentY");
        overlayRotationAdjustmentList = this.parseList("overlayRotationAdjustment");
        overlayBackgroundRotationAdjustmentList = this.parseList("overlayBackgroundRotationAdjustment");
        overlayRotationOriginXList = this.parseList("overlayRotationOriginX");
        overlayRotationOriginYList = this.parseList("overlayRotationOriginY");
        overlayBackgroundRotationOriginXList = this.parseList("overlayBackgroundRotationOriginX");
        this.overlayBackgroundRotationOriginYList = this.parseList("overlayBackgroundRotationOriginY");
        // The list keys are overlayRotationAngle and overlayBackgroundRotationAngle, whereas the
        // single values above are read as overlayRotationDegrees and
        // overlayBackgroundRotationDegrees.
        overlayRotationAngleList = this.parseList("overlayRotationAngle");
        overlayBackgroundRotationAngleList = this.parseList("overlayBackgroundRotationAngle");
        overlayAdjustmentUnitsList = this.parseList("overlayAdjustmentUnits");
        overlayBackgroundAdjustmentUnitsList = this.parseList("overlayBackgroundAdjustmentUnits");
        overlayAdjustmentStepList = this.parseList("overlayAdjustmentStep");
        overlayBackgroundAdjustmentStepList = this.parseList("overlayBackgroundAdjustmentStep");
        overlayRotationCentreList = this.parseList("overlayRotationCentre");
        overlayBackgroundRotationCentreList = this.parseList("overlayBackgroundRotationCentre");
        overlayRotationUnitsList = this.parseList("overlayRotationUnits");
        overlayBackgroundRotationUnitsList = this.parseList("overlayBackgroundRotationUnits");

        replaceText = this.parseList("replaceText");
        errorText = this.parseList("errorText");
        page = this.parseList("page");
        separator = this.parseList("separator");
        pagecolor = this.parseList("pagecolor");
        thumb = this.parseList("thumb");
        docThumb = this.parseList("docThumb");
        doc = this.parseList("doc");
        // "hyperlink" is also read as a single value into hyperlink. Here the list form goes into
        // hyperlinkParams.
        hyperlinkParams = this.parseList("hyperlink");
        annotationTypes = this.parseList("pagelabel");
        pageLabelColorParams = this.parseList("pageLabelColor");
        this.errorCodes = this.parseList("thumblabel");
        this.docThumbLabelParams = this.parseList("docThumbLabel");
        this.thumbLabelColorParams = this.parseList("thumbLabelColor");
        this.docThumbLabelColorParams = this.parseList("docThumbLabelColor");
        bar1ButtonParams = this.parseList("bar1button");
        bar2ButtonParams = this.parseList("bar2button");
        bar3ButtonParams = this.parseList("bar3button");
        bar4ButtonParams = this.parseList("bar4button");
        this.annotationStamp = this.parseList("annotationStamp");
        this.annotationStampProperties = this.parseList("annotationStampProperties");
        this.annotationDefaultLineColor = this.parseList("annotationDefaultLineColor");
        this.annotationDefaultFillColor = this.parseList("annotationDefaultFillColor");
        this.annotationInputKeyMapping = this.parseList("annotationInputKeyMapping");
        // "backgroundImage" is read both as the single backUrlParam and as this list. Likewise,
        // overrideImageForeColor fills both the single field and the list below.
        backArgs = this.parseList("backgroundImage");
        this.foreColors = this.parseList("overrideImageForeColor");
        pageRotationParams = this.parseList("pageRotation");
        index = this.parseList("index");
        // Uses "this." because the method parameter documentIndex, an int, hides this String[]
        // field.
        this.documentIndex = this.parseList("documentIndex");

        try {
            this.traceFinalize = this.getParameterWithDefault("traceFinalize", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printOriginalSizeOverride = this.getParameterWithDefault("printOriginalSizeOverride", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.indexList = this.getParameterWithDefault("indexList", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.documentIndexList = this.getParameterWithDefault("documentIndexList", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.separatorList = this.getParameterWithDefault("separatorList", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.quickStartAllowed = this.getParameterWithDefault("quickStartAllowed", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.quickstartURL = this.getParameterWithDefault("quickstartURL", null);
            // Logged only when trace level 1 is on. The message tells whether a quickstartURL was
            // given.
            if (jiLogManager.isTrace(1)) {
                if (quickstartURL == null) {
                    jiLogManager.logText(logName, "QuickStart has not been enabled (no quickstartURL parameter set)");
                } else {
                    jiLogManager.logText(logName, "QuickStart: quickstartURL set to " + quickstartURL);
                }
            }
        } catch (Exception e) {
            // Nothing.
        }
        // The local launchQuickstart hides the boolean field, which is reached as
        // this.launchQuickstart. An absent parameter sets the field to false. An empty value
        // leaves it as it was, and any other value is parsed as a boolean.
        try {
            String launchQuickstart = this.getParameterWithDefault("launchQuickstart", null);
            if (launchQuickstart != null) {
                if (launchQuickstart.length() > 0) {
                    this.launchQuickstart = this.parseBooleanParam(launchQuickstart);
                }
            } else {
                this.launchQuickstart = false;
            }
        } catch (Exception e) {
            // Nothing.
        }
        // A quickstartURL turns quickstart on by default. An explicit quickStartAllowed value,
        // including "false", is kept.
        if (this.quickstartURL != null && this.quickStartAllowed == null) {
            this.quickStartAllowed = "true";
        }
        try {
            this.printAcceleratorSuppressMessages = this.getParameterWithDefault("printAcceleratorSuppressMessages", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.acceleratorOption = this.getParameterWithDefault(DocumentParameters.acceleratorOption.getName(), null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.acceleratorMode = this.getParameterWithDefault(DocumentParameters.acceleratorMode.getName(), null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.processKeys = this.getParameterWithDefault("ProcessKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        // applyProductInfo runs a second time here, after the parameters read so far. The earlier
        // call came before the environment and cache were set up.
        this.applyProductInfo();
        try {
            this.toolbarStyle = this.getParameterWithDefault("toolbarStyle", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.autoPaging = this.getParameterWithDefault("autoPaging", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.autoPagingAlways = this.getParameterWithDefault("autoPagingAlways", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.autoPagingTime = this.getParameterWithDefault("autoPagingTime", null);
        } catch (Exception e) {
            // Nothing.
        }
        // permissions is attached only after the parameters above have been read. When it is null,
        // this step is skipped.
        if (this.permissions != null) {
            this.permissions.loadParameters(this);
        }
        try {
            this.companyName = this.getParameterWithDefault("resCompany", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.productName = this.getParameterWithDefault("resProduct", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.productUrl = this.getParameterWithDefault("resWebSite", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.resEmail = this.getParameterWithDefault("resEmail", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.eventFilterParam = this.getParameterWithDefault("hyperlinkDblClick", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationDblClick = this.getParameterWithDefault("annotationDblClick", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.userId = this.getParameterWithDefault("userId", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.userAdmin = this.getParameterWithDefault("userAdmin", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.enhance = this.getParameterWithDefault("enhance", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.enhanceMode = this.getParameterWithDefault("enhanceMode", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            // The parameter name comes from DocumentParameters.enhanceKey, not a literal, as with
            // the two accelerator names above.
            this.enhanceKey = this.getParameterWithDefault(DocumentParameters.enhanceKey.getName(), null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.thumbsRetrieveOnView = this.getParameterWithDefault("thumbsRetrieveOnView", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printLabels = this.getParameterWithDefault("printLabels", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingFontName = this.getParameterWithDefault("printingFontName", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingFontSize = this.getParameterWithDefault("printingFontSize", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingFontBold = this.getParameterWithDefault("printingFontBold", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingNotesFontName = this.getParameterWithDefault("printingNotesFontName", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingNotesFontSize = this.getParameterWithDefault("printingNotesFontSize", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingColorHeader = this.getParameterWithDefault("printingColorHeader", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printingNotesText = this.getParameterWithDefault("printingNotesText", null);
        } catch (Exception e) {
            // Nothing.
        }
        // printingNotesText falls back to defaultPrintingNotesText only when the first name gave
        // null.
        if (this.printingNotesText == null) {
            try {
                this.printingNotesText = this.getParameterWithDefault("defaultPrintingNotesText", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        try {
            this.printNoteAnnotation = this.getParameterWithDefault("printNoteAnnotation", null);
        } catch (Exception e) {
            // Nothing.
        }
        // printNoteAnnotation falls back to defaultPrintNoteAnnotation in the same way.
        if (this.printNoteAnnotation == null) {
            try {
                this.printNoteAnnotation = this.getParameterWithDefault("defaultPrintNoteAnnotation", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        try {
            this.printingNotesTitleFontSize = this.getParameterWithDefault("printingNotesTitleFontSize", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.docCompare = this.getParameterWithDefault("docCompare", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultLinkViewer = this.getParameterWithDefault("defaultLinkViewer", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.border = this.getParameterWithDefault("border", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.invert = this.getParameterWithDefault("invert", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fullPrint = this.getParameterWithDefault("fullPrint", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.rightMouseEmulator = this.getParameterWithDefault("rightMouseEmulator", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printJobName = this.getParameterWithDefault("printJobName", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.xScroll = this.getParameterWithDefault("xScroll", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.yScroll = this.getParameterWithDefault("yScroll", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.areaZoom = this.getParameterWithDefault("areaZoom", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.emptyStickyNotesEnabled = this.getParameterWithDefault("emptyStickyNotesEnabled", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.areaZoomSticky = this.getParameterWithDefault("areaZoomSticky", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.areaZoomEnabled = this.getParameterWithDefault("areaZoomEnabled", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.draggingEnabled = this.getParameterWithDefault("draggingEnabled", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.newWindowButtons = this.getParameterWithDefault("newWindowButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.newWindow = this.getParameterWithDefault("newWindow", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.enhanceButton = this.getParameterWithDefault("enhanceButton", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.areaCrop = this.getParameterWithDefault("areaCrop", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.areaCropSticky = this.getParameterWithDefault("areaCropSticky", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.cacheDecomp = this.getParameterWithDefault("cacheDecomp", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.progressBar = this.getParameterWithDefault("progressBar", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.hideAnnotationToolbar = this.getParameterWithDefault("hideAnnotationToolbar", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.allButtons = this.getParameterWithDefault("allButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.allMenus = this.getParameterWithDefault("allMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.allKeys = this.getParameterWithDefault("allKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.eventHandler = this.getParameterWithDefault("eventHandler", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.eventInterest = this.getParameterWithDefault("eventInterest", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.serverEventInterest = this.getParameterWithDefault("serverEventInterest", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationSave = this.getParameterWithDefault("annotationSave", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationSaveServlet = this.getParameterWithDefault("annotationSaveServlet", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationSavePost = this.getParameterWithDefault("annotationSavePost", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationPostPrefix = this.getParameterWithDefault("annotationPostPrefix", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.serverEventHandler = this.getParameterWithDefault("serverEventHandler", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.serverFileMonitor = this.getParameterWithDefault("serverFileMonitor", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.documentId = this.getParameterWithDefault("documentId", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.logHandler = this.getParameterWithDefault("logHandler", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageParam = this.getParameterWithDefault("openOnClick", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageTypeParam = this.getParameterWithDefault("openOnClickKey", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.clickTarget = this.getParameterWithDefault("openOnClickTarget", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.autoScroll = this.getParameterWithDefault("autoScroll", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.serviceTransformation = this.getParameterWithDefault("serviceTransformation", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultPrintDoc = this.getParameterWithDefault("defaultPrintDoc", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultRotateDoc = this.getParameterWithDefault("defaultRotateDoc", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultTransformDoc = this.getParameterWithDefault("defaultTransformDoc", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.textFileFont = this.getParameterWithDefault("textFileFont", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultFontHeight = this.getParameterWithDefault("defaultFontHeight", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultPDFPixelDepth = this.getParameterWithDefault("defaultPDFPixelDepth", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultPDFResolution = this.getParameterWithDefault("defaultPDFResolution", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.defaultAutoLimitPDFResolution = this.getParameterWithDefault("defaultAutoLimitPDFResolution", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.autoLimitPDFResolutionValue = this.getParameterWithDefault("autoLimitPDFResolutionValue", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.highMemTrigger = this.getParameterWithDefault("highMemTrigger", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationClip = this.getParameterWithDefault("annotationClip", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustOptions = this.getParameterWithDefault("adjustOptions", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustBars = this.getParameterWithDefault("adjustBars", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.brightness = this.getParameterWithDefault("brightness", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.contrast = this.getParameterWithDefault("contrast", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.luminance = this.getParameterWithDefault("luminance", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.keepPageAdjustments = this.getParameterWithDefault("keepPageAdjustments", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.keepDocumentAdjustments = this.getParameterWithDefault("keepDocumentAdjustments", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustControls1 = this.getParameterWithDefault("adjustControls1", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustControls4 = this.getParameterWithDefault("adjustControls4", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustControls8 = this.getParameterWithDefault("adjustControls8", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.adjustControls24 = this.getParameterWithDefault("adjustControls24", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileButtons = this.getParameterWithDefault("fileButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileButtonOpen = this.getParameterWithDefault("fileButtonOpen", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileButtonClose = this.getParameterWithDefault("fileButtonClose", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileButtonSave = this.getParameterWithDefault("fileButtonSave", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileKeys = this.getParameterWithDefault("fileKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileKeyOpen = this.getParameterWithDefault("fileKeyOpen", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileKeyClose = this.getParameterWithDefault("fileKeyClose", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileKeySave = this.getParameterWithDefault("fileKeySave", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.newWindowKey = this.getParameterWithDefault("newWindowKey", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileMenus = this.getParameterWithDefault("fileMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileMenuOpen = this.getParameterWithDefault("fileMenuOpen", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileMenuClose = this.getParameterWithDefault("fileMenuClose", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.fileMenuSave = this.getParameterWithDefault("fileMenuSave", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.menuNewWindow = this.getParameterWithDefault("menuNewWindow", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.infoOptions = this.getParameterWithDefault("infoOptions", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.flipOptions = this.getParameterWithDefault("flipOptions", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.helpURL = this.getParameterWithDefault("helpURL", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.helpTarget = this.getParameterWithDefault("helpTarget", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.saveAllOptions = this.getParameterWithDefault("saveAllOptions", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.magOptions = this.getParameterWithDefault("magOptions", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.zoom100Options = this.getParameterWithDefault("zoom100Options", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.zoom100 = this.getParameterWithDefault("zoom100", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.zoom = this.getParameterWithDefault("zoom", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.cachePath = this.getParameterWithDefault("cachePath", null);
        } catch (Exception e) {
            // Nothing.
        }
        // Same trimming as at the start of the method, applied to the second read: "cache//"
        // becomes "cache". The order of the two loops gives the same results as in the first trim.
        if (this.cachePath != null) {
            while (this.cachePath.endsWith("/")) {
                this.cachePath = this.cachePath.substring(0, this.cachePath.length() - 1);
            }
            while (this.cachePath.endsWith("\\")) {
                this.cachePath = this.cachePath.substring(0, this.cachePath.length() - 1);
            }
        }
        try {
            this.states = this.getParameterWithDefault("states", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.visibleImageButtons = this.getParameterWithDefault("visibleImageButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.annotationAllowHideAll = this.getParameterWithDefault("annotationAllowHideAll", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.securityDialogJar = this.getParameterWithDefault("securityDialogJar", null);
        } catch (Exception e) {
            // Nothing.
        }
        // These three values go into static fields of GeneralUtil rather than fields of this
        // class.
        try {
            GeneralUtil.dotNetSecurityErrorUrl = this.getParameterWithDefault("dotNetSecurityErrorURL", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            GeneralUtil.dotNetSecurityErrorText = this.getParameterWithDefault("dotNetSecurityErrorText", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            GeneralUtil.dotNetSecurityErrorFile = this.getParameterWithDefault("dotNetSecurityErrorFile", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.visibleImageKeys = this.getParameterWithDefault("visibleImageKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.visibleImageMenus = this.getParameterWithDefault("visibleImageMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageButtons = this.getParameterWithDefault("imageButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageKeys = this.getParameterWithDefault("imageKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.imageMenus = this.getParameterWithDefault("imageMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.invertButtons = this.getParameterWithDefault("invertButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.invertKeys = this.getParameterWithDefault("invertKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.invertMenus = this.getParameterWithDefault("invertMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.pageButtons = this.getParameterWithDefault("pageButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.pageKeys = this.getParameterWithDefault("pageKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.selectKeys = this.getParameterWithDefault("selectKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.pageMenus = this.getParameterWithDefault("pageMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.selectMenus = this.getParameterWithDefault("selectMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printButtons = this.getParameterWithDefault("printButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printKeys = this.getParameterWithDefault("printKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printMenus = this.getParameterWithDefault("printMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printMonoAllowed = this.getParameterWithDefault("printMonoAllowed", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printMono = this.getParameterWithDefault("printMono", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.printStickyMenus = this.getParameterWithDefault("printStickyMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.cacheMenus = this.getParameterWithDefault("cacheMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.viewButtons = this.getParameterWithDefault("viewButtons", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.viewButtonsDetail = this.getParameterWithDefault("viewButtonsDetail", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.viewKeys = this.getParameterWithDefault("viewKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.zoomKeys = this.getParameterWithDefault("zoomKeys", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.viewMenus = this.getParameterWithDefault("viewMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.preferenceMenus = this.getParameterWithDefault("preferenceMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.helpMenus = this.getParameterWithDefault("helpMenus", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.scrollbars = this.getParameterWithDefault("scrollbars", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.statusBar = this.getParameterWithDefault("statusBar", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.crc32checksumFile = this.getParameterWithDefault("crc32checksumFile", null);
        } catch (Exception e) {
            // Nothing.
        }
        try {
            this.cabbase = this.getParameterWithDefault("cabbase", null);
        } catch (Exception e) {
            // Nothing.
        }
        // The first non-null name wins: cabbase, then cabinets.
        if (this.cabbase == null) {
            try {
                this.cabbase = this.getParameterWithDefault("cabinets", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        try {
            this.archive = this.getParameterWithDefault("archive", null);
        } catch (Exception e) {
            // Nothing.
        }
        // The first non-null name wins, in this order: archive, cache_archive, cache-archive.
        if (this.archive == null) {
            try {
                this.archive = this.getParameterWithDefault("cache_archive", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        if (this.archive == null) {
            try {
                this.archive = this.getParameterWithDefault("cache-archive", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        try {
            this.appName = this.getParameterWithDefault("name", null);
        } catch (Exception e) {
            // Nothing.
        }
        // The name parameter wins, and id is read only when it is absent.
        if (this.appName == null) {
            try {
                this.appName = this.getParameterWithDefault("id", null);
            } catch (Exception e) {
                // Nothing.
            }
        }
        // Both archive values are settled before this call, and the checks further down read
        // GeneralUtil.archiveList.
        GeneralUtil.setArchiveLists(this.archive, this.cabbase);
        // Without a mayScript value, or with scripting disabled, an event handler only causes a
        // log line. Loading goes on either way.
        if (this.eventHandler != null) {
            if (this.mayScript == null) {
                jiLogManager.logText(logName, "The MayScript tag needs to be included in your HTML, and set to a value of 'TRUE' for your EventHandler to work (" + this.eventHandler + ").");
            } else if (!this.isScriptEnabled()) {
                jiLogManager.logText(logName, "The MayScript tag needs to be set to a value of 'TRUE' for your EventHandler to work (" + this.eventHandler + ").");
            }
        }
        // javaPdf is applied to settings before it is tested on the next line.
        this.bindHandler(DocumentParameters.javaPdf);
        // jaiAvailable is set to true only when all four classes load. The first one that fails
        // stops the check, and the flag is then left as it was rather than set to false. Only
        // Exception is caught, so an Error raised while loading a class passes through.
        if (this.settings.isEnabled(DocumentParameters.javaPdf)) {
            // Java PDF can use JAI only when all of its classes can be loaded.
            ClassLoader cl = this.getClass().getClassLoader();
            try {
                Class testClass = cl.loadClass("javax.media.jai.JAI");
                testClass = cl.loadClass("com.sun.media.jai.codec.ImageCodec");
                testClass = cl.loadClass("com.sun.media.imageio.plugins.jpeg2000.J2KImageWriteParam");
                testClass = cl.loadClass("jj2000.j2k.IntegerSpec");
                this.settings.setEnabled(DocumentParameters.jaiAvailable, true);
                jiLogManager.logText(logName, "JAVA PDF (J) can load JAI.");
            } catch (Exception e) {
                jiLogManager.logText(logName, "Java PDF (J) cannot load JAI.");
            }
        }
        // The archive checks below are case-insensitive substring tests. A jar "sec.jar" is found
        // in "a.jar,SEC.JAR" and also inside "mysec.jar". The checks only log, and nothing is
        // stopped.
        if (this.settings.isEnabled(DocumentParameters.securityDialog)) {
            int dotNetVersion = this.settings.getInt(DocumentParameters.securityDialogVersion);
            // The jar name comes from securityDialogJar when that is set, and otherwise from
            // ProductInfo for the configured version. An empty result skips the archive check.
            if (ProductInfo.isSupported(true, dotNetVersion)) {
                String jarName = this.securityDialogJar;
                if (GeneralUtil.isEmpty(jarName)) {
                    jarName = ProductInfo.getJarName(dotNetVersion);
                }
                if (!GeneralUtil.isEmpty(jarName)) {
                    if (GeneralUtil.archiveList != null) {
                        if (GeneralUtil.archiveList.toLowerCase().indexOf(jarName.toLowerCase()) < 0) {
                            jiLogManager.logText(logName, "*** ERROR IN HTML *** Missing \"" + jarName + "\" value from ARCHIVE parameter! (\"" + GeneralUtil.archiveList + "\")");
                        }
                    } else {
                        jiLogManager.logText(logName, "*** ERROR IN HTML *** Missing ARCHIVE parameter!");
                    }
                }
            }
        } else if (!GeneralUtil.isEmpty(this.settings.getString(DocumentParameters.securityDialogClass))) {
            String jarName = this.securityDialogJar;
            if (GeneralUtil.isEmpty(jarName)) {
                jiLogManager.logText(logName, "*** ERROR IN HTML *** HTML Parameter securityDialogJar has not been set.");
            } else if (GeneralUtil.archiveList != null) {
                if (GeneralUtil.archiveList.toLowerCase().indexOf(jarName.toLowerCase()) < 0) {
                    jiLogManager.logText(logName, "*** ERROR IN HTML *** Missing \"" + jarName + "\" value from ARCHIVE parameter! (\"" + GeneralUtil.archiveList + "\")");
                }
            } else {
                jiLogManager.logText(logName, "*** ERROR IN HTML *** Missing ARCHIVE parameter!");
            }
        }
        // settings is attached last, after every parameter above has been read and javaPdf and
        // jaiAvailable have been set.
        this.settings.attach(this);
    }

    private String parameterText = null;
    private String optionText = null;
    private String labelText = null;
    private String valueText = null;
    private String entryText = null;
    private String argumentText = null;
    private String[] entryValues = null;
    private String settingText = null;
    private String[] labelValues = null;
    private String[] extraValues = null;
    private String extraText = null;
    private String noteText = null;
    private String sourceText = null;
    private String statusText = null;
    private String[] listValues = null;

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
                app.util.Environment.setResourcePath(resourcePath);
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
                    byte[] chunk = (byte[]) chunks.elementAt(0);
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
                        settings.setInt(DocumentParameters.OEM_PRODUCT_ID, app.util.GeneralUtil.parseIntOrDefault(defaultMessage, 0));
                    }
                    if (productEdition != null)
                        settings.setInt(DocumentParameters.OEM_PRODUCT_EDITION, app.util.GeneralUtil.parseIntOrDefault(productEdition, 0));
                }
            }
        } else {
            bindHandler(DocumentParameters.OEM_BRANDING);
            bindHandler(DocumentParameters.OEM_PRODUCT_ID);
            bindHandler(DocumentParameters.OEM_PRODUCT_EDITION);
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

            documentStore.open(logName, (CompletionListener) null, true);
        }

        if (documentStore != null)
            return documentStore.forContext(logName);
        return null;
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

            byte[] b2 = version.res.ResourceLoader.load(9, imageName,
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
                info.put("filename", app.util.Environment.describeException(new FileNotFoundException(imageName), imageName, null, logName));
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
        return app.util.GeneralUtil.readParams(list, (valritor.util.AppletCallback) this);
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

  private final int invalidIndex = -1;
  static DocumentPool sharedPool;
  private String optionalValue = null;
  private String menuLimit = null;
  private String scale = null;
  private String secondaryValue;
  private String contentUrl = null;
  private String openInNewWindow = null;
  private String auxiliaryValue = null;
  private String[] contentUrls = null;
  private String[] optionalValues = null;
  private String[] preloadedItems = null;
  private String[] secondaryValues = null;
  private String customValue = null;
  private String pendingValue = null;
  private String initialValue = null;
  private String[] auxiliaryValues = null;
  private String storedValue = null;
  private String[] pendingValues = null;
  private String rowColumnHeaders = null;
  private String[] initialValues = null;
  private String[] storedValues = null;
  private String startPage = null;
  private String[] primaryFiles = null;
  private String[] secondaryFiles = null;
  private String primaryFile = null;
  private String secondaryFile = null;
  private String savedValue = null;
  private String[] savedValues = null;
  private String[] customValues = null;
  private String formulaBar = null;
  private String fontSize = null;
  private String fontName = null;
  private String fontBold = null;
  private String fontColor = null;
  private String fontStyle = null;
  private String fontSpacing = null;
  private String printStickyNotesText = null;
  private String printStickyNotes = null;
  private String autoSave = null;
  private String autoSaveInterval = null;
  private String lockAnnotations = null;
  private String keepState = null;
  private String pageNavigator = null;
  private String smoothText = null;
  private String viewerWidth = null;
  private String viewerHeight = null;
  private String zoomLens = null;
  private String pageGap = null;
  private String magnifier = null;
  private String zoomArea = null;
  private String crop = null;
  private String spareValue = null;
  private String reserveValue = null;
  private String zoomMin = null;
  private String zoomMax = null;
  private String startupCommand = null;
  private String startupCommandDelay = null;
  private String clearClipboard = null;
  private String zoomAreaAllowed = null;
  private String cropAllowed = null;
  private String pageSlider = null;
  private String selectAll = null;
  private String pageColor = null;
  private String borderColor = null;
  private String selectMenu = null;
  private String clipboardMenu = null;
  private String extraValue = null;
  private String contextMenu = null;
  private String popupMenu = null;
  private String watermark = null;
  private String alternateValue = null;
  private String backupValue = null;
  private String defaultValue = null;
  private String fieldText = null;
  private String cacheParam = null;
  private String menuBar = null;
  private String viewMenu = null;
  private String annotationMenu = null;
  private String fileMenu = null;
  private String printMenu = null;
  private String zoomLevel = null;
  private String horizontalScroll = null;
  private String verticalScroll = null;
  private String autoRedraw = null;
  private String pendingFlag = null;
  private String thumbnails = null;
  private String thumbnailColumns = null;
  private String bufferSize = null;
  private String thumbnailWidth = null;
  private String thumbnailHeight = null;
  private String displayMode = null;
  private String fontScale = null;
  private String fontQuality = null;
  private String copyEnabled = null;
  private String pasteEnabled = null;
  private String cutEnabled = null;
  private String deleteEnabled = null;
  private String fileTools = null;
  private String openFile = null;
  private String closeFile = null;
  private String saveFile = null;
  private String editMenu = null;
  private String aboutButton = null;
  private String helpButton = null;
  private String fitWidth = null;
  private String rotateEnabled = null;
  private String zoomEnabled = null;
  private String firstPageButton = null;
  private String previousPageButton = null;
  private String nextPageButton = null;
  private String lastPageButton = null;
  private String gotoPageButton = null;
  private String buttonBar = null;
  private String toolbarButtons = null;
  private String allTools = null;
  private String annotationButtons = null;
  private String pageInfoButton = null;
  private String navigationButtons = null;
  private String invertDeferred = null;
  private String invertEnabled = null;
  private String zoomInButton = null;
  private String zoomOutButton = null;
  private String pageNav = null;
  private String pageSelect = null;
  private String fitPageButton = null;
  private String fitWidthButton = null;
  private String annotationEdit = null;
  private String scrollButton = null;
  private String printEnabled = null;
  private String printSetupButton = null;
  private String stickyNotes = null;
  private String monoPrint = null;
  private String printOption = null;
  private String annotateMode = null;
  private String layoutOptions = null;
  private String viewEnabled = null;
  private String exportButton = null;
  private String infoButton = null;
  private String annotationButton = null;
  private String pageBorder = null;
  private String propertiesButton = null;
  private String zoomLock = null;
  private String zoomDeferred = null;
  private String accentColor = null;
  private String formEditable = null;
  private String modifiedParam = null;
  private String viewMode = null;
  private String preloadPages = null;
  private String pageMargin = null;
  private String viewMargins = null;
  private String edges = null;
  private String links = null;
  private String fitMode = null;
  private String scrollLock = null;
  private String pageBorders = null;
  private String pageNumbers = null;
  private String loop = null;
  private String spareText = null;
  private String measurementUnits = null;
  private String symbolFont = null;
  private String fallbackFont = null;
  private boolean initPending = true;
  private boolean forceInit = false;
  private boolean stopping = false;
  private boolean borderLayout = false;
  private boolean edgeFlag = false;
  private boolean dirty = false;
  private String drawMode = null;
  private String labelQuality = null;
  private String maxImageSize = null;
  private String historySize = null;
  private String cacheMenu = null;
  private String fullScreen = null;
  private String formData = null;
  private String formFields = null;
  PageList itemList;

  // Called to set up the viewer document, apply the applet parameters in
  // order and open the first document.
  public void initializeImage(boolean isNotRestart,
			      DocumentStore input,
			      DocumentParameters startParameters) {

    GeneralUtil.initContext(this);

    // startFailed stays true unless the document already existed or the license check passes. The
    // finally block relies on it to wake the command processor and turn tracing off.
    // creatingDocument marks the window in which a failure shows the localized startup error.
    boolean initDone = false;
    boolean startFailed = true;
    boolean creatingDocument = false;

    if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	|| jiLogManager.showClose || jiLogManager.isTraceTime()) {
      jiLogManager.logText(logName, "jiStartInit1");
    }

    try {
      applyProductInfo();

      try {
	if (replaceText != null) {
	  for (int index = 0; index < replaceText.length; index++) {
	    try {
	      // Each entry is split at the first "=", so "a=b=c" sets key "a" to "b=c". An entry with
	      // no "=" gives -1 here, so substring throws and only that entry is skipped.
	      int pos = replaceText[index].indexOf("=");
	      Messages.setText(GeneralUtil.unquote(replaceText[index].substring(0, pos)),
		  GeneralUtil.unquote(replaceText[index].substring(pos + 1)));
	    }
	    catch (Exception ex) {
	      // ignore bad text.
	    }
	  }
	}
      }
      catch (Exception ex) {
      }

      destroyed = false;

      URL codebase = getCodeBase();

      try {
	// This is a JVM-wide system property, so it also affects other applets in the same VM.
	if (noDirectDraw != null) {
	  // only do this if set in the applet parameters, otherwise accept browser choice or default
	  System.getProperties().put("sun.java2d.noddraw", noDirectDraw);
	}
      }
      catch (Exception nd) {
	nd.printStackTrace();
      }

      loadCookies();

      GeneralUtil.setAdEnabled(true);

      boolean logTrace = jiLogManager.isTrace();
      if (traceFinalize != null) {
	jiLogManager.setTraceFinalize(parseBooleanParam(traceFinalize));
      }

      String laf = null;
      try {
	laf = getParameterWithDefault("SwingLookAndFeel", null);
      }
      catch (Exception lg) {
      }

      if (laf != null && PlatformInfo.isPrintSupportedCached()) {
	applyLookAndFeel(laf);
      }

      if (!closed) {
	if (quickStartAllowed != null) {
	  if (jiLogManager.isTrace(1)) {
	    jiLogManager.logText(logName, "QuickStart Applet: setting to " + parseBooleanParam(quickStartAllowed));
	  }
	  // When quickStartAllowed is absent, QUICK_START is explicitly set to false, so a value left
	  // in ConfigStore from earlier is never reused.
	  ConfigStore.setBoolean(DocumentParameters.QUICK_START,
		parseBooleanParam(quickStartAllowed), logName);
	}
	else if (!closed) {
	  if (jiLogManager.isTrace(1)) {
	    jiLogManager.logText(logName, "QuickStart Applet: disabling qs");
	  }
	  ConfigStore.setBoolean(DocumentParameters.QUICK_START, false, logName);
	}

	if (helpURL != null) {
	  settings.setParameter(DocumentParameters.HELP_IN_APPLET, false);
	}

	if (toolbarStyle != null) {
	  GeneralUtil.setTimeout(parseIntParam(toolbarStyle));
	}

	// This runs after the toolbarStyle value, so without CUSTOM_STYLE the timeout is always 2,
	// whatever toolbarStyle says.
	if (!settings.getParameter(DocumentParameters.CUSTOM_STYLE)) {
	  GeneralUtil.setTimeout(2);
	}

	if (backColor != null && !closed) {
	  try {
	    Environment.getInstance().setCustomColor(backColor);
	    // The applet's own background follows backColor only under the default colour scheme.
	    if (Environment.getTheme(logName) instanceof DefaultColorScheme) {
	      setBackground(GeneralUtil.parseColor(backColor));
	    }
	  }
	  catch (Exception be) {
	    // ignore since we always need to complete applet startup
	  }
	}

	// activeColor1 takes precedence over activeColor.
	if (activeColor1 != null) {
	  try {
	    Environment.getInstance().setActiveColor(activeColor1);
	  }
	  catch (Exception e) {
	    // ignore since we always need to complete applet startup
	  }
	}
	else if (activeColor != null) {
	  try {
	    Environment.getInstance().setActiveColor(activeColor);
	  }
	  catch (Exception e) {
	    // ignore since we always need to complete applet startup
	  }
	}

	if (activeColor2 != null) {
	  try {
	    Environment.getInstance().setActiveColor2(activeColor2);
	  }
	  catch (Exception e) {
	    // ignore since we always need to complete applet startup
	  }
	}
      }

      // forceInit makes the initPending-gated blocks below run again.
      if (forceInit) {
	initPending = true;
      }

      if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	  || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	jiLogManager.logText(logName, "jiStartInit2");
      }

      // An existing document means this is a repeated start. Only the view mode is reapplied here,
      // and start counts as successful.
      if (document != null) {
	startFailed = false;

	if (viewMode != null) {
	  document.setLayoutMode(parseIntParam(viewMode));
	}
      }
      else {
	getSize();

	jiLogManager.showClose = jiLogManager.isTrace(38);
	jiLogManager.monitorWaitLoops = jiLogManager.isTrace(38);

	if (eventInterest != null && !closed) {
	  if (eventFilterTable == null) {
	    eventFilterTable = new ObjectList("jiApplet-jsEventList");
	  }
	  // Interest is cleared before it is applied, so a repeated initialisation replaces the
	  // registered events rather than adding to them. Client events use -1 and server events use
	  // 1. Each table is created once and kept.
	  clearEventInterestFor(-1, eventFilterTable);
	  applyEventsInterest(eventInterest, -1, eventFilterTable);
	}
	else if (eventHandler != null && !closed) {
	  jiLogManager.logText(logName, "The eventHandler parameter has been set but no events have been registered as being of interest.");
	  jiLogManager.logText(logName, "Use the eventInterest parameter to specify events you wish to register an interest in and receive events for.");
	}

	if (serverEventInterest != null && !closed) {
	  if (eventAcceptTable == null) {
	    eventAcceptTable = new ObjectList("jiApplet-serverEventList");
	  }
	  clearEventInterestFor(1, eventAcceptTable);
	  applyEventsInterest(serverEventInterest, 1, eventAcceptTable);
	}
	else if (serverEventHandler != null && !closed) {
	  jiLogManager.logText(logName, "The serverEventHandler parameter has been set but no events have been registered as being of interest.");
	  jiLogManager.logText(logName, "Use the serverEventInterest parameter to specify events you wish to register an interest in and receive events for.");
	}

	if (!closed) {
	  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	      || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	    jiLogManager.logText(logName, "jiStartInit3");
	  }

	  if (jiLogManager.isTraceTime()) {
	    jiLogManager.logTime(logName, "Start2");
	  }

	  if (document != null) {
	    document.setActive(false);
	  }
	}

	// Stays true until the document exists and its layout is set. An exception before then makes
	// the finally block show the startup error message.
	creatingDocument = true;

	Applet outerApplet = getActualApplet();

	if (outerApplet == null && jiLogManager.isTrace(1)) {
	  jiLogManager.logText(logName, "QuickStart Applet: actual applet is null");
	}

	if (documentPoolEnabled) {
	  CacheDirectory cacheDirectory = CacheDirectory.getInstance(logName);

	  DocumentPoolItem poolItem = new DocumentPoolItem(this, this, input, resourcePath, cacheDirectory, logName, null, false,
		    new jiLogger() {
			public void log(String message) {
			    System.out.println(message);
			}

			public void log(String message, Throwable error) {
			    System.out.println(message);
			    error.printStackTrace();
			}
		    }, encryptedMode);

	  pool = getAppletPool().acquire(poolItem);

	  if (pool != null) {
	    document = pool.getDocument();
	    if (document != null) {
	      // A pooled document is reused only if it could be detached from its previous parent.
	      // Otherwise document is set back to null and a new one is created below.
	      if (ComponentUtils.detach(logName, document)) {
		document.invalidate();

		// Queued events for this id are cleared before the document is registered again, so events
		// raised for the previous user are not delivered to this applet. The id is first made
		// non-persistent if it is still registered.
		String previousId = document.getDocumentId();
		if (GeneralUtil.isRegistered(previousId)) {
		  GeneralUtil.setPersistent(previousId, false);
		}

		EventQueue2.clearEvents(document.getDocumentId());
		GeneralUtil.setParentObject(document, document.getDocumentId());
	      }
	      else {
		document = null;
	      }
	    }
	  }
	  else if (jiLogManager.isTrace(11)) {
	    jiLogManager.logText(logName, "Failure creating pooled document");
	  }
	}

	if (!settings.getParameter(DocumentParameters.LAYOUT_CHECKED)) {
	  String layout = settings.getParameter(DocumentParameters.BROWSER_LAYOUT);

	  // Without a checked layout, "modern" or "undefined" switches the environment to the modern
	  // layout.
	  if ("modern".equals(layout) || "undefined".equals(layout)) {
	    Environment.getInstance().setModernLayout(true);
	  }
	}

	Environment.registerApplet(this, logName);

	// A wrapping outer applet is registered in addition to this one.
	if (outerApplet != null && outerApplet != this) {
	  Environment.registerApplet(outerApplet, logName);
	}

	// Create document if not already created via the document pool
	if (document == null) {
	  document = createViewer(true, outerApplet, this, input, resourcePath, null, cachePath, logName, encryptedMode);
	}

	document.setClosed(closed);

	// Stays true from here to the end of a successful start, where it is cleared and
	// resumeProcessing runs. If the viewer does not start, it is never cleared here.
	document.helpPrepared = true;

	// document should be in this layout mode before anything else happens
	if (language != null) {
	  // Locale.ENGLISH keeps lowercasing independent of the default locale.
	  document.changeLayout(language.toLowerCase(Locale.ENGLISH));
	}

	creatingDocument = false;

	if (ConfigStore.getBoolean(DocumentParameters.QUICK_START, logName)) {
	  if (jiLogManager.isTrace(1)) {
	    jiLogManager.logText(logName, "QuickStart Applet: quickStartAllowed = " + ConfigStore.getBoolean(DocumentParameters.QUICK_START, logName));
	  }
	  if (jiQuickStart.isAvailable(logName)) {
	    if (jiLogManager.isTrace(1)) {
	      jiLogManager.logText(logName, "QuickStart Applet: quickStartAvailable = true");
	    }
	    initQuickstart();
	  }
	  else if (jiLogManager.isTrace(1)) {
	    jiLogManager.logText(logName, "QuickStart Applet: quickStartAvailable = false");
	  }
	}
	if (jiLogManager.isTrace(1)) {
	  jiLogManager.logText(logName, "QuickStart Applet: helper = " + quickStart);
	}

	// A closed viewer is reopened instead of receiving the label, preload and button setup, so
	// initDone stays false.
	if (closed) {
	  reopenDocument();
	}
	else {
	  if (jiLogManager.isTraceTime()) {
	    jiLogManager.logTime(logName, "Start3");
	  }

	  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	      || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	    jiLogManager.logText(logName, "jiStartInit3A");
	  }

	  if (errorText != null) {
	    try {
	      for (int index = 0; index < errorText.length; index++) {
		document.setLabel3(errorText[index]);
	      }
	    }
	    catch (Exception e) {
	    }
	  }

	  if (cachedLines != null) {
	    String paths[] = new String[cachedLines.length];
	    for (int index = 0; index < cachedLines.length; index++) {
	      paths[index] = GeneralUtil.getUrlObject(getFileBase(), cachedLines[index], logName).toString();
	    }
	    ResourceLoader.preload(paths);
	  }

	  boolean buttons = false;

	  // refreshButtons runs only if bars 1 to 3 added buttons. Bar 4 goes through addButtons and
	  // does not set the flag.
	  if (bar1ButtonParams != null) {
	    for (int index = 0; index < bar1ButtonParams.length; index++) {
	      document.addButton(bar1ButtonParams[index], 1);
	    }
	    buttons = true;
	  }

	  if (bar2ButtonParams != null) {
	    for (int index = 0; index < bar2ButtonParams.length; index++) {
	      document.addButton(bar2ButtonParams[index], 2);
	    }
	    buttons = true;
	  }

	  if (bar3ButtonParams != null) {
	    for (int index = 0; index < bar3ButtonParams.length; index++) {
	      document.addButton(bar3ButtonParams[index], 3);
	    }
	    buttons = true;
	  }

	  if (bar4ButtonParams != null) {
	    document.addButtons(bar4ButtonParams);
	  }

	  if (buttons) {
	    document.refreshButtons();
	  }

	  initDone = true;
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit4");
	}

	document.setFileBase(getFileBase());

	if (preloadPages != null) {
	  document.setPreloadPages(parseBooleanParam(preloadPages));
	}
      }

      // A closed viewer only retries startViewer. The full parameter pass below runs when this
      // call finished the setup, on reload, on first start or when forceInit is set.
      if (closed) {
	if (initPending && document.startViewer(this)) {
	  initPending = false;
	}
      }
      else if (initDone || GeneralUtil.isEnabledFor(logName) || isNotRestart || forceInit) {
	if (initPending) {
	  borderLayout = GeneralUtil.isAlwaysTrue();

	  // With a null layout the container does not size the viewer. updateViewerBounds is queued
	  // further down for that.
	  if (borderLayout) {
	    getContentPane().setLayout(new BorderLayout());
	    getContentPane().add(document, "Center");
	  }
	  else {
	    getContentPane().setLayout(null);
	    getContentPane().add(document);
	  }

	  if (viewMode != null) {
	    document.setLayoutMode(parseIntParam(viewMode));
	    // View mode 1 also sets MEMORY_LIMIT to 209715200, which is 200 × 1024 × 1024.
	    if (parseIntParam(viewMode) == 1) {
	      document.setSetting(DocumentParameters.MEMORY_LIMIT, 209715200L);
	    }
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit5");
	}

	if (statusText != null) {
	  document.setStatusText(statusText);
	}

	// An empty colour string is treated like an absent parameter.
	if (pageColor != null && !GeneralUtil.isEmpty(pageColor)) {
	  document.setPageColor(GeneralUtil.parseColor(pageColor));
	}

	if (borderColor != null && !GeneralUtil.isEmpty(borderColor)) {
	  document.setBorderColor(GeneralUtil.parseColor(borderColor));
	}

	if (scrollLock != null) {
	  document.setScrollLock(parseBooleanParam(scrollLock));
	}

	if (loop != null) {
	  boolean startLoop = parseBooleanParam(loop);
	  document.setLoop(startLoop);
	  // Turning looping off also clears LOOP_ENABLED in ConfigStore. Turning it on affects only
	  // this document.
	  if (!startLoop) {
	    ConfigStore.setBoolean(DocumentParameters.LOOP_ENABLED, false, logName);
	  }
	}

	if (autoPaging != null) {
	  int waitTime = 0;
	  if (autoPagingTime != null) {
	    waitTime = parseIntParam(autoPagingTime);
	  }
	  document.setAutoPaging(parseBooleanParam(autoPaging), waitTime, false);
	}

	if (autoPagingAlways != null) {
	  document.setAutoPagingAlways(parseBooleanParam(autoPagingAlways));
	}

	if (pageNumbers != null) {
	  document.setPropertyFlag(DocumentParameters.PAGE_NUMBERS, parseBooleanParam(pageNumbers));
	}

	if (pageBorders != null) {
	  document.setPropertyFlag(DocumentParameters.PAGE_BORDERS, parseBooleanParam(pageBorders));
	}

	// The override flag records whether the parameter was given. Without it the viewer decides on
	// progress bar visibility itself.
	if (progressBar != null) {
	  document.setProgressBarOverride(true);
	  document.setProgressBarVisible(parseBooleanParam(progressBar));
	}
	else {
	  document.setProgressBarOverride(false);
	}

	if (textFont != null) {
	  FontFactory.setTextFont(textFont);
	}

	if (textFontHeight != null) {
	  FontFactory.setTextFontHeight(parseIntParam(textFontHeight));
	}

	if (displayMode != null) {
	  DocumentViewer.setDisplayMode(parseIntParam(displayMode));
	}

	if (fontQuality != null) {
	  FontFactory.setQuality(parseIntParam(fontQuality));
	}

	if (logTrace) {
	  GeneralUtil.dumpOptions(this, null, null, logName);
	}

	// When the settings ask for auto paging at start, paging is switched on regardless of the
	// autoPaging parameter. The wait is 0 unless autoPagingTime is given.
	if (document.isOptionSet(DocumentParameters.AUTO_PAGING)
	    && document.isOptionSet(DocumentParameters.AUTO_PAGING_START)) {
	  int waitTime = 0;
	  if (autoPagingTime != null) {
	    waitTime = parseIntParam(autoPagingTime);
	  }
	  document.setAutoPaging(true, waitTime, false);
	}

	if (annotationDefaultLineColor != null) {
	  for (int index = 0; index < annotationDefaultLineColor.length; index++) {
	    document.addDefaultLineColor(annotationDefaultLineColor[index]);
	  }
	}

	if (annotationDefaultFillColor != null) {
	  for (int index = 0; index < annotationDefaultFillColor.length; index++) {
	    document.addDefaultFillColor(annotationDefaultFillColor[index]);
	  }
	}

	if (annotationInputKeyMapping != null) {
	  GeneralUtil.setAnnotations(annotationInputKeyMapping, logName);
	}

	if (annotationAllowHideAll != null) {
	  document.setAnnotationHideAll(parseBooleanParam(annotationAllowHideAll));
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit6a");
	}

	if (ConfigStore.getBoolean(DocumentParameters.DISABLE_SCROLLING, logName)) {
	  document.setScrollingEnabled(false);
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit6b");
	}

	if (thumbnailWidth != null) {
	  document.setThumbnailWidth(parseIntParam(thumbnailWidth));
	}

	if (thumbnailHeight != null) {
	  document.setThumbnailHeight(parseIntParam(thumbnailHeight));
	}

	if (thumbnails != null) {
	  document.setThumbnailsShown(parseBooleanParam(thumbnails));
	}

	if (thumbnailColumns != null) {
	  document.setThumbnailColumns(parseIntParam(thumbnailColumns));
	}

	if (bufferSize != null) {
	  int defaultBufferSize = 102400;
	  if (parseIntParam(bufferSize) < defaultBufferSize) {
	    int minimumSize = defaultBufferSize;
	  }
	  DocumentViewer viewer = document;
	  DocumentViewer.setBufferSize((long) parseIntParam(bufferSize));
	}

	if (initPending) {
	  if (eventFilterTable != null && eventFilterTable.contains("68")) {
	    document.setFieldChooser(true);
	  }

	  if (buttonBar != null) {
	    document.setButtonBarShown(parseBooleanParam(buttonBar));
	  }

	  if (toolbarButtons != null) {
	    // A short list leaves the remaining flags false, and entries past the eleventh are
	    // ignored. For example, "true,false" enables only the first button. The annotation and
	    // navigation lists work the same way.
	    boolean pp[] = GeneralUtil.parseBooleans(toolbarButtons);
	    if (pp != null) {
	      boolean values[] = new boolean[11];
	      for (int index = 0; index < pp.length && index < values.length; index++) {
		values[index] = pp[index];
	      }
	      document.setToolbarButtons(values[0], values[1], values[2], values[3], values[4], values[5],
		  values[6], values[7], values[8], values[9], values[10]);
	    }
	  }

	  if (annotationButtons != null) {
	    boolean pp[] = GeneralUtil.parseBooleans(annotationButtons);
	    if (pp != null) {
	      boolean values[] = new boolean[11];
	      for (int index = 0; index < pp.length && index < values.length; index++) {
		values[index] = pp[index];
	      }
	      document.setAnnotationButtons(values[0], values[1], values[2], values[3], values[4], values[5],
		  values[6], values[7], values[8], values[9], values[10]);
	    }
	  }

	  if (navigationButtons != null) {
	    boolean pp[] = GeneralUtil.parseBooleans(navigationButtons);
	    if (pp != null) {
	      boolean values[] = new boolean[11];
	      for (int index = 0; index < pp.length && index < values.length; index++) {
		values[index] = pp[index];
	      }
	      document.setNavigationButtons(values[0], values[1], values[2], values[3], values[4], values[5],
		  values[6], values[7], values[8], values[9], values[10]);
	    }
	  }
	}

	if (layoutOptions != null) {
	  String params[] = GeneralUtil.parseStringArray(layoutOptions);
	  if (params != null) {
	    boolean values[] = new boolean[7];
	    for (int index = 0; index < params.length; index++) {
	      // Keywords are matched case-insensitively and unknown ones are ignored. Any option not
	      // named is false. For example, "Thumbs,left" sets only values[1] and values[3].
	      if (params[index].toLowerCase(Locale.ENGLISH).equals("page")) {
		values[0] = true;
	      }
	      else if (params[index].toLowerCase(Locale.ENGLISH).equals("thumbs")) {
		values[1] = true;
	      }
	      else if (params[index].toLowerCase(Locale.ENGLISH).equals("twopage")) {
		values[2] = true;
	      }
	      else if (params[index].toLowerCase(Locale.ENGLISH).equals("left")) {
		values[3] = true;
	      }
	      else if (params[index].toLowerCase(Locale.ENGLISH).equals("bottom")) {
		values[4] = true;
	      }
	      else if (params[index].toLowerCase(Locale.ENGLISH).equals("right")) {
		values[5] = true;
	      }
	      else if (params[index].toLowerCase(Locale.ENGLISH).equals("top")) {
		values[6] = true;
	      }
	    }
	    document.setLayoutOptions(values[0], values[1], values[2], values[3],
		values[4], values[5], values[6]);
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit7");
	}

	if (cacheParam != null) {
	  GeneralUtil.cacheEnabled = parseBooleanParam(cacheParam);
	}

	if (fieldText != null) {
	  document.setFieldText(fieldText);
	}

	configureDocument(codebase, document);

	if (pageRotationParams != null) {
	  int pagerotations[] = new int[pageRotationParams.length];
	  for (int index = 0; index < pageRotationParams.length; index++) {
	    // A rotation that cannot be parsed becomes 0.
	    pagerotations[index] = GeneralUtil.parseIntOrDefault(pageRotationParams[index], 0);
	  }
	  document.setPageRotations(pagerotations);
	}

	if (scale != null) {
	  // A scale that cannot be parsed becomes 25.0.
	  document.setScale(GeneralUtil.parseDoubleOr(scale, 25.0));
	}

	// These three come from startParameters, not from the applet's own settings.
	document.setTooltipsShown(startParameters.getParameter(DocumentParameters.TOOLTIPS));
	document.setToolbarTextShown(startParameters.getParameter(DocumentParameters.TOOLBAR_TEXT));
	document.setMenuBarShown(startParameters.getParameter(DocumentParameters.MENU_BAR));

	if (initPending && keepState != null) {
	  document.setKeepState(parseBooleanParam(keepState));
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit9");
	}

	if (statusBar != null) {
	  document.setZoomDeferred(parseBooleanParam(statusBar));
	}

	if (scrollbars != null) {
	  document.setZoomLock(parseBooleanParam(scrollbars));
	}

	if (fitMode != null) {
	  document.setFitMode(fitMode);
	}

	if (edges != null) {
	  edgeFlag = parseBooleanParam(edges);
	  document.setEdgeFlag(edgeFlag);
	}

	// links is applied only when edgeFlag is true. edgeFlag is a field, so a value left by an
	// earlier initialisation counts when edges is not given this time. Permissions are reset to
	// null before the link setting. The applet then passes its viewer's link events on and applies
	// those of the other applets.
	if (links != null && edgeFlag) {
	  document.setPermissions((DocumentViewer.Permissions) null);
	  document.setLink(parseBooleanParam(links));
	  linkEnabled = document.isLink();
	}

	if (flip != null) {
	  document.setFlip(parseBooleanParam(flip));
	}

	if (lockAnnotations != null) {
	  document.setPropertyFlag(DocumentParameters.LOCK_ANNOTATIONS, parseBooleanParam(lockAnnotations));
	}

	// autoSave alone uses an interval of 0. autoSaveInterval alone turns auto save on.
	if (autoSave != null && autoSaveInterval != null) {
	  document.setAutoSave(parseBooleanParam(autoSave), parseIntParam(autoSaveInterval));
	}
	else if (autoSave != null) {
	  document.setAutoSave(parseBooleanParam(autoSave), 0);
	}
	else if (autoSaveInterval != null) {
	  document.setAutoSave(true, parseIntParam(autoSaveInterval));
	}

	if (formulaBar != null) {
	  document.setFormulaBar(parseBooleanParam(formulaBar));
	}

	if (rowColumnHeaders != null) {
	  document.setRowColumnHeaders(parseBooleanParam(rowColumnHeaders));
	}

	if (fontName != null) {
	  FontFactory.setFontName(fontName);
	}

	if (fontSize != null) {
	  FontFactory.setFontSize(parseIntParam(fontSize));
	}

	if (fontBold != null) {
	  FontFactory.setBold(parseBooleanParam(fontBold));
	}

	if (fontColor != null) {
	  FontFactory.setFontColor(fontColor);
	}

	if (fontStyle != null) {
	  FontFactory.setFontStyle(parseIntParam(fontStyle));
	}

	if (fontSpacing != null) {
	  FontFactory.setFontSpacing(parseIntParam(fontSpacing));
	}

	// Sticky notes and their text are printed unless a parameter turns them off.
	if (printStickyNotesText != null) {
	  document.setPrintStickyNotesText(parseBooleanParam(printStickyNotesText));
	}
	else {
	  document.setPrintStickyNotesText(true);
	}

	if (printStickyNotes != null) {
	  document.setPrintStickyNotes(parseBooleanParam(printStickyNotes));
	}
	else {
	  document.setPrintStickyNotes(true);
	}

	if (invert != null) {
	  document.setInverted(parseBooleanParam(invert));
	}

	// A non-empty FIELD_NAVIGATION setting forces FORM_EDITABLE to true. The formEditable value is
	// used only when that setting is empty.
	if (formEditable != null) {
	  // if field navigation is not enabled then allow form values to be
	  // modified.
	  if (!GeneralUtil.isEmpty(document.getSetting(DocumentParameters.FIELD_NAVIGATION))) {
	    ConfigStore.setBoolean(DocumentParameters.FORM_EDITABLE, true, logName);
	  }
	  else {
	    ConfigStore.setBoolean(DocumentParameters.FORM_EDITABLE,
		  parseBooleanParam(formEditable), logName);
	  }
	}

	if (zoomArea != null) {
	  document.setZoomAreaMode(parseBooleanParam(zoomArea));
	}

	if (crop != null) {
	  document.setCropMode(parseBooleanParam(crop));
	}

	if (drawMode != null) {
	  document.setDrawMode(parseBooleanParam(drawMode));
	}

	if (fontScale != null) {
	  FontFactory.setFontScale(parseDoubleParam(fontScale));
	}

	if (fallbackFont != null) {
	  FontFactory.setFallbackFont(fallbackFont);
	}

	// Both fontQuality and labelQuality call setQuality. When both are given, labelQuality is
	// applied later and wins.
	if (labelQuality != null) {
	  FontFactory.setQuality(parseIntParam(labelQuality));
	}

	if (symbolFont != null) {
	  FontFactory.setSymbolFont(symbolFont);
	}

	if (initPending) {
	  if (itemList != null && itemList.size() > 0) {
	    document.setItemsPresent(true);
	    if (settings.getParameter(DocumentParameters.PRELOAD_ITEMS)) {
	      if (preloadedItems != null) {
		document.loadItems((Object[]) preloadedItems, true);
	      }
	      else if (settings.getParameter(DocumentParameters.PREPARE_ITEMS)) {
		synchronized (itemList) {
		  int count = itemList.size();
		  for (int index = 0; index < count; index++) {
		    loadDocumentParameters(itemList, index, true);
		  }
		}
		document.loadItemList(itemList, false);
	      }
	      else {
		document.loadItems((Object[]) itemList.getValues(), false);
	      }
	    }
	  }

	  if (copyEnabled != null) {
	    document.setCopyEnabled(parseBooleanParam(copyEnabled));
	  }
	  if (pasteEnabled != null) {
	    document.setPasteEnabled(parseBooleanParam(pasteEnabled));
	  }
	  if (cutEnabled != null) {
	    document.setCutEnabled(parseBooleanParam(cutEnabled));
	  }
	  if (deleteEnabled != null) {
	    document.setDeleteEnabled(parseBooleanParam(deleteEnabled));
	  }
	  if (selectAll != null) {
	    document.setSelectAllEnabled(parseBooleanParam(selectAll));
	  }
	}

	if (clearClipboard != null) {
	  GeneralUtil.clearClipboardOnClose = parseBooleanParam(clearClipboard);
	}

	if (zoomAreaAllowed != null) {
	  // The active mode is switched off before the feature is disallowed, so it cannot stay on
	  // once it is no longer allowed. The same order is used for crop below.
	  boolean allowed = parseBooleanParam(zoomAreaAllowed);
	  if (!allowed) {
	    document.setZoomAreaMode(false);
	  }
	  document.setZoomAreaAllowed(allowed);
	}

	if (cropAllowed != null) {
	  boolean allowed = parseBooleanParam(cropAllowed);
	  if (!allowed) {
	    document.setCropMode(false);
	  }
	  document.setCropAllowed(allowed);
	}

	if (magnifier != null) {
	  document.setMagnifierEnabled(parseBooleanParam(magnifier));
	}

	if (pageSlider != null) {
	  document.setPageSlider(parseBooleanParam(pageSlider));
	}

	if (fitWidth != null) {
	  document.setFitWidth(parseBooleanParam(fitWidth));
	}

	document.setHighQuality(document.isOptionSet(DocumentParameters.HIGH_QUALITY));

	if (helpURL != null) {
	  try {
	    // An empty help URL clears the help link. A bad URL is only printed.
	    if (GeneralUtil.isEmpty(helpURL)) {
	      document.setHelpUrl((URL) null, helpTarget);
	    }
	    else {
	      document.setHelpUrl((URL) GeneralUtil.getUrlObject(codebase, helpURL, logName), helpTarget);
	    }
	  }
	  catch (Exception e) {
	    e.printStackTrace();
	  }
	}

	if (initPending) {
	  if (helpButton != null) {
	    document.setHelpButton(parseBooleanParam(helpButton));
	  }
	  if (aboutButton != null) {
	    document.setAboutButton(parseBooleanParam(aboutButton));
	  }
	  // Rotate and zoom are enabled unless a parameter turns them off.
	  if (rotateEnabled != null) {
	    document.setRotateEnabled(parseBooleanParam(rotateEnabled));
	  }
	  else {
	    document.setRotateEnabled(true);
	  }
	  if (zoomEnabled != null) {
	    document.setZoomEnabled(parseBooleanParam(zoomEnabled));
	  }
	  else {
	    document.setZoomEnabled(true);
	  }
	  if (document.getPageRotation() == 0 && fileButtons != null) {
	    document.setFileButtons(parseBooleanParam(fileButtons));
	  }
	}

	// Without the parameter the override is cleared, and the current default is written back
	// unchanged.
	if (annotationEdit != null) {
	  document.setAnnotationEditOverride(true);
	  document.setAnnotationEdit(parseBooleanParam(annotationEdit));
	  document.setAnnotationEditDefault(parseBooleanParam(annotationEdit));
	}
	else {
	  document.setAnnotationEditOverride(false);
	  document.setAnnotationEditDefault(document.isAnnotationEditDefault());
	}

	// Brightness is applied only if the settings allow it.
	if (brightness != null && document.isOptionSet(DocumentParameters.BRIGHTNESS_ALLOWED)) {
	  document.setBrightnessEnabled(parseBooleanParam(brightness));
	}

	// contrast takes precedence. luminance is read only when contrast is absent.
	if (contrast != null) {
	  document.setContrastEnabled(parseBooleanParam(contrast));
	}
	else if (luminance != null) {
	  document.setContrastEnabled(parseBooleanParam(luminance));
	}

	if (adjustBars != null) {
	  document.setAdjustBars(parseBooleanParam(adjustBars));
	}

	if (measurementUnits != null) {
	  applyRulerUnits(GeneralUtil.unquote(measurementUnits.toLowerCase()));
	}

	if (angleUnits != null) {
	  angleUnits = GeneralUtil.unquote(angleUnits.toLowerCase());
	  // Matching is by prefix after lowercasing and unquoting. "DMS..." gives 1, "rad..." gives 2,
	  // and anything else, including "degrees", gives 0. The field is overwritten with the
	  // normalized text.
	  if (angleUnits.startsWith("dms")) {
	    GeneralUtil.setAngleUnit(1);
	  }
	  else if (angleUnits.startsWith("rad")) {
	    GeneralUtil.setAngleUnit(2);
	  }
	  else {
	    GeneralUtil.setAngleUnit(0);
	  }
	}

	if (maxImageSize != null) {
	  // value is given as "width,height"
	  int pos = maxImageSize.indexOf(",");
	  if (pos >= 0) {
	    String widthText = maxImageSize.substring(0, pos);
	    String heightText = maxImageSize.substring(pos + 1);
	    if (document.usesScaleLimits()) {
	      DocumentViewer.setMaxScale(parseDoubleParam(widthText), parseDoubleParam(heightText));
	    }
	    else {
	      Dimension current = DocumentViewer.getMaxImageSize();
	      Dimension size = new Dimension(parseIntParam(widthText), parseIntParam(heightText));
	      if (size.width <= 0) {
		size.width = current.width;
	      }
	      if (size.height <= 0) {
		size.height = current.height;
	      }
	      DocumentViewer.setMaxImageSize(size);
	    }
	  }
	}

	if (historySize != null) {
	  GeneralUtil.setHistorySize(parseIntParam(historySize));
	}

	if (ConfigStore.getBoolean(DocumentParameters.ATTACH_LISTENERS, logName)) {
	  applyOverlayAdjustments(document);
	  applyBackgroundAdjustments(document);
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit10");
	}

	if (initPending) {
	  if (menuBar != null) {
	    document.setMenuBarShown(parseBooleanParam(menuBar));
	  }
	  if (allMenus != null) {
	    document.setAllMenusShown(parseBooleanParam(allMenus));
	  }
	  if (viewMenu != null) {
	    boolean pp[] = GeneralUtil.parseBooleans(viewMenu);
	    if (pp != null) {
	      // Unlike the toolbar lists, missing menu entries default to true. A one-entry list
	      // "false" hides only the first item of the three.
	      boolean values[] = new boolean[3];
	      values[0] = true;
	      values[1] = true;
	      values[2] = true;
	      for (int index = 0; index < pp.length && index < 3; index++) {
		values[index] = pp[index];
	      }
	      document.setMenuItems(1, values[0], values[1], values[2]);
	    }
	  }
	  if (annotationMenu != null) {
	    boolean pp[] = GeneralUtil.parseBooleans(annotationMenu);
	    if (pp != null) {
	      boolean values[] = new boolean[3];
	      values[0] = true;
	      values[1] = true;
	      values[2] = true;
	      for (int index = 0; index < pp.length && index < 3; index++) {
		values[index] = pp[index];
	      }
	      document.setMenuItems(4, values[0], values[1], values[2]);
	    }
	  }
	  if (fileMenu != null) {
	    boolean pp[] = GeneralUtil.parseBooleans(fileMenu);
	    if (pp != null) {
	      boolean values[] = new boolean[3];
	      values[0] = true;
	      values[1] = true;
	      values[2] = true;
	      for (int index = 0; index < pp.length && index < 3; index++) {
		values[index] = pp[index];
	      }
	      document.setMenuItems(8, values[0], values[1], values[2]);
	    }
	  }
	  if (printMenu != null) {
	    boolean pp[] = GeneralUtil.parseBooleans(printMenu);
	    if (pp != null) {
	      boolean values[] = new boolean[3];
	      values[0] = true;
	      values[1] = true;
	      values[2] = true;
	      for (int index = 0; index < pp.length && index < 3; index++) {
		values[index] = pp[index];
	      }
	      document.setMenuItems(24, values[0], values[1], values[2]);
	    }
	  }
	}

	if (zoomLevel != null) {
	  // Percentages are converted to 512ths with integer division, so 100 gives 512, 150 gives 768
	  // and 33 gives 168 (16896 / 100, truncated). The horizontal and vertical scroll values below
	  // use the same scale.
	  document.setZoom(parseIntParam(zoomLevel) * 512 / 100);
	}
	if (horizontalScroll != null) {
	  document.setHorizontalScroll(parseIntParam(horizontalScroll) * 512 / 100);
	}
	if (verticalScroll != null) {
	  document.setVerticalScroll(parseIntParam(verticalScroll) * 512 / 100);
	}
	if (autoRedraw != null) {
	  document.setAutoRedraw(parseBooleanParam(autoRedraw));
	}
	if (pendingFlag != null) {
	  document.setPendingFlag(parseBooleanParam(pendingFlag));
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit11");
	}

	// Any zoom or scroll value forces auto redraw and the pending flag on. This comes after the
	// explicit autoRedraw and pendingFlag parameters, so it overrides a false given there.
	if (zoomLevel != null || horizontalScroll != null || verticalScroll != null) {
	  document.setAutoRedraw(true);
	  document.setPendingFlag(true);
	}

	// dirty is reset on every initialisation and set only from the modified parameter.
	dirty = false;
	if (title != null) {
	  document.setTitle(title);
	}
	if (modifiedParam != null) {
	  dirty = parseBooleanParam(modifiedParam);
	  document.setDirty(dirty);
	}

	if (initPending) {
	  if (fileTools != null) {
	    document.setFileToolsEnabled(parseBooleanParam(fileTools));
	  }
	  if (openFile != null) {
	    document.setOpenFileEnabled(parseBooleanParam(openFile));
	  }
	  if (closeFile != null) {
	    document.setCloseEnabled(parseBooleanParam(closeFile));
	  }
	  if (saveFile != null) {
	    document.setSaveEnabled(parseBooleanParam(saveFile));
	  }
	  if (newWindow != null) {
	    document.setNewWindowEnabled(parseBooleanParam(newWindow));
	  }
	  if (firstPageButton != null) {
	    document.setFirstPageButton(parseBooleanParam(firstPageButton));
	  }
	  if (previousPageButton != null) {
	    document.setPreviousPageButton(parseBooleanParam(previousPageButton));
	  }
	  if (nextPageButton != null) {
	    document.setNextPageButton(parseBooleanParam(nextPageButton));
	  }
	  if (lastPageButton != null) {
	    document.setLastPageButton(parseBooleanParam(lastPageButton));
	  }
	  // The goto-page button is honoured only for an empty document. Once pages exist it is always
	  // hidden. fileButtons is likewise applied only with no pages.
	  if (document.getPageRotation() == 0) {
	    if (gotoPageButton != null) {
	      document.setGotoPageButton(parseBooleanParam(gotoPageButton));
	    }
	  }
	  else {
	    document.setGotoPageButton(false);
	  }
	  if (allTools != null) {
	    document.setAllToolsEnabled(parseBooleanParam(allTools));
	  }
	  if (pageInfoButton != null) {
	    document.setPageInfoButton(parseBooleanParam(pageInfoButton));
	  }
	  if (invertDeferred != null) {
	    document.setInvertDeferred(parseBooleanParam(invertDeferred));
	  }
	  if (invertEnabled != null) {
	    document.setInvertEnabled(parseBooleanParam(invertEnabled));
	  }
	  if (zoomInButton != null) {
	    document.setZoomInButton(parseBooleanParam(zoomInButton));
	  }
	  if (zoomOutButton != null) {
	    document.setZoomOutButton(parseBooleanParam(zoomOutButton));
	  }
	  if (pageNav != null) {
	    document.setPageNavEnabled(parseBooleanParam(pageNav));
	  }
	  if (pageSelect != null) {
	    document.setPageSelectEnabled(parseBooleanParam(pageSelect));
	  }
	  if (fitPageButton != null) {
	    document.setFitPageButton(parseBooleanParam(fitPageButton));
	  }
	  if (fitWidthButton != null) {
	    document.setFitWidthButton(parseBooleanParam(fitWidthButton));
	  }
	  if (scrollButton != null) {
	    document.setScrollButton(parseBooleanParam(scrollButton));
	  }
	  if (printEnabled != null) {
	    document.setPrintEnabled(parseBooleanParam(printEnabled));
	  }
	  if (printSetupButton != null) {
	    document.setPrintSetupButton(parseBooleanParam(printSetupButton));
	  }
	  if (monoPrint != null) {
	    document.setMonoPrint(parseBooleanParam(monoPrint));
	  }
	  if (printOption != null) {
	    document.setPrintOption(parseBooleanParam(printOption));
	  }
	  if (stickyNotes != null) {
	    document.setStickyNotesEnabled(parseBooleanParam(stickyNotes));
	  }
	  if (annotationButton != null) {
	    document.setAnnotationButton(parseBooleanParam(annotationButton));
	  }
	  if (annotateMode != null) {
	    document.refreshAnnotateMode(parseBooleanParam(annotateMode));
	  }
	  if (viewEnabled != null) {
	    document.setViewEnabled(parseBooleanParam(viewEnabled));
	  }
	  if (exportButton != null) {
	    document.setExportButton(parseBooleanParam(exportButton));
	  }
	  if (infoButton != null) {
	    document.setInfoButton(parseBooleanParam(infoButton));
	  }
	  if (propertiesButton != null) {
	    document.setPropertiesButton(parseBooleanParam(propertiesButton));
	  }
	  if (pageBorder != null) {
	    document.setPageBorder(parseBooleanParam(pageBorder));
	  }
	  // The cache menu is disabled unless the parameter enables it.
	  if (cacheMenu != null) {
	    document.setCacheEnabled(parseBooleanParam(cacheMenu));
	  }
	  else {
	    document.setCacheEnabled(false);
	  }
	  if (fullScreen != null) {
	    document.setFullScreen(!parseBooleanParam(fullScreen));
	  }

	  // When the layout has not been checked, forms are prepared before the form data is applied.
	  // Otherwise they are prepared after it. Moving either call changes which state the data
	  // lands in.
	  if (!settings.getParameter(DocumentParameters.LAYOUT_CHECKED)) {
	    document.prepareForms();
	  }

	  String fieldDelimiterParam = delimiterFor(1);
	  String itemDelimiterParam = delimiterFor(2);
	  String choiceDelimiterParam = delimiterFor(3);

	  // Form data is applied twice. First come the applet parameters (last argument false), then
	  // the values stored in the document settings (true). Values from the second call are applied
	  // last.
	  document.applyFormData(formData, formFields,
		fieldDelimiterParam, itemDelimiterParam,
		choiceDelimiterParam, false);

	  document.applyFormData(document.getSetting(DocumentParameters.FORM_DATA),
		document.getSetting(DocumentParameters.FORM_FIELDS), fieldDelimiterParam, itemDelimiterParam,
		choiceDelimiterParam, true);

	  if (settings.getParameter(DocumentParameters.LAYOUT_CHECKED)) {
	    document.prepareForms();
	  }

	  if (editMenu != null) {
	    document.setEditMenu(parseBooleanParam(editMenu));
	  }

	  if (clipboardMenu != null) {
	    document.setClipboardMenu(parseBooleanParam(clipboardMenu));
	  }

	  if (selectMenu != null) {
	    document.setSelectMenu(parseBooleanParam(selectMenu));
	  }

	  document.applyPermissions(document.getSetting(DocumentParameters.PERMISSIONS));

	  if (contextMenu != null) {
	    document.setContextMenu(parseBooleanParam(contextMenu));
	  }

	  if (popupMenu != null) {
	    document.setPopupMenu(parseBooleanParam(popupMenu));
	  }

	  if (zoomLock != null) {
	    document.setZoomLock(parseBooleanParam(zoomLock));
	  }

	  if (zoomDeferred != null) {
	    document.setZoomDeferred(parseBooleanParam(zoomDeferred));
	  }

	  if (logHandler != null) {
	    Object urlObject = GeneralUtil.getUrlObject(codebase, logHandler, logName);
	    // A non-URL result arrives as a String and is reported in a dialog instead of being
	    // installed.
	    if (urlObject != null && !(urlObject instanceof String)) {
	      document.setLogHandler((URL) GeneralUtil.getUrlObject(codebase, logHandler, logName));
	    }
	    else {
	      MessageDialogs.showMessageSimple("ViewONE Startup problem", "The logHandler parameter is an incorrect URL (" + logHandler + ")",
		  null, logName);
	    }
	  }

	  if (serverFileMonitor != null) {
	    Object urlObject = GeneralUtil.getUrlObject(codebase, serverFileMonitor, logName);
	    if (urlObject != null && !(urlObject instanceof String)) {
	      document.setServerFileMonitor((URL) urlObject);
	    }
	    else {
	      MessageDialogs.showMessageSimple("ViewONE Startup problem",
		  "The serverFileMonitor parameter is an incorrect URL (" + serverFileMonitor + ")", null, logName);
	    }
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12");
	}

	if (watermark != null) {
	  document.setWatermark(watermark);
	}

	if (pageNavigator != null) {
	  document.setPageNavigator(parseIntParam(pageNavigator));
	}

	if (pageGap != null) {
	  document.setPageGap(parseIntParam(pageGap));
	}

	if (pageMargin != null) {
	  document.setPageMargin(parseIntParam(pageMargin));
	}

	if (zoomLens != null) {
	  document.setZoomLens(parseBooleanParam(zoomLens));
	}

	if (smoothText != null) {
	  // These are static defaults, so the choice applies to every viewer sharing FontDefaults.
	  if (parseBooleanParam(smoothText)) {
	    FontDefaults.defaultSmoothing = true;
	    FontDefaults.defaultOutlined = false;
	    FontDefaults.defaultShadowed = false;
	  }
	  else {
	    FontDefaults.defaultSmoothing = false;
	    FontDefaults.defaultOutlined = false;
	    FontDefaults.defaultShadowed = true;
	  }
	}

	if (initPending) {
	  // The preferred size starts from the viewer's own value, and only the given dimensions are
	  // replaced.
	  Dimension size = document.getPreferredViewerSize();
	  if (viewerWidth != null) {
	    size.width = parseIntParam(viewerWidth);
	  }
	  if (viewerHeight != null) {
	    size.height = parseIntParam(viewerHeight);
	  }
	  document.setPreferredViewerSize(size);

	  if (viewMargins != null) {
	    document.setViewBounds(parseRectangle(viewMargins));
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12A1");
	}

	if (contentUrl != null) {
	  Object urlObj = GeneralUtil.getUrlObject(codebase, contentUrl, logName);
	  if (urlObj != null) {
	    document.showContent((URL) urlObj, getAppletContext(), parseBooleanParam(openInNewWindow));
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12A2");
	}

	// Settings are reset first, then loaded from the settings file or the defaults. A failure here
	// is ignored so startup continues.
	try {
	  document.resetSettings();
	  if (startParameters.getParameter(DocumentParameters.SETTINGS_FILE) != null) {
	    Object urlObj = GeneralUtil.getUrlObject(getFileBase(),
		GeneralUtil.unquote(startParameters.getParameter(DocumentParameters.SETTINGS_FILE)), logName);
	    document.loadSettings(urlObj);
	  }
	  else {
	    document.loadDefaultSettings();
	  }
	}
	catch (Exception sax) {
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12A3");
	}

	Environment.invokeLater(new Runnable() {
	    public void run() {
	      jiApplet.this.updateViewerBounds();
	    }
	  }, logName);

	if (menuLimit != null) {
	  document.setMenuLimit(parseIntParam(menuLimit));
	}

	GeneralUtil.setV2Flag(true);

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12A4");
	}

	// backColor change only applies to viewer instance at this time
	if (backColor != null) {
	  try {
	    boolean doIt = false;
	    Color newColor = GeneralUtil.parseColor(backColor);
	    try {
	      Color oldColor = document.getBackground();
	      if (oldColor == null) {
		doIt = true;
	      }
	      else if (!oldColor.equals(newColor)) {
		doIt = true;
	      }
	    }
	    catch (Exception ex) {
	    }

	    if (doIt) {
	      document.setBackground(GeneralUtil.parseColor(backColor));
	    }
	  }
	  catch (Exception e) {
	    // ignore since we always need to complete applet startup
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12A5");
	}

	validate();

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit12A6");
	}

	if (document != null) {
	  // Called even when no startup command is given.
	  document.scheduleCommand(startupCommand, parseIntParam(startupCommandDelay));
	}

	if (initPending) {
	  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	      || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	    jiLogManager.logText(logName, "jiStartInit12A7");
	  }

	  // startViewer is attempted only while not stopping or being destroyed and while logName is
	  // unregistered. Shutdown support is installed only if registerApplet still left logName
	  // unregistered.
	  if (!destroying && !stopping && !GeneralUtil.isRegistered(logName)) {
	    if (document.startViewer(this)) {
	      initPending = false;
	      document.registerApplet(this);
	      if (!GeneralUtil.isRegistered(logName)) {
		installShutdownHandlers();
	      }
	    }
	    else {
	      AppletLog.trace(logName, "Not initing shutdown support, startup was unsuccessful");
	      shutdownQuickstart();
	    }
	  }
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "jiStartInit13");
	}

	if (jiLogManager.isTraceNet()) {
	  jiLogManager.logText(logName, "Applet paramaters processed");
	}

	document.setInteractive(true);

	if (!initPending && !destroying && !stopping) {
	  // Only a licensed viewer clears startFailed, applies the initial state and starts opening
	  // the document. An unlicensed one falls through to the failure handling below.
	  if (document.isLicensed()) {
	    if (jiLogManager.isTrace(11)) {
	      jiLogManager.logText(logName, "jiStartInit license is ok");
	    }
	    startFailed = false;
	    // Explicit states take precedence over zoom. zoom is used only when it is positive, and
	    // the min/max range only when both bounds are given. zoom100 is considered only when zoom
	    // is absent.
	    if (states != null) {
	      document.applyStates(states);
	    }
	    else {
	      boolean fit = settings.getParameter(DocumentParameters.FIT_TO_WINDOW);
	      if (zoom != null) {
		double zoomValue = parseDoubleParam(zoom);
		if (zoomValue > 0.0) {
		  if (zoomMin != null && zoomMax != null) {
		    document.applyStates(document.buildStateStringRange(zoomValue,
			parseIntParam(zoomMin), parseIntParam(zoomMax), fit));
		  }
		  else {
		    document.applyStates(document.buildStateString(zoomValue, fit));
		  }
		}
	      }
	      else if (zoom100 != null && parseBooleanParam(zoom100)) {
		document.applyStates(document.buildStateString(1.0, fit));
		document.applyFullZoom();
	      }
	    }

	    if (startPage != null) {
	      document.gotoPage(startPage);
	    }

	    // The file list is used only when no single file was given.
	    if (primaryFiles != null && primaryFile == null) {
	      document.setPrimaryFiles(primaryFiles);
	    }

	    if (secondaryFiles != null && secondaryFile == null) {
	      document.setSecondaryFiles(secondaryFiles);
	    }

	    // The viewer is marked ready before the open thread starts.
	    document.setReady(true);

	    if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
		|| jiLogManager.showClose || jiLogManager.isTraceTime()) {
	      jiLogManager.logText(logName, "jiStartInit12B");
	    }

	    if (jiLogManager.isTraceTime()) {
	      jiLogManager.logTime(logName, "Start Open doc");
	    }

	    openDocumentAsync(true);

	    if (jiLogManager.isTraceTime()) {
	      jiLogManager.logTime(logName, "Start Done 1");
	    }
	  }
	  else {
	    if (jiLogManager.isTrace(11)) {
	      jiLogManager.logText(logName, "jiStartInit license failure");
	    }

	    if (jiLogManager.isTraceTime()) {
	      jiLogManager.logTime(logName, "Start Done 2");
	    }
	  }

	  // Reached only when the viewer started, whether or not it is licensed.
	  if (document != null) {
	    // Allow normal processing at this point
	    document.helpPrepared = false;
	    document.resumeProcessing();
	  }

	  if (!destroying && !stopping && contentUrls != null) {
	    // The array keeps the parameter length. Entries that do not resolve to a URL are left null
	    // rather than removed.
	    URL[] openurls = new URL[contentUrls.length];
	    for (int index = 0; index < contentUrls.length; index++) {
	      Object urlObject = GeneralUtil.getUrlObject(codebase, contentUrls[index], logName);
	      if (urlObject != null && urlObject instanceof URL) {
		openurls[index] = (URL) urlObject;
	      }
	    }
	    document.showContents(openurls, getAppletContext(), parseBooleanParam(openInNewWindow));
	  }
	}
      }

      if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	  || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	jiLogManager.logText(logName, "jiStartInit14");
      }

      if (!destroying && !stopping && !closed) {
	// The image is always destroyed on failure. The background turns mid grey (153, 153, 153) only
	// if nothing was shown yet, so an image already on screen keeps its colour.
	if (startFailed) {
	  boolean imageShown = document.hasImage();

	  destroyImage();

	  destroyed = true;

	  if (!imageShown) {
	    if (jiLogManager.isTrace(11)) {
	      jiLogManager.logText(logName, "jiStartInit destroying image due to start failure");
	    }
	    Environment.getInstance().setCustomColor(new Color(153, 153, 153));
	    setBackground(new Color(153, 153, 153));
	  }
	}
	else {
	  if (initPending && !closed
	      && startParameters.getParameter(DocumentParameters.REQUEST_FOCUS)) {
	    document.requestFocus();
	  }

	  // Tracing is enabled only when no document is being opened at this moment.
	  if (!opening) {
	    traceEnabled = true;
	  }
	}
      }
    }
    catch (Exception oe) {
      // Any exception during startup destroys the image. startFailed keeps its last value, so the
      // finally block still runs its failure handling when start was not confirmed.
      if (jiLogManager.isTrace(11)) {
	jiLogManager.logText(logName, "jiStartInit exception occurred:" + oe.getMessage());
      }

      oe.printStackTrace();

      try {
	destroyImage();
	destroyed = true;
      }
      catch (Exception sx) {
      }
    }
    finally {
      if (startFailed) {
	try {
	  if (jiLogManager.isTrace(11)) {
	    jiLogManager.logText(logName, "jiStartInit startFailed=" + startFailed);
	  }
	}
	catch (Exception x) {
	}

	// Waking the command processor releases commands held for this start attempt. Tracing is
	// turned off until a later successful start sets it again.
	// A start run directly, with no command queued, has no command processor to wake.
	if (commandProcessor != null) {
	  commandProcessor.notifyWorker();
	}

	if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	    || jiLogManager.showClose || jiLogManager.isTraceTime()) {
	  jiLogManager.logText(logName, "set commandLock to null due to failed start");
	}

	traceEnabled = false;

	try {
	  // The message is shown only if the failure happened while the document was being created and
	  // a locale is loaded.
	  if (creatingDocument && GeneralUtil.hasLocale()) {
	    String msg2 = Messages.getText(1124, logName) + "\n";
	    msg2 += Messages.getText(1125, logName) + "\n";
	    msg2 += Messages.getText(1126, logName) + "\n";
	    msg2 += Messages.getText(1127, logName) + "\n";
	    msg2 += Messages.getText(1128, logName) + "\n";
	    msg2 += Messages.getText(1129, logName) + "\n";
	    msg2 += Messages.getText(1130, logName) + "\n";
	    msg2 += Messages.getText(1131, logName) + "\n";
	    msg2 += Messages.getText(1132, logName) + "\n";

	    jiLogManager.logText(logName, msg2);
	    showStartupText(msg2, Messages.getText(192, logName));
	  }
	}
	catch (Exception ce) {
	  // no reason to stop here since we are already in failure mode by definition.
	  ce.printStackTrace();
	}
      }
    }

    if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods
	|| jiLogManager.showClose || jiLogManager.isTraceTime()) {
      jiLogManager.logText(logName, "jiStartInit15");
    }
  }

    MessagePanel appletMessage = null;
    private String[] overlayAdjustmentXList;
    private String[] overlayAdjustmentYList;
    private String[] overlayBackgroundAdjustmentXList;
    private String[] overlayBackgroundAdjustmentYList;
    private String[] overlayRotationAdjustmentList;
    private String[] overlayBackgroundRotationAdjustmentList;
    private String[] overlayRotationOriginXList;
    private String[] overlayRotationOriginYList;
    private String[] overlayBackgroundRotationOriginXList;
    private String[] overlayRotationCentreList;
    private String[] overlayBackgroundRotationCentreList;
    private String[] overlayBackgroundRotationUnitsList;
    private String[] overlayAdjustmentUnitsList;
    private String[] overlayBackgroundAdjustmentUnitsList;
    private String[] overlayAdjustmentStepList;
    private String[] overlayBackgroundRotationOriginYList;
    private String[] overlayRotationAngleList;
    private String[] overlayBackgroundRotationAngleList;
    private String[] overlayRotationUnitsList;
    private String[] overlayBackgroundAdjustmentStepList;
    private static boolean verboseLogging = false;

    /**
     * The ninth constructor argument is always false. All other arguments pass through unchanged.
     */
    private static DocumentViewer createViewer(boolean allowAnnotations, Applet parent, jiApplet owner, DocumentStore parentStore,
            String docName, DocumentViewer parentViewer, String docsHome, String annotationVersion, boolean errorHandling) {
        return new DocumentViewer(allowAnnotations, parent, owner, parentStore, docName, parentViewer, docsHome, annotationVersion, false,
                errorHandling);
    }

    /**
     * A blank message removes the panel but keeps it for reuse. The panel is created on the first
     * call and never replaced. The panel is centred without clamping, so a message wider or taller
     * than the applet gets a negative origin.
     */
    public void setAppletMessage(String message, int priority) {
        if (this.appletMessage == null) {
            this.appletMessage = new MessagePanel(true, getBackground(), logName, true, false, true);
        }
        if (GeneralUtil.isBlank(message)) {
            remove(this.appletMessage);
        } else {
            // A negative priority resets the priority to 0 and clears the panel state. Zero or
            // higher sets the priority and keeps the state.
            if (priority > -1) {
                this.appletMessage.setPriority(priority);
            } else {
                this.appletMessage.setPriority(0);
                this.appletMessage.resetState();
            }
            // The message is set before its width and height are read below, so that the size
            // reflects this text.
            this.appletMessage.setMessage(message, getGraphics());
            // The panel is added only when it is not already a child, so repeated calls do not add
            // it again.
            if (this.appletMessage.getParent() != this) {
                add(this.appletMessage);
            }
            Dimension pageSize = getSize();
            Dimension minSize = this.appletMessage.getSize();
            int w = this.appletMessage.getMessageWidth();
            int h = this.appletMessage.getMessageHeight();
            // A positive width or height from the panel's current size acts as a lower bound on
            // the measured size.
            if (minSize != null) {
                if (minSize.width > 0) w = Math.max(minSize.width, w);
                if (minSize.height > 0) h = Math.max(minSize.height, h);
            }
            Rectangle pageRect = new Rectangle(0, 0, pageSize.width, pageSize.height);
            // Example: an 800x600 applet and a 300x100 message give an origin of (250, 250).
            int sx = pageRect.x + ((pageRect.width - w) / 2);
            int sy = pageRect.y + ((pageRect.height - h) / 2);
            this.appletMessage.setBounds(sx, sy, w, h);
            this.appletMessage.repaint();
        }

    }

    /**
     * Swing is reached only through reflection, and only when print support is reported. "system"
     * selects the system look and feel, "default" selects the cross-platform one, and any other
     * value is matched against installed look-and-feel names. No match leaves the look and feel
     * unchanged. A null request throws inside the try and is logged.
     */
    private void applyLookAndFeel(String requestedLF) {
        if (PlatformInfo.isPrintSupportedCached()) {
            try {
                Class uiManager = Class.forName("javax.swing.UIManager");
                ReflectiveInvoker uiManagerWrapper = new ReflectiveInvoker(this.logName);
                uiManagerWrapper.loadMethods(uiManager);
                if (jiLogManager.isTrace(11)) {
                    Object oLAF = uiManagerWrapper.invokeNoArgsByName("getLookAndFeel");
                    jiLogManager.logText(this.logName, "Initial Look And Feel:" + oLAF.toString());
                }
                // Both sides of the name comparison are lowercased, so the match ignores case.
                requestedLF = requestedLF.toLowerCase();
                String laf = null;
                if (requestedLF.equals("system")) {
                    laf = (String) uiManagerWrapper.invokeNoArgsByName("getSystemLookAndFeelClassName");
                } else if (!requestedLF.equals("default")) {
                    Object[] installed = (Object[]) uiManagerWrapper.invokeNoArgsByName("getInstalledLookAndFeels");
                    for (int i = 0; i < installed.length; i++) {
                        ReflectiveInvoker theLaF = new ReflectiveInvoker(installed[i], this.logName);
                        String lafName = (String) theLaF.invokeNoArgsByName("getName");
                        lafName = lafName.toLowerCase();
                        if (lafName.equals(requestedLF)) {
                            laf = (String) theLaF.invokeNoArgsByName("getClassName");
                            // The first installed look and feel whose name matches wins.
                            break;
                        }
                    }
                } else {
                    laf = (String) uiManagerWrapper.invokeNoArgsByName("getCrossPlatformLookAndFeelClassName");
                }
                if (laf != null) {
                    uiManagerWrapper.invoke1(
                            uiManagerWrapper.findMethodByTypeNames("setLookAndFeel", new String[]{"java.lang.String"}), laf);
                    if (jiLogManager.isTrace(11)) {
                        jiLogManager.logText(this.logName, "Look and Feel set to: " + laf);
                    }
                } else if (jiLogManager.isTrace(11)) {
                    jiLogManager.logText(this.logName, "Could not find requested Look and Feel so left as default.");
                }
            } catch (Exception e) {
                String msg = e.getMessage();
                // getMessage() may return null, so the exception's toString() is logged instead.
                if (msg == null) msg = e.toString();
                jiLogManager.logText(this.logName, "Could not set the system Look and Feel: " + msg);
                jiLogManager.handleException(this.logName, e);
            }
        }
    }

    /**
     * Each colour array lines up by index with its parameter array, and an absent parameter array
     * passes null. this.document must already exist. The extra label colours are set only when the
     * labels or their colours were supplied.
     */
    private void applyColors() {
        Color[] pageLabelColor = null;
        Color[] thumbLabelColor = null;
        Color[] docThumbLabelColor = null;
        if (this.pageLabelColorParams != null) {
            pageLabelColor = new Color[this.pageLabelColorParams.length];
            for (int i = 0; i < this.pageLabelColorParams.length; i++) {
                pageLabelColor[i] = GeneralUtil.parseColor(this.pageLabelColorParams[i]);
            }
        }
        if (this.thumbLabelColorParams != null) {
            thumbLabelColor = new Color[this.thumbLabelColorParams.length];
            for (int i = 0; i < this.thumbLabelColorParams.length; i++) {
                thumbLabelColor[i] = GeneralUtil.parseColor(this.thumbLabelColorParams[i]);
            }
        }
        if (this.docThumbLabelColorParams != null) {
            docThumbLabelColor = new Color[this.docThumbLabelColorParams.length];
            for (int i = 0; i < this.docThumbLabelColorParams.length; i++) {
                docThumbLabelColor[i] = GeneralUtil.parseColor(this.docThumbLabelColorParams[i]);
            }
        }
        this.document.setLabelColors(this.annotationTypes, pageLabelColor, this.errorCodes, thumbLabelColor);
        if (this.docThumbLabelParams != null || docThumbLabelColor != null) {
            this.document.setExtraLabelColors(this.docThumbLabelParams,docThumbLabelColor);
        }
    }

    /**
     * Only one annotation save target is applied. The post URL wins over the plain save URL, which
     * wins over the servlet URL. Each is resolved against theBase.
     */
    private final void configureDocument(URL theBase, DocumentViewer theDocument) {
        if (this.annotationPostPrefix != null) {
            theDocument.setAnnotationPostPrefix(this.annotationPostPrefix);
        }
        if (this.annotationSavePost != null) {
            Object postURL = GeneralUtil.getUrlObject(theBase, this.annotationSavePost, this.logName);
            theDocument.setAnnotationSaveTarget(postURL.toString(), "post");
        } else if (this.annotationSave != null) {
            Object saveURL = GeneralUtil.getUrlObject(theBase, this.annotationSave, this.logName);

            theDocument.setAnnotationSaveUrl(saveURL.toString());
        } else if (this.annotationSaveServlet != null) {
            Object servletURL = GeneralUtil.getUrlObject(theBase, this.annotationSaveServlet, this.logName);
            theDocument.setAnnotationSaveTarget(servletURL.toString(), "servlet");
        }
        // The initial options are applied only when the property is non-blank.
        if (!GeneralUtil.isBlank(theDocument.getSetting(DocumentFlags.INITIAL_OPTIONS))) {
            theDocument.applyOptions(theDocument.getSetting(DocumentFlags.INITIAL_OPTIONS), true);
        }
        // annotateEdit only decides whether this step runs. The value applied is read from the
        // viewer's ANNOTATE_EDIT property.
        if (this.annotateEdit != null) {
            if(theDocument != null) {
                theDocument.setEditing(theDocument.isOptionSet(DocumentFlags.ANNOTATE_EDIT), false, false);
            }
        }
        // A true value also clears the stored SHOW_ANNOTATION_TOOLBAR setting. A false value
        // leaves that setting alone but is still passed to the viewer.
        if (hideAnnotationToolbar != null) {
            if (parseBooleanParam(hideAnnotationToolbar)) {
                ConfigStore.setBoolean(DocumentFlags.SHOW_ANNOTATION_TOOLBAR, false, logName);
            }
            theDocument.setHideAnnotationToolbar(parseBooleanParam(hideAnnotationToolbar));
        }
        // The toolbar is rebuilt only when DEFAULT_TOOLBAR is off.
        if (!ConfigStore.getBoolean(DocumentFlags.DEFAULT_TOOLBAR, logName)) {
            this.document.updateToolbar(true);
        }
    }

    /**
     * This is called from script. The property is stored and then the toolbar is rebuilt so the
     * change shows at once. If script or the viewer is not ready, the call does nothing and is
     * logged only at trace level 31.
     */
    public void setAnnotationHideButtons(String hideButtons) {
        if (jiLogManager.isTrace(31))
            jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setAnnotationHideButtons(" + hideButtons + ")");
        if (isReady6()) {
            if (this.document != null) {
                this.document.setStringOption(DocumentFlags.ANNOTATION_HIDE_BUTTONS, hideButtons);
                this.document.updateToolbar(true);
            } else if (jiLogManager.isTrace(31)) {
                jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setAnnotationHideButtons(" + hideButtons + ") failed - viewer not ready");
            }
        } else if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setAnnotationHideButtons(" + hideButtons + ") failed - JS not ready");
        }
    }

    /**
     * The value goes into the viewer's context flag rather than a document property. The call is
     * silent when script or the viewer is not ready.
     */
    public void setAnnotationHideContextButtons(String hideContextButtons) {
        if (jiLogManager.isTrace(31))
            jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setAnnotationHideContextButtons(" + hideContextButtons + ")");
        if (isReady6()) {
            if (this.document != null) {
                DocumentFlags.ANNOTATION_HIDE_CONTEXT_BUTTONS.setValue(hideContextButtons, this.document.getSettings());
                this.document.updateToolbar(true);
            }
        }
    }

    public void setAnnotationHideContextButtonsIds(String hideContextButtonsIds) {
        if (jiLogManager.isTrace(31))
            jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setAnnotationHideContextButtonsIds(" + hideContextButtonsIds + ")");
        if (isReady6()) {
            if (this.document != null) {
                DocumentFlags.ANNOTATION_HIDE_CONTEXT_BUTTONS_IDS.setValue(hideContextButtonsIds, this.document.getSettings());
                this.document.updateToolbar(true);
            }
        }
    }

    /**
     * The cookies are stored as a new String instance. A null argument throws when script and the
     * viewer are ready.
     */
    public void setDocumentCookies(String cookies) {
        if (jiLogManager.isTrace(31))
            jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setDocumentCookies(" + cookies + ")");
        if (isReady6()) {
            if (this.document != null) {
                this.document.setStringOption(DocumentFlags.DOCUMENT_COOKIES, new String(cookies));
            } else if (jiLogManager.isTrace(31)) {
                jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setDocumentCookies(" + cookies + ") failed - image not ready");
            }
        } else if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(this.logName, this.traceEnabled + ">JS: setDocumentCookies(" + cookies + ") failed - JS not ready");
        }
    }

    /**
     * Each setting takes its single-value field first and falls back to its list field. With
     * neither set, the array is empty, never null. can is the length of the longest array, so the
     * arrays passed on may differ in length. For example, a single X value and a Y list of three
     * entries give can = 3 with an xAdjustments array of length 1.
     */
    private void applyOverlayAdjustments(DocumentViewer theDocument) {
        int can = 0;
        int[] xAdjustments = null;
        if (this.overlayBackgroundAdjustmentX != null) {
            xAdjustments = new int[1];
            xAdjustments[0] = parseIntParam(this.overlayBackgroundAdjustmentX);
        } else if (this.overlayBackgroundAdjustmentXList != null) {
            xAdjustments = new int[this.overlayBackgroundAdjustmentXList.length];
            for (int i = 0; i < this.overlayBackgroundAdjustmentXList.length; i++) {
                xAdjustments[i] = parseIntParam(this.overlayBackgroundAdjustmentXList[i]);
            }
        } else {
            xAdjustments = new int[0];
        }
        can = xAdjustments.length;
        int[] yAdjustments = null;
        if (this.overlayBackgroundAdjustmentY != null) {
            yAdjustments = new int[1];
            yAdjustments[0] = parseIntParam(this.overlayBackgroundAdjustmentY);
        } else if (this.overlayBackgroundAdjustmentYList != null) {
            yAdjustments = new int[this.overlayBackgroundAdjustmentYList.length];
            for (int i = 0; i < this.overlayBackgroundAdjustmentYList.length; i++) {
                yAdjustments[i] = parseIntParam(this.overlayBackgroundAdjustmentYList[i]);
            }
        } else {
            yAdjustments = new int[0];
        }
        can = Math.max(can, yAdjustments.length);
        double[] rotations = null;
        if (this.overlayBackgroundRotationAdjustment != null) {
            rotations = new double[1];
            rotations[0] = parseDoubleParam(this.overlayBackgroundRotationAdjustment);
        } else if (this.overlayBackgroundRotationAdjustmentList != null) {
            rotations = new double[this.overlayBackgroundRotationAdjustmentList.length];
            for (int i = 0; i < this.overlayBackgroundRotationAdjustmentList.length; i++) {
                rotations[i] = parseIntParam(this.overlayBackgroundRotationAdjustmentList[i]);
            }
        } else {
            rotations = new double[0];
        }
        can = Math.max(can, rotations.length);
        Point[] points = null;
        // One origin is built when either single coordinate is given. A coordinate that is not
        // given keeps whatever AdjustmentModel.defaultOrigin already holds.
        if (this.overlayBackgroundRotationOriginX != null || this.overlayBackgroundRotationOriginY != null) {
            points = new Point[1];
            points[0] = AdjustmentModel.defaultOrigin;
            if (this.overlayBackgroundRotationOriginX != null) {
                points[0].x = parseIntParam(this.overlayBackgroundRotationOriginX);
            }
            if (this.overlayBackgroundRotationOriginY != null) {
                points[0].y = parseIntParam(this.overlayBackgroundRotationOriginY);
            }
        } else {
            // In list form, overlayBackgroundRotationOriginXList supplies x and extraArgs supplies
            // y, paired by index. The array is as long as the longer of the two, so an index past
            // the end of one list keeps that coordinate from AdjustmentModel.defaultOrigin.
            if (this.overlayBackgroundRotationOriginXList != null || this.extraArgs != null) {
                int xCount = this.overlayBackgroundRotationOriginXList != null ? this.overlayBackgroundRotationOriginXList.length : 0;
                int yCount = this.extraArgs != null ? this.extraArgs.length : 0;
                int theLength = xCount > yCount ? xCount : yCount;
                points = new Point[theLength];
                for (int i = 0; i < theLength; i++) {
                    // each origin starts from a copy of the default origin
                    points[i] = new Point(AdjustmentModel.defaultOrigin);
                    if (this.overlayBackgroundRotationOriginXList != null && this.overlayBackgroundRotationOriginXList.length > i) {
                        points[i].x = parseIntParam(this.overlayBackgroundRotationOriginXList[i]);
                    }
                    if (this.extraArgs != null && this.extraArgs.length > i) {
                        points[i].y = parseIntParam(this.extraArgs[i]);
                    }
                }
            } else {
                points = new Point[0];
            }
        }
        can = Math.max(can, points.length);
        double[] degrees = null;
        if (this.overlayBackgroundRotationDegrees != null) {
            degrees = new double[1];
            degrees[0] = parseDoubleParam(this.overlayBackgroundRotationDegrees);
        } else if (this.extraNamesC != null) {
            degrees = new double[this.extraNamesC.length];
            for (int i = 0; i < this.extraNamesC.length; i++) {
                degrees[i] = parseDoubleParam(this.extraNamesC[i]);
            }
        } else {
            degrees = new double[0];
        }
        can = Math.max(can, degrees.length);
        int[] units = null;
        if (this.overlayBackgroundAdjustmentUnits != null) {
            units = new int[1];
            units[0] = parseIntParam(this.overlayBackgroundAdjustmentUnits);
        } else if (this.overlayBackgroundAdjustmentUnitsList != null) {
            units = new int[this.overlayBackgroundAdjustmentUnitsList.length];
            for (int i = 0; i < this.overlayBackgroundAdjustmentUnitsList.length; i++) {
                units[i] = parseIntParam(this.overlayBackgroundAdjustmentUnitsList[i]);
            }
        } else {
            units = new int[0];
        }
        can = Math.max(can, units.length);
        int[] steps = null;
        if (this.overlayBackgroundAdjustmentStep != null) {
            steps = new int[1];
            steps[0] = parseIntParam(this.overlayBackgroundAdjustmentStep);
        } else if (this.overlayBackgroundAdjustmentStepList != null) {
            steps = new int[this.overlayBackgroundAdjustmentStepList.length];
            for (int i = 0; i < this.overlayBackgroundAdjustmentStepList.length; i++) {
                steps[i] = parseIntParam(this.overlayBackgroundAdjustmentStepList[i]);
            }
        } else {
            steps = new int[0];
        }
        can = Math.max(can, steps.length);
        int[] rotUnits = null;
        if (this.overlayBackgroundRotationUnits != null) {
            rotUnits = new int[1];
            rotUnits[0] = parseIntParam(this.overlayBackgroundRotationUnits);
        } else if (this.overlayBackgroundRotationUnitsList != null) {
            rotUnits = new int[this.overlayBackgroundRotationUnitsList.length];
            for (int i = 0; i < this.overlayBackgroundRotationUnitsList.length; i++) {
                rotUnits[i] = parseIntParam(this.overlayBackgroundRotationUnitsList[i]);
            }
        } else {
            rotUnits = new int[0];
        }
        can = Math.max(can, rotUnits.length);
        boolean[] rotBits = null;
        if (this.overlayBackgroundRotationCentre != null) {
            rotBits = new boolean[1];
            rotBits[0] = parseBooleanParam(this.overlayBackgroundRotationCentre);
        } else if (this.overlayBackgroundRotationCentreList != null) {
            rotBits = new boolean[this.overlayBackgroundRotationCentreList.length];
            for (int i = 0; i < this.overlayBackgroundRotationCentreList.length; i++) {
                rotBits[i] = parseBooleanParam(this.overlayBackgroundRotationCentreList[i]);
            }
        } else {
            rotBits = new boolean[0];
        }
        can = Math.max(can, rotBits.length);
        // The argument order here is steps before units, the reverse of the order they are built
        // in above.
        theDocument.setOverlayAdjustments(can, xAdjustments, yAdjustments, rotations, points, degrees, steps, units, rotUnits, rotBits);
    }

    /**
     * This uses the same single-before-list scheme and the same can rule as
     * applyOverlayAdjustments, but reads the overlay* fields. Its degrees list comes from
     * extraNames and its rotation-unit list from errorList.
     */
    private void applyBackgroundAdjustments(DocumentViewer theDocument) {
        int can = 0;
        int[] xAdjustments = null;
        if (this.overlayAdjustmentX != null) {
            xAdjustments = new int[1];
            xAdjustments[0] = parseIntParam(this.overlayAdjustmentX);
        } else if (this.overlayAdjustmentXList != null) {
            xAdjustments = new int[this.overlayAdjustmentXList.length];
            for (int i = 0; i < this.overlayAdjustmentXList.length; i++) {
                xAdjustments[i] = parseIntParam(this.overlayAdjustmentXList[i]);
            }
        } else {
            xAdjustments = new int[0];
        }
        can = xAdjustments.length;
        int[] yAdjustments = null;
        if (this.overlayAdjustmentY != null) {
            yAdjustments = new int[1];
            yAdjustments[0] = parseIntParam(this.overlayAdjustmentY);
        } else if (this.overlayAdjustmentYList != null) {
            yAdjustments = new int[this.overlayAdjustmentYList.length];
            for (int i = 0; i < this.overlayAdjustmentYList.length; i++) {
                yAdjustments[i] = parseIntParam(this.overlayAdjustmentYList[i]);
            }
        } else {
            yAdjustments = new int[0];
        }
        can = Math.max(can, yAdjustments.length);
        double[] rotations = null;
        if (this.overlayRotationAdjustment != null) {
            rotations = new double[1];
            rotations[0] = parseDoubleParam(this.overlayRotationAdjustment);
        } else if (this.overlayRotationAdjustmentList != null) {
            rotations = new double[this.overlayRotationAdjustmentList.length];
            for (int i = 0; i < this.overlayRotationAdjustmentList.length; i++) {
                rotations[i] = parseIntParam(this.overlayRotationAdjustmentList[i]);
            }
        } else {
            rotations = new double[0];
        }
        can = Math.max(can, rotations.length);
        Point[] points = null;
        if (this.overlayRotationOriginX != null || this.overlayRotationOriginY != null) {
            points = new Point[1];
            points[0] = AdjustmentModel.defaultOrigin;
            if (this.overlayRotationOriginX != null) {
                points[0].x = parseIntParam(this.overlayRotationOriginX);
            }
            if (this.overlayRotationOriginY != null) {
                points[0].y = parseIntParam(this.overlayRotationOriginY);
            }
        } else {
            // The x and y lists are paired by index, and the array is as long as the longer list.
            // Example: three x entries and one y entry give three points, and only the first takes
            // its y from the list.
            if (this.overlayRotationOriginXList != null || this.overlayRotationOriginYList != null) {
                int xCount = this.overlayRotationOriginXList != null ? this.overlayRotationOriginXList.length : 0;
                int yCount = this.overlayRotationOriginYList != null ? this.overlayRotationOriginYList.length : 0;
                int theLength = xCount > yCount ? xCount : yCount;
                points = new Point[theLength];
                for (int i = 0; i < theLength; i++) {
                    // each origin starts from a copy of the default origin
                    points[i] = new Point(AdjustmentModel.defaultOrigin);
                    if (this.overlayRotationOriginXList != null && this.overlayRotationOriginXList.length > i) {
                        points[i].x = parseIntParam(this.overlayRotationOriginXList[i]);
                    }
                    if (this.overlayRotationOriginYList != null && this.overlayRotationOriginYList.length > i) {
                        points[i].y = parseIntParam(this.overlayRotationOriginYList[i]);
                    }
                }
            } else {
                points = new Point[0];
            }
        }
        can = Math.max(can, points.length);
        double[] degrees = null;
        if (this.overlayRotationDegrees != null) {
            degrees = new double[1];
            degrees[0] = parseDoubleParam(this.overlayRotationDegrees);
        } else if (this.extraNames != null) {
            degrees = new double[this.extraNames.length];
            for (int i = 0; i < this.extraNames.length; i++) {
                degrees[i] = parseDoubleParam(this.extraNames[i]);
            }
        } else {
            degrees = new double[0];
        }
        can = Math.max(can, degrees.length);
        int[] units = null;
        if (this.overlayAdjustmentUnits != null) {
            units = new int[1];
            units[0] = parseIntParam(this.overlayAdjustmentUnits);
        } else if (this.overlayAdjustmentUnitsList != null) {
            units = new int[this.overlayAdjustmentUnitsList.length];
            for (int i = 0; i < this.overlayAdjustmentUnitsList.length; i++) {
                units[i] = parseIntParam(this.overlayAdjustmentUnitsList[i]);
            }
        } else {
            units = new int[0];
        }
        can = Math.max(can, units.length);
        int[] steps = null;
        if (this.overlayAdjustmentStep != null) {
            steps = new int[1];
            steps[0] = parseIntParam(this.overlayAdjustmentStep);
        } else if (this.overlayAdjustmentStepList != null) {
            steps = new int[this.overlayAdjustmentStepList.length];
            for (int i = 0; i < this.overlayAdjustmentStepList.length; i++) {
                steps[i] = parseIntParam(this.overlayAdjustmentStepList[i]);
            }
        } else {
            steps = new int[0];
        }
        can = Math.max(can, steps.length);
        int[] rotUnits = null;
        if (this.overlayRotationUnits != null) {
            rotUnits = new int[1];
            rotUnits[0] = parseIntParam(this.overlayRotationUnits);
        } else if (this.errorList != null) {
            rotUnits = new int[this.errorList.length];
            for (int i = 0; i < this.errorList.length; i++) {
                rotUnits[i] = parseIntParam(this.errorList[i]);
            }
        } else {
            rotUnits = new int[0];
        }
        can = Math.max(can, rotUnits.length);
        boolean[] rotBits = null;
        if (this.overlayRotationCentre != null) {
            rotBits = new boolean[1];
            rotBits[0] = parseBooleanParam(this.overlayRotationCentre);
        } else if (this.overlayRotationCentreList != null) {
            rotBits = new boolean[this.overlayRotationCentreList.length];
            for (int i = 0; i < this.overlayRotationCentreList.length; i++) {
                rotBits[i] = parseBooleanParam(this.overlayRotationCentreList[i]);
            }
        } else {
            rotBits = new boolean[0];
        }
        can = Math.max(can, rotBits.length);
        // As in the overlay call, steps is passed before units.
        theDocument.setBackgroundAdjustments(can, xAdjustments, yAdjustments, rotations, points, degrees, steps, units, rotUnits, rotBits);
    }

    /**
     * This replaces the viewer with an ExitButton sized to fit the text. The null layout keeps the
     * bounds set by centerExitButton. If getGraphics() returns null, the resulting exception is
     * printed and nothing is added.
     */
    private final void showStartupText(String message, String firstMessage) {
        try {
            if (this.document != null) {
                remove(this.document);
            }
            setLayout(null);
            this.exitButton = new ExitButton(firstMessage);
            Graphics graph = getGraphics();
            int margin = 10;
            int w = 2 * margin;
            // StringTokenizer merges runs of newlines, so blank lines add no height.
            StringTokenizer st = new StringTokenizer(message, "\n");
            int fieldCount = st.countTokens();
            int lineHeight = graph.getFontMetrics().getHeight();
            int h = lineHeight;
            for (int i = 0; i < fieldCount; i++) {
                String textLine = st.nextToken();
                int tw = graph.getFontMetrics().stringWidth(textLine);
                w = Math.max(w, tw);
                h += lineHeight;
            }
            // The height is one line per text line plus three more. The width is the widest line,
            // but never less than 2*margin, plus 2*margin. Example: two lines at a line height of
            // 15 with the widest at 200 give 220x75.
            h += 2 * lineHeight;
            w += 2 * margin;
            this.exitButton.getSize();
            this.exitButton.setLabel("", false);
            this.exitButton.setButtonWidth(w);
            this.exitButton.setButtonHeight(h);
            // The button is sized and centred before it is added. The message is set only after
            // validate().
            centerExitButton();
            add(this.exitButton);
            validate();
            this.exitButton.setMessage(message, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quick start runs only when this class loader is linked to the DLL and the browser is
     * supported. The current closed state is passed to start. Exceptions are printed, not thrown.
     */
    private final void startQuickstartIfAvailable() {
        try {
            initQuickstart();
            if (this.quickStart != null) {
                // only when this class loader is linked to the DLL
                if (quickStart.isLinkedToDll()) {
                    boolean browserSupported = quickStart.isBrowserSupported();
                    if (browserSupported) {
                        quickStart.start(false, closed);
                    } else {
                        if (jiLogManager.isTrace(1))
                            jiLogManager.logText(this.logName,
                                    "QuickStart Applet: not starting quick start, because this browser is not supported");
                    }
                } else {
                    if (jiLogManager.isTrace(1))
                        jiLogManager.logText(this.logName,
                                "QuickStart Applet: not starting quick start, because this classloader is not linked to the DLL");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Negative offsets are clamped to 0, so a button larger than the applet stays at the top-left
     * corner. Any exception here is ignored.
     */
    private final void centerExitButton() {
        try {
            Dimension pageSize = getSize();
            Dimension minSize = this.exitButton.getSize();
            int w = minSize.width;
            int h = minSize.height;
            Rectangle pageRect = new Rectangle(0, 0, pageSize.width, pageSize.height);
            int sx = pageRect.x + ((pageRect.width - w) / 2);
            int sy = pageRect.y + ((pageRect.height - h) / 2);
            sx = Math.max(sx, 0);
            sy = Math.max(sy, 0);
            this.exitButton.setBounds(sx, sy, w, h);
        } catch (Exception e) {
        }
    }

    /**
     * This returns null when no URL is configured, when resolution yields a String rather than a
     * URL object, or on any exception. Otherwise it returns the URL resolved against the code
     * base.
     */
    public String getQuickstartURL() {
        try {
            if (this.quickstartURL == null)
                return null;
            Object url = GeneralUtil.getUrlObject(getCodeBase(), this.quickstartURL, this.logName);
            if (url instanceof String) {
                jiLogManager.logText(this.logName, "QuickStart URL is not valid: " + url);
                return null;
            }
            return url.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * opening is set to true even when a pending shutdown stops the open. Otherwise the open runs
     * on a separate LoggingThread, so this returns without waiting for the document.
     */
    private final void openDocumentAsync(boolean parallel) throws Exception {
        this.opening = true;
        if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
            jiLogManager.logText(this.logName, "A-doOpenDoc1");
        }
        if (GeneralUtil.isSecondFlagSet(this.logName)) {
            if (verboseLogging || jiLogManager.showAppletMethods) {
                jiLogManager.logText(this.logName, "doOpenDoc: task start-up aborted due to pending shutown for this task.");
            }
        } else {
            if (!GeneralUtil.isSecondFlagSet(this.logName)) {
                Runnable opener = new DocumentOpener(parallel);
                new LoggingThread(this.logName, opener).start();
            }
        }
        if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
            jiLogManager.logText(this.logName, "A-doOpenDoc2");
        }
    }

    /**
     * Every call writes the result to the debug log.
     */
    public final boolean isAppletShuttingDown() {
        boolean result = GeneralUtil.isSecondFlagSet(this.logName);
        AppletLog.trace(logName, "isAppletShuttingDown(" + logName + "): " + result);
        return result;
    }

    /**
     * This never throws. An exception whose text contains "null" in any case, such as a
     * NullPointerException, is dropped silently unless trace level 11 is on. All others are
     * printed.
     */
    private final void openDocumentAction(boolean parallel) {
        try {
            if (GeneralUtil.isSecondFlagSet(this.logName)) {
                if (verboseLogging || jiLogManager.showAppletMethods) {
                    jiLogManager.logText(this.logName, "OpenDocAction: task aborted due to pending shutown for this task.");
                }
            } else {
                if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                    jiLogManager.logText(this.logName, "A-jiOpenDoc1");
                }
                startOpen(parallel);
                if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                    jiLogManager.logText(this.logName, "A-jiOpenDoc2");
                }
            }
        } catch (Exception e) {
            if (e.toString().toLowerCase().indexOf("null") >= 0 && !jiLogManager.isTrace(11)) {
            } else {
                e.printStackTrace();
            }
        }
    }

   private String pageRotation = null;
   private String annotationSourceFlag = null;
   private String foreColor = null;
   private boolean openCompleted = false;
   private String[] extraLabels;
   private String[] extraFields;

   /**
    * Applies the applet parameters to the viewer in a fixed order, then opens at most one document
    * source. The whole parameter block is skipped when destroying or an open is pending. The steps
    * after it still run in that case, with openIssued false. The finally clause always clears
    * opening, marks the open as completed and calls shutdownViewer, even after an exception.
    */
   private final void startOpen(boolean interactive) throws Exception {
      try {
         boolean openIssued = false;
         // -1 is passed to scrollTo unchanged when there is no current document.
         int scrollX = -1;
         int scrollY = -1;
         if (!this.destroying && !this.pendingOpen) {
            if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
               jiLogManager.logText(this.logName, "A-Open1");
            }

            PageList doc;
            if ((doc = this.currentDoc) != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open2");
               }

               if (doc.shouldClearPageColors()) {
                  this.document.clearPageColors((int[])null);
               }

               scrollX = doc.getScrollX();
               scrollY = doc.getScrollY();
            }

            this.document.scrollTo(scrollX, scrollY);
            URL codeBase = this.getCodeBase();
            if (this.description != null) {
               this.document.setDocumentString(this.description);
            }

            if (this.annotationEncoding != null) {
               this.document.setDocumentKey(this.annotationEncoding);
            }

            // Only one save target is used. imageSave (mode 0) wins over imageSaveServlet (mode
            // 2), which wins over imageSavePost (mode 1).
            if (this.imageSaveServlet != null || this.imageSavePost != null || this.imageSave != null) {
               String saveTarget = null;
               int saveMode = 0;
               if (this.imageSave != null) {
                  saveTarget = this.imageSave;
               } else if (this.imageSaveServlet != null) {
                  saveMode = 2;
                  saveTarget = this.imageSaveServlet;
               } else if (this.imageSavePost != null) {
                  saveMode = 1;
                  saveTarget = this.imageSavePost;
               }

               boolean primary = false;
               if (this.primaryFlag != null) {
                  primary = parseBooleanParam(this.primaryFlag);
               }

               this.document.setFileInfo(saveTarget, saveMode, primary);
            }

            if (this.defaultAnnotationSelection != null) {
               this.document.setFocusEnabled(parseBooleanParam(this.defaultAnnotationSelection));
            }

            if (this.dialogParam != null) {
               ConfigStore.setBoolean(DocumentParameters.DIALOG_OPTION, parseBooleanParam(this.dialogParam), this.logName);
            }

            Object resolved;
            // getUrlObject yields either a String or a URL. Each branch casts so that the matching
            // overload is called. The annotation parameters pass through decodeParam first, but
            // the background and document values below do not.
            if (this.loadUrlParam != null && (resolved = GeneralUtil.getUrlObject(this.getFileBase(), GeneralUtil.decodeParam(this.loadUrlParam), this.logName)) != null) {
               if (resolved instanceof String) {
                  this.document.setAnnotationStream((String)resolved);
               } else {
                  this.document.setAnnotationStream((URL)resolved);
               }
            }

            if (this.annotationFile != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open3");
               }

               if ((resolved = GeneralUtil.getUrlObject(this.getFileBase(), GeneralUtil.decodeParam(this.annotationFile), this.logName)) != null) {
                  if (resolved instanceof String) {
                     this.document.setSourceData((String)resolved);
                  } else {
                     this.document.setSourceData((URL)resolved);
                  }
               }
            }

            if (this.annotationTemplate != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open4");
               }

               if ((resolved = GeneralUtil.getUrlObject(this.getFileBase(), GeneralUtil.decodeParam(this.annotationTemplate), this.logName)) != null) {
                  if (resolved instanceof String) {
                     this.document.setModel((String)resolved);
                  } else {
                     this.document.setModel((URL)resolved);
                  }
               }
            }

            int backgroundPage = 1;
            if (this.pageRotation != null) {
               this.document.setPageRotation(parseIntParam(this.pageRotation));
            }

            if (this.backgroundImagePage != null) {
               // The background page is at least 1, so "0" or "-3" both become 1.
               backgroundPage = Math.max(parseIntParam(this.backgroundImagePage), 1);
            }

            // A single background URL takes precedence over the backArgs list. Only this branch
            // sets openIssued.
            if (this.backUrlParam != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-OpenBack1");
               }

               if ((resolved = GeneralUtil.getUrlObject(this.getFileBase(), this.backUrlParam, this.logName)) != null) {
                  openIssued = true;
                  if (resolved instanceof String) {
                     this.document.loadBackground((String)resolved, backgroundPage);
                  } else {
                     this.document.loadBackground((URL)resolved, backgroundPage);
                  }
               }
            } else if (this.backArgs != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-OpenBack2");
               }

               Object[] backgrounds = new Object[this.backArgs.length];

               // One failing entry ends the loop. Later slots stay null, and the partly filled
               // array is still passed on. The other per-element loops in this method behave the
               // same way.
               try {
                  for(int i = 0; i < this.backArgs.length; ++i) {
                     backgrounds[i] = GeneralUtil.getUrlObject(this.getFileBase(), this.backArgs[i], this.logName);
                  }
               } catch (Exception ignored) {
               }

               this.document.setBackgroundData(backgrounds, backgroundPage);
            }

            Object located;
            // A single foreColor takes precedence over the foreColors list and goes to
            // setBackgroundColor rather than setPalette.
            if (this.foreColor != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-OpenForeCol1");
               }

               this.document.setForegroundColor(GeneralUtil.parseColor(this.foreColor));
            } else if (this.foreColors != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-OpenForeCol12");
               }

               Color[] colors = new Color[this.foreColors.length];

               try {
                  for(int i = 0; i < this.foreColors.length; ++i) {
                     colors[i] = GeneralUtil.parseColor(this.foreColors[i]);
                  }
               } catch (Exception ignored) {
               }

               this.document.setPalette(colors);
            }

            int startPage = 1;
            if (this.pageNumber != null) {
               startPage = parseIntParam(this.pageNumber);
            }

            if (this.annotationStart != null) {
               this.document.setInitialFilterText(this.annotationStart);
            }

            if (this.indexList != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open5");
               }

               // The index lists, fileList and closeUrlParam resolve against the code base.
               // filename, baseFilename, pageParams, extraParams and backParams resolve against
               // getFileBase instead.
               if ((located = GeneralUtil.getUrlObject(codeBase, this.indexList, this.logName)) != null) {
                  this.document.setIndexSource(located);
               }
            }

            if (this.documentIndexList != null) {
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open5a");
               }

               if ((located = GeneralUtil.getUrlObject(codeBase, this.documentIndexList, this.logName)) != null) {
                  this.document.setDocumentIndexSource(located);
               }
            }

            this.document.setInteractive(interactive);
            // Open sources are tried in a fixed priority: fileDir, fileList, filename,
            // baseFilename with pageCount, then pageParams. Only the first one present is used.
            // None of this runs when isSecondFlagSet is true.
            if (!GeneralUtil.isSecondFlagSet(this.logName)) {
               if (this.fileDir != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open6");
                  }

                  // fileDir is passed as text without URL resolution, and it counts as an issued
                  // open regardless of outcome.
                  this.document.openFileOrDefer(this.fileDir, startPage);
                  openIssued = true;
               } else if (this.fileList != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open7");
                  }

                  if ((located = GeneralUtil.getUrlObject(codeBase, this.fileList, this.logName)) != null) {
                     openIssued = true;
                     if (located instanceof String) {
                        this.document.openFileName((String)located, startPage);
                     } else {
                        this.document.openDocumentUrl((URL)located, startPage);
                     }
                  }
               } else if (this.filename != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open8");
                  }

                  if ((located = GeneralUtil.getUrlObject(this.getFileBase(), this.filename, this.logName)) != null) {
                     openIssued = true;
                     if (located instanceof String) {
                        this.document.openFileAt((String)located, startPage);
                     } else {
                        this.document.openUrl((URL)located, startPage);
                     }
                  }
               } else if (this.baseFilename != null && this.pageCount != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open9");
                  }

                  // Example: pageCount "3" fetches baseFilename with "&page=1", "&page=2" and
                  // "&page=3" appended. A count of zero or less opens nothing and keeps both
                  // fields.
                  int pages = parseIntParam(this.pageCount);
                  if (pages > 0) {
                     Object[] pageObjects = new Object[pages];

                     try {
                        for(int i = 0; i < pages; ++i) {
                           pageObjects[i] = GeneralUtil.getUrlObject(this.getFileBase(), this.baseFilename + "&page=" + (i + 1), this.logName);
                        }
                     } catch (Exception ignored) {
                     }

                     openIssued = true;
                     this.document.openObjectsFrom(this.baseFilename, pageObjects, startPage);
                     // Both fields are cleared after use, so a later call to startOpen no longer
                     // takes this branch.
                     this.pageCount = null;
                     this.baseFilename = null;
                  }
               } else if (this.pageParams != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open10");
                  }

                  this.applyPageIndices();
                  if (this.pageParams != null) {
                     Object[] extraObjects = null;
                     if (this.extraParams != null) {
                        extraObjects = new Object[this.extraParams.length];

                        try {
                           for(int i = 0; i < this.extraParams.length; ++i) {
                              extraObjects[i] = GeneralUtil.getUrlObject(this.getFileBase(), this.extraParams[i], this.logName);
                           }
                        } catch (Exception ignored) {
                        }
                     }

                     Object[] pageObjects = new Object[this.pageParams.length];

                     try {
                        for(int i = 0; i < this.pageParams.length; ++i) {
                           pageObjects[i] = GeneralUtil.getUrlObject(this.getFileBase(), this.pageParams[i], this.logName);
                        }
                     } catch (Exception ignored) {
                     }

                     openIssued = true;
                     String docName = null;
                     if (this.currentDoc != null) {
                        docName = this.currentDoc.getCurrentName();
                     }

                     // When extraParams are present, pages are opened paired with their extra
                     // objects. The document name comes from currentDoc, or is null without one.
                     if (extraObjects != null) {
                        this.document.openPairsFrom(docName, pageObjects, extraObjects, startPage);
                     } else {
                        this.document.openObjectsFrom(docName, pageObjects, startPage);
                     }
                  }
               }

               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open11");
               }

               // The annotation source is applied exactly once: here, before waitForLoad, when
               // EARLY_ANNOTATION_SOURCE is on, or after the open block when it is off.
               if (this.annotationSourceFlag != null && ConfigStore.getBoolean(DocumentParameters.EARLY_ANNOTATION_SOURCE, this.logName)) {
                  this.document.setAnnotationSource(parseBooleanParam(this.annotationSourceFlag), null, -1, false);
               }

               // Loading must finish before the view is prepared and the close targets are set.
               this.document.waitForLoad();
               if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                  jiLogManager.logText(this.logName, "A-Open12");
               }

               this.applyColors();
               // closeUrlParam takes precedence over the backParams list.
               if (this.closeUrlParam != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open13");
                  }

                  if ((resolved = GeneralUtil.getUrlObject(codeBase, this.closeUrlParam, this.logName)) != null) {
                     if (resolved instanceof String) {
                        this.document.setCloseObject((String)resolved);
                     } else {
                        this.document.setCloseObject((URL)resolved);
                     }
                  }
               } else if (this.backParams != null) {
                  if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
                     jiLogManager.logText(this.logName, "A-Open14");
                  }

                  Object[] closeObjects = new Object[this.backParams.length];

                  try {
                     for(int i = 0; i < this.backParams.length; ++i) {
                        closeObjects[i] = GeneralUtil.getUrlObject(this.getFileBase(), this.backParams[i], this.logName);
                     }
                  } catch (Exception ignored) {
                  }

                  this.document.setObjects(closeObjects);
               }
            }
         }

         if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
            jiLogManager.logText(this.logName, "A-Open15 openIssued=" + openIssued);
         }

         if (!GeneralUtil.isSecondFlagSet(this.logName)) {
            // When nothing was opened, this wait replaces the one inside the open block. The
            // viewer is then marked ready and its loading and panel cleanup run. launchQuickStart
            // runs in both cases and is told whether an open was issued.
            if (!openIssued) {
               this.document.waitForLoad();
            }

            if (this.annotationSourceFlag != null && !ConfigStore.getBoolean(DocumentParameters.EARLY_ANNOTATION_SOURCE, this.logName)) {
               this.document.setAnnotationSource(parseBooleanParam(this.annotationSourceFlag), null, -1, false);
            }

            if (!openIssued) {
               if (this.document != null) {
                  this.document.setDocumentReady(true);
               }

               this.document.startLoading();
               this.document.disposePanels();
            }

            this.document.launchQuickStart(true, openIssued, this.launchQuickstart);
         }

         if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
            jiLogManager.logText(this.logName, "A-Open16");
         }
      } finally {
         this.opening = false;
         this.openCompleted = true;
         this.shutdownViewer();
      }

   }

   /**
    * Uses fileBase if given, otherwise the code base. With RESOLVE_DOCUMENT_BASE on, a
    * "<documentbase>" placeholder is substituted. With it off, fileBase must be an absolute URL,
    * or the URL constructor throws.
    */
   private URL getFileBase() throws Exception {
      if (this.fileBase != null) {
         URL url;
         if (ConfigStore.getBoolean(DocumentParameters.RESOLVE_DOCUMENT_BASE, this.logName)) {
            url = this.resolveUrl(this.fileBase, true);
         } else {
            url = new URL(this.fileBase);
         }

         if (jiLogManager.isTrace(24)) {
            jiLogManager.logText(this.logName, "FileBase Value: " + url.toString());
         }

         return url;
      } else {
         return this.getCodeBase();
      }
   }

   /**
    * Returns docBase, resolved the same way as getFileBase when RESOLVE_DOCUMENT_BASE is on.
    * Without docBase it falls back to resourcePath, which may be null.
    */
   private String getDocumentBaseString() throws Exception {
      if (this.docBase != null) {
         String base;
         if (ConfigStore.getBoolean(DocumentParameters.RESOLVE_DOCUMENT_BASE, this.logName)) {
            base = this.resolveUrl(this.docBase, false).toString();
         } else {
            base = this.docBase;
         }

         if (jiLogManager.isTrace(24)) {
            jiLogManager.logText(this.logName, "DocumentBase Value: " + base);
         }

         return base;
      } else {
         return this.resourcePath;
      }
   }

   // Replaces a "<documentbase>" placeholder with the parent of the page's document base.
   private URL resolveUrl(String spec, boolean asDirectory) throws Exception {
      // The placeholder match ignores case. If the placeholder is absent or the parent URL is
      // null, the spec is parsed as given.
      if (spec.toLowerCase(Locale.ENGLISH).indexOf("<documentbase>") != -1) {
         URL parent = GeneralUtil.getParentUrl(this.getDocumentBase(), this.logName);
         if (parent != null) {
            return GeneralUtil.resolveUrl(spec, "<documentbase>", parent, asDirectory, this.logName);
         }
      }

      return new URL(spec);
   }

   /**
    * Parses altNames as ints, with unparsable entries becoming 0. For example, {"2", "x"} gives
    * {2, 0}.
    */
   private final void applyPageIndices() {
      if (this.altNames != null) {
         int[] indices = new int[this.altNames.length];

         try {
            for(int i = 0; i < this.altNames.length; ++i) {
               indices[i] = GeneralUtil.parseIntOrDefault(this.altNames[i], 0);
            }
         } catch (Exception ignored) {
         }

         this.document.setPageColorsArray(indices);
      }

   }

   /**
    * Acts only when linking is enabled and the first open has completed. For this applet or its
    * parent applet, a new-window event goes to the main viewer. Otherwise it goes to the
    * sub-window viewer, but only while one is open, and is dropped if none is. Every other applet
    * on the page gets performLinkCommand by reflection if it has that method. A failure with one
    * applet is printed and the loop moves on to the next.
    */
   private void handleLinkCommand(AppEvent event) {
      if (this.linkEnabled && this.openCompleted) {
         try {
            if (this.getActualApplet() != null) {
               try {
                  Enumeration applets = this.getAppletContext().getApplets();

                  while(applets.hasMoreElements()) {
                     Applet applet = (Applet)applets.nextElement();
                     if (applet != null) {
                        boolean forward = true;
                        boolean isSelf = false;
                        if (applet.equals(this)) {
                           isSelf = true;
                        }

                        if (this.parentApplet != null && applet.equals(this.parentApplet)) {
                           isSelf = true;
                        }

                        if (isSelf) {
                           forward = false;
                           if (event.isNewWindow()) {
                              this.dispatchLinkEvent(event, this.appName, this.document);
                           } else if (this.document.isSubWindowOpen()) {
                              this.dispatchLinkEvent(event, this.appName, this.document.getSubWindowViewer());
                           }
                        }

                        if (forward) {
                           ReflectiveInvoker invoker = null;

                           try {
                              invoker = new ReflectiveInvoker(applet, this.logName);
                              Method method = invoker.findMethodByName("performLinkCommand");
                              if (method != null) {
                                 invoker.invoke2(method, event, this.appName);
                              }
                           } catch (Exception e) {
                              e.printStackTrace();
                           } finally {
                              invoker.release();
                           }
                        }
                     }
                  }
               } catch (Exception e) {
                  jiLogManager.handleException(this.logName, e);
               }
            }
         } catch (Exception e) {
            jiLogManager.handleException(this.logName, e);
         }
      }

   }

   public final String javaScriptUpdate(AppEvent event) {
      return this.processJsEvent(event);
   }

   // Handles a viewer event for the page's script handlers; returns a status or error text.
   private final String processJsEvent(AppEvent event) {
      // Returns an empty string when closed or when there is nothing to report.
      String result = "";
      if (this.closed) {
         return result;
      } else {
         try {
            // Navigation events (16 to 19) set result code 20 and text such as "Doc 2 of 5". They,
            // and type 20, still continue to the handler dispatch below.
            if (event.getType() == 49) {
               this.handleLinkCommand(event);
            } else if (event.getType() == 16) {
               this.openNextDocument();
               event.setResultCode(20);
               event.setResult("Doc " + this.getDocIndex() + " of " + this.getNumDocs());
            } else if (event.getType() == 17) {
               this.openPreviousDocument();
               event.setResultCode(20);
               event.setResult("Doc " + this.getDocIndex() + " of " + this.getNumDocs());
            } else if (event.getType() == 18) {
               this.openFirstDocument();
               event.setResultCode(20);
               event.setResult("Doc " + this.getDocIndex() + " of " + this.getNumDocs());
            } else if (event.getType() == 19) {
               this.openLastDocument();
               event.setResultCode(20);
               event.setResult("Doc " + this.getDocIndex() + " of " + this.getNumDocs());
            } else if (event.getType() == 20) {
               this.openDoc(event.getIntArg());
            }

            // Type 11 runs script text directly. A handler of "*" routes it to onScript, anything
            // else to callCustomJSFunction. It returns before any other dispatch.
            if (event.getType() == 11) {
               boolean wildcardHandler = false;
               if (this.eventHandler != null && this.eventHandler.equals("*")) {
                  wildcardHandler = true;
               }

               if (wildcardHandler) {
                  this.onScript(event.getStringArg());
               } else {
                  this.callCustomJSFunction(event.getStringArg());
               }

               return result;
            } else if (this.eventHandler == null && this.serverEventHandler == null && this.eventHandlerParam == null && this.imageParam == null) {
               return result;
            } else if (this.eventHandler == null && this.serverEventHandler == null && this.eventHandlerParam != null && this.imageParam == null) {
               return "Javascript event handler has not been defined";
            } else if (this.eventHandler == null && this.serverEventHandler == null && this.imageParam == null) {
               return result;
            } else {
               // Without a MayScript parameter, dispatch stops unless an image click URL is set
               // and the event is not type 23. With the parameter present but scripting disabled,
               // dispatch always stops.
               if (this.mayScript == null) {
                  if (this.imageParam == null || event.getType() == 23) {
                     result = "The MayScript tag needs to be included in your HTML, and set to a value of 'TRUE' for your EventHandler to work (" + this.eventHandler + ").";
                     jiLogManager.logText(this.logName, result);
                     return result;
                  }
               } else if (!this.isScriptEnabled()) {
                  result = "The MayScript tag needs to be set to a value of 'TRUE' for your EventHandler to work (" + this.eventHandler + ").";
                  jiLogManager.logText(this.logName, result);
                  return result;
               }

               // Server forwarding skips types 34, 44 and 45. When an accept table exists, only
               // types listed in it (keyed by their decimal text) are forwarded. The event is
               // queued as DocEvent 174 on the dispatcher created by ensureHelper, not handled
               // here.
               if (this.serverEventHandler != null && event.getType() != 34 && event.getType() != 44 && event.getType() != 45 && (this.eventAcceptTable == null || this.eventAcceptTable != null && this.eventAcceptTable.contains("" + event.getType()))) {
                  this.ensureHelper();
                  this.eventDispatcher.enqueue(new DocEvent(174, event, this.serverEventHandler));
               }

               if (this.eventHandler != null) {
                  boolean propagate = false;
                  // Only event types listed in the filter table, keyed by decimal text, reach the
                  // page handler. Without a table, none do.
                  if (this.eventFilterTable != null && this.eventFilterTable.get("" + event.getType()) != null) {
                     propagate = true;
                  }

                  if (jiLogManager.isTrace(31)) {
                     jiLogManager.logText(this.logName, this.openCompleted + ">JS: Event propogate = " + propagate + ", event = " + event);
                  }

                  if (propagate) {
                     String text = event.getStringArg();
                     // Example: it's becomes it\'s, and a line break becomes \n, so the text can
                     // sit inside a quoted script string.
                     if (this.document.isOptionSet(DocumentParameters.ESCAPE_JS_STRINGS)) {
                        text = GeneralUtil.replace(text, "'", "\\'");
                        text = GeneralUtil.replace(text, "\n", "\\n");
                     }

                     Object[] args;
                     // JSON mode adds the event's JSON as a third handler argument.
                     if (this.document.isOptionSet(DocumentParameters.JSON_EVENT_HANDLER)) {
                        String json = event.getJsonArg();
                        args = new Object[3];
                        args[2] = json;
                        if (jiLogManager.isTrace(31)) {
                           jiLogManager.logText(this.logName, this.openCompleted + ">JS: JSON event handler chosen; third parameter = " + args[2]);
                        }
                     } else {
                        args = new Object[2];
                     }

                     args[0] = new Integer(event.getType());
                     args[1] = text;
                     // New-window events other than type 23 get " (NW)" appended, with null text
                     // treated as empty. For example, "abc" becomes "abc (NW)".
                     if (event.isNewWindow() && event.getType() != 23) {
                        if (args[1] == null) {
                           args[1] = "";
                        }

                        args[1] = (String)args[1] + " (NW)";
                     }

                     // The handler's return value becomes this method's result.
                     result = this.callEventHandler(this.eventHandler, args, event.getType());
                  }
               }

               // Image click URLs ignore types 23, 44 and 45. By default, type 7 (a click) triggers.
               // When hyperlinkDblClick is true, type 8 (a double click) triggers instead.
               if (this.imageParam != null && event.getType() != 23 && event.getType() != 44 && event.getType() != 45) {
                  boolean defaultTrigger = true;
                  boolean triggered = false;
                  if (this.eventFilterParam != null) {
                     defaultTrigger = !parseBooleanParam(this.eventFilterParam);
                  }

                  if (defaultTrigger) {
                     if (event.getType() == 7) {
                        triggered = true;
                     }
                  } else if (event.getType() == 8) {
                     triggered = true;
                  }

                  if (triggered) {
                     String targetType = event.getTargetType();
                     if (targetType != null && targetType.toLowerCase().equals("image")) {
                        boolean keyMatches = true;
                        // Only the first character of imageTypeParam is compared to the event's
                        // key, in both lower and upper case. A match also calls releaseEvents.
                        if (this.imageTypeParam != null) {
                           char[] lower = this.imageTypeParam.toLowerCase().toCharArray();
                           keyMatches = false;
                           if (event.getCharKey() == lower[0]) {
                              keyMatches = true;
                           }

                           char[] upper = this.imageTypeParam.toUpperCase().toCharArray();
                           if (event.getCharKey() == upper[0]) {
                              keyMatches = true;
                           }

                           if (keyMatches) {
                              GeneralUtil.releaseEvents();
                           }
                        }

                        if (keyMatches) {
                           // The URL is resolved against the code base before the placeholders are
                           // filled, then spaces are encoded. For example, "click?x=<x>&y=<y>"
                           // with x 10 and y 20 becomes "click?x=10&y=20". <fo> receives only the
                           // file name of the form object.
                           String clickTemplate = new String(this.imageParam);
                           String serverUrl = GeneralUtil.getUrlObject(this.getCodeBase(), clickTemplate, this.logName).toString();
                           serverUrl = GeneralUtil.replace(serverUrl, "<x>", "" + event.getX());
                           serverUrl = GeneralUtil.replace(serverUrl, "<y>", "" + event.getY());
                           serverUrl = GeneralUtil.replace(serverUrl, "<r>", "" + event.getRotation());
                           serverUrl = GeneralUtil.replace(serverUrl, "<f>", "" + event.getFormObject());
                           serverUrl = GeneralUtil.replace(serverUrl, "<fo>", "" + FilePath.fileName(event.getFormObject().toString()));
                           serverUrl = GeneralUtil.replace(serverUrl, "<z>", "" + event.getZ());
                           serverUrl = GeneralUtil.encodeFormSpaces(serverUrl, this.logName);
                           if (jiLogManager.isTrace(11)) {
                              jiLogManager.logText(this.logName, "Server object = " + serverUrl);
                           }

                           // The variant with clickTarget passes it as the target for opening the
                           // URL.
                           if (this.clickTarget != null) {
                              Environment.showInBrowser(new URL(serverUrl), this.clickTarget, this.document, null, this.logName, "AppletOpenOnClick1");
                           } else {
                              Environment.showInBrowser(new URL(serverUrl), this.document, null, this.logName, "AppletOpenOnClick2");
                           }
                        }
                     }
                  }
               }

               return result;
            }
         } catch (Exception e) {
            result = e.toString();
            e.printStackTrace();
            return result;
         }
      }
   }

	

	
	
	private synchronized void ensureHelper() {
			if(eventDispatcher==null) {
				 // Synchronized, so concurrent callers create only one processor.
				 eventDispatcher = app.applet.CommandProcessor.create(
	                        HttpCommandProcessor.class,
	                        this, logName
	                );
			}
		}
	
	/**
	 * check applet is scriptable
	 * @return true if it is
	 */
	private final boolean isScriptEnabled() {
		try{
			// The parameter is read once and cached. A later change to mayScript has no effect,
			// and a null value means scripting stays off.
			if(!scriptChecked){
				if(mayScript!=null)
					scriptEnabled = parseBooleanParam(mayScript);
				else
					scriptEnabled = false;
				scriptChecked = true;
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return scriptEnabled;
	}

	private Object getJSWindow() {
      	try
		{
			JSObject window =null;
			// The applet itself is tried first. Failures here are only logged, so the lookup can
			// still fall back to getActualApplet.
			try{
				getActualApplet();
				window = JSObject.getWindow(this); 
			}catch(Throwable e){jiLogManager.handleException(logName, e);};
			if(window!=null)
				return window;
			try
			{
				return JSObject.getWindow(getActualApplet()); 
			} 
			catch(Exception ex)
			{
				// Only a JSException gets the mayscript hint. Other exceptions fall through to
				// return null.
				if(ex instanceof JSException)
					jiLogManager.logText(logName,"Unable to retrieve JS parent window. Ensure that a " + 
										 "mayscript=\"true\" element is listed in the <applet> tag");
			}
		}catch(NoClassDefFoundError e){
                   jiLogManager.logText(logName,"getJSWindow failed: "+e.getMessage());
                    jiLogManager.handleException(logName, e);
                    return null;
                }catch(Throwable e){jiLogManager.handleException(logName, e); return null;};
		return null;
	}

        public void traceJavaScript(String msg)
        {
            if(jiLogManager.isTrace(31))
                jiLogManager.logText(logName,"---> JS: "+msg);
        }

	/**
	 Called from JavaScript in order to offer a return result to an intercepted event,
	 for instance a custom validation string for a form field.
	 The call is made in the context of the intercepted event.
	 */
	public final void setEventHandlerResponse(String response){
		eventResponse=response;
	}
	
	/** Evaluates the given script in the page's JavaScript window
	 *  and returns its result.
	 */
	 public Object callCustomJSFunction(String script) {
		String id=null;
		try {
			if (!permissions.check(id, 7))
				return null;
			if (!isScriptEnabled())
				return null;
			Object retVal = null;
			
			JSObject jsWindow = (JSObject) getJSWindow();
			if (jiLogManager.isTrace(31))
				jiLogManager.logText(logName,	"Calling custom function: " + script);
			// The script runs through the window's eval. The result is null when permission is
			// refused, scripting is off, or any exception occurs.
			retVal = JsCallBridge.call(jsWindow, jsWindow, "eval", new String[] { script }, logName);

			if (jiLogManager.isTrace(31))
				jiLogManager.logText(logName,	"Calling custom function: " + script + " returned <" + retVal + ">");
			
			return retVal;
		} catch (Exception e) {
			if (!pendingOpen) {
					jiLogManager.logText(logName, "Error processing : " + id);
				e.printStackTrace();
				jiLogManager.handleException(logName, e);
			}
			return null;
		}
	}

	private final String callEventHandler(String eventHandler,Object[] paramValues,int event) {
		String id=null;
		try {
			if (!permissions.check(id, 7))
				return "";
			if (!isScriptEnabled())
				return "";
			Object retVal = null;
	
			Object retVal2 = null;
			// Cleared before each call so a response left over from an earlier event is never
			// returned for this one.
			eventResponse=null;
			JSObject jsWindow = (JSObject) getJSWindow();
			retVal2 = JsCallBridge.call(jsWindow, jsWindow, eventHandler, paramValues, logName);
			// Only the wildcard handler "*" falls back to the overridable onEvent, and only when
			// the JavaScript call gave nothing.
			if(retVal2==null)
				if (eventHandler != null && "*".equals(eventHandler)) {
					
					retVal2=onEvent(event, paramValues);
				}
			if (jiLogManager.isTrace(31)){
				jiLogManager.logText(logName,	"EventHandler: " + eventHandler + " returned <" + retVal2 + ">");
				jiLogManager.logText(logName,	"EventHandler: " + eventHandler + " response <" + eventResponse+ ">");
				
			}
			//fall back to a response set through setEventHandlerResponse
			if(retVal2==null)
				retVal2=eventResponse;
			else{
				// A result whose text starts with "undefined" (any case) counts as no answer, so
				// the response set through setEventHandlerResponse is used instead.
				if(retVal2.toString()!=null){
					if(retVal2.toString().toLowerCase().startsWith("undefined"))
						retVal2=eventResponse;
				}else
					retVal2=eventResponse;
			}
			if (jiLogManager.isTrace(31))
				jiLogManager.logText(logName,	"EventHandler: " + eventHandler + " final response <" + retVal2+ ">");
	            try {
	                if (retVal2 == null)
	                    return "";
	                else {
	                    // Event 23 always yields an empty string, whatever the handler or response
	                    // supplied.
	                    if (event == 23)
	                        return "";
	                    else
	                        return retVal2.toString();
	                }
	            } catch (Exception ex) {
	                jiLogManager.handleException(logName, ex);
	                return "";
	            }
		} catch (Exception e) {
			// While stopping, errors return "" silently. Otherwise the exception text is both
			// stored in eventHandlerError and returned as the handler result.
			if (!pendingOpen) {
					jiLogManager.logText(logName, "Error processing : " + id);
                                eventHandlerError=""+e;
				e.printStackTrace();
				jiLogManager.handleException(logName, e);
                                return ""+e;
			}
			return "";
		}
	}

	protected Object onEvent(int event,Object[] paramValues){
		return null;
	}
	
	protected Object onScript(String script){
		return null;
	}
	
	private static boolean parseBooleanParam(String param) { return StringUtil.parseBoolean(param,false); }
	private static int parseIntParam(String param) { return GeneralUtil.parseIntSafe(param); }
	/**
	 * The value is trimmed before parsing, and anything unparsable becomes 0.0.
	 */
	private static double parseDoubleParam(String param) { return GeneralUtil.parseDoubleOr(GeneralUtil.trim(param),0.0); }
	
    private Rectangle parseRectangle(String boundaries) {
    	
    	String formBounds = GeneralUtil.trim(boundaries);
    	if(formBounds!=null){
    		
    		String formLeft=null,formTop=null,formWidth=null,formHeight=null;
    		
    		StringTokenizer st = new StringTokenizer(formBounds, ",");    			
    		// StringTokenizer drops empty fields, so "10,,20,30" has three tokens and gives null.
    		// Exactly four fields are required.
    		if(st.countTokens()==4){
    			formLeft=st.nextToken();
    			formTop=st.nextToken();
    			formWidth=st.nextToken();
    			formHeight=st.nextToken();
    			
    			Rectangle formRect=null;
    			// Each field falls back to its own default when it fails to parse. For example,
    			// "10,20,x,300" gives a Rectangle at 10,20 with width 200 and height 300.
    			if(formLeft!=null && formTop!=null && formWidth!=null && formHeight!=null)
    				formRect=new Rectangle(GeneralUtil.parseIntOrDefault(formLeft,40),GeneralUtil.parseIntOrDefault(formTop,40),
    						GeneralUtil.parseIntOrDefault(formWidth,200),GeneralUtil.parseIntOrDefault(formHeight,220));
    			
    			return formRect;
    		}else
    			return null;
    		
    	}
    	return null;
    }

	/**
	 * prints the displayed document
	 */
	@Override
	public final void print(Graphics g) {
		try {
			// Print errors are only logged to stderr, so printing yields a blank page rather than
			// an exception.
			if (document!=null)
				document.print(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	private void stop2() {

		GeneralUtil.startWatchdog(logName);
			
		boolean logAppletMethods = jiLogManager.isTrace(11)
				|| jiLogManager.showAppletMethods || jiLogManager.showClose
				|| jiLogManager.isTraceTime();

		if (logAppletMethods) { jiLogManager.logText(logName,"jiStop1 "); }
		int ptr=0;
		// Whatever happens, the stop request is cleared on every exit path. An Exception is
		// swallowed, while other Throwables are rethrown after clearing.
		try {
		
			shutdownQuickstart();
			/**
			 * flag keeps event handlers from reporting errors while stopping
			 */
			pendingOpen=true;
			if (logAppletMethods) { jiLogManager.logText(logName,"jiStop1a "); }
			if (quickStart!=null) {
				quickStart.setStopping(true);
			}

			if (document != null) {
				document.setStopRequested(true);
				document.setDrawingEnabled(false);
				// Drawing is disabled and state reset before the status change and the stop
				// notification, so nothing repaints mid-stop.
				document.resetState(false, null, noIndex, false);

				
				if (logAppletMethods) { jiLogManager.logText(logName,"jiStop1b1 "); }
				
				
				document.setStatus(0);
				
				if (logAppletMethods) { jiLogManager.logText(logName,"jiStop1b2 "); }

				doAppletStopped();
				if (logAppletMethods) { jiLogManager.logText(logName,"jiStop1d ");}
			}
			

		} catch (Exception e) {
			// clear flag
			if (document != null)
				document.setStopRequested(false);

			if (logAppletMethods) { jiLogManager.logText(logName,"jiStop2 ");}
			return;
		}catch (Throwable e) {
			// clear flag
			if (document != null)
				document.setStopRequested(false);

			if (logAppletMethods) { jiLogManager.logText(logName,"jiStop2 ");}
			throw e;
		}

		// clear flag
		if (document != null)
			document.setStopRequested(false);

		if (logAppletMethods) { jiLogManager.logText(logName,"jiStop2 ");}
	}

	private void destroy2(boolean wait) {
		try {
		if (jiLogManager.isTrace(4)) { jiLogManager.logText(logName,"jiDestroy start " + Thread.currentThread().getName() + " " + logName
			); }

		boolean logAppletMethods = jiLogManager.isTrace(11)
				|| jiLogManager.showAppletMethods|| jiLogManager.showClose
				|| jiLogManager.isTraceTime();

		if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy1a23");}

		GeneralUtil.startWatchdog(logName);
			
		if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy1b");}
		
            int step=0;

            try{

			/**
			 * mark that we are in the process of destroying
			 */
			destroying=true;


			if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy2");}

			// destroyed2 makes destroyImage run at most once, but the cleanup in the
			// finally block below runs on every call.
			if (destroyed2 == false) {

				if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy3");}

				if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy7");}

				GeneralUtil.startWatchdog(logName);
				
				if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy8");}

				destroyImage();

				if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy9");}

				// protect against multiple calls
				destroyed2 = true;

			}

            }catch(Exception e){
                e.printStackTrace();
            }
            finally {

                if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy9a");}

		// Each release step has its own catch, so one failing step never skips the ones after it.
		try {
			if (currentDoc != null)
				currentDoc.dispose();

			currentDoc = null;
                }catch (Exception ee) {
                }
            
                try {
			if (cache != null) {
				cache.clear();
				cache = null;
			}
                }catch (Exception ee) {
                }

			if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy9b");}

			try {
				if (htmlParamsList != null) {
					htmlParamsList.clear();
					htmlParamsList = null;
				}
                    }catch (Exception ee) {
                    }
			
			if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy9c");}
			
			try {
				// paramTracker is static. Releasing and nulling it here affects every instance
				// sharing this class, and later calls skip it.
				if (paramTracker != null) {
					paramTracker.dispose();
					paramTracker = null;
				}
			}catch (Exception ee) {
                    }

			
			if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy9d");}
			
			// Runs last in the finally block, so commands are closed even if earlier cleanup
			// failed. When wait is true this blocks until the logging thread ends.
			releaseCommands(wait);

			if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy10");}
		}

		if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy11");}

		GeneralUtil.startWatchdog(logName);
		
		if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy12");}
		
		if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy13");}
		
		// The filter table is cleared for noIndex (-1) and the accept table for index 1.
		clearEventInterestFor(noIndex, eventFilterTable);
		clearEventInterestFor(1, eventAcceptTable);
			
		if (logAppletMethods) { jiLogManager.logText(logName,"jiDestroy14");}
		}
		
		finally {
			if (jiLogManager.isTrace(4)) { jiLogManager.logText(logName,"jiDestroy end " + Thread.currentThread().getName() + " " + logName
			); }
		}
	}
	
	
	private final void releaseCommands(boolean wait){
		try{	
			// Cleared before stopping the workers, so the command gate is shut first.
			commandsOpen=false;
			if (jiLogManager.isTrace(11)||jiLogManager.isTrace(4)) { jiLogManager.logText(logName,"Applet command processor releasing commands: "+wait); }
			if(commandProcessor!=null)
				commandProcessor.requestStop();
			
			if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose
					|| jiLogManager.isTraceTime()) {
				jiLogManager.logText(logName,"set commandLock to null in releaseCommands");
			}
			// An interrupt while joining is ignored, and destroy carries on.
			if(commandLock != null && wait)
					try{
						GeneralUtil.joinThread(commandLock, logName);
					}catch (InterruptedException e) {
				}
		
				
		}catch(Exception e){}	
	}
	
	/**
	 * When asked for a 0x0 size while the parent window has no size yet,
	 * waits briefly for the window to be laid out and uses its size instead.
	 */
	@Override
	public void resize(int width, int height) {
		// Only a 0x0 request is patched, and only when the platform needs it and the parent window
		// itself still reports 0x0; any other size passes straight through.
		if (width == 0 && height == 0&& parentWindow!=null && PlatformInfo.requiresResizeWorkaround()) {
			Dimension d = parentWindow.getSize();
			if (d.width == 0 && d.height == 0) {
				parentWindow.validate();
				int counter = 0;
				d = parentWindow.getSize();
				// At most 10 sleeps of 50 ms, so the wait is capped near half a second. If the
				// window is still 0x0 after that, 0x0 is passed on.
				while ((d.width == 0 && d.height == 0) && (counter++ < 10)) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					d = parentWindow.getSize();
				}
				width = d.width;
				height = d.height;
			}
		}

		super.resize(width, height);
	}

	
	
	/**
	 * Tears down the hosted document viewer in a fixed order: open source, reload, stop, remove,
	 * return to the pool, then clear children and cached parameters.
	 */
	private void destroyImage() {
		GeneralUtil.startWatchdog(logName);
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
			jiLogManager.logText(logName, "A-DestroyImage1");
		}
		// Cleared first, so the JS trace lines logged after this point show false.
		traceEnabled = false;
		int step = 0;
		try {
			if (document != null) {
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage2");
				}
				document.openSource(this);
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage3-1");
				}
				// Each viewer call has its own catch so that a failure in one still lets the
				// removal and pool steps below run.
				try {
					document.forceReloadDocument();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage3-2");
				}
				try {
					// Passes true only when pooling is off, because a pooled document is handed to
					// appletPool below instead.
					document.stop(!documentPoolEnabled);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage4");
				}
				remove(document);
				if (documentPoolEnabled) {
					appletPool.release(pool);
				}
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage4a");
				}
				GeneralUtil.removeAllChildren((Container) this, logName);
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage5");
				}
				GeneralUtil.startWatchdog(logName);
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage7");
				}
				if (cache != null) {
					cache.clear();
					cache = null;
				}
				if (htmlParamsList != null) {
					htmlParamsList.clear();
					htmlParamsList = null;
				}
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
					jiLogManager.logText(logName, "A-DestroyImage8");
				}
				// Cleared last, so an exception in any earlier step leaves document set; the outer
				// catch then swallows it silently.
				document = null;
			}
		} catch (Exception e) {
		} finally {
			// The watchdog is restarted even when teardown failed.
			GeneralUtil.startWatchdog(logName);
		}
		if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime()) {
			jiLogManager.logText(logName, "A-DestroyImage9");
		}
	}
	
	
	public static void main(String[] args) {
		// Each call gets its own log name, "-ap1", then "-ap2" and so on, because instanceCount
		// starts at 1 and is post-incremented.
		String s = "-ap" + instanceCount++;
		GeneralUtil.setParentObject(new Integer(0), s);
		GeneralUtil.prepareAgent(s);
		GeneralUtil.incrementRefCount();
		Messages.load(MessageFile.getDefault());
		if (timingEnabled) {
			jiLogManager.setTrace(39, true);
			jiLogManager.logTime(s, "Start1");
		}
		
		try {
			// Arguments for iterating through all files and directories from the root directory
			String listFile = null;
			String logFile = null;
			String rootDir = null;
			String resDir = null;
			if ((args != null) && (args.length > 0)) {
				// debug= is looked for only from the second argument on, and the first match wins.
				// args[0] is kept for res= or a file name.
				for (int i = 1; i < args.length; i++) {
					String argLower1 = args[i];
					if (argLower1.startsWith("debug=")) {
						debugLevel = GeneralUtil.parseIntOrDefault(argLower1.substring(6), 0);
						break;
					}
				}
			}
			if ((args != null) && (args.length > 0)) {
				// Names are matched on lowercased copies; the values are cut from the arguments
				// as given, so paths keep their case on case-sensitive file systems.
				String argLower1 = args[0].toLowerCase();
				if (argLower1.startsWith("res=")) {
					resDir = args[0].substring(4);
				}
				// listfile= and rootdir= are read only when there are at least three arguments,
				// and logfile= only when there are four. Each must be in its fixed position.
				if (args.length > 2) {
					String argLower2 = args[1].toLowerCase();
					String argLower3 = args[2].toLowerCase();
					if (argLower2.startsWith("listfile=")) {
						listFile = args[1].substring(9);
					}
					if (args.length > 3) {
						String argLower4 = args[3].toLowerCase();
						if (argLower4.startsWith("logfile=")) {
							logFile = args[3].substring(8);
						}
					}
					// e.g. args[0] "res=resources", args[1] "listfile=c:\tmp\filelist.txt", args[2] "rootdir=c:\tmp"
					if (argLower3.startsWith("rootdir=")) {
						rootDir = args[2].substring(8);
						jiLogManager.logText(s, " ");
						jiLogManager.logText(s, " - viewONE image search and test -");
						jiLogManager.logText(s, " ");
						jiLogManager.logText(s, "Using resource directory : " + resDir);
						jiLogManager.logText(s, "Using listfile : " + listFile);
						jiLogManager.logText(s, "Using rootdir : " + rootDir);
						if (logFile != null) {
							jiLogManager.logText(s, "Using logfile : " + logFile);
						}
					}
				} 
			}
			
			if (debugLevel == 1) {
				ConfigStore.setBoolean(DocumentParameters.DEBUG_FLAG, true, s);
			} else
			if (debugLevel == 2) {
				ConfigStore.setBoolean(DocumentParameters.REMOTE_DEBUG_FLAG, true, s);
			}
			
			String localePrompt = null;
			if (debugLevel == 1) {
			}

			// Without a res= first argument resDir is null, and new File(null) throws
			// NullPointerException, which ends main through the outer catch.
			Environment.setRootUrl(new File(resDir).toURL());
			// The window and the batch test set up their environment as the applet's configuration does.
			Environment2.getOrCreate(s, true, DocumentParameters.isEnabled(s, DocumentParameters.environmentFlag), false, null);
			CacheDirectory.init(s, null, null, DocumentParameters.isEnabled(s, DocumentParameters.cacheEnabled), DocumentParameters.isEnabled(s, DocumentParameters.cacheShared), new DocumentFileHandler(s));
			documentStore = new DocumentStore(GeneralUtil.getLicenseFileName(s), null, false);
			documentStore.open(s, (CompletionListener)null, true);
			DocumentViewer viewer = createViewer(
					false,
					null, 
					null, 
					documentStore, 
					resDir, 
					null, 
					localePrompt, 
					s, 
					false);
			viewer.setInteractive(true);

			if (debugLevel == 1) {
			}
			viewer.setOverlayVisible(true);
			// Batch test mode: it walks the tree, writes a summary and always exits, so the window
			// below is never built.
			if (rootDir != null) {
				// Open every document under the root directory and log the results
				jiLogManager.logText(s, " ");
				jiLogManager.logText(s, "Starting...");
				FileHandle fhLog = null;
				if (logFile != null) {
					try {
						FileHandle.delete(logFile, s);
					} catch (Exception d) {
					}
					try {
						fhLog = new FileHandle(logFile, true, false, 0, false, s);
					} catch (Exception e) {
						e.printStackTrace();
						// The process exits if the log file cannot be created.
						System.exit(0);
					}
				}				
				FileOutputStream fos = null;
				if (listFile != null) {
					try {
						// The list file is opened for appending, so failures from earlier runs are
						// kept.
						fos = new FileOutputStream(listFile, true);
					} catch (Exception e) {
						e.printStackTrace();
						System.exit(0);
					}
				}
				int dircount = 0;
				int totalCount = 0;
				int errorCount = 0;
				int errorPageCount = 0;
				long startTime = System.currentTimeMillis();
				long timeOK = 0;
				long timeError = 0;
				long timeTaken = 0;
				int imgCount = 0;
				// If the viewer fails to start, the walk is skipped but a summary with zero counts
				// is still written before exit.
				if (!viewer.startDocument((AppEventSink)null)) {
					jiLogManager.logText(s, "Problem starting.");
				} else {
					jiLogManager.logText(s, "Started OK...");
					jiLogManager.logText(s, " ");
					if (fhLog != null) {
						jiLogManager.logText(s, "Working...");
						jiApplet.logToStream(s, fhLog, "Searching...");
					} else {
						jiLogManager.logText(s, "Searching...");
					}
					jiApplet.logToStream(s, fhLog, " ");
					ObjectList list = new ObjectList("jiApplet3");
					ObjectList list1 = new ObjectList("jiApplet4");
					list.add(rootDir);
					String sep = FilePath.getSeparator();
					dircount = 1;
					int ms = 10000;
					String errorReason = "";
					startTime = System.currentTimeMillis();
					// Breadth-first walk: list is a queue of directories taken from the front, and
					// list1 holds the files of the current directory, which are all processed
					// before the next directory.
					while (list.size() > 0) {
						jiApplet.logToStream(s, fhLog, " ");
						int dircount1 = 0;
						int filecount = 0;
						String dir1 = (String)list.get(0);
						list.remove(0);
						String[] fileList = DirectoryLister.listFiles(dir1, s);
						if (fileList != null) {
							for (int j = 0; j < fileList.length; j++) {
								if (FileHandle.isDirectory(dir1 + sep + fileList[j], s)) {
									dircount++;
									dircount1++;
									list.add(dir1 + sep + fileList[j]);
								} else {
									totalCount++;
									imgCount++;
									filecount++;
									list1.add(dir1 + sep + fileList[j]);
								}
							}
							jiApplet.logToStream(s, fhLog, "---Directory--- ");
							jiApplet.logToStream(s, fhLog, " ");
							jiApplet.logToStream(s, fhLog, dir1 + " : " + dircount1 + " " + "subdirectories");
							jiApplet.logToStream(s, fhLog, dir1 + " : " + filecount + " " + "files");
							if (fhLog != null) {
								jiLogManager.logText(s, " ");
								jiLogManager.logText(s, "---Directory--- ");
								jiLogManager.logText(s, " ");
								jiLogManager.logText(s, dir1 + " : " + dircount1 + " " + "subdirectories");
								jiLogManager.logText(s, dir1 + " : " + filecount + " " + "files");
							}
							jiApplet.logToStream(s, fhLog, " ");
							int i = 0;
							int batchCount = 0;
							while (list1.size() > 0) {
								String tiff1 = (String)list1.get(0);
								list1.remove(0);
								// Blank paths are skipped here but were already counted in
								// totalCount and imgCount.
								if (!GeneralUtil.isBlank(tiff1)) {
									boolean ok = false;
									int count2 = 0;
									long time = System.currentTimeMillis();
									viewer.openFileAt(tiff1, 1);
									int loadCount = 0;
									try {
										// Polls every 100 ms and gives up once loadCount passes
										// ms, so a load times out after about 10.1 seconds. An
										// interrupt leaves the loop early with loadCount still
										// within ms, so it is treated as loaded and checked for
										// idle.
										while (!viewer.isLoaded()) {
											Thread.sleep(100);
											loadCount += 100;
											if (loadCount > ms) {
												break;
											}
										}
									} catch (Exception e) {
									}
									if (loadCount > ms) {
										ok = false;
										errorReason = "failed to load";
									} else {
										ok = viewer.waitAndCheckIdle();
										// errorReason is only reported when ok is false.
										errorReason = DocumentViewer.getBuildId();
									}
									if (ok) {
										timeOK += System.currentTimeMillis() - time;
										// The getPageRotation value is logged as the page count
										// here. Pages after the first are loaded one at a time
										// through setLimit(p + 1).
										if (viewer.getPageRotation() > 1) {
											jiApplet.logToStream(s, fhLog, (i + 1) + ": " + tiff1 + " (" + viewer.getPageRotation() + " pages)");
										} else {
											jiApplet.logToStream(s, fhLog, (i + 1) + ": " + tiff1);
										}
										if (viewer.getPageRotation() > 1) {
											jiApplet.logToStream(s, fhLog, (i + 1) + ": OK Page 1");
											for (int p = 1; p < viewer.getPageRotation(); p++) {
												imgCount++;
												time = System.currentTimeMillis();
												viewer.setLimit(p + 1);
												loadCount = 0;
												while (!viewer.isDisplayReady()) {
													Thread.sleep(100);
													loadCount += 100;
													if (loadCount > ms) {
														break;
													}
												}
												if (loadCount > ms) {
													ok = false;
													errorReason = "page " + (p + 1) + " failed to load";
												} else {
													ok = viewer.waitAndCheckIdle();
													errorReason = DocumentViewer.getBuildId();
												}
												if (!ok) {
													timeError += System.currentTimeMillis() - time;
													// A failed later page marks the whole file as failed
													// and stops its remaining pages. For a 5 page file
													// failing on page 3, imgCount rises by 3 in all,
													// while errorCount and errorPageCount each rise by
													// 1.
													errorCount++;
													errorPageCount++;
													jiApplet.logToStream(s, fhLog, (i + 1) + ": FAILED PAGE" + " + " + (p + 1) + " (" + errorReason + ")");
													if (fos != null) {
														// Entries are numbered by the running failure count
														// and end in CRLF.
														fos.write(((errorCount + ": <PAGE " + (p + 1) + " " + tiff1 + "> (" + errorReason + ")\r\n")).getBytes());
													}
													break;
												} else {
													timeOK += System.currentTimeMillis() - time;
													jiApplet.logToStream(s, fhLog, (i + 1) + ": OK Page " + (p + 1));
												}
											} // end for pages
										} else {
											jiApplet.logToStream(s, fhLog, (i + 1) + ": OK");
										}
									} else {
										jiApplet.logToStream(s, fhLog, (i + 1) + ": " + tiff1);
										timeError += System.currentTimeMillis() - time;
										errorCount++;
										errorPageCount++;
										jiApplet.logToStream(s, fhLog, (i + 1) + ": FAILED" + " (" + errorReason + ")");
										if (fos != null) {
											fos.write(((errorCount + ": <" + tiff1 + "> (" + errorReason + ")\r\n")).getBytes());
										}
									}
									i++;
									batchCount++;
									// Progress is logged after every 10 files.
									if (batchCount > 9) {
										batchCount = 0;
										jiLogManager.logText(s, i + " of " + filecount + " " + "processed" + " " + "(" + errorCount + " " + "failed so far)");
									}								
									// Runs after every file, whether it passed or failed.
									viewer.refreshDocument();
								}
							}
							jiApplet.logToStream(s, fhLog, " ");
						} else {
							jiApplet.logToStream(s, fhLog, dir1 + " : " + 0 + " " + "subdirectories");
							jiApplet.logToStream(s, fhLog, dir1 + " : " + 0 + " " + "files");
						}
					}
				}
				jiApplet.logToStream(s, fhLog, " ");
				// Whole seconds; the fraction is dropped.
				long totalTime = (System.currentTimeMillis() - startTime) / 1000;
				jiApplet.logToStream(s, fhLog, "Complete.");
				jiApplet.logToStream(s, fhLog, " ");
				jiApplet.logToStream(s, fhLog, "Total directories processed : " + dircount);
				jiApplet.logToStream(s, fhLog, "Total files processed: " + totalCount);
				jiApplet.logToStream(s, fhLog, "Total files OK: " + (totalCount - errorCount));
				jiApplet.logToStream(s, fhLog, "Total images processed: " + imgCount);
				jiApplet.logToStream(s, fhLog, "Total images OK: " + (imgCount - errorPageCount));
				jiApplet.logToStream(s, fhLog, "Total files failed: " + (errorCount));
				jiApplet.logToStream(s, fhLog, "Total images failed: " + (errorPageCount));
				jiApplet.logToStream(s, fhLog, "Total time taken : " + totalTime + " seconds");
				jiApplet.logToStream(s, fhLog, "Total time processing OK images: " + (timeOK / 1000) + " seconds");
				jiApplet.logToStream(s, fhLog, "Total time processing failed images: " + (timeError / 1000) + " seconds");
				if ((imgCount - errorPageCount) > 0) {
					// timeOK / count is long division done before the cast, so the average is cut
					// to whole milliseconds: 2500 ms over 3 OK images gives 833, printed as 0.833
					// seconds. The guard above keeps the divisor above zero.
					jiApplet.logToStream(s, fhLog, "Average time per OK image: " + (((double)(timeOK / (imgCount - errorPageCount))) / 1000 ) + " seconds");
				}
				if (errorPageCount > 0) {
					jiApplet.logToStream(s, fhLog, "Average time per failed image: " + (((double)(timeError / errorPageCount)) / 1000) + " seconds");
				}
				// The summary is repeated to the main log only when a separate log file was
				// opened.
				if (fhLog != null) {
					jiLogManager.logText(s, "Complete.");
					jiLogManager.logText(s, " ");
					jiLogManager.logText(s, "Total directories processed : " + dircount);
					jiLogManager.logText(s, "Total files processed: " + totalCount);
					jiLogManager.logText(s, "Total files OK: " + (totalCount - errorCount));
					jiLogManager.logText(s, "Total images processed: " + (imgCount));
					jiLogManager.logText(s, "Total images OK: " + (imgCount - errorPageCount));
					jiLogManager.logText(s, "Total files failed: " + (errorCount));
					jiLogManager.logText(s, "Total images failed: " + (errorPageCount));
					jiLogManager.logText(s, "Total time taken : " + totalTime + " seconds");
					jiLogManager.logText(s, "Total time processing OK images: " + (timeOK / 1000) + " seconds");
					jiLogManager.logText(s, "Total time processing failed images: " + (timeError / 1000) + " seconds");
					if ((imgCount - errorPageCount) > 0) {
						jiLogManager.logText(s, "Average time per OK image: " + (((double)(timeOK / (imgCount - errorPageCount))) / 1000 ) + " seconds");
					}
					if (errorPageCount > 0) {
						jiLogManager.logText(s, "Average time per failed image: " + (((double)(timeError / errorPageCount)) / 1000) + " seconds");
					}
				}
				jiLogManager.logText(s, " ");
				try {
					if (fhLog != null) {
						fhLog.close();
					}
				} catch (Exception e) {
				}
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
				try {
					viewer.stop(true);
					viewer.dispose();
					viewer = null;
				} catch (Exception e) { }
				System.exit(0);
			}

			String title = ProductMessages.messageFor(s);
			MainWindow sf = new MainWindow(title, viewer, s);
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			sf.getContentArea().setLayout(new BorderLayout());
			viewer.setEditing(true, true, false);
			AppletBounds bounds = new AppletBounds(s);
			Rectangle rect = bounds.getBounds();
			if (rect == null) {
				int width = dim.width / 2;
				int height = dim.height / 2;
				// The default window is half the screen, centred and raised by 20 pixels. A
				// 1920x1080 screen gives 960x540 at (480, 250).
				rect = new Rectangle((dim.width - width) / 2, -20 + (dim.height - height) / 2, width, height);
			}
			sf.setBounds(rect.x, rect.y, rect.width, rect.height);
			sf.getContentArea().add(viewer, BorderLayout.CENTER);
			viewer.setDrawingEnabled(true);
			viewer.setFlipEnabled(true);
			viewer.setStandaloneMode(true);
			viewer.setPropertyFlag(DocumentParameters.STANDALONE_FLAG, true);
			GeneralUtil.setV2Flag(true);
			if (viewer != null) {
				viewer.setDocumentReady(true);
			}
			viewer.startDocument((AppEventSink)null);
			viewer.updateAnnotationButton();
			sf.setVisible(true);
			// If the viewer did not finish starting, the window is disposed and the process exits
			// with the status text logged.
			if (viewer.isDisplayReady()) {
				if (viewer.hasEditRights()) {
					sf.setTitle(title + " - " + Messages.getMessage(81, s));
				}
				// Open a file passed as an argument
				if ((args != null) && (args.length > 0)) {
					// This check is case-sensitive, unlike the lowercased one above. With res=
					// first, the file must come as file=; otherwise args[0] itself is opened.
					if (args[0].startsWith("res=")) {
						// Look for a file= argument after the resource argument
						for (int i = 1; i < args.length; i++) {
							String argLower1 = args[i];
							// Only the first file= argument is opened, and its value keeps its
							// original case.
							if (argLower1.startsWith("file=")) {
								viewer.openFileAt(argLower1.substring(5), 1);
								break;
							}
						}
					} else {
						viewer.openFileAt(args[0], 1);
					}
				} 
				// Debugging code
				if (debugLevel == 1) {
					String[] images = new String[9];
					images[0] = "image:v1t.bmp";
					images[1] = "image:v1.bmp";
					images[2] = "image:v1tmono.bmp";
					images[3] = "image:manualp1.jpg";
					images[4] = "some text1<n>line2";
					images[5] = "image:http://docserver.example/SampleDemo/docs/filenet/signature1.tif";
					images[6] = "image:http://docserver.example/SampleDemo/docs/filenet/sig.tif";
					images[7] = "image:http://docs.example/samples/docs/mixed/signature.tif";
					images[8] = "image:http://docs.example/samples/docs/mixed/signer2.tif";
					String[] watermarks = new String[3];
					watermarks[0] = "<Watermark - 4 bit trans><white>";
					watermarks[1] = "<ViewONE Watermark><white>";
					watermarks[2] = "<ViewONE Watermark - 1 bit trans><white>";
					viewer.setTitle("test");
					ConfigStore.setBoolean(DocumentParameters.DEBUG_TEST_FLAG, true, s);
					ConfigStore.setBoolean(DocumentParameters.DEBUG_DOCUMENT_FLAG, true, s);
					DocumentViewer viewerCopy = viewer;
					viewer.setScaleMode(1);
					viewer.openFileAt("D:/tmp1/sample1.docx", 1);
					if (viewer.getContext() == null) {
						if (viewer != null) {
							viewer.setDocumentReady(true);
						}
						viewer.disposePanels();
						viewer.updateLayout();
					}
				} else
				if (debugLevel == 2) {
					jiLogManager.setTrace(5, true);
					viewer.setEditing(true, true, false);
					viewer.openFileAt("http://localhost:8080/burner/burner?file=pdf.pdf", 1);
				} else
				if (debugLevel == 5) {
					jiLogManager.setTrace(30, true);
					if (viewer != null) {
						viewer.setDocumentReady(true);
					}
					viewer.disposePanels();
					viewer.updateLayout();
				} else {
					if (viewer != null) {
						viewer.setDocumentReady(true);
					}
					viewer.disposePanels();
					viewer.updateLayout();
				}
			} else {
				sf.setVisible(false);
				try {
					sf.removeNotify();
					sf.dispose();
				} catch (Exception e) {
				}
				jiLogManager.logText(s, "Start error: " + viewer.getStatusText());
				System.exit(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public boolean isMSJVM() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: isMSJVM()");
		}
		return GeneralUtil.isNetscape();
	}

	
	// Sets the print auto rotate option on the document
	public void setPrintAutoRotate(boolean autoRotate) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: setPrintAutoRotate(" + autoRotate + ")");
		}
		if (document != null) {
			document.setAutoRotateEnabled(autoRotate);
		}
	}

	
	// Sets the print job name
	public void setPrintJobName(String title) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: setPrintJobName(" + title + ")");
		}
		if (document != null) {
			document.setDocumentTitle(title);
		}
	}

	
	/**
	 * Returns the applet information
	 */
	@Override
	public String getAppletInfo() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: getAppletInfo()");
		}
		return getVersion();
	}

	
	/**
	 * Returns no parameter information
	 */
	@Override
	public String[][] getParameterInfo() {
		return(null);
	}

	
	/**
	 * Waits for any pending annotation save.
	 * 
	 */
	public void waitForAnnotationSave() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: waitForAnnotationSave()");
		}
		// Does nothing unless isReady6 holds.
		if (isReady6()) {
			document.waitForAnnotationSave();
		}
	}

	
	/**
	 * Closes the document.
	 * 
	 */
	public void closeDocument() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + ">JS: closeDocument()");
		}
		closeDocumentInternal(true);
	}

	// Closes the document by refreshing it, or by reopening it lazily when refresh is false
	private void closeDocumentInternal(boolean refresh) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled + " closeDocument() internal");
		}
		if (isReady6()) {
			// Saved page state is dropped before the document is refreshed or reopened.
			pageObjects = null;
			savedPages = null;
			if (refresh) {
				document.refreshDocument();
			} else {
				document.reopenDocumentLazy();
			}
			// Runs after the refresh or reopen, so it covers any save those steps start.
			document.waitForAnnotationSave();
		}
	}

// Scripted applet entry points for size, bounds, saving, background images and colours.

  /**
   * Latest arguments passed to setBounds(int, int, int, int).
   */
  Rectangle requestedBounds = new Rectangle();

  /**
   * Last bounds handed to super.setBounds by either overload. Used to skip repeated calls.
   */
  Rectangle appliedBounds = new Rectangle();

  // setBounds

  @Override
  public final void setBounds(int x, int y, int width, int height)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBounds(" + x + ", " + y + ", " + width + ", " + height + ")");
    }

    // Runs before the equality check, so it happens on every call, including ones with repeated
    // bounds.
    initCaches();

    requestedBounds.setBounds(x, y, width, height);
    // Repeated calls with the same bounds stop here, so the peer is not resized and the viewer is
    // not laid out again. requestedBounds always holds the latest arguments, even when nothing
    // changes.
    if(!requestedBounds.equals(appliedBounds))
    {
      appliedBounds.setBounds(x, y, width, height);
      super.setBounds(x, y, width, height);
      // Activity time is stamped only when the bounds actually change.
      GeneralUtil.lastEventTime = System.currentTimeMillis();
      if(updateInnerBoundsOnResize)
      {
        updateViewerBounds();
      }
    }
  }

  /**
   * Unlike the int overload, this one leaves requestedBounds as it was and never calls
   * updateViewerBounds, so the viewer is not repositioned here.
   */
  @Override
  public final void setBounds(Rectangle r)
  {
    if(!appliedBounds.equals(r))
    {
      GeneralUtil.lastEventTime = System.currentTimeMillis();
      appliedBounds.setBounds(r.x, r.y, r.width, r.height);
      if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: setBounds(" + r + ")");
      }
      super.setBounds(r);
    }
  }

  /**
   * Places the viewer inside the applet according to innerBounds. It is synchronized, so
   * concurrent resize and setInnerBounds calls are applied one after the other. Failures are
   * printed and not passed to the caller.
   */
  private synchronized void updateViewerBounds()
  {
    try
    {
      // While skipInit is set, the viewer's bounds are left alone and only its layout is
      // revalidated.
      if(skipInit)
      {
        if(document != null)
        {
          document.validate();
        }
      }
      else if(!skipInit)
      {
        // With no inner bounds, the viewer fills the whole applet from its top-left corner.
        if(innerBounds == null)
        {
          if(document != null)
          {
            Rectangle x = getBounds();
            document.setBounds(0, 0, x.width, x.height);
          }
        }
        else
        {
          if(document != null)
          {
            // A viewer reporting null bounds is treated as an empty rectangle at the origin, so
            // the comparisons below still work.
            Rectangle x = document.getBounds();
            if(x == null)
            {
              x = new Rectangle(0, 0, 0, 0);
            }
            // Zero width and zero height together mean keep the viewer's current size but move it
            // to the origin. Both must be zero: (5, 5, 0, 200) goes to the next branch and is
            // applied as given. A viewer already at the requested bounds is left untouched. For
            // example, innerBounds (10, 20, 300, 200) against a viewer at (10, 20, 300, 200) calls
            // nothing.
            if(innerBounds.width == 0 && innerBounds.height == 0)
            {
              document.setBounds(0, 0, x.width, x.height);
            }
            else if(
              x.width != innerBounds.width
              || x.height != innerBounds.height
              || x.x != innerBounds.x
              || x.y != innerBounds.y)
            {
              document.setBounds(innerBounds);
            }
          }
        }
      }
    }
    catch(Exception x)
    {
      x.printStackTrace();
    }
  }

  // setSize

  @Override
  public void setSize(int width, int height)
  {
    GeneralUtil.lastEventTime = System.currentTimeMillis();
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setSize(" + width + ", " + height + ")");
    }

    // Every call resizes, with no same-size check. appliedBounds is not updated, so a later
    // setBounds repeating the old appliedBounds is treated as unchanged and skipped.
    super.setSize(width, height);
    validate();
  }

  // setInnerBounds

  public void setInnerBounds(int x, int y, int width, int height)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setInnerBounds()");
    }

    innerBounds = null;
    innerBounds = new Rectangle(x, y, width, height);
    updateViewerBounds();
  }

  // getImageWidth

  public final int getImageWidth()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getImageWidth()");
    }
    // Returns 0 when the viewer is null or the call throws. The same holds for the other three
    // size getters below.
    try
    {
      return document.getImageWidth();
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getImageHeight

  public final int getImageHeight()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getImageHeight()");
    }
    try
    {
      return document.idleDelay();
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getXResolution

  public final int getXResolution()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getXResolution()");
    }
    try
    {
      return document.getXResolution();
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getYResolution

  public final int getYResolution()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getYResolution()");
    }
    try
    {
      return document.getImageHeight();
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getWidth

  @Override
  public int getWidth()
  {
    int i = 0;
    try
    {
      // Goes through the overridden getSize, so the parent-window fallback applies here too. On
      // failure the exception is logged and 0 is returned.
      i = getSize().width;
    }
    catch(Exception x)
    {
      jiLogManager.handleException(logName, x);
    }
    return i;
  }

  // getInnerWidth

  public int getInnerWidth()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getInnerWidth()");
    }
    try
    {
      // innerBounds wins over the applet size. With none set, the full applet size is reported,
      // matching a viewer that fills the applet.
      if(innerBounds != null)
      {
        return innerBounds.width;
      }
      else
      {
        return getSize().width;
      }
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getHeight

  @Override
  public int getHeight()
  {
    int i = 0;
    try
    {
      // Same as getWidth, using the height.
      i = getSize().height;
    }
    catch(Exception x)
    {
      jiLogManager.handleException(logName, x);
    }
    return i;
  }

  // getSize

  @Override
  public Dimension getSize()
  {
    Dimension dim = super.getSize();
    // && binds tighter than ||, so this reads as null, or both sides zero. A size such as 0 x 50
    // is returned unchanged.
    if(
      (dim == null || dim.width == 0 && dim.height == 0)
      && PlatformInfo.needsWindowSize()
      && parentWindow != null)
    {
      // Falls back to the parent window's size when the platform requires it and the applet itself
      // reports no size.
      dim = parentWindow.getSize();
    }
    return dim;
  }

  // getInnerHeight

  public int getInnerHeight()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getInnerHeight()");
    }
    try
    {
      if(innerBounds != null)
      {
        return innerBounds.height;
      }
      else
      {
        return getSize().height;
      }
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getInnerX

  public int getInnerX()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getInnerX()");
    }
    try
    {
      // No inner bounds means the viewer sits at the origin.
      if(innerBounds == null)
      {
        return 0;
      }
      else
      {
        return innerBounds.x;
      }
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getInnerY

  public int getInnerY()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getInnerY()");
    }
    try
    {
      if(innerBounds == null)
      {
        return 0;
      }
      else
      {
        return innerBounds.y;
      }
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  // getLoadCount

  public final int getLoadCount()
  {
    return initCount;
  }

  public boolean isEventHandlerOK()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isEventHandlerOK()");
    }
    // Cleared before the test call, so a non-null value afterwards can only come from that call
    // and is read as a missing handler function.
    eventHandlerError = null;
    if(isScriptEnabled())
    {
      if(eventHandler == null)
      {
        eventHandlerError = "No EventHandler tag";
      }
      else
      {
        // The handler is invoked with id 0 and text "test" as a probe.
        callEventHandler(eventHandler, new Object[]{new Integer(0), "test"}, -1);
        if(eventHandlerError != null)
        {
          // Replaces whatever message the failed call left with a fixed one naming the expected
          // function signature.
          eventHandlerError = "function " + eventHandler + "(id, text) not found";
        }
        else
        {
          return true;
        }
      }
    }
    else
    {
      eventHandlerError = "No Mayscript tag";
    }
    return false;
  }

  // getEventHandlerError

  public String getEventHandlerError()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getEventHandlerError()");
    }
    return eventHandlerError;
  }

  public boolean isReady()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isReady()");
    }

    // traceEnabled acts as the readiness flag here. When it is false the result is false. When it
    // is true but no source is loaded, the result is still true.
    if(traceEnabled)
    {
      if(document.getCurrentSource() != null)
      {
        boolean i = document.isLoaded();
        if(jiLogManager.isTrace(31))
        {
          jiLogManager.logText(logName, ">JS: doc loaded? " + i);
        }
        return i;
      }
      else
      {
        if(jiLogManager.isTrace(31))
        {
          jiLogManager.logText(logName, ">JS: originaldoc is null");
        }
      }
    }
    return traceEnabled;
  }

  public void setDescription(String description)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setDescription(" + description + ")");
    }
    if(isReady6())
    {
      // A null description is ignored.
      if(description != null)
      {
        document.setDocumentString(description);
      }
    }
  }

  public String getDescription()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: getDescription()");
    }
    // Returns null when not ready, when there is no viewer, or on failure.
    if(isReady6())
    {
      try
      {
        if(document == null)
        {
          return null;
        }
        return document.getDocumentPath();
      }
      catch(Exception e)
      {
        return null;
      }
    }
    return null;
  }

  public void setBurnPDFToPDF(boolean x)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBurnPDFToPDF(" + x + ")");
    }
    if(isReady6())
    {
      if(document != null)
      {
        document.setPropertyFlag(DocumentParameters.burnPdfToPdf, x);
      }
      else if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: setBurnPDFToPDF(" + x + ") failed - viewer not ready");
      }
    }
    else if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBurnPDFToPDF(" + x + ") failed - JS not ready");
    }
  }

  public boolean isBurnPDFToPDF()
  {
    // result stays false whenever the applet is not ready or there is no viewer. The reason is
    // logged only under trace level 31.
    boolean result = false;
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnPDFToPDF()");
    }
    if(isReady6())
    {
      if(document != null)
      {
        result = document.isOptionSet(DocumentParameters.burnPdfToPdf);
      }
      else if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: isBurnPDFToPDF() failed - viewer not ready");
      }
    }
    else if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: istBurnPDFToPDF() failed - JS not ready");
    }
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: istBurnPDFToPDF() result: " + result);
    }
    return result;
  }

  public void setBurnDOCXToPDF(boolean x)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBurnDOCXToPDF(" + x + ")");
    }
    if(isReady6())
    {
      if(document != null)
      {
        document.setPropertyFlag(DocumentParameters.burnDocxToPdf, x);
      }
      else if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: setBurnDOCXToPDF(" + x + ") failed - viewer not ready");
      }
    }
    else if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBurnDOCXToPDF(" + x + ") failed - JS not ready");
    }
  }

  public boolean isBurnDOCXToPDF()
  {
    boolean result = false;
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnDOCXToPDF()");
    }
    if(isReady6())
    {
      if(document != null)
      {
        result = document.isOptionSet(DocumentParameters.burnDocxToPdf);
      }
      else if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: isBurnDOCXToPDF() failed - viewer not ready");
      }
    }
    else if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnDOCXToPDF() failed - JS not ready");
    }
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnDOCXToPDF() result: " + result);
    }
    return result;
  }

  public void setBurnPPTXToPDF(boolean x)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBurnPPTXToPDF(" + x + ")");
    }
    if(isReady6())
    {
      if(document != null)
      {
        document.setPropertyFlag(DocumentParameters.burnPptxToPdf, x);
      }
      else if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: setBurnPPTXToPDF(" + x + ") failed - viewer not ready");
      }
    }
    else if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBurnPPTXToPDF(" + x + ") failed - JS not ready");
    }
  }

  public boolean isBurnPPTXToPDF()
  {
    boolean result = false;
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnPPTXToPDF()");
    }
    if(isReady6())
    {
      if(document != null)
      {
        result = document.isOptionSet(DocumentParameters.burnPptxToPdf);
      }
      else if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: isBurnPPTXToPDF() failed - viewer not ready");
      }
    }
    else if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnPPTXToPDF() failed - JS not ready");
    }
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBurnPPTXToPDF() result: " + result);
    }
    return result;
  }

  public void save(String filename)
  {
    try
    {
      if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: save(" + filename + ")");
      }
      if(isReady6())
      {
        // Each save action checks permission level 3 under its own action name. A denial, like a
        // viewer that is not ready, makes the call do nothing. Exceptions are printed, not
        // rethrown.
        if(permissions.check("save", 3))
        {
          document.save(filename);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void saveAsFormat(String filename, String option)
  {
    try
    {
      if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: saveAsFormat(" + filename + ", " + option + ")");
      }
      if(isReady6())
      {
        if(permissions.check("saveAsFormat", 3))
        {
          document.saveAsFormat(filename, option);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void savePage(String filename)
  {
    try
    {
      if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: savePage(" + filename + ")");
      }
      if(isReady6())
      {
        if(permissions.check("savePage", 3))
        {
          document.savePage(filename);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void saveSelected(String filename)
  {
    try
    {
      if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: saveSelected(" + filename + ")");
      }
      if(isReady6())
      {
        if(permissions.check("saveSelected", 3))
        {
          document.saveSelected(filename);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public boolean isSaveComplete()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isSaveComplete()");
    }
    // Before the viewer is ready this reports true, so a caller polling for completion stops
    // waiting.
    if(isReady6())
    {
      return document.isPending();
    }
    else
    {
      return true;
    }
  }

  public void setDefaultSaveFilename(String fn)
  {
    try
    {
      if(jiLogManager.isTrace(31))
      {
        jiLogManager.logText(logName, traceEnabled + ">JS: setDefaultSaveFilename(" + fn + ")");
      }
      if(isReady6())
      {
        if(permissions.check("setDefaultSaveFilename", 3))
        {
          document.setStringOption(DocumentParameters.defaultSaveFilename, fn);
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public boolean isMultipageTif()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isMultipageTif()");
    }
    if(isReady6())
    {
      return document.isMultipageTif();
    }
    else
    {
      // Reports true when not ready, as do isMultipageSingleFile and isBackgroundImageEnabled.
      return true;
    }
  }

  public boolean isMultipageSingleFile()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isMultipageSingleFile()");
    }
    if(isReady6())
    {
      return document.canSelectPages();
    }
    else
    {
      return true;
    }
  }

  public void openDirectory(String directoryName)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: openDirectory(" + directoryName + ")");
    }
    if(isReady6())
    {
      if(permissions.check("openDirectory", 2))
      {
        if(document != null)
        {
          Object obj = GeneralUtil.getUrlObject(getCodeBase(), directoryName, logName);
          if(obj != null)
          {
            // Only a String result is opened. A URL result is logged as an invalid path, just like
            // null.
            if(obj instanceof String)
            {
              document.openFileOrDefer((String)obj, 1);
            }
            else if(jiLogManager.isTrace(31))
            {
              jiLogManager.logText(logName, traceEnabled + ">JS: invalid path specified");
            }
          }
          else if(jiLogManager.isTrace(31))
          {
            jiLogManager.logText(logName, traceEnabled + ">JS: invalid path specified");
          }
        }
        else if(jiLogManager.isTrace(31))
        {
          jiLogManager.logText(logName, traceEnabled + ">JS: image not ready");
        }
      }
    }
  }

  public void setRedactionIsSemiTransparent(boolean x)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setRedactionIsSemiTransparent(" + x + ")");
    }
    if(isReady6())
    {
      if(permissions.check("setRedactionIsSemiTransparent", 8))
      {
        document.setFilterEnabled(x);
      }
    }
  }

  public void setAnnotationsSemiTransparent(boolean x, String name)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationsSemiTransparent(" + x + ", " + name + ")");
    }
    if(isReady6())
    {
      if(permissions.check("setAnnotationsSemiTransparent", 8))
      {
        document.setAnnotationsSemiTransparent(x, name);
      }
    }
  }

  public boolean isAnnotationsSemiTransparent(String name)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isAnnotationsSemiTransparent(" + name + ")");
    }
    if(isReady6())
    {
      if(permissions.check("isAnnotationsSemiTransparent", 8))
      {
        return document.isSemiTransparent(name);
      }
    }
    return false;
  }

  public void copyPageToClipboard()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: copyPageToClipboard()");
    }
    if(isReady6())
    {
      // Both permission checks must pass.
      if(
        permissions.check("copyPageToClipboard", 5)
        && permissions.check("copyPageToClipboard", 9))
      {
        document.performEdit();
      }
    }
  }

  public void startCopyAreaToClipboard()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: startCopyAreaToClipboard()");
    }
    if(isReady6())
    {
      if(
        permissions.check("startCopyAreaToClipboard", 5)
        && permissions.check("startCopyAreaToClipboard", 9))
      {
        document.startCopyAreaToClipboard();
      }
    }
  }

  public void setBackgroundImageEnabled(boolean x)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBackgroundImageEnabled(" + x + ")");
    }
    if(isReady6())
    {
      document.setAutoFit(x);
    }
  }

  public boolean isBackgroundImageEnabled()
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: isBackgroundImageEnabled()");
    }
    if(isReady6())
    {
      return document.isAutoFit();
    }
    else
    {
      return true;
    }
  }

  public void setBackgroundImageMode(int mode)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBackgroundImage(" + mode + ")");
    }
    if(isReady6())
    {
      document.setPageRotation(mode);
    }
  }

  public void setBackgroundImage(String path, int mode)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBackgroundImage(" + path + ", " + mode + ")");
    }
    if(isReady6())
    {
      Object obj = GeneralUtil.getUrlObject(getCodeBase(), path, logName);
      if(obj != null)
      {
        // For a String result, the original path rather than the resolved value goes to the
        // viewer. Any other non-null result is passed as a URL. A null result does nothing.
        if(obj instanceof String)
        {
          document.loadBackground(path, mode);
        }
        else
        {
          document.loadBackground((URL)obj, mode);
        }
      }
    }
  }

  /**
   * First step of the sequence initializeBackgroundImageArray, setBackgroundImageArrayItem,
   * useBackgroundImageArray. It replaces any earlier array and clears backUrlParam. A negative
   * size throws, which is logged, and the old array stays in place.
   */
  public void initializeBackgroundImageArray(int size)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: initializeBackgroundImageArray(" + size + ")");
    }

    try
    {
      if(isReady6())
      {
        backArgs = new String[size];
        backUrlParam = null;
      }
    }
    catch(Exception x)
    {
      jiLogManager.handleException(logName, x);
    }
  }

  public void setBackgroundImageArrayItem(String path, int index)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setBackgroundImageArrayItem(" + path + ", " + index + ")");
    }

    try
    {
      if(isReady6())
      {
        // Items set before initialization or outside 0 to length - 1 are logged and dropped rather
        // than thrown.
        if(backArgs == null)
        {
          jiLogManager.logText(logName, "Cannot set the background image " + index + " as the background images array has not been initialized.");
        }
        else if(index >= 0 && index < backArgs.length)
        {
          backArgs[index] = path;
        }
        else
        {
          jiLogManager.logText(logName, "Cannot set the background image " + index + " as it is outside the range of the background image array.");
        }
      }
    }
    catch(Exception x)
    {
      jiLogManager.handleException(logName, x);
    }
  }

  public void useBackgroundImageArray(int options)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: useBackgroundImageArray(" + options + ")");
    }

    try
    {
      if(isReady6())
      {
        if(backArgs != null)
        {
          Object[] objects = new Object [backArgs.length];
          // If one entry fails to resolve, the loop stops. That entry and all later ones stay
          // null, and the partial array is still handed to the viewer.
          try
          {
            for(int i = 0; i < backArgs.length; i++)
            {
              // Entries are resolved against the file base, while setBackgroundImage uses the code
              // base. Unset entries are passed as null.
              objects[i] = GeneralUtil.getUrlObject(getFileBase(), backArgs[i], logName);
            }
          }
          catch(Exception x)
          {
          }
          document.setBackgroundData(objects, options);
        }
      }
    }
    catch(Exception x)
    {
      jiLogManager.handleException(logName, x);
    }
  }

  public void setOverrideImageForeColor(String hexValue)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setOverrideImageForeColor(" + hexValue + ")");
    }
    if(isReady6())
    {
      document.setForegroundColor(GeneralUtil.parseColor(hexValue));
    }
  }

  public void initializeOverrideForeColorArray(int size)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: initializeOverrideForeColorArray(" + size + ")");
    }

    try
    {
      if(isReady6())
      {
        // Replaces any earlier array and clears edition. Failures, such as a negative size, are
        // ignored without a log entry.
        foreColors = new String[size];
        edition = null;
      }
    }
    catch(Exception x)
    {
    }
  }

  public void setOverrideForeColorArrayItem(String x, int n)
  {
    if(jiLogManager.isTrace(31))
    {
      jiLogManager.logText(logName, traceEnabled + ">JS: setOverrideForeColorArrayItem(" + x + ", " + n + ")");
    }

    try
    {
      if(isReady6())
      {
        // An uninitialized array or an out-of-range index throws here and is swallowed silently,
        // unlike the background image array.
        foreColors[n] = x;
      }
    }
    catch(Exception x1)
    {
    }
  }

	private String[] firstStrings;
	private String[] secondStrings;
	private String[] thirdStrings;


	public void useOverrideForeColorArray() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: useOverrideForeColorArray()");

		try {
			if (isReady6() && foreColors!=null) {

				Color[] tempF=new Color[foreColors.length];

				try {

					// A parse failure ends the loop; entries from that index on stay null and the
					// partial palette is still applied.
					for (int c = 0; c < foreColors.length; c++) {
						tempF[c]=GeneralUtil.parseColor(foreColors[c]);
					}
				}
				catch(Exception e) {};

				document.setPalette(tempF);
			}
		}
		catch(Exception e) {}
	}

	/**
	 * This command is for JavaScript use only. It displays the image background colour dialog
	 */
	public final void showImageBackColorDialog() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: showImageBackColorDialog()");
		if (isReady6()) document.showImageBackColorDialog();
	}

	/**
	 * This command is for JavaScript use only. It displays the image foreground colour dialog
	 */
	public final void showImageForeColorDialog() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: showImageForeColorDialog()");
		if (isReady6()) document.showImageForeColorDialog();
	}

	/**
	 * This command is for JavaScript use only. It sets whether annotations are sticky
	 */
	public void setStickyAnnotations(boolean sticky) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setStickyAnnotations(" + sticky + ")");
		if (isReady6()) document.setPropertyFlag(DocumentParameters.STICKY_ANNOTATIONS, sticky);
	}

	/**
	 * This command opens a file name or URL, resolved against the code base, at the given page.
	 */
	public void openFile(final String name, final int page) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openFileName(" + name + ", " + page + ")");
		if (!isReady6() || !permissions.check("openFile", 2)) return;
		// The name resolves against the code base to a String file name or a URL; null means
		// nothing is opened.
		final Object o=GeneralUtil.getUrlObject(getCodeBase(), name, logName);
		if (o==null) return;
		// Navigation is turned off before the open and is not turned back on here.
		if (document.isNavEnabled()) document.setNavigationEnabled(false);
		try {
			if (o instanceof String) document.openFileAt((String) o, page);
			else document.openUrl((URL) o, page);
		}
		catch(Exception e) { e.printStackTrace(); }	
	}

	/**
	 * This command opens a document from a byte array at the given page.
	 */
	public void openByteArray(final byte[] data, final int page) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openByteStream(<data>, " + page + ")");
		if (!isReady6()) {
			if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openByteStream(<data>, " + page + ") failed - JS not ready");
			return;
		}
		// All three permission levels must pass; a denied call returns before the null-data check,
		// so it logs nothing.
		if (!permissions.check("openByteStream", 2) || !permissions.check("openByteStream", 3) || !permissions.check("openByteStream", 9)) {
			return;
		} else if (data==null) {
			if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openByteStream(<data>, " + page + ") failed - empty data");
			return;
		}
		document.openBytes(data, page);
	}

	/**
	 * This command opens a list from a file name or URL, resolved against the code base, at the given page.
	 */
	public void openList(final String name, final int page) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openList(" + name + ", " + page + ")");
		if (!isReady6() || !permissions.check("openList", 2)) return;
		final Object o=GeneralUtil.getUrlObject(getCodeBase(), name, logName);
		if (o==null) return;
		if (o instanceof String) document.openFileName((String) o, page);
		else document.openDocumentUrl((URL) o, page);
	}

	/**
	 * This command reloads the current list.
	 */
	public void reloadList() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: reloadList()");
		if (isReady6() && permissions.check("reloadList", 2)) document.reloadDocument2();
	}

	/** 
	 * This command creates a document array of the given size
	 */
	public void initializeDocumentArray(final int size) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: initializeDocumentArray(" + size + ")");
		if (!isReady6() || !permissions.check("initializeDocumentArray", 2)) return;
		// The open document is closed and the old list disposed before it is replaced; the source
		// data is then cleared so the viewer does not keep the previous source.
		closeDocumentInternal(false);
		if (currentDoc!=null) currentDoc.dispose();
		currentDoc=new PageList(size, 0);
		document.setSourceData(null);
	}


	/** 
	 * This command sets one document within the document array
	 */
	public void setDocumentArray(final String name, final int id) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setDocumentArray(" + name + ", " + id + ")");
		if (!isReady6() || !permissions.check("setDocumentArray", 2)) return;
		if (currentDoc==null) {
			jiLogManager.logText(logName, "Attempt to use setDocumentArray(" + name + ", " + id + ") method without a multiple document setup");
		} else if (id<0 || id>=currentDoc.size()) {
			jiLogManager.logText(logName, "Could not set document " + id + " as it is outside the range of the document array.");
		} else try {
			currentDoc.setEntry(id, name);
		} catch(Exception e) {
			jiLogManager.handleException(logName, e);
			jiLogManager.logText(logName, "Could not set document " + id + " because " + e.toString());
		};
	}


	/**
	 * This command opens the set document array
	 */
	public void openDocumentArray(int startAt) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openDocumentArray(" + startAt + ")");
		if (!isReady6() || !permissions.check("openDocumentArray", 2)) return;
		if (currentDoc==null) {
			if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, "Attempt to use openDocumentArray(" + startAt + ") method without a multiple document setup");
			return;
		}
		try {
			if (currentDoc.size()>0) {
				// Opening is refused while any entry is still unset; the log names the first entry
				// listMissing reports.
				final String missing=currentDoc.listMissing();
				if (missing!=null) {
					jiLogManager.logText(logName, traceEnabled + ">JS: Error - openDocumentArray(), document " + missing + " not defined.");
				} else {

					// Selection is reset to none before the list is shown and a document is
					// opened.
					currentDoc.select(-1);
					// The document list is only filled when SHOW_DOCUMENT_LIST is on, and
					// docThumbParams take precedence over the entries' own values.
					if (settings.isEnabled(DocumentParameters.SHOW_DOCUMENT_LIST)) {
						if (docThumbParams!=null) {
							document.applyItems(docThumbParams, true);
						} else {
							if (settings.isEnabled(DocumentParameters.LOAD_DOCUMENT_PARAMETERS)) {
								// The list is locked so its size and entries stay consistent while
								// parameters are loaded for every entry.
								synchronized(currentDoc) {
									final int size=currentDoc.size();
									for (int c=0; c<size; c++) loadDocumentParameters(currentDoc, c, true);
								}
								document.openPages(currentDoc, true);
							} else {
								document.applyItems(currentDoc.getValues(), false);
							}
						}
					}

					// startAt is 1-based and clamped into the list, so with 5 entries startAt 3
					// opens index 2, startAt 0 opens index 0 and startAt 9 opens index 4.
					openDoc(Math.max(Math.min(startAt-1, currentDoc.size()-1), 0));
				}
			} else {
				jiLogManager.logText(logName, traceEnabled + ">JS: Error - openDocumentArray(), documents not defined.");
			}
		} catch(Exception e) {
			jiLogManager.handleException(logName, e);
		}
	}

	/** 
	 * This command sets up a bulk JS queue.
	 */
	public void createBulkJSQueue() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: createNewBulkJSQueue()");
		if (isReady6() && document!=null) document.createBulkQueue();
	}

	/** 
	 * This closes a bulk JS queue and sends it to be executed.
	 */
	public void executeBulkJSQueue(boolean finishedDocument) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: executeBulkJSQueue(" + finishedDocument + ")");
		if (isReady6() && document!=null) document.executeBulkQueue(finishedDocument);
	}

	/** 
	 * This command creates a page array of the given size
	 */
	public void initializePageArray(final int size) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: initializePageArray(" + size + ")");
		if (!isReady6() || !permissions.check("initializePageArray", 2)) return;
		// The bulk queue opened here is executed by openPageArray, so page array updates are sent
		// as one batch.
		if (document.isOptionSet(DocumentParameters.BULK_JS_QUEUE)) document.createBulkQueue();
		closeDocumentInternal(false);
		pageObjects=new Object[size];
		// Dropping the thumbs array makes openPageArray open pages alone;
		// initializePageAndThumbsArray allocates both at the same size so they open as pairs.
		savedPages=null;
	}

	/** 
	 * This command creates a page array and a thumb array of the given size
	 */
	public void initializePageAndThumbsArray(final int size) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: initializePageAndThumbsArray(" + size + ")");
		if (!isReady6() || !permissions.check("initializePageAndThumbsArray", 2)) return;
		closeDocumentInternal(false);
		pageObjects=new Object[size];
		savedPages=new Object[size];
	}

	/** 
	 * This command creates the label arrays
	 */
	public void initializeLabels(final int size) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: initializeLabels(" + size + ")");
		if (!isReady6()) return;
		labelTexts=new String[size];
		altLabelTexts=new String[size];
		labelColors=new Color[size];
		altLabelColors=new Color[size];
	}

	/** 
	 * This command creates a separator array of the given size
	 */
	public void initializeSeparatorArray(final int size) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: initializeSeparatorArray(" + size + ")");
		if (!isReady6()) return;
		separatorUrls=new URL[size];
	}

	/**
	 * This command sets the URL, file type and annotation flag used when saving an image
	 */
	public final void setImageSaveURL(final String url, final int fileType, final boolean annotations) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setImageSaveURL(" + url + "," + fileType + "," + annotations + ")");
		if (isReady6() && permissions.check("setImageSaveURL", 3) && document!=null) document.setFileInfo(url, fileType, annotations);
	}

	public void clearLabels() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: clearLabels()");
		try {
			labelTexts=null;
			altLabelTexts=null;
			if (labelColors!=null) {
				// Entries are cleared in place before the reference is dropped, so any other
				// holder of the same array also sees them cleared.
				for (int c=0;c<labelColors.length;c++)
					labelColors[c]=null;
			}
			if (altLabelColors!=null) {
				for (int c=0;c<altLabelColors.length;c++)
					altLabelColors[c]=null;
			}
			labelColors=null;
			altLabelColors=null;
		} catch(Exception e) {};


		try {
			if (document!=null) document.setLabels(null, null, null, null);
		} catch(Exception e) {};

	}

	public void setLabel(final String text, final String color, final String altLabelText, final String altLabelColor, final int id) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setLabel(" + text + ", " + color + ", " + altLabelText + ", " + altLabelColor + ", " + id + ")");
		try {
			// Labels must first be sized by initializeLabels; a null array or an id out of range
			// throws and is silently ignored. A null or empty text keeps the earlier entry, while
			// a null color clears it.
			if (text!=null && !GeneralUtil.isEmpty(text)) labelTexts[id]=text;
			if (altLabelText!=null && !GeneralUtil.isEmpty(altLabelText)) altLabelTexts[id]=altLabelText;
			if (color!=null) labelColors[id]=GeneralUtil.parseColor(color);
			else labelColors[id]=null;
			if (altLabelColor!=null) altLabelColors[id]=GeneralUtil.parseColor(altLabelColor);
			else altLabelColors[id]=null;

		} catch(Exception e) {};
	}

	public void useLabels() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: useLabels()");
		try {
			boolean alwaysRelease=false;
			// Main labels are passed only if at least one text is non-empty; for example ["", "A"]
			// passes both arrays, while all-empty texts pass null texts and colors.
			if (labelTexts!=null) {
				for (int c=0;c<labelTexts.length;c++) {
					if (!GeneralUtil.isEmpty(labelTexts[c])) {
						alwaysRelease=true;
						break;
					}
				}
			}
			boolean canRelease=false;
			// Alternate labels follow the same rule, independently of the main ones.
			if (altLabelTexts!=null) {
				for (int c=0;c<altLabelTexts.length;c++) {
					if (!GeneralUtil.isEmpty(altLabelTexts[c])) {
						canRelease=true;
						break;
					}
				}
			}
			String[] texts=null;
			String[] altTexts=null;
			Color[] colors=null;
			Color[] altColors=null;
			if (alwaysRelease) { texts=labelTexts; colors=labelColors;}
			if (canRelease) { altTexts=altLabelTexts; altColors=altLabelColors;}
			document.setLabels(texts, colors, altTexts, altColors);

		} catch(Exception e) {};
	}


	public void clearDocLabels() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: clearDocLabels()");
		try {
			docLabelTexts=null;
			// Colors are cleared in place for any other holder of this array before the reference
			// is dropped.
			if (docLabelColors!=null) {
				for (int c=0;c<docLabelColors.length;c++)
					docLabelColors[c]=null;
			}
			docLabelColors=null;
		} catch(Exception e) {};


		try {
			if (document!=null) document.setDocLabels((String[]) null, (Color[]) null);
		} catch(Exception e) {};

	}

	public void initializeDocLabels(final int size) {
		try {
			if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: initializeDocLabels(" + size + ")");
			if (!isReady6()) return;
			docLabelTexts=new String[size];
			docLabelColors=new Color[size];
		} catch(Exception e) {};
	}

	public void setDocLabel(final String text, final String color, final int id) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setDocLabel(" + text + ", " + color + ", " + id + ")");
		try {
			// Requires initializeDocLabels first; errors are swallowed. An empty text keeps the
			// earlier entry, and a null color clears it.
			if (text!=null && !GeneralUtil.isEmpty(text)) docLabelTexts[id]=text;
			if (color!=null) docLabelColors[id]=GeneralUtil.parseColor(color);
			else docLabelColors[id]=null;
		} catch(Exception e) {};
	}

	public void useDocLabels() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: useDocLabels()");
		try {
			boolean alwaysRelease=false;
			// Document labels are passed only when at least one text is non-empty, otherwise null.
			if (docLabelTexts!=null) {
				for (int c=0;c<docLabelTexts.length;c++) {
					if (!GeneralUtil.isEmpty(docLabelTexts[c])) {
						alwaysRelease=true;
						break;
					}
				}
			}
			String[] texts=null;
			Color[] colors=null;
			if (alwaysRelease) { texts=docLabelTexts; colors=docLabelColors;}
			document.setDocLabels(texts, colors);

		} catch(Exception e) {};
	}

	/** 
	 * This command sets one page within the pages array
	 */
	public void setPageArray(final String url, final int id) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setPageArray(" + url + ", " + id + ")");
		if (!isReady6() || !permissions.check("setPageArray", 2)) return;
		if (pageObjects==null) {
			jiLogManager.logText(logName, "Could not set page " + id + " as the page array has not been initialized.");
		} else if (id<0 || id>=pageObjects.length) {
			jiLogManager.logText(logName, "Could not set page " + id + " as the page number is outside the size of the initialized array.");
		} else try {
			final Object o = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
			// Page entries may hold either a String file name or a URL, as getUrlObject returns
			// them.
			if (o!=null) pageObjects[id]=o;
		} catch (Exception e) {
			jiLogManager.logText(logName, "Could not set page " + id + " because " + e.toString());
		};
	}

	/** 
	 * This command sets one separator within the separator array
	 */
	public void setSeparatorArray(final String url, final int id) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setSeparatorArray(" + url + ", " + id + ")");
		if (!isReady6()) return;
		if (separatorUrls==null) {
			jiLogManager.logText(logName, "Could not set separator " + id + " as the separator array has not been initialized.");
		} else if (id<0 || id>=separatorUrls.length) {
			jiLogManager.logText(logName, "Could not set separator " + id + " as the separator index is outside the size of the initialized array.");
		} else try {
			final Object o = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
			// Only URL results are kept; a name that resolves to a String leaves the separator
			// entry unchanged.
			if (o!=null && o instanceof URL) separatorUrls[id]=(URL) o;
		} catch (Exception e) {
			jiLogManager.logText(logName, "Could not set separator " + id + " because " + e.toString());
		};
	}

	/** 
	 * This command sets one thumb within the thumbs array
	 */
	public void setThumbsArray(final String url, final int id) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setThumbsArray(" + url + ", " + id + ")");
		if (!isReady6() || !permissions.check("setThumbsArray", 2)) return;
		if (savedPages==null) {
			jiLogManager.logText(logName, "Could not set thumb " + id + " as the thumbs array has not been initialized.");
		} else if (id<0 || id>=savedPages.length) {
			jiLogManager.logText(logName, "Could not set thumb " + id + " as the thumb index is outside the size of the initialized array.");
		} else try {
			final Object o = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
			// Thumb entries are stored in the same form as page entries and matched to them by
			// index.
			if (o!=null) savedPages[id]=o;
		} catch (Exception e) {
			jiLogManager.logText(logName, "Could not set thumb " + id + " because " + e.toString());
		};
	}

	/** 
	 * This command opens the page array, together with the thumbs array when one is set
	 */
	public void openPageArray(final int startAt) {
		try {
			if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openPageArray(" + startAt + ")");
			if (!isReady6() || !permissions.check("openPageArray", 2)) return;

			if (document.isNavEnabled()) document.setNavigationEnabled(false);

			// With a thumbs array both are opened as pairs; with neither array nothing is opened,
			// but the bulk queue is still run.
			if (pageObjects!=null && savedPages!=null) document.openPairs(pageObjects, savedPages, startAt);
			else if (pageObjects!=null) document.openObjects(pageObjects, startAt);

			// Executes the bulk queue created in initializePageArray, with finishedDocument set to
			// false.
			if (document.isOptionSet(DocumentParameters.BULK_JS_QUEUE)) document.executeBulkQueue(false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openSeparatorArray() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: openSeparatorArray()");
		if (!isReady6()) return;
		if (separatorUrls!=null) document.setObjects(separatorUrls);
	}

	public final void makeThumbnailVisible(int n) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: makeThumbnailVisible(" + n + ")");
		if (!isReady6()) return;
		try { document.setCurrentPage(n); } catch(Exception e) {}
	}

	public void selectPage(int n) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: selectPage(" + n + ")");
		if (!isReady6()) return;
		try { document.selectPage(n); } catch(Exception e) {}
	}

	public final int getPrefetchPages() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: getPrefetchPages()");
		// Returns 0 when not ready or when the lookup fails.
		if (!isReady6()) return(0);
		int i=0;
		try { i=document.lookupInt(DocumentParameters.PREFETCH_PAGES);  } catch(Exception e) {}
		return(i);
	}

	public void setPrefetchPages(int n) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setPrefetchPages(" + n + ")");
		if (!isReady6()) return;
		try { document.setIntOption(DocumentParameters.PREFETCH_PAGES, n); } catch(Exception e) {}
	}

	

	public final int getPrefetchThumbs() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: getPrefetchThumbs()");
		// Returns 0 when not ready or when the lookup fails.
		if (!isReady6()) return(0);
		int i=0;
		try { i=document.lookupInt(DocumentParameters.PREFETCH_THUMBS);  } catch(Exception e) {}
		return(i);
	}

	public void setPrefetchThumbs(int n) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setPrefetchThumbs(" + n + ")");
		if (!isReady6()) return;
		try { document.setIntOption(DocumentParameters.PREFETCH_THUMBS, n); } catch(Exception e) {}
	}

	public void setPage(int n) {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setPage(" + n + ")");
		if (isReady6()) try {
			// The shared timings are reset before every page change; x and z both take the current
			// time.
			GeneralUtil.timings.x=System.currentTimeMillis();
			GeneralUtil.timings.y=0;
			GeneralUtil.timings.z=System.currentTimeMillis();
			GeneralUtil.timings.counter=0;

			document.setLimit(n);
		} catch(Exception e) {};
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: setPage(" + n + ") finished");
	}

	public void nextPage() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: nextPage()");
		if (isReady6()) try {
			GeneralUtil.timings.x=System.currentTimeMillis();
			GeneralUtil.timings.y=0;
			GeneralUtil.timings.z=System.currentTimeMillis();
			GeneralUtil.timings.counter=0;

			// Moves relative to the current page; this method does no range check, and setLimit
			// receives the value as computed.
			document.setLimit(document.getCurrentPage4()+1);
		} catch(Exception e) {};
	}

	public void previousPage() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: previousPage()");
		if (isReady6()) try {
			GeneralUtil.timings.x=System.currentTimeMillis();
			GeneralUtil.timings.y=0;
			GeneralUtil.timings.z=System.currentTimeMillis();
			GeneralUtil.timings.counter=0;

			document.setLimit(document.getCurrentPage4()-1);
		} catch(Exception e) {};
	}

	public int getPage() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: getPage()");
		int result=0;

		if (isReady6()) {
			final int position=document.getPagePosition();
			final int current=document.getCurrentPage4();
			if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: p=" + position + ", a=" + current);
			// When ready the result is never below 1; the position is only logged. When not ready
			// it is 1 if a source is set, else 0.
			result=Math.max(current, 1);
		} else if (document!=null && document.getCurrentSource()!=null) result=1;

		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: getPage() result " + result);

		return(result);

	}

	public final String getPageObject() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: getPageObject()");
		if (isReady6()) {
			final Object o=document.getCurrentObject();
			// Null means there is no current object; "unknown" means the applet is not ready.
			return(o==null?null:o.toString());
		} else return("unknown");
	}

	public final String[] getPageObjects() {
		if (jiLogManager.isTrace(31)) jiLogManager.logText(logName, traceEnabled + ">JS: getPageObjects()");
		// Page object names are only returned when traceEnabled is true, the second flag for
		// logName is not set and level 9 is granted; otherwise null.
		if (!traceEnabled || GeneralUtil.isSecondFlagSet(logName)) return(null);
		if (!permissions.check("getPageObjects", 9)) return(null);
		return(document.getPageObjectNames());
	}

// Scripting-facing accessors that forward view, find, rotation, magnifier and PDF settings
// to the document viewer.

	public void setHyperlink(String address, boolean sameWindow) {
		// Every entry point logs only when trace level 31 is on. Each line is prefixed with
		// traceEnabled and ">JS:".
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setHyperlink(" + address + ", " + sameWindow + ")");
		if (isReady6()) {
			// The address is resolved against the code base. An address that does not resolve is
			// ignored, and no link is opened.
			Object linkUrl = GeneralUtil.getUrlObject(getCodeBase(), address, logName);
			if (linkUrl != null)
				document.openLink((URL) linkUrl, getAppletContext(), sameWindow);
		}
	}

	public String getSelection() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getSelection()");
		String sretval = "";
		try {
			if (isReady6()) {
				// Pages are reported 1-based and comma-separated, so {true, false, true} gives
				// "1,3". The result is empty when nothing is selected or the viewer is not ready.
				// An exception inside the loop returns whatever was built so far.
				boolean[] allSelected = document.getSelectedPages();
				if (allSelected != null) {
					for (int idx = 0; idx < allSelected.length; idx++) {
						if (allSelected[idx]) {
							if (sretval.length() > 0)
								sretval += ",";
							sretval += (idx + 1);
						}
					}
				}
			}
		} catch (Exception exx) {
		}
		return sretval;
	}

	public void clearHyperlink() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: clearHyperlink()");

		if (isReady6())
			document.openLink((URL) null, getAppletContext(), false);
	}

	public void invert() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: invert()");
		if (isReady6())
			document.setInverted(!document.isInverted());
	}

	public void setInverted(boolean invert) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setInverted()");
		if (isReady6())
			document.setInverted(invert);
	}

	public boolean isInverted() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isInverted()");
		if (isReady6())
			return document.isInverted();
		return false;
	}

	public void toggleAdjustTool() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: toggleAdjustTool()");
		if (isReady6())
			document.toggleSelectionAt(new Point(0, 0));
	}

	public boolean isAdjustToolVisible() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isAdjustTool()");
		if (isReady6())
			return document.isInSelectionMode();
		return false;
	}

	public void setAdjustToolVisible(boolean makeVisible) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setAdjustToolVisible(" + makeVisible + ")");
		if (isReady6())
			document.setAdjustToolVisible(makeVisible, new Point(0, 0));
	}

	public void setEnhance(boolean sEnhance) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setEnhance(" + sEnhance + ")");
		if (isReady6())
			document.setViewModeFromFlag(sEnhance);
	}

	public boolean isEnhance() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isEnhance()");
		if (isReady6())
			return document.isPageMode();
		return false;
	}

	/**
	 * Values are clamped to 0..3 before use, so 7 becomes 3 and -5 becomes 0. A -1 keeps the mode
	 * enabled at level 0 only while refreshAfterScriptCall is set; without that flag -1 turns the
	 * mode off.
	 */
	public void setEnhanceMode(int viewModeValue) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setEnhance(" + viewModeValue + ")");
		if (isReady6()) {
			boolean haveValue = false;
			boolean lpublicMode = ConfigStore.getBoolean(DocumentParameters.refreshAfterScriptCall, logName);
			if (lpublicMode && viewModeValue == -1)
				haveValue = true;
			if (viewModeValue < 0)
				viewModeValue = 0;
			if (viewModeValue > 3)
				viewModeValue = 3;
			if (haveValue || viewModeValue != 0) {
				document.setEnhanceMode(true, viewModeValue);
			} else {
				document.setEnhanceMode(false, 0);
			}
		}
		// This refresh check runs outside the isReady6 block.
		if (ConfigStore.getBoolean(DocumentParameters.refreshAfterScriptCall, logName)) {
			document.refreshDocument();
			if (jiLogManager.isTrace(31))
				jiLogManager.logText(logName, traceEnabled + ">JS: setEnhance(" + viewModeValue + ") finished");
		}
	}

	public int getEnhanceMode() {
		int sretval = 0;
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getEnhanceMode()");
		if (isReady6()) {
			if (document.isPageMode()) {
				sretval = document.getViewMode();
				// A -1 is reported for page mode at level 0 while refreshAfterScriptCall is set,
				// which matches the -1 accepted by setEnhanceMode.
				if (ConfigStore.getBoolean(DocumentParameters.refreshAfterScriptCall, logName) && sretval == 0) {
					sretval = -1;
				}
			} else
				sretval = 0;
		} else
			sretval = 1;
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getEnhanceMode() returning " + sretval);
		return sretval;
	}

	public void setFlip(int flipValue) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setFlip(" + flipValue + ")");
		if (isReady6())
			document.setOrientation(flipValue);
	}

	public int getFlip() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getFlip()");
		if (isReady6())
			return document.getOrientation();
		return 0;
	}

	public void setDocumentId(String docId) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setDocumentId(" + docId + ")");
		if (isReady6())
			document.setFilterText(docId);
	}

	public String getDocumentId() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getDocumentId()");
		if (isReady6())
			return document.getFilterText();
		return "";
	}

	public void setAllowTextRubberband(boolean allowTextSelect) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setAllowTextRubberband(" + allowTextSelect + ")");
		if (isReady6())
			document.setPropertyFlag(DocumentParameters.allowTextRubberband, allowTextSelect);
	}

	public void setShowExternalEmailImages(boolean noImagesFromEmail) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setShowExternalEmailImages(" + noImagesFromEmail + ")");
		// The flag is passed through unchanged and is not inverted.
		if (isReady6())
			document.setNotifyState(noImagesFromEmail);
	}
	
	public void setRotationAll(int sRotation) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setRotationAll(" + sRotation + ")");
		if (isReady6())
			document.setRotationAll(sRotation);
	}
	public void setRotation(int sRotation) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setRotation(" + sRotation + ")");
		if (isReady6())
			document.setRotation(sRotation);
	}
	
	public final void setShowAnnotations(boolean sHiliteAll) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setShowAnnotations(" + sHiliteAll + ")");
		if (isReady6())
			document.setDoubleSided(sHiliteAll);
	}

	public final boolean isShowAnnotations() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isShowAnnotations()");
		if (isReady6())
			return document.hasDuplex();
		// Before the viewer is ready this reports true. isPrintDialog does the same.
		return true;
	}

	public void initializeRotationArray(int count) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: initializeRotationArray(" + count + ")");
		if (isReady6()) {
			try {
				// A negative count throws, and the exception is swallowed, so the earlier array,
				// or null, stays in place.
				rotations = new int[count];
			} catch (Exception arayex) {
			}
		}
	}

	/**
	 * pageId is a 0-based index into the array made by initializeRotationArray. The method returns
	 * false when no array exists, when the index is past the end, or when a negative index throws;
	 * the throw is logged.
	 */
	public boolean setRotationArray(int rotation, int pageId) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setRotation(" + rotation + "," + pageId + ")");
		boolean sretval = false;
		if (isReady6()) {
			try {
				if (rotations != null && rotations.length > pageId) {
					rotations[pageId] = rotation;
					sretval = true;
				}
			} catch (Exception exx) {
				jiLogManager.logText(logName, "Could not set rotation for " + pageId + " because " + exx.toString());
			}
		}
		return sretval;
	}

	/**
	 * This checks only that document is non-null, not isReady6. An empty or missing array is
	 * skipped. Slots never set stay 0, and the array is kept after it is handed over.
	 */
	public void applyRotationArray() {
		try {
			if (rotations != null && rotations.length > 0) {
				if (document != null) {
					document.applyRotationArray(rotations);
				}
			}
		} catch (Exception exx1) {
		}
	}

	public int getRotation() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getRotation()");
		int sretval = 0;
		if (isReady6()) {
			sretval = document.getRotation();
		}
		return sretval;
	}
	
	public final int getRotationTransformation(int srotation) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getRotationTransformation()");
		int sretval = 0;
		if (isReady6()) {
			// The argument is passed to getRotationTransformation, and the result is 0 before the viewer is
			// ready.
			sretval = document.getRotationTransformation(srotation);
		}
		return sretval;
	}
	public final void rotateClockwise() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: rotateClockwise()");
		if (isReady6()) {
			// The angle is not normalised here, so 270 is passed on as 360 and, in the other
			// direction, 0 becomes -90.
			document.setRotation(document.getRotation() + 90);
		}
	}
	public final void rotateAnticlockwise() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: rotateAnticlockwise()");
		if (isReady6())
			document.setRotation(document.getRotation() - 90);
	}
	
	public final void rotateCounterclockwise() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: rotateCounterclockwise()");
		// This delegates to rotateAnticlockwise, so two trace lines are written for one call.
		rotateAnticlockwise();
	}
	public final void rotate180() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: rotate180()");
		if (isReady6())
			document.rotate180();
	}
	public void setScale(int scaleFactor) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setScale(" + scaleFactor + ")");
		if (isReady6()) {
			// Script scale 1 selects 1, 2 selects 0, and any other value selects 2. getScale maps
			// 1 back to 1, 0 back to 2 and everything else to 0.
			switch (scaleFactor) {
				case 1 :
					document.setScaleMode(1);
					break;
				case 2 :
					document.setScaleMode(0);
					break;
				default :
					document.setScaleMode(2);
					break;
			}
			if (ConfigStore.getBoolean(DocumentParameters.refreshAfterScriptCall, logName)) {
				document.refreshDocument();
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(logName, traceEnabled + ">JS: setScale(" + scaleFactor + ") finished");
			}
		}
	}

	public int getScale() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getScale()");
		if (isReady6()) {
			int nsretval = document.getScale();
			if (nsretval == 1)
				return 1;
			if (nsretval == 0)
				return 2;
			return 0;
		}
		return 0;
	}

	public void setView(int viewMode) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setView(" + viewMode + ")");
		if (isReady6()) {
			// Script view numbers map to layout modes as 0->0, 1->6, 2->5, 3->1, 4->3, 5->2 and
			// 6->4. Other values are ignored, and getView holds the inverse table, so change both
			// together.
			switch (viewMode) {
				case 0 :
					document.setLayoutMode(0);
					break;
				case 1 :
					document.setLayoutMode(6);
					break;
				case 2 :
					document.setLayoutMode(5);
					break;
				case 3 :
					document.setLayoutMode(1);
					break;
				case 4 :
					document.setLayoutMode(3);
					break;
				case 5 :
					document.setLayoutMode(2);
					break;
				case 6 :
					document.setLayoutMode(4);
					break;
			}
		}
	}

	public void findMultiple(String[] searchWords, boolean matchCase, boolean useRegex) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: findMultiple("
				+ searchWords + ", " + matchCase + ", " + useRegex + ")");

		if (isReady6()) {
			// The query is built from the non-null words, each followed by a space. For example,
			// {"a b", "c"} becomes "a b" in quotes, then c, with a trailing space. A null array
			// still runs a search with an empty query.
			StringBuffer query = new StringBuffer();
			if (searchWords != null) {
				for (int idx = 0; idx < searchWords.length; idx++) {
					if (searchWords[idx] != null) {
						// Only words that contain a space are quoted. A match with indexOf(" ")
						// means the word has at least one character, so the charAt checks that
						// follow cannot go out of range.
						if (searchWords[idx].indexOf(" ") > -1) {
							if (searchWords[idx].indexOf("\"") > -1) {
								// A spaced word that already starts and ends with a quote is
								// passed through unchanged.
								if (searchWords[idx].charAt(0) == '"' && searchWords[idx].charAt(searchWords[idx].length() - 1) == '"') {
									query.append(searchWords[idx]);
								} else {
									query.append('"');
									query.append(searchWords[idx].replaceAll("\"", "\\\""));
									query.append('"');
								}
							} else {
								query.append('"');
								query.append(searchWords[idx]);
								query.append('"');
							}
						} else {
							query.append(searchWords[idx]);
						}
						query.append(' ');
					}
				}
			}
			// The last argument is true here and false in find.
			document.search(query.toString(), matchCase, useRegex, true);
		}
	}

	public void find(String toFind, boolean matchCase, boolean useRegex) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: find("
				+ toFind + ", " + matchCase + ", " + useRegex + ")");

		if (isReady6())
			document.search(toFind, matchCase, useRegex, false);
	}

	public void clearFindResults() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: clearFindResults()");
		if (isReady6()) {
			// The search index is read after the results are cleared and is passed back with the
			// mode switched off. cancelFind skips that second step.
			document.clearSearchResults();
			document.setModeAndRefresh(false, document.getSearchIndex());
		}
	}

	public void cancelFind() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: cancelFind()");
		if (isReady6())
			document.clearSearchResults();
	}
	public void nextFindResult() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: nextFindResult()");

		if (isReady6()) {
			// Both calls run, second argument true and then false. prevFindResult makes the same
			// pair with the first argument true.
			document.navigateNext(false, true);
			document.navigateNext(false, false);
		}
	}

	public void prevFindResult() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: prevFindResult()");
		if (isReady6()) {
			document.navigateNext(true, true);
			document.navigateNext(true, false);
		}
	}

	public int getView() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getView()");
		if (isReady6()) {
			// This is the inverse of the setView table, so a layout of 1 reads back as view 3. Any
			// layout not listed, and a viewer that is not ready, read back as 0.
			switch (document.getView()) {
				case 1 :
					return 3;
				case 2 :
					return 5;
				case 3 :
					return 4;
				case 4 :
					return 6;
				case 5 :
					return 2;
				case 6 :
					return 1;
			}
		}
		return 0;
	}

	public void setScrollbars(boolean visible) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setScrollbars(" + visible + ")");
		if (isReady6())
			document.setZoomLock(visible);
	}

	public boolean isScrollbars() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isScrollbars()");
		if (isReady6())
			return document.hasSelection();
		return false;
	}

	public void setDraggingEnabled(boolean draggingEnabled) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setDraggingEnabled(" + draggingEnabled + ")");
		if (isReady6())
			document.setEditable(draggingEnabled);
	}

	public boolean isDraggingEnabled() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isDraggingEnabled()");
		if (isReady6())
			return document.isRecalcNeeded();
		return false;
	}

	public void setAreaZoomEnabled(boolean areaSelectEnabled) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setAreaZoomEnabled(" + areaSelectEnabled + ")");
		if (isReady6())
			document.setZoomAreaAllowed(areaSelectEnabled);
	}

	public boolean isAreaZoomEnabled() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isAreaZoomEnabled()");
		if (isReady6())
			return document.canZoomArea();
		return false;
	}

	public void setAreaZoom(boolean areaZoom) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setAreaZoom(" + areaZoom + ")");
		if (isReady6())
			document.setZoomAreaMode(areaZoom);
	}
	public final void toggleAreaZoom() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: toggleAreaZoom()");
		if (isReady6())
			document.toggleSmoothing();
	}


	public boolean isAreaZoom() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isAreaZoom()");
		if (isReady6())
			return document.isZoomAreaSelected();
		return false;
	}

	public String getStates() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getStates()");
		if (isReady6())
			return document.getStateString();
		return "";
	}

	public void setStates(String modeString) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setStates(" + modeString + ")");
		if (isReady6()) {
			document.applyStates(modeString);
			// With refreshAfterScriptCall set, the finished line is logged both here and after the
			// block.
			if (ConfigStore.getBoolean(DocumentParameters.refreshAfterScriptCall, logName)) {
				document.refreshDocument();
				if (jiLogManager.isTrace(31))
					jiLogManager.logText(logName, traceEnabled + ">JS: setStates(" + modeString + ") finished");
			}

		}
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setStates(" + modeString + ") finished");
	}

	public void setStatusBar(boolean setVisible) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setStatusBar(" + setVisible + ")");
		if (isReady6())
			document.setZoomDeferred(setVisible);

	}
	public boolean isStatusBar() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isStatusBar()");
		if (isReady6())
			return document.isAnnotateFlag();
		return false;
	}

	public void setPrinter(String printer) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setPrinter(" + printer + ")");

		if (isReady6())
			document.setStringOption(DocumentParameters.printerName, printer);
	}

	public void setPrintDialog(boolean sPrintDialog) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setPrintDialog(" + sPrintDialog + ")");

		if (isReady6())
			document.setPropertyFlag(DocumentParameters.printDialog, sPrintDialog);
	}

	public boolean isPrintDialog() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isPrintDialog()");

		if (isReady6())
			return document.isPrintable();
		// The default is true, unlike most of the boolean getters here.
		return true;
	}

	public void toggleMagnifier() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: toggleMagnifier()");
		if (isReady6())
			document.setMagnifierEnabled(!document.isMagnifierOn());
	}
	public void setMagnifier(boolean setVisible) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setMagnifier(" + setVisible + ")");
		if (isReady6()) {
			// The externalMagnifier flag is set before the state so that the state change sees the
			// flag. setMagnifierInternal makes the same pair with false.
			document.setPropertyFlag(DocumentParameters.externalMagnifier, true);
			document.setMagnifierState(setVisible, true);
		}
	}
	public boolean isMagnifier() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isMagnifier()");
		if (isReady6())
			return document.isMagnifierOn();
		return false;
	}
	public void setMagnifierInternal(boolean setVisible) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setMagnifierInternal(" + setVisible + ")");
		if (isReady6()) {
			document.setPropertyFlag(DocumentParameters.externalMagnifier, false);
			document.setMagnifierState(setVisible, false);
		}
	}
	public void setMagFactor(int magFactor) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setMagFactor(" + magFactor + ")");
		if (isReady6()) {
			document.setMagFactor(magFactor);
		}
	}
	public int getMagFactor() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getMagFactor()");
		if (isReady6()) {
			return document.getMagnificationFactor();
		}
		return 0;
	}
	public void setMagBounds(int sx, int sy, int sw, int sh) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setMagBounds(" + sx + ", " + sy + ", " + sw + ", " + sh + ")");
		if (isReady6()) {
			document.setMagBounds(new Rectangle(sx, sy, sw, sh));
		}
	}
	public void setPDFPixelDepth(int pdfPixelDepth) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setPDFPixelDepth(" + pdfPixelDepth + ")");
		if (isReady6()) {
			document.setPdfPixelDepth(pdfPixelDepth);
		}
	}
	public int getPDFPixelDepth() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getPDFPixelDepth()");
		if (isReady6()) {
			return document.getPdfPixelDepth();
		} else {
			// Before the viewer is ready, the PDF getters return the GeneralUtil defaults instead
			// of 0.
			return GeneralUtil.defaultPdfPixelDepth;
		}
	}
	public void setPDFResolution(int pdfResolution) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setPDFResolution(" + pdfResolution + ")");
		if (isReady6()) {
			document.setPdfResolution(pdfResolution);
		}
	}
	public int getPDFResolution() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: getPDFResolution()");
		if (isReady6())
			return document.getPdfResolution();
		else
			return GeneralUtil.defaultPdfResolution;
	}
	public void setAutoLimitPDFResolution(boolean value) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setAutoLimitPDFResolution(" + value + ")");
		if (isReady6()) {
			document.setAutoLimitPdfResolution(value);
		}
	}
	public final boolean isAutoLimitPDFResolution() {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: isAutoLimitPDFResolution()");
		if (isReady6())
			return document.isAutoLimitPdfResolution();
		return GeneralUtil.defaultAutoLimitPdfResolution;
	}
	public final void setAutoLimitPDFMemoryValue(int value) {
		if (jiLogManager.isTrace(31))
			jiLogManager.logText(logName, traceEnabled + ">JS: setAutoLimitPDFMemoryValue(" + value + ")");
		if (isReady6()) {
			document.setAutoLimitPdfMemory(value);
		}
	}

    //---------------- JavaScript-accessible setters and getters

	public final int getAutoLimitPDFMemoryValue() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getAutoLimitPDFMemoryValue()");
		}
		// Before the viewer is ready, the shared GeneralUtil default is reported instead of a
		// per-viewer value.
		if (isReady6()) {
			return document.getAutoLimitPdfMemory();
		}
		return GeneralUtil.defaultAutoLimitPdfMemory;
	}



	public void setFileButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setFileButtons("+state+")");
		}
		// Both permission checks must pass. && stops at the first denial, so the second check is
		// not evaluated when the first fails. The same pair guards the other file, print and "all"
		// setters.
		if (isReady6() && permissions.check("setFileButtons", 4)
				&& permissions.check("setFileButtons", 9)) {
			document.setFileButtons(state);
		}
	}

	public boolean isFileButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isFileButtons()");
		}
		if (isReady6()) {
			return document.isFileButtonsShown();
		} else {
			return false;
		}
	}
	public void setPrintButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPrintButtons("+state+")");
		}
		if (isReady6() && permissions.check("setPrintButtons", 4)
				&& permissions.check("setPrintButtons", 9)) {
			document.setPrintDeferred(state);
		}
	}

	public boolean isPrintButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPrintButtons()");
		}
		if (isReady6()) {
			return document.isPrintButtonsShown();
		} else {
			return false;
		}
	}
	public void setImageButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setImageButtons("+state+")");
		}
		// Only the single check is applied here, unlike setFileButtons and setPrintButtons.
		if (isReady6() && permissions.check("setImageButtons", 9)) {
			document.setAnnotateEnabledDeferred(state);
		}
	}

	public boolean isImageButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isImageButtons()");
		}
		// Reports document.isZoomActive(), which is not the same flag that setImageButtons
		// changes.
		if (isReady6()) {
			return document.isZoomActive();
		}
		return false;
	}
	public void setTopButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setTopButtons("+state+")");
		}
		if (isReady6()) {
			document.setTopButtonsShown(state);
		}
	}

	public boolean isTopButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isTopButtons()");
		}
		if (isReady6()) {
			// Reports allFlagsSetAlt(), while setTopButtons writes through setTopButtonsShown. The
			// two are not a direct set/get pair.
			return document.allFlagsSetAlt();
		}
		return false;
	}
	public void setViewAndTopButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setViewAndTopButtons("+state+")");
		}
		if (isReady6()) {
			document.setViewAndTopButtonsShown(state);
		}
	}

	public boolean isViewAndTopButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isViewAndTopButtons()");
		}
		if (isReady6()) {
			// Reports allFlagsSetPartial() rather than a single view-and-top flag.
			return document.allFlagsSetPartial();
		}
		return false;
	}
	
    public void setEventHandler(String handler) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setEventHandler("+handler+")");
		}
		// Guarded by permissions only, not by readiness, so the handler can be set before the
		// viewer exists.
		if (permissions.check("setEventHandler", 7)
				&& permissions.check("setEventHandler", 9)) {
		    eventHandler = handler;
		}
	}

	public void registerEventInterest(int eventId) {
		// Acts on eventFilterTable. While that table is null, the call is only traced.
		applyEventInterest(eventId, -1, eventFilterTable);
	}

  /**
   * Adds eventId to interestedList, keyed by its decimal string, so 42 is stored as "42" -> "42".
   * Registering an id that is already present leaves the list unchanged. level picks the trace: -1
   * traces under 31 with a ">JS:" prefix, 1 traces under 43 without it, and any other value adds
   * no trace. A null list is traced and otherwise ignored. All exceptions are swallowed, so a
   * caller is never told that a registration failed.
   */
  private void applyEventInterest(int eventId, int level, ObjectList interestedList)
  {
    try {
      if(interestedList == null)
      {
	if(level == -1 && jiLogManager.isTrace(31))
	  jiLogManager.logText(logName,traceEnabled+">JS: registerEventInterest("+eventId+") interested party list is null");
	if(level == 1 && jiLogManager.isTrace(43))
	  jiLogManager.logText(logName,traceEnabled+"> registerEventInterest("+eventId+") interested party list is null");
	return;
      }
      // The key check keeps repeated registrations from adding a second entry.
      if (!interestedList.containsKey(""+eventId)) {
	interestedList.put(""+eventId, ""+eventId);
      }
		if (level == -1){
		  if(jiLogManager.isTrace(31))
		    jiLogManager.logText(logName, traceEnabled+">JS: registerEventInterest("+eventId+")");
		}else if (level == 1){
		  if(jiLogManager.isTrace(43))
		    jiLogManager.logText(logName, traceEnabled+"> registerEventInterest("+eventId+")");
		}
    } catch (Exception e) {
    }
  }

	public void registerEventsInterest(String eventIdString) {
		applyEventsInterest(eventIdString, -1, eventFilterTable);
	}

  /**
   * eventIdString is a comma-separated list, for example "3,7,12", which registers "3", "7" and
   * "12" one by one. An empty string has no tokens and changes nothing. If a token fails in
   * parseIntParam, the exception ends the loop. Ids before that token stay registered and the rest
   * are skipped. For "3,x,12", only "3" is registered.
   */
  private void applyEventsInterest(String eventIdString, int level, ObjectList interestedList)
  {
		int eventId;
		if (level == -1){
		  if(jiLogManager.isTrace(31))
		    jiLogManager.logText(logName, traceEnabled+">JS: registerEventsInterest("+eventIdString+")");
		}else if (level == 1){
		  if(jiLogManager.isTrace(43))
		    jiLogManager.logText(logName, traceEnabled+"> registerEventsInterest("+eventIdString+")");
		}

		try {
			StringTokenizer st = new StringTokenizer(eventIdString, ",");
			while(st.hasMoreTokens()) {
				eventId = parseIntParam(st.nextToken());
				applyEventInterest(eventId, level, interestedList);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The id is removed when it is registered. Exceptions are swallowed.
	 */
	public void unregisterEventInterest(int eventId) {
		if(jiLogManager.isTrace(31))
		    jiLogManager.logText(logName, traceEnabled+">JS: unregisterEventInterest("+eventId+")");
		try {
			if (eventFilterTable != null) {
				Object obj = eventFilterTable.get(""+eventId);
				if (obj != null) {
					eventFilterTable.remove(""+eventId);
				}
			}
		} catch (Exception e) {
		}
	}

	public void clearEventInterest() {
		clearEventInterestFor(-1, eventFilterTable);
	}

  /**
   * Always empties a non-null list, but traces only when it held entries. level has the same
   * meaning as in applyEventInterest. A null list is a no-op.
   */
  private void clearEventInterestFor(int level, ObjectList interestedList)
  {
    try {
      if (interestedList != null) {
	if(interestedList.size() > 0)
	{
	  if (level == -1)
	  {
	    if(jiLogManager.isTrace(31))
	    jiLogManager.logText(logName, traceEnabled+">JS: clearEventInterest("+interestedList.toString()+")");
	  }
	  else if (level == 1)
	  {
	    if(jiLogManager.isTrace(43))
	      jiLogManager.logText(logName, traceEnabled+"> clearEventInterest("+interestedList.toString()+")");
	  }
	}
	interestedList.clear();
      }
    } catch (Exception e) {
    }
  }

	public void setServerEventHandler(String handler) {
		if(jiLogManager.isTrace(31))
		    jiLogManager.logText(logName, traceEnabled+">JS: setServerEventHandler("+handler+")");
		// Stored without a permission or readiness check.
		this.serverEventHandler = handler;
	}

	public void setNewWindowVisible(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setNewWindowVisible("+state+")");
		}
		if (isReady6()) {
			// Only state comes from the caller. The other three arguments are always the fixed
			// values null, -1 and false.
			document.setAnnotationSource(state, null, -1, false);
		}
	}

	public boolean isNewWindowVisible() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isNewWindowVisible()");
		}
		if (isReady6()) {
			return document.isNewWindowShown();
		} else {
			return false;
		}
	}
	public void setNewWindowButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setNewWindowButtons("+state+")");
		}
		if (isReady6()) {
			document.setNewWindowButtonsShown(state);
		}
	}

	public boolean isNewWindowButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isNewWindowButtons()");
		}
		if (isReady6()) {
			return document.isNewWindowButtonsShown();
		} else {
			return false;
		}
	}
	public void setViewButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setViewButtons("+state+")");
		}
		// One flag drives both visibility and enabled state, so view buttons cannot be shown while
		// disabled through this call.
		if (isReady6()) {
			document.setViewButtonsShown(state);
			document.setViewButtonsEnabled(state);
		}
	}

	public boolean isViewButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isViewButtons()");
		}
		if (isReady6()) {
			return document.isViewButtonsShown();
		} else {
			return false;
		}
	}
	public void setAllButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setAllButtons("+state+")");
		}
		if (isReady6() && permissions.check("setAllButtons", 4)
				&& permissions.check("setAllButtons", 9)) {
			document.setAllButtonsShown(state);
		}
	}

	public boolean isAllButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isAllButtons()");
		}
		if (isReady6()) {
			return document.allFlagsSet();
		}
		return false;
	}


	public void setPageButtons(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPageButtons("+state+")");
		}
		if (isReady6()) {
			document.setPageButtonsShown(state);
		}
	}

	public boolean isPageButtons() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPageButtons()");
		}
		if (isReady6()) {
			return document.isPageButtonsShown();
		} else {
			return false;
		}
	}


	
	public void setFileKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setFileKeys("+state+")");
		}
		if (isReady6() && permissions.check("setFileKeys", 4)
				&& permissions.check("setFileKeys", 9)) {
			document.setFileKeysEnabled(state);
		}
	}

	public boolean isFileKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isFileKeys()");
		}
		if (isReady6()) {
			return document.isFileKeysEnabled();
		} else {
			return false;
		}
	}
	public void setPrintKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPrintKeys("+state+")");
		}
		if (isReady6() && permissions.check("setPrintKeys", 4)
				&& permissions.check("setPrintKeys", 9)) {
			document.setPrintKeysEnabled(state);
		}
	}

	public boolean isPrintKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPrintKeys()");
		}
		if (isReady6()) {
			return document.isPrintKeysEnabled();
		} else {
			return false;
		}
	}
	public void setImageKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setImageKeys("+state+")");
		}
		if (isReady6()) {
			document.setImageKeysEnabled(state);
		}
	}

	public boolean isImageKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isImageKeys()");
		}
		if (isReady6()) {
			return document.isImageKeysEnabled();
		}
		return false;
	}

	public void setPageKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPageKeys("+state+")");
		}
		if (isReady6()) {
			document.setPageKeysEnabled(state);
		}
	}

	public boolean isPageKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPageKeys()");
		}
		if (isReady6()) {
			return document.isPageKeysEnabled();
		} else {
			return false;
		}
	}

	public void setSelectKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setSelectKeys("+state+")");
		}
		if (isReady6()) {
			document.setSelectKeysEnabled(state);
		}
	}

	public boolean isSelectKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isSelectKeys()");
		}
		if (isReady6()) {
			return document.isSelectKeysEnabled();
		} else {
			return false;
		}
	}

	public void setViewKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setViewKeys("+state+")");
		}
		if (isReady6()) {
			document.setViewKeysEnabled(state);
		}
	}

	public boolean isViewKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isViewKeys()");
		}
		if (isReady6()) {
			return document.isViewKeysEnabled();
		} else {
			return false;
		}
	}

	public void setAllKeys(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setAllKeys("+state+")");
		}
		if (isReady6() && permissions.check("setAllKeys", 4)
				&& permissions.check("setAllKeys", 9)) {
			document.setAllKeysEnabled(state);
		}
	}

	public boolean isAllKeys() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isAllKeys()");
		}
		if (isReady6()) {
			return document.isAllKeysEnabled();
		}
		return false;
	}


		
	public void setFileMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setFileMenus("+state+")");
		}
		if (isReady6() && permissions.check("setFileMenus", 4)
				&& permissions.check("setFileMenus", 9)) {
			document.setFileMenusShown(state);
		}
	}

	public boolean isFileMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isFileMenus()");
		}
		if (isReady6()) {
			return document.isFileMenusShown();
		} else {
			return false;
		}
	}

	public void setPreferenceMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPreferenceMenus("+state+")");
		}
		if (isReady6()) {
			document.setPreferenceMenusShown(state);
		}
	}

	public boolean isPreferenceMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPreferenceMenus()");
		}
		if (isReady6()) {
			return document.isPreferenceMenusShown();
		} else {
			return false;
		}
	}

	public void setPrintMonoAllowed(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPrintMonoAllowed("+state+")");
		}
		if (isReady6()) {
			document.setPrintMonoAllowed(state);
		}
	}

	public boolean isPrintMonoAllowed() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPrintMonoAllowed()");
		}
		if (isReady6()) {
			return document.isPrintMonoAllowed();
		} else {
			return false;
		}
	}
	public void setPrintMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPrintMenus("+state+")");
		}
		if (isReady6() && permissions.check("setPrintMenus", 4)
				&& permissions.check("setPrintMenus", 9)) {
			document.setPrintMenusShown(state);
		}
	}

	public boolean isPrintMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPrintMenus()");
		}
		if (isReady6()) {
			return document.isPrintMenusShown();
		} else {
			return false;
		}
	}


	public void setCacheMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setCacheMenus("+state+")");
		}
		if (isReady6() && permissions.check("setCacheMenus", 4)
				&& permissions.check("setCacheMenus", 9)) {
			document.setCacheMenusShown(state);
		}
	}

	public boolean isCacheMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isCacheMenus()");
		}
		if (isReady6()) {
			return document.isCacheMenusShown();
		} else {
			return false;
		}
	}
	public void setImageMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setImageMenus("+state+")");
		}
		if (isReady6()) {
			document.setImageMenusShown(state);
		}
	}

	public boolean isImageMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isImageMenus()");
		}
		if (isReady6()) {
			return document.isImageMenusShown();
		} else {
			return false;
		}
	}

	public void setViewMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setViewMenus("+state+")");
		}
		if (isReady6()) {
			document.setViewMenusShown(state);
		}
	}

	public boolean isViewMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isViewMenus()");
		}
		if (isReady6()) {
			return document.isViewMenusShown();
		} else {
			return false;
		}
	}
	public void setPageMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setPageMenus("+state+")");
		}
		if (isReady6()) {
			document.setPageMenusShown(state);
		}
	}

	public boolean isPageMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isPageMenus()");
		}
		if (isReady6()) {
			return document.isPageMenusShown();
		} else {
			return false;
		}
	}

	public void setSelectMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setSelectMenus("+state+")");
		}
		if (isReady6()) {
			document.setSelectMenusShown(state);
		}
	}

	public boolean isSelectMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isSelectMenus()");
		}
		if (isReady6()) {
			return document.isSelectMenusShown();
		} else {
			return false;
		}
	}


	public void setAllMenus(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setAllMenus("+state+")");
		}
		if (isReady6() && permissions.check("setAllMenus", 4)
				&& permissions.check("setAllMenus", 9)) {
			document.setAllMenusShown(state);
		}
	}

	public boolean isAllMenus() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isAllMenus()");
		}
		if (isReady6()) {
			return document.isAllMenusShown();
		}
		return false;
	}


	
	

	/**
	 * Returns "" until ready. The same holds for getCompany and getCopyright. Each passes true to
	 * the viewer.
	 */
	public final String getVersion() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getVersion()");
		}
		if (isReady6()) {
			return document.getVersionText(true);
		} else {
			return "";
		}
	}

	public final String getCompany() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getCompany()");
		}
		if (isReady6()) {
			return document.getCompanyText(true);
		} else {
			return "";
		}
	}

	public final String getCopyright() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getCopyright()");
		}
		if (isReady6()) {
			return document.getCopyrightText(true);
		} else {
			return "";
		}
	}

	/**
	 * Requires the readiness check and the check with code 1. Both failures return "" rather than
	 * null.
	 */
	public final String getCacheFile() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getCacheFile()");
		}
		if (isReady6() && permissions.check("getCacheFile", 1)) {
			return document.getCacheFileName();
		} else {
			return "";
		}
	}
  
	/**
	 * Unlike getCacheFile, this returns null when not ready, when permission is denied, or when no
	 * CacheDirectory instance exists for logName. The result is traced either way.
	 */
	public final String getCacheRoot() {
		String val = null;
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getCacheRoot()");
		}
		ji.fileio.CacheDirectory cdir;
		if (isReady6() && permissions.check("getCacheRoot", 1)) {
			cdir = ji.fileio.CacheDirectory.getInstance(logName);
			if (cdir != null) {
				val = cdir.getRootPath();
			}
		}
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getCacheRoot() result: "+val);
		}
		return val;
	}


	
	public void setAppletBorder(boolean state) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setAppletBorder("+state+")");
		}
		if (isReady6()) {
			document.setAppletBorderShown(state);
		}
	}

	public boolean isAppletBorder() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: isAppletBorder()");
		}
		if (isReady6()) {
			return document.isAppletBorderShown();
		} else {
			return false;
		}
	}
	/**
	 * There is no isReady6() check on this or on getYScroll and setYScroll. document must already
	 * be set, or the call throws NullPointerException.
	 */
	public int getXScroll() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getXScroll()");
		}
		return document.getXScrollPosition();
	}

	public int getYScroll() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getYScroll()");
		}
		return document.getYScrollPosition();
	}

	public void setYScroll(int yPos) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setYScroll("+yPos+")");
		}
		document.setYScrollPosition(yPos);
	}

	/**
	 * Keeps the current zoom and moves only the scroll position. The fit flag is re-read from
	 * settings on every call, so later changes to FIT_MODE take effect.
	 */
	public void setXYScroll(int xPos, int yPos) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setXYScroll("+xPos+", "+yPos+")");
		}
		if (isReady6()) {
			boolean fit = settings.getFlag(DocumentParameters.FIT_MODE);
			document.applyStates(document.createScrollZoom(document.getZoom(), xPos, yPos, fit));
		}
	}

	/**
	 * Same as setXYScroll, but zoom is given by the caller instead of the current value.
	 */
	public void setZoomAndXYScroll(double zoom, int xPos, int yPos) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setZoomAndXYScroll("+zoom+", "+xPos+", "+yPos+")");
		}
		if (isReady6()) {
			boolean fit = settings.getFlag(DocumentParameters.FIT_MODE);
			document.applyStates(document.createScrollZoom(zoom, xPos, yPos, fit));
		}
	}

	public final void setZoomRate( double rate) {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: setZoomRate("+rate+")");
		}
		if (isReady6()) {
			document.setZoomRate(rate);
		}
	}

	public final double getZoomRate() {
		if (jiLogManager.isTrace(31)) {
			jiLogManager.logText(logName, traceEnabled+">JS: getZoomRate()");
		}
		if (isReady6()) {
			return document.getZoomRate();
		} else {
			// Fixed value reported while the viewer is not ready. It is not read from the viewer.
			return 25.0;
		}
	}

    public final void setZoom(double value) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setZoom(" + value + ")");
        }
        if (isReady6()) {
            document.setZoom(value);
        }
    }

    public final double getZoom() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getZoom()");
        }
        if (isReady6()) {
            return document.getZoom();
        }
        return 0;
    }

    public final void zoomIn() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: zoomIn()");
        }
        if (isReady6()) {
            document.zoomIn();
        }
    }

    public final void zoomArea(int x, int y, int width, int height, boolean fit, int mode) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName,
                    traceEnabled + ">JS: zoomArea(" + x + ", " + y + ", " + width + ", " + height + ", " + fit + ", " + mode + ")");
        }
        if (isReady6()) {
            document.zoomToArea(x, y, width, height, fit, Math.max(mode, 0));
        }
    }

    public final void zoomOut() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: zoomOut()");
        }
        if (isReady6()) {
            document.zoomOut();
        }
    }

    public final void zoom100() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: zoom100()");
        }
        if (isReady6()) {
            document.zoom100();
        }
    }

    public final void printDocument() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: printDocument()");
        }
        if (permissions.check("printDocument", 6) &&
            permissions.check("printDocument", 9)) {
            document.printDocument();
        }
    }

    public final void printTransformed() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: printTransformed()");
        }
        if (permissions.check("printTransformed", 6) &&
            permissions.check("printTransformed", 9)) {
            document.printTransformed();
        }
    }

    public final void printPage() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: printPage()");
        }
        if (permissions.check("printPage", 6) &&
            permissions.check("printPage", 9)) {
            document.printPage();
        }
    }

    public final void setPrintCopies(int nCopies) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setPrintCopies(" + nCopies + ")");
        }
        GeneralUtil.setIntValue(nCopies);
    }

    public final void clearSelections() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: clearSelections()");
        }
        if (isReady6()) {
            document.clearSelections();
        }
    }

    public final void printSelected() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: printSelected()");
        }
        if (permissions.check("printSelected", 6) &&
            permissions.check("printSelected", 9)) {
            document.printSelected();
        }
    }

    public final void printRange() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: printRange()");
        }
        if (permissions.check("printRange", 6) &&
            permissions.check("printRange", 9)) {
            document.printRange();
        }
    }

    public final void printVisible() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: printVisible()");
        }
        if (permissions.check("printVisible", 9)) {
            document.printVisible();
        }
    }

    public final void setPrintHeader(String text) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setPrintHeader(" + text + ")");
        }
        if (permissions.check("setPrintHeader", 6) &&
            permissions.check("setPrintHeader", 9)) {
            document.setStringOption(DocumentParameters.PRINT_HEADER, text);
        }
    }

    public final void setImageTooLargePrintHeader(String text) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setIMageTooLargePrintHeader(" + text + ")");
        }
        if (isReady6()) {
            document.setStringOption(DocumentParameters.IMAGE_TOO_LARGE_PRINT_HEADER, text);
        }
    }

    public final String getTransformation() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getTransformation()");
        }
        String result = "";
        if (isReady6()) {
            result = document.getTransformation();
        }
        return result;
    }

    public final void setBrightness(int value) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setBrightness(" + value + ")");
        }
        if (isReady6()) {
            document.setBrightness(Math.round(512 * value / 100.0F));
        }
    }

    public final void resetBrightness() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: resetBrightness()");
        }
        if (isReady6()) {
            document.goToFirstPage();
        }
    }

    public final int getBrightness() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getBrightness()");
        }
        if (isReady6()) {
            return Math.round(100 * document.getViewX() / 512.0F);
        }
        return 50;
    }

    public final void setContrast(int value) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setContrast(" + value + ")");
        }
        if (isReady6()) {
            document.setHorizontalScroll(Math.round(512 * value / 100.0F));
        }
    }

    public final void resetContrast() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: resetContrast()");
        }
        if (isReady6()) {
            document.resetHorizontalScroll();
        }
    }

    public final int getContrast() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getContrast()");
        }
        if (isReady6()) {
            return Math.round(100 * document.getViewY() / 512.0F);
        }
        return 50;
    }

    public final void setLuminance(int value) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setLuminance(" + value + ")");
        }
        if (isReady6()) {
            document.setVerticalScroll(Math.round(512 * value / 100.0F));
        }
    }

    public final void resetLuminance() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: resetLuminance()");
        }
        if (isReady6()) {
            document.resetVerticalScroll();
        }
    }

    public final void wakeUp() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: wakeUp()");
        }
        if (permissions.check("wakeUp", 9)) {
            if (document != null) {
                document.cancelTimer();
            }
        }
    }

    public final boolean isTimedOut() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isTimedOut()");
        }
        boolean flag = false;
        if (isReady6()) {
            flag = document.isTimerRunning();
        }
        return flag;
    }

    public final void setTimeout(int value) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setTimeout(" + value + ")");
        }
        if (permissions.check("setTimeout", 9)) {
            if (document != null) {
                document.setTimerSeconds(value);
            }
        }
    }

    public final int getTimeout() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getTimeout()");
        }
        int period = 0;
        if (document != null) {
            period = document.getTimerSeconds();
        }
        return period;
    }

    public final void stopTimeout() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: stopTimeout()");
        }
        if (permissions.check("stopTimeout", 9)) {
            if (document != null) {
                document.clearTimer();
            }
        }
    }

    public final int getTimeLeft() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getTimeLeft()");
        }
        int remaining = -1;
        if (isReady6()) {
            remaining = document.getRemainingSeconds();
        }
        return remaining;
    }

    public final int getLuminance() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: getLuminance()");
        }
        int luminance = 50;
        if (isReady6()) {
            luminance = Math.round(100 * document.getViewZ() / 512.0F);
        }
        return luminance;
    }

    public final void setMagOptions(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setMagOptions(" + on + ")");
        }
        if (isReady6()) {
            document.setMagnifyEnabled(on);
        }
    }

    public boolean isMagOptions() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isMagOptions()");
        }
        boolean isMagOptions = false;
        if (isReady6()) {
            isMagOptions = document.isMagnifyEnabled();
        }
        return isMagOptions;
    }

    public final void setZoom100Options(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setZoom100Options(" + on + ")");
        }
        if (isReady6()) {
            document.setZoom100Options(on);
        }
    }

    public boolean isZoom100Options() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isZoom100Options()");
        }
        boolean isZoom100Options = false;
        if (isReady6()) {
            isZoom100Options = document.isZoom100Options();
        }
        return isZoom100Options;
    }

    public final void setFlipOptions(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setFlipOptions(" + on + ")");
        }
        if (isReady6()) {
            document.setFlipEnabled(on);
        }
    }

    public boolean isFlipOptions() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isFlipOptions()");
        }
        boolean isFlipOptions = false;
        if (isReady6()) {
            isFlipOptions = document.isFlipEnabled();
        }
        return isFlipOptions;
    }

    public final void setInfoOptions(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setInfoOptions(" + on + ")");
        }
        if (isReady6()) {
            document.setHistoryFlag(on);
        }
    }

    public boolean isInfoOptions() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isInfoOptions()");
        }
        boolean isInfoOptions = false;
        if (isReady6()) {
            isInfoOptions = document.isHistoryFlag();
        }
        return isInfoOptions;
    }

    public final void setClipOptions(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setClipOptions(" + on + ")");
        }
        if (isReady6()) {
            document.setPropertyFlag(DocumentParameters.CLIP_OPTIONS, on);
            document.refreshAll();
        }
    }

    public boolean isClipOptions() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isClipOptions()");
        }
        boolean isClipOptions = false;
        if (isReady6()) {
            isClipOptions = document.isOptionSet(DocumentParameters.CLIP_OPTIONS);
        }
        return isClipOptions;
    }

    public final void setAdjustOptions(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAdjustOptions(" + on + ")");
        }
        if (isReady6()) {
            document.setAdjustEnabled(on);
        }
    }

    public boolean isAdjustOptions() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isAdjustOptions()");
        }
        boolean isAdjustOptions = false;
        if (isReady6()) {
            isAdjustOptions = document.isAdjustEnabled();
        }
        return isAdjustOptions;
    }

    public final void setInvertButtons(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setInvertButtons(" + on + ")");
        }
        if (isReady6()) {
            document.setInvertDeferred(on);
        }
    }

    public final void setInvertMenus(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setInvertMenus(" + on + ")");
        }
        if (isReady6()) {
            document.setInvertMenus(on);
        }
    }

    public final void setInvertKeys(boolean on) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setInvertKeys(" + on + ")");
        }
        if (isReady6()) {
            document.setInvertEnabled(on);
        }
    }

    public boolean isInvertButtons() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isInvertButtons()");
        }
        boolean isInverted = false;
        if (isReady6()) {
            isInverted = document.isInvertDeferred();
        }
        return isInverted;
    }

    public boolean isInvertKeys() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isInvertKeys()");
        }
        boolean isInvertEnabled = false;
        if (isReady6()) {
            isInvertEnabled = document.isInvertEnabled();
        }
        return isInvertEnabled;
    }

    public boolean isInvertMenus() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isInvertMenus()");
        }
        boolean isInvertMenus = false;
        if (isReady6()) {
            isInvertMenus = document.isInvertMenus();
        }
        return isInvertMenus;
    }

    public boolean isImageOK() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isImageOK()");
        }
        boolean isIdle = false;
        if (isReady6()) {
            if (document.getDocumentData() != null) {
                int waited = 0;
                try {
                    // A load that stalls or fails gives up after 10 seconds, as in the batch open-test.
                    while (document.isLoaded() == false && waited < 10000) {
                        Thread.sleep(100);
                        waited += 100;
                    }
                } catch (Exception exception) {
                }
                isIdle = document.isLoaded() && document.waitAndCheckIdle();
            }
        }
        return isIdle;
    }

    @Override
    public void requestFocus() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: requestFocus()");
        }
        try {
            Environment.invokeLater(new FocusRequester(), logName);
        } catch (Exception exception) {
        }
    }

    public boolean isCacheAccessFailed() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isCacheAccessFailed()");
        }
        boolean accessFailed = false;
        final CacheDirectory directory = CacheDirectory.getInstance(logName);
        if (directory != null) {
            accessFailed = directory.isFailed();
        }
        return accessFailed;
    }

    public void setImageForeColor(String colorSpec) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setImageForeColor(" + colorSpec + ")");
        }
        if (isReady6() && !GeneralUtil.isEmpty(colorSpec)) {
            document.setForegroundColor(GeneralUtil.parseColor(colorSpec));
        }
    }

    public void setImageBackColor(String colorSpec) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setImageBackColor(" + colorSpec + ")");
        }
        if (isReady6() && !GeneralUtil.isEmpty(colorSpec)) {
            document.setBackgroundColor(GeneralUtil.parseColor(colorSpec));
        }
    }

    public void addDocumentIndexItem(String filename, int offset) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: addDocumentIndexItem(" + filename + ", " + offset + ")");
        }
        if (isReady6()) {
            try {
                document.addDocumentIndexItem(filename, offset);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public void removeDocumentIndexItem(String filename) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: removeDocumentIndexItem(" + filename + ")");
        }
        if (isReady6()) {
            try {
                document.removeDocumentIndexItem(filename);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public void setIndexListFile(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setIndexListFile(" + url + ")");
        }
        if (isReady6()) {
            if (url != null) {
                try {
                    final Object urlObject = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
                    if (urlObject != null) {
                        document.setIndexSource(urlObject);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public void setDocumentIndexListFile(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setDocumentIndexListFile(" + url + ")");
        }
        if (isReady6()) {
            if (url != null) {
                try {
                    final Object urlObject = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
                    if (urlObject != null) {
                        document.setDocumentIndexSource(urlObject);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    public void setAnnotationBurnURL(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationBurnURL(" + url + ")");
        }
        if (isReady6()) {
            final Object resolvedUrl = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
            document.loadDocumentUrl(resolvedUrl.toString(), true);
        }
    }

    public void setFileNetCOLDTemplateResource(final String resourceName) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setFileNetCOLDTemplateResource(" + resourceName + ")");
        }
        if (isReady6()) {
            DocumentParameters.COLD_TEMPLATES.registerTemplateResource(resourceName, document.getSettings());
        }
    }

    public void setStreamerURL(final String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setStreamerURL(" + url + ")");
        }
        if (isReady6()) {
            if (permissions.check("setAnnotationFile", 1)) {
                if (GeneralUtil.isEmpty(url)) {
                    document.setStringOption(DocumentParameters.STREAMER_URL, null);
                } else {
                    final String resolveUrlDefault = UrlCodec.resolveUrlDefault(getCodeBase(), url);
                    if (resolveUrlDefault != null) {
                        document.setStringOption(DocumentParameters.STREAMER_URL, resolveUrlDefault);
                    } else if (jiLogManager.isTrace(31)) {
                        jiLogManager.logText(logName, traceEnabled + ">JS: invalid Streamer URL specified");
                    }
                }
            }
        }
    }

    public void setStreamerEnabled(final boolean isEnabled) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setStreamerEnabled(" + isEnabled + ")");
        }
        if (isReady6()) {
            if (permissions.check("setStreamerEnabled", 1)) {
                document.setPropertyFlag(DocumentParameters.STREAMER_ENABLED, isEnabled);
            }
        }
    }

    public void setAnnotationFile(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationFile(" + url + ")");
        }
        if (isReady6() && permissions.check("setAnnotationFile", 8) && url != null) {
            if (url.length() == 0) {
                document.setSourceData((Object) null);
            } else {
                final Object urlObject = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
                if (urlObject != null) {
                    if (urlObject instanceof String) {
                        document.setSourceData(urlObject);
                    } else {
                        document.setSourceData((URL) urlObject);
                    }
                }
            }
        }
    }

    public void setAnnotationTemplate(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationTemplate(" + url + ")");
        }
        if (isReady6() && url != null) {
            final Object urlObject = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
            if (urlObject != null) {
                if (urlObject instanceof String) {
                    document.setModel(urlObject);
                } else {
                    document.setModel((URL) urlObject);
                }
            }
        }
    }

    public void reloadAnnotations() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: reloadAnnotations()");
        }
        if (isReady6() && permissions.check("reloadAnnotations", 8)) {
            document.reloadAnnotations();
        }
    }

    public void saveAnnotations() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: saveAnnotations()");
        }
        if (isReady6()) {
            document.saveAnnotations();
        }
    }

    public final void burnAnnotations(boolean isBurned) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: burnAnnotations(" + isBurned + ")");
        }
        if (isReady6()) {
            document.setBurnEnabled(isBurned);
        }
    }

    public final boolean isAnnotationsUpdated() {
        int index = 0;
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isAnnotationsUpdated()");
        }
        boolean result = false;
        if (isReady6()) {
            result = document.hasPendingChanges();
        }
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isAnnotationsUpdated() returning " + result);
        }
        return result;
    }

    public void setAnnotationSave(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationSave(" + url + ")");
        }
        if (isReady6()) {
            final Object resolvedUrl = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
            document.setAnnotationSaveUrl(resolvedUrl.toString());
        }
    }

    public void setAnnotationSaveServlet(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationSaveServlet(" + url + ")");
        }
        if (isReady6()) {
            final Object resolvedUrl = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
            document.setAnnotationSaveTarget(resolvedUrl.toString(), "servlet");
        }
    }

    public void setAnnotationSavePost(String url) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationSavePost(" + url + ")");
        }
        if (isReady6()) {
            final Object resolvedUrl = GeneralUtil.getUrlObject(getCodeBase(), url, logName);
            document.setAnnotationSaveTarget(resolvedUrl.toString(), "post");
        }
    }

    public void setAnnotationPostPrefix(String prefix) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotationPostPrefix(" + prefix + ")");
        }
        if (isReady6()) {
            document.setAnnotationPostPrefix(prefix);
        }
    }

    public void setAnnotateEdit(boolean isEditable) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setAnnotateEdit(" + isEditable + ")");
        }
        if (isReady6() && permissions.check("setAnnotateEdit", 10)) {
            document.setEditing(isEditable, true, true);
        }
    }

    public boolean isAnnotateEdit() {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: isAnnotateEdit()");
        }
        boolean isAnnotateEdit = false;
        if (isReady6()) {
            isAnnotateEdit = document.isAnnotateEdit();
        }
        return isAnnotateEdit;
    }

    public void setImageToolbarCollapsed(boolean isCollapsed) {
        if (jiLogManager.isTrace(31)) {
            jiLogManager.logText(logName, traceEnabled + ">JS: setImageToolbarCollapsed(" + isCollapsed + ")");
        }
        try {
            if (isReady6()) {
                document.requestSetFlag(isCollapsed);
            }
        } catch (Exception exception) {
        }
    }

    private final int invalidValue = -1;
    private String configName = null;
    private String configPath = null;
    private String configValue = null;
    private String[] configNames = null;
    private String[] configValues = null;
    private String optionValue = null;
    private String baseValue = null;
    private String prefixText = null;
    private String suffixText = null;

    public interface DocEventListener {
        void onDocEvent(DocEvent event);
    }

    public void setViewToolbarCollapsed(boolean toolbarCollapsed) {
        // The message is built only inside the else branch, so the string concatenation costs
        // nothing unless trace 31 is on.
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setViewToolbarCollapsed("+toolbarCollapsed+")");}
        // Any exception from the document is dropped, so the JavaScript caller always gets a
        // normal return.
        try{
            if(isReady6())
                document.requestLayerChange(toolbarCollapsed);
        }
        catch(Exception e){}
    }

    public void showAnnotationToolbar(boolean val){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: showAnnotationToolbar("+val+")");}
        // Any exception from the document is dropped, so the JavaScript caller always gets a
        // normal return.
        try{
            if(isReady6())
                document.requestGridChange(val);
        }catch( Exception ex){}
    }

    public boolean isAnnotationToolbar(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: isAnnotationToolbar()");}
        // Returns false when not ready.
        if(isReady6()){
            return document.hasChanges();
        }
        else
            return false;
    }

    public int getNumAnnotations(String filter, int footer){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getNumAnnotations("+filter+", "+footer+")");}
        // Returns 0 when not ready or disabled.
        if(isReady6() && permissions.check("getNumAnnotations", 8)) {
            return document.getNumAnnotations(filter, footer);
        }
        else
            return 0;
    }

    public String getAnnotationLabels(String filter, int numGroups, int width){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getAnnotationLabels("+filter+", "+numGroups+", "+width+")");}
        // Returns null when not ready or disabled.
        if(isReady6() && permissions.check("getAnnotationLabels", 8)) {
            return document.getAnnotationLabels(filter, numGroups, width);
        }
        else
            return null;
    }

    public String getAnnotation(String filter){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getAnnotation("+filter+")");}
        if(isReady6() &&  permissions.check("getAnnotation", 8)){
            String ret = document.getAnnotation(filter);
            // Returns "NONE" when nothing is found or the viewer is not ready, and "OPTION
            // DISABLED" only when ready but the feature is turned off.
            return ret != null ? ret : "NONE";
        }
        else
            return isReady6() ? "OPTION DISABLED" : "NONE";
    }

     public String getActiveAnnotation(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getActiveAnnotation()");}
        if(isReady6() &&  permissions.check("getActiveAnnotation", 8)){
            // A null name is reported to JavaScript as "NONE".
            String ret = document.getActiveAnnotationName();
            return ret != null ? ret : "NONE";
        }
        else
            return isReady6() ? "OPTION DISABLED" : "NONE";
    }

    private boolean isReady6() {
        // When traceEnabled is true, only the second flag for logName is checked and document is
        // not, so callers that dereference document should still check it for null. When false,
        // document must be non-null and the flag unset.
        boolean b = traceEnabled ? traceEnabled && !GeneralUtil.isSecondFlagSet(logName) : (document != null ? !GeneralUtil.isSecondFlagSet(logName) : false);
        // The "not ready" line is written only on a false result with trace 31 on, so methods that
        // call this twice can log it twice.
        if(b || !jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: not ready");}
        return b;
    }


    public String getAnnotationOnPage(String filter, int page){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getAnnotationOnPage("+filter+", "+page+")");}
        if(isReady6() &&  permissions.check("getAnnotationOnPage", 8)){
            // Same result convention as getAnnotation.
            String ret = document.getAnnotationOnPage(filter, page);
            return ret != null ? ret : "NONE";
        }
        else
            return isReady6() ? "OPTION DISABLED" : "NONE";
    }

    public void signalRender() {
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: signalRender()");}
        if (isReady6()) {
            // Needed because isReady6 can return true with a null document when traceEnabled is
            // set.
            if(document != null) {
                document.sendRenderSignal();
            } else {
                 if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: signalRender(): Could not send signal to render.");}
            }
        } else {
            if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: signalRender(): JavaScript is not ready");}
        }
    }

    public boolean addAnnotation(String name){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: addAnnotation("+name+")");}
        boolean ok = false;
        // Returns false when not ready or disabled.
        if(isReady6() &&  permissions.check("addAnnotation", 8)){
            ok = document.addAnnotation(name);
        }
        return ok;
    }

    /**
     * Opens a batch. modified is cleared even when not ready or disabled, so an earlier batch's
     * changes never carry into this one.
     */
    public void startModifyAnnotations(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: startModifyAnnotation()");}
        if(isReady6() &&  permissions.check("startModifyAnnotation", 8)){
            modifying = true;
        }
        modified = false;
    }

    public void endModifyAnnotations(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: endModifyAnnotation()");}
        if(isReady6() &&  permissions.check("endModifyAnnotations", 8)){
            // A reset is requested once per batch, and only if at least one modifyAnnotation call
            // in the batch succeeded.
            if(modifying && modified)
                document.endModifyAnnotations();
        }
        // Cleared unconditionally, so a batch ends even when not ready or disabled.
        modifying = false;
    }

    public boolean modifyAnnotation(String search, String replace){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: modifyAnnotation("+search+", "+replace+")");}
        boolean ok = false;
        if(isReady6() &&  permissions.check("modifyAnnotation", 8)){
            // Inside a batch the last argument is false and the single reset comes from
            // endModifyAnnotations. Outside a batch it is true.
            if(modifying)
                ok = document.sendPairAction(search, replace, false);
            else
                ok = document.sendPairAction(search, replace, true);
        }
        // Only a successful call inside a batch marks it dirty.
        if(ok && modifying)
            modified = true;
        return ok;
    }

    public boolean modifyMultipleAnnotation(String search, String replace){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: modifyAnnotation("+search+", "+replace+")");}
        boolean ok = false;
        if(isReady6() &&  permissions.check("modifyMultipleAnnotation", 8)){
            // Always passes false and never sets modified, so changes made here do not by
            // themselves cause a reset at endModifyAnnotations.
            ok = document.sendPairAction(search, replace, false);
        }
        return ok;
    }

    public boolean deleteAnnotation(String name){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: deleteAnnotation("+name+")");}
        boolean ok = false;
        if(isReady6() &&  permissions.check("deleteAnnotation", 8)){
            ok = document.deleteAnnotation(name);
        }
        return ok;
    }

    public boolean deleteAllAnnotations(String name, int num){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: deleteAllAnnotations("+name+", "+num+")");}
        boolean ok = false;
        if(isReady6() &&  permissions.check("deleteAllAnnotations", 8)){
            ok = document.deleteAllAnnotations(name, num);
        }
        return ok;
    }

    public void startAnnotation(String type){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: startAnnotation("+type+")");}
        if (isReady6() &&  permissions.check("startAnnotation", 8)){
            // An invalid type is reported to the JavaScript log and no annotation is started.
            if (!Annotation.isValidType(type)) {
                jiLogManager.logJavascriptText(logName, type+" is an invalid annotation type.");
                return;
            }
            // Null settings are passed, so the document applies its own defaults for the type.
            document.createAnnotation(type, (AnnotationSettings)null);
        }
    }

    public void setUseDefaultAnnotationPropertyDelimiters(boolean value){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: useDefaultAnnotationPropertyDelimiters("+value+")");}
        // The flag changes only when ready and enabled. Otherwise the previous choice stays in
        // effect for every later delimiter lookup.
        if (isReady6() && permissions.check("useDefaultAnnotationPropertyDelimiters", 8))
            useDefaultDelimiters = value;
    }

    // Returns the configured annotation property delimiter (1, 2 or 3), or its default.
    private String delimiterFor(int which){
        // A configured delimiter is used only when non-empty and defaults are not forced. For
        // example, with annotationPropertyDelimiter1 "" this returns "<". Any other index returns
        // null.
        switch(which){
        case 1 :
            return useDefaultDelimiters || GeneralUtil.isEmpty(annotationPropertyDelimiter1)?"<":annotationPropertyDelimiter1;
        case 2 :
            return useDefaultDelimiters  || GeneralUtil.isEmpty(annotationPropertyDelimiter2)?">":annotationPropertyDelimiter2;
        case 3 :
            return useDefaultDelimiters  || GeneralUtil.isEmpty(annotationPropertyDelimiter3)?"=":annotationPropertyDelimiter3;
        default:
            return null;
        }
    }

    public void startAnnotationWithProperties(String type, String properties){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: startAnnotationWithProperties("+type+")");}
        if(isReady6() &&  permissions.check("startAnnotationWithProperties", 8)) {
            // An invalid type is logged and nothing is started.
            if (!Annotation.isValidType(type)) {
                jiLogManager.logJavascriptText(logName, type+" is an invalid annotation type.");
                return;
            }
            String delimiter1 = delimiterFor(1);
            String delimiter2 = delimiterFor(2);
            String delimiter3 = delimiterFor(3);
            document.startAnnotationWithProperties(type, properties, delimiter1, delimiter2, delimiter3);
        }
    }

    public void endAnnotation(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: endAnnotation()");}
        if(isReady6() && permissions.check("endAnnotation", 8)){
            document.endAnnotation();
        }
    }

    /**
     * There is no readiness check here, so document must already be set before this is called.
     */
    public void addAnnotationStamp(String type, String text) {
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: addAnnotationStamp("+type+","+text+")");}
        if(permissions.check("addAnnotationStamp", 8)){
            document.addStamp(type, text, null, null, null, null);
        }
    }

    /**
     * There is no readiness or feature check here, so document must already be set.
     */
    public boolean setAnnotationStampText(String name, int idx){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setAnnotationStampText("+name+","+idx+")");}
        return document.setAnnotationStampText(name, idx);
    }

    public void clearAnnotationStamps(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: clearAnnotationStamps");}
        // There is no readiness or feature check here, so document must already be set.
        document.clearAnnotationStamps();
    }

    public boolean insertAnnotationStamp(String type, int idx, String text){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: insertAnnotationStamp("+type+","+idx+")");}
        // There is no readiness or feature check, so document must already be set. The delimiters
        // follow the same default rules as startAnnotationWithProperties.
        String delimiter1 = delimiterFor(1);
        String delimiter2 = delimiterFor(2);
        String delimiter3 = delimiterFor(3);
        return document.runAction(type, idx, text, delimiter1, delimiter2, delimiter3);
    }

    public boolean removeAnnotationStamp(int idx){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: insertAnnotationStamp("+idx+")");}
        // There is no readiness or feature check here, so document must already be set.
        return document.removeAnnotationStamp(idx);
    }

    public void addAnnotationStampWithProperties(String type, String text, String properties) {
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: addAnnotationStamp("+type+","+text+")");}
        if(permissions.check("addAnnotationStampWithProperties", 8)){
            String delimiter1 = delimiterFor(1);
            String delimiter2 = delimiterFor(2);
            String delimiter3 = delimiterFor(3);
            document.addStamp(type, text, properties, delimiter1, delimiter2, delimiter3);
        }
    }

    public final String getAnnotationError(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getAnnotationError()");}
        // Only the feature option is checked, not readiness, so document must already be set.
        if(permissions.check("getAnnotationError", 8)){
            return document.getErrorMessage();
        }else{
            return "OPTION DISABLED";
        }
    }

    public final String getSelectedAnnotations(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getSelectedAnnotations()");}
        // When not ready or disabled this returns "" rather than "OPTION DISABLED".
        if((isReady6()) && permissions.check("getSelectedAnnotations", 8)){
            return document.getSelectionName();
        }else{
            return "";
        }
    }

    public boolean selectAnnotation(String type){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: selectAnnotation("+type+")");}
        // Short-circuit evaluation means the viewer call runs only when ready and the feature is
        // enabled.
        return (isReady6()) && permissions.check("selectAnnotation", 8) && document.selectAnnotation(type);
    }

    public void setDefaultSelectAnnotation(boolean val){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setDefaultSelectAnnotation("+val+")");}
       if((isReady6()) && permissions.check("setDefaultSelectAnnotation", 8))
            document.setDirectEditing(val);
    }

    public final String parseProperty(String name, String key){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: parseProperty("+name+", "+key+")");}
        return GeneralUtil.findParameterValue(name, key);
    }

    /**
     * Set the value to be used as a delimiter.
     * @param value
     */
    public final void setDelimiter(String value){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setDelimiter("+value+")");}
        settings.setValue(DocumentParameters.DELIMITER, value);
    }

    /**
     * Return the value used as a delimiter.
     * @return delim String
     */
    public final String getDelimiter(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getDelimiter()");}
        return settings.getValue(DocumentParameters.DELIMITER);
    }

    public final int getNumPages(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: getNumPages()");}
        // Returns 0 pages when not ready.
        return isReady6() ? document.getPageRotation() : 0;
    }

    public final void setRulerScale(double val){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setRulerScale("+val+")");}
        // Only document is checked here, not readiness.
        if(document != null)
            document.setFloatOption(DocumentParameters.RULER_SCALE, val);
    }

    public final void setRulerUnits(String val){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setRulerUnits("+val+")");}
        applyRulerUnits(val);
    }
    private final void applyRulerUnits(String value) {
        rulerUnits=value;
        // The value must be non-null. Prefixes are tested in order: "cm…" gives 1, "mm…" gives 2,
        // "inchesandcm…" gives 3, and anything else, including "inches", gives 0. "cm" cannot
        // shadow "inchesandcm" because the prefixes differ from the first letter.
        if (rulerUnits.startsWith("cm"))
            GeneralUtil.setUnitCode(1);
        else if (rulerUnits.startsWith("mm"))
            GeneralUtil.setUnitCode(2);
        else if (rulerUnits.startsWith("inchesandcm"))
            GeneralUtil.setUnitCode(3);
        else
            GeneralUtil.setUnitCode(0);
    }

    /*
    * Obtain browser cookies and set them in the settings.
    */
    public void refreshBrowserCookies(){
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: refreshBrowserCookies()");}
        // Runs only when ready and the option is enabled, and overwrites any COOKIES setting
        // already stored.
        if(isReady6() && permissions.check("refreshBrowserCookies", 9)) {
            loadCookies();
        }
    }

    private void loadCookies() {
        try {
            if (!jiLogManager.isTrace(11)) {} else { jiLogManager.logText(logName, "Obtaining cookies via JS");}
            Object thingie = getJSWindow();
            // getJSWindow may return something other than a JSObject, such as null. That case is
            // only logged and the settings are left untouched.
            if(thingie instanceof JSObject){
                JSObject winder = (JSObject)thingie;
                JSObject adocumenter = (JSObject)winder.getMember("document");
                String cookies = (String)adocumenter.getMember("cookie");
                // When document.cookie is null, the existing COOKIES setting is kept.
                if(cookies!=null){
                    settings.setValue(DocumentParameters.COOKIES, new String(cookies));
                }else{
                    if (!jiLogManager.isTrace(11)) {} else { jiLogManager.logText(logName, "No value for document.cookie");}
                }
            }else{
                if (!jiLogManager.isTrace(11)) {} else { jiLogManager.logText(logName, "JS window is: "+thingie);}
            }
        } catch ( Exception ex ) {
            if (!jiLogManager.isTrace(11)) {} else { jiLogManager.logText(logName, "A failure was detected when trying to obtain them from the parent browser window: "+ex.getMessage());}
            jiLogManager.handleException(logName, ex);
        }catch ( NoClassDefFoundError cnf) {
            jiLogManager.logText(logName, "getCookies failed: "+cnf.getMessage());
            jiLogManager.handleException(logName, cnf);
        }
    }

   //Enables/disables the viewer.
   public final void setAppletEnabled(boolean enable){
       if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setAppletEnabled("+enable+")");}
       // document is checked again because isReady6 does not check it when traceEnabled is set.
       if(isReady6() && (document != null)){
           if(enable){
               document.enableViewer();
           }else{
              document.disableViewer();
           }
       }

   }
   public final void regenerateImage(){
       if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: regenerateImage()");}
       if(isReady6() && (document != null)){
               document.refreshLayout();
       }
   }

   /* ========== Global Pool Intermediate Calls ========= */
   private static synchronized DocumentPoolFactory.GlobalDocumentPool getAppletPool() {
        if(appletPool == null) {
            DocumentPoolFactory factory = new  DocumentPoolFactory("appletpool");
            DefaultPoolConfig config = new DefaultPoolConfig(120000l, 0l, factory);
            appletPool = new DocumentPoolFactory.GlobalDocumentPool("global-appletpool",config);
        }
        return appletPool;
    }

   public PageList getDocN() {
       return currentDoc;
   }

   public void evaluateCustomButtons() {
       if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: evaluateCustomButtons()");}
       if(isReady6())
           document.updateViewMode();
   }

   public void setViewerActive(boolean value){
       if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setViewerActive("+value+")");}
        if(isReady6()){
            document.setActive(value, logName, getJSWindow());
            // Resize handling follows the active state, but only when ready. Otherwise both stay
            // as they were.
            updateInnerBoundsOnResize = value;
        }
    }

    public void setBase64Supported(boolean value) {
        if (!jiLogManager.isTrace(31)) {} else { jiLogManager.logText(logName, traceEnabled+">JS: setBase64Supported("+value+")");}
        // The flag is forwarded to the document only when ready. Otherwise the call has no effect.
        if(isReady6()) {
            document.setWatermarkEnabled(value);
        }
    }

    class DocumentOpener implements Runnable{
        boolean synchronous = true;
        public DocumentOpener(boolean sync){
            synchronous = sync;
        }
        public void run(){
            try{
                if ((!jiLogManager.isTrace(11))&&(!jiLogManager.showAppletSynchronize)&&(!jiLogManager.showClose)
                    &&(!jiLogManager.isTrace(33)) && (!jiLogManager.isTrace(4))) {
                } else { jiLogManager.logText(logName, "OpenDoc synchronizing...");}
                // synchronizeDispatch is static, so this choice applies to every instance.
                // dispatchLock is per instance, so only openings of the same applet are
                // serialised.
                if(synchronizeDispatch){
                    synchronized(dispatchLock){
                        if ((!jiLogManager.isTrace(11))&&(!jiLogManager.showAppletSynchronize)&&(!jiLogManager.showClose)
                            &&(!jiLogManager.isTrace(33)) && (!jiLogManager.isTrace(4))) {
                        } else { jiLogManager.logText(logName, "OpenDoc synchronized");}
                        openDocumentAction(synchronous);
                        if ((!jiLogManager.isTrace(11))&&(!jiLogManager.showAppletSynchronize)&&(!jiLogManager.showClose)
                            &&(!jiLogManager.isTrace(33)) && (!jiLogManager.isTrace(4))) {
                        } else { jiLogManager.logText(logName, "OpenDoc complete..");}
                    }
                }else{
                    if ((!jiLogManager.isTrace(11))&&(!jiLogManager.showAppletSynchronize)&&(!jiLogManager.showClose)
                        &&(!jiLogManager.isTrace(33))) {
                    } else { jiLogManager.logText(logName, "OpenDoc pre-start..");}
                    openDocumentAction(synchronous);
                    if ((!jiLogManager.isTrace(11))&&(!jiLogManager.showAppletSynchronize)&&(!jiLogManager.showClose)
                        &&(!jiLogManager.isTrace(33)) && (!jiLogManager.isTrace(4))) {
                    } else { jiLogManager.logText(logName, "OpenDoc complete..");}
                }
            }catch( Exception x){
                jiLogManager.handleException(logName, x);
            } finally{
                 if ((!jiLogManager.isTrace(11))&&(!jiLogManager.showAppletSynchronize)&&(!jiLogManager.showClose)
                    &&(!jiLogManager.isTrace(33))) {
                } else { jiLogManager.logText(logName, "OpenDoc finally complete..");}
            }
        }
    }

	private class CommandProcessor implements Runnable, DocumentListener
	{
		jiApplet applet;
		private boolean stopRequested = false;

		private Vector queue = new Vector(3);

		private boolean busy = false;

		public CommandProcessor(jiApplet applet)
		{
			this.applet = applet;
		}

		public void enqueue(DocEvent command)
		{

			try
			{
				// Adding and notifying under one lock means a worker already waiting wakes for
				// this command.
				synchronized (queue)
				{
					queue.addElement(command);
					notifyWorker();
				}
			}

			catch (Exception e)
			{
				jiLogManager.handleException(logName, e);
			}
		}

		private void notifyWorker()
		{
			if (queue != null)
			{
				synchronized (queue)
				{
					queue.notify();
				}
			}
		}

		public void run()
		{
			DocEvent command = null;
			try
			{
				while (commandsOpen && !GeneralUtil.debugEnabled)
				{
					while (queue.size() > 0)
					{

						try
						{
							busy = true;
							// The head stays in the queue until it has finished, so waitForQueue
							// sees a non-empty queue for the whole run of the command.
							command = (DocEvent)queue.elementAt(0);
							processCommand(command);
						}
						catch (Exception e)
						{
							// A failing command is only printed, so the loop goes on with the next
							// one.
							e.printStackTrace();
						}
						finally
						{
							busy = false;
						}
						try
						{
							queue.removeElementAt(0);
						}

						catch (Exception e)
						{
							e.printStackTrace();
						}

						try
						{
							if (command != null)
							{
								command.onCleanup();
							}
						}

						catch (Exception e)
						{
						}
					}
					if (commandsOpen && queue != null)
					{
						synchronized (queue)
						{
							try
							{
								// The worker checks the queue size without the lock, so a notify
								// can come before it waits; the 5 second limit bounds that delay
								// and rechecks commandsOpen and debugEnabled.
								queue.wait(5000);
							}
							catch (InterruptedException ie)
							{
							}
						}
					}
				}

			}
			catch (Exception e)
			{
				jiLogManager.handleException(logName, e);
				return;
			}
			catch (Error e)
			{
				jiLogManager.handleException(logName, e);
				return;
			}
			finally
			{
				// Commands left once the loop ends are never dispatched; each gets cancel() and complete()
				// and is removed, even if one of those calls throws.
				try
				{
					DocEvent pending;
					if (queue != null)
					{
						while (queue.size() > 0)
						{
							try
							{
								busy = true;
								pending = (DocEvent)queue.elementAt(0);
								synchronized (pending)
								{
									pending.cancel();
									pending.complete();
								}

							}
							finally
							{
								queue.removeElementAt(0);
							}
						}
					}

				}
				catch (Exception e)
				{
					jiLogManager.handleException(logName, e);
				}

				applet = null;
				if (queue != null)
				{
					synchronized (queue)
					{
						if (jiLogManager.isTrace(4))
						{
							jiLogManager.logText(logName, "notifyAll monitor");
						}
						// Wakes every thread still waiting on the queue monitor now that no worker
						// will notify it.
						queue.notifyAll();
					}
				}
				GeneralUtil.debugEnabled = false;
				commandLock = null;
				if (jiLogManager.isTrace(4))
				{
					jiLogManager.logText(logName, "command queue finished");
				}
			}
		}

		/**
		 * Polls in 10 ms steps until the queue is empty and no command is running, with no
		 * timeout; on Mac Java 1.1 it returns at once.
		 */
		private final void waitForQueue()
		{
			if (queue != null)
			{
				if (!PlatformInfo.isMacJava11Cached())
				{
					if (commandProcessor != null)
					{
						if (jiLogManager.isTrace(11) || jiLogManager.isTrace(4))
						{
							jiLogManager.logText(logName, "Applet command processor waiting for commands");
						}
						commandProcessor.notifyWorker();
						if (queue.size() > 0)
						{
							while (queue.size() > 0)
							{
								StringUtil.sleepWithLog(10, 0,logName);
							}
						}
					}
					while (busy)
					{
						StringUtil.sleepWithLog(10, 0,logName);
					}
				}
			}
		}

		@Override
		protected void finalize() throws Throwable
		{
			try
			{
				if (queue != null)
				{
					// Setting the flag under the queue lock and notifying lets a waiting worker
					// see the stop.
					synchronized (queue)
					{
						stopRequested = true;
						queue.notify();
					}
				}

			}
			catch (Exception e)
			{
				jiLogManager.handleException(logName,e);
				return;
			}
			finally
			{
				super.finalize();
			}
		}

		private final void processCommand(DocEvent command)
		{
			try
			{
				if (command != null)
				{
					if (jiLogManager.isTraceNet() || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime())
					{
						jiLogManager.logText(logName, "Applet processing command: " + command);
					}
					if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose || jiLogManager.isTrace(33))
					{
						jiLogManager.logText(logName, "command " + command + " synchronizing...");
					}
					// Takes the container's dispatch lock before this applet's own lock; other
					// code taking both should use the same order.
					synchronized (getDispatchLock())
					{
						synchronized (dispatchLock)
						{

							if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose || jiLogManager.isTrace(33))
							{
								jiLogManager.logText(logName, "command = " + command + " synchronized");
							}

							// decide whether the command may still run after a stop request
							boolean execute = !stopRequested && (command.commandId != 47);
							if (DocumentViewer.annotationsAllowed)
							{
								execute = !stopRequested || (command.commandId == 47);
							}
							if (execute)
							{
								if (command.commandId == 47)
								{
									if (jiLogManager.isTrace(4))
									{
										jiLogManager.logText(logName, "cmdAppletDestroy start " + Thread.currentThread().getName()+" "+logName);
									}
								}
								else if (command.commandId == 46)
								{
									if (jiLogManager.isTrace(4))
									{
										jiLogManager.logText(logName, "cmdAppletStop start " + Thread.currentThread().getName()+" "+logName);
									}
								}
								if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose || jiLogManager.isTrace(33))
								{
									jiLogManager.logText(logName, "command " + command + " starting..");
								}
								dispatchCommand(command);
								if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose || jiLogManager.isTrace(33))
								{
									jiLogManager.logText(logName, "command " + command + " complete..");
								}
								if (command.commandId == 47)
								{
									if (jiLogManager.isTrace(4))
									{
										jiLogManager.logText(logName, "cmdAppletDestroy end " + Thread.currentThread().getName()+" "+logName);
									}
								}
								else if (command.commandId == 46)
								{
									if (jiLogManager.isTrace(4))
									{
										jiLogManager.logText(logName, "cmdAppletStop end " + Thread.currentThread().getName()+" "+logName);
									}
								}
							}
							else
							{
								// A skipped command gets the same cancel() and complete() calls that
								// shutdown gives to commands still queued.
								if (command != null)
								{
									command.cancel();
									command.complete();
								}
								if (jiLogManager.isTrace(11) || jiLogManager.showAppletSynchronize || jiLogManager.showClose || jiLogManager.isTrace(33) || jiLogManager.isTrace(4))
								{
									jiLogManager.logText(logName, "command " + command + " not executed because stop already called");
								}
							}

						}
					}
					if (jiLogManager.isTrace(33) || jiLogManager.showClose)
					{
						jiLogManager.logText(logName, "process released dispatch lock");
					}
					if (jiLogManager.isTraceNet() || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime())
					{
						jiLogManager.logText(logName, "Applet processed command: " + command);
					}
				}
			}
			catch (Exception e)
			{
				jiLogManager.handleException(logName, e);
			}
		}

		public void requestStop()
		{
			if (jiLogManager.isTrace(11) || jiLogManager.isTrace(4))
			{
				jiLogManager.logText(logName, "Applet command processor stop request");
			}
			stopRequested = true;
			notifyWorker();
		}

		private final void dispatchCommand(DocEvent command)
		{
			try
			{
				switch (command.commandId)
				{
					case 44:
						applet.initialize();
						break;
					case 45:
						applet.runStartup();
						break;
					case 46:
						// Set before stop2 so later commands are refused by processCommand,
						// whether or not stop2 throws.
						stopRequested = true;
						applet.stop2();
						break;
					case 47:
						applet.destroy2(false);
						break;
					case 0:
						if (jiLogManager.isTrace(4))
						{
							jiLogManager.logText(logName, "processing close");
						}
						try
						{
							if (document != null)
							{
								document.discardDocument();
							}
							if (jiLogManager.isTrace(4))
							{
								jiLogManager.logText(logName, "setting close finished");
							}
							synchronized (command)
							{
								command.complete();
							}
						}
						catch (Throwable e)
						{
							command.fail(e);
						}

						break;
					case 93:
						applet.reopenDocument();
						break;
					case 88:
						// document is used right after loading without a null check, so
						// loadDocument has to leave it set; the base URL also goes to any
						// sub-window viewer.
						loadDocument((PageList)command.data, command.index);
						configureDocument(getCodeBase(), document);
						if (document.getSubWindowViewer() != null)
						{
							configureDocument(getCodeBase(), document.getSubWindowViewer());
						}
						break;
					case 156:
						if (jiLogManager.isTrace(4))
						{
							jiLogManager.logText(logName, "processing close cmdShutdownApplet");
						}
						try
						{
							if (document != null)
							{
								document.discardDocument();
							}
							if (jiLogManager.isTrace(4))
							{
								jiLogManager.logText(logName, "stopping client");
							}
							// Order matters: the document is discarded, then stop2 runs with
							// shuttingDown set, then destroy2 with destroyed set, and only then is
							// the command finished with a(); any failure on the way goes to a(e)
							// instead.
							shuttingDown = true;
							applet.stop2();
							if (jiLogManager.isTrace(4))
							{
								jiLogManager.logText(logName, "stopped client");
							}
							if (jiLogManager.isTrace(4))
							{
								jiLogManager.logText(logName, "destroying client");
							}
							destroyed = true;

							applet.destroy2(false);

							if (jiLogManager.isTrace(4))
							{
								jiLogManager.logText(logName, "destroyed client");
							}
							synchronized (command)
							{
								if (jiLogManager.isTrace(4))
								{
									jiLogManager.logText(logName, "setting close finished cmdShutdownApplet");
								}
								command.complete();
							}
						}
						catch (Throwable e)
						{
							command.fail(e);
						}

						break;
					default:
						break;
				}

			}
			finally
			{
				if (jiLogManager.isTrace(11) || jiLogManager.showAppletMethods || jiLogManager.showClose || jiLogManager.isTraceTime())
				{
					jiLogManager.logText(logName, "Processed: " + command);
				}
			}
		}
	}
}
