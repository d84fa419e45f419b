package app.document;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import app.util.SyncBoolean;
import app.util.PlatformInfo;
import app.util.PrintDelegate;
import app.util.GeneralUtil;
import app.util.Environment;
import ji.v1event.NavigationListener;
import ji.v1event.MoveEvent;
import ji.v1event.ActionHandlerListener;
import ji.v1event.CompletionListener;

import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

public class DocumentView
    extends ji.v1base.BasePanel
    implements CompletionListener,
    ActionHandlerListener, ji.v1event.StateListener,
    ji.v1event.ClipListener, ActionListener, ji.v1event.DispatchListener,
    NavigationListener {

  public Object source = null;
  final boolean trace = false;
  public ji.fileio.IoHandle ioHandle = null;
  public ji.filter.DocumentFilter documentFilter = null;
  private boolean ready2 = true;
  private Rectangle bounds = new Rectangle(0, 0, 0, 0);
  private int presetValue = 30;
  private image.api.ImageRenderer renderer = null;
  private DocumentModel overlay = null;
  private ToolbarPanel toolbar = null;
  private ToolPanel history = null;
  private app.graphic.SplitBar overlay2 = null;
  /**
   * Layout position: 0 renderer only; 1 overlay left; 2 top; 3 right; 4 bottom; 5 and 6 overlay
   * only.
   */
  private int currentPage = -1;
  private app.awt.ObjectList scrollPane;
  private app.awt.ObjectList errorPane;
  private boolean gcPending = false;
  private boolean cancelled3 = false;
  private static int sharedCounter = 0;
  private boolean pendingFlag = false;
  private boolean active3 = false;
  private boolean barVisible = false;
  private boolean scaled = false;
  private DocumentViewer settings = null;
  private PrintDelegate listenerHub = null;
  private Object auxObject = null;
  private boolean acceleratorOn = false;
  private boolean hasAnnotations = false;
  private boolean clipFlag = false;
  private boolean active = false;
  private ji.ext.ExtensionHandle extension = null;
  private boolean blocked2 = false;
  public String documentName = null;
  public String cacheKey2 = null;
  private String auxText = null;
  private boolean extensionsEnabled = true;
  private boolean networkBusy = false;
  private boolean needsRelayout = false;
  /**
   * True while a layout pass should keep polling.
   */
  private SyncBoolean busyLock2 = new SyncBoolean(true, false);
  private RenderLoop layoutTask = null;
  /**
   * Overlay width in pixels for layouts 1 and 3; -1 until set.
   */
  private int lastPage = -1;
  /**
   * Overlay height in pixels for layouts 2 and 4; -1 until set.
   */
  private int currentPageIndex = -1;
  /**
   * Minimum pane size in pixels used when clamping split sizes.
   */
  private int minPane = 10;
  private int lastX = 0;
  private int lastY = 0;
  private MoveEvent controller2 = null;
  private ji.fileio.AppletBounds exporter = null;
  private ji.v1event.EventQueue2 eventSource = null;
  private boolean extInited = false;
  private boolean animating2 = false;
  private ji.ext.ExtWheelHelper clipboardBridge = null;
  private Dimension pageSize = null;
  private boolean autoFit2 = true;
  boolean enabledFlag = false;

  private class NamedTask
      extends app.awt.LoggingThread {

    String name = null;

    public NamedTask(String in, Runnable in2) {
      super(in, in2);
      this.name = in;
    }

    public boolean isReady() {
      if (GeneralUtil.isSecondFlagSet(DocumentViewer.initWheelHelper(name))) return true;
      return false;
    }
  }

  /**
   * Re-runs the layout while the split bar is being moved.
   * Only one pass runs at a time.
   */
  class RenderLoop
      implements Runnable {

    private SyncBoolean lock = new SyncBoolean(true, false);

    public void run() {

      boolean alreadyRunning = false;

      try {
        // The check and the set happen under one lock, so two threads started together cannot both
        // run a pass; the loser returns at once.
        synchronized (lock) {
          if (lock.getValue()) {
            alreadyRunning = true;
            return;
          }
          else {
            lock.setValue(true);
          }
        }
        try {

          beginLayoutPass();

          // Polls every pass while busyLock2 stays set; the view event that clears busyLock2, or
          // cancelled3, ends the loop.
          while (busyLock2.getValue() && !cancelled3 && isBusy3()) {
            StringUtil.sleepWithLog(35, 130, documentName);
            layoutIfResized();
          }
        }
        catch (Exception ex) {}
        finally {
          // Rendering is resumed even when the loop throws, so a failed pass cannot leave the
          // renderer suspended.
          endLayoutPass();
        }
      }
      finally {
        // Only the thread that took the lock clears it, so a thread that returned early does not
        // release a pass still running.
        if (!alreadyRunning) {
          lock.setValue(false);
        }
      }
    }

    public boolean isRunning() {
      return lock.getValue();
    }
  }

  private static interface Task
      extends Runnable {
    void start2();
    void finish();
  }

  /**
   * Repeats the layout and regeneration until no further redraw is requested.
   */
  class RefreshTask
      implements Runnable {

    boolean pending = false;

    public void requestRedraw() {
      pending = true;
    }

    public void run() {

      try {
        // Set before the loop so at least one pass runs.
        pending = true;

        while (pending && !stopRequested) {
          // Cleared before the work, so a requestRedraw that arrives during refreshLayoutAuto or
          // generate forces one more pass.
          pending = false;
          refreshLayoutAuto();
          setGenerateEnabled(true);
          generate();
        }
      }
      catch (Exception ex) {
        jiLogManager.handleException(documentName, ex);
      }
      finally {
        // Clears the owner's reference even on failure, so a new RefreshTask can be started later.
        refresher = null;
      }
    }
  }

  private class Flags {

    public boolean flagOne = false;

    public boolean done = false;
  }


  /**
   * Dispatches a clip event.
   * @param in ClipEvent
   */
  private final void notifyListeners(ji.v1event.ClipEvent in) {

    try {
      if (errorPane != null) {
        app.awt.ObjectList v = errorPane;
        final int l = v.size();
        for (int i = 0; i < l; i++) {
          // Once a listener consumes the event, the remaining listeners are skipped.
          if (!in.isConsumed()) {
            ( (ji.v1event.ClipListener) v.get(i)).onClipEvent(in);
          }
        }
      }
    }
    catch (Exception ex) {}
  }


  /**
   * Handles view events: split bar moves, load completion and layout updates.
   */
  public final void onStateChanged(ji.v1event.ViewEvent in) {

    try {
      if (blocked2) {
        return;
      }

      // Layouts 0, 5 and 6 have no split bar, so the split-bar events are ignored there.
      if (in.getId() == 43 && currentPage != 5 && currentPage != 6 && currentPage != 0) {
        try {
          if (overlay != null) {
            overlay.setBusy(true);
          }
          renderer.prepareRender();
        }
        catch (Throwable ex) {
          throw ex;
        }
        // Set before the thread starts so the RenderLoop does not exit on its first check.
        busyLock2.setValue(true);
        startLayoutThread();
      }

      else if (in.getId() == 44 && currentPage != 5 && currentPage != 6 && currentPage != 0) {

        // Sizes are saved only when a pass was started, so an unmatched event writes nothing.
        if (busyLock2.getValue()) {
          if (!isCustomPaint() && overlay != null) {
            overlay.setBusy(false);
          }
          busyLock2.setValue(false);
          saveSizes();
        }
      }

      //
      // Split bar moved horizontally
      //

      else if (in.getId() == 45 && currentPage != 5 && currentPage != 6 && currentPage != 0) {
        try {
          Point p = this.getLocationOnScreen();
          // Converts the screen position to a position inside this panel.
          int dx = in.getPoint().x - p.x;
          int min = lastPage;

          switch (currentPage) {
            case 1:
              // The minimum applies before half the bar width is subtracted, which centres the bar
              // on the pointer. With dx 200 and a bar 9 wide, the stored width is 200 - 4 = 196.
              dx = Math.max(dx, minPane);
              dx -= overlay2.getSize().width / 2;
              min = dx;
              break;
            case 3:
              dx = Math.max(dx, minPane);
              // The overlay is on the right, so its width is measured from the right edge. With a
              // width of 800 and dx 600, the width is 800 - 600 - 4 = 196.
              dx = getSize().width - dx;
              dx -= overlay2.getSize().width / 2;
              min = dx;
              break;
            default:
              break;
          }

          // Stores only a changed size, which is what layoutIfResized compares against.
          if (min != lastPage) {
            lastPage = min;
            currentPageIndex = lastPage;
          }
        }
        catch (Exception ex) {}
      }

      //
      // Split bar moved vertically
      //

      else if (in.getId() == 46 && currentPage != 5 && currentPage != 6 && currentPage != 0) {
        Point p = this.getLocationOnScreen();
        int dy = in.getPoint().y - p.y;
        int min = currentPageIndex;

        switch (currentPage) {
          case 2:
            dy = Math.max(dy, minPane);
            dy -= overlay2.getSize().height / 2;
            min = dy;
            break;
          case 4:
            dy = Math.max(dy, minPane);
            dy -= overlay2.getSize().height / 2;
            // The overlay is at the bottom. With a height of 600, dy 400 and a bar 9 high, the
            // height is 600 - (400 - 4) = 204.
            min = getSize().height - dy;
            break;
          default:
            break;
        }

        if (min != currentPageIndex) {
          currentPageIndex = min;
          lastPage = currentPageIndex;
        }
      }

      else if (in.getId() == 8 && currentPage != 5 && currentPage != 6) {

        if (overlay.isVisible()) {
          networkBusy = false;
          if (needsRelayout) {
            if (renderer.isPreviewReady()) {
              renderer.reset();
            }
            renderer.setLayoutPending(false);
          }
          if (controller2 != null) {
            gcPending = true;
            // A move held back in controller2 is replayed once as event 3 at its saved position,
            // then dropped.
            handleAction(new MoveEvent(controller2.getSource(), 3,
                                       controller2.getX(), controller2.getY()));
            controller2 = null;
          }
          // Generation runs after the replayed move, because the replay sets gcPending.
          if (gcPending) {
            gcPending = false;
            generateIfReady();
          }
          overlay.flushState();
          routeKey(new ji.v1event.ViewEvent(this, 47, getPageCount()));
        }

      }

      else if (in.getId() == 8) {
        networkBusy = false;
        if (controller2 != null) {
          // In overlay-only layouts the replay does not trigger a regeneration.
          gcPending = false;
          handleAction(new MoveEvent(controller2.getSource(), 3,
                                     controller2.getX(), controller2.getY()));
          controller2 = null;
        }
        overlay.flushState();
        routeKey(new ji.v1event.ViewEvent(this, 47, getPageCount()));

        if (currentPage == 5 || currentPage == 6) {
          routeKey(new ji.v1event.ViewEvent(this, 3, getPageCount()));
          routeKey(new ji.v1event.ViewEvent(this, 50, getPageCount()));
        }
      }

      else if (in.getId() == 15) {
        overlay.computeSize(renderer.getWidth(), renderer.getHeight(), renderer.getMode());
        finishThumbs();
        routeKey(in);
      }

      else if (in.getId() == 48) {
        if (currentPage != 6 && currentPage != 0) {
          networkBusy = false;
          // Only a generation that was held back earlier is run, and only while the overlay is not
          // idle.
          if (gcPending && !overlay.isIdle()) {
            gcPending = false;
            generateIfReady();
          }
        }
      }

      else {

        try {
          if (in.getId() == 16 && currentPage != 6 &&
              currentPage != 0 && overlay != null && !overlay.isHidden() &&
              overlay.isIdle()) {
            finishThumbs();
          }
        }
        catch (Exception ex) {}

        routeKey(in);
      }
    }
    catch (Exception ex) {}
  }

  public final void postText(String in) {

    ji.v1event.Event2 ie = new ji.v1event.Event2(this, 1, in);

    // On the dispatch thread the event is queued and dropped when no queue exists; on other
    // threads it is handled at once.
    if (GeneralUtil.isDispatchThread()) {
      if (eventSource != null) {
        eventSource.enqueue(new ji.v1event.DispatchEvent(this, ie, false));
      }
    }
    else {
      handleMode(ie);
    }
  }

  public final void postInt(int in) {

    // The number is sent as its decimal text.
    ji.v1event.Event2 ie = new ji.v1event.Event2(this, 1, "" + in);

    if (GeneralUtil.isDispatchThread()) {
      if (eventSource != null) {
        eventSource.enqueue(new ji.v1event.DispatchEvent(this, ie, true));
      }
    }
    else {
      handleMode(ie);
    }
  }

  public final boolean canCopy() {
    // Layouts 5 and 6 show only the overlay, so the overlay decides; without the needed component
    // the answer is false.
    if (currentPage == 6 || currentPage == 5) {
      if (overlay != null) {
        return overlay.isReady();
      }
    }
    else if (renderer != null) {
      return renderer.isReady();
    }

    return false;
  }

  private void layoutLater() {
    scheduleLayout( -1);
  }


  /**
   * Runs the layout on the event thread when custom painting is active,
   * otherwise directly.
   * @param mode2 int
   */
  private void scheduleLayout(final int mode2) {

    // With custom painting the layout runs later on the event thread, so the sizes are not yet
    // applied when this returns.
    if (isCustomPaint()) {

      Runnable r = new Runnable() {
        public void run() {
          layoutNow(mode2);
        }
      };

      Environment.invokeLater(r, documentName);
    }
    else {
      layoutNow(mode2);
    }
  }

  /**
   * Places the renderer, the thumbnail overlay, the toolbars and the split bar
   * for the current layout position.
   * @param mode int
   */
  private void layoutNow(int mode) {

    try {
      int dw = getSize().width;
      int dh = getSize().height;

      // Preferred overlay size. It is also the lower bound for the split sizes below.
      Dimension d = overlay.computeSize(dw, dh, mode);

      if (overlay2 != null) {
        // Drags are ignored while bounds change; the finally block re-enables them even after an
        // early return.
        overlay2.setIgnoreDrag(true);
      }

      Insets in = getInsets();

      dw = dw - (in.left + in.right);
      dh = dh - (in.top + in.bottom);

      barVisible = false;
      scaled = false;

      // The toolbar needs a non-null toolbar that accepts the settings, so the height fallbacks
      // below apply only when toolbar is null.
      if ( (isBusy3() || !autoFit2) && (settings.hasAcmCache() ||
                                        settings.hasFeature(DocumentFlags.PRINT_FEATURE)) &&
          settings.hasFeature(DocumentFlags.PRINT_ACCELERATOR) && toolbar != null &&
          toolbar.accepts(settings) && currentPage != 6) {
        barVisible = true;

        if (settings.isEditable3()) {
          int ii = overlay.getMode();
          if (mode != -1) {
            ii = mode;
          }

          if (DocumentFlags.isEnabled(documentName, DocumentFlags.STICKY_BARS) &&
              (ii == 4 || settings.hasThumbsPosition(currentPage) ||
               history != null && history.isCollapsed())) {
            scaled = true;
          }
        }
      }

      active3 = false;

      if ( (isBusy3() || !autoFit2) && DocumentFlags.isEnabled(documentName,
          DocumentFlags.CUSTOM_LAYOUT) &&
          currentPage != 5 &&
          currentPage != 6 &&
          currentPage != 0) {

        // Stored sizes are reused only when both are set; -1 means unset.
        if (lastPage >= 0 && currentPageIndex >= 0) {
        }
        else {
          Dimension cc = computeDefaultSize();
          lastPage = cc.width;
          currentPageIndex = cc.height;
        }
        active3 = true;
      }

      // Width of the split bar
      int oi = 0;
      if (active3) {

        oi = 9;

        switch (currentPage) {

          case 1:
            // A zero width takes the preferred width. The width is then kept between the overlay
            // minimum and dw - minPane, so the renderer keeps at least minPane. With dw 800 and a
            // preferred width of 150, a stored 900 becomes 790.
            if (lastPage == 0 && d.width > minPane) {
              lastPage = d.width;
            }
            lastPage = Math.max(lastPage, overlay.computeSize(dw, dh, mode).width);
            lastPage = Math.min(lastPage, dw - minPane);
            if (lastPage > minPane) {
              d.width = lastPage;
            }
            break;

          case 2: {
            if (currentPageIndex == 0 && d.height > minPane) {
              currentPageIndex = d.height;
            }
            int minHeight = overlay.computeSize(dw, dh, mode).height;
            if (scaled) {
              // With the history bar shown, the overlay must also fit that bar's height.
              minHeight = minHeight + history.getBarHeight();
            }
            currentPageIndex = Math.max(currentPageIndex, minHeight);
            currentPageIndex = Math.min(currentPageIndex, dh - minPane);
            if (currentPageIndex > minPane) {
              d.height = currentPageIndex;
            }
            break;
          }

          case 3:
            if (lastPage == 0 && d.width > minPane) {
              lastPage = d.width;
            }
            lastPage = Math.max(lastPage, overlay.computeSize(dw, dh, mode).width);
            lastPage = Math.min(lastPage, dw - minPane);
            if (lastPage > minPane) {
              d.width = lastPage;
            }
            break;

          case 4: {
            if (currentPageIndex == 0 && d.height > minPane) {
              currentPageIndex = d.height;
            }
            int minHeight = overlay.computeSize(dw, dh, mode).height;
            if (scaled) {
              minHeight = minHeight + history.getBarHeight();
            }
            currentPageIndex = Math.max(currentPageIndex, minHeight);
            currentPageIndex = Math.min(currentPageIndex, dh - minPane);
            if (currentPageIndex > minPane) {
              d.height = currentPageIndex;
            }
            break;
          }

          default:
            break;
        }
      }

      // Offset of the overlay caused by the toolbars
      int offsetX = 0;
      int offsetY = 0;
      // Toolbar bounds
      int barX = 1;
      int barY = 1;
      int barWidth = 0;
      int barHeight = 0;
      // History bar bounds
      int notesX = 1;
      int notesY = 1;
      int notesWidth = 0;
      int notesHeight = 0;
      int gap = oi;

      // Not busy with auto-fit collapses the overlay and the gap, so the renderer fills the area
      // and the overlay bounds are left unset.
      if (!isBusy3() && autoFit2) {
        d.width = 0;
        d.height = 0;
        gap = 0;
      }
      else {
        // Keeps the overlay within the area inside the insets.
        d.width = Math.min(dw, d.width);
        d.height = Math.min(dh, d.height);
      }

      if (barVisible) {

        switch (currentPage) {

          case 0:
            toolbar.setVisible(false);
            break;

          case 1:
            offsetY = 15;
            if (toolbar != null) {
              offsetY = toolbar.getBarHeight();
            }
            // The toolbar spans the overlay width, and the history bar sits directly below it.
            barWidth = d.width;
            barHeight = offsetY;
            notesX = barX;
            notesY = barY + barHeight;
            notesWidth = barWidth;
            break;

          case 2:
            // Vertical toolbar 18 pixels wide; the history bar starts to its right.
            offsetX = 18;
            barWidth = offsetX;
            barHeight = d.height;
            notesX = barX + barWidth;
            notesY = barY;
            break;

          case 3:
            offsetY = 15;
            if (toolbar != null) {
              offsetY = toolbar.getBarHeight();
            }
            barWidth = d.width;
            barHeight = offsetY;
            barX = dw - barWidth;
            notesX = barX;
            notesY = barY + barHeight;
            notesWidth = barWidth;
            break;

          case 4:
            offsetX = 18;
            barWidth = offsetX;
            barHeight = d.height;
            barY = in.top + dh - d.height;
            notesX = barX + barWidth;
            notesY = barY;
            break;

          case 5:
            offsetY = 15;
            if (toolbar != null) {
              offsetY = toolbar.getBarHeight();
            }
            barWidth = dw;
            barHeight = offsetY;
            notesX = barX;
            notesY = barY + barHeight;
            break;

          case 6:
            offsetY = 15;
            if (toolbar != null) {
              offsetY = toolbar.getBarHeight();
            }
            barWidth = dw;
            barHeight = offsetY;
            break;

          default:
            break;
        }

        Environment.placeComponent(toolbar, barX, barY, barWidth, barHeight);

        this.attachThumbs();
      }

      if (scaled) {

        switch (currentPage) {

          case 0:
            toolbar.setVisible(false);
            break;

          case 1:
            notesHeight = history.getBarHeight();
            // The overlay starts below both the toolbar and the history bar.
            offsetY = offsetY + notesHeight;
            break;

          case 2:
            notesHeight = history.getBarHeight();
            notesWidth = dw - offsetX;
            offsetY = offsetY + notesHeight;
            break;

          case 3:
            notesHeight = history.getBarHeight();
            offsetY = offsetY + notesHeight;
            break;

          case 4:
            notesHeight = history.getBarHeight();
            notesWidth = dw - offsetX;
            offsetY = offsetY + notesHeight;
            break;

          case 5:
            notesWidth = dw;
            notesHeight = history.getBarHeight();
            offsetY = offsetY + notesHeight;
            break;

          case 6:
            toolbar.setVisible(false);
            break;

          default:
            break;
        }

        Environment.placeComponent(history, notesX, notesY, notesWidth, notesHeight);
        this.attachNotes();
      }

      int l = 0;
      int t = 0;
      int r = 0;
      int b = 0;
      // Adds a one-pixel margin on Mac OS X with Java 1.4 or later.
      if (PlatformInfo.isMacOsX(documentName) && PlatformInfo.isJava14OrLater(documentName)) {
        l = 1;
        t = 1;
        r = 1;
        b = 1;
      }

      switch (currentPage) {

        case 0:
          renderer.getComponent().setBounds(in.left + l, in.top + t, dw - r, dh - b);
          break;

        case 1:
          // The renderer sits right of the overlay and gap. With dw 800, an overlay 200 wide and a
          // gap of 9, it starts at 209 and is 591 wide.
          renderer.getComponent().setBounds(in.left + d.width + gap + l,
                                            in.top + t,
                                            dw - d.width - gap - r, dh - b);
          if (d.width > 0 && d.height > 0) {
            overlay.setBounds(in.left + offsetX,
                              in.top + offsetY,
                              d.width,
                              dh - offsetY);
          }
          break;

        case 2:
          renderer.getComponent().setBounds(in.left + l, in.top + d.height + gap + t, dw - r,
                                            dh - d.height - gap - b);
          if (d.width > 0 && d.height > 0) {
            overlay.setBounds(in.left + offsetX,
                              in.top + offsetY,
                              dw - offsetX,
                              d.height - offsetY);
          }
          break;

        case 3:
          renderer.getComponent().setBounds(in.left + l,
                                            in.top + t,
                                            dw - d.width - 1 - gap - r,
                                            dh - b);
          if (d.width > 0 && d.height > 0) {
            overlay.setBounds(dw - d.width + offsetX,
                              in.top + offsetY,
                              d.width,
                              dh - offsetY);
          }
          break;

        case 4:
          renderer.getComponent().setBounds(in.left + l, in.top + t, dw - r, dh - d.height - gap - b);
          if (d.width > 0 && d.height > 0) {
            overlay.setBounds(in.left + offsetX, in.top + dh + offsetY - d.height, dw - offsetX,
                              d.height - offsetY);
          }
          break;

        case 5:
          if (d.width > 0 && d.height > 0) {
            overlay.setBounds(in.left + offsetX + l,
                              in.top + offsetY + t,
                              dw - r,
                              dh - offsetY - b);
          }
          break;

        case 6:
          if (d.width > 0 && d.height > 0) {
            overlay.setBounds(in.left + offsetX + l,
                              in.top + offsetY + t,
                              dw - r,
                              dh - offsetY - b);
          }
          break;

        default:
          break;
      }

      try {
        // The renderer bounds locate the split bar inside the gap left beside it.
        Rectangle rect = renderer.getComponent().getBounds();
        bounds.x = rect.x;
        bounds.y = rect.y;
        bounds.width = rect.width;
        bounds.height = rect.height;
        if (active3) {

          attachOverlay();

          // Split bar beside the renderer
          switch (currentPage) {

            case 1:
              overlay2.setBarWidth(3);
              Environment.placeComponent(overlay2,
                                         bounds.x - oi,
                                         bounds.y,
                                         oi,
                                         bounds.height);
              break;

            case 2:
              overlay2.setBarWidth(0);
              Environment.placeComponent(overlay2,
                                         bounds.x,
                                         bounds.y - oi,
                                         bounds.width, oi);
              break;

            case 3:
              overlay2.setBarWidth(1);
              Environment.placeComponent(overlay2,
                                         bounds.x +
                                         bounds.width,
                                         bounds.y, oi,
                                         bounds.height);
              break;

            case 4:
              overlay2.setBarWidth(2);
              Environment.placeComponent(overlay2,
                                         bounds.x,
                                         bounds.y +
                                         bounds.height,
                                         bounds.width, oi);
              break;

            default:
              break;
          }
        }
        else {
          // Layouts without a split hide the bar.
          setOverlayVisible(false);
        }
      }
      catch (Exception ex) {}
    }
    catch (Exception ex) {
      // Any failure abandons the layout quietly; components may keep partly updated bounds.
      return;
    }
    finally {
      if (overlay2 != null) {
        overlay2.setIgnoreDrag(false);
      }
    }
  }


  private void refreshLayoutAuto() {

    this.refreshLayout( -1);
  }


  private void refreshLayout(final int in) {

    boolean needsRepaint = false;

    try {

      this.scheduleLayout(in);

      try {
        if (getSize().width > 0) {

          // Cleared after the first layout with a non-zero width.
          if (ready2) {
            ready2 = false;
          }
        }
      }
      catch (Exception ex) {}
    }

    finally {
      if (needsRepaint && renderer != null) {
        renderer.flushPending();
      }
    }
  }


  private final void startLayoutThread() {

    try {
      // One RenderLoop is reused; a new thread starts only when no pass is running.
      if (layoutTask == null) {
        layoutTask = new RenderLoop();
      }
      if (!layoutTask.isRunning()) {
        app.awt.LoggingThread t = new app.awt.LoggingThread(documentName,
            layoutTask);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
      }
    }
    catch (Exception ex) {}
  }


  /**
   * Records the current split sizes and suspends rendering.
   */
  private final void beginLayoutPass() {

    try {
      // Baseline for layoutIfResized, so a pass lays out again only after a move.
      lastX = lastPage;
      lastY = currentPageIndex;
      if (renderer != null) {
        renderer.setRendering(false);
      }
    }
    catch (Exception ex) {}
  }


  /**
   * Resumes rendering and regenerates the view.
   */
  private final void endLayoutPass() {

    // An exception in any step skips the steps after it, including generate.
    try {
      renderer.setRendering(true);
      overlay.setBusy(false);
      renderer.setVisibleState(true);
      overlay.setFrozen(true);
      this.generate();
    }
    catch (Exception ex) {}
  }


  /**
   * Lays out again when the split sizes changed since the last pass.
   */
  private final void layoutIfResized() {
    try {
      if (lastX != lastPage || lastY != currentPageIndex) {
        try {
          this.scheduleLayout( -1);
          try {
            if (getSize().width > 0) {

              if (ready2) {
                ready2 = false;
              }
            }
          }
          catch (Exception ex) {}
        }
        finally {}

        // Updates the baseline so later polls with no move skip the layout.
        lastX = lastPage;
        lastY = currentPageIndex;
      }
    }
    catch (Exception ex) {}
  }


  public final void setHighlighted3(boolean in) {
    if (renderer != null) {
      renderer.setShowOverlay(in);
    }
  }

  public final boolean hasSelection2() {
    if (renderer != null) {
      return renderer.isBusy();
    }
    else {
      return false;
    }
  }


  private final void releaseSession() {

    try {

      if (settings.isTraceEnabled()) {
        jiLogManager.logText(documentName, "releaseP86");
      }
      hasAnnotations = false;
      active = false;

      if (listenerHub != null) {

        // The page is ended before the document, and both before resources are released.
        flushSession();

        // clipFlag lets the document end only once across closeSession and releaseSession.
        if (clipFlag) {
          clipFlag = false;
          listenerHub.endDocument();
        }

        listenerHub.releaseResources();
        listenerHub = null;
      }

      if (extension != null) {
        extension.close();
        extension = null;
      }
    }
    catch (Exception ex) {
      // On failure the hub is dropped without further release calls.
      acceleratorOn = false;
      listenerHub = null;
    }
  }

  private void flushSession() {

    // The page is ended only when settings has no action target; listenerHub must be non-null.
    if (!settings.hasActionTarget()) {
      listenerHub.endPage();
      settings.setFocusable(true);
    }
  }

  private final void closeSession() {

    if (settings != null && settings.isTraceEnabled()) {
      jiLogManager.logText(documentName, "closeP86");
    }

    try {
      if (listenerHub != null) {

        flushSession();

        if (clipFlag) {
          clipFlag = false;
          listenerHub.endDocument();
        }
      }

      // A full release happens only with the flag for cacheKey2; otherwise only printing resources
      // go and the hub is kept.
      if (DocumentFlags.isEnabled(cacheKey2, DocumentFlags.RELEASE_ON_CLOSE)) {
        releaseSession();
      }
      else if (listenerHub != null) {
        listenerHub.releasePrintingResources();
      }
    }
    catch (Exception ex) {
      jiLogManager.handleException(documentName, ex);
    }
  }

  private final void loadSizeStore() {
    try {
      // Created once and reused; a failure here is swallowed.
      if (exporter == null) {
        exporter = new ji.fileio.AppletBounds(documentName);
      }
      pageSize = exporter.clampSize(new Dimension(120, 120));
    }
    catch (Exception ex) {
    }
  }

  public final Dimension computeDefaultSize() {
    loadSizeStore();
    // Falls back to minPane in each direction.
    return exporter.defaultSize(new Dimension(minPane, minPane));
  }

  public final void saveSizes() {
    loadSizeStore();
    // Width is the horizontal split size and height the vertical one.
    exporter.storeSize(new Dimension(lastPage, currentPageIndex));
  }


  public final void initExtensions() {

    try {
      if (extensionsEnabled && ! (extInited)) {
        // Set before attaching, so a failed attach is not retried.
        extInited = true;
        if (clipboardBridge == null) {
          clipboardBridge = new ji.ext.ExtWheelHelper();
        }
        if (settings.checkPrintAcceleratorLicensed()) {
          animating2 = clipboardBridge.attach(settings, documentName, this);
        }
        else {
          // Without the licence the extensions stay off for this view.
          extensionsEnabled = false;
        }
      }
    }
    catch (Exception ex) {
      jiLogManager.handleException(documentName, ex);
    }
  }

  public final void disposeExtensions() {
    try {
      // Detaches only after a successful attach; otherwise extInited stays set, so initExtensions
      // does not run again.
      if (extInited && animating2) {
        if (clipboardBridge != null) {
          clipboardBridge.detach(documentName);
        }
        extInited = false;
        clipboardBridge = null;
        animating2 = false;
      }
    }
    catch (Exception ex) {
    }
  }
}
