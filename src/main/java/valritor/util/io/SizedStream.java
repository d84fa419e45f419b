package valritor.util.io;

/**
 * A stream that knows how many bytes it holds.
 */
public interface SizedStream {

	public long size() throws java.io.IOException;
}
