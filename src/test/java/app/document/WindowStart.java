package app.document;

import java.awt.Frame;
import java.io.File;

import app.util.Environment2;
import ji.fileio.CacheDirectory;

/** The viewer of the tests, built as jiApplet.main builds the window start's. */
public class WindowStart {

	/**
	 * A viewer named name with its cache folder in dir and its environment, in an 800 x 600 frame
	 * of its own (its parent), neither started nor shown.
	 */
	public static DocumentViewer viewer(File dir, String name) {
		CacheDirectory.init(name, dir.getPath(), "cache", false, false, null);
		Environment2.getOrCreate(name, true, DocumentParameters.isEnabled(name, DocumentParameters.environmentFlag), false, null);
		DocumentViewer viewer = new DocumentViewer(false, null, null, null, dir.getPath(), null, null, name, false, false);
		Frame frame = new Frame();
		frame.add(viewer);
		frame.setBounds(0, 0, 800, 600);
		return viewer;
	}
}
