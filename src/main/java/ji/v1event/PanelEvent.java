package ji.v1event;

import java.util.EventObject;

/**
 * A mouse wheel turn that MouseWheelForwarder hands to its EventReceivers, with the wheel
 * rotation in notches (negative away from the user).
 */
public class PanelEvent extends EventObject {
	private int rotation = 0;

	public PanelEvent (Object source, int rotation) {
		super (source);
		this.rotation = rotation;
	}
}
