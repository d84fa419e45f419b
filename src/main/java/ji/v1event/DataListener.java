package ji.v1event;

import java.util.EventListener;

/**
 * Receives DataEvents about page counts and pages.
 */
public interface DataListener extends EventListener {
	public void onDataChanged (DataEvent e);
}
