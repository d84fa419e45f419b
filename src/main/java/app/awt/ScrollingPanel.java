/*
 * Scrolls a ScrollableRows component inside a panel with a null layout, using two custom bars and
 * a corner patch. updateScrollBars compares the content's size with the parent's size, shows or
 * hides each bar, and then sets the bar ranges. setBounds and adjustmentValueChanged both place
 * the content at negative offsets equal to the bar values and grow it by the same amount, so its
 * visible part keeps filling the viewport. GridContainer calls updateScrollBars after content
 * changes and passes the visible area through setBounds.
 */
package app.awt;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import app.graphic.ScrollBar;
import ji.v1base.BasePanel;

public class ScrollingPanel extends Panel implements AdjustmentListener {

	/**
	 * horizontalBar is built as a Scrollbar.VERTICAL bar on the right edge, and its value moves
	 * the content's y. verticalBar is a Scrollbar.HORIZONTAL bar along the bottom, and its value
	 * moves the content's x.
	 */
	private ScrollBar horizontalBar,verticalBar;

	/**
	 * Covers the square at the bottom-right where both bars meet, and is shown only while both
	 * bars are visible.
	 */
	private BasePanel corner;
	private String name;
	private ScrollableRows content;
	/**
	 * When false, the bars and the corner are never created, so updateScrollBars returns at once
	 * and setBounds gives the content the whole area.
	 */
	private boolean hasScrollBars=true;
	public ScrollingPanel(ScrollableRows content,boolean hasScrollBars,String name)
	{
		this.content=content;
		this.name=name;
		this.hasScrollBars=hasScrollBars;

		setLayout(null);

		add((Component)this.content);

		// Both bars start hidden, with an 18-pixel thickness and a 40-pixel step; updateScrollBars
		// later replaces the block step with the visible extent.
		if(hasScrollBars){

			//Add the horizontal window scroll bar
			horizontalBar = new ScrollBar(Scrollbar.VERTICAL,1, name);
			horizontalBar.addAdjustmentListener(this);
			horizontalBar.setVisible(false);
			horizontalBar.setSize(18,0);
			add(horizontalBar);
			horizontalBar.setUnitIncrement(40);
			horizontalBar.setBlockIncrement(40);

			//Add the vertical window scroll bar
			verticalBar = new ScrollBar(Scrollbar.HORIZONTAL,1, name);
			verticalBar.addAdjustmentListener(this);
			verticalBar.setVisible(false);
			verticalBar.setSize(0,18);
			add(verticalBar);
			verticalBar.setUnitIncrement(40);
			verticalBar.setBlockIncrement(40);

			corner=new BasePanel(name);
			corner.setDecorationType(0);
			add(corner);
		}
	}

	public void setVisible(boolean visible)
	{
		// Showing the panel also shows both bars; the updateScrollBars call below then hides
		// whichever bar the content does not need and refreshes the ranges.
		super.setVisible(visible);
		if(content!=null) content.setVisible(visible);
		if(horizontalBar!=null) horizontalBar.setVisible(visible);
		if(verticalBar!=null) verticalBar.setVisible(visible);
		if(corner!=null) corner.setVisible(visible);

		if(visible){
			updateScrollBars();
		}
	}

	public void setBounds(int x,int y,int width,int height)
	{
		super.setBounds(x,y,width,height);

		// Example: width 300, height 200, both bars 18 thick. horizontalBar goes to x=282 with
		// height 182, verticalBar to y=182 with width 282, and the corner to (282,182) at 18x18.
		int horizontalOffset=0;
		int verticalOffSet=0;

		//Position the horizontal bar
		if(isHorizontalScrollVisible()){
			//position scrollBar
			java.awt.Rectangle bounds=horizontalBar.getBounds();
			horizontalOffset=width-horizontalBar.getWidth();
			horizontalBar.setBounds(horizontalOffset,y,horizontalBar.getWidth(),height-(isVerticalScrollVisible()?verticalBar.getHeight():0));
		}

		if(isVerticalScrollVisible()){
			java.awt.Rectangle bounds=verticalBar.getBounds();
			verticalOffSet=height-verticalBar.getHeight();
			verticalBar.setBounds(x,verticalOffSet,width-(isHorizontalScrollVisible()?horizontalBar.getWidth():0),verticalBar.getHeight());
		}

		if(isHorizontalScrollVisible() && isVerticalScrollVisible() && horizontalOffset!=0 && verticalOffSet!=0){
			corner.setVisible(true);
			corner.setBounds(horizontalOffset,verticalOffSet,horizontalBar.getWidth(),verticalBar.getHeight());
		}
		else{
			if(corner!=null) corner.setVisible(false);
		}

		//Position the document
		java.awt.Rectangle rect = getBounds();
		int adjustedWidth = width;
		int adjustedHeight = height;
		// With horizontalBar at value 50 and visible, the content goes to y=-50 with height
		// 200+50-18=232, so its bottom still ends at 182, just above the bottom bar; hidden bars
		// report 0 and add no offset.
		if(hasScrollBars){
			int hValue = getHorizontalValue();
			if (hValue > 0)
			{
				y = -hValue;
				adjustedHeight+= hValue;
			}
			int vValue = getVerticalValue();
			if (vValue > 0)
			{
				x = -vValue;
				adjustedWidth += vValue;
			}
			if (isHorizontalScrollVisible())adjustedWidth -= horizontalBar.getWidth();
			if (isVerticalScrollVisible()) adjustedHeight -= verticalBar.getHeight();
		}
		content.setBounds(x,y,adjustedWidth,adjustedHeight);
	}

	/**
	 * Uses the same offset arithmetic as setBounds, but takes the viewport from the panel's
	 * current bounds and reads the bar values directly, so the content tracks every drag.
	 */
	public void adjustmentValueChanged(AdjustmentEvent event)
	{
		if(horizontalBar!=null){
			if(event.getSource() == horizontalBar||event.getSource() == verticalBar) {

				Rectangle scroll_rect=getBounds();
				if(isHorizontalScrollVisible())
					scroll_rect.width-=horizontalBar.getWidth();
				if(isVerticalScrollVisible())
					scroll_rect.height-=verticalBar.getHeight();
				java.awt.Rectangle rect = content.getBounds();
				int hValue,vValue;
				hValue=horizontalBar.getValue();
				vValue=verticalBar.getValue();
				content.setBounds((-vValue), (-hValue), (scroll_rect.width+vValue),(scroll_rect.height+hValue));
			}
		}
	}

	public boolean isHorizontalScrollVisible()
	{
		if(horizontalBar!=null)
			return horizontalBar.isVisible();
		return false;
	}

	private boolean isVerticalScrollVisible()
	{
		if(verticalBar!=null)
			return verticalBar.isVisible();
		return false;
	}

	public void updateScrollBars()
	{
		if(horizontalBar==null)
			return;
		java.awt.Rectangle parent_rect=new java.awt.Rectangle();
		java.awt.Dimension parent_size=new java.awt.Dimension();
		if(getParent()!=null){
			parent_rect.setBounds(getParent().getBounds());
			parent_size.setSize(getParent().getSize());
		}

		int h,w,ww,hh;
		// ww is the content's getScrollPosition, used here as the content's height, and h is the
		// content's preferred width; both are measured against the parent's size, not this
		// panel's.
		ww=content.getScrollPosition();
		hh = parent_size.height;

		h=content.getComponent().getPreferredSize().width;
		w=parent_size.width;

		//Setup the horizontal bar
		if(ww
				> (hh
						-(isVerticalScrollVisible()?verticalBar.getHeight():0))
				&& hh>0) {
			// Each visibility change re-runs setBounds with the parent's bounds, so the vertical
			// test below already sees the new state of horizontalBar and subtracts its width.
			if (!horizontalBar.isVisible()){
				horizontalBar.setVisible(true);
				setBounds(parent_rect.getBounds());
			}
		}
		else if(horizontalBar.isVisible()){
			horizontalBar.setVisible(false);
			setBounds(parent_rect.getBounds());
		}

		//Setup the vertical bar
		if(h>(w-(isHorizontalScrollVisible()?horizontalBar.getWidth():0))&&w>0)
		{
			if (!verticalBar.isVisible())
			{
				verticalBar.setVisible(true);
				setBounds(parent_rect.getBounds());
			}
		}
		else if(verticalBar.isVisible())
		{
			verticalBar.setVisible(false);
			setBounds(parent_rect.getBounds());
		}

		//Update the Horizontal parameters
		if(horizontalBar.isVisible()){
			// Example: ww=1000, parent height 400, bottom bar visible. The visible height is 382,
			// so the range is 0..618 with a block step of 382; when the maximum works out to 0 or
			// ww is 0, the previous values are kept.
			int visible_height =   (hh-(isVerticalScrollVisible()?verticalBar.getHeight():0));
			//check if a change is required
			int hMax = (ww-visible_height);
			int currentValue=horizontalBar.getValue();
			if(ww>0){
				if (hMax != 0)
				{
					int percentage = (int)(100 * (double) visible_height / (double) ww);
					int localhmax = ww * (percentage / 100);
					int localhvisible = visible_height;
					horizontalBar.setScrollValues(currentValue,localhvisible,0,hMax);
					horizontalBar.setBlockIncrement(visible_height);

				}
			}
		}

		//Update the vertical parameters
		if(verticalBar.isVisible()){
			// The same range arithmetic as above, applied to widths: the maximum is the preferred
			// width minus the viewport width left after the right-hand bar.
			int localvvisible = w-(isHorizontalScrollVisible()?horizontalBar.getWidth():0);
			int vmax = (h-localvvisible);
			int currentValue=verticalBar.getValue();
			if(h>0){
				if (vmax != 0){
					int percentage = (int)(100 * (double) localvvisible / (double) h);
					int localvmax = h * (percentage / 100);
					verticalBar.setScrollValues(currentValue,localvvisible,0,vmax);
					verticalBar.setBlockIncrement(localvvisible);
				}
			}
		}

		corner.setVisible(horizontalBar.isVisible()&&verticalBar.isVisible());
	}

	public void paintComponents(Graphics g)
	{
		super.paintComponents(g);
	}

	public void disposeScrollBars()
	{
		// Listeners are removed before each bar is disposed, so no adjustment event reaches this
		// panel during teardown.
		if(horizontalBar!=null){
			horizontalBar.removeAdjustmentListener(this);
			horizontalBar.dispose();
			remove(horizontalBar);
		}
		if(verticalBar!=null){
			verticalBar.removeAdjustmentListener(this);
			verticalBar.dispose();
			remove(verticalBar);
		}
		if(corner!=null){
			corner.dispose3();
			remove(corner);
		}
	}

	public void paint(Graphics graphics) {
		super.paint(graphics);
	}

	public void update(Graphics graphics) {
		// Calls paint directly, skipping the background fill that AWT's default update performs
		// first.
		paint(graphics);
	}

	public void repaint() {
		super.repaint();
	}

	public void validate() {
		super.validate();
	}

	/**
	 * Returns 0 while the bar is hidden, so setBounds and GridContainer.makeVisible see no scroll
	 * offset.
	 */
	public int getHorizontalValue() {
		return (horizontalBar != null && horizontalBar.isVisible()) ? horizontalBar.getValue() : 0;
	}

	public int getVerticalValue() {
		if (verticalBar != null && verticalBar.isVisible()) {
			return verticalBar.getValue();
		}
		return 0;
	}

	public void setHorizontalValue(int value) {
		// Sets the value even while the bar is hidden; the content moves only on the next
		// adjustment event or setBounds.
		if (horizontalBar != null) {
			horizontalBar.setValue(value);
		}
	}

	public void resetScroll() {
		if(horizontalBar!=null){
			// Returns to the top, then recomputes visibility and ranges for the current sizes.
			horizontalBar.setValue(0);
			updateScrollBars();
		}
	}
}
