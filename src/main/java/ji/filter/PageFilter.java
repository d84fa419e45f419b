package ji.filter;

/**
 * A filter that shows a subset of the document's pages.
 */
public interface PageFilter
{
  /** Whether every page is included. */
  public boolean isAllPages();

  /** Whether the given page is included. */
  public boolean includesPage(int page);
}
