package app.util;

import java.awt.Color;
import app.document.DocumentParameters;

/**
 * Color theme deriving its colors from a base palette, an optional custom
 * color and cached derived colors.
 */
public class DefaultColorScheme implements ColorTheme {

    /** Custom base color, used in place of the palette's background when set */
    private Color customColor = null;

    /** When set, the fixed light blue is used as the base color */
    private boolean useFixedColor = false;

    /** Fixed light blue base color */
    private static final Color DEFAULT_BLUE = new Color(218, 236, 248);

    /** Palette supplying the fallback colors */
    private final ColorScheme2 palette;

    private Color linkColor = null;

    private Color hoverColor = null;

    private Color visitedColor = null;

    private Color activeColor = null;

    private Color borderColor = null;

    private Color highlightColor = null;

    private Color shadowColor = null;

    private Color lightColor = null;

    /** Indicates that the activeColor may need to be recalculated */
    private boolean activeStale = true;

    /** Indicates that the lightColor may need to be recalculated */
    private boolean lightStale = true;

    /**
     * Color's int constructor throws IllegalArgumentException outside 0 to 255, so the offsets in
     * computeBorderColors are clamped first.
     */
    private static int clampComponent(int val) {
        if (val < 0) return 0;
        if (val > 255) return 255;
        return val;
    }

    /**
     * Creates a new <code>DefaultColorScheme</code> instance.
     */
    protected DefaultColorScheme(ColorScheme2 cs) {
        this.palette = cs;
    }

    /* ---------------- Primary Color Methods ---------------- */

    public Color getDefaultColor() {
        // Always null.
        return null;
    }

    /**
     * @return the custom color, the fixed blue, or the palette's background color
     */
    public Color getSecondaryColor() {
        // Precedence is custom color, then fixed blue, then palette background. A custom color
        // wins even when the fixed color is on.
        if (customColor != null) {
            return customColor;
        } else if (useFixedColor) {
            return DEFAULT_BLUE;
        } else {
            return palette.getBackgroundColor();
        }
    }

    /**
     * @return brightened secondary color
     */
    public Color getPrimaryColor() {
        // For the fixed blue (218, 236, 248) this gives 250, 255, 255.
        return brighten(getSecondaryColor());
    }

    public Color getAltColor() {
        return resolveActiveColor(false);
    }

    /* ---------------- Named Element Colors ---------------- */

    public Color getNamedColor(String name) {
        try
        {
            // Cached once for all names. The first name seen decides the color until initialize
            // or a custom color change clears it. Exceptions are swallowed, so null is returned if
            // the first lookup fails before assignment.
            if (linkColor == null)
            {
                // The derived color needs both the theme option for this name and platform
                // support. Otherwise a fixed blue is used.
                if (ConfigStore.getBoolean(DocumentParameters.themeOption, name) && Environment.isSupported())
                {
                    linkColor = getSecondaryColor().darker();
                }
                else
                {
                    linkColor = new Color(0, 122, 179);
                }
            }
        }
        catch (Exception e) {}
        return linkColor;
    }

    public Color getNamedBackgroundColor(String name) {
        return computeVisitedColor(name);
    }

    public Color getNamedTextColor(String name) {
        // A set hover color overrides both the text and the border color.
        return (hoverColor != null) ? hoverColor : getNamedBackgroundColor(name).brighter();
    }

    public Color getNamedBorderColor(String name) {
        return (hoverColor != null) ? hoverColor : getNamedColor(name).brighter().brighter().brighter();
    }

    public Color getNamedForeground(String name) {
        // The border and highlight colors are computed together from the secondary color on first
        // use.
        if (borderColor == null) computeBorderColors();
        return borderColor;
    }

    public Color getNamedShadow(String name) {
        if (highlightColor == null) computeBorderColors();
        return highlightColor;
    }

    /* ---------------- Semantic Element Roles ---------------- */

    public Color getHoverColor()        { return Color.black;           }

    public Color getActiveColor()       { return palette.getBackgroundColor();   }

    public Color getVisitedColor()      { return palette.getSelectionColor();    }

    public Color getLinkColor()         { return palette.getCaretColor();         }

    public Color getBorderColor()       { return Color.black;           }

    public Color getFocusColor()        { return Color.black;           }

    public Color getCaretColor()        { return Color.yellow;           }

    public Color getSelectionColor()    { return Color.white;           }

    public Color getGlowColor()         { return resolveActiveColor(false).darker().darker(); }

    /* ---------------- Content Element Types ---------------- */

    public Color getPanelColor()        { return palette.getLinkColor();          }

    public Color getHeaderColor()       { return resolveActiveColor(false);  }

    public Color getFooterColor()       { return resolveActiveColor(true);  }

    public Color getMenuColor()         { return Color.blue;            }

    public Color getHighlightColor()    { return palette.getBackgroundColor();      }

    public Color getBackgroundColor()   { return resolveLightColor();  }

    public Color getTitleColor()        { return resolveLightColor();  }

    public Color getInactiveColor()     { return Color.black;           }

    public Color getToolbarColor()      { return resolveActiveColor(false).brighter();  }

    public Color getTabColor()          { return resolveActiveColor(false);  }

    public Color getScrollColor()       { return Color.black;           }

    public Color getIconColor()         { return palette.getDisabledColor();          }

    public Color getGridColor()         { return resolveActiveColor(false);  }

    public Color getStatusColor()       { return getSecondaryColor().darker();  }

    public Color getCheckColor()        { return getSecondaryColor();                   }

    public Color getRadioColor()        { return palette.getSelectionColor();     }

    public Color getProgressColor()     { return palette.getCaretColor();          }

    public Color getTooltipColor()      { return palette.getShadowColor();            }

    public Color getErrorColor()        { return Color.GRAY;            }

    /**
     * Reads the field after the update, so this falls back to the disabled color rather than going
     * through resolveActiveColor.
     */
    public Color getWarningColor()      { updateActiveColor(); return (activeColor != null) ? brighten(activeColor) : palette.getDisabledColor(); }

    /* ---------------- Decorative Element Types ---------------- */

    public Color getShadowColor()       { return palette.getDisabledColor();          }

    public Color getOverlayColor()      { return resolveLightColor();  }

    public Color getAccentColor()       { return Color.white;           }

    public Color getMutedColor()        { return resolveActiveColor(false);  }

    public Color getSubtleColor()       { return resolveActiveColor(false).darker(); }

    public Color getDimmedColor(Color c) {  return c.darker().darker();      }

    public Color getTertiaryColor()     { return resolveActiveColor(false);  }

    public Color getFadedColor(Color c) {   return Color.black;   }

    /* ---------------- Color Role Helpers ---------------- */

    /**
     * @return darker version of given color
     */
    public Color getLighterColor(Color c) {
        return c.darker().darker().darker();
    }

    /**
     * @return brighter version of the given color
     */
    private Color brighten(Color c) {
        // Each channel rises 15% with integer division and is capped at 255: 200 becomes 230, and
        // 240 becomes 255. A zero channel stays zero, so black is unchanged.
        int redVal = Math.min(c.getRed() * 115 / 100, 255);
        int greenVal = Math.min(c.getGreen() * 115 / 100, 255);
        int blueVal = Math.min(c.getBlue() * 115 / 100, 255);
        // The alpha byte is set, but Color(int) treats the value as opaque RGB either way.
        return new Color(0xFF000000 + (redVal << 16) + (greenVal << 8) + blueVal);
    }

    /**
     * @return lighter version of given color
     */
    public Color getDarkerColor(Color c) {
        updateLightColor();
        // The argument is used only when no light color is cached.
        return (lightColor == null) ? brighten(brighten(c.brighter())) : lightColor;
    }

    /* ---------------- Configuration and Feature Methods ---------------- */

    /**
     * @return true if the fixed color is used or a custom color is set
     */
    public boolean isUsingDefaultColors() {
        return (useFixedColor || (customColor != null));
    }

    /**
     * @return true if the color option parameter is set for the given key
     */
    public boolean hasNamedColor(String colorKey) {
        return DocumentParameters.isParameterSet(colorKey, DocumentParameters.colorOption);
    }

    /**
     * @return false if the skin or plain option is set or the style is "classic"
     */
    public boolean isNamedColorSet(String colorKey) {
        if (DocumentParameters.isParameterSet(colorKey, DocumentParameters.skinOption))
        {
            return false;
        }
        else if (DocumentParameters.isParameterSet(colorKey, DocumentParameters.plainOption))
        {
            return false;
        }
        else if ("classic".equals(DocumentParameters.getParameter(colorKey, DocumentParameters.styleOption)))
        {
            return false;
        }
        return true;
    }

    /* ---------------- Configuration and Maintenance Methods ---------------- */

    /**
     * Clear the cached colors and mark the derived colors for recalculation.
     */
    public void initialize() {
        // visitedColor is not cleared here; only setLinkColor replaces it.
        customColor = null;
        linkColor = null;
        hoverColor = null;
        highlightColor = null;
        borderColor = null;
        activeStale = true;
        lightStale = true;
        GeneralUtil.resetColorCache();
    }


    /**
     * Set the link color, if the given value is not null.
     *
     * @param newLinkColor new link color
     */
    public void setLinkColor(Color newLinkColor) {
        if (newLinkColor != null)
        {
            // If the link color has changed, reset the visited color to match it
            if (linkColor == null || !linkColor.equals(newLinkColor))
            {
                setVisitedColor(newLinkColor);
            }
            // Assigned after the comparison, so the comparison sees the previous link color.
            // Setting the same color again leaves the visited color unchanged.
            linkColor = newLinkColor;
        }
    }

    /**
     * Set the link color, if the given value is not null.
     *
     * @param value string representation of link color
     * @see GeneralUtil#parseColor
     */
    public void setActiveColor(String value) {
        setLinkColor(GeneralUtil.parseColor(value));
    }

    /**
     * Set the link hover color, if the given value is not null.
     *
     * @param newHoverColor hover color
     */
    public void setHoverColor(Color newHoverColor) {
        // A null argument keeps the current hover color. Only initialize or setCustomColor clears
        // it.
        if (newHoverColor != null)
        {
            this.hoverColor = newHoverColor;
        }
    }

    /**
     * Set the link hover color, if the given value is not null.
     *
     * @param value string representation of hover color
     * @see GeneralUtil#parseColor
     */
    public void setActiveColor2(String value) {
        setHoverColor(GeneralUtil.parseColor(value));
    }

    public void setCustomColor(Color newCustomColor) {
        boolean changed = false;
        // Null to null is no change, and null to a color or back is a change. Otherwise equals
        // decides. A null argument removes the custom color.
        if (customColor == null && newCustomColor == null)
        {
            changed = false;
        }
        else if (customColor == null && newCustomColor != null ||
                 customColor != null && newCustomColor == null)
        {
            changed = true;
        }
        else if (!customColor.equals(newCustomColor))
        {
            changed = true;
        }

        if (changed)
        {
            customColor = newCustomColor;

            // Mark the "light" and "active" colors as needing recalculation
            lightStale = true;
            activeStale = true;
        }
        if (changed)
        {
            // Link and hover colors are dropped so they are derived again. Border colors are
            // recomputed here, after customColor is assigned, so they use the new base.
            linkColor = null;
            hoverColor = null;
            computeBorderColors();
        }
    }

    public void setCustomColor(String newCustomColor) {
        setCustomColor(GeneralUtil.parseColor(newCustomColor));
    }

    /**
     * Set whether this instance should use the fixed color scheme.
     */
    public void setModernLayout(boolean newUseFixedColor) {
        // Marks the derived colors stale and recomputes border colors from the new base.
        this.useFixedColor = newUseFixedColor;
        activeStale = true;
        lightStale = true;
        computeBorderColors();
    }

    /**
     * Lazy calculation and resolution of "active" color.
     */
    private void updateActiveColor() {
        if (activeStale) {
            activeColor = null;
            // Stays null when neither the fixed color nor a custom color is in use, which tells
            // callers to fall back to the palette.
            if (isUsingDefaultColors())
            {
                Color backgroundColor = getSecondaryColor();
                activeColor = backgroundColor.darker().darker();
            }
            // Cleared even when the result is null, so a null result is cached too.
            activeStale = false;
        }
    }

    /**
     * Lazy calculation of "light" color.
     */
    private void updateLightColor() {
        if (lightStale) {
            lightColor = null;
            if (isUsingDefaultColors())
            {
                lightColor = getSecondaryColor().brighter();
            }
            lightStale = false;
        }
    }

    private Color computeVisitedColor(String target) {
        try
        {
            if (visitedColor == null)
            {
                // A fixed color is used only with the theme option and platform support. Otherwise
                // the visited color mirrors the named link color. It is cached once, whatever the
                // target.
                if (ConfigStore.getBoolean(DocumentParameters.themeOption, target) && Environment.isSupported())
                {
                    visitedColor = new Color(0, 149, 189);
                }
                else
                {
                    visitedColor = getNamedColor(target);
                }
            }
        }
        catch (Exception e) {}
        return visitedColor;
    }

    private void setVisitedColor(Color newVisitedColor) {
        if (newVisitedColor != null)
        {
            this.visitedColor = newVisitedColor;
        }
    }

    private Color resolveActiveColor(boolean alt) {
        updateActiveColor();
        Color retval = activeColor;
        if (retval == null)
        {
            // alt selects the palette text color instead of the disabled color. Only the footer
            // passes true.
            retval = alt ? palette.getTextColor() : palette.getDisabledColor();
        }
        return retval;
    }

    private Color resolveLightColor() {
        updateLightColor();
        return (lightColor != null) ? lightColor : palette.getHighlightColor();
    }

    private void computeBorderColors() {
        // The result depends on customColor and useFixedColor at the time of this call.
        Color base = getSecondaryColor();
        int red = base.getRed();
        int green = base.getGreen();
        int blue = base.getBlue();
        final int border_lighten = 12;
        final int border_lighten2 = border_lighten + border_lighten;
        // Channels shift by 12 and 24. With the fixed blue this gives highlight 230, 248, 255 (260
        // clamped), border 206, 224, 236 and shadow 194, 212, 224.
        this.highlightColor = new Color(clampComponent(red + border_lighten),
                                        clampComponent(green + border_lighten),
                                        clampComponent(blue + border_lighten));
        this.borderColor = new Color(clampComponent(red - border_lighten),
                                     clampComponent(green - border_lighten),
                                     clampComponent(blue - border_lighten));
        this.shadowColor = new Color(clampComponent(red - border_lighten2),
                                     clampComponent(green - border_lighten2),
                                     clampComponent(blue - border_lighten2));
    }
}
