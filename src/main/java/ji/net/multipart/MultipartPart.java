/*
 * Models one node of a MIME multipart tree: a header set, an optional body buffer, and an ordered
 * list of child parts whose parent links addChild sets. The query methods classify the part by
 * reading its Content-Type and Content-Disposition headers, and collectLeaves walks the tree
 * depth-first to gather the parts that carry data. writeTo serializes the node recursively,
 * framing the body and each child with this part's own boundary. dispose releases bodies and tears
 * down the child list bottom-up, so the tree is not meant to be used after it.
 */
package ji.net.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A single part of a multipart MIME message.
 */
public class MultipartPart implements Part
{
    private Headers headers;
    private String name;
    private Buffer body;
    private Part parent;
    /**
     * Created on the first addChild, so it stays null for a leaf; that null is how collectLeaves
     * tells a leaf from a container, and dispose sets it back to null.
     */
    private ArrayList children;


    public MultipartPart(Headers headers, String name)
    {
        this.headers = headers;
        this.name = name;
    }


    public void addChild(Part child)
    {
        if (children == null) children = new ArrayList();
        children.add(child);
        // Links back so getParent on the child returns this part; adding the same child twice puts
        // it in the list twice.
        child.setParent(this);
    }


    public void setParent(Part part)
    {
        parent = part;
    }


    public Part getParent()
    {
        return parent;
    }


    public void setBody(Buffer body)
    {
        this.body = body;
    }


    public String getContent() throws IOException
    {
        String content = null;
        if (body != null)
        {
            // The charset comes from the Content-Type parameter and is UTF-8 when absent; with no
            // body the result is null rather than an empty string.
            String encoding = headers.getParam("Content-Type", "charset");
            if (encoding == null) encoding = "UTF-8";
            content = decodeBody(encoding);
        }
        return content;
    }


    public Buffer getBody()
    {
        return body;
    }


    /**
     * A part with empty headers has data when its body is set; any other
     * part has data when one of its children has.
     */
    public boolean hasData()
    {
        // With empty headers the part is a bare body, so it has data only when body is set.
        // Otherwise only the children count, so a part with headers and a body but no children
        // gives false.
        boolean ok = headers.isEmpty();
        if (!ok)
        {
            if (children != null)
            {
                for (int i = 0; !ok && i < children.size(); i++)
                {
                    Part child = (Part) children.get(i);
                    ok = child.hasData();
                    if (ok) break;
                }
            }
        }
        else ok = ok && (body != null);
        return ok;
    }


    public boolean isMultipart()
    {
        boolean multipart = false;
        Header header = headers.getHeader("Content-Type");
        if (header != null)
        {
            String contentType = header.getValue();
            if (contentType != null)
            {
                // The prefix match is case-sensitive, so "Multipart/mixed" is not treated as
                // multipart; a multipart type without a non-empty boundary parameter throws
                // IllegalStateException instead of returning.
                multipart = contentType.startsWith("multipart");
                if (multipart)
                {
                    String boundary = header.getParam("boundary");
                    if (boundary == null)
                    {
                        throw new IllegalStateException(
                            "Invalid multipart header:  missing " +
                            "boundary value.");
                    }
                    else if (boundary.length() == 0)
                    {
                        throw new IllegalStateException(
                            "Invalid multipart boundary:  boundary value " +
                            "empty.");
                    }
                }
            }
        }
        return multipart;
    }


    public boolean isInline()
    {
        boolean matchFound = false;
        Header header = headers.getHeader("Content-Disposition");
        if (header != null)
        {
            String content = header.getValue();
            // Exact, case-sensitive comparison with the header value; a null value gives false.
            matchFound = "inline".equals(content);
        }
        return matchFound;
    }


    public boolean isMultipartFormData()
    {
        boolean matchFound = false;
        Header header = headers.getHeader("Content-Type");
        if (header != null)
        {
            String content = header.getValue();
            if (content != null)
            {
                matchFound = "multipart/form-data".equals(content);
            }
        }
        return matchFound;
    }


    public boolean isFormDataDisposition()
    {
        boolean matchFound = false;
        Header header = headers.getHeader("Content-Disposition");
        if (header != null)
        {
            String content = header.getValue();
            if (content != null)
            {
                matchFound = "form-data".equals(content);
            }
        }
        return matchFound;
    }


    public boolean isEmpty()
    {
        return headers.isEmpty();
    }


    public boolean isText()
    {
        boolean text = false;
        String disposition = headers.getHeaderValue("Content-Type");
        // No Content-Type counts as text. Otherwise the first four characters are compared
        // case-insensitively, only for values longer than four, so exactly "text" gives false.
        if (disposition == null)
        {
            text = true;
        }
        else if (disposition.length() > 4)
        {
            text = "text".equals(disposition.substring(0, 4).toLowerCase(Locale.ENGLISH));
        }
        return text;
    }


    public String getDisposition()
    {
        String result = null;
        Header header = headers.getHeader("Content-Disposition");
        if (header != null) result = header.getValue();
        return result;
    }


    public String getBoundary()
    {
        return headers.getParam("Content-Type", "boundary");
    }


    public String getFileName()
    {
        String filename = headers.getParam("Content-Disposition", "filename");
        // Falls back to "attachment", so a caller always gets a non-null name to offer.
        if (filename == null) filename = "attachment";
        return filename;
    }


    public String getHeader(String headerName)
    {
        return headers.getHeaderValue(headerName);
    }


    public String getHeaderParam(String headerName, String paramName)
    {
        return headers.getParam(headerName, paramName);
    }


    public boolean matchesHeader(String name, String match)
    {
        return headers.hasParam(name, match);
    }


    public Headers getHeaders()
    {
        return headers;
    }


    /**
     * Returns an input stream that reads the contents of this part's body.
     *
     * @return the body's InputStream or null if no body has been set.
     * @throws IOException on IO related failure
     */
    public InputStream getInputStream() throws IOException {
        InputStream inputStream = null;
        if (body != null) {
            inputStream = body.getInputStream();
        }
        return inputStream;
    }


    public Part[] getLeafParts()
    {
        // Returns null, not an empty array, when no leaf has data, so callers must check for null.
        Part[] leaves = null;
        ArrayList leafList = new ArrayList();
        collectLeaves(leafList);
        if (!leafList.isEmpty())
        {
            int size = leafList.size();
            leaves = new Part[size];
            for (int i = 0; i < size; i++)
            {
                Part leaf = (Part) leafList.get(i);
                leaves[i] = leaf;
            }
        }
        return leaves;
    }


    public List getChildren()
    {
        // Returns the live list, or null for a part with no children or after dispose.
        return children;
    }


    public void writeBody(OutputStream out, String logSource) throws IOException
    {
        if (body != null)  body.writeTo(out);
    }


    public void writeTo(OutputStream out, String logSource) throws IOException
    {
        // Output order: headers and a CRLF; then the body, framed by an opening boundary and a
        // CRLF; then each child, preceded by a boundary and followed by a CRLF; finally the
        // closing boundary and a CRLF. The boundary is this part's own Content-Type parameter, so
        // without one no boundary lines appear.
        headers.writeTo(out);
        out.write(CRLF);

        // if this part has a body then write out the boundary
        // and then the body itself followed by a CRLF
        if (body != null)
        {
            writeBoundary(out, false);
            writeBody(out, logSource);
            out.write(CRLF);
        }

        if (children != null && !children.isEmpty())
        {
            Iterator it = children.iterator();
            Part child = null;
            while (it.hasNext())
            {
                writeBoundary(out, false);
                child = (Part) it.next();
                // Each child writes itself recursively and frames its own children with its own
                // boundary.
                child.writeTo(out, logSource);
                out.write(CRLF);
            }
            writeBoundary(out, true);
            out.write(CRLF);
        }
    }


    /**
     * Releases the body and disposes of all children.
     */
    public void dispose()
    {
        // The body is released first, with IOException ignored; each child is disposed in its own
        // try, so one failure does not stop the rest.
        if (body != null)
        {
            try
            {
                body.release();
            }
            catch (IOException ignore)
            {
            }
        }
        if (children != null)
        {
            int n = children.size();
            if (n != 0)
            {
                for (int i = 0; i < n; i++)
                {
                    try
                    {
                        Part child = (Part) children.get(i);
                        child.dispose();
                    }
                    catch (Exception x)
                    {
                        x.printStackTrace();
                    }
                }
            }
            // Clearing and nulling the list makes later getChildren calls return null and turns
            // this node into a leaf for collectLeaves.
            children.clear();
            children = null;
        }
        try
        {
            // The body is released a second time here, with any Exception printed rather than
            // thrown.
            if (body != null) body.release();
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
    }


    @Override
    public String toString()
    {
        // String concatenation renders a missing body as "null".
        return headers.toString() + body;
    }


    /**
     * Decodes the body to a string using the specified encoding,
     * falling back to UTF-8.
     */
    private String decodeBody(String encoding) throws IOException
    {
        String sBody = null;
        try
        {
            // On an unsupported charset, a non-UTF-8 name is retried as UTF-8; if UTF-8 itself
            // fails, the platform default charset is used, so the recursion goes at most one level
            // deep.
            sBody = new String(body.getBytes(), encoding);
        }
        catch (UnsupportedEncodingException x)
        {
            if ("UTF-8".equals(encoding))
            {
                sBody = new String(body.getBytes());
            }
            else
            {
                sBody = decodeBody("UTF-8");
            }
        }
        return sBody;
    }


    private void collectLeaves(ArrayList leaves)
    {
        if (children != null)
        {
            int size = children.size();
            for (int i = 0; i < size; i++)
            {
                // Requires every child to be a MultipartPart; another Part implementation throws
                // ClassCastException here.
                MultipartPart child = (MultipartPart)
                    children.get(i);
                child.collectLeaves(leaves);
            }
        }
        else if (hasData())
        {
            // Only childless parts with data are leaves; a container contributes its descendants
            // but never itself, even if it has a body.
            leaves.add(this);
        }
    }


    private void writeBoundary(OutputStream out, boolean closing)
        throws UnsupportedEncodingException, IOException
    {
        // Nothing is written without a boundary parameter. "--" and the value are written, then "--"
        // when closing, then CRLF, so boundary "b1" is written as "--b1--" and CRLF.
        if (getBoundary() != null)
        {
            out.write("--".getBytes("UTF-8"));
            out.write(getBoundary().getBytes("UTF-8"));
            if (closing) out.write("--".getBytes("UTF-8"));
            out.write(CRLF);
        }
    }

}
