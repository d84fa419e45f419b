package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import app.http.HttpMessage;
import ji.fileio.CacheDirectory;
import ji.fileio.DelegatingOutputStream;
import ji.fileio.FileHandle;
import ji.net.cookie.CookieHelper;
import ji.net.multipart.Headers;
import ji.net.multipart.Part;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

/**
 * A request to the document server whose reply is read as feedback lines: the server's status
 * and completion go to the request's listener as events, its data values into dataMap, and parts
 * of the reply into files of the cache folder named by logSource.
 */
public abstract class BaseRequest implements ServerContext
{
    protected final URL url;
    protected final String logSource;
    /**
     * The listener told of the request's progress and outcome.
     */
    protected CompletionListener storeDir;
    /**
     * The reader of the reply, made by handleResponse.
     */
    protected FeedbackProcessor saver;
    /**
     * The data values the server sent, by name.
     */
    protected Hashtable dataMap = new Hashtable();

    private String lastContentType;
    private String lastFile;
    private boolean gzipped;
    private boolean encrypted;

    public BaseRequest(URL url, CompletionListener listener, String logSource)
    {
        this.url = url;
        this.storeDir = listener;
        this.logSource = logSource;
    }

    /**
     * Makes the reader of the reply: feedback lines, read as the reply's content type asks.
     */
    protected void handleResponse(HttpMessage httpMessage) throws Exception
    {
        saver = new FeedbackProcessor(this, httpMessage.getContentType(), logSource);
    }

    /**
     * Sets up the request before it connects: the viewer's headers and cookies, and the cookie
     * text given, if any.
     *
     * @param download not needed by this setup
     */
    protected void configureConnection(URLConnection connection, boolean download, String cookie) throws Exception
    {
        connection.setUseCaches(false);
        HttpRequestUtil.setRequestHeaders(connection, false, null, logSource);
        CookieHelper.addCookies(connection, cookie);
    }

    /**
     * A plain feedback reply holds no attachments; requests whose replies do save them here.
     */
    public void saveAttachments(String contentLocation) throws Exception
    {
    }

    /**
     * Forgets the reply's reader and data.
     */
    public void releaseResources()
    {
        saver = null;
        dataMap.clear();
    }

    // --- ServerContext

    /**
     * Nothing cancels a request once sent.
     */
    public boolean isRequestCancelled()
    {
        return false;
    }

    /**
     * The request's lines are logged when network tracing is on.
     */
    public boolean isLogging()
    {
        return jiLogManager.isTraceNet();
    }

    public void log(String message)
    {
        jiLogManager.logText(logSource, message);
    }

    /**
     * Tells the listener: status 6 (done) as an event of type 10, any other as type 9.
     */
    public void setStatus(int status, String text, int progress, boolean showIt, boolean wait)
    {
        if (storeDir != null)
            storeDir.onCompletion(new Event2(this, (status == 6) ? 10 : 9, text, progress));
    }

    public void fireFeedback(int status, int progress, String text)
    {
        if (storeDir != null)
            storeDir.onCompletion(new Event2(this, 9, text, progress));
    }

    /**
     * Tells the listener the name of the value the server asks for, as an event of type 12.
     */
    public void setInputRequest(String label)
    {
        if (storeDir != null)
            storeDir.onCompletion(new Event2(this, 12, label));
    }

    public void handleData(String key, String value)
    {
        dataMap.put(key, value);
    }

    public String getLastContentType()
    {
        return lastContentType;
    }

    /**
     * A new file in the cache folder for the part; its headers tell its type and its transfer
     * encoding (gzip, or v1enc for data stored encrypted).
     */
    public FileHandle createStream(String partName, Headers headers) throws Exception
    {
        String encoding = (headers != null) ? headers.getHeaderValue("Content-Transfer-Encoding") : null;
        encoding = (encoding != null) ? encoding.toLowerCase() : "";
        gzipped = encoding.indexOf("gzip") > -1;
        encrypted = encoding.indexOf("v1enc") > -1;
        lastContentType = (headers != null) ? headers.getHeaderValue("Content-Type") : null;

        CacheDirectory store = CacheDirectory.getInstance(logSource);
        if (store == null)
            throw new IOException("No cache folder for " + logSource);
        lastFile = store.createCacheFile(null, encrypted, -1, Connection2.toCacheKey(partName));
        return new FileHandle(lastFile, true, false, 0, partName, encrypted);
    }

    public OutputStream wrapOutput(FileHandle file)
    {
        return new DelegatingOutputStream(file);
    }

    public void finishOutput(OutputStream out)
    {
        try {
            out.close();
        } catch (IOException e) {
            jiLogManager.handleException(logSource, e);
        }
    }

    /**
     * The length of the file last made by createStream, or -1.
     */
    public long getLength()
    {
        return (lastFile != null) ? FileHandle.fileSize(lastFile, logSource) : -1L;
    }

    public boolean isGzipped()
    {
        return gzipped;
    }

    public boolean isEncrypted()
    {
        return encrypted;
    }

    /**
     * Stores length bytes of the part, read from the stream, in a new file.
     */
    public void copyPartData(Part part, long length, InputStream in)
    {
        OutputStream out = null;
        try {
            out = wrapOutput(createStream(logSource, part.getHeaders()));
            byte[] buffer = new byte[2048];
            long left = length;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, n);
                left -= n;
            }
        } catch (Exception e) {
            jiLogManager.handleException(logSource, e);
        } finally {
            if (out != null)
                finishOutput(out);
        }
    }
}
