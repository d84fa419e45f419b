package lorvarix.filter.email.pageable;

import java.lang.reflect.Field;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * A table: its rows one below the other, its cells in columns. It makes the views of its rows
 * and cells (create, as the factory of its children) and gives each column the width of its
 * widest cell, or a share of the width when the cells do not fit (columnSpans).
 */
public class BaseBoxView extends BoxView implements ViewFactory {

    /** The CSS attributes of the table. */
    protected AttributeSet viewAttributes;

    /** Paints the table's background and border. */
    protected StyleSheet.BoxPainter boxPainter;

    /** The border width the table sets, or -1 for none. */
    protected int borderMode = -1;

    /** The widths of the columns, set by each layout across the rows. */
    protected int[] columnSpans = new int[0];

    /** The arrays the rows are laid out into along the major axis. */
    protected final AxisLayout axisLayout = new AxisLayout();

    /**
     * The offsets and spans of a layout along one axis.
     */
    protected static class AxisLayout {
        int[] offsets;
        int[] spans;

        public void setOffsetsAndSpans(int[] offsets, int[] spans) {
            this.offsets = offsets;
            this.spans = spans;
        }
    }

    public BaseBoxView(Element element) {
        super(element, Y_AXIS);
    }

    @Override
    public void setParent(View parent) {
        super.setParent(parent);
        if (parent != null) {
            applyCssAttributes();
        }
    }

    /**
     * Read the table's CSS attributes, box painter, insets and border.
     */
    protected void applyCssAttributes() {
        StyleSheet sheet = getCssStyleSheet();
        if (sheet == null) {
            return;
        }
        viewAttributes = sheet.getViewAttributes(this);
        boxPainter = sheet.getBoxPainter(viewAttributes);
        setInsets((short) boxPainter.getInset(TOP, this), (short) boxPainter.getInset(LEFT, this),
                (short) boxPainter.getInset(BOTTOM, this), (short) boxPainter.getInset(RIGHT, this));
        Object border = getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
        borderMode = -1;
        if (border != null) {
            try {
                borderMode = Integer.parseInt(border.toString().trim());
            } catch (NumberFormatException e) {
                borderMode = 1;
            }
        }
    }

    /**
     * The style sheet of the HTML document, or null for another document.
     */
    protected StyleSheet getCssStyleSheet() {
        Document doc = getDocument();
        return (doc instanceof HTMLDocument) ? ((HTMLDocument) doc).getStyleSheet() : null;
    }

    @Override
    public AttributeSet getAttributes() {
        return (viewAttributes != null) ? viewAttributes : super.getAttributes();
    }

    /** The rows and cells are made by the table itself. */
    @Override
    public ViewFactory getViewFactory() {
        return this;
    }

    /** A view for an element of the table's content, made by the document's factory. */
    public View create(Element element) {
        return PageLayoutUtil.getRootViewFactory(this).create(element);
    }

    /** Lay the rows out along the major axis into the layout's arrays. */
    protected void layoutAlongAxis(AxisLayout layout, int targetSpan) {
        super.layoutMajorAxis(targetSpan, getAxis(), layout.offsets, layout.spans);
    }

    /** The int value of the field of this view. */
    public int getFieldValue(Field field) {
        return ((Integer) FieldAccessUtil.getFieldValue(this, field)).intValue();
    }

    /**
     * The height is the sum of the rows' heights: a table takes no more, as its rows' minor
     * requirements (BoxView's) would let it stretch over the rest of its block.
     */
    @Override
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        r = super.calculateMajorAxisRequirements(axis, r);
        r.maximum = r.preferred;
        return r;
    }

    /**
     * The width is the sum of the columns' widths.
     */
    @Override
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        SizeRequirements[] columns = columnRequirements(axis);
        SizeRequirements total = SizeRequirements.getTiledSizeRequirements(columns);
        if (r == null) {
            r = new SizeRequirements();
        }
        r.minimum = total.minimum;
        r.preferred = total.preferred;
        r.maximum = Integer.MAX_VALUE;
        r.alignment = 0.5f;
        return r;
    }

    /**
     * Sets the columns' widths across the target width, then gives every row the whole width.
     */
    @Override
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        SizeRequirements[] columns = columnRequirements(axis);
        SizeRequirements total = SizeRequirements.getTiledSizeRequirements(columns);
        int[] columnOffsets = new int[columns.length];
        int[] widths = new int[columns.length];
        SizeRequirements.calculateTiledPositions(targetSpan, total, columns, columnOffsets, widths);
        columnSpans = widths;
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
    }

    /**
     * For each column, the requirements of its widest cell.
     */
    private SizeRequirements[] columnRequirements(int axis) {
        int columnCount = 0;
        int rows = getViewCount();
        for (int i = 0; i < rows; i++) {
            columnCount = Math.max(columnCount, getView(i).getViewCount());
        }
        SizeRequirements[] columns = new SizeRequirements[columnCount];
        for (int c = 0; c < columnCount; c++) {
            columns[c] = new SizeRequirements(0, 0, 0, 0.5f);
        }
        for (int i = 0; i < rows; i++) {
            View row = getView(i);
            for (int c = 0; c < row.getViewCount(); c++) {
                View cell = row.getView(c);
                columns[c].minimum = Math.max(columns[c].minimum, (int) cell.getMinimumSpan(axis));
                columns[c].preferred = Math.max(columns[c].preferred, (int) cell.getPreferredSpan(axis));
                columns[c].maximum = Math.max(columns[c].maximum, (int) Math.min(cell.getMaximumSpan(axis), Integer.MAX_VALUE));
            }
        }
        return columns;
    }
}
