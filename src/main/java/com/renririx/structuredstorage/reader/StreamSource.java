/*
 * Reads a compound document from an InputStream, or from the inherited file when that field is
 * set. The constructor measures the stream once, and every later seek resets it to its mark and
 * skips forward, so positions are byte offsets from the mark. Sector n starts at (n <<
 * sectorShift) + 512, past the header, and sector -1 is the header itself. Seeks throw until a
 * header is set, and typed reads throw until setByteOrder supplies a decoder. readAt needs
 * neither, so HeaderReader can read the byte order mark first.
 */
package com.renririx.structuredstorage.reader;

import com.renririx.structuredstorage.common.StorageException;
import com.renririx.structuredstorage.common.StorageSource;
import java.io.IOException;
import java.io.InputStream;

/**
 * StreamSource class reads a StructuredStorage document from an InputStream
 *
 */

public class StreamSource extends StorageSource {
	
    /**
     * The constructor calls reset at once, so the stream needs mark/reset with its mark at the
     * document start; a failing reset becomes a StorageException.
     */
    InputStream stream;

    /**
     * Bytes from the mark to the end of the stream, counted once here.
     */
    private long length;

    public StreamSource(InputStream stream) {
        this.stream = stream;
        try {
            long skipped;
            stream.reset();
            // skip may return 0 before the end, so a single read tells a stall from end of input;
            // each pass adds the skipped count, or 1 for the byte read.
            while ((skipped = stream.skip(4096)) > 0 || stream.read() != -1) {
                length += Math.max(skipped, 1);
            }
            // Resetting again leaves the stream at the mark for the header reads.
            stream.reset();
        } catch (IOException e) {
            throw new StorageException();
        }
    }

 

    @Override
    public long getLength() {
        
        // A set file takes precedence, and its IOException yields length 0.
        if (file != null) {
            try {
                return file.length();
            } catch (IOException ex) {
                return 0;
               }
        } else {
            return length;
        }
    }

  //********************* Stream Functions ********************************

    public final void seekSector(long sectorNumber) {
        
		if (header == null)
		{
			throw new StorageException();
		}
        
         // -1 selects the header start at offset 0; anything lower is rejected.
         if (sectorNumber < -1)
		{
			throw new StorageException("sector");
		}
            
		if (sectorNumber == -1)
		{
			try {
            if (file != null) {
                file.seek(0);
            } else {
                stream.reset();
                }
			} catch (IOException ignore) {
				throw new StorageException();
			}
			
			return;
		}
        
        try {
            if (file != null) {
                // With shift 9, sector 3 starts at 3*512 + 512 = 2048.
                file.seek((sectorNumber << header.getSectorShift()) + 512);
            } else {
                stream.reset();
                skipFully((sectorNumber << header.getSectorShift()) + 512);
            }
        } catch (IOException e) {
            throw new StorageException();
        }
    }

    public final void seekSectorOffset(long sectorNumber, long sectorOffset){
        
		if (header == null)
		{
			throw new StorageException();
		}
        // The offset must fall inside one sector, so 0 to 511 for 512-byte sectors; this also
        // limits header reads through sector -1.
        if (sectorOffset < 0 || sectorOffset >= header.getSectorSize())
		{
			throw new StorageException("position");
		}
            
		if (sectorNumber == -1)
		{
			try {
            if (file != null) {
                file.seek(sectorOffset);
            } else {
                stream.reset();
                skipFully(sectorOffset);
                 }
          } catch (IOException ex) {
            throw new StorageException();
          }
			return;
		}

	    
        try {
            if (file != null) {
                file.seek((sectorNumber << header.getSectorShift()) + 512
                    + sectorOffset);
            } else {
                // Each seek on the stream path resets and skips from the mark, so its cost grows
                // with the target position.
                stream.reset();
                skipFully((sectorNumber << header.getSectorShift()) + 512
                    + sectorOffset);
            }
        } catch (IOException e) {           
		    throw new StorageException();			
        }
        
    }

    public final byte readByte() {
        int i = 0;
        try {
            if(file != null) {
                i = file.read();
            } else {
                i = stream.read();
            }
        } catch (IOException e) {
            throw new StorageException();
        }
        // End of input throws instead of returning -1.
        if (i == -1) {
            throw new StorageException();
        }
        return (byte) i;
    }

    public final void readFully(byte[] buffer) {
        this.readFullyRange(buffer,0,buffer.length);
    }

    public final void readFullyRange(byte[] buffer,int offset,int length){
        int i = 0;
        int total = 0;
        // An IOException leaves the loop early, and the shortfall in total then throws the
        // StorageException below.
        try {
            while (total < length) {
                if(file != null) {
                    i = file.read(buffer,offset + total,length - total);
                } else {
                    i = stream.read(buffer,offset + total,length - total);
                }
                if (i < 0) {
                    break;
                }
                total += i;
            }
        } catch (IOException e) {
        }
        // Reads repeat until length bytes arrive. End of input before that throws.
        if(total != length) {
            throw new StorageException();
        }
    }

    /**
     * Up to length bytes arrive, and fewer are possible, so callers needing an exact count must
     * loop.
     */
    public final int readPartial(byte[] buffer, int offset, int length) {
        try {
            if (file != null)
                return file.read(buffer, offset, length);
            else
                return stream.read(buffer, offset, length);

        } catch (IOException e) {
        }
        // Throws after an IOException and returns -1 at end of input.
        throw new StorageException();
    }

  //******************* Array Functions ***************************************

    public final void readAt(byte[] buffer, long position) {
                  
		if (position < 0)
		{
			throw new StorageException("position");
		}
	
        try {
            if(file != null)
                file.seek(position);
            else{
                stream.reset();
                skipFully(position);
              }
                    } catch (IOException e) {
            throw new StorageException();
        }
                
        readFully(buffer);
    }

    /**
     * When skip makes no progress, one byte is read instead, and end of input before n bytes
     * throws; skipping 5 with a stalled skip reads one byte and retries with 4.
     */
    private void skipFully(long n) throws IOException {
        while (n > 0) {
            long skipped = stream.skip(n);
            if (skipped <= 0) {
                if (stream.read() == -1) {
                    throw new StorageException();
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }

  //******************** Data Functions ***************************************

    public final char readChar(){
        // Typed reads decode through byteOrder, which setByteOrder creates once the byte order
        // mark is known.
        if (byteOrder == null)
		{
			throw new StorageException();
		}
             
        byte[] value = new byte[2];
        readFully(value);

        return byteOrder.readChar(value);
    }

    /**
     * The decoder masks the value to 32 unsigned bits, so markers such as 0xFFFFFFFE come back as
     * positive longs that compare equal to their L constants.
     */
    public final long readInt(){
        if (byteOrder == null)
		{
			throw new StorageException();
		}
            
		byte[] value = new byte[4];
        readFully(value);

        return byteOrder.readInt(value);
    }

    /**
     * The 8 bytes are decoded through BigInteger as a signed two's-complement value.
     */
    public final long readLong(){
        if (byteOrder == null)
		{
			throw new StorageException();
		}
            
		byte[] value = new byte[8];
        readFully(value);

        return byteOrder.readLong(value);
      }

  //******************** Data functions with pre-seek *********************

    public final char readCharAt(long position){
             
         if (byteOrder == null)
		{
			throw new StorageException();
		}
              
		if (position < 0)
		{
			throw new StorageException("position");
		}
	
        byte[] value = new byte[2];
        readAt(value, position);

        return byteOrder.readChar(value);
    }

    public final long readIntAt(long position){
       
        if (byteOrder == null)
		{
			throw new StorageException();
		}
           
		if (position < 0)
		{
			throw new StorageException("position");
		}
   
        byte[] value = new byte[4];
        readAt(value, position);

        return byteOrder.readInt(value);
    }

    public final long readLongAt(long position){
             
		if (byteOrder == null)
		{
			throw new StorageException();
		}
            
		if (position < 0)
		{
			throw new StorageException("position");
		}
  
        byte[] value = new byte[8];
        readAt(value, position);

        return byteOrder.readLong(value);
    }

  //************************* String functions ********************************

    public final String readString(int size){
        if (byteOrder == null)
		{
			throw new StorageException();
		}
	
		// Sizes below 1 are rejected; the decoded string has its NUL characters removed.
		if (size < 1)
		{
			throw new StorageException("size");
		}
           
        byte[] value = new byte[size];
        readFully(value);

        return byteOrder.readString(value);
    }

	
} // Class StreamSource
