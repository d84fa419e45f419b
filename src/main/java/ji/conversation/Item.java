package ji.conversation;

public interface Item {

  /**
   * Redeclaring toString adds no obligation; Object already implements it.
   */
  public String toString();
  
  public int getIndex() ;
  
  /** Returns the associated context. */
  public Context getContext();
}
