/*
 * Contract for the MIME header set of one part. It can be loaded from an HttpMessage, looked up by
 * header name, and queried for parameters; getLongParam may throw MultipartException. It also
 * reports attachment, quoted-printable and empty state, and is written out with writeTo.
 */
package ji.net.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import app.http.HttpMessage;

public interface Headers {

    public abstract void loadFrom(HttpMessage httpMsg);

    public abstract Iterator iterator();

    public abstract Header add(Header hdr);

    public abstract Header getHeader(String name);

    public abstract boolean containsHeader(String name);

    public abstract boolean hasParam(String headerName, String paramName);

    public abstract String getParam(String headerName, String paramName);

    public abstract long getLongParam(String headerName, String paramName) throws MultipartException;

    public abstract void writeTo(OutputStream out) throws IOException;

    public abstract boolean isAttachment();

    public abstract String getHeaderValue(String headerName);

    boolean isQuotedPrintable();

    boolean isEmpty();

}
