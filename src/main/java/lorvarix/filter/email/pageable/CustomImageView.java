package lorvarix.filter.email.pageable;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.print.PageFormat;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.ImageView;
import javax.swing.text.html.InlineView;

import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.util.GeneralUtil;
import lorvarix.filter.email.EmbeddedImageDecoder;

import valritor.logging.jiLogManager;

/**
 * Renders an HTML image by driving the private state of ImageView through reflection, and can take
 * the image from an EmbeddedImageDecoder instead of the default loader.
 */
public class CustomImageView extends ImageView implements Scalable {

	// Bits of the ImageView state field used by this view.
	private static final int IMAGE = 1;

	private static final int WIDTH = 4;

	private static final int HEIGHT = 8;

	private static final int WIDTH_OR_HEIGHT = WIDTH | HEIGHT;

	private static final int RELOAD_IMAGE = 0x10;

	private static final int SYNC_LOAD = 0x20;

	private static int counter = 0;

	private String logSource;

	private boolean defaultRendering;

	private Image decodedImage;

	private int loadAttempts;

	private static final Class imageViewClass = javax.swing.text.html.ImageView.class;

	private static final Class observerClass = ImageUpdateObserver.class;

	private static Field stateField;

	/**
	 * This is a local copy of ImageView's state field. It is reread after every super call that
	 * may change state, and written back with setFlags, so the two must never be left out of step.
	 */
	private int flags;
	
	private View altView;
	
	private EmbeddedImageDecoder decoder;

	private static Field imageField;

	private static Field widthField;

	private static Field heightField;

	private static Field boundsField;

	private static Field leftInsetField;

	private static Field topInsetField;

	private static Field rightInsetField;

	private static Field bottomInsetField;

	private static Field imageObserverField;

	private static Method paintBorderMethod;

	private static Method loadImageMethod;

	private static Method updateImageSizeMethod;

	private static Method safePreferenceChangedMethod;

	private static Method preferredSpanMethod;

	private static Method imageUpdateMethod;

	private static Method getAltViewMethod;

	private static Method getIntAttrMethod;

	private static Method repaintMethod;

	private static Method isLinkMethod;

	private static Method hasPixelsMethod;

	private int explicitWidth = -1;

	private int explicitHeight = -1;

	// Scale factor applied to the image size
	private double scale = 1.0;
	
	static {

		// The lookups run in order, and the first failure is logged with the rest skipped. Every
		// field and method after the failing one stays null.
		try {

			// Make all the needed fields accessible.
			stateField = imageViewClass.getDeclaredField("state");
			stateField.setAccessible(true);

			imageField = imageViewClass.getDeclaredField("image");
			imageField.setAccessible(true);

			widthField = imageViewClass.getDeclaredField("width");
			widthField.setAccessible(true);

			heightField = imageViewClass.getDeclaredField("height");
			heightField.setAccessible(true);

			boundsField = imageViewClass.getDeclaredField("fBounds");
			boundsField.setAccessible(true);

			leftInsetField = imageViewClass.getDeclaredField("leftInset");
			leftInsetField.setAccessible(true);

			topInsetField = imageViewClass.getDeclaredField("topInset");
			topInsetField.setAccessible(true);

			rightInsetField = imageViewClass.getDeclaredField("rightInset");
			rightInsetField.setAccessible(true);

			bottomInsetField = imageViewClass.getDeclaredField("bottomInset");
			bottomInsetField.setAccessible(true);

			imageObserverField = imageViewClass.getDeclaredField("imageObserver");
			imageObserverField.setAccessible(true);

			// Permit access to the needed methods.
			paintBorderMethod = imageViewClass.getDeclaredMethod("paintBorder", new Class[] { Graphics.class,
					Rectangle.class });
			paintBorderMethod.setAccessible(true);

			loadImageMethod = imageViewClass.getDeclaredMethod("loadImage", null);
			loadImageMethod.setAccessible(true);

			updateImageSizeMethod = imageViewClass.getDeclaredMethod("updateImageSize", null);
			updateImageSizeMethod.setAccessible(true);

			safePreferenceChangedMethod = imageViewClass.getDeclaredMethod("safePreferenceChanged", null);
			safePreferenceChangedMethod.setAccessible(true);

			isLinkMethod = imageViewClass.getDeclaredMethod("isLink", null);
			isLinkMethod.setAccessible(true);

			preferredSpanMethod = imageViewClass.getDeclaredMethod("getPreferredSpanFromAltView",
					new Class[] { int.class });
			preferredSpanMethod.setAccessible(true);

			hasPixelsMethod = imageViewClass.getDeclaredMethod("hasPixels", new Class[] { Image.class });
			hasPixelsMethod.setAccessible(true);

			repaintMethod = imageViewClass.getDeclaredMethod("repaint", new Class[] { long.class });
			repaintMethod.setAccessible(true);

			getIntAttrMethod = imageViewClass.getDeclaredMethod("getIntAttr", new Class[] { HTML.Attribute.class,
					int.class });
			getIntAttrMethod.setAccessible(true);

			imageUpdateMethod = observerClass.getDeclaredMethod("imageUpdate", new Class[] { Image.class, int.class,
					int.class, int.class, int.class, int.class });
			imageUpdateMethod.setAccessible(true);
			
			getAltViewMethod = imageViewClass.getDeclaredMethod("getAltView", null);
			getAltViewMethod.setAccessible(true);
			
			
		}
		catch (Throwable e1) {
			jiLogManager.handleException("", e1);
		}

	}

	/**
	 * Flags are read only after super(elt) has set up ImageView's state. No decoder is made unless
	 * decoding is enabled and a viewer exists, and a null decoder selects the default loading
	 * paths.
	 */
	public CustomImageView(Element elt, String logSource) {
		
		super(elt);

		this.logSource = logSource;

		setDefaultRendering(DocumentParameters.isEnabled(this.logSource, DocumentParameters.DEFAULT_IMAGE_RENDERING));

		flags = readFlags();
		
		Object dv = GeneralUtil.getParentObject(this.logSource);
		if (DocumentParameters.isEnabled(this.logSource, DocumentParameters.DECODE_EMBEDDED_IMAGES)){
			if (dv != null){
				decoder = new EmbeddedImageDecoder(this.logSource, (DocumentViewer) dv);
			}
		}
	}

	public double getScale () {
		return this.scale;
	}
	/**
	 * The scale can only shrink, and a larger value is ignored. Each change asks the parent to lay
	 * this view out again on both axes.
	 */
	public void setScale (double sc) {
		if (sc < this.scale) {
			this.scale = sc;
			this.getParent().preferenceChanged(this, true, true);
		}
		
	}
	
	private class ImageUpdateObserver implements ImageObserver {

		public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {

			Object[] args = new Object[] { img, new Integer(infoflags), new Integer(x), new Integer(y),
					new Integer(width), new Integer(height) };
			return ((Boolean) FieldAccessUtil.invokeMethodForResult(this, imageUpdateMethod, args)).booleanValue();

		}

	}

	
	public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {

		super.changedUpdate(e, a, f);
		flags = readFlags();

	}

	/**
	 * With custom rendering the view has no minimum size on any axis.
	 */
	public float getMinimumSpan(int axis) {

		if (isDefaultRendering()) {
			return super.getMinimumSpan(axis);
		}
		else {
			// Currently no minimum size.
			switch (axis) {
			case View.X_AXIS:
				return 0;
			case View.Y_AXIS:
				return 0;
			default:
				break;
			}
		}

		return 0;

	}

	public float getMaximumSpan(int axis) {

		if (isDefaultRendering()) {
			return super.getMaximumSpan(axis);
		}
		else {
			// Only maximizes on the axis with the image.
			switch (axis) {
			case View.X_AXIS:
				// Returns the width and height fields, which updateSize may already have scaled.
				return getIntField(widthField);
			case View.Y_AXIS:
				return getIntField(heightField);
			default:
				break;
			}
		}
		return 0;

	}
	
	@Override
	public int getResizeWeight(int axis) {
		if (isDefaultRendering()) {
			return super.getResizeWeight(axis);
		}

		// With custom rendering the view stretches equally on every axis.
		switch (axis) {
		case View.X_AXIS:
			return 1;
		case View.Y_AXIS:
			return 1;
		default:
			break;
		}
		
		return 1; 
	}
	@Override
	public void paint(Graphics g, Shape a) {

		// A decoder forces the custom path even when default rendering is enabled.
		if (isDefaultRendering() && decoder == null) {
			super.paint(g, a);
		}
		else {

			checkPendingUpdates();

			// When the shape is a Rectangle, the growth below changes the caller's shape too.
			Rectangle bounds = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
			
			Image image = getImage();
			Rectangle clip = g.getClipBounds();
			if (image == null) {
				Icon icon = getNoImageIcon();
				Dimension noImageSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());
				
				// Make room for the no-image icon beside the alt text.
				if (noImageSize != null && getAltView() != null) {
	
					// Widen the area by the icon width when it cannot hold both the alt text and
					// the icon.
					if ((bounds.width < getAltView().getMaximumSpan(View.X_AXIS) + noImageSize.width)) {
						bounds.width += + noImageSize.width;
					}				
					
					
					// Grow the height only when the icon is not taller than the alt text.
					if (bounds.height < getAltView().getMaximumSpan(View.Y_AXIS) + noImageSize.height) {
						if (noImageSize.height > getAltView().getMaximumSpan(View.Y_AXIS)) {
							//do nothing
						}
						else {
							bounds.height += noImageSize.height;
						}
					}
	
				}
			}
			
			// Store the painted area in ImageView's own bounds field so its code sees the same
			// area.
			setRectField(boundsField, bounds);
			paintBorder(g, bounds);

			if (clip != null) {
				Rectangle inner = new Rectangle(bounds.x + getShortField(leftInsetField), bounds.y + getShortField(topInsetField),
						bounds.width - getShortField(leftInsetField) - getShortField(rightInsetField), bounds.height
								- getShortField(topInsetField) - getShortField(bottomInsetField));

				Rectangle pageClip = g.getClipBounds();

				if (getPageFormat() != null) {
					int adjust = (int) ((getPageFormat().getWidth() - getPageFormat().getImageableWidth()) / 2);
					pageClip.width -= adjust;
				}
				
				// Clip to the area inside the insets. The clip is restored after painting.
				g.clipRect(inner.x, inner.y, inner.width, inner.height);
				
				

			}

			if (image != null) {
				if (hasPixels(image)) {
					// The drawn size is the size fields times the scale. For example, 200×100 at
					// scale 0.5 draws 100×50.
					g.drawImage(image, 
							bounds.x + getShortField(leftInsetField), 
							bounds.y + getShortField(topInsetField), 
							(int)(getIntField(widthField)*getScale()), 
							(int)(getIntField(heightField)*getScale()),
							getObserverField(imageObserverField));
				}
			}
			else {
				Icon icon = getNoImageIcon();
				if (icon != null) {
					icon.paintIcon(getContainer(), g, bounds.x + getShortField(leftInsetField), bounds.y
							+ getShortField(topInsetField));
				}

				View view = getAltView();

				// Skip the alt text when a fixed width leaves no room beside the icon.
				if (view != null
						&& ((flags & WIDTH) == 0 || getIntField(widthField) > 38)) {
					// We really only want to paint the children, but without
					// the
					// extra overhead of finding the allocation and locking,
					// just
					// reuse paint.
					// The offset of 38 keeps the alt text clear of the icon.
					view.paint(g, new Rectangle(bounds.x + getShortField(leftInsetField) + 38, bounds.y
							+ getShortField(topInsetField), bounds.width - getShortField(leftInsetField)
							- getShortField(rightInsetField) - 38, bounds.height - getShortField(topInsetField)
							- getShortField(bottomInsetField)));
				}
			}

			// Restore the caller's clip.
			if (clip != null) {
				g.setClip(clip.x, clip.y, clip.width, clip.height);
			}

		}

	}



	private void paintBorder(Graphics g, Rectangle bounds) {

		// No border is painted when a decoder supplies the image.
		if (decoder == null){
			Object[] args = new Object[] { g, bounds };
			FieldAccessUtil.invokeMethodQuietly(this, paintBorderMethod, args);
		}


	}

	public float getPreferredSpan(int axis) {

		if (jiLogManager.isTrace(30)) {
			jiLogManager.logText(this.logSource, "CustomImageView.getPreferredSpan");
		}
		// Fallback returned when the default path throws.
		int pref = 10;
		if (isDefaultRendering() && decoder == null) {
			try {
				return super.getPreferredSpan(axis);
			}
			catch (Exception e) {
				if (jiLogManager.isTraceException()) {
					jiLogManager.logText(this.logSource, e.getMessage());
				}

			}

		}
		else {

			checkPendingUpdates();

			// Explicit sizes are not scaled, while the computed span at the end is.
			if (axis == View.X_AXIS && explicitWidth > 0) {
				// If width was specified as an attribute, use that value. We
				// don't have to
				// return an absolute number, as the stylesheet may want to
				// void this, but we
				// have to return something as a fallback.
				pref = explicitWidth + getShortField(leftInsetField) + getShortField(rightInsetField);
			}

			if (axis == View.Y_AXIS && explicitHeight > 0) {
				// If height was specified as an attribute, use that value.
				pref = explicitHeight + getShortField(topInsetField) + getShortField(bottomInsetField);
			}

			if (axis == View.X_AXIS && (flags & WIDTH) == WIDTH) {
				// A width is set: the alt span is queried, but the image width and insets decide.
				getAltSpan(axis);
				pref = getIntField(widthField) + getShortField(leftInsetField) + getShortField(rightInsetField);
			}
			else if (axis == View.Y_AXIS && (flags & HEIGHT) == HEIGHT) {
				getAltSpan(axis);
				pref = getIntField(heightField) + getShortField(topInsetField) + getShortField(bottomInsetField);
			}
			else {

				int span = 0;
				Image image = getImage();

				if (image != null) {

					switch (axis) {
					case View.X_AXIS:
						span += getIntField(widthField);
						span += getShortField(leftInsetField) + getShortField(rightInsetField);
						break;
					case View.Y_AXIS:
						span += getIntField(heightField);
						span += getShortField(topInsetField) + getShortField(bottomInsetField);
						break;
					default:
						throw new IllegalArgumentException("Invalid axis: " + axis);
					}

				}
				else {

					// No image yet, use the specified height/width.
					float altSpan = 0;
					View altView = getAltView();

					if (altView != null) {
						altSpan = altView.getPreferredSpan(axis);
					}
					switch (axis) {
					case View.X_AXIS:
						// The compound assignment narrows to int, so the float alt span loses its
						// fraction.
						span += altSpan + (getIntField(widthField) + getShortField(leftInsetField) + getShortField(rightInsetField));
						break;
					case View.Y_AXIS:
						span += altSpan + (getIntField(heightField) + getShortField(topInsetField) + getShortField(bottomInsetField));
						break;
					default:
						throw new IllegalArgumentException("Invalid axis: " + axis);
					}
				}
				
				// For example, a 200-wide image with insets 2 and 2 at scale 0.5 gives (200+4)*0.5
				// = 102.
				return (float) (span * getScale());

			}

		}
		
		return pref;

	}

	/**
	 * This does two things: Fetches the image and updates the image size if it is available.
	 */
	private void checkPendingUpdates() {

		if ((flags & SYNC_LOAD) != 0) {
			refreshImage();
		}

		if ((flags & RELOAD_IMAGE) != 0) {
			synchronized (this) {
				flags = flags | RELOAD_IMAGE;
				flags = flags ^ RELOAD_IMAGE;
				setFlags(flags);
			}
			setPropertiesFromAttributes();
		}
	}

	private void refreshImage() {
		synchronized (this) {
			// Marks the image as loading and clears SYNC_LOAD, WIDTH and HEIGHT. The old image and
			// size are dropped before reloading.
			flags = flags | IMAGE | SYNC_LOAD | (WIDTH | HEIGHT);
			flags = flags ^ (SYNC_LOAD | WIDTH | HEIGHT);
			setFlags(flags);
			setRawImage(null);
			setHeight(0);
			setWidth(0);
		}
		try {
			loadImage();
			updateSize();
		}
		finally {
			synchronized (this) {
				flags = flags | IMAGE;
				flags = flags ^ IMAGE;
				setFlags(flags);
			}
		}
	}

	public void setLoadsSynchronously(boolean newValue) {
		super.setLoadsSynchronously(newValue);
		flags = readFlags();
	}

	public void setParent(View parent) {
		super.setParent(parent);
		flags = readFlags();
	}

	/**
	 * Super may change state, so the local copy is reread.
	 */
	protected void setPropertiesFromAttributes() {
		super.setPropertiesFromAttributes();
		flags = readFlags();
	}

	public void setSize(float width, float height) {

		checkPendingUpdates();

		if (getImage() == null) {
			// No image, resize the alt text view if it exists.
			View altView = getAltView();
			if (altView != null) {
				// The insets and the icon width are taken into account.
				altView.setSize(Math.max(0, width - (getShortField(leftInsetField) + 
						getShortField(rightInsetField) + 38)), Math.max(0, height - (getShortField(topInsetField) + getShortField(bottomInsetField))));
			}

		}
	}

	private float getAltSpan(int axis) {
		if (getImage() == null) {
			View altView = getAltView();
			if (altView != null) {
				return altView.getPreferredSpan(axis);
			}
		}
		return 0;
	}

	private boolean hasPixels(Image image) {
		Object[] args = new Object[] { image };
		return ((Boolean) FieldAccessUtil.invokeMethodForResult(this, hasPixelsMethod, args)).booleanValue();
	}

	private int getIntAttr(HTML.Attribute name, int deflt) {
		Object[] args = new Object[] { name, new Integer(deflt) };
		return ((Integer) FieldAccessUtil.invokeMethodForResult(this, getIntAttrMethod, args)).intValue();
	}

	private void loadImage() {

		// Use the default loader unless a custom decoder is present
		if (decoder == null) {
			FieldAccessUtil.invokeMethodQuietly(this, loadImageMethod, null);
		}
		else {
		
				//ensure that only one attempt to load the embedded image is made...
				if (decodedImage == null && loadAttempts < 1) {
					decodedImage = decoder.decodeImage(getImageURL());
					loadAttempts += 1;
				}

			if (loadAttempts == 1 && decodedImage == null) {
				jiLogManager.logText(this.logSource, loadAttempts+" attempts to load image failed:  "+getImageURL());
			}
		}

	}

	public Image getImage() {
		if (decoder == null ) {
			return super.getImage();
		}	
		else {
			if (jiLogManager.isTrace(30)) {
				jiLogManager.logText(this.logSource, "Get image using custom image decoder");
			}
			// Each call goes through loadImage, but only the first call decodes.
			loadImage();
			return decodedImage;
		}

	}

	private void updateSize() {

		// Use the default method unless custom rendering or a custom decoder is in use
		if (isDefaultRendering() && decoder == null ) {
			FieldAccessUtil.invokeMethodQuietly(this, updateImageSizeMethod, null);
		}
		else {
			int newWidth = 0;
			int newHeight = 0;
			int newWidthFlag = 0;
			int newHeightFlag = 0;

			Image image = getImage();

			getElement().getAttributes();
			// A missing or non-positive attribute reads as -1. explicitWidth and explicitHeight
			// are only ever raised, never reset here.
			int width = getIntAttr(HTML.Attribute.WIDTH, -1);

			if (width > 0) {
				explicitWidth = width;
				newWidthFlag = WIDTH;
			}

			int height = getIntAttr(HTML.Attribute.HEIGHT, -1);
			if (height > 0) {
				explicitHeight = height;
				newHeightFlag = HEIGHT;
			}

			// With no explicit width and a zero field, this stores -1 until the image size is
			// known.
			if ((newWidthFlag & WIDTH) == WIDTH || getIntField(widthField) == 0) {
				// Width not determined yet, set it to the specified size (may
				// be
				// -1 if no size was specified).
				newWidth = width;
				setWidth(width);
			}
			if ((newHeightFlag & HEIGHT) == HEIGHT || getIntField(heightField) == 0) {
				// Height not determined yet, set it to the specified size (may
				// be
				// -1 if no size was specified).
				newHeight = height;
				setHeight(height);
			}

			if (image != null) {
				// If the width/height is specified, use the new value,
				// otherwise get the value from the image.
				if (width <= 0) {
					newWidth = image.getWidth(getObserverField(imageObserverField));
					// An image width that is not yet known falls back to 38 pixels.
					if (newWidth <= 0) {
						// Default Size to 38, if Unknown
						newWidth = 38;
					}
				}
				if (height <= 0) {
					newHeight = image.getHeight(getObserverField(imageObserverField));
					if (newHeight <= 0) {
						// Default Size to 38, if Unknown
						newHeight = 38;
					}
				}
				boolean invalidateImage = false;
				if (((newWidthFlag | newHeightFlag) & WIDTH_OR_HEIGHT) != 0) {
					// Prepare at the explicit size when one is given, otherwise at the image's own
					// size.
					Toolkit.getDefaultToolkit().prepareImage(image, newWidth, newHeight,
							getObserverField(imageObserverField));
				}
				else {
					Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, getObserverField(imageObserverField));
				}

				synchronized (this) {
					if (getImage() != null) {
						// Set the width, height if they have been
						// specified or are not known yet.
						if ((newWidthFlag & WIDTH) == WIDTH || getIntField(widthField) <= 0) {
							setWidth(newWidth);
						}
						if ((newHeightFlag & HEIGHT) == HEIGHT || getIntField(heightField) <= 0) {
							setHeight(newHeight);
						}
					}
					else {
						// Image gone, set invalidateImage to true and
						// update height/width only if specified.
						invalidateImage = true;
						if ((newWidthFlag & WIDTH) == WIDTH) {
							setWidth(newWidth);
						}
						if ((newHeightFlag & HEIGHT) == HEIGHT) {
							setHeight(newHeight);
						}
					}
					// Record which dimensions were explicit and clear the loading bit.
					flags |= (newWidthFlag | newHeightFlag);
					flags = flags | IMAGE;
					flags = flags ^ IMAGE;
					setFlags(flags);
				}

				if (invalidateImage) {
					updateAltTextView();
				}

				// Apply the scale factor if no width and height is specified.
				if (explicitWidth <= 0 && explicitHeight <= 0) {
					setWidth((int) (getIntField(widthField) * getScale()));
					setHeight((int) (getIntField(heightField) * getScale()));
				}					
			}
			else {

				//get the actual width * scaleFactor in order to apply it to the width or height.
				if (explicitWidth <= 0 && explicitHeight <= 0) {
					setWidth((int) (getIntField(widthField) * getScale()));
					setHeight((int) (getIntField(heightField) * getScale()));
				}
				// The 38-pixel default is applied after scaling, so it is never scaled.
				if (getIntField(widthField) <= 0) {
					setWidth(38);
				}
				if (getIntField(heightField) <= 0) {
					setHeight(38);
				}
				updateAltTextView();
			}

		}
	}

	/**
	 * With no alt text the previous alt view is kept.
	 */
	private void updateAltTextView() {
		String text = getAltText();
		if (text != null) {
			View newView = new ImageLabelView(getElement(), text);
			synchronized (this) {
				this.altView = newView;
			}
		}
	}

	private View getAltView() {

		View returnValue;

		synchronized (this) {
			returnValue = altView;
		}

		// Make sure the parent of the
		// ImageLabelView is the parent of the
		// ImageView.
		if (returnValue != null) {
			// The parent is attached lazily, on first use after the view is created.
			if (returnValue.getParent() == null) {
				returnValue.setParent(getParent());
			}
		}

		return returnValue;

	}

	/**
	 * Paints alt text with offsets relative to its own characters, not to the document.
	 */
	private class ImageLabelView extends InlineView {

		private Segment text;

		ImageLabelView(Element e, String text) {
			super(e);
			setText(text);
		}

		public void setText(String text) {
			// The Segment is built once and reused by getText.
			this.text = new Segment(text.toCharArray(), 0, text.length());
		}

		public void paint(Graphics g, Shape a) {
			GlyphPainter painter = getGlyphPainter();
			if (painter != null) {
				g.setColor(getForeground());
				painter.paint(this, g, a, getStartOffset(), getEndOffset());
			}
		}

		/**
		 * Returns the same Segment each time with its offset and count moved, so an earlier result
		 * changes after a later call.
		 */
		public javax.swing.text.Segment getText(int p0, int p1) {
			if (p0 < 0 || p1 > text.array.length) {
				// Offsets outside the alt text mean the view is stale.
				throw new RuntimeException("ImageLabelView: Stale view");
			}
			// Can not use SegmentCache, as GlyphPainter may hold onto
			// the returned Segment!
			text.offset = p0;
			text.count = p1 - p0;
			return text;
		}

		public int getStartOffset() {
			return 0;
		}

		public int getEndOffset() {
			return text.array.length;
		}

		/**
		 * The alt text is never split across lines.
		 */
		public View breakView(int axis, int p0, float pos, float len) {
			return this;
		}

	}

	private void setFlags(int value) {
		setIntField(stateField, value);
	}

	private int readFlags() {
		return getIntField(stateField);
	}

	private void setHeight(int height) {
		setIntField(heightField, height);
	}

	private void setWidth(int width) {
		setIntField(widthField, width);
	}

	/**
	 * <p>
	 * Gets the underlying page format (i.e. from displayed pages, allows clipping past margins when printing)
	 * </p>
	 * 
	 * @return Returns the pageFormat.
	 */
	protected PageFormat getPageFormat() {

		PageFormat returnValue = null;

		if (getDocumentViewFactory() instanceof PageFormatProvider) {
			returnValue = ((PageFormatProvider) getDocumentViewFactory()).getPageFormat();
		}

		return returnValue;
	}

	/**
	 * <p>
	 * Gets the document view factory for this view (i.e. the factory that was originally used to create it)
	 * </p>
	 * 
	 * @return The document factory.
	 */
	protected ViewFactory getDocumentViewFactory() {
		return PageLayoutUtil.getRootViewFactory(this);

	}

	/**
	 * @return Returns the defaultRendering.
	 */
	public boolean isDefaultRendering() {
		return defaultRendering;
	}

	/**
	 * @param defaultRendering
	 *            The defaultRendering to set.
	 */
	public void setDefaultRendering(boolean defaultRendering) {
		this.defaultRendering = defaultRendering;
	}

	public void setRawImage(Image srcImage) {
		FieldAccessUtil.setFieldValue(this, imageField, srcImage);
	}

	/**
	 * The field must hold an Integer, and getShortField needs a Short, since the insets are short
	 * fields.
	 */
	public int getIntField(Field f) {
		return ((Integer) FieldAccessUtil.getFieldValue(this, f)).intValue();
	}

	public void setIntField(Field f, int value) {
		FieldAccessUtil.setFieldValue(this, f, new Integer(value));
	}

	public void setRectField(Field f, Rectangle bounds) {
		FieldAccessUtil.setFieldValue(this, f, bounds);
	}

	public short getShortField(Field f) {
		return ((Short) FieldAccessUtil.getFieldValue(this, f)).shortValue();
	}

	public ImageObserver getObserverField(Field f) {
		return (ImageObserver) FieldAccessUtil.getFieldValue(this, f);
	}

}
