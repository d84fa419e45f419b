package ji.conversation;

public interface Provider {
  
  /**
   * Declares plain Exception, so callers must guard every open.
   */
  public Conversation open(String styleId, String page) throws Exception;
  /** Returns <i>true</i> if a given style is supported. */
  public boolean isSupported(String styleId);
  
  public Lookup getPage(String styleId, String pageName);
  
  public Bundle getBinding(String componentId);

}
