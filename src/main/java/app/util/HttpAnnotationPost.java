package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPOutputStream;

import app.document.DocumentParameters;
import app.http.HttpResponse;
import app.net.HttpRequestUtil;
import ji.fileio.FileHandle;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

import valritor.logging.jiLogManager;

/**
 * Saves a file, such as the annotations or the document, to a server with one POST, in one of
 * three ways: as a file of a multipart form (postFile), as a field of a URL-encoded form
 * (sendForm), or as the plain body for a servlet (send). The form fields are named by the
 * viewer's annotationSavePostParamNames option: the data field ("data" by default), and a field
 * for the data's size and one for the number of data fields when it names them.
 * <p>
 * The server answers with an empty body, "&lt;ok&gt;", or the error text; an error can also come
 * as an HTTP error status or an X-Server-Error header.
 */
public class HttpAnnotationPost
{
    private final String docName;
    private final int contentSize;
    private final boolean gzip;
    private final HttpURLConnection connection;

    /**
     * Opens the connection for one POST.
     *
     * @param servlet whether the file will go as the plain body (send) or in a form (sendForm); the
     * connection is the same for both
     * @param contentSize the file's length
     * @param settings not needed: the options are read by the viewer's name
     * @param gzip compress the body
     */
    public HttpAnnotationPost(URL url, String docName, boolean servlet, int contentSize, Object settings, boolean gzip)
            throws IOException
    {
        URLConnection c = url.openConnection();
        if (!(c instanceof HttpURLConnection))
            throw new IOException("Not an HTTP address: " + url);
        this.connection = (HttpURLConnection) c;
        this.docName = docName;
        this.contentSize = contentSize;
        this.gzip = gzip;
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
    }

    /**
     * Posts the file as the file field of a multipart form and reads the reply.
     *
     * @param viewer, settings not needed: the options are read by the viewer's name
     * @return true when the server accepted it
     */
    public static boolean postFile(String url, String filename, String docName, CompletionListener listener,
            Object viewer, Object settings) throws IOException
    {
        FileHandle file = new FileHandle(filename, false, false, 0, docName);
        HttpAnnotationPost post = null;
        try {
            post = new HttpAnnotationPost(new URL(url), docName, false, (int) file.length(), settings, false);
            String boundary = "----annotationPost" + Long.toHexString(System.currentTimeMillis());
            String name = new java.io.File(filename).getName();

            ByteArrayOutputStream head = new ByteArrayOutputStream();
            String sizeField = DocumentParameters.getSetting(docName, DocumentParameters.postSizeParam);
            if (!GeneralUtil.isEmpty(sizeField))
                head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + sizeField + "\"\r\n\r\n"
                        + post.contentSize + "\r\n").getBytes("UTF-8"));
            head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + post.dataField()
                    + "\"; filename=\"" + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

            post.start("multipart/form-data; boundary=" + boundary, head.size() + post.contentSize + tail.length);
            OutputStream out = post.connection.getOutputStream();
            out.write(head.toByteArray());
            post.copy(file, out, listener);
            out.write(tail);
            out.close();

            String error = extractError(post.readReply(), docName, jiLogManager.isTrace(11));
            if (error.length() == 0) {
                String body = post.readBody(1024);
                if (body != null && body.toLowerCase().indexOf("doctype html") >= 0)
                    body = "<ok>";
                error = extractError(body, docName, jiLogManager.isTrace(11));
            }
            if (error.length() != 0 && !isOkReply(error)) {
                jiLogManager.logText(docName, "Annotation Save: Server response: " + error);
                return false;
            }
            return true;
        } finally {
            file.close();
            if (post != null)
                post.close();
        }
    }

    /**
     * Sends the file as the plain body, for a servlet.
     */
    public void send(CompletionListener listener, FileHandle file) throws IOException
    {
        start("application/octet-stream", gzip ? -1 : contentSize);
        OutputStream out = connection.getOutputStream();
        if (gzip)
            out = new GZIPOutputStream(out);
        copy(file, out, listener);
        out.close();
    }

    /**
     * Sends the file's text (UTF-8) as the data field of a URL-encoded form, with the size and the
     * number of data fields when the options name those fields.
     *
     * @param split not used: the data always goes in one field
     */
    public void sendForm(CompletionListener listener, FileHandle file, boolean split) throws IOException
    {
        byte[] data = new byte[contentSize];
        file.seek(0L);
        int read = 0;
        for (int n; read < data.length && (n = file.read(data, read, data.length - read)) > 0; )
            read += n;

        String sizeField = DocumentParameters.getSetting(docName, DocumentParameters.postSizeParam);
        String countField = DocumentParameters.getSetting(docName, DocumentParameters.postNumDataParam);
        StringBuffer form = new StringBuffer();
        form.append(dataField()).append('=').append(java.net.URLEncoder.encode(new String(data, 0, read, "UTF-8"), "UTF-8"));
        if (!GeneralUtil.isEmpty(sizeField))
            form.append('&').append(sizeField).append('=').append(read);
        if (!GeneralUtil.isEmpty(countField))
            form.append('&').append(countField).append("=1");
        byte[] body = form.toString().getBytes("UTF-8");

        start("application/x-www-form-urlencoded", gzip ? -1 : body.length);
        OutputStream out = connection.getOutputStream();
        if (gzip)
            out = new GZIPOutputStream(out);
        out.write(body);
        out.close();
        if (listener != null)
            listener.onCompletion(new Event2(this, 9, null, 100));
    }

    /**
     * The error the reply's status and headers tell: the X-Server-Error text, or the status line
     * of an HTTP error; "" when there is none.
     */
    public String readReply() throws IOException
    {
        int code = connection.getResponseCode();
        HttpResponse response = new HttpResponse(connection);
        String serverError = connection.getHeaderField("X-Server-Error");
        if (serverError != null)
            return serverError;
        if (code >= 400)
            return code + " " + response.getStatusText();
        return "";
    }

    /**
     * At most max bytes of the reply's body, as UTF-8 text; null when there is no body.
     */
    public String readBody(int max) throws IOException
    {
        InputStream in = connection.getInputStream();
        if (in == null)
            return null;
        try {
            byte[] buffer = new byte[max];
            int read = 0;
            for (int n; read < max && (n = in.read(buffer, read, max - read)) != -1; )
                read += n;
            return new String(buffer, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }

    public URLConnection getConnection()
    {
        return connection;
    }

    public void close()
    {
        connection.disconnect();
    }

    /**
     * The error a reply holds: the text of an error element, else the whole trimmed reply; "" for
     * an empty reply.
     */
    public static String extractError(String reply, String docName, boolean trace)
    {
        if (reply == null || reply.trim().length() == 0)
            return "";
        String text = reply.trim();
        int start = text.toLowerCase().indexOf("<error>");
        int end = text.toLowerCase().indexOf("</error>");
        if (start >= 0 && end > start)
            text = text.substring(start + 7, end).trim();
        if (trace)
            jiLogManager.logText(docName, "Annotation Save: reply " + text);
        return text;
    }

    /**
     * True when the reply says the save went well: "ok" or an ok element.
     */
    public static boolean isOkReply(String text)
    {
        if (text == null)
            return false;
        String t = text.trim().toLowerCase();
        return t.equals("ok") || t.startsWith("<ok");
    }

    private String dataField()
    {
        String field = DocumentParameters.getSetting(docName, DocumentParameters.postDataParam);
        return GeneralUtil.isEmpty(field) ? "data" : field;
    }

    /**
     * Sets the request headers: the viewer's, the type, and the length when known (else the body
     * is sent in chunks).
     */
    private void start(String contentType, long length)
    {
        HttpRequestUtil.setRequestHeaders(connection, gzip, contentType, docName);
        if (length >= 0)
            connection.setFixedLengthStreamingMode(length);
        else
            connection.setChunkedStreamingMode(8192);
    }

    /**
     * Copies the whole file, telling the listener the percentage sent.
     */
    private void copy(FileHandle file, OutputStream out, CompletionListener listener) throws IOException
    {
        file.seek(0L);
        byte[] buffer = new byte[8192];
        long sent = 0;
        for (int n; (n = file.read(buffer, 0, buffer.length)) > 0; ) {
            out.write(buffer, 0, n);
            sent += n;
            if (listener != null && contentSize > 0)
                listener.onCompletion(new Event2(this, 9, null, (int) (100L * sent / contentSize)));
        }
    }
}
