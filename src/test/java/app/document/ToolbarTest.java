package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.graphic.ActionSource;

/**
 * The toolbars of a window start's viewer: built from ToolbarBuilder's rows above the document,
 * a click on a button runs its command, and a button group the interface settings hide is not
 * there. Opens windows (run under Xvfb).
 */
class ToolbarTest {

	@TempDir
	File dir;

	@AfterEach
	void close() {
		for (Frame f : Frame.getFrames()) f.dispose();
	}

	/** The toolbar button of command in the viewer's toolbars (not in the document view), or null. */
	private static ActionSource button(Container c, String command) {
		for (Component k : c.getComponents()) {
			if (k instanceof DocumentView) continue;
			if (k instanceof ActionSource && command.equals(k.getName())) return (ActionSource) k;
			if (k instanceof Container && button((Container) k, command) != null) return button((Container) k, command);
		}
		return null;
	}

	private static void click(Component button) {
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void toolbarButtonsRunTheirCommands() throws Exception {
		CommandsTest t = new CommandsTest();
		t.dir = dir;
		DocumentViewer viewer = t.open("toolbar-click", 2);

		ActionSource rotate = button(viewer, "rotr");
		ActionSource zoomIn = button(viewer, "zoomin");
		assertNotNull(rotate);
		assertTrue(rotate.isShowing() && rotate.getWidth() > 0);
		assertNotNull(button(viewer, "thumbsleft"));
		double zoom = viewer.getZoom();
		click(rotate);
		click(zoomIn);

		assertEquals(90, viewer.getRotation());
		assertTrue(viewer.getZoom() > zoom);
	}

	@Test
	void hiddenButtonGroupIsNotInTheToolbar() throws Exception {
		CommandsTest t = new CommandsTest();
		t.dir = dir;
		DocumentViewer viewer = t.open("toolbar-hidden", 1);

		viewer.setAnnotateEnabledDeferred(false);
		viewer.refreshButtons();

		assertNull(button(viewer, "rotr"));
		assertNotNull(button(viewer, "print"));
	}
}
