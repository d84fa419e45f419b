/*
 * Narrows BaseFilter: an annotation passes only if the base checks pass and its type code is 11 or
 * 12. The inherited getFilterRank reuses this test, giving 1 or 0.
 */
package annotate.filter;

import app.annotate.AnnotationHost;
import annotate.api.Annotation;
import annotate.api.AnnotationFilter;

public class RedactTypesFilter extends BaseFilter {

    public RedactTypesFilter(AnnotationHost document) {
        super(document);
    }

    @Override
    public boolean accepts(Annotation a) {
        if (super.accepts(a)) {
            return a.getAnnotationType() == 11 || a.getAnnotationType() == 12;
        }
        return false;
    }

    @Override
    public AnnotationFilter copy() {
        return new RedactTypesFilter(document);
    }
}
