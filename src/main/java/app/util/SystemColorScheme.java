/*
 * Each ColorScheme2 color is read from a java.awt.SystemColor constant, so the scheme follows the
 * platform's desktop palette; roles are mapped as chosen here, for example text uses
 * controlDkShadow and background uses textHighlightText.
 */
package app.util;

import java.awt.Color;
import java.awt.SystemColor;

public class SystemColorScheme implements ColorScheme2 {
	public Color getTextColor() { return SystemColor.controlDkShadow; }
	public Color getShadowColor() { return SystemColor.control; }
	public Color getDisabledColor() { return SystemColor.controlShadow; }
	public Color getLinkColor() { return SystemColor.controlText; }
	public Color getSelectionColor() { return SystemColor.textHighlight; }
	public Color getCaretColor() { return SystemColor.windowText; }
	public Color getBackgroundColor() { return SystemColor.textHighlightText; }
	public Color getHighlightColor() { return SystemColor.controlLtHighlight; }
}
