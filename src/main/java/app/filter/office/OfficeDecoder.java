/*
 * Opens an Office document on a background thread through a renderer that a subclass creates, then
 * serves each page request by blocking a second thread on the renderer until that page is ready or
 * a poll loop times out. getPageImage drives the flow: it maps the document type to an open
 * method, creates the renderer lazily, starts the open thread, resolves the page number, waits,
 * and sizes the returned PageImage. renderBandedDib then paints that page band by band into the
 * request's image target. Renderer callbacks for pagination, open end, page updates and font
 * problems update shared state (page count, open flag, truncation, last error code) and forward
 * page-count events to registered DataListeners. While the open runs, a ProgressTicker thread
 * sends cycling progress events.
 */
package app.filter.office;

import com.renririx.io.api.StreamDetector;
import com.renririx.util.api.StatusListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import app.awt.LoggingThread;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.DecoderCallback;
import ji.filter.DocumentSource;
import ji.filter.FilterRequest;
import ji.filter.PageOptions;
import ji.filter.StrictFilter;
import ji.fontfinder.JavaFontFinder;
import app.graphic.MessageDialogs;
import app.image.BandRenderer;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.FileHandle;
import ji.fileio.ModuleException;
import ji.fileio.SourceInputStream;
import ji.logging.jiLogger;
import version.res.Messages;
import app.util.ConfigStore;
import app.util.GeneralUtil;
import app.util.SyncBoolean;
import ji.v1event.CompletionListener;
import ji.v1event.DataEvent;
import ji.v1event.DataListener;
import ji.v1event.Event2;
import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

/**
 * Abstract class, base class for Office decoders.
 * Concrete classes must provide getLogPrefix() and initRenderer().
 */
public abstract class OfficeDecoder implements jiLogger, StatusListener, DecoderCallback
{
	/**
	 * When true, getPageImage prints a notice and replaces the configured page timeout with 100000
	 * seconds.
	 */
	private static boolean debugMode = false;

	/**
	 * Document source.
	 */
	protected DocumentSource source = null;
	/**
	 * DocName
	 */
	protected String docName = null;
	/**
	 * Viewer that displays the document.
	 */
	protected DocumentViewer document = null;
	/**
	 * Hash value of the rendered page description.
	 */
	protected int docHash = 0;
	/**
	 * Set once the open thread has started.
	 */
	protected boolean opening = false;
	/**
	 * Abort flag.
	 */
	protected SyncBoolean abortFlag = new SyncBoolean(ConfigStore.isSupportedPlatform());
	/**
	 * Properties.
	 */
	protected Hashtable properties = new Hashtable();
	/**
	 * Page Count.
	 */
	private int pageCount = -1;
	/**
	 * Doc Opened.
	 */
	private boolean docOpened;
	/**
	 * Event Listeners.
	 */
	protected Vector listeners = new Vector();
	/**
	 * Document renderer.
	 */
	protected DocumentRenderer renderer = null;
	/**
	 * Image decoder.
	 */
	protected ImageDecoder paginator = null;
	/**
	 * Temporary file stream helper.
	 */
	protected TempFileStreamUtilities parser = null;
	/**
	 * Font finder.
	 */
	protected JavaFontFinder fontFinder = null;
	/**
	 * Office Filter type 
	 */
	protected OfficeFilter filterType = null;
	/**
	 * Open Thread. 
	*/	
	protected Thread openThread = null;
	/**
	 * Requested fonts. 
	*/	
	protected Hashtable requestedFonts = null;
	/**
	 * Substituted Fonts. 
	*/	
	protected Hashtable substitutedFonts = null;
	/**
	 * Substituted Fonts (Lower Priority). 
	*/	
	protected Hashtable substitutedFontsAlt = null;
	/**
	 * Progress ticker sending status updates. 
	*/	
	ProgressTicker updateThread = null;
	/**
	 * worker thread for updating progress status. 
	*/	
	LoggingThread progressWorker = null;
	/**
	 * Whether page count changes are sent to listeners. 
	*/
	private boolean updatePageCount = true;
	
	/**
	 * Runs a WaitThread for the page currently requested; stopWaitThread interrupts it and joins
	 * it.
	 */
	private LoggingThread waitThread;
	/**
	 * Set to -1 before starting a block call and updated with the result value when the block call returns.
	 */	
	private volatile int waitResult = -1;
	
	/**
	 * Milliseconds slept on each pass of the wait loop in getPageImage; the same amount is added
	 * to the elapsed counter that is compared with the timeout.
	 */
	private int pollDelay = 200;
	
	/**
	 * Keeps the font warning dialog in reportFontIssue to one showing per decoder.
	 */
	private boolean fontWarningShown = false;
	
	/**
	 * When true, the wait loop in getPageImage resets its elapsed counter on every pass.
	 */
	private boolean progressSeen = false;
	
	/**
	 * Integer page numbers whose wait returned 4; releaseResources sets it to null, which is why
	 * the lookup and removal methods check for null.
	 */
	private ArrayList updatedPages = new ArrayList();

	/**
	 * Zero means no error; timeouts, open failures and font problems store codes in the 1851 to
	 * 1855 range, and getPageImage writes 1855 only while this is still zero, so an earlier, more
	 * specific code is kept.
	 */
	private int lastErrorCode = 0;
	
	/**
	 * Set by a page timeout, a fatal strict-filter open or a font that may not be substituted;
	 * once set, every later reportFontIssue call throws at once.
	 */
	private boolean docTruncated = false;
	
	/**
	 * Page count or page number at the moment truncation was recorded.
	 */
	private int lastPage = 0;

	/**
	 * Ctor.
	 * 
	 * @param docName String 
	 * @param document DocumentViewer
	 * @param filter OfficeFilter 
	 * @param request PageOptions
	 * @throws Exception
	 */
	public OfficeDecoder(String docName, DocumentViewer document, OfficeFilter filter, PageOptions request) throws Exception
	{
		// The renderer itself is not created here; initRenderer creates it on the first page
		// request.
		this.docName = docName;
		this.document = document;
		this.filterType = filter;
		paginator = new ImageDecoder(request);
		parser = new TempFileStreamUtilities(docName, document);
		// The decoder and the viewer are both handed to the font finder.
		fontFinder = new JavaFontFinder(docName, this, document);
		requestedFonts = new Hashtable();
		substitutedFonts = new Hashtable();
		substitutedFontsAlt = new Hashtable();
		fontWarningShown = false;
	}
	
	/**
	 * Get prefix for log messages.  
	 * @return String 
	 */
	protected abstract String getLogPrefix();

	/**
	 * Default dpi getDefaultDpi
	 * @return int 
	 */
	protected int getDefaultDpi()
	{
		// Used as the filter's native resolution in getPageImage's scale factor, which reduces to
		// requested DPI divided by this value; 144 DPI gives a factor of 2.
		return 72;
	}
	
	/**
	 * Free all associated resources. 
	 */
	protected void releaseResources()
	{
		// Only drops references and releases the paginator; threads are not stopped and the
		// renderer is not closed here, which closeDecoder does.
		log("Office Decoder releasing resources.........");
		source = null;
		docHash = 0;
		opening = false;
		updateThread = null;
		progressWorker = null;
		openThread = null;
		if(paginator != null)
		{
			paginator.release();
		}
		paginator = null;
		parser = null;
		fontFinder = null;
		updatedPages = null;
		if(requestedFonts != null)
		{
			requestedFonts.clear();
			requestedFonts = null;
		}
		if(substitutedFonts != null)
		{
			substitutedFonts.clear();
			substitutedFonts = null;
		}
	}
	
	/**
	 * Stops the worker threads and closes the renderer.
	 * 
	 * @param pageImage PageImage 
	 */
	protected void closeDecoder(PageImage pageImage)
	{
		log("Office Decoder Closing");
		// The open thread is stopped before the wait thread, then the renderer is closed; an
		// exception from close is printed and not rethrown.
		stopOpenThread();
		stopWaitThread();
		if(renderer != null)
		{
			try
			{
				renderer.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Interrupts the open thread and stops the progress ticker.
	 */
	protected void stopOpenThread()
	{
		if(openThread != null)
		{
			// Interrupt, then join for at most 999 ms, so closing cannot block for much more than
			// a second on this thread.
			openThread.interrupt();
			try
			{
				openThread.join(999);
			}
			catch (Exception ex1)
			{
			}
			if(updateThread != null)
			{
				// Only sets the ticker's stop flag; its loop ends after its current sleep of up to
				// 300 ms.
				updateThread.stop();
			}
		}
	}
	
	/**
	 * Interrupts the thread waiting for a page.
	 */
	protected void stopWaitThread()
	{
		if(waitThread != null)
		{
			// Same bounded interrupt and join as for the open thread.
			waitThread.interrupt();
			try
			{
				waitThread.join(999);
			}
			catch (Exception ex1)
			{
			}
		}
	}
	
	/** 
	 * Send an event to the CompletionListener, unless printing or showing the full page.
	 * 
	 * @param listener CompletionListener 
	 * @param event Event2 
	 * @param request FilterRequest 
	 */
	final protected void sendEvent(CompletionListener listener, Event2 event, FilterRequest request)
	{
		// A null request drops the event; while printing or rendering the full page no events
		// reach the listener.
		if(request == null)
		{
			return;
		}
		if(!request.printing && !request.fullPage)
		{
			if(listener != null)
			{
				listener.onCompletion(event);
			}
		}
	}

	/** 
	 * Send a status to the CompletionListener, unless printing or showing the full page.
	 * An empty status stops the progress updates.
	 * 
	 * @param listener CompletionListener 
	 * @param status String 
	 * @param page int 
	 * @param request FilterRequest 
	 */
	final protected void sendStatus(CompletionListener listener, String status, int page, FilterRequest request)
	{
		if(request == null)
		{
			return;
		}
		if(!request.printing && !request.fullPage)
		{
			try
			{
				// A new ticker starts only when none is alive and there is text to show; an empty
				// status stops the ticker and forgets the thread, so the next non-empty status
				// starts a fresh one.
				if(progressWorker == null || !progressWorker.isAlive())
				{
					if(!GeneralUtil.isEmpty(status))// No point starting if we don't have anything to report.
					{
						updateThread = new ProgressTicker(this, listener, true, docName);
						progressWorker = new LoggingThread(docName, updateThread);
						progressWorker.start();
					}
				}
				if(GeneralUtil.isEmpty(status))//Clear the updates we want to stop.
				{
					if(updateThread != null)
					{
						updateThread.stop();
						updateThread = null;
					}
					progressWorker = null;
				}
				else
				{
					// Changes the text the running ticker sends on its next tick.
					updateThread.setStatus(status);
				}
			}
			catch(Throwable t)
			{
				// Failures here are logged and never reach the caller.
				jiLogManager.handleException(docName, t);
			}
		}
	}
	
	/**
	 * Opens the document if needed, waits for the requested page and builds its page image.
	 * @param request FilterRequest 
	 * @param docType int 
	 * @param dpi int 
	 * @return PageImage 
	 * @throws Exception
	 */
	public PageImage getPageImage(
		FilterRequest request, int docType, int dpi)
		throws Exception
	{
		PageImage page = null;

		jiLogManager.isTrace(30);
		// A full-page request in any mode other than 6; it selects the fixed DPI below and can
		// suppress page-count events.
		boolean fullViewRequest = request.fullPage && request.mode != 6;
		String openMethodName = null;
		try
		{
			page = new PageImage();
			page.setPageCount(0);
			page.cached = false;
			int pageNumber = -1;
			int realPage = -1;
			// The open is started only when no open thread has begun running; later requests skip
			// straight to waiting for their page.
			if (!opening && !isAborted())
			{
				openMethodName = getOpenMethodName(docType);
				if (openMethodName == null)
				{
					// An unsupported document type returns null before any thread starts; the
					// finally block still clears the status.
					return null;
				}
				if (renderer == null)
				{
					try
					{
						// The renderer is created once and kept; failures are wrapped in
						// ModuleException so they pass through the rethrowing catch below instead
						// of being logged and turned into a null result.
						initRenderer(this, this);
					}
					catch (Exception ex)
					{
						throw new ModuleException(ex.getMessage());
					}
				}
				// With a dirty cache and a full-view request, paginationEnd and docOpenEnd send no
				// page-count events; paginationError still does.
				if (document.getDocument().isCacheDirty() && fullViewRequest)
				{
					updatePageCount = false;
				}
				else
				{
					updatePageCount = true;
				}
				log("Setting page count updates to " + updatePageCount);
				log("Opening Doc, " + request.name + " as " + request.description);
				// Returns at once; the conversion itself runs on openThread.
				openDocument(request.input, openMethodName, request.listener, request);
			}
			if (!isAborted())
			{
				// Page numbers are 1-based; zero or negative requests become page 1.
				request.pageNumber = Math.max(request.pageNumber, 1);
				realPage = request.pageNumber;
				// May substitute the source's page, page 1 for linked documents, or clamp to the
				// page count once the document is open.
				pageNumber = resolvePageNumber(this, realPage, request, request.document, page);
				if(pageNumber == -1)
				{
					logMessage("Could not get a valid page number for page " + realPage);
					return null;
				}
				try
				{
					// Reset before the wait thread starts, because the loop below keeps waiting
					// while the value is -1.
					setWaitResult(-1);
					waitThread = new LoggingThread(docName, new WaitThread(pageNumber));
					waitThread.start();
				}
				catch (Exception e)
				{
					jiLogManager.handleException(docName, e);
				}
				// Timeout in seconds, since the loop compares it times 1000 with milliseconds
				// slept.
				int timeout = DocumentParameters.getIntOption(docName, DocumentParameters.PAGE_TIMEOUT);
				if(debugMode)
				{
					System.out.println("*** DEBUG IS ON ***");
					timeout = 100000;
				}
				int slept = 0;
				int originalPageCount = 0;
				// Elapsed time resets whenever the page count grew since the last pass, so the
				// timeout measures time without pagination progress; with a timeout of 30 and 200
				// ms polls, 150 passes without growth end the wait.
				while(waitResult == -1)
				{
					StringUtil.sleepWithLog(pollDelay, 99999, docName);
					slept += pollDelay;
					//If the page count is growing the timeout restarts.
					if (pageCount > originalPageCount || progressSeen)
					{
						slept = 0;
					}
					originalPageCount = pageCount;
					// On timeout a result of 1 ends the loop, truncation is recorded with error
					// 1854 at this page, the document is marked opened and both worker threads are
					// stopped.
					if(slept >= (timeout * 1000))
					{
						logMessage("******** Wait for page " + pageNumber + " timed out");
						setWaitResult(1);
						this.setDocTruncated(true);
						this.setLastErrorCode(1854);
						this.setLastPage(pageNumber);
						docOpenEnd();
						//Tidy up underlying threads.
						stopWaitThread();
						stopOpenThread();
					}
				}
				// Result 3 means the page is ready, 4 means it is ready but listed as needing an
				// update, and any other value is a failure.
				if(waitResult == 3)
				{
					log("Got page " + pageNumber);
				}
				else if (waitResult == 4)
				{
					log("Got page but update needed " + pageNumber);
					addUpdatedPage(pageNumber);
				}
				else
				{
					logMessage("Unable to get page " + pageNumber + ", result = " + waitResult);
					// An error code already recorded by a callback or the open thread is kept.
					if (getLastErrorCode() == 0)
					{
						setLastErrorCode(1855);
					}
				}
			}
			// The flag can be set by abort(), including from a WaitThread that was interrupted.
			if (abortFlag.getValue())
			{
				log("Document open aborted: " + request.name);
				return null;
			}
			int dimensionMultiplier = dpi;
			if(fullViewRequest)
			{
				dimensionMultiplier = GeneralUtil.fixedDpi;
			}
			page.setXResolution((double) dimensionMultiplier);
			page.setYResolution((double) dimensionMultiplier);
			page.bitsPerPixel = 24;
			// The toolkit's screen resolution is queried only when initColorNames returns false;
			// it cancels out of the factor below.
			double screenResolution = 96.0;
			if (!GeneralUtil.initColorNames())
			{
				screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
			}
			// Reduces to requested DPI over default DPI: at 96 DPI with the default of 72, f is
			// about 1.333, so a 612-unit-wide page scales to 816 pixels.
			double f = dimensionMultiplier / screenResolution * (screenResolution / getDefaultDpi());
			log("Scale factor: " + f + ", requested DPI: " + dimensionMultiplier + ", filter DPI: " + getDefaultDpi() + ", Screen resolution: " + screenResolution);
			setPageSize(page, pageNumber);
			page.setScaledWidth((int)(page.width * f));
			page.setScaledHeight((int)(page.height * f));
			page.streamType = FileHandle.getStreamType(request.input.getPath(), docName);
			// A request whose source names a page is reported as a single-page image.
			if (GeneralUtil.pageNumberOf(request.source, -1, docName) != -1)
			{
				page.setPageCount(1);
			}
			else
			{
				synchronized (page)
				{
					if (!isDocOpened())
					{
						// While the open is incomplete the image is marked uncached; getPageCount
						// reports at least 1.
						page.cached =  false;
					}
					page.setPageCount(getPageCount());
				}
			}
			page.streamType = FileHandle.getStreamType(request.input.getPath(), docName);
			page.description = request.description;
			page.name = request.name;
			page.requestedPage = realPage;
			page.imageSource = pageNumber;
			page.setFormatId(filterType.getFormatId());
		}
		catch (ModuleException me)
		{
			//Rethrown so the catch block below does not swallow it.
			throw me;
		}
		catch (Throwable ex)
		{
			// Any other failure returns null after logging the exception and every cause in its
			// chain.
			page = null;
			jiLogManager.handleException(docName, ex);
			Throwable t = ex;
			while((t = t.getCause()) != null)
			{
				jiLogManager.handleException(docName, t);
			}
		}
		finally
		{
			sendStatus(request.listener, "", -1, request); //Ensure the status is always cleared.
		}
		return page;
	}	
	/**
	 * Sets the page image size from the renderer.
	 * @param page
	 * @param pageNumber
	 */
	protected void setPageSize(PageImage page, int pageNumber)
	{
		try
		{
			// Renderer sizes are truncated to int; on failure the page keeps whatever width and
			// height it already had.
			page.width = (int)this.renderer.getPageWidth(pageNumber);
			page.height = (int)this.renderer.getPageHeight(pageNumber);
		} catch (Exception e)
		{
			jiLogManager.handleException(docName, e);
		}
	}

	/**
	 * Figures out which page number is the real page number to render. If the request has a source
	 * its page number is used.
	 *
	 * @param decoder OfficeDecoder 
	 * @param page int 
	 * @param request FilterRequest 
	 * @param document DocumentViewer 
	 * @param img PageImage 
	 * @return int 
	 */
	private final int resolvePageNumber(OfficeDecoder decoder, int page, FilterRequest request, DocumentViewer document, PageImage img)
	{
		// Order of choice: the page named by the request's source, else page 1 when the viewer has
		// page links, else the requested page; once the document is open the result is clamped to
		// the page count, so page 12 of a 9-page document becomes 9.
		int pageNumber = page;
		try
		{
			img.sourceFound = false;
			if (decoder != null)
			{
				if(request != null)
				{
					Object pageSource = request.source;
					if (pageSource != null)
					{
						int pageFound = GeneralUtil.pageNumberOf(pageSource, -1, docName);
						if(pageFound != -1)
						{
							pageNumber = pageFound;
							img.sourceFound = true;
						}
						else
						{
							try
							{
								// An exception from the link check is ignored and the requested
								// page stands.
								if(document.hasPageLinks())
								{
									pageNumber = 1;		//Linked pages use the first page in the document.
									img.sourceFound = true;
								}
							} catch (Exception e)
							{
							}
						}
					}
				}
				if (decoder.isDocOpened())
				{
					pageNumber = Math.min(pageNumber, decoder.getPageCount());
				}
			}
		}
		catch (Exception err)
		{
			jiLogManager.handleException(docName, err);
		}
		return pageNumber;
	}
	
	/**
	 * Creates the renderer.
	 * @param logger
	 * @param listener
	 */
	protected abstract void initRenderer(jiLogger logger, StatusListener listener) throws Exception;
	
	/**
	 * get open method name.
	 * @param docType int 
	 * @return String 
	 */
	private String getOpenMethodName(int docType)
	{
		// The returned name is passed to renderer.convert by the open thread; XLS and XLSX share
		// one method, and any other type yields null, which makes getPageImage return null.
		String openMethodName = null;
		if (docType == StreamDetector.STREAM_TYPE_DOCX)
		{
			log("Opening Word 2007 document");
			openMethodName = "openDocx";
		}
		else if (docType == StreamDetector.STREAM_TYPE_DOC)
		{
			log("Opening Word document");
			openMethodName = "openDoc";
		}
		else if (docType == StreamDetector.STREAM_TYPE_PPTX)
		{
			log("Opening PowerPoint 2007 document");
			openMethodName = "openPptx";
		}
		else if (docType == StreamDetector.STREAM_TYPE_PPT)
		{
			log("Opening PowerPoint document");
			openMethodName = "openPpt";
		}
		else if (docType == StreamDetector.STREAM_TYPE_XLSX ||
			docType == StreamDetector.STREAM_TYPE_XLS)
		{
			log("Opening Excel document");
			openMethodName = "openExcelDoc";
		}
		else
		{
			log("*** Invalid document type: " + docType + " ***");
		}
		return openMethodName;
	}
	/**
	 * Open the doc on a separate thread.
	 *
	 * @param stream FileHandle 
	 * @param openMethodName String 
	 * @param listener CompletionListener 
	 * @param request FilterRequest 
	 * @throws Exception
	 */
	protected void openDocument(FileHandle stream, String openMethodName,  CompletionListener listener, FilterRequest request) throws Exception
	{
		try
		{
			// The viewer is registered after the thread starts; addListener ignores duplicates, so
			// repeated opens do not add it twice. Failures are logged, not thrown.
			openThread = new LoggingThread(docName, new OpenThread(stream, openMethodName, listener, this, request));
			openThread.start();
			addListener(document);
		}
		catch (Exception err)
		{
			jiLogManager.handleException(docName, err);
		}
	}
	/**
	 * Renders the page in bands into the request's image target.
	 * @param request   FilterRequest
	 * @throws Exception
	 */
	public void renderBandedDib(FilterRequest request) throws Exception
	{
		try
		{
			// The result's description is used only to compute docHash.
			String orientation = request.result.description;
			// Type-23 event whose text carries percent complete; it is first sent with empty text.
			Event2 evt = new Event2(this, 23, "0");
			CompletionListener listener = request.listener;
			if (listener != null)
			{
				evt.setText("");
				sendEvent(listener, evt, request);
			}
			try
			{
				if (orientation != null)
				{
					docHash = orientation.hashCode();
				}
				PageImage page = request.result;
				int originalPage = page.imageSource;
				DocumentViewer document = request.document;
				ImageSource target = request.imageTarget;
				double scaleFactor = 1.0d;
				// Ratio of scaled to unscaled width as set by getPageImage.
				scaleFactor = (double) page.getScaledWidth() / page.width;
				log("Scale Factor = " + scaleFactor);
				//Band height chosen so that one scratch band holds about 4 MB of 4-byte pixels.
				int imageSize = 4194304;
				// Source rows per band so one scratch band holds about 4 MB: a 612-wide page at
				// scale 2 has 4896-byte rows, and 4194304 / 2 / 4896 gives 428 rows.
				int rowCount = (int)((double)imageSize / scaleFactor / (int)(page.width * 4 * scaleFactor));
				double remainder = 0;
				double count = 0;
				int adjustmentRows = 0;
				int desiredBandHeight = rowCount;
				if (desiredBandHeight < 1)// limit to a whole row
				{
					desiredBandHeight = 1;
				}
				else if (desiredBandHeight > page.height)// limit to number of rows in source
				{
					desiredBandHeight = page.height;
				}
				// Scaled band height; in the example 428 rows at scale 2 give 856 pixels.
				int bandHeight = (int)(desiredBandHeight * scaleFactor);
				// Whole bands only; a 792-row page with 428-row bands gives 1, and the 364
				// leftover rows add a partial band below.
				int numBands = page.height / desiredBandHeight;
				log("Band count: " + numBands + ", band size: " + bandHeight);
				double totalProgress = 100.00d;
				double valSingleBandPercent = totalProgress / numBands;
				sendEvent(listener, new Event2(this, 9,
					Messages.getMessage(1727, docName,
						new Object[]{document.getLabelFor(originalPage, null)}),
					0,
					request.fullPage)
					, request);
				int totalHeight = numBands * bandHeight;
				boolean doRemainder = page.height % desiredBandHeight != 0;// a partial band is needed if the page doesn't divide exactly by the band size.
				if(doRemainder)
				{
					totalHeight += (int)((page.height - (numBands * desiredBandHeight)) * scaleFactor);
					numBands++;
				}
				// If rounding leaves the bands short of the crop height, each band grows by one
				// row and remainder becomes the surplus per band; the loop then advances some
				// bands by one row less so the surplus is taken back.
				if (totalHeight < page.getCropHeight())
				{
					bandHeight++;
					remainder = totalHeight + numBands - page.getCropHeight();
					remainder = remainder / numBands;
				}
				// One band-high scratch image is reused for every band.
				BufferedImage scratchImage = new BufferedImage(page.getScaledWidth(), bandHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D gfx = null;
				try
				{
					gfx = scratchImage.createGraphics();
					// The target is sized for the whole scaled page before any band arrives.
					target.setSize(page.getScaledWidth(), page.getCropHeight());
					target.setOption(4, false);
					BandRenderer currentBand = new BandRenderer(docName, document, page, null, scratchImage.getSource(), 0, 0, scratchImage.getWidth(), scratchImage.getHeight(), 0, target, 1);
					int result = 0;
					try
					{
						boolean flag = true;
						boolean asyncBandRequested = true;
						// Clip in unscaled page units, one band tall, moved down by the band
						// height after each pass.
						Rectangle clipRect = new Rectangle(0, 0, page.width, desiredBandHeight);
						for (int i = 0; i < numBands && !abortFlag.getValue(); i++)
						{
							gfx.setColor(Color.white);
							// Clears one row more than the band to cover the extra row that may
							// have been added above.
							gfx.fillRect(0, 0, page.getScaledWidth(), bandHeight + 1);
							currentBand.startBand();
							// Render calls are serialised with any other code that locks the same
							// renderer.
							synchronized (renderer)
							{
								renderer.render(gfx, originalPage, (float)scaleFactor, clipRect);
							}
							flag = currentBand.renderBand(0L, true);
							// Percent before this band: with 4 bands the events read 0, 25, 50 and
							// 75, and the finally block sends 100.
							evt.setText(String.valueOf(i * valSingleBandPercent));
							sendEvent(listener, evt, request);
							//The band status is checked but the result is not used further.
							if (flag)
							{
								if ((currentBand.getStatus() | ImageObserver.ERROR) == ImageObserver.ERROR)
								{
									result = 0;
								}
								else if ((currentBand.getStatus() | ImageObserver.ABORT) == ImageObserver.ABORT)
								{
									result = 0;
								}
							}
							clipRect.translate(0, desiredBandHeight);
							if ((remainder > 0 && (int)(count) > (int)(count - remainder)))
							{
								// Advances one row less on bands picked by the running count,
								// spreading the surplus rows over the page.
								currentBand.nextBand(0, bandHeight - 1);
								adjustmentRows++;
							}
							else
							{
								currentBand.nextBand(0, bandHeight);
							}
							count = count + remainder;
						}
						if (currentBand.finish())
						{
							page.bitsPerPixel = 24;
						}
					}
					catch (Exception err)
					{
						jiLogManager.logTraceStackTrace(docName, err);
					}
					finally
					{
						if (scratchImage != null)
						{
							scratchImage.flush();
							scratchImage = null;
						}
						if (currentBand != null)
						{
							currentBand.dispose();
						}
						if (page.bitsPerPixel > 1)
						{
							// The page was set to 24 bits per pixel in getPageImage, so the target
							// is finished whenever that value stands.
							target.finish();
						}
						if (listener != null)
						{
							evt.setText("100");
							sendEvent(listener, evt, request);
						}
					}
				}
				finally
				{
					if(gfx != null)
					{
						gfx.dispose();
					}
				}
			}
			finally
			{
				log("Finished Filling Dib");
				// Type-10 event marking the end, sent whether or not rendering succeeded.
				sendEvent(listener, new Event2(this, 10), request);
			}
		}
		catch (Exception err)
		{
			// Failures are logged here, so callers see no exception despite the throws clause.
			jiLogManager.handleException(docName, err);
		}
	}

	
	public void log(String string)
	{
		// Output only at trace level 30; logMessage below always writes.
		if(jiLogManager.isTrace(30))
		{
			jiLogManager.logText(docName, getLogPrefix() + string);
		}
	}

	private void logMessage(String string)
	{
		jiLogManager.logText(docName, getLogPrefix() + string);
	}

	public void log(String string, Throwable t)
	{
		// A null message is skipped, but the throwable is always handed to the log manager.
		if(string != null)
		{
			log(string);
		}
		jiLogManager.handleException(docName, t);
	}
	/**
	 * @param abortable initial value of the abort flag
	 */
	public void setAbortable(boolean abortable)
	{
		// Replaces the flag object, so an earlier abort() no longer counts.
		this.abortFlag = new SyncBoolean(abortable);
	}

	public final void abort() throws Exception
	{
		// Seen by getPageImage, isAborted and the band loop in renderBandedDib.
		abortFlag.setValue(true);
	}
	
	public boolean isAborted()
	{
		if(abortFlag.getValue())
		{
			// Logs on every call that finds the flag set.
			log("aborted set to true");
		}
		return abortFlag.getValue();
	}

	public int getPageCount()
	{
		// pageCount starts at -1, so callers get 1 until pagination reports a count of at least 1.
		return pageCount < 1 ? 1 : pageCount;
	}
	
	public boolean isDocOpened()
	{
		return docOpened;
	}

	public void docOpenStart()
	{
		log("Doc open start");
	}

	public void docOpenEnd()
	{
		// Called by the renderer and by getPageImage on timeout; sends the final count as a
		// type-11 event unless page-count updates are suppressed.
		docOpened = true;
		if(updatePageCount)
		{
			firePageCountEnd(getPageCount());
		}
		log("Doc open end - pagecount " + getPageCount() + ", document truncated: " + this.isDocTruncated());
	}

	public void paginationStart(int page)
	{
		if(jiLogManager.isTrace(11))
		{
			log("Pagination start - page " + page);
		}
	}

	public void paginationEnd(int page)
	{
		// The reported page is taken as the running page count and sent as a type-10 event unless
		// updates are suppressed.
		pageCount = page;
		if(updatePageCount)
		{
			notifyPageCount(page);
		}
	}

	public void paginationError(int page, int errorCode)
	{
		// Unlike paginationEnd, this always notifies listeners.
		pageCount = page;
		log("Pagination error - page " + page + ", error " + errorCode);
		notifyPageCount(page);
	}

	public void renderingStart(int errorCode)
	{
	}

	public void renderingEnd(int errorCode)
	{
	}

	public void renderingError(int errorType, int errorCode)
	{		
		log("Rendering error: " + errorCode + " on page " + errorType);
	}

	public void pageUpdate(int page)
	{
		log("Page update - page " + page);
		// Listeners receive a type-12 event with the current page count and this page.
		firePageUpdate(page);
	}
	
	public void notifyPageCount(int pageCount)
	{
		synchronized (listeners)
		{
			for(int i = 0; i < listeners.size(); i++)
			{
				DataListener listener = (DataListener)listeners.elementAt(i);
				if (listener != null)
				{
					// A null entry is skipped.
					listener.onDataChanged(new DataEvent(this, 10, pageCount, -1));
				}
			}
		}
	}

	public void firePageCountEnd(int pageCount)
	{
		synchronized (listeners)
		{
			for(int i = 0; i < listeners.size(); i++)
			{
				DataListener listener = (DataListener)listeners.elementAt(i);
				// Type 11 carries the final page count.
				listener.onDataChanged(new DataEvent(this, 11, pageCount, -1));
			}
		}
	}
	
	public void firePageUpdate(int page)
	{
		synchronized (listeners)
		{
			for(int i = 0; i < listeners.size(); i++)
			{
				DataListener listener = (DataListener)listeners.elementAt(i);
				listener.onDataChanged(new DataEvent(this, 12, pageCount, page));			
			}
		}
	}
	
	public void addListener(DataListener listener)
	{
		synchronized (listeners)
		{
			// Duplicate listeners are ignored.
			if(!listeners.contains(listener))
			{
				listeners.addElement(listener);
			}
		}
	}

	/**
	 * @return Returns the renderer.
	 */
	public DocumentRenderer getRenderer()
	{
		return renderer;
	}

	public void reportFontIssue(String failedFontName, String replacementFontName, String message, int type) throws Exception
	{
		log("Font " + failedFontName + " requested");
		// Once the document is marked truncated every further report sets 1851 and throws, before
		// any dialog or substitution.
		if(this.isDocTruncated())
		{
			this.setLastErrorCode(1851);
			log("Last page error already set");
			throw new Exception("Last page error already set");
		}
		if(ConfigStore.getBoolean(DocumentParameters.SHOW_FONT_WARNING, docName) && !this.fontWarningShown)
		{
			Object owner = null;
			// Set before the dialog is shown, so it appears at most once even if showing fails.
			this.fontWarningShown = true;
			String substitutionWarning;
			if(ConfigStore.getBoolean(DocumentParameters.ALLOW_FONT_SUBSTITUTION, docName))
			{
				substitutionWarning = GeneralUtil.wrapText(Messages.getMessage(new int[]{1787, 246}, docName), 80);
			}
			else
			{
				substitutionWarning = GeneralUtil.wrapText(Messages.getMessage(1852, docName), 80);
			}
			MessageDialogs.showError(substitutionWarning, document, docName);
		}
		if(ConfigStore.getBoolean(DocumentParameters.ALLOW_FONT_SUBSTITUTION, docName))
		{
			logMessage("Font " + failedFontName + " " + message + " - substituting " + replacementFontName);
			// Type 0 goes to the primary substitution table, any other type to the lower-priority
			// one; the first replacement recorded for a font name is kept.
			if(type == 0)
			{
				if(!this.substitutedFonts.containsKey(failedFontName))
				{
					this.substitutedFonts.put(failedFontName, replacementFontName);
				}
			}
			else
			{
				if(!this.substitutedFontsAlt.containsKey(failedFontName))
				{
					this.substitutedFontsAlt.put(failedFontName, replacementFontName);
				}
			}
		}
		else
		{
			logMessage("Font " + failedFontName + " " + message);
			// Without substitution the document is truncated at the current page count, with 1852
			// for type 0 and 1851 otherwise, and the exception goes back to the caller.
			log("Throwing exception: Document contains font substitutions and will be truncated");
			this.setDocTruncated(true);
			this.setLastPage(pageCount);
			if(type == 0)
			{
				this.setLastErrorCode(1852);
			}
			else
			{
				this.setLastErrorCode(1851);
			}
			throw new Exception("Document contains font substitutions and will be truncated");
		}
	}

	public void reportFont(String requestedFontName, String failedFontName)
	{
		// The first file name reported for a requested font is kept; later reports are ignored.
		if(!this.requestedFonts.containsKey(requestedFontName))
		{
			log("Requested font: " + requestedFontName + "- filename: " + failedFontName);
			this.requestedFonts.put(requestedFontName, failedFontName);
		}
	}

	public void recordFonts(String filename, String fontName, boolean success)
	{
		
	}

	/**
	 * The decoder's settings.
	 */
	public Hashtable getSettings()
	{
		// Returns the live table, not a copy.
		return properties;
	}

	/**
	 * @return the substitutedFonts
	 */
	public Hashtable getSubstitutedFonts()
	{
		return substitutedFonts;
	}

	/**
	 * @return the requestedFonts
	 */
	public Hashtable getRequestedFonts()
	{
		return requestedFonts;
	}

	/**
	 * @return the substitutedFontsAlt
	 */
	public Hashtable getSubstitutedFontsAlt()
	{
		return substitutedFontsAlt;
	}
	
	/**
	 * Runs the renderer's conversion once, translates its status into log entries and truncation
	 * state, and brackets it with the progress ticker.
	 */
	private class OpenThread extends Thread
	{
		private String path = null;
		private FileHandle stream = null;
		private CompletionListener listener = null;
		private boolean flag = false;
		private jiLogger logger = null;
		private FilterRequest request;

		public OpenThread(FileHandle stream, String path, CompletionListener listener, jiLogger caller, FilterRequest request)
		{
			this.stream = stream;
			this.path = path;
			this.listener = listener;
			logger = caller;
			this.request = request;
		}

		public void run()
		{
			int status = -1;
			// Set here rather than in openDocument, so it turns true only once this thread runs.
			opening = true;
			// Starts the ticker with the opening message; the empty status after convert stops it.
			sendStatus(listener, Messages.getMessage(1504, docName), -1, request); //START
			
			try
			{
				status = renderer.convert(new SourceInputStream(stream), path);
			}
			catch (Exception err)
			{
				jiLogManager.handleException(docName, err);
				// An exception counts as status 32, the lowest value handled as fatal.
				status = 32;
			}
			sendStatus(listener, "", -1, request); //FINISH.
			// Below 32 is success or non-fatal, 1024 an aborted open, 2048 invalid fonts; other
			// values of 32 and up are failures, and only strict filters record error 1853 for
			// them.
			if (status == 0)
			{
				logger.log("Document opened without errors");
			}
			else if (status < 32)
			{
				logger.log("******** Document contained non-fatal errors, status: " + status);
			}
			else if(status == 1024)
			{
               logger.log("******** Document open aborted, last page processed: " + pageCount);
			}
			else if(status == 2048)
			{
				logger.log("******** Document contains invalid fonts, last page processed: " + pageCount);
			}
			else
			{
				if(filterType instanceof StrictFilter)
				{
					logger.log("******** Could not open doc, status: " + status + ", last page processed: " + pageCount);
                    setLastErrorCode(1853);
				}
				else
				{
					logger.log("******** Status: " + status + ", last page processed: " + pageCount);
				}
			}
			// For strict filters every status of 32 and up, including 1024 and 2048, truncates at
			// the current page count and interrupts the wait thread.
			if (status >= 32 && filterType instanceof StrictFilter)
			{
				setDocTruncated(true);
				setLastPage(pageCount);
				try{
				//Clear the wait thread, as it may still be busy on an old page.
				stopWaitThread();
				}catch(Exception ex)
				{
					jiLogManager.handleException(docName, ex);	
				}
			}
		}
	}

	/**
	 * Blocks on the renderer until one page is ready and stores its result for the poll loop in
	 * getPageImage.
	 */
	private class WaitThread extends Thread
	{
		private int pageNumber = -1;
		
		public WaitThread(int blockPageNumber)
		{
			pageNumber = blockPageNumber;
		}
		
		public void run()
		{
			try
			{
				log("Waiting for page " + pageNumber);
				setWaitResult(renderer.blockForPage(pageNumber));
			}
			catch(Exception ex)
			{
				// Any exception stores 1, which ends the poll loop; an interruption also aborts
				// the decoder, so later getPageImage calls and band loops stop.
				setWaitResult(1);
				if(ex instanceof InterruptedException)
				{
					try
					{
						abort();
					} catch (Exception ex1)
					{
						jiLogManager.handleException(docName, ex1);
					}
				}
				else
				{
					jiLogManager.handleException(docName, ex);
				}
			}
		}		
	}
	
	/**
	 * Written under the lock while the poll loop reads the volatile field without one.
	 */
	private synchronized void setWaitResult(int result)
	{
		waitResult = result;
	}

	public void addUpdatedPage(int pageNumber)
	{
		// Duplicates are allowed; removeUpdatedPage takes out one occurrence per call.
		updatedPages.add(new Integer(pageNumber));
		log("Added page " + pageNumber + " to update list");
	}

	public boolean isPageUpdated(int pageNumber)
	{
		boolean isPageUpdated = false;
		if(updatedPages != null && updatedPages.size() > 0)
		{
			for(int i = 0; i < updatedPages.size(); i++)
			{
				// Linear search through the list.
				if(pageNumber == ((Integer)updatedPages.get(i)).intValue())
				{
					return true;
				}
			}
		}
		return isPageUpdated;
	}

	public void removeUpdatedPage(int pageNumber)
	{
		if(updatedPages != null)
		{
			for(int i = 0; i < updatedPages.size(); i++)
			{
				if(pageNumber == ((Integer)updatedPages.get(i)).intValue())
				{
					// Only the first matching entry is removed.
					updatedPages.remove(i);
					log("Removed page " + pageNumber + " from update list");
					return;
				}
			}
		}
	}

	public int getLastErrorCode()
	{
		return lastErrorCode;
	}

	public void setLastErrorCode(int lastErrorCode)
	{
		this.lastErrorCode = lastErrorCode;
	}

	public boolean isDocTruncated()
	{
		return docTruncated;
	}

	public void setDocTruncated(boolean docTruncated)
	{
		this.docTruncated = docTruncated;
	}

	public int getLastPage()
	{
		return lastPage;
	}

	public void setLastPage(int lastPage)
	{
		this.lastPage = lastPage;
	}
	
	/**
	 * Periodically sends a progress event with the current status text until stopped.
	 */
	class  ProgressTicker implements Runnable
	{
		private Object owner;
		private String docName;
		private String statusText;
		private boolean flag;
		private CompletionListener listener;
		private boolean stopped = false;
		/**
		 * Progress rises by 10 every 300 ms and wraps to 0 after 100, so it runs 0, 10, ..., 100,
		 * 0.
		 */
		private int step = 10;
		private int interval = 300;
		
		public ProgressTicker(Object owner, CompletionListener listener, boolean flag, String docName)
		{
			this.owner = owner;
			this.docName = docName;
			this.flag = flag;
			this.listener = listener;
		}
		
		synchronized void setStatus(String statusText)
		{
			this.statusText = statusText;
		}

		synchronized String getStatus()
		{
			return statusText;
		}

		synchronized void stop()
		{
			stopped = true;
		}

		synchronized boolean isStopped()
		{
			return stopped;
		}

		public void run()
		{
			int progress = 0;
			// Type-17 event reused for every tick.
			Event2 progressEvent = new Event2(owner, 17, getStatus(), progress);
			while (!isStopped())
			{
				if (listener != null)
				{
					// Sent before the first sleep, so the first event goes out at once.
					listener.onCompletion(progressEvent);
				}
				StringUtil.sleepWithLog(interval, 99999, docName);
				progress += step;
				if (progress > 100)
				{
					progress = 0;
				}
				progressEvent.setProgress(progress);
				// Status text is read on every tick, so setStatus takes effect on the next event.
				progressEvent.setText(getStatus());
			}
		}
	}
}
