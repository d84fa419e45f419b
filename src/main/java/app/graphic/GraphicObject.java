package app.graphic;

/**
 * A text window the viewer keeps open and refreshes, such as the document report that
 * MessageDialogs shows: while it is visible, new text replaces the old and the window comes to the
 * front.
 */
public interface GraphicObject {

	public boolean isVisible();

	/**
	 * Replaces the text the window shows.
	 */
	public void setText(String text);

	public void toFront();
}
