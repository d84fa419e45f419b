package ji.v1event;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.EventObject;

/**
 * Hover event from MouseEventDispatcher: action type 1 starts a hover and 2 ends it, at the
 * pointer position inside the source component. The tip text is read from the text source only
 * when asked for.
 */
public class AnnotationEvent extends EventObject {
	private int actionType = 0;
	private int x = 0;
	private int y = 0;
	private TextSource textSource = null;
	private boolean centered = false;
	private String name = null;
	private boolean consumed = false;

	public AnnotationEvent (Object source, int actionType, int x, int y, TextSource textSource, boolean centered, String name) {
		super (source);
		this.actionType = actionType;
		this.x = x;
		this.y = y;
		this.textSource = textSource;
		this.centered = centered;
		this.name = name;
	}

	public final int getActionType () {
		return actionType;
	}

	/**
	 * Null when the event has no text source.
	 */
	public final String getTipText () {
		if (textSource == null)
			return null;
		return textSource.getText ();
	}

	/**
	 * The screen position of the source component, as a new Point; null when the source is not a
	 * component shown on screen.
	 */
	public final Point getScreenLocation () {
		Object source = getSource ();
		if (source instanceof Component && ((Component) source).isShowing ())
			return ((Component) source).getLocationOnScreen ();
		return null;
	}

	/**
	 * The size of the source component; an empty size when the source is not a component.
	 */
	public final Dimension getItemSize () {
		Object source = getSource ();
		if (source instanceof Component)
			return ((Component) source).getSize ();
		return new Dimension ();
	}

	public final boolean isCentered () {
		return centered;
	}

	public final boolean isConsumed () {
		return consumed;
	}
}
