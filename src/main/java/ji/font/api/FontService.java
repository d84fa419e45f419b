/*
 * Declares font lookup operations: creating a Font, resolving family and size strings into a
 * FontSpec, finding a font file path, checking a family and naming a font for a locale.
 */
package ji.font.api;

import java.awt.Font;
import java.util.Locale;

import app.font.FontSpec;
import ji.v1event.CompletionListener;

public interface FontService {
	Font createFont(String family, int size, int style, CompletionListener owner, Object context, String source, boolean caching);

	FontSpec resolveFont(CompletionListener owner, String family, String size, boolean passthrough);

	String findFontPath(String family, String style);

	boolean isFontAvailable(String family);

	boolean isFontKnown(String family);

	String getFontName(Font font, Locale locale);
}
