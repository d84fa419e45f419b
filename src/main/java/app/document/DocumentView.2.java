package app.document;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.net.URL;

import app.awt.LoggingThread;
import app.awt.ObjectList;
import ji.filter.DocumentSource;
import app.graphic.GraphicObject;
import app.graphic.SplitBar;
import app.image.PageImage;
import image.api.ImageViewer;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import app.net.Connection2;
import version.res.Messages;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import app.util.SyncBoolean;
import ji.v1base.BasePanel;
import ji.v1event.ActionHandlerListener;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchListener;
import ji.v1event.MoveEvent;
import ji.v1event.NavigationListener;
import ji.v1event.StateListener;
import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

public class DocumentView extends BasePanel
		implements CompletionListener, ActionHandlerListener, StateListener,
		ClipListener, ActionListener, DispatchListener, NavigationListener {
	public Object source = null;
	final boolean trace = false;
	public FileHandle reader = null;
	public FileHandle writer = null;
	public DocumentSource filter = null;
	public DocumentSource secondaryFilter = null;
	public ObjectList mainPanel;
	public Connection2 linkResolver = null;
	public Object[] arguments = null;
	public Object[] annotationObjects = null;
	private boolean busy3 = false;
	private boolean stopRequested = false;
	private boolean ready2 = true;

	private boolean modified = false;
	private boolean cancelled2 = false;
	private Rectangle bounds = new java.awt.Rectangle(0, 0, 0, 0);
	private int pageCount;
	private int currentPage;

	private ObjectList canvas;
	private int dpiX = 30;
	private int defaultSpacing = 30;
	private ImageViewer renderer = null;
	private DocumentState overlay = null;
	private Toolbar toolbar = null;
	private SplitBar overlay2 = null;
	private int currentPage2 = -1;
	private ObjectList scrollPane;
	private ObjectList errorPane;
	private boolean autoFit = false;

	private boolean autoRotate = false;
	private int cacheKey = -1;
	private CacheDirectory buffer = null;
	private boolean gcPending = false;

	private boolean cancelled3 = false;
	private boolean loading = false;
	private String jobName = null;
	private boolean antialias = false;
	private Task controller3 = null;
	private boolean failed = false;
	private Object lastResult = null;
	private Object[] customArray = null;
	private String pendingName = null;
	private String lastName = null;
	private boolean initialized = false;
	private boolean active = false;
	private boolean disposed4 = false;
	private boolean fastClose = false;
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
	private boolean networkBusy = false;
	private boolean needsRelayout = false;
	private SyncBoolean busyLock2 = new SyncBoolean(true, false);
	private MoveEvent controller2 = null;
	private boolean dirty = false;
	private boolean hasContent = false;
	final Object syncLock = new Object();
	private int zoomLevel = 0;
	private boolean autoFit2 = true;
	private PageImage currentRenderer = null;
	private PageImage currentImage2 = null;
	private boolean[] pageFlags = null;
	private String customMeta = null;
	String fileName = null;
	Object cachedPage = null;
	Object cachedData = null;
	Object[] cachedArgs = null;
	String cachedKey = null;
	boolean paintingFlag = false;
	boolean autoLoad = false;

	/** Thread that remembers its name for a readiness check. */
	private class NamedTask extends LoggingThread {
		String name = null;

		public NamedTask(String threadName, Runnable handler) {
			super(threadName, handler);
			name = threadName;
		}

		public boolean isReady() {
			if (GeneralUtil.isSecondFlagSet(DocumentViewer.initWheelHelper(name))) {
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
				// Test and set happen under one lock, so only one RenderLoop pass can run at a
				// time; a second caller returns at once.
				synchronized (lock) {
					if (lock.getValue()) {
						alreadyRunning = true;
						return;
					}
					lock.setValue(true);
				}

				try {
					beginLayoutPass();
					// This polls until closeDocument clears busyLock2 or sets cancelled3, or until
					// isBusy3() turns false. Exceptions end the loop quietly, but endLayoutPass
					// still runs.
					while (busyLock2.getValue() && !cancelled3 && isBusy3()) {
						StringUtil.sleepWithLog(35, 130, documentName);
						layoutIfResized();
					}
				} catch (Exception e) {
				} finally {
					endLayoutPass();
				}
			} finally {
				// Only the pass that set the lock may clear it; otherwise a rejected second call
				// would release the lock that the running pass still holds.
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
		void start2();

		void finish();
	}

	class RefreshTask implements Runnable {
		boolean pending = false;

		public void requestRedraw() {
			pending = true;
		}

		public void run() {
			try {
				// Setting pending here makes the loop run at least once. It is cleared before each
				// pass, so a requestRedraw that arrives during generate() causes one more pass
				// instead of being lost.
				pending = true;
				while (pending && !stopRequested) {
					pending = false;
					refreshLayoutAuto();
					setGenerateEnabled(true);
					generate();
				}
			} catch (Exception ioe) {
				jiLogManager.handleException(documentName, ioe);
			} finally {
				// Always cleared, even after an exception, so a new RefreshTask can be created
				// later.
				refresher = null;
			}
		}
	}

	private class Flags {
		public boolean flagOne = false;
		public boolean done = false;
	}

	/**
	 * Closes the current document, stops rendering, releases resources
	 * and resets the document state.
	 */
	public final void closeDocument(DocumentViewer viewer,
			boolean waitForAnnotations) {
		if (jiLogManager.isTraceTime()) {
			jiLogManager.logTime(documentName, "DocClose 1a...");
		}
		if (ConfigStore.getBoolean(DocumentFlags.STOP_RENDERING_ON_CLOSE, documentName
				)) {
			if (disposed4) {
				if (renderer != null) {
					renderer.stopRendering();
				}
				if (disposed4) {
					return;
				}
			}
		} else {
			if (disposed4) {
				return;
			}
		}

		if (jiLogManager.isTraceTime()) {
			jiLogManager.logTime(documentName, "DocClose 1b...");
		}
		// Nothing is open or loading, so there is nothing to close.
		if (!isBusy3() && !loading) {
			return;
		}

		if (jiLogManager.isTraceTime()) {
			jiLogManager.logTime(documentName, "DocClose 1...");
		}
		try {
			// Clearing busyLock2 first lets a running RenderLoop leave its loop while the close
			// goes on.
			busyLock2.setValue(false);
			if (loading || isBusy3()) {
				// Marks the interrupted load as failed.
				failed = true;
			}
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 2...");
			}
			// Blocks with no timeout until loading becomes false; it only waits when the caller
			// asks for it.
			if (waitForAnnotations && loading) {
				while (loading) {
					StringUtil.sleepWithLog(100, 133, documentName);
				}
			}

			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 3...");
			}
			// A nonzero cancelled3 means another close is in its teardown phase. This wait
			// serializes closes, because the finally block below resets cancelled3 to false.
			while (cancelled3) {
				StringUtil.sleepWithLog(100, 134, documentName);
			}
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 4...");
			}
			// Also ends the polling loop in RenderLoop.
			cancelled3 = true;
			if (fastClose) {
				if (ConfigStore.getBoolean(DocumentFlags.FINISH_RENDERING_ON_FAST_CLOSE,
						documentName)) {
					finishRendering();
				} else {
					waitForPrintThread();
				}
			} else {
				if (viewer.isFinishRenderingOnClose()) {
					finishRendering();
				} else {
					waitForPrintThread();
				}
			}
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 4a..");
			}
			networkBusy = false;
			paintingFlag = false;
			disposeThumbnails();
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 5...");
			}
			try {
				// pauseAll and resumeAll are paired in try/finally, so a failure while stopping
				// does not leave things paused.
				pauseAll();
				pasteDocument();
				hasContent = false;
				try {
					if (jiLogManager.isTraceTime()) {
						jiLogManager.logTime(documentName, "DocClose 6...");
					}
					renderer.stopRendering();
					if (overlay != null) {
						overlay.setRunning(false);
					}
				} catch (Exception e) {
				}
			} finally {
				resumeAll();
			}

			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 7...");
			}
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 8...");
			}
			// renderer is not null-checked from here on. A null renderer or any other exception
			// skips the remaining teardown, but the finally block still resets the document
			// fields.
			renderer.clearImage();
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 9...");
			}
			renderer.clearCache();
			cacheKey = getMode();
			applyFilters();
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 10...");
			}
			renderer.setDocumentOpen(false);
			// The overlay stays open only when KEEP_OVERLAY_OPEN is configured and the overlay
			// itself reports that it is kept open. Its resources are released in both cases.
			if (autoFit2 && overlay != null
					&& !(ConfigStore.getBoolean(DocumentFlags.KEEP_OVERLAY_OPEN, documentName)
							&& overlay.isKeptOpen())) {
				overlay.setDocumentOpen(false);
			}
			if (autoFit2 && overlay != null) {
				overlay.releaseResources();
			}
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 11...");
			}
			renderer.releaseResources();
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 12...");
			}
			renderer.setLoaded(false);
			closeSession();
			if (controller3 != null) {
				controller3.finish();
			}

			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 13...");
			}
			needsRelayout = false;
			if (overlay2 != null && overlay2.isVisible() && autoFit2) {
				setOverlayVisible(false);
			}

			if (toolbar != null && toolbar.isVisible() && autoFit2) {
				toolbar.setVisible(false);
			}
			// Reader and writer are closed in separate try blocks so a failure on one still closes
			// the other. A reference is nulled only after its close succeeds.
			try {
				if (reader != null) {
					reader.close();
					reader = null;
				}
			} catch (Exception e) {
			}

			try {
				if (writer != null) {
					writer.close();
					writer = null;
				}
			} catch (Exception e) {
			}

			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 14...");
			}

			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 15...");
			}
			try {
				// Annotation objects are released only when no other key for the same source
				// remains.
				if (source != null) {
					removeKey(source.toString());
					if (hasKey(source.toString()) == false) {
						if (jiLogManager.isTraceTime()) {
							jiLogManager.logTime(documentName, "DocClose 16...");
						}
						if (jiLogManager.isTraceTime()) {
							jiLogManager.logTime(documentName, "DocClose 17...");
						}
						loadUrls();
					}
				}
			} catch (Exception e) {
			}
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 18...");
			}
			checkAndLoad();
			customMeta = null;
			resetState();
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 20...");
			}
			postInt(0);
		} catch (Exception e) {
		} finally {

			// These fields are reset whether or not the teardown above completed.
			currentRenderer = null;
			currentImage2 = null;
			if (jiLogManager.isTraceTime()) {
				jiLogManager.logTime(documentName, "DocClose 21...");
			}
			setGenerateEnabled(true);

			try {
				if (renderer != null) {
					renderer.setEmpty(true);
				}
			} catch (Exception e) {
			}
			source = null;
			arguments = null;
			lastResult = null;
			customArray = null;
			pendingName = null;
			jobName = null;
			antialias = false;
			mainPanel = null;
			currentPage = 0;
			resetIndex();
			setLoading(false);
			cancelled3 = false;
			controller2 = null;
			pageFlags = null;
		}
		if (jiLogManager.isTraceTime()) {
			jiLogManager.logTime(documentName, "DocClose 22...");
		}
		layoutLater();
		layoutLater();

		if (jiLogManager.isTraceTime()) {
			jiLogManager.logTime(documentName, "DocClose 23...");
		}
		repaint();
		if (jiLogManager.isTraceTime()) {
			jiLogManager.logTime(documentName, "DocClose 24...");
		}
	}

	public final java.awt.Rectangle getPanelBounds() {
		if (renderer != null) {
			return renderer.getViewBounds();
		} else {
			return null;
		}
	}

	/** Clears the cached document data. */
	private final void resetState() {
		fileName = null;
		cachedPage = null;
		cachedArgs = null;
		cachedData = null;
		customArray = null;
		cachedKey = null;
		cancelled2 = false;
		modified = false;
	}

	/** Resets the page counter. */
	private void resetIndex() {
		pageCount = 0;
	}

	public final void setUrls(Object[] urls) {
		try {
			// A null argument releases the current annotation objects instead of storing null.
			if (urls != null) {
				annotationObjects = urls;
			} else {
				loadUrls();
			}
		} catch (Exception e) {
		}
	}

	public final Object[] getUrls() {
		return annotationObjects;
	}

	private final void loadUrls() {
		try {
			if (annotationObjects != null) {
				for (int index = 0; index < annotationObjects.length; index++) {
					// Strings that form a valid URL are released as URLs and other strings as
					// files. Any other entry is cast to URL.
					if (annotationObjects[index] instanceof String) {
						if (GeneralUtil.isValidUrl((String) annotationObjects[index])) {
							linkResolver.releaseUrl(new URL((String) annotationObjects[index]),
									documentName);
						} else {
							linkResolver.releaseFile((String) annotationObjects[index]);
						}
					} else {
						linkResolver.releaseUrl((URL) annotationObjects[index],
								documentName);
					}
				}
			}
		} catch (Exception ex) {
		} finally {
			annotationObjects = null;
		}
	}

	public final void applyFlag2(boolean regenerate) {
		try {
			if (renderer != null) {
				renderer.markForRegeneration(regenerate);
			}
		} catch (Exception e) {
		}
	}

	public final Image getImage() throws Exception {
		checkSource();
		// Modes 5 and 6 have no image here and are reported with message 310.
		if ((currentPage2 == 5) || (currentPage2 == 6)) {
			throw new Exception(getMessage(310));
		}
		return renderer.renderImage(true, false, null, false);
	}

	public final Image captureImage(final boolean markGenerated)
			throws Exception {
		if (markGenerated) {
			renderer.setCapturing(true);
		}
		final Image image = getImage();
		if (markGenerated) {
			renderer.setCapturing(false);
		}
		return image;
	}

	private String getMessage(final int messageId) {
		return Messages.getString(messageId, documentName);
	}

	public final Point pointAt(final int px, final int py) {
		try {
			if (renderer != null) {
				return renderer.toDocumentPoint(px, py);
			}
			// Falls back to (0, 0) when there is no renderer or the conversion fails.
			return new Point(0, 0);
		} catch (Exception e) {
			return new Point(0, 0);
		}
	}

	public void setAuthor(final String author) {
		try {
			if (renderer != null) {
				renderer.setAuthor(author);
			}
			if (overlay != null) {
				overlay.setAuthor(author);
			}
		} catch (Exception e) {
		}
	}

	public final String getTitle5() {
		try {
			if (renderer == null) {
				return null;
			}
			return renderer.getTitle();
		} catch (Exception e) {
			return null;
		}
	}

	public final String getSubtitle() {
		try {
			if (renderer == null) {
				return null;
			}
			return renderer.getSubtitle();
		} catch (Exception e) {
			return null;
		}
	}

	public final GraphicObject buildReport(final DocumentViewer viewer, final String bgColor,
			final boolean rotate180, final GraphicObject graphic,
			final int ractualWidth) {
		try {
			final String separator;
			separator = "\n\n------------------------------------------- = \n\n";
			PageImage page = null;
			page = renderer.getPage(ractualWidth);
			// View position and scale are copied onto the page before it is described. A failure
			// here is logged and the report is still built.
			try {
				page.viewX = renderer.getViewX();
				page.horizontalScale = renderer.getHorizontalScale();

				page.viewY = renderer.getViewY();
				page.verticalScale = renderer.getVerticalScale();
				page.scaledToFit = renderer.isScaledToFit();
				page.ratio = GeneralUtil.getRatio();
			} catch (Exception pe) {
				jiLogManager.handleException(documentName, pe);
			}

			// The report is the main page description, then an optional attached page described
			// with width 0 and zoom 0, then the document description and then the annotation
			// report, each separated by the separator line.
			final StringBuffer graphicBuffer
					= new StringBuffer(
							GeneralUtil.describePage(viewer, page, viewer, bgColor, documentName,
									rotate180, ractualWidth, getZoomLevel(false), filter));
			if (page.attachedPage != null) {
				graphicBuffer.append(separator);
				graphicBuffer
						.append(GeneralUtil.describePage(viewer, page.attachedPage, viewer, bgColor,
								documentName, rotate180, 0, 0, filter));
			}
			final String alinkwidth = viewer.getDocumentInfo().getDescription();
			if (alinkwidth != null) {
				graphicBuffer.append(Messages.getString(1374, documentName)).append(alinkwidth);
			}
			final String annotureport = viewer.getAnnotations().getReport();
			if (!GeneralUtil.isBlank(annotureport)) {
				graphicBuffer.append(separator);
				graphicBuffer.append(annotureport);
			}
			// A visible report window is reused and brought to front; otherwise a new one is
			// opened. Any failure returns null.
			if ((graphic != null) && graphic.isVisible()) {
				graphic.setText(graphicBuffer.toString());
				graphic.toFront();
				return graphic;
			}

			return GeneralUtil.openReportWindow(viewer, page, viewer, bgColor,
					graphicBuffer.toString(), documentName, rotate180,
					ractualWidth, getZoom());
		} catch (Exception repopt) {
			jiLogManager.handleException(documentName, repopt);
		}
		return null;
	}

	public final PageImage getCurrentImage() {
		try {
			// Modes 5 and 6 read the current page from the overlay, not the renderer.
			if ((getMode2() == 5) || (getMode2() == 6)) {
				if (overlay != null) {
					return overlay.getCurrentPage();
				}
				return null;
			}
			if (renderer == null) {
				return null;
			}
			return renderer.getCurrentPage();
		} catch (Exception e) {
			return null;
		}

	}

	public PageImage getPageImage(final int pageNumber) {
		if (renderer != null) {
			return renderer.getPage(pageNumber);
		}
		return null;
	}

	public final boolean isZoomable() {
		if (renderer != null) {
			return renderer.isZoomable();
		} else {
			return false;
		}
	}

	public final boolean isSelectable2() {
		if (renderer != null) {
			return renderer.isSelectable();
		} else {
			return false;
		}
	}

	public final int getPageWidth() {
		int width = 0;
		try {
			width = renderer.getCurrentPage().getWidth();
		} catch (Exception ex) {
		}
		// Never below 10. A missing page or a width of 0 yields 10, and 800 stays 800.
		return Math.max(width, 10);
	}

	public final int getPageHeight() {
		int height = 0;
		try {
			height = renderer.getCurrentPage().getHeight();
		} catch (Exception e) {
		}

		// Never below 10, as in getPageWidth.
		return Math.max(height, 10);
	}

	public final String getFileName() {
		String name = null;
		try {
			name = renderer.getCurrentPage().name;
		} catch (Exception e) {
		}
		return name;
	}

	public final String getLocation3() {
		try {
			return renderer.getLocation();
		} catch (Exception e) {
			// Returns an empty string, not null, when the renderer is missing or fails.
			return "";
		}
	}

	public final Object getValue() {
		return source;
	}

	public final int getZoom() {
		return getZoomLevel(false);
	}

	public final int getZoomLevel(final boolean secondaryRenderer) {
		return computeZoom(secondaryRenderer, 0, true);
	}

	public final int computeZoom(final boolean secondaryRenderer,
			final int actualWidth, final boolean considerOtherRenderer) {
		// When not loaded, the renderer computes the zoom. Once loaded, the stored zoomLevel is
		// returned.
		if (!isLoaded3()) {
			return renderer.getZoom(secondaryRenderer, actualWidth, true);
		} else {
			return zoomLevel;
		}
	}

	public final int getPageCount() {
		try {
			// Modes 5 and 6 take the page count from the overlay. Without an overlay, renderer or
			// on failure, the currentPage field is returned.
			if ((getMode2() == 5) || (getMode2() == 6)) {
				if (overlay != null) {
					return overlay.getPageCount();
				}
				return currentPage;
			}
			if (renderer != null) {
				return renderer.getPageCount();
			}
			return currentPage;
		} catch (Exception e) {
			return currentPage;
		}
	}

	public final void setDisplayMode(final int logicalWidth) {
		if (disposed4) {
			return;
		}
		try {
			if (renderer != null) {
				renderer.setDisplayMode(logicalWidth);
			}
			if (overlay != null) {
				overlay.setDisplayMode(logicalWidth);
			}
		} catch (Exception e) {
		}
	}

	public final int getPageIndex() {
		try {
			if (renderer == null) {
				return -1;
			}
			return renderer.getPageIndex();
		} catch (Exception e) {
			return -1;
		}
	}

	public final void setPageLayout(final int dpiX,
			final boolean pageSpacing) {
		if (disposed4) {
			return;
		}
		try {
			if (renderer != null) {
				renderer.setPageLayout(dpiX, pageSpacing);
			}
			if (overlay != null) {
				overlay.setPageLayout(dpiX, pageSpacing);
			}
		} catch (Exception e) {
		}
	}

	public final void setSelection(final boolean[] selectedPages) {
		if (disposed4) {
			return;
		}
		try {
			if (renderer != null) {
				renderer.setSelection(selectedPages);
			}
			if (overlay != null) {
				overlay.setSelection(selectedPages);
			}
		} catch (Exception e) {
		}
	}

	public final void resetSelection2() {
		if (disposed4) {
			return;
		}
		try {
			if (renderer != null) {
				renderer.resetSelection();
			}
			if (overlay != null) {
				overlay.resetSelection();
			}
		} catch (Exception e) {
		}
	}

	public final void setHighlight2(final boolean highlight) {
		try {
			if (renderer != null) {
				renderer.setHighlight(highlight);
			}
			if (overlay != null) {
				overlay.setHighlight(highlight);
			}
		} catch (Exception e) {
		}
	}

	public final boolean isCached() {
		try {
			if (renderer == null) {
				return false;
			}
			return renderer.isCached();
		} catch (Exception e) {
			return false;
		}
	}

	public final void openPage(final int absoluteXOffset,
			final boolean absoluteYOffset, final boolean pageRead2)
			throws Exception {
		// True runs the page on a new thread. Otherwise the page is set on the caller's thread,
		// under syncLock only while a reader is open and the network is not busy.
		if (absoluteYOffset) {
			startPageThread(absoluteXOffset, pageRead2);
		} else if (reader != null && !networkBusy) {
			if (jiLogManager.isTrace(33)) {
				jiLogManager.logText(documentName,
						"doc: page-run synchronizing");
			}
			synchronized (syncLock) {
				if (jiLogManager.isTrace(33)) {
					jiLogManager.logText(
							documentName, "doc: page-run synchronized");
				}
				setPage2(absoluteXOffset, pageRead2);
				if (jiLogManager.isTrace(33)) {
					jiLogManager.logText(documentName,
							"doc: page-run end synchronized");
				}
			}
		} else {
			setPage2(absoluteXOffset, pageRead2);
		}
	}

	private final void startPageThread(final int absoluteXOffset,
			final boolean resetRenderer) throws Exception {
		try {
			// A running page thread is stopped first. busy3 stays true during this so other code
			// can see the stop in progress.
			if (renderLock.getValue()) {
				busy3 = true;
				if (jiLogManager.monitorWaitLoops) {
					jiLogManager.logText(documentName,
							System.currentTimeMillis() + "> Net: DC Stopping previous pthread...");
				}
				try {
					gcPending = false;
					if (jiLogManager.monitorWaitLoops) {
						jiLogManager.logText(
								documentName, System.currentTimeMillis() + "> Net: Stopping1: " + absoluteXOffset);
					}
					pauseAll();
					// While the network is busy, rendering is not stopped and the running page
					// thread is not awaited.
					if (!networkBusy) {
						renderer.stopRendering();
					}
					if (jiLogManager.isTraceNet()) {
						jiLogManager.logText(
								documentName, System.currentTimeMillis() + "> Net: Stopping2: " + absoluteXOffset);
					}
					if (!networkBusy) {
						overlay.setRunning(false);
					}
					if (jiLogManager.monitorWaitLoops) {
						jiLogManager.logText(
								documentName, System.currentTimeMillis() + "> Net: Stopping3: " + absoluteXOffset);
					}
				} catch (Exception ioe) {
					ioe.printStackTrace();
				} finally {

					if (!networkBusy) {
						waitForPageThread();
					}
					resumeAll();
				}
				if (jiLogManager.monitorWaitLoops) {
					jiLogManager.logText(
							documentName, System.currentTimeMillis() + "> Net: Stopping4: " + absoluteXOffset);
				}
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
		busy3 = false;
		// The check and the start happen under renderLock, so at most one page thread is started.
		// If the old thread is still running, for example because the wait above was skipped, this
		// request is dropped.
		synchronized (renderLock) {
			if (renderLock.getValue()) {
				if (jiLogManager.isTrace(23)) {
					jiLogManager.logText(documentName, "Page thread already running");
				}
			} else {
				// Set before start() so a concurrent caller sees the thread as running.
				renderLock.setValue(true);
				pageThread = new LoggingThread(documentName, new PageRun(absoluteXOffset, resetRenderer));
				pageThread.start();
			}
		}
	}

	public void waitForPageThread() {
		try {
			// Polls with no timeout until the page thread clears renderLock. An exception ends the
			// wait early.
			while (renderLock.getValue()) {
				StringUtil.sleepWithLog(100, 136, documentName);
			}
		} catch (Exception e) {
		}
	}

}
