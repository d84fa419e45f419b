/*
 * Parses one 128-byte directory entry in its stored field order from the stream's current
 * position, so the caller must seek to the entry start first; everything is read in the
 * constructor, before the path prefix is stored.
 */
package com.renririx.structuredstorage.reader;

import com.renririx.structuredstorage.common.StorageEntry;
import com.renririx.util.DebugLog;
import java.rmi.server.UID;

/**
 * Reads a Directory Entry from the StructuredStorage file
 *
 */
 
public class DirectoryEntryReader extends StorageEntry {

    private StreamSource stream;
    private HeaderReader header;
    byte[] buffer = new byte[16];
   
    public DirectoryEntryReader(HeaderReader source, StreamSource stream, long id, String path) {
    	
        super(id);
        this.header = source;
        this.stream = stream;
        this.readEntry();
        super.path = path;

    }

    private void readEntry() {
        // The name field is 64 bytes; NUL characters are dropped while decoding, and setName
        // throws at 32 or more characters.
        super.setName(this.stream.readString(64));

        // The stored length counts bytes including the terminator, so a 10-character name expects
        // 22; a mismatch only logs a warning.
        if (this.stream.readChar() != (super.name.length() + 1) * 2) {
        	DebugLog.warn("Length of the name (" + "_cb" + ") of stream " + "'" + this.getEscapedName() + "' is not correct.",null);
        }

        super.setObjectType((int)this.stream.readByte());
        super.setColorFlag((int)this.stream.readByte());
        super.setLeftSibling(stream.readInt());
        super.setRightSibling(stream.readInt());
        super.setChild(stream.readInt());

        stream.readFully(this.buffer);

        short ul_CV = (short) this.stream.byteOrder.readChar(this.buffer);
        UID classId = new UID(ul_CV);

        super.setClassId(classId);
        super.setStateBits(stream.readInt());
        this.stream.readLong(); // creation time skipped! (8 bytes = FILETIME )
        this.stream.readLong(); // last modified time skipped! (8 bytes = FILETIME )

        super.setStartSector(stream.readInt());

        long l_Size = this.stream.readInt();
        long l_SizeHigh = this.stream.readInt();

		// The size is the high half shifted left 32 plus the low half, so high 1 and low 0x1000
		// give 0x100001000; with 512-byte sectors the high half is forced to 0.
		if (this.header.getSectorSize() == 0x200 && l_SizeHigh != 0)
		{
			DebugLog.warn("ul_SizeHigh of stream " + "'" + this.getEscapedName() + "' should be zero as sector size is 512.",null);
			l_SizeHigh = 0;
		}
            
		super.setSize((l_SizeHigh << 32) + l_Size);	                
            

	}

} // Class DirectoryEntryReader
