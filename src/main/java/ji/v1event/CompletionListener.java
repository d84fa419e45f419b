/*
 * Callback through which DelayedDispatch reports, as an Event2, that its timer ended.
 */
package ji.v1event;

import java.util.EventListener;

public abstract interface CompletionListener extends EventListener {
	public abstract void onCompletion(Event2 e);
}
