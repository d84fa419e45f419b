package ji.filter;

import java.awt.Dimension;

import app.awt.ObjectList;
import app.document.DocumentViewer;
import app.image.ImageParams;
import app.image.ImageSource;
import app.image.PageImage;
import ji.fileio.FileHandle;
import ji.v1event.CompletionListener;

/**
 * FilterRequest - all the information passed to the filter when a document conversion request is issued.
 *
 **/
public class FilterRequest
{ /** The source object of the input. */
  /**
   * Fields are public and mutable; filters write back into a request, as HtmlFilter.renderPages
   * sets result and mimeType.
   */
  public Object source;
  
  /** A FileHandle representation of the input. */
  public FileHandle input;
  
  /** Destination for the document image data. */
  public ImageSource imageTarget;
  
  /** The resulting PageImage object. */
  public PageImage result;
  
  /** Name of the input file. */
  public String name;
  
  /** Description for the input file. */
  public String description;
  
  /** The listeners for progress and error events. */
  public CompletionListener listener;
  
  /** The page number. */
  public int pageNumber;
  
  /** Flag indicating whether to send events to the listener. */
  public boolean sendEvents;

  /** Message Format. */
  public int mode = 0;
  
  /** Paper size used by filters. */
  public Dimension pageSize = null;
  
  /** Paper rotation. */
  public int rotation = 0;
  
  /** Mime type to use if known. */
  public String mimeType;
  
  /** Charset name to use if known. */
  public String charsetName;
  
  /** The document being processed. */
  public DocumentViewer document;
  
  /** Flag indicating that this operation should be enabled. */
  public boolean enabled = false;
  
  /** Printing flag. */
  public boolean printing;
  
  /** Full-page flag. */
  public boolean fullPage;
  
  /** Requested width. */
  public int width;
  
  /** Requested height. */
  public int height;
  
  /** Required by logging framework. */
  public String logSource;
  
  /** Flag indicating whether or not to use caches. */
  public boolean useCache = true;

  /** Flag indicating strict validation should be used when attempting document detection. */
  public boolean strict = false;
    
  /** Label of the request. */
  public String label = null;

  /** Image parameters. */
  public ImageParams imageCache = null;
  
  /** Graphics device list. */
  public ObjectList graphicsDevice = null;
  
  /** Flag indicating whether this request should cause cropping. */
  public boolean cropped = false;
  
  /** Whether or not the request will result in interlaced image data being returned. */
  public boolean interlaced;
  
  /**
   * Create a new FilterRequest instance - all parameters here.
   *
   * @param source the source object.
   * @param input FileHandle containing a representation of the input file.
   * @param name name of the input file.
   * @param description description of the input file.
   * @param listener listener for progress and error events.
   * @param pageNumber page number.
   * @param sendEvents flag indicating whether to send events to the progress listener.
   * @param mimeType mimeType to use if known.
   * @param charsetName charsetName to use if known.
   * @param document the document.
   * @param fullPage full-page flag.
   * @param width requested width.
   * @param height requested height.
   * @param logSource required by logging framework.
   * @param mode message format.
   * @param pageSize paper size.
   * @param printing printing flag.
   * @param enabled enabled flag.
   * @param useCache whether to use caches.
   * @param imageCache image parameters.
   * @param graphicsDevice graphics device list.
   * @param imageTarget destination for the image data.
   * @param cropped cropping flag.
   * @param strict if true then apply strict validation when detecting document type.
   * @param nInterlaced whether or not the request will result in interlaced image data being returned.
   */
   
  public FilterRequest(Object source, FileHandle input, String name, String description, CompletionListener listener, int pageNumber, boolean sendEvents, String mimeType, String charsetName, DocumentViewer document, boolean fullPage, int width, int height, String logSource, int mode, Dimension pageSize, boolean printing, boolean enabled, boolean useCache, ImageParams imageCache, ObjectList graphicsDevice, ImageSource imageTarget, boolean cropped, boolean strict, boolean nInterlaced)
  { this.source = source;
    // Every argument is stored as given, with no checks; document must be non-null before
    // isDocumentReady is called.
    this.input = input;
    this.name = name;
    this.description = description;
    this.listener = listener;
    this.pageNumber = pageNumber;
    this.sendEvents = sendEvents;
    this.mimeType = mimeType;
    this.charsetName = charsetName;
    this.document = document;
    this.fullPage = fullPage;
    this.width = width;
    this.height = height;
    this.logSource = logSource;
    // HtmlFilter treats mode 6 specially: full-page requests then lay out at 200 rather than at
    // the screen resolution.
    this.mode = mode;
    // pageSize is a mutable Dimension stored by reference, so later changes by the caller are seen
    // through this request.
    this.pageSize = pageSize;
    this.printing = printing;
    this.enabled = enabled;
    this.useCache = useCache;
    this.imageCache = imageCache;
    this.graphicsDevice = graphicsDevice;
    this.imageTarget = imageTarget;
    this.cropped = cropped;
    this.strict = strict;
    // The shorter constructors chain here with interlaced false and, one level further, strict
    // false.
    this.interlaced = nInterlaced;
  }

  /**
   * Create a new FilterRequest instance that is not interlaced.
   */
   
  public FilterRequest(Object source, FileHandle input, String name, String description, CompletionListener listener, int pageNumber, boolean sendEvents, String mimeType, String charsetName, DocumentViewer document, boolean fullPage, int width, int height, String logSource, int mode, Dimension pageSize, boolean printing, boolean enabled, boolean useCache, ImageParams imageCache, ObjectList graphicsDevice, ImageSource imageTarget, boolean cropped, boolean strict)
  { this(source, input, name, description, listener, pageNumber, sendEvents, mimeType, charsetName, document, fullPage, width, height, logSource, mode, pageSize, printing, enabled, useCache, imageCache, graphicsDevice, imageTarget, cropped, strict, false);
  }

  /**
   * Create a new FilterRequest instance without strict validation.
   */
   
  public FilterRequest(Object source, FileHandle input, String name, String description, CompletionListener listener, int pageNumber, boolean sendEvents, String mimeType, String charsetName, DocumentViewer document, boolean fullPage, int width, int height, String logSource, int mode, Dimension pageSize, boolean printing, boolean enabled, boolean useCache, ImageParams imageCache, ObjectList graphicsDevice, ImageSource imageTarget, boolean cropped)
  { this(source, input, name, description, listener, pageNumber, sendEvents, mimeType, charsetName, document, fullPage, width, height, logSource, mode, pageSize, printing, enabled, useCache, imageCache, graphicsDevice, imageTarget, cropped, false);
  }

  /**
   * Create a new FilterRequest instance for an existing page image.
   *
   * @param input representation of the input.
   * @param imageTarget destination for the image data.
   * @param result the resulting PageImage object, may be null.
   * @param document the document.
   * @param listener listeners for errors and events.
   * @param fullPage full-page flag.
   * @param width requested width.
   * @param height requested height.
   * @param logSource required by logging framework.
   * @param mode message format.
   * @param pageSize paper size.
   * @param printing printing flag.
   * @param enabled enabled flag.
   * @param useCache whether to use caches.
   */
  public FilterRequest(FileHandle input, ImageSource imageTarget, PageImage result, DocumentViewer document, CompletionListener listener, boolean fullPage, int width, int height, String logSource, int mode, Dimension pageSize, boolean printing, boolean enabled, boolean useCache)
  { this.input = input;
    // This constructor leaves source, name, description, sendEvents, mimeType, charsetName,
    // strict, cropped, interlaced, imageCache and graphicsDevice at their defaults.
    this.imageTarget = imageTarget;
    this.result = result;
    this.document = document;
    this.listener = listener;
    this.fullPage = fullPage;
    this.width = width;
    this.height = height;
    this.logSource = logSource;
    
    // pageNumber is taken from the existing image; without one it stays 0.
    if(result != null) pageNumber = result.pageNumber;
    this.mode = mode;
    this.pageSize = pageSize;
    this.printing = printing;
    this.enabled = enabled;
    this.useCache = useCache;
  }
  
  /** Return whether the document is in overlay mode. */
  public final boolean isDocumentReady()
  { return this.document.hasOverlayMode();
  }
  
  /** Return the logging source. */
  public final String getLogSource()
  { return this.logSource;
  }

}
