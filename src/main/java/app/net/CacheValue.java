package app.net;

import java.util.Vector;

/**
 * What the loader keeps about one download in its cache: the address, the local file, the type
 * and the original file name. Downloads of one page may be attached to its value; committing the
 * value keeps all of them in the cache after the loaders holding them have closed.
 */
public class CacheValue
{
   public final String url;
   public final String path;
   public String mimeType;
   public String extension;
   public String fileName;
   private final Vector attached = new Vector();
   private boolean committed;
   /** The viewer whose loader made the download. */
   String viewer;

   public CacheValue(String url, String path, String mimeType, String extension, String fileName)
   {
      this.url = url;
      this.path = path;
      this.mimeType = mimeType;
      this.extension = extension;
      this.fileName = fileName;
   }

   /**
    * Adds a download to those committed with this one; null is ignored.
    */
   public void attach(CacheValue value)
   {
      if (value != null && value != this && !attached.contains(value))
         attached.addElement(value);
   }

   /**
    * Keeps this download and the attached ones in the cache until the viewer is released.
    */
   public void commit()
   {
      if (committed)
         return;
      committed = true;
      Connection2.keep(this);
      for (int i = 0; i < attached.size(); i++)
         ((CacheValue) attached.elementAt(i)).commit();
   }
}
