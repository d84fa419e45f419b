package ji.filter;

/**
 * Marks a filter that releases its page resources through remove and releaseImage.
 */
public interface ImageReleaser
{
}
