package app.image;

import java.util.Hashtable;

import app.awt.DoubleDimension;
import app.awt.LongDimension;
import ji.filter.DocumentSource;

/**
 * The record of one page: its size and format as the filters and decoders find them, how it is
 * shown, and what the document info report lists. A plain mutable record; the filters, decoders
 * and the document view read and write the fields directly.
 */
public class PageImage implements Cloneable
{
    // --- size in pixels

    public int width = 0;
    public int height = 0;

    /**
     * When positive, the number of columns and rows to decode instead of width and height.
     */
    public int overrideWidth = 0;
    public int overrideHeight = 0;

    /**
     * The part of the page a band shows: the first and last row, in scaled rows.
     */
    private int top = 0;
    private int bottom = 0;

    /**
     * When positive, the size in pixels the page is decoded or shown at (subsampled, or scaled
     * from its size in points); 0 when it is not scaled.
     */
    public int pixelWidth = 0;
    public int pixelHeight = 0;

    public int originalWidth = 0;
    public int originalHeight = 0;

    public int cropStartX = 0;
    public int cropStartY = 0;
    public int cropLeft = 0;
    public int cropTop = 0;
    public int cropRight = 0;
    public int cropBottom = 0;

    // --- resolution

    private double xResolution = 0;
    private double yResolution = 0;
    private boolean separateDpi = false;
    public double originalXResolution = 0;
    public double originalYResolution = 0;
    public double xScale = 1.0;
    public double yScale = 1.0;

    // --- format

    /**
     * Bits per pixel: 1 for bilevel, 4 or 8 for indexed or gray, 24 for RGB.
     */
    public int bitsPerPixel = 1;
    public int bitsPerSample = 1;
    public int samplesPerPixel = 1;
    /**
     * Bytes in one decoded row.
     */
    public int rowBytes = 0;
    /**
     * 0 when the samples are read as they stand, 1 when the decoders invert them (gray samples
     * where 0 is white).
     */
    public int colorMode = 0;
    /**
     * The TIFF photometric interpretation: 0 white is zero, 1 black is zero, 2 RGB, 3 palette.
     */
    public int photometric = 0;
    /**
     * The fax coding the decoders switch on: 0 G3 one-dimensional, 2 G3 two-dimensional, 3 G4.
     */
    public int compression = 0;
    /**
     * The T4 or T6 options: bit 0 two-dimensional coding, bit 1 uncompressed mode, bit 2 fill
     * bits before each EOL.
     */
    public int faxOptions = 0;
    public boolean twoDimCoding = false;
    public int type = 0;
    private int formatId = 0;
    public String format = null;
    public String formatName = null;
    public String mimeType = "Undefined";
    public String mimeType2 = null;
    public String originalMimeType = null;
    public String contentType = null;
    public String originalContentType = null;
    public String extension = null;
    public String imageType = null;

    // --- pages

    /**
     * The page's number in its document, from 1.
     */
    public int pageNumber = 0;
    public int pageCount = 1;
    public int page = 0;
    public int requestedPage = -1;
    public int sourcePage = 0;
    /**
     * The page of the source that a filter renders for this record.
     */
    public int imageSource = 0;
    public boolean multiPage = false;
    public boolean fixedPage = false;
    public int serverPageCount = 0;
    public PageImage attachedPage = null;

    // --- decoding

    /**
     * The row the rows of the current decode call start at; the caller sets it before each call
     * (a strip of a TIFF page).
     */
    public int startRow = 0;
    /**
     * Rows decoded in one block; 0 for the whole page.
     */
    public int blockHeight = 0;
    public int rowCount = 1;
    public boolean interrupted = false;
    public boolean segmented = false;
    public int segmentCount = 1;
    public boolean incremental = false;
    public boolean progressive = false;
    public boolean thumbnailProgress = false;
    public int status = 0;
    public boolean rendered = false;
    public boolean highResolution = false;
    public int streamType = 0;
    public boolean cached = false;
    public boolean cacheable = true;
    public long cacheSize = 0;
    public boolean sourceFound = false;

    // --- display

    /**
     * Text the record carries to the panel that loads it (loadDocument's cache id), copied from
     * record to record with the source (sourceId).
     */
    public String cacheId = null;
    public String sourceId = null;
    public int zoomHint = 0;
    private int zoom = 0;
    public int rotation = 0;
    public int rotationOverride = -1;
    public boolean antialias = false;
    public boolean smoothing = false;
    public int viewX = 0;
    public int viewY = 0;
    public double horizontalScale = 1.0;
    public double verticalScale = 1.0;
    public boolean scaledToFit = false;
    public double ratio = 1.0;
    public boolean printing = false;
    public int copies = 1;
    public int displayMode = 0;
    public int layoutSetting = 0;

    // --- source and document info

    /**
     * The filter that reads the page's document: a filter sets itself here on the record it
     * returns, and the view takes it off the record to keep it itself.
     */
    public DocumentSource filter = null;

    public String name = null;
    public String fileName = null;
    public String animName = null;
    public String extraName = null;
    public String key = null;
    public String inputId = null;
    public String source = null;
    public String sourceName = null;
    public String sourceObject = null;
    public String fallbackSource = null;
    public String location = null;
    public String contentLocation = null;
    public String baseUrl = null;
    public String originalBaseUrl = null;
    public String jobName = null;
    public String searchQuery = null;
    public String description = null;
    /**
     * The text of the page as its filter laid it out (null for a page of image only), and the
     * box of each of its characters in the page's pixels, as the page's raster is rendered.
     */
    public String text = null;
    public java.awt.Rectangle[] textBoxes = null;
    public String content = null;
    public String stateList = null;
    public String timeStamp = null;
    public String serverVersion = null;
    public String serverError = null;
    public boolean protectedDoc = false;
    public long fileSize = 0;
    public long fileLength = 0;
    public long sourceLength = 0;
    public long contentLength = 0;
    public long connectTime = 0;
    public long transferTime = 0;
    public long loadTimeMs = 0;
    public long idleTimeMs = 0;
    public long timeoutSeconds = 0;

    public String title = null;
    public String titleOverride = null;
    public String subject = null;
    public String subjectOverride = null;
    public String keywords = null;
    public String keywordsOverride = null;
    public String creator = null;
    public String producer = null;

    public String bodyStyle = null;
    public String bodyText = null;
    public String initialBodyStyle = null;
    public String initialBodyText = null;
    public int pageStart = 0;
    public int pageEnd = 0;

    public Hashtable attributes = null;
    public Hashtable properties = null;
    public Hashtable hiddenFields = null;
    public Hashtable infoEntries = null;
    public Hashtable metadata = null;
    public Hashtable documentInfo = null;
    public Hashtable sourceInfo = null;

    // --- transfer statistics of a recombined document

    public long totalBytes = 0;
    public long networkBytes = 0;
    public long cachedBytes = 0;
    public int imageRequests = 0;
    public int imagesDownloaded = 0;
    public int imagesCached = 0;
    public int fontRequests = 0;
    public int fontsDownloaded = 0;
    public int fontsCached = 0;

    public PageImage()
    {
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    /**
     * @return the width in pixels the page is decoded at: the subsampled width when one is set,
     * else the width.
     */
    public int getPixelWidth()
    {
        return (pixelWidth > 0) ? pixelWidth : width;
    }

    public int getPixelHeight()
    {
        return (pixelHeight > 0) ? pixelHeight : height;
    }

    /**
     * @return the width the page is shown at: the scaled width when one is set, else the width.
     */
    public int getScaledWidth()
    {
        return getPixelWidth();
    }

    public int getScaledHeight()
    {
        return getPixelHeight();
    }

    public void setScaledWidth(int scaledWidth)
    {
        this.pixelWidth = scaledWidth;
    }

    public void setScaledHeight(int scaledHeight)
    {
        this.pixelHeight = scaledHeight;
    }

    public void setTop(int top)
    {
        this.top = top;
    }

    public void setBottom(int bottom)
    {
        this.bottom = bottom;
    }

    /**
     * @return the scaled height of the part between top and bottom when a bottom is set, else
     * the scaled height.
     */
    public int getCropHeight()
    {
        return (bottom > top) ? bottom - top : getScaledHeight();
    }

    public void setPageCount(int pageCount)
    {
        this.pageCount = pageCount;
    }

    public int getPageCount()
    {
        return pageCount;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setFormatId(int formatId)
    {
        this.formatId = formatId;
    }

    public int getFormatId()
    {
        return formatId;
    }

    public void setZoom(int zoom)
    {
        this.zoom = zoom;
    }

    public int getZoom()
    {
        return zoom;
    }

    // --- resolution

    public void setXResolution(double dpi)
    {
        xResolution = dpi;
    }

    /**
     * A Y resolution set here is kept apart from the X resolution in the report.
     */
    public void setYResolution(double dpi)
    {
        yResolution = dpi;
        separateDpi = true;
    }

    public double getDpiX()
    {
        return xResolution;
    }

    /**
     * @return the Y resolution, or the X resolution when none was set.
     */
    public double getDpiY()
    {
        return separateDpi ? yResolution : xResolution;
    }

    public boolean hasSeparateDpi()
    {
        return separateDpi;
    }

    public DoubleDimension getDpi()
    {
        return new DoubleDimension(getDpiX(), getDpiY());
    }

    public LongDimension getPixelSize()
    {
        return new LongDimension(width, height);
    }

    /**
     * @return the size in inches; 0 on an axis without a resolution.
     */
    public DoubleDimension getPhysicalSize()
    {
        double x = getDpiX();
        double y = getDpiY();

        return new DoubleDimension((x > 0) ? width / x : 0, (y > 0) ? height / y : 0);
    }

    // --- decoding

    /**
     * Readies the record for a new decode: clears the interrupted flag and sets the block height
     * to the whole page when none is set.
     */
    public void prepare()
    {
        interrupted = false;

        if (blockHeight <= 0)
            blockHeight = height;
    }

    /**
     * @return the rows decoded in one block, at least 1.
     */
    public int getBlockHeight()
    {
        return Math.max(1, (blockHeight > 0) ? blockHeight : height);
    }

    /**
     * @param deep when set the tables are copied too; else the copy shares them.
     */
    public PageImage copy(boolean deep)
    {
        PageImage copy;

        try
        {
            copy = (PageImage) clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }

        if (deep)
        {
            copy.attributes = copyTable(attributes);
            copy.properties = copyTable(properties);
            copy.hiddenFields = copyTable(hiddenFields);
            copy.infoEntries = copyTable(infoEntries);
            copy.metadata = copyTable(metadata);
            copy.documentInfo = copyTable(documentInfo);
            copy.sourceInfo = copyTable(sourceInfo);

            if (attachedPage != null)
                copy.attachedPage = attachedPage.copy(true);
        }

        return copy;
    }

    private static Hashtable copyTable(Hashtable table)
    {
        return (table == null) ? null : (Hashtable) table.clone();
    }

    /**
     * Drops the tables and the attached page.
     *
     * @param caller the object that held the record; not kept.
     * @param logName the log name of the viewer; not kept.
     */
    public void dispose(Object caller, String logName)
    {
        attributes = null;
        properties = null;
        hiddenFields = null;
        infoEntries = null;
        metadata = null;
        documentInfo = null;
        sourceInfo = null;

        if (attachedPage != null)
        {
            attachedPage.dispose(caller, logName);
            attachedPage = null;
        }
    }
}
