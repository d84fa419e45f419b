package ji.net.cookie;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Hashtable;

/**
 * The cookies servers have set for each viewer, kept for the viewer's later requests while its
 * cookie handler option is on.
 */
public class CookieStore
{
   private static final Hashtable stores = new Hashtable();

   /**
    * The viewer's cookies, made empty on first use.
    */
   public static synchronized CookieManager forTarget(String target)
   {
      CookieManager store = (CookieManager) stores.get(target);
      if (store == null)
      {
         store = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
         stores.put(target, store);
      }
      return store;
   }

   /**
    * Forgets the viewer's cookies.
    */
   public static synchronized void release(String target)
   {
      if (target != null)
         stores.remove(target);
   }
}
