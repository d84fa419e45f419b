package app.net;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import app.awt.ObjectList;
import app.document.DocumentItem;
import app.document.DocumentParameters;
import app.document.ItemWriter;
import app.http.HttpResponse;
import app.util.Environment;
import app.util.GeneralUtil;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import ji.logging.jiLogManagerProxy;
import ji.net.connection.ConnectionListener;
import ji.net.cookie.CookieHelper;
import ji.net.cookie.CookieUtil;
import ji.net.jifile.FileStreamHandler;
import ji.net.multipart.FileBufferFactory;
import ji.net.multipart.MimeTypes;
import ji.net.multipart.MultipartParser2;
import ji.net.multipart.Part;
import ji.v1event.CompletionListener;
import ji.v1event.DataEvent;
import ji.v1event.DataListener;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

/**
 * The client's loader of documents and resources, over HTTP or from local files, and its cache.
 * <p>
 * Each load stores the reply in a file of the viewer's cache folder and returns that file's path;
 * the getters then describe the last load. A multipart reply is read on its own thread by a
 * MimeStreamLoader, which stores the document part and passes the server's feedback lines on as
 * events to this loader's listeners.
 * <p>
 * Downloads are shared in one cache by address. A loader holds the downloads it made until it is
 * closed or releases them; a download no loader holds is deleted. With the viewer's cacheEnabled
 * option, a loaded document is kept for the viewer's later loads, and so is every download whose
 * value is committed, until the viewer is released.
 */
public class Connection2 implements NetConnection
{
    /**
     * Sets up the request of a load before it is sent.
     */
    public interface RequestCallback
    {
        public void prepare(URLConnection connection);
    }

    /**
     * Sets up a connection the loader has opened, before it connects.
     */
    public interface Listener extends ConnectionListener
    {
    }

    /** Message texts that ask for no connecting message. */
    private static final String NO_CONNECT_MESSAGE = "noconmsg";

    private static final NetCache cache = new NetCache();
    /** The loaders of each viewer, by viewer name. */
    private static final Hashtable loaders = new Hashtable();
    /** The downloads committed by each viewer, by viewer name. */
    private static final Hashtable kept = new Hashtable();
    private static int loaderCount = 0;
    private static long requestCount = 0;

    private final String docName;
    /** This loader's hold on the downloads it made. */
    private final String reference;
    private final Vector listeners = new Vector();
    /** The addresses of the downloads this loader holds. */
    private final Vector held = new Vector();
    private final Hashtable pageCounts = new Hashtable();
    private final Object pauseLock = new Object();
    private boolean caching = true;
    private boolean verbose = false;
    private boolean paused = false;

    // the last load
    private URL url;
    private Object context;
    private boolean cached;
    private long totalBytes, cachedBytes, networkBytes;
    private long connectTime, transferTime, contentLength;
    private String lastModified, contentLocation, contentType, mimeType;
    private String customHeader, serverVersion, serverError, searchQuery;

    public Connection2(String docName)
    {
        this(docName, "net");
    }

    private Connection2(String docName, String purpose)
    {
        this.docName = docName;
        synchronized (loaders) {
            this.reference = docName + "#" + purpose + (++loaderCount);
            Vector list = (Vector) loaders.get(docName);
            if (list == null) {
                list = new Vector();
                loaders.put(docName, list);
            }
            list.addElement(this);
        }
    }

    // --- loads

    /**
     * Loads the document at the address into the cache.
     *
     * @param id the kind of request, for the log
     * @param callback sets up the request, or null
     * @param showProgress send progress events to the listeners
     * @param useCache take the document from the cache when it is there
     * @param credentials "user:password" or an Authorization value, or null
     * @param headers "Name: value" lines added to the request, or null
     * @param body sent with POST when not null
     * @param keep keep the document in the viewer's cache when caching is on
     * @param owner the context of the load's events
     * @param progress also told of the progress when it is a CompletionListener
     * @return the path of the local copy
     */
    public String openUrl(int id, URL url, RequestCallback callback, boolean showProgress, boolean useCache,
            String credentials, String headers, String body, boolean keep, Object owner,
            CompletionListener listener, EventListener progress) throws Exception
    {
        return load(id, url, callback, showProgress, useCache, credentials, headers, body, null, null,
                getTimeout(), keep, owner, listener, progress);
    }

    /**
     * Loads a document named by a path: a local file is used where it is, any other name is
     * loaded as an address, relative to the viewer's base address.
     */
    public String openFile(String path, String credentials, Object owner, CompletionListener listener) throws Exception
    {
        if (FileHandle.isFile(path, docName))
            return path;
        return load(0, toUrl(path), null, true, true, credentials, null, null, null, null, getTimeout(), true,
                owner, listener, null);
    }

    /**
     * Like openFile, without credentials; the title names the load in events.
     */
    public String fetch(String path, String title, Object owner, CompletionListener listener) throws Exception
    {
        if (FileHandle.isFile(path, docName))
            return path;
        return load(0, toUrl(path), null, true, true, null, null, null, null, null, getTimeout(), true, owner,
                listener, null);
    }

    /**
     * Loads a page or document.
     *
     * @param connectText the progress text while connecting; "noconmsg" for none
     * @param loadText the progress text while loading
     * @see #openUrl
     */
    public String fetch(int id, URL url, boolean showProgress, boolean useCache, String title,
            String connectText, String loadText, boolean keep, Object owner, CompletionListener listener,
            EventListener progress) throws Exception
    {
        return load(id, url, null, showProgress, useCache, null, null, null, connectText, loadText, getTimeout(),
                keep, owner, listener, progress);
    }

    /**
     * Loads a reply to be read once, such as a server's answer to a check; it is not kept.
     */
    public String fetch(int id, URL url, boolean showProgress, boolean useCache, String title, Object owner,
            CompletionListener listener, EventListener progress) throws Exception
    {
        return load(id, url, null, showProgress, useCache, null, null, null, null, null, getTimeout(), false,
                owner, listener, progress);
    }

    /**
     * Writes a document's item to a local file.
     *
     * @param path the file to write, or null for a new file in the viewer's cache folder
     * @param reuse use the item's earlier local copy when it still exists
     * @return the path of the local copy, also set as the item's localFilename
     */
    public String fetch(String logName, DocumentItem item, String path, ItemWriter writer, boolean reuse) throws Exception
    {
        if (reuse && item.localFilename != null && FileHandle.isFile(item.localFilename, logName))
            return item.localFilename;

        if (path == null) {
            String extension = MimeTypes.extractExtension(item.filename);
            if (extension == null || extension.length() == 0)
                extension = MimeTypes.getExtensionForType(item.mimeType);
            path = store(logName).getFileName((extension == null || extension.length() == 0) ? "tmp" : extension);
        }
        OutputStream out = new FileOutputStream(path);
        try {
            writer.writeTo(item, out);
        } finally {
            out.close();
        }
        item.localFilename = path;
        return path;
    }

    /**
     * Loads a resource with a time limit; it is kept only when keep is set, or when its value is
     * committed later.
     *
     * @param timeout the time limit of connecting and of each read, in milliseconds
     */
    public String download(int id, URL url, boolean showProgress, boolean useCache, String title,
            String connectText, int timeout, boolean keep, Object owner, CompletionListener listener,
            EventListener progress) throws Exception
    {
        return load(id, url, null, showProgress, useCache, null, null, null, connectText, null, timeout, keep,
                owner, listener, progress);
    }

    /**
     * Loads several resources with one request. The addresses are sent one a line in the body
     * of a POST to url; the reply is multipart with one part a resource, in the order asked, or
     * naming its address in a Content-Location header. The parts go into the cache under their
     * addresses, so that later loads of them are served from the cache.
     *
     * @param wait not used: the request is always answered before this returns
     * @param retry not used: a failed request is not repeated
     * @param keep keep the resources in the viewer's cache when caching is on
     * @return the value of the request, with the resources' values attached; null when it fails
     */
    public CacheValue bulkRequest(int id, URL url, URL[] urls, boolean showProgress, boolean useCache,
            String title, String connectText, int timeout, boolean keep, Object owner,
            CompletionListener listener, boolean wait, EventListener progress, boolean retry)
    {
        clearLast();
        this.url = url;
        this.context = owner;
        Part root = null;
        try {
            StringBuffer body = new StringBuffer();
            for (int i = 0; i < urls.length; i++)
                body.append(urls[i].toExternalForm()).append('\n');
            if (showProgress && connectText != null && !NO_CONNECT_MESSAGE.equals(connectText))
                notify(listener, progress, new Event2(this, 9, connectText, 0, owner));
            URLConnection connection = open(url, null, null, "Content-Type: text/plain; charset=UTF-8",
                    body.toString(), timeout);
            HttpResponse response = new HttpResponse(connection);
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400)
                return null;

            CacheDirectory directory = store(docName);
            MultipartParser2 parser = new MultipartParser2(new FileBufferFactory(new File(directory.getTempDir()), docName),
                    new jiLogManagerProxy(docName), docName);
            root = parser.parse(response, connection.getInputStream(), true);
            List parts = root.getChildren();
            CacheValue bulk = new CacheValue(url.toExternalForm(), null, baseType(connection.getContentType()), null, null);
            for (int i = 0; parts != null && i < parts.size(); i++) {
                Part part = (Part) parts.get(i);
                String address = part.getHeader("Content-Location");
                if (address == null && i < urls.length)
                    address = urls[i].toExternalForm();
                if (address == null)
                    continue;
                String type = baseType(part.getHeader("Content-Type"));
                String extension = MimeTypes.getExtensionForType(type);
                String path = directory.getFileName((extension != null) ? extension : "tmp");
                OutputStream out = new FileOutputStream(path);
                InputStream in = part.getInputStream();
                try {
                    if (in != null)
                        networkBytes += in.transferTo(out);
                } finally {
                    out.close();
                    if (in != null)
                        in.close();
                }
                CacheValue value = new CacheValue(address, path, type, extension, new File(new URL(address).getPath()).getName());
                hold(address, value);
                bulk.attach(value);
            }
            totalBytes = networkBytes;
            if (keep && isCaching())
                bulk.commit();
            return bulk;
        } catch (Exception e) {
            jiLogManager.handleException(docName, e);
            return null;
        } finally {
            if (root != null)
                root.dispose();
        }
    }

    /**
     * Loads the document at the server address, relative to the viewer's base address, and tells
     * the listener its local path with an event of type 10.
     */
    public void connect(String address, CompletionListener listener, String name) throws Exception
    {
        String path = load(0, toUrl(address), null, true, true, null, null, null, null, null, getTimeout(), true,
                listener, listener, null);
        if (listener != null)
            listener.onCompletion(new Event2(this, 10, path));
    }

    /**
     * A second loader of the viewer, for its thumbnails, with this loader's listeners.
     */
    public Connection2 openThumbs(Object settings, String name, String purpose)
    {
        Connection2 thumbs = new Connection2(name, purpose);
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++)
                thumbs.addListener((CompletionListener) listeners.elementAt(i));
        }
        thumbs.verbose = verbose;
        return thumbs;
    }

    /**
     * The local copy of the address.
     *
     * @param load load it when the cache does not hold it
     * @return null when the cache does not hold it and it is not loaded
     */
    public String resolveUrl(String address, boolean load) throws Exception
    {
        CacheValue value = lookup(address);
        if (value != null)
            return value.path;
        if (!load)
            return null;
        return load(0, toUrl(address), null, false, true, null, null, null, null, null, getTimeout(), true, null,
                null, null);
    }

    /**
     * The one load every other load goes through.
     */
    private String load(int id, URL url, RequestCallback callback, boolean showProgress, boolean useCache,
            String credentials, String headers, String body, String connectText, String loadText, int timeout,
            boolean keep, Object owner, CompletionListener listener, EventListener progress) throws Exception
    {
        long netId;
        synchronized (Connection2.class) {
            netId = ++requestCount;
        }
        clearLast();
        this.url = url;
        this.context = owner;
        this.searchQuery = url.getQuery();
        String key = url.toExternalForm();

        if (useCache && isCaching()) {
            CacheValue value = lookup(key);
            if (value != null) {
                hold(key, value);
                this.cached = true;
                this.totalBytes = this.cachedBytes = this.contentLength = FileHandle.fileSize(value.path, docName);
                this.contentType = this.mimeType = value.mimeType;
                this.contentLocation = key;
                if (verbose || jiLogManager.isTraceNet())
                    jiLogManager.logText(docName, "> Net(" + netId + "): " + key + " from the cache: " + value.path);
                return value.path;
            }
        }

        if (verbose || jiLogManager.isTraceNet())
            jiLogManager.logText(docName, "> Net(" + netId + "): request " + id + " for " + key);
        if (showProgress && connectText != null && !NO_CONNECT_MESSAGE.equals(connectText))
            notify(listener, progress, new Event2(this, 9, connectText, 0, owner));

        long start = System.currentTimeMillis();
        URLConnection connection = open(url, callback, credentials, headers, body, timeout);
        InputStream in = null;
        try {
            HttpResponse response = new HttpResponse(connection);
            this.connectTime = System.currentTimeMillis() - start;
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                CookieUtil.storeCookies(connection, docName);
                if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE)
                    throw new FileNotFoundException(key);
                if (code >= 400)
                    throw new IOException("Server returned " + response.getStatusLine() + " for " + key);
            }
            this.serverVersion = connection.getHeaderField("X-Server-Version");
            this.serverError = connection.getHeaderField("X-Server-Error");
            this.lastModified = connection.getHeaderField("Last-Modified");
            this.contentLength = connection.getContentLengthLong();
            this.contentType = baseType(connection.getContentType());
            this.contentLocation = connection.getHeaderField("Content-Location") != null
                    ? connection.getHeaderField("Content-Location") : connection.getURL().toExternalForm();

            in = connection.getInputStream();
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
                in = new GZIPInputStream(in);

            String path;
            if (this.contentType != null && this.contentType.startsWith("multipart/")) {
                path = loadStream(in, response, netId);
                in = null;
            } else {
                this.customHeader = customParameters(response);
                path = store(docName).createCacheFile(null, false, contentLength, toCacheKey(key));
                this.networkBytes = copy(in, path, showProgress, loadText, owner, listener, progress);
                this.totalBytes = this.networkBytes;
            }
            this.transferTime = System.currentTimeMillis() - start - connectTime;

            this.mimeType = documentType(this.contentType, url);
            CacheValue value = new CacheValue(key, path, this.mimeType, MimeTypes.getExtensionForType(this.mimeType),
                    fileName(connection, url));
            hold(key, value);
            if (keep && isCaching())
                value.commit();
            return path;
        } finally {
            if (in != null)
                in.close();
        }
    }

    /**
     * Opens the connection with the request's settings; the body, when given, is sent with POST.
     */
    private URLConnection open(URL url, final RequestCallback callback, final String credentials,
            final String headers, String body, int timeout) throws Exception
    {
        Listener setup = new Listener() {
            public void configure(URLConnection connection)
            {
                if (callback != null)
                    callback.prepare(connection);
                CookieHelper.addAuth(connection, credentials);
                CookieHelper.addHeaders(connection, headers);
            }
        };
        URLConnection connection = GeneralUtil.openUrlWithHandler(url, null, true, docName, setup);
        HttpRequestUtil.setRequestHeaders(connection, false, null, docName);
        if (timeout > 0) {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
        }
        if (body != null && connection instanceof HttpURLConnection) {
            byte[] bytes = body.getBytes("UTF-8");
            ((HttpURLConnection) connection).setRequestMethod("POST");
            if (connection.getRequestProperty("Content-Type") == null)
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            ((HttpURLConnection) connection).setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        }
        return connection;
    }

    /**
     * Reads a multipart reply on a MimeStreamLoader thread: waits for the first part's custom
     * headers, by when its data is stored, and returns the path of that data.
     */
    private String loadStream(InputStream in, HttpResponse response, long netId) throws Exception
    {
        MimeStreamLoader loader = new MimeStreamLoader(this, store(docName), docName, contentLength, netId, url);
        loader.start(docName, in, response);
        this.customHeader = loader.waitForCustomHeaders();
        if (loader.getContentType() != null)
            this.contentType = baseType(loader.getContentType());
        FileHandle file = loader.getFirstStream();
        try {
            this.totalBytes = this.networkBytes = FileHandle.fileSize(file.getPath(), docName);
            return file.getPath();
        } finally {
            file.close();
        }
    }

    /**
     * Copies the reply to the file, sending progress events and waiting while paused.
     */
    private long copy(InputStream in, String path, boolean showProgress, String text, Object owner,
            CompletionListener listener, EventListener progress) throws IOException
    {
        long total = 0;
        OutputStream out = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                waitWhilePaused();
                out.write(buffer, 0, n);
                total += n;
                if (showProgress && contentLength > 0 && !(in instanceof GZIPInputStream))
                    notify(listener, progress, new Event2(this, 9, text, (int) (100L * total / contentLength), owner));
            }
        } finally {
            out.close();
        }
        return total;
    }

    private void waitWhilePaused()
    {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void notify(CompletionListener listener, EventListener progress, Event2 event)
    {
        if (listener != null)
            listener.onCompletion(event);
        if (progress instanceof CompletionListener && progress != listener)
            ((CompletionListener) progress).onCompletion(event);
    }

    private void clearLast()
    {
        cached = false;
        totalBytes = cachedBytes = networkBytes = 0;
        connectTime = transferTime = 0;
        contentLength = -1;
        lastModified = contentLocation = contentType = mimeType = null;
        customHeader = serverVersion = serverError = searchQuery = null;
    }

    /**
     * A path or address, relative to the viewer's base address when it is not absolute.
     */
    private URL toUrl(String address) throws MalformedURLException
    {
        // A local copy named jifile:/// (an e-mail's part, see ImageResolver) is read through the
        // viewer's own handler, as EmailImageView reads it.
        if (address.startsWith("jifile:"))
            return new URL(null, address, new FileStreamHandler(docName));
        URL base = Environment.getBaseUrl(docName);
        return (base != null) ? new URL(base, address) : new URL(address);
    }

    private static CacheDirectory store(String name) throws IOException
    {
        CacheDirectory directory = CacheDirectory.getInstance(name);
        if (directory == null)
            throw new IOException("No cache folder for " + name);
        return directory;
    }

    /**
     * The content type without its parameters, in lower case; null for none.
     */
    private static String baseType(String type)
    {
        if (type == null)
            return null;
        int semicolon = type.indexOf(';');
        return ((semicolon >= 0) ? type.substring(0, semicolon) : type).trim().toLowerCase();
    }

    /**
     * The document's type: the content type, unless it is missing or says only octet-stream,
     * when the address's file name decides.
     */
    private static String documentType(String type, URL url)
    {
        if (type == null || MimeTypes.isOctetStream(type) || "content/unknown".equals(type))
            return MimeTypes.getMimeTypeOfName(new File(url.getPath()).getName());
        return type;
    }

    /**
     * The document's original file name: the filename of a Content-Disposition header, else the
     * last segment of the address's path.
     */
    private static String fileName(URLConnection connection, URL url)
    {
        String disposition = connection.getHeaderField("Content-Disposition");
        if (disposition != null) {
            int i = disposition.toLowerCase().indexOf("filename=");
            if (i >= 0) {
                String name = disposition.substring(i + 9).trim();
                int end = name.indexOf(';');
                if (end >= 0)
                    name = name.substring(0, end).trim();
                if (name.startsWith("\"") && name.endsWith("\"") && name.length() > 1)
                    name = name.substring(1, name.length() - 1);
                if (name.length() > 0)
                    return name;
            }
        }
        String name = new File(url.getPath()).getName();
        return (name.length() > 0) ? name : null;
    }

    /**
     * The values of X-Custom-Param1, X-Custom-Param2 ... joined by ", ", up to the first missing
     * one; null when there is none.
     */
    private static String customParameters(HttpResponse response)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 1; ; i++) {
            String value = response.getHeader("X-Custom-Param" + i);
            if (value == null || value.length() == 0)
                break;
            if (text.length() > 0)
                text.append(", ");
            text.append(value);
        }
        return (text.length() > 0) ? text.toString() : null;
    }

    // --- the cache

    /**
     * The cached download of the address when its file still exists, else null.
     */
    private static CacheValue lookup(String key)
    {
        CacheValue value;
        synchronized (cache) {
            value = cache.getEntryData(key);
        }
        if (value != null && value.path != null && new File(value.path).isFile())
            return value;
        return null;
    }

    /**
     * Makes this loader hold the download.
     */
    private void hold(String key, CacheValue value)
    {
        if (value.viewer == null)
            value.viewer = docName;
        synchronized (cache) {
            cache.acquireId(key, reference);
            if (cache.getEntryData(key) != value)
                cache.setEntryData(key, value);
        }
        synchronized (held) {
            if (!held.contains(key))
                held.addElement(key);
        }
    }

    /**
     * Drops a hold on the download; the file goes when no hold is left.
     */
    private static void drop(String key, String holder)
    {
        synchronized (cache) {
            CacheValue value = cache.getEntryData(key);
            if (cache.release(key, holder) && value != null && value.path != null)
                new File(value.path).delete();
        }
    }

    /**
     * Keeps a committed download for its viewer until the viewer is released.
     */
    static void keep(CacheValue value)
    {
        if (value.viewer == null || value.url == null)
            return;
        synchronized (cache) {
            if (cache.getEntryData(value.url) != value)
                return;
            cache.acquireId(value.url, value.viewer);
            Vector keys = (Vector) kept.get(value.viewer);
            if (keys == null) {
                keys = new Vector();
                kept.put(value.viewer, keys);
            }
            if (!keys.contains(value.url))
                keys.addElement(value.url);
        }
    }

    /**
     * True when the viewer's cacheEnabled option is on.
     */
    public static boolean isCacheEnabled(String name)
    {
        return DocumentParameters.getSetting(name, DocumentParameters.cacheEnabled);
    }

    private boolean isCaching()
    {
        return caching && isCacheEnabled(docName);
    }

    /**
     * Turns the use of the viewer's cache by this loader on or off.
     */
    public void setCaching(boolean caching)
    {
        this.caching = caching;
    }

    /**
     * The total size of the downloads this loader holds.
     */
    public long getCacheSize()
    {
        long size = 0;
        synchronized (held) {
            for (int i = 0; i < held.size(); i++) {
                CacheValue value = cache.getEntryData((String) held.elementAt(i));
                if (value != null && value.path != null)
                    size += new File(value.path).length();
            }
        }
        return size;
    }

    /**
     * The cached download of the address, or null.
     */
    public CacheValue getCacheValue(String address, String name)
    {
        return lookup(address);
    }

    public CacheValue getCached(URL address)
    {
        return lookup(address.toExternalForm());
    }

    /**
     * Takes the address out of the cache, though its file stays; this loader's hold goes.
     */
    public void removeCached(URL address, String name)
    {
        String key = address.toExternalForm();
        synchronized (cache) {
            cache.setEntryData(key, null);
            cache.release(key, reference);
        }
        held.removeElement(key);
    }

    /**
     * Drops this loader's hold on the download of the address.
     */
    public void releaseUrl(URL address, String name)
    {
        String key = address.toExternalForm();
        if (held.removeElement(key))
            drop(key, reference);
    }

    /**
     * Drops this loader's hold on the download stored in the file; other files are left alone.
     */
    public void releaseFile(String path)
    {
        synchronized (held) {
            for (int i = held.size() - 1; i >= 0; i--) {
                String key = (String) held.elementAt(i);
                CacheValue value = cache.getEntryData(key);
                if (value != null && path != null && path.equals(value.path)) {
                    held.removeElementAt(i);
                    drop(key, reference);
                }
            }
        }
    }

    /**
     * True when the last load was served from the cache.
     */
    public boolean wasCached()
    {
        return cached;
    }

    /**
     * The file-name-safe key of a cache file made for the name.
     */
    public static String toCacheKey(String name)
    {
        StringBuffer key = new StringBuffer();
        for (int i = 0; name != null && i < name.length() && key.length() < 64; i++) {
            char c = name.charAt(i);
            key.append(Character.isLetterOrDigit(c) && c < 128 ? c : '_');
        }
        return key.toString();
    }

    /**
     * Closes every loader of the viewer and drops the downloads the viewer committed.
     */
    public static void release(String target)
    {
        Vector list;
        synchronized (loaders) {
            list = (Vector) loaders.remove(target);
        }
        for (int i = 0; list != null && i < list.size(); i++)
            ((Connection2) list.elementAt(i)).close();
        Vector keys;
        synchronized (cache) {
            keys = (Vector) kept.remove(target);
        }
        for (int i = 0; keys != null && i < keys.size(); i++)
            drop((String) keys.elementAt(i), target);
    }

    // --- server properties

    /**
     * Reads "name=value" pairs separated by commas, as in custom headers, into a list by lower-case
     * name; a name without a value gets "". Null for no text.
     */
    public static ObjectList parseProperties(String text)
    {
        if (text == null || text.trim().length() == 0)
            return null;
        ObjectList properties = new ObjectList("serverproperties");
        StringTokenizer pairs = new StringTokenizer(text, ",");
        while (pairs.hasMoreTokens()) {
            String pair = pairs.nextToken();
            int equals = pair.indexOf('=');
            String name = ((equals >= 0) ? pair.substring(0, equals) : pair).trim().toLowerCase();
            if (name.length() > 0)
                properties.put(name, (equals >= 0) ? pair.substring(equals + 1).trim() : "");
        }
        return properties;
    }

    /**
     * True when the property is "true", "yes", "on" or "1", in any case.
     */
    public static boolean hasFlag(String name, ObjectList properties, String flag)
    {
        if (properties == null)
            return false;
        Object value = properties.get(flag.toLowerCase());
        if (!(value instanceof String))
            return false;
        String v = ((String) value).trim().toLowerCase();
        return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
    }

    /**
     * True when the server marks the document protected.
     */
    public static boolean isProtected(String name, ObjectList properties)
    {
        return hasFlag(name, properties, "protected");
    }

    // --- the last load

    /**
     * The time limit of connecting and of each read, the viewer's urlTimeout option.
     */
    public int getTimeout()
    {
        return DocumentParameters.getSetting(docName, DocumentParameters.urlTimeout);
    }

    public long getTotalBytes()
    {
        return totalBytes;
    }

    public long getCachedBytes()
    {
        return cachedBytes;
    }

    public long getNetworkBytes()
    {
        return networkBytes;
    }

    public long getConnectTime()
    {
        return connectTime;
    }

    public long getTransferTime()
    {
        return transferTime;
    }

    /**
     * The length the server gave, or -1.
     */
    public long getContentLength()
    {
        return contentLength;
    }

    /**
     * The Last-Modified header, or null.
     */
    public String getLastModified()
    {
        return lastModified;
    }

    /**
     * Where the document came from: the Content-Location header, else the address after
     * redirects.
     */
    public String getContentLocation()
    {
        return contentLocation;
    }

    /**
     * The content type the server gave, without parameters.
     */
    public String getContentType()
    {
        return contentType;
    }

    /**
     * The type of the document, from the content type or else the file name.
     */
    public String getMimeType()
    {
        return mimeType;
    }

    /**
     * The server's custom parameters, "name=value" pairs joined by ", ", or null.
     */
    public String getCustomHeader()
    {
        return customHeader;
    }

    public String getServerVersion()
    {
        return serverVersion;
    }

    /**
     * The error text the server sent with the reply, or null.
     */
    public String getServerError()
    {
        return serverError;
    }

    /**
     * The query of the last address, or null.
     */
    public String getSearchQuery()
    {
        return searchQuery;
    }

    public URL getUrl()
    {
        return url;
    }

    /**
     * The owner of the last load, the context of its events.
     */
    public Object getContext()
    {
        return context;
    }

    // --- events and control

    public void addListener(CompletionListener listener)
    {
        if (listener != null && !listeners.contains(listener))
            listeners.addElement(listener);
    }

    public void removeListener(CompletionListener listener)
    {
        listeners.removeElement(listener);
    }

    public void fireEvent(Event2 event)
    {
        Object[] targets = listeners.toArray();
        for (int i = 0; i < targets.length; i++)
            ((CompletionListener) targets[i]).onCompletion(event);
    }

    /**
     * Passes the event to the listeners that take data events.
     */
    public void fireEvent(DataEvent event)
    {
        Object[] targets = listeners.toArray();
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] instanceof DataListener)
                ((DataListener) targets[i]).onDataChanged(event);
        }
    }

    /**
     * Records the page count the server sent for a streamed document.
     */
    public void updatePageCount(URL address, int count, boolean complete)
    {
        if (address != null)
            pageCounts.put(address.toExternalForm(), Integer.valueOf(count));
    }

    /**
     * Holds up the transfers of this loader until resume.
     */
    public void pause()
    {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume()
    {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /**
     * Logs every request of this loader.
     */
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * Drops the holds of this loader and its listeners; downloads no one else holds are deleted.
     */
    public void close()
    {
        resume();
        Object[] keys;
        synchronized (held) {
            keys = held.toArray();
            held.removeAllElements();
        }
        for (int i = 0; i < keys.length; i++)
            drop((String) keys[i], reference);
        listeners.removeAllElements();
        synchronized (loaders) {
            Vector list = (Vector) loaders.get(docName);
            if (list != null)
                list.removeElement(this);
        }
    }
}
