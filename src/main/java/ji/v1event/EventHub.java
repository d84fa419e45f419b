/*
 * Hands mouse and mouse-motion events on to listeners added to this hub, so a component adds the
 * hub once and each callback passes the event to every listener of the matching kind, in the order
 * added. The two kinds keep separate lists, so a listener of both kinds must be added once to
 * each.
 */
package ji.v1event;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * One mouse and mouse-motion listener to add to many components; it hands each event on to the
 * listeners added to it.
 */
public class EventHub implements MouseListener, MouseMotionListener {

	/**
	 * Each list holds a listener at most once, in the order it was added.
	 */
	private final Vector mouseListeners = new Vector ();
	private final Vector motionListeners = new Vector ();

	public void add (MouseListener l) {
		// The contains check and the add run under one lock on the list, so two threads adding the
		// same listener leave it listed once.
		synchronized (mouseListeners) {
			if (!mouseListeners.contains (l))
				mouseListeners.addElement (l);
		}
	}

	public void remove (MouseListener l) {
		mouseListeners.removeElement (l);
	}

	public void add (MouseMotionListener l) {
		synchronized (motionListeners) {
			if (!motionListeners.contains (l))
				motionListeners.addElement (l);
		}
	}

	public void remove (MouseMotionListener l) {
		motionListeners.removeElement (l);
	}

	/**
	 * A copy taken at the moment of the event, so a listener that adds or removes listeners while
	 * the event is handed on changes the lists only for later events.
	 */
	private Object[] mouse () {
		return mouseListeners.toArray ();
	}

	private Object[] motion () {
		return motionListeners.toArray ();
	}

	public void mouseClicked (MouseEvent e) {
		Object[] l = mouse ();
		for (int i = 0; i < l.length; i++)
			((MouseListener) l[i]).mouseClicked (e);
	}

	public void mousePressed (MouseEvent e) {
		Object[] l = mouse ();
		for (int i = 0; i < l.length; i++)
			((MouseListener) l[i]).mousePressed (e);
	}

	public void mouseReleased (MouseEvent e) {
		Object[] l = mouse ();
		for (int i = 0; i < l.length; i++)
			((MouseListener) l[i]).mouseReleased (e);
	}

	public void mouseEntered (MouseEvent e) {
		Object[] l = mouse ();
		for (int i = 0; i < l.length; i++)
			((MouseListener) l[i]).mouseEntered (e);
	}

	public void mouseExited (MouseEvent e) {
		Object[] l = mouse ();
		for (int i = 0; i < l.length; i++)
			((MouseListener) l[i]).mouseExited (e);
	}

	public void mouseDragged (MouseEvent e) {
		Object[] l = motion ();
		for (int i = 0; i < l.length; i++)
			((MouseMotionListener) l[i]).mouseDragged (e);
	}

	public void mouseMoved (MouseEvent e) {
		Object[] l = motion ();
		for (int i = 0; i < l.length; i++)
			((MouseMotionListener) l[i]).mouseMoved (e);
	}
}
