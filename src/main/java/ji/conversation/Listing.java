package ji.conversation;

public interface Listing {
  
  /**
   * Takes a row index; the interface states no range for it.
   */
  public Stage getEntry(int row);
  /** Returns renderer's title. */
  public String getTitle();
  /** Returns renderer's subtitle. */
  public String getSubtitle();
}
