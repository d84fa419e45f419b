/*
 * Receives the AnnotationEvents that MouseEventDispatcher sends when a hover starts or ends.
 */
package ji.v1event;

import java.util.EventListener;

public interface MouseActionListener extends EventListener {
	public void onMouseAction (AnnotationEvent e);
}
