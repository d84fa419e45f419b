package ji.filter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.image.BandRenderer;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.FileHandle;
import ji.fileio.ModuleException;
import ji.fileio.SourceInputStream;
import version.res.Messages;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.EventQueueWaiter;
import app.util.GeneralUtil;
import app.util.HtmlEscaper;
import app.util.PlatformInfo;
import app.util.SyncBoolean;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;
import valritor.logging.jiLogManager;

/**
 * HTMLFilter
 *
 **/
public class HtmlFilter extends BaseFilter
{
  /** Text recognised at start of HTML files. */
  private static String doctypeMarker = "<!doctype html public";
  
  /** Text recognised at start of HTML files. */
  private static String htmlTag = "html";
  
  /** Resolution of the display device. */
  private double resolution;
  
  /** The default resolution given to page images. */
  private double defaultPageWidth = 200.0;
  
  /** The resolution used for the current request. */
  private double currentWidth = defaultPageWidth;
  
  /** The page width in points. */
  private int pageWidth = 597;
  
  /** The page height in points. */
  private int pageHeight = 842;
  
  /** Flag indicating that a simple layout should be used. */
  private boolean simpleLayout = false;

  /** How to handle errors: 1 logs the stack trace, 2 suppresses errors. */
  protected int errorPolicy = 2;
  
  /** The current html layout object. */
  private MessageLayout layout;

  /** Whether the file is plain text, shown as preformatted HTML as the e-mail filters show a plain body. */
  private boolean plainText;
  
  /** Create a new HtmlFilter instance. */
  public HtmlFilter()
  { super();

    // Initialize the resolution value
    try
    { if(!GeneralUtil.initColorNames())
        this.resolution = Toolkit.getDefaultToolkit().getScreenResolution();
      else
        this.resolution = 98.0;
    }
    catch(Exception e1)
    { jiLogManager.handleException(lock, e1);
      // Headless setups and toolkit failures both fall back to a fixed 98 dots per inch, so
      // resolution always has a value even without a display.
      this.resolution = 98.0;
    }
  }

  /** Return the name of the filter. */
  @Override
  public String getFilterId()
  { return "jiFilterHTML";
  }
  
  /**
   * Determine whether this filter is for the file specified.
   *
   * @param   fileIn    The input file.
   * @param   document    DocumentViewer object
   * @param   listener    Listeners for errors and events
   * @return 1 if the file looks like HTML or its type or extension names plain text, otherwise 0.
   */
  @Override
  public int decodeStream(FileHandle fileIn, String name, String type, DocumentViewer document, boolean printing, String label, String logSource, final CompletionListener listener, boolean lenientDetection)
  { this.plainText = "text/plain".equals(type) || isSupportedExtension(type) || isSupportedExtension(FilterFactory.extensionOf(name));
    int detected = this.plainText ? 1 : 0;

    // Any exception in this block is logged and leaves the result as set above, so a read failure
    // reports the file as not HTML.
    try
    { fileIn.seek(0L);

      // Get the first non-blank line of the input file
      String lineIn = fileIn.readFirstLine();
      while(lineIn.trim().length() == 0) lineIn = fileIn.readLine();
      // Lower-casing first lets the lower-case markers match "<!DOCTYPE HTML PUBLIC" and "<HTML>"
      // alike.
      lineIn = GeneralUtil.toLowerCaseAscii(lineIn);
      int matchPos = lineIn.indexOf(doctypeMarker);

      // Is it an HTML file?
      if(matchPos != -1 || lineIn.indexOf(htmlTag) != -1)
      { detected = 1;
      }

      // Rewind so the next reader starts from the first byte; this step is skipped when an
      // exception was thrown above.
      fileIn.seek(0L);
    }
    catch(Exception e1) { jiLogManager.handleException(lock, e1); }

    return detected;
  }
  
  /**
   * Determine whether this filter is for the MIME type specified.
   *
   * @param   mimeType The MIME type.
   * @param   document    DocumentViewer object
   */
  @Override
  public boolean acceptsMimeType(String mimeType, DocumentViewer document)
  { return "text/html".equals(mimeType) || "text/plain".equals(mimeType);
  }

  /** Plain text files are read too. */
  @Override
  public boolean isSupportedExtension(String extension)
  { return "txt".equalsIgnoreCase(extension);
  }

  /**
   * Lay out the document and create the page image describing it.
   *
   * @param request FilterRequest object containing all the parameters.
   */
  @Override
  protected PageImage loadImage(FilterRequest request) throws Exception
  { PageImage pageImage = new PageImage();
    pageImage.fileName = request.name;
    // The result is stored on the request before layout so processFile can reach it through
    // request.result.
    request.result = pageImage;
    pageImage.cacheable = false;
    request.mimeType = "text/html";

    // Select the appropriate resolution to use
    if(request.fullPage)
    { if(request.mode == 6) this.currentWidth = 200.0;
      else this.currentWidth = this.resolution;
    }
    else if(this.simpleLayout && !request.printing) this.currentWidth = 200.0;
    else this.currentWidth = this.defaultPageWidth;

    // A fresh layout replaces any previous one on each call; processFile, release and remove
    // all act on whichever layout the latest call created.
    this.layout = new MessageLayout(request.document);

    // Set the resolution of the pageImage
    pageImage.setXResolution(this.currentWidth);
    pageImage.setYResolution(this.currentWidth);

    pageImage.originalXResolution = this.defaultPageWidth;
    pageImage.originalYResolution = this.defaultPageWidth;

    // Set all media and mime type variables for this image
    pageImage.mimeType = "text/html";
    pageImage.contentType = "text/html";
    pageImage.originalMimeType = pageImage.mimeType;
    pageImage.originalContentType = pageImage.contentType;
    // The two steps reduce to currentWidth / 72, points to pixels at the chosen width; 200 / 72
    // gives about 2.78, and a 96 dpi full page gives 96 / 72 = 1.33.
    double scaleFactor = this.currentWidth / this.resolution;
    scaleFactor *= this.resolution / 72;
    int pageMargin = 28;

    // Report the scaling factor
    if(jiLogManager.isTrace(30))
      jiLogManager.logText(request.logSource, this.getClass().getName() + ".jiFilterMSG():  scaleFactor=" + scaleFactor);

    try
    { pageImage.formatName = "HTML";
      pageImage.fileSize = request.input.length();

      // Order matters: initialize builds the pane and kit that parseAndLayout fills, and measuring
      // must follow layout because measureWidth and measureHeight wait for validation.
      this.layout.initialize(pageImage, this.pageWidth, this.pageHeight, pageMargin);
      this.layout.setScale(scaleFactor);
      request.input.seek(0L);
      this.layout.parseAndLayout(request.input, pageImage, request.listener);
      pageImage.width = this.layout.measureWidth(request.pageNumber);
      // Scaled sizes truncate; a 597-point width at 200 / 72 gives 1658 pixels.
      pageImage.setScaledWidth((int) (pageImage.width * scaleFactor));
      pageImage.height = this.layout.measureHeight(request.pageNumber);
      pageImage.setScaledHeight((int) (pageImage.height * scaleFactor));
      pageImage.bitsPerPixel = 24;
      pageImage.setPageCount(this.layout.getPageCount());
      pageImage.pageNumber = request.pageNumber;
      this.layout.readPageText(pageImage);
    }
    catch(Exception e1)
    { jiLogManager.handleException(lock, e1);
      // Null tells the caller no page was produced when errors are suppressed; the partly filled
      // result is discarded below.
      pageImage = null;
      if(this.errorPolicy == 1) jiLogManager.logTraceStackTrace(request.logSource, e1);

      markFailed(request.result);

      // Unless errors are suppressed, report the failure to the caller
      if(this.errorPolicy != 2
        && request.document.reportsErrors() && !(e1 instanceof ModuleException))
      { String errText = "An unknown error has occurred.";
        String errMsg = e1.getMessage();
        if(errMsg != null) errText = errMsg;
        throw new ModuleException(Messages.getString(1288, lock) + ": " + errText);
      }

      else if(this.errorPolicy != 2) throw e1;
    }

    return pageImage;
  }
  
  /**
   * Render the laid out document into the request's image target.
   *
   * @param request FilterRequest object containing all the parameters.
   */
  @Override
  public void processFile(FilterRequest request) throws Exception
  { prepareOutput(request.result, lock);

    FileHandle fileIn = null;

    // Needs loadImage to have run first; if release has already cleared the layout the call
    // fails inside the try and the image is discarded instead of rendered.
    try
    { this.layout.renderPages("text/html", request.imageTarget, request.result, request.listener, request.document, request.isDocumentReady());
    }
    catch(Exception e1)
    { e1.printStackTrace();
      jiLogManager.logTraceStackTrace(request.logSource, e1);

      markFailed(request.result);
    }
    finally
    { if(fileIn != null)
      { fileIn.close();
        fileIn = null;
      }
    }

    // Call the finish method of the image interface
    if(checkImage(request.result, "HTML")) request.imageTarget.finish();

  }
  
  /**
   * Release filter instance specific resources for specified image - not the image.
   *
   * @param   pageImage The specified page image.
   * @param   document The document.
   */
  @Override
  public void release(PageImage pageImage, DocumentViewer document)
  { synchronized(this)
    { if(this.layout != null) this.layout.release(pageImage);
      // Clearing the field makes later release and remove calls do nothing until loadImage
      // creates a new layout.
      this.layout = null;
    }
  }

  /**
   * Page breaks are not computed by this filter.
   *
   * @param input FileHandle representation of the file.
   * @param pageImage image being used with this file.
   * @param label location for entity info files.
   * @return Always null.
   */
  @Override
  public int[] computeLayout(FileHandle input, PageImage pageImage, String label) throws Exception
  { return null;
  }
  

  /**
  * Stop these operations currently taking place.
  *
  * @param   pageImage PageImage to be cleaned up.
  */
  @Override
  public void remove(PageImage pageImage)
  {final MessageLayout current = this.layout; if(current != null)  {current.cancel();}}



  /**
   * One layout per render request: a Swing editor pane hosted in a panel sized to the page width,
   * whose printed output is cut into strips for the image target.
   */
  class MessageLayout
  { long timestamp = 0;
  
    // The document to be displayed.
    protected DocumentViewer sourceDocument;
    
    // The id of the message being laid out.
    protected String messageId;
    
    // The message source settings handed to the editor kits.
    protected lorvarix.filter.email.MessageSource emailSettings;

    // The panel which hosts the display component.
    protected lorvarix.filter.email.ValidatingPanel hostPanel;
    
    // The main text component.
    protected JEditorPane editorPane;
    
    // Set true when the content has been parsed and installed.
    private boolean contentSet;

    // Set true if HTML mode in effect.
    private boolean htmlMode;

    // The desired panelWidth.
    private int panelWidth;

    // The desired width.
    protected int width;
    
    // The current page.
    protected int currentPage;
    private int margin;

    // Use to indicate if the user has cancelled this operation.
    private SyncBoolean cancelFlag;
    protected double scale;
    protected EditorKit editorKit;

    // Page formatter.
    protected lorvarix.filter.email.SettableDocument pageFormatter;

    /**
    Creates a new <code>MessageLayout</code> instance.

    @param sourceDocument The document being displayed, may be null.
    */
    public MessageLayout(DocumentViewer sourceDocument)
    { this.sourceDocument = sourceDocument;
      if(sourceDocument != null)
      this.messageId = sourceDocument==null?null:sourceDocument.getDocumentId();
      this.cancelFlag = new SyncBoolean(ConfigStore.isSupportedPlatform());
    }


    /**
    Initialize the MessageLayout.

    @param   pageImage Layout destination.
    @param   width Page width.
    @param   height Page height.
    @param   margin The pageImage margin.
    */
    public void initialize(PageImage pageImage, int width, int height, final int margin) throws Exception
    { this.htmlMode = this.sourceDocument.isOptionSet(DocumentParameters.HTML_MODE);

      this.messageId = sourceDocument==null?null:sourceDocument.getDocumentId();


      this.contentSet = false;
      this.margin = margin;
      // The host panel is rebuilt on every initialize, and contentSet is reset, so content must be
      // parsed again afterwards.
      this.hostPanel = new lorvarix.filter.email.ValidatingPanel(this.messageId);

      // In HTML mode a plain JEditorPane is used instead of the pageable pane.
      if(!this.htmlMode)
      { // Create the displayed document.
        final PageFormat format = new PageFormat();
        final Paper paper = new Paper();
        // The printable area is the page less the margin on every side; 597 x 842 with margin 28
        // gives 541 x 786 starting at (28, 28).
        paper.setImageableArea(margin, margin, width - margin * 2, height - margin * 2);
        paper.setSize(width, height);
        format.setPaper(paper);
        // The PagedEditorPane constructor re-reads HTML_MODE into htmlMode before the kit below is
        // chosen.
        this.editorPane = new PagedEditorPane(sourceDocument, format);
      }
      else { this.editorPane = new JEditorPane(); editorPane.setMinimumSize(new Dimension(width, height)); }

      // Create the editor to create the document model.
      final boolean simpleMode = this.sourceDocument.isOptionSet(DocumentParameters.SIMPLE_FORMAT) && this.sourceDocument.isOptionSet(DocumentParameters.SIMPLE_FORMAT_SUPPORTED);


    // createDocument replaces this kit when the message is parsed; both choices follow htmlMode.
    if(this.htmlMode)   {this.editorKit = new lorvarix.filter.email.HtmlEmailEditorKit(this.emailSettings, simpleMode, this.messageId, this.margin, this.htmlMode);} else {this.editorKit = new lorvarix.filter.email.PageableHtmlEditorKit(this.emailSettings, simpleMode, this.messageId, this.margin, this.htmlMode);}
      this.editorPane.setEditorKit(this.editorKit);
      this.width = width;
      this.currentPage = -1;

      try
      { final JScrollPane scrollPane = new JScrollPane();
        // Without a vertical scrollbar no width is taken from the viewport, so content is laid out
        // at the page width.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // Attach the display objects to the panel.
        this.editorPane.setEditable(false);
        scrollPane.setMaximumSize(new Dimension(pageImage.getScaledWidth(), pageImage.getScaledHeight()));
        scrollPane.getViewport().add(this.editorPane);
        this.hostPanel.setLayout(new BorderLayout());
        this.hostPanel.add(scrollPane);
        this.hostPanel.setVisible(true);
        final Insets hostPanelInsets = this.hostPanel.getInsets();
        // The panel is widened by its own and the scroll pane's insets so the editor gets exactly
        // width; with one-pixel insets all round, 597 becomes 601.
        this.panelWidth = width + hostPanelInsets.left + hostPanelInsets.right;
        final Insets scrollInsets = scrollPane.getInsets();
        this.panelWidth += scrollInsets.left + scrollInsets.right;



        // Give the panel a size so that it can be laid out.
        this.hostPanel.setBounds(0, 0, this.panelWidth, 100);
        waitForLayout();
      }
      catch(Exception e) { jiLogManager.logTraceStackTrace(this.messageId, e); }
    }

    /** Cancels an ongoing operation. */
    public void cancel()
    { this.cancelFlag.setValue(true);
      // Waking panel waiters lets threads blocked on layout see the cancel instead of staying
      // blocked.
      if(this.hostPanel != null) this.hostPanel.notifyWaiters();
    }
    
    /** Force a layout, waiting for it to return before continuing. */
    private void waitForLayout()
    { // A layout begun inside another one (an embedded image's pooled viewer opening its error
      // document) runs while this thread holds the tree lock, which the event thread needs
      // before it can validate: validate here then, and wait on no queue.
      final boolean treeLocked = Thread.holdsLock(this.hostPanel.getTreeLock());
      Runnable validateTask = new Runnable()
      { public void run()
        { if(!MessageLayout.this.cancelFlag.getValue())
          { MessageLayout.this.hostPanel.addNotify();
            MessageLayout.this.hostPanel.setDoubleBuffered(false);
            MessageLayout.this.hostPanel.setOpaque(true);
            MessageLayout.this.hostPanel.validate();
          }
        }
      }
      ;
      if(treeLocked) validateTask.run();
      else Environment.runTask(validateTask, false, this.messageId);

      // Waiting for validation is skipped on macOS and after a cancel.
      if(!PlatformInfo.isMacOs(this.messageId) && !this.cancelFlag.getValue())
      { this.hostPanel.waitForValidate();
      }

      // Now wait for everything on the event dispatch thread to finish.
      // Quit waiting if the operation has been cancelled.
      if(!treeLocked && !this.cancelFlag.getValue() && !EventQueueWaiter.waitUnlessEventThread(60000L, this.messageId))
      { if(jiLogManager.isTrace(30)) jiLogManager.logText(this.messageId, "initial wait for queue failed.");
        EventQueueWaiter.waitUnlessEventThread(60000L, this.messageId);
      }
    }

    /**
    Load the message content if we haven't already done so and cause it to be laid out.
    @param input Source document.
    @param pageImage Destination page.
    */
    public void parseAndLayout(FileHandle input, PageImage pageImage, CompletionListener listener) throws Exception
    { if(jiLogManager.isTrace(30)) jiLogManager.logText(this.messageId, "Parsing message content.");

      // Content is parsed once per initialize; later calls return without sending any completion
      // events.
      if(this.contentSet) return;

      // Step 1. Parse the document.
      final Document document = parseDocument(input);

      // Step 2. Layout the message
      applyDocument(document, listener);
      // Event 9 reports the content applied, before the layout wait; event 10 follows once the
      // event queue has drained.
      if(listener != null) listener.onCompletion(new Event2(this, 9, Messages.getString(1360, this.messageId), false));
      if(jiLogManager.isTrace(30)) jiLogManager.logText(this.messageId, "Message content parsed.");

      // Now wait for everything on the event dispatch thread to finish.
      waitForLayout();

      if(listener != null) listener.onCompletion(new Event2(this, 10, ""));
    }


    /** Parse an incoming document. */
    public Document parseDocument(FileHandle input) throws Exception
    { InputStreamReader reader = null;
      Document document = null;

      try
      { // Identify the character encoding, if any.
        // UTF-8 is kept only when there is no input; otherwise getCharset's answer replaces it,
        // and a null answer makes openReader use the platform default.
        String encoding = "UTF-8";

        String contentType;

        if(input != null)
        { encoding = getCharset(input);
          reader = openReader(input, encoding);  // The inputStream assumed to be at the start of the
                                                 // actual content.
        }

        contentType = "text/html";

        // Create the document.
        document = createDocument(contentType, encoding, this.htmlMode);

        // Parse the document.
        if(reader != null && HtmlFilter.this.plainText)
        { StringBuilder text = new StringBuilder();
          char[] buffer = new char[4096];
          for(int n = reader.read(buffer); n != -1; n = reader.read(buffer)) text.append(buffer, 0, n);
          this.editorKit.read(new StringReader("<html><body><pre>" + HtmlEscaper.escapeHtml(text.toString()) + "</pre></body></html>"), document, 0);
        }
        else if(reader != null) {this.editorKit.read(reader, document, 0);}
      }
      finally { if(reader != null) reader.close(); }

      return document;
    }


    /**
    Create the document and editor kit, attaching the kit to the editor pane if there is one.
    @param contentType The mime type of the document.
    @param charset The character encoding of the stream.
    @param htmlMode Whether HTML mode is in effect.
    @return The new document.
    */
    protected Document createDocument(String contentType, String charset, boolean htmlMode) throws MalformedURLException
    { EditorKit kit = null;

      final boolean simpleMode = this.sourceDocument.isOptionSet(DocumentParameters.SIMPLE_FORMAT) && this.sourceDocument.isOptionSet(DocumentParameters.SIMPLE_FORMAT_SUPPORTED);

  // Replaces the kit chosen in initialize with a fresh one of the same kind for each parsed
  // document.
  if(htmlMode){this.editorKit  = new lorvarix.filter.email.HtmlEmailEditorKit(this.emailSettings, simpleMode, this.messageId, this.margin, htmlMode);} else {this.editorKit = new lorvarix.filter.email.PageableHtmlEditorKit(this.emailSettings, simpleMode, this.messageId, this.margin, htmlMode);}
      if(this.editorPane != null) this.editorPane.setEditorKit(this.editorKit);

      final lorvarix.filter.email.HtmlEmailDocument javaDoc = (lorvarix.filter.email.HtmlEmailDocument) this.editorKit.createDefaultDocument();
      javaDoc.putProperty("content-type", contentType);
      javaDoc.putProperty("stream", charset);
      // Swing's HTML reader honours this property, so a charset in a meta tag cannot interrupt
      // parsing with a ChangedCharSetException; the decoding chosen here stands.
      javaDoc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
      // The file's own location (a URL, or a local path) is the document's base: relative images
      // and style sheets resolve against it as in a browser.
      Object source = this.sourceDocument.getCurrentSource();
      if(source != null)
      { try { javaDoc.setBase(new URL(source.toString())); }
        catch(MalformedURLException e) { javaDoc.setBase(new File(source.toString()).toURI().toURL()); }
      }



      // Return the html document.
      return javaDoc;
    }

    /**
    Verify that the charset is known, and if not remove backed-off substrings until we find a
    recognisable charset or fail.  Fall back on ISO-8859-1 as a last resort.
    @param charsetName The name of the character encoding.
    */
    private String resolveCharset(String charsetName)
    { String encoding = charsetName;
      boolean canUse = false;

      // The check only asks whether the JVM knows the name; the encoded bytes are discarded.
      try
      { "test".getBytes(encoding);  // Ignore the result, verify that the encoding is known.
        canUse = true;
      }
      catch(UnsupportedEncodingException ex)
      { if(jiLogManager.isTrace(5)) jiLogManager.logTraceStackTrace(this.messageId, ex);
        if(jiLogManager.isTrace(30)) jiLogManager.logText(this.messageId,
          "Unsupported character encoding:  " + charsetName);
      }

      // If the name doesn't work, back off by removing substrings delimited by '-' characters.
      if(!canUse && encoding.indexOf("ISO") == 0 && encoding.indexOf("-") != -1)
      { int hyphen = encoding.lastIndexOf('-');
        while(!canUse && hyphen != -1)
        { encoding = encoding.substring(0, hyphen);
          try { "test".getBytes(encoding); canUse = true; // Ignore the result, verify that the encoding is known.
                if(jiLogManager.isTrace(30))
                  jiLogManager.logText(this.messageId, "Fallback encoding of " + encoding + " used.");
          }
          catch(UnsupportedEncodingException ue) { hyphen = encoding.lastIndexOf('-'); }
        }
      }

      // If all else fails, use ISO-8859-1.
      if(!canUse)
      { encoding = "ISO-8859-1";
        if(jiLogManager.isTrace(30))
          jiLogManager.logText(this.messageId, "Default encoding of " + encoding + " used.");
      }

      return encoding;
    }

    /**
    Sniff the document for a known byte order mark and position the input after it.
    @param input The document to sniff.
    @return The charset name matching the byte order mark found.
    @exception Exception If an I/O error occurred.
    */
    private String sniffCharset(final FileHandle input) throws Exception
    { int charsetPosition = 5;
      input.seek(0L);
      final byte[] head = new byte[4];
      // Only four bytes are compared, so no mark in boms may be longer than four.
      input.read(head);
      int i = 0;

      // The first entry that matches wins, so a mark that is a prefix of another must come after
      // it in the table.
      while(charsetPosition == 5 && i < lorvarix.filter.email.MessageConstants.boms.length)
      { int j = 0;
        final byte[] bom = lorvarix.filter.email.MessageConstants.boms[i];
        while(j < bom.length && head[j] == bom[j]) j++;
        if(j == bom.length) charsetPosition = i;
        i++;
      }

      // Positioning just past the mark keeps it out of the decoded text; with no mark reading
      // starts at byte 0.
      if(charsetPosition != 5)
        input.seek((long) lorvarix.filter.email.MessageConstants.boms[charsetPosition].length);
      else input.seek(0L);

      return lorvarix.filter.email.MessageConstants.charsetNames[charsetPosition];
    }

    /**
    Work out the character encoding of the document.
    @param input The document stream.
    */
    protected String getCharset(final FileHandle input) throws Exception
    { String charset = sniffCharset(input);

      if(charset == null && "unicode".equalsIgnoreCase(charset)) charset = "ISO-8859-1";

      return charset;
    }

    /**
    Opens a reader on an input stream.
    @param input The document stream.
    @param encoding The character encoding to use.
    @return The open input stream reader.
    @exception Exception if an I/O error occurred.
    @exception UnsupportedEncodingException if the encoding is invalid.
    */
    protected InputStreamReader openReader(FileHandle input, String encoding) throws Exception, UnsupportedEncodingException
    { InputStreamReader inputStreamReader;  // The reading mechanism.

      // A null encoding means the platform default charset; a named one goes through
      // resolveCharset first.
      if(encoding == null)
      { final SourceInputStream sourceInputStream = new SourceInputStream(input);

        // Remove the XML header if requested.
        if(this.sourceDocument.isOptionSet(DocumentParameters.STRIP_XML_HEADER))
        { final XmlHeaderStream nullStream = new XmlHeaderStream(sourceInputStream);
          inputStreamReader = new InputStreamReader(nullStream);  // Platform default encoding.
        }
        else inputStreamReader = new InputStreamReader(sourceInputStream);  // Platform default encoding.
      }
      else
      { final SourceInputStream sourceInputStream = new SourceInputStream(input);
        if(this.sourceDocument.isOptionSet(DocumentParameters.STRIP_XML_HEADER))
        { final XmlHeaderStream nullStream = new XmlHeaderStream(sourceInputStream);
          inputStreamReader = new InputStreamReader(nullStream, resolveCharset(encoding));
        }
        else inputStreamReader = new InputStreamReader(sourceInputStream, resolveCharset(encoding));
      }

      return inputStreamReader;
    }

    /**
     * Wraps the content stream when STRIP_XML_HEADER is enabled and edits bytes in place as they
     * are read; the count returned is always that of the underlying read.
     */
    private class XmlHeaderStream extends FilterInputStream
    { byte[] xml_l;
      byte[] xml_u;
      int matchPos = 0;
      boolean used = false;
      protected XmlHeaderStream(InputStream in)
      { super(in);
        // Both spellings are kept so each later position can match either case.
        try { this.xml_l = "<?xml".getBytes("UTF-8"); this.xml_u = "<?XML".getBytes("UTF-8"); }
        catch(UnsupportedEncodingException ex) { jiLogManager.handleException(MessageLayout.this.messageId, ex); }
      }

      @Override
      public int read(byte[] b, int off, int len) throws IOException
      { int result = super.read(b, off, len);
        boolean match = false;

        // At end of stream result is -1 and the loop body is skipped.
        for(int i = off; i < off + result; i++)
        { if(b[i] == this.xml_l[0] || this.matchPos != 0)
          { match = true;

            for(int j = 1; j < this.xml_l.length - this.matchPos; j++)
            { if(off + result > i + j && this.xml_l.length > j + this.matchPos)
              { if(b[i + j] == this.xml_l[j + this.matchPos] || b[i + j] == this.xml_u[j + this.matchPos])
                { if(match && j + this.matchPos == this.xml_l.length - 1)
                  { b[i + 1 - this.matchPos] = b[i + 2 - this.matchPos];
                    b[i + 2 - this.matchPos] = b[i + 3 - this.matchPos];
                    b[i + 3 - this.matchPos] = b[i + 4 - this.matchPos];
                    b[i + 4 - this.matchPos] = b[i + 1 - this.matchPos];
                    this.matchPos = 0;
                  }
                }
                else
                { match = false;
                  if(b[i + j] == 0) this.matchPos += j;
                  else this.matchPos = 0;
                  break;
                }
              }
              else
              { this.matchPos += j;  // Partial match at the end of the buffer.
                break;
              }
            }
          }

          if(this.matchPos > 1) i += this.matchPos - 1;  // Skip over the matched pattern.
        }

        return result;
      }
    }


    /**
    Insert a document into the editor pane.
    @param document New document.
    */
    protected synchronized void applyDocument(Document document, CompletionListener listener)
    { if(this.editorPane == null) return;

      if(jiLogManager.isTrace(30)) jiLogManager.logText(this.messageId, "Laying out message content.");

      this.editorPane.setDocument(document);
      this.editorPane.setEditable(false);  // Needs to happen after putting in the doc.

      // contentSet is set only after the document is installed.
      this.contentSet = true;
      if(jiLogManager.isTrace(30)) jiLogManager.logText(this.messageId, "Message layout completed.");
    }

    /**
     * Blocks until the panel reports validation, so the size reflects the finished layout.
     */
    public int measureWidth(int pageNumber)
    { this.hostPanel.waitForValidate();  // Wait for layout to complete.

      // In HTML mode the whole pane is one page, so pageNumber is ignored.
      if(this.htmlMode) return this.editorPane.getWidth();
      else return ((PagedEditorPane) this.editorPane).widthFor(pageNumber - 1);
    }

    public int measureHeight(int pageNumber)
    { this.hostPanel.waitForValidate();  // Wait for layout to complete.

      if(this.htmlMode) return this.editorPane.getHeight();
      else return ((PagedEditorPane) this.editorPane).heightFor(pageNumber - 1);
    }

    /** The page's text and the boxes of its characters, as renderPages paints the page. */
    public void readPageText(PageImage pageImage) throws Exception
    { lorvarix.filter.email.pageable.PageableEditorPane.readPageText(this.editorPane, this.htmlMode ? -1 : pageImage.pageNumber - 1, this.scale, pageImage);
    }

    /** Free resources. */
    public synchronized void release(PageImage pageImage)
    { cancel();
      if(this.htmlMode)
      { if(this.editorKit instanceof lorvarix.filter.email.HtmlEmailEditorKit) ((lorvarix.filter.email.PageRenderer) this.editorKit).reset();
      }
      else if(this.editorKit instanceof lorvarix.filter.email.PageRenderer) ((lorvarix.filter.email.PageRenderer) this.editorKit).reset();

      // After this contentSet is false, so renderPages on this layout throws
      // IllegalStateException.
      this.editorKit = null;
      this.editorPane = null;
      this.pageFormatter = null;
      this.contentSet = false;
      this.sourceDocument = null;
    }


    /**
    Render the laid out content into the image source.

    @param mimeType The mime type of output data.
    @param imageSource Destination for the rendered page data.
    @param pageImage A representation of the page.
    @param listener Listener for progress events.
    @exception Exception If something goes wrong.
    */
    public void renderPages(String mimeType, final ImageSource imageSource, final PageImage pageImage,
    final CompletionListener listener, DocumentViewer document, boolean isPrinting) throws Exception
    { if(this.contentSet) this.renderStrips(mimeType, imageSource, pageImage, listener, document, this.htmlMode, isPrinting);
      else throw new IllegalStateException("content not set");
    }

    private void renderStrips(String mimeType, final ImageSource imageSource, final PageImage pageImage,
    final CompletionListener listener, DocumentViewer document, boolean htmlMode, boolean isPrinting) throws Exception
    { // Get the width, and work out how high we can make the buffered images.
      // Each strip buffer is held to about 2 MiB at 4 bytes a pixel: 0x200000 / (597 * 4 * 2.78)
      // gives 316 rows. Width and scale must be positive for the division to be defined.
      final int maxStripHeight = 0x200000 / (int) (pageImage.width * 4 * this.scale);
      double adjustmentFactor = 0;
      double adjustmentInterval = 0;
      int adjustedStrips = 0;
      int currentY = 0;  // Y position at which each strip starts.
      int stripHeight = maxStripHeight;
      // Clamped to between one row and the page height.
      if(stripHeight < 1) stripHeight = 1;
      else if(stripHeight > pageImage.height) stripHeight = pageImage.height;
      // Scaled heights truncate: 316 rows at 2.78 give 877 pixels.
      int scaledStripHeight = (int) (stripHeight * this.scale);
      // Counts full strips only; 842 / 316 gives 2, and the 210-row remainder adds a third strip
      // below.
      int numberOfStrips = pageImage.height / stripHeight;

      // Progress percentage per strip.
      final double progressFactor = 100.0 / (double) numberOfStrips;

      // Create an event we'll send to the progress listener
      final Event2 progressEvent = new Event2(this, 4, "0");

      // Sum of truncated strip heights, which can fall short of the scaled page height.
      int totalMaxHeight = numberOfStrips * scaledStripHeight;

      // If there is a remainder after the full strips, add a strip to the total scaled height.
      if(pageImage.height % stripHeight != 0)
      { int singleStripLength = (int) ((pageImage.height - (numberOfStrips * stripHeight)) * this.scale);
        totalMaxHeight += singleStripLength;
        numberOfStrips++;
      }

      // If extra lines are required, increase the maximum strip height.
      if(totalMaxHeight < pageImage.getScaledHeight())
      { scaledStripHeight++;
        adjustmentInterval = (double) (totalMaxHeight + numberOfStrips - pageImage.getScaledHeight()) / numberOfStrips;
      }
      // Cancellation before allocation returns without touching the target.
      if(this.cancelFlag.getValue()) return;
      // One buffer sized for the tallest band is reused for every strip.
      BufferedImage stripRenderer = new BufferedImage(pageImage.getScaledWidth(), scaledStripHeight, BufferedImage.TYPE_INT_RGB);
      final Graphics2D g2d = stripRenderer.createGraphics();
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);

      // Drawing happens in page units; the scale maps them to image pixels.
      g2d.scale(this.scale, this.scale);

      imageSource.setOption(4, false);
      imageSource.setSize(pageImage.getScaledWidth(), pageImage.getScaledHeight());

      final BandRenderer br = new BandRenderer(this.messageId, document, pageImage, null, stripRenderer.getSource(), 0, 0, pageImage.getScaledWidth(), pageImage.getScaledHeight(), 0, imageSource, 1);
      // Progressive output only when printing and the page asks for it.
      br.setProgressive(isPrinting && pageImage.progressive);

      int x = 0;

      try
      { for(int strip = 0; strip < numberOfStrips && !this.cancelFlag.getValue(); strip++)
        { br.startBand();

          // Render the strip in Graphics2D format.
          g2d.setClip(0, currentY, pageImage.width, stripHeight);
          g2d.setColor(Color.white);
          g2d.fillRect(0, currentY, pageImage.width, stripHeight);

          // The whole pane is printed for each strip; the clip keeps only this strip's rows.
          if(htmlMode) this.editorPane.print(g2d);
          else
          { // Draw the strip, passing in the zero-based page index.
            ((PagedEditorPane) this.editorPane).print(g2d, ((PagedEditorPane) this.editorPane).getPageFormat(pageImage.pageNumber - 1), pageImage.pageNumber - 1);
          }

          // Write the current strip to the ImageSource.
          final boolean writeAck = br.renderBand(0L, true);
          progressEvent.setText(Integer.toString((int)(strip * progressFactor)));
          // Progress is reported only when a listener was given.
          if(listener != null) listener.onCompletion(progressEvent);
          if(writeAck)
          { // The band status is queried but not acted upon.
            if((br.getStatus() | ImageObserver.ERROR) == ImageObserver.ERROR) { }
            else if((br.getStatus() | ImageObserver.ABORT) == ImageObserver.ABORT) { }
          }

          // The translation moves the next strip's page rows to the buffer origin, so the same
          // buffer is filled again from row 0.
          currentY += stripHeight;
          g2d.translate(0, -stripHeight);  // Find the next strip.

          // Drop a line from the band when the adjustment requires it.
          if(adjustmentInterval > 0 && (int) adjustmentFactor > (int) (adjustmentFactor - adjustmentInterval))
          { br.nextBand(0, scaledStripHeight - 1);
            adjustedStrips++;
          }
          else br.nextBand(0, scaledStripHeight);

          if(currentY + stripHeight > pageImage.height && strip + 1 < numberOfStrips)
          { int lastStripHeight = stripHeight;
          }

          adjustmentFactor += adjustmentInterval;
        }

        // Call the finish for the image renderer.
        if(br.finish()) pageImage.bitsPerPixel = 24;
      }
      catch(final Exception ex) { jiLogManager.logTraceStackTrace(this.messageId, ex); throw ex; }
      finally
      { if(stripRenderer != null) { stripRenderer.flush(); stripRenderer = null; }
        if(br != null) { br.dispose(); }
        // The target is finished only for colour pages; loadImage sets 24 bits per pixel before
        // rendering.
        if(pageImage.bitsPerPixel > 1) { imageSource.finish(); }
        if(stripRenderer != null) { stripRenderer.flush(); }
      }
    }

    /**
    Set the print scaling factor.
    @param scaleFactor Scaling factor.
    */
    public void setScale(final double scaleFactor)
    { this.scale = scaleFactor;}

    /** Return the number of pages. */
    public int getPageCount()
    { return this.editorPane == null || this.htmlMode == true ? 1 : ((PagedEditorPane) this.editorPane).getNumberOfPages();
    }

    /** Custom pageable editor pane.  This is an integral part of the layout model. */
    protected class PagedEditorPane extends lorvarix.filter.email.pageable.PageableEditorPane
    { public PagedEditorPane(final DocumentViewer sourceDocument, final PageFormat pageFormat)
      { super(pageFormat);
        // Runs during initialize before the editor kit is chosen, so the kit follows the flag read
        // here.
        MessageLayout.this.htmlMode = sourceDocument.isOptionSet(DocumentParameters.HTML_MODE);
      }

      @Override
      protected EditorKit createDefaultEditorKit()
      { return super.createDefaultEditorKit();
      }

      public int widthFor(int pageIndex)
      { return this.getEditorKit() instanceof lorvarix.filter.email.PageRenderer ? ((lorvarix.filter.email.PageRenderer) this.getEditorKit()).getPageStart(pageIndex) : super.getWidth();
      }

      /**
       * While the kit's rendering is incomplete the height is the page's end position; once
       * complete, the full pane height.
       */
      public int heightFor(int pageIndex)
      { return this.getEditorKit() instanceof lorvarix.filter.email.PageRenderer ? ((lorvarix.filter.email.PageRenderer) this.getEditorKit()).isComplete() ? super.getHeight() : ((lorvarix.filter.email.PageRenderer) this.getEditorKit()).getPageEnd(pageIndex) : super.getHeight();
      }
    }
  }
}
