/*
 * Turns an input stream into a TempRandomAccessFile for the rendering libraries. A
 * SourceInputStream is opened in place from its source path, with nothing copied. Any other stream
 * is copied into a new file in the cache directory for basePath. documentContext is passed to each
 * wrapper that is created.
 */
package app.filter.office;

import com.renririx.io.api.StreamUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import app.document.DocumentViewer;
import ji.fileio.CacheDirectory;
import ji.fileio.FileHandle;
import ji.fileio.SourceInputStream;
import ji.fileio.TempRandomAccessFile;

public class TempFileStreamUtilities implements StreamUtilities {

	private String basePath = null;
	private DocumentViewer documentContext = null;

	public TempFileStreamUtilities(String basePath, DocumentViewer documentContext) {
		this.documentContext = documentContext;
		this.basePath = basePath;
	}

	@Override
	public RandomAccessFile toRandomAccessFile(InputStream fis) throws IOException {
		TempRandomAccessFile fileWrapper = null;

		if (fis instanceof SourceInputStream) {
			SourceInputStream requestedFis = (SourceInputStream) fis;

			FileHandle fh;
			try {
				// A failure to create the handle is rethrown as an IOException that keeps only the
				// message.
				fh = new FileHandle(requestedFis.getSource().getPath(), false, false, 0, this.basePath);
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}

			fileWrapper = new TempRandomAccessFile(fh, documentContext);
		} else {
			// The temporary file is created under the prefix offrnd in the cache directory keyed
			// by basePath.
			String tmpName = CacheDirectory.getInstance(basePath).createPath("offrnd", true);

			FileHandle fh;
			try {
				fh = new FileHandle(tmpName, true, false, 0, false, basePath);
			} catch (Exception e) {
				throw new IOException(e.getMessage());
			}

			fileWrapper = new TempRandomAccessFile(fh, documentContext);

			// The stream is copied in 200 KB chunks until read returns -1. The pointer is then
			// reset to 0 so the caller reads from the start, and an empty stream yields an empty
			// file.
			byte[] buffer = new byte[200 * 1024];
			int bytesRead = 0;

			while ((bytesRead = fis.read(buffer)) != -1) {
				fileWrapper.write(buffer, 0, bytesRead);
			}
			fileWrapper.seek(0);
		}

		return fileWrapper;
	}
}
