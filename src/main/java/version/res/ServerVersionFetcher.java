package version.res;

import java.net.URL;

/**
 * Implementations may throw any Exception, and callers must handle it.
 */
public interface ServerVersionFetcher
{

  /**
   * @param productName the product name.
   * @return the server version data.
   */
  public byte[] getServerVersionBytes(URL u, ClassLoader cl, String productName)
    throws Exception;

}
