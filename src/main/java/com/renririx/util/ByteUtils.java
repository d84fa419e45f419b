/*
 * Static helpers that turn bytes into numbers and hex text and back, test and extract bit flags,
 * and work on BitArray values bit by bit. Multi-byte readers take an offset into the buffer and
 * default to little-endian. They mask each byte with 0xff so that a negative Java byte does not
 * spread its sign into higher bits.
 */
package com.renririx.util;

import com.renririx.util.datatypes.BitArray;

public class ByteUtils {
	
	/**
	 * Converts a long to an integer, taking account of the fact that Java
	 * integers are signed
	 * 
	 * @param l
	 *            the long value
	 * @return the converted int
	 */
	public static int longToInt(long l) {
		int retVal;

		// Values above Integer.MAX_VALUE keep their low 32 bits and are shifted down by 2^32, e.g.
		// 3000000000 becomes -1294967296.
		if (l > 2147483647L) {
			long asIfNegative = l & 0xFFFFFFFFL;

			asIfNegative -= 0x100000000L;
			retVal = (int) asIfNegative;
		} else {
			retVal = (int) l;
		}

		return retVal;
	}

	public static boolean byteToBoolean(byte b) {		
		
		// Only the value 1 counts as true; 2 or -1 give false.
		if (b == 1) return true;
		else  return false;
		
	}
	
	public static boolean hasFlags(int property,int flags){		
		// True only when every bit in flags is set; flags 0 is always true.
		return ( (property & flags) == flags );		
	}

	public static boolean hasFlags(long property,long flags){
		return ((property & flags) == flags );
	}
	
	/** Returns the masked bits of the property, shifted down to the lowest set bit of the mask. */
	public static int getMaskedValue(int property,int mask){
		
		int val = property & mask;
		
		// Example: property 0xB4 with mask 0x30 gives val 0x30, which is shifted right four times
		// to 3. Mask 0 returns 0.
		while (mask != 0 && (mask & 1) == 0){
			val >>>=1;
			mask >>>= 1;			
		}		
		return val;		
	}
	
		
	public static final long readUnsignedInt(byte[] buf, int offset){
		return readUnsignedInt(buf,offset,true);
	}
		
	public static final long readUnsignedInt(byte[] buf, int offset, boolean lEndian){
			long val=0;						
				
			int n1 = (0xff & buf[offset  ]);
			int n2 = (0xff & buf[offset+1]);
			int n3 = (0xff & buf[offset+2]);
			int n4 = (0xff & buf[offset+3]);
			
			if (lEndian == true){
				// Reads buf[offset] to buf[offset+3]. The 0xFFFFFFFFL mask keeps the result
				// positive, e.g. FF FF FF FF gives 4294967295 instead of -1.
				val = ((n4 << 24) | (n3 << 16) | (n2 << 8) | n1) & 0xFFFFFFFFL;				
			}
			else{				
				val = ((n1 << 24) | (n2 << 16) | (n3 << 8) | n4)& 0xFFFFFFFFL;		
			}		
				
			return val;		
		}

	public static final int readInt(byte[] buf, int offset){
		return readInt(buf,offset,true);
	}

	public static final int readInt(byte[] buf, int offset, boolean lEndian ){
		int val=0;						  
		
		int n1 = (0xff & buf[offset  ]);
		int n2 = (0xff & buf[offset+1]);
		int n3 = (0xff & buf[offset+2]);
		int n4 = (0xff & buf[offset+3]);
		
		// Bytes 01 00 00 00 give 1 as little-endian and 16777216 as big-endian.
		if (lEndian == true){
			val =  ((n4 << 24) | (n3 << 16) | (n2 << 8) | n1);				
		}
		else{				
			val =   ((n1 << 24) | (n2 << 16) | (n3 << 8) | n4);		
		}		
			
		return val;				
	}
		
	public static final short readShort(byte[] buf, int offset) {
		return readShort(buf,offset,true);	
	}
	
	public static final short readShort(byte[] buf, int offset,boolean lEndian) {
	    int n1=0,n2=0,n3=0;
		short val=0;
	    
		n1 = (0xff & buf[offset  ]);
		n2 = (0xff & buf[offset + 1]);
		

		if (lEndian == true){
			// The cast keeps 16 bits with their sign, so FF FF gives -1, while readChar gives
			// 65535 for the same bytes.
			val =  (short) ((n2 << 8) | n1);						
		}
		else{								
			val =  (short)  ((n1 << 8) | n2);				
		}		
	    	
		return val;
	}

	
	public static final char readChar(byte[] buf,int offset){
		return readChar(buf,offset,true);
	}

	public static final char readChar(byte[] buf,int offset,boolean isLittleEndian){
		int n1=0,n2=0,n3=0;
		char val=0;
		
		
		n1 = (0xff & buf[offset  ]);
		n2 = (0xff & buf[offset + 1]);
	
		
		if (isLittleEndian == true){
			val =  (char) ((n2 << 8) | n1);		
		}
		else{								
			val =  (char) ((n1 << 8) | n2);		
		}		
	
		return val;		

	}

	
	/**
	 * Each line holds 16 bytes and starts with the hex offset of its first byte, so 17 bytes give
	 * a line labelled 0 and a line labelled 10 holding one byte.
	 */
	public static String toHexDump(byte[] buf){
	
		int i=0;
		int newLine = 0 , count = 16;
		
		String val = Integer.toHexString(i);
		
		Byte[] array = new Byte[buf.length];
		
		for (i=0; i < buf.length ; i++){
			array[i] = new Byte(buf[i]);
		}
			
		for (i=0; i < buf.length ; i++){
			if (newLine == count){
				newLine = 0;
				val +="\n"+ Integer.toHexString(i);
			}
			// OR-ing in 0x100 forces three hex digits so that substring(1) keeps a leading zero,
			// e.g. 0x0A prints as 0a.
			val += " " + Integer.toHexString((buf[i] & 0xFF) | 0x100).substring(1);
			newLine +=1;
		}		
					
			return val;
		}

	/** 
	 * @param bits
	 * @param offset
	 * @param length
	 * @return
	 */
	public static BitArray subArray(BitArray bits,int offset, int length){
		
		int i=0, newPos=0;
		boolean array[] = new boolean[length];
				
		// Copies the bits from offset to offset+length-1 into a new array.
		for (i=offset ; i < length + offset; i++){			
			array[newPos] = bits.getBit(i);
			newPos +=1;
		}		
		return new BitArray(array);	
	}
	/**
	 * @param bits
	 * @return
	 */
	public static long bitsToLong(BitArray bits) {
		
		double val = 0;
				
		 // Bit i weighs 2^i, so the bits true, false, true give 5.
		 for (int i=0; i < bits.getLength();i++){					
			 if (bits.getBit(i)){				 			 	
				 	val+=Math.pow(2,i);	
		 	}		 
		 }		 
		return (long) val;
	}
	/** Reverses the bit ordering for each byte in an array of bits
	 * @param bits
	 * @return
	 */
	public static BitArray reverseBitsPerByte(BitArray bits) {
		
		int offset=0;		
		boolean[] mine = new boolean[8];		
		
		// Changes bits in place, eight bits at a time from index 0, and returns the same object.
		for (offset=0; offset < bits.getLength(); offset+=8)
		{		
			 for (int i=0;i<8; i++){
				 mine[i] = bits.getBit(offset+i);		
			 }			 
			 mine = reverseBits(mine);			 
			 for (int i=0;i<8; i++){
				 bits.setBit((offset+i),mine[i]);		
			 }		 
		}	 
		return bits;
	}

	/** Reverses the order of eight bits in place
	 * @param bits
	 * @return
	 */
	static boolean[] reverseBits(boolean[] bits ) {
		
		int i = 8-1;
		
		boolean tmp[] = new boolean[8];				
		
		// Copies into tmp in reverse order, then back, so the caller's array is changed and
		// returned.
		for (int z=0; z < 8; z++)
		{
			tmp[i--] = bits[z];	
		}			 

		for (int z=0; z < 8; z++)
		{			
			bits[z] = tmp[z];
		}	
		 return bits;
	}
	public static int sum(byte[] bytes){
		int temp = 0;
		// Bytes add as signed values, so 0xFF contributes -1.
		for (int i=0; i < bytes.length; i++)
			temp =  temp + bytes[i]; 
		return temp;
	}
/** Splits an int into four bytes, least significant first */
public static byte[] intToBytes(int x) {
	byte[] bytes = new byte[4];
	for (int shift = 0; shift <= 3; shift++) {

	    // Example: 0x12345678 gives the bytes 78 56 34 12.
	    bytes[shift] = (byte)(x >> shift * 8 & 0xFF);
	}
	return bytes;
}
    public static String byteToHex(byte b) throws Exception{ 
        // adding 0x100 keeps a leading zero, which substring(1) then cuts off
        int i = b & 0xFF;
        String s1 = Integer.toString(i + 0x100, 16);
        return s1.substring(1);
    }
    public static String toHexPrefix(byte[] aBuffer) throws Exception {
       StringBuffer buf = new StringBuffer();
       
       for (int i=0; i < aBuffer.length; i++) 
          buf.append(byteToHex(aBuffer[i]));

       // Keeps the first six hex digits, which cover three bytes; fewer than three bytes throws
       // StringIndexOutOfBoundsException.
       return buf.toString().substring(0, 6);
    }
    public static String toHex(byte[] aBuffer) throws Exception {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i < aBuffer.length; i++) 
           buf.append(byteToHex(aBuffer[i]));
        return buf.toString();
     }
     public static byte lowByte(int x)
     {
         // Example: 0x1234 gives the low byte 0x34 and, from highByte, 0x12.
         return (byte) ((x & 0x00FF));
     }
     
     public static byte highByte(int x)
     {
         return (byte) ((x & 0xFF00) >> 8);
     }
     
     public static int toUnsigned(byte x)
     {
         // Example: -1 gives 255, and 127 stays 127.
         if (x >= 0)
         {
             return x;
         }
         else
         {
             return 256 + x; // x is negative therefore x + 256 < 256
         }
     }
}
