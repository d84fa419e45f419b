/*
 * Stand-in for com.renririx.ooxml.api.PowerPointRenderer of the Office renderer jar (outside
 * code, created by class name by PowerPointRendererFilter). It reads the text of each slide of a
 * PPTX presentation onto one page of the slide size; see TextPageRenderer.
 */
package com.renririx.ooxml.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PowerPointRenderer extends TextPageRenderer {

	/** English Metric Units in a point. */
	private static final float EMU_PER_POINT = 12700f;

	private float slideWidth = 720f;
	private float slideHeight = 540f;

	public PowerPointRenderer() {
	}

	/** Reads a PPTX presentation; returns 0, or 32 when it is not one. */
	public int openPptx(InputStream in, int options) {
		openStarted();
		try {
			Map parts = readPackage(in);
			byte[] presentation = (byte[]) parts.get("ppt/presentation.xml");
			if (presentation == null) {
				log("No ppt/presentation.xml in the package");
				return STATUS_FATAL;
			}
			readSlideSize(presentation);
			Map slides = new TreeMap();
			for (Iterator it = parts.keySet().iterator(); it.hasNext();) {
				String name = (String) it.next();
				if (name.startsWith("ppt/slides/slide") && name.endsWith(".xml")) {
					String number = name.substring("ppt/slides/slide".length(), name.length() - 4);
					try {
						slides.put(Integer.valueOf(number), parts.get(name));
					} catch (NumberFormatException e) {
						// not a slide part
					}
				}
			}
			int perPage = linesPerPage(slideHeight);
			for (Iterator it = slides.values().iterator(); it.hasNext();) {
				List lines = wrap(readParagraphs((byte[]) it.next(), "a:p", "a:t"), slideWidth - 2 * margin());
				addPage(slideWidth, slideHeight, lines.subList(0, Math.min(lines.size(), perPage)));
			}
			return getPageCount();
		} catch (Exception e) {
			log("Unable to read the presentation: " + e.getMessage());
			return -1;
		} finally {
			openEnded();
		}
	}

	/** Binary PowerPoint presentations are not read by the stand-in. */
	public int openPpt(InputStream in, int options) {
		openStarted();
		log("Binary PowerPoint presentations are not read");
		openEnded();
		return -1;
	}

	public float getSlideWidth() {
		return slideWidth;
	}

	public float getSlideHeight() {
		return slideHeight;
	}

	private void readSlideSize(byte[] presentation) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(presentation), new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if (qName.endsWith("sldSz")) {
					try {
						slideWidth = Long.parseLong(attributes.getValue("cx")) / EMU_PER_POINT;
						slideHeight = Long.parseLong(attributes.getValue("cy")) / EMU_PER_POINT;
					} catch (Exception e) {
						// keep the default 4:3 size
					}
				}
			}
		});
	}
}
