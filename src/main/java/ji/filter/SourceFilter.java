package ji.filter;

/**
 * A filter that can hand out a second filter sharing its decoder, which the view uses for
 * thumbnails instead of opening the document again.
 */
public interface SourceFilter
{
  public DocumentSource getSourceStream();
}
