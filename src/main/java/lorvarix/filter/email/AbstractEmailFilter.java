package lorvarix.filter.email;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.annotate.Annotation;
import app.annotate.AnnotationSet;
import app.awt.Validatable;
import app.document.DocumentItem;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.net.Connection2;
import image.api.DocumentContents;
import ji.filter.BaseFilter;
import ji.filter.FilterStrings;
import ji.filter.FormatHandler;
import ji.filter.AnnotationPainter;
import ji.filter.DocumentItemFilter;
import ji.filter.FilterRequest;
import ji.filter.LayoutFilter;
import app.image.PageImage;
import ji.fileio.FileHandle;
import ji.fileio.ModuleException;
import version.res.Messages;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import ji.v1event.CompletionListener;

import valritor.logging.jiLogManager;

/**
 * Abstract filter class to allow common
 * email processing code.
 *
 */
public abstract class AbstractEmailFilter extends BaseFilter implements DocumentItemFilter, FormatHandler, LayoutFilter, DocumentContents
{
	private double screenResolution;
	private double scale;
	private double currentScale;
	private int    pageWidth;
	private int    pageHeight;
	private boolean fitToPage;
	protected MessageSource messageSource;
	protected int errorMode;
	protected DocumentFilter renderer;
	protected String defaultTitle;
	private String customTitle = null;
	protected String errorText;

	/**
	 * Constructor.
	 *
	 */
	public	AbstractEmailFilter( String defaultTitle )
	{
		// These defaults hold until setScale or setFitToPage change them; the page size and margin
		// are passed unscaled to the renderer layout.
		this.defaultTitle = defaultTitle;
		scale     = 200.00;
		currentScale = scale;
		pageWidth  = 597;
		pageHeight = 842;
		fitToPage  = false;
		// Mode 2 makes loadImage return null on a render failure instead of throwing; mode 1
		// additionally logs the stack trace.
		errorMode  = 2;
		try
		{
			// The toolkit is asked for the resolution only when initColorNames returns false;
			// otherwise, and on any exception (such as a headless environment), 98 dpi is used.
			if ( !GeneralUtil.initColorNames() )
				screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
			else
				screenResolution = 98.0;
		}
		catch(Exception ex)
		{
			jiLogManager.handleException(lock,ex);
			screenResolution = 98.0;
		}
	}

	/**
	 * Resets the renderer for the given image.
	 *
	 * @param pageImage
	 */
	@Override
	public void	remove( PageImage pageImage )
	{
		if ( renderer != null )
		{
			renderer.reset();
		}
	}

	/**
	 * Disposes the renderer when the given image
	 * is released.
	 *
	 * @param	pageImage	the image.
	 * @param	session		user session.
	 */
	@Override
	public void		releaseImage (PageImage pageImage, String session)
	{
		if ( renderer != null )
		{
			renderer.dispose();
		}
	}

	/**
	 * Whether this module is being used for
	 * the given document name.
	 *
	 * @param filename
	 * @return boolean
	 */
	@Override
	public boolean		isAcceptedName(String filename)
	{
		return Environment.isSupported(filename);
	}

	/**
	 * Return the error text set by checkMimeError(...).
	 */
	@Override
	public String getStatusText()
	{
		return errorText;
	}

	/**
	 * Whether the given option name is selected.
	 *
	 * @param optionName
	 * @return boolean
	 */
	@Override
	public boolean		isOptionSet( String optionName )
	{
		return ConfigStore.getBoolean( DocumentParameters.FILTER_OPTIONS, optionName );
	}

	/**
	 * Return the render mode used for the given page.
	 *
	 * @param page
	 * @return int
	 */
	@Override
	public int getTypeCode(DocumentViewer viewer, int page)
	{
		return 17;
	}

	/**
	 * Determine whether the filter supports the
	 * required document file type.
	 *
	 * @param filename
	 * @return boolean
	 */
	@Override
	public boolean		isSupported( String filename )
	{
		return Environment.isSupported(filename);
	}

	/**
	 * Prepare the image and load the message
	 * into the renderer.
	 *
	 * @param fr
	 * @return the prepared page image
	 * @exception Exception
	 */
	public PageImage renderPage(FilterRequest fr) throws Exception
	{
		// prepareImage must run first, since it creates and opens the message source that
		// createHandle reads. An existing renderer is reused, so its type follows the first
		// mime-type seen.
		PageImage pi = prepareImage( fr );

		FileHandle fh = messageSource.createHandle();
		if ( fh != null )
			fh.setShared(true);
		createRenderer(messageSource, fr.document);

		renderer.loadDocument( fh );
		return pi;
	}

	private PageImage prepareImage( FilterRequest fr ) throws Exception
	{
		// The message source is created once per filter and reused, but it is opened and given its
		// source again on every request.
		if ( messageSource == null )
			messageSource = createMessageSource( fr );

		messageSource.open(fr.source, fr.listener);
		messageSource.setSource(fr.document, fr.logSource);

		PageImage pi = new PageImage();
		pi.name = fr.name;
		pi.fileName = fr.name;
		fr.result = pi;
		pi.rendered = false;
		fr.mimeType = messageSource.getMimeType();
		return pi;
	}

	/**
	 * This is us asking the module to render the
	 * input data.  The resulting image is this method's
	 * return parameter.
	 *
	 * @param fr
	 */
	@Override
	public synchronized PageImage loadImage(FilterRequest fr) throws Exception
	{
		// Synchronized with the renderer release in release so that the renderer is not
		// cleared while a page is being measured.
		PageImage pi = prepareImage( fr );
		messageSource.prepare();

		// Full page: 200 dpi for mode 6 when forced, otherwise the screen resolution.
		// Fit to page (when not printing): 200 dpi.  Otherwise the set scale.
		//
		if (fr.fullPage)
		{
			if (fr.mode == 6 && DocumentParameters.isEnabled(lock, DocumentParameters.FORCE_RENDER))
			{
				currentScale = 200.0;			// 200dpi
			}
			else
			{
				currentScale = screenResolution;
			}
		}
		else if (fitToPage && !fr.printing)
		{
			currentScale = 200.00;				// 200dpi
		}
		else
		{
			currentScale = scale;
		}

		// The image resolution and scale always carry the configured scale; only scaleFactor below
		// uses the mode-dependent currentScale.
		pi.setXResolution(scale);
		pi.setYResolution(scale);
		pi.xScale  = scale;
		pi.yScale = scale;
		pi.bodyStyle = getBodyStyle();
		pi.bodyText = getBodyText();
		pi.initialBodyStyle = pi.bodyStyle;
		pi.initialBodyText = pi.bodyText;

		int margin = 28;

		// The screen resolution cancels out, leaving currentScale/72: 200 dpi gives about 2.78,
		// and 72 gives 1.0.
		double	scaleFactor = currentScale/screenResolution * ( screenResolution/ 72.0 );
		if ( jiLogManager.isTrace(30) )
			jiLogManager.logText(fr.logSource,getClass().getName() + ".jiFilterMSG():  scaleFactor=" + scaleFactor );

		try
		{
			// Painting happens only when no renderer exists yet or forced rendering is on;
			// otherwise the page bounds come from the renderer built by an earlier request.
			if ( renderer == null || DocumentParameters.isEnabled(lock, DocumentParameters.FORCE_RENDER) )	// force re-render
				paintPage(pi, pageWidth,pageHeight,margin,scaleFactor,fr.document,fr.listener);
			if ( customTitle != null )
				pi.title = customTitle;
			else
				pi.title = defaultTitle;
			pi.inputId = fr.input.getPath();
			// The page width and height are in unscaled units and are truncated to pixels after
			// scaling, e.g. a height of 842 at factor 2.78 gives a scaled height of 2338.
			pi.width = renderer.getPageStart(fr.pageNumber);
			pi.setScaledWidth((int)(pi.width*scaleFactor));
			pi.height = renderer.getPageEnd(fr.pageNumber);
			pi.setScaledHeight((int)(pi.height*scaleFactor));
			pi.bitsPerPixel = 24;
			pi.setPageCount(renderer.getPageCount());
			pi.pageNumber = fr.pageNumber;
			renderer.readPageText(pi);
		}
		catch(Exception ex)
		{
			// On failure the result is marked failed and null is returned under mode 2. Other
			// modes rethrow, wrapping non-module errors in a ModuleException with a localized
			// prefix when the document reports errors.
			pi = null;
			if ( errorMode == 1 )
				jiLogManager.logTraceStackTrace(fr.logSource,ex);
			markFailed( fr.result );

			if ( errorMode != 2 && fr.document.reportsErrors() && !(ex instanceof ModuleException) )
			{
				String fulltext = ex.getMessage();
				if ( fulltext == null )
					fulltext = "An unknown error has occurred.";
				fulltext = Messages.get(1288,lock) + ": " + fulltext;
				throw new ModuleException(fulltext);
			}
			if ( errorMode != 2 )
				throw ex;
		}
		return pi;
	}

	/**
	 * Return the image scale factor.
	 *
	 */
	@Override
	public int getScale()
	{
		// Fractional scales are truncated.
		return (int)scale;
	}

	/**
	 * Set the image scale factor.
	 *
	 * @param scale
	 */
	@Override
	public void setScale( int scale )
	{
		this.scale = scale;
	}

	/**
	 * Whether to fit to page.
	 *
	 * @return boolean
	 */
	@Override
	public boolean isFitToPage()
	{
		return fitToPage;
	}

	/**
	 * Whether to fit to page.
	 *
	 * @param fitToPage
	 */
	@Override
	public void setFitToPage( boolean fitToPage )
	{
		this.fitToPage = fitToPage;
	}

	/**
	 * Whether the module supports annotation
	 * burning on request.
	 *
	 * @return boolean
	 */
	@Override
	public boolean		isBurnEnabled()
	{
		return DocumentParameters.isEnabled(lock,DocumentParameters.ANNOTATION_BURNING);
	}

	/** 
	 * Notification that the events associated with
	 * rendering the given image have completed.
	 *
	 * @param pi
	 * @param bd
	 */
	@Override
	public void	release( PageImage pi, DocumentViewer bd )
	{
		// Dropping the renderer makes the next request build a new one through createRenderer,
		// matched to the message's mime-type at that time.
		if ( renderer != null )
		{
			synchronized(this)
			{
				renderer.setImage(pi);
				renderer = null;
			}
		}
		if ( messageSource != null )
			messageSource.release();
	}

	/**
	 * Output the image to the data channel.
	 *
	 * @param fr
	 */
	@Override
	public void processFile( FilterRequest fr ) throws Exception
	{
		prepareOutput( fr.result, lock );

		FileHandle dataSource = null;
		try
		{
			// Conversion errors are logged and the result marked failed rather than thrown; the
			// target is finished here only when checkImage reports the result failed.
			renderer.convertPart(messageSource.getMimeType(),fr.imageTarget, fr.result, fr.listener, fr.document, fr.isDocumentReady());
		}
		catch(Exception ex)
		{
			jiLogManager.logTraceStackTrace(fr.logSource,ex);
			markFailed( fr.result );
		}
		finally
		{
			if ( dataSource != null )
			{
				dataSource.close();
				dataSource = null;
			}
		}
		if ( checkImage(fr.result,defaultTitle) )
            fr.imageTarget.finish();
    }

	/**
	 * Page layout information; not provided by
	 * this filter.
	 *
	 * @param formsData
	 * @param image
	 * @param filename
	 */
	@Override
	public int[] computeLayout( FileHandle formsData,
									 PageImage image,
									 String filename ) throws Exception
	{
		return null;
	}

	/**
	 * Return the message as one or more
	 * document items.
	 */
	@Override
	public DocumentItem[] getAttachments() throws Exception
	{
		return messageSource.getAttachments(true);
	}

	/**
	 * Whether the content-source is complete
	 */
	@Override
	public boolean isDone()
	{
		return messageSource.isComplete();
	}

	/**
	 * Return the body context of the document
	 * or message being rendered.
	 *
	 * @return	The body context for this email.
	 */
	@Override
	public String getBodyContent()
	{
		return messageSource.getBodyText();
	}

	/**
	 * Whether this document, once rendered,
	 * can provide document item components.
	 */
	@Override
	public boolean hasAttachments()
	{
		// Both the configuration switch and a ready message source are required.
		return ConfigStore.getBoolean(DocumentParameters.DOCUMENT_ITEMS,lock) && messageSource.hasAttachments();
	}

	/**
	 * Write the given document item to the output.
	 *
	 * @param item
	 * @param out
	 */
	@Override
	public void writeTo(DocumentItem item, OutputStream out) throws Exception
	{
		messageSource.writeTo(item, out);
	}

	/**
	 * The message's items as the view lists them (DocumentView.getDocumentsList): its attachments
	 * when the document offers them, otherwise none.
	 */
	@Override
	public DocumentItem[] listItems() throws Exception
	{
		return hasAttachments() ? getAttachments() : new DocumentItem[0];
	}

	/**
	 * Write an item for the view (DocumentView.writeItemTo): the connection keeps a local copy
	 * of it, written by this filter, which is copied to the stream.
	 */
	@Override
	public void writeItem(DocumentItem item, OutputStream out, Connection2 connection) throws Exception
	{
		InputStream in = new FileInputStream(connection.fetch(lock, item, null, this, true));
		try
		{
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				out.write(buffer, 0, n);
		}
		finally
		{
			in.close();
		}
	}

	/** A message has no outline. */
	@Override
	public boolean hasOutlineEntries()
	{
		return false;
	}

	/** A message has no bookmarks. */
	@Override
	public boolean hasBookmarkEntries()
	{
		return false;
	}

	/** The message's name, as the view's title shows it. */
	@Override
	public String getFileName()
	{
		return getName();
	}

	/**
	 * Whether this document can be printed.
	 *
	 * @return boolean
	 */
	@Override
	public boolean isPrintable()
	{
		return true;
	}

	/**
	 * The name of the message or document being
	 * processed.
	 */
	@Override
	public String getName()
	{
		return messageSource.getName();
	}

	/**
	 * Return the class name of this filter.
	 */
	@Override
	public String toString()
	{
		return getClass().getName();
	}

	/**
	 * Check for and return whether an error
	 * has occurred.  If so, set the error
	 * text for later access.
	 *
	 * @return boolean
	 */
	protected boolean checkMimeError(DocumentViewer dv)
	{
		boolean isError = PlatformInfo.isJavaBelow14(dv==null?"":dv.getDocumentId());
		if (isError)
			errorText = Messages.get(1781,dv==null?"":dv.getDocumentId());
		return isError;
	}

	/**
	 * Return the message source for this filter.
	 * The implementing class needs to provide this.
	 *
	 * @param fr
	 */
	protected abstract MessageSource createMessageSource( FilterRequest fr ) throws Exception;

	/**
	 * Return the style that is to be applied to the
	 * body of the document.
	 *
	 * @return String
	 */
	protected abstract String getBodyStyle();

	/**
	 * Return the text that is to form the body of the
	 * email as extracted from the document body.
	 *
	 * @return java.lang.String
	 */
	protected abstract String getBodyText();

	/**
	 * Paint the given handle image.
	 *
	 * @param pi
	 * @param pageWidth
	 * @param pageHeight
	 * @param margin
	 * @param scale
	 * @param bd
	 * @param listener
	 */
	private void paintPage(PageImage pi,
						   int pageWidth,
						   int pageHeight,
						   int margin,
						   double scale,
						   DocumentViewer bd,
						   CompletionListener listener ) throws Exception
	{
		// When checkImage accepts the image, this returns without creating a renderer or a handle.
		if ( checkImage(pi,lock) )
			return;

		FileHandle dataSource = null;
		try
		{
			// The handle is closed in the finally block even when rendering throws.
			dataSource = messageSource.createHandle();
			if ( dataSource != null )
				dataSource.setShared(true);
			createRenderer(messageSource, bd);
			renderer.paintImage(pi, pageWidth, pageHeight,margin);
			renderer.setScale(scale);
			renderer.writeOutput(dataSource, pi, listener);

			if ( messageSource != null )
			{
				// The custom title is set only for a non-empty display name and then stays in use
				// for later pages of this filter.
				String dn = messageSource.getDisplayName();
				if ( !GeneralUtil.isEmpty(dn) )
					customTitle = defaultTitle + " (" + dn + ")"; 	// add display name if possible
			}
		}
		finally
		{
			if ( dataSource != null )
			{
				dataSource.close();
				dataSource = null;
			}
		}
	}

	/**
	 * Return the unique identifier for this filter.
	 */
	@Override
	public String getFilterId()
	{
		return "jiFilterEmail";
	}

	/**
	 * Describe the input document type.
	 *
	 * @return A description of the document accepted by this filter.
	 */
	@Override
	public String describe()
	{
		return "Email " + getFilterName();
	}

    /**
     * Paint the visible annotations (in page view only those on
     * the given page) and return true as soon as one paint
     * reports true.
     */
    public boolean renderAnnotationsOnPage(AnnotationSet annotations, PageImage[] images, boolean isPageView, int page )
    {
        boolean found = false;
        boolean painted;
        int i = 0;
        // Only the first image is painted on; page position is expressed as a vertical offset
        // within it.
        PageImage pageImage = images[i];
        Validatable v = annotations.keys();

        while ( v.isValid() )
        {
            Annotation a = annotations.get(v.getName());
            // In page view only annotations on the requested page are painted; otherwise every
            // visible annotation is a candidate.
            if ( a.isVisible() && (!isPageView || a.getPage(-1) == page) )
            {
                Dimension	d = a.getPageSize();
                // Pages are 1-based and stacked vertically, e.g. page 3 with a page height of 1100
                // starts at offset 2200.
                int yOffset = (d!=null)?(((a.getPage(-1))-1)*d.height):0;
                painted = AnnotationPainter.paint(a, pageImage, d, yOffset);
            }
            else
            {
                painted = false;
            }
            // Stops at the first annotation that reports painted, so later annotations are not
            // painted in this call.
            if (painted)
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /** Adjust the visible annotations to the page image for action type 17. */
    public boolean			adjustAnnotations(AnnotationSet annotations, PageImage[] images, String type, String context, boolean isPageView, Object callback, boolean isOnPage, int page )
    {
        boolean adjusted = false;
        boolean changed;
        PageImage pageImage;
        Validatable v;
        Annotation a;
        // Only action type 17 adjusts anything; any other type returns false with the annotations
        // untouched.
        if ( type.equals(FilterStrings.get(17,lock)) )
        {
            pageImage = images[0];
            v = annotations.keys();
            do
            {
                if (!v.isValid())
                {
                    break;
                }
                a = annotations.get(v.getName());
                if (a.isVisible())
                {
                    if (isOnPage && (a.getPage(-1) != page))
                    {
                        jiLogManager.logAnnotText(lock,"page<N> - Not adjusting annotations for page " + a.getPage(-1));
                        changed = false;
                    }
                    else
                    {
                        Dimension	d = a.getPageSize();
                        Dimension	pageSize = null;
                        if ( d != null )
                        {
                            // Copied so the annotation's own Dimension is not changed while adjust
                            // still reads it.
                            pageSize = new Dimension(d.width,d.height);
                        }
                        int pageNumber = a.getPage(-1);
                        // Annotations without a page size are adjusted at offset 0 and keep no
                        // page size afterwards.
                        int y = (pageSize!=null)?(pageNumber-1)*pageSize.height:0;
                        AnnotationPainter.adjust(a, pageImage, pageSize, y, isPageView, false);
                        // The new page size is the first image's size, set inside one update so
                        // listeners see a single change.
                        a.beginUpdate(1);
                        if (pageSize != null)
                        {
                            pageSize.width = pageImage.width;
                            pageSize.height = pageImage.height;
                            a.setSize(pageSize, 1);
                        }
                        a.endUpdate(1);
                        changed = true;
                    }
                }
                else
                {
                    changed = false;
                }
                if (changed)
                {
                    adjusted = true;
                }
            } while (true);
        }else{
            adjusted = false;
        }
        return adjusted;
    }

    /**
     * Create the renderer based on the mime-type of the message.
     *
     * @param ms
     * @param viewer
     */
    private void createRenderer( MessageSource ms,
    						     DocumentViewer viewer )
    	throws Exception
    {
        if ( renderer == null )
        {
            String type = messageSource.getMimeType();
            if ( type == null )
            	throw new Exception("Missing message mime-type: " + messageSource.getMimeType());
            // Matched by prefix so parameters such as a charset suffix still select the renderer;
            // every type other than HTML and RTF is rejected.
            if ( type.startsWith("text/html") )
                renderer = new HtmlMessageDecoder(ms, viewer);
            else if ( type.startsWith("application/rtf") )
                renderer = new RtfToHtmlConverter(ms, viewer);
            else
            	throw new Exception("Invalid message mime-type: " + messageSource.getMimeType());
        }
    }

    /**
     * Return the name of the filter object.
     *
     * @return the filter name
     */
    public abstract String getFilterName();
}
