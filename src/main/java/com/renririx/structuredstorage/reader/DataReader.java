/*
 * Reads little-endian values from either an entry stream of a structured storage file or an
 * in-memory byte stream. Each constructor sets one source and nulls the other. Each read method
 * passes raw byte reads to whichever source is set, then decodes the bytes with ByteUtils. Reads
 * move the source's own position forward, so values come out in file order after a seek.
 */
package com.renririx.structuredstorage.reader;

import com.renririx.util.ByteUtils;
import com.renririx.util.ExposedByteStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class DataReader implements SectorInput{
		
	public EntryStream stream;
	ExposedByteStream byteStream;
	
	public DataReader(EntryStream stream){
		this.stream = stream;
		byteStream = null;
	}
	public DataReader(ExposedByteStream stream){
		this.byteStream = stream;
		this.stream = null;
	}
	
	
	public final int read(byte[] buf){	
		return this.read(buf,0,buf.length);		
	}	
		
	/**
	 * Seeks from the start, then reads count bytes; any bytes a short read leaves unfilled stay
	 * zero.
	 */
	public final byte[] readBytesAt(long pos, int count){
			byte[] buf = new byte[count];					
			this.seek(pos,0);
			this.read(buf,0,count);
			return buf;
	}	
	/**
	 * The byte stream is checked first; with neither source set, this returns 0 and leaves buf
	 * untouched.
	 */
	public int read(byte[] buf, int offset, int count){		
		if (null != byteStream){
			return byteStream.read(buf, offset, count);
		}		
		
		if (null != stream){
			return stream.read(buf,offset,count);
		}
		return 0;		
	}	
	public boolean isSeekable(){
		return false;		
	}
	
	public byte readByte(){
	
		byte[] buf = new byte[1] ;	
		if (stream != null) this.stream.read(buf,0,1);
		
		if (byteStream != null) this.byteStream.read(buf,0,1);			
	
		return buf[0];
		
	}
	
	public byte[] readBytes(int size){
	
		byte[] buf = new byte[size] ;	
		
		if (stream != null) this.stream.read(buf,0,size);
		
		if (byteStream != null) this.byteStream.read(buf,0,size);
	
		return buf;	
	}

	/**
	 * DataInputStream decodes big-endian, so the eight stored bytes are reversed first: stored 00
	 * 00 00 00 00 00 F0 3F become 3F F0 00 00 00 00 00 00, which decodes to 1.0. An IOException
	 * prints a trace and yields 0.
	 */
	public double readDouble() {
		byte[] buf = new byte[8];		
		this.read(buf);
		byte[] buf2 = new byte[8]; //byte order reversed for DataInputStream
		for (int i=0; i < 8	; i++){
			buf2[i] = buf[8-1-i];		
		}
		
		ByteArrayInputStream e = new ByteArrayInputStream(buf2);
		DataInputStream d = new DataInputStream(e);
		double dd = 0;
		try {			
			dd = d.readDouble();	
												
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return dd;	
		
	}
	
	public short readShort(){
	
		byte[] buf = new byte[2] ;	
		
		if (stream != null) this.stream.read(buf,0,2);
		
		if (byteStream != null) this.byteStream.read(buf,0,2);
	
		return ByteUtils.readShort(buf,0);
		
	
	}
	
	/**
	 * Decodes four bytes as a signed little-endian int, e.g. 00 02 00 00 gives 512.
	 */
	public int getLength(){
		byte[] buf = new byte[4] ;	
	
		if (stream != null) this.stream.read(buf,0,4);
		if (byteStream != null) this.byteStream.read(buf,0,4);
	
		return ByteUtils.readInt(buf,0);
		
	
	}
	
	public long readLong(){
		return 0;
	
	}

	public float readFloat(){
		return 0;
	
	}
	
	public String readString(){		
		return null;			
	}
	
	/**
	 * Reads two bytes as an unsigned little-endian char, e.g. 09 00 gives 9.
	 */
	public char getSectorShift(){
		byte[] buf = new byte[2] ;	
	
		if (stream != null) this.stream.read(buf,0,2);
		if (byteStream != null) this.byteStream.read(buf,0,2);
	
		return ByteUtils.readChar(buf,0);
		
	
	}
	public long readUnsignedInt(){
	
		byte[] buf = new byte[4] ;	
	
		if (stream != null) this.stream.read(buf,0,4);
		if (byteStream != null) this.byteStream.read(buf,0,4);
	
		return ByteUtils.readUnsignedInt(buf,0);		
	
	}
	public long readUnsignedLong(){
		return 0;	
	}

public EntryStream getStream() {	
	return stream;
}

public int length() {	
	if (stream != null) return (int) this.stream.getSize();

	if (byteStream != null) return this.byteStream.getCount();
	
	return 0;
}
/**
 * count minus available is the byte stream's read offset, e.g. count 100 with 40 bytes available
 * gives 60.
 */
public int getPosition() {
	if (stream != null) return (int) this.stream.getPosition();
	if (byteStream != null) return this.byteStream.getCount()-this.byteStream.available();
	return 0;
}

/**
 * mode applies only to the entry stream; the byte stream is reset to its mark and then skipped
 * forward by position.
 */
public void seek(long position, int mode) {
    
	    if (stream != null) 
	    	stream.seek(position, mode);    
	    if (byteStream != null) 
	    {	    	
	    	byteStream.reset();    	
	    	byteStream.skip(position);
	    }    
	}
}
