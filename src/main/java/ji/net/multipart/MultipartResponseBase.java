/*
 * Multipart form writer used as a servlet response. Fields added through the inherited add methods
 * become the response body when writeResponse runs, after the status and every collected header.
 * It also holds the page and client type from which resolveJspPath builds a JSP path for
 * forwarding subclasses.
 */
package ji.net.multipart;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletResponse;

import ji.logging.jiLogger;
import ji.parser.xml.tag.jiMessageNode;
import app.util.Message;
import app.util.OrderedProperties;

import valritor.logging.jiLogManager;

public class MultipartResponseBase extends MultipartFormWriter {
    protected HttpServletResponse response;
    protected String clientType;
    protected String jspPath;
    protected String page;

    public MultipartResponseBase(String logName, BufferFactory factory,
            jiLogger logger, HttpServletResponse response) {
        super(logName, factory, logger, null);
        this.response = response;
        this.clientType = null;
        this.page = null;
    }

    public void markServiced(String s) {
        setHeader("X-Op-Serviced", s);
    }

    public void setPage(String s) {
        page = s;
    }

    /**
     * A non-null client type is also sent as a clienttype field; an IOException from adding it is
     * logged, not thrown.
     */
    public void setClientType(String clientType) {
        this.clientType = clientType;
        try {
            if (clientType != null) {
                addField("clienttype", clientType);
            }
        } catch (IOException ioe) {
            jiLogManager.handleException(partName, ioe);
        }
    }

    /**
     * Example: if routes maps home to views/home, client type web gives views/home_web.jsp. If
     * page or client type is null, jspPath keeps its previous value.
     */
    public void resolveJspPath(OrderedProperties routes) {
        if (clientType != null && page != null) {
            jspPath = routes.lookup(page) + "_" + clientType + ".jsp";
        }
    }

    public Message writeResponse() {
        jiMessageNode err = null;
        try {
            // Status and headers are set before writeTo, because writing and closing the body
            // commits the response.
            response.setStatus(HttpServletResponse.SC_OK);

            Enumeration<?> headerNames = headers.getHeaderNames();
            Object header = null;
            while (headerNames.hasMoreElements()) {
                header = headerNames.nextElement();
                response.addHeader((String)header, headers.getHeaderValues((String)header));
            }
            writeTo(response.getOutputStream());
        } catch (IOException ioe) {
            jiLogManager.handleException(partName, ioe);
            // A failure returns an empty jiMessageNode; success returns null.
            err = new jiMessageNode();
        }
        return err;
    }

    /**
     * Each error adds another errormessage field, in the given language.
     */
    public void addError(Message message, String lang) {
        try {
            addField("errormessage", message.getMessageWithLanguage(lang));
        } catch (IOException ioe) {
            jiLogManager.handleException(partName, ioe);
        }
    }
}
