/*
 * Static helpers that wrap a name and value in a MimeHeader and add it to a Headers set, including
 * a multipart/mixed Content-Type that carries a boundary parameter.
 */
package ji.net.multipart;

public class HeaderWriter
{
   public static void setMultipartMixed(Headers headers, String boundary)
   {
      setBoundary(headers, boundary, "multipart/mixed");
   }

   private static void setBoundary(Headers headers, String boundary, String type)
   {
      Header header = new MimeHeader("Content-Type", type);
      header.addParam("boundary", boundary);
      headers.add(header);
   }

   public static void addHeader(Headers headers, String name, String value)
   {
      headers.add(new MimeHeader(name, value));
   }
}
