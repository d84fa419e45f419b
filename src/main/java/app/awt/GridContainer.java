package app.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

import app.awt.swing.ObjectTree;
import app.document.DocumentViewer;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PlatformInfo;

import valritor.logging.jiLogManager;

/**
 * This class wraps the specific toggle classes
 * and adds them into a scroll pane.
 * The class will abstract the details of either container based or tree based toggles and give them
 * a standard interface to operate with.
 */
public class GridContainer extends Container implements ToggleHandler, ToggleListener {

	/**
	 * Inner toggle object
	 */
	private ToggleHandler inner;

	/**
	 * Key used for logging.
	 */
	private String name;

    private java.awt.Rectangle bounds=new java.awt.Rectangle();

	/**
	 * Scroll pane
	 */
	     ScrollingPanel scrollPane;
	/**
	 * Flag indicating if this toggle can be scrolled
	 */
	private boolean scrollEnabled=false;

	/**
	 * The updating flag indicates whether this object is being updated.
	 */
	private boolean updating=false;

	/**
	 * Initialize the object
	 */
	public GridContainer(DocumentViewer doc,String name,boolean canScroll)
	{
		this.name=name;
		// Scrolling content is built only when all three conditions hold. Otherwise inner and
		// scrollPane stay null and every delegating method does nothing.
		if(canScroll&&!doc.hasPremiumAccess()&&PlatformInfo.isPrintSupportedCached()){
			try{
				inner=ObjectTree.create(doc,name);
				this.scrollEnabled=true;
			}catch(Exception toggleoc){
				 jiLogManager.handleException(name,toggleoc);
				 return;
			}

			setLayout(null);
			scrollPane=new ScrollingPanel(inner,scrollEnabled,name);
			add(scrollPane);
		 	inner.addListener(this);
		 	// Seeding with the current bounds makes a first setBounds to the same rectangle a
		 	// no-op.
		 	bounds.setBounds(this.getBounds());
		}
	}

	/**
	 * Position and update the window and scrollPane nested
	 * components
	 */
	public void setBounds(int x,int y,int width,int height)
	{
		// Layout is skipped when the rectangle is unchanged.
		boolean hasBoundsChanged=true;
		synchronized(bounds){
			if(bounds!=null){
				Rectangle local_bounds=new Rectangle(x,y,width,height);
				if(!bounds.equals(local_bounds))
					bounds.setBounds(local_bounds);
				else{
					hasBoundsChanged=false;
				}
			}
		}

		if(hasBoundsChanged){
		 	super.setBounds(x,y,width,height);
		 	// The bars are recomputed before the scroll pane receives its new bounds.
		 	refreshScroll(true);
		 	Environment.applyBounds(scrollPane,new Rectangle(0,0,width,height));
	  }
	}

	/**
	 * Gets the background color of this component.
	 */
	public java.awt.Color getBackground()
	{
		// The colour lives on the inner component when there is one.
		if(inner!=null){
			if(inner.getComponent()!=null){
				return inner.getComponent().getBackground();
			}
		}
		return super.getBackground();
	}

	/**
	 * Sets the background color of this component.
	 */
	public void setBackground(Color bgcolor)
	{
		if(inner!=null){
			if(inner.getComponent()!=null)
				inner.getComponent().setBackground(bgcolor);
			else super.setBackground(bgcolor);
		}
		else super.setBackground(bgcolor);
	}

	/**
	 * Force the scroll-pane to re-calculate the values it
	 * should display
	 */
	private void refreshScroll(boolean paint)
	{
		if(scrollPane!=null){
			scrollPane.updateScrollBars();
		}
	}

    public boolean isScrollable()
    {
        return scrollEnabled;
    }

	public void handleAB(ComponentHolder old_holder,ComponentHolder new_holder)
	{
		if(inner!=null)
			inner.handleAB(old_holder,new_holder);
		refreshScroll(true);
	}

	public void nodeRemoved(ComponentHolder parent,ComponentHolder child)
	{
		if(inner!=null)
			inner.nodeRemoved(parent,child);
		refreshScroll(true);
	}

	public void handleA(ComponentHolder comp)
	{
		if(inner!=null)
			inner.handleA(comp);
		refreshScroll(true);
	}

	public void handleB(ComponentHolder comp)
	{
		if(inner!=null)inner.handleB(comp);
	}

	public void clear()
	{
		if(inner!=null)
			inner.clear();
	}

	public Component getComponent()
	{
		return this;
	}
	/**
	 * Dispose with any graphical references in
	 * the structure
	 */
	public void dispose()
	{
		if(inner!=null){
			inner.dispose();
			if(scrollPane!=null)
				scrollPane.remove((Component)inner);
			inner = null;
		}
		if(scrollPane!=null){
			scrollPane.disposeScrollBars();
		 	remove(scrollPane);
		}
	}

	/**
	 * This method will return the scrollposition of the
	 * current toggle
	 */
	public int getScrollPosition() {
		if(inner!=null)
			return inner.getScrollPosition();
		// -1 means there is no inner content.
		return-1;
	}

	/**
	 * Prepare the internal toggle objects to be updated
	 */
	public void beginUpdate()
	{
		if(inner!=null)
			inner.beginUpdate();

		synchronized(this)
		{
			updating=true;
		}
	}

	/**
	 * This method will force the scroll-pane to re-evaluate
	 * its internal size and adjust the scroll bars
	 *
	 */
	public void endUpdate()
	{
		synchronized(this)
		{
			updating=false;
			if(scrollPane!=null)
				scrollPane.invalidate();
		}

		if(inner!=null){
			inner.endUpdate();
			// Inner content is repainted here only while horizontalBar is hidden. The scroll
			// refresh that follows handles the case where it is shown.
			if(!scrollPane.isHorizontalScrollVisible())
				inner.repaint();
		}
		refreshScroll(true);
	}

	/**
	 * Add a listener
	 * This method will simply add a listener to the
	 * inner container
	 */
	public void addListener(ToggleListener listener)
	{
		if(inner!=null)
			inner.addListener(listener);
	}

	/**
	 * Set the image provider
	 * This method will simply add a image provider instance to
	 * the inner container
	 */
	public void setImageProvider(ImageProvider provider)
	{
		if(inner!=null)
			inner.setImageProvider(provider);
	}

	/**
	 * Set the toggles visibility status
	 * @param visibility visibility state
	 */
	public void setVisible(boolean visibility)
	{
		// When initColorNames returns true the call is skipped and visibility does not change.
		if(GeneralUtil.initColorNames())
			return;

		super.setVisible(visibility);

		if(inner!=null){
			inner.setVisible(visibility);
		}

		if(scrollPane!=null)
			scrollPane.setVisible(visibility);
	}

	/**
	 * Return number of rows in this toggle
	 */
	public int getRows()
	{
		if(inner!=null)
			return inner.getRows();
		return 0;
	}

	/**
	 * Make the row at the specified index visible
	 */
	public void makeVisible(int index)
	{
		// Indexes outside 0 to getRows()-1 are ignored.
		if(index>=0&&index<getRows()){
			try
			{
				// Scrolls by changing horizontalBar's value, which moves content vertically.
				// Example: height 300 at y 0 and a row ending at 320 raise the value by 20.
				if(scrollEnabled){
				   java.awt.Rectangle row_bounds=inner.getRowBounds2(index);

					//get inner dimensions
					java.awt.Rectangle inner_bounds=new java.awt.Rectangle();
					inner_bounds=inner.getBounds();
					java.awt.Rectangle scroll_bounds=new java.awt.Rectangle();
					scroll_bounds=scrollPane.getBounds();
					int container_height=scroll_bounds.height-scroll_bounds.y;

					int row_y=(row_bounds.y+inner_bounds.y+row_bounds.height);
					int row_y_2=(row_bounds.y+inner_bounds.y);
					// check if current row is below visible region
					if(row_y>container_height){
						int offset=(row_y-container_height);
						int temp=scrollPane.getHorizontalValue();
						scrollPane.setHorizontalValue((temp+offset));
				    }
					else
					if(row_y_2<scroll_bounds.y){
					   int offset=(scroll_bounds.y-row_y_2);
					   offset=scrollPane.getHorizontalValue()-offset;
						scrollPane.setHorizontalValue(offset);
					}
			  }
			  else
					inner.makeVisible(index);
			}catch(Exception err)
			{
				jiLogManager.handleException(name,err);
			}
		}
	}

    public java.awt.Rectangle getRowBounds2(int index)
	{
		if(inner!=null){
			return inner.getRowBounds2(index);
		}

		return null;
	}

	/**
	 * Set the click count for messaging
	 * @param count number of clicks to initiate messaging
	 */
	public void setToggleClickCount(int count)
	{
		// The argument is not used; the inner handler always receives 3.
		if(inner!=null)
			inner.setToggleClickCount(3);
	}

	//Inherited Interface methods
	public void onD(ComponentHolder comp)
	{
	}

	public void onH(ComponentHolder new_holder)
	{
	}

	public void onE(ComponentHolder comp)
	{
		if(inner!=null)
			inner.onE(comp);
	}

	/**
	 * Expanding changes the content size, so the bars are recomputed.
	 */
	public void onC(ComponentHolder new_holder)
	{
		refreshScroll(true);
	}

	/**
	 * Collapsing changes the content size, so the bars are recomputed.
	 */
	public void onG(ComponentHolder new_holder)
	{
		refreshScroll(true);
	}

	public void onF(ComponentHolder new_holder)
	{
	}
}
