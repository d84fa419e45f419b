/*
 * Measures and draws a decorative border around an AWT component in one of eight styles: flat,
 * single or double outline, upper-left highlight or shadow, a raised bevel, and two thick
 * drop-shadow styles. Style and thickness together set the insets, which updateInsets recomputes
 * whenever either changes. They also set the interior rectangle, which is derived from the
 * component size and the drawing offset. paintStyledBorder resolves colors, taking unset ones from
 * the theme chosen by the component's parent id, then draws lines for the current style. The
 * painting and measuring methods swallow exceptions, so a failure leaves drawing unfinished rather
 * than propagating.
 */
package app.graphic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import app.util.Environment;
import app.util.GeneralUtil;

public class StyledBorder {
  /**
   * Defaults to RAISED, so the constructor's updateInsets call starts the insets at 2 on every
   * side.
   */
  private int style = RAISED;
  // insets
  private Insets insets = new Insets(0, 0, 0, 0);
  private Color highlight;
  private Color shadow;
  /**
   * These flags affect only the RAISED bevel. notchTop and notchBottom add or extend single corner
   * pixels, while narrowLeft and narrowRight start or end some lines one pixel differently.
   */
  private boolean notchTop = false;
  private boolean notchBottom = false;
  private boolean narrowLeft = false;
  private boolean narrowRight = false;
  /**
   * Width of the shadow strips for THICK and THICK_CENTERED, and part of their insets and interior
   * sizes.
   */
  private int thickness = 3;
  /**
   * Shifts every drawn line and every interior rectangle, but is not added to the insets.
   */
  private int offsetX = 0;
  private int offsetY = 0;
  /**
   * Style used by the previous paintStyledBorder call. It starts at -1 so the first FLAT paint
   * always clears the frame.
   */
  private int lastStyle = -1;
  /**
   * Null means the outline styles use the resolved highlight color.
   */
  private Color outlineColor = null;
  
  /**
   * The constants run 0 to 7, matching the range setStyle accepts. The private ones can only be
   * chosen by passing their raw value.
   */
  public final static int FLAT = 0;
  private final static int HILITE_UL = 1;
  private final static int SHADOW_UL = 2;
  public final static int RAISED = 3;
  public final static int THICK = 4;
  public final static int THICK_CENTERED = 5;
  private final static int SINGLE_OUTLINE = 6;
  public final static int DOUBLE_OUTLINE = 7;
  
  public StyledBorder() {
    updateInsets();
  }
  public final void setOutlineColor(Color color) {
    outlineColor = color;
  }

  /**
   * updateInsets calls this too, so values set here last only until the next style or thickness
   * change.
   */
  public final void setInsets(int top, int left, int bottom, int right) {
    insets.top = top;
    insets.left = left;
    insets.bottom = bottom;
    insets.right = right;
  }

  public final Insets getInsets() {
    return insets;
  }
  
  /**
   * Values outside 0..7 are ignored and leave both style and insets unchanged.
   */
  public final void setStyle(int newStyle) {
    if (newStyle >= 0 && newStyle <= 7) {
      style = newStyle;
      updateInsets();
    }
  }
  
  public final int getStyle() {
    return style;
  }
  
  public final void setOffset(int x,int y) {
    offsetX = x;
    offsetY = y;
  }
  
  /**
   * Returns the area inside the border for the current style. For RAISED on a 100x40 component at
   * offset 0 this is (2, 2, 96, 36), just inside the two-pixel bevel. If reading the size fails,
   * the 10x10 rectangle at the origin is returned instead.
   */
  public final Rectangle getInteriorRect(Component component) {
    Rectangle rect = new Rectangle(10,10);
    try {
      Dimension size = component.getSize();
      
      if (style == RAISED) {
        rect = new Rectangle(offsetX+2,offsetY+2,size.width-4,size.height-4);
      }
      else if (style == THICK) {
        rect = new Rectangle(1+offsetX,1+offsetY,size.width-2-thickness,size.height-2-thickness);
      }
      else if (style == THICK_CENTERED) {
        rect = new Rectangle(1+offsetX+(thickness/2),1+offsetY+(thickness/2),size.width-2-thickness,size.height-2-thickness);
      }
      else if (style == FLAT) {
        rect = new Rectangle(offsetX,offsetY,size.width,size.height);
      }
      else {
        rect = new Rectangle(1+offsetX,1+offsetY,size.width-2,size.height-2);
      }
    }
    catch (Exception ex) {
      
    } 
    return rect;
  }

  /**
   * Same geometry as getInteriorRect, but any failure yields an empty rectangle at the origin.
   */
  public final Rectangle getInteriorBounds(Component component) {
    try {
      Dimension size = component.getSize();
      if (style== RAISED) {
        return new Rectangle(offsetX+2,offsetY+2,size.width-4,size.height-4);
      }
      else if (style == THICK) {
        return new Rectangle(1+offsetX,1+offsetY,size.width-2-thickness,size.height-2-thickness);
      }
      else if (style == THICK_CENTERED) {
        return new Rectangle(1+offsetX+(thickness/2),1+offsetY+(thickness/2),size.width-2-thickness,size.height-2-thickness);
      }
      else if (style == FLAT) {
        return new Rectangle(offsetX,offsetY,size.width,size.height);
      }
      return new Rectangle(1+offsetX,1+offsetY,size.width-2,size.height-2);
      
    }
    catch (Exception ex) {
    }
    return new Rectangle(0,0,0,0);
  }
  /**
   * Fills only the interior for the current style with the component background, then restores the
   * caller's color. For THICK the right and bottom strips are left unpainted.
   */
  public final void fillBackground(Component component,Graphics g) {
    if (g == null) {
      return;
    }
    try {
      // save old color
      java.awt.Color drawingColor = g.getColor();
      g.setColor(component.getBackground());
      // paint background
      Dimension size = component.getSize();
      if (style== RAISED) {
        g.fillRect(offsetX+2,offsetY+2,size.width-4,size.height-4);
      }
      else if (style == THICK) {
        g.fillRect(1+offsetX,1+offsetY,size.width-2-thickness,size.height-2-thickness);
      }
      else if (style == THICK_CENTERED) {
        g.fillRect(1+offsetX+(thickness/2),1+offsetY+(thickness/2),size.width-2-thickness,size.height-2-thickness);
      }
      else if (style == FLAT) {
        g.fillRect(offsetX,offsetY,size.width,size.height);
      }
      else {
        g.fillRect(1+offsetX,1+offsetY,size.width-2,size.height-2);
      }

      // restore old color
      g.setColor(drawingColor);
    }
    catch (Exception ex) {
        
    }
 }
  
  /**
   * Unlike fillBackground, this fills the whole component area from the offset regardless of
   * style. A null Graphics fails inside the try and paints nothing.
   */
  public final void fillInterior(Component component,Graphics g) {
    try {
      // save old color
      java.awt.Color drawingColor = g.getColor();
      g.setColor(component.getBackground());
      // paint background
      Dimension size = component.getSize();
      g.fillRect(offsetX,offsetY,size.width,size.height);
      // restore old color
      g.setColor(drawingColor);
    }
    catch (Exception ex) {
        
    }
  }

  public final void paintComponentFrame(Component component,Graphics g) {
    try {
      paintFrame(component.getSize(),component.getBackground(),g);
    } 
    catch (Exception ex) {
    } 
  }
  
  /**
   * Erases the border band by painting four background strips along the edges. They are thickness
   * wide for the thick styles and 2 otherwise. The extra pixel on some strips covers the last row
   * or column, because width and height are one less than the size.
   */
  public final void paintFrame(Dimension size,Color bg,Graphics g) {
    try {
      int width = size.width-1;
      int height = size.height-1;
      int borderWidth = (style == THICK || style == THICK_CENTERED) ? thickness : 2;

      if (g != null) {
        g.setColor(bg);
        g.fillRect(offsetX,offsetY,width,borderWidth);
        g.fillRect(offsetX,offsetY,borderWidth+1,height);
        g.fillRect(offsetX+width-borderWidth,offsetY,borderWidth+1,height+1);
        g.fillRect(offsetX,offsetY+height-borderWidth,width,borderWidth+1);
      }
    }
    catch (Exception ex) {
    }
  }
  
  public final Color getHighlight() {
    return highlight;
  }
  public final void setHighlight(Color color) {
    highlight = color;
  }
  
  public final Color getShadow() {
    return shadow;
  }
  
  public final void setShadow(Color color) {
    shadow = color;
  }

  /**
   * The parent id is passed through so the theme lookup in paintStyledBorder matches the
   * component's container.
   */
  public final void paintBorder(Component component,Graphics g) {
    try {
      String id = GeneralUtil.getParentId(component);
      paintStyledBorder(id,component.getSize(),component.getBackground(),g);
    } 
    catch (Exception ex) {
    }
  }

  /**
   * Width and height are one less than the size because drawRect and drawLine include their end
   * pixel, so a line at offsetX+width lands on the last column.
   */
  public final void paintStyledBorder(String id,Dimension size, Color bg, Graphics g) {
    try {
      int width = size.width-1;
      int height = size.height-1;
      // Locals copy the fields so theme fallbacks apply to this paint only and never overwrite the
      // configured colors.
      Color highlight = this.highlight;// override if necessary
      Color rHighlight = null;// reflected highlight
      Color outlineColor = this.outlineColor;
      Color shadow = this.shadow;

      // The reflected highlight is used only by the thick styles. It is the theme's overlay color
      // when the theme highlight is used, or a dimmed version of an explicitly set highlight.
      if (highlight == null) {
        // grab from environment
        highlight = Environment.getTheme(id).getHighlightColor();
        rHighlight = Environment.getTheme(id).getOverlayColor();
      }
      else {
        rHighlight = Environment.getTheme(id).getDimmedColor(highlight);
      }
      if (outlineColor == null) {
        outlineColor = highlight;
      }
      if (shadow == null) {
        shadow = Environment.getTheme(id).getShadowColor();
      }

      switch (style) {
      case FLAT:
        // A flat border is cleared only when the style changed since the last paint, which erases
        // the previous style's lines once.
        if (lastStyle != style) {
          paintFrame(size,bg,g);
        }
        break;
      case DOUBLE_OUTLINE:
        g.setColor(outlineColor);
        // outer rect
        g.drawRect(offsetX,offsetY,width,height);
        // inner rect
        g.drawRect(offsetX+1,offsetY+1,width-2,height-2);
        break;
      case SINGLE_OUTLINE:
        g.setColor(outlineColor);
        g.drawRect(offsetX,offsetY,width,height);
        break;
      // The top and left lines stop one pixel short, so the shadow-colored right and bottom lines
      // own both shared corners.
      case HILITE_UL:
        g.setColor(highlight);
          // Top row (upper rect)
          g.drawLine(offsetX,offsetY,offsetX+width-1, offsetY);
          // left column (upper rect)
          g.drawLine(offsetX,offsetY,offsetX, offsetY+height-1);

          g.setColor(shadow);
          // right column (lower rect)
          g.drawLine(offsetX+width,offsetY,offsetX+width, offsetY+height);
          // bottom row (lower rect)
          g.drawLine(offsetX,offsetY+height,offsetX+width, offsetY+height);
          break;
        // The same geometry as HILITE_UL with the two colors swapped, giving the opposite light
        // direction.
        case SHADOW_UL:
          g.setColor(shadow);
          // Top row (upper rect)
          g.drawLine(offsetX,offsetY,offsetX+width-1, offsetY);
            // left column (upper rect)
          g.drawLine(offsetX,offsetY,offsetX, offsetY+height-1);
          g.setColor(highlight);
            // right column (lower rect)
          g.drawLine(offsetX+width,offsetY,offsetX+width, offsetY+height);
          // bottom row (lower rect)
          g.drawLine(offsetX ,offsetY+height,offsetX+width, offsetY+height);
          break;
        // Two-pixel bevel. On the outer ring, top and left are highlight while right and bottom
        // are shadow. On the inner ring, the second row and column are shadow while the inner
        // right column and second-to-last row are highlight.
        case RAISED:
          // top row
          g.setColor(highlight);
          g.drawLine(offsetX,offsetY,offsetX+width-1, offsetY);
          // top row (2)
          g.setColor(shadow);
          if (narrowLeft) {
            g.drawLine(offsetX-1,offsetY+1,offsetX+width-1, offsetY+1);
          }
          else {
            g.drawLine(offsetX,offsetY+1,offsetX+width-1, offsetY+1);
          }
          if (notchTop) {
            g.drawLine(offsetX+width,offsetY,offsetX+width, offsetY);
          }
          // top row (0)
          if (narrowRight) {
            g.setColor(highlight);
            g.drawLine(offsetX,offsetY,offsetX+width, offsetY);
          }
          // upper left
          g.setColor(highlight);
          if (narrowLeft) {
            g.drawLine(offsetX,offsetY+2,offsetX, offsetY+height-1);
          }
          else {
            g.drawLine(offsetX,offsetY+1,offsetX, offsetY+height-1);
          }
          g.setColor(shadow);
          if (notchBottom) {
            g.drawLine(offsetX+1,offsetY+1,offsetX+1, offsetY+height);
          }
          if (notchTop) {
            g.drawLine(offsetX+1,offsetY,offsetX+1, offsetY+height-1);
          }
          else {
            g.drawLine(offsetX+1,offsetY+1,offsetX+1, offsetY+height-1);
          }
          // right column (inner)
          g.setColor(highlight);
          if (narrowRight) {
            g.drawLine(offsetX+width-1,offsetY+2,offsetX+width-1, offsetY+height-1);
          }
          else {
            g.drawLine(offsetX+width-1,offsetY+1,offsetX+width-1, offsetY+height-1);
          }

          // right column (upper rect)
          g.setColor(shadow);
          g.drawLine(offsetX+width,offsetY+1,offsetX+width, offsetY+height-1);

          // bottom row (lower rect)
          g.setColor(shadow);
          if(narrowLeft) {
            g.drawLine(offsetX,offsetY+height,offsetX+width, offsetY+height);
          }
          else {
            g.drawLine(offsetX+1, offsetY+height,offsetX+width, offsetY+height);
          }
          if (notchBottom) {
            g.setColor(highlight);
            g.drawLine(offsetX+width-1, offsetY+height,offsetX+width-1, offsetY+height);
          }
          // bottom row (2)
          g.setColor(highlight);
          if (narrowRight) {
            g.drawLine(offsetX+1,offsetY+height-1,offsetX+width, offsetY+height-1);
          }
          else if (notchBottom) {
            g.drawLine(offsetX+2,offsetY+height-1,offsetX+width-1, offsetY+height-1);
          }
          else {
            g.drawLine(offsetX+1,offsetY+height-1,offsetX+width-1, offsetY+height-1);
          }
          if (notchBottom) {
            g.drawLine(offsetX,offsetY+height,offsetX, offsetY+height);
          }
          break;
        // With thickness 3 on a 100x50 component, the outline spans x 0..96 and y 0..46. The right
        // strip covers x 97..99 from y 3 down, and the bottom strip covers y 47..49 from x 3 to
        // 98, giving a drop shadow offset by the thickness.
        case THICK:
          // outline
          g.setColor(highlight);
          g.drawRect(offsetX,offsetY,width - thickness, height - thickness);
          // right column (lower rect)
          g.setColor(rHighlight);
          g.fillRect(offsetX + width - thickness+1, offsetY + thickness ,thickness, height+1-thickness);
          // bottom row (lower rect)
          g.fillRect(offsetX+thickness, offsetY +height - thickness+1, width-thickness, thickness);
          break;
        // Like THICK, but the outline and strips are shifted right and down by thickness/2,
        // matching the larger top and left insets.
        case THICK_CENTERED:
          // outline
          g.setColor(highlight);
          g.drawRect(offsetX+thickness/2,offsetY+thickness/2,width - thickness, height - thickness);
          // right column (lower rect)
          g.setColor(rHighlight);
          g.fillRect(offsetX + width - thickness+1+(thickness/2), offsetY + thickness ,thickness, height+1-(thickness/2));
          // bottom row (lower rect)
          g.fillRect(offsetX + thickness, offsetY +height - thickness+1+(thickness/2), width-thickness, thickness);
          break;
        }
      }
      catch (Throwable ex) {
      }
      // Recorded outside the try, so a failed paint still counts as having drawn this style.
      lastStyle = style;
    }
    
    /**
     * Recomputes the insets at once, since the thick styles include the thickness in them.
     */
    public final void setThickness(int thick) {
      thickness = thick;
      updateInsets();
    }
    
    public final int getThickness() {
      return thickness;
    }
    /**
     * Sets insets from the style alone. THICK puts the thickness only on the bottom and right,
     * where its strips are drawn. With thickness 3, THICK gives (1, 1, 4, 4) and THICK_CENTERED
     * gives (2, 2, 3, 3) as top, left, bottom, right.
     */
    private void updateInsets() {
      // update insets
        switch (style) {
          case SINGLE_OUTLINE:
            setInsets(1,1,1,1);
            break;
          case DOUBLE_OUTLINE:
            setInsets(2,2,2,2);
            break;
          case HILITE_UL:
          case SHADOW_UL:
            setInsets(1,1,1,1);
            break;
          case RAISED:
            setInsets(2,2,2,2);
            break;
          case THICK:
            int thick = getThickness();
            setInsets(1,1,1+thick,1+thick);
            break;
          case THICK_CENTERED:
            thick = getThickness();
            setInsets(1+(thick/2),1+(thick/2),1+(thick/2)+1,1+(thick/2)+1);
            break;
          case FLAT:
            setInsets(0,0,0,0);
            break;
          default:
            break;
        }
    }
  }
