/*
 * Presents one directory entry's data as a seekable byte stream over a chain of sectors. The
 * constructor loads the entry's sector numbers from the SectorChainReader and checks their count.
 * Reads turn the position into a chain index and an offset inside that sector, copy sector by
 * sector, and move the position by each amount read. seek only moves the position.
 */
package com.renririx.structuredstorage.reader;

import com.renririx.structuredstorage.common.StorageException;

import java.util.ArrayList;

public class EntryStream{

	private SectorChainReader sectors;
	private long position;	
	protected long size;		
	private String name;	
	private ArrayList sectorChain;		
	private long flags;
		
	public EntryStream(SectorChainReader sectors, long startSector, long size, String name, long flags) {
		super();
		this.sectors = sectors;
		this.size = size;
		this.name = name;
		this.flags = flags;				
		
		// 0xFFFFFFFE marks the end of a sector chain
		if ((startSector == 4294967294L ) || (this.getSize() == 0)) {		
			// With size 0, readFrom returns before using sectorChain, which stays null here.
			return;
		}
		loadChain(startSector);		
	}
	
	public long tell(){
		return this.getPosition();
	}

	/**
	 * @return Returns the size.
	 */
	public long getSize() {
		return this.size;
	}	

	
	public final int read(byte[] buf) {		
		return read(buf, buf.length);
	}
	
	public final int read(byte[] buf, int count) {		
		return read(buf, 0, count);
	}

	public int read(byte[] buf, int offset, int count) {		
		return readFrom(buf, offset, count, getPosition());
	}	

	public final int readFrom(byte[] buf, int offset, int count, long pos) {					
					
		// Bad arguments return 0 instead of throwing.
		if ((buf.length < 1) || (count < 1) || (pos<0) || (offset < 0))
			return 0;		
		
		if (offset + count > buf.length)
			return 0;		

		// Clamps to the bytes left: with size 1000, pos 900 and count 200 reads 100; at pos 1000
		// nothing is left and 0 is returned.
		if (pos + count > getSize()){
			count = (int) (getSize() - pos);
			if (count < 1)				
				return 0;						
		}		
		
		this.setPosition(pos);		
		
		// With 512-byte sectors, pos 1000 and count 600 start at chain index 1, offset 488: 24
		// bytes finish that sector, the loop reads one full sector (536 total), and the tail read
		// takes the last 64.
		int sectorNumber = (int) (pos / sectors.getSectorSize());		
		int posInSector = (int) (pos % sectors.getSectorSize());				
				
		int bufSrcPos = offset;		
		int totalBytes=0;		
		int bytesNeeded;
		int bytesRead;				

		sectors.seekPosition(((Long)sectorChain.get(sectorNumber)).longValue(),posInSector);												
		
		bytesNeeded = (count <= sectors.getSectorSize() - posInSector)? count:sectors.getSectorSize() - posInSector;		
		bytesRead = sectors.readBytes(buf,bufSrcPos,bytesNeeded);				
				
		this.setPosition(this.getPosition() + bytesRead);
		bufSrcPos += bytesRead;
		totalBytes+=bytesRead;
		sectorNumber += 1;
		// A short read from the sector reader ends the call with the count read so far.
		if (bytesRead != bytesNeeded){			
			return totalBytes;
		}

		// The strict less-than leaves the final sector, even a full one, to the tail read below.
		while (totalBytes + sectors.getSectorSize() < count) {
			sectors.seekPosition(((Long)sectorChain.get(sectorNumber)).longValue(),0);
			bytesRead = sectors.readBytes(buf,bufSrcPos,sectors.getSectorSize());					
					
			this.setPosition(this.getPosition() + bytesRead);
			bufSrcPos += bytesRead;
			totalBytes += bytesRead;		
			sectorNumber += 1;			
			if (bytesRead != sectors.getSectorSize())			
				return totalBytes;				
		}

		if (totalBytes >= count)
			return totalBytes;				
			
		sectors.seekPosition(((Long)sectorChain.get(sectorNumber)).longValue(),0);		
		bytesRead = sectors.readBytes(buf,bufSrcPos,count - totalBytes);
		
		this.setPosition(this.getPosition() + bytesRead);
		bufSrcPos += bytesRead;
		totalBytes += bytesRead;		
		
		return totalBytes;		
	}


	private void loadChain( long startSector) {
				
		//find out how many sectors we need, and read the list of sector numbers that makes up the stream
		sectorChain = sectors.readChain(startSector,(long)Math.ceil((double)size/sectors.getSectorSize()), name);
		
		// The sector count is ceil(size / sectorSize), e.g. 1000 bytes in 512-byte sectors needs
		// 2; checkChain throws StorageException with the entry name if readChain returned a
		// different number.
		checkChain();																													
	}
	
	/** Checks that the expected number of sectors matches the actual number of sectors */
	private void checkChain() {
		if (sectorChain.size() != Math.ceil((double)size/sectors.getSectorSize()))
				throw new StorageException(name);
	}

	/**
	 * Moves the position: mode 0 from the start, 1 from the current position,
	 * 2 back from the end. The result is clamped to [0, size].
	 */
	public long seek(long position, int mode)  {
		
		// Unknown modes leave the position as it is but still clamp it.
		switch(mode){
		case 0:
			this.setPosition(position);
			break;
		case 1:this.setPosition( this.getPosition() + position);
			break;
		case 2:this.setPosition( this.size - position); 
			break;
		}

		if (this.getPosition() < 0 ) 
			this.setPosition( 0 );
		else if ( this.getPosition() > size ) 
			this.setPosition( size);
		return this.getPosition();
	}

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPosition() {
        return this.position;
    }

	public long getFlags() {
		return this.flags;
	}
}
