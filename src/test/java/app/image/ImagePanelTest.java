package app.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.document.DocumentParameters;
import ji.filter.tiff.TiffPageDecoder;
import ji.filter.tiff.TiffReader;

/**
 * The page display shows a decoded TIFF page: centred and scaled by the zoom, or fitted to the
 * panel's width. Opens a window (run under Xvfb).
 */
class ImagePanelTest {

	@TempDir
	File dir;

	private Frame frame;

	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
	}

	/** A 200 x 100 bilevel page: white, with black blocks whose edges fall on multiples of 4. */
	private static BufferedImage page() {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_BINARY);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 100);
		g.setColor(Color.black);
		g.fillRect(40, 20, 80, 48);
		g.fillRect(160, 0, 40, 16);
		g.dispose();
		return image;
	}

	/** Writes the page as a CCITT T.6 TIFF, then reads it back through the viewer's TIFF reader. */
	private ImagePanel show(BufferedImage image, int width, int height) throws Exception {
		File file = new File(dir, "page.tif");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType("CCITT T.6");
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		DocumentParameters.forSource("display-test"); // the viewer caches its config under its name
		TiffReader reader = new TiffReader("display-test");
		reader.open(file.getPath());
		PageImage record = reader.getPage(0);
		ImageSource source = new TiffPageDecoder(reader, null).decode(0, record, null);
		reader.close();

		ImagePanel panel = new ImagePanel(null, null, "display-test", false, false, false);
		frame = new Frame();
		frame.setLayout(null);
		frame.add(panel);
		frame.setSize(width + 50, height + 80);
		panel.setBounds(0, 0, width, height);
		frame.setVisible(true);
		panel.loadImage(null, record, null, null, null, null, null, false, null, null, null, null, false, 0, 0, 0,
				false, 0, null, false, false, false, null, null, source, false, false, false, false);
		return panel;
	}

	/** Paints the panel on the event thread, as the window does, after the queued events. */
	private static BufferedImage paint(ImagePanel panel) throws Exception {
		BufferedImage shot = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = shot.getGraphics();
		java.awt.EventQueue.invokeAndWait(() -> { });
		java.awt.EventQueue.invokeAndWait(() -> panel.paint(g));
		g.dispose();
		return shot;
	}

	/** Every pixel of the page's place shows the page pixel the scale maps it to. */
	private static void assertShows(BufferedImage shot, BufferedImage page, int x0, int y0, double scale) {
		int w = (int) Math.round(page.getWidth() * scale);
		int h = (int) Math.round(page.getHeight() * scale);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int expected = page.getRGB((int) ((x + 0.5) / scale), (int) ((y + 0.5) / scale)) | 0xFF000000;
				assertEquals(expected, shot.getRGB(x0 + x, y0 + y) | 0xFF000000, "pixel " + x + "," + y);
			}
		}
	}

	@Test
	void showsDecodedTiffPageAtZoom() throws Exception {
		BufferedImage page = page();
		ImagePanel panel = show(page, 300, 200);
		panel.setZoomFactor(0.5);

		BufferedImage shot = paint(panel);

		// 100 x 50 at half size, centred in the 300 x 200 panel; the background around it.
		assertShows(shot, page, 100, 75, 0.5);
		assertEquals(panel.getBackground().getRGB(), shot.getRGB(99, 100));
		assertEquals(panel.getBackground().getRGB(), shot.getRGB(150, 74));
	}

	@Test
	void fitToWidthScalesToThePanelWidth() throws Exception {
		BufferedImage page = page();
		ImagePanel panel = show(page, 300, 400);

		panel.fitToWidth();
		BufferedImage shot = paint(panel);

		assertEquals(1.5, panel.getScale(), 1e-9);
		// 300 x 150, spanning the width and centred in the height.
		assertShows(shot, page, 0, 125, 1.5);
	}

	/** A grey print of a page blended over holds the blend, and the page keeps it after the print. */
	@Test
	void greyPrintKeepsThePagesEdits() throws Exception {
		ImagePanel panel = show(page(), 200, 100);
		panel.blendRegion(new java.awt.Rectangle(40, 20, 80, 48), false, 100);
		BufferedImage paper = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		panel.printPageTo(null, null, paper.getGraphics(), 72, new java.awt.Dimension(200, 100), true, false, 0, null, true);

		// the black block, yellow now, prints light grey and stays yellow on the page
		assertEquals(0xFFE2E2E2, paper.getRGB(80, 44));
		java.awt.Point at = panel.toScreenPoint(80, 44);
		assertEquals(0xFFFFFF00, paint(panel).getRGB(at.x, at.y));
	}

	/** Moving the third of three pages, each one colour, to the front puts it first and the others after it. */
	@Test
	void movingAPageToTheFrontKeepsEveryPage() throws Exception {
		DocumentParameters.forSource("display-test");
		ImagePanel panel = new ImagePanel(null, null, "display-test", false, false, false);
		int[] colours = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF };
		for (int p = 0; p < 3; p++) {
			ImageSource source = new ImageSource();
			source.setSize(4, 4);
			int[] pixels = new int[16];
			java.util.Arrays.fill(pixels, colours[p]);
			source.writeRows(pixels, 16, 1, 4, false);
			PageImage record = new PageImage();
			record.pageNumber = p + 1;
			panel.loadImage(null, record, null, null, null, null, null, false, null, null, null, null, false, 0, 0, 0,
					false, 0, null, false, false, false, null, null, source, false, false, false, false);
		}

		panel.moveItem(2, 0);

		assertEquals(3, panel.getPageCount());
		for (int p = 0; p < 3; p++) {
			assertEquals(colours[(p + 2) % 3], panel.renderPage(p, false).getRGB(1, 1), "page " + p);
		}
	}

	/** A selection, in page pixels, is cut to the page's pixels, whatever the zoom. */
	@Test
	void updatingTheSelectionAtHalfSizeCutsItToThePage() throws Exception {
		ImagePanel panel = show(page(), 300, 200);
		panel.setZoomFactor(0.5);
		panel.setSelection(new java.awt.Rectangle(150, 60, 100, 100));

		panel.updateRectangle();

		assertEquals(new java.awt.Rectangle(150, 60, 50, 40), panel.getSelection());
	}

	/** Swapping the first of three pages read from a file with the third, not yet read, swaps both. */
	@Test
	void swappingAPageWithOneNotYetReadSwapsBoth() throws Exception {
		File tif = app.document.WindowStart.pages(new File(dir, "three.tif"), 20, 80, 140);
		app.document.DocumentViewer viewer = app.document.WindowStart.viewer(dir, "swap-test");
		frame = (Frame) viewer.getParent();
		viewer.startDocument(null);
		frame.setVisible(true);
		viewer.openFileAt(tif.getPath(), 1);
		for (int i = 0; i < 200 && !viewer.isLoaded(); i++) Thread.sleep(50);
		ImagePanel panel = viewer.getDocument();

		panel.swapItems(0, 2);

		int[] blocks = { 140, 80, 20 };
		for (int p = 0; p < 3; p++) {
			assertEquals(0xFF000000, panel.renderPage(p, false).getRGB(blocks[p] + 20, 40) | 0xFF000000, "page " + p);
		}
	}
}
