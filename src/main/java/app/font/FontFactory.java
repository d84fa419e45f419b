package app.font;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import app.document.DocumentViewer;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.TextUtil;
import ji.v1event.CompletionListener;
import version.res.ResourceLoader;

import valritor.logging.jiLogManager;

/**
 * The viewer's fonts: the font settings the applet parameters give, fonts made by family name or
 * loaded from font files, and the font files found for each viewer.
 */
public class FontFactory extends FontDefaults {

	private static String textFont = null;
	private static int textFontHeight = -1;
	private static String fontName = null;
	private static int fontSize = -1;
	private static boolean bold = false;
	private static Color fontColor = null;
	private static int fontStyle = Font.PLAIN;
	private static int fontSpacing = 0;
	private static String fallbackFont = null;
	private static int quality = 0;
	private static String symbolFont = null;

	/** Font file names found, by viewer name. */
	private static final Hashtable fontFiles = new Hashtable();

	/** Paths of the fonts loaded from files, by lower-case family name. */
	private static final Hashtable fontPaths = new Hashtable();

	public static void setTextFont(String name) {
		textFont = name;
	}

	public static void setTextFontHeight(int height) {
		textFontHeight = height;
	}

	public static void setFontName(String name) {
		fontName = name;
	}

	public static void setFontSize(int size) {
		fontSize = size;
	}

	public static void setBold(boolean value) {
		bold = value;
	}

	/**
	 * @param color a colour as the parameters give it (a name, "#rrggbb" or "r,g,b").
	 */
	public static void setFontColor(String color) {
		fontColor = TextUtil.parseColor(color);
	}

	/**
	 * @param style Font.PLAIN, BOLD, ITALIC or BOLD | ITALIC.
	 */
	public static void setFontStyle(int style) {
		fontStyle = style;
	}

	public static void setFontSpacing(int spacing) {
		fontSpacing = spacing;
	}

	public static void setFallbackFont(String name) {
		fallbackFont = name;
	}

	public static void setQuality(int value) {
		quality = value;
	}

	public static void setSymbolFont(String name) {
		symbolFont = name;
	}

	/**
	 * The font the parameters set (fontName, fontSize and fontBold), each part the default where
	 * unset.
	 */
	public static FontSpec getDefault() {
		FontSpec spec = getDefaultFont();
		if (fontName != null) spec.family = fontName;
		if (fontSize > 0) {
			spec.size = fontSize;
			spec.originalSize = fontSize;
		}
		if (bold) spec.bold = true;
		return spec;
	}

	/**
	 * The height of a default text or stamp font: the textFontHeight parameter, else the default
	 * size.
	 */
	public static int getDefaultFontHeight() {
		return textFontHeight > 0 ? textFontHeight : defaultSize;
	}

	/**
	 * The font of a new text annotation, at the size getFontSize gives for the same arguments.
	 *
	 * @param small whether the viewer asks for the small fonts.
	 * @param rotated whether the page is shown turned.
	 */
	public static FontSpec getFont(boolean small, boolean rotated) {
		FontSpec spec = getDefault();
		if (textFont != null) spec.family = textFont;
		spec.size = getFontSize(small, rotated);
		spec.originalSize = spec.size;
		return spec;
	}

	/**
	 * The table entry closest to the family (FontDefaults.findBestMatch) when a font table is set,
	 * else the family itself at the default size; with exactFontName and passthrough the family as
	 * it is.
	 */
	public static FontSpec resolveFont(CompletionListener owner, String context, String family, boolean passthrough) {
		if (fontTable != null) {
			return selectFont(owner, context, family, passthrough, fontTable);
		}
		return new FontSpec(family, defaultSize, defaultSmoothing, defaultOutlined, defaultShadowed);
	}

	/**
	 * A font of the family: loaded from the file a "local:" or "remote:" name gives (a remote
	 * name is a file of the viewer's resource folder), else made by family name, with the
	 * fallback family when the family is not installed.
	 *
	 * @param caching whether the caller keeps the font; a font loaded from a file is recorded for
	 *            findFontPath either way.
	 */
	public static Font createFont(String family, int style, int size, CompletionListener owner, Component parent,
			String context, boolean caching) {
		if (isLocal(family) || isRemote(family)) {
			String file = family.substring(family.indexOf(':') + 1);
			if (isRemote(family)) file = new File(ResourceLoader.getResourceDir(context), file).getPath();
			Font font = loadFont(file, style, size, null, context, false);
			if (font != null) return font;
			family = fallbackFont != null ? fallbackFont : "arial";
		}
		Font font = new Font(family, style, size);
		if (fallbackFont != null && Font.DIALOG.equals(font.getFamily()) && !Font.DIALOG.equalsIgnoreCase(family)) {
			font = new Font(fallbackFont, style, size);
		}
		return font;
	}

	/**
	 * Loads a TrueType font file.
	 *
	 * @return the font, or null when the file cannot be read.
	 */
	public static Font loadFont(String path, int style, int size, DocumentViewer document, String context,
			boolean trace) {
		try {
			Font font = Font.createFont(Font.TRUETYPE_FONT, new File(path)).deriveFont(style, (float) size);
			fontPaths.put(font.getFamily().toLowerCase(), path);
			if (trace) jiLogManager.logText(context, "font " + font.getFamily() + " loaded from " + path);
			return font;
		} catch (Exception e) {
			if (trace) jiLogManager.handleException(context, e);
			return null;
		}
	}

	/**
	 * The file of a font loaded from a file, by family name; null for other fonts.
	 */
	public static String findFontPath(String context, String family) {
		if (family == null) return null;
		return (String) fontPaths.get(family.toLowerCase());
	}

	/**
	 * Records the font files (.ttf, .otf, .ttc) of the viewer's font folder: its resource folder
	 * when it has one, else the base folder.
	 */
	public static void registerFonts(CompletionListener owner, DocumentViewer document, String context, boolean trace) {
		String dir = GeneralUtil.isEnabledFor2(context) ? ResourceLoader.getResourceDir(context) : Environment.getBaseDir();
		Vector names = new Vector();
		if (dir != null) {
			String[] list = new File(dir).list();
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					String lower = list[i].toLowerCase();
					if (lower.endsWith(".ttf") || lower.endsWith(".otf") || lower.endsWith(".ttc")) names.addElement(list[i]);
				}
			}
		}
		String[] result = new String[names.size()];
		names.copyInto(result);
		fontFiles.put(context == null ? "" : context, result);
		if (trace) jiLogManager.logText(context, result.length + " font files in " + dir);
	}

	/**
	 * The font files registerFonts found for the viewer; null before it ran.
	 */
	public static String[] getFontFileNames(String context) {
		return (String[]) fontFiles.get(context == null ? "" : context);
	}

	/**
	 * A report of the viewer's fonts: the font files found for it and the fonts loaded from files,
	 * one a line.
	 */
	public static String listFonts(CompletionListener owner, String context) {
		StringBuffer report = new StringBuffer();
		String[] files = getFontFileNames(context);
		if (files != null) {
			for (int i = 0; i < files.length; i++) report.append("font file: ").append(files[i]).append('\n');
		}
		java.util.Enumeration families = fontPaths.keys();
		while (families.hasMoreElements()) {
			Object family = families.nextElement();
			report.append("font: ").append(family).append(" (").append(fontPaths.get(family)).append(")\n");
		}
		return report.toString();
	}

	/**
	 * Forgets the viewer's font files; with all, every viewer's and every loaded font path.
	 */
	public static void release(String context, boolean all) {
		if (all) {
			fontFiles.clear();
			fontPaths.clear();
		} else {
			fontFiles.remove(context == null ? "" : context);
		}
	}
}
