package version.res;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import ji.fileio.CacheDirectory;
import ji.v1event.LoadListener;
import valritor.logging.jiLogManager;
import valritor.util.AnnotationManager;
import valritor.util.Decoder;
import valritor.util.DecoderException;
import valritor.util.LoadStatus;

/**
 * Loads the viewer's resources: files named relative to a base (the code base, the document base
 * or a local folder), or on the class path when no base is given, and the viewer's resource
 * folders in the cache.
 *
 * Resources ending in ".v1" are encoded: their bytes go through Decoder, which decodes nothing, so
 * such a resource never loads and the caller takes its fallback. Images the tree does not hold
 * (icons, images of an encoded set) are blank placeholders, except a brand image opened with a
 * licence key, which stays unloaded.
 */
public class ResourceLoader
{

  private static final String HIDDEN_SUFFIX = ".v1";
  private static final String RESOURCE_FOLDER = "resources";

  /** Bytes fetched by preload, by URL. */
  private static final Hashtable<String, byte[]> preloaded = new Hashtable<String, byte[]>();
  /** URLs preload is still fetching. */
  private static final Hashtable<String, String> pending = new Hashtable<String, String>();

  // ---- bytes and streams

  /**
   * The bytes of the resource name, resolved against base (a URL or a local folder; a name that is
   * a URL itself stands alone), or found on the class path when base is null. Null when the
   * resource cannot be read, and for a ".v1" resource, which Decoder refuses.
   *
   * @param kind what the resource is for, logged only (9 document parameters, 10 locale table).
   * @param mode passed 3 by every caller; it does not change the load.
   * @param owner passed null by every caller.
   * @param listener passed null by every caller.
   * @param status handed to Decoder when it is an AnnotationManager.
   */
  public static byte[] load(int kind, String name, String base, int mode, Object owner, Object listener,
                            String logName, LoadStatus status)
  {
    URL url = null;
    try
    {
      url = locate(base, name);
      if (url == null)
      {
        trace(logName, "Resource " + kind + " not found: " + name);
        return null;
      }
      byte[] data = preloaded.get(url.toString());
      if (data == null)
        data = read(url);
      if (isHidden(name))
        data = decode(data, name, status, logName);
      return data;
    }
    catch (Exception e)
    {
      trace(logName, "Resource " + kind + " not loaded: " + ((url != null) ? url.toString() : name) + ": " + e);
      return null;
    }
  }

  /**
   * Opens the resource name resolved against base, as load does. With a query, the query part of
   * it (what follows '?', or all of it when there is no '?') is added to the URL. Null when the
   * resource cannot be opened or is a ".v1" resource; the failure is logged unless quiet.
   */
  public static InputStream openStream(int kind, String base, String name, String query, String logName,
                                       boolean quiet)
  {
    URL url = null;
    try
    {
      url = locate(base, name);
      if (url == null || isHidden(name))
        return null;
      if (query != null)
        url = addQuery(url, query);
      byte[] data = preloaded.get(url.toString());
      if (data != null)
        return new ByteArrayInputStream(data);
      return url.openStream();
    }
    catch (Exception e)
    {
      if (!quiet)
        jiLogManager.logText(logName, "Resource " + kind + " not opened: " + ((url != null) ? url.toString() : name) + ": " + e);
      return null;
    }
  }

  /**
   * Fetches each URL into memory on a thread of its own, so later loads of it are served from
   * there. isReady tells whether a URL is still being fetched.
   */
  public static void preload(String[] urls)
  {
    if (urls == null)
      return;
    for (int i = 0; i < urls.length; i++)
    {
      if (urls[i] != null)
        pending.put(urls[i], urls[i]);
    }
    final String[] list = urls.clone();
    Thread t = new Thread("ResourcePreload")
    {
      public void run()
      {
        for (int i = 0; i < list.length; i++)
        {
          if (list[i] == null)
            continue;
          try
          {
            URL url = new URL(list[i]);
            preloaded.put(url.toString(), read(url));
          }
          catch (Exception e)
          {
            // Not kept; a later load fetches it again.
          }
          finally
          {
            pending.remove(list[i]);
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  /**
   * False while preload is still fetching name, true otherwise.
   */
  public static boolean isReady(String name)
  {
    return name == null || !pending.containsKey(name);
  }

  /**
   * Forgets the preloaded resources.
   */
  public static void clear()
  {
    preloaded.clear();
  }

  // ---- images

  /**
   * A blank, transparent icon of width by height; the tree holds no icon images.
   *
   * @param id the icon.
   * @param mode the icon's state.
   * @param offset passed 0 by every caller.
   */
  public static Image loadIcon(int id, int mode, int offset, int width, int height, Object owner,
                               Object observer, Object listener, String logName)
  {
    return placeholder(width, height);
  }

  /**
   * The image name: a plain file of that name on the code base of the applet holding owner, or on
   * the class path; else the entry of the encoded set setName, which Decoder refuses. An image
   * that cannot be loaded is a blank placeholder.
   */
  public static Image load(int kind, Object owner, String name, String setName, Object observer,
                           String logName)
  {
    Image image = null;
    byte[] data = fetch(owner, name);
    if (data != null)
      image = toImage(data);
    if (image == null)
    {
      byte[] set = fetch(owner, setName);
      if (set != null)
      {
        try
        {
          Decoder.decode(set, setName, null, logName);
        }
        catch (DecoderException e)
        {
          trace(logName, e.getMessage());
        }
      }
    }
    return (image != null) ? image : placeholder(1, 1);
  }

  /**
   * The brand image name of the encoded set setName, opened with the licence key. Only the set
   * decoded with the key gives it, and Decoder decodes nothing, so the result is null: a plain
   * file of that name does not stand in for it, and the image keeps counting as not loaded.
   */
  public static Image loadImage(int kind, Component component, String name, String setName,
                                LoadListener callback, Object key, String logName, boolean wait)
  {
    byte[] set = fetch(component, setName);
    if (set != null)
    {
      try
      {
        Decoder.decode(set, setName, null, logName);
      }
      catch (DecoderException e)
      {
        trace(logName, e.getMessage());
      }
    }
    return null;
  }

  /**
   * The image in data (GIF, PNG, JPEG or BMP), laid on the background colour when one is given.
   * Null when data holds no image.
   */
  public static Image createImage(Object viewer, Color background, String logName, byte[] data)
  {
    BufferedImage image = toImage(data);
    if (image == null || background == null)
      return image;
    BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = result.createGraphics();
    try
    {
      g.setColor(background);
      g.fillRect(0, 0, image.getWidth(), image.getHeight());
      g.drawImage(image, 0, 0, null);
    }
    finally
    {
      g.dispose();
    }
    return result;
  }

  // ---- resource folders

  /**
   * The local file of the resource name: in the folder path when that is a local folder, else in
   * the viewer's resource folder. Null when neither holds it.
   *
   * @param kind passed 1 by every caller.
   * @param flag passed false by every caller.
   */
  public static String findResource(Object viewer, String logName, String name, String path, int kind,
                                    boolean flag)
  {
    if (name == null)
      return null;
    if (path != null && new File(path).isDirectory())
    {
      File file = new File(path, name);
      if (file.isFile())
        return file.getPath();
    }
    File file = new File(getResourceDir(logName), name);
    return file.isFile() ? file.getPath() : null;
  }

  /**
   * The viewer's resource folder: "resources" in its cache folder, or in the cache root (the
   * temporary folder before any cache is set up) for a name without one.
   */
  public static String getResourceDir(String logName)
  {
    CacheDirectory cache = CacheDirectory.getInstance(logName);
    String folder = (cache != null) ? cache.getPath() : defaultRoot();
    return new File(folder, RESOURCE_FOLDER).getPath();
  }

  /**
   * The resource folder all viewers' resource folders sit in: "resources" in the cache root.
   */
  public static String getResourceRoot(String logName)
  {
    CacheDirectory cache = CacheDirectory.getInstance(logName);
    String folder = (cache != null) ? cache.getRootPath() : defaultRoot();
    return new File(folder, RESOURCE_FOLDER).getPath();
  }

  /**
   * The path of the file name in the sub-folder folder of the viewer's resource folder; the same
   * arguments give the same path. The folder is made; the file is not. Null when the folder cannot
   * be made.
   */
  public static String buildPath(String name, String folder, String logName)
  {
    File dir = (folder != null) ? new File(getResourceDir(logName), folder) : new File(getResourceDir(logName));
    if (!dir.isDirectory() && !dir.mkdirs())
      return null;
    return new File(dir, name).getPath();
  }

  /**
   * Deletes the resource folder of the viewer logName, so its cache folder can be removed.
   */
  public static void release(String logName)
  {
    if (CacheDirectory.getInstance(logName) == null)
      return;
    delete(new File(getResourceDir(logName)));
  }

  // ---- helpers

  private static boolean isHidden(String name)
  {
    return name != null && name.toLowerCase().endsWith(HIDDEN_SUFFIX);
  }

  private static byte[] decode(byte[] data, String name, LoadStatus status, String logName) throws DecoderException
  {
    AnnotationManager manager = (status instanceof AnnotationManager) ? (AnnotationManager) status : null;
    return Decoder.decode(data, name, manager, logName);
  }

  /**
   * The URL of name: against base (a URL, or a local folder) taken as a folder, or alone when name
   * is a URL, or on the class path when base is null.
   */
  static URL locate(String base, String name) throws MalformedURLException
  {
    if (name == null)
      return null;
    if (base == null || base.length() == 0)
    {
      try
      {
        return new URL(name);
      }
      catch (MalformedURLException e)
      {
        ClassLoader loader = ResourceLoader.class.getClassLoader();
        return (loader != null) ? loader.getResource(name) : ClassLoader.getSystemResource(name);
      }
    }
    URL baseUrl;
    try
    {
      baseUrl = new URL(base);
    }
    catch (MalformedURLException e)
    {
      baseUrl = new File(base).toURI().toURL();
    }
    String text = baseUrl.toString();
    if (!text.endsWith("/"))
      baseUrl = new URL(text + "/");
    return new URL(baseUrl, name);
  }

  private static URL addQuery(URL url, String query) throws MalformedURLException
  {
    int start = query.indexOf('?');
    String params = (start >= 0) ? query.substring(start + 1) : query;
    if (params.length() == 0)
      return url;
    String text = url.toString();
    return new URL(text + ((text.indexOf('?') >= 0) ? "&" : "?") + params);
  }

  private static byte[] read(URL url) throws IOException
  {
    InputStream in = url.openStream();
    try
    {
      return in.readAllBytes();
    }
    finally
    {
      in.close();
    }
  }

  /**
   * The bytes of name on the code base of the applet holding owner, else on the class path; null
   * when neither has it.
   */
  private static byte[] fetch(Object owner, String name)
  {
    if (name == null)
      return null;
    URL codeBase = codeBaseOf(owner);
    if (codeBase != null)
    {
      try
      {
        return read(new URL(codeBase, name));
      }
      catch (Exception e)
      {
        // Tried on the class path below.
      }
    }
    try
    {
      URL url = locate(null, name);
      return (url != null) ? read(url) : null;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  private static URL codeBaseOf(Object owner)
  {
    Component c = (owner instanceof Component) ? (Component) owner : null;
    while (c != null && !(c instanceof Applet))
      c = c.getParent();
    try
    {
      return (c != null) ? ((Applet) c).getCodeBase() : null;
    }
    catch (Exception e)
    {
      // An applet without a stub has no code base.
      return null;
    }
  }

  private static BufferedImage toImage(byte[] data)
  {
    if (data == null)
      return null;
    try
    {
      return ImageIO.read(new ByteArrayInputStream(data));
    }
    catch (IOException e)
    {
      return null;
    }
  }

  private static Image placeholder(int width, int height)
  {
    return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
  }

  private static String defaultRoot()
  {
    String root = CacheDirectory.getDefault();
    return (root != null) ? root : System.getProperty("java.io.tmpdir");
  }

  private static void delete(File file)
  {
    File[] files = file.listFiles();
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
        delete(files[i]);
    }
    file.delete();
  }

  private static void trace(String logName, String text)
  {
    if (jiLogManager.isTraceNet())
      jiLogManager.logText(logName, text);
  }

}
