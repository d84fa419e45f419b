/*
 * An AWT `Polygon` that can also be built from a rectangle and extended with `LongPoint`,
 * `LongRectangle` or another polygon's points. Long coordinates are cast to int as they are added.
 * The coordinate getters return the backing arrays themselves, while `getPoint` and `getPoints`
 * return new `LongPoint` objects.
 */
package app.awt;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import app.util.GeneralUtil;

public class ShapePolygon extends java.awt.Polygon {
   public ShapePolygon() {

   }

   public ShapePolygon(
         int[] _xs
         , int[] _ys
         , int _npoints) {
      super(_xs, _ys, _npoints);
   }

   public ShapePolygon(
         Polygon pgn) {
      super(pgn.xpoints, pgn.ypoints, pgn.npoints);
   }

   /**
    * Adds the corners in the order top-left, top-right, bottom-right, bottom-left, with y growing
    * downward.
    */
   public ShapePolygon(
         Rectangle rc) {
      super.addPoint(rc.x, rc.y);
      super.addPoint(rc.x + rc.width, rc.y);
      super.addPoint(rc.x + rc.width, rc.y + rc.height);
      super.addPoint(rc.x, rc.y + rc.height);
   }

   public final ShapePolygon copy() {
      return new ShapePolygon(this.xpoints, this.ypoints, this.npoints);
   }

   public final void addPoint(
         LongPoint pt) {
      super.addPoint((int) pt.x, (int) pt.y);
   }

   public final void addPoint(
         Point pt) {
      super.addPoint(pt.x, pt.y);
   }

   /**
    * Appends the other polygon's points in order after this polygon's existing points.
    */
   public final void addPolygon(
         ShapePolygon polygon) {
      int ni;
      int nn = polygon.size();
      LongPoint pt;
      for (ni = 0; ni < nn; ni++) {
         pt = polygon.getPoint(ni);
         super.addPoint((int) pt.x, (int) pt.y);
      }
   }

   /**
    * Adds four corners in the same order as the `Rectangle` constructor, with long sums cast to
    * int.
    */
   public final void addRectangle(
         LongRectangle rc) {
      super.addPoint((int) rc.x, (int) rc.y);
      super.addPoint((int) (rc.x + rc.width), (int) rc.y);
      super.addPoint((int) (rc.x + rc.width), (int) (rc.y + rc.height));
      super.addPoint((int) rc.x, (int) (rc.y + rc.height));
   }

   public final int size() {
      return this.npoints;
   }

   /**
    * The array can be longer than `size()`, and only the first `size()` entries are vertices. The
    * same holds for `getYs`.
    */
   public final int[] getXs() {
      return this.xpoints;
   }

   public final int[] getYs() {
      return this.ypoints;
   }

   public final LongPoint getPoint(
         int ni) {
      return new LongPoint(this.xpoints[ni], this.ypoints[ni]);
   }

   /**
    * Builds one `LongPoint` per vertex from the first `npoints` array entries.
    */
   public final LongPoint[] getPoints() {
      int ni;
      int nn = this.npoints;
      LongPoint[] pts = new LongPoint[nn];

      for (ni = 0; ni < nn; ni ++)
         pts[ni] = new LongPoint(this.xpoints[ni], this.ypoints[ni]);

      return pts;
   }

   /**
    * Wraps the result of `pointsString` in "Polygon(...)". Any exception leaves just the prefix
    * built so far.
    */
   @Override
   public String toString() {
      String str = "Polygon";

      try {
         str += "(";
         str += this.pointsString();
         str += ")";
      } catch (Exception ex) {
      }

      return str;
   }

   /**
    * Builds text such as "(1,2), (3,4)" from the vertices, then returns the decimal string of
    * `GeneralUtil.computeHash` over that text rather than the text itself.
    */
   public String pointsString() {
      String str = "";

      try {
         for (int i = 0; i < this.npoints; i++) {
            if (i > 0) {
               str += ", ";
            }
            str += "(" + this.xpoints[i]
                   + "," + this.ypoints[i]
                   + ")";
         }
      } catch (Exception ex) {
      }

      return String.valueOf(GeneralUtil.computeHash(str));
   }

}
