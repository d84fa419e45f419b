/*
 * Buffer factory for a streamed upload that reports to a StatusResponse. With a temp directory,
 * parts are buffered through a FileBufferFactory, the listener is wrapped so messages also reach
 * the response, and the response is told once that the transfer started. Without one, part data
 * goes into an EmptyBuffer and the response is given to each wrapped stream.
 */
package ji.net.multipart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ji.fileio.DataChunk;
import ji.server.response.StatusResponse;

import valritor.logging.jiLogManager;

public class StreamingHandler extends AbstractBufferFactory {
    private StatusResponse response;
    /**
     * Most recently created buffer; null until the first createBuffer call, which is how that
     * first call is detected.
     */
    private Buffer buffer;
    private BufferFactory factory;

    public StreamingHandler(StatusResponse response, ProgressListener listener, File tempDir, String logName) {
        super(listener, logName);
        this.response = response;
        if (tempDir != null) {
            // The wrapper replaces the listener given to super, so both create's inline test and
            // the delegate factory see a non-null listener.
            this.listener = new LoggingListener(listener, response, this.logName);
            factory = new FileBufferFactory(tempDir, this.listener, logName);
        }
    }

    @Override
    public Buffer createBuffer(Part part) throws IOException {
        Buffer buf = null;
        if (factory != null && part != null) {
            // Through create, inline parts never reach this point in file mode, because create
            // sends them to a LineSplitter first.
            if (part.isInline()) {
                throw new IOException("Unexpected input:  " + part);          // $NON-NLS-1$
            }
            buf = factory.create(part, null);
        } else {
            buf = new EmptyBuffer();
        }
        // startTransfer is sent only for the first buffer, and only in file mode.
        if (buffer == null && factory != null) {
            response.startTransfer();
        }
        buffer = buf;
        return buf;
    }

    @Override
    public DataChunk wrap(InputStream in) {
        // Without a delegate factory the DataChunk receives the response; in file mode it receives
        // none.
        if (factory == null) {
            return new DataChunk(in, response);
        }
        return new DataChunk(in, null);
    }

    private class LoggingListener implements ProgressListener {
        private StatusResponse response;
        private ProgressListener listener;
        private String logName;

        public LoggingListener(ProgressListener listener,
                StatusResponse response, String logName) {
            super();
            this.listener = listener;
            this.response = response;
            this.logName = logName;
        }

        public void onMessage(String message) {
            try {
                listener.onMessage(message);
                // Messages go to the wrapped listener first; those containing Completion:OK stop
                // there and are not sent as status. Send failures are trace-logged, not rethrown.
                if (message.indexOf("Completion:OK") != -1) {          // $NON-NLS-1$
                    return;
                }
                response.sendStatus(message);
            } catch (IOException e) {
                jiLogManager.logTraceStackTrace(logName, e);
            }
        }

        public void onDone() {
            listener.onDone();
        }
    }

    /**
     * Used when no temp directory is given: writes are dropped, length is 0, and getBytes and
     * getInputStream return null.
     */
    private class EmptyBuffer extends AbstractBuffer {

        public void close() {
        }

        public byte[] getBytes() throws IOException {
            return null;
        }

        public long length() throws IOException {
            return 0l;
        }

        public void release() throws IOException {
        }

        @Override
        public void write(byte[] bytes, int pos, int len)
                throws IOException {
        }

        public InputStream getInputStream() throws IOException {
            return null;
        }

        public void writeTo(OutputStream out) throws IOException {
        }
    }
}
