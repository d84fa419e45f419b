package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.image.ImagePanel;
import app.image.PageImage;
import ji.v1event.ClickEvent;

/**
 * Text search: the viewer looks for the term in the text of each page as its filter laid it out,
 * moves to the first hit, marks the hits on the shown page and steps between them. Opens a window
 * (run under Xvfb).
 */
class TextSearchTest {

	@TempDir
	File dir;

	private Frame frame;

	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
	}

	/** A window start's viewer on a text file: "zebra" on its first line and on a later page. */
	private DocumentViewer open(String name) throws Exception {
		File text = new File(dir, "animals.txt");
		try (FileWriter out = new FileWriter(text)) {
			out.write("The zebra runs.\n");
			for (int i = 0; i < 120; i++) out.write("Line " + i + " of the herd.\n");
			out.write("A zebra sleeps.\n");
		}
		DocumentViewer viewer = WindowStart.viewer(dir, name);
		frame = (Frame) viewer.getParent();
		viewer.startDocument(null);
		frame.setVisible(true);
		viewer.openFileAt(text.getPath(), 1);
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);
		assertTrue(viewer.isLoaded());
		return viewer;
	}

	/** Whether the panel shows the search's mark inside the page box (page pixels). */
	private static boolean marked(ImagePanel panel, Rectangle box) {
		Point a = panel.toScreenPoint(box.x, box.y);
		Point b = panel.toScreenPoint(box.x + box.width, box.y + box.height);
		BufferedImage shown = (BufferedImage) panel.getDisplayImage();
		for (int x = a.x; x < b.x; x++) {
			for (int y = a.y; y < b.y; y++) {
				int rgb = shown.getRGB(x, y);
				if (((rgb >> 16) & 255) > 200 && ((rgb >> 8) & 255) > 200 && (rgb & 255) < 190) return true;
			}
		}
		return false;
	}

	@Test
	void findMarksEveryHitAndStepsBetweenThem() throws Exception {
		DocumentViewer viewer = open("search-text");
		ImagePanel panel = viewer.getDocument();
		assertTrue(panel.getPageCount() >= 2);

		viewer.search("zebra", false, false, false);

		Vector pages = panel.getResults("zebra");
		assertEquals(2, pages.size());
		assertEquals(0, ((Integer) pages.elementAt(0)).intValue());
		int last = ((Integer) pages.elementAt(1)).intValue();
		assertTrue(last > 0);
		assertEquals(1, viewer.getCurrentPage4());
		PageImage first = panel.getPageImage(0);
		int at = first.text.indexOf("zebra");
		assertTrue(marked(panel, first.textBoxes[at + 2]));
		assertTrue(!marked(panel, first.textBoxes[first.text.indexOf("runs")]));

		// nextFindResult's pair of steps: the thumbnails' results, then the page's
		viewer.navigateNext(false, true);
		viewer.navigateNext(false, false);
		assertEquals(last + 1, viewer.getCurrentPage4());
		PageImage second = panel.getPageImage(last);
		assertTrue(marked(panel, second.textBoxes[second.text.indexOf("zebra") + 2]));
		// the search box's Up key, as prevFindResult
		viewer.onClick(new ClickEvent(panel, 3, true));
		assertEquals(1, viewer.getCurrentPage4());

		viewer.search("Zebra", true, false, false);
		assertEquals(0, panel.getResults("Zebra").size());
		viewer.search("giraffe", false, false, false);
		assertEquals(0, panel.getResults("giraffe").size());
		assertTrue(!marked(panel, first.textBoxes[at + 2]));
		viewer.search("zebra", false, false, false);
		viewer.search("", false, false, false);
		assertEquals(2, panel.getResults("zebra").size());
	}

	@Test
	void matchCaseAndWholeWordRules() {
		SearchTerm term = new SearchTerm("Zebra");
		assertEquals(2, term.findIn("zebra, ZEBRA").size());
		term.setCaseSensitive(true);
		assertEquals(0, term.findIn("zebra, ZEBRA").size());

		SearchTerm word = new SearchTerm("zebra");
		assertEquals(2, word.findIn("zebras and a zebra").size());
		word.setWholeWord(true);
		Vector hits = word.findIn("zebras and a zebra");
		assertEquals(1, hits.size());
		assertEquals(13, ((int[]) hits.elementAt(0))[0]);
	}
}
