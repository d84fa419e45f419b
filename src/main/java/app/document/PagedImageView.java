/*
 * Shows a paged document as a scrollable pane of page views sized from the source image, and hands
 * nearly every viewer operation to an ImageViewer delegate, which must also be an ImagePanel.
 * loadDocument records the source size from the page cache. layoutPanes derives the page view size
 * and zoomFactor from layoutMode, then arranges the views as a vertical list, a horizontal strip
 * or a grid, choosing by the layout argument; updateLocation places the scrollbars, the panel and
 * the toolbar canvas. Zoom and mode setters store their value and call relayout, which
 * invalidates, lays out thumbnails, repositions and repaints in that order. Scrollbar events move
 * the panel under the adjusting guard, and setters for state that both objects keep call the
 * delegate first and then the superclass.
 */
package app.document;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.OutputStream;
import java.net.URL;
import java.util.EventObject;
import java.util.Properties;
import java.util.Vector;

import ji.adjustment.Adjuster;
import ji.adjustment.AdjustmentModel;
import app.annotate.Annotation;
import app.annotate.AnnotationSet;
import app.annotate.AnnotationSettings;
import app.awt.ObjectList;
import ji.conversation.control.UserInputRequiredException;
import ji.ext.ExtWheelHelper;
import ji.filter.DocumentSource;
import app.font.FontSpec;
import app.image.ImageController;
import app.image.ImagePanel;
import app.image.ImageParams;
import app.image.ImageRegion;
import app.image.ImageSource;
import app.image.ImageToolbar;
import app.image.PageCanvas;
import app.image.PageImage;
import app.image.Tile;
import app.image.TileImage;
import image.api.DocumentContents;
import image.api.ImageViewer;
import ji.fileio.FileHandle;
import app.net.Connection2;
import app.util.Environment;
import ji.v1event.ActionHandlerListener;
import ji.v1event.AppEvent;
import ji.v1event.AppEventSink;
import ji.v1event.BurnerListener;
import ji.v1event.ChangeListener;
import ji.v1event.ClipListener;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;
import ji.v1event.MouseActionListener;
import ji.v1event.StateListener;

import valritor.logging.jiLogManager;

// Paged view; most viewer operations are forwarded to the delegate image viewer.
public class PagedImageView extends DocumentState implements 
	ImageViewer, ChangeListener, MouseMotionListener 
{ 
    // size of the source image
    private int sourceWidth; 
    /**
     * Set only by loadDocument, from the page cache, and 0 until then. layoutPanes, zoomIn and
     * zoomOut divide by these, so they need a loaded document before layout or zooming runs with
     * pages.
     */
    private int sourceHeight;
 
	// image panel size and layout
	private int layoutMode;                 // view mode 
	/**
	 * Scale of a page view relative to the source. layoutPanes overwrites it in every layout mode
	 * except 3. setZoomFactor, zoomIn, zoomOut and zoomToActual set it and switch to mode 3, so
	 * the value survives the next layout.
	 */
	private double zoomFactor = 1.0;        // zoom factor
    /**
     * Percentage applied per zoom step: zoomIn multiplies the factor by (100 + step) / 100 and
     * zoomOut divides by it, so the default 25 turns 1.0 into 1.25 or 0.8.
     */
    private double zoomStep = 25.0;
	/**
	 * Created in the constructor as an ImageToolbar over the delegate. updateLocation places it
	 * against the horizontal bar, and release removes its component from this view.
	 */
	ImageController pageCanvas;             // canvas as separate component
	/**
	 * Assigned once in the constructor, after the superclass constructor has returned, so it is
	 * still null during that earlier phase. addMouseListener, addMouseMotionListener and
	 * setBackground check for null to cope with calls made then.
	 */
	private ImageViewer delegate;           // delegate for image ops
	
	// internal to layout
	int viewWidth;
	/**
	 * Size of one page view as last computed by layoutPanes, clamped to at least 10 each. Both
	 * stay 0 until the first layout with pages, and getViewSize reports them as they stand.
	 */
	int viewHeight;
	/**
	 * True only while adjustmentValueChanged is handling an event, so a nested call made during
	 * that handling returns at once. Its finally block clears the flag even when a panel call
	 * fails.
	 */
	boolean adjusting;

    Vector items = new Vector();
	
	/**
	 * The delegate must be an ImagePanel, because the toolbar canvas is built from a cast of it;
	 * any other ImageViewer fails here with a ClassCastException before the view is usable.
	 */
	public PagedImageView ( DocumentViewer viewer, 
		                        CompletionListener listener, 
		                        String id,
		                        ImageViewer viewerDelegate ) 
	{
		// init view
		super ( viewer, listener, id );

		// image panel delegate handles all scrolling and zoom operations
		delegate = viewerDelegate; 
		// Selection is switched off in the delegate here, and setSelectionEnabled on this view
		// ignores its argument, so calls through this view cannot turn selection back on.
		delegate.setSelectionEnabled ( false );

		// canvas for presentation and hit detection
		pageCanvas = new ImageToolbar ( id, ( ImagePanel ) viewerDelegate, viewer );
		// The toolbar canvas component becomes a child of this view; release removes it again
		// before tearing down the delegate.
		add ( pageCanvas.getComponent() );
		
		pageCanvas.updateTitle();
	} 

	/**
	 * Registers this view on the panel for mouse and motion events, which the mouse handlers
	 * further down pass to the delegate. The superclass activates before the panel shows this view
	 * and before the delegate activates.
	 */
	@Override
	public void activate () 
	{
		super.panel.addMouseListener ( this );
		super.panel.addMouseMotionListener ( this );
		
		super.activate();
		// change view to this			
		super.panel.showView();
		delegate.activate();
	} 
			
	/*****************************************************************
	 * Update scrollbars and viewport.
	 *******************************************************************/
	@Override
	public final void updateLocation ()
    { 
    	// Lays out the scrollbars along the right and bottom edges, the panel in the remaining
    	// area inset by 2 px, and then the toolbar canvas, all within this view's current size.
    	// Example: size 800 x 600, both bars enabled and minimum thicknesses of 16 give bars 18 px
    	// thick, the vertical one at (782, 0, 18, 600), the horizontal one at (0, 582, 800, 18),
    	// and the panel at (2, 2, 778, 579).
    	try
    	{
    		// get size of view port
    		Dimension size = getSize();
     		int barWidth = 0;
     		int barHeight = 0;
     		int spacing = 0;
     		
     		// When the panel has no scrollbars, both bar sizes stay 0 and the panel takes the full
     		// size less its 4 px and 3 px insets.
     		if ( super.panel.hasScrollbars() )
     		{
			    if ( verticalBarEnabled )
			    {
				    // The bar is at least 18 px thick even when its minimum size is smaller, and
				    // it spans the full height, so it shares the bottom right corner with the
				    // horizontal bar.
				    barWidth = Math.max ( super.verticalBar.getMinimumSize().width, 18 );	
				    Environment.applyBounds ( super.verticalBar, 
				    	            size.width - barWidth, 0, barWidth, size.height );
				}

				if ( horizontalBarEnabled )
				{
				    // The horizontal bar is at least 18 px high by the same rule and spans the
				    // full width.
				    barHeight = Math.max ( super.horizontalBar.getMinimumSize().height, 18 );
 				    Environment.applyBounds ( super.horizontalBar, 
				    	            0, size.height - barHeight, size.width, barHeight ); 
				}				
    		}

			// resize panel
			Environment.applyBounds ( super.panel, 
				            2, 2, 
				            size.width - barWidth - 4, 
				            size.height - barHeight - 3 );
				            
			// place canvas
			pageCanvas.place ( 240, 18, 0, null,
				            super.horizontalBar, null, getSize() );        		
        }
    	catch ( Exception e )
    	{ 
    		// Placement errors are printed instead of being thrown, so a failure part-way leaves
    		// the components not yet placed at their earlier bounds.
    		e.printStackTrace();
    	}
	}
    
	/**
	 * Ignores the request, so selection stays off in the delegate as the constructor left it;
	 * isSelectionEnabled still reports the delegate's own flag.
	 */
	@Override
	public void setSelectionEnabled ( boolean onOff ) 
	{ 
	}        

	/**
     *  Return underlying component. 
     */
	public Component asComponent() { return this; }
		
	/**
	 * Fixed capability answer: this view always reports itself as scrollable, whatever the current
	 * layout or scrollbar visibility.
	 */
	@Override
    public boolean isScrollableView()
    { return true; }
     
    /**
     * Refresh is left entirely to the delegate; this view's pane size and layoutMode are not
     * recomputed here, unlike in relayout.
     */
    public final void refreshView ( boolean onOff )
		throws Exception
    { delegate.refreshView ( onOff ); }

	@Override
    public boolean isPaged() 
    { return true; }

    /**
     *  Return viewed size.
     */
	@Override
    public Dimension getViewSize () { return new Dimension ( viewWidth, viewHeight ); }

	/**
	 * The superclass records the displayed state first, and then the delegate receives the same
	 * flag, so isDisplayed, which reads the delegate, agrees with the superclass.
	 */
	@Override
    public final void setDisplayed ( boolean onOff ) 
    { 
		super.setDisplayed ( onOff );
		delegate.setDisplayed ( onOff );
	}
    
	/**************************************************************
	 * Layout components. Sets view and tile size according to the
	 * layout mode and returns the size of the pane.
	 * Modes: 0 fit height, 1 fit width, 3 zoom, else by orientation.
	 * Layouts: 1/3 vertical list, 2/4 horizontal strip, 5/6 grid.
	 **************************************************************/
	@Override
	protected Dimension layoutPanes ( int layout,
		                        int count,
		                        Dimension space,
		                        boolean minimal )
	{
		int columns = 1;
		int rows = 1;
        // scrollbar size
        int scrollbarSize = 16;
        boolean show = true;
		// paneSize stays 0 x 0 when count is 0 or less. With pages but a layout number outside 1
		// to 6, it ends up holding only the title height, if the title is shown.
		Dimension paneSize = new Dimension ( 0, 0 );
                
		try
		{
			// With no pages nothing below runs, so the view sizes, zoomFactor and the scroll
			// position keep their values from the previous layout.
			if ( count > 0 )
			{
				// The switch reads the layoutMode field, not the layout argument: layoutMode fixes
				// the page view size and the zoom, while layout only chooses the arrangement
				// further down.
				switch ( layoutMode )
				{
				    // Fit height: the view takes the space height less the title and a 12 px
				    // margin, and the width follows the source aspect ratio. Example: space height
				    // 800, titleHeight 20 and source 1000 x 1500 give viewHeight 768, viewWidth
				    // 512 and zoomFactor 0.512.
				    case 0:
						viewHeight = space.height - titleHeight - 12;
						viewWidth  = ( int ) ( ( double ) viewHeight / sourceHeight * sourceWidth );
						zoomFactor = ( double ) viewHeight / sourceHeight;
						break;

				    // Fit width: a 12 px margin and room for a 16 px scrollbar come off the space
				    // width. Example: space width 640 and source 1000 x 1500 give viewWidth 612,
				    // viewHeight 918 and zoomFactor 0.612.
				    case 1:
					    viewWidth  = space.width - 12 - scrollbarSize; 
						viewHeight = ( int ) ( ( double ) viewWidth / sourceWidth * sourceHeight );
						zoomFactor = ( double ) viewWidth / sourceWidth;
						break;
					
					case 3:
				    	// Zoom mode keeps the stored zoomFactor and does not recompute it. Title
				    	// height plus 12 is subtracted from the scaled height, and the width
				    	// follows the source aspect ratio. Example: source 1000 x 1500 at 0.5 with
				    	// titleHeight 20 gives viewHeight 718 and viewWidth 478.
				    	viewHeight = ( int ) ( sourceHeight * zoomFactor - titleHeight - 12.0 );
				    	viewWidth  = ( int ) ( ( double ) viewHeight / sourceHeight * sourceWidth );
				    	break;

					// Any other mode, including 2, picks by the shape of the space: portrait or
					// square space fits the width and landscape space fits the height, each with
					// the same arithmetic as modes 1 and 0.
					default:
						if ( space.height >= space.width )
						{
							viewWidth  = space.width - 12 - scrollbarSize; 
							viewHeight = ( int ) ( ( double ) viewWidth / sourceWidth * sourceHeight );
							zoomFactor = ( double ) viewWidth / sourceWidth;
							// This break leaves the switch, so the fit-height lines after the if
							// run only when the space is wider than it is tall.
							break;
						}
						viewHeight = space.height - titleHeight - 12;
						viewWidth  = ( int ) ( ( double ) viewHeight / sourceHeight * sourceWidth );
						zoomFactor = ( double ) viewHeight / sourceHeight;
						break;
				}

			    // The clamp keeps every cell at least 16 px including spacing, so the per-row and
			    // per-column divisions below work even when the space is tiny or the formulas
			    // above give zero or negative sizes.
			    viewWidth = Math.max ( viewWidth, 10 );
			    viewHeight = Math.max ( viewHeight, 10 );
				
				// The panel's scroll position is reset before the pane size changes, so every
				// layout with pages starts the panel from its origin.
				super.panel.resetScroll();

				// A layout number that fails all three tests below leaves paneSize at 0 x 0 and
				// changes no scrollbar visibility.
				if ( layout != 3 && layout != 1 )
				{
					if ( layout != 2 && layout != 4 )
					{
						if ( layout == 5 || layout == 6 )
						{
							// grid
							int perRow;
							// Layout 6 fixes two pages per row whatever the space width, and keeps
							// the 16 px scrollbar allowance in the pane width.
							if ( layout == 6 )
							{
								perRow = 2;
								int rowCount = 1;
							}
							else
							{
								// Layout 5 first assumes a vertical bar and fits as many 6
								// px-spaced cells per row as the width allows, at least one. If
								// that many per row, times the rows that fit in the height, holds
								// every page, no bar is needed, so the count is redone over the
								// full width and the allowance drops to 0. Example: space 800 x
								// 600, view 200 x 280 and 4 pages give 3 per row, 2 rows fit and 6
								// >= 4, so 3 per row over the full width.
								perRow = Math.max ( ( space.width - 6 - scrollbarSize ) / ( viewWidth + 6 ), 1 );
								if ( perRow * ( ( space.height - 6 ) / ( viewHeight + 6 ) ) >= count )
								{
									// everything fits, no scrollbar needed
									perRow = Math.max ( ( space.width - 6 ) / ( viewWidth + 6 ), 1 );
									scrollbarSize = 0;
								}
							}
							// Integer division counts only full rows, dropping a partly filled
							// last row, which the check below adds back. Example: 4 pages at 3 per
							// row with viewHeight 280 give 1 * 286 + 3 = 289; then 3 * (289 / 286)
							// = 3 < 4 adds 286, giving 575.
							paneSize.height = count / perRow * ( viewHeight + 6 ) + 3;
							// The width is the full space less the scrollbar allowance, which is 0
							// when layout 5 found that every page fits without scrolling.
							paneSize.width = space.width - scrollbarSize;
							if ( perRow * ( paneSize.height / ( viewHeight + 6 ) ) < count )
								paneSize.height += viewHeight + 6;

							// The grid height is compared with this view's own height, not the
							// space, and the vertical bar's visibility is set only when it differs
							// from the state wanted.
							if ( paneSize.height <= getSize().height )
							{
								if ( super.verticalBar.isVisible() )
									super.verticalBar.setVisible ( false );
							}
							else if ( super.verticalBar.isVisible() != show )
								super.verticalBar.setVisible ( show );
						}
					}
					else
					{ 
						// horizontal strip
				    	if ( super.verticalBar.isVisible() )
					        super.verticalBar.setVisible ( false );

					    // This width assumes a single row of pages, count cells of viewWidth + 6
					    // plus a 6 px margin. It is used only to decide on the horizontal bar; the
					    // final width comes from the column count below.
					    paneSize.width = count * ( viewWidth + 6 ) + 6;
					
					    int height = getSize().height; 
					    int perColumn;
					
					    // When the strip fits this view's width, the horizontal bar is hidden and
					    // the full height holds pages. Otherwise the 16 px bar comes off the
					    // usable height and is added back to the pane height.
					    if ( paneSize.width <= getSize().width )
					    {
					    	// Pages per column is how many cells fit in the height, at least 1,
					    	// and minimal forces one per column. Example: height 600 and
					    	// viewHeight 140 give (600 - 6) / 146 = 4 per column and a pane height
					    	// of 4 * 146 + 6 = 590.
					    	perColumn = Math.max ( ( height - 6 ) / ( viewHeight + 6 ), 1 );
					    	if ( minimal )
					    		perColumn = 1;
					    	paneSize.height = perColumn * ( viewHeight + 6 ) + 6;
				            if ( super.horizontalBar.isVisible() ) 	
								super.horizontalBar.setVisible ( false );
					    }
					    else
					    {
					        perColumn = Math.max ( ( height - 6 - scrollbarSize ) / ( viewHeight + 6 ), 1 );
					        if ( minimal )
					    		perColumn = 1;
					        paneSize.height = perColumn * ( viewHeight + 6 ) + 6 + scrollbarSize;
						    if ( super.horizontalBar.isVisible() != show ) 
				            	super.horizontalBar.setVisible ( show );
					    }
						
						// number of columns
					    int columnCount = count / perColumn;
					    // Columns round up so that a partly filled last column still counts: 5
					    // pages at 4 per column give 2 columns, and with viewWidth 100 a final
					    // width of 2 * 106 + 6 = 218.
					    if ( columnCount * perColumn < count ) 
					    	columnCount++;
					    	
            	        paneSize.width = columnCount * ( viewWidth + 6 ) + 6;
					}
				}
				else
				{
					// vertical list
    				if ( super.horizontalBar.isVisible() )
					    super.horizontalBar.setVisible ( false );
					        
					// This height assumes one page per row and is used only to decide whether a
					// vertical bar is needed; the final height comes from the row count below.
					paneSize.height = count * ( viewHeight + 6 ) + 6;
					    
					int width = getSize().width; 
					int perRow;
											
					// When a single column fits this view's height, pages per row use the full
					// width. Otherwise the 16 px scrollbar comes off the usable width and is added
					// back to the pane width.
					if ( paneSize.height <= getSize().height )
					{
					    perRow = Math.max ( ( width - 6 ) / ( viewWidth + 6 ), 1 );
					    if ( minimal )
					    	perRow = 1;
					    paneSize.width = perRow * ( viewWidth + 6 ) + 6;
				        paneSize.height = ( paneSize.height + ( viewWidth + 6 ) / 2 ) / perRow;
					}
					else
					{
					    // Example: 3 pages with view 200 x 280 in an 800 x 600 view give a
					    // single-column height of 864 > 600, so (800 - 22) / 206 = 3 per row and a
					    // pane width of 3 * 206 + 6 + 16 = 640.
					    perRow = Math.max ( ( width - 6 - scrollbarSize ) / ( viewWidth + 6 ), 1 );
					    if ( minimal )
					    	perRow = 1;
					    paneSize.width = perRow * ( viewWidth + 6 ) + 6 + scrollbarSize;
					}

					// number of rows
					int rowCount = count / perRow;
					// Rows round up as columns do above: 3 pages at 3 per row give 1 row and a
					// final height of 286 + 6 = 292, which fits in 600 and hides the vertical bar.
					if ( rowCount * perRow < count ) 
					    rowCount++;
					    
					paneSize.height = rowCount * ( viewHeight + 6 ) + 6;

					// In the list layout both bars are set on every call from the final pane size
					// compared with this view's current size, whatever their earlier state.
					if ( paneSize.height > getSize().height )
						super.verticalBar.setVisible ( true );
					else
						super.verticalBar.setVisible ( false );

					if ( paneSize.width > getSize().width )
						super.horizontalBar.setVisible ( true );
					else
						super.horizontalBar.setVisible ( false );
				}
				 
			    // The title height is added after all the arithmetic above, so it plays no part in
			    // the scrollbar decisions made there.
			    if ( showTitle )
					paneSize.height += titleHeight;					
			}
		}
		catch ( Exception e )
		{ 
			// Errors are logged with the view's context, and the method still returns paneSize as
			// far as it had been filled, after the bar revalidation below.
			jiLogManager.handleException ( context, e );
		}
		
		// Visible bars are revalidated after every call, including calls with no pages or a caught
		// error, so a bar shown above is validated before the pane size goes back to the caller.
		if ( super.verticalBar.isVisible() )
			Environment.revalidate ( super.verticalBar, context );
		
		if ( super.horizontalBar.isVisible() )
			Environment.revalidate ( super.horizontalBar, context );
				
     	return paneSize;
	}

	@Override
	protected boolean hasOwnLayout ()
	{ return true; }
	
	@Override
    public final void adjustmentValueChanged ( AdjustmentEvent event )
	{
		// Acts only when no earlier call is still in progress and the superclass reports ready;
		// events arriving before then are dropped, not queued for later.
		if ( !adjusting && super.ready )
		{
		    try 
		    {
		    	// Set before any panel call, so a call that re-enters this method from within the
		    	// panel calls below returns at once.
		    	adjusting = true;

		    	// enable scrolling if not
	            if ( !super.panel.isScrollEnabled() )
	            	super.panel.setScrollEnabled ( true );

		    	// The event's value is compared with the vertical bar's end value, whichever bar
		    	// sent it; reaching it stops scrolling and tracking and only repaints. Otherwise
		    	// the panel moves to the negated bar values, so a horizontal value of 50 and a
		    	// vertical value of 120 scroll the panel to (-50, -120).
		    	if ( event.getValue() == super.verticalBar.getEndValue() )
		    	{
		    	    super.panel.setScrollEnabled ( false );
					setScrollTracking ( false );
		    		
					super.panel.repaint();
				}
			    else	    
		    	    super.panel.scrollTo ( -super.horizontalBar.getValue(), -super.verticalBar.getValue() );
	        }
	        catch ( Exception e )
	        {
	        	// A failing panel call is dropped without notice; the finally block still clears
	        	// adjusting so later events are handled.
	        	return;
	        }
	        finally
	        { adjusting = false; }
		}
    }	

	@Override
	boolean showThumbs ()
	{ return true; }

	@Override
	boolean supportsZoom ()
	{ return true; }
	
	@Override
    public void setViewLocation ( int x, int y, int width, int height )
    {
		// image size changed?
		Rectangle newBounds = new Rectangle ( x, y, width, height );
		// The old bounds are copied before the superclass call, so the comparison uses lastBounds
		// as it stood before this call.
		Rectangle oldBounds = new Rectangle ( lastBounds );

		super.setViewLocation ( x, y, width, height );
		 
		// Only modes whose view size comes from the available space relayout when the bounds
		// change; zoom mode 3 keeps its factor, so this method does not relayout it. Mode 2 is the
		// orientation-based default of layoutPanes.
		if ( ! newBounds.equals ( oldBounds ) )
		{
			// depends on document size
			switch ( layoutMode )
			{
				case 0:
				case 1:
				case 2:
					relayout();
					break;
				default:
					break;		
			} 
		}
    }
        
 	/**
 	 * Resets the factor to 1.0 and switches to zoom mode 3 through setZoomFactor, which relays out
 	 * at once; the result is true after that.
 	 */
 	public boolean zoomToActual ( boolean refocus )
	{
		setZoomFactor ( 1.0, refocus );
		return true;
	}
	  	 
	/**
	 * Stores the percentage for later zoomIn and zoomOut calls; neither the current factor nor the
	 * layout changes here.
	 */
	public void setZoomStep ( double step, boolean refocus )
	{
		zoomStep = step;
	}
	    	    
 	public double getZoomStep()
	{ return zoomStep; }
	
 	/**
 	 * The new factor is the current one times (100 + step) / 100; multiplying and then dividing by
 	 * sourceWidth cancels out. Example: step 25 and factor 0.8 give 1.0. setZoomFactor then
 	 * switches to mode 3 and relays out.
 	 */
 	public boolean zoomIn ( boolean refocus )
	{
		setZoomFactor ( ( 100.0 + getZoomStep() ) / 100.0 * sourceWidth * zoomFactor / sourceWidth, refocus );
		return true;
	}

	/**
	 * Divides the factor by (100 + step) / 100, the inverse of zoomIn, so one step each way
	 * returns to the same factor: with step 25, 1.0 becomes 0.8 and zoomIn brings it back to 1.0.
	 */
	public boolean zoomOut ( boolean refocus )
	{
		setZoomFactor ( 100.0 / ( 100.0 + getZoomStep() ) * sourceWidth * zoomFactor / sourceWidth, refocus );
		return false;
	}

	/** 
	 * Set the layout mode and relayout.
	 */	
	public void setLayoutMode ( int mode, boolean refocus )
	{
		// Any int is stored; layoutPanes treats values other than 0, 1 and 3 with its
		// orientation-based sizing.
		layoutMode = mode;

		relayout();
	}

	/**
	 * The layout and the panel's tiles are invalidated before thumbnails are laid out, the bars
	 * and canvas are placed after that, and the repaint comes last, once the new sizes exist.
	 */
	private void relayout()
	{ 
		invalidateLayout();        	      
	    super.panel.invalidateTiles();
	    layoutThumbnails();
		updateLocation();
		repaintView();
    } 
 	
 	/**
 	 * The factor is stored as given, then the switch to mode 3 keeps layoutPanes from overwriting
 	 * it and relays out with it straight away.
 	 */
 	public void setZoomFactor ( double factor, boolean refocus )
	{
		zoomFactor = factor;
 		
 		setLayoutMode ( 3, refocus );
 	}
 	
 	public double getZoomFactor()
	{ return zoomFactor; }
 	
	/**
	 * Reads the source size from cache before anything else, so cache must not be null. The
	 * superclass receives the page data on every call, while the delegate loads the document only
	 * when the panel's current viewer is not this delegate.
	 */
	public void loadDocument ( FileHandle file,
             	    		   String sourceId,
             	    		   Object encodingId,
             	    		   String cacheId, 
                     		   Object set [], 
                     		   Object labels [],
                     		   boolean reload,
                               DocumentSource provider,
                               PageImage cache,
	           			       ObjectList list,
           		               Connection2 connection,
                               String sourceName, 
                               Object conversion,
                               boolean generateMulti,
                               boolean keepState ) 
    	throws Exception
	{
		// get source size
		sourceWidth = cache.getWidth();
		sourceHeight = cache.getHeight();
		
		super.setPageData ( file, 
     		      sourceId, encodingId, cacheId, set, labels, reload,
     		      provider, cache, list, connection, 1, 
     		      conversion, generateMulti );

		// hand over provider and image cache
		// to image panel only if not there
		if ( delegate != super.panel.getViewer() )
		{
     		// The delegate always loads with keepState false, whatever the caller passed in.
     		delegate.loadDocument ( file, 
     		                   sourceId, encodingId, cacheId, set, labels, reload,
     		                   provider, cache, list, connection, sourceName, 
     		                   conversion, generateMulti, false ); 
		}
	} 

    /**
     * Passes the flag only to the delegate; this view's pane size and layout are untouched.
     */
    public void refresh ( boolean onOff )
    { delegate.refresh ( onOff ); }
         		
    public boolean isModified()
    { return delegate.isModified(); }

	@Override
	public void addMouseListener ( MouseListener listener )
	{ 
		// Once delegate is set, listeners attach to the delegate instead of this component; before
		// the constructor assigns it, they fall back to this component.
		if ( delegate != null ) 
			delegate.addMouseListener ( listener ); 
		else
			super.addMouseListener ( listener );
	}

	@Override
	public void removeMouseListener ( MouseListener listener )
	{ delegate.removeMouseListener ( listener ); }

	@Override
	public void addMouseMotionListener ( MouseMotionListener listener )
	{ 
		if ( delegate != null ) 
			delegate.addMouseMotionListener ( listener ); 
		else
			super.addMouseMotionListener ( listener );
	}

	@Override
	public void removeMouseMotionListener ( MouseMotionListener listener )
	{ delegate.removeMouseMotionListener ( listener ); }

	public void clearSelection()
	{ delegate.clearSelection(); }

	public boolean hasSelection()
	{ return delegate.hasSelection(); }

	/**
	 * Key presses reach only the delegate; this view keeps no key state of its own.
	 */
	@Override
	public void keyPressed ( KeyEvent event )
	{ delegate.keyPressed ( event ); }

	public void selectAll()
	{ delegate.selectAll(); }

	public void setInverted ( boolean onOff )
	{ delegate.setInverted ( onOff ); }

	public void setMirrored ( boolean onOff )
	{ delegate.setMirrored ( onOff ); }

	public boolean isInverted()
	{ return delegate.isInverted(); }

	public void setSmoothing ( boolean onOff )
	{ delegate.setSmoothing ( onOff ); }

	public void setAntialiasing ( boolean onOff )
	{ delegate.setAntialiasing ( onOff ); }

	public boolean isSmoothing()
	{ return delegate.isSmoothing(); }

	@Override
	public void setStatusText ( String text )
	{ delegate.setStatusText ( text ); }

	public String getStatusText()
	{ return delegate.getStatusText(); }

	public String getDocumentTitle()
	{ return delegate.getDocumentTitle(); }

	@Override
	public void setToolbarVisible ( boolean onOff )
	{ delegate.setToolbarVisible ( onOff ); }

	public void rotateLeft()
	{ delegate.rotateLeft(); }

	public void rotateRight()
	{ delegate.rotateRight(); }

	public void setFitToWindow ( boolean onOff )
	{ delegate.setFitToWindow ( onOff ); }

	public boolean isFitToWindow()
	{ return delegate.isFitToWindow(); }

	public void showTile ( TileImage tile, boolean onOff ) 
	{ delegate.showTile ( tile, onOff ); }

	public boolean isLoading()
	{ return delegate.isLoading(); }
     	
	public void setLoading ( boolean onOff )
	{ delegate.setLoading ( onOff ); }

	/**
	 * Printing errors from the delegate pass to the caller unchanged, as they do for printPage.
	 */
	public void printDocument() throws Exception
	{ delegate.printDocument(); }

	public void printPage() throws Exception
	{ delegate.printPage(); }

	public boolean showToolTip ( String tip )
	{ return delegate.showToolTip ( tip ); }

	public void addMouseActionListener ( MouseActionListener listener )
	{ delegate.addMouseActionListener ( listener ); }

	public void removeMouseActionListener ( MouseActionListener listener )
	{ delegate.removeMouseActionListener ( listener ); }

	public int getRotation()
	{ return delegate.getRotation(); }

	/**
	 * Overrides the AWT setter without calling it, so this component's own cursor stays as it was
	 * and only the delegate's changes.
	 */
	@Override
	public void setCursor ( Cursor cursor )
	{ delegate.setCursor ( cursor ); }

	public void setMagnifierEnabled ( boolean onOff )
	{ delegate.setMagnifierEnabled ( onOff ); }

	public boolean isMagnifierEnabled()
	{ return delegate.isMagnifierEnabled(); }

	public void setPanEnabled ( boolean onOff )
	{ delegate.setPanEnabled ( onOff ); }

	public boolean isPanEnabled()
	{ return delegate.isPanEnabled(); }

	/**
	 * These answers come from the delegate; zoomIn and zoomOut on this view apply their step to
	 * zoomFactor without asking them.
	 */
	public boolean canZoomIn()
	{ return delegate.canZoomIn(); }

	public boolean canZoomOut()
	{ return delegate.canZoomOut(); }

	public void fitToWidth()
	{ delegate.fitToWidth(); }

	public void setShowBorder ( boolean onOff )
	{ delegate.setShowBorder ( onOff ); }

	public void setShowGrid ( boolean onOff )
	{ delegate.setShowGrid ( onOff ); }

	public void setShowRulers ( boolean onOff )
	{ delegate.setShowRulers ( onOff ); }

	public int getPageCount()
	{ return delegate.getPageCount(); }

	/**
	 * This is the delegate's scale; getZoomFactor returns this view's own factor, which
	 * layoutPanes maintains.
	 */
	public double getScale()
	{ return delegate.getScale(); }

	public void setPage ( int page )
	{ delegate.setPage ( page ); }

	public int getCurrentPage()
	{ return delegate.getCurrentPage(); }

	public double getRotationAngle()
	{ return delegate.getRotationAngle(); }

	public void setGrayscale ( boolean onOff )
	{ delegate.setGrayscale ( onOff ); }

	public boolean isGrayscale()
	{ return delegate.isGrayscale(); }

	public void setShowAnnotations ( boolean onOff )
	{ delegate.setShowAnnotations ( onOff ); }

	public void setEditAnnotations ( boolean onOff )
	{ delegate.setEditAnnotations ( onOff ); }

	public boolean isAnnotationsVisible()
	{ return delegate.isAnnotationsVisible(); }

	public void setHighQuality ( boolean onOff )
	{ delegate.setHighQuality ( onOff ); }

	public boolean isHighQuality()
	{ return delegate.isHighQuality(); }

	/**
	 * Overrides the AWT validate without calling it, so this container's own validation does not
	 * run through this call; only the delegate validates.
	 */
	@Override
	public void validate()
	{ delegate.validate(); }

	public void setSnapToGrid ( boolean onOff )
	{ delegate.setSnapToGrid ( onOff ); }

	public boolean isSnapToGrid()
	{ return delegate.isSnapToGrid(); }

	public void resetView()
	{ delegate.resetView(); }

	public void setContinuousScroll ( boolean onOff )
	{ delegate.setContinuousScroll ( onOff ); }

	public boolean isContinuousScroll()
	{ return delegate.isContinuousScroll(); }

	public void setPreserveAspect ( boolean onOff )
	{ delegate.setPreserveAspect ( onOff ); }

	public void firstPage()
	{ delegate.firstPage(); }

	public void previousPage()
	{ delegate.previousPage(); }

	public void nextPage()
	{ delegate.nextPage(); }

	public void lastPage()
	{ delegate.lastPage(); }

	public void fitToPage()
	{ delegate.fitToPage(); }

	public void setPageBorders ( boolean onOff )
	{ delegate.setPageBorders ( onOff ); }

	public boolean isFirstPage()
	{ return delegate.isFirstPage(); }

	public boolean isLastPage()
	{ return delegate.isLastPage(); }

	public boolean isFitToPage()
	{ return delegate.isFitToPage(); }

	public void fitToHeight()
	{ delegate.fitToHeight(); }

	/**
	 * Action events are handled only by the delegate; this view adds no handling of its own.
	 */
	@Override
	public void actionPerformed ( ActionEvent event )
	{ delegate.actionPerformed ( event ); }

	public String [] getLabels()
	{ return delegate.getLabels(); }

	public Color [] getColors()
	{ return delegate.getColors(); }

	public String getLayerName()
	{ return delegate.getLayerName(); }

	public void setLayerVisible ( boolean onOff )
	{ delegate.setLayerVisible ( onOff ); }

	/**
	 * The AWT update for this component is taken over by the delegate, so the default clearing and
	 * painting through update do not run for this view.
	 */
	@Override
	public void update ( Graphics graphics )
	{ delegate.update ( graphics ); }

	public void setMeasureMode ( boolean onOff )
	{ delegate.setMeasureMode ( onOff ); }

	public boolean isMeasureMode()
	{ return delegate.isMeasureMode(); }

	public void setCropMode ( boolean onOff )
	{ delegate.setCropMode ( onOff ); }

	public boolean isCropMode()
	{ return delegate.isCropMode(); }

	public void applyCrop()
	{ delegate.applyCrop(); }

	public void setWheelHelper ( ExtWheelHelper helper )
	{ delegate.setWheelHelper ( helper ); }

	public void attachWheelHelper ( DocumentViewer viewer, ExtWheelHelper helper )
	{ delegate.attachWheelHelper ( viewer, helper ); }

	/**
	 * Printing this component prints what the delegate draws, in place of the AWT default for this
	 * container.
	 */
	@Override
	public void print ( Graphics graphics )
	{ delegate.print ( graphics ); }

	public void printPreview()
	{ delegate.printPreview(); }

	/**
	 * Rendering errors from the delegate pass to the caller unchanged.
	 */
	public Image renderImage ( boolean high, boolean view, Rectangle viewRect, boolean fullResolution )
		throws Exception
	{ return delegate.renderImage ( high, view, viewRect, fullResolution ); }

	public void copyToClipboard()
	{ delegate.copyToClipboard(); }

	public void undo()
	{ delegate.undo(); }

	public void redo()
	{ delegate.redo(); }

	public Annotation getSelectedAnnotation()
	{ return delegate.getSelectedAnnotation(); }

	public int toPageIndex ( int sys, int page )
	{ return delegate.toPageIndex ( sys, page ); }

	public void setAnnotationToolbarVisible ( boolean onOff )
	{ delegate.setAnnotationToolbarVisible ( onOff ); }

	public void setAnnotationLayer ( String layer )
	{ delegate.setAnnotationLayer ( layer ); }

	public boolean canUndo()
	{ return delegate.canUndo(); }

	public void setReadOnly ( boolean onOff )
	{ delegate.setReadOnly ( onOff ); }

	public void deleteSelection()
	{ delegate.deleteSelection(); }

	public boolean canRedo()
	{ return delegate.canRedo(); }

	public boolean gotoPage ( int page )
	{ return delegate.gotoPage ( page ); }

	public boolean saveAnnotations ( boolean onOff )
	{ return delegate.saveAnnotations ( onOff ); }

	public boolean handleKey ( KeyEvent event )
	{ return delegate.handleKey ( event ); }

	public AnnotationSet getAnnotations ( int page )
	{ return delegate.getAnnotations ( page ); }

	public AnnotationSet getCurrentAnnotations()
	{ return delegate.getCurrentAnnotations(); }

	public boolean hasAnnotations()
	{ return delegate.hasAnnotations(); }

	public String getAnnotationXml()
	{ return delegate.getAnnotationXml(); }

	public boolean isAnnotationsModified()
	{ return delegate.isAnnotationsModified(); }

	@Override
	public void setShowPageNumbers ( boolean onOff )
	{ delegate.setShowPageNumbers ( onOff ); }

	@Override
	public boolean isShowPageNumbers()
	{ return delegate.isShowPageNumbers(); }

	public void setAnnotationSettings ( AnnotationSettings settings )
	{ delegate.setAnnotationSettings ( settings ); }

	public void setAnnotationTool ( int tool )
	{ delegate.setAnnotationTool ( tool ); }

	public void cancelAnnotation()
	{ delegate.cancelAnnotation(); }

	public boolean selectReference ( String referenceId )
	{ return delegate.selectReference ( referenceId ); }

	public boolean isPageLoaded ( int sys, int page )
	{ return delegate.isPageLoaded ( sys, page ); }

	public boolean selectReferenceOnPage ( String referenceId, String page )
	{ return delegate.selectReferenceOnPage ( referenceId, page ); }

	public boolean createAnnotation ( String annoId, String type, String scale, boolean point )
	{ return delegate.createAnnotation ( annoId, type, scale, point ); }

	public void setStampMode ( boolean onOff )
	{ delegate.setStampMode ( onOff ); }

	public boolean drawAnnotation ( int type, Color line, Color fill, String layer, FontSpec font, int page, int x, String scale, String annoId, String unit, AnnotationSettings settings )
	{ return delegate.drawAnnotation ( type, line, fill, layer, font, page, x, scale, annoId, unit, settings ); }

	public int getAnnotationCount()
	{ return delegate.getAnnotationCount(); }

	public void setShowHyperlinks ( boolean onOff )
	{ delegate.setShowHyperlinks ( onOff ); }

	public boolean isShowHyperlinks()
	{ return delegate.isShowHyperlinks(); }

	public void setShowNotes ( boolean onOff )
	{ delegate.setShowNotes ( onOff ); }

	public boolean isShowNotes()
	{ return delegate.isShowNotes(); }

	public void expandNotes()
	{ delegate.expandNotes(); }

	public void collapseNotes()
	{ delegate.collapseNotes(); }

	public void setShowTiles ( boolean onOff )
	{ delegate.setShowTiles ( onOff ); }

	public boolean isShowTiles()
	{ return delegate.isShowTiles(); }

	public Tile [] getTiles()
	{ return delegate.getTiles(); }

	public int getTileCount()
	{ return delegate.getTileCount(); }

	public boolean isTiled()
	{ return delegate.isTiled(); }

	public void setPageLabel ( String label, int page )
	{ delegate.setPageLabel ( label, page ); }

	public void setShowLabels ( boolean onOff )
	{ delegate.setShowLabels ( onOff ); }

	public Dimension getPageSize()
	{ return delegate.getPageSize(); }

	public int toPhysicalPage ( int offset )
	{ return delegate.toPhysicalPage ( offset ); }

	public int toLogicalPage ( int page )
	{ return delegate.toLogicalPage ( page ); }

	public Object getDocument()
	{ return delegate.getDocument(); }

	public String [] getPageNames()
	{ return delegate.getPageNames(); }

	public String getFileName()
	{ return delegate.getFileName(); }

	public String getFormat()
	{ return delegate.getFormat(); }

	public void setNegative ( boolean onOff )
	{ delegate.setNegative ( onOff ); }

	public void setEnhance ( boolean onOff )
	{ delegate.setEnhance ( onOff ); }

	public boolean isNegative()
	{ return delegate.isNegative(); }

	public boolean isEnhanced()
	{ return delegate.isEnhanced(); }

	public String getDocumentId()
	{ return delegate.getDocumentId(); }

	public PageImage getPageImage ( int page )
	{ return delegate.getPageImage ( page ); }

	public void setCacheEnabled ( boolean onOff )
	{ delegate.setCacheEnabled ( onOff ); }

	public boolean isCacheEnabled()
	{ return delegate.isCacheEnabled(); }

	public boolean hasPageLabel ( String label, int page )
	{ return delegate.hasPageLabel ( label, page ); }

	public String getPageName ( int page )
	{ return delegate.getPageName ( page ); }

	public void clearCache()
	{ delegate.clearCache(); }

	public void setPrefetch ( boolean onOff )
	{ delegate.setPrefetch ( onOff ); }

	public void setLazyLoading ( boolean onOff )
	{ delegate.setLazyLoading ( onOff ); }

	public boolean isPrefetch()
	{ return delegate.isPrefetch(); }

	public DocumentSource getDocumentSource()
	{ return delegate.getDocumentSource(); }

	/**
	 * Scrolling requested through these methods goes to the delegate, while scrollbar events move
	 * the superclass panel in adjustmentValueChanged; the two paths do not share position here.
	 */
	public void scrollHorizontally ( int offset )
	{ delegate.scrollHorizontally ( offset ); }

	public void scrollVertically ( int offset )
	{ delegate.scrollVertically ( offset ); }

	@Override
	public Vector findTemplates ( String tempName )
	{ return delegate.findTemplates ( tempName ); }

	public void sendToDevice ( int device, int port, long id, boolean printOrBurn )
	{ delegate.sendToDevice ( device, port, id, printOrBurn ); }

	/**
	 * Connection failures from the delegate pass to the caller as thrown.
	 */
	public void connectDevice ( int device, int port )
		throws Exception
	{ delegate.connectDevice ( device, port ); }

	public Object getBurnLogEntry ( int startIndex, boolean burnedDataLog )
	{ return delegate.getBurnLogEntry ( startIndex, burnedDataLog ); }

	public String getBurnLog()
	{ return delegate.getBurnLog(); }

	public String getPageTitle ( int page )
	{ return delegate.getPageTitle ( page ); }

	public boolean [] getPageSelection()
	{ return delegate.getPageSelection(); }

	public boolean isPageSelected ( int offset )
	{ return delegate.isPageSelected ( offset ); }

	public boolean isBurning()
	{ return delegate.isBurning(); }

	public void setBurnEnabled ( boolean onOff )
	{ delegate.setBurnEnabled ( onOff ); }

	public void rotatePage ( int page )
	{ delegate.rotatePage ( page ); }

	public void rotateAllPages()
	{ delegate.rotateAllPages(); }

	public void deletePage ( int page )
	{ delegate.deletePage ( page ); }

	public void insertPage ( int page )
	{ delegate.insertPage ( page ); }

	public void selectPage ( int page )
	{ delegate.selectPage ( page ); }

	public void movePage ( int offset )
	{ delegate.movePage ( offset ); }

	public AdjustmentModel getAdjustmentModel()
	{ return delegate.getAdjustmentModel(); }

	public void scrollToPoint ( Point point, boolean relative )
	{ delegate.scrollToPoint ( point, relative ); }

	public void centerOnPoint ( Point point, boolean relative )
	{ delegate.centerOnPoint ( point, relative ); }

	/**
	 * Scaling through the delegate leaves zoomFactor and layoutMode here as they are; only
	 * setZoomFactor with refocus, zoomIn, zoomOut and zoomToActual change them.
	 */
	public void scaleBy ( double factor )
	{ delegate.scaleBy ( factor ); }

	public void setScaleFactor ( double factor )
	{ delegate.setScaleFactor ( factor ); }

	public void setChannel ( int channelId )
	{ delegate.setChannel ( channelId ); }

	public void setBrightness ( int value )
	{ delegate.setBrightness ( value ); }

	public void setDisplayType ( int type )
	{ delegate.setDisplayType ( type ); }

	public void setDisplayFlags ( int flag )
	{ delegate.setDisplayFlags ( flag ); }

	public void setCoordinateSystem ( int system )
	{ delegate.setCoordinateSystem ( system ); }

	public void addAdjuster ( Adjuster adjuster )
	{ delegate.addAdjuster ( adjuster ); }

	public void removeAdjuster ( Adjuster adjuster )
	{ delegate.removeAdjuster ( adjuster ); }

	public void setSystem ( int system )
	{ delegate.setSystem ( system ); }

	public ImageParams getImageParams()
	{ return delegate.getImageParams(); }

	public int getBitDepth()
	{ return delegate.getBitDepth(); }

	public Object getImageData()
	{ return delegate.getImageData(); }

	public Object [] getLayers()
	{ return delegate.getLayers(); }

	public boolean isColor()
	{ return delegate.isColor(); }

	public void setColorMode ( boolean onOff )
	{ delegate.setColorMode ( onOff ); }

	public void setControlParams ( boolean [] controlParams )
	{ delegate.setControlParams ( controlParams ); }

	public void setTool ( int tool )
	{ delegate.setTool ( tool ); }

	public void startBurn ( BurnerListener burner, String logFile, int first, int last )
	{ delegate.startBurn ( burner, logFile, first, last ); }

	/**
	 * A UserInputRequiredException from the delegate reaches the caller unchanged;
	 * renderPagesSized reaches this method with the same arguments.
	 */
	public boolean[] extractPages ( boolean[] prefs, 
			                 FileHandle job, 
			                 Object std,
			                 boolean extractionTab, 
			                 boolean base, 
			                 boolean attachments,
			                 int skip, 
			                 int count, 
			                 boolean intervalCreation, 
			                 Properties setup )
	throws UserInputRequiredException
	{ return delegate.extractPages ( prefs, job, std, 
			                                            extractionTab, base, attachments, 
			                                            skip, count, intervalCreation, setup ); }

	/**
	 * As with extractPages, the delegate's UserInputRequiredException passes through; renderPages
	 * reaches this method with its arguments in the same order.
	 */
	public boolean [] extractRegion ( boolean [] prefs, 
			                           FileHandle job, 
			                           Object std,
			                           boolean extractionTab, 
			                           boolean base, 
			                           boolean attach, 
			                           Rectangle sel, 
			                           boolean intervalCreation,
									   boolean dynZoomTab, 
									   Properties setup )
	throws UserInputRequiredException
	{ return delegate.extractRegion ( prefs, job, std, 
			                                       extractionTab, base, attach, 
			                                       sel, intervalCreation, dynZoomTab, setup ); }

	public String getExtractionPath()
	{ return delegate.getExtractionPath(); }

	public boolean canExtract()
	{ return delegate.canExtract(); }

	public boolean isExtracting()
	{ return delegate.isExtracting(); }

	public void cancelExtraction()
	{ delegate.cancelExtraction(); }

	public void setSelectionMode ( int mode )
	{ delegate.setSelectionMode ( mode ); }

	public void setSelection ( Rectangle selection )
	{ delegate.setSelection ( selection ); }

	public Rectangle getSelection()
	{ return delegate.getSelection(); }

	public void setSelectionVisible ( boolean onOff )
	{ delegate.setSelectionVisible ( onOff ); }

	public Point toScreenPoint ( int x, int y )
	{ return delegate.toScreenPoint ( x, y ); }

	public long getFileSize()
	{ return delegate.getFileSize(); }

	public String getMimeType()
	{ return delegate.getMimeType(); }

	public String getEncoding()
	{ return delegate.getEncoding(); }

	public long getCreationTime()
	{ return delegate.getCreationTime(); }

	public long getModificationTime()
	{ return delegate.getModificationTime(); }

	public void setShowProperties ( boolean onOff )
	{ delegate.setShowProperties ( onOff ); }

	public void blendRegion ( Rectangle region, boolean relative, int blending )
	{ delegate.blendRegion ( region, relative, blending ); }

	public void adjustLevels ( int level, int black, int white, int operation )
	{ delegate.adjustLevels ( level, black, white, operation ); }

	public void setAutoContrast ( boolean on, boolean smart, boolean dynamic, boolean autoChannel )
	{ delegate.setAutoContrast ( on, smart, dynamic, autoChannel ); }

	public boolean isAutoContrast()
	{ return delegate.isAutoContrast(); }

	public boolean isSmartContrast()
	{ return delegate.isSmartContrast(); }

	public boolean isDynamicContrast()
	{ return delegate.isDynamicContrast(); }

	public void gotoBookmark ( String bookmark )
	{ delegate.gotoBookmark ( bookmark ); }

	public String getBookmark()
	{ return delegate.getBookmark(); }

	public String getBookmarks()
	{ return delegate.getBookmarks(); }

	public void addBookmark()
	{ delegate.addBookmark(); }

	public boolean hasBookmarks()
	{ return delegate.hasBookmarks(); }

	public boolean runAction ( int action, int method, boolean loop, boolean quiet )
	{ return delegate.runAction ( action, method, loop, quiet ); }

	public String getLastAction()
	{ return delegate.getLastAction(); }

	public void repeatAction()
	{ delegate.repeatAction(); }

	public boolean canRepeatAction()
	{ return delegate.canRepeatAction(); }

	public void setRecording ( boolean onOff )
	{ delegate.setRecording ( onOff ); }

	public void addAnnotation ( Annotation annotation )
	{ delegate.addAnnotation ( annotation ); }

	public boolean loadAnnotations ( String path )
	{ return delegate.loadAnnotations ( path ); }

	public void clearAnnotations()
	{ delegate.clearAnnotations(); }

	public void setAnnotationsLocked ( boolean onOff )
	{ delegate.setAnnotationsLocked ( onOff ); }

	public void setPanMode ( int mode )
	{ delegate.setPanMode ( mode ); }

	public void setShowCursor ( boolean onOff )
	{ delegate.setShowCursor ( onOff ); }

	public void setSystemPage ( int systemPage )
	{ delegate.setSystemPage ( systemPage ); }

	public boolean isSystemPage()
	{ return delegate.isSystemPage(); }

	public int scrollBy ( boolean refocus, int dx, boolean optimize )
	{ return delegate.scrollBy ( refocus, dx, optimize ); }

	public boolean isScrolling()
	{ return delegate.isScrolling(); }

	public Color getLineColor()
	{ return delegate.getLineColor(); }

	public Color getFillColor()
	{ return delegate.getFillColor(); }

	public Color getTextColor()
	{ return delegate.getTextColor(); }

	public Color [] getPalette()
	{ return delegate.getPalette(); }

	public void setTransparentFill ( boolean onOff )
	{ delegate.setTransparentFill ( onOff ); }

	public boolean isTransparentFill()
	{ return delegate.isTransparentFill(); }

	public String getFontName()
	{ return delegate.getFontName(); }

	public boolean isBold()
	{ return delegate.isBold(); }

	public void setConfiguration ( int type, boolean onOff, boolean[] configuration )
	{ delegate.setConfiguration ( type, onOff, configuration ); }

	public void setPrintConfiguration ( boolean onOff, boolean[] configuration )
	{ delegate.setPrintConfiguration ( onOff, configuration ); }

	public void setScanConfiguration ( boolean onOff, boolean[] configuration )
	{ delegate.setScanConfiguration ( onOff, configuration ); }

	public void setExportConfiguration ( boolean onOff, boolean[] configuration )
	{ delegate.setExportConfiguration ( onOff, configuration ); }

	public boolean isPrintConfigured()
	{ return delegate.isPrintConfigured(); }

	public boolean isScanConfigured()
	{ return delegate.isScanConfigured(); }

	public boolean isExportConfigured()
	{ return delegate.isExportConfigured(); }

	public void setHorizontalResolution ( int resolution, boolean onOff ) 
	{ delegate.setHorizontalResolution ( resolution, onOff ); }

  	public int getHorizontalResolution()
 	{ return delegate.getHorizontalResolution(); }

 	public void setVerticalResolution ( int resolution, boolean onOff )
 	{ delegate.setVerticalResolution ( resolution, onOff ); }

  	public int getVerticalResolution()
 	{ return delegate.getVerticalResolution(); }

 	public void applyPrintSettings ( boolean onOff, int copies, boolean[] configuration )
	{ delegate.applyPrintSettings ( onOff, copies, configuration ); }

	public void applyScanSettings ( boolean onOff, int value, boolean[] configuration ) 
	{ delegate.applyScanSettings ( onOff, value, configuration ); }

	public void setDuplex ( boolean onOff )
	{ delegate.setDuplex ( onOff ); }

	public boolean isDuplex()
	{ return delegate.isDuplex(); }

	public void setCollate ( boolean onOff )
	{ delegate.setCollate ( onOff ); }

	public boolean isCollate()
	{ return delegate.isCollate(); }

	public void setLandscape ( boolean onOff )
	{ delegate.setLandscape ( onOff ); }

	public boolean isLandscape()
	{ return delegate.isLandscape(); }

	public void setFitToPaper ( boolean onOff )
	{ delegate.setFitToPaper ( onOff ); }

	public void setPrintEmulation ( boolean print, int hwEmulation )
	{ delegate.setPrintEmulation ( print, hwEmulation ); }

	public void setResolution ( boolean onOff, int dpi, boolean refocus )
	{ delegate.setResolution ( onOff, dpi, refocus ); }

	public void setPrintAnnotations ( boolean onOff )
	{ delegate.setPrintAnnotations ( onOff ); }

	public boolean isPrintAnnotations()
	{ return delegate.isPrintAnnotations(); }

	public int getCopies()
	{ return delegate.getCopies(); }

	public boolean isPrinting()
	{ return delegate.isPrinting(); }

	public boolean isPrintable()
	{ return delegate.isPrintable(); }

	public void setPrintHeader ( boolean onOff )
	{ delegate.setPrintHeader ( onOff ); }

	public void setPrintFooter ( boolean onOff )
	{ delegate.setPrintFooter ( onOff ); }

	public void cancelPrint()
	{ delegate.cancelPrint(); }

	public boolean isSaveRequired()
	{ return delegate.isSaveRequired(); }

	public void setSaveMode ( boolean save, boolean creation )
	{ delegate.setSaveMode ( save, creation ); }

	public void setAutoSave ( boolean onOff )
	{ delegate.setAutoSave ( onOff ); }

	public void save()
	{ delegate.save(); }

	public void addAppEventSink ( AppEventSink sink )
	{ delegate.addAppEventSink ( sink ); }

	public void removeAppEventSink ( AppEventSink sink )
	{ delegate.removeAppEventSink ( sink ); }

	public void setLinkedViewer ( ImageViewer viewer )
	{ delegate.setLinkedViewer ( viewer ); }

	public String formatEvent ( int eventType, String elementIds )
	{ return delegate.formatEvent ( eventType, elementIds ); }

	public String formatAppEvent ( AppEvent event )
	{ return delegate.formatAppEvent ( event ); }

	public boolean handleEvent ( EventObject event )
	{ return delegate.handleEvent ( event ); }

	/**
	 * Registers with the delegate only, while removeStateListener and addListener with a
	 * StateListener act on both the delegate and the superclass.
	 */
	@Override
	public void addStateListener ( StateListener listener )
	{ delegate.addStateListener ( listener ); }

	public void addClipListener ( ClipListener listener )
	{ delegate.addClipListener ( listener ); }

	public void removeClipListener ( ClipListener listener )
	{ delegate.removeClipListener ( listener ); }

	/**
	 * The canvas component is removed only if it exists; the delegate is released before the
	 * superclass, so this view's own teardown runs last.
	 */
	@Override
	public void release()
	{ 
		if ( pageCanvas != null ) 
			remove ( pageCanvas.getComponent() );
			 
		delegate.release(); 
		
		super.release();
	}

	public void setFilterEnabled ( boolean onOff )
	{ delegate.setFilterEnabled ( onOff ); }

  	public void applyFilters()
  	{ delegate.applyFilters(); }

 	public void clearFilters()
 	{ delegate.clearFilters(); }

 	public void setFilterPreview ( boolean onOff )
 	{ delegate.setFilterPreview ( onOff ); }

 	public void setFilter ( int which, Object filter, boolean onOff )
 	{ delegate.setFilter ( which, filter, onOff ); }

 	public int getFilterCount()
 	{ return delegate.getFilterCount(); }

 	public void setDespeckle ( boolean onOff )
 	{ delegate.setDespeckle ( onOff ); }

 	public void setDeskew ( boolean onOff )
 	{ delegate.setDeskew ( onOff ); }

 	public void setSharpen ( boolean onOff )
 	{ delegate.setSharpen ( onOff ); }

 	public void setDumpEnabled ( boolean dump )
 	{ delegate.setDumpEnabled ( dump ); }

 	public void setRestartEnabled ( boolean restart ) 
 	{ delegate.setRestartEnabled ( restart ); }

 	public void setDebug ( boolean onOff )
 	{ delegate.setDebug ( onOff ); }

 	public void setTargetBounds ( Rectangle position, Object target )
 	{ delegate.setTargetBounds ( position, target ); }

 	public Rectangle getTargetBounds ( Object target )
 	{ return delegate.getTargetBounds ( target ); }

 	public boolean isWaiting()
 	{ return delegate.isWaiting(); }

 	public void setWaitMode ( boolean onOff, boolean immediate, boolean timeout )
 	{ delegate.setWaitMode ( onOff, immediate, timeout ); }

 	public void startAnimation()
 	{ delegate.startAnimation(); }

 	public void stopAnimation()
 	{ delegate.stopAnimation(); }

 	public void moveToPoint ( Point last, boolean relative )
 	{ delegate.moveToPoint ( last, relative ); }

 	public void setChannelCount ( int channels )
 	{ delegate.setChannelCount ( channels ); }

 	public void resetChannels()
 	{ delegate.resetChannels(); }

 	public int getChannelCount()
 	{ return delegate.getChannelCount(); }

 	public void setChannelOffset ( int offset )
 	{ delegate.setChannelOffset ( offset ); }

 	public int getChannelOffset()
 	{ return delegate.getChannelOffset(); }

 	public void setChannelsLinked ( boolean onOff )
 	{ delegate.setChannelsLinked ( onOff ); }

 	public boolean isChannelsLinked()
 	{ return delegate.isChannelsLinked(); }

 	public void setChannelMask ( int channels )
 	{ delegate.setChannelMask ( channels ); }

  	public int getChannelMask()
  	{ return delegate.getChannelMask(); }

  	public void setOverlay ( boolean onOff )
 	{ delegate.setOverlay ( onOff ); }

 	public boolean isOverlay()
 	{ return delegate.isOverlay(); }

  	public boolean hasOverlay()
  	{ return delegate.hasOverlay(); }

 	public void showOverlay()
 	{ delegate.showOverlay(); }

 	public void hideOverlay()
 	{ delegate.hideOverlay(); }

 	public void setHighlight ( boolean onOff )
 	{ delegate.setHighlight ( onOff ); }

 	public boolean isHighlight()
 	{ return delegate.isHighlight(); }

 	public void nextHighlight()
 	{ delegate.nextHighlight(); }

 	public void previousHighlight()
 	{ delegate.previousHighlight(); }

 	public void showAnnotationSet ( AnnotationSet set, boolean refocus )
 	{ delegate.showAnnotationSet ( set, refocus ); }

 	public long getLoadTime()
 	{ return delegate.getLoadTime(); }

 	public PageCanvas getPageCanvas ( int index )
 	{ return delegate.getPageCanvas ( index ); }

 	public void setThumbnailsVisible ( boolean onOff )
 	{ delegate.setThumbnailsVisible ( onOff ); }

 	public Annotation getAnnotationAt ( int xPos, boolean editable )
 	{ return delegate.getAnnotationAt ( xPos, editable ); }

 	public int getSelectedIndex()
 	{ return delegate.getSelectedIndex(); }

 	public void removeAnnotation ( Annotation annotation )
 	{ delegate.removeAnnotation ( annotation ); }

 	public int getZoomType()
 	{ return delegate.getZoomType(); }

 	/**
 	 * The delegate loads and returns the page image, and errors pass to the caller; wrapStream
 	 * reaches here with its arguments in the same order.
 	 */
 	public PageImage loadImage ( DocumentSource source, 
                                          PageImage page,
                                          Object origin,
                                          FileHandle fileSpec,
                                          String renderTool,
                                          String displaySurface,
                                          CompletionListener listener,
                                          boolean showProgress,
                                          DocumentViewer viewer,
                                          String displayId,
                                          String name,
                                          String fileName,
                                          boolean thumbs,
                                          int thumbOffset,
                                          int thumbCount,
                                          int thumbStart,
                                          boolean grayscale,
                                          int top,
                                          Dimension thumbSize, 
                                          boolean ghostscript,
                                          boolean autoFormat,
                                          boolean autoRotate,
                                          ImageParams params,
                                          ObjectList rasterizerFlags, 
                                          ImageSource imageSource,
                                          boolean importMode,
                                          boolean autoDetect,
                                          boolean indexImage,
                                          boolean updateDocument )
      throws Exception
	{ return delegate.loadImage ( source, page, origin, fileSpec,
                                          renderTool, displaySurface, listener,
  	                                      showProgress, viewer, displayId,
  	                                      name, fileName, thumbs, 
                                          thumbOffset, thumbCount, thumbStart,
                                          grayscale, top, thumbSize,
                                          ghostscript, autoFormat,
                                          autoRotate, params, 
                                          rasterizerFlags,  
                                          imageSource, importMode, autoDetect, 
                                          indexImage, updateDocument ); }

	@Override
	public void setToolTipsEnabled ( boolean onOff ) 
	{ delegate.setToolTipsEnabled ( onOff ); }

	/**
	 * Always false for this view.
	 */
	@Override
	public boolean isStandalone()
	{ return false; }
	
	/**
	 * Mouse events reach this view as a listener on the panel, registered in activate, and pass
	 * unchanged to the delegate's handlers, as do the clicked, entered and exited events.
	 */
	@Override
	public void mouseReleased ( MouseEvent event )
	{ delegate.mouseReleased ( event ); }

	@Override
	public void mousePressed ( MouseEvent event ) 
	{ delegate.mousePressed ( event ); }

	@Override
	public void mouseClicked ( MouseEvent event )
	{ delegate.mouseClicked ( event ); }

	/**
	 * Motion events follow the same path; this view implements MouseMotionListener to pass them on
	 * to the delegate.
	 */
	public void mouseMoved ( MouseEvent event )
	{ delegate.mouseMoved ( event ); }

	public void mouseDragged ( MouseEvent event )
	{ delegate.mouseDragged ( event ); }
		
	@Override
	public void mouseEntered ( MouseEvent event )
	{ delegate.mouseEntered ( event ); }

	/**
	 * Gives callers direct access to the delegate, bypassing the paired superclass updates that
	 * this view's setters make.
	 */
	@Override
	public ImageViewer getDelegate()
	{ return delegate; }

	/**
	 * From here on, setters for state that both objects keep update the delegate and then the
	 * superclass; dropping either call leaves the two out of step.
	 */
	@Override
	public void setNavigationVisible ( boolean onOff )
	{ 
		delegate.setNavigationVisible ( onOff ); 
		super.setNavigationVisible ( onOff );
	}

	@Override
	public PageImage getCurrentImage()
	{ return delegate.getCurrentImage(); }

	@Override
	public void setStatusBarVisible ( boolean onOff )
	{ 
		delegate.setStatusBarVisible ( onOff );
		super.setStatusBarVisible ( onOff );
	}

	@Override
	public void addActionHandlerListener ( ActionHandlerListener listener )
	{ 
		delegate.addActionHandlerListener ( listener ); 
		super.addActionHandlerListener ( listener );
	}

	@Override
	public void removeActionHandlerListener ( ActionHandlerListener listener )
	{ 
		delegate.removeActionHandlerListener ( listener ); 
		super.removeActionHandlerListener ( listener );
	}

	@Override
	public void addViewActionListener ( ActionListener listener )
	{ 
		delegate.addViewActionListener ( listener );
		super.addViewActionListener ( listener );
	}

	@Override
	public void removeViewActionListener ( ActionListener listener )
	{ 
		delegate.removeViewActionListener ( listener ); 
		super.removeViewActionListener ( listener );
	}

	@Override
	public void setTitleVisible ( boolean onOff )
	{ 
		delegate.setTitleVisible ( onOff ); 
		super.setTitleVisible ( onOff );
	}

	@Override
	public void setBorderVisible ( boolean onOff )
	{ 
		delegate.setBorderVisible ( onOff );
		super.setBorderVisible ( onOff );
	}

	/**
	 * The null check lets this run before the constructor assigns delegate; the colour is then set
	 * on this component alone.
	 */
	@Override
	public void setBackground ( Color color )
	{ 
		if ( delegate != null ) 
			delegate.setBackground ( color ); 

		super.setBackground ( color );
	}

	@Override
	public void setTitleText ( String message )
	{ 
		delegate.setTitleText ( message );
		super.setTitleText ( message );
	}

	@Override
	public void setLegend ( String [] labels, Color [] colors )
	{ 
		delegate.setLegend ( labels, colors );
		super.setLegend ( labels, colors );
	}

	/**
	 * Only the delegate keeps the menu flag; the superclass is not told.
	 */
	@Override
	public void setMenuEnabled ( boolean onOff )
	{ delegate.setMenuEnabled ( onOff ); }

	@Override
	public void setThumbnailOffset ( int offset )
	{ 
		delegate.setThumbnailOffset ( offset );
		super.setThumbnailOffset ( offset );
	}

	public Object getContext ()
	{ return delegate.getContext(); }

	@Override
	public void setInteractive ( boolean onOff )
	{ 
		delegate.setInteractive ( onOff );
		super.setInteractive ( onOff );
	}

	@Override
	public void updateView()
	{ 
		delegate.updateView(); 
		super.updateView();
	}
	
	@Override
	public AnnotationSet getActiveAnnotationSet()
	{ return delegate.getActiveAnnotationSet(); }

	@Override
	public void setAnnotationBarVisible ( boolean onOff )
	{ 
		delegate.setAnnotationBarVisible ( onOff );
		super.setAnnotationBarVisible ( onOff );
	}

	/**
	 * Unlike the other paired calls, the superclass applies the set first and its result is
	 * discarded; callers receive the delegate's answer.
	 */
	@Override
	public boolean applyAnnotationSet ( AnnotationSet set, Object context, boolean ok )
	{ 
		super.applyAnnotationSet ( set, context, ok ); 
		return delegate.applyAnnotationSet ( set, context, ok );  
	}

	@Override
	public void setToolTipMessage ( String tip )
	{ 
		delegate.setToolTipMessage ( tip );
		super.setToolTipMessage ( tip );
	}

	@Override
	public void setAutoFit ( boolean onOff )
	{ 
		delegate.setAutoFit ( onOff );
		super.setAutoFit ( onOff );
	}

	@Override
	public void setTiles ( Tile[] tiles )
	{ 
		delegate.setTiles ( tiles ); 
		super.setTiles ( tiles );
	}

	@Override
	public void setPageMarked ( int page, boolean doIt )
	{ 
		delegate.setPageMarked ( page, doIt );
		super.setPageMarked ( page, doIt );
	}

	@Override
    public void setCurrentThumbnail ( int page )
	{ 
		delegate.setCurrentThumbnail ( page );
		super.setCurrentThumbnail ( page );
	}

	@Override
	public void setSelectedPages ( boolean[] selection )
	{ 
		delegate.setSelectedPages ( selection );
		super.setSelectedPages ( selection ); 
	}

	@Override
	public void updateThumbnails()
	{ 
		delegate.updateThumbnails();
		super.updateThumbnails(); 
	}

	@Override
	public void setMultiSelect ( boolean onOff )
	{ 
		delegate.setMultiSelect ( onOff );
		super.setMultiSelect ( onOff );
	}

	@Override
	public void setPageSelected ( int page, boolean select )
	{ 
		delegate.setPageSelected ( page, select );
		super.setPageSelected ( page, select );
	}

	@Override
	public void setPageCanvases ( PageCanvas[] thumbs, int thumbIndex )
	{ 
		delegate.setPageCanvases ( thumbs, thumbIndex );
		super.setPageCanvases ( thumbs, thumbIndex );
	}

	@Override
	public void clearThumbnails()
	{ 
		delegate.clearThumbnails(); 
		super.clearThumbnails();
	}

	@Override
	public PageCanvas[] getPageCanvases()
	{ return delegate.getPageCanvases(); }

	// image file title
	@Override
	public void updateFileTitle()
	{ 
		delegate.updateFileTitle();
		super.updateFileTitle();
	}

	@Override
	public void updateStatus()
	{ 
		delegate.updateStatus();
		super.updateStatus();
	}

	@Override
	public void setCompact ( boolean onOff )
	{ 
		delegate.setCompact ( onOff ); 
		super.setCompact ( onOff );
	}

	@Override
	public void setShowSeparators ( boolean onOff ) 
	{
		delegate.setShowSeparators ( onOff );
		super.setShowSeparators ( onOff );		
	}
	
	@Override
	public int getFirstVisible()
	{ return delegate.getFirstVisible(); }

	@Override
	public int getLastVisible()
	{ return delegate.getLastVisible(); }

	@Override
	public int getVisibleCount()
	{ return delegate.getVisibleCount(); }

	@Override
	public void setCursorType ( int cursor )
	{ 
		delegate.setCursorType ( cursor );
		super.setCursorType ( cursor );
	}

	@Override
	public void setActiveIndex ( int index )
	{ 
		delegate.setActiveIndex ( index );
		super.setActiveIndex ( index );
	}

	@Override
	public void setWaitCursorType ( int cursor )
	{ 
		delegate.setWaitCursorType ( cursor );
		super.setWaitCursorType ( cursor );
	}

	@Override
	public void setPageProperties ( int systemCount, int rotation, int quality )
	{ 
		delegate.setPageProperties ( systemCount, rotation, quality ); 
		super.setPageProperties ( systemCount, rotation, quality );
	}

	/**
	 * Layout validity is reported by the delegate, not from the pane size this view computes in
	 * layoutPanes.
	 */
	@Override
	public boolean isLayoutValid()
	{ return delegate.isLayoutValid(); }

	@Override
	public void setZoomType ( int zoomType )
	{ delegate.setZoomType ( zoomType ); }
	
	// increment position
	public int getIncrement()
	{ return delegate.getIncrement(); }

	@Override
	public void setLayer ( Object layer, int index )
    { 
        delegate.setLayer ( layer, index ); 
        super.setLayer ( layer, index );
    }

	@Override
    public void setLayers ( Object[] layers, int activeIndex )
    { 
        delegate.setLayers ( layers, activeIndex ); 
        super.setLayers ( layers, activeIndex );
    }

	@Override
	public int getActiveLayer()
	{ return delegate.getActiveLayer(); }

	@Override
	public void updateLayers() 
	{
		delegate.updateLayers(); 
		super.updateLayers();		
	}

	@Override
	public void mouseExited ( MouseEvent event ) 
	{ delegate.mouseExited ( event ); }

	@Override
	public void postViewEvent ( Event2 event ) 		
	{
		delegate.postViewEvent ( event ); 
		super.postViewEvent ( event );
	}

	@Override
	public void addCompletionListener ( CompletionListener listener )
	{ 
		delegate.addCompletionListener ( listener ); 
		super.addCompletionListener ( listener );
	}

	@Override
	public void removeCompletionListener ( CompletionListener listener )
	{
		delegate.removeCompletionListener ( listener );
		super.removeCompletionListener ( listener );
	}
	
	@Override
	public void setGradient ( boolean onOff )
	{ 
		delegate.setGradient ( onOff );
		super.setGradient ( onOff );
	}

	@Override
	public void setFrameColor ( Color color )
	{ 
		delegate.setFrameColor ( color ); 
		super.setFrameColor ( color );
	}

	@Override
	public void setGradientStart ( Color fillGradientStart )
	{ 
		delegate.setGradientStart ( fillGradientStart ); 
		super.setGradientStart ( fillGradientStart );
	}

	@Override
	public void setGradientColors ( Color[] colors )
	{ 
		delegate.setGradientColors ( colors ); 
		super.setGradientColors ( colors );
	}

	@Override
	public void setSelectionColor ( Color color )
	{ 
		delegate.setSelectionColor ( color ); 
		super.setSelectionColor ( color );
	}

	@Override
	public void setGridSize ( int columns, int rows, boolean adjustLayout )
	{ 
		delegate.setGridSize ( columns, rows, adjustLayout ); 
		super.setGridSize ( columns, rows, adjustLayout );
	}

	@Override
	public void setShowFrames ( boolean onOff )
	{ 
		delegate.setShowFrames ( onOff );
		super.setShowFrames ( onOff );
	}

	@Override
	public void setPageRange ( int start, int end )
	{ 
		delegate.setPageRange ( start, end );
		super.setPageRange ( start, end );
	}

	@Override
	public void setTileGrid ( int columns, int rows )
	{ 
		delegate.setTileGrid ( columns, rows );
		super.setTileGrid ( columns, rows );
	}

	/**
	 * The keyboard and hint flags live only in the delegate; this view's superclass is not
	 * updated.
	 */
	@Override
	public void setKeyboardEnabled ( boolean onOff )
	{
		delegate.setKeyboardEnabled ( onOff );
	}
	
	@Override
	public void setHintsEnabled ( boolean onOff, boolean tip )
	{
		delegate.setHintsEnabled ( onOff, tip );
	}
	
	@Override
	public boolean isKeyboardEnabled()
	{
		return delegate.isKeyboardEnabled();
	}

	/**
	 * Overrides the AWT setter without calling it, so this component's own enabled state stays as
	 * it was, and isEnabled reports the delegate's state instead.
	 */
	@Override
	public void setEnabled ( boolean onOff )
	{
	    delegate.setEnabled ( onOff );
	}
	
	@Override
	public boolean isEnabled()
	{
		return delegate.isEnabled();
	}

	/**
	 * beginUpdate and endUpdate each reach both objects in delegate-then-superclass order, so a
	 * batch of changes is open in both while it runs.
	 */
	@Override
	public void beginUpdate() 
	{ 
		delegate.beginUpdate(); 
		super.beginUpdate();
	}

	@Override
	public void endUpdate()
	{
		delegate.endUpdate();
		super.endUpdate();
	}
	
	/**
	 * The superclass commits first and its result is ignored; the return value says only whether
	 * the delegate committed.
	 */
	@Override
	public boolean commit() 
	{ 
		super.commit();
		return delegate.commit(); 
	}
	
	@Override
	public void removeStateListener ( StateListener listener )
	{
		delegate.removeStateListener ( listener );
		super.removeStateListener ( listener );
	}

	@Override
	public void revert()
	{
		delegate.revert();
		super.revert();
	}
	
	@Override
	public void gotoPageName ( String page )
	{
		delegate.gotoPageName ( page );
		super.gotoPageName ( page );
	}
	
	@Override
	public void setSyncScroll ( boolean onOff )
	{ 
		delegate.setSyncScroll ( onOff ); 
		super.setSyncScroll ( onOff );
	}
	
	/**
	 * The delegate writes the image, limited to the selection, and errors pass to the caller;
	 * exportTo reaches here with the same arguments.
	 */
	public void writeImage ( OutputStream stream, Rectangle selection )
	throws Exception
	{
		delegate.writeImage ( stream, selection );
	}

	// The operations the document view calls under its own names. Those the view has under
	// another name go to that method; the rest pass to the delegate, and to this view too where
	// it keeps the same state.


	public void addAnnotation ( AnnotationSet annotationSet, boolean dirty )
	{ delegate.addAnnotation ( annotationSet, dirty ); }

	/**
	 * Runs createAnnotation with the same arguments, which the delegate handles.
	 */
	public boolean addAnnotationText ( String id, String type, String scale, boolean point )
	{ return createAnnotation ( id, type, scale, point ); }

	/**
	 * Each listener overload registers with both objects, except the ClipListener form, which only
	 * the delegate keeps; the matching removeListener overloads follow the same split.
	 */
	public void addListener ( ActionHandlerListener actionHandlerListener )
	{ 
		delegate.addListener ( actionHandlerListener );
		super.addListener ( actionHandlerListener );
	}

	public void addListener ( ActionListener actionListener )
	{ 
		delegate.addListener ( actionListener );
		super.addListener ( actionListener );
	}

	/**
	 * Clip listeners go to the delegate only, as with addClipListener.
	 */
	public void addListener ( ClipListener clipListener )
	{ delegate.addListener ( clipListener ); }

	public void addListener ( CompletionListener completionListener )
	{ 
		delegate.addListener ( completionListener );
		super.addListener ( completionListener );
	}

	public void addListener ( StateListener stateListener )
	{ 
		delegate.addListener ( stateListener );
		super.addListener ( stateListener );
	}


	/**
	 * Passes its eleven arguments in order to drawAnnotation, so each lands in the parameter at
	 * the same position there, whatever its name.
	 */
	public boolean addTextAnnotation ( int type, Color fillColor, Color borderColor, String text, FontSpec fontSpec, int fontSize, int annotationMode, String label, String note, String annotationType, AnnotationSettings annotationSettings )
	{ return drawAnnotation ( type, fillColor, borderColor, text, fontSpec, fontSize, annotationMode, label, note, annotationType, annotationSettings ); }

	public boolean applyCropping ( boolean save )
	{ return delegate.applyCropping ( save ); }

	public void applyMask ( boolean on, boolean[] mask )
	{ delegate.applyMask ( on, mask ); }

	public boolean applyMasking ( boolean save )
	{ return delegate.applyMasking ( save ); }

	public boolean applyResizing ( boolean save )
	{ return delegate.applyResizing ( save ); }

	public boolean areAnnotationsVisible ()
	{ return delegate.areAnnotationsVisible (); }

	/**
	 * Runs loadDocument, so the source size is read from the page image and the delegate loads
	 * only when the panel's viewer is not the delegate, always with keepState false.
	 */
	public void attach ( FileHandle fileHandle, String sourceId, Object encodingId, String cacheId, Object[] set, Object[] labels, boolean reload, DocumentSource documentSource, PageImage pageImage, ObjectList objectList, Connection2 connection2, String sourceName, Object conversion, boolean generateMulti, boolean keepState ) throws Exception
	{ loadDocument ( fileHandle, sourceId, encodingId, cacheId, set, labels, reload, documentSource, pageImage, objectList, connection2, sourceName, conversion, generateMulti, keepState ); }

	public void cachePage ( int currentPage, int cacheKey )
	{ delegate.cachePage ( currentPage, cacheKey ); }

	public boolean canRender ()
	{ return delegate.canRender (); }

	public void centerOn ( Point point, boolean relative )
	{ delegate.centerOn ( point, relative ); }

	public void clearAll ()
	{ delegate.clearAll (); }

	public void clearAnnotationLayer ()
	{ delegate.clearAnnotationLayer (); }

	public void clearImage ()
	{ delegate.clearImage (); }

	public void clearPendingLayout ()
	{ 
		delegate.clearPendingLayout ();
		super.clearPendingLayout ();
	}

	public void clearState ()
	{ delegate.clearState (); }

	public void close ()
	{ delegate.close (); }

	public void commitAnnotation ()
	{ delegate.commitAnnotation (); }

	public boolean containsName ( String name )
	{ return delegate.containsName ( name ); }

	public void copySelection ()
	{ delegate.copySelection (); }

	public void copyToClipboard ( DocumentViewer documentViewer, ExtWheelHelper clipboardBridge )
	{ delegate.copyToClipboard ( documentViewer, clipboardBridge ); }

	public PageImage createPageImage ()
	{ return delegate.createPageImage (); }

	/**
	 * Returns whatever getImageParams gives, which is the delegate's value.
	 */
	public ImageParams createParams ()
	{ return getImageParams (); }

	public int currentPage ()
	{ return delegate.currentPage (); }

	public void deleteAnnotation ()
	{ delegate.deleteAnnotation (); }

	public void dispatch ( AppEvent appEvent )
	{ delegate.dispatch ( appEvent ); }

	public void exportTo ( OutputStream outputStream, Rectangle area ) throws Exception
	{ writeImage ( outputStream, area ); }

	public void fireEvent ( AppEvent event )
	{ delegate.fireEvent ( event ); }

	public void flush ()
	{ delegate.flush (); }

	public void flushAll ()
	{ delegate.flushAll (); }

	public void flushCache ()
	{ delegate.flushCache (); }

	public void flushDisplay ()
	{ delegate.flushDisplay (); }

	public void flushPending ()
	{ delegate.flushPending (); }

	public AdjustmentModel getAdjustment ()
	{ return getAdjustmentModel (); }

	public Annotation getAnnotation ()
	{ return delegate.getAnnotation (); }

	/**
	 * This one-argument form returns the whole AnnotationSet of a page through getAnnotations,
	 * unlike the two-argument form above, which returns a single Annotation.
	 */
	public AnnotationSet getAnnotationAt ( int page )
	{ return getAnnotations ( page ); }

	public Object getAnnotationContext ()
	{ return delegate.getAnnotationContext (); }

	public Object getAnnotationData ()
	{ return delegate.getAnnotationData (); }

	public String getAnnotationGroup ()
	{ return delegate.getAnnotationGroup (); }

	public String getAnnotationLayer ()
	{ return delegate.getAnnotationLayer (); }

	public Annotation getAnnotationOf ( int page, boolean multi )
	{ return getAnnotationAt ( page, multi ); }

	public AnnotationSet getAnnotations ()
	{ return delegate.getAnnotations (); }

	public Color getBackgroundColor ()
	{ return delegate.getBackgroundColor (); }

	public String getBaseUrl ()
	{ return delegate.getBaseUrl (); }

	public int getBorder ()
	{ return delegate.getBorder (); }

	public int getCanvasHeight ()
	{ return delegate.getCanvasHeight (); }

	public int getCanvasWidth ()
	{ return delegate.getCanvasWidth (); }

	/**
	 * The component the document view lays out and shows: this view (asComponent), which draws
	 * the pages through the delegate.
	 */
	public Component getComponent ()
	{ return asComponent (); }

	/**
	 * Reports the delegate's current page, the same value getCurrentPage returns.
	 */
	public int getCurrentIndex ()
	{ return delegate.getCurrentPage (); }

	public int getDecorationType ()
	{ return delegate.getDecorationType (); }

	public int getDisplayMode ()
	{ return delegate.getDisplayMode (); }

	public String getDocumentKey ()
	{ return delegate.getDocumentKey (); }

	public DocumentContents getDocumentModel ()
	{ return delegate.getDocumentModel (); }

	public String getDocumentName ()
	{ return delegate.getDocumentName (); }

	public PageCanvas[] getExtras ()
	{ return delegate.getExtras (); }

	public DocumentSource getFilter ()
	{ return getDocumentSource (); }

	public double getFitScale ()
	{ return delegate.getFitScale (); }

	public boolean[] getFlags ()
	{ return delegate.getFlags (); }

	public Color getForegroundColor ()
	{ return delegate.getForegroundColor (); }

	public Font getHeadingFont ()
	{ return delegate.getHeadingFont (); }

	public Font getHeadingFontAlt ()
	{ return delegate.getHeadingFontAlt (); }

	/**
	 * Overrides the AWT accessor to report the delegate's height; getWidth below does the same for
	 * the width, and setWidth and setHeight rely on both.
	 */
	public int getHeight ()
	{ return delegate.getHeight (); }

	public Color[] getHighlightColors ()
	{ return delegate.getHighlightColors (); }

	public double getHorizontalScale ()
	{ return delegate.getHorizontalScale (); }

	public PageCanvas getImageAt ( int index )
	{ return getPageCanvas ( index ); }

	public PageImage getImageModel ()
	{ return delegate.getImageModel (); }

	public Dimension getImageSize ()
	{ return getPageSize (); }

	public PageCanvas[] getImages ()
	{ return delegate.getImages (); }

	public String getLabel ( int size )
	{ return delegate.getLabel ( size ); }

	public int getLayerIndex ()
	{ return delegate.getLayerIndex (); }

	public int getLayoutSetting ()
	{ return delegate.getLayoutSetting (); }

	public int getLimit ( int limit )
	{ return delegate.getLimit ( limit ); }

	public boolean[] getLoadedPages ()
	{ return delegate.getLoadedPages (); }

	public int getMarkEnd ()
	{ return delegate.getMarkEnd (); }

	public int getMarkStart ()
	{ return delegate.getMarkStart (); }

	public int getMode ()
	{ return delegate.getMode (); }

	public PageImage getPage ( int pageNumber )
	{ return getPageImage ( pageNumber ); }

	public Rectangle getPageBounds ()
	{ return delegate.getPageBounds (); }

	public String getPageFile ( int pageIndex )
	{ return delegate.getPageFile ( pageIndex ); }

	public Tile[] getPageImages ()
	{ return delegate.getPageImages (); }

	public int getPageLeft ()
	{ return delegate.getPageLeft (); }

	public String getPageName ()
	{ return delegate.getPageName (); }

	public Object getPageObject ( int page, boolean record )
	{ return delegate.getPageObject ( page, record ); }

	public int getPageRight ()
	{ return delegate.getPageRight (); }

	public int getPageSpan ()
	{ return delegate.getPageSpan (); }

	public int getPageTop ()
	{ return delegate.getPageTop (); }

	/**
	 * Returns this view through asComponent, not the superclass panel that updateLocation places.
	 */
	public Component getPanel ()
	{ return asComponent (); }

	public String getPath ()
	{ return delegate.getPath (); }

	public AnnotationSet getPendingAnnotation ()
	{ return delegate.getPendingAnnotation (); }

	public int getProperty ()
	{ return delegate.getProperty (); }

	public Rectangle getRegion ( Object target )
	{ return getTargetBounds ( target ); }

	public int getRenderHeight ()
	{ return delegate.getRenderHeight (); }

	public boolean getRenderState ()
	{ return delegate.getRenderState (); }

	public int getRenderWidth ()
	{ return delegate.getRenderWidth (); }

	public Vector getResults ( String text )
	{ return delegate.getResults ( text ); }

	public int getRotationIndex ()
	{ return delegate.getRotationIndex (); }

	public int getSetting ( int setting )
	{ return delegate.getSetting ( setting ); }

	public String getSubtitle ()
	{ return delegate.getSubtitle (); }

	public Object getThumbData ()
	{ return delegate.getThumbData (); }

	public String[] getThumbLabels ()
	{ return getPageNames (); }

	public boolean getThumbnailState ()
	{ return delegate.getThumbnailState (); }

	public long getTimestamp ()
	{ return delegate.getTimestamp (); }

	public String getTitle ()
	{ return delegate.getTitle (); }

	public URL getUrl ( FlaggedSearchTerm flaggedSearchTerm, boolean on )
	{ return delegate.getUrl ( flaggedSearchTerm, on ); }

	public Object getUserData ()
	{ return delegate.getUserData (); }

	public String getValueFor ( int type, String text )
	{ return delegate.getValueFor ( type, text ); }

	public double getVerticalScale ()
	{ return delegate.getVerticalScale (); }

	public Rectangle getViewBounds ()
	{ return delegate.getViewBounds (); }

	public int getViewX ()
	{ return delegate.getViewX (); }

	public int getViewY ()
	{ return delegate.getViewY (); }

	public int getWidth ()
	{ return delegate.getWidth (); }

	public double getZoom ()
	{ return delegate.getZoom (); }

	public int getZoom ( boolean secondary, int width, boolean fit )
	{ return delegate.getZoom ( secondary, width, fit ); }

	public void handleAnnotationEvent ( BurnerListener burnerListener, String logFile, int first, int last )
	{ startBurn ( burnerListener, logFile, first, last ); }

	public boolean hasAnnotationAt ( int x, int y )
	{ return delegate.hasAnnotationAt ( x, y ); }

	public boolean hasAnnotationNamed ( String id )
	{ return delegate.hasAnnotationNamed ( id ); }

	public boolean hasBackup ()
	{ return delegate.hasBackup (); }

	public boolean hasChanges ()
	{ return delegate.hasChanges (); }

	public boolean hasDisplayContent ()
	{ return delegate.hasDisplayContent (); }

	public boolean hasDocument ()
	{ return delegate.hasDocument (); }

	public boolean hasForms ()
	{ return delegate.hasForms (); }

	public boolean hasLinks ()
	{ return delegate.hasLinks (); }

	public boolean hasListeners ()
	{ return delegate.hasListeners (); }

	public boolean hasMarks ()
	{ return delegate.hasMarks (); }

	public boolean hasPageAt ( int page )
	{ return delegate.hasPageAt ( page ); }

	public boolean hasSelection ( boolean pages )
	{ return delegate.hasSelection ( pages ); }

	public void hideAnnotations ( boolean hide )
	{ delegate.hideAnnotations ( hide ); }

	/**
	 * The delegate initializes before the superclass.
	 */
	public void initialize ()
	{ 
		delegate.initialize ();
		super.initialize ();
	}

	public boolean isAnimated ()
	{ return delegate.isAnimated (); }

	public boolean isAnimating ()
	{ return delegate.isAnimating (); }

	public boolean isAnnotated ( String type, String author )
	{ return delegate.isAnnotated ( type, author ); }

	public boolean isAnnotationDirty ()
	{ return delegate.isAnnotationDirty (); }

	public boolean isAnnotationSaved ()
	{ return delegate.isAnnotationSaved (); }

	public boolean isAutoRotate ()
	{ return delegate.isAutoRotate (); }

	public boolean isAvailable ()
	{ return delegate.isAvailable (); }

	public boolean isBusy ()
	{ return delegate.isBusy (); }

	public boolean isCached ()
	{ return delegate.isCached (); }

	public boolean isCeMode ()
	{ return delegate.isCeMode (); }

	public boolean isCfMode ()
	{ return delegate.isCfMode (); }

	public boolean isCropped ()
	{ return delegate.isCropped (); }

	/**
	 * Reads the delegate's flag; setDisplayed keeps it in step with the superclass.
	 */
	public boolean isDisplayed ()
	{ return delegate.isDisplayed (); }

	public boolean isDocumentReady ()
	{ return delegate.isDocumentReady (); }

	public boolean isEditAllowed ()
	{ return delegate.isEditAllowed (); }

	public boolean isEditable ()
	{ return delegate.isEditable (); }

	public boolean isEmpty ()
	{ return delegate.isEmpty (); }

	public boolean isFastRenderOn ()
	{ return delegate.isFastRenderOn (); }

	public boolean isFitWidth ()
	{ return delegate.isFitWidth (); }

	public boolean isFlag ()
	{ return delegate.isFlag (); }

	public boolean isGuided ()
	{ return delegate.isGuided (); }

	public boolean isLoaded ()
	{ return delegate.isLoaded (); }

	public boolean isLocalOnly ()
	{ return delegate.isLocalOnly (); }

	public boolean isLocked ()
	{ return delegate.isLocked (); }

	public boolean isNotifying ()
	{ return delegate.isNotifying (); }

	public boolean isPageFileUsed ( String path, int pageIndex )
	{ return delegate.isPageFileUsed ( path, pageIndex ); }

	public boolean isPanning ()
	{ return delegate.isPanning (); }

	public boolean isPreviewReady ()
	{ return delegate.isPreviewReady (); }

	public boolean isPrintAll ()
	{ return delegate.isPrintAll (); }

	public boolean isPrintAllowed ()
	{ return delegate.isPrintAllowed (); }

	public boolean isPrintMode ()
	{ return delegate.isPrintMode (); }

	public boolean isPrintReady ()
	{ return delegate.isPrintReady (); }

	public boolean isReadOnly ()
	{ return delegate.isReadOnly (); }

	public boolean isReady ()
	{ return delegate.isReady (); }

	public boolean isRendering ()
	{ return delegate.isRendering (); }

	public boolean isSaved ()
	{ return delegate.isSaved (); }

	public boolean isScaledToFit ()
	{ return delegate.isScaledToFit (); }

	public boolean isScrollable ()
	{ return delegate.isScrollable (); }

	public boolean isSearchable ()
	{ return delegate.isSearchable (); }

	public boolean isSelectable ()
	{ return delegate.isSelectable (); }

	public boolean isSelectionActive ()
	{ return delegate.isSelectionActive (); }

	public boolean isSelectionMode ()
	{ return delegate.isSelectionMode (); }

	public boolean isSinglePage ()
	{ return delegate.isSinglePage (); }

	public boolean isSnapping ()
	{ return delegate.isSnapping (); }

	public boolean isSpread ()
	{ return delegate.isSpread (); }

	public boolean isTextSelectable ()
	{ return delegate.isTextSelectable (); }

	public boolean isTransparentAt ( int page )
	{ return delegate.isTransparentAt ( page ); }

	public boolean isUsingFile ( String path )
	{ return delegate.isUsingFile ( path ); }

	/**
	 * Whether this view is shown (the document view shows and hides it, not the delegate).
	 */
	public boolean isVisible ()
	{ return super.isVisible (); }

	public boolean isZoomable ()
	{ return delegate.isZoomable (); }

	public boolean isZoomed ()
	{ return delegate.isZoomed (); }

	public void linkAnnotation ( Annotation annotation )
	{ delegate.linkAnnotation ( annotation ); }

	public void markForRegeneration ( boolean regenerate )
	{ delegate.markForRegeneration ( regenerate ); }

	public void moveBy ( int dx, int dy, boolean relative, boolean animate )
	{ delegate.moveBy ( dx, dy, relative, animate ); }

	public int pageIndexAt ( int sys, int page )
	{ return toPageIndex ( sys, page ); }

	public void pasteFrom ( ExtWheelHelper extWheelHelper )
	{ delegate.pasteFrom ( extWheelHelper ); }

	public void pasteSelection ()
	{ delegate.pasteSelection (); }

	public void postEvent ()
	{ delegate.postEvent (); }

	public void postEvent ( AppEvent appEvent )
	{ delegate.postEvent ( appEvent ); }

	public void prepareRender ()
	{ delegate.prepareRender (); }

	public void redraw ()
	{ delegate.redraw (); }

	public void redrawAll ()
	{ delegate.redrawAll (); }

	public void refreshAnnotations ()
	{ delegate.refreshAnnotations (); }

	/**
	 * Both objects refresh their images, delegate first, and the same order holds for
	 * refreshLayout below.
	 */
	public void refreshImages ()
	{ 
		delegate.refreshImages ();
		super.refreshImages ();
	}

	public void refreshLayout ( boolean usePage, boolean immediate )
	{ 
		delegate.refreshLayout ( usePage, immediate );
		super.refreshLayout ( usePage, immediate );
	}

	public void releaseFile ()
	{ delegate.releaseFile (); }

	public void releaseResources ()
	{ 
		delegate.releaseResources ();
		super.releaseResources ();
	}

	public void reloadView ()
	{ delegate.reloadView (); }


	public void removeListener ( ActionListener actionListener )
	{ 
		delegate.removeListener ( actionListener );
		super.removeListener ( actionListener );
	}

	public void removeListener ( ClipListener clipListener )
	{ delegate.removeListener ( clipListener ); }

	public void removeListener ( CompletionListener completionListener )
	{ 
		delegate.removeListener ( completionListener );
		super.removeListener ( completionListener );
	}

	public void removeListener ( StateListener stateListener )
	{ 
		delegate.removeListener ( stateListener );
		super.removeListener ( stateListener );
	}


	public boolean[] renderPages ( boolean[] flags, FileHandle fileHandle, Object settings, boolean extractionTab, boolean base, boolean attach, Rectangle area, boolean intervalCreation, boolean dynZoomTab, Properties properties ) throws UserInputRequiredException
	{ return extractRegion ( flags, fileHandle, settings, extractionTab, base, attach, area, intervalCreation, dynZoomTab, properties ); }

	public boolean[] renderPagesSized ( boolean[] pages, FileHandle fileHandle, Object settings, boolean extractionTab, boolean base, boolean attachments, int skip, int count, boolean intervalCreation, Properties properties ) throws UserInputRequiredException
	{ return extractPages ( pages, fileHandle, settings, extractionTab, base, attachments, skip, count, intervalCreation, properties ); }

	public void reopenFile ()
	{ delegate.reopenFile (); }

	public void repaintPage ()
	{ delegate.repaintPage (); }

	public void reset ()
	{ 
		delegate.reset ();
		super.reset ();
	}

	public void resetAnnotationState ()
	{ delegate.resetAnnotationState (); }

	public void resetAnnotations ()
	{ delegate.resetAnnotations (); }

	public void resetOverlay ()
	{ 
		delegate.resetOverlay ();
		super.resetOverlay ();
	}

	public void resetSelection ()
	{ 
		delegate.resetSelection ();
		super.resetSelection ();
	}

	public void resetTracking ()
	{ delegate.resetTracking (); }

	public void resume ()
	{ 
		delegate.resume ();
		super.resume ();
	}

	/**
	 * Rotation reaches both objects here, while rotateLeft, rotateRight and rotatePage reach only
	 * the delegate.
	 */
	public void rotate ( int mode, int degrees )
	{ 
		delegate.rotate ( mode, degrees );
		super.rotate ( mode, degrees );
	}

	public void scrollBy ( Point point, boolean scroll )
	{ delegate.scrollBy ( point, scroll ); }

	public void scrollTo ( Point point, boolean scroll )
	{ delegate.scrollTo ( point, scroll ); }

	public void scrollTo ( int x, int y, long time, boolean fixedSpeed )
	{ delegate.scrollTo ( x, y, time, fixedSpeed ); }

	public void select ( boolean[] flags )
	{ delegate.select ( flags ); }

	public void setActive ( boolean active )
	{ 
		delegate.setActive ( active );
		super.setActive ( active );
	}

	public void setAngle ( int degrees, boolean notify )
	{ delegate.setAngle ( degrees, notify ); }

	public void setAngleAt ( int degrees, int page, boolean notify )
	{ 
		delegate.setAngleAt ( degrees, page, notify );
		super.setAngleAt ( degrees, page, notify );
	}

	public void setAnnotationVisible ( boolean on )
	{ delegate.setAnnotationVisible ( on ); }

	public void setAntiAliasing ( boolean antiAliasing )
	{ delegate.setAntiAliasing ( antiAliasing ); }

	public void setAntialias ( boolean antialias )
	{ delegate.setAntialias ( antialias ); }

	public void setAuthor ( String author )
	{ 
		delegate.setAuthor ( author );
		super.setAuthor ( author );
	}

	public void setAutoLayout ( boolean on )
	{ 
		delegate.setAutoLayout ( on );
		super.setAutoLayout ( on );
	}

	public void setAutoScale ( boolean on )
	{ delegate.setAutoScale ( on ); }

	public void setAutoScroll ( boolean autoScroll )
	{ delegate.setAutoScroll ( autoScroll ); }

	public void setBackgroundVisible ( boolean visible )
	{ delegate.setBackgroundVisible ( visible ); }

	public void setBlur ( boolean on )
	{ delegate.setBlur ( on ); }

	public void setBorderWidth ( int width )
	{ delegate.setBorderWidth ( width ); }

	public void setBordered ( boolean bordered )
	{ delegate.setBordered ( bordered ); }

	public void setBorderless ( boolean borderless )
	{ delegate.setBorderless ( borderless ); }

	public void setBounds ( Rectangle bounds, boolean seek, int axis )
	{ delegate.setBounds ( bounds, seek, axis ); }

	public void setCanvasWidth ( int value )
	{ delegate.setCanvasWidth ( value ); }

	public void setCapturing ( boolean on )
	{ delegate.setCapturing ( on ); }

	public void setCentered ( boolean on )
	{ delegate.setCentered ( on ); }

	public void setClipBounds ( int x, int y, int width, int height )
	{ delegate.setClipBounds ( x, y, width, height ); }

	public void setColor ( Color color )
	{ 
		delegate.setColor ( color );
		super.setColor ( color );
	}

	public void setColors ( Color[] colors )
	{ 
		delegate.setColors ( colors );
		super.setColors ( colors );
	}

	public void setCompression ( boolean compression )
	{ delegate.setCompression ( compression ); }

	public void setContrast ( int contrast )
	{ delegate.setContrast ( contrast ); }

	public void setCopyCount ( int copyCount )
	{ 
		delegate.setCopyCount ( copyCount );
		super.setCopyCount ( copyCount );
	}

	public void setCropped ( boolean cropped )
	{ delegate.setCropped ( cropped ); }

	public void setDarkMode ( boolean darkMode )
	{ 
		delegate.setDarkMode ( darkMode );
		super.setDarkMode ( darkMode );
	}

	public void setDisplayFlag ( boolean flag )
	{ delegate.setDisplayFlag ( flag ); }

	public void setDisplayMode ( int value )
	{ 
		delegate.setDisplayMode ( value );
		super.setDisplayMode ( value );
	}

	public void setDisplayName ( String displayName )
	{ delegate.setDisplayName ( displayName ); }

	public void setDisplayOptions ( boolean renderAnnotations, boolean renderText, boolean alpha, boolean sharpText )
	{ delegate.setDisplayOptions ( renderAnnotations, renderText, alpha, sharpText ); }

	public void setDithering ( boolean on )
	{ delegate.setDithering ( on ); }

	public void setDocumentOpen ( boolean on )
	{ 
		delegate.setDocumentOpen ( on );
		super.setDocumentOpen ( on );
	}

	public void setDragEnabled ( boolean enabled )
	{ delegate.setDragEnabled ( enabled ); }

	public void setDrawAll ( boolean on )
	{ delegate.setDrawAll ( on ); }

	public void setEmpty ( boolean on )
	{ delegate.setEmpty ( on ); }

	public void setEnabledAll ( boolean enabled )
	{ delegate.setEnabledAll ( enabled ); }

	public void setEnabledState ( boolean keys, boolean enabled )
	{ delegate.setEnabledState ( keys, enabled ); }

	public void setFitPage ( boolean on )
	{ delegate.setFitPage ( on ); }

	public void setFlag ( boolean on )
	{ delegate.setFlag ( on ); }

	public void setFlags ( int degrees, boolean on, boolean[] flags )
	{ delegate.setFlags ( degrees, on, flags ); }

	public void setFlipAt ( int page, int flip )
	{ 
		delegate.setFlipAt ( page, flip );
		super.setFlipAt ( page, flip );
	}

	public void setFlushed ( boolean on )
	{ delegate.setFlushed ( on ); }

	public void setFontName ( String text )
	{ 
		delegate.setFontName ( text );
		super.setFontName ( text );
	}

	public void setForcedPageCount ( int count, boolean force )
	{ 
		delegate.setForcedPageCount ( count, force );
		super.setForcedPageCount ( count, force );
	}

	/**
	 * Overrides the AWT setter without calling it, so only the delegate's foreground changes.
	 */
	public void setForeground ( Color color )
	{ delegate.setForeground ( color ); }

	public void setFrozen ( boolean frozen )
	{ 
		delegate.setFrozen ( frozen );
		super.setFrozen ( frozen );
	}

	public void setFullRenderFlag ( boolean fullRender )
	{ 
		delegate.setFullRenderFlag ( fullRender );
		super.setFullRenderFlag ( fullRender );
	}

	public void setGamma ( boolean gamma )
	{ delegate.setGamma ( gamma ); }

	public void setGenerateEnabled ( boolean on )
	{ 
		delegate.setGenerateEnabled ( on );
		super.setGenerateEnabled ( on );
	}

	public void setGridVisible ( boolean visible )
	{ delegate.setGridVisible ( visible ); }

	public void setGuides ( boolean guides )
	{ delegate.setGuides ( guides ); }

	public void setHiddenView ( boolean hidden )
	{ 
		delegate.setHiddenView ( hidden );
		super.setHiddenView ( hidden );
	}

	public void setHighContrast ( boolean on )
	{ delegate.setHighContrast ( on ); }

	public void setHighlights ( String[] texts, Color[] colors )
	{ 
		delegate.setHighlights ( texts, colors );
		super.setHighlights ( texts, colors );
	}

	public void setHueShift ( int hue )
	{ delegate.setHueShift ( hue ); }

	public void setImage ( ImageRegion image, boolean resize )
	{ delegate.setImage ( image, resize ); }

	/**
	 * Goes through setPageCanvases, so both the delegate and the superclass receive the canvases.
	 */
	public void setImages ( PageCanvas[] pageCanvass, int index )
	{ setPageCanvases ( pageCanvass, index ); }

	public void setInterpolation ( boolean on )
	{ delegate.setInterpolation ( on ); }

	public void setItem ( Object item, int index )
	{ 
		delegate.setItem ( item, index );
		super.setItem ( item, index );
	}

	public void setItems ( Object[] items, int count )
	{ 
		delegate.setItems ( items, count );
		super.setItems ( items, count );
	}

	public void setKeysEnabled ( boolean on )
	{ delegate.setKeysEnabled ( on ); }

	public void setLayerIndex ( int layerIndex )
	{ delegate.setLayerIndex ( layerIndex ); }

	public void setLayers ( boolean visible, boolean solid, boolean multiple )
	{ delegate.setLayers ( visible, solid, multiple ); }

	public void setLayoutPending ( boolean on )
	{ delegate.setLayoutPending ( on ); }

	public void setLevel ( int level )
	{ delegate.setLevel ( level ); }

	public void setListening ( boolean on )
	{ delegate.setListening ( on ); }

	public void setLoaded ( boolean on )
	{ delegate.setLoaded ( on ); }

	public void setLocked ( boolean locked )
	{ 
		delegate.setLocked ( locked );
		super.setLocked ( locked );
	}

	public void setMargin ( int margin )
	{ delegate.setMargin ( margin ); }

	public void setMarginLeft ( int left )
	{ 
		delegate.setMarginLeft ( left );
		super.setMarginLeft ( left );
	}

	public void setMarginRight ( int right )
	{ 
		delegate.setMarginRight ( right );
		super.setMarginRight ( right );
	}

	public void setMarginTop ( int top )
	{ 
		delegate.setMarginTop ( top );
		super.setMarginTop ( top );
	}

	public void setMargins ( int left, int top, int right )
	{ 
		delegate.setMargins ( left, top, right );
		super.setMargins ( left, top, right );
	}

	public void setMask ( boolean on, boolean[] mask )
	{ delegate.setMask ( on, mask ); }

	public void setMaskAt ( boolean on, int degrees, boolean[] mask )
	{ delegate.setMaskAt ( on, degrees, mask ); }

	public void setMaxWidth ( int width )
	{ delegate.setMaxWidth ( width ); }

	/**
	 * The one-argument form reaches only the delegate and never changes the layout here; the
	 * two-argument form below also updates the superclass and may relayout.
	 */
	public void setMode ( int mode )
	{ delegate.setMode ( mode ); }

	/**
	 * The document view's scale mode: fit height (0), fit width (1) and best fit (2) lay the pages
	 * out to the view as the layout modes of the same numbers do.
	 */
	public void setMode ( int mode, boolean render )
	{ 
		delegate.setMode ( mode, render );
		super.setMode ( mode, render );
		// Only modes 0 to 2 reach the layout, so a mode such as 3 updates the delegate and the
		// superclass but leaves layoutMode and the current layout as they are.
		if ( mode >= 0 && mode <= 2 )
			setLayoutMode ( mode, render );
	}

	public void setModeName ( int value )
	{ 
		delegate.setModeName ( value );
		super.setModeName ( value );
	}

	public void setModified ( boolean on )
	{ 
		delegate.setModified ( on );
		super.setModified ( on );
	}

	public void setOffsetLimit ( int limit )
	{ delegate.setOffsetLimit ( limit ); }

	public void setOpacity ( int value )
	{ delegate.setOpacity ( value ); }

	public void setOutline ( boolean outline )
	{ delegate.setOutline ( outline ); }

	public void setPage ( int page, boolean reset )
	{ 
		delegate.setPage ( page, reset );
		super.setPage ( page, reset );
	}

	/**
	 * The keyed overload goes only to the delegate, while the reset overload above also updates
	 * the superclass's page.
	 */
	public void setPage ( int page, int key )
	{ delegate.setPage ( page, key ); }

	public void setPageCount ( int count )
	{ delegate.setPageCount ( count ); }

	public void setPageDisplay ( boolean showTransparent, int page )
	{ delegate.setPageDisplay ( showTransparent, page ); }

	public void setPageEventsEnabled ( boolean on )
	{ delegate.setPageEventsEnabled ( on ); }

	/**
	 * Routed through setTiles, which updates both the delegate and the superclass.
	 */
	public void setPageImages ( Tile[] pageImages )
	{ setTiles ( pageImages ); }

	public void setPageLayout ( int dpi, boolean pageSpacing )
	{ 
		delegate.setPageLayout ( dpi, pageSpacing );
		super.setPageLayout ( dpi, pageSpacing );
	}

	public void setPageMask ( boolean on, int page, boolean[] mask )
	{ delegate.setPageMask ( on, page, mask ); }

	public void setPageSpan ( int page2 )
	{ delegate.setPageSpan ( page2 ); }

	public void setPageVisible ( boolean pageVisible )
	{ delegate.setPageVisible ( pageVisible ); }

	public void setPalette ( int index )
	{ delegate.setPalette ( index ); }

	public void setPenWidth ( int width )
	{ delegate.setPenWidth ( width ); }

	public void setPrintAll ( boolean on )
	{ delegate.setPrintAll ( on ); }

	public void setPrintLayout ( boolean on )
	{ 
		delegate.setPrintLayout ( on );
		super.setPrintLayout ( on );
	}

	public void setPrintView ( ImageViewer imageViewer )
	{ setLinkedViewer ( imageViewer ); }

	public void setPrinting ( boolean printing )
	{ 
		delegate.setPrinting ( printing );
		super.setPrinting ( printing );
	}

	public void setProperty ( int selection, Object data, boolean notify )
	{ delegate.setProperty ( selection, data, notify ); }

	public void setQuality ( int quality )
	{ 
		delegate.setQuality ( quality );
		super.setQuality ( quality );
	}

	public void setReady ( boolean on )
	{ 
		delegate.setReady ( on );
		super.setReady ( on );
	}

	public void setRegion ( Rectangle area, Object data )
	{ setTargetBounds ( area, data ); }

	public void setRenderEnabled ( boolean on )
	{ delegate.setRenderEnabled ( on ); }

	public void setRenderPaused ( boolean on )
	{ 
		delegate.setRenderPaused ( on );
		super.setRenderPaused ( on );
	}

	public void setRendering ( boolean rendering )
	{ 
		delegate.setRendering ( rendering );
		super.setRendering ( rendering );
	}

	public void setRepaintEnabled ( boolean enabled )
	{ delegate.setRepaintEnabled ( enabled ); }

	public void setRestricted ( boolean on )
	{ delegate.setRestricted ( on ); }

	public void setRotation ( int rotation )
	{ 
		delegate.setRotation ( rotation );
		super.setRotation ( rotation );
	}

	public void setRotationAt ( int quarters, boolean notify )
	{ delegate.setRotationAt ( quarters, notify ); }

	public void setRotationStep ( int degrees )
	{ delegate.setRotationStep ( degrees ); }

	public void setRulers ( boolean rulers )
	{ delegate.setRulers ( rulers ); }

	public void setSaturation ( int saturation )
	{ delegate.setSaturation ( saturation ); }

	/**
	 * Sets the delegate's scroll flag; adjustmentValueChanged toggles the superclass panel's flag,
	 * which this call leaves alone.
	 */
	public void setScrollEnabled ( boolean enabled )
	{ delegate.setScrollEnabled ( enabled ); }

	public void setScrollable ( boolean scrollable )
	{ delegate.setScrollable ( scrollable ); }

	public void setSearchText ( String text )
	{ delegate.setSearchText ( text ); }

	public void setSelectable ( boolean selectable )
	{ delegate.setSelectable ( selectable ); }

	public void setSelected ( boolean selected )
	{ 
		delegate.setSelected ( selected );
		super.setSelected ( selected );
	}

	public void setSeparateThumbs ( boolean on )
	{ 
		delegate.setSeparateThumbs ( on );
		super.setSeparateThumbs ( on );
	}

	public void setSharp ( boolean on )
	{ delegate.setSharp ( on ); }

	public void setShowAll ( boolean on )
	{ delegate.setShowAll ( on ); }

	public void setShowBorders ( boolean on )
	{ delegate.setShowBorders ( on ); }

	public void setShowLinks ( boolean on )
	{ delegate.setShowLinks ( on ); }

	public void setShowOverlay ( boolean on )
	{ delegate.setShowOverlay ( on ); }

	public void setShowText ( boolean on )
	{ delegate.setShowText ( on ); }

	public void setSourceInfo ( String label, int page )
	{ delegate.setSourceInfo ( label, page ); }

	public void setSpacing ( int spacing )
	{ delegate.setSpacing ( spacing ); }

	public void setTextSelectable ( boolean on )
	{ 
		delegate.setTextSelectable ( on );
		super.setTextSelectable ( on );
	}

	public void setThumbsEnabled ( boolean thumbsEnabled )
	{ 
		delegate.setThumbsEnabled ( thumbsEnabled );
		super.setThumbsEnabled ( thumbsEnabled );
	}

	public void setTilt ( int tilt )
	{ delegate.setTilt ( tilt ); }

	public void setTitle ( String title )
	{ 
		delegate.setTitle ( title );
		super.setTitle ( title );
	}

	public void setTrackPosition ( boolean on )
	{ delegate.setTrackPosition ( on ); }

	public void setTracking ( boolean on )
	{ delegate.setTracking ( on ); }

	public void setTransparency ( boolean on )
	{ delegate.setTransparency ( on ); }

	/**
	 * Updates both objects' view mode but leaves layoutMode, which only setLayoutMode,
	 * setZoomFactor and the two-argument setMode change.
	 */
	public void setViewMode ( int value )
	{ 
		delegate.setViewMode ( value );
		super.setViewMode ( value );
	}

	public void setViewRange ( boolean single, int page, boolean restore )
	{ delegate.setViewRange ( single, page, restore ); }

	public void setViewRect ( Rectangle area )
	{ delegate.setViewRect ( area ); }

	public void setViewport ( Rectangle area, int border )
	{ delegate.setViewport ( area, border ); }

	public void setVisibleState ( boolean on )
	{ delegate.setVisibleState ( on ); }

	public void setZoom ( double zoom, boolean notify )
	{ delegate.setZoom ( zoom, notify ); }

	/**
	 * This single-argument form sets only the delegate's zoom; zoomFactor and layoutMode here stay
	 * unchanged, unlike setZoomFactor with refocus, which relays out this view.
	 */
	public void setZoomFactor ( double factor )
	{ delegate.setZoomFactor ( factor ); }

	public void setZoomLevel ( double level, boolean notify )
	{ delegate.setZoomLevel ( level, notify ); }

	/**
	 * Sets only the delegate's step; zoomIn and zoomOut on this view use the zoomStep field, which
	 * only the two-argument setZoomStep changes.
	 */
	public void setZoomStep ( double step )
	{ delegate.setZoomStep ( step ); }

	/**
	 * Uses applyAnnotationSet, so the superclass applies the set first and the delegate's result
	 * is returned.
	 */
	public boolean showAnnotation ( AnnotationSet annotationSet, Object source, boolean edit )
	{ return applyAnnotationSet ( annotationSet, source, edit ); }

	public void showPage ( int currentPage, int key )
	{ delegate.showPage ( currentPage, key ); }

	public void stopRecording ()
	{ delegate.stopRecording (); }

	public void stopRendering ()
	{ delegate.stopRendering (); }

	public boolean supportsDuplex ()
	{ return delegate.supportsDuplex (); }

	public boolean supportsPageSelection ()
	{ return delegate.supportsPageSelection (); }

	public void suspend ()
	{ 
		delegate.suspend ();
		super.suspend ();
	}

	public Point toDocumentPoint ( int x, int y )
	{ return delegate.toDocumentPoint ( x, y ); }

	public void unsetMask ( boolean on, boolean[] mask )
	{ delegate.unsetMask ( on, mask ); }

	/**
	 * Runs loadImage with its arguments in the same order, so the delegate loads the page image.
	 */
	public PageImage wrapStream ( DocumentSource documentSource, PageImage pageImage, Object origin, FileHandle fileHandle, String renderTool, String displaySurface, CompletionListener completionListener, boolean showProgress, DocumentViewer documentViewer, String displayId, String name, String fileName, boolean thumbs, int thumbOffset, int thumbCount, int thumbStart, boolean grayscale, int top, Dimension size, boolean ghostscript, boolean autoFormat, boolean autoRotate, ImageParams imageParams, ObjectList objectList, ImageSource imageSource, boolean importMode, boolean autoDetect, boolean indexImage, boolean updateDocument ) throws Exception
	{ return loadImage ( documentSource, pageImage, origin, fileHandle, renderTool, displaySurface, completionListener, showProgress, documentViewer, displayId, name, fileName, thumbs, thumbOffset, thumbCount, thumbStart, grayscale, top, size, ghostscript, autoFormat, autoRotate, imageParams, objectList, imageSource, importMode, autoDetect, indexImage, updateDocument ); }

	public void setSelection ( boolean[] pages )
	{ 
		delegate.setSelection ( pages );
		super.setSelection ( pages );
	}

	public void addAnnotation ( AnnotationSettings settings )
	{ delegate.addAnnotation ( settings ); }

	public void setAnnotationLayer ( Annotation current )
	{ delegate.setAnnotationLayer ( current ); }

	// the rest of ImageViewer, handed on to the delegate

	public void setViewVisible ( boolean visible )
	{ setVisible ( visible ); }

	public void setViewOpaque ( boolean opaque )
	{ delegate.setViewOpaque ( opaque ); }

	public boolean isViewOpaque ()
	{ return delegate.isViewOpaque (); }

	public void refresh ()
	{ delegate.refresh (); }

	public boolean isDirty ()
	{ return delegate.isDirty (); }

	public boolean isGridVisible ()
	{ return delegate.isGridVisible (); }

	public void setRulerVisible ( boolean visible )
	{ delegate.setRulerVisible ( visible ); }

	public boolean isToolbarVisible ()
	{ return delegate.isToolbarVisible (); }

	public void clear ()
	{ delegate.clear (); }

	public void setSmooth ( boolean smooth )
	{ delegate.setSmooth ( smooth ); }

	public void showRegion ( ImageRegion region, boolean resize )
	{ delegate.showRegion ( region, resize ); }

	public void setPageVisible ( int page, boolean visible )
	{ delegate.setPageVisible ( page, visible ); }

	public void load () throws Exception
	{ delegate.load (); }

	public void reloadImage () throws Exception
	{ delegate.reloadImage (); }

	public boolean isSupported ( String format )
	{ return delegate.isSupported ( format ); }

	public void setFit ( boolean fit )
	{ delegate.setFit ( fit ); }

	/**
	 * This handler form reaches only the delegate, whereas addActionHandlerListener also registers
	 * with the superclass; addActionListener below likewise differs from addViewActionListener.
	 */
	public void addActionHandler ( ActionHandlerListener listener )
	{ delegate.addActionHandler ( listener ); }

	public void removeActionHandler ( ActionHandlerListener listener )
	{ delegate.removeActionHandler ( listener ); }

	public void addActionListener ( ActionListener listener )
	{ delegate.addActionListener ( listener ); }

	public void removeActionListener ( ActionListener listener )
	{ delegate.removeActionListener ( listener ); }

	public boolean isAutoFit ()
	{ return delegate.isAutoFit (); }

	public boolean isDrawing ()
	{ return delegate.isDrawing (); }

	public void setTransparent ( boolean transparent )
	{ delegate.setTransparent ( transparent ); }

	public int getDpi ()
	{ return delegate.getDpi (); }

	public void setZoomAnimated ( double zoom, boolean animated )
	{ delegate.setZoomAnimated ( zoom, animated ); }

	public double getMinZoom ()
	{ return delegate.getMinZoom (); }

	/**
	 * Sets focusability on this component only; the delegate's focus setting is not changed here.
	 */
	public void setFocusEnabled ( boolean enabled )
	{ setFocusable ( enabled ); }

	public boolean isFlipped ()
	{ return delegate.isFlipped (); }

	public void setFlipped ( boolean flipped )
	{ delegate.setFlipped ( flipped ); }

	public boolean isMirrored ()
	{ return delegate.isMirrored (); }

	public void setDithered ( boolean dithered )
	{ delegate.setDithered ( dithered ); }

	public boolean isDithered ()
	{ return delegate.isDithered (); }

	public boolean convertToGrayscale ( boolean grayscale )
	{ return delegate.convertToGrayscale ( grayscale ); }

	public void setBrightness ( double brightness, boolean flag )
	{ delegate.setBrightness ( brightness, flag ); }

	public double getBrightness ()
	{ return delegate.getBrightness (); }

	public boolean setContrastEnabled ( boolean enabled )
	{ return delegate.setContrastEnabled ( enabled ); }

	public boolean setBlackAndWhite ( boolean blackAndWhite )
	{ return delegate.setBlackAndWhite ( blackAndWhite ); }

	public void setEditable ( boolean editable )
	{ delegate.setEditable ( editable ); }

	public boolean isSelectionEnabled ()
	{ return delegate.isSelectionEnabled (); }

	public void setMagnifier ( boolean magnifier )
	{ delegate.setMagnifier ( magnifier ); }

	public boolean isMarked ()
	{ return delegate.isMarked (); }

	public void clearMarks ()
	{ delegate.clearMarks (); }

	public void setFormat ( String format )
	{ delegate.setFormat ( format ); }

	public void setLabelsAndColors ( String[] labels, Color[] colors )
	{ delegate.setLabelsAndColors ( labels, colors ); }

	/**
	 * Lays out the delegate only; this view's pane size is rebuilt by relayout, not by this call.
	 */
	public void updateLayout ()
	{ delegate.updateLayout (); }

	public void setMultiPage ( boolean multiPage )
	{ delegate.setMultiPage ( multiPage ); }

	public void setDoubleBuffered ( boolean doubleBuffered )
	{ delegate.setDoubleBuffered ( doubleBuffered ); }

	public boolean hasBorder ()
	{ return delegate.hasBorder (); }

	public void setShowRuler ( boolean show )
	{ delegate.setShowRuler ( show ); }

	public boolean isShowRuler ()
	{ return delegate.isShowRuler (); }

	public Object getHandle ()
	{ return delegate.getHandle (); }

	public void attach ( DocumentViewer viewer, ExtWheelHelper helper )
	{ delegate.attach ( viewer, helper ); }

	public void invalidateView ()
	{ delegate.invalidateView (); }

	public void setPageBreaks ( boolean pageBreaks )
	{ delegate.setPageBreaks ( pageBreaks ); }

	public void stop ()
	{ delegate.stop (); }

	public void start ()
	{ delegate.start (); }

	public void pause ()
	{ delegate.pause (); }

	public int getPageAt ( int x, int y )
	{ return delegate.getPageAt ( x, y ); }

	public void setHorizontal ( boolean horizontal )
	{ delegate.setHorizontal ( horizontal ); }

	/**
	 * Names this component; getTag returns the same name.
	 */
	public void setViewName ( String name )
	{ setName ( name ); }

	public boolean isVertical ()
	{ return delegate.isVertical (); }

	public void setVertical ( boolean vertical )
	{ delegate.setVertical ( vertical ); }

	public void layoutPages ()
	{ delegate.layoutPages (); }

	public boolean isLayoutDone ()
	{ return delegate.isLayoutDone (); }

	public boolean isPageVisible ( int page )
	{ return delegate.isPageVisible ( page ); }

	public boolean setRefreshing ( boolean refreshing )
	{ return delegate.setRefreshing ( refreshing ); }

	public AnnotationSet getAnnotationSet ( int index )
	{ return delegate.getAnnotationSet ( index ); }

	public AnnotationSet getCurrentSet ()
	{ return delegate.getCurrentSet (); }

	public void setSetVisible ( boolean visible )
	{ delegate.setSetVisible ( visible ); }

	public boolean isSetVisible ()
	{ return delegate.isSetVisible (); }

	public boolean applySet ( AnnotationSet set, Object context, boolean ok )
	{ return delegate.applySet ( set, context, ok ); }

	public void setSource ( String source )
	{ delegate.setSource ( source ); }

	public String getSource ()
	{ return delegate.getSource (); }

	public void setPending ( boolean pending )
	{ delegate.setPending ( pending ); }

	public boolean isPending ()
	{ return delegate.isPending (); }

	public void setSettings ( AnnotationSettings settings )
	{ delegate.setSettings ( settings ); }

	public void setIndex ( int index )
	{ delegate.setIndex ( index ); }

	public boolean hasName ( String name )
	{ return delegate.hasName ( name ); }

	/**
	 * Tests the point with the AWT contains of this component, in this view's own coordinates.
	 */
	public boolean containsPoint ( int x, int y )
	{ return contains ( x, y ); }

	public boolean equalsOption ( String name, String value )
	{ return delegate.equalsOption ( name, value ); }

	public boolean matchesAll ( String first, String second, String third, boolean ignoreCase )
	{ return delegate.matchesAll ( first, second, third, ignoreCase ); }

	public boolean applyStyle ( int type, Color foreground, Color background, String text, FontSpec font, int width, int style, String label, String note, String summary, AnnotationSettings settings )
	{ return delegate.applyStyle ( type, foreground, background, text, font, width, style, label, note, summary, settings ); }

	public void setAlwaysOnTop ( boolean onTop )
	{ delegate.setAlwaysOnTop ( onTop ); }

	public boolean isAlwaysOnTop ()
	{ return delegate.isAlwaysOnTop (); }

	public void setResizable ( boolean resizable )
	{ delegate.setResizable ( resizable ); }

	public boolean isResizable ()
	{ return delegate.isResizable (); }

	/**
	 * showView and hideView act on this component's visibility; activate calls the panel's
	 * showView, not this method.
	 */
	public void showView ()
	{ setVisible ( true ); }

	public void hideView ()
	{ setVisible ( false ); }

	public void setTransient ( boolean value )
	{ delegate.setTransient ( value ); }

	public boolean isTransient ()
	{ return delegate.isTransient (); }

	public void setTileVisible ( int index, boolean visible )
	{ delegate.setTileVisible ( index, visible ); }

	public void setTileSize ( int size )
	{ delegate.setTileSize ( size ); }

	public int getTileSize ()
	{ return delegate.getTileSize (); }

	public void setTileMask ( boolean[] mask )
	{ delegate.setTileMask ( mask ); }

	public void clearTiles ()
	{ delegate.clearTiles (); }

	public void setAutoRepaint ( boolean autoRepaint )
	{ delegate.setAutoRepaint ( autoRepaint ); }

	public void setPageState ( int page, boolean state )
	{ delegate.setPageState ( page, state ); }

	public boolean isAutoRepaint ()
	{ return delegate.isAutoRepaint (); }

	public void setLabelAt ( String label, int index )
	{ delegate.setLabelAt ( label, index ); }

	public void setCanvases ( PageCanvas[] canvases, int count )
	{ delegate.setCanvases ( canvases, count ); }

	public void clearCanvases ()
	{ delegate.clearCanvases (); }

	public PageCanvas[] getCanvases ()
	{ return delegate.getCanvases (); }

	public int getSourceIndex ( int index )
	{ return delegate.getSourceIndex ( index ); }

	public int getTargetIndex ( int index )
	{ return delegate.getTargetIndex ( index ); }

	public Object getPayload ()
	{ return delegate.getPayload (); }

	public String[] getNames ()
	{ return delegate.getNames (); }

	public String getDescription ()
	{ return delegate.getDescription (); }

	public String getVersion ()
	{ return delegate.getVersion (); }

	public void setTrace ( boolean trace )
	{ delegate.setTrace ( trace ); }

	public void setLogging ( boolean logging )
	{ delegate.setLogging ( logging ); }

	public void setSynchronized ( boolean value )
	{ delegate.setSynchronized ( value ); }

	public boolean isReadable ()
	{ return delegate.isReadable (); }

	public void setWritable ( boolean writable )
	{ delegate.setWritable ( writable ); }

	public boolean isWritable ()
	{ return delegate.isWritable (); }

	public void setFocusDisplayed ( boolean displayed )
	{ delegate.setFocusDisplayed ( displayed ); }

	public boolean isFocusDisplayed ()
	{ return delegate.isFocusDisplayed (); }

	public void reloadIfNeeded ( boolean force ) throws Exception
	{ delegate.reloadIfNeeded ( force ); }

	public boolean supports ( String name, int value )
	{ return delegate.supports ( name, value ); }

	public String getLabelAt ( int index )
	{ return delegate.getLabelAt ( index ); }

	public int getLevel ()
	{ return delegate.getLevel (); }

	public int getMinimum ()
	{ return delegate.getMinimum (); }

	public int getMaximum ()
	{ return delegate.getMaximum (); }

	public void setMinimum ( int minimum )
	{ delegate.setMinimum ( minimum ); }

	public void setMaximum ( int maximum )
	{ delegate.setMaximum ( maximum ); }

	public void setRange ( int level, int minimum, int maximum )
	{ delegate.setRange ( level, minimum, maximum ); }

	public void clearRange ()
	{ delegate.clearRange (); }

	public void setComplete ( boolean complete )
	{ delegate.setComplete ( complete ); }

	public boolean isComplete ()
	{ return delegate.isComplete (); }

	public void setPriority ( int priority )
	{ delegate.setPriority ( priority ); }

	public void setDepth ( int depth )
	{ delegate.setDepth ( depth ); }

	public Vector findEntries ( String key )
	{ return delegate.findEntries ( key ); }

	public void schedule ( int x, int y, long delay, boolean fixedSpeed )
	{ delegate.schedule ( x, y, delay, fixedSpeed ); }

	public void copyRange ( int from, int to ) throws Exception
	{ delegate.copyRange ( from, to ); }

	public URL getPageUrl ( FlaggedSearchTerm term, boolean flag )
	{ return delegate.getPageUrl ( term, flag ); }

	public Object resolveValue ( int index, boolean record )
	{ return delegate.resolveValue ( index, record ); }

	public String getBaseName ()
	{ return delegate.getBaseName (); }

	public String getPrefix ( int index )
	{ return delegate.getPrefix ( index ); }

	public boolean isFlagSet ( int index )
	{ return delegate.isFlagSet ( index ); }

	public void setWidthHint ( int width )
	{ delegate.setWidthHint ( width ); }

	public int getHeightHint ()
	{ return delegate.getHeightHint (); }

	public void setAttribute ( Object value, int index )
	{ delegate.setAttribute ( value, index ); }

	public boolean isCancelled ()
	{ return delegate.isCancelled (); }

	public void setDone ( boolean done )
	{ delegate.setDone ( done ); }

	public void setStep ( int step )
	{ delegate.setStep ( step ); }

	public void setOffset ( int offset )
	{ delegate.setOffset ( offset ); }

	public void setStart ( int start )
	{ delegate.setStart ( start ); }

	public void setEnd ( int end )
	{ delegate.setEnd ( end ); }

	public void setCount ( int count )
	{ delegate.setCount ( count ); }

	public void moveTo ( Point point, boolean relative )
	{ delegate.moveTo ( point, relative ); }

	public void setRatio ( double ratio )
	{ delegate.setRatio ( ratio ); }

	public void setAngle ( double angle )
	{ delegate.setAngle ( angle ); }

	public void setLeft ( int left )
	{ delegate.setLeft ( left ); }

	public void setTop ( int top )
	{ delegate.setTop ( top ); }

	public void setRight ( int right )
	{ delegate.setRight ( right ); }

	public void setBottom ( int bottom )
	{ delegate.setBottom ( bottom ); }

	/**
	 * getHeight here returns the delegate's height, so this view is resized to the given width and
	 * the delegate's current height; setHeight pairs the given height with the delegate's width
	 * the same way.
	 */
	public void setWidth ( int width )
	{ setSize ( width, getHeight () ); }

	public void setHeight ( int height )
	{ setSize ( getWidth (), height ); }

	public int getSelectionCount ()
	{ return delegate.getSelectionCount (); }

	public Object getSelectedItem ()
	{ return delegate.getSelectedItem (); }

	public Object[] getSelectedItems ()
	{ return delegate.getSelectedItems (); }

	public boolean isSelectionEmpty ()
	{ return delegate.isSelectionEmpty (); }

	public void setColumn ( int column )
	{ delegate.setColumn ( column ); }

	public void attachBurner ( BurnerListener listener, String name, int first, int last )
	{ delegate.attachBurner ( listener, name, first, last ); }

	public String getNameHint ()
	{ return delegate.getNameHint (); }

	public boolean isNameLocked ()
	{ return delegate.isNameLocked (); }

	public boolean isRectangleValid ()
	{ return delegate.isRectangleValid (); }

	public void updateRectangle ()
	{ delegate.updateRectangle (); }

	public void setRow ( int row )
	{ delegate.setRow ( row ); }

	public int getRowCount ()
	{ return delegate.getRowCount (); }

	public void setViewBounds ( Rectangle bounds )
	{ delegate.setViewBounds ( bounds ); }

	public void setBoundsLocked ( boolean locked )
	{ delegate.setBoundsLocked ( locked ); }

	public Point getLocationOf ( int x, int y )
	{ return delegate.getLocationOf ( x, y ); }

	public long getLastModified ()
	{ return delegate.getLastModified (); }

	public String getFilePath ()
	{ return delegate.getFilePath (); }

	public void setMouseEnabled ( boolean enabled )
	{ delegate.setMouseEnabled ( enabled ); }

	public void showRect ( Rectangle rect, boolean seek, int axis )
	{ delegate.showRect ( rect, seek, axis ); }

	/**
	 * The four-argument form reaches only the delegate, while the three-argument setMargins also
	 * updates the superclass.
	 */
	public void setMargins ( int left, int top, int right, int bottom )
	{ delegate.setMargins ( left, top, right, bottom ); }

	public void setAllowed ( boolean first, boolean second, boolean third, boolean fourth )
	{ delegate.setAllowed ( first, second, third, fourth ); }

	public boolean isAllowed ()
	{ return delegate.isAllowed (); }

	public boolean isSticky ()
	{ return delegate.isSticky (); }

	/**
	 * Uses the AWT getMousePosition, which returns null when the pointer is not over this
	 * component.
	 */
	public boolean isHovered ()
	{ return getMousePosition () != null; }

	public void setTooltip ( String tooltip )
	{ delegate.setTooltip ( tooltip ); }

	public String getTooltip ()
	{ return delegate.getTooltip (); }

	public String getTag ()
	{ return getName (); }

	public void clearHistory ()
	{ delegate.clearHistory (); }

	public void flushQueue ()
	{ delegate.flushQueue (); }

	public boolean isPressed ()
	{ return delegate.isPressed (); }

	public boolean hitTest ( int x, int y, boolean first, boolean second )
	{ return delegate.hitTest ( x, y, first, second ); }

	public String getSummary ()
	{ return delegate.getSummary (); }

	public void applyChanges ()
	{ delegate.applyChanges (); }

	public void setSelectedFlag ( boolean selected )
	{ delegate.setSelectedFlag ( selected ); }

	public boolean isFormatSupported ( String format )
	{ return delegate.isFormatSupported ( format ); }

	public void clearErrors ()
	{ delegate.clearErrors (); }

	public void setErrorVisible ( boolean visible )
	{ delegate.setErrorVisible ( visible ); }

	public void setLayer ( int layer )
	{ delegate.setLayer ( layer ); }

	public void setGap ( int gap )
	{ delegate.setGap ( gap ); }

	public boolean isGapEnabled ()
	{ return delegate.isGapEnabled (); }

	public int computeSize ( boolean secondary, int width, boolean fit )
	{ return delegate.computeSize ( secondary, width, fit ); }

	public void addCompletion ( CompletionListener listener )
	{ delegate.addCompletion ( listener ); }

	public void removeCompletion ( CompletionListener listener )
	{ delegate.removeCompletion ( listener ); }

	public void setBusyState ( boolean busy )
	{ delegate.setBusyState ( busy ); }

	public boolean isBusyState ()
	{ return delegate.isBusyState (); }

	public void setForegroundColor ( Color color )
	{ delegate.setForegroundColor ( color ); }

	public void setPalette ( Color[] palette )
	{ delegate.setPalette ( palette ); }

	public void setDrawBorder ( boolean draw )
	{ delegate.setDrawBorder ( draw ); }

	public boolean isDrawBorder ()
	{ return delegate.isDrawBorder (); }

	public String getLabel ()
	{ return delegate.getLabel (); }

	public boolean isLabelVisible ()
	{ return delegate.isLabelVisible (); }

	public void applyMask ( int degrees, boolean on, boolean[] mask )
	{ delegate.applyMask ( degrees, on, mask ); }

	public void setMaskEnabled ( boolean on, boolean[] mask )
	{ delegate.setMaskEnabled ( on, mask ); }

	public void clearMask ( boolean on, boolean[] mask )
	{ delegate.clearMask ( on, mask ); }

	public void updateMask ( boolean on, boolean[] mask )
	{ delegate.updateMask ( on, mask ); }

	public void selectRange ( int start, int end, boolean selected )
	{ delegate.selectRange ( start, end, selected ); }

	public boolean isRangeSet ()
	{ return delegate.isRangeSet (); }

	public boolean isRangeEmpty ()
	{ return delegate.isRangeEmpty (); }

	public boolean isRangeFull ()
	{ return delegate.isRangeFull (); }

	public void setShowRange ( boolean show )
	{ delegate.setShowRange ( show ); }

	public void setItemEnabled ( int index, boolean enabled )
	{ delegate.setItemEnabled ( index, enabled ); }

	public int getItemCount ()
	{ return delegate.getItemCount (); }

	public void setItemVisible ( int index, boolean visible )
	{ delegate.setItemVisible ( index, visible ); }

	public int getItemIndex ()
	{ return delegate.getItemIndex (); }

	public void moveItem ( int from, int to )
	{ delegate.moveItem ( from, to ); }

	public void applyRangeMask ( boolean on, int page, boolean[] mask )
	{ delegate.applyRangeMask ( on, page, mask ); }

	public void swapItems ( int first, int second )
	{ delegate.swapItems ( first, second ); }

	public void clearRangeMask ( boolean on, int index, boolean[] mask )
	{ delegate.clearRangeMask ( on, index, mask ); }

	public void setSorted ( boolean sorted )
	{ delegate.setSorted ( sorted ); }

	public boolean isSorted ()
	{ return delegate.isSorted (); }

	public void setAscending ( boolean ascending )
	{ delegate.setAscending ( ascending ); }

	public boolean isAscending ()
	{ return delegate.isAscending (); }

	public void setDescending ( boolean descending )
	{ delegate.setDescending ( descending ); }

	public boolean isDescending ()
	{ return delegate.isDescending (); }

	public void setTextWrap ( boolean wrap )
	{ delegate.setTextWrap ( wrap ); }

	public void setPair ( boolean first, boolean second )
	{ delegate.setPair ( first, second ); }

	public boolean isPairSet ()
	{ return delegate.isPairSet (); }

	public void setStickyFlag ( boolean sticky )
	{ delegate.setStickyFlag ( sticky ); }

	public void setIndexFlag ( boolean marked, int index )
	{ delegate.setIndexFlag ( marked, index ); }

	public void markIndex ( boolean marked, int index, boolean option )
	{ delegate.markIndex ( marked, index, option ); }

	public void setHidden ( boolean hidden )
	{ delegate.setHidden ( hidden ); }

	public int getHiddenCount ()
	{ return delegate.getHiddenCount (); }

	public boolean isHiddenAll ()
	{ return delegate.isHiddenAll (); }

	/**
	 * Uses the AWT isShowing, so it is true only when this view is visible and its containers are
	 * showing on screen.
	 */
	public boolean isShown ()
	{ return isShowing (); }

	public void setShown ( boolean shown )
	{ setVisible ( shown ); }

	public void setCollapsed ( boolean collapsed )
	{ delegate.setCollapsed ( collapsed ); }

	public void collapse ()
	{ delegate.collapse (); }

	public boolean isCollapsed ()
	{ return delegate.isCollapsed (); }

	public void setEnabledPair ( boolean keys, boolean enabled )
	{ delegate.setEnabledPair ( keys, enabled ); }

	public void setExpanded ( boolean expanded )
	{ delegate.setExpanded ( expanded ); }

	public void expandAll ()
	{ delegate.expandAll (); }

	public void collapseAll ()
	{ delegate.collapseAll (); }

	public boolean isExpanded ()
	{ return delegate.isExpanded (); }

	public void resetAll ()
	{ delegate.resetAll (); }

	public void addSink ( AppEventSink sink )
	{ delegate.addSink ( sink ); }

	public void removeSink ( AppEventSink sink )
	{ delegate.removeSink ( sink ); }

	public String formatString ( int index, String text )
	{ return delegate.formatString ( index, text ); }

	public String describeEvent ( AppEvent event )
	{ return delegate.describeEvent ( event ); }

	public boolean accept ( EventObject event )
	{ return delegate.accept ( event ); }

	public void clearListeners ()
	{ delegate.clearListeners (); }

	/**
	 * Shuts down only the delegate; release is the path that also removes the canvas and releases
	 * the superclass.
	 */
	public void shutdown ()
	{ delegate.shutdown (); }

	public void setContentVisible ( boolean visible )
	{ delegate.setContentVisible ( visible ); }

	public void disposeResources ()
	{ delegate.disposeResources (); }

	public void destroy ()
	{ delegate.destroy (); }

	public void setValue ( int index, Object value, boolean on )
	{ delegate.setValue ( index, value, on ); }

	public int getValueCount ()
	{ return delegate.getValueCount (); }

	public void setCancelable ( boolean cancelable )
	{ delegate.setCancelable ( cancelable ); }

	public void setModal ( boolean modal )
	{ delegate.setModal ( modal ); }

	public void setFullscreen ( boolean fullscreen )
	{ delegate.setFullscreen ( fullscreen ); }

	public void setAutoResize ( boolean autoResize )
	{ delegate.setAutoResize ( autoResize ); }

	public void setDoubleClick ( boolean doubleClick )
	{ delegate.setDoubleClick ( doubleClick ); }

	public void setBoundsFor ( Rectangle bounds, Object key )
	{ delegate.setBoundsFor ( bounds, key ); }

	public Rectangle getBoundsFor ( Object key )
	{ return delegate.getBoundsFor ( key ); }

	public boolean isReadyToDraw ()
	{ return delegate.isReadyToDraw (); }

	public void setOptions ( boolean visible, boolean solid, boolean multiple )
	{ delegate.setOptions ( visible, solid, multiple ); }

	public void prepare ()
	{ delegate.prepare (); }

	public void finish ()
	{ delegate.finish (); }

	public void setCaption ( String caption )
	{ delegate.setCaption ( caption ); }

	public void setLocation ( Point point, boolean relative )
	{ delegate.setLocation ( point, relative ); }

	public void setSpeed ( int speed )
	{ delegate.setSpeed ( speed ); }

	public void stopAll ()
	{ delegate.stopAll (); }

	public int getState ()
	{ return delegate.getState (); }

	public void setState ( int state )
	{ delegate.setState ( state ); }

	public int getStyle ()
	{ return delegate.getStyle (); }

	public void setStyleEnabled ( boolean enabled )
	{ delegate.setStyleEnabled ( enabled ); }

	public boolean isStyleEnabled ()
	{ return delegate.isStyleEnabled (); }

	public void setStyle ( int style )
	{ delegate.setStyle ( style ); }

	public int getOrder ()
	{ return delegate.getOrder (); }

	public void setReversed ( boolean reversed )
	{ delegate.setReversed ( reversed ); }

	public boolean isReversed ()
	{ return delegate.isReversed (); }

	public void setShadow ( boolean shadow )
	{ delegate.setShadow ( shadow ); }

	public boolean hasShadow ()
	{ return delegate.hasShadow (); }

	public void printAll ()
	{ delegate.printAll (); }

	public void clearOutput ()
	{ delegate.clearOutput (); }

	public boolean isOutline ()
	{ return delegate.isOutline (); }

	public void saveState ()
	{ delegate.saveState (); }

	public void restoreState ()
	{ delegate.restoreState (); }

	public void setSetActive ( AnnotationSet set, boolean active )
	{ delegate.setSetActive ( set, active ); }

	public long getTimeMillis ()
	{ return delegate.getTimeMillis (); }

	public PageCanvas getCanvas ( int index )
	{ return delegate.getCanvas ( index ); }

	public void setCanvasVisible ( boolean visible )
	{ delegate.setCanvasVisible ( visible ); }

	public int getIndexOfAnnotation ()
	{ return delegate.getIndexOfAnnotation (); }

}
