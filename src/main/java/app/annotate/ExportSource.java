package app.annotate;

import java.io.InputStream;

/**
 * Data sent to a server: opened as a stream, compressed or not.
 */
public interface ExportSource {
	InputStream openStream();

	boolean isReady();

	boolean isCompressed();

	void release();

	boolean isDirty();
}
