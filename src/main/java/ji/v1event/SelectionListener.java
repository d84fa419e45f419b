package ji.v1event;

import java.util.EventListener;

/**
 * Receives SelectionEvent notifications through onSelection.
 */
public abstract interface SelectionListener extends EventListener {
	public abstract void onSelection(SelectionEvent e);
}
