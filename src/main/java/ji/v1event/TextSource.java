package ji.v1event;

/**
 * Supplied with hover events so listeners can read the text when they need it.
 */
public interface TextSource {
	public String getText ();
}
