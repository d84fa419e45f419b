package ji.filter;

/**
 * Marks a filter whose stream the view wraps for paging.
 */
public interface StreamFilter
{
}
