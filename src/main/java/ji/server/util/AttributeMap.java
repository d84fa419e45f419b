package ji.server.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named text values collected for one response, kept in the order they were first put. A
 * forwarding response hands the whole map to its page as a request attribute; an XML response
 * writes one element per key.
 */
public class AttributeMap
{
   private Map values = new LinkedHashMap();

   /**
    * Stores the value under the name, replacing an earlier value but keeping the name's place.
    */
   public void put(String name, String value)
   {
      values.put(name, value);
   }

   /**
    * Returns null for a name never put.
    */
   public String get(String name)
   {
      return (String) values.get(name);
   }

   /**
    * The names in the order they were first put.
    */
   public Iterator keys()
   {
      return values.keySet().iterator();
   }
}
