package app.util;

import app.awt.DoubleDimension;
import app.awt.LongDimension;
import app.awt.ObjectList;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import ji.filter.DictionaryFilter;
import ji.filter.DocumentSource;
import ji.filter.PageFilter;
import ji.filter.PageRangeFilter;
import ji.filter.TextFilter;
import app.image.PageImage;
import version.res.Messages;
import version.res.ProductMessages;
import version.res.ResourceLoader2;
import ji.v1event.CompletionListener;
import ji.v1event.EventHub;
import valritor.logging.jiLogManager;
import valritor.util.JvmInfo;

import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * All state here is static and shared by every caller in the JVM.
 */
public final class GeneralUtil extends TextUtil {

	private static EventHub events = new EventHub();

	public static boolean debugMode2 = false;
	public static boolean debugEnabled = false;

	public static boolean activeIndex = false;
	public static long elapsedTime = 0;
	public static long startTime = 0;

	public static int openCount = 0;
	public static int saveCount = 0;
	public static long lastUpdate = 0;
	public static int annotationsOffCount = 0;

	public static int flipHCount = 0;
	public static int retryLimit = 0;
	public static long checksum = 0;

	public static byte[] cachedBytes = null;
	public static boolean cacheEnabled = false;

	public static boolean featureFlag = false;
	public static int buildIncrement = 0;
	public static int majorVersion = 0;
	private static boolean propertiesFound = false;

	private static ObjectList display = null;
	/**
	 * 0x100 cubed is 16,777,216 (2^24).
	 */
	private static long maxSize = 0x0100 * 0x0100 * 0x0100;

	public static TimingRecord timings = new TimingRecord();

	/**
	 * Returns "" when currentImage is null. The outer catch logs and returns whatever lines were
	 * appended before the failure, so one bad value truncates the report rather than failing it.
	 */
	public static final String buildImageReport(DocumentViewer viewer, PageImage currentImage,
			CompletionListener listener, String key, String lang, boolean isPrimaryOutput, int count, int total,
			DocumentSource source) {
		String report = "";
		if (currentImage != null) {
			try {
				report = ProductMessages.messageFor(lang) + "  = "
						+ capitalize(Messages.text(100, lang)) + " "
						+ ResourceLoader2.loadResource(lang, initColorNames()) + "\n";
				if (!isBlank(currentImage.creator)) {
					report += Messages.text(1304, lang) + " = "
							+ capitalize(Messages.text(100, lang)) + " "
							+ currentImage.creator + "\n";
				}
				if (!isBlank(currentImage.producer)) {
					report += Messages.text(1363, lang) + " = " + currentImage.producer
							+ "\n";
				}
				report += "\n";
				if (!isBlank(key)) {
					report += capitalize(Messages.text(270, lang)) + " = " + key + "\n";
				}
				if (isEnabled5()) {
					String baseUrl = "";
					try {
						// Any failure getting the code base leaves baseUrl empty, but the line is
						// still written.
						URL codeBaseUrl = getApplet(lang).getCodeBase();
						if (codeBaseUrl != null) {
							baseUrl = codeBaseUrl.toExternalForm();
						}
					} catch (Exception primaryException) {
					}
					report += Messages.text(79, lang) + "=" + baseUrl + "\n";
				}
				if (isPrimaryOutput) {
					Hashtable infoEntries = currentImage.infoEntries;
					if (infoEntries != null) {
						Enumeration enumeration = infoEntries.keys();
						while (enumeration.hasMoreElements()) {
							String token = enumeration.nextElement().toString();
							// Values have '=' turned into "<EQ>" so each line keeps a single "name
							// = value" split. Hashtable order is unspecified, and a null value
							// throws into the outer catch.
							report += token + " = " + encodeEquals(infoEntries.get(token).toString()) + "\n";
						}
						report += "\n" + "\n";
					}
				}
				// sourceObject takes precedence; when both are null, no source line is written.
				if (currentImage.sourceObject != null) {
					report += Messages.text(669, lang)
							+ " = "
							+ encodeEquals(normalizeSlashes(currentImage.sourceObject))
							+ "\n";
				} else if (currentImage.fallbackSource != null) {
					report += Messages.text(669, lang)
							+ " = "
							+ encodeEquals(normalizeSlashes(currentImage.fallbackSource))
							+ "\n";
				}
				if (currentImage.fileSize > 0) {
					report += Messages.text(1201, lang) + " = "
							+ formatSize(currentImage.fileSize, lang) + "\n";
				}
				report += Messages.text(670, lang) + " = "
						+ getFallbackMessage(currentImage.pageNumber, lang) + "\n";
				String titleValue = null;
				titleValue = currentImage.title;
				// A non-null override always replaces the stored value. A null result is printed
				// as "null".
				if (currentImage.titleOverride != null) {
					titleValue = currentImage.titleOverride;
				}
				report += Messages.text(671, lang) + " = " + titleValue + "\n";
				String subjectValue = null;
				subjectValue = currentImage.subject;
				if (currentImage.subjectOverride != null) {
					subjectValue = currentImage.subjectOverride;
				}
				report += Messages.text(672, lang) + " = " + subjectValue + "\n";
				String keywordsValue = null;
				keywordsValue = currentImage.keywords;
				if (currentImage.keywordsOverride != null) {
					keywordsValue = currentImage.keywordsOverride;
				}
				report += " " + " = " + keywordsValue + "\n";
				// The position line appears only when there is more than one item.
				if (total > 1) {
					report += Messages.text(302, lang) + " = " + count + "\n";
				}
				String suffix = " ";
				if (source instanceof PageFilter) {
					PageFilter filter = (PageFilter) source;
					suffix += buildFilterMessage(viewer, count, viewer.getLabelFor(1, null));
				}
				// A total of zero or less falls back to the image's own page count.
				if (total > 0) {
					report += Messages.text(778, lang) + " = " + total + suffix + "\n";
				} else {
					report += Messages.text(778, lang) + " = "
							+ currentImage.getPagesCount() + suffix + "\n";
				}
				if (source instanceof PageRangeFilter) {
					String modeMessage = null;
					PageRangeFilter pdfFilter = (PageRangeFilter) source;
					// The all-pages test comes first, so the odd-only message appears only when
					// not all pages are selected; anything else gets the third message.
					if (pdfFilter.isAllPagesSelected()) {
						modeMessage = Messages.text(1810, lang);
					} else if (pdfFilter.isOddOnly()) {
						modeMessage = Messages.text(1811, lang);
					} else {
						modeMessage = Messages.text(1812, lang);
					}
					report += Messages.text(1809, lang) + " = " + modeMessage + "\n";
				}

				int effectiveRotation = currentImage.rotation;
				// -1 in rotationOverride means no override; an override equal to the stored
				// rotation changes nothing.
				if (currentImage.rotationOverride != -1 && currentImage.rotationOverride != currentImage.rotation) {
					effectiveRotation = currentImage.rotationOverride;
				}
				report += "\n" + Messages.text(677, lang) + " = "
						+ effectiveRotation + "\n";
				DoubleDimension dpi = currentImage.getDpi();
				LongDimension pixelSize = currentImage.getPixelSize();
				DoubleDimension inches = currentImage.getPhysicalSize();
				String workWidth = Messages.text(673, lang) + " = " + pixelSize.width + " "
						+ Messages.text(675, lang);
				String workHeight = Messages.text(674, lang) + " = " + pixelSize.height
						+ " " + Messages.text(675, lang);
				boolean showSize = ConfigStore.getBoolean(DocumentParameters.SHOW_SIZE, lang);
				// Physical sizes are added only when both settings are on, and per axis only when
				// that axis has a positive dpi.
				if (showSize
						&& DocumentParameters.isEnabledFor(lang, DocumentParameters.SHOW_DPI)) {
					if (dpi.getWidth() > 0) {
						if (ConfigStore.getBoolean(DocumentParameters.METRIC_UNITS, lang)) {
							workWidth += " (" + truncateDecimals("" + inches.getWidth(), 2) + " "
									+ Messages.text(1186, lang).toLowerCase() + ")";
						} else {
							// 2.54 converts inches to centimetres: 8.5 in gives 21.59.
							workWidth += " (" + truncateDecimals("" + (2.54 * inches.getWidth()), 2)
									+ " " + Messages.text(1188, lang).toLowerCase() + ")";
						}
					}
					if (dpi.getHeight() > 0) {
						if (ConfigStore.getBoolean(DocumentParameters.METRIC_UNITS, lang)) {
							workHeight += " (" + truncateDecimals("" + inches.getHeight(), 2) + " "
									+ Messages.text(1186, lang).toLowerCase() + ")";
						} else {
							workHeight += " (" + truncateDecimals("" + (2.54 * inches.getHeight()), 2)
									+ " " + Messages.text(1188, lang).toLowerCase() + ")";
						}
					}
				}
				report += workWidth + "\n";
				report += workHeight + "\n";
				if (DocumentParameters.isEnabledFor(lang, DocumentParameters.SHOW_DPI)) {
					boolean dpiDiffers = currentImage.hasSeparateDpi() && (currentImage.getDpiX() != currentImage.getDpiY());
					if (dpiDiffers) {
						report += Messages.text(1308,
								lang,
								new Object[] { formatValue("" + currentImage.getDpiX(), lang),
										truncateDecimals("" + dpi.getWidth(), 2) }) + "\n";
						report += Messages.text(1309,
								lang,
								new Object[] { formatValue("" + currentImage.getDpiX(), lang),
										truncateDecimals("" + dpi.getHeight(), 2) }) + "\n";
					} else {
						report += "X " + Messages.text(676, lang) + " = "
								+ truncateDecimals("" + dpi.getWidth(), 2) + " dpi\n";
						report += "Y " + Messages.text(676, lang) + " = "
								+ truncateDecimals("" + dpi.getHeight(), 2) + " dpi\n";
					}
				}
				// Offsets and crop edges are listed only when cropping starts past zero on either
				// axis.
				if (currentImage.cropStartX > 0 || currentImage.cropStartY > 0) {
					report += "\n";
					report += Messages.text(1221, lang) + " = " + viewer.getOffsetX() + "\n";
					report += Messages.text(1222, lang) + " = " + viewer.getOffsetY() + "\n";
					report += "\n";
					report += Messages.text(1217, lang) + " = " + currentImage.cropLeft + "\n";
					report += Messages.text(1219, lang) + " = " + currentImage.cropRight + "\n";
					report += "\n";
					report += Messages.text(1218, lang) + " = " + currentImage.cropTop + "\n";
					report += Messages.text(1220, lang) + " = " + currentImage.cropBottom + "\n";
				}
				// stateBreak records whether a blank separator line was already written, so the
				// idle and load lines add at most one.
				boolean stateBreak = false;
				if (!isBlank(currentImage.stateList)) {
					try {
						// StringTokenizer merges adjacent delimiters, so "a::b" lists two entries,
						// not three.
						StringTokenizer tokenizer = new StringTokenizer(currentImage.stateList, ":");
						if (tokenizer.countTokens() > 0) {
							report += "\n";
							stateBreak = true;
							while (tokenizer.hasMoreTokens()) {
								String configuredName = tokenizer.nextToken();
								report += formatToken(configuredName) + "\n";
							}
						}
					} catch (Exception ex) {
					}
				}
				if (currentImage.timeoutSeconds > 0) {
					report += Messages.text(723, lang) + " = "
							+ formatSize((long) (int) currentImage.timeoutSeconds, lang) + "/"
							+ Messages.text(663, lang) + "\n";
				}
				try {
					if (currentImage.idleTimeMs > 0) {
						// Milliseconds become seconds cut to three decimals: 1234 gives "1.234",
						// 1500 gives "1.5". The singular unit appears only for exactly 1.0.
						double idleValue = currentImage.idleTimeMs / 1000.0;
						String formatted = "" + idleValue;
						int dotIndex = formatted.indexOf(".");
						if (dotIndex > 0) {
							formatted = formatted.substring(0, Math.min(dotIndex + 4, formatted.length()));
						}
						String unitText = null;
						if (idleValue == 1) {
							unitText = formatted + " " + Messages.text(663, lang);
						} else {
							unitText = formatted + " " + Messages.text(664, lang);
						}
						if (!stateBreak) {
							report += "\n";
						}
						report += Messages.text(678, lang) + " = " + unitText + "\n";
						stateBreak = true;
					}
					if (currentImage.loadTimeMs > 0) {
						double loadValue = currentImage.loadTimeMs / 1000.0;
						String formatted = "" + loadValue;
						int dotIndex = formatted.indexOf(".");
						if (dotIndex > 0) {
							formatted = formatted.substring(0, Math.min(dotIndex + 4, formatted.length()));
						}
						String unitText = null;
						if (loadValue == 1) {
							unitText = formatted + " " + Messages.text(663, lang);
						} else {
							unitText = formatted + " " + Messages.text(664, lang);
						}
						if (!stateBreak) {
							report += "\n";
						}
						report += Messages.text(679, lang) + " = " + unitText + "\n";
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// The memory line appears under the same condition as the state list.
				if (!isBlank(currentImage.stateList)) {
					report += Messages.text(1178, lang) + " = "
							+ formatSize(getByteCount(), lang) + " "
							+ Messages.text(312, lang) + "\n";
				}
				report += "\n";
				// The first time is shown only while no last time has been recorded.
				if (timings.firstTime > 0 && timings.lastTime == 0) {
					report += Messages.text(1179, lang) + " = "
							+ formatLongWith(timings.firstTime, lang) + "\n";
				}
				if (timings.lastTime > 0) {
					report += Messages.text(1180, lang) + " = "
							+ formatLongWith(timings.lastTime, lang) + "\n";
				}
				boolean extraBreak = true;
				boolean timingEnabled = viewer.isFeatureEnabled(DocumentParameters.SHOW_TIMINGS);
				boolean hasTimingWindow = timings.minDuration > 0 || timings.maxDuration > 0;
				if (timingEnabled && hasTimingWindow) {
					// Equal minimum and maximum are shown as a single line.
					if (timings.minDuration == timings.maxDuration) {
						report += Messages.text(1181, lang) + " = "
								+ formatLongWith(timings.minDuration, lang) + "\n";
					} else {
						report += Messages.text(1182, lang) + " = "
								+ formatLongWith(timings.minDuration, lang) + "\n";
						report += Messages.text(1183, lang) + " = "
								+ formatLongWith(timings.maxDuration, lang) + "\n";
					}
					extraBreak = true;
				}
				if (extraBreak) {
					report += "\n";
				}
				DocumentSource activeSource = viewer.getDocument().getActiveFilter();
				boolean dictionaryActive = activeSource != null && (activeSource instanceof DictionaryFilter);
				if (dictionaryActive) {
					DictionaryFilter dictSource = (DictionaryFilter) activeSource;
					Hashtable primaryEntries = dictSource.getPrimaryEntries();
					if (primaryEntries != null) {
						// Keys are sorted so the listing order is stable. Collections.sort and the
						// later String casts require String keys; any other key type throws into
						// the outer catch.
						Vector keys = new Vector(primaryEntries.keySet());
						if (keys != null && !keys.isEmpty()) {
							Collections.sort(keys);
							report += Messages.text(1857, lang) + "\n";
							report += Messages.text(1716, lang) + " = "
									+ Messages.text(1717, lang) + "\n";
							for (Enumeration localeValues = keys.elements(); localeValues
									.hasMoreElements();) {
								String itemKey = (String) localeValues.nextElement();
								String itemValue = (String) primaryEntries.get(itemKey);
								report += itemKey + " = " + itemValue + "\n";
							}
							report += "\n";
						}
					}
					Hashtable secondaryEntries = dictSource.getSecondaryEntries();
					if (secondaryEntries != null) {
						Vector keys = new Vector(secondaryEntries.keySet());
						if (keys != null && !keys.isEmpty()) {
							Collections.sort(keys);
							report += Messages.text(1715, lang) + "\n";
							report += Messages.text(1716, lang) + " = "
									+ Messages.text(1717, lang) + "\n";
							for (Enumeration localeValues = keys.elements(); localeValues
									.hasMoreElements();) {
								String itemKey = (String) localeValues.nextElement();
								String itemValue = (String) secondaryEntries.get(itemKey);
								report += itemKey + " = " + itemValue + "\n";
							}
							report += "\n";
						}
					}
					Hashtable tertiaryEntries = dictSource.getTertiaryEntries();
					if (tertiaryEntries != null) {
						Vector keys = new Vector(tertiaryEntries.keySet());
						if (keys != null && !keys.isEmpty()) {
							Collections.sort(keys);
							report += Messages.text(1718, lang) + "\n";
							report += Messages.text(1719, lang) + " = "
									+ Messages.text(1720, lang) + "\n";
							for (Enumeration localeValues = keys.elements(); localeValues
									.hasMoreElements();) {
								String itemKey = (String) localeValues.nextElement();
								String itemValue = (String) tertiaryEntries.get(itemKey);
								report += itemKey + " = " + itemValue + "\n";
							}
							report += "\n";
						}
					}
				}
				boolean textActive = activeSource != null && (activeSource instanceof TextFilter);
				if (textActive) {
					report += Messages.text(1794, lang) + " = " + currentImage.title + "\n";
					report += "  = " + currentImage.subject + "\n";
					report += "  = " + currentImage.keywords + "\n";
				}
				Hashtable hiddenFields = currentImage.hiddenFields;
				if (hiddenFields != null) {
					Enumeration keysValues = hiddenFields.keys();
					// standard field names that are not repeated in the report
					String[] blockedValues = new String[6];
					blockedValues[0] = Messages.text(835, lang).toLowerCase();
					blockedValues[1] = Messages.text(836, lang).toLowerCase();
					blockedValues[2] = Messages.text(824, lang).toLowerCase();
					blockedValues[3] = Messages.text(825, lang).toLowerCase();
					blockedValues[4] = Messages.text(874, lang).toLowerCase();
					blockedValues[5] = Messages.text(853, lang).toLowerCase();
					while (keysValues.hasMoreElements()) {
						String fieldName = keysValues.nextElement().toString();
						boolean hidden = false;
						String comparable = fieldName.toLowerCase();
						// Both sides are lower-cased, so the blocked names match regardless of
						// case.
						for (int i = 0; i < blockedValues.length; i++) {
							if (comparable.equals(blockedValues[i])) {
								hidden = true;
								break;
							}
						}
						if (!hidden) {
							report += fieldName + " = " + hiddenFields.get(fieldName) + "\n";
						}
					}
				}
			} catch (Exception ex) {
				jiLogManager.logText(lang, ex.toString());
			}
		}
		return report;
	}

	/**
	 * "a=b" becomes "a<EQ>b".
	 */
	public static final String encodeEquals(String value) {
		return replace(value, "=", "<EQ>");
	}

	/**
	 * Durations of zero or less yield "0" with no unit. 2500 ms gives "2.5" with the plural unit,
	 * 1000 ms gives "1.0" with the singular one.
	 */
	private static final String formatLongWith(long durMs, String lang) {
		String durStr = "0";
		if (durMs > 0) {
			double dur = durMs / 1000.0;
			durStr = "" + dur;
			int decimalIndex = durStr.indexOf(".");
			if (decimalIndex > 0) {
				durStr = durStr.substring(0, Math.min(decimalIndex + 4, durStr.length()));
			}
			if (dur == 1) {
				durStr = durStr + " " + Messages.text(663, lang);
			} else {
				durStr = durStr + " " + Messages.text(664, lang);
			}
		}
		return durStr;
	}

	/**
	 * The "/\\" pair is collapsed before single backslashes are replaced, so "a/\b" becomes "a/b"
	 * rather than "a//b". A null source throws.
	 */
	public static final String normalizeSlashes(Object source) {
		String normalized = source.toString();
		normalized = replace(normalized, "/\\", "/");
		return replace(normalized, "\\", "/");
	}

	// Reads the JVM version properties once and caches whether they were found
	private static final boolean loadVersion(String lang) {
		boolean loaded = false;
		if (!cacheEnabled) {
			cacheEnabled = true;
			if (PlatformInfo.isPlatformReady()) {
				try {
					// Both values are reset to 0 before reading, and the increment is read only
					// when MajorVersion is present; otherwise they stay 0.
					majorVersion = 0;
					buildIncrement = 0;
					Properties properties = PropertyLoader.load(lang);
					if (properties != null) {
						loaded = true;
						String majorValue = properties.getProperty("MajorVersion");
						String incValue = properties.getProperty("BuildIncrement");
						if (majorValue != null) {
							majorVersion = parseIntValue(majorValue, 0);
							if (incValue != null) {
								buildIncrement = parseIntValue(incValue, 0);
							}
						}
					}
				} catch (Exception ex) {
				}
			}
			propertiesFound = loaded;
		} else {
			loaded = propertiesFound;
		}
		return loaded;
	}

	public static final boolean isNetscape() {
		return JvmInfo.isMsJvm();
	}

	/**
	 * Returns true in every case; the build check only writes to the log. When the version could
	 * not be read, buildIncrement is 0 and the message is logged.
	 */
	public static final boolean checkJvmBuild(String jniPrompt, String locale) {
		boolean isMs = isNetscape();
		if (isMs) {
			loadVersion(locale);
			if (buildIncrement < 3167) {
				jiLogManager.logText(locale, jniPrompt + " disabled for MS JVM builds earlier than 3167 (JNI limitations)");
				jiLogManager.logText(locale, "This MS JVM is release " + majorVersion + " build " + buildIncrement);
			}
		}
		return true;
	}

	public static final void configureThread(Thread worker) {
	}

	public static final void lowerPriority(Thread worker) {
		try {
			// Failures while setting the priority are ignored, and the thread keeps its current
			// priority.
			worker.setPriority(Thread.MIN_PRIORITY);
		} catch (Exception ex) {
		}
	}

	/**
	 * The prefix is matched case-insensitively at its first occurrence. Anything before it is
	 * discarded, and one slash right after it is skipped: with prefix "icons:", "ICONS:/img/a.gif"
	 * resolves "img/a.gif" against baseUrl. Without the prefix, source is used as given.
	 */
	public static final URL resolveUrl(String source, String iconPrefix, URL baseUrl, boolean includeBasePath,
			String lang) throws Exception {
		String resolvedSource = source;
		String markerLc = iconPrefix.toLowerCase();
		String sourceLc = source.toLowerCase();
		int markerIndex = sourceLc.indexOf(markerLc);
		if (markerIndex != -1) {
			int remainderIndex = markerIndex + markerLc.length();
			if (source.length() > remainderIndex && source.charAt(remainderIndex) == '/') {
				++remainderIndex;
			}
			resolvedSource = getUrlObject(baseUrl, source.substring(remainderIndex), lang).toString();
			// includeBasePath decides whether the result ends with exactly one trailing slash or
			// has it removed.
			if (includeBasePath) {
				if (!resolvedSource.endsWith("/")) {
					resolvedSource = resolvedSource + '/';
				}
			} else if (resolvedSource.endsWith("/")) {
				resolvedSource = resolvedSource.substring(0, (resolvedSource.length() - 1));
			}
		}
		return new URL(resolvedSource);
	}

	public static final URL getParentUrl(URL sourceUrl, String lang) {
		URL parentUrl = null;
		try {
			if (jiLogManager.isTrace(24)) {
				jiLogManager.logText(lang, "Retrieving Parent URL from: " + sourceUrl.toExternalForm());
			}
			String protocol = sourceUrl.getProtocol();
			String hostString = getHostAndPort(sourceUrl, lang);
			String path = sourceUrl.getFile();
			int pathLength = path.length();
			int queryIndex = path.indexOf('?');
			if (queryIndex > -1) {
				path = path.substring(0, queryIndex - 1);
			}
			char lastChar = path.charAt((path.length() - 1));
			if (lastChar == '/') {
				path = path.substring(0, (path.length() - 1));
			}
			path = path.substring(0, (path.lastIndexOf('/') + 1));
			String parentString = protocol + "://" + hostString + path;
			if (jiLogManager.isTrace(24)) {
				jiLogManager.logText(lang, "Parent URL is: " + parentString);
			}
			parentUrl = new URL(parentString);
		} catch (Exception ex) {
			jiLogManager.handleException(lang, ex);
		}
		return parentUrl;
	}

	/**
	 * getPort returns -1 when the URL has no explicit port, so the default port is never appended.
	 */
	public static final String getHostAndPort(URL sourceUrl, String lang) {
		String hostString = sourceUrl.getHost();
		int portValue = sourceUrl.getPort();
		if (portValue > -1) {
			hostString = hostString + ":" + portValue;
		}
		return hostString;
	}

	public static final Object getUrlObject(URL baseUrl, String target, String lang) {
		return normalizeUrl(baseUrl, target, false, lang);
	}

}
