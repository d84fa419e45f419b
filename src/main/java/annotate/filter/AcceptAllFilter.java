/*
 * Accepts exactly those annotations whose isRedactable returns true, and reports rank 0 and mode 0
 * for every annotation.
 */
package annotate.filter;

import annotate.api.Annotation;
import annotate.api.AnnotationFilter;

public class AcceptAllFilter implements AnnotationFilter {
    public AcceptAllFilter() {
    }

    @Override
    public int getFilterRank(Annotation a) {
        return 0;
    }

    @Override
    public boolean accepts(Annotation a) {
        return a.isRedactable();
    }

    @Override
    public int getFilterMode(Annotation a) {
        return 0;
    }
}
