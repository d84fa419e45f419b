/*
 * Declares a pattern-based converter that encodes, decodes and quotes strings and reports
 * strictness.
 */
package ji.conversation;

public interface Formatter {
  
  public String getPattern();
  
  public boolean isStrict();
  
  public String encode(String source);
  
  public String decode(String source);
  
  public String quote(final String source);
  
}
