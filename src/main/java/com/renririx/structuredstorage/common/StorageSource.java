package com.renririx.structuredstorage.common;

import java.io.RandomAccessFile;

/**
 * Actual source of the StructuredStorage document
 *
 */

public abstract class StorageSource {

	protected RandomAccessFile file;
	
    protected CompoundHeader header;

    /**
     * This stays null until setByteOrder runs. StreamSource data readers throw StorageException
     * while it is null.
     */
    public ByteOrderDecoder byteOrder;
    
    
    /**
     * Length in bytes. CompoundHeader setters use it to bound sector numbers.
     */
    public abstract long getLength();
    
	/**
	 * Sets the byte order of the underlying source.
	 * This value is determined by the header.
	 * @param value True for Little-Endian and false for Big-Endian
	 */
    
    public final void setByteOrder(boolean value) {
    	// Each call replaces the decoder.
    	this.byteOrder = new ByteOrderDecoder(value);
    }

	/**
	 * Sets the header.
	 */
    public final void setHeader(CompoundHeader value) {
        this.header = value;
    }
}
