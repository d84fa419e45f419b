/*
 * Presents the bytes of a FileHandle from startOffset up to but not including endOffset as an
 * InputStream. The stream keeps its own pos and seeks the source to it before every read, so seeks
 * made on the source between calls don't shift it. Skip, mark and available work on pos alone.
 */
package ji.fileio;

import java.io.IOException;
import java.io.InputStream;

/**
 * A ranged version of an input stream based upon a source FileHandle.
 */
public class RangeInputStream extends InputStream {
    private long pos = -1;
    private FileHandle source = null;
    private long startOffset = -1, endOffset = -1, markPos = -1;

    public RangeInputStream(final FileHandle source, long startOffset, long endOffset) throws IOException {
        final long size;

        try {
            size = source.length();

            pos = this.startOffset = startOffset;
            this.endOffset = endOffset;

            markPos = this.startOffset;
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        // Rejects empty or out-of-file ranges: with a 100-byte source, 10-100 is accepted, while
        // 10-10 or 0-101 throw.
        if (startOffset < 0 || endOffset > size || startOffset >= endOffset)
        {
            throw new IllegalArgumentException("Invalid file indexing: " + startOffset + " - " + endOffset);
        }

        this.source = source;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        int read = -1;

        // Once pos reaches endOffset the call returns -1 without touching the source.
        if (pos != endOffset) {
            try {
                source.seek(pos);

                int avail = available();

                // Clamps the request to what is left: at pos 90, endOffset 100 and len 64, only 10
                // bytes are read.
                if (avail > len)
                    avail = len;

                read = source.read(b, off, avail);
                pos+=read;
            }
            catch (Exception e) {
                throw new IOException (e.getMessage());
            }
        }
        return read;
    }

    @Override
    public long skip(long n) throws IOException
    {
        if (n <= 0)
            return 0;

        long avail = endOffset - pos;

        long skip = n;

        // No seek happens here; the next read seeks to the new pos. At pos 95, endOffset 100 and n
        // 10, pos moves to 100 and 5 is returned.
        if (avail < skip) {
            pos = endOffset;
            skip = avail;
        }
        else {
            pos += skip;
        }

        return skip;
    }

    @Override
    public int available() throws IOException {
        long avail = endOffset - pos;

        // Ranges with more than 2 GB left report Integer.MAX_VALUE.
        if (avail > Integer.MAX_VALUE)
            return Integer.MAX_VALUE;
        else
            return (int) avail;
    }

    @Override
    public synchronized void mark(int readlimit) {
        markPos = pos;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void reset() throws IOException
    {
        try {
            source.seek(markPos);
            pos = markPos;
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public int read() throws IOException
    {
        int read = -1;

        try {
            if (pos != endOffset) {
                source.seek(pos);
                ++pos;
                read = source.readByte();
            }
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        return read;
    }
}
