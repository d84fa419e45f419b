/*
 * Contract for the byte store a part's body lives in. Data is written in chunks and then read back
 * as a byte array, as a stream, or copied to an output stream; release frees the storage behind
 * it.
 */
package ji.net.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Buffer {

    public abstract void write(byte[] data) throws IOException;

    public abstract void write(byte[] data, int pos, int len) throws IOException;

    public abstract void close();

    public abstract byte[] getBytes() throws IOException;

    public abstract void writeTo(OutputStream out) throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    public abstract long length() throws IOException;

    public abstract void release() throws IOException;

}
