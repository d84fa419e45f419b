/*
 * Maps a font family name, optionally with bold and italic, to the absolute path of a TrueType
 * file, and reports each choice or fallback to a DecoderCallback. A static initializer detects the
 * operating system once, picks its font directory and default font, and loads family entries from
 * a bundled fonts2.xml. The first constructed instance then logs that set and may add entries for
 * extra fonts. Both lookup methods strip style words, try a guessed file name, then the entry's
 * files, its substitutes and finally the default font, with tryFontFile setting fontPath on each
 * hit.
 */
package ji.fontfinder;

import com.renririx.font.api.FontFinder;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Iterator;

import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.DecoderCallback;
import app.font.FontFactory;
import version.res.ResourceLoader;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.SyncBoolean;
import ji.v1event.CompletionListener;

import valritor.logging.jiLogManager;

/**
 * Class to work out absolute font file names given the font name.
 */
public class JavaFontFinder implements FontFinder {
	/**
	 * 1 for Windows, 2 for Mac OS X, 3 for Linux or AIX; stays -1 for any other system, and then
	 * no font directory is chosen.
	 */
	private static int osType = -1;
	private static String osName;
	/**
	 * On Windows and Mac this ends with '/', since tryFontFile appends file names to it directly.
	 */
	private static String fontDir;
	/**
	 * Stays null unless the first instance enables additional fonts; when set, tryFontFile
	 * searches it before fontDir.
	 */
	private static String additionalFontDir;
	private static String defaultFontFile;
	private static String defaultFontName;
	/**
	 * Keyed by lower-cased family name; entries added by loadSystemFonts replace XML entries of
	 * the same family.
	 */
	private static HashMap fontEntries = new HashMap();
	private DecoderCallback listener;
	/**
	 * Set when fonts2.xml is not on the class path; the first instance then skips the additional
	 * fonts and the definition log.
	 */
	private static boolean fontInfoMissing;
	private static SyncBoolean initLock = new SyncBoolean(true, true);
	private String context;
	/**
	 * Result of the latest lookup, cleared at the start of each one and set by tryFontFile, so one
	 * finder must not run two lookups at once.
	 */
	private String fontPath;
	private DocumentViewer document;
	private CompletionListener owner;


	static {
		// Any exception, such as a failed XML parse, is swallowed, leaving the static state as far
		// as detection got.
		try {
			detectPlatform();
		} catch (Exception e) {
		}

	}


	public JavaFontFinder(String context, DecoderCallback listener, CompletionListener owner) {
		super();
		this.context = context;
		// The context string also locates the parent DocumentViewer that FontFactory receives when
		// extra fonts load.
		this.document = (DocumentViewer) GeneralUtil.getParentObject(context);
		this.listener = listener;
		fontPath = null;
		this.owner = owner;

		// Only the first instance logs the font set and loads the additional fonts
		synchronized (initLock) {
			// Testing and clearing the flag inside one synchronized block lets at most one
			// constructor run the setup below.
			if (initLock.getValue()) {
				initLock.setValue(false);

				// Null here when platform detection threw before its fallback to arial.ttf; the
				// placeholder names below are then used.
				if (defaultFontFile != null) {
					logDebug("Default font: " + defaultFontName + ", file: " + defaultFontFile);
				} else {
					logError("No default font found");
					defaultFontFile = "default";
				    defaultFontName = "Java default";
				}

				if (fontInfoMissing) {
					logDebug("Cound not load font info file");
				} else {
					// Extra fonts are added to fontEntries before the definitions are logged, so
					// the log lists them too.
					if (ConfigStore.getBoolean(DocumentParameters.ADDITIONAL_FONTS, context)) {
						additionalFontDir = ResourceLoader.getResourceDir(context) + "/";
						logDebug("Additional font(s) directory: " + additionalFontDir);
						loadSystemFonts();
					}
					logFontDefinitions();
				}
			} else {
				logDebug("Fonts already initialised");
			}
		}
	}


	private static void detectPlatform() throws Exception {
		// Only the prefix of the lower-cased os.name is matched, e.g. "windows 10" gives osType 1.
		String operatingSystem = System.getProperty("os.name").toLowerCase();
		if (operatingSystem.startsWith("windows") || operatingSystem.startsWith("nt")) {
			osType = 1;
			osName = "win";
		} else if (operatingSystem.startsWith("mac os x")) {
			osType = 2;
			osName = "mac";
		} else if (operatingSystem.startsWith("linux") || operatingSystem.startsWith("aix")) {
			osType = 3;
			osName = "linux";
		}

		switch (osType) {
			case 1:
				fontDir = findWindowsFontDir();
				fontDir = fontDir + "/";
				// Arial Unicode, if present, becomes the default font; otherwise the check below
				// falls back to arial.ttf.
				if (new File(fontDir + "arialuni.ttf").exists()) {
					defaultFontFile = "arialuni.ttf";
					defaultFontName = "Arial Unicode";
				}
				break;
			case 2:
				fontDir = findMacFontDir() + "/";
				if (new File(fontDir + "Arial Unicode.ttf").exists()) {
					defaultFontFile = "Arial Unicode.ttf";
					defaultFontName = "Arial Unicode";
				}
				break;
			case 3:
				fontDir = findLinuxFontDir();
				break;
		}

		if (defaultFontFile == null) {
			defaultFontFile = "arial.ttf";
			defaultFontName = "Arial";
		}
		// Resolved relative to this class's package, so fonts2.xml must sit beside the class on
		// the class path.
		InputStream ins = JavaFontFinder.class.getResourceAsStream("fonts2.xml");
		if (ins == null) {
			fontInfoMissing = true;
		} else {
			XmlElement fontXml = XmlElement.parse(ins);
			// Font elements are matched at any depth, not only as direct children of the root.
			XmlElement[] fontSets = fontXml.getChildElements(null, "font");

			for (int cnt = 0; cnt < fontSets.length; cnt++) {
				FontEntry fe = new FontEntry();
				fe.familyName = fontSets[cnt].getAttributeValue(null, "name", true).toLowerCase();
				// Each font element needs a child named after the platform; its attributes name
				// the style files, and a missing attribute reads as an empty string.
				XmlElement xels = fontSets[cnt].findChild(null, osName);
				fe.normalFile = xels.getAttributeValue(null, "normal", true).toLowerCase();
				fe.boldFile = xels.getAttributeValue(null, "bold", true).toLowerCase();
				fe.italicFile = xels.getAttributeValue(null, "italic", true).toLowerCase();
				fe.boldItalicFile = xels.getAttributeValue(null, "bold-italic", true).toLowerCase();
				fe.substituteFile = xels.getAttributeValue(null, "substitute", true).toLowerCase();

				// A later font element with the same name replaces an earlier one.
				fontEntries.put(fe.familyName, fe);
			}
		}
	}


	private void loadSystemFonts() {
		FontFactory.registerFonts(owner, document, context, jiLogManager.isTrace(30));
		String[] systemFonts = FontFactory.getFontFileNames(context);
		if (systemFonts != null) {
			Font m = null;
			String dir = "";
			// Font files come from the resource directory or the base directory, depending on the
			// context setting.
			if (GeneralUtil.isEnabledFor2(context)) {
				dir = ResourceLoader.getResourceDir(context);
			} else {
				dir = Environment.getBaseDir();
			}
			for (int i = 0; i < systemFonts.length; i++) {
				// Each file is loaded only to read its family name; the entry records just the
				// normal file, so bold or italic requests for these families fall back to it.
				m = FontFactory.loadFont(dir + "/" + systemFonts[i], Font.PLAIN, 0, document, context, jiLogManager.isTrace(30));
				FontEntry fe = new FontEntry();
				fe.familyName = m.getFamily().toLowerCase();
				fe.normalFile = systemFonts[i];
				fontEntries.put(fe.familyName, fe);
			}
		}


	}


	/**
	 * Returns the name of a font file
	 */
	public String getFontPath(String fontFamilyName, String defaultFontPath) throws Exception {
		Font f = null;
		fontPath = null;
		// A null family goes straight to the default font, reported with the reason " not
		// supplied".
		if (fontFamilyName == null) {
			tryFontFile("name", defaultFontFile, defaultFontName, " not supplied");
			return fontPath;
		}
		// Style words are stripped so the base family is looked up, e.g. "Arial Bold Italic":
		// lower-cased, "bold italic" starts at index 6, and substring(0, 5) leaves "Arial", the
		// minus one dropping the space.
		if (fontFamilyName.toLowerCase().endsWith("bold italic")) {
			fontFamilyName = fontFamilyName.substring(0, fontFamilyName.toLowerCase().indexOf("bold italic") - 1);
		}
		if (fontFamilyName.toLowerCase().endsWith("bold")) {
			fontFamilyName = fontFamilyName.substring(0, fontFamilyName.toLowerCase().indexOf("bold") - 1);
		}
		if (fontFamilyName.toLowerCase().endsWith("italic")) {
			fontFamilyName = fontFamilyName.substring(0, fontFamilyName.toLowerCase().indexOf("italic") - 1);
		}
		if (fontPath == null) {
			// First guess: the lower-cased family plus .ttf, e.g. "arial.ttf", searched in the
			// additional directory and then the font directory.
			tryFontFile(fontFamilyName, fontFamilyName.toLowerCase() + ".ttf", null, null);
		}
		// A family absent from fontEntries has no other candidates, so it ends at the default font
		// with the reason "is not defined".
		if ((fontPath == null) & (!(fontEntries.containsKey(fontFamilyName.toLowerCase())))) {

			tryFontFile(fontFamilyName, fontFamilyName.toLowerCase() + ".ttf", null, null);
			if (fontPath == null) {
				tryFontFile(fontFamilyName, defaultFontFile, defaultFontName, "is not defined");
			}
		}
		// Reached for a known family whose guessed file was missing, or when even the default file
		// could not be found.
		if (fontPath == null) {
			FontEntry fe = (FontEntry) fontEntries.get(fontFamilyName.toLowerCase());
			if (fe == null) {
				return fontPath;
			}
			// The entry's normal file comes next; failing that, its substitutes and then the
			// default font.
			if (fe.normalFile != null && 0 < fe.normalFile.length()) {
				tryFontFile(fontFamilyName, fe.normalFile, null, null);
			}
			if (fontPath == null) {
				findSubstitute(fontFamilyName, fe.substituteFile, "not found on file system");
			}
		}



		return fontPath;
	}


	/**
	 * Returns the name of a font file
	 */
	public String getExactFontPath(String fontFamilyName, boolean bold, boolean italic, String defaultFontPath)
										throws Exception {
		Font f = null;
		fontPath = null;
		String fontName = null;
		if (fontFamilyName == null) {
			tryFontFile("None", defaultFontFile, defaultFontName, "not supplied");
			return fontPath;
		}
		// Style words in the name override the flags, e.g. "Arial Bold" becomes family "Arial"
		// with bold set even if bold was passed as false.
		if (fontFamilyName.toLowerCase().endsWith("bold italic")) {
			fontFamilyName = fontFamilyName.substring(0, fontFamilyName.toLowerCase().indexOf("bold italic") - 1);
			bold = true;
			italic = true;
		}
		if (fontFamilyName.toLowerCase().endsWith("bold")) {
			fontFamilyName = fontFamilyName.substring(0, fontFamilyName.toLowerCase().indexOf("bold") - 1);
			bold = true;
		}
		if (fontFamilyName.toLowerCase().endsWith("italic")) {
			fontFamilyName = fontFamilyName.substring(0, fontFamilyName.toLowerCase().indexOf("italic") - 1);
			italic = true;
		}

		if (fontPath == null) {
			String trialFontFile;
			// Guessed files add a style suffix: bold italic Arial tries "arialbi.ttf", bold
			// "arialb.ttf", italic "ariali.ttf"; fontName, e.g. "Arial bold", is the name reported
			// to the listener.
			if (bold && italic) {
				trialFontFile = fontFamilyName.toLowerCase() + "bi.ttf";
				fontName = fontFamilyName + " bold italic";
			} else if (bold) {
				trialFontFile = fontFamilyName.toLowerCase() + "b.ttf";
				fontName = fontFamilyName + " bold";
			} else if (italic) {
				trialFontFile = fontFamilyName.toLowerCase() + "i.ttf";
				fontName = fontFamilyName + " italic";
			} else {
				trialFontFile = fontFamilyName.toLowerCase() + ".ttf";
				fontName = fontFamilyName;
			}
			tryFontFile(fontName, trialFontFile, null, null);
		}
		// An unknown family falls back to the default font with the reason "is not defined".
		if ((fontPath == null) & (!(fontEntries.containsKey(fontFamilyName.toLowerCase())))) {
			tryFontFile(fontName, defaultFontFile, defaultFontName, "is not defined");
		}
		if (fontPath == null) {
			FontEntry fe = (FontEntry) fontEntries.get(fontFamilyName.toLowerCase());
			if (fe == null) {
				return fontPath;
			}
			String fontFile;
			// Picks the entry's file for the requested style; XML entries hold an empty string
			// where no style file is listed.
			if (bold && italic) {
				fontFile = fe.boldItalicFile;
			} else if (bold) {
				fontFile = fe.boldFile;
			} else if (italic) {
				fontFile = fe.italicFile;
			} else {
				fontFile = fe.normalFile;
			}
			// With no file for this style, the normal file is used if found; otherwise
			// substitutes, ending with the default, are tried.
			if (fontFile == null || fontFile.length() == 0) {
				if (fe.normalFile != null && 0 < fe.normalFile.length()) {
					fontFile = fe.normalFile;
					if (tryFontFile(fontName, fontFile, null, null)) {
						return fontPath;
					}
				}
				if (fontPath == null) {
					findSubstitute(fontName, fe.substituteFile, "not defined");
				}
			}

			// Reached when a style file is listed: try it, then the normal file reported as the
			// base font, then substitutes.
			if (fontPath == null) {
				tryFontFile(fontName, fontFile, null, null);
			}
			if (fontPath == null && fe.normalFile != null && 0 < fe.normalFile.length()) {
				tryFontFile(fontName, fe.normalFile, fe.familyName,
							"not found on file system but base font found");
			}
			if (fontPath == null) {
				findSubstitute(fontName, fe.substituteFile, "not found on file system");
			}
		}

		return fontPath;

	}


	private void findSubstitute(String requestedFontName, String substituteFontFiles, String message) throws Exception {
		if (substituteFontFiles != null) {
			// Entries are split on commas but not trimmed; empty entries, as in "a.ttf,,b.ttf",
			// are skipped, and the first file found wins.
			String[] substitutes = substituteFontFiles.split(",");
			for (int j = 0; j < substitutes.length; j++) {
				String trialFontName = substitutes[j];
				if ("".equals(trialFontName)) {
					continue;
				}
				tryFontFile(requestedFontName, trialFontName, trialFontName,
							message + " but defined substitute font found");
				if (fontPath != null) {
					break;
				}
			}
		}
		// Whether or not substitutes were listed, the default font is the last resort.
		if (fontPath == null) {
			tryFontFile(requestedFontName, defaultFontFile, defaultFontName,
						message + " and no defined substitute font found");
		}
	}


	private boolean tryFontFile(String family, String trialFontFile, String message, String reason)
									throws Exception {
		boolean result = false;
		String foundDir = null;
		// The additional directory is searched first, so a file there shadows one of the same name
		// in the font directory.
		if (additionalFontDir != null && new File(additionalFontDir + trialFontFile).exists()) {
			foundDir = additionalFontDir;
		} else if (new File(fontDir + trialFontFile).exists()) {
			foundDir = fontDir;
		}

		if (foundDir != null) {
			// A file that exists but fails the layout test is replaced by the default font path
			// with severity 1; result stays false yet fontPath is set, so callers testing fontPath
			// stop here.
			if (!isFontLoadable(foundDir + trialFontFile)) {
				listener.reportFontIssue(family, defaultFontName, "cannot be handled by the current JRE (JREs 1.6.0_U45 and 1.7.0_U21 are known to have font issues which are fixed in JRE 1.7.0_25)", 1);
				fontPath = fontDir + defaultFontFile;
			} else {
				// A null reason marks a direct hit; any other reason is reported as an issue with
				// severity 0.
				if (reason == null) {
					listener.reportFont(family, trialFontFile);
				} else {
					listener.reportFontIssue(family, trialFontFile, reason, 0);
				}
				fontPath = foundDir + trialFontFile;
				result = true;
			}
		}
		return result;
	}


	public Font getFont(String fontName, int size) {
		Font f = null;
		if (fontName != null) {
			try {
				// fontName is a file path here, such as one from getFontPath; the file is read as
				// TrueType and derived as a plain font of the given size.
				f = Font.createFont(Font.TRUETYPE_FONT, new File(fontName)).deriveFont(Font.PLAIN, size);
			} catch (Exception ex) {
				jiLogManager.handleException(context, ex);
				// A load failure is logged and yields null, as does a null name.
				return null;
			}
		}
		return f;
	}


	/**
	 * Candidate directories are checked in order and the first existing one wins; returns null if
	 * none exist.
	 */
	private static String findWindowsFontDir() {
		//Look for windows font directory

		String dir = "c:/windows/fonts";
		if (isDirectory(dir)) {
			return dir;
		}
		dir = "c:/winnt/fonts";
		if (isDirectory(dir)) {
			return dir;
		}
		dir = "d:/windows/fonts";
		if (isDirectory(dir)) {
			return dir;
		}
		dir = "d:/winnt/fonts";
		if (isDirectory(dir)) {
			return dir;
		}
		return null;

	}


	/**
	 * /Library/Fonts is preferred over the system font folder; returns null if neither exists.
	 */
	private static String findMacFontDir() {

		String dir = "/Library/Fonts";
		if (isDirectory(dir)) {
			return dir;
		}
		dir = "/System/Library/Fonts";
		if (isDirectory(dir)) {
			return dir;
		}
		return null;

	}


	/**
	 * Tries common X11 and shared font folders in order, ending with the broad /usr; returns null
	 * if none exist.
	 */
	private static String findLinuxFontDir() {
		String dir = "/usr/lib/X11/fonts/TrueType";
		if (isDirectory(dir)) {
			return dir;
		}
		dir = "/usr/share/fonts";
		if (isDirectory(dir)) {
			return dir;
		}
		dir = "/usr/share/X11/fonts";
		if (isDirectory(dir)) {
			return dir;
		}
		dir = "/usr/X/lib/X11/fonts";
		if (isDirectory(dir)) {
			return dir;
		}
		dir = "/usr/X11R6/lib/X11/fonts";
		if (isDirectory(dir)) {
			return dir;
		}
		dir = "/usr/lib/X11/fonts";
		if (isDirectory(dir)) {
			return dir;
		}
		dir = "/usr";
		if (isDirectory(dir)) {
			return dir;
		}
		return null;

	}


	private static boolean isDirectory(String dir) {
		File f = new File(dir);
		if (f.exists() && f.isDirectory()) {
			return true;
		}
		return false;
	}


	private void logDebug(String message) {
		// Debug lines appear only when trace level 30 is on, while logError always writes.
		if (jiLogManager.isTrace(30)) {
			jiLogManager.logText(context, "[FontFinder] " + message);
		}
	}


	private void logError(String message) {
		jiLogManager.logText(context, "[FontFinder] " + message);
	}


	public String getFontDir() {
		return fontDir;
	}


	private void logFontDefinitions() {
		logDebug("Font directory: " + fontDir);
		logDebug("Reading font definitions:");
		Iterator it = fontEntries.values().iterator();
		FontEntry fe;
		while (it.hasNext()) {
			fe = (FontEntry) it.next();
			logDebug("Font name = " + fe.familyName);
		}
	}


	/**
	 * Checks that Java can use a font file: it must load as TrueType, give "test" a non-zero
	 * advance and survive a line-break layout at width 100.
	 */
	private static boolean isFontLoadable(String path) {
		if (new File(path).exists()) {
			try {
				Font f = Font.createFont(Font.TRUETYPE_FONT, new File(path));
				AttributedString as = new AttributedString("test");
				as.addAttribute(TextAttribute.FONT, f);
				FontRenderContext frc = new FontRenderContext(null, true, true);
				TextLayout layout = new TextLayout(as.getIterator(), frc);
				// A zero advance for the sample text counts as unusable.
				if (layout.getAdvance() == 0) {
					return false;
				}
				LineBreakMeasurer m = new LineBreakMeasurer(as.getIterator(), frc);
				// Line breaking is exercised too; any exception from it is caught below and
				// rejects the font.
				java.awt.font.TextLayout tl = m.nextLayout(100f);
				return true;
			} catch (final Exception ex) {
				return false;
			}
		} else {
			return true;
		}
	}


	/**
	 * Sets the static default file name, so every finder uses it in later fallbacks;
	 * defaultFontName is left unchanged.
	 */
	public void setDefaultFontFileName(String trialFontFile) {
		defaultFontFile = trialFontFile;
	}

}
