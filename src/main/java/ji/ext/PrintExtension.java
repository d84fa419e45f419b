package ji.ext;

import app.document.DocumentViewer;
import ji.fileio.CacheDirectory;

/**
 * A print accelerator that an ExtensionHost loads for a document: its state flags, the cache it
 * spools through, its data path and the load itself.
 */
public abstract class PrintExtension
  {
    public abstract void setActive(boolean active);

    public abstract boolean isActive();

    public abstract void setReady(boolean ready);

    public abstract boolean isReady();

    public abstract void setSource(CacheDirectory source);

    public abstract boolean hasSource();

    public abstract CacheDirectory getSource();

    public abstract void setDataPath(String dataPath, String iff);

    public abstract String getDataPath(String iff);

    /**
     * Loads the extension for the viewer of the document iff.
     */
    public abstract void load(DocumentViewer viewer, String iff, Object[] state) throws Exception;
  }
