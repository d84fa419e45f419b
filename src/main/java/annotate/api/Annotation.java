/*
 * Declares the one contract that hosts, factories, lists and filters use for an annotation object:
 * setters for its appearance, position, text and status flags, and getters that report them. The
 * filter classes decide which annotations to keep only through this interface, reading
 * getAnnotationType, getSectionType, getState and several is… flags. Changing those signatures or
 * the number codes they return therefore reaches each filter class.
 */
package annotate.api;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Date;

import app.annotate.AnnotationHost;
import app.awt.LongDimension;
import app.awt.LongPoint;
import app.awt.LongRectangle;
import app.awt.ObjectList;
import app.awt.ShapePolygon;
import app.font.FontSpec;
import ji.secure.SecuritySettings;
import ji.v1event.CompletionListener;

/**
 * Public annotation interface
 *
 */
public interface Annotation {
	/**
	 * Interface fields are implicitly public static final, so every implementer and caller shares
	 * these two java.awt.Color instances.
	 */
	Color BLACK_COLOR = Color.black;
	Color WHITE_COLOR = Color.white;

	String getText(AnnotationHost host);

	void setCreated(Date date, String label, boolean flag);

	void setContents(String contents);

	void setLabel(String label, boolean flag);

	SecuritySettings getSecurity();

	Date getCreateDate();

	String getTitle();

	boolean isHidden();

	String getOwnerName();

	void setOwnerName(String ownerName);

	String getIconName();

	Date getModifiedDate();

	void setIconName(String iconName);

	void setPoints(ObjectList objectList);

	void setKeywords(String keywords);

	void reset();

	int getRotation();

	void setOpen(boolean open);

	void setColor(Color baseColor);

	void setLocked(boolean locked);

	void setPrintable(boolean printable);

	void setHidden(boolean hidden);

	void setWidth(int width);

	void setHeight(int height);

	void setFillColor(Color color);

	void setReadOnly(boolean readOnly);

	void setNoZoom(boolean flag);

	void setPosition(double x, double y, int pageIndex);

	void setPage(int pageIndex);

	void setOpacity(int opacity);

	void setUrl(String url);

	void setSecurity(SecuritySettings accessControl);

	/**
	 * The filters compare this code against fixed numbers. BurnFilter and BurnableFilter reject 8,
	 * RedactTypesFilter accepts only 11 and 12, and DefaultFilter looks it up in its DEFAULT_TYPES
	 * or EDITABLE_TYPES table.
	 */
	int getAnnotationType();

	String getDescription();

	void setStrokeStyle(int style);

	String formatValue(String value);

	int getBorderWidth();

	double getZoomLevel();

	void setRotated(boolean rotated);

	int getPageNumber();

	void setEditable(boolean editable);

	void setFont(FontSpec fontSpec);

	void setFontName(String fontName);

	void setTag(String tag);

	void setSubtype(String subtype);

	void setDisplayed(boolean displayed);

	void setScale(double scale);

	void setSaved(boolean saved);

	/**
	 * Overloaded by setModified(Date, String) further down; a call with a single boolean argument
	 * binds here.
	 */
	void setModified(boolean modified);

	/**
	 * Strings and ints alternate in this parameter list, so positional calls must keep the exact
	 * order of fontName, fontSize, x, style, y, scale, bold.
	 */
	void setContent(String fontName, int fontSize, int x, String style, int y, int scale, boolean bold) throws Exception;

	void setPrivate(boolean isPrivate);

	void setTextColor(Color baseColor);

	void setStyleName(String styleName);

	void setShowBorder(boolean showBorder);

	void setAuthorName(String locale);

	/**
	 * This is one of only two members here that declare throws Exception. Callers of setSectionData
	 * and setContent must catch or propagate it.
	 */
	void setSectionData(int rotation, String[] data) throws Exception;

	void setSource(String source);

	void setLayer(int layers);

	void setModified(Date fromDate, String toLabel);

	void setNote(String note);

	void setVisible(boolean visible);

	void setOffset(int offsetX, int offsetY);

	void setRows(int rowCount);

	void setColumns(int columnCount);

	void setCount(int comments);

	void setRatioValue(double param);

	FontSpec getFont();

	void setLanguage(String language);

	void setPriority(int priority);

	void setLineWidth(int lineWidth);

	void setLinkTarget(String target);

	void setHyperlinkSettings(String descriptor, AnnotationHost renderer);

	void setLinked(boolean flag);

	void setMinSize(int width, int height);

	void setMaxSize(int width, int height);

	void setAutoSize(boolean autoSize);

	void setWrapped(boolean wrapped);

	void setAnchor(int anchorX, int anchorY);

	void setFilename(String filename);

	void setTopMargin(int topMargin);

	void setOriginalPageSize(Dimension size);

	void setSize(Dimension dimension, int padding);

	boolean isSelected();

	void setTransparent(boolean transparent);

	int getLength();

	boolean isAnchored();

	void setLeftMargin(int leftMargin);

	void setRightMargin(int rightMargin);

	/**
	 * After BaseFilter's checks pass, BurnableFilter also needs this to be true before it accepts
	 * an annotation whose type is not 8.
	 */
	boolean isMoved();

	boolean matchesName(String name);

	boolean matchesSubject(String subject);

	/**
	 * BurnFilter requires this to be true. DefaultFilter treats a true result as ignored, which
	 * skips its text match and on its own satisfies the non-strict branch of matchesType.
	 */
	boolean isExternal();

	void setTargetName(String targetName);

	void setSticky(boolean sticky);

	void setTimestamp(long timestamp);

	void setExpanded(boolean expanded);

	boolean isInteractive();

	void setReplyEnabled(boolean isReplyEnabled);

	/**
	 * BaseFilter rejects any annotation reporting true here before it tries text matching, and
	 * each of its subclasses inherits that rejection.
	 */
	boolean isSystem();

	void setReplyTo(String replyTo);

	void setKeyword(String keyword);

	int getLevel();

	int getOrder(int index);

	String getName();

	boolean isFocusable();

	void setAlignment(int alignment);

	/**
	 * DefaultFilter excludes section type 3 in getFilterRank and in accepts, and its getFilterMode
	 * maps 3 to 0 and anything else to 1. BaseFilter returns this value unchanged as its filter
	 * mode.
	 */
	int getSectionType();

	boolean isSynchronized();

	/**
	 * AcceptAllFilter returns this value directly as its accept result. UnmarkedFilter needs it to
	 * be true together with state 0.
	 */
	boolean isRedactable();

	/**
	 * BaseFilter passes the host's tag and isAutoSave result here. DefaultFilter passes its
	 * searchTerm and caseSensitive flag as the second argument.
	 */
	boolean matchesText(String text, boolean strict);

	boolean matchesFilter(boolean showHidden, boolean strict, AnnotationHost renderer);

	/**
	 * DefaultFilter.accepts turns a true result into rejection unless setStrict(true) was called
	 * on that filter.
	 */
	boolean isProtected();

	long getSerial();

	void clearContents();

	boolean isNew();

	boolean isNative();

	boolean isDeleted();

	LongPoint getPosition();

	ShapePolygon getShape();

	long getTimeOffset();

	LongRectangle getBounds();

	LongRectangle getClipBounds();

	long getSpan();

	int getColumnCount();

	int getStartIndex();

	LongPoint getOffset();

	boolean isSuspended();

	String getBaseUrl();

	String getExportName();

	String getNamespace();

	boolean isFrozen();

	String[] getChoices();

	Dimension getDimension();

	boolean isIgnored();

	boolean isTransient();

	int getDepth();

	boolean isDirty();

	String getCaption();

	boolean isSelectable();

	String getCategory();

	String getAlias();

	LongDimension getLongSize();

	String getTooltipText();

	boolean isVisibleOnPage();

	boolean isCollapsed();

	boolean isOwnedBy(AnnotationHost renderer);

	String getFormat();

	boolean isMultiline();

	boolean isEmbedded();

	boolean isCompressed();

	boolean isInternal();

	String getPattern();

	String getLabelFor(AnnotationHost renderer);

	String getDefaultValue();

	int getPrecision();

	int getBitCount();

	boolean isGrouped();

	boolean isOptional();

	int getSpacing();

	boolean isAnimated();

	boolean isLoop();

	String[] getOptions();

	String[] getAliases();

	double getAngle();

	int getRowCount();

	Color getHighlightColor();

	Dimension getPreferredSize();

	boolean isScaled();

	long getByteSize();

	long getCapacity();

	boolean isPlaceholder();

	boolean isUnderlined();

	Color getBackground();

	int getLineStyle();

	int getFillStyle();

	int getMask();

	String getTextValue();

	boolean isHighlighted();

	String getHint();

	boolean isDashed();

	boolean isClosed();

	Color getBorderColor();

	boolean isCurved();

	int getStepCount();

	boolean isReversed();

	double getAmount();

	LongRectangle getRect(boolean includeExtended);

	int getCustomStatus(AnnotationHost renderer, CompletionListener listener);

	void setPrintFlag(boolean flag);

	long getOffsetValue();

	long getRangeValue();

	void setInvert(boolean isInverted);

	int getSegmentCount();

	/**
	 * With text search on, DefaultFilter ranks an annotation in state 2 as 0 before matching any
	 * text. UnmarkedFilter accepts only state 0.
	 */
	int getState();

	boolean isActive();

	Annotation copyTo(AnnotationHost renderer);

	boolean isNested();

	boolean isDetached();

	int getWidth();

	int getHeight();

	String getLabel();

}
