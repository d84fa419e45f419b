package ji.net.multipart;

import java.io.File;

import app.http.HttpMessage;
import ji.logging.jiLogger;

/**
 * Holds the state of a multipart message: its http headers, the source
 * of its buffers and its root part.
 *
 **/
public class MultipartContext {
    protected Part root;
    protected final String partName;
    protected jiLogger logger;
    protected BufferFactory source;
    protected boolean ready;
    protected HttpMessage headers;



    public MultipartContext(String partName, File file, HttpMessage headers, jiLogger logger)
    {
        // A null file gives a null buffer source.
        this(partName, file == null ? null : new FileBufferFactory(file, partName), headers, logger);
    }


    public MultipartContext(String partName, BufferFactory source, HttpMessage headers, jiLogger logger)
    {
        this.partName = partName;
        root = null;
        this.logger = logger;
        this.headers = headers;
        // Stays false until setTracing is called.
        ready = false;
        this.source = source;
    }


    /**
     * Set the headers associated with the multipart message.
     * @param headers the set of http headers for this multipart context
     */
    public void setHeaders(HttpMessage headers)
    {
        this.headers = headers;
    }


    /**
     * Gets a header from this context's http headers.  If the headers
     * are null or don't contain the header, then null is returned.
     * @param name the name of the header to retrieve.
     * @return the value of the header with the given name or null if it does
     * not exist or if the headers have not been set.
     */
    public String getHeader(String name)
    {
        if (headers != null) return headers.getHeader(name);
        return null;
    }


    /**
     * Turns tracing on or off: while on, the response read is also dumped to a file.
     * @param ready true to dump the response.
     */
    public void setTracing(boolean ready)
    {
        this.ready = ready;
    }


    /**
     * Disposes of the root part, if there is one.
     */
    public void release()
    {
        // Does nothing before a root is set. The root stays referenced after disposal.
        if (root != null) root.dispose();
    }

}
