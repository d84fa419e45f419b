package ji.filter;

import app.document.DocumentViewer;
import app.image.PageImage;
import ji.filter.search.SearchCallback;
import ji.filter.search.SearchNode;

/**
 * A filter that can search the text of its document.
 */
public interface SearchProvider
{
  public void runSearch(SearchNode node, DocumentViewer parent, SearchCallback callback, PageImage image, String fileName, int page) throws Exception;

  public boolean isSearchable();
}
