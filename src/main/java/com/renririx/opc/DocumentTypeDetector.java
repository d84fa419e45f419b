/*
 * Identifies a zip-based Office package by scanning entry names for the main word, presentation or
 * workbook part, stopping at the first match.
 */
package com.renririx.opc;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DocumentTypeDetector {
	// 0 = unknown, 1 = word, 2 = presentation, 3 = spreadsheet
	private int type = 0;

	public DocumentTypeDetector(InputStream stream) {
		// An unmarkable stream is not read at all and stays type 0.
		if (!stream.markSupported()) {
			return;
		}
		try {

			stream.mark(Integer.MAX_VALUE);

			ZipInputStream is = new ZipInputStream(stream);

			ZipEntry entry = null;

			while ((entry = is.getNextEntry()) != null) {
				String entryName = entry.getName();

				if (entryName.equals("word/document.xml")) {
					type = 1;
					is.closeEntry();
					break;
				} else if (entryName.equals("ppt/presentation.xml")) {
					type = 2;
					is.closeEntry();
					break;
				} else if (entryName.equals("xl/workbook.xml")) {
					type = 3;
					is.closeEntry();
					break;
				} else {
					is.closeEntry();
				}
			}
			// After an IOException the type keeps whatever was set and the stream is not reset.
			stream.reset();

		} catch (IOException e) {

		}
	}

	public int getType() {
		return type;
	}
}
