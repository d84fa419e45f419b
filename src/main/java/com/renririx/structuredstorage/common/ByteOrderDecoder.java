package com.renririx.structuredstorage.common;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * A Decoder class which is used to decode values from the document according to
 * the byte order.
 *
 */

public class ByteOrderDecoder {

    /**
     * Byte order of the document and of the decoding.
     */
    private boolean littleEndian = true;
    /**
     * This is fixed to false, so the XOR below is true exactly when the document is little-endian.
     */
    private boolean nativeLittleEndian = false;

    /** Creates a new instance of ByteOrderDecoder */
    
    public ByteOrderDecoder(boolean isLittleEndian) {
        this.littleEndian= isLittleEndian;
    }

    public final long readLong(byte[] value) {
    	
            // reverse array if native format is not equal to file's format
            if (this.nativeLittleEndian ^ this.littleEndian) {
                // reverse writes the swapped bytes back into the caller's array. BigInteger then
                // reads them as big-endian two's complement.
                value = this.reverse(value);
            }

            // Example: little-endian bytes D0 CF 11 E0 A1 B1 1A E1 give 0xE11AB1A1E011CFD0.
            return new BigInteger(value).longValue();
        
    }

    public final long readInt(byte[] value){
    	
            // Masking with 0xFF undoes byte sign extension, so 0xFE becomes 254, not -2.
            int value0 = 0xFF & value[0];
            int value1 = 0xFF & value[1];
            int value2 = 0xFF & value[2];
            int value3 = 0xFF & value[3];

            long l;

            // masking necessary for integer precision correctly
            if (this.nativeLittleEndian ^ this.littleEndian)
                l = (value3 << 24 ^ value2 << 16 ^ value1 << 8 ^ value0);
            else
                l = (value0 << 24 ^ value1 << 16 ^ value2 << 8 ^ value3);

            // The int result is negative when the top byte is 0x80 or more, and widening
            // sign-extends it. The mask restores 0..0xFFFFFFFF, e.g. FE FF FF FF little-endian
            // gives 0xFFFFFFFE.
            l &= 0xFFFFFFFFL;

            return l;
        
    }

    public final char readChar(byte[] value){
    	
    	char ch;
        
    	// masking necessary for integer precision correctly
        int value0 = 0xFF & value[0];
        int value1 = 0xFF & value[1];

        // Example: bytes 09 00 little-endian give 9.
        if (this.nativeLittleEndian ^ this.littleEndian)
            ch = (char)(value1 << 8 ^ value0);
        else
            ch = (char)(value0 << 8 ^ value1);

        return ch;
        
    }

    public final String readString(byte[] value){
    	
        // This uses the default charset reported by the reader, not a fixed one. If that charset
        // is unsupported, str stays empty.
        InputStreamReader sr = new InputStreamReader(new ByteArrayInputStream(value));
        String str = new String("");
        StringBuffer strBuilder = new StringBuffer();
        try {
            str = new String(value,sr.getEncoding());
        } catch (UnsupportedEncodingException ex) {
        }
        
        // Every NUL is dropped, not only trailing padding.
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != '\0') {
                strBuilder.append(str.charAt(i));
            }
        }

        str = new String(strBuilder);
        return str;
        
    }

	/**
	 * Reverse method for byte array
	 */
    byte[] reverse(byte[] value) {
    	
        // The bytes are reversed into a copy, then copied back over value.
        byte[] retByte = new byte[value.length];
        int iter = retByte.length - 1;
        
        for (int i = 0; i < value.length; ++i) {
            retByte[iter--] = value[i];
        }
        
        for (int i = 0; i < value.length; ++i) {
            value[i] = retByte[i];
        }
        
        return value;
        
    }

} // Class ByteOrderDecoder
