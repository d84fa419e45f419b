/*
 * Lays out the whole paged document as one vertical box whose width is the imageable width and
 * whose height is pageCount full pages. Each major-axis pass shifts child offsets down by the
 * imageable top and recomputes pageCount from the bottom of the last child. It then compares the
 * result with the previous pass: a changed layout is stored and laid out again, while an unchanged
 * one marks the ScaledPageView ancestor print-ready.
 */
package lorvarix.filter.email.pageable;

import java.awt.Insets;
import java.util.Arrays;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;
import javax.swing.text.View;

public class PageLayoutView extends PageView {

    private Insets margins;
    private int[] lastSpans = null;
    private int[] lastOffsets = null;
    private int pageCount;

    public PageLayoutView(Element element) {
        super(element);
        setPageCount(1);
    }

    /**
     * Number of pages the layout spans.
     */
    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    protected void applyStyles() {
        super.applyStyles();
    }

    @Override
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        SizeRequirements sr2 = super.calculateMajorAxisRequirements(axis, r);
        // Minimum and maximum height are fixed to whole pages, so three pages of height 792 give
        // 2376. pageCount, set in layoutMajorAxis, therefore decides the next size.
        sr2.maximum = sr2.minimum = getPageCount() * (int) ((PageFormatProvider) getViewFactory()).getPageFormat().getHeight();
        return sr2;
    }
    
    @Override
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        if (r == null) {
            r = new SizeRequirements();
        }
        r.alignment = (float) 0;
        int pageWidth = (int) ((PageFormatProvider) getViewFactory()).getPageFormat().getImageableWidth();

        r.preferred = pageWidth;
        r.minimum = pageWidth;
        r.maximum = pageWidth;

        return r;
    }


    @Override
    public void setInsets(short top, short left, short bottom, short right) {
        // Top and bottom insets are dropped because vertical placement comes from imageableY,
        // which layoutMajorAxis adds. All four insets are still kept in margins.
        super.setInsets((short) 0, left, (short) 0, right);
        margins = new Insets(top, left, bottom, right);
    }

    @Override
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {

        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = (int) (offsets[i] + ((PageFormatProvider) getViewFactory()).getPageFormat().getImageableY());
        }

        // This needs at least one child. For example, last offset 1500, span 200, imageableY 72
        // and page height 792 give (1700 + 72) / 792 ≈ 2.24, which rounds up to 3 pages.
        setPageCount((int) (Math.ceil(((double) (offsets[offsets.length - 1] + spans[spans.length - 1])
                + ((PageFormatProvider) getViewFactory()).getPageFormat().getImageableY()) / ((PageFormatProvider) getViewFactory()).getPageFormat().getHeight())));

        // an unchanged layout means it has settled and can be printed
        if (lastOffsets != null && lastSpans != null && Arrays.equals(spans, lastSpans) && Arrays.equals(offsets, lastOffsets)) {
            View v = getParent();
            // This requires a ScaledPageView somewhere above this view.
            while (!(v instanceof ScaledPageView)) {
                v = v.getParent();
            }
            if (v instanceof ScaledPageView) {
                ((ScaledPageView) v).setPrintReady(true);
            }
        } else {
            // The clones keep a snapshot, so later writes into the layout arrays cannot make the
            // next comparison match by accident.
            lastOffsets = offsets.clone();
            lastSpans = spans.clone();
            // a changed layout is laid out once more, to see whether it has settled
            preferenceChanged(this, false, true);
        }

    }

    @Override
    public void layoutChanged(int axis) {
        super.layoutChanged(axis);
    }

}
