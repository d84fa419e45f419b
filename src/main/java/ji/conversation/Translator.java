/*
 * Declares translation of a string plus escaping of a source string.
 */
package ji.conversation;

public interface Translator {
 
  public String translate(String original);
  
  public String escape(String source);
}
