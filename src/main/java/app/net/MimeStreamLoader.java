package app.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

import app.awt.LoggingThread;
import app.document.DocumentViewer;
import app.graphic.MessageDialogs;
import app.http.HttpMessage;
import ji.fileio.CacheDirectory;
import ji.fileio.DelegatingOutputStream;
import ji.fileio.FileHandle;
import ji.net.multipart.Headers;
import ji.net.multipart.Part;
import ji.net.multipart.ProgressListener;
import version.res.Messages;
import app.util.GeneralUtil;
import app.util.SyncBoolean;
import ji.v1event.CompletionListener;
import ji.v1event.DataEvent;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

/**
 * Manages the stream data from the server to the client. Reads the
 * MIME stream on its own thread and stores the part data in the cache.
 */
public class MimeStreamLoader implements ProgressListener, ServerContext, Runnable {

    /** Repository for downloaded data. */
    private CacheDirectory store;
    /** The name of the cache file being written to. */
    private String cachedStream;
    /** The cache file of the first part, the document the reply brings, and its encrypted flag. */
    private String firstStream;
    private boolean firstEncrypted;
    /** The MIME parser for the stream. */
    private MultipartFeedbackParser mimeParser;
    private String                  lastContentType;
    private String                  contentType;
    /**
     * CRC32 value of the last part passed to finishOutput; -1 until a part has been finished.
     */
    private long                    checksum;
    private Headers headers;
    private Connection2 listener;
	private long                    contentSize;
    /** The data arrived gzipped. */
    private boolean gzipped;
    private boolean gzipThenEncrypted;
    private boolean encrypted;
    private String tag;
    private long netId;
    private InputStream inputStream;
    private String partName;
    /**
     * Cleared only by setStatus with showIt false; after that, lines, status, feedback and
     * page-count events are no longer passed on.
     */
    private boolean active;
    private HttpMessage httpRequest;
    private URL url;
    /**
     * run sets this false while the stream is being read and true once reading ends, so
     * waitForCustomHeaders knows when to stop polling.
     */
    private SyncBoolean lock = new SyncBoolean(true, false);

    /**
     * Determines the processing to be performed on the incoming HTTP 
     * MIME stream. 
     * <p> 
     * The HTTP MIME response has parts, each of which is a set of headers 
     * followed by the data from the server. The MultipartFeedbackParser is 
     * used to parse the incoming stream and process each part. 
     * </p>
     * @param listener	Receives the events of this loader.
     * @param store	Repository for downloaded data.
     * @param tag	Name for the thread object and for logging.
     * @param contentSize	The size of data contained in the MIME stream.
     * @param netId		For logging requests.
     * @param url	The URL of the request.
     */
    public MimeStreamLoader( Connection2 listener, CacheDirectory store,
        String tag, long contentSize, long netId, URL url )
    {
        this.listener = listener;
        this.store = store;
        this.tag = tag;
        this.contentSize = contentSize;
        this.netId = netId;

        this.cachedStream = null;
        this.mimeParser = null;
        this.lastContentType = null;
        this.contentType = null;
        this.checksum = -1;
        this.headers = null;
        
        this.gzipped = false;
        this.gzipThenEncrypted = false;
        this.encrypted = false;
        
        this.active = true;
        this.url = url;
    }

    /**
     * Wait for the custom headers to appear in a part. 
     * Waits at most 550 * 50 ms = 27.5 seconds.
     * @return Headers retrieved from the first MIME part of the HTTP stream, or null on timeout.
     */
    public synchronized String waitForCustomHeaders() {    	
    	int count = 0;
    	boolean waiting = true;
    	StringBuffer customHeaderBuff = new StringBuffer();
    	String customHeaders = null;
    	
    	if (jiLogManager.isTrace(36)) {
            jiLogManager.logText(tag, "Retrieving custom headers");
        }

    	// Starts true so the loop runs at least once; it is refreshed from the lock on each pass,
    	// so after the reader thread ends exactly one more pass is made.
    	boolean notCacheable = true;
    	// At most 550 passes with a 50 ms wait each, so the wait is about 27.5 seconds plus
    	// processing time.
    	while (waiting && count < 550 && notCacheable) {
    		notCacheable = !lock.getValue();
    		if (mimeParser != null) {
    			Part mp = mimeParser.getPart();
    			if (mp != null) {
    				Part[] subparts = mp.getChildren() == null ? null : (Part[]) mp.getChildren().toArray(new Part[0]);
    				// Headers are read from the first subpart, once there is one.
    				if (subparts != null && subparts.length >= 1) {
    					Headers h = subparts[0].getHeaders();
    					setHeaders( h );
		    	    	this.contentType = h.getHeaderValue("Content-Type");
		    	    	this.lastContentType = this.contentType;
		    	    	String customN = null;
		    	    	int c = 1;
	    	    		// Headers are numbered from 1 with no gaps; the first missing or empty one
	    	    		// ends the list. For example, Param1="a", Param2="b" and no Param3 give
	    	    		// "a, b", while a gap at Param2 hides Param3.
	    	    		while (!GeneralUtil.isEmpty((customN = h.getHeaderValue("X-Custom-Param" + c)))) {
	    	    			if (jiLogManager.isTraceNet()) {
	    	    				jiLogManager.logText(tag, "> Net(X-Custom-Param" + c + "): Custom1A: " + customN);
	    	    			}

	    	    			if (c > 1) {
	    	    				customHeaderBuff.append(", ").append(customN);
	    	    			} else {
	    	    				customHeaderBuff.append(customN);
	    	    			}
    	    				
	    	    			c++;
	    	    		}

		    	    	// A part that has no custom headers keeps the loop waiting.
		    	    	waiting = customHeaderBuff.length() == 0;
	    			}
	    		}
    		}
    		
            if (waiting) {
            	if (jiLogManager.isTrace(36)) {
            		jiLogManager.logText(tag, "Custom headers not available - wait for an update.");
            	}
            	// wait releases this monitor, so the synchronized handleData and setStatus can run
            	// and wake this loop early. An interrupt only cuts one wait short.
            	try { wait(50); } catch (InterruptedException e) { }
            }
            count++;
        }
    	    	
    	// Null is returned both on timeout and when the stream ended before any custom header
    	// arrived.
    	if (waiting) {
    		jiLogManager.logText(tag, "*** Timed out waiting for headers ***");
        } else {
	    	customHeaders = customHeaderBuff.toString();
	    	if (jiLogManager.isTrace(36)) {
	    		jiLogManager.logText(tag, "Custom headers: " + customHeaders);
	    	}
        }
    	
    	return customHeaders;
    }

    /** @return the contentType */
    public String getContentType() {
        return contentType;
    }

    @Override
    public String getLastContentType() {
        return lastContentType;
    }

    /**
     * CRC32 of the last finished part, or -1.
     */
    public long getChecksum2() {
        return checksum;
    }

    public void setHeaders( Headers h ) {
        this.headers = h;
    }

    /**
     * Raw lines go to the parser only while the loader is active.
     */
    @Override
    public void onMessage( String line ) {
        if (jiLogManager.isTrace(24))
            jiLogManager.logText(tag, line);

        if (active) {
            mimeParser.processLine( line );
        }
    }

    @Override
    public void onDone() {
    }

    /**
     * @return Whether user cancellation applies to current stream request. 
     * Always returns false to indicate that it does not.
     */
    @Override
    public boolean isRequestCancelled() {
        return false;
    }

    /**
     * Stores the request state before the thread starts, so run sees it. The daemon thread does
     * not keep the JVM alive.
     */
    public synchronized void start( String partName, InputStream inputStream, HttpMessage httpRequest ) throws Exception {
        this.partName = partName;
        this.inputStream = inputStream;
        this.httpRequest = httpRequest;

        LoggingThread thread = new LoggingThread( tag, this );
        thread.setDaemon( true );
        thread.start();
    }

    /**
     * Parses the incoming HTTP MIME stream into the cache. Called on a 
     * LoggingThread; a failure is reported as feedback to the listener.
     */
    @Override
    public void run() {
        lock.setValue(false);

        try {
            DocumentViewer v = null;
            if (listener instanceof CompletionListener) {
                v = null;
            } else {
                Object o = GeneralUtil.getParentObject(tag);
                if (o instanceof CompletionListener) {
                    v = null;
                }
            }

            BufferedMultipartHandler bh = new BufferedMultipartHandler(new File(store.getPath()),
                    this, tag );

            // Assigned before reading begins, because waitForCustomHeaders polls it from another
            // thread.
            this.mimeParser = new MultipartFeedbackParser( this, httpRequest, bh, null, tag );

            try {
                mimeParser.readStream( inputStream );
            } catch ( Exception e ) {

                // A read failure is not rethrown. It is logged and reported to the listener as
                // feedback at progress 100.
                jiLogManager.handleException( tag, e );
                fireFeedback( 9, 100,
                        Messages.getMessage(1682, tag) );
            } finally {
                if (jiLogManager.isTrace(24)) {
                    jiLogManager.logText(tag, "MIME stream completed.");
                }
            }
        } finally {
            // In finally, so waiters see the end of the stream even when reading throws.
            lock.setValue(true);
        }
    }

    /**
     * Always returns false.
     * @return False
     */
    public boolean isLogging() {
        return false;
    }

    /**
     * Log a message to the log file.
     * @param s Message to be logged.
     */
    @Override
    public void log( String s ) {
        jiLogManager.logText( tag, s );
    }

    /**
     * Send a notification for a progress event. An Event object is created 
     * for the specified event, and passed as a parameter to the connection 
     * notification listener.
     * @param nStatus Status value for the event; 6 sends a completion event.
     * @param text Description of the current progress state.
     * @param progress Progress value for the event.
     * @param showIt When false, waiting threads are woken and no more events are sent.
     * @param alaWait Ignored.
     */
    @Override
    public synchronized void setStatus( int nStatus, String text, int progress, boolean showIt, boolean alaWait ) {
        if (this.active) {
            Event2 event = null;
            // Status 6 becomes event id 10; every other status becomes event id 9.
            if ( 6 == nStatus ) {
                event = new Event2( this, 10, text, progress );
            } else {
                event = new Event2( this, 9, text, progress );
            }
            this.listener.fireEvent( event );

            // showIt false marks the last status: threads waiting on this loader are woken and all
            // further events are suppressed.
            if (!showIt) {
                this.notifyAll();
                this.active = false;
            }
        }
    }
    
    /**
     * Send a notification for a feedback message. An Event object is created 
     * and passed as a parameter to the connection notification listener. 
     * Does nothing once the loader is no longer active.
     * @param nStatus Status value of the feedback event. Ignored.
     * @param progress Optional progress indicator.
     * @param text Description of the feedback event.
     */
    @Override
    public void fireFeedback( int nStatus, int progress, String text ) {
        if (this.active) {
            this.listener.fireEvent( new Event2( this, 9, text, progress,
                                                                        this.listener.getContext() ) );
        }
    }

    /**
     * This is part of the ServerContext interface.
     * @param label User prompt to allow the use to provide a value for the requests. Ignored.
     */
    @Override
    public void setInputRequest( String label ) {
    }
    /**
     *
     * @param key Name of the data element (e.g. pageCount)
     * @param value
     */
    @Override
    public synchronized void handleData( String key, String value ) {

        // A missing or non-numeric value counts as 0.
        int count = GeneralUtil.parseIntOrDefault(value, 0);

        if (active) {
            // Events are sent only when this loader's URL equals the listener's current URL.
            if (url != null && url.equals(listener.getUrl())) {

                if ("pageCount".equals(key)) {
    
                    if (jiLogManager.isTrace(36)) {
                        jiLogManager.logText(tag, "Page count update: " + value);
                    }
                    // notify the connection listener of the page count update
                    DataEvent dataEvent = new DataEvent(this, 10,
                                count, -1);
                    this.listener.fireEvent(dataEvent);
                    
                } else if ("pageCountComplete".equals(key)) {

                    if (jiLogManager.isTrace(36)) {
                        jiLogManager.logText(tag, "Page count complete: " + value);
                    }

                    DocumentViewer viewer = (DocumentViewer) GeneralUtil.getParentObject(tag);

                    // Up to 50 waits of 200 ms each, about 10 seconds, for the document's
                    // imageHeader. Each wait releases this monitor.
                    int count2 = 50;
                    if (viewer.getDocument().imageHeader == null) {
                        while (count2 > 0) {
                            if (jiLogManager.isTrace(36)) {
                                jiLogManager.logText(tag, 
                                        "Page count complete - Waiting for an imageHeader. (" + count2 + " attempts remaining)");
                            }
                            if (viewer.getDocument().imageHeader != null || viewer.isPrinting2()) {
                                break;
                            }

                            try {
                                wait(200);
                            } catch (InterruptedException e) { }
                            count2--;
                        }
                    }

                    if (viewer.isPrinting2()) {
                        if (jiLogManager.isTrace(36)) {
                            jiLogManager.logText(tag, "Page count complete but no open document to update");
                        }
                    } else if (count2 > 0) {
                        // notify the connection listener of the page count update
                        DataEvent dataEvent = new DataEvent(this, 11,
                                    count, -1);
                        this.listener.fireEvent(dataEvent);
                    } else {
                        jiLogManager.logText(tag,  
                            "*** Timed out waiting for an imageHeader to set page count. ***");
                        MessageDialogs.showError(Messages.formatMessage(
                            1795, tag, new Object[]{value}), viewer, tag);
                    }
                }
            }
        }
        
        // The listener's page count is updated even when inactive or when the URL differs.
        if ("pageCount".equals(key) || "pageCountComplete".equals(key)) {
            listener.updatePageCount(url, count, "pageCountComplete".equals(key));
        }
        
        // Wakes threads waiting on this loader, such as waitForCustomHeaders.
        notifyAll();
    }

    /**
     * Create the cache file for an incoming MIME part and return a 
     * FileHandle to it.
     * @param partName Used for logging and as the name of the cache entry.
     * @param h The headers of the part; when null the stored headers are used.
     * @return A FileHandle to which the MIME body should be written.
     */
    @Override
    public FileHandle createStream(String partName, Headers h) throws Exception {
        // Reset for each part, so one part's encoding does not carry over to the next.
        this.gzipped = false;
        this.gzipThenEncrypted = false;
        this.encrypted = false;

        // A null header set falls back to the headers last given to setHeaders.
        if (null == h) {
            h = this.headers;
        }
        
        String contentEncoding = h.getHeaderValue("Content-Transfer-Encoding");
        if (!GeneralUtil.isEmpty(contentEncoding)) {
            // Case-insensitive substring match, so any encoding token containing "gzip" counts.
            if (contentEncoding.toLowerCase().indexOf("gzip") > -1) {
                if (jiLogManager.isTraceNet()) jiLogManager.logText(partName,
                        "> Net(" + this.netId + "): Data is gzipped");
                this.gzipped = true;
            }
            if (contentEncoding.toLowerCase().indexOf("v1enc") > -1) {
                this.encrypted = true;
                
                if (jiLogManager.isTraceNet()) jiLogManager.logText(partName,
                        "> Net(" + netId + "): Data is encrypted");
                
                // v1enc listed before gzip in the encoding
                if (this.gzipped) {
                    // Example: "v1enc, gzip" gives 0 < 7 and sets the flag, while "gzip, v1enc"
                    // does not.
                    if (contentEncoding.toLowerCase().indexOf("v1enc")
                            < contentEncoding.toLowerCase().indexOf("gzip")) {
                        this.gzipThenEncrypted = true;
                    }
                }
            }
        }
        
        this.cachedStream = null;
        // Gzip-then-encrypted data goes to a raw cache file. Otherwise the encrypted flag is
        // passed to the cache.
        if (gzipThenEncrypted) {
            cachedStream = store.createCacheFile(CacheDirectory.getDefault(), false, contentSize, Connection2.toCacheKey(partName));
        } else {
            cachedStream = store.createCacheFile(CacheDirectory.getDefault(), encrypted, contentSize, Connection2.toCacheKey(partName));
        }
        if (firstStream == null) {
            firstStream = cachedStream;
            firstEncrypted = encrypted;
        }
        return new FileHandle( cachedStream, true, false, 0, partName, encrypted );
    }

    /**
     * Return a FileHandle to the cache file last created by createStream().
     * @return A FileHandle to the cached stream, using the tag for logging.
     */
    public FileHandle getCachedStream() throws Exception {

        // Uses the encrypted flag from the most recent createStream call.
        return new FileHandle( cachedStream, true, false, 0, tag, this.encrypted );
    }

    /**
     * Return a FileHandle to the cache file createStream() made for the first part, whose
     * headers waitForCustomHeaders reads; later parts have their own files. A reply whose parts
     * brought no data (a part without a size is not stored) is refused with the loader's error.
     */
    public FileHandle getFirstStream() throws Exception {
        if (firstStream == null) {
            throw new IOException(Messages.getMessage(1682, tag));
        }
        return new FileHandle( firstStream, true, false, 0, tag, this.firstEncrypted );
    }

    /**
     * Wrap the output to a FileHandle in a CheckedOutputStream computing a CRC32.
     * @param fh The FileHandle to write to.
     * @return A CheckedOutputStream wrapping a DelegatingOutputStream.
     * @see java.util.zip.CheckedOutputStream
     */
    @Override
    public OutputStream wrapOutput( FileHandle fh ) {
        // The CRC covers the bytes as they are written to this wrapper.
        return new CheckedOutputStream( new DelegatingOutputStream( fh ), new CRC32() );
    }

    /**
     * Store the checksum and close the stream once written.
     * @param out Output stream to the cache.
     */
    @Override
    public void finishOutput( OutputStream out ) {
        // Other streams are neither checksummed nor closed here. A close failure is printed after
        // the checksum has already been stored.
        if (out instanceof CheckedOutputStream) {
            CheckedOutputStream cos = (CheckedOutputStream) out;
            this.checksum = cos.getChecksum().getValue();
            try { out.close(); } catch ( IOException e ) { e.printStackTrace(); }
        }
    }

    /**
     * Get the length of the cached file.
     * @return The length, or -1 if there is no cached file or it cannot be read.
     */
    @Override
    public long getLength() {
        long length = -1L;
        if (this.cachedStream != null) {
            try {
                length = FileHandle.fileSize(this.cachedStream, tag);
            } catch ( Exception e ) {
                jiLogManager.handleException(tag, e);
            }
        }
        return length;
    }

    /**
     * True only when "v1enc" came before "gzip" in the last part's Content-Transfer-Encoding.
     */
    public boolean isEncryptedAfterGzip() {
        return this.gzipThenEncrypted;
    }

    @Override
    public boolean isGzipped() {
        return this.gzipped;
    }

    @Override
    public boolean isEncrypted() {
        return this.encrypted;
    }
    
    /**
     * Stream the contents of the Part to the cache. Also 
     * calls fireFeedback to report the download progress.
     * @param p The Part whose headers describe the content.
     * @param length The total size of the content.
     * @param in The InputStream of MIME content received following the 
     * header information.
     */
    @Override
    public void copyPartData( Part p, long length, InputStream in ) {
        long total = 0;
        String msg = Messages.getMessage(1784, tag);

        fireFeedback( 9, 0, msg );
        
        OutputStream out = null;
        FileHandle fh = null;

        try {
            fh = this.createStream(tag, p.getHeaders());
        } catch ( Exception e ) {
            jiLogManager.handleException( msg, e );
            throw new RuntimeException( e );
        }

        out = this.wrapOutput( fh );

        long n = length;
        byte[] buffer = null;
        // Parts under 2048 bytes get a buffer of exactly their length.
        if (length < 2048) {
            buffer = new byte[(int)length];
        } else {
            buffer = new byte[2048];
        }

        int read = -1;
        int max = buffer.length;
        try {
            while ( -1 != (read = in.read( buffer, 0, max)) ) {
                total += read;
                if (isRequestCancelled()) {
                    out.close();
                    fh.delete();
                    break;
                }
                n -= read;
                out.write( buffer, 0, read );
                // Percent done. Example: length 5000, after one 2048-byte read n is 2952, giving
                // 100*2048/5000 = 40.
                fireFeedback( 4, (int)(100L*(length-n)/length), "" );
                // Shrinks the last read to what remains, so no bytes past this part are consumed.
                // For 5000 bytes: 2048, 2048, then max becomes 904.
                if (n < buffer.length)
                    max = (int)n;

                out.flush();
                // Stops at the declared length without waiting for the end of the stream.
                if (n==0)
                    break;
            }
        } catch ( IOException e ) {
            jiLogManager.handleException( msg, e );
        }
        
        // Runs even after an IOException, so the checksum is stored and the stream closed.
        finishOutput( out );

        // Resets progress to 0 once the part is done.
        fireFeedback( 4, 0, "" );
    }
}
