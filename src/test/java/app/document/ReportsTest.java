package app.document;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.graphic.GraphicObject;
import version.res.Messages;

/**
 * The about and info commands: each opens the window of its report, the info report on the page
 * and document shown, the about report on the licence the store holds (none: the unlicensed
 * notice). Opens windows (run under Xvfb).
 */
class ReportsTest {

	@TempDir
	File dir;

	@AfterEach
	void close() throws Exception {
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	/** The text of the report window that shows after command, or null. */
	private static String report(DocumentViewer viewer, String command) throws Exception {
		EventQueue.invokeLater(() -> viewer.actionPerformed(new ActionEvent(viewer, ActionEvent.ACTION_PERFORMED, command)));
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof GraphicObject && w.isShowing()) {
					java.lang.reflect.Method getText = w.getClass().getMethod("getText");
					getText.setAccessible(true);
					String text = (String) getText.invoke(w);
					w.dispose();
					return text;
				}
			}
			Thread.sleep(25);
		}
		return null;
	}

	@Test
	void infoShowsTheReportOnTheDocumentShown() throws Exception {
		CommandsTest t = new CommandsTest();
		t.dir = dir;
		DocumentViewer viewer = t.open("reports-info", 2);

		String text = report(viewer, "info");

		assertNotNull(text);
		assertTrue(text.contains(new File(dir, "reports-info.tif").getPath()), text);
	}

	@Test
	void infoGivesThePageSizeInCentimetresWhenMetricUnitsAreOn() throws Exception {
		CommandsTest t = new CommandsTest();
		t.dir = dir;
		DocumentViewer viewer = t.open("reports-size", 1);
		app.util.ConfigStore.setBoolean(DocumentParameters.SHOW_DPI, true, "reports-size");
		app.util.ConfigStore.setBoolean(DocumentParameters.METRIC_UNITS, true, "reports-size");

		String text = report(viewer, "info");

		assertNotNull(text);
		assertTrue(text.contains(" " + Messages.text(1188, "reports-size").toLowerCase() + ")"), text);
	}

	@Test
	void aboutShowsTheLicenceReportOfTheStore() throws Exception {
		CommandsTest t = new CommandsTest();
		t.dir = dir;
		DocumentViewer viewer = t.open("reports-about", 1);

		String text = report(viewer, "about");

		assertNotNull(text);
		assertTrue(text.contains(Messages.getMessage(81, "reports-about")), text);
	}
}
