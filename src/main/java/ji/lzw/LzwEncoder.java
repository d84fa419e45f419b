/*
 * Compresses bytes with LZW, using an LzwStringTable for the dictionary and writing variable-width
 * codes through a BitWriter. The constructor writes the first clear code. encode may be called
 * repeatedly because the current string carries across calls in prefixCode. finish must be called
 * once at the end to write the pending code and the end code, and to flush.
 */
package ji.lzw;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

public class LzwEncoder {
boolean earlyChange;
int minCodeSize;
int clearCode;
int endCode;
int codeSize;
int maxCode;
short prefixCode;
BitWriter bitWriter;
LzwStringTable table;

public LzwEncoder(ImageOutputStream output, int minCodeSize, boolean earlyChangeFlag) throws IOException {
    bitWriter = new BitWriter(output, !earlyChangeFlag);
    this.minCodeSize = minCodeSize;
    this.earlyChange = earlyChangeFlag;
    // With minCodeSize 8: clear is 256, end is 257, the first width is 9, and maxCode is 511, or
    // 510 under early change.
    clearCode = 1 << minCodeSize;
    endCode = clearCode + 1;
    codeSize = minCodeSize + 1;
    maxCode = (1 << codeSize) - 1;
    if (earlyChange)
        maxCode--;
    // -1 means no string is pending yet.
    prefixCode = -1;
    table = new LzwStringTable();
    table.init(minCodeSize);
    bitWriter.writeBits(clearCode, codeSize);
    }

public void encode(byte[] data, int offset, int length) throws IOException {
    short code;
    int lastOffset = offset + length;
    for (int pos = offset; pos < lastOffset; pos++) {
        byte ch = data[pos];
        if ((code = table.find(prefixCode, ch)) != -1) {
            prefixCode = code;
        } else {
            bitWriter.writeBits(prefixCode, codeSize);
            // add returns the new code; exceeding maxCode means later codes no longer fit the
            // current width.
            if (table.add(prefixCode, ch) > maxCode) {
                // at 12 bits the table is reset with a clear code
                if (codeSize == 12) {
                    bitWriter.writeBits(clearCode, codeSize);
                    table.init(minCodeSize);
                    codeSize = minCodeSize + 1;
                } else
                    codeSize++;
                maxCode = (1 << codeSize) - 1;
                if (earlyChange)
                    maxCode--;
                }
            // The unmatched byte starts the next string, and masking turns it into its single-byte
            // code 0 to 255.
            prefixCode = (short)((short)ch & 0xff);
            }
        }
    }

public void finish() throws IOException {
    if (prefixCode != -1) {
        bitWriter.writeBits(prefixCode, codeSize);
        // The decoder adds an entry after this code, which may widen the end code.
        if (table.add(prefixCode, (byte)0) > maxCode && codeSize < 12)
            codeSize++;
        }
    bitWriter.writeBits(endCode, codeSize);
    bitWriter.flush();
    }
}
