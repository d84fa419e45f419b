package ji.net.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import app.http.HttpMessage;
import ji.logging.jiLogger;
import app.util.CaseInsensitiveMap;

/**
 * A set of Mime type headers.
 */
public class HeaderSet
implements Headers
{
   /**
    * Keyed by header name ignoring case, so one header is kept per name and adding another with
    * the same name replaces it.
    */
   private CaseInsensitiveMap headers;
   /**
    * Cached result of isQuotedPrintable: -1 not yet known, 0 no, 1 yes. It is reset by later add
    * and clear calls.
    */
   private int encodingFlag = -1;
   private jiLogger logger;
   
   public HeaderSet(jiLogger logger)
   {
      this.headers = new CaseInsensitiveMap(false, true, false);
      this.logger = logger;
   }

   /**
    * Generates an Iterator for Header objects.
    * @return an Iterator for returning Header objects.
    */
   public Iterator iterator()
   {
      // Walks the names and looks each header up, so headers come in the map's key order.
      return new Iterator()
      {
         Iterator keys = headers.keySet().iterator();

         public boolean hasNext() { return keys.hasNext(); }

         public Object next()
         {
            return getHeader((String) keys.next());
         }

         // Removal through this iterator does nothing.
         public void remove()
         {
         }
      };
   }
   
   /**
    * Determines whether this header set is empty.
    * @return true if there are no header entries.
    */
   public boolean isEmpty()
   {
      return headers.isEmpty();
   }

   /**
    * Adds a header to the set. The header must have both an ID and a value set.
    * @param header Header object to add.
    * @return the header previously stored under the same id, or null.
    */
   public Header add(Header header)
   {
      // Rejects headers lacking a name or value, such as a MimeHeader parsed from a line without a
      // colon.
      if(!header.isValid())
         throw new IllegalArgumentException("Invalid content header: missing id or value - " + header);
      
      encodingFlag = -1;
      return (Header) headers.put(header.getName(), header);
   }

   /**
    * Loads all the valid headers found in an HttpMessage into this instance.
    * @param message HttpMessage to load from.
    */
   public void loadFrom(HttpMessage message)
   {
      Enumeration names = message.getHeaderNames();
      String name;
      Header header = null;

      while(names.hasMoreElements())
      {
         name = (String) names.nextElement();

         header = new MimeHeader(name, message.getHeaderValues(name));

         // Invalid headers are skipped here, so add never throws while loading.
         if(header.isValid())
            add(header);
      }
   }
   
   /**
    * Determines whether a header with a specific id exists in the set.
    * @param name header id string.
    * @return a boolean value.
    */
   public boolean containsHeader(String name)
   {
      return headers.containsKey(name);
   }

   /**
    * Retrieves the header that matches a given header ID.
    * @param name header id string.
    * @return the header for the given id, or null.
    */
   public Header getHeader(String name)
   {
      return (Header) headers.get(name);
   }

   /**
    * Retrieves the header value that matches a given header ID.
    * @param name header id string.
    * @return the value for the given id.
    */
   public String getHeaderValue(String name)
   {
      Header header = (Header) headers.get(name);

      return (header == null ? null : header.getValue());
   }

   /**
    * Determines whether a Mime type header has a given parameter.
    * @param id header id string.
    * @param name header parameter name
    * @return a boolean value.
    */
   public boolean hasParam(String id, String name)
   {
      return getParam(id, name) != null;
   }
   
   /**
    * Retrieves the value of a parameter in a Mime type header.
    * @param id header id string.
    * @param name header parameter name
    * @return the parameter's value as a string.
    */
   public String getParam(String id, String name)
   {
      String param = null;
      Header header = (Header) headers.get(id);

      if(header != null)
         param = header.getParam(name);

      return param;
   }
   
   /**
    * Retrieves a numeric header parameter value.
    * @param id header id string.
    * @param name header parameter name
    * @return the parameter's value as a long.
    * @throws MultipartException if the value is non-numeric or cannot be
    * obtained.
    */
   public long getLongParam(String id, String name)
   throws MultipartException
   {
      // A missing parameter and a non-numeric one raise different exceptions. The initial -1 is
      // never returned for an error, only for a stored "-1".
      String value = getParam(id, name);
      long num = -1;

      if(value == null)
         throw MultipartException.nonFatal(id + ": " + name);

      try { num = Long.parseLong(value); }
      catch(NumberFormatException e)
      {
         throw MultipartException.fatal(id + ": " + name + "=" + value);
      }

      return num;
   }

   /**
    * Converts this object to a string of the headers it contains.
    */
   @Override
   public String toString()
   {
      // Returns null if writing fails.
      try
      {
         ByteArrayOutputStream o = new ByteArrayOutputStream();
         writeTo(o);

         o.flush();

         String headers = o.toString();

         o.close();
         return headers;
      }
      catch(IOException e) { return null; }
   }

   /**
    * Transmits all the headers in this instance to an output stream, using the
    * Mime Type header format.
    * @param o Output stream to transmit to.
    */
   public void writeTo(OutputStream o)
   throws IOException
   {
      // Each header ends its own line with CRLF; no blank line is added after the set.
      Collection values = headers.values();
      
      for(Iterator i = values.iterator(); i.hasNext();)
         ((Header) i.next()).writeTo(o);
   }

   /**
    * Determines whether the headers in this set indicate whether an entity is a
    * file attachment by checking that the disposition type is "attachment". An
    * invalid entity always returns false.
    * @return true if the entity should be treated as a file.
    */
   public boolean isAttachment()
   {
      // Lookup ignores case. Only a value of attachment, in any case, counts; parameters such as
      // filename are not considered.
      if(headers.containsKey("Content-Disposition"))
      {
         Header header = (Header) headers.get("Content-Disposition");

         // Valid disposition attachment type?
         if(header != null)
            return "attachment".equalsIgnoreCase(header.getValue());
         // Invalid part
         else
            return false;
      }
      else
         return false;
   }

   /**
    * Determines whether the entity has a quoted printable content encoding.
    * @return a boolean value.
    */
   public boolean isQuotedPrintable()
   {
      // Without a Content-Transfer-Encoding header the flag stays -1, and the lookup repeats on
      // each call.
      if(encodingFlag == -1)
      {
         Header header = (Header) headers.get("Content-Transfer-Encoding");

         if(header != null)
            encodingFlag = "quoted-printable".equalsIgnoreCase(header.getValue())
                           ? 1 : 0;
      }

      return encodingFlag == 1;
   }

   /**
    * Removes all headers from the set.
    */
   public void clear()
   {
      encodingFlag = -1;
      headers.clear();
   }
}
