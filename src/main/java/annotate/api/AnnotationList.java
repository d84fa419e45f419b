/*
 * Declares an indexed collection of annotations with lookups by name, subject and host, per-page
 * retrieval, and a bulk add between beginAdd and endAdd.
 */
package annotate.api;

import app.annotate.AnnotationHost;
import app.awt.ObjectList;
import app.awt.Validatable;

public abstract interface AnnotationList {

	public abstract boolean setBatchMode(boolean selected);

	public abstract int size();

	public abstract Annotation get(int index);

	public abstract ObjectList getPageAnnotations(int page, String sourceId);

	public abstract void beginAdd(int rank, AnnotationHost host);

	/**
	 * This is the only member here that declares throws Exception, so code that fills a list must
	 * catch or propagate it.
	 */
	public abstract void add(Annotation annotation) throws Exception;

	public abstract void clear();

	public abstract Validatable getValidatable();

	public abstract Validatable getValidator();

	public abstract Annotation findByName(String name);

	public abstract Annotation findBySubject(String subject);

	public abstract void refresh(String key, boolean readOnly);

	public abstract int indexOf(AnnotationHost host);

	public abstract void endAdd();

	public abstract int getCount();

}
