package ji.filter;

/**
 * Marks a filter that keeps its decoder when a page is released.
 */
public interface DirectFilter
{
}
