/*
 * Runs a small strip of image command buttons with a page view beside them, inside a panel that
 * also implements ImageController. updateTitle builds the eight ToolbarButton slots and the
 * PageView, so it must run before any other method does real work; until then the null checks make
 * them no-ops. The host calls place to size this panel, the info panel, the left panel and the
 * document panel along the bottom of the viewer; place then calls layoutButtons to set each
 * button's bounds and give the leftover width to the page view. The annotation, burn-annotation
 * and print-abort slots are shown or hidden from ImagePanel state, and dispose3 releases the page
 * view and each button.
 */
package app.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import app.document.DocumentViewer;
import app.graphic.ActionSource;
import app.graphic.PageView;
import app.util.Environment;
import app.util.GeneralUtil;
import ji.v1base.BasePanel;
import ji.v1base.JiPanel;
import ji.v1event.Event2;
import ji.v1event.MouseActionListener;

import valritor.logging.jiLogManager;

public class ImageToolbar extends ji.v1base.BasePanel implements ImageController

{
    /**
     * Slot index is the button's identity: 0 info, 1 pixeldepth, 2 resolution, 3 enhance, 4
     * attachview, 5 annot, 6 printabort, 7 burnannot; stays null until updateTitle.
     */
    private ToolbarButton[ ] buttons = null ;
    ji.v1base.BasePanel container ;
    ImagePanel viewer ;
    DocumentViewer document ;
    PageView pageView ;
    /**
     * Last imageFocus passed to updateEnabled; layoutButtons reuses it to enable slots 0, 1, 2 and
     * 4.
     */
    private boolean focused ;

//***************************************************************************************
public ImageToolbar(String tag, ImagePanel v, DocumentViewer dc)
{
    super( tag ) ;
    // With a null layout, every child is placed by explicit bounds in layoutButtons and
    // place.
    setLayout( null ) ;
    setDecorationType( 6 ) ;
    setHighlighted( false ) ;
    viewer = v ;
    document = dc ;
    // Every button add and remove in ToolbarButton goes through container, so buttons become
    // direct children of this panel.
    container = this ;
}
//***************************************************************************************
public Component getComponent()
{
    return this ;
}
//***************************************************************************************
public void updateTitle()
{
    buttons = new ToolbarButton[8] ;
    buttons[0] = new ToolbarButton( viewer, nameKey ) ;
    buttons[0].configure("info", 12, 12, 13, false, true, 2, 246, 246) ;
    buttons[1] = new ToolbarButton( viewer, nameKey ) ;
    buttons[1].configure("pixeldepth", 13, 12, 13, false, true, 2, 786, 786 ) ;
    buttons[1].setButtonVisible( false ) ;
    buttons[2] = new ToolbarButton( viewer, nameKey ) ;
    buttons[2].configure("resolution", 14, 12, 13, false, true, 2, 790, 790 ) ;
    buttons[2].setButtonVisible( false ) ;
    buttons[3] = new ToolbarButton( viewer, nameKey ) ;
    buttons[3].configure("enhance", viewer.getEnhanceIconId(), 12, 13, false, true, 2, 163, 163 ) ;
    buttons[4] = new ToolbarButton( viewer, nameKey ) ;
    buttons[4].configure("attachview", 15, 14, 14, false, false, 2, 1383, 1383 ) ;
    buttons[5] = new ToolbarButton( viewer, nameKey ) ;
    // Annotation slots take default state 1 when the viewer reports annotations and 2 otherwise.
    int status = viewer.hasAnnotations() ? 1 : 2 ;
    buttons[5].configure("annot", 7, 13, 13, true, true, status, 461, 462 ) ;
    buttons[7] = new ToolbarButton( viewer, nameKey ) ;
    status = viewer.hasBurnedAnnotations() ? 1 : 2 ;
    buttons[7].configure("burnannot", 18, 13, 13, true, true, status, 1712, 1713) ;

    // Slot 6 is filled after slot 7, but it starts attached and hidden, so it is in the container
    // before layoutButtons ever shows it.
    buttons[6] = new ToolbarButton( viewer, nameKey ) ;
    buttons[6].configure("printabort", 1, 14, 14, false, true, 2, 141, 141 ) ;
    buttons[6].setAttached( true ) ;
    buttons[6].setButtonVisible( false ) ;
    // Both resets hide and attach slots 5 and 7 only while the viewer is initialized, not headless
    // and not isReady2; otherwise those buttons stay out of the container.
    resetAnnot() ;
    resetBurnAnnot() ;

    // Slots 0 to 4 join the container only when isShowGrid2 holds, and enhance also needs
    // isDisplayAll; setButtonsActive changes this later.
    buttons[0].setAttached(viewer.isShowGrid2()) ;
    buttons[1].setAttached(viewer.isShowGrid2()) ;
    buttons[2].setAttached(viewer.isShowGrid2()) ;
    buttons[3].setAttached(viewer.isDisplayAll() && viewer.isShowGrid2() ) ;
    buttons[4].setAttached(viewer.isShowGrid2()) ;
    updateAnnot() ;
    // The page view is added after the buttons, so it is the last child of the container.
    pageView = new PageView( document, nameKey, document, true ) ;
    pageView.setMode( 0 ) ;
    container.add( pageView ) ;
}
//***************************************************************************************
public final void updateAnnot()
{
    try
    {
	if ( buttons != null && buttons[5] != null )
	{
	    // Slot 5 is shown only with the toolbar on, its feature enabled, a non-headless viewer,
	    // and a pending or current annotation.
	    if ( viewer.isShowToolbar() && viewer.isFeatureEnabled(buttons[5].name) && !viewer.isHeadless() && ( viewer.isPending() ||
		viewer.isCurrentAnnotation() ) )
	    {
		resetAnnot() ;

		// resetAnnot may have just hidden the button, so this check is what makes it visible again
		// when the conditions hold.
		if ( !buttons[5].isButtonVisible() )
		    setAnnot( true ) ;
	    }
	}
    }
    catch ( Exception e )
    {
	jiLogManager.handleException( nameKey, e ) ;
    }
}
//***************************************************************************************
private final void resetAnnot()
{
    try
    {
	// Hides and attaches slot 5 only once: after this, isAttached is true and later calls skip the
	// block.
	if ( !viewer.isHeadless() && !viewer.isReady2() && viewer.isInitialized() &&
	    buttons != null && buttons[5] != null && !buttons[5].isAttached() ) 
	{
	    buttons[5].setButtonVisible( false ) ;
	    buttons[5].setAttached( true ) ;
	}
    }
    catch ( Exception e )
    {
	jiLogManager.handleException( nameKey, e ) ;
    }
}
//***************************************************************************************
public void setAnnot( boolean showAnnot )
{
    try
    {
	if ( !viewer.isHeadless() && viewer.isInitialized() && container != null && buttons != null && buttons[5] != null )
	{
	    // Runs the one-time attach first so a button being shown is already in the container.
	    resetAnnot() ;

	    if ( showAnnot )
	    {
		if ( !buttons[5].isButtonVisible() ) 
		    buttons[5].setButtonVisible( showAnnot ) ;
	    }
	    else
	    {
		// Hiding also moves the button to (-100,-100) at its current size, outside the panel.
		// Because it was visible, button is set and getButtonSize does not return null.
		if ( buttons[5].isButtonVisible() )
		{
		    buttons[5].setButtonVisible( false ) ;
		    Dimension d = buttons[5].getButtonSize() ;
		    buttons[5].setBounds( -100, -100, d.width, d.height ) ;
		}
	    }
	}
    }
    catch ( Exception e )
    {
	jiLogManager.handleException( nameKey, e ) ;
    }
}
//***************************************************************************************
private final void resetBurnAnnot()
{
    try
    {
	// Same one-time hide-and-attach as resetAnnot, for slot 7.
	if ( !viewer.isHeadless() && !viewer.isReady2() && viewer.isInitialized() && buttons != null && !buttons[7].isAttached() )
	{
	    buttons[7].setButtonVisible( false ) ;
	    buttons[7].setAttached( true ) ;
	}
    }
    catch ( Exception e )
    {
	jiLogManager.handleException( nameKey, e ) ;
    }
}
//***************************************************************************************
public final void updateBurnAnnot()
{
    try
    {
	if ( buttons != null && buttons[7] != null )
	{
	    // Unlike updateAnnot, this does not check isShowToolbar.
	    if ( viewer.isFeatureEnabled(buttons[7].name) && !viewer.isHeadless() && ( viewer.isPending() ||
		viewer.isCurrentAnnotation() ) )
	    {
		resetBurnAnnot() ;

		if ( !buttons[7].isButtonVisible( ) )
		    setBurnAnnot( true ) ;
	    }
	}
    }
    catch ( Exception e )
    {
	jiLogManager.handleException( nameKey, e ) ;
    }
}
//***************************************************************************************
public void setBurnAnnot( boolean showAnnot )
{
    try
    {
	if ( !viewer.isHeadless() && viewer.isInitialized() && container != null && buttons != null && buttons[7] != null )
	{
	    resetBurnAnnot() ;

	    // Only calls setButtonVisible when the state actually changes.
	    if ( buttons[7].isButtonVisible() != showAnnot )
		buttons[7].setButtonVisible(  showAnnot ) ;
	}
    }
    catch ( Exception e )
    {
	jiLogManager.handleException( nameKey, e ) ;
    }
}
//***************************************************************************************
@Override
public void dispose3()
{
    // The page view goes first, then each button removes itself from the container and unregisters
    // its listeners, before the base panel is disposed.
    if ( pageView != null )
    {
	pageView.release() ;
	pageView = null ;
    }

    if ( buttons != null )
    {
	for ( int i = 0; i < buttons.length; i++ )
	    if ( buttons[i] != null )
		buttons[i].destroy() ;
    }

    super.dispose3() ;
}
//***************************************************************************************
public Component getPageView()
{
    return pageView ;
}
//***************************************************************************************
@Override
public void setBackground( Color c )
{
    // Passes the colour to the page view and every button; the null checks cover calls before
    // updateTitle.
    super.setBackground( c ) ;

    if ( pageView != null ) 
	pageView.setBackground( c ) ;

    if ( buttons != null )
	for ( int i = 0; i < buttons.length; i++ )
	    if ( buttons[i] != null )
		buttons[i].applyBackground( c ) ;
}
//***************************************************************************************
public void forwardEvent( Event2 e )
{
    if ( pageView != null ) 
	pageView.forwardEvent( e ) ;
}
//***************************************************************************************
public void layoutButtons()
{
    // Runs on every call, even when the condition below skips the layout.
    viewer.removeThumbnailPanel() ;

    // Nothing is moved unless fit-to-window is on and the viewer is initialized and not isReady2.
    if ( viewer.getFitToWindow() && !viewer.isReady2() && viewer.isInitialized() )
    {
	Rectangle availableSpace = new Rectangle() ;
	int widthUsed = 0, y = 1, hpad = 0, h = 0, ww = 0, placeWidth = 0 ;
	boolean buttonLayout = false ;

	if ( container != null )
	{
	    // Each button is h tall and ww wide, with ww being 1.75 times the container height cut to
	    // an int; a 20 pixel high container gives h 19 and ww 35.
	    h = container.getSize().height - 1 ;
	    ww = (int)( container.getSize().height * 1.75 ) ;
	    placeWidth = container.getSize().width ;
	}

	// When isLocked2 holds, buttons run right to left: widthUsed starts at placeWidth minus ww and
	// falls by ww+1 per button. Otherwise it starts at 0 and grows.
	boolean isLocked2 = document.isLocked2() ;
	// When annotationsChanged is set, one button width is kept back from the page view's space for
	// the print-abort button placed at the end.
	if ( viewer.annotationsChanged )
	    hpad = ww ;

	int start = 0 ;
	// Unlocked, that reserved width sits at the left of the page view's space; locked, it only
	// narrows the space.
	if ( !isLocked2 )
	    start += hpad ;

	if ( container != null )
	    availableSpace = new Rectangle( (start), y + 1, container.getSize().width - 1 - hpad, h - 1 ) ;

	if ( isLocked2 )
	    widthUsed = placeWidth - ww ;

	if ( buttons != null )
	{
	    if ( buttons[0] != null )
		if ( viewer.isFeatureEnabled(buttons[0].name) )
		{
		    // Each slot that is laid out moves widthUsed by one step, and also shifts
		    // availableSpace right (unlocked) while always narrowing it by ww.
		    buttons[0].setBounds( widthUsed, y, ww, h ) ;

		    if ( !isLocked2 )
		    {
			widthUsed += ww + 1 ;
			availableSpace.x += ww ;
		    }
		    else
			widthUsed -= ww + 1 ;

		    if ( container != null )
			availableSpace.width -= ww ;
		    buttonLayout = true ;
		    buttons[0].setButtonEnabled( focused && viewer.activeImage != null ) ;
		}
		else
		    buttons[0].detach() ;

	    if ( buttons[1] != null )
		if ( viewer.isFeatureEnabled(buttons[1].name) )
		{
		    // Slot 1 is always given bounds, but it only takes space and is only visible for a PDF
		    // document, so when hidden the next button lands on the same spot.
		    buttons[1].setBounds( widthUsed, y, ww, h ) ;
		    boolean isPdfDocument = viewer.isPdfDocument() ;

		    if ( isPdfDocument)
		    {
			if ( !isLocked2 )
			{
			    widthUsed += ww + 1 ;
			    availableSpace.x += ww ;
			}
			else
			    widthUsed -= ww + 1 ;

			if ( container != null )
			    availableSpace.width -= ww ;
			buttonLayout = true ;
		    }
		    buttons[1].setButtonEnabled( focused && viewer.activeImage != null ) ;
		    buttons[1].setButtonVisible( isPdfDocument) ;
		}
		else
		    buttons[1].detach();

	    if ( buttons[2] != null )
		if ( viewer.isFeatureEnabled(buttons[2].name) )
		{
		    // Slot 2 takes space and shows only when the viewer can save; the bounds are set
		    // either way.
		    boolean resize = viewer.canSave() ;
		    buttons[2].setBounds( widthUsed, y, ww, h ) ;

		    if ( resize )
		    {
			if ( !isLocked2 )
			{
			    widthUsed += ww + 1 ;
			    availableSpace.x += ww ;
			}
			else
			    widthUsed -= ww + 1 ;

			if ( container != null )
			    availableSpace.width -= ww ;
			buttonLayout = true ;
		    }
		    buttons[2].setButtonEnabled( focused && viewer.activeImage != null ) ;
		    buttons[2].setButtonVisible( resize ) ;
		}
		else
		    buttons[2].detach() ;
   
	    if ( buttons[3] != null )
		if ( viewer.isFeatureEnabled(buttons[3].name) )
		{
		    // Enhance is not enabled or disabled here and is left attached when its feature is
		    // off; updateEnabled controls its enabled state.
		    buttons[3].setBounds( widthUsed, y, ww, h ) ;

		    if ( !isLocked2 )
		    {
			widthUsed += ww + 1 ;
			availableSpace.x += ww ;
		    }
		    else
			widthUsed -= ww + 1 ;

		    if ( container != null )
			availableSpace.width -= ww ;
		    buttonLayout = true ;
		}

	    // When its feature is off, attachview is hidden rather than detached. When on, it takes
	    // space only when the viewer can delete.
	    if ( buttons[4] != null )
		if ( viewer.isFeatureEnabled(buttons[4].name) )
		{
		    boolean rs = viewer.canDelete() ;
		    buttons[4].setBounds( widthUsed, y, ww, h ) ;

		    if ( rs )
		    {
			if ( !isLocked2 )
			{
			    widthUsed += ww + 1 ;
			    availableSpace.x += ww ;
			}
			else
			    widthUsed -= ww + 1 ;

			if ( container != null )
			    availableSpace.width -= ww ;
			buttonLayout = true ;
		    }

		    buttons[4].setButtonEnabled( focused && viewer.activeImage != null ) ;
		    buttons[4].setButtonVisible( rs ) ;
		}
		else
		    buttons[4].setButtonVisible( false ) ;
	
	    if ( buttons[5] != null )
		if ( viewer.isFeatureEnabled(buttons[5].name) )
		{
		    // updateAnnot may turn the button on before its visibility decides whether it takes
		    // space.
		    if ( !buttons[5].isButtonVisible() )
			updateAnnot() ;
		    buttons[5].setBounds( widthUsed, y, ww, h ) ;

		    if ( container != null && buttons[5].isButtonVisible() )
		    {
			if ( !isLocked2 )
			{
			    widthUsed += ww + 1 ;
			    availableSpace.x += ww ;
			}
			else
			    widthUsed -= ww + 1 ;

			availableSpace.width -= ww ;
		    }
		    // buttonLayout is set even when the annotation button stays hidden and took no space.
		    buttonLayout = true ;
		}
		else
		    setAnnot( false ) ;

	    if ( buttons[7] != null )
		if ( viewer.isFeatureEnabled(buttons[7].name) )
		{
		    if ( !buttons[7].isButtonVisible( ) )
			updateBurnAnnot() ;
		    // The y here is 1, the same as y.
		    buttons[7].setBounds( widthUsed, 0 + 1, ww, h ) ;

		    if ( container != null && buttons[7].isButtonVisible() )
		    {
			if ( !isLocked2 )
			{
			    widthUsed += ww + 1 ;
			    availableSpace.x += ww ;
			}
			else
			    widthUsed -= ww + 1 ;

			availableSpace.width -= ww ;
		    }
		    buttonLayout = true ;
		}
		else
		    setBurnAnnot( false ) ;
	}

	// The page view gets what the buttons left. Example, unlocked, no reserve, container 200x20,
	// only slots 0 and 3 enabled: space starts (0,2,199,18), becomes x 70 width 129, is clamped to
	// min(129, 200-70), then x becomes 71 and y becomes 1, giving (71,1,129,18).
	Rectangle availableSpace2 = new Rectangle( availableSpace ) ;
	// Keeps the page view from running past the container's right edge; with no container the
	// width becomes 0.
	availableSpace2.width = Math.min(availableSpace2.width, (container == null ? 0 : container.getSize().width - availableSpace2.x) );

	// With any button laid out, the page view starts one pixel later to leave the gap after the
	// last button. With none, it gets one extra pixel of width.
	if ( buttonLayout )
	    availableSpace2.x++ ;
	else
	    availableSpace2.width++ ;

	availableSpace2.y-- ;
	Environment.applyBounds( getPageView(), availableSpace2.x, availableSpace2.y, availableSpace2.width, availableSpace2.height ) ;

	// The print-abort button goes at the next free position after the last button that took space,
	// one pixel narrower than the others.
	if ( viewer.annotationsChanged && !viewer.isHeadless() && !viewer.isReady2() && viewer.isInitialized() &&
	    buttons != null && buttons[6] != null )
	{
	    setPrintAbort( true ) ;
	    buttons[6].setBounds( widthUsed, y, ww - 1, h ) ;
	}
	else
	    setPrintAbort( false ) ;
    }
}
//**************************************************************************
private final void setPrintAbort( boolean showAbort )
{
    // Calls setButtonVisible only on a real change, and does nothing before updateTitle.
    if ( buttons != null && buttons[6] != null && buttons[6].isButtonVisible() != showAbort )
	buttons[6].setButtonVisible( showAbort ) ;
}
//***************************************************************************************
public void updateEnabled( boolean imageFocus, boolean startingUp )
{
    focused = imageFocus ;
    // enabled is true if there is an active image and start-up is over, or if the image has focus.
    // Slot 6 is not touched.
    boolean enabled = viewer.activeImage != null && !startingUp ;
    if ( !enabled ) enabled = imageFocus ;

    if ( buttons != null )
    {
	if ( buttons[0] != null )
	    buttons[0].setButtonEnabled( enabled ) ;

	if ( buttons[2] != null )
	    buttons[2].setButtonEnabled( enabled ) ;

	if ( buttons[1] != null )
	    buttons[1].setButtonEnabled( enabled ) ;

	if ( buttons[3] != null )
	    buttons[3].setButtonEnabled( enabled ) ;

	if ( buttons[4] != null )
	    buttons[4].setButtonEnabled( enabled ) ;

	if ( buttons[5] != null )
	    buttons[5].setButtonEnabled( enabled ) ;

	if ( buttons[7] != null )
	    buttons[7].setButtonEnabled( enabled ) ;
    }
}
//***************************************************************************************
public void setButtonsActive( boolean active )
{
    // Attaches or detaches slots 0 to 4 only; the annotation slots and print abort keep their own
    // attach state. The buttons array must already exist.
    if ( buttons[3] != null )
	buttons[3].setAttached( active && viewer.isDisplayAll() ) ;

    if ( buttons[0] != null )
	buttons[0].setAttached( active ) ;

    if ( buttons[1] != null )
	buttons[1].setAttached( active ) ;

    if ( buttons[2] != null )
	buttons[2].setAttached( active ) ;

    if ( buttons[4] != null )
	buttons[4].setAttached( active ) ;
}
//**************************************************************************************
public final boolean place( int ph, int fipanelHeight, int fipanelWidth,
    JiPanel documentPanel, Component fi, BasePanel panelL, Dimension viewerSize )
{
    boolean doLayout = false ;

    // ny starts at ph and is the toolbar width used for inline layout; padding is the left panel
    // width and starts at 150.
    int ny = ph, width = fipanelWidth, start = 0, padding = 150, hha = 0, eightButtons = 0 ;
    boolean eightButtonsHalfPadding = false ;
    int h = 0 ;
    if ( container != null )
	h = container.getSize().height ;

    // Eight buttons does not fit in, need to reduce panel size
    //
    if ( viewer.isInlineToolbar() && viewer.isAutoSize() && viewer.isInfoPanelVisible() )
    {
	int viewerWidth = viewerSize.width ;
	// In inline, auto-size mode with the info panel showing, room for eight buttons (six when
	// reducedButtons) is taken off ny.
	int eightLimit = h * 8 ;
	if ( viewer.reducedButtons )
	    eightLimit = h * 6 ;

	// Example with h 20 and viewer width 500: eightLimit is 160, so ny drops by 160 and padding is
	// later halved with a floor of h*6, 120. At 450 or less, padding becomes 0 instead.
	if ( viewerWidth <= 450 )
	{
	    eightButtons = 1 ;
	    ny -= eightLimit ;
	}
	else if ( viewerWidth <= 550 )
	{
	    eightButtonsHalfPadding = true ;
	    ny -= eightLimit ;
	}
    }

    // Inline toolbars subtract no width of the info panel from their own width below.
    if ( viewer.isInlineToolbar() )
	width = 0 ;

    // Clamps padding between 100 and 150 by the room left beside the document panel: viewer 800
    // with document panel 720 gives min(150,81) 81, raised to 100.
    if ( documentPanel != null && ( GeneralUtil.isEnabledFor(nameKey) || GeneralUtil.isEnabled5() ) )
	padding = Math.max( Math.min(padding, viewerSize.width - documentPanel.getSize().width + 1),100) ;

    if ( eightButtonsHalfPadding )
	padding = Math.max( h * 6, padding / 2 ) ;

    // No left panel space is kept in the narrowest case, or when fit is off or the left panel is
    // hidden.
    if ( eightButtons == 1 || !viewer.fitEnabled || !viewer.isLeftPanelVisible() )
	padding = 0 ;

    // The info panel starts after the toolbar and left panel, or at fipanelWidth when locked;
    // without fit-to-window it starts at 0.
    if ( viewer.getFitToWindow() )
    {
	if ( !document.isLocked2() )
	    start = ny + padding ;
	else if ( viewer.getFitToWindow() )
	    start = fipanelWidth ;
    }

    // Every strip placed here is fipanelHeight tall and sits at the bottom of the viewer.
    if ( viewer.isInfoPanelVisible() )
    {
	int pw = viewerSize.width - padding - fipanelWidth - ny ;
	doLayout |= Environment.applyBounds( fi, start, viewerSize.height - fipanelHeight, pw, fipanelHeight ) ;
    }

    int fh = 0, v = 0, pw = 0, newStart = 0 ;
    // With the left panel shown, it takes padding pixels at the left, or at the right edge when
    // locked, and the toolbar goes beside it.
    if ( viewer.isLeftPanelVisible() && viewer.fitEnabled && viewer.getFitToWindow() && viewer.isInfoPanelVisible() )
    {
	v = 0 ;
	// Locked, the left panel's x is the viewer width minus padding, and the toolbar is placed just
	// to its left.
	if ( document.isLocked2() )
	    v = viewerSize.width - padding ;

	doLayout |= Environment.applyBounds( panelL, v, viewerSize.height - fipanelHeight, padding, fipanelHeight ) ;

	if ( viewer.isInlineToolbar() )
	{
	    // Inline, the toolbar is ny wide; otherwise it is the viewer width minus padding and the
	    // info panel width. Both are capped by the room beside the document panel.
	    pw = ny + fh - width ;

	    if ( documentPanel != null && ( GeneralUtil.isEnabledFor(nameKey) || GeneralUtil.isEnabled5() ) )
		pw = Math.min( pw, viewerSize.width - documentPanel.getSize().width + 1 - padding ) ;

	    newStart = padding ;
	    if ( document.isLocked2() )
		newStart = v - pw ;

	    doLayout |= Environment.applyBounds( container, newStart, viewerSize.height - fipanelHeight, pw, fipanelHeight) ;
	}
	else
	{
	    pw = fh + ( viewerSize.width - padding ) - width ;

	    if ( documentPanel != null && ( GeneralUtil.isEnabledFor(nameKey) || GeneralUtil.isEnabled5() ) )
		pw = Math.min( pw, viewerSize.width - documentPanel.getSize().width + 1 - padding ) ;

	    newStart = padding ;
	    if ( document.isLocked2() )
		newStart = v - pw ;

	    doLayout |= Environment.applyBounds( container, newStart, viewerSize.height - fipanelHeight, pw, fipanelHeight) ;
	}
    }
    else if ( viewer.getFitToWindow() )
    {
	// Without the left panel, the toolbar starts at 0, or at the right edge when locked and not
	// inline.
	if ( viewer.isInlineToolbar() && viewer.isInfoPanelVisible() )
	{
	    pw = ny + fh - width ;

	    if ( documentPanel != null && ( GeneralUtil.isEnabledFor(nameKey) || GeneralUtil.isEnabled5() ) )
		pw = Math.min( pw, viewerSize.width - documentPanel.getSize().width + 1 ) ;

	    doLayout |= Environment.applyBounds( container,
		0, viewerSize.height - fipanelHeight, pw, fipanelHeight ) ;
	}
	else
	{
	    pw = fh + viewerSize.width - width ;

	    if ( documentPanel != null && ( GeneralUtil.isEnabledFor(nameKey) || GeneralUtil.isEnabled5() ) )
		pw = Math.min( pw, viewerSize.width - documentPanel.getSize().width + 1 ) ;

	    newStart = 0 ;

	    if ( document.isLocked2() )
		newStart = viewerSize.width - pw ;

	    doLayout |= Environment.applyBounds( container, newStart, viewerSize.height - fipanelHeight, pw, fipanelHeight) ;
	}
    }

    // Buttons are laid out after the container has its new bounds, since layoutButtons reads the
    // container size.
    layoutButtons() ;

    // The document panel sits at the right, fipanelWidth wide, or at 0 when locked.
    if ( documentPanel != null && ( GeneralUtil.isEnabledFor(nameKey) || GeneralUtil.isEnabled5() ) )
    {
	hha = viewerSize.width - fipanelWidth ;
	int ww = fipanelWidth ;

	if ( document.isLocked2() )
	    hha = 0 ;

	// Without fit-to-window or an inline toolbar, the document panel is placed at a negative y,
	// above the viewer's top.
	if ( !viewer.getFitToWindow() && !viewer.isInlineToolbar() )
	    Environment.applyBounds( documentPanel, hha, -3 *fipanelHeight, ww, fipanelHeight) ;
	else
	    Environment.applyBounds( documentPanel, hha, viewerSize.height - fipanelHeight, ww, fipanelHeight) ;
    }

    // Holds the combined applyBounds results for the info panel, left panel and toolbar moves, but
    // not for the document panel.
    return doLayout ;
}
//**************************************************************************************
public void dispatchPaint( MouseActionListener c )
{
    // Passes the listener on to each slot's ActionSource, skipping empty slots.
    if ( buttons != null )
	for ( int i = 0; i < buttons.length; i++ )
	    if ( buttons[i] != null )
		buttons[i].dispatchPaint( c ) ;
}
//**************************************************************************************
public void dispatchUpdate( MouseActionListener c )
{
    if ( buttons != null )
	for ( int i = 0; i < buttons.length; i++ )
	    if ( buttons[i] != null )
		buttons[i].dispatchUpdate( c ) ;
}
//**************************************************************************************
public ToolbarButton getButton( int id )
{
    // This is null before updateTitle; afterwards id must be 0 to 7.
    if ( buttons == null )
	return null ;
    return buttons[id] ;
}
//**************************************************************************************
//**************************************************************************************
public class ToolbarButton
{
    /**
     * Inner class, so it adds and removes its ActionSource through the enclosing toolbar's
     * container.
     */
    ImagePanel viewer ;
    String title ;
    String name ;
    ActionSource button ;
    /**
     * True while the ActionSource has been added to the container through setAttached.
     */
    boolean attached = false ;

    /**
     * The title is the toolbar's nameKey; moveTo uses it to tag logged exceptions.
     */
    ToolbarButton(ImagePanel m, String t )
    {
	viewer = m ;
	title = t ;
    }

//************************************************************************************
boolean isAttached()
{
    return attached ;
}
//************************************************************************************
void setButtonEnabled( boolean enabled )
{
    if ( button != null )
	button.setEnabled( enabled ) ;
}
//************************************************************************************
boolean isButtonVisible()
{
    // Reports false before configure or after destroy.
    if ( button != null )
	return button.isVisible() ;
    return false ;
}
//************************************************************************************
void setButtonVisible( boolean visible )
{
    if ( button != null )
	button.setVisible( visible ) ;
}
//************************************************************************************
void configure( String name, int id, int status, int numlines, boolean multistate,
    boolean resize, int defaultState, int onTooltip, int offTooltip )
{
    // Builds the ActionSource; the tooltip numbers are passed as strings. The viewer receives the
    // button's actions and mouse events and supplies its background.
    this.name = name ;
    button = new ActionSource( name, id, status, numlines, multistate, resize, false, false,
	defaultState, "" + onTooltip, "" + offTooltip, 2, false, null, null, false, null, null, title ) ;
    button.addActionHandler( viewer ) ;
    button.addMouseListener( viewer ) ;
    button.setBackground( viewer.getBackground() ) ;
}
//************************************************************************************
void setBounds( int x, int y, int width, int height )
{
    // Bounds go through Environment.applyBounds like the other panels.
    if ( button != null )
	Environment.applyBounds( button, x, y, width, height ) ;
}
//************************************************************************************
void setAttached( boolean t )
{
    if ( button != null )
    {
	// Attaching always calls container.add; detaching hides the button first and removes it only
	// if it was attached.
	if ( t )
	    container.add( button ) ;
	else if ( attached )
	{
	    setButtonVisible( false ) ;
	    container.remove( button ) ;
	}
	attached = t ;
    }
}
//************************************************************************************
private void detach()
{
    // Removes the button without hiding it, and only when it is attached.
    if ( attached )
    {
	container.remove( button ) ;
	attached = false ;
    }
}
//************************************************************************************
private void applyBackground( Color c )
{
    if ( button != null )
    {
	button.setBackground( c ) ;
    }
}
//************************************************************************************
Point getScreenLocation()
{
    // Component.getLocationOnScreen throws when the button is not showing.
    if ( button != null )
	return button.getLocationOnScreen() ;
    return null ;
}
//************************************************************************************
private void dispatchPaint( MouseActionListener c )
{
    if ( button != null )
	button.dispatchPaint( c ) ;
}
//************************************************************************************
private void dispatchUpdate( MouseActionListener c )
{
    if ( button != null )
	button.dispatchUpdate( c ) ;
}
//************************************************************************************
private void destroy()
{
    // After destroy the button is null, so every other method on this slot does nothing.
    if ( button != null )
    {
	container.remove( button ) ;
	button.removeActionHandler( viewer ) ;
	button.removeMouseListener( viewer ) ;

	button.release() ;
	button = null ;
	attached = false ;
    }
}
//***************************************************************************************
void moveTo( int x, int y )
{
    // Failures while moving are logged under the title instead of thrown.
    if ( button != null )
	try { button.moveTo( x, y) ;} catch ( Exception e ) { jiLogManager.handleException( title, e) ;}
}
//***************************************************************************************
void redraw()
{
    if ( button != null )
	button.repaint() ;
}
//***************************************************************************************
Dimension getButtonSize()
{
    // Returns null before configure or after destroy.
    if ( button != null )
	return button.getSize() ;
    return null ;
}
//***************************************************************************************
void setIcon( int num )
{
    if ( button != null )
	button.setIconState( num ) ;
}
//***************************************************************************************
} //class ToolbarButton
//****************************************************************************************
} //class ImageToolbar
