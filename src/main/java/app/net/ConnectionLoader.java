package app.net;

import app.awt.ObjectList;

/**
 * Reads the properties a document server sends about a document.
 */
public class ConnectionLoader
{
   /**
    * The properties in the text, as Connection2.parseProperties reads them.
    */
   public static ObjectList lookupEntry(String properties)
   {
      return Connection2.parseProperties(properties);
   }
}
