/*
 * Lays out and paints an HTML paragraph for paged output, pushing rows down where the page layout
 * asks for a shift. Styles come from the document's StyleSheet each time the view gets a parent:
 * box insets, text alignment and two flag styles that can fix the width. A parent sets originY
 * through setOffset. The vertical layout then stacks the rows, asks PageLayoutUtil how far each
 * row must move, and adds the sum to the height reported by the next requirements call. Each row
 * is a PagedRowView that reads this paragraph's justification and gives its PageOffsetView
 * children their absolute vertical position.
 */
package lorvarix.filter.email.pageable;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.ParagraphView;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * A ParagraphView that shifts its rows by the page layout offsets.
 */
@SuppressWarnings({
        "PMD.AvoidAccessibilityAlteration",
        "PMD.AvoidReassigningParameters",
        "PMD.ExcessiveParameterList",
        "PMD.AvoidReassigningLoopVariables",
        "PMD.NPathComplexity",
        "PMD.CyclomaticComplexity",
        "PMD.SystemPrintln",
        "PMD.GodClass",
        "PMD.DataflowAnomalyAnalysis"
})
public class PagedParagraphView extends ParagraphView implements PageOffsetView {
    // One Rectangle reused by every paint call: each child gets the same instance, and it is
    // overwritten before the next child is painted.
    protected Rectangle childBounds = new Rectangle();

    // my own copy of the justification so i don't have to call
    // super or set it - its private.
    private int justification; //NOPMD - Needs to be private.

    // Cached view attributes from the StyleSheet; filled by setPropertiesFromAttributes or lazily
    // by getAttributes.
    private AttributeSet attributes;
    private StyleSheet.BoxPainter boxPainter;

    // Flag styles read from the WIDTH and HEIGHT properties, handed to SpanUtil when the
    // horizontal requirements are worked out.
    private CssStyles.FlagStyle leftBorder, rightBorder;

    // Vertical position of this paragraph on the page as set by the parent; the base for page
    // shifts, child offsets and the height cap in setSize.
    protected int originY;
    // Shift added so far during one layoutMajorAxis pass; each later row inherits it.
    protected int runningOffset;
    // Total shift found by the last vertical layout, added to every major axis requirement so the
    // parent reserves room for the pushed rows.
    protected int totalExtra;

    public void setOffset(int offset) {
        this.originY = offset;
    }

    public int getOriginY() {
        return originY;
    }

    public PagedParagraphView(Element elem) {
        super(elem);
    }

    //we override setJustification so we can capture and set our own (private) justification.
    @Override //NOPMD
    public void setJustification(int justification) {
        super.setJustification(justification);
        // Kept in step with the superclass so PagedRowView.getAlignment sees the same value.
        this.justification = justification;
    }

    /*
     * Called to set the properties of the View on change of
     * attributes and also to set the alignment for the rows
     */
    @Override //NOPMD
    protected void setPropertiesFromAttributes() {
        StyleSheet sheet = getStyleSheet2();
        attributes = sheet.getViewAttributes(this);
        boxPainter = sheet.getBoxPainter(attributes);
        if (attributes != null) {
            super.setPropertiesFromAttributes();
            // Insets come from the CSS box painter (margins, borders, padding), not from the plain
            // paragraph attributes set by the superclass call.
            setInsets((short) boxPainter.getInset(TOP, this),
                    (short) boxPainter.getInset(LEFT, this),
                    (short) boxPainter.getInset(BOTTOM, this),
                    (short) boxPainter.getInset(RIGHT, this));

            // Only the four CSS keywords are mapped; any other text-align value leaves the
            // justification already in place.
            Object o = attributes.getAttribute(CSS.Attribute.TEXT_ALIGN);
            if (o != null) {
                String align = o.toString();
                if (align.equals("left")) {
                    setJustification(StyleConstants.ALIGN_LEFT);
                } else if (align.equals("center")) {
                    setJustification(StyleConstants.ALIGN_CENTER);
                } else if (align.equals("right")) {
                    setJustification(StyleConstants.ALIGN_RIGHT);
                } else if (align.equals("justify")) {
                    setJustification(StyleConstants.ALIGN_JUSTIFIED);
                }
            }
            leftBorder = (CssStyles.FlagStyle) attributes.getAttribute(CssStyles.CssProperty.WIDTH);
            rightBorder = (CssStyles.FlagStyle) attributes.getAttribute(CssStyles.CssProperty.HEIGHT);
        }
    }

    @Override //NOPMD - I want the java doc.
    public void layoutChanged(int axis) {
        super.layoutChanged(axis);
    }


    @Override //NOPMD
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
    }

    // Splits the vertical space among the rows like a box layout, then moves rows down by page
    // shifts.
    @Override //NOPMD
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        long totalPreferred = 0;

        int numberOfViews = getViewCount();

        for (int i = 0; i < numberOfViews; i++) {
            // First pass records each row's preferred height and their sum, kept as long so large
            // sums don't overflow.
            spans[i] = (int) getView(i).getPreferredSpan(axis);
            totalPreferred += spans[i];
        }
        // compute the difference between the target span and the sum of
        // all views' preferred spans
        long targetSpanRemaining = targetSpan - totalPreferred;
        int[] diffs = null;
        float factor = 0;
        if (targetSpanRemaining != 0) {
            long totalDiffs = 0;
            diffs = new int[numberOfViews];
            for (int i = 0; i < numberOfViews; i++) {
                View view = getView(i);
                // When shrinking, each row can lose down to its minimum, and totalDiffs collects
                // the minimums; when growing it collects the maximums.
                if (targetSpanRemaining < 0) {
                    int min = (int) view.getMinimumSpan(axis);
                    // how much the span can be decreased
                    diffs[i] = spans[i] - min;
                    totalDiffs += min;
                } else {
                    int max = (int) view.getMaximumSpan(axis);
                    // how much the span can be increased
                    diffs[i] = max - spans[i];
                    totalDiffs += max;
                }
            }
            // a positive remainder expands the views, a negative one
            // compresses them
            // factor's range is 1 to -1
            factor = (float) targetSpanRemaining / (float) Math.abs(totalDiffs - totalPreferred);
            factor = Math.max(Math.min(factor, 1.0f), -1.0f);
        }
        int offset = 0;

        for (int i = 0; i < numberOfViews; i++) {
            offsets[i] = offset;

            if (targetSpanRemaining != 0) {
                float jitter = factor * diffs[i];
                spans[i] += Math.round(jitter);
            }
            // Offsets add up in long and are capped at Integer.MAX_VALUE so a huge span can't wrap
            // negative.
            offset = (int) Math.min((long) offset + (long) spans[i], Integer.MAX_VALUE);
        }

        // shift the views by the page layout adjustments
        int previousTotalExtra = totalExtra;
        runningOffset = 0;
        totalExtra = 0;

        int adjustment = 0;

        for (int i = 0; i < numberOfViews; i++) {
            View view = getView(i);
            int viewAdjustment = 0;
            short topInset = getTopInset();
            if (i == 0) {
                // The first row is measured with the top inset added to its span, while later rows
                // add the inset to the origin instead.
                viewAdjustment = PageLayoutUtil.computeShiftForView(originY, runningOffset, offsets[i], spans[i] + topInset, this);
            } else {
                viewAdjustment = PageLayoutUtil.computeShiftForView(originY + topInset, runningOffset, offsets[i], spans[i], this);
            }

            // A positive shift moves this row and, through runningOffset, every row after it.
            // Example: shifts 0, 30, 0 put the second and third rows both 30 lower.
            if (viewAdjustment > 0) {
                totalExtra += viewAdjustment;
                runningOffset += viewAdjustment;
                offsets[i] += runningOffset;
                // Tells the parent this row's height request changed, so the enlarged size is
                // picked up.
                preferenceChanged(view, false, true);
            } else {
                offsets[i] += runningOffset;
            }
            if (view instanceof PageOffsetView) {
                PageOffsetView pageOffsetView = (PageOffsetView) view;
                // Children that track page position get their absolute offset: this paragraph's
                // origin plus the shifted offset.
                pageOffsetView.setOffset(getOriginY() + offsets[i]);
            }
        }
    }

    @Override //NOPMD - I want it to look like the super.
    public AttributeSet getAttributes() {
        // Loads the attributes on first request if setPropertiesFromAttributes has not run yet.
        if (attributes == null) {
            attributes = getStyleSheet2().getViewAttributes(this);
        }

        return attributes;
    }

    /**
     * @param axis     the axis to calculate major axis requirements for
     * @param requests the SizeRequirements to fill in
     * @return the filled in SizeRequirements
     */
    @Override
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements requests) {
        // Sums every row's minimum, preferred and maximum heights as floats, then adds the shift
        // total from the last layout pass.
        float min = 0;
        float pref = 0;
        float max = 0;

        int numberOfViews = getViewCount();

        for (int i = 0; i < numberOfViews; i++) {
            View view = getView(i);
            min += view.getMinimumSpan(axis);
            pref += view.getPreferredSpan(axis);
            max += view.getMaximumSpan(axis);
        }

        if (requests == null) {
            requests = new SizeRequirements();
        }
        requests.alignment = 0.5f;
        requests.minimum = (int) min + totalExtra;
        requests.preferred = (int) pref + totalExtra;
        requests.maximum = (int) max + totalExtra;

        return requests;
    }

    /**
     * @param graphics the graphics context
     * @param shape    the shape
     */
    @Override
    public void paint(Graphics graphics, Shape shape) {
        // bounds of the allocation
        Rectangle rec = (shape instanceof Rectangle) ? (Rectangle) shape : shape.getBounds();

        // Children are placed from the allocation's corner plus the left and top insets, then
        // offset by their stored layout positions.
        int numberOfViews = getViewCount();

        int painterLeftX = rec.x + getLeftInset();
        int painterTopY = rec.y + getTopInset();

        Rectangle clip = graphics.getClipBounds();

        for (int i = 0; i < numberOfViews; i++) {
            childBounds.x = painterLeftX + getOffset(X_AXIS, i);
            childBounds.y = painterTopY + getOffset(Y_AXIS, i);

            childBounds.width = getSpan(X_AXIS, i);
            childBounds.height = getSpan(Y_AXIS, i);

            int x1 = childBounds.x;
            int x2 = x1 + childBounds.width;
            int y1 = childBounds.y;
            int y2 = y1 + childBounds.height;
            int xA = clip.x;
            int xB = xA + clip.width;
            int yA = clip.y;
            int yB = yA + clip.height;
            // Paints a child only when its box overlaps the clip; edges count as inclusive, so a
            // row ending at y 120 is still painted for a clip starting at 120.
            if ((x2 >= xA) && (y2 >= yA) && (xB >= x1) && (yB >= y1))
            {
                paintChild(graphics, childBounds, i);
            }
        }
    }

    /**
     * @param graphics the graphics context
     * @param bounds   the bounds for boxView
     * @param i        the index of the child to paint.
     */
    @Override
    protected void paintChild(Graphics graphics, Rectangle bounds, int i) {
        View child = getView(i);

        // pass on to the child
        child.paint(graphics, bounds);
    }

    // Rows are PagedRowView instances so they use this paragraph's justification and page offsets.
    @Override //NOPMD - I want the java doc.
    protected View createRow() {
        return new PagedRowView(getElement());
    }

    @Override
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements requests) {
        if (requests == null) {
            requests = new SizeRequirements();
        }
        // Starts from the layout pool's sizes, with maximum left open and preferred never below
        // minimum.
        float pref = layoutPool.getPreferredSpan(axis);
        requests.minimum = (int) layoutPool.getMinimumSpan(axis);
        requests.preferred = Math.max(requests.minimum, (int) pref);
        requests.maximum = Integer.MAX_VALUE;
        requests.alignment = 0.5f;
        // SpanUtil decides from the two flag styles whether the span is fixed; if not, the minimum
        // widens to fit the longest word or the widest child minimum.
        if (!SpanUtil.spanSetFromAttributes(axis, requests, leftBorder, rightBorder)) {
            // no span from the attributes: make room for the widest child
            float min = 0;
            int n = getLayoutViewCount();
            for (int i = 0; i < n; i++) {
                View v = getLayoutView(i);
                if (v instanceof WordBreakView) {
                    min = Math.max(((WordBreakView) v).getLongestWordSpan(), min);
                } else {
                    min = Math.max(v.getMinimumSpan(axis), min);
                }
            }
            requests.minimum = Math.max(requests.minimum, (int) min);
            requests.preferred = Math.max(requests.minimum, requests.preferred);
            requests.maximum = Math.max(requests.preferred, requests.maximum);
        } else {
            // the span from the attributes excludes the insets
            int insets = (axis == X_AXIS) ? getLeftInset() + getRightInset() : getTopInset() + getBottomInset();
            requests.minimum -= insets;
            requests.preferred -= insets;
            requests.maximum -= insets;
        }
        return requests;
    }

    // our version of the baseline-layout box.
    class PagedRowView extends PageBoxView {
        PagedRowView(Element elem) {
            super(elem, X_AXIS);
        }

        // avoid the "children" array.
        @Override
        protected void loadChildren(ViewFactory f) {
            // do nothing
        }

        @Override
        public AttributeSet getAttributes() {
            // Rows share the paragraph's attributes; a detached row has none.
            View p = getParent();
            return (p != null) ? p.getAttributes() : null;
        }

        @Override
        public float getAlignment(int axis) {
            // Only the horizontal axis follows the justification: left 0, right 1, center and
            // justified 0.5; any other value falls back to the superclass.
            if (axis == X_AXIS) {
                switch (justification) {
                    case StyleConstants.ALIGN_LEFT:
                        return 0;
                    case StyleConstants.ALIGN_RIGHT:
                        return 1;
                    case StyleConstants.ALIGN_CENTER:
                    case StyleConstants.ALIGN_JUSTIFIED:
                        return 0.5f;
                    default:
                    	break;
                }
            }
            return super.getAlignment(axis);
        }


        @Override //NOPMD - need it for the java doc
        protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
            super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        }

        // leaf children get the full height and y of the row
        @Override
        public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
            View childView = getViewAtPosition(pos, a.getBounds());
            // For a leaf child or no child, the caret box keeps the x and width from the
            // superclass but takes the row's y and full height.
            if ((childView == null) || (childView.getElement().isLeaf())) {
                Rectangle r = a.getBounds();
                int height = r.height;
                int y = r.y;
                r = super.modelToView(pos, a, b).getBounds();
                r.height = height;
                r.y = y;
                return r;
            }
            return super.modelToView(pos, a, b);
        }

        @Override
        public int getStartOffset() {
            // A row's range is the smallest start and largest end among its children; an empty row
            // reports Integer.MAX_VALUE and 0.
            int offs = Integer.MAX_VALUE;

            int n = getViewCount();

            for (int i = 0; i < n; i++) {
                View v = getView(i);
                offs = Math.min(offs, v.getStartOffset());
            }
            return offs;
        }

        @Override
        public int getEndOffset() {
            int offs = 0;

            int n = getViewCount();

            for (int i = 0; i < n; i++) {
                View v = getView(i);
                offs = Math.max(offs, v.getEndOffset());
            }
            return offs;
        }

        @Override
        protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
            baselineLayout(targetSpan, axis, offsets, spans);
        }

        @Override
        protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
            return baselineRequirements(axis, r);
        }

        @Override
        protected int getViewIndexAtPosition(int pos) {
            if ((pos >= getStartOffset()) && (pos < getEndOffset())) {
                // Searches from the last child so, where ranges touch, the later view wins;
                // returns -1 when pos is outside the row.
                for (int counter = getViewCount() - 1; counter >= 0; counter--) {
                    View v = getView(counter);
                    if ((pos >= v.getStartOffset()) &&
                            (pos < v.getEndOffset())) {
                        return counter;
                    }
                }
            }
            return -1;
        }

        // the first row gets the paragraph's first line indent
        @Override
        protected short getLeftInset() {
            int offset = 0;
            View parent = null;

            // Only the first row of the paragraph gets firstLineIndent added to its left inset.
            if (((parent = getParent()) != null) &&
                    (this == parent.getView(0))) {
                offset = firstLineIndent;
            }

            return (short) (super.getLeftInset() + offset);
        }

        @Override
        protected short getBottomInset() {
            return super.getBottomInset();
        }
    }
    // an invisible paragraph takes no space

    @Override
    public float getPreferredSpan(int axis) {
        // An invisible paragraph reports zero for the preferred, minimum and maximum spans, so it
        // takes no room in the layout.
        if (!isVisible()) {
            return 0.0f;
        }
        return super.getPreferredSpan(axis);
    }

    @Override
    public float getMinimumSpan(int axis) {
        if (!isVisible()) {
            return 0.0f;
        }
        return super.getMinimumSpan(axis);
    }

    @Override
    public float getMaximumSpan(int axis) {
        if (!isVisible()) {
            return 0.0f;
        }
        return super.getMaximumSpan(axis);
    }

    protected StyleSheet getStyleSheet2() {
        // Assumes the document is an HTMLDocument; any other document type fails the cast.
        final HTMLDocument doc = (HTMLDocument) getDocument();
        return doc.getStyleSheet();
    }

    @Override
    public boolean isVisible() {
        // Any visible layout view except the last makes the paragraph visible at once.
        int n = getLayoutViewCount() - 1;
        for (int i = 0; i < n; i++) {
            if (getLayoutView(i).isVisible()) {
                return true;
            }
        }

        // a last layout view holding a single character
        // makes the paragraph invisible
        if (n > 0) {
            View v = getLayoutView(n);
            if ((v.getEndOffset() - v.getStartOffset()) == 1) {
                return false;
            }
        }

        // bounds check
        if (getStartOffset() == getDocument().getLength()) {
            boolean editable = false;
            final Container container = getContainer();
            if (container instanceof JTextComponent) {
                editable = ((JTextComponent) container).isEditable();
            }
            if (!editable) {
                return false;
            }
        }
        return true;
    }

    // load the styles as soon as the view has a parent
    @Override
    public void setParent(View parent) {
        super.setParent(parent);
        if (parent != null) {
            // Attributes depend on the view's place in the tree, so they are reloaded each time a
            // parent is attached.
            setPropertiesFromAttributes();
        }

    }

    /** {@inheritDoc} */
    @Override
    public void setSize(float width, float height) {
        // Height is capped at the room left on the page below originY. Example: imageable height
        // 700, originY 500, requested 260 with insets 10 and 10 gives 240, cut to 200.
        int maxHeight = Math.abs((int) (PageLayoutUtil.getPageFormat(this).getImageableHeight() - originY));
        int heightNow = (int) (height - getTopInset() - getBottomInset());
        if (heightNow > maxHeight) {
            heightNow = maxHeight;
        }
        // Width and height both exclude the insets and never go below zero.
        layout(Math.max(0, (int) (width - getLeftInset() - getRightInset())),
            Math.max(0, heightNow));
    }
}
