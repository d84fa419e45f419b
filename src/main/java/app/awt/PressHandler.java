package app.awt;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The mouse handling of a drawn button: pressed while the mouse is down on it, and a click when
 * it is released over the enabled button. The button repaints on each change and asks isPressed
 * when it paints.
 */
public class PressHandler extends MouseAdapter {
	private final Component button;
	private final Runnable onClick;
	private boolean pressed = false;

	public PressHandler(Component button, Runnable onClick) {
		this.button = button;
		this.onClick = onClick;
		button.addMouseListener(this);
	}

	public boolean isPressed() {
		return pressed;
	}

	/**
	 * Stops listening to the button; it sends no click afterwards.
	 */
	public void detach() {
		button.removeMouseListener(this);
		pressed = false;
	}

	public void mousePressed(MouseEvent e) {
		setPressed(true);
	}

	public void mouseReleased(MouseEvent e) {
		boolean click = pressed && button.contains(e.getX(), e.getY());
		setPressed(false);
		if (click && button.isEnabled()) onClick.run();
	}

	public void mouseExited(MouseEvent e) {
		if (pressed) setPressed(false);
	}

	private void setPressed(boolean on) {
		pressed = on;
		button.repaint();
	}
}
