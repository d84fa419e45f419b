/*
 * Turns each wheel turn on a registered receiver into a PanelEvent with the event's source and
 * wheel rotation, and hands it to all registered receivers, not only the one scrolled. Registering
 * a receiver that is a component also subscribes this forwarder to its wheel, and removing it
 * unsubscribes.
 */
package ji.v1event;

import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

/**
 * Listens to the mouse wheel of each receiver that is a component and hands every turn to the
 * receivers as a PanelEvent.
 */
public class MouseWheelForwarder implements ListenerRegistry, MouseWheelListener {

	private final String name;
	private final Vector receivers = new Vector ();

	public MouseWheelForwarder (String name) {
		this.name = name;
	}

	public synchronized void addListener (EventReceiver listener) {
		// Returning early keeps the forwarder from subscribing twice to one component's wheel,
		// which would deliver each turn twice.
		if (receivers.contains (listener))
			return;
		receivers.addElement (listener);
		if (listener instanceof Component)
			((Component) listener).addMouseWheelListener (this);
	}

	public synchronized void removeListener (EventReceiver listener) {
		if (receivers.removeElement (listener) && listener instanceof Component)
			((Component) listener).removeMouseWheelListener (this);
	}

	public void mouseWheelMoved (MouseWheelEvent e) {
		PanelEvent event = new PanelEvent (e.getSource (), e.getWheelRotation ());
		Object[] targets;
		// Copied under the lock so onEvent runs without holding it.
		synchronized (this) {
			targets = receivers.toArray ();
		}
		for (int i = 0; i < targets.length; i++)
			((EventReceiver) targets[i]).onEvent (event);
	}
}
