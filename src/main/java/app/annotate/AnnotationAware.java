package app.annotate;

/**
 * Marks a decoder whose pages carry annotations.
 */
public interface AnnotationAware {
}
