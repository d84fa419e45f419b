/*
 * Accepts annotations that are redactable and in state 0, and reports rank 0 and mode 0 for every
 * annotation.
 */
package annotate.filter;

import annotate.api.Annotation;
import annotate.api.AnnotationFilter;

public class UnmarkedFilter implements AnnotationFilter {

    public UnmarkedFilter() {
    }

    @Override
    public int getFilterRank(Annotation a) {
        return 0;
    }

    @Override
    public boolean accepts(Annotation a) {
        boolean accepts = true;
        // The boolean &= does not short-circuit, so getState is called even when isRedactable has
        // already returned false.
        accepts &= a.isRedactable();
        accepts &= a.getState() == 0;
        return accepts;
    }

    @Override
    public int getFilterMode(Annotation a) {
        return 0;
    }
}
