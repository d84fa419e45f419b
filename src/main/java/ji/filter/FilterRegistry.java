package ji.filter;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The filters FilterFactory made, kept per client (the viewer's log name) until the client shuts
 * down.
 */
public class FilterRegistry
{
  private static final Hashtable clients = new Hashtable();

  static void register(String client, DocumentSource filter)
  {
    String key = client == null ? "" : client;
    synchronized (clients)
    {
      Vector filters = (Vector) clients.get(key);
      if (filters == null)
      {
        filters = new Vector();
        clients.put(key, filters);
      }
      filters.addElement(filter);
    }
  }

  /** Forget the filters made for the client. */
  public static void release(String client)
  {
    synchronized (clients)
    {
      clients.remove(client == null ? "" : client);
    }
  }
}
