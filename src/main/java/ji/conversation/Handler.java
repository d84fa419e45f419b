package ji.conversation;

/**
 * Processes an incoming context.
 */
public interface Handler {

  public String getName();
  
  /**
   * Declares no checked exceptions, so an implementation calling the Resolver must handle its
   * Exception inside.
   */
  public void process(Context context, Provider provider, Resolver r);
  
  public void setName (String value);
  
  public void open (Document2 configDocument);

  public void close();
  
  public void register(Bundle container);

  /** Brings the user interface on screen. */
  public void show();
}
