package app.annotate;

/**
 * A text substitution the host gives the annotation parser: key is replaced by value in the
 * values of annotations on page, or on every page when page is negative.
 */
public class Substitution {
	public int page;
	public String key;
	public String value;

	public Substitution(int page, String key, String value) {
		this.page = page;
		this.key = key;
		this.value = value;
	}
}
