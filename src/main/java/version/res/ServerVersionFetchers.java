package version.res;

import java.net.URL;

import app.util.GeneralUtil;

/**
 * A factory for creating ServerVersionFetcher instances. Returns a
 * server-side fetcher loaded by class name, or a default fetcher.
 */
public class ServerVersionFetchers
{

  public static final ServerVersionFetcher createFetcher()
    throws Exception
  {
    if (GeneralUtil.initColorNames())
    {
      // The class is loaded by name, so it is not checked at compile time. If it does not
      // implement the interface, the cast throws ClassCastException.
      return (ServerVersionFetcher)GeneralUtil.newInstanceOf(
          "ji.server.util.jiServerV2");
    }
    else
      return new DefaultServerVersionFetcher();
  }

  static class DefaultServerVersionFetcher
    implements ServerVersionFetcher
  {
    public byte[] getServerVersionBytes(URL u, ClassLoader cl, String productName)
      throws Exception
    {
      // The version file path is resolved against u. A relative path keeps u's host and directory.
      URL serverVersionURL = new URL(u, ResourceLoader2.getVersionFilePath());
      return ResourceLoader2.fetchVersionBytes(serverVersionURL, productName);
    }
  }



}
