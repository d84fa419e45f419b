/*
 * Keeps the ordered list of annotation stamp entries for a menu and fills it from built-in
 * defaults, from single inserts or from imported spec strings. Entries live in one Vector that the
 * add, insert, set-text, remove and clear methods share, and getStamps returns that Vector itself.
 * populateDefaults fills the list once per instance, and only while it is empty. addSignatureStamp
 * reuses a single "lastsignature" entry. importStamps reads each spec as key/value pairs through
 * parseStampSpec, or as positional tokens when those pairs fail validation.
 */
package app.document;

import java.awt.Color;
import java.util.Vector;

import app.annotate.AnnotationSettings;
import app.annotate.StampTypes;
import app.font.FontDefaults;
import app.font.FontFactory;
import app.font.FontSpec;
import version.res.Messages;
import app.util.GeneralUtil;
import valritor.logging.jiLogManager;
import valritor.util.StringUtil;

/**
 * Holds the entries of the annotation stamp menu.
 */
public class AnnotationStampMenu {
	/**
	 * Passed to every log call and to Messages.get and DocumentFlags.isEnabled, so messages and
	 * flags are looked up for this source.
	 */
	private String logSource = null;
	/**
	 * Holds Stamp objects in menu order; the index taken by insertStamp, setStampText and
	 * removeStamp is the position in this Vector.
	 */
	private Vector stamps = new Vector();
	// last signature
	private Stamp signatureStamp = null;
	// see createDefaultStamp()
	private Stamp defaultStamp = null;
	/**
	 * Set by populateDefaults so that defaults are added at most once; clearStamps does not reset
	 * it.
	 */
	private boolean initialized = false;

	public AnnotationStampMenu(String logSource) {
		this.logSource = logSource;
	}

	/**
	 * Uses menutext as both stamp name and menu label, with no colors, rotation 0 and scale 1.
	 */
	public final void addSimpleStamp(String menutext, String stampKey, FontSpec font, int fontHeight) {
		addStampDetailed(menutext, stampKey, null, null, font, fontHeight, 0, null, null, null, null, 1.0d);
	}

	public final void addStampDetailed(String menutext, String text, java.awt.Color color, java.awt.Color fillcolor, FontSpec font, int fontHeight, int rotation, String passwd, String mPasswd,
			String otPasswd, AnnotationSettings props, double scaling) {
		// Appends at the end; menutext becomes both stampName and menuText of the new entry.
		addStamp(new Stamp(menutext, menutext, text, color, fillcolor, font, fontHeight, rotation, passwd, mPasswd, otPasswd, props, scaling));
	}

	/**
	 * Insert an arbitrary stamp.
	 * 
	 * @param menutext
	 *            Name of the stamp.
	 * @param index
	 *            Position in the menu; larger values append.
	 * @param props
	 *            Settings of the stamp. Can be null.
	 * @return True if the stamp was inserted.
	 */
	public final boolean insertStamp(String menutext, int index, AnnotationSettings props) {
		boolean success = false;
		try {
			if (stamps != null) {
				// An index past the end is clamped to append, e.g. size 3 with index 10 inserts at
				// 3; a negative index makes insertElementAt throw, which is logged and gives
				// false.
				if (stamps.size() < index)
					index = stamps.size();
				Stamp stamp = null;
				if (props != null) {
					// A menu label from the settings wins; only when it is null does the
					// normalized menutext stand in.
					String menuItem = props.menuText;
					if (menuItem == null)
						menuItem = GeneralUtil.normalizeText(menutext);
					// The font always comes from FontFactory.getStampFont; the raw menutext is the
					// stamp name, while the normalized form is the content.
					stamp = new Stamp(menutext, menuItem, GeneralUtil.normalizeText(menutext), props.color, props.fillColor, FontFactory.getStampFont(), props.fontHeight, props.rotation,
							props.modifyPassword, props.securityPassword, props.textPassword, props, props.scale);
				} else {
					// Without settings the stamp is blue (0,0,255), has height 12, rotation 45 and
					// scale 1, and no fill color.
					stamp = new Stamp(menutext, GeneralUtil.normalizeText(menutext), GeneralUtil.normalizeText(menutext), new Color(0, 0, 255), null, FontFactory.getStampFont(),
							12, 45, null, null, null, null, 1.0d);
				}
				// Later entries move up one place, so any index a caller holds for them is now off
				// by one.
				stamps.insertElementAt(stamp, index);
				success = true;
			}
		} catch (Exception ex) {
			jiLogManager.logText(logSource, ": Adding of annotation stamp failed (index:" + index + "):" + ex.getMessage());
			jiLogManager.logTraceStackTrace(logSource, ex);
		}
		return success;
	}

	/**
	 * Adds a new signature stamp or just sets the text of the old one.
	 * 
	 * @param text
	 *            Stamp resource; must not be empty.
	 * @param menutext
	 *            Menu text; must not be empty.
	 * @return Number of stamps in the menu.
	 */
	public final int addSignatureStamp(String text, String menutext, AnnotationSettings props, Object fullFilename) {
		int insertIndex = -1;
		try {
			// Both checks throw into this method's own catch, so empty input is logged and the
			// current size is returned with the menu unchanged.
			if (text == null || text.length() < 1)
				throw new Exception("Stamp resource must be set to a value, not an empty string");
			if (menutext == null || menutext.length() < 1)
				throw new Exception("Menu text must be set to a value, not an empty string");
			// resolve the signature resource relative to the given file
			if (DocumentFlags.isEnabled(logSource, DocumentFlags.EXTENDED_STAMPS) && fullFilename != null)
				text = GeneralUtil.resolveSignatureRef(fullFilename.toString(), text);
			// The first call creates and appends the entry; later calls change that same object in
			// place. If clearStamps or removeStamp has dropped it, later calls update only the
			// detached object and do not add it again.
			if (signatureStamp == null) {
				FontSpec font = FontFactory.getDefaultFont();
				signatureStamp = new Stamp("lastsignature", GeneralUtil.normalizeText(menutext), text, new Color(0, 0, 255), null, font, 12, 45, null, null, null, props, 1.0d);
				addStamp(signatureStamp);
			} else {
				// Only content and menu label change; colors, font and settings from the first
				// call remain.
				signatureStamp.content = text;
				signatureStamp.menuText = GeneralUtil.normalizeText(menutext);
			}
		} catch (Exception ex) {
			jiLogManager.logText(logSource, ": Adding of signature stamp failed:" + ex.getMessage());
			jiLogManager.logTraceStackTrace(logSource, ex);
		}
		// The size is read after the try, so it is returned whether or not the step failed, e.g.
		// three stamps plus a new signature give 4, and a second call still gives 4.
		insertIndex = stamps.size();
		return insertIndex;
	}

	public final boolean setStampText(String menutext, int index) {
		boolean success = false;
		try {
			// Only the upper bound is checked; a negative index makes elementAt throw, which is
			// logged and gives false. The text goes into content, and the menu label is left as it
			// was.
			if (stamps != null && stamps.size() > index) {
				((Stamp) stamps.elementAt(index)).content = GeneralUtil.normalizeText(menutext);
				success = true;
			}
		} catch (Exception ex) {
			jiLogManager.logText(logSource, ": Changing of annotation stamp text failed (index:" + index + "):" + ex.getMessage());
			jiLogManager.logTraceStackTrace(logSource, ex);
		}
		return success;
	}

	public final void populateDefaults(DocumentFlags flags) {
		// a menu that already has entries is left as it is
		if (this.stamps.size() > 0)
			initialized = true;
		// Because a non-empty list also sets the flag, a later call returns at once even after
		// clearStamps has emptied the list.
		if (initialized == true)
			return;
		FontSpec font = FontFactory.getDefaultFont();
		int defaultFontHeight = font.size;
		// In extended mode the eight entries are added only when DEFAULT_STAMPS is also set;
		// otherwise nothing is added, yet the menu still counts as initialized.
		if (flags.isSet(DocumentFlags.EXTENDED_STAMPS)) {
			if (flags.isSet(DocumentFlags.DEFAULT_STAMPS)) {
				FontSpec bigFont = FontFactory.getLargeFont();
				addStampDetailed(Messages.get(599, logSource), Messages.get(600, logSource), new Color(255, 0, 0), null, font, 12, 0, null, null, null, null, 1.0d);
				addStampDetailed(Messages.get(601, logSource), Messages.get(602, logSource), new Color(0, 0, 255), null, font, 12, 45, null, null, null, null, 1.0d);
				addStampDetailed(Messages.get(603, logSource), Messages.get(604, logSource), new Color(198, 195, 198), null, bigFont, 24, 45, null, null, null, null, 1.0d);
				addStampDetailed(Messages.get(605, logSource), Messages.get(606, logSource), new Color(0, 0, 255), null, font, 12, 0, null, null, null, null, 1.0d);
				addStampDetailed(Messages.get(607, logSource), Messages.get(608, logSource), new Color(0, 130, 0), null, font, 12, 0, null, null, null, null, 1.0d);
				addStampDetailed(Messages.get(609, logSource), Messages.get(610, logSource), new Color(0, 255, 255), null, bigFont, 24, 45, null, null, null, null, 1.0d);
				addStampDetailed(Messages.get(611, logSource), Messages.get(612, logSource), new Color(255, 0, 0), null, font, 12, 0, null, null, null, null, 1.0d);
				// This is the only default entry with a fill color.
				addStampDetailed(Messages.get(613, logSource), Messages.get(614, logSource), new Color(255, 0, 0), new Color(255, 255, 0), font, 22, 45, null, null, null, null, 1.0d);
				// The default stamp is stored in defaultStamp for getDefaultStamp and is not added
				// to the menu list.
				if (flags.isSet(DocumentFlags.DEFAULT_STAMP) && flags.isSet(DocumentFlags.DEFAULT_STAMP_MENU)) {
					createDefaultStamp();
				}
			}
		} else {
			FontSpec smallFont = FontFactory.getBasicFont();
			// In this branch the height read from the default font is replaced by
			// FontFactory.getFontHeight, which is called with the extended flag, known to be false
			// here.
			defaultFontHeight = FontFactory.getFontHeight(flags.isSet(DocumentFlags.EXTENDED_STAMPS));
			addSimpleStamp(Messages.get(467, logSource), Messages.get(468, logSource), smallFont, defaultFontHeight);
			addSimpleStamp(Messages.get(469, logSource), Messages.get(470, logSource), smallFont, defaultFontHeight);
			addSimpleStamp(Messages.get(471, logSource), Messages.get(472, logSource), smallFont, defaultFontHeight);
			addSimpleStamp(Messages.get(473, logSource), Messages.get(474, logSource), smallFont, defaultFontHeight);
			addSimpleStamp(Messages.get(475, logSource), Messages.get(476, logSource), smallFont, defaultFontHeight);
			addSimpleStamp(Messages.get(477, logSource), Messages.get(478, logSource), smallFont, defaultFontHeight);
		}
		initialized = true;
	}

	public Vector getStamps() {
		// Callers get the live Vector, so their changes alter the menu directly.
		return this.stamps;
	}

	public void addStamp(Stamp stamp) {
		stamps.addElement(stamp);
	}

	public final void createDefaultStamp() {
		String menutText = Messages.get(616, logSource);
		// Parsing the literal yields 615, or -1 if the parse fails, and this id selects the
		// message.
		int strId = GeneralUtil.parseIntOrDefault("615", -1);
		String text = Messages.get(strId, logSource);
		// Each call replaces any earlier default stamp. With a null font the basic font from the
		// Stamp field stays; font size, rotation and scale are 0.
		defaultStamp = new Stamp("615", GeneralUtil.normalizeText(text), menutText, null, null, null, 0, 0, null, null, null, null, 0.0d);
	}

	/**
	 * Remove an item out of the stamps menu.
	 * 
	 * @param index
	 *            Integer < size of stamps menu, >= 0
	 * @return True if operation was successful.
	 */
	public final boolean removeStamp(int index) {
		boolean success = false;
		try {
			// Uses the same bounds rule as setStampText: a negative index throws inside the try
			// and gives false.
			if (stamps != null && stamps.size() > index) {
				stamps.removeElementAt(index);
				success = true;
			}
		} catch (Exception ex) {
			jiLogManager.logText(logSource, ": Removing of annotation stamp failed (index:" + index + "):" + ex.getMessage());
			jiLogManager.logTraceStackTrace(logSource, ex);
		}
		return success;
	}

	/**
	 * Empties only the list; signatureStamp, defaultStamp and the initialized flag keep their
	 * values.
	 */
	public final void clearStamps() {
		try {
			if (stamps != null)
				stamps.clear();
		} catch (Exception ex) {
			jiLogManager.logText(logSource, ": Clearing of annotation stamp menu failed:" + ex.getMessage());
			jiLogManager.logTraceStackTrace(logSource, ex);
		}
	}

	/**
	 * One menu entry with public, mutable fields. The field initializers remain only where the
	 * constructor skips an argument: a null font keeps the basic font, and null colors or settings
	 * stay null.
	 */
	public static class Stamp {
		public String stampName = null;
		public String menuText = null;
		public String content = null;
		public Color borderColor = null;
		public Color fillColor = null;
		public FontSpec font = FontFactory.getBasicFont();
		public int fontSize = FontDefaults.defaultSize;
		public int rotation = 0;
		public String modifyPassword = null;
		public String securityPassword = null;
		public String textPassword = null;
		public boolean flagged = false;
		public AnnotationSettings properties = null;
		public double scale = 1.0d;

		public Stamp(String name, String menuText, String content, Color borderColor, Color fillColor, FontSpec font, int fontSize, int rotation, String modifyPassword, String securityPassword,
				String textPassword, AnnotationSettings properties, double scale) {
			this.stampName = name;
			this.menuText = menuText;
			this.content = content;
			if (font != null)
				this.font = font.copy();
			this.fontSize = fontSize;
			this.rotation = rotation;
			this.modifyPassword = modifyPassword;
			this.securityPassword = securityPassword;
			this.textPassword = textPassword;
			this.flagged = flagged;
			if (properties != null)
				this.properties = properties.copy();
			// colors are copied, not shared
			if (borderColor != null)
				this.borderColor = new Color(borderColor.getRGB(), true);
			if (fillColor != null)
				this.fillColor = new Color(fillColor.getRGB(), true);
			this.scale = scale;
		}
	}

	/**
	 * Null until createDefaultStamp has run.
	 */
	public Stamp getDefaultStamp() {
		return defaultStamp;
	}

	/**
	 * Import a list of stamps. The menu is cleared before the first imported stamp is added.
	 */
	public void importStamps(String[] stampSpecs, String[] stampExtraSpecs, String listDelim, String listEnclChars, String keyValDelim) {
		// The menu is cleared just before the first non-null spec is added, so an array of only
		// nulls leaves it as it was, e.g. {null, "A"} clears the menu and then adds A.
		boolean clearMenu = true;
		try {
			// One settings object serves every spec; it is reset at the start of each round.
			AnnotationSettings props = new AnnotationSettings();
			FontFactory.getDefaultFontHeight();
			for (int i = 0; i < stampSpecs.length; i++) {
				if (stampSpecs[i] != null) {
					String stampName = stampSpecs[i];
					// The lower-cased prefix test decides whether color, fill and rotation tokens
					// apply or are folded into the stamp text.
					boolean isImageStamp = StringUtil.toLowerCaseAscii(stampName).startsWith(GeneralUtil.getImagePrefix());
					props.resetToDefaults();
					props.fontHeight = FontFactory.getDefaultFontHeight();
					String menuText = stampName;
					java.awt.Color lineColor = null;
					java.awt.Color fillC = null;
					String modifyPassword = null;
					String securityPassword = null;
					String pwText = null;
					int rot = 0;
					// These defaults hold when no extra spec exists for this index: default font
					// height, rotation 0, scale 1, and the stamp name as menu label.
					int fh = FontFactory.getDefaultFontHeight();
					double sc = 1d;
					if (stampExtraSpecs != null && stampExtraSpecs.length > i) {
						// The stamp name is passed as the first argument, and both readings below
						// skip tokens[0]: validation starts at 1, and positional reading uses
						// tokens[1] and beyond.
						String[] tokens = GeneralUtil.splitList(menuText, stampExtraSpecs[i], listDelim, listEnclChars);
						if (tokens != null) {
							boolean valid = true;
							try {
								// A dry run with no collecting Vector only checks that each token
								// after the first has a key/value delimiter followed by a value; a
								// failure selects positional syntax.
								collectPropertyPairs(null, tokens, listDelim, listEnclChars, keyValDelim);
							} catch (Exception ex) {
								valid = false;
								jiLogManager.handleException(this.logSource, ex);
							}
							if (valid == true) {
								// key/value syntax
								props = parseStampSpec(logSource, stampName, props, stampExtraSpecs[i], listDelim, listEnclChars, keyValDelim);
								// These results replace the locals; for image stamps the stamp
								// name may now carry a "<color>" suffix.
								menuText = props.menuText;
								stampName = props.stampText;
								lineColor = props.color;
								fillC = props.fillColor;
								fh = props.fontHeight;
								rot = props.rotation;
								securityPassword = props.securityPassword;
								pwText = props.textPassword;
								modifyPassword = props.modifyPassword;
								sc = props.scale;
							} else if (tokens.length > 1) {
								// positional syntax: menu text, color, fill color, ..., rotation
								menuText = tokens[1];
								// Positional layout: tokens[1] is the menu label, [2] the color or
								// image suffix, [3] the fill color and [5] the rotation; tokens[4]
								// is not read.
								try {
									if (tokens.length > 2) {
										if (isImageStamp) {
											stampName = stampName + "<" + tokens[2] + ">";
										} else {
											lineColor = GeneralUtil.parseColor(tokens[2], null);
											props.lineColor = lineColor;
										}
									}
									// colors and rotation do not apply to image stamps
									if (!isImageStamp) {
										if (tokens.length > 3) {
											fillC = GeneralUtil.parseColor(tokens[3], null);
											props.fillColor = fillC;
										}
										if (tokens.length > 5) {
											// Negative rotations are raised to 0, e.g. "-90"
											// becomes 0.
											rot = Math.max(GeneralUtil.parseIntSafe(tokens[5]), 0);
											props.rotation = rot;
										}
									}
								} catch (Exception ignore) {
									// A parse failure is only printed; values set before it stay
									// and the stamp is still added.
									ignore.printStackTrace();
								}
							}
						}
					}
					if (clearMenu) {
						clearStamps();
						clearMenu = false;
					}
					// The font is always the stamp font, whichever syntax was used.
					addStampDetailed(menuText, stampName, lineColor, fillC, FontFactory.getStampFont(), fh, rot, modifyPassword, securityPassword, pwText, props, sc);
				}
			}
		} catch (Exception ex) {
			// An exception here ends the whole import; stamps already added remain in the menu.
			jiLogManager.handleException(logSource, ex);
		}
	}

	/**
	 * Validate tokens and collect stamp properties from specs.
	 */
	private static void collectPropertyPairs(Vector properties, String[] tokens, String listDelim, String listEnclChars, String keyValDelim)
			throws Exception {
		// Starts at 1, so the first token is never checked; e.g. {"x","menu=A","color"} throws on
		// "color", which has no delimiter.
		for (int i = 1; i < tokens.length; i++) {
			// strip a leading or trailing list delimiter
			String feature = tokens[i];
			if (feature.startsWith(listDelim))
				feature = feature.substring(1);
			if (feature.endsWith(listDelim))
				feature = feature.substring(0, feature.length() - 1);
			// Entries that are empty after stripping are skipped, whatever this index is.
			int indexOf = feature.indexOf(keyValDelim);
			// skip empty entries
			if (GeneralUtil.isEmpty(feature) == false) {
				// A delimiter that is missing or is the last character fails, e.g. "menu=" throws
				// just as "menu" does.
				if (indexOf < 0 || indexOf >= feature.length() - 1) {
					throw new Exception("Property list seems to be missing a value pair (see '" + feature + "')");
				} else if (properties != null) {
					properties.addElement(feature);
				}
			}
		}
	}

	/**
	 * Parse stamp specs and apply them to a settings object.
	 * 
	 * @param logSource
	 * @param label
	 *            Stamp text; also used as menu text unless the specs give one.
	 * @param props
	 *            Settings to adjust; a new object is created if null.
	 * @param specs
	 *            Key/value pairs.
	 * @param listDelim
	 *            Delimits items in the list.
	 * @param listEnclChars
	 * @param keyValDelim
	 *            Separates key and value.
	 */
	public final static AnnotationSettings parseStampSpec(String logSource, String label, AnnotationSettings props, String specs, String listDelim, String listEnclChars, String keyValDelim) {
		boolean valid = true;
		Vector properties = null;
		try {
			if (props == null)
				props = new AnnotationSettings();
			// The spec string is split with listDelim and listEnclChars appended and an empty
			// first argument; the token at index 0 is then skipped by the collector.
			String[] tokens = GeneralUtil.splitList("", specs + listDelim + listEnclChars, listDelim, listEnclChars);
			if (tokens != null) {
				properties = new Vector();
				try {
					collectPropertyPairs(properties, tokens, listDelim, listEnclChars, keyValDelim);
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
					jiLogManager.handleException(logSource, ex);
					// When validation fails, the settings are returned without a reset and no pair
					// is applied.
					valid = false;
				}
			}
			if (valid == true) {
				// Resetting drops whatever the caller had set, so only the label and the pairs
				// below shape the result.
				props.resetToDefaults();
				props.fontHeight = FontFactory.getDefaultFontHeight();
				props.stampText = label;
				boolean isImageStamp = false;
				// With a null label, the menu text and name keep their reset values and the stamp
				// is not treated as an image.
				if (label != null) {
					props.menuText = label;
					props.name = label;
					isImageStamp = StringUtil.toLowerCaseAscii(label).startsWith(GeneralUtil.getImagePrefix());
				}
				// Pairs are applied in order, so a later pair for the same key overrides an
				// earlier one, e.g. two color pairs leave the last.
				for (int i = 0; i < properties.size(); i++) {
					try {
						String feature = (String) properties.elementAt(i);
						int indexOf = feature.indexOf(keyValDelim);
						if (indexOf >= 0 && indexOf < feature.length() - 1) {
							// The key is lower-cased but not trimmed, while the value is trimmed;
							// keys that match none of the branches are ignored.
							String key = StringUtil.toLowerCaseAscii(feature.substring(0, indexOf));
							String val = GeneralUtil.trim(feature.substring(indexOf + 1));
							if (key.equals("menu")) {
								props.menuText = val;
							} else if (key.equals("color")) {
								// For image stamps the color becomes part of the text, e.g. label
								// "img" with color=red gives "img<red>".
								if (isImageStamp) {
									// image stamps carry the color in the stamp text
									props.stampText = props.stampText + "<" + val + ">";
								} else {
									props.color = GeneralUtil.parseColor(val, null);
									props.lineColor = props.color;
								}
							} else if (key.equals("fillcolor")) {
								if (isImageStamp == false)
									props.fillColor = GeneralUtil.parseColor(val, null);
							} else if (key.equals("border")) {
								if (isImageStamp == false) {
									// Only 0 and 1 are stored; other values, including an
									// unparsable one read as -1, leave the default.
									int border = GeneralUtil.parseIntOrDefault(val, -1);
									switch (border) {
										case 0:
										case 1:
											props.border = border;
											break;
										default:
											break;
									}
								}
							} else if (key.equals("linewidth")) {
								if (isImageStamp == false) {
									// Negative or unparsable widths are ignored, while 0 is
									// accepted.
									int lineWidth = GeneralUtil.parseIntOrDefault(val, -1);
									if (lineWidth > -1)
										props.lineWidth = lineWidth;
								}
							} else if (key.equals("burn")) {
								// An unparsable value counts as true.
								boolean burnable = GeneralUtil.parseBooleanOr(val, true);
								props.burn = new Boolean(burnable);
							} else if (key.equals("burnable")) {
								boolean burnable = GeneralUtil.parseBooleanOr(val, true);
								props.burnable = new Boolean(burnable);
								// burnable also sets burn when no burn pair came earlier and
								// BURNABLE_ONLY is off, e.g. "burnable=false" alone gives burn
								// false.
								if (props.burn == null && DocumentFlags.isEnabled(logSource, DocumentFlags.BURNABLE_ONLY) == false)
									props.burn = new Boolean(burnable);
							} else if (key.equals("rotation")) {
								if (isImageStamp == false)
									props.rotation = GeneralUtil.parseIntOrDefault(val, 0);
							} else if (key.equals("fontheight")) {
								if (isImageStamp == false)
									props.fontHeight = GeneralUtil.parseIntOrDefault(val, -1);
							} else if (key.equals("reverseredact")) {
								// The key alone sets this and cutout; their values are ignored.
								props.reverseRedact = true;
							} else if (key.equals("cutout")) {
								props.cutout = true;
							} else if (key.equals("pwmodify")) {
								props.modifyPassword = val;
							} else if (key.equals("pwsecurity")) {
								props.securityPassword = val;
							} else if (key.equals("pwtext")) {
								props.textPassword = val;
							} else if (key.equals("read")) {
								// Unparsable values for the permission keys count as false.
								props.read = GeneralUtil.parseBooleanOr(val, false);
							} else if (key.equals("modify")) {
								props.modify = GeneralUtil.parseBooleanOr(val, false);
							} else if (key.equals("print")) {
								props.print = GeneralUtil.parseBooleanOr(val, false);
							} else if (key.equals("execute")) {
								props.execute = GeneralUtil.parseBooleanOr(val, false);
							} else if (key.equals("delete")) {
								props.delete = GeneralUtil.parseBooleanOr(val, false);
							} else if (key.equals("modifysecurity")) {
								props.modifySecurity = GeneralUtil.parseBooleanOr(val, false);
							} else if (key.equals("owner")) {
								props.owner = val;
							} else if (key.equals("label")) {
								props.label = val;
							} else if (key.equals("helptext")) {
								props.helpText = val;
							} else if (key.equals("scale")) {
								// An unparsable scale becomes 0.0.
								props.scale = GeneralUtil.parseDoubleOr(GeneralUtil.trim(val), 0.0);
							} else if (key.equals("type")) {
								int type = StampTypes.parseType(val);
								// Unknown types (-1) and any parsed type other than 1, 7 or 11
								// leave the type unchanged.
								if (type != -1) {
									switch (type) {
										case 1:
										case 7:
										case 11:
											props.type = type;
											break;
										default:
											break;
									}
								}
							}
						}
					} catch (Exception ex) {
						// A failing pair is printed and skipped; the remaining pairs are still
						// applied.
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns the settings object that was passed in, or a new one if that was null.
		return props;
	}
}
