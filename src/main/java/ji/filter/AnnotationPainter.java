package ji.filter;

import java.awt.Dimension;
import java.awt.Rectangle;

import app.annotate.Annotation;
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
   * whether it changed.
   */
  public static boolean adjust(Annotation annotation, PageImage page, Dimension pageSize, int y, boolean isPageView, boolean migrated)
  {
    throw new UnsupportedOperationException("not written yet");
  }
}
