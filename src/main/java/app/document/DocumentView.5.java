package app.document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

import app.awt.LoggingThread;
import app.awt.ObjectList;
import ji.ext.ExtWheelHelper;
import ji.filter.DocumentSource;
import ji.filter.search.SearchNode;
import app.image.PageCanvas;
import app.image.PageImage;
import image.api.ImageViewer;
import ji.fileio.AppletBounds;
import ji.fileio.CountedKeyList;
import ji.fileio.FileHandle;
import app.net.Connection2;
import app.util.GeneralUtil;
import app.util.SyncBoolean;
import ji.v1base.BasePanel;
import ji.v1event.ActionHandlerListener;
import ji.v1event.AppEvent;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchListener;
import ji.v1event.EventQueue2;
import ji.v1event.MoveEvent;
import ji.v1event.NavigationEvent;
import ji.v1event.NavigationListener;
import ji.v1event.StateListener;
import ji.v1event.ViewerListener;

import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

/**
 * Document panel that switches between the renderer view and the overlay
 * view and forwards calls to them.
 */
public class DocumentView extends BasePanel implements CompletionListener,
		ActionHandlerListener, StateListener, ClipListener, ActionListener,
		DispatchListener, NavigationListener {
	public Object source = null;
	final boolean trace = false;
	public FileHandle writer = null;
	public DocumentSource filter = null;
	public DocumentSource secondaryFilter = null;
	public Connection2 linkResolver = null;

	public Object[] arguments = null;
	private boolean ready2 = true;

	private boolean modified = false;
	private boolean cancelled2 = false;
	private Rectangle bounds = new Rectangle(0, 0, 0, 0);
	private int currentPage;

	private int dpiX = 30;
	private int defaultSpacing = 30;
	private ImageViewer renderer = null;
	private DocumentState overlay = null;
	private PageToolbar toolbar = null;
	private ToolPanel history = null;
	/**
	 * -1 until the first applyMode, so any first mode, including 0, differs from it and is
	 * applied.
	 */
	private int mode = -1;
	private ObjectList scrollPane;
	private boolean autoFit = false;
	private boolean closeRequested = false;

	private boolean gcPending = false;

	private boolean closing = false;
	private boolean loading = false;

	private SyncBoolean busyLock = new SyncBoolean(true,false);
	private boolean cancelled = false;

	private boolean inModeSwitch = false;

	private boolean generateEnabled = false;

	private String jobName = null;

	private boolean antialias = false;
	private boolean backToPages = false;

	private static CountedKeyList cache = null;

	private boolean centred = false;

	private boolean dirtyFlag = false;

	private boolean barVisible = false;

	private boolean scaled = false;

	private DocumentViewer settings=null;

	private Object lastResult = null;

	private Thread pageThread = null;
	private SyncBoolean renderLock = new SyncBoolean(true, false);
	private boolean blocked2 = false;
	private int pendingCount2 = 0;
	public String documentName = null;
	public String cacheKey2 = null;
	private static int instanceCount2 = 0;
	private RefreshTask refresher = null;

	private boolean autoScroll = true;

	private FileHandle fallbackSource = null;

	private String currentPath = null;
	private PageImage currentImage = null;
	private boolean antialias2 = false;

	private DocumentSource cacheFilter = null;
	private ObjectList annotationPane = null;
	private String searchQuery = null;

	private String fallbackText = null;

	private String baseUrl = null;

	private String title = null;

	private boolean firstPagePrinted = false;
	private boolean needsRedraw = false;

	private boolean colorMode = false;

	private boolean overlayAttached = false;
	private boolean fitWidth = false;

	private boolean extensionsEnabled = true;

	private boolean lastDirection = false;

	private boolean networkBusy = false;

	private boolean needsRelayout = false;
	private SyncBoolean busyLock2 = new SyncBoolean(true,false);

	private RenderLoop layoutTask = null;
	private int lastPage = -1;
	private int currentPageIndex = -1;
	private int minPane = 10;

	private int lastX = 0;

	private int lastY = 0;

	private MoveEvent controller2 = null;
	private AppletBounds exporter = null;
	private EventQueue2 eventSource = null;

	private boolean busy = false;

	private boolean dirty = false;

	private boolean hasContent = false;

	private boolean extInited = false;

	private boolean dragging = false;
	private boolean animating2 = false;

	private ExtWheelHelper clipboardBridge = null;

	private Dimension pageSize = null;

	private String pageLabel = null;
	private LoggingThread loadTask = null;
	final Object syncLock = new Object();
	private int currentPageIndex2 = 0;

	private boolean darkMode = false;

	private int zoomLevel = 0;

	private boolean autoFit2 = true;

	boolean autoLoad = false;


	private class Flags{
		public boolean flagOne = false;
		public boolean done = false;
	}

	public final void setHighlight(boolean status) {
		try {
			if(renderer!=null)
				renderer.setFlag(status);
		} catch(Exception e) {
		}
	}

	public final boolean isSaveEnabled() {

		boolean result=false;
		try {
			if(renderer!=null)
				result = renderer.isFlag();
		} catch(Exception e) {
		}
		return result;
	}

	public final void setRendering(boolean rendering) {
		try {
			if(renderer!=null)
				renderer.setRendering(rendering);
			if(overlay!=null)
				overlay.setRendering(rendering);
		} catch(Exception e) {
		}
	}

	/**
	 * Exceptions are swallowed, including when there is no renderer. The layout is not refreshed
	 * while GeneralUtil reports busy.
	 */
	public final void setZoom(double zoom) {
		try {
			renderer.setZoomFactor(zoom, false);
			if (!GeneralUtil.isBusy())
				refreshLayoutAuto();
		} catch (Exception e) {
		}
	}

	public final double getZoom3() {
		if(renderer!=null)
			return renderer.getZoom();
		else
			return 0;
	}

	public final int getCurrentPage() {
		return renderer.getPageNumber();
	}

	public final double getScale() {
		return renderer.getScale();
	}

	public final void setRotation(int degrees) {
		renderer.setRotation(degrees);
	}

	public final int getLayoutMode() {
		return renderer.getLayout();
	}

	public final double getFitScale() {
		return renderer.getFitScale();
	}

	public final void setSmoothing(boolean antialias) {
		try {
			renderer.setSmoothing(antialias);
		} catch(Exception e) {
		}
	}

	public final boolean isTextSelectable() {
		return renderer.isTextSelectable();
	}

	public final void setSelectable(boolean selectable) {
		try {
			renderer.setSelectable(selectable);
		} catch(Exception e) {
		}
	}

	public final boolean isScrollable() {
		return renderer.isScrollable();
	}

	public final void setScrollable(boolean scrollable) {
		try{
			renderer.setScrollable(scrollable);
		}catch(Exception e){
		}
	}

	public final boolean isPrintAllowed() {
		return renderer.isPrintAllowed();
	}

	/**
	 * A failure in the overlay or renderer refresh skips renderPreview but not the event below.
	 */
	public final void refreshLayout(boolean usePage, boolean imgToo) {
		try {
			overlay.refreshLayout(usePage, false);
			renderer.refreshLayout(usePage, false);
			renderPreview();
		} catch (Exception e) {
		}
		if (imgToo) {
			// The event is only posted while the renderer is visible.
			if (renderer.isVisible()) {
				AppEvent ae = new AppEvent(this, 49, 7, usePage);
				renderer.postEvent(ae);
			}
		}
	}

	/**
	 * Modes 5 and 6 ask the overlay; every other mode, including -1, asks the renderer.
	 */
	public final boolean hasDisplayContent() {
		if ((mode == 5) ||
				(mode == 6)) {
			return overlay.hasDisplayContent();
		} else {
			return renderer.hasDisplayContent();
		}
	}

	public boolean isLoaded() {
		return hasContent;
	}

	/**
	 * True once content is loaded, or when a first argument is present and not null.
	 */
	public boolean hasData() {
		if (hasContent) {
			return true;
		}
		if (arguments != null) {
			if ((arguments.length > 0) &&
					(arguments[0] != null)) {
				return true;
			}
		}
		return false;
	}

	public boolean isZoomed() {
		if (renderer != null) {
			return renderer.isZoomed();
		} else {
			return false;
		}
	}

	public final boolean isSelectionActive() {
		if(renderer!=null)
			return renderer.isSelectionActive();
		else
			return false;
	}

	/**
	 * True while the renderer is panning or animating; false without a renderer.
	 */
	public final boolean isBusy2() {
		return (isPanning() || isAnimating());
	}

	public final boolean isPanning() {
		if(renderer!=null)
			return renderer.isPanning();
		else
			return false;
	}

	public final boolean isAnimating() {
		if(renderer!=null)
			return renderer.isAnimating();
		else
			return false;
	}

	public final void setViewRange(boolean singlePage,int j,boolean restore) {
		if(renderer!=null)
			renderer.setViewRange(singlePage, j,restore);
	}

	public final void setPageDisplay(boolean showTransparent,int j) {
		if(renderer!=null)
			renderer.setPageDisplay(showTransparent,j);
	}

	public final int getCurrentIndex() {
		try {
			return renderer.getCurrentIndex();
		} catch (Exception e) {
			return 0;
		}
	}


	public final void setInteractive(boolean b) {
		try{
			renderer.setInteractive(b);
		}catch(Exception e){
		}
	}

	public final boolean isSpread() {
		return renderer.isSpread();
	}

	public final void setTitle2(String string) {
		if(renderer!=null)
			renderer.setTitle(string);
		if(overlay!=null)
			overlay.setTitle(string);
	}

	/**
	 * The renderer takes the first text and colour pair, the overlay the second.
	 */
	public final void setHighlights(String[] highlightText,
			Color[] highlightColors, String[] searchHits,
			Color[] highlightColors2) {
		if (renderer != null) {
			renderer.setHighlights(highlightText, highlightColors);
		}
		if (overlay != null) {
			overlay.setHighlights(searchHits, highlightColors2);
		}
	}

	public final void setSearchColors(String[] searchHits,
			Color[] highlightColors2) {
		if (overlay != null) {
			overlay.setSearchColors(searchHits, highlightColors2);
		}
	}


	public final String[] getLabels() {
		return renderer.getLabels();
	}

	public final void setLabels(String[] struct) {
		if (overlay != null) {
			overlay.setLabels(struct);
		}
	}

	public final void setFilteredItems(String[] annotations,
			SearchNode lastSearchCriteria,
			boolean searching) {
		if (overlay != null) {
			overlay.setFilteredItems(annotations,lastSearchCriteria,
					searching);
		}

	}

	/**
	 * A percent of -1 means the run has finished. The highlight goes off, the bar is pinned only
	 * for a wide overlay, a relayout is queued and the overlay is locked.
	 */
	public final void setProgress(double percent) {
		if (history != null) {
			// The height is read before the position changes so that, for other values, a relayout
			// is queued only when the bar height actually changed.
			int currentHeight = history.getBarHeight();
			history.setScrollPosition(percent);
			if (percent == -1) {
				history.setHighlighted2(false);
				if (overlay != null) {
					if (overlay.isWide()) {
						history.setPinned(true);
					} else {
						history.setPinned(false);
					}
				}
				layoutLater();
				if (overlay != null) {
					overlay.setLocked(true);
				}
			} else {
				if (currentHeight != history.getBarHeight()) {
					layoutLater();
				}
			}
		}
	}

	public final void resetProgress() {
		if (history != null) {
			history.resetBar();
		}
	}

	public final void setStatus(String string, boolean searching) {
		if (history != null) {
			history.setValue(string, searching);
		}
	}

	public final void refreshView() {
		if (overlay != null) {
			overlay.refreshResults();
		}
	}

	/**
	 * find false queries the renderer and true the overlay. Returns null when that view is absent.
	 */
	public final Vector getResults(String match, boolean find) {
		if (find == false) {
			if (renderer != null) {
				return renderer.getResults(match);
			} else {
				return null;
			}
		} else {
			if (overlay != null) {
				return overlay.getResults(match);
			} else {
				return null;
			}
		}
	}

	public final void clearResults() {
		if (overlay != null) {
			overlay.clearResults();
		}
	}

	public void showMessage(String message, int progress) {
		try {
			if (overlay != null) {
				overlay.showMessage(message, progress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reportError(String message) {
		try {
			overlay.reportError(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setBookmarks(String[] struct) {
		if (overlay != null) {
			overlay.setBookmarks(struct);
		}
	}

	public final String[] getCommentTexts() {
		try {
			return overlay.getCommentTexts();
		} catch (Exception e) {
			return null;
		}
	}

	public final String[] getCommentDates() {
		try {
			return overlay.getCommentDates();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Falls back to 1 when the overlay is missing or throws.
	 */
	public final int getFontSize() {
		try {
			return overlay.getFontSize();
		} catch (Exception e) {
			return 1;
		}
	}

	public final void setFontSizeValue(final int option) {
		try {
			overlay.setFontSizeValue(option);
		} catch (Exception e) {
		}
	}

	public final Color[] getHighlightColors() {
		return renderer.getHighlightColors();
	}

	public final String[] getSearchHits() {
		return overlay.getSearchHits();
	}

	public final Color[] getLinkColors() {
		return overlay.getLinkColors();
	}

	public final String[] getTags() {
		return overlay.getTags();
	}

	public final Color[] getTagColors() {
		return overlay.getTagColors();
	}

	public final void setHiddenView(boolean hidden) {
		if (renderer != null) {
			renderer.setHiddenView(hidden);
		}
		if (overlay != null) {
			overlay.setHiddenView(hidden);
		}
	}

	public final void setShowLinks(boolean selected) {
		if (renderer != null) {
			renderer.setShowLinks(selected);
		}
	}

	public final boolean isAutoRotate() {
		if (renderer != null) {
			return renderer.isAutoRotate();
		} else {
			return false;
		}
	}

	@Override
	public final void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * Returns -1 when the view for the current mode is null. The same holds for getPageTop and
	 * getPageRight.
	 */
	public final int getPageLeft() {
		if ((mode == 6) ||
				(mode == 5)) {
			if (overlay != null) {
				return overlay.getPageLeft();
			}
		} else if (renderer != null) {
			return renderer.getPageLeft();
		}
		return -1;
	}

	public final int getPageTop() {
		if ((mode == 6) ||
				(mode == 5)) {
			if (overlay != null) {
				return overlay.getPageTop();
			}
		} else if (renderer != null) {
			return renderer.getPageTop();
		}
		return -1;
	}

	public final int getPageRight() {
		if ((mode == 6) ||
				(mode == 5)) {
			if (overlay != null) {
				return overlay.getPageRight();
			}
		} else if (renderer != null) {
			return renderer.getPageRight();
		}
		return -1;
	}

	public final void setMarginLeft(int left) {
		if (overlay != null) {
			overlay.setMarginLeft(left);
		}
		if (renderer != null) {
			renderer.setMarginLeft(left);
		}
	}

	public final void setMarginTop(int top) {
		if (overlay != null) {
			overlay.setMarginTop(top);
		}
		if (renderer != null) {
			renderer.setMarginTop(top);
		}
	}

	public final void setMarginRight(int right) {
		if (overlay != null) {
			overlay.setMarginRight(right);
		}
		if (renderer != null) {
			renderer.setMarginRight(right);
		}
	}

	public final void setMargins(int left, int top, int right) {
		if (overlay != null) {
			overlay.setMargins(left,top,right);
		}
		if (renderer != null) {
			renderer.setMargins(left,top,right);
		}
	}

	public final void setPrintLayout(boolean onoff) {
		try {
			if(overlay!=null)
				overlay.setPrintLayout(onoff);
			if(renderer!=null)
				renderer.setPrintLayout(onoff);
		} catch(Exception e) {
		}
	}

	public final void setImages(PageCanvas[] asqx, int deleted) {
		if (overlay != null) {
			overlay.setImages(asqx, deleted);
		}
		if (renderer!=null) {
			renderer.setImages(asqx, deleted);
		}
	}

	public final void refreshImages() {
		if (overlay != null) {
			overlay.refreshImages();
		}
		if (renderer!=null) {
			renderer.refreshImages();
		}
	}

	/**
	 * The overlay is used only when there is no renderer.
	 */
	public final PageCanvas[] getImages() {
		if (renderer != null) {
			return renderer.getImages();
		} else {
			return overlay.getImages();
		}
	}

	public final void closeDocument() {
		if (renderer != null)
			renderer.close();
	}

	public void setDragEnabled(boolean enabled) {
		if (renderer != null) {
			renderer.setDragEnabled(enabled);
		}
	}

	public final boolean isSelectionMode() {
		if (renderer != null) {
			return renderer.isSelectionMode();
		} else {
			return false;
		}
	}

	public final int getMode2() {
		return mode;
	}

	public final Rectangle getBounds3() {
		return bounds;
	}

	/**
	 * Only acts when the cache is enabled or a print range is set. The licensed block also needs
	 * an overlay. The mode event is still posted when that block is skipped.
	 */
	public final void switchMode(int modeValue, boolean flag, boolean extMode) {
		try {
			if ((settings.isCacheEnabled()) ||
					(settings.hasKey(DocumentFlags.printRange))) {
				if ((settings.hasKey(DocumentFlags.licensed)) &&
						(overlay != null)) {
					modeValue = GeneralUtil.normalizeMode(modeValue, settings);
					int relock = 0;
					renderer.setLocked(false);
					overlay.setLocked(false);
					try {
						// Mode 5 drops to 1 unless the page-count flag is true and the document is
						// double-sided.
						if (modeValue == 5) {
							if (settings.getPageCount2() == false) {
								modeValue = 1;
							} else {
								if (!settings.isDoubleSided()) {
									modeValue = 1;
								}
							}
						} else {
							// Mode 1 becomes 5 when the page-count flag is true and the document
							// is double-sided, or fit mode is on with fast rendering.
							if ((modeValue == 1) &&
									(settings.getPageCount2() == true)) {
								if (settings.isDoubleSided() ||
										((settings.isFitMode() &&
												overlay.isFastRender()))) {
									modeValue = 5;
								}
							}
						}
						refreshLayout(modeValue);
						overlay.setMode(modeValue, extMode);
						if (toolbar != null) {
							toolbar.setMode(modeValue);
						}
					} finally {
						// Both views are locked again even if the mode update throws, since they
						// were unlocked just before the try.
						renderer.setLocked(true);
						overlay.setLocked(true);
					}
					// Regenerates only for a non-extension switch while isBusy3 holds.
					if ((!extMode) && (isBusy3())) {
						generate();
					}
				}
				if (flag == true) {
					if (renderer.isVisible()) {
						AppEvent ae = new AppEvent(this, 49,
								27, modeValue);
						renderer.postEvent(ae);
					}
				}
			}
		} catch (Exception e) {
			jiLogManager.handleException(documentName,e);
		}
	}

	/**
	 * Falls back to the settings default page when the overlay is null or throws.
	 */
	public final int getStartPage() {
		try {
			if (overlay != null) {
				return overlay.getLayoutPage();
			}
		} catch (Exception e) {
		}
		return settings.getDefaultPage();
	}

	/**
	 * The field is stored before forwarding, so it keeps the requested value even if a view
	 * throws.
	 */
	public final void setAutoLayout(boolean yesno) {
		try {
			autoFit2 = yesno;
			if (renderer != null) {
				renderer.setAutoLayout(yesno);
			}
			if (overlay != null) {
				overlay.setAutoLayout(yesno);
			}
		} catch (Exception e) {
		}
	}

	public final void setPageMode(int modeValue) {
		applyMode(modeValue, false, true);
	}

	/**
	 * Applies a view mode. Modes 5 and 6 show the overlay and hide the renderer panel, while 0 to
	 * 4 use the renderer. The body runs only when the mode changes, autoFit is set or a reset is
	 * forced. The event at the end is posted whenever callee is true, even if nothing changed.
	 */
	public final void applyMode(int modeVal, boolean resetPage, boolean callee) {
		if ((cancelled2 == false) && (modified == true) && (modeVal != 0)) {
			renderPage(modeVal);
		}
		if (overlay != null) {
			// A change in the overlay flags forces a full reset even when the requested mode
			// equals the current one.
			if (lastDirection != overlay.getFlags()) {
				resetPage = true;
			}
			lastDirection = overlay.getFlags();
		}
		if ((mode != modeVal) || (autoFit) ||
				(resetPage == true)) {
			try {
				boolean reset = false;
				// modes 5 and 6 show the overlay view instead of the renderer view
				if ((mode == 5) ||
						(mode == 6)) {
					reset = true;
				}
				// Until mode is overwritten below, mode still holds the previous value. So reset
				// and the two clearPendingLayout checks depend on the mode being left, not the one
				// being entered.
				inModeSwitch = true;
				if ((mode != 0) && (networkBusy == false)) {
					overlay.clearPendingLayout();
				}
				if ((mode != 5) &&
						(mode != 6)) {
					renderer.clearPendingLayout();
				}
				// controller2 is used once: its page is kept and then dropped. Its presence also
				// forces the renderer to take the overlay's viewport and images.
				if (controller2 != null) {
					currentPage = controller2.getPage();
					gcPending = false;
					reset = true;
					controller2 = null;
				}
				mode = modeVal;
				overlay.resetOverlay();
				renderer.resetOverlay();
				// The overlay mode flag is not set when switching to mode 0.
				if (mode != 0) {
					overlay.setModeFlag(modeVal);
				}
				overlay.resetState();
				renderer.resetView();
				if (history != null) {
					// With display-all, the history bar is shown and locked in modes 1 to 5,
					// hidden and unlocked in mode 6, and hidden in mode 0. Without display-all it
					// is always hidden.
					if (settings.isDisplayAll()) {
						switch(mode) {
						case 0:
							history.setVisible(false);
							break;
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							history.setVisible(true);
							history.setLocked(true);
							break;
						case 6:
							history.setVisible(false);
							history.setLocked(false);
							break;
						}
					} else {
						history.setVisible(false);
					}
				}
				rebuildLayout();
				switch (mode) {
				case 0:
					networkBusy = false;
					renderer.setAntialias(true);
					renderer.clearAll();
					overlay.setVisible(false);
					overlay.hideAll();
					renderer.setScrollEnabled(false);
					overlay.setModeName(mode);
					renderer.setModeName(mode);
					// Coming back from an overlay mode, or after a controller2 hand-off, the
					// renderer copies the overlay's viewport and images so the page position
					// carries over.
					if (reset == true) {
						renderer.setViewport(overlay.getViewport(), renderer.
								getBorder());
						renderer.setImages(overlay.getImages(), -1);
					}
					if (renderer.getPanel().isVisible() == false) {
						renderer.getPanel().setVisible(true);
					}
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					renderer.setAntialias(false);
					renderer.clearAll();
					overlay.setModeName(mode);
					renderer.setModeName(mode);
					if (reset == true) {
						renderer.setViewport(overlay.getViewport(), renderer.
								getBorder());
						renderer.setImages(overlay.getImages(), -1);
					}
					if (renderer.getPanel().isVisible() == false) {
						renderer.getPanel().setVisible(true);
					}
					// The overlay, toolbar, history bar and overlay panel are only made visible
					// when the overlay is wider than 16.
					if (overlay.getSize().width > 16) {
						overlay.setVisible(true);
					}
					if ((barVisible) &&
							(overlay.getSize().width > 16)) {
						toolbar.setVisible(true);
					}
					if ((scaled) &&
							(overlay.getSize().width > 16)) {
						history.setVisible(true);
					}
					if ((dirtyFlag) &&
							(overlay.getSize().width > 16)) {
						setOverlayVisible(true);
					}
					break;
				case 5:
				case 6:
					renderer.clearState();
					renderer.setAntialias(false);
					backToPages = true;
					if (renderer.getPanel().isVisible() == true) {
						renderer.getPanel().setVisible(false);
					}
					overlay.setModeName(mode);
					renderer.setModeName(mode);
					setOverlayVisible(false);
					overlay.setVisible(true);
					if ((barVisible) && (overlay.getSize().width > 16)) {
						toolbar.setVisible(true);
					}
					if ((scaled) && (overlay.getSize().width > 16)) {
						history.setVisible(true);
					}
					break;
				}
				if (settings.isDisplayAll()) {
					setPageSpan(getPageCount());
				}
				// generate is put off while loading or while GeneralUtil reports busy.
				if ((loading == false) && (!GeneralUtil.isBusy())) {
					generate();
				}
				// This is only reached when no step threw. After a failed switch autoFit stays
				// set, so the next call retries even for the same mode.
				autoFit = false;
			} catch (Exception e) {
			} finally {
				// Reset in finally so a failed switch never leaves the view marked as switching.
				inModeSwitch = false;
			}
		}
		if (callee == true) {
			if (renderer.isVisible()) {
				AppEvent ae = new AppEvent(this, 49, 3,
						modeVal, resetPage);
				renderer.postEvent(ae);
			}
		}
	}

	public void setRestricted(boolean allow) {
		try {
			renderer.setRestricted(allow);
			refreshLayoutAuto();
		} catch(Exception e) {
		}
	}

	public boolean isSearchable() {
		return renderer.isSearchable();
	}

	public final void selectAll2() {
		renderer.selectAll();
	}

	public final void copySelection() {
		renderer.copySelection();
	}

	public final void pasteSelection() {
		renderer.pasteSelection();
	}

	public final void clearSelection2() {
		renderer.clearSelection();
	}

	@Override
	public final void setEnabled(boolean active) {
		// The second flag is always false here.
		setEnabledState(active,false);
	}

	public final void clearCache() {
		try {
			renderer.clearCache();
		} catch(Exception e) {
		}
	}

	public final void scrollTo(int x, int y, long speed, boolean fixedSpeed) {
		try {
			renderer.scrollTo(x, y, speed, fixedSpeed);
		} catch(Exception e) {
		}
	}

	public final void postEvent() {
		try {
			NavigationEvent e = new NavigationEvent(this, 0);
			overlay.postEvent(e);
		} catch(Exception e) {
		}
	}

	public final void setPageSpan(int page2) {
		try {
			renderer.setPageSpan(page2);
		} catch (Exception e) {
			jiLogManager.handleException(documentName,e);
		}
	}

	public final void setEnabledState(boolean validKey,boolean enabled) {
		try {
			overlay.setEnabled(validKey);
			renderer.setEnabledState(validKey,enabled);
		} catch(Exception e) {
		}
	}

	/**
	 * When the document is ready and zoomLevel is 0, the entry at getPageCount() - 1 is resolved.
	 * arguments must therefore hold at least getPageCount() entries, and an entry that is neither
	 * a String nor a ListItem must be a URL. Otherwise the renderer path is returned, or jobName
	 * when that path is empty.
	 */
	public String getLocation2() throws Exception {
		if ((renderer.isDocumentReady() == true) &&
				(zoomLevel == 0)) {
			if ((arguments[getPageCount()-1] instanceof String) ||
					(arguments[getPageCount()-1] instanceof DocumentViewer.ListItem)) {
				return linkResolver.resolve(arguments[getPageCount()-1].toString(),
						getSourceName(),settings,this);
			} else {
				return linkResolver.resolve(0,
						(URL)arguments[getPageCount()-1],true,true,
						getSourceName(),getErrorText(),getStatusText(),true,
						settings,this,(ViewerListener)renderer);
			}
		} else {
			if (GeneralUtil.isEmpty(renderer.getPath())) {
				return jobName;
			} else {
				return renderer.getPath();
			}
		}
	}

	public final boolean isComplete() {
		return centred;
	}

	public final boolean[] openWithProperties(String jobDesc, String filePath,
			int offset, boolean[] digitalSignature,
			DocumentViewer parent, boolean clean, boolean metadata,
			boolean fullScreen, boolean displayAll, boolean multiLoad,
			boolean encrypt, boolean showAnnotation,
			final Properties annotations) throws Exception {
		// Forwards with null as the final argument.
		return saveDocument(jobDesc, filePath, offset,
				digitalSignature, parent, clean, metadata,
				fullScreen, displayAll, multiLoad, encrypt,
				showAnnotation,
				annotations,null);
	}

	/**
	 * Returns false on any failure. The stack trace is logged only when exception tracing is on.
	 */
	public final boolean exportTo(OutputStream out, Rectangle r) {
		try {
			renderer.exportTo(out, r);
			return true;
		} catch (Exception e) {
			if (jiLogManager.isTraceException()) {
				jiLogManager.logTraceStackTrace(documentName,e);
			}
			return false;
		}
	}
	
	private class NamedTask extends LoggingThread {
		String name = null;
		public NamedTask(String name, Runnable task) {
			super(name, task);
			this.name = name;
		}
		
		/**
		 * Ready only when the second flag of the helper looked up by this task's name is set.
		 */
		public boolean isReady() {
			if (GeneralUtil.isSecondFlagSet(DocumentViewer.initWheelHelper(name))) {
			return true;
			}
			return false;
		}
	}


	class RenderLoop implements Runnable {
		private SyncBoolean lock = new SyncBoolean(true, false);
		
		/**
		 * Polls the layout while busyLock2 is set, nothing has cancelled it and isBusy3 stays
		 * true. A second concurrent run finds the lock already set and returns at once without
		 * touching it, so only the run that set the lock clears it.
		 */
		public void run() {
			boolean alreadyRunning = false;
			try {
				synchronized (lock) {
					if (lock.getValue()) {
						alreadyRunning = true;
						// This early return leaves alreadyRunning true, so the outer finally skips
						// the reset and the running loop keeps its lock.
						return;
					}
					lock.setValue(true);
				}
				try {
					// endLayoutPass always follows in the finally, even when the loop throws and
					// returns, so every begin is paired with an end.
					beginLayoutPass();
					while ((busyLock2.getValue()) && (!cancelled3) && isBusy3()) {
						// The second argument works out to 50 * 2 + 30 = 130.
						StringUtil.sleepWithLog(35,50 * 2 + 30,documentName);
						layoutIfResized();
					}
				} catch (Exception e) {
					return;
				} finally{
					endLayoutPass();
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
		public void start2();
		public void finish();
	}
	
	class RefreshTask implements Runnable {
		boolean pending = false;
				
		public void requestRedraw() {
			pending = true;
		}
		
		/**
		 * pending is set first so the loop makes at least one pass. A requestRedraw during a pass
		 * sets it again and forces one more rebuild before the task ends.
		 */
		public void run() {
			try {
				pending = true;
				while (pending && !stopRequested) {
					// Cleared before the rebuild, not after, so a request that arrives while
					// rebuildLayout or generate runs is kept rather than lost.
					pending = false;
					rebuildLayout();
					setGenerateEnabled(true);
					generate();
				}
			} catch (Exception e) {
				jiLogManager.handleException(documentName,e);
			} finally {
				// Cleared on every exit, including after an exception, so a new refresh task can
				// replace this one.
				refresher = null;
			}
		}
	}

}
