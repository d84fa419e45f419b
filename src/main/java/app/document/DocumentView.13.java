package app.document;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

import app.annotate.Annotation;
import app.annotate.AnnotationSet;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import ji.filter.DocumentFilters;
import ji.filter.DocumentSource;
import app.image.ImagePanel;
import app.image.PageImage;
import image.api.ImageViewer;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import app.net.Connection2;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.MimeTypes;
import app.util.PrintDelegate;
import app.util.SyncBoolean;
import ji.v1base.BasePanel;
import ji.v1event.ActionHandlerListener;
import ji.v1event.ChangeListener;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchListener;
import ji.v1event.Event2;
import ji.v1event.MoveEvent;
import ji.v1event.NavigationListener;
import ji.v1event.StateListener;
import ji.v1event.DispatchEvent;
import ji.v1event.NavigationEvent;
import ji.v1event.EventQueue2;

import valritor.logging.jiLogManager;

public class DocumentView extends BasePanel implements CompletionListener, ActionHandlerListener,
		   StateListener, ClipListener, ActionListener,
		   DispatchListener, NavigationListener
{
	public Object source = null;
	final boolean trace = false;
	public FileHandle reader = null;
	public FileHandle writer = null;
	public DocumentSource filter = null;
	public DocumentSource secondaryFilter = null;
	public static FileHandle sharedStream = null;
	public Connection2 linkResolver = null;
	private boolean busy2 = false;
	public app.image.ImagePanel imagePanel = null;
	public app.image.ImagePanel overlay3 = null;
	public boolean ready = false;
	public boolean aborted = false;
	public Object[] annotationObjects = null;
	private boolean busy3 = false;
	private boolean ready2 = true;
	private int currentPage;
	private int dpiX = 30;
	private int defaultSpacing = 30;
	private ImageViewer renderer = null;
	private DocumentState overlay = null;
	private int currentPage2 = -1;
	private ObjectList toolbar2, errorPane;
	private int cacheKey = -1;
	private CacheDirectory buffer = null;
	private static int instanceCount3 = 0;
	private boolean inModeSwitch = false;
	private String jobName = null;
	private boolean backToPages = false;
	private boolean animating = false;
	private LoggingThread backgroundTask = null;
	private boolean centred = false;
	private boolean printGuard = false;
	private boolean blocked = false;
	private DocumentViewer settings = null;
	private PrintTask printTask = null;
	private NativePrintTask printRunnable = null;
	private static app.image.PrintOptions imageCache = null;
	private PrintDelegate listenerHub = null;
	private boolean failed = false;
	private boolean loading2 = false;
	private int copyCount = 1;
	private boolean annotating = false;
	private Object lastResult = null;
	private String lastName = null;
	private Object lock = new Object();
	private NamedTask printThread = null;
	private boolean acceleratorOn = false;
	private boolean hasAnnotations = false;
	private boolean initialized = false;
	private int marginLeft = 0, marginTop = 0, marginRight = 0, opacity = 255;
	private boolean disposed4 = false;
	private boolean allowPrintFallback = true;
	private boolean fastClose = false;
	public String documentName = null;
	private boolean autoScroll = true;
	private FileHandle fallbackSource = null;
	private String currentPath = null;
	private PageImage currentImage = null;
	private DocumentSource cacheFilter = null;
	private ObjectList annotationPane = null;
	private String searchQuery = null;
	private  String fallbackText = null;
	private String baseUrl = null;
	private String title = null;
	private boolean firstPagePrinted = false;
	private MoveEvent lastMove = null;
	private EventQueue2 eventSource = null;
	private Dimension pageSize = null;
	private DocumentSource filter3 = null;
	private PageImage cachedImage = null;
	private boolean enabled = true, visible = true;
	boolean autoLoad = false;

	private class NamedTask extends LoggingThread
	{
	   String name = null;

	   public NamedTask(String name6, Runnable runnable)
	   {
		  super(name6, runnable);
		  this.name = name6;
	   }

	   public boolean isReady()
	   {
		 // Only reports true when the second flag of the helper value for this thread's name is
		 // set.
		 if (GeneralUtil.isSecondFlagSet(DocumentViewer.initWheelHelper(name)))
			return true;
		 return false;
	   }
	}

	class RenderLoop implements Runnable
	{
	private SyncBoolean runState = new SyncBoolean(true, false);

	/**
	 * Check-and-set happens under the lock on runState, so only one loop runs at a time; a second
	 * caller returns at once and sets flag so the finally block does not clear the state the
	 * running loop owns.
	 */
	public void run()
	{
		boolean flag = false;
		try
		{
		   synchronized(runState)
			{
			 if (runState.getValue())
			   {
				flag = true;
				return;
			   }
			  runState.setValue(true);
			}
			try
			{
			  beginLayoutPass();
			  // Polls about every 35 ms while busy, re-laying out only when the size has changed;
			  // ends on cancel, when the busy lock clears or when isBusy3 turns false.
			  while (busyLock2.getValue() && !cancelled3 && isBusy3())
				{
				 valritor.util.ThreadUtil.sleep(35, 130, documentName);
				 layoutIfResized();
				}
			}
			catch(Exception ex)
			{
			  return;
			}
			finally
			{
			 // Always runs, even when the loop throws, so every beginLayoutPass gets a matching
			 // end.
			 endLayoutPass();
			}
		}
		finally
		{
		  if (!flag)
			runState.setValue(false);
		}
	}

	public boolean isRunning()
	{
	  return runState.getValue();
	}
	}

	private interface Task extends Runnable
	{
	 public void start2();
	 public void finish();
	}

    class RefreshTask implements Runnable
    {
		boolean pending = false;

        public void requestRedraw()
		{
         this.pending = true;
		}

        public void run()
		{
         try
		   {
			// Set before the loop so at least one pass runs; a requestRedraw call during a pass
			// sets it again and causes one more pass, and several requests made during one pass
			// merge into a single extra pass.
			this.pending = true;
            while (this.pending && !stopRequested)
			  {
               this.pending = false;
               refreshLayoutAuto();
			   setGenerateEnabled(true);
               generate();
              }
          }
          catch (Exception ex)
		  {
           jiLogManager.handleException(documentName, ex);
          }
          finally
		  {
           // Cleared on every exit, including after an exception, so a new refresher can be
           // started.
           refresher = null;
          }
        }
    }

	private class Flags
	{
	  public boolean flagOne = false;
	  public boolean done = false;
	}

	public final boolean isDocReady()
	{
	 try
	 {
	   // Reports false with no renderer or when the renderer throws.
	   if (this.renderer == null)
		 return false;
	  return this.renderer.isRendering();
	 }
	 catch(Exception ex)
	 {
	  return false;
	 }
	}

	public final void setDocLocked(boolean flag)
	{
	 try
	 {
	  if (this.renderer != null)
		this.renderer.setRendering(flag);
	 }
	 catch(Exception ex)
	 {
	 }
	}


	public void setAborted(boolean flag)
	{
		// Writes the same field that onPrintFinished always sets to true.
		this.loading2 = flag;
	}

	/**
	 * Drops the print references before closing the session and releasing print resources; errors
	 * from disabling keys are ignored so cleanup still finishes.
	 */
	public void onPrintFinished(int v, boolean completed)
	{
	 this.loading2 = true;
	 if (!ready && this.imagePanel != null)
	   GeneralUtil.writeUsageReport(this.imagePanel, this.documentName);
	imagePanel = null;
	printTask = null;
	imageCache = null;
	printThread = null;
	settings.updatePrintState(true);
	closeSession();

	try
	 {
	   this.renderer.setKeysEnabled(false);
	 }
	catch(Exception ex)
	{
	}

	releasePrintResources();

	// A finished print posts event 10, and event 9 with the status text when autoScroll is on; a
	// cancelled one posts event 26 with 700 instead.
	if (completed)
	 {
	  postStatus(27, "printended", false);
	   if (DocumentFlags.isFlagSet(documentName, DocumentFlags.SHOW_PRINT_RESULT))
		 {
		  try
		  {
		   app.graphic.MessageDialogs.showMessageAt(getText(371), getText(381), this, 30, null, this, (documentName));
		   }
		  catch(Exception ex)
		  {
		  }
		 }
	  if (autoScroll)
		{
		 String s2 = getText(381) + ".";
		 Environment.setStatusMessage(s2);
		 onEvent(new Event2(this, 9, s2));
		}
	  onEvent(new Event2(this, 10, ""));
	 }
	else
	 {
	  if (autoScroll)
		{
	     String s1 = getText(383) + ".";
		 Environment.setStatusMessage(s1);
	     onEvent(new Event2(this, 9, s1));
		}
	 postStatus(26, "printcancelled", false);
	onEvent(new Event2(this, 26, 700));
	}

	// Cleared on both paths so no print status stays shown.
	Environment.setStatusMessage(null);
	}

	private final void loadDocument(DocumentView o1)
	{
	  try
	  {
	   // Every per-load field is reset first, so a load that fails partway never leaves values
	   // from the previous document.
	   firstPagePrinted = false;
	   if (this.overlay3 != null)
		 {
		  this.fallbackSource = null;
		  this.currentPath = null;
		  this.currentImage = null;
		  this.cacheFilter = null;
		  this.annotationPane = new ObjectList("docsepproperties1");
		  this.searchQuery = null;
		  this.fallbackText = null;
		  this.baseUrl = null;
		  this.title = null;
		  this.overlay3.setVisible3(false);
		  boolean error = false;

		  try
		  {
		   // The first annotation object is either a path string or a URL; a URL fetch also yields
		   // a search query.
		   if (this.annotationObjects[0] instanceof String)
			 this.currentPath = linkResolver.fetchPath((String) this.annotationObjects[0], getZoom(), settings, this);
		   else
			 {
			  this.currentPath = linkResolver.fetchUrl(5, (URL) this.annotationObjects[0], true, true, getZoom(), initThumbLoader(), getMessage(), true, settings, this, (ChangeListener) this.renderer);
			  this.searchQuery = linkResolver.getSearchQuery();
			 }
		  }
		  catch(Exception ex)
		  {
		   // On fetch failure an error document is shown instead, and its type and title are
		   // guessed from that path.
		   this.currentPath = Environment.errorDocumentPath(ex, o1, settings, this.documentName);
		   error = true;
		  }
		  // Read again after the build, which may have changed it.
		  this.fallbackText = linkResolver.getFallbackText();
		  if (!error)
			{
			 this.baseUrl = linkResolver.getBaseUrl();
			 this.title = linkResolver.getTitle();
			}
		   else
			{
			 this.baseUrl = MimeTypes.guessType(this.currentPath);
			 this.title = this.baseUrl;
			}
		  if (this.currentPath != null)
			{
			 this.fallbackSource = new FileHandle(this.currentPath, false, false, 0, documentName);
			 loadSizeStore();
			 this.currentImage = DocumentFilters.build(this.annotationObjects[0], this.fallbackSource, this.annotationObjects[0].toString(), this.currentPath, o1, false, settings, this.baseUrl, this.title, this.documentName, false, this.pageSize.width, this.pageSize.height, 1, false, this.currentPage2, getSize(), false, jiLogManager.isTrace(7), false, null, null, null, false, false, false, error, null, null, null, null, null);
			 this.cachedImage = this.currentImage;
			 if (this.cachedImage != null)
			   this.filter3 = this.cachedImage.filter;
			 this.fallbackText = linkResolver.getFallbackText();
			 // The filter is moved off the image and passed to loadSource separately, so the image
			 // no longer holds it.
			 this.cacheFilter = this.currentImage.filter;
			 this.currentImage.filter = null;
			 this.currentImage.searchQuery = this.searchQuery;
			 this.currentImage.baseUrl = this.baseUrl;
			 this.currentImage.originalBaseUrl = this.baseUrl;
			 this.currentImage.title = this.title;
			 this.currentImage.sourceName = this.annotationObjects[0].toString();
			 this.currentImage.printing = true;
			 this.currentImage.layoutSetting = this.renderer.getLayoutSetting();
			 this.currentImage.displayMode = this.renderer.getDisplayMode();
			 this.currentImage.jobName = this.jobName;
			 this.overlay3.setLabel(this.renderer.getLayoutSetting());
			 this.overlay3.setAuthor(this.renderer.getDisplayMode());
			 AnnotationSet x1 = settings.getAnnotationSet();
			 if (x1 != null)
			   {
				this.overlay3.setPageIndex2(settings.getPageIndex());
				this.overlay3.loadAnnotations(x1, settings.getAnnotationList(), false);
			   }
			 this.overlay3.loadSource(this.fallbackSource, this.currentImage.sourceName, this.currentImage.sourceName, this.currentImage.jobName, this.annotationObjects, this.annotationObjects, false, this.cacheFilter, this.currentImage, this.annotationPane, this.linkResolver, null, o1, centred, false);
			 this.overlay3.setAnnotationVisible2(this.hasAnnotations);
			 this.overlay3.setFlipEnabled2(this.initialized);
			}
		 }
  	 }
  	 catch(Exception ex)
  	 {
	  ex.printStackTrace();
  	 }
	}

	public void setVisibleFlag(boolean flag)
	{
	  this.visible = flag;
	}

	public boolean isVisibleFlag()
	{
	 return this.visible;
	}

	public void setEnabledFlag(boolean flag)
	{
	 this.enabled = flag;
	}

	public boolean isEnabledFlag()
	{
	 return this.enabled;
	}

	private final void releasePrintResources()
	{
	  try
	  {
	   // Teardown order is fixed: reset, release and reload happen before dispose; nulling
	   // overlay3 makes a second call do nothing.
	   if (this.overlay3 != null)
		 {
		  this.overlay3.resetView2();
		  this.overlay3.reset();
		  this.overlay3.release();
		  this.overlay3.reload();
		  this.overlay3.dispose();
		  this.overlay3 = null;
	 	  // The annotation pane is disposed only when an overlay existed.
	 	  if (this.annotationPane != null)
	         this.annotationPane.dispose();
		 }
	  }
	  catch(Exception ex)
	  {
	  }
	}

	private void applyColorSetting(app.image.ColorSetting[] cs2, int index)
	{
	 // index is 1-based: index 1 reads cs2[0], and index 0 throws. Modes 0 to 3 set the three
	 // margins to 0 or 255 with opacity 255; any other mode leaves them unchanged.
	 if (cs2 != null)
	 switch(cs2[index-1].mode)
	 {
	   	case 0:
	   	  this.marginLeft = 0;
		  this.marginTop = 0;
		  this.marginRight = 0;
		  this.opacity = 255;
		  break;
		case 1:
		  this.marginLeft = 0;
		  this.marginTop = 255;
		  this.marginRight = 255;
		  this.opacity = 255;
		  break;
		case 2:
		  this.marginLeft = 255;
		  this.marginTop = 0;
		  this.marginRight = 255;
		  this.opacity = 255;
		  break;
		case 3:
		  this.marginLeft = 255;
		  this.marginTop = 255;
		  this.marginRight = 0;
		  this.opacity = 255;
		  break;
	  }
	 else
	 {
	  // A null array resets to 0, 0, 0 and full opacity 255.
	  this.marginLeft = 0;
	  this.marginTop = 0;
	  this.marginRight = 0;
	  this.opacity = 255;
	 }
	}

	private void stopPrintThread()
	{
		 try
		 {
		   if (jiLogManager.isTrace(11))
			 jiLogManager.logText(documentName, "Checking print thread #1");
		   NamedTask by = this.printThread;

		   if (by != null)
			 {
			  if (jiLogManager.isTrace(11))
				jiLogManager.logText(documentName, "Existing print thread #1 is set");
			  // Only a ready thread is interrupted and forgotten; any other thread stays
			  // referenced.
			  if(by.isReady())
				{
				 if (jiLogManager.isTrace(11))
				   jiLogManager.logText(documentName, "Existing print thread #1 needs terminating");
				 by.interrupt();
				 this.printThread = null;
				}
			 }
		 }
		 catch(Exception ex)
		 {
		  jiLogManager.handleException(documentName, ex);
		 }
	}


	public final boolean isPrintThreadAlive()
	{
	 if (printThread != null)
	  {
	   try
	   {
	     if (printThread.isAlive())
		   return true;
		 return false;
	   }
	   catch(Throwable er2)
	   {
		 return false;
	   }
	  }
	 return false;
	}

	private void waitForPrintThread()
	{
	 try
	 {
	  // Holding lock means only one caller waits for the print thread at a time.
	  synchronized(lock)
	  {
	   stopPrintThread();
	   // Blinks the status: text for 500 ms, blank for 500 ms, so one cycle per second until the
	   // thread ends.
	   while (isPrintThreadAlive())
		 {
		  setStatusText(getText(391) + "...");
		  valritor.util.ThreadUtil.sleep(500, 131, documentName);
		  setStatusText("");
		  valritor.util.ThreadUtil.sleep(500, 132, documentName);
		 }
	    if (printThread != null)
		  GeneralUtil.joinThread(printThread, documentName);
		setStatusText("");
	  }
     }
   catch(Exception ex)
   {
   }
  }

  public final void finishRendering()
  {
   try
   {
	 if (this.imagePanel != null)
	  {
	   setPage(0);
	   this.aborted = true;
	   this.imagePanel.abortIfBusy();
	  }
   }
   catch(Exception e1)
   {
   }
  }

  @Override
  public void print(Graphics g)
  {
   // Printing after disposal does nothing.
   if (disposed4)
	 return;
   if (!printGuard)
	{
	 try
	 {
	  // Waits both before and after painting so that no print thread overlaps this one.
	  waitForPrintThread();
	  // Modes 5 and 6 print through the overlay; all others go through the renderer.
	  if (this.currentPage2 == 5 || this.currentPage2 == 6)
		this.overlay.print(g);
	   else
		 renderer.print(g);
	 waitForPrintThread();
	 }
	finally
	 {
	  printGuard = false;
	 }
	}
  }

  public final boolean canPrint()
  {
   try
   {
	 if ((this.currentPage2 == 5) || (this.currentPage2 == 6))
	   return true;
	 else
	   return renderer.isPrintReady();
   }
   catch(Exception ex)
   {
	// Any failure reports the view as printable.
	return true;
   }
  }

  public void actionPerformed(ActionEvent e)
  {
   try
   {
	 if (e.getSource() instanceof app.graphic.ActionSource)
	   this.finishRendering();
   }
   catch(Exception ex)
   {
   }
  }

  private final void notifyListeners(MoveEvent ah1)
  {
   // On macOS the move is queued as a dispatch event and is dropped when there is no event source;
   // elsewhere it is delivered at once.
   if (GeneralUtil.isMacOs())
	 {
	  if (this.eventSource != null)
		this.eventSource.post(new DispatchEvent(this, ah1, false));
	 }
   else
	 this.dispatchListeners(ah1);
  }

  private final void dispatchListeners(MoveEvent ah1)
  {
   if (disposed4)
	 return;
   lastMove = null;

   if (this.toolbar2 != null)
	 {
      int c1;
	  ObjectList an = this.toolbar2;
      c1 = an.count();
      // The count is read once before the loop; once a listener consumes the event, the remaining
      // listeners are skipped.
      for (int i1=0; i1 < c1; i1++)
	   {
		if (!ah1.isConsumed())
		  ((ActionHandlerListener) an.getItems(i1)).handleAction(ah1);
	   }
	 }
  }



  @Override
  public void finalize()
  {
   // Keeps the instance count from going below zero.
   if (instanceCount3 > 0)
	 instanceCount3--;
   super.finalize();
   if (jiLogManager.isTraceFinalize())
     jiLogManager.logText(documentName, "finalize doc handler " + this);
  }


  public final String getDocId()
  {
   if (this.renderer != null)
	 return this.renderer.getDocumentKey();
   return null;
  }

  public long getDocSize()
  {
   return this.renderer.getTimestamp();
  }

  public final boolean hasAccess()
  {
   return this.settings.isTrusted();
  }

  public final void refreshDocument()
  {
   if (this.renderer != null)
     this.renderer.postEvent();
  }

  public final void setLocked3(boolean flag)
  {
   if (this.renderer != null)
   this.renderer.setFlushed(flag);
  }

  public final boolean isLoaded2()
  {
   if (this.renderer != null)
	 return this.renderer.isModified();
   return false;
  }

  public final boolean hasOutline()
  {
   if (this.renderer != null)
	 {
	  if (this.renderer.getDocumentModel() == null)
		return false;
	  return this.renderer.getDocumentModel().hasOutlineEntries();
	 }
   return false;
  }

  public final boolean hasBookmarks()
  {
   if (this.renderer != null)
	 {
	  if (this.renderer.getDocumentModel() == null)
		return false;
	  return this.renderer.getDocumentModel().hasBookmarkEntries();
	 }
   return false;
  }

  public final boolean isClosing()
  {
   return autoLoad;
  }

  public final DocumentItem[] getDocumentsList()
  {
   // Never returns null: with no renderer, no model or a listing error the result is an empty
   // array.
   DocumentItem[] items = new DocumentItem[0];
   if (this.renderer != null && this.renderer.getDocumentModel() != null)
	 {
	   try
	   {
	    items = this.renderer.getDocumentModel().listItems();
	   }
	  catch(Exception e1)
	  {
	   e1.printStackTrace();
	  }
	 }
   return items;
  }

  public final void writeItemTo(DocumentItem item, OutputStream stream) throws Exception
  {
   if (this.renderer != null && this.renderer.getDocumentModel() != null)
     this.renderer.getDocumentModel().writeItem(item, stream, this.linkResolver);
  }

  public String getTitle4()
  {
   String title = null;
   if (this.renderer != null && this.renderer.getDocumentModel() != null && this.settings != null && this.settings.isOptionSet(DocumentFlags.SHOW_FILE_NAME))
	 {
	  title = this.renderer.getDocumentModel().getFileName();
	 }
   return title;
  }

  public void onNavigation(NavigationEvent af1)
  {
   if (this.overlay != null)
	 this.overlay.onNavigation(af1);
  }

  public void clearCache2()
  {
   if (this.renderer != null)
	 this.renderer.reloadView();
  }

  public Connection2 getNetLoader()
  {
   // The loader is created on first use.
   if (this.linkResolver == null)
	initIoHelpers();
   return this.linkResolver;
  }

  public final void linkAnnotation(Annotation q)
  {
   renderer.linkAnnotation(q);
  }


  public final void printAllPages()
  {
   Vector vector = new Vector();
   // Pages are 1-based and inclusive: a 3-page document adds 1, 2 and 3.
   for (int i = 1; i <= this.getPageCount(); ++i)
      vector.addElement(new Integer(i));
   this.addItems(vector.iterator(), true);
  }

  public void printWithSelection(boolean current, boolean[] selection, boolean collate, app.image.PrintOptions imageCache3)
  {
   // Counts selected pages: {true, false, true} gives 2; a null selection gives 0.
   int page1=0;
   if (selection != null)
   for (int j=0; j < selection.length ; j++)
   {
    if (selection[j] == true)
	  ++page1;
   }
   // Accelerator and annotation display are turned off and busy2 is set only for this print; the
   // old values are restored after printInternal returns.
   boolean accelerator9 = acceleratorOn;
   boolean annotating9 = hasAnnotations;
   boolean busy9 = busy2;
   acceleratorOn = false;
   hasAnnotations = false;
   busy2 = true;
   printInternal(current, page1, selection, collate, false, settings, imageCache3);
   busy2 = busy9;
   acceleratorOn = accelerator9;
   hasAnnotations = annotating9;
  }


  public String getPageText(int pageIndex)
  {
   if (renderer != null)
   if (renderer instanceof ImagePanel)
	 return ((ImagePanel) renderer).getMessage2(pageIndex);
   return null;
  }

  public final void flushPages()
  {
   if (renderer != null)
   if (renderer instanceof ImagePanel)
     ((ImagePanel) renderer).flush();
  }

  public DocumentViewer getPrintSettings()
  {
   return settings;
  }

	class PrintTask implements Runnable
	{
	 DocumentView owner = null;
	 boolean cancelled = false;
	 int pageIndex = 0;
	 boolean pageRangeFlag = false;
	 PrintJob printJob = null;
	 PrintDelegate pageSet = null;
	 int copies = 0;
	 boolean[] pageFlags = null;
	 boolean printSelected = false;
	 boolean cancelled2 = false;
	 boolean collate = true;
	 int pageRange = 1;

	 /**
	  * Copies every argument except collate and pageRangeFlag, which keep their field defaults.
	  */
	 public PrintTask(DocumentView owner1, PrintJob printJob1, PrintDelegate pageSet1, int key, boolean cancelled4, boolean pageRangeFlag9, int count, boolean[] pageFlags1, boolean printSelected1, boolean cancelled5, int pageRange1)
	 {
		printJob = printJob1;
		pageSet = pageSet1;
		pageIndex = key;
		owner = owner1;
		cancelled = cancelled4;
		copies = count;
		pageFlags = pageFlags1;
		printSelected = printSelected1;
		cancelled2 = cancelled5;
		pageRange = pageRange1;
	 }

	 public void run()
	 {
		printPages(owner, printJob, pageSet, pageIndex, cancelled, pageRangeFlag, copies, pageFlags, printSelected, cancelled2, pageRange);
	 }
	}
}
