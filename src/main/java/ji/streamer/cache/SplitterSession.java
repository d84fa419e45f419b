package ji.streamer.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The documents one viewer session has loaded on the server, by document id, so that later
 * requests of the session reuse them.
 */
public class SplitterSession
{
   private final String key;
   private final Map documents = new HashMap();

   public SplitterSession(String key)
   {
      this.key = key;
   }

   public String getKey()
   {
      return key;
   }

   /**
    * The document loaded for the id, or null.
    */
   public synchronized Object getDocument(String documentId)
   {
      return documents.get(documentId);
   }

   public synchronized void putDocument(String documentId, Object document)
   {
      documents.put(documentId, document);
   }
}
