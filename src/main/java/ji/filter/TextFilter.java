package ji.filter;

/**
 * Marks a filter whose document is text.
 */
public interface TextFilter
{
}
