/*
 * Declares the contract for a font held in a rendering context: reading its base font, size and
 * style, measuring and laying out annotation text, resetting it, checking readiness and setting
 * colours.
 */
package ji.font.api;

import java.awt.Font;

import app.annotate.AnnotationHost;
import app.font.FontData;
import ji.v1event.CompletionListener;

public interface FontContext {
	void setAdvancedLayout(boolean enabled);

	Font getBaseFont();

	int getSize();

	boolean isBold();

	int getStyle();

	boolean isItalic();

	int getFlags();

	int measureWidth(AnnotationHost annotation, String text, boolean showWarnings, CompletionListener owner);

	int measureHeight(AnnotationHost annotation, String text, boolean measureWidth, boolean showWarnings, CompletionListener owner);

	/**
	 * Unlike the two measuring methods, this returns a FontData result and takes extra trim and
	 * justify switches.
	 */
	FontData layoutText(AnnotationHost annotation, String text, boolean measureWidth, boolean showWarnings, boolean trim, boolean justify, CompletionListener owner);

	void reset();

	boolean isReady();

	void setColor(int rgb, int absoluteHighlightBackground, int highlightSeries);
}
