/*
 * Paints a splitter panel and turns mouse gestures on it into ViewEvents for registered
 * StateListeners. Orientation comes from the panel's shape each time it is needed: a panel wider
 * than tall is horizontal. paintBar picks the cursor from the shared dragging, dragMoved and
 * hovered flags and draws one of four cached images. Each image is rendered once from an int pixel
 * buffer through a MemoryImageSource, and cancelPress drops them whenever setBounds changes the
 * size. The inner MouseHandler sets those flags and repaints at once. It dispatches id 43 on
 * press, 46 or 45 with a screen point on each drag, and 44 on release.
 */
package app.graphic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;

import app.awt.ObjectList;
import app.document.DocumentParameters;
import app.document.DocumentViewer;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import ji.v1base.JiPanel;
import ji.v1event.StateListener;
import ji.v1event.ViewEvent;

/**
 * A draggable bar between two views, painted with a grip.
 */
public class SplitBar extends JiPanel {

   /**
    * Shared by every bar; each drag cursor uses the same resize type as its hover cursor, so
    * pressing keeps the pointer shape and only the image changes.
    */
   static final Cursor
      defaultCursor = new Cursor( Cursor.DEFAULT_CURSOR ),
      northCursor = new Cursor( Cursor.N_RESIZE_CURSOR ),
      northDragCursor = new Cursor( Cursor.N_RESIZE_CURSOR ),
      eastCursor = new Cursor( Cursor.E_RESIZE_CURSOR ),
      eastDragCursor = new Cursor( Cursor.E_RESIZE_CURSOR );

   /** True if splitbar is pressed */
   boolean dragging = false;

   /**
    * Set and cleared by mouseEntered and mouseExited; it only selects the resize cursor in
    * paintBar, never the image.
    */
   boolean hovered = false;

   /**
    * When true, mouseDragged still tracks dragStart but dispatches no 45 or 46 event.
    */
   boolean ignoreDrag = false;

   /**
    * Set on the first drag while pressed and cleared on release, so the drag cursor stays until
    * the button is released.
    */
   boolean dragMoved = false;

   /**
    * Pairs the end event with the start: 44 is sent only after 43 was, and at most once per press.
    */
   boolean splitNotified = false;

   /**
    * Records whether mouseHandler3 is registered for motion events, so press attaches and release
    * detaches at most once, and release() detaches only when needed.
    */
   boolean motionListening = false;

   int barWidth = 3;

   /**
    * Cached grip images, normal and pressed for each orientation; null means paintBar renders that
    * image on the next paint at the current size.
    */
   Image
      vertNormalImage = null,
      vertFocusImage = null,
      horizNormalImage = null,
      horizFocusImage = null;

   /**
    * Pixel buffers of width*height entries backing the images above; they are sized when paintBar
    * allocates them and must be dropped together with the images when the size changes.
    */
   int[]
      vertNormalPixels = null,
      vertFocusPixels = null,
      horizNormalPixels = null,
      horizFocusPixels = null;

   /**
    * Screen position of the press or of the last drag, null when the bar is not pressed; drag
    * events are sent only while it is non-null.
    */
   Point dragStart = null;

   /**
    * Key for every theme and ConfigStore lookup made while rendering.
    */
   String componentName2 = null;

   DocumentViewer document = null;

   /**
    * One object serves as both mouse and motion listener; the constructor attaches only its mouse
    * side, and the motion side is added on press.
    */
   MouseHandler mouseHandler3 = null;

   /** In this list all handler are notified which are concerned with SplitBar */
   ObjectList splitHandlers = null;

   /**
    * Starts at 0x0, so the first non-empty bounds clear the caches; after that only a change of
    * width or height does.
    */
   Dimension lastSize = new Dimension( 0, 0 );

   public SplitBar( String componentName, DocumentViewer document ) {

      super( componentName );

      this.componentName2 = componentName;
      this.document = document;

      // With no border, the grip images drawn at 0,0 cover the full size they were rendered for.
      setBorderWidth( 0 );

      // The handler's source is this bar, which becomes the source of every dispatched ViewEvent
      // and the filter for press, enter and exit events.
      mouseHandler3 = new MouseHandler( this );
      GeneralUtil.attachMouseListener( (MouseListener) mouseHandler3 );
   }

   /**
    * Set the width of splitbar.
    */
   public final void setBarWidth( int width ) {
      barWidth = width;
   }

   /**
    * Set whether some type of drag-events should be forwarded to dispatchEvent.
    */
   public final void setIgnoreDrag( boolean ignore ) {
      ignoreDrag = ignore;
   }

   /**
    * Create a drawable surface and paint the image content on it.
    */
   @Override
   public void paintComponent( Graphics g ) {

      // Painting failures are swallowed, leaving the bar partly painted instead of propagating
      // into the paint cycle.
      try {
         super.paintComponent( g );

         paintBar( g );

      } catch ( Exception e ) {
      }
   }

   /**
    * Create a drawable surface and paint the image content on it.
    */
   @Override
   public void paint( Graphics g ) {

      try {
         super.paint( g );

         // Here the grip is drawn only when usesNativePaint() returns false.
         if ( !usesNativePaint() )
            paintBar( g );

      } catch ( Exception e ) {
      }
   }


   /**
    * Create a drawable surface and paint the image content on it.
    */
   public void paintBar( Graphics g ) {

      boolean horizontal = true;

      try {

         // ensureInputHandler reports the orientation: a 400x7 bar is horizontal, while a 7x400 or
         // square bar is vertical.
         horizontal = ensureInputHandler();

         Dimension size = getSize();

         // The cursor is set again on every paint, including the immediate paints from the mouse
         // handler: the drag cursor while pressed or moved, the resize cursor on hover, the
         // default cursor otherwise.
         if ( dragging || dragMoved ) {
            if ( horizontal )
               setCursor( northDragCursor );
            else
               setCursor( eastDragCursor );

         } else
         if ( hovered ) {
            if ( horizontal )
               setCursor( northCursor );
            else
               setCursor( eastCursor );

         } else {
            setCursor( defaultCursor );
         }

         if ( horizontal ) {
            // Buffers are allocated once for the current size; cancelPress nulls them on resize so
            // that they are reallocated to match.
            if ( horizNormalPixels == null )
               horizNormalPixels = new int[size.width*size.height];

            if ( horizFocusPixels == null )
               horizFocusPixels = new int[size.width*size.height];

            /* paint non-highlighted (normal) image */

            // Test if the normal image must be created.
            if ( horizNormalImage == null )
               horizNormalImage = renderHorizontalGrip( false, size, horizNormalPixels );

            /* paint highlighted (focus) image */

            // Test if the focus image must be created.
            if ( horizFocusImage == null )
               horizFocusImage = renderHorizontalGrip( true, size, horizFocusPixels );

            // Both images are rendered up front; only the pressed state selects the focus image,
            // and hovering does not.
            if ( dragging ) {
               // splitbar is pressed
               if ( horizFocusImage != null )
                  g.drawImage( horizFocusImage, 0, 0, null );

            } else {
               if ( horizNormalImage != null )
                  g.drawImage( horizNormalImage, 0, 0, null );
            }

         } else {

            // Same steps as the horizontal branch, with the grip laid out along the height.
            if ( vertNormalPixels == null )
               vertNormalPixels = new int[size.width*size.height];

            if ( vertFocusPixels == null )
               vertFocusPixels = new int[size.width*size.height];

            /* paint non-highlighted (normal) image */

            // Test if the splitbar image must be created.
            if ( vertNormalImage == null )
               vertNormalImage = renderVerticalGrip( false, size, vertNormalPixels );

            /* paint highlighted (focus) image */

            // Test if the focus image must be created.
            if ( vertFocusImage == null )
               vertFocusImage = renderVerticalGrip( true, size, vertFocusPixels );

            if ( dragging ) {
               // splitbar is pressed
               if ( vertFocusImage != null )
                  g.drawImage( vertFocusImage, 0, 0, null );

            } else {
               if ( vertNormalImage != null )
                  g.drawImage( vertNormalImage, 0, 0, null );
            }
         }

      } catch ( Exception e ) {
      }
   }

   /**
    * Returns a horizontal grip image built with a MemoryImageSource.
    */
   private final Image renderHorizontalGrip
      ( boolean focusSelected, Dimension size, int[] q )
   {
      Image image = null;

      try {

         // A zero-sized bar yields null, so paintBar draws nothing and tries again on the next
         // paint.
         if ( size.width > 0 && size.height > 0 ) {

            Color foreGround = Environment.getTheme( componentName2 ).getBorderColor();

            // Create a new surface as intermediate way to draw a
            // grip for the switch at the view splitbar
            final int arraySize = size.width * size.height;
            Color panelColor = getBackground();
            int backgroundColor = panelColor.getRGB();

            // Both branches fill the buffer with the panel background. The highlight branch
            // differs only in drawing the grip in the theme's darker shade instead of the border
            // color. It needs the config flag, highlight support and a named theme color.
            if ( focusSelected && ConfigStore.getBoolean( DocumentParameters.HIGHLIGHT_SPLITBAR, componentName2 ) &&
                 Environment.isHighlightAvailable() &&
                 Environment.getTheme( componentName2 ).hasNamedColor( componentName2 )
               )
            {
               for ( int c = 0; c < arraySize; c++ ) {
                  q[c] = backgroundColor;
               }

               foreGround = Environment.getTheme( componentName2 ).getDarkerColor( panelColor );

            } else {
               for ( int c = 0; c < arraySize; c++ ) {
                  q[c] = backgroundColor;
               }
            }

            int foreGroundColor = foreGround.getRGB();
            int a = 0;

            // Worked example for width 400: b = (400-16-3)/2 = 190, c = 179, ex = 198, cx = 187
            // and dy = 10, so rows 2 to 9 are visited.
            int gripHeight = 8;
            int gap = 3;
            int offset = 0;
            int b = ( size.width - 2*gripHeight - gap ) / 2;
            int c = b - gripHeight - gap;
            int ey = 2;
            int ex = b + gripHeight;
            int cx = c + gripHeight;
            int dy = ey + gripHeight;
            try {
               // Each row draws two runs that shrink by one pixel at both ends. Row 2 fills
               // columns 190..198 and row 6 fills only 194, giving a downward triangle on rows
               // 2..6. The second run writes row 8-i over columns 179..187, an upward triangle on
               // the same rows. Runs from row 7 onward are empty.
               for ( int i = ey; i < dy; i++ ) {
                  a = i * size.width;

                  for ( int k = b; k <= ex; k++ ) {
                     offset = a + k;
                     // The bounds test keeps grips on short bars inside the buffer; it also skips
                     // index 0, the top-left pixel.
                     if ( offset < arraySize && offset > 0 ) {
                        q[offset] = foreGroundColor;
                     }
                  }

                  a = ( dy - i - 2 ) * size.width;

                  for ( int k = c; k <= cx; k++ ) {
                     offset = a + k;
                     if ( offset < arraySize && offset > 0 ) {
                        q[offset] = foreGroundColor;
                     }
                  }

                  // After the loop, b and c have each advanced eight times, to 198 and 187 in the
                  // example, and the stripe rectangles below are placed from these final values.
                  b++;
                  c++;
                  ex--;
                  cx--;
               }

            } catch ( Exception e ) {
            }

            // Fill the areas beside the grip with a striped pattern.
            int patternForeGroundColor =
               GeneralUtil.toArgb( Environment.getTheme( componentName2 ).getDarkerColor( panelColor ) );
            int patternBackGroundColor =
               GeneralUtil.toArgb( Environment.getTheme( componentName2 ).getLighterColor( panelColor ) );

            // Passed as the pad of fillStripes, so every fourth pixel in a row gets a stripe
            // color.
            int patternType = 4;
            int pad = 0;

            // Left stripes span columns 1..176 (width 187-8-3 = 176), ending before the left
            // triangle at column 179.
            fillStripes( new Rectangle( 1, 1, c-gripHeight-3, size.height-2 ),
                  size,
                  patternType,
                  q,
                  patternForeGroundColor,
                  patternBackGroundColor
                );

            // Right stripes start at 198+3 = 201 with width 400-198-5 = 197, reaching column 397;
            // rows 1 to height-2 leave the edge rows free.
            fillStripes( new Rectangle( b+3, 1, size.width-b-5, size.height-2 ),
                  size,
                  patternType,
                  q,
                  patternForeGroundColor,
                  patternBackGroundColor
                );


            int borderColor = Environment.getTheme( componentName2 ).getBorderColor().getRGB();

            // Draw a border line along the top and the bottom edge.
            a = ( size.height  - 1 ) * size.width;

            // The top row is indices 0..width-1 and the bottom row starts at (height-1)*width;
            // these lines are drawn last, so they win over anything written to those rows.
            offset = 0;
            for ( int k = offset; k < size.width; k++ ) {
               q[offset] = borderColor;
               offset++;
            }

            offset = 0;
            for ( int k = a; k < a + size.width; k++ ) {
               q[k] = borderColor;
               offset++;
            }

            // Paint image with pixel array q for horizontal lines.
            image = createImage(
               new MemoryImageSource( size.width, size.height,
                  ColorModel.getRGBdefault(), q, 0, size.width
               )
            );
         } // if ( size ...

      } catch ( Exception e ) {
      }

      // Null when the size is empty or a step threw before createImage.
      return image;
   }

   /**
    * Returns a vertical grip image built with a MemoryImageSource.
    */
   private final Image renderVerticalGrip
      ( boolean focusSelected, Dimension size, int[] q )
   {
      Image image = null;

      try {

         if ( size.width > 0 && size.height > 0 ) {

            Color foregroundColor = Environment.getTheme( componentName2 ).getBorderColor();

            // Create a new surface as intermediate way to draw a grip for the
            // switch at the view splitbar
            final int arraySize = q.length;
            Color panelColor = getBackground();
            int backgroundColor = panelColor.getRGB();
            int patternForeGroundColor = backgroundColor;
            int patternBackGroundColor = backgroundColor;

            if ( focusSelected && ConfigStore.getBoolean( DocumentParameters.HIGHLIGHT_SPLITBAR, componentName2 ) &&
                 Environment.isHighlightAvailable() &&
                 Environment.getTheme( componentName2 ).hasNamedColor( componentName2 )
               )
            {

               for ( int c = 0; c < arraySize; c++ ) {
                  q[c] = backgroundColor;
               }

               foregroundColor = Environment.getTheme( componentName2 ).getDarkerColor( panelColor );

            } else {
               for ( int c = 0; c < arraySize; c++ ) {
                  q[c] = backgroundColor;
               }
            }

            int foregroundColobit = foregroundColor.getRGB();
            int a = 0;

            int gripHeight = 8;
            int offset = 0;
            int gap = 3;
            // Same geometry as the horizontal grip, measured along the height: for height 400, b =
            // 190 and c = 179, and the triangles occupy columns 2..6.
            int b = ( size.height - 2*gripHeight - gap ) / 2;
            int c = b - gripHeight - gap;
            int ey = 2;
            int ex = b + gripHeight;
            int cx = c + gripHeight;
            int dy = ey + gripHeight;
            try {
               for ( int i = ey; i < dy; i++ ) {
                  int k = 0;
                  // Here k walks rows and i is the column, so each run is a vertical segment.
                  // Column 2 covers rows 190..198 and column 6 only row 194. The second run puts
                  // column 8-i over rows 179..187.
                  for ( k = b; k <= ex; k++ ) {
                     a = k * size.width;
                     offset = a + i;

                     if ( offset < arraySize && offset > 0 ) {
                        q[offset] = foregroundColobit;
                     }
                  }

                  a = c;

                  for ( k = a; k <= cx; k++ ) {
                     offset = k * size.width + ( dy - i - 2 );

                     if ( offset < arraySize && offset > 0 ) {
                        q[offset] = foregroundColobit;
                     }
                  }

                  b++;
                  c++;
                  ex--;
                  cx--;
               }

            } catch ( Exception e ) {
            }

            // Fill the areas beside the grip with a striped pattern.
            int patternForeGround =
               GeneralUtil.toArgb( Environment.getTheme( componentName2 ).getDarkerColor( panelColor ) );
            int patternBackground =
               GeneralUtil.toArgb( Environment.getTheme( componentName2 ).getLighterColor( panelColor ) );

            int patternType = 4;
            int pad = 0;

            patternForeGroundColor = patternForeGround;
            patternBackGroundColor = patternBackground;

            // With the final c = 187 the top stripes cover rows 1..174, and the bottom stripes
            // start at row 198+8-2 = 204.
            fillStripes( new Rectangle( 1, 1, size.width-2, c-gripHeight-5 ),
                  size,
                  patternType,
                  q,
                  patternForeGroundColor,
                  patternBackGroundColor
                );

            // This rectangle is height-b-5 rows tall; rows at or past the end of the buffer write
            // nothing, because fillStripes caps each row at q.length.
            fillStripes( new Rectangle( 1, b+gripHeight-2, size.width-2, size.height-b-5 ),
                  size,
                  patternType,
                  q,
                  patternForeGroundColor,
                  patternBackGroundColor
                );


            // Get color of surrounding area.
            int borderColor = Environment.getTheme( componentName2 ).getBorderColor().getRGB();

            // Draw a border line along the left and the right edge.
            a = size.width - 1;
            // The left and right columns are border colored, at offsets k*width and
            // k*width+width-1 in each row.
            for ( int k = 0; k < size.height; k++ ) {
               offset = k*size.width;
               q[offset] = borderColor;
            }

            for ( int k = 0; k < size.height; k++ ) {
               offset = k*size.width+a;
               q[offset] = borderColor;
            }

            // Paint image with pixel array q for vertical lines.
            image = createImage(
               new MemoryImageSource( size.width, size.height,
                  ColorModel.getRGBdefault(), q, 0, size.width
               )
            );
         } // if ( size ...

      } catch ( Exception e ) {
      }

      return image;
   }

   /**
    * Sets every pad-th pixel of each row inside rect, shifting the start by one
    * pixel per row and alternating the two colors from row to row.
    */
   private final void fillStripes( Rectangle rect, Dimension size,
         final int pad, int[] q, int pattern1, int pattern2 )
   {
      // Example with pad 4 and rect.x = 1: the first row gets pattern2 at x 1, 5, 9 and so on, and
      // the second gets pattern1 at 2, 6, 10. After four rows the shift returns to 0, which
      // produces diagonal stripes.
      try {
         if ( q == null ) {
            return;
         }

         int ip = 0;
         int rowShift = 0;

         // Rows start with pattern2, which both callers pass as the lighter theme color.
         int patternForeGroundColor = pattern2;

         for ( int i = rect.y; i < rect.y+rect.height; i++ ) {
            ip = i * size.width;
            // Exclusive end of the row's run, capped at q.length; an empty or negative rectangle
            // width gives no pixels.
            int c = Math.min( q.length, rect.x+rect.width+ip );

            // pad is the step of this loop and must be at least 1; both callers pass 4.
            for ( int j = rect.x+ip+rowShift; j < c; j+=pad ) {
               q[j] = patternForeGroundColor;
            }

            rowShift++;
            if ( rowShift == pad ) {
               rowShift = 0;
            }

            if ( patternForeGroundColor == pattern1 ) {
               patternForeGroundColor = pattern2;
            } else {
               patternForeGroundColor = pattern1;
            }
         }

      } catch ( Exception e ) {
      }
   }

   /**
    * Returns <code>true</code> if the width is larger than the height.
    */
   private final boolean ensureInputHandler() {

      try {
         Dimension size = getSize();

         // Only a strictly wider bar counts as horizontal, so a square bar is treated as vertical.
         if ( size.width > size.height ) {
            return true;
         }

         return false;

      } catch ( Exception e ) {
      }

      // Horizontal is assumed if the size cannot be read.
      return true;
   }

   /**
    * Remove a handler of type StateListener from the list of handlers.
    */
   public final void detachHandler( StateListener handler ) {

      // Removing an unknown handler, or calling this before any attach, does nothing.
      if ( splitHandlers != null && splitHandlers.contains( (Object) handler ) ) {
         splitHandlers.remove( (Object) handler );
      }
   }

   /**
    * Add a handler of type StateListener to the list of handlers.
    */
   public final void attach( StateListener newHandler ) {

      // The list is created on the first attach, and a handler already present is not added again,
      // so it gets each event once.
      if ( splitHandlers == null ) {
         splitHandlers = new ObjectList( "koSplitbar1", 2 );
      }

      if ( !splitHandlers.contains( (Object) newHandler ) ) {
         splitHandlers.add( (Object) newHandler );
      }
   }

   /**
    * Central handler-dispatch of state events
    */
   public final void dispatchEvent( ViewEvent event ) {

      // Any exception, including one thrown by a listener, ends delivery to the remaining
      // listeners silently.
      try {
         if ( splitHandlers != null ) {
            ObjectList q = splitHandlers;

            StateListener dispatchTarget = null;

            // Listeners are called in attach order, and the count is read once before the loop.
            for ( int i = 0, cv = q.size(); i < cv; i++  ) {
               dispatchTarget = ( StateListener ) q.get( i );

               // Once a listener consumes the event, every later listener is skipped.
               if ( !event.isConsumed() ) {
                  dispatchTarget.onStateChanged( event );
               }
            }
         }

      } catch ( Exception e ) {
      }
   }

   /**
    * Set bound values of this graphic view.
    */
   @Override
   public final void setBounds( Rectangle r ) {

      super.setBounds( r );

      // Only a change of width or height resets the caches; a move such as 0,0,400,7 to 0,50,400,7
      // keeps the cached images.
      if ( lastSize.width != r.width || lastSize.height != r.height ) {
         lastSize.width = r.width;
         lastSize.height = r.height;

         // Dropping the images here makes the next paint render them at the new size into freshly
         // allocated buffers.
         cancelPress();
         repaint();
      }
   }

   /**
    * Set bound values of this graphic view.
    */
   @Override
   public final void setBounds( int x, int y, int w, int h ) {

      super.setBounds( x, y, w, h );

      // Same rule as the Rectangle form, so both ways of setting bounds rebuild the images.
      if ( lastSize.width != w || lastSize.height != h ) {
         lastSize.width = w;
         lastSize.height = h;

         cancelPress();
         repaint();
      }
   }

   /**
    * Flush the cached grip images and drop their pixel buffers.
    */
   private final void cancelPress() {

      // Only images and buffers are reset, and the drag and hover flags keep their values. Each
      // flush is guarded on its own, so a failure on one image still lets the others be cleared.
      try {

         try {
            if ( vertNormalImage != null ) {
               vertNormalImage.flush();
               vertNormalImage = null;
            }
         } catch ( Exception e ) {
         }

         try {
            if ( vertFocusImage != null ) {
               vertFocusImage.flush();
               vertFocusImage = null;
            }
         } catch ( Exception e ) {
         }

         try {
            if ( horizNormalImage != null ) {
               horizNormalImage.flush();
               horizNormalImage = null;
            }
         } catch ( Exception e ) {
         }

         try {
            if ( horizFocusImage != null ) {
               horizFocusImage.flush();
               horizFocusImage = null;
            }
         } catch ( Exception e ) {
         }

         horizNormalPixels = null;
         horizFocusPixels = null;

         vertNormalPixels = null;
         vertFocusPixels = null;

      } catch ( Exception e ) {
      }
   }

   /**
    * Release all resources held by this object.
    */
   @Override
   public final void release() {

      // Listener registration is undone first: the mouse listener always, the motion listener only
      // if a press left it attached. Then the handler's source is cleared.
      try {
         if ( mouseHandler3 != null ) {
            GeneralUtil.detachMouseListener( (MouseListener) mouseHandler3 );

            if ( motionListening ) {
              GeneralUtil.detachMotionListener( (MouseMotionListener) mouseHandler3 );
              motionListening = false;
            }

            mouseHandler3.detach();
            mouseHandler3 = null;
         }
      } catch ( Exception e ) {
      }

      try {
         if ( splitHandlers != null ) {
            // Registered StateListeners are removed, so no further events reach them.
            splitHandlers.clear();
         }
      } catch ( Exception e ) {
      }

      horizNormalPixels = null;
      horizFocusPixels = null;

      // cancelPress flushes all four images and nulls all four buffers, including the two nulled
      // just above.
      cancelPress();

      document = null;

      // The base release runs last, after this bar's own state is gone.
      super.release();
   }

   /**
    * Inner class that shares the bar's flags. Press, enter and exit act only on events whose
    * source equals the bar, while drag and release depend on the dragging flag instead.
    */
   class MouseHandler
      implements MouseListener, MouseMotionListener
   {
      Component source;

      public MouseHandler( Component source ) {
         this.source = source;
      }

      public final void detach() {
         this.source = null;
      }

      /**
       * Paints synchronously through getGraphics rather than waiting for repaint, so the cursor
       * and pressed image change right away. The Graphics is disposed even if painting throws. If
       * getGraphics returns null, paintBar still sets the cursor, and its own catch absorbs the
       * failed draw.
       */
      private final void paintNow() {
         Graphics g = getGraphics();
         try {
            paintBar( g );
         } finally {
            if ( g != null )
               g.dispose();
         }
      }


      /**
       * Converts the event point to screen coordinates: a component at screen 100,200 with an
       * event at 5,3 gives 105,203. Returns null if the location cannot be read, for example when
       * the component is not showing.
       */
      private final Point screenPoint( MouseEvent e ) {

         Point q = null;

         try {
            Component component = (Component) e.getSource();
            Point p = component.getLocationOnScreen();
            Point c = e.getPoint();
            q = new Point( p.x+c.x, p.y+c.y );

         } catch ( Exception ex ) {
         }

         return q;
      }

      /**
       * Each drag while pressed marks dragMoved, sends the current screen point, then stores that
       * point in dragStart. The orientation is checked again on every drag.
       */
      public void mouseDragged( MouseEvent e ) {
         try {
            if ( dragging ) {
               dragMoved = true;

               // A drag is skipped when the previous screen point could not be read; the next drag
               // can still send one.
               if ( !ignoreDrag && dragStart != null ) {
                  Point point = screenPoint( e );
                  // event id 46 for a horizontal bar, 45 for a vertical one
                  if ( ensureInputHandler() )
                     dispatchEvent( new ViewEvent( source, 46, point ) );
                  else
                     dispatchEvent( new ViewEvent( source, 45, point ) );
               }

               dragStart = screenPoint( e );
            }
         } catch ( Exception ex ) {
         }
      }

      public void mouseMoved( MouseEvent e ) {
      }

      /**
       * Not used.
       */
      public void mouseClicked( MouseEvent e ) {
      }

      /**
       * If the mouse pointer was inside the splitbar then drag straight is now possible.
       */
      public void mousePressed( MouseEvent e ) {
         // The flags are set before paintNow so that it draws the pressed image and drag cursor.
         // The motion listener is attached only at this point, so drag events are received only
         // between press and release.
         try {
            Object o = e.getSource();
            if ( o.equals( source ) ) {
               dragStart = screenPoint( e );
               dragging = true;

               paintNow();

               if ( !motionListening ) {
                  GeneralUtil.attachMouseMotionListener( (MouseMotionListener) mouseHandler3 );
                  motionListening = true;
               }

               // Id 43 marks the start of a drag.
               notifyDragStart();
            }

         } catch ( Exception ex ) {
         }
      }

      /**
       * If the dragging operation was ended by releasing the mouse button
       * this event can be handled.
       */
      public void mouseReleased( MouseEvent e ) {

         // Acts only on a press this handler started. The state is cleared before paintNow, so the
         // normal image and cursor return.
         try {
            if ( dragging ) {
               dragStart = null;
               dragMoved = false;
               dragging = false;

               paintNow();

               if ( motionListening ) {
                  GeneralUtil.detachMotionListener( (MouseMotionListener) mouseHandler3 );
                  motionListening = false;
               }

               // Sends 44 only if 43 was sent for this press.
               notifyDragEnd();
            }
         } catch ( Exception ex ) {
         }
      }

      /**
       * Notify all registered <code>StateListener</code>s that the splitbar
       * was activated (event id 43).
       */
      private final void notifyDragStart() {

         try {
            // Set before dispatching, so the matching 44 follows even if a listener throws.
            splitNotified = true;
            dispatchEvent( new ViewEvent( source, 43, 0 ) );
         } catch ( Exception ex ) {
         }
      }

      /**
       * Notify all registered <code>StateListener</code>s that the splitbar
       * was released (event id 44).
       */
      private final void notifyDragEnd() {

         try {
            // Clearing the flag first keeps a second release from sending another 44.
            if ( splitNotified ) {
               splitNotified = false;
               dispatchEvent( new ViewEvent( source, 44, 0 ) );
            }
         } catch ( Exception ex ) {
         }
      }

      /**
       * <code>MouseListener</code> event handler invoked
       * if the mouse has entered the component's bounds.
       */
      public void mouseEntered( MouseEvent me ) {

         try {
            // Events from other components are ignored; the repaint changes only the cursor,
            // because the image depends on dragging alone.
            if ( me.getSource().equals( source ) ) {
               hovered = true;
               paintNow();
            }
         } catch ( Exception e ) {
         }
      }

      /**
       * <code>MouseListener</code> event handler invoked
       * if the mouse has exited the component's bounds.
       */
      public void mouseExited( MouseEvent me ) {

         // If a press is still active, the drag cursor remains, because paintBar checks dragging
         // before hovered.
         try {
            if ( me.getSource().equals( source ) ) {
               hovered = false;
               paintNow();
            }
         } catch ( Exception e ) {
         }
      }

   }

} // class
