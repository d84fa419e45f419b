/*
 * Keeps the most recent bytes written in a fixed-size array that wraps around. position is the
 * next slot to write, and full records that at least one wrap has happened. toString reads the
 * whole array starting at position, which is the oldest byte once the buffer is full, and decodes
 * it as text.
 */
package app.util;

import java.io.UnsupportedEncodingException;

/**
 * A circular byte buffer
 */

public class CircularByteBuffer
{
    // Store the last bytes written
    byte[] buffer;
    int position;
    boolean full;

    public CircularByteBuffer ( int length )
    {
        buffer = new byte[length];
        full = false;
        position = 0;
    }

    public void writeAll(byte[] bytes)
    {
        for (int ii = 0; ii < bytes.length; ii++)
        {
            write( bytes[ii] );
        }
    }

    public void write ( byte b )
    {
        // After a wrap each new byte overwrites the oldest one. With a length of 4, writing 5
        // bytes leaves byte 5 in slot 0.
        buffer[position++] = b;
        if ( position == buffer.length )
        {
            full = true;
            position = 0;
        }
    }

    /**
     * A read that writes each byte read back into the buffer
     */

    public byte[] readBytes ( int from, int length )
    {
        byte[] data = new byte[length];
        // This local shadows the field, so the read index moves separately from the write index
        // that write() advances.
        int position = from;
        for ( int ii=0;ii < length;ii++ )
        {
            data[ii] = buffer[position++];
            // Each byte read is written back at the write position. When from equals the field
            // position, both indexes step together, so the bytes are unchanged and position ends
            // where it began.
            write(data[ii]);

            if ( position == buffer.length )
            {
                position = 0;
            }
        }
        return data;
    }

    @Override
    public String toString ( )
    {
        int from = position;
        if ( from == buffer.length )
        {
            from = 0;
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            // When the buffer is not yet full, the unwritten zero bytes from position onward come
            // first, and trim() removes them because it strips characters at or below U+0020.
            sb.append(new String(readBytes(from,buffer.length),"UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            sb.append(new String(readBytes(from,buffer.length)));
        }
        return sb.toString().trim();
    }
}
