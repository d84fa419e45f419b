package ji.filter;

import app.annotate.AnnotationSet;
import app.document.DocumentViewer;
import app.image.PageImage;

/**
 * A filter whose documents reflow, so the annotations placed on them are fitted again to the
 * new pages.
 */
public interface FormatHandler
{
  /** Fit the annotations to the page images; returns whether any changed. */
  public boolean adjustAnnotations(AnnotationSet annotations, PageImage[] images, String type, String context, boolean isPageView, Object callback, boolean isOnPage, int page);

  /** The action type the filter handles for the document. */
  public int getTypeCode(DocumentViewer viewer, int type);

  /** Whether the filter is in use for the named document. */
  public boolean isAcceptedName(String name);
}
