/*
 * Stand-in for com.renririx.ooxml.api.WordRenderer of the Office renderer jar (outside code,
 * created by class name by WordRendererFilter). It reads the paragraphs of a DOCX document and
 * lays them out as plain text on US Letter pages; see TextPageRenderer.
 */
package com.renririx.ooxml.api;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class WordRenderer extends TextPageRenderer {

	private static final float PAGE_WIDTH = 612f;
	private static final float PAGE_HEIGHT = 792f;

	public WordRenderer() {
	}

	/** Reads a DOCX document; returns 0, or 32 when it is not one. */
	public int openDocx(InputStream in) {
		openStarted();
		try {
			Map parts = readPackage(in);
			byte[] body = (byte[]) parts.get("word/document.xml");
			if (body == null) {
				log("No word/document.xml in the package");
				return STATUS_FATAL;
			}
			List lines = wrap(readParagraphs(body, "w:p", "w:t"), PAGE_WIDTH - 2 * margin());
			int perPage = linesPerPage(PAGE_HEIGHT);
			for (int start = 0; start < lines.size() || start == 0; start += perPage) {
				addPage(PAGE_WIDTH, PAGE_HEIGHT, lines.subList(start, Math.min(lines.size(), start + perPage)));
				if (lines.isEmpty()) {
					break;
				}
			}
			return STATUS_OK;
		} catch (Exception e) {
			log("Unable to read the document: " + e.getMessage());
			return STATUS_FATAL;
		} finally {
			openEnded();
		}
	}

	/** Binary Word documents are not read by the stand-in. */
	public int openDoc(InputStream in) {
		openStarted();
		log("Binary Word documents are not read");
		openEnded();
		return STATUS_FATAL;
	}
}
