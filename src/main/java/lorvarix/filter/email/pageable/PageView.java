/*
 * Lays out child views vertically so that none straddles a page boundary. A child that would cross
 * the end of a page, or that asks for a break before it, is pushed to the start of the next page.
 * pageOffset, set by the parent through setOffset, is this view's absolute vertical position and
 * anchors the page arithmetic. The total push is added to the height requirements, and a change in
 * it triggers a new layout so that size and positions settle together.
 */
package lorvarix.filter.email.pageable;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.print.PageFormat;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

public class PageView extends BoxView2 implements PageOffsetView, PageBreakable {

    private final boolean pageBreakDisabled = false;
    private int pageOffset;
    protected int breakShift;
    protected int accumulatedShift;
    private boolean breakBefore;
    private boolean breakAfter;

    public void setOffset(int offset) {
        this.pageOffset = offset;
    }

    @Override
    public int getPageOffset() {
        return pageOffset;
    }

    public PageView(Element element, int axis) {
        super(element, axis);
    }

    public PageView(Element element) {
        super(element, View.Y_AXIS);
    }

    @Override
    public void paint(Graphics g, Shape allocation) {

        super.paint(g, allocation);
    }

    @Override
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
        // Table cells keep their computed width. Every other child is clamped to the imageable
        // width so it cannot run past the right edge.
        if (!(this instanceof PageBreakBoxView.CellView)) {
            int width = (int) ((PageFormatProvider) PageLayoutUtil.getRootViewFactory(this)).getPageFormat().getImageableWidth();
            for (int i = 0; i < spans.length; i++) {
                if (spans[i] > width) {
                    spans[i] = width;
                }
            }
        }
    }

    /**
     * Shifts children that would cross a page boundary, or that request a
     * page break before them, to the start of the next page.
     */
    @Override
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        int n = getViewCount();
        int oldShift = accumulatedShift;
        breakShift = 0;
        accumulatedShift = 0;
        int currentTargetPage;
        PageFormat pf = PageLayoutUtil.getPageFormat(this);

        // Page numbers start at 1. For example, pageOffset 0 is page 1, and pageOffset 700 with
        // imageable height 648 is page 2.
        currentTargetPage = (int) ((double) pageOffset / pf.getImageableHeight() + 1);
        // A page boundary is k times the imageable height plus k gaps. With height 792 and
        // imageable height 648, the gap is 144 and the first boundary falls at 792.
        final int pageGap = (int) (pf.getHeight() - pf.getImageableHeight());
        final int pageBreakGap = (int) (pf.getHeight() - pf.getImageableHeight()) * (currentTargetPage - 1);
        // Running sum of the earlier children's spans, which is the child's position before any
        // break shift.
        int pageGapPixels = 0;
        String tab = "" + getClass().getName() + ":";
        for (int i = 0; i < n; i++) {
            currentTargetPage = (int) ((double) pageOffset / pf.getImageableHeight() + 1);
            final int currentPageGapPixels = (int) (pf.getHeight() - pf.getImageableHeight()) * (currentTargetPage - 1);

            View v = getView(i);
            if (v instanceof PageOffsetView) {
                PageOffsetView pwv = (PageOffsetView) v;
                pwv.layoutChanged(View.Y_AXIS);
            }

            int pageOffsetValue = breakShift + getPageOffset() + pageGapPixels;
            if (v instanceof PageBreakable) {
                PageBreakable p = (PageBreakable) v;

                if (p.isBreakBefore()) {
                    // Advances to the page boundary at or beyond the child's start. A child
                    // already exactly on a boundary gets a shift of zero; otherwise a start of
                    // 100, for example, moves 692 to land at 792.
                    while (pageOffsetValue > currentTargetPage * (int) pf.getImageableHeight() + pageGap * currentTargetPage) {
                        currentTargetPage++;
                    }

                    int nextPageBreakBefore = currentTargetPage * (int) pf.getImageableHeight() + pageGap * currentTargetPage;

                    int shift = nextPageBreakBefore - pageOffsetValue;
                    breakShift += shift;
                    accumulatedShift += shift;
                    pageOffsetValue += shift;
                }

            }
            if (v instanceof PageOffsetView) {
                PageOffsetView pwv = (PageOffsetView) v;
                // Offsets stay relative to this view while setOffset passes the absolute position.
                // These children are never pushed as a whole; a PageView child uses that position
                // to break its own children.
                offsets[i] = breakShift + pageGapPixels;
                pwv.setOffset(getPageOffset() + offsets[i]);
            } else {
                int yStart = breakShift + getPageOffset() + pageGapPixels;
                int yEnd = yStart + spans[i];
                while (yStart >= currentTargetPage * (int) pf.getImageableHeight() + pageGap * currentTargetPage) {
                    currentTargetPage++;
                }
                int nextPageBreak = currentTargetPage * (int) pf.getImageableHeight() + pageGap * currentTargetPage;
                // For example, yStart 700 and span 150 end at 850, past the boundary at 792, so
                // the child is shifted 92 to start at 792.
                if (yEnd > nextPageBreak) {
                    int shift = nextPageBreak - yStart;
                    breakShift += shift;
                    accumulatedShift += shift;
                }
                offsets[i] = breakShift + pageGapPixels;
            }
            if (v instanceof PageBreakable) {
                PageBreakable p = (PageBreakable) v;
                if (p.isBreakAfter()) {
                }
            }
            pageGapPixels += spans[i];
        }
        if (oldShift != accumulatedShift) {
            // A changed total shift alters the height this view asks for. A new pass is therefore
            // requested until the shift stops changing.
            preferenceChanged(this, false, true);
        }
    }

    @Override
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        // The break shifts lengthen the box by exactly the space they insert, which keeps the last
        // child inside the allocation.
        if (accumulatedShift > 0) {
            SizeRequirements rr = super.calculateMajorAxisRequirements(axis, r);
            rr.minimum += accumulatedShift;
            rr.preferred += accumulatedShift;
            rr.maximum += accumulatedShift;
            return rr;
        }
        return super.calculateMajorAxisRequirements(axis, r);
    }

    @Override
    protected void applyStyles() {
        super.applyStyles();
        if (getElement() instanceof PageableHTMLDocument.PageableBlockElement) {
            PageableHTMLDocument.PageableBlockElement element = (PageableHTMLDocument.PageableBlockElement) getElement();
            AttributeSet at = element.getExtraAttributes();
            if (at != null) {
                Object pba = at.getAttribute(CssStyles.CssProperty.PAGE_BREAK_AFTER);
                if (pba != null && pba instanceof String) {
                    // Any String value containing "always" sets the flag, other String values
                    // clear it, and non-String values leave it unchanged.
                    breakAfter = pba.toString().indexOf("always") > -1;
                }
                Object pbb = at.getAttribute(CssStyles.CssProperty.PAGE_BREAK_BEFORE);
                if (pbb != null && pbb instanceof String) {
                    breakBefore = pbb.toString().indexOf("always") > -1;
                }
            }
        }

        // Refreshes this view's width and height CSS values from the style sheet.
        AttributeSet a = getStyleSheet().getViewAttributes(this);
        widthAttribute = a.getAttribute(CSS.Attribute.WIDTH);
        heightAttribute = a.getAttribute(CSS.Attribute.HEIGHT);

    }

    @Override
    public boolean isBreakAfter() {
        return breakAfter;
    }

    @Override
    public boolean isBreakBefore() {
        return breakBefore;
    }

}
