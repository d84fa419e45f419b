package app.decode;

/**
 * A lookup table for one set of fax run-length codes (white or black), indexed
 * codes[code word][bit count]. The decoders read bits one at a time into the code word and look
 * the pair up after each bit:
 * <ul>
 * <li>a run length (0 to 63 for terminating codes, 64 or more for make-up codes) when the bits
 * form a complete code;</li>
 * <li>-9 when they do not form a code yet, so another bit is read;</li>
 * <li>32000 for an end-of-line code, which ends the row.</li>
 * </ul>
 */
public class HuffmanTable
{
    /**
     * Entry of a bit sequence that is not a complete code.
     */
    public static final short INCOMPLETE = -9;

    /**
     * Entry of an end-of-line code.
     */
    public static final short END_OF_LINE = 32000;

    public short[][] codes = null;

    public HuffmanTable()
    {
    }

    /**
     * Builds the table from triples of (code word, bit count, run length). A triple whose run
     * length is -9 is an end-of-line code: the full one (1 in 12 bits), the shortened ones and
     * the 12 fill zeros that stand before one.
     *
     * @return the length in bits of the shortest code, the number of bits a decoder may read
     * before its first lookup.
     */
    public int build(short[] data)
    {
        int shortest = Integer.MAX_VALUE;
        int longest = 0;

        for (int i = 0; i + 2 < data.length; i += 3)
        {
            shortest = Math.min(shortest, data[i + 1]);
            longest = Math.max(longest, data[i + 1]);
        }

        codes = new short[1 << longest][longest + 1];

        for (int code = 0; code < codes.length; code++)
            for (int bits = 0; bits <= longest; bits++)
                codes[code][bits] = INCOMPLETE;

        for (int i = 0; i + 2 < data.length; i += 3)
        {
            int code = data[i];
            int bits = data[i + 1];
            short value = data[i + 2];

            codes[code][bits] = (value == INCOMPLETE) ? END_OF_LINE : value;
        }

        return shortest;
    }
}
