package com.renririx.io.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Gives the renderer random access to a document stream.
 */
public interface StreamUtilities
{
	public RandomAccessFile toRandomAccessFile(InputStream in) throws IOException;
}
