/*
 * Declares a styled conversation definition. Read by string key, it returns attributes,
 * descriptions, labels, choices, rules, a Constraint validator, a Formatter and indexed Options.
 * Read by index, it returns child Pages and whether each is enabled. It can also write itself to a
 * stream and apply submitted values given as a MultiValueMap.
 */
package ji.conversation;

import java.io.OutputStream;
import java.util.List;

import app.util.MultiValueMap;

public interface Conversation {

  public String getId();
  
  public String getAttribute(String key);
  
  public List getAttributeList(String key);
  
  public String getDescription(String key);
  
  public Constraint getValidator(String key);
  
  public Option getOption(String key, int index);
  
  public String getLabel(String key);
  
  public List getChoices(String key);
  
  public List getRules(String key);
  
  public Formatter getFormatter(String key);
  
  public String[] getNames();
  
  public Page getChild(int index);

  public boolean isEnabledAt(int index);

  public int getCount();
  
  public void write(OutputStream out, String label) throws IllegalArgumentException;

  public Listing getRenderer();

  public String getMimeType();

  public boolean isVisible();
  
  public boolean isReadOnly();
  
  public String[] getKeys();
  
  public void apply(MultiValueMap values) throws Exception;

}
