package ji.filter;

/**
 * Marks a filter that checks the stream itself before decoding.
 */
public interface StreamChecker
{
}
