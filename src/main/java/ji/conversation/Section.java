/*
 * Declares a section returned by Document2.getSection. It holds Field2 items by key, headers and a
 * column count, a Formatter and a layout Message, along with visible, hidden, collapsed and
 * repeating state and a reset operation.
 */
package ji.conversation;

import java.util.List;

import app.util.Message;

public interface Section {

  public void setVisible2(boolean visible);
  
  public List getItems();

  public void reset();

  public Field2 getField(String key);
  
  public void addField(Field2 field);
  
  public void setHeaders(String[] values);

  public Message getLayout();
  
  public boolean isRepeating();
  
  public String getTitle();
  
  public void setFormatter(Formatter value);
  
  public Formatter getFormatter();
  
  public boolean isCollapsed();

  public String[] getHeaders();
  
  public int getColumnCount();
  
  public void setCollapsed(boolean value);

  public boolean isHidden();
}
