package image.api;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.OutputStream;
import java.net.URL;
import java.util.EventObject;
import java.util.Properties;
import java.util.Vector;

import ji.adjustment.Adjuster;
import ji.adjustment.AdjustmentModel;
import app.annotate.Annotation;
import app.annotate.AnnotationSettings;
import app.annotate.AnnotationSet;
import app.awt.ObjectList;
import ji.conversation.control.UserInputRequiredException;
import app.document.FlaggedSearchTerm;
import app.document.DocumentViewer;
import ji.ext.ExtWheelHelper;
import ji.filter.DocumentSource;
import app.font.FontSpec;
import app.image.ImageParams;
import app.image.ImageSource;
import app.image.PageImage;
import app.image.Tile;
import app.image.PageCanvas;
import app.image.ImageRegion;
import ji.fileio.FileHandle;
import app.net.NetConnection;
import ji.v1event.ActionHandlerListener;
import ji.v1event.ViewerEvent;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.MouseActionListener;
import ji.v1event.BurnerListener;
import ji.v1event.StateListener;
import ji.v1event.AppEvent;
import ji.v1event.AppEventSink;

/**
 * One contract covering page display, annotations, tiles, selection lists and lifecycle. It
 * extends no listener interface. The mouse, key and action methods below only share those
 * interfaces' signatures. An implementation counts as a MouseListener, MouseMotionListener,
 * KeyListener or ActionListener only if its class also declares that interface.
 */
public interface ImageViewer {

 public void setViewVisible(boolean visible);
 public void setViewOpaque(boolean opaque);
 public boolean isViewOpaque();
 /**
  * These four registration methods share their signatures with java.awt.Component, so a Component
  * subclass already provides them.
  */
 public void addMouseListener(MouseListener l);
 public void removeMouseListener(MouseListener l);
 public void addMouseMotionListener(MouseMotionListener l);
 public void removeMouseMotionListener(MouseMotionListener l);
 public void refresh();
 public boolean isDirty();
 /**
  * Matches KeyListener.keyPressed. Implementing KeyListener would still require keyTyped and
  * keyReleased, which this interface does not declare.
  */
 public void keyPressed(KeyEvent e);
 public void close();
 public void setBorderVisible(boolean visible);
 public void setGridVisible(boolean visible);
 public boolean isGridVisible();
 public void setRulerVisible(boolean visible);
 public void setToolbarVisible(boolean visible);
 public boolean isToolbarVisible();
 /**
  * setTitle and getTitle share their signatures with the title accessors of java.awt.Frame and
  * java.awt.Dialog.
  */
 public void setTitle(String title);
 public String getTitle();
 public String getStatusText();
 public void setPageNumber(int pageNumber);
 public void setSelectable(boolean selectable);
 public void repaintView();
 public PageImage getCurrentImage();
 public void clear();
 public void setAntialias(boolean antialias);
 public void setSmooth(boolean smooth);
 public boolean isPrintable();
 public void showRegion(ImageRegion region, boolean flag);
 public void setPageVisible(int page, boolean visible);
 public boolean isReady();
 public void setLocked(boolean locked);
 /**
  * load, reloadImage, reloadIfNeeded, renderImage, openSource, copyRange, createView and exportTo
  * all declare plain Exception. Every caller must therefore catch or rethrow it. An implementation
  * may narrow that clause but never widen it.
  */
 public void load() throws Exception;
 public void reloadImage() throws Exception;
 public boolean isSupported(String format);
 public void setFit(boolean fit);
 public void addActionHandler(ActionHandlerListener listener);
 public void addMouseActionListener(MouseActionListener listener);
 public void removeMouseActionListener(MouseActionListener listener);
 public void removeActionHandler(ActionHandlerListener listener);
 public void addActionListener(ActionListener listener);
 public void removeActionListener(ActionListener listener);
 public int getRotation();
 /**
  * Matches Component.setCursor(Cursor).
  */
 public void setCursor(Cursor cursor);
 public void setScrollable(boolean scrollable);
 public boolean isScrollable();
 public void setAutoScroll(boolean autoScroll);
 public boolean isAutoFit();
 public boolean isDrawing();
 public boolean isLoaded();
 public void reset();
 public void setSelected(boolean selected);
 public void setHighlighted(boolean highlighted);
 public void setTransparent(boolean transparent);
 public int getDpi();
 public double getZoom();
 /**
  * getRotation returns the same int type that this setter takes.
  */
 public void setRotation(int rotation);
 public int getPageCount();
 public double getScale();
 public void setZoomAnimated(double zoom, boolean animated);
 public double getMinZoom();
 public void setFocusEnabled(boolean enabled);
 public boolean isFlipped();
 public void setFlipped(boolean flipped);
 public void setInverted(boolean inverted);
 public void setMirrored(boolean mirrored);
 public boolean isMirrored();
 public void setSmoothing(boolean smoothing);
 public void setDithered(boolean dithered);
 public boolean isDithered();
 public boolean convertToGrayscale(boolean grayscale);
 public void setBrightness(double brightness, boolean flag);
 public double getBrightness();
 public boolean setContrastEnabled(boolean enabled);
 public boolean setBlackAndWhite(boolean blackAndWhite);
 /**
  * Matches Component.setBackground(Color), so a Component subclass gets it by inheritance.
  */
 public void setBackground(Color color);
 /**
  * Matches Component.validate().
  */
 public void validate();
 public void setEditable(boolean editable);
 public boolean isEditable();
 public void commit();
 public void setSelectionEnabled(boolean enabled);
 public boolean isSelectionEnabled();
 public void setMagnifier(boolean magnifier);
 public void resetView();
 public void fitToWidth();
 public void fitToHeight();
 public void rotateLeft();
 public void rotateRight();
 public void setOverlay(boolean overlay);
 public boolean isOverlay();
 public boolean isCropped();
 public boolean isMarked();
 public void clearMarks();
 /**
  * Matches ActionListener.actionPerformed, so the same method can handle events when the
  * implementation is also registered as an action listener.
  */
 public void actionPerformed(ActionEvent event);
 public String[] getLabels();
 public Color[] getColors();
 public void setFormat(String format);
 public String getFormat();
 public void setLabelsAndColors(String[] labels, Color[] colors);
 public void updateLayout();
 public void setMultiPage(boolean multiPage);
 public void setDoubleBuffered(boolean doubleBuffered);
 /**
  * Same signature as java.awt.Component.update(Graphics). A Component subclass implementing this
  * interface satisfies it through the inherited method, and changing the parameters breaks that
  * match.
  */
 public void update(Graphics g);
 public void setShowBorder(boolean show);
 public boolean hasBorder();
 public void setShowRuler(boolean show);
 public boolean isShowRuler();
 public void flush();
 public void setPrinting(boolean printing);
 public void setMargin(int margin);
 public void setWheelHelper(ExtWheelHelper helper);
 public Object getHandle();
 public void attach(DocumentViewer viewer, ExtWheelHelper helper);
 /**
  * Matches Component.print(Graphics) and is satisfied by inheritance in a Component subclass.
  */
 public void print(Graphics g);
 public void invalidateView();
 public void setPageBreaks(boolean pageBreaks);
 /**
  * Declares plain Exception like the other loading and rendering methods, so callers must handle
  * failure even when only rendering is requested.
  */
 public Image renderImage(boolean first, boolean second, Rectangle area, boolean last) throws Exception;
 public void stop();
 public void start();
 public void pause();
 public void resume();
 public Annotation getAnnotation();
 public int getPageAt(int x, int y);
 public void setHorizontal(boolean horizontal);
 public void setViewName(String name);
 public boolean isVertical();
 public void setVertical(boolean vertical);
 public void layoutPages();
 public boolean isLayoutDone();
 public boolean isPageVisible(int page);
 public boolean setRefreshing(boolean refreshing);
 public boolean handleKey(KeyEvent e);
 public AnnotationSet getSelection();
 public AnnotationSet getAnnotationSet(int index);
 public AnnotationSet getCurrentSet();
 public void setSetVisible(boolean visible);
 public boolean isSetVisible();
 public boolean applySet(AnnotationSet set, Object data, boolean flag);
 public void setSource(String source);
 public String getSource();
 public void setBusy(boolean busy);
 public boolean isBusy();
 public void setPending(boolean pending);
 public boolean isPending();
 public void setSettings(AnnotationSettings settings);
 public void setIndex(int index);
 public void clearSelection();
 public boolean hasName(String name);
 public boolean containsPoint(int x, int y);
 public boolean equalsOption(String name, String value);
 public boolean matchesAll(String first, String second, String third, boolean flag);
 public void setDebug(boolean debug);
 public boolean applyStyle(int type, Color foreground, Color background, String text, FontSpec font, int width, int style, String first, String second, String third, AnnotationSettings settings);
 public int getMode();
 public void setAlwaysOnTop(boolean onTop);
 public boolean isAlwaysOnTop();
 public void setResizable(boolean resizable);
 public boolean isResizable();
 public void showView();
 public void hideView();
 public void setTransient(boolean value);
 public boolean isTransient();
 public void setTiles(Tile[] tiles);
 public Tile[] getTiles();
 public void setTileVisible(int index, boolean visible);
 public void setTileSize(int size);
 public int getTileSize();
 public void setTileMask(boolean[] mask);
 public void clearTiles();
 public void setAutoRepaint(boolean autoRepaint);
 public void setPageState(int page, boolean state);
 public boolean isAutoRepaint();
 /**
  * Many adjacent parameters share a type, such as Object, String and boolean. Arguments that end
  * up in the wrong slot still compile, so order at call sites matters.
  */
 public void openSource(FileHandle file, String name, Object source, String type, Object[] keys, Object[] values,
      boolean flag, DocumentSource documentSource, PageImage image, ObjectList objects, NetConnection connection, String path,
      Object data, boolean first, boolean second) throws Exception;
 public void setLabelAt(String label, int index);
 public void setRepaintEnabled(boolean enabled);
 public Dimension getImageSize();
 /**
  * The array and the count are passed separately.
  */
 public void setCanvases(PageCanvas[] canvases, int count);
 public void clearCanvases();
 public PageCanvas[] getCanvases();
 public int getSourceIndex(int index);
 public int getTargetIndex(int index);
 public Object getPayload();
 public String[] getNames();
 public String getDescription();
 public String getVersion();
 public void setTrace(boolean trace);
 public void setLogging(boolean logging);
 public void dispose();
 public void release();
 public void setSynchronized(boolean value);
 public boolean isReadable();
 public void setWritable(boolean writable);
 public boolean isWritable();
 public String getMimeType();
 public PageImage getImageAt(int index);
 public void setFocusDisplayed(boolean displayed);
 public boolean isFocusDisplayed();
 public void reloadIfNeeded(boolean force) throws Exception;
 public boolean supports(String name, int value);
 public String getLabelAt(int index);
 public int getLevel();
 public int getMinimum();
 public int getMaximum();
 public void setLevel(int level);
 public void setMinimum(int minimum);
 public void setMaximum(int maximum);
 public void setRange(int first, int second, int third);
 public void clearRange();
 public void setLoading(boolean loading);
 public boolean isLoading();
 public void setComplete(boolean complete);
 public boolean isComplete();
 public DocumentSource getFilter();
 public void setPriority(int priority);
 public void setDepth(int depth);
 /**
  * Returns a raw Vector, so elements come back as Object and callers must cast them.
  */
 public Vector findEntries(String key);
 public void schedule(int first, int second, long delay, boolean flag);
 public void copyRange(int from, int to) throws Exception;
 public URL getPageUrl(FlaggedSearchTerm term, boolean flag);
 public Object resolveValue(int index, boolean flag);
 public String getBaseName();
 public String getPrefix(int index);
 public boolean[] getFlags();
 public boolean isFlagSet(int index);
 public void setWidthHint(int width);
 public int getHeightHint();
 public void setAttribute(Object value, int index);
 public boolean isCancelled();
 public void setDone(boolean done);
 public void setStep(int step);
 public void clearCache();
 public void setOffset(int offset);
 public void setStart(int start);
 public void setEnd(int end);
 public void setCount(int count);
 public AdjustmentModel getAdjustmentModel();
 public void moveTo(Point point, boolean flag);
 public void scrollTo(Point point, boolean flag);
 public void setRatio(double ratio);
 public void setAngle(double angle);
 public void setLeft(int left);
 public void setTop(int top);
 public void setRight(int right);
 public void setBottom(int bottom);
 public void setWidth(int width);
 public void addAdjuster(Adjuster adjuster);
 public void removeAdjuster(Adjuster adjuster);
 public void setHeight(int height);
 public ImageParams getImageParams();
 public int getSelectionCount();
 public Object getSelectedItem();
 public Object[] getSelectedItems();
 public boolean isSelectionEmpty();
 /**
  * The array and the count are passed separately here too.
  */
 public void setItems(Object[] items, int count);
 public void setSelectionVisible(boolean visible);
 public void setMask(boolean[] mask);
 public void setColumn(int column);
 public void attachBurner(BurnerListener listener, String name, int first, int second);
 public String getNameHint();
 public boolean isNameLocked();
 public boolean isRectangleValid();
 public void updateRectangle();
 public void setRow(int row);
 public int getRowCount();
 public void setViewBounds(Rectangle bounds);
 public Rectangle getViewBounds();
 public void setBoundsLocked(boolean locked);
 public Point getLocationOf(int x, int y);
 public long getLastModified();
 public String getFileName();
 public String getFilePath();
 public long getFileSize();
 public long getTimestamp();
 /**
  * Matches MouseListener.mouseClicked, so a class that also declares MouseListener serves both
  * with this one method. The same holds for mouseEntered, mouseExited, mousePressed and
  * mouseReleased.
  */
 public void mouseClicked(MouseEvent e);
 public void setMouseEnabled(boolean enabled);
 public void mouseEntered(MouseEvent e);
 public void mouseReleased(MouseEvent e);
 public void showRect(Rectangle rect, boolean flag, int value);
 public void setMargins(int left, int top, int right, int bottom);
 public void setAllowed(boolean first, boolean second, boolean third, boolean fourth);
 public boolean isAllowed();
 public boolean isSticky();
 public boolean isHovered();
 public void setTooltip(String tooltip);
 public String getTooltip();
 public String getTag();
 public void clearHistory();
 public void mouseExited(MouseEvent e);
 public void flushQueue();
 public void mousePressed(MouseEvent e);
 public boolean isPressed();
 /**
  * mouseDragged and mouseMoved match MouseMotionListener, so they can serve a registered motion
  * listener as well.
  */
 public void mouseDragged(MouseEvent e);
 public boolean hitTest(int x, int y, boolean first, boolean second);
 public String getSummary();
 public void mouseMoved(MouseEvent e);
 public void applyChanges();
 public boolean hasChanges();
 public void setSelectedFlag(boolean selected);
 public void addAnnotation(Annotation annotation);
 public boolean isFormatSupported(String format);
 public void clearErrors();
 public void setErrorVisible(boolean visible);
 public void setLayer(int layer);
 public void setLayerVisible(boolean visible);
 public void setGap(int gap);
 public boolean isGapEnabled();
 public int computeSize(boolean first, int value, boolean second);
 public void addEvent(ViewerEvent event);
 public void addCompletion(CompletionListener listener);
 public void removeCompletion(CompletionListener listener);
 public void setBusyState(boolean busy);
 public boolean isBusyState();
 public Color getForegroundColor();
 public void setForegroundColor(Color color);
 public Color getBorderColor();
 public void setBorderColor(Color color);
 public Color getFillColor();
 public void setPalette(Color[] palette);
 public Color[] getPalette();
 public void setFillColor(Color color);
 public void setDrawBorder(boolean draw);
 public boolean isDrawBorder();
 public String getLabel();
 public boolean isLabelVisible();
 public void applyMask(int index, boolean flag, boolean[] mask);
 public void setMaskEnabled(boolean flag, boolean[] mask);
 public void clearMask(boolean flag, boolean[] mask);
 public void updateMask(boolean flag, boolean[] mask);
 public void selectRange(int start, int end, boolean flag);
 public boolean isRangeSet();
 public boolean isRangeEmpty();
 public boolean isRangeFull();
 public void setShowRange(boolean show);
 public void setItemEnabled(int index, boolean enabled);
 public int getItemCount();
 public void setItemVisible(int index, boolean visible);
 public int getItemIndex();
 public void moveItem(int from, int to);
 public void applyRangeMask(boolean flag, int index, boolean[] mask);
 public void swapItems(int first, int second);
 public void clearRangeMask(boolean flag, int index, boolean[] mask);
 public void setSorted(boolean sorted);
 public boolean isSorted();
 public void setAscending(boolean ascending);
 public boolean isAscending();
 public void setDescending(boolean descending);
 public boolean isDescending();
 public void setTextWrap(boolean wrap);
 public void setPair(boolean first, boolean second);
 public boolean isPairSet();
 public void setStickyFlag(boolean sticky);
 public void setIndexFlag(boolean flag, int index);
 public void markIndex(boolean flag, int index, boolean option);
 public void setHidden(boolean hidden);
 public boolean isHidden();
 public int getHiddenCount();
 public boolean isHiddenAll();
 public boolean isShown();
 public void setShown(boolean shown);
 public void setCollapsed(boolean collapsed);
 public void collapse();
 public boolean isCollapsed();
 /**
  * setEnabled and isEnabled match Component's methods of the same signature.
  */
 public void setEnabled(boolean enabled);
 public void setEnabledPair(boolean first, boolean second);
 public boolean isEnabled();
 public void setExpanded(boolean expanded);
 public void expandAll();
 public void collapseAll();
 public boolean isExpanded();
 public void resetAll();
 public void addSink(AppEventSink sink);
 public void removeSink(AppEventSink sink);
 public void setParent(ImageViewer parent);
 public String formatString(int index, String text);
 public String describeEvent(AppEvent event);
 public boolean accept(EventObject event);
 public void addStateListener(StateListener listener);
 public void removeStateListener(StateListener listener);
 public void addClipListener(ClipListener listener);
 public void removeClipListener(ClipListener listener);
 public void clearListeners();
 public void shutdown();
 /**
  * Declared public here, so an implementing class must widen Object's protected finalize to
  * public. Because this declaration throws nothing, the implementation cannot add "throws
  * Throwable". The garbage collector may also invoke it, quite apart from any explicit call.
  */
 public void finalize();
 public void setContentVisible(boolean visible);
 public void disposeResources();
 public void destroy();
 public void setReadOnly(boolean readOnly);
 public void setValue(int index, Object value, boolean flag);
 public int getValueCount();
 public void setCancelable(boolean cancelable);
 public void setModal(boolean modal);
 public void setFullscreen(boolean fullscreen);
 public void setAutoResize(boolean autoResize);
 public void setDoubleClick(boolean doubleClick);
 public void setKeyboardEnabled(boolean enabled);
 public void setBoundsFor(Rectangle bounds, Object key);
 public Rectangle getBoundsFor(Object key);
 public boolean isReadyToDraw();
 public void setOptions(boolean first, boolean second, boolean third);
 public void prepare();
 public void finish();
 public void setCaption(String caption);
 /**
  * The extra boolean makes this a different method from Component.setLocation(Point), which
  * therefore does not satisfy it.
  */
 public void setLocation(Point point, boolean flag);
 public void setSpeed(int speed);
 public void stopAll();
 public int getState();
 /**
  * getState and setState share their int signatures with java.awt.Frame's accessors.
  */
 public void setState(int state);
 public int getStyle();
 public void setStyleEnabled(boolean enabled);
 public boolean isStyleEnabled();
 public void setStyle(int style);
 public int getOrder();
 public void setReversed(boolean reversed);
 public boolean isReversed();
 public void setShadow(boolean shadow);
 public boolean hasShadow();
 /**
  * Takes no Graphics, so unlike update and print it is not satisfied by
  * Component.printAll(Graphics). Implementations must supply it themselves.
  */
 public void printAll();
 public void clearOutput();
 public void setOutline(boolean outline);
 public boolean isOutline();
 public void saveState();
 public void restoreState();
 public void setSetActive(AnnotationSet set, boolean active);
 public long getTimeMillis();
 public PageCanvas getCanvas(int index);
 public void setCanvasVisible(boolean visible);
 public Annotation getAnnotationAt(int index, boolean flag);
 public int getAnnotationCount();
 public void removeAnnotation(Annotation annotation);
 public int getIndexOfAnnotation();
 public void clearAll();
 /**
  * The two overloads first differ at the seventh parameter: int from/to here, and a Rectangle plus
  * an extra boolean in the next one. A null seventh argument can only bind to the Rectangle
  * version. Both may throw the checked UserInputRequiredException.
  */
 public boolean[] validateSelection(boolean[] flags, FileHandle file, Object source, boolean first, boolean second, boolean third, int from, int to, boolean fourth, Properties properties) throws UserInputRequiredException;
 public boolean[] validateSelection(boolean[] flags, FileHandle file, Object source, boolean first, boolean second, boolean third, Rectangle area, boolean fourth, boolean fifth, Properties properties) throws UserInputRequiredException;
 public Component getComponent();
 public void setDisplayed(boolean displayed);
 /**
  * Takes twenty-nine positional parameters, many of them plain booleans and ints. Two arguments of
  * the same type can be swapped without any compile error, so call sites must follow the
  * declaration order exactly.
  */
 public PageImage createView(DocumentSource documentSource, PageImage image, Object source, FileHandle file, String name, String type, CompletionListener listener, boolean firstFlag, DocumentViewer viewer, String firstText, String secondText, String thirdText, boolean secondFlag, int firstValue, int secondValue, int thirdValue, boolean thirdFlag, int fourthValue, Dimension size, boolean fourthFlag, boolean fifthFlag, boolean sixthFlag, ImageParams params, ObjectList objects, ImageSource imageSource, boolean seventhFlag, boolean eighthFlag, boolean ninthFlag, boolean tenthFlag) throws Exception;
 public void exportTo(OutputStream out, Rectangle area) throws Exception;
}
