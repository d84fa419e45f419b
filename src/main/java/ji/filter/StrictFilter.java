package ji.filter;

/**
 * Marks a filter that truncates a document it cannot render in full.
 */
public interface StrictFilter
{
}
