package ji.fileio;

import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * An input stream that takes back up to one read buffer of bytes (2048), for the multipart
 * parsers that read past a boundary and push the rest back.
 */
public class DataChunk extends PushbackInputStream
{
    private static final int PUSHBACK_SIZE = 2048;

    /**
     * @param status the status response of a streaming request, or null; no caller shows what
     * the stream does with it, and it does nothing with it.
     */
    public DataChunk(InputStream in, Object status)
    {
        super(in, PUSHBACK_SIZE);
    }
}
