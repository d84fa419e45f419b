/*
 * Drives a DocumentViewer in a visible window through its commands, sent either as key presses
 * dispatched to the page view or as action commands handed to actionPerformed. It then reads the
 * viewer's rotation, zoom, page, inversion, magnifier and thumbnail layout back. Each window test
 * writes its own multi-page LZW TIFF and opens it through open, which waits until the viewer
 * reports loaded. keyMapRules checks the key map alone, through an EventCounter attached to a
 * plain container and with no frame opened.
 */
package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.image.ImagePanel;

/**
 * The commands of the keys, the toolbars and the popup menu: a key pressed in the window's page
 * view runs the command KeyBindings binds it to, and each command handleButton gets changes the
 * viewer. Opens windows (run under Xvfb).
 */
class CommandsTest {

	@TempDir
	File dir;

	private Frame frame;

	/**
	 * Tests that never open a viewer, such as keyMapRules, leave frame null, hence the check.
	 */
	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
	}

	/** An LZW TIFF of count 200 x 100 pages, page n with its block at x 20 + 40 (n - 1). */
	File pages(String file, int count) throws Exception {
		File tif = new File(dir, file);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// Explicit mode must be set before setCompressionType, which otherwise throws.
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType("LZW");
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tif)) {
			writer.setOutput(out);
			// prepareWriteSequence opens a multi-image stream, so each writeToSequence adds one
			// page to the same file.
			writer.prepareWriteSequence(null);
			for (int n = 0; n < count; n++) {
				BufferedImage page = new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_BINARY);
				Graphics g = page.getGraphics();
				g.setColor(Color.white);
				g.fillRect(0, 0, 200, 100);
				g.setColor(Color.black);
				// n counts from 0 here, so with count 4 the 30-wide blocks start at x 20, 60, 100
				// and 140, all inside the 200-pixel page.
				g.fillRect(20 + 40 * n, 20, 30, 30);
				g.dispose();
				writer.writeToSequence(new IIOImage(page, null, null), param);
			}
			writer.endWriteSequence();
		}
		return tif;
	}

	/** A window start's viewer on a TIFF of count pages. */
	DocumentViewer open(String name, int count) throws Exception {
		File tif = pages(name + ".tif", count);
		DocumentViewer viewer = WindowStart.viewer(dir, name);
		frame = (Frame) viewer.getParent();
		viewer.startDocument(null);
		frame.setVisible(true);
		viewer.openFileAt(tif.getPath(), 1);
		// openFileAt loads in the background; waitFor polls, and the assertion then fails the test
		// if the wait ran out.
		waitFor(viewer::isLoaded);
		assertTrue(viewer.isLoaded());
		return viewer;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 polls of 25 ms, about five seconds; on timeout it returns quietly, leaving
		// the caller's assertion to report it.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(25);
	}

	static void press(ImagePanel panel, int modifiers, int code) {
		// dispatchEvent delivers the key synchronously, so the key map sees it before press
		// returns; effects such as paging may still come later, hence the waits.
		panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code,
				KeyEvent.CHAR_UNDEFINED));
	}

	static void command(DocumentViewer viewer, String command) {
		// Calls actionPerformed directly, as a toolbar button or menu item would, bypassing the
		// key map.
		viewer.actionPerformed(new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, command));
	}

	@Test
	void keysOfThePageViewRunTheirBoundCommands() throws Exception {
		DocumentViewer viewer = open("commands-keys", 4);
		ImagePanel panel = viewer.getDocument();
		double zoom = viewer.getZoom();

		// From page 1, R, the keypad plus key and Page Down are expected to rotate to 90, zoom in
		// and go to page 2.
		press(panel, 0, KeyEvent.VK_R);
		press(panel, 0, KeyEvent.VK_ADD);
		press(panel, 0, KeyEvent.VK_PAGE_DOWN);
		waitFor(() -> viewer.getCurrentPage4() == 2);

		assertEquals(90, viewer.getRotation());
		assertTrue(viewer.getZoom() > zoom);
		// PageDown pages once: the key map's command, not also the panel's own key handling.
		Thread.sleep(200);
		assertEquals(2, viewer.getCurrentPage4());

		// Shift+End goes first; whatever it does, plain End must leave the viewer on the last
		// page, 4.
		press(panel, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_END);
		press(panel, 0, KeyEvent.VK_END);
		waitFor(() -> viewer.getCurrentPage4() == 4);
		assertEquals(4, viewer.getCurrentPage4());
	}

	@Test
	void commandsOfToolbarAndMenuChangeTheViewer() throws Exception {
		DocumentViewer viewer = open("commands-buttons", 4);

		command(viewer, "rotl");
		command(viewer, "invert");
		command(viewer, "zoom100");
		command(viewer, "pagelast");
		command(viewer, "magnify");
		command(viewer, "increasebrightness");
		waitFor(() -> viewer.getCurrentPage4() == 4);

		// A left rotation may read back as 270 or -90: a positive value has 360 taken off, so 270
		// becomes -90 and -90 stays -90.
		assertEquals(-90, viewer.getRotation() > 0 ? viewer.getRotation() - 360 : viewer.getRotation());
		assertTrue(viewer.isInverted());
		assertEquals(1.0D, viewer.getZoom(), 1e-9);
		assertEquals(4, viewer.getCurrentPage4());
		assertTrue(viewer.isMagnifierOn());
		assertTrue(viewer.getViewX() > 0);

		command(viewer, "pageprev");
		command(viewer, "pageselect");
		waitFor(() -> viewer.getCurrentPage4() == 3);
		assertEquals(3, viewer.getCurrentPage4());
		// The selection array is 0-based, so index 2 is page 3.
		assertTrue(viewer.getSelectedPages()[2]);
	}

	@Test
	void thumbnailCommandsSizeTheCells() throws Exception {
		DocumentViewer viewer = open("commands-thumbs", 4);
		command(viewer, "thumbs");
		// The size before any resizing, which thumbsreset must bring back exactly.
		java.awt.Dimension first = viewer.document.getViewSize();

		command(viewer, "thumbslarger");

		assertTrue(viewer.document.getViewSize().width > first.width);
		assertTrue(viewer.document.getViewSize().height > first.height);
		command(viewer, "thumbsreset");
		assertEquals(first, viewer.document.getViewSize());
	}

	@Test
	void thumbnailsBottomCommandPutsTheThumbnailsUnderThePage() throws Exception {
		DocumentViewer viewer = open("commands-thumbs-bottom", 4);
		command(viewer, "thumbsbottom");
		waitFor(() -> pane(viewer) != null && pane(viewer).isShowing());
		// An empty task passed to invokeAndWait returns only after the events queued before it are
		// handled, so the screen positions read next reflect the new layout.
		EventQueue.invokeAndWait(() -> { });

		assertTrue(pane(viewer).getLocationOnScreen().y > viewer.getDocument().getLocationOnScreen().y);
	}

	/** The thumbnail pane among the viewer's components, or null. */
	static DocumentState pane(Container parent) {
		// Depth-first: returns the first DocumentState found, and searches a container's children
		// only when the container itself is not one.
		for (Component c : parent.getComponents()) {
			DocumentState found = c instanceof DocumentState ? (DocumentState) c
					: c instanceof Container ? pane((Container) c) : null;
			if (found != null) return found;
		}
		return null;
	}

	@Test
	void unknownCommandChangesNothing() throws Exception {
		DocumentViewer viewer = open("commands-unknown", 4);
		// Taken before the commands, so a change made by either command shows up as a difference.
		String states = viewer.getStateString();
		String transformation = viewer.getTransformation();

		command(viewer, "nosuchcommand");
		command(viewer, "file");

		assertEquals(states, viewer.getStateString());
		assertEquals(transformation, viewer.getTransformation());
		assertEquals(1, viewer.getCurrentPage4());
		assertFalse(viewer.isMagnifierOn());
	}

	/** The document that collects the commands the key listener sends it. */
	static class CommandSink extends java.awt.Container implements java.awt.event.ActionListener {
		final java.util.List<String> commands = new java.util.ArrayList<>();

		public void actionPerformed(ActionEvent e) {
			commands.add(e.getActionCommand());
		}
	}

	/**
	 * Unlike the ImagePanel overload, this only builds the event for keyMapRules to hand to the
	 * listener; a call with an ImagePanel argument picks the other overload.
	 */
	private static KeyEvent press(java.awt.Component c, int modifiers, int code) {
		return new KeyEvent(c, KeyEvent.KEY_PRESSED, 0L, modifiers, code, KeyEvent.CHAR_UNDEFINED);
	}

	/**
	 * The key map's rules: a bound key (with its modifiers) sends its command while the listener is
	 * active; a code a component keeps skips the map; a key typed outside the document is no command.
	 */
	@Test
	void keyMapRules() {
		java.util.Hashtable<String, String> map = new java.util.Hashtable<>();
		map.put("S-C-P", "printselected");
		map.put("F7", "thumbsright");
		map.put("DOWN", "scrollnorth");
		CommandSink doc = new CommandSink();
		// Component is abstract, hence the empty anonymous subclass; added to doc, it counts as
		// inside the document.
		java.awt.Component panel = new java.awt.Component() { };
		doc.add(panel);
		ji.v1event.EventCounter counter = new ji.v1event.EventCounter("t");
		counter.setKeyMap(map);
		counter.attachTo(doc);

		// Shift+Ctrl+P is expected to reach the S-C-P entry and F7 its own entry, while plain P,
		// bound to nothing, sends nothing.
		counter.keyPressed(press(panel, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_P));
		counter.keyPressed(press(panel, 0, KeyEvent.VK_F7));
		counter.keyPressed(press(panel, 0, KeyEvent.VK_P));
		// While the panel keeps DOWN, its press skips the map; after removeKeyCode the same press
		// sends scrollnorth.
		counter.addKeyCode(KeyEvent.VK_DOWN, panel);
		counter.keyPressed(press(panel, 0, KeyEvent.VK_DOWN));
		counter.removeKeyCode(KeyEvent.VK_DOWN, panel);
		counter.keyPressed(press(panel, 0, KeyEvent.VK_DOWN));
		// This component is in no container, so the key comes from outside doc: it sends no
		// command and the event stays unconsumed.
		KeyEvent outside = press(new java.awt.Component() { }, 0, KeyEvent.VK_F7);
		counter.keyPressed(outside);
		// Once inactive, the listener ignores even the bound F7, so the list ends at three
		// commands.
		counter.setActive(false);
		counter.keyPressed(press(panel, 0, KeyEvent.VK_F7));

		assertEquals(java.util.List.of("printselected", "thumbsright", "scrollnorth"), doc.commands);
		assertFalse(outside.isConsumed());
	}
}
