package app.graphic;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import app.awt.ComponentUtils;
import app.util.GeneralUtil;
import ji.v1base.BasePanel;
import ji.v1base.ShutdownDialog;
import ji.v1event.CompletionListener;
import version.res.Messages;

/**
 * One dialog session: opens the message, yes/no, text input, page selection and colour dialogs,
 * waits until the dialog answers through its callback or closes, and keeps the answer. The
 * result code of the last answer is 1 for OK or yes and 0 for no or cancel.
 */
public class Overlay {

	private final String id;
	private ShutdownDialog current = null;
	private String answer = null;
	private boolean answered = false;
	private boolean cancelled = false;
	private boolean colorAccepted = false;
	private int result = 0;

	public Overlay(String id) {
		this.id = id;
	}

	// ---------------------------------------------------------------- dialogs

	/**
	 * Shows a message. A resident message stays open and is returned for its text to be
	 * replaced; any other is modal and closes after closeSeconds (0 keeps it until closed).
	 * Details follow the message after a blank line.
	 */
	public ShutdownDialog showMessage(String title, String text, Component parent, int closeSeconds, String help, String batchId, String details,
			boolean suppressible, boolean resident) {
		String body = text == null ? "" : text;
		if (!GeneralUtil.isEmpty(details)) {
			body = body + "\n\n" + details;
		}
		MessageWindow window = create(parent, title, !resident, batchId);
		window.build(body, Messages.getMessage(232, batchId), null);
		open(window, closeSeconds);
		return window;
	}

	/**
	 * Asks a yes/no question; null labels give OK and Cancel. Answers true for yes.
	 */
	public boolean askYesNo(String title, String text, String yesChoice, String noChoice, Component parent, boolean modal, String help, String batchId,
			CompletionListener listener, boolean unused1, boolean unused2) {
		MessageWindow window = create(parent, title, true, batchId);
		window.build(text, yesChoice != null ? yesChoice : Messages.getMessage(232, batchId),
				noChoice != null ? noChoice : Messages.getMessage(235, batchId));
		open(window, 0);
		return result == 1;
	}

	/**
	 * Asks which of pageCount pages to save (SaveAllDialog); flags mark the selected pages.
	 * Answers the pages as text, such as "1,3", or null when cancelled.
	 */
	public String askInput(String title, String text, int pageCount, boolean[] flags, String batchId) {
		begin();
		Window owner = ownerOf(null, batchId);
		SaveAllDialog dialog = owner instanceof Frame ? new SaveAllDialog((Frame) owner, this, title, pageCount, flags, batchId)
				: new SaveAllDialog((Dialog) owner, this, title, pageCount, flags, batchId);
		return await(dialog, 0);
	}

	/**
	 * Asks for a line of text (InputDialog). Answers the text entered, or null when cancelled.
	 */
	public String askText(String title, String label, String confirmMessage, Component editComponent, boolean multiLine, boolean allowAltKey,
			String batchId, int columns, char echoChar, boolean showCancelButton, boolean allowEmpty, boolean modal, InputCallback callback,
			boolean centered, int selectedIndex, int previewLines, BasePanel parent, Point position) {
		begin();
		Window owner = ownerOf(parent != null ? (Component) parent : editComponent, batchId);
		InputDialog dialog = owner instanceof Frame
				? new InputDialog((Frame) owner, this, title, label, confirmMessage, null, columns, multiLine, allowAltKey, batchId, echoChar,
						showCancelButton, allowEmpty, modal, callback, centered, selectedIndex, previewLines, editComponent)
				: new InputDialog((Dialog) owner, this, title, label, confirmMessage, null, columns, multiLine, allowAltKey, batchId, echoChar,
						showCancelButton, allowEmpty, modal, callback, centered, selectedIndex, previewLines, editComponent);
		if (position != null) {
			dialog.setLocation(position);
		}
		String text = await(dialog, 0);
		if (dialog.isCancelled()) {
			cancelled = true;
			result = 0;
			return null;
		}
		return text;
	}

	/**
	 * Lets the user pick a colour (ColorChooserDialog). Answers the colour, or null when the
	 * dialog gave none; isColorAccepted then tells how the dialog was left.
	 */
	public Color chooseColor(String title, Component source, CompletionListener listener, Color initial, boolean allowClear, boolean allowAutomatic,
			boolean useHex, boolean compact, String batchId) {
		begin();
		Window owner = ownerOf(source, batchId);
		ColorChooserDialog dialog = owner instanceof Frame
				? new ColorChooserDialog((Frame) owner, this, title, source, listener, initial, allowClear, allowAutomatic, useHex, compact, batchId)
				: new ColorChooserDialog((Dialog) owner, this, title, source, listener, initial, allowClear, allowAutomatic, useHex, compact, batchId);
		String text = await(dialog, 0);
		colorAccepted = dialog.isAccepted();
		// The dialog reports accepted when it was left without a pick (cancel, close): no colour.
		return colorAccepted || GeneralUtil.isEmpty(text) ? null : GeneralUtil.parseColor(text);
	}

	/**
	 * Asks where to save: mode 1 opens, 2 saves (asking before overwriting), 3 picks a
	 * directory, and other modes save. The chooser starts in the directory of previous with
	 * fileName selected. Answers the path, or null when cancelled.
	 */
	public String nextName(int mode, String previous, String fileName, String filter, Component parent, String batchId) {
		begin();
		DialogView view;
		try {
			view = new FileChooser();
		}
		catch (Exception e) {
			view = new FileDialogChooser(ComponentUtils.getParentFrame(parent));
		}
		view.attach(parent, batchId);
		view.setIndex(mode);
		view.clear();
		if (previous != null) {
			File dir = new File(previous).getParentFile();
			if (dir != null) {
				view.append(dir.getAbsolutePath());
			}
		}
		if (fileName != null) {
			view.setTitle(fileName);
		}
		view.show();
		String dir = view.getText();
		String name = view.getTitle();
		view.finish();
		if (dir == null || name == null) {
			cancelled = true;
			result = 0;
			return null;
		}
		result = 1;
		return new File(dir, name).getAbsolutePath();
	}

	// ---------------------------------------------------------------- answers from the dialogs

	public void colorChosen(ColorChooserDialog dialog, String rgb) {
		answer(rgb);
	}

	public void onInputResult(InputDialog dialog, String text) {
		answer(text);
	}

	/**
	 * The selected pages, such as "1,3"; null when cancelled.
	 */
	public void onResult(SaveAllDialog dialog, String pages) {
		if (pages == null) {
			cancelled = true;
		}
		answer(pages);
	}

	/**
	 * The page range, such as "3-7".
	 */
	public void onRangeSelected(PrintRangeDialog dialog, String range) {
		answer(range);
	}

	/**
	 * The text of the last answer, or null.
	 */
	public String getAnswer() {
		return answer;
	}

	// ---------------------------------------------------------------- session

	public int getResult() {
		return result;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isColorAccepted() {
		return colorAccepted;
	}

	/**
	 * Closes the dialog that is open; the last answer stays.
	 */
	public void close() {
		ShutdownDialog dialog;
		synchronized (this) {
			dialog = current;
			current = null;
			finished();
		}
		if (dialog != null) {
			dialog.dispose();
		}
	}

	/**
	 * Closes the dialog that is open and forgets the last answer.
	 */
	public void reset() {
		close();
		begin();
		result = 0;
	}

	public void dispose() {
		reset();
	}

	private synchronized void begin() {
		answer = null;
		answered = false;
		cancelled = false;
	}

	private synchronized void answer(String text) {
		answer = text;
		answered = true;
		result = cancelled || text == null ? 0 : 1;
		finished();
	}

	/**
	 * The dialog answered or was closed: whoever waits for it goes on.
	 */
	private synchronized void finished() {
		closed = true;
		if (loop != null) {
			loop.exit();
		}
		notifyAll();
	}

	/**
	 * Whether the dialog is still to be waited for: it has neither answered nor closed, and it is
	 * shown or has still to be.
	 */
	private synchronized boolean isWaiting(ShutdownDialog dialog) {
		return !answered && !closed && current == dialog && (dialog.isVisible() || !shown);
	}

	/**
	 * Set while a dialog is shown and until it is closed again; a modeless dialog is shown from
	 * the event queue after showModal returns.
	 */
	private boolean shown = false;
	private boolean closed = false;

	/**
	 * The event loop the event thread runs while it waits for a dialog.
	 */
	private java.awt.SecondaryLoop loop = null;

	/**
	 * Shows the dialog and waits until it answers or is closed. On the event thread the events
	 * go on (the dialog shows and is used) while it waits.
	 */
	private String await(ShutdownDialog dialog, int closeSeconds) {
		java.awt.event.ComponentAdapter watch = new java.awt.event.ComponentAdapter() {
			public void componentShown(java.awt.event.ComponentEvent e) {
				synchronized (Overlay.this) {
					shown = true;
				}
			}

			public void componentHidden(java.awt.event.ComponentEvent e) {
				finished();
			}
		};
		java.awt.SecondaryLoop waiting = java.awt.EventQueue.isDispatchThread()
				? java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop() : null;
		synchronized (this) {
			current = dialog;
			shown = false;
			closed = false;
			loop = waiting;
		}
		dialog.addComponentListener(watch);
		dialog.showModal(closeSeconds);
		if (waiting != null && isWaiting(dialog)) {
			waiting.enter();
		}
		synchronized (this) {
			// a modal dialog is closed once showModal returns; a modeless one is shown and
			// answers later
			while (isWaiting(dialog)) {
				try {
					wait(200);
				}
				catch (InterruptedException e) {
					break;
				}
			}
			loop = null;
			if (current == dialog) {
				current = null;
			}
		}
		dialog.removeComponentListener(watch);
		if (!answered && dialog.isDisplayable()) {
			// closed by its time limit without an answer
			dialog.dispose();
		}
		return answer;
	}

	private MessageWindow create(Component parent, String title, boolean modal, String batchId) {
		begin();
		Window owner = ownerOf(parent, batchId);
		return owner instanceof Frame ? new MessageWindow(batchId, (Frame) owner, title, modal) : new MessageWindow(batchId, (Dialog) owner, title, modal);
	}

	private void open(MessageWindow window, int closeSeconds) {
		if (window.isModal()) {
			await(window, closeSeconds);
		}
		else {
			synchronized (this) {
				current = window;
			}
			window.showModal(0);
		}
	}

	private Window ownerOf(Component parent, String batchId) {
		return ComponentUtils.getParentWindowOrNewFrame(parent, batchId != null ? batchId : id);
	}

	/**
	 * A message or a question: the text and one or two buttons. The first button answers OK or
	 * yes, the second and closing the window answer no.
	 */
	class MessageWindow extends ShutdownDialog implements GraphicObject {
		private final TextArea textArea = new TextArea("", 8, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);

		MessageWindow(String logName, Frame owner, String title, boolean modal) {
			super(logName, owner, title, modal);
		}

		MessageWindow(String logName, Dialog owner, String title, boolean modal) {
			super(logName, owner, title, modal);
		}

		void build(String text, String okLabel, String noLabel) {
			textArea.setEditable(false);
			textArea.setText(text);
			Panel buttons = new Panel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(button(okLabel, "1"));
			if (noLabel != null) {
				buttons.add(button(noLabel, null));
			}
			setLayout(new BorderLayout());
			add("Center", textArea);
			add("South", buttons);
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					finish(null);
				}
			});
			pack();
		}

		private Button button(String label, final String value) {
			Button button = new Button(label);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					finish(value);
				}
			});
			return button;
		}

		/**
		 * Answers and closes.
		 */
		void finish(String value) {
			answer(value);
			setVisible(false);
			dispose();
		}

		public void setText(String text) {
			textArea.setText(text);
		}

		public String getText() {
			return textArea.getText();
		}

		public String getDialogName() {
			return "Message";
		}

		public void doDispose() {
			synchronized (Overlay.this) {
				if (current == this) {
					current = null;
				}
				Overlay.this.notifyAll();
			}
			removeAll();
			super.dispose();
		}
	}
}
