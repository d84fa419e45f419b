/*
 * Declares a step that turns a current Document2 and a key into a Document2, and may throw.
 */
package ji.conversation;

public interface Resolver {

  public Document2 resolve(Document2 current, String key) throws Exception;
}
