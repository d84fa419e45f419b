package app.document;

import java.io.OutputStream;

/**
 * Writes one DocumentItem to a stream; implementations may throw any Exception.
 */
public interface ItemWriter {
	/**
	 * Writes the item to the given stream.
	 */
	void writeTo(DocumentItem item, OutputStream os) throws Exception;
}
