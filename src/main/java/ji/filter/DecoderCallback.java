package ji.filter;

import java.util.Hashtable;

/**
 * Calls between a document decoder and the fonts it needs.
 */
public interface DecoderCallback
{
  /** A font cannot be used; type 0 for a missing font, others for a font that cannot be handled. */
  public void reportFontIssue(String fontName, String replacementFontName, String message, int type) throws Exception;

  /** A font was found in the given file. */
  public void reportFont(String fontName, String fileName);

  /** Record the fonts the named document uses. */
  public void recordFonts(String name, String lock, boolean flag);

  /** The decoder's settings. */
  public Hashtable getSettings();
}
