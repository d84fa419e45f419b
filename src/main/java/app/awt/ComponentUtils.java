/*
 * Static AWT helpers that hit-test down a container tree, walk parent chains to find an enclosing
 * Frame, Dialog or Window, and convert points between component coordinate spaces by summing
 * offsets up to a Window or Applet. They also clamp a location to the screen, wait for and copy
 * images, and call optional API such as rendering hints, setLocationRelativeTo and caret access
 * through reflection. convertPoint is built on addComponentOffset and subtractComponentOffset,
 * clampLocationToScreen on findScreenBounds, and toBufferedImage2 on hasAlpha2. The only shared
 * state is the cached appContext Field that detach looks up lazily.
 */
package app.awt;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;

import app.util.GeneralUtil;
import app.util.PlatformInfo;
import app.util.ReflectiveInvoker;

import valritor.logging.jiLogManager;

import sun.awt.AppContext;

public class ComponentUtils {

	/**
	 * Reflective handle to Component's non-public appContext field; it stays null until detach
	 * first reaches the lookup, and that lookup is reused by every later call.
	 */
	private static Field appContextField = null;


	/**
	 * Obtains the component at the specified coordinates relative to the
	 * specified component.
	 * 
	 * @param	component	the component passed in
	 * @param	x	x coordinate relative to the component
	 * @param	y	y coordinate relative to the component
	 * 
	 * @return	the component at the specified location
	 */
	public static Component findComponentAt( Component component, int x, int y ){
		// x and y are in this component's own coordinates, so a point outside it cannot hit any
		// descendant.
		if ( component.contains(x, y ) == false ){
			return null;
		}

		if ( component instanceof Container ){
			Container container = (Container)component;
			Component[] children = container.getComponents();

			// Children are scanned in getComponents order, and the first visible child whose
			// subtree reports a visible hit is returned.
			for ( int i = 0; i < children.length; i++ ){
				Component c = children[i];

				if (( c != null ) && c.isVisible() ){
					Point p = c.getLocation();
					Component at;

					if ( c instanceof Container ){
						// The point is shifted into the child's space by subtracting its location,
						// so (50,30) with a child at (10,20) becomes (40,10).
						at = findComponentAt( c, x - p.x, y - p.y );
					} else {
						// For a non-container, getComponentAt returns the child itself when it
						// contains the point and null otherwise.
						at = c.getComponentAt( x - p.x, y - p.y );
					}

					if ( (at != null) && at.isVisible() ){
						return at;
					}
				}
			}
		}

		// No visible child matched, so the point lies on this component itself.
		return component;
	}


	/**
	 * Sets the current AppContext into the component and each contained
	 * component.
	 * 
	 * @return	true if every component was updated
	 */
	public static boolean detach( String program, Component c ) {
		boolean success = true;

		if ( c == null ){
			return false;
		}

		try {
			// The AppContext looked up here is the one for the calling thread's context, and the
			// same ctx is written into every component of the subtree.
			AppContext ctx = AppContext.getAppContext();

			if ( ctx != null ){
				if ( c instanceof Container ){
					Container ctain = (Container)c;
					int count = ctain.getComponentCount();

					// Children are handled depth-first before c; the first failing child stops the
					// loop, but c's own field is still set below.
					for ( int i = 0; i < count; i++ ){
						Component comp = ctain.getComponent( i );

						if ( detach( program, comp ) == false ){
							success = false;
							break;
						}
					}
				}

				try {

					// The field is looked up once and made accessible, because appContext is not
					// public.
					if ( appContextField == null ){
						appContextField = Component.class.getDeclaredField("appContext");
						appContextField.setAccessible( true );
					}

					appContextField.set( c, ctx );
				} catch ( Throwable e ){
					if ( jiLogManager.isTrace(11) ){
						jiLogManager.logText( program, "Unable to update appContext field " + e.getMessage());
					}
					success = false;
				}

			} else {
				if ( jiLogManager.isTrace(11) ){
					jiLogManager.logText( program, "Unable to obtain AppContext" );
				}
				success = false;
			}
		} catch ( Throwable t ){
			if ( jiLogManager.isTrace(11) ){
				jiLogManager.logText( program, "Failure resetting component " + t.getMessage());
			}

			success = false;
		}

		return success;
	}


	/**
	 * Convert the point specified in the coordinates of c1 and convert it into 
	 * the coordinates of c2.
	 * 
	 * @param	c1	Component 1
	 * @param	c2	Component 2
	 * @param	p	Point relative to Component 1
	 * 
	 * @return	converted point.
	 */
	public static Point convertPoint( Component c1, Point p, Component c2 ){
		// When both components are null, the same Point instance comes back; otherwise a copy is
		// changed and p is left untouched. For example, p (5,5) in c1 whose chain sums to
		// (100,200), with c2's chain summing to (150,210), yields (-45,-5).
		if (( c1 != null ) || ( c2 != null )){
			Point p2 = new Point ( p );
			if ( c1 != null ){
				ComponentUtils.addComponentOffset( p2, c1 );
			}
			if ( c2 != null ){
				ComponentUtils.subtractComponentOffset( p2, c2 );
			}
			return p2;
		}
		else {
			return p;
		}
	}


	/**
	 * Adds component offsets up to the top level
	 * If the component resides in an applet frame
	 * then the location on screen is used to properly
	 * position.
	 */
	public static void addComponentOffset( Point p, Component comp ){

		// Each ancestor's x and y are added until a Window or Applet is reached, and that one adds
		// its screen location, so the result is in screen coordinates. If the chain ends first,
		// the result is relative to the topmost parent.
		for (;;){
			int x, y;

			if (( comp instanceof Applet ) || ( comp instanceof Window )){
				try {
					Point pt = comp.getLocationOnScreen();
					x = pt.x;
					y = pt.y;
				}
				catch ( IllegalComponentStateException ice ){
					// getLocationOnScreen throws when the window is not showing, so its bounds
					// position is used instead.
					x = comp.getX();
					y = comp.getY();
				}
			}
			else {
				x = comp.getX();
				y = comp.getY();
			}

			p.x += x;
			p.y += y;

			if (( comp instanceof Window ) || ( comp instanceof Applet )){
				break;
			}

			comp = comp.getParent();

			if ( comp == null ){
				break;
			}
		}
	}


	/**
	 * Subtracts component offsets up to the top level
	 * If an applet or window is encountered, its location
	 * on screen is used.
	 */
	public static void subtractComponentOffset( Point p, Component comp ){

		// Mirror of addComponentOffset: it subtracts the same offsets and stops at the same Window
		// or Applet, so applying both to one component returns the original point.
		for (;;){
			int x, y;

			if (( comp instanceof Applet ) || ( comp instanceof Window )){
				try {
					Point pt = comp.getLocationOnScreen();
					x = pt.x;
					y = pt.y;
				}
				catch ( IllegalComponentStateException ice ){
					x = comp.getX();
					y = comp.getY();
				}
			}
			else {
				x = comp.getX();
				y = comp.getY();
			}
			p.x -= x;
			p.y -= y;

			if (( comp instanceof Window ) || ( comp instanceof Applet )){
				break;
			}

			comp = comp.getParent();

			if ( comp == null ){
				break;
			}
		}
	}



	/**
	 * Finds the specified component's Dialog ancestor.
	 * @param component	Component
	 * @return	The Dialog that owns the component.
	 */
	public final static Dialog getParentDialog( Component component ){
		Component p = component;
		// The walk starts with the component itself, so a Dialog passed in is returned as is.
		while (( p != null ) && ( p instanceof Dialog == false )){
			p = p.getParent();
		}

		if ( p instanceof Dialog ){
			return (Dialog)p;
		}
		else {
			return null;
		}
	}

	
	/**
	 * Fetches the parent frame of the specified component, or the parent
	 * dialog where a dialog may own another dialog.
	 * @param	component	Component
	 * 
	 * @return the parent frame or dialog, or null if none found
	 */
	public final static Window getParentWindow(Component component) {
        // Where Dialog has a Dialog-owner constructor, the nearest Frame or Dialog is returned;
        // otherwise only a Frame qualifies.
        boolean jdk14Plus = hasDialogOwnerConstructor();
		Component p = component;
        while ((p != null)
                && !(p instanceof Frame)
                && (!jdk14Plus || !(p instanceof Dialog))) {
            p = p.getParent();
        }
        if (p instanceof Frame) {
            return (Frame) p;
        }
        if (jdk14Plus && p instanceof Dialog) {
            return (Dialog) p;
        }
		return null;
	}

    private static boolean hasDialogOwnerConstructor() {
        Class dc = Dialog.class;
        try {
            // getConstructor throws NoSuchMethodException rather than returning null, so the false
            // result comes from the catch.
            Constructor c = dc.getConstructor(new Class[]{Dialog.class});
            return (c != null);
        } catch (NoSuchMethodException e) {
        }
        return false;
    }

    /**
     * Returns true when c equals parent or any ancestor of c does. With a null argument it returns
     * false, and an exception is passed to handleException and also yields false.
     */
    public final static boolean isDescendantOf( Component c, Component parent, String from ) {
		boolean desc = false;
		
			try {
				if (( c != null ) && ( parent != null )){
					Component p = c;
					if ( p.equals( parent )){
						desc = true;
					}
					if ( desc == false ){
						while (( p = p.getParent()) != null ){
							if ( p.equals( parent )){
								desc = true;
							}
						}
					}
				}
			}
			catch ( Exception e ){
				jiLogManager.handleException(from, e);
			}

		return desc;
	}


	/**
	 * Checks c itself first, then each ancestor, and returns the nearest Frame or null.
	 */
	public final static Frame getParentFrame(Component c) {

		if ( c != null ){
			Component p = c;
			if ( p instanceof Frame ){
				return (Frame)p;
			}
			while (( p = p.getParent()) != null ){
				if ( p instanceof Frame ){
					return (Frame)p;
				}
			}
		}
		return null;
	}


	/**
	 * The choice is made in order: a new Frame when GeneralUtil.isSecondFlagSet(source) is true; a
	 * new Frame when the platform requires a showing owner and comp is not showing; comp's parent
	 * window; and finally a new Frame. The result is therefore never null, even for a null comp.
	 */
	public static Window getParentWindowOrNewFrame(Component comp, String source) {
		if ( jiLogManager.isTrace( 2 ) ){
			jiLogManager.logText( source, "getParentFrameOrDialogOrNewFrame(): component " + comp );
		}

		Window d = null;

		if ( GeneralUtil.isSecondFlagSet( source )){
			if ( jiLogManager.isTrace( 2 ) ){
				jiLogManager.logText( source, "getParentFrameOrDialogOrNewFrame(): creating new frame because we're shutting down" );
			}

			// Regardless, create a new frame
			d = new Frame();
		}
		else if ( jiLogManager.isTrace( 2 ) ){
			jiLogManager.logText( source, "getParentFrameOrDialogOrNewFrame(): not creating new frame" );
		}


		if (( d == null ) && PlatformInfo.requiresShowingOwner() ){
			if (( comp != null ) && ( comp.isShowing() == false )){
				d = new Frame();
			}
		}

		if ( d == null ){
			d = getParentWindow( comp );
		}


		if ( d == null ) {
			if ( jiLogManager.isTrace( 2 ) ){
				jiLogManager.logText( source, "getParentFrameOrDialogOrNewFrame(): creating new frame" );
			}

			d = new Frame();
		}

		return d;
	}


	/**
	 * dialog and component must both be non-null, and component must be showing, because
	 * getLocationOnScreen throws otherwise. The returned point is a copy of pt.
	 */
	public final static Point clampLocationToScreen( Component dialog, Component component, Point pt ){
		Container parent = null;

		if ( dialog != null ){
			if (( dialog instanceof Window ) || ( dialog instanceof Applet )){
				parent = (Container)dialog;
			}
			else {
				Container p = dialog.getParent();

				while ( p != null ){
					if (( p instanceof Window ) || ( p instanceof Applet )){
						parent = p;
						break;
					}
					p = p.getParent();
				}
			}
		}

		Point p = new Point( pt );

		Point pt2 = component.getLocationOnScreen();
		Dimension d = component.getSize();
		Rectangle screenBounds = null;

		Rectangle testRect = new Rectangle( pt2.x, pt2.y, d.width, d.height );

		// The screen is chosen by the requested point first, or failing that by any screen that
		// the component's on-screen rectangle intersects.
		screenBounds = ComponentUtils.findScreenBounds( pt, testRect );
		Dimension d2 = dialog.getSize();

		// The location is first held no further left or above than the component's own screen
		// position.
		if ( p.x < pt2.x ){
			p.x = pt2.x;
		}
		if ( p.y < pt2.y ){
			p.y = pt2.y;
		}

		if ( screenBounds != null ){
			// See if off screen on left
			if ( p.x < screenBounds.x ){
				// On the right, the dialog is pulled back so its far edge sits one pixel inside
				// the screen. With a screen (0,0,1920,1080), width 400 and x 1700, x becomes
				// 1920-401 = 1519.
				p.x = screenBounds.x + 1;
			}
			else {
				// See if off on right
				if ( p.x + d2.width >= screenBounds.width + screenBounds.x ){
					p.x = screenBounds.width + screenBounds.x - ( d2.width + 1 );
				}
			}
		}

		// An exact 0 is moved to 1 after clamping; the y axis below follows the same steps.
		if ( p.x == 0 ){
			p.x = 1;
		}

		if ( screenBounds != null ){
			if ( p.y < screenBounds.y ){
				p.y = screenBounds.y + 1;
			}
			else {
				if ( p.y + d2.height >= screenBounds.height + screenBounds.y ){
					p.y = screenBounds.height + screenBounds.y - ( d2.height + 1 );
				}
			}
		}

		if ( p.y == 0 ){
			p.y = 1;
		}

		return p;
	}


	/**
	 * Finds the bounds of the screen containing the point, or failing that,
	 * of the first screen intersecting the rectangle.
	 */
	private static Rectangle findScreenBounds( Point pt, Rectangle bcRect ){
		boolean found = false;

		// Returns null when GeneralUtil.isNetscape() is true, which makes the caller skip screen
		// clamping.
		if ( GeneralUtil.isNetscape()){
			return null;
		}

		
		Rectangle r = null;

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = ge.getScreenDevices();

		if ( pt != null ){
			// Device configurations are searched in order, and both loops stop at the first bounds
			// containing pt.
			for ( int i = 0; (i < gd.length) && ( found == false ); i++ ){
				GraphicsConfiguration[] gc = gd[i].getConfigurations();
				for ( int j = 0; (j < gc.length) && (found == false); j++ ){
					Rectangle gcr = gc[j].getBounds();

					if ( gcr.contains( pt )){
						r = gcr;
						found = true;
					}
				}
			}
		}

		// This fallback also covers a null pt or a point that lies off every screen.
		if (( found == false ) && ( bcRect != null )){
			for ( int i = 0; (i < gd.length) && ( found == false ); i++ ){
				GraphicsConfiguration[] gc = gd[i].getConfigurations();
				for ( int j = 0; (j < gc.length) && (found == false); j++ ){
					Rectangle gcr = gc[j].getBounds();

					if ( gcr.intersects( bcRect )){
						r = gcr;
						found = true;
					}
				}
			}
		}

		return r;
	}


	public final static void waitForImage( Component c, Image im ){
		if ( im != null ){
			MediaTracker mt = null;
			if ( c == null ){
				// MediaTracker needs a component, so a new Frame serves when none is given.
				mt = new MediaTracker( new Frame() );
			}
			else {
				mt = new MediaTracker( c );
			}

			try {
				mt.addImage( im, 0 );
				// Blocks until the image finishes loading or fails; the image is then removed so
				// the tracker no longer holds it. Exceptions are printed, and the method returns
				// normally.
				mt.waitForID( 0 );
				mt.removeImage( im, 0 );
			}
			catch ( Exception e ){
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Enables antialiasing on the specified graphics context.
	 * @param	gr	graphics to set setting
	 * 
	 * @return	true if successfully set
	 */
	public final static boolean enableAntialiasing( Graphics gr, String from ){
		boolean enabled = false;

		// Antialiasing is only tried when PlatformInfo.isPrintSupportedCached() is true; otherwise
		// false is returned.
		if ( PlatformInfo.isPrintSupportedCached() ){
			try {
				// The rendering hint is set through reflection
				Class graphicsClass = gr.getClass();
				Method m = null;
				Field f = null;
				Field f1 = null;
				Object args[];

				Class[] parms = new Class[2];
				// RenderingHints and its nested Key class are resolved by name.
				// setRenderingHint(Key, Object) is then looked up on gr's runtime class, and a
				// missing method ends in the catch with false.
				Class hints = Class.forName ("java.awt.RenderingHints");

				Class[] innerClasses = hints.getDeclaredClasses();
				Class key = null;

				for ( int i = 0; i < innerClasses.length; i++ ){
					if ( innerClasses[i].getName().equals("java.awt.RenderingHints$Key")){
						key = innerClasses[i];
						break;
					}
				}

				if ( key != null ){
					parms[0] = key;
					parms[1] = Object.class;
					m = graphicsClass.getMethod("setRenderingHint", parms);
					if ( m != null ){
						f = hints.getDeclaredField("KEY_ANTIALIASING");
						f1 = hints.getDeclaredField("VALUE_ANTIALIAS_ON");
						args = new Object[2];
						// Both hint constants are static fields, so they are read with a null
						// instance.
						args[0] = f.get(null);
						args[1] = f1.get(null);

						m.invoke( gr, args );
						enabled = true;
					}
				}
			}
			catch ( Throwable t ){
				jiLogManager.handleException(from, t);
			}
		}

		return enabled;
	}


	public final static void setLocationRelativeTo( Window win, Component c, String source ){
		// is supported only in Java 1.4 and later
		if ( PlatformInfo.isJava14OrLater( source )){
			try {
				Method m = win.getClass().getMethod( "setLocationRelativeTo", new Class[]{ Component.class } );
				if ( m != null ){
					m.invoke( win, new Object[] { c });
				}
			}
			catch ( Exception e ){
			}
		}
	}


	public final static void setCaretPosition( Object textc, int pos, String from ){
		ReflectiveInvoker ri = null;
		try {
			if ( textc != null ){
				// The ReflectiveInvoker is released in finally even when lookup or invocation
				// fails, and failures are ignored.
				ri = new ReflectiveInvoker(textc, from);
				Method m = ri.findMethodByName("setCaretPosition");
				if ( m != null ){
					ri.invoke1(m, new Integer(pos));
				}
			}
		} catch (Exception e){
		} finally {
			try {
				if ( ri != null ){
					ri.release();
					ri = null;
				}
			} catch ( Exception e ){}
		}
	}

	public final static int getCaretPosition( Object textc, String from ){
		// Stays 0 when textc is null, the method is missing, the call fails, or the result is not
		// an Integer.
		int pos = 0;

		ReflectiveInvoker ri = null;
		try {
			if ( textc != null ){
				ri = new ReflectiveInvoker(textc, from);
				Method m = ri.findMethodByName("getCaretPosition");
				if ( m != null ){
					Object posIntObj = ri.invokeNoArgs(m);
					if ( posIntObj != null ){
						if ( posIntObj instanceof Integer ){
							pos = ((Integer)posIntObj).intValue();
						}
					}
				}
			}
		} catch (Exception e){
		} finally {
			try {
				if ( ri != null ){
					ri.release();
					ri = null;
				}
			} catch ( Exception e ){}
		}

		return pos;
	}


	public final static Frame getFrameAncestor( Component comp ){

		// Attempt to locate the hosting frames
		Component p = comp;

		// Keep going up until we find a frame
		// or there's no parent
		while ((p != null) && (p instanceof Frame == false)) {
			// Same walk as getParentFrame: the component itself counts, and null means no Frame
			// ancestor.
			p = p.getParent();
		}

		if (p instanceof Frame) {
			return (Frame) p;
		} else {
			return null;
		}
	}


	/**
	 * Simple static method that returns true if the
	 * bitmap contains an alpha channel.
	 */
    public static boolean hasAlpha2(Image image) {
        // If buffered image, the color model is readily available
        if (image instanceof BufferedImage) {
            // A BufferedImage exposes its color model directly.
            return ((BufferedImage)image).getColorModel().hasAlpha();
        }
        // Grabbing just the top-left pixel makes the image producer report its ColorModel; if
        // interrupted or none arrives, false is returned.
        PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
        }
        ColorModel cm = pg.getColorModel();
        if (cm != null) {
            return cm.hasAlpha();
        }
        return false;
    }


	public static BufferedImage toBufferedImage2(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage)image;
		}
		// An ImageIcon is built so the image is loaded before its width and height are read.
		image = (new ImageIcon(image)).getImage();

		boolean hasAlpha = hasAlpha2(image);

		BufferedImage bimage = null;
		GraphicsEnvironment ge =
				GraphicsEnvironment.getLocalGraphicsEnvironment();
		try {
			int            transparency = Transparency.OPAQUE;
			if (hasAlpha) {
				transparency = Transparency.TRANSLUCENT;
			}

			GraphicsDevice gs = ge.getDefaultScreenDevice();
			GraphicsConfiguration gc = gs.getDefaultConfiguration();
			// A compatible image on the default screen is preferred, translucent when the source
			// has alpha.
			bimage = gc.createCompatibleImage(
					image.getWidth(null), image.getHeight(null), transparency);
		} catch (HeadlessException e) {
		}

		// Headless environments throw HeadlessException above, so a plain ARGB or RGB image is
		// created here instead.
		if (bimage == null) {
			int type = BufferedImage.TYPE_INT_RGB;
			if (hasAlpha) {
				type = BufferedImage.TYPE_INT_ARGB;
			}
			bimage = new BufferedImage(image.getWidth(null),  image.getHeight(null), type);
		}

		// Copy image to buffered image
		Graphics g = bimage.createGraphics();

		// Paint the image onto the buffered image
		g.drawImage(image, 0, 0, null);
		// The graphics context is disposed once the image is painted, and bimage holds the copy.
		g.dispose();

		return bimage;
	}

}
