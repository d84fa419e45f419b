/*
 * Callback interface through which a listener handles an action described by a MoveEvent.
 */
package ji.v1event;

import java.util.EventListener;

public interface ActionHandlerListener extends EventListener {
	public void handleAction (MoveEvent e);
}
