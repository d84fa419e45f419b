package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.applet.jiApplet;

/**
 * The start parameters the applet hands to a window start's viewer: auto paging, the adjust bars,
 * the thumbnail cells and the ruler units. Opens windows (run under Xvfb).
 */
class StartParametersTest {

	@TempDir
	File dir;

	@AfterEach
	void close() {
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	private DocumentViewer open(String name, int pages) throws Exception {
		CommandsTest t = new CommandsTest();
		t.dir = dir;
		return t.open(name, pages);
	}

	@Test
	void autoPagingTurnsThePagesAndStopsAtTheLast() throws Exception {
		DocumentViewer viewer = open("start-autopaging", 4);

		viewer.setAutoPaging(true, 1, false);

		for (int i = 0; i < 40 && viewer.getCurrentPage4() < 3; i++) Thread.sleep(100);
		assertEquals(3, viewer.getCurrentPage4());
		Thread.sleep(3000);
		assertEquals(4, viewer.getCurrentPage4());
		// With the loop parameter, the last page is followed by the first.
		viewer.setLoop(true);
		viewer.setAutoPaging(true, 1, true);
		for (int i = 0; i < 20 && viewer.getCurrentPage4() != 1; i++) Thread.sleep(50);
		viewer.setAutoPaging(false, 1, false);
		assertEquals(1, viewer.getCurrentPage4());
	}

	@Test
	void adjustBarsShowTheAdjustTool() throws Exception {
		DocumentViewer viewer = open("start-adjustbars", 1);

		EventQueue.invokeAndWait(() -> viewer.setAdjustBars(true));

		List<Scrollbar> bars = ImageCommandsTest.scrollbars(viewer, new ArrayList<>());
		assertEquals(3, bars.size());
		assertTrue(bars.get(0).isShowing());
	}

	@Test
	void thumbnailCellsTakeTheGivenSizeAndColumns() throws Exception {
		DocumentViewer viewer = open("start-thumbs", 4);

		viewer.setThumbnailWidth(150);
		viewer.setThumbnailHeight(200);
		viewer.setThumbnailColumns(3);
		EventQueue.invokeAndWait(() -> CommandsTest.command(viewer, "thumbs"));

		DocumentState thumbs = null;
		for (Component c : viewer.document.getComponents()) {
			if (c.getClass() == DocumentState.class) thumbs = (DocumentState) c;
		}
		Rectangle first = thumbs.cellBounds(0);
		assertEquals(new Rectangle(first.x, first.y, 150, 200), first);
		// Three cells in the first row, the fourth under the first.
		assertEquals(first.y, thumbs.cellBounds(2).y);
		assertEquals(new Rectangle(first.x, first.y + 206, 150, 200), thumbs.cellBounds(3));
	}

	@Test
	void rulerUnitsLeaveTheToolbarAsItIs() throws Exception {
		new jiApplet().setRulerUnits("cm");

		DocumentViewer viewer = open("start-units", 1);

		// The main and the page toolbar's controls, as with the default units (inches).
		assertEquals(List.of(36, 9), controls(viewer, new ArrayList<>()));
	}

	/** The control counts of the shown toolbars under c. */
	private static List<Integer> controls(Container c, List<Integer> found) {
		for (Component k : c.getComponents()) {
			if (k instanceof ToolbarPanel && k.isVisible()) found.add(((ToolbarPanel) k).getComponentCount());
			else if (k instanceof Container) controls((Container) k, found);
		}
		return found;
	}
}
