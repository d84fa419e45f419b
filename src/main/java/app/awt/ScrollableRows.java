/*
 * Declares what ScrollingPanel needs from the content it scrolls: row count and row bounds for
 * bringing a row into view, sizing, visibility, update bracketing, scroll position and disposal.
 */
package app.awt;

import java.awt.Component;
import java.awt.Rectangle;

public interface ScrollableRows {
	public void makeVisible(int row);
	public int getRows();
	public Rectangle getRowBounds2(int row);
	public void repaint();
	public Rectangle getBounds();
	public void setBounds(int x,int y,int width,int height);
	public void clear();
	public void setVisible(boolean visible);
	public boolean isVisible();
	public boolean isScrollable();
	public Component getComponent();
	public void beginUpdate();
	public void endUpdate();
	public void dispose();
	public int getScrollPosition();
}
