/*
 * Loads every directory entry reachable from entry 0 into a list during construction, so the
 * header and FAT must already be read. The directory's sector chain comes from the FAT, and
 * sibling and child links are then followed with an explicit stack. Each entry carries the
 * backslash-joined path of its parent storages. Later lookups only search that list.
 */
package com.renririx.structuredstorage.reader;

import com.renririx.structuredstorage.common.StorageException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Represents the directory of the StructuredStorage Document.
 * This also includes the state and colour information.
 *
 */

public class Directory {
	
    private FatTable fat;
    private HeaderReader header;
    private StreamSource stream;
    /**
     * Directory sector numbers in chain order; entry i lies in element i*128/sectorSize, at offset
     * i*128 % sectorSize.
     */
    private ArrayList sectorChain;
    private ArrayList entries = new ArrayList();

    public Directory(FatTable fat, HeaderReader header, StreamSource stream) {
        this.fat = fat;
        this.header = header;
        this.stream = stream;

        loadSectors(header.getDirectoryStartSector());
    }

    private void loadSectors(long startSector) {
        // With 512-byte sectors the header forces this count to zero, so the else branch bounds
        // the chain by how many sectors the whole stream could hold (1,048,576 bytes / 512 = 2048)
        // and turns on cycle detection.
        if (header.getNumDirectorySectors() > 0) {
            sectorChain = fat.readChain(startSector, header.getNumDirectorySectors(), "Directory");
        } else {
            sectorChain = fat.readChainChecked(startSector, (long)Math.ceil((double)stream.getLength() / header.getSectorSize()), "Directory", true);
        }
        walkEntries(0, "");
    }

    private void walkEntries(long index, String baseName) {
        // entries are visited in pre-order: entry, left siblings, right siblings, children
        ArrayDeque<Long> pendingIds = new ArrayDeque<Long>();
        // Paths are pushed and popped together with their ids, so the two stacks stay paired.
        ArrayDeque<String> pendingPaths = new ArrayDeque<String>();
        HashSet<Long> seenIds = new HashSet<Long>();

        // Ids already stored count as seen; on the constructor's single call the list is empty.
        for (int iterator = 0; iterator < entries.size(); iterator++) {
            seenIds.add(Long.valueOf(((DirectoryEntryReader)entries.get(iterator)).getId()));
        }

        pendingIds.push(Long.valueOf(index));
        pendingPaths.push(baseName);

        while (!pendingIds.isEmpty()) {
            long currentIndex = pendingIds.pop().longValue();
            String currentPath = pendingPaths.pop();

            DirectoryEntryReader entry = readEntry(currentIndex, currentPath);
            long child;
            long leftSib;
            long rightSib;

            leftSib = entry.getLeftSibling();
            rightSib = entry.getRightSibling();
            child = entry.getChild();

            // A repeated id means the links loop back, and throwing stops an endless walk. The
            // entry is read before this check, so its bytes must still be reachable.
            if (!seenIds.add(Long.valueOf(entry.getId()))) {
                throw new StorageException("DirectoryEntries");
            }

            entries.add(entry);

            // 0xFFFFFFFF means no link. Pushing child, right, left makes the left sibling pop
            // first. The root adds no name, so its children get the path "\" and children of a
            // storage Foo get "\Foo\".
            if (child != 0xFFFFFFFFL) {
                pendingIds.push(Long.valueOf(child));
                pendingPaths.push((new StringBuilder()).append(currentPath).append((currentIndex == 0 ? "" : entry.getEscapedName())).append("\\").toString());
            }
            if (rightSib != 0xFFFFFFFFL) {
                pendingIds.push(Long.valueOf(rightSib));
                pendingPaths.push(currentPath);
            }
            if (leftSib != 0xFFFFFFFFL) {
                pendingIds.push(Long.valueOf(leftSib));
                pendingPaths.push(currentPath);
            }
        }
    }

    private DirectoryEntryReader readEntry(long index, String baseName) {
        seekEntry(index);
        return new DirectoryEntryReader(header, stream, index, baseName);
    }

    /**
     * Entries are 128 bytes, so with 512-byte sectors entry 5 starts at byte 640: chain element 1,
     * offset 128. The product is cast to int before dividing, so a huge index can wrap negative,
     * which is rejected below.
     */
    private void seekEntry(long index) {
        // each directory entry takes 128 bytes
        int sectorIndex = (int)(index * 128) / header.getSectorSize();
        if (sectorIndex < 0) {
        	throw new StorageException();
        }
        stream.seekSectorOffset(((Long)sectorChain.get(sectorIndex)).longValue(), ((index * 128) % (long)header.getSectorSize()));
    }

    /**
     * Empty names give null. A name starting with a backslash is matched against full paths first;
     * escaped names hold no backslash, so the second loop matches only plain names. Case is
     * ignored and the first hit in walk order wins.
     */
    public final DirectoryEntryReader findEntry(String name) {
        if (name.length() < 1) {
            return null;
        }

		if (name.charAt(0) == '\\')
		{
			for (int iterator = 0; iterator < entries.size(); iterator++){
                if (((DirectoryEntryReader)entries.get(iterator)).getFullName().equalsIgnoreCase(name))
				{
					return ((DirectoryEntryReader)entries.get(iterator));
				}
            }
                
		}

        for (int iterator = 0; iterator < entries.size(); iterator++){
        	if (((DirectoryEntryReader)entries.get(iterator)).getEscapedName().equalsIgnoreCase( name)) {
				return ((DirectoryEntryReader)entries.get(iterator));
			}
        }
            
        return null;
    }

    public final DirectoryEntryReader findEntryById(int id) {
		for (int iterator = 0; iterator < entries.size(); iterator++){
            if (((DirectoryEntryReader)entries.get(iterator)).getId() == id) {
				return ((DirectoryEntryReader)entries.get(iterator));
			}
			
                
        }
            
        return null;
        
    }

    public final long getRootStartSector() {
        DirectoryEntryReader root = findEntryById(0);
        if(root != null) {
        	   return root.getStartSector();
        } else{
        	throw new StorageException("Root Entry");
        }
    }

    public final long getRootSize() {
    	DirectoryEntryReader root = findEntryById(0);

		if (root != null)
		{
			return root.getSize();
		} else {
    	throw new StorageException("Root Entry");
		}
    }

    /**
     * Only entries with object type 2 are listed, by full path, in walk order.
     */
    public final Collection getStreamNames() {
       ArrayList namelist = new ArrayList();

	 for (int iterator = 0; iterator < entries.size(); iterator++){
         if (((DirectoryEntryReader)entries.get(iterator)).getObjectType() == 0x2) {
              namelist.add(new String(((DirectoryEntryReader)entries.get(iterator)).getFullName()));
            }
           }

         return namelist;
    }

   
} // Class Directory
