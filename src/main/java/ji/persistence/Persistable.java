package ji.persistence;

/**
 * This interface is strictly a marker for objects that are persistable.
 */
public interface Persistable {
}
