package app.document;

import java.awt.Color;
import java.awt.Frame;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.Properties;

import app.util.GeneralUtil;
import app.util.PlatformInfo;
import app.util.PrintDelegate;
import app.util.SyncBoolean;
import app.util.SystemInfo;
import ji.v1event.ActionHandlerListener;
import ji.v1event.CompletionListener;
import ji.v1event.NavigationListener;

import valritor.logging.jiLogManager;

public class DocumentView extends ji.v1base.ViewBase implements CompletionListener, ActionHandlerListener, ji.v1event.ViewListener, ji.v1event.PageListener, ActionListener, ji.v1event.StatusListener, NavigationListener {
    public Object source = null;
    final boolean trace = false;
    public ji.fileio.FileHandle reader = null;
    public ji.fileio.FileHandle writer = null;
    public ji.filter.DocumentFilter filter = null;
    public ji.filter.DocumentFilter secondaryFilter = null;
    public static ji.fileio.FileHandle sharedStream = null;
    public app.awt.ViewArea mainPanel;
    public app.net.LinkResolver linkResolver = null;
    public boolean nativePrintUsed = false;
    private boolean systemPrintOnly = false;
    public app.image.ImagePanel printZone = null;
    public app.image.ImagePanel overlayZone = null;
    public boolean printFromView = false;
    public boolean aborted = false;
    public Object[] arguments = null;
    public Object[] zones = null;
    private boolean busy3 = false;
    private boolean cancelled2 = false;
    private Rectangle bounds = new Rectangle(0, 0, 0, 0);
    private int lastPage;
    private app.awt.ViewArea canvas;
    private int dpiX = 30;
    private int dpiY = 30;
    private image.api.ImageViewer renderer = null;
    private DocumentState documentState = null;
    private int selectedIndex = -1;
    private app.awt.ViewArea scrollPane;
    private boolean autoFit = false;
    private boolean autoRotate = false;
    private ji.fileio.CacheDirectory cacheDirectory = null;
    private boolean closing = false;
    private boolean inModeSwitch = false;
    private boolean generateEnabled = false;
    private String jobName = null;
    private boolean antialias = false;
    private boolean backToPages = false;
    private boolean centred = false;
    private boolean barVisible = false;
    private DocumentViewer viewer = null;
    private PrintTask printTask = null;
    private NativePrintTask nativePrintTask = null;
    private static app.image.PrintContext sharedPrintContext = null;
    private PrintDelegate printDelegate = null;
    private int copyCount = 1;
    private boolean annotating = false;
    private Object lastResult = null;
    private Object lastError = null;
    private NamedTask printThread = null;
    private boolean acceleratorOn = false;
    private boolean nativePrintActive = false;
    private boolean acceleratorChecked = false;
    private boolean firstPrint = false;
    private boolean showPrintHint = true;
    private boolean frozen = false;
    private boolean nativePrintAvailable = false;
    private ji.ext.ExtensionLoader extension = null;
    private int marginTop = 0;
    private boolean printStarted = false;
    private boolean collateCopies = true;
    private String headerText = null;
    private String footerText = null;
    private boolean allowSpool = true;
    private boolean allowPrintFallback = true;
    private String annotationName = null;
    private app.awt.LoggingThread currentRunnable = null;
    private Thread pageThread = null;
    public String documentName = null;
    public String configName = null;
    private static int instanceCount = 0;
    private ji.fileio.FileHandle fallbackSource = null;
    private String title = null;
    private boolean colorMode = false;
    private boolean keepViewer = false;
    private boolean overlayAttached = false;
    private boolean extensionsEnabled = true;
    private RenderLoop layoutTask = null;
    private int currentPageIndex = -1;
    private ji.fileio.SettingsStore hintStore = null;
    private ji.v1event.EventSource eventSource = null;
    private boolean clipboardBusy = false;
    private boolean clipboardFailed = false;
    private boolean clipboardReady = false;
    private ji.ext.ClipboardExtension clipboardBridge = null;
    private String printTitle = null;
    private int thumbnailZoom = 0;
    private boolean thumbnailZoomFlag = false;
    private String customMeta = null;
    Object cachedPage = null;
    app.image.ImagePanel thumbnailZone = null;
    boolean thumbnailsEnabled = false;

    private class NamedTask extends app.awt.LoggingThread {
        String name = null;

        public NamedTask(String name, Runnable runnable) {
            super(name, runnable);
            this.name = name;
        }

        public boolean isReady() {
            // Ready only when the viewer state stored under this thread's name has its flag set.
            if (GeneralUtil.isFlagSet(DocumentViewer.getState(name))) {
                return true;
            }
            return false;
        }
    }

    class RenderLoop implements Runnable {
        private SyncBoolean lock = new SyncBoolean(true, false);

        public void run() {
            boolean alreadyRunning = false;
            try {
                synchronized (lock) {
                    // Only one layout pass runs at a time. A second call returns at once, and
                    // alreadyRunning stops its finally block from clearing the flag that the
                    // running pass still owns.
                    if (lock.getValue()) {
                        alreadyRunning = true;
                        return;
                    }
                    lock.setValue(true);
                }
                try {
                    DocumentView.this.beginLayoutPass();
                    // Keeps polling while layoutLock holds, the layout is not cancelled and it is
                    // still active. Each round sleeps, then lays out again only if the size
                    // changed.
                    while (DocumentView.this.layoutLock.getValue() && !DocumentView.this.layoutCancelled && DocumentView.this.isLayoutActive()) {
                        valritor.util.StringUtil.sleepWithLog(35, 130, DocumentView.this.documentName);
                        DocumentView.this.layoutIfResized();
                    }
                } catch (Exception ignored) {
                } finally {
                    // endLayoutPass always follows beginLayoutPass, even when the loop throws. The
                    // exception itself is swallowed.
                    DocumentView.this.endLayoutPass();
                }
            } finally {
                if (!alreadyRunning) {
                    lock.setValue(false);
                }
            }
        }

        public boolean isRunning() {
            return lock.getValue();
        }
    }

    private interface Task extends Runnable {
        void begin();

        void finish();
    }

    class RepaintLoop implements Runnable {
        boolean pending = false;

        public void requestRepeat() {
            pending = true;
        }

        public void run() {
            try {
                // Set before the loop so that at least one repaint pass always runs. A
                // requestRepeat call made during a pass sets the flag again and adds one more pass
                // in this loop rather than starting a second loop.
                pending = true;
                while (pending && !DocumentView.this.destroyed) {
                    // Cleared before the pass, not after it, so a request that arrives while
                    // repainting is not lost.
                    pending = false;
                    DocumentView.this.prepareRepaint();
                    DocumentView.this.repaintPages(true);
                    DocumentView.this.finishRepaint();
                }
            } catch (Exception e1) {
                jiLogManager.handleException(DocumentView.this.documentName, e1);
            } finally {
                // Runs even after an exception. Clearing the field lets the next repaint request
                // start a new loop.
                DocumentView.this.repaintLoop = null;
            }
        }
    }

    private class FlagPair {
        public boolean primary = false;
        public boolean secondary = false;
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
            if (!GeneralUtil.isFeatureEnabled("Print Accelerator", documentName)) {
                acceleratorOn = false;
            }
            if (acceleratorOn) {
                if (printDelegate == null) {
                    if (extension == null) {
                        extension = new ji.ext.ExtensionLoader(documentName);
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
            new app.awt.LoggingThread(documentName, new PrintRunner(allPages, numSelected, pages, false, false, viewer, collate)).start();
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
            if (!GeneralUtil.isEmptyText(clipTextData)) {
                clipboardText = toLocalLineEnds(clipTextData);
            }
        }
        return clipboardText;
    }

    private final void copyTextVia(DocumentViewer settings, ji.ext.ClipboardExtension clipboard, String text) {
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

    private final String readClipboardFrom(DocumentViewer settings, ji.ext.ClipboardExtension clipboard) {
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
            String cachePath = cacheDirectory.getCachePath();
            // The extension writes the clipboard into a cache file, which is read whole, decoded
            // with the platform charset and then deleted. Nothing is read when pasteToFile returns
            // false, and the result is then empty text.
            if (clipboard.pasteToFile(cachePath, documentName)) {
                ji.fileio.FileHandle stream = new ji.fileio.FileHandle(cachePath, false, false, 0, false, documentName);
                byte[] textData = new byte[(int) stream.length()];
                stream.read(textData);
                stream.close();
                data = new String(textData);
                ji.fileio.FileHandle.deleteFile(cachePath, documentName);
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

    /**
     * Returns false when the renderer is null or the check throws. isDuplexable follows the same
     * rule.
     */
    public boolean canPrint() {
        try {
            return renderer.canPrint();
        } catch (Exception e) {
            return false;
        }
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
        if (GeneralUtil.isEmptyText(printTitle)) {
            return version.res.ProductMessages.messageFor(documentName) + " " + getMessage(270);
        }
        return printTitle;
    }

    public final String getDisplayTitleWithCount(int numPages) {
        String pageTitle;
        if (GeneralUtil.isEmptyText(printTitle)) {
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
                thumbnailZone = new app.image.ImagePanel(viewer, this, documentName, true, true, false);
                thumbnailZone.setDocument(reader, pageImage.resolution, pageImage.resolution, pageImage.depth, arguments, arguments, false, filter, pageImage, mainPanel, linkResolver, null, source, renderer.getRenderState(), false);
                thumbnailZone.setShowName(false);
                if (thumbnailZoom > 0) {
                    thumbnailZone.setPageCount(thumbnailZoom, true);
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
                    ji.fileio.FileHandle.deleteFile(thumbnailZone.getPageFile(pageIndex), documentName);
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

    private final void printInternal(boolean allPages, int numSelected, boolean[] selection, boolean fromView, boolean collate, DocumentViewer settings, app.image.PrintContext context) {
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
            if (frame == null && !nativePrintActive && !systemPrintOnly) {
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
                if (getPageCount(true) > 1) {
                    if (numSelected > 0) {
                        jobTitle = getMessage(379);
                    } else if (allPages) {
                        jobTitle = getMessage(370);
                    } else {
                        jobTitle = getMessage(367) + " " + getCurrentPage() + getMessage(380) + " " + getPageCount(true);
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
                                    settings.applyPrintOption(!app.graphic.MessageDialogs.askYesNo(getMessage(636),
                                            getMessage(637) + "\n" + getMessage(638) + "\n" + getMessage(639) + "\n \n" + getMessage(640) + "\n"
                                            + getMessage(641) + "\n" + getMessage(642) + "\n \n" + getMessage(643) + "\n" + getMessage(644) + "\n \n"
                                            + getMessage(645) + "\n \n", viewer, this, documentName));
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
                    if (ViewerOptions.isSet(configName, ViewerOptions.SPOOL_TO_TEMP)) {
                        spoolDir = cacheDirectory.getTempDir();
                    }
                    if (settings.isTraceEnabled()) {
                        jiLogManager.logText(documentName, "Getting print job");
                    }
                    try {
                        settings.beginPrint();
                        boolean pickRange = false;
                        int fromPage = getCurrentPage();
                        int toPage = fromPage;
                        if (getPageCount(true) > 1) {
                            if (numSelected <= 0) {
                                if (allPages) {
                                    fromPage = 1;
                                    toPage = getPageCount(true);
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
                        if (PlatformInfo.isRestrictedMode(documentName) && !app.util.ConfigStore.getBoolean(ViewerOptions.PRINT_DIALOG_ALLOWED, documentName)) {
                            showDialog = false;
                        }
                        // nativePrintActive now reflects whether the native job started, which
                        // decides the path taken below.
                        nativePrintActive = printDelegate.startPrint(jobTitle, 0, 0, showDialog, PlatformInfo.getDefaultPrinter(documentName), settings.isOptionSet(ViewerOptions.PRINTER_OPTION), spoolDir, settings.isOptionSet(ViewerOptions.PAPER_OPTION), fromPage, toPage, app.util.ConfigStore.getBoolean(ViewerOptions.NATIVE_PRINT_FLAG, documentName));
                        // the user changed the page range in the native dialog
                        if (pickRange && (printDelegate.getFromPage() != fromPage || printDelegate.getToPage() != toPage)) {
                            selection = new boolean[getPageCount(true)];
                            allPages = false;
                            // This maps the range chosen in the dialog onto a fresh selection. The
                            // start is clamped to the array length and the end to the page count.
                            // For example, pages 2 to 4 of 10 give first = 2 and last = 4, so
                            // indexes 1 to 3 are marked and numSelected becomes 3. allPages is
                            // cleared so that the selection is what drives the print.
                            int first = Math.min(Math.max(printDelegate.getFromPage(), 0), selection.length);
                            int last = Math.min(Math.min(printDelegate.getToPage(), getPageCount(true)), selection.length);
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
                if (!nativePrintAvailable || systemPrintOnly) {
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
                        printZone.adjustPage(renderer.getPageIndex());
                        printZone.addListener((CompletionListener) this);
                        printZone.setOwnView(true);
                        printZone.setLabels(renderer.getLabels(), renderer.getColors());
                        printZone.setAutoRotate(isAutoRotate());
                        printZone.setSinglePage(isSinglePage());
                        printZone.setTiled(isTiled());
                        printZone.setCentred(isCentred());
                        printZone.setFitToPage(isFitToPage());
                        printZone.setAnnotationsVisible(renderer.areAnnotationsVisible());
                        if (!settings.isOptionSet(ViewerOptions.IGNORE_VIEW_TITLE)) {
                            printZone.setTitleText(getTitleText());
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
                        overlayZone.setFitToPage(isFitToPage());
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
                            documentState.setCopyCount(copyCount);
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
}
