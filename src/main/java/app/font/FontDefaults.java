/*
 * Keeps static font defaults and a shared font table, and chooses table entries for requested
 * families. selectFont builds a spec from the family with the default size and flags,
 * findBestMatch runs ever looser searches over the array it is given, and getFontAt reads
 * fontTable at the index found. The given array must therefore line up with fontTable by index.
 * The size getters return fixed defaults until setOverride pins them to one value, and
 * parseFontTable turns colon-separated entries into specs. All state is static and shared by every
 * caller.
 */
package app.font;

import java.awt.Font;
import java.util.Locale;
import java.util.StringTokenizer;

import app.document.DocumentFlags;
import app.util.GeneralUtil;
import ji.v1event.CompletionListener;

public abstract class FontDefaults {
	/**
	 * Stays null until assigned; getFontAt and selectFont throw NullPointerException while it is
	 * null.
	 */
	protected static FontSpec[] fontTable = null;
	private static double scale;
	private static String defaultFamily = "arial";
	private static String defaultBoldFamily = "arial black";
	public static int defaultSize = 84;
	public static int defaultSmallSize = 12;
	public static boolean defaultSmoothing = true;
	public static boolean defaultOutlined = false;
	public static boolean defaultShadowed = false;
	private static boolean overrideSet = false;
	private static int overrideSize = -1;
	private static int overrideSizeAlt = -1;
	private static int largeSize = 48;
	private static int smallSizeAlt = 28;
	protected static String lastName = null;

	/**
	 * Keeps 36 and maps any other value to 72; 300 gives 72.
	 */
	public static final int toColdTextResolution(int i) {
		if (i == 36) {
			return i;
		}
		return 72;
	}

	public static final String familyName(Font font, Locale locale) {
		return font.getFamily(locale);
	}

	/**
	 * Returns a new spec on each call, so changes to it do not reach other callers.
	 */
	public static final FontSpec getStampFont() {
		return new FontSpec(defaultFamily, defaultSize, defaultSmoothing, defaultOutlined, defaultShadowed);
	}

	/**
	 * Only stored here; getScale is the one reader in this class.
	 */
	public static final void setFontScale(double d) {
		scale = d;
	}

	public static final double getScale() {
		return scale;
	}

	/**
	 * The index comes from fontSpecArr but is read from fontTable, so both arrays must list the
	 * same fonts in the same order. With no match the index is 0, and an empty fontTable then
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static final FontSpec selectFont(CompletionListener completionListener, String context, String family, boolean passthrough, FontSpec[] fontSpecArr) {
		// With exactFontName on and passthrough set, the table is bypassed and the spec carries the
		// requested name as is.
		if (DocumentFlags.isEnabled(context, DocumentFlags.exactFontName) && passthrough) {
			return fontFor(family);
		}
		return getFontAt(findBestMatch(completionListener, fontFor(family), fontSpecArr));
	}

	/**
	 * The static synchronized method and the inner block lock the same class monitor, and the lock
	 * is reentrant, so the nesting cannot deadlock.
	 */
	public static final synchronized FontSpec getFontAt(int i) {
		FontSpec fontSpec;
		synchronized (FontDefaults.class) {
			fontSpec = fontTable[i];
		}
		return fontSpec;
	}

	/**
	 * Always uses defaultSize, whatever size the caller may have in mind.
	 */
	private static final FontSpec fontFor(String family) {
		return new FontSpec(family, defaultSize, defaultSmoothing, defaultOutlined, defaultShadowed);
	}

	/**
	 * Searches the table for the closest entry: exact family matches first, then
	 * family prefix matches, preferring the same or a larger size. Falls back to index 0.
	 */
	protected static final synchronized int findBestMatch(CompletionListener completionListener, FontSpec fontSpec, FontSpec[] fontSpecArr) {
		int match = -1;
		// Runs before the try block, so a spec with a null family throws NullPointerException to
		// the caller.
		String lowerCase = fontSpec.family.toLowerCase();
		// Families starting with "system" or "v1bitmap" are searched as "arial".
		if (lowerCase.toLowerCase().startsWith("system")) {
			lowerCase = "arial";
		} else if (lowerCase.toLowerCase().startsWith("v1bitmap")) {
			lowerCase = "arial";
		}
		try {
			for (int i = 0; i < fontSpecArr.length; i++) {
				if (fontSpecArr[i].family.toLowerCase().equals(lowerCase) && fontSpecArr[i].size == fontSpec.size && fontSpecArr[i].bold == fontSpec.bold && fontSpecArr[i].italic == fontSpec.italic && fontSpecArr[i].smoothing == fontSpec.smoothing) {
					match = i;
					break;
				}
			}
			if (match < 0) {
				for (int i = 0; i < fontSpecArr.length; i++) {
					if (fontSpecArr[i].family.toLowerCase().equals(lowerCase) && fontSpecArr[i].size == fontSpec.size) {
						match = i;
						break;
					}
				}
			}
			if (match < 0) {
				// Scans from the end, so it takes the last larger entry in table order. With arial
				// at 12, 24 and 36 and a request for 20, this pass or the next picks 36 at index
				// 2, not 24.
				for (int i = fontSpecArr.length - 1; i >= 0; i--) {
					if (fontSpecArr[i].family.toLowerCase().equals(lowerCase) && fontSpecArr[i].size > fontSpec.size && fontSpecArr[i].bold == fontSpec.bold && fontSpecArr[i].italic == fontSpec.italic && fontSpecArr[i].smoothing == fontSpec.smoothing) {
						match = i;
						break;
					}
				}
			}
			if (match < 0) {
				for (int i = fontSpecArr.length - 1; i >= 0; i--) {
					if (fontSpecArr[i].family.toLowerCase().equals(lowerCase) && fontSpecArr[i].size > fontSpec.size) {
						match = i;
						break;
					}
				}
			}
			if (match < 0) {
				for (int i = 0; i < fontSpecArr.length; i++) {
					// Any size. With arial at 12, 24 and 36 and a request for 84, the passes above
					// fail and this one returns index 0.
					if (fontSpecArr[i].family.toLowerCase().equals(lowerCase)) {
						match = i;
						break;
					}
				}
			}
			if (match < 0) {
				for (int i = 0; i < fontSpecArr.length; i++) {
					// Prefix passes match table families that begin with the request, so "arial"
					// can match "arial black".
					if (fontSpecArr[i].family.toLowerCase().startsWith(lowerCase) && fontSpecArr[i].size == fontSpec.size) {
						match = i;
						break;
					}
				}
			}
			if (match < 0) {
				for (int i = fontSpecArr.length - 1; i >= 0; i--) {
					if (fontSpecArr[i].family.toLowerCase().startsWith(lowerCase) && fontSpecArr[i].size > fontSpec.size) {
						match = i;
						break;
					}
				}
			}
			if (match < 0) {
				for (int i = 0; i < fontSpecArr.length; i++) {
					if (fontSpecArr[i].family.toLowerCase().startsWith(lowerCase)) {
						match = i;
						break;
					}
				}
			}
			if (match < 0) {
				for (int i = fontSpecArr.length - 1; i >= 0; i--) {
					// Reverse prefix: the request begins with the table family, so "arial narrow"
					// can match "arial".
					if (lowerCase.startsWith(fontSpecArr[i].family.toLowerCase()) && fontSpecArr[i].size > fontSpec.size) {
						match = i;
						break;
					}
				}
			}
			if (match < 0) {
				for (int i = 0; i < fontSpecArr.length; i++) {
					if (lowerCase.startsWith(fontSpecArr[i].family.toLowerCase())) {
						match = i;
						break;
					}
				}
			}
		} catch (Exception e) {
			// An entry with a null family throws here; the search stops, and whatever match was
			// already found, or 0, is returned.
			e.printStackTrace();
		}
		if (match < 0) {
			// Also reached for an empty array, so the result is always 0 or a valid index into
			// fontSpecArr.
			match = 0;
		}
		return match;
	}

	/**
	 * Null gives false.
	 */
	public static boolean isRemote(String family) {
		if (family != null) {
			return family.startsWith("remote:");
		}
		return false;
	}

	public static boolean isLocal(String family) {
		if (family != null) {
			return family.startsWith("local:");
		}
		return false;
	}

	/**
	 * Each entry reads name:originalSize:family, then optional size, bold, italic and smoothing.
	 * The name goes to strArr2 at the same index, so strArr2 must be at least as long as strArr.
	 * An entry with fewer than three tokens throws NoSuchElementException. For
	 * "f1:10:arial:24:true", strArr2[i] is "f1", originalSize is 10, family is arial, size is 24,
	 * bold comes from "true", and italic and smoothing keep the FontSpec defaults. A null strArr
	 * gives null.
	 */
	protected static FontSpec[] parseFontTable(String[] strArr, String[] strArr2) {
		if (strArr != null) {
			FontSpec[] fontSpecArr = new FontSpec[strArr.length];
			int i = 0;
			while (i < strArr.length) {
				StringTokenizer stringTokenizer = new StringTokenizer(strArr[i], ":");
				int countTokens = stringTokenizer.countTokens();
				String nextToken = stringTokenizer.nextToken();
				String nextToken2 = stringTokenizer.nextToken();
				String nextToken3 = stringTokenizer.nextToken();
				strArr2[i] = nextToken;
				fontSpecArr[i] = new FontSpec();
				fontSpecArr[i].originalSize = GeneralUtil.parseIntOrDefault(nextToken2, 1);
				fontSpecArr[i].family = nextToken3;
				// Used when the entry has no size token.
				fontSpecArr[i].size = 84;
				if (countTokens > 3) {
					fontSpecArr[i].size = GeneralUtil.parseIntOrDefault(stringTokenizer.nextToken(), 1);
				}
				if (countTokens > 4) {
					fontSpecArr[i].bold = GeneralUtil.parseBoolean(stringTokenizer.nextToken(), false);
				}
				if (countTokens > 5) {
					fontSpecArr[i].italic = GeneralUtil.parseBoolean(stringTokenizer.nextToken(), false);
				}
				if (countTokens > 6) {
					fontSpecArr[i].smoothing = GeneralUtil.parseBoolean(stringTokenizer.nextToken(), true);
				}
				i++;
			}
			return fontSpecArr;
		}
		return null;
	}

	/**
	 * From here on, getFontHeight and getAltSize return i whatever their argument. Nothing in this class
	 * clears the override.
	 */
	public static final void setOverride(int i) {
		overrideSet = true;
		overrideSizeAlt = i;
		overrideSize = i;
	}

	/**
	 * Without an override, true gives defaultSmallSize 12 and false gives largeSize 48.
	 */
	public static final int getFontHeight(boolean z) {
		if (overrideSet) {
			return overrideSize;
		}
		if (z) {
			return defaultSmallSize;
		}
		return largeSize;
	}

	/**
	 * Without an override, true gives 12 and false gives smallSizeAlt 28.
	 */
	public static final int getAltSize(boolean z) {
		if (overrideSet) {
			return overrideSizeAlt;
		}
		if (z) {
			return defaultSmallSize;
		}
		return getSmallSize();
	}

	public static final int getSmallSize() {
		return smallSizeAlt;
	}

	/**
	 * Arial at smallSizeAlt 28.
	 */
	public static final FontSpec getBasicFont() {
		return new FontSpec(defaultFamily, smallSizeAlt, defaultSmoothing, defaultOutlined, defaultShadowed);
	}

	/**
	 * Uses the bold family "arial black" at defaultSize 84.
	 */
	public static FontSpec getLargeFont() {
		return new FontSpec(defaultBoldFamily, defaultSize, defaultSmoothing, defaultOutlined, defaultShadowed);
	}

	public static FontSpec getDefaultFont() {
		return new FontSpec(defaultFamily, defaultSize, defaultSmoothing, defaultOutlined, defaultShadowed);
	}

	/**
	 * The rotated flag becomes the getters' boolean. Without an override, (true, false) gives 48,
	 * (false, false) gives 28 and either call with rotated true gives 12; once setOverride has
	 * run, every call returns the override.
	 */
	public static final int getFontSize(boolean small, boolean rotated) {
		if (small) {
			return getFontHeight(rotated);
		}
		return getAltSize(rotated);
	}
}
