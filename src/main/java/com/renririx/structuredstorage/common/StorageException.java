package com.renririx.structuredstorage.common;

import java.io.Serializable;

/**
 * Exception raised for problems working with StructuredStorage.
 * 
 */

public class StorageException extends RuntimeException implements Serializable {
    
	/**
	 * This is unchecked, so readers throw it without declaring it. Messages are short keys naming
	 * the field, or none.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor.
	 */
	public StorageException() {
		
		super();
       }

	/**
	 * Constructor for StorageException.
	 * @param message The message for the exception.
	 */
	public StorageException(String message) {
		
		super(message);
	}

	
} // Class StorageException
