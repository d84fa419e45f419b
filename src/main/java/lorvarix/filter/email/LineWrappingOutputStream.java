/*
 * Buffers bytes bound for the underlying stream, decodes them in the resolved charset, escapes &,
 * < and > as HTML entities, and writes the text back re-encoded. A newline is inserted where a
 * break segment would carry the running column to the line width. A full buffer decodes only whole
 * characters and keeps a split multi-byte sequence for the next round, while flush, close and the
 * inherited flag push all buffered bytes out. The column lives in a field, so wrapping carries
 * across flushes.
 */
package lorvarix.filter.email;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.text.BreakIterator;
import java.util.Locale;

import app.document.DocumentParameters;
import app.util.GeneralUtil;
import app.util.PropagatingOutputStream;

public class LineWrappingOutputStream extends PropagatingOutputStream {
    private int bufferSize;
    private OutputStream out;
    private byte[] byteBuffer;
    private int byteCount;
    private int lineWidth;
    private int column;
    private char[] charBuffer;
    private Reader reader;
    private BreakIterator lineBreaker;
    private String charsetName;

    public LineWrappingOutputStream(OutputStream out, String charset,  String stanzaHandle) throws IOException {
        super(out);
        // The width is looked up per stanza handle. A charset name that contains jp, gb, euc or
        // cn, or starts with big5 or tis, in any case, takes the CJK width instead.
        lineWidth = DocumentParameters.lineWidthFor(stanzaHandle, DocumentParameters.LINE_WIDTH_DEFAULT);
        this.out = out;
        charBuffer = new char[80];
        this.out.flush();
        if (charset != null) {
            String lower = charset.toLowerCase(Locale.ENGLISH);
            if (lower.indexOf("jp") != -1 ||
                    lower.startsWith("big5") ||
                    lower.startsWith("tis") ||
                    lower.indexOf("gb") != -1 ||
                    lower.indexOf("euc") != -1 ||
                    lower.indexOf("cn") != -1) {
                lineWidth = DocumentParameters.lineWidthFor(stanzaHandle, DocumentParameters.LINE_WIDTH_CJK);
            }
        }
        bufferSize = charBuffer.length * 4;
        byteBuffer = new byte[bufferSize];
        byteCount = 0;
        // With ascii mapped to null, an exact "us-ascii" is decoded and encoded with the platform
        // default, while a null charset gets UTF-8.
        this.charsetName = resolveCharset(charset, true);
        lineBreaker = BreakIterator.getLineInstance(GeneralUtil.parseLocale(stanzaHandle));
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        for (int index = 0; index < length; index += 1) {
            write(bytes[offset++]);
        }
    }

    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    public void write(int value) throws IOException {
        // While the inherited flag is set, the buffer is flushed first, which keeps byte order,
        // and the byte goes out raw, unescaped and unwrapped.
        if (super.flag) {
            flushBytes(true);
            out.write(value);
        } else {
            byteBuffer[byteCount++] = (byte) value;
            // A full 320-byte buffer is flushed without its remainder, so a character split at the
            // end waits for its other bytes.
            if (byteCount == byteBuffer.length) {
                flushBytes(false);
            }
        }
    }

    public void flush() throws IOException {
        flushBytes(true);
        out.flush();
        super.flush();
    }

    public void close() throws IOException {
        flush();
        super.close();
    }

    // A null charset stands for the platform default.
    private String resolveCharset(String charset, boolean asciiAsDefault) {
        String resolved = charset;
        if (charset == null) {
            resolved = "UTF-8";
        } else if ("us-ascii".equals(charset)) {
            if (asciiAsDefault) {
                resolved = null;
            } else {
                resolved = "UTF-8";
            }
        }

        return resolved;
    }

    // Decodes the buffered bytes, escapes HTML characters and writes them out wrapped at the line width.
    private void flushBytes(boolean writeRemainder) throws IOException {
        if (byteCount == 0) {
            return;
        }

        String escaped = null;
        StringBuffer escapedBuffer = null;
        // Only the whole-character prefix is decoded unless writeRemainder is set.
        int usable = writeRemainder ? byteCount : decodableLength();
        byte[] pending = new byte[usable];
        System.arraycopy(byteBuffer, 0, pending, 0, usable);
        ByteArrayInputStream input = new ByteArrayInputStream(pending);
        int consumed = 0;
        if (charsetName == null) {
            reader = new InputStreamReader(input);
        } else {
            reader = new InputStreamReader(input, charsetName);
        }

        int read;
        while ((read = reader.read(charBuffer)) != -1) {
            String chunk = new String(charBuffer, 0, read);
            if (charsetName == null) {
                // Consumed adds the byte length of each chunk encoded again, which marks where
                // undecoded bytes begin for the shift below.
                consumed += chunk.getBytes().length;
            } else {
                consumed += chunk.getBytes(charsetName).length;
            }

            escapedBuffer = new StringBuffer();

            // Escaping comes before break analysis, so an "&" counts as five columns.
            for (int index = 0; index < read; index += 1) {
                switch (charBuffer[index]) {
                    case '&':
                        escapedBuffer.append("&amp;");
                        break;
                    case '<':
                        escapedBuffer.append("&lt;");
                        break;
                    case '>':
                        escapedBuffer.append("&gt;");
                        break;
                    default:
                        escapedBuffer.append(charBuffer[index]);
                }
            }

            escaped = escapedBuffer.toString();
            lineBreaker.setText(escaped);
            int start = lineBreaker.first();
            int end = lineBreaker.next();

            while (end != -1) {
                String segment = escaped.substring(start, end);
                column += segment.length();
                // A segment ending in a newline resets the column. Otherwise, once the column
                // reaches the width, a newline is written before the segment and the column
                // restarts at the segment's length. Example: width 72, column 70 and segment "word
                // " give 75, so a newline goes out and the column becomes 5.
                if (segment.endsWith("\n")) {
                    column = 0;
                } else if (column >= lineWidth) {
                    out.write("\n".getBytes());
                    column = segment.length();
                }

                if (charsetName == null) {
                    out.write(segment.getBytes());
                } else {
                    out.write(segment.getBytes(charsetName));
                }

                start = end;
                end = lineBreaker.next();
            }
        }

        int remaining = 0;

       // Bytes past consumed move to the front. Example: 320 UTF-8 bytes ending in two bytes of a
       // three-byte character decode 318, leaving byteCount 2 for later writes to complete.
       for (int index = consumed; index < byteCount; index += 1) {
            byteBuffer[remaining++] = byteBuffer[index];
        }

        byteCount = remaining;
        // A full flush writes the leftover bytes undecoded and empties the buffer.
        if (writeRemainder) {
            out.write(byteBuffer, 0, byteCount);
            byteCount = 0;
        }

    }

    // Number of leading buffered bytes that hold whole characters; an incomplete trailing sequence is excluded.
    private int decodableLength() throws IOException {
        Charset charset;
        try {
            // Charset.forName signals an unknown or illegal name with an IllegalArgumentException
            // subtype.
            charset = charsetName == null ? Charset.defaultCharset() : Charset.forName(charsetName);
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(charsetName);
        }
        CharsetDecoder decoder = charset.newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        ByteBuffer input = ByteBuffer.wrap(byteBuffer, 0, byteCount);
        // With endOfInput false, the decoder stops before an incomplete trailing sequence instead
        // of replacing it, so the position ends at the last whole character.
        decoder.decode(input, CharBuffer.allocate(byteCount * 2), false);
        return input.position();
    }

}
