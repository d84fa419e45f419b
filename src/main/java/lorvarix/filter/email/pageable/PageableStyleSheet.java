/*
 * A StyleSheet whose background lookup returns the CssStyles color when the background-color
 * attribute holds a CssStyles.ColorStyle, and otherwise uses StyleSheet's normal lookup.
 */
package lorvarix.filter.email.pageable;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public class PageableStyleSheet extends StyleSheet
{
	private CssStyles colorResolver;

	public PageableStyleSheet()
	{
		if (colorResolver == null)
		{
			colorResolver = new CssStyles();
		}
	}

	public Color getBackground(AttributeSet a)
	{
		Color bg = null;
		CSS.Attribute aa = CSS.Attribute.BACKGROUND_COLOR;

		if (a.getAttribute(aa) instanceof CssStyles.ColorStyle)
		{
			bg = CssStyles.getColorStyle(a, aa);
		}
		else
		{
			bg = super.getBackground(a);
		}

		return bg;
	}
}
