package ji.v1event;

import java.awt.Point;
import java.util.EventObject;

/**
 * View state change sent to StateListeners, for example the split bar's drag start (43), end
 * (44) and moves (45, 46) with the pointer's screen position.
 */
public class ViewEvent extends EventObject {
	private int id = 0;
	private int value = 0;
	private Point point = null;
	private boolean consumed = false;
	private boolean local = false;

	public ViewEvent (Object source, int id, int value) {
		super (source);
		this.id = id;
		this.value = value;
	}

	public ViewEvent (Object source, int id, Point point) {
		super (source);
		this.id = id;
		this.point = point;
	}

	public final int getId () {
		return id;
	}

	public final Point getPoint () {
		return point;
	}

	public final boolean isConsumed () {
		return consumed;
	}

	/**
	 * A local event goes straight to the listeners instead of through the event queue.
	 */
	public final boolean isLocal () {
		return local;
	}
}
