/*
 * Declares one accessor that returns a name string through getName4.
 */
package ji.conversation;

public interface Nameable {
  public String getName4();
}
