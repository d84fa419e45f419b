package ji.net.connection;

import java.net.URLConnection;

/**
 * Sets up a connection that has been opened but not yet connected, for instance by adding request
 * headers.
 */
public interface ConnectionListener
{
   public void configure(URLConnection connection);
}
