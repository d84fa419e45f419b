package app.util;

/**
 * This class implements the SHA1 algorithm.
 */

public class Sha1Digest {

    /**
     * Total number of bytes processed.
     */
    int totalBytes;

    /**
     * Buffer of bytes into the current chunk.
     */
    byte[] buffer;

    /**
     * Buffer of ints into the current chunk.
     */
    int[] words;

    /**
     * Current number of bytes in the buffer
     */
    int bufferLength;

    /**
     * Buffer of int's from message schedule.
     */
    int[] schedule;

    /**
     * Current value of the state registers.
     */
    private int state0;
    private int state1;
    private int state2;
    private int state3;
    private int state4;

    /**
     * String containing hex digits.
     */
    String hexDigits = "0123456789abcdef";

    byte[] singleByte = new byte[1];

    /**
     * Holds running state and is not for concurrent use. digest() leaves the state finished, so
     * call reset() before hashing new data.
     */
    public Sha1Digest(){
        buffer = new byte[64];
        words = new int[16];
        reset();
    }

    /**
     * Pads the message to a multiple of 512 bits. First word is 0x80000000, further words are 0x00000000, the last
     * word is the 'total length' in bits (MSB-first). Note: The last block of the message must contain at least 9
     * extra bytes for the padding (bits) and the length value. If the last block is too full, it is processed and
     * an extra block is used for the length.
     */
    void padAndProcess(){
        // Only the low 32 bits of the bit length go into words[15], and words[14] stays 0. Lengths
        // below 2^29 bytes are encoded exactly. bufferLen is at most 63, because update processes
        // full 64-byte blocks at once.
        int i = 0;
        int bufferLen = bufferLength;

        // reset block:
        int length = words.length;
        // The words must be cleared because bytes are merged in with |=. After the copy loop, i
        // equals bufferLen, so the 0x80 marker lands directly after the last data byte. For
        // example, 3 buffered bytes put 0x80 into the low byte of words[0].
        for(i = 0 ; i < length ; i++){
            words[i] = 0x00000000;
        }

        // Copy remaining data:
        for(i = 0 ; i < bufferLen ; i++){
            // note: this is big endian
            int block = i / 4;
            int shift = 24 - (i % 4) * 8;
            words[block] |= (buffer[i] & 0xff) << shift; // 0x00..0xff (as int)
        }

        // Add 1 bit and stuff:
        words[i / 4] |= 0x80 << (24 - (i % 4) * 8);

        // Do we have enough space for the totalBits? if not, process current and allocate extra one.
        if(bufferLen > 55){
            // With 56 or more data bytes plus the marker, fewer than 8 bytes remain for the
            // length. This block is processed now, and the length goes into a fresh zeroed block.
            transformBlock(words);
            for(int j = 0 ; j < words.length ; j++){
                words[j] = 0x00000000;
            }
        }

        // Write the length of the message.
        words[15] = totalBytes * 8;

        // Process the padded data.
        transformBlock(words);
    }

    /**
     * Updates this digest with the given data buffer
     */
    public void update(byte[] input){
        // A null array throws here, before the null check in the three-argument form.
        update(input, 0, input.length);
    }

    /**
     * Updates this digest with 'length' bytes of the given buffer. The bytes are taken from the buffer starting at
     * 'offset'.
     */
    public void update(byte[] input, int offset, int len){
        // A null input returns without changing the byte count. totalBytes is added before
        // copying, so it always includes the whole input.
        if(input == null){
            return;
        }
        int i;
        int length = len;
        totalBytes += length;
        int inputOffset = 0;
        int numToCopy = 0;

        // Process single chunks:
        while(inputOffset < length){
            numToCopy = Math.min(length - inputOffset, buffer.length - bufferLength);

            System.arraycopy(input, offset + inputOffset, buffer, bufferLength, numToCopy);
            inputOffset += numToCopy;
            bufferLength += numToCopy;

            // Check, if we really have 64 byte's already:

            // reset words array
            for(i = 0 ; i < words.length ; i++){
                // Cleared on every pass because the packing below merges with |=. Bytes 0x01 0x02
                // 0x03 0x04 become words[0] = 0x01020304.
                words[i] = 0x00000000;
            }

            if(bufferLength >= buffer.length){
                // Copy remaining data:
                for(i = 0 ; i < bufferLength ; i++){
                    // note: this is big endian
                    int block = i / 4;
                    int shift = 24 - (i % 4) * 8;
                    words[block] |= (buffer[i] & 0xff) << shift; // 0x00..0xff (as int)
                }
                transformBlock(words);
                bufferLength = 0;
            }
        }
    }

    /**
     * logically cyclic left shift
     *
     * @param i the integer to shift
     * @param n the number of bits to shift by
     * @return the shifted value
     */
    int ROTL(int i, int n){
        // rotl( i, n )
        return ((i) << (n)) | ((i) >>> (32 - (n)));
    }

    // Application specific functions:
    //
    // F(J, X, Y, Z) = X AND Y OR NOT(X) AND Z (0 <= J < 20)
    // = X XOR Y XOR Z (20 <= J < 40)
    // = X AND Y OR X AND Z OR Y AND Z (40 <= J < 60)
    // = X XOR Y XOR Z (60 <= J < 80)

    int F(int J, int X, int Y, int Z){
        // Rounds 20-39 and 60-79 use the same parity function.
        if(J < 20){
            return (X & Y) | (~X & Z);
        }
        if(J < 40){
            return X ^ Y ^ Z;
        }
        if(J < 60){
            return X & Y | X & Z | Y & Z;
        }
        return X ^ Y ^ Z;
    }

    // Constants specific to the current subblock.
    // These are actually the square roots of 2, 3, 5 and 10, converted to hex.
    //
    // Kt = 5A827999 ( 0 <= t <= 19)
    // = 6ED9EBA1 (20 <= t <= 39)
    // = 8F1BBCDC (40 <= t <= 59)
    // = CA62C1D6 (60 <= t <= 79)

    int K(int t){
        if(t < 20){
            return 0x5A827999;
        }
        if(t < 40){
            return 0x6ED9EBA1;
        }
        if(t < 60){
            return 0x8F1BBCDC;
        }
        return 0xCA62C1D6;
    }

    /**
     * Resets this digest.
     */
    public void reset(){
        // The old buffer contents stay in place, but bufferLength 0 makes them ignored.
        state0 = 0x67452301;
        state1 = 0xEFCDAB89;
        state2 = 0x98BADCFE;
        state3 = 0x10325476;
        state4 = 0xC3D2E1F0;

        schedule = new int[80];
        bufferLength = 0;
        totalBytes = 0;
    }

    /**
     * Returns the digest value for this object.
     */
    public byte[] digest(){
        // Each writeInt returns the next offset, so state0 to state4 land big-endian at offsets 0,
        // 4, 8, 12 and 16. For example, 0x67452301 becomes 67 45 23 01.
        padAndProcess();
        byte[] result = new byte[20];
        writeInt(result, writeInt(result, writeInt(result, writeInt(
                result, writeInt(result, 0, state0), state1), state2), state3), state4);
        return result;
    }

    private int writeInt(byte[] out, int offset, int value){
        // The byte cast keeps only the low 8 bits, so the top byte needs no mask.
        out[offset++] = (byte) (value >> 24);
        out[offset++] = (byte) ((value >> 16) & 0xff);
        out[offset++] = (byte) ((value >> 8) & 0xff);
        out[offset++] = (byte) (value & 0xff);
        return offset;
    }

    /**
     * SHA Process One Data Block. This is the main SHA transformation.
     */
    protected void transformBlock(int[] block){
        // Runs once per 16 words, so a 16-word array is one block. The state registers change
        // during the 80 rounds; A to E keep the starting values for the final addition. Java int
        // addition wraps modulo 2^32, which is the addition SHA-1 uses.
        int A, B, C, D, E, tmpSum;

        // Initialize the whole block
        for(int blockBase = 0 ; blockBase < block.length ; blockBase += 16){

            // Save current values of state registers:
            A = state0;
            B = state1;
            C = state2;
            D = state3;
            E = state4;

            // Message expansion:
            for(int j = 0 ; j < 80 ; j++){
                // W0..15 comes directly from block, W16..79 is expanded
                if(j < 16){
                    schedule[j] = block[blockBase + j];
                }else{
                    // Needs schedule to hold 80 entries, which reset() allocates.
                    schedule[j] = ROTL(schedule[j - 3] ^ schedule[j - 8] ^
                            schedule[j - 14] ^ schedule[j - 16], 1);
                }

                // Build the new E value by adding the temp variable and A, rotated left:
                tmpSum = ROTL(state0, 5) + F(j, state1, state2, state3) + (state4 + schedule[j] + K(j));
                tmpSum &= 0xffffffffL;
                // Shift the state variables one to the right:
                state4 = state3;
                state3 = state2;
                state2 = ROTL(state1, 30);
                state1 = state0;
                state0 = tmpSum;
            }

            // Add new state variables to the old ones:
            state0 += A;
            state0 &= 0xffffffffL;

            state1 += B;
            state1 &= 0xffffffffL;

            state2 += C;
            state2 &= 0xffffffffL;

            state3 += D;
            state3 &= 0xffffffffL;

            state4 += E;
            state4 &= 0xffffffffL;
        }
    }

}
