/*
 * Declares a page that exposes properties and Formatters by key, plus Sections, children and a
 * count.
 */
package ji.conversation;

import java.util.List;

public interface Page {

  public String getProperty(String key);
  
  public Formatter getFormatter(String key);
  
  public List getSections();
  
  public int getCount();

  public List getChildren();
}
