package ji.streamer.servlet;

import java.net.HttpURLConnection;

import javax.servlet.http.Cookie;

import ji.logging.jiLogger;

/**
 * Passes the cookies a servlet received on to a request it makes to another server.
 */
public class CookieUtil
{
   /**
    * Sends the cookies as one Cookie request header, "name=value" pairs joined by "; ". Null or
    * no cookies leave the connection unchanged. Must be called before the connection connects.
    */
   public static void setCookies(HttpURLConnection connection, Cookie[] cookies, jiLogger logger)
   {
      if (cookies == null || cookies.length == 0)
         return;

      StringBuffer header = new StringBuffer();
      for (int i = 0; i < cookies.length; i++)
      {
         if (cookies[i] == null)
            continue;
         if (header.length() > 0)
            header.append("; ");
         header.append(cookies[i].getName()).append('=').append(cookies[i].getValue());
      }

      if (header.length() > 0)
      {
         connection.setRequestProperty("Cookie", header.toString());
         if (logger != null)
            logger.log("Passing on " + cookies.length + " cookie(s) to " + connection.getURL());
      }
   }
}
