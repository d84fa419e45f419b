/*
 * Response that stores each added field in an AttributeMap instead of writing multipart, then
 * forwards the servlet request to a JSP. Fields reach the map through addPart, and errors go into
 * a list held as a request attribute. writeResponse publishes the map and forwards, so page and
 * jspPath must be set first through setPage and resolveJspPath.
 */
package ji.net.multipart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ji.logging.jiLogger;
import ji.server.util.AttributeMap;
import app.util.Message;
import app.util.ParameterizedMessage;

import valritor.logging.jiLogManager;

public class ForwardResponse extends MultipartResponseBase {
    private HttpServletRequest request;
    private AttributeMap attributes;
    private List messages;

    public ForwardResponse(String logName, jiLogger logger, HttpServletRequest request, HttpServletResponse response) {
        super(logName, (BufferFactory) null, logger, response);
        this.request = request;
        this.attributes = new AttributeMap();
    }

    @Override
    protected void addPart(String key, String value, String transactionKey, int transactionCode, int index, String name) throws IOException {
        attributes.put(key, value);
    }

    @Override
    public Message writeResponse() {
        ParameterizedMessage err = null;
        try {
            // The map is stored under the attribute named by page, which is the name the JSP reads
            // it by.
            request.setAttribute(page, attributes);
            request.getRequestDispatcher(jspPath).forward(request, response);
        } catch (Exception e) {
            jiLogManager.handleException(partName, e);
            err = new ParameterizedMessage(partName, 1755, new String[] { e.getMessage() });
        }
        return err;
    }

    @Override
    public void addError(Message message, String lang) {
        // On the first error the list is created and registered as errorMessages; later errors go
        // into the same list, which the attribute already refers to.
        if (messages == null) {
            messages = new ArrayList();
            request.setAttribute("errorMessages", messages);
        }
        messages.add(message);
    }
}
