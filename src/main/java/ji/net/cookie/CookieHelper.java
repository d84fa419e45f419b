package ji.net.cookie;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.StringTokenizer;

/**
 * Adds cookies, extra headers and credentials given as text to a connection that is not yet
 * connected. Null or empty text adds nothing.
 */
public class CookieHelper
{
   /**
    * @param cookies "name=value" pairs joined by "; ", sent as they are
    */
   public static void addCookies(URLConnection connection, String cookies)
   {
      if (cookies != null && cookies.trim().length() > 0)
         connection.addRequestProperty("Cookie", cookies.trim());
   }

   /**
    * @param headers "Name: value" lines; lines without a colon are skipped
    */
   public static void addHeaders(URLConnection connection, String headers)
   {
      if (headers == null)
         return;
      StringTokenizer lines = new StringTokenizer(headers, "\r\n");
      while (lines.hasMoreTokens())
      {
         String line = lines.nextToken();
         int colon = line.indexOf(':');
         if (colon > 0)
            connection.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
   }

   /**
    * @param authorization "user:password", sent as basic credentials, or a complete header value
    * such as "Bearer token"
    */
   public static void addAuth(URLConnection connection, String authorization)
   {
      if (authorization == null || authorization.trim().length() == 0)
         return;
      String value = authorization.trim();
      if (value.indexOf(' ') == -1)
         value = "Basic " + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
      connection.setRequestProperty("Authorization", value);
   }
}
