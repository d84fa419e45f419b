package app.document;

import java.awt.PrintJob;
import java.awt.event.ActionListener;

import app.annotate.Annotation;
import app.annotate.AnnotationSet;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import ji.filter.DocumentSource;
import app.graphic.MessageDialogs;
import app.image.ImagePanel;
import app.image.PageImage;
import app.image.Tile;
import image.api.ImageViewer;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import app.net.Connection2;
import app.util.AnnotationFeature;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import app.util.PrintDelegate;
import app.util.SyncBoolean;
import ji.v1base.BasePanel;
import ji.v1event.ActionHandlerListener;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchListener;
import ji.v1event.EventQueue2;
import ji.v1event.NavigationListener;
import ji.v1event.StateListener;
import ji.v1event.ViewEvent;

import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

/**
 * Panel that shows a document and prints it. It takes completion, action, state, clip, dispatch
 * and navigation events through the listener interfaces it implements.
 */
public class DocumentView extends BasePanel
    implements CompletionListener, ActionHandlerListener, StateListener,
		ClipListener, ActionListener, DispatchListener, NavigationListener
{
    public Object source = null;
    private Tile[] pageImages = null;
    final boolean featureFlag = false;
    public FileHandle reader = null;
    public FileHandle secondaryReader = null;
    public DocumentSource filter = null;
    public DocumentSource secondaryFilter = null;
    /**
     * Static, so one stream is shared by every DocumentView.
     */
    public static FileHandle sharedStream = null;
    public ObjectList mainPanel;
    public Connection2 linkResolver = null;
    public boolean closed = false;
    public ImagePanel printZone = null;
    public ImagePanel overlay3 = null;
    public boolean cancelledFlag = false;
    public boolean aborted = false;
    public Object[] arguments = null;
    private boolean layoutReady = false;
    private int currentPage;
    private ObjectList canvas;
    private int dpiX = 30;
    private int defaultSpacing = 30;
    private ImageViewer renderer = null;
    private DocumentState overlay = null;
    private DocumentToolbar toolbar = null;
    private int currentPage2 = -1;
    private ObjectList scrollPane;
    private boolean annotating = false;
    private CacheDirectory cache = null;
    private boolean modified = false;
    private String jobName = null;
    private boolean disabled = false;
    private boolean antialias = false;
    private DocumentViewer settings = null;
    private PrintTask printTask = null;
    private DocumentItem2 printRunnable = null;
    private PrintDelegate listenerHub = null;
    private int copyCount = 1;
    private boolean backToPages = false;
    private Object[] customArray = null;
    private Object lastError = null;
    /**
     * Set for a running print. printPages clears it on every exit.
     */
    private NamedTask printThread = null;
    private boolean hasAnnotations = false;
    private boolean initialized = false;
    private boolean hasBorder = true;
    private boolean clipFlag = false;
    private int marginLeft = 0;
    private int marginTop = 0;
    private int marginRight = 0;
    private int opacity = 255;
    private boolean disposed = false;
    private String currentStatus = null;
    private boolean enabled = true;
    private boolean fastClose = false;
    public String documentName = null;
    public String documentAuthor = null;
    private boolean autoScroll = true;
    private boolean zoomPending = false;
    private boolean extensionsEnabled = true;
    private EventQueue2 eventSource = null;
    private boolean eventsBlocked = false;
    private int zoom = 0;
    private boolean fitWidth = false;
    private boolean printAnnotationNotes = true;
    private String statusText = null;
    private String statusDetail = null;
    Object pendingValue = null;
    Object[] pendingValues = null;
    String pendingKey = null;

	/**
	 * Thread that keeps its own name so isReady can look it up.
	 */
	private class NamedTask extends LoggingThread {
		String name=null;

		public NamedTask(String tname, Runnable r) {
			super(tname,r);
			name=tname;
		}

		/**
		 * Ready only when GeneralUtil.isSecondFlagSet accepts what DocumentViewer.initWheelHelper
		 * returns for this thread's name.
		 */
		public boolean isReady() {
			if(GeneralUtil.isSecondFlagSet(DocumentViewer.initWheelHelper(name)))
				return true;
			return false;
		}
	}

    /**
     * Layout loop that repeats while the view stays busy. A second run started while one is active
     * returns at once.
     */
    class RenderLoop implements Runnable {
        private SyncBoolean lock = new SyncBoolean(true, false);
        public void run() {
            // only one layout loop may run at a time
            boolean stolen=false;
            try {
                // The test and the set happen under one monitor, so two threads cannot both read
                // false and both start a loop.
                synchronized(lock) {
                    if(lock.getValue()) {
                        stolen=true;
                        return;
                    }
                    lock.setValue(true);
                }
                try {
                    beginLayoutPass();
                    // Polls until the busy flag clears, the view is cancelled or isBusy3 turns
                    // false, calling layoutIfResized after each sleep.
                    while(DocumentView.this.busyLock2.getValue() && !DocumentView.this.cancelled3 && isBusy3()) {
                        StringUtil.sleepWithLog(35, 130, documentName);
                        layoutIfResized();
                    }
                } catch(Exception e) {
                    // An exception ends the loop without logging. The finally below still calls
                    // endLayoutPass, so every beginLayoutPass gets its matching end.
                    return;
                }
                finally {
                    endLayoutPass();
                }
                return;
            } finally {
                if(!stolen)
                    lock.setValue(false);
            }
        }

        /**
         * Reports the lock flag, which a running loop holds true.
         */
        public boolean isRunning() { return lock.getValue(); }
    }

    /**
     * Runnable with separate begin and end hooks around its run.
     */
    private interface StoppableTask extends Runnable {
        void begin();

        void end();
    }

    /**
     * Redraw loop that folds any number of requests made during a pass into one more pass.
     */
    class RedrawLoop implements Runnable {
        boolean requested = false;

        public void request() {
            requested = true;
        }

        public void run() {
            try {
                // Set before the loop so the first pass always runs, even when no request() came
                // in.
                requested = true;
                // repeat while new redraws were requested during the last pass
                while (requested && !DocumentView.this.stopRequested) {
                    // Cleared before the pass, so a request() made while redrawing causes one more
                    // pass instead of being lost.
                    requested = false;
                    prepareRedraw();
                    redraw(true);
                    finishRedraw();
                }
            } catch (Exception e) {
                jiLogManager.handleException(documentName, e);
                return;
            } finally {
                // Cleared on every exit, including after an exception.
                DocumentView.this.redrawThread = null;
            }
        }
    }

    private class Flags {
        public boolean flagOne=false;
        public boolean done=false;
    }

	/**
	 * Prints the view's pages through either the annotation-aware PrintDelegate or the plain
	 * PrintJob graphics.
	 */
	class PrintTask implements Runnable {
		DocumentView owner=null;
		boolean cancelled=false;
		int pageIndex=0;
		PrintJob printJob=null;
		PrintDelegate pageSet=null;
		int printFlags=0;
		boolean[] onPagesSet=null;
		boolean pauseMode=false;
		boolean collate=true;
		int copies=1;

		/**
		 * Runs one whole print job. Page numbers passed to printZone are 1-based, separator
		 * indexes are 0-based, and selectedPages is read at page-1, so it must hold at least
		 * getPageCount(true) entries whenever selectedCount is above 0. The outer finally runs on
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
                PageImage pageImage=renderer.getPageImage();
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
                        printZone.setPages(pageImages);
                        // Zoom settings reach the print zone only when a zoom above 0 is set.
                        if (zoom>0) {
                            printZone.setPageCount(zoom, true);
                            printZone.setSearching(fitWidth);
                            pageImage.setZoom(zoom);
                        }
                        // The print zone receives the result of copyImage rather than the
                        // renderer's page image itself.
                        PageImage pageCopy=pageImage.copyImage(true);
                        printZone.setDocument(reader, pageImage.baseImage, pageImage.baseImage, pageImage.edited,
                                arguments, arguments, false, filter, pageCopy, mainPanel, linkResolver, null,
                                source, renderer.getUserData(), false);
                        if (settings.printsExtras() || withExtras) {
                            printZone.setImages(renderer.getExtras(), -1);
                        }
                    }
                    // The list is created and not kept.
                    new ObjectList("docsepproperties1");
                    if (overlay3!=null) {
                        preparePrintOverlay(view);
                    }
                    if (AnnotationFeature.isEnabled(documentName) && !keepPrintZone) {
                        printZone.setAnnotations(renderer.getAnnotations(), renderer.getAnnotationContext(), false);
                        printZone.setCe(renderer.isCeMode());
                        printZone.setCf(renderer.isCfMode());
                    }
                    printZone.setAltMode(hasAnnotations);
                    printZone.setTiled(initialized);
                    // Loaded pages only count when getPageCount2 is 1. Otherwise anyLoaded stays
                    // false and the loaded-pages path below is never taken.
                    if (settings.getPageCount2()==1) {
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
                            listenerHub.reverseMonoColors();
                        }
                        if (ConfigStore.getBoolean(DocumentParameters.POST_START_FLUSH, documentName)) {
                            listenerHub.forgetPrintSettings();
                        }
                        // The count passed to the title is 0 when pages are loaded, the full page
                        // count for an all-pages zoomed print, and the selection size when more
                        // than one page is selected. Otherwise it is 0, which includes a single
                        // selected page.
                        if (anyLoaded) {
                            if (trace) {
                                jiLogManager.logText(documentName, "p86: StartDoc2...");
                            }
                            documentStarted=listenerHub.startDocument(getDisplayTitleWithCount(0), threaded);
                            clipFlag=true;
                        } else if (allPages && isZoomed()) {
                            if (trace) {
                                jiLogManager.logText(documentName, "p86: StartDoc3...");
                            }
                            documentStarted=listenerHub.startDocument(getDisplayTitleWithCount(getPageCount(true)), threaded);
                            clipFlag=true;
                        } else if (selectedCount>1) {
                            if (trace) {
                                jiLogManager.logText(documentName, "p86: StartDoc4...");
                            }
                            documentStarted=listenerHub.startDocument(getDisplayTitleWithCount(selectedCount), threaded);
                            clipFlag=true;
                        } else {
                            if (trace) {
                                jiLogManager.logText(documentName, "p86: StartDoc5...");
                            }
                            documentStarted=listenerHub.startDocument(getDisplayTitleWithCount(0), threaded);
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
                                int pageCount=getPageCount(true);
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
                                            printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), true, allPages, printOffset, null, withExtras);
                                        } else {
                                            printZone.printPageTo(job, null, job.getGraphics(), flags, job.getPageDimension(), true,
                                                    allPages, printOffset, null, withExtras);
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
                                int pageCount=getPageCount(true);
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
                                            printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), true, allPages, printOffset, null, withExtras);
                                        } else {
                                            printZone.printPageTo(job, null, job.getGraphics(), flags, job.getPageDimension(), true,
                                                    allPages, printOffset, null, withExtras);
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
                                    int pageCount=getPageCount(true);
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
                                int pageCount=getPageCount(true);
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
                                        printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), true, allPages, printOffset, null, withExtras);
                                    } else {
                                        printZone.printPageTo(job, null, job.getGraphics(), flags, job.getPageDimension(), true, allPages,
                                                printOffset, null, withExtras);
                                    }
                                    if (trace) {
                                        jiLogManager.logText(documentName, "p86: Print PageF...");
                                    }
                                    if (printZone!=null) {
                                        printZone.setAnnotationShown(false);
                                    }
                                }
                            } else if (isBusy3()) {
                                int pageCount=getPageCount(true);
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
                                        printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), true, allPages, printOffset, null, withExtras);
                                    } else {
                                        printZone.printPageTo(job, null, job.getGraphics(), flags, job.getPageDimension(), true, allPages,
                                                printOffset, null, withExtras);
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
                                    int pageCount=getPageCount(true);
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
                            if (settings.getPageCount2()==1 && !keepPrintZone && anyLoaded && isBusy3()) {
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
                                    printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), true, allPages, printOffset, null, withExtras);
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
                                            printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), true, allPages, printOffset, null, withExtras);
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
                                                    int pageCount=getPageCount(true);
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
                                int pageCount=getPageCount(true);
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
                                        printZone.printPageTo(job, delegate, null, flags, delegate.getPageDimension(), true, allPages, printOffset, null, withExtras);
                                    } else {
                                        printZone.printPageTo(job, null, job.getGraphics(), flags, job.getPageDimension(), true, allPages,
                                                printOffset, null, withExtras);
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
                    MessageDialogs.showException(e, "Print Problem", view, 5, null, documentName);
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
                setStatus("");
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
                finishPrintJob();
                if (trace) {
                    jiLogManager.logText(documentName, "p86: Print CloseA...");
                }
                restoreAfterPrint();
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
                view.printFinished(printedCount, success && !aborted);
                // The status message differs between an aborted run and a completed one.
                if (aborted) {
                    setStatus(getMessage(382) + ".");
                } else {
                    setStatus(getMessage(381) + ".");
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
    }
}
