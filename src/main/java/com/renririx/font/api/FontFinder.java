/*
 * Resolves font names to fonts, font file paths and a font directory; FontCache calls it on cache
 * misses, and its path lookups may throw any exception.
 */
package com.renririx.font.api;

import java.awt.Font;

public interface FontFinder {

	public Font getFont(String name, int style);
	public String getFontPath(String name, String defaultFontFile) throws Exception;
	public String getExactFontPath(String fontName, boolean bold, boolean italic, String defaultFontfile) throws Exception;
	public String getFontDir();
	
	public void setDefaultFontFileName(String name);
}
