/*
 * Contract for a node in a tree of MIME parts. A part has a parent and children, a header set
 * queried by name and parameter, and a Buffer body that can be read as text or as a stream. It can
 * write its body alone or itself as a whole; MultipartFormWriter calls writeTo right after each
 * boundary line.
 */
package ji.net.multipart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Represents Part nodes
 */
public interface Part {
    /**
     * Raw bytes MultipartFormWriter uses to end boundary lines and to mark the closing boundary.
     */
    public static final byte[] CRLF = new byte[] { 13, 10 };
    public static final byte[] DASHES = new byte[] { '-', '-' };

    public abstract void addChild(Part addedChild);

    public abstract Part getParent();

    public abstract void setBody(Buffer buffer);

    public abstract String getContent() throws IOException;

    public abstract Buffer getBody();

    public abstract void writeBody(OutputStream out, String logName) throws IOException;

    public abstract void writeTo(OutputStream out, String logName) throws IOException;

    public abstract boolean hasData();

    public abstract boolean isMultipart();

    public abstract boolean isInline();

    public abstract boolean isMultipartFormData();


    public abstract boolean isFormDataDisposition();

    public abstract boolean isEmpty();

    public abstract boolean matchesHeader(String name, String value);

    public abstract boolean isText();

    public abstract String getBoundary();

    public abstract String getFileName();

    public abstract String getHeader(String name);

    public abstract String getHeaderParam(String headerName, String paramName);

    public abstract Headers getHeaders();

    public abstract InputStream getInputStream() throws IOException;

    public abstract Part[] getLeafParts();

    public abstract List getChildren();

    public abstract void dispose();

    public abstract void setParent(Part parent);

}
