/*
 * Sends a URL request whose connection, after the superclass configures it, also carries the
 * cookies last passed to setCookies; the buffer factory given to the constructor becomes the
 * request's source.
 */
package ji.net.multipart;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.http.Cookie;

import ji.logging.jiLogger;
import ji.streamer.servlet.CookieUtil;

public class CookieHttpRequest
extends UrlRequest
{
   private Cookie[] cookies;

   public CookieHttpRequest(String method, URL url, jiLogger logger, BufferFactory bufferFactory)
   {
      super(method, url, null, logger, null);
      this.source = bufferFactory;
   }
   
   public void setCookies(Cookie[] cookies)
   {
      this.cookies = cookies;
   }

   @Override
   protected void configureConnection(URLConnection connection)
   {
      super.configureConnection(connection);
      // The connection must be an HttpURLConnection, or this cast throws ClassCastException;
      // cookies may still be null if setCookies was never called.
      CookieUtil.setCookies((HttpURLConnection) connection, cookies, logger);
   }
}
