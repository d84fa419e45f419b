/*
 * Renders document pages through a Decoder class named by an ExternalFilterConfig, loaded by
 * reflection after the config's libraries are installed. loadImage, processFile and decodeStream
 * each call createDecoder first, which builds the decoder once and reuses it. loadImage opens the
 * file, measures the page in points and sizes a PageImage at a resolution capped by a memory
 * limit. processFile then paints that page in horizontal bands into one reused BufferedImage,
 * handing each band to a BandRenderer that writes into the request's image source. release closes
 * the decoder, the config and the shared fileSource; search and settings calls reach the decoder
 * only when it implements SearchFormatter or DecoderCallback.
 */
package ji.filter.external;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.BaseFilter;
import ji.filter.DecoderCallback;
import ji.filter.Decoder;
import ji.filter.FilterContext;
import ji.filter.FilterListener;
import ji.filter.FilterRequest;
import ji.filter.LibraryInstaller;
import ji.filter.PageFilter;
import ji.filter.PageOptions;
import ji.filter.PdfDecoder;
import ji.filter.PdfRecombiner;
import ji.filter.RenderingHintKey;
import ji.filter.ResolutionProvider;
import ji.filter.SearchProvider;
import ji.filter.search.SearchCallback;
import ji.filter.search.SearchFormatter;
import ji.filter.search.SearchNode;
import app.image.BandRenderer;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.CacheDirectory;
import ji.fileio.AppletBounds;
import ji.fileio.FileHandle;
import ji.fileio.ModuleException;
import ji.logging.jiLogger;
import version.res.Messages;
import version.res.ResourceLoader2;
import app.util.CacheUtil;
import app.util.Environment;
import app.util.GeneralUtil;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

public class ExternalFilter extends BaseFilter implements ResolutionProvider, SearchProvider, jiLogger, LibraryInstaller
{
// constructors *****************************************************************
	
	public ExternalFilter(ExternalFilterConfig config)
	{
		// The config supplies the name, decoder class, libraries, resolution and per-band memory
		// budget; this is the only place the field is assigned.
		this.config = config;
	}
	
// public methods ***************************************************************
	
	@Override
	public String getFilterId()
	{	return config.getName();
	}
	
	@Override
	protected PageImage loadImage(FilterRequest input) throws Exception
	{
		// createDecoder returns at once after its first success, so only the first request pays
		// for library installation.
		createDecoder(input.listener, input.document);
		// For a PdfDecoder the request is passed to PdfRecombiner before the file is opened.
		if(decoder instanceof PdfDecoder)
		{	PdfRecombiner.recombine(input, lock, this);
		}
		
		// Full page requests, other than mode 6, are rendered at a fixed 36 dpi below instead of
		// the configured resolution.
		boolean uniform = input.fullPage && input.mode != 6;
		boolean record = DocumentParameters.isEnabled(lock, DocumentParameters.PDF_FONT_RECORDING);
		// Font recording runs only when PDF_FONT_RECORDING is on and the decoder implements
		// DecoderCallback; otherwise the trace log notes it as disabled.
		if(record && decoder instanceof DecoderCallback)
		{
			((DecoderCallback)decoder).recordFonts(input.description, lock, GeneralUtil.initColorNames());
		}
		else
		{	log("PDF font recording disabled");
		}
		
		PageImage image = null;
	
		// fileSource is reused across calls until release closes it.
		if(fileSource == null)
		{	fileSource = new FileHandle(input.description, false, false, 0, false, lock);
		}
		
		log("Opening " + input.description);
		
		// When open fails nothing is thrown and the method returns null.
		if(decoder.open(input.description, fileSource))
		{
			image = new PageImage();
			image.sourceInfo = decoder.getDocumentInfo();
			configureImage(decoder, input.pageNumber, input.source, image, input.document.isSinglePage());
			int page = image.page;
			int rot = decoder.getRotation(page);
			// For pages turned a quarter turn the decoder's width and height are swapped so the
			// image has the displayed orientation.
			if(rot == 90 || rot == 270)
			{
				image.setHeight((int)(decoder.getPageWidth(page)));
				image.setWidth((int)(decoder.getPageHeight(page)));
			}
			else
			{
				image.setWidth((int)(decoder.getPageWidth(page)));
				image.setHeight((int)(decoder.getPageHeight(page)));
			}
			
			// These stay in points at 72 per inch; processFile derives its scale factor from the
			// final width divided by originalWidth.
			image.originalWidth = image.getWidth();
			image.originalHeight = image.getHeight();
			image.originalXResolution = 72.0;
			image.originalYResolution = 72.0;
// limit to max memory (but not for whole page)
			int bitDepth = 24;
			AppletBounds appConfig = new AppletBounds(lock);
			boolean limit = appConfig.getBoolean(GeneralUtil.MEMORY_LIMIT_ENABLED);
			double dpi = getResolution();
			if(uniform)
			{
				// Example: a 612 by 792 point page at 36 dpi becomes ceil(8.5*36) = 306 by
				// ceil(11*36) = 396 pixels.
				dpi = 36;
// set image size
				image.setWidth((int)Math.ceil( (image.getWidth()/72.0)*dpi) );
				image.setHeight((int)Math.ceil( (image.getHeight()/72.0)*dpi) );
// set resolution
				image.setXResolution(dpi);
				image.setYResolution(dpi);
			}
			else
			{
				// Example: a 612 by 792 point page at 150 dpi is 1275 by 1650 = 2,103,750 pixels,
				// times 4 is 8,415,000; with a limit of 2,000,000, doubled to 4,000,000, the ratio
				// is about 2.104, so dpi becomes round(150/1.4504) = 103 and the image 876 by
				// 1133. Dividing by the square root shrinks both sides alike.
				if(limit)
				{
// calculate size
					int w = (int)((image.getWidth()/72.0)*dpi);
					int h = (int)((image.getHeight()/72.0)*dpi);
// get max memory
					long maxAllowed = appConfig.getLong(GeneralUtil.MEMORY_LIMIT);
// calculate ideal size
					long imageSize = (int)Math.ceil(w)*(int)Math.ceil(h);
// adjust for 32 bit
					if(bitDepth>8)
					{	imageSize*=4; maxAllowed*=2;
					}
// check constraint
					if(imageSize>maxAllowed)
					{	dpi = Math.round (dpi / Math.sqrt( (double)(imageSize) / maxAllowed ) );
					}
// set image size
					image.setWidth((int)Math.ceil( (image.getWidth()/72.0)*dpi) );
					image.setHeight((int)Math.ceil( (image.getHeight()/72.0)*dpi) );
// set resolution
					image.setXResolution(dpi);
					image.setYResolution(dpi);
				}
				else
				{
// set image size
					image.setWidth((int)Math.ceil( (image.getWidth()/72.0)*dpi) );
					image.setHeight((int)Math.ceil( (image.getHeight()/72.0)*dpi) );
				}
			}
// set resolution
			image.setXResolution(dpi);
			// Both resolutions are set here for every branch, including the unlimited one, which
			// set none above.
			image.setYResolution(dpi);
// set text
			image.text = decoder.getText();
// set bit depth data
			image.bitsPerSample = 8;
			// 8 bits times 3 samples matches the 24-bit depth and the TYPE_INT_RGB band that
			// processFile fills.
			image.samplesPerPixel = 3;
			image.bitsPerPixel = bitDepth;
			image.attributes = new Hashtable();
			image.fileName = FileHandle.getFileName(input.input.getPath(), lock);
			image.description = input.description;
			image.setType(5);
			image.metadata = decoder.getMetadata();
			image.documentInfo = decoder.getDocumentInfo();
		}
		else
		{	log("Unable to open file");
		}
		return image;
	}

	/**
	 * Synchronized so two requests arriving before a decoder exists cannot both install libraries
	 * and build one.
	 */
	private synchronized void createDecoder(CompletionListener listener, DocumentViewer parent) throws Exception
	{
		if(decoder != null)
		{	return;
		}
		log("Installing libraries");
		installLibraries(listener, parent);
		log("Creating decoder");
// create decoder
		try
		{
			// The class named by the config is instantiated through GeneralUtil; an object that is
			// not a Decoder is dropped, leaving decoder null so the check below throws.
			Object obj = GeneralUtil.newInstanceWith(config.getDecoderClass(), lock);
			if(obj instanceof Decoder)
			{
				// The options are stored on the context before initialize, so the decoder can read
				// them through getOptions while it initializes.
				DecoderContext context = new DecoderContext(config.getFilterConfig());
				context.options = config.getDecoderOptions();
				((Decoder)obj).initialize(context);
				decoder = (Decoder)obj;
			}
		}
		catch(Throwable e)
		{
			log("Decoder creation failed", e);
			// Any Throwable, including class loading errors, is rewrapped as a checked Exception
			// for the caller.
			throw new Exception(e);
		}
		if(decoder == null)
		{	throw new Exception("Unable to create renderer");
		}
	}

	@Override
	public void processFile(FilterRequest input) throws Exception
	{
		// Band sizes come from input.result's width, height, originalWidth and originalHeight as
		// loadImage sets them.
		createDecoder(input.listener, input.document);
		try
		{
			int errorCode = 0;
			String desc = input.result.description;
			Event2 evt = new Event2(this, 23, "0");
			CompletionListener listener = input.listener;
			if(listener != null)
			{
				evt.setText("0");
				sendProgress(listener, evt, input);
			}
			// mem is the byte budget for one band.
			int mem = config.getMaxMemory();
			try
			{
				PageImage img = input.result;
				int page = img.page;
				DocumentViewer parent = input.document;
				ImageSource imageSource = input.imageTarget;
				double scale = 1.0;
				// scale is pixels per point, e.g. a 612 point wide page drawn 1224 pixels wide
				// gives 2.0; w is then the bytes of one output row, and rowsPerBand counts page
				// rows whose scaled rows of w bytes fit in mem.
				scale = ((double)img.getWidth())/img.originalWidth;
				log("Scale Factor = " + scale);
// get width (extend to 32 bit)
				int w = (int)( (img.originalWidth * 4) * scale );
// get number of lines that fit in memory
				int rowsPerBand = (int)( (mem / scale) / w );
// ensure at least 1 band
				if(rowsPerBand<1)
				{
					rowsPerBand = 1;
				}
				else
				if(rowsPerBand>img.originalHeight)
				{
					// Clamped so one band never spans more than the whole page.
					rowsPerBand = img.originalHeight;
				}
// band height at the image scale
				int bandHeight = (int)(rowsPerBand*scale);
				// Example: 792 / 102 = 7, and the remainder of 78 rows adds
				// 156 pixels and an eighth band, so heightUsed is 1584, which matches the image
				// height.
				int bandCount = img.originalHeight / rowsPerBand;
				log("Band count: " + bandCount + ", band size: " + bandHeight);
				// percent is taken before the remainder band is counted, so with 7 full bands plus
				// a remainder the eighth band (i = 7) reports about 100.
				double percent = (double) 100 / bandCount;
				sendProgress(listener, new Event2(this, 9, Messages.get(1727, lock, new Object[]{parent.getLabelFor(page, null)}), errorCode), input);
				int heightUsed = bandCount * bandHeight;
				boolean hasLastBand = img.originalHeight % rowsPerBand != 0;
				double fFudge = 0.0;
				if(hasLastBand)
				{
					heightUsed += (int)((img.originalHeight - (bandCount * rowsPerBand)) * scale);
					bandCount++;
				}
				double adjust = 0;
				int fudgedBands = 0;
				// Truncating bandHeight can leave the bands short of the image height; then each
				// band grows by one row and fFudge is the share of that extra row to take back per
				// band.
				if(heightUsed < img.getHeight())
				{
					bandHeight++;
					fFudge =  (double)(heightUsed + bandCount - img.getHeight()) / bandCount;
				}
				// One band buffer, one row taller when fudged, is reused for every band, so only
				// one band's pixels are held at a time.
				BufferedImage dib = new BufferedImage(img.getWidth(), bandHeight, BufferedImage.TYPE_INT_RGB);
				Graphics2D graphics = null;
				try
				{
					imageSource.setSize(img.getWidth(), img.getHeight());
					imageSource.setOption(4, false);
					BandRenderer render = new BandRenderer(lock, parent, img, null, dib.getSource(), 0, 0, dib.getWidth(), dib.getHeight(), 0,  imageSource, 1);
					try
					{
						boolean hasBand = true;
						boolean hasBand2 = true;
						Rectangle pageRect = new Rectangle(0,0,img.getWidth(), bandHeight);
						// preparePage runs once per page and is matched by endPage in the finally,
						// even on failure or cancel.
						decoder.preparePage(page, (float)scale);
						int secondaryHint = -1;
						boolean hasNext;
						for(int i=0; i<bandCount; i++)
						{
							if(isCancelled(img, lock))
							{	hasBand2 = false;
								break;
							}
							// The last band is cut to the rows left plus one, e.g. image height
							// 1584 and bandHeight 205 give 1584 - 1435 + 1 = 150 rows for band 7.
							int linc = bandHeight;
							if(bandHeight * (i + 1) > img.getHeight())
							{	linc = (img.getHeight() - (bandHeight * i)) + 1;
							}
							pageRect.height = linc;
						// band to paint
							graphics = dib.createGraphics();
							graphics.setColor(Color.yellow);
							graphics.fillRect(0,0, img.getWidth(), bandHeight+1);
							// A value the decoder leaves in HINT_SECOND is read back after
							// rendering and set again here, since each band gets a new Graphics2D.
							if(secondaryHint>0)
							{	graphics.setRenderingHint(RenderingHintKey.HINT_SECOND, new Integer(secondaryHint));
							}
							render.startBand();
							// Shifts the page up so band i draws page rows from the summed advance
							// of the earlier bands onward.
							graphics.translate(0, -(bandHeight*i - fudgedBands));
							decoder.renderPage(graphics, page, (float)scale, pageRect);
							Integer secHint = (Integer)graphics.getRenderingHint(RenderingHintKey.HINT_SECOND);
							secondaryHint = (secHint != null ? secHint.intValue() : -1);
							hasNext = render.renderBand(pageRect.x, true);
	// update progress
							evt.setText(String.valueOf(i*percent));
							sendProgress(listener, evt, input);
	// get error code from renderer
							if(hasNext)
							{
								if((render.getStatus() | 0x40) == 64)
								{	hasNext = false;
								}
								else
								if((render.getStatus() | 0x80) == 128)
								{	hasNext = false;
								}
							}
							// Example: with fFudge 0.5, adjust runs 0, 0.5, 1.0 and so on, and its
							// integer part rises at bands 2, 4 and 6; those pass bandHeight-1 to
							// nextBand and raise fudgedBands, which cuts the translation for every
							// later band by one row each.
							if(fFudge>0 && (int)(adjust) > (int)(adjust - fFudge))
							{
								render.nextBand(0, bandHeight-1);
								fudgedBands++;
							}
							else
							{	render.nextBand(0, bandHeight);
							}
							adjust+=fFudge;
							graphics.dispose();
						}
	// force to 24 bit
						if(render.finish())
						{	img.bitsPerPixel = 24;
						}
					}
	// error handled here (abort)
					catch(Throwable e)
					{
						// Any failure, errors included, is logged and rethrown as a
						// ModuleException carrying the same message.
						log(null, e);
						throw new ModuleException(e.getMessage());
					}
					finally
					{
						decoder.endPage();
						if(dib != null)
						{
							dib.flush();
							dib = null;
						}
						if(render!=null)
						{	render.dispose();
						}
						// imageSource is finished and "100" is sent even after a failure or
						// cancel.
						if(img.bitsPerPixel > 1)
						{	imageSource.finish();
						}
						if(listener != null)
						{
							evt.setText("100");
							sendProgress(listener, evt, input);
						}
					}
				}
				finally
				{
					if(graphics != null)
					{	graphics.dispose();
					}
				}
			}
			finally
			{
				log("Finished Filling Dib");
				// Event 10 goes out whether the render finished, was cancelled or failed.
				sendProgress(listener, new Event2(this, 10), input);
			}
		}
		catch(Exception e)
		{
			// Exceptions go to the log manager and are then rethrown unchanged.
			jiLogManager.handleException(lock, e);
			throw e;
		}
	}

	@Override
	public void release(PageImage image, DocumentViewer parent)
	{
		// Filters that are also a PageFilter keep their decoder, config and file open here.
		if(!(this instanceof PageFilter))
		{
			if(decoder != null)
			{	decoder.close();
			}
			if(config != null)
			{	config.release();
			}
			try
			{
				// Nulling fileSource makes the next loadImage open a new handle.
				if(fileSource != null)
				{	fileSource.close();
					fileSource = null;
				}
			}
			catch(Exception e)
			{	log("",e);
			}
		}
	}

	@Override
	public int[] computeLayout(FileHandle image, PageImage doc, String filePassword) throws Exception
	{
		return null;
	}

	@Override
	public void runSearch(SearchNode node, DocumentViewer parent, SearchCallback callback, PageImage img, String fileName, int page) throws Exception
	{
		// Without a SearchFormatter decoder the call does nothing and the callback hears nothing.
		if(decoder instanceof SearchFormatter)
		{	((SearchFormatter)decoder).bind(node, callback);
		}
	}

	public String[] searchText(int page, int position, int length, int offset, int limit)
	{
		// Element 0 is the formatter output with the final flag true and element 1 with it false;
		// both stay null when the decoder can't format search text.
		String[] text = new String[2];
		if(decoder instanceof SearchFormatter)
		{
			text[0] = ((SearchFormatter)decoder).format(page, position, offset, length, limit, true);
			text[1] = ((SearchFormatter)decoder).format(page, position, offset, length, limit, false);
		}
		return text;
	}

	@Override
	public boolean isSearchable()
	{	return decoder instanceof SearchFormatter;
	}

	@Override
	public boolean isAvailable()
	{	return config.isAvailable();
	}
	
// private methods **************************************************************
	
	private final void configureImage(final Decoder decoder, final int pageNumber, final Object source, final PageImage image, final boolean auto)
	{
		// The page shown may differ from the one asked for; the asked page is kept in
		// requestedPage.
		int page = pageNumber;
		image.setPageCount(decoder.getPageCount());
// set page number if necessary
		try
		{
			image.fixedPage = false;
			if(decoder != null)
			{
				if(source != null)
				{
					// A document link naming a page pins that page and reports a page count of 1;
					// -1 from pageNumberOf means no page, which leaves it unpinned.
					if(GeneralUtil.isDocumentLink(source, lock))
					{
// take the page number from the link
						int num = GeneralUtil.pageNumberOf(source, -1, lock);
						image.fixedPage = num != -1;
						if(image.fixedPage)
						{
							page = num;
							image.setPageCount(1);
						}
					}
					else
					{
						try
						{
							// For other sources, a single-page document pins page 1.
							if(auto)
							{
								page = 1;
								image.fixedPage = true;
							}
						}
						catch(Exception e)
						{}
					}
				}
// ensure we're within limits
				page = Math.min(page, decoder.getPageCount());
			}
		}
		catch(Exception e)
		{}
		// Exceptions during selection are swallowed, so a page, possibly unclamped, is still
		// stored.
		image.page = page;
		image.requestedPage = pageNumber;
	}
	
// OPTIONAL CALLBACK INTERFACES *************************************************
	
	@Override
	public int getResolution()
	{
		// When the config is not available the global default PDF resolution is reported, and
		// setResolution below ignores its value.
		if(isAvailable())
		{	return config.getResolution();
		}
		return GeneralUtil.defaultPdfResolution;
	}
	
	@Override
	public void setResolution(int dpi)
	{
		if(isAvailable())
		{	config.setResolution(dpi);
		}
	}
	
// protected methods ************************************************************
	
	
	protected final void sendProgress(CompletionListener listener, Event2 evt, FilterRequest input)
	{
		// Progress reaches the listener only for requests with sendEvents set and fullPage clear,
		// so full page renders report none.
		if(input == null)
		{	return;
		}
		if(input.sendEvents && !input.fullPage)
		{
			if(listener != null)
			{	listener.onCompletion(evt);
			}
		}
	}
	
	public void log(String message)
	{
		// Plain messages are dropped below trace level 30; a logger set through setLogger takes
		// them in place of the log manager, which prefixes the config name.
		if(jiLogManager.isTrace(30))
		{
			if(logger != null)
			{	logger.log(message);
			}
			else
			{	jiLogManager.logText(lock, config.getName() + ": " + message);
			}
		}
	}
	
	public void log(String message, Throwable e)
	{
		// An attached logger gets these at any trace level; without one the exception always goes
		// to handleException.
		if(logger != null)
		{	logger.log(message, e);
		}
		else
		{
			if(jiLogManager.isTrace(30))
			{	jiLogManager.logText(lock, config.getName() + ": " + message);
			}
			jiLogManager.handleException(lock, e);
		}
	}
	
// INSTALL HELPER ***************************************************************
	
	public boolean installLibraries(CompletionListener listener, DocumentViewer parent)
	{
// checks to see if a library jar is available and downloads it if not
		boolean isAvailable = false;
		// Up to three attempts, stopped early once GeneralUtil.getReady() is true, which the
		// download loop treats as a user abort.
		int count = 3;
		String[] libraryFile;
		boolean show;
		String errorMsg;
		while(!isAvailable && count > 0 && !GeneralUtil.getReady())
		{
			try
			{
				// The count drops at the start, so an attempt that throws still uses up one try.
				count--;
				libraryFile = config.getLibraryNames();
				// Libraries are downloaded only when the config names some and ResourceLoader2
				// says an install is needed; loading runs on every attempt.
				if(	libraryFile != null && ResourceLoader2.needsInstall(lock, GeneralUtil.initColorNames(), Environment.getLibraryPath(lock)))
				{
					if(jiLogManager.isTrace(34))
					{	log("about to install Library.");
					}
					for(int i=0; i<libraryFile.length; i++)
					{
						CacheUtil.download(false, libraryFile[i], config.getLibraryOptions(), lock, listener, parent);
// stop when the user aborts
						if(GeneralUtil.getReady())
						{
							count = 0;
							if(jiLogManager.isTrace(34))
							{	log("User aborted download");
							}
							return false;
						}
					}
				}
				// The first library name goes to loadLibrary, or "nojar" when the config names
				// none.
				String jarFile = (libraryFile != null && libraryFile.length > 0 ? libraryFile[0] : "nojar");
				errorMsg = ResourceLoader2.loadLibrary(config.getDirectory(), jarFile, GeneralUtil.initColorNames(), GeneralUtil.getCachePath(), parent.getDocumentBase(), false, lock, Messages.get(724, lock));
				// loadLibrary returns null on success; any message is logged and counts as
				// failure, so the loop tries again while attempts remain.
				show = (errorMsg != null);

				if(show)
				{   log(errorMsg);
				}
				isAvailable = !show;
				if(!isAvailable && count > 0 && ResourceLoader2.needsInstall(lock, GeneralUtil.initColorNames(), Environment.getLibraryPath(lock)))
				{	boolean retry = true;
				}
			}
			catch(Exception e)
			{	log(null, e);
			}
		}
		// After an abort the status message is cleared and the listener receives events 1 and 13
		// before false is returned.
		if(GeneralUtil.getReady())
		{	
			Environment.setStatusMessage(null);
			if(listener != null)
			{
				Event2 evt = new Event2(listener, 1, "");
				listener.onCompletion(evt);
				evt = new Event2(listener, 13, "");
				listener.onCompletion(evt);
			}
			return false;
		}
		return isAvailable;
	}
	
	
	@Override
	public int decodeStream(final FileHandle file, final String path, final String kind, final DocumentViewer parent, final boolean convert, final String pdfPassword, final String filename, final CompletionListener listener, final boolean unzip)
	{
		// Returns 6 when the decoder can't be created; otherwise the decoder alone sets the code
		// from the file, and the other parameters are not used.
		try
		{	createDecoder(listener, parent);
		}
		catch(Exception e)
		{
			log(null, e );
			return 6;
		}
		return decoder != null ? decoder.identify(file) : 6;
	}
	

// logger ***********************************************************************

	public void setLogger(jiLogger logger)
	{	this.logger = logger;
	}

// viewer methods ***************************************************************
	
	public void setEventListener(FilterListener listener)
	{	
	}
	
	@Override
	public boolean isPrintable()
	{	
		return true;
	}
	
	public Hashtable getSettings()
	{
		Hashtable settings = null;
		// Settings come only from a DecoderCallback decoder; otherwise null.
		if(decoder instanceof DecoderCallback)
		{	settings = ((DecoderCallback)decoder).getSettings();
		}
		return settings;
	}
	
	public Hashtable getDefaultSettings()
	{	return null;
	}
	
	public Hashtable getExtraSettings()
	{	return null;
	}
	
// PRIVATE DECODER CONTEXT ******************************************************
	
	private class DecoderContext implements FilterContext
	{
// constructors *************************************************************
		
		private DecoderContext(PageOptions filter)
		{
			// The context gives the decoder this filter as its logger, the config's PageOptions,
			// the cache directory path and the options string createDecoder sets.
			this.filter = filter;
		}
// FilterContext interface **************************************************
		
		public jiLogger getLogger()
		{	return ExternalFilter.this;
		}
		
		public String getOptions()
		{	return options;
		}
		
		public String getDirectory()
		{	return CacheDirectory.getInstance(lock).getPath();
		}
		
		public PageOptions getFilter()
		{	return filter;
		}
		
// private stuff ************************************************************
		
		private String options = null;
		
		private PageOptions filter;
	}
	
// protected properties *********************************************************
	
	protected Decoder decoder;
	FileHandle fileSource;
	
// private properties ***********************************************************
	
	private ExternalFilterConfig config;
	
	protected jiLogger logger = null;
	
	private boolean initialized = false;
}
