package ji.fileio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a stream with every occurrence of each search text replaced by the text at the same index
 * of the replacements. Texts are matched as bytes, one byte a char (ISO-8859-1); where two search
 * texts start at the same byte, the first one listed wins.
 */
public class ReplacingInputStream extends InputStream
{
    private InputStream in;
    private byte[][] find;
    private byte[][] replace;

    private byte[] ahead;
    private int aheadStart = 0;
    private int aheadCount = 0;
    private boolean ended = false;

    private byte[] out = new byte[0];
    private int outPos = 0;

    public ReplacingInputStream(InputStream in, String[] find, String[] replace)
    {
        this.in = in;
        this.find = new byte[find.length][];
        this.replace = new byte[find.length][];

        int longest = 1;
        for (int i = 0; i < find.length; i++) {
            this.find[i] = find[i].getBytes(StandardCharsets.ISO_8859_1);
            this.replace[i] = replace[i].getBytes(StandardCharsets.ISO_8859_1);
            longest = Math.max(longest, this.find[i].length);
        }
        ahead = new byte[longest];
    }

    @Override
    public int read() throws IOException
    {
        while (outPos >= out.length) {
            fill();
            if (aheadCount == 0)
                return -1;

            int match = match();
            if (match < 0) {
                int b = ahead[aheadStart] & 0xff;
                take(1);
                return b;
            }
            take(find[match].length);
            out = replace[match];
            outPos = 0;
        }
        return out[outPos++] & 0xff;
    }

    @Override
    public void close() throws IOException
    {
        in.close();
    }

    /**
     * @return the index of the search text the bytes ahead start with, or -1.
     */
    private int match()
    {
        for (int i = 0; i < find.length; i++) {
            byte[] f = find[i];
            if (f.length == 0 || f.length > aheadCount)
                continue;
            int j = 0;
            while (j < f.length && ahead[(aheadStart + j) % ahead.length] == f[j])
                j++;
            if (j == f.length)
                return i;
        }
        return -1;
    }

    private void fill() throws IOException
    {
        while (!ended && aheadCount < ahead.length) {
            int b = in.read();
            if (b < 0)
                ended = true;
            else
                ahead[(aheadStart + aheadCount++) % ahead.length] = (byte) b;
        }
    }

    private void take(int n)
    {
        aheadStart = (aheadStart + n) % ahead.length;
        aheadCount -= n;
    }
}
