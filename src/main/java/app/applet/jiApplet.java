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

    private class StringHolder {
        String value = null;
    }
    public static final boolean SHUTDOWN_DIALOG_CODE_ON = true;
    public static final int NORTH = 0;
    public static final int EAST = 1;
    public static final int SOUTH = 2;
    public static final int WEST = 3;
    private int containerType = 0;
    private int containerVersion = 0;
    private Window parentWindow = null;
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
    private final int noIndex = -1;
    private final int firstIndex = 1;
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
    private String thumbsWidth = null;
    private String thumbsHeight = null;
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
    private boolean launchQuickstart = false;
    private boolean allShutdownDialogsDisabled = false;
    private boolean disableShutdownFix = false;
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
    private Rectangle innerBounds = null;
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
    private Dimension appletSize = null;
    private boolean scriptEnabled = false;
    private boolean scriptChecked = false;
    private boolean destroying = false;
    private boolean pendingOpen = false;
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
    private CommandProcessor commandProcessor = null;
    private EventDispatcher eventDispatcher = null;
    private boolean eventsEnabled = true;
    private boolean inlineDestroy = true;
    private boolean disposed = false;
    private OrderedProperties cache = null;
    private ObjectList eventFilterTable = null;
    private ObjectList eventAcceptTable = null;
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
        this.settings = DocumentParameters.getConfig(this.logName);
        GeneralUtil.registerInstance((Object) this, this.logName);
        jiLogManager.resetLogTimes(this.logName);
        setParentApplet(this);
        GeneralUtil.initInstance(this.logName);
        GeneralUtil.setClosing(this.logName, false);
        // The listener reads document at the moment of denial. That field is null until a document
        // viewer exists.
        this.permissions = new SecurityPolicy(this.logName, new SecurityPolicy.DenialListener() {
            @Override
            public void onDenied(String message) {
                MessageDialogs.showMessage(message, jiApplet.this.document, jiApplet.this.logName);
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
                fileHandle.write((GeneralUtil.getTimestamp() + ": " + text + "\r\n").getBytes());
            } else {
                jiLogManager.logText(logId, text);
            }
        } catch (Exception e) {
        }
    }

    public void setInstallationPath(String installationPath) {
        GeneralUtil.setInstallationPath(installationPath);
    }

    /**
     * The argument is cast to Applet, so anything else throws ClassCastException. Null is accepted
     * and makes getActualApplet return this.
     */
    public void setParentApplet(Object parentApplet) {
        this.parentApplet = (Applet) parentApplet;
    }

    public final void setUsingCustomClassLoader(boolean usingCustomClassLoader) {
        GeneralUtil.setUsingCustomClassLoader(usingCustomClassLoader);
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
        GeneralUtil.setCachedMessageInfo(message, fileName);
    }

    public static void setCachedLocalsInfo(byte[] locals) {
        GeneralUtil.setCachedLocalsInfo(locals);
    }

    public static void setCachedVersionInfo(byte[] versions) {
        version.res.ResourceLoader2.setCachedVersionInfo(versions);
    }

    public static void setCachedLicInfo(byte[] lics) {
        GeneralUtil.setCachedLicInfo(lics);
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
    public void showStatus(String s) {
        if (!GeneralUtil.isStatusSuppressed(this.logName)) {
            Applet _this = getActualApplet();
            if (_this == this) {
                super.showStatus(s);
            } else if (_this != null) {
                _this.showStatus(s);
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
}
