package app.awt;

import java.awt.Point;

/**
 * Point with long coordinates in public, mutable fields.
 */
public class LongPoint {
   /* Constructor Properties */
   /**
    Constructor Property - The x coordinate.
    */
   public long x;
   /**
    Constructor Property - The y coordinate.
    */
   public long y;

   /**
    Creates a new instance of Point with the x and y coordinate set to {0,0}.
    */
   public LongPoint() {
      this.x = 0;
      this.y = 0;
   }

   /**
    Creates a new instance of jiPoint with the x and y coordinate passed.
    */
   public LongPoint(
         long argX
         , long argY) {
      this.x = argX;
      this.y = argY;
   }

   /**
    Creates a new instance of jiPoint with the x and y coordinate passed.
    */
   public LongPoint(
         Point pt) {
      this.x = pt.x;
      this.y = pt.y;
   }

   /**
    * The cast keeps only the low 32 bits, so coordinates outside the int range wrap.
    */
   public final Point toPoint() {
      return new Point((int) this.x, (int) this.y);
   }

   @Override
   public String toString() {
      return "jiPoint [x=" + this.x
             + ",y=" + this.y
             + "]";
   }

   /**
    * Also equal to a Point with the same coordinates. Point.equals never returns true for a
    * LongPoint, so the relation holds one way only.
    */
   @Override
   public boolean equals(Object obj) {
      if (obj instanceof LongPoint) {
         LongPoint pt = (LongPoint) obj;
         if (pt.x == this.x && pt.y == this.y) {
            return true;
         } else {
            return false;
         }
      } else if (obj instanceof Point) {
         Point pt = (Point) obj;
         if (pt.x == this.x && pt.y == this.y) {
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Computed as Point does, so that a LongPoint and an equal Point share a hash code.
    */
   @Override
   public int hashCode() {
      long bits = Double.doubleToLongBits(this.x);
      bits ^= Double.doubleToLongBits(this.y) * 31;
      return (((int) bits) ^ ((int) (bits >> 32)));
   }

}
