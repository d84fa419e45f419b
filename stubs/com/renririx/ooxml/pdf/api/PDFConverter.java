/*
 * Stand-in for com.renririx.ooxml.pdf.api.PDFConverter of the Office renderer jar (outside code,
 * created by class name by app.filter.office.PdfConverter and driven by method name). It writes
 * the pages its renderer paints to a PDF through iText 2.1.7: one PDF page a page, of the page's
 * size in points, painted through iText's Graphics2D so that text stays text.
 */
package com.renririx.ooxml.pdf.api;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.OutputStream;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.renririx.ooxml.pdf.FontMapper1;
import com.renririx.util.api.Renderer;

public class PDFConverter {

	private Renderer renderer;

	public PDFConverter() {
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * Writes every page of the renderer's document to out; returns the page count, or -1 when
	 * there is no page. The pages are painted at 72 dpi, one unit a point, whatever the dpi asked.
	 */
	public int convertToPDF(OutputStream out, int dpi) throws Exception {
		int count = renderer.getPageCount();
		if (count < 1) {
			return -1;
		}
		Document document = new Document(new com.lowagie.text.Rectangle(renderer.getPageWidth(1), renderer.getPageHeight(1)), 0, 0, 0, 0);
		PdfWriter writer = PdfWriter.getInstance(document, out);
		document.open();
		FontMapper1 fonts = new FontMapper1();
		for (int page = 1; page <= count; page++) {
			renderer.blockForPage(page);
			float width = renderer.getPageWidth(page);
			float height = renderer.getPageHeight(page);
			document.setPageSize(new com.lowagie.text.Rectangle(width, height));
			document.newPage();
			PdfContentByte canvas = writer.getDirectContent();
			Graphics2D g = canvas.createGraphics(width, height, fonts);
			try {
				renderer.render(g, page, 1f, new Rectangle(0, 0, (int) width, (int) height));
			} finally {
				g.dispose();
			}
		}
		document.close();
		return count;
	}
}
