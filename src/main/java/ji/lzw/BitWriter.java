/*
 * Packs codes of varying width into a 256-byte buffer and writes the result to an
 * ImageOutputStream, either as raw bytes or as blocks that each start with their length. writeBits
 * ORs bits into the current byte, so every byte must be zeroed before it is used. flush must be
 * called last, so that the partly filled byte and block are written out.
 */
package ji.lzw;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

// Packs variable-length codes into bytes: LSB-first in length-prefixed blocks when gifBlocks is set, MSB-first otherwise.
public class BitWriter {
int blockLength;
boolean gifBlocks = false;
byte[] buffer;
ImageOutputStream output;
int freeBits;

public BitWriter(ImageOutputStream output, boolean gifBlocks) {
    this.output = output;
    this.gifBlocks = gifBlocks;
    buffer = new byte[256];
    blockLength = 0;
    freeBits = 8;
    }

public void flush() throws IOException {
    // A partly filled byte still counts; for example, blockLength 3 with freeBits 5 writes 4
    // bytes.
    int len = blockLength + (freeBits == 8 ? 0 : 1);
    if (len > 0) {
        if (gifBlocks)
            output.write(len);
        output.write(buffer, 0, len);
        // Zeroing is needed because writeBits ORs into the current byte rather than assigning to
        // it.
        buffer[0] = 0;
        blockLength = 0;
        freeBits = 8;
    }
}

public void writeBits(int code, int bits) throws IOException {
    int bitCount = 0;
    // Full blocks are always 255 bytes, so the count written as a prefix in GIF mode is 255.
    int blockOffset = 255;
    do {
    // emit a full block of 255 bytes once the buffer is exhausted
    if (blockLength == 254 && freeBits == 0 || blockLength > 254) {
        if (gifBlocks)
            output.write(blockOffset);
        output.write(buffer, 0, blockOffset);
        buffer[0] = 0;
        blockLength = 0;
        freeBits = 8;
        }
    if (bits <= freeBits) {
        if (gifBlocks) {
            buffer[blockLength] |= (code & ((1 << bits) - 1)) << (8 - freeBits);
            bitCount += bits;
            freeBits -= bits;
            bits = 0;
        } else {
            buffer[blockLength] |= (code & ((1 << bits) - 1)) << (freeBits - bits);
            bitCount += bits;
            freeBits -= bits;
            bits = 0;
        }
    } else {
        if (!gifBlocks) {
            // MSB-first: the top freeBits of the remaining code fill the current byte. For
            // example, code 0x1A5 with 9 bits and 8 bits free writes 0xD2, and the leftover low
            // bit later becomes 0x80 in the next byte.
            buffer[blockLength] |= ((code >>> bits - freeBits) & ((1 << freeBits) - 1));
            bits -= freeBits;
            bitCount += freeBits;
            buffer[++blockLength] = 0;
            freeBits = 8;
        } else {
            buffer[blockLength] |= (code & ((1 << freeBits) - 1)) << (8 - freeBits);
            bitCount += freeBits;
            // LSB-first: the low bits have been placed, so the code is shifted down to expose the
            // rest for the next byte.
            code >>= freeBits;
            bits -= freeBits;
            buffer[++blockLength] = 0;
            freeBits = 8;
        }
    }
    } while (bits != 0);
}
}
