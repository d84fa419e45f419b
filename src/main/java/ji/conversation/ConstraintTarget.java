package ji.conversation;

/**
 * The value a constraint points at, read as text.
 */
public interface ConstraintTarget {

  public String getText();
}
