package ji.filter;

/**
 * A filter that can render its pages into the view's current image.
 */
public interface PageRenderer
{
  /** Whether the filter renders the current page in place. */
  public boolean supportsInPlace();
}
