/*
 * Builds a multipart/form-data message in memory. Each add method turns a field, flag, file or
 * copied part into a MultipartPart with its own Content-Disposition and optional translation
 * headers, then queues it. setup runs from both constructors and creates the boundary and the
 * Content-Type header. writeTo later frames each queued part with that boundary and closes the
 * stream. Subclasses change the output by overriding addPart, setContentType or writeTo.
 */
package ji.net.multipart;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import ji.logging.jiLogger;
import app.http.HttpResponse;
import app.util.LabelledData;

public class MultipartFormWriter extends MultipartContext {
    protected URL url;
    /**
     * Opening delimiter, two dashes plus the boundary, as UTF-8 bytes. Only createBoundary assigns
     * it.
     */
    private byte[] boundaryBytes;
    /**
     * Queued parts in insertion order, which is the order writeTo emits them in.
     */
    protected ArrayList parts;
    protected OperationRequest closeHandler;
    protected int limit;

    public MultipartFormWriter(String logName, BufferFactory factory, jiLogger logger, OperationRequest closeHandler) {
        super(logName, factory, new HttpResponse(), logger);
        setup(null, closeHandler);
    }

    public MultipartFormWriter(String logName, URL url, File tempDir, jiLogger logger, OperationRequest closeHandler) {
        super(logName, tempDir, new HttpResponse(), logger);
        setup(url, closeHandler);
    }

    /**
     * Runs inside the constructors, so an overriding setContentType executes before subclass
     * fields are assigned and must not rely on them.
     */
    private void setup(URL url, OperationRequest closeHandler) {
        this.url = url;
        parts = new ArrayList();
        this.closeHandler = closeHandler;
        setContentType();
        limit = -1;
    }

    /**
     * createBoundary has to run here because it also fills boundaryBytes; an override that skips
     * it must also override writeTo.
     */
    protected void setContentType() {
        String boundary = createBoundary();
        String[][] content = { { "boundary", boundary } };          // $NON-NLS-1$
        headers.setHeaderWithParams("Content-Type", "multipart/form-data", content);          // $NON-NLS-1$ $NON-NLS-2$
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Example: server auth and request login add the field op with value auth.login.
     */
    public void addOperation(String server, String request) throws IOException {
        addField("op", server + "." + request);
    }

    public void setHeader(String name, String value) {
        headers.setHeader(name, value);
    }

    /**
     * Each part is preceded by a boundary line ended with CRLF and then written by its own
     * writeTo. With no parts, only the closing delimiter is written.
     */
    protected void writeTo(OutputStream out) throws IOException {
        Part fp =null;
        Iterator iter = parts.iterator();
        while (iter.hasNext()) {
            fp =(Part)iter.next();

            out.write(boundaryBytes);
            out.write(Part.CRLF);
            fp.writeTo(out, partName);
        }

        out.write(boundaryBytes);
        out.write(Part.DASHES);
        out.write(Part.CRLF);
        out.flush();
        // This closes the caller's stream, so nothing more can be written to it afterwards.
        out.close();
    }

    /**
     * Sets the connection up for the form: it is posted (writeTo writes the body), its reply is
     * read, and nothing comes from a cache.
     */
    protected void configureConnection(URLConnection urlc) {
        urlc.setDoOutput(true);
        urlc.setDoInput(true);
        urlc.setUseCaches(false);
    }

    /**
     * Example: a time of 255 ms gives the boundary --_NextPart_001_ff and the delimiter bytes
     * ----_NextPart_001_ff. Writers created in the same millisecond get the same boundary.
     */
    protected String createBoundary() {
        String b = "--_NextPart_001_" + Long.toHexString((new Date()).getTime());  // $NON-NLS-1$
        try {
            boundaryBytes = ("--" + b).getBytes("UTF-8");          // $NON-NLS-1$
        } catch (UnsupportedEncodingException ex) {
            boundaryBytes = ("--" + b).getBytes();
        }
        return b;
    }

    /**
     * With translation, true carries code 1453 and false carries 1454; without translation the
     * code is -1, which addPart treats as no code.
     */
    public void addFlag(String name, boolean value, int index, boolean includeTranslation) throws IOException {
        if (includeTranslation) {
            addFlagCode(name, value, index, value ? 1453 : 1454);
        } else {
            addFlagCode(name, value, index, -1);
        }
    }

    /**
     * Arguments reach addPart by position: index becomes the X-Trans-Code header and
     * transactionCode becomes X-Trans-Code-Val, and -1 in either omits that header.
     */
    public void addFlagCode(String name, boolean value, int index, int transactionCode) throws IOException {
        addPart(name, value ? "true" : "false", null, index, transactionCode,   null);      // $NON-NLS-1$ $NON-NLS-2$
    }

    public void addField(String name, String value) throws IOException {
        addPart(name, value, null,-1, -1, null);
    }

    public void addFieldWithCode(String name, String value, int nameCode) throws IOException {
        addPart(name, value, null,nameCode, -1, null);
    }

    /**
     * The translation code becomes X-Trans-Code, the index becomes X-Trans-Code-Val, and the label
     * text becomes X-Data-Label.
     */
    public void addFieldFrom(LabelledData label) throws IOException {
        addPart(label.getDataName(), label.getDataItem(), label.getTranslationKey(),
                label.getTranslationCode(), label.getIndex(), label.getLabelText());
    }

    /**
     * Builds one part: Content-Disposition form-data with a name parameter, followed by the
     * X-Trans-Key, X-Trans-Code, X-Trans-Code-Val and X-Data-Label headers, where null and -1 mean
     * absent. Overrides of this method receive every addField, addFlag and addFieldFrom call.
     */
    protected void addPart(String name, String value, String nameKey, int nameCode, int valueCode, String label)
            throws IOException {
        Headers hs = new HeaderSet(logger);

        // Create the MultipartPart node
        MultipartPart fp = new MultipartPart(hs, partName);

        // Create a Content-Disposition header
        Header cp = new MimeHeader("Content-Disposition", "form-data");          // $NON-NLS-1$ $NON-NLS-2$
        cp.addParam("name", name);          // $NON-NLS-1$

        hs.add(cp);

        if (nameKey != null) {
            hs.add(new MimeHeader("X-Trans-Key", nameKey));          // $NON-NLS-1$
        }
        if (nameCode != -1) {
            hs.add(new MimeHeader("X-Trans-Code", Integer.toString(nameCode)));          // $NON-NLS-1$
        }
        if (valueCode != -1) {
            hs.add(new MimeHeader("X-Trans-Code-Val", Integer.toString(valueCode)));          // $NON-NLS-1$
        }
        if (label != null) {
            hs.add(new MimeHeader("X-Data-Label", label));          // $NON-NLS-1$
        }
        // The buffer is set as the body again, so the part holds the buffer its value is written
        // into, whatever the factory did.
        Buffer buf = source.create(fp, null);
        fp.setBody(buf);

        // A null value leaves the body empty; any other value is stored as UTF-8 bytes.
        if (value != null) {
            buf.write(value.getBytes("UTF-8"));          // $NON-NLS-1$
        }

        parts.add(fp);
    }

    public void addFile(String name, String filename, Buffer content, String mime, long size) {
        Headers hs = new HeaderSet(logger);

        // Create a Content-Disposition header
        Header cp = new MimeHeader("Content-Disposition", "form-data");          // $NON-NLS-1$ $NON-NLS-2$
        cp.addParam("name", name);          // $NON-NLS-1$
        hs.add(cp);

        // Create a Content-Type header
        Header ct = new MimeHeader("Content-Type", mime);          // $NON-NLS-1$
        // Filename and size are parameters of Content-Type here; for example, a size of 2048
        // becomes the text 2048.
        ct.addParam("filename", filename);           // $NON-NLS-1$
        ct.addParam("size", "" + size);             // $NON-NLS-1$ $NON-NLS-2$
        hs.add(ct);

        // Create the MultipartPart node
        MultipartPart fp = new MultipartPart(hs, partName);
        fp.setBody(content);
        parts.add(fp);
    }

    /**
     * Queues an existing part under a new field name, using its body and keeping only its filename
     * and Content-Type; its other headers are dropped.
     */
    public void addPartFromPart(String name, Part part) {
        Headers hs = new HeaderSet(logger);

        // Create a Content-Disposition header
        Header cp = new MimeHeader("Content-Disposition", "form-data");          // $NON-NLS-1$ $NON-NLS-2$
        cp.addParam("name", name);          // $NON-NLS-1$
        hs.add(cp);

        Headers originalHeaders = part.getHeaders();
        Header originalContentDisposition = originalHeaders.getHeader("Content-Disposition");          // $NON-NLS-1$
        if (originalContentDisposition != null) {
            String originalName = originalContentDisposition.getParam("filename");          // $NON-NLS-1$
            if (originalName != null) {
                cp.addParam("filename", originalName);          // $NON-NLS-1$
            }
        }
        Header ct = originalHeaders.getHeader("Content-Type");          // $NON-NLS-1$
        if (ct != null) {
            hs.add(ct);
        }
        // Create the MultipartPart node
        MultipartPart fp = new MultipartPart(hs, partName);
        fp.setBody(part.getBody());
        parts.add(fp);
    }

    @Override
    public void release() {
        super.release();
        if (closeHandler != null) {
            closeHandler.release();
        }
    }
}
