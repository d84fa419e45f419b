package ji.filter;

/**
 * Marks a filter that renders at the view's scale.
 */
public interface ScaleFilter
{
}
