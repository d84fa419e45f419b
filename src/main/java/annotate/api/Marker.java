package annotate.api;

/**
 * Marker interface.
 *
 */
public interface Marker {
    // Marker interface with no abstract methods
}
