package ji.filter;

import java.awt.Rectangle;

import app.annotate.Annotation;
import app.image.PageImage;

/**
 * Tells whether an annotation lies on a page.
 */
public class AnnotationMatcher
{
  /**
   * Whether the bounds, grown by width on every side, overlap the page image.
   */
  public static boolean matches(Annotation annotation, PageImage page, Rectangle bounds, int width)
  {
    if (page == null || bounds == null) return false;
    Rectangle grown = new Rectangle(bounds.x - width, bounds.y - width, bounds.width + 2 * width, bounds.height + 2 * width);
    return grown.intersects(new Rectangle(0, 0, page.width, page.height));
  }
}
