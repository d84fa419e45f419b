/*
 * Servlet response that collects fields as name and value pairs in an AttributeMap and writes them
 * as XML in UTF-8. addPart stores the pairs, setContentType declares text/xml, and writeTo emits
 * one data element per key inside a response root.
 */
package ji.net.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

import ji.logging.jiLogger;
import ji.server.util.AttributeMap;

/**
 * Writes collected fields as a flat XML document instead of multipart. Example: name "a&b", value
 * "1" gives <data name="a&amp;b" value="1" />.
 */
public class XmlResponse extends MultipartResponseBase {
    private AttributeMap attributes;

    public XmlResponse(String name, jiLogger logger, HttpServletResponse servletResponse) {
        super(name, (BufferFactory) null, logger, servletResponse);
        this.attributes = new AttributeMap();
    }

    /**
     * Called from the superclass constructor before attributes exists, so it only sets the header.
     * Since it skips createBoundary, no boundary is made, and the overridden writeTo needs none.
     */
    @Override
    protected void setContentType() {
        headers.setHeader("Content-Type", "text/xml");          // $NON-NLS-1$ $NON-NLS-2$
    }

    @Override
    protected void addPart(String name, String dataValue, String dataId,
            int v, int m, String label) throws IOException {
        // Headers, codes and label are dropped; only the name and value are stored.
        attributes.put(name, dataValue);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        Iterator iter = attributes.keys();
        Object key = null;

        // The writer's charset matches the encoding declared in the XML prologue.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));          // $NON-NLS-1$
        pw.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");          // $NON-NLS-1$
        pw.println("<response>");          // $NON-NLS-1$
        while (iter.hasNext()) {
            key = iter.next();
            pw.print("<data name=\"");          // $NON-NLS-1$
            pw.print(escapeXml(key));
            pw.print("\" value=\"");          // $NON-NLS-1$
            pw.print(escapeXml(attributes.get((String) key)));
            pw.println("\" />");          // $NON-NLS-1$
        }
        pw.println("</response>");          // $NON-NLS-1$
        pw.flush();
        // Closing the writer also closes the response output stream.
        pw.close();
    }

    // Escapes markup characters so names and values cannot break the XML document
    private static String escapeXml(Object value) {
        // A null name or value becomes the text null.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Only these four characters change; apostrophes pass through, and attribute values
            // are delimited by double quotes, which are escaped.
            switch (ch) {
                case '&':
                    sb.append("&amp;");          // $NON-NLS-1$
                    break;
                case '<':
                    sb.append("&lt;");          // $NON-NLS-1$
                    break;
                case '>':
                    sb.append("&gt;");          // $NON-NLS-1$
                    break;
                case '"':
                    sb.append("&quot;");          // $NON-NLS-1$
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }

}
