/*
 * Filter tied to one AnnotationHost. It rejects system annotations and otherwise matches each
 * annotation's text against the host's tag, using the host's isAutoSave result as the strict flag.
 * Subclasses narrow accepts and override copy.
 */
package annotate.filter;

import app.annotate.AnnotationHost;
import annotate.api.Annotation;
import annotate.api.AnnotationFilter;

public class BaseFilter implements AnnotationFilter {
    protected AnnotationHost document;

    public BaseFilter(AnnotationHost document) {
        this.document = document;
    }

    @Override
    public int getFilterRank(Annotation a) {
        // This calls the overridable accepts, so each subclass inherits a rank of 1 or 0 that
        // reflects its own narrower test.
        return accepts(a) ? 1 : 0;
    }

    @Override
    public boolean accepts(Annotation a) {
        if (a.isSystem()) {
            return false;
        }

        return a.matchesText(document.getTag(), document.isAutoSave());
    }

    @Override
    public int getFilterMode(Annotation a) {
        return a.getSectionType();
    }

    public AnnotationFilter copy() {
        return new BaseFilter(document);
    }
}
