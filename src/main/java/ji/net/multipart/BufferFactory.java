package ji.net.multipart;

import java.io.IOException;
import java.io.InputStream;

import ji.fileio.DataChunk;

/**
 * Represents objects that are capable of creating buffers for raw input data.
 */
public interface BufferFactory {
    /**
     * Create a buffer for the data of a part.  If a Part is included, it may
     * be given the created buffer as its body.
     *  
     * @param part Part associated with the Buffer to create
     * @param beginToken Token passed along with the part
     * @return Buffer that can be used with the part
     * @throws IOException If there is an error related to buffer creation
     */
    public Buffer create(Part part, String beginToken) throws IOException;
    /**
     * Wrap an input stream with a DataChunk.
     * 
     * @param in Input stream to use when creating a DataChunk
     * @return DataChunk instance whose stream has been wrapped.
     */
    DataChunk wrap(InputStream in);

    /**
     * Called when a part declares its size (a size parameter on Content-Disposition), before its
     * data is scanned: a factory may read those bytes straight off the stream. By default they are
     * left on the stream and go to the part's buffer.
     *
     * @param part Part whose data follows on the stream
     * @param size Declared size of the part's data
     * @param data Stream positioned at the start of the part's data
     */
    default void writeChunk(Part part, long size, DataChunk data) {
    }
}
