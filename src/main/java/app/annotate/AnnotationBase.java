package app.annotate;

/**
 * A named kind of annotation support bound to a host.
 */
public abstract class AnnotationBase {
	protected final AnnotationHost host;
	protected final String name;

	public AnnotationBase(AnnotationHost host, String name) {
		this.host = host;
		this.name = name;
	}

	/**
	 * Whether this kind is available at all.
	 */
	protected abstract boolean isEnabled();

	/**
	 * Whether this kind supports the host.
	 */
	protected abstract boolean accepts(AnnotationHost host);
}
