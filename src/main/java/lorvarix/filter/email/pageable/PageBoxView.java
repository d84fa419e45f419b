package lorvarix.filter.email.pageable;

import java.lang.reflect.Field;

import javax.swing.SizeRequirements;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import lorvarix.filter.email.EmailImageView;
import valritor.logging.jiLogManager;

/**
 * A javax.swing.text.BoxView that re-implements the layout support
 * methods, reaching BoxView's private layout state through reflection,
 * so that sub-classes can override them.
 */
public class PageBoxView extends BoxView {
	/**
	 * BoxView's layout state is private, so each field below is looked up by name once and opened
	 * with setAccessible; every getter and setter further down goes through these Field objects.
	 */
	private static final Class boxViewClass = javax.swing.text.BoxView.class;
	private int axis;
	private static Field majorSpanField;
	private static Field minorSpanField;
	private static Field majorAllocValidField;
	private static Field minorAllocValidField;
	private static Field minorReqValidField;
	private static Field majorReqValidField;
	private static Field minorRequestField;
	private static Field majorRequestField;
	private static Field majorOffsetsField;
	private static Field minorOffsetsField;
	private static Field majorSpansField;
	private static Field minorSpansField;
    
	static {
		try {
			// If any lookup here fails, the exception is logged and this field and all later ones
			// stay null.
			majorSpanField = boxViewClass.getDeclaredField("majorSpan");
			majorSpanField.setAccessible(true);
            
			minorSpanField = boxViewClass.getDeclaredField("minorSpan");
			minorSpanField.setAccessible(true);
            
			majorAllocValidField = boxViewClass.getDeclaredField("majorAllocValid");
			majorAllocValidField.setAccessible(true);
            
			minorAllocValidField = boxViewClass.getDeclaredField("minorAllocValid");
			minorAllocValidField.setAccessible(true);
            
			minorReqValidField = boxViewClass.getDeclaredField("minorReqValid");
			minorReqValidField.setAccessible(true);
            
			majorReqValidField = boxViewClass.getDeclaredField("majorReqValid");
			majorReqValidField.setAccessible(true);
            
			minorRequestField = boxViewClass.getDeclaredField("minorRequest");
			minorRequestField.setAccessible(true);
            
			majorRequestField = boxViewClass.getDeclaredField("majorRequest");
			majorRequestField.setAccessible(true);
            
			majorOffsetsField = boxViewClass.getDeclaredField("majorOffsets");
			majorOffsetsField.setAccessible(true);
            
			minorOffsetsField = boxViewClass.getDeclaredField("minorOffsets");
			minorOffsetsField.setAccessible(true);
            
			majorSpansField = boxViewClass.getDeclaredField("majorSpans");
			majorSpansField.setAccessible(true);
            
			minorSpansField = boxViewClass.getDeclaredField("minorSpans");
			minorSpansField.setAccessible(true);
		} catch (Throwable x) {
			jiLogManager.handleException("", x);
		}
	}
    
	/**
	 * Constructs a BoxView.
	 *
	 * @param elem the element that this view is responsible for
	 * @param axis either X_AXIS or Y_AXIS
	 */
	public PageBoxView(Element elem, int axis) {
		super(elem, axis);
		// Keeps its own copy of the tile axis so layoutAxis and applyChildSizes can tell major
		// from minor; setAxis must keep it in step.
		this.axis = axis;
	}
    
	/**
	 * Sets the tile axis, forwarding to the superclass and
	 * remembering the axis locally.
	 *
	 * @param axis either View.X_AXIS or View.Y_AXIS
	 */
	@Override
	public void setAxis(int axis) {
		super.setAxis(axis);
		this.axis = axis;
	}
    
	/**
	 * Invalidates the layout along the given axis; forwards
	 * to the superclass.
	 *
	 * @param axis the axis to set as valid or invalid; this is either
	 *   View.X_AXIS or View.Y_AXIS
	 */
	@Override
	public void layoutChanged(int axis) {
		super.layoutChanged(axis);
	}
    
	/**
	 *  Called when a layout adjustment is needed.
	 *  Lays out the children along the x axis and then
	 *  along the y axis.
	 *
	 *  @param width the current span of the view >= 0
	 *  @param height the current span of the view >= 0
	 */
	@Override
	protected void layout(int width, int height) {
		// X is laid out before Y, so the width pass has already run when the height pass starts.
		layoutAxis(X_AXIS, width);
		layoutAxis(Y_AXIS, height);
	}
    
	/**
	 * Called by a child to indicate its preferred span has
	 * changed.  This is implemented to throw away cached
	 * layout information, so that new calculations will
	 * be done the next time the children's layout needs
	 * to be determined.  This is useful in the case of
	 * a text component wanting to resize it's view
	 * to fit within the current span, and be notified
	 * when the child can be rearranged (if it's height
	 * doesn't matter).
	 *
	 * @param child the child view
	 * @param width true if the width preference has changed
	 * @param height true if the height preference has changed
	 */
	@Override
	public void preferenceChanged(View child, boolean width, boolean height) {
		super.preferenceChanged(child, width, height);
	}
    
	/**
	 * Replaces the child views at the given position with the views specified.
	 *
	 * @param index the starting index into the child views to insert
	 *   the new views; this should be a value >= 0 and <= getViewCount
	 * @param length the number of existing child views to remove; this
	 *   should be a value >= 0 and <= (getViewCount() - offset)
	 * @param elems the child views to insert
	 */
	@Override
	public void replace(int index, int length, View[] elems) {
		super.replace(index, length, elems);
	}
    
	/**
	 * Lays out the children along one axis if the cached allocation
	 * for that axis is invalid or the span has changed, then stores
	 * the results and passes the new sizes to the children.
	 * On the major axis of a page row the span is limited to the
	 * imageable width of the page format.
	 *
	 * @param axis the axis being layed out
	 * @param targetSpan the total span given to the view along that axis
	 */
	protected void layoutAxis(int axis, float targetSpan) {
		// The cached major span is read on both branches; a target that differs from it
		// invalidates the cached major allocation.
		int currentSpan = getMajorSpan();
		if (axis == this.axis) {
			boolean majorAllocValid = isMajorAllocValid();
			if (currentSpan != (int) targetSpan) {
				majorAllocValid = false;
				setMajorAllocValid(majorAllocValid);
			}
			if (!majorAllocValid) {
				int targetSpanx = (int) targetSpan;
            
				if (targetSpanx > 0) {
					// Only page rows are narrowed. For example, a target of 700 on a page with an
					// imageable width of 468 is laid out as 468.
					if (this instanceof PageBreakBoxView.PageRowView) {
						PageFormatProvider pv = (PageFormatProvider) getPageViewFactory();
						if (pv!=null) {
							int imageableWidth = (int) pv.getPageFormat().getImageableWidth();
							if (targetSpanx > imageableWidth) {
								// shrink to allow for left/right margin
								targetSpanx = imageableWidth;
							}
						}
					}
				}
				// Cached requirements are refreshed before the layout, which reads the children's
				// spans.
				updateRequirements(this.axis);
				// The getters return new int arrays, so the filled-in offsets and spans only reach
				// BoxView through the setters that follow.
				int offsets[] = getMajorOffsets();
				int spans[] = getMajorSpans();
				layoutMajorAxis(targetSpanx, axis, offsets, spans);
				setMajorSpan(targetSpanx);
				setMajorOffsets(offsets);
				setMajorSpans(spans);
				// The allocation is marked valid before the children are sized, so a nested layout
				// call with the same span does no work.
				setMajorAllocValid(true);
            
				// flush changes to the children
				applyChildSizes();
			}
		} else {
			if ((int) targetSpan != getMinorSpan()) {
				setMinorAllocValid(false);
			}
			if (!isMinorAllocValid()) {
				int targetSpanx = (int) targetSpan;
				updateRequirements(axis);
				int offsets[] = getMinorOffsets();
				int spans[] = getMinorSpans();
				layoutMinorAxis(targetSpanx, axis, offsets, spans);
				setMinorSpan(targetSpanx);
				setMinorOffsets(offsets);
				setMinorSpans(spans);
				setMinorAllocValid(true);
            
				// flush changes to the children
				applyChildSizes();
			}
		}
	}
    
	/**
	 * Update the cached values of the requirements of
	 * the children along the given axis.  This
	 * should only do work if the requirements are marked
	 * invalid.
	 *
	 * @param axis the axis being checked
	 */
	void updateRequirements(int axis) {
		// Only X_AXIS and Y_AXIS are accepted; anything else throws.
		if ((axis != View.X_AXIS) && (axis != View.Y_AXIS)) {
			throw new IllegalArgumentException("Invalid axis: " + axis);
		}
    
		if (axis == this.axis) {
			// Requirements are recalculated only while the cached ones are marked invalid, then
			// cached and marked valid.
			if (! isMajorReqValid()) {
				SizeRequirements req = calculateMajorAxisRequirements(axis, getMajorRequest());
				setMajorRequest(req);
				setMajorReqValid(true);
			}
		} else {
			if (! isMinorReqValid()) {
				SizeRequirements req = calculateMinorAxisRequirements(axis, getMinorRequest());
				setMinorRequest(req);
				setMinorReqValid(true);
			}
		}
	}
    
	/**
	 * This is called after layout to inform the child views
	 * of their size.
	 */
	protected void applyChildSizes() {
		// Both span arrays must hold at least getViewCount() entries.
		int n = getViewCount();
		int[] minorSpans = getMinorSpans();
		int[] majorSpans = getMajorSpans();
    
		// With a horizontal tile axis the major span is the child's width; with a vertical one it
		// is the height.
		if (axis == View.X_AXIS) {	// horizontal - slice along y axis
			for (int i = 0; i < n; i++) {
				View child = getView(i);
				child.setSize(majorSpans[i], minorSpans[i]);
			}
		} else {			// vertical - slice along x axis
			for (int i = 0; i < n; i++) {
				View child = getView(i);
				child.setSize(minorSpans[i], majorSpans[i]);
			}
		}
		// The arrays are written back because the getters return new arrays rather than BoxView's
		// own.
		setMajorSpans(majorSpans);
		setMinorSpans(minorSpans);
	}
    
	/**
	 * Gives each child its preferred span, then spreads the difference to
	 * the target span over the children and rescales Scalable children.
	 */
	@Override
	protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
		// Kept as a long so that summing many large preferred spans cannot overflow int.
		long total = 0;
		int n = getViewCount();
        
		// Sum up the preferred spans of the children.
		for (int i = 0; i < n; i++) {
			View v = getView(i);
			spans[i] = (int) v.getPreferredSpan(axis);
			total += spans[i];
		}
        
		// Worked example: preferred spans 100 and 200, target 240, so diff is -60. Minimum spans
		// 50 and 150 give diffs of 50 and 50 and totalToAdjust of 200. Adjust is -60 / |200 - 300|
		// = -0.6, so each child loses 30 and the spans become 70 and 170.
		long diff = targetSpan - total;
		float adjust = 0f;
		int[] diffs = null;
		if (diff != 0) {
			long totalToAdjust = 0;
			diffs = new int[n];
			for (int i = 0; i < n; i++) {
				View v = getView(i);
				int tmp;
				if (diff < 0) {
					tmp = (int) v.getMinimumSpan(axis);
					diffs[i] = spans[i] - tmp;
				} else {
					tmp = (int) v.getMaximumSpan(axis);
					diffs[i] = tmp - spans[i];
				}
				totalToAdjust += tmp;
			}
			// When no child can move, totalToAdjust equals total and the division gives an
			// infinity; the clamp turns it into ±1, and with every diff at 0 the spans stay
			// unchanged.
			adjust = (float)diff / Math.abs(totalToAdjust - total);
			adjust = Math.max(Math.min(adjust, 1f), -1f);
		}
    
		long offset = 0;
		for (int i = 0; i < n; i++) {
			offsets[i] = (int) offset;
			if (diff != 0) {
				float adjustFactor = adjust * diffs[i];
				int prefSpan = spans[i];
				spans[i] += Math.round(adjustFactor);
				View v = getView(i);
				if ((v instanceof Scalable) && diffs[i] != 0) {
					((Scalable) v).setScale((double)spans[i] / (double)prefSpan);
				}
			}
			// Capped so that the later cast to int cannot wrap negative.
			offset = Math.min(offset + spans[i], Integer.MAX_VALUE);
		}
	}
    
	/**
	 * Fits each child into the target span, aligning children that cannot
	 * grow that far and rescaling Scalable children whose span changes.
	 */
	@Override
	protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
		int n = getViewCount();
    
		for (int i = 0; i < n; i++) {
			View v = getView(i);
			int max = (int) v.getMaximumSpan(axis);
			// A child whose maximum is below the target keeps its maximum and is placed by its
			// alignment. For example, a target of 300, a maximum of 100 and an alignment of 0.5
			// give an offset of 100.
			if (max < targetSpan) {
				// can't make the child this wide, align it
				float align = v.getAlignment(axis);
				offsets[i] = align == 0 ? 0 : (int) ((targetSpan - max) * align);
				spans[i] = max;
			} else {
				// make it the target width, or as small as it can get.
				int min = (int) v.getMinimumSpan(axis);
				offsets[i] = 0;
				spans[i] = Math.max(min, targetSpan);
				
				// A Scalable child is scaled by span / max. For example, a target of 80 against a
				// maximum of 100 gives a scale of 0.8.
				if (spans[i] != max && v instanceof Scalable) {
					((Scalable) v).setScale((double)spans[i] / (double)max);
				}
			}
		}
	}
    
	/**
	 * Lays out the children along a baseline on the given axis.
	 * Resizable Scalable children that end up smaller than their
	 * maximum span are rescaled accordingly.
	 *
	 * @param targetSpan the total span given to the view, which
	 *  whould be used to layout the children
	 * @param axis the axis being layed out
	 * @param offsets the offsets from the origin of the view for
	 *  each of the child views; this is a return value and is
	 *  filled in by the implementation of this method
	 * @param spans the span of each child view; this is a return
	 *  value and is filled in by the implementation of this method
	 * @returns the offset and span for each child view in the
	 *  offsets and spans parameters
	 */
	@Override
	protected void baselineLayout(int targetSpan, int axis, int[] offsets, int[] spans) {
		// For example, a target of 100 and an alignment of 0.5 put the baseline at 50, with a
		// descent of 50.
		int baseline = (int)(targetSpan * getAlignment(axis));
		int descent = targetSpan - baseline;
    
		int n = getViewCount();
    
		for (int i = 0; i < n; i++) {
			View v = getView(i);
			float align = v.getAlignment(axis);
			float span = 0;
    
			if (v.getResizeWeight(axis) > 0) {
				float min = v.getMinimumSpan(axis);
				float max = v.getMaximumSpan(axis);
				if (align == 0.0f) {
					// Off the descent.
					span = Math.max(Math.min(max, descent), min);
				} else if (align == 1.0f) {
					// Off the ascent
					span = Math.max(Math.min(max, baseline), min);
				} else {
					// Func through preferred point.
					span = Math.max(Math.min(max, Math.min(baseline / align, descent / (1.0f - align))), min);
				}
				// The scale is only set when the child ends up smaller than its maximum, and never
				// for a zero span.
				if (span != 0 && max> span && v instanceof Scalable) {
					((Scalable) v).setScale(span / (double)max);
				}
			} else {
				span = v.getPreferredSpan(axis);
			}
			// The offset places the child's own alignment point on the shared baseline.
			offsets[i] = baseline - (int)(span * align);
			spans[i] = (int)span;
		}
	}
    
	/**
	 * Calculates the size requirements by examining the
	 * size requirements of all the child views along
	 * the baseline axis.  It is assumed that the
	 * child views can be vertically aligned along the
	 * baseline.  Email image views are limited to the
	 * imageable size of the page format.
	 *
	 * @param axis the axis being studied
	 * @param r the <code>SizeRequirements</code> object
	 * @return the <code>SizeRequirements</code> object
	 */
	@Override
	protected SizeRequirements baselineRequirements(int axis, SizeRequirements r) {
		// The root view factory must be a PageFormatProvider here; unlike layoutAxis, there is no
		// null check.
		int imageableSize=0;
		if (axis == X_AXIS) {
			imageableSize = (int) ((PageFormatProvider) getPageViewFactory()).getPageFormat().getImageableWidth();
		} else {
			imageableSize = (int) ((PageFormatProvider) getPageViewFactory()).getPageFormat().getImageableHeight();
		}
    
		SizeRequirements totalAscent = new SizeRequirements();
		SizeRequirements totalDescent = new SizeRequirements();
		if (r == null) {
			r = new SizeRequirements();
		}
		r.alignment = 0.5f;
    
		int n = getViewCount();
		for (int i = 0; i < n; i++) {
			View v = getView(i);
			float align = v.getAlignment(axis);
			float span = v.getPreferredSpan(axis);
      // ucvspan holds the preferred span after clamping; it becomes the minimum further down.
      float ucvspan = span;
      // Only an EmailImageView wider or taller than the printable area is clamped to the imageable
      // size, and only when that size is positive.
      if (span != 0 && span > imageableSize && imageableSize>0 && v instanceof EmailImageView) {
        span = imageableSize;
        ucvspan = span;
      }
			int a = (int)(span * align);
			int d = (int)(span - a);
			totalAscent.preferred = Math.max(a, totalAscent.preferred);
			totalDescent.preferred = Math.max(d, totalDescent.preferred);
			if (v.getResizeWeight(axis) > 0) {
				span = v.getMaximumSpan(axis);
				if (span != 0 && span > imageableSize && imageableSize>0 && v instanceof EmailImageView) {
				  span = imageableSize;
				}
				a = (int)(span * align);
				d = (int)(span - a);
				totalAscent.maximum = Math.max(a, totalAscent.maximum);
				totalDescent.maximum = Math.max(d, totalDescent.maximum);
        
				span = v.getMinimumSpan(axis);
				// An EmailImageView with a nonzero preferred span, or any view whose minimum
				// exceeds the imageable size, takes the clamped preferred span as its minimum.
				if ((span != 0 && span > imageableSize && imageableSize>0) || (ucvspan != 0 && v instanceof EmailImageView)) {
          span = ucvspan;
				}
				a = (int)(span * align);
				d = (int)(span - a);
				totalAscent.minimum = Math.max(a, totalAscent.minimum);
				totalDescent.minimum = Math.max(d, totalDescent.minimum);
			} else {
				totalAscent.minimum = Math.max(a, totalAscent.minimum);
				totalDescent.minimum = Math.max(d, totalDescent.minimum);
				totalAscent.maximum = Math.max(a, totalAscent.maximum);
				totalDescent.maximum = Math.max(d, totalDescent.maximum);
			}
		}
    
		// Summed as longs and capped at Integer.MAX_VALUE to avoid int overflow.
		r.preferred = (int)Math.min((long)totalAscent.preferred + (long)totalDescent.preferred, Integer.MAX_VALUE);
		if (r.preferred > 0) {
			// For example, an ascent of 30 and a descent of 70 give an alignment of 0.3. With no
			// preferred span the alignment stays 0.5.
			r.alignment = (float)totalAscent.preferred / r.preferred;
		}
    
		// Alignments of 0 and 1 are handled separately so the general case never divides by zero.
		if (r.alignment == 0.0f) {
			r.minimum = totalDescent.minimum;
			r.maximum = totalDescent.maximum;
		} else if (r.alignment == 1.0f) {
			r.minimum = totalAscent.minimum;
			r.maximum = totalAscent.maximum;
		} else {
			r.minimum = Math.round(Math.max(totalAscent.minimum / r.alignment, totalDescent.minimum / (1.0f - r.alignment)));
			r.maximum = Math.round(Math.min(totalAscent.maximum / r.alignment, totalDescent.maximum / (1.0f - r.alignment)));
		}
    
		return r;
	}
    
	private ViewFactory getPageViewFactory() {
		return PageLayoutUtil.getRootViewFactory(this);
	}
    
	///////////////////////////////////////////////////////////////////
	// field access methods
	///////////////////////////////////////////////////////////////////
	public int getIntField(Field field) {
		return ((Integer)FieldAccessUtil.getFieldValue(this, field)).intValue();
	}
  
	public void setIntField(Field field, int value) {
		FieldAccessUtil.setFieldValue(this, field, new Integer(value));
	}
    
	public boolean getBooleanField(Field field) {
		return ((Boolean)FieldAccessUtil.getFieldValue(this, field)).booleanValue();
	}
	
	public void setBooleanField(Field field, boolean value) {
		FieldAccessUtil.setFieldValue(this, field, new Boolean(value));
	}
  
	private int[] getIntArrayField(Field field) {
		// Builds a new int array from the boxed values; changes to it reach the field only through
		// setIntArrayField.
		Object a[] = FieldAccessUtil.getFieldArray(this, field);
		int ia[] = new int[a.length];
		for (int i=0; i<a.length; ++i) {
			ia[i]=((Integer)a[i]).intValue();
		}
		return ia;
	}
    
	private void setIntArrayField(Field field, int[] array) {
		FieldAccessUtil.setFieldValueQuietly(this, field, array);
	}
  
	private void setMajorSpan(int i) {
		setIntField(majorSpanField, i);
	}
    
	private int getMajorSpan() {
		return getIntField(majorSpanField);
	}
    
	private void setMajorAllocValid(boolean b) {
		setBooleanField(majorAllocValidField, b);
	}
    
	private void setMinorSpan(int s) {
		setIntField(minorSpanField, s);
	}
    
	private int getMinorSpan() {
		return getIntField(minorSpanField);
	}
    
	private void setMinorAllocValid(boolean b) {
		setBooleanField(minorAllocValidField, b);
	}
    
	private void setMinorReqValid(boolean b) {
		setBooleanField(minorReqValidField, b);
	}
    
	private void setMajorReqValid(boolean b) {
		setBooleanField(majorReqValidField, b);
	}
    
	private void setMajorOffsets(int[] offsets) {
		setIntArrayField(majorOffsetsField, offsets);
	}

	private int[] getMajorOffsets() {
		return getIntArrayField(majorOffsetsField);
	}
    
	private int[] getMajorSpans() {
		return getIntArrayField(majorSpansField);
	}

	private void setMajorSpans(int[] spans) {
		setIntArrayField(majorSpansField, spans);
	}
    
	private int[] getMinorOffsets() {
		return getIntArrayField(minorOffsetsField);
	}
    
	private void setMinorOffsets(int[] offsets) {
		setIntArrayField(minorOffsetsField, offsets);
	}
    
	private int[] getMinorSpans() {
		return getIntArrayField(minorSpansField);
	}
    
	private void setMinorSpans(int[] spans) {
		setIntArrayField(minorSpansField, spans);
	}
    
	private SizeRequirements getSizeRequirementsField(Field field) {
		return (SizeRequirements)FieldAccessUtil.getFieldValue(this, field);
	}
    
	private void setObjectField(Field field, Object value) {
		FieldAccessUtil.setFieldValue(this, field, value);
	}
    
	private void setMinorRequest(SizeRequirements sr) {
		setObjectField(minorRequestField, sr);
	}
    
	private SizeRequirements getMinorRequest() {
		return getSizeRequirementsField(minorRequestField);
	}
    
	private SizeRequirements getMajorRequest() {
		return getSizeRequirementsField(majorRequestField);
	}
    
	private void setMajorRequest(SizeRequirements sr) {
		setObjectField(majorRequestField, sr);
	}
    
	protected boolean isMajorReqValid() {
		return getBooleanField(majorReqValidField);
	}
    
	protected boolean isMinorReqValid() {
		return getBooleanField(minorReqValidField);
	}
    
	protected boolean isMajorAllocValid() {
		return getBooleanField(majorAllocValidField);
	}
    
	protected boolean isMinorAllocValid() {
		return getBooleanField(minorAllocValidField);
	}
}
