package version.res;

/**
 * A table of numbered message texts, such as one translation (see MessageFile).
 */
public interface MessageBundle
{

  /**
   * @return the text of message id, or null when the table holds none.
   */
  public String lookup(int id);

}
