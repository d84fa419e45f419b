package ji.streamer.servlet;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import ji.streamer.cache.SplitterSession;

/**
 * A servlet of the document streaming server. Its session cache holds the loaded documents of each
 * viewer session, by session key.
 */
public abstract class StreamerServlet extends HttpServlet
{
   private static final long serialVersionUID = 1L;

   /**
    * The loaded documents of every viewer session of this servlet.
    */
   public static class SessionCache
   {
      private final Map sessions = new HashMap();

      /**
       * The session's documents, created empty on first use.
       */
      public synchronized SplitterSession getSession(String key)
      {
         SplitterSession session = (SplitterSession) sessions.get(key);
         if (session == null)
         {
            session = new SplitterSession(key);
            sessions.put(key, session);
         }
         return session;
      }

      /**
       * Forgets the session's documents; a later getSession starts it empty.
       */
      public synchronized void removeSession(String key)
      {
         sessions.remove(key);
      }
   }

   public final transient SessionCache sessionCache = new SessionCache();
}
