/*
 * Base buffer factory: subclasses supply createBuffer, and create decides for each part whether
 * that buffer is used and whether it becomes the part's body.
 */
package ji.net.multipart;

import java.io.IOException;
import java.io.InputStream;

import ji.fileio.DataChunk;

public abstract class AbstractBufferFactory implements BufferFactory {
    protected ProgressListener listener;
    protected final String logName;

    public AbstractBufferFactory(ProgressListener listener, String logName) {
        this.listener = listener;
        this.logName = logName;
    }

    public DataChunk wrap(InputStream in) {
        return new DataChunk(in, null);
    }

    public Buffer create(Part p, String beginToken) throws IOException {
        Buffer buf = null;
        // A null part still gets a buffer from createBuffer, but no body is set.
        if (p == null) {
            buf = createBuffer(p);
        } else if (listener != null && p.isInline()) {
            buf = new LineSplitter(listener);
        } else {
            buf = createBuffer(p);
            p.setBody(buf);
        }
        return buf;
    }

    protected abstract Buffer createBuffer(Part p) throws IOException;
}
