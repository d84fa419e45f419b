package app.annotate;

import java.util.Date;

/**
 * A value of an annotation together with its host, and the way dates are written for it.
 */
public abstract class ValueHolder {
	protected final String value;
	protected final AnnotationHost host;
	protected final int size;

	public ValueHolder(String value, AnnotationHost host, int size) {
		this.value = value;
		this.host = host;
		this.size = size;
	}

	/**
	 * The date as text for this value.
	 */
	protected abstract String formatDate(Date date);
}
