package app.util;

import java.applet.Applet;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.text.BreakIterator;
import java.util.Hashtable;
import java.util.Locale;

import app.applet.jiApplet;
import app.awt.ObjectList;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.DocumentSource;
import ji.filter.PageFilter;
import ji.filter.SelectionFilter;
import ji.fileio.EncodingStream;
import app.net.HttpRequestUtil;
import ji.net.connection.ConnectionListener;
import ji.net.cookie.CookieHelper;
import version.res.Messages;
import version.res.ResourceInfo;

import valritor.io.ExtensionClassLoader;
import valritor.io.StreamSource;
import valritor.logging.jiLogManager;
import valritor.net.ConnectionSettings;
import valritor.util.jvm;

public final class GeneralUtil extends TextUtil {
	public static Rectangle bounds = null;
	public static boolean trialMode = false; //indicates if currently in trial mode
    private static int requestCounter = 1; // uniquifies generated file names

    public static StreamSource contextLoader;
    
    public static boolean enabled2 = true;                      

	private static boolean aborted = false;
	private static boolean active2 = true;
	public static String cachedText = "";
    public static long startTime = 0;
	public static long lastUpdate = 0;

	public static int fileCount = 0;
	public static int fitHeightCount = 0;
	public static int bestFitCount = 0;

	public static int errorCount = 0;
	public static int retryCount = 0;
	public static int rotate180Count = 0;
	public static int enhanceOnCount = 0;
	public static int annotationsOffCount = 0;
	public static int blockSize = 0;
	public static int bufferCount = 0;
	public static int burnableAnnotationsOffCount = 0;
	public static int bytesWritten = 0;
	public static int highWater = 0;
	public static int pageCount = 0;
	public static int retryLimit = 0;
	public static int usageCount = 0;

	public static long checksum = 0;
	public static byte[] cachedBytes = null;
    public static boolean cacheEnabled = false;
	private static boolean cacheReady = false;

	private static double threshold = 0.5D;

	private static boolean deferred = false;
	private static ObjectList display = null;
	public static ObjectList parentsHolder = new ObjectList("jiUtilParents");
	private static Hashtable flagTable = new Hashtable();
    private static long maxSize = 16777216L;
    public static boolean serverMode = false; //selects licence file names
    private static boolean traceEnabled = false;
    private static boolean debugLog = false;

	/**
	 * Null docid, or no entry for it after DocumentViewer.initWheelHelper, reads as false; only
	 * element 0 of the stored array is consulted, and the read holds the table's own lock.
	 */
	public final static boolean isFlagSet(String docid) {
		if (docid == null) {
			return false;
		}
		else {
			docid = DocumentViewer.initWheelHelper(docid);
			boolean[] vals;
			synchronized (flagTable) {
				vals = (boolean[])flagTable.get(docid);
				if (vals == null) {
					return false;
				}
				else {
					return vals[0];
				}
			}
		}
	}

	/**
	 * Parses "key=value" lines into an OrderedProperties; returns null when no pair survives or
	 * when anything throws, so callers must handle null rather than an empty set.
	 */
	public static final OrderedProperties parseKeyValues(byte[] bytes, String docid, boolean isCompressed) {
		OrderedProperties dest = null;
		try {
			String encodingName = null;
			// The bytes are replaced by the decoded content only when the stream reports a kind
			// other than PLAIN; decoding errors are swallowed and parsing goes on with whatever
			// bytes remain.
			if (isCompressed) {
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				EncodingStream gzipStream = new EncodingStream(bais);
				try {
					if (gzipStream.getKind() != EncodingStream.Kind.PLAIN) {
						encodingName = gzipStream.getKind().getName();
						gzipStream.skipHeader();
						bytes = new byte[gzipStream.available()];
						gzipStream.read(bytes);
					}
				}
				catch (Exception ee) {
				}
				finally {
					if (gzipStream != null) {
						try {
							gzipStream.close();
						}
						catch (IOException ee) {
						}
					}
				}
			}

			int pos = 0;
			String key = "";
			String value = "";
			int inside = 0;
			int start = 1;
			Object val = null;

			String rawValues = null;

			if (encodingName == null) {
				// Without a detected encoding the platform default charset decodes the bytes.
				rawValues = new String(bytes);
			}
			else {
				// The stream kind's name is used as the charset name; if the JVM does not support
				// it, the exception ends the whole parse and null is returned.
				rawValues = new String(bytes, encodingName);
			}

			int len = rawValues.length();
			while (pos < len) {       
				char nextChar = rawValues.charAt(pos++);

				// Any control character below 32 (tab, CR, LF) ends the current pair. Example:
				// Title="Doc" then newline then b=c=d gives title to Doc and b to c=d.
				if ((int)nextChar < 32) {
					String lowerKey = unquote(trimSpaces(key.toLowerCase()));
					String lowerValue = unquote(trimSpaces(value));

					// Pairs whose key or value is empty after trimming and unquoting are dropped,
					// and a later duplicate key goes through the same put as the first.
					if (lowerValue.equals("") == false && lowerKey.equals("") == false) {
						if (dest == null) {
							dest = new OrderedProperties(false);
						}
						dest.put(lowerKey, lowerValue);
					}

					key = "";
					value = "";
					inside = 0;
					continue;
				}

				// Only the first '=' splits key from value; later ones stay in the value.
				if (nextChar == '=' && inside == 0) {
					inside = 1;
					continue;
				}

				if (inside == 0) {
					key += "" + nextChar;
				}
				else {
					value += "" + nextChar;
				}
			}

			// Flushes the last pair when the text does not end in a control character.
			if (value.equals("") == false && key.equals("") == false) {
				String lowerKey = unquote(trimSpaces(key.toLowerCase()));
				String lowerValue = unquote(trimSpaces(value));
				if (lowerValue.equals("") == false && lowerKey.equals("") == false) {
					if (dest == null) {
						dest = new OrderedProperties(false);
					}
					dest.put(lowerKey, lowerValue);
				}
			}

		}
		catch (Exception e) {
		}

		return dest;
	}

	/**
	 * Strips at most one quote from each end, and only when the text is longer than one character,
	 * so a lone quote is returned unchanged. Example: "abc" becomes abc, and "abc (open quote
	 * only) also becomes abc. A null argument throws.
	 */
	public static final String unquote(String val) {
		String ret = val;
		if (ret.length() > 1) {
			char[] trimmed = val.toCharArray();

			if (trimmed[0] == '"') {
				ret = ret.substring(1);
			}

			if (trimmed[trimmed.length - 1] == '"') {
				ret = ret.substring(0, ret.length() - 1);
			}
		}
		return ret;
	}

	/**
	 * Returns init when that flag is set, else the lowest set index, else 0; init must be 0 to 5
	 * or the array access throws.
	 */
	public final static int findFirstSet(int init, DocumentViewer viewer) {
		int ret = 0;
		boolean flags[] = flagsFor(viewer);
		if (flags[init] == false) {
			for (int i = 0; i < flags.length; i++) {
				if (flags[i] == true) {
					ret = i;
					break;
				}
			}
		}
		else {
			ret = init;
		}
		return ret;
	}

	public final static int countSet(DocumentViewer viewer) {
		int ret = 0;
		boolean flags[] = flagsFor(viewer);
		for (int i = 0; i < flags.length; i++) {
			if (flags[i] == true) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Unlike findFirstSet, an out-of-range mode yields false instead of throwing.
	 */
	public final static boolean isSet(int mode, DocumentViewer viewer) {
		boolean flags[] = flagsFor(viewer);
		if (mode >= 0 && mode < flags.length) {
			return flags[mode];
		}
		else {
			return false;
		}
	}
	
	/**
	 * The index of each entry is the mode number callers pass in, so new flags must be appended to
	 * keep 0 to 5 stable. Shapes (2) and text (3) also require editingAllowed.
	 */
	private final static boolean[] flagsFor(DocumentViewer viewer) {
		String docid = viewer.getDocumentId();
		return new boolean[] { 
			ConfigStore.getBoolean(DocumentParameters.annotationsEnabled, docid),
			ConfigStore.getBoolean(DocumentParameters.notesEnabled, docid), 
			ConfigStore.getBoolean(DocumentParameters.editingAllowed, docid) && ConfigStore.getBoolean(DocumentParameters.shapesEnabled, docid), 
			ConfigStore.getBoolean(DocumentParameters.editingAllowed, docid) && ConfigStore.getBoolean(DocumentParameters.textEnabled, docid), 
			viewer.isAnnotationMode(), 
			ConfigStore.getBoolean(DocumentParameters.fitToPage, docid)};
	}

	public final static String createUniquePath(int page, String ext, File destDir) {
		return buildUniquePath(page, 0, ext, destDir);
	}

    /**
     * Synchronized on the class so concurrent callers never receive the same number.
     */
    private static final synchronized int nextId() {
        return requestCounter++;
    }

	/**
	 * The name is page, underscore, time hex, then counter hex, each padded to at least three
	 * digits. Example: page 3, counter 0x1a, time hex 5f3e2c10 gives 3_5f3e2c1001a.ext. After 101
	 * existing names in a row it returns null.
	 */
	private final static String buildUniquePath(int page, int count, String ext, File destDir) {
		if (count > 100) {
			return null; //bail out
		}
		else {
			String unique1 = Integer.toHexString(nextId());
			String unique2 = Integer.toHexString((int)System.currentTimeMillis());
			if (unique1.length() < 3) {
				// For a two-digit value such as 1a the prefix is "0", giving 01a.
				unique1 = "0000".substring(0, 3 - unique1.length()) + unique1;
			}
			if (unique2.length() < 3) {
				unique2 = "0000".substring(0, 3 - unique2.length()) + unique2;
			}
			String flename = String.valueOf(page) + "_" + unique2 + unique1 + "." + ext;
			File test = new File(destDir, flename);
			if (test.exists() == true) {
				return buildUniquePath(page, ++count, ext, destDir);
			}
			else {
				return test.getAbsolutePath();
			}
		}
	}

	/**
	 * Replaces each two-character backslash-n sequence with a real newline; null in gives null
	 * out. Example: a\nb becomes a, newline, b.
	 */
	public final static String replaceEscapedNewlines(String value) { 
		String ret = null;
		if (value != null) {
			int oldPos = 0;
			ret = "";
			int slashPos2pos = -1;
			int slashPos = -1;
			while (((slashPos = value.indexOf("\\n", oldPos)) > -1) && (slashPos != slashPos2pos)) {
				slashPos2pos = slashPos;
				if (slashPos > -1) {
					ret = ret + value.substring(oldPos, slashPos);
					ret = ret + "\n";
					// Advances to just past the two-character escape, that is slashPos + 2.
					oldPos = oldPos + (slashPos + 2 - oldPos);
				}
			}

			if (oldPos < value.length()) {
				ret = ret + value.substring(oldPos, value.length());
			}
		}
		return ret;
	}

	public final static String formatMessage(int entry, int suffixEntry, String decimalSep, String suffix) {
		return formatMeasure(entry, suffixEntry, false, Messages.getMessage(271, decimalSep), decimalSep, null);
	}

	/**
	 * Returns "" unless a PageFilter either excludes some pages or, covering all pages, is a
	 * SelectionFilter with an active selection.
	 */
	public final static String buildFilterMessage(DocumentViewer viewer, int page, String decimalSep) {
		String message = "";
		DocumentSource filter = viewer.getDocument().getFilter();
		if (filter != null && filter instanceof PageFilter) {
			if (((PageFilter)filter).isAllPages() == false) {
				if (((PageFilter)filter).includesPage(page) == true) {
					message = Messages.getMessage(1806, viewer.getDocumentId(), new Object[] {decimalSep});
				}
				else {
					message = Messages.getMessage(1728, viewer.getDocumentId(), new Object[] {decimalSep});
				}
			}
			else {
				//test for selection...
				if (filter instanceof SelectionFilter) {
					if (((SelectionFilter)filter).isSelectionActive() == true) {
						message = Messages.getMessage(1856, viewer.getDocumentId());
					}
				}
			}
		}
		return message;
	}

	public final static String getFilterSuffix(DocumentViewer viewer, int page) {
		String ret = "";
		DocumentSource filter = viewer.getDocument().getFilter();
		if (filter != null) {
			// Page numbers here are 1-based while page labels are 0-based.
			String filterName = filter.getPageLabel(page - 1);
			if (filterName != null) {
				ret = " (" + filterName + ")";
			}
		}
		return ret;
	}
	
	public final static boolean isEnabledFor(String docid) {
		return false;
	}
	
	/**
	 * Only the low four bits of each UTF-8 byte feed the sum, and the running key makes the order
	 * matter. Example: A (0x41) and Q (0x51) contribute the same value at the same position. Null
	 * input and any exception give 0.
	 */
	public final static long computeHash(String sequence) {
		try {
			if (sequence == null) {
				return 0;
			}
			long key = 55665;
			byte[] data = sequence.getBytes("UTF8");
			long sum = 0;
			long val;
			for (long i = 0, len = data.length; i < len; i++) {
				val = (data[(int)i] & 15) ^ (key >> 8);
				sum = sum + val;
				key = (long)((val + key) * (long)52845 + (long)22719);
			}
			return Math.abs(sum);
		}
		catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * True only when every listed platform check is false and copyAllowed is set.
	 */
	public final static boolean isProductLicensed(String docid) {
		if (PlatformInfo.isPrintSupportedCached() || PlatformInfo.isJava14OrLater(docid) || !PlatformInfo.isUnknownPlatform() || PlatformInfo.isSolarisCached() || PlatformInfo.isDefaultPlatform() ||
                PlatformInfo.isWindows4xCached() || !ConfigStore.getBoolean(DocumentParameters.copyAllowed, docid)) {
			return false;
		}
		else {
			return true;
		}
	}

    /**
     * Example: in server mode with suffix x the name is lic-server-x; otherwise, without a suffix,
     * it is lic.
     */
    public final static String getLicenseName(String docid) {
        String base = "lic";
        if (serverMode == true) {
            base = base + "-server"; 
        }
        if (isEmptyText(ConfigStore.getString(DocumentParameters.licenseSuffix, docid)) == false) {
            return base + "-" + ConfigStore.getString(DocumentParameters.licenseSuffix, docid);
        }
        else {
            return base;
        }
    }

	/**
	 * The prefix and .v1 tests match the key's case as given, while the .txt test ignores case and
	 * applies only when isUnlicensed is true. A null key throws.
	 */
	public final static boolean isLicenseFile(String key, boolean isUnlicensed, String docid) {
		boolean ret = key.startsWith(getLicenseName(docid).toLowerCase());
		if (ret) {
			ret = key.endsWith(".v1".toLowerCase());
			if (!ret) {
				if (isUnlicensed) {
					ret = key.toLowerCase().endsWith(".txt");
				}
			}
		}
		return ret;
	}

	public final static String getLicenseFileName(String docid) {
        return getLicenseName(docid) + "." + "v1";

	}

    /**
     * File.equals compares the path strings without resolving them, so a/../b and b are different
     * files here; case handling follows the platform.
     */
    public static final boolean isSameFile(String fpath1, String fpath2) {
        boolean yes = false;
        if (fpath1 != null && fpath2 != null) {
            try {
                File f1 = new File(fpath1);
                File f2 = new File(fpath2);
                if (f1.equals(f2) == true) {
                    yes = true;
                }
            }
            catch (Exception ee) {
            }
        }
        return yes;
    }

	/**
	 * labelMode 0 defers to visibleLabels, 1 means local, and any other value means not local.
	 */
	public final static boolean isLocalFlag(String docid) {
		boolean isLocal = false;

		int locationFlag = ConfigStore.getInt(DocumentParameters.labelMode, docid);
		if (locationFlag == 0) {
			isLocal = ConfigStore.getBoolean(DocumentParameters.visibleLabels, docid);
		}
		else {
            isLocal = locationFlag == 1;
		}

		return isLocal;
	}

	/**
	 * A licensed level is never skipped; in every other case hideUnlicensed decides.
	 */
	public final static boolean shouldSkip(int level, String docid) {
        if (isValidValue(docid) == false) {
            return ConfigStore.getBoolean(DocumentParameters.hideUnlicensed, docid);
        }
        else {
            if (isLicensed(level, docid) == true) {
                return false;
            }
            else {
                return ConfigStore.getBoolean(DocumentParameters.hideUnlicensed, docid);
            }
        }
	}

    public final static boolean isTiffExtension(String ext) {
        if (ext == null) {
            return false;
        }
        else {
            ext = ext.toLowerCase(Locale.ENGLISH);
            return ext.equals("tif") || ext.equals("tiff");
        }
    }

	public final static boolean matchesMimeType(String testType, String[] acceptTypes) {
		//sanity checks...
		if (testType != null) {
			int slashPos = testType.indexOf('/');
			if (slashPos > -1) {
				testType = testType.toLowerCase();
				String firstPart = testType.substring(0, slashPos);
				String secondPart = testType.substring(slashPos + 1);
				for (String acceptType : acceptTypes) {
					if (acceptType != null) {
						acceptType = acceptType.toLowerCase();
						slashPos = acceptType.indexOf('/');
						if (slashPos > -1 && slashPos < acceptType.length() - 1) {
							String firstPart2 = acceptType.substring(0, slashPos);
							String secondPart2 = acceptType.substring(slashPos + 1);
							if (secondPart2.equals("*") == true) {
								if (firstPart2.equals(firstPart) == true) {
									return true;
								}
							}
							else {
								if (acceptType.equals(testType) == true) {
									return true;
								}
							}
						}
					}
				}
			}
		}

		return false;
	}
	
	public final static boolean hasPath(String loc){
		if (isEmptyText(loc)) {
			return false;
		}
		
		// Only a forward slash counts; a backslash-only path returns false.
		int fslash = loc.indexOf('/');
		if (fslash == -1) {
			return false;
		}
		else {
			return true;
		}	
	}

	/**
	 * Builds a new array holding the same element references in reverse order; a null argument
	 * throws.
	 */
	public final static String[] reverseArray(String[] orig) {
		int len = orig.length;
		String[] ret = new String[len];
		int count = 0;
		for (int i = len - 1; i>= 0; i--) {
			ret[count++] = orig[i];
		}
		return ret;
	}

	public final static String getMachineId(String docid) {
		return jvm.getId();
	}

	/**
	 * Returns the start.jiViewONE class taken from the parent applet itself or loaded through its
	 * class loader, with static initialisation run; returns null when there is no applet, when it
	 * is a jiApplet, when it has no loader, or when the class is not found.
	 */
	public static final Class findParentAppletClass(String debugLogName) {
        Class parentLoader = null;
        Applet pp = getApplet(debugLogName);
        if (pp instanceof Applet) {
            if (!(pp instanceof jiApplet)) {
                if (jiLogManager.isTrace(11)) {
                     jiLogManager.logText(debugLogName, "Detected parent " + pp.getClass().getName());
                }
                if (pp.getClass().getName().endsWith("start.jiViewONE")) {
                    parentLoader = pp.getClass();
                }
                else {
                    ClassLoader pl = pp.getClass().getClassLoader();
                    if (pl != null) {
                        try {
                            parentLoader = Class.forName("start.jiViewONE", true, pl);
                        }
                        catch (ClassNotFoundException ee) {
                            if (jiLogManager.isTrace(11)) {
                                jiLogManager.logText(debugLogName, "ClassNotFoundException detecting start.jiViewONE");
                            }
                        }
                        if (parentLoader != null) {
                            if (jiLogManager.isTrace(11)) {
                                jiLogManager.logText(debugLogName, "Detected class " + parentLoader.getName());
                            }
                        }
                    }
                    else {
                        if (jiLogManager.isTrace(11)) {
                            jiLogManager.logText(debugLogName, "Null CL.");
                        }
                    }
                }
            }
            else {
                if (jiLogManager.isTrace(11)) {
                    jiLogManager.logText(debugLogName, "Wrong parent type, jiApplet.");
                }
            }
        }
        else {
            if (jiLogManager.isTrace(11)) {
                jiLogManager.logText(debugLogName, "detect 2b");
            }
        }
        return parentLoader;
    }

	public final static String getFileTag(String tag) {
		return TextCodec.urlEncode(tag);
	}

	public final static String getDocumentTag(String url) {
		return TextCodec.urlDecode(url);
	}

	/**
	 * Failures on the reflective path yield an empty array, never null.
	 */
	public final static Locale[] getAvailableLocales(String documentUrl, boolean logError) {
		if (PlatformInfo.isPrintSupportedCached()) {
			ReflectiveInvoker invoker = new ReflectiveInvoker(documentUrl);
			try {
                invoker.loadMethodsByClassName("java.util.Locale");
                Method methods = invoker.findMethodByName("getAvailableLocales");
                if (methods != null) {
                    return (Locale[])invoker.invokeNoArgs(methods);
                }
                else {
                    if (logError == true) {
                        jiLogManager.logText(documentUrl, "Could not get the list of available locales - could not find method Locale.getAvailableLocales()");
                    }
                }
			}
			catch (Exception e) {
				if (logError == true) {
					jiLogManager.logText(documentUrl, "Problem occured retrieving the available locales - " + e.toString());
				}
				jiLogManager.handleException(documentUrl, e);
			}

			return new Locale[] {};
		}
		else {
			// Several constants denote the same locale (CHINA, PRC and SIMPLIFIED_CHINESE), so the
			// array holds equal entries; its size must match the assignments below.
			Locale[] mLocales = new Locale[21];
			mLocales[0] = Locale.US;
			mLocales[1] = Locale.SIMPLIFIED_CHINESE;
			mLocales[2] = Locale.TRADITIONAL_CHINESE;
			mLocales[3] = Locale.FRENCH;
			mLocales[4] = Locale.CANADA_FRENCH;
			mLocales[5] = Locale.GERMAN;
			mLocales[6] = Locale.ITALIAN;
			mLocales[7] = Locale.JAPANESE;
			mLocales[8] = Locale.CANADA;
			mLocales[9] = Locale.KOREAN;
			mLocales[10] = Locale.CHINESE;
			mLocales[11] = Locale.ENGLISH;
			mLocales[12] = Locale.CHINA;
			mLocales[13] = Locale.FRANCE;
			mLocales[14] = Locale.GERMANY;
			mLocales[15] = Locale.ITALY;
			mLocales[16] = Locale.JAPAN;
			mLocales[17] = Locale.KOREA;
			mLocales[18] = Locale.PRC;
			mLocales[19] = Locale.TAIWAN;
			mLocales[20] = Locale.UK;

			return mLocales;
		}
	}

	public final static String toLowerCaseFor(String val, int mode, String docid) {
		if (isEmptyText(val)) {
			return val;
		}

		if ((ConfigStore.getInt(DocumentParameters.flagMask, docid)& mode) == mode) {
			// If asked to do the lowercasing, do it using English
			return val.toLowerCase(Locale.ENGLISH);
		} else {
			return val.toLowerCase();
		}
	}

	/**
	 * Order matters: with checkNormalCopy, licenseDisabled wins over trialMode; without it,
	 * trialMode is checked first.
	 */
	public final static boolean isRestricted(boolean checkNormalCopy, String docid) {
		if (checkNormalCopy && ConfigStore.getBoolean(DocumentParameters.licenseDisabled, docid)) {
			return false;
		}

		if (trialMode) {
			return true;
		}

		if (ConfigStore.getBoolean(DocumentParameters.licenseDisabled, docid)) {
			return false;
		}

		if ((cachedImage == null) && imageLoaded) {
			return true;
		}

		if (ResourceInfo.isAvailable()) {
			return true;
		}

		return false;
	}

	/**
	 * Same precedence as isRestricted without checkNormalCopy, so trial mode wins over
	 * licenseDisabled.
	 */
	public final static String getFileTagFor(String docid) {
		if (trialMode) {
			return "trial.v1";
		}

		if (ConfigStore.getBoolean(DocumentParameters.licenseDisabled, docid)) {
			return "";
		}

		if ((cachedImage == null) && imageLoaded) {
			return cacheNameFor(docid) + ".v1";
		}
		if (ResourceInfo.isAvailable()) {
			return ResourceInfo.getResourceName();
		}

		return "";
	}

	/**
	 * ret[i] true means a line may break after character i. Example: for "ab cd", ret[2] and
	 * ret[4] are set.
	 */
	public final static boolean[] getLineBreaks(String text, Locale lp, boolean allowNewLines) {
		boolean[] ret = new boolean[text.length()];
		BreakIterator breaker = BreakIterator.getLineInstance(lp);
		breaker.setText(text);
		int end = breaker.first();
		while (end != BreakIterator.DONE) {
			// When newlines are not allowed, a break position right after CR or LF is not marked.
			if (!allowNewLines && end - 1 > 0 && end - 1 < text.length()) {
				char last = text.charAt(end - 1);
				if (last == '\n' || last == '\r') {
					end = 0;
				}
			}
			if (end > 0) {
				ret[end - 1] = true;
			}
			end = breaker.next();
		}
		return ret;
	}

	public final static boolean isStandalone(String docid) {
		return ConfigStore.getBoolean(DocumentParameters.standaloneMode, docid);
	}

    public final static void setDebugLog(boolean val) {
        debugLog = val;
    }

    public final static boolean getDebugLog() {
        return debugLog;
    }

    public final static void setTraceEnabled(boolean flag) {
        traceEnabled = flag;
    }

    public final static boolean getTraceEnabled() {
        return traceEnabled;
    }

    public static final boolean isExtensionLoader(ClassLoader extension) {
        if (extension != null && extension instanceof ExtensionClassLoader) {
            return ((ExtensionClassLoader)extension).isExtension();
        }
        else {
            return false;
        }
    }

    public static final boolean isStreamReady(StreamSource loader) {
        if (loader != null) {
            return loader.isReady();
        }
        else {
            return false;
        }
    }

    /**
     * Compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    public final static boolean sameDouble(double left, double right) {
        return Double.doubleToLongBits(left) == Double.doubleToLongBits(right);
    }

    /**
     * Only for a Japanese default locale, each character that Character.isDigit accepts, including
     * non-ASCII digits, becomes the full-width digit of the same value. Example: 12 becomes １２. A
     * null argument throws only in that branch.
     */
    public final static String localizeDigits(String original) {
        String localized = original; //default don't change anything.

        if (Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            //convert digits to full-width ones
            char[] fullZeroWidth = new char[] {(char)0xFF10};
            int zeroDigit = CodePoints.codePointAt(fullZeroWidth, 0);
            String fullWidthDigit = new String(fullZeroWidth);

            char[] originals = original.toCharArray();
            char[] converted;
            for (int i = 0; i < originals.length; i++) {
                if (Character.isDigit(originals[i]) == true) {
                    converted = CodePoints.toChars(Character.getNumericValue(originals[i]) + zeroDigit);
                    originals[i] = converted[0];
                }
            }
            localized = new String(originals);
        }

        //return localized string
        return localized;
    }

    /**
     * Exposes per-document settings to connection code; name holds the document id.
     */
    static class ConnectionConfig implements ConnectionSettings {
        String name;
        ConnectionListener listener;
        String acceptHeader;
        boolean enabled;
        boolean trusted;
        
        public ConnectionConfig(String docid, boolean isTrusted, ConnectionListener args, String accept, boolean local) {
            name = docid;
            listener = args;
            acceptHeader = accept;
            enabled = local;
            trusted = isTrusted;
        }
        
        public String getName() {
            return name;
        }
        
        /**
         * Only mode 0 is mapped; any other mode gives null.
         */
        public String getStringSetting(int mode) {
            String ret = null;
            switch (mode) {
                case 0:
                    ret = DocumentParameters.getSetting(name, DocumentParameters.titleTemplate);
                    break;
                default:
                    break;
            }
            return ret;
        }
        
        /**
         * Modes 0 to 3 are mapped; any other mode gives false.
         */
        public boolean getFlagSetting(int mode) {
            boolean ret = false;
            switch (mode) {
                case 0: 
                    ret = DocumentParameters.getSetting(name, DocumentParameters.allowMove);
                    break;
                case 1:
                    ret = DocumentParameters.getSetting(name, DocumentParameters.allowResize);
                    break;
                case 2:
                    ret = DocumentParameters.getSetting(name, DocumentParameters.allowCopy);
                    break;
                case 3:
                    ret = DocumentParameters.getSetting(name, DocumentParameters.allowSelect);
                default:
                    break;
            }
            return ret;
        }
        
        /**
         * Only mode 0 is mapped; any other mode gives -1.
         */
        public int getIntSetting(int mode) {
            int ret = -1;
            switch (mode) {
                case 0:
                    ret = DocumentParameters.getSetting(name, DocumentParameters.defaultLevel);
                default:
                    break;
            }
            return ret;
        }
        
        public String getDisplayName() {
            return Messages.getLocalizedName(name);
        }
        
        public void applyCookies(URLConnection connection, String cookies) {
            CookieHelper.addCookies(connection, cookies);
        }
        
        public void applyHeaders(URLConnection connection, String headers) {
            CookieHelper.addHeaders(connection, headers);
        }
        
        public void applyAuth(URLConnection connection, String authorization) {
            CookieHelper.addAuth(connection, authorization);
        }
        
        public void applyRequestSettings(URLConnection connection, String document) {
            GeneralUtil.setClientHeader(connection, document);
        }
        
        public void applyListener(URLConnection connection) {
            if (listener != null) {
                listener.configure(connection);
            }
        }
        
        public void setAcceptHeader(URLConnection connection) {
            // A null accept value leaves the connection's Accept header untouched.
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
        }
        
        public boolean isEnabled() {
            return enabled;
        }
        
        public boolean isTrusted() {
            return trusted;
        }
        
        public void applyUserAgent(URLConnection connection, String docid) {
            HttpRequestUtil.setClientVersion(connection, docid);
        }
        
        public String getDescription() {
            return Messages.getMessage(1332, name);
        }
    }
}
