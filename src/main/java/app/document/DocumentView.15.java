package app.document;

import java.awt.PrintJob;
import java.awt.event.ActionListener;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import ji.filter.DocumentSource;
import app.graphic.MessageDialogs;
import app.image.ImagePanel;
import image.api.ImageViewer;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PrintDelegate;
import app.util.SyncBoolean;
import ji.v1base.BasePanel;
import ji.v1event.ActionHandlerListener;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchListener;
import ji.v1event.NavigationListener;
import ji.v1event.StateListener;
import ji.v1event.ViewEvent;

import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

public class DocumentView extends BasePanel
   implements CompletionListener, ActionHandlerListener, StateListener,
              ClipListener, ActionListener, DispatchListener, NavigationListener 
{
   public Object jarResource = null;
   final boolean trace = false;
   public FileHandle reader = null, writer = null;
   public DocumentSource filter = null, gsfilter = null;
   public static FileHandle sharedStream = null;
   private boolean busy2 = false;
   public ImagePanel overlay3 = null;
   public Object[] annotationObjects = null;
   private boolean stopRequested = false, ready2 = true;
   private int dpiX = 30, dpiY = 30;
   private ImageViewer renderer = null;
   private DocumentState overlay = null;
   private int currentPage2 = -1;
   private ObjectList scrollPane;
   private boolean autoFit = false;
   private CacheDirectory buffer = null;
   private boolean cancelled3 = false, forceScaleToPage = false, doLandOrient = false;
   private Task controller3 = null;
   private DocumentViewer settings = null;
   private PrintTask printTask = null;
   private NativePrintTask printRunnable = null;
   private static app.image.PrintTask activePrintTask = null;
   private NamedTask printThread = null;
   private boolean hasAnnotations = false, firstPrint = false;
   private boolean disposed4 = false;
   private Thread pageThread = null;
   private SyncBoolean renderLock = new SyncBoolean(true, false);
   public String documentName = null;
   private RefreshTask refresher = null;
   private boolean antialias2 = false;
   private String title = null;
   private boolean firstPagePrinted = false;
   private boolean networkBusy = false;
   private SyncBoolean busyLock2 = new SyncBoolean(true, false);
   final Object syncLock = new Object();
   private boolean autoRefresh = true;
   private String lastStatus = null;
   boolean pendingReload = false;

   class NativePrintTask implements Runnable {
      DocumentView owner = null;
      boolean useCurrentPage = false, printAll = false;
      PrintJob printJob = null;
      PrintDelegate pageFormat = null;
      int firstPage = 0;
      boolean[] pageSelection = null;
      boolean collate = true, reverseOrder = false;
      boolean[] pageRange = null;
      boolean manualFeed = false, duplexMode = false, preview = true;
      int copyCount = 1;
      ImagePanel image = null;
      app.image.PrintTask imageData = null;

      public NativePrintTask(DocumentView owner, ImagePanel image, PrintJob printJob, PrintDelegate pageFormat,
         boolean printZoomedPage, boolean all, int firstPage, boolean[] pageSelection,
         boolean manualFeed, boolean duplexMode, int copyCount, app.image.PrintTask imageData) {
         this.imageData = imageData;
         this.image = image;
         this.printJob = printJob;
         this.pageFormat = pageFormat;
         this.owner = owner;
         this.useCurrentPage = printZoomedPage;
         this.firstPage = firstPage;
         this.pageSelection = pageSelection;
         this.manualFeed = manualFeed;
         this.duplexMode = duplexMode;
         this.copyCount = copyCount;
      }

      public void run() {
         try {
            if (imageData == null)
               activePrintTask = new app.image.PrintTask();
            else
               activePrintTask = imageData;

            ImagePanel printPanel = (ImagePanel)renderer;
            String pageTitle = null;

            if (useCurrentPage && isZoomed())
               pageTitle = getDisplayTitleWithCount( getZoomLevel(true));
            else if (firstPage > 1)
               pageTitle = getDisplayTitleWithCount(firstPage);
            else
               pageTitle = getDisplayTitleWithCount(0);

            activePrintTask.configure(
               image, overlay3, annotationObjects, printPanel, overlay, owner,
               useCurrentPage, printAll, firstPage, pageSelection, manualFeed,
               duplexMode, settings, owner, documentName,
               settings.getSetting(DocumentFlags.PRINT), pageTitle);

            // A caller-supplied task runs on this thread. A newly created one first asks for
            // confirmation and then prints on its own thread.
            if (activePrintTask == imageData) {
               imageData.run();
            } else if (activePrintTask.confirmPrint()) {
               printThread = new NamedTask(documentName, activePrintTask);
               // The document is reloaded before the print thread starts.
               if (overlay3 != null)
                  loadDocument(owner);

               printThread.start();
            } else {
               if (jiLogManager.isTrace(35))
                  jiLogManager.logText(documentName, "User cancelled native print dialog (Java 2)");
               // Declining the print dialog still reports the job as finished, so the view can
               // leave print mode.
               onPrintFinished(1, false);
            }
         } catch (Exception ee) {
            ee.printStackTrace();
         } finally {
            printJob = null;
            pageFormat = null;
            owner = null;
            image = null;
            printRunnable = null;
         }
      }
   }

   private class NamedTask extends LoggingThread {
      String name = null;

      public NamedTask(String name, Runnable r) {
         super(name, r);
         this.name = name;
      }

      public boolean isReady() {
         if (GeneralUtil.isSecondFlagSet(DocumentViewer.initWheelHelper(name))) 
            return true;

         return false;
      }
   }

   class PrintRunner implements Runnable {
      boolean printAll = false;
      int firstPage = 0;
      boolean[] pageSelection = null;
      boolean enabled = false, closeJob = false, partial = false;

      public PrintRunner(boolean printAll, int firstPage, boolean[] pageSelection, boolean enabled, boolean extended,
         Object pageFormat, boolean closeJob) {
         this.printAll = printAll;
         this.firstPage = firstPage;
         this.pageSelection = pageSelection;
         this.enabled = enabled;
         this.closeJob = closeJob;
         this.partial = extended;

         // Starting a print disables interaction and sends event 12. Any other request re-enables
         // it and sends event 13.
         if (enabled) {
            dispatchViewEvent(new ViewEvent(this, 12, (getPageCount())));

            if (renderer != null)
               renderer.setEnabled(false);

            if (overlay != null)
               overlay.setEnabled(false);
         } else {
            dispatchViewEvent(new ViewEvent(this, 13, (getPageCount())));

            if (renderer != null)
               renderer.setEnabled(true);

            if (overlay != null)
               overlay.setEnabled(true);
         }
      }

      public void run() {
         try {
            printInternal(printAll, firstPage, pageSelection, enabled, partial, settings, null);
            pageSelection = null;
         } catch (Exception jex) {
            onPrintFinished(1, false);

            // A NullPointerException is only logged. Other failures are shown to the user in a
            // dialog.
            if (!(jex instanceof NullPointerException)) {
               MessageDialogs.showExceptionAt(jex, "Printing", null, 30, null, documentName);
            } else {
               jiLogManager.handleException(documentName, jex);
            }
         } finally {
            disposed4 = false;
            // Failures while restoring the environment are ignored so that the cleanup below still
            // runs.
            try {
               if (closeJob == true) 
                  Environment.restoreEnvironment();
            } catch (Exception ee) {
            }

            // The view is re-enabled and event 11 is sent only when no PrintTask is still set.
            if (printTask == null) {
               if (renderer != null)
                  renderer.setEnabled(true);

               if (overlay != null)
                  overlay.setEnabled(true);

               dispatchViewEvent(new ViewEvent(this, 11, (getPageCount())));
            }
         }
      }
   }

   class PrintTask implements Runnable {
      DocumentView owner = null;
      int pageIndex = 0, copies = 0;
      boolean[] pageFlags = null;
      boolean cancelled2 = false;
      int pageRange = 1;

      private final void printPage(PrintJob printJob, PrintDelegate pageFormat, int pageCount, boolean isRgb, int page,
         String filename, int totalPages) {
         try {
            boolean pagePrinted2 = false;

            if (overlay3 != null) {
               // The requested page is kept so the model reports it, 1-based, even when page 0 is
               // printed in its place.
               int sourcePage = page;

               // An annotation entry whose text ends with "-" marks the page as not printable.
               if (page < annotationObjects.length && annotationObjects[page] != null
                  && !annotationObjects[page].toString().endsWith("-"))
                  pagePrinted2 = true;

               // the first printable page stands in for a missing one, once per job
               if (pagePrinted2 == false && firstPagePrinted == false) {
                  firstPagePrinted = true;

                  if (page > 0 && annotationObjects != null && page < totalPages
                     && annotationObjects[0] != null
                     && annotationObjects[0].toString().endsWith("-") == false) {
                     pagePrinted2 = true;
                     page = 0;
                  }
               }

               if (page < annotationObjects.length && pagePrinted2 && isBusy3()) {
                  firstPagePrinted = true;

                  overlay3.beginPrintPage();
                  // Pages are 0-based here but 1-based for the overlay, so index 2 selects page 3.
                  overlay3.handleClick(page + 1, 2);
                  overlay3.setLabel2(filename);
                  overlay3.getImageModel().pageNumber = sourcePage + 1;

                  // With a page format and annotations, no Graphics is passed, and the session is
                  // flushed after each page.
                  if (pageFormat != null && hasAnnotations) {
                     overlay3.printPage(printJob, pageFormat, null, pageCount, pageFormat.getPageDimension(), true,
                        isRgb, 0, null, false);

                     DocumentView.this.flushSession();
                  } else
                     overlay3.printPage(printJob, pageFormat, printJob.getGraphics(), pageCount, printJob
                        .getPageDimension(), true, isRgb, 0, null, false);
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   class RenderLoop implements Runnable {
      private SyncBoolean lock = new SyncBoolean(true, false);

      public void run() {
         boolean threadActive = true;

         try {
            // Only one pass may run per RenderLoop. A second caller that finds the lock already
            // set returns without touching it, so it cannot clear the flag owned by the running
            // pass.
            synchronized (lock) {
               if (lock.getValue()) {
                  threadActive = false;
                  return;
               }
               lock.setValue(true);
            }

            try {
               beginLayoutPass();

               // This polls about every 130 ms and re-lays out after a resize. It stops when
               // busyLock2 clears, the view is cancelled, or isBusy3() turns false.
               while (busyLock2.getValue() && cancelled3 == false && isBusy3()) {
                  StringUtil.sleepWithLog(35, 130, documentName);
                  layoutIfResized();
               }
            } catch (Exception ee) {
               return;
            } finally {
               endLayoutPass();
            }
         } finally {
            // threadActive is false only for a caller that bailed out early. That keeps the
            // finally from releasing a lock this call never took.
            if (threadActive)
               lock.setValue(false);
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

   private class Flags {
      public boolean flagOne = false, done = false;
   }

   class PageWorker implements Runnable, Task {
      int pending = 0;
      boolean stopped = false;

      public PageWorker() {
         synchronized (this) {
            // The constructor counts as one request, so run() generates once without waiting for
            // start2().
            pending++;
         }
      }

      public void start2() {
         synchronized (this) {
            pending++;
            notify();
         }
      }

      private synchronized int pendingCount() {
         return pending;
      }

      private synchronized void clearPending() {
         pending = 0;
      }

      public void run() {
         try {
            while (!GeneralUtil.isSecondFlagSet(documentName) && isDocumentReady() == false && !stopped) {
               try {
                  // The count is cleared before generating. Any start2() that arrives during
                  // generateThumbs() raises it again and causes another pass rather than being
                  // lost.
                  while (pendingCount() > 0) {
                     clearPending();

                     if (jiLogManager.isTraceTime()) {
                        jiLogManager.logTime(documentName, "Gen page (0)...");
                     }

                     generateThumbs();

                     if (jiLogManager.isTraceTime()) {
                        jiLogManager.logTime(documentName, "Gen page done.");
                     }
                  }

                  // The check and the wait share the monitor that start2() and finish() use. A
                  // notify cannot slip in between them, and the 500 ms timeout re-tests the flags
                  // anyway.
                  synchronized (this) {
                     if (pendingCount() <= 0 && !GeneralUtil.isSecondFlagSet(documentName) && isDocumentReady() == false && !stopped) {
                        wait(500);
                     }
                  }
               } catch (Throwable e) {
                  jiLogManager.handleException(documentName, e);
               }
            }
         } finally {
            // Clearing controller3 on every exit lets a new worker be created later.
            controller3 = null;
         }
      }

      public void finish() {
         synchronized (this) {
            stopped = true;
            notify();
         }
      }
   }

   class RefreshTask implements Runnable {
      boolean pending = false;

      public void requestRedraw() {
         pending = true;
      }

      public void run() {
         try {
            // pending starts true so the first pass always runs. A requestRedraw() during a pass
            // sets it again and repeats the loop.
            pending = true;

            while (pending && !stopRequested) {
               pending = false;
               refreshLayoutAuto();
               setGenerateEnabled(true);
               generate();
            }
         } catch (Exception ee) {
            jiLogManager.handleException(documentName, ee);
         } finally {
            // refresher is cleared even after an exception, so a later refresh can start a new
            // task.
            refresher = null;
         }
      }
   }

   private class PageRun implements Runnable {
      int pageNumber = 1;
      boolean force = true;

      public PageRun(int pageNumber, boolean force) {
         this.pageNumber = pageNumber;
         this.force = force;
      }

      public void run() {
         try {
            // Page changes are serialized on syncLock only while a reader is open and no network
            // operation is flagged. Otherwise setPage2 runs unsynchronized.
            if (reader != null && !networkBusy) {
               if (jiLogManager.isTrace(33)) {
                  jiLogManager.logText(documentName, "doc: page-run synchronizing");
               }

               synchronized (syncLock) {
                  if (jiLogManager.isTrace(33)) {
                     jiLogManager.logText(documentName, "doc: page-run synchronized");
                  }

                  setPage2(pageNumber, force);

                  if (jiLogManager.isTrace(33)) {
                     jiLogManager.logText(documentName, "doc: page-run end synchronized");
                  }
               } 
            } else
               setPage2(pageNumber, force);

         } catch (Throwable e) {
            jiLogManager.handleException(documentName, e);
         } finally {
            // The render lock is released and all waiters are woken even when setPage2 throws.
            // Otherwise threads waiting on renderLock would block indefinitely.
            synchronized (renderLock) {
               renderLock.setValue(false);
               renderLock.notifyAll();
            }

            pageThread = null;
         }
      }
   }
}
