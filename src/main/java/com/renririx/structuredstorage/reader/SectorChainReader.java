/*
 * Collects a chain of sector numbers by repeatedly asking the subclass for the next link, which
 * each table reads from its own allocation sectors. Subclasses also supply the sector size and
 * seeking within a sector.
 */
package com.renririx.structuredstorage.reader;

import com.renririx.structuredstorage.common.StorageException;
import java.util.ArrayList;

/**
 * This class provides functionality common to reading a sector chain, such as
 * a directory, or miniFAT
 *
 */
public abstract class SectorChainReader {
	
    public abstract char getSectorSize();

    protected HeaderReader header;
    protected StreamSource stream;
    protected int entriesPerSector;

    public SectorChainReader(HeaderReader header, StreamSource stream) {
        this.header = header;
        this.stream = stream;
        // Table entries are 4 bytes and live in regular sectors, so a 512-byte sector holds 128.
        this.entriesPerSector = header.getSectorSize() / 4;
    }

    public abstract void seekPosition(long sectorNumber, long offsetInSector);

    public final ArrayList readChain(long startSector, long numSectors, String exceptionKey){
    	
        return this.readChainChecked(startSector,numSectors,exceptionKey,false);
        
    }

    /**
     * The list starts with startSector and ends at the end-of-chain marker, holding at most
     * numSectors sectors. With numSectors 2, s0→end and s0→s1→end return, while s0→s1→s2 throws
     * once s2 is added. With numSectors 0, only a one-sector chain passes.
     */
    public final ArrayList readChainChecked(long startSector, long numSectors, String exceptionKey, boolean ensureNoCycles) {
    	long nextSector;
        ArrayList sectors = new ArrayList();
        sectors.add(new Long(startSector));

        do {
            nextSector = getNextSector(((Long)sectors.get(sectors.size()-1)).longValue());
            if (nextSector == 0xFFFFFFFCL || //DIFSECT
                nextSector == 0xFFFFFFFDL || //FATSECT
                nextSector == 0xFFFFFFFFL) { //FREESECT
                throw new StorageException();
            }

            if (nextSector == 0xFFFFFFFEL) { //ENDOFCHAIN
                return sectors;
            }

            // The cycle test scans the whole list, so its cost grows with the square of the chain
            // length.
            if (ensureNoCycles && sectors.contains(new Long(nextSector))) {
                throw new StorageException(exceptionKey);
            }

            sectors.add(new Long(nextSector));

            // A chain longer than the expected number of sectors means the file is malformed.
        } while (sectors.size() <= numSectors);

        throw new StorageException(exceptionKey);
    }

    public final int readBytes(byte[] value, int offset, int count){
    	
    	return this.stream.readPartial(value, offset, count);
       
    }

    protected abstract long getNextSector(long currentSector);

}
