/*
 * Helps paginate Swing views. It finds the root view's factory, which supplies the PageFormat, and
 * works out how far a view must move down so that it does not cross the end of a page.
 */
package lorvarix.filter.email.pageable;

import java.awt.print.PageFormat;

import javax.swing.text.View;
import javax.swing.text.ViewFactory;

public class PageLayoutUtil {

	public static ViewFactory getRootViewFactory(View v) {

		View p = v;
		// Climbs to the topmost view; that view's factory is returned.
		while (p.getParent() != null) {
			p = p.getParent();
		}

		return p.getViewFactory();
	}

	public static int computeShiftForView(final int adjustment,
			final int offset,
			final int axisOffset,
			final int span,
			final View v) {

		PageFormat pageFormat = null;

		// Prefers the view's own factory when it can supply a format. Otherwise it casts the root
		// factory, which throws if that factory is not a PageFormatProvider.
		if (v.getViewFactory() instanceof PageFormatProvider) {
			pageFormat = ((PageFormatProvider) v.getViewFactory())
					.getPageFormat();
		} else {
			pageFormat = ((PageFormatProvider) getRootViewFactory(v))
					.getPageFormat();
		}
		return computePageShift(adjustment, offset, axisOffset, span,
				pageFormat);

	}

	public static int computePageShift(final int adjustment,
			final int offset,
			final int axisOffset,
			final int span,
			final PageFormat pageFormat) {
		int currentPage = 1;
		final double height = pageFormat.getImageableHeight();
		final double totalHeight = pageFormat.getHeight();
		final double pageBreak = totalHeight - height;
		// ---------- pagination logic. ----------- //
		int pageShift = 0;

		// Find the page on which the view starts.
		final int p0 = offset + adjustment + axisOffset;
		// Positions run continuously, with each page taking getHeight. The loop finds the page
		// that p0 falls on.
		for (; p0 > (currentPage * totalHeight); currentPage++) {
			pageShift = (int) pageBreak * currentPage;
		}

		final int gapEnd = (int) (currentPage * height) + pageShift
				+ ((int) pageBreak);

		final int p1 = offset + adjustment + axisOffset + span;
		// Only pages after the first can have p0 placed between gapEnd minus pageBreak and gapEnd.
		final boolean inGap = (currentPage > 1)
				&& ((p0 > (gapEnd - ((int) pageBreak)))) && (p0 < gapEnd);
		if (inGap) {
			pageShift = (int) (currentPage * totalHeight) - p0;

		} else if (p1 > ((currentPage * height) + pageShift)) {
			pageShift = (int) (currentPage * totalHeight) - p0;
		} else {
			pageShift = 0;
		}

		return pageShift;
	}

	public static PageFormat getPageFormat(View v) {
		PageFormat pageFormat = null;
		if (getRootViewFactory(v) instanceof PageFormatProvider) {
			pageFormat = ((PageFormatProvider) getRootViewFactory(v))
					.getPageFormat();
			return pageFormat;
		}
		// Null when the root factory cannot supply a format.
		return null;
	}

}
