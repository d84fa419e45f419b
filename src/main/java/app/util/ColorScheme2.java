/*
 * Declares the colors a component asks for by role, such as text, link, selection, caret,
 * background and highlight. DefaultColorScheme2 returns fixed values for each role.
 */
package app.util;

import java.awt.Color;

/**
 * Basic color scheme.
 */
public interface ColorScheme2
{
  public Color getTextColor();

  public Color getShadowColor();

  public Color getDisabledColor();

  public Color getLinkColor();

  public Color getSelectionColor();

  public Color getCaretColor();

  public Color getBackgroundColor();

  public Color getHighlightColor();
}
