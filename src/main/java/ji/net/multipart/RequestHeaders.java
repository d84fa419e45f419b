/*
 * Copies the headers of a servlet request into an HttpResponse and returns it as an HttpMessage,
 * the type Headers.loadFrom accepts.
 */
package ji.net.multipart;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import app.http.HttpMessage;
import app.http.HttpResponse;

public class RequestHeaders extends HeaderWriter {

    public static HttpMessage fromRequest(HttpServletRequest request) {
        HttpResponse pw = new HttpResponse(null);
        String header = null;

        Enumeration<String> headerNames = request.getHeaderNames();
        Enumeration<String> headers = null;

        while (headerNames.hasMoreElements()) {
            header = headerNames.nextElement();
            headers = request.getHeaders(header);
            // setHeader is called once for each value, in the order the container returns them.
            while (headers.hasMoreElements()) {
                pw.setHeader(header, headers.nextElement());
            }
        }

        return pw;
    }

}
