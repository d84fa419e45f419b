/*
 * Listener interface handed each DispatchEvent, on which it may consume or record failure.
 */
package ji.v1event;

import java.util.EventListener;

public abstract interface DispatchListener extends EventListener {
	public abstract void onDispatch (DispatchEvent e);
}
