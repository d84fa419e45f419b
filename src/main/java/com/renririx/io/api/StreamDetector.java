/*
 * Classifies a markable stream as an Office format without consuming it. getStreamType marks the
 * stream and lets DocumentTypeDetector look for the main part of a zip package. Failing that, it
 * checks for a structured-storage header and inspects the named streams through StorageReader. On
 * normal paths the stream is reset to its mark before returning, and any exception yields
 * STREAM_TYPE_UNKNOWN.
 */
package com.renririx.io.api;

import com.renririx.opc.DocumentTypeDetector;
import com.renririx.structuredstorage.reader.EntryStream;
import com.renririx.structuredstorage.reader.StorageReader;

import java.io.IOException;
import java.io.InputStream;

public class StreamDetector {
	public static final int STREAM_TYPE_MARK_NOT_SUPPORTED = 0;

	public static final int STREAM_TYPE_UNKNOWN = 1;

	public static final int STREAM_TYPE_DOCX = 2;

	public static final int STREAM_TYPE_DOC = 3;

	public static final int STREAM_TYPE_PPTX = 4;

	public static final int STREAM_TYPE_PPT = 5;

	public static final int STREAM_TYPE_XLSX = 6;

	public static final int STREAM_TYPE_XLS = 7;

	public static final int STREAM_TYPE_AFP_DOCUMENT = 8;

	public static final int STREAM_TYPE_AFP_RESOURCE = 9;


	public int getStreamType(InputStream inputStream) {
		try {
			if (!inputStream.markSupported()) {			
				return STREAM_TYPE_MARK_NOT_SUPPORTED;
			}

			// A limit of Integer.MAX_VALUE keeps the mark valid however far the detectors read.
			inputStream.mark(Integer.MAX_VALUE);


			DocumentTypeDetector pd = new DocumentTypeDetector(inputStream);

			// detector types: 1 = word, 2 = presentation, 3 = spreadsheet
			if (pd.getType() == 1) {
				inputStream.reset();
				return STREAM_TYPE_DOCX;
			} else if (pd.getType() == 2) {
				inputStream.reset();
				return STREAM_TYPE_PPTX;
			} else if (pd.getType() == 3) {
				inputStream.reset();
				return STREAM_TYPE_XLSX;
			} else {
				inputStream.reset();
				// Resets first so the header check reads from the start, and again afterwards
				// because the check and StorageReader leave the stream advanced.
				int type = detectStructuredType(inputStream);
				inputStream.reset();
				return type;
			}
		} catch (Exception e) {
			return STREAM_TYPE_UNKNOWN;
		}
	}

	int detectStructuredType(InputStream bis) {

		if (!hasOleHeader(bis)) {
			return STREAM_TYPE_UNKNOWN;
		}

		StorageReader reader = new StorageReader(bis);

		// Starting at 0xFFFF, a candidate replaces the current type only if its flags are strictly
		// lower, so the lowest wins and ties keep the earlier of Word, PowerPoint, Workbook.
		long flag = 0xFFFF;
		int type = STREAM_TYPE_UNKNOWN;

		EntryStream stream;

		stream = reader.openStream("WordDocument");
		if (stream != null) {
			if (stream.getFlags() < flag) {
				type = STREAM_TYPE_DOC;
				flag = stream.getFlags();
			}
		}
		stream = reader.openStream("PowerPoint Document");
		if (stream != null) {
			if (stream.getFlags() < flag) {
				type = STREAM_TYPE_PPT;
				flag = stream.getFlags();
			}
		}
		stream = reader.openStream("Workbook");
		if (stream != null) {
			if (stream.getFlags() < flag) {
				type = STREAM_TYPE_XLS;
				flag = stream.getFlags();
			}
		}

		// A Word stream counts only if a "1Table" or "0Table" stream also exists.
		if (type == STREAM_TYPE_DOC) {
			stream = reader.openStream("1Table");
			if (stream == null) {
				stream = reader.openStream("0Table");
				if (stream == null) {

					type = STREAM_TYPE_UNKNOWN;
				}
			}
		}

		return type;
	}

	private static boolean hasOleHeader(InputStream bis) {
		byte[] data = new byte[5];

		try {
			// A stream shorter than five bytes leaves zeros in the tail, which fail the
			// comparison.
			for (int i = 0; i < data.length; i++) {
				int b = bis.read();
				if (b == -1) {
					break;
				}
				data[i] = (byte) b;
			}
		} catch (Exception e) {
			return false;
		}

		if (data[0] == (byte) 0xd0 && data[1] == (byte) 0xcf
				&& data[2] == (byte) 0x11 && data[3] == (byte) 0xe0
				&& data[4] == (byte) 0xa1) {
			try {
				// Rewinds to the caller's mark so StorageReader parses from the first byte; a
				// failed reset is ignored.
				bis.reset();
			} catch (IOException e) {

			}
			return true;
		} else
			return false;
	}

}
