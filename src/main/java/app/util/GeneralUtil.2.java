package app.util;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Rectangle;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import app.applet.jiApplet;
import app.awt.ObjectList;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.graphic.MessageDialogs;
import ji.fileio.FileHandle;
import app.net.Connection2;
import version.res.Messages;
import version.res.ResourceLoader;
import version.res.ResourceLoader2;
import ji.sec.SecurityProperties;
import ji.v1event.CompletionListener;
import ji.v1event.EventHub;

import valritor.io.ContextClassLoader;
import valritor.io.JarLoaderContext;
import valritor.io.LoaderContext;
import valritor.logging.jiLogManager;
import valritor.net.UrlOpener;
import valritor.util.AnnotationManager;
import valritor.util.ArchiveUrls;
import valritor.util.StringUtil;

/**
 * Utility methods mainly for the applet.
 */
public final class GeneralUtil extends TextUtil {
    private static EventHub events = new EventHub();
    public static Rectangle bounds = null;
    public static boolean debugMode2 = false;
    public static LoaderContext contextLoader;
    private static boolean loadingExtLoader = false;
    private static boolean skmokEnabled = false;
    private static boolean cacheEnabled2 = false;
    public static boolean activeIndex = false;
    public static boolean enabled2 = true;
    public static boolean active = false;
    private static boolean busy = false;
    private static boolean aborted = false;
    private static boolean active2 = true;
    public static String cachedText = "";
    public static long elapsedTime = 0L;
    public static String appVersion = "";
    public static String appName = "";
    public static long startTime = 0L;
    public static String closedAt = "";
    public static long closeTime = 0L;
    public static long lastLength = 0L;
    public static int openCount = 0;
    public static int closeCount = 0;
    public static int stepC = 0;
    public static int saveCount = 0;
    public static int bitDepth = 0;
    public static int flipHCount = 0;
    public static int stepAR = 0;
    public static long checksum = 0L;
    public static byte[] cachedBytes = null;
    public static byte[] fallbackData = null;
    public static byte[] extraData = null;
    public static String fallbackEncoding = null;
    private static int clientLevel = 0;
    private static boolean clientIdSet = false;
    public static boolean inlineMode = false;
    private static boolean keysRegistered = false;
    public static boolean messageShown = false;
    /**
     * 2097152 bytes is 2 MiB.
     */
    private static long cacheLimit = 2097152L;
    private static boolean cgFlag = true;
    private static boolean cjFlag = false;
    private static boolean clLoaded = false;
    private static boolean cmFlag = true;
    private static boolean cnFlag = false;
    private static boolean cpFlag = false;
    private static boolean cacheReady = false;
    private static boolean mozillaWorkaround = false;
    private static boolean workaroundChecked = false;
    private static boolean mozillaAgent = false;
    private static boolean agentChecked = false;
    private static double threshold = 0.5;
    private static String[] gifTypes = null;
    private static int localeCount = 0;
    public static String localeTag = null;
    private static String[] localeNames = null;
    private static String[] localeKeys = null;
    private static String[] localeUrls = null;
    private static String[] localeAliases = null;
    private static String[] localeSettingsA = null;
    private static String[] localeSettingsB = null;
    private static String[] localeSettingsC = null;
    private static String clientHostName = null;
    private static boolean ready = false;
    /**
     * 16777216 bytes is 16 MiB and 8388608 bytes is 8 MiB.
     */
    private static long maxSize = 16777216L;
    private static long memoryBudget = 8388608L;
    public static boolean localesLoaded = false;

    public static final boolean isReady() {
        return GeneralUtil.ready;
    }

    public static final boolean isPassiveMode() {
        return cacheReady || isPassiveForced();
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
     * Only the exact key "skmok" changes the flag. Any other key, or null, is ignored.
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
     * Only the exact key "skmok1" changes the flag, and it sets aborted.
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
     * Three message lines, 247 to 249, each ending in a newline.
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
     * Checked only on an Apple JVM and not cached, so each call reads user.dir again.
     */
    public static final boolean isNetscapeAgent(String traceToken) {
        boolean something = false;
        if (PlatformInfo.isAppleJvm(traceToken)) {
            try {
                String value = PlatformInfo.getSystemProperty("user.dir");
                if (value != null && toLowerCaseFor(value, 1, traceToken).indexOf("netscape") >= 0) {
                    something = true;
                }
            } catch (Exception e) {
            }
        }
        return something;
    }

    public static final void prepareAgent(String traceToken) {
        PlatformInfo.checkPrintSupport(traceToken);
        applyMozillaWorkaround(traceToken);
        PlatformInfo.isMacJava11(traceToken);
        PlatformInfo.isWindows4x(traceToken);
        PlatformInfo.checkJava14(traceToken);
    }

    /**
     * The property is read once. workaroundChecked is set only after a lookup that does not throw,
     * so a failed lookup is retried on the next call. When isNetscape() is true the result stays
     * false.
     */
    private static final boolean applyMozillaWorkaround(String traceToken) {
        Object unused = null;
        if (!workaroundChecked) {
            try {
                if (!isNetscape()) {
                    String value = SecurityProperties.lookup("mozilla.workaround", traceToken);
                    if (value != null && toLowerCaseFor(value, 1, traceToken).indexOf("true") >= 0) {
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
     * Same caching as applyMozillaWorkaround, applied to the http.agent property.
     */
    public static final boolean isMozillaAgent(String traceToken) {
        Object unused = null;
        if (!agentChecked) {
            try {
                if (!isNetscape()) {
                    String value = SecurityProperties.lookup("http.agent", traceToken);
                    if (value != null && toLowerCaseFor(value, 1, traceToken).indexOf("mozilla") >= 0) {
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
     * Removing index 0 until the count reaches 0 empties the container however the component list
     * shifts. An exception stops the loop and can leave some children in place.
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

    public static final boolean hasGifType() {
        try {
            if (gifTypes != null) {
                for (int i = 0; i < gifTypes.length; i++) {
                    // The match is case-insensitive and must be exact. A null entry throws, and
                    // the catch turns that into false.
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
     * Builds the jar class loader at most once, because later calls return while contextLoader is
     * set. contextLoader is assigned only after initialize() succeeds, so a failure leaves it null
     * and a later call tries again.
     */
    public static final synchronized void initContext(jiApplet applet) {
        try {
            if (contextLoader == null && applet != null) {
                boolean use = true;
                boolean value = parseFlag(applet.getParameter("jarClassLoader"), true);
                if (value) {
                    try {
                        // Re-reading the parameter with a default of false means that, when this
                        // check is true, the loader is used only if jarClassLoader explicitly asks
                        // for it.
                        if (ResourceLoader2.checkLoaded(applet.getInstanceId(), false)) {
                            value = parseFlag(applet.getParameter("jarClassLoader"), false);
                        }
                    } catch (Throwable th) {
                    }
                }
                if (jiLogManager.isTrace(34)) {
                    jiLogManager.logText(applet.getInstanceId(), "Using ext class loader: " + value);
                }
                if (value) {
                    try {
                        // While this is true, isContextReady reports true even though
                        // contextLoader is still null. The finally clause clears it on every path.
                        loadingExtLoader = true;
                        // When the applet's own loader already passes isExtensionLoader, no
                        // context is built and class loading falls back to Class.forName.
                        if (!isExtensionLoader(applet.getClass().getClassLoader())) {
                            boolean cache = parseFlag(applet.getParameter("cacheJarMem"), true);
                            parseFlag(applet.getParameter("secureClassLoaderThread"), false);
                            String archive = null;
                            try {
                                archive = applet.getParameter("archive");
                            } catch (Exception e) {
                            }
                            // The archive list comes from "archive", then "cache_archive", then
                            // "cache-archive". The first non-null value is used.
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
                            String classpathParam = applet.getParameter("classpath.jars");
                            String[] classpathJars = null;
                            if (!StringUtil.isEmpty(classpathParam)) {
                                // Both jar lists accept ',' or ';' as separators, and each entry
                                // is trimmed.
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
     * An existing contextLoader is closed but not cleared. It stays non-null, so isContextReady
     * stays true and initContext will not build a new one. With no contextLoader, owner must be
     * non-null, and its own loader's context is closed when it is a ContextClassLoader.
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

    public static final synchronized boolean isContextReady() {
        return contextLoader != null || loadingExtLoader;
    }

    /**
     * Always loads through Class.forName, since the context passed is null. An empty name gives
     * null, and a null name throws. newInstance needs an accessible no-argument constructor.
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
     * With a context, the class comes from that context's class loader and uses the applet
     * returned by getApplet for the code base. Without one, Class.forName uses this class's
     * loader.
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
     * The message is shown only when the viewer cannot print, and messageShown records that it was
     * shown.
     */
    public static final void runGraphicAction(String title, String message, CompletionListener listener, String traceToken, DocumentViewer viewer) {
        if (!viewer.canPrint()) {
            MessageDialogs.showMessage(title, message, null, null, listener, traceToken, false);
            messageShown = true;
        }
    }

    /**
     * Types 1 to 3 map to messages 305 to 307. Any other type, or a failure, gives 308.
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

    public static final void yieldThread() {
        try {
            Thread.yield();
        } catch (Exception ex) {
        }
    }

    public static final URLConnection openUrl(URL url, boolean disableCache, String traceToken) throws Exception {
        return openUrlWithHandler(url, null, disableCache, traceToken, null);
    }

    public static final URLConnection openUrlWithHandler(URL url, String handler, boolean disableCache, String traceToken, Connection2.Listener listener) throws Exception {
        return openUrlFull(url, handler, disableCache, false, traceToken, true, listener);
    }

    /**
     * Unlike openUrl, the caller decides whether the security check runs.
     */
    public static final URLConnection openUrlChecked(URL url, boolean disableCache, String traceToken, boolean checkSecurity) throws Exception {
        return openUrlFull(url, null, disableCache, false, traceToken, checkSecurity, null);
    }

    /**
     * Differs from openUrl only in passing true for allowInput.
     */
    public static final URLConnection openUrlNoCache(URL url, boolean disableCache, String traceToken) throws Exception {
        return openUrlFull(url, null, disableCache, true, traceToken, true, null);
    }

    private static final URLConnection openUrlFull(URL url, String handler, boolean disableCache, boolean allowInput, String traceToken, boolean checkSecurity, Connection2.Listener listener) throws Exception {
        ConnectionConfig config = new ConnectionConfig(traceToken, checkSecurity, listener, handler, allowInput);
        return UrlOpener.open(url, disableCache, config);
    }

    /**
     * Only HTTP connections get the header. The codebase is sent quoted-printable encoded, and any
     * failure just leaves the header off.
     */
    public static final void setClientHeader(URLConnection connection, String traceToken) {
        if (connection != null && (connection instanceof HttpURLConnection)) {
            URL codebase = null;
            try {
                codebase = Environment.getCodebaseUrl(traceToken);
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

    public static final boolean isPrivacyBlocked(String traceToken) {
        DocumentParameters params = DocumentParameters.forDocument(traceToken);
        if (params != null && !isEmptyText(params.getValue(DocumentParameters.PRINT_ENABLED)) && Environment.isHostUrl(traceToken) && params.getFlag(DocumentParameters.SAVE_ENABLED)) {
            return true;
        }
        return false;
    }

    public static final boolean isFlaggedDocument(String traceToken) {
        DocumentParameters params = DocumentParameters.forDocument(traceToken);
        if (params != null && !isEmptyText(params.getValue(DocumentParameters.OPEN_ENABLED)) && Environment.isLocalUrl(traceToken)) {
            return true;
        }
        return false;
    }

    /**
     * An empty host or "-" is ignored and keeps the previous clientHostName.
     */
    public static final void setClientCodebase(String s) {
        String host = extractHost(s);
        if (!isEmptyText(host) && !host.equals("-")) {
            clientHostName = host;
        }
    }

    /**
     * Falls back to "win", including when detection throws.
     */
    public static final String detectPlatform(String traceToken) {
        String result = "win";
        try {
            if (PlatformInfo.isMacOs(traceToken)) {
                result = "mac";
            } else if (!PlatformInfo.isMacOs(traceToken) && !PlatformInfo.isWindowsHost()) {
                result = "uni";
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Lookup order is the exact key, then '-' replaced by '_', then the part before the first '_'.
     * For example, "de-AT" tries "de-at", then "de_at", then "de". Returns null when the input is
     * null, when TextUtil.debugMode is set, or on any failure.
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
                // Taiwan, Hong Kong and Macau codes share the zh_tw table. Every other code
                // starting with "zh", including a bare "zh", uses zh_cn.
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
            // This runs on every call. The locals.txt bytes are fetched only while cachedBytes is
            // null, but the table is parsed again each time.
            initLocales(traceToken);
            String result = findLocale(usLocale, traceToken);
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
     * The first row whose key matches wins, so duplicate keys after it are never used. As a side
     * effect, a match applies setting A, then B on Mac OS or C on other hosts that are not
     * Windows. Windows gets A only. It also sets localeTag before returning the jar name.
     */
    private static final String findLocale(String usLocale, String traceToken) {
        try {
            for (int i = 0; i < localeCount; i++) {
                if (localeKeys[i].equals(usLocale)) {
                    String archiveUrl = extractJarName(localeUrls[i]);
                    applyLocaleSetting(localeSettingsA[i]);
                    if (PlatformInfo.isMacOs(traceToken)) {
                        applyLocaleSetting(localeSettingsB[i]);
                    } else if (!PlatformInfo.isMacOs(traceToken) && !PlatformInfo.isWindowsHost()) {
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
     * Returns the file name after the last '/' up to its first '.'. For example, "lang/en_US.jar"
     * gives "en_US" and "de.v1.jar" gives "de". A name with no '.' makes substring throw, and
     * findLocale catches that and returns null. The initial value is always overwritten.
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
     * locals.txt is fetched only when no bytes were supplied through setLocaleData. A missing file
     * or any failure sets TextUtil.debugMode, and from then on getLocale returns null. On failure
     * the exception text is returned; otherwise null.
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
            // The array is rewritten in place, so cachedBytes keeps the rewritten form. Each
            // newline (byte 10) becomes a comma (byte 44) so a line break ends a field just as a
            // comma does. Other control bytes become spaces (byte 32) so they fall outside the
            // quotes that extractQuoted keeps. A second pass changes nothing, because no byte 10
            // or byte under 32 is left.
            for (int i = 0; i < data.length; i++) {
                if (data[i] == 10) {
                    data[i] = 44;
                } else if (data[i] < 32) {
                    data[i] = 32;
                }
            }
            // StringTokenizer drops empty tokens between adjacent commas, so blank lines and
            // trailing commas add no fields.
            StringTokenizer st = new StringTokenizer(new String(data), ",");
            int tokenCount = st.countTokens();
            String name = null;
            String key = null;
            String alias = null;
            String url = null;
            String settingA = null;
            String settingB = null;
            String settingC = null;
            // Each record is seven quoted fields in a fixed order: name, key, alias, url, and
            // three settings. The loop steps over seven tokens at a time.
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
                // A field with fewer than two double quotes comes back null. It stops the whole
                // parse, and only the records before it are kept. The reported line is i2 / 7 + 1,
                // so i2 = 14 gives line 3. Blank lines are not counted, so this can differ from
                // the file's own line numbers.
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
                        // Keys are lower-cased because getLocale lower-cases its input before
                        // findLocale compares with equals. Names, urls and settings keep their
                        // case.
                        localeKeys[i3] = localeKeys[i3].toLowerCase();
                    }
                    localeAliases[i3] = (String) pAliases.get(i3);
                    localeUrls[i3] = (String) pUrls.get(i3);
                    localeSettingsA[i3] = (String) pSettingsA.get(i3);
                    localeSettingsB[i3] = (String) pSettingsB.get(i3);
                    localeSettingsC[i3] = (String) pSettingsC.get(i3);
                }
            }
            // This is set even when no record was read. When localeCount is 0, the earlier arrays
            // stay in place but findLocale never reaches them.
            localesLoaded = true;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns the text between the first two double quotes, so a token of  "en"  gives en. Text
     * outside the quotes is dropped. A token with zero or one quote gives null.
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
}
