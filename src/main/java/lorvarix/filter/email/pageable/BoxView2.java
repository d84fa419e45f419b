package lorvarix.filter.email.pageable;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * A CSS block box, as Swing's BlockView, whose style handling the pageable views extend: the
 * view's CSS attributes, box painter and insets (applyCssAttributes) and its CSS width and height
 * (applyStyles) are read again whenever the attributes change (updateCachedAttributes); after
 * each layout applyChildSizes tells the children their sizes.
 */
public class BoxView2 extends BoxView {

    /** The CSS attributes of the view. */
    protected AttributeSet viewAttributes;

    /** Paints the box's background and border. */
    protected StyleSheet.BoxPainter boxPainter;

    /** The CSS width of the box, or null. */
    protected Object widthAttribute;

    /** The CSS height of the box, or null. */
    protected Object heightAttribute;

    public BoxView2(Element element, int axis) {
        super(element, axis);
    }

    @Override
    public void setParent(View parent) {
        super.setParent(parent);
        if (parent != null) {
            updateCachedAttributes();
        }
    }

    @Override
    public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
        super.changedUpdate(changes, a, f);
        int pos = changes.getOffset();
        if (pos <= getStartOffset() && (pos + changes.getLength()) >= getEndOffset()) {
            updateCachedAttributes();
        }
    }

    /**
     * The view's position in the paged layout; a box placed by no page layout is at 0.
     */
    public int getPageOffset() {
        return 0;
    }

    /**
     * Update the values kept from the attributes.
     */
    protected void updateCachedAttributes() {
        applyCssAttributes();
        applyStyles();
    }

    /**
     * Read the view's CSS attributes and box painter, and take the insets from the painter.
     */
    protected void applyCssAttributes() {
        StyleSheet sheet = getStyleSheet();
        if (sheet == null) {
            return;
        }
        viewAttributes = sheet.getViewAttributes(this);
        boxPainter = sheet.getBoxPainter(viewAttributes);
        setInsets((short) boxPainter.getInset(TOP, this), (short) boxPainter.getInset(LEFT, this),
                (short) boxPainter.getInset(BOTTOM, this), (short) boxPainter.getInset(RIGHT, this));
    }

    /**
     * Read the CSS width and height of the box.
     */
    protected void applyStyles() {
        if (viewAttributes != null) {
            widthAttribute = viewAttributes.getAttribute(CSS.Attribute.WIDTH);
            heightAttribute = viewAttributes.getAttribute(CSS.Attribute.HEIGHT);
        }
    }

    /**
     * The style sheet of the HTML document, or null for another document.
     */
    protected StyleSheet getStyleSheet() {
        Document doc = getDocument();
        return (doc instanceof HTMLDocument) ? ((HTMLDocument) doc).getStyleSheet() : null;
    }

    /**
     * The style sheet of the document.
     */
    protected StyleSheet getPageStyleSheet() {
        return getStyleSheet();
    }

    @Override
    public AttributeSet getAttributes() {
        return (viewAttributes != null) ? viewAttributes : super.getAttributes();
    }

    /**
     * Paints the box's background and border, then the children.
     */
    @Override
    public void paint(Graphics g, Shape allocation) {
        if (boxPainter != null) {
            Rectangle r = allocation.getBounds();
            boxPainter.paint(g, r.x, r.y, r.width, r.height, this);
        }
        super.paint(g, allocation);
    }

    @Override
    protected void layout(int width, int height) {
        super.layout(width, height);
        applyChildSizes();
    }

    /**
     * Give each child the size of its allocation.
     */
    protected void applyChildSizes() {
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            getView(i).setSize(getSpan(X_AXIS, i), getSpan(Y_AXIS, i));
        }
    }
}
