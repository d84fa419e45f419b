package lorvarix.filter.email.pageable;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.StyleSheet;

public class ListItemView extends PageView implements PageOffsetView {

	/**
	 * Object responsible for painting the list item text.
	 */
	private StyleSheet.ListPainter listPainter;

	/**
	 * Creates a new <code>ListItemView</code> instance for the passed <code>Element</code>.
	 * 
	 * @param element the element
	 */
	public ListItemView(Element element) {
		super(element, View.Y_AXIS);
	}

	@Override
	protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
		super.layoutMajorAxis(targetSpan, axis, offsets, spans);
	}

	@Override
	protected short getLeftInset() {
		return super.getLeftInset();
	}

	/**
	 * Both axes are centred at 0.5, and any other axis throws.
	 */
	public float getAlignment(int axis) {
		switch (axis) {
		case X_AXIS:
			return (float) 0.5;
		case Y_AXIS:
			return (float) 0.5;
		default:
			throw new IllegalArgumentException("Invalid axis: " + axis);
		}
	}

	/**
	 * Renders the <code>Item</code> using the given rendering surface and area on that surface.
	 * 
	 * @param g The rendering surface to use.
	 * @param allocation The allocated region to render into
	 * @see View#paint
	 */
	public void paint(Graphics g, Shape allocation) {
		super.paint(g, allocation);

		Rectangle inside = allocation.getBounds();
		Rectangle clip = g.getClipBounds();

		// By calling super.paint(), the child views of the item are painted so
		// we can paint the list bullet/number on the left hand side of the item
		// here.
		if (clip.x + clip.width < inside.x + getLeftInset()) {
			// childRect is reused for each child's allocation.
			Rectangle childRect = inside;
			Rectangle insideAllocation = getInsideAllocation(allocation);
			int n = getViewCount();
			int endY = clip.y+clip.height;
			for (int i = 0; i < n; i++) {
				childRect.setBounds(insideAllocation);
				childAllocation(i, childRect);
				// Children are in vertical order, so the first one starting below the clip ends
				// the loop. Those ending above it are skipped.
				if (childRect.y >= endY) {
					return;
				}
				if ((childRect.y + childRect.height) >= clip.y) {
					/**
					 * Obtain the List Item View's list painter and used it to paint the list item.
					 */
					listPainter.paint(g, childRect.x, childRect.y, childRect.width, childRect.height, this, i);
				}
			}
		}
	}

	@Override
	protected void paintChild(Graphics g, Rectangle alloc, int index) {
		/**
		 * Obtain the List Item View's list painter and used it to paint the list item.
		 */
		listPainter.paint(g, alloc.x, alloc.y, alloc.width, alloc.height, this, index);
		super.paintChild(g, alloc, index);
	}

	/**
	 * Update any cached values that come from attributes.
	 */
	@Override
	protected void updateCachedAttributes() {
		super.updateCachedAttributes();
		/*
		 * Obtain the list painter from the stylesheet that supports the List Item View's attributes.
		 */
		listPainter = getPageStyleSheet().getListPainter(getAttributes());
	}
}
