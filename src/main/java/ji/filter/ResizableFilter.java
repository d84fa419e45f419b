package ji.filter;

/**
 * A filter whose pages can be re-laid out when the view is resized.
 */
public interface ResizableFilter
{
  /** Whether a streamed document can be resized. */
  public boolean canResize();
}
