package app.document;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import app.awt.LoggingThread;
import app.awt.ObjectList;
import app.graphic.SplitBar;
import app.image.Tile;
import image.api.ImageViewer;
import ji.fileio.AppletBounds;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import app.net.Connection2;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PrintDelegate;
import app.util.SyncBoolean;
import ji.filter.DocumentSource;
import ji.ext.Extension;
import ji.v1base.BasePanel;
import ji.v1event.ActionHandlerListener;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchListener;
import ji.v1event.EventQueue2;
import ji.v1event.NavigationListener;
import ji.v1event.StateListener;

import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

public class DocumentView extends BasePanel implements CompletionListener, ActionHandlerListener, StateListener, ClipListener, ActionListener, DispatchListener, NavigationListener
{
  /**
   * Keeps the task name so that isReady can look up this task's state through
   * DocumentViewer.initWheelHelper.
   */
  private class NamedTask extends LoggingThread
  {
    String name = null;

    public NamedTask(String taskName, final Runnable runnable)
    {
        super(taskName, runnable);

        name = taskName;
    }

    public boolean isReady()
    {
      if (GeneralUtil.isSecondFlagSet(DocumentViewer.initWheelHelper(name)))
        return true;
      else
        return false;
    }
  }

  /**
   * Allows one layout pass at a time. A run call made while a pass is active returns at once.
   */
  class RenderLoop implements Runnable
  {
    private SyncBoolean lock = new SyncBoolean(true, false);

    public void run()
    {
        boolean lockAcquired = false;
        try
        {
          // The check and the set happen under one monitor, so two threads cannot both start a
          // layout pass.
          synchronized (lock)
          {
              // another pass is already running
              if (lock.getValue() == true)
              {
                // Marks that another pass owns the lock, so the outer finally leaves its flag set.
                // Only the pass that set the flag clears it.
                lockAcquired = true;
                return;
              }

              lock.setValue(true);
          }
          try
          {
            beginLayoutPass();

            // Keeps laying out while all three busy conditions hold. Any one of them clearing ends
            // the pass.
            while (busyLock2.getValue() == true && cancelled3 == false && isBusy3() == true)
            {
                StringUtil.sleepWithLog(35, 130, documentName);
                layoutIfResized();
            }
          }
          catch (Exception e1)
          {
              return;
          }
          finally
          {
            // Runs on normal exit and after the exception return, so every beginLayoutPass is
            // paired with an end.
            endLayoutPass();
          }
        }
        finally
        {
          if (lockAcquired == false)
            lock.setValue(false);
        }
    }

    public boolean isRunning()
    {
      return lock.getValue();
    }
  }

  private interface TwoStepTask extends Runnable
  {
    void prepare();

    void finish();
  }

  /**
   * Runs refresh passes on its own thread until no further redraw has been requested or
   * stopRequested is set.
   */
  class RefreshTask implements Runnable
  {
    boolean pending = false;

    public void requestRedraw()
    {
      pending = true;
    }

    public void run()
    {
      try
      {
          // Starts true so the first pass always runs.
          pending = true;

          // repeat while further redraws were requested during a pass
          while ( pending && !stopRequested)
          {
            // Cleared before the pass, so a requestRedraw that arrives during the pass causes one
            // more pass instead of being lost.
            pending = false;

            refreshLayoutAuto();

            setGenerateEnabled(true);
            generate();
          }
       }
       catch (Exception exc)
       {
          jiLogManager.handleException(documentName, exc);
          return;
       }
       finally
       {
         // Cleared on every exit path, so the next scheduleRender starts a fresh thread rather
         // than signalling a finished one.
         refresher = null;
       }
    }
  }

  private class Flags
  {
      public boolean flagOne = false;
      public boolean done = false;
  }


  public Object source = null;
  private Tile[] pageImages = null;
  public FileHandle reader = null;
  public FileHandle writer = null;
  public DocumentSource secondaryFilter = null;
  public static FileHandle sharedStream = null;
  public Connection2 linkResolver = null;
  public Connection2 thumbCache = null;
  private boolean disposed2 = false;
  private boolean stopRequested = false;
  private boolean cancelled2 = false;
  private ObjectList canvas;
  private int dpiX = 30;
  private int defaultSpacing = 30;
  private ImageViewer renderer = null;
  private DocumentState overlay = null;
  private Toolbar toolbar = null;
  private ToolPanel history = null;
  private SplitBar overlay2 = null;
  private int currentPage2 = -1;
  private ObjectList toolbar2, scrollPane, errorPane;
  private CacheDirectory buffer = null;
  private boolean closeRequested = false;
  private boolean inModeSwitch = false;
  private boolean animating = false;
  private LoggingThread backgroundTask = null;
  private DocumentViewer settings = null;
  private PrintDelegate listenerHub = null;
  private Object lastResult = null;
  private Object[] customArray = null;
  private String pendingName = null;
  private Object lastError = null;
  private Extension extension = null;
  public String documentName = null;
  private RefreshTask refresher = null;
  private String currentPath = null;
  private boolean needsRedraw = false;
  private boolean colorMode = false;
  private boolean overlayAttached = false;
  private boolean fitWidth = false;
  private AppletBounds exporter = null;
  private EventQueue2 eventSource = null;
  private Dimension pageSize = null;
  private int currentPageIndex2 = 0;
  private int zoomLevel = 0;
  private boolean paintPending = false;
  private boolean fitWidth2 = false;
  private boolean autoFit2 = true;
  private String displayName = null;
  private DocumentSource filter1 = null;
  boolean autoLoad = false;

  @Override
  public void dispose3()
  {
    if (disposed2 == false)
    {
        try
        {
          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel1");

          // Set before teardown so that a second or re-entrant call skips this whole block. The
          // lines after the block still run on every call.
          disposed2 = true;

          try
          {
            closeSession();
          }
          catch (Exception e)
          {
            jiLogManager.handleException(documentName, e);
          }

          this.disposeExtensions();

          if (extension != null)
          {
            extension.release();
            extension = null;
          }

          if (listenerHub != null)
          {
            listenerHub = null;
          }

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel2");

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel3");

          if (eventSource != null)
          {
            eventSource.removeListener(this);
            eventSource.clear();
            eventSource = null;
          }

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel4");

          try
          {
              // Static field shared by all instances, so closing it here affects every
              // DocumentView.
              if (sharedStream != null)
              {
                  sharedStream.close();
                  sharedStream = null;
              }
          }
          catch (Exception e)
          {}

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel51");

          if (canvas != null)
            canvas.dispose();

          if (scrollPane != null)
            scrollPane.dispose();

          if (errorPane != null)
            errorPane.dispose();

          if (toolbar2 != null)
            toolbar2.dispose();

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel6");

          if (renderer != null)
          {
              // The completion listener is detached before close(). The other listeners stay
              // attached until close() returns.
              renderer.removeListener((CompletionListener)this);
              renderer.close();
              renderer.removeListener((StateListener)this);
              renderer.removeListener((ClipListener)this);
              renderer.removeListener((ActionListener)this);

              // The renderer's component is taken out of this panel before the renderer is
              // released.
              this.remove(renderer.getComponent());
              renderer.release();
              renderer = null;
          }

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel7");

          if (overlay != null)
          {
              overlay.removeListener((CompletionListener)this);
              overlay.removeListener((StateListener)this);
              overlay.removeListener((ActionHandlerListener)this);
              overlay.removeListener((ActionListener)this);

              overlay.setSettings(settings);

              overlay.removeListener((ActionListener)settings);

              this.remove(overlay);

              overlay.dispose();
              overlay = null;
          }


          if (toolbar != null)
          {
              // needsRedraw is true only while attachThumbs has added the toolbar, so remove()
              // runs only for an attached toolbar.
              if (needsRedraw==true)
              {
                this.remove(toolbar);
                needsRedraw = false;
              }

              toolbar.removeListener((ActionListener)settings);

              toolbar.dispose();
              toolbar = null;
          }

          if (history != null)
          {
              // colorMode records whether attachNotes added history, the same way needsRedraw does
              // for the toolbar.
              if (colorMode==true)
              {
                this.remove(history);
                colorMode = false;
              }

              history.removeListener((ActionListener)settings);
              history.removeHandler((NavigationListener)this);

              history.dispose();
              history = null;
          }

          if (exporter != null)
          {
              exporter.close();
              exporter = null;
          }

          if (overlay2 != null)
          {
              // Hidden and removed only if attachOverlay added it. The handler is detached either
              // way.
              if (overlayAttached==true)
              {
                setOverlayVisible(false);
                this.remove(overlay2);
                overlayAttached = false;
              }

              overlay2.detachHandler(this);
              overlay2.release();
              overlay2 = null;
          }


          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel8");

          if (reader != null)
          {
            reader.release();
            reader = null;
          }

          if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel9a");

          super.dispose3();
        }
        catch (Exception exc_exr)
        {
        }
    }


    // Outside the disposed2 guard, so this and the linkResolver close run on every dispose3 call,
    // including repeats.
    this.settings = null;

    try
    {
        if (linkResolver != null)
        {
          linkResolver.close();
        }
    }
    catch (Exception exc_exr)
    {}

    if (jiLogManager.showClose) jiLogManager.logText(documentName, "Doc-Rel10");
  }

  /**
   * Adds the toolbar at most once. needsRedraw records the attachment for dispose3.
   */
  private final void attachThumbs()
  {
      if (needsRedraw==false && toolbar != null)
      {
          add(toolbar);
          needsRedraw = true;
      }
  }

  private final void attachNotes()
  {
      if (colorMode==false && history != null)
      {
          add(history);
          colorMode = true;
      }
  }

  private final void attachOverlay()
  {
      try
      {
          if (overlayAttached == false && overlay2 != null)
          {
            add(overlay2);
            overlayAttached = true;
          }
      }
      catch (Exception exc_exr)
      {}
  }

  private final void setOverlayVisible(boolean visible)
  {
      try
      {
          // fitWidth holds the last requested visibility, so setVisible runs only on a change.
          // Since it starts false, a first call with false does nothing.
          if (fitWidth != visible)
          {
            fitWidth = visible;

            overlay2.setVisible(visible);
          }
      }
      catch (Exception exc_exr)
      {}
  }


  public final void setControlsVisible(boolean visible)
  {
      try
      {
          if (overlay != null)
            overlay.setPanelVisible(visible);
      }
      catch (Exception exc_exr)
      {}
  }

  public final boolean isToolbarReady()
  {
      try
      {
          if (overlay == null)
            return false;
          else
            return overlay.isAvailable();
      }
      catch (Exception exc_exr)
      {
          return false;
      }
  }


  @Override
  public final Dimension getMinimumSize()
  {
    // 30 by 30 unless dpiX or defaultSpacing change. The preferred size is always the same value.
    return new Dimension(dpiX, defaultSpacing);
  }

  @Override
  public final Dimension getPreferredSize()
  {
    return this.getMinimumSize();
  }

  public final void setFitMode(boolean surface)
  {
      try
      {
          if (overlay != null)
            overlay.setZoomEnabled(surface);
      }
      catch (Exception exc_exr)
      {}
  }

  public void setViewSize(Dimension arg)
  {
      try
      {
          overlay.setViewSize(arg);
      }
      catch (Exception exc_exr)
      {}
  }

  public Dimension getViewSize()
  {
      return overlay.getDocSize();
  }

  @Override
  public final void setBounds(int x, int y, int width, int height)
  {
      try
      {
          // Generation stays off across the resize unless custom painting is in use. The branches
          // below turn it back on.
          if (this.isCustomPaint()==false)
            setGenerateEnabled(false);

          this.getBounds();

          super.setBounds(x, y, width, height);

          // Outside a mode switch the refresh is scheduled; during a mode switch it runs on this
          // thread.
          if (inModeSwitch==false)
          {
              // A negative origin, or a zero or negative size, leaves the view without a refresh.
              if ( x < 0 || y < 0 || width <= 0 || height <= 0)
              {
              }
              else
              {
                this.scheduleRender();
              }
          }
          else
          {
              if ( x < 0 || y < 0 || width <= 0 || height <= 0)
              {
              }
              else
              {
                if (this.isCustomPaint()==false)
                  setGenerateEnabled(true);

                this.refreshLayoutAuto();
              }
          }
      }
      catch (Exception exc_exr)
      {}
  }

  public final void scheduleRender()
  {
      if (ConfigStore.getBoolean(DocumentParameters.threadedRefresh, documentName) == true)
      {
          // A running RefreshTask is reused by setting its pending flag, so repeated calls while
          // it runs start no further threads.
          if (refresher == null)
          {
              refresher = new RefreshTask();
              new LoggingThread(documentName, refresher).start();
          }
          else
          {
            refresher.requestRedraw();
          }
      }
      else
      {
          // Without threaded refresh, the same refresh and generate steps are queued through
          // Environment.runLater.
          Environment.runLater(new Runnable()
          {
              public void run()
              {
                  refreshLayoutAuto();

                  setGenerateEnabled(true);
                  generate();
              }
          }, true, documentName);
      }
  }

  @Override
  public final void setBounds(Rectangle rect)
  {
    setBounds(rect.x, rect.y, rect.width, rect.height);
  }

  private final void ensureStore(Object provider) throws Exception
  {
      // Opened on the first call and kept for later calls.
      if (buffer == null)
      {
          buffer = CacheDirectory.open(documentName);
      }
  }

  public final void flush2()
  {
    flushStore();
  }

  private final void flushStore()
  {
      try
      {
          // Flushes only when logging is enabled for this document and the store has been opened.
          if (GeneralUtil.isLoggingEnabled(documentName)==true && buffer != null)
          {
            buffer.flush();
          }
      }
      catch (Exception exc_exr)
      {
        exc_exr.printStackTrace();
      }
  }

  private final void checkSource() throws Exception
  {
      if (source == null)
      {
        String s = this.getMessage(1084);
        // Thrown with message 1084 whenever no source object has been set.
        throw new Exception(s);
      }
  }

  public final void setPageImages(Tile[] images)
  {
    pageImages = images;
  }

  public final Tile[] getPageImages()
  {
      // Images set through setPageImages take precedence over the renderer's tiles. Returns null
      // when neither exists.
      if (pageImages != null)
      {
        return pageImages;
      }
      if (renderer != null)
      {
        return renderer.getTiles();
      }
      return null;
  }

  private final String getStatusText()
  {
    return buildStatusText(false);
  }


  private final String buildStatusText(boolean isFinal)
  {
      StringBuffer text = new StringBuffer();

      // Example: loaded, not final and currentPageIndex2 = 3 gives message 1095 followed by "
      // 3...". Final or not loaded gives message 1093 alone.
      if (isLoaded() == true && isFinal == false)
      {
          String message = this.getMessage(1095);
          text.append(message);
          text.append(" ");
          text.append(currentPageIndex2);
          text.append("...");
      }
      else
      {
          String message = this.getMessage(1093);
          text.append(message);
      }

      return text.toString();
  }

  private final String getErrorText()
  {
    return buildErrorText(false);
  }


  private final String buildErrorText(boolean isFinal)
  {
      StringBuffer text = new StringBuffer();

      // Same layout as buildStatusText, using messages 1094 and 1092.
      if (isLoaded() == true && isFinal == false)
      {
          String message = this.getMessage(1094);
          text.append(message);
          text.append(" ");
          text.append(currentPageIndex2);
          text.append("...");
      }
      else
      {
          String message = this.getMessage(1092);
          text.append(message);
      }

      return text.toString();
  }

  public final boolean hasDocument()
  {
      if (renderer != null)
      {
        return renderer.hasDocument();
      }
      return false;
  }

  public final URL rewriteUrl(URL url, int code) throws Exception
  {
      URL target = url;
      try
      {
          String str = url + "";
          // placeholder documents are returned unchanged
          boolean eligible = true;
          // Matching is case-insensitive on the whole URL text, so these names count wherever they
          // appear in it.
          if (str.toLowerCase().indexOf("notfound.tif") >= 0)
          {
            eligible = false;
          }
          else if (str.toLowerCase().indexOf("notfound.txt") >= 0)
          {
            eligible = false;
          }
          else if (str.toLowerCase().indexOf("openerror.tif") >= 0)
          {
            eligible = false;
          }
          else if (str.toLowerCase().indexOf("openerror.txt") >= 0)
          {
            eligible = false;
          }

          if (eligible == false)
          {
            return url;
          }

          switch (code)
          {
              // Appends with "&", so the URL must already carry a query: "...?id=7" becomes
              // "...?id=7&transient=getpagecount::true".
              case 1:
              {
                  str = str + "&transient=getpagecount::true";
                  target = new URL(str);
                  break;
              }
              // Any code other than 1 returns the URL unchanged.
              case 0:
              default:
          }
          return target;
      }
      catch (MalformedURLException exc)
      {
        // If the rewritten URL is malformed, the original one is returned.
        exc.printStackTrace();
      }
      return url;
  }

  private void applyFlag(final boolean flag)
  {
      if (renderer != null)
        renderer.setDisplayFlag(flag);

      if (overlay != null)
      {
        overlay.setRendering(flag);
      }
  }

  private final void initThumbLoader()
  {
      if (linkResolver == null)
      {
          linkResolver = new Connection2(documentName);
          linkResolver.addListener(this);
      }

      // The thumbnail connection is opened once, and only through linkResolver.
      if (settings.getPageImage(DocumentParameters.separateThumbnailLoader) == true && thumbCache == null && linkResolver != null)
      {
        thumbCache = linkResolver.openThumbs(settings, documentName, "thumbs");
      }

      boolean dbg = ConfigStore.getBoolean(DocumentParameters.networkTrace, documentName);
      // networkTrace only turns verbose output on. It never turns it off.
      if (dbg==true)
      {
          if (linkResolver != null)
            linkResolver.setVerbose(true);

          if (thumbCache != null)
            thumbCache.setVerbose(true);
      }
  }


  private final Connection2 getActiveLoader()
  {
      // thumbCache stays null until initThumbLoader opens it, so this can return null when the
      // separate loader is configured.
      if (settings.getPageImage(DocumentParameters.separateThumbnailLoader) == true)
        return thumbCache;
      else
        return linkResolver;
  }


  public final void openDocument(Object arg, int page, DocumentViewer settings3)
  {
      try
      {
        openDocumentInternal(arg, page, settings3, false);
      }
      catch (Exception exc)
      {
          jiLogManager.handleException(documentName, exc);
      }
  }

  public final void openDocumentSilently(Object arg, int page, DocumentViewer settings4)
  {
      // Same path as openDocument, but with forceAutoload true, so autoLoad is set and
      // loadDocument receives true.
      openDocumentInternal(arg, page, settings4, true);
  }


  private final void openDocumentInternal(Object arg, int page, DocumentViewer settings5, boolean forceAutoload)
  {
      boolean hadException = false;
      try
      {
          // Generation is off while loading. The finally turns it back on even when loading fails.
          this.setGenerateEnabled(false);

          this.autoLoad = forceAutoload;
          if (renderer != null)
            renderer.clearCache();

          settings5.reinitialize();

          settings5.setSourceObject(arg);

          try
          {
              openDocument(arg, null, page, null, null, null, settings5, false, 0, false, true);
          }
          catch (Exception exc)
          {
              hadException = true;
              Object failure = null;

              // open a substitute describing the failure instead
              failure = Environment.describeFailure(exc, arg, settings5, documentName);
              // The substitute is opened with closeSource true. If this open throws too, the outer
              // catch logs it and the finally still runs.
              openDocument(failure, null, page, null, null, null, settings5, false, 0, true, true);
          }

          cancelled2 = false;
          this.overlay.setBusy(true);
          this.renderPage(overlay.getCurrentPage());

          // loadDocument is skipped when a failure substitute is shown.
          if (hadException==false)
          {
              settings5.loadDocument(arg, page, forceAutoload);
          }

          settings5.toggleRotation();

          layoutLater();
          refreshView();

          // Page 1 is left to the open itself. Other pages are set explicitly.
          if (page != 1)
          {
            overlay.setPageNumber(page);
          }

          setGenerateEnabled(true);
          generate();
      }
      catch (Exception e)
      {
          jiLogManager.handleException(documentName, e);
          return;
      }
      finally
      {
        this.setGenerateEnabled(true);
        // Also runs after the outer catch's return, so the busy state is cleared on every path.
        this.overlay.setBusy(false);
      }
  }


  private final void prepareOpen(Object arg, String label, int page, Object[] args, Object data, Object[] extras, DocumentViewer viewer, boolean updateRenderer, int mode, boolean closeSource) throws Exception
  {
      // Always clears autoLoad and passes false as the last argument, where openDocumentInternal
      // passes true.
      autoLoad = false;
      openDocument(arg, label, page, args, data, extras, viewer, updateRenderer, mode, closeSource, false);
  }
}
