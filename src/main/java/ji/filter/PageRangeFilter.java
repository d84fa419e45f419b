package ji.filter;

/**
 * A filter that shows all pages, the odd pages or another range of them.
 */
public interface PageRangeFilter
{
  public boolean isAllPagesSelected();

  public boolean isOddOnly();
}
