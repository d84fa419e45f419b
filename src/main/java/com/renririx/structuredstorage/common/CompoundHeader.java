package com.renririx.structuredstorage.common;

/**
 * This abstract class represents a StructuredStorage header.
 * 
 */
public abstract class CompoundHeader {

	/**
	 * The underlying source of the header
	 */
    protected StorageSource source;

    /**
     * A char holds unsigned 16 bits, so a sector size of 2^12 = 4096 fits.
     */
    private char sectorShift;
    private char sectorSize;
    private char miniSectorShift;
    private char miniSectorSizeValue;
    private long numDirectorySectors;
    private long numFatSectors;
    private long directoryStartSector;
    private long miniSectorCutoff;
    private long miniFatStartSector;
    private long numMiniFatSectors;
    private long diFatStartSector;
    private long numDiFatSectors;

	/**
	 * Gets the sector shift.
	 */
    public final char getSectorShift() {
        return this.sectorShift;
	}

	/**
	 * Sets the sector shift.
	 */
    public final void setSectorShift(char value) {
        this.sectorShift = value;
        // The size is derived before validation: shift 9 gives 512 and 12 gives 4096. A rejected
        // shift still leaves both fields set. Setters that divide by sectorSize need this to run
        // first, or the long division by 0 throws ArithmeticException.
        this.sectorSize = (char) Math.pow(2, this.sectorShift);
        
		// Only shifts 9 and 12 are accepted.
		if (sectorShift != 0x9 && sectorShift != 0xC)
		{
			throw new StorageException("SectorShift");
		}
            
    }

	/**
	 * Gets the Sector size.
	 */
    public final char getSectorSize() {
        return sectorSize;
    }

	/**
	 * Sets the mini sector shift.
	 */
    public final void setMiniSectorShift(char value) {
        this.miniSectorShift = value;
        // 2^6 = 64, the only accepted mini sector size.
        this.miniSectorSizeValue = (char) Math.pow(2, this.miniSectorShift);
        
		if (miniSectorShift != 0x6)
		{
			throw new StorageException("MiniSectorShift");
		}
            
    }

	/**
	 * Gets the mini Sector size.
	 */
    public final char getMiniSectorSize() {
        return miniSectorSizeValue;
    }

	/**
	 * Gets the number of directory sectors.
	 */
    public final long getNumDirectorySectors() {
        return this.numDirectorySectors;
    }

	/**
	 * Sets the number of directory sectors.
	 */
    public final void setNumDirectorySectors(long value) {
        
		// With 512-byte sectors the count must be 0. Directory falls back to a bound derived from
		// the file length in that case.
		if (this.sectorSize == 512 && value != 0)
		{
			throw new StorageException("_csectDir");
		}
            
		this.numDirectorySectors = value;
    }

	/**
	 * Gets the number of Fat sectors.
	 */
    public final long getNumFatSectors() {
        return this.numFatSectors;
    }

	/**
	 * Sets the number of Fat sectors.
	 */
    public final void setNumFatSectors(long value) {
        
		this.numFatSectors = value;
            
		// The bound is the number of whole sectors in the source, e.g. 1,049,088 bytes / 512 =
		// 2049. The source must already be set.
		if (this.numFatSectors > (source.getLength() / this.sectorSize))
		{
			throw new StorageException("NoSectorsInFatChain");
		}
	}

	/**
	 * Gets the root directory sectors.
	 */
    public final long getDirectoryStartSector() {
        return this.directoryStartSector;
    }

	/**
	 * Sets the root directory sectors.
	 */
    public final void setDirectoryStartSector(long value) {
        this.directoryStartSector = value;
        
		// 0xFFFFFFFE marks end of chain and is exempt from the length bound.
		if (this.directoryStartSector > (source.getLength() / this.sectorSize)
			&& this.directoryStartSector != 0xFFFFFFFEL)
		{
			throw new StorageException("DirectoryStartSector");
		}
            
    }

	/**
	 * Gets the MiniSector cutoff(4096).
	 */
    public final long getMiniSectorCutoff() {
        return this.miniSectorCutoff;
	}

	/**
	 * Sets the MiniSector cutoff(4096).
	 */
    public final void setMiniSectorCutoff(long value) {
        this.miniSectorCutoff = value;
        
		// The cutoff must be exactly 4096.
		if (this.miniSectorCutoff != 0x1000)
		{
			throw new StorageException("MiniSectorCutoff");
		}
            
    }

	/**
	 * Gets the start sector of miniFat.
	 */
    public final long getMiniFatStartSector() {
        return this.miniFatStartSector;
	}

	/**
	 * Sets the start sector of miniFat.
	 */
    public final void setMiniFatStartSector(long value) {
        
		this.miniFatStartSector = value;
            
		// As with the directory start, end of chain is exempt from the bound.
		if (this.miniFatStartSector > (source.getLength() / this.sectorSize)
			&& this.miniFatStartSector != 0xFFFFFFFEL)
		{
			throw new StorageException("MiniFatStartSector");
		}
            
    }

	/**
	 * Gets the number of miniFat sectors.
	 */
	public final long getNumMiniFatSectors() {
        return this.numMiniFatSectors;
	}

	/**
	 * Sets the number of miniFat sectors.
	 */
    public final void setNumMiniFatSectors(long value) {
        
		this.numMiniFatSectors = value;
            
		// Same whole-sector bound as the FAT count.
		if (this.numMiniFatSectors > (source.getLength() / this.sectorSize))
		{
			throw new StorageException("NoSectorsInMiniFatChain");
		}
	}

	/**
	 * Gets the start sector of the difat chain.
	 */
    public final long getDiFatStartSector() {
        return this.diFatStartSector;
	}

	/**
	 * Sets the start sector of the difat chain.
	 */
    public final void setDiFatStartSector(long value) {
        
		this.diFatStartSector = value;
            
		// End of chain means there is no DIFAT chain and is exempt from the bound.
		if (this.diFatStartSector > (source.getLength() / this.sectorSize)
			&& this.diFatStartSector != 0xFFFFFFFEL)
		{
			throw new StorageException("DiFatStartSector");
		}
}

	/**
	 * Gets the number of difat sectors.
	 */
    public final long getNumDiFatSectors() {
        return this.numDiFatSectors;
	}
	
	/**
	 * Sets the number of difat sectors.
	 */
    public final void setNumDiFatSectors(long value) {
        
		this.numDiFatSectors = value;
            
		// Same whole-sector bound as the FAT count.
		if (this.numDiFatSectors > (source.getLength() / this.sectorSize))
		{
			throw new StorageException("NoSectorsInDiFatChain");
		}
	}



} // Class CompoundHeader
