package ji.v1event;

/**
 * Type of a DocumentView field that nothing reads yet.
 */
public interface EventHandler {}
