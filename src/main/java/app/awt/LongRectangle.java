/*
 * A rectangle whose coordinates are stored as longs. It converts to and from AWT `Rectangle` and
 * `Dimension` by casting to int. Containment tests treat all four edges as inside. Intersection is
 * delegated to `java.awt.Rectangle.intersection` on int copies, while union is computed directly
 * on the long fields.
 */
package app.awt;

import java.awt.Dimension;
import java.awt.Rectangle;

public class LongRectangle {
   /* Constructor Properties */
   /**
    x coordinate of Rectangle
    */
   public long x;
   /**
    y coordinate of Rectangle.Applies to the upper left corner of the
    Rectangle
    */
   public long y;
   /**
    width coordinate of Rectangle
    */
   public long width;
   /**
    height coordinate of Rectangle
    */
   public long height;

   /**
    Creates a new instance of Rectangle with the x, y, width and height set to {0,0,0,0}.
    */
   public LongRectangle() {
      this.x = 0;
      this.y = 0;
      this.width = 0;
      this.height = 0;
   }

   /**
    Creates a new instance of Rectangle with the x, y, width and height passed.
    */
   public LongRectangle(
         long argx
         , long argy
         , long argwidth
         , long argheight) {
      this.x = argx;
      this.y = argy;
      this.width = argwidth;
      this.height = argheight;
   }

   /**
    * Copy constructor. A null source leaves all four fields at their default of 0.
    */
   public LongRectangle(
         LongRectangle source) {
      if (source != null) {
         this.x = source.x;
         this.y = source.y;
         this.width = source.width;
         this.height = source.height;
      }
   }

   /**
    * Widens an AWT rectangle's int fields to long. A null rectangle yields {0,0,0,0}.
    */
   public LongRectangle(
         Rectangle _rect) {
      if (_rect != null) {
         this.x = _rect.x;
         this.y = _rect.y;
         this.width = _rect.width;
         this.height = _rect.height;
      }
   }

   /**
    * Each field is cast to int, so values outside the int range keep only their low 32 bits.
    */
   public final Rectangle toRectangle() {
      return new Rectangle((int) this.x, (int) this.y, (int) this.width, (int) this.height);
   }

   public final Dimension toDimension() {
      return new Dimension((int) this.width, (int) this.height);
   }

   public final boolean contains(
         int ix
         , int iy) {
      // Both edges are inclusive. With x=10 and width=5, ix=15 counts as inside and ix=16 does
      // not.
      if (ix < this.x
          || ix > this.x + this.width
          || iy < this.y
          || iy > this.y + this.height)
         return false;
      return true;
   }

   public final boolean contains(
         long ix
         , long iy) {
      if (ix < this.x
          || ix > this.x + this.width
          || iy < this.y
          || iy > this.y + this.height)
         return false;
      return true;
   }

   /**
    * Tests all four corners of `rect` with the inclusive `contains`, so a rectangle sharing an
    * edge with this one still counts as contained.
    */
   public final boolean containsRect(
         LongRectangle rect) {
      if (contains(rect.x, rect.y)
          && contains(rect.x + rect.width, rect.y)
          && contains(rect.x + rect.width, rect.y + rect.height)
          && contains(rect.x, rect.y + rect.height))
      {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Both rectangles go through int `Rectangle`s, so the result is limited to the int range.
    * Whatever AWT returns for non-overlapping input, including an empty rectangle, is copied back
    * unchanged.
    */
   public final LongRectangle intersect(
         LongRectangle rect) {
      LongRectangle lc =
            new LongRectangle(
            new LongRectangle(this.x, this.y, this.width, this.height).toRectangle().
            intersection(
            rect.toRectangle()));
      return lc;
   }

   public final LongRectangle intersect(
         Rectangle rect) {
      LongRectangle lc =
            new LongRectangle(
            this.toRectangle().intersection(
            rect));
      return lc;
   }

   /**
    * The long arguments are cast to int before intersecting, with the same truncation as
    * `toRectangle`.
    */
   public final LongRectangle intersect(
         long x
         , long y
         , long width
         , long height) {
      LongRectangle lc =
            this.intersect(
            new Rectangle((int) x, (int) y, (int) width, (int) height));
      return lc;
   }

   /**
    * Takes the smaller of the two near corners and the larger of the two far edges. Example:
    * (0,0,10,10) with (5,5,10,10) gives x1=y1=0 and x2=y2=15, so the result is (0,0,15,15). A
    * zero-size rectangle still pulls the bounds out to its corner.
    */
   public final LongRectangle union(
         LongRectangle rect) {
      long x2 = Math.max(this.x + this.width, rect.x + rect.width);
      long y2 = Math.max(this.y + this.height, rect.y + rect.height);
      long x1 = Math.min(this.x, rect.x);
      long y1 = Math.min(this.y, rect.y);
      return new LongRectangle(x1, y1, x2 - x1, y2 - y1);
   }

   @Override
   public String toString() {
      return "jiRectangle [x=" + this.x
             + ",y=" + this.y
             + ",width=" + this.width
             + ",height=" + this.height
             + "]";
   }

   /**
    * Returns an independent copy made through the copy constructor.
    */
   public LongRectangle xcopy() {
      return new LongRectangle(this);
   }

   /**
    * Two rectangles are equal only when all four long fields match, and only `LongRectangle`
    * instances can compare equal.
    */
   @Override
   public boolean equals(Object obj) {
      if (obj == null)
         return false;

      if (!(obj instanceof LongRectangle))
         return false;

      LongRectangle o = (LongRectangle) obj;
      if (o.x == this.x
          && o.y == this.y
          && o.width == this.width
          && o.height == this.height)
         return true;

      return false;
   }

}
