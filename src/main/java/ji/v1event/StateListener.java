package ji.v1event;

import java.util.EventListener;

/**
 * Receives ViewEvents from split bars and views.
 */
public interface StateListener extends EventListener {
	public void onStateChanged (ViewEvent e);
}
