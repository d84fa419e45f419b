package ji.v1event;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * One hook for the key events of every component: once installed it takes each key event from
 * the toolkit and hands it to its key listener.
 */
public class KeyEventHook implements AWTEventListener {

	private KeyListener keyListener = null;
	private Toolkit toolkit = null;

	public void setKeyListener (KeyListener keyListener) {
		this.keyListener = keyListener;
	}

	/**
	 * Hooks into the toolkit of the component; a second install while installed does nothing.
	 */
	public synchronized void install (Component component) {
		if (toolkit != null)
			return;
		toolkit = component.getToolkit ();
		toolkit.addAWTEventListener (this, AWTEvent.KEY_EVENT_MASK);
	}

	public synchronized void uninstall () {
		if (toolkit != null) {
			toolkit.removeAWTEventListener (this);
			toolkit = null;
		}
	}

	public void dispose () {
		uninstall ();
		keyListener = null;
	}

	public void eventDispatched (AWTEvent event) {
		KeyListener l = keyListener;
		if (l == null || !(event instanceof KeyEvent))
			return;
		KeyEvent e = (KeyEvent) event;
		if (e.getID () == KeyEvent.KEY_PRESSED)
			l.keyPressed (e);
		else if (e.getID () == KeyEvent.KEY_RELEASED)
			l.keyReleased (e);
		else if (e.getID () == KeyEvent.KEY_TYPED)
			l.keyTyped (e);
	}
}
