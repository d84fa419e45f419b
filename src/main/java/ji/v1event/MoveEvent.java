package ji.v1event;

import java.util.EventObject;

/**
 * An action on a page of the view, passed to ActionHandlerListeners: the type, the page it
 * concerns and flag bits (1 and 2 for the pen and palette choices).
 */
public class MoveEvent extends EventObject {
	private int type = 0;
	private int page = 0;
	private int flags = 0;
	private Object detail = null;
	private boolean consumed = false;

	public MoveEvent (Object source, int type, int page, int flags) {
		super (source);
		this.type = type;
		this.page = page;
		this.flags = flags;
	}

	public final int getType () {
		return type;
	}

	public final int getPage () {
		return page;
	}

	public final int getFlags () {
		return flags;
	}

	/**
	 * What a type 10 action hands on to the viewer; no constructor sets it yet.
	 */
	public final Object getDetail () {
		return detail;
	}

	public final boolean isConsumed () {
		return consumed;
	}
}
