/*
 * Opens viewers through CommandsTest's open helper in this test's temporary folder, then checks
 * the popup menu that getEditMenu returns. The item helper searches the popup's submenus for a
 * plain item by its action command. The tests call items' listeners directly, rebuild the buttons
 * after clearing the listeners or hiding a menu's button, and page through a four-page TIFF and a
 * broken one. In that last test System.out is captured to check that no exception text appears.
 */
package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ji.v1base.ViewerPopupMenu;

/**
 * The popup menu of a window start's viewer: it keeps its menus when the buttons are rebuilt, its
 * items run their commands, and its page items follow the document without errors. Opens windows
 * (run under Xvfb).
 */
class PopupMenuTest {

	/**
	 * Handed to CommandsTest, so its pages and viewers use this folder.
	 */
	@TempDir
	File dir;

	@AfterEach
	void close() {
		// Every frame in the process is disposed, because the viewers come from CommandsTest and
		// no frame is kept here.
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	private DocumentViewer open(String name, int pages) throws Exception {
		// A CommandsTest is made only to reuse its open helper. Its dir is set by hand because
		// JUnit injects @TempDir only into the instance running the test.
		CommandsTest t = new CommandsTest();
		t.dir = dir;
		return t.open(name, pages);
	}

	/** The item of the popup's menus whose command is command, or null. */
	private static MenuItem item(Menu menu, String command) {
		// An item matches only if its command is equal and it is not itself a Menu; submenus are
		// searched in order and the first match is returned.
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem it = menu.getItem(i);
			if (command.equals(it.getActionCommand()) && !(it instanceof Menu)) return it;
			if (it instanceof Menu && item((Menu) it, command) != null) return item((Menu) it, command);
		}
		return null;
	}

	@Test
	void popupKeepsItsMenusAndItsItemsRunTheirCommands() throws Exception {
		DocumentViewer viewer = open("popup-items", 4);
		ViewerPopupMenu popup = viewer.getEditMenu();

		// After this call every top-level entry of the popup must be a Menu.
		viewer.updateAnnotationButton();

		assertTrue(popup.getItemCount() > 0);
		for (int i = 0; i < popup.getItemCount(); i++) {
			assertTrue(popup.getItem(i) instanceof Menu, popup.getItem(i).getActionCommand());
		}
		MenuItem rotate = item(popup, "rotr");
		MenuItem last = item(popup, "pagelast");
		// The listeners run directly on this thread, not through the event queue.
		for (java.awt.event.ActionListener l : rotate.getActionListeners())
			l.actionPerformed(new ActionEvent(rotate, ActionEvent.ACTION_PERFORMED, rotate.getActionCommand()));
		for (java.awt.event.ActionListener l : last.getActionListeners())
			l.actionPerformed(new ActionEvent(last, ActionEvent.ACTION_PERFORMED, last.getActionCommand()));
		// Paging finishes apart from this thread, so the test polls up to 200 times at 25 ms for
		// page 4.
		for (int i = 0; i < 200 && viewer.getCurrentPage4() != 4; i++) Thread.sleep(25);

		assertEquals(90, viewer.getRotation());
		assertEquals(4, viewer.getCurrentPage4());
	}

	@Test
	void rebuildAfterClearingTheItemsFillsTheMenus() throws Exception {
		DocumentViewer viewer = open("popup-cleared", 2);
		ViewerPopupMenu popup = viewer.getEditMenu();

		// With the listeners cleared, the rebuild must give rotr exactly one listener, neither
		// none nor a duplicate.
		popup.clearItemListeners();
		viewer.refreshButtons();

		MenuItem rotate = item(popup, "rotr");
		assertNotNull(rotate);
		assertEquals(1, rotate.getActionListeners().length);
	}

	@Test
	void entriesOfAHiddenMenuGoToNoOtherMenu() throws Exception {
		DocumentViewer viewer = open("popup-hidden", 1);
		ViewerPopupMenu popup = viewer.getEditMenu();

		// Hiding the adjust button must drop that menu's entries, such as increaseluminance,
		// without moving them into another menu.
		popup.getButtonByName("adjust").setVisible(false);
		viewer.refreshButtons();

		assertNull(item(popup, "increaseluminance"));
		assertNotNull(item(popup, "rotr"));
	}

	@Test
	void pagingAndOpeningOtherDocumentsLogNoError() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		DocumentViewer viewer = open("popup-colors", 1);
		viewer.setEditing(true, true, false);
		// An anonymous subclass with an instance initializer sets dir before pages writes the
		// four-page file there.
		File four = new CommandsTest() {{ dir = PopupMenuTest.this.dir; }}.pages("four.tif", 4);
		File broken = new File(dir, "broken.tif");
		// A little-endian TIFF header followed by a few bytes, so the file starts like a TIFF but
		// holds no readable page.
		Files.write(broken.toPath(), new byte[] {'I', 'I', 42, 0, 1, 2, 3, 4, 5});
		// Output is captured only while paging, and is restored in finally even if a step throws.
		System.setOut(new PrintStream(log, true));
		try {
			viewer.openFileAt(four.getPath(), 1);
			for (int i = 0; i < 200 && viewer.getPageRotation() != 4; i++) Thread.sleep(25);
			for (int page = 2; page <= 4; page++) {
				// Sets the limit to pages 2, 3 and 4 in turn, pausing 100 ms after each so the
				// view's work can run.
				viewer.setLimit(page);
				Thread.sleep(100);
			}
			viewer.openFileAt(broken.getPath(), 1);
			Thread.sleep(1000);
			viewer.setLimit(1);
			Thread.sleep(200);
		} finally {
			System.setOut(out);
		}

		// The captured log doubles as the failure message.
		assertFalse(log.toString().contains("Exception"), log.toString());
	}
}
