package annotate.api;

/**
 * Generic interface for annotation filter implementations.
 *
 */
public interface AnnotationFilter {
    /**
     * The implementations in this package return -1, 0 or 1 from getFilterRank.
     */
    int getFilterRank(Annotation annotation);
    boolean accepts(Annotation annotation);
    int getFilterMode(Annotation annotation);
}
