package app.graphic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Graphics related utility functions.
 *
 */
public class GraphicsUtil {

 /**
  * Does strictly AWT style clipping.
  *
  * @param graphics
  * @param clip
  *        the clipping constraints
  */
    public  static final void applyClip(Graphics graphics, Rectangle clip) {
       if (graphics != null) {
           Rectangle r = graphics.getClipBounds();

          Rectangle b = new Rectangle(clip);

            // intersect with the existing clip when one is set
            if (r != null) {
                b = b.intersection(r);
            }
           graphics.setClip(b.x, b.y, b.width, b.height) ;
        }
    }



  /**
   * expand the bounding rect of the current clip by dx, dy on every side
   *
   * @param graphics
   * @param dx
   * @param dy
   */
 public final static void expandClip( Graphics graphics, int dx, int dy ){
    if ( graphics != null ) {
        // Without a clip nothing changes. Example: (10,10,20,20) with dx=2, dy=3 gives
        // (8,7,24,26); negative deltas shrink the clip.
        Rectangle rect = graphics.getClipBounds()  ;
        if ( rect != null) {
            rect.x = rect.x - dx ;
            rect.y = rect.y - dy ;
            rect.width = rect.width + ( 2 * dx ) ;
            rect.height = rect.height + ( 2 * dy ) ;
            graphics.setClip( rect.x, rect.y, rect.width, rect.height) ;
        }
    }
 }


    /**
     * fast render a gradient pattern in the rectangle surface using gc
     *
     * @param gc
     * @param bounds
     * @param t1
     * @param t2
     * @param upleftclip
     */
    public static final void fillGradient( Graphics gc,
                                           Rectangle bounds,
                                           Color t1,
                                           Color t2,
                                           boolean upleftclip  )
    {
                fillGradient( gc, bounds , null, null, t1,  t2, upleftclip  ) ;
    }


/**
 * paint a Axial gradient
 *
 * @param gc
 * @param bounds
 * @param drawbounds
 * @param drawpoint
 * @param t1
 * @param t2
 * @param upleftclip
 */
    public final static void fillGradient( Graphics gc,
                                            Rectangle bounds,
                                            Dimension drawbounds,
                                            Point drawpoint,
                                            Color t1,
                                            Color t2,
                                            boolean upleftclip  )
    {
       try {
           // Drawing nothing for a missing end color keeps a partly drawn gradient from appearing.
           if ( ( t1 == null ) || ( t2 == null ) ) {
              return ;
           }
           int r1 = t1.getRed() ;
           int g1 = t1.getGreen() ;
           int b1 = t1.getBlue() ;

           int r2 = t2.getRed() ;
           int g2 = t2.getGreen() ;
           int b2 = t2.getBlue() ;

           int dr = r2 - r1 ;
           int dg = g2 - g1 ;
           int db = b2 - b1;

           int x1 =  bounds.x ;
           int y1 = bounds.y ;
           int count = 0 ;

           // When true, each row gets one color, so the gradient runs top to bottom; when false,
           // each column does, so it runs left to right.
           if ( upleftclip ) {
            int x2 = bounds.x + bounds.width ;
            int y2 = bounds.y + bounds.height ;

            int dxo = y2 - y1 ;
              // drawbounds and drawpoint let this rectangle continue a larger gradient. The full
              // size becomes the divisor and the start offset is added to each step. A negative
              // offset is treated as 0.
              if ( drawbounds != null ) {
                 dxo = drawbounds.height ;
                 // Only a given drawbounds can supply a zero divisor; without it a zero extent
                 // means the loop never runs.
                 if ( dxo == 0) return ;
                 if (drawpoint != null) {
                     count = drawpoint.y ;
                 }
                 if ( count < 0 ) {
                    count = 0 ;
                 }
              }
            for ( int y = y1 ; y < y2 ; ++y ) {
                 int d = y - y1 + count ;
                 // Integer interpolation, e.g. red 0 to 255 over 100 rows gives 127 at row 50. The
                 // clamp matters because the offset can push d past the divisor.
                 gc.setColor( new Color(
                         clampColor( r1 + ( ( d*dr/dxo ) ) ),
                         clampColor( g1 + ( ( d*dg/dxo ) ) ),
                         clampColor( b1 + ( ( d*db/dxo ) )) ) ) ;

                 gc.drawLine( x1, y, x2, y) ;
            }
           }
           else {
            int x2 = bounds.x + bounds.width ;
            int y2 = bounds.y + bounds.height ;
            int dxo = x2 - x1 ;
              if ( drawbounds != null ) {
                 dxo = drawbounds.width ;
                 if ( dxo == 0) {
                    return ;
                  }
                 if (drawpoint != null) {
                     count = drawpoint.x ;
                 }
                 if ( count < 0 ) {
                    count = 0 ;
                 }
              }
            for ( int x = x1 ; x < x2 ; ++x ) {
                 int d = x - x1 + count ;
                 gc.setColor( new Color(
                      clampColor( r1 + ( ( d*dr/dxo ) ) ),
                      clampColor( g1 + ( ( d*dg/dxo ) ) ),
                      clampColor( b1 + ( ( d*db/dxo ) ) ) ) ) ;

                 gc.drawLine( x, y1, x, y2) ;
            }
           }
       }
      catch (Exception ex) {
         // Any failure is printed and swallowed, leaving the lines already drawn in place.
         ex.printStackTrace() ;
      }
    }


/**
 * clamp a color component to the range 0..255
 *
 * @param v
 * @return
 */
    public final static int clampColor( int v ){
        if ( v < 0 ) return 0 ;
        if ( v > 255 ) return 255 ;
        return v ;
    }


 /**
  * fill pixel values in a int buffer with a gradient pattern
  *
  * @param pixels
  * @param bounds
  * @param t1
  * @param t2
  * @param upleftclip
  */
 public final static void fillGradientPixels( int[] pixels,
                                              Rectangle bounds,
                                              Color t1,
                                              Color t2,
                                              boolean upleftclip  )
    {
       try {

           int r1 = t1.getRed() ;
           int g1 = t1.getGreen() ;
           int b1 = t1.getBlue() ;

           int r2 = t2.getRed() ;
           int g2 = t2.getGreen() ;
           int b2 = t2.getBlue() ;

           int dr = r2 - r1 ;
           int dg = g2 - g1 ;
           int db = b2 - b1;

           int x1 =  bounds.x ;
           int y1 = bounds.y ;
           int p = 0 ;
           int color = 0 ;
           // Here bounds.width and bounds.height serve as end coordinates, not extents, and the
           // buffer row stride is bounds.width. Steps stay below the divisor, so components stay
           // between the two colors without clamping. Alpha is forced to opaque.
           if ( upleftclip ) {
            int x2 = bounds.width ;
            int y2 = bounds.height ;
            int dx = y2 - y1 ;
            for ( int y = y1 ; y < y2 ; ++y ) {
               p = y * bounds.width ;
               color =  0xff000000 | ( ( r1 + ( ( (y-y1)*dr/dx )) << 16 ) |
                                      ( ( g1 + ( ( (y-y1)*dg/dx )) << 8 ) ) |
                                      ( b1 + ( ( (y-y1)*db/dx ) ) )) ;
              for ( int x = x1 ; x < x2 ; ++x ) {
               pixels[ x + p ] = color ;
              }
            }
           }
           else {
            int x2 = bounds.width ;
            int y2 = bounds.height ;
            int dx = x2 - x1 ;
            int y  = 0 ;
            for ( int x = x1 ; x < x2 ; ++x ) {
               color = 0xff000000 | ( ( r1 + ( ( (x-x1)*dr/dx )) << 16 ) |
                                      ( ( g1 + ( ( (x-x1)*dg/dx )) << 8 ) ) |
                                      ( b1 + ( ( (x-x1)*db/dx ) ) )) ;

              for ( p = y1 ; p < y2 ; ++p ) {
                 y = p * bounds.width ;
                 pixels[ x + y ] = color ;
              }
            }
          }
       }
      catch (Exception ex) {
         }
    }

/**
 * draw a horizontal dashed line
 *
 * @param gc
 * @param dx1
 * @param dx2
 * @param y
 * @param stroke
 */

    private static final void drawHorizontalDashes(
                                            Graphics gc,
                                            int dx1,
                                            int dx2,
                                            int y,
                                            int stroke ) {
        // Each dash covers stroke pixels, followed by a 1-pixel gap; the end point is inclusive
        // and the last dash is cut at dx2. With stroke 1 this gives a dotted line.
        for ( int x = dx1 ; x <= dx2; x += stroke + 1 ) {
            gc.drawLine( x, y, Math.min(x + stroke - 1, dx2), y);
        }
    }

/**
 * draw vertial dashed line
 *
 * @param gc
 * @param y1
 * @param y2
 * @param x
 * @param stroke
 */

    private static final void drawVerticalDashes(
                                            Graphics gc,
                                            int y1,
                                            int y2,
                                            int x,
                                            int stroke ) {
        for ( int y = y1 ; y <= y2; y += stroke + 1 ) {
          gc.drawLine( x, y, x, Math.min(y + stroke - 1, y2) );
        }
    }


/**
 * paint a dotted border
 *
 * @param gc
 * @param x1
 * @param y1
 * @param w
 * @param h
 */

    public final static void drawDashedRect(
                                            Graphics gc,
                                            int x1,
                                            int y1,
                                            int w,
                                            int h )
    {
      drawDashedRect( gc, x1, y1, w, h, 1 ) ;
    }


    /**
     * draw a dashed rectangle
     *
     * @param gc
     * @param x1
     * @param y1
     * @param w
     * @param h
     * @param stroke
     */
    public final static void drawDashedRect(
                                            Graphics gc,
                                            int x1,
                                            int y1,
                                            int w,
                                            int h,
                                            int stroke )
    {
        // The edges lie at x1+w and y1+h, so the border spans w+1 by h+1 pixels, as
        // Graphics.drawRect does.
        drawHorizontalDashes( gc, x1, x1+w, y1 , stroke ) ;
        drawHorizontalDashes( gc, x1, x1+w, y1+h , stroke ) ;
        drawVerticalDashes( gc, y1, y1+h,  x1, stroke) ;
        drawVerticalDashes( gc, y1, y1+h,  x1+w, stroke) ;
    }
}
