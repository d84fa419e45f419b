/*
 * Declares an editable document that is also a PageFilter. It holds title, author, version and
 * footer, Pages and named Sections, a Conversation style, boolean options by key and Translator
 * filters, and it reports dirty and locked state.
 */
package ji.conversation;

import java.io.OutputStream;
import java.util.List;

public interface Document2 extends PageFilter {

  public void setTitle(String title);
  
  public String getTitle();
  
  public void setAuthor(String name);
  
  public String getAuthor();
  
  public int getVersion();
  
  public void setVersion(int v);

  public List getPages();
  
  public List findPages(Page page) ;

  public Section getSection(String name);
  
  public void addSection(Section section);
  
  public String getFooter();
  
  public void setFooter(String name);
    
  public String getConversationId();
    
  public Conversation getStyle();
  
  public void setStyle(Conversation s);

  public boolean containsPage(Page page);
  
  public void setPageName(Page page, String name);
  
  public void removePage (Page page);
  
  /**
   * IllegalArgumentException is unchecked, so declaring it here places no obligation on callers.
   */
  public void write (OutputStream out, String id) throws IllegalArgumentException;
  
  public boolean isDirty();
  
  public boolean isLocked();
  
  public boolean hasOption(String key);

  public void setOption(String key, boolean value);
  
  public List getOptions();

  public Translator getFilter(String key);
  
  public void setFilter(Translator value);
}
