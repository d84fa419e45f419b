package ji.fileio;

import java.io.IOException;
import java.io.OutputStream;

import valritor.logging.jiLogManager;

/**
 * Output stream that delegates all writes to a file handle.
 */
public class DelegatingOutputStream extends OutputStream{

	FileHandle sink = null;
	long count = 0;
			
	public DelegatingOutputStream(FileHandle source) {
		super();
		this.sink = source;
	}

	/**
	 * Logs through the sink's logger, then rethrows: an IOException unchanged, anything else as a
	 * new IOException whose message is its toString text, so callers only ever see IOException.
	 */
	private void handleError (Throwable t) throws IOException {
		jiLogManager.handleException( sink.getLogName(), t);
		if (t instanceof IOException) throw (IOException)t;
		else throw new IOException(t.toString());
	}
	
	@Override
	public final void write(int b) throws IOException {
		try {
			// Only the low eight bits of b are passed on, as OutputStream requires for this
			// method.
			sink.write((byte)b);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Flushes the stream.
	 * @exception IOException If an I/O error has occurred.
	 */
	@Override
	public final void flush() throws IOException {
		try {
			sink.flush();
		} catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Writes <code>len</code> bytes from the specified byte array
	 * starting at offset <code>off</code> to the stream.
	 * @param b The data.
	 * @param off The start offset in the data.
	 * @param len The number of bytes to write.
	 * @exception IOException If an I/O error has occurred.
	 */
	@Override
	public final void write(byte b[], int off, int len) throws IOException {
		try {
			sink.write(b,off,len);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Writes <code>b.length</code> bytes from the specified byte array
	 * to the stream. 
	 * @param b The data.
	 * @exception IOException If an I/O error has occurred.
	 */
	@Override
	public final void write(byte b[]) throws IOException {
		try {
			sink.write(b);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public final void close() throws IOException {
		try {
			// Closing this stream closes the wrapped handle as well; errors are logged and
			// rethrown like writes.
			sink.close();
		} catch (Exception e) {
			handleError(e);
		}
	}	
	
}
