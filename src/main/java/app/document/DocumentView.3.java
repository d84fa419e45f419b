package app.document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import ji.adjustment.AdjustmentModel;
import ji.adjustment.Adjuster;
import app.annotate.Annotation;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import ji.filter.DocumentSource;
import image.api.ImageViewer;
import ji.fileio.CacheDirectory;
import ji.fileio.CountedKeyList;
import ji.fileio.FileHandle;
import app.util.GeneralUtil;
import app.util.SyncBoolean;
import ji.v1base.BasePanel;
import ji.v1event.AppEvent;
import ji.v1event.ActionHandlerListener;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchListener;
import ji.v1event.NavigationListener;
import ji.v1event.StateListener;
import ji.v1event.ViewEvent;
import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

/**
 * Document display panel; most view settings are forwarded to its
 * {@link #renderer}.
 */
public class DocumentView extends BasePanel implements
        CompletionListener, ActionHandlerListener,
        StateListener, ClipListener, ActionListener,
        DispatchListener, NavigationListener {

    /**
     * Also serves as the monitor for the page-load handshake between setPage2 and waitForPageLoad.
     */
    public Flags flags = new Flags();
    public Object source = null;

    final boolean trace = false;

    public FileHandle reader = null;
    public FileHandle writer = null;
    public DocumentSource filter = null;
    public DocumentSource secondaryFilter = null;

    /**
     * Static, so one stream is shared by every instance.
     */
    public static FileHandle sharedStream = null;

    private boolean busy2 = false;
    public boolean ready = false;
    public boolean aborted = false;
    private boolean busy3 = false;
    private boolean stopRequested = false;

    private int currentPage;

    private int defaultSpacing = 30;
    private ImageViewer renderer = null;
    private DocumentState overlay = null;

    private int currentPage2 = -1;

    private ObjectList scrollPane, errorPane;
    private int cacheKey = -1;

    private CacheDirectory buffer = null;

    private boolean closeRequested = false;
    private boolean gcPending = false;
    private boolean cancelled3 = false;
    private static int instanceCount3 = 0;

    private boolean closing = false;
    private SyncBoolean busyLock = new SyncBoolean(true, false);
    private boolean cancelled = false;
    private boolean inModeSwitch = false;
    private boolean generateEnabled = false;

    private String jobName = null;
    private boolean antialias = false;
    private boolean backToPages = false;

    /**
     * Static, so one cache is shared by every instance.
     */
    private static CountedKeyList cache = null;

    private boolean animating = false;
    private LoggingThread backgroundTask = null;
    private Task controller3 = null;

    private boolean centred = false;
    private boolean blocked = false;
    private boolean dirtyFlag = false;
    private boolean barVisible = false;

    private DocumentViewer settings = null;
    private PrintTask printTask = null;
    private String annotationName = null;

    private boolean blocked2 = false;
    public String documentName = null;
    private boolean antialias2 = false;
    private boolean networkBusy = false;
    private boolean dirty = false;
    private boolean dragging = false;

    private int currentPageIndex2 = 0;

    private String displayName = null;

    private boolean[] pageFlags = null;
    private String customMeta = null;
    boolean autoLoad = false;

    private class NamedTask extends LoggingThread {
        String name = null;

        public NamedTask(String taskName, Runnable task) {
            super(taskName, task);
            this.name = taskName;
        }

        public boolean isReady() {
            // True only when GeneralUtil.isSecondFlagSet returns true for the value that
            // DocumentViewer.initWheelHelper derives from this task's name.
            return GeneralUtil.isSecondFlagSet(DocumentViewer.initWheelHelper(name)) ? true : false;
        }
    }

    class RenderLoop implements Runnable {
        private SyncBoolean lock = new SyncBoolean(true, false);

        /**
         * Only one pass runs at a time: the lock is tested and set inside one synchronized block,
         * so a second caller sees true and leaves at once.
         */
        public void run() {
            boolean skipLockRelease = false;

            try {
                synchronized (lock) {
                    if (lock.getValue()) {
                        // The early return still passes through the outer finally, and this flag
                        // keeps that caller from clearing the lock held by the pass already
                        // running.
                        skipLockRelease = true;

                        return;
                    }

                    lock.setValue(true);
                }

                try {
                    // beginLayoutPass is always paired with endLayoutPass in the finally below,
                    // whether the loop ends by break, by exception or normally.
                    DocumentView.this.beginLayoutPass();

                    // The loop ends as soon as cancelled3 is set or isBusy3 reports false, and
                    // between checks it sleeps and re-lays out only if the size changed.
                    while (DocumentView.this.busyLock2.getValue()) {
                        if (DocumentView.this.cancelled3) {
                            break;
                        }

                        if (!DocumentView.this.isBusy3()) {
                            break;
                        }

                        StringUtil.sleepWithLog(35, 130, DocumentView.this.documentName);
                        DocumentView.this.layoutIfResized();
                    }
                } catch (Exception e) {
                    // An exception ends the pass quietly, and the finally blocks still end the
                    // layout pass and release the lock.
                    return;
                } finally {
                    DocumentView.this.endLayoutPass();
                }
            } finally {
                if (!skipLockRelease) {
                    lock.setValue(false);
                }
            }
        }

        public boolean isRunning() {
            return lock.getValue();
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

        public void run() {
            try {
                // Set before the loop so at least one pass always runs, even if requestRedraw was
                // never called.
                this.pending = true;

                // Repeats while another redraw was requested during the pass
                while (this.pending && !DocumentView.this.stopRequested) {
                    // Cleared before the work, not after, so a requestRedraw call made while
                    // refreshLayoutAuto or generate is running causes one more pass instead of
                    // being lost.
                    this.pending = false;
                    DocumentView.this.refreshLayoutAuto();
                    DocumentView.this.setGenerateEnabled(true);
                    DocumentView.this.generate();
                }
            } catch (Exception e) {
                jiLogManager.handleException(DocumentView.this.documentName, e);

                return;
            } finally {
                // Always cleared, even after an exception, so the view can start a new refresher
                // later.
                DocumentView.this.refresher = null;
            }
        }
    }

    private class Flags {
        /**
         * Read and written only while holding this object's monitor.
         */
        public boolean flagOne = false;
        public boolean done = false;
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
                    ensureDocumentReady();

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
                        if (this.settings != null && this.settings.hasOption(ViewerOptions.DEFER_PAGE_RENDER) && this.settings.isLoaded()) {
                            shouldScheduleThumbs = false;
                        }

                        if (GeneralUtil.initColorNames()) {
                            shouldScheduleThumbs = false;
                        }

                        if (shouldScheduleThumbs) {
                            // This branch tests currentPage2 rather than getMode2(), unlike the
                            // checks above.
                            if (this.currentPage2 != 5 && this.currentPage2 != 6) {
                                if (this.currentPage2 != 0) {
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
                                        fireViewEvent(new ViewEvent(this, 3, getPageCount()));
                                        fireViewEvent(new ViewEvent(this, 50, getPageCount()));
                                    }
                                } else {
                                    fireViewEvent(new ViewEvent(this, 3, getPageCount()));
                                    fireViewEvent(new ViewEvent(this, 50, getPageCount()));
                                }
                            }
                        } else {
                            fireViewEvent(new ViewEvent(this, 3, getPageCount()));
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
        if (this.currentPage2 == 5 || this.currentPage2 == 6) {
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

    public final void resetView() {
        try {
            this.renderer.resetView();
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
            this.renderer.addAdjustment(adjuster);
        } catch (Exception e) {
        } // ignore if no renderer
    }

    public final void removeAdjustment(Adjuster adjuster) {
        try {
            this.renderer.removeAdjustment(adjuster);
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

            if (this.currentPage2 != 5 && this.currentPage2 != 6 && this.renderer.canRender()) {
                generate();
            }
        }
    }

    public final void setPrintAll(boolean enabled) {
        // Nothing is redone when the value does not change; rendering is triggered again only
        // outside modes 5 and 6 and when the renderer can render.
        if (this.renderer.isPrintAll() != enabled) {
            this.renderer.setPrintAll(enabled);

            if (this.currentPage2 != 5 && this.currentPage2 != 6 && this.renderer.canRender()) {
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

}
