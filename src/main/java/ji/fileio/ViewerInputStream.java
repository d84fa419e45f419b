package ji.fileio;

import java.io.IOException;
import java.io.InputStream;

import valritor.logging.jiLogManager;

/**
 * InputStream over a FileHandle that counts position against the size read in prepare(). Reaching
 * that size, hitting EOF or any read error closes the stream and releases the handle.
 */
public class ViewerInputStream
	extends InputStream
{
	/**
	 * Create and open.
	 *
	 * @exception						IOException
	 */
    public static ViewerInputStream open(FileHandle s, String name) throws IOException {
        try {
            // prepare() must run before reading, or size stays 0 and the first advance releases
            // the handle at once.
            return new ViewerInputStream(s, name).prepare();
        } catch (Exception e) {
            jiLogManager.handleException(name, e);
            // Only the message is carried over, so callers always see an IOException whatever the
            // cause.
            throw new IOException(e.getMessage());
        }
    }
	
	/**
	 * Constructor
	 */
	public ViewerInputStream(FileHandle s, String name)
	{
		super();
		source = s;
		this.name = name;
	}
	
	/**
	 * Finish setup.
	 *
	 * @exception					Exception
	 */
	public ViewerInputStream
	prepare()
	throws Exception
	{
		// A null source is accepted here. Reads then return -1.
		if (source != null)
		{
			if (!source.isOpen())
				throw new IOException("Data stream not available");
				
			size = source.length();
			position = 0;
			source.seek(0);
		}// end if
		
		return this;
	}
	
	/**
	 * Read a single byte from the file.
	 *
	 * @return							The byte read, -1 if there is no source, or 0 on error.
	 */
	public final int
	read()
	{
		int b=0;
		
		if (source == null)
			return -1;
			
		try
		{
			b = source.readByte();
		} // end try
		catch(Exception e)
		{
			jiLogManager.handleException(name, e);
			// advance(-1) releases the handle, and the finally below still advances. That is
			// harmless because close() and release() both skip a null source.
			advance(-1);

			b = 0;
		} // end catch
		finally
		{
			advance(1);
		}// end finally
		
		return b;
	}
	
	/**
	 * Read bytes from the file until the array is full or EOF occurs.
	 *
	 * @return							The number of bytes read, or -1 if EOF.
	 */
	public final int
	read(byte[] b)
	{
		int result = -1;
		
		if (source == null)
			return result;
			
		try
		{
			result = source.read(b);
		} // end try
		catch(Exception e)
		{
			jiLogManager.handleException(name, e);
			advance(-1);

			return 0;
		} // end catch
		finally
		{
			// At EOF result is -1, which advance treats as the close signal, so end of data
			// releases the handle.
			advance(result);
		}// end finally
		
		return result;
	}
	
	/**
	 * Read a partial buffer from the file until EOF or the requested number of bytes is read.
	 *
	 * @return							The number of bytes read, or -1 if EOF.
	 */
	public final int
	read(byte[] b, int off, int len)
	{
		int result = -1;
		
	    try
	    {
			if (source != null)
				result = source.read(b, off, len);
		} // end try
		catch(Exception e)
		{
			advance(-1);
			jiLogManager.handleException(name, e);
			return 0;
		} // end catch
		finally
		{
			advance(result);
		}
		
		return result;
	}
	
	/**
	 * Skip n bytes in the stream.
	 * If too many bytes are specified, skip to EOF.
	 */
	public final long
	skip(long n)
	{
		long result = 0;
		
		try
		{
			long p = source.getPosition();
			// Example: size 100, p 90, n 20 seeks to the end and returns 10. The finally still
			// adds the full n, which reaches size and closes the stream.
			if (p + n > size)
			{
				source.seekToEnd();
				result = size - p;
			}// end if
			else
			{
				source.seek(p + n);
				result = n;
			}// end else
		} // end try
		catch(Exception e)
		{
			advance(-1);
			jiLogManager.handleException(name, e);
		} // end catch
		finally
		{
			advance(n);
		}// end finally
		
		return result;
	}
	
	/**
	 * Finish use of the stream.
	 */
	public final void
	close()
	{
		try
		{
			if (source != null)
				source.close();
				
		} // end try
		catch(Exception e)
		{
			jiLogManager.handleException(name, e);
		} // end catch
	}
	
	/**
	 * Release the file handle.
	 */
	public final void
	release()
	{
		try
		{
		    if (source != null) {
                if (source.isOpen())
                    source.close();

			    source = null;
            }// end if

		} // end try
		catch(Exception e)
		{
			jiLogManager.handleException(name, e);
		} // end catch
	}
	
	/**
	 * Advance position by the number of bytes read.
	 * Close at end of file, or when -1 is given.
	 */
	private void
	advance(long n)
		
	{
		// -1 means "close now", not a step back, so a read result of -1 also closes.
		boolean doClose = (n == -1);
		
		if (doClose == false)
		{
			position += n;
			if (position >= size)
				doClose = true;
		}// end if
		
		if (doClose)
		{
			close();
			// The stream is closed before the file. release() nulls source, so later reads return
			// -1.
			release();
		}// end if
	}
	
	FileHandle source = null;
	long size, position;
	String name = null;
}
