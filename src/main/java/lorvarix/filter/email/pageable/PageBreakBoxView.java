package lorvarix.filter.email.pageable;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.lang.reflect.Field;

import javax.swing.SizeRequirements;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

import valritor.logging.jiLogManager;

/**
 * This is the class that does the pagination of tables. It filters the layout
 * of its rows and, if necessary, breaks them across a page. It goes through
 * the views in its view array and paginates them, adding breaks as
 * appropriate.
 */
@SuppressWarnings("rawtypes")
public class PageBreakBoxView extends BaseBoxView implements PageOffsetView,
		PageBreakable {

	/**
	 * The offset of this view within the paged representation.
	 */
	private int adjustment;
	/**
	 * The amount of offset we're using.
	 */
	private int pageOffset;

	/**
	 * The amount if extra space we have.
	 */
	private int extraSpan;

	/**
	 * The header row that is repeated after a page break.
	 */
	protected View breakRow = null;
	/**
	 * The size of the row we're dealing with.
	 */
	protected int breakRowSpan = 0;
	/**
	 * BoxView keeps its major axis in a private field, so it is read by reflection; any failure is
	 * only logged and majorAxisField then stays null.
	 */
	private static Class boxViewClass;
	private static Field majorAxisField;
	static {
		boxViewClass = BoxView.class;
		try {
			majorAxisField = boxViewClass.getDeclaredField("majorAxis");
			majorAxisField.setAccessible(true);

		} catch (Throwable e) {
			jiLogManager.handleException("", e);
		}
	}

	/**
	 * Creates a new instance of PageBreakBoxView
	 */
	public PageBreakBoxView(Element element) {
		super(element);
	}

	public int getPageOffset() {
		return this.pageOffset;
	}

	public void setPageOffset(int offset) {
		this.pageOffset = offset;
	}

	@Override
	public void setOffset(int offset) {
		this.adjustment = offset;
	}

	public int getAdjustment() {
		return this.adjustment;
	}

	private ViewFactory findPageFactory() {
		return PageLayoutUtil.getRootViewFactory(this);
	}

	@Override
	protected void layoutMajorAxis(final int targetSpan,
			final int axis,
			final int[] offsets,
			final int[] spans) {
		// Rows are first laid out as one unbroken box, without the space the last pass added for
		// page breaks; the loop below then pushes offsets down for page breaks.
		axisLayout.setOffsetsAndSpans(offsets, spans);
		layoutAlongAxis(axisLayout, targetSpan - this.extraSpan);

		final int viewCount = getViewCount();
		// The previous shift and extra space are kept so that preferenceChanged is raised only
		// when the paged layout differs from the last pass.
		final int oldOffset = getPageOffset();
		setPageOffset(0);
		final int oldExtra = this.extraSpan;

		final ViewFactory factory = findPageFactory();
		// The root view factory must be a PageFormatProvider, or this cast throws
		// ClassCastException.
		final PageFormat pageFormat = ((PageFormatProvider) factory)
				.getPageFormat();

		this.extraSpan = 0;
		View view;
		// axisOffset tracks where the row starts in the unpaged
		// representation.
		for (int axisOffset = 0, rowIndex = 0; rowIndex < viewCount; rowIndex++) {

			view = getView(rowIndex);

			// A row made of header cells is remembered so that it can be
			// repainted above a row shifted onto a new page.
			if (view instanceof PageRowView) {
				((PageRowView) view).shifted = false;
				// A row becomes a continuation when a header cell is added to it, so the last such
				// row seen is the one repeated after a break.
				if (((PageRowView) view).isContinuation()) {
					this.breakRow = (PageRowView) view;
					this.breakRowSpan = spans[rowIndex];
				}
			}
			if (view instanceof PageOffsetView) {
				((PageOffsetView) view).layoutChanged(Y_AXIS);
			}

			// How far the row has to move down to start on the next page;
			// 0 if it fits on the current page.
			final int pageShift = PageLayoutUtil.computePageShift(
					getAdjustment(), getPageOffset(), offsets[rowIndex],
					spans[rowIndex], pageFormat);
			// If this is the break row and it's not the last row then
			// compute the additional shift required to avoid splitting the
			// following row and page break it accordingly.
			int breakPageOffset = 0;
			// Only the header row with another row after it checks whether that following row
			// would be split.
			if ((view == this.breakRow) && rowIndex < viewCount - 1) {
				breakPageOffset = PageLayoutUtil
						.computePageShift(getAdjustment(), getPageOffset(),
								offsets[rowIndex + 1], spans[rowIndex + 1],
								pageFormat);
			}
			// Example: the next row needs a shift of 40 and the header row spans 25, so pageOffset
			// and extraSpan both grow by 65. The row that moves gets a free band of the header's
			// height at the top of the new page.
			if (breakPageOffset > 0) {
				// Shove the following rows down onto the next page and leave
				// room for the break row there.
				setPageOffset(breakPageOffset + this.getPageOffset());
				this.extraSpan += breakPageOffset;

				setPageOffset(spans[rowIndex] + this.getPageOffset());
				this.extraSpan += spans[rowIndex];
				offsets[rowIndex] += this.getPageOffset();
				preferenceChanged(view, false, true);
			} else if (spans[rowIndex] > pageFormat.getImageableHeight()) {
				offsets[rowIndex] += this.getPageOffset();
				if (this.getPageOffset() != oldOffset) {
					preferenceChanged(view, false, true);
				}
			}

			if (pageShift > 0) {
				if (view instanceof PageRowView) {
					((PageRowView) view).pageBreakBefore = true;
				}
				// A row that crosses the page end but fits on a page moves to the top of the next
				// page; the header row moved above, or a row taller than a page, stays where the
				// branches above put it.
				if (breakPageOffset == 0 && spans[rowIndex] <= pageFormat.getImageableHeight()) {
					setPageOffset(pageShift + this.getPageOffset());
					this.extraSpan += pageShift;
					offsets[rowIndex] += this.pageOffset;
				}
				if (this.pageOffset != oldOffset) {
					preferenceChanged(view, false, true);
				}
			} else {
				// A row that fits on its page keeps the shift gathered from earlier breaks.
				offsets[rowIndex] += this.pageOffset;
				if (this.pageOffset != oldOffset) {
					preferenceChanged(view, false, true);
				}
			}

			if (view instanceof PageOffsetView) {
				final PageOffsetView table = (PageOffsetView) view;
				// Offset-aware rows are placed at their unbroken position plus the gathered shift,
				// and are told their absolute paged position.
				offsets[rowIndex] = this.pageOffset + axisOffset;
				table.setOffset(getAdjustment() + offsets[rowIndex]);

			}
			// axisOffset sums the unshifted spans, so it never includes inserted break space.
			axisOffset += spans[rowIndex];
		}

		// Space added for breaks changes this box's height, so the parent must ask again for its
		// requirements.
		if (this.extraSpan != oldExtra) {
			preferenceChanged(this, false, true);
		}
	}

	// ------------------------------------------------------------- //

	@Override
	protected SizeRequirements calculateMajorAxisRequirements(final int axis,
			final SizeRequirements r) {
		final SizeRequirements req;
		// The space inserted for page breaks is added to all three sizes, so the table grows by
		// exactly that much. With no extra space the plain box requirements are used.
		if (this.extraSpan > 0) {
			req = super.calculateMajorAxisRequirements(axis, r);
			req.minimum += this.extraSpan;
			req.preferred += this.extraSpan;
			req.maximum += this.extraSpan;
		} else {
			req = super.calculateMajorAxisRequirements(axis, r);
		}
		return req;
	}

	@Override
	public View create(Element elem) {
		final Object o = elem.getAttributes().getAttribute(
				StyleConstants.NameAttribute);
		if (o instanceof HTML.Tag) {
			final HTML.Tag kind = (HTML.Tag) o;
			if (kind == HTML.Tag.TH) {
				return new HeaderCellView(elem);
			}
			if (kind == HTML.Tag.TD) {
				return new CellView(elem);
			}
			if (kind == HTML.Tag.TR) {
				return new PageRowView(elem);
			}
		}
		return super.create(elem);
	} // end of method create

	@Override
	public void paint(final Graphics g, final Shape allocation) {
		final Rectangle clipR = allocation.getBounds();

		setSize(clipR.width, clipR.height);
		// Box painter sides are SwingConstants values: 1 top, 2 left, 3 bottom, 4 right.
		if (super.borderMode != -1) {
			final short top = (short) super.boxPainter.getInset(TOP, this);
			final short bottom = (short) super.boxPainter.getInset(BOTTOM, this);
			if (top != getTopInset()) {
				final int delta = getTopInset() - top;
				clipR.y += delta;
				clipR.height -= delta;
			} else {
				final int delta = getBottomInset() - bottom;
				clipR.height -= delta;

			}
		}
		final int n = getViewCount();
		// the loop here paints the boxes as determined by the
		// css file.
		int py = clipR.y;
		int bottomOfPage = 0;
		PageBreakBoxView.PageRowView row = null;
		PageBreakBoxView.PageRowView nextRow = null;
		View child;
		Shape ca;
		for (int i = 0; i < n; i++) {
			child = getView(i);
			if (child instanceof PageRowView) {
				row = (PageRowView) child;

				ca = getChildAllocation(i, allocation);
				// Every child after a row must also be a PageRowView, or this cast fails.
				nextRow = (i + 1 < n) ? (PageBreakBoxView.PageRowView) getView(i + 1)
						: null;
				// When the first row itself starts on a new page, the background is painted over
				// that row only, and painting then resumes at the next row.
				if ((i == 0) && row.pageBreakBefore
						&& (nextRow != null)) {
					final Rectangle r = ca.getBounds();
					final Shape caOfNext = getChildAllocation(i + 1, allocation);
					final Rectangle r2 = caOfNext.getBounds();
					super.boxPainter.paint(g, clipR.x, r.y, clipR.width,
							r.height, this);
					py = r2.y;

				}
				// When the next row starts a new page, the background stops at the end of this row
				// and resumes at the next row. The page gap between them stays unpainted.
				if ((nextRow != null) && nextRow.pageBreakBefore) {
					final Rectangle r = ca.getBounds();
					super.boxPainter.paint(g, clipR.x, py, clipR.width,
							((r.y + r.height) - py), this);
					py = getChildAllocation(i + 1, allocation).getBounds().y;
				} else {
					int offset = (ca.getBounds().y + ca.getBounds().height);
				}
			}

		}

		// The rest of the background is painted from the last resume point to the bottom of the
		// clip. Otherwise the whole clip is painted, so exactly one branch runs.
		if ((py - clipR.y) != 0) {
			super.boxPainter.paint(g, clipR.x, py, clipR.width, ((clipR.height + clipR.y)
					- py), this);
		} else if (py == clipR.y) {
			super.boxPainter.paint(g, clipR.x, clipR.y, clipR.width, clipR.height, this);
		}

		// Children are painted after the background so they lie on top of it.
		for (int i = 0; i < n; i++) {
			final View v = getView(i);
			v.paint(g, getChildAllocation(i, allocation));
		}

	}

	// --------------------------------------------------------

	@Override
	public void layoutChanged(final int axis) {
		super.layoutChanged(axis);
	}

	@Override
	public boolean isBreakAfter() {
		return false;
	}

	@Override
	public boolean isBreakBefore() {
		return false;
	}

	/**
	 * Returns BoxView's majorAxis value, which is an axis constant and not a length.
	 */
	private int getMajorAxisSpan() {
		return getFieldValue(majorAxisField);
	}

	@Override
	public int getFieldValue(final Field majorAxisField) {
		return ((Integer) FieldAccessUtil.getFieldValue(this,
				majorAxisField)).intValue();
	}

	protected class PageRowView extends BaseRowView implements PageOffsetView,
			PageBreakable {
		/**
		 * The row index.
		 */
		int rowIndex;
		/**
		 * Have we yet shifted the row (has a page break cross within it?)
		 */
		protected boolean shifted = false;
		/**
		 * Is this row a continuation from the last page?
		 */
		protected boolean continuation = false;
		/**
		 * Is there a pagebreak before this row?
		 */
		protected boolean pageBreakBefore = false;

		/**
		 * Creates a new instance of PageRowView.
		 */
		public PageRowView(final Element elem) {
			super(elem);
		}

		public void setContinuation(final boolean cont) {
			this.continuation = cont;
		}

		public boolean isContinuation() {
			return this.continuation;
		}

		@Override
		public void paint(final Graphics g,
				final Shape allocation) {
			// A shifted row that is not the header is drawn below a band of breakRowSpan, and the
			// header row is repainted in that band. Example: band 20 and allocation y 100, height
			// 60 give the row y 120, height 40 and the header y 100, height 20.
			if (this.shifted && !this.continuation) {
				final int offset = ((PageBreakBoxView) getParent()).breakRowSpan;
				final Rectangle r = allocation.getBounds();
				r.y += offset;
				r.height -= offset;
				super.paint(g, r);
				final Rectangle brR = allocation.getBounds();
				brR.height = offset;
				((PageBreakBoxView) getParent()).breakRow
						.paint(g, brR);
			} else {
				super.paint(g, allocation);
			}
		}

		@Override
		public Shape modelToView(final int row,
				final Shape a, final Position.Bias bias) throws BadLocationException {
			// Model-to-view and view-to-model move by the same band, so the two stay inverse.
			final Rectangle mtvR = super.modelToView(row, a, bias).getBounds();
			if (this.shifted) {
				mtvR.y += PageBreakBoxView.this.breakRowSpan;
			}
			return mtvR;
		}

		@Override
		public int viewToModel(final float fx,
				float fy,
				final Shape a,
				final Position.Bias[] bias) {
			if (this.shifted) {
				fy -= PageBreakBoxView.this.breakRowSpan;
			}
			return super.viewToModel(fx, fy, a, bias);
		}

		/**
		 * Sets the offset of this row within the paged representation.
		 */
		public void setOffset(final int rowIndex) {
			this.rowIndex = rowIndex;
		}

		public int getRowIndex() {
			return this.rowIndex;
		}

		@Override
		public void layoutChanged(final int axis) {
			super.layoutChanged(axis);
		}

		protected PageFormat getPageFormat() {
			if (findPageFactory() instanceof PageFormatProvider) {
				return ((PageFormatProvider) findPageFactory())
						.getPageFormat();
			}
			return null;

		}

		@Override
		protected void layoutMajorAxis(final int span,
				final int axis,
				final int[] offsets,
				final int[] spans) {
			// Cell widths start from the table's column spans, so there must be at least as many
			// column spans as cells.
			long spanSum = 0;
			final int n = getViewCount();
			for (int i = 0; i < n; i++) {
				final View v = getView(i);
				spans[i] = PageBreakBoxView.super.columnSpans[i];

				spanSum += spans[i];
			}

			// diff is negative only when the columns are wider than the row.
			long diff = span - spanSum;

			final long PRESET_HUGE = Integer.MAX_VALUE;

			float adj = 0;
			int[] changes = null;
			long adjustedSum = 0;
			if (diff < 0) {
				adjustedSum = 0;
				changes = new int[n];

				for (int i = 0; i < n; i++) {
					final View v = getView(i);
					if (!(v instanceof PageBreakBoxView.CellView)) {
						continue;
					}
					if (diff < 0) {
						// Each cell may shrink toward its adjusted span, with an even share of the
						// row as target. Children that are not cells keep a change of 0.
						final int adjSpan = (int) ((PageBreakBoxView.CellView) v)
								.getAdjustedSpan(axis, span / n);
						changes[i] = spans[i] - adjSpan;
						adjustedSum += adjSpan;
					} else {
						final int maxSpan = (int) v.getMaximumSpan(axis);
						changes[i] = maxSpan - spans[i];
						adjustedSum += maxSpan;
					}
				}
				// Example: row 300, columns 400, adjusted sum 250 give adj = -100 / 150 ≈ -0.67,
				// so a cell with change 60 loses 40. If the adjusted sum equals the column sum,
				// the division gives negative infinity, which the clamp turns into -1.
				adj = (float) diff / Math.abs(adjustedSum - spanSum);
				adj = Math.max(Math.min(adj, 1.0F), -1.0F);

			}

			int offset = 0;

			for (int i = 0; i < n; i++) {
				offsets[i] = offset;
				if (diff < 0) {
					final float shiftF = adj * changes[i];
					spans[i] += Math.round(shiftF);
				}
				// Offsets are summed in long arithmetic and capped at Integer.MAX_VALUE, so they
				// cannot wrap.
				offset = (int) Math.min((long) offset + spans[i], PRESET_HUGE);
			}
		}

		@Override
		protected void layoutMinorAxis(final int targetSpan,
				final int axis,
				final int[] offsets,
				final int[] spans) {

			super.layoutMinorAxis(targetSpan, axis, offsets, spans);
			final int viewCount = getViewCount();
			// This borrows the table's shared pageOffset and restores it once the cells are
			// placed.
			final int savedPageOffset = PageBreakBoxView.this.pageOffset;
			PageBreakBoxView.this.pageOffset = 0;

			// The root factory must supply a page format, otherwise it is null and the next line
			// throws.
			final PageFormat pageFormat = getPageFormat();

			// Example: printable height 700 and row position 1500 give page 3.
			final int currentPage = (int) ((getRowIndex() / pageFormat
					.getImageableHeight()) + 1);

			// The height of the page that lies outside the imageable area.
			final int pageGap = (int) (pageFormat.getHeight() - pageFormat
					.getImageableHeight());

			final int h = (int) (pageFormat.getHeight() - pageFormat
					.getImageableHeight()) * (currentPage - 1);
			int h1 = 0;

			for (int i = 0, axisOffset = 0; i < viewCount; i++) {
				final View view = getView(i);

				final int currentPage2 = (int) ((getRowIndex() / pageFormat
						.getImageableHeight()) + 1);
				h1 = (int) (pageFormat.getHeight() - pageFormat
						.getImageableHeight()) * (currentPage2 - 1);

				if (view instanceof PageOffsetView) {
					((PageOffsetView) view).layoutChanged(Y_AXIS);
				}

				// p0 and p1 are a cell's start and end in paged coordinates.
				final int p0 = PageBreakBoxView.this.pageOffset
						+ getRowIndex() + axisOffset;
				final int p1 = p0 + spans[i];

				// The end of the imageable area of the current page.
				final int p2 = currentPage2
						* (int) pageFormat.getImageableHeight() + pageGap
						* currentPage2;

				if (view instanceof PageOffsetView) {
					final PageOffsetView table = (PageOffsetView) view;
					offsets[i] = PageBreakBoxView.this.pageOffset
							+ axisOffset;
					table.setOffset(getRowIndex() + offsets[i]);
				} else {
					// Move a view that crosses the end of the page down by the
					// space left on that page.
					if (p1 > p2) {
						// A cell crossing p2 is moved down by the space left above p2, so it
						// starts exactly at p2.
						final int spaceLeft = p2 - p0;
						PageBreakBoxView.this.pageOffset += spaceLeft;
					}
					offsets[i] = PageBreakBoxView.this.pageOffset
							+ axisOffset;
				}
			}
			PageBreakBoxView.this.pageOffset = savedPageOffset;
		}

		public boolean isBreakAfter() {
			return false;
		}

		public boolean isBreakBefore() {
			return false;
		}
	}

	/**
	 * Header cell view.
	 */
	protected class HeaderCellView extends CellView {

		public HeaderCellView(final Element elem) {
			super(elem);
		}

		@Override
		public void setParent(final View parent) {
			super.setParent(parent);
			// A header cell marks its row as a continuation, making that row the table's repeated
			// header.
			if (parent instanceof PageRowView) {
				((PageRowView) getParent()).setContinuation(true);
			}
		}

	}

	/**
	 * Cell view.
	 */
	protected class CellView extends PageView implements PageOffsetView {

		/**
		 * Constructor.
		 */
		public CellView(final Element elem) {
			super(elem);
		}

		@Override
		protected SizeRequirements calculateMinorAxisRequirements(final int axis,
				final SizeRequirements r) {

			final SizeRequirements req = super
					.calculateMinorAxisRequirements(axis, r);
			if (axis != X_AXIS) {
				return req;
			}

			// Text alignment affects only axis 0. Values other than center or right align to the
			// start.
			final Object align = getElement().getAttributes().getAttribute(
					CSS.Attribute.TEXT_ALIGN);
			if (align != null) {
				final String valign = align.toString();
				if (valign.equals("center")) {
					req.alignment = 0.5F;
				} else if (valign.equals("right")) {
					req.alignment = 1.0F;
				} else {
					req.alignment = 0.0F;
				}
			} else {
				req.alignment = 0.0F;
			}
			return req;

		}

		@Override
		public void layoutChanged(final int axis) {
			super.layoutChanged(axis);
		}

		@Override
		protected void applyCssAttributes() {
			final StyleSheet sheet = getStyleSheet();
			super.viewAttributes = sheet.getViewAttributes(this);
			getElement();
			super.boxPainter = sheet.getBoxPainter(super.viewAttributes);
			if (super.viewAttributes != null) {
				setInsets(
						(short) super.boxPainter.getInset(TOP, this), (short) super.boxPainter
								.getInset(LEFT, this), (short) super.boxPainter
								.getInset(BOTTOM, this), (short) super.boxPainter
								.getInset(RIGHT, this));
			}
			super.widthAttribute = super.viewAttributes.getAttribute(CSS.Attribute.WIDTH);
			super.heightAttribute = super.viewAttributes.getAttribute(CSS.Attribute.HEIGHT);

		}

		@Override
		protected void layoutMajorAxis(final int targetSpan,
				final int axis,
				final int[] offsets,
				final int[] spans) {
			super.layoutMajorAxis(targetSpan, axis, offsets, spans);

			int rawSpan = 0;
			final int n = spans.length;
			for (int i = 0; i < n; i++) {
				rawSpan += spans[i];
			}

			/*
			 * Align.
			 */
			int adj = 0;
			if (rawSpan < targetSpan) {
				String valign = (String) getElement().getAttributes()
						.getAttribute(HTML.Attribute.VALIGN);
				// The cell's own valign is used first, then the row's. Missing or middle centres
				// the content, bottom pushes it down, and any other value leaves it at the top.
				// Example: target 100 and content 60 give 20 for middle and 40 for bottom.
				if (valign == null) {
					valign = (String) getElement().getParentElement()
							.getAttributes().getAttribute(HTML.Attribute.VALIGN);
				}
				if ((valign == null) || valign.equals("middle")) {
					adj = (targetSpan - rawSpan) / 2;
				} else if (valign.equals("bottom")) {
					adj = targetSpan - rawSpan;
				}
			}
			if (adj != 0) {
				for (int i = 0; i < n; i++) {
					offsets[i] += adj;
				}
			}
		}

		@Override
		protected void layoutMinorAxis(final int targetSpan,
				final int axis,
				final int[] offsets,
				final int[] spans) {
			super.layoutMinorAxis(targetSpan, axis, offsets, spans);

			final ViewFactory factory = findPageFactory();
			final PageFormat pageFormat = ((PageFormatProvider) factory)
					.getPageFormat();
			final int pageWidth = (int) pageFormat.getImageableWidth();

			for (int i = 0; i < spans.length; i++) {
				// A child wider than the printable width is cut to the cell's own target width.
				if (spans[i] > pageWidth) {
					spans[i] = targetSpan;
				}
			}

		}

		@Override
		protected SizeRequirements calculateMajorAxisRequirements(final int axis,
				final SizeRequirements r) {
			final SizeRequirements req = super
					.calculateMajorAxisRequirements(axis, r);
			// The maximum is unbounded so the row can stretch the cell along its major axis.
			req.maximum = Integer.MAX_VALUE;
			return req;
		}

		/**
		 * Calculates the desired span.
		 */
		public float getAdjustedSpan(final int axis, final int target) {
			if (getResizeWeight(axis) == 0) {
				return getPreferredSpan(axis);
			}
			// Along the minor axis the span is limited by the target.
			if (axis != PageBreakBoxView.this.getMajorAxisSpan()) {
				return Math.min(getPreferredSpan(axis), target);
			}
			return 0;
		}
	}
}
