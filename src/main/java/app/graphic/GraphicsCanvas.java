package app.graphic;

import app.awt.ShapePolygon;
import app.image.ImagePanel;
import app.render.Canvas2;
import app.util.ConfigStore;
import app.document.DocumentParameters;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

/**
 *  This class provides a wrapper around Java's <code>Graphics</code> class.
 *  This allows customizations to be provided in the basic drawing operations
 *  of the <code>Graphics</code> class.  For example, this class allows limited
 *  use of XOR painting.
 *
 */
public class GraphicsCanvas {

   /**
    *  The wrapped graphics object.  Because the <code>GraphicsCanvas</code> class
    *  provides all of the basic operations that the graphics object supports any work
    *  with these fields should go through those methods.
    */
   private Graphics    graphics;

    /**
     * flag handed on to derived copies of this graphics object
     */
   private boolean     active = true;
   private boolean     enabled = true;

    /**
     * The image used as a source for operations performed by this
     * graphics type.  Some graphics operations require knowledge of the image that
     * this <code>GraphicsCanvas</code> is working with while other operations ignore this.
     */
   private ImagePanel  imageSource;

    /**
     * the name of this graphics object
     */
    private String      name;

      //hold the color before xor to cleanly disable
    private Color       xorColor;

    //patterned painting parameters

    private boolean patterned = false;
    private boolean dithered  = false;
    private int ditherX       = 0;
    private int ditherY       = 0;

    private double[] ditherWeights = {0.3d, 0.7d};
    private int[]    ditherSizes   = {5, 5};

   //cached pattern tile image
    private BufferedImage patternImage = null;


    /**
     *  Creates a new <code>GraphicsCanvas</code> implementation wrapping the given
     *  <code>Graphics</code> instance.
     *
     * @param  graphics  The object being wrapped by this implementation
     */
    public GraphicsCanvas( Graphics graphics, ImagePanel panel, boolean show, boolean didChange ) {
        this.graphics = graphics;
        this.imageSource = panel;
        this.name = name;
        // show becomes the enabled gate and didChange becomes active; both are handed on unchanged
        // by derive().
        this.enabled = show;
        this.active = didChange;
    }


 /**
  * test graphcs for draw on and operations
  *
  * @return
  */
    public final boolean isEnabled() {
        return enabled;
    }


  /**
   * get the current graphic object
   *
   * @return
   */
    public Graphics getGraphics() {
        return graphics;
    }

    /**
     * cast to rendering subclass of graphics
     * @return
     */
    public Canvas2 getRenderGraphics() {
        // Exactly one of getRenderGraphics and getPlainGraphics returns non-null for a given
        // wrapped object.
        if ( isRenderGraphics() ) {
            return ( (Canvas2) graphics );
        }
        return null;
    }

    /**
     * convert to old style graphics operations
     * @return
     */
    public Graphics getPlainGraphics() {
        if ( isRenderGraphics() ) {
            return null;
        }
        return graphics;
    }


/**
 * create clone of the underlying graphics object
 *
 * @return
 */
 public GraphicsCanvas derive() {
   // create() gives the copy its own clip, color and mode state. XOR color, patterning and dither
   // settings are not passed on, so the copy starts in plain paint mode.
   Graphics copy = graphics.create() ;
   if ( xorColor != null ) {
      copy.setPaintMode() ;
   }
   return new GraphicsCanvas( copy, imageSource, enabled, active );
 }

 /**
  * is this graphics object a rendering implementation
  *
  * @return
  */
 public boolean isRenderGraphics(){
    return graphics instanceof Canvas2 ;
 }

/**
 * get the clip bounds that have been set
 *
 * @return
 */
    public Rectangle getClipBounds(){
      return graphics.getClipBounds()  ;
    }


/**
 * see Graphics.setClip
 *
 * @param r
 */
    public void setClip( Rectangle r) {
      graphics.setClip( r );
    }


/**
 * see Graphics.setClip
 *
 * @param x
 * @param y
 * @param width
 * @param height
 */
    public void setClipRect( int x, int y, int width, int height) {
      graphics.setClip(x, y, width, height);
    }


/**
 * intersect the current clip with the bounds provided
 *
 * @param clipRect
 */
    public void intersectClip( Rectangle clipRect) {
        GraphicsUtil.applyClip(graphics, clipRect) ;
    }



/**
 * expand the current Clip size by the dx, dy dimension
 *
 * @param dx
 * @param dy
 */
    public final void expandClip( int dx, int dy ){
           GraphicsUtil.expandClip( graphics, dx, dy) ;
    }


    /**
   *  Sets the color used for future drawing using this implementation.
   *
   * @param  color  The color to set the canvas to
   */
    public void setColor(Color color) {
        // When disabled the color is left untouched, so getColor keeps reporting the previous
        // color.
        if ( isEnabled() ){
          graphics.setColor(color);
        }
    }

/**
 * get the color
 *
 * @see Graphics.getColor
 * @return
 */
    public Color getColor() {
        return graphics.getColor();
    }


    /**
     * set the dither params
     *
     * @param v
     * @param x
     * @param y
     */
     public void setDither( boolean v, int x, int y ) {
        dithered = v;
        ditherX  = x;
        ditherY  = y;
     }


    public void fillRect(int x, int y, int width, int height) {
         if ( ! isEnabled() ) {
            return ;
         }
        // Plain graphics in XOR mode: the wrapped graphics is switched to paint mode so the
        // pre-XORed snapshot from xorFillPolygon overwrites pixels directly. The finally block
        // puts XOR mode back even if drawing throws.
        if ( ( xorColor != null ) && ConfigStore.isAvailable() && ( ! ( graphics instanceof Canvas2) ) ) {
             //need to create the new paint element of the XOR operation, then xor paint only that
           try {
              graphics.setPaintMode();

               Polygon rectPoly = new Polygon();
               rectPoly.addPoint( x, y );
               rectPoly.addPoint(x + width, y);
               rectPoly.addPoint(x + width, y + height);
               rectPoly.addPoint(x, y + height);
               xorFillPolygon( imageSource, graphics,xorColor, rectPoly   );
           }
           finally {
               graphics.setXORMode(xorColor);
           }
          }
        else if ( graphics instanceof Canvas2 ) {
              //this is the renderer
               SavedState state = savePaintState();
               try {
                 graphics.fillRect( x, y, width, height) ;
                }
                finally {
                  restorePaintState( state ) ;
                }
          }
          else if ( patterned ) {
              // Patterned fills on plain graphics are composited over a copy of the current image
              // rather than painted with a Paint.
              fillClippedRect( graphics, x,y, width,height) ;
          }
          else {
              graphics.fillRect(x, y, width, height);
          }
    }


/**
 * fill the polygon operation
 *
 * @param poly
 */
    public void fillPolygon( Polygon poly ) {
      if ( ! isEnabled() ) {
        return ;
      }
     if ( (xorColor != null) && ConfigStore.isAvailable() && ( ! ( graphics instanceof Canvas2) ) ) {
        try {
            graphics.setPaintMode();
            xorFillPolygon( imageSource, graphics,xorColor, poly   );
        }
        finally {
            graphics.setXORMode(xorColor);
        }
     }
      else {
            // This branch serves both the renderer and plain graphics. restorePaintState brings
            // back the previous Paint only when savePaintState stored one, which happens in the
            // patterned cases.
            SavedState state = savePaintState() ;
            try {
               graphics.fillPolygon( poly ) ;
            }
            finally {
               restorePaintState( state ) ;
            }
        }
    }


/**
 * draw paint item inside clip
 *
 * @param paintgraphics
 * @param map
 * @param x
 * @param y
 */
    private void drawClippedImage( Graphics paintgraphics,
                                   Image map,
                                   int x,
                                   int y)
    {
    int w = map.getWidth( null ) ;
    int h = map.getHeight( null ) ;

      // Both rectangles start as the image's placement; clampToRect reduces clip to the part
      // inside the display rect, with its x and y negated.
      Rectangle rect = new Rectangle( x, y, w, h ) ;
      Rectangle clip = new Rectangle( rect ) ;
      Rectangle save = imageSource.getDisplayRect();
      clip = clampToRect( clip, save ) ;

      // Nothing of the image lies inside the display rect, so there is nothing to draw.
      if ( ( clip.width < 1 ) || ( clip.height < 1 ) ) {
          return ;
      }

      Image  result  = imageSource.createImage( clip.width, clip.height ) ;
      Graphics2D rc     = ( Graphics2D ) result.getGraphics() ;
      rc.setColor( paintgraphics.getColor() ) ;
      // Because clip.x and clip.y are the negated on-screen origin, pixel (0,0) of result shows
      // the current image at that origin. Example: placement (10,20,30,40) inside display
      // (0,0,100,100) gives clip (-10,-20,30,40) and a 30x40 snapshot of image pixels from
      // (10,20).
      rc.drawImage( imageSource.getDisplayImage(), clip.x + save.x, clip.y + save.y, null ) ;
      // Moves the placement into result-local coordinates; a left overflow leaves a negative x so
      // only the visible columns of map land in temp.
      rect.translate( clip.x, clip.y ) ;

      Image temp = new BufferedImage( clip.width, clip.height, BufferedImage.TYPE_INT_ARGB );
      temp.getGraphics().drawImage( map, rect.x, rect.y, null ) ;

      applyDither( rc, (BufferedImage) temp, clip, save ) ;

      // Drawing at the negated clip origin puts the composited snapshot back where it was taken
      // from.
      paintgraphics.drawImage( result, -clip.x, -clip.y, null );
      temp.flush() ; temp = null ;
      rc = null ; result.flush() ; result = null ;

    }


/**
 * return a clamped rect that is not in the save rect
 *
 * @param clip
 * @param rect
 * @return
 */
    private static final Rectangle clampToRect( Rectangle clip, Rectangle rect ){
     // Works on clip in place and returns it. The result's x and y are the negated top-left of the
     // kept area, and its width and height are the kept size. Example: clip (-5,0,20,10) in rect
     // (0,0,100,100) becomes (0,0,15,10). A clip already inside gives (-clip.x,-clip.y,w,h).
     int y1 = 0 ;
     int h  = 0 ;
     int x  = 0 ;
     int w  = 0 ;

        if ( ! rect.contains( clip ) ) {
        if ( clip.y < rect.y ) {
           y1 += -( rect.y - clip.y ) ;
           h += y1 ;
           clip.height += h ;
        }
        //if height is larger then adjust
        if ( ( clip.height + clip.y ) > ( rect.height + rect.y ) ) {
             h += -( ( clip.height + clip.y) - ( rect.height + rect.y ) ) ;
             clip.height += h ;
        }

        if ( clip.x < rect.x ) {
           x += -( rect.x - clip.x ) ;
           w += x ;
           clip.width += w ;
        }
          //if width is larger then adjust
        if ( ( clip.width + clip.x ) > ( rect.width + rect.x ) ) {
             w += -( ( clip.width + clip.x) - ( rect.width + rect.x ) ) ;
             clip.width += w ;
        }
      }

       clip.x = x - clip.x ;
       clip.y = y1 - clip.y ;

       // Sizes that went negative after trimming are set to zero.
       if ( clip.width < 0 ) {
            clip.width = 0 ;
       }
       if ( clip.height < 0 ) {
            clip.height = 0 ;
       }
     return clip ;
    }


    /**
     * paint the clipped area
     *
     * @param paintgraphics
     * @param x
     * @param y
     * @param w
     * @param h
     */
    private void fillClippedRect( Graphics paintgraphics, int x, int y, int w, int h){


      Rectangle rect = new Rectangle( x, y, w, h ) ;
      Rectangle clip = new Rectangle( rect ) ;
      Rectangle save = imageSource.getDisplayRect();
      clip = clampToRect( clip, save ) ;

      if ( ( clip.width < 1 ) || ( clip.height < 1 ) ) {
          return ;
      }

      Image  result  = imageSource.createImage( clip.width, clip.height ) ;
      Graphics2D rc     = ( Graphics2D ) result.getGraphics() ;
      rc.setColor( paintgraphics.getColor() ) ;
      rc.drawImage( imageSource.getDisplayImage(), clip.x + save.x, clip.y + save.y, null ) ;
      rect.translate( clip.x, clip.y ) ;

      // The temporary layer is ARGB so that applyDither can change per-pixel alpha before
      // compositing.
      Image temp = new BufferedImage( clip.width, clip.height, BufferedImage.TYPE_INT_ARGB );
      Graphics tempG = temp.getGraphics() ;
      tempG.setColor( paintgraphics.getColor() ) ;
      // The original w and h are used; temp is only clip-sized, so any part that falls outside it
      // is cut off.
      tempG.fillRect( rect.x, rect.y, w, h ) ;

      applyDither( rc, (BufferedImage) temp, clip, save ) ;

      paintgraphics.drawImage( result, -clip.x, -clip.y, null );
      temp.flush() ; temp = null ;
      rc = null ; result.flush() ; result = null ;
     }


/**
 * apply dither effect
 *
 * @param gc
 * @param image
 * @param clip
 * @param rect
 */
     private void applyDither(  Graphics2D gc,
                                BufferedImage image,
                                Rectangle clip,
                                Rectangle rect  )
    {
            if ( dithered ) {
               // The pattern is indexed by the pixel's position relative to the display rect
               // origin. Neighbouring fills therefore continue the same pattern phase instead of
               // restarting at each fill's corner.
               int dy   = clip.y + rect.y ;
               int rclip = rect.x + clip.x ;

               int dc = ditherSizes[0] + ditherSizes[1] ;
               DashPattern pattern = new DashPattern( dithered, true, ditherWeights, ditherSizes ) ;
               for ( int y = 0 ; y < clip.height ; ++y ) {
                   pattern.advance( y - dy ) ;
                   int k = y*clip.width ;
                   int kk = y % dc ;
                   int x = 0 ;

                   for ( ; x < clip.width ; ++x ) {
                        int color = image.getRGB( x, y ) ;
                        // A negative ARGB int has alpha of 128 or more; more transparent pixels,
                        // including empty ones, are left as they are.
                        if ( color < 0 ) {
                         int alpha8 = ( int ) ( pattern.valueAt( x - rclip ) * 255 );
                         image.setRGB( x, y, ((alpha8 << 24) | (color & 0xFFFFFF)));
                        }
                   }
                }
               gc.drawImage( image, null, 0, 0 ) ;
           }
           else {
            // RGB is scaled by 1 and alpha by ditherWeights[0]. With 0.3, a fully opaque pixel
            // ends up at about 76 alpha.
            float[] array = {1, 1, 1, (float) ditherWeights[0]} ;
            //apply opacity
            RescaleOp op = new RescaleOp( array, new float[4], null  ) ;
            gc.drawImage( image, op, 0, 0 ) ;
           }
     }


/**
 * xor fill the polygon over a copy of the current image
 *
 */
   private static void xorFillPolygon( ImagePanel panel,
                                        Graphics graphics,
                                        Color xorColor,
                                        Polygon poly  ) {
      Rectangle bb = new Rectangle( poly.getBoundingBox()) ;
      Rectangle rect = panel.getDisplayRect() ;
      // A horizontal or vertical line has a zero-sized bounding box; forcing at least one pixel
      // keeps the buffer allocatable and the line visible.
      bb.height = Math.max( bb.height, 1 ) ;
      bb.width = Math.max( bb.width, 1 ) ;
      bb = clampToRect( bb, rect )  ;
      if ( ( bb.width < 1 ) || ( bb.height < 1 ) ) {
          return ;
      }
      Image result  = panel.createImage( bb.width, bb.height ) ;
      Graphics rc     = result.getGraphics() ;

      rc.setColor( graphics.getColor() ) ;
      rc.drawImage( panel.getDisplayImage(), bb.x + rect.x, bb.y + rect.y, null ) ;
      rc.setXORMode( xorColor ) ;

         // Shifts the polygon into buffer coordinates for the fill, then shifts it back so the
         // caller's polygon is left unchanged.
         poly.translate( bb.x, bb.y ) ;
      if ( poly.npoints == 2 ) {
         rc.drawLine( poly.xpoints[0], poly.ypoints[0], poly.xpoints[1], poly.ypoints[1] ) ;
      }
      else {
         rc.fillPolygon(poly.xpoints, poly.ypoints, poly.npoints);
      }
         poly.translate( -bb.x, -bb.y ) ;
      // Callers switch the target to paint mode first, so the XORed snapshot replaces pixels
      // instead of being XORed a second time.
      graphics.drawImage( result, -bb.x, -bb.y, null );
      result.flush() ; result = null ;
      rc = null ;
   }

    

 /**
  * repaint the graphic object
  *
  * @param rect
  * @param set
  */
    public final void paintRect( Rectangle rect , boolean set ) {
         imageSource.paintWithOptions( getGraphics(), rect, true, false, set ) ;
         // The renderer does not receive the pattern from paintWithOptions, so the patterned fill
         // is laid over the repainted area.
         if ( patterned && isRenderGraphics() ) {
            fillRect( rect.x, rect.y, rect.width, rect.height ) ;
         }
    }


    /**
     * draw an image, or an object of the rendering implementation, at x, y
     *
     * @param image
     * @param x
     * @param y
     */
    public final void drawImage2( Object image, int x, int y) {
        // Ignores isEnabled. The XOR branch casts to Image, so only Image objects may be passed
        // while XOR is active on plain graphics.
        if ( (xorColor != null) && ConfigStore.isAvailable() && ( ! ( graphics instanceof Canvas2) ) ) {
           Rectangle rect = imageSource.getDisplayRect() ;
           Image map = ( Image ) image ;
           graphics.setPaintMode();
           try {
            // First restores the target area from the current image in paint mode, so the XOR draw
            // that follows starts from clean pixels.
            graphics.drawImage( imageSource.getDisplayImage(),
                               x,
                               y,
                               x + map.getWidth(null),
                               y + map.getHeight(null),
                               x - rect.x,
                               y - rect.y,
                               x + map.getWidth(null) - rect.x,
                               y + map.getHeight(null) - rect.y,
                               null);
            }
            finally {
               if ( xorColor != null ) {
                  graphics.setXORMode(xorColor);
               }
            }
          graphics.drawImage( ( Image ) image, x,  y, null);
        }
        else {
         if ( image instanceof Image ) {
            if ( patterned ) {
               drawClippedImage( graphics, ( Image ) image, x,  y) ;
            }
            else {
               graphics.drawImage( ( Image ) image, x,  y, null);
            }
        }
        else if ( isRenderGraphics() ) {
            SavedState state = savePaintState() ;
            try {
                ( (Canvas2) graphics ).drawObject( image, x, y);
            }
            finally {
              restorePaintState( state ) ;
           }
          }
        }
    }


    /**
     *  Draws the border of the given rectangle.
     *
     * @param  x       Left edge of the rectangle
     * @param  y       Top edge of the rectangle
     * @param  width   Width of the rectangle
     * @param  height  Height of the rectangle
     */
    public void drawRect(int x, int y, int width, int height) {
      if ( ! isEnabled() ) {
         return ;
      }
      graphics.drawRect(x, y, width, height);
    }


    /**
     * Draw polyline
     *
     * @param xs
     * @param ys
     * @param count
     */
     public void drawPolyline(int[] xs, int[] ys, int count)  {
       if ( ! isEnabled() ) {
            return ;
       }
       graphics.drawPolyline( xs, ys, count );
     }


     /**
      * Draw polygon
      *
      * @param poly
      */
     public void drawPolygon( Polygon poly ) {
       if ( ! isEnabled() ) {
            return ;
       }
       graphics.drawPolygon( poly ) ;
     }


    /**
     *  Draw a line from (x1, y1) to (x2, y2) using this implementation.
     *
     * @param  x1              start x coord
     * @param  y1              start y coord
     * @param  x2              end x coord
     * @param  y2              end y coord
     */
    public final void drawLine(int x1, int y1, int x2, int y2) {
      if ( ! isEnabled() ) {
            return ;
      }
      if ( ( xorColor != null ) && ConfigStore.isAvailable() && ( ! isRenderGraphics() ) ) {
           //need to create the new paint element of the XOR operation, then xor paint only that
           try {
              graphics.setPaintMode();
               // A line is passed as a two-point polygon so that it takes the same
               // snapshot-and-XOR path as filled shapes.
               Polygon rectPoly = new Polygon() ;
               rectPoly.addPoint( x1, y1) ;
               rectPoly.addPoint( x2, y2) ;
              xorFillPolygon( imageSource, graphics,xorColor, rectPoly   );
           }
           finally {
             graphics.setXORMode(xorColor);
           }
          }
        else {
               graphics.drawLine(x1, y1, x2, y2);
        }
    }




    /**
     *  Set the render option of a rendering implementation.
     *
     * @param  render  the option value
     */
    public final void setRenderOption(boolean render) {
        if ( isRenderGraphics() ) {
            ( (Canvas2) graphics ).setRenderOption( render ) ;
        }
        return;
    }


    public boolean getRenderOption() {

       if ( isRenderGraphics() ) {
           return ( (Canvas2) graphics ).getRenderOption() ;
        }
      return false ;
    }


    /**
     *  Set rendering flag.
     *  
     * @param  flag  The flag value.
     */
    public final void setRenderFlag(boolean flag) {
        if ( isRenderGraphics() ) {
            ( (Canvas2) graphics ).setRenderFlag( flag );
        }
        return;
    }


    /**
     * get render flag
     */
    public boolean getRenderFlag() {
       if ( isRenderGraphics() ) {
           return ( (Canvas2) graphics ).getRenderFlag()  ;
        }
      return false ;
    }

    /**
     * set the render mode
     *
     * @param flag
     */
    public final void setRenderMode( boolean flag ) {
        if ( isRenderGraphics() ) {
            ( (Canvas2) graphics ).setRenderMode( flag ) ;
        }
    }


    /**
     * get the current render mode
     *
     * @return
     */
    public boolean getRenderMode(){
       if ( isRenderGraphics() ) {
           return ( (Canvas2) graphics ).getRenderMode()  ;
        }
      return false ;
    }


    /**
     *  Sets the canvas to XOR mode using the desired color.  Use
     *  <code>disableXor()</code> to return the drawing to normal.
     *
     * @param  c  The color to be set for XOR
     */
    public final void enableXor( Color c) {
       // On the renderer the color is not stored, so getXorColor returns null and the XOR color is
       // left to the renderer.
       if ( graphics instanceof Canvas2 ) {
          ( (Canvas2) graphics ).setXorEnabled( true ) ;
        }
        else {
            xorColor = c;
            graphics.setXORMode(c);
        }
    }


    /**
     * disable XOR mode of rendering
     */
    public final void disableXor() {
        if ( isRenderGraphics() ) {
            ( (Canvas2) graphics ).setXorEnabled( false ) ;
        }
        else {
            xorColor = null;
            graphics.setPaintMode();
        }
    }


    /**
     * is XOR active
     *
     */
    public final boolean isXorActive() {
        if ( isRenderGraphics() ) {
            return ( (Canvas2) graphics ).isXorEnabled();
        }
        return   ( xorColor != null ) ;
    }


    /**
     * get the active XOR color
     *
     * @return
     */
    public final Color getXorColor() {
        if ( isRenderGraphics() ) {
          return null ;
        }
        return xorColor ;
    }


   /**
    * set the patterned rendering flag
    *
    * @param flag
    */
    public final void setPatterned( boolean flag ){
      patterned = flag ;
    }


    public final boolean isPatterned(){
      return patterned ;
    }

    //paint graphics saver
    static class SavedState {
       DashPattern clip = null ;
       Paint paint = null ;
    }


/**
 * save the paint state of the graphics
 *
 */
    private SavedState savePaintState() {
        SavedState state = new SavedState() ;
        if ( graphics instanceof Canvas2 ) {
            Canvas2 g2 = ( Canvas2 ) graphics ;
             Paint paint = null ;
             if ( patterned ){
              g2.setDashPattern( new DashPattern( dithered, true, ditherWeights, ditherSizes )) ;
             }
        }
       else {
         //graphics uses Paint, not pixels nor canvas rendering engine
          if ( patterned ) {
          //paint the pattern to an image and use it as the graphics paint
            if ( dithered ) {
                 // The plain path casts to Graphics2D, so patterned drawing requires a Graphics2D.
                 Graphics2D g2 = ( Graphics2D) graphics ;
                 int pixel = g2.getColor().getRGB()  ;
                 // The tile is one full pattern period square; with sizes {5,5} it is 10x10
                 // pixels.
                 int dc = ditherSizes[0] + ditherSizes[1] ;
                 int x = dc ;
                 int y = dc ;
                 // The tile is allocated once, at the size of the first call, and repainted on
                 // every call so that the current color is used.
                 if ( patternImage == null ) {
                      patternImage = new BufferedImage( x, y,  BufferedImage.TYPE_INT_ARGB_PRE);
                 }
                 DashPattern pattern = new DashPattern( dithered, true, ditherWeights, ditherSizes ) ;
                  for ( int yy = 0; yy < y ; ++yy ) {
                      pattern.advance( yy ) ;
                      int k = yy*x ;
                      int kk = yy % dc ;
                      int xx = 0 ;
                      for ( ; xx < x ; ++xx ) {
                        int color = pixel & 0xFFFFFF ;
                         int alpha8 = ( int ) ( pattern.valueAt( xx)  * 255 );
                         color = color | ( alpha8 << 24 ) ;
                         patternImage.setRGB( xx, yy, color );
                      }
                }
              state.paint = g2.getPaint() ;
              // The texture is anchored at the origin, so separate fills share one pattern phase.
              g2.setPaint(new TexturePaint( patternImage, new Rectangle(0, 0, x, y ))) ;

           }
           else {
            //apply opacity to fill
             Graphics2D g2 = ( Graphics2D) graphics ;
             Color pixel = g2.getColor() ;
              // Alpha is truncated from 255 * ditherWeights[0]; with 0.3 that gives 76. The
              // previous Paint is recorded for this case.
              state.paint = g2.getPaint() ;
              g2.setPaint( new Color( pixel.getRed(), pixel.getGreen(), pixel.getBlue(), ( int ) (255 * ditherWeights[0] ) ));
           }
          }
        }
        return state ;
    }


/**
 * restore the cloned graphics state saved in state
 *
 * @param state
 */
    private void restorePaintState( SavedState state ) {
       if ( state != null ) {
        if ( graphics instanceof Canvas2 ) {
            Canvas2 g2 = ( Canvas2 ) graphics ;
           g2.setDashPattern( state.clip ) ;
        }
        else {
          //applying calc paint method
           if ( state.paint != null ) {
               ((Graphics2D)graphics).setPaint( state.paint ) ;
           }
        }
       }
    }


/**
 * return the scan depth of the renderer
 *
 * @return
 */
    public final int getRenderDepth(){
        if ( isRenderGraphics() ) {
          return ( ( Canvas2 ) graphics ).getRenderDepth() ;
       }
       // Plain graphics report 24, taken as full RGB depth.
       return 24 ;
    }

/**
 * draw image into the bounds of clip
 *
 * @param ctx
 * @param clip
 * @param cachedImage
 * @param imageEffect
 */
   public static void drawTiledImage(  Graphics ctx,
                                       Rectangle clip,
                                       Image cachedImage,
                                       String imageEffect )
   {
     drawTiledImage( ctx,
                      clip,
                      cachedImage,
                      0, 0,
                      imageEffect) ;
   }

   /**
    * draw the image into the clip rectangle; when the effect asks for it the
    * image is drawn in horizontal bands whose height is halved whenever
    * memory runs out
    *
    * @param ctx
    * @param clip
    * @param cachedImage
    * @param clipw  source x offset
    * @param cliph  source y offset
    * @param imageEffect
    */
   public static void drawTiledImage(  Graphics ctx,
                                       Rectangle clip,
                                       Image cachedImage,
                                       int clipw,
                                       int cliph,
                                       String imageEffect )
   {
     // The banded path draws the source in horizontal strips starting with one strip of the full
     // height. On OutOfMemoryError the strip height is halved and drawing resumes at the strip
     // that failed. Example: rh=100 fails, then 50-pixel strips are used from alloc 0.
     if ( DocumentParameters.hasOption( imageEffect, DocumentParameters.BANDED_DRAW ) ) {
        int alloc = 0  ;
        int retries = 1000 ;
        int x = clip.x ;
        int y = clip.y ;
        int rw = clip.width ;
        int rh = clip.height ;
        int stripHeight = rh ;
          while( ( alloc < rh ) && ( retries >= 0 ) ) {
               try {
                 for (  ; alloc < rh  ; alloc = alloc + stripHeight ) {
                         alloc = Math.min( alloc, rh ) ;
                         int y1 = Math.min( alloc + stripHeight, rh ) ;
                         ctx.drawImage( cachedImage,
                                  x, y + alloc,
                                  x + rw, y + y1,
                                  clipw, cliph + alloc,
                                  clipw + rw, cliph + y1
                                  ,null);
                 }
               }
               catch( OutOfMemoryError mem ) {
                  // The error is rethrown once 1000 retries are used or the strip is already 1
                  // pixel tall.
                  if ( retries-- > 0 ) {
                     if ( stripHeight > 1 ) {
                         stripHeight /= 2 ;
                     }
                     else throw mem ;

                  }
                  else throw mem ;
               }//catch
        }
      }
    else {
        // The non-banded path ignores the source offsets and draws the whole image at the clip
        // origin.
        ctx.drawImage( cachedImage, clip.x, clip.y, null ) ;
     }
  }


/**
 * render one or more path operations to the rendering interprater
 *
 * @param passes
 */
 public void renderPasses( ShapePolygon[] passes ){
   if ( isRenderGraphics() ) {
    getRenderGraphics().renderPasses( passes ) ;
   }
 }


  /**
   * process any outstanding rendering
   */
   public void finishRender(){
       if ( isRenderGraphics() ) {
        getRenderGraphics().finishRender() ;
       }
   }


}
