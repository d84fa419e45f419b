/*
 * Stand-in for the plug-in PDF decoder jar that ExternalFilter loads by class name
 * (PdfDecoderConfig.DECODER_CLASS). It hands on to Apache PDFBox (org.apache.pdfbox:pdfbox 3.0.x):
 * the document is read with Loader.loadPDF, pages are painted with PDFRenderer and the text is
 * taken with PDFTextStripper. Pages are numbered from 1, sizes are in points.
 */
package ji.filter.pdf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import ji.fileio.FileHandle;
import ji.filter.FilterContext;
import ji.filter.PdfDecoder;

public class PdfBoxDecoder implements PdfDecoder {

	private FilterContext context;
	private PDDocument document;
	private PDFRenderer renderer;
	/** The page (from 1) last asked about: getText reads its text. */
	private int lastPage = 1;

	public PdfBoxDecoder() {
	}

	public void initialize(FilterContext context) throws Exception {
		this.context = context;
	}

	/** Opens the PDF file at path; the handle is not read. */
	public boolean open(String path, FileHandle file) throws Exception {
		close();
		document = Loader.loadPDF(new File(path));
		renderer = new PDFRenderer(document);
		return true;
	}

	/** 1 when the file starts with "%PDF-", else 0. */
	public int identify(FileHandle file) {
		try {
			byte[] head = new byte[5];
			file.seek(0L);
			int n = file.read(head, 0, 5);
			file.seek(0L);
			return (n == 5 && new String(head, "ISO-8859-1").equals("%PDF-")) ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	public int getPageCount() {
		return document == null ? 0 : document.getNumberOfPages();
	}

	public int getRotation(int page) {
		return page(page).getRotation();
	}

	public float getPageWidth(int page) {
		return page(page).getCropBox().getWidth();
	}

	public float getPageHeight(int page) {
		return page(page).getCropBox().getHeight();
	}

	/** The text of the page last asked about, as PDFTextStripper reads it. */
	public String getText() {
		try {
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(lastPage);
			stripper.setEndPage(lastPage);
			return stripper.getText(document);
		} catch (Exception e) {
			return null;
		}
	}

	/** The entries of the document information dictionary. */
	public Hashtable getMetadata() {
		Hashtable table = new Hashtable();
		PDDocumentInformation info = document.getDocumentInformation();
		for (Iterator it = info.getMetadataKeys().iterator(); it.hasNext();) {
			String key = (String) it.next();
			String value = info.getCustomMetadataValue(key);
			if (value != null) {
				table.put(key, value);
			}
		}
		return table;
	}

	/** The PDF version and page count. */
	public Hashtable getDocumentInfo() {
		Hashtable table = new Hashtable();
		if (document != null) {
			table.put("version", String.valueOf(document.getVersion()));
			table.put("pages", String.valueOf(document.getNumberOfPages()));
		}
		return table;
	}

	public void preparePage(int page, float scale) throws Exception {
		page(page);
	}

	/** Paints the page at scale; the graphics are already moved to the band. */
	public void renderPage(Graphics2D g, int page, float scale, Rectangle area) throws Exception {
		g.setBackground(Color.WHITE);
		renderer.renderPageToGraphics(page - 1, g, scale);
	}

	public void endPage() {
	}

	public void close() {
		try {
			if (document != null) {
				document.close();
			}
		} catch (Exception e) {
			// the file is closed as far as it can be
		}
		document = null;
		renderer = null;
	}

	private PDPage page(int page) {
		lastPage = Math.max(1, Math.min(page, document.getNumberOfPages()));
		return document.getPage(lastPage - 1);
	}
}
