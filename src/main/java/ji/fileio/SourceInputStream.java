package ji.fileio;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import valritor.logging.jiLogManager;

/**
 * Wrapper for a FileHandle as an InputStream.
 * Each SourceInputStream instance is associated with
 * a single source. 
 */

public class SourceInputStream extends InputStream {
    /**
     * markPos holds the position recorded by mark(); reset returns to it (offset 0 if never marked).
     */
    FileHandle source = null;
    long markPos = 0;
	
	/**
	 * SourceInputStream constructor.
	 * If the FileHandle is accessed directly, results are undefined.
	 * 
	 * @param source A FileHandle as the source
	 */	
	public SourceInputStream(FileHandle source)
	{
		this.source = source;	
	}

   /**
     * Common error handling for all read operations.
     *
     * @param t the Throwable generated to be rethrown
     */
	private void handleError(Throwable t) throws IOException {
        jiLogManager.handleException(source.getLogName(), t);

        if (t instanceof IOException)
            throw (IOException) t;

        throw new IOException(t.toString());
	}

	@Override
	public final int available() throws IOException {
		try {
			return (int) (source.length() - source.getPosition());
		}
		catch (Exception e) {
            handleError(e);
		}

        // Never reached, since handleError always throws.
        return 0;
	}

	@Override
	public final int read() throws IOException {
		try {
			return source.read();
		}
		catch (EOFException e) {
		}
		catch (Exception e2) {
            handleError(e2);
		}

        return -1;
	}
	
    @Override
    public final int read(byte[] b) throws IOException {
		try {
			return source.read(b);
		}
		catch (Exception e2) {
            handleError(e2);
		}
        return 0;
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
		try {
			return source.read(b, off, len);
		}
		catch (Exception e2) {
            handleError(e2);
		}
        return 0;
    }
		
   	@Override
   	public final long skip(long n) throws IOException {
		try {
			long pos = source.getPosition();
			long end = Math.min(pos + n, source.length());
			source.seek(end);
            // Returns the number of bytes actually skipped, clamped to the file length.
            return end - pos;
		}
		catch (Exception e2) {
            handleError(e2);
		}
        return 0;
	}

	@Override
	public final boolean markSupported()
	{
		return true;
	}

    @Override
    public final void mark(int readlimit)
    {
        try {
            markPos = source.getPosition();
        }
        catch (Exception e) {
            jiLogManager.handleException(source.getLogName(), e);
        }
    }

    @Override
    public final void reset() throws IOException
    {
        try {
            // Buffering is off during the seek and switched back on in finally, even when the seek
            // fails.
            source.setBuffered(false);
            source.seek(markPos);
        }
        catch (Exception e) {
            handleError(e);
        }
        finally {
            source.setBuffered(true);
        }
    }


	/**
	 * close will close the source.
	 */
	@Override
	public final void close() throws IOException {
        try {
			source.close();	
		}
		catch (Exception e) {		
			handleError(e);
		}
	}

    /**
     * Called to release the FileHandle source.
     */
    public final void releaseSource() {
         // The stream is unusable afterwards. If release throws, the exception is dropped and
         // source is kept.
         try {
			source.release();
            source = null;
		}
		catch (Exception e) {
		}
    }

    /**
     * Returns the FileHandle for the source.
     * 
     * @return FileHandle
     */
    public FileHandle getSource() {
         return source;
    }
}
