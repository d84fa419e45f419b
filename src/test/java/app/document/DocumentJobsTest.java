package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.annotate.Annotation;
import app.image.ImagePanel;
import app.image.PageImage;
import ji.fileio.FileHandle;
import ji.filter.DocumentSource;
import ji.filter.FilterFactory;

/**
 * Jobs on an open document: paging asks the TIFF filter for the page; in a viewer a window start
 * opens, saving writes the pages through the output filter, a marked area goes to the clipboard
 * and an annotation is drawn on the page. Opens windows (run under Xvfb).
 */
class DocumentJobsTest {

	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;

	@TempDir
	File dir;

	private Frame frame;

	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
	}

	/** A window start's viewer on the two-page TIFF. */
	private DocumentViewer open(String name) throws Exception {
		File tif = WindowStart.twoPages(new File(dir, "two.tif"));
		DocumentViewer viewer = WindowStart.viewer(dir, name);
		frame = (Frame) viewer.getParent();
		viewer.setEditing(true, true, false);
		viewer.startDocument(null);
		frame.setVisible(true);
		viewer.openFileAt(tif.getPath(), 1);
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);
		assertTrue(viewer.isLoaded());
		return viewer;
	}

	/** open in a compact viewer that hides the thumbnails, so its view has no thumbnail panel. */
	private DocumentViewer compact(String name) throws Exception {
		DocumentParameters.getConfig(name, true).setBoolean(DocumentParameters.viewerMode, true);
		DocumentParameters.getConfig(name, true).setBoolean(DocumentParameters.hideThumbnails, true);
		return open(name);
	}

	/** The pixel the panel shows for pixel x, y of the page. */
	private static int shown(ImagePanel panel, int x, int y) {
		Point p = panel.toScreenPoint(x, y);
		return ((BufferedImage) panel.getDisplayImage()).getRGB(p.x, p.y) | BLACK;
	}

	/** Drags the mouse over the panel from page pixel a to page pixel b; answers the area marked. */
	private static Rectangle drag(ImagePanel panel, Point a, Point b) {
		Point from = panel.toScreenPoint(a.x, a.y);
		Point to = panel.toScreenPoint(b.x, b.y);
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, from.x, from.y, 1, false, 1));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, 0, to.x, to.y, 1, false, 1));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, to.x, to.y, 1, false, 1));
		Point p = panel.toDocumentPoint(from.x, from.y);
		Point q = panel.toDocumentPoint(to.x, to.y);
		return new Rectangle(p.x, p.y, q.x - p.x, q.y - p.y);
	}

	/** The view attaches the document with the filter the registry chose and shows page 1; each page comes from the filter. */
	@Test
	void pagesAreAskedOfTheFilter() throws Exception {
		File tif = WindowStart.twoPages(new File(dir, "two.tif"));
		FileHandle file = new FileHandle(tif.getPath(), false, false, 0, "jobs-paging");
		PageImage record = FilterFactory.create(tif.getPath(), file, tif.getPath(), tif.getPath(), null, false, null, null, null,
				"jobs-paging", false, 0, 0, 1, false, 0, new Dimension(400, 300), false, false, false, null, null, null, false,
				false, false, false, null, false);
		DocumentSource filter = record.filter;
		record.filter = null;
		ImagePanel panel = new ImagePanel(null, null, "jobs-paging", false, false, false);
		panel.setBounds(0, 0, 400, 300);

		panel.attach(file, tif.getPath(), null, null, null, null, false, filter, record, null, null, null, null, false, false);
		panel.showPage(1, 0);
		assertEquals(BLACK, shown(panel, 30, 40));
		panel.nextPage();

		assertEquals(2, panel.currentPage());
		assertEquals(WHITE, shown(panel, 30, 40));
		assertEquals(BLACK, shown(panel, 150, 40));
	}

	/** The page the viewer moves to is the view's page: the view generating again (a new back colour) keeps it. */
	@Test
	void pageSetThroughTheViewerStaysWhenTheViewGeneratesAgain() throws Exception {
		DocumentViewer viewer = open("jobs-setpage");
		ImagePanel panel = viewer.getDocument();

		viewer.setLimit(2);
		// While the open's last steps run the view can't generate yet: it moves to the page once it can.
		for (int i = 0; i < 40 && viewer.getCurrentPage4() != 2; i++) Thread.sleep(50);
		viewer.setBackgroundColor(Color.gray);
		for (int i = 0; i < 20 && viewer.getCurrentPage4() == 2; i++) Thread.sleep(50);

		assertEquals(2, viewer.getCurrentPage4());
		assertEquals(BLACK, shown(panel, 150, 40));
		// The popup's colour separation menu has one item a page; the page shown can't be picked.
		java.awt.Menu colors = viewer.getEditMenu().getButtonByName("colorsep").menu;
		assertEquals(2, colors.getItemCount());
		assertTrue(colors.getItem(0).isEnabled() && !colors.getItem(1).isEnabled());
	}

	/** The script's reloadList (reloadDocument2) opens a page array again with all its pages. */
	@Test
	void pageArrayReloadedShowsAllItsPagesAgain() throws Exception {
		DocumentViewer viewer = WindowStart.viewer(dir, "jobs-reload");
		frame = (Frame) viewer.getParent();
		viewer.startDocument(null);
		frame.setVisible(true);
		viewer.openObjects(new Object[] { WindowStart.pages(new File(dir, "a.tif"), 20).getPath(),
				WindowStart.pages(new File(dir, "b.tif"), 140).getPath() }, 1);
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);
		assertEquals(2, viewer.getPageRotation());

		viewer.reloadDocument2();
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);

		assertTrue(viewer.isLoaded());
		assertEquals(2, viewer.getPageRotation());
	}

	@Test
	void aCompactViewerWithoutThumbnailsOpensAndShowsThePage() throws Exception {
		assertEquals(BLACK, ViewJobsTest.shown(compact("jobs-compact").getDocument(), 30, 40));
	}

	/** Opening another document lets go of the file of the one before. */
	@Test
	void anotherDocumentOpenedClosesTheFileBefore() throws Exception {
		DocumentViewer viewer = open("jobs-next");
		String first = new File(dir, "two.tif").getCanonicalPath();

		viewer.openFileAt(WindowStart.pages(new File(dir, "b.tif"), 140).getPath(), 1);

		assertTrue(viewer.isLoaded());
		for (File fd : new File("/proc/self/fd").listFiles()) assertNotEquals(first, fd.getCanonicalPath());
	}

	@Test
	void saveWritesEveryPageThroughTheOutputFilter() throws Exception {
		DocumentViewer viewer = open("jobs-save");
		File saved = new File(dir, "saved.tif");

		viewer.save(saved.getPath());

		try (ImageInputStream in = ImageIO.createImageInputStream(saved)) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			assertEquals(2, reader.getNumImages(true));
			BufferedImage first = reader.read(0);
			BufferedImage second = reader.read(1);
			assertEquals(200, first.getWidth());
			assertEquals(BLACK, first.getRGB(30, 40) | BLACK);
			assertEquals(WHITE, first.getRGB(150, 40) | BLACK);
			assertEquals(WHITE, second.getRGB(30, 40) | BLACK);
			assertEquals(BLACK, second.getRGB(150, 40) | BLACK);
		}
	}

	@Test
	void aCompactViewerWithoutThumbnailsSavesEveryPage() throws Exception {
		File saved = new File(dir, "saved.tif");

		compact("jobs-compact-save").save(saved.getPath());

		try (ImageInputStream in = ImageIO.createImageInputStream(saved)) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			assertEquals(2, reader.getNumImages(true));
		}
	}

	@Test
	void areaMarkedAfterStartCopyGoesToTheClipboard() throws Exception {
		DocumentViewer viewer = open("jobs-copy");
		ImagePanel panel = viewer.getDocument();

		viewer.startCopyAreaToClipboard();
		Rectangle area = drag(panel, new Point(10, 10), new Point(70, 70));

		BufferedImage copied = (BufferedImage) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null)
				.getTransferData(DataFlavor.imageFlavor);
		assertEquals(area.width, copied.getWidth());
		assertEquals(area.height, copied.getHeight());
		assertEquals(WHITE, copied.getRGB(15 - area.x, 15 - area.y) | BLACK);
		assertEquals(BLACK, copied.getRGB(25 - area.x, 25 - area.y) | BLACK);
	}

	/**
	 * copyPageToClipboard: without the print accelerator licence the view's extensions stay off and the
	 * clipboard keeps what it held; right after the check, the attached bridge takes the page shown.
	 */
	@Test
	void pageCopyBehindTheLicenceCheckPutsThePageOnTheClipboard() throws Exception {
		DocumentViewer viewer = open("jobs-copypage");
		ImagePanel panel = viewer.getDocument();
		java.awt.datatransfer.Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(new java.awt.datatransfer.StringSelection("before"), null);

		viewer.performEdit();
		assertEquals("before", clipboard.getData(DataFlavor.stringFlavor));

		ji.ext.ExtWheelHelper bridge = new ji.ext.ExtWheelHelper();
		assertTrue(bridge.attach(viewer, "jobs-copypage", viewer.document));
		panel.copyToClipboard(viewer, bridge);
		BufferedImage copied = (BufferedImage) clipboard.getContents(null).getTransferData(DataFlavor.imageFlavor);
		assertEquals(200, copied.getWidth());
		assertEquals(100, copied.getHeight());
		assertEquals(BLACK, copied.getRGB(30, 40) | BLACK);
		assertEquals(WHITE, copied.getRGB(150, 40) | BLACK);
	}

	@Test
	void annotationStartedByTheViewerIsDrawnOnTheMarkedArea() throws Exception {
		DocumentViewer viewer = open("jobs-annotate");
		ImagePanel panel = viewer.getDocument();

		viewer.createAnnotation("RECTANGLE", null);
		Rectangle area = drag(panel, new Point(10, 10), new Point(60, 50));
		viewer.endAnnotation();

		assertTrue(viewer.hasPendingChanges());
		assertEquals(1, panel.getAnnotationCount());
		assertEquals(1, viewer.getNumAnnotations(null, 0));
		Annotation a = panel.getAnnotationAt(0, false);
		assertEquals(1, a.getAnnotationType());
		assertEquals(1, a.getPage(-1));
		assertEquals(area, a.getBounds().toRectangle());
	}
}
