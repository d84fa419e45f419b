/*
 * Part of the stand-in for the Office renderer jar (com.renririx.ooxml.*, outside code that the
 * Office filters create by class name and drive by method name). The stand-in reads the text of
 * Office Open XML documents (DOCX paragraphs, PPTX slides) and paints it in pages; it keeps no
 * layout, fonts or images of the document. Binary Word and PowerPoint files are not read: their
 * open methods report a fatal status.
 */
package com.renririx.ooxml.api;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.renririx.font.api.FontFinder;
import com.renririx.util.api.LoggerListener;
import com.renririx.util.api.MultiFormatImageDecoder;
import com.renririx.util.api.StatusListener;

/**
 * The pages of a document as lines of text, and the calls both renderers answer.
 */
public abstract class TextPageRenderer {

	/** Open status: read without errors. */
	protected static final int STATUS_OK = 0;
	/** Open status: not read. */
	protected static final int STATUS_FATAL = 32;
	/** blockForPage: the page is ready. */
	protected static final int PAGE_READY = 3;
	/** blockForPage: the page does not exist. */
	protected static final int PAGE_MISSING = 1;

	protected static final Font FONT = new Font("SansSerif", Font.PLAIN, 11);

	private final List loggers = new ArrayList();
	private final List statusListeners = new ArrayList();

	/** Each page: a float[2] size in points, then its lines as String. */
	private final List pages = new ArrayList();
	private boolean opened = false;
	private boolean closed = false;

	public void addLoggerListener(LoggerListener listener) {
		loggers.add(listener);
	}

	public void addStatusListener(StatusListener listener) {
		statusListeners.add(listener);
	}

	/** Embedded images are not painted by the stand-in. */
	public void setImageDecoder(MultiFormatImageDecoder decoder) {
	}

	/** Text is painted in a logical Java font. */
	public void setFontFinder(FontFinder finder) {
	}

	public void setCachePath(String path) {
	}

	public int setItextMode(boolean value) {
		return 0;
	}

	/**
	 * Waits until the page (from 1) is paginated or the document is fully read.
	 */
	public synchronized int blockForPage(int page) throws InterruptedException {
		while (!opened && !closed && pages.size() < page) {
			wait(200);
		}
		return (page >= 1 && page <= pages.size()) ? PAGE_READY : PAGE_MISSING;
	}

	public synchronized int getPageCount() {
		return pages.size();
	}

	public synchronized float getPageWidth(int page) {
		return pageSize(page)[0];
	}

	public synchronized float getPageHeight(int page) {
		return pageSize(page)[1];
	}

	/**
	 * Paints the part of the page (from 1) that falls in clip (in points) at scale pixels a point;
	 * the graphics' origin is the top left of the clip.
	 */
	public int render(Graphics2D g, int page, float scale, Rectangle clip) {
		List content;
		float[] size;
		synchronized (this) {
			if (page < 1 || page > pages.size()) {
				return PAGE_MISSING;
			}
			content = (List) pages.get(page - 1);
			size = (float[]) content.get(0);
		}
		paint(g, content.subList(1, content.size()), size, scale, clip);
		return STATUS_OK;
	}

	/** Paints a page of the size (points) holding the lines, as render does. */
	protected void paint(Graphics2D g, List lines, float[] size, float scale, Rectangle clip) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.scale(scale, scale);
			g2.translate(-clip.x, -clip.y);
			g2.setColor(Color.white);
			g2.fillRect(0, 0, (int) size[0], (int) size[1]);
			g2.setColor(Color.black);
			g2.setFont(FONT);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			FontMetrics fm = g2.getFontMetrics();
			float y = margin() + fm.getAscent();
			for (int i = 0; i < lines.size(); i++) {
				g2.drawString((String) lines.get(i), margin(), y);
				y += fm.getHeight();
			}
		} finally {
			g2.dispose();
		}
	}

	public synchronized void close() {
		closed = true;
		pages.clear();
		notifyAll();
	}

	// ---- for the renderers

	protected float margin() {
		return 36f;
	}

	/** Reads every entry of the package into a map from entry name to bytes. */
	protected static Map readPackage(InputStream in) throws IOException {
		Map entries = new TreeMap();
		ZipInputStream zip = new ZipInputStream(in);
		ZipEntry entry;
		while ((entry = zip.getNextEntry()) != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = zip.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			entries.put(entry.getName(), bytes.toByteArray());
		}
		return entries;
	}

	/**
	 * The paragraphs of an XML part: the text of the elements named textTag, a paragraph ending
	 * at each element named paragraphTag.
	 */
	protected static List readParagraphs(byte[] xml, final String paragraphTag, final String textTag) throws Exception {
		final List paragraphs = new ArrayList();
		final StringBuffer current = new StringBuffer();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler() {
			private boolean inText = false;

			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if (qName.equals(textTag)) {
					inText = true;
				} else if (qName.endsWith(":tab")) {
					current.append("    ");
				} else if (qName.endsWith(":br")) {
					paragraphs.add(current.toString());
					current.setLength(0);
				}
			}

			public void endElement(String uri, String localName, String qName) {
				if (qName.equals(textTag)) {
					inText = false;
				} else if (qName.equals(paragraphTag)) {
					paragraphs.add(current.toString());
					current.setLength(0);
				}
			}

			public void characters(char[] ch, int start, int length) {
				if (inText) {
					current.append(ch, start, length);
				}
			}
		});
		return paragraphs;
	}

	/** Breaks the paragraphs into lines that fit the width (points) in the stand-in's font. */
	protected static List wrap(List paragraphs, float width) {
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scratch.createGraphics();
		FontMetrics fm = g.getFontMetrics(FONT);
		List lines = new ArrayList();
		for (int p = 0; p < paragraphs.size(); p++) {
			String[] words = ((String) paragraphs.get(p)).split(" ");
			StringBuffer line = new StringBuffer();
			for (int w = 0; w < words.length; w++) {
				String next = line.length() == 0 ? words[w] : line + " " + words[w];
				if (line.length() > 0 && fm.stringWidth(next) > width) {
					lines.add(line.toString());
					line.setLength(0);
					line.append(words[w]);
				} else {
					line.setLength(0);
					line.append(next);
				}
			}
			lines.add(line.toString());
		}
		g.dispose();
		return lines;
	}

	/** The number of lines a page of that height (points) holds. */
	protected int linesPerPage(float height) {
		return Math.max(1, (int) ((height - 2 * margin()) / lineHeight()));
	}

	/** The height (points) of a line in the stand-in's font. */
	protected static int lineHeight() {
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scratch.createGraphics();
		int lineHeight = g.getFontMetrics(FONT).getHeight();
		g.dispose();
		return lineHeight;
	}

	/** Adds a page of the size (points) holding the lines, and reports it paginated. */
	protected void addPage(float width, float height, List lines) {
		List content = new ArrayList();
		content.add(new float[] { width, height });
		content.addAll(lines);
		int count;
		synchronized (this) {
			pages.add(content);
			count = pages.size();
			notifyAll();
		}
		for (int i = 0; i < statusListeners.size(); i++) {
			((StatusListener) statusListeners.get(i)).paginationStart(count);
			((StatusListener) statusListeners.get(i)).paginationEnd(count);
		}
	}

	/** Drops the pages, to lay the document out again. */
	protected synchronized void clearPages() {
		pages.clear();
	}

	protected void openStarted() {
		for (int i = 0; i < statusListeners.size(); i++) {
			((StatusListener) statusListeners.get(i)).docOpenStart();
		}
	}

	protected void openEnded() {
		synchronized (this) {
			opened = true;
			notifyAll();
		}
		for (int i = 0; i < statusListeners.size(); i++) {
			((StatusListener) statusListeners.get(i)).docOpenEnd();
		}
	}

	protected void log(String text) {
		for (int i = 0; i < loggers.size(); i++) {
			((LoggerListener) loggers.get(i)).log(new Date(), 1, text);
		}
	}

	private float[] pageSize(int page) {
		if (page < 1 || page > pages.size()) {
			return new float[] { 0f, 0f };
		}
		return (float[]) ((List) pages.get(page - 1)).get(0);
	}
}
