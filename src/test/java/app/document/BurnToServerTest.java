package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.net.LocalHttpServer;

/**
 * Burning through the server: with burning on and a burn address, a save posts a burnspec with the
 * document's address and the annotations to burn, and the server's reply becomes the document; a
 * server error is the annotation error and is shown. Opens windows (run under Xvfb).
 */
class BurnToServerTest {

	static final String ANNOTATIONS =
		"[REDACT]\npage = 1\nx = 10\ny = 10\nwidth = 20\nheight = 20\nredactionmode = 1\nlabel = one\n"
		+ "[REDACT]\npage = 1\nx = 40\ny = 10\nwidth = 20\nheight = 20\nredactionmode = 0\nlabel = zero\n"
		+ "[REDACT]\npage = 1\nx = 70\ny = 10\nwidth = 20\nheight = 20\nredactionmode = 2\nlabel = two\n"
		+ "[RECTANGLE]\npage = 1\nx = 100\ny = 10\nwidth = 20\nheight = 20\nlabel = box\n"
		+ "[NOTE]\npage = 1\nx = 130\ny = 10\nwidth = 20\nheight = 20\ntext = a note\nredactionmode = 1\n";

	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;

	/** The pixel the viewer's panel shows for pixel x, y of the page. */
	private static int shown(DocumentViewer viewer, int x, int y) {
		java.awt.Point p = viewer.getDocument().toScreenPoint(x, y);
		return ((BufferedImage) viewer.getDocument().getDisplayImage()).getRGB(p.x, p.y) | BLACK;
	}

	@TempDir
	File dir;

	private Frame frame;

	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
	}

	/** A 200 x 100 page, white with a black 40 x 40 block at x, 20, as TIFF bytes. */
	static byte[] page(int x) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(WindowStart.page(x), "tiff", out);
		return out.toByteArray();
	}

	/** A window start's viewer on a one-page TIFF with the annotations, burning to burnUrl. */
	private DocumentViewer open(String name, String burnUrl) throws Exception {
		File tif = new File(dir, "page.tif");
		Files.write(tif.toPath(), page(20));
		File annotations = new File(dir, "page.txt");
		Files.write(annotations.toPath(), ANNOTATIONS.getBytes("UTF-8"));
		DocumentViewer viewer = WindowStart.viewer(dir, name);
		frame = (Frame) viewer.getParent();
		viewer.startDocument(null);
		frame.setVisible(true);
		// what the script methods setAnnotationBurnURL and burnAnnotations(true) call
		viewer.loadDocumentUrl(burnUrl, true);
		viewer.setBurnEnabled(true);
		viewer.setPropertyFlag(DocumentFlags.REDACTION_BURN, true);
		viewer.setSourceData(annotations.getPath());
		viewer.openFileAt(tif.getPath(), 1);
		for (int i = 0; i < 200 && !(viewer.isLoaded() && viewer.getDocument().getAnnotationCount() == 5); i++) Thread.sleep(50);
		assertEquals(5, viewer.getDocument().getAnnotationCount());
		return viewer;
	}

	@Test
	void aSaveWithBurningOnPostsTheRedactionsAndShowsTheReply() throws Exception {
		byte[] burnt = page(140);
		try (LocalHttpServer server = new LocalHttpServer(r -> {
			try {
				return LocalHttpServer.response("200 OK", "Content-Type: image/tiff\r\n", burnt);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		})) {
			DocumentViewer viewer = open("burn-save", server.url("/burn"));

			viewer.saveAnnotations();

			assertEquals(1, server.requests.size());
			LocalHttpServer.Request r = server.requests.get(0);
			assertEquals("POST", r.method);
			String spec = new String(r.body, "UTF-8");
			assertTrue(spec.startsWith("<?xml"), spec);
			assertTrue(spec.contains("<burnspec version=\"1.2\">"), spec);
			assertTrue(spec.contains("<filename url=\"" + new File(dir, "page.tif").getPath() + "\"/>"), spec);
			Matcher m = Pattern.compile("<annotations [^>]*>\\s*([A-Za-z0-9+/=\\s]*)</annotations>").matcher(spec);
			assertTrue(m.find(), spec);
			String text = new String(java.util.Base64.getMimeDecoder().decode(m.group(1)), "UTF-8");
			// the burn filter: redaction modes 1 and 2, not the burnable-only one, the box or the note
			assertTrue(text.contains("one") && text.contains("two"), text);
			assertFalse(text.contains("zero") || text.contains("box") || text.contains("a note"), text);

			// the reply is the document now: its block is at 140
			for (int i = 0; i < 200 && !(viewer.isLoaded() && shown(viewer, 150, 40) == BLACK); i++) Thread.sleep(50);
			assertEquals(BLACK, shown(viewer, 150, 40));
			assertEquals(WHITE, shown(viewer, 30, 40));
			assertEquals(null, viewer.getErrorMessage());
		}
	}

	@Test
	void aServerErrorIsTheAnnotationErrorAndIsShown() throws Exception {
		try (LocalHttpServer server = new LocalHttpServer(r -> {
			try {
				return LocalHttpServer.response("500 Server Error", "Content-Type: text/xml\r\n",
						"<error>burn refused</error>".getBytes("UTF-8"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		})) {
			DocumentViewer viewer = open("burn-error", server.url("/burn"));
			ExecutorService save = Executors.newSingleThreadExecutor();
			Future<?> done = save.submit(viewer::saveAnnotations);

			assertEquals("burn refused", closeMessage());
			done.get(10, TimeUnit.SECONDS);
			save.shutdown();
			assertEquals(1, server.requests.size());
			assertEquals("burn refused", viewer.getErrorMessage());
		}
	}

	/** Closes the message window that opens (the viewer's or the system's); answers its text. */
	static String closeMessage() throws Exception {
		for (int tries = 0; tries < 100; tries++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					StringBuilder text = new StringBuilder();
					Component button = collect((Container) w, text);
					if (button instanceof Button) {
						button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ((Button) button).getLabel()));
					} else {
						java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) button)::doClick);
					}
					for (int i = 0; i < 50 && w.isShowing(); i++) Thread.sleep(50);
					return text.toString().trim();
				}
			}
			Thread.sleep(100);
		}
		fail("no message window opened");
		return null;
	}

	/** Adds the texts of c to text; answers its first button. */
	private static Component collect(Container c, StringBuilder text) {
		Component button = null;
		for (Component child : c.getComponents()) {
			if (child instanceof Button || child instanceof javax.swing.AbstractButton) button = button == null ? child : button;
			else if (child instanceof Label) text.append(((Label) child).getText()).append('\n');
			else if (child instanceof TextComponent) text.append(((TextComponent) child).getText()).append('\n');
			else if (child instanceof javax.swing.JLabel && ((javax.swing.JLabel) child).getText() != null)
				text.append(((javax.swing.JLabel) child).getText()).append('\n');
			else if (child instanceof Container) {
				Component b = collect((Container) child, text);
				button = button == null ? b : button;
			}
		}
		return button;
	}
}
