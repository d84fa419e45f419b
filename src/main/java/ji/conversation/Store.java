/*
 * Declares a store with status flags and permission checks by key. It can load, merge and remove
 * value maps per topic, and it can be reset.
 */
package ji.conversation;

import java.util.Map;

public interface Store {
  
  public boolean isActive();
  
  public boolean isOpen();

  public boolean isClosed();
  
  public boolean isLocked();
  
  public boolean isReady();
  
  public boolean isAllowed(String key);
  
  public String getMessageFor(String actionTag);
  
  public Map loadValues (String topicId) throws Exception;

  public Map mergeValues(String topicId, Map data) throws Exception;
  
  public void remove(String topicId);

  public void reset();
}
