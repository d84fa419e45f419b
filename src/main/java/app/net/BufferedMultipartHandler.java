/*
 * Supplies buffers for multipart parsing and forwards part data to its listener. Every part gets
 * an EmptyMultipartPart, so nothing is kept in those buffers. writeChunk passes each chunk, with
 * its offset, to the listener's copyPartData. The constructor makes sure the buffer directory
 * exists.
 */
package app.net;

import java.io.File;

import ji.fileio.DataChunk;
import ji.net.multipart.AbstractBufferFactory;
import ji.net.multipart.Buffer;
import ji.net.multipart.Part;
import ji.net.multipart.ProgressListener;

import valritor.logging.jiLogManager;

public class BufferedMultipartHandler extends AbstractBufferFactory 
{
	private File directory;
	private String logKey;
	
	public BufferedMultipartHandler(File directory, ProgressListener listener, String logKey) {
		super(listener, logKey);
		this.logKey = logKey;
		this.directory = directory;
		// If the path already exists, even as a plain file, nothing is created and no error is
		// raised; only a missing path that mkdirs cannot create throws.
		if (!this.directory.exists() && !this.directory.isDirectory()) {
			if (!this.directory.mkdirs()) {
				throw new IllegalStateException("Unable use create buffer area in " + this.directory.getAbsolutePath());
			}
		}
	}
	
	@Override
	public Buffer createBuffer(Part part) {
		// The part is not consulted, so every part receives the same kind of data-discarding
		// buffer.
		return new EmptyMultipartPart(false, this);
	}

	public void writeChunk(Part p, long offset, DataChunk data) 
	{
		// The listener must be a MimeStreamLoader. Any failure, including a failed cast, is logged
		// and rethrown as an unchecked exception.
		try {
			((MimeStreamLoader)super.listener).copyPartData(p, offset, data);
		}
		catch (Exception e) {
			jiLogManager.handleException(logKey, e);
			throw new IllegalStateException("Unable to copy part data", e);
		}	
		
	}
}
