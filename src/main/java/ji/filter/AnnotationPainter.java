package ji.filter;

import java.awt.Dimension;
import java.awt.Rectangle;

import app.annotate.Annotation;
import app.awt.LongRectangle;
import app.awt.ShapePolygon;
import app.image.PageImage;

/**
 * Places annotations on the pages of a document that reflows: pages stacked one below the other,
 * an annotation's position counted from the top of the first page.
 */
public class AnnotationPainter
{
  /**
   * Whether the annotation, moved up by yOffset (the top of its page), lies on the page image.
   */
  public static boolean paint(Annotation annotation, PageImage page, Dimension pageSize, int yOffset)
  {
    Rectangle bounds = annotation.getBounds().toRectangle();
    if (bounds == null) return false;
    Rectangle onPage = new Rectangle(bounds.x, bounds.y - yOffset, bounds.width, bounds.height);
    return AnnotationMatcher.matches(annotation, page, onPage, 0);
  }

  /**
   * Fit the annotation, made on a page of pageSize whose top is at y, to the page image; returns
   * whether it changed. Position, size and shape scale by the page image's size over pageSize, so
   * the page's top scales with them and the annotation keeps its place on its page; without a
   * page size nothing scales. One moved from a page that no longer exists (migrated) is then moved
   * inside the page image.
   */
  public static boolean adjust(Annotation annotation, PageImage page, Dimension pageSize, int y, boolean isPageView, boolean migrated)
  {
    if (page == null) return false;
    LongRectangle before = annotation.getBounds();
    double sx = 1.0, sy = 1.0;
    if (pageSize != null && pageSize.width > 0 && pageSize.height > 0 && page.width > 0 && page.height > 0)
    {
      sx = (double) page.width / pageSize.width;
      sy = (double) page.height / pageSize.height;
    }
    long x = Math.round(before.x * sx), top = Math.round(y * sy), ay = Math.round(before.y * sy);
    int w = (int) Math.round(before.width * sx), h = (int) Math.round(before.height * sy);
    if (migrated)
    {
      x = Math.max(0, Math.min(x, page.width - w));
      ay = top + Math.max(0, Math.min(ay - top, page.height - h));
    }
    annotation.translate(x - before.x, ay - before.y);
    ShapePolygon shape = annotation.getShape();
    if (shape != null)
    {
      for (int i = 0; i < shape.npoints; i++)
      {
        shape.xpoints[i] = (int) Math.round(x + (shape.xpoints[i] - x) * sx);
        shape.ypoints[i] = (int) Math.round(ay + (shape.ypoints[i] - ay) * sy);
      }
      shape.invalidate();
    }
    annotation.setSize(w, h);
    return x != before.x || ay != before.y || w != before.width || h != before.height;
  }
}
