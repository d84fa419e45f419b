/*
 * Supplies fixed colors for each ColorScheme2 role: black text, link and caret, a white
 * background, gray for disabled content, and light gray for shadows.
 */
package app.util;

import java.awt.Color;

/**
 * Default color scheme.
 */
public class DefaultColorScheme2
    implements ColorScheme2
{
  public Color getTextColor()
  {
    return Color.BLACK;
  }

  public Color getShadowColor()
  {
    return Color.LIGHT_GRAY;
  }

  public Color getDisabledColor()
  {
    return Color.GRAY;
  }

  public Color getLinkColor()
  {
    return Color.BLACK;
  }

  public Color getSelectionColor()
  {
    // RGB 0,0,128 is navy blue, a new Color object on each call.
    return new Color(0, 0, 128);
  }

  public Color getCaretColor()
  {
    return Color.BLACK;
  }

  public Color getBackgroundColor()
  {
    return Color.WHITE;
  }

  public Color getHighlightColor()
  {
    // RGB 224,224,224 is a light gray, slightly darker than white, built fresh on each call.
    return new Color( 224, 224, 224 );
  }

}
