package ji.fileio;

import java.io.IOException;

/**
	 *	An Object that can accept and consume bytes.
	 */
public interface ByteSink {
	/**
	 * Consumes length bytes of buf starting at offset; failures are IOExceptions.
	 */
	public void write( byte[] buf, int offset, int length ) throws IOException;	
}
