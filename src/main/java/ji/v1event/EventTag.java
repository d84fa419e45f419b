package ji.v1event;

/**
 * EventTag is just a marker interface.
 */
public interface EventTag {}
