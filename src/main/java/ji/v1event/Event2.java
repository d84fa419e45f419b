package ji.v1event;

import java.util.EventObject;
import java.util.Vector;

/**
 * Progress and status event passed to a CompletionListener. The type says what happened, the
 * text carries a message or a percentage in decimal, and progress an integer amount.
 */
public class Event2 extends EventObject {

	private int type = 0;
	private String text = null;
	private int progress = 0;
	private boolean accepted = false;
	private Object context = null;
	private int sourceId = 0;
	private Vector handlers = null;

	public Event2 (Object source, int type) {
		super (source);
		this.type = type;
	}

	public Event2 (Object source, int type, String text) {
		this (source, type);
		this.text = text;
	}

	public Event2 (Object source, int type, int progress) {
		this (source, type);
		this.progress = progress;
	}

	public Event2 (Object source, int type, String text, int progress) {
		this (source, type, text);
		this.progress = progress;
	}

	public Event2 (Object source, int type, String text, boolean accepted) {
		this (source, type, text);
		this.accepted = accepted;
	}

	public Event2 (Object source, int type, String text, int progress, boolean accepted) {
		this (source, type, text, progress);
		this.accepted = accepted;
	}

	public Event2 (Object source, int type, String text, int progress, Object context) {
		this (source, type, text, progress);
		this.context = context;
	}

	public final int getType () {
		return type;
	}

	/**
	 * The id of the view that raised the event; no constructor sets one, so it is 0.
	 */
	public final int getSourceId () {
		return sourceId;
	}

	public final void setText (String text) {
		this.text = text;
	}

	public final void setProgress (int progress) {
		this.progress = progress;
	}

	public final void setAccepted (boolean accepted) {
		this.accepted = accepted;
	}

	/**
	 * Records that the handler has seen this event, so it can skip it when it comes back.
	 */
	public final synchronized void markHandledBy (Object handler) {
		if (handlers == null)
			handlers = new Vector ();
		if (!handlers.contains (handler))
			handlers.addElement (handler);
	}

	public final synchronized boolean wasHandledBy (Object handler) {
		return handlers != null && handlers.contains (handler);
	}
}
