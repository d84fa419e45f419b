package com.renririx.structuredstorage.reader;

import com.renririx.structuredstorage.common.StorageException;
import java.util.ArrayList;

/**
 * FatTable loads the blocks of information which define the storage medium.
 *
 */

public class FatTable extends SectorChainReader {
	
    private ArrayList fatSectors = new ArrayList();
    private ArrayList difatSectors = new ArrayList();

    public FatTable(HeaderReader header, StreamSource stream) {
        super(header, stream);
        // The header must be fully read first, because loading seeks and reads sectors.
        this.loadFat();
    }

    @Override
    public void seekPosition(long sectorNumber, long offsetInSector) {
        super.stream.seekSectorOffset(sectorNumber, offsetInSector);
    }

    @Override
    public char getSectorSize() {
        return super.header.getSectorSize();
    }

    @Override
    protected long getNextSector(long currentSector) {
        long fatSector;
        // the fat sector holding the entry of currentSector
        fatSector = ((Long)(fatSectors.get((int)(currentSector / entriesPerSector)))).longValue();

        // Get the next sector in the chain from the fat sector.
        super.stream.seekSectorOffset(fatSector, ((currentSector % entriesPerSector) * 4));
        return super.stream.readInt();
    }

    /**
     * Load all sectors for the fat table from the document
     */
    private void loadFat() {
        loadHeaderFat();
        loadDiFat();
        validate();
    }

    /**
     * Store all fat sectors referenced in the header.
     */
    private void loadHeaderFat(){
    	long nextFatSector;
        // Sector -1 means offsets from the file start. The 109 FAT sector numbers run from 0x4C to
        // 0x4C + 109*4 = 0x200, the end of the 512-byte header.
        super.stream.seekSectorOffset(-1, 0x4C);
        for (int iterator = 0; iterator < 109; iterator++) {
            nextFatSector = super.stream.readInt();
            // Stops at the first free entry. Any later entries are ignored.
            if (nextFatSector == 0xFFFFFFFFL) { // Freesect
                break;
            }
            fatSectors.add(new Long(nextFatSector));
        }
    }

    /**
     * Build a list of all difat sectors for the document.
     */
    private void loadDiFat(){
    	long nextSector;
        boolean done = false;

        // End of chain or a zero count both mean there is no DIFAT.
        if (super.header.getDiFatStartSector() == 0xFFFFFFFEL //EndOfChain
            || super.header.getNumDiFatSectors() == 0) {
            return;
        }

        super.stream.seekSector(super.header.getDiFatStartSector());

        difatSectors.add(new Long(super.header.getDiFatStartSector()));

        do {
            // The last 4 bytes of each DIFAT sector link to the next one, so 127 FAT numbers are
            // read per 512-byte sector.
            for (int iterator = 0; iterator < entriesPerSector - 1; iterator++) {
                nextSector = super.stream.readInt();

                if (nextSector == 0xFFFFFFFFL) { //FREESECT
                    done = true;
                    break;
                }

                fatSectors.add(new Long(nextSector));
            }

            if (done) {
                return;
            }

            // Link to the next DIFAT sector. Free or end of chain stops loading.
            nextSector = super.stream.readInt();

            if (nextSector != 0xFFFFFFFFL // Freesect
                && nextSector != 0xFFFFFFFEL) { // End of Chain
                difatSectors.add(new Long(nextSector));
                super.stream.seekSector(nextSector);
            } else {
                return;
            }

            // Too many difat sectors mean the file is malformed.
        } while (difatSectors.size() <= super.header.getNumDiFatSectors());

        if (difatSectors.size() > super.header.getNumDiFatSectors()) {
            throw new StorageException("DiFat");
        }
    }

    
    private void validate() {
        // Both counts must equal the header exactly. The DIFAT count includes the start sector.
        if (difatSectors.size() != super.header.getNumDiFatSectors()
            || fatSectors.size() != super.header.getNumFatSectors()) {
            throw new StorageException("Fat/DiFat"); 
        }
    }

} // Class FatTable
