/*
 * One-shot timer that, once started on its own lower-priority LoggingThread, polls every 100 ms
 * until the deadline passes and then calls the listener's onCompletion with an Event2 carrying the
 * id. The constructor sets the deadline to now plus delay and starts the thread only when
 * forceStart is set or ResourceLoader reports the name ready; otherwise nothing runs. cancel stops
 * the loop, and a cancelled run that had not yet finished still notifies the listener once.
 */
package ji.v1event;

import app.awt.LoggingThread;
import version.res.ResourceLoader;
import app.util.GeneralUtil;
import valritor.util.StringUtil;

public class DelayedDispatch implements Runnable {

	private CompletionListener listener;
	private String name;

	int id;
	long deadline;
	boolean forceStart;
	volatile boolean running;
	
	volatile boolean cancelled = false;
	volatile boolean finished = false;

	public DelayedDispatch (String name, CompletionListener listener, int id, int delay, boolean forceStart) {
		this.forceStart = forceStart;
		this.listener = listener;
		this.name = name;
		this.id = id;
		this.deadline = System.currentTimeMillis () + delay;
		startWhenReady ();
	}

	public void run () {
		while (running) {
			try {
				if (running && (deadline < System.currentTimeMillis ())) {
					running = false;
					finished = true;
					listener.onCompletion (new Event2 (this, id, ""));
				} else {
					StringUtil.sleepWithLog (100, 1080, name);
				}
			}
			catch (Exception e) { }
		}
		
		if (cancelled && !finished)
			listener.onCompletion (new Event2 (this, id, ""));
		
		listener = null;
	}

	private final void startWhenReady () {
		if (listener == null) {
			return;
		}
		try {
			if (forceStart || ResourceLoader.isReady (name)) {
				running = true;
				Thread t = new LoggingThread (name, this);
				GeneralUtil.lowerPriority (t);
				t.start ();
			}
		}
		catch (Exception e) { }
	}

	public final void cancel () {
		running = false;
		cancelled = true;
	}
}
