/*
 * A Buffer that holds no data: writes, release and close do nothing, length is zero and streams
 * yield no bytes. The constructor arguments are ignored.
 */
package app.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ji.fileio.FileHandle;
import ji.net.multipart.Buffer;

public class EmptyMultipartPart implements Buffer 
{
	private FileHandle backingFile = null;
		
	public EmptyMultipartPart(boolean useMemCache, BufferedMultipartHandler aParent) {
	} 
	
	public void write(byte[] byteData) throws IOException {
		
	
	}

	
	public void release() {
		
	}
	
	
	/**
	 * Returns null rather than an empty array, so callers of getBytes must handle null, while
	 * stream readers simply see zero bytes.
	 */
	public byte[] getBytes() throws IOException {
		return null;
	}
	
	
	public void writeTo(OutputStream outputStream) throws IOException {
		
	}

	
	public InputStream getInputStream() throws IOException {
		
		return openStream(false);
	}
	
	/**
	 * Each call returns a new empty stream; useChainMode has no effect.
	 */
	public InputStream openStream(boolean useChainMode) throws IOException {
	
		return new ByteArrayInputStream(new byte[0]);
	}
	
	public long length() throws IOException {
		
		return 0;
	}
	
	
	public void close() {
		
			
		
	}
	
	public void write(byte[] buff, int offset, int length) throws IOException
	{
		
	}
}
