package app.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding (RFC 2045 alphabet, '=' padding) for MIME parts, encoded header words and
 * XML data nodes.
 */
public class Base64 {

    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /** Value of each alphabet character, -1 for any other byte. */
    private static final int[] VALUES = new int[256];

    static {
        for (int i = 0; i < VALUES.length; i++) {
            VALUES[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length; i++) {
            VALUES[ALPHABET[i]] = i;
        }
    }

    /**
     * Encodes the bytes as one line of Base64 text, without line breaks.
     */
    public static String encode(byte[] data) {
        StringBuffer sb = new StringBuffer(((data.length + 2) / 3) * 4);
        int i = 0;
        while (i + 2 < data.length) {
            int n = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF);
            sb.append(ALPHABET[(n >> 18) & 0x3F]);
            sb.append(ALPHABET[(n >> 12) & 0x3F]);
            sb.append(ALPHABET[(n >> 6) & 0x3F]);
            sb.append(ALPHABET[n & 0x3F]);
            i += 3;
        }
        int rest = data.length - i;
        if (rest == 1) {
            int n = (data[i] & 0xFF) << 16;
            sb.append(ALPHABET[(n >> 18) & 0x3F]);
            sb.append(ALPHABET[(n >> 12) & 0x3F]);
            sb.append("==");
        } else if (rest == 2) {
            int n = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8);
            sb.append(ALPHABET[(n >> 18) & 0x3F]);
            sb.append(ALPHABET[(n >> 12) & 0x3F]);
            sb.append(ALPHABET[(n >> 6) & 0x3F]);
            sb.append('=');
        }
        return sb.toString();
    }

    /**
     * Encodes the UTF-8 bytes of the text.
     */
    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes len bytes of Base64 text starting at off. Padding ends a group; line breaks and any
     * other byte outside the alphabet are skipped. The callers pass 0 or -1 as options; neither
     * changes the result.
     */
    public static byte[] decode(byte[] data, int off, int len, int options) {
        byte[] out = new byte[(len / 4) * 3 + 3];
        int count = 0;
        int bits = 0;
        int quad = 0;
        for (int i = off; i < off + len; i++) {
            int v = VALUES[data[i] & 0xFF];
            if (data[i] == '=') {
                // Padding ends a short final group.
                count = flushGroup(bits, quad, out, count);
                bits = 0;
                quad = 0;
                continue;
            }
            if (v < 0) {
                continue;
            }
            bits = (bits << 6) | v;
            quad++;
            if (quad == 4) {
                out[count++] = (byte) (bits >> 16);
                out[count++] = (byte) (bits >> 8);
                out[count++] = (byte) bits;
                bits = 0;
                quad = 0;
            }
        }
        count = flushGroup(bits, quad, out, count);
        byte[] result = new byte[count];
        System.arraycopy(out, 0, result, 0, count);
        return result;
    }

    /**
     * A final group of two or three characters carries one or two bytes; they are stored at count
     * and the new count is returned.
     */
    private static int flushGroup(int bits, int quad, byte[] out, int count) {
        if (quad == 2) {
            out[count++] = (byte) (bits >> 4);
        } else if (quad == 3) {
            out[count++] = (byte) (bits >> 10);
            out[count++] = (byte) (bits >> 2);
        }
        return count;
    }

    /**
     * Returns a stream that decodes the Base64 text written to it and writes the bytes to out.
     * While the flag of the returned stream is set, writes pass to out unchanged. The callers pass
     * 0 as options; it does not change the result.
     */
    public static PropagatingOutputStream newDecoder(OutputStream out, int options) {
        return new DecodingStream(out);
    }

    private static class DecodingStream extends PropagatingOutputStream {

        private int bits = 0;
        private int quad = 0;

        DecodingStream(OutputStream out) {
            super(out);
        }

        public void write(int b) throws IOException {
            if (flag) {
                out.write(b);
                return;
            }
            if (b == '=') {
                // Padding ends a short final group.
                writeGroup();
                return;
            }
            int v = VALUES[b & 0xFF];
            if (v < 0) {
                return;
            }
            bits = (bits << 6) | v;
            quad++;
            if (quad == 4) {
                out.write(bits >> 16);
                out.write(bits >> 8);
                out.write(bits);
                bits = 0;
                quad = 0;
            }
        }

        public void write(byte[] buf, int off, int len) throws IOException {
            for (int i = off; i < off + len; i++) {
                write(buf[i]);
            }
        }

        private void writeGroup() throws IOException {
            if (quad == 2) {
                out.write(bits >> 4);
            } else if (quad == 3) {
                out.write(bits >> 10);
                out.write(bits >> 2);
            }
            bits = 0;
            quad = 0;
        }

        /**
         * Writes the bytes of an unpadded short group before closing.
         */
        public void close() throws IOException {
            writeGroup();
            super.close();
        }
    }
}
