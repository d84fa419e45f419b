package ji.v1event;

import java.util.EventObject;

/**
 * The event SelectionListener receives.
 */
public class SelectionEvent extends EventObject {
	public SelectionEvent (Object source) {
		super (source);
	}
}
