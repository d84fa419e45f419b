package app.document;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import app.annotate.AnnotationSet;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import ji.ext.Extension;
import ji.filter.DocumentSource;
import app.image.ImageRegion;
import app.image.PageCanvas;
import app.image.PrintTask;
import image.api.ImageViewer;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import app.util.PrintDelegate;
import app.util.SyncBoolean;
import ji.v1base.BasePanel;
import ji.v1event.ActionHandlerListener;
import ji.v1event.AppEvent;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchListener;
import ji.v1event.NavigationListener;
import ji.v1event.StateListener;

import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

/**
 * Panel that forwards most calls to the ImageViewer in renderer. Rotation, mask, selection,
 * colour, item and modified changes are also mirrored to the DocumentState in overlay, with the
 * overlay updated first. Most accessors return a fixed default when renderer is null.
 */
public class DocumentView extends BasePanel implements CompletionListener, ActionHandlerListener, StateListener, ClipListener, ActionListener, DispatchListener, NavigationListener {
	
	/**
	 * Both values are passed to StringUtil.sleepWithLog on each poll of RenderLoop. Changing them
	 * changes how often a running layout pass re-checks for a resize.
	 */
	final static int RENDER_INTERVAL = 35;
	final static int RENDER_DELAY    = 130;

	public Object source     = null;
	public FileHandle writer  = null;
	public DocumentSource filter2 = null;
	public DocumentSource filter    = null;
	
	private boolean busy3    = false;
	private boolean stopRequested   = false;
	private boolean ready2    = true;
    private boolean modified    = false;
    private boolean cancelled2  = false;
    private Rectangle bounds    = new Rectangle(0, 0, 0, 0);

    private int pageCount;
	private int currentPage;
    private ObjectList canvas            = null;
    
    private int dpiX    = 30;
    private int defaultSpacing = 30;
            
    private ImageViewer renderer     = null;
    private DocumentState overlay = null;
    private DocumentToolbar toolbar     = null;
    private ToolPanel history  = null;
    private int currentPage2    = -1;
    private ObjectList toolbar2    = null;
	private ObjectList scrollPane    = null;
	private ObjectList errorPane   = null;
        
    private boolean autoFit    = false;
    private boolean autoRotate = false;
    private int cacheKey  = -1;
    
    private CacheDirectory buffer = null;
    
    private boolean closeRequested = false;
    
    private boolean gcPending = false;
    
    private boolean cancelled3 = false;
    
    private static int instanceCount3 = 0;
    
    private boolean active2  = false;
    private DocumentViewer settings  = null;
    private NativePrintTask printRunnable  = null;
    /**
     * Static, so the value is shared by every DocumentView.
     */
    private static PrintTask imageCache = null;
    private PrintDelegate listenerHub = null;
    
    private boolean failed = false;
    private boolean loading2 = false;
    private int copyCount    = 1;
    private boolean annotating   = false;
    private Object lastResult = null;
    private Object[] customArray  = null;
    private String pendingName = null;
    private Object lastError = null;
    private String lastName = null;
    
    private Object lock = new Object();
    
    private NamedTask printThread = null;
    private boolean acceleratorOn = false;
    private boolean hasAnnotations = false;
    
    private boolean initialized = false;
    private boolean firstPrint = false;
    private boolean hasBorder = true;
    private boolean clipFlag = false;
    private boolean frozen   = false;
    private boolean active   = false;
    private Extension extension   = null;
    private int marginLeft = 0;
    private int marginTop   = 0;
    private int marginRight  = 0;
    private int opacity = 255;
    private boolean disposed4 = false;
    private boolean collateCopies = true;
	private String currentStatus    = null;
	private String footerText   = null;
	private boolean allowSpool  = true;
    private boolean allowPrintFallback   = true;
    
    private boolean fastClose = false;
    private String annotationName = null;
    private LoggingThread currentRunnable = null;
    public String documentName = null;
    public String cacheKey2 = null;
    
    private static int instanceCount2 = 0;

    private boolean pendingRefresh = false;
    
	// ****************************************************************************
    
    private boolean autoScroll = true;
    
	public final void setEnabledFlag(boolean enabled) {
        this.autoScroll = enabled;
	}

	// *************************************************************************

    boolean autoLoad = false;
    
    class RenderLoop implements Runnable {
        
        /**
         * This flag shadows the outer class's lock field. The synchronized block in run() locks on
         * this SyncBoolean, so each RenderLoop instance guards only its own passes.
         */
        private SyncBoolean lock = new SyncBoolean(true, false) ;
        
        public void run() {
            
            boolean alreadyRunning = false;
            
            try {
                
                // Only one render pass may run at a time
                synchronized (lock) {
                    
                    if (lock.getValue()) {
                        alreadyRunning = true;
                        return;
                    }
                    
                    lock.setValue(true);
                }
                                    
                try {
                    
                    // endLayoutPass() is in the finally block, so it runs even if
                    // beginLayoutPass() or the polling loop throws. Exceptions from the pass are
                    // dropped without logging.
                    beginLayoutPass();
                    
                    // The loop ends when busyLock2 clears, when cancelled3 is set, or when
                    // isBusy3() turns false. The stop checks run before the sleep, so a cancel is
                    // noticed at the next poll, one sleep later at most.
                    while (busyLock2.getValue()) {
                        if (cancelled3) {
                            break;
                        }
                        if (!isBusy3()) {
                            break;
                        }
                        // Sleeps between polls using RENDER_INTERVAL and RENDER_DELAY, then lays
                        // out again only if the size changed.
                        StringUtil.sleepWithLog(RENDER_INTERVAL, RENDER_DELAY, documentName);
                        layoutIfResized();
                    }
                    
                } catch(Exception e) {
                    
                } finally {
                    endLayoutPass();
                    
                }
                
            } finally {
                
                // Only the pass that set the flag clears it. A call turned away because a pass was
                // already running must leave the flag alone, or a third call could start while the
                // first pass is still working.
                if (!alreadyRunning) {
                    lock.setValue(false);
                }
            }
        }
        
        public boolean isRunning() {
            return lock.getValue();
        }
    }

    // **************************************************************************        
    
    class RefreshTask implements Runnable {

        boolean pending = false;
        
        /**
         * Only marks a redraw as wanted. It has an effect only while run() is looping. Once the
         * loop has exited, a new task has to be started.
         */
        public void requestRedraw() {
            pending = true;
        }
        
        // ----------------------------------------------------------------------
        
        public void run() {
            try {
                // Setting pending before the loop guarantees at least one pass. It is cleared at
                // the top of each pass, so a requestRedraw() that arrives during a pass causes
                // exactly one more pass rather than being lost.
                pending = true;
                // stopRequested is checked before every pass, so a stop takes effect after the
                // current pass finishes, not in the middle of it.
                while(pending && !stopRequested) {
                    pending = false;
                    refreshLayoutAuto();
                    setGenerateEnabled(true);
                    generate();
                }
            } catch(Exception e) {
                jiLogManager.handleException(documentName, e);
            }finally {
                // Clearing refresher in finally lets a new RefreshTask be created after this one
                // ends, whether it finished normally or threw.
                refresher = null;
            }
        }
    }

    /**
     * A LoggingThread that keeps its name so isReady() can look up its status through
     * DocumentViewer.initWheelHelper.
     */
    private class NamedTask extends LoggingThread {
        
        String name = null;
        
        public NamedTask(String name, Runnable runnable) {
            super(name, runnable);
            this.name = name;
        }
        
        public boolean isReady() {
            // Ready only when the status looked up for this thread's name passes the
            // GeneralUtil.isSecondFlagSet check.
            String status = DocumentViewer.initWheelHelper(name);
            if (GeneralUtil.isSecondFlagSet(status)) {
                return true;
            } else {
                return false;
            }
        }

    }

    

    
    private interface Task extends Runnable {
        public void start2();
        public void finish();
    }

    // *************************************************************************

    private class Flags {
        public boolean flagOne = false;
        public boolean done = false;
    }
    
    // *************************************************************************
    
    public final boolean isAvailable() {
        // Requires renderer to be set, since there is no null check here.
        return renderer.isAvailable();
    }
    
    // *************************************************************************
    
    public final void setAngle(int rotation, boolean notify) {
        try {
            int currentRotation = GeneralUtil.normalizeRotation2(rotation);
            // Only normalized angles from 0 to 270 are applied. Anything else, and any exception,
            // leaves both views unchanged.
            if (currentRotation >= 0 && currentRotation <= 270) {
                overlay.setAngle(currentRotation);
                renderer.setAngle(currentRotation, false);
                refreshPreview();
            }
        } catch(Exception e) {
        }
        // The event is fired even when the angle was rejected or applying it failed, and it
        // carries the raw rotation argument, not the normalized one.
        if (notify && renderer.isNotifying()) {
            AppEvent event = new AppEvent(this, 49, 5, rotation);
            renderer.fireEvent(event);
        }
    }
    
    // **************************************************************************
    
    public final int getSetting(int setting) {
        if (renderer != null) {
            return renderer.getSetting(setting);
        }
        return 0;
    }
    
    // **************************************************************************
    
    public final int getLimit(int limit) {
        if (renderer != null) {
            return renderer.getLimit(limit);
        }
        return 0;
    }
    
    // **************************************************************************
    
    public final void setAngles(int[] rotation) {
        try {
            // Array index i is page i + 1, because pages are numbered from 1. Each out-of-range
            // entry is skipped on its own, and the preview is refreshed once after the whole
            // array, not once per page. No event is fired. A null array is caught and its stack
            // trace printed.
            for (int i = 0; i< rotation.length; i++) {
                int currentRotation = GeneralUtil.normalizeRotation2(rotation[i]);
                if (currentRotation >= 0 && currentRotation <= 270) {
                    overlay.setAngleAt(currentRotation, i + 1, false);
                    renderer.setAngleAt(currentRotation, i + 1, false);
                }
            }
            refreshPreview();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    // **************************************************************************
    
    public final void applyFlags(int rotation, boolean[] flags) {
        updateFlags(rotation, flags, true);
    }
    
    // **************************************************************************
    
    public final void updateFlags(int rotation, boolean[] selection, boolean notify) {
        try {
            int currentRotation = GeneralUtil.normalizeRotation2(rotation);
            if (currentRotation >= 0 && currentRotation <= 270) {
                overlay.setFlags(currentRotation, selection);
                renderer.setFlags(currentRotation, false, selection);
                refreshPreview();
            }
        } catch(Exception e) {
        }
        // As in setAngle, this fires whenever notify is set and the renderer is notifying,
        // whatever happened above, and it carries the unnormalized rotation.
        if (notify && renderer.isNotifying()) {
            AppEvent event = new AppEvent(this, 49, 6, rotation);
            renderer.fireEvent(event);
        }
    }
    
    // **************************************************************************
    
    public final void setMask(boolean[] mask, boolean notify) {
        try {
            overlay.setMask(mask);
            renderer.setMask(false, mask);
            refreshPreview();
        } catch(Exception e) {
        }
        // Fired whether or not the mask was applied, since failures above are swallowed.
        if (notify && renderer.isNotifying()) {
            AppEvent event = new AppEvent(this, 49, 10);
            renderer.fireEvent(event);
        }
    }

    // *******************************************************************************
    
    public final void unsetMask(boolean[] mask, boolean notify) {
        try {
            overlay.unsetMask(mask);
            renderer.unsetMask(false, mask);
            refreshPreview();
        } catch(Exception e) {
        }
        if (notify && renderer.isNotifying()) {
            AppEvent event = new AppEvent(this, 49, 11);
            renderer.fireEvent(event);
        }
    }

     // ******************************************************************************
    
    public final void stopTracking() {
        try {
            if (renderer != null) {
                renderer.setTracking(false);
            }
        } catch(Exception e) {
        }
    }

     // ******************************************************************************
    
    public final void resetTracking() {
        try {
            if (renderer != null) {
                renderer.resetTracking();
            }
        } catch(Exception e) {
        }
    }

    // ******************************************************************************
    
    public final PageCanvas getImageAt(int iOffset) {
        if (renderer == null) {
            return null;
        }
        ImageViewer viewer = renderer;
        return viewer.getImageAt(iOffset);
    }
    
    // ******************************************************************************
    
    public final void applyMask(boolean[] mask, boolean notify) {
        try {
            overlay.applyMask(mask);
            renderer.applyMask(false, mask);
            refreshPreview();
        } catch(Exception e) {
        }
        if (notify && renderer.isNotifying()) {
            AppEvent event = new AppEvent(this, 49, 8);
            renderer.fireEvent(event);
        }
    }

    // ******************************************************************************
    
    public final int getRotation() {
        // Modes 5 and 6 read the rotation from the overlay, passing the page count. All other
        // modes read it from the renderer.
        if (currentPage2 == 5 || currentPage2 == 6) {
            return overlay.getRotation(getPageCount());
        } else {
            return renderer.getRotation();
        }
    }
    
    // ******************************************************************************
    
    private final void refreshPreview() {
        // Preview regeneration happens only when every guard passes: the view is active, the
        // cacheKey2 check fails, isBusy3() is true, and settings exists and is neither printing
        // nor closing. Otherwise the call is silently a no-op.
        if (!active2) {
            return;
        }
        if (GeneralUtil.isSecondFlagSet(cacheKey2)) {
            return;
        }
        if (!isBusy3()) {
            return;
        }
        if (settings != null) {
            if (!settings.isPrinting2()) {
                if (!settings.isClosing()) {
                    try {
                        // On page 0 generation always waits for readiness. Elsewhere a pending
                        // overlay change forces generate() at once. Without one, the overlay is
                        // reset when thumbnails are hidden, and generation then waits for
                        // readiness.
                        if (currentPage2 == 0) {
                            generateIfReady();
                        } else {
                            if (overlay.needsGenerate()) {
                                generate();
                            } else {
                                if (!isThumbsVisible()) {
                                    overlay.reset();
                                }
                                generateIfReady();
                            }
                        }
                    } catch(Exception e) {
                    }
                }
            }
        }
    }
    
    // ******************************************************************************
    
    // With the configured flag set, pages are turned to an absolute angle; otherwise they are rotated relatively
    public final void rotateRight(boolean[] flags) {
        if (ConfigStore.getBoolean(DocumentFlags.absoluteRotation, documentName)) {
            // Absolute mode turns 0 to 90, 90 to 180, 180 to 270 and 270 to 0. Any other current
            // rotation leaves the pages unchanged.
            switch (getRotation()) {
                case 0: {
                    applyFlags(90, flags);
                    break;
                }
                case 90: {
                    applyFlags(180, flags);
                    break;
                }
                case 180: {
                    applyFlags(270, flags);
                    break;
                }
                case 270: {
                    applyFlags(0, flags);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            // Relative mode adds 90 to the selected pages and fires an event.
            applyMaskAt(90, flags, true);
        }
    }
    
    // ******************************************************************************

    public final void rotateRightDocument() {
        if (ConfigStore.getBoolean(DocumentFlags.absoluteRotation, documentName)) {
            switch (getRotation()) {
                case 0: {
                    goToPage(90);
                    break;
                }
                case 90: {
                    goToPage(180);
                    break;
                }
                case 180: {
                    goToPage(270);
                    break;
                }
                case 270: {
                    goToPage(0);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            // Relative mode rotates the current page by 90 and fires an event.
            applyRotation(90, true);
        }
    }

    // ******************************************************************************
    
    public final void rotate180(boolean[] flags) {
        if (ConfigStore.getBoolean(DocumentFlags.absoluteRotation, documentName)) {
            // Absolute mode turns 0 to 180, 90 to 270, 180 to 0 and 270 to 90.
            switch (getRotation()) {
                case 0: {
                    applyFlags(180, flags);
                    break;
                }
                case 90: {
                    applyFlags(270, flags);
                    break;
                }
                case 180: {
                    applyFlags(0, flags);
                    break;
                }
                case 270: {
                    applyFlags(90, flags);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            // Relative mode adds 180 to the selected pages and fires an event.
            applyMaskAt(180, flags, true);
        }
    }
    
    // ******************************************************************************
    
    public final void rotateLeft(boolean[] flags) {
        if (ConfigStore.getBoolean(DocumentFlags.absoluteRotation, documentName)) {
            // Absolute mode turns 0 to 270, 90 to 0, 180 to 90 and 270 to 180.
            switch (getRotation()) {
                case 0: {
                    applyFlags(270, flags);
                    break;
                }
                case 90: {
                    applyFlags(0, flags);
                    break;
                }
                case 180: {
                    applyFlags(90, flags);
                    break;
                }
                case 270: {
                    applyFlags(180, flags);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            // Relative mode subtracts 90 from the selected pages and fires an event.
            applyMaskAt(-90, flags, true);
        }
    }
    
    // *****************************************************************************

    public final void rotateLeftDocument() {
        if (ConfigStore.getBoolean(DocumentFlags.absoluteRotation, documentName)) {
            switch (getRotation()) {
                case 0: {
                    goToPage(270);
                    break;
                }
                case 90: {
                    goToPage(0);
                    break;
                }
                case 180: {
                    goToPage(90);
                    break;
                }
                case 270: {
                    goToPage(180);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            applyRotation(-90, true);
        }
    }
    
    // *****************************************************************************
    
    public final void rotate180Document() {
        if (ConfigStore.getBoolean(DocumentFlags.absoluteRotation, documentName)) {
            switch (getRotation()) {
                case 0: {
                    goToPage(180);
                    break;
                }
                case 90: {
                    goToPage(270);
                    break;
                }
                case 180: {
                    goToPage(0);
                    break;
                }
                case 270: {
                    goToPage(90);
                    break;
                }
                default: {
                    break;
                }
            }
        } else {
            applyRotation(180, true);
        }
    }
    
    // *****************************************************************************
    
    public final void rotateTo(int rotation) {
        // Applies the rotation to the current page without firing an event.
        applyRotation(rotation, false);
    }
    
    // *****************************************************************************
    
    private final void applyRotation(int rotation, boolean notify) {
        try {
            // The page index comes from the renderer, except in modes 5 and 6, where the overlay's
            // index is used for both views.
            int mode = renderer.getCurrentIndex();
            if (getMode2() == 5 || getMode2() == 6) {
                mode = overlay.getCurrentIndex();
            }
            // When the overlay's rotation is locked, only the renderer turns, so the two views can
            // disagree about this page's rotation.
            if (!overlay.isRotationLocked()) {
                overlay.rotate(mode, rotation);
            }
            renderer.rotate(mode, rotation);
            refreshPreview();
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
        if (notify && renderer.isNotifying()) {
            AppEvent event = new AppEvent(this, 49, 32, rotation);
            renderer.fireEvent(event);
        }
    }
    
    // ************************************************************************************
    
    public final void setMaskAt(int rotation, boolean[] mask) {
        // Applies the rotation to the masked pages without firing an event.
        applyMaskAt(rotation, mask, false);
    }
    
    // ************************************************************************************
    
    private final void applyMaskAt(int rotation, boolean[] mask, boolean notify) {
        try {
            overlay.setMaskAt(rotation, mask);
            renderer.setMaskAt(false, rotation, mask);
            refreshPreview();
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
        if (notify && renderer.isNotifying()) {
            // The event gets its own copy of the mask, so later changes the caller makes to the
            // array do not alter what listeners receive. A null mask is sent as null.
            boolean[] mesh = null;
            if (mask != null) {
                mesh = new boolean[mask.length];
                for (int i = 0; i < mask.length; i++) {
                    mesh[i] = mask[i];
                }
            }
            AppEvent event = new AppEvent(this, 49, 33, rotation, mesh);
            renderer.fireEvent(event);
        }
    }

    // ************************************************************************************
    
    public void setSmoothing2(boolean smooth) {
        if (renderer != null) {
            renderer.setSmoothing(smooth);
        }
    }
    
    // ************************************************************************************
    
    public void setSharpen(boolean sharpen) {
        if (renderer != null) {
            renderer.setSharpen(sharpen);
        }
    }
    
    // *************************************************************************************
    
    public final boolean hasSelection() {
        if (renderer != null) {
            return renderer.hasSelection();
        }
        return false;
    }
    
    // *************************************************************************************
    
    public final boolean hasBackup() {
        if (renderer != null) {
            return renderer.hasBackup();
        }
        return false;
    }
    
    // *************************************************************************************
    
    public boolean isLocked() {
        return renderer.isLocked();
    }
 
    // *************************************************************************************
        
    public final void closeView() {
        if (renderer != null) {
            renderer.close();
        }
    }
        
    // *************************************************************************************
    
    public void setFrozen(boolean frozen) {
        if (renderer != null) {
            renderer.setFrozen(frozen);
        }
    }
    
    
    
    // *************************************************************************************
    
    public void setSelected(boolean selected) {
        if (renderer != null) {
            renderer.setSelected(selected);
        }
        if (overlay != null) {
            overlay.setSelected(selected);
        }
    }
    
    // *************************************************************************************
    
    public void setCropped(boolean cropped) {
        if (renderer != null) {
            renderer.setCropped(cropped);
        }
    }
    
  
    // *************************************************************************************
       
    public final void setZoom(double zoom, boolean notify) {
        if (renderer != null) {
            renderer.setZoom(zoom, notify);
        }
    }
    
    // *************************************************************************************
    
    public final double getZoom2() {
        if (renderer != null) {
            return renderer.getZoom();
        }
        // Reported zoom when no renderer exists.
        return 25.0D;
    }

    // *************************************************************************************
    
    public final void setMode(int mode, boolean render) {
        try {
            // Modes outside 0 to 3 are ignored. Only modes 0, 1 and 2 are remembered in cacheKey,
            // so switching to mode 3 keeps the last other mode. Exceptions, including a missing
            // renderer, are swallowed.
            if (mode >= 0 && mode <= 3) {
                if (mode == 1 || mode == 0 || mode == 2) {
                    cacheKey = mode;
                }
                renderer.setMode(mode, render);
            }
        } catch(Exception e) {
        }
    }

  
   
    // *************************************************************************************

    public final void setImage(ImageRegion image) {
        setImage(image, false);
    }
    
    // *************************************************************************************

    public final void setImage(ImageRegion image, boolean resize) {
        // frozen records whether an image is set, and it is updated even when there is no renderer
        // to receive the image.
        if (image == null) {
            frozen = false;
        } else {
            frozen = true;
        }
        if (renderer != null) {
            renderer.setImage(image, resize);
        }
    }
    
    // *************************************************************************************
   
    public final void resetView2() {
        if (renderer != null) {
            renderer.resetView();
        }
        getMode2();
        overlay.reset();
    }

    // *************************************************************************************
    
    public final void setTitle(String title) {
        if (renderer != null) {
            renderer.setTitle(title);
        }
    }
    
    // *************************************************************************************
    
    public final String getTitle2() {
        if (renderer != null) {
            return renderer.getTitle();
        }
        // Empty string, not null, when no renderer exists.
        return "";
    }
    
    // ************************************************************************************* 
   
    public final String getPath() {
        if (renderer != null) {
            return renderer.getPath();
        }
        // Empty string, not null, when no renderer exists.
        return "";
    }
    
    // *************************************************************************************
    
    public final boolean isSaved() {
        if (renderer != null) {
            return renderer.isSaved();
        }
        return false;
    }

    // *************************************************************************************
    
    public final void setBounds2(Rectangle bounds, boolean seek, int axis) {
        // Requires renderer to be set, since there is no null check here.
        renderer.setBounds(bounds, seek, axis);
    }
    
    // *************************************************************************************
        
    public final void applyCropping(boolean save) {
        // Remembers the current mode unless it is 3, matching setMode. Generation runs only if the
        // renderer reports that cropping was applied.
        if (getMode() != 3) {
            cacheKey = getMode();
        }
        if (renderer.applyCropping(save)) {
            generateIfReady();
        }
    }
    
    // *************************************************************************************
    
    public final void applyResizing(boolean save) {
        if (getMode() != 3) {
            cacheKey = getMode();
        }
        cacheKey = -1;
        // Because of short-circuit evaluation, GeneralUtil.initColorNames() is called only after a
        // successful resize. Generation then runs only if it returns false.
        if (renderer.applyResizing(save) && !GeneralUtil.initColorNames()) {
            generateIfReady();
        }
    }

    // *************************************************************************************

    public final void applyMasking(boolean save) {
        // Same rule as applyCropping: the mode is kept unless it is 3, and generation runs only if
        // masking was applied.
        if (getMode() != 3) {
            cacheKey = getMode();
        }
        if (renderer.applyMasking(save)) {
            generateIfReady();
        }
    }

    // *************************************************************************************
    
    public final int getMode() {
        // Falls back to mode 2 when the renderer is missing or throws, after logging the failure.
        try {
            return renderer.getMode();
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
        return 2;
    }
  
    // *************************************************************************************
    
    public final void setBordered(boolean bordered) {
        if (renderer != null) {
            renderer.setBordered(bordered);
        }
    }
  
    // *************************************************************************************
    
    public final void setGuides(boolean guides) {
        if (renderer != null) {
            renderer.setGuides(guides);
        }
    }

    // *************************************************************************************
    
    public final void setOutline(boolean outline) {
        if (renderer != null) {
            renderer.setOutline(outline);
        }
    }
    
    // *************************************************************************************
    
    public final void setBlur(boolean blurred) {
        if (renderer != null) {
            renderer.setBlur(blurred);
        }
    }

    // *************************************************************************************
    
    public final void setSharp(boolean sharpness) {
        if (renderer != null) {
            renderer.setSharp(sharpness);
        }
    }
    
    // ************************************************************************************
    
    public final void setVisible3(boolean visible) {
        if (renderer != null) {
            renderer.setLayerVisible(visible);
        }
    }
  
    // *************************************************************************************
        
    public final void setLayers(boolean visible, boolean solid, boolean multiple) {
        if (renderer != null) {
            renderer.setLayers(visible, solid, multiple);
        }
    }

    // *************************************************************************************
    
    public final boolean hasOverlay() {
        if (renderer != null) {
            return renderer.hasOverlay();
        }
        return false;
    }
    
    // *************************************************************************************
    
    public final void setProperty(int selection, Object data, boolean notify) {
        if (renderer != null) {
            renderer.setProperty(selection, data, notify);
        }
    }
    
    // *************************************************************************************
    
    public final int getProperty() {
        if (renderer != null) {
            return renderer.getProperty();
        }
        return 0;
    }
    
    // *************************************************************************************
    
    public final boolean[] getFlags() {
        if (renderer != null) {
            return renderer.getFlags();
        }
        return null;
    }
    
	// *************************************************************************************
	
    public final void setLevel(int level) {
        try {
            if (renderer != null) {
                renderer.setLevel(level);
            }
        } catch(Exception e) {
        }
    }

	// *************************************************************************************
	
    public final int getCanvasWidth() {
        try {
            if (renderer != null) {
                return renderer.getCanvasWidth();
            }
        } catch(Exception e) {
        }
        // Falls back to the shared default when the renderer is missing or throws.
        return GeneralUtil.defaultCanvasWidth;
    }
	
    // *************************************************************************************
	
    public final void setCanvasWidth(int length) {
        try {
            if (renderer != null) {
                renderer.setCanvasWidth(length);
            }
        } catch(Exception e) {
        }
    }
	
	// *************************************************************************************
	
    public final int getCanvasHeight() {
        try {
            if (renderer != null) {
                return renderer.getCanvasHeight();
            }
        } catch(Exception e) {
        }
        // Falls back to the shared default when the renderer is missing or throws.
        return GeneralUtil.defaultCanvasHeight;
    }

    // *************************************************************************************
    
    public final void setGridVisible(boolean visible) {
        try {
            if (renderer != null) {
                renderer.setGridVisible(visible);
            }
        } catch(Exception e) {
        }
    }
    // *************************************************************************************
    
    public final boolean isSnapping() {
        try {
            if (renderer != null) {
                return renderer.isSnapping();
            }
        } catch(Exception e) {
        }
        // Falls back to the shared default when the renderer is missing or throws.
        return GeneralUtil.defaultSnapping;
    }
    
    // *************************************************************************************
    
    public final void setLayerIndex(int layerIndex) {
        try {
            if (renderer != null) {
                renderer.setLayerIndex(layerIndex);
            }
        } catch(Exception e) {
        }
    }

    // *************************************************************************************
    
    public final int getLayerIndex() {
        try {
            if (renderer != null) {
                return renderer.getLayerIndex();
            }
        } catch(Exception e) {
        }
            
        // Falls back to the shared default when the renderer is missing or throws.
        return GeneralUtil.defaultLayerIndex;
    }
    
   // *************************************************************************************
    
    public final void setLocked(boolean locked) {
        if (renderer != null) {
            renderer.setLocked(locked);
        }
    }

    // *************************************************************************************
    
    public final boolean isReadOnly() {
        // A missing or failing renderer counts as read-only.
        try {
            if (renderer == null) {
                return true;
            }
            return renderer.isReadOnly();
        } catch(Exception e) {
            return true;
        }
    }
    
    // *************************************************************************************
    
    public final void setModified(boolean changed) {
        // Both views are marked before refresh(true, true), and the refresh runs even when neither
        // view exists.
        if (renderer != null) {
            renderer.setModified(changed);
        }
        if (overlay != null) {
            overlay.setModified(changed);
        }
        refresh(true, true);
    }
    
    // *************************************************************************************
    
    public final boolean isBusy() {
        // A missing or failing renderer counts as busy.
        try {
            if (renderer == null) {
                return true;
            }
            return renderer.isBusy();
        } catch(Exception e) {
            return true;
        }
    }
    
    // *************************************************************************************
    
    public final void flush() {
        try {
            if (renderer != null) {
                renderer.flush();
            }
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
        
    }

    // *************************************************************************************
    
    public final void flushAll() {
        try {
            if (renderer != null) {
                renderer.flushAll();
            }
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
        
    }

    // *************************************************************************************                                        
    
    public final void setEnabledAll(boolean enabled) {
        if (renderer != null) {
            renderer.setEnabledAll(enabled);
        }
    }
    
    // *************************************************************************************
    
    public final boolean isDisplayed() {
        // A missing or failing renderer counts as not displayed.
        try {
            if (renderer == null) {
                return false;
            }
            return renderer.isDisplayed();
        } catch(Exception e) {
            return false;
        }
    }
    
    // *************************************************************************************
    
    public final void stopRecording() {
        try {
            if (renderer != null) {
                renderer.stopRecording();
            }
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
    }
    
    // *************************************************************************************
    
    public final void redrawAll() {
        try {
            if (renderer != null) {
                renderer.redrawAll();
            }
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
    }
    
    // *************************************************************************************

    public final void addAnnotation(AnnotationSet message, boolean makeDirty) {
        try {
            if (renderer != null) {
                renderer.addAnnotation(message, makeDirty);
            }
        } catch(Exception e) {
            jiLogManager.handleException(documentName, e);
        }
    }
    
    // *************************************************************************************
    
    public final boolean isTransparentAt(int iOffset) {
        if (renderer != null) {
            return renderer.isTransparentAt(iOffset);
        }
        return false;
    }
 
    // *************************************************************************************
    
    public final void setColor(Color color) {
        if (renderer != null) {
            renderer.setColor(color);
        }
        if (overlay != null) {
            overlay.setColor(color);
        }
    }

    // *************************************************************************************
    
    public final void setColors(Color[] palette) {
        if (renderer != null) {
            renderer.setColors(palette);
        }
        if (overlay != null) {
            overlay.setColors(palette);
        }
    }

    // *************************************************************************************
    
    public final void setItem(Object data, int size) {
        if (renderer != null) {
            renderer.setItem(data, size);
        }
        if (overlay != null) {
            overlay.setItem(data, size);
        }
    }
    
    // *************************************************************************************
    
    public final void setItems(Object[] data, int size) {
        if (renderer != null) {
            renderer.setItems(data, size);
        }
        if (overlay != null) {
            overlay.setItems(data, size);
        }
    }

    // *************************************************************************************
    
    public final void setRulers(boolean rulers) {
        if (renderer != null) {
            renderer.setRulers(rulers);
        }
    }

    // *************************************************************************************
    
    public final void setPalette(int info) {
        if (renderer != null) {
            renderer.setPalette(info);
        }
    }
    
    // *************************************************************************************
    
    public final void selectAll() {
        if (renderer != null) {
            // Every entry is set, so all indices up to the length from getZoom() are selected.
            boolean[] state = new boolean[getZoom()];
            for (int i = 0; i < state.length; i++) {
                state[i] = true;
            }
            renderer.select(state);
        }
    }

    // *************************************************************************************
    
    public final void setPenWidth(int width) {
        if (renderer != null) {
            renderer.setPenWidth(width);
        }
    }

    // *************************************************************************************
    
    public final void clearSelection() {
        if (renderer != null) {
            renderer.clearSelection();
        }            
    }

    // *************************************************************************************
    
    public final String getLabel(int size) {
        if (renderer != null) {
            return renderer.getLabel(size);
        }
        // Null when no renderer exists, unlike getTitle2 and getPath.
        return null;
    }
    
    // *************************************************************************************    
    
    public final void setRegion(Rectangle bounds, Object info) {
        if (renderer != null) {
            renderer.setRegion(bounds, info);
        }
    }
    
    // *************************************************************************************
    
    public final Rectangle getRegion(Object info) {
        if (renderer != null) {
            return renderer.getRegion(info);
        }
        // A new empty rectangle on each call when there is no renderer, so callers may change it
        // freely.
        return new Rectangle(0, 0, 0, 0);
    }

   // *************************************************************************************
    
    public final void setAntiAliasing(boolean antiAliasing) {
        // Ignored in modes 5 and 6, and when text is not selectable.
        if (currentPage2 != 5 && currentPage2 != 6) {
            if (isTextSelectable()) {
                renderer.setAntiAliasing(antiAliasing);
            }
        }
    }
    
    // *************************************************************************************
    
    public final boolean isEmpty() {
        return renderer.isEmpty();
    }
    
    // *************************************************************************************
    
    public final void setDithering(boolean dither) {
        // Same rule as setAntiAliasing: ignored in modes 5 and 6 and when text is not selectable.
        if (currentPage2 != 5 && currentPage2 != 6) {
            if (isTextSelectable()) {
                renderer.setDithering(dither);
            }
        }
    }
    
    // *************************************************************************************
    
    public final boolean isAnimated() {
        return renderer.isAnimated();
    }
    
    // *************************************************************************************
    
    public final void setInterpolation(boolean interpolated) {
        try {
            if (renderer != null) {
                renderer.setInterpolation(interpolated);
            }
        } catch(Exception e) {
        }
    }
    
    // *************************************************************************************

    public final void setGamma(boolean gamma) {
        try {
            if (renderer != null) {
                renderer.setGamma(gamma);
            }
        } catch(Exception e) {
        }
    }

    // *************************************************************************************

    public final void setTransparency(boolean transparent) {
        try {
            if (renderer != null) {
                renderer.setTransparency(transparent);
            }
        } catch(Exception e) {
        }
    }
    
    // *************************************************************************************

    public final void setBackground2(boolean visible) {
        try {
            if (renderer != null) {
                renderer.setBackgroundVisible(visible);
            }
        } catch(Exception e) {
        }
    }
    
    // *************************************************************************************

    public final void setCompression(boolean compression) {
        try {
            if (renderer != null) {
                renderer.setCompression(compression);
            }
        } catch(Exception e) {
        }
    }
    
	// *************************************************************************************
	
    public final boolean hasChanges() {
        // This local shadows the modified field, which is left untouched. The result is false when
        // there is no renderer or the query throws.
        boolean modified = false;
        try {
            if (renderer != null) {
                modified = renderer.hasChanges();
            }
        } catch(Exception e) {
        }
        return modified;
    } 


}
