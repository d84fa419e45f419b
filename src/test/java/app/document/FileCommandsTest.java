package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/**
 * The file, print, clipboard and cache commands of the toolbar, the popup menu and the keys, run
 * as the window runs them (handleButton). Opens windows (run under Xvfb).
 */
class FileCommandsTest {

	@TempDir
	File dir;

	@AfterEach
	void close() throws Exception {
		PrintTest.ImagePrinter.installed = false;
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	/** A window start's viewer on a TIFF of count pages (CommandsTest's: page n's block at x 20 + 40 (n - 1)). */
	private DocumentViewer open(String name, int count) throws Exception {
		CommandsTest pages = new CommandsTest();
		pages.dir = dir;
		return pages.open(name, count);
	}

	private static void command(DocumentViewer viewer, String command) {
		viewer.handleButton(command, 0, null, new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, command));
	}

	/** Runs the command on a thread of its own, as it waits for the dialogs it opens. */
	private static Thread commandAside(DocumentViewer viewer, String command) {
		Thread thread = new Thread(() -> command(viewer, command));
		thread.start();
		return thread;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(25);
	}

	@Test
	void printButtonOpensThePrintDialogWhichSaysWhenThereIsNoPrinter() throws Exception {
		DocumentViewer viewer = open("files-print", 1);

		commandAside(viewer, "print");

		// the system's print dialog may say first that it found no printer
		String message = BurnToServerTest.closeMessage();
		if (!message.contains("383")) message = BurnToServerTest.closeMessage();
		assertTrue(message.contains("383"), message);
		waitFor(() -> !viewer.isPrinting2());
		assertFalse(viewer.isPrinting2());
	}

	/** A 200 x 100 colour page, white with a dark red 40 x 40 block at 20, 20, as a PNG. */
	private File colourPage() throws Exception {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 100);
		g.setColor(new Color(160, 0, 0));
		g.fillRect(20, 20, 40, 40);
		g.dispose();
		File png = new File(dir, "colour.png");
		ImageIO.write(image, "png", png);
		return png;
	}

	/** Prints the page shown (printpage) on the image printer; answers the printed paper. */
	private static BufferedImage printPage(DocumentViewer viewer) throws Exception {
		PrintTest.ImagePrinter.pages.clear();
		commandAside(viewer, "printpage");
		PrintTest.pressPrint();
		waitFor(() -> !PrintTest.ImagePrinter.pages.isEmpty() && !viewer.isPrinting2());
		assertEquals(1, PrintTest.ImagePrinter.pages.size());
		return PrintTest.ImagePrinter.pages.get(0);
	}

	@Test
	void monoPrintsGreyAndOriginalSizePrintsUnscaled() throws Exception {
		PrintTest.ImagePrinter.installed = true;
		DocumentViewer viewer = open("files-printoptions", 1);
		viewer.openFileAt(colourPage().getPath(), 1);
		waitFor(viewer::isLoaded);

		command(viewer, "printmono");
		command(viewer, "printoriginalsize");
		BufferedImage paper = printPage(viewer);
		Rectangle block = PrintTest.dark(paper);
		int rgb = paper.getRGB(block.x + block.width / 2, block.y + block.height / 2);

		assertEquals((rgb >> 16) & 0xFF, rgb & 0xFF);
		assertEquals((rgb >> 8) & 0xFF, rgb & 0xFF);
		// 100 %: the block keeps its 40 pixels, a point a pixel on a page of no resolution
		assertEquals(40, block.width, 2);

		command(viewer, "printcolor");
		command(viewer, "printoriginalsize");
		paper = printPage(viewer);
		block = PrintTest.dark(paper);
		rgb = paper.getRGB(block.x + block.width / 2, block.y + block.height / 2);

		assertTrue(((rgb >> 16) & 0xFF) > 120 && (rgb & 0xFF) < 40, Integer.toHexString(rgb));
		// fitted: the 200 pixels of the page take the paper's width
		assertTrue(block.width > 80, block.toString());
	}
}
