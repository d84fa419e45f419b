package app.document;

import static app.document.ViewJobsTest.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.image.ImagePanel;

/**
 * The view and image commands of the toolbars, the popup menu and the keys on a colour page in the
 * window start: area zoom, greyscale, crop and undo, the sharp enhancements, the adjust tool and the
 * luminance. Opens windows (run under Xvfb).
 */
class ImageCommandsTest {

	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;
	private static final int RED = 0xFFC82828;

	@TempDir
	File dir;

	private Frame frame;

	@AfterEach
	void close() throws Exception {
		if (frame != null) EventQueue.invokeAndWait(frame::dispose);
	}

	/** A window start's viewer on a 200 x 100 colour TIFF page: white, a red 40 x 40 block at 20, 20. */
	private DocumentViewer open(String name) throws Exception {
		BufferedImage page = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = page.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 100);
		g.setColor(new Color(RED));
		g.fillRect(20, 20, 40, 40);
		g.dispose();
		File tif = new File(dir, name + ".tif");
		ImageIO.write(page, "tiff", tif);
		DocumentViewer viewer = WindowStart.viewer(dir, name);
		frame = (Frame) viewer.getParent();
		viewer.startDocument(null);
		frame.setVisible(true);
		viewer.openFileAt(tif.getPath(), 1);
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);
		assertTrue(viewer.isLoaded());
		// The open's last steps (layout, which sets the page view's smoothing) run on the view's threads.
		Thread.sleep(500);
		assertEquals(RED, shown(viewer.getDocument(), 40, 40));
		return viewer;
	}

	/** Runs the commands on the event thread, as the toolbars, the popup menu and the keys do. */
	private static void run(DocumentViewer viewer, String... commands) throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (String command : commands) CommandsTest.command(viewer, command);
		});
	}

	/** Drags the mouse through the page pixels on the event thread. */
	private static void drag(ImagePanel panel, Point... points) throws Exception {
		EventQueue.invokeAndWait(() -> DrawnAnnotationsTest.drag(panel, points));
	}

	/** Presses A in the page view on the event thread; the command bound to it runs there next. */
	private static void pressA(ImagePanel panel) throws Exception {
		EventQueue.invokeAndWait(() -> CommandsTest.press(panel, 0, KeyEvent.VK_A));
		EventQueue.invokeAndWait(() -> { });
	}

	@Test
	void keyAThenADragZoomsToTheDraggedAreaOnce() throws Exception {
		DocumentViewer viewer = open("image-areazoom");
		ImagePanel panel = viewer.getDocument();

		pressA(panel);
		assertTrue(viewer.isZoomAreaSelected());
		drag(panel, new Point(20, 20), new Point(40, 40), new Point(60, 60));

		// The block fills the view's height from its top left corner; the page goes on right of it.
		assertFalse(viewer.isZoomAreaSelected());
		int h = panel.getHeight();
		assertEquals(new Point(0, 0), panel.toScreenPoint(20, 20));
		assertEquals(h, panel.toScreenPoint(60, 60).y, 2);
		BufferedImage shot = ViewJobsTest.paint(panel, panel);
		assertEquals(RED, shot.getRGB(h / 2, h / 2) | BLACK);
		assertEquals(WHITE, shot.getRGB(h + 16, h / 2) | BLACK);
		double zoom = viewer.getZoom();
		drag(panel, new Point(25, 25), new Point(30, 30));
		assertEquals(zoom, viewer.getZoom(), 1e-9);
		// Again from the view zoomed and scrolled.
		pressA(panel);
		drag(panel, new Point(40, 40), new Point(50, 50));
		assertEquals(new Point(0, 0), panel.toScreenPoint(40, 40));
		assertEquals(h, panel.toScreenPoint(50, 50).y, 2);
	}

	@Test
	void greyscaleGreysTheColourPageAndBack() throws Exception {
		DocumentViewer viewer = open("image-grey");
		ImagePanel panel = viewer.getDocument();

		run(viewer, "imagegrayscale");

		// Red 200, 40, 40 at the weights 30, 59 and 11.
		assertEquals(0xFF585858, shown(panel, 40, 40));
		run(viewer, "imagegrayscale");
		assertEquals(RED, shown(panel, 40, 40));
	}

	@Test
	void cropCutsThePageToTheMarkedAreaAndUndoBringsItBack() throws Exception {
		DocumentViewer viewer = open("image-crop");
		ImagePanel panel = viewer.getDocument();

		run(viewer, "crop");
		drag(panel, new Point(10, 10), new Point(60, 30), new Point(110, 60));

		assertEquals(new Dimension(100, 50), panel.getPageSize());
		assertEquals(RED, shown(panel, 10, 10));
		assertEquals(WHITE, shown(panel, 55, 10));
		run(viewer, "undo");
		assertEquals(new Dimension(200, 100), panel.getPageSize());
		assertEquals(WHITE, shown(panel, 10, 10));
		assertEquals(RED, shown(panel, 20, 20));
	}

	/** The pixels of the panel's row through the block, from page x 0 to 100, neither red nor white. */
	private static int blended(ImagePanel panel) throws Exception {
		BufferedImage shot = ViewJobsTest.paint(panel, panel);
		Point from = panel.toScreenPoint(0, 40);
		int n = 0;
		for (int x = from.x; x < panel.toScreenPoint(100, 40).x; x++) {
			int rgb = shot.getRGB(x, from.y) | BLACK;
			if (rgb != RED && rgb != WHITE) n++;
		}
		return n;
	}

	@Test
	void sharpEnhancementsEnhanceTheZoomedPageInTheirModes() throws Exception {
		DocumentViewer viewer = open("image-sharp");
		ImagePanel panel = viewer.getDocument();
		// Zoomed on the panel alone: a zoom of the viewer lays the page view out again, which
		// smooths it whatever the enhancement.
		panel.setZoomFactor(3.5D);
		run(viewer, "enhance0");
		assertEquals(0, blended(panel));

		run(viewer, "enhanceautosharp");

		assertTrue(viewer.isPageMode());
		assertEquals(4, viewer.getViewMode());
		assertTrue(blended(panel) > 0);
		run(viewer, "enhanceautosharper");
		assertEquals(5, viewer.getViewMode());
	}

	/** The AWT scrollbars (not subclasses) under c. */
	static List<Scrollbar> scrollbars(Container c, List<Scrollbar> found) {
		for (Component k : c.getComponents()) {
			if (k.getClass() == Scrollbar.class) found.add((Scrollbar) k);
			if (k instanceof Container) scrollbars((Container) k, found);
		}
		return found;
	}

	@Test
	void adjustToolsScrollbarsSetBrightnessContrastAndLuminanceAndFollowThem() throws Exception {
		DocumentViewer viewer = open("image-adjust");
		ImagePanel panel = viewer.getDocument();

		run(viewer, "adjust");

		List<Scrollbar> bars = scrollbars(viewer, new ArrayList<>());
		assertEquals(3, bars.size());
		for (int i = 0; i < 3; i++) {
			Scrollbar bar = bars.get(i);
			int value = 96 + i;
			assertTrue(bar.isShowing());
			EventQueue.invokeAndWait(() -> {
				bar.setValue(value);
				bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
			});
		}
		assertEquals(96, viewer.getViewX());
		assertEquals(97, viewer.getViewY());
		assertEquals(98, viewer.getViewZ());
		int adjusted = shown(panel, 40, 40);
		assertTrue((adjusted & 0xFF) > (RED & 0xFF), Integer.toHexString(adjusted));
		run(viewer, "resetbrightness", "decreasecontrast", "resetluminance");
		assertEquals(0, bars.get(0).getValue());
		assertEquals(97 - 32, bars.get(1).getValue());
		assertEquals(0, bars.get(2).getValue());

		run(viewer, "adjustimage");
		assertFalse(bars.get(0).isShowing());
	}

	@Test
	void luminanceCommandsChangeThePaintedPageAndResetRestoresIt() throws Exception {
		DocumentViewer viewer = open("image-luminance");
		ImagePanel panel = viewer.getDocument();

		run(viewer, "decreaseluminance");

		// 32 512ths of full scale: 16 channel steps.
		assertEquals(0xFFEFEFEF, shown(panel, 150, 80));
		run(viewer, "increaseluminance", "increaseluminance");
		assertEquals(0xFFD83838, shown(panel, 40, 40));
		run(viewer, "resetluminance");
		assertEquals(WHITE, shown(panel, 150, 80));
		assertEquals(RED, shown(panel, 40, 40));
	}
}
