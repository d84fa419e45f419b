/*
 * Runs the viewer's file, print, clipboard and cache commands through handleButton and checks what
 * they leave behind: messages, printed paper, saved TIFFs, second windows, cache folders and the
 * clipboard. A command that waits on a dialog runs on a thread of its own (commandAside). The test
 * thread meanwhile polls with shown or waitFor until the dialog appears, answers it on the event
 * queue and may join the thread. Viewers come from CommandsTest's window start, working in this
 * test's temporary folder. After each test the static printer and clipboard flags are reset and
 * every window is disposed.
 */
package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.graphic.SaveAllDialog;
import app.util.CacheUtil;
import app.util.GeneralUtil;
import ji.clip.ClipboardHelper;
import ji.fileio.CacheDirectory;
import version.res.ResourceLoader;

/**
 * The file, print, clipboard and cache commands of the toolbar, the popup menu and the keys, run
 * as the window runs them (handleButton). Opens windows (run under Xvfb).
 */
class FileCommandsTest {

	/**
	 * The temporary folder that open hands to CommandsTest, and where the PNG and saved TIFFs are
	 * written.
	 */
	@TempDir
	File dir;

	@AfterEach
	void close() throws Exception {
		// Static flags outlive a test, so both are put back to false here; otherwise one test's
		// setting would reach the next.
		PrintTest.ImagePrinter.installed = false;
		GeneralUtil.clearClipboardOnClose = false;
		// Disposing every window, dialogs left open included, on the event thread with
		// invokeAndWait means they are gone before the next test starts.
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	/** A window start's viewer on a TIFF of count pages (CommandsTest's: page n's block at x 20 + 40 (n - 1)). */
	private DocumentViewer open(String name, int count) throws Exception {
		// CommandsTest's dir is set before its open is called, so it works in this test's folder.
		CommandsTest pages = new CommandsTest();
		pages.dir = dir;
		return pages.open(name, count);
	}

	private static void command(DocumentViewer viewer, String command) {
		// Runs on the calling thread and returns only when the command does, so a command that
		// waits on a dialog would block the test here.
		viewer.handleButton(command, 0, null, new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, command));
	}

	/** Runs the command on a thread of its own, as it waits for the dialogs it opens. */
	private static Thread commandAside(DocumentViewer viewer, String command) {
		Thread thread = new Thread(() -> command(viewer, command));
		thread.start();
		return thread;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 200 times, 25 ms apart (about 5 seconds), and returns quietly on timeout;
		// each caller asserts afterwards, so a timeout shows as that assertion failing.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(25);
	}

	private static <T extends Window> T shown(Class<T> type) throws InterruptedException {
		// Same budget as waitFor, but a timeout throws here, naming the window type that never
		// showed.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no " + type.getSimpleName() + " opened");
	}

	/** The components of type in c, in their order. */
	private static <T extends Component> List<T> all(Container c, Class<T> type, List<T> found) {
		// Depth first; a matching container is not searched further because of the else, so
		// indexes into the result follow component order.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			else if (child instanceof Container) all((Container) child, type, found);
		}
		return found;
	}

	@Test
	void printButtonOpensThePrintDialogWhichSaysWhenThereIsNoPrinter() throws Exception {
		DocumentViewer viewer = open("files-print", 1);

		commandAside(viewer, "print");

		// the system's print dialog may say first that it found no printer
		String message = BurnToServerTest.closeMessage();
		// When the first message lacks "383", it is taken as the system's and closed, and the next
		// one must hold it.
		if (!message.contains("383")) message = BurnToServerTest.closeMessage();
		assertTrue(message.contains("383"), message);
		// The printing flag must drop before the test ends, or the printing would still be running
		// when the windows are disposed.
		waitFor(() -> !viewer.isPrinting2());
		assertFalse(viewer.isPrinting2());
	}

	/** A 200 x 100 colour page, white with a dark red 40 x 40 block at 20, 20, as a PNG. */
	private File colourPage() throws Exception {
		// An RGB image, so that mono and colour prints of the same page can differ.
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
	static BufferedImage printPage(DocumentViewer viewer) throws Exception {
		// The pages list is static and shared, so it is emptied first; the size check then counts
		// this job's page only.
		PrintTest.ImagePrinter.pages.clear();
		commandAside(viewer, "printpage");
		// Answers the print dialog that the side thread's printpage opened.
		PrintTest.pressPrint();
		// Waits for both a delivered page and the end of printing, so the page read is complete.
		waitFor(() -> !PrintTest.ImagePrinter.pages.isEmpty() && !viewer.isPrinting2());
		assertEquals(1, PrintTest.ImagePrinter.pages.size());
		return PrintTest.ImagePrinter.pages.get(0);
	}

	@Test
	void monoPrintsGreyAndOriginalSizePrintsUnscaled() throws Exception {
		// With the image printer installed, printPage's paper is collected in ImagePrinter.pages.
		PrintTest.ImagePrinter.installed = true;
		DocumentViewer viewer = open("files-printoptions", 1);
		// Replaces the TIFF with the colour PNG, so mono printing has colour to remove.
		viewer.openFileAt(colourPage().getPath(), 1);
		waitFor(viewer::isLoaded);

		command(viewer, "printmono");
		command(viewer, "printoriginalsize");
		BufferedImage paper = printPage(viewer);
		Rectangle block = PrintTest.dark(paper);
		int rgb = paper.getRGB(block.x + block.width / 2, block.y + block.height / 2);

		// Grey means equal channels: red and green are each compared with blue.
		assertEquals((rgb >> 16) & 0xFF, rgb & 0xFF);
		assertEquals((rgb >> 8) & 0xFF, rgb & 0xFF);
		// 100 %: the block keeps its 40 pixels, a point a pixel on a page of no resolution
		assertEquals(40, block.width, 2);

		command(viewer, "printcolor");
		// Pressed a second time, original size is off again, so this print is fitted to the paper.
		command(viewer, "printoriginalsize");
		paper = printPage(viewer);
		block = PrintTest.dark(paper);
		rgb = paper.getRGB(block.x + block.width / 2, block.y + block.height / 2);

		// The block is (160, 0, 0): red above 120 and blue below 40 show it printed in colour.
		assertTrue(((rgb >> 16) & 0xFF) > 120 && (rgb & 0xFF) < 40, Integer.toHexString(rgb));
		// fitted: the 200 pixels of the page take the paper's width
		assertTrue(block.width > 80, block.toString());
	}

	@Test
	void theSaveDialogProposesTheDefaultSaveFilename() throws Exception {
		DocumentViewer viewer = open("files-savename", 1);
		// Set before the command, so the save dialog reads it when it opens.
		viewer.setStringOption(DocumentParameters.defaultSaveFilename, "proposed.tif");
		Thread save = commandAside(viewer, "save");

		FileDialog where = shown(FileDialog.class);
		// Read before the dialog is closed below.
		String proposed = where.getFile();
		EventQueue.invokeAndWait(() -> {
			where.setFile(null);
			where.setVisible(false);
		});
		// Bounded join: a save that never returns cannot hang the test.
		save.join(10000);
		assertEquals("proposed.tif", proposed);
	}

	@Test
	void saveAllWritesThePagesOfTheRangeChosen() throws Exception {
		DocumentViewer viewer = open("files-saveall", 3);
		File saved = new File(dir, "range.tif");
		Thread save = commandAside(viewer, "saveall");

		SaveAllDialog pages = shown(SaveAllDialog.class);
		EventQueue.invokeAndWait(() -> {
			// The third checkbox, in component order, is ticked; the first two text fields then
			// get the range 2 to 3.
			all(pages, Checkbox.class, new java.util.ArrayList<>()).get(2).setState(true);
			List<TextField> range = all(pages, TextField.class, new java.util.ArrayList<>());
			range.get(0).setText("2");
			range.get(1).setText("3");
			// The first button is taken as OK and fired by dispatching its action event directly.
			Button ok = all(pages, Button.class, new java.util.ArrayList<>()).get(0);
			ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));
		});
		// After OK, a file dialog asks where to write; the answer points into the temporary
		// folder.
		FileDialog where = shown(FileDialog.class);
		EventQueue.invokeAndWait(() -> {
			where.setDirectory(dir.getPath());
			where.setFile(saved.getName());
			where.setVisible(false);
		});
		save.join(10000);

		try (ImageInputStream in = ImageIO.createImageInputStream(saved)) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			assertEquals(2, reader.getNumImages(true));
			// pages 2 and 3: their blocks at 60 and 100
			assertEquals(0xFF000000, reader.read(0).getRGB(70, 30) | 0xFF000000);
			assertEquals(0xFFFFFFFF, reader.read(0).getRGB(110, 30) | 0xFF000000);
			assertEquals(0xFF000000, reader.read(1).getRGB(110, 30) | 0xFF000000);
		}
	}

	@Test
	void newWindowShowsTheDocumentInASecondViewerThatPagesOnItsOwn() throws Exception {
		DocumentViewer viewer = open("files-newwin", 2);

		// newwin runs synchronously, so the second viewer exists as soon as the command returns.
		command(viewer, "newwin");
		DocumentViewer second = viewer.getSubWindowViewer();
		assertNotNull(second);
		waitFor(second::isLoaded);

		assertTrue(second.isShowing());
		// Different parents show that the second viewer has a window of its own.
		assertNotSame(viewer.getParent(), second.getParent());
		assertEquals(viewer.getCurrentSource(), second.getCurrentSource());
		// Only the second viewer pages on; the first must stay on page 1.
		command(second, "pagenext");
		waitFor(() -> second.getCurrentPage4() == 2);
		assertEquals(2, second.getCurrentPage4());
		assertEquals(1, viewer.getCurrentPage4());

		Window window = (Window) second.getParent();
		// A closing event sent on the event thread, as the system would send it; afterwards the
		// window is gone and the first viewer drops its reference.
		EventQueue.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		assertFalse(window.isDisplayable());
		assertNull(viewer.getSubWindowViewer());
	}

	@Test
	void viewInNativeApplicationShowsWithItsOptionAndSaysWhenNoApplicationOpensTheFile() throws Exception {
		DocumentViewer viewer = open("files-native", 1);
		// The entry is hidden until the option is set.
		assertFalse(viewer.getEditMenu().getButtonByName("viewinnativeapp").isVisible());

		viewer.setPropertyFlag(DocumentParameters.showViewInNativeApplication, true);
		// The flag alone does not change the menu; refreshButtons makes the entry visible.
		viewer.refreshButtons();
		assertTrue(viewer.getEditMenu().getButtonByName("viewinnativeapp").isVisible());
		commandAside(viewer, "viewinnativeapp");

		// With no application able to open the file, the command reports it in a message.
		assertFalse(BurnToServerTest.closeMessage().isEmpty());
	}

	@Test
	void cacheEntriesListAndEmptyTheCacheFolder() throws Exception {
		DocumentViewer viewer = open("files-cache", 1);
		String folder = CacheDirectory.getInstance("files-cache").getPath();
		File cached = new File(folder, "cached.tmp");
		// A 1000-byte file, so the folder's reported size is not zero.
		Files.write(cached.toPath(), new byte[1000]);
		File resource = new File(ResourceLoader.buildPath("res.bin", null, "files-cache"));
		Files.write(resource.toPath(), new byte[10]);
		File module = new File(CacheUtil.getDirectory(), "module.jar");
		module.getParentFile().mkdirs();
		Files.write(module.toPath(), new byte[10]);

		commandAside(viewer, "acmshow");
		String report = BurnToServerTest.closeMessage();
		// The report's first line is the folder, the second its size as directorySize computes it,
		// and a resources section follows.
		assertTrue(report.startsWith(folder + "\n" + GeneralUtil.directorySize(folder, "files-cache") + "\n"), report);
		assertTrue(report.contains("\nresources"), report);

		// Each clear command removes only its own kind: clearing the documents leaves the
		// resource.
		command(viewer, "acmcleardoc");
		assertFalse(cached.exists());
		assertTrue(resource.exists());
		command(viewer, "acmclearres");
		assertFalse(resource.exists());
		command(viewer, "acmclearmod");
		assertFalse(module.exists());
		// Both files are written again so that clearall is seen to remove each kind.
		Files.write(cached.toPath(), new byte[1000]);
		Files.write(module.toPath(), new byte[10]);
		command(viewer, "acmclearall");
		assertFalse(cached.exists());
		assertFalse(module.exists());
	}

	@Test
	void clipEmptyThenCloseLeavesTheClipboardEmpty() throws Exception {
		DocumentViewer viewer = open("files-clip", 1);
		// Text is put on the clipboard first, so emptying it can be observed.
		new ClipboardHelper("files-clip").copyText("page text");

		command(viewer, "clipempty");
		// stop(true) closes the viewer; the clipboard must then read as an empty string.
		viewer.stop(true);

		assertEquals("", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	void saveModeTurnsBurningOff() throws Exception {
		DocumentViewer viewer = open("files-savemode", 1);
		// burnmode turns burning on, so that savemode has something to turn off.
		command(viewer, "burnmode");
		assertTrue(viewer.isOptionSet(DocumentParameters.ANNOTATION_BURNING));

		command(viewer, "savemode");

		assertFalse(viewer.isOptionSet(DocumentParameters.ANNOTATION_BURNING));
	}
}
