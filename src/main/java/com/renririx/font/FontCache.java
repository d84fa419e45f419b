/*
 * Caches font lookups made through a pluggable FontFinder in static maps, so all methods share one
 * state and are synchronized on the class. Path lookups are memoised by name, or by a lowercased
 * name/bold/italic key. Fonts are memoised by lowercased name and style, and styled or
 * superscripted variants by their source font and settings. A reverse map records the name each
 * returned Font was requested under, and derived fonts inherit that name.
 */
package com.renririx.font;

import com.renririx.font.api.FontFinder;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FontCache {
	
	/**
	 * Keyed by font name alone, so a later call with another fileName gets the first result; null
	 * results are cached too.
	 */
	private static HashMap pathCache = new HashMap();
	
	private static HashMap fontNames = new HashMap();
	
	private static HashMap fontCache = new HashMap();
	
	private static HashMap exactPathCache = new HashMap();
	
	private static HashMap derivedFontCache = new HashMap();
	
	private static FontFinder fontFinder = null;

	
	public static synchronized void setFontFinder(FontFinder ff) {
		fontFinder = ff;
		// Resolves "Symbol" straight away, so a finder that cannot do so fails here with
		// FontException.
		getFont(getFontPath("Symbol"), 10);
	}
	
	public static synchronized String getFontPath(String fontName) {
		return findFontPath(fontName, null);
	}
	
	public static synchronized String findFontPath(String fontName, String fileName) {
		String out;
		if(pathCache.containsKey(fontName)) {
			out = (String)pathCache.get(fontName);
		}
		else {
			try {
				out = fontFinder.getFontPath(fontName, fileName);
			}
			catch(Exception e) {
				// Any exception, including the one raised when no finder has been set, becomes an
				// unchecked FontException.
				throw new FontException();
			}
			pathCache.put(fontName, out);
		}
		return out;
	}
	
	public static synchronized String getExactFontPath(String fontName, boolean bold, boolean italic) {
		return findExactFontPath(fontName, bold, italic, null);
	}
	
	public static synchronized String findExactFontPath(String fontName, boolean bold, boolean italic, String fileName) {
		String out;
		// E.g. "Arial", true, false gives the key "arial:true:false".
		String key = (fontName + ":" + bold+":"+italic).toLowerCase();
		if(exactPathCache.containsKey(key)) {
			out = (String)exactPathCache.get(key);
		}
		else {
			try {
				out = fontFinder.getExactFontPath(fontName, bold, italic, fileName);
			}
			catch (Exception e) {
				e.printStackTrace();
				throw new FontException();
			}
			exactPathCache.put(key, out);
		}
		return out;
	}
	
	public static synchronized Font getFont(String fontName, int style) {
		Font out;
		String key = (fontName + ":" + style).toLowerCase();
		if(fontCache.containsKey(key)) {
			out = (Font)fontCache.get(key);
		}
		else {
			out = fontFinder.getFont(fontName, style);
			fontCache.put(key, out);
		}
		// First name wins: a Font reached under two names keeps the name seen first.
		if(!fontNames.containsKey(out)) {
			fontNames.put(out, fontName);
		}
		return out;
	}
	
	public static synchronized String getFontName(Font f) {
		return (String)fontNames.get(f);
	}
	
	public static synchronized Font deriveFont(Font f, int style) {
		return deriveStyledFont(f, style, 0);
	}
	
	public static synchronized Font deriveStyledFont(Font f, int style, int superscript) {
		// A zero style and superscript return the same instance, with no cache entry.
		if(style==0 && superscript == 0) {
			return f;
		}
		Font out = null;
		// A List compares element-wise, so equal font, style and superscript hit the same entry.
		Object key = Arrays.asList(new Object[] {f, new Integer(style), new Integer(superscript)});
		if(derivedFontCache.containsKey(key)) {
			out = (Font)derivedFontCache.get(key);
		}
		else {
			if(superscript!=0) {
				Map m = new HashMap(f.getAttributes());
				m.put(TextAttribute.SUPERSCRIPT, new Integer(superscript));
				out = f.deriveFont(m);
				if(style!=0) {
					out = out.deriveFont(style);
				}
			}
			else {
				out = f.deriveFont(style);
			}
			derivedFontCache.put(key, out);
		}
		if(!fontNames.containsKey(out)) {
			String fontName = (String)fontNames.get(f);
			fontNames.put(out, fontName);
		}
		return out;
	}
	
	public static synchronized void clearCaches() {
		if(exactPathCache!=null)
			exactPathCache.clear();
		if(fontCache!=null)
			fontCache.clear();
		if(pathCache!=null)
			pathCache.clear();
		if(fontNames!=null)
			fontNames.clear();
	}
}
