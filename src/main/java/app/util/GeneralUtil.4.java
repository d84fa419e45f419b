package app.util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import app.applet.jiApplet;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.graphic.GraphicObject;
import app.graphic.MessageDialogs;
import app.image.PageImage;
import version.res.Messages;
import version.res.ProductMessages;
import version.res.ResourceLoader2;
import ji.sec.SecurityProperties;
import ji.v1base.BasePanel;
import ji.v1base.JiPanel;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.KeyEventHook;
import ji.v1event.jiEventCounter;
import ji.v1event.jiKeyEventHook;

import valritor.io.ContextLoader;
import valritor.logging.jiLogManager;

/**
 * Static helpers shared by the viewer: watchdog start, key routing through one shared event
 * counter, archive and encoding lookups, run-length encoding and diagnostic logging. All state is
 * static, so every viewer in the same class loader shares it.
 */
public final class GeneralUtil extends jiUtil
{
    private static boolean enabled7 = false;
    private static jiEventCounter keyManager = new jiEventCounter("jiUtil");

    public static boolean debugEnabled = false;

    public static ContextLoader contextLoader; 

    public static boolean enabled2 = true;

    private static boolean busy = false;
    public static String appVersion = "";
    public static String appName = "";
    public static long startTime = 0;
    public static String closedAt = "";
    public static long closeTime = 0;
    public static long lastLength = 0;
    public static int closeCount = 0;
    public static long lastUpdate = 0;

    public static long freeMemory = 0;
    public static int counterAx = 0;
    public static int counterAy = 0;
    public static int bitDepth = 0;
    public static int imageCount = 0;
    public static int counterB2 = 0;

    public static byte[] cachedBytes = null;

    private static KeyEventHook keyHandler = null;
    private static boolean optionsLogged = false;
    /**
     * 16777216 is 16 × 1024 × 1024, i.e. 16 MiB.
     */
    private static long memoryLimit = 16777216L;
    public static Thread watchdogThread = null;
    public static long lastWatchdogTime = 0;

    public static final void startWatchdog(String context) 
    {
        if (ConfigStore.getBoolean(DocumentParameters.watchdogFlag, context)) 
        {
            boolean start = true;

            // A start is refused if the last watchdog time is under 3000 ms old. A zero time means
            // no watchdog has run yet.
            if ((lastWatchdogTime != 0) &&
                ((System.currentTimeMillis() - lastWatchdogTime) < 3000)) 
            {
                start = false;
            }

            // Only one watchdog thread is made. The field is not cleared here, so later calls do
            // nothing once a thread exists.
            if (start && (watchdogThread == null)) 
            {
                GcTask task = new GcTask();
                watchdogThread = new LoggingThread(context, task);
                watchdogThread.start();
            }
        }
    }

    public static final boolean isValidUrl(String url) 
    {
        boolean isValid = false;

        // Only the URL syntax and protocol are checked, with no network access. A null or
        // malformed string, or an unknown protocol, gives false.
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

    public static final Applet getApplet(String context) 
    {
        Applet applet = null;
        Object target = lookupObject(context);

        // A jiApplet is a wrapper, so the applet it wraps is returned instead. The result is null
        // when the looked-up object is none of the three types.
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

    public static final boolean isEnabledFor2(String context) 
    {
        return isEnabled5();
    }

    public static final boolean isEnabled5() 
    {
        boolean flag = enabled7;
        return flag;
    }

    private static int keyRefCount = 0;

    public static final void attachKeyListener(String context, Component component) 
    {
        boolean installed = false;

        try 
        {
            // Where the cached platform check passes, one shared hook serves all components. It is
            // installed only on the component passed in the first call; later components get no
            // listener of their own.
            if (PlatformInfo.isPrintSupportedCached()) 
            {
                if (keyHandler == null) 
                {
                    keyHandler = new jiKeyEventHook();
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

        // This is the fallback when the hook is not used or installing it throws. keyManager is
        // then added as a plain AWT listener on this component.
        if (!installed) 
        {
            component.addKeyListener(keyManager);
        }

        // The key map is loaded from the first caller's context only, and is never reloaded for
        // later contexts.
        if (!keysRegistered) 
        {
            keyManager.setKeyMap(Environment.getKeyMap(context));
            keysRegistered = true;
        }
    }

    public static final void detachKeyListener(String context, Component component) 
    {
        boolean done = false;

        if (PlatformInfo.isPrintSupportedCached()) 
        {
            // The hook is uninstalled only while keyRefCount is zero. keyHandler stays set
            // afterwards, so a later attach does not install a new hook.
            if ((keyHandler != null) && (keyRefCount == 0)) 
            {
                keyHandler.uninstall();
            }

            done = true;
        }

        // This only undoes the plain-listener path, and a null component is ignored.
        if (!done && (component != null)) 
        {
            component.removeKeyListener(keyManager);
        }
    }

    public static final void registerKeyListenerFor(KeyListener listener, Component component) 
    {
        // The panel's own key listener is removed first, so keys for it reach listener only
        // through keyManager.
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

    private static boolean clientIdSet = false;
    private static boolean keysRegistered = false;

    public static String archiveList = null;
    public static String cabList = null;

    public static final String getArchiveList() 
    {
        return archiveList;
    }

    public static final String getCabList() 
    {
        return cabList;
    }

    public static final void setArchiveLists(String list, String list2) 
    {
        archiveList = list;
        cabList = list2;

        try 
        {
            // Everything up to and including the first "null", in any case, is dropped. For
            // example, "NULLviewer.jar" becomes "viewer.jar". Locale.ENGLISH keeps lowercasing
            // from changing letters, so the index found also fits the original string. cabList is
            // stored unchanged.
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

    private static String defaultEncoding = "ISO-8859-1";
    private static boolean defaultEncodingKnown = false;

    public static final String getDefaultEncoding(String context) 
    {
        try 
        {
            // Once clientIdSet is true, the result is always null, whatever was detected before.
            if (clientIdSet) 
            {
                return null;
            }

            // Detection runs once and is cached. Until it succeeds, "ISO-8859-1" is returned.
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

    public static final String detectDefaultEncoding() 
    {
        String value = "Unknown";

        try 
        {
            byte[] bytes = "Test String".getBytes();
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            // A reader built without a charset uses the platform default, so its getEncoding()
            // name is the platform's. "Unknown" is returned if this throws.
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

    private static String encoding = "ISO-8859-1";
    private static boolean deferred = false;

    public static final String getCharacterEncoding(String context) 
    {
        try 
        {
            if (clientIdSet) 
            {
                return null;
            }

            // The value is fixed on the first call. defaultLocale is preferred when set; otherwise
            // the platform default is detected.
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

    public static final String toSafeString(Object obj) 
    {
        String str = "";

        if (obj != null) 
        {
            str = obj.toString();
            // The placeholder "<equals>" is turned back into "=". A null object gives "".
            str = replace(str, "<equals>", "=");
        }

        return str;
    }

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

            // The report and the trace are logged before the dialog, so they are kept even if
            // showing the dialog throws.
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

    private static final String archiveSizes(String url, String context) 
    {
        String result = "";

        // Only the first entry of each comma list is measured. The cab list is used on cab
        // platforms and the archive list on all others. Because result starts as "", a non-empty
        // result always begins with a newline.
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

                    URL archiveURL = new URL(Environment.getBaseString(url), name);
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

                    URL cabURL = new URL(Environment.getBaseString(url), name);
                    result = result + fetchUrlSize(cabURL, url, "UtilGetArchSizes2");
                }
            }
            catch (Exception ex) 
            {
            }
        }

        return result;
    }

    public static String documentId = null;
    public static ObjectList idStore = null;

    public static final void setDocumentId(String id) 
    {
        documentId = id;
    }

    public static final String getDocumentId() 
    {
        return documentId;
    }

    public static final String getParentId(Component comp) 
    {
        String id = "";

        try 
        {
            if (comp == null) 
            {
                return id;
            }

            // The cache is keyed by the component's hash code as a string, so components with
            // equal hash codes share one entry. A cached id is returned even if the component has
            // since moved to another parent.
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

                // This walks up the parent chain to the nearest DocumentViewer. With none, "" is
                // returned and nothing is cached, so the walk repeats on the next call.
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
        // Bits are read most significant first from data[offset]. Because color starts at 0, a
        // range that opens with a 1 bit stores a first run of 0. For example, bits 1,1,0 give runs
        // 0,2,1, and bits 0,0,1,1,1 give 2,3.
        int color = 0;
        short runLength = 0;
        int length = data.length;
        int count = 0;
        int pos = offset;
        int bit = 7;
        // The first byte is read before the loop, so an offset at or past data.length throws here,
        // outside the try.
        byte current = data[pos++];

        try 
        {
            // Lengths are held in a short.
            for (int i = start; i < end; i++) 
            {
                int value = 1 & current >>> bit--;

                if (bit < 0) 
                {
                    bit = 7;

                    if (pos == length) 
                    {
                        break;
                    }

                    current = data[pos++];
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
        int runCount = 0;

        try 
        {
            // The runs always start with a nonzero byte run. For example, {0,0,5,5,5} gives 0,2,3,
            // while {7,7,0} gives 2,1. An empty array throws, which is caught, and 0 is returned.
            if (data[0] == 0) 
            {
                runs[runCount++] = 0;
            }

            byte previous = data[0];
            short runLength = 1;

            // At most count bytes are read, but data[0] is always read, so count 0 still stores
            // one run of 1.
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

    public static final void dumpOptions(Component component, CompletionListener listener, ClipListener listener2, String context) 
    {
        // Nothing is logged on Netscape.
        if (isNetscape()) 
        {
            return;
        }

        // The full option dump happens once. Later calls log only the version line.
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
                // The page is fetched and logged only when trace 14 is on.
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
            // n properties go on each line. With n = 1, each property gets its own line.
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

            // Properties are left out of the log where isUnsupported() is true.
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

    public static final String fetchDocumentText(Object component, String context) 
    {
        try 
        {
            URL url = Environment.getUrl(context);

            // With no document URL the result is null. Any failure returns the exception text
            // rather than null.
            if (url == null) 
            {
                return null;
            }

            String text = url + ": \n \n";
            byte[] data = readUrl(url, null, -1, context);

            if (data != null) 
            {
                // The bytes are decoded with the platform default charset.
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

    public static final GraphicObject createDocumentGraphic(DocumentViewer viewer, PageImage image, CompletionListener listener, String message2, String message3, String context, boolean shutdown, int windowOptions, int userAction) 
    {
        String message = message2;

        // An empty caller message is replaced by the product text followed by message 246.
        if (isEmpty(message)) 
        {
            String startText = ProductMessages.messageFor(context);
            message = startText + " " + Messages.getMessage(246, context);
        }

        Object dialog = MessageDialogs.showMessageDialog(message, message3, viewer, null, listener, context, "=", 0, true, true);

        // The dialog is assumed to be a GraphicObject. Any other type throws ClassCastException
        // here.
        GraphicObject impl = (GraphicObject)dialog;
        return impl;
    }
}
