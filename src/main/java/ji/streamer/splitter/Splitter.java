package ji.streamer.splitter;

import ji.streamer.cache.SplitterSession;

/**
 * Loads one document for a viewer session and splits it into what the client is sent. The loaded
 * document is kept in the session, so it is loaded once.
 */
public abstract class Splitter
{
   protected final String documentId;
   protected final SplitterSession session;

   protected Splitter(String documentId, SplitterSession session)
   {
      this.documentId = documentId;
      this.session = session;
   }

   /**
    * The loaded document: the session's copy unless reload is set, else a fresh load that the
    * session then keeps.
    *
    * @param source what to load from, or null for the document the id names
    */
   public Object getDocument(Object source, boolean reload) throws SplitterException
   {
      Object document = reload ? null : session.getDocument(documentId);
      if (document == null)
      {
         document = loadDocument(source);
         session.putDocument(documentId, document);
      }
      return document;
   }

   protected abstract Object loadDocument(Object source) throws SplitterException;
}
