/*
 * askYesNo blocks until a button is pressed, so the question runs on a single-thread executor
 * while the test thread finds the shown MessageWindow and fires an ActionEvent at the button with
 * the given index. Each answer is checked twice, as askYesNo's return value and as getResult: 1
 * for yes and 0 for no. Both questions share the one executor thread, so the second is asked only
 * after the first has returned.
 */
package app.graphic;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Opens a real window: run under a display (Xvfb in CI).
 */
class OverlayTest {

	/** Presses the button of the open question window that stands at index. */
	static void press(int index) throws Exception {
		// Tries up to 100 times at 100 ms, about 10 seconds, and acts on the first showing
		// MessageWindow it finds.
		for (int tries = 0; tries < 100; tries++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof Overlay.MessageWindow && w.isShowing()) {
					Button b = buttons((Container) w)[index];
					// The event goes straight to the button, with its label as the action command,
					// instead of coming from a real click.
					b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
					return;
				}
			}
			Thread.sleep(100);
		}
		fail("no question window opened");
	}

	/**
	 * Walks depth first in getComponents order, so the buttons of a nested panel stand where that
	 * panel stands; index 0 is the first of these buttons.
	 */
	static Button[] buttons(Container c) {
		java.util.List<Button> found = new java.util.ArrayList<Button>();
		for (Component child : c.getComponents()) {
			if (child instanceof Button) {
				found.add((Button) child);
			}
			else if (child instanceof Container) {
				for (Button b : buttons((Container) child)) {
					found.add(b);
				}
			}
		}
		return found.toArray(new Button[0]);
	}

	@Test
	void aQuestionAnswersThroughTheOverlay() throws Exception {
		final Overlay overlay = new Overlay("overlayTest");
		ExecutorService ask = Executors.newSingleThreadExecutor();
		Callable<Boolean> question = new Callable<Boolean>() {
			public Boolean call() {
				return overlay.askYesNo("Title", "Save the changes?", "Yes", "No", null, true, null, "overlayTest", null, false, false);
			}
		};
		Future<Boolean> yes = ask.submit(question);
		press(0);
		// The timeout keeps a question that never returns from hanging the test.
		assertTrue(yes.get(10, TimeUnit.SECONDS));
		assertEquals(1, overlay.getResult());

		Future<Boolean> no = ask.submit(question);
		press(1);
		assertFalse(no.get(10, TimeUnit.SECONDS));
		assertEquals(0, overlay.getResult());
		ask.shutdown();
	}
}
