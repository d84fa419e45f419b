/*
 * Declares the lookups a color theme answers. Most take no argument and return the Color for a
 * fixed role. Some take a string name, and some take a Color to derive another color from. A few
 * boolean queries report whether named colors are set. The chosen colors, and the result for an
 * unknown name, are left entirely to implementations.
 */
package app.util;

import java.awt.Color;

/**
 * Interface for a color theme.
 */
public interface ColorTheme {

    // Basic color properties
    public Color getNamedColor(String invalid);
    /**
     * The getNamed... methods take a string key. Whether an unknown key yields null, a default or
     * an exception is up to the implementation.
     */
    public Color getNamedBackgroundColor(String invalid);
    public Color getNamedBorderColor(String borderM);
    public Color getPrimaryColor();
    public Color getSecondaryColor();
    /**
     * getLighterColor and getDarkerColor take a base Color, so their results depend on the
     * argument and not only on the theme.
     */
    public Color getLighterColor(Color c);
    public Color getTertiaryColor();
    public Color getDarkerColor(Color c);

    // Component color properties
    public Color getHeaderColor();
    public Color getFooterColor();
    public Color getBorderColor();
    public Color getAccentColor();
    public Color getSelectionColor();

    // State color properties
    public Color getHoverColor();
    public Color getFocusColor();
    public Color getErrorColor();
    public Color getWarningColor();

    // Named color accessors
    public Color getNamedTextColor(String name);
    public Color getMenuColor();
    public Color getToolbarColor();
    public Color getStatusColor();
    public Color getPanelColor();
    public Color getTabColor();
    public Color getTitleColor();

    // Additional color properties
    public Color getNamedForeground(String name);
    public Color getNamedShadow(String name);
    public Color getGridColor();
    public Color getIconColor();
    public Color getScrollColor();
    public Color getBackgroundColor();
    public Color getCheckColor();
    public Color getRadioColor();
    public Color getProgressColor();

    // Additional UI element color properties
    public Color getTooltipColor();
    public Color getAltColor();
    public Color getSubtleColor();
    public Color getHighlightColor();
    public Color getShadowColor();
    public Color getOverlayColor();
    public Color getCaretColor();
    public Color getGlowColor();
    /**
     * getDimmedColor and getFadedColor also derive a result from the Color passed in.
     */
    public Color getDimmedColor(Color nearlyEq);

    // Additional color properties
    public Color getMutedColor();
    public Color getLinkColor();
    public Color getVisitedColor();
    public Color getActiveColor();
    public Color getInactiveColor();
    public Color getFadedColor(Color named);

    // Utility and configuration methods
    public boolean isUsingDefaultColors();
    public boolean hasNamedColor(String name);
    public boolean isNamedColorSet(String invalid);
    public Color getDefaultColor();
}
