/*
 * Draws annotations of each kind into a visible viewer as the script methods do: createAnnotation,
 * a synthetic mouse drag over the page, then endAnnotation. The tests then check the text
 * getAnnotation writes and the pixels renderPage gives. Text prompts are answered from the test
 * thread by finding the showing InputDialog and pressing its first button, while drawing or
 * editing runs on a second thread. Text read back through addAnnotation must render to the same
 * pixels, and clicks and drags in page pixels select, move, resize and delete annotations.
 */
package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.annotate.Annotation;
import app.annotate.AnnotationSettings;
import app.graphic.InputDialog;
import app.image.ImagePanel;

/**
 * Annotations the user draws in the window start: each kind keeps what it was drawn with, paints
 * as its kind and reads back to the same picture; an annotation is selected by a click, moved by a
 * drag and deleted. Opens windows (run under Xvfb).
 */
class DrawnAnnotationsTest {

	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;

	@TempDir
	File dir;

	private Frame frame;

	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
	}

	/** A window start's viewer, editing on, on a one-page PNG: white, a black block at 20..60, 20..60. */
	private DocumentViewer open(String name) throws Exception {
		File png = new File(dir, "page.png");
		// An RGB page with the black block covering x and y 20 to 59.
		BufferedImage page = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = page.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 100);
		g.setColor(Color.black);
		g.fillRect(20, 20, 40, 40);
		g.dispose();
		ImageIO.write(page, "png", png);
		DocumentViewer viewer = WindowStart.viewer(dir, name);
		frame = (Frame) viewer.getParent();
		viewer.setEditing(true, true, false);
		viewer.startDocument(null);
		frame.setVisible(true);
		viewer.openFileAt(png.getPath(), 1);
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);
		assertTrue(viewer.isLoaded());
		return viewer;
	}

	/** Presses the mouse at the first page pixel, drags it through the others and lets it go at the last. */
	static void drag(ImagePanel panel, Point... points) {
		// Points are page pixels turned into panel coordinates; a single point gives a press and
		// release at one spot, a click.
		for (int i = 0; i < points.length; i++) {
			Point p = panel.toScreenPoint(points[i].x, points[i].y);
			int id = i == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED;
			panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, p.x, p.y, 1, false, 1));
			if (i == points.length - 1) {
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, 1, false, 1));
			}
		}
	}

	/** Draws an annotation of the type as the startAnnotation and endAnnotation script methods do. */
	private static void draw(DocumentViewer viewer, String type, AnnotationSettings settings, Point... points) {
		viewer.createAnnotation(type, settings);
		drag(viewer.getDocument(), points);
		viewer.endAnnotation();
	}

	/** Types the text into the input dialog the viewer opens and presses its first button. */
	private static void answer(String text) throws Exception {
		// Up to 100 rounds of 100 ms, about ten seconds, looking for a showing InputDialog among
		// all windows; fail ends the test if none shows.
		for (int tries = 0; tries < 100; tries++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof InputDialog && w.isShowing()) {
					// The first text component and the first button, found depth-first, are taken
					// as the field and the confirming button.
					find((Container) w, TextComponent.class).setText(text);
					Button ok = find((Container) w, Button.class);
					ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no input dialog opened");
	}

	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			// A match is returned before its own children are searched.
			if (type.isInstance(child)) return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type) : null;
			if (found != null) return found;
		}
		return null;
	}

	@Test
	void drawnKindsPaintAsTheirKindAndReadBackToTheSamePicture() throws Exception {
		DocumentViewer viewer = open("drawn-kinds");
		ImagePanel panel = viewer.getDocument();

		draw(viewer, "LINE", null, new Point(10, 70), new Point(60, 90));
		draw(viewer, "ARROW", null, new Point(70, 10), new Point(120, 40));
		draw(viewer, "FREEHAND", null, new Point(130, 60), new Point(150, 80), new Point(170, 60), new Point(190, 80));
		draw(viewer, "POLYGON", null, new Point(5, 5), new Point(15, 5), new Point(15, 15), new Point(5, 15));
		AnnotationSettings white = new AnnotationSettings();
		white.fillColor = Color.white;
		draw(viewer, "REDACT", white, new Point(25, 25), new Point(45, 45));
		AnnotationSettings stamp = new AnnotationSettings();
		stamp.stampText = "Approved";
		draw(viewer, "STAMP", stamp, new Point(130, 5), new Point(190, 30));
		// TEXT asks for its text, so drawing runs on its own thread while this thread answers the
		// dialog; join waits at most ten seconds.
		Thread typing = new Thread(() -> draw(viewer, "TEXT", null, new Point(70, 60), new Point(90, 70)));
		typing.start();
		answer("Hi there");
		typing.join(10000);

		String written = viewer.getAnnotation(null);
		assertTrue(written.contains("[LINE]\npage = 1\nx1 = 10\ny1 = 70\nx2 = 60\ny2 = 90\n"), written);
		assertTrue(written.contains("[ARROW]\npage = 1\nx1 = 70\ny1 = 10\nx2 = 120\ny2 = 40\n"), written);
		// For the freehand only the last point, 190, 80, is checked.
		assertTrue(written.contains("x4 = 190\ny4 = 80\n"), written);
		assertTrue(written.contains("[POLYGON]\npage = 1\nx1 = 5\ny1 = 5\nx2 = 15\ny2 = 5\nx3 = 15\ny3 = 15\nx4 = 5\ny4 = 15\n"), written);
		assertTrue(written.contains("text = Hi there\n"), written);
		assertTrue(written.contains("[STAMP]\npage = 1\nx = 130\ny = 5\nresource = Approved\nwidth = 60\nheight = 25\n"), written);
		BufferedImage drawn = panel.renderPage(0, true);
		// The redaction spans 25 to 45, inside the block, so with a white fill pixel 35, 35 must
		// come out white.
		assertEquals(WHITE, drawn.getRGB(35, 35) | BLACK, "the redaction hides the block under it");
		assertTrue((drawn.getRGB(112, 39) & 0xFFFFFF) != 0xFFFFFF, "the arrow has a head beside its end point");
		assertTrue((drawn.getRGB(150, 79) & 0xFFFFFF) != 0xFFFFFF, "the freehand goes through its points");

		// The text written above is read back after everything is deleted: seven sections, one per
		// draw call.
		viewer.deleteAllAnnotations(null, 0);
		assertEquals(0, panel.getAnnotationCount());
		assertTrue(viewer.addAnnotation(written));
		assertEquals(7, panel.getAnnotationCount());
		// drawn without a colour, they read back in the format's default, black
		assertEquals(written, viewer.getAnnotation(null).replace("color = 0, 0, 0\n", ""));
		BufferedImage read = panel.renderPage(0, true);
		// All 200 by 100 pixels must match, so the reread annotations paint exactly as the drawn
		// ones.
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 200; x++) {
				assertEquals(drawn.getRGB(x, y), read.getRGB(x, y), "pixel " + x + ", " + y);
			}
		}
	}

	@Test
	void anAnnotationIsSelectedByAClickMovedByADragAndDeleted() throws Exception {
		DocumentViewer viewer = open("drawn-select");
		ImagePanel panel = viewer.getDocument();
		// The rectangle covers x 100 to 140 and y 10 to 40; the oval covers x 150 to 190 and y 50
		// to 90.
		assertTrue(viewer.addAnnotation("[RECTANGLE]\npage = 1\nx = 100\ny = 10\nwidth = 40\nheight = 30\nlabel = Box\n"
				+ "[OVAL]\npage = 1\nx = 150\ny = 50\nwidth = 40\nheight = 40\n"));
		Annotation box = panel.getAnnotationAt(0, false);

		drag(panel, new Point(120, 20));
		assertSame(box, panel.getSelectedAnnotation());
		assertTrue(viewer.getSelectionName().startsWith("[RECTANGLE]\npage = 1\nx = 100\ny = 10\n"), viewer.getSelectionName());
		assertTrue(viewer.getSelectionName().contains("label = Box\n"));

		// The box moves by the offset from the first point to the last, 20 and 15, so its corner
		// goes from 100, 10 to 120, 25.
		drag(panel, new Point(120, 20), new Point(130, 25), new Point(140, 35));
		assertEquals(new Point(120, 25), new Point((int) box.getPosition().x, (int) box.getPosition().y));
		// The moved box is 40 by 30 at 120, 25, so its lower right corner is 160, 55; dragging
		// that corner by 10, 10 makes it 50 by 40, even though the point also lies inside the
		// oval.
		drag(panel, new Point(160, 55), new Point(170, 65));
		assertEquals(new java.awt.Dimension(50, 40), box.getDimension(), "the corner handle resizes");
		assertTrue(viewer.hasPendingChanges());

		// 125, 30 lies inside the moved box, so this click selects it again for deleteAnnotation.
		drag(panel, new Point(125, 30));
		viewer.document.deleteAnnotation();
		assertTrue(viewer.addAnnotation("[LINE]\npage = 1\nx1 = 10\ny1 = 10\nx2 = 90\ny2 = 90\n"));
		// 80, 20 lies inside the line's bounding box, 10 to 90 on both axes, but off the line,
		// which passes through 80, 80.
		drag(panel, new Point(80, 20));
		assertEquals(null, panel.getSelectedAnnotation(), "beside the line, within its bounds");
		drag(panel, new Point(50, 51));
		assertEquals(4, panel.getSelectedAnnotation().getAnnotationType());
		assertTrue(viewer.document.handleKey(new java.awt.event.KeyEvent(panel, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
				java.awt.event.KeyEvent.VK_DELETE, java.awt.event.KeyEvent.CHAR_UNDEFINED)), "the Delete key deletes it");
		// Of the rectangle, oval and line, the rectangle and now the line are deleted, so only the
		// oval is left.
		assertEquals(1, panel.getAnnotationCount());
		assertEquals(2, panel.getAnnotationAt(0, false).getAnnotationType());
		assertEquals("", viewer.getSelectionName());
		assertNotNull(viewer.getAnnotation(null));
		assertTrue(!viewer.getAnnotation(null).contains("[RECTANGLE]"));
	}

	@Test
	void aSelectedTextIsEditedWithTheTextTheUserGives() throws Exception {
		DocumentViewer viewer = open("drawn-edit");
		ImagePanel panel = viewer.getDocument();
		assertTrue(viewer.addAnnotation("[TEXT]\npage = 1\nx = 100\ny = 10\ntext = Draft\nfontheight = 20\n"));

		// A click inside the text at 100, 10 selects it; editAnnotation then runs on its own
		// thread while answer supplies the new text.
		drag(panel, new Point(105, 15));
		Thread editing = new Thread(() -> panel.editAnnotation());
		editing.start();
		answer("Final");
		editing.join(10000);

		assertTrue(viewer.getAnnotation(null).contains("text = Final\n"), viewer.getAnnotation(null));
		assertTrue(viewer.hasPendingChanges());
	}
}
