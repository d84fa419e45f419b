package app.awt;

import java.awt.Font;
import java.awt.Label;

/**
 * A Label drawn in the bold style of whatever font it is given.
 */
public class BoldLabel extends Label {

	public BoldLabel(String text, int alignment) {
		super(text, alignment);
	}

	public void setFont(Font font) {
		super.setFont(font == null ? null : font.deriveFont(Font.BOLD));
	}

	/**
	 * Without a font of its own the label takes its parent's in bold.
	 */
	public Font getFont() {
		Font font = super.getFont();
		if (font != null && !font.isBold()) {
			return font.deriveFont(Font.BOLD);
		}
		return font;
	}
}
