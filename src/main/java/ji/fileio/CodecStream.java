package ji.fileio;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * An input stream that tells from its first bytes, the byte order mark, which Unicode form the
 * text in it takes. The mark is read as data unless skipHeader() is called.
 */
public class CodecStream extends PushbackInputStream
{
    /**
     * The text forms told by their byte order mark; RAW for a stream without one.
     */
    public enum Format
    {
        RAW(null, new byte[0]),
        UTF8("UTF-8", new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }),
        UTF16BE("UTF-16BE", new byte[] { (byte) 0xFE, (byte) 0xFF }),
        UTF16LE("UTF-16LE", new byte[] { (byte) 0xFF, (byte) 0xFE });

        private final String name;
        private final byte[] mark;

        Format(String name, byte[] mark)
        {
            this.name = name;
            this.mark = mark;
        }

        /**
         * @return the charset name, or null for RAW.
         */
        public String getName()
        {
            return name;
        }
    }

    private Format format = Format.RAW;

    public CodecStream(InputStream in) throws IOException
    {
        super(in, 3);

        byte[] head = new byte[3];
        int count = 0;
        int n;
        while (count < head.length && (n = super.read(head, count, head.length - count)) > 0)
            count += n;

        for (Format f : Format.values()) {
            if (f.mark.length > 0 && f.mark.length <= count && startsWith(head, f.mark))
                format = f;
        }
        unread(head, 0, count);
    }

    private static boolean startsWith(byte[] data, byte[] mark)
    {
        for (int i = 0; i < mark.length; i++) {
            if (data[i] != mark[i])
                return false;
        }
        return true;
    }

    public Format getFormat()
    {
        return format;
    }

    /**
     * Skips the byte order mark.
     */
    public void skipHeader() throws IOException
    {
        long left = format.mark.length;
        while (left > 0) {
            long n = skip(left);
            if (n <= 0)
                break;
            left -= n;
        }
    }
}
