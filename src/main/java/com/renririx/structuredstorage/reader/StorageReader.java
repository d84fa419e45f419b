/*
 * Opens a structured storage file from an input stream and hands out named stream entries as
 * EntryStream objects. The constructor builds the header, FAT, directory and mini FAT in that
 * order, because each takes the ones built before it. The mini FAT also takes the root entry's
 * start sector and size from the directory. openStream uses the mini FAT for entries smaller than
 * the header's mini sector cutoff and the regular FAT otherwise.
 */
package com.renririx.structuredstorage.reader;

import com.renririx.structuredstorage.common.StorageEntry;
import com.renririx.structuredstorage.common.StorageException;

import java.io.InputStream;
import java.util.Collection;

public class StorageReader implements EntryMarker {

	private StreamSource input;	
	private HeaderReader  header;
	private Directory directory;
	private FatTable fat;
	private MiniFatTable miniFat;
	public boolean littleEndian=true;	

	public final Collection getEntries(){
		return directory.getStreamNames();
	}
		
	public StorageReader(InputStream stream){

		// A stream without mark support is refused with StorageException before any parsing.
		if (stream.markSupported()){
			input = new StreamSource(stream);
			header = new HeaderReader(input);
			fat = new FatTable(header,input);
			directory = new Directory(fat,header,input);				
			miniFat = new MiniFatTable(fat,header,input,directory.getRootStartSector(),directory.getRootSize());
			this.littleEndian = header.littleEndian;					
		}
		else				
			throw new  StorageException("Input Stream Not Seekable");
	}

	public final EntryStream openStream(String name){
		
		StorageEntry ent = directory.findEntry(name);			

		// An unknown name returns null; only entries of object type 2 may be opened.
		if (ent == null) return null;					
		if (ent.getObjectType() != 2) throw new StorageException(); // must be  a stream
				
		if (ent.getSize()  > Long.MAX_VALUE)
			throw new StorageException(new Long(ent.getSize()).toString());						
					
			if (ent.getSize() < header.getMiniSectorCutoff()){				
			return new EntryStream(miniFat, ent.getStartSector(), ent.getSize(),name,ent.getIdValue());					
			}		
		else		
			return new EntryStream(fat, ent.getStartSector(), ent.getSize(),name,ent.getIdValue());			 
	}	
	
}
