package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.applet.jiApplet;
import app.image.ImagePanel;

/**
 * What a page's script sets for the thumbnails beside the page (script view 3): the thumbnail it
 * makes visible, and the labels of the pages and of their thumbnails. Opens windows (run under Xvfb).
 */
class ThumbnailLabelsTest {

	private static final int PAGE_LABEL = 0xFFC80000;
	private static final int THUMB_LABEL = 0xFF00A000;

	@TempDir
	File dir;

	private Frame frame;

	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
	}

	/** A window start's viewer on a G4 TIFF of count pages (WindowStart's page), showing view 3. */
	private DocumentViewer open(String name, int count) throws Exception {
		int[] xs = new int[count];
		for (int i = 0; i < count; i++) xs[i] = 20 + 3 * i;
		File tif = WindowStart.pages(new File(dir, "pages.tif"), xs);
		DocumentViewer viewer = WindowStart.viewer(dir, name);
		frame = (Frame) viewer.getParent();
		viewer.startDocument(null);
		frame.setVisible(true);
		viewer.openFileAt(tif.getPath(), 1);
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);
		assertTrue(viewer.isLoaded());
		ViewJobsTest.script(viewer).setView(3);
		return viewer;
	}

	/** The pixels of the colour in the area of the image. */
	private static int count(BufferedImage image, Rectangle area, int colour) {
		Rectangle in = area.intersection(new Rectangle(image.getWidth(), image.getHeight()));
		int n = 0;
		for (int x = in.x; x < in.x + in.width; x++) {
			for (int y = in.y; y < in.y + in.height; y++) {
				if ((image.getRGB(x, y) | 0xFF000000) == colour) n++;
			}
		}
		return n;
	}

	@Test
	void makeThumbnailVisibleBringsTheThumbnailIntoThePaneAndLeavesThePage() throws Exception {
		DocumentViewer viewer = open("thumbs-visible", 40);
		DocumentState thumbs = ViewJobsTest.thumbnails(viewer);
		assertTrue(thumbs.getViewport().contains(thumbs.cellBounds(0)));
		assertFalse(thumbs.getViewport().intersects(thumbs.cellBounds(29)));

		ViewJobsTest.script(viewer).makeThumbnailVisible(30);

		assertTrue(thumbs.getViewport().contains(thumbs.cellBounds(29)), thumbs.getViewport() + " " + thumbs.cellBounds(29));
		assertEquals(1, viewer.getCurrentPage4());
	}

	/** The grid's last row comes into view also when its scroll bar leaves a row room for a cell less. */
	@Test
	void theLastThumbnailOfAGridNarrowedByItsBarComesIntoView() throws Exception {
		DocumentViewer viewer = open("thumbs-grid", 40);
		DocumentState thumbs = ViewJobsTest.thumbnails(viewer);
		// cells 98 pixels apart: 8 to the row of the grid's 798 pixels, 7 beside its bar
		viewer.setThumbnailWidth(92);
		ViewJobsTest.script(viewer).setView(2);

		ViewJobsTest.script(viewer).makeThumbnailVisible(40);

		assertTrue(thumbs.getViewport().contains(thumbs.cellBounds(39)), thumbs.getViewport() + " " + thumbs.cellBounds(39));
	}

	/** A document opened after a page list, whose entries label its cells, shows its own page numbers. */
	@Test
	void aDocumentOpenedAfterAPageListNumbersItsThumbnailsAgain() throws Exception {
		DocumentViewer viewer = open("thumbs-relabel", 2);
		DocumentState thumbs = ViewJobsTest.thumbnails(viewer);
		File list = WindowStart.pages(new File(dir, "a-page-list-entry-named-at-length.tif"), 20);
		viewer.openObjects(new Object[] { list.getPath() }, 1);
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);

		viewer.openFileAt(new File(dir, "pages.tif").getPath(), 1);
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);

		// the strip under page 1's thumbnail holds its number "1", not the entry's path
		Rectangle cell = thumbs.cellBounds(0);
		BufferedImage pane = ViewJobsTest.paint(thumbs.panel, thumbs);
		int left = cell.x + cell.width, right = cell.x;
		for (int x = cell.x + 1; x < cell.x + cell.width - 1; x++) {
			for (int y = cell.y + cell.height - 18; y < cell.y + cell.height - 1; y++) {
				if ((pane.getRGB(x, y) | 0xFF000000) == 0xFF000000) {
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
		}
		assertTrue(right - left < 20, left + " to " + right + " in " + cell);
	}

	@Test
	void aPageTurnedToThatIsStillBeingReadIsNotDrawnFromThePageBefore() throws Exception {
		DocumentViewer viewer = open("thumbs-turn", 40);
		ImagePanel panel = viewer.getDocument();
		Field file = ImagePanel.class.getDeclaredField("file");
		file.setAccessible(true);
		BufferedImage image;
		// While the document's file is held, the turn's read of page 30 waits with the page set.
		synchronized (file.get(panel)) {
			new Thread(() -> viewer.setLimit(30)).start();
			for (int i = 0; i < 100 && panel.getCurrentPage() != 29; i++) Thread.sleep(20);
			image = panel.renderPage(29, false);
		}
		// page 30's block spans x 107 to 147, page 1's 20 to 60 (what the thumbnail showed)
		assertTrue(PrintTest.dark(image).x > 100, "" + PrintTest.dark(image));
	}

	@Test
	void labelsAreDrawnOnThePageAndItsThumbnailInTheirColoursAndClearedAway() throws Exception {
		DocumentViewer viewer = open("thumbs-labels", 2);
		jiApplet applet = ViewJobsTest.script(viewer);
		ImagePanel panel = viewer.getDocument();
		DocumentState thumbs = ViewJobsTest.thumbnails(viewer);
		Rectangle page = new Rectangle(panel.toScreenPoint(0, 0));
		page.add(panel.toScreenPoint(200, 100));

		applet.initializeLabels(2);
		applet.setLabel("Draft", "200,0,0", "Seen", "0,160,0", 0);
		applet.useLabels();

		assertTrue(count(ViewJobsTest.paint(panel, panel), page, PAGE_LABEL) > 20);
		BufferedImage pane = ViewJobsTest.paint(thumbs.panel, thumbs);
		assertTrue(count(pane, thumbs.cellBounds(0), THUMB_LABEL) > 20);
		assertEquals(0, count(pane, thumbs.cellBounds(1), THUMB_LABEL));

		applet.clearLabels();

		assertEquals(0, count(ViewJobsTest.paint(panel, panel), page, PAGE_LABEL));
		assertEquals(0, count(ViewJobsTest.paint(thumbs.panel, thumbs), thumbs.cellBounds(0), THUMB_LABEL));
	}
}
