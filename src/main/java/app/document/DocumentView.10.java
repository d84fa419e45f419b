package app.document;

import app.annotate.Annotation;
import app.annotate.AnnotationParser;
import app.annotate.AnnotationSet;
import app.annotate.PageAnnotations;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import app.awt.Validatable;
import ji.filter.DocumentSource;
import app.image.ImagePanel;
import app.image.PageImage;
import image.api.ImageViewer;
import ji.fileio.CountedKeyList;
import ji.fileio.FileHandle;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.SyncBoolean;
import ji.v1base.BasePanel;
import ji.v1event.ActionHandlerListener;
import ji.v1event.ClipEvent;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchEvent;
import ji.v1event.DispatchListener;
import ji.v1event.Event2;
import ji.v1event.EventQueue2;
import ji.v1event.MoveEvent;
import ji.v1event.NavigationListener;
import ji.v1event.StateListener;
import ji.v1event.ViewEvent;
import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class DocumentView extends BasePanel implements CompletionListener, ActionHandlerListener, StateListener, ClipListener, ActionListener, DispatchListener, NavigationListener
{

	 /** Holds value of property source. */
    public Object source = null;

	// debug

	final boolean trace = false;

	// filter

	public FileHandle writer = null;

    public DocumentSource filter = null;

	public DocumentSource pendingFilter = null;

    public DocumentSource secondaryFilter = null;

	public ObjectList mainPanel;

	private boolean busy2 = false;

	public boolean ready = false;

	private boolean busy3 = false;

	private boolean ready2 = true;

	private Rectangle bounds = new Rectangle(0,0,0,0);

	private int pageCount;

	private int currentPage;

	private ObjectList canvas;

	private int defaultSpacing = 30;

	private ImageViewer renderer = null;

	private DocumentState overlay = null;

	private int currentPage2 = -1;

	private ObjectList scrollPane;

	private int cacheKey = -1;

	private boolean closeRequested = false;

	private boolean gcPending = false;

	private boolean generateEnabled = false;

	private boolean backToPages = false;

	private static CountedKeyList cache = null;

	private boolean keySet = false;

	private LoggingThread backgroundTask = null;

	private Task controller3 = null;

	private boolean centred = false;

	private boolean active2 = false;

	private boolean blocked = false;

	private DocumentViewer settings = null;

	private int copyCount = 1;

	private boolean annotating = false;

	private boolean disposed4 = false;

	private boolean allowPrintFallback = true;

	private boolean fastClose = false;

	public String documentName = null;

	private PageImage currentImage = null;

	private DocumentSource cacheFilter = null;

	private String title = null;

	private boolean networkBusy = false;

	private boolean needsRelayout = false;

	private MoveEvent controller2 = null;

	private EventQueue2 eventSource = null;

	private boolean dirty = false;

	private DocumentSource filter1 = null;

	private DocumentSource filter2 = null;

	private DocumentSource filter3 = null;

	private PageImage currentRenderer = null;

	private PageImage currentImage2 = null;

	private PageImage cachedImage = null;

	private boolean[] pageFlags = null;

   private String customMeta = null;

	java.lang.Object[] cachedArgs = null;

   String cachedKey = null;

	ImagePanel imageSource = null;

	boolean paintingFlag = false;

	boolean autoLoad = false;

    /**
	 * Inner class for Refreshing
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
				pending = true;

				// A call to requestRedraw while generate() runs sets pending again, so the loop
				// makes one more pass instead of dropping the request.
				while(pending && !stopRequested)
				{
					pending = false;

					isPrintTool();

					setGenerateEnabled(true);

					/* generate thumbs */

					generate();

				}
			}
			catch(
					final Exception e
			)
			{
				jiLogManager.handleException(documentName, e);
			}
			finally
			{
				// Clearing the outer reference on every exit, including after an exception, lets a
				// new refresh task be created later.
				refresher = null;
			}
		}

	}

	private long lastRefresh = 0;

	private class NamedTask extends LoggingThread
	{

		String name = null;

		public NamedTask(String name, Runnable r)
		{
			super(name, r);

			this.name = name;
		}

		public boolean isReady()
		{
			if((GeneralUtil.isSecondFlagSet(DocumentViewer.initWheelHelper(name))))
			{
				return true;
			}
			return false;
		}
	}

    private class Flags
    {
       public boolean flagOne = false;
       public boolean done = false;
    }

	class RenderLoop implements Runnable
	{

		private SyncBoolean lock = new SyncBoolean(true, false);

		public void run()
		{

			boolean inHandler = false;

			try
			{
				// only one pass may run at a time
				synchronized(lock)
				{
					// Another pass already holds the lock. inHandler stops the outer finally from
					// clearing a lock this call never took.
					if(lock.getValue())
					{
						inHandler = true;
						return;
					}

					lock.setValue(true);
				}

				try
				{

					beginLayoutPass();

					// Polls until layout is no longer busy or the pass is cancelled, sleeping
					// between checks and relaying out after each resize.
					while((busyLock2.getValue()) && !(cancelled3) && isBusy3())
					{
						StringUtil.sleepWithLog(35, 130, documentName);

						layoutIfResized();
					}

				}
				catch(
						final Exception e
				)
				{
					// Returning here still runs endLayoutPass and then releases the lock in the
					// outer finally.
					return;
				}
				finally
				{
					endLayoutPass();
				}
			}
			finally
			{
				if(!inHandler)
				{
					lock.setValue(false);
				}
			}

		}

		public boolean isRunning()
		{
			return lock.getValue();
		}

	}

	private interface Task extends Runnable
	{

		public void start2();

		public void finish();
	}

	public final void release()
	{
		try
		{
			// A failure disposing the renderer skips disposing the overlay.
			if(renderer != null)
			{
				renderer.dispose();
			}
			if(overlay != null)
			{
				overlay.dispose();
			}
		}
		catch(Exception e)
		{
		}
	}

	private final void storeKey(String filePath)
	{
		if(disposed4)
		{
			return;
		}
		try
		{
			// keySet makes each view add at most one count to the shared static cache, however
			// often this is called.
			if((filePath != null) && !keySet)
			{
				cache.addOrIncrement(filePath, filePath);
				keySet = true;
			}
		}
		catch(
				final Exception e
		)
		{
		}
	}

	public final boolean hasKey(String filePath)
	{
		boolean ok = false;
		try
		{
			if(cache.getCount(filePath) > 0)
			{
				ok = true;
			}
		}
		catch(
				final Exception e
		)
		{
		}
		return ok;
	}

	private final void removeKey(String filePath)
	{
		if(disposed4)
		{
			return;
		}
		try
		{
			// Only a count this view added is taken back, so a second call cannot push another
			// view's count down.
			if((filePath != null) && keySet)
			{
				// Counting version

				cache.decrement(filePath, true);

				keySet = false;
			}
		}
		catch(
				final Exception e
		)
		{
		}

		// Annotations are saved even when no key was held. settings must be non-null here because
		// this part is outside the try.
		saveAnnotation(filePath);

		if(settings.getPendingAnnotation() != null)
		{
			saveAnnotation("" + settings.getPendingAnnotation());
		}
	}

	public boolean selectAt(int xpos, int ypos)
	{
		if(renderer != null)
		{
			renderer.setViewRect(new Rectangle(xpos, ypos));
			return true;
		}
		return false;
	}

	private final void saveAnnotation(String filePath)
	{
		try
		{
			if(!GeneralUtil.isEmpty(filePath) && Environment.isLogging(documentName))
			{
				PageAnnotations.recordEntry(documentName, settings, filePath);
			}
		}
		catch(
				final Exception e
		)
		{
			e.printStackTrace();
		}
	}

	public final void setThumbsEnabled(boolean thumbsEnabled)
	{
		if(disposed4)
		{
			return;
		}
		try
		{
			// The renderer is set first; if it throws, the overlay keeps its old setting.
			renderer.setThumbsEnabled(thumbsEnabled);
			overlay.setThumbsEnabled(thumbsEnabled);
		}
		catch(
				final Exception e
		)
		{
		}
	}

	public final void setPageVisible(boolean pageVisible)
	{
		try
		{
			renderer.setPageVisible(pageVisible);
		}
		catch(
				final Exception e
		)
		{
		}
	}

	public void setGenerateEnabled(boolean b)
	{
		if(disposed4)
		{
			return;
		}

		if(jiLogManager.isTrace(26))
		{
			jiLogManager.logText(documentName, "setting generate enabled: " + b);
		}

		// The flag is stored even when no renderer or overlay exists yet, so later generate calls
		// see it.
		generateEnabled = b;

		if(renderer != null)
		{
			renderer.setGenerateEnabled(b);
		}
		if(overlay != null)
		{
			overlay.setGenerateEnabled(b);
		}
	}

	/**
	 * Returns false when settings is missing or throws, otherwise the filter-enabled state.
	 */
	public final boolean isReady7()
	{
		boolean b = true;
		try
		{
			if(settings == null)
			{
				return false;
			}
			b = settings.isFilterEnabled();
		}
		catch(
				final Exception e
		)
		{
			b = false;
		}
		return b;
	}

	public final void generate()
	{
		boolean go = false;
		boolean gf = false;

		go = generateEnabled;
		gf = isBusy3();

		// Both generation being enabled and isBusy3() are required; otherwise this only traces.
		if(!go || !gf)
		{
			if(jiLogManager.isTracePaint())
			{
				jiLogManager.logText(documentName, "generate not occuring opened: " + gf + " enabled: " + go);
			}
		}
		else
		{
			getSize();

			go = isReady7();

			// Work happens only when the filter is not enabled.
			if(!go)
			{
				if(GeneralUtil.initColorNames())
				{
					generateThumbs();
				}
				else
				{
					// The worker is created once and reused. Only its thread is replaced if it has
					// stopped, and start2 is called only on an existing worker.
					if(controller3 == null)
					{
						controller3 = new PageWorker();

						backgroundTask = new LoggingThread(documentName, controller3);

						backgroundTask.start();
					}
					else
					{
						// restart the worker thread if it has died
						if((backgroundTask == null) || !backgroundTask.isAlive())
						{
							backgroundTask = new LoggingThread(documentName, controller3);

							backgroundTask.start();
						}
						controller3.start2();
					}
				}
			}
		}
	}

	public Object getThumbData()
	{
		return renderer.getThumbData();
	}

	public String[] getThumbLabels()
	{
		return renderer.getThumbLabels();
	}

	public String getTitle3()
	{
		return renderer.getPageName();
	}

	public final void generateThumbs()
	{
		if(source == null)
		{
			return;
		}

		if(!generateEnabled)
		{
			return;
		}
		if(closeRequested)
		{
			return;
		}

		try
		{
			// closeRequested guards against reentry and is always reset in the finally block.
			closeRequested = true;
			gcPending = false;

			if(currentPage2 != 0)
			{
				// Modes 5 and 6 reset the renderer and flag relayout and gc. Other non-zero modes
				// reset only the thumbs, then try to render the page.
				if((currentPage2 == 5) || (currentPage2 == 6))
				{
					renderer.setRenderEnabled(true);

					overlay.resetThumbs();

					needsRelayout = true;

					renderer.reset();

					gcPending = true;

				}
				else
				{
					overlay.resetThumbs();

					renderer.setRenderEnabled(false);

					generateIfReady();
				}

				if(jiLogManager.isTraceTime())
				{
					jiLogManager.logTime(documentName, "Gen thumbs (0)...");
				}

				finishThumbs();
			}
			else
			{
				if(jiLogManager.isTraceTime())
				{
					jiLogManager.logTime(documentName, "Gen fp (0)...");
				}

				generateIfReady();

			}

		}
		catch(
				final Exception e
		)
		{
		}
		finally
		{
			closeRequested = false;

			if(jiLogManager.isTraceTime())
			{
				jiLogManager.logTime(documentName, "Gen thumbs/fp done.");
			}
		}
	}

	private final void syncPage()
	{
		try
		{
			renderer.setPageCount(getPageCount());
		}
		catch(
				final Exception e
		)
		{
			jiLogManager.handleException(documentName, e);
		}
	}

	public void setAnnotationLayer(DocumentSource filter)
	{
		pendingFilter = filter;
	}

	public final boolean isCachedImage(PageImage img)
	{
		if(img != null)
		{
			// Matches by identity, not by equality.
			if(img == currentRenderer)
			{
				return true;
			}

			if(img == currentImage2)
			{
				return true;
			}
		}

		return false;
	}

	private final void releaseFilters()
	{
		try
		{
			// Each filter is released in its own try, so one failure does not stop the others. A
			// field is cleared only after its release succeeds.
			if(filter1 != null)
			{
				filter1.release(currentRenderer, settings);

				filter1 = null;
			}
		}
		catch(
				final Exception e
		)
		{
		}

		try
		{
			if(filter2 != null)
			{
				filter2.release(currentImage2, settings);

				filter2 = null;
			}
		}
		catch(
				final Exception e
		)
		{
		}

		try
		{
			if(filter3 != null)
			{
				filter3.release(cachedImage, settings);

				filter3 = null;
			}
		}
		catch(
				final Exception e
		)
		{
		}
	}

	private final void applyFilters()
	{
		// Older per-image filters are released before the main or pending filter is taken off both
		// image models.
		releaseFilters();

		try
		{
			if(filter != null)
			{
				PageImage pi1 = renderer.getImageModel();

				filter.remove(pi1);
				filter.release(pi1, settings);

				if(overlay != null)
				{
					PageImage pi2 = overlay.getImageModel();

					filter.remove(pi2);
					filter.release(pi2, settings);
				}

				filter = null;
			}
			else
			{
				if(pendingFilter != null)
				{
					pendingFilter.remove(renderer.getImageModel());
					pendingFilter.release(renderer.getImageModel(), settings);

					if(overlay != null)
					{
						pendingFilter.remove(overlay.getImageModel());
						pendingFilter.release(overlay.getImageModel(), settings);
					}
				}
			}

			// The pending filter is dropped whether or not it was released above.
			pendingFilter = null;

			if(secondaryFilter != null)
			{
				// The secondary filter is kept until an overlay exists to release it from.
				if(overlay != null)
				{
					secondaryFilter.release(overlay.getImageModel(), settings);
					secondaryFilter = null;
				}
			}

			if(cacheFilter != null)
			{
				cacheFilter.release(currentImage, settings);
				cacheFilter = null;
			}
		}
		catch(
				final Exception e
		)
		{
		}
	}

	private final boolean getFlagAt(int pageNumber)
	{
		// Null flags or an index out of range count as false.
		if((pageFlags != null) && (pageNumber >= 0) && (pageNumber < pageFlags.length))
		{
			return pageFlags[pageNumber];
		}

		return false;
	}

	public boolean[] resolveFlags(boolean[] flags, boolean ready)
	{
		boolean[] results = null;

		// With no flags the result is a single entry holding the default.
		if(flags == null)
		{
			results = new boolean[1];

			results[0] = isDefaultFlag();
		}
		else
		{
			results = new boolean[flags.length];

			// Example: flags {true,false,true} when ready gives {flag 0, false, flag 2}. When not
			// ready, every entry gets the default.
			if(ready)
			{
				for(int i = 0; i < flags.length; i++)
				{
					if(flags[i])
					{
						results[i] = resolveFlag(i, ready);
					}
				}

			}
			else
			{
				boolean enabled = isDefaultFlag();

				for(int i = 0; i < flags.length; i++)
				{
					results[i] = enabled;
				}

			}
		}
		return results;
	}

	public boolean resolveFlag(int pageNumber, boolean ready)
	{
		boolean f = false;
		if(ready)
		{
			// When ready but no renderer exists, the answer is false.
			if(renderer != null)
			{
				f = getFlagAt(pageNumber);
			}
		}
		else
		{
			f = isDefaultFlag();
		}
		return f;
	}

	public boolean isDefaultFlag()
	{
		boolean f = false;
		if(filter != null)
		{
			f = (filter.isActive());
		}

		return f;
	}

	public final void setSuspended(boolean b)
	{
		fastClose = b;
	}

	public boolean hasMatchingAnnotation(AnnotationSet anns, boolean revoke, int[] pageNumbers)
	{
		boolean ok = false;
		boolean ready = isLoaded();

		if(anns != null)
		{
			Validatable va = anns.iterator();

			// Mode 0 matches any kind 1 annotation, on a listed page or on any page when
			// pageNumbers is null.
			if(GeneralUtil.lookupMode(revoke, documentName) == 0)
			{
				for(int i = 0; i < anns.size() && !ok; i++)
				{
					Annotation ann = (Annotation) anns.get(va.getName());

					if(ann.getKind() == 1)
					{
						if(pageNumbers == null)
						{
							ok = true;
						}
						else
						{
							int refPage = ann.getPageIndex(-1);

							for(int j = 0; j < pageNumbers.length; j++)
							{
								if(pageNumbers[j] == refPage)
								{
									ok = true;
								}
							}
						}
					}
				}
			}
			else
			{
				boolean selected = (GeneralUtil.lookupMode(revoke, documentName) == 1);

				for(int i = 0; i < anns.size() && !ok; i++)
				{
					Annotation ann = (Annotation) anns.get(va.getName());

					if(ann.getKind() == 1)
					{
						if(pageNumbers == null)
						{
							ok = (ann.getState() == 1);
						}
						else
						{
							int refPage = ann.getPageIndex(-1);

							for(int j = 0; j < pageNumbers.length; j++)
							{
								if(pageNumbers[j] == refPage)
								{
									ok = (ann.getState() == 1);
								}
							}
						}
					}
					else if(ann.getKind() == 0)
					{
						int refPage = ann.getPageIndex(-1);

						// Annotation page indexes are one-based and page flags zero-based, hence
						// refPage - 1.
						if(pageNumbers == null)
						{
							ok = ((ann.getState() != 0) &&
									resolveFlag(refPage - 1, ready) &&
									AnnotationParser.parseColorMask(ann.getName()));
						}
						else
						{
							for(int j = 0; j < pageNumbers.length; j++)
							{
								if((pageNumbers[j] == refPage) && resolveFlag(refPage - 1, ready))
								{
									ok = ((ann.getState() != 0) &&
											AnnotationParser.parseColorMask(ann.getName()));
								}
							}
						}
					}
				}

				// Fallback: any annotation whose name parses as a colour mask, restricted to
				// listed pages with their flag set.
				if(!ok)
				{
					Validatable kt = anns.keyIterator();

					while(kt.isValid() && !ok)
					{
						Annotation ann = anns.getAnnotation(kt.getName());

						if(AnnotationParser.parseColorMask(ann.getName()))
						{
							if(pageNumbers == null)
							{
								ok = true;
								continue;
							}

							int refPage = ann.getPageIndex(-1);

							for(int j = 0; j < pageNumbers.length; j++)
							{
								if((pageNumbers[j] == refPage) && resolveFlag((refPage - 1), ready))
								{
									ok = true;
								}
							}
						}
					}
				}
			}
		}

		return ok;
	}

	private final void addGroupListener(PageImage img)
	{
		try
		{
			mainPanel = null;
			mainPanel = new ObjectList("docproperties2");
			mainPanel.put("Page", "" + currentPage);
			mainPanel.put("Document", source);
			mainPanel.put("NumPages", new Integer(getZoom()));
			mainPanel.put("Width", new Integer(img.getWidth()));
			mainPanel.put("Height", new Integer(img.getHeight()));
			mainPanel.put("ImageType", img.imageType);
			mainPanel.put("FileLength", new Long(img.fileLength));

			// Image properties are copied after the standard keys, so a property with the same
			// name replaces it.
			if((img.properties != null) && (img.properties.size() > 0))
			{
				Enumeration keys = img.properties.keys();
				while(keys.hasMoreElements())
				{
					String key = (String) keys.nextElement();
					mainPanel.put(key.toString(), img.properties.get(key));
				}
			}
		}
		catch(
				final Exception e
		)
		{
		}
	}

	private final void generateIfReady()
	{

		if(fastClose)
		{
			return;
		}

		if(active2)
		{
			generatePage();
		}

	}

	private final void generatePage()
	{
		if(fastClose)
		{
			return;
		}
		if(!active2 ||
				!generateEnabled ||
				!isBusy3())
		{
			return;
		}

		try
		{
			// blocked stays true if setPage throws, so the next call tries to move the page again.
			if(renderer.currentPage() != currentPage)
			{
				blocked = true;
			}

			if(blocked)
			{
				renderer.setPage(currentPage, cacheKey);
				blocked = false;
			}

			if((currentPage2 == 5) || (currentPage2 == 6))
			{
			}
			else
			{
				renderer.setRendering(true);
			}
		}
		catch(final Exception e)
		{
			jiLogManager.handleException(documentName, e);
		}
	}

	private final void updatePage(int pageIndex, boolean refresh)
	{

		if(!generateEnabled)
		{
			return;
		}
		if(!isBusy3())
		{
			return;
		}
		if(!active2)
		{
			return;
		}

		try
		{
			// Annotations are reloaded before the update. The current overlay page is updated
			// directly, other pages through updateIndex.
			overlay.loadWithKey(getSelectedAnnotation(), getAnnotationData(), false);

			if(overlay.currentPage() == pageIndex)
			{
				overlay.updateItem(pageIndex, refresh);
			}
			else
			{
				updateIndex(pageIndex, refresh);
			}
		}
		catch(
				final Exception e
		)
		{
		}

	}

	private final void updateAllPages(Iterator vt, boolean refresh)
	{
		if(!generateEnabled)
		{
			return;
		}
		if(!isBusy3())
		{
			return;
		}
		if(!active2)
		{
			return;
		}

		try
		{
			boolean m = false;
			m = Environment.isLogging(documentName);

			overlay.loadWithKey(getSelectedAnnotation(), getAnnotationData(), m);

			updateIterator(vt, refresh);
		}
		catch(
				final Exception e
		)
		{
		}

	}

	private final void updateIndex(int pageIndex, boolean refresh)
	{
		if(fastClose)
		{
			return;
		}
		Vector vt = new Vector();
		vt.addElement(new java.lang.Integer(pageIndex));
		updateIterator(vt.iterator(), refresh);
	}

	private final void updateIterator(Iterator vt, boolean refresh)
	{
		if(fastClose)
		{
			return;
		}
		if(active2)
		{
			try
			{
				overlay.updateItems(vt, refresh);
			}
			catch(
					final Exception e
			)
			{
				jiLogManager.handleException(documentName, e);
			}
		}
	}

	private final void finishThumbs()
	{

		if(fastClose)
		{
			return;
		}

		if(!generateEnabled)
		{
			return;
		}
		if(!isBusy3())
		{
			return;
		}

		try
		{
			if(currentPage2 != 0)
			{

				// The overlay is moved back to the current page before its dirty state is cleared.
				if(backToPages)
				{
					overlay.setPageNumber(currentPage);
				}

				overlay.setDirty(false);
			}

		}
		catch(
				final Exception e
		)
		{
			jiLogManager.handleException(documentName, e);
		}
	}

	public final void setLayout2(int mode)
	{
		if(!generateEnabled)
		{
			return;
		}
		if(!isBusy3())
		{
			return;
		}

		try
		{
			if(currentPage2 != 0)
			{
				overlay.setPageNumber(mode);
			}
		}
		catch(
				final Exception e
		)
		{

		}
	}

	public final void onEvent(Event2 ev)
	{

		if(fastClose)
		{
			return;
		}

		if(ev.wasHandledBy(this))
		{
			return;
		}

		// Marking first stops the event being handled again if the renderer or overlay routes it
		// back here.
		ev.markHandledBy(this);

		// Type 14 goes only to settings. Type 4 also reaches settings when the flag and applet
		// mode are on.
		if(ev.getType() == 14)
		{
			if(settings != null)
			{
				settings.onCompletion(ev);
			}
		}
		else
		{

			if(ev.getType() == 4)
			{
				if(ConfigStore.getBoolean(DocumentFlags.flagKey, documentName))
				{
					if(Environment.isAppletEnabled())
					{
						if(settings != null)
						{
							settings.onCompletion(ev);
						}
					}
				}

				// The overlay always gets the event before the renderer.
				forwardToSecondary(ev);
				forwardToPrimary(ev);

			}
			else
			{
				forwardToSecondary(ev);
				forwardToPrimary(ev);
			}
		}
	}

	private final void forwardToPrimary(Event2 ev)
	{

		if(fastClose)
		{
			return;
		}

		if((renderer != null))
		{
			// Events with source id 1 are not sent to the renderer, and id 2 not to the overlay.
			if(ev.getSourceId() != 1)
			{
				renderer.handleEvent(ev);
			}
		}
	}

	private final void forwardToSecondary(Event2 ev)
	{

		if(fastClose)
		{
			return;
		}

		if((overlay != null))
		{
			if(ev.getSourceId() != 2)
			{
				overlay.handleEvent(ev);
			}
		}
	}

	public final void flushPending()
	{
      if(overlay != null)
      {
         overlay.attachThumbs();
      }
	}

	public final void onDispatch(DispatchEvent de)
	{
		Object fe = de.getPayload();

		if(fe instanceof Event2)
		{
			handleMode((Event2) de.getPayload());
		}
		else if(fe instanceof ViewEvent)
		{
			// Code 62 reapplies the current mode instead of reaching listeners.
			if((((ViewEvent) fe).getCode() == 62))
			{
				applyMode(getMode2(), true, true);
			}
			else
			{
				notifyListeners((ViewEvent) de.getPayload());
			}
		}
		else if(fe instanceof ClipEvent)
		{
			notifyListeners((ClipEvent) de.getPayload());
		}
		else if(fe instanceof MoveEvent)
		{
			dispatchListeners((MoveEvent) de.getPayload());
		}
	}

	private final void routeKey(ViewEvent event)
	{
		if(event.isLocal())
		{
			notifyListeners(event);
		}
		else
		{
			// On the event thread the event is queued and later comes back through onDispatch. If
			// no queue exists it is dropped.
			if(GeneralUtil.isEventThread())
			{
				boolean zoom = false;

				if(event.getCode() == 47)
				{
					zoom = true;
				}

				if(eventSource != null)
				{
					eventSource.enqueue(new DispatchEvent(this, event, zoom));
				}
			}
			else
			{
				notifyListeners(event);
			}
		}
	}

	private final void notifyListeners(ViewEvent event)
	{

		annotating = true;

		try
		{
			if(scrollPane != null)
			{
				final ObjectList sp = scrollPane;

				int sz1 = sp.size();

				// The size is read once. Once a listener consumes the event, later listeners are
				// skipped.
				for(int i = 0; i < sz1; i++)
				{
					if(!event.isConsumed())
					{
						((StateListener) sp.get(i)).onStateChanged(event);
					}
				}
			}
		}
		finally
		{
			// annotating is true only while listeners are being called and is reset even if one
			// throws.
			annotating = false;
		}
	}

	private final void handleMode(Event2 event)
	{
		try
		{

			if(event.getType() == 5)
			{
				// Cycles 1 to 6, e.g. 6 becomes 7 and wraps to 1. The count advances even while
				// busy2 holds back the view update.
				copyCount++;
				if(copyCount > 6)
				{
					copyCount = 1;
				}
				if(!busy2)
				{
					if(renderer != null)
					{
						renderer.setViewMode(copyCount);
					}
					if(overlay != null)
					{
						overlay.setViewMode(copyCount);
					}
				}
			}
			else
			{
				// Types 6 and 7 are ignored here.
				if((event.getType() == 7) ||
						(event.getType() == 6))
				{
				}
				else
				{
					onEvent(event);

					if(canvas != null)
					{
						ObjectList slist = canvas;

						int sz = slist.size();

						for(int i = 0; i < sz; i++)
						{
							((CompletionListener) slist.get(i)).onCompletion(event);
						}
					}
				}
			}

		}
		catch(
				final Exception e
		)
		{
		}
	}

	public final String getDocumentValue(int pageIndex, String annKey, boolean ok)
	{
		String result = null;

		try
		{
         // Null when there is no renderer or when ok is true.
         if(renderer == null)
         {
            return null;
         }
         else if(ok)
			{
            return null;
			}

			result = renderer.getValueFor(pageIndex, annKey);
		}
		catch(
				final Exception e
		)
		{
			jiLogManager.handleException(documentName, e);
      }

		return result;
   }

	public final void onCompletion(Event2 ev)
	{
		if(GeneralUtil.isEventThread())
		{
			if(eventSource != null)
			{
				eventSource.enqueue(new DispatchEvent(this, ev, (ev.getType() == 4)));
			}
		}
		else
		{
			handleMode(ev);
		}
	}

	public final void handleAction(MoveEvent di)
	{
		if(disposed4)
		{
			return;
		}

		if(di.getType() == 7)
		{
			controller2 = di;
		}
		else if(di.getType() == 3)
		{
			try
			{
				int pageNumber = di.getPage();

				// With a page count of 1, clicking the current page clears the selection. Flag
				// bits 1 or 2 pick pen width or palette by transparency.
				if(settings.getPageCount2() == 1)
				{
					if(pageNumber == renderer.currentPage())
					{
						clearSelection();
					}
					else
					{
						if(((di.getFlags() & 2) > 0) || ((di.getFlags() & 1) > 0))
						{
							if(isTransparentAt(pageNumber))
							{
								setPenWidth(pageNumber);
							}
							else
							{
								setPalette(pageNumber);
							}
						}
						else
						{
							notifyListeners(di);
						}
					}
				}
				else
				{
					notifyListeners(di);
				}

				// If anything above throws, currentPage and the display mode stay unchanged.
				currentPage = pageNumber;

				setDisplayMode(currentPage);
			}
			catch(Exception e)
			{
			}
		}
		else if(di.getType() == 10)
		{
			if(settings != null)
			{
				settings.handleAction(di.getDetail());
			}
		}
		else if(di.getType() == 8)
		{
			try
			{
				int pageNumber = di.getPage();
				if(settings.getPageCount2() == 1)
				{
					if(pageNumber == renderer.currentPage())
					{
						clearSelection();
					}
					else
					{
						if(((di.getFlags() & 2) > 0) || ((di.getFlags() & 1) > 0))
						{
							if(isTransparentAt(pageNumber))
							{
								setPenWidth(pageNumber);
							}
							else
							{
								setPalette(pageNumber);
							}
						}
						else
						{
							notifyListeners(di);
						}
					}
				}
				else
				{
					notifyListeners(di);
				}
			}
			catch(Exception e)
			{
			}
		}
		else if(di.getType() == 2)
		{
			// Type 2 is held back while networkBusy. Types 9 and 11 clear it.
			if(!networkBusy)
			{
				notifyListeners(di);
			}
		}
		else if(di.getType() == 9)
		{
			networkBusy = false;
			notifyListeners(di);
		}
		else if(di.getType() == 11)
		{
			networkBusy = false;
			notifyListeners(di);
		}
		else
		{
			notifyListeners(di);
		}
	}

	public final void onClipEvent(ClipEvent ev)
	{
		routeAction(ev);
	}

	private final void routeAction(ClipEvent event)
	{
		if(GeneralUtil.isEventThread())
		{
			if(eventSource != null)
			{
				eventSource.enqueue(new DispatchEvent(this, event, false));
			}
		}
		else
		{
			notifyListeners(event);
		}
	}

}
