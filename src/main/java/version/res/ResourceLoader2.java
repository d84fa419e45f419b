package version.res;

import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import valritor.logging.jiLogManager;

/**
 * The viewer's version as the client reports it, checks of other versions against it, and the
 * installing and loading of native libraries.
 *
 * This build has no native library: none needs installing, an install installs nothing and a load
 * reports the library unavailable, so the callers take their Java path.
 */
public class ResourceLoader2
{

  private static final String VERSION_FILE = "version.txt";

  /** The server's version data handed in by the host page, or null. */
  private static byte[] cachedVersionInfo = null;

  // ---- the client's version

  /**
   * The version number, for example "4.0.60"; the same in server mode.
   */
  public static String getVersionNumber(String logName, boolean serverMode)
  {
    return VersionInfo.getVersion(logName, false);
  }

  /**
   * The version with the build date, for the diagnostic report; restricted copies report it too.
   */
  public static String getVersion(String logName, boolean restricted)
  {
    return VersionInfo.getVersion(logName, true);
  }

  /**
   * The version number followed by the revision, for example "4.0.60.1234"; the number alone
   * without a revision.
   */
  public static String getResourceVersion(String logName, String revision)
  {
    String version = VersionInfo.getVersion(logName, false);
    if (revision == null || revision.trim().length() == 0)
      return version;
    return version + "." + revision.trim();
  }

  /**
   * The version a module must have to work with this client, logged when log is set.
   */
  public static String getLocalVersion(String moduleId, String moduleName, boolean log, boolean local)
  {
    String version = VersionInfo.getVersion(moduleId, false);
    if (log)
      jiLogManager.logText(moduleId, moduleName + ": Local Version " + version);
    return version;
  }

  /**
   * A module loaded from the server, named by group and artifact, is checked; a local one is not.
   */
  public static boolean isVersionCheckNeeded(String group, String artifact, boolean local, String moduleId)
  {
    return !local && !isEmpty(group) && !isEmpty(artifact);
  }

  /**
   * True when major.minor.patch is the client's own version.
   */
  public static boolean isVersionMatching(String moduleName, boolean fromScratch, int major, int minor, int patch,
                                          String moduleId)
  {
    return major == jiv2.v1 && minor == jiv2.v2 && patch == jiv2.v3;
  }

  /**
   * True when the server's version (dotted numbers, for example "4.0.60") is at least the lowest
   * supported one, compared part by part; false without a version.
   */
  public static boolean isSupported(String logName, int[] supported, String serverVersion)
  {
    if (isEmpty(serverVersion))
      return false;
    int[] parts = parseVersion(serverVersion);
    if (parts == null)
    {
      jiLogManager.logText(logName, "Server version not understood: " + serverVersion);
      return false;
    }
    int n = (supported != null) ? supported.length : 0;
    for (int i = 0; i < n; i++)
    {
      int part = (i < parts.length) ? parts[i] : 0;
      if (part != supported[i])
        return part > supported[i];
    }
    return true;
  }

  // ---- the server's version data

  /**
   * The server's version file, relative to the server's URL.
   */
  public static String getVersionFilePath()
  {
    return VERSION_FILE;
  }

  /**
   * Keeps the server's version data the host page hands in, so fetchVersionBytes needs no request.
   */
  public static void setCachedVersionInfo(byte[] versions)
  {
    cachedVersionInfo = versions;
  }

  /**
   * The version data handed in by setCachedVersionInfo, else the bytes read from url.
   */
  public static byte[] fetchVersionBytes(URL url, String productName) throws Exception
  {
    byte[] cached = cachedVersionInfo;
    if (cached != null)
      return cached;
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
   * Forgets the version data handed in.
   */
  public static void reset()
  {
    cachedVersionInfo = null;
  }

  // ---- modules and native libraries

  /**
   * Whether the decoding module is there: 0 is JPEG 2000, there when javax.imageio has a reader for
   * it. No other module exists.
   */
  public static boolean check(int module, String logName, Object host)
  {
    if (module == 0)
      return ImageIO.getImageReadersByFormatName("jpeg2000").hasNext();
    return false;
  }

  /**
   * Whether native libraries were loaded for the viewer; this build loads none.
   */
  public static boolean checkLoaded(String logName, boolean flag)
  {
    return false;
  }

  /**
   * Whether a native library must be downloaded before it is installed; this build has none to
   * install, so none is missing.
   */
  public static boolean needsInstall(String logName, boolean serverMode, Object setting)
  {
    return false;
  }

  /**
   * Installs the native library libName and returns the path it was installed to. This build has
   * no native library, so nothing is installed and the result is null.
   */
  public static String install(String libName, String sourceDir, boolean serverMode, boolean flag,
                               Object installDir, boolean force, String logName, String message)
  {
    if (jiLogManager.isTrace(34))
      jiLogManager.logText(logName, "No native library to install: " + libName);
    return null;
  }

  /**
   * Loads the native library of jarFile; null on success, else the message given. This build has
   * no native library, so the message is returned.
   */
  public static String loadLibrary(String directory, String jarFile, boolean serverMode, Object installDir,
                                   Object documentBase, boolean flag, String logName, String message)
  {
    return (message != null) ? message : "Native library unavailable: " + jarFile;
  }

  // ---- helpers

  private static boolean isEmpty(String s)
  {
    return s == null || s.trim().length() == 0;
  }

  /**
   * "4.0.60" gives {4, 0, 60}; text after the numbers ("4.0.60 beta") is ignored. Null when the
   * text does not start with a number.
   */
  private static int[] parseVersion(String text)
  {
    StringTokenizer st = new StringTokenizer(text.trim(), ".");
    int[] parts = new int[st.countTokens()];
    int n = 0;
    while (st.hasMoreTokens())
    {
      String token = st.nextToken();
      int end = 0;
      while (end < token.length() && Character.isDigit(token.charAt(end)))
        end++;
      if (end == 0)
        break;
      try
      {
        parts[n++] = Integer.parseInt(token.substring(0, end));
      }
      catch (NumberFormatException e)
      {
        return null;
      }
      if (end < token.length())
        break;
    }
    if (n == 0)
      return null;
    int[] result = new int[n];
    System.arraycopy(parts, 0, result, 0, n);
    return result;
  }

}
