/*
 * Declares a stage that collects a Collection from a Provider, Page, Conversation and PageFilter,
 * and reports completeness.
 */
package ji.conversation;

import java.util.Collection;

public interface Stage {

  public Collection collect(Provider provider, Page page, Conversation conversation, PageFilter document) ;
  
  public boolean isComplete() ;
  
  public String getPreferredSize();

}
