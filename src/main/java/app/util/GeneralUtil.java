package app.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Hashtable;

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
import ji.v1event.EventCounter;
import ji.v1event.EventHub;
import ji.v1event.KeyHook;
import ji.v1event.LoadListener;
import valritor.io.ContextLoader;
import valritor.logging.jiLogManager;

public final class GeneralUtil extends TextUtil {

    private static boolean enableAll = false;

    public static boolean verbose = false;

    public static ObjectList mainList = new ObjectList("jiUtil1");

    private static ObjectList secondList = new ObjectList("jiUtil15");

    private static EventCounter keyManager = new EventCounter("jiUtil");

    private static EventHub events = new EventHub();

    public static Rectangle bounds = null;

    public static boolean debugMode2 = false;

    public static boolean ready2 = false;

    public static boolean trialMode = false;

    public static boolean debugEnabled = false;

    private static boolean memoryInitialized = false;
    /**
     * These defaults match setLongValue(1 MiB): a 15 MiB budget and a quarter of it, 3,932,160
     * bytes.
     */
    private static long baseMemory = 1024 * 1024;
    private static long memoryBudget = 15 * baseMemory;
    private static long quarterN = memoryBudget / 4;

    public static double secondsPerTick = 0;
    public static long selectionMode = 0;
    private static int outOfRange = 1;
    public static ContextLoader contextLoader;
    private static boolean loadingExtLoader = false;

    private static boolean skmokEnabled = false;
    private static boolean cacheEnabled2 = false;
    public static boolean allowAll = true;
    public static boolean activeIndex = false;

    public static String defaultText = "";

    public static boolean enabled2 = true;

    public static boolean imageSource = true;

    public static boolean active = false;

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
    public static byte[] cachedBytes = null;
    public static byte[] secondaryData = null;
    public static byte[] tableData = null;
    public static String lastMessage = null;
    private static int nestLevel = 0;
    public static boolean cacheEnabled = false;
    private static boolean clientIdSet = false;
    public static boolean inlineMode = false;
    private static boolean keysRegistered = false;

    public static boolean flagCe = false;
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

    private static int keyRefCount = 0;

    private static String defaultEncoding = "ISO-8859-1";

    private static boolean defaultEncodingKnown = false;

    private static String encoding = "ISO-8859-1";

    private static boolean svrConnEnabled = false;

    private static int intValue = 1;

    private static String[] childNames = null;
    private static String[] parentNames = null;

    private static int asCount = 0;
    public static String localeTag = null;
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

    private static KeyHook keyHandler = null;

    private static boolean bottomHandle = false;

    private static long timeoutMs = 330;
    private static int modeValue = 3;

    private static boolean cropping = false;

    private static boolean logTag = true;

    private static boolean disposing = true;

    private static ObjectList display = null;
    private static Cipher cipher = null;
    private static boolean passwordSet = false;

    private static String password = null;

    public static String domain = null;

    public static String documentId = null;

    public static ObjectList idStore = null;

    public static boolean flagD8 = false;
    public static boolean flagD9 = false;
    public static boolean flagJ = false;

    private static boolean ready = false;

    public static int chunkSize = 64;
    public static int smallLimit = 500 * 1024;
    public static int mediumLimit = 1 * 1024 * 1024;

    public static int maxEntries = 200;

    public static int pageSize = 32;

    public static int maxRetriesTen = 10;
    public static int bitCount = 24;

    public static boolean useCache = true;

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

    private static Hashtable flagTable = new Hashtable();

    public static long lastSeen = 0;

    private static String cachePath = null;

    private static long minRetained = 16 * 1024 * 1024;
    private static long fallbackMemory = 8 * 1024 * 1024;

    public static boolean localesLoaded = false;

    private static int cachedYear = -1;
    private static boolean localEnabled = false;
    public static boolean localeFlag = true;

    public static TraceLog traceLog = new TraceLog();

    public static boolean serverMode = false;

    public static Thread watchdogThread = null;
    public static long lastWatchdogTime = 0;

    private static boolean traceEnabled = false;

    private static boolean debugLog = false;

    static Object lock = new Object();

    /**
     * Also switches trace 20. initColorNames reads serverMode back, and the memory limit depends
     * on it.
     */
    public static final void setClosed(boolean flag) {
        jiLogManager.setTrace(20, flag);
        serverMode = flag;
    }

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
     * The parameter is given in MiB, so 64 gives 67,108,864 bytes. Without it, the limit is the VM
     * maximum capped at 50 MiB, or 8 MiB when no maximum is known. An exception leaves the result
     * at 0.
     */
    public static final long getMemoryLimit(String M) {
        long lMem = 0;
        if (DocumentParameters.getLong(M, DocumentParameters.memoryLimit) > 0) {
            lMem = DocumentParameters.getLong(M, DocumentParameters.memoryLimit) * 1024 * 1024;
        }
        else {
            try {
                if (PlatformInfo.hasMaxMemory(M)) {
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
     * Keeps 16 MiB in reserve, so 202 MiB of headroom gives 186 MiB. Headroom of 16 MiB or less,
     * including -1, gives 0. When memory cannot be measured, the result is 1, not 0.
     */
    public static final long getFreeMemory(String M) {
        long n = 0;
        if (PlatformInfo.canMeasureMemory()) {
            long total = getMaxMemory(M);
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
     * This is the memory the VM can still allocate: max - total + free. For example, a 256 MiB
     * max, 64 MiB total and 10 MiB free give 202 MiB. Returns -1 when no maximum is available.
     */
    public static final long getMaxMemory(String M) {
        if (PlatformInfo.hasMaxMemory(M)) {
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
     * dst must hold dstSize rounded up to a multiple of 4, or the last pass throws.
     */
    public static final void packIntsToBytes(int[] src, int srcPos, int srcLimit, byte[] dst, int dstPos, int dstSize) {
        // Source to big endian
        for (int i = 0; i < dstSize; i += 4) {
            int intVal = src[srcPos + i / 4];
            // The byte cast keeps only the low 8 bits, so the top byte needs no mask after the
            // shift.
            dst[i] = (byte) (intVal >> 24);
            dst[i + 1] = (byte) ((intVal >> 16) & 0xFF);
            dst[i + 2] = (byte) ((intVal >> 8) & 0xFF);
            dst[i + 3] = (byte) (intVal & 0xFF);
        }
    }

    /**
     * Adds to the running total in selectionMode rather than replacing it. resetByteCount sets it
     * back to 0.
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
     * The value is copied to the trace log only while trace 7 is on.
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

    public static final void setDomain(String M) {
        domain = M;
    }

    public static final String getDomain() {
        return domain;
    }

    public static final boolean isAlwaysTrue() {
        return true;
    }

    /* Stores the encoded value of a name/value pair unless it is already stored. */
    public static final void setLocaleUrl(final String T, final String E) {
        // Empty names are ignored and any exception is dropped; in both cases nothing is stored.
        try {
            if (!isEmptyString(T) && !checkMatch(T, E)) {
                if (display == null) {
                    display = new ObjectList("jiUtilPasswords");
                }
                display.add(encodeValue(T, 2, E));
            }
        }
        catch (Exception ex) { }
    }

    /**
     * Compares encoded forms, so E must be the same value used when storing. Returns false for an
     * empty name, when nothing has been stored yet, or on an exception.
     */
    public static final boolean checkMatch(final String T, final String E) {
        boolean match = false;
        try {
            if ((display != null) && !isEmptyString(T)) {
                String X = encodeValue(T, 2, E);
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

    public static final void setLogEnabled(boolean M) {
        logTag = M;
    }

    /**
     * Returns modeValue (2 or 3) only when extended mode is set and a license is present;
     * otherwise it returns 2.
     */
    public static final int hashName(String name) {

        if (Params.isSet(DocumentParameters.extendedMode, name)) {
            if (Environment.isLicensed()) {
                return modeValue;
            }
        }
        return 2;
    }

    public static final void setTimeout(int value) {
        // Only 2 and 3 are accepted. Any other value leaves modeValue unchanged.
        switch (value) {
        case 2:
        case 3:
            modeValue = value;
        }
    }

    /**
     * True only when hashName yields 3.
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
     * On the plugin path, versions below 1.3 give false, and 1.3 or later with no viewer found
     * gives true. On the other path, a missing viewer gives false.
     */
    public static final boolean isAvailable(String target) {
        if (PlatformInfo.usesPlugin(target)) {
            if (PlatformInfo.isVersionAtLeast(1, 3)) {
                DocumentViewer documentViewer = GeneralUtil.findParentObject(target);
                if (documentViewer != null) {
                    boolean b;
                    // Either the viewer's class loader or the context loader being known is
                    // enough.
                    b = isKnownClassLoader(documentViewer.getClass().getClassLoader()) || isKnownClassLoader(getContext());
                    return b;
                }
                return true;
            }
        }
        else if (GeneralUtil.hasLocale() || GeneralUtil.isContextReady()) {
            DocumentViewer documentViewer = GeneralUtil.findParentObject(target);
            if (documentViewer != null) {
                boolean b;
                    b = isKnownClassLoader(documentViewer.getClass().getClassLoader()) || isKnownClassLoader(getContext());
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
     * The override parameter takes precedence over blockUrls.
     */
    public static final boolean isBlockedUrl(String M) {
        if (Params.isSet(DocumentParameters.blockOverride, M)) {
            return false;
        }
        return DocumentParameters.getBoolean(M, DocumentParameters.blockUrls);
    }

    /**
     * Marking memory as initialized stops computeMemoryLimitCore from replacing this base. The
     * budget is 15 times the base and quarterN is a quarter of that, e.g. 1 MiB gives 15,728,640
     * and 3,932,160 bytes.
     */
    public static final void setLongValue(final long value) {
        memoryInitialized = true;
        baseMemory = value;
        memoryBudget = 15 * baseMemory;
        quarterN = memoryBudget / 4;
    }

    /**
     * Returns quarterN, a quarter of the memory budget in bytes.
     */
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
     * Checked in this order, so applet mode wins over viewer mode, and viewer mode wins over the
     * professional license.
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
     * Method 1 loads and returns cachedImage using the license's primary key. Method 2 loads and
     * returns placeholderImage using the secondary key. Any other method returns null. Each image
     * is tried at most once, because its flag is set in finally even when the load fails.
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

    public static final void setEnabledFlag(boolean M) {
        TextUtil.displayEnabled = M;
    }

    public static final boolean isAllowedUrl(String jar) {
        // Allowed only when imageSource is set and resetCaches returns false for the jar.
        return imageSource && !resetCaches(jar);
    }

    public static final boolean isAppletMode() {
        return active;
    }

    public static final void setJFlag(boolean M) {
        imageSource = M;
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
        if (jiLogManager.showClose) {
            jiLogManager.logText(target, "Release util resources");
        }
        // Any exception skips all remaining steps without a trace, so later releases and cache
        // cleanup may not run.
        try {
            CookieStore.release(target);
            // drop logging object
            jiLogManager.setLogWriter(target, null);
            // Each call pairs with one incrementRefCount. Extra releases push the count below
            // zero, which is why both checks use <= 0.
            keyRefCount--;
            if (keyRefCount <= 0) {
                // Only the last release tears down the shared handlers, loaders, fonts, cipher, id
                // store and connections, starting with the session.
                releaseSession(target, (Component) null);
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

            // The context is released on every call, not only the last one.
            if (GeneralUtil.getContext() != null) {
                GeneralUtil.getContext().release();
            }

            CacheUtil.release(target);
            // release temp and cache directories if all were released
            if (keyRefCount <= 0) {
                // Cache files are deleted and Params cleared only after CacheUtil has released
                // this client and no references remain.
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
     * This is a one-entry cache. A hit needs a non-null name equal to the cached key and a
     * non-null cached object. The method locks the class and then parentsHolder, the same order
     * setParentObject uses.
     */
    public synchronized static final Object getParentObject(final String name) {
        if (cachedParentKey != null && name != null && cachedParent != null && cachedParentKey.equals(name)) {
            return cachedParent;
        }
        if (parentsHolder != null) {
            synchronized (parentsHolder) {
                cachedParent = parentsHolder.find(name);
                // A miss leaves the old key with a null object, so the next call searches again
                // instead of hitting the cache.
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
     * When the name holds no DocumentViewer, this falls back to the alternate name from
     * DocumentViewer.initWheelHelper. Both the fallback and a total miss are logged.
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
     * Registers obj under name, or removes the entry when obj is null.
     */
    public synchronized static final void setParentObject(final Object obj, final String name) {
        if (parentsHolder != null) {
           synchronized (parentsHolder) {
                if (obj == null) {
                    cachedParentKey = null;
                    cachedParent = null;
                    parentsHolder.remove(name);
                } else {
                    // Any old entry is removed first so the name maps only to the new object. A
                    // null name is only removed.
                    parentsHolder.remove(name);
                    if (name != null) {
                        parentsHolder.put(name, obj);
                    }
                }
            }
        }
        // The cache is cleared after every change so a replaced or removed parent is never served
        // from it.
        cachedParentKey = null;
        cachedParent = null;
    }

    /**
     * Returns false when restrictions are off or the value is empty. Returns true when
     * restrictions are on but no allowed list is set. Matching is trimmed and case-insensitive,
     * and every list item is checked.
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

    public static final void setClientIdSet(boolean M) {
        clientIdSet = M;
    }

    public static final boolean checkLocal(boolean value, String M) {
        return DocumentParameters.getBoolean(M, DocumentParameters.unlimitedMemory);
    }

    public static final void setCharCount(int value) {
        mode6 = value;
    }

    public static final int getCacheLevel() {
        return mode6;
    }

    /**
     * arg2 and arg3 are merged with OR, so either one selects the smaller limit on the paths that
     * check it.
     */
    public static final long
    computeMemoryLimit(final int method, final boolean arg1, final boolean arg2, final boolean arg3, final String name) {
        return computeMemoryLimitCore(method, arg1, arg2 || arg3, name);
    }

    /** Works out the memory budget from the base size and the platform. */
    public static final long
    computeMemoryLimitCore(final int method, final boolean arg1, final boolean arg2, final String name) {
        // Only the first call picks the base size, and only if setLongValue has not run. After
        // that the base stays fixed. memoryBudget and quarterN are never recomputed here.
        if (!memoryInitialized) {
            memoryInitialized = true;
            if (PlatformInfo.hasMaxMemory(name)) {
                baseMemory = 2 * 1024 * 1024;
            } else {
                baseMemory = 1024 * 1024;
            }
        }
        long lMem = baseMemory;
        if (GeneralUtil.checkLocal(arg1, name)) {
            // Unlimited memory multiplies the base by 500, so a 2 MiB base gives 1,048,576,000
            // bytes. checkLocal ignores its boolean argument.
            lMem = baseMemory * 500;
        } else {
            // Large platforms with a known maximum get ten times the base, e.g. 20 MiB from 2 MiB.
            // While the busy flag is set they get only half the base.
            if (PlatformInfo.isLargeMemoryPlatform(name) && PlatformInfo.hasMaxMemory(name)) {
                if (!GeneralUtil.busy) {
                    lMem = baseMemory * 10;
                } else {
                    lMem = baseMemory / 2;
                }
            } else if (PlatformInfo.isSmallMemoryPlatform(name)) {
                // Small platforms keep the base size, except for method 6, which gets half.
                if (method == 6) {
                    lMem = baseMemory / 2;
                }
            } else if (GeneralUtil.isNetscape()) {
                if (!arg2) {
                    lMem = baseMemory * 10;
                } else {
                    lMem = baseMemory;
                }
            } else {
                if (!GeneralUtil.busy) {
                    if (!arg2) {
                        lMem = baseMemory * 10;
                    } else {
                        lMem = baseMemory;
                    }
                } else {
                    // initColorNames returns serverMode, so a busy client in server mode keeps the
                    // full base and any other busy client drops to half.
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

    public static final long
    computeMemoryLimitWide(final int method, final boolean arg1, final boolean arg2, final boolean arg3, final String name) {
        return computeMemoryLimit(method, arg1, arg2, arg3, name);
    }

    public static final void setImageSourceFlag(boolean M) {
        flagC4 = M;
    }

    public static final boolean isImageSource() {
        return flagC4;
    }

    public static final boolean isCertified() {
        return flagC3;
    }

    public static final void setFlagC3(boolean M) {
        flagC3 = M;
    }

    /**
     * A null dimension leaves the defaults unchanged.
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
     * Throws rather than returning null, so callers get either a path or an exception.
     */
    public static final String getCacheDirectory(String id) {
        CacheDirectory cd = CacheDirectory.get(id);
        if (cd != null) {
            return cd.getPath();
        } else {
            jiLogManager.logText(id, "******* No cache path found");
            throw new RuntimeException("No cache path found for " + id);
        }
    }

    /**
     * Only false clears messages, resource loader state and the image cache; true does nothing.
     */
    public static final void setClientFlag(final boolean n, final String name) {
        if (n == false) {
            Messages.release(name);
            ResourceLoader2.reset();
            resetImageCache();
        }
    }

    public static final void setCacheReady(final boolean M) {
        cacheReady = M;
    }

    public static final void setReadyFlag(final boolean value) {
        ready = value;
    }

}
