package ji.filter;

import app.image.PageImage;

/**
 * A filter that holds a document decoder across pages.
 */
public interface DecoderHost
{
  public boolean hasDecoder();

  public int getTileCount();

  public boolean isHeaderCached(PageImage pageImage, String password);
}
