/*
 * Turns annotations into text sections, one per annotation, written into a StringBuffer that is
 * passed down through static helpers with no shared state. writeSection picks a path by the
 * integer annotation type. Types with no parser keyword, and type 18, produce nothing. Types 16,
 * 17 and 20 copy their stored lines. All other types write the page, then type-specific geometry
 * through writeGeometry, then the common properties. Every value ends in put(String), which drops
 * null or blank values and keeps each value on one line; the long, Color and flag overloads all
 * feed into it.
 */
package app.annotate;

import java.awt.Color;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import annotate.api.AnnotationList;
import app.awt.ShapePolygon;
import app.util.TextUtil;
import ji.secure.SecuritySettings;

/**
 * Writes annotations in the text format AnnotationParser reads: per annotation a "[TYPE]" line,
 * then "key = value" lines. Colours are written "r, g, b", booleans 0 or 1, dates
 * "dd MMM yyyy, kk:mm:ss, z" in English, and line breaks in text as "<N>".
 */
public class AnnotationWriter {

	/**
	 * Used only when an annotation has a Date but no stored date text. Locale.ENGLISH keeps month
	 * and zone names the same whatever the default locale is.
	 */
	private static final String DATE_PATTERN = "dd MMM yyyy, kk:mm:ss, z";

	/**
	 * Never instantiated; every method is static.
	 */
	private AnnotationWriter() {
	}

	/**
	 * All annotations of the list, one section each.
	 */
	public static String write(AnnotationList list) {
		StringBuffer sb = new StringBuffer();
		// Items that are not this package's Annotation class are skipped without error.
		for (int i = 0;i < list.size();i++) {
			Object a = list.get(i);
			if (a instanceof Annotation) {
				writeSection((Annotation) a, sb);
			}
		}
		return sb.toString();
	}

	/**
	 * The section of one annotation; empty for a REMOVE annotation.
	 */
	public static String write(Annotation annotation) {
		StringBuffer sb = new StringBuffer();
		writeSection(annotation, sb);
		return sb.toString();
	}

	private static void writeSection(Annotation a, StringBuffer sb) {
		int type = a.getAnnotationType();
		String keyword = AnnotationParser.typeKeyword(type);
		// A null keyword means the parser knows no header for the type, so writing nothing avoids
		// a "[null]" section.
		if (keyword == null || type == 18) {
			return;
		}
		sb.append('[').append(keyword).append("]\n");
		if (type == 16 || type == 17 || type == 20) {
			// custom, document and annotation info sections keep the lines they were read with
			String[] data = a.getSectionData();
			// Null section data leaves a section with only its header line.
			if (data != null) {
				for (int i = 0;i < data.length;i++) {
					sb.append(data[i]).append('\n');
				}
			}
			return;
		}
		// A page range, when set, takes the place of the single page number.
		if (a.getPageRange() != null) {
			put(sb, "page", a.getPageRange());
		}
		else {
			put(sb, "page", a.getPage(-1));
		}
		writeGeometry(a, type, sb);
		// Text stamps prefer their text colour and fall back to the general colour when it is
		// null.
		if (type == 7) {
			put(sb, "color", a.getTextColor() != null ? a.getTextColor() : a.getColor());
		}
		else {
			put(sb, "color", a.getColor());
		}
		put(sb, "fillcolor", a.getFillColor());
		put(sb, "linewidth", a.getLineWidth());
		put(sb, "label", a.getLabel());
		put(sb, "id", a.getId());
		if (a.getRotation() != 0) {
			put(sb, "rotation", a.getRotation());
		}
		if (a.getFlip() != 0) {
			put(sb, "flip", a.getFlip());
		}
		putFlag(sb, "invert", a.isInverted());
		if (a.getHash() != 0) {
			put(sb, "hash", String.valueOf(a.getHash()));
		}
		putFlag(sb, "transparent", a.isTransparent());
		// Unlike the putFlag keys, which appear only when true, SELECTABLE is always written as 0
		// or 1.
		put(sb, "SELECTABLE", a.isSelectable() ? 1 : 0);
		put(sb, "SELECTCOLOR", a.getSelectColor());
		put(sb, "SELECTOR", a.getSelector());
		putFlag(sb, "BLANKOUTIMAGE", a.isBlankOutImage());
		// A negative mode means none was set, and only then, for a moved annotation, is one
		// derived. For example, external with box redaction gives 2, external alone gives 1, and
		// not external gives 0.
		int mode = a.getRedactionMode();
		if (mode < 0 && a.isMoved()) {
			// the burn flags as a redaction mode: 0 burnable, 1 burn, 2 box redaction
			mode = a.isExternal() ? (a.isBoxRedaction() ? 2 : 1) : 0;
		}
		if (mode >= 0) {
			put(sb, "redactionmode", mode);
		}
		put(sb, "aspectRatio", a.getAspectRatio());
		// A tooltip template, when present, is written instead of the plain tooltip text.
		put(sb, "tooltip", a.getTooltipTemplate() != null ? a.getTooltipTemplate() : a.getTooltipText());
		put(sb, "hyperlink", a.getHyperlink());
		put(sb, "hyperlinksettings", a.getHyperlinkSettings());
		putFlag(sb, "cutout", a.isCutout());
		if (a.getSecurityModel() != 0) {
			put(sb, "securityModel", a.getSecurityModel());
		}
		SecuritySettings security = a.getSecurity();
		if (security != null) {
			if (a.getSecurityModel() == 1) {
				// model 1 reads edit (modify and delete together) and view
				put(sb, "edit", security.isModify() && security.isDelete() ? 1 : 0);
				put(sb, "view", security.getView());
			}
			else {
				put(sb, "read", security.isRead() ? 1 : 0);
				put(sb, "modify", security.isModify() ? 1 : 0);
				put(sb, "execute", security.isExecute() ? 1 : 0);
				put(sb, "print", security.isPrint() ? 1 : 0);
				put(sb, "delete", security.isDelete() ? 1 : 0);
				put(sb, "modifysecurity", security.isModifySecurity() ? 1 : 0);
			}
		}
		// With no security settings the owner is null, and put leaves the key out.
		put(sb, "owner", security != null ? security.getOwner() : null);
		if (a.hasCreator()) {
			put(sb, "createdid", a.getCreator());
		}
		// Stored date text is written as it stands, so a date read from a file comes back
		// unchanged. Only without it is the Date formatted.
		put(sb, "createdate", dateText(a.getCreateDateString(), a.getCreateDate()));
		put(sb, "modifiedid", a.getModifier());
		put(sb, "modifieddate", dateText(a.getModifiedDateString(), a.getModifiedDate()));
		Dimension pageSize = a.getPageSize();
		if (pageSize != null) {
			put(sb, "pagesize", pageSize.width + "," + pageSize.height);
		}
		// yres is written only together with xres, when the x resolution is positive.
		if (a.getXResolution() > 0.0) {
			put(sb, "xres", String.valueOf(a.getXResolution()));
			put(sb, "yres", String.valueOf(a.getYResolution()));
		}
		String[] properties = a.getCustomProperties();
		boolean ordinalWritten = false;
		for (int i = 0;i < properties.length;i++) {
			put(sb, "customproperty", properties[i]);
			// The prefix is checked case-insensitively after trimming. " f_ordinal = 3" therefore
			// counts, and the ordinal below is not written a second time.
			ordinalWritten |= properties[i].trim().toUpperCase(Locale.ENGLISH).startsWith("F_ORDINAL");
		}
		// getOrder(-1) answers a negative number when there is no order, so no F_ORDINAL line is
		// added.
		if (!ordinalWritten && a.getOrder(-1) >= 0) {
			put(sb, "customproperty", "F_ORDINAL = " + a.getOrder(-1));
		}
		putFlag(sb, "template", a.isTemplate());
	}

	private static void writeGeometry(Annotation a, int type, StringBuffer sb) {
		switch (type) {
			case 4:
			case 5: {
				ShapePolygon shape = a.getShape();
				// With fewer than two points no coordinates are written, but the ruler or
				// arrowhead keys still are.
				if (shape != null && shape.npoints >= 2) {
					put(sb, "x1", shape.xpoints[0]);
					put(sb, "y1", shape.ypoints[0]);
					put(sb, "x2", shape.xpoints[1]);
					put(sb, "y2", shape.ypoints[1]);
				}
				if (type == 4) {
					// a ruler is the locked line
					putFlag(sb, "rulertool", a.isLocked());
				}
				else {
					put(sb, "arrowheadsize", a.getArrowSize());
				}
				break;
			}
			case 3:
			case 6:
			case 10:
			case 12:
			case 14: {
				ShapePolygon shape = a.getShape();
				if (shape != null) {
					// Points are numbered from 1, so a three-point shape writes x1, y1 through x3,
					// y3.
					for (int i = 0;i < shape.npoints;i++) {
						put(sb, "x" + (i + 1), shape.xpoints[i]);
						put(sb, "y" + (i + 1), shape.ypoints[i]);
					}
				}
				if (type == 6 && a.isClosed()) {
					// the angle tool is the closed open polygon
					put(sb, "angletool", 1);
					putFlag(sb, "angletoolflip", a.getShapeFlag());
				}
				break;
			}
			case 7:
				put(sb, "x", a.getPosition().x);
				put(sb, "y", a.getPosition().y);
				put(sb, "text", textValue(a.getText()));
				// A font height of 0 or less is written as 1.
				put(sb, "fontheight", Math.max(a.getFontHeight(), 1));
				put(sb, "fontspec", a.getFontSpec());
				put(sb, "fontsource", a.getFontSource());
				putFlag(sb, "strikethrough", a.isStrikethrough());
				putFlag(sb, "underline", a.isUnderlined());
				// Only right alignment is written; any other value leaves the key out.
				if (a.getAlignment() == 1) {
					put(sb, "alignment", "right");
				}
				if (a.getTextAlignment() == 1) {
					put(sb, "textalignment", "right");
				}
				else if (a.getTextAlignment() == 2) {
					put(sb, "textalignment", "centre");
				}
				put(sb, "border", a.hasBorder() ? 1 : 0);
				putFlag(sb, "semitransparent", a.isSemiTransparent());
				put(sb, "bordercolor", a.getBorderColor());
				if (a.getBorderWidth() != 0) {
					put(sb, "borderwidth", a.getBorderWidth());
				}
				if (a.getTextRotation() != 0) {
					put(sb, "textrotation", a.getTextRotation());
				}
				putScaleAndSize(sb, a);
				break;
			case 9:
				put(sb, "x", a.getPosition().x);
				put(sb, "y", a.getPosition().y);
				put(sb, "resource", a.getText());
				// An underlay is written as OVERLAY = 0; otherwise the key is omitted.
				if (a.isUnderlay()) {
					put(sb, "OVERLAY", 0);
				}
				putScaleAndSize(sb, a);
				break;
			default:
				// rectangle, oval, note, redaction and highlight
				put(sb, "x", a.getPosition().x);
				put(sb, "y", a.getPosition().y);
				// A width or height expression, when set, is written in place of the numeric size.
				put(sb, "width", a.getWidthExpression() != null ? a.getWidthExpression() : String.valueOf(a.getWidth()));
				put(sb, "height", a.getHeightExpression() != null ? a.getHeightExpression() : String.valueOf(a.getHeight()));
				if (type == 8) {
					put(sb, "text", textValue(a.getText()));
					put(sb, "noteid", a.getNoteId());
					put(sb, "rectangular", a.isRectangular() ? 1 : 0);
				}
				if (type == 11) {
					putFlag(sb, "reverseredact", a.isReverseRedact());
				}
				break;
		}
	}

	/**
	 * Text with its line breaks as "<N>", the form the parser turns back into line breaks.
	 */
	private static String textValue(String text) {
		if (text == null) {
			return null;
		}
		// "\r\n" is replaced first so it becomes a single marker: "a\r\nb" gives "a<N>b".
		// Replacing "\n" first would leave a stray '\r' before the marker.
		return TextUtil.replace(TextUtil.replace(text, "\r\n", "<N>"), "\n", "<N>");
	}

	private static String dateText(String given, Date date) {
		if (given != null) {
			return given;
		}
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH).format(date);
	}

	/**
	 * Covers int and long values alike, written in decimal.
	 */
	private static void put(StringBuffer sb, String key, long value) {
		put(sb, key, String.valueOf(value));
	}

	private static void put(StringBuffer sb, String key, Color value) {
		if (value != null) {
			put(sb, key, TextUtil.colorToString(value));
		}
	}

	/**
	 * False writes nothing, so these keys appear only with value 1.
	 */
	private static void putFlag(StringBuffer sb, String key, boolean value) {
		if (value) {
			put(sb, key, 1);
		}
	}

	/**
	 * The scale when it is not 1, and the size when one was given (text and image stamps).
	 */
	private static void putScaleAndSize(StringBuffer sb, Annotation a) {
		// A scale of exactly 1.0 is left out.
		if (a.getScale() != 1.0) {
			put(sb, "scale", String.valueOf(a.getScale()));
		}
		if (a.isSizeSpecified()) {
			put(sb, "width", a.getWidth());
			put(sb, "height", a.getHeight());
		}
	}

	/**
	 * One "key = value" line; nothing for a null or empty value. A value is kept on one line.
	 */
	private static void put(StringBuffer sb, String key, String value) {
		// Whitespace-only values count as empty. Remaining CR and LF become spaces so a value
		// cannot start a new key line: "a\nb" is written "a b". Text run through textValue already
		// carries its breaks as "<N>".
		if (value != null && value.trim().length() > 0) {
			sb.append(key).append(" = ").append(value.replace('\r', ' ').replace('\n', ' ')).append('\n');
		}
	}
}
