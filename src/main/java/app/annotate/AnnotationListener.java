/*
 * Declares callbacks for messages, string pairs, clearing, selection and two-value moves.
 */
package app.annotate;

public interface AnnotationListener {
	public void onMessage(String message);
	
	public void onPair(String a, String b);
	
	public void clear();

	public void onSelect(String rotatorId);

	public void onMove(double d2, double e);
}
