package app.graphic;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

import app.awt.LoggingThread;
import version.res.Messages;
import app.util.Environment;
import app.util.GeneralUtil;
import valritor.logging.jiLogManager;

/**
 * Wraps a Swing file chooser for load, save and directory dialogs.
 */
public class FileChooser implements DialogView {
	// The actual dialog
	private ChooserDialog chooser;
	// The dialog type
	private int dialogType;
	// The bit that shows if the user presses Cancel in the dialog
	private boolean cancelled = false;
	// The parent component
	private Component parent;
	// The context name passed to messages and logging
	private String title;

	/**
	 * Constructor.
	 */
	public FileChooser() throws Exception {
		// The inner dialog reads dialogType and title from this object when it is shown or
		// approved. Until setIndex runs, dialogType is 0, which shows a plain save dialog.
		chooser = new ChooserDialog();
	}

	/**
	 * Initialize
	 */
	public void attach(Component parent, String title) {
		this.parent = parent;
		this.title = title;
	}

	/**
	 * Reset dialog
	 */
	public void clear() {
		// Clear out "cancelled" flag
		cancelled = false;

		// Type 3 selects a directory in a save dialog
		if (dialogType == 3) {
			// Type 3 switches to directory selection in a save dialog, and every other type resets
			// to file selection. So clear() must run after setIndex for the mode to apply.
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		} else
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	}

	/**
	 * Releases the chooser.
	 */
	public void finish() {
		// Allow this to be garbage collected
		chooser = null;
	}

	/**
	 * Gets the chosen directory.
	 * @return the chosen directory
	 */
	public String getText() {
		// Return null if user cancels
		if (cancelled)
			return null;

		// Get current directory
		File current = null;
		// In directory mode the chosen directory is the selected file. Otherwise the directory the
		// chooser is showing is returned.
		if (dialogType == 3)
			current = chooser.getSelectedFile();
		else
			current = chooser.getCurrentDirectory();

		// A separator is always appended, e.g. /home/u/docs becomes /home/u/docs/.
		return current.getAbsolutePath() + File.separator;
	}

	/**
	 * @return the name of the chosen file
	 */
	public String getTitle() {
		// Null after a cancel; otherwise only the file's name, without its directory.
		if (cancelled)
			return null;

		File current = chooser.getSelectedFile();
		return current.getName();
	}

	/**
	 * Sets the background color of the chooser.
	 */
	public void setColor(Color color) {
		chooser.setBackground(color);
	}

	/**
	 * Sets the <em>current</em> directory of the chooser
	 * @param text
	 */
	public void append(String text) {
		File dir = new File(text);
		chooser.setCurrentDirectory(dir);
	}

	/**
	 * Sets the selected file of the chooser
	 * @param text
	 */
	public void setTitle(String text) {
		File dir = new File(text);
		chooser.setSelectedFile(dir);
	}

	/**
	 * Sets the type of the dialog as load or save
	 * @param index
	 */
	public void setIndex(int index) {
		// 1 shows an open dialog, 3 a directory save dialog and anything else a file save dialog.
		// Only 2 asks before overwriting an existing file.
		dialogType = index;
	}

	/**
	 * Sets the title of the chooser
	 * @param text
	 */
	public void setText(String text) {
		chooser.setDialogTitle(text);
	}

	/**
	 * Show the actual dialog and displays results if any.
	 */
	public void show() {
		// Set up a runnable that does the actual dialog
		DialogRunner dialogRunner = new DialogRunner();

		// Hand the dialog runner over for display
		Environment.runTask(dialogRunner, false, title);

		// Wait until the dialog returns
		int result = dialogRunner.awaitResult();

		// Anything but approval counts as cancelled
		if (result != JFileChooser.APPROVE_OPTION)
			cancelled = true;
	}

	/**
	 * This handles prompting the user whether to overwrite an existing
	 * file -- the JFileChooser does not give us a
	 * "file exists" callback.
	 */
	private class ChooserDialog extends JFileChooser implements Runnable {
		/**
		 * Disambiguates the semantics of an approved file chooser.
		 */
		@Override
		public void approveSelection() {
			// If the file exists, and it is a save dialog, ask the user
			// on a separate thread whether to overwrite it
			if (getSelectedFile().exists()
				&& dialogType == 2) {
				// approveSelection returns here without approving. The dialog stays open until
				// run() approves after a Yes, and a No leaves it open for another choice.
				LoggingThread lt = new LoggingThread(title, this);
				lt.start();
			} else
				super.approveSelection();
		}

		/**
		 * Run the prompt dialog.
		 */
		public void run() {
			// Do the call
			boolean result =
				MessageDialogs.askYesNoSimple(
					Messages.getMessage(1191, title),
					getSelectedFile().getAbsolutePath()
						+ Messages.getMessage(1192, title),
					this,
					null,
					title);

			// Based on user response, approve or cancel
			if (result)
				super.approveSelection();
		}
	}

	/**
	 * Displays the dialog and notifies the waiting thread when done.
	 */
	private class DialogRunner implements Runnable {
		// The result value
		private int result = -1;
		// Got the result?
		private boolean done = false;

		/**
		 * Run the actual dialog, and notify when done.
		 */
		public void run() {
			// The finally block wakes the waiter even if showing the dialog throws. Result then
			// stays -1, which show() treats as cancelled.
			try {
				if (dialogType == 1) {
					chooser.setAcceptAllFileFilterUsed(true);
					result = chooser.showOpenDialog(parent);
				} else if (dialogType == 3) {
					chooser.setAcceptAllFileFilterUsed(false);
					result = chooser.showSaveDialog(parent);
				} else {
					chooser.setAcceptAllFileFilterUsed(true);
					result = chooser.showSaveDialog(parent);
				}
			} finally {
				synchronized (this) {
					done = true;
					notifyAll();
				}
			}
		}

		/**
		 * Wait for the result to be available.
		 * @return the result of the dialog
		 */
		public int awaitResult() {
			synchronized (this) {
				// Waking every 500 ms lets the wait end once the second flag is set for this
				// title, even if the dialog never finishes, and result may then still be -1. An
				// interrupt is logged and the wait goes on.
				while (!done && !GeneralUtil.isSecondFlagSet(title)) {
					try {
						wait(500);
					} catch (InterruptedException iee) {
						jiLogManager.handleException(title, iee);
					}
				}
			}
			return result;
		}
	}
}
