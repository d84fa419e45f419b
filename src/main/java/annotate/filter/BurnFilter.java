/*
 * Narrows BaseFilter: an annotation passes only if the base checks pass, isExternal is true and
 * its type code is not 8. The inherited getFilterRank reuses this test.
 */
package annotate.filter;

import app.annotate.AnnotationHost;
import annotate.api.Annotation;
import annotate.api.AnnotationFilter;

public class BurnFilter extends BaseFilter {

    public BurnFilter(AnnotationHost document) {
        super(document);
    }

    @Override
    public boolean accepts(Annotation a) {
        if (super.accepts(a)) {
            boolean isNote = a.getAnnotationType() == 8;
            return a.isExternal() && !isNote;
        }
        return false;
    }

    @Override
    public AnnotationFilter copy() {
        return new BurnFilter(document);
    }
}
