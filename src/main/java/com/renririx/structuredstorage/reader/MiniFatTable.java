/*
 * Follows chains of mini sectors. The constructor uses the regular FAT to list the sectors holding
 * the mini FAT and the sectors holding the mini stream. It then checks each list's length against
 * the header count and the given stream size. Mini sector numbers are turned into positions inside
 * those mini stream sectors.
 */
package com.renririx.structuredstorage.reader;

import com.renririx.structuredstorage.common.StorageException;
import java.util.ArrayList;

/**
 * Provides functions to access and load the miniFAT for the StructuredStorage document.
 * The miniFAT allows streams under 4k in size to use less sectors than they would
 * using the FAT alone.
 *
 */

public class MiniFatTable extends SectorChainReader {
	
    private FatTable fat;
    private long miniStreamStart;
    private long miniStreamSize;
    private ArrayList miniFatSectors = new ArrayList();
    private ArrayList miniStreamSectors = new ArrayList();

    public MiniFatTable(FatTable fat, HeaderReader header, StreamSource stream, long miniStreamStart, long miniStreamSize) {
        super(header, stream);
        this.fat = fat;
        this.miniStreamStart = miniStreamStart;
        this.miniStreamSize = miniStreamSize;
        loadMiniFat();
    }

    @Override
    public void seekPosition(long sectorNumber, long offsetInSector) {
        int miniStreamIndex;
        int miniStreamOffset;

        // Mini sector n starts n*miniSectorSize bytes into the mini stream: with 64-byte mini
        // sectors and 512-byte sectors, mini sector 10 starts at byte 640, which is mini stream
        // sector 1, offset 128.
        miniStreamIndex = (int)(sectorNumber * header.getMiniSectorSize() / fat.getSectorSize());
        miniStreamOffset = (int)(sectorNumber * header.getMiniSectorSize() % fat.getSectorSize());

        // Only a negative offset is caught here; seekSectorOffset rejects a sum that reaches the
        // sector size.
        if (offsetInSector < 0)
            throw new StorageException("position");
        super.stream.seekSectorOffset(((Long)miniStreamSectors.get(miniStreamIndex)).longValue(), miniStreamOffset + offsetInSector);
    }

    @Override
    public char getSectorSize() {
        return super.header.getMiniSectorSize();
    }

    @Override
    protected long getNextSector(long currentSector){
    	long nextSector;
    	// Mini FAT entries are 4 bytes in regular sectors, 128 per 512-byte sector, so mini sector
    	// 300's entry is in element 2 at offset 4*44 = 176.
    	long miniFatSector = ((Long)miniFatSectors.get((int)(currentSector / super.entriesPerSector))).longValue();
        super.stream.seekSectorOffset(miniFatSector, 4 * ((int) currentSector % super.entriesPerSector));
        nextSector = super.stream.readInt();
        return nextSector;
    }

    private void loadMiniFat(){
        loadMiniFatSectors();
        loadMiniStream();
        validate();
    }

    private void loadMiniFatSectors(){
        // Without a mini FAT the list stays empty, and validate then requires the header count to
        // be zero.
        if (super.header.getMiniFatStartSector() == 0xFFFFFFFEL //EndOfChain
            || super.header.getNumMiniFatSectors() == 0) {
            return;
        }

        miniFatSectors = fat.readChain(super.header.getMiniFatStartSector(), super.header.getNumMiniFatSectors(), "MiniFat");
    }

    private void loadMiniStream(){
        if (miniStreamStart == 0xFFFFFFFEL) {
            return;
        }

        // The sector count rounds up, so a 1000-byte mini stream in 512-byte sectors needs 2.
        miniStreamSectors = fat.readChain(miniStreamStart, (long)Math.ceil((double)miniStreamSize / (double)super.header.getSectorSize()), "MiniStream");
    }

    private void validate(){
        if (miniFatSectors.size() != super.header.getNumMiniFatSectors()){
            throw new StorageException("MiniFat");
        }

        if (miniStreamSectors.size() != Math.ceil((double)miniStreamSize / (double)super.header.getSectorSize())){
            throw new StorageException("MiniStream");
        }
        
    }

 

} // Class MiniFatTable
