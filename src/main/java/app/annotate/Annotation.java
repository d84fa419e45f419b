/*
 * Holds everything known about one annotation as plain fields, with constructors reached only
 * through the static create factories. The factories choose a type code from the creation name
 * with typeOf, which matches names against AnnotationParser.typeKeyword, and then place the
 * annotation with setRectangle or setShape. The bounds x, y, width and height are kept in step
 * with the shape polygon by setShape, translate and resize. Change tracking lives in the state
 * field: markModified and the nested beginUpdate and endUpdate calls raise it, while setState,
 * configure, setModified(false) and reset lower it. copyTo builds a copy under a fresh serial
 * through copyFields, and custom "NAME = value" properties are looked up by getProperty.
 */
package app.annotate;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Date;
import java.util.Vector;

import annotate.api.DerivedAnnotation;
import app.awt.LongDimension;
import app.awt.LongPoint;
import app.awt.LongRectangle;
import app.awt.ObjectList;
import app.awt.ShapePolygon;
import app.font.FontSpec;
import ji.secure.SecuritySettings;
import ji.v1event.CompletionListener;
import valritor.util.StringUtil;

/**
 * One annotation of a document: its type, page, geometry, colours, text, font, burn and
 * redaction flags, security, dates and the custom properties read from annotation data.
 *
 * Type codes: 1 RECTANGLE, 2 OVAL, 3 POLYGON, 4 LINE, 5 ARROW, 6 OPENPOLYGON, 7 TEXT, 8 NOTE,
 * 9 STAMP, 10 FREEHAND, 11 REDACT, 12 REDACTPOLYGON, 13 HIGHLIGHT, 14 HIGHLIGHTPOLYGON, 16 CUSTOM,
 * 17 DOCUMENT, 18 REMOVE, 20 ANNOTINFO (see AnnotationParser.typeKeyword).
 *
 * Pages are numbered from 1; page -3 stands for a page range kept as text. The burn flag answers
 * through isExternal and the burnable flag through isMoved, the names the filters ask by.
 */
public class Annotation implements DerivedAnnotation {

	/**
	 * Shared by every instance and read and advanced only inside the constructor's lock on
	 * Annotation.class, so two annotations built at the same time on different threads still get
	 * different serials; the first serial handed out is 1.
	 */
	private static long nextSerial = 1;

	/**
	 * Fixed for the life of the object. getKey turns it into the store key, toString and
	 * getExportName show it, and copyTo gives each copy a new one rather than this value.
	 */
	private final long serial;
	/**
	 * Compared without case by matchesName, and shown by getDisplayLabel when no label is set.
	 */
	private String name;
	/**
	 * Starts equal to sectionType, but only sectionType is rewritten later, by setSectionData and
	 * setContent. This field alone drives isSystem, getKind, resize, the highlight checks and
	 * toString.
	 */
	private int annotationType;
	private int sectionType;
	/**
	 * Returned by getNamespace, and passed as the source id to matchesTypeName while no host is
	 * attached.
	 */
	private String documentId;
	/**
	 * The upper page bound used by isVisibleOnPage; zero or a negative count means no bound.
	 * getCapacity also reports it.
	 */
	private int pageCount;
	private int zoom;
	/**
	 * Set by the note factory, by setHost and by copyTo. While it is null, isDetached is true and
	 * matchesTypeName falls back to documentId.
	 */
	private AnnotationHost host;

	// page and geometry
	private int page = -1;
	/**
	 * Non-null makes isGrouped true.
	 */
	private String pageRange = null;
	/**
	 * The bounds are kept as long x, y and int width, height; getBounds, getClipBounds and getSpan
	 * all build on these four values.
	 */
	private long x = 0;
	private long y = 0;
	private int width = 0;
	private int height = 0;
	private int originalWidth = 0;
	private int originalHeight = 0;
	/**
	 * Set to true by setStampSize but never by setSize, so it records whether a text or stamp was
	 * given an explicit size.
	 */
	private boolean sizeSpecified = false;
	private boolean resizable = false;
	/**
	 * When set, setShape takes the bounds from it, and translate and resize move its points along
	 * with x and y. copyFields gives the copy its own polygon through shape.copy().
	 */
	private ShapePolygon shape = null;
	/**
	 * points and rawParams are handed to copies as the same object, so a list added to through one
	 * annotation is seen through its copies too.
	 */
	private ObjectList points = null;
	private ObjectList rawParams = null;
	private Dimension pageSize = null;
	/**
	 * The page number that goes with pageSize; both are written together by setSize(Dimension,
	 * int).
	 */
	private int pageSizePage = 0;
	private Dimension originalPageSize = null;
	private double xres = 0.0;
	private double yres = 0.0;
	private double positionX = 0.0;
	private double positionY = 0.0;
	private int positionPage = 0;
	private int offsetX = 0;
	private int offsetY = 0;
	private int anchorX = 0;
	private int anchorY = 0;
	private String aspectRatio = null;
	private String widthExpression = null;
	private String heightExpression = null;
	/**
	 * Null until setPaintedBounds is called, and returned as is by getStyle.
	 */
	private LongRectangle paintedBounds = null;

	// appearance
	private Color color = null;
	private Color fillColor = null;
	private Color textColor = null;
	private Color borderColor = null;
	private Color selectColor = null;
	private int lineWidth = 0;
	private int outlineWidth = 0;
	private int borderWidth = 0;
	private int strokeStyle = 0;
	/**
	 * Defaults to 1 for every type; only the arrow factory passes its own value.
	 */
	private int arrowSize = 1;
	/**
	 * 255 by default, read back through getMask and getBitCount.
	 */
	private int opacity = 255;
	private boolean filled = false;
	private boolean closed = false;
	private boolean shapeFlag = false;
	private boolean border = false;
	private boolean transparent = false;
	private boolean semiTransparent = false;
	/**
	 * Compared in multiples of 90 by needsFullRepaint, together with textRotation and the view
	 * angle.
	 */
	private int rotation = 0;
	private int textRotation = 0;
	private boolean textRotationLocked = false;
	private int flip = 0;
	private boolean invert = false;
	/**
	 * 1.0 means unscaled: isScaled compares against exactly 1.0, so a computed 0.9999 counts as
	 * scaled.
	 */
	private double scale = 1.0;
	private boolean underlay = false;
	private boolean fixedSize = false;

	// text and font
	private String text = null;
	private String label = null;
	private String fontSpec = null;
	private FontSpec font = null;
	private String fontName = null;
	private String fontSource = null;
	private int fontHeight = 0;
	private int textHeight = 0;
	/**
	 * Starts at 1, pixels, until setTextHeight supplies other units.
	 */
	private int textUnits = 1;
	private double fontScale = 1.0;
	private boolean strikethrough = false;
	private boolean strikethroughDefined = false;
	private boolean underline = false;
	private int alignment = 0;
	private int textAlignment = 0;
	private String tooltip = null;
	private String tooltipTemplate = null;
	private String hyperlink = null;
	private String hyperlinkSettings = null;
	private String url = null;
	private String linkTarget = null;
	private String note = null;

	// notes, stamps, redaction and burning
	private String noteId = null;
	private boolean rectangular = false;
	/**
	 * -1 means no ordinal was read; getOrder treats any negative value as missing, while 0 is a
	 * real ordinal.
	 */
	private int ordinal = -1;
	private boolean stamp = false;
	private boolean burn = false;
	private boolean burnable = false;
	private boolean boxRedaction = false;
	/**
	 * -1 means no redaction mode was read; getRedactionMode passes the raw value through.
	 */
	private int redactionMode = -1;
	private boolean reverseRedact = false;
	private boolean cutout = false;

	// identity, state and security
	private String id = null;
	private String fnId = null;
	private String annotatedId = null;
	private boolean pageRotation = false;
	private long hash = 0;
	private long timestamp = 0;
	private boolean selectable = true;
	private String selector = null;
	private boolean blankOutImage = false;
	private boolean selected = false;
	private boolean visible = true;
	private boolean hidden = false;
	private boolean locked = false;
	private boolean printable = true;
	private boolean editable = true;
	private boolean readOnly = false;
	private boolean template = false;
	private boolean enableDefaults = false;
	/**
	 * False until completeParse or setParsed(true) is called. isNew, isNative and isTransient are
	 * all read from it, and copies inherit it.
	 */
	private boolean parsed = false;
	private boolean saved = false;
	/**
	 * 0 unchanged, 1 changed, 2 deleted. markModified only ever raises it, so a deleted annotation
	 * stays deleted until setState, configure, setModified(false) or reset lowers it.
	 */
	private int state = 0;
	/**
	 * The nesting depth of open beginUpdate calls; it is not copied, so a copy always starts at
	 * depth 0.
	 */
	private int updates = 0;
	private int securityModel = 0;
	/**
	 * Starts as a fresh object, so getOwnerName, setOwnerName and isOwnedBy can call into it
	 * straight away; setSecurity replaces it, and copies receive security.copy().
	 */
	private SecuritySettings security = new SecuritySettings();
	private String tag = null;
	private String subtype = null;
	private String[] sectionData = null;
	/**
	 * Holds the raw property lines in the order added, duplicates included. getProperty scans it
	 * front to back, so the first line for a name wins.
	 */
	private Vector customProperties = new Vector();
	private int topMargin = 0;
	private int leftMargin = 0;
	private int rightMargin = 0;
	private int rows = 0;
	private int columns = 0;
	private int count = 0;
	private int priority = 0;
	private boolean privateAnnotation = false;
	private Dimension minSize = null;
	private Dimension maxSize = null;
	private double ratio = 0.0;
	private boolean rotated = false;
	private boolean noZoom = false;
	private boolean linked = false;
	private boolean displayed = true;
	private boolean printFlag = true;
	private String author = null;
	private String iconName = null;
	private String keywords = null;
	private String filename = null;
	private String source = null;
	private String language = null;
	private String styleName = null;
	private boolean expanded = true;
	private boolean sticky = false;
	private boolean autoSize = false;
	private boolean wrapped = false;
	private int layer = 0;
	private boolean animated = false;
	private boolean replyEnabled = true;
	private String replyTo = null;

	// creation and modification
	private Date created = null;
	private String creator = null;
	private String createDateString = null;
	private Date modified = null;
	private String modifier = null;
	private String modifiedDateString = null;

	/**
	 * The type seeds both annotationType and sectionType. The serial is taken under a lock on the
	 * class because nextSerial is static and shared by every thread that creates annotations.
	 */
	protected Annotation(int type, String name, String documentId, int pageCount, int zoom) {
		this.annotationType = type;
		this.sectionType = type;
		this.name = name;
		this.documentId = documentId;
		this.pageCount = pageCount;
		this.zoom = zoom;
		synchronized (Annotation.class) {
			this.serial = nextSerial++;
		}
	}

	// ---------------------------------------------------------------- creation

	/**
	 * A named annotation: CUSTOM ("Custom", "pagerotation"), DOCUMENT ("Document"), REMOVE
	 * ("Remove") or ANNOTINFO ("annotinfo" with the type code after it).
	 */
	public static Annotation create(String name, String documentId, int pageCount, int zoom) {
		// With a fallback of 16, any name that typeOf does not recognise yields a CUSTOM
		// annotation rather than failing.
		return new Annotation(typeOf(name, 16), name, documentId, pageCount, zoom);
	}

	/**
	 * A text annotation with its text colour and line width, in the default annotation font.
	 */
	public static Annotation create(String name, Color textColor, int lineWidth, String documentId, int pageCount, int zoom) {
		// A text annotation gets its own default font object from AnnotationSettings on each call.
		// A name that is not a type keyword falls back to 7.
		Annotation a = new Annotation(typeOf(name, 7), name, documentId, pageCount, zoom);
		a.font = AnnotationSettings.createDefaultFont();
		a.textColor = textColor;
		a.lineWidth = lineWidth;
		return a;
	}

	/**
	 * A text annotation with its text colour, line width and background fill.
	 */
	public static Annotation create(String name, Color textColor, int lineWidth, boolean filled, Color fillColor, String documentId, int pageCount, int zoom) {
		// Builds on the plain text factory so that the font, colour and width are set the same
		// way, then adds the fill.
		Annotation a = create(name, textColor, lineWidth, documentId, pageCount, zoom);
		a.filled = filled;
		a.fillColor = fillColor;
		return a;
	}

	/**
	 * A line through the polygon's points.
	 */
	public static Annotation create(ShapePolygon polygon, String documentId, int pageCount, int zoom) {
		// The type is always 4 with the name "Line". setShape takes the bounds from the polygon; a
		// null or empty polygon leaves them at 0.
		Annotation a = new Annotation(4, "Line", documentId, pageCount, zoom);
		a.setShape(polygon);
		return a;
	}

	/**
	 * An arrow with its colour, line width and arrow head size.
	 */
	public static Annotation create(Color color, int lineWidth, int arrowSize, ShapePolygon polygon, String documentId, int pageCount, int zoom) {
		// The colour and sizes are set before setShape, which changes only the shape and bounds,
		// so the order of these steps does not matter.
		Annotation a = new Annotation(5, "Arrow", documentId, pageCount, zoom);
		a.color = color;
		a.lineWidth = lineWidth;
		a.arrowSize = arrowSize;
		a.setShape(polygon);
		return a;
	}

	/**
	 * A named shape in a rectangle, such as "Oval".
	 */
	public static Annotation create(String name, boolean filled, Color fillColor, Color color, int lineWidth, String documentId, int pageCount, int zoom,
			Rectangle bounds) {
		// The name picks the type when it equals a type keyword ignoring case, so "Oval" gives 2
		// when it matches the type-2 keyword; any other name gives a rectangle, 1. setRectangle
		// ignores null bounds.
		Annotation a = new Annotation(typeOf(name, 1), name, documentId, pageCount, zoom);
		a.filled = filled;
		a.fillColor = fillColor;
		a.color = color;
		a.lineWidth = lineWidth;
		a.setRectangle(bounds);
		return a;
	}

	/**
	 * A rectangle of the given type (rectangle, redaction, highlight).
	 */
	public static Annotation create(int type, String name, Color fillColor, Color color, int lineWidth, String documentId, int pageCount, int zoom,
			Rectangle bounds) {
		// The caller supplies the type code directly, and filled stays false, so getFillStyle
		// reports 0 unless setFilled is called later.
		Annotation a = new Annotation(type, name, documentId, pageCount, zoom);
		a.fillColor = fillColor;
		a.color = color;
		a.lineWidth = lineWidth;
		a.setRectangle(bounds);
		return a;
	}

	/**
	 * A note: its fill colour, rectangle, text and whether it is drawn rectangular.
	 */
	public static Annotation create(String name, Color fillColor, Rectangle bounds, boolean filled, String text, AnnotationHost host, boolean rectangular) {
		// The document id, page count and zoom all come from the host, and the host is also
		// stored, so a null host fails here before anything is built.
		Annotation a = new Annotation(typeOf(name, 8), name, host.getDocumentId(), host.getPageCount(), host.getZoom());
		a.host = host;
		a.fillColor = fillColor;
		a.filled = filled;
		a.text = text;
		a.rectangular = rectangular;
		a.setRectangle(bounds);
		return a;
	}

	/**
	 * An open shape of the given type (open polygon, freehand).
	 */
	public static Annotation create(int type, String name, Color color, int lineWidth, String documentId, int pageCount, int zoom, ShapePolygon polygon) {
		// closed stays false, so getSegmentCount counts one segment fewer than the polygon's
		// points.
		Annotation a = new Annotation(type, name, documentId, pageCount, zoom);
		a.color = color;
		a.lineWidth = lineWidth;
		a.setShape(polygon);
		return a;
	}

	/**
	 * A closed polygon of the given type (polygon, highlight and redaction polygons).
	 */
	public static Annotation create(int type, String name, Color color, int lineWidth, boolean filled, Color fillColor, String documentId, int pageCount,
			int zoom, ShapePolygon polygon) {
		// Reuses the open-shape factory, then sets closed so that the edge from the last point
		// back to the first counts as a segment.
		Annotation a = create(type, name, color, lineWidth, documentId, pageCount, zoom, polygon);
		a.filled = filled;
		a.fillColor = fillColor;
		a.closed = true;
		return a;
	}

	/**
	 * A stamp with its fill colour, in the default annotation font.
	 */
	public static Annotation create(String name, boolean filled, Color fillColor, String documentId, int pageCount, int zoom) {
		// No bounds are given, so width and height stay 0 until setStampSize or resize sets them.
		Annotation a = new Annotation(typeOf(name, 9), name, documentId, pageCount, zoom);
		a.font = AnnotationSettings.createDefaultFont();
		a.filled = filled;
		a.fillColor = fillColor;
		return a;
	}

	/**
	 * The type code for a creation name: a type keyword in any case, "pagerotation" for a custom
	 * section and "annotinfo..." for annotation info; other names give the fallback.
	 */
	private static int typeOf(String name, int fallback) {
		// A null name skips every check and goes straight to the fallback.
		if (name != null) {
			// The lower-case copy serves only the two fixed prefix and name checks below; the
			// keyword loop compares the original name without case.
			String lower = StringUtil.toLowerCaseAscii(name);
			// Checked first and by prefix, so "AnnotInfo7" and "annotinfo" alike give 20 whatever
			// follows the prefix.
			if (lower.startsWith("annotinfo")) {
				return 20;
			}
			// Tested before the keyword loop, so "PageRotation" yields a custom section even
			// though it is not a type keyword.
			if (lower.equals("pagerotation")) {
				return 16;
			}
			// Codes 1 to 20 are tried in order and the first keyword equal to the name wins. A
			// code with no keyword returns null and is skipped by the guard.
			for (int type = 1;type <= 20;type++) {
				String keyword = AnnotationParser.typeKeyword(type);
				if (keyword != null && keyword.equalsIgnoreCase(name)) {
					return type;
				}
			}
		}
		return fallback;
	}

	/**
	 * True for the annotation type names scripts may start: the type keywords of the drawable
	 * types and the names the viewer's annotation commands map to (SQUARE, CIRCLE, HYPERLINK,
	 * RULER, ANGLE and the short polygon names), in any case.
	 */
	public static boolean isValidType(String type) {
		if (type == null) {
			return false;
		}
		// Only codes 1 to 14 are accepted here, so the section keywords of 16 and above are
		// rejected. equalsIgnoreCase returns false when typeKeyword gives null for a code.
		for (int code = 1;code <= 14;code++) {
			if (type.equalsIgnoreCase(AnnotationParser.typeKeyword(code))) {
				return true;
			}
		}
		// These aliases are compared in any case too, so "poly" and "Poly" both pass.
		String[] names = {"SQUARE", "CIRCLE", "HYPERLINK", "RULER", "ANGLE", "POLY", "OPENPOLY", "REDACTPOLY", "HIGHLIGHTPOLY"};
		for (int i = 0;i < names.length;i++) {
			if (type.equalsIgnoreCase(names[i])) {
				return true;
			}
		}
		return false;
	}

	private void setRectangle(Rectangle bounds) {
		// Null bounds leave the current position and size untouched.
		if (bounds != null) {
			x = bounds.x;
			y = bounds.y;
			width = bounds.width;
			height = bounds.height;
		}
	}

	/**
	 * The points of a line, arrow, polygon or freehand annotation; its bounds become theirs.
	 */
	public void setShape(ShapePolygon polygon) {
		// The shape is stored even when it is null or empty, but the bounds only follow it when
		// there is at least one point, so an empty polygon keeps the previous bounds.
		shape = polygon;
		if (polygon != null && polygon.npoints > 0) {
			// The bounds come from the polygon's getBounds, so they always enclose every point,
			// whatever order the points come in.
			Rectangle r = polygon.getBounds();
			x = r.x;
			y = r.y;
			width = r.width;
			height = r.height;
		}
	}

	public void setHost(AnnotationHost host) {
		this.host = host;
	}

	public AnnotationHost getHost() {
		return host;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/**
	 * For the angle tool: the angle is measured on the flipped side.
	 */
	public void setShapeFlag(boolean flag) {
		this.shapeFlag = flag;
	}

	// ---------------------------------------------------------------- type and identity

	public int getAnnotationType() {
		return annotationType;
	}

	public int getSectionType() {
		return sectionType;
	}

	public String getName() {
		return name;
	}

	public boolean matchesName(String name) {
		// Null-safe on both sides: a null argument gives false, and a null own name fails
		// equalsIgnoreCase and also gives false.
		return name != null && name.equalsIgnoreCase(this.name);
	}

	/**
	 * Matches a type keyword such as "TEXT", in any case.
	 */
	public boolean matchesType(String type) {
		// Surrounding spaces in the argument are trimmed; the own keyword is used as is. A null
		// argument gives false.
		return type != null && type.trim().equalsIgnoreCase(AnnotationParser.typeKeyword(annotationType));
	}

	/**
	 * Matches the display name of the annotation's type, in any case.
	 */
	public boolean matchesTypeName(String typeName) {
		// The display name can depend on a source id: the host's id when one is attached,
		// otherwise the document id.
		String sourceId = host != null ? host.getSourceId() : documentId;
		String own = AnnotationParser.typeName(annotationType, sourceId);
		// A missing own type name gives false rather than matching a null argument.
		return typeName != null && own != null && typeName.trim().equalsIgnoreCase(own);
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public boolean matchesSubject(String subject) {
		// Compares against subtype, the same value getSubject returns; a null subject gives false.
		return subject != null && subject.equalsIgnoreCase(this.subtype);
	}

	public String getSubject() {
		return subtype;
	}

	public long getSerial() {
		return serial;
	}

	/**
	 * The key the annotation is stored under in an AnnotationSet.
	 */
	public String getKey() {
		// The decimal form of the serial. Serials are never reused within a run, so no two
		// annotations share a key; for example, serial 12 is stored under "12".
		return String.valueOf(serial);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getDocumentId() {
		return documentId;
	}

	public void setFnId(String fnId) {
		this.fnId = fnId;
	}

	public String getFnId() {
		return fnId;
	}

	public void setAnnotatedId(String annotatedId) {
		this.annotatedId = annotatedId;
	}

	public String getAnnotatedId() {
		return annotatedId;
	}

	public void setDescriptor(String key) {
		// setDescriptor and setTag write the same field, which getAlias and getAliases read back.
		this.tag = key;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isSystem() {
		// Codes 16, 17, 18 and 20 are the data sections listed in the class comment; every other
		// code counts as drawn on a page.
		return annotationType == 16 || annotationType == 17 || annotationType == 18 || annotationType == 20;
	}

	/**
	 * 0 for the sections that hold document data (custom, document, remove, annotation info), 1
	 * for the annotations drawn on a page.
	 */
	public int getKind() {
		return isSystem() ? 0 : 1;
	}

	/**
	 * True when text is found in the label, text or tooltip, ignoring case unless strict.
	 */
	public boolean matchesText(String text, boolean strict) {
		// A null search text matches every annotation, so a filter without text lets everything
		// through.
		if (text == null) {
			return true;
		}
		// The label is tried first, then the text, then the tooltip; null fields are skipped and
		// the first hit returns. An empty search string matches any non-null field, since
		// indexOf("") is 0.
		String[] fields = {label, this.text, tooltip};
		for (int i = 0;i < fields.length;i++) {
			if (fields[i] != null) {
				// The non-strict branch lowercases both sides with the default locale; the strict
				// branch is a case-sensitive substring test.
				if (strict ? fields[i].indexOf(text) >= 0 : fields[i].toLowerCase().indexOf(text.toLowerCase()) >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean matchesFilter(boolean showHidden, boolean strict, AnnotationHost renderer) {
		// A null renderer means no search text, so only the hidden test applies: hidden
		// annotations pass only when showHidden is true.
		return matchesText(renderer != null ? renderer.getTag() : null, strict) && (showHidden || !hidden);
	}

	public void setSectionData(int type, String[] data) {
		// Changes only sectionType; annotationType and everything that depends on it stay as they
		// are.
		this.sectionType = type;
		this.sectionData = data;
	}

	public String[] getSectionData() {
		return sectionData;
	}

	public void setPageRotation(boolean pageRotation) {
		this.pageRotation = pageRotation;
	}

	public boolean isPageRotation() {
		return pageRotation;
	}

	// ---------------------------------------------------------------- page and geometry

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * The page number from 1, or def when the annotation has no single page.
	 */
	public int getPage(int def) {
		// Page 0, the default -1 and the page-range marker -3 all give def, because only page 1
		// and above count as a single page.
		return page >= 1 ? page : def;
	}

	public int getPageNumber() {
		return page;
	}

	/**
	 * True when the annotation lies on one page (not a page range), so that it can be placed on
	 * that page's layout when the pages reflow.
	 */
	public boolean isMapped() {
		// The same test as getPage: -3 for a page range, or the unset -1, is not mapped.
		return page >= 1;
	}

	public void setPageRange(String range) {
		this.pageRange = range;
	}

	public String getPageRange() {
		return pageRange;
	}

	public LongPoint getPosition() {
		// Each call builds a new point, so a caller that changes it does not move the annotation.
		return new LongPoint(x, y);
	}

	public LongRectangle getBounds() {
		return new LongRectangle(x, y, width, height);
	}

	public LongRectangle getClipBounds() {
		// Grows by the larger of the two widths on every side. For example, x 10, width 100,
		// lineWidth 3 and borderWidth 5 give a grow of 5, so x becomes 5 and width 110.
		int grow = Math.max(lineWidth, borderWidth);
		return new LongRectangle(x - grow, y - grow, width + 2 * grow, height + 2 * grow);
	}

	public LongRectangle getRect(boolean includeExtended) {
		// true gives the outline-padded clip rectangle, false the plain bounds.
		return includeExtended ? getClipBounds() : getBounds();
	}

	public LongRectangle getExtent() {
		return getClipBounds();
	}

	public LongRectangle getStyle() {
		// Null until setPaintedBounds has been called.
		return paintedBounds;
	}

	public ShapePolygon getShape() {
		return shape;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Gives the annotation a new size, its top left corner staying: the points of a shape are
	 * stretched with it, a text or stamp keeps the size as given.
	 */
	public void resize(int width, int height) {
		if (shape != null) {
			// Each point is scaled about the top left corner: new = x + (old - x) * newWidth /
			// oldWidth, with the integer division truncating. For example, x 10, point 30, old
			// width 40 and new width 80 give 10 + 20 * 80 / 40 = 50.
			for (int i = 0;i < shape.npoints;i++) {
				// The arithmetic is done in long because x is long, so the multiplication does not
				// wrap at int range. An old width of 0 puts every point on x instead of dividing
				// by zero.
				shape.xpoints[i] = (int) (x + (this.width == 0 ? 0 : (shape.xpoints[i] - x) * width / this.width));
				shape.ypoints[i] = (int) (y + (this.height == 0 ? 0 : (shape.ypoints[i] - y) * height / this.height));
			}
			// Tells the polygon that its point arrays were changed in place.
			shape.invalidate();
		}
		// Text (7) and stamp (9) go through setStampSize, which also sets sizeSpecified; every
		// other type only changes width and height. In both cases x and y stay where they are.
		if (annotationType == 7 || annotationType == 9) {
			setStampSize(width, height);
		}
		else {
			setSize(width, height);
		}
	}

	public Dimension getDimension() {
		return new Dimension(width, height);
	}

	public Dimension getPreferredSize() {
		return new Dimension(width, height);
	}

	public LongDimension getLongSize() {
		return new LongDimension(width, height);
	}

	public void setOriginalSize(int width, int height) {
		this.originalWidth = width;
		this.originalHeight = height;
	}

	public Dimension getOriginalSize() {
		return new Dimension(originalWidth, originalHeight);
	}

	public void setSizeSpecified(boolean sizeSpecified) {
		this.sizeSpecified = sizeSpecified;
	}

	public boolean isSizeSpecified() {
		return sizeSpecified;
	}

	/**
	 * Unlike setSize(int, int), this marks the size as explicitly given.
	 */
	public void setStampSize(int width, int height) {
		this.width = width;
		this.height = height;
		this.sizeSpecified = true;
	}

	public void setMinSize(int width, int height) {
		this.minSize = new Dimension(width, height);
	}

	public void setMaxSize(int width, int height) {
		this.maxSize = new Dimension(width, height);
	}

	/**
	 * Moves the annotation to x, y; -1 keeps that coordinate.
	 */
	public void moveTo(long x, long y) {
		// -1 keeps that coordinate, so a real target of -1 cannot be reached through this method.
		// For example, moveTo(-1, 200) with y at 50 becomes translate(0, 150).
		translate(x == -1L ? 0L : x - this.x, y == -1L ? 0L : y - this.y);
	}

	/**
	 * Moves the bounds and the shape together, so they stay in step; the shape's shift is narrowed
	 * to int because the polygon's coordinates are ints.
	 */
	public void translate(long dx, long dy) {
		x += dx;
		y += dy;
		if (shape != null) {
			// Only the shape is moved here; the points list and the raw parameters keep their
			// values.
			shape.translate((int) dx, (int) dy);
		}
	}

	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public LongPoint getOffset() {
		return new LongPoint(offsetX, offsetY);
	}

	public long getOffsetValue() {
		// Returns the x offset; getRangeValue below returns the y offset.
		return offsetX;
	}

	public long getRangeValue() {
		return offsetY;
	}

	public void setAnchor(int anchorX, int anchorY) {
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public boolean isAnchored() {
		// An anchor of (0, 0) counts as no anchor, so an anchor placed exactly at the origin
		// cannot be told apart from none.
		return anchorX != 0 || anchorY != 0;
	}

	public void setPosition(double x, double y, int pageIndex) {
		this.positionX = x;
		this.positionY = y;
		this.positionPage = pageIndex;
	}

	public void setResolution(double xres, double yres, int unused) {
		this.xres = xres;
		// Only the two resolutions are stored.
		this.yres = yres;
	}

	public double getXResolution() {
		return xres;
	}

	public double getYResolution() {
		return yres;
	}

	/**
	 * Sets the size of the page the annotation was placed on, with that page's number.
	 */
	public void setSize(Dimension pageSize, int page) {
		// This overload records the page's size and number. It is not the same as setSize(int,
		// int), which sets the annotation's own width and height.
		this.pageSize = pageSize;
		this.pageSizePage = page;
	}

	public Dimension getPageSize() {
		return pageSize;
	}

	public void setOriginalPageSize(Dimension size) {
		this.originalPageSize = size;
	}

	public Dimension getOriginalPageSize() {
		return originalPageSize;
	}

	public void setPoints(ObjectList points) {
		this.points = points;
	}

	public ObjectList getPoints() {
		return points;
	}

	/**
	 * Keeps a parameter line as read, for data whose units the viewer converts later.
	 */
	public void addRawParam(String line) {
		// The list is created on the first raw line and stays null before that, which is what
		// isCompressed tests.
		if (rawParams == null) {
			rawParams = new ObjectList("annotationRaw");
		}
		rawParams.add(line);
	}

	public ObjectList getRawParams() {
		return rawParams;
	}

	public void setAspectRatio(String aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public String getAspectRatio() {
		return aspectRatio;
	}

	public void setRatioValue(double ratio) {
		this.ratio = ratio;
	}

	public void setWidthExpression(String expression) {
		this.widthExpression = expression;
	}

	public String getWidthExpression() {
		return widthExpression;
	}

	public void setHeightExpression(String expression) {
		this.heightExpression = expression;
	}

	public String getHeightExpression() {
		return heightExpression;
	}

	public void setPaintedBounds(LongRectangle bounds) {
		this.paintedBounds = bounds;
	}

	public int getLength() {
		// The number of points in the shape, or 0 with no shape.
		return shape != null ? shape.npoints : 0;
	}

	public int getSegmentCount() {
		// An open polyline of n points has n - 1 segments and a closed one has n. For example, 4
		// points give 3 open or 4 closed. The max keeps an empty open shape at 0 instead of -1.
		return shape != null ? Math.max(shape.npoints - (closed ? 0 : 1), 0) : 0;
	}

	public int getStepCount() {
		return getSegmentCount();
	}

	public long getSpan() {
		// The multiplication is done in long, so a large size such as 50000 by 50000 gives
		// 2500000000 instead of wrapping as int.
		return (long) width * height;
	}

	public double getZoomLevel() {
		// The integer zoom from the constructor, widened to double.
		return zoom;
	}

	public boolean isVisibleOnPage() {
		// Needs visible, not hidden, and a page from 1 up to pageCount when pageCount is positive.
		// For example, page 5 with a page count of 3 gives false, and so does a page range (-3).
		return visible && !hidden && page >= 1 && (pageCount <= 0 || page <= pageCount);
	}

	// ---------------------------------------------------------------- appearance

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void setFillColor(Color color) {
		this.fillColor = color;
	}

	public Color getFillColor() {
		return fillColor;
	}

	public Color getBackground() {
		return fillColor;
	}

	public Color getHighlightColor() {
		// Only the highlight types, 13 and 14, report their fill as a highlight colour; every
		// other type gives null.
		return annotationType == 13 || annotationType == 14 ? fillColor : null;
	}

	public void setTextColor(Color color) {
		this.textColor = color;
	}

	public Color getTextColor() {
		return textColor;
	}

	public void setBorderColor(Color color) {
		this.borderColor = color;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setSelectColor(Color color) {
		this.selectColor = color;
	}

	public Color getSelectColor() {
		return selectColor;
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setOutlineWidth(int width) {
		this.outlineWidth = width;
	}

	public int getOutlineWidth() {
		return outlineWidth;
	}

	public void setBorderWidth(int width) {
		this.borderWidth = width;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setStrokeStyle(int style) {
		this.strokeStyle = style;
	}

	public int getLineStyle() {
		return strokeStyle;
	}

	public boolean isDashed() {
		// Any non-zero stroke style counts as dashed.
		return strokeStyle != 0;
	}

	public int getFillStyle() {
		// 1 when filled and 0 otherwise, taken from the filled flag alone.
		return filled ? 1 : 0;
	}

	public int getArrowSize() {
		return arrowSize;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public int getMask() {
		return opacity;
	}

	public boolean isFilled() {
		return filled;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isCurved() {
		// Only oval (2) and freehand (10) count as curved.
		return annotationType == 2 || annotationType == 10;
	}

	public boolean getShapeFlag() {
		return shapeFlag;
	}

	public void setBorder(boolean border) {
		this.border = border;
	}

	public void setShowBorder(boolean showBorder) {
		// The same field as setBorder; hasBorder reads it.
		this.border = showBorder;
	}

	public boolean hasBorder() {
		return border;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setSemiTransparent(boolean semiTransparent) {
		this.semiTransparent = semiTransparent;
	}

	public boolean isSemiTransparent() {
		return semiTransparent;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotated(boolean rotated) {
		this.rotated = rotated;
	}

	public double getAngle() {
		// The same rotation value, widened to double.
		return rotation;
	}

	public void setTextRotation(int rotation) {
		this.textRotation = rotation;
	}

	public int getTextRotation() {
		return textRotation;
	}

	public boolean isTextRotationLocked() {
		return textRotationLocked;
	}

	/**
	 * True when, seen at the view angle, the annotation or its text stands at a slant (not a
	 * multiple of 90 degrees): its painted area then leaves its clip rectangle, so it is painted
	 * whole.
	 */
	public boolean needsFullRepaint(int viewAngle) {
		// Java's % keeps the sign, so -90 still gives 0 and -45 gives -45, which is non-zero. For
		// example, rotation 45 with view 90 gives 135 % 90 = 45, so true; rotation 90 with view
		// 180 and text rotation 0 give 0 and 0, so false.
		return (rotation + viewAngle) % 90 != 0 || (textRotation + viewAngle) % 90 != 0;
	}

	public void setFlip(int flip) {
		this.flip = flip;
	}

	public int getFlip() {
		return flip;
	}

	public void setInvert(boolean invert) {
		this.invert = invert;
	}

	public boolean isInverted() {
		return invert;
	}

	public boolean isReversed() {
		// The same flag as isInverted.
		return invert;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public double getScale() {
		return scale;
	}

	public boolean isScaled() {
		return scale != 1.0;
	}

	public double getAmount() {
		return scale;
	}

	public void setUnderlay(boolean underlay) {
		this.underlay = underlay;
	}

	public boolean isUnderlay() {
		return underlay;
	}

	public void setFixedSize(boolean fixedSize) {
		this.fixedSize = fixedSize;
	}

	public boolean isFixed() {
		return fixedSize;
	}

	public void setNoZoom(boolean noZoom) {
		this.noZoom = noZoom;
	}

	// ---------------------------------------------------------------- text and font

	/**
	 * Sets the id, the section type and the text (or stamp resource) at x, y; resizable tells
	 * whether a stamp's size may follow the data.
	 */
	public void setContent(String id, int sectionType, int unused, String text, int x, int y, boolean resizable) {
		// Overwrites the id, section type, text and top left corner, but leaves width, height and
		// shape alone; the int coordinates are widened to long.
		this.id = id;
		this.sectionType = sectionType;
		this.text = text;
		this.x = x;
		this.y = y;
		this.resizable = resizable;
	}

	/**
	 * Whether a stamp's size may follow the data.
	 */
	public boolean isResizable() {
		return resizable;
	}

	public String getText() {
		return text;
	}

	public String getText(AnnotationHost host) {
		// Gives the stored text whatever the host.
		return text;
	}

	public String getContent() {
		return text;
	}

	public String getTextValue() {
		return text;
	}

	public void setContents(String contents) {
		this.text = contents;
	}

	public void clearContents() {
		this.text = null;
	}

	public boolean isMultiline() {
		// Only '\n' counts as a line break, so text with a lone '\r' counts as a single line.
		return text != null && text.indexOf('\n') >= 0;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Sets the label; modified marks the annotation changed.
	 */
	public void setLabel(String label, boolean modified) {
		this.label = label;
		// markModified only raises state, so a deleted annotation stays deleted when its label
		// changes.
		if (modified) {
			markModified(1);
		}
	}

	public String getLabel() {
		return label;
	}

	public String getLabelFor(AnnotationHost renderer) {
		return label;
	}

	public void setLabelText(String label) {
		this.label = label;
	}

	public String getDisplayLabel() {
		// Falls back to the creation name when no label is set.
		return label != null ? label : name;
	}

	public String getTitle() {
		return label;
	}

	public String getCaption() {
		return label;
	}

	public String getDescription() {
		return text;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getHint() {
		// Returns the note set by setNote.
		return note;
	}

	public void setFontSpec(String fontSpec) {
		this.fontSpec = fontSpec;
	}

	public String getFontSpec() {
		return fontSpec;
	}

	public void setFont(FontSpec font) {
		this.font = font;
	}

	public FontSpec getFont() {
		return font;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSource(String fontSource) {
		this.fontSource = fontSource;
	}

	public String getFontSource() {
		return fontSource;
	}

	public void setFontHeight(int fontHeight) {
		this.fontHeight = fontHeight;
	}

	public int getFontHeight() {
		return fontHeight;
	}

	/**
	 * Whether the annotation carries text; getExtraLength is its length and getExtraSize the
	 * height of its font in pixels.
	 */
	public boolean hasExtra() {
		return text != null;
	}

	public int getExtraLength() {
		// 0 when there is no text, the same as for empty text.
		return text != null ? text.length() : 0;
	}

	public int getExtraSize() {
		// The font height in pixels, as the Javadoc above hasExtra states.
		return fontHeight;
	}

	/**
	 * The text height and its units: 0 for points scaled by the font scale, 1 for pixels.
	 */
	public void setTextHeight(int height, int units) {
		this.textHeight = height;
		this.textUnits = units;
	}

	public int getFontSizeValue() {
		return textHeight;
	}

	public int getFontUnits() {
		return textUnits;
	}

	public void setFontScale(double fontScale) {
		this.fontScale = fontScale;
	}

	public double getFontScale() {
		return fontScale;
	}

	public void setStrikethrough(boolean strikethrough) {
		this.strikethrough = strikethrough;
	}

	public boolean isStrikethrough() {
		return strikethrough;
	}

	public void setStrikethroughDefined(boolean defined) {
		this.strikethroughDefined = defined;
	}

	public boolean isStrikethroughDefined() {
		return strikethroughDefined;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public boolean isUnderlined() {
		return underline;
	}

	/**
	 * 1 for right alignment, 0 otherwise.
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return alignment;
	}

	/**
	 * 0 left, 1 right, 2 centre.
	 */
	public void setTextAlignment(int alignment) {
		this.textAlignment = alignment;
	}

	public int getTextAlignment() {
		return textAlignment;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getTooltipText() {
		return tooltip;
	}

	public void setTooltipTemplate(String template) {
		this.tooltipTemplate = template;
	}

	public String getTooltipTemplate() {
		return tooltipTemplate;
	}

	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	public String getHyperlink() {
		return hyperlink;
	}

	public void setHyperlinkSettings(String settings, AnnotationHost host) {
		this.hyperlinkSettings = settings;
	}

	public String getHyperlinkSettings() {
		return hyperlinkSettings;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBaseUrl() {
		return url;
	}

	public void setLinkTarget(String target) {
		this.linkTarget = target;
	}

	public void setTargetName(String targetName) {
		this.linkTarget = targetName;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	// ---------------------------------------------------------------- notes, stamps, burning

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public String getNoteId() {
		return noteId;
	}

	/**
	 * Notes take part in note numbering.
	 */
	public boolean isNumbered() {
		return annotationType == 8;
	}

	/**
	 * The numeric note id, or -1 when the note has none.
	 */
	public int getNoteNumber() {
		if (noteId != null) {
			try {
				// The id is trimmed before parsing, so " 12 " gives 12; an id that does not parse
				// gives -1, and so does an id of "-1".
				return Integer.parseInt(noteId.trim());
			}
			catch (NumberFormatException e) {
			}
		}
		return -1;
	}

	public boolean isRectangular() {
		return rectangular;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	/**
	 * The ordinal read from the data, or def when there is none.
	 */
	public int getOrder(int def) {
		// 0 is a real ordinal; only the negative default counts as missing.
		return ordinal >= 0 ? ordinal : def;
	}

	public void setStamp(boolean stamp) {
		this.stamp = stamp;
	}

	public boolean isStamp() {
		return stamp;
	}

	public void setBurn(boolean burn) {
		this.burn = burn;
	}

	/**
	 * The burn flag.
	 */
	public boolean isExternal() {
		return burn;
	}

	public void setBurnable(boolean burnable) {
		this.burnable = burnable;
	}

	/**
	 * The burnable flag.
	 */
	public boolean isMoved() {
		return burnable;
	}

	public void setBoxRedaction(boolean boxRedaction) {
		this.boxRedaction = boxRedaction;
	}

	public boolean isBoxRedaction() {
		return boxRedaction;
	}

	public void setRedactionMode(int mode) {
		this.redactionMode = mode;
	}

	/**
	 * The redaction mode read from the data, or -1.
	 */
	public int getRedactionMode() {
		return redactionMode;
	}

	public void setReverseRedact(boolean reverseRedact) {
		this.reverseRedact = reverseRedact;
	}

	public boolean isReverseRedact() {
		return reverseRedact;
	}

	public boolean isRedactable() {
		// Redaction rectangles (11) and redaction polygons (12) are always redactable, and any
		// other type is when the burnable flag is set.
		return annotationType == 11 || annotationType == 12 || burnable;
	}

	public void setCutout(boolean cutout) {
		this.cutout = cutout;
	}

	public boolean isCutout() {
		return cutout;
	}

	// ---------------------------------------------------------------- selection and state

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isFocusable() {
		// A locked annotation cannot take focus even when it is selectable.
		return selectable && !locked;
	}

	public void setSelector(String selector) {
		this.selector = selector;
	}

	public String getSelector() {
		return selector;
	}

	public void setBlankOutImage(boolean blankOutImage) {
		this.blankOutImage = blankOutImage;
	}

	public boolean isBlankOutImage() {
		return blankOutImage;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		// Both flags count: setVisible(true) does not show an annotation that setHidden(true) has
		// hidden.
		return visible && !hidden;
	}

	public void setDisplayed(boolean displayed) {
		this.displayed = displayed;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isFrozen() {
		// The same flag as isLocked.
		return locked;
	}

	public void setPrintable(boolean printable) {
		this.printable = printable;
	}

	public void setPrintFlag(boolean flag) {
		this.printFlag = flag;
	}

	public boolean isPrintable() {
		// Reads printable; printFlag, set by setPrintFlag, is a separate field that this method
		// does not consult.
		return printable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setPrivate(boolean isPrivate) {
		this.privateAnnotation = isPrivate;
	}

	/**
	 * Read-only, locked or not editable annotations may not be changed.
	 */
	public boolean isProtected() {
		// editable starts as true and readOnly and locked as false, so a new annotation is not
		// protected.
		return readOnly || locked || !editable;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}

	public boolean isTemplate() {
		return template;
	}

	public boolean isPlaceholder() {
		return template;
	}

	public void setEnableDefaults(boolean enableDefaults) {
		this.enableDefaults = enableDefaults;
	}

	public void setParsed(boolean parsed) {
		this.parsed = parsed;
	}

	public boolean isNew() {
		// isNew and isNative are always opposite, both taken from the parsed flag.
		return !parsed;
	}

	public boolean isNative() {
		return parsed;
	}

	/**
	 * 0 unchanged, 1 changed, 2 deleted.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void markModified(int level) {
		// Only raises the state: level 1 on a deleted annotation (2) changes nothing, and level 0
		// never lowers it.
		if (level > state) {
			state = level;
		}
	}

	/**
	 * Starts a change made of several settings; the matching endUpdate marks the annotation
	 * changed at level once.
	 */
	public void beginUpdate(int level) {
		// Each call deepens the nesting; the level given to the matching endUpdate is the one that
		// counts.
		updates++;
	}

	public void endUpdate(int level) {
		// Only the outermost endUpdate marks the change. For example, begin, begin, end, end marks
		// once, on the last end. An endUpdate with no open begin does nothing.
		if (updates > 0 && --updates == 0) {
			markModified(level);
		}
	}

	/**
	 * Sets whether the annotation is selected and its state (0 unchanged, 1 changed, 2 deleted).
	 */
	public void configure(boolean selected, int state) {
		this.selected = selected;
		// Sets state directly, so it can lower it, for example from deleted back to unchanged.
		this.state = state;
	}

	public void setModified(boolean modified) {
		// true raises state to at least 1 and keeps a deleted 2; false drops it to 0 even from
		// deleted.
		state = modified ? Math.max(state, 1) : 0;
	}

	public boolean isChanged() {
		return state != 0;
	}

	public boolean isDirty() {
		// Changed but not yet saved; setSaved(true) clears the dirty flag without touching state.
		return state != 0 && !saved;
	}

	public boolean isDeleted() {
		return state == 2;
	}

	public boolean isActive() {
		return state != 2;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getTimeOffset() {
		// Prefers the modified date, then the created date, as milliseconds from Date.getTime, and
		// gives 0 when neither is set.
		return modified != null ? modified.getTime() : created != null ? created.getTime() : 0L;
	}

	public void setHash(long hash) {
		this.hash = hash;
	}

	public long getHash() {
		return hash;
	}

	public void setSecurityModel(int securityModel) {
		this.securityModel = securityModel;
	}

	public int getSecurityModel() {
		return securityModel;
	}

	public SecuritySettings getSecurity() {
		return security;
	}

	public void setSecurity(SecuritySettings security) {
		this.security = security;
	}

	public boolean isOwnedBy(AnnotationHost renderer) {
		// Needs a renderer and an owner, and the owner must equal the renderer's user name
		// exactly, case included.
		return renderer != null && security.getOwner() != null && security.getOwner().equals(renderer.getUserName());
	}

	public String getOwnerName() {
		return security.getOwner();
	}

	public void setOwnerName(String ownerName) {
		// Writes into the current security object rather than keeping a separate field.
		security.setOwner(ownerName);
	}

	public void setAuthorName(String author) {
		this.author = author;
	}

	// ---------------------------------------------------------------- dates

	/**
	 * The creation date and creator; modified marks the annotation changed.
	 */
	public void setCreated(Date date, String creator, boolean modified) {
		this.created = date;
		this.creator = creator;
		// The dates and creator are stored either way; only the flag decides whether the change is
		// marked.
		if (modified) {
			markModified(1);
		}
	}

	public Date getCreateDate() {
		return created;
	}

	public void setCreateDateString(String text) {
		this.createDateString = text;
	}

	public String getCreateDateString() {
		return createDateString;
	}

	public void setCreator(String creator, boolean modified) {
		this.creator = creator;
		if (modified) {
			markModified(1);
		}
	}

	public boolean hasCreator() {
		// An empty creator string counts as none.
		return creator != null && creator.length() > 0;
	}

	public String getCreator() {
		return creator;
	}

	public void setModified(Date date, String modifier) {
		this.modified = date;
		// Unlike setModified(boolean), this records the date and name without touching the change
		// state.
		this.modifier = modifier;
	}

	public Date getModifiedDate() {
		return modified;
	}

	public String getModifier() {
		return modifier;
	}

	public void setModifiedDateString(String text) {
		this.modifiedDateString = text;
	}

	public String getModifiedDateString() {
		return modifiedDateString;
	}

	// ---------------------------------------------------------------- custom properties

	/**
	 * Adds a "NAME = value" property as read from the data.
	 */
	public void addCustomProperty(String property) {
		// Null lines are skipped; duplicates are kept, and getProperty returns the first of them.
		if (property != null) {
			customProperties.addElement(property);
		}
	}

	public String[] getCustomProperties() {
		// Returns a new array on each call, so a caller that changes it does not change the stored
		// list.
		String[] result = new String[customProperties.size()];
		customProperties.copyInto(result);
		return result;
	}

	/**
	 * The value of the first custom property named key, in any case, or null.
	 */
	public String getProperty(String key) {
		for (int i = 0;i < customProperties.size();i++) {
			// The cast holds because addCustomProperty only ever adds strings.
			String property = (String) customProperties.elementAt(i);
			// Splits at the first '=', so a value may itself contain '='.
			int eq = property.indexOf('=');
			// eq > 0 skips lines with no '=' and lines that start with it. The name is trimmed and
			// compared without case, and a null key never matches. For example, "Color = red"
			// answers "color" with "red".
			if (eq > 0 && property.substring(0, eq).trim().equalsIgnoreCase(key)) {
				return property.substring(eq + 1).trim();
			}
		}
		return null;
	}

	public String formatValue(String value) {
		// The argument is taken as a property name: "Owner" with a stored line "OWNER = x" gives
		// "x", and a name with no property comes back unchanged.
		String property = getProperty(value);
		return property != null ? property : value;
	}

	/**
	 * Runs when the parser has applied every setting of a section.
	 */
	public void completeParse() {
		// After this, isNew is false and isNative is true.
		parsed = true;
	}

	/**
	 * A copy for another host: the same settings under a new serial, unchanged state.
	 */
	public annotate.api.Annotation copyTo(AnnotationHost renderer) {
		// The constructor gives the copy a new serial and the same type, name, document, page
		// count and zoom; state, selected, saved and the update depth keep their defaults, so the
		// copy starts unchanged and unselected.
		Annotation copy = new Annotation(annotationType, name, documentId, pageCount, zoom);
		copyFields(copy);
		// Set after copyFields, so the copy belongs to the renderer passed in rather than to this
		// annotation's host.
		copy.host = renderer;
		return copy;
	}

	private void copyFields(Annotation c) {
		c.sectionType = sectionType;
		c.page = page;
		c.pageRange = pageRange;
		c.x = x;
		c.y = y;
		c.width = width;
		c.height = height;
		c.originalWidth = originalWidth;
		c.originalHeight = originalHeight;
		c.sizeSpecified = sizeSpecified;
		c.resizable = resizable;
		// The shape, page size and min and max sizes get their own objects, so resizing or moving
		// the copy leaves this annotation alone.
		c.shape = shape != null ? shape.copy() : null;
		c.points = points;
		// points, rawParams, originalPageSize, sectionData, the font and the Date objects are
		// shared with the copy as the same references.
		c.rawParams = rawParams;
		c.pageSize = pageSize != null ? new Dimension(pageSize) : null;
		c.pageSizePage = pageSizePage;
		c.originalPageSize = originalPageSize;
		c.xres = xres;
		c.yres = yres;
		c.aspectRatio = aspectRatio;
		c.widthExpression = widthExpression;
		c.heightExpression = heightExpression;
		c.color = color;
		c.fillColor = fillColor;
		c.textColor = textColor;
		c.borderColor = borderColor;
		c.selectColor = selectColor;
		c.lineWidth = lineWidth;
		c.outlineWidth = outlineWidth;
		c.borderWidth = borderWidth;
		c.strokeStyle = strokeStyle;
		c.arrowSize = arrowSize;
		c.opacity = opacity;
		c.filled = filled;
		c.closed = closed;
		c.shapeFlag = shapeFlag;
		c.border = border;
		c.transparent = transparent;
		c.semiTransparent = semiTransparent;
		c.rotation = rotation;
		c.textRotation = textRotation;
		c.flip = flip;
		c.invert = invert;
		c.scale = scale;
		c.underlay = underlay;
		c.fixedSize = fixedSize;
		c.text = text;
		c.label = label;
		c.fontSpec = fontSpec;
		c.font = font;
		c.fontSource = fontSource;
		c.fontHeight = fontHeight;
		c.textHeight = textHeight;
		c.textUnits = textUnits;
		c.fontScale = fontScale;
		c.strikethrough = strikethrough;
		c.underline = underline;
		c.alignment = alignment;
		c.textAlignment = textAlignment;
		c.tooltip = tooltip;
		c.tooltipTemplate = tooltipTemplate;
		c.hyperlink = hyperlink;
		c.hyperlinkSettings = hyperlinkSettings;
		c.noteId = noteId;
		c.rectangular = rectangular;
		c.ordinal = ordinal;
		c.stamp = stamp;
		c.burn = burn;
		c.burnable = burnable;
		c.boxRedaction = boxRedaction;
		c.redactionMode = redactionMode;
		c.reverseRedact = reverseRedact;
		c.cutout = cutout;
		c.id = id;
		c.fnId = fnId;
		c.annotatedId = annotatedId;
		c.hash = hash;
		c.selectable = selectable;
		c.selector = selector;
		c.blankOutImage = blankOutImage;
		c.visible = visible;
		c.hidden = hidden;
		c.locked = locked;
		c.printable = printable;
		c.editable = editable;
		c.readOnly = readOnly;
		c.template = template;
		c.parsed = parsed;
		c.securityModel = securityModel;
		// The copy gets security.copy() rather than the same object.
		c.security = security.copy();
		c.sectionData = sectionData;
		// A shallow clone: the list is new, but the property strings in it are the same objects,
		// so adding a property to one annotation does not show in the other.
		c.customProperties = (Vector) customProperties.clone();
		c.created = created;
		c.creator = creator;
		c.createDateString = createDateString;
		c.modified = modified;
		c.modifier = modifier;
		c.modifiedDateString = modifiedDateString;
		c.pageRotation = pageRotation;
		c.offsetX = offsetX;
		c.offsetY = offsetY;
		c.anchorX = anchorX;
		c.anchorY = anchorY;
		c.positionX = positionX;
		c.positionY = positionY;
		c.positionPage = positionPage;
		c.fontName = fontName;
		c.url = url;
		c.linkTarget = linkTarget;
		c.note = note;
		c.timestamp = timestamp;
		c.textRotationLocked = textRotationLocked;
		c.strikethroughDefined = strikethroughDefined;
		c.enableDefaults = enableDefaults;
		c.tag = tag;
		c.subtype = subtype;
		c.topMargin = topMargin;
		c.leftMargin = leftMargin;
		c.rightMargin = rightMargin;
		c.rows = rows;
		c.columns = columns;
		c.count = count;
		c.priority = priority;
		c.privateAnnotation = privateAnnotation;
		c.minSize = minSize != null ? new Dimension(minSize) : null;
		c.maxSize = maxSize != null ? new Dimension(maxSize) : null;
		c.ratio = ratio;
		c.rotated = rotated;
		c.noZoom = noZoom;
		c.linked = linked;
		c.displayed = displayed;
		c.printFlag = printFlag;
		c.author = author;
		c.iconName = iconName;
		c.keywords = keywords;
		c.filename = filename;
		c.source = source;
		c.language = language;
		c.styleName = styleName;
		c.expanded = expanded;
		c.sticky = sticky;
		c.autoSize = autoSize;
		c.wrapped = wrapped;
		c.layer = layer;
		c.animated = animated;
		c.replyEnabled = replyEnabled;
		c.replyTo = replyTo;
	}

	/**
	 * Back to a new annotation's state: unselected, visible, unchanged.
	 */
	public void reset() {
		// Only selection, visibility, change state and the saved flag are reset; hidden, locked,
		// parsed and the geometry are kept.
		selected = false;
		visible = true;
		state = 0;
		saved = false;
	}

	public String toString() {
		// For example, a type-7 annotation with serial 12 on page 3 labelled Memo prints as its
		// keyword followed by "#12 page 3 'Memo'"; without a label the quoted part is left out.
		return AnnotationParser.typeKeyword(annotationType) + "#" + serial + " page " + page + (label != null ? " '" + label + "'" : "");
	}

	// ---------------------------------------------------------------- further interface members

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setKeyword(String keyword) {
		// Writes the same field as setKeywords; getCategory returns it.
		this.keywords = keyword;
	}

	public String getCategory() {
		return keywords;
	}

	public String getAlias() {
		return tag;
	}

	public String[] getAliases() {
		// An empty array rather than null when no tag is set.
		return tag != null ? new String[] {tag} : new String[0];
	}

	public String[] getChoices() {
		// getChoices and getOptions both return a fresh copy of the custom property lines.
		return getCustomProperties();
	}

	public String[] getOptions() {
		return getCustomProperties();
	}

	public String getDefaultValue() {
		return text;
	}

	public String getPattern() {
		return fontSpec;
	}

	public String getFormat() {
		return AnnotationParser.typeKeyword(annotationType);
	}

	public String getExportName() {
		// The id when one is set, otherwise the serial key, so every annotation has a name to
		// export under.
		return id != null ? id : getKey();
	}

	public String getNamespace() {
		return documentId;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public void setOpen(boolean open) {
		// setOpen and setExpanded write the same field; isCollapsed is its negation.
		this.expanded = open;
	}

	public boolean isCollapsed() {
		return !expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}

	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}

	public void setTopMargin(int margin) {
		this.topMargin = margin;
	}

	public void setLeftMargin(int margin) {
		this.leftMargin = margin;
	}

	public void setRightMargin(int margin) {
		this.rightMargin = margin;
	}

	public int getSpacing() {
		// Reports the top margin.
		return topMargin;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getRowCount() {
		return rows;
	}

	public int getColumnCount() {
		return columns;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getLevel() {
		// Reports the security model.
		return securityModel;
	}

	public int getDepth() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getPrecision() {
		return lineWidth;
	}

	public int getBitCount() {
		return opacity;
	}

	public int getStartIndex() {
		return page;
	}

	public long getByteSize() {
		return text != null ? text.length() : 0;
	}

	public long getCapacity() {
		return pageCount;
	}

	public int getFlags() {
		// Packs the burn and redaction flags into bits: burn 1, burnable 2, box redaction 4,
		// reverse redaction 8, cutout 16. For example, burn with cutout gives 17.
		return (burn ? 1 : 0) | (burnable ? 2 : 0) | (boxRedaction ? 4 : 0) | (reverseRedact ? 8 : 0) | (cutout ? 16 : 0);
	}

	public String resolveValue(String key) {
		// The same lookup as getProperty: the first matching name wins, and null when there is
		// none.
		return getProperty(key);
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public boolean isAnimated() {
		return animated;
	}

	public boolean isLoop() {
		// The same flag as isClosed.
		return closed;
	}

	public boolean isGrouped() {
		return pageRange != null;
	}

	public boolean isOptional() {
		return privateAnnotation;
	}

	public boolean isEmbedded() {
		return sectionData != null;
	}

	public boolean isCompressed() {
		return rawParams != null;
	}

	public boolean isInternal() {
		return isSystem();
	}

	public boolean isInteractive() {
		return hyperlink != null;
	}

	public boolean isHighlighted() {
		return annotationType == 13 || annotationType == 14;
	}

	public boolean isIgnored() {
		return hidden;
	}

	public boolean isTransient() {
		// True only for an annotation that was neither read from data nor saved.
		return !saved && !parsed;
	}

	public boolean isSuspended() {
		return !displayed;
	}

	public boolean isSynchronized() {
		return saved;
	}

	public boolean isNested() {
		return pageRotation;
	}

	public boolean isDetached() {
		// True until a host is set, either by the note factory, setHost or copyTo.
		return host == null;
	}

	public void setReplyEnabled(boolean enabled) {
		this.replyEnabled = enabled;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	public int getCustomStatus(AnnotationHost renderer, CompletionListener listener) {
		// Reports the change state, 0 unchanged, 1 changed or 2 deleted, without consulting the
		// renderer or the listener.
		return state;
	}
}
