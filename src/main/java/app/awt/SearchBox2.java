/*
 * A search field made of an AWT TextField plus two Button2 buttons, one that submits and one that
 * opens a menu, laid out with BorderLayouts. Keystrokes, button presses and focus changes are
 * turned into ClickEvents and sent to the registered ClickListeners in registration order. Focus
 * changes also switch the global keyboard handling through GeneralUtil.setKeysEnabled. It
 * implements TextSource, and dispose unhooks every listener and button and restores key handling
 * if the field still held focus.
 */
package app.awt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import app.document.DocumentViewer;
import app.graphic.StyledBorder;
import version.res.Messages;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.SyncBoolean;
import ji.v1event.ClickEvent;
import ji.v1event.ClickListener;
import ji.v1event.MouseEventDispatcher;
import ji.v1event.TextSource;

import valritor.logging.jiLogManager;

public class SearchBox2 extends Container implements FocusListener, ActionListener, TextSource {

	private TextField textField = new TextField();
	private MouseEventDispatcher textController;
	private SearchIconButton searchButton;
	private SearchMenuButton menuButton;
	Panel mainPanel = new Panel();
	Panel buttonPanel = new Panel();
	private DocumentViewer document;
	KeyHandler keyHandler;

	/**
	 * Logging and theme key, which also keys the messages and the buttons.
	 */
	String key;
	/**
	 * Registered ClickListeners; dispose sets this to null, after which adding and firing do
	 * nothing.
	 */
	java.util.Vector listeners = new java.util.Vector();
	/**
	 * Tracks whether the text field holds focus, so dispose knows whether it must turn global keys
	 * back on.
	 */
	private SyncBoolean focusFlag = new SyncBoolean(true, false);

	/**
	 * The text field gets this box as its focus listener and a KeyHandler for keys. The search
	 * button sits in the centre of buttonPanel with the menu button to its east, and buttonPanel
	 * sits east of the text field in mainPanel.
	 */
	public SearchBox2(String segment, DocumentViewer document, boolean fixedWidth) {
		this.key = segment;
		keyHandler = new KeyHandler(this);
		keyHandler.key = key;
		this.document = document;
		searchButton = new SearchIconButton(segment, 1335, document);
		searchButton.addButtonListener(this);
		textField.addFocusListener(this);
		textField.addKeyListener(keyHandler);
		textController = new MouseEventDispatcher(segment, textField, this);
		textController.setCanvas(document.getCanvas());
		menuButton = new SearchMenuButton(segment, 1340, document);
		menuButton.addButtonListener(this);

		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(searchButton, BorderLayout.CENTER);
		buttonPanel.add(menuButton, BorderLayout.EAST);

		this.setLayout(new BorderLayout());
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(textField, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.EAST);
		add(mainPanel, BorderLayout.CENTER);
	}

	public void setVisible(boolean value) {
		super.setVisible(value);
		mainPanel.setVisible(value);
		// Repaints the field and the panel when the box is shown, so they redraw at once.
		if (value) {
			if (textField != null)
				textField.repaint();
			mainPanel.repaint();
		}
	}

	public java.awt.Dimension getPreferredSize() {
		// Takes the width from the text field but fixes the height at 23 pixels.
		java.awt.Dimension preferred = textField.getPreferredSize();
		preferred.height = 23;
		return preferred;
	}

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		mainPanel.setBounds(0, 0, width, height);
		// Example: width 200, search button 22 wide, menu button 15 wide. The text field gets 163
		// pixels and buttonPanel goes to x=163 with width 37; the button widths come from their
		// current bounds, which can still be zero before the first layout.
		Rectangle searchBounds = new Rectangle(0, 0, 0, 0);
		Rectangle menuBounds = searchBounds;
		if (searchButton != null) {
			searchBounds = searchButton.getBounds();
		}
		if (menuButton != null) {
			menuBounds = menuButton.getBounds();
		}
		if (textField != null) {
			int textWidth = width - (searchBounds.width + menuBounds.width);
			textField.setBounds(0, 0, textWidth, height);
		}
		Rectangle buttonBounds = buttonPanel.getBounds();
		buttonBounds.width = searchBounds.width + menuBounds.width;
		buttonBounds.height = searchBounds.height;
		buttonBounds.x = width - buttonBounds.width;
		buttonPanel.setBounds(buttonBounds);

		if (searchButton != null) {
			searchButton.setBounds(searchBounds);
		}

		if (menuButton != null) {
			// Puts the menu button just right of the search button, in buttonPanel coordinates.
			menuBounds.x = searchBounds.x + searchBounds.width;
			menuButton.setBounds(menuBounds);
		}
	}

	public void setText(String text) {
		if (textField != null)
			textField.setText(text);
	}

	public void reset() {
		if (textField != null)
			textField.setText(null);
	}

	public void startTextUpdate() {
		// Moves the caret to the end of the current text, then runs Environment.updateComponent on
		// the field in a new LoggingThread.
		if (textField != null) {
		  LoggingThread loggingThread = new LoggingThread(key, new SearchBox2.ComponentUpdater(textField));
		  textField.setCaretPosition(getText2().length());
		  loggingThread.start();
		}
	}

	/**
	 * Returns the typed text, whereas getText returns the TextSource message.
	 */
	public String getText2() {
		if (textField != null)
			return textField.getText();
		return null;
	}

	public void dispose() {
		// If the field still had focus, focusLost will not re-enable keys after teardown, so this
		// step does it here.
		if (focusFlag.getValue())
			GeneralUtil.setKeysEnabled(true);
		if (mainPanel != null) {
			mainPanel.remove(textField);
			this.remove(mainPanel);
			mainPanel = null;
		}
		if (textField != null) {
			textField.removeFocusListener(this);
			textField.removeKeyListener(keyHandler);
		}
		if (keyHandler != null) {
			keyHandler.release();
			keyHandler = null;
		}
		if (listeners != null) {
			listeners.removeAllElements();
			listeners = null;
		}
		if (searchButton != null) {
			searchButton.removeButtonListener(this);
			searchButton.release();
			searchButton = null;
		}
		if (menuButton != null) {
			menuButton.removeButtonListener(this);
			menuButton.release();
			menuButton = null;
		}
	}

	/*
	 * Focus listener methods
	 *
	 */

	/**
	 * Called when the text field gains focus
	 */
	public void focusGained(FocusEvent event) {
		// Global key handling is switched off while the field has focus so typing stays in the
		// field, and switched back on when focus is lost.
		focusFlag.setValue(true);
		GeneralUtil.setKeysEnabled(false);
	}

	/**
	 * Called when the text field loses focus
	 */
	public void focusLost(FocusEvent event) {
		focusFlag.setValue(false);
		GeneralUtil.setKeysEnabled(true);
	}

	/*
	 * Internal event handler methods
	 *
	 */

	/**
	 * Register for text events
	 */
	public void addListener(ClickListener listener) {
		// Ignores duplicates and ignores any call after dispose.
		if (listeners != null && !listeners.contains(listener))
			listeners.addElement(listener);
	}

	/**
	 * Behavior for click on button
	 */
	public void actionPerformed(ActionEvent event) {
		// The menu button sends an event with code 4 and its screen location. The search button
		// sends the current text even when it is empty, unlike Enter. Events from any other source
		// leave cevent null, and fireEvent then skips them.
		ClickEvent cevent = null;
		if (event.getSource() == menuButton) {
			cevent = new ClickEvent(this, 4, menuButton.getLocationOnScreen());
		} else if (event.getSource() == searchButton) {
			String text = (textField != null ? textField.getText() : null);
			cevent = new ClickEvent(this, text);
		}
		fireEvent(cevent);
	}

	/**
	 * Pass the specified click event to the listeners.
	 */
	private void fireEvent(ClickEvent cevent) {
		// Listeners are called synchronously in the order they were added.
		if (cevent != null && listeners != null)
			for (int i = 0; i < listeners.size(); i++)
				((ClickListener) listeners.elementAt(i)).onClick(cevent);
	}

	/**
	 * Get text for TextSource interface.  If disabled, should return null.
	 */
	public String getText() {
		// Returns the message only while the document has search enabled, otherwise null.
		if (document.isSearchEnabled())
			return Messages.getString(1817, key);
		return null;
	}

	/**
	 * Internal class which handles user keystroke events
	 */
	class KeyHandler implements KeyListener {
		/**
		 * Shadows the outer key; the SearchBox2 constructor assigns it right after creating this
		 * handler.
		 */
		String key;
		SearchBox2 owner;

		public KeyHandler(SearchBox2 owner) {
			this.owner = owner;
		}

		/**
		 * Enter submits, Escape clears, and Up and Down fire arrow events with true on press. All
		 * four keys are consumed. Exceptions here are logged.
		 */
		public void keyPressed(KeyEvent event) {
			if (textField != null) {
				try {
					if (event.getKeyCode() == KeyEvent.VK_ENTER) {
						// Enter with empty text fires nothing but is still consumed.
						if (textField != null && !GeneralUtil.isEmpty(textField.getText()))
							fireEvent(new ClickEvent(owner, textField.getText()));
						event.consume();
					} else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
						if (textField != null)
							textField.setText(null);
						event.consume();
					} else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
						fireEvent(new ClickEvent(owner, 2, true));
						event.consume();
					} else if (event.getKeyCode() == KeyEvent.VK_UP) {
						fireEvent(new ClickEvent(owner, 3, true));
						event.consume();
					}
				} catch (Exception error) {
					jiLogManager.logTraceStackTrace(key, error);
				}
			}
		}

		/**
		 * Sends the release half of the Up/Down pairs with codes 3 and 2 and false, so listeners
		 * can tell press from release.
		 */
		public void keyReleased(KeyEvent event) {
			try {
				if (event.getKeyCode() == KeyEvent.VK_DOWN) {
					fireEvent(new ClickEvent(owner, 2, false));
					event.consume();
				} else if (event.getKeyCode() == KeyEvent.VK_UP) {
					fireEvent(new ClickEvent(owner, 3, false));
					event.consume();
				}
			} catch (Exception error) {
				jiLogManager.logTraceStackTrace(key, error);
			}
		}

		public void keyTyped(KeyEvent event) {}

		/**
		 * Does nothing; dispose calls it before dropping the handler.
		 */
		public void release() {

		}
	};

	class SearchIconButton extends Button2 {
		private StyledBorder painter = new StyledBorder();
		private String searchKey;

		public SearchIconButton(String segment, int id, DocumentViewer doc) {
			super("searchbutton", segment, id, doc);
			searchKey = segment;
		}

		public java.awt.Dimension getPreferredSize() {
			// Fixed 22 by 20 pixels; paintIcon still sizes the icon from the actual size it is
			// given.
			return new java.awt.Dimension(22, 20);
		}

		public void paint(Graphics g) {
			super.paint(g);
		}

		public void setBounds(Rectangle rectangle) {
			super.setBounds(rectangle);
		}

		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
		}

		private Image paintIcon(Color c1, Color c2, boolean outside) {
			// Returns no image when the height is below 1.
			int width = getSize().width;
			int height = getSize().height;
			if (height < 1)
				return null;

			Image img = createBuffer(width, height);
			Graphics g = img.getGraphics();
			//enable antialiasing
			int w = width, h = height;
			ComponentUtils.enableAntialiasing(g, searchKey);
			if (GeneralUtil.isNetscape()) {
				g.setColor(Environment.getBackgroundColor());
				g.fillRect(0, 0, w, h);
			}

			//Setup the circular portion of the search icon
			int shift = w / 4;
			int diameter = w - 2 * shift;
			int x = shift + 1;
			int y = 0 + (h - diameter) / 2 - 2;

			//Setup the handle portion of the search icon
			int x1 = x + diameter / 2;
			int y1 = y + diameter / 2;
			int x2 = shift - 1;
			int y2 = h - 4;

			//Draw the search icon
			g.setColor(Color.black);
			g.drawLine(x1, y1, x2, y2);
			g.drawLine(x1, y1 - 1, x2, y2 - 1);
			g.setColor(Color.black);
			g.fillOval(x, y, diameter, diameter);
			g.setColor(Color.lightGray);
			g.fillOval(x + 2, y + 2, diameter - 4, diameter - 4);
			g.dispose();

			return withBackground(img, Environment.getBackgroundColor());
		}

		@Override
		protected Image createButtonImage() {
			// Builds the image from this button's own size each time Button2 asks for it.
			return paintIcon(Environment.getTheme(searchKey).getNamedColor(searchKey), Environment.getTheme(searchKey).getSecondaryColor(), true);
		}
	};

	class SearchMenuButton extends Button2 {
		public SearchMenuButton(String segment, int id, DocumentViewer doc) {
			super("searchmenubutton", segment, id, doc);
		}

		public java.awt.Dimension getPreferredSize() {
			// Keeps the inherited height but narrows the button to 15 pixels.
			java.awt.Dimension d = super.getPreferredSize();
			d.width = 15;
			return d;
		}

		@Override
		protected Image createButtonImage() {
			// Uses the enclosing box's key for the theme colours and passes a 180 rotation to
			// Button2.rotateImage.
			return rotateImage(
				Environment.getTheme(key).getNamedColor(key),
				Environment.getTheme(key).getSecondaryColor(),
				180,
				false,
				true);
		}
	};

	/**
	 * The Runnable that startTextUpdate runs on its LoggingThread for the text field.
	 */
	private class ComponentUpdater implements Runnable {
		private Component component;

		ComponentUpdater(Component component) {
			this.component = component;
		}

		public void run() {
			Environment.updateComponent(component);
		}
	}
}
