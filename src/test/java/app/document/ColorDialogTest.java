/*
 * Each test opens a viewer through CommandsTest.open and starts a colour dialog, from a separate
 * thread or from the event thread. It then polls the open windows for the shown ColorChooserDialog
 * and drives it through its private fields and methods by reflection. Finally it checks the
 * viewer's colour. Every window is disposed after each test.
 */
package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.graphic.ColorChooserDialog;

/**
 * The colour dialogs of the viewer (showImageBackColorDialog, the imageforecolor command): the
 * dialog opens, and the colour the user picks is used; cancelled, nothing changes. Opens windows
 * (run under Xvfb).
 */
class ColorDialogTest {

	@TempDir
	File dir;

	@AfterEach
	void close() throws Exception {
		// Disposing every window keeps a dialog left over from a failed test from being found by
		// the next test's shownDialog.
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	private static ColorChooserDialog shownDialog() throws InterruptedException {
		// The poll lasts up to 200 × 25 ms, which is 5 s. It answers null if no dialog shows, and
		// assertNotNull reports that.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof ColorChooserDialog && w.isShowing()) return (ColorChooserDialog) w;
			}
			Thread.sleep(25);
		}
		return null;
	}

	private static Object field(Object o, String name) throws Exception {
		// The lookup is by name on ColorChooserDialog itself and throws NoSuchFieldException if no
		// field has that name.
		Field f = ColorChooserDialog.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void click(Component button) throws Exception {
		// One button-1 click at 2, 2 inside the component, dispatched on the event thread.
		EventQueue.invokeAndWait(() -> button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
	}

	/** Sets the colour 10, 120, 200 in the dialog's panel and clicks its OK button. */
	private static void pick(ColorChooserDialog dialog) throws Exception {
		Object panel = field(dialog, "colorPanel");
		EventQueue.invokeAndWait(() -> {
			try {
				// The panel's setColor is found by its signature of three ints and a boolean, then
				// made accessible and called on the event thread.
				java.lang.reflect.Method set = panel.getClass().getMethod("setColor", int.class, int.class, int.class, boolean.class);
				set.setAccessible(true);
				set.invoke(panel, 10, 120, 200, false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		click((Component) field(dialog, "colorString"));
	}

	@Test
	void colourPickedInTheDialogBecomesTheBackColour() throws Exception {
		CommandsTest t = new CommandsTest();
		t.dir = dir;
		DocumentViewer viewer = t.open("colour-pick", 1);
		// The call runs on a thread of its own so the test thread stays free to find and answer
		// the dialog; the join then checks that the call returned after the pick.
		Thread script = new Thread(viewer::showImageBackColorDialog);
		script.start();

		ColorChooserDialog dialog = shownDialog();
		assertNotNull(dialog);
		pick(dialog);
		script.join(5000);

		assertTrue(!script.isAlive());
		assertEquals(new Color(10, 120, 200), viewer.document.getBackgroundColor());
	}

	@Test
	void tabInTheDialogLeavesItOpenForThePick() throws Exception {
		CommandsTest t = new CommandsTest();
		t.dir = dir;
		DocumentViewer viewer = t.open("colour-tab", 1);
		Thread script = new Thread(viewer::showImageBackColorDialog);
		script.start();

		ColorChooserDialog dialog = shownDialog();
		assertNotNull(dialog);
		Component ok = (Component) field(dialog, "colorString");
		// the key press as the focused button's key listeners get it
		KeyEvent tab = new KeyEvent(ok, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, '\t');
		// The listeners are called directly, so the test does not depend on which component has
		// the focus.
		EventQueue.invokeAndWait(() -> { for (KeyListener l : ok.getKeyListeners()) l.keyPressed(tab); });
		assertTrue(dialog.isShowing());

		pick(dialog);
		script.join(5000);

		assertTrue(!script.isAlive());
		assertEquals(new Color(10, 120, 200), viewer.document.getBackgroundColor());
	}

	@Test
	void cancelledDialogOnTheEventThreadChangesNothing() throws Exception {
		CommandsTest t = new CommandsTest();
		t.dir = dir;
		DocumentViewer viewer = t.open("colour-cancel", 1);
		Color before = viewer.document.getForegroundColor();
		boolean[] returned = {false};
		// returned turns true only once actionPerformed has come back; the test waits up to 5 s
		// for that after the cancel.
		EventQueue.invokeLater(() -> {
			viewer.actionPerformed(new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, "imageforecolor"));
			returned[0] = true;
		});

		ColorChooserDialog dialog = shownDialog();
		assertNotNull(dialog);
		click((Component) field(dialog, "cancelButton"));
		for (int i = 0; i < 200 && !returned[0]; i++) Thread.sleep(25);

		assertTrue(returned[0]);
		// A cancel must leave the foreground colour read before the command unchanged.
		assertEquals(before, viewer.document.getForegroundColor());
	}
}
