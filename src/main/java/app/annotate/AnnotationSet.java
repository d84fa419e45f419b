package app.annotate;

import annotate.api.AnnotationFilter;
import annotate.api.AnnotationList;
import app.awt.ObjectList;
import app.awt.Validatable;

/**
 * The annotations of one document, each stored under its key (Annotation.getKey) in the order
 * they were added. keys() walks the keys as they stand when it is called: isValid tells whether
 * a key is left and getName answers the next one.
 */
public class AnnotationSet implements AnnotationList {

	private final String name;
	private final ObjectList items;
	private boolean batchMode = false;
	private AnnotationHost host = null;
	private String user = null;

	public AnnotationSet(String name) {
		this.name = name;
		this.items = new ObjectList(name);
	}

	public String getName() {
		return name;
	}

	public int size() {
		return items.size();
	}

	public int getCount() {
		return items.size();
	}

	public Annotation get(int index) {
		return (Annotation) items.get(index);
	}

	/**
	 * The annotation stored under key, or null.
	 */
	public Annotation get(String key) {
		return (Annotation) items.get(key);
	}

	/**
	 * Adds the annotation under its key; an annotation already in the set is replaced in place.
	 */
	public void add(annotate.api.Annotation annotation) throws Exception {
		if (!(annotation instanceof Annotation)) {
			throw new Exception("Not an annotation of this viewer: " + annotation);
		}
		Annotation a = (Annotation) annotation;
		items.put(a.getKey(), a);
		if (!batchMode) {
			endAdd();
		}
	}

	/**
	 * Adds the annotation for the host; makeDirty marks it changed.
	 */
	public void add(annotate.api.Annotation annotation, boolean makeDirty, AnnotationHost host) throws Exception {
		add(annotation);
		Annotation a = (Annotation) annotation;
		a.setHost(host);
		if (makeDirty) {
			a.markModified(1);
		}
	}

	/**
	 * Adds every annotation of set for the host, each annotation on a single page moved by
	 * pageOffset pages; makeDirty marks them changed.
	 */
	public void merge(AnnotationSet set, int pageOffset, boolean makeDirty, AnnotationHost host) throws Exception {
		boolean batch = setBatchMode(true);
		try {
			for (int i = 0;i < set.size();i++) {
				Annotation a = set.get(i);
				if (pageOffset != 0 && a.getPage(-1) >= 1) {
					a.setPage(a.getPage(-1) + pageOffset);
				}
				add(a, makeDirty, host);
			}
		}
		finally {
			setBatchMode(batch);
		}
		if (!batch) {
			endAdd();
		}
	}

	public void clear() {
		items.dispose();
	}

	/**
	 * Drops every annotation.
	 */
	public void flush() {
		items.dispose();
	}

	/**
	 * Switches batch mode, in which added annotations are not ordered until endAdd; answers the
	 * previous mode.
	 */
	public boolean setBatchMode(boolean batch) {
		boolean previous = batchMode;
		batchMode = batch;
		return previous;
	}

	/**
	 * Starts adding count annotations for the host.
	 */
	public void beginAdd(int count, AnnotationHost host) {
		this.host = host;
		items.ensureCapacity(items.size() + Math.max(count, 0));
	}

	/**
	 * Ends adding: orders the annotations by page, keeping their order within a page.
	 */
	public void endAdd() {
		int n = items.size();
		Annotation[] sorted = new Annotation[n];
		for (int i = 0;i < n;i++) {
			sorted[i] = (Annotation) items.get(i);
		}
		java.util.Arrays.sort(sorted, new java.util.Comparator<Annotation>() {
			public int compare(Annotation a, Annotation b) {
				return Integer.compare(a.getPage(Integer.MAX_VALUE), b.getPage(Integer.MAX_VALUE));
			}
		});
		items.dispose();
		for (int i = 0;i < n;i++) {
			items.put(sorted[i].getKey(), sorted[i]);
		}
	}

	/**
	 * Refreshes the set for the user: hidden annotations are dropped unless includeHidden.
	 */
	public void refresh(String user, boolean includeHidden) {
		this.user = user;
		if (!includeHidden) {
			for (int i = items.size() - 1;i >= 0;i--) {
				if (((Annotation) items.get(i)).isHidden()) {
					items.removeElementAt(i);
				}
			}
		}
	}

	public String getUser() {
		return user;
	}

	public AnnotationHost getHost() {
		return host;
	}

	/**
	 * The annotations on page (from 1) in set order.
	 */
	public ObjectList getPageAnnotations(int page, String sourceId) {
		ObjectList list = new ObjectList(sourceId);
		for (int i = 0;i < items.size();i++) {
			Annotation a = (Annotation) items.get(i);
			if (a.getPage(-1) == page) {
				list.add(a);
			}
		}
		return list;
	}

	/**
	 * The annotations of type on page (from 1), in set order, that the filter accepts (all when
	 * it is null); with visibleOnly only the visible ones. The layer, group and mode the viewer
	 * shows are passed along; the annotations of this set carry none of them, so they select
	 * nothing.
	 */
	public Annotation[] getPageAnnotations(int page, int type, boolean visibleOnly, String layer, String group, boolean modeOff,
			AnnotationFilter filter) {
		java.util.Vector found = new java.util.Vector();
		for (int i = 0;i < items.size();i++) {
			Annotation a = (Annotation) items.get(i);
			if (a.getPage(-1) == page && a.getAnnotationType() == type && (!visibleOnly || a.isVisible())
					&& (filter == null || filter.accepts(a))) {
				found.addElement(a);
			}
		}
		Annotation[] result = new Annotation[found.size()];
		found.copyInto(result);
		return result;
	}

	public Validatable keys() {
		final String[] keys = new String[items.size()];
		for (int i = 0;i < keys.length;i++) {
			keys[i] = items.getKey(i);
		}
		return new Validatable() {
			private int next = 0;

			public boolean isValid() {
				return next < keys.length;
			}

			public String getName() {
				return next < keys.length ? keys[next++] : null;
			}

			public boolean accepts(String key) {
				for (int i = 0;i < keys.length;i++) {
					if (keys[i].equals(key)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	public Validatable getValidatable() {
		return keys();
	}

	public Validatable getValidator() {
		return keys();
	}

	public annotate.api.Annotation findByName(String name) {
		for (int i = 0;i < items.size();i++) {
			Annotation a = (Annotation) items.get(i);
			if (a.matchesName(name)) {
				return a;
			}
		}
		return null;
	}

	public annotate.api.Annotation findBySubject(String subject) {
		for (int i = 0;i < items.size();i++) {
			Annotation a = (Annotation) items.get(i);
			if (a.matchesSubject(subject)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The index of the first annotation owned by the host's user, or -1.
	 */
	public int indexOf(AnnotationHost host) {
		for (int i = 0;i < items.size();i++) {
			if (((Annotation) items.get(i)).isOwnedBy(host)) {
				return i;
			}
		}
		return -1;
	}
}
