package ji.filter;

import ji.logging.jiLogger;

/**
 * What ExternalFilter hands its plug-in decoder when initializing it.
 */
public interface FilterContext
{
  public jiLogger getLogger();

  public String getOptions();

  /** The directory the decoder may work in. */
  public String getDirectory();

  /** Decodes the images the document embeds. */
  public PageOptions getFilter();
}
