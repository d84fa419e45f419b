package ji.fileio;

/**
 * thin delegation input stream that knows its size in BYTES
 */
public class SizedInputStream extends java.io.FilterInputStream {

	private long _size;
	private String _contentId;
	
	public SizedInputStream(java.io.InputStream in, String contentId) {
		super(in);
		// -1 means the size is not known yet.
		_size = -1;
		_contentId = contentId;
	}

	public SizedInputStream(java.io.InputStream in, long size, String contentId) {
		this(in, contentId);
		_size = size;
	}
	
	/**
	 * Asks the wrapped stream only while the size is still -1 and keeps its answer; the result
	 * stays -1 when neither the constructor nor the stream supplied a size.
	 */
	public long getSize() throws java.io.IOException {
		// if size already set, return - otherwise, check the code of stream to see if it has a size
		if ( _size == -1 && in instanceof valritor.util.io.SizedStream ) {
			_size = ((valritor.util.io.SizedStream)in).size();
		}
		return _size;		
	}
	
	public java.io.InputStream getStream() {
		return in;
	}
}
