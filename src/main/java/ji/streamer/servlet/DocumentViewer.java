package ji.streamer.servlet;

import java.util.Map;

import ji.streamer.cache.SplitterSession;

/**
 * The state one HTTP session keeps for the document it views: the session key, the documents it
 * has loaded, and the view options it asked for.
 */
public class DocumentViewer
{
   private final String sessionKey;
   private final SplitterSession splitterSession;
   private final Map viewOptions;

   public DocumentViewer(String sessionKey, SplitterSession splitterSession, Map viewOptions)
   {
      this.sessionKey = sessionKey;
      this.splitterSession = splitterSession;
      this.viewOptions = viewOptions;
   }

   public String getSessionKey()
   {
      return sessionKey;
   }

   /**
    * The loaded documents of the session, or null when the server's session cache keeps them.
    */
   public SplitterSession getSplitterSession()
   {
      return splitterSession;
   }

   public Map getViewOptions()
   {
      return viewOptions;
   }
}
