package ji.net.multipart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.LabelledData;
import app.util.LabelledDataMap;
import app.util.MultiValueMap;
import app.util.MultiValueMap2;

/**
 * Parses a multipart request for named parameters and files.
 */
public class MultipartParser
{
   /**
    * Set only when the request is multipart form data; otherwise it stays null and no index is
    * built.
    */
   private Part request;

   private MultiValueMap partsByName = new MultiValueMap();
   
   public MultipartParser(Part request)
   {
      if(request != null && request.isMultipartFormData())
      {
         this.request = request;
         indexParts(null);
      }
   }
   
   /**
    * Retrieves the value for an HTTP parameter. If there are multiple values
    * only the first one is returned.
    * @param name Parameter id.
    * @return The parameter value, or null if parameter is not found.
    */
   public String getParameter(String name)
   throws IOException
   {
      String[] params = getParameterValues(name);
      
      if(params == null || params.length == 0)
         return null;
      else
         return params[0];
   }

   /**
    * Retrieves the value for an HTTP parameter, which may be a list of multiple
    * values. Each value is extracted from one or more parts having the parameter
    * id. An empty array is returned if no parameter values are found.
    * @param name Parameter id.
    * @return A String array with all the values of a single parameter.
    */
   public String[] getParameterValues(String name)
   throws IOException
   {
      // Only parts with a form-data disposition count, and a multipart part contributes only its
      // text children. Numeric entities in each value are expanded.
      ArrayList list = new ArrayList();
      List parts = partsByName.getAll(name);
      Part part;
      
      for(Iterator i = parts.iterator(); i.hasNext();)
      {
         part = (Part) i.next();
         
         if(part == null || !part.isFormDataDisposition())
            continue;
         
         if(part.isMultipart())
         {
            Part child;
            List children = part.getChildren();
            int len = children.size();
            
            for(int j = 0; j < len; j++)
            {
               child = (Part) children.get(j);
               
               if(child.isText())
                  list.add(decodeEntities(child.getContent()));
            }
         }
         else
            list.add(decodeEntities(part.getContent()));
      }
      
      return (String[]) list.toArray(new String[list.size()]);
   }
   
   /**
    * Extracts a *file* part from the multipart request. Simple text values
    * are ignored.
    * @param name Part name.
    * @return a Part instance.
    */
   public Part getPart(String name)
   throws IOException
   {
      // Returns the first file part; text parts under the name are never returned.
      Part[] parts = getFileParts(name);
      
      if(parts == null || parts.length == 0)
         return null;
      else
         return parts[0];
   }

   /**
    * Extracts an array of parts with a given name.
    * @param name Part name.
    * @return an array of Part instances.
    */
   public Part[] getParts(String name)
   throws IOException
   {
      ArrayList vector = new ArrayList();
      Part part;
      
      for(Iterator i = partsByName.getAll(name).iterator(); i.hasNext();)
      {
         part = (Part) i.next();
         
         // Empty parts are skipped; text and file parts are both included.
         if(part == null || part.isEmpty())
            continue;

         vector.add(part);
      }

      return (Part[]) vector.toArray(new Part[vector.size()]);
   }
   
   /**
    * Extracts an array of *file* parts from the multipart request. Parts
    * without a filename parameter are ignored.
    * @param name Part name.
    * @return An array of Part instances.
    */
   public Part[] getFileParts(String name)
   throws IOException
   {
      ArrayList vector = new ArrayList();
      List parts = partsByName.getAll(name), children;
      Part part;
      
      for(Iterator i = parts.iterator(); i.hasNext();)
      {
         part = (Part) i.next();
         
         if(part == null)
            continue;
            
         // Nested multipart parts are searched one level deep.
         if(part.isMultipart())
         {
            Part child;
            children = part.getChildren();
            int len = children.size();
            
            for(int j = 0; j < len; j++)
            {
               child = (Part) children.get(j);
               
               if(child.matchesHeader("Content-Disposition", "filename"))
                  vector.add(child);
            }
         }
         else
         {
            if(part.matchesHeader("Content-Disposition", "filename"))
               vector.add(part);
         }
      }
      
      return (Part[]) vector.toArray(new Part[vector.size()]);
   }
   
   /**
    * Retrieves a map of all the multipart elements, both those with simple
    * text values and those with file content together with their associated
    * Mime Type headers.
    * @return a Map object.
    */
   public MultiValueMap getPartMap()
   {
      return partsByName;
   }

   /**
    * Retrieves the list of request parameters as a map.
    * @return a map of the request parameters.
    */
   public LabelledDataMap getParameterMap() 
   throws IOException
   {
      MultipartPart part;
      LabelledDataMap parms = new LabelledDataMap();
      String name;
      Header header;
      Headers headers;
      String value, xTransKey, dataLabel=null;
      int xTransCode = -1, xTransCodeVal=-1;

      for (Iterator i=partsByName.keySet().iterator();i.hasNext();)
      {
         name = (String) i.next();
         // One part per name is read. Its content is used raw, without the entity decoding
         // getParameterValues applies.
         part = (MultipartPart) partsByName.get(name);

         value = part.getContent();
         headers = part.getHeaders();

         header = headers.getHeader("X-Trans-Key");
         xTransKey = (header == null)?null:header.getValue();

         header = headers.getHeader("X-Trans-Code");
         // A missing or non-numeric X-Trans-Code or X-Trans-Code-Val becomes -1.
         xTransCode= (header == null)?-1:parseInt(header.getValue(), -1);

         header = headers.getHeader("X-Data-Label");
         dataLabel= (header == null)?null:header.getValue();

         header = headers.getHeader("X-Trans-Code-Val");
         xTransCodeVal = (header == null)?-1:parseInt(header.getValue(), -1);

         parms.put(name, new LabelledData(name, value, xTransCodeVal, xTransCode, xTransKey, dataLabel));
      }

      return parms;
   }

   /**
    * Retrieves the list of request parameters as a map. A multivalued map is
    * returned rather than LabelledDataMap. 
    * @return a map of the request parameters.
    */
   public MultiValueMap2 getParameterMultiMap()
   throws IOException
   {
      MultiValueMap2 parms = new MultiValueMap2();
      String name;

      for (Iterator i=partsByName.keySet().iterator();i.hasNext();)
      {
         name = (String) i.next();
         
         // Values come from getParameterValues, so they are filtered and decoded the same way.
         parms.put(name, getParameterValues(name));
      }

      return parms;
   }
   
   /**
    * Deletes the multipart request stream to release system resources.
    */
   public void release()
   {
      // Does nothing when the request was not multipart form data.
      if(request != null)
         request.dispose();
   }
   
   /**
    * Creates a map of parts from a multipart request.
    * @param parts Parts to index. Set to null to use the children of the
    * root request.
    */
   private void indexParts(List parts)
   {
      // The index is rebuilt from scratch on each call.
      partsByName = new MultiValueMap();

      if(parts == null && request != null)
         parts = request.getChildren();
         
      if(parts != null)
      {
         Part part;
         int len = parts.size();

         for(int i = 0; i < len; i++)
         {
            // Only top-level form-data parts are indexed, keyed by their Content-Disposition name
            // parameter; several parts may share a name.
            part = (Part) parts.get(i);

            // Process parts at this level that are set up for form
            // data.

            if(!part.isFormDataDisposition())
               continue;

            //
            // HTTP parameter. Add a new parameter for the part.
            //

            partsByName.put(part.getHeaderParam("Content-Disposition", "name"), part);
         }
      }   
   }

   private int parseInt(String value, int defaultValue)
   {
      // Integer.parseInt also throws NumberFormatException for null, so a null value yields the
      // default.
      int intVal = defaultValue;
      try { intVal = Integer.parseInt(value); }
      catch(NumberFormatException e) { intVal = defaultValue; }
      return intVal;
   }

   /**
    * Converts numeric entities in a string to their character equivalents.
    * Form-data values are taken as sent, without URL decoding.
    * @return the decoded string.
    */
   private String decodeEntities(String s)
   {
      char[] c;
      StringBuffer buf = new StringBuffer();
      int pos = 0, start, end, numStart;
      int mode;
      String sub;
      int len;

      c = s.toCharArray();

      while(pos < c.length)
      {
         // The radix resets to decimal for each character; "&#65;" and "&#x41;" both give A.
         mode = 10;

         if(c[pos] == '&')
         {
            start = pos;

            // end stops at the next ';' or at the end of the text.
            for(end = start + 1; end < c.length && c[end] != ';'; end++);

            // Without a closing ';', the rest of the text is copied as is and the loop ends.
            if(start < c.length && end < c.length)
            {
               if(start + 1 < end && c[start + 1] == '#')
               {
                  numStart = start + 2;

                  if(c[start + 1] == '#' && numStart < end && c[numStart] == 'x')
                  {
                     numStart++;
                     mode = 16;
                  }

                  len = end - numStart;

                  if(len > 0)
                  {
                     sub = new String(c, numStart, len);

                     try
                     {
                        // Values above 0xFFFF are appended as their full code point.
                        buf.appendCodePoint(Integer.parseInt(sub, mode));
                     }
                     catch(IllegalArgumentException e)
                     {
                        // Text that does not parse as a number is copied back, from the '&' up to
                        // the ';'.
                        buf.append(c, start, end + 1 - start);
                     }
                  }
                  else
                     buf.append(c, start, end + 1 - start);
               }
               else
                  buf.append(c, start, end + 1 - start);

               pos = end + 1;
            }
            else
            {
               buf.append(c, pos, end - pos);
               pos = end + 1;
            }
         }
         else
            buf.append(c[pos++]);
      }

      return buf.toString();
   }
}
