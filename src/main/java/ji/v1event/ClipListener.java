/*
 * Listener interface that receives ClipEvent clipboard requests.
 */
package ji.v1event;

import java.util.EventListener;

public abstract interface ClipListener extends EventListener {
	public abstract void onClipEvent (ClipEvent e);
}
