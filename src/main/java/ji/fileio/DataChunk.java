package ji.fileio;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import ji.server.response.StatusResponse;

/**
 * An input stream that takes back up to one read buffer of bytes (2048), for the multipart
 * parsers that read past a boundary and push the rest back.
 */
public class DataChunk extends PushbackInputStream
{
    private static final int PUSHBACK_SIZE = 2048;

    private StatusResponse status;

    /**
     * @param status the status response of a streaming request, or null; when given, its transfer
     * is started by the first read.
     */
    public DataChunk(InputStream in, StatusResponse status)
    {
        super(in, PUSHBACK_SIZE);
        this.status = status;
    }

    @Override
    public int read() throws IOException
    {
        startTransfer();
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        startTransfer();
        return super.read(b, off, len);
    }

    private void startTransfer()
    {
        if (status != null) {
            StatusResponse s = status;
            status = null;
            s.startTransfer();
        }
    }
}
