package ji.v1base;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import app.util.Environment;

/**
 * A panel that paints itself through paintComponent: its background, then a frame borderWidth
 * pixels wide in the theme's shadow colour, then its children. It listens to its own keys until
 * the key manager takes them over (detachKeyListener).
 */
public class JiPanel extends Panel implements KeyListener {

	protected String name;

	private int borderWidth = 1;

	private boolean keyListening = false;

	private boolean released = false;

	public JiPanel(String name) {
		this.name = name;
		addKeyListener(this);
		keyListening = true;
	}

	public void setBorderWidth(int width) {
		borderWidth = Math.max(0, width);
		repaint();
	}

	/**
	 * Whether paint goes through paintComponent; subclasses that draw on top of the panel's own
	 * painting rely on it.
	 */
	public boolean usesNativePaint() {
		return true;
	}

	/**
	 * Fills the background and draws the frame.
	 */
	public void paintComponent(Graphics g) {
		Dimension d = getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, d.width, d.height);
		if (borderWidth > 0) {
			Color shadow = null;
			try {
				shadow = Environment.getTheme(name).getShadowColor();
			} catch (Exception e) {
			}
			g.setColor(shadow != null ? shadow : Color.gray);
			for (int i = 0; i < borderWidth; i++) {
				g.drawRect(i, i, d.width - 1 - 2 * i, d.height - 1 - 2 * i);
			}
		}
	}

	public void paint(Graphics g) {
		if (usesNativePaint()) paintComponent(g);
		super.paint(g);
	}

	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * The tip text for the context; a plain panel has none.
	 */
	public String getText(String context) {
		return null;
	}

	/**
	 * Stops the panel listening to its own keys, once the key manager delivers them.
	 */
	public void detachKeyListener() {
		if (keyListening) {
			removeKeyListener(this);
			keyListening = false;
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * Detaches the panel's listeners; called once when the panel is no longer used.
	 */
	public void release() {
		if (!released) {
			released = true;
			detachKeyListener();
		}
	}
}
