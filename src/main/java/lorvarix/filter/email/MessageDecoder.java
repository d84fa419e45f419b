/*
 * Lays out an e-mail message in an off-screen Swing editor pane and paints it, band by band, into
 * page images. paintImage builds the pane, editor kit and panel for one page size. writeOutput
 * then decodes the source into a Swing document, installs it and lays it out. convertPart requires
 * that content and prints the pane, or one page of it, into bands fed to a BandRenderer. The
 * shared layoutGate flag decides whether validation, layout and band rendering run at all, and
 * setImage tears the state down so the next paintImage starts afresh.
 */
package lorvarix.filter.email;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.image.BandRenderer;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.FileHandle;
import ji.fileio.ModuleException;
import ji.fileio.ReplacingInputStream;
import ji.fileio.SourceInputStream;
import version.res.Messages;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.EventQueueWaiter;
import app.util.GeneralUtil;
import app.util.SyncBoolean;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

/**
 * Implementation of the {@link DocumentFilter} interface that lays out
 * e-mail message content in a Swing editor pane and renders it into page images.
 */
abstract public class MessageDecoder implements DocumentFilter  {

    static long serialCounter = 0;

    protected DocumentViewer document;

    protected String logName;

    protected MessageSource      messageSource;

    protected ValidatingPanel    container;

    protected JEditorPane        editorPane;

    /**
     * Set by layoutContent and cleared by paintImage and setImage. writeOutput does nothing while
     * it is true, and convertPart refuses to render while it is false.
     */
    private boolean              contentSet;

    /**
     * Read from the htmlView option. True means one continuous pane; false means a
     * PagedMessagePane split into pages.
     */
    private boolean              htmlMode;

    /**
     * The requested width plus the panel's and the scroll pane's side insets; used as the panel's
     * bounds width.
     */
    private int                  panelWidth;

    protected int                pageWidth;

    protected int                currentPage;

    protected int                margin;

    /**
     * While true, validate tasks do nothing, runLayout does not wait, writeOutput skips layout,
     * and renderPageSlices returns or leaves its band loop. reset sets it and dispose clears it;
     * its starting value comes from ConfigStore.isSupportedPlatform().
     */
    private SyncBoolean layoutGate;

    /**
     * Factor from page units to output pixels, set through setScale. renderPageSlices divides by a
     * product that contains it, so it must be set before convertPart.
     */
    protected double             scale;

    protected EditorKit               editorKit;

    protected SettableDocument   contentHolder;

    /**
     * The log name stays null when no viewer is given; paintImage reads it again from the viewer.
     */
    public MessageDecoder(MessageSource messageSource, DocumentViewer document) {

        this.messageSource = messageSource;

        this.document = document;

        if (document != null)
            this.logName = document.getDocumentId();

        layoutGate = new SyncBoolean(ConfigStore.isSupportedPlatform());

    }

    public void paintImage(PageImage   image,
                           int         width,
                           int         height,
                           int         margin) throws Exception {

        htmlMode = document.isOptionSet(DocumentParameters.htmlView);

        if (document != null)
            this.logName = document.getDocumentId();

        // Each paintImage starts without content, so convertPart fails until writeOutput lays out
        // a document again.
        contentSet = false;

        this.margin = margin;

        this.container = new ValidatingPanel(this.logName);

        // In page mode the paper is the full image size with the margin cut from every side. Width
        // 800, height 1000 and margin 50 give a 700 by 900 imageable area at (50, 50).
        if (!htmlMode) {
            PageFormat  format = new PageFormat();
            Paper       paper  = new Paper();

            paper.setImageableArea(margin, margin, width-(margin*2), height-(margin*2));
            paper.setSize(width, height);

            format.setPaper(paper);

            editorPane = new PagedMessagePane(document, format);
        } else {
            // HTML view lays out in a single pane that is no smaller than the image size.
            editorPane = new JEditorPane();
            editorPane.setMinimumSize(new Dimension(width, height));
        }

        boolean useContentStyling = document.isOptionSet(DocumentParameters.emailStyling) && document.isOptionSet(DocumentParameters.emailStyleSheets);

        // HtmlMessageDecoder.createDocument makes the same kit choice and swaps a fresh kit into
        // the pane on each load.
        if (htmlMode) {
            editorKit = new HtmlEmailEditorKit(messageSource, useContentStyling, logName, margin, htmlMode);
        } else {
            editorKit = new PageableHtmlEditorKit(messageSource, useContentStyling, logName, margin, htmlMode);
        }

        editorPane.setEditorKit(editorKit);

        pageWidth    = width;

        currentPage  = -1;

        try {
            JScrollPane viewPort = new JScrollPane();

            // No vertical scroll bar is shown, so no part of the computed panel width goes to one.
            viewPort.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

            editorPane.setEditable(false);

            viewPort.setMaximumSize(new Dimension(image.getScaledWidth(), image.getScaledHeight()));
            viewPort.getViewport().add(editorPane);

            container.setLayout(new BorderLayout());

            container.add(viewPort);

            container.setVisible(true);

            java.awt.Insets insets = container.getInsets();

            // The panel width is the page width plus the panel's left and right insets, then plus
            // the scroll pane's, so the viewport inside gets the requested width.
            panelWidth = width + insets.left + insets.right;

            java.awt.Insets scrollInsets = viewPort.getInsets();

            panelWidth += scrollInsets.left + scrollInsets.right;

            container.setBounds(0, 0, panelWidth, 100);

            // Lays the panel out once before content arrives. Exceptions in this setup are only
            // logged.
            runLayout();
                    
        } catch (Exception e) {
			jiLogManager.logTraceStackTrace(logName, e);
        }
    }

    /**
     * Sets the gate so queued and later layout and render steps stop, and wakes any thread blocked
     * in container.waitForValidate.
     */
    public void reset() {

        layoutGate.setValue(true);

        if (container != null)
            container.notifyWaiters();
    }

    /**
     * Only clears the gate; it releases no components, and layout and rendering can run again
     * afterwards.
     */
    public void dispose() {

        layoutGate.setValue(false);

    }

    /**
     * Queues one validation of the panel. With the gate open, it then blocks until the panel
     * reports validation and waits up to 60 seconds for the event queue, retrying that wait once,
     * so two failed waits can hold the caller about two minutes. Being synchronized, two callers
     * cannot interleave their scheduling and waiting.
     */
    private synchronized void runLayout() {

        if (DocumentParameters.isEnabled(logName, DocumentParameters.layoutOnQueue))
            scheduleLayoutOnQueue();
        else
            scheduleLayout();

        if (!layoutGate.getValue()) {

            container.waitForValidate();
            
        }

        if (!layoutGate.getValue()) {

            boolean isComplete = EventQueueWaiter.waitUnlessEventThread(60000L, logName);

            if (!isComplete) {
                if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "initial wait for queue failed.");

                isComplete = EventQueueWaiter.waitUnlessEventThread(60000L, logName);                
            }
        }

    }

    /**
     * When multithreading is not enabled for the viewer, validation goes to the Swing event thread
     * through invokeLater. When it is enabled, the task runs on the calling thread at once.
     */
    private void scheduleLayout() {

        if (!document.isMtEnabled()) {

            SwingUtilities.invokeLater(createValidateTask());

        } else {

            createValidateTask().run();

        }

    }

    /**
     * Makes the same choice as scheduleLayout, but a queued task goes through Environment.runTask
     * instead of invokeLater.
     */
    private void scheduleLayoutOnQueue() {

        if (!document.isMtEnabled()) {

            Environment.runTask(createValidateTask(), false, logName);

        } else {

            createValidateTask().run();

        }

    }

    /**
     * The gate is read when the task runs, not when it is queued, so a reset between the two
     * cancels the validation.
     */
    private Runnable createValidateTask() {

        return new Runnable() {

            public void run() {

                if (!layoutGate.getValue()) {

                    if (jiLogManager.isTrace(33)) jiLogManager.logText(logName, "Validate Email Panel.");
                    // addNotify makes the unparented panel displayable, which AWT needs before
                    // validate will lay out its children.
                    container.addNotify();
                    container.setDoubleBuffered(false);
                    container.setOpaque(true);
                    container.validate();

                }
            }
        };

    }

    /**
     * Parses the message and reports progress. With the gate open, it also lays the message out
     * and sets the kit's rendered header on it. It returns at once when content is already set, so
     * a second call does nothing until paintImage or setImage clears that flag.
     */
    public void writeOutput(FileHandle input, PageImage output, CompletionListener events)  throws Exception {

        if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Parsing message content.");

        //
        // Parse message (on entry thread)
        //

        if (contentSet)
            return;

        Document document = loadDocument(input);

        if (events != null) {
            String message = Messages.getString(1360, logName);

            events.onCompletion(new Event2(this, 9, message, false));
        }

        if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Message content parsed.");

        String header  = null;

        //
        // Layout message
        //

        if (!layoutGate.getValue()) {

            // Only HTML view applies the subclass size check, and a rejected document raises a
            // ModuleException before anything is laid out.
            if (this.document.isOptionSet(DocumentParameters.htmlView) && !acceptsDocument(document)) {

                throw new ModuleException(Messages.getString(1324, logName));

            }

            layoutContent(document, events);

            // For outputs other than .mht, the kit's header text becomes the document's source.
            // The cast needs createDocument to return a SettableDocument.
            if (!output.fileName.endsWith(".mht")) {

                header     = lookupHeader(messageSource, this.document.isOptionSet(DocumentParameters.htmlToPlain));

                if (header != null)
                    ((SettableDocument)document).setSource(header);

            }

            // Runs layout a second time, now that the pane holds the document.
            runLayout();

        }

        if (events != null)
            events.onCompletion(new Event2(this, 10, ""));

    }

    /**
     * Needs a message source. Without an input file it still creates an empty document, with UTF-8
     * as its charset. createDocument must leave editorKit set, because the parse uses that kit.
     * The reader is closed whether parsing succeeds or throws.
     */
    public Document loadDocument(FileHandle input) throws Exception {

//      Open source file with specified character encoding.

        if (messageSource == null)
            throw new Exception("No message to parse");

        String contentType = messageSource.getMimeType();

        InputStreamReader reader = null;

        Document document = null;

        try {

            String charset = "UTF-8";

//          Open content stream/reader as necessary

            if (input != null) {

                // The charset comes from a BOM first, then from the message source.
                charset = determineEncoding(input);

                reader = openReader(input, charset);
                
            }

//          Allocate document for parsing

            document = createDocument(contentType, charset, htmlMode);

//          Parse content

            if (reader != null)
                editorKit.read(reader, document, 0);

            // HTML documents hand the content IDs they collected back to the source.
            if (document instanceof HtmlEmailDocument)
                messageSource.setContentIds(((HtmlEmailDocument)document).getContentIds());

        } finally {

            if (reader != null)
                reader.close();

        }

        return document;
    }

    /**
     * Returns a charset Java can encode with. A supported name is returned as given. A name
     * starting with ISO is cut at its last hyphen, repeatedly, so ISO-8859-1-X becomes ISO-8859-1.
     * Anything else falls back to ISO-8859-1.
     */
    private String resolveEncoding(String charset) {

        boolean valid = false;

        String encoding = charset;

        try {
            "test".getBytes(encoding);
            valid = true;
        } catch (UnsupportedEncodingException e) {
		    if (jiLogManager.isTrace(5)) jiLogManager.logTraceStackTrace(logName, e);
            if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Unsupported character encoding:  " + charset);
        }

        if (!valid && encoding.indexOf("ISO") == 0 && encoding.indexOf("-") != -1) {

            int next = encoding.lastIndexOf('-');

            // Each failed try cuts at the next hyphen to the left. The loop ends when a cut name
            // works or no hyphen is left.
            while (!valid && next != -1) {
                encoding = encoding.substring(0,next);
                try {
                    "test".getBytes(encoding);
                    valid = true;
                    if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Fallback encoding of " + encoding + " used.");
                } catch (UnsupportedEncodingException e) {
                    next = encoding.lastIndexOf('-');
                }
            }
        }

        if (!valid) {
            encoding = "ISO-8859-1";
            if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Default encoding of " + encoding + " used.");
        }

        return encoding;

    }

    abstract protected boolean acceptsDocument(Document doc);

    /**
     * Compares the first four bytes against each BOM in MessageConstants, in order. At the first
     * full match it returns the charset name at that index and leaves the file just past the BOM.
     * The start value 5 marks that nothing has matched yet; once it changes the loop stops. If it
     * stays 5, the file is rewound to 0 and charsetNames[5] is returned.
     */
    private String detectMagicEncoding(FileHandle input) throws Exception {

        int unicodeId = 5;

        input.seek(0L);

        byte checkBytes[] = new byte[4];

        input.read(checkBytes);

        for (int encodingCtr = 0; encodingCtr < MessageConstants.boms.length && unicodeId == 5; encodingCtr++) {

            byte bom[] = MessageConstants.boms[encodingCtr];

            int matchedBytes = 0;

            // Counts the leading bytes that equal this BOM; only a match of the BOM's full length
            // counts.
            for (int byteCtr = 0; byteCtr < bom.length && checkBytes[byteCtr] == bom[byteCtr]; byteCtr++)
                matchedBytes++;

            if (matchedBytes == bom.length)
                unicodeId = encodingCtr;

        }

        if (unicodeId != 5) {

            // Wind place to just past bom

            input.seek(MessageConstants.boms[unicodeId].length);

        } else {

            // Wind place to start of file

            input.seek(0L);

        }

        return MessageConstants.charsetNames[unicodeId];

    }

    /**
     * A charset found from a BOM wins. Only when that is null does the message source's charset
     * apply, with the name unicode mapped to ISO-8859-1.
     */
    protected String determineEncoding(FileHandle input) throws Exception {

        String charset = detectMagicEncoding(input);

        if (charset == null) {

            String encoding = null;

            if (messageSource != null) {

                messageSource.getCharset();

                charset   = messageSource.getCharset();

            }

            if ("unicode".equalsIgnoreCase(charset))
                charset = "ISO-8859-1";

            if ("quoted-printable".equalsIgnoreCase(encoding)) {

                boolean emptyCharset = GeneralUtil.isEmpty(charset);

                if (emptyCharset || "us-ascii".equalsIgnoreCase(charset))
                    charset = "ISO-8859-1";

            }
        }

        return charset;

    }

    protected InputStreamReader openReader(FileHandle input, String charset) throws Exception, UnsupportedEncodingException {

        SourceInputStream in = new SourceInputStream(input);

        return createReader(in, charset);

    }

    /**
     * Works like openReader, but the bytes pass through a ReplacingInputStream built from the two
     * arrays before they are decoded.
     */
    protected InputStreamReader openFilteredReader(FileHandle source, String charset, String[] filters, String[] replacements) throws UnsupportedEncodingException {

        SourceInputStream fin = new SourceInputStream(source);

        ReplacingInputStream ain = new ReplacingInputStream(fin, filters, replacements);

        return createReader(ain, charset);

    }

    /**
     * A null charset uses the platform default encoding. Any other name goes through
     * resolveEncoding, so an unsupported name falls back instead of throwing. With the
     * xmlPrologFilter option, the bytes pass through XmlPrologFilterStream first.
     */
    private InputStreamReader createReader(InputStream in, String charset) throws UnsupportedEncodingException {

        InputStreamReader readIn = null;

        if (charset == null) {

            if (document.isOptionSet(DocumentParameters.xmlPrologFilter)) {
                XmlPrologFilterStream pin = new XmlPrologFilterStream(in);
                readIn = new InputStreamReader(pin);
            } else {
                readIn = new InputStreamReader(in);
            }

        } else {

            if (document.isOptionSet(DocumentParameters.xmlPrologFilter)) {
                XmlPrologFilterStream prologFilter = new XmlPrologFilterStream(in);
                readIn = new InputStreamReader(prologFilter, resolveEncoding(charset));
            } else {
                readIn = new InputStreamReader(in, resolveEncoding(charset));
            }

        }

        return readIn;
    }

    /**
     * Returns null unless the kit is a PageRenderer; in that case it returns the kit's renderPart
     * result for the source.
     */
    protected String lookupHeader(MessageSource source, boolean htmlToPlain) throws Exception  {

        String result = null;

        if (editorKit instanceof PageRenderer) {

            result = ((PageRenderer)editorKit).renderPart(source, htmlToPlain);

        }

        return result;

    }


    /**
     * Does nothing before paintImage has built a pane. Otherwise it installs the document and
     * marks content as set, which convertPart requires.
     */
    protected synchronized void layoutContent(Document document, CompletionListener events)  {

        if (editorPane == null)
            return;

        if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Laying out message content.");

        editorPane.setDocument(document);

        editorPane.setEditable(false);

        contentSet = true;

        if (jiLogManager.isTrace(30)) jiLogManager.logText(logName, "Message layout completed.");

    }

    abstract protected Document createDocument(String contentType, String charset, boolean htmlMode);

    /**
     * Blocks until the panel is validated. HTML view returns the whole pane's width; page mode
     * returns the width the paged pane gives for that page.
     */
    public int getPageStart(int pageNumber)  {

        container.waitForValidate();

        if (htmlMode)
            return editorPane.getWidth();
        else
            return ((PagedMessagePane)editorPane).getPageWidth(pageNumber);
    }

    /**
     * Blocks until the panel is validated. HTML view returns the whole pane's height; page mode
     * returns the paged pane's height for that page.
     */
    public int getPageEnd(int pageNumber) {

        container.waitForValidate();

        if (htmlMode)
            return editorPane.getHeight();
        else
            return ((PagedMessagePane)editorPane).getPageHeight(pageNumber);

    }

    /**
     * The page's text and the boxes of its characters, as convertPart paints the page.
     */
    public void readPageText(PageImage image) throws Exception {

        container.waitForValidate();

        // HTML view passes -1 for the whole pane. Page mode turns the one-based page number into a
        // zero-based index.
        lorvarix.filter.email.pageable.PageableEditorPane.readPageText(editorPane, htmlMode ? -1 : image.pageNumber - 1, scale, image);

    }

    /**
     * Tears down the current message. It closes the gate, releases the source, resets the kit, and
     * drops the kit, pane, content and viewer, so the next paintImage must rebuild them.
     */
    public synchronized void setImage(PageImage image) {

        reset();

        if (messageSource != null)
            messageSource.release();

        if (htmlMode) {

            // In HTML view the kit is reset only when it is an HtmlEmailEditorKit, which the cast
            // requires to be a PageRenderer.
            if (editorKit instanceof HtmlEmailEditorKit)
                ((PageRenderer)editorKit).reset();

        } else {

            if (editorKit instanceof PageRenderer)
                ((PageRenderer)editorKit).reset();

        }

        editorKit    = null;

        editorPane   = null;

        contentHolder = null;

        contentSet   = false;

        document       = null;

    }

    /**
     * Needs content laid out since the last paintImage or setImage.
     */
    public void convertPart(String file, ImageSource output, PageImage image, 
    		CompletionListener events, DocumentViewer viewer, boolean highResHint) throws Exception {
                
    	if (contentSet) {
            renderPageSlices(file, output, image, events, viewer, this.htmlMode, highResHint);
        } else {
            throw new IllegalStateException("content not set");
        }
    }

    /**
     * Prints the laid-out content in horizontal fragments of fragmentHeight page rows. Each
     * fragment is drawn into one reused band image of bandHeight pixels and handed to the
     * BandRenderer, which writes it to the output. Progress events carry the percentage done, and
     * the page status records a failure reported by the renderer or raised as an exception.
     */
    private void renderPageSlices(String fileName, ImageSource output, PageImage image, CompletionListener listener, 
            DocumentViewer viewer, boolean htmlMode, boolean highResHint) throws Exception {

        // 2097152 is divided by four times the scaled width. For example, width 512 at scale 1
        // gives 2097152 / 2048 = 1024 rows; the result is then kept between 1 and the page height.
        int fragmentHeight = 2097152 / (int)(image.width * 4 * scale);

        double bandOverlap   = 0;

        double peelOffset    = 0;

        int peelCtr     = 0;

        if (fragmentHeight < 1) {
            fragmentHeight = 1;
        } else {
            if (fragmentHeight > image.height)
                fragmentHeight = image.height;
        }

        int bandHeight = (int)(fragmentHeight * scale);

        int totalBands = image.height / fragmentHeight;

        double percentStep = 100.0 / totalBands;

        Event2 event = new Event2(this, 4, "0");

        int imageHeight = totalBands * bandHeight;

        int yOffset = 0;

        // A partial last fragment adds one more band and its scaled rows. Height 2500 with
        // 1024-row fragments gives 2 full bands plus one of 452 rows: 3 bands and 2048 + 452 =
        // 2500 output rows at scale 1.
        if ((image.height%fragmentHeight) != 0) {
            totalBands++;
            imageHeight += (int)((image.height - (totalBands - 1) * fragmentHeight) * scale);
        }

        // When truncating scaled heights leaves fewer rows than the scaled page, every band is
        // made one row taller. bandOverlap is then the average surplus per band, which is taken
        // back by advancing some bands one row less.
        if (imageHeight < image.getScaledHeight()) {
            bandHeight++;
            bandOverlap = ((double)(imageHeight + totalBands - image.getScaledHeight()))/((double)totalBands);
        }

        // A closed gate skips rendering; in that case the output is neither sized nor finished.
        if (layoutGate.getValue())
            return;

        BufferedImage band = new BufferedImage(image.getScaledWidth(), bandHeight, BufferedImage.TYPE_INT_RGB);

        Graphics2D graphics = band.createGraphics();

        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        // Drawing stays in unscaled page coordinates, and the scale is applied once here.
        graphics.scale(scale, scale);

        output.setOption(4, false);
        output.setSize(image.getScaledWidth(), image.getScaledHeight());

        BandRenderer renderer = new BandRenderer(logName, viewer, image, null, band.getSource(), 0, 0,
                image.getScaledWidth(), image.getScaledHeight(), 0, output, 1);

        renderer.setHighResolution(highResHint && image.highResolution);

        boolean failed;

        try {

            // The gate is checked before every band, so a reset stops rendering between bands.
            for (int i=0; (i<totalBands) && !layoutGate.getValue(); i++) {

                renderer.startBand();

                // The clip and white fill cover only this fragment. Together with the translate
                // below, they make each fragment land at row 0 of the same band image.
                graphics.setClip(0,yOffset,image.width,fragmentHeight);

                graphics.setColor(Color.white);

                graphics.fillRect(0,yOffset,image.width, fragmentHeight);

                if (htmlMode)
                    editorPane.print(graphics);
                else
                    ((PagedMessagePane)editorPane).print(graphics, ((PagedMessagePane)editorPane).getPageFormat(image.pageNumber-1), image.pageNumber-1);

                failed = renderer.renderBand(0L, true);

                // The progress text is i times 100/totalBands, truncated; with 3 bands it reads 0,
                // 33 and 66.
                event.setText(Integer.toString((int)(i*percentStep)));

                if (listener != null)
                    listener.onCompletion(event);

                if (failed) {

                    // The status is only inspected; it does not alter the band loop
                    if ((renderer.getStatus() | 0x40) == 64) {

                    } else {

                        if ((renderer.getStatus() | 0x80) == 128) {

                        }

                    }

                }

                yOffset += fragmentHeight;

                // Shifts drawing up by one fragment, so the next fragment, clipped at the advanced
                // yOffset, again maps to the top of the band.
                graphics.translate(0,
                        -fragmentHeight);

                // When peelOffset has just crossed a whole number, the renderer advances one row
                // less, taking back the extra row. With bandOverlap 0.5 this happens at bands 2,
                // 4, 6 and so on, counting from 0.
                if (bandOverlap > 0 && ((int)peelOffset) > (int)(peelOffset - bandOverlap)) {
                    renderer.nextBand(0, bandHeight-1);
                    peelCtr++;
                } else {
                    renderer.nextBand(0, bandHeight);
                }

                if (yOffset + fragmentHeight > image.height && i+1 < totalBands) {

                }

                peelOffset += bandOverlap;
            }

            // A failure reported by the renderer and any exception both set the page status to 24.
            if (renderer.hasFailed())
                image.status = 24;

        } catch (Exception e) {

				jiLogManager.logTraceStackTrace(logName, e);

            image.status = 24;

        } finally {

            // The band image and the renderer are released on every path. output.finish runs only
            // when the page status is above 1.
            if (band != null) {

                band.flush();

                band = null;

            }

            if (renderer != null)

                renderer.dispose();

            if (image.status > 1)

                output.finish();

        }

    }

    public void setScale(double scale) {

        this.scale = scale;

    }

    /**
     * Returns one page in HTML view or before a pane exists; page mode asks the paged pane.
     */
    public int getPageCount() {
        int numberOfPages = 1;
        if(editorPane != null && !htmlMode){
            numberOfPages = ((PagedMessagePane)editorPane).getNumberOfPages();
        }
        return numberOfPages;
    }

    /**
     * A pageable editor pane that asks the installed kit, when it is a PageRenderer, for each
     * page's extent. Its constructor also sets the outer decoder's htmlMode from the viewer's
     * htmlView option.
     */
    protected class PagedMessagePane extends lorvarix.filter.email.pageable.PageableEditorPane {

        public PagedMessagePane(DocumentViewer document, PageFormat pageFormat)
        {
            super(pageFormat);

            MessageDecoder.this.htmlMode = document.isOptionSet(DocumentParameters.htmlView);
        }

        @Override
        protected EditorKit createDefaultEditorKit()
        {
            return super.createDefaultEditorKit();
        }

        /**
         * The width for a page is the kit's getPageStart value, falling back to the pane's width.
         */
        public int getPageWidth(int pageNumber) {

            if (getEditorKit() instanceof PageRenderer)
                return ((PageRenderer)getEditorKit()).getPageStart(pageNumber);
            else
                return super.getWidth();
        }

        /**
         * Once the kit reports completion, the full pane height is used; before that, the kit's
         * end value for the page.
         */
        public int getPageHeight(int pageNumber) {

            if (getEditorKit() instanceof PageRenderer) {

                if (((PageRenderer)getEditorKit()).isComplete())
                    return(super.getHeight());
                else
                    return ((PageRenderer)getEditorKit()).getPageEnd(pageNumber);

            } else {

                return super.getHeight();
            }
        }


    }


    /**
     * Alters bytes in place as they are read, looking for an XML prolog start that is matched in
     * either case after its first byte. matchOffset carries a partial match across calls, so a
     * prolog split between two reads is still followed. The returned byte count is never changed.
     */
    private class XmlPrologFilterStream extends FilterInputStream {

        byte lowerPrologBytes[], upperPrologBytes[];

        int matchOffset   = 0;

        boolean  matched = false;

        protected XmlPrologFilterStream(InputStream in) {

            super(in);

            // UTF-8 is a charset every Java platform must support, so the catch is not reached on
            // standard runtimes.
            try {
                lowerPrologBytes = "<?xml".getBytes("UTF-8");
                upperPrologBytes = "<?XML".getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                jiLogManager.handleException(logName, e);
            }

        }

        @Override
        public int read(byte b[], int off, int len) throws IOException {

            int bytesRead = super.read(b, off, len);

            boolean charsetNulled = false;

            int markIndex  = 0;

            for (int byteNum = off; byteNum < (off+bytesRead); byteNum++) {
                // A byte starts a check when it equals the first prolog byte or when a partial
                // match is pending.
                if ((b[byteNum] == lowerPrologBytes[0]) || (matchOffset != 0)) {
                    int nextChar = 1;
                    charsetNulled       = true;
                    while (nextChar < (lowerPrologBytes.length-matchOffset)) {
                        if (b.length > byteNum + nextChar && lowerPrologBytes.length > nextChar + matchOffset) {
                            if (b[byteNum + nextChar] == lowerPrologBytes[nextChar + matchOffset] ||
                                    b[byteNum + nextChar] == upperPrologBytes[nextChar + matchOffset]) {
                                if (charsetNulled) {
                                    b[byteNum+1 - matchOffset] = b[byteNum+2 - matchOffset];b[byteNum+2 - matchOffset] = b[byteNum+3 - matchOffset];
                                    b[byteNum+3 - matchOffset] = b[byteNum+4 - matchOffset];b[byteNum+4 - matchOffset] = b[byteNum+1 - matchOffset];
                                    matchOffset = 0;
                                }
                            } else {

                                // A null byte keeps the partial match offset; anything else ends the match

                                if (b[byteNum + nextChar] == 0) {
                                    matchOffset += nextChar;
                                } else {
                                    matchOffset = 0;
                                }
                                charsetNulled = false;
                                break;
                            }
                        } else {
                            // Running past the end of the array records how far the match got, so
                            // the next read resumes it.
                            matchOffset += nextChar;
                            break;
                        }
                        nextChar++;
                    }
                }
                // Skips ahead past the bytes the pending match already covers.
                if (matchOffset > 1) {
                    byteNum = byteNum + matchOffset-1;
                }
            }
            return(bytesRead);
        }
    }

}
