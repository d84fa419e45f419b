/*
 * Declares a test that accepts or rejects a Document2 and carries a prefix.
 */
package ji.conversation;

public interface Filter {

  public boolean accepts(Document2 document);
  
  public boolean rejects(Document2 document);
  
  public String getPrefix();
  
}
