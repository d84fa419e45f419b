/*
 * Declares read access to a resource: values, messages and resolved names by key, plus items, a
 * properties map, summary, type and size.
 */
package ji.conversation;

import java.util.Collection;
import java.util.Map;

public interface Resource {

  public String getValue(String key);

  public Collection getItems();

  public String getSummary();
  
  public Map getProperties();
  
  public String getMessage(String id);
  
  public String resolveName(String key);
  
  public String getType();
  
  public int getSize();

}
