/*
 * Prints from viewers opened through window starts and inspects the paper that comes out.
 * ImagePrinter registers itself as a print service lookup when the class loads. While installed is
 * set it offers two services, and its jobs paint every page of the Pageable or Printable they are
 * given onto white images, kept in a shared list. Tests that work the system's print dialog start
 * the print on a single-thread executor, so the test thread stays free to find the dialog, type a
 * range, press Print and poll until pages arrive and printing ends. The dark helper boxes a
 * paper's dark pixels, so the tests compare shapes and positions rather than exact pixels.
 */
package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.image.ImagePanel;


/**
 * Printing from the viewer. Opens windows (run under Xvfb).
 */
class PrintTest {

	/**
	 * Holds each test's TIFF and annotation file.
	 */
	@TempDir
	File dir;

	/**
	 * Kept so that close can dispose the viewer's frame.
	 */
	private Frame frame;

	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
		// The lookup stays registered for the whole run, so clearing the flag keeps this test's
		// printers from being offered to the next test.
		ImagePrinter.installed = false;
	}

	/**
	 * A printer whose pages are images: a print service (found only while installed) whose job
	 * paints each page of the document it is given on a white image of the paper's size.
	 */
	static class ImagePrinter extends PrintServiceLookup implements PrintService {
		/**
		 * It is volatile because it is read by the print service lookup from whatever thread asks
		 * for services.
		 */
		static volatile boolean installed = false;
		/**
		 * A CopyOnWriteArrayList, because the job's thread adds pages while the test thread polls
		 * and reads them.
		 */
		static final java.util.List<BufferedImage> pages = new java.util.concurrent.CopyOnWriteArrayList<BufferedImage>();
		/**
		 * The printer that getDefaultPrintService returns while installed.
		 */
		static final ImagePrinter printer = new ImagePrinter();
		/** A second printer, not the default. */
		static final ImagePrinter second = new ImagePrinter() {
			// Only the name differs from the default printer, and printedOn records that name.
			public String getName() { return "second printer"; }
		};
		/** The name of the printer that printed last. */
		static volatile String printedOn = null;
		static {
			// Runs once, the first time a test touches ImagePrinter. From then on the lookup asks
			// this instance, which offers nothing until installed is set.
			PrintServiceLookup.registerServiceProvider(printer);
		}

		/**
		 * The flavor and the attributes are ignored, so both printers are offered for any request.
		 */
		public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) { return getPrintServices(); }
		/**
		 * Both printers, the default first, and only while installed is set.
		 */
		public PrintService[] getPrintServices() { return installed ? new PrintService[] { printer, second } : new PrintService[0]; }
		public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) { return new MultiDocPrintService[0]; }
		/**
		 * Null while not installed, so a viewer finds no default printer.
		 */
		public PrintService getDefaultPrintService() { return installed ? printer : null; }

		public String getName() { return "image printer"; }
		public DocPrintJob createPrintJob() {
			return new DocPrintJob() {
				public PrintService getPrintService() { return ImagePrinter.this; }
				public PrintJobAttributeSet getAttributes() { return new HashPrintJobAttributeSet(); }
				public void addPrintJobListener(PrintJobListener l) {}
				public void removePrintJobListener(PrintJobListener l) {}
				public void addPrintJobAttributeListener(PrintJobAttributeListener l, PrintJobAttributeSet a) {}
				public void removePrintJobAttributeListener(PrintJobAttributeListener l) {}
				// Records which printer ran the job before painting, so a failure later still
				// leaves printedOn set.
				public void print(Doc doc, PrintRequestAttributeSet a) throws PrintException {
					printedOn = ImagePrinter.this.getName();
					try {
						Object data = doc.getPrintData();
						// A Pageable supplies a Printable and a PageFormat for each index. Any
						// other data is taken as a single Printable with a default PageFormat, and
						// it is painted for indexes 0, 1, 2 and on.
						Pageable book = data instanceof Pageable ? (Pageable) data : null;
						for (int i = 0;; i++) {
							Printable page = book != null ? book.getPrintable(i) : (Printable) data;
							PageFormat format = book != null ? book.getPageFormat(i) : new PageFormat();
							// With a known page count, the loop ends at the index past the last
							// page without painting it.
							if (book != null && book.getNumberOfPages() != Pageable.UNKNOWN_NUMBER_OF_PAGES && i >= book.getNumberOfPages()) break;
							// Each image is the page format's size in points, truncated to whole
							// pixels.
							BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
							Graphics2D g = image.createGraphics();
							g.setColor(Color.white);
							g.fillRect(0, 0, image.getWidth(), image.getHeight());
							int result = page.print(g, format, i);
							g.dispose();
							// The loop stops at the first index that does not return PAGE_EXISTS,
							// and that index's image is dropped.
							if (result != Printable.PAGE_EXISTS) break;
							pages.add(image);
						}
					} catch (Exception e) {
						// Any failure reaches the caller as a PrintException carrying the cause.
						throw new PrintException(e);
					}
				}
			};
		}
		public void addPrintServiceAttributeListener(PrintServiceAttributeListener l) {}
		public void removePrintServiceAttributeListener(PrintServiceAttributeListener l) {}
		public PrintServiceAttributeSet getAttributes() { return new HashPrintServiceAttributeSet(); }
		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) { return null; }
		public DocFlavor[] getSupportedDocFlavors() { return new DocFlavor[] { DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE }; }
		/**
		 * Any flavor whose media type is "application" is accepted, which covers the two
		 * service-formatted flavors listed above.
		 */
		public boolean isDocFlavorSupported(DocFlavor flavor) { return flavor.getMediaType().equals("application"); }
		public Class<?>[] getSupportedAttributeCategories() { return new Class<?>[0]; }
		/**
		 * No attribute category is supported, so the dialog has no printer attributes of its own
		 * to offer.
		 */
		public boolean isAttributeCategorySupported(Class<? extends Attribute> category) { return false; }
		public Object getDefaultAttributeValue(Class<? extends Attribute> category) { return null; }
		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) { return null; }
		public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) { return false; }
		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) { return null; }
		public ServiceUIFactory getServiceUIFactory() { return null; }
	}

	/** The system's print dialog, once it shows. */
	private static Window printDialog() throws Exception {
		// Polls every 100 ms, up to 100 times (about ten seconds), for a showing window that holds
		// a button labelled Print.
		for (int tries = 0; tries < 100; tries++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && printButton(w) != null) return w;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no print dialog opened");
	}

	/** Presses the Print button of the system's print dialog. */
	static void pressPrint() throws Exception {
		// The click is posted with invokeLater, so the test thread does not wait while the dialog
		// closes and the job prints.
		EventQueue.invokeLater(printButton(printDialog())::doClick);
	}

	/** Chooses the pages from to to in the system's print dialog, as typed in its fields. */
	static void choosePages(int from, int to) throws Exception {
		// The first two formatted fields found in tree order are taken as the from and to fields,
		// and postActionEvent commits each typed value.
		Window dialog = printDialog();
		EventQueue.invokeAndWait(() -> {
			java.util.List<javax.swing.JFormattedTextField> fields = new java.util.ArrayList<>();
			pagesAndFields(dialog, fields);
			fields.get(0).setText("" + from);
			fields.get(0).postActionEvent();
			fields.get(1).setText("" + to);
			fields.get(1).postActionEvent();
		});
	}

	/** Selects the dialog's Pages choice and gathers its page fields. */
	private static void pagesAndFields(Component c, java.util.List<javax.swing.JFormattedTextField> fields) {
		// Clicks the radio button whose label starts with Pages, so that the typed range is the
		// one the dialog uses.
		if (c instanceof javax.swing.JRadioButton && ((javax.swing.JRadioButton) c).getText().startsWith("Pages")) ((javax.swing.JRadioButton) c).doClick();
		if (c instanceof javax.swing.JFormattedTextField) fields.add((javax.swing.JFormattedTextField) c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) pagesAndFields(child, fields);
		}
	}

	private static javax.swing.JButton printButton(Component c) {
		// Depth first, it returns the first JButton whose text is exactly Print, or null.
		if (c instanceof javax.swing.JButton && "Print".equals(((javax.swing.JButton) c).getText())) return (javax.swing.JButton) c;
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				javax.swing.JButton b = printButton(child);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** The box round the dark pixels of image. */
	static Rectangle dark(BufferedImage image) {
		Rectangle box = null;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				// A pixel is dark when red, green and blue add up to under 200. For example, 60,
				// 60, 60 gives 180 and counts, while 200, 40, 40 gives 280 and does not.
				if (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF) < 200) {
					// Each dark pixel's 1 x 1 box is joined to the union so far; the result stays
					// null when the paper has no dark pixel.
					box = box == null ? new Rectangle(x, y, 1, 1) : box.union(new Rectangle(x, y, 1, 1));
				}
			}
		}
		return box;
	}

	/** A window start's viewer on a one-page TIFF with the annotations. */
	private DocumentViewer open(String name, String annotationText) throws Exception {
		File tif = new File(dir, "page.tif");
		Files.write(tif.toPath(), BurnToServerTest.page(20));
		return open(name, tif, annotationText);
	}

	/** A window start's viewer on the TIFF with the annotations. */
	private DocumentViewer open(String name, File tif, String annotationText) throws Exception {
		File annotations = new File(dir, "page.txt");
		Files.write(annotations.toPath(), annotationText.getBytes("UTF-8"));
		DocumentViewer viewer = WindowStart.viewer(dir, name);
		frame = (Frame) viewer.getParent();
		viewer.startDocument(null);
		frame.setVisible(true);
		// With empty text no source data is set, and the page opens without annotations.
		if (annotationText.length() > 0) viewer.setSourceData(annotations.getPath());
		viewer.openFileAt(tif.getPath(), 1);
		// Waits up to ten seconds for the open to finish.
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);
		assertTrue(viewer.isLoaded());
		return viewer;
	}

	@Test
	void withNoPrinterThePrintSaysSoAndEnds() throws Exception {
		DocumentViewer viewer = open("print-none", "");
		ExecutorService print = Executors.newSingleThreadExecutor();
		// With no printer installed, printPage should show a message and return.
		Future<?> done = print.submit((Runnable) viewer::printPage);

		// the system's print dialog may say first that it found no printer
		String message = BurnToServerTest.closeMessage();
		// The message is read at most twice: the first may come from the system's print dialog, so
		// the second must hold "383".
		if (!message.contains("383")) message = BurnToServerTest.closeMessage();
		assertTrue(message.contains("383"), message);
		done.get(10, TimeUnit.SECONDS);
		print.shutdown();
		// The print must also end, with isPrinting2 false within about five seconds.
		for (int i = 0; i < 100 && viewer.isPrinting2(); i++) Thread.sleep(50);
		assertFalse(viewer.isPrinting2());
	}

	@Test
	void aPrintedPageHoldsThePageAndItsAnnotationsScaledToThePaper() throws Exception {
		ImagePrinter.installed = true;
		ImagePrinter.pages.clear();
		// the page's block is at 20, 20 (40 x 40); a redaction blacks out 140, 20 (40 x 40)
		DocumentViewer viewer = open("print-image", "[REDACT]\npage = 1\nx = 140\ny = 20\nwidth = 40\nheight = 40\n");
		// The test waits for the redaction to load, so it is part of what gets printed.
		for (int i = 0; i < 100 && viewer.getDocument().getAnnotationCount() == 0; i++) Thread.sleep(50);
		ExecutorService print = Executors.newSingleThreadExecutor();
		print.submit((Runnable) viewer::printPage);

		pressPrint();
		// Waits for a page to arrive and for printing to end, up to ten seconds.
		for (int i = 0; i < 200 && (ImagePrinter.pages.isEmpty() || viewer.isPrinting2()); i++) Thread.sleep(50);
		print.shutdown();

		assertEquals(1, ImagePrinter.pages.size());
		BufferedImage paper = ImagePrinter.pages.get(0);
		// Both the block and the redaction are dark, so the box spans from x 20 to x 180 and from
		// y 20 to y 60. The ratio 160 / 40 = 4.0 holds at any print scale that keeps the page's
		// shape.
		Rectangle marks = dark(paper);
		assertNotNull(marks);
		// from the left of the block to the right of the redaction is 160 page pixels, 40 high
		assertEquals(4.0, (double) marks.width / marks.height, 0.2);
		assertFalse(viewer.isPrinting2());
	}

	@Test
	void aPrintedDocumentHoldsTheAnnotationsOfEveryPage() throws Exception {
		ImagePrinter.installed = true;
		ImagePrinter.pages.clear();
		// the blocks are at 20, 20 on page 1 and 140, 20 on page 2 (40 x 40); a redaction on
		// each page blacks out 80, 20 (40 x 40)
		DocumentViewer viewer = open("print-document", WindowStart.twoPages(new File(dir, "two.tif")),
				"[REDACT]\npage = 1\nx = 80\ny = 20\nwidth = 40\nheight = 40\n"
				+ "[REDACT]\npage = 2\nx = 80\ny = 20\nwidth = 40\nheight = 40\n");
		for (int i = 0; i < 100 && viewer.getDocument().getAnnotationCount() < 2; i++) Thread.sleep(50);
		ExecutorService print = Executors.newSingleThreadExecutor();
		// printdocument prints every page, each with its own annotations.
		print.submit(() -> viewer.handleButton("printdocument", 0, null, null));

		pressPrint();
		for (int i = 0; i < 200 && (ImagePrinter.pages.size() < 2 || viewer.isPrinting2()); i++) Thread.sleep(50);
		print.shutdown();

		// Each page of the document gives one paper.
		assertEquals(2, ImagePrinter.pages.size());
		for (BufferedImage paper : ImagePrinter.pages) {
			Rectangle marks = dark(paper);
			assertNotNull(marks);
			// the block and the redaction span 100 page pixels, 40 high, on both pages
			assertEquals(2.5, (double) marks.width / marks.height, 0.2);
		}
	}

	@Test
	void aPrintedRangeHoldsThePagesChosenInTheDialog() throws Exception {
		ImagePrinter.installed = true;
		ImagePrinter.pages.clear();
		// the blocks are at 20, 20 on page 1 and 140, 20 on page 2 (40 x 40)
		DocumentViewer viewer = open("print-range", WindowStart.twoPages(new File(dir, "two.tif")), "");
		ExecutorService print = Executors.newSingleThreadExecutor();
		// The range command opens the dialog, and pages 2 to 2 are typed into it before Print is
		// pressed.
		print.submit(() -> viewer.handleButton("printrange", 0, null, null));

		choosePages(2, 2);
		pressPrint();
		for (int i = 0; i < 200 && (ImagePrinter.pages.isEmpty() || viewer.isPrinting2()); i++) Thread.sleep(50);
		print.shutdown();

		assertEquals(1, ImagePrinter.pages.size());
		BufferedImage paper = ImagePrinter.pages.get(0);
		Rectangle marks = dark(paper);
		// page 2's block lies in the right half of the page
		assertTrue(marks.x > paper.getWidth() / 2, "" + marks);
	}

	@Test
	void thePrintButtonPrintsThePageAsTheViewShowsItAndTheViewKeepsIt() throws Exception {
		ImagePrinter.installed = true;
		ImagePrinter.pages.clear();
		// page 2's block is at 140, 20 (40 x 40); a redaction on it blacks out 80, 20 (40 x 40)
		DocumentViewer viewer = open("print-view", WindowStart.twoPages(new File(dir, "two.tif")),
				"[REDACT]\npage = 2\nx = 80\ny = 20\nwidth = 40\nheight = 40\n");
		// The panel counts pages from 0, so the wait for 1 is a wait for the second page.
		CommandsTest.command(viewer, "pagenext");
		for (int i = 0; i < 100 && viewer.getDocument().getCurrentPage() != 1; i++) Thread.sleep(50);
		ExecutorService print = Executors.newSingleThreadExecutor();
		// The print button prints the page the view shows, here page 2 with its redaction.
		print.submit(() -> viewer.handleButton("print", 0, null, null));

		pressPrint();
		for (int i = 0; i < 200 && (ImagePrinter.pages.isEmpty() || viewer.isPrinting2()); i++) Thread.sleep(50);

		assertEquals(1, ImagePrinter.pages.size());
		Rectangle marks = dark(ImagePrinter.pages.get(0));
		assertNotNull(marks);
		// from the left of the redaction to the right of the block is 100 page pixels, 40 high
		assertEquals(2.5, (double) marks.width / marks.height, 0.2);
		ImagePanel view = viewer.getDocument();
		// After the print the view still shows page 2 as it was: the block dark at 160, the
		// redaction dark at 100, and white at 40, where page 1 has its block.
		assertEquals(0xFF000000, ViewJobsTest.shown(view, 160, 40));
		assertEquals(0xFF000000, ViewJobsTest.shown(view, 100, 40));
		assertEquals(0xFFFFFFFF, ViewJobsTest.shown(view, 40, 40));

		// a print of the page after it opens its dialog and prints
		print.submit((Runnable) viewer::printPage);
		// The second print reuses the same executor and is only shut down once both pages are in.
		pressPrint();
		for (int i = 0; i < 200 && (ImagePrinter.pages.size() < 2 || viewer.isPrinting2()); i++) Thread.sleep(50);
		print.shutdown();
		assertEquals(2, ImagePrinter.pages.size());
	}

	@Test
	void annotationsTheScriptHidesLeaveTheViewAndThePrintedDocument() throws Exception {
		ImagePrinter.installed = true;
		ImagePrinter.pages.clear();
		// the page's block is at 20, 20 (40 x 40); a redaction blacks out 140, 20 (40 x 40)
		DocumentViewer viewer = open("print-hidden", "[REDACT]\npage = 1\nx = 140\ny = 20\nwidth = 40\nheight = 40\n");
		for (int i = 0; i < 100 && viewer.getDocument().getAnnotationCount() == 0; i++) Thread.sleep(50);
		ImagePanel view = viewer.getDocument();
		// With double-sided off the redaction no longer shows in the view, so 160, 40 is white,
		// and the print below is checked for its absence too.
		viewer.setDoubleSided(false);
		assertEquals(0xFFFFFFFF, ViewJobsTest.shown(view, 160, 40));
		ExecutorService print = Executors.newSingleThreadExecutor();
		print.submit(() -> viewer.handleButton("printdocument", 0, null, null));

		pressPrint();
		for (int i = 0; i < 200 && (ImagePrinter.pages.isEmpty() || viewer.isPrinting2()); i++) Thread.sleep(50);
		print.shutdown();

		// The box covers the 40 x 40 block alone, so its ratio is 1.0 with the redaction missing.
		assertEquals(1, ImagePrinter.pages.size());
		Rectangle marks = dark(ImagePrinter.pages.get(0));
		// the block alone: as wide as high
		assertEquals(1.0, (double) marks.width / marks.height, 0.2);
		// Switching it back on brings the redaction back into the view.
		viewer.setDoubleSided(true);
		assertEquals(0xFF000000, ViewJobsTest.shown(view, 160, 40));
	}

	@Test
	void aPrintGoesToThePrinterSetForTheDocument() throws Exception {
		ImagePrinter.installed = true;
		DocumentViewer viewer = open("print-printer", "");
		// FileCommandsTest's printPage returns the printed paper, and printedOn shows which
		// service took the job.
		viewer.setStringOption(DocumentParameters.printerName, "second printer");

		FileCommandsTest.printPage(viewer);
		assertEquals("second printer", ImagePrinter.printedOn);
	}

	@Test
	void aPrintedPageCarriesTheHeaderAboveThePage() throws Exception {
		ImagePrinter.installed = true;
		// the page's block is at 20, 20 (40 x 40): fitted to the paper's width, a third down the paper
		DocumentViewer viewer = open("print-header", "");
		viewer.setStringOption(DocumentParameters.PRINT_HEADER, "Header Seen Here");

		// Ink above y 20 comes from the header text, and a bottom edge past y 300 comes from the
		// page's block below it.
		Rectangle marks = dark(FileCommandsTest.printPage(viewer));
		// the header's text at the paper's top, the page's block below it
		assertTrue(marks.y < 20 && marks.getMaxY() > 300, "" + marks);
	}

	@Test
	void aLandscapePageTurnsToFillPortraitPaperWithAutoRotation() throws Exception {
		ImagePrinter.installed = true;
		File png = new File(dir, "wide.png");
		// A new TYPE_INT_RGB image is all black, so the dark box is the printed page itself, 4:3
		// and wider than tall.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", png);
		DocumentViewer viewer = open("print-rotate", png, "");
		viewer.setAutoRotateEnabled(true);

		BufferedImage paper = FileCommandsTest.printPage(viewer);
		// Turned a quarter, the page is taller than wide and fills the paper's width to within 2
		// pixels.
		Rectangle marks = dark(paper);
		// the black page, turned a quarter, takes the portrait paper's width (unturned: 595 x 446 on A4)
		assertTrue(marks.height > marks.width && marks.width >= paper.getWidth() - 2, "" + marks);
	}
}
