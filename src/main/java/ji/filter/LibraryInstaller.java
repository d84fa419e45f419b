package ji.filter;

import app.document.DocumentViewer;
import ji.v1event.CompletionListener;

/**
 * A filter that installs the libraries it needs before its first use.
 */
public interface LibraryInstaller
{
  /** Returns whether the libraries are available. */
  public boolean installLibraries(CompletionListener listener, DocumentViewer parent);
}
