package app.graphic;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import ji.applet.support.AppletLog;
import version.res.Messages;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PlatformInfo;
import ji.v1base.BasePanel;
import ji.v1base.ShutdownDialog;

/**
 * Modal dialog asking for a from and a to value. On an accepted close it passes them to the
 * Overlay listener as one string joined by a dash.
 */
public class PrintRangeDialog extends ShutdownDialog {
	private static int defaultColumns = 20;
	private Button okButton;
	private Button cancelButton;
	private boolean confirmed;
	private boolean active = true;
	private Panel buttonPanel = new Panel(); // sub-panels
	private PrintRangeDialog.RangePanel rangePanel;
	private Overlay listener = null;
	private String helpTopic = null;

	/**
	 * Constructor.
	 */
	public PrintRangeDialog(
		Frame owner,
		Overlay listener,
		String title,
		String fromText,
		String toText,
		String rangeText,
		String fromTitle,
		String toTitle,
		String helpTopic,
		int columns,
		String logName) {
		// Construct
		super(logName, owner, title, true);

		// Both constructors differ only in the owner type; all layout and listener setup lives in
		// initialize.
		initialize(
			owner,
			listener,
			title,
			fromText,
			toText,
			rangeText,
			fromTitle,
			toTitle,
			helpTopic,
			columns,
			logName);
	}

	public PrintRangeDialog(
		Dialog owner,
		Overlay listener,
		String title,
		String fromText,
		String toText,
		String rangeText,
		String fromTitle,
		String toTitle,
		String helpTopic,
		int columns,
		String logName) {
		// Construct
		super(logName, owner, title, true);

		initialize(
			owner,
			listener,
			title,
			fromText,
			toText,
			rangeText,
			fromTitle,
			toTitle,
			helpTopic,
			columns,
			logName);
	}

	/**
	 * Initialization routine.
	 */
	public void initialize(
		Component owner,
		Overlay listener,
		String title,
		String fromText,
		String toText,
		String rangeText,
		String fromTitle,
		String toTitle,
		String helpTopic,
		int columns,
		String logName) {
		// Store the names used for logging and error messages
		this.logName = logName;
		this.helpTopic = helpTopic;

		// Keys stay disabled while the dialog is up and are enabled again only when close()
		// accepts the range.
		GeneralUtil.setKeysEnabled(false);
		Environment.registerPanel(owner, logName);

		// Respond to operations on the dialog
		this.listener = listener;
		okButton = new Button(Messages.getMessage(232, logName));
		cancelButton =
			new Button(Messages.getMessage(235, logName));

		Environment.registerPanel(okButton, logName);
		Environment.registerPanel(cancelButton, logName);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// Set up for laying out text field
		setLayout(new BorderLayout());
		// rangePanel and both buttons must exist before the overriding setBackground runs, since
		// it touches all of them.
		add(
			"North",
			rangePanel =
				new RangePanel(
					this,
					fromText,
					toText,
					rangeText,
					fromTitle,
					toTitle,
					columns));
		add("Center", buttonPanel);
		// pack() comes before centerOnScreen, which sizes the window from getSize().
		pack();

		// Add a window-close listener
		addWindowListener(new CloseListener());

		// Listen for the OK and Cancel buttons
		okButton.addActionListener(new OkListener());
		cancelButton.addActionListener(new CancelListener());

		// Set it just to the right size, and place it on the screen.
		centerOnScreen();

		// This dialog is not resizeable
		setResizable(false);
		setBackground(Environment.getTheme(logName).getBackgroundColor());
	}

	/**
	 * Places this dialog in the middle of the screen.
	 */
	private void centerOnScreen() {
		// Retrieve default screen dimensions and size
		Dimension dim = getSize();

		// Leave a little extra room, more on MacOS
		dim.height += 5;
		// Example: packed at 300x100 on a 1280x800 screen, the window becomes 300x105 at x 490, or
		// on MacOS 330x105 at x 475, with y 347 after integer division.
		if (PlatformInfo.isMacOs(logName))
			dim.width += 30;

		// Place it in the middle of the screen.
		Dimension screenDim = getToolkit().getScreenSize();
		setBounds(
			(screenDim.width - dim.width) / 2,
			(screenDim.height - dim.height) / 2,
			dim.width,
			dim.height);
	}

	/**
	 * Show the dialog.
	 */
	@Override
	public void show() {
		setBackground(Environment.getTheme(logName).getBackgroundColor());
		super.showModal(0);
		if (Environment.isEmbedded())
			Environment.requestFocusSafely(rangePanel.getFromField());
	}

	/**
	 * Returns the flag set by the last button, field or window action.
	 */
	public boolean isConfirmed() {
		// True after Cancel, window close, OK with both fields empty, or Enter with a field empty.
		// It does not mean the range was accepted.
		return confirmed;
	}

	/**
	 * Set repaint color for this dialog and its sub-parts
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		rangePanel.getFromField().setBackground(color);
		rangePanel.getToField().setBackground(color);
		rangePanel.setBackground(color);
		buttonPanel.setBackground(color);
		okButton.setBackground(color);
		cancelButton.setBackground(color);
	}

	/**
	 * Dismiss the dialog, and confirm the user operation.
	 */
	public void confirm() {
		confirmed = true;
		close(true);
	}

	/**
	 * Closes the dialog if the range is acceptable, otherwise shows an
	 * error.
	 */
	private void close(boolean ok) {
		AppletLog.trace(logName, "Requesting close of print range");
		// Does nothing once hidden, so repeated events after closing are ignored.
		if (isVisible()) {
			active = false;

			// Check for valid range
			String start = rangePanel.getFromField().getText();
			String end = rangePanel.getToField().getText();
			boolean valid = ok;
			// A false request is accepted only if neither field contains a dash. For example, 3 and 7
			// pass, but 1-2 and 7 are refused and the dialog stays open, with an error shown
			// only if a help topic is set.
			if (!valid && ((start.indexOf("-") == -1) && (end.indexOf("-") == -1)))
				valid = true;

			// Hide if valid
			if (valid) {
				GeneralUtil.setKeysEnabled(true);
				if (listener != null) {
					try {
						// Cancel and window close pass true as well, so the listener also gets the
						// field text for them, e.g. 3-7. Listener exceptions are dropped so the
						// dialog still hides.
						listener.onRangeSelected(
							this,
							rangePanel.getFromField().getText()
							+ "-"
							+ rangePanel.getToField().getText());
					} catch (Exception exc) {
					}
				}
				hide();
			} else {
				// Error out if the parms are bad
				if (helpTopic != null)
					MessageDialogs.showError(helpTopic, null, logName);
			}
		}
	}

	/**
	 * [OVERRIDDEN] Disposes the dialog.
	 */
	@Override
	public void doDispose() {
		super.dispose();
	}

	/**
	 * [OVERRIDDEN] Returns the name of this dialog.
	 */
	@Override
	public String getDialogName() {
		return "PrintRange";
	}

	/**
	 * This just shows the labels and the two text fields.
	 */
	class RangePanel extends BasePanel {
		// The two text fields
		private TextField fromField;
		private TextField toField;
		// The owning dialog
		private PrintRangeDialog owner;
		private Label fromLabel = null;
		private Label toLabel = null;
		private Label rangeLabel = null;

		/**
		 * Builds the labels and the two range fields.
		 */
		public RangePanel(
			PrintRangeDialog owner,
			String fromText,
			String toText,
			String rangeText,
			String from,
			String to,
			int columns) {
			// Super
			super(owner.getLogName());
			this.owner = owner;
			setDecorationType(0);

			// Construct sub/super-parts
			fromLabel = new Label(fromText);
			toLabel = new Label(toText);
			rangeLabel = new Label("      " + rangeText);
			add(fromLabel);
			add(toLabel);
			// An empty from field is three times the columns value wide, e.g. 60 for 20, while an
			// empty to field stays at 20. Zero columns lets TextField pick its default size.
			if (from != null) {
				if (columns != 0)
					add(fromField = new TextField(from, columns));
				else
					add(fromField = new TextField(from));
			}
			else {
				if (columns != 0)
					add(fromField = new TextField(3 * columns));
				else
					add(fromField = new TextField());
			}
			add(rangeLabel);
			if (to != null) {
				if (columns != 0)
					add(toField = new TextField(to, columns));
				else
					add(toField = new TextField(to));
			}
			else {
				if (columns != 0)
					add(toField = new TextField(columns));
				else
					add(toField = new TextField());
			}

			// Listen for "return/enter" actions
			fromField.setFont(new Font("TimesRoman", Font.PLAIN, 14));
			fromField.addActionListener(new FieldListener());

			toField.setFont(new Font("TimesRoman", Font.PLAIN, 14));
			toField.addActionListener(new FieldListener());
			if (Environment.isEmbedded())
				Environment.requestFocusSafely(fromField);
		}

		/**
		 * Get text field on the left
		 */
		public TextField getFromField() {
			return fromField;
		}

		/**
		 * Get text field on the right
		 */
		public TextField getToField() {
			return toField;
		}

		/**
		 * Fixed insets around the panel
		 */
		@Override
		public Insets getInsets() {
			return new Insets(5, 5, 5, 5);
		}

		/**
		 * Respond to change of color scheme
		 */
		@Override
		public void setBackground(Color color) {
			super.setBackground(color);
			// Exceptions are swallowed, so a color change never fails even when the fields and
			// labels are not yet assigned.
			try {
				fromField.setBackground(color);
				toField.setBackground(color);
				fromLabel.setBackground(color);
				toLabel.setBackground(color);
				rangeLabel.setBackground(color);
			} catch (Exception exc) {
			}
		}

		/**
		 * This responds to the 'return' button being pressed in a text
		 * field.
		 */
		class FieldListener implements ActionListener {
			/**
			 * Notify the owner that the field was accepted.
			 */
			public void actionPerformed(ActionEvent event) {
				// Enter with both fields filled asks for a checked close. With either field empty
				// the close is accepted at once.
				if ((rangePanel.getFromField().getText().length() != 0)
					&& (rangePanel.getToField().getText().length() != 0))
					confirmed = false;
				else
					confirmed = true;
				close(confirmed);
			}
		}
	}

	/**
	 * This listens for the user closing the window.
	 */
	class CloseListener extends WindowAdapter {
		/**
		 * Just dismisses the dialog.
		 */
		@Override
		public void windowClosing(WindowEvent event) {
			// Window close always passes the check, so the listener is still given the current
			// field text.
			confirmed = true;
			close(confirmed);
		}
	}

	/**
	 * This handles a press of the 'Cancel' button on the dialog.
	 */
	class CancelListener implements ActionListener {
		/**
		 * Dismisses the dialog.
		 */
		public void actionPerformed(ActionEvent event) {
			confirmed = true;
			close(confirmed);
		}
	}

	/**
	 * This handles a press of the 'OK' button on the dialog.
	 */
	class OkListener implements ActionListener {
		/**
		 * Flags whether both fields are empty, and tries to dismiss the
		 * dialog.
		 */
		public void actionPerformed(ActionEvent event) {
			// OK skips the dash check only when both fields are empty; otherwise the range is
			// checked.
			if ((rangePanel.getFromField().getText().length() == 0)
				&& (rangePanel.getToField().getText().length() == 0))
				confirmed = true;
			else
				confirmed = false;
			close(confirmed);
		}
	}

} // class
