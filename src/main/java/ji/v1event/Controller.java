package ji.v1event;

/**
 * Marker for the object an OptionSource holds as its option.
 */
public interface Controller {}
