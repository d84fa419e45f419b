package com.renririx.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * A ByteArrayInputStream that exposes its underlying buffer and count.
 * Closing the stream only resets it to the start, so the data stays available.
 * Please note, the array returned by getBuffer() may have more bytes
 * than getCount().
 */
public class ExposedByteStream extends ByteArrayInputStream {
	
	private static final byte[] EMPTY = new byte[]{};	

	public ExposedByteStream() {
		this(EMPTY, 0);
	}
	public ExposedByteStream(byte[] buf, int size) {
		super(buf, 0, size);
	}
	public byte[] getBuffer() {
		return this.buf;
	}
	public int getCount() {
		return this.count;		
	}

	@Override
	public void close() throws IOException {
		this.reset();		
	}	
	
}
