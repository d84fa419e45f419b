package ji.v1event;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Queue of DispatchEvents for one document. enqueue returns at once; a worker thread started for
 * the queued events hands them, in order, to each listener's onDispatch until one consumes the
 * event, and ends when the queue is empty.
 */
public class EventQueue2 implements Runnable {

	/** Every queue made, so that clearEvents can reach a document's queues. */
	private static final Map queues = new WeakHashMap ();

	private final String name;
	private final String documentName;
	private final Vector pending = new Vector ();
	private final Vector listeners = new Vector ();
	private Thread worker = null;

	public EventQueue2 (String name, String documentName) {
		this.name = name;
		this.documentName = documentName;
		synchronized (queues) {
			queues.put (this, null);
		}
	}

	/**
	 * Drops the events still waiting in every queue of the document.
	 */
	public static void clearEvents (String documentName) {
		synchronized (queues) {
			for (Iterator i = queues.keySet ().iterator (); i.hasNext ();) {
				EventQueue2 queue = (EventQueue2) i.next ();
				if (queue.documentName != null && queue.documentName.equals (documentName))
					queue.clear ();
			}
		}
	}

	public synchronized void addListener (DispatchListener listener) {
		if (!listeners.contains (listener))
			listeners.addElement (listener);
	}

	public synchronized void removeListener (DispatchListener listener) {
		listeners.removeElement (listener);
	}

	public synchronized void enqueue (DispatchEvent event) {
		pending.addElement (event);
		if (worker == null) {
			worker = new Thread (this, name + " " + documentName);
			worker.setDaemon (true);
			worker.start ();
		}
	}

	/**
	 * Drops the events not yet handed on.
	 */
	public synchronized void clear () {
		pending.removeAllElements ();
	}

	public void run () {
		while (true) {
			DispatchEvent event;
			Object[] targets;
			synchronized (this) {
				if (pending.isEmpty ()) {
					worker = null;
					return;
				}
				event = (DispatchEvent) pending.remove (0);
				targets = listeners.toArray ();
			}
			for (int i = 0; i < targets.length && !event.isConsumed (); i++) {
				try {
					((DispatchListener) targets[i]).onDispatch (event);
				}
				catch (Exception e) {
					event.fail (e);
				}
			}
		}
	}
}
