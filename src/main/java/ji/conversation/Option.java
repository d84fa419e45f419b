package ji.conversation;

public interface Option {

  public String getName();
  
  /** Returns the value of a given setting. */
  public String getOptionValue(String key);
}
