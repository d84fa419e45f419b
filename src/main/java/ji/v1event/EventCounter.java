package ji.v1event;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The shared key listener of the panels. While active it counts the key events it gets, hands
 * them to the listeners added for every key and to those added for the component the key came
 * from, and turns a pressed key found in the key map into an action command for the attached
 * document. Key names follow the key map's form, for example "P", "F7", "C-DOWN" or "S-C-P".
 */
public class EventCounter implements KeyListener {

	private final String name;
	private int count = 0;
	private boolean active = true;
	private Hashtable keyMap = null;
	private Component document = null;
	private final Vector listeners = new Vector ();
	/** Component to the Vector of its key listeners. */
	private final Hashtable componentListeners = new Hashtable ();
	/** Component to the Vector of the key codes it handles itself, which the key map skips. */
	private final Hashtable componentCodes = new Hashtable ();

	public EventCounter (String name) {
		this.name = name;
	}

	public synchronized void setKeyMap (Hashtable keyMap) {
		this.keyMap = keyMap;
	}

	public synchronized void setActive (boolean active) {
		this.active = active;
	}

	public synchronized void attachTo (Component document) {
		this.document = document;
	}

	public synchronized void addListener (KeyListener listener) {
		if (!listeners.contains (listener))
			listeners.addElement (listener);
	}

	public synchronized void addListenerTo (KeyListener listener, Component component) {
		Vector list = (Vector) componentListeners.get (component);
		if (list == null) {
			list = new Vector ();
			componentListeners.put (component, list);
		}
		if (!list.contains (listener))
			list.addElement (listener);
	}

	public synchronized void addKeyCode (int code, Component component) {
		Vector codes = (Vector) componentCodes.get (component);
		if (codes == null) {
			codes = new Vector ();
			componentCodes.put (component, codes);
		}
		if (!codes.contains (Integer.valueOf (code)))
			codes.addElement (Integer.valueOf (code));
	}

	public synchronized void removeKeyCode (int code, Component component) {
		Vector codes = (Vector) componentCodes.get (component);
		if (codes != null)
			codes.removeElement (Integer.valueOf (code));
	}

	/**
	 * The number of key events counted since the last clear.
	 */
	public synchronized int getCount () {
		return count;
	}

	public synchronized void clear () {
		count = 0;
	}

	public void keyPressed (KeyEvent e) {
		handle (e);
	}

	public void keyReleased (KeyEvent e) {
		handle (e);
	}

	public void keyTyped (KeyEvent e) {
		handle (e);
	}

	private void handle (KeyEvent e) {
		Vector targets = new Vector ();
		String command = null;
		ActionListener receiver = null;
		synchronized (this) {
			if (!active)
				return;
			count++;
			targets.addAll (listeners);
			Vector own = (Vector) componentListeners.get (e.getComponent ());
			if (own != null)
				targets.addAll (own);
			Vector codes = (Vector) componentCodes.get (e.getComponent ());
			boolean kept = codes != null && codes.contains (Integer.valueOf (e.getKeyCode ()));
			if (e.getID () == KeyEvent.KEY_PRESSED && keyMap != null && document instanceof ActionListener && !kept
					&& isWithinDocument (e.getComponent ())) {
				String key = keyName (e);
				Object bound = key != null ? keyMap.get (key) : null;
				if (bound != null) {
					command = bound.toString ();
					receiver = (ActionListener) document;
					// The command is the key's use: the component's own key handling skips it.
					e.consume ();
				}
			}
		}
		for (int i = 0; i < targets.size () && !e.isConsumed (); i++) {
			KeyListener l = (KeyListener) targets.elementAt (i);
			if (e.getID () == KeyEvent.KEY_PRESSED)
				l.keyPressed (e);
			else if (e.getID () == KeyEvent.KEY_RELEASED)
				l.keyReleased (e);
			else
				l.keyTyped (e);
		}
		if (receiver != null) {
			final ActionListener target = receiver;
			final ActionEvent action = new ActionEvent (document, ActionEvent.ACTION_PERFORMED, command);
			// On the event thread the command runs after the key's own events (the typed key), so
			// a dialog it opens does not get them.
			if (java.awt.EventQueue.isDispatchThread ())
				java.awt.EventQueue.invokeLater (new Runnable () {
					public void run () {
						target.actionPerformed (action);
					}
				});
			else
				target.actionPerformed (action);
		}
	}

	/**
	 * Whether the component is the attached document or lies in it: keys typed elsewhere (in a
	 * dialog's text field) or into a text field (the search box) are no commands.
	 */
	private boolean isWithinDocument (Component c) {
		if (c instanceof java.awt.TextComponent)
			return false;
		for (; c != null; c = c.getParent ())
			if (c == document)
				return true;
		return false;
	}

	/**
	 * The key map name of a key event: "S-" for shift and "C-" for control, then the key. Null
	 * for a key the key map cannot name.
	 */
	static String keyName (KeyEvent e) {
		String key;
		int code = e.getKeyCode ();
		if (code >= KeyEvent.VK_A && code <= KeyEvent.VK_Z)
			key = String.valueOf ((char) code);
		else if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12)
			key = "F" + (code - KeyEvent.VK_F1 + 1);
		else {
			switch (code) {
				case KeyEvent.VK_ADD: key = "ADD"; break;
				case KeyEvent.VK_SUBTRACT: key = "SUB"; break;
				case KeyEvent.VK_EQUALS: key = "EQUALS"; break;
				case KeyEvent.VK_MINUS: key = "DASH"; break;
				case KeyEvent.VK_PAGE_UP: key = "PAGEUP"; break;
				case KeyEvent.VK_PAGE_DOWN: key = "PAGEDOWN"; break;
				case KeyEvent.VK_HOME: key = "HOME"; break;
				case KeyEvent.VK_END: key = "END"; break;
				case KeyEvent.VK_LEFT: key = "LEFT"; break;
				case KeyEvent.VK_RIGHT: key = "RIGHT"; break;
				case KeyEvent.VK_UP: key = "UP"; break;
				case KeyEvent.VK_DOWN: key = "DOWN"; break;
				case KeyEvent.VK_ESCAPE: key = "ESCAPE"; break;
				default: return null;
			}
		}
		if (e.isControlDown ())
			key = "C-" + key;
		if (e.isShiftDown ())
			key = "S-" + key;
		return key;
	}
}
