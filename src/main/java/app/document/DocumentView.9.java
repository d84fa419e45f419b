package app.document;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import app.annotate.Annotation;
import app.annotate.AnnotationSet;
import app.annotate.AnnotationSettings;
import app.awt.LoggingThread;
import app.awt.ObjectList;
import ji.filter.DocumentSource;
import ji.filter.FilterFactory;
import ji.filter.ScaleFilter;
import ji.filter.SourceFilter;
import app.font.FontSpec;
import app.image.ImageParams;
import app.image.PageImage;
import app.image.Tile;
import image.api.ImageViewer;
import ji.fileio.FileHandle;
import app.net.ConnectionLoader;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.MimeTypes;
import app.util.SyncBoolean;
import app.util.UrlFragment;
import app.util.UrlQuery;
import ji.v1base.BasePanel;
import ji.v1event.ActionHandlerListener;
import ji.v1event.BurnerListener;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.DispatchListener;
import ji.v1event.LoadListener;
import ji.v1event.NavigationListener;
import ji.v1event.StateListener;

import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

public class DocumentView extends BasePanel implements CompletionListener, ActionHandlerListener, StateListener, ClipListener, ActionListener, DispatchListener, NavigationListener {
	public Object source = null;
	private Tile[] pageImages = null;
	public FileHandle reader = null;
	public FileHandle writer = null;
	
	public DocumentSource filter = null;
	public DocumentSource secondaryFilter = null;
	public static FileHandle sharedStream = null;
	
	public ObjectList mainPanel;
	public boolean ready = false;
	public Object[] arguments = null;
	
	private boolean busy3 = false;
	private boolean modified = false;
	private boolean cancelled2 = false;
	private int pageCount;
	private int currentPage;
	private int defaultSpacing = 30;
	private ImageViewer renderer = null;
	private DocumentState overlay = null;
	private ToolbarPanel toolbar = null;
	private int currentPage2 = -1;
	private ObjectList toolbar2;
	
	private ObjectList scrollPane;
	
	private boolean closeRequested = false;
	
	private boolean cancelled = false;
	private String jobName = null;
	private boolean antialias = false;
	private boolean animating = false;
	private LoggingThread backgroundTask = null;
	private DocumentView.Task controller3 = null;
	private boolean centred = false;
	private DocumentViewer settings = null;
	private boolean annotating = false;
	private Object lastResult = null;
	private Object[] customArray = null;
	private String pendingName = null;
	public String documentName = null;
	private PageImage currentImage = null;
	private boolean antialias2 = false;
	private boolean needsRedraw = false;
	private boolean hasContent = false;
	private Dimension pageSize = null;
	private int zoomLevel = 0;
	private boolean fitWidth2 = false;
	private DocumentSource filter2 = null;
	private DocumentSource filter3 = null;
	private PageImage currentRenderer = null;
	private PageImage currentImage2 = null;
	private PageImage cachedImage = null;
	private boolean enabled = true;
	private boolean visible = true;
	private boolean[] pageFlags = null;
	private String customMeta = null;
	private String documentAuthor = null;
	String fileName = null;
	Object cachedPage = null;
	Object cachedData = null;
	Object[] cachedArgs = null;
	Object[] cachedList = null;
	String cachedKey = null;
	boolean busyFlag = false;
	boolean pendingFlag = false;
	
	private class NamedTask extends LoggingThread {

		String name = null;
		public NamedTask(String name, Runnable r) {
			super(name, r);
			this.name = name;
			
		}
		/**
		 * True only when the second flag from initWheelHelper for this thread's name is set.
		 */
		public boolean isReady() {
			if(GeneralUtil.isSecondFlagSet(DocumentViewer.initWheelHelper(this.name))) {
				return true;
			}
			return false;
		}
	}
	
	class RenderLoop implements Runnable {
		private SyncBoolean lock = new SyncBoolean(true, false);
		public void run() {
			
			boolean alreadyRunning = false;
			try {
			synchronized(this.lock) {
				// Only one pass runs at a time. A second caller that finds the flag already set
				// returns at once and must not clear it, which is why alreadyRunning guards the
				// outer finally.
				if(this.lock.getValue()) { alreadyRunning = true; return; }
				this.lock.setValue(true);
			}
			
				
			try {
				beginLayoutPass();
						
				// Polls for as long as busyLock2 is held, cancelled3 is false and the view reports
				// busy, and re-lays out only when a resize is detected.
				while(busyLock2.getValue() && !cancelled3 && isBusy3()) {
					StringUtil.sleepWithLog(35, 130, documentName);
					layoutIfResized();
				}
				
		
			}
			catch (Exception e) {
				return;
			}
			finally {
				// endLayoutPass runs on every exit, including an exception or a loop cancelled
				// part way, so each beginLayoutPass is always paired with one end.
				endLayoutPass();
			}
			
			}
			finally {
				// The flag is released only by the run that set it. A rejected caller leaves it
				// alone so that the active loop keeps its claim.
				if(!alreadyRunning) this.lock.setValue(false);
			}
		}
		
		public boolean isRunning() {
			return this.lock.getValue();
		}
	}
	
	
	private interface Task extends Runnable {
		void start2();
		void finish();
	}
	
	class RefreshTask implements Runnable {
		boolean pending = false;
		public void requestRedraw() {
			this.pending = true;
		}
		
		public void run() {
			try {
				// Setting pending before the loop makes it run at least once. A requestRedraw call
				// made during a pass sets the flag again and causes one more pass, so several
				// requests made while a pass runs are folded into one extra pass.
				this.pending = true;
				// stopRequested ends the loop even when a redraw is still pending.
				while(this.pending && !stopRequested) {
					this.pending = false;
					refreshLayoutAuto();
					
					DocumentView.this.setGenerateEnabled(true);
					generate();
				}
			}
			catch (Exception e) {
				jiLogManager.handleException(documentName, e);
			}
			finally {
				// refresher is cleared on every exit, including after a logged exception, so a new
				// RefreshTask can be started later.
				refresher = null;
			}
		}
	}
	
		
		private class Flags {
			public boolean flagOne = false;
			public boolean done = false;
		}
		
		
	
		/**
		 * Returns the input url unchanged unless a streamer is configured, a client licence is
		 * valid and the documentStream switch is on. A null result from buildStreamerUrl also
		 * leaves the original url in place.
		 */
		private static URL applyStreamer(URL url, int page, boolean displayPage, boolean resource, String documentName, boolean traceNet) {
			String streamer = DocumentParameters.lookup(documentName, DocumentParameters.streamerUrlKey);
			if(!GeneralUtil.isEmpty(streamer)) {
				if(Environment.isLicensed(documentName)) {
					if(DocumentParameters.forSource(documentName).isEnabled( DocumentParameters.documentStreamSwitch )) {
						URL direct = buildStreamerUrl(streamer, url, page, displayPage, resource, documentName, traceNet);
						if(direct != null) {
							if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "streamerURL result: " + direct);
							//use the new streaming URL as document fetch source
							url = direct;
						}
					}
					else {
						if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "Not processing streamerURL, disabled by documentStream switch");
					}
				}
				else {
					jiLogManager.logText(documentName, "Streaming is only available with a valid client side license");
				}
				
			}
			return url;
		}
		
		// Whether the URL is a streamer URL that requests a page rather than a resource.
		public static boolean isPageUrl(URL url, String documentName) {
			return isSameDocument(url, documentName)
					&& url.toString().indexOf("page=") != -1
					&& url.toString().indexOf("resource=") == -1
					&& url.toString().indexOf("sresource=") == -1;
		}
		
		// Whether the URL points at the configured streamer, comparing protocol, host, port and path but not the query.
		public static boolean isSameDocument(URL url, String documentName) {
			try {
				DocumentParameters parameters = DocumentParameters.forSource(documentName);
				String streamerUrl = parameters.getSetting(DocumentParameters.streamerUrlKey);
				if(GeneralUtil.isEmpty(streamerUrl)) { return false; }
				
				
				URL streamerDocumentUrl = url;
				URL original = new URL(streamerUrl);
				// Only protocol, host, port and path are compared; the query is ignored.
				// URL.getPort returns -1 when no port is written, so the same server written with
				// and without its default port does not count as a match.
				if(
						streamerDocumentUrl.getProtocol().equals(original.getProtocol())
						&& streamerDocumentUrl.getHost().equals(original.getHost())
						&& streamerDocumentUrl.getPort() == original.getPort()
						&& streamerDocumentUrl.getPath().equals(original.getPath())
					) {
						return true;
				}
				return false;
			}
			catch(Exception e) {
				// A malformed streamer setting or a null url ends up here and is reported as not a
				// streamer URL.
				jiLogManager.handleException(documentName, e);
				return false;
			}
		}
		
		public static String stripQuery(String documentName) {
			try {
				DocumentParameters parameters = DocumentParameters.forSource(documentName);
				String streamerUrl = parameters.getSetting(DocumentParameters.streamerUrlKey);
				if(GeneralUtil.isEmpty(streamerUrl)) { return ""; }
				
				int index = streamerUrl.lastIndexOf('?');
				if(index > -1) {
					// Set the value to only part before ?
					streamerUrl = streamerUrl.substring(0, index);
				}
				return streamerUrl;
			}
			catch(Exception e) {
				jiLogManager.handleException(documentName, e);
				return "";
			}
		}
		
		public static URL getOriginalUrl(URL streamedUrl, String documentName) {
			return buildOriginalUrl(streamedUrl, documentName, false);
		}
		
		/**
		 * Reverses buildStreamerUrl: it recovers the document URL from the prefix parameter.
		 * Returns null for a non-streamer URL, a missing prefix, a missing original or a malformed
		 * result.
		 */
		public static URL buildOriginalUrl(URL streamedUrl, String documentName, boolean showPage) {
			if(isSameDocument(streamedUrl, documentName)) {
				// This is a streamer url, so handle with that in mind
				DocumentParameters parameters = DocumentParameters.forSource(documentName);
				String streamerPrefix = parameters.getSetting( DocumentParameters.streamerPrefixKey );
				
				if(!GeneralUtil.isEmpty(streamerPrefix)) {
					String streamerParam = UrlQuery.getQueryParamOrEmpty(streamedUrl.toExternalForm(), streamerPrefix);
					String original = GeneralUtil.lookupBundle(streamerParam);
					
					int page = 0;
					if(showPage) {
						//get the page from the streamer url and set it to the fragment of the original url
						String pageString = UrlQuery.getQueryParamOrEmpty(streamedUrl.toExternalForm(), "page");
						page = GeneralUtil.parseIntOrDefault(pageString, 0);
					}
					
					String docUrlStripped = UrlQuery.removeQueryParam(streamedUrl.toExternalForm(), streamerPrefix); //rid of the external streamer url parameter
					String docUrlStripped2 = UrlQuery.removeQueryParam(docUrlStripped, "page"); //rid of the page parameter. 
					if(!GeneralUtil.isEmpty(original)) {
						try {
							// The page becomes a fragment only when showPage is set and the page
							// is above 0. For example, page=3 gives the original URL followed by
							// "#3"; a missing or unparsable page gives 0 and adds no fragment.
							if(page > 0) {
								original = original + "#" + page; 
							}
							return new URL(original);
						}
						catch(MalformedURLException ex) {
							if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "Unable to construct original doc URL");
							return null;
						}
					}
					else {
						if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "No original doc URL found");
					}
				}
				else {
					if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "Invalid " + DocumentParameters.streamerPrefixKey.describe() + " set");
				}
			}
			return null; 
		}
		
	
		/**
		 * Returns null when the streamer is not a valid URL, when the url already points at the
		 * streamer (so it is never wrapped twice), when no prefix key is configured, or when the
		 * result is malformed.
		 */
		public static URL buildStreamerUrl(String streamer, URL url, int page, boolean displayPage, boolean resource, String documentName, boolean traceNet) {
			if(GeneralUtil.isValidUrl(streamer)) {
				if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "streamerURL set: " + streamer);
				String fullUrl = streamer;
				if(!isSameDocument(url, documentName)) {
					String original = url.toExternalForm();
					
					// A resource request never carries a page parameter, even one already present
					// in the streamer URL.
					if(resource) {
						fullUrl = UrlQuery.removeQueryParam(fullUrl, "page");
					}
					else {
						// displayPage forces page 1, but a page number read from the document URL
						// below still overrides it.
						if(displayPage) {
							page = 1;
						}
						
						// a page number carried by the document URL itself takes precedence
						int pageNumber = GeneralUtil.pageNumberOf((Object) original, -1, documentName);
						if(pageNumber != -1) {
							page = pageNumber;
							original = UrlFragment.stripFragment(original);
						}
						if(page > -1) {
							if(UrlQuery.getQueryParam(fullUrl, "page") != null) {
								fullUrl = UrlQuery.removeQueryParam(fullUrl, "page");
							}
							fullUrl = UrlQuery.addQueryParam(fullUrl, "page", Integer.toString(page));
						}
					}
		
												
					DocumentParameters parameters = DocumentParameters.forSource(documentName);
					String streamerPrefix = parameters.getSetting( DocumentParameters.streamerPrefixKey );
					
					// The document URL is carried in the prefix parameter as produced by
					// lookupBundleAlt. buildOriginalUrl reads it back with lookupBundle.
					if(!GeneralUtil.isEmpty(streamerPrefix)) {
						fullUrl = UrlQuery.addQueryParam(fullUrl, streamerPrefix, GeneralUtil.lookupBundleAlt(original));
						try {
							URL streamed = new URL(fullUrl);
							return streamed;
						}
						catch(MalformedURLException ex) {
							if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "Unable to construct streamer URL");
							return null;
						}
					}
					else {
						if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "Invalid " + DocumentParameters.streamerPrefixKey.describe() + " set");
					}
				}
				else {
					if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "The URL " + url.toExternalForm() + " already appears to have the streamerURL prefixed - not processing URL");
				}
			}
			else {
				if(jiLogManager.isTraceNet()) jiLogManager.logText(documentName, "Invalid streamerURL set");
			}
			return null;
		}
		
		/**
		 * Null when the renderer is missing or fails to create its parameters, because both cases
		 * are caught.
		 */
		private final ImageParams getImageCache() {
			try {
				return this.renderer.createParams();
			}
			catch(Exception e) {
				return null;	
			}
		}
		

		/**
		 * A load happens only while the view is modified and cancelled2 is clear. Because loadPage
		 * sets cancelled2, later calls do nothing until cancelled2 is cleared again.
		 */
		private final void renderPage(int frameIndex) {
			boolean useCounter = ((!this.cancelled2) && this.modified);
			if(useCounter) {
				loadPage(frameIndex, this.fileName, getPageCount(), this.cachedPage, this.cachedArgs, this.cachedData, this.customArray, this.settings, this.busyFlag, this.cachedKey, getCurrentImage(), this.antialias);
			}
		}
		
		
		/**
		 * Does nothing when there is no overlay. The first branch fetches the source itself; the
		 * second fetches a page object, which comes from the renderer when fitWidth2 is set.
		 */
		private final void loadPage(int frameIndex, String fileName, int page, Object source, Object[] args, Object pageObject, Object[] pageList, DocumentViewer listener, boolean augment, String docName, PageImage imageSpec, boolean keepTransform) {
			try {
				if(this.overlay!=null) {
					
					this.cancelled2 = true;
					
					Object pageObj = source;
					PageImage filter = null;
		
					this.overlay.setPage(this.zoomLevel, true);
				    this.overlay.setBusy(false);
				
					if(pageObject==null && !this.fitWidth2) {
			    		if(pageObj instanceof URL) {
			    			pageObj = resolveUrl((URL) pageObj, page, isSinglePageMode(), this.documentName, false);
			    		}
			        
		        		try {
		        			ObjectList entry = null;
		        		
		        			if(this.customMeta!=null) {
		        				entry = ConnectionLoader.lookupEntry(this.customMeta);
		        			}
					        
		        			// The existing writer is reused when it is already loaded, so a
		        			// repeated call does not fetch the same document again.
		        			boolean needsLoading = false;
		        			if(this.writer==null) {
		        				needsLoading = true;
		        			}
		        			else {
		        				if(!this.writer.isLoaded()) {
		        					needsLoading = true;
		        				}
		        			}
					        
		        			try {
					        
		        				if(needsLoading) {
		        					try {
		        						if(pageObj instanceof String) {
		        							this.pendingName = getActiveLoader().fetch((String) pageObj, getTitle5(), listener, this);
		        						}
		        						else {
		        							this.pendingName = getActiveLoader().fetch(2, (URL) pageObj, true, true, this.getTitle5(), this.getErrorText(), this.getStatusText(), true, listener, this, (LoadListener) this.renderer);
		        						}
		        					}
		        					catch (Exception e) {
		        						// On a failed fetch, pendingName holds the error
		        						// description and the writer is built from that text, so
		        						// rendering goes on with the error as content.
		        						this.pendingName = Environment.describeException(e, source, listener, this.documentName);
		        					}
		        					this.writer = new FileHandle(this.pendingName, false, false, 0, this.documentName);
		        				}
		        			}
		        			catch (Exception e) {
		        				e.printStackTrace();
		        			}
				      
		        			String filterName = imageSpec.format;
		        			
		        			ObjectList originalData = null;
		        			String originalmimetype = null;
		        			String originalfilter = null;
		        			String originalmodule = null;
		        			String originalformat = null;
		        			if(this.customMeta!=null) {
		        				originalData = ConnectionLoader.lookupEntry(this.customMeta);
		        			}
					      
		        			if(originalData!=null) {
		        				//original file data is passed on to the filter
		        				originalmimetype = (String) originalData.get("originalmimetype");
		        				originalfilter = (String) originalData.get("originalfilter");
		        				originalmodule = (String) originalData.get("originalmodule");
		        				originalformat = (String) originalData.get("originalformat");
		        			}
		        			this.writer.setTimestamp(0L);
				      
		        			String docsrc = pageObj.toString();
		        			try {
		        				// The main filter's source stream is shared instead of building a
		        				// new filter, but only when the main filter is a SourceFilter and
		        				// zoomFactor equals the document source string.
		        				if(this.filter!=null && (this.filter instanceof SourceFilter) && imageSpec.zoomFactor.equals(docsrc)) {
		        					//reuse the main filter
		        					jiLogManager.logFilterText(this.documentName, "Re-using main filter for thumbnails " + this.filter.describe());
		        					filter = imageSpec.copy(false);
		        					filter.sourceFilter = ((SourceFilter) this.filter).getSourceStream();
					      
		        				}
		        				else {
		        					filter = FilterFactory.create(pageObj, this.writer, docsrc, this.jobName, this, false, listener, fileName, docName, this.documentName, true, this.pageSize.width, this.pageSize.height, page, false, this.currentPage2, getSize(), false, jiLogManager.isTrace(7), false, getImageCache(), entry, null, false, false, false, keepTransform, filterName, originalfilter, originalmodule, originalformat, originalmimetype);
		        				}
		         
		        				this.currentImage2 = filter;
		        				if(this.currentImage2!=null) {
		        					this.filter2 = this.currentImage2.sourceFilter;
		        				}
		        				if(filter!=null && imageSpec!=null) {
		        					filter.zoomFactor = imageSpec.zoomFactor;
		        					filter.borderWidth = imageSpec.borderWidth;
		        				}
						
		        				if(filter!=null) {
		        					filter.smoothing = this.antialias2;
		        				}
		        			}
		        			catch (Exception e) {
		        				e.printStackTrace();
		        			}
					
		        			// A positive zoomLevel is pushed to the filter and the overlay and
		        			// marks the view as having content.
		        			if(this.zoomLevel > 0) {
		        				filter.setZoomValue(this.zoomLevel);
		        				this.overlay.setPage(this.zoomLevel, true);
		        				this.overlay.setBusy( this.fitWidth2 );
		        				this.hasContent = true;
		        			}
		        			this.secondaryFilter = filter.sourceFilter;
					  	
		        			this.overlay.setTiles(this.pageImages);
		        			this.overlay.setPageData(this.writer, imageSpec.zoomFactor, imageSpec.zoomFactor, this.jobName, this.arguments, this.arguments, (pageObject!=null ? true : false), this.secondaryFilter, filter, this.mainPanel, this.getActiveLoader(), page, source, this.centred);
				      	
		        			if(listener!=null && listener.isEditable()) {
		        				this.overlay.setTaskState(listener.getEditMenu());
		        			}
		        		}
		        		// on failure the error text is shown as a text document
		        		catch (Exception e) {
		        		
		        			try {
		        		
		        				String errTxt = Environment.describeException(e, source, listener, this.documentName);
				      	
		        				if(pageObj!=null) {
		        					FileHandle errorReader = new FileHandle(errTxt, false, false, 0, false, this.documentName);
		        					PageImage errorImage = FilterFactory.create(errTxt, errorReader, errTxt, errTxt, this, false, listener, "txt", "txt", this.documentName, true, this.pageSize.width, this.pageSize.height, page, false, this.currentPage2, getSize(), false, jiLogManager.isTrace(7), false, getImageCache(), null, null, false, false, false, keepTransform, null, null, null, null, null);
		        					this.currentImage2 = errorImage;
		        					if(this.currentImage2!=null) {
		        						this.filter2 = this.currentImage2.sourceFilter;
		        					}
		        					if(errorImage!=null && imageSpec!=null) {
		        						errorImage.zoomFactor = imageSpec.zoomFactor;
		        						errorImage.borderWidth = imageSpec.borderWidth;
		        					}
		        					if(errorImage!=null && imageSpec!=null) {
		        						errorImage.zoomFactor = imageSpec.zoomFactor;
		        						errorImage.borderWidth = imageSpec.borderWidth;
		        					}
				      	
		        					if(errorImage!=null) {
		        						errorImage.smoothing = this.antialias2;
		        					}
			      	
		        					this.secondaryFilter = errorImage.sourceFilter;
					  	
		        					this.overlay.setTiles(this.pageImages);
		        					this.overlay.setPageData(errorReader, imageSpec.zoomFactor, imageSpec.zoomFactor, this.jobName, this.arguments, this.arguments, (pageObject!=null ? true : false), this.secondaryFilter, errorImage, this.mainPanel, this.getActiveLoader(), page, source, this.centred);
					      	
		        					if(listener!=null) {
		        						this.overlay.setTaskState(listener.getEditMenu());
		        					}
		        				}
				        
		        			} 
		        			catch (Exception e1) {
		        			}
		        		}
				    
					}
					else {
						boolean error = false;
										
						if(this.fitWidth2) {
							// frameIndex 6 asks the renderer for the page object with false; every
							// other index passes true.
							if(frameIndex==6) {
								pageObject = this.renderer.getPageObject(page, false);
							}
							else {
								pageObject = this.renderer.getPageObject(page, true);
							}
						}
															
		        		try {
							String docstore = "" + pageObject;
						
							if(pageObject instanceof String) {
								this.pendingName = getActiveLoader().fetch((String) pageObject, getTitle5(), listener, this);
							}
							else {
								this.pendingName = getActiveLoader().fetch(2, (URL) pageObject, true, true, this.getTitle5(), this.getErrorText(), this.getStatusText(), true, listener, this, (LoadListener) this.renderer);
							}

		        		}
		        		catch(Exception e) {
		        			error = true;
		        			this.pendingName = Environment.describeException(e, source, listener, this.documentName);
		        		}
		        	
		        		String mimetype;
		        		String format;
		        		if(!error) {
			        		mimetype = this.getActiveLoader().getMimeType();
			        		format = this.getActiveLoader().getFilterName();
		        		}
						else {
							// When the fetch failed, the loader has no type for the content, so
							// the mime type is sniffed from the error text and fileName stands in
							// as the format.
							mimetype = MimeTypes.detect(this.pendingName); //sniff the mime data here
							format = fileName;
						}
											        	
		        		this.writer = new FileHandle(this.pendingName, false, false, 0, this.documentName);
		        		loadSizeStore();
		        	
		        		String filterName = imageSpec.format;
		        		boolean methodarg = this.fitWidth2;
		        	
		        		PageImage pageImage = FilterFactory.create(source, this.writer, pageObject.toString(), this.pendingName, this, false, listener, mimetype, format, this.documentName, true, this.pageSize.width, this.pageSize.height, page, false, this.currentPage2, getSize(), false, jiLogManager.isTrace(7), false, getImageCache(), null, null, false, false, false, keepTransform, filterName, methodarg);
				  	
		        		this.currentImage2 = pageImage;
		        		if(this.currentImage2!=null) {
		        			this.filter2 = this.currentImage2.sourceFilter;
		        		}
		        	
		        		if(pageImage!=null) {
		        			pageImage.smoothing = this.antialias2;
		        		}
				     	
		        		if(pageImage!=null && imageSpec!=null) {
		        			pageImage.zoomFactor = imageSpec.zoomFactor;
		        			pageImage.borderWidth = imageSpec.borderWidth;
		        			this.zoomLevel = imageSpec.zoomHint;
		        		}
				    		
		        		if(pageImage!=null) {
		        			if(this.zoomLevel > 0) {
		        				this.pageCount = this.zoomLevel;
		        				pageImage.setZoomValue(this.zoomLevel);
		        				pageImage.zoomHint = this.zoomLevel;
		        				this.hasContent = true;
		        				this.overlay.setPage(this.zoomLevel, true);
		        				this.overlay.setBusy( this.fitWidth2 );
		        			}
		        			else {
		        				// Without a zoom level the page count can only shrink. For
		        				// example, a count of 10 with a four-entry pageList becomes 4.
		        				if(pageList!=null) {
		        					this.pageCount = Math.min(this.pageCount, pageList.length); //prevent overpaging
		        				}
		        				else {
		        					this.pageCount = Math.min(this.pageCount, pageImage.getWidth()); //prevent overpaging
		        				}
		        			}
					
		        			// The source filter is detached from the image and handed to
		        			// setPageData separately, so the image itself no longer holds it.
		        			DocumentSource pageSource = pageImage.sourceFilter;
		        			pageImage.sourceFilter = null;
		        			pageImage.animName = fileName;
		        			pageImage.extraName = docName;
					  	
		        			this.overlay.setTiles(this.pageImages);
		        			this.overlay.setPageData(this.writer, imageSpec.zoomFactor, imageSpec.zoomFactor, this.pendingName, pageList, this.arguments, true, pageSource, pageImage, this.mainPanel, this.getActiveLoader(), page, source, this.centred);
					      
		        			if(listener!=null) {
		        				this.overlay.setTaskState(listener.getEditMenu());
		        			}
				    	}
		        		else {
							// With no page image, the overlay falls back to the reader, the main
							// filter and imageSpec.
							this.overlay.setTiles(this.pageImages);
				     
							this.overlay.setPageData(this.reader, imageSpec.zoomFactor, imageSpec.zoomFactor, this.jobName, this.arguments, this.arguments, false, this.filter, imageSpec, this.mainPanel, this.getActiveLoader(), page, source, this.centred);
					      
							if(listener!=null) {
								this.overlay.setTaskState(listener.getEditMenu());
							}
		        		}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
	
		}

	/**
	 * Zero or negative pages are ignored. zoomLevel follows the page only for a ScaleFilter;
	 * otherwise it is set to -1.
	 */
	public final void setPage(int page, boolean fullReset) {
	
		try {
			if(page > 0) {
				this.pageCount = page;
				if(this.filter!=null && (this.filter instanceof ScaleFilter)) {
					this.zoomLevel = page;
				}
				else {
					this.zoomLevel = -1;
				}
		
				if(this.renderer!=null) {
					this.renderer.setPage(page, fullReset);
				}
			
				if(this.overlay!=null) {
					this.overlay.setPage(page, fullReset);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	public final String getAnnotationText() {
		// For currentPage2 values 5 and 6, null is returned without asking the renderer.
		if(this.currentPage2 != 6 && this.currentPage2 != 5) { 
			if(this.renderer!=null) {
				Annotation layer = this.renderer.getAnnotation();
				if(layer!=null) {
					String text = layer.getText();
					return text;
				}
			}
		}
		return null;
		
	}
	
	/**
	 * -1 means there is no renderer, which is distinct from a renderer with no annotations.
	 */
	public final int getAnnotationCount() {
		if(this.renderer!=null) return this.renderer.getAnnotationCount();
		return -1;
	}
	
	public final boolean isAnnotationDirty() {
		if(this.renderer!=null) return this.renderer.isAnnotationDirty();
		return false;
	}
	
	public final void addAnnotation(AnnotationSettings annotation) {
		if(this.renderer!=null) this.renderer.addAnnotation(annotation);
	}
	
	public final void setAnnotationMode(int mode) {
		if(this.renderer!=null) this.renderer.setMode(mode);
	}
	
	public final void refreshAnnotations() {
		if(this.renderer!=null) this.renderer.refreshAnnotations();
	}
	
	public final void resetAnnotations() {
		if(this.renderer!=null) this.renderer.resetAnnotations();
	}
	
	public final boolean isAnnotated(String type, String author) {
		if(this.renderer!=null) return this.renderer.isAnnotated(type, author);
		return false;
	}
	
	public final boolean addAnnotationText(String auth, String type, String id, boolean audit) {
		if(this.renderer!=null) return this.renderer.addAnnotationText(auth, type, id, audit);
		return false;
	}
	
	public final void setAnnotationVisible(boolean v) {
		if(this.renderer!=null) this.renderer.setAnnotationVisible(v);
	}
	
	public final boolean hasAnnotationNamed(String id) {
		if(this.renderer!=null) return this.renderer.hasAnnotationNamed(id);
		return false;
	}
	
	public final boolean hasAnnotationAt(int x, int y) {
		if(this.renderer!=null) return this.renderer.hasAnnotationAt(x, y);
		return false;
	}
	
	public final boolean addTextAnnotation(int pageNumber, Color backcolor, Color fgcolor, String docName, FontSpec font, int zoomFactor, int annotationMode, String aID, String text, String annotationType, AnnotationSettings annotN) {
		if(this.renderer!=null) return this.renderer.addTextAnnotation(pageNumber, backcolor, fgcolor, docName, font, zoomFactor, annotationMode, aID, text, annotationType, annotN);
		return false;
	}
	
	public final void handleAnnotationEvent(BurnerListener ml, String type, int index, int pageNumber) {
		if(this.renderer!=null) this.renderer.handleAnnotationEvent(ml, type, index, pageNumber);
	}
	
	public final void hideAnnotations() {
		if(this.renderer!=null) this.renderer.hideAnnotations(false);
	}
	
	public final void resetAnnotationState() {
		if(this.renderer!=null) { this.renderer.resetAnnotationState(); }
	}
	
	
	public final void refreshView2() {
		try {
			if(this.overlay!=null) {
				this.overlay.refreshView();
			}
		}
		catch(Exception e) {}
	}
	
	public final void repaintView() {
		try {
		if(this.overlay!=null) {
			this.overlay.repaintView();
		}
	}
	catch(Exception e) {}
	}
	
	/**
	 * Expects the overlay to be set; nothing here catches a null overlay.
	 */
	public final void showAnnotation(AnnotationSet x, Object leaveSelected, boolean keepSelected) {
		this.overlay.showAnnotation(x, leaveSelected, keepSelected);
	}
	
	public final void updateAnnotation(AnnotationSet x, Object hasNew, boolean isEdit) {
		try {
			boolean loaded = false;
			if(this.renderer!=null) {
				loaded = this.renderer.showAnnotation(x, hasNew, isEdit);
			}
			if(this.overlay!=null) {
				// The overlay shows the annotation when the renderer did not load it, and always
				// while editing. Thumbnails are regenerated whenever an overlay exists.
				if(!loaded || isEdit) {
					this.overlay.showAnnotation(x, hasNew, isEdit);
				}
				this.generateThumbs();
			}
		}
		catch(Exception e) {}
	}
	
	public final void commitAnnotation() {
		// A commit and regeneration happen only when the renderer reports unsaved changes.
		if(this.renderer!=null && (!this.renderer.isAnnotationSaved())) {
			this.renderer.commitAnnotation();
			this.generate();
		}
	}
	
	public final void deleteAnnotation() {
		try {
			if(this.renderer!=null) {
				this.renderer.deleteAnnotation();
			}
		}
		catch(Exception e) {}
	}
	
	public final void clearAnnotationLayer() {
		try {
			if(this.renderer!=null) {
				this.renderer.clearAnnotationLayer();
			}
		}
		catch(Exception e) {}
	}
	
	public final void clearView() {
		try {
			if(this.overlay!=null) {
				this.overlay.clearView();
				
			}
		}
		catch(Exception e) {}
	}
	
	public final AnnotationSet getSelectedAnnotation() {
		try {
			if(this.renderer==null) return null;
				return renderer.getSelectedAnnotation();
			}
		catch(Exception e) { return null; }
	}
	
	public final void setAnnotationLayer(final Annotation current) {
		try {
			if(renderer!=null) {
			renderer.setAnnotationLayer(current);
			}
		}
		catch(Exception e) {}
	}
	
	public final AnnotationSet getViewAnnotation() {
		try {
			if(this.overlay==null) return null;
			return overlay.getViewAnnotation();
		}
		catch(Exception e) {
			return null;
		}
	}
	
	
	public final AnnotationSet getAnnotationAt(int event) {
		try {
			if(this.renderer==null) return null;
				return this.renderer.getAnnotationAt(event);
			}
			catch(Exception e) {
				return null;
			}
	}
	
	/**
	 * Get a serialized form of the annotation data.
	 */
	public final Object getAnnotationData() {
		try {
			if(this.renderer==null) { return null; }
				return this.renderer.getAnnotationData();
			}
			catch(Exception e) {
				return null;
			}
	}
	
	public final AnnotationSet getPendingAnnotation() {
		try {
			if(this.renderer==null) return null;
			return this.renderer.getPendingAnnotation();
		}
		catch(Exception e) {
			return null;
		}
	}
	
	
	
}
