package ji.filter;

import app.document.DocumentItem;
import app.document.ItemWriter;

/**
 * A filter whose document holds items (such as attachments) that can be listed and written out
 * (ItemWriter.writeTo).
 */
public interface DocumentItemFilter extends ItemWriter
{
  public DocumentItem[] getAttachments() throws Exception;

  /** Whether the document, once rendered, can provide its items. */
  public boolean hasAttachments();

  public boolean isDone();

  public String getBodyContent();
}
