package com.renririx.structuredstorage.common;

import java.rmi.server.UID;

/**
 * Abstract Class for a entry in a StructuredStorage document.
 *
 */

public abstract class StorageEntry {
	
    /**
     * This is the entry's position in the directory, where 0 is the root. The no-argument
     * constructor also gives 0.
     */
    private long id;
    
    /**
     * Directory builds this prefix: empty for the root and "\\" for the root's children.
     * getFullName appends the escaped name with no separator added.
     */
    protected String path;
    protected String name;
    private int objectType;
    private int colorFlag;
    private long leftSibling;
    private long rightSibling;
    private long child;

    private UID classId;
    private long stateBits;
    private long startSector;
    private long size;
    
	/**
	 * Returns the id of the stream or storage
	 */
    public final long getId() {
        return id;
    }

	/**
	 * Returns the full path and name of the stream or storage
	 */
    public final String getFullName() {
    	// Example: path "\\Data\\" and name "Item" give "\\Data\\Item".
    	return this.path + getEscapedName();
    }

	/**
	 * Returns the escaped name of the stream or storage
	 */
    public final String getEscapedName() {
    	return NameEscaper.escape(this.name);
    }

	/**
	 * Sets the stream or storage name
	 * @param value The name.
	 */
    protected final void setName(String value) {
        
		// The name is assigned before the check, so a rejected name is still set on the entry when
		// the exception propagates.
		this.name = value;
            
		// Names of 32 or more characters are rejected. An empty name passes.
		if (this.name.length() >= 32)
		{
			throw new StorageException("_ab"); // the name must contain less than 32 characters
		}
	
    }

	/**
	 * Gets the object type.
	 */
    public final int getObjectType() {
    	return this.objectType;
	}

	/**
	 * Sets the object type.
	 */
	protected final void setObjectType(int value) {
            
		// Only 0 through 5 are accepted. Directory lists type 2 entries as streams.
		if (value < 0x00 || value > 0x05)
		{
			throw new StorageException("_mse"); // the object type must be 0x00 to 0x05
		}
            
		this.objectType = value;
	}

    /**
     * Sets the color flag.
     */
    public final void setColorFlag(int value) {
        
		// Only 0 or 1 is accepted.
		if (value < 0x00 || value > 0x01)
		{
			throw new StorageException("_bflags"); // the color flag must be 0x00 or 0x01
		}
           
		this.colorFlag = value;
    }

    /**
     * Gets the Id of the left sibling.
     */
    public final long getLeftSibling() {
       return this.leftSibling;
    }

	/**
	 * Sets the id of the left sibling.
	 */
    public final void setLeftSibling(long value) {
       this.leftSibling = value;
    }

    /**
     * Gets the Id of the right sibling.
     */
    public final long getRightSibling() {
        return this.rightSibling;
    }

	/**
	 * Sets the Id of the right sibling.
	 */
    public final void setRightSibling(long value) {
        this.rightSibling = value;
    }

    /**
     * Gets the Id of the child.
     */
	public final long getChild() {
        return this.child;
	}

	/**
	 * Sets the Id of the child.
	 */
    protected final void setChild(long value) {
        this.child = value;
    }
	
	/**
	 * Sets the Id of the class.
     * @param value ClassId of the storage.
	 */
    protected final void setClassId(UID value) {
        this.classId = value;
    }

	/**
	 * Sets the state bits
     * @param value Bit value.
	 */
    protected final void setStateBits(long value) {
        this.stateBits = value;
    }

	/**
	 * Gets the starting sector.
	 */
    public final long getStartSector() {
        return startSector;
    }

	/**
	 * Sets the starting sector.
	 */
	protected final void setStartSector(long value) {
        this.startSector = value;
    } 

	/**
	 * Gets the size of the stream or red-black tree.
	 */
    public final long getSize() {
    	return size;
	}
	
	/**
	 * Sets the size of the stream or red-black tree.
	 */
	protected final void setSize(long value) {
    	this.size = value;
	}

	/**
	 * Creates a storage entry without assigning an id.
	 */
	public StorageEntry() {
		this(0);
	}

	/**
	 * Creates a storage entry with an id. This is usually the position in the directory sector chain.
	 * @param id
	 */
	public StorageEntry(long id){
		this.id = id;
	}

	/**
	 * Returns the same value as getId, but this method is not final.
	 */
	public long getIdValue() {
		return this.id;
	}

		
} // Class StorageEntry
