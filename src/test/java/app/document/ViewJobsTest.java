package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.applet.jiApplet;
import app.image.ImagePanel;
import app.net.LocalHttpServer;
import app.util.Environment2;
import ji.fileio.CacheDirectory;

/**
 * The view's jobs on a four-page TIFF (G4, LZW 8-bit colour, G3, raw grey): fitting, scroll
 * position, image adjustments, view modes with thumbnails and the continuous view. Opens windows
 * (run under Xvfb).
 */
class ViewJobsTest {

	private static final int BLACK = 0xFF000000;
	private static final int WHITE = 0xFFFFFFFF;
	private static final int RED = 0xFFC82828;

	@TempDir
	File dir;

	private Frame frame;

	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
	}

	/** A 400 x 500 page of the type, white with a 120 x 120 block at x, 40 (red on colour pages). */
	private static BufferedImage page(int type, int x) {
		BufferedImage image = new BufferedImage(400, 500, type);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 400, 500);
		g.setColor(type == BufferedImage.TYPE_3BYTE_BGR ? new Color(RED) : Color.black);
		g.fillRect(x, 40, 120, 120);
		g.dispose();
		return image;
	}

	/** The four pages, their blocks at x 20, 60, 100 and 140. */
	private File fourPages() throws Exception {
		File tif = new File(dir, "four.tif");
		String[] compression = { "CCITT T.6", "LZW", "CCITT T.4", null };
		int[] types = { BufferedImage.TYPE_BYTE_BINARY, BufferedImage.TYPE_3BYTE_BGR, BufferedImage.TYPE_BYTE_BINARY,
				BufferedImage.TYPE_BYTE_GRAY };
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tif)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int i = 0; i < 4; i++) {
				ImageWriteParam param = writer.getDefaultWriteParam();
				if (compression[i] != null) {
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					param.setCompressionType(compression[i]);
				} else {
					param.setCompressionMode(ImageWriteParam.MODE_DISABLED);
				}
				writer.writeToSequence(new IIOImage(page(types[i], 20 + 40 * i), null, null), param);
			}
			writer.endWriteSequence();
		}
		return tif;
	}

	/** A window start's viewer on the four pages; with paged, the window's config asks for the continuous view. */
	private DocumentViewer open(String name, boolean paged) throws Exception {
		return open(name, paged, 1);
	}

	/** The viewer opened at the page (from 1). */
	private DocumentViewer open(String name, boolean paged, int page) throws Exception {
		File tif = fourPages();
		CacheDirectory.init(name, dir.getPath(), "cache", false, false, null);
		Environment2.getOrCreate(name, true, DocumentParameters.isEnabled(name, DocumentParameters.environmentFlag), false, null);
		DocumentParameters.getConfig(name, true).setBoolean(DocumentParameters.continuousPageView, paged);
		DocumentViewer viewer = new DocumentViewer(false, null, null, null, dir.getPath(), null, null, name, false, false);
		frame = new Frame();
		frame.add(viewer);
		frame.setBounds(0, 0, 800, 600);
		viewer.setEditing(true, true, false);
		viewer.startDocument(null);
		frame.setVisible(true);
		viewer.openFileAt(tif.getPath(), page);
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);
		assertTrue(viewer.isLoaded());
		// The open's last steps (layout, refresh) still run on the view's threads; they read the
		// same file the thumbnails are made from.
		Thread.sleep(500);
		return viewer;
	}

	/** The pixel the panel paints for pixel x, y of the page. */
	static int shown(ImagePanel panel, int x, int y) throws Exception {
		// Pages load on the view's threads: the page is awaited.
		for (int i = 0; i < 40 && !panel.isLoaded(); i++) Thread.sleep(50);
		Point p = panel.toScreenPoint(x, y);
		return paint(panel, panel).getRGB(p.x, p.y) | BLACK;
	}

	/**
	 * The component painted into an image of the size of the one given, on the event thread (the
	 * view repaints there too).
	 */
	static BufferedImage paint(Component c, Component size) throws Exception {
		BufferedImage shot = new BufferedImage(size.getWidth(), size.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> {
			Graphics g = shot.getGraphics();
			c.paint(g);
			g.dispose();
		});
		return shot;
	}

	/** The thumbnail panel of the view. */
	static DocumentState thumbnails(DocumentViewer viewer) {
		for (Component c : viewer.document.getComponents()) {
			if (c.getClass() == DocumentState.class) return (DocumentState) c;
		}
		return null;
	}

	/** A script applet whose viewer is the one given, as its start leaves it. */
	static jiApplet script(DocumentViewer viewer) throws Exception {
		jiApplet applet = new jiApplet();
		Field document = jiApplet.class.getDeclaredField("document");
		document.setAccessible(true);
		document.set(applet, viewer);
		return applet;
	}

	@Test
	void fitWidthAndHeightFillTheViewAndTheScrollPositionIsTheView() throws Exception {
		DocumentViewer viewer = open("view-fit", false);
		ImagePanel panel = viewer.getDocument();
		jiApplet applet = script(viewer);

		// Script scale 1 fits the width, 2 the height, 0 the whole page (best fit).
		applet.setScale(1);
		assertEquals(panel.getWidth(), Math.round(400 * panel.getZoom()), 1);
		assertTrue(viewer.getFitToWindow());
		applet.setScale(2);
		assertEquals(panel.getHeight(), Math.round(500 * panel.getZoom()), 1);
		applet.setScale(0);
		assertEquals(0, applet.getScale());
		assertEquals(Math.min(panel.getWidth() / 400.0, panel.getHeight() / 500.0), panel.getZoom(), 0.001);

		viewer.setZoom(2.0);
		viewer.scrollTo(0, 170);
		assertEquals(0, viewer.getXScrollPosition());
		assertEquals(170, viewer.getYScrollPosition());
		// The page's top left at 170 scrolled off, the view shows page row 85 at its top.
		assertEquals(-170, panel.toScreenPoint(0, 0).y);
	}

	@Test
	void scrollPositionsSetAgainAreWhereTheViewGoes() throws Exception {
		DocumentViewer viewer = open("view-scroll", false);
		viewer.setZoom(4.0);
		// The script's setXYScroll twice, then setYScroll.
		for (int i = 0; i < 2; i++) viewer.applyStates(viewer.createScrollZoom(viewer.getZoom(), 50, 60, false));
		assertEquals(new Point(50, 60), new Point(viewer.getXScrollPosition(), viewer.getYScrollPosition()));
		viewer.setYScrollPosition(100);
		assertEquals(new Point(50, 100), new Point(viewer.getXScrollPosition(), viewer.getYScrollPosition()));
	}

	@Test
	void aDragMovesTheZoomedPageWithThePointerUntilDraggingIsDisabled() throws Exception {
		DocumentViewer viewer = open("view-drag", false);
		ImagePanel panel = viewer.getDocument();
		viewer.setZoom(4.0);
		viewer.scrollTo(200, 200);
		assertTrue(viewer.isRecalcNeeded());
		drag(panel);
		assertEquals(new Point(300, 300), new Point(viewer.getXScrollPosition(), viewer.getYScrollPosition()));

		viewer.setEditable(false);
		drag(panel);
		assertEquals(new Point(300, 300), new Point(viewer.getXScrollPosition(), viewer.getYScrollPosition()));
	}

	/** The pointer dragged on the panel from 300, 300 to 200, 200. */
	private static void drag(ImagePanel panel) {
		int down = MouseEvent.BUTTON1_DOWN_MASK;
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, down, 300, 300, 1, false, MouseEvent.BUTTON1));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_DRAGGED, 0, down, 200, 200, 1, false, MouseEvent.BUTTON1));
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 200, 200, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void magnifierShowsTheAreaUnderTheMouseEnlarged() throws Exception {
		DocumentViewer viewer = open("view-magnifier", false);
		ImagePanel panel = viewer.getDocument();
		jiApplet applet = script(viewer);
		// The mouse inside the first page's block (x 20 to 140), 16 pixels left of its edge.
		Point mouse = panel.toScreenPoint(130, 100);
		panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, mouse.x, mouse.y, 0, false));
		assertEquals(WHITE, shown(panel, 146, 100));

		applet.toggleMagnifier();

		// Twice enlarged, the point 16 pixels right of the mouse shows page pixel 138: the block.
		assertTrue(applet.isMagnifier());
		assertEquals(BLACK, shown(panel, 146, 100));
		assertEquals(BLACK, shown(panel, 130, 100));
	}

	@Test
	void invertBrightnessAndContrastChangeThePaintedPagesAndZeroRestoresThem() throws Exception {
		for (int page = 1; page <= 2; page++) {
			if (frame != null) frame.dispose();
			DocumentViewer viewer = open("view-adjust" + page, false, page);
			ImagePanel panel = viewer.getDocument();
			jiApplet applet = script(viewer);
			assertEquals(page, viewer.getCurrentPage4());
			int x = 20 + 40 * (page - 1) + 60;
			int block = shown(panel, x, 100);
			assertEquals(page == 1 ? BLACK : RED, block);
			assertEquals(WHITE, shown(panel, 300, 400));

			applet.setInverted(true);
			assertEquals(~block | BLACK, shown(panel, x, 100));
			assertEquals(BLACK, shown(panel, 300, 400));
			applet.setInverted(false);

			applet.setBrightness(40);
			assertEquals(40, applet.getBrightness());
			int brighter = shown(panel, x, 100);
			assertTrue((brighter & 0xFF) > (block & 0xFF) && (brighter & 0xFF00) > (block & 0xFF00), Integer.toHexString(brighter));
			applet.setBrightness(0);

			applet.setContrast(-30);
			assertEquals(-30, applet.getContrast());
			assertNotEquals(block, shown(panel, x, 100));
			assertNotEquals(WHITE, shown(panel, 300, 400));
			applet.setContrast(0);

			assertEquals(block, shown(panel, x, 100));
			assertEquals(WHITE, shown(panel, 300, 400));
		}
	}

	@Test
	void viewModesKeepTheDocumentAndTheThumbnailsShowAndPickThePages() throws Exception {
		DocumentViewer viewer = open("view-modes", false);
		jiApplet applet = script(viewer);
		DocumentState thumbs = thumbnails(viewer);

		applet.setView(2);
		assertEquals(2, applet.getView());
		assertEquals(4, viewer.getPageRotation());
		assertTrue(thumbs.isVisible() && !viewer.getDocument().isVisible());
		assertEquals(viewer.document.getSize().width - 2, thumbs.getWidth());
		// The open ends on its own thread: the panel is painted until it has drawn every page.
		BufferedImage shot = null;
		Object[] images = null;
		for (int i = 0; i < 40 && (images == null || java.util.Arrays.stream(images).anyMatch(t -> !(t instanceof Image))); i++) {
			Thread.sleep(50);
			shot = paint(thumbs.panel, thumbs);
			images = viewer.document.getThumbnails();
		}
		assertEquals(4, images.length);
		for (Object image : images) assertTrue(image instanceof Image);
		// The second cell's thumbnail (the page at 0.22 in a 100 x 130 cell) shows its page's red
		// block round page pixel 120, 100.
		Rectangle second = thumbs.cellBounds(1);
		assertEquals(RED, shot.getRGB(second.x + 32, second.y + 24) | BLACK);
		assertEquals(WHITE, shot.getRGB(second.x + 70, second.y + 90) | BLACK);

		// View 3: the thumbnails in a column at the left, the page beside them.
		applet.setView(3);
		assertEquals(4, viewer.getPageRotation());
		assertTrue(viewer.getDocument().isVisible());
		assertTrue(thumbs.getX() + thumbs.getWidth() <= viewer.getDocument().getX());
		Rectangle third = thumbs.cellBounds(2);
		thumbs.panel.dispatchEvent(new MouseEvent(thumbs.panel, MouseEvent.MOUSE_CLICKED, 0, 0,
				third.x + third.width / 2, third.y + third.height / 2, 1, false));
		// The page turns on the view's page thread: its number first, then its raster.
		for (int i = 0; i < 40 && (viewer.getCurrentPage4() != 3 || shown(viewer.getDocument(), 200, 100) != BLACK); i++) {
			Thread.sleep(50);
		}
		assertEquals(3, viewer.getCurrentPage4());
		// The G3 page's block, x 100 to 220 and y 40 to 160, whole and in its place: the thumbnails
		// are painted from the same page meanwhile.
		ImagePanel panel = viewer.getDocument();
		assertEquals(BLACK, shown(panel, 102, 42));
		assertEquals(BLACK, shown(panel, 217, 157));
		assertEquals(WHITE, shown(panel, 97, 100));
		assertEquals(WHITE, shown(panel, 223, 100));
		assertEquals(WHITE, shown(panel, 160, 37));
		assertEquals(WHITE, shown(panel, 160, 163));

		applet.setView(0);
		assertEquals(4, viewer.getPageRotation());
		assertTrue(!thumbs.isVisible() && viewer.getDocument().isVisible());
	}

	@Test
	void aViewNumberOutsideTheTableChangesNothing() throws Exception {
		DocumentViewer viewer = open("view-bad", false);
		jiApplet applet = script(viewer);

		applet.setView(3);
		applet.setView(9);
		applet.setScale(9);

		assertEquals(3, applet.getView());
		assertEquals(4, viewer.getPageRotation());
		assertTrue(viewer.getDocument().isVisible());
	}

	@Test
	void continuousViewLaysThePagesOneUnderTheOther() throws Exception {
		DocumentViewer viewer = open("view-paged", true);
		PagedImageView view = null;
		for (Component c : viewer.document.getComponents()) {
			if (c instanceof PagedImageView) view = (PagedImageView) c;
		}

		assertTrue(view != null && view.isVisible() && view.getBounds().width > 700);
		assertEquals(4, view.getPageCount());
		Rectangle first = view.cellBounds(0);
		Rectangle second = view.cellBounds(1);
		assertEquals(first.x, second.x);
		assertEquals(first.y + first.height + 6, second.y);
		// a page turned to there is the page shown
		viewer.setLimit(3);
		assertEquals(3, viewer.getCurrentPage4());
	}

	/** isImageOK asked while a list's server stalls and then fails the load answers false, not hang. */
	@Test
	void imageOkWhileALoadFailsAnswersFalse() throws Exception {
		DocumentViewer viewer = open("view-imageok", false);
		jiApplet applet = script(viewer);
		try (LocalHttpServer server = new LocalHttpServer(r -> {
			try {
				Thread.sleep(2000);
				return LocalHttpServer.response("404 Not Found", "", new byte[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		})) {
			new Thread(() -> viewer.openObjects(new Object[] { server.url("/a.tif"), server.url("/b.tif") }, 1)).start();
			for (int i = 0; i < 100 && viewer.getDocumentData() == null; i++) Thread.sleep(20);
			assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(20), applet::isImageOK));
		}
	}
}
