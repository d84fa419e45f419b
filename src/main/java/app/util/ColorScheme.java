/*
 * Supplies UI colors as fixed AWT colors, mostly SystemColor entries that follow the desktop's
 * current settings. A few colors are derived by shade, which moves a color one or more steps
 * darker or brighter depending on Environment.isBright, or by getContrastBlackWhite. The named
 * background, border and text lookups route through getNamedColor and so return
 * SystemColor.textHighlight whatever the name, while getNamedForeground and getNamedShadow return
 * null.
 */
package app.util;

import java.awt.Color;
import java.awt.SystemColor;

public class ColorScheme implements ColorTheme {

	protected ColorScheme(ColorScheme2 colorScheme2) {

	}


    public Color getNamedColor(String colorName) {
        return SystemColor.textHighlight;
    }

    public Color getNamedBackgroundColor(String bgColor) {
        return getNamedColor(bgColor);
    }

    public Color getNamedBorderColor(String borderColor) {
        return getNamedColor(borderColor);
    }

    public Color getPrimaryColor() {
        // Derived from the check color: if isBright holds for white, this is white.darker(), each
        // channel 255 × 0.7 truncated to 178.
        return getDarker(getCheckColor());
    }

    public Color getSecondaryColor() {
        return SystemColor.control;
    }

    public Color getLighterColor(Color contextColor) {
        // Three shade steps that compound: for a dark input each step is Color.brighter(), so a
        // channel of 50 goes 71, 101, 144 (each divided by 0.7, truncated), while a bright input
        // is darkened instead.
        return shade(contextColor, 3);
    }


	public Color getTertiaryColor() {
        return SystemColor.controlText;
	}
    
    public Color getDarkerColor(Color contextColor) {
        return getDarker(contextColor);
    }

    public Color getHeaderColor() {
        return SystemColor.controlDkShadow;
    }

    public Color getFooterColor() {
        return SystemColor.controlDkShadow;
    }

    public Color getBorderColor() {
        return SystemColor.controlText;
    }

    public Color getAccentColor() {
        return SystemColor.control;
    }
    
    public Color getSelectionColor() {
        return getSecondaryColor();
    }

    public Color getHoverColor() {
        // Hover and focus both resolve via getSelectionColor to SystemColor.control and then to
        // its black-or-white contrast, so a subclass overriding getSelectionColor or
        // getSecondaryColor changes all three.
        return getContrastBlackWhite(getSelectionColor());
    }

	public Color getFocusColor() {
        return getContrastBlackWhite(getSelectionColor());
	}

    public Color getErrorColor() {
       return SystemColor.inactiveCaption; 
    }

    public Color getWarningColor() {
        return SystemColor.activeCaption;
    }

    public Color getNamedTextColor(String textColor) {
        return getNamedColor(textColor);
    }

    public Color getMenuColor() {
        return Color.blue;
    }

    public Color getToolbarColor() {
        return getDarker(getTabColor());
    }

    public Color getStatusColor() { 
        return getDarker(getSecondaryColor());
    }

    public Color getPanelColor() {
        return SystemColor.controlText;
    }

    public Color getTabColor() {
        return SystemColor.controlShadow;
    }

    public Color getTitleColor() {
        return SystemColor.controlLtHighlight;
    }

    public Color getNamedForeground(String namedColor) {
        return null;
    }

    public Color getNamedShadow(String namedShadow) {
        return null;
    }

    public Color getGridColor() {
        return SystemColor.controlLtHighlight;
    }

    public Color getIconColor() {
        return SystemColor.controlShadow;
    }

    public Color getScrollColor() {
        return SystemColor.controlText;
    }

    public Color getBackgroundColor() {
        return SystemColor.controlLtHighlight;
    }

    public Color getCheckColor() {
        return Color.white;
    }

    public Color getRadioColor() {
        return SystemColor.textHighlight;
    }

    public Color getProgressColor() {
        return SystemColor.windowText;
    }

    public Color getTooltipColor() {
        return SystemColor.control;
    }

    public Color getAltColor() {
        return SystemColor.controlShadow;
    }

    public Color getSubtleColor() {
        return getDarker(getAltColor());
    }

    public Color getHighlightColor() {
        return SystemColor.control;
    }

    public Color getShadowColor() {
        return SystemColor.controlShadow;
    }

	public Color getOverlayColor() {
        return SystemColor.controlLtHighlight;
	}

	public Color getCaretColor() {
        return Color.yellow;
	}

    public Color getGlowColor() {
        // Two shade steps from controlShadow, so whether the glow ends up lighter or darker
        // depends on the desktop's shadow color.
        return shade(SystemColor.controlShadow, 2);
    }

    public Color getDimmedColor(Color contextColor) {
        return shade(contextColor, 2);
    }

	public Color getMutedColor() {
        return SystemColor.controlShadow;
	}

	public Color getLinkColor() {
        return SystemColor.windowText;
	}

	public Color getVisitedColor() {
        return SystemColor.textHighlight;
	}

	public Color getActiveColor() {
        return SystemColor.textHighlightText;
	}

	public Color getInactiveColor() {
        return SystemColor.controlHighlight;
	}
	
	public Color getFadedColor(Color contextColor) {
        return getContrastBlackWhite(contextColor);
	}

    public boolean isUsingDefaultColors() {
        // Fixed answers that match the named getters, which ignore their argument.
        return true;
    }

    public boolean hasNamedColor(String colorName) {
        return false;
    }

    public boolean isNamedColorSet(String colorName) {
        return false;
    }

    // helpers

	private Color getContrastBlackWhite(Color baseColor) {
	    if (Environment.isBright(baseColor)) {
	        return Color.black;
	    } 

	    return Color.white;
    }

	private Color getDarker(Color color) {
        // One shade step, used for the primary, toolbar, status and subtle colors; despite the
        // name it brightens a dark input.
        return shade(color, 1);
	}

	// bright colors get darker, dark colors get brighter
	private Color shade(Color color, int shades) {
	    int i;

        // Brightness is tested once on the input, so every step goes the same direction even if an
        // intermediate color crosses the threshold; zero or negative shades return the input
        // unchanged.
        if (Environment.isBright(color)) {
	        for (i=0; i < shades; ++i) {
	            color = color.darker();
	        } 
	    } else {
	        for (i=0; i < shades; ++i) {
	            color = color.brighter();
	        } 
	    }

	    return color;
    }

    public Color getDefaultColor() {
        return SystemColor.textHighlight;
    }

}
