/*
 * Static helpers and static state shared by every viewer: memory budgets, parent-object lookup,
 * key and mouse routing, locale tables, network reads, URL and file-name clean-up, run-length and
 * bitmap encoding, diagnostic text and usage counters. Most per-document answers come from
 * DocumentParameters, ConfigStore or PlatformInfo, keyed by a document id or trace token, while
 * the rest sits in static fields that later calls read back. incrementRefCount and
 * releaseResources pair up through keyRefCount, and only the release that brings it to zero or
 * below tears down the shared handlers, loader, cipher and cache files. Requests go through
 * openUrlFull and ConnectionConfig to UrlOpener, then readConnection or readStream move the bytes
 * and send progress events to a CompletionListener.
 */
package app.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageProducer;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.BreakIterator;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import app.annotate.KeyBindings;
import app.awt.ObjectList;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.FilterRegistry;
import app.font.FontFactory;
import app.graphic.MessageDialogs;
import ji.fileio.CacheDirectory;
import app.net.Connection2;
import ji.net.cookie.CookieStore;
import version.res.Messages;
import version.res.ResourceLoader;
import version.res.ResourceLoader2;
import ji.secure.Cipher;
import ji.secure.SecurityEntry;
import ji.v1event.EventCounter;
import ji.v1event.EventHub;
import ji.v1event.LoadListener;
import valritor.logging.jiLogManager;
import app.annotate.AnnotationHost;
import app.applet.jiApplet;
import app.awt.DoubleDimension;
import app.awt.LoggingThread;
import app.awt.LongDimension;
import app.awt.LongPoint;
import app.awt.ShapePolygon;
import app.graphic.GraphicObject;
import app.image.ImagePanel;
import app.image.PageImage;
import app.net.HttpRequestUtil;
import app.render.RenderProducer;
import ji.fileio.CodecStream;
import ji.fileio.DelegatingOutputStream;
import ji.fileio.FileHandle;
import ji.fileio.SourceInputStream;
import ji.filter.DictionaryFilter;
import ji.filter.DocumentSource;
import ji.filter.PageFilter;
import ji.filter.PageRangeFilter;
import ji.filter.SelectionFilter;
import ji.filter.TextFilter;
import ji.net.connection.ConnectionListener;
import ji.net.cookie.CookieHelper;
import ji.sec.SecurityProperties;
import ji.v1base.BasePanel;
import ji.v1base.JiPanel;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;
import ji.v1event.KeyEventHook;
import valritor.io.ContextClassLoader;
import valritor.io.DirectoryLister;
import valritor.io.ExtensionClassLoader;
import valritor.io.JarLoaderContext;
import valritor.io.LoaderContext;
import valritor.net.ConnectionSettings;
import valritor.net.NetUtil;
import valritor.net.UrlOpener;
import valritor.util.AnnotationManager;
import valritor.util.ArchiveUrls;
import valritor.util.JvmInfo;
import valritor.util.StringUtil;
import valritor.util.jvm;
import version.res.ProductMessages;
import version.res.ResourceInfo;

// Usage counters and the usage report writer, mouse and motion listener hooks,
// page-number and file-path helpers, image and byte handling, and text splitting.
/**
 * The GeneralUtil class contains utility methods common to different classes.
 *
 * Utility methods mainly for the applet.
 *
 * General utility methods: URL building, file name cleanup, diagnostic
 * reports, thread joins and a set of usage counters.
 *
 * Static helpers shared by the viewer: watchdog start, key routing through one shared event
 * counter, archive and encoding lookups, run-length encoding and diagnostic logging. All state is
 * static, so every viewer in the same class loader shares it.
 *
 * All state here is static and shared by every caller in the JVM.
 */
public final class GeneralUtil extends TextUtil {

    private static boolean enableAll = false;

    public static boolean verbose = false;

    public static ObjectList mainList = new ObjectList("jiUtil1");

    private static ObjectList secondList = new ObjectList("jiUtil15");

    /**
     * One EventCounter takes key events for every component wired up by attachKeyListener,
     * registerKeyListenerFor, addKeyCode and registerDocument; getEventCount reads its count and
     * releaseEvents clears it.
     */
    private static EventCounter keyManager = new EventCounter("jiUtil");

    /**
     * Shared EventHub that addMouseListeners adds to a component as both mouse and motion
     * listener; listeners passed to attachMouseListener and attachMouseMotionListener are added to
     * this hub rather than to any component.
     */
    private static EventHub events = new EventHub();

    public static Rectangle bounds = null;

    public static boolean debugMode2 = false;

    public static boolean ready2 = false;

    public static boolean trialMode = false;

    public static boolean debugEnabled = false;

    /**
     * Set by setLongValue or by the first computeMemoryLimitCore call; once true,
     * computeMemoryLimitCore stops choosing its platform default for baseMemory.
     */
    private static boolean memoryInitialized = false;
    /**
     * Base unit for every memory budget here; computeMemoryLimitCore multiplies or divides it, and
     * setLongValue replaces it.
     */
    private static long baseMemory = 1024 * 1024;
    /**
     * Always 15 times baseMemory when set here or in setLongValue: 15,728,640 bytes with the 1 MiB
     * default.
     */
    private static long memoryBudget = 15 * baseMemory;
    /**
     * A quarter of memoryBudget, returned by getTimeout: 3,932,160 bytes with the defaults.
     */
    private static long quarterN = memoryBudget / 4;

    /**
     * Rate set by setRatio; formatTimeRemaining divides the remaining amount by it and gives an
     * empty string while it is zero or less.
     */
    public static double secondsPerTick = 0;
    /**
     * Running total that setTimestamp adds to, resetByteCount clears and getByteCount returns;
     * describePage prints it as a size when a page has a state list.
     */
    public static long selectionMode = 0;
    /**
     * Not read by any method in this class.
     */
    private static int outOfRange = 1;
    /**
     * Archive class loader built by initContext and read through getContext; closeContext closes
     * it and the last releaseResources call sets it to null.
     */
    public static LoaderContext contextLoader;
    /**
     * True only while initContext is building the loader, so isContextReady already reports true
     * during construction.
     */
    private static boolean loadingExtLoader = false;

    private static boolean skmokEnabled = false;
    private static boolean cacheEnabled2 = false;
    public static boolean allowAll = true;
    public static boolean activeIndex = false;

    public static String defaultText = "";

    public static boolean defaultEnabled = true;

    public static boolean imageSource = true;

    public static boolean active = false;

    /**
     * Set by setBusyFlag; computeMemoryLimitCore gives a smaller budget while it is true.
     */
    private static boolean busy = false;

    private static boolean aborted = false;

    private static boolean active2 = true;

    public static String cachedText = "";

    public static long elapsedTime = 0;
    public static String appVersion = "";
    public static String appName = "";

    public static long startTime = 0;
    public static String closedAt = "";
    public static long closeTime = 0;
    public static long lastOffset = 0;
    public static long lastLength = 0;
    // Usage counters, cleared by resetState()
    public static int openCount = 0;
    public static int closeCount = 0;
    public static int stepC = 0;
    public static int saveCount = 0;
    public static int newWindowCount = 0;
    public static int count = 0;

    public static int printPageCount = 0;

    public static long lastUpdate = 0;
    public static long freeMemory = 0;
    public static long lastCheck = 0;
    public static int counterAx = 0;
    public static int counterAy = 0;
    public static int stepJ = 0;
    public static int counterA = 0;
    public static int counterA0 = 0;
    public static int fileCount = 0;
    public static int fitHeightCount = 0;
    public static int bestFitCount = 0;
    public static int errorCount = 0;
    public static int retryCount = 0;
    public static int rotate180Count = 0;
    public static int enhanceOnCount = 0;
    public static int enhanceOffCount = 0;
    public static int annotationsOnCount = 0;
    public static int annotationsOffCount = 0;
    public static int blockSize = 0;
    public static int bufferCount = 0;
    public static int burnableAnnotationsOnCount = 0;
    public static int burnableAnnotationsOffCount = 0;
    public static int invertOnCount = 0;
    public static int bytesWritten = 0;
    public static int highWater = 0;
    public static int magnifierOffCount = 0;
    public static int fullPageCount = 0;
    public static int stepAB = 0;
    public static int stepAC = 0;
    public static int stepAD = 0;
    public static int stepAE = 0;
    public static int stepAF = 0;
    public static int pageCount = 0;
    public static int stepAG = 0;
    public static int stepAH = 0;
    public static int bitDepth = 0;
    public static int flipHCount = 0;
    public static int retryLimit = 0;
    public static int flipVCount = 0;
    public static int helpCount = 0;
    public static int imageDraggedCount = 0;
    public static int imageScrolledCount = 0;
    public static int menusUsedCount = 0;
    public static int keysUsedCount = 0;
    public static int stepAR = 0;
    public static int imageCount = 0;
    public static int counterB2 = 0;
    public static int stepAT = 0;


    public static long checksum = 0;
    /**
     * Raw bytes of the locale table; initLocales loads them once when null, setLocaleData can
     * supply them first, and loadLocaleTable rewrites control bytes in this array in place.
     */
    public static byte[] cachedBytes = null;
    public static byte[] secondaryData = null;
    public static byte[] tableData = null;
    public static String lastMessage = null;
    private static int nestLevel = 0;
    public static boolean cacheEnabled = false;
    private static boolean clientIdSet = false;
    public static boolean inlineMode = false;
    private static boolean keysRegistered = false;

    public static boolean checkPaintClip = false;
    /**
     * 2 MiB, returned as is by getCacheLimit.
     */
    private static long cacheLimit = 2 * 1024 * 1024;

    private static boolean logEnabled = true;

    public static int buildIncrement = 0;

    public static int majorVersion = 0;

    private static boolean serverConnected = false;

    private static boolean propertiesFound = false;

    private static boolean traceOn = false;
    private static boolean printEnabled = true;

    private static boolean inTest = false;

    public static int lineCount = 0;
    private static boolean safeMode = false;
    public static boolean hasProxy = false;
    public static boolean errorShown = false;
    private static boolean cacheReady = false;
    public static String pendingText = "";
    public static String lastPath = null;
    public static boolean keyLoaded = false;

    private static boolean flagCw = false;
    private static boolean flagCx = false;
    private static boolean flagCy = false;
    private static boolean flagCz = false;
    public static String archiveList = null;
    public static String cabList = null;
    private static double threshold = 0.5;
    private static double secondaryThreshold = 0.5;
    private static boolean flagC3 = false;
    private static boolean flagC4 = false;
    private static boolean flag = false;

    private static int mode6 = 0;
    private static boolean flagC7 = false;

    /** last reported code */
    private static int lastCode = 0;

    /**
     * Raised by incrementRefCount and lowered by releaseResources; the full teardown runs when it
     * reaches zero or less, and detachKeyListener uninstalls the key hook only at exactly zero.
     */
    private static int keyRefCount = 0;

    /**
     * Cached by getDefaultEncoding after the first detection; defaultEncodingKnown marks that it
     * was filled.
     */
    private static String defaultEncoding = "ISO-8859-1";

    private static boolean defaultEncodingKnown = false;

    /**
     * Value getCharacterEncoding returns; fixed by its first call, after which deferred stops any
     * change.
     */
    private static String encoding = "ISO-8859-1";

    private static boolean svrConnEnabled = false;

    private static int intValue = 1;

    /**
     * Returned as is by getParentNames and getChildNames.
     */
    private static String[] childNames = null;
    private static String[] parentNames = null;

    private static int asCount = 0;
    public static String localeTag = null;
    /**
     * localeNames, localeKeys, localeUrls and the alias and settings arrays below are parallel:
     * index i of each belongs to the same row of the locale table, and all have localeCount
     * entries.
     */
    private static String[] localeNames = null;
    private static String[] localeKeys = null;
    private static String[] localeUrls = null;
    private static String [] paramNames = null;
    private static String [] paramValues = null;
    private static String [] extraNames = null;
    private static String [] extraValues = null;
    public static boolean menuGroup = false;

    public static boolean sizeChanged = false;
    private static ObjectList helperList = null;

    private static String homePath = null;

    /**
     * Single KeyEventHook made by attachKeyListener where PlatformInfo.isPrintSupportedCached
     * holds; disposed and set to null by the last releaseResources call.
     */
    private static KeyEventHook keyHandler = null;

    private static boolean bottomHandle = false;

    private static long timeoutMs = 330;
    /**
     * Mode that hashName returns for licensed extended mode; setTimeout accepts only 2 or 3 for
     * it.
     */
    private static int modeValue = 3;

    private static boolean cropping = false;

    private static boolean logTag = true;

    private static boolean disposing = true;

    /**
     * List of lowercased keys, created on first use by setLocaleUrl and searched by checkMatch.
     */
    private static ObjectList display = null;
    /**
     * Created lazily by encodeToUpper or decodePassword and then shared by both; the last
     * releaseResources call disposes it.
     */
    private static Cipher cipher = null;
    private static boolean passwordSet = false;

    private static String password = null;

    public static String domain = null;

    public static String documentId = null;

    /**
     * Maps the hash code of a component, as text, to the document id found for it by getParentId.
     */
    public static ObjectList idStore = null;

    public static boolean flagD8 = false;
    public static boolean flagD9 = false;
    public static boolean flagJ = false;

    private static boolean ready = false;

    public static int defaultAutoLimitPdfMemory = 64;
    public static int smallLimit = 500 * 1024;
    public static int mediumLimit = 1 * 1024 * 1024;

    public static int defaultPdfResolution = 200;

    public static int pageSize = 32;

    public static int maxRetriesTen = 10;
    public static int defaultPdfPixelDepth = 24;

    public static boolean defaultAutoLimitPdfResolution = true;

    public static int maxFileSize = 10 * 1024 * 1024;

    public static boolean allowFiles = true;

    public static String tempPath = null;

    public static String rootPath = null;
    public static String dataPath = null;
    private static String placeholder = "<N>";
    private static KeyBindings annotations = null;

    private static int mode = 2;

    public static boolean copyEnabled = true;
    public static boolean saveEnabled = true;
    public static boolean viewEnabled = true;

    public static boolean cancelled = false;

    /** registered parent objects, keyed by name (see setParentObject) */
    public static ObjectList parentsHolder = new ObjectList("jiUtilParents");

    /** last parent lookup, cached */
    public static String cachedParentKey = null;
    public static Object cachedParent = null;

    /**
     * Maps a key to a two-element boolean array made by registerFlags; setFlag0 and setFlag1 write
     * the elements, isFlagSet and isSecondFlagSet read them. Every access locks this table.
     */
    private static Hashtable flagTable = new Hashtable();

    public static long lastEventTime = 0;

    private static String cachePath = null;

    /**
     * Held back by getFreeMemory: 16 MiB.
     */
    private static long minRetained = 16 * 1024 * 1024;
    /**
     * Budget getMemoryLimit falls back to, 8 MiB, where PlatformInfo reports no maximum memory.
     */
    private static long fallbackMemory = 8 * 1024 * 1024;

    public static boolean localesLoaded = false;

    /**
     * -1 until getCurrentYear first computes the year; afterwards that year is returned for the
     * rest of the run.
     */
    private static int cachedYear = -1;
    private static boolean localEnabled = false;
    public static boolean localeFlag = true;

    /**
     * Receives logMessage text; setRatio also copies the ratio into it when trace 7 is on.
     */
    public static TraceLog traceLog = new TraceLog();

    public static boolean serverMode = false;

    /**
     * Set by startWatchdog when it starts the GcTask thread; while it is non-null startWatchdog
     * starts no further thread.
     */
    public static Thread watchdogThread = null;
    public static long lastWatchdogTime = 0;

    private static boolean traceEnabled = false;

    private static boolean debugLog = false;

    static Object lock = new Object();
    public static byte[] fallbackData = null;
    public static byte[] extraData = null;
    public static String fallbackEncoding = null;
    private static int clientLevel = 0;
    public static boolean messageShown = false;
    private static boolean cgFlag = true;
    private static boolean cjFlag = false;
    private static boolean clLoaded = false;
    private static boolean cmFlag = true;
    private static boolean cnFlag = false;
    private static boolean cpFlag = false;
    /**
     * Result of the private workaround check, filled once by applyMozillaWorkaround and read back
     * by isMozillaWorkaround.
     */
    private static boolean mozillaWorkaround = false;
    private static boolean workaroundChecked = false;
    private static boolean mozillaAgent = false;
    private static boolean agentChecked = false;
    /**
     * Type names read by hasGifType; null makes it answer false.
     */
    private static String[] gifTypes = null;
    private static int localeCount = 0;
    private static String[] localeAliases = null;
    private static String[] localeSettingsA = null;
    private static String[] localeSettingsB = null;
    private static String[] localeSettingsC = null;
    private static String clientHostName = null;
    private static long maxSize = 16777216L;
    private static EventHub eventHub = new EventHub();

    private static boolean enabled = true;

    private static boolean checked = false;
    /**
     * Which of load and save are allowed: 0 allows load only, 1 save only, 2 both, as allowsLoad
     * and allowsSave read it. setErrorCode accepts only these three.
     */
    private static int errorCode = 2;
    private static long sizeLimit = 16777216L;
    private static boolean enabled7 = false;
    private static boolean optionsLogged = false;
    private static long memoryLimit = 16777216L;
    private static boolean deferred = false;

	public static boolean featureFlag = false;

	public static TimingRecord timings = new TimingRecord();

	public static int helpCount2 = 0;

	/**
	 * Accessed via {@link #setDebugFlag(boolean)} and {@link #getDebugFlag()}.
	 */
	private static boolean debugFlag = false;

	/**
	 * Lock held by dumpStackTrace so traces from different threads print one after another.
	 */
	static Object traceLock = new Object();
    /**
     * This is computed once during class initialization from the value memoryBudget has at that
     * moment. Later changes to memoryBudget are not reflected.
     */
    private static long quarterCount = GeneralUtil.memoryBudget / 4L;
    public static valritor.io.IoContext ioContext;
    public static long numPages = 0L;
    public static String openedAt = "";
    public static long openTime = 0L;
    public static long pageViews = 0L;
    public static int printCount = 0;
    public static int zoomAreaCount = 0;
    public static int zoomInCount = 0;
    public static int zoomOutCount = 0;
    public static int fitToWidthCount = 0;
    public static int fitToHeightCount = 0;
    public static int rotateClockwiseCount = 0;
    public static int rotateAntiClockwiseCount = 0;
    public static int burnAnnotationsOnCount = 0;
    public static int burnAnnotationsOffCount = 0;
    public static int invertOffCount = 0;
    public static int magnifierOnCount = 0;
    public static int twoPageCount = 0;
    public static int thumbsCount = 0;
    public static int thumbsWestCount = 0;
    public static int thumbsTopCount = 0;
    public static int thumbsEastCount = 0;
    public static int thumbsSouthCount = 0;
    public static int extraCount = 0;
    public static int eventCount = 0;
    public static long usageTimestamp = 0L;
    public static byte[] dataBuffer = null;
    /**
     * Cache of line-fill arrays keyed by the colour as text, made on demand by cachedLineFills and
     * emptied by resetColorCache.
     */
    private static ObjectList lineFillCache = null;
    private static boolean enabledFlag = false;
    private static int requestCounter = 1; // uniquifies generated file names
	public static int usageCount = 0;

    /**
     * Turns log manager trace 20 on or off together with serverMode, which initColorNames returns
     * and getLicenseName uses to add its "-server" part.
     */
    public static final void setClosed(boolean flag) {
        jiLogManager.setTrace(20, flag);
        serverMode = flag;
    }

    /**
     * Returns serverMode; computeMemoryLimitCore, dumpOptions and describePage pass this into
     * their version or budget choices.
     */
    public static final boolean initColorNames() {
        return serverMode;
    }

    public static final void logMessage(String message)  {
        traceLog.record(message);
    }

    public static final boolean isEnabled2() {
        return localeFlag;
    }

    public static final void setLocaleFlag(boolean value) {
        localeFlag = value;
    }

    public static final void setLocalEnabled(boolean value) {
        localEnabled = value;

    }

    public static final boolean hasLocale() {
        return localEnabled;
    }

    /**
     * The memoryLimit setting is in MiB: a value of 64 gives 67,108,864 bytes. Without a positive
     * setting, platforms with a known maximum get the JVM maximum capped at 50 MiB and others get
     * fallbackMemory. An exception in the platform branch is printed and leaves 0.
     */
    public static final long getMemoryLimit(String configName) {
        long lMem = 0;
        if (DocumentParameters.getLong(configName, DocumentParameters.memoryLimit) > 0) {
            lMem = DocumentParameters.getLong(configName, DocumentParameters.memoryLimit) * 1024 * 1024;
        }
        else {
            try {
                if (PlatformInfo.hasMaxMemory(configName)) {
                    lMem = Math.min(Runtime.getRuntime().maxMemory(), 50 * 1024 * 1024);
                }
                else {
                    lMem = GeneralUtil.fallbackMemory;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return lMem;
    }

    /**
     * Memory left after minRetained is held back: with 100 MiB of headroom from getMaxMemory the
     * result is 84 MiB. Headroom of 16 MiB or less gives 0, and a platform with no known maximum
     * gives 1, so the result is never negative.
     */
    public static final long getFreeMemory(String configName) {
        long n = 0;
        if (PlatformInfo.hasMaxMemory(configName)) {
            long total = getMaxMemory(configName);
            if (total > minRetained) {
                n = total - minRetained;
            }
        }
        else {
            n = 1;
        }
        return n;
    }

    /**
     * Headroom is the maximum heap minus what has been reserved plus what is free in it: max 256
     * MiB, total 100 MiB and free 30 MiB give 186 MiB. -1 where PlatformInfo reports no maximum.
     */
    public static final long getMaxMemory(String configName) {
        if (PlatformInfo.hasMaxMemory(configName)) {
            return Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
        }
        return -1;
    }

    public static final String getCachePath() {
        return cachePath;
    }

    public static final void setCachePath(String path) {
        cachePath = path;
    }

    /**
     * The counter list is locked while the key is removed so a concurrent update cannot
     * interleave; nothing happens while TextUtil.counterStore is null.
     */
    public static final void removeCounterEntry(String key) {
        if (TextUtil.counterStore != null ) {
            ObjectList d = getCounterStore();
            synchronized (d) {
                d.remove(key);
            }
        }
    }

    public static final String getLocaleName() {
        return DateUtil2.describeTimeDiff();
    }

    public static final String getTitle() {
        return placeholder;
    }

    /**
     * Writes each int as four bytes, most significant first, reading src[srcPos + i / 4]. For
     * example, 0x01020304 becomes 01 02 03 04. dstSize counts bytes, so dstSize / 4 ints are read.
     * dst must hold dstPos plus dstSize rounded up to a multiple of 4, or the last pass throws.
     */
    public static final void packIntsToBytes(int[] src, int srcPos, int srcLimit, byte[] dst, int dstPos, int dstSize) {
        // Source to big endian
        for (int i = 0; i < dstSize; i += 4) {
            int intVal = src[srcPos + i / 4];
            // The byte cast keeps only the low eight bits, so the top byte needs no mask even
            // though >> copies the sign bit into the upper bits.
            dst[dstPos + i] = (byte) (intVal >> 24);
            dst[dstPos + i + 1] = (byte) ((intVal >> 16) & 0xFF);
            dst[dstPos + i + 2] = (byte) ((intVal >> 8) & 0xFF);
            dst[dstPos + i + 3] = (byte) (intVal & 0xFF);
        }
    }

    /**
     * Adds rather than sets, so repeated calls accumulate until resetByteCount clears the total.
     */
    public static final void setTimestamp(long timestamp) {
        selectionMode += timestamp;
    }

    public static final void resetByteCount() {
        selectionMode = 0;
    }

    public static final long getByteCount() {
        return selectionMode;
    }

    /**
     * Stores the rate formatTimeRemaining divides by; trace 7 also records it in traceLog.
     */
    public static final void setRatio(double ratio) {
        secondsPerTick = ratio;
        if (jiLogManager.isTrace(7)) {
            traceLog.ratio = ratio;
        }
    }

    public final static double getRatio() {
        return secondsPerTick;
    }


    public static final void setFlagD(boolean value) {
        flagD8 = value;
    }

    public static final void setFlagE(boolean value) {
        flagD9 = value;
    }

    public static final void setFlagJ(boolean value) {
        flagJ = value;
    }

    public static final boolean isFlagJ() {
        return flagJ;
    }

    public static final void setDomain(String value) {
        domain = value;
    }

    public static final String getDomain() {
        return domain;
    }

    public static final boolean isAlwaysTrue() {
        return true;
    }

    /* Stores the encoded value of a name/value pair unless it is already stored. */
    public static final void setLocaleUrl(final String T, final String E) {
        try {
            // convertCase with mode 2 lowercases T, and checkMatch applies the same conversion, so
            // storing the same key twice adds it only once. Empty keys are ignored and any
            // exception is swallowed, leaving the list as it was.
            if (!isEmptyString(T) && !checkMatch(T, E)) {
                if (display == null) {
                    display = new ObjectList("jiUtilPasswords");
                }
                display.add(convertCase(T, 2, E));
            }
        }
        catch (Exception ex) { }
    }

    /**
     * Lowercases T the same way setLocaleUrl stored it, using E as the document id for
     * convertCase, and compares against each non-empty stored entry. False when nothing was stored
     * yet, when T is empty or on any exception.
     */
    public static final boolean checkMatch(final String T, final String E) {
        boolean match = false;
        try {
            if ((display != null) && !isEmptyString(T)) {
                String X = convertCase(T, 2, E);
                for (int i = 0; i < display.size(); i++) {
                    String temp = (String) display.get(i);
                    if (!isEmptyString(temp) && temp.equals(X)) {
                        match = true;
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {    }
        return match;
    }

    public static final boolean isAlwaysTrue2() {
        return true;
    }

    public static final boolean isLogEnabled() {
        return logTag;
    }

    public static final void setLogEnabled(boolean enabled) {
        logTag = enabled;
    }

    /**
     * Gives modeValue, 2 or 3, only when the extendedMode setting is on for the name and
     * Environment reports a licence; in every other case 2.
     */
    public static final int hashName(String name) {

        if (Params.isSet(DocumentParameters.extendedMode, name)) {
            if (Environment.isLicensed()) {
                return modeValue;
            }
        }
        return 2;
    }

    /**
     * The switch has no default, so any value other than 2 or 3 leaves modeValue unchanged.
     */
    public static final void setTimeout(int value) {
        switch (value) {
        case 2:
        case 3:
            modeValue = value;
        }
    }

    /**
     * True only when hashName gives more than 2, which needs extendedMode, a licence and an
     * earlier setTimeout(3).
     */
    public static final boolean isHigherMode(String name) {
        if (Params.isSet(DocumentParameters.extendedMode, name)) {
            if (Environment.isLicensed()) {
                return hashName(name) > 2;
            }
        }
        return false;
    }

    /**
     * For plugin targets on Java 1.3 or later, a missing viewer gives true, and an existing one is
     * tested by whether its class came from an extension loader or the shared context is ready.
     * Plugin targets on older Java give false. Other targets run the same viewer test only when
     * hasLocale or isContextReady holds, and a missing viewer then gives false.
     */
    public static final boolean isAvailable(String target) {
        if (PlatformInfo.usesPlugin(target)) {
            if (PlatformInfo.isJavaAtLeast(1, 3)) {
                DocumentViewer documentViewer = GeneralUtil.findParentObject(target);
                if (documentViewer != null) {
                    boolean b;
                    b = isExtensionLoader(documentViewer.getClass().getClassLoader()) || isStreamReady(getContext());
                    return b;
                }
                return true;
            }
        }
        else if (GeneralUtil.hasLocale() || GeneralUtil.isContextReady()) {
            DocumentViewer documentViewer = GeneralUtil.findParentObject(target);
            if (documentViewer != null) {
                boolean b;
                    b = isExtensionLoader(documentViewer.getClass().getClassLoader()) || isStreamReady(getContext());
                    return b;
            }
        }
        return false;
    }

    public static final long getTimeoutMs() {
        return timeoutMs;
    }

    public static final void setHFlag(boolean value) {
        TextUtil.enabled = value;
    }

    public static final boolean isAlwaysTrue4() {
        return true;
    }

    public static final boolean isTrueFlag() {
        return true;
    }

    /**
     * The blockOverride setting wins over blockUrls: with the override set the URL is never
     * blocked, whatever blockUrls says.
     */
    public static final boolean isBlockedUrl(String configName) {
        if (Params.isSet(DocumentParameters.blockOverride, configName)) {
            return false;
        }
        return DocumentParameters.getBoolean(configName, DocumentParameters.blockUrls);
    }

    /**
     * Fixes the base so computeMemoryLimitCore skips its platform default; a 2 MiB base gives
     * memoryBudget 31,457,280 and quarterN 7,864,320. quarterCount keeps the value it got at class
     * initialization.
     */
    public static final void setLongValue(final long value) {
        memoryInitialized = true;
        baseMemory = value;
        memoryBudget = 15 * baseMemory;
        quarterN = memoryBudget / 4;
    }

    public static final long getTimeout() {
        return quarterN;
    }

    public static final void setIntValue(int value) {
        intValue = value;
    }

    public static final int getPriority() {
        return intValue;
    }

    public static final String[] getParentNames() {
        return parentNames;
    }

    public static final String[] getChildNames() {
        return childNames;
    }

    /**
     * Checked in order: applet mode, then the viewerMode setting, then a professional edition,
     * else the plain prefix. The prefix names both the .gif and the .v1 resource that
     * loadPanelImage passes to ResourceLoader.
     */
    private static final String pickImagePrefix(final String target) {
        if (isAppletMode()) {
            return "v1rl";
        } else if (Params.isSet(DocumentParameters.viewerMode, target)) {
            return "vv";
        } else if (Environment.isProfessional(target)) {
            return "vlpro";
        }
        return "vl1";
    }

    /**
     * Method 1 fills TextUtil.cachedImage with the licence's primary key and method 2
     * TextUtil.placeholderImage with its secondary key; other values give null. Each image is
     * attempted at most once per run because the matching loaded flag is set in a finally block,
     * even when loading throws. Exceptions are printed and give null.
     */
    public final static Image loadPanelImage(final int method, final Component component,
                                             final LoadListener callback, final String target) {
        try {
            String prefix = pickImagePrefix(target);
            switch (method) {
            case 1:
                if (TextUtil.cachedImage == null && !TextUtil.imageLoaded) {
                    try {
                        TextUtil.cachedImage = ResourceLoader.loadImage(11, component, prefix + ".gif",
                                           prefix + '.' + "v1", callback,
                                           Environment.getLicense(target).getPrimaryKey(), target, true);
                    } finally {
                        // cachedImage still null with imageLoaded true is the failed-load state
                        // that isRestricted and getFileTagFor test for.
                        TextUtil.imageLoaded = true;
                    }
                }
                break;
            case 2:
                if (TextUtil.placeholderImage == null && !TextUtil.imageReady) {
                    try {
                        TextUtil.placeholderImage = ResourceLoader.loadImage(11, component, prefix + ".gif",
                                            prefix + '.' + "v1", callback,
                                           Environment.getLicense(target).getSecondaryKey(), target, true);
                    } finally {
                        TextUtil.imageReady = true;
                    }
                }
                return TextUtil.placeholderImage;
            default:
                return null;
            }
            return TextUtil.cachedImage;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static final boolean isAllowedUrl(String jar) {
        // Allowed only when imageSource is set and isBlockedUrl returns false for the jar.
        return imageSource && !isBlockedUrl(jar);
    }

    public static final boolean isAppletMode() {
        return active;
    }

    public static final void setJFlag(boolean value) {
        imageSource = value;
    }

    public static final void setActiveFlag(boolean R) {
        active = R;
    }

    public static final void incrementRefCount() {
        keyRefCount++;
    }

    public static final int getRefCount() {
        return keyRefCount;
    }

    /**
     * Releases the resources held for a client; the last release also
     * drops the shared handlers and clears the cache files.
     * @param target the client id
     */
    public static final void releaseResources(final String target) {
        // Per-client clean-up runs on every call: cookies and the log writer for this target are
        // dropped before the shared count is touched.
        if (jiLogManager.showClose) {
            jiLogManager.logText(target, "Release util resources");
        }
        try {
            CookieStore.release(target);
            // drop logging object
            jiLogManager.setLogWriter(target, null);
            // Decremented before the test, so the call that brings the count to zero, or below it
            // when releases outnumber increments, performs the full teardown.
            keyRefCount--;
            if (keyRefCount <= 0) {
                // Only the last release tears down the shared handlers, loaders, fonts, cipher, id
                // store and connections, starting with the key listener hook.
                detachKeyListener(target, (Component) null);
                // drop all static global handlers and processors
                if (keyHandler != null) {
                    keyHandler.dispose();
                    keyHandler = null;
                }
                if (helperList != null) {
                    helperList.clear();
                    helperList = null;
                }
                MessageDialogs.disposeAll();

                FilterRegistry.release(target);
                ResourceLoader.clear();
                ResourceLoader.release(target);

                Messages.release(target);

                resetImageCache();

                Messages.clear();
                FontFactory.release(target, true);
                if (cipher != null) {
                    cipher.dispose();
                    cipher = null;
                }
                if (idStore != null) {
                    idStore.clear();
                    idStore = null;
                }
                Connection2.release(target);
                contextLoader = null;
            }

            // The loader context is released on every call, not only on the last one.
            if (GeneralUtil.getContext() != null) {
                GeneralUtil.getContext().release();
            }

            CacheUtil.release(target);
            // release temp and cache directories if all were released
            if (keyRefCount <= 0) {
                if (jiLogManager.isTrace(21)) {
                    jiLogManager.logText(target, "Clear all cache files");
                }
                CacheDirectory.deleteAll();
                Params.clear();
            }
        }
        catch (Exception ex) { }
    }

    /**
    * @param errorCode error code encountered while processing
    */
    public static final void setCount(final int errorCode) {
        lastCode = errorCode;
    }

    /**
     * Repeated lookups of the same name are answered from cachedParent without touching the list.
     * A miss sets cachedParent to null, which turns the fast path off until the next hit. The
     * class lock is taken before the parentsHolder lock, the same order setParentObject uses.
     */
    public synchronized static final Object getParentObject(final String name) {
        if (cachedParentKey != null && name != null && cachedParent != null && cachedParentKey.equals(name)) {
            return cachedParent;
        }
        if (parentsHolder != null) {
            synchronized (parentsHolder) {
                cachedParent = parentsHolder.get(name);
                if (cachedParent == null) {
                    return null;
                }
                cachedParentKey = name;
                return cachedParent;
            }
        }
        jiLogManager.logText("Unknown", "getParent failed");
        return null;
    }

    /**
     * Falls back to the alternative name that DocumentViewer.initWheelHelper gives and logs which
     * name was used; objects under either name that are not viewers give null.
     */
    public static final DocumentViewer findParentObject(final String name) {
        Object obj = getParentObject(name);
        if (obj instanceof DocumentViewer) {
            return (DocumentViewer) obj;
        } else {
            String alt = DocumentViewer.initWheelHelper(name);
            if (alt != null) {
                obj = getParentObject(alt);
                if (obj instanceof DocumentViewer) {
                    jiLogManager.logText(alt, "Tried to find parent object for " + name + ", but resorted to " + alt);
                    return (DocumentViewer) obj;
                }
            }
            jiLogManager.logText(name, "Unable to find parent object for " + name);
        }
        return null;
    }

    /**
     * Both paths clear the one-entry cache afterwards so getParentObject cannot return the object
     * that was just replaced or removed. A null object removes the name; a null name with an
     * object only removes the null key.
     */
    public synchronized static final void setParentObject(final Object obj, final String name) {
        if (parentsHolder != null) {
           synchronized (parentsHolder) {
                if (obj == null) {
                    cachedParentKey = null;
                    cachedParent = null;
                    parentsHolder.remove(name);
                } else {
                    parentsHolder.remove(name);
                    if (name != null) {
                        parentsHolder.put(name, obj);
                    }
                }
            }
        }
        cachedParentKey = null;
        cachedParent = null;
    }

    /**
     * False when the restrictValues setting is off or the value is empty. When on, a missing
     * allowed list allows everything; otherwise the value must equal some allowed entry after both
     * are trimmed and lowercased, so " Tiff " in the list accepts "TIFF".
     */
    public static final boolean checkPrefix(final String value, final String name) {
        if (DocumentParameters.getBoolean(name, DocumentParameters.restrictValues) && !isEmptyString(value)) {
            if (DocumentParameters.getArray(name, DocumentParameters.allowedValues) != null) {
                boolean matching = false;
                String textBuf = trimmed(value.toLowerCase());
                for (int e = 0, len = DocumentParameters.getArray(name, DocumentParameters.allowedValues).length; e < len; e++) {
                    if (trimmed(Params.getItem(name, DocumentParameters.allowedValues, e)).toLowerCase().equals(textBuf)) {
                        matching = true;
                    }
                }
                return matching;
            }
            // defaults to allow if no restrictions are defined
            return true;
        }
        return false;
    }

    public static final boolean isFlagY() {
        return flagC7;
    }

    public static final void setClientIdSet(boolean value) {
        clientIdSet = value;
    }

    /**
     * The value argument is not consulted; the answer is the unlimitedMemory setting for the
     * configuration.
     */
    public static final boolean checkLocal(boolean value, String configName) {
        return DocumentParameters.getBoolean(configName, DocumentParameters.unlimitedMemory);
    }

    public static final void setCharCount(int value) {
        mode6 = value;
    }

    public static final int getCacheLevel() {
        return mode6;
    }

    /**
     * arg2 and arg3 are merged with OR before the core computation, so either one picks the
     * smaller budget on the branches that test it.
     */
    public static final long
    computeMemoryLimit(final int method, final boolean arg1, final boolean arg2, final boolean arg3, final String name) {
        return computeMemoryLimitCore(method, arg1, arg2 || arg3, name);
    }

    /** Works out the memory budget from the base size and the platform. */
    public static final long
    computeMemoryLimitCore(final int method, final boolean arg1, final boolean arg2, final String name) {
        // The first call picks the base, 2 MiB where a maximum memory is known and 1 MiB
        // elsewhere, unless setLongValue has already fixed it.
        if (!memoryInitialized) {
            memoryInitialized = true;
            if (PlatformInfo.hasMaxMemory(name)) {
                baseMemory = 2 * 1024 * 1024;
            } else {
                baseMemory = 1024 * 1024;
            }
        }
        long lMem = baseMemory;
        // Unlimited memory multiplies the base by 500: 1000 MiB with a 2 MiB base.
        if (GeneralUtil.checkLocal(arg1, name)) {
            lMem = baseMemory * 500;
        } else {
            // Large platforms with a known maximum get ten times the base, 20 MiB at 2 MiB, or
            // half the base while busy.
            if (PlatformInfo.isLargeMemoryPlatform(name) && PlatformInfo.hasMaxMemory(name)) {
                if (!GeneralUtil.busy) {
                    lMem = baseMemory * 10;
                } else {
                    lMem = baseMemory / 2;
                }
            } else if (PlatformInfo.isSmallMemoryPlatform(name)) {
                // On small platforms only method 6 halves the base; every other method keeps the
                // base as it is.
                if (method == 6) {
                    lMem = baseMemory / 2;
                }
            } else if (GeneralUtil.isNetscape()) {
                // Under the JvmInfo check the merged flag chooses one times the base instead of
                // ten.
                if (!arg2) {
                    lMem = baseMemory * 10;
                } else {
                    lMem = baseMemory;
                }
            } else {
                // Default branch: when not busy the merged flag chooses one times over ten times
                // the base; when busy, serverMode keeps the full base and otherwise it is halved.
                if (!GeneralUtil.busy) {
                    if (!arg2) {
                        lMem = baseMemory * 10;
                    } else {
                        lMem = baseMemory;
                    }
                } else {
                    if (GeneralUtil.initColorNames()) {
                        lMem = baseMemory;
                    } else {
                        lMem = baseMemory / 2;
                    }
                }
            }
        }
        return lMem;
    }

    public static final void setBusyFlag(boolean value) {
        busy = value;
    }

    /**
     * Same result as computeMemoryLimit with the same arguments.
     */
    public static final long
    computeMemoryLimitWide(final int method, final boolean arg1, final boolean arg2, final boolean arg3, final String name) {
        return computeMemoryLimit(method, arg1, arg2, arg3, name);
    }

    public static final void setImageSourceFlag(boolean value) {
        flagC4 = value;
    }

    public static final boolean isImageSource() {
        return flagC4;
    }

    public static final boolean isCertified() {
        return flagC3;
    }

    public static final void setFlagC3(boolean value) {
        flagC3 = value;
    }

    /**
     * A null dimension leaves the TextUtil defaults unchanged.
     */
    public static final void applyDimensions(final Dimension d) {
        if (d != null) {
            TextUtil.defaultWidth = d.width;
            TextUtil.defaultHeight = d.height;
        }
    }

    public static final void setThresholds(double a, double b) {
        threshold = a;
        secondaryThreshold = b;
    }

    public static final double getScaleX() {
        return threshold;
    }

    /**
     * Logs and then throws a RuntimeException when no cache directory is registered for the id, so
     * callers get a path or an exception, never null.
     */
    public static final String getCacheDirectory(String id) {
        CacheDirectory cd = CacheDirectory.getInstance(id);
        if (cd != null) {
            return cd.getPath();
        } else {
            jiLogManager.logText(id, "******* No cache path found");
            throw new RuntimeException("No cache path found for " + id);
        }
    }

    /**
     * Only false does anything: messages for the name are released, ResourceLoader2 is reset and
     * the image cache dropped so they reload on next use.
     */
    public static final void setClientFlag(final boolean n, final String name) {
        if (n == false) {
            Messages.release(name);
            ResourceLoader2.reset();
            resetImageCache();
        }
    }

    public static final void setCacheReady(final boolean ready) {
        cacheReady = ready;
    }

    public static final void setReadyFlag(final boolean value) {
        ready = value;
    }

    public static final boolean isReady() {
        return GeneralUtil.ready;
    }

    /**
     * True when the cache is marked ready or the cp flag is set.
     */
    public static final boolean isPassiveMode() {
        return cacheReady || isCpEnabled();
    }

    public static final void setCpFlag(boolean flag) {
        cpFlag = flag;
    }

    public static final boolean isCpEnabled() {
        return cpFlag;
    }

    public static final void setV2Flag(boolean flag) {
        cacheEnabled2 = flag;
    }

    public static final boolean isCacheEnabled() {
        return cacheEnabled2;
    }

    /**
     * The flag changes only when the key is exactly "skmok"; any other key, including null, is
     * ignored.
     */
    public static final void setSkmokFlag(boolean flag, String key) {
        if (key != null && key.equals("skmok")) {
            skmokEnabled = flag;
        }
    }

    public static final boolean isSkmokEnabled() {
        return skmokEnabled;
    }

    /**
     * Sets aborted only for the key "skmok1"; other keys are ignored.
     */
    public static final void setSkmok1Flag(boolean flag, String key) {
        if (key != null && key.equals("skmok1")) {
            aborted = flag;
        }
    }

    public static final String joinPrompts(String prompt1, String version, String prompt2) {
        return FileHandle.joinName(prompt1, version, prompt2);
    }

    /**
     * Three message lines, 247 to 249, each followed by a newline.
     */
    public static final String buildMessage(String variable) {
        return Messages.getMessage(247, variable) + "\n" + Messages.getMessage(248, variable) + "\n" + Messages.getMessage(249, variable) + "\n";
    }

    public static final void setClientLevel(int level) {
        clientLevel = level;
    }

    public static final int getClientLevel() {
        return clientLevel;
    }

    /**
     * The ruler's measurement units (rulerUnits, measurementUnits): 0 inches, 1 cm, 2 mm, 3 inches
     * and cm.
     */
    private static int unitCode = 0;

    public static final void setUnitCode(int code) {
        unitCode = code;
    }

    public static final void setLoggerFlag(boolean flag, String traceToken) {
        Environment2.getInstance(traceToken).setActive(flag);
    }

    public static final void setCgFlag(boolean flag) {
        cgFlag = flag;
    }

    public static final boolean isCjEnabled() {
        return cjFlag;
    }

    public static final void setCjFlag(boolean flag) {
        cjFlag = flag;
    }

    public static final void setCmFlag(boolean flag) {
        cmFlag = flag;
    }

    public static final boolean isCmEnabled() {
        return cmFlag;
    }

    public static final void setCnFlag(boolean flag) {
        cnFlag = flag;
    }

    public static final boolean isCgFlag() {
        return cgFlag;
    }

    public static final boolean isLoggingEnabled(String traceToken) {
        return Environment2.getInstance(traceToken).isEnabled();
    }

    /**
     * True only where PlatformInfo.isAppleJvm holds and the user.dir property, lowercased through
     * convertCase, contains the fixed word the code checks for; failures give false.
     */
    public static final boolean isNetscapeAgent(String traceToken) {
        boolean something = false;
        if (PlatformInfo.isAppleJvm(traceToken)) {
            try {
                String value = PlatformInfo.getSystemProperty("user.dir");
                if (value != null && convertCase(value, 1, traceToken).indexOf("netscape") >= 0) {
                    something = true;
                }
            } catch (Exception e) {
            }
        }
        return something;
    }

    /**
     * The platform checks are called for their results to be recorded elsewhere; their return
     * values are discarded here.
     */
    public static final void prepareAgent(String traceToken) {
        PlatformInfo.checkPrintSupport(traceToken);
        applyMozillaWorkaround(traceToken);
        PlatformInfo.isMacJava11(traceToken);
        PlatformInfo.isWindows4x(traceToken);
        PlatformInfo.isJava14OrLater(traceToken);
    }

    /**
     * Reads the security property once. workaroundChecked is set only when no exception occurs, so
     * a failing lookup is retried on the next call; under the JvmInfo check the lookup is skipped
     * and the flag stays false.
     */
    private static final boolean applyMozillaWorkaround(String traceToken) {
        Object unused = null;
        if (!workaroundChecked) {
            try {
                if (!isNetscape()) {
                    String value = SecurityProperties.lookup("mozilla.workaround", traceToken);
                    if (value != null && convertCase(value, 1, traceToken).indexOf("true") >= 0) {
                        mozillaWorkaround = true;
                    }
                }
                workaroundChecked = true;
            } catch (Exception e) {
            }
        }
        return mozillaWorkaround;
    }

    public static final boolean isMozillaWorkaround() {
        return mozillaWorkaround;
    }

    /**
     * Same once-only pattern as the workaround check, using the http.agent property; a failing
     * lookup is retried on the next call.
     */
    public static final boolean isMozillaAgent(String traceToken) {
        Object unused = null;
        if (!agentChecked) {
            try {
                if (!isNetscape()) {
                    String value = SecurityProperties.lookup("http.agent", traceToken);
                    if (value != null && convertCase(value, 1, traceToken).indexOf("mozilla") >= 0) {
                        mozillaAgent = true;
                    }
                }
                agentChecked = true;
            } catch (Exception e) {
            }
        }
        return mozillaAgent;
    }

    public static final boolean isX86(String traceToken) {
        return PlatformInfo.isX86(traceToken);
    }

    public static final boolean isCacheHit(String traceToken) {
        return Environment2.getInstance(traceToken).isAvailable();
    }

    public static final long getCacheLimit() {
        return cacheLimit;
    }

    /**
     * Always removes the child at index 0 until none remain; an exception stops the loop and
     * leaves the remaining children in place.
     */
    public static final void removeAllChildren(Container container, String traceToken) {
        if (container != null) {
            try {
                while (container.getComponentCount() > 0) {
                    container.remove(container.getComponent(0));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Case-insensitive match of any entry against "gif"; a null array, a null entry or no match
     * gives false.
     */
    public static final boolean hasGifType() {
        try {
            if (gifTypes != null) {
                for (int i = 0; i < gifTypes.length; i++) {
                    if (gifTypes[i].toLowerCase().equals("gif")) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static final void setAdEnabled(boolean flag) {
        active2 = flag;
    }

    public static final boolean isAdEnabled() {
        return active2;
    }

    /**
     * Builds the shared archive class loader once per run, synchronized on the class like
     * getContext and closeContext, so concurrent callers build at most one. Nothing happens when
     * jarClassLoader turns it off or the applet's own class loader is already an extension loader.
     * Any Throwable is handed to the log manager and leaves contextLoader null.
     */
    public static final synchronized void initContext(jiApplet applet) {
        try {
            if (contextLoader == null && applet != null) {
                boolean use = true;
                // jarClassLoader defaults to true; when ResourceLoader2 already reports this
                // instance loaded, the parameter is read again with a default of false, so an
                // absent parameter then turns the loader off.
                boolean value = parseBoolean(applet.getParameter("jarClassLoader"), true);
                if (value) {
                    try {
                        if (ResourceLoader2.checkLoaded(applet.getInstanceId(), false)) {
                            value = parseBoolean(applet.getParameter("jarClassLoader"), false);
                        }
                    } catch (Throwable th) {
                    }
                }
                if (jiLogManager.isTrace(34)) {
                    jiLogManager.logText(applet.getInstanceId(), "Using ext class loader: " + value);
                }
                if (value) {
                    try {
                        // Set before construction and cleared in the finally block so
                        // isContextReady answers true while the loader is being built.
                        loadingExtLoader = true;
                        if (!isExtensionLoader(applet.getClass().getClassLoader())) {
                            boolean cache = parseBoolean(applet.getParameter("cacheJarMem"), true);
                            parseBoolean(applet.getParameter("secureClassLoaderThread"), false);
                            String archive = null;
                            // The archive parameter names archive, cache_archive and cache-archive
                            // are tried in that order, and the first non-null value wins.
                            try {
                                archive = applet.getParameter("archive");
                            } catch (Exception e) {
                            }
                            if (archive == null) {
                                try {
                                    archive = applet.getParameter("cache_archive");
                                } catch (Exception e2) {
                                }
                            }
                            if (archive == null) {
                                try {
                                    archive = applet.getParameter("cache-archive");
                                } catch (Exception e3) {
                                }
                            }
                            // classpath.jars and acm.jars split on commas or semicolons with each
                            // token trimmed: "a.jar; b.jar" gives "a.jar" and "b.jar".
                            String classpathParam = applet.getParameter("classpath.jars");
                            String[] classpathJars = null;
                            if (!StringUtil.isEmpty(classpathParam)) {
                                StringTokenizer tokenizer = new StringTokenizer(classpathParam, ",;");
                                classpathJars = new String[tokenizer.countTokens()];
                                int index = 0;
                                while (tokenizer.hasMoreElements()) {
                                    String jar = tokenizer.nextToken();
                                    if (!StringUtil.isEmpty(jar)) {
                                        jar = jar.trim();
                                    }
                                    classpathJars[index++] = jar;
                                }
                            }
                            String ajJars = applet.getParameter("acm.jars");
                            String[] ajIncludes = null;
                            if (!StringUtil.isEmpty(ajJars)) {
                                StringTokenizer tokenizer2 = new StringTokenizer(ajJars, ",;");
                                ajIncludes = new String[tokenizer2.countTokens()];
                                int index2 = 0;
                                while (tokenizer2.hasMoreElements()) {
                                    String jar2 = tokenizer2.nextToken();
                                    if (!StringUtil.isEmpty(jar2)) {
                                        jar2 = jar2.trim();
                                    }
                                    ajIncludes[index2++] = jar2;
                                }
                            }
                            // Archive URLs resolve against the applet's code base. The loader is
                            // stored only after initialize returns, so a failure during setup
                            // leaves contextLoader unassigned.
                            URL[] archiveUrls = ArchiveUrls.parse(applet.getCodeBase(), archive, ArchiveUrls.DEFAULT_OPTIONS, null);
                            JarLoaderContext archiveLoader = new JarLoaderContext(applet.getClass(), archiveUrls, applet.getCodeBase(), cache, false);
                            archiveLoader.setClasspathJars(classpathJars);
                            archiveLoader.setAcmJars(ajIncludes);
                            archiveLoader.initialize();
                            contextLoader = archiveLoader;
                        }
                    } finally {
                        loadingExtLoader = false;
                    }
                }
            }
        } catch (Throwable th2) {
            jiLogManager.handleException(applet.getInstanceId(), th2);
        }
    }

    /**
     * Closes the shared loader when there is one and returns; it stays assigned after closing.
     * Without one, the context behind the ContextClassLoader that loaded owner is closed if it has
     * any.
     */
    public static final synchronized void closeContext(String traceToken, Object owner) {
        if (contextLoader != null) {
            if (jiLogManager.isTrace(34)) {
                jiLogManager.logText(traceToken, "Closing context ready for ACM clear");
            }
            contextLoader.close();
            return;
        }
        ClassLoader loader = owner.getClass().getClassLoader();
        if (loader instanceof ContextClassLoader) {
            LoaderContext context = ((ContextClassLoader) loader).getLoaderContext();
            if (context != null) {
                context.close();
            }
        }
    }

    private static final synchronized LoaderContext getContext() {
        return contextLoader;
    }

    /**
     * Synchronized like initContext, so it sees either a finished loader or the building flag.
     */
    public static final synchronized boolean isContextReady() {
        return contextLoader != null || loadingExtLoader;
    }

    /**
     * With no context the class comes from Class.forName; an empty name gives null, and
     * newInstance needs an accessible no-argument constructor.
     */
    public static final Object newInstanceOf(String className) throws Exception {
        Object result = null;
        LoaderContext context = null;
        Class newClass = null;
        if (className.length() > 0) {
            newClass = loadClassFrom(className, context, null);
            if (newClass != null) {
                result = newClass.newInstance();
            }
        }
        return result;
    }

    /**
     * Loads through the shared context when one exists, otherwise through Class.forName.
     */
    public static final Object newInstanceWith(String className, String traceToken) throws Exception {
        Object result = null;
        LoaderContext context = null;
        Class newClass = null;
        if (className.length() > 0) {
            newClass = loadClassFrom(className, getContext(), traceToken);
            if (newClass != null) {
                result = newClass.newInstance();
            }
        }
        return result;
    }

    public static final Class loadClassNamed(String className) throws ClassNotFoundException {
        return loadClassFrom(className, null, null);
    }

    public static final Class loadClassWith(String className, String traceToken) throws ClassNotFoundException {
        return loadClassFrom(className, getContext(), traceToken);
    }

    /**
     * With a context, the applet found by getApplet(traceToken) supplies the code base for the
     * LoadRequest, so such a call needs an applet registered under that token.
     */
    public static final Class loadClassFrom(String className, LoaderContext context, String traceToken) throws ClassNotFoundException {
        Class result = null;
        if (context != null) {
            Applet applet = getApplet(traceToken);
            result = context.getClassLoader(new CacheUtil.LoadRequest(traceToken, true, applet.getCodeBase(), null, applet), traceToken).loadClass(className);
        } else {
            result = Class.forName(className);
        }
        return result;
    }

    public static final void setClLoaded(boolean flag) {
        clLoaded = flag;
    }

    /**
     * The message shows only when the viewer cannot print, and messageShown records that it was
     * shown.
     */
    public static final void runGraphicAction(String title, String message, CompletionListener listener, String traceToken, DocumentViewer viewer) {
        if (!viewer.canPrint()) {
            MessageDialogs.showMessage(title, message, null, null, listener, traceToken, false);
            messageShown = true;
        }
    }

    /**
     * Types 1 to 3 map to messages 305 to 307; any other type, or a failure, gives message 308.
     * describePage passes the page number as the type.
     */
    public static final String getFallbackMessage(int type, String traceToken) {
        try {
            switch (type) {
                case 1:
                    return Messages.getMessage(305, traceToken);
                case 2:
                    return Messages.getMessage(306, traceToken);
                case 3:
                    return Messages.getMessage(307, traceToken);
                default:
                    return Messages.getMessage(308, traceToken);
            }
        } catch (Exception e) {
            return Messages.getMessage(308, traceToken);
        }
    }

    /**
     * Exceptions from the yield are swallowed.
     */
    public static final void yieldThread() {
        try {
            Thread.yield();
        } catch (Exception ex) {
        }
    }

    /**
     * Opens with the security check on, no Accept header and input not allowed.
     */
    public static final URLConnection openUrl(URL url, boolean disableCache, String traceToken) throws Exception {
        return openUrlWithHandler(url, null, disableCache, traceToken, null);
    }

    public static final URLConnection openUrlWithHandler(URL url, String handler, boolean disableCache, String traceToken, Connection2.Listener listener) throws Exception {
        return openUrlFull(url, handler, disableCache, false, traceToken, true, listener);
    }

    public static final URLConnection openUrlChecked(URL url, boolean disableCache, String traceToken, boolean checkSecurity) throws Exception {
        return openUrlFull(url, null, disableCache, false, traceToken, checkSecurity, null);
    }

    /**
     * The only opener that passes true for the flag ConnectionConfig keeps as enabled.
     */
    public static final URLConnection openUrlNoCache(URL url, boolean disableCache, String traceToken) throws Exception {
        return openUrlFull(url, null, disableCache, true, traceToken, true, null);
    }

    /**
     * Every public opener ends here; ConnectionConfig carries the trace token, security flag,
     * listener, Accept value and input flag for UrlOpener to read back while it sets the
     * connection up.
     */
    private static final URLConnection openUrlFull(URL url, String handler, boolean disableCache, boolean allowInput, String traceToken, boolean checkSecurity, Connection2.Listener listener) throws Exception {
        ConnectionConfig config = new ConnectionConfig(traceToken, checkSecurity, listener, handler, allowInput);
        return UrlOpener.open(url, disableCache, config);
    }

    /**
     * Adds the X-Client-Codebase header, quoted-printable encoded, to HTTP connections only. A
     * missing code base or any failure leaves the request unchanged, with a net trace line when
     * the code-base lookup throws.
     */
    public static final void setClientHeader(URLConnection connection, String traceToken) {
        if (connection != null && (connection instanceof HttpURLConnection)) {
            URL codebase = null;
            try {
                codebase = Environment.getBaseUrl(traceToken);
            } catch (Throwable th) {
                if (jiLogManager.isTraceNet()) {
                    jiLogManager.logText(traceToken, System.currentTimeMillis() + "> Net: Unable to retrieve client codebase");
                }
            }
            try {
                if (codebase != null) {
                    String value = codebase.toExternalForm();
                    if (!StringUtil.isEmpty(value)) {
                        connection.setRequestProperty("X-Client-Codebase", QuotedPrintable.encode(value));
                    }
                }
            } catch (Throwable th2) {
            }
        }
    }

    /**
     * True only when the document has parameters, a non-blank PRINT_ENABLED value, a host URL and
     * SAVE_ENABLED on; any missing part gives false.
     */
    public static final boolean isPrivacyBlocked(String traceToken) {
        DocumentParameters params = DocumentParameters.forDocument(traceToken);
        if (params != null && !isBlank(params.getValue(DocumentParameters.PRINT_ENABLED)) && Environment.isHostUrl(traceToken) && params.getFlag(DocumentParameters.SAVE_ENABLED)) {
            return true;
        }
        return false;
    }

    /**
     * True only when the document has parameters, a non-blank OPEN_ENABLED value and a local URL.
     */
    public static final boolean isFlaggedDocument(String traceToken) {
        DocumentParameters params = DocumentParameters.forDocument(traceToken);
        if (params != null && !isBlank(params.getValue(DocumentParameters.OPEN_ENABLED)) && Environment.isLocalUrl(traceToken)) {
            return true;
        }
        return false;
    }

    /**
     * Keeps the host of the URL text; non-URL text, a blank host and "-" leave clientHostName
     * unchanged.
     */
    public static final void setClientCodebase(String url) {
        String host = extractHost(url);
        if (!isBlank(host) && !host.equals("-")) {
            clientHostName = host;
        }
    }

    /**
     * "mac" on Mac OS, "uni" on any other non-Windows system, otherwise "win"; an exception also
     * leaves "win".
     */
    public static final String detectPlatform(String traceToken) {
        String result = "win";
        try {
            if (PlatformInfo.isMacOs(traceToken)) {
                result = "mac";
            } else if (!PlatformInfo.isMacOs(traceToken) && !PlatformInfo.isWindows()) {
                result = "uni";
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Returns the archive name of the matching locale table row, or null. In debugMode, which
     * initLocales sets when the table cannot be loaded, it returns null at once. A null locale
     * gives null.
     */
    public static final String getLocale(String locale, String traceToken) {
        if (locale == null) {
            return null;
        }
        if (TextUtil.debugMode) {
            return null;
        }
        try {
            String usLocale = locale.toLowerCase();
            if (usLocale != null) {
                // Chinese tags are normalised first: zh_hk and zh_mo fold into zh_tw and any other
                // zh variant into zh_cn. "ZH-hk" lowercases to "zh-hk", becomes "zh_hk" and then
                // "zh_tw".
                if (usLocale.startsWith("zh")) {
                    usLocale = usLocale.replace('-', '_');
                }
                if (usLocale.equals("zh_tw")) {
                    usLocale = "zh_tw";
                } else if (usLocale.equals("zh_hk")) {
                    usLocale = "zh_tw";
                } else if (usLocale.equals("zh_mo")) {
                    usLocale = "zh_tw";
                } else if (usLocale.startsWith("zh")) {
                    usLocale = "zh_cn";
                }
            }
            initLocales(traceToken);
            String result = findLocale(usLocale, traceToken);
            // Fallbacks after a miss: hyphens become underscores, then only the part before the
            // first underscore is tried, so "pt-br" tries "pt-br", "pt_br" and finally "pt".
            if (result == null) {
                if (usLocale.indexOf("-") > -1) {
                    usLocale = usLocale.replace('-', '_');
                    result = findLocale(usLocale, traceToken);
                }
                if (result == null) {
                    int index = usLocale.indexOf('_');
                    if (index > -1) {
                        result = findLocale(usLocale.substring(0, index), traceToken);
                    }
                }
            }
            return result;
        } catch (Exception e2) {
            jiLogManager.handleException(traceToken, e2);
            return null;
        }
    }

    /**
     * Linear search over the lowercased keys. A hit always applies setting A, then B on Mac OS or
     * C on other non-Windows systems, records the row name in localeTag and returns the archive
     * name from the url column.
     */
    private static final String findLocale(String usLocale, String traceToken) {
        try {
            for (int i = 0; i < localeCount; i++) {
                if (localeKeys[i].equals(usLocale)) {
                    String archiveUrl = extractJarName(localeUrls[i]);
                    applyLocaleSetting(localeSettingsA[i]);
                    if (PlatformInfo.isMacOs(traceToken)) {
                        applyLocaleSetting(localeSettingsB[i]);
                    } else if (!PlatformInfo.isMacOs(traceToken) && !PlatformInfo.isWindows()) {
                        applyLocaleSetting(localeSettingsC[i]);
                    }
                    localeTag = localeNames[i];
                    return archiveUrl;
                }
            }
            return null;
        } catch (Exception e2) {
            jiLogManager.handleException(traceToken, e2);
            return null;
        }
    }

    /**
     * Keeps the last path segment up to its first dot: "lib/de.v1" gives "de". A segment without a
     * dot makes substring throw, which findLocale's catch turns into null.
     */
    private static final String extractJarName(String path) {
        String key = "test.v1";
        int index = path.lastIndexOf("/");
        if (index >= 0) {
            key = path.substring(index + 1);
            key = key.substring(0, key.indexOf("."));
        } else {
            key = path.substring(0, path.indexOf("."));
        }
        return key;
    }

    public static final void setLocaleData(byte[] data) {
        cachedBytes = data;
    }

    public static final void setFallbackData(byte[] data, String encoding) {
        fallbackData = data;
        fallbackEncoding = encoding;
    }

    public static final void setSecondaryData(byte[] data) {
        extraData = data;
    }

    /**
     * Loads locals.txt through ResourceLoader only when no bytes were supplied, then parses them
     * on every call. Null bytes or an exception set debugMode, which stops later attempts and
     * makes getLocale return null. Returns the exception text on failure, otherwise null.
     */
    public static final String initLocales(String traceToken) {
        try {
            if (!TextUtil.debugMode) {
                AnnotationManager pData = new AnnotationManager();
                if (cachedBytes == null) {
                    cachedBytes = ResourceLoader.load(10, "locals.txt", Environment.getBaseUrl(), 3, null, null, traceToken, pData);
                }
                if (cachedBytes != null) {
                    loadLocaleTable(cachedBytes);
                } else {
                    TextUtil.debugMode = true;
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            TextUtil.debugMode = true;
            e.printStackTrace();
            return e.toString();
        }
    }

    private static final void loadLocaleTable(byte[] data) {
        try {
            ObjectList pNames = new ObjectList("jiUtil2");
            ObjectList pKeys = new ObjectList("jiUtil3");
            ObjectList pAliases = new ObjectList("jiUtil4");
            ObjectList pUrls = new ObjectList("jiUtil5");
            ObjectList pSettingsA = new ObjectList("jiUtil6");
            ObjectList pSettingsB = new ObjectList("jiUtil7");
            ObjectList pSettingsC = new ObjectList("jiUtil8");
            // Newline bytes become commas and other control bytes spaces, in the caller's array,
            // so every line feeds seven comma-separated fields into one token stream.
            for (int i = 0; i < data.length; i++) {
                if (data[i] == 10) {
                    data[i] = 44;
                } else if (data[i] < 32) {
                    data[i] = 32;
                }
            }
            StringTokenizer st = new StringTokenizer(new String(data), ",");
            int tokenCount = st.countTokens();
            String name = null;
            String key = null;
            String alias = null;
            String url = null;
            String settingA = null;
            String settingB = null;
            String settingC = null;
            // Fields come seven at a time: name, key, alias, url and three settings, each the text
            // between the first pair of double quotes. A field without such a pair gives null,
            // which prints the row number and ends the parse; rows read before it are kept.
            for (int i2 = 0; i2 < tokenCount; i2 += 7) {
                try {
                    name = extractQuoted(st.nextToken());
                    key = extractQuoted(st.nextToken());
                    alias = extractQuoted(st.nextToken());
                    url = extractQuoted(st.nextToken());
                    settingA = extractQuoted(st.nextToken());
                    settingB = extractQuoted(st.nextToken());
                    settingC = extractQuoted(st.nextToken());
                } catch (Exception e) {
                }
                if (name == null || key == null || alias == null || url == null || settingA == null || settingB == null || settingC == null) {
                    System.out.println("Incorrect file format: line " + ((i2 / 7) + 1));
                    System.out.println(name + ", " + key + ", " + alias + ", " + url + ", " + settingA + ", " + settingB + ", " + settingC);
                    break;
                }
                pNames.add(name);
                pKeys.add(key);
                pAliases.add(alias);
                pUrls.add(url);
                pSettingsA.add(settingA);
                pSettingsB.add(settingB);
                pSettingsC.add(settingC);
            }
            // Keys are lowercased so findLocale can compare them with the lowercased request.
            localeCount = pNames.size();
            if (localeCount > 0) {
                localeNames = new String[localeCount];
                localeKeys = new String[localeCount];
                localeUrls = new String[localeCount];
                localeAliases = new String[localeCount];
                localeSettingsA = new String[localeCount];
                localeSettingsB = new String[localeCount];
                localeSettingsC = new String[localeCount];
                for (int i3 = 0; i3 < localeCount; i3++) {
                    localeNames[i3] = (String) pNames.get(i3);
                    localeKeys[i3] = (String) pKeys.get(i3);
                    if (localeKeys[i3] != null) {
                        localeKeys[i3] = localeKeys[i3].toLowerCase();
                    }
                    localeAliases[i3] = (String) pAliases.get(i3);
                    localeUrls[i3] = (String) pUrls.get(i3);
                    localeSettingsA[i3] = (String) pSettingsA.get(i3);
                    localeSettingsB[i3] = (String) pSettingsB.get(i3);
                    localeSettingsC[i3] = (String) pSettingsC.get(i3);
                }
            }
            localesLoaded = true;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Text between the first two double quotes: "\"de\"," gives "de". A token without two quotes
     * gives null.
     */
    private static final String extractQuoted(String token) {
        String result = null;
        if (token != null) {
            int ind1 = token.indexOf("\"");
            if (ind1 >= 0) {
                String a1 = token.substring(ind1 + 1);
                int ind2 = a1.indexOf("\"");
                if (ind2 >= 0) {
                    result = a1.substring(0, ind2);
                }
            }
        }
        return result;
    }

    /**
     * Formats the specified length to show the kbytes or mbytes value
     */
    public static final String formatSize(long len, String tag) {
        int r100;
        String t = null;
        String ret = null;

        // Hundredths are truncated and padded with a zero below ten: 1,536 bytes gives "1.50",
        // 1,100 gives "1.07", an exact 2,048 gives "2". Only byte counts get a space before their
        // unit text.
        if (len < 1024) {
            ret = "" + len + " " + Messages.getText(312, tag);
        } else if (len < 1024 * 1024) {
            long kb = len / 1024;
            r100 = (int)((100 * (len - (kb * 1024))) / 1024);

            if (r100 < 10) {
                if (r100 != 0) {
                    ret = kb + ".0" + r100;
                } else {
                    ret = "" + kb;
                }
            } else {
                ret = kb + "." + r100;
            }

            ret += Messages.getText(313, tag);
        } else {
            long mb = len / (1024 * 1024);
            long rem = (len - (mb * 1024 * 1024));
            int r1 = (int)rem;
            // rem is below 1 MiB, so the int cast is exact and 100 * r1 stays below 104,857,600,
            // well inside int range.
            r100 = (100 * r1) / (1024 * 1024);

            if (r100 < 10) {
                if (r100 != 0) {
                    ret = mb + ".0" + r100;
                } else {
                    ret = "" + mb;
                }
            } else {
                ret = mb + "." + r100;
            }

            ret += Messages.getText(314, tag);
        }

        return ret;
    }

    /**
     * Formats the specified length to show the kbytes or mbytes value
     */
    public static final String formatSizeShort(long len, String tag) {
        int r100;
        String t = null;
        String ret = null;

        if (len < 1024) {
            ret = "" + len + " " + Messages.getText(312, tag);
        } else if (len < 1024 * 1024) {
            // Kilobytes show no decimals here: 1,536 bytes gives "1" followed by the unit text.
            long kb = len / 1024;
            ret = kb + Messages.getText(313, tag);
        } else {
            long mb = len / (1024 * 1024);
            long rem = (len - (mb * 1024 * 1024));
            int r1 = (int)rem;
            r100 = (100 * r1) / (1024 * 1024);

            if (r100 < 10) {
                if (r100 != 0) {
                    ret = mb + ".0" + r100;
                } else {
                    ret = "" + mb;
                }
            } else {
                ret = mb + "." + r100;
            }

            ret += Messages.getText(314, tag);
        }

        return ret;
    }


    /**
     * Matches text against a pattern in which '*' matches any run of characters
     * and '?' matches any single character.
     */
    public static final boolean matchesWildcard(String text, String wild) {
        // t is the pattern position while w walks the text. A '*' retries the rest of the pattern
        // against every remaining suffix: "a*c" against "abc" tries "bc", then "c", which matches.
        // An empty text matches an empty or all-star pattern only.
        int t = 0;
        char tc, wc;

        for(int w = 0; w < text.length(); w++) {
            if(t >= wild.length())
                return false;

            wc = wild.charAt(t);
            tc = text.charAt(w);

            switch(wc) {
                case '?' : {
                    t++;
                    break;
                }
                case '*' : {
                    if(t >= wild.length() - 1) {
                        // Remaining wild is just '*' so OK
                        return true;
                    } else {
                        for(int i = w; i < text.length(); i++) {
                            if(matchesWildcard(text.substring(i), wild.substring(t + 1))) {
                                return true;
                            }
                        }

                        return false;
                    }
                }
                default : {
                    if(tc == wc) {
                        t++;
                    } else {
                        return false;
                    }
                }
            }
        }

        // End of Match, If wild has remaining '*' characters, these are OK, otherwise NOT OK!
        int i = t;

        while(i < wild.length() && wild.charAt(i) == '*') i++;

        if(i == wild.length()) {
            // OK!
            return true;
        }

        // NOT OK!
        return false;
    }


    /**
     * With '#', '@' or '*' in the pattern the lengths must be equal, and each position must be
     * identical, a digit under '#', a non-digit under '@', or anything under '*'. "v1.2" matches
     * "v#.#" but "v1.23" fails on length. Unlike matchesWildcard, '*' stands for exactly one
     * character. Without these marks it is plain equality.
     */
    public static final boolean checkAgent(String val, String wildcard) {

        if(wildcard.indexOf("#") >= 0 || wildcard.indexOf("@") >= 0 || wildcard.indexOf("*") >= 0) {
            int i = 0;
            char c, c1;

            if(val.length() != wildcard.length()) {
                return false;
            }

            char[] val1 = val.toCharArray();
            char[] wc = wildcard.toCharArray();

            while(i < val.length()) {

                if(val1[i] == wc[i]) {
                    // same char, so OK
                } else {
                    if(wc[i] == '#') {
                        // check value is digit
                        if(Character.isDigit(val1[i])) {
                            // valid

                        } else {
                            // invalid agent string
                            return false;
                        }
                    } else if(wc[i] == '@') {
                        // check value is not digit
                        if(Character.isDigit(val1[i])) {
                            return false;
                        } else {
                            // valid
                        }
                    } else {
                        // not '#' or '@' so must be same
                        if(wc[i] == '*') {
                            // wildcard, so it matches anything
                        } else {
                            return false;
                        }
                    }
                }

                i++;
            }

            return true;
        }

        // No tags so check for equality
        if(val.equals(wildcard)) {
            return true;
        }

        // Not even equal
        return false;
    }



    /**
     * Keeps the alpha byte and replaces each colour channel c by 255 - c: 0x80FF0010 becomes
     * 0x8000FFEF.
     */
    public static final int invertRgb(int col) {
        int alpha = col & 0xFF000000;

        int r = (col & 0xFF0000) >> 16;
        int g = (col & 0xFF00) >> 8;
        int b = col & 0xFF;

        return alpha | ((255 - r) << 16) | ((255 - g) << 8) | (255 - b);
    }

    /**
     * Color(int) ignores the alpha bits, so the result is always opaque.
     */
    public static final Color invertColor(Color col) {
        return new Color(invertRgb(col.getRGB()));
    }

    /**
     * Folds into [0, 360): 725 gives 5, -30 gives 330.
     */
    public static final double normalizeAngle(double angle) {
        while (angle >= 360) angle -= 360;

        while (angle < 0) angle += 360;

        return angle;
    }

    /**
     * Exact quarter turns keep their value modulo 360, so -90 gives 270 and 450 gives 90; any
     * other angle gives 0 instead of being rounded to the nearest quarter.
     */
    public static final int normalizeRotation2(int angle) {
        // Ensure angle is >ve
        while (angle < 0) angle += 360;

        // Now drop down to 0, 90, 180, 270
        int ang2 = angle % 360;

        switch (ang2) {
        case 0:
            return 0;

        case 90:
            return 90;

        case 180:
            return 180;

        case 270:
            return 270;
        }

        return 0;
    }

    /**
     * With getPreDecimal the text up to the first dot is kept: "12.7" becomes "12". A leading dot
     * is left alone because the dot must be past index 0, so ".5" goes to the two-argument parser
     * unchanged. Null and empty give the default.
     */
    public static final int parseIntOrDefault(String s, int defval, boolean getPreDecimal) {
        if (s == null) return defval;

        if (s.length() == 0) return defval;

        if (getPreDecimal) {
            // Find first decimal
            int pos = s.indexOf(".");

            if (pos > 0) s = s.substring(0, pos);
        }

        return parseIntOrDefault(s, defval);
    }

    /**
     * Reads LOCAL_SETTING for local use and NORMAL_SETTING otherwise.
     */
    public static final int lookupMode(boolean bLocal, String storeName) {
        int ret;

        if (!bLocal) {
            ret = DocumentParameters.getInt(storeName, DocumentParameters.NORMAL_SETTING);
        } else {
            ret = DocumentParameters.getInt(storeName, DocumentParameters.LOCAL_SETTING);
        }

        return ret;
    }


    public static final boolean allowsLoad() {
        if (errorCode == 0) return true;

        if (errorCode == 2) return true;

        return false;
    }

    public static final boolean allowsSave() {
        if (errorCode == 1) return true;

        if (errorCode == 2) return true;

        return false;
    }

    /**
     * Values other than 0, 1 and 2 are ignored.
     */
    public static final void setErrorCode(int newcode) {
        if (newcode == 0 || newcode == 1 || newcode == 2) {
            errorCode = newcode;
        }
    }

    /**
     * The error dialog appears only on the first call, marked by errorShown, but an Exception is
     * thrown on every call. Without a message the text is "<name> not found"; with one, replaceTag
     * inside it is replaced by the file name, and the first call also appends a fixed hint line,
     * which the thrown exception then carries too.
     */
    public static final void reportMissingFile(String fileName, String replaceTag, String msg, String tag) throws Exception {
        // Use the replace tag as the name when no file name is given
        String fileName2 = fileName;
        if (fileName2 == null) fileName2 = replaceTag;

        if (!errorShown) {
            if (msg == null) {
                msg = fileName2 + " not found";
            } else {
                if (fileName != null) {
                    msg = replace(msg, replaceTag, fileName);
                }
            }


            msg += "\n\nPlease ensure the above file exists before using this version of viewONE";

            MessageDialogs.showError(msg, null, tag);

            errorShown = true;
        }

        if (msg == null)
            throw new Exception(fileName2 + " not found");
        else
            throw new Exception(msg);
    }

    /**
     * Drops every character Character.isISOControl accepts: "a\tb\n" gives "ab".
     */
    public static final String cleanLine(String str) {
        StringBuffer sb = new StringBuffer();

        char[] chars = str.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            if (!Character.isISOControl(chars[i])) {
                sb.append(chars[i]);
            }
        }
        
        return sb.toString();
    }

    /**
     * Strips spaces at both ends, then keeps characters whose low eight bits exceed 32 and that
     * are not '.', '/' or '\\': " my.file/x " gives "myfilex". Because only the low byte is
     * tested, a character such as U+0120 is dropped as well. Null stays null.
     */
    public static final String sanitizeName(String fileName) {
        String filename2 = fileName;

        try {
            if (filename2 != null) {
                // Remove any leading and trailing spaces
                while (filename2.startsWith(" ")) {
                    filename2 = filename2.substring(1);
                }

                while (filename2.endsWith(" ")) {
                    filename2 = filename2.substring(0, filename2.length() - 1);
                }

                if (filename2 != null) {
                    char[] arr = filename2.toCharArray();
                    filename2 = "";

                    for (int i = 0; i < arr.length; i++) {
                        // Remove invalid filename chars
                        // Any char value up to 32 (' '), '\', '.', or '/' fail!

                        if ((arr[i] & 0xFF) > 32 && arr[i] != '.' && arr[i] != '/' && arr[i] != '\\') {
                            filename2 += arr[i];
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return filename2;
    }

    /**
     * Upper-cases the first character only: "hello" gives "Hello". An empty string throws inside,
     * and the catch returns it unchanged.
     */
    public static final String capitalize(String val) {
        String ret = val;

        try {
            if (ret != null) {
                ret = val.toUpperCase().substring(0, 1) + val.substring(1);
            }
        } catch (Exception e) {
        }

        return ret;
    }


    /**
     * Opens with caching off. Null stands for every failure as well as for no connection or a zero
     * or unknown length; a negative content_len asks the server for the length first.
     */
    public static final byte[] readUrl(URL url, CompletionListener monitor, int content_len, String tag) throws Exception {
        byte[] ret = null;

        try {

            if (jiLogManager.isTraceNet()) {
                jiLogManager.logText(tag, "URL: URLFile " + url + "...");
            }

            URLConnection connection = openUrl(url, true, tag);

            if (connection == null) return null;

            if (content_len < 0) {
                content_len = getContentLength(connection, tag);
            }

            if (content_len <= 0) {
                return null;
            }

            ret = readConnection(connection, monitor, content_len, url.toString(), null, tag);

        } catch (Exception e) {
            return null;
        }

        return ret;
    }

    /**
     * The HTTP connection is disconnected in the finally block whatever the length lookup does;
     * every failure gives 0.
     */
    public static final int fetchUrlSize(URL url, String tag, String origToken) throws Exception {
        int ret = 0;

        try {
            if (jiLogManager.isTraceNet()) {
                jiLogManager.logText(tag, "(" + origToken + ") URL: Retieving URL Size...");
            }

            URLConnection connection = openUrl(url, true, tag);

            if (connection == null) return 0;

            try {
                ret = getContentLength(connection, tag);
            } finally {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        } catch (Exception e) {
            return 0;
        }

        return ret;
    }


    /**
     * Every pixel whose RGB equals from, and every pixel with a zero alpha byte, becomes to with
     * the alpha bits OR'd in, so alpha must already sit in the top byte, such as 0xFF000000. w and
     * h only guard against empty input; the whole array is scanned. Returns whether any pixel
     * changed.
     */
    public static final boolean recolorPixels(int[] pix, int w, int h, Color from, Color to, int alpha) {
        boolean ret = false;

        try {
            if (pix != null && w > 0 && h > 0) {
                int cfrom = from.getRGB() & 0x00FFFFFF;
                int cto = to.getRGB() & 0x00FFFFFF;

                for (int i = 0; i < pix.length; i++) {
                    if ((pix[i] & 0x00FFFFFF) == cfrom) {
                        pix[i] = alpha | cto;
                        ret = true;
                    } else if ((pix[i] & 0xFF000000) == 0) {
                        // Transparent pixel
                        pix[i] = alpha | cto;
                        ret = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Reads the length through NetUtil with its second flag set.
     */
    public static final int getContentLength(URLConnection c, String tag) throws Exception {
        return NetUtil.getContentLength(c, true, tag);
    }


    /**
     * Trims the result to the bytes actually read, as the seven-argument form does with trim_array
     * set.
     */
    public static final byte[] readConnection(URLConnection connection, CompletionListener monitor, int content_len, String tag1, String tag2, String tag3) throws Exception {
        return readConnection(connection, monitor, content_len, tag1, tag2, tag3, true);
    }


    /**
     * This method reads the specified URLConnection 'c'.
     * If tag2 is non-null, then the data is written to the file indicated by tag2.
     * If tag2 is null, then the data is returned as a byte array.
     * If content_len is negative, then the content-length field is read from the response header,
     * otherwise the specified content length is used.
     */
    public static final byte[] readConnection(URLConnection connection, CompletionListener monitor, int content_len1, String tag1, String tag2, String tag3, boolean trim_array) throws Exception {
        // Set once event 9 is sent so the warning goes out at most once; the finally block then
        // answers it with event 10.
        boolean warningIssued = false;
        byte[] ret = null;

        int readWarningTime = DocumentParameters.getInt(tag3, DocumentParameters.READ_WARNING_TIME);
        long readStart = System.currentTimeMillis();

        int total = 0;
        int read = 0;

        int content_len = content_len1;

        boolean process_completed = false;

        if (jiLogManager.isTraceNet()) {
            jiLogManager.logText(tag3, "Connection: Reading connection...");

            jiLogManager.logText(tag3, "Connection: Retrieving " + tag1 + "...");
        }

        if (content_len < 0) {
            content_len = getContentLength(connection, tag3);
        }

        if (jiLogManager.isTraceNet()) {
            jiLogManager.logText(tag3, "Connection: Retrieving " + content_len + " bytes...");
        }

        byte[] data = null;
        int wait = 0;
        FileHandle outFile = null;
        InputStream istr = null;

        try {
            int MINREAD = 2048;
            final int MAXREAD = MINREAD * 50;
            int BLOCK_SIZE = MINREAD;
            int fastTransferCount = 0;

            int t1 = DocumentParameters.getInt(tag3, DocumentParameters.READ_WARNING_TIME);
            if (tag2 != null) outFile = new FileHandle(tag2, true, false, 0, false, false, tag3);

            int simulatedDelay = DocumentParameters.getInt(tag3, DocumentParameters.SIMULATED_DELAY);

            if (simulatedDelay > 0) {
                jiLogManager.logText(tag3, "> readFromConnection(): Applying simulated delay to resource file of " + simulatedDelay + " milliseconds");
            }

            while (!process_completed) {
                process_completed = true;

                // In memory with trim_array, data is one array of content_len bytes that the reads
                // fill in place; otherwise it is a block buffer of BLOCK_SIZE bytes, 2,048 at
                // first.
                if (outFile == null && trim_array) {
                    data = new byte[content_len];
                } else {
                    data = new byte[BLOCK_SIZE];
                }

                if (data != null) {
                    if (jiLogManager.isTraceNet()) {
                        jiLogManager.logText(tag3, "Retrieving...");
                    }

                    istr = connection.getInputStream();

                    read = 0;
                    total = 0;

                    if (istr != null) {
                        long t = System.currentTimeMillis();

                        // l is the byte target: the array length in memory, content_len for a
                        // file. A progress event is due after about one percent, l / 100 bytes,
                        // has been read.
                        int l = (outFile == null) ? data.length : content_len;

                        int limit = l / 100;
                        int count = limit;

                        // Stops at l bytes or the end of the stream. In memory the block is
                        // clipped to the room left so a read cannot write past the array.
                        while (total < l && read >= 0) {
                            if (outFile == null) {
                                BLOCK_SIZE = Math.min(BLOCK_SIZE, data.length - total);

                                read = istr.read(data, total, BLOCK_SIZE);
                            } else {
                                read = istr.read(data, 0, BLOCK_SIZE);
                            }

                            // Simulate delay
                            if (simulatedDelay > 0) {
                                jiLogManager.logText(tag3, "> readFromConnection(): Simulated delay " + simulatedDelay + " milliseconds");

                                if (jiLogManager.monitorWaitLoops) {
                                    jiLogManager.logText(tag3, "RFC Sleep2...");
                                }

                                StringUtil.sleepWithLog(simulatedDelay, 59, tag3);

                                if (jiLogManager.monitorWaitLoops) {
                                    jiLogManager.logText(tag3, "RFC Sleep2a...");
                                }
                            }


                            if (read > 0) {
                                if (outFile != null) {
                                    outFile.write(data, 0, read);
                                }

                                total += read;

                                count -= read;
                            }

                            // Simulate SLOW inputStream
                            if (DocumentParameters.getBoolean(tag3, DocumentParameters.SIMULATE_SLOW_READ)) {
                                StringUtil.sleepWithLog(100, 35, tag3);
                            }

                            // If necessary issue a timeout warning
                            if (System.currentTimeMillis() - t < 400 && read >= BLOCK_SIZE) {
                                fastTransferCount++;
                            } else {
                                fastTransferCount = 0;

                                // Past the READ_WARNING_TIME setting, event 9 goes out once, only
                                // for bodies over 2 KiB; the finally block sends event 10 to end
                                // it.
                                if (System.currentTimeMillis() - readStart > t1) {
                                    // Fire timeout warning (only once)
                                    if (!warningIssued && content_len > MINREAD) {
                                        try {
                                            if (monitor != null) monitor.onCompletion(new Event2(monitor, 9, ""));

                                            warningIssued = true;
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }

                            // A read that filled its block within 400 ms of t, taken once before
                            // the loop, counts as fast. More than three fast reads in a row double
                            // BLOCK_SIZE up to MAXREAD, 102,400 bytes; anything else halves it
                            // down to MINREAD, 2,048.
                            if (fastTransferCount > 3) {
                                BLOCK_SIZE = Math.min(MAXREAD, BLOCK_SIZE * 2);

                                // Only the file path resizes the buffer; in memory data keeps its
                                // full size because reads land at offset total.
                                if (outFile != null) {
                                    if (data.length != BLOCK_SIZE) {
                                        data = new byte[BLOCK_SIZE];
                                    }
                                }
                            } else {
                                BLOCK_SIZE = Math.max(BLOCK_SIZE / 2, MINREAD);

                                if (outFile != null) {
                                    if (data.length != BLOCK_SIZE) {
                                        data = new byte[BLOCK_SIZE];
                                    }
                                }
                            }

                            try {
                                // Events 4 and 14 carry the percentage read, such as "50" for
                                // 25,000 of 50,000 bytes, sent once count has dropped to zero or
                                // below.
                                if (content_len > MINREAD) {
                                    if (count <= 0) {
                                        count = limit;

                                        if (monitor != null) {
                                            monitor.onCompletion(new Event2(monitor, 4, "" + ((((total) * 100) / l))));
                                            monitor.onCompletion(new Event2(monitor, 14, "" + ((((total) * 100) / l))));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        // When the length came from the server rather than the caller, bytes still
                        // reported available are drained; their total becomes content_len and
                        // process_completed false makes the outer loop read again.
                        if (content_len1 < 0) {
                            int l1 = istr.available();

                            if (l1 > 0 && l1 != content_len) {
                                process_completed = false;

                                while (l1 > 0) {
                                    if (!warningIssued && System.currentTimeMillis() - readStart > readWarningTime) {
                                        if (content_len > MINREAD) {
                                            try {
                                                if (monitor != null) {
                                                    monitor.onCompletion(new Event2(monitor, 9, ""));
                                                }
                                                warningIssued = true;
                                            } catch (Exception e) {
                                            }
                                        }
                                    }

                                    l1 = istr.available();

                                    byte[] b = new byte[l1];
                                    read = istr.read(b, 0, b.length);

                                    if (read > 0) {
                                        if (outFile != null) {
                                            outFile.write(b, 0, read);
                                        }

                                        total += read;
                                    }

                                    // Simulate delay
                                    if (simulatedDelay > 0) {
                                        jiLogManager.logText(tag3, "> readFromConnection(): Simulated delay " + simulatedDelay + " milliseconds");

                                        if (jiLogManager.monitorWaitLoops) {
                                            jiLogManager.logText(tag3, "RFC Sleep2...");
                                        }

                                        StringUtil.sleepWithLog(simulatedDelay, 59, tag3);

                                        if (jiLogManager.monitorWaitLoops) {
                                            jiLogManager.logText(tag3, "RFC Sleep2a...");
                                        }
                                    }
                                }

                                content_len = total;
                            }
                        } else {
                            // With a caller-given length, content_len becomes the bytes actually
                            // read, which the trim below uses.
                            content_len = total;
                        }

                        istr.close();
                    }
                }
            }
        } catch (Exception e1) {
            jiLogManager.handleException(tag3, e1);
            if (jiLogManager.isTraceNet())
                jiLogManager.logText(tag3, "Exception reading ..." + e1.getMessage());
        } finally {
            try {
                if (istr != null) istr.close();
            } catch (Exception e) {
            }

            try {
                if (outFile != null) outFile.close();
            } catch (Exception e) {
            }

            try {
                // Event 10 pairs with an earlier event 9, so it is sent only when the warning went
                // out.
                if (warningIssued && monitor != null) monitor.onCompletion(new Event2(monitor, 10, null));
            } catch (Exception e) {
            }
        }

        if (jiLogManager.isTraceNet())
            jiLogManager.logText(tag3, "Connection: Retrieved " + content_len + " of " + data.length + " bytes");

        try {
            // A short read is copied into an exact-size array only for trimmed in-memory reads;
            // otherwise data is returned as it is, which in file mode is just the last block
            // buffer.
            if (content_len < data.length) {
                if (tag2 == null && trim_array) {
                    ret = new byte[content_len];
                    System.arraycopy(data, 0, ret, 0, content_len);
                } else {
                    ret = data;
                }
            } else {
                ret = data;
            }
        } catch (Exception e) {
        }


        return ret;
    }

    /**
     * This method reads from the specified stream. If convert_to_array is false and tag3 is
     * non-null, the data is written to the file indicated by tag3 and null is returned;
     * otherwise the data is collected and returned as a byte array when convert_to_array is set.
     */
    public static final byte[] readStream(InputStream istream, CompletionListener monitor, String tag, String tag3, boolean convert_to_array, int estimated_bufsize) throws Exception {
        // A null stream gives null before any file is created or event sent.
        if (istream == null) return null;

        boolean warningIssued = false;

        int readWarningTime = DocumentParameters.getInt(tag, DocumentParameters.READ_WARNING_TIME);
        long readStart = System.currentTimeMillis();

        // The in-memory buffer starts at the bytes available now, at least 2048; a file write
        // builds no such buffer.
        int writeBufSize = Math.max(istream.available(), 2048);

        if (!convert_to_array) {
            if (tag3 != null) {
                writeBufSize = Math.min(writeBufSize, 2048);
            }
        }

        FileHandle fs = null;
        OutputStream os = null;

        byte[] background = new byte[2048];

        try {
            if (istream != null) {
                if (tag3 != null && !convert_to_array) {
                    fs = new FileHandle(tag3, true, false, 0, false, true, tag);
                    os = new DelegatingOutputStream(fs);
                } else {
                    os = new ByteArrayOutputStream(writeBufSize);
                }

                int r = 0;
                int toPos = 0;
                int c2 = 0;

                // Copies in reads of up to 2048 bytes. Progress is 100 * c2 / estimated_bufsize,
                // sent as event 4 only when it rises and stays below 100; an estimate under 1
                // counts as 1. 3,072 of an estimated 10,240 bytes reports "30".
                while ((r = istream.read(background)) != -1) {
                    c2 += r;

                    if (estimated_bufsize < 1) estimated_bufsize = 1;

                    if (!warningIssued && System.currentTimeMillis() - readStart > readWarningTime) {
                        // This is an potentially long transfer.  Lets warn the user.
                        try {
                            if (monitor != null) monitor.onCompletion(new Event2(monitor, 9, ""));
                            warningIssued = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (r > 0) {
                        os.write(background, 0, r);

                        try {
                            int prog = 100 * c2 / estimated_bufsize;

                            if (prog > toPos) {
                                if (prog < 100) {
                                    toPos = prog;

                                    if (monitor != null) monitor.onCompletion(new Event2(monitor, 4, "" + toPos));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } finally {
            // Close the file (if being written)
            try {
                if (fs != null) {
                    fs.close();
                    fs = null;
                }
            } catch (Exception e) {
            }

            try {
                // An empty event 4 is always sent, even after a failure, and event 10 ends a
                // warning begun by event 9.
                if (monitor != null) monitor.onCompletion(new Event2(monitor, 4, ""));
            } catch (Exception e) {
            }

            try {
                if (warningIssued && monitor != null) monitor.onCompletion(new Event2(monitor, 10, null));
            } catch (Exception e) {
            }
        }

        byte[] ret = null;

        // Only the in-memory path returns bytes; a file write, or convert_to_array false, gives
        // null.
        if (convert_to_array && os instanceof ByteArrayOutputStream) {
            ret = ((ByteArrayOutputStream) os).toByteArray();
        }

        return ret;
    }


    public static final java.lang.String getMagic() {
        return "" + (char)0x56 + (char)0x21 + (char)0x52 + (char)0x46;
    }


    /**
     * Only where PlatformInfo reports short file names and the base name without dots is longer
     * than 32 characters, the name becomes folder + first 32 characters + '.' + extension, with a
     * doubled dot collapsed. Any other name is returned unchanged.
     */
    public static final String buildFileName(String name, String type) {
        String fileName = FilePath.parentDirectory(name, type);
        String raw = FilePath.baseName(name, type);

        raw = replace(raw, ".", "");

        String ext = MimeTypes.extractExtension(name);

        // Truncate the file name where the platform limits name length
        if (PlatformInfo.hasShortFileNames()) {
            if (raw.length() > 32) {
                String root = raw.substring(0, 32);

                name = fileName + replace(root + "." + ext, "..", ".");
            }
        }

        return name;
    }


    /**
     * Always opaque; the colour's own alpha is ignored. The channel bits do not overlap, so + acts
     * like OR.
     */
    public final static int toArgb(Color col) {
        int col2 = 0xFF000000 + (col.getRed() << 16) + (col.getGreen() << 8) + col.getBlue();

        return col2;
    }


    /**
     * 1500 gives "1500 milliseconds (1.5 seconds)".
     */
    public final static String formatLong(long len) {
        double rem = 0;

        rem = ((double)len / 1000);

        return len + " milliseconds (" + rem + " seconds)";
    }

    /**
     * Starts one GcTask thread when the watchdogFlag setting is on. A call within 3 seconds of
     * lastWatchdogTime starts nothing, and so does any call while watchdogThread is set, which
     * this method does not clear.
     */
    public static final void startWatchdog(String context) 
    {
        if (ConfigStore.getBoolean(DocumentParameters.watchdogFlag, context)) 
        {
            boolean start = true;

            if ((lastWatchdogTime != 0) &&
                ((System.currentTimeMillis() - lastWatchdogTime) < 3000)) 
            {
                start = false;
            }

            if (start && (watchdogThread == null)) 
            {
                GcTask task = new GcTask();
                watchdogThread = new LoggingThread(context, task);
                watchdogThread.start();
            }
        }
    }

    /**
     * True for any text the URL constructor accepts, which needs a protocol it knows; a relative
     * path gives false.
     */
    public static final boolean isValidUrl(String url) 
    {
        boolean isValid = false;

        try 
        {
            new URL(url);
            isValid = true;
        }
        catch (Exception ex) 
        {
        }

        return isValid;
    }

    /**
     * A jiApplet, either found directly or as the viewer's applet, is replaced by the applet it
     * wraps via getActualApplet; any other object type gives null.
     */
    public static final Applet getApplet(String context) 
    {
        Applet applet = null;
        Object target = getParentObject(context);

        if (target instanceof jiApplet) 
        {
            jiApplet jiApplet = (jiApplet)target;
            applet = jiApplet.getActualApplet();
        }
        else if (target instanceof Applet) 
        {
            applet = (Applet)target;
        }
        else if (target instanceof DocumentViewer) 
        {
            Applet tempApplet;

            tempApplet = ((DocumentViewer)target).getApplet();

            if (tempApplet instanceof jiApplet) 
            {
                jiApplet jiApplet = (jiApplet)tempApplet;
                applet = jiApplet.getActualApplet();
            }
            else 
            {
                applet = tempApplet;
            }
        }
        return applet;
    }

    public static final void setEnabled(boolean flag) 
    {
        enabled7 = flag;
    }

    /**
     * The context is not consulted; this is isEnabled5.
     */
    public static final boolean isEnabledFor2(String context) 
    {
        return isEnabled5();
    }

    public static final boolean isEnabled5() 
    {
        boolean flag = enabled7;
        return flag;
    }

    /**
     * Where PlatformInfo.isPrintSupportedCached holds, one KeyEventHook made on the first call
     * routes to keyManager and is installed on that first component; later calls install nothing
     * more. Elsewhere, or when the hook fails, keyManager is added to the component directly. The
     * key map of the first context is loaded once.
     */
    public static final void attachKeyListener(String context, Component component) 
    {
        boolean installed = false;

        try 
        {
            if (PlatformInfo.isPrintSupportedCached()) 
            {
                if (keyHandler == null) 
                {
                    keyHandler = new KeyEventHook();
                    keyHandler.setKeyListener(keyManager);
                    keyHandler.install(component);
                }

                installed = true;
            }
        }
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }

        if (!installed) 
        {
            component.addKeyListener(keyManager);
        }

        if (!keysRegistered) 
        {
            keyManager.setKeyMap(Environment.getKeyMap(context));
            keysRegistered = true;
        }
    }

    /**
     * The hook is uninstalled only when keyRefCount is exactly zero and stays assigned;
     * releaseResources disposes it. Without the hook, the listener comes off the given component
     * when there is one.
     */
    public static final void detachKeyListener(String context, Component component) 
    {
        boolean done = false;

        if (PlatformInfo.isPrintSupportedCached()) 
        {
            if ((keyHandler != null) && (keyRefCount == 0)) 
            {
                keyHandler.uninstall();
            }

            done = true;
        }

        if (!done && (component != null)) 
        {
            component.removeKeyListener(keyManager);
        }
    }

    /**
     * Panel types first drop their own key listeners before keyManager adds the listener for that
     * component.
     */
    public static final void registerKeyListenerFor(KeyListener listener, Component component) 
    {
        if (component instanceof BasePanel) 
        {
            BasePanel panel = (BasePanel)component;
            panel.removeSelfKeyListener();
        }
        else if (component instanceof JiPanel) 
        {
            JiPanel panel = (JiPanel)component;
            panel.detachKeyListener();
        }

        keyManager.addListenerTo(listener, component);
    }

    public static final void registerKeyListener(KeyListener listener) 
    {
        keyManager.addListener(listener);
    }

    public static final void addKeyCode(int code, Component component) 
    {
        keyManager.addKeyCode(code, component);
    }

    public static final void removeKeyCode(int code, Component component) 
    {
        keyManager.removeKeyCode(code, component);
    }

    public static final void registerDocument(DocumentViewer viewer) 
    {
        keyManager.attachTo((Component)viewer);
    }

    public static final void setKeysEnabled(boolean flag) 
    {
        keyManager.setActive(flag);
    }

    public static final String getArchiveList() 
    {
        return archiveList;
    }

    public static final String getCabList() 
    {
        return cabList;
    }

    /**
     * When the archive list contains "null" in any case, everything up to and including its first
     * occurrence is dropped: "nullmain.jar" gives "main.jar". The cab list is stored as given.
     */
    public static final void setArchiveLists(String list, String list2) 
    {
        archiveList = list;
        cabList = list2;

        try 
        {
            if (archiveList != null) 
            {
                String value = archiveList.toLowerCase(Locale.ENGLISH);
                int index = value.indexOf("null");

                if (index >= 0) 
                {
                    archiveList = archiveList.substring(index + 4);
                }
            }
        }
        catch (Exception ex) 
        {
        }
    }

    /**
     * Null once setClientIdSet(true) has run; otherwise detected on the first call and cached.
     */
    public static final String getDefaultEncoding(String context) 
    {
        try 
        {
            if (clientIdSet) 
            {
                return null;
            }

            if (!defaultEncodingKnown) 
            {
                defaultEncoding = detectDefaultEncoding();
                defaultEncodingKnown = true;
            }
        }
        catch (Exception ex) 
        {
        }

        return defaultEncoding;
    }

    /**
     * Asks an InputStreamReader over a small byte array which charset name it uses; "Unknown" when
     * that fails.
     */
    public static final String detectDefaultEncoding() 
    {
        String value = "Unknown";

        try 
        {
            byte[] bytes = "Test String".getBytes();
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            InputStreamReader isr = new InputStreamReader(bis);

            value = isr.getEncoding();

            isr.close();
            bis.close();
        }
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * Null once setClientIdSet(true) has run. The first call takes defaultLocale when setLogTag
     * has set it, otherwise the detected name, and later calls keep that answer.
     */
    public static final String getCharacterEncoding(String context) 
    {
        try 
        {
            if (clientIdSet) 
            {
                return null;
            }

            if (!deferred) 
            {
                if (defaultLocale != null) 
                {
                    encoding = defaultLocale;
                }
                else 
                {
                    encoding = detectDefaultEncoding();
                }

                deferred = true;
            }
        }
        catch (Exception ex) 
        {
        }

        return encoding;
    }

    /**
     * Null gives "", and each "<equals>" turns back into "=".
     */
    public static final String toSafeString(Object obj) 
    {
        String str = "";

        if (obj != null) 
        {
            str = obj.toString();
            str = replace(str, "<equals>", "=");
        }

        return str;
    }

    /**
     * Logs the diagnostic report and trace report, then shows a dialog with the report as its
     * details; fatal errors get messages 428 and 429 instead of 427. Failures print their trace.
     */
    public static final void reportError(boolean fatal, CompletionListener listener, ClipListener listener2, String context, DocumentViewer viewer) 
    {
        try 
        {
            String imageInfo = buildDiagnosticReport(context);
            String title = Messages.getMessage(426, context);
            String message;

            if (fatal) 
            {
                message = Messages.getMessage(428, context) + "\n" + Messages.getMessage(429, context);
            }
            else 
            {
                message = Messages.getMessage(427, context);
            }

            jiLogManager.logText(context, imageInfo);

            String trace = buildTraceReport(viewer);
            jiLogManager.logText(context, trace);
            MessageDialogs.showMessage(title, message, null, imageInfo, listener, context, true);
        }
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only the first name in the comma-separated list is measured: the archive list off CAB
     * platforms, the cab list on them. A line reads like "Archive (a.jar): 12345", with 0 when the
     * size fetch fails.
     */
    private static final String archiveSizes(String url, String context) 
    {
        String result = "";

        if ((archiveList != null) && (!PlatformInfo.isCabPlatform())) 
        {
            try 
            {
                StringTokenizer st = new StringTokenizer(archiveList, ",");

                if (st.hasMoreTokens()) 
                {
                    String name = st.nextToken();

                    if (result != null) 
                    {
                        result = result + "\n";
                    }

                    result = result + "Archive (" + name + "): ";

                    URL archiveURL = new URL(Environment.getBaseUrl(url), name);
                    result = result + fetchUrlSize(archiveURL, url, context + "/UtilGetArchSizes1");
                }
            }
            catch (Exception ex) 
            {
            }
        }

        if ((cabList != null) && (PlatformInfo.isCabPlatform())) 
        {
            try 
            {
                StringTokenizer st = new StringTokenizer(cabList, ",");

                if (st.hasMoreTokens()) 
                {
                    String name = st.nextToken();

                    if (result != null) 
                    {
                        result = result + "\n";
                    }

                    result = result + "Cabbase (" + name + "): ";

                    URL cabURL = new URL(Environment.getBaseUrl(url), name);
                    result = result + fetchUrlSize(cabURL, url, "UtilGetArchSizes2");
                }
            }
            catch (Exception ex) 
            {
            }
        }

        return result;
    }

    public static final void setDocumentId(String id) 
    {
        documentId = id;
    }

    public static final String getDocumentId() 
    {
        return documentId;
    }

    /**
     * Walks up the parents to the first DocumentViewer and caches its document id in idStore under
     * the component's hash code as text, so components with equal hash codes share an entry. A
     * null component, or one with no viewer above it, gives "".
     */
    public static final String getParentId(Component comp) 
    {
        String id = "";

        try 
        {
            if (comp == null) 
            {
                return id;
            }

            if (idStore == null) 
            {
                idStore = new ObjectList("jiUtilParentId");
            }

            Object value = idStore.get("" + comp.hashCode());

            if (value == null) 
            {
                Component component = comp;

                if (component instanceof DocumentViewer) 
                {
                    DocumentViewer viewer = (DocumentViewer)component;
                    id = viewer.getDocumentId();
                    idStore.put("" + comp.hashCode(), id);
                    return id;
                }

                do 
                {
                    component = component.getParent();

                    if (component == null) 
                    {
                        return id;
                    }

                    if (component instanceof DocumentViewer) 
                    {
                        DocumentViewer viewer = (DocumentViewer)component;
                        id = viewer.getDocumentId();
                        idStore.put("" + comp.hashCode(), id);
                        return id;
                    }
                }
                while (true);
            }
            else 
            {
                return (String)value;
            }
        }
        catch (Exception ex) 
        {
        }

        return id;
    }

    // Stores the lengths of runs of equal bits; the first run counts 0 bits.
    public static final int encodeBitRuns(int start, int end, byte[] data, int offset, short[] runs) 
    {
        // Bits are read most significant first from data[offset], one per step for end - start
        // steps. Byte 0x3C gives runs 2, 4 and 2; a leading 1 bit makes the first run 0. After the
        // last byte's eighth bit, end is cut short so reading stops there. runs must hold every
        // run, or the write throws and the count so far is returned.
        int color = 0;
        short runLength = 0;
        int length = data.length;
        int count = 0;
        int pos = offset;
        int bit = 7;
        byte current = data[pos++];

        try 
        {
            for (int i = start; i < end; i++) 
            {
                int value = 1 & current >>> bit--;

                if (bit < 0) 
                {
                    bit = 7;

                    if (pos == length) 
                    {
                        end = i + 1;
                    }

                    if (pos < length)
                    {
                        current = data[pos++];
                    }
                }

                if (value != color) 
                {
                    runs[count++] = runLength;
                    color = value;
                    runLength = 1;
                }
                else 
                {
                    runLength++;
                }
            }

            if (runLength > 0) 
            {
                runs[count++] = runLength;
            }

            return count;
        }
        catch (Exception ex) 
        {
        }

        return count;
    }

    // Stores the lengths of runs of equal bytes; a leading zero byte gives an empty first run.
    public static final int encodeByteRuns(int count, byte[] data, short[] runs) 
    {
        // Runs of equal byte values over the first count bytes, with an extra 0 in front when the
        // first byte is 0: {0,0,5,5,5} gives 0, 2, 3 and returns 3. Empty data throws inside and
        // returns 0.
        int runCount = 0;

        try 
        {
            if (data[0] == 0) 
            {
                runs[runCount++] = 0;
            }

            byte previous = data[0];
            short runLength = 1;

            for (int i = 1; i < count; i++) 
            {
                byte value = data[i];

                if (value != previous) 
                {
                    runs[runCount++] = runLength;
                    previous = value;
                    runLength = 1;
                }
                else 
                {
                    runLength++;
                }
            }

            if (runLength > 0) 
            {
                runs[runCount++] = runLength;
            }
        }
        catch (Exception ex) 
        {
        }

        return runCount;
    }

    /**
     * The first call logs every trace switch and the environment, plus the host page text when
     * isEnabledFor2 holds and trace 14 is on; later calls only log the version line. Under the
     * JvmInfo check nothing is logged.
     */
    public static final void dumpOptions(Component component, CompletionListener listener, ClipListener listener2, String context) 
    {
        if (isNetscape()) 
        {
            return;
        }

        if (!optionsLogged) 
        {
            jiLogManager.logText(context, "");
            jiLogManager.logText(context, "Options...");

            jiLogManager.logText(context, "Annot = " + jiLogManager.isTrace(12));
            jiLogManager.logText(context, "Annotation Management = " + jiLogManager.isTrace(6));
            jiLogManager.logText(context, "Applet = " + jiLogManager.showAppletMethods);
            jiLogManager.logText(context, "Applet Lifecycle = " + jiLogManager.isTrace(4));
            jiLogManager.logText(context, "Burn = " + jiLogManager.isTrace(3));
            jiLogManager.logText(context, "Cache = " + jiLogManager.isTrace(21));
            jiLogManager.logText(context, "Decomp = " + jiLogManager.isTrace(18));
            jiLogManager.logText(context, "Dir = " + jiLogManager.isTrace(29));
            jiLogManager.logText(context, "Disabled Dialogs = " + jiLogManager.isTrace(20));
            jiLogManager.logText(context, "Exception = " + jiLogManager.isTrace(5));
            jiLogManager.logText(context, "Extended Cache = " + jiLogManager.isTrace(9));
            jiLogManager.logText(context, "File = " + jiLogManager.isTrace(22));

            jiLogManager.logText(context, "Filter = " + jiLogManager.isTrace(30));
            jiLogManager.logText(context, "Finalize = " + jiLogManager.isTraceFinalize());
            jiLogManager.logText(context, "Focus = " + jiLogManager.isTrace(0));

            jiLogManager.logText(context, "Image Adjustment = " + jiLogManager.isTrace(27));

            jiLogManager.logText(context, "Javacript = " + jiLogManager.isTrace(31));
            jiLogManager.logText(context, "Keys = " + jiLogManager.isTrace(32));
            jiLogManager.logText(context, "Net = " + jiLogManager.isTrace(24));
            jiLogManager.logText(context, "Paint = " + jiLogManager.isTrace(26));
            jiLogManager.logText(context, "Prefetch = " + jiLogManager.isTrace(25));

            jiLogManager.logText(context, "Print = " + jiLogManager.isTrace(35));

            jiLogManager.logText(context, "Pro = " + jiLogManager.isTrace(34));
            jiLogManager.logText(context, "Quick = " + jiLogManager.isTrace(1));
            jiLogManager.logText(context, "Scrollbar = " + jiLogManager.isTrace(8));
            jiLogManager.logText(context, "Sec1 = " + jiLogManager.isTrace(28));
            jiLogManager.logText(context, "Shutdown Dialog = " + jiLogManager.isTrace(2));
            jiLogManager.logText(context, "Source = " + jiLogManager.isTrace(19));
            jiLogManager.logText(context, "Sync = " + jiLogManager.isTrace(33));
            jiLogManager.logText(context, "Trace = " + jiLogManager.isTrace(11));
            jiLogManager.logText(context, "Time = " + jiLogManager.isTraceTime());

            dumpEnvironment(component, listener, listener2, context, false);

            if (isEnabledFor2(context)) 
            {
                if (jiLogManager.isTrace(14)) 
                {
                    String document = fetchDocumentText(component, context);
                    jiLogManager.logText(context, "HTML = " + document);
                }
                else 
                {
                    jiLogManager.logText(context, "HTML document fetch disabled by default");
                }
            }

            optionsLogged = true;
        }
        else 
        {
            boolean colorEnabled = initColorNames();
            String version = ResourceLoader2.getVersionNumber(context, colorEnabled);
            version = version + " " + Messages.getBuildSuffix(context);

            jiLogManager.logText(context, "V1 Version: " + version);
        }
    }

    /**
     * Logs version, first archive size, platform, install path, encoding and every security
     * property; with n = 1 each property ends its own line, while a larger n would put n on a line
     * separated by commas. The properties are skipped when isUnsupported holds.
     */
    public static final void dumpEnvironment(Component component, CompletionListener listener, ClipListener listener2, String context, boolean verbose) 
    {
        try 
        {
            String fonts = "";
            jiLogManager.logText(context, "");
            boolean colorEnabled = initColorNames();
            String version = ResourceLoader2.getVersionNumber(context, colorEnabled);
            version = version + " " + Messages.getBuildSuffix(context);

            jiLogManager.logText(context, "V1 Version: " + version);
            jiLogManager.logText(context, archiveSizes(context, "UtilshowProps"));
            jiLogManager.logText(context, "Platform: " + detectPlatform(context));

            if (getDomain() != null) 
            {
                jiLogManager.logText(context, "Installation Path: " + getDomain());
            }

            jiLogManager.logText(context, "Character encoding: " + defaultLocale);

            Properties p = SecurityProperties.loadProperties(context);
            Enumeration keys = p.propertyNames();
            String props = "";
            int n = 1;
            int m = n;

            while (keys.hasMoreElements()) 
            {
                Object key = keys.nextElement();
                String k = key.toString();
                props = props + k + " = " + p.getProperty(k);

                if (--m == 0) 
                {
                    m = n;
                    props = props + "\n";
                }
                else 
                {
                    props = props + ",   ";
                }
            }

            if (!isUnsupported()) 
            {
                jiLogManager.logText(context, props);
            }

            String report = fonts + props;

            if (verbose) 
            {
                try 
                {
                    report = report + "\n";
                    String fontInfo = app.font.FontFactory.listFonts(listener, context);
                    report = report + fontInfo;
                }
                catch (Exception ex) 
                {
                }
            }

            report = report + "\n\nPlatform: " + detectPlatform(context) +
                ", default encoding: " + getDefaultEncoding(context) +
                ", using: " + defaultLocale;
        }
        catch (Exception ex) 
        {
            jiLogManager.logText(context, ex.toString());
        }
    }

    /**
     * Reads the host page through readUrl and puts its URL in front; null without a document base,
     * the exception text on failure. Bytes decode with the platform charset.
     */
    public static final String fetchDocumentText(Object component, String context) 
    {
        try 
        {
            URL url = Environment.getDocumentBase(context);

            if (url == null) 
            {
                return null;
            }

            String text = url + ": \n \n";
            byte[] data = readUrl(url, null, -1, context);

            if (data != null) 
            {
                text = text + new String(data);
            }

            text = new String(text);
            return text;
        }
        catch (Exception ex) 
        {
            jiLogManager.handleException(context, ex);
            return ex.toString();
        }
    }

    /**
     * A blank message is replaced by the product text plus message 246; the object
     * showMessageDialog returns is cast to GraphicObject, so it has to be one.
     */
    public static final GraphicObject createDocumentGraphic(DocumentViewer viewer, PageImage image, CompletionListener listener, String message2, String message3, String context, boolean shutdown, int windowOptions, int userAction) 
    {
        String message = message2;

        if (isEmpty(message)) 
        {
            String startText = ProductMessages.messageFor(context);
            message = startText + " " + Messages.getMessage(246, context);
        }

        Object dialog = MessageDialogs.showMessageDialog(message, message3, viewer, null, listener, context, "=", 0, true, true);

        return (GraphicObject)dialog;
    }

	/**
	 * Builds the properties text for the current page as "label = value" lines with labels from
	 * Messages.text; a null page gives "", and an exception ends the report where it happened
	 * after logging. Sections follow in a fixed order: product and version, creator and producer,
	 * key, code base, info entries, source, size and type, titles, page counts and filter mode,
	 * rotation, size and resolution, crop, states, times, dictionaries and remaining fields.
	 */
	public static final String describePage(DocumentViewer viewer, PageImage currentImage,
			CompletionListener listener, String key, String lang, boolean isPrimaryOutput, int count, int total,
			DocumentSource source) {
		String report = "";
		if (currentImage != null) {
			try {
				report = ProductMessages.messageFor(lang) + "  = "
						+ capitalize(Messages.text(100, lang)) + " "
						+ ResourceLoader2.getVersionNumber(lang, initColorNames()) + "\n";
				if (!isBlank(currentImage.creator)) {
					report += Messages.text(1304, lang) + " = "
							+ capitalize(Messages.text(100, lang)) + " "
							+ currentImage.creator + "\n";
				}
				if (!isBlank(currentImage.producer)) {
					report += Messages.text(1363, lang) + " = " + currentImage.producer
							+ "\n";
				}
				report += "\n";
				if (!isBlank(key)) {
					report += capitalize(Messages.text(270, lang)) + " = " + key + "\n";
				}
				// The code base line appears only while isEnabled5 is on; a failing applet lookup
				// leaves it empty.
				if (isEnabled5()) {
					String baseUrl = "";
					try {
						URL codeBaseUrl = getApplet(lang).getCodeBase();
						if (codeBaseUrl != null) {
							baseUrl = codeBaseUrl.toExternalForm();
						}
					} catch (Exception primaryException) {
					}
					report += Messages.text(79, lang) + "=" + baseUrl + "\n";
				}
				if (isPrimaryOutput) {
					Hashtable infoEntries = currentImage.infoEntries;
					if (infoEntries != null) {
						Enumeration enumeration = infoEntries.keys();
						while (enumeration.hasMoreElements()) {
							String token = enumeration.nextElement().toString();
							// encodeEquals turns an '=' inside a value into "<EQ>" so the " = "
							// separator stays the only '=' on the line.
							report += token + " = " + encodeEquals(infoEntries.get(token).toString()) + "\n";
						}
						report += "\n" + "\n";
					}
				}
				if (currentImage.sourceObject != null) {
					report += Messages.text(669, lang)
							+ " = "
							+ encodeEquals(normalizeSlashes(currentImage.sourceObject))
							+ "\n";
				} else if (currentImage.fallbackSource != null) {
					report += Messages.text(669, lang)
							+ " = "
							+ encodeEquals(normalizeSlashes(currentImage.fallbackSource))
							+ "\n";
				}
				if (currentImage.fileSize > 0) {
					report += Messages.text(1201, lang) + " = "
							+ formatSize(currentImage.fileSize, lang) + "\n";
				}
				report += Messages.text(670, lang) + " = "
						+ getFallbackMessage(currentImage.pageNumber, lang) + "\n";
				String titleValue = null;
				titleValue = currentImage.title;
				// Each override, when set, replaces its value; title, subject and keywords are
				// checked separately.
				if (currentImage.titleOverride != null) {
					titleValue = currentImage.titleOverride;
				}
				report += Messages.text(671, lang) + " = " + titleValue + "\n";
				String subjectValue = null;
				subjectValue = currentImage.subject;
				if (currentImage.subjectOverride != null) {
					subjectValue = currentImage.subjectOverride;
				}
				report += Messages.text(672, lang) + " = " + subjectValue + "\n";
				String keywordsValue = null;
				keywordsValue = currentImage.keywords;
				if (currentImage.keywordsOverride != null) {
					keywordsValue = currentImage.keywordsOverride;
				}
				report += " " + " = " + keywordsValue + "\n";
				// The current page line shows only when there is more than one page; the total
				// falls back to the image's own page count when total is 0 or less.
				if (total > 1) {
					report += Messages.text(302, lang) + " = " + count + "\n";
				}
				String suffix = " ";
				if (source instanceof PageFilter) {
					PageFilter filter = (PageFilter) source;
					// buildFilterMessage receives the viewer's label as its decimalSep argument
					// and adds the filter note after the total.
					suffix += buildFilterMessage(viewer, count, viewer.getLabelFor(1, null));
				}
				if (total > 0) {
					report += Messages.text(778, lang) + " = " + total + suffix + "\n";
				} else {
					report += Messages.text(778, lang) + " = "
							+ currentImage.getPageCount() + suffix + "\n";
				}
				if (source instanceof PageRangeFilter) {
					String modeMessage = null;
					PageRangeFilter pdfFilter = (PageRangeFilter) source;
					if (pdfFilter.isAllPagesSelected()) {
						modeMessage = Messages.text(1810, lang);
					} else if (pdfFilter.isOddOnly()) {
						modeMessage = Messages.text(1811, lang);
					} else {
						modeMessage = Messages.text(1812, lang);
					}
					report += Messages.text(1809, lang) + " = " + modeMessage + "\n";
				}

				int effectiveRotation = currentImage.rotation;
				// A rotationOverride of -1 means none; otherwise it wins only when it differs from
				// rotation.
				if (currentImage.rotationOverride != -1 && currentImage.rotationOverride != currentImage.rotation) {
					effectiveRotation = currentImage.rotationOverride;
				}
				report += "\n" + Messages.text(677, lang) + " = "
						+ effectiveRotation + "\n";
				DoubleDimension dpi = currentImage.getDpi();
				LongDimension pixelSize = currentImage.getPixelSize();
				DoubleDimension inches = currentImage.getPhysicalSize();
				String workWidth = Messages.text(673, lang) + " = " + pixelSize.width + " "
						+ Messages.text(675, lang);
				String workHeight = Messages.text(674, lang) + " = " + pixelSize.height
						+ " " + Messages.text(675, lang);
				boolean showSize = ConfigStore.getBoolean(DocumentParameters.SHOW_SIZE, lang);
				// Physical size is added only with SHOW_SIZE and SHOW_DPI both on and a positive
				// dpi for that axis; metric output multiplies inches by 2.54, so 8.5 inches shows
				// as 21.59.
				if (showSize
						&& DocumentParameters.isEnabledFor(lang, DocumentParameters.SHOW_DPI)) {
					if (dpi.getWidth() > 0) {
						if (!ConfigStore.getBoolean(DocumentParameters.METRIC_UNITS, lang)) {
							workWidth += " (" + truncateDecimals("" + inches.getWidth(), 2) + " "
									+ Messages.text(1186, lang).toLowerCase() + ")";
						} else {
							workWidth += " (" + truncateDecimals("" + (2.54 * inches.getWidth()), 2)
									+ " " + Messages.text(1188, lang).toLowerCase() + ")";
						}
					}
					if (dpi.getHeight() > 0) {
						if (!ConfigStore.getBoolean(DocumentParameters.METRIC_UNITS, lang)) {
							workHeight += " (" + truncateDecimals("" + inches.getHeight(), 2) + " "
									+ Messages.text(1186, lang).toLowerCase() + ")";
						} else {
							workHeight += " (" + truncateDecimals("" + (2.54 * inches.getHeight()), 2)
									+ " " + Messages.text(1188, lang).toLowerCase() + ")";
						}
					}
				}
				report += workWidth + "\n";
				report += workHeight + "\n";
				if (DocumentParameters.isEnabledFor(lang, DocumentParameters.SHOW_DPI)) {
					// When the image keeps separate x and y dpi that differ, messages 1308 and
					// 1309 show stored and effective values; otherwise plain X and Y lines follow.
					boolean dpiDiffers = currentImage.hasSeparateDpi() && (currentImage.getDpiX() != currentImage.getDpiY());
					if (dpiDiffers) {
						report += Messages.text(1308,
								lang,
								new Object[] { truncateByParam("" + currentImage.getDpiX(), lang),
										truncateDecimals("" + dpi.getWidth(), 2) }) + "\n";
						report += Messages.text(1309,
								lang,
								new Object[] { truncateByParam("" + currentImage.getDpiY(), lang),
										truncateDecimals("" + dpi.getHeight(), 2) }) + "\n";
					} else {
						report += "X " + Messages.text(676, lang) + " = "
								+ truncateDecimals("" + dpi.getWidth(), 2) + " dpi\n";
						report += "Y " + Messages.text(676, lang) + " = "
								+ truncateDecimals("" + dpi.getHeight(), 2) + " dpi\n";
					}
				}
				// The crop section appears when either crop start is positive.
				if (currentImage.cropStartX > 0 || currentImage.cropStartY > 0) {
					report += "\n";
					report += Messages.text(1221, lang) + " = " + viewer.getOffsetX() + "\n";
					report += Messages.text(1222, lang) + " = " + viewer.getOffsetY() + "\n";
					report += "\n";
					report += Messages.text(1217, lang) + " = " + currentImage.cropLeft + "\n";
					report += Messages.text(1219, lang) + " = " + currentImage.cropRight + "\n";
					report += "\n";
					report += Messages.text(1218, lang) + " = " + currentImage.cropTop + "\n";
					report += Messages.text(1220, lang) + " = " + currentImage.cropBottom + "\n";
				}
				boolean stateBreak = false;
				if (!isBlank(currentImage.stateList)) {
					try {
						StringTokenizer tokenizer = new StringTokenizer(currentImage.stateList, ":");
						if (tokenizer.countTokens() > 0) {
							report += "\n";
							stateBreak = true;
							while (tokenizer.hasMoreTokens()) {
								String configuredName = tokenizer.nextToken();
								report += capitalize(configuredName) + "\n";
							}
						}
					} catch (Exception ex) {
					}
				}
				if (currentImage.timeoutSeconds > 0) {
					report += Messages.text(723, lang) + " = "
							+ formatSize((long) (int) currentImage.timeoutSeconds, lang) + "/"
							+ Messages.text(663, lang) + "\n";
				}
				try {
					if (currentImage.idleTimeMs > 0) {
						// Seconds keep at most three decimals: 1234 ms gives "1.234", 1500 gives
						// "1.5"; exactly one second takes the singular unit 663.
						double idleValue = currentImage.idleTimeMs / 1000.0;
						String formatted = "" + idleValue;
						int dotIndex = formatted.indexOf(".");
						if (dotIndex > 0) {
							formatted = formatted.substring(0, Math.min(dotIndex + 4, formatted.length()));
						}
						String unitText = null;
						if (idleValue == 1) {
							unitText = formatted + " " + Messages.text(663, lang);
						} else {
							unitText = formatted + " " + Messages.text(664, lang);
						}
						if (!stateBreak) {
							report += "\n";
						}
						report += Messages.text(678, lang) + " = " + unitText + "\n";
						stateBreak = true;
					}
					if (currentImage.loadTimeMs > 0) {
						double loadValue = currentImage.loadTimeMs / 1000.0;
						String formatted = "" + loadValue;
						int dotIndex = formatted.indexOf(".");
						if (dotIndex > 0) {
							formatted = formatted.substring(0, Math.min(dotIndex + 4, formatted.length()));
						}
						String unitText = null;
						if (loadValue == 1) {
							unitText = formatted + " " + Messages.text(663, lang);
						} else {
							unitText = formatted + " " + Messages.text(664, lang);
						}
						if (!stateBreak) {
							report += "\n";
						}
						report += Messages.text(679, lang) + " = " + unitText + "\n";
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The byte count line appears only when the page has a state list.
				if (!isBlank(currentImage.stateList)) {
					report += Messages.text(1178, lang) + " = "
							+ formatSize(getByteCount(), lang) + " "
							+ Messages.text(312, lang) + "\n";
				}
				report += "\n";
				// The first time shows only until a last time is recorded.
				if (timings.firstTime > 0 && timings.lastTime == 0) {
					report += Messages.text(1179, lang) + " = "
							+ formatLongWith(timings.firstTime, lang) + "\n";
				}
				if (timings.lastTime > 0) {
					report += Messages.text(1180, lang) + " = "
							+ formatLongWith(timings.lastTime, lang) + "\n";
				}
				boolean extraBreak = true;
				boolean timingEnabled = viewer.isOptionSet(DocumentParameters.SHOW_TIMINGS);
				boolean hasTimingWindow = timings.minDuration > 0 || timings.maxDuration > 0;
				// Minimum and maximum durations need SHOW_TIMINGS and at least one positive value;
				// equal values collapse into one line.
				if (timingEnabled && hasTimingWindow) {
					if (timings.minDuration == timings.maxDuration) {
						report += Messages.text(1181, lang) + " = "
								+ formatLongWith(timings.minDuration, lang) + "\n";
					} else {
						report += Messages.text(1182, lang) + " = "
								+ formatLongWith(timings.minDuration, lang) + "\n";
						report += Messages.text(1183, lang) + " = "
								+ formatLongWith(timings.maxDuration, lang) + "\n";
					}
					extraBreak = true;
				}
				if (extraBreak) {
					report += "\n";
				}
				// A dictionary filter adds up to three tables sorted by key; a text filter instead
				// repeats title, subject and keywords.
				DocumentSource activeSource = viewer.getDocument().getActiveFilter();
				boolean dictionaryActive = activeSource != null && (activeSource instanceof DictionaryFilter);
				if (dictionaryActive) {
					DictionaryFilter dictSource = (DictionaryFilter) activeSource;
					Hashtable primaryEntries = dictSource.getPrimaryEntries();
					if (primaryEntries != null) {
						Vector keys = new Vector(primaryEntries.keySet());
						if (keys != null && !keys.isEmpty()) {
							Collections.sort(keys);
							report += Messages.text(1857, lang) + "\n";
							report += Messages.text(1716, lang) + " = "
									+ Messages.text(1717, lang) + "\n";
							for (Enumeration localeValues = keys.elements(); localeValues
									.hasMoreElements();) {
								String itemKey = (String) localeValues.nextElement();
								String itemValue = (String) primaryEntries.get(itemKey);
								report += itemKey + " = " + itemValue + "\n";
							}
							report += "\n";
						}
					}
					Hashtable secondaryEntries = dictSource.getSecondaryEntries();
					if (secondaryEntries != null) {
						Vector keys = new Vector(secondaryEntries.keySet());
						if (keys != null && !keys.isEmpty()) {
							Collections.sort(keys);
							report += Messages.text(1715, lang) + "\n";
							report += Messages.text(1716, lang) + " = "
									+ Messages.text(1717, lang) + "\n";
							for (Enumeration localeValues = keys.elements(); localeValues
									.hasMoreElements();) {
								String itemKey = (String) localeValues.nextElement();
								String itemValue = (String) secondaryEntries.get(itemKey);
								report += itemKey + " = " + itemValue + "\n";
							}
							report += "\n";
						}
					}
					Hashtable tertiaryEntries = dictSource.getTertiaryEntries();
					if (tertiaryEntries != null) {
						Vector keys = new Vector(tertiaryEntries.keySet());
						if (keys != null && !keys.isEmpty()) {
							Collections.sort(keys);
							report += Messages.text(1718, lang) + "\n";
							report += Messages.text(1719, lang) + " = "
									+ Messages.text(1720, lang) + "\n";
							for (Enumeration localeValues = keys.elements(); localeValues
									.hasMoreElements();) {
								String itemKey = (String) localeValues.nextElement();
								String itemValue = (String) tertiaryEntries.get(itemKey);
								report += itemKey + " = " + itemValue + "\n";
							}
							report += "\n";
						}
					}
				}
				boolean textActive = activeSource != null && (activeSource instanceof TextFilter);
				if (textActive) {
					report += Messages.text(1794, lang) + " = " + currentImage.title + "\n";
					report += "  = " + currentImage.subject + "\n";
					report += "  = " + currentImage.keywords + "\n";
				}
				Hashtable hiddenFields = currentImage.hiddenFields;
				if (hiddenFields != null) {
					Enumeration keysValues = hiddenFields.keys();
					// standard field names that are not repeated in the report
					String[] blockedValues = new String[6];
					blockedValues[0] = Messages.text(835, lang).toLowerCase();
					blockedValues[1] = Messages.text(836, lang).toLowerCase();
					blockedValues[2] = Messages.text(824, lang).toLowerCase();
					blockedValues[3] = Messages.text(825, lang).toLowerCase();
					blockedValues[4] = Messages.text(874, lang).toLowerCase();
					blockedValues[5] = Messages.text(853, lang).toLowerCase();
					// Field names are compared case-insensitively with the six localized names,
					// and matches are left out.
					while (keysValues.hasMoreElements()) {
						String fieldName = keysValues.nextElement().toString();
						boolean hidden = false;
						String comparable = fieldName.toLowerCase();
						for (int i = 0; i < blockedValues.length; i++) {
							if (comparable.equals(blockedValues[i])) {
								hidden = true;
								break;
							}
						}
						if (!hidden) {
							report += fieldName + " = " + hiddenFields.get(fieldName) + "\n";
						}
					}
				}
			} catch (Exception ex) {
				jiLogManager.logText(lang, ex.toString());
			}
		}
		return report;
	}

	/**
	 * Every "=" becomes "<EQ>".
	 */
	public static final String encodeEquals(String value) {
		return replace(value, "=", "<EQ>");
	}

	/**
	 * 2500 ms gives "2.5" with the plural unit 664, exactly 1000 the singular 663; 0 or less gives
	 * "0" without a unit.
	 */
	private static final String formatLongWith(long durMs, String lang) {
		String durStr = "0";
		if (durMs > 0) {
			double dur = durMs / 1000.0;
			durStr = "" + dur;
			int decimalIndex = durStr.indexOf(".");
			if (decimalIndex > 0) {
				durStr = durStr.substring(0, Math.min(decimalIndex + 4, durStr.length()));
			}
			if (dur == 1) {
				durStr = durStr + " " + Messages.text(663, lang);
			} else {
				durStr = durStr + " " + Messages.text(664, lang);
			}
		}
		return durStr;
	}

	/**
	 * "/\\" is collapsed first so "a/\\b" gives "a/b" rather than "a//b"; the remaining
	 * backslashes then become slashes.
	 */
	public static final String normalizeSlashes(Object source) {
		String normalized = source.toString();
		normalized = replace(normalized, "/\\", "/");
		return replace(normalized, "\\", "/");
	}

	// Reads the JVM version properties once and caches whether they were found
	private static final boolean loadVersion(String lang) {
		// cacheEnabled makes this run once: the first call sets it even when no properties are
		// found, and later calls return the remembered propertiesFound. BuildIncrement is read
		// only when MajorVersion is present, and both default to 0.
		boolean loaded = false;
		if (!cacheEnabled) {
			cacheEnabled = true;
			if (PlatformInfo.isPlatformReady()) {
				try {
					majorVersion = 0;
					buildIncrement = 0;
					Properties properties = PropertyLoader.load(lang);
					if (properties != null) {
						loaded = true;
						String majorValue = properties.getProperty("MajorVersion");
						String incValue = properties.getProperty("BuildIncrement");
						if (majorValue != null) {
							majorVersion = parseIntOrDefault(majorValue, 0);
							if (incValue != null) {
								buildIncrement = parseIntOrDefault(incValue, 0);
							}
						}
					}
				} catch (Exception ex) {
				}
			}
			propertiesFound = loaded;
		} else {
			loaded = propertiesFound;
		}
		return loaded;
	}

	/**
	 * Answers JvmInfo's JVM check; several methods here branch on it.
	 */
	public static final boolean isNetscape() {
		return JvmInfo.isMsJvm();
	}

	/**
	 * Always true; under the JVM check it only logs two lines when buildIncrement is below 3167.
	 */
	public static final boolean checkJvmBuild(String jniPrompt, String locale) {
		boolean isMs = isNetscape();
		if (isMs) {
			loadVersion(locale);
			if (buildIncrement < 3167) {
				jiLogManager.logText(locale, jniPrompt + " disabled for MS JVM builds earlier than 3167 (JNI limitations)");
				jiLogManager.logText(locale, "This MS JVM is release " + majorVersion + " build " + buildIncrement);
			}
		}
		return true;
	}

	public static final void configureThread(Thread worker) {
	}

	/**
	 * Exceptions from setPriority are swallowed.
	 */
	public static final void lowerPriority(Thread worker) {
		try {
			worker.setPriority(Thread.MIN_PRIORITY);
		} catch (Exception ex) {
		}
	}

	public static final URL resolveUrl(String source, String iconPrefix, URL baseUrl, boolean includeBasePath,
			String lang) throws Exception {
		String resolvedSource = source;
		String markerLc = iconPrefix.toLowerCase();
		String sourceLc = source.toLowerCase();
		int markerIndex = sourceLc.indexOf(markerLc);
		if (markerIndex != -1) {
			int remainderIndex = markerIndex + markerLc.length();
			if (source.length() > remainderIndex && source.charAt(remainderIndex) == '/') {
				++remainderIndex;
			}
			resolvedSource = getUrlObject(baseUrl, source.substring(remainderIndex), lang).toString();
			if (includeBasePath) {
				if (!resolvedSource.endsWith("/")) {
					resolvedSource = resolvedSource + '/';
				}
			} else if (resolvedSource.endsWith("/")) {
				resolvedSource = resolvedSource.substring(0, (resolvedSource.length() - 1));
			}
		}
		return new URL(resolvedSource);
	}

	public static final URL getParentUrl(URL sourceUrl, String lang) {
		URL parentUrl = null;
		try {
			if (jiLogManager.isTrace(24)) {
				jiLogManager.logText(lang, "Retrieving Parent URL from: " + sourceUrl.toExternalForm());
			}
			String protocol = sourceUrl.getProtocol();
			String hostString = getHostAndPort(sourceUrl, lang);
			String path = sourceUrl.getFile();
			int pathLength = path.length();
			int queryIndex = path.indexOf('?');
			if (queryIndex > -1) {
				path = path.substring(0, queryIndex);
			}
			char lastChar = (path.length() > 0) ? path.charAt((path.length() - 1)) : ' ';
			if (lastChar == '/') {
				path = path.substring(0, (path.length() - 1));
			}
			path = path.substring(0, (path.lastIndexOf('/') + 1));
			String parentString = protocol + "://" + hostString + path;
			if (jiLogManager.isTrace(24)) {
				jiLogManager.logText(lang, "Parent URL is: " + parentString);
			}
			parentUrl = new URL(parentString);
		} catch (Exception ex) {
			jiLogManager.handleException(lang, ex);
		}
		return parentUrl;
	}

	/**
	 * The port is added only when the URL names one explicitly.
	 */
	public static final String getHostAndPort(URL sourceUrl, String lang) {
		String hostString = sourceUrl.getHost();
		int portValue = sourceUrl.getPort();
		if (portValue > -1) {
			hostString = hostString + ":" + portValue;
		}
		return hostString;
	}

	/**
	 * Resolves without archive handling, so the result is a URL or, when none can be built, the
	 * cleaned string.
	 */
	public static final Object getUrlObject(URL baseUrl, String target, String lang) {
		return normalizeUrl(baseUrl, target, false, lang);
	}

	/**
	 * Turns a file or UNC path into a URL, correcting the number of slashes
	 * after "file:". Returns the path string itself when no URL can be built.
	 */
	public final static Object normalizeUrl(java.net.URL baseUrl, String inputFile, boolean isArchive, String string) {

		// Network trace 24 turns on the log lines below.
		boolean loud = jiLogManager.isTrace(24);

		String originalInput = inputFile;
		inputFile = trim(inputFile);

		boolean uncPath = false;

		boolean windowsStyle = false; // set when the input is treated as a file URL

		// convertCase mode 8 lowercases only for this prefix test; inputFile keeps its case.
		if (convertCase(inputFile, 8, string).startsWith("file:")) {
			windowsStyle = true;
			char[] chars = inputFile.toCharArray();
			int index = inputFile.indexOf(":") + 1;
			int skipped = 0;
			boolean foundForwardSlash = false;
			// skip the slashes after "file:"; a backslash after a forward slash means a UNC path
			for (; index < chars.length && (chars[index] == '\\' || chars[index] == '/'); ++index) {
				if (chars[index] == '\\' && foundForwardSlash) {
					uncPath = true;
					if (loud == true) {
						jiLogManager.logText(string, "Found file is a UNC Path: " + originalInput);
					}
					break;
				}
				if (chars[index] == '/') {
					foundForwardSlash = true;
				}
			}

			String prefix = inputFile.substring(0, index);

			prefix = convertCase(prefix, 8, string);

			// a drive letter follows the slashes
			if ((inputFile.indexOf(':', index) - index) == 1) {
				if (!prefix.startsWith("file:///")) {
					if (loud == true) {
						jiLogManager.logText(string, "Correcting " + inputFile + " to make sure it has at least 3 slashes.");
					}
					inputFile = "file:///" + inputFile.substring(index);
				}
			} else if (!prefix.equals("file://")) {
				if (loud == true) {
					jiLogManager.logText(string, "Correcting " + inputFile + " to make sure it has 2 slashes.");
				}
				inputFile = "file://" + inputFile.substring(index);
			}
		} else {
			// Bare "\\\\server" or "//server" paths, with exactly two leading separators, become
			// file URLs; three or more separators are left alone.
			if (inputFile != null) {
				if (inputFile.startsWith("\\\\") || inputFile.startsWith("//")) {
					if (inputFile.length() > 2) {
						if ((inputFile.charAt(2) == '\\') || (inputFile.charAt(2) == '/')) {
						} else {
							inputFile = "file://" + inputFile;
							windowsStyle = true;
						}
					}
				}
			}
		}

		// A null URL means the text was neither absolute nor resolvable, so the cleaned string is
		// returned and callers get either a URL or a String.
		URL url = buildUrl(baseUrl, inputFile, uncPath, isArchive, loud, string);
		if (url == null) {
			if (loud == true) {
				jiLogManager.logText(string, "Could not construct URL so must be a file: " + inputFile);
			}
			return inputFile;
		}

		// In "loose" URL_MODE only non-file URLs are re-encoded as UTF-8; in any other mode a URL
		// with spaces is rebuilt with %20. UNC paths skip both.
		if (!uncPath && PlatformInfo.isPrintSupportedCached()) {

			String mode = app.document.DocumentParameters.getValue(string, app.document.DocumentParameters.URL_MODE);

			if ("loose".equals(mode)) {
				if (windowsStyle == false) {
					String external = url.toExternalForm();
					try {
						String encoded = app.net.UrlEncoder.encode(external, "UTF8", true);
						if (loud == true) {
							jiLogManager.logText(string, "URL Encoding " + external + " to " + encoded);
						}
						url = new URL(encoded);
					}
					catch (Exception e) {
						jiLogManager.handleException(string, e);
					}
				}
			} else {
				if (inputFile.indexOf(" ") >= 0) {
					url = buildUrl(baseUrl, replace(inputFile, " ", "%20"), uncPath, isArchive, loud, string);
				}
			}
		}

		return url;
	}

	/**
	 * Builds a URL from the input, resolving it against the base URL when it
	 * is not absolute. Returns null if no URL can be built.
	 */
	public final static URL buildUrl(java.net.URL baseUrl, String inputFile, boolean fileUrl, boolean isArchive,
			boolean loud, String string) {
		// Trims the text first; the raw input is kept for the parameter-base concatenation below.
		String originalInput = inputFile;
		inputFile = trim(inputFile);
		URL url = null;
		try {

			if (!fileUrl) {
				// Outside file URLs each pair of backslashes becomes one slash.
				inputFile = replace(inputFile, "\\\\", "/");
			}

			try {
				url = new URL(inputFile);
			}
			catch (Exception x) {
				// not an absolute URL
			}

			if (url == null) {
				// Archive bases without a trailing separator: a base carrying '?' is joined with
				// the raw input, any other gets a '/' so the input resolves inside it instead of
				// replacing its last segment.
				if (baseUrl != null && isArchive) {
					String baseArchURL = baseUrl.toExternalForm();
					String endsWithAnything = "";
					if (!baseArchURL.endsWith("/") && !baseArchURL.endsWith("\\")) {
						// a base with parameters is concatenated, otherwise a slash is appended
						if (baseArchURL.indexOf("?") != -1) {
							url = new URL(baseArchURL + originalInput);
							if (loud == true) {
								jiLogManager.logText(string,
										"Base URL has a trailing parameter, concatenate " + baseArchURL + " and " + originalInput);
							}
						} else {
							baseUrl = new URL(baseArchURL + "/");
						}
					}
				}

				if (url == null) {
					// A null base with relative input throws here, and the catch returns null.
					url = new URL(baseUrl, inputFile);
				}
			}

		}
		catch (Exception threw) {
		}

		return url;
	}

	/**
	 * Sets the debug flag.
	 */
	public final static void setDebugFlag(boolean state) {
		debugFlag = state;
	}

	/**
	 * Returns the current state of the debug flag.
	 */
	public final static boolean getDebugFlag() {
		return debugFlag;
	}

	/**
	 * Shows the text in the applet's status bar; null clears it.
	 */
	public final static void showAppletStatus(Applet applet, String text) {
		// Null text clears the status; exceptions are swallowed.
		try {
			if (applet != null) {
				if (text != null) {
					applet.showStatus(text);
				} else {
					applet.showStatus("");
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Replaces spaces with '+'.
	 */
	public final static String encodeFormSpaces(String urlString, String string) {

		// Only spaces change: "a b c" gives "a+b+c". A null string is logged through the catch and
		// returned as null.
		try {
			char text[] = urlString.toCharArray();
			for (int c = 0; c < text.length; ++c) {
				if (text[c] == ' ') {
					text[c] = '+';
				}
			}
			urlString = new String(text);
		}
		catch (Exception e) {

			jiLogManager.handleException(string, e);

		}
		return urlString;
	}

	/**
	 * Replaces spaces with '+'.
	 */
	private final static String encodeSpacesPlus(String urlString, String string) {
		// Same conversion as encodeFormSpaces, for fetchHttpText.
		try {
			char text[] = urlString.toCharArray();
			for (int c = 0; c < text.length; ++c) {
				if (text[c] == ' ') {
					text[c] = '+';
				}
			}
			urlString = new String(text);
		}
		catch (Exception e) {

			jiLogManager.handleException(string, e);

		}
		return urlString;
	}

	/**
	 * Reads the text of a remote resource. Problems are logged, or shown in a
	 * message dialog unless {@code own} is set.
	 */
	public final static String fetchHttpText(String remoteUrl, Component parentComponent,
			ji.v1event.CompletionListener compListener, boolean encodeSpaces, String s, boolean own) throws Exception {
		// Reads one byte at a time and decodes each byte on its own with the platform charset. The
		// length is raised to at least 1, so the body is read even when the server gives none.
		// Read failures keep the text gathered so far; a failure to open gives null and is logged
		// when own is set, otherwise shown in a dialog.
		String rv = null;
		try {
			String requestUrl;
			if (encodeSpaces == true) {
				requestUrl = encodeSpacesPlus(remoteUrl, s);
			} else {
				requestUrl = remoteUrl;
			}

			if (requestUrl != null) {
				if (jiLogManager.isTraceNet() == true) {
					jiLogManager.logText(s, "HTTP: Issue " + remoteUrl);
				}

				URLConnection connection = openUrl(new java.net.URL(requestUrl), false, s);

				int contentLength = Math.max(valritor.net.NetUtil.getContentLength(connection, false, s), 1);
				InputStream input = null;
				try {
					if (contentLength > 0) {
						input = connection.getInputStream();
						int byteCount = 1;
						byte buffer[] = new byte[byteCount];
						rv = "";
						int bytesRead = input.read(buffer);
						while (bytesRead >= 0) {
							String d = new String(buffer);
							rv = rv + d;
							bytesRead = input.read(buffer);
						}
						input.close();
						input = null;
					}
				}
				catch (Exception X) {
					// read failures are ignored
				}
			}
		}
		catch (Exception threw) {
			threw.printStackTrace();
			if (own == true) {
				jiLogManager.logText(s, threw.getMessage() + ": " + remoteUrl);
			} else {
				app.graphic.MessageDialogs.showMessageAt("HTTP problem", threw.toString() + ": " + remoteUrl + "\n\n"
						+ "Please check this URL is valid", parentComponent, 60, null, compListener, s);
			}
		}

		return rv;
	}

	/**
	 * Clears the usage strings and counters.
	 */
	public final static void resetState() {
		// Only the fields listed below are cleared; counters such as zoomInCount, printCount and
		// thumbsCount, and the openTime and openedAt pair that writeUsageReport prints, keep their
		// values.
		GeneralUtil.appVersion = "";
		GeneralUtil.elapsedTime = 0;
		GeneralUtil.appName = "";
		GeneralUtil.startTime = 0;
		GeneralUtil.closeTime = 0;
		GeneralUtil.closedAt = "";
		GeneralUtil.lastOffset = 0;
		GeneralUtil.lastLength = 0;
		GeneralUtil.cachedText = "";
		GeneralUtil.openCount = 0;
		GeneralUtil.closeCount = 0;
		GeneralUtil.stepC = 0;
		GeneralUtil.saveCount = 0;
		GeneralUtil.newWindowCount = 0;
		GeneralUtil.count = 0;
		GeneralUtil.printPageCount = 0;
		GeneralUtil.counterAx = 0;
		GeneralUtil.counterAy = 0;
		GeneralUtil.stepJ = 0;
		GeneralUtil.counterA = 0;
		GeneralUtil.counterA0 = 0;
		GeneralUtil.fileCount = 0;
		GeneralUtil.fitHeightCount = 0;
		GeneralUtil.bestFitCount = 0;
		GeneralUtil.errorCount = 0;
		GeneralUtil.retryCount = 0;
		GeneralUtil.helpCount = 0;
		GeneralUtil.rotate180Count = 0;
		GeneralUtil.enhanceOnCount = 0;
		GeneralUtil.enhanceOffCount = 0;
		GeneralUtil.invertOnCount = 0;
		GeneralUtil.annotationsOnCount = 0;
		GeneralUtil.annotationsOffCount = 0;
		GeneralUtil.bytesWritten = 0;
		GeneralUtil.highWater = 0;
		GeneralUtil.magnifierOffCount = 0;
		GeneralUtil.fullPageCount = 0;
		GeneralUtil.stepAB = 0;
		GeneralUtil.stepAC = 0;
		GeneralUtil.stepAD = 0;
		GeneralUtil.stepAE = 0;
		GeneralUtil.stepAF = 0;
		GeneralUtil.pageCount = 0;
		GeneralUtil.stepAH = 0;
		GeneralUtil.bitDepth = 0;
		GeneralUtil.flipHCount = 0;
		GeneralUtil.retryLimit = 0;
		GeneralUtil.flipVCount = 0;
		GeneralUtil.helpCount2 = 0;
		GeneralUtil.imageDraggedCount = 0;
		GeneralUtil.imageScrolledCount = 0;
		GeneralUtil.menusUsedCount = 0;
		GeneralUtil.keysUsedCount = 0;
		GeneralUtil.stepAR = 0;
		GeneralUtil.imageCount = 0;
	}

	/**
	 * Calls {@link #sanitizeName(String, boolean, String)} in name (not raw file name) mode.
	 */
	public final static String sanitizeFileName(String fileName, String logTag) {
		return sanitizeName(fileName, false, logTag);
	}

	/**
	 * Cleans up a file or XObject name to make sure it is acceptable
	 * to all target file systems and platforms.
	 */
	public final static String sanitizeName(String fileName, boolean checkRawFileName, String string) {
		// Null stays null; exceptions are logged and return the input unchanged.
		String s = fileName;
		try {
			if (fileName != null) {
				String built = "";
				char c[] = fileName.toCharArray();

				if (checkRawFileName) {
					// drop the characters the platform does not allow in file names
					String invalidUnixFileChars = null;
					// Linux, macOS and SunOS only forbid '/'; elsewhere each of \ / : * ? " > < |
					// is removed, so "a:b?.txt" becomes "ab.txt".
					if (PlatformInfo.isLinux(string) || PlatformInfo.isMacOsX(string)
							|| PlatformInfo.isSunOs(string)) {
						invalidUnixFileChars = "/";
					} else {
						invalidUnixFileChars = "\\/:*?\"><|";
					}

					for (int index = 0; index < c.length; ++index) {
						if (invalidUnixFileChars.indexOf(c[index]) == -1) {
							built = built + "" + c[index];
						}
					}
				} else {
					// url or Java variable name (XObject names for PDF)
					for (int index = 0; index < c.length; ++index) {
						if (c[index] == '.') {
							built = built + "" + c[index];
						} else if (isLetter(c[index])) {
							built = built + "" + c[index];
						} else if (isDigit(c[index])) {
							built = built + "" + c[index];
						} else if (c[index] == '_') {
							built = built + "" + c[index];
						} else if (c[index] == '~') {
							built = built + "" + c[index];
						} else {
							// other characters are dropped
						}
					}
				}
				s = built;
				// An empty result, or one of at most four characters starting with a dot, gets
				// "safename" in front: ".pdf" becomes "safename.pdf".
				if (s.length() == 0 || s.length() <= 4 && s.startsWith(".")) {
					s = "safename" + s;
				}
			}
		}
		catch (Exception e2) {
			jiLogManager.handleException(string, e2);
		}
		return s;
	}

	/**
	 * Builds a diagnostic report with version, locale, cache, platform and
	 * Java system property details.
	 */
	public final static String buildDiagnosticReport(String s1o) {
		// Each line is built in its own try so one failure only drops that line. Base URLs,
		// archive sizes and the host page text are left out while isRestricted(false, ...) holds.
		String s8 = "";
		try {
			s8 = s8 + "T: " + version.res.ProductMessages.messageFor(s1o) + "\n";
		}
		catch (Exception n) {

		}

		try {
			s8 = s8 + "V: " + version.res.ResourceLoader2.getVersion(s1o, isRestricted(false, s1o)) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "VR: " + version.res.ResourceLoader2.getResourceVersion(s1o, Environment.getRevision(s1o)) + "\n";
		}
		catch (Exception n) {

		}

		if (!isRestricted(false, s1o)) {
			try {
				s8 = s8 + "C: " + Environment.getBaseUrl(s1o) + "\n";
			}
			catch (Exception n) {

			}
			try {
				s8 = s8 + "D: " + Environment.getDocumentBase(s1o) + "\n";
			}
			catch (Exception n) {

			}
		}

		try {
			s8 = s8 + "L1: " + Locale.getDefault() + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "L2: " + version.res.Messages.getLocaleTag(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "L3: " + version.res.Messages.getLanguage(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "L4: " + GeneralUtil.localeTag + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "L5: " + version.res.Messages.getCountry(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "L6: " + version.res.Messages.getVariant(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "E: " + defaultLocale + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "I: " + CacheUtil.getInstallPath(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "CP: " + ji.fileio.CacheDirectory.getInstance(s1o).getPath() + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "CR: " + ji.fileio.CacheDirectory.getInstance(s1o).getRootPath() + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "R: " + version.res.ResourceLoader.getResourceDir(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "RR: " + version.res.ResourceLoader.getResourceRoot(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "01: " + PlatformInfo.getOsName() + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "02: " + PlatformInfo.getOsArch(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "03: " + PlatformInfo.getOsVersion(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "04: " + PlatformInfo.getJavaVendor() + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "05: " + PlatformInfo.getSystemProperty("java.vm.vendor") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "06: " + PlatformInfo.getSystemProperty("java.specification.name") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "07: " + PlatformInfo.getJavaVersion(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "08: " + PlatformInfo.getSystemProperty("java.vm.version") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "09: " + PlatformInfo.getSystemProperty("java.vm.specification.version") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "10: " + PlatformInfo.getSystemProperty("java.vm.name") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "11: " + PlatformInfo.getSystemProperty("java.vm.info") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "12: " + PlatformInfo.getSystemProperty("java.class.version") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "13: " + PlatformInfo.getSystemProperty("java.compiler") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "14: " + PlatformInfo.getSystemProperty("browser") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "15: " + PlatformInfo.getSystemProperty("awt.toolkit") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "16: " + PlatformInfo.getSystemProperty("user.timezone") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "17: " + PlatformInfo.getSystemProperty("user.region") + "\n";
		}
		catch (Exception n) {

		}
		String checkCacheDir = null;
		ji.fileio.CacheDirectory cacheDir = ji.fileio.CacheDirectory.getInstance(s1o);
		if (cacheDir != null) {
			checkCacheDir = cacheDir.getPath();
		} else {
			checkCacheDir = "<none>";
		}
		try {
			s8 = s8 + "18: " + checkCacheDir + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "19: " + GeneralUtil.detectPlatform(s1o) + "\n";
		}
		catch (Exception n) {

		}
		// The version line appears only where PlatformInfo.hasVersionInfo holds; loadVersion fills
		// majorVersion and buildIncrement first.
		if (PlatformInfo.hasVersionInfo()) {
			loadVersion(s1o);
			try {
				s8 = s8 + "20: " + GeneralUtil.majorVersion + "." + GeneralUtil.buildIncrement + "\n";
			}
			catch (Exception n) {

			}
		}

		if (!isRestricted(false, s1o)) {
			try {
				String s_ = "UtilGetSystemInfo";
				String s4_ = archiveSizes(s1o, s_);
				s8 = s8 + "\n" + s4_ + "\n";
			}
			catch (Exception n) {
			}
		}

		if (!isRestricted(false, s1o)) {
			try {

				String s3ML = fetchDocumentText(null, s1o);
				s8 = s8 + "\nHTML:\n\n" + s3ML + "\n";
			}
			catch (Exception good) {
			}
		}

		return s8;
	}

	/**
	 * Returns the trace values of the log manager followed by the viewer's state.
	 */
	public final static String buildTraceReport(app.document.DocumentViewer documentViewer) {
		// The viewer must not be null, since its describeState text is appended after the log
		// manager's trace values.
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("\n");

		String traceValues = jiLogManager.getTraceValues();

		stringBuffer.append(traceValues);

		String documentState = documentViewer.describeState();

		stringBuffer.append(documentState);

		stringBuffer.append("\n");

		return stringBuffer.toString();
	}

	/**
	 * Returns the last digits of a simple checksum of the string, zero padded.
	 *
	 * @param text
	 *            a String to get the checksum
	 * @param length
	 *            integer for length of the returned value
	 */
	public final static String checksumDigits(String text, int length) {
		long l1 = -1;
		char ch[] = text.toCharArray();
		for (int i1 = 0; i1 < ch.length; i1++) {
			// Each character adds 254 minus its code to a total that starts at -1. For example,
			// "A" (65) gives -1 + 189 = 188, and with length = 5 the result is "00188".
			l1 = l1 + (255 - ch[i1] - 1);
		}
		String s2 = "00000000000000000000" + l1;
		// length must not exceed 20 plus the length of the number, or substring throws. Characters
		// above 254 can make the total negative, so a '-' may appear in the result, as with the
		// empty string, which totals -1.
		s2 = s2.substring(s2.length() - length, s2.length());
		return s2;
	}

	/**
	 * Yields and then joins the thread.
	 */
	public final static void joinThread(java.lang.Thread useThread, String logTag)
			throws Exception {
		if (jiLogManager.monitorWaitLoops) {
			jiLogManager.logText(logTag, "joinA1..");
		}
		yieldThread();
		useThread.join();
		if (jiLogManager.monitorWaitLoops) {
			jiLogManager.logText(logTag, "joinAB..");
		}
	}


	/**
	 * Joins the thread where {@link PlatformInfo} allows it; otherwise polls
	 * until the thread ends or the wait is cancelled.
	 */
	public final static void compatibleJoinThread(java.lang.Thread useThread, String logTag)
			throws Exception {
		if (PlatformInfo.isPrintSupportedCached()) {
			if (jiLogManager.monitorWaitLoops) {
				jiLogManager.logText(logTag, "compatibleJoinA1..");
			}
			yieldThread();
			useThread.join();
			if (jiLogManager.monitorWaitLoops) {
				jiLogManager.logText(logTag, "compatibleJoinAB..");
			}
		} else {
			// The thread is polled every 100 ms, and the wait ends early if cancelled turns
			// true.
			while (useThread.isAlive() && !cancelled) {
				valritor.util.StringUtil.sleepWithLog(100, 42, logTag);
			}
		}
	}

	/**
	 * Waits for a thread to end and joins it, swallowing any Exceptions.
	 * Does nothing for a null thread.
	 */
	public final static void joinQuietly(java.lang.Thread thread, String logTag) {
		// Polls every 10 ms until the thread ends and only then joins, so the join itself returns
		// at once; a null thread does nothing.
		try {
			if (thread != null) {
				if (jiLogManager.monitorWaitLoops) {
					jiLogManager.logText(logTag, "join1..");
				}
				while (thread.isAlive()) {
					valritor.util.StringUtil.sleepWithLog(10, 10, logTag);
				}
				GeneralUtil.joinThread(thread, logTag);
			}
		} catch (java.lang.Exception e) {
		}
	}

	/**
	 * <p>
	 * This sets the ready flag, which may be queried via {@link #getReady()}.</p>
	 */
	public final static void setReady(boolean r) {
		GeneralUtil.ready2 = r;
	}

	/**
	 * Returns ready 2 flag
	 *
	 * @return ready2
	 */
	public final static boolean getReady() {
		return GeneralUtil.ready2;
	}

	/**
	 * Return absolute path, or the name itself if that fails.
	 */
	public final static String absolutePath(String filename, String a10) {
		String rv = filename;
		try {
			File file1 = new File(filename);
			rv = file1.getAbsolutePath();
		} catch (Exception e) {
		}
		return rv;
	}

	/**
	 * Return the last path
	 */
	public final static String getLastPath() {
		return GeneralUtil.lastPath;
	}

	/**
	 * Prints a stack trace of the current thread to System.out, holding
	 * {@link #traceLock} so that traces do not interleave.
	 */
	public final static void dumpStackTrace() {
		synchronized (traceLock) {
			try {
				System.out.flush();
				Exception x = new Exception("trace");
				x.printStackTrace(System.out);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Sets the value reported as "E:" in the diagnostic report and marks it as set.
	 */
	public final static void setLogTag(String newText) {
		// defaultLocale also becomes the answer of getCharacterEncoding if that has not run yet.
		defaultLocaleLocked = true;
		defaultLocale = newText;
	}

	/**
	 * Get the current log tag.
	 */
	public final static String getLogTag() {
		return defaultLocale;
	}

	/**
	 * Copy one file to another.
	 */
	public final static void copyFile(String source, String destination, String logTag) {
		// Copies in 100 KiB chunks through StreamCopier. Both handles are released in the finally
		// block whatever happens, and failures print a trace instead of reaching the caller; a
		// null source or destination does nothing.
		ji.fileio.FileHandle inputFileHandle = null;
		ji.fileio.FileHandle outputFileHandle = null;
		try {
			if (source != null) {
				if (destination != null) {
					inputFileHandle = new ji.fileio.FileHandle(source, false, false, 0, false, false, logTag);
					outputFileHandle = new ji.fileio.FileHandle(destination, true, false, 0, false, true, logTag);

					ji.fileio.SourceInputStream inputStream = new ji.fileio.SourceInputStream(inputFileHandle);
					ji.fileio.DelegatingOutputStream out = new ji.fileio.DelegatingOutputStream(outputFileHandle);

					valritor.util.Decoder.StreamCopier copier = new valritor.util.Decoder.StreamCopier(inputStream, destination);
					copier.copyTo(out, 100 * 1024);
					out.close();
				}

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputFileHandle != null) {
				try {
					inputFileHandle.release();
				} catch (Exception ignored) {
				}
			}
			if (outputFileHandle != null) {
				try {
					outputFileHandle.release();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Is this a file URL.
	 */
	public final static boolean isFileUrl(URL url) {
		if (url != null)
			return isFileUrlString(url.toString());
		else
			return false;
	}

	/**
	 * Returns true if the string contains "file:".
	 */
	public final static boolean isFileUrlString(String text) {
		// Case-sensitive and anywhere in the text: "jar:file:/a.jar!/" is true, "FILE:/x" is
		// false.
		boolean rv = false;
		if (text != null) {
			if (text.indexOf("file:") >= 0) {
				rv = true;
			}
		}
		return rv;
	}

	/**
	 * Pads the number with leading zeros up to the given length.
	 */
	public final static String padNumber(int theNumber, int padTo) {
		// Pads with zeros or keeps only the last padTo characters: (7, 3) gives "007", (12345, 3)
		// gives "345". The minus sign counts as a character, so (-5, 3) gives "0-5".
		String padded = "";

		String string1 = "" + theNumber;
		int lengthNumber = string1.length();
		if (lengthNumber < padTo) {
			for (int i4 = 0; i4 < (padTo - lengthNumber); ++i4) {
				string1 = "0" + string1;
			}
		} else if (lengthNumber > padTo) {
			string1 = string1.substring(string1.length()
					- padTo, string1.length());
		}
		return string1;
	}

	/**
	 * Is a line of text empty, or is it null.
	 *
	 * @return true if empty
	 */
	public final static boolean isBlank(String text) {
		// Whitespace-only text counts as blank because it is trimmed before the length test.
		boolean rv = true;
		if (text != null) {
			if (text.length() > 0) {
				text = trim(text);
				if (text.length() > 0) {
					rv = false;
				}
			}
		}
		return rv;
	}


	/**
	 * This returns an event count, or -1 if unavailable.
	 */
	public final static int getEventCount() {
		int result = -1;
		try {
			if (keyManager != null) {
				result = keyManager.getCount();
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Clears the event counter.
	 */
	public final static void releaseEvents() {
		try {
			if (keyManager != null) {
				keyManager.clear();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Registers the shared mouse listener on the component.
	 *
	 * @param appFrame
	 */
	public final static void addMouseListeners(Component appFrame) {
		// The same hub goes on as both mouse and motion listener.
		try {
			if (events != null) {
				appFrame.addMouseListener(events);
				appFrame.addMouseMotionListener(events);
			}
		} catch (Exception e) {

		}
	}

    /**
     * Detach the shared mouse and motion event handler from the indicated component.
     */
    public static final void detachMouseHandlers(Component c) {
        try {
            if (events != null) {
                c.removeMouseListener(events);
                c.removeMouseMotionListener(events);
            }
        } catch (java.lang.Exception ex) {
        }
    }

    /**
     * Attach a MouseListener for click and drag events.
     *
     * @param ml the MouseListener for click and drag.
     */
    public static final void attachMouseListener(java.awt.event.MouseListener ml) {
        try {
            if (events != null) {
                events.add(ml);
            }
        } catch (java.lang.Exception ex) {
        }
    }

    /**
     * Detach a MouseListener from click and drag events.
     *
     * @param ml the MouseListener for click and drag.
     */
    public static final void detachMouseListener(java.awt.event.MouseListener ml) {
        try {
            if (events != null) {
                events.remove(ml);
            }
        } catch (java.lang.Exception ex) {
        }
    }

    /**
     * Attach a MouseMotionListener for motion events.
     *
     * @param ml the MouseMotionListener for motion events.
     */
    public static final void attachMouseMotionListener(MouseMotionListener ml) {
        try {
            if (events != null) {
                events.add(ml);
            }
        } catch (java.lang.Exception ex) {
        }
    }

    /**
     * Detach a MouseMotionListener from motion events.
     *
     * @param ml the MouseMotionListener for motion events.
     */
    public static final void detachMotionListener(MouseMotionListener ml) {
        try {
            if (events != null) {
                events.remove(ml);
            }
        } catch (java.lang.Exception ex) {
        }
    }

    /**
     Test if an object represents a link with a page number appended after "#".
     @param v is the object to query.
     @param logPrefix is the log key.
     @return true if it is a link with a page suffix.
     */
    public static final boolean isDocumentLink(Object v, String logPrefix) {
        // Any object that is neither a ListItem nor a String is cast to URL, so other types throw
        // ClassCastException.
        if (v != null) {
            if (v instanceof DocumentViewer.ListItem) {
                return true;
            } else if (v instanceof String) {
                return (pageNumberOf((Object) ((String) v), -1, logPrefix) != -1);
            } else {
                return (pageNumberOf((Object) ((URL) v).toString(), -1, logPrefix) != -1);
            }
        }
        return false;
    }

    /**
     Extract the page number from a link with a page number appended after "#".
     @param v is the object to query.
     @param defaultValue is used if a page number can't be obtained.
     @param logPrefix is the log key.
     @return The page number or the default value if there isn't one.
     */
    public static final int pageNumberOf(Object v, int defaultValue, String logPrefix) {
        String filename = null;
        if ((v instanceof String) || (v instanceof URL)) {
            if (v instanceof URL) {
                filename = v.toString();
            } else {
                filename = (String) v;
            }
            int pageNumber = defaultValue;
            try {
                if (isValidUrl(filename) || isPageFragmentFile(logPrefix, filename)) {
                    int hash = filename.indexOf("#");
                    if (hash >= 0) {
                        if (ConfigStore.getBoolean(DocumentParameters.pageNumberSetting, logPrefix)) {
                            pageNumber = parseIntOrDefault(UrlFragment.getFragmentParam((Object) filename, "pageNumber"), defaultValue);
                        } else {
                            pageNumber = parseIntOrDefault(filename.substring(hash + 1), 1);
                        }
                    }
                }
            } catch (Exception ex) {
                pageNumber = defaultValue;
            }
            return pageNumber;
        } else if (v instanceof DocumentViewer.ListItem) {
            return ((DocumentViewer.ListItem) v).index;
        }
        return defaultValue;
    }

    /**
     Extract the page number from a link with a page number appended after "#", or from
     an argument which already carries a page number.
     @param v is the object to query.
     @param logPrefix is the log key.
     @return The page number or 1 if there isn't one.
     */
    public static final int pageNumberOrOne(Object v, String logPrefix) {
        // A URL is turned into text first; any other object goes to pageNumberOf with 1 as the
        // default.
        if (v != null) {
            if (v instanceof URL) {
                return pageNumberOf((Object) ((URL) v).toString(), 1, logPrefix);
            } else {
                return pageNumberOf(v, 1, logPrefix);
            }
        }
        return 1;
    }

    /**
     * Cuts at the last '#' only when isPageFragmentFile confirms the part before it is an existing
     * file and something follows the '#': "scan.tif#2" becomes "scan.tif" when scan.tif exists.
     */
    public static final String stripPageFragment(String logPrefix, String filename) {
        if (isPageFragmentFile(logPrefix, filename)) {
            int hash = filename.lastIndexOf('#');
            if (hash >= 0) {
                if (filename.length() > hash + 1) {
                    return filename.substring(0, hash);
                }
            }
        }
        return filename;
    }

    /**
     * False for URLs, for names that exist as given, and when the part before the last '#' does
     * not exist. A SecurityException from the file checks is logged and gives false.
     */
    private static final boolean isPageFragmentFile(String logPrefix, String filename) {
        if (filename != null && !isValidUrl(filename)) {
            File f = new File(filename);
            try {
                if (f.exists()) {
                    return false;
                } else {
                    // Trim off anything following "#"
                    int hash = filename.lastIndexOf('#');
                    if (hash >= 0) {
                        if (filename.length() > hash + 1) {
                            String filename0 = filename.substring(0, hash);
                            File f2 = new File(filename0);
                            if (f2.exists()) {
                                if (jiLogManager.isTrace()) {
                                    jiLogManager.logText(logPrefix, "Determined actual filename to be " + filename0 + " from original " + filename);
                                }
                                return true;
                            }
                        }
                    }
                }
            } catch (SecurityException se) {
                jiLogManager.handleException(logPrefix, se);
                if (jiLogManager.isTrace()) {
                    jiLogManager.logText(logPrefix, "Unable to determine if filename contains a page separator due to security issue: " + filename);
                }
            }
        }
        return false;
    }

    /**
     * Show all HTML parameters of the current applet in a message dialog.
     *
     * @param container the component the dialog belongs to.
     */
    public static final void logHtmlParams(Component container, ji.v1event.CompletionListener listener, ji.v1event.ClipListener clipboard, String logPrefix) {
        // Takes the parameter table from the jiApplet behind the name or from a viewer's applet;
        // without one nothing is shown.
        Hashtable params = null;
        try {
            Object o = getParentObject(logPrefix);
            if (o instanceof jiApplet) {
                params = ((jiApplet) o).htmlParamsList;
            } else if (o instanceof DocumentViewer) {
                if (((DocumentViewer) o).getApplet() != null) {
                    params = ((DocumentViewer) o).getApplet().htmlParamsList;
                }
            }
        } catch (java.lang.Exception ex) {
        }
        if (params != null) {
            try {
                TreeMap filteredTM = new TreeMap();
                // The TreeMap copy sorts the keys; blank keys are skipped, and each line reads
                // "key <=====> value" so the dialog can split name from value on that delimiter.
                Iterator paramsIT = new TreeMap(params).keySet().iterator();
                String paramValue;
                String text = "";
                String LINE_DELIMITER = "<=====>";

                while (paramsIT.hasNext()) {
                    Object key = paramsIT.next();
                    if (!isBlank((String) key)) {
                        if (filteredTM.get((String) key) == null) {
                            filteredTM.put((String) key, key);
                            paramValue = (String) params.get(key);
                            text += key + " " + LINE_DELIMITER + " " + paramValue + "\n";
                        }
                    }
                }
                filteredTM.clear();

                app.graphic.MessageDialogs.showMessageWithDetails("Processed tags", text, container, null, listener, logPrefix, LINE_DELIMITER, true);
            } catch (java.lang.Exception ae) {
                ae.printStackTrace();
            }
        }
    }

    public static final String getHostInfo() {
        return DateUtil2.formatCurrentDate();
    }

    /**
     * Date.getYear counts from 1900, hence the addition; the first answer is cached for the rest
     * of the run.
     */
    public static final int getCurrentYear() {
        if (cachedYear < 0) {
            Date present = new Date();
            cachedYear = 1900 + present.getYear();
        }
        return cachedYear;
    }

    /**
     * The format comes from the dateFormat setting of the document.
     */
    public static final String formatDateTime(Date dt, String logPrefix) {
        return formatDateTime(dt, DocumentParameters.getSetting(logPrefix, DocumentParameters.dateFormat), logPrefix);
    }

    public static final String formatDateOnly(Date dt, String logPrefix) {
        return formatDateOnly(dt, DocumentParameters.getSetting(logPrefix, DocumentParameters.dateFormat), logPrefix);
    }

    /* Not translated */
    public static final String writeUsageReport(Component parent, String prefix) throws java.lang.Exception {
        // Writes the report to a new temporary path in the cache directory and returns that path;
        // a null path writes nothing and returns null.
        FileHandle fh = null;
        String filename = CacheDirectory.getInstance(prefix).createTempPath();
        if (filename != null) {
            fh = new FileHandle(filename, true, false, 0, false, prefix);
            if (fh != null) {
                String text = "";
                /* Not translated */
                text += "Report start: " + formatDate(currentDate(), (Locale) null) + "\n\n";
                /* Not translated */
                text += "Document:\n\n";
                /* Not translated */
                text += "DocumentId: " + documentId + "\n";
                /* Not translated */
                text += "NumPages: " + numPages + "\n\n";
                /* Not translated */
                text += "Opened: " + openedAt + "\n";
                /* Not translated */
                text += "Closed: " + closedAt + "\n";
                /* Not translated */
                text += "TotalOpenTime: " + ((closeTime - openTime) / 1000L) + " seconds\n\n";
                /* Not translated */
                text += "PageViews: " + pageViews + "\n";
                // Open time is (closeTime - openTime) in whole seconds, from appletStarted and
                // prepareStop; the average divides by pageViews with integer division, so 125
                // seconds over 10 views gives 12.
                if (pageViews > 0L) {
                    /* Not translated */
                    text += "AverageTimePerPageView: " + (((closeTime - openTime) / 1000L) / pageViews) + " seconds\n\n";
                } else {
                    /* Not translated */
                    text += "AverageTimePerPageView: " + ((closeTime - openTime) / 1000L) + " seconds\n\n";
                }
                /* Not translated */
                text += "Function usage:\n\n";
                /* Not translated */
                text += "Help: " + helpCount + "\n";
                /* Not translated */
                text += "Open: " + openCount + "\n";
                /* Not translated */
                text += "Close: " + closeCount + "\n";
                /* Not translated */
                text += "Save: " + saveCount + "\n";
                /* Not translated */
                text += "PrintPage: " + printPageCount + "\n";
                /* Not translated */
                text += "ZoomArea: " + zoomAreaCount + "\n";
                /* Not translated */
                text += "ZoomIn: " + zoomInCount + "\n";
                /* Not translated */
                text += "ZoomOut: " + zoomOutCount + "\n";
                /* Not translated */
                text += "FtoW: " + fitToWidthCount + "\n";
                /* Not translated */
                text += "FtoH: " + fitToHeightCount + "\n";
                /* Not translated */
                text += "BestFit: " + bestFitCount + "\n";
                /* Not translated */
                text += "RotateClockwise: " + rotateClockwiseCount + "\n";
                /* Not translated */
                text += "RotateAntiClockwise: " + rotateAntiClockwiseCount + "\n";
                /* Not translated */
                text += "Rotate180: " + rotate180Count + "\n";
                /* Not translated */
                text += "EnhanceOn: " + enhanceOnCount + "\n";
                /* Not translated */
                text += "EnhanceOf: " + enhanceOffCount + "\n";
                /* Not translated */
                text += "AnnotationsOn: " + annotationsOnCount + "\n";
                /* Not translated */
                text += "AnnotationsOff: " + annotationsOffCount + "\n";
                /* Not translated */
                text += "BurnAnnotationsOn: " + burnAnnotationsOnCount + "\n";
                /* Not translated */
                text += "BurnAnnotationsOff: " + burnAnnotationsOffCount + "\n";
                /* Not translated */
                text += "BurnableAnnotationsOn: " + burnableAnnotationsOnCount + "\n";
                /* Not translated */
                text += "BurnableAnnotationsOff: " + burnableAnnotationsOffCount + "\n";
                /* Not translated */
                text += "InvertOn: " + invertOnCount + "\n";
                /* Not translated */
                text += "InvertOff: " + invertOffCount + "\n";
                /* Not translated */
                text += "MagnifierOn: " + magnifierOnCount + "\n";
                /* Not translated */
                text += "MagnifierOff: " + magnifierOffCount + "\n";
                /* Not translated */
                text += "FullPage: " + fullPageCount + "\n";
                /* Not translated */
                text += "TwoPage: " + twoPageCount + "\n";
                /* Not translated */
                text += "Thumbs: " + thumbsCount + "\n";
                /* Not translated */
                text += "ThumbeWest: " + thumbsWestCount + "\n";
                /* Not translated */
                text += "ThumbsTop: " + thumbsTopCount + "\n";
                /* Not translated */
                text += "ThumbsEast: " + thumbsEastCount + "\n";
                /* Not translated */
                text += "ThumbsSouth: " + thumbsSouthCount + "\n";
                /* Not translated */
                text += "FlipH: " + flipHCount + "\n";
                /* Not translated */
                text += "FlipV: " + flipVCount + "\n";
                /* Not translated */
                text += "ImageDragged: " + imageDraggedCount + "\n";
                /* Not translated */
                text += "ImageScrolled: " + imageScrolledCount + "\n";
                /* Not translated */
                text += "MenusUsed: " + menusUsedCount + "\n";
                /* Not translated */
                text += "KeysUsed: " + keysUsedCount + "\n";
                /* Not translated */
                text += "NewWindow: " + newWindowCount + "\n";
                /* Not translated */
                text += "\n";
                /* Not translated */
                text += "Report End.";
                // Output the text of the report.
                try {
                    // Bytes use the platform charset, and the handle is closed even when the write
                    // fails.
                    fh.write(text.getBytes());
                } finally {
                    fh.close();
                }
            }
        }
        return filename;
    }

    // Do not translate
    public static final void sendSaveRequest(String server, Applet app, Component parent, ji.v1event.CompletionListener listener, String prefix) throws java.lang.Exception {
        // "save=" is appended directly, so server must already end where a parameter can follow,
        // such as "...?" or "...&". Spaces become '+', and problems show a dialog.
        if (server != null) {
            String params = server + "save=" + saveCount + "&printpage=" + printPageCount;
            if (jiLogManager.isTrace(11)) {
                jiLogManager.logText(prefix, "Server object = " + params);
            }
            fetchHttpText(params, parent, listener, true, prefix, false);
        }
    }

    /**
     * Skips the update while an ImagePanel listener is loading. Event 4 carries the page number;
     * event 1 carries the title, message 524 looked up once, for positive pages and "" otherwise.
     */
    public static final void showPageNumber(ji.v1event.CompletionListener listener, int pageNumber, String prefix) {
        try {
            if (listener != null) {
                boolean allowTitleUpdate = true;
                if (listener instanceof ImagePanel) {
                    if (((ImagePanel) listener).isLoading()) {
                        allowTitleUpdate = false;
                    }
                }
                if (allowTitleUpdate) {
                    if (TextUtil.title == null) {
                        TextUtil.title = version.res.Messages.lookup(524, prefix);
                    }
                    listener.onCompletion(new ji.v1event.Event2(listener, 4, "" + pageNumber));
                    if (pageNumber > 0) {
                        listener.onCompletion(new ji.v1event.Event2(listener, 1, TextUtil.title));
                    } else {
                        listener.onCompletion(new ji.v1event.Event2(listener, 1, ""));
                    }
                }
            }
        } catch (java.lang.Exception ex) {
        }
    }

    public static final String nonNull(String value) {
        if (value != null) {
            return value;
        } else {
            return "";
        }
    }

    /**
     * Whitespace-only text gives 0 even though its length is not zero.
     */
    public static final int lengthOrZero(String value) {
        if (isBlank(value)) {
            return 0;
        } else {
            return value.length();
        }
    }

    /**
     Remove points whose coordinates exceed 250000, skipping the first point.
     @param pg is the polygon to filter.
     @return the filtered polygon.
     */
    public static final ShapePolygon dropOversized(ShapePolygon pg) {
        // After each removal the scan restarts on a fresh polygon, so several bad points go one at
        // a time. Only x or y above 250,000 counts; negative coordinates stay. The input is
        // returned unchanged when nothing is removed.
        LongPoint pt;
        ShapePolygon pg2;
        boolean wasInvalid = true;
        while (wasInvalid) {
            wasInvalid = false;
            int numPoints = pg.size();
            for (int k = 1; k < numPoints; k++) {
                pt = pg.getPoint(k);
                if (pt.x > 250000L || pt.y > 250000L) {
                    // Create a new polygon shape object without the invalid point.
                    pg2 = new ShapePolygon();
                    for (int j = 0; j < numPoints; j++) {
                        if (j != k) {
                            pg2.addPoint(pg.getPoint(j));
                        }
                    }
                    // Start filtering again on the new object.
                    pg = pg2;
                    wasInvalid = true;
                    break;
                }
            }
        }
        return pg;
    }

    /**
     * Passes false, so only the renderer behind the image is flushed and the Image itself is not.
     */
    public static final void flushImage(Image img) {
        releaseImage(img, false);
    }

    // Release the resources of the image's renderer and, if requested, flush the image.
    public static final void releaseImage(Image img, boolean flush) {
        try {
            if (img != null) {
                ImageProducer pr = img.getSource();
                if (pr instanceof RenderProducer) {
                    ((RenderProducer) pr).flush();
                }
                if (flush) {
                    img.flush();
                }
            }
        } catch (java.lang.Exception ex) {
        }
    }

    // Get cumulative size of all files in the indicated directory, including files contained within subdirectories.
    public static final long directorySize(String path, String logPrefix) {
        // Entries are joined to path with '/'. A directory adds its own reported size and then its
        // contents; a failure inside the loop keeps the sum so far. A null path gives 0.
        if (path != null) {
            long lengthSum = 0;
            String name;
            String directoryListing[];
            try {
                directoryListing = DirectoryLister.listFiles(path, logPrefix);
                for (int i = 0; i < directoryListing.length; i++) {
                    name = path + "/" + directoryListing[i];
                    if (FileHandle.isDirectory(name, logPrefix)) {
                        lengthSum += FileHandle.fileSize(name, logPrefix);
                        lengthSum += directorySize(name, logPrefix);
                    } else {
                        lengthSum += FileHandle.fileSize(name, logPrefix);
                    }
                }
            } catch (java.lang.Exception ex) {
            }
            return lengthSum;
        }
        return 0;
    }

    public static final void deleteTree(String path, String logPrefix) {
        deleteRecursive(path, logPrefix, false);
    }

    // Delete each entry of a directory.
    public static final void deleteRecursive(String path, String logPrefix, boolean useSlave) {
        if (path != null) {
            int i = 0;
            String directoryListing[];
            try {
                directoryListing = DirectoryLister.listFiles(path, logPrefix);
                // Only the direct entries of path are handed to delete. This method neither
                // descends into subdirectories itself nor removes path. A listing failure stops
                // the loop after printing the trace.
                for (i = 0; i < directoryListing.length; i++) {
                    if (!FileHandle.delete(path + "/" + directoryListing[i], logPrefix)) {
                        if (jiLogManager.isTrace(11) || jiLogManager.isTrace(22)) {
                            jiLogManager.logText(logPrefix, "Unable to delete " + path + "/" + directoryListing[i]);
                        }
                    }
                }
            } catch (java.lang.Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Files whose lowercased name starts with the lowercased licence name are not read and give
     * null; any other file is read whole into an array sized from its length. Failures print a
     * trace and give null.
     */
    public static final byte[] readFileBytes(String filename, ji.v1event.CompletionListener listener, String logPrefix) {
        byte[] b = null;
        try {
            if (!convertCase(FilePath.fileName(filename), 8, logPrefix).startsWith(convertCase(getLicenseName(logPrefix), 8, logPrefix))) {
                FileHandle fh = new FileHandle(filename, false, false, 0, false, logPrefix);
                b = new byte[(int) fh.length()];
                fh.read(b);
                fh.close();
                fh = null;
            }
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
        }
        return b;
    }

    /**
     * Messages 9 and 965 joined by a space and a newline.
     */
    public static final String getHelpText(String logPrefix) {
        return version.res.Messages.lookup(9, logPrefix) + " \n" + version.res.Messages.lookup(965, logPrefix);
    }

    /**
     * Scans tags for entries introduced by the keyPrefix setting, looked up under paramName, and
     * returns the first value written as "paramName = value", matched case-insensitively; "" when
     * none. The prefix is also placed in front of tags, so the first entry needs none. With prefix
     * ";" and tags "a=1;B = 2", asking for "b" gives "2".
     */
    public static final String findParameterValue(String paramName, String tags) {
        String tagValue = "";
        if (tags != null) {
            String nwtags = DocumentParameters.getSetting(paramName, DocumentParameters.keyPrefix) + trim(tags);
            String s = nwtags.toLowerCase();
            String tagname1 = DocumentParameters.getSetting(paramName, DocumentParameters.keyPrefix).toLowerCase();
            int len = tagname1.length();
            for (int indexNW1 = s.indexOf(tagname1); indexNW1 >= 0; indexNW1 = s.indexOf(tagname1)) {
                s = s.substring(indexNW1 + len);
                nwtags = nwtags.substring(indexNW1 + len);
                int nextIndex = s.indexOf(tagname1);
                String nwvalue;
                if (nextIndex >= 0) {
                    nwvalue = trim(nwtags.substring(0, nextIndex));
                } else {
                    nwvalue = trim(nwtags);
                }
                String value = nwvalue.toLowerCase();
                if (!isBlank(value) && value.startsWith(paramName.toLowerCase())) {
                    String rest = trim(nwvalue.substring(paramName.length()));
                    if (rest.startsWith("=")) {
                        String result = trim(rest.substring(1));
                        if (!isBlank(result)) {
                            return result;
                        }
                    }
                }
            }
        }
        return tagValue;
    }

    /**
     * Get a cached line fill with the colour set at every pixLen-th index.
     *
     * @param color An int containing indexed colour information.
     * @param pixels An int containing number of pixels needed.
     * @param pixLen The step between filled indices.
     * @return An int array containing the line fill.
     */
    public static final int[] cachedLineFills(int color, int pixels, int pixLen) {
        // Entries are keyed by colour only: a later call with the same colour but another pixLen
        // gets the old pattern, a longer request replaces the entry and a shorter one reuses the
        // longer array. pixLen must be positive for the fill loop to advance.
        int x;
        int i;
        if (lineFillCache == null) {
            lineFillCache = new ObjectList("jiUtilLineFills");
        }
        pixels = Math.max(pixels, 0);
        x = pixLen;
        String key = "" + color;
        int[] lineFill = (int[]) lineFillCache.get(key);
        try {
            // Create the array on demand if it does not already exist in the cache.
            if (lineFill == null) {
                lineFill = new int[pixels];
                for (i = 0; i < pixels; i += x) {
                    lineFill[i] = color;
                }
                lineFillCache.put(key, lineFill);
            } else if (lineFill.length < pixels) {
                lineFillCache.remove(key);
                lineFill = new int[pixels];
                for (i = 0; i < pixels; i += x) {
                    lineFill[i] = color;
                }
                lineFillCache.put(key, lineFill);
            }
        } catch (java.lang.Exception ex) {
        }
        return lineFill;
    }

    /**
     * Get the enabled flag setting
     */
    public static final boolean isEnabledFlag() {
        return enabledFlag;
    }

    /**
     * Set the enabled flag setting
     */
    public static final void setEnabledFlag(boolean enab) {
        enabledFlag = enab;
    }

    /**
     * Normalize a "virtual" path for naming purposes.
     */
    public static final String normalizeVirtualPath(String path) {
        // Names starting with "V!RF" mark in-memory content, which readTextContent also
        // recognises, and are named "MEM"; blank paths are returned as given.
        if (isBlank(path)) {
            return path;
        } else if (path.startsWith("V!RF")) {
            return "MEM";
        }

        return path;
    }

    /**
     * A "V!RF" name carries the text itself after the marker, encoded with the given charset or
     * the platform default. Otherwise the file is read through CodecStream; a non-raw format
     * supplies the encoding name and its header is skipped. Gzip data is decompressed after
     * reading when hasGzipHeader is set. Failures print a trace and give null.
     */
    public static final String[] readTextContent(String filename, AnnotationHost annotationHost, String encoding,
            String password, boolean hasGzipHeader, boolean trace) throws java.lang.Exception {
        byte[] buf = null;
        try {
            // Use as content the string remaining after the virtual file reference flag.
            if (filename.startsWith("V!RF")) {
                filename = filename.substring("V!RF".length());
                if (encoding != null) {
                    buf = filename.getBytes(encoding);
                } else {
                    buf = filename.getBytes();
                }
            } else // Read the physical file from the file system.
            {
                FileHandle fh0 = null;
                SourceInputStream isr = null;
                CodecStream instream = null;
                try {
                    fh0 = new FileHandle(filename, false, false, 0, password);
                    isr = new SourceInputStream(fh0);
                    instream = new CodecStream(isr);

                    // If the stream is not raw, take its format name as the encoding and skip its header.
                    CodecStream.Format dataEncoding = instream.getFormat();
                    if (dataEncoding != CodecStream.Format.RAW) {
                        encoding = instream.getFormat().getName();
                        instream.skipHeader();
                    }
                    buf = new byte[instream.available()];
                    instream.read(buf);
                } finally {
                    // Only the outermost stream that was created is closed.
                    if (instream != null) {
                        instream.close();
                    } else if (isr != null) {
                        isr.close();
                    } else if (fh0 != null) {
                        fh0.close();
                    }
                }
                if (hasGzipHeader) {
                    buf = valritor.zip.GzipCodec.decompress(buf, null);
                }
            }

            return decodeLines(buf, annotationHost, encoding, filename, password, trace);
        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Reads every line, drops lines that are blank after trimming and trims the rest; lines
     * starting with "//" or "<" become empty strings but keep their slot. "a\n\n// c\n<x>" gives
     * "a", "", "". Null when nothing remains.
     */
    public static final String[] splitLines(String content, String encoding) throws java.lang.Exception {
        Vector vec = new Vector();
        String s1 = "";
        int count = 0;
        StringReader car = new StringReader(content);
        BufferedReader br = new BufferedReader(car);
        try {
            String s;
            for (s = br.readLine(); s != null; s = br.readLine()) {
                if (s != null) {
                    count++;
                    vec.addElement(s);
                }
            }
        } // try
        finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ioe) {
            }

        } // finally

        // Drop lines that are blank after trimming.
        if (vec.size() > 0) {
            String cont;
            Vector vector = new Vector();
            for (int i = 0; i < vec.size(); i++) {
                s1 = (String) vec.elementAt(i);
                cont = trimNewlines(trim(s1));
                if (!isBlank(cont)) {
                    vector.addElement(s1);
                }
            }
            vec = vector;
        }

        String res[] = null;
        if (vec.size() > 0) {
            res = new String[vec.size()];
            for (int i = 0; i < vec.size(); i++) {
                String cont = (String) vec.elementAt(i);
                cont = trim(cont);
                cont = trimNewlines(cont);
                // Do not translate
                if (!isBlank(cont)) {
                    if (cont.startsWith("//")) {
                        res[i] = "";
                    } else if (cont.startsWith("<")) {
                        res[i] = "";
                    } else {
                        res[i] = cont;
                    }
                }
            }
        }
        return res;
    }

	/**
	 * Decodes the raw bytes of a loaded text file into lines using the given
	 * encoding (or the default one), retrying once with another encoding on error.
	 * Blank lines are dropped, lines starting with '//' or '<' become empty strings.
	 * Returns null if no lines are found.
	 */
	public final static String[] decodeLines
	  (byte[] bytes, AnnotationHost host,
	  String encoding, String filePrefix, String arg, boolean interruptOk)
	  throws Exception
	{
		String[] lines = null;
		try{
			ObjectList l = new ObjectList("jiUtilConvert1");
			InputStreamReader isr;
			BufferedReader inReader;

			String s = "";
			int count = 0;
			int tries2 = 0;
			int tries = 0;
			// The fallback comes from getDefaultEncoding, which is null once setClientIdSet(true)
			// has run; a null or empty name then uses the platform charset.
			String enc = (encoding != null) ? encoding : getDefaultEncoding(arg);
			ByteArrayInputStream in = new ByteArrayInputStream(bytes);
			isr = null;
			inReader = null;
			String ln = null;
			// At most two passes. Lines read before a failure stay in the list.
			for (tries2 = 2; tries2 > 0;){
				try{
					if (isEmpty(enc)){
						isr = new InputStreamReader(in);
					}else
						isr = new InputStreamReader(in, enc);
				}catch(Exception fex5){
					// An unknown encoding name falls back to the default at once; if that also
					// fails, the outer catch logs it and null is returned.
					jiLogManager.logText(arg, "Error processing file with encoding: " + enc);
					fex5.printStackTrace();
					enc = GeneralUtil.getDefaultEncoding(arg);
					jiLogManager.logText(arg, "Using default encoding : " + enc);
					isr = new InputStreamReader(in, enc);
				}
				if (jiLogManager.isTraceNet())
					jiLogManager.logText(arg, "Encoding: " + enc);

				try{
					inReader = new BufferedReader(isr);
					ln = inReader.readLine();
					for (count = 0; true;){
						if (ln == null)
							break;
						if (ln != null){
							++count;
							l.add(ln);
						}
						ln = inReader.readLine();
					}
					tries2 = 0;
				}catch(Exception fex4){
					jiLogManager.logText(arg, "Error processing file: " + fex4);
					jiLogManager.logText(arg, "Error processing file with encoding: " + enc);
					--tries2;
					// The retry rewinds the byte stream and switches charset: from the default to
					// "" (the platform charset), otherwise to the default.
					if (tries2 > 0){
						in.reset();
						String tmpEnc = GeneralUtil.getDefaultEncoding(arg);
						if ((tmpEnc == null) || (enc == null))
							enc = GeneralUtil.getDefaultEncoding(arg);
						else if (tmpEnc.equalsIgnoreCase(enc)){
							enc = "";
						}else
							enc = GeneralUtil.getDefaultEncoding(arg);
						jiLogManager.logText(arg, "Retrying with with encoding: " + (isEmpty(enc) ? "DEFAULT" : enc));
						if (isr != null){
							try{
								isr.close();
							}catch(IOException iex6){}
						}
						if (inReader != null){
							try{
								inReader.close();
							}catch(IOException iex7){}
						}
					}else
						jiLogManager.logText(arg, "Aborting");
					jiLogManager.handleException(arg, fex4);
				}
			}
			try{
				if (inReader != null) inReader.close();
				if (isr != null) isr.close();
				if (in != null) in.close();
			}catch(IOException iex5){
			}

			if (l.size() > 0){
				ObjectList l2 = new ObjectList("jiUtilConvert2");
				for (int i = 0; i < l.size(); i++){
					String line = (String)l.get(i);
					if (!isEmpty(trimNewlines(trim(line)))){
						l2.add(line);
					}
				}
				l = l2;
			}

			if (l.size() > 0){
				lines = new String[l.size()];
				for (int i = 0; i < l.size(); i++){
					ln = (String)l.get(i);
					ln = trimNewlines(trim(ln
					));
					if (!isEmpty(ln)){
						if (ln.startsWith("//"))
							lines[i] = (""
							);
						else
							if (ln.startsWith("<"))
							lines[i] = (""
							);
						else
							lines[i] = (ln
							);
					}
				}
			}else{
				// With nothing decoded and an unencrypted host, the empty-file dialog appears only
				// when interruptOk is set.
				if (host != null){
					s = filePrefix + "\n ----- " + Messages.getMessage(286, (arg)) + " -----";
					if (host.isEncrypted() == false){
						if (interruptOk == true)
							MessageDialogs.showMessageAt(ProductMessages.messageFor(arg), s       , (Component)(host == null ? null : host.getOwner()), 60, null, null, arg);
					}
				}
			}
		}catch(Exception ex){
			jiLogManager.handleException(arg, ex);
		}
		return lines;
	}

	/**
	 * Splits the named resource into lines and, if nothing was found and a dialog
	 * is allowed, shows a message that the file is empty.
	 */
	public final static String[] loadLinesWithDialog(String resourceName, Component c, String fileUrl, String arg, boolean interruptOk, boolean fromCache){
		// Splits resourceName itself as text through splitLines; the empty-file message appears
		// only for a non-cache read with interruptOk set.
		try{
			String[] lines = splitLines(resourceName, arg);
			if ((lines == null) && (fromCache == false) && (interruptOk == true)){
				String s = "";
				if (fileUrl != null) s += fileUrl + "\n";
				s += " ----- " + Messages.getMessage(286   , (arg)) + " -----";
				MessageDialogs.showMessageAt(ProductMessages.messageFor(arg), s, c, 60, null, null, arg      );
			}
			return lines;
		}catch (Exception ex){
			jiLogManager.logText(arg, "Error processing file: " + ex);
			jiLogManager.logText(arg, "Aborting");
			jiLogManager.handleException(arg, ex);
		}
		return null;
	}

	/**
	 * Encodes a string via the Cipher class and returns the result in upper case,
	 * or the original input if null/empty or a URL prefix is detected.
	 */
	public final static String encodeToUpper(String s) throws Exception{
		if (!isEmpty(s)){
			if (s.toLowerCase().startsWith("url:"))
				return s;
			// The Cipher made here is shared with decodePassword and disposed by the last
			// releaseResources call.
			if (cipher == null)
				cipher = new Cipher();
			return new String(cipher.encodeBytes(s.getBytes(), 0, true)).toUpperCase();
		}
		return s;
	}

	/**
	 * Decodes a string via the Cipher class, returning the original input if null,
	 * empty, a URL prefix is detected, or if decoding throws an exception.
	 */
	public final static String decodePassword(String s) throws Exception{
		if (!isEmpty(s)){
			if (s.toLowerCase().startsWith("url:"))
				return s;
			try{
				if (cipher == null)
					cipher = new Cipher();
				return new String(cipher.decodeBytes(s.toUpperCase().getBytes(), true));
			}catch (Exception ex)	{}
		}
		return s;
	}

	/**
	 * Validates a user-entered password against an expected password, performing
	 * a network URL fetch and interpreting the server response when the expected
	 * password starts with "URL:", otherwise compares the passwords directly.
	 */
	public final static boolean checkNetPassword(String pw, String s, Connection2 connection, Object owner, String arg, CompletionListener completionListener){
		byte[] b = null;

		if (isEmpty(pw) || (pw == null)) return false;
		if (isEmpty(s) || (s == null)) return false;
		if (s.toLowerCase().startsWith("url:")){
			// For "url:" entries the text after the prefix plus the URL-encoded password forms a
			// request relative to the base URL; "url:check.jsp?pw=" asks check.jsp with the
			// password appended.
			String st = s.substring(4) + UrlCodec.urlEncode(pw);
			URL url = null;
			String filename = null;
			try{
				url = new URL(Environment.getBaseUrl(arg), st);
				filename = connection.fetch(15, url, false, false, "", (Object)owner, completionListener, null);
			}catch (Exception ex){
				MessageDialogs.showExceptionAt(ex, ProductMessages.messageFor(arg), (Component)(owner), 2*60, completionListener, arg);
				return false;
			}
			if (filename != null){
				try{
					FileHandle fT = new FileHandle(filename, false, false, 0, false, false, arg);
					b = new byte[(int)fT.length()];
					fT.read(b);
					fT.close();
					fT = null;
					try{
						FileHandle.delete(filename, arg);
					}catch (Exception fileDeleteEx){
					}
					s = new String(b);
					if (jiLogManager.isTraceNet())
						jiLogManager.logText(arg, System.currentTimeMillis() + ">" + " NetPW: Response:" + s);
					if (!isEmpty(s)){
						// Success is a response containing "passwordok" in any case; the
						// downloaded file is deleted before the check, and an empty response is
						// logged and gives false.
						if (s.toLowerCase().indexOf("passwordok") >= 0){
							if (jiLogManager.isTraceNet())
								jiLogManager.logText(arg, System.currentTimeMillis() + ">" + " NetPW: Response was PASSWORD OK!");
							return true;
						}else{
							if (jiLogManager.isTraceNet())
								jiLogManager.logText(arg, System.currentTimeMillis() + ">" + " NetPW: Response was INVALID PASSWORD!");
							return false;
						}
					}else{
						jiLogManager.logText(arg, "Empty response from password server: " + url);
					}
				}catch (Exception ex){
					MessageDialogs.showExceptionAt(ex, ProductMessages.messageFor(arg), (Component)(owner), 2*60, completionListener, arg);
				}
			}
		}else{
			// Plain entries must match exactly, case included.
			if (pw.equals(s))
				return true;
		}
		return false;
	}

	/**
	 * Returns true if any of the platform checks or the active state allows it.
	 */
	public final static boolean isAllowed(String context){
		// True when any of the platform checks holds or the ad flag is on.
		return PlatformInfo.isMacOsChecked() || PlatformInfo.isMacOs(context) || PlatformInfo.isMacJava11Cached()
		||
		isAdEnabled();
	}

	/**
		* Clears the password flag and value.
		*/
	public final static void clearPassword(){
		passwordSet = false;
		password = null;
	}

	/**
	 * Returns the current stored password string.
	 */
	public final static String getPassword(){
		return password;
	}

	/**
	 * Returns whether a password has been set.
	 */
	public final static boolean isPasswordSet(){
		return passwordSet;
	}

	/**
	 * Stores the given password and marks it as set.
	 */
	public final static void applyAgentSetting(String password)
	{
		GeneralUtil.passwordSet = true;
		GeneralUtil.password = password;
	}

	/**
	 * Replaces the annotation key bindings with ones built from the given keys.
	 */
	public final static void setAnnotations(String[] keys, String fileShort){
		GeneralUtil.annotations = new KeyBindings(keys, fileShort);
	}

	/**
	 * Returns the key bindings.  If not set yet, they are initialized.
	 */
	public final static KeyBindings getAnnotations(){
		if (GeneralUtil.annotations == null){
			GeneralUtil.annotations = new KeyBindings();
		}
		return GeneralUtil.annotations;
	}

	/**
	 * Builds a URL from an input URL by replacing the values that follow two
	 * label strings, the first one with the given number.
	 */
	public final static Object buildUrl(Object objURL, String firstToken, long number, String secondToken, int number2, boolean encodeUrl)
	{
		return buildUrlWithParams(objURL, firstToken, "" + number, secondToken, number2, encodeUrl);
	}

	/**
	 * Rebuilds a URL replacing the value marked by firstToken with firstValue, optionally
	 * wrapped in encoded braces, and the value marked by secondToken with the specified number.
	 * Returns null on error.
	 */
	public final static Object buildUrlWithParams
		(Object objURL, String firstToken, String firstValue, String secondToken, int secondInt, boolean encodeUrl)
	{
		try{
			String sURL = objURL.toString();

			int i = -1;
			i = objURL.toString().toLowerCase(Locale.ENGLISH).indexOf(firstToken.toLowerCase(Locale.ENGLISH));
			if (i == -1){
				i = sURL.indexOf(firstToken);
			}
			if (i >= 0){
				String s1 = sURL.substring(0, i + firstToken.length());
				String s2 = sURL.substring(i + firstToken.length(), sURL.length());
				int amp = s2.indexOf("&");
				if (amp >= 0){
					if (encodeUrl)
						sURL = s1 + "%7B" + firstValue + "%7D" + s2.substring(amp);
					else
						sURL = s1 + firstValue + s2.substring(amp);
				}else{
					sURL = s1 + firstValue;
				}
			}
			i = sURL.toLowerCase(Locale.ENGLISH).indexOf(secondToken.toLowerCase(Locale.ENGLISH));
			if (i == -1){
				i = sURL.indexOf(secondToken);
			}
			if (i >= 0){
				String s1 = sURL.substring(0, i + secondToken.length());
				String s2 = sURL.substring(i + secondToken.length(), sURL.length());
				int amp = s2.indexOf("&");
				if (amp >= 0){
					sURL = s1 + secondInt + s2.substring(amp);
				}else{
					sURL = s1 + secondInt;
				}
			}
			return new URL(sURL);
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	public final static String fetchResponse(Connection2 connection, Object owner, String fetchUrl, CompletionListener completionListener){
		return null;
	}

	/**
	 * Returns null if both arguments are non-null and equal ignoring case,
	 * otherwise returns the first argument.
	 */
	public final static String nullIfSameIgnoreCase(String s1, String s2){
		if ((s1 != null) && (s2 != null)){
			if (s1.toLowerCase().equals(s2.toLowerCase()))
				return null;
		}
		return s1;
	}

	/**
	 * Formats the time remaining for the given amount at the current rate
	 * as a localized count of seconds or minutes.
	 */
	public final static String formatTimeRemaining(long remaining, String resBundle){
		// remaining / secondsPerTick gives seconds, and adding 0.5 before rounding rounds up, so
		// 4.2 becomes 5. Up to 1 shows one second, below 60 seconds, exactly 60 one minute; above
		// that (seconds + 15) / 60 minutes, so 100 gives 1 minute and 105 gives 2.
		String s = "";
		double secondsRemaining = 0;
		int msRemaining = 0;
		if (secondsPerTick > 0){
			try{
				secondsRemaining = remaining / secondsPerTick;
			}catch (Exception ex) {}
			msRemaining = (int)(double)Math.round(secondsRemaining + 0.5);
			s = "";
			if (msRemaining <= 1)
				s = "1 " + Messages.getMessage(663    , (resBundle));
			else
			if (msRemaining < 60)
				s = "" + msRemaining + " " + Messages.getMessage(664   , (resBundle));
			else{
				if (msRemaining == 60)
					s = "1 " + Messages.getMessage(776, (resBundle));
				else{
					int minR = (msRemaining + 15) / 60;
					int h = 0;
					String pT = "";
					pT = "";
					if (minR <= 1){
						pT = Messages.getMessage(776, (resBundle));
					}else{
						pT = Messages.getMessage(777, (resBundle));
					}
					s = "" + minR + " " + pT;
				}
			}
		}
		return s;
	}

	/**
	 * Registers a pair of flags, both false, for the given key.
	 */
	public final static void registerFlags(String sessionId){
		// Registering a key again replaces its pair with false, false.
		if (sessionId != null){
			synchronized (flagTable){
				flagTable.put(sessionId, new boolean[] {
					false, false
				});
			}
		}
	}

	/**
	 * Sets the first flag registered for the specified key.
	 */
	public final static void setFlag0(String file, boolean shouldBreak){
		if (file != null){
			synchronized (flagTable){
				boolean[] f0 = (boolean[])flagTable.get(file);
				if (f0 != null)
					f0[0] = shouldBreak;
			}
		}
	}

	/**
	 * Sets the second flag registered for the specified key.
	 */
	public final static void setFlag1(String file, boolean shouldBreak){
		if (file != null){
			synchronized (flagTable){
				boolean[] f0 = (boolean[])flagTable.get(file);
				if (f0 != null)
					f0[1] = shouldBreak;
			}
		}
	}

	/**
	 * Returns the second flag registered for the key derived from the specified
	 * document, or false if none is registered.
	 */
	public final static boolean isSecondFlagSet(String file){
		// The key is mapped through DocumentViewer.initWheelHelper, which setFlag0 and setFlag1 do
		// not do, so the setters must already use the mapped form for this lookup to find their
		// entry.
		if (file != null){
			file = DocumentViewer.initWheelHelper(file    );
			synchronized (flagTable){
				boolean[] f0 = (boolean[])flagTable.get(file);
				if (f0 != null)
					return f0[1];
			}

		}
		return false;
	}

	/**
	 * Expands a run-length encoded short array into a byte array of the given length, filling
	 * alternating runs with 0xFF.
	 */
	public static final byte[] expandRuns(short[] st, int len, int degreeY){
		return expandRunsWithPadding(st, len, degreeY, 0);
	}

	/**
	 * Expands a run-length encoded short array into a padded byte array, filling alternating
	 * runs with 0xFF and scaling to the target length.
	 */
	public static final byte[] expandRunsWithPadding(short[] st, int len, int degreeY, int pad){
		byte[] bytes = new byte[len];
		int i = 1;
		int ti = st.length;
		if (degreeY < 0)
			degreeY = len;
		// An empty array gives degreeY zero bytes, or len bytes when degreeY is negative.
		if (ti == 0)
			return new byte[degreeY];
		try{
			// st[0] is a leading gap; entries then alternate between runs set to 0xFF and gaps
			// left at 0. {2, 3, 1, 2} over len 10 sets bytes 2 to 4 and 6 to 7. A run past len
			// throws and the bytes filled so far are kept.
			int index = st[0] & 0xFFFF;
			int f = 1;
			while ((index < len) && (i < ti)){
				if (f == 1)
				{
					int s = (st[i] & 0xFFFF) + index;
					for (int iI = index; iI < s; iI++)
					{
						bytes[iI] = (byte)0xFF;
					}
					index = s;
				}
				else
				{
					index += (st[i] & 0xFFFF);
				}
				++i;
				f = 1 - f;
			}
		}catch (Exception ex){
		}
		try{
			// Resampling picks bytes[ii * len / degreeY], so 10 bytes to 5 keeps indices 0, 2, 4,
			// 6 and 8; pad extra zero bytes are added only when resampling happens.
			if ((degreeY > 0) && (len != degreeY)){
				byte[] tB = new byte[degreeY + pad];
				for (int ii = 0; ii < degreeY; ii++)
				{
					tB[ii] = bytes[ii * len / degreeY];
				}
				bytes = tB;
			}
		}catch (Exception ex){
		}
		return bytes;
	}

	/**
	 * Expands a run-length encoded int array into a byte array of the given length, filling
	 * alternating runs with 0xFF and scaling to the target length.
	 */
	public static final byte[] toBitmap(int[] it, int ti, int degreeY)
	{
		// Same layout as expandRunsWithPadding, without padding; it must hold at least one
		// element, since it[0] is read outside the try.
		byte[] bytes = new byte[ti];
		int f = 1; // flip bit
		int index = it[0] & 0xFFFF;
		int i = 1;
		int len = it.length;
		try{
			while ((index < ti) && (i < len)){
				if (f == 1){
					int s = (it[i] & 0xFFFF) + index;
					for (int iI = index; iI < s; iI++)
						bytes[iI] = (byte)0xFF;
					index = s;
				}else
					index += (it[i] & 0xFFFF);
				++i;
				f = 1 - f; // flip
			}
		}catch (Exception ex){
		}
		try{
			if ((degreeY > 0) && (ti != degreeY)){
				byte[] tB = new byte[degreeY];
				for (int ii = 0; ii < degreeY; ii++)
					tB[ii] = bytes[ii * ti / degreeY];
				bytes = tB;
			}
		}catch (Exception ex){}
		return bytes;
	}

	/**
	 * Packs an integer pixel array into a one bit per pixel byte bitmap, optionally
	 * padding each line to a multiple of four bytes. Dark pixels are set when
	 * defColor is not -1, light pixels otherwise.
	 */
	public static final byte[] packBitmap(int[] data, int ti, int wi, int defColor, boolean split){
		// Bytes per line round ti pixels up to whole bytes, then with split up to a multiple of
		// four: 10 pixels gives 2 bytes, then 4. ti is pixels per row and wi the row count.
		int bytesPerLine = ti / 8;
		if (bytesPerLine * 8 != ti)
			bytesPerLine += 1;
		if (split){
			int p = bytesPerLine % 4;
			if (p > 0){
				bytesPerLine += 4 - p;
			}
		}
		byte[] bytes = new byte[bytesPerLine * wi];
		try{
			// Bits are most significant first. r + g + b is compared with 384; mid grey
			// (128,128,128) sums to exactly 384 and sets no bit in either mode.
			boolean invert = defColor != -1;
			int currentBit = 0;
			int currentByte = 0;
			for (int y = 0; y < wi; y++){
				int dI = y * ti;
				int bI = y * bytesPerLine; // byte index
				currentBit = 7; // big-endian
				currentByte = 0;
				for (int x = 0; x < ti; x++){
					int d = data[dI + x];
					int rI = (d & 0x00FF0000) >> 16; // red
					int gI = (d & 0x0000FF00) >> 8; // green
					int bI2 = (d & 0x000000FF); // blue
					if (invert){
						if ((rI + gI + bI2) < (128 * 3)){
							bytes[bI + currentByte] |= (1 << (currentBit));
						}
					}else{
						if ((rI + gI + bI2) > (128 * 3)){
							bytes[bI + currentByte] |= (1 << (currentBit));
						}
					}
					if (currentBit == 0)
					{
						currentBit = 7;
						currentByte++;
					}else
						currentBit--;
				}
			}
		}catch (Exception ex){
		}
		return bytes;
	}

	/**
	 * Run Length Encode the byte array into a short array, optionally starting
	 * with an empty run.
	 *
	 * @return short[] the run length encoded byte array
	 */
	public static final short[] runLengthEncodeFlagged(byte[] b, boolean startWithZero){
		// Counting starts in value 0, so a first byte other than 0 stores an empty first run:
		// {1,1,0} gives 0, 2, 1, and startWithZero adds one more leading 0. Any change of byte
		// value starts a run. ti + 2 entries is the most the loop can write.
		int ti = b.length;
		short[] st = new short[ti + 2];
		int index = 0;
		byte currentValue = 0;
		int q = 0;
		short y = (short)0;
		if (startWithZero)
			st[index++] = y;
		// iterate through array, adding shorts to run length array for each change in value through the array
		for (int i = 0; i < ti; i++){
			q = b[i];
			if (q != currentValue){
				st[index++] = y;
				currentValue = (byte)q;
				y = 1;
			}else
				y++;
		}
		if (y > 0)
			st[index++] = y;
		short[] tST = new short[index]; // create a final array of appropriate size
		System.arraycopy(st, 0, tST, 0, index);
		st = tST;
		return st;
	}

	/**
	 * Run-length encodes palette-indexed bytes, applying a threshold to the average
	 * of each palette color to determine black vs white runs.
	 */
	public static final short[] runLengthEncodeMapped(byte[] b, int th, int[] pal){
		// Each byte indexes pal; a channel average below th counts as 0, otherwise 1, and runs
		// begin in 0. With th 128 and a black and white palette, white, white, black gives 0, 2,
		// 1.
		int ti = b.length;
		short[] st = new short[ti + 1];
		int index = 0;
		int currentValue = 0;
		int m = 0;
		int q = 0;
		short y = 0;
		int p = 0;
		int rI = 0;
		int gI = 0;
		int bI = 0;
		for (int i = 0; i < ti; i++){
			q = pal[b[i] & 0x00FF]; // get truecolor value from palette
			rI = (q & 0x00FF0000) >> 16 & 0xFF; // get red component
			gI = (q & 0x0000FF00) >> 8 & 0xFF; // get green
			bI = (q & 0x000000FF) & 0xFF; // and blue
			p = (rI + gI + bI) / 3;
			m = p < th ? 0 : 1;
			if (m != currentValue){
				st[index++] = y;
				currentValue = m;
				y = 1;
			}else
				y++;
		}
		if (y > 0)
			st[index++] = y;
		short[] tST = new short[index];
		System.arraycopy(st, 0, tST, 0, index);
		st = tST;
		return st;
	}

	/**
	 * Returns a short-array of run-length encoded bytes for the
	 * specified image in MONO format.<p>
	 * @param b the byte array containing a MONO representation
	 * @return short[] The array of shorts being run-length encoded
	 */
	public static final short[] runLengthEncode(byte[] b){
		return runLengthEncodeFlagged(b, false);
	}

	/**
	* Checks if every pixel is a grayscale.
	 */
	public final static boolean isGrayscale(int[] data, String logTag){
		// Alpha is ignored, and an empty array counts as grey.
		boolean isGrayscale = true;
		try{
			int ti = data.length;
			int lP = -1;
			for (int i = 0; i < ti; i++){
				int d = data[i];
				int rI = (d & 0x00FF0000) >> 16;
				int gI = (d & 0x0000FF00) >> 8;
				int bI = (d & 0x000000FF);
				if (rI != gI || rI != bI || gI != bI) return false;
			}
		}catch (Exception ex){
			jiLogManager.handleException(logTag, ex);
		}
		return isGrayscale;
	}

	/**
	* Checks if the given palette has at least 255 entries, all of them gray,
	* with no two consecutive entries equal.
	 */
	public final static boolean isAlternatingPattern(int[] data){
		boolean onlyGrays = true;
		try{
			int ti = data.length;
			if (ti < 255) return false;
			int lP = -1;
			for (int i = 0; i < ti; i++){
				int d = data[i];
				int rI = (d & 0x00FF0000) >> 16;
				int gI = (d & 0x0000FF00) >> 8;
				int bI = (d & 0x000000FF);
				if (rI != gI) return false;
				if (rI != bI) return false;
				if (i > 0){
					if (lP == d) return false;
				}
				lP = d;
			}
		}catch (Exception ex) {}
		return onlyGrays;
	}

	/**
	 * Checks if the grayscale data consists of only 1 or 2 colors (not including white padding).
	 */
	public final static boolean hasAtMostTwoColors(int[] data){
		// sC starts filled with zeros, so a zero pixel always counts as already found and never
		// adds to the count, while white takes part like any other value. Grey is judged by red
		// equal to blue only.
		boolean hasMoreColors = true;
		try{
			int ti = data.length;
			int count = 0;
			int[] sC = new int[ti];
			for (int i = 0; i < ti; i++){
				int d = data[i];
				if (d != 0){
					int rI = (d & 0x00FF0000) >> 16;
					int gI = (d & 0x0000FF00) >> 8;
					int bI = (d & 0x000000FF);
					if (!((rI == 255) && (gI == 255) && (bI == 255))){
						if (rI != bI)
							return false;
					}
				}
				boolean found = false;
				for (int h = 0; h < ti; h++){
					if (sC[h] == d){
						found = true;
						break;
					}
				}
				if (!found){
					sC[count++] = d;
					if (count > 2) return false;
				}
			}
		}catch (Exception ex) {}
		return hasMoreColors;
	}

	/**
	 * The key is mapped through DocumentViewer.initWheelHelper before the lookup; an unregistered
	 * key gives false.
	 */
	public final static boolean isFlagSet(String docid) {
		if (docid == null) {
			return false;
		}
		else {
			docid = DocumentViewer.initWheelHelper(docid);
			boolean[] vals;
			synchronized (flagTable) {
				vals = (boolean[])flagTable.get(docid);
				if (vals == null) {
					return false;
				}
				else {
					return vals[0];
				}
			}
		}
	}

	/**
	 * Any character below code 32 ends a line, the first '=' separates key from value, keys are
	 * lowercased, and both sides are trimmed and unquoted. Lines with an empty key or value are
	 * skipped, so null means none qualified. "A = \"x y\"" gives a with x y. Compressed input in a
	 * non-raw format also supplies the charset name.
	 */
	public static final OrderedProperties parseKeyValues(byte[] bytes, String docid, boolean isCompressed) {
		OrderedProperties dest = null;
		try {
			String encodingName = null;
			if (isCompressed) {
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				CodecStream gzipStream = new CodecStream(bais);
				try {
					if (gzipStream.getFormat() != CodecStream.Format.RAW) {
						encodingName = gzipStream.getFormat().getName();
						gzipStream.skipHeader();
						bytes = new byte[gzipStream.available()];
						gzipStream.read(bytes);
					}
				}
				catch (Exception ee) {
				}
				finally {
					if (gzipStream != null) {
						try {
							gzipStream.close();
						}
						catch (IOException ee) {
						}
					}
				}
			}

			int pos = 0;
			String key = "";
			String value = "";
			int inside = 0;
			int start = 1;
			Object val = null;

			String rawValues = null;

			if (encodingName == null) {
				rawValues = new String(bytes);
			}
			else {
				rawValues = new String(bytes, encodingName);
			}

			int len = rawValues.length();
			while (pos < len) {       
				char nextChar = rawValues.charAt(pos++);

				if ((int)nextChar < 32) {
					String lowerKey = unquote(trim(key.toLowerCase()));
					String lowerValue = unquote(trim(value));

					if (lowerValue.equals("") == false && lowerKey.equals("") == false) {
						if (dest == null) {
							dest = new OrderedProperties(false);
						}
						dest.put(lowerKey, lowerValue);
					}

					key = "";
					value = "";
					inside = 0;
					continue;
				}

				if (nextChar == '=' && inside == 0) {
					inside = 1;
					continue;
				}

				if (inside == 0) {
					key += "" + nextChar;
				}
				else {
					value += "" + nextChar;
				}
			}

			if (value.equals("") == false && key.equals("") == false) {
				String lowerKey = unquote(trim(key.toLowerCase()));
				String lowerValue = unquote(trim(value));
				if (lowerValue.equals("") == false && lowerKey.equals("") == false) {
					if (dest == null) {
						dest = new OrderedProperties(false);
					}
					dest.put(lowerKey, lowerValue);
				}
			}

		}
		catch (Exception e) {
		}

		return dest;
	}

	/**
	 * Strips one double quote from each end independently: "\"a\"" gives a, "\"a" gives a; a
	 * single character is returned as is.
	 */
	public static final String unquote(String val) {
		String ret = val;
		if (ret.length() > 1) {
			char[] trimmed = val.toCharArray();

			if (trimmed[0] == '"') {
				ret = ret.substring(1);
			}

			if (trimmed[trimmed.length - 1] == '"') {
				ret = ret.substring(0, ret.length() - 1);
			}
		}
		return ret;
	}

	/**
	 * Returns init when that flag is on, otherwise the first flag that is on, or 0 if none. init
	 * must lie in 0 to 5.
	 */
	public final static int findFirstSet(int init, DocumentViewer viewer) {
		int ret = 0;
		boolean flags[] = flagsFor(viewer);
		if (flags[init] == false) {
			for (int i = 0; i < flags.length; i++) {
				if (flags[i] == true) {
					ret = i;
					break;
				}
			}
		}
		else {
			ret = init;
		}
		return ret;
	}

	public final static int countSet(DocumentViewer viewer) {
		int ret = 0;
		boolean flags[] = flagsFor(viewer);
		for (int i = 0; i < flags.length; i++) {
			if (flags[i] == true) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Indexes outside 0 to 5 give false.
	 */
	public final static boolean isSet(int mode, DocumentViewer viewer) {
		boolean flags[] = flagsFor(viewer);
		if (mode >= 0 && mode < flags.length) {
			return flags[mode];
		}
		else {
			return false;
		}
	}
	
	/**
	 * Six flags in this order: annotations, notes, shapes (editing and shapes), text (editing and
	 * text), the viewer's annotation mode, fit to page. They are read afresh on each call.
	 */
	private final static boolean[] flagsFor(DocumentViewer viewer) {
		String docid = viewer.getDocumentId();
		return new boolean[] { 
			ConfigStore.getBoolean(DocumentParameters.annotationsEnabled, docid),
			ConfigStore.getBoolean(DocumentParameters.notesEnabled, docid), 
			ConfigStore.getBoolean(DocumentParameters.editingAllowed, docid) && ConfigStore.getBoolean(DocumentParameters.shapesEnabled, docid), 
			ConfigStore.getBoolean(DocumentParameters.editingAllowed, docid) && ConfigStore.getBoolean(DocumentParameters.textEnabled, docid), 
			viewer.isAnnotationMode(), 
			ConfigStore.getBoolean(DocumentParameters.fitToPage, docid)};
	}

	/**
	 * Names look like "<page>_<time hex><counter hex>.<ext>", each hex part padded to at least
	 * three digits. A taken name retries with a new counter value, giving up with null after 101
	 * attempts.
	 */
	public final static String createUniquePath(int page, String ext, File destDir) {
		return buildUniquePath(page, 0, ext, destDir);
	}

    /**
     * Synchronized so concurrent callers never get the same value.
     */
    private static final synchronized int nextId() {
        return requestCounter++;
    }

	private final static String buildUniquePath(int page, int count, String ext, File destDir) {
		if (count > 100) {
			return null; //bail out
		}
		else {
			String unique1 = Integer.toHexString(nextId());
			String unique2 = Integer.toHexString((int)System.currentTimeMillis());
			if (unique1.length() < 3) {
				unique1 = "0000".substring(0, 3 - unique1.length()) + unique1;
			}
			if (unique2.length() < 3) {
				unique2 = "0000".substring(0, 3 - unique2.length()) + unique2;
			}
			String flename = String.valueOf(page) + "_" + unique2 + unique1 + "." + ext;
			File test = new File(destDir, flename);
			if (test.exists() == true) {
				return buildUniquePath(page, ++count, ext, destDir);
			}
			else {
				return test.getAbsolutePath();
			}
		}
	}

	/**
	 * Turns each two-character sequence of backslash and n into a real newline: backslash-n
	 * between "a" and "b" gives "a", a newline and "b". Null stays null.
	 */
	public final static String replaceEscapedNewlines(String value) { 
		String ret = null;
		if (value != null) {
			int oldPos = 0;
			ret = "";
			int slashPos2pos = -1;
			int slashPos = -1;
			while (((slashPos = value.indexOf("\\n", oldPos)) > -1) && (slashPos != slashPos2pos)) {
				slashPos2pos = slashPos;
				if (slashPos > -1) {
					ret = ret + value.substring(oldPos, slashPos);
					ret = ret + "\n";
					oldPos = oldPos + (slashPos + 2 - oldPos);
				}
			}

			if (oldPos < value.length()) {
				ret = ret + value.substring(oldPos, value.length());
			}
		}
		return ret;
	}

	public final static String formatMessage(int entry, int suffixEntry, String decimalSep, String suffix) {
		return formatMeasure(entry, suffixEntry, false, Messages.getMessage(271, decimalSep), decimalSep, null);
	}

	/**
	 * With a PageFilter that does not cover all pages, message 1806 or 1728 depending on whether
	 * page is included, with decimalSep as its argument; with all pages and an active
	 * SelectionFilter, message 1856; otherwise "".
	 */
	public final static String buildFilterMessage(DocumentViewer viewer, int page, String decimalSep) {
		String message = "";
		DocumentSource filter = viewer.getDocument().getFilter();
		if (filter != null && filter instanceof PageFilter) {
			if (((PageFilter)filter).isAllPages() == false) {
				if (((PageFilter)filter).includesPage(page) == true) {
					message = Messages.getMessage(1806, viewer.getDocumentId(), new Object[] {decimalSep});
				}
				else {
					message = Messages.getMessage(1728, viewer.getDocumentId(), new Object[] {decimalSep});
				}
			}
			else {
				//test for selection...
				if (filter instanceof SelectionFilter) {
					if (((SelectionFilter)filter).isSelectionActive() == true) {
						message = Messages.getMessage(1856, viewer.getDocumentId());
					}
				}
			}
		}
		return message;
	}

	/**
	 * page counts from 1 while page labels count from 0, hence page - 1.
	 */
	public final static String getFilterSuffix(DocumentViewer viewer, int page) {
		String ret = "";
		DocumentSource filter = viewer.getDocument().getFilter();
		if (filter != null) {
			String filterName = filter.getPageLabel(page - 1);
			if (filterName != null) {
				ret = " (" + filterName + ")";
			}
		}
		return ret;
	}
	
	public final static boolean isEnabledFor(String docid) {
		return false;
	}
	
	/**
	 * Mixes the low four bits of each UTF-8 byte with a running key that starts at 55665 and
	 * becomes (val + key) * 52845 + 22719, and sums the mixed values. "A" gives 1 XOR 217 = 216.
	 * Null gives 0.
	 */
	public final static long computeHash(String sequence) {
		try {
			if (sequence == null) {
				return 0;
			}
			long key = 55665;
			byte[] data = sequence.getBytes("UTF8");
			long sum = 0;
			long val;
			for (long i = 0, len = data.length; i < len; i++) {
				val = (data[(int)i] & 15) ^ (key >> 8);
				sum = sum + val;
				key = (long)((val + key) * (long)52845 + (long)22719);
			}
			return Math.abs(sum);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * True only when every listed platform check is false and the copyAllowed setting is on.
	 */
	public final static boolean isProductLicensed(String docid) {
		if (PlatformInfo.isPrintSupportedCached() || PlatformInfo.isJava14OrLater(docid) || !PlatformInfo.isUnknownPlatform() || PlatformInfo.isSolarisCached() || PlatformInfo.isDefaultPlatform() ||
                PlatformInfo.isWindows4xCached() || !ConfigStore.getBoolean(DocumentParameters.copyAllowed, docid)) {
			return false;
		}
		else {
			return true;
		}
	}

    /**
     * "lic", plus "-server" in server mode, plus "-" and the licenceSuffix setting when it is not
     * blank: "lic-server-abc".
     */
    public final static String getLicenseName(String docid) {
        String base = "lic";
        if (serverMode == true) {
            base = base + "-server"; 
        }
        if (isBlank(ConfigStore.getString(DocumentParameters.licenseSuffix, docid)) == false) {
            return base + "-" + ConfigStore.getString(DocumentParameters.licenseSuffix, docid);
        }
        else {
            return base;
        }
    }

	/**
	 * key must start with the lowercased licence name, without key itself being lowercased for
	 * that test, and end in ".v1"; unlicensed callers also accept ".txt" in any case.
	 */
	public final static boolean isLicenseFile(String key, boolean isUnlicensed, String docid) {
		boolean ret = key.startsWith(getLicenseName(docid).toLowerCase());
		if (ret) {
			ret = key.endsWith(".v1".toLowerCase());
			if (!ret) {
				if (isUnlicensed) {
					ret = key.toLowerCase().endsWith(".txt");
				}
			}
		}
		return ret;
	}

	public final static String getLicenseFileName(String docid) {
        return getLicenseName(docid) + "." + "v1";

	}

    /**
     * File.equals compares path names, not the files on disk, so "a/../b" and "b" are different.
     */
    public static final boolean isSameFile(String fpath1, String fpath2) {
        boolean yes = false;
        if (fpath1 != null && fpath2 != null) {
            try {
                File f1 = new File(fpath1);
                File f2 = new File(fpath2);
                if (f1.equals(f2) == true) {
                    yes = true;
                }
            }
            catch (Exception ee) {
            }
        }
        return yes;
    }

	/**
	 * labelMode 0 defers to the visibleLabels setting, 1 gives true and any other value false.
	 */
	public final static boolean isLocalFlag(String docid) {
		boolean isLocal = false;

		int locationFlag = ConfigStore.getInt(DocumentParameters.labelMode, docid);
		if (locationFlag == 0) {
			isLocal = ConfigStore.getBoolean(DocumentParameters.visibleLabels, docid);
		}
		else {
            isLocal = locationFlag == 1;
		}

		return isLocal;
	}

	/**
	 * The hideUnlicensed setting decides unless the id is valid and licensed at this level, which
	 * gives false.
	 */
	public final static boolean shouldSkip(int level, String docid) {
        if (isValidValue(docid) == false) {
            return ConfigStore.getBoolean(DocumentParameters.hideUnlicensed, docid);
        }
        else {
            if (isLicensed(level, docid) == true) {
                return false;
            }
            else {
                return ConfigStore.getBoolean(DocumentParameters.hideUnlicensed, docid);
            }
        }
	}

    public final static boolean isTiffExtension(String ext) {
        if (ext == null) {
            return false;
        }
        else {
            ext = ext.toLowerCase(Locale.ENGLISH);
            return ext.equals("tif") || ext.equals("tiff");
        }
    }

	public final static boolean matchesMimeType(String testType, String[] acceptTypes) {
		//sanity checks...
		if (testType != null) {
			int slashPos = testType.indexOf('/');
			if (slashPos > -1) {
				testType = testType.toLowerCase();
				String firstPart = testType.substring(0, slashPos);
				String secondPart = testType.substring(slashPos + 1);
				for (String acceptType : acceptTypes) {
					if (acceptType != null) {
						acceptType = acceptType.toLowerCase();
						slashPos = acceptType.indexOf('/');
						if (slashPos > -1 && slashPos < acceptType.length() - 1) {
							String firstPart2 = acceptType.substring(0, slashPos);
							String secondPart2 = acceptType.substring(slashPos + 1);
							if (secondPart2.equals("*") == true) {
								if (firstPart2.equals(firstPart) == true) {
									return true;
								}
							}
							else {
								if (acceptType.equals(testType) == true) {
									return true;
								}
							}
						}
					}
				}
			}
		}

		return false;
	}
	
	public final static boolean hasPath(String loc){
		if (isBlank(loc)) {
			return false;
		}
		
		int fslash = loc.indexOf('/');
		if (fslash == -1) {
			return false;
		}
		else {
			return true;
		}	
	}

	public final static String[] reverseArray(String[] orig) {
		int len = orig.length;
		String[] ret = new String[len];
		int count = 0;
		for (int i = len - 1; i>= 0; i--) {
			ret[count++] = orig[i];
		}
		return ret;
	}

	public final static String getMachineId(String docid) {
		return jvm.getId();
	}

	/**
	 * Only a plain Applet, not a jiApplet, is examined: its own class when its name ends in the
	 * start-up class name the code checks, otherwise that class loaded through the applet's class
	 * loader. Every other case gives null.
	 */
	public static final Class findParentAppletClass(String debugLogName) {
        Class parentLoader = null;
        Applet pp = getApplet(debugLogName);
        if (pp instanceof Applet) {
            if (!(pp instanceof jiApplet)) {
                if (jiLogManager.isTrace(11)) {
                     jiLogManager.logText(debugLogName, "Detected parent " + pp.getClass().getName());
                }
                if (pp.getClass().getName().endsWith("start.jiViewONE")) {
                    parentLoader = pp.getClass();
                }
                else {
                    ClassLoader pl = pp.getClass().getClassLoader();
                    if (pl != null) {
                        try {
                            parentLoader = Class.forName("start.jiViewONE", true, pl);
                        }
                        catch (ClassNotFoundException ee) {
                            if (jiLogManager.isTrace(11)) {
                                jiLogManager.logText(debugLogName, "ClassNotFoundException detecting start.jiViewONE");
                            }
                        }
                        if (parentLoader != null) {
                            if (jiLogManager.isTrace(11)) {
                                jiLogManager.logText(debugLogName, "Detected class " + parentLoader.getName());
                            }
                        }
                    }
                    else {
                        if (jiLogManager.isTrace(11)) {
                            jiLogManager.logText(debugLogName, "Null CL.");
                        }
                    }
                }
            }
            else {
                if (jiLogManager.isTrace(11)) {
                    jiLogManager.logText(debugLogName, "Wrong parent type, jiApplet.");
                }
            }
        }
        else {
            if (jiLogManager.isTrace(11)) {
                jiLogManager.logText(debugLogName, "detect 2b");
            }
        }
        return parentLoader;
    }

	public final static String getFileTag(String tag) {
		return UrlCodec.urlEncode(tag);
	}

	public final static String decodeParam(String url) {
		return UrlCodec.urlDecode(url);
	}

	/**
	 * Where PlatformInfo.isPrintSupportedCached holds, Locale.getAvailableLocales is called
	 * reflectively and failures give an empty array; elsewhere a fixed list of 21 Locale
	 * constants.
	 */
	public final static Locale[] getAvailableLocales(String documentUrl, boolean logError) {
		if (PlatformInfo.isPrintSupportedCached()) {
			ReflectiveInvoker invoker = new ReflectiveInvoker(documentUrl);
			try {
                invoker.loadMethodsByClassName("java.util.Locale");
                Method methods = invoker.findMethodByName("getAvailableLocales");
                if (methods != null) {
                    return (Locale[])invoker.invokeNoArgs(methods);
                }
                else {
                    if (logError == true) {
                        jiLogManager.logText(documentUrl, "Could not get the list of available locales - could not find method Locale.getAvailableLocales()");
                    }
                }
			}
			catch (Exception e) {
				if (logError == true) {
					jiLogManager.logText(documentUrl, "Problem occured retrieving the available locales - " + e.toString());
				}
				jiLogManager.handleException(documentUrl, e);
			}

			return new Locale[] {};
		}
		else {
			Locale[] mLocales = new Locale[21];
			mLocales[0] = Locale.US;
			mLocales[1] = Locale.SIMPLIFIED_CHINESE;
			mLocales[2] = Locale.TRADITIONAL_CHINESE;
			mLocales[3] = Locale.FRENCH;
			mLocales[4] = Locale.CANADA_FRENCH;
			mLocales[5] = Locale.GERMAN;
			mLocales[6] = Locale.ITALIAN;
			mLocales[7] = Locale.JAPANESE;
			mLocales[8] = Locale.CANADA;
			mLocales[9] = Locale.KOREAN;
			mLocales[10] = Locale.CHINESE;
			mLocales[11] = Locale.ENGLISH;
			mLocales[12] = Locale.CHINA;
			mLocales[13] = Locale.FRANCE;
			mLocales[14] = Locale.GERMANY;
			mLocales[15] = Locale.ITALY;
			mLocales[16] = Locale.JAPAN;
			mLocales[17] = Locale.KOREA;
			mLocales[18] = Locale.PRC;
			mLocales[19] = Locale.TAIWAN;
			mLocales[20] = Locale.UK;

			return mLocales;
		}
	}

	/**
	 * Lowercases a non-blank value; when the flagMask setting holds every bit of mode, the English
	 * locale is used so "I" maps to "i" under any default locale. Blank values come back
	 * unchanged.
	 */
	public final static String convertCase(String val, int mode, String docid) {
		if (isBlank(val)) {
			return val;
		}

		if ((ConfigStore.getInt(DocumentParameters.flagMask, docid)& mode) == mode) {
			// If asked to do the lowercasing, do it using English
			return val.toLowerCase(Locale.ENGLISH);
		} else {
			return val.toLowerCase();
		}
	}

	/**
	 * Checked in order: a disabled licence with checkNormalCopy, trial mode, a disabled licence, a
	 * failed panel image load, then ResourceInfo; the first decisive one answers.
	 */
	public final static boolean isRestricted(boolean checkNormalCopy, String docid) {
		if (checkNormalCopy && ConfigStore.getBoolean(DocumentParameters.licenseDisabled, docid)) {
			return false;
		}

		if (trialMode) {
			return true;
		}

		if (ConfigStore.getBoolean(DocumentParameters.licenseDisabled, docid)) {
			return false;
		}

		if ((cachedImage == null) && imageLoaded) {
			return true;
		}

		if (ResourceInfo.isAvailable()) {
			return true;
		}

		return false;
	}

	/**
	 * Follows the same order as isRestricted and names the resource behind the restriction, or "".
	 */
	public final static String getFileTagFor(String docid) {
		if (trialMode) {
			return "trial.v1";
		}

		if (ConfigStore.getBoolean(DocumentParameters.licenseDisabled, docid)) {
			return "";
		}

		if ((cachedImage == null) && imageLoaded) {
			return pickImagePrefix(docid) + ".v1";
		}
		if (ResourceInfo.isAvailable()) {
			return ResourceInfo.getResourceName();
		}

		return "";
	}

	/**
	 * Marks each index after which a line may break; with allowNewLines false a break right after
	 * '\n' or '\r' is dropped. "ab cd" gives true at index 2 and 4.
	 */
	public final static boolean[] getLineBreaks(String text, Locale lp, boolean allowNewLines) {
		boolean[] ret = new boolean[text.length()];
		BreakIterator breaker = BreakIterator.getLineInstance(lp);
		breaker.setText(text);
		int end = breaker.first();
		while (end != BreakIterator.DONE) {
			if (!allowNewLines && end - 1 > 0 && end - 1 < text.length()) {
				char last = text.charAt(end - 1);
				if (last == '\n' || last == '\r') {
					end = 0;
				}
			}
			if (end > 0) {
				ret[end - 1] = true;
			}
			end = breaker.next();
		}
		return ret;
	}

	public final static boolean isStandalone(String docid) {
		return ConfigStore.getBoolean(DocumentParameters.standaloneMode, docid);
	}

    public final static void setDebugLog(boolean val) {
        debugLog = val;
    }

    public final static boolean isDeveloperMode() {
        return debugLog;
    }

    public final static void setTraceEnabled(boolean flag) {
        traceEnabled = flag;
    }

    public final static boolean getTraceEnabled() {
        return traceEnabled;
    }

    public static final boolean isExtensionLoader(ClassLoader extension) {
        if (extension != null && extension instanceof ExtensionClassLoader) {
            return ((ExtensionClassLoader)extension).isExtension();
        }
        else {
            return false;
        }
    }

    public static final boolean isStreamReady(LoaderContext loader) {
        if (loader != null) {
            return loader.isReady();
        }
        else {
            return false;
        }
    }

    /**
     * Compares the bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    public final static boolean sameDouble(double left, double right) {
        return Double.doubleToLongBits(left) == Double.doubleToLongBits(right);
    }

    /**
     * Under a Japanese default locale each digit becomes the full-width digit of its value,
     * counted from U+FF10, so "12" becomes U+FF11 U+FF12; other locales return the text unchanged.
     */
    public final static String localizeDigits(String original) {
        String localized = original; //default don't change anything.

        if (Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            //convert digits to full-width ones
            char[] fullZeroWidth = new char[] {(char)0xFF10};
            int zeroDigit = CodePoints.codePointAt(fullZeroWidth, 0);
            String fullWidthDigit = new String(fullZeroWidth);

            char[] originals = original.toCharArray();
            char[] converted;
            for (int i = 0; i < originals.length; i++) {
                if (Character.isDigit(originals[i]) == true) {
                    converted = CodePoints.toChars(Character.getNumericValue(originals[i]) + zeroDigit);
                    originals[i] = converted[0];
                }
            }
            localized = new String(originals);
        }

        //return localized string
        return localized;
    }

    /** Key of the memory limit switch in the per-document store (AppletBounds). */
    public static final String MEMORY_LIMIT_ENABLED = "memoryLimitEnabled";
    /** Key of the memory limit in bytes in the per-document store (AppletBounds). */
    public static final String MEMORY_LIMIT = "memoryLimit";
    /** Resolution used by the office decoder for a full view request. */
    public static int fixedDpi = 96;
    /** Canvas values reported while a viewer has no renderer. */
    public static int defaultCanvasWidth = 0;
    public static int defaultCanvasHeight = 0;
    public static boolean defaultSnapping = false;
    public static int defaultLayerIndex = 0;
    /** Set from the applet parameter clearClipboard, switched by clipempty: a viewer's close then empties the clipboard. */
    public static boolean clearClipboardOnClose = false;
    /** Set from the applet parameters dotNetSecurityErrorURL, dotNetSecurityErrorText and dotNetSecurityErrorFile. */
    public static String dotNetSecurityErrorUrl = null;
    public static String dotNetSecurityErrorText = null;
    public static String dotNetSecurityErrorFile = null;
    private static SecurityEntry[] defaultPermissions = null;
    private static Hashtable persistentNames = new Hashtable();
    private static Hashtable shutdownDialogs = new Hashtable();
    private static boolean initializing = false;
    private static int angleUnit = 0;
    private static int historySize = 0;
    private static String lastClipboardText = null;

    /**
     * The edition check behind TextUtil.isLicensed. No edition code is accepted, so the
     * licence decision falls to the fallback licence setting.
     */
    public static final boolean checkCode(int edition, String product) {
        return false;
    }

    public static final boolean isBusy() {
        return busy;
    }

    public static final boolean isEventThread() {
        return java.awt.EventQueue.isDispatchThread();
    }

    /**
     * Host part of a URL given as text, or null when the text is no URL.
     */
    private static final String extractHost(String url) {
        // Unparsable text gives null instead of throwing.
        try {
            return new URL(url).getHost();
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * The section tag of an annotation line: from "[" up to and including the first "]", the
     * rest of the line when no "]" follows, or null when the line does not start with "[". With
     * strip set, surrounding spaces are removed first.
     */
    public static final String getTypeTag(String line, boolean strip) {
        String s = strip ? trim(line) : line;
        if (s == null || !s.startsWith("[")) {
            return null;
        }
        int end = s.indexOf(']');
        return (end < 0) ? s : s.substring(0, end + 1);
    }

    /**
     * Annotation data in discover mode (security model 2) carries the document ids, the edit
     * security defaults and the custom bytes of the content engine.
     */
    public static final boolean isDiscoverMode(int mode, String docid) {
        return mode == 2;
    }

    /**
     * The permission groups read from the fndefault section, used for new annotations.
     */
    public static final SecurityEntry[] getDefaultPermissions() {
        return defaultPermissions;
    }

    public static final void setDefaultPermissions(SecurityEntry[] entries) {
        defaultPermissions = entries;
    }

    /**
     * A document can be handed to the browser only when an applet stands behind the name.
     */
    public static final boolean canShowInBrowser(String docid) {
        return getApplet(docid) != null;
    }

    /**
     * Drops the cached line fills, which are keyed by colour.
     */
    public static final void resetColorCache() {
        if (lineFillCache != null) {
            lineFillCache.clear();
        }
    }

    /**
     * Resolves a relative stamp resource against the folder of the given file or URL; an
     * absolute resource, or one that cannot be resolved, is returned unchanged.
     */
    public static final String resolveSignatureRef(String fileName, String resource) {
        try {
            if (new File(resource).isAbsolute() || resource.indexOf("://") > 0) {
                return resource;
            }
            if (fileName.indexOf("://") > 0 || isFileUrlString(fileName)) {
                return new URL(new URL(fileName), resource).toExternalForm();
            }
            File parent = new File(fileName).getParentFile();
            if (parent != null) {
                return new File(parent, resource).getPath();
            }
        }
        catch (Exception ex) {
        }
        return resource;
    }

    public static final void prepareClipboard() {
        lastClipboardText = null;
    }

    public static final void setLastClipboardText(String text) {
        lastClipboardText = text;
    }

    /**
     * Stamps the open time that writeUsageReport reports.
     */
    public static final void appletStarted(String name) {
        openTime = System.currentTimeMillis();
        openedAt = getHostInfo();
    }

    /**
     * Stamps the close time that writeUsageReport reports.
     */
    public static final void prepareStop() {
        closeTime = System.currentTimeMillis();
        closedAt = getHostInfo();
    }

    /**
     * True while the name is marked persistent.
     */
    public static final boolean isRegistered(String name) {
        return (name != null) && persistentNames.containsKey(name);
    }

    public static final void setPersistent(String name, boolean persistent) {
        if (name != null) {
            if (persistent) {
                persistentNames.put(name, Boolean.TRUE);
            } else {
                persistentNames.remove(name);
            }
        }
    }

    public static final void setShutdownDialogsEnabled(String name, boolean enabled) {
        if (name != null) {
            shutdownDialogs.put(name, Boolean.valueOf(enabled));
        }
    }

    public static final void setInitializing(boolean value) {
        initializing = value;
    }

    public static final void setAngleUnit(int unit) {
        angleUnit = unit;
    }

    public static final void setHistorySize(int size) {
        historySize = size;
    }

    /**
     * Carries one request's options for UrlOpener: name is the document id every setting lookup
     * uses, enabled holds the input flag from openUrlFull and trusted the security check flag.
     */
    static class ConnectionConfig implements ConnectionSettings {
        String name;
        ConnectionListener listener;
        String acceptHeader;
        boolean enabled;
        boolean trusted;
        
        public ConnectionConfig(String docid, boolean isTrusted, ConnectionListener args, String accept, boolean local) {
            name = docid;
            listener = args;
            acceptHeader = accept;
            enabled = local;
            trusted = isTrusted;
        }
        
        public String getName() {
            return name;
        }
        
        /**
         * Only mode 0 has a value; every other mode gives null.
         */
        public String getStringSetting(int mode) {
            String ret = null;
            switch (mode) {
                case 0:
                    ret = DocumentParameters.getSetting(name, DocumentParameters.titleTemplate);
                    break;
                default:
                    break;
            }
            return ret;
        }
        
        /**
         * Modes 0 to 3 read the move, resize, copy and select settings; any other mode gives
         * false.
         */
        public boolean getFlagSetting(int mode) {
            boolean ret = false;
            switch (mode) {
                case 0: 
                    ret = DocumentParameters.getSetting(name, DocumentParameters.allowMove);
                    break;
                case 1:
                    ret = DocumentParameters.getSetting(name, DocumentParameters.allowResize);
                    break;
                case 2:
                    ret = DocumentParameters.getSetting(name, DocumentParameters.allowCopy);
                    break;
                case 3:
                    ret = DocumentParameters.getSetting(name, DocumentParameters.allowSelect);
                default:
                    break;
            }
            return ret;
        }
        
        /**
         * Only mode 0 is defined; others give -1.
         */
        public int getIntSetting(int mode) {
            int ret = -1;
            switch (mode) {
                case 0:
                    ret = DocumentParameters.getSetting(name, DocumentParameters.defaultLevel);
                default:
                    break;
            }
            return ret;
        }
        
        public String getDisplayName() {
            return Messages.getLocalizedName(name);
        }
        
        public void applyCookies(URLConnection connection, String cookies) {
            CookieHelper.addCookies(connection, cookies);
        }
        
        public void applyHeaders(URLConnection connection, String headers) {
            CookieHelper.addHeaders(connection, headers);
        }
        
        public void applyAuth(URLConnection connection, String authorization) {
            CookieHelper.addAuth(connection, authorization);
        }
        
        /**
         * Reuses setClientHeader, so each HTTP request carries X-Client-Codebase when a code base
         * is known.
         */
        public void applyRequestSettings(URLConnection connection, String document) {
            GeneralUtil.setClientHeader(connection, document);
        }
        
        public void applyListener(URLConnection connection) {
            if (listener != null) {
                listener.configure(connection);
            }
        }
        
        /**
         * The Accept header is set only when a handler string was passed to the opener.
         */
        public void setAcceptHeader(URLConnection connection) {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
        }
        
        public boolean isEnabled() {
            return enabled;
        }
        
        public boolean isTrusted() {
            return trusted;
        }
        
        public void applyUserAgent(URLConnection connection, String docid) {
            HttpRequestUtil.setClientVersion(connection, docid);
        }
        
        public String getDescription() {
            return Messages.getMessage(1332, name);
        }
    }

}
