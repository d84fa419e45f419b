/*
 * Redraws part of a host ImagePanel's back buffer onto a graphics context for one annotation,
 * reading and changing the host's shared fields (clip rectangle, buffers, debug flag, annotation
 * tool). paint, paintOffset and paintClipped all delegate to paintRegion. paintRegion pads a dirty
 * rectangle, repaints thin right and bottom edge strips through the host, and draws the back
 * buffer tiled. It then clears or redraws the tool's area and records the painted bounds on the
 * annotation. When an edge strip was repainted, the host's tile set and scaled page buffer are
 * released afterwards. No paint call should follow release.
 */
package app.image;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import app.annotate.Annotation;
import app.awt.LongRectangle;
import app.graphic.GraphicsCanvas;
import app.util.GeneralUtil;

import valritor.logging.jiLogManager;

/**
* Paints the back buffer of an ImagePanel for an annotation and refreshes
* the area of the annotation tool.
*/

public class ImagePainter
{

/**
 * The panel whose fields every paint reads and writes; it is set by the constructor and cleared by
 * release.
 */
ImagePanel host = null;


public boolean enabled = false;

private String logTag = null;

public ImagePainter( ImagePanel host, String tag )
{
	this.host = host;
	logTag = tag;
}	



public final void paint( Graphics g, Annotation a )
{
	// With no clip override, the clip is reset to the whole context before the back buffer is
	// drawn.
	paintRegion( g, a, null, 0, 0, 0, null );
}

public final void paintOffset( Graphics g, Annotation a, int x, int y )
{
	paintRegion( g, a, null, 0, x, y, null );
}

public final void paintClipped( Graphics g, Annotation a, Rectangle clip, int clipGrowBy )
{
	// clipGrowBy widens the dirty rectangle on every side; a value of 3 adds 6 to its width and
	// height.
	paintRegion( g, a, clip, clipGrowBy, 0, 0, null );
}



/*
Draws the back buffer for the annotation's area, grown by clipGrowBy.
If clipOverride is given it is used as the clip for the back buffer draw.
x and y are not used.
*/

public final void paintRegion( Graphics g, Annotation a, Rectangle clip, 
	int clipGrowBy, int x, int y, Rectangle clipOverride )

{
LongRectangle dirty = null;
boolean		again = false;
boolean forceFull = false;	// set when an edge strip was repainted

	// The whole try statement sits under this test, so nothing is painted while the host is
	// loading, and the finally block is skipped too.
	if ( host.loading == false )
		try
		{
			
			host.debug = true;
			// When clip checking is off and the annotation needs a full repaint at the current
			// angle, the override is dropped, so the clip later covers the whole context.
			if ( (GeneralUtil.checkPaintClip == false ) && a != null && a.needsFullRepaint( host.getAngle() ) )
				clipOverride = null;
			if ( a != null && host.annotationsShown )
			{
				if ( host.isNoImage() && host.loading == false )
				{
					if ( jiLogManager.isTracePaint() )
						jiLogManager.logText( logTag, "ia1" );
					host.flushPendingScroll();
					host.waitForDraw();
				}
				// A missing back buffer or a timestamp that differs from the host's forces a dirty
				// update even when the annotation reports no change.
				if ( host.backBuffer == null )
					again = true;
				if ( a.getTimestamp() != host.timestamp )
					again = true;
				
				if ( again || a.isChanged() )
					host.updateDirty( a );
				
				dirty = host.computeRect( a, host.annotationLock() );
				
				// Fixed annotations with known bounds use those bounds; otherwise the rectangle is
				// padded by 2 per side, so x=10, width=50 becomes x=8, width=54.
				if ( host.isAnnotationFixed( a ) && host.annotationBounds( a ) != null )
				{	dirty = host.annotationBounds( a );
				}	
				else
				{
					dirty.x-=2;
					dirty.y-=2;
					dirty.width+=4;
					dirty.height+=4;
				}
				
				dirty.x-=clipGrowBy;
				dirty.y-=clipGrowBy;
				dirty.width+=2 * clipGrowBy;
				dirty.height+=2 * clipGrowBy;

				if ( g != null )
					g.setClip( null );
				
				if ( g != null && dirty != null && host.backBuffer != null ) 
				{
					Dimension siz = host.getSize();
					// Both edge strips are 2 pixels thick.
					int foldW = 2;
					// repaint the right edge strip when the view fits inside the panel
					if (host.viewBounds.x + host.viewBounds.width <= siz.width && ( 
						host.clipX + host.clipWidth >= host.clipBounds2.x + host.clipBounds2.width) )
					{forceFull = true;
					host.paintRegion( g, new Rectangle(
					 host.clipBounds2.x + host.clipBounds2.width - foldW, host.clipY, foldW, host.clipHeight ), false );
					}
					
					// repaint the bottom edge strip when the view fits inside the panel
					if (host.viewBounds.y + host.viewBounds.height <= siz.height && ( 
						host.clipY + host.clipHeight >= host.clipBounds2.y + host.clipBounds2.height ) ) 
					{forceFull = true;
					// This is the same test applied vertically: it repaints the last 2 rows of
					// clipBounds2 across the host clip width.
					host.paintRegion( g, (new Rectangle( 
					host.clipX, host.clipBounds2.y +  
						host.clipBounds2.height - foldW, host.clipWidth, foldW)), false); 
					}
				
					boolean drawBack = true;
					if ( clipOverride == null )
						g.setClip( null );
					else
						g.setClip( clipOverride.x, clipOverride.y, clipOverride.width, clipOverride.height );
					// rr is null when no clip is set, and later code treats that as covering
					// everything.
					Rectangle rr = g.getClipBounds();
					
					if ( drawBack )
					{
						boolean okBack = true;
						// With clip checking on, the back buffer is drawn only if there is no clip
						// or the clip overlaps the host clip rectangle with a positive area.
						if ( GeneralUtil.checkPaintClip )
						{	okBack = false;
							if ( rr == null )
								okBack = true;
							else
							{
								Rectangle rb = new Rectangle( host.clipX, 
									host.clipY, host.clipWidth, host.clipHeight );
								LongRectangle rb2 = new LongRectangle( rr.intersection( rb ) );
								if ( rb2 != null && (rb2.width > 0 && rb2.height > 0) )
									okBack = true;
							}
						}
						
						if ( okBack )
							GraphicsCanvas.drawTiledImage( g, new Rectangle( host.clipX, host.clipY, host.backBuffer.getWidth(null), host.backBuffer.getHeight(null) ), host.backBuffer, logTag );
					}
					 
					// the annotation tool's area counts as drawn when the clip covers all of it
					LongRectangle curSel = host.annotationTool.getBounds();
					// The tool's area counts as drawn only with no clip or a clip that fully
					// contains the tool bounds; then the tool is only cleared.
					boolean atDrawn = false;				
					if ( rr == null )
						atDrawn = true;
					else if ( curSel != null && atDrawn == false )
					{
						Rectangle rcs = curSel.toRectangle();
						LongRectangle rctTemp = new LongRectangle( rr.intersection( rcs ) );
						if ( rctTemp != null && rctTemp.containsRect( curSel ) )
							atDrawn = true;
					}	
					if ( atDrawn )
						host.annotationTool.clear();
					// Otherwise, for an active tool on a selected annotation, the back buffer is
					// redrawn clipped to the tool bounds, grown by one pixel right and down.
					if ( drawBack && !atDrawn && host.annotationTool.isActive() 
						 && ( a.isSelected() ) )
					{
						// redraw the back buffer under the tool's area
						Rectangle rcs = curSel.toRectangle();
						if ( rcs != null )
						{	rcs.width+=1;
							rcs.height+=1;
							g.setClip( rcs );
							GraphicsCanvas.drawTiledImage( g, new Rectangle( host.clipX, host.clipY, host.clipWidth, 
								host.clipHeight ), host.backBuffer, logTag );
						}	
						host.annotationTool.clear();	
					}

					// The recorded bounds are the host clip rectangle, not the dirty rectangle.
					a.setPaintedBounds( new LongRectangle( host.clipX, host.clipY, host.clipWidth, host.clipHeight ) );

					g.setClip( null );
				}
			}
		}
	
		catch (Exception e)
		{
			{
				// The exception is logged and not rethrown, and the finally block still runs.
				jiLogManager.handleException( logTag ,e );
			}
		}
		finally
		{
			host.debug = false;
			try
			{				if ( forceFull )
				{
					// After an edge-strip repaint, both cached buffers are released and nulled,
					// and any error while doing so is ignored.
					if ( host.backTileSet != null )
					{	host.backTileSet.release(8);
						host.backTileSet = null;
					}
					if  ( host.scaledPageBuffer != null )
					{	host.scaledPageBuffer.release();
						host.scaledPageBuffer = null;
					}
				}
			}
			catch ( Exception ex )
			{}
		}
	
}	




public final void release()
{
	host = null;	
}
	
}
