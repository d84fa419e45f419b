/*
 * Declares string lookup by key plus an iterator over the entries.
 */
package ji.conversation;

import java.util.Iterator;

public interface Lookup {
  
  public String getValue(String key);
  
  public Iterator getEntries();
}
