package ji.net.cookie;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import app.document.DocumentParameters;

/**
 * Adds a viewer's cookies to its requests. The viewer's options decide which: cookieHandler sends
 * the cookies servers set earlier (kept in CookieStore), sendCookiesWithCookieHeader sends the
 * page's cookies (documentCookies). The page's cookies go only to hosts in
 * cookieAllowedDomainList, a comma list of domains, when it is set.
 */
public class CookieUtil
{
   /**
    * Adds the cookies servers set earlier for this address, when the cookie handler option is on.
    */
   public static void setCookies(URLConnection connection, String log)
   {
      if (!DocumentParameters.getSetting(log, DocumentParameters.cookieHandler))
         return;
      try
      {
         Map cookies = CookieStore.forTarget(log).get(connection.getURL().toURI(), new HashMap());
         for (Iterator it = cookies.entrySet().iterator(); it.hasNext(); )
         {
            Map.Entry entry = (Map.Entry) it.next();
            for (Iterator v = ((List) entry.getValue()).iterator(); v.hasNext(); )
               connection.addRequestProperty((String) entry.getKey(), (String) v.next());
         }
      }
      catch (IOException | URISyntaxException e)
      {
         // An address the cookie store cannot handle gets no cookies.
      }
   }

   /**
    * Keeps the cookies a reply sets, when the cookie handler option is on.
    */
   public static void storeCookies(URLConnection connection, String log)
   {
      if (!DocumentParameters.getSetting(log, DocumentParameters.cookieHandler))
         return;
      try
      {
         CookieStore.forTarget(log).put(connection.getURL().toURI(), connection.getHeaderFields());
      }
      catch (IOException | URISyntaxException e)
      {
         // Cookies of an address the store cannot handle are not kept.
      }
   }

   /**
    * Sends the page's cookies in a Cookie header, when the option asks for that and the host may
    * have them.
    */
   public static void setCookieHeaders(URLConnection connection, String log)
   {
      if (!DocumentParameters.getSetting(log, DocumentParameters.sendCookiesWithCookieHeader))
         return;
      String cookies = DocumentParameters.getSetting(log, DocumentParameters.documentCookies);
      if (cookies != null && isAllowed(connection.getURL().getHost(), DocumentParameters.getSetting(log, DocumentParameters.cookieAllowedDomainList)))
         CookieHelper.addCookies(connection, cookies);
   }

   /**
    * True for every host when no list is set, else for hosts that are or end in a listed domain.
    */
   private static boolean isAllowed(String host, String domains)
   {
      if (domains == null || domains.trim().length() == 0)
         return true;
      StringTokenizer st = new StringTokenizer(domains, ", ");
      while (st.hasMoreTokens())
      {
         String domain = st.nextToken().toLowerCase();
         if (domain.startsWith("."))
            domain = domain.substring(1);
         String h = host.toLowerCase();
         if (h.equals(domain) || h.endsWith("." + domain))
            return true;
      }
      return false;
   }
}
