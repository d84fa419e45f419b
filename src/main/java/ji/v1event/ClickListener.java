/*
 * Listener interface notified with a ClickEvent when a click is reported.
 */
package ji.v1event;

import java.util.EventListener;

public abstract interface ClickListener extends EventListener {
	public abstract void onClick(ClickEvent e);
}
