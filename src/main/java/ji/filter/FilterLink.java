package ji.filter;

/**
 * A secondary filter linked to the filter whose decoder it shares.
 */
public interface FilterLink
{
  public void setLinkedSource(DocumentSource source);
}
