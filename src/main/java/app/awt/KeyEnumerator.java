package app.awt;

import java.util.Enumeration;

/**
 * The keys of a keyed collection, one at a time (AnnotationSet.keys gives the annotation names).
 */
public interface KeyEnumerator extends Enumeration<String> {
}
