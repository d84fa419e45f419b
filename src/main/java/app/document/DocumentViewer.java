package app.document;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.PixelGrabber;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.CRC32;

import annotate.api.AnnotationList;
import annotate.api.Exporter;
import app.annotate.Annotation;
import app.annotate.AnnotationFactory;
import app.annotate.AnnotationHost;
import app.annotate.AnnotationParser;
import app.annotate.AnnotationSet;
import app.annotate.AnnotationSettings;
import app.annotate.AnnotationWriter;
import app.annotate.PageAnnotations;
import app.annotate.SortedAnnotationList;
import app.annotate.StampTypes;
import app.applet.jiApplet;
import app.awt.ObjectList;
import app.awt.Renderer2;
import app.document.DocumentConfig.BooleanOption;
import app.document.DocumentConfig.ColorOption;
import app.document.DocumentConfig.DoubleOption;
import app.document.DocumentConfig.IntegerOption;
import app.document.DocumentConfig.LongOption;
import app.document.DocumentConfig.StringOption;
import app.font.FontFactory;
import app.font.FontManager;
import app.font.FontSpec;
import app.graphic.GraphicState;
import app.graphic.MessageDialogs;
import app.graphic.SettingReader;
import app.graphic.ToolbarItem;
import app.image.ImageHandle;
import app.image.ImagePanel;
import app.image.PageImage;
import app.image.ViewState;
import app.util.AnnotationNames;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import app.util.LocalizedException;
import app.util.MultiValueMap2;
import ji.conversation.Context;
import ji.conversation.CorrespondenceListener;
import ji.conversation.Field2;
import ji.conversation.Item;
import ji.conversation.Section;
import ji.conversation.control.LocalConversationHandler;
import ji.ext.jiQuickStart;
import ji.fileio.DocumentStore;
import ji.font.api.FontContext;
import ji.font.api.FontService;
import ji.v1base.ViewerPopupMenu;
import ji.v1event.AppEvent;
import ji.v1event.AppEventSink;
import ji.v1event.ClickEvent;
import ji.v1event.ClickListener;
import ji.v1event.CompletionListener;
import ji.v1event.DataEvent;
import ji.v1event.DataListener;
import ji.v1event.Event2;
import valritor.logging.jiLogManager;
import version.res.Messages;

/**
 * The viewer an applet, a window or a document pool holds: a panel that owns the DocumentView of
 * the open document and answers for it. The applet's script methods, the document view, the
 * filters and the decoders all reach the document through it.
 * <p>
 * A viewer carries a name, the key of its options (DocumentParameters) and its log. It registers
 * itself under that name, so code that only knows the name a view carries finds it again
 * (GeneralUtil.findParentObject, initWheelHelper).
 * <p>
 * Most methods hand on to the DocumentView. The applet calls many of them under names that do not
 * say what they do; each method's comment names the script method it serves.
 */
public class DocumentViewer extends Panel implements ActionListener, ItemListener, ClickListener, CompletionListener, DataListener {

    // ------------------------------------------------------------------------------------------
    // Nested types
    // ------------------------------------------------------------------------------------------

    /**
     * An entry of a document list that links to a page: the link and the page it opens.
     */
    public static class ListItem {
        public String link = null;
        public int index = 0;

        public ListItem(String link, int index) {
            this.link = link;
            this.index = index;
        }

        public String toString() {
            return this.link;
        }
    }

    /**
     * The permissions parameter as a set of names: a list separated by commas, semicolons or
     * blanks.
     */
    public static class Permissions {
        private final Vector names = new Vector();

        public Permissions(String list) {
            if (list != null) {
                StringTokenizer st = new StringTokenizer(list, ",; ");
                while (st.hasMoreTokens()) {
                    this.names.addElement(st.nextToken().trim().toLowerCase());
                }
            }
        }

        public boolean contains(String name) {
            return name != null && this.names.contains(name.toLowerCase());
        }
    }

    /**
     * Default annotation colours by annotation type, in the order they were added: "type:colour"
     * entries of the annotationDefaultLineColor and annotationDefaultFillColor parameters.
     */
    public static class ColorTable {
        private final ObjectList colors;

        ColorTable(String name) {
            this.colors = new ObjectList(name);
        }

        /**
         * Adds an entry "type:colour" (or "type=colour"); the type is kept in lower case. An entry
         * without a colour that parses is ignored.
         */
        void add(String entry) {
            if (entry == null) {
                return;
            }
            int sep = entry.indexOf(':');
            if (sep < 0) {
                sep = entry.indexOf('=');
            }
            if (sep <= 0) {
                return;
            }
            Color color = GeneralUtil.parseColor(entry.substring(sep + 1).trim());
            if (color != null) {
                this.colors.put(entry.substring(0, sep).trim().toLowerCase(), color);
            }
        }

        public int getCount() {
            return this.colors.size();
        }

        public Object getKey(int index) {
            return this.colors.getKey(index);
        }

        public Object getValue(Object key) {
            return key == null ? null : this.colors.get(key.toString());
        }
    }

    // ------------------------------------------------------------------------------------------
    // Static state shared by every viewer
    // ------------------------------------------------------------------------------------------

    /**
     * Set from the applet's shutdownDialogCode parameter; the last applet to read it sets it for
     * every viewer.
     */
    public static boolean annotationsAllowed = false;
    /**
     * When set, the applet skips its stopped handling (handleAppletStopped).
     */
    public static boolean skipAppletStopHandling = false;

    /**
     * The owner's name for every name a viewer or one of its views was registered under.
     */
    private static final Hashtable owners = new Hashtable();
    private static int displayMode = 0;
    private static long bufferSize = 0L;
    private static double maxScaleWidth = 0.0D;
    private static double maxScaleHeight = 0.0D;
    /**
     * The largest image the viewer decodes; 0 in a dimension means no limit.
     */
    private static Dimension maxImageSize = new Dimension(0, 0);
    /**
     * Why the last waitAndCheckIdle of any viewer failed, or null.
     */
    private static String lastIdleFailure = null;

    // ------------------------------------------------------------------------------------------
    // Instance state
    // ------------------------------------------------------------------------------------------

    /**
     * The panel of the open document.
     */
    public DocumentView document = null;
    /**
     * The annotation overlay, made on demand by createOverlay.
     */
    public ImagePanel overlay = null;
    public ColorTable fillColors = null;
    public ColorTable borderColors = null;
    /**
     * Set while the applet prepares the help of a new viewer, cleared when it resumes.
     */
    public boolean helpPrepared = false;

    private final String name;
    private final boolean allowAnnotations;
    private final Applet parentApplet;
    private jiApplet applet;
    private final DocumentStore licence;
    private final String resourcePath;
    private final DocumentViewer parentViewer;
    private final String cachePath;
    private final boolean headless;
    private final boolean errorHandling;
    private final ConfigStore settings;
    private ViewerPopupMenu popupMenu = null;
    /**
     * The menu entries of the popup menu, with the annotation stamps the script adds.
     */
    private final MenuFactory menuFactory;
    private AppEventSink sink = null;
    private DocumentViewer subWindowViewer = null;
    private Permissions permissions = null;
    /**
     * The interface settings the applet passes in, by the name of the parameter they come from.
     */
    private final Hashtable interfaceSettings = new Hashtable();

    // ------------------------------------------------------------------------------------------
    // Construction and the registry of names
    // ------------------------------------------------------------------------------------------

    /**
     * @param allowAnnotations whether annotations may be made in this viewer.
     * @param parent the applet the viewer is shown in, or null.
     * @param owner the applet that drives the viewer, or null in a window or a pool.
     * @param store the licence store.
     * @param resourcePath the resource folder.
     * @param parentViewer the viewer this one was opened from, or null.
     * @param cachePath the cache folder, which also keys the document view's cache.
     * @param name the viewer's name: its option key, its log name and its registered name.
     * @param headless true for a viewer that shows nothing; every caller passes false.
     * @param errorHandling whether errors are reported to the user.
     */
    public DocumentViewer(boolean allowAnnotations, Applet parent, jiApplet owner, DocumentStore store, String resourcePath,
            DocumentViewer parentViewer, String cachePath, String name, boolean headless, boolean errorHandling) {
        super(new BorderLayout());
        this.allowAnnotations = allowAnnotations;
        this.parentApplet = parent;
        this.applet = owner;
        this.licence = store;
        this.resourcePath = resourcePath;
        this.parentViewer = parentViewer;
        this.cachePath = cachePath;
        this.name = name;
        this.headless = headless;
        this.errorHandling = errorHandling;
        this.settings = DocumentParameters.getConfig(name, true);
        this.sink = owner;
        this.fillColors = new ColorTable(name);
        this.borderColors = new ColorTable(name);

        // A viewer opened from another one belongs to that one's owner.
        register(name, parentViewer == null ? name : initWheelHelper(parentViewer.name));
        GeneralUtil.setParentObject(this, name);
        if (parentViewer != null) {
            parentViewer.subWindowViewer = this;
        }

        this.document = new DocumentView(false, this, name, cachePath);
        this.document.initComponents();
        add(this.document, BorderLayout.CENTER);
        this.menuFactory = new MenuFactory(name);
        if (!headless) {
            this.popupMenu = new ViewerPopupMenu("", name, this, this.menuFactory, 0);
            this.popupMenu.initialize();
            add(this.popupMenu);
        }
    }

    /**
     * Records that name belongs to the viewer called owner.
     */
    private static void register(String name, String owner) {
        if (name != null && owner != null) {
            owners.put(name, owner);
        }
    }

    /**
     * The name of the viewer that owns the view called name: the name the viewer registered
     * itself and its options under. A name no viewer registered stands for itself.
     */
    public static String initWheelHelper(String name) {
        if (name == null) {
            return null;
        }
        Object owner = owners.get(name);
        return owner != null ? (String) owner : name;
    }

    /**
     * The viewer's name: its option key, log name and registered name.
     */
    public String getDocumentId() {
        return this.name;
    }

    /**
     * The applet that drives the viewer, or null.
     */
    public jiApplet getApplet() {
        return this.applet;
    }

    /**
     * The licence store the viewer was made with.
     */
    public DocumentStore getDocumentContext() {
        return this.licence;
    }

    /**
     * Whether errors are reported to the user.
     */
    public boolean getErrorFlag() {
        return this.errorHandling;
    }

    /**
     * The viewer's options.
     */
    public DocumentParameters getSettings() {
        return this.settings;
    }

    public URL getDocumentBase() {
        return this.parentApplet != null ? this.parentApplet.getDocumentBase() : null;
    }

    /**
     * The resource folder, where plug-in libraries are installed from.
     */
    public String getInstallDirectory() {
        return this.resourcePath;
    }

    public String getCacheFileName() {
        return this.cachePath;
    }

    /**
     * The viewer opened from this one, or null.
     */
    public DocumentViewer getSubWindowViewer() {
        return this.subWindowViewer;
    }

    public boolean isSubWindowOpen() {
        return this.subWindowViewer != null && this.subWindowViewer.isShowing();
    }

    public boolean isHeadless() {
        return this.headless;
    }

    // ------------------------------------------------------------------------------------------
    // Options: one read for each kind of option and one write for each kind, over the viewer's
    // config (DocumentConfig falls back to the defaults when the name has none)
    // ------------------------------------------------------------------------------------------

    public boolean isOptionSet(BooleanOption option) {
        return DocumentConfig.getBooleanOption(this.name, option);
    }

    public int lookupInt(IntegerOption option) {
        return DocumentConfig.getIntegerFor(this.name, option);
    }

    public String getSetting(StringOption option) {
        return DocumentConfig.getStringOption(this.name, option);
    }

    public void setPropertyFlag(BooleanOption option, boolean value) {
        DocumentConfig.setBooleanOption(this.name, option, value);
    }

    public void setStringOption(StringOption option, String value) {
        DocumentConfig.setStringOption(this.name, option, value);
    }

    public void setIntOption(IntegerOption option, int value) {
        if (this.settings != null) {
            this.settings.setInteger(option, value);
        }
    }

    public void setFloatOption(DoubleOption option, double value) {
        if (this.settings != null) {
            this.settings.setDouble(option, value);
        }
    }

    public void setSetting(LongOption option, long value) {
        if (this.settings != null) {
            this.settings.setLong(option, value);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Statics the applet sets for every viewer
    // ------------------------------------------------------------------------------------------

    /**
     * The build of the viewer, followed by why the last waitAndCheckIdle failed when it did: the
     * batch test logs it as the failure reason.
     */
    public static String getBuildId() {
        String build = version.res.VersionInfo.getVersion(null, true);
        return lastIdleFailure == null ? build : build + ": " + lastIdleFailure;
    }

    public static void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public static void setBufferSize(long size) {
        bufferSize = size;
    }

    public static void setMaxScale(double width, double height) {
        maxScaleWidth = width;
        maxScaleHeight = height;
    }

    public static Dimension getMaxImageSize() {
        return maxImageSize;
    }

    public static void setMaxImageSize(Dimension size) {
        maxImageSize = size;
    }

    /**
     * Whether the applet gave a maximum scale (maxScaleWidth, maxScaleHeight), which then limits
     * the image size.
     */
    public boolean usesScaleLimits() {
        return maxScaleWidth > 0 || maxScaleHeight > 0;
    }

    // ------------------------------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------------------------------

    private boolean ready = false;
    private boolean documentReady = false;
    private boolean active = true;
    private boolean closed = false;
    private boolean appletStopped = false;
    private boolean stopHandled = false;
    private boolean stopRequested = false;
    private boolean standalone = false;
    private boolean interactive = false;
    private boolean processingSuspended = false;
    private String statusText = null;

    /**
     * Starts the viewer for the applet: it becomes the applet's event sink and takes the keys.
     * False when the viewer was stopped or closed in the meantime.
     */
    public boolean startViewer(jiApplet owner) {
        if (owner != null) {
            this.applet = owner;
            joinSink(owner);
        }
        return start();
    }

    /**
     * Starts the viewer with sink as the receiver of its events (none in a window of its own).
     */
    public boolean startDocument(AppEventSink sink) {
        joinSink(sink);
        return start();
    }

    /**
     * sink receives the viewer's events: those the viewer fires and the view's own (link) events.
     */
    private void joinSink(AppEventSink sink) {
        if (this.sink != null) {
            this.document.removeTaskListener(this.sink);
        }
        this.sink = sink;
        if (sink != null) {
            this.document.addTaskListener(sink);
        }
    }

    private boolean start() {
        if (this.stopRequested || this.closed || this.document == null) {
            return false;
        }
        GeneralUtil.registerDocument(this);
        this.document.setVisible(true);
        refreshButtons();
        validate();
        return true;
    }

    public void registerApplet(jiApplet owner) {
        this.applet = owner;
        joinSink(owner);
    }

    /**
     * The applet was stopped (true) or started again (false).
     */
    public void setAppletStopped(boolean stopped) {
        this.appletStopped = stopped;
        if (!stopped && this.stopHandled) {
            this.stopHandled = false;
            this.document.resumeAll();
        }
    }

    public boolean isStopHandled() {
        return this.stopHandled;
    }

    /**
     * The applet's stopped handling: loading and rendering pause until the applet starts again.
     */
    public void handleAppletStopped() {
        if (this.appletStopped) {
            this.document.pauseAll();
            this.stopHandled = true;
        }
    }

    public void setStopRequested(boolean stop) {
        this.stopRequested = stop;
        this.document.setStopping(stop);
    }

    /**
     * Stops the viewer and closes its document. With release, the viewer also gives up its name,
     * so a new viewer can take it, and empties the clipboard while clipempty (the clearClipboard
     * parameter) asks it to.
     */
    public void stop(boolean release) {
        this.stopRequested = true;
        this.document.setStopping(true);
        this.document.closeDocument(this);
        if (release) {
            GeneralUtil.setParentObject(null, this.name);
            owners.remove(this.name);
            if (GeneralUtil.clearClipboardOnClose) {
                new ji.clip.ClipboardHelper(this.name).copyText("");
            }
        }
    }

    /**
     * The applet's shutdown: the viewer stops for good.
     */
    public void shutdown() {
        stop(true);
        dispose();
    }

    public void dispose() {
        setAutoPaging(false, 0, false);
        disposePanels();
        this.document.closeView();
        if (this.popupMenu != null) {
            this.popupMenu.detachHost();
            remove(this.popupMenu);
            this.popupMenu = null;
        }
        if (this.parentViewer != null && this.parentViewer.subWindowViewer == this) {
            this.parentViewer.subWindowViewer = null;
        }
    }

    /**
     * Drops the thumbnail panels; they are made again when thumbnails are shown.
     */
    public void disposePanels() {
        this.document.disposeThumbnails();
    }

    /**
     * Closes the open document (the applet's close command).
     */
    public void discardDocument() {
        this.document.closeDocument(this);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setDocumentReady(boolean ready) {
        this.documentReady = ready;
    }

    /**
     * The applet lets the viewer process events again once it has started.
     */
    public void resumeProcessing() {
        this.processingSuspended = false;
        this.document.resumeAll();
    }

    public void setActive(boolean active) {
        this.active = active;
        this.document.setActive(active);
    }

    /**
     * setViewerActive: the viewer of the named applet in the page's window becomes active or not.
     */
    public void setActive(boolean active, String appletName, Object window) {
        setActive(active);
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * setAppletEnabled(true).
     */
    public void enableViewer() {
        setEnabled(true);
        this.document.setEnabledAll(true);
    }

    /**
     * setAppletEnabled(false).
     */
    public void disableViewer() {
        setEnabled(false);
        this.document.setEnabledAll(false);
    }

    /**
     * A closed viewer is reopened by the applet rather than set up again.
     */
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isClosing() {
        return this.closed || this.stopRequested;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        this.document.setInteractive(interactive);
    }

    /**
     * The viewer runs in a window of its own rather than in an applet.
     */
    public void setStandaloneMode(boolean standalone) {
        this.standalone = standalone;
    }

    /**
     * True when the licence store holds a licence.
     */
    public boolean isLicensed() {
        return this.licence != null && this.licence.forContext(this.name).getNumber() != null;
    }

    /**
     * True once the requested page is shown; before anything is opened, once the started view is
     * idle (the window start checks this before it opens its file).
     */
    public boolean isDisplayReady() {
        return (this.lastSource == null || isLoaded()) && !this.document.isBusy();
    }

    /**
     * Waits up to ten seconds for the view to become idle. When it does not, the reason is kept
     * for getBuildId.
     */
    public boolean waitAndCheckIdle() {
        for (int waited = 0; this.document.isBusy(); waited += 100) {
            if (waited >= 10000) {
                lastIdleFailure = "busy after " + waited + " ms";
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                lastIdleFailure = "interrupted";
                return false;
            }
        }
        lastIdleFailure = null;
        return true;
    }

    /**
     * Waits until the document being opened has loaded or the viewer is stopped.
     */
    public void waitForLoad() {
        while (!this.document.isLoaded() && !this.stopRequested && this.document.isBusy()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public String getStatusText() {
        return this.statusText;
    }

    public void setStatusText(String text) {
        this.statusText = text;
        this.document.setStatus(text, false);
    }

    /**
     * Lays out the viewer and its document view again.
     */
    public void updateLayout() {
        invalidate();
        validate();
    }

    // ------------------------------------------------------------------------------------------
    // Opening documents and the sources that come with them
    // ------------------------------------------------------------------------------------------

    private Object annotationSource = null;
    private Object annotationTemplate = null;
    private Object loadStream = null;
    private Object closeObject = null;
    private Object[] closeObjects = null;
    private URL[] separators = null;
    private Object background = null;
    private Object[] backgrounds = null;
    private int backgroundPage = 1;
    private int backgroundMode = 0;
    private boolean backgroundEnabled = true;
    private URL fileBase = null;
    private String saveTarget = null;
    private int saveMode = 0;
    private boolean savePrimary = false;
    private String documentKey = null;
    private String description = null;
    private String documentTitle = null;
    private String[] primaryFiles = null;
    private String[] secondaryFiles = null;
    private Object indexSource = null;
    private Object documentIndexSource = null;
    private final Vector documentIndex = new Vector();
    private String initialFilterText = null;
    private boolean itemsPresent = false;
    private boolean navigationEnabled = true;
    private Object lastSource = null;
    private Object[] lastPages = null;
    private int lastPage = 1;
    private boolean sourceLoaded = false;

    /**
     * Opens source at page: the one path every open takes. The view reports an open that
     * succeeded through loadDocument or onDocumentOpened; until then the viewer is not loaded.
     */
    private void open(Object source, int page, Object[] pages, Object[] extras) {
        this.lastSource = source;
        this.lastPages = pages;
        this.lastPage = page;
        this.sourceLoaded = false;
        if (pages == null && extras == null) {
            this.document.openDocument(source, page, this);
            return;
        }
        try {
            this.document.prepareOpen(source, null, page, pages, null, extras, this, false, 0, false);
        } catch (Exception e) {
            jiLogManager.handleException(this.name, e);
        }
    }

    /**
     * openFile: a file or address.
     */
    public void openFileAt(String location, int page) {
        open(location, page, null, null);
    }

    public void openUrl(URL url, int page) {
        open(url, page, null, null);
    }

    /**
     * openByteArray: the document's bytes.
     */
    public void openBytes(byte[] data, int page) {
        open(data, page, null, null);
    }

    /**
     * openDirectory: every file of the folder, in name order, as the pages of one document.
     */
    public void openFileOrDefer(String directory, int page) {
        String[] files = new java.io.File(directory).list();
        if (files == null) {
            jiLogManager.logText(this.name, "Not a directory: " + directory);
            return;
        }
        java.util.Arrays.sort(files);
        Object[] pages = new Object[files.length];
        for (int i = 0; i < files.length; i++) {
            pages[i] = new java.io.File(directory, files[i]).getPath();
        }
        openObjectsFrom(directory, pages, page);
    }

    /**
     * openList with a file name: the list file names one document a line.
     */
    public void openFileName(String listFile, int page) {
        try {
            openObjectsFrom(listFile, readList(new java.io.FileInputStream(listFile)), page);
        } catch (java.io.IOException e) {
            jiLogManager.handleException(this.name, e);
        }
    }

    /**
     * openList with an address.
     */
    public void openDocumentUrl(URL listUrl, int page) {
        try {
            openObjectsFrom(listUrl.toString(), readList(listUrl.openStream()), page);
        } catch (java.io.IOException e) {
            jiLogManager.handleException(this.name, e);
        }
    }

    private static Object[] readList(java.io.InputStream in) throws java.io.IOException {
        Vector lines = new Vector();
        java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    lines.addElement(line.trim());
                }
            }
        } finally {
            reader.close();
        }
        Object[] list = new Object[lines.size()];
        lines.copyInto(list);
        return list;
    }

    /**
     * openPageArray: the pages of one document.
     */
    public void openObjects(Object[] pages, int page) {
        open(pages.length > 0 ? pages[0] : null, page, pages, null);
    }

    /**
     * The pages of the document called base.
     */
    public void openObjectsFrom(String base, Object[] pages, int page) {
        open(base, page, pages, null);
    }

    /**
     * openPageArray with thumbnails: each page with its thumbnail.
     */
    public void openPairs(Object[] pages, Object[] thumbnails, int page) {
        open(pages.length > 0 ? pages[0] : null, page, pages, thumbnails);
    }

    public void openPairsFrom(String base, Object[] pages, Object[] extras, int page) {
        open(base, page, pages, extras);
    }

    /**
     * Opens the document of the applet's current list entry again.
     */
    public void openSource(jiApplet owner) {
        if (this.lastSource != null) {
            open(this.lastSource, this.lastPage, this.lastPages, null);
        }
    }

    /**
     * Opens the last document again, from its source rather than the cache.
     */
    public void forceReloadDocument() {
        this.document.flushCache();
        openSource(this.applet);
    }

    /**
     * sheetviewmode, gridlines, hiddencells: the open workbook's Excel filter switches the option,
     * kept as the user's preference that the workbook's renderer is built from, and the document is
     * opened again to show it. Any other document is left alone.
     */
    private void toggleSheetOption(String option) {
        if (!(this.document.getPageFilter() instanceof app.filter.office.asp.xlsx.ExcelFilter)) {
            return;
        }
        app.filter.office.asp.xlsx.ExcelFilter filter = (app.filter.office.asp.xlsx.ExcelFilter) this.document.getPageFilter();
        ji.fileio.AppletBounds settings = filter.getSettings();
        if ("gridlines".equals(option)) {
            settings.setGridlinesOn(!settings.isGridlinesOn());
            filter.setGridlinesVisible(settings.isGridlinesOn());
        } else if ("sheetviewmode".equals(option)) {
            settings.setViewSheet(!filter.isSheetViewActive());
            filter.setSheetView(settings.isViewSheet());
        } else {
            settings.setHiddenCellsShown(!settings.isHiddenCellsShown());
            filter.setShowHiddenCells(settings.isHiddenCellsShown());
            filter.recalcPages();
        }
        forceReloadDocument();
    }

    /**
     * reloadList: the document list is read again.
     */
    public void reloadDocument2() {
        forceReloadDocument();
    }

    /**
     * Refreshes the view and its thumbnails.
     */
    public void refreshDocument() {
        this.document.refresh(true, true);
    }

    /**
     * thumbslarger, thumbssmaller: the thumbnail cells grow or shrink by factor and are laid out again.
     */
    private void scaleThumbnails(double factor) {
        Dimension cell = this.document.getViewSize();
        this.document.setViewSize(new Dimension((int) (cell.width * factor), (int) (cell.height * factor)));
        refreshDocument();
    }

    /**
     * Reopens the document the next time the view needs it.
     */
    public void reopenDocumentLazy() {
        this.document.setGenerateEnabled(true);
        this.document.repaintView();
    }

    /**
     * The document list shown beside the document: one entry each; thumbs tells whether the
     * entries are thumbnail images.
     */
    public void applyItems(String[] items, boolean thumbs) {
        this.document.setPageData(items, thumbs);
    }

    /**
     * openDocumentArray with the documents' own parameters loaded.
     */
    public void openPages(PageList list, boolean withParameters) {
        this.document.setPageInfo(list);
    }

    public void setItemsPresent(boolean present) {
        this.itemsPresent = present;
    }

    /**
     * The preloaded items of the document.
     */
    public void loadItems(Object[] items, boolean force) {
        this.document.addItems(java.util.Arrays.asList(items).iterator(), force);
    }

    public void loadItemList(PageList items, boolean force) {
        this.document.addItems(java.util.Arrays.asList((Object[]) items.getValues()).iterator(), force);
    }

    /**
     * The annotation file (setAnnotationFile, annotationFile); null drops it before the next
     * document. Its annotations are read when the document is open, at once when one is.
     */
    public void setSourceData(Object source) {
        this.annotationSource = source;
        if (source != null && isLoaded()) {
            loadAnnotations();
        }
    }

    public void setSourceData(URL source) {
        setSourceData((Object) source);
    }

    /**
     * The annotation template (setAnnotationTemplate, annotationTemplate): annotations in the
     * annotation text format that every document gets, marked as template annotations.
     */
    public void setModel(Object template) {
        this.annotationTemplate = template;
        if (template != null && isLoaded()) {
            loadAnnotations();
        }
    }

    public void setModel(URL template) {
        setModel((Object) template);
    }

    /**
     * The address called when the document is loaded (loadURL).
     */
    public void setAnnotationStream(Object stream) {
        this.loadStream = stream;
    }

    public void setAnnotationStream(URL stream) {
        setAnnotationStream((Object) stream);
    }

    /**
     * The address called when the document is closed (closeURL).
     */
    public void setCloseObject(Object close) {
        this.closeObject = close;
    }

    /**
     * The addresses called when the document is closed (closeURLs).
     */
    public void setObjects(Object[] objects) {
        this.closeObjects = objects;
    }

    /**
     * openSeparatorArray: the separator pages.
     */
    public void setObjects(URL[] urls) {
        this.separators = urls;
    }

    /**
     * setBackgroundImage: the image shown behind page page.
     */
    public void loadBackground(Object image, int page) {
        this.background = image;
        this.backgroundPage = page;
        this.document.repaintView();
    }

    /**
     * useBackgroundImageArray: one background image a page.
     */
    public void setBackgroundData(Object[] images, int page) {
        this.backgrounds = images;
        this.backgroundPage = page;
        this.document.repaintView();
    }

    /**
     * setBackgroundImageMode.
     */
    public void setPageRotation(int mode) {
        this.backgroundMode = mode;
        this.document.repaintView();
    }

    /**
     * setBackgroundImageEnabled.
     */
    public void setAutoFit(boolean enabled) {
        this.backgroundEnabled = enabled;
        this.document.repaintView();
    }

    /**
     * isBackgroundImageEnabled.
     */
    public boolean isAutoFit() {
        return this.backgroundEnabled;
    }

    /**
     * The base that relative file names resolve against.
     */
    public void setFileBase(URL base) {
        this.fileBase = base;
    }

    /**
     * setImageSaveURL: where the document is saved; mode 0 a plain address, 1 a form post, 2 the
     * servlet; primary tells whether annotations go with it.
     */
    public void setFileInfo(String target, int mode, boolean primary) {
        this.saveTarget = target;
        this.saveMode = mode;
        this.savePrimary = primary;
    }

    /**
     * The annotation encoding.
     */
    public void setDocumentKey(String key) {
        this.documentKey = key;
    }

    /**
     * setDescription.
     */
    public void setDocumentString(String text) {
        this.description = text;
    }

    /**
     * getDescription.
     */
    public String getDocumentPath() {
        return this.description;
    }

    /**
     * setPrintJobName: the title print jobs carry.
     */
    public void setDocumentTitle(String title) {
        this.documentTitle = title;
        this.document.setPrintTitle(title);
    }

    public void setTitle(String title) {
        this.document.setTitle(title);
    }

    public void setPrimaryFiles(String[] files) {
        this.primaryFiles = files;
    }

    public void setSecondaryFiles(String[] files) {
        this.secondaryFiles = files;
    }

    public boolean hasDocument() {
        return this.document.hasData();
    }

    /**
     * The document's source, or null when none is open.
     */
    public Object getCurrentSource() {
        return this.document.getSource();
    }

    /**
     * getPageObject: the object of the current page.
     */
    public Object getCurrentObject() {
        return this.document.getPageObject(this.document.getPageNumber(), false);
    }

    /**
     * getPageObjects.
     */
    public String[] getPageObjectNames() {
        Object[] pages = this.document.getArguments();
        if (pages == null) {
            return null;
        }
        String[] names = new String[pages.length];
        for (int i = 0; i < pages.length; i++) {
            names[i] = pages[i] == null ? null : pages[i].toString();
        }
        return names;
    }

    /**
     * The index list (setIndexListFile, indexList).
     */
    public void setIndexSource(Object source) {
        this.indexSource = source;
    }

    public void setDocumentIndexSource(Object source) {
        this.documentIndexSource = source;
    }

    public void addDocumentIndexItem(String file, int offset) {
        this.documentIndex.addElement(new ListItem(file, offset));
    }

    public void removeDocumentIndexItem(String file) {
        for (int i = this.documentIndex.size() - 1; i >= 0; i--) {
            if (((ListItem) this.documentIndex.elementAt(i)).link.equals(file)) {
                this.documentIndex.removeElementAt(i);
            }
        }
    }

    /**
     * The annotation that is selected when the document opens (annotationStart).
     */
    public void setInitialFilterText(String text) {
        this.initialFilterText = text;
    }

    /**
     * Whether the document list may be paged while a document opens.
     */
    public void setNavigationEnabled(boolean enabled) {
        this.navigationEnabled = enabled;
    }

    public boolean isNavEnabled() {
        return this.navigationEnabled;
    }

    /**
     * The commands of the toolbars, the popup menu and the keys (MenuFactory, ToolbarBuilder and
     * KeyBindings name them): the applet's document list buttons nextd, prevd, firstd and lastd
     * go to the applet as events 16 to 19; every other command runs the viewer member that does
     * its job. Menu headers and spacers do nothing; what no command names goes to the document
     * view.
     */
    public void handleButton(String command, int modifiers, Point where, ActionEvent event) {
        int type = "nextd".equals(command) ? 16 : "prevd".equals(command) ? 17
                : "firstd".equals(command) ? 18 : "lastd".equals(command) ? 19 : 0;
        if (type != 0) {
            fireEvent(new AppEvent(this, type, command, 0));
        } else if (command == null || !runCommand(command.toLowerCase(java.util.Locale.ENGLISH), where)) {
            this.document.actionPerformed(event);
        }
    }

    /**
     * The step the brightness, contrast and luminance commands change their value by, in 512ths.
     */
    private static final int ADJUST_STEP = 32;

    /**
     * Runs command; false when no command has that name.
     */
    private boolean runCommand(String command, Point where) {
        if (java.util.Arrays.asList(AnnotationJob.ANNOTATION_TYPES).contains(command)) {
            createAnnotation(AnnotationNames.toAnnotationType(command, this.name, false), null);
            return true;
        }
        if (command.startsWith("popres") || command.startsWith("oires") || command.startsWith("res")) {
            String value = command.substring(command.indexOf("res") + 3);
            if ("autolimit".equals(value)) {
                setAutoLimitPdfResolution(!isAutoLimitPdfResolution());
                return true;
            }
            if (value.length() > 0 && Character.isDigit(value.charAt(0))) {
                setPdfResolution(GeneralUtil.parseIntOrDefault(value, 0, true));
                return true;
            }
        }
        if (command.startsWith("depth") && command.length() > 5) {
            setPdfPixelDepth(GeneralUtil.parseIntOrDefault(command.substring(5), 0, true));
            return true;
        }
        if (command.startsWith("spacer") || command.startsWith("springy")) {
            return true;
        }
        switch (command) {
        // menu headers and submenus
        case "file": case "view": case "image": case "pages": case "selection": case "clipboard":
        case "preference": case "acmcache": case "enhancemenu": case "pixeldepthpref": case "resolutionpref":
        case "oiresolutionpref": case "colorsep": case "1011": case "-":
            return true;
        // pages
        case "pagenext": setLimit(Math.min(getCurrentPage4() + 1, getPageRotation())); return true;
        case "pageprev": setLimit(Math.max(getCurrentPage4() - 1, 1)); return true;
        case "pagefirst": setLimit(1); return true;
        case "pagelast": setLimit(getPageRotation()); return true;
        case "pagegoto": askPage(); return true;
        // view modes (the layout modes: page, thumbnails left, top, right and bottom, two pages,
        // thumbnails)
        case "page": setLayoutMode(0); return true;
        case "thumbs": setLayoutMode(6); return true;
        case "twopage": setLayoutMode(5); return true;
        case "thumbsleft": setLayoutMode(1); return true;
        case "thumbsbottom": setLayoutMode(4); return true;
        case "thumbsright": setLayoutMode(3); return true;
        case "thumbstop": setLayoutMode(2); return true;
        case "thumbsswitch": setLayoutMode(getView() == 0 ? 6 : 0); return true;
        case "thumbslarger": scaleThumbnails(this.zoomRate); return true;
        case "thumbssmaller": scaleThumbnails(1 / this.zoomRate); return true;
        case "thumbsreset": this.document.setViewSize(new Dimension(100, 130)); refreshDocument(); return true;
        case "sheetviewmode": case "gridlines": case "hiddencells": toggleSheetOption(command); return true;
        // scale and zoom
        case "ftow": fitWidth(); return true;
        case "ftoh": fitHeight(); return true;
        case "best": setScaleMode(2); return true;
        case "zoomin": zoomIn(); return true;
        case "zoomout": zoomOut(); return true;
        case "zoom100": zoom100(); return true;
        case "zoomarea": toggleSmoothing(); return true;
        case "magnify": setMagnifierEnabled(!isMagnifierOn()); return true;
        // scrolling: the arrows move the view a step, with control a screen, with shift to the
        // edge
        case "scrollnorth": scrollView(0, 20); return true;
        case "scrollsouth": scrollView(0, -20); return true;
        case "scrollwest": scrollView(20, 0); return true;
        case "scrolleast": scrollView(-20, 0); return true;
        case "1012": scrollView(-this.document.getWidth(), 0); return true;
        case "1013": scrollView(this.document.getWidth(), 0); return true;
        case "1014": scrollView(0, -this.document.getHeight()); return true;
        case "1015": scrollView(0, this.document.getHeight()); return true;
        case "1016": scrollView(-Integer.MAX_VALUE / 2, 0); return true;
        case "1017": scrollView(Integer.MAX_VALUE / 2, 0); return true;
        case "1018": scrollView(0, -Integer.MAX_VALUE / 2); return true;
        case "1019": scrollView(0, Integer.MAX_VALUE / 2); return true;
        // rotation, flip, inversion, enhancement and the adjustments
        case "rotr": setRotation(getRotation() + 90); return true;
        case "rotl": setRotation(getRotation() - 90); return true;
        case "rotv": rotate180(); return true;
        case "fliph": setOrientation(getOrientation() ^ 1); return true;
        case "flipv": setOrientation(getOrientation() ^ 2); return true;
        case "invert": setInverted(!isInverted()); return true;
        case "imagegrayscale": getDocument().setGrayscale(!getDocument().isGrayscale()); return true;
        case "crop": this.document.applyCropping(false); return true;
        case "undo": getDocument().undo(); return true;
        case "enhance": setViewModeFromFlag(!isPageMode()); return true;
        case "enhance0": setEnhanceMode(false, 0); return true;
        case "enhanceauto": setEnhanceMode(true, 0); return true;
        case "enhance1": setEnhanceMode(true, 1); return true;
        case "enhance2": setEnhanceMode(true, 2); return true;
        case "enhance3": setEnhanceMode(true, 3); return true;
        case "enhanceautosharp": setEnhanceMode(true, 4); return true;
        case "enhanceautosharper": setEnhanceMode(true, 5); return true;
        case "adjust": case "adjustimage": toggleSelectionAt(where != null ? where : new Point(0, 0)); return true;
        case "increasebrightness": setBrightness(getViewX() + ADJUST_STEP); return true;
        case "decreasebrightness": setBrightness(getViewX() - ADJUST_STEP); return true;
        case "resetbrightness": goToFirstPage(); return true;
        case "increasecontrast": setHorizontalScroll(getViewY() + ADJUST_STEP); return true;
        case "decreasecontrast": setHorizontalScroll(getViewY() - ADJUST_STEP); return true;
        case "resetcontrast": resetHorizontalScroll(); return true;
        case "increaseluminance": setVerticalScroll(getViewZ() + ADJUST_STEP); return true;
        case "decreaseluminance": setVerticalScroll(getViewZ() - ADJUST_STEP); return true;
        case "resetluminance": resetVerticalScroll(); return true;
        case "imagebackcolor": showImageBackColorDialog(); return true;
        case "imageforecolor": showImageForeColorDialog(); return true;
        // printing
        case "print": showPrintDialog(); return true;
        case "printpage": printPage(); return true;
        case "printdocument": printDocument(); return true;
        case "printrange": printRange(); return true;
        case "printselected": printSelected(); return true;
        case "printvisible": printVisible(); return true;
        case "printtransformed": printTransformed(); return true;
        case "printstickynotes": setPrintStickyNotes(!this.printStickyNotes); return true;
        case "printstickynotestext": setPrintStickyNotesText(!this.printStickyNotesText); return true;
        case "printmono": setMonoPrint(true); return true;
        case "printcolor": setMonoPrint(false); return true;
        case "printoriginalsize": this.printOriginalSize = !this.printOriginalSize; return true;
        // selection and the clipboard
        case "pageselect": togglePageSelection(getCurrentPage4()); return true;
        case "clearselect": clearSelections(); return true;
        case "clipcopy": performEdit(); return true;
        case "clipcopyarea": startCopyAreaToClipboard(); return true;
        case "paste": this.document.pasteDocument(); return true;
        case "clipempty": GeneralUtil.clearClipboardOnClose = !GeneralUtil.clearClipboardOnClose; return true;
        // annotations
        case "annedit":
            if (getDocument() != null) {
                getDocument().editAnnotation();
            }
            return true;
        case "annselect": resetToolState(); return true;
        case "anndelete": this.document.deleteAnnotation(); return true;
        case "anndeletepage": deleteAllAnnotations(null, getCurrentPage4()); return true;
        case "anndeletedocument": deleteAllAnnotations(null, 0); return true;
        case "annsave": saveAnnotations(); return true;
        case "saveattachments": saveAttachments(); return true;
        case "annrestore": reloadAnnotations(); return true;
        case "annload":
            String annotationFile = askFile(Messages.get(1767, this.name), java.awt.FileDialog.LOAD);
            if (annotationFile != null) {
                setSourceData(annotationFile);
            }
            return true;
        case "annburn": burnToServer(); return true;
        case "burnmode": setBurnEnabled(!isOptionSet(DocumentParameters.ANNOTATION_BURNING)); return true;
        case "savemode": setBurnEnabled(false); return true;
        // search
        case "find": askSearch(); return true;
        case "casesensitive": setMatchCase(!isMatchCase()); return true;
        case "wholeword": setWholeWord(!isWholeWord()); return true;
        case "multiple": this.searchMultiple = !this.searchMultiple; return true;
        // the document
        case "save": case "savedocument":
            String file = askFile(Messages.get(194, this.name), java.awt.FileDialog.SAVE);
            if (file != null) {
                save(file);
            }
            return true;
        case "saveall":
            String pages = MessageDialogs.askInput(Messages.get(539, this.name), getPageRotation(), getSelectedPages(), this.name);
            file = pages == null ? null : askFile(Messages.get(539, this.name), java.awt.FileDialog.SAVE);
            if (file != null) {
                save(file, null, toPages(pages));
            }
            return true;
        case "savepage":
            file = askFile(Messages.get(195, this.name), java.awt.FileDialog.SAVE);
            if (file != null) {
                savePage(file);
            }
            return true;
        case "saveselected":
            file = askFile(Messages.get(196, this.name), java.awt.FileDialog.SAVE);
            if (file != null) {
                saveSelected(file);
            }
            return true;
        case "open": case "openfile":
            file = askFile(Messages.get(190, this.name), java.awt.FileDialog.LOAD);
            if (file != null) {
                openFileAt(file, 1);
            }
            return true;
        case "openurl": askUrl(); return true;
        case "close": discardDocument(); return true;
        case "newwin": openNewWindow(); return true;
        case "viewinnativeapp": viewInNativeApplication(); return true;
        case "exit": closeWindow(); return true;
        case "help": case "helpurl":
            // Without a help address (the helpURL parameter) F1 and help show the about report.
            if (this.helpUrl != null) {
                app.util.Environment.showInBrowser(this.helpUrl, this.helpTarget, this, this.document, this.name, "help");
            } else {
                showAbout();
            }
            return true;
        case "about": showAbout(); return true;
        case "info": showInfo(); return true;
        case "tracedialog": showReport(GeneralUtil.buildTraceReport(this)); return true;
        case "processedparameters": showReport(String.valueOf(this.settings)); return true;
        // options of the preference menu
        case "displayprog1":
            setPropertyFlag(DocumentParameters.displayMonoProgressively, !isOptionSet(DocumentParameters.displayMonoProgressively));
            return true;
        case "displayprog2":
            setPropertyFlag(DocumentParameters.displayColorProgressively, !isOptionSet(DocumentParameters.displayColorProgressively));
            return true;
        case "quickstart": setPropertyFlag(DocumentParameters.QUICK_START, !isOptionSet(DocumentParameters.QUICK_START)); return true;
        // the cache menu
        case "acmshow": showReport(cacheReport()); return true;
        case "acmcleardoc": clearCache(true, false, false); return true;
        case "acmclearres": clearCache(false, true, false); return true;
        case "acmclearmod": clearCache(false, false, true); return true;
        case "acmclearall": clearCache(true, true, true); return true;
        case "link": setLink(!isLink()); return true;
        default:
            return false;
        }
    }

    /**
     * A report (the trace values and the viewer's state, the processed parameters) in a message
     * window titled with the product.
     */
    private void showReport(String text) {
        MessageDialogs.showMessage(version.res.ProductMessages.messageFor(this.name), text, this, null, this, this.name,
                false);
    }

    /**
     * A line of text the user enters in a dialog of the columns given; null when cancelled.
     */
    private String askLine(String title, int columns) {
        return MessageDialogs.askText(title, null, null, false, false, this.name, columns, (char) 0, false, true, null, true,
                0);
    }

    /**
     * The page the user names becomes the page shown (pagegoto).
     */
    private void askPage() {
        String answer = askLine(Messages.get(632, this.name), 6);
        int page = GeneralUtil.parseIntOrDefault(answer, 0, true);
        if (page >= 1 && page <= getPageRotation()) {
            setLimit(page);
        }
    }

    /**
     * The file the user picks to open (mode FileDialog.LOAD) or save to (SAVE); null when
     * cancelled.
     */
    private String askFile(String title, int mode) {
        Component top = this;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        java.awt.FileDialog dialog = new java.awt.FileDialog(top instanceof java.awt.Frame ? (java.awt.Frame) top
                : new java.awt.Frame(), title, mode);
        if (mode == java.awt.FileDialog.SAVE) {
            dialog.setFile(getSetting(DocumentParameters.defaultSaveFilename));
        }
        dialog.setVisible(true);
        String file = dialog.getFile() == null ? null : new java.io.File(dialog.getDirectory(), dialog.getFile()).getPath();
        dialog.dispose();
        return file;
    }

    /**
     * saveattachments: each attachment of the document is written where the user names.
     */
    private void saveAttachments() {
        DocumentItem[] items = this.document.getDocumentsList();
        for (int i = 0; items != null && i < items.length; i++) {
            String file = askFile(Messages.get(1310, this.name) + " " + items[i].filename, java.awt.FileDialog.SAVE);
            if (file != null) {
                try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                    this.document.writeItemTo(items[i], out);
                } catch (Exception e) {
                    jiLogManager.handleException(this.name, e);
                }
            }
        }
    }

    /**
     * The text the user names is searched for, with the search options the menu set (find).
     */
    private void askSearch() {
        String text = askLine(Messages.get(1264, this.name), 40);
        if (!GeneralUtil.isEmpty(text)) {
            search(text, this.matchCase, false, this.searchMultiple);
        }
    }

    /**
     * The address the user names is opened (openurl).
     */
    private void askUrl() {
        String answer = askLine(Messages.get(191, this.name), 60);
        if (!GeneralUtil.isEmpty(answer)) {
            openFileAt(answer.trim(), 1);
        }
    }

    /**
     * The window the viewer is shown in is asked to close, as its close box does (exit).
     */
    private void closeWindow() {
        Component top = this;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        if (top instanceof java.awt.Window) {
            top.dispatchEvent(new java.awt.event.WindowEvent((java.awt.Window) top, java.awt.event.WindowEvent.WINDOW_CLOSING));
        }
    }

    /**
     * The viewers opened from this one (newwin), numbered after its name.
     */
    private int windowCount = 0;

    /**
     * newwin: the document shown opens at its page in a window of its own, in a viewer made as the
     * window start makes its viewer (its environment, its cache folder beside this one's) with this
     * viewer as its parent. Closing the window closes that viewer.
     */
    private void openNewWindow() {
        String subName = this.name + "-" + (++this.windowCount);
        app.util.Environment2.getOrCreate(subName, true, DocumentParameters.isEnabled(subName, DocumentParameters.environmentFlag), false, null);
        java.io.File root = new java.io.File(ji.fileio.CacheDirectory.getInstance(this.name).getRootPath());
        ji.fileio.CacheDirectory.init(subName, root.getParent(), root.getName(), isOptionSet(DocumentParameters.cacheEnabled),
                isOptionSet(DocumentParameters.cacheShared), new DocumentFileHandler(subName));
        final DocumentViewer viewer = new DocumentViewer(this.allowAnnotations, this.parentApplet, this.applet, this.licence,
                this.resourcePath, this, this.cachePath, subName, false, this.errorHandling);
        final java.awt.Frame frame = new java.awt.Frame(version.res.ProductMessages.messageFor(this.name));
        java.awt.Frame owner = app.awt.ComponentUtils.getParentFrame(this);
        frame.setBounds(owner != null ? owner.getBounds() : new Rectangle(0, 0, 800, 600));
        frame.setLocation(frame.getX() + 30, frame.getY() + 30);
        frame.add(viewer);
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                viewer.shutdown();
                frame.dispose();
            }
        });
        viewer.setInteractive(this.interactive);
        viewer.setStandaloneMode(this.standalone);
        viewer.setEditing(this.annotateEdit, false, false);
        viewer.startDocument((AppEventSink) null);
        frame.setVisible(true);
        if (getCurrentSource() != null) {
            viewer.openFileAt(String.valueOf(getCurrentSource()), getCurrentPage4());
        }
    }

    /**
     * viewinnativeapp: the document's file opens in the system's application for its type; where
     * none opens it, the viewer's message tells why.
     */
    private void viewInNativeApplication() {
        try {
            java.awt.Desktop.getDesktop().open(new java.io.File(String.valueOf(getCurrentSource())));
        } catch (Exception e) {
            MessageDialogs.showExceptionAt(e, Messages.get(1375, this.name), this, 5, this, this.name);
        }
    }

    /**
     * acmshow: the viewer's cache folder, the size of what it holds and the folders in it, one a
     * line.
     */
    private String cacheReport() {
        String path = GeneralUtil.getCacheDirectory(this.name);
        StringBuffer report = new StringBuffer(path).append('\n').append(GeneralUtil.directorySize(path, this.name));
        String[] names = valritor.io.DirectoryLister.listFiles(path, this.name);
        for (int i = 0; i < names.length; i++) {
            if (new java.io.File(path, names[i]).isDirectory()) {
                report.append('\n').append(names[i]);
            }
        }
        return report.toString();
    }

    /**
     * The cache menu's clear entries: the document cache (the view's pages and the files of the
     * viewer's cache folder), the resources (ResourceLoader's folder in it) and the modules (the
     * downloaded libraries, CacheUtil's folder).
     */
    private void clearCache(boolean documents, boolean resources, boolean modules) {
        if (documents) {
            this.document.clearCache();
            ji.fileio.CacheDirectory.getInstance(this.name).clear();
        }
        if (resources) {
            version.res.ResourceLoader.release(this.name);
        }
        if (modules) {
            GeneralUtil.deleteTree(app.util.CacheUtil.getDirectory(), this.name);
        }
    }

    /**
     * The view moves by dx, dy screen pixels.
     */
    private void scrollView(int dx, int dy) {
        this.document.scrollBy(new Point(dx, dy), true);
    }

    /**
     * Page page (1 is the first) joins the selected pages, or leaves them when it was selected.
     */
    private void togglePageSelection(int page) {
        int count = getPageRotation();
        if (page < 1 || page > count) {
            return;
        }
        boolean[] selection = new boolean[count];
        boolean[] selected = getSelectedPages();
        for (int i = 0; selected != null && i < Math.min(count, selected.length); i++) {
            selection[i] = selected[i];
        }
        selection[page - 1] = !selection[page - 1];
        this.document.setSelection(selection);
    }

    /**
     * Passes event to the applet (or whoever started the viewer) and answers its reply.
     */
    private String fireEvent(AppEvent event) {
        if (this.bulkQueue != null) {
            this.bulkQueue.addElement(event);
            return null;
        }
        return this.sink == null ? null : this.sink.javaScriptUpdate(event);
    }

    // ------------------------------------------------------------------------------------------
    // Pages
    // ------------------------------------------------------------------------------------------

    /**
     * setPage: shows page page (1 is the first).
     */
    public void setLimit(int page) {
        try {
            this.document.openPage(page, false, true);
        } catch (Exception e) {
            jiLogManager.handleException(this.name, e);
        }
    }

    /**
     * getPage: the page shown, 1 for the first.
     */
    public int getCurrentPage4() {
        return this.document.getPageNumber();
    }

    /**
     * The position of the page shown in the view's page order.
     */
    public int getPagePosition() {
        return this.document.getCurrentIndex();
    }

    /**
     * The number of pages of the open document, not a rotation: jiApplet.getNumPages, the batch
     * test's page count and the print path call it under this first-commit name.
     */
    public int getPageRotation() {
        return this.document.getPageCount();
    }

    /**
     * The page index the view keeps for the annotations it loads.
     */
    public int getPageIndex() {
        return this.document.getPageIndex();
    }

    /**
     * The startPage parameter: a page number.
     */
    public void gotoPage(String page) {
        setLimit(GeneralUtil.parseIntOrDefault(page, 1, true));
    }

    /**
     * makeThumbnailVisible: brings page page into the thumbnails.
     */
    public void setCurrentPage(int page) {
        this.document.showPage(page, false);
    }

    /**
     * selectPage: page page becomes the only selected page.
     */
    public void selectPage(int page) {
        int count = getPageRotation();
        if (page < 1 || page > count) {
            return;
        }
        boolean[] selection = new boolean[count];
        selection[page - 1] = true;
        this.document.setSelection(selection);
    }

    /**
     * getSelection: the selected pages, one entry a page.
     */
    public boolean[] getSelectedPages() {
        return getDocument().getPageSelection();
    }

    /**
     * clearSelections.
     */
    public void clearSelections() {
        this.document.clearSelection();
    }

    /**
     * The first page the view shows when a document opens.
     */
    public int getDefaultPage() {
        return this.lastPage;
    }

    // ------------------------------------------------------------------------------------------
    // Scale, view mode and the view state
    // ------------------------------------------------------------------------------------------

    private double zoomRate = 1.25D;
    private int zoomMin = 0;
    private int zoomMax = 0;

    /**
     * setScale: 0, 1 or 2, the scale mode of the view.
     */
    public void setScaleMode(int mode) {
        this.document.setMode(mode, true);
    }

    /**
     * getScale: the scale mode of the view.
     */
    public int getScale() {
        return this.document.getMode();
    }

    /**
     * setView: the view mode, 0 to 6 (5 and 6 show the thumbnails).
     */
    public void setLayoutMode(int mode) {
        this.document.setPageMode(mode);
    }

    /**
     * getView: the view mode.
     */
    public int getView() {
        return this.document.getMode2();
    }

    public void setZoom(double zoom) {
        this.document.setZoom(zoom);
    }

    /**
     * zoomLevel as 512ths of full size.
     */
    public void setZoom(int zoom) {
        setZoom(zoom / 512.0D);
    }

    public double getZoom() {
        return this.document.getZoom3();
    }


    public void zoomIn() {
        setZoom(getZoom() * this.zoomRate);
    }

    public void zoomOut() {
        setZoom(getZoom() / this.zoomRate);
    }

    public void zoom100() {
        setZoom(1.0D);
    }

    /**
     * The factor zoomIn and zoomOut change the zoom by.
     */
    public void setZoomRate(double rate) {
        this.zoomRate = rate;
        this.document.setZoomStep(rate);
    }

    public double getZoomRate() {
        return this.zoomRate;
    }

    /**
     * zoomArea: the area x, y, width, height of the page as shown (at the zoom, from its top left
     * corner) fills the view.
     */
    public void zoomToArea(int x, int y, int width, int height, boolean fit, int mode) {
        Dimension view = this.document.getSize();
        if (width <= 0 || height <= 0 || view.width <= 0 || view.height <= 0) {
            return;
        }
        double scale = Math.min(view.width / (double) width, view.height / (double) height);
        setZoom(getZoom() * scale);
        this.document.scrollTo(new Point((int) (x * scale), (int) (y * scale)), false);
    }

    public void applyFullZoom() {
        this.document.setFitPage(false);
        zoom100();
    }

    /**
     * fitToWidth: the page width fills the view.
     */
    public void fitWidth() {
        this.document.setMode(1, true);
    }

    public void fitHeight() {
        this.document.setMode(0, true);
    }

    /**
     * Actual size.
     */
    public void fitActual() {
        this.document.setMode(2, true);
        zoom100();
    }

    /**
     * Whether the view fits the page to its width, its height or as a whole, rather than showing
     * it at the zoom factor.
     */
    public boolean getFitToWindow() {
        return getDocument().isFitToWindow();
    }

    /**
     * The view state as "zoom=z;fit=true|false", the form states parameters take.
     */
    public String buildStateString(double zoom, boolean fit) {
        return "zoom=" + zoom + ";fit=" + fit;
    }

    /**
     * The view state with the smallest and largest zoom (zoomMin, zoomMax).
     */
    public String buildStateStringRange(double zoom, int min, int max, boolean fit) {
        return buildStateString(zoom, fit) + ";min=" + min + ";max=" + max;
    }

    /**
     * setXYScroll, setZoomAndXYScroll: the view state with a scroll position.
     */
    public String createScrollZoom(double zoom, int x, int y, boolean fit) {
        return buildStateString(zoom, fit) + ";x=" + x + ";y=" + y;
    }

    /**
     * setStates: applies a view state made by buildStateString and its variants.
     */
    public void applyStates(String states) {
        if (states == null) {
            return;
        }
        Hashtable values = new Hashtable();
        StringTokenizer st = new StringTokenizer(states, ";");
        while (st.hasMoreTokens()) {
            String entry = st.nextToken();
            int eq = entry.indexOf('=');
            if (eq > 0) {
                values.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
            }
        }
        if (values.get("min") != null) {
            this.zoomMin = GeneralUtil.parseIntOrDefault((String) values.get("min"), 0, true);
        }
        if (values.get("max") != null) {
            this.zoomMax = GeneralUtil.parseIntOrDefault((String) values.get("max"), 0, true);
        }
        if (values.get("fit") != null) {
            this.document.setFitPage("true".equals(values.get("fit")));
        }
        if (values.get("zoom") != null) {
            try {
                setZoom(Double.parseDouble((String) values.get("zoom")));
            } catch (NumberFormatException e) {
                jiLogManager.logText(this.name, "Invalid zoom in states: " + states);
            }
        }
        if (values.get("x") != null || values.get("y") != null) {
            int x = GeneralUtil.parseIntOrDefault((String) values.get("x"), 0, true);
            int y = GeneralUtil.parseIntOrDefault((String) values.get("y"), 0, true);
            scrollTo(x, y);
        }
    }

    /**
     * getStates: the current view state.
     */
    public String getStateString() {
        String states = createScrollZoom(getZoom(), getXScrollPosition(), getYScrollPosition(), getFitToWindow());
        if (this.zoomMin != 0 || this.zoomMax != 0) {
            states += ";min=" + this.zoomMin + ";max=" + this.zoomMax;
        }
        return states;
    }

    /**
     * The view saved for page (counted from 1) that DocumentView restores when it opens a document
     * at an annotation. Nothing in the code saves a view for a page, so there is none: null, and
     * the view opens as it is.
     */
    public ViewState getViewState(int page) {
        return null;
    }

    public void scrollTo(int x, int y) {
        this.document.scrollTo(new Point(x, y), true);
    }

    /**
     * getXScroll.
     */
    public int getXScrollPosition() {
        return this.document.getOffsetX();
    }

    public int getYScrollPosition() {
        return this.document.getOffsetY();
    }

    /**
     * setYScroll.
     */
    public void setYScrollPosition(int y) {
        scrollTo(getXScrollPosition(), y);
    }

    public int getOffsetX() {
        return this.document.getOffsetX();
    }

    public int getOffsetY() {
        return this.document.getOffsetY();
    }

    // ------------------------------------------------------------------------------------------
    // Rotation, flip, invert, enhancement and the image adjustments
    // ------------------------------------------------------------------------------------------

    private int flip = 0;
    private boolean enhanced = false;
    private int enhanceMode = 0;
    /**
     * Brightness, contrast and luminance in 512ths (512 is 100 percent).
     */
    private int brightness = 0;
    private int contrast = 0;
    private int luminance = 0;

    /**
     * setRotation: the page shown is turned to angle degrees; linked viewers follow (link 5).
     */
    public void setRotation(int angle) {
        this.document.goToPage(angle);
    }

    /**
     * setRotationAll: every page is turned to angle degrees.
     */
    public void setRotationAll(int angle) {
        int[] angles = new int[getPageRotation()];
        java.util.Arrays.fill(angles, angle);
        this.document.setAngles(angles);
    }

    /**
     * applyRotationArray: one angle a page.
     */
    public void applyRotationArray(int[] angles) {
        this.document.setAngles(angles);
    }

    /**
     * rotate180: the page shown is turned half round.
     */
    public void rotate180() {
        setRotation(getRotation() + 180);
    }

    /**
     * getRotation: the angle of the page shown.
     */
    public int getRotation() {
        return this.document.getRotation();
    }

    /**
     * getRotationTransformation: the angle as the view applies it, 0 to 270.
     */
    public int getRotationTransformation(int angle) {
        return GeneralUtil.normalizeRotation2(angle);
    }

    /**
     * invert, setInverted: the page display shows the pages inverted (each colour turned to its
     * opposite).
     */
    public void setInverted(boolean inverted) {
        getDocument().setInverted(inverted);
    }

    public boolean isInverted() {
        return getDocument().isInverted();
    }

    /**
     * setFlip.
     */
    public void setOrientation(int flip) {
        this.flip = flip;
        this.document.setFlip(flip, true);
    }

    public int getOrientation() {
        return this.flip;
    }

    /**
     * The flip parameter.
     */
    public void setFlip(boolean flip) {
        setOrientation(flip ? 1 : 0);
    }

    /**
     * setEnhance.
     */
    public void setViewModeFromFlag(boolean enhance) {
        this.enhanced = enhance;
        this.document.setSmoothing(enhance);
    }

    /**
     * isEnhance.
     */
    public boolean isPageMode() {
        return this.enhanced;
    }

    /**
     * setEnhanceMode: enhancement on with mode, or off.
     */
    public void setEnhanceMode(boolean enhance, int mode) {
        this.enhanceMode = mode;
        setViewModeFromFlag(enhance);
        this.document.setQuality(mode);
    }

    /**
     * getEnhanceMode.
     */
    public int getViewMode() {
        return this.enhanceMode;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
        this.document.setBrightness(brightness);
        showAdjustValue(0, brightness);
    }

    /**
     * getBrightness.
     */
    public int getViewX() {
        return this.brightness;
    }

    /**
     * resetBrightness.
     */
    public void goToFirstPage() {
        setBrightness(0);
    }

    /**
     * setContrast.
     */
    public void setHorizontalScroll(int contrast) {
        this.contrast = contrast;
        this.document.setContrast(contrast);
        showAdjustValue(1, contrast);
    }

    /**
     * getContrast.
     */
    public int getViewY() {
        return this.contrast;
    }

    /**
     * resetContrast.
     */
    public void resetHorizontalScroll() {
        setHorizontalScroll(0);
    }

    /**
     * setLuminance.
     */
    public void setVerticalScroll(int luminance) {
        this.luminance = luminance;
        getDocument().setLuminance(luminance);
        showAdjustValue(2, luminance);
    }

    /**
     * getLuminance.
     */
    public int getViewZ() {
        return this.luminance;
    }

    /**
     * resetLuminance.
     */
    public void resetVerticalScroll() {
        setVerticalScroll(0);
    }

    /**
     * getTransformation: the angle, flip, inversion and adjustments of the page shown.
     */
    public String getTransformation() {
        return "rotation=" + getRotation() + ";flip=" + this.flip + ";invert=" + isInverted() + ";brightness="
                + this.brightness + ";contrast=" + this.contrast + ";luminance=" + this.luminance;
    }

    /**
     * setOverrideImageForeColor, setImageForeColor: the colour black pixels are drawn in.
     */
    public void setForegroundColor(Color color) {
        this.document.setForegroundColor(color);
    }

    /**
     * setImageBackColor.
     */
    public void setBackgroundColor(Color color) {
        this.document.setBackgroundColor(color);
    }

    /**
     * useOverrideForeColorArray: one foreground colour a page.
     */
    public void setPalette(Color[] colors) {
        this.document.setColors(colors);
    }

    // ------------------------------------------------------------------------------------------
    // The image shown
    // ------------------------------------------------------------------------------------------

    private PageImage currentImage() {
        return this.document.getCurrentImage();
    }

    /**
     * getImageWidth: the page's width in pixels.
     */
    public int getImageWidth() {
        PageImage image = currentImage();
        return image == null ? 0 : image.getWidth();
    }

    /**
     * getImageHeight.
     */
    public int idleDelay() {
        PageImage image = currentImage();
        return image == null ? 0 : image.getHeight();
    }

    /**
     * getXResolution: dots per inch.
     */
    public int getXResolution() {
        PageImage image = currentImage();
        return image == null ? 0 : (int) image.getDpiX();
    }

    /**
     * getYResolution.
     */
    public int getImageHeight() {
        PageImage image = currentImage();
        return image == null ? 0 : (int) image.getDpiY();
    }

    /**
     * getRenderedImageChecksum: a CRC-32 of the pixels of the rendered page, or -1 when there is
     * none.
     */
    public long getImageChecksum() {
        try {
            Image image = this.document.getImage();
            if (image == null) {
                return -1L;
            }
            PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, true);
            if (!grabber.grabPixels()) {
                return -1L;
            }
            int[] pixels = (int[]) grabber.getPixels();
            CRC32 crc = new CRC32();
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                crc.update(p >>> 24);
                crc.update(p >>> 16);
                crc.update(p >>> 8);
                crc.update(p);
            }
            return crc.getValue();
        } catch (Exception e) {
            return -1L;
        }
    }

    public boolean hasImage() {
        return currentImage() != null;
    }

    /**
     * isImageOK: the data of the document loaded, or null while none is.
     */
    public DocumentData getDocumentData() {
        return this.document.isLoaded() ? new LoadedDocument(getCurrentSource()) : null;
    }

    /**
     * The data of the document loaded: its source.
     */
    private static class LoadedDocument implements DocumentData {
        final Object source;

        LoadedDocument(Object source) {
            this.source = source;
        }
    }

    /**
     * True once the document asked for has opened and its pages are known or its page is shown.
     */
    public boolean isLoaded() {
        return this.sourceLoaded && (this.document.isLoaded() || this.document.hasDisplayContent());
    }

    // ------------------------------------------------------------------------------------------
    // Search
    // ------------------------------------------------------------------------------------------

    private String searchText = null;
    /**
     * The search option of the menu (multiple) the find command searches with.
     */
    private boolean searchMultiple = false;
    private int searchIndex = -1;
    /**
     * The result the thumbnails show, kept apart from the one the page view shows.
     */
    private int thumbSearchIndex = -1;
    /**
     * The term of the search with its options; the view looks for it in the text of each page.
     */
    private SearchTerm searchTerm = null;
    /**
     * The search options the casesensitive and wholeword commands set: the search box's searches
     * match case with the first; every search takes whole words only with the second.
     */
    private boolean matchCase = false;
    private boolean wholeWord = false;

    /**
     * find, findMultiple: marks every hit of the text in the document and moves to the first;
     * multiple searches for each word. An empty text does nothing.
     */
    public void search(String text, boolean matchCase, boolean regex, boolean multiple) {
        if (GeneralUtil.isEmpty(text)) {
            return;
        }
        SearchTerm term = new SearchTerm(text);
        term.setCaseSensitive(matchCase);
        term.setRegex(regex);
        term.setMultiple(multiple);
        term.setWholeWord(this.wholeWord);
        this.searchTerm = term;
        this.searchText = text;
        this.searchIndex = -1;
        this.thumbSearchIndex = -1;
        this.document.setSearchText(text);
        this.document.setStatus(text, true);
        navigateNext(false, false);
    }

    public SearchTerm getSearchTerm() {
        return this.searchTerm;
    }

    /**
     * casesensitive: the search box's searches match case (or not); a search under way runs again.
     */
    public void setMatchCase(boolean on) {
        this.matchCase = on;
        if (this.searchTerm != null) {
            search(this.searchText, on, this.searchTerm.isRegex(), this.searchTerm.isHidden());
        }
    }

    public boolean isMatchCase() {
        return this.matchCase;
    }

    /**
     * wholeword: searches take whole words only (or not); a search under way runs again.
     */
    public void setWholeWord(boolean on) {
        this.wholeWord = on;
        if (this.searchTerm != null) {
            search(this.searchText, this.searchTerm.isOpen(), this.searchTerm.isRegex(), this.searchTerm.isHidden());
        }
    }

    public boolean isWholeWord() {
        return this.wholeWord;
    }

    /**
     * cancelFind, clearFindResults.
     */
    public void clearSearchResults() {
        this.searchText = null;
        this.searchTerm = null;
        this.document.clearResults();
        this.document.setSearchText(null);
    }

    public int getSearchIndex() {
        return this.searchIndex;
    }

    /**
     * The search mode off (or on) with the result index the view keeps.
     */
    public void setModeAndRefresh(boolean searching, int index) {
        this.searchIndex = index;
        this.document.setStatus(searching ? this.searchText : null, searching);
        this.document.refreshView();
    }

    /**
     * nextFindResult, prevFindResult: the next (or, with back, the previous) result in the page
     * view (thumbnails false) or in the thumbnails.
     */
    public void navigateNext(boolean back, boolean thumbnails) {
        Vector results = this.document.getResults(this.searchText, thumbnails);
        if (this.searchText == null || results == null || results.isEmpty()) {
            return;
        }
        int count = results.size();
        int index = thumbnails ? this.thumbSearchIndex : this.searchIndex;
        // The first step goes to the first result, or back to the last; after that the results
        // wrap round.
        index = index < 0 ? (back ? count - 1 : 0) : (index + (back ? count - 1 : 1)) % count;
        // A result is the index of its page, from 0.
        int page = ((Number) results.elementAt(index)).intValue() + 1;
        if (thumbnails) {
            this.thumbSearchIndex = index;
            this.document.showPage(page, false);
        } else {
            this.searchIndex = index;
            setLimit(page);
            getDocument().showSearchHit(index);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Printing: the script's print methods and the hooks the document view calls while it prints
    // ------------------------------------------------------------------------------------------

    private boolean printing = false;
    private boolean printDialogOpen = false;
    private boolean printFromView = false;
    private boolean printOption = false;
    private boolean printRangeRequested = false;
    private boolean printStickyNotes = false;
    private boolean printStickyNotesText = false;
    private boolean printOriginalSize = false;

    /**
     * printDocument: every page.
     */
    public void printDocument() {
        this.document.printSelectedPages(true, 0, null, false);
    }

    /**
     * printPage: the page shown.
     */
    public void printPage() {
        printPage(getCurrentPage4());
    }

    /**
     * Prints page page (1 is the first).
     */
    public void printPage(int page) {
        int count = getPageRotation();
        if (page < 1 || page > count) {
            return;
        }
        boolean[] pages = new boolean[count];
        pages[page - 1] = true;
        this.document.printSelectedPages(false, 1, pages, false);
    }

    /**
     * printSelected: the selected pages.
     */
    public void printSelected() {
        boolean[] pages = getSelectedPages();
        this.document.printSelectedPages(false, countSelected(pages), pages, false);
    }

    private static int countSelected(boolean[] pages) {
        int count = 0;
        for (int i = 0; pages != null && i < pages.length; i++) {
            if (pages[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * printRange: every page, with a page range to choose.
     */
    public void printRange() {
        this.printRangeRequested = true;
        try {
            this.document.printSelectedPages(true, 0, null, false);
        } finally {
            this.printRangeRequested = false;
        }
    }

    /**
     * printVisible: what the view shows.
     */
    public void printVisible() {
        this.document.printObjectWithDialog(null, false);
    }

    /**
     * printTransformed: the pages as the view turns and scales them, without the dialog.
     */
    public void printTransformed() {
        this.document.printObjectSilently(null, false);
    }

    public void showPrintDialog() {
        this.document.printObjectWithDialog(null, false);
    }

    public boolean supportsPageRange() {
        return this.printRangeRequested || isOptionSet(DocumentFlags.printRange);
    }

    public void beginPrint() {
        this.printDialogOpen = true;
    }

    public void endPrint() {
        this.printDialogOpen = false;
    }

    /**
     * The view prints (false) or has finished printing (true).
     */
    public void updatePrintState(boolean finished) {
        this.printing = !finished;
    }

    public boolean isPrinting2() {
        return this.printing;
    }

    public void setPrintFromView(boolean fromView) {
        this.printFromView = fromView;
    }

    /**
     * The answer to the print accelerator hint.
     */
    public void applyPrintOption(boolean option) {
        this.printOption = option;
    }

    public void setPrintOption(boolean option) {
        this.printOption = option;
    }

    /**
     * Whether the licence holds the print accelerator.
     */
    public boolean checkPrintAcceleratorLicensed() {
        if (this.licence == null) {
            return false;
        }
        license.info.ModuleInfo info = this.licence.forContext(this.name).getInfo("printAccel");
        return info != null && info.isUsed();
    }

    /**
     * Whether the print accelerator is to be used: wanted, switched on and licensed.
     */
    public boolean usePrintAccelerator(boolean wanted) {
        return wanted && isOptionSet(DocumentFlags.PRINT_ACCELERATOR) && checkPrintAcceleratorLicensed();
    }

    /**
     * The angle pages are printed at: the view's.
     */
    public int getPrintRotation() {
        return getRotation();
    }

    /**
     * setPrintAutoRotate.
     */
    public void setAutoRotateEnabled(boolean rotate) {
        setPropertyFlag(DocumentParameters.printAutoRotate, rotate);
    }

    /**
     * Whether the copy count the print dialog gives is kept: only when the dialog is allowed.
     */
    public boolean isPrintable3() {
        return isOptionSet(ViewerOptions.PRINT_DIALOG_ALLOWED);
    }

    /**
     * isPrintDialog.
     */
    public boolean isPrintable() {
        return isOptionSet(DocumentParameters.printDialog);
    }

    /**
     * Whether sticky notes are printed with the pages.
     */
    public boolean printsExtras() {
        return this.printStickyNotes;
    }

    /**
     * Whether the pages print in grey (printmono, the monoPrint parameter); in colour until set.
     */
    public boolean isMonoPrint() {
        return Boolean.TRUE.equals(this.interfaceSettings.get("monoPrint"));
    }

    /**
     * Whether the pages print at their original size (printoriginalsize, where the
     * printOriginalSizeAllowed option allows it) rather than fitted to the paper.
     */
    public boolean isPrintOriginalSize() {
        return this.printOriginalSize && isOptionSet(DocumentParameters.printOriginalSizeAllowed);
    }

    public void setPrintStickyNotes(boolean print) {
        this.printStickyNotes = print;
    }

    public void setPrintStickyNotesText(boolean print) {
        this.printStickyNotesText = print;
    }

    public boolean canPrint() {
        return this.document.isPrintAllowed();
    }

    public boolean isTraceEnabled() {
        return jiLogManager.isTrace(35);
    }

    public boolean isDebugEnabled() {
        return isOptionSet(DocumentParameters.DEBUG_FLAG);
    }

    // ------------------------------------------------------------------------------------------
    // Saving and the clipboard
    // ------------------------------------------------------------------------------------------

    private boolean saving = false;

    /**
     * save: the document to file.
     */
    public void save(String file) {
        save(file, null, null);
    }

    /**
     * saveAsFormat.
     */
    public void saveAsFormat(String file, String format) {
        save(file, format, null);
    }

    /**
     * savePage: the page shown.
     */
    public void savePage(String file) {
        boolean[] pages = new boolean[getPageRotation()];
        int page = getCurrentPage4();
        if (page >= 1 && page <= pages.length) {
            pages[page - 1] = true;
        }
        save(file, null, pages);
    }

    /**
     * saveSelected: the selected pages.
     */
    public void saveSelected(String file) {
        save(file, null, getSelectedPages());
    }

    /**
     * The pages of a list such as "2,3" (from 1), one entry a page of the document.
     */
    private boolean[] toPages(String list) {
        boolean[] pages = new boolean[getPageRotation()];
        for (StringTokenizer t = new StringTokenizer(list, ","); t.hasMoreTokens();) {
            int page = GeneralUtil.parseIntOrDefault(t.nextToken().trim(), 0, true);
            if (page >= 1 && page <= pages.length) {
                pages[page - 1] = true;
            }
        }
        return pages;
    }

    private void save(String file, String format, boolean[] pages) {
        this.saving = true;
        try {
            this.document.saveDocument(file, format, countSelected(pages), pages, this, false, false, false, false,
                    false, false, false, null, null);
        } catch (Exception e) {
            jiLogManager.handleException(this.name, e);
        } finally {
            this.saving = false;
        }
    }

    /**
     * isSaveComplete.
     */
    public boolean isPending() {
        return !this.saving;
    }

    /**
     * isMultipageTif: whether the document is one file of several pages.
     */
    public boolean isMultipageTif() {
        return this.document.getPageCount() > 1 && this.document.getArguments() == null;
    }

    /**
     * isMultipageSingleFile.
     */
    public boolean canSelectPages() {
        return isMultipageTif();
    }

    /**
     * copyPageToClipboard.
     */
    public void performEdit() {
        this.document.copyDocument(this);
    }

    /**
     * startCopyAreaToClipboard: the area the user marks next is copied.
     */
    public void startCopyAreaToClipboard() {
        this.document.copySelection();
    }

    // ------------------------------------------------------------------------------------------
    // Annotations
    // ------------------------------------------------------------------------------------------

    private AnnotationJob annotationJob = null;
    private String annotationError = null;
    private boolean annotationState = false;
    private boolean annotateEdit = false;
    private String annotationSaveUrl = null;
    private String annotationSaveTarget = null;
    private String annotationSaveKind = null;
    private String annotationPostPrefix = null;
    private boolean annotationHideAll = false;
    private boolean annotationEditDefault = false;
    private boolean annotationEditOverride = false;
    private boolean annotationButton = true;
    private boolean hideAnnotationToolbar = false;

    /**
     * startAnnotation: the user draws an annotation of type, a name Annotation.isValidType
     * accepts; null settings take the defaults of the type.
     */
    public void createAnnotation(String type, AnnotationSettings settings) {
        String command = annotationCommand(type);
        if (command == null) {
            jiLogManager.logAnnotText(this.name, "No annotation command for type " + type);
            return;
        }
        if (this.annotationJob == null) {
            this.annotationJob = new AnnotationJob(this, this.name);
        }
        Point where = this.annotationJob.resolvePoint(command, null);
        this.annotationJob.start(annotationTypeCode(command), null, null, where, 0, null, null, null, settings);
    }

    /**
     * The toolbar command (AnnotationJob.ANNOTATION_TYPES) of an annotation type name, in the long
     * or the short form AnnotationNames gives, or null.
     */
    private String annotationCommand(String type) {
        for (int i = 0; type != null && i < AnnotationJob.ANNOTATION_TYPES.length; i++) {
            String command = AnnotationJob.ANNOTATION_TYPES[i];
            if (type.equalsIgnoreCase(AnnotationNames.toAnnotationType(command, this.name, false))
                    || type.equalsIgnoreCase(AnnotationNames.toAnnotationType(command, this.name, true))) {
                return command;
            }
        }
        return null;
    }

    /**
     * The annotation type code (AnnotationParser.typeKeyword) of a toolbar command. Squares and
     * hyperlink areas are rectangles, circles ovals, the ruler a line and the angle tool an open
     * polygon, as the annotation text format has them.
     */
    private int annotationTypeCode(String command) {
        String type = AnnotationNames.toAnnotationType(command, this.name, false);
        if ("SQUARE".equals(type) || "HYPERLINK".equals(type)) {
            return 1;
        } else if ("CIRCLE".equals(type)) {
            return 2;
        } else if ("RULER".equals(type)) {
            return 4;
        } else if ("ANGLE".equals(type)) {
            return 6;
        }
        return StampTypes.parseType(type);
    }

    /**
     * startAnnotationWithProperties: properties as "<key=value>" entries with the three
     * delimiters, the keys AnnotationStampMenu.parseStampSpec reads.
     */
    public void startAnnotationWithProperties(String type, String properties, String delimiter1, String delimiter2,
            String delimiter3) {
        createAnnotation(type, properties == null ? null
                : AnnotationStampMenu.parseStampSpec(this.name, null, null, properties, delimiter1, delimiter2, delimiter3));
    }

    /**
     * addAnnotationStamp, addAnnotationStampWithProperties: a stamp called type, which puts text
     * on the page, at the end of the annotation stamp menu.
     */
    public void addStamp(String type, String text, String properties, String delimiter1, String delimiter2,
            String delimiter3) {
        AnnotationSettings props = properties == null ? null
                : AnnotationStampMenu.parseStampSpec(this.name, type, null, properties, delimiter1, delimiter2, delimiter3);
        this.menuFactory.getItems(10).addElement(props == null
                ? new AnnotationStampMenu.Stamp(type, type, text, null, null, null, FontFactory.getDefaultFontHeight(), 0,
                        null, null, null, null, 1.0D)
                : new AnnotationStampMenu.Stamp(type, props.menuText, text, props.color, props.fillColor, null,
                        props.fontHeight, props.rotation, props.modifyPassword, props.securityPassword,
                        props.textPassword, props, props.scale));
    }

    /**
     * The stamp MenuFactory.addAnnotation puts in the annotation stamp set: the last one addStamp
     * put at the end of the custom stamp menu, or null before any.
     */
    public AnnotationStampMenu.Stamp getStampSettings() {
        Vector stamps = this.menuFactory.getItems(10);
        return stamps.isEmpty() ? null : (AnnotationStampMenu.Stamp) stamps.lastElement();
    }

    /**
     * What a stamp drawn with none chosen puts on the page: the text of the first stamp of the
     * annotation stamp menu (its name when it has no text); null when the menu has none.
     */
    public String getStampText() {
        Vector stamps = this.menuFactory.getItems(10);
        if (stamps.isEmpty()) {
            return null;
        }
        AnnotationStampMenu.Stamp stamp = (AnnotationStampMenu.Stamp) stamps.elementAt(0);
        return stamp.content != null ? stamp.content : stamp.stampName;
    }

    /**
     * insertAnnotationStamp: a stamp type at index of the annotation stamp menu; text holds its
     * properties.
     */
    public boolean runAction(String type, int index, String text, String delimiter1, String delimiter2, String delimiter3) {
        return this.menuFactory.updateItem(type, index, text == null ? null
                : AnnotationStampMenu.parseStampSpec(this.name, type, null, text, delimiter1, delimiter2, delimiter3), 10);
    }

    /**
     * modifyAnnotation, modifyMultipleAnnotation: in each annotation whose text (the annotation
     * text format) holds search, replace takes its place; refresh shows the change at once.
     */
    public boolean sendPairAction(String search, String replace, boolean refresh) {
        if (GeneralUtil.isEmpty(search) || replace == null) {
            return false;
        }
        AnnotationSet set = annotations();
        Vector all = new Vector();
        boolean changed = false;
        for (int i = 0; i < set.size(); i++) {
            Annotation a = set.get(i);
            String text = AnnotationWriter.write(a);
            if (text.indexOf(search) >= 0) {
                AnnotationList parsed = parseText(GeneralUtil.replace(text, search, replace));
                if (parsed != null && parsed.size() > 0) {
                    a = (Annotation) parsed.get(0);
                    changed = true;
                }
            }
            all.addElement(a);
        }
        if (changed) {
            setAnnotations(all);
            if (refresh) {
                showAnnotations(true);
            }
        }
        return changed;
    }

    /**
     * addAnnotation: annotations in the annotation text format.
     */
    public boolean addAnnotation(String annotation) {
        AnnotationList parsed = parseText(annotation);
        if (parsed == null || parsed.size() == 0) {
            return false;
        }
        Vector all = find(null, 0);
        for (int i = 0; i < parsed.size(); i++) {
            all.addElement(parsed.get(i));
        }
        setAnnotations(all);
        showAnnotations(true);
        return true;
    }

    /**
     * deleteAnnotation: the first annotation that answers to name.
     */
    public boolean deleteAnnotation(String name) {
        Vector found = find(name, 0);
        if (found.size() > 1) {
            found.setSize(1);
        }
        return remove(found);
    }

    /**
     * deleteAllAnnotations: every annotation that answers to name on page page, or on every page
     * when page is 0 or less.
     */
    public boolean deleteAllAnnotations(String name, int page) {
        return remove(find(name, page));
    }

    /**
     * setAnnotationStampText: the stamp at index of the annotation stamp menu puts name on the
     * page.
     */
    public boolean setAnnotationStampText(String name, int index) {
        return this.menuFactory.hasItem(name, index, 10);
    }

    /**
     * clearAnnotationStamps.
     */
    public void clearAnnotationStamps() {
        this.menuFactory.clearItems(10);
    }

    /**
     * removeAnnotationStamp.
     */
    public boolean removeAnnotationStamp(int index) {
        return this.menuFactory.isEnabled(index, 10);
    }

    /**
     * getNumAnnotations: how many annotations answer to filter on page footer, or on every page
     * when it is 0 or less.
     */
    public int getNumAnnotations(String filter, int footer) {
        return find(filter, footer).size();
    }

    /**
     * getAnnotationLabels: the labels of the annotations that answer to filter, one a line: the
     * first groups of them (all when groups is 0 or less), each cut to width characters (whole
     * when width is 0 or less); null when none answers.
     */
    public String getAnnotationLabels(String filter, int groups, int width) {
        Vector found = find(filter, 0);
        if (found.isEmpty()) {
            return null;
        }
        StringBuffer labels = new StringBuffer();
        for (int i = 0; i < found.size() && (groups <= 0 || i < groups); i++) {
            String label = ((Annotation) found.elementAt(i)).getLabel();
            label = label == null ? "" : label;
            labels.append(width > 0 && label.length() > width ? label.substring(0, width) : label).append('\n');
        }
        return labels.toString();
    }

    /**
     * getAnnotation: the annotations that match filter in the annotation text format, or null.
     */
    public String getAnnotation(String filter) {
        return write(find(filter, 0));
    }

    /**
     * getAnnotationOnPage: the annotations on page that match filter in the annotation text
     * format, or null.
     */
    public String getAnnotationOnPage(String filter, int page) {
        return write(find(filter, page));
    }

    /**
     * getActiveAnnotation: the annotation being made or edited.
     */
    public String getActiveAnnotationName() {
        ImagePanel panel = getDocument();
        Annotation active = panel == null ? null : panel.getSelectedAnnotation();
        return active == null ? null : AnnotationWriter.write(active);
    }

    /**
     * getSelectedAnnotations: the selected annotations in the annotation text format; empty when
     * none is selected.
     */
    public String getSelectionName() {
        Vector selected = new Vector();
        AnnotationSet set = annotations();
        for (int i = 0; i < set.size(); i++) {
            if (set.get(i).isSelected()) {
                selected.addElement(set.get(i));
            }
        }
        String text = write(selected);
        return text == null ? "" : text;
    }

    /**
     * selectAnnotation: selects the annotations of type, and only those.
     */
    public boolean selectAnnotation(String type) {
        AnnotationSet set = annotations();
        boolean selected = false;
        for (int i = 0; i < set.size(); i++) {
            Annotation a = set.get(i);
            a.setSelected(a.matchesType(type) || a.matchesTypeName(type));
            selected |= a.isSelected();
        }
        this.document.refreshAnnotations();
        return selected;
    }

    /**
     * setDefaultSelectAnnotation.
     */
    public void setDirectEditing(boolean select) {
        setFocusEnabled(select);
    }

    private boolean defaultSelection = false;

    /**
     * defaultAnnotationSelection: a new annotation is selected when it is made.
     */
    public void setFocusEnabled(boolean select) {
        this.defaultSelection = select;
    }

    /**
     * signalRender: the view renders its annotations again.
     */
    public void sendRenderSignal() {
        this.document.refreshAnnotations();
    }

    /**
     * endModifyAnnotations: the changes of a batch are shown.
     */
    public void endModifyAnnotations() {
        showAnnotations(true);
    }

    /**
     * endAnnotation: the annotation being made is finished.
     */
    public void endAnnotation() {
        this.document.commitAnnotation();
    }

    /**
     * reloadAnnotations: the annotations are read again from the annotation file and template.
     */
    public void reloadAnnotations() {
        loadAnnotations();
    }

    /**
     * saveAnnotations: the annotations but the template ones, in the annotation text format, go
     * to the save address through the document view's upload (setAnnotationSave as a plain post,
     * setAnnotationSavePost as a form, setAnnotationSaveServlet to a servlet), or without one back
     * to the local annotation file they were read from.
     */
    public void saveAnnotations() {
        if (isOptionSet(DocumentParameters.ANNOTATION_BURNING) && getAnnotationHost().isBurnConfigured()) {
            burnToServer();
            return;
        }
        String target = this.annotationSaveTarget != null ? this.annotationSaveTarget : this.annotationSaveUrl;
        int mode = "servlet".equals(this.annotationSaveKind) ? 2 : "post".equals(this.annotationSaveKind) ? 1 : 0;
        Vector saved = new Vector();
        AnnotationSet set = annotations();
        for (int i = 0; i < set.size(); i++) {
            if (!set.get(i).isTemplate()) {
                saved.addElement(set.get(i));
            }
        }
        String text = write(saved);
        text = text == null ? "" : text;
        try {
            java.io.File file;
            if (target != null) {
                file = java.io.File.createTempFile("annotations", ".txt");
            } else if (this.annotationSource != null && !(this.annotationSource instanceof URL)
                    && !GeneralUtil.isValidUrl(this.annotationSource.toString())) {
                file = new java.io.File(this.annotationSource.toString());
            } else {
                jiLogManager.logAnnotText(this.name, "Annotations not saved: no save address");
                this.annotationError = Messages.get(1197, this.name);
                return;
            }
            java.io.Writer out = new java.io.FileWriter(file);
            try {
                out.write(text);
            } finally {
                out.close();
            }
            boolean done = true;
            if (target != null) {
                try {
                    done = this.document.uploadToServer(target, mode, this, file.getPath());
                } finally {
                    file.delete();
                }
            }
            if (done) {
                this.annotationError = null;
                PageAnnotations.recordEntry(this.name, getAnnotationHost(), target != null ? target : file.getPath());
                this.document.resetAnnotationState();
            } else {
                this.annotationError = Messages.get(1197, this.name);
            }
        } catch (Exception e) {
            jiLogManager.handleException(this.name, e);
            this.annotationError = Messages.get(1197, this.name);
        }
    }

    public void waitForAnnotationSave() {
        if (this.annotationJob != null) {
            this.annotationJob.waitForWorker();
        }
    }

    /**
     * isAnnotationsUpdated.
     */
    public boolean hasPendingChanges() {
        return this.document.isAnnotationDirty();
    }

    /**
     * burnAnnotations.
     */
    public void setBurnEnabled(boolean burn) {
        setPropertyFlag(DocumentParameters.ANNOTATION_BURNING, burn);
    }

    /**
     * setAnnotationBurnURL.
     */
    public void loadDocumentUrl(String url, boolean resolved) {
        setStringOption(DocumentParameters.annotationBurnURL, url);
    }

    /**
     * annburn, and saveAnnotations with burning on: the annotations the "burn" filter picks, in
     * the annotation text format, go with the document's address as a burnspec (BurnSpecStream)
     * to the burn address: the redaction address the document's server gave, else
     * annotationBurnURL. With receiveBurntDoc the server's reply, kept in the viewer's cache folder,
     * is opened as the document. A
     * refused or failed post is the annotation error (getAnnotationError) and is shown to the
     * user. True when the server took the burnspec.
     */
    public boolean burnToServer() {
        String target = this.redactionUrl != null ? this.redactionUrl : getSetting(DocumentParameters.annotationBurnURL);
        if (GeneralUtil.isEmpty(target)) {
            jiLogManager.logAnnotText(this.name, "Annotations not burnt: no burn address");
            return false;
        }
        String error = null;
        java.io.InputStream body = null;
        try {
            String text = write(find("burn", 0));
            app.annotate.BurnSpecStream spec = new app.annotate.BurnSpecStream((text == null ? "" : text).getBytes("UTF-8"),
                    getSettings(), null, this.name, this.lastSource, this.lastPages, "text", "UTF-8");
            body = spec.openStream();
            if (body == null) {
                throw new java.io.IOException("No burnspec for " + this.lastSource);
            }
            java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(target).openConnection();
            post.setDoOutput(true);
            post.setRequestMethod("POST");
            post.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            if (spec.isCompressed()) {
                post.setRequestProperty("Content-Encoding", "gzip");
            }
            java.io.OutputStream out = post.getOutputStream();
            try {
                body.transferTo(out);
            } finally {
                out.close();
            }
            int status = post.getResponseCode();
            if (status >= 300 || post.getHeaderField("X-Server-Error") != null) {
                String reply;
                try (java.io.InputStream in = status >= 400 ? post.getErrorStream() : post.getInputStream()) {
                    reply = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
                }
                error = post.getHeaderField("X-Server-Error");
                if (GeneralUtil.isEmpty(error)) {
                    error = app.util.HttpAnnotationPost.extractError(reply, this.name, jiLogManager.isTrace(3));
                }
                if (GeneralUtil.isEmpty(error)) {
                    error = status + " " + post.getResponseMessage();
                }
            } else {
                byte[] burnt;
                try (java.io.InputStream in = post.getInputStream()) {
                    burnt = in.readAllBytes();
                }
                if (isOptionSet(DocumentFlags.REDACTION_BURN)) {
                    java.io.File file = java.io.File.createTempFile("burnt", ".doc",
                            new java.io.File(ji.fileio.CacheDirectory.getInstance(this.name).getPath()));
                    java.nio.file.Files.write(file.toPath(), burnt);
                    openFileAt(file.getPath(), getCurrentPage4());
                }
            }
        } catch (Exception e) {
            jiLogManager.handleException(this.name, e);
            error = e.toString();
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (java.io.IOException e) {
                    jiLogManager.handleException(this.name, e);
                }
            }
        }
        if (error == null) {
            this.annotationError = null;
            return true;
        }
        this.annotationError = error;
        try {
            MessageDialogs.showMessageAt(Messages.get(1063, this.name), error, this, 0, null, null, this.name);
        } catch (Exception e) {
            jiLogManager.handleException(this.name, e);
        }
        return false;
    }

    public void setAnnotationSaveUrl(String url) {
        this.annotationSaveUrl = url;
    }

    /**
     * The address annotations are saved to, and how: "servlet" or "post".
     */
    public void setAnnotationSaveTarget(String url, String kind) {
        this.annotationSaveTarget = url;
        this.annotationSaveKind = kind;
    }

    public void setAnnotationPostPrefix(String prefix) {
        this.annotationPostPrefix = prefix;
    }

    /**
     * getAnnotationError: the last annotation error, or null.
     */
    public String getErrorMessage() {
        return this.annotationError;
    }

    /**
     * setAnnotateEdit: annotations may be changed; the two flags say whether the annotation
     * buttons and the view follow at once.
     */
    public void setEditing(boolean editable, boolean updateButtons, boolean refresh) {
        this.annotateEdit = editable;
        setPropertyFlag(DocumentFlags.ANNOTATE_EDIT, editable);
        if (updateButtons) {
            updateAnnotationButton();
        }
        if (refresh) {
            this.document.refreshAnnotations();
        }
    }

    public boolean isAnnotateEdit() {
        return isOptionSet(DocumentFlags.ANNOTATE_EDIT);
    }

    /**
     * Whether annotations may be made and changed here.
     */
    public boolean hasEditRights() {
        return this.allowAnnotations && isAnnotateEdit();
    }

    public void setAnnotationEdit(boolean edit) {
        setEditing(edit, false, false);
    }

    public void setAnnotationEditDefault(boolean edit) {
        this.annotationEditDefault = edit;
    }

    public boolean isAnnotationEditDefault() {
        return this.annotationEditDefault;
    }

    public void setAnnotationEditOverride(boolean override) {
        this.annotationEditOverride = override;
    }

    /**
     * annotationAllowHideAll.
     */
    public void setAnnotationHideAll(boolean allow) {
        this.annotationHideAll = allow;
    }

    public void setAnnotationButton(boolean shown) {
        this.annotationButton = shown;
    }

    public void setHideAnnotationToolbar(boolean hide) {
        this.hideAnnotationToolbar = hide;
    }

    /**
     * The annotation button follows the edit state.
     */
    public void updateAnnotationButton() {
        refreshButtons();
    }

    /**
     * setShowAnnotations.
     */
    public void setDoubleSided(boolean show) {
        this.annotationsShown = show;
        this.document.setAnnotationVisible(show);
    }

    private boolean annotationsShown = true;

    /**
     * isShowAnnotations.
     */
    public boolean hasDuplex() {
        return this.annotationsShown;
    }

    // ------------------------------------------------------------------------------------------
    // Links between viewers: what a linked viewer did, applied here (the applet's link events)
    // ------------------------------------------------------------------------------------------

    private boolean readOnly = false;
    private boolean linked = false;

    /**
     * Whether this viewer follows linked viewers (the links parameter).
     */
    public void setLink(boolean link) {
        this.linked = link;
    }

    public boolean isLink() {
        return this.linked;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    /**
     * The permissions parameter.
     */
    public void applyPermissions(String list) {
        setPermissions(list == null ? null : new Permissions(list));
    }

    /**
     * Link 3: the view mode.
     */
    public void applyStatesAsync(int mode, boolean resetPage) {
        this.document.applyMode(mode, resetPage, false);
    }

    /**
     * Link 5: the angle of the page shown.
     */
    public void setFilterText(int angle) {
        this.document.setAngle(angle, false);
    }

    /**
     * Link 6: the angle of the selected pages.
     */
    public void applyIdm(int angle) {
        this.document.updateFlags(angle, getSelectedPages(), false);
    }

    /**
     * Link 7: the layout, by page or not.
     */
    public void refreshLayout(boolean usePage) {
        this.document.refreshLayout(usePage, false);
    }

    /**
     * regenerateImage.
     */
    public void refreshLayout() {
        this.document.refreshLayout(true, true);
    }

    /**
     * Link 8: the selected pages' mask is applied.
     */
    public void toggleAutoFit() {
        this.document.applyMask(getSelectedPages(), false);
    }

    /**
     * Link 9: the rotation of the view.
     */
    public void localize(int angle) {
        this.document.setRotation(angle, false);
    }

    /**
     * Link 10: the selected pages are masked.
     */
    public void deleteItem() {
        this.document.setMask(getSelectedPages(), false);
    }

    /**
     * Link 11: the mask of the selected pages is removed.
     */
    public void restoreItem() {
        this.document.unsetMask(getSelectedPages(), false);
    }

    /**
     * Link 16: the page shown.
     */
    public void findText(int page) {
        setLimit(page);
    }

    /**
     * Link 27: the display mode.
     */
    public void commitText(int mode) {
        this.document.switchMode(mode, false, false);
    }

    /**
     * Link 32: the page shown is turned to angle.
     */
    public void setLabel(int angle) {
        this.document.rotateTo(angle);
    }

    /**
     * Link 33: the mask of page page.
     */
    public void setPropertyFlag(int page, boolean[] mask) {
        this.document.setPageFlags(page, mask, false);
    }

    /**
     * Link 34: the flip of the page shown.
     */
    public void emailPage(int flip) {
        this.document.setFlip(flip, false);
    }

    /**
     * Link 31.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Whether the viewer is read-only: its menu entries are all disabled.
     */
    public boolean isRead() {
        return this.readOnly;
    }

    /**
     * Link 36: whether the popup menu shows.
     */
    public void setShowMenu(boolean show) {
        setPopupMenu(show);
    }

    /**
     * Link 30: the annotation tool is put back to its start.
     */
    public void resetToolState() {
        this.document.resetAnnotationState();
    }

    /*
     * Links 1, 4, 15, 17, 18, 19 to 26 and 28: no viewer sends these link types (DocumentView
     * sends 3, 5 to 11, 16, 27 and 32 to 34); each does here what its name says.
     */

    /**
     * Link 1: annotation name (from 0, in the view's list) takes value as its state: 0 unchanged,
     * 1 changed, 2 deleted.
     */
    public void setAnnotationValue(int name, int value) {
        Annotation annotation = getDocument().getAnnotationAt(name, false);
        if (annotation != null) {
            annotation.setState(value);
            this.document.refreshAnnotations();
        }
    }

    /**
     * Link 4: whether the view has annotation name (from 0).
     */
    public boolean hasNamedItem(int name) {
        return getDocument().getAnnotationAt(name, false) != null;
    }

    /**
     * Link 15: the view goes to result name (from 0) of its search, in the thumbnails with mode, as
     * the sending viewer did; value (the sender's count of results) and option (its direction) are
     * the sender's.
     */
    public void searchText(int name, int value, boolean option, boolean mode) {
        Vector results = this.document.getResults(this.searchText, mode);
        if (this.searchText == null || results == null || name < 0 || name >= results.size()) {
            return;
        }
        int page = ((Number) results.elementAt(name)).intValue() + 1;
        if (mode) {
            this.thumbSearchIndex = name;
            this.document.showPage(page, false);
        } else {
            this.searchIndex = name;
            setLimit(page);
        }
    }

    /**
     * Link 17: the sending viewer saved its count annotations; with flag, this viewer's changed
     * annotations are saved too.
     */
    public void flushAndSave(boolean flag, int count) {
        if (flag && hasPendingChanges()) {
            saveAnnotations();
        }
    }

    /**
     * Link 18: whether the document has page name (1 is the first).
     */
    public boolean hasPage(int name, int value) {
        return name >= 1 && name <= getPageRotation();
    }

    /**
     * Links 19 to 26: data, annotations in the annotation text format, join the viewer's
     * annotations as template annotations on page name (every page when 0 or less).
     */
    public void addTemplate(int type, int name, String data) {
        AnnotationList list = parseText(data);
        try {
            for (int i = 0; list != null && i < list.size(); i++) {
                Annotation annotation = (Annotation) list.get(i);
                annotation.setTemplate(true);
                if (name > 0) {
                    annotation.setPage(name);
                }
                annotations().add(annotation);
            }
        } catch (Exception e) {
            jiLogManager.handleException(this.name, e);
        }
        if (list != null) {
            showAnnotations(false);
        }
    }

    /**
     * Link 28: annotation editing is switched off when on, and on when off.
     */
    public void toggleMode() {
        setEditing(!isAnnotateEdit(), true, true);
    }

    // ------------------------------------------------------------------------------------------
    // The inactivity timer (setTimeout and the calls round it)
    // ------------------------------------------------------------------------------------------

    private int timeoutSeconds = 0;
    private long lastActivity = System.currentTimeMillis();

    /**
     * setTimeout: the viewer times out after seconds without activity; 0 switches it off.
     */
    public void setTimerSeconds(int seconds) {
        this.timeoutSeconds = seconds;
        this.lastActivity = System.currentTimeMillis();
    }

    public int getTimerSeconds() {
        return this.timeoutSeconds;
    }

    /**
     * wakeUp: activity, so the time starts again.
     */
    public void cancelTimer() {
        this.lastActivity = System.currentTimeMillis();
    }

    /**
     * stopTimeout.
     */
    public void clearTimer() {
        this.timeoutSeconds = 0;
    }

    /**
     * isTimedOut.
     */
    public boolean isTimerRunning() {
        return this.timeoutSeconds > 0 && getRemainingSeconds() == 0;
    }

    /**
     * getTimeLeft.
     */
    public int getRemainingSeconds() {
        if (this.timeoutSeconds <= 0) {
            return 0;
        }
        long left = this.timeoutSeconds - (System.currentTimeMillis() - this.lastActivity) / 1000L;
        return (int) Math.max(0L, left);
    }

    // ------------------------------------------------------------------------------------------
    // Magnifier and PDF settings
    // ------------------------------------------------------------------------------------------

    private boolean magnifierOn = false;
    private int magFactor = 2;
    private Rectangle magBounds = null;
    private int pdfPixelDepth = 0;
    private int pdfResolution = 0;
    private boolean autoLimitPdfResolution = false;
    private int autoLimitPdfMemory = 0;

    /**
     * setMagnifier: the magnifier shows (true) or not; external tells whether it is the page
     * script's own magnifier.
     */
    public void setMagnifierState(boolean visible, boolean external) {
        setPropertyFlag(DocumentParameters.externalMagnifier, external);
        setMagnifierEnabled(visible);
    }

    public void setMagnifierEnabled(boolean on) {
        this.magnifierOn = on;
        getDocument().setMagnifierEnabled(on);
    }

    public boolean isMagnifierOn() {
        return this.magnifierOn;
    }

    public void setMagFactor(int factor) {
        this.magFactor = factor;
    }

    public int getMagnificationFactor() {
        return this.magFactor;
    }

    public void setMagBounds(Rectangle bounds) {
        this.magBounds = bounds;
    }

    /**
     * The magnifier's bounds (setMagBounds); the page display sizes its lens by them.
     */
    public Rectangle getMagBounds() {
        return this.magBounds;
    }

    public void setPdfPixelDepth(int depth) {
        this.pdfPixelDepth = depth;
    }

    public int getPdfPixelDepth() {
        return this.pdfPixelDepth;
    }

    public void setPdfResolution(int resolution) {
        this.pdfResolution = resolution;
    }

    public int getPdfResolution() {
        return this.pdfResolution;
    }

    public void setAutoLimitPdfResolution(boolean limit) {
        this.autoLimitPdfResolution = limit;
    }

    public boolean isAutoLimitPdfResolution() {
        return this.autoLimitPdfResolution;
    }

    public void setAutoLimitPdfMemory(int memory) {
        this.autoLimitPdfMemory = memory;
    }

    public int getAutoLimitPdfMemory() {
        return this.autoLimitPdfMemory;
    }

    // ------------------------------------------------------------------------------------------
    // Interface settings: buttons, keys and menus the applet switches on and off. Each is kept by
    // the name of the parameter it comes from; what was never set counts as on.
    // ------------------------------------------------------------------------------------------

    private static final String[] BUTTON_GROUPS = {"fileButtons", "printButtons", "imageButtons", "pageButtons",
            "viewButtons", "newWindowButtons", "topButtons"};
    private static final String[] KEY_GROUPS = {"fileKeys", "printKeys", "imageKeys", "pageKeys", "selectKeys",
            "viewKeys"};
    private static final String[] MENU_GROUPS = {"fileMenus", "preferenceMenus", "printMenus", "cacheMenus",
            "imageMenus", "viewMenus", "pageMenus", "selectMenus"};

    private void setShown(String key, boolean value) {
        this.interfaceSettings.put(key, value ? Boolean.TRUE : Boolean.FALSE);
    }

    private boolean isShown(String key) {
        Object value = this.interfaceSettings.get(key);
        return value == null || ((Boolean) value).booleanValue();
    }

    private void setAll(String[] keys, boolean value) {
        for (int i = 0; i < keys.length; i++) {
            setShown(keys[i], value);
        }
    }

    private boolean isAll(String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (!isShown(keys[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * setFileButtons and the fileButtons parameter.
     */
    public void setFileButtons(boolean shown) {
        setShown("fileButtons", shown);
    }

    public boolean isFileButtonsShown() {
        return isShown("fileButtons");
    }

    /**
     * setPrintButtons.
     */
    public void setPrintDeferred(boolean shown) {
        setShown("printButtons", shown);
    }

    public boolean isPrintButtonsShown() {
        return isShown("printButtons");
    }

    /**
     * setImageButtons.
     */
    public void setAnnotateEnabledDeferred(boolean shown) {
        setShown("imageButtons", shown);
    }

    /**
     * isImageButtons.
     */
    public boolean isZoomActive() {
        return isShown("imageButtons");
    }

    public void setTopButtonsShown(boolean shown) {
        setShown("topButtons", shown);
    }

    /**
     * isTopButtons.
     */
    public boolean allFlagsSetAlt() {
        return isShown("topButtons");
    }

    public void setViewAndTopButtonsShown(boolean shown) {
        setShown("viewButtons", shown);
        setShown("topButtons", shown);
    }

    /**
     * isViewAndTopButtons.
     */
    public boolean allFlagsSetPartial() {
        return isShown("viewButtons") && isShown("topButtons");
    }

    /**
     * setNewWindowVisible (and the annotationSource parameter): the document can be opened in a
     * new window.
     */
    public void setAnnotationSource(boolean shown, Object source, int page, boolean open) {
        setShown("newWindow", shown);
    }

    public boolean isNewWindowShown() {
        return isShown("newWindow");
    }

    public void setNewWindowEnabled(boolean enabled) {
        setShown("newWindow", enabled);
    }

    public void setNewWindowButtonsShown(boolean shown) {
        setShown("newWindowButtons", shown);
    }

    public boolean isNewWindowButtonsShown() {
        return isShown("newWindowButtons");
    }

    public void setViewButtonsShown(boolean shown) {
        setShown("viewButtons", shown);
    }

    public void setViewButtonsEnabled(boolean enabled) {
        setShown("viewButtonsEnabled", enabled);
    }

    public boolean isViewButtonsShown() {
        return isShown("viewButtons");
    }

    public void setAllButtonsShown(boolean shown) {
        setAll(BUTTON_GROUPS, shown);
    }

    /**
     * isAllButtons.
     */
    public boolean allFlagsSet() {
        return isAll(BUTTON_GROUPS);
    }

    public void setPageButtonsShown(boolean shown) {
        setShown("pageButtons", shown);
    }

    public boolean isPageButtonsShown() {
        return isShown("pageButtons");
    }

    public void setFileKeysEnabled(boolean enabled) {
        setShown("fileKeys", enabled);
    }

    public boolean isFileKeysEnabled() {
        return isShown("fileKeys");
    }

    public void setPrintKeysEnabled(boolean enabled) {
        setShown("printKeys", enabled);
    }

    public boolean isPrintKeysEnabled() {
        return isShown("printKeys");
    }

    public void setImageKeysEnabled(boolean enabled) {
        setShown("imageKeys", enabled);
    }

    public boolean isImageKeysEnabled() {
        return isShown("imageKeys");
    }

    public void setPageKeysEnabled(boolean enabled) {
        setShown("pageKeys", enabled);
    }

    public boolean isPageKeysEnabled() {
        return isShown("pageKeys");
    }

    public void setSelectKeysEnabled(boolean enabled) {
        setShown("selectKeys", enabled);
    }

    public boolean isSelectKeysEnabled() {
        return isShown("selectKeys");
    }

    public void setViewKeysEnabled(boolean enabled) {
        setShown("viewKeys", enabled);
    }

    public boolean isViewKeysEnabled() {
        return isShown("viewKeys");
    }

    public void setAllKeysEnabled(boolean enabled) {
        setAll(KEY_GROUPS, enabled);
    }

    public boolean isAllKeysEnabled() {
        return isAll(KEY_GROUPS);
    }

    /**
     * Whether any keys act: the menus and the zoom keys find no command while none do.
     */
    public boolean isEnabled4() {
        for (int i = 0; i < KEY_GROUPS.length; i++) {
            if (isShown(KEY_GROUPS[i])) {
                return true;
            }
        }
        return false;
    }

    public void setFileMenusShown(boolean shown) {
        setShown("fileMenus", shown);
    }

    public boolean isFileMenusShown() {
        return isShown("fileMenus");
    }

    public void setPreferenceMenusShown(boolean shown) {
        setShown("preferenceMenus", shown);
    }

    public boolean isPreferenceMenusShown() {
        return isShown("preferenceMenus");
    }

    public void setPrintMenusShown(boolean shown) {
        setShown("printMenus", shown);
    }

    public boolean isPrintMenusShown() {
        return isShown("printMenus");
    }

    public void setCacheMenusShown(boolean shown) {
        setShown("cacheMenus", shown);
    }

    public boolean isCacheMenusShown() {
        return isShown("cacheMenus");
    }

    public void setImageMenusShown(boolean shown) {
        setShown("imageMenus", shown);
    }

    public boolean isImageMenusShown() {
        return isShown("imageMenus");
    }

    public void setViewMenusShown(boolean shown) {
        setShown("viewMenus", shown);
    }

    public boolean isViewMenusShown() {
        return isShown("viewMenus");
    }

    public void setPageMenusShown(boolean shown) {
        setShown("pageMenus", shown);
    }

    public boolean isPageMenusShown() {
        return isShown("pageMenus");
    }

    public void setSelectMenusShown(boolean shown) {
        setShown("selectMenus", shown);
    }

    public boolean isSelectMenusShown() {
        return isShown("selectMenus");
    }

    public void setAllMenusShown(boolean shown) {
        setAll(MENU_GROUPS, shown);
    }

    public boolean isAllMenusShown() {
        return isAll(MENU_GROUPS);
    }

    public void setPrintMonoAllowed(boolean allowed) {
        setShown("printMonoAllowed", allowed);
    }

    public boolean isPrintMonoAllowed() {
        return isShown("printMonoAllowed");
    }

    public void setAppletBorderShown(boolean shown) {
        setShown("appletBorder", shown);
        repaint();
    }

    public boolean isAppletBorderShown() {
        return isShown("appletBorder");
    }

    /**
     * setMagOptions.
     */
    public void setMagnifyEnabled(boolean enabled) {
        setShown("magOptions", enabled);
    }

    public boolean isMagnifyEnabled() {
        return isShown("magOptions");
    }

    public void setZoom100Options(boolean enabled) {
        setShown("zoom100Options", enabled);
    }

    public boolean isZoom100Options() {
        return isShown("zoom100Options");
    }

    /**
     * setFlipOptions.
     */
    public void setFlipEnabled(boolean enabled) {
        setShown("flipOptions", enabled);
    }

    public boolean isFlipEnabled() {
        return isShown("flipOptions");
    }

    /**
     * setInfoOptions.
     */
    public void setHistoryFlag(boolean enabled) {
        setShown("infoOptions", enabled);
    }

    public boolean isHistoryFlag() {
        return isShown("infoOptions");
    }

    /**
     * setAdjustOptions.
     */
    public void setAdjustEnabled(boolean enabled) {
        setShown("adjustOptions", enabled);
    }

    public boolean isAdjustEnabled() {
        return isShown("adjustOptions");
    }

    /**
     * setInvertButtons.
     */
    public void setInvertDeferred(boolean shown) {
        setShown("invertButtons", shown);
    }

    /**
     * isInvertButtons.
     */
    public boolean isInvertDeferred() {
        return isShown("invertButtons");
    }

    public void setInvertMenus(boolean shown) {
        setShown("invertMenus", shown);
    }

    public boolean isInvertMenus() {
        return isShown("invertMenus");
    }

    /**
     * setInvertKeys.
     */
    public void setInvertEnabled(boolean enabled) {
        setShown("invertKeys", enabled);
    }

    public boolean isInvertEnabled() {
        return isShown("invertKeys");
    }

    /**
     * The clipboard options switched on or off show at once.
     */
    public void refreshAll() {
        refreshButtons();
    }

    /**
     * The buttons and the popup menu are built again from the settings; the popup's
     * viewinnativeapp entry shows while showViewInNativeApplication is on.
     */
    public void refreshButtons() {
        if (this.popupMenu != null) {
            this.popupMenu.getButtonByName("viewinnativeapp").setVisible(isOptionSet(DocumentParameters.showViewInNativeApplication));
            // The entries keep the states they were given (enableMenuItems).
            this.popupMenu.rebuildMenu(true, true);
        }
        buildToolbars();
        this.document.repaintView();
    }

    /**
     * The strip above the document that holds the toolbars, and the button groups of the
     * interface settings (setFileButtons ...) with the commands of their buttons.
     */
    private java.awt.Panel toolbarStrip = null;
    private static final String[][] BUTTON_GROUP_COMMANDS = {
            {"fileButtons", "open", "close", "save", "saveattachments", "viewinnativeapp", "saverotation"},
            {"printButtons", "print"},
            {"imageButtons", "crop", "undo", "zoomarea", "zoomin", "zoomout", "magnify", "zoom100", "ftow", "ftoh", "best",
                    "rotr", "rotl", "rotv", "fliph", "flipv", "invert", "adjustimage"},
            {"pageButtons", "firstd", "prevd", "nextd", "lastd"},
            {"newWindowButtons", "newwin"},
            {"helpButton", "help"}};

    /**
     * The main, page and annotation toolbars (ToolbarBuilder's rows, after the custom buttons of
     * the barNbutton parameters) are built and shown above the document: the main and page bars
     * while the button bar shows (the page bar with the view buttons), the annotation bar while
     * annotations may be edited here; a button shows while its group of the interface settings
     * does. Their clicks come back as commands (handleButton).
     */
    public void buildToolbars() {
        if (this.headless || GeneralUtil.initColorNames()) {
            return;
        }
        ToolbarBuilder builder = new ToolbarBuilder();
        for (int i = 0; i < this.buttons.size(); i++) {
            String entry = (String) this.buttons.elementAt(i);
            int colon = entry.indexOf(':');
            builder.addEntry(entry.substring(colon + 1), GeneralUtil.parseIntOrDefault(entry.substring(0, colon), 0, true));
        }
        builder.load();
        if (this.toolbarStrip == null) {
            this.toolbarStrip = new java.awt.Panel(new java.awt.GridLayout(0, 1));
            add(this.toolbarStrip, BorderLayout.NORTH);
        }
        this.toolbarStrip.removeAll();
        boolean[] shown = {isShown("buttonBar"), isShown("buttonBar") && isShown("viewButtons"),
                hasEditRights() && !this.hideAnnotationToolbar && isOptionSet(DocumentFlags.SHOW_ANNOTATION_TOOLBAR)};
        for (int type = 1; type <= 3; type++) {
            ToolbarItem[] items = builder.buildToolbar(type, new Dimension(), new Dimension(), null, this.name);
            if (!shown[type - 1] || items == null) {
                continue;
            }
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && items[i].id != null) {
                    items[i].setVisible("annedit".equals(items[i].id) ? this.allowAnnotations && this.annotationButton
                            : items[i].isVisible() && isButtonShown(items[i].id));
                }
            }
            ToolbarPanel bar = new ToolbarPanel(this.name, this);
            bar.setItems(items);
            this.toolbarStrip.add(bar);
        }
        validate();
    }

    /**
     * Whether the button of command shows: while the interface settings show its group.
     */
    private boolean isButtonShown(String command) {
        for (int i = 0; i < BUTTON_GROUP_COMMANDS.length; i++) {
            for (int j = 1; j < BUTTON_GROUP_COMMANDS[i].length; j++) {
                if (BUTTON_GROUP_COMMANDS[i][j].equals(command)) {
                    return isShown(BUTTON_GROUP_COMMANDS[i][0]);
                }
            }
        }
        return true;
    }

    /**
     * After the annotation button options changed.
     */
    public void updateToolbar(boolean rebuild) {
        if (rebuild) {
            refreshButtons();
        }
    }

    /**
     * evaluateCustomButtons.
     */
    public void updateViewMode() {
        refreshButtons();
    }

    // The start parameters the applet hands on as they are.

    public void setAboutButton(boolean shown) { setShown("aboutButton", shown); }
    public void setAdjustBars(boolean shown) { setAdjustToolVisible(shown, null); }
    public void setAllToolsEnabled(boolean enabled) { setShown("allTools", enabled); }
    public void setAutoPagingAlways(boolean always) { setShown("autoPagingAlways", always); }
    public void setAutoRedraw(boolean redraw) { setShown("autoRedraw", redraw); }
    public void setBrightnessEnabled(boolean enabled) { setShown("brightness", enabled); }
    public void setButtonBarShown(boolean shown) { setShown("buttonBar", shown); }
    public void setClipboardMenu(boolean shown) { setShown("clipboardMenu", shown); }
    public void setCloseEnabled(boolean enabled) { setShown("closeFile", enabled); }
    public void setContextMenu(boolean shown) { setShown("contextMenu", shown); }
    public void setContrastEnabled(boolean enabled) { setShown("contrast", enabled); }
    public void setCopyEnabled(boolean enabled) { setShown("copyEnabled", enabled); }
    public void setCropAllowed(boolean allowed) { setShown("cropAllowed", allowed); }
    public void setCropMode(boolean crop) { setShown("crop", crop); }
    public void setCutEnabled(boolean enabled) { setShown("cutEnabled", enabled); }
    public void setDeleteEnabled(boolean enabled) { setShown("deleteEnabled", enabled); }
    public void setDrawMode(boolean draw) { setShown("drawMode", draw); }
    public void setEdgeFlag(boolean edges) { setShown("edges", edges); }
    public void setEditMenu(boolean shown) { setShown("editMenu", shown); }
    public void setExportButton(boolean shown) { setShown("exportButton", shown); }
    public void setFieldChooser(boolean shown) { setShown("fieldChooser", shown); }
    public void setFileToolsEnabled(boolean enabled) { setShown("fileTools", enabled); }
    public void setFirstPageButton(boolean shown) { setShown("firstPageButton", shown); }
    public void setFitPageButton(boolean shown) { setShown("fitPageButton", shown); }
    public void setFitWidthButton(boolean shown) { setShown("fitWidthButton", shown); }
    public void setFormulaBar(boolean shown) { setShown("formulaBar", shown); }
    public void setFullScreen(boolean full) { setShown("fullScreen", full); }
    public void setGotoPageButton(boolean shown) { setShown("gotoPageButton", shown); }
    public void setHelpButton(boolean shown) { setShown("helpButton", shown); }
    public void setHighQuality(boolean high) { setShown("highQuality", high); }
    public void setInfoButton(boolean shown) { setShown("infoButton", shown); }
    public void setKeepState(boolean keep) { setShown("keepState", keep); }
    public void setLastPageButton(boolean shown) { setShown("lastPageButton", shown); }
    public void setLoop(boolean loop) { setShown("loop", loop); }
    public void setMenuBarShown(boolean shown) { setShown("menuBar", shown); }
    public void setMonoPrint(boolean mono) { setShown("monoPrint", mono); }
    public void setNextPageButton(boolean shown) { setShown("nextPageButton", shown); }
    public void setOpenFileEnabled(boolean enabled) { setShown("openFile", enabled); }
    public void setPageInfoButton(boolean shown) { setShown("pageInfoButton", shown); }
    public void setPageNavEnabled(boolean enabled) { setShown("pageNav", enabled); }
    public void setPageSelectEnabled(boolean enabled) { setShown("pageSelect", enabled); }
    public void setPageSlider(boolean shown) { setShown("pageSlider", shown); }
    public void setPasteEnabled(boolean enabled) { setShown("pasteEnabled", enabled); }
    public void setPendingFlag(boolean pending) { setShown("pendingFlag", pending); }
    public void setPreloadPages(boolean preload) { setShown("preloadPages", preload); }
    public void setPreviousPageButton(boolean shown) { setShown("previousPageButton", shown); }
    public void setPrintEnabled(boolean enabled) { setShown("printEnabled", enabled); }
    public void setPrintSetupButton(boolean shown) { setShown("printSetupButton", shown); }
    public void setProgressBarOverride(boolean override) { setShown("progressBarOverride", override); }
    public void setProgressBarVisible(boolean shown) { setShown("progressBar", shown); }
    public void setPropertiesButton(boolean shown) { setShown("propertiesButton", shown); }
    public void setRotateEnabled(boolean enabled) { setShown("rotateEnabled", enabled); }
    public void setRowColumnHeaders(boolean shown) { setShown("rowColumnHeaders", shown); }
    public void setSaveEnabled(boolean enabled) { setShown("saveFile", enabled); }
    public void setScrollButton(boolean shown) { setShown("scrollButton", shown); }
    public void setScrollLock(boolean lock) { setShown("scrollLock", lock); }
    public void setScrollingEnabled(boolean enabled) { setShown("scrolling", enabled); }
    public void setSelectAllEnabled(boolean enabled) { setShown("selectAll", enabled); }
    public void setSelectMenu(boolean shown) { setShown("selectMenu", shown); }
    public void setStickyNotesEnabled(boolean enabled) { setShown("stickyNotes", enabled); }
    public void setToolbarTextShown(boolean shown) { setShown("toolbarText", shown); }
    public void setTooltipsShown(boolean shown) { setShown("tooltips", shown); }
    public void setViewEnabled(boolean enabled) { setShown("viewEnabled", enabled); }
    public void setZoomEnabled(boolean enabled) { setShown("zoomEnabled", enabled); }
    public void setZoomInButton(boolean shown) { setShown("zoomInButton", shown); }
    public void setZoomLens(boolean lens) { setShown("zoomLens", lens); }
    public void setZoomOutButton(boolean shown) { setShown("zoomOutButton", shown); }

    /**
     * The popupMenu parameter: whether the popup menu shows.
     */
    public void setPopupMenu(boolean shown) {
        setShown("popupMenu", shown);
    }

    /**
     * The popup menu opens at x, y of the component (a right click on the page), unless the
     * popupMenu parameter switched it off.
     */
    public void showPopupMenu(Component origin, int x, int y) {
        if (this.popupMenu != null && isShown("popupMenu")) {
            this.popupMenu.show(origin, x, y);
        }
    }

    /**
     * The cacheMenu parameter: the cache and its menu.
     */
    public void setCacheEnabled(boolean enabled) {
        setShown("cacheMenu", enabled);
    }

    public boolean isCacheEnabled() {
        return isShown("cacheMenu");
    }

    /**
     * setScrollbars.
     */
    public void setZoomLock(boolean shown) {
        setShown("scrollbars", shown);
        this.document.setScrollEnabled(shown);
    }

    /**
     * isScrollbars.
     */
    public boolean hasSelection() {
        return isShown("scrollbars");
    }


    /**
     * setStatusBar.
     */
    public void setZoomDeferred(boolean shown) {
        setShown("statusBar", shown);
    }

    /**
     * isStatusBar.
     */
    public boolean isAnnotateFlag() {
        return isShown("statusBar");
    }

    /**
     * setDraggingEnabled.
     */
    public void setEditable(boolean enabled) {
        setShown("dragging", enabled);
        this.document.setDragEnabled(enabled);
    }

    /**
     * isDraggingEnabled.
     */
    public boolean isRecalcNeeded() {
        return isShown("dragging");
    }

    /**
     * setAreaZoomEnabled and the zoomArea parameters.
     */
    public void setZoomAreaAllowed(boolean allowed) {
        setShown("zoomAreaAllowed", allowed);
    }

    /**
     * setAreaZoom: the next drag zooms to the area.
     */
    public void setZoomAreaMode(boolean area) {
        setShown("zoomArea", area);
    }

    /**
     * isAreaZoomEnabled.
     */
    public boolean canZoomArea() {
        return isShown("zoomAreaAllowed");
    }

    /**
     * toggleAreaZoom.
     */
    public void toggleSmoothing() {
        setZoomAreaMode(!isZoomAreaSelected());
    }

    /**
     * isAreaZoom.
     */
    public boolean isZoomAreaSelected() {
        Object value = this.interfaceSettings.get("zoomArea");
        return value != null && ((Boolean) value).booleanValue();
    }

    /**
     * toggleAdjustTool.
     */
    public void toggleSelectionAt(Point where) {
        setAdjustToolVisible(!isInSelectionMode(), where);
    }

    /**
     * The adjust tool: the brightness, contrast and luminance scrollbars below the document, in
     * 512ths of full scale; made when it is first shown.
     */
    private java.awt.Scrollbar[] adjustBars = null;

    /**
     * setAdjustToolVisible: shows or hides the adjust tool; each of its scrollbars sets its value
     * as the script methods do.
     */
    public void setAdjustToolVisible(boolean visible, Point where) {
        setShown("adjustTool", visible);
        if (visible && this.adjustBars == null) {
            java.awt.Panel tool = new java.awt.Panel(new java.awt.GridLayout(1, 3));
            java.awt.event.AdjustmentListener listener = new java.awt.event.AdjustmentListener() {
                public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
                    if (e.getSource() == adjustBars[0]) {
                        setBrightness(e.getValue());
                    } else if (e.getSource() == adjustBars[1]) {
                        setHorizontalScroll(e.getValue());
                    } else {
                        setVerticalScroll(e.getValue());
                    }
                }
            };
            int[] values = {this.brightness, this.contrast, this.luminance};
            this.adjustBars = new java.awt.Scrollbar[3];
            for (int i = 0; i < 3; i++) {
                this.adjustBars[i] = new java.awt.Scrollbar(java.awt.Scrollbar.HORIZONTAL, values[i], ADJUST_STEP, -512,
                        512 + ADJUST_STEP);
                this.adjustBars[i].setBlockIncrement(ADJUST_STEP);
                this.adjustBars[i].addAdjustmentListener(listener);
                tool.add(this.adjustBars[i]);
            }
            add(tool, BorderLayout.SOUTH);
        }
        if (this.adjustBars != null) {
            this.adjustBars[0].getParent().setVisible(visible);
            validate();
        }
    }

    /**
     * The adjust tool's scrollbar (0 brightness, 1 contrast, 2 luminance) follows its value.
     */
    private void showAdjustValue(int bar, int value) {
        if (this.adjustBars != null) {
            this.adjustBars[bar].setValue(value);
        }
    }

    /**
     * isAdjustToolVisible.
     */
    public boolean isInSelectionMode() {
        Object value = this.interfaceSettings.get("adjustTool");
        return value != null && ((Boolean) value).booleanValue();
    }

    /**
     * setShowExternalEmailImages.
     */
    public void setNotifyState(boolean show) {
        setShown("externalEmailImages", show);
    }

    /**
     * The viewBounds parameter: the margins of the view.
     */
    public void setViewBounds(Rectangle margins) {
        this.document.setMargins(margins.x, margins.y, margins.width);
    }

    public void setPageBorder(boolean border) {
        this.document.setShowBorders(border);
    }

    public void setPageGap(int gap) {
        this.document.setSpacing(gap);
    }

    public void setPageMargin(int margin) {
        this.document.setMargin(margin);
    }

    private Color pageColor = null;
    private Color borderColor = null;

    public void setPageColor(Color color) {
        this.pageColor = color;
        this.document.repaintView();
    }

    public void setBorderColor(Color color) {
        this.borderColor = color;
        repaint();
    }

    public void setThumbnailsShown(boolean shown) {
        setShown("thumbnails", shown);
        this.document.setThumbsEnabled(shown);
    }

    /**
     * The thumbnail cells' size (thumbsWidth, thumbsHeight).
     */
    private int thumbnailWidth = 100;
    private int thumbnailHeight = 130;

    public void setThumbnailWidth(int width) {
        this.thumbnailWidth = width;
        this.document.setViewSize(new Dimension(width, this.thumbnailHeight));
    }

    public void setThumbnailHeight(int height) {
        this.thumbnailHeight = height;
        this.document.setViewSize(new Dimension(this.thumbnailWidth, height));
    }

    /**
     * thumbnailColumns: the columns of the thumbnail grids.
     */
    public void setThumbnailColumns(int columns) {
        this.document.setViewColumns(columns);
    }

    /**
     * Whether the search box stands over the thumbnails in view mode mode (1 to 4: thumbnails
     * left, top, right, bottom): displaySearchBoxThumbnailView lists the views that show it.
     */
    public boolean hasThumbsPosition(int mode) {
        if (mode < 1 || mode > 4) {
            return false;
        }
        String views = "," + String.valueOf(getSetting(DocumentParameters.displaySearchBoxThumbnailView)).replace(" ", "").toLowerCase() + ",";
        return views.indexOf("," + new String[] { "thumbsleft", "thumbstop", "thumbsright", "thumbsbottom" }[mode - 1] + ",") >= 0;
    }

    private Dimension preferredSize = null;

    public void setPreferredViewerSize(Dimension size) {
        this.preferredSize = size;
    }

    public Dimension getPreferredViewerSize() {
        return this.preferredSize != null ? this.preferredSize : getPreferredSize();
    }

    private String watermark = null;

    public void setWatermark(String text) {
        this.watermark = text;
        this.document.repaintView();
    }

    private double scale = 0.0D;

    public void setScale(double scale) {
        this.scale = scale;
    }

    private String fitMode = null;

    public void setFitMode(String mode) {
        this.fitMode = mode;
        if ("width".equalsIgnoreCase(mode)) {
            fitWidth();
        } else if ("height".equalsIgnoreCase(mode)) {
            fitHeight();
        }
    }

    public void setFitWidth(boolean fit) {
        if (fit) {
            fitWidth();
        }
    }

    /**
     * The timer that turns the pages while auto paging is on.
     */
    private javax.swing.Timer autoPaging = null;
    private boolean autoSave = false;
    private int autoSaveInterval = 0;

    /**
     * The pages turn by themselves, waiting wait seconds on each (with now, the first turns at
     * once), from the page shown; at the last page they stop, or start again at the first while
     * the loop parameter is set. paging false stops them.
     */
    public void setAutoPaging(boolean paging, int wait, boolean now) {
        if (this.autoPaging != null) {
            this.autoPaging.stop();
            this.autoPaging = null;
        }
        if (paging) {
            this.autoPaging = new javax.swing.Timer(wait * 1000, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int count = getPageRotation();
                    if (count > 0 && getCurrentPage4() < count) {
                        setLimit(getCurrentPage4() + 1);
                    } else if (count > 0 && Boolean.TRUE.equals(interfaceSettings.get("loop"))) {
                        setLimit(1);
                    } else if (count > 0) {
                        ((javax.swing.Timer) e.getSource()).stop();
                    }
                }
            });
            this.autoPaging.setInitialDelay(now ? 0 : wait * 1000);
            this.autoPaging.start();
        }
    }

    public void setAutoSave(boolean save, int interval) {
        this.autoSave = save;
        this.autoSaveInterval = interval;
    }

    private URL helpUrl = null;
    private String helpTarget = null;
    private URL logHandler = null;
    private URL serverFileMonitor = null;

    public void setHelpUrl(URL url, String target) {
        this.helpUrl = url;
        this.helpTarget = target;
    }

    public void setLogHandler(URL url) {
        this.logHandler = url;
    }

    public void setServerFileMonitor(URL url) {
        this.serverFileMonitor = url;
    }

    private String fieldText = null;
    private int menuLimit = 0;
    private int pageNavigator = 0;
    private int[] pageRotations = null;

    public void setFieldText(String text) {
        this.fieldText = text;
    }

    public void setMenuLimit(int limit) {
        this.menuLimit = limit;
    }

    public void setPageNavigator(int navigator) {
        this.pageNavigator = navigator;
    }

    /**
     * The angle of each page when a document opens (toggleRotation applies them).
     */
    public void setPageRotations(int[] angles) {
        this.pageRotations = angles;
    }

    /**
     * The document view opened a document: the start angles are applied.
     */
    public void toggleRotation() {
        if (this.pageRotations != null) {
            this.document.setAngles(this.pageRotations);
        }
    }

    /**
     * The toolbarButtons parameter: which of the eleven standard buttons show.
     */
    public void setToolbarButtons(boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7,
            boolean b8, boolean b9, boolean b10, boolean b11) {
        setFlags("toolbarButton", new boolean[] {b1, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11});
    }

    public void setAnnotationButtons(boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6,
            boolean b7, boolean b8, boolean b9, boolean b10, boolean b11) {
        setFlags("annotationButton", new boolean[] {b1, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11});
    }

    public void setNavigationButtons(boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6,
            boolean b7, boolean b8, boolean b9, boolean b10, boolean b11) {
        setFlags("navigationButton", new boolean[] {b1, b2, b3, b4, b5, b6, b7, b8, b9, b10, b11});
    }

    public void setLayoutOptions(boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7) {
        setFlags("layoutOption", new boolean[] {b1, b2, b3, b4, b5, b6, b7});
    }

    /**
     * The menuItems parameters: menu is 1, 4, 8 or 24.
     */
    public void setMenuItems(int menu, boolean b1, boolean b2, boolean b3) {
        setFlags("menuItems" + menu + "_", new boolean[] {b1, b2, b3});
    }

    private void setFlags(String prefix, boolean[] values) {
        for (int i = 0; i < values.length; i++) {
            setShown(prefix + (i + 1), values[i]);
        }
    }

    private final Vector buttons = new Vector();

    /**
     * A custom button of bar bar (1 to 3), as the barNbutton parameters give it.
     */
    public void addButton(String definition, int bar) {
        this.buttons.addElement(bar + ":" + definition);
    }

    /**
     * The buttons of bar 4.
     */
    public void addButtons(String[] definitions) {
        for (int i = 0; i < definitions.length; i++) {
            addButton(definitions[i], 4);
        }
    }

    private final Hashtable buttonStates = new Hashtable();

    /**
     * A custom button shows or not.
     */
    public void setButtonVisible(String id, boolean visible, SettingReader reader) {
        setShown(id + ".visible", visible);
    }

    public void setButtonEnabled(String id, boolean enabled, GraphicState state) {
        setShown(id + ".enabled", enabled);
    }

    public void setButtonState(String id, int value, GraphicState state) {
        this.buttonStates.put(id, Integer.valueOf(value));
    }

    public void addDefaultLineColor(String entry) {
        this.borderColors.add(entry);
    }

    public void addDefaultFillColor(String entry) {
        this.fillColors.add(entry);
    }

    private String[] labelTexts = null;
    private Color[] labelColors = null;
    private String[] altLabelTexts = null;
    private Color[] altLabelColors = null;
    private String[] docLabelTexts = null;
    private Color[] docLabelColors = null;

    /**
     * useLabels, clearLabels: the page labels and their colours, and those of the thumbnails.
     */
    public void setLabels(String[] texts, Color[] colors, String[] altTexts, Color[] altColors) {
        this.labelTexts = texts;
        this.labelColors = colors;
        this.altLabelTexts = altTexts;
        this.altLabelColors = altColors;
        this.document.setHighlights(texts, colors, altTexts, altColors);
    }

    /**
     * The page and thumbnail labels and their colours the parameters give (pagelabel, thumblabel).
     */
    public void setLabelColors(String[] texts, Color[] colors, String[] altTexts, Color[] altColors) {
        setLabels(texts, colors, altTexts, altColors);
    }

    /**
     * useDocLabels, clearDocLabels: the labels of the document list.
     */
    public void setDocLabels(String[] texts, Color[] colors) {
        this.docLabelTexts = texts;
        this.docLabelColors = colors;
        this.document.setSearchColors(texts, colors);
    }

    public void setExtraLabelColors(String[] texts, Color[] colors) {
        setDocLabels(texts, colors);
    }

    /**
     * showAnnotationToolbar.
     */
    public void requestGridChange(boolean shown) {
        setPropertyFlag(DocumentFlags.SHOW_ANNOTATION_TOOLBAR, shown);
        refreshButtons();
    }

    /**
     * isAnnotationToolbar.
     */
    public boolean hasChanges() {
        return isOptionSet(DocumentFlags.SHOW_ANNOTATION_TOOLBAR);
    }

    /**
     * setImageToolbarCollapsed.
     */
    public void requestSetFlag(boolean collapsed) {
        setPropertyFlag(DocumentParameters.imageToolbarCollapsed, collapsed);
        refreshButtons();
    }

    /**
     * setViewToolbarCollapsed.
     */
    public void requestLayerChange(boolean collapsed) {
        setPropertyFlag(DocumentParameters.viewToolbarCollapsed, collapsed);
        refreshButtons();
    }

    /**
     * The pages chosen for colour separation (the page indices of the document list).
     */
    public void setPageColorsArray(int[] pages) {
        ImagePanel panel = getDocument();
        for (int i = 0; panel != null && pages != null && i < pages.length; i++) {
            panel.selectColor(pages[i]);
        }
    }

    /**
     * No page is chosen for colour separation; null clears every page.
     */
    public void clearPageColors(int[] pages) {
        ImagePanel panel = getDocument();
        if (panel == null) {
            return;
        }
        if (pages == null) {
            for (int page = 1; page <= getPageRotation(); page++) {
                panel.deselectColor(page);
            }
        } else {
            for (int i = 0; i < pages.length; i++) {
                panel.deselectColor(pages[i]);
            }
        }
    }

    private final Vector errorLabels = new Vector();

    /**
     * An errorText entry.
     */
    public void setLabel3(String text) {
        this.errorLabels.addElement(text);
    }

    // ------------------------------------------------------------------------------------------
    // What the document view asks and tells while it opens, shows and closes a document
    // ------------------------------------------------------------------------------------------

    private String redactionUrl = null;
    private Point lastClick = null;

    /**
     * The document view is about to open a document.
     */
    public void reinitialize() {
        this.searchText = null;
        this.searchTerm = null;
        this.searchIndex = -1;
        this.thumbSearchIndex = -1;
        this.documentReady = false;
    }

    public void setSourceObject(Object source) {
        this.lastSource = source;
    }

    /**
     * What the control server (controlServletUrl) does for this viewer: made on the first open
     * once the address is set, which lowers GeneralUtil's cm flag; asked for each opened
     * document's properties.
     */
    private ServerEnvironment serverEnvironment = null;

    public ServerEnvironment getServerEnvironment() {
        return this.serverEnvironment;
    }

    /**
     * Runs the conversations of this viewer (openConversation), their definitions read from
     * conversationPath; made by the first one.
     */
    private LocalConversationHandler conversationHandler = null;

    /**
     * A completed conversation leaves its answers in the store, one entry a question.
     */
    private final CorrespondenceListener conversationListener = new CorrespondenceListener() {
        public void correspondenceUpdate(Item item) {
            if (item.getIndex() == 8) {
                MultiValueMap2 answers = getStore(true);
                for (Iterator i = item.getContext().getDocument().getPages().iterator(); i.hasNext();) {
                    Section section = (Section) i.next();
                    answers.remove(section.getTitle());
                    for (Iterator f = section.getItems().iterator(); f.hasNext();) {
                        answers.add(section.getTitle(), ((Field2) f.next()).getValue2());
                    }
                }
            }
        }
    };

    /**
     * Shows the form of the conversation conversationId for the document source; the control
     * server, when there is one, answers its dynamic questions.
     */
    public Context openConversation(String conversationId, Object source) throws LocalizedException {
        if (this.conversationHandler == null) {
            this.conversationHandler = new LocalConversationHandler(this.name);
        }
        this.conversationHandler.register(this.serverEnvironment);
        return this.conversationHandler.submit(conversationId, this.name + ":" + source, 0, this.conversationListener, this.name);
    }

    /**
     * The document view opened source at page; the popup's page items follow, and the
     * annotations that come with it load next.
     */
    public void loadDocument(Object source, int page, boolean autoLoad) {
        this.lastSource = source;
        this.lastPage = page;
        this.sourceLoaded = true;
        if (this.serverEnvironment == null && !GeneralUtil.isEmpty(getSetting(DocumentParameters.CONTROL_SERVLET_URL))) {
            GeneralUtil.setCmFlag(false);
            this.serverEnvironment = new ServerEnvironment(this);
        }
        if (this.serverEnvironment != null) {
            this.serverEnvironment.loadDocProps(source);
        }
        if (!GeneralUtil.isEmpty(getSetting(DocumentParameters.openConversation))) {
            try {
                openConversation(getSetting(DocumentParameters.openConversation), source);
            } catch (Exception ex) {
                jiLogManager.handleException(this.name, ex);
            }
        }
        if (this.popupMenu != null) {
            this.popupMenu.buildColorItems();
            enableMenuItems();
        }
        if (this.annotationSource != null || this.annotationTemplate != null || !autoLoad) {
            loadAnnotations();
        } else if (autoLoad) {
            this.document.refreshAnnotations();
        }
    }

    public void onDocumentOpened() {
        this.documentReady = true;
        this.sourceLoaded = true;
        if (this.popupMenu != null) {
            this.popupMenu.buildColorItems();
            enableMenuItems();
        }
    }

    /**
     * With a document open every entry of the popup menu can be chosen (one that needs file
     * access where the popup allows it); until then the entries have their default states.
     */
    private void enableMenuItems() {
        for (int i = 0; i < this.popupMenu.getButtonCount(); i++) {
            this.popupMenu.setItemEnabled(this.popupMenu.getButton(i).id, true);
        }
    }

    /**
     * The page changed: the page controls follow.
     */
    public void refreshPageControls() {
        if (this.popupMenu != null) {
            this.popupMenu.refreshColorItems();
        }
    }

    /**
     * The page changed: the viewer is painted again.
     */
    public void scheduleRefresh2() {
        repaint();
    }

    /**
     * The annotations of page page are shown.
     */
    public void refreshAnnotationList(int page) {
        this.document.refreshAnnotations();
    }

    public void refreshDocument3() {
        this.document.repaintView();
    }

    /**
     * The separators of the popup menu are tidied after its entries changed.
     */
    public void updateSeparators() {
        if (this.popupMenu != null) {
            ViewerPopupMenu.removeDuplicateSeparators(this.popupMenu);
        }
    }

    /**
     * The popup menu, which the thumbnails show for a page.
     */
    public ViewerPopupMenu getEditMenu() {
        return this.popupMenu;
    }

    /**
     * -1 when addresses go through the streamer and are resolved before they open.
     */
    public int getClientMode() {
        return isOptionSet(DocumentParameters.STREAMER_ENABLED) ? -1 : 0;
    }

    /**
     * The address the server gives for the document.
     */
    public String getServerAddress() {
        return getSetting(DocumentParameters.STREAMER_URL);
    }

    /**
     * How the document is saved to the server: 0 a plain address, 1 a form post, 2 the servlet.
     */
    public int getUploadMode() {
        return this.saveMode;
    }

    public String getErrorViewer() {
        return getSetting(DocumentParameters.redirectOpenError);
    }

    public String getNotFoundViewer() {
        return getSetting(DocumentParameters.redirectNotFound);
    }

    public String getHtmlViewer() {
        return getSetting(DocumentParameters.routeHtmlTarget);
    }

    public String getXmlViewer() {
        return getSetting(DocumentParameters.routeXmlTarget);
    }

    /**
     * Whether a document of type type goes to the browser as HTML.
     */
    public boolean isHtmlType(String type) {
        return isOptionSet(DocumentParameters.routeHtml) && type != null && type.toLowerCase().indexOf("html") >= 0;
    }

    public boolean isXmlType(String type) {
        return isOptionSet(DocumentParameters.routeXml) && type != null && type.toLowerCase().indexOf("xml") >= 0;
    }

    /**
     * Errors opening a document are thrown on rather than shown when the viewer does not report
     * errors.
     */
    public boolean isStrictErrors() {
        return !this.errorHandling;
    }

    public boolean reportsErrors() {
        return this.errorHandling;
    }

    public boolean isDialogSuppressed() {
        return this.headless;
    }

    /**
     * The address redactions are burnt through.
     */
    public void setRedactionUrl(String url, boolean resolved) {
        this.redactionUrl = url;
    }

    /**
     * The hyperlink of the document (setHyperlink, clearHyperlink).
     */
    private URL hyperlink = null;
    private boolean hyperlinkSameWindow = false;
    private AppletContext hyperlinkContext = null;

    public void openLink(URL link, AppletContext context, boolean sameWindow) {
        this.hyperlink = link;
        this.hyperlinkSameWindow = sameWindow;
        this.hyperlinkContext = context;
    }

    public Object getLinkUrl() {
        return this.hyperlink;
    }

    /**
     * showContents: each address is shown by the browser, in a new window unless sameWindow.
     */
    public void showContents(URL[] urls, AppletContext context, boolean newWindow) {
        for (int i = 0; urls != null && i < urls.length; i++) {
            showContent(urls[i], context, newWindow);
        }
    }

    public void showContent(URL url, AppletContext context, boolean newWindow) {
        if (url != null && context != null) {
            if (newWindow) {
                context.showDocument(url, "_blank");
            } else {
                context.showDocument(url);
            }
        }
    }

    /**
     * A click on a link of the document: the browser that setHyperlink named shows the address
     * the click gives, or the document's hyperlink when it gives none.
     */
    public void handleAction(Object detail) {
        URL link = this.hyperlink;
        try {
            if (detail instanceof URL) {
                link = (URL) detail;
            } else if (detail != null && GeneralUtil.isValidUrl(detail.toString())) {
                link = new URL(detail.toString());
            }
        } catch (java.net.MalformedURLException e) {
            jiLogManager.handleException(this.name, e);
        }
        showContent(link, this.hyperlinkContext, !this.hyperlinkSameWindow);
    }

    /**
     * Whether the document can be edited: editing is allowed and not locked.
     */
    public boolean isEditable() {
        return this.document.isEditable();
    }

    public boolean isEditable3() {
        return isOptionSet(DocumentParameters.editingAllowed);
    }

    /**
     * Whether editing is locked (the image toolbar greys its edit buttons).
     */
    public boolean isLocked2() {
        return isOptionSet(DocumentParameters.editingLocked);
    }

    /**
     * Whether changes to the document are tracked, so it asks to be saved.
     */
    public boolean isChangeTrackingEnabled() {
        return !isLocked2();
    }

    /**
     * Whether the viewer runs in its compact viewer mode (the viewerMode option).
     */
    public boolean isCompactMode() {
        return isOptionSet(DocumentParameters.viewerMode);
    }

    /**
     * Whether the navigation strip shows: it does with the status bar.
     */
    public boolean isDisplayAll() {
        return isShown("statusBar");
    }

    /**
     * Whether two pages show side by side.
     */
    public boolean isDoubleSided() {
        return this.document.isSpread();
    }

    public boolean isSinglePage() {
        return this.document.isSinglePage();
    }

    /**
     * Whether the document list may be filtered.
     */
    private boolean filterEnabled = false;
    private Hashtable semiTransparent = new Hashtable();
    private String filterText = null;

    /**
     * setRedactionIsSemiTransparent.
     */
    public void setFilterEnabled(boolean enabled) {
        this.filterEnabled = enabled;
        this.document.repaintView();
    }

    public boolean isFilterEnabled() {
        return this.filterEnabled;
    }

    /**
     * setAnnotationsSemiTransparent: annotations of type name are drawn semi-transparent.
     */
    public void setAnnotationsSemiTransparent(boolean semi, String name) {
        this.semiTransparent.put(name, semi ? Boolean.TRUE : Boolean.FALSE);
        this.document.repaintView();
    }

    public boolean isSemiTransparent(String name) {
        Object value = this.semiTransparent.get(name);
        return value != null && ((Boolean) value).booleanValue();
    }

    /**
     * setDocumentId: the id the document has for the page script.
     */
    public void setFilterText(String id) {
        this.filterText = id;
    }

    /**
     * getDocumentId.
     */
    public String getFilterText() {
        return this.filterText;
    }

    /**
     * Whether the view renders before the whole page has arrived (finishRenderingOnFastClose).
     */
    public boolean isFinishRenderingOnClose() {
        return isOptionSet(DocumentFlags.FINISH_RENDERING_ON_FAST_CLOSE);
    }

    /**
     * Whether the document cache (ACM) is in use.
     */
    public boolean hasAcmCache() {
        return isOptionSet(DocumentParameters.ACMEnabled);
    }

    /**
     * Whether an applet takes the viewer's events.
     */
    public boolean hasActionTarget() {
        return this.sink != null;
    }

    public boolean isTrusted() {
        return GeneralUtil.isCacheHit(this.name);
    }

    /**
     * The open document, or null while none is open: its source.
     */
    public Object getContext() {
        return this.document.getSource();
    }

    /**
     * The page label of page page, or its number when it has none.
     */
    public String getLabelFor(int page, Object unused) {
        String label = this.document.getLabel(page);
        return label != null ? label : String.valueOf(page);
    }

    /**
     * The page canvas of the open document: the ImagePanel the document view shows it in.
     */
    public ImagePanel getDocument() {
        Component[] children = this.document.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof ImagePanel) {
                return (ImagePanel) children[i];
            }
            if (children[i] instanceof PagedImageView && ((PagedImageView) children[i]).getDelegate() instanceof ImagePanel) {
                return (ImagePanel) ((PagedImageView) children[i]).getDelegate();
            }
        }
        return null;
    }

    /**
     * The canvas the search box marks its hits on.
     */
    public ImagePanel getCanvas() {
        return getDocument();
    }

    /**
     * A description of the viewer for the trace report.
     */
    public String describeState() {
        return "name=" + this.name + " ready=" + this.ready + " loaded=" + isLoaded() + " page=" + getCurrentPage4() + "/"
                + getPageRotation() + " zoom=" + getZoom() + " stopped=" + this.stopRequested + " closed=" + this.closed;
    }

    /**
     * The status code the applet sets: 0 clears the status.
     */
    public void setStatus(int status) {
        if (status == 0) {
            setStatusText(null);
        }
    }

    // ------------------------------------------------------------------------------------------
    // The annotation job (AnnotationJob) and the annotation data the document view loads
    // ------------------------------------------------------------------------------------------

    /**
     * True while the viewer closes or reopens its document, when no annotation is made.
     */
    public boolean isSameDocument() {
        return isClosing();
    }

    /**
     * The viewer is busy with an annotation (true) or free again (false).
     */
    public void setState(boolean busy) {
        this.annotationState = busy;
    }

    /**
     * Whether new text annotations take the small fonts: they do in compact mode.
     */
    public boolean getFontSettings() {
        return isCompactMode();
    }

    /**
     * Whether the page shown is turned a quarter or three quarters round.
     */
    public boolean isRotated() {
        return getRotation() % 180 != 0;
    }

    /**
     * Where an annotation from source starts when the command gives no point: the last point
     * clicked, else the middle of the view.
     */
    public Point locate(String source) {
        return this.lastClick != null ? new Point(this.lastClick) : new Point(getWidth() / 2, getHeight() / 2);
    }

    /**
     * The user places a stamp (AnnotationJob: a stamp without text), starting at where.
     */
    public void startAt(Point where, int keyFlags) {
        startDrawingAt(where, 9, keyFlags);
    }

    /**
     * The user draws a redaction polygon (AnnotationJob: a redaction at a point, without text),
     * starting at where.
     */
    public void startPolygonAt(Point where, int keyFlags) {
        startDrawingAt(where, 12, keyFlags);
    }

    /**
     * The view starts drawing an annotation of type (AnnotationParser.typeKeyword) as it does for
     * the other types, from where: the point locate gives from then on.
     */
    private void startDrawingAt(Point where, int type, int keyFlags) {
        if (where != null) {
            this.lastClick = new Point(where);
        }
        if (!this.document.addTextAnnotation(type, null, null, null, FontFactory.getFont(getFontSettings(), isRotated()),
                FontFactory.getFontSize(getFontSettings(), isRotated()), keyFlags, null, null, null, null)) {
            onAnnotationFailure();
        }
    }

    /**
     * The panel an annotation is drawn on while the page is fitted to the window.
     */
    public void createOverlay() {
        this.overlay = new ImagePanel(this, this.document, this.name, true, false, false);
    }

    public void onAnnotationFailure() {
        this.annotationState = false;
        this.annotationError = "annotation failed";
        jiLogManager.logText(this.name, "Annotation failed");
    }

    public boolean isAnnotationMode() {
        return hasEditRights();
    }

    /**
     * Whether the document has annotations (the zoom keys need them).
     */
    public boolean isAnnotationRefSet() {
        return this.document.getAnnotationCount() > 0;
    }

    /**
     * The annotations of the open document, or null while none were loaded.
     */
    public AnnotationSet getAnnotationSet() {
        return this.annotations;
    }

    /**
     * The annotations of the open document under their keys, in the order of the keys.
     */
    public SortedAnnotationList getAnnotationList() {
        SortedAnnotationList list = new SortedAnnotationList(this.name);
        for (int i = 0; this.annotations != null && i < this.annotations.size(); i++) {
            list.put(this.annotations.get(i).getKey(), this.annotations.get(i));
        }
        return list;
    }

    /**
     * The report on the annotations, for the document info.
     */
    public AnnotationReport getAnnotations() {
        return new AnnotationReport();
    }

    /**
     * The report on the annotations of the open document: a line for each type of annotation
     * there is, its name and how many.
     */
    public class AnnotationReport {
        public String getReport() {
            StringBuffer report = new StringBuffer();
            AnnotationSet set = DocumentViewer.this.annotations;
            for (int type = 1; set != null && type <= 14; type++) {
                int count = 0;
                for (int i = 0; i < set.size(); i++) {
                    if (set.get(i).getAnnotationType() == type) {
                        count++;
                    }
                }
                if (count > 0) {
                    report.append(AnnotationParser.typeName(type, DocumentViewer.this.name)).append(" = ").append(count)
                            .append('\n');
                }
            }
            return report.toString();
        }
    }

    /**
     * The annotation file whose annotations wait to be saved, or null.
     */
    public Object getPendingAnnotation() {
        return hasPendingChanges() ? this.annotationSource : null;
    }

    // ------------------------------------------------------------------------------------------
    // The annotations of the open document: read with AnnotationParser, written with
    // AnnotationWriter, shown by the document view
    // ------------------------------------------------------------------------------------------

    private AnnotationSet annotations = null;
    private ViewerHost annotationHost = null;

    /**
     * The viewer's side of AnnotationHost, which the parser and the annotation factory work
     * through.
     */
    public AnnotationHost getAnnotationHost() {
        if (this.annotationHost == null) {
            this.annotationHost = new ViewerHost();
        }
        return this.annotationHost;
    }

    private AnnotationSet annotations() {
        if (this.annotations == null) {
            this.annotations = new AnnotationSet(this.name);
        }
        return this.annotations;
    }

    /**
     * The annotations of the template and of the annotation file, as far as they are given,
     * become the viewer's annotations and the view shows them.
     */
    private void loadAnnotations() {
        this.annotations = new AnnotationSet(this.name);
        addAnnotations(this.annotationTemplate, true);
        addAnnotations(this.annotationSource, false);
        showAnnotations(false);
    }

    private void addAnnotations(Object source, boolean template) {
        if (source == null) {
            return;
        }
        try {
            java.io.InputStream in = source instanceof URL ? ((URL) source).openStream()
                    : GeneralUtil.isValidUrl(source.toString()) ? new URL(source.toString()).openStream()
                    : new java.io.FileInputStream(source.toString());
            Object[] lines = readList(in);
            String[] text = new String[lines.length];
            System.arraycopy(lines, 0, text, 0, lines.length);
            AnnotationList list = parse(text);
            for (int i = 0; list != null && i < list.size(); i++) {
                if (template) {
                    ((Annotation) list.get(i)).setTemplate(true);
                }
                this.annotations.add(list.get(i));
            }
        } catch (Exception e) {
            jiLogManager.handleException(this.name, e);
            this.annotationError = e.getMessage();
        }
    }

    /**
     * Annotations in the annotation text format, or null when none parses.
     */
    private AnnotationList parseText(String text) {
        try {
            return text == null ? null : parse(text.split("\r\n|\r|\n"));
        } catch (Exception e) {
            jiLogManager.handleException(this.name, e);
            this.annotationError = e.getMessage();
            return null;
        }
    }

    private AnnotationList parse(String[] lines) throws Exception {
        AnnotationHost host = getAnnotationHost();
        String user = host.getUserName();
        AnnotationParser parser = new AnnotationParser(this.name, host.getSecurityModel(), user, true, host, null, null);
        return parser.parseAnnotations(host, this, user, lines, true,
                isOptionSet(DocumentParameters.stampAnnotationResize), false);
    }

    /**
     * The annotations in the annotation text format, or null when there are none.
     */
    private static String write(Vector list) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            text.append(AnnotationWriter.write((Annotation) list.elementAt(i)));
        }
        return text.length() == 0 ? null : text.toString();
    }

    /**
     * Whether annotation a answers to filter: every annotation does to an empty filter; else
     * those the named filter of annotate.filter.FilterFactory accepts ("burn", "burnable",
     * "redacttypes", "editable", "all"), or those whose type keyword, type name, id or label the
     * filter is.
     */
    private boolean matches(Annotation a, String filter) {
        if (GeneralUtil.isEmpty(filter)) {
            return true;
        }
        if (annotate.filter.FilterFactory.isKnownName(filter.toLowerCase(java.util.Locale.ENGLISH))) {
            return annotate.filter.FilterFactory.create(getAnnotationHost(), filter).accepts(a);
        }
        return a.matchesType(filter) || a.matchesTypeName(filter) || filter.equals(a.getId())
                || filter.equalsIgnoreCase(a.getLabel());
    }

    /**
     * The annotations that answer to filter on page page (from 1), or on every page when page is
     * 0 or less.
     */
    private Vector find(String filter, int page) {
        Vector found = new Vector();
        AnnotationSet set = annotations();
        for (int i = 0; i < set.size(); i++) {
            Annotation a = set.get(i);
            if ((page <= 0 || a.getPage(-1) == page) && matches(a, filter)) {
                found.addElement(a);
            }
        }
        return found;
    }

    /**
     * Drops the annotations of gone; true when there were any.
     */
    private boolean remove(Vector gone) {
        if (gone.isEmpty()) {
            return false;
        }
        Vector kept = find(null, 0);
        kept.removeAll(gone);
        setAnnotations(kept);
        showAnnotations(true);
        return true;
    }

    /**
     * The viewer's annotations become those of list, in the set the view holds.
     */
    private void setAnnotations(Vector list) {
        AnnotationSet set = annotations();
        boolean batch = set.setBatchMode(true);
        set.clear();
        for (int i = 0; i < list.size(); i++) {
            try {
                set.add((annotate.api.Annotation) list.elementAt(i));
            } catch (Exception e) {
                jiLogManager.handleException(this.name, e);
            }
        }
        set.endAdd();
        set.setBatchMode(batch);
    }

    /**
     * The view shows the viewer's annotations in place of those it had; dirty marks them changed.
     */
    private void showAnnotations(boolean dirty) {
        this.document.resetAnnotations();
        this.document.addAnnotation(annotations(), dirty);
    }

    /**
     * The viewer as the AnnotationHost of its annotations. The viewer cannot be the host itself:
     * getLocale, getZoom, getPageRotation, isPrintable and getSettings mean other
     * things on a viewer. Options are the viewer's; the user is the author, else the system user.
     */
    class ViewerHost implements AnnotationHost {
        private String author = null;
        private boolean admin = false;

        public ImageHandle getPageImage(int index) {
            final PageImage image = DocumentViewer.this.document.getPageImage(index);
            return image == null ? null : new ImageHandle() {
                public double getResolution() {
                    return image.getDpiX();
                }
            };
        }

        public String getLocale() {
            return Messages.languageFor(DocumentViewer.this.name);
        }

        public String getDocumentId() {
            return DocumentViewer.this.getDocumentId();
        }

        public DocumentParameters getSettings() {
            return DocumentViewer.this.getSettings();
        }

        public boolean isReadOnly() {
            return DocumentViewer.this.isRead();
        }

        public String getPath() {
            Object source = DocumentViewer.this.getCurrentSource();
            return source == null ? null : source.toString();
        }

        /**
         * Whether annotation data is hex-encoded (annotationUseEncoding).
         */
        public boolean isEncrypted() {
            return isOptionSet(DocumentParameters.annotationUseEncoding);
        }

        /**
         * Parse progress goes to the viewer, which hands it on to the document view.
         */
        public CompletionListener getEventQueue() {
            return DocumentViewer.this;
        }

        public String getAuthor() {
            return this.author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public Object getContext() {
            return DocumentViewer.this.getContext();
        }

        public Object getOwner() {
            return DocumentViewer.this;
        }

        public int getPageCount() {
            return DocumentViewer.this.getPageRotation();
        }

        /**
         * The angle of the page shown.
         */
        public int getPageRotation() {
            return DocumentViewer.this.getRotation();
        }

        public String getPageLabel(int index) {
            return getLabelFor(index + 1, null);
        }

        public boolean isSelectionActive() {
            return countSelected(getSelectedPages()) > 0;
        }

        public FontService getFontManager() {
            return FontManager.getInstance();
        }

        public String getFileName() {
            String path = getPath();
            return path == null ? null : path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        }

        public boolean isDisplayed() {
            return DocumentViewer.this.isShowing();
        }

        public boolean isPrinting() {
            return isPrinting2();
        }

        /**
         * No text substitutions: the viewer is given none.
         */
        public Renderer2 getViewport() {
            return null;
        }

        public AnnotationFactory getAnnotationFactory() {
            return AnnotationFactory.getInstance();
        }

        /**
         * The security dialog the securityDialogClass option names, or null when it names none
         * that loads.
         */
        public Exporter createAnnotation(String name, AnnotationHost host) {
            String className = getSetting(DocumentParameters.securityDialogClass);
            if (GeneralUtil.isEmpty(className)) {
                return null;
            }
            try {
                return (Exporter) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                jiLogManager.handleException(name, e);
                return null;
            }
        }

        /**
         * A message for the user: title, text, parent (the viewer unless a component is given),
         * position, help reference, listener and log name.
         */
        public void addEntry(String title, String text, Object parent, int position, String help,
                CompletionListener listener, String logName) throws Exception {
            MessageDialogs.showMessageAt(title, text, parent instanceof Component ? (Component) parent : DocumentViewer.this,
                    position, help, listener, logName);
        }

        public void reportError(Exception ex, String title, Object parent, int position, CompletionListener listener,
                String logName) {
            MessageDialogs.showExceptionAt(ex, title, parent instanceof Component ? (Component) parent : DocumentViewer.this,
                    position, listener, logName);
        }

        public boolean isSynchronized() {
            return isSaved();
        }

        public boolean isSaved() {
            return !hasPendingChanges();
        }

        public boolean isModified() {
            return hasPendingChanges();
        }

        /**
         * The page shown, from 1.
         */
        public int getSequence() {
            return getCurrentPage4();
        }

        /**
         * Nothing calls this (AnnotationDelegate.loadFont, its one caller, has none) and no class
         * implements FontContext, so there is no font context to hand out: null.
         */
        public FontContext loadFont(AnnotationHost annotationHost, String name, FontSpec spec, boolean render,
                CompletionListener onFontLoaded) {
            return null;
        }

        public boolean isLoaded() {
            return DocumentViewer.this.isLoaded();
        }

        public String getUserName() {
            return this.author != null ? this.author : System.getProperty("user.name");
        }

        public boolean isFocused() {
            return DocumentViewer.this.hasFocus();
        }

        public boolean isEditable() {
            return hasEditRights();
        }

        /**
         * Whether the annotations are saved by themselves (setAutoSave); the annotation filters
         * match their text strictly then.
         */
        public boolean isAutoSave() {
            return DocumentViewer.this.autoSave;
        }

        public boolean isLocked() {
            return isLocked2();
        }

        /**
         * The text an annotation must hold to pass the annotation filters: none.
         */
        public String getTag() {
            return null;
        }

        public boolean isRotated() {
            return DocumentViewer.this.isRotated();
        }

        public boolean isPrintable() {
            return canPrint();
        }

        public boolean isEnabled3() {
            return DocumentViewer.this.isEnabled();
        }

        public boolean getBooleanParam(BooleanOption option) {
            return isOptionSet(option);
        }

        public String lookupItem(StringOption option) {
            return getSetting(option);
        }

        public Color getColorParam(ColorOption option) {
            return DocumentConfig.getColorFor(DocumentViewer.this.name, option);
        }

        public int lookupInt(IntegerOption option) {
            return DocumentViewer.this.lookupInt(option);
        }

        public boolean isTrusted() {
            return DocumentViewer.this.isTrusted();
        }

        public void setDirty(boolean dirty) {
            DocumentViewer.this.setDirty(dirty);
        }

        public boolean isShowing() {
            return DocumentViewer.this.isShowing();
        }

        /**
         * The zoom in percent.
         */
        public int getZoom() {
            return (int) Math.round(DocumentViewer.this.getZoom() * 100.0D);
        }

        public String getSourceId() {
            return DocumentViewer.this.name;
        }

        /**
         * Annotation data comes in the server's format when a server system is set
         * (filenetSystem).
         */
        public boolean isServerFormat() {
            return DocumentViewer.this.lookupInt(DocumentParameters.filenetSystem) > 0;
        }

        public boolean isFileNet() {
            return isOptionSet(DocumentParameters.filenet);
        }

        public void setErrorMessage(String message) {
            DocumentViewer.this.annotationError = message;
        }

        public boolean isOrdinalNumbering() {
            return isOptionSet(DocumentParameters.RENUMBER_NOTES);
        }

        /**
         * Java 2D draws translucent annotations.
         */
        public boolean isTransparencySupported() {
            return true;
        }

        /**
         * Whether text annotations are scaled (annotationTextScale other than 1).
         */
        public boolean isScaleText() {
            return DocumentConfig.getDoubleFor(DocumentViewer.this.name, DocumentParameters.annotationTextScale) != 1.0D;
        }

        /**
         * A parsed list is always refreshed, which gives it the viewer's user.
         */
        public boolean isRefreshRequired() {
            return true;
        }

        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        public String getAnnotationDefaults() {
            return getSetting(DocumentParameters.annotationDefaults);
        }

        public String getDefaultsParameter() {
            return getSetting(DocumentParameters.annotationDefaults);
        }

        public String getSecurityUrl() {
            return getSetting(DocumentParameters.fnSecURL);
        }

        public int getSecurityModel() {
            return DocumentViewer.this.lookupInt(DocumentParameters.annotationSecurityModel);
        }

        /**
         * Burning is set up when a burn address is given.
         */
        public boolean isBurnConfigured() {
            return !GeneralUtil.isEmpty(getSetting(DocumentParameters.annotationBurnURL));
        }

        /**
         * Annotations are burnt by default when burnAnnotations switched burning on.
         */
        public boolean isBurnDefault() {
            return isOptionSet(DocumentParameters.ANNOTATION_BURNING);
        }

        public boolean isBurnAll() {
            return isOptionSet(DocumentParameters.burnAllAnnotations);
        }

        public boolean isBurnAllowed() {
            return isBurnConfigured();
        }

        public Component getParentComponent() {
            return DocumentViewer.this;
        }
    }

    /**
     * The document info: the description the page script gave.
     */
    public class DocumentInfo {
        public String getDescription() {
            return DocumentViewer.this.description;
        }
    }

    public DocumentInfo getDocumentInfo() {
        return new DocumentInfo();
    }

    // ------------------------------------------------------------------------------------------
    // What filters and decoders ask
    // ------------------------------------------------------------------------------------------

    private MultiValueMap2 store = null;

    /**
     * The data the server conversation keeps for the document; made when create is set.
     */
    public MultiValueMap2 getStore(boolean create) {
        if (this.store == null && create) {
            this.store = new MultiValueMap2();
        }
        return this.store;
    }

    /**
     * Whether an annotation overlay is in use.
     */
    public boolean hasOverlayMode() {
        return this.overlay != null;
    }

    /**
     * Whether the pages of the document are links to other documents.
     */
    public boolean hasPageLinks() {
        Object[] pages = this.document.getArguments();
        for (int i = 0; pages != null && i < pages.length; i++) {
            if (pages[i] instanceof ListItem) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the licence holds the professional edition.
     */
    public boolean hasPremiumAccess() {
        if (this.licence == null) {
            return false;
        }
        license.info.ModuleInfo info = this.licence.forContext(this.name).getInfo("pro");
        return info != null && info.isUsed();
    }

    /**
     * A viewer is a document interface, unless it shows nothing.
     */
    public boolean isDocumentUi() {
        return !this.headless;
    }

    /**
     * Whether work may run on threads of its own.
     */
    public boolean isMtEnabled() {
        return !isOptionSet(DocumentParameters.DISABLE_THREADING);
    }

    /**
     * True while no search runs, when the search field shows its hint.
     */
    public boolean isSearchEnabled() {
        return this.searchText == null;
    }

    // ------------------------------------------------------------------------------------------
    // The rest of the applet's start
    // ------------------------------------------------------------------------------------------

    private Vector bulkQueue = null;
    private boolean base64Supported = false;
    private boolean annotateMode = false;

    /**
     * createBulkJSQueue: events for the page script wait until executeBulkQueue.
     */
    public void createBulkQueue() {
        this.bulkQueue = new Vector();
    }

    /**
     * executeBulkJSQueue: the waiting events go to the applet.
     */
    public void executeBulkQueue(boolean finished) {
        Vector queue = this.bulkQueue;
        this.bulkQueue = null;
        for (int i = 0; queue != null && i < queue.size(); i++) {
            fireEvent((AppEvent) queue.elementAt(i));
        }
    }

    /**
     * The startupCommand parameter: command runs after delay milliseconds.
     */
    public void scheduleCommand(final String command, final int delay) {
        if (command == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(Math.max(delay, 0));
                } catch (InterruptedException e) {
                    return;
                }
                handleButton(command, 0, null, new ActionEvent(DocumentViewer.this, ActionEvent.ACTION_PERFORMED, command));
            }
        }, this.name + " startup command").start();
    }

    /**
     * The view starts loading the document it was given.
     */
    public void startLoading() {
        this.document.checkAndLoad();
    }

    public void setDirty(boolean dirty) {
        this.document.setModified(dirty);
    }

    /**
     * The layout follows the language: right to left for the languages written so.
     */
    public void changeLayout(String language) {
        java.util.Locale locale = new java.util.Locale(language);
        setLocale(locale);
        applyComponentOrientation(java.awt.ComponentOrientation.getOrientation(locale));
    }

    /**
     * The annotateMode parameter.
     */
    public void refreshAnnotateMode(boolean on) {
        this.annotateMode = on;
        updateToolbar(true);
    }

    /**
     * Nothing is painted while drawing is off.
     */
    public void setDrawingEnabled(boolean enabled) {
        setIgnoreRepaint(!enabled);
        this.document.setIgnoreRepaint(!enabled);
    }

    /**
     * The view forgets its state before the applet stops.
     */
    public void resetState(boolean keep, Object source, int index, boolean notify) {
        this.document.resetView();
    }

    public void setOverlayVisible(boolean visible) {
        if (this.overlay != null) {
            this.overlay.setVisible(visible);
        }
    }

    /**
     * setBase64Supported.
     */
    public void setWatermarkEnabled(boolean supported) {
        this.base64Supported = supported;
    }

    public String getVersionText(boolean withBuild) {
        return version.res.VersionInfo.getVersion(this.name, withBuild);
    }

    public String getCompanyText(boolean full) {
        return version.res.ProductMessages.vendorMessage(this.name);
    }

    /**
     * The copyright notice: messages 247 to 249 a line each (GeneralUtil.buildMessage), or only
     * the first without full.
     */
    public String getCopyrightText(boolean full) {
        return full ? GeneralUtil.buildMessage(this.name) : Messages.getMessage(247, this.name);
    }

    /**
     * The settings file the settingsFile parameter names: options as properties.
     */
    public void loadSettings(Object source) {
        java.util.Properties properties = new java.util.Properties();
        try {
            java.io.InputStream in = source instanceof URL ? ((URL) source).openStream()
                    : new java.io.FileInputStream(String.valueOf(source));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            jiLogManager.handleException(this.name, e);
            return;
        }
        if (this.settings != null) {
            this.settings.applyParameters(properties);
        }
    }

    /**
     * Without a settings file the options keep what the parameters gave them, and the buttons,
     * keys and menus are all on.
     */
    public void loadDefaultSettings() {
        resetSettings();
    }

    /**
     * Options as "name=value" entries separated by semicolons (the initialOptions option), read
     * into the viewer's options as parameters are.
     */
    public void applyOptions(String options, boolean initial) {
        if (options == null || this.settings == null) {
            return;
        }
        Hashtable values = new Hashtable();
        StringTokenizer st = new StringTokenizer(options, ";");
        while (st.hasMoreTokens()) {
            String entry = st.nextToken();
            int eq = entry.indexOf('=');
            if (eq > 0) {
                values.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
            }
        }
        this.settings.applyParameters(values);
    }

    /**
     * The interface settings go back to on.
     */
    public void resetSettings() {
        this.interfaceSettings.clear();
    }

    /**
     * The values of the document's form fields, by field name.
     */
    private Hashtable formValues = new Hashtable();

    /**
     * The form values start again: the form data applied next is kept for the form fields.
     */
    public void prepareForms() {
        this.formValues = new Hashtable();
    }

    /**
     * Form data (the formData parameter, or with stored the formData option): entries
     * "<field=value>" with the delimiters given; fields, entries "<field>", names the fields the
     * data may fill, every field when it is empty. A value given twice keeps the later one.
     */
    public void applyFormData(String data, String fields, String fieldDelimiter, String itemDelimiter,
            String choiceDelimiter, boolean stored) {
        if (GeneralUtil.isEmpty(data)) {
            return;
        }
        String[] names = GeneralUtil.isEmpty(fields) ? null
                : GeneralUtil.splitList("", fields + fieldDelimiter + itemDelimiter, fieldDelimiter, itemDelimiter);
        String[] entries = GeneralUtil.splitList("", data + fieldDelimiter + itemDelimiter, fieldDelimiter, itemDelimiter);
        for (int i = 1; i < entries.length; i++) {
            int sep = entries[i].indexOf(choiceDelimiter);
            String field = sep > 0 ? entries[i].substring(0, sep).trim() : null;
            if (field != null && (names == null || java.util.Arrays.asList(names).contains(field))) {
                this.formValues.put(field, entries[i].substring(sep + choiceDelimiter.length()));
            }
        }
    }

    /**
     * Quick start goes on once the document opens, where the native helper is there to do it:
     * without it (jiQuickStart.isEnabled false) there is nothing to launch.
     */
    public void launchQuickStart(boolean start, boolean openIssued, boolean launch) {
        jiQuickStart helper = this.applet != null ? this.applet.getQuickstart() : null;
        if (!start || !launch || helper == null || !jiQuickStart.isEnabled(this.name) || !helper.isLinkedToDll()) {
            if (jiLogManager.isTrace(1)) {
                jiLogManager.logText(this.name, "QuickStart Viewer: not launched");
            }
            return;
        }
        helper.start(openIssued, this.applet.isMainQuickstartWindow());
    }

    /**
     * The information window the info command shows; it is reused while it is open.
     */
    private app.graphic.GraphicObject infoWindow = null;

    /**
     * info: the report on the page shown, the document and its annotations, in its window.
     */
    public void showInfo() {
        this.infoWindow = this.document.buildReport(this, this.lastSource == null ? null : this.lastSource.toString(), true,
                this.infoWindow, getCurrentPage4() - 1);
    }

    /**
     * about: the licence report of the licence store, with the diagnostic report and the licence
     * data as its details.
     */
    public void showAbout() {
        final DocumentStore store = app.util.Environment.getLicense(this.name);
        ji.fileio.ModuleInfo licence = new ji.fileio.ModuleInfo() {
            public String getType() {
                return String.valueOf(store.getType());
            }

            public String getName() {
                return store.getCompany();
            }

            public String getPath() {
                return GeneralUtil.getLicenseFileName(DocumentViewer.this.name);
            }

            public String getKey() {
                return store.getNumber();
            }

            public String getTitle() {
                return store.getLicenseDescription();
            }

            /**
             * Without a licence the store holds only what the product ships: the report shows its
             * notice.
             */
            public boolean isReadOnly() {
                return store.getNumber() == null;
            }

            public boolean isHidden() {
                return false;
            }

            public license.info.ModuleInfo getInfo(String path) {
                return store.getInfo(path);
            }

            public String[] getNames() {
                return store.getModuleNames();
            }
        };
        String report = new license.info.LicenseTextBuilder(this.name, "", "\n", "", "\n", "\n").buildReport(
                version.res.ProductMessages.messageFor(this.name), getCompanyText(true), getCopyrightText(true), licence,
                getVersionText(true));
        String details = GeneralUtil.buildDiagnosticReport(this.name) + "\n"
                + license.info.LicenseDtoFactory.create(licence.getPath(), store);
        MessageDialogs.showMessageWithDetails(Messages.get(552, this.name), report, this, null, this, this.name, details,
                false);
    }

    /**
     * showImageBackColorDialog: the colour the user picks becomes the image background colour.
     */
    public void showImageBackColorDialog() {
        Color color = MessageDialogs.chooseColor(Messages.get(167, this.name), this, this, null, false, false, false,
                false, this.name);
        if (color != null) {
            setBackgroundColor(color);
        }
    }

    /**
     * showImageForeColorDialog: the colour the user picks becomes the image foreground colour.
     */
    public void showImageForeColorDialog() {
        Color color = MessageDialogs.chooseColor(Messages.get(168, this.name), this, this, null, false, false, false,
                false, this.name);
        if (color != null) {
            setForegroundColor(color);
        }
    }

    /**
     * The moves, turns and steps the applet gives for the overlay or the background image.
     */
    private static class Adjustments {
        int count;
        int[] x;
        int[] y;
        double[] rotations;
        Point[] origins;
        double[] degrees;
        int[] steps;
        int[] units;
        int[] rotationUnits;
        boolean[] rotationFlags;

        Adjustments(int count, int[] x, int[] y, double[] rotations, Point[] origins, double[] degrees, int[] steps,
                int[] units, int[] rotationUnits, boolean[] rotationFlags) {
            this.count = count;
            this.x = x;
            this.y = y;
            this.rotations = rotations;
            this.origins = origins;
            this.degrees = degrees;
            this.steps = steps;
            this.units = units;
            this.rotationUnits = rotationUnits;
            this.rotationFlags = rotationFlags;
        }
    }

    private Adjustments overlayAdjustments = null;
    private Adjustments backgroundAdjustments = null;

    public void setOverlayAdjustments(int count, int[] x, int[] y, double[] rotations, Point[] origins, double[] degrees,
            int[] steps, int[] units, int[] rotationUnits, boolean[] rotationFlags) {
        this.overlayAdjustments = new Adjustments(count, x, y, rotations, origins, degrees, steps, units, rotationUnits,
                rotationFlags);
        this.document.repaintView();
    }

    public void setBackgroundAdjustments(int count, int[] x, int[] y, double[] rotations, Point[] origins,
            double[] degrees, int[] steps, int[] units, int[] rotationUnits, boolean[] rotationFlags) {
        this.backgroundAdjustments = new Adjustments(count, x, y, rotations, origins, degrees, steps, units,
                rotationUnits, rotationFlags);
        this.document.repaintView();
    }

    // ------------------------------------------------------------------------------------------
    // Listeners
    // ------------------------------------------------------------------------------------------

    /**
     * Commands of the popup menu and the toolbars.
     */
    public void actionPerformed(ActionEvent e) {
        handleButton(e.getActionCommand(), e.getModifiers(), null, e);
    }

    /**
     * Check items of the popup menu act as their command.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() instanceof java.awt.MenuItem) {
            String command = ((java.awt.MenuItem) e.getSource()).getActionCommand();
            handleButton(command, 0, null, new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, command));
        }
    }

    /**
     * The search box: a text searches, 1 and 5 end the search, 2 and 3 (Down and Up pressed) step
     * to the next and the previous hit as nextFindResult and prevFindResult do, 4 opens the menu
     * at its button.
     */
    public void onClick(ClickEvent e) {
        if (e.getLocation() != null) {
            this.lastClick = e.getLocation();
        }
        if (e.getLabel() != null) {
            search(e.getLabel(), this.matchCase, false, false);
        } else if (e.getIndex() == 1 || e.getIndex() == 5) {
            clearSearchResults();
        } else if ((e.getIndex() == 2 || e.getIndex() == 3) && e.isForced()) {
            navigateNext(e.getIndex() == 3, true);
            navigateNext(e.getIndex() == 3, false);
        } else if (e.getIndex() == 4 && this.popupMenu != null && e.getLocation() != null && isShowing()) {
            Point origin = getLocationOnScreen();
            this.popupMenu.show(this, e.getLocation().x - origin.x, e.getLocation().y - origin.y);
        }
    }

    /**
     * Progress and completion news goes on to the document view, once.
     */
    public void onCompletion(Event2 e) {
        if (!e.wasHandledBy(this)) {
            e.markHandledBy(this);
            this.document.onCompletion(e);
        }
    }

    /**
     * News of the page count: the page controls follow, once the view counts the pages (a
     * decoder tells of its pages before the view has the first).
     */
    public void onDataChanged(DataEvent e) {
        if (getPageRotation() == 0) {
            return;
        }
        if (this.popupMenu != null) {
            this.popupMenu.buildColorItems();
        }
        refreshPageControls();
    }
}
