/*
 * The tests build a viewer through WindowStart.viewer and set one boolean option under the
 * viewer's name. Each test then starts the viewer, shows its frame, opens a fixture and polls
 * until the first page loads. The fixtures are made on the fly: a two-page PDF through PDFBox, and
 * bare OOXML zips for the workbook and the Word letter. The checks cover page counts, dark pixels
 * in the shown image, the gridlines command, the text of a saved PDF, a broken workbook's error
 * code and the result of resizeAnnotations. The shared frame field is disposed after each test.
 */
package app.filter.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.annotate.Annotation;
import app.annotate.AnnotationSet;
import app.document.DocumentConfig;
import app.document.DocumentFlags;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.document.WindowStart;
import app.filter.office.asp.xlsx.ExcelFilter;
import app.image.PageImage;
import app.util.ConfigStore;
import ji.filter.FilterStrings;

/**
 * The plug-in PDF decoder, the Excel renderer and the Office-to-PDF converter, each through a
 * window start's viewer with its option set as an applet parameter sets it. Opens windows (Xvfb).
 */
class OfficeAndPdfJobsTest {

	/**
	 * JUnit gives each test a new folder, which holds the viewer's cache folder and every fixture
	 * file.
	 */
	@TempDir
	File dir;

	/**
	 * Set by open, so it stays null if a test fails before opening a file.
	 */
	private Frame frame;

	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
	}

	/** A window start's viewer named name, with option on, opening file; waits for its first page. */
	private DocumentViewer open(String name, DocumentConfig.BooleanOption option, File file) throws Exception {
		DocumentViewer viewer = WindowStart.viewer(dir, name);
		// The option is set under the same name the viewer was built with, and before
		// startDocument, so it is in place when the viewer starts and opens the file.
		ConfigStore.setBoolean(option, true, name);
		// The cast relies on WindowStart.viewer placing the viewer directly in a Frame of its own.
		frame = (Frame) viewer.getParent();
		viewer.startDocument(null);
		frame.setVisible(true);
		viewer.openFileAt(file.getPath(), 1);
		// Waits at most 200 polls of 50 ms, about 10 seconds, and does not fail on a timeout;
		// callers that need a loaded document assert isLoaded themselves.
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);
		return viewer;
	}

	/**
	 * Entries come in pairs, name then content, so the array needs an even length; the zip keeps
	 * the entries in that order.
	 */
	private File zip(String name, String[] entries) throws Exception {
		File file = new File(dir, name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	private static String sheet(String rows) {
		return "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>" + rows + "</sheetData></worksheet>";
	}

	/** A workbook of two sheets: Fruit (Apple 3, Pear 5) and Veg (Carrot 7). */
	private File workbook() throws Exception {
		// Cells with t="s" hold an index into sharedStrings.xml: sheet1's first row has v 0, which
		// gives Apple, followed by the number 3, and sheet2's v 2 gives Carrot.
		return zip("book.xlsx", new String[] {
				"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"/>",
				"xl/workbook.xml", "<workbook xmlns:r=\"r\"><sheets><sheet name=\"Fruit\" r:id=\"rId1\"/><sheet name=\"Veg\" r:id=\"rId2\"/></sheets></workbook>",
				"xl/_rels/workbook.xml.rels", "<Relationships><Relationship Id=\"rId1\" Target=\"worksheets/sheet1.xml\"/><Relationship Id=\"rId2\" Target=\"worksheets/sheet2.xml\"/></Relationships>",
				"xl/sharedStrings.xml", "<sst><si><t>Apple</t></si><si><t>Pear</t></si><si><t>Carrot</t></si></sst>",
				"xl/worksheets/sheet1.xml", sheet("<row><c t=\"s\"><v>0</v></c><c><v>3</v></c></row><row><c t=\"s\"><v>1</v></c><c><v>5</v></c></row>"),
				"xl/worksheets/sheet2.xml", sheet("<row><c t=\"s\"><v>2</v></c><c><v>7</v></c></row>") });
	}

	/** The number of pixels of the panel's shown image darker than mid grey. */
	private static int dark(DocumentViewer viewer) {
		BufferedImage shown = (BufferedImage) viewer.getDocument().getDisplayImage();
		int count = 0;
		// Only the blue and green bytes are tested, so pure red counts as dark. Mid grey 0x808080
		// has bytes of 128, which are not below 128, so it does not count; black does.
		for (int y = 0; y < shown.getHeight(); y++)
			for (int x = 0; x < shown.getWidth(); x++)
				if ((shown.getRGB(x, y) & 0xFF) < 128 && ((shown.getRGB(x, y) >> 8) & 0xFF) < 128) count++;
		return count;
	}

	@Test
	void pdfPagePaintsBlackTextOnWhite() throws Exception {
		File pdf = new File(dir, "two.pdf");
		try (PDDocument document = new PDDocument()) {
			for (int p = 1; p <= 2; p++) {
				PDPage page = new PDPage();
				document.addPage(page);
				try (PDPageContentStream text = new PDPageContentStream(document, page)) {
					text.beginText();
					text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 40);
					text.newLineAtOffset(72, 680);
					text.showText("Page " + p);
					text.endText();
				}
			}
			document.save(pdf);
		}
		// javaPdfDecoderEnabled selects the plug-in PDF decoder for this viewer.
		DocumentViewer viewer = open("office-pdf", DocumentParameters.javaPdfDecoderEnabled, pdf);

		assertTrue(viewer.isLoaded());
		assertEquals(2, viewer.getDocument().getPageCount());
		int dark = dark(viewer);
		BufferedImage shown = (BufferedImage) viewer.getDocument().getDisplayImage();
		// Text only: a few dark pixels, not a black page.
		assertTrue(dark > 20 && dark < shown.getWidth() * shown.getHeight() / 20, "dark pixels: " + dark);
	}

	@Test
	void workbookOpensWithItsCellsOnPages() throws Exception {
		DocumentViewer viewer = open("office-xlsx", DocumentParameters.javaPdfDecoderEnabled, workbook());

		assertTrue(viewer.isLoaded());
		// Each of the two sheets becomes one page.
		assertEquals(2, viewer.getDocument().getPageCount());
		assertTrue(dark(viewer) > 20);
	}

	@Test
	void gridlinesCommandSwitchesTheWorkbooksGridlines() throws Exception {
		DocumentViewer viewer = open("office-gridlines", DocumentParameters.javaPdfDecoderEnabled, workbook());
		ExcelFilter filter = (ExcelFilter) viewer.document.getPageFilter();
		// The starting value is recorded so the test holds whether gridlines begin on or off.
		boolean gridlines = filter.getSettings().isGridlinesOn();

		// The command goes straight to actionPerformed, and the flip is asserted on the same
		// settings object right after.
		viewer.actionPerformed(new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, "gridlines"));

		assertEquals(!gridlines, filter.getSettings().isGridlinesOn());
		// Waits again in case the switch reloads the document, then checks the page filter now
		// installed.
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);
		assertEquals(!gridlines, ((ExcelFilter) viewer.document.getPageFilter()).getSettings().isGridlinesOn());
		filter.getSettings().setGridlinesOn(gridlines); // the user's preference as it was
	}

	@Test
	void wordDocumentSavedAsPdfHoldsItsText() throws Exception {
		File docx = zip("letter.docx", new String[] {
				"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"/>",
				"word/document.xml", "<w:document xmlns:w=\"w\"><w:body><w:p><w:r><w:t>Quarterly figures</w:t></w:r></w:p></w:body></w:document>" });
		// This test turns on officePdfSave instead of the PDF decoder.
		DocumentViewer viewer = open("office-save", DocumentFlags.officePdfSave, docx);
		File saved = new File(dir, "letter.pdf");

		viewer.save(saved.getPath());

		// The saved file is read back with PDFBox, not through the viewer.
		try (PDDocument pdf = Loader.loadPDF(saved)) {
			assertEquals(1, pdf.getNumberOfPages());
			assertTrue(new PDFTextStripper().getText(pdf).contains("Quarterly figures"));
		}
	}

	/** A workbook part that is not XML: the Excel filter takes the file, the renderer can't read it. */
	@Test
	void brokenWorkbookReportsItsError() throws Exception {
		// The workbook part ends inside an unclosed tag, and the zip has no rels, shared strings
		// or sheets.
		File broken = zip("broken.xlsx", new String[] {
				"[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"/>",
				"xl/workbook.xml", "<workbook><sheets><sheet name=\"A\"" });
		// Here open's wait may run its full 10 seconds, since the test never asserts isLoaded.
		DocumentViewer viewer = open("office-broken", DocumentParameters.javaPdfDecoderEnabled, broken);

		// The renderer's fatal status ends the page wait with the decoder's error 1855 (page not got).
		assertEquals(1855, ((OfficeFilter) viewer.getDocument().getFilter()).getTileCount());
	}

	/** Resizing to a letter-wide page (8.5 inches) leaves an annotation 8.25 inches in where it is. */
	@Test
	void resizeKeepsAnAnnotationInsideALetterWidePage() throws Exception {
		DocumentViewer viewer = open("office-resize", DocumentParameters.javaPdfDecoderEnabled, workbook());
		ExcelFilter filter = (ExcelFilter) viewer.document.getPageFilter();
		Annotation box = Annotation.create("Custom", null, 1, 0);
		box.setPage(1);
		// Multiplying before dividing keeps the quarter: at 96 dpi, 96 * 33 = 3168 and 3168 / 4 =
		// 792 pixels, which is 8.25 inches, whereas 33 / 4 alone would truncate to 8.
		box.moveTo(filter.getDefaultDpi() * 33 / 4, 10);
		AnnotationSet set = new AnnotationSet("office-resize");
		set.add(box);
		// The page record's sourcePage 1 matches the annotation's page.
		PageImage page = new PageImage();
		page.sourcePage = 1;
		assertFalse(filter.resizeAnnotations(set, new PageImage[] { page }, FilterStrings.get(17, "office-resize"), null, true, null, 1));
	}
}
