package com.renririx.structuredstorage.reader;

import com.renririx.structuredstorage.common.CompoundHeader;
import com.renririx.structuredstorage.common.StorageException;

/**
 * Reads and extracts information from a StructuredStorage File Format header.
 * Also allows validation of the header to ensure it has been read correctly
 *
 */

public class HeaderReader extends CompoundHeader {
	
	
	boolean littleEndian = true;
	
    public HeaderReader(StreamSource stream) {
    
    	// The source must be set before readHeader, because the validating setters call
    	// source.getLength().
    	super.source = stream;
        super.source.setHeader(this);
        
        readHeader();
        
    }

    private void readHeader() {
        byte[] value = new byte[2];
        StreamSource stream = (StreamSource)super.source;

        // Byte order is read first, because the positioned readers throw until a decoder is set.
        stream.readAt(value, 28); // byte order mark at offset 28

        // Bytes FE FF select little-endian. Any other value selects big-endian without error.
        if (value[0] == -2 && value[1] == -1) {
            stream.setByteOrder(true);
            littleEndian = true;
       }
        else {
            stream.setByteOrder(false);
            littleEndian = false;
       }

            // The signature is compared after decoding with the chosen byte order.
            if (stream.readLongAt(0) != 0xE11AB1A1E011CFD0L) // header signature
                {
                    throw new StorageException();
            }
                

                // This must come first, because later setters divide by the sector size it
                // derives.
                setSectorShift(stream.readCharAt(0x1E)); //Sector Shift
                // Relative reads rely on the layout: 0x20 mini shift, then 0x2C FAT count, 0x30
                // directory start, and 0x3C, 0x40, 0x44, 0x48 after the cutoff.
                setMiniSectorShift(stream.readChar()); // mini Sector Shift
                setNumDirectorySectors(stream.readIntAt(0x28)); // Number of Directory Sectors
                setNumFatSectors(stream.readInt()); // Number of Fat Sectors
                setDirectoryStartSector(stream.readInt()); // Directory Start Sector
                setMiniSectorCutoff(stream.readIntAt(0x38)); // Minisector Cut Off
                setMiniFatStartSector(stream.readInt()); // Minifat Start Sector
                setNumMiniFatSectors(stream.readInt()); // Number of Minifat Sectors
                setDiFatStartSector(stream.readInt()); // Difat Start Sector
                setNumDiFatSectors(stream.readInt()); // Number of Difat Sectors
          }

      

} // Class HeaderReader
