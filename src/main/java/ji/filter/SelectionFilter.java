package ji.filter;

/**
 * A filter that can limit the document to a selection.
 */
public interface SelectionFilter
{
  public boolean isSelectionActive();
}
