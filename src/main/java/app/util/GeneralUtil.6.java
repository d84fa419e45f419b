package app.util;

import java.applet.Applet;
import java.awt.Component;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import valritor.logging.jiLogManager;

/**
 * General utility methods: URL building, file name cleanup, diagnostic
 * reports, thread joins and a set of usage counters.
 */
public final class GeneralUtil extends TextUtil {

	private static ji.v1event.EventCounter keyManager = new ji.v1event.EventCounter("jiUtil");

	private static ji.v1event.EventHub events = new ji.v1event.EventHub();

	public static boolean ready2 = false;

	public static boolean enabled2 = true;

	public static boolean active = false;

	private static boolean busy = false;

	private static boolean aborted = false;

	public static String cachedText = "";

	public static long elapsedTime = 0;

	public static String appVersion = "";

	public static String appName = "";

	public static long startTime = 0;

	public static String closedAt = "";

	public static long closeTime = 0;

	public static long lastOffset = 0;

	public static long lastLength = 0;

	// Usage counters, cleared by resetState()
	public static int openCount = 0;

	public static int closeCount = 0;

	public static int stepC = 0;

	public static int saveCount = 0;

	public static int newWindowCount = 0;

	public static int count = 0;

	public static int printPageCount = 0;

	public static int counterAx = 0;

	public static int counterAy = 0;

	public static int stepJ = 0;

	public static int counterA = 0;

	public static int counterA0 = 0;

	public static int fileCount = 0;

	public static int fitHeightCount = 0;

	public static int bestFitCount = 0;

	public static int errorCount = 0;

	public static int retryCount = 0;

	public static int helpCount = 0;

	public static int rotate180Count = 0;

	public static int enhanceOnCount = 0;

	public static int enhanceOffCount = 0;

	public static int invertOnCount = 0;

	public static int annotationsOnCount = 0;

	public static int annotationsOffCount = 0;

	public static int bytesWritten = 0;

	public static int highWater = 0;

	public static int magnifierOffCount = 0;

	public static int fullPageCount = 0;

	public static int stepAB = 0;

	public static int stepAC = 0;

	public static int stepAD = 0;

	public static int stepAE = 0;

	public static int stepAF = 0;

	public static int pageCount = 0;

	public static int stepAH = 0;

	public static int bitDepth = 0;

	public static int flipHCount = 0;

	public static int retryLimit = 0;

	public static int flipVCount = 0;

	public static int helpCount2 = 0;

	public static int imageDraggedCount = 0;

	public static int imageScrolledCount = 0;

	public static int menusUsedCount = 0;

	public static int keysUsedCount = 0;

	public static int stepAR = 0;

	public static int imageCount = 0;

	public static long checksum = 0;

	public static boolean flagCe = false;

	public static int buildIncrement = 0;

	public static int majorVersion = 0;

	private static boolean cacheReady = false;

	public static String lastPath = null;

	/**
	 * Accessed via {@link #setDebugFlag(boolean)} and {@link #getDebugFlag()}.
	 */
	private static boolean debugFlag = false;

	public static String localeTag = null;

	private static long maxSize = 16777216;

	/**
	 * Turns a file or UNC path into a URL, correcting the number of slashes
	 * after "file:". Returns the path string itself when no URL can be built.
	 */
	public final static Object normalizeUrl(java.net.URL baseUrl, String inputFile, boolean isArchive, String string) {

		boolean loud = jiLogManager.isTrace(24);

		String originalInput = inputFile;
		inputFile = trim(inputFile);

		boolean uncPath = false;

		boolean windowsStyle = false; // set when the input is treated as a file URL

		if (toLowerCaseFor(inputFile, 8, string).startsWith("file:")) {
			windowsStyle = true;
			char[] chars = inputFile.toCharArray();
			int index = inputFile.indexOf(":") + 1;
			int skipped = 0;
			boolean foundForwardSlash = false;
			// skip the slashes after "file:"; a backslash after a forward slash means a UNC path
			for (; index < chars.length && (chars[index] == '\\' || chars[index] == '/'); ++index) {
				if (chars[index] == '\\' && foundForwardSlash) {
					uncPath = true;
					if (loud == true) {
						jiLogManager.logText(string, "Found file is a UNC Path: " + originalInput);
					}
					break;
				}
				if (chars[index] == '/') {
					foundForwardSlash = true;
				}
			}

			// The prefix is "file:" plus every slash skipped above, so its length shows how many
			// slashes the input had.
			String prefix = inputFile.substring(0, index);

			prefix = toLowerCaseFor(prefix, 8, string);

			// a drive letter follows the slashes
			if ((inputFile.indexOf(':', index) - index) == 1) {
				if (!prefix.startsWith("file:///")) {
					if (loud == true) {
						jiLogManager.logText(string, "Correcting " + inputFile + " to make sure it has at least 3 slashes.");
					}
					inputFile = "file:///" + inputFile.substring(index);
				}
			} else if (!prefix.equals("file://")) {
				if (loud == true) {
					jiLogManager.logText(string, "Correcting " + inputFile + " to make sure it has 2 slashes.");
				}
				inputFile = "file://" + inputFile.substring(index);
			}
		} else {
			if (inputFile != null) {
				if (inputFile.startsWith("\\\\") || inputFile.startsWith("//")) {
					if (inputFile.length() > 2) {
						if ((inputFile.charAt(2) == '\\') || (inputFile.charAt(2) == '/')) {
						} else {
							inputFile = "file://" + inputFile;
							windowsStyle = true;
						}
					}
				}
			}
		}

		// uncPath is passed as fileUrl, so a UNC path skips the backslash replacement in buildUrl.
		URL url = buildUrl(baseUrl, inputFile, uncPath, isArchive, loud, string);
		if (url == null) {
			if (loud == true) {
				jiLogManager.logText(string, "Could not construct URL so must be a file: " + inputFile);
			}
			// The return type is Object because this returns the String path, while the normal
			// result is a URL. Callers have to test which one they got.
			return inputFile;
		}

		if (!uncPath && PlatformInfo.isPrintSupportedCached()) {

			String mode = app.document.DocumentParameters.getValue(string, app.document.DocumentParameters.URL_MODE);

			// Loose mode encodes the whole external form once, but never for file URLs. If
			// encoding fails, the unencoded URL is kept.
			if ("loose".equals(mode)) {
				if (windowsStyle == false) {
					String external = url.toExternalForm();
					try {
						String encoded = app.net.UrlEncoder.encode(external, "UTF8", true);
						if (loud == true) {
							jiLogManager.logText(string, "URL Encoding " + external + " to " + encoded);
						}
						url = new URL(encoded);
					}
					catch (Exception e) {
						jiLogManager.handleException(string, e);
					}
				}
			} else {
				// In any other mode only spaces are escaped, by building the URL again from the
				// input. For example, "a b.pdf" becomes "a%20b.pdf".
				if (inputFile.indexOf(" ") >= 0) {
					url = buildUrl(baseUrl, replace(inputFile, " ", "%20"), uncPath, isArchive, loud, string);
				}
			}
		}

		return url;
	}

	/**
	 * Builds a URL from the input, resolving it against the base URL when it
	 * is not absolute. Returns null if no URL can be built.
	 */
	public final static URL buildUrl(java.net.URL baseUrl, String inputFile, boolean fileUrl, boolean isArchive,
			boolean loud, String string) {
		String originalInput = inputFile;
		inputFile = trim(inputFile);
		URL url = null;
		try {

			if (!fileUrl) {
				// The literal "\\\\" is two backslash characters, and each such pair becomes "/".
				inputFile = replace(inputFile, "\\\\", "/");
			}

			try {
				// A string that parses as an absolute URL is used as is, and the base URL is
				// ignored.
				url = new URL(inputFile);
			}
			catch (Exception x) {
				// not an absolute URL
			}

			if (url == null) {
				if (baseUrl != null && isArchive) {
					String baseArchURL = baseUrl.toExternalForm();
					String endsWithAnything = "";
					if (!baseArchURL.endsWith("/") && !baseArchURL.endsWith("\\")) {
						// a base with parameters is concatenated, otherwise a slash is appended
						if (baseArchURL.indexOf("?") != -1) {
							url = new URL(baseArchURL + originalInput);
							if (loud == true) {
								jiLogManager.logText(string,
										"Base URL has a trailing parameter, concatenate " + baseArchURL + " and " + originalInput);
							}
						} else {
							baseUrl = new URL(baseArchURL + "/");
						}
					}
				}

				if (url == null) {
					// A relative input with a null base throws here, and the method then returns
					// null.
					url = new URL(baseUrl, inputFile);
				}
			}

		}
		catch (Exception threw) {
		}

		// Any failure while building gives null rather than an exception.
		return url;
	}

	/**
	 * Sets the debug flag.
	 */
	public final static void setDebugFlag(boolean state) {
		debugFlag = state;
	}

	/**
	 * Returns the current state of the debug flag.
	 */
	public final static boolean getDebugFlag() {
		return debugFlag;
	}

	/**
	 * Shows the text in the applet's status bar; null clears it.
	 */
	public final static void showAppletStatus(Applet applet, String text) {
		try {
			if (applet != null) {
				if (text != null) {
					applet.showStatus(text);
				} else {
					applet.showStatus("");
				}
			}
		} catch (Exception dont) {

		}
	}

	/**
	 * Replaces spaces with '+'.
	 */
	public final static String encodeFormSpaces(String urlString, String string) {

		try {
			char text[] = urlString.toCharArray();
			for (int c = 0; c < text.length; ++c) {
				if (text[c] == ' ') {
					text[c] = '+';
				}
			}
			urlString = new String(text);
		}
		catch (Exception good) {

			jiLogManager.handleException(string, good);

		}
		return urlString;
	}

	/**
	 * Replaces spaces with '+'.
	 */
	private final static String encodeSpacesPlus(String urlString, String string) {
		try {
			char text[] = urlString.toCharArray();
			for (int c = 0; c < text.length; ++c) {
				if (text[c] == ' ') {
					text[c] = '+';
				}
			}
			urlString = new String(text);
		}
		catch (Exception good) {

			jiLogManager.handleException(string, good);

		}
		return urlString;
	}

	/**
	 * Reads the text of a remote resource. Problems are logged, or shown in a
	 * message dialog unless {@code own} is set.
	 */
	public final static String fetchHttpText(String remoteUrl, Component parentComponent,
			ji.v1event.CompletionListener compListener, boolean encodeSpaces, String s, boolean own) throws Exception {
		String rv = null;
		try {
			String requestUrl;
			if (encodeSpaces == true) {
				// Spaces become '+' in the request, while the log line shows the URL as passed in.
				requestUrl = encodeSpacesPlus(remoteUrl, s);
			} else {
				requestUrl = remoteUrl;
			}

			if (requestUrl != null) {
				if (jiLogManager.isTraceNet() == true) {
					jiLogManager.logText(s, "HTTP: Issue " + remoteUrl);
				}

				URLConnection connection = openConnection(new java.net.URL(requestUrl), false, s);

				// The length is clamped to at least 1, so the read below runs even when the length
				// is unknown or zero.
				int contentLength = Math.max(valritor.net.NetUtil.getContentLength(connection, false, s), 1);
				InputStream input = null;
				try {
					if (contentLength > 0) {
						input = connection.getInputStream();
						int byteCount = 1;
						byte buffer[] = new byte[byteCount];
						// rv stays null if the URL is null or the stream cannot be opened. If a
						// read fails partway through, the text read so far is returned.
						rv = "";
						int bytesRead = input.read(buffer);
						while (bytesRead >= 0) {
							String d = new String(buffer);
							rv = rv + d;
							bytesRead = input.read(buffer);
						}
						input.close();
						input = null;
					}
				}
				catch (Exception X) {
					// read failures are ignored
				}
			}
		}
		catch (Exception threw) {
			threw.printStackTrace();
			// When own is set, a failure is only logged. Otherwise a dialog is shown on
			// parentComponent.
			if (own == true) {
				jiLogManager.logText(s, threw.getMessage() + ": " + remoteUrl);
			} else {
				app.graphic.MessageDialogs.showMessageAt("HTTP problem", threw.toString() + ": " + remoteUrl + "\n\n"
						+ "Please check this URL is valid", parentComponent, 60, null, compListener, s);
			}
		}

		return rv;
	}

	/**
	 * Clears the usage strings and counters.
	 */
	public final static void resetState() {
		// Only the strings and counters listed here are cleared. checksum, the flags, the version
		// numbers, lastPath and localeTag keep their values.
		GeneralUtil.appVersion = "";
		GeneralUtil.elapsedTime = 0;
		GeneralUtil.appName = "";
		GeneralUtil.startTime = 0;
		GeneralUtil.closeTime = 0;
		GeneralUtil.closedAt = "";
		GeneralUtil.lastOffset = 0;
		GeneralUtil.lastLength = 0;
		GeneralUtil.cachedText = "";
		GeneralUtil.openCount = 0;
		GeneralUtil.closeCount = 0;
		GeneralUtil.stepC = 0;
		GeneralUtil.saveCount = 0;
		GeneralUtil.newWindowCount = 0;
		GeneralUtil.count = 0;
		GeneralUtil.printPageCount = 0;
		GeneralUtil.counterAx = 0;
		GeneralUtil.counterAy = 0;
		GeneralUtil.stepJ = 0;
		GeneralUtil.counterA = 0;
		GeneralUtil.counterA0 = 0;
		GeneralUtil.fileCount = 0;
		GeneralUtil.fitHeightCount = 0;
		GeneralUtil.bestFitCount = 0;
		GeneralUtil.errorCount = 0;
		GeneralUtil.retryCount = 0;
		GeneralUtil.helpCount = 0;
		GeneralUtil.rotate180Count = 0;
		GeneralUtil.enhanceOnCount = 0;
		GeneralUtil.enhanceOffCount = 0;
		GeneralUtil.invertOnCount = 0;
		GeneralUtil.annotationsOnCount = 0;
		GeneralUtil.annotationsOffCount = 0;
		GeneralUtil.bytesWritten = 0;
		GeneralUtil.highWater = 0;
		GeneralUtil.magnifierOffCount = 0;
		GeneralUtil.fullPageCount = 0;
		GeneralUtil.stepAB = 0;
		GeneralUtil.stepAC = 0;
		GeneralUtil.stepAD = 0;
		GeneralUtil.stepAE = 0;
		GeneralUtil.stepAF = 0;
		GeneralUtil.pageCount = 0;
		GeneralUtil.stepAH = 0;
		GeneralUtil.bitDepth = 0;
		GeneralUtil.flipHCount = 0;
		GeneralUtil.retryLimit = 0;
		GeneralUtil.flipVCount = 0;
		GeneralUtil.helpCount2 = 0;
		GeneralUtil.imageDraggedCount = 0;
		GeneralUtil.imageScrolledCount = 0;
		GeneralUtil.menusUsedCount = 0;
		GeneralUtil.keysUsedCount = 0;
		GeneralUtil.stepAR = 0;
		GeneralUtil.imageCount = 0;
	}

	/**
	 * Calls {@link #sanitizeName(String, boolean, String)} in name (not raw file name) mode.
	 */
	public final static String sanitizeFileName(String text_, String a2) {
		String s7i = sanitizeName(text_, false, a2);
		return s7i;
	}

	/**
	 * Cleans up a file or XObject name to make sure it is acceptable
	 * to all target file systems and platforms.
	 */
	public final static String sanitizeName(String fileName, boolean checkRawFileName, String string) {
		String s = fileName;
		try {
			// A null name is returned as null.
			if (fileName != null) {
				String built = "";
				char c[] = fileName.toCharArray();

				if (checkRawFileName) {
					// drop the characters the platform does not allow in file names
					String invalidUnixFileChars = null;
					// On these platforms only '/' is removed. Elsewhere the set of characters
					// reserved on Windows is removed.
					if (PlatformInfo.isLinux(string) || PlatformInfo.isMacOsX(string)
							|| PlatformInfo.isSunOs(string)) {
						invalidUnixFileChars = "/";
					} else {
						invalidUnixFileChars = "\\/:*?\"><|";
					}

					for (int index = 0; index < c.length; ++index) {
						if (invalidUnixFileChars.indexOf(c[index]) == -1) {
							built = built + "" + c[index];
						}
					}
				} else {
					// url or Java variable name (XObject names for PDF)
					for (int index = 0; index < c.length; ++index) {
						if (c[index] == '.') {
							built = built + "" + c[index];
						} else if (isLetterChar(c[index])) {
							built = built + "" + c[index];
						} else if (isDigitChar(c[index])) {
							built = built + "" + c[index];
						} else if (c[index] == '_') {
							built = built + "" + c[index];
						} else if (c[index] == '~') {
							built = built + "" + c[index];
						} else {
							// other characters are dropped
						}
					}
				}
				s = built;
				// An empty result, or a result of at most four characters that starts with ".",
				// gets a prefix. For example, ".pdf" becomes "safename.pdf" and "" becomes
				// "safename". Longer names such as ".hidden" are kept.
				if (s.length() == 0 || s.length() <= 4 && s.startsWith(".")) {
					s = "safename" + s;
				}
			}
		}
		catch (Exception e2) {
			jiLogManager.handleException(string, e2);
		}
		return s;
	}

	/**
	 * Builds a diagnostic report with version, locale, cache, platform and
	 * Java system property details.
	 */
	public final static String buildDiagnosticReport(String s1o) {
		String s8 = "";
		try {
			// Each entry has its own try, so a source that fails drops only its own line from the
			// report.
			s8 = s8 + "T: " + version.res.ProductMessages.messageFor(s1o) + "\n";
		}
		catch (Exception n) {

		}

		try {
			s8 = s8 + "V: " + version.res.ResourceLoader2.getVersion(s1o, isRestrictedMode()) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "VR: " + version.res.ResourceLoader2.getResourceVersion(s1o, Environment.getRevision(s1o)) + "\n";
		}
		catch (Exception n) {

		}

		// In restricted mode the code and document bases are left out, as are the archive sizes
		// and the HTML further down.
		if (!isRestrictedMode()) {
			try {
				s8 = s8 + "C: " + Environment.getCodeBase(s1o) + "\n";
			}
			catch (Exception n) {

			}
			try {
				s8 = s8 + "D: " + Environment.getDocumentBase(s1o) + "\n";
			}
			catch (Exception n) {

			}
		}

		try {
			s8 = s8 + "L1: " + Locale.getDefault() + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "L2: " + version.res.Messages.getLocaleTag(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "L3: " + version.res.Messages.getLanguage(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "L4: " + GeneralUtil.localeTag + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "L5: " + version.res.Messages.getCountry(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "L6: " + version.res.Messages.getVariant(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "E: " + defaultLocale + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "I: " + CacheUtil.getInstallPath(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "CP: " + ji.fileio.CacheDirectory.getInstance(s1o).getPath() + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "CR: " + ji.fileio.CacheDirectory.getInstance(s1o).getRoot() + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "R: " + version.res.ResourceLoader.getResourcePath(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "RR: " + version.res.ResourceLoader.getResourceRoot(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "01: " + PlatformInfo.getOsName() + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "02: " + PlatformInfo.getOsArch(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "03: " + PlatformInfo.getOsVersion(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "04: " + PlatformInfo.getJavaVendor() + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "05: " + PlatformInfo.getSystemProperty("java.vm.vendor") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "06: " + PlatformInfo.getSystemProperty("java.specification.name") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "07: " + PlatformInfo.getJavaVersion(s1o) + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "08: " + PlatformInfo.getSystemProperty("java.vm.version") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "09: " + PlatformInfo.getSystemProperty("java.vm.specification.version") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "10: " + PlatformInfo.getSystemProperty("java.vm.name") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "11: " + PlatformInfo.getSystemProperty("java.vm.info") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "12: " + PlatformInfo.getSystemProperty("java.class.version") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "13: " + PlatformInfo.getSystemProperty("java.compiler") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "14: " + PlatformInfo.getSystemProperty("browser") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "15: " + PlatformInfo.getSystemProperty("awt.toolkit") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "16: " + PlatformInfo.getSystemProperty("user.timezone") + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "17: " + PlatformInfo.getSystemProperty("user.region") + "\n";
		}
		catch (Exception n) {

		}
		String checkCacheDir = null;
		ji.fileio.CacheDirectory cacheDir = ji.fileio.CacheDirectory.getInstance(s1o);
		if (cacheDir != null) {
			checkCacheDir = cacheDir.getPath();
		} else {
			checkCacheDir = "<none>";
		}
		try {
			s8 = s8 + "18: " + checkCacheDir + "\n";
		}
		catch (Exception n) {

		}
		try {
			s8 = s8 + "19: " + GeneralUtil.detectPlatform(s1o) + "\n";
		}
		catch (Exception n) {

		}
		if (PlatformInfo.hasVersionInfo()) {
			// loadVersion runs before majorVersion and buildIncrement are read, so line "20:"
			// shows the loaded values.
			loadVersion(s1o);
			try {
				s8 = s8 + "20: " + GeneralUtil.majorVersion + "." + GeneralUtil.buildIncrement + "\n";
			}
			catch (Exception n) {

			}
		}

		if (!isRestrictedMode()) {
			try {
				String s_ = "UtilGetSystemInfo";
				String s4_ = archiveSizes(s1o, s_);
				s8 = s8 + "\n" + s4_ + "\n";
			}
			catch (Exception n) {
			}
		}

		if (!isRestrictedMode()) {
			try {

				String s3ML = fetchDocumentText(null, s1o);
				s8 = s8 + "\nHTML:\n\n" + s3ML + "\n";
			}
			catch (Exception good) {
			}
		}

		return s8;
	}

	/**
	 * Returns the trace values of the log manager followed by the viewer's state.
	 */
	public final static String buildTraceReport(app.document.DocumentViewer documentViewer) {
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("\n");

		String traceValues = jiLogManager.getTraceValues();

		stringBuffer.append(traceValues);

		// documentViewer must not be null.
		String documentState = documentViewer.describeState();

		stringBuffer.append(documentState);

		stringBuffer.append("\n");

		return stringBuffer.toString();
	}

	/**
	 * Returns the last digits of a simple checksum of the string, zero padded.
	 *
	 * @param string1
	 *            a String to get the checksum
	 * @param a5
	 *            integer for length of the returned value
	 */
	public final static String checksumDigits(String string1, int a5) {
		long l1 = -1;
		char ch[] = string1.toCharArray();
		for (int i1 = 0; i1 < ch.length; i1++) {
			// Each character adds 254 minus its code to a total that starts at -1. For example,
			// "A" (65) gives -1 + 189 = 188, and with a5 = 5 the result is "00188".
			l1 = l1 + (255 - ch[i1] - 1);
		}
		String s2 = "00000000000000000000" + l1;
		// a5 must not exceed 20 plus the length of the number, or substring throws. Characters
		// above 254 can make the total negative, so a '-' may appear in the result, as with the
		// empty string, which totals -1.
		s2 = s2.substring(s2.length() - a5, s2.length());
		return s2;
	}

	/**
	 * Yields and then joins the thread.
	 */
	public final static void joinThread(java.lang.Thread useThread, String s)
			throws Exception {
		if (jiLogManager.monitorWaitLoops) {
			jiLogManager.logText(s, "joinA1..");
		}
		yieldThread();
		useThread.join();
		if (jiLogManager.monitorWaitLoops) {
			jiLogManager.logText(s, "joinAB..");
		}
	}


	/**
	 * Joins the thread where {@link PlatformInfo} allows it; otherwise polls
	 * until the thread ends or the wait is cancelled.
	 */
	public final static void compatibleJoinThread(java.lang.Thread useThread, String s)
			throws Exception {
		if (PlatformInfo.isPrintSupportedCached()) {
			if (jiLogManager.monitorWaitLoops) {
				jiLogManager.logText(s, "compatibleJoinA1..");
			}
			yieldThread();
			useThread.join();
			if (jiLogManager.monitorWaitLoops) {
				jiLogManager.logText(s, "compatibleJoinAB..");
			}
		} else {
			// The thread is polled every 100 ms, and the wait ends early if isCancelled() turns
			// true.
			while (useThread.isAlive() && !isCancelled()) {
				valritor.util.StringUtil.sleepWithLog(100, 42, s);
			}
		}
	}

	/**
	 * Waits for a thread to end and joins it, swallowing any Exceptions.
	 * Does nothing for a null thread.
	 */
	public final static void joinQuietly(java.lang.Thread a2, String a3) {
		try {
			if (a2 != null) {
				if (jiLogManager.monitorWaitLoops) {
					jiLogManager.logText(a3, "join1..");
				}
				// The thread is polled every 10 ms until it ends, so the join that follows returns
				// at once. A null thread does nothing, and any exception is swallowed.
				while (a2.isAlive()) {
					valritor.util.StringUtil.sleepWithLog(10, 10, a3);
				}
				GeneralUtil.joinThread(a2, a3);
			}
		} catch (java.lang.Exception thirrrrrrsty) {
		}
	}

	/**
	 * <p>
	 * This sets the ready flag, which may be queried via {@link #getReady()}.</p>
	 */
	public final static void setReady(boolean r) {
		GeneralUtil.ready2 = r;
	}

	/**
	 * Returns ready 2 flag
	 *
	 * @return ready2
	 */
	public final static boolean getReady() {
		return GeneralUtil.ready2;
	}

	/**
	 * Return absolute path, or the name itself if that fails.
	 */
	public final static String absolutePath(String filename, String a10) {
		String rv = filename;
		try {
			// A relative name is resolved against the working directory. A null name makes File
			// throw, and null is then returned.
			File file1 = new File(filename);
			rv = file1.getAbsolutePath();
		} catch (Exception damn) {
		}
		return rv;
	}

	/**
	 * Return the last path
	 */
	public final static String getLastPath() {
		return GeneralUtil.lastPath;
	}

	static Object traceLock = new Object();

	/**
	 * Prints a stack trace of the current thread to System.out, holding
	 * {@link #traceLock} so that traces do not interleave.
	 */
	public final static void dumpStackTrace() {
		synchronized (traceLock) {
			try {
				// System.out is flushed first so that earlier buffered output appears before the
				// trace.
				System.out.flush();
				Exception x = new Exception("trace");
				x.printStackTrace(System.out);
			} catch (Exception dq) {

			}
		}
	}

	/**
	 * Sets the value reported as "E:" in the diagnostic report and marks it as set.
	 */
	public final static void setLogTag(String newText) {
		defaultLocaleLocked = true;
		defaultLocale = newText;
	}

	/**
	 * Get the current log tag.
	 */
	public final static String getLogTag() {
		return defaultLocale;
	}

	/**
	 * Copy one file to another.
	 */
	public final static void copyFile(String a2, String a3, String a4) {
		ji.fileio.FileHandle inputFileHandle = null;
		ji.fileio.FileHandle outputFileHandle = null;
		try {
			if (a2 != null) {
				if (a3 != null) {
					inputFileHandle = new ji.fileio.FileHandle(a2, false, false, 0, false, false, a4);
					outputFileHandle = new ji.fileio.FileHandle(a3, true, false, 0, false, true, a4);

					ji.fileio.DelegatingInputStream inputStream = new ji.fileio.DelegatingInputStream(inputFileHandle);
					ji.fileio.DelegatingOutputStream out = new ji.fileio.DelegatingOutputStream(outputFileHandle);

					valritor.util.Decoder.StreamCopier copier = new valritor.util.Decoder.StreamCopier(inputStream, a3);
					// The file is copied in chunks of 100 * 1024 = 102400 bytes.
					copier.copyTo(out, 100 * 1024);
					// The output is closed before the finally block releases both file handles.
					// Null paths copy nothing.
					out.close();
				}

			}
		}
		catch (Exception faile) {
			faile.printStackTrace();
		} finally {
			if (inputFileHandle != null) {
				try {
					inputFileHandle.release();
				} catch (Exception whatever) {
				}
			}
			if (outputFileHandle != null) {
				try {
					outputFileHandle.release();
				} catch (Exception whatever) {
				}
			}
		}
	}

	/**
	 * Is this a file URL.
	 */
	public final static boolean isFileUrl(URL a1) {
		if (a1 != null)
			return isFileUrlString(a1.toString());
		else
			return false;
	}

	/**
	 * Returns true if the string contains "file:".
	 */
	public final static boolean isFileUrlString(String a2) {
		boolean rv = false;
		if (a2 != null) {
			// The text may appear anywhere in the string, so "jar:file:/a.jar!/x" also counts as a
			// file URL.
			if (a2.indexOf("file:") >= 0) {
				rv = true;
			}
		}
		return rv;
	}

	/**
	 * Pads the number with leading zeros up to the given length.
	 */
	public final static String padNumber(int theNumber, int padTo) {
		String padded = "";

		String string1 = "" + theNumber;
		int lengthNumber = string1.length();
		if (lengthNumber < padTo) {
			// For example, padNumber(7, 3) gives "007".
			for (int i4 = 0; i4 < (padTo - lengthNumber); ++i4) {
				string1 = "0" + string1;
			}
		} else if (lengthNumber > padTo) {
			string1 = string1.substring(string1.length()
					- lengthNumber + 1, string1.length());
		}
		return string1;
	}

	/**
	 * Is a line of text empty, or is it null.
	 *
	 * @return true if empty
	 */
	public final static boolean isBlank(String a1) {
		boolean rv = true;
		if (a1 != null) {
			if (a1.length() > 0) {
				trim(a1);
				if (a1.length() > 0) {
					rv = false;
				}
			}
		}
		return rv;
	}


	/**
	 * This returns an event count, or -1 if unavailable.
	 */
	public final static int getEventCount() {
		// The result is also -1 when the counter throws.
		int result = -1;
		try {
			if (keyManager != null) {
				result = keyManager.getCount();
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Clears the event counter.
	 */
	public final static void releaseEvents() {
		try {
			if (keyManager != null) {
				keyManager.clear();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Registers the shared mouse listener on the component.
	 *
	 * @param appFrame
	 */
	public final static void addMouseListeners(Component appFrame) {
		try {
			if (events != null) {
				// The same hub receives both mouse and mouse-motion events. A null component
				// throws, and the exception is swallowed.
				appFrame.addMouseListener(events);
				appFrame.addMouseMotionListener(events);
			}
		} catch (Exception e) {

		}
	}
}
