package ji.conversation.control;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import ji.conversation.Bundle;
import ji.conversation.Context;
import ji.conversation.Conversation;
import ji.conversation.CorrespondenceListener;
import ji.conversation.Document2;
import ji.conversation.Item;
import ji.conversation.Listing;
import ji.conversation.Page;
import ji.conversation.ResultFactory;
import ji.conversation.Section;
import ji.conversation.Service;
import ji.conversation.model.CorrespondenceModel;
import ji.conversation.model.DefinitionSource;
import app.util.ExpiryListener;
import app.util.LocalizedException;
import app.util.TimeoutCache;
import valritor.logging.jiLogManager;

/**
 * Runs conversations: keeps the open correspondences by key, loads their definitions through a
 * DefinitionSource and checks the answers a client sends back. Subclasses say where definitions
 * come from and how correspondences and replies are made.
 */
public abstract class AbstractConversationControl implements Service, CorrespondenceListener {

    /** The client type under which DefinitionSource keeps the base definitions. */
    private static final String ANY_CLIENT_TYPE = "*ANY*";

    /** Milliseconds an unused correspondence is kept before it expires. */
    private static final long CORRESPONDENCE_TIMEOUT = 30L * 60L * 1000L;

    /** Loads and caches the conversation definitions; made by initModel. */
    protected DefinitionSource conversationFactory;

    /** The log name of this control. */
    protected String logTag;

    /** Open correspondences by key. */
    private TimeoutCache correspondences;

    /** Supplies the values of dynamic questions; handed to each correspondence. */
    private ResultFactory builder;

    public AbstractConversationControl(String baseLocation, String logKey) {
        logTag = logKey;
        initModel(baseLocation);
        correspondences = getTimeoutConfig();
    }

    /** Sets conversationFactory for definitions found under baseLocation. */
    protected abstract void initModel(String baseLocation);

    /** Makes a new correspondence with the given id. */
    protected abstract Context createConversation(String correspondenceId) throws Exception;

    /** Makes the cache that holds the open correspondences. */
    protected abstract TimeoutCache getTimeoutConfig();

    /** Makes an empty reply for the given correspondence. */
    protected abstract Document2 createResponse(Context correspondence);

    /**
     * Opens the correspondence correspondenceId, making it when it is not open yet, and sets the
     * conversation conversationId on it unless it already runs that one. The client type stored
     * on the correspondence selects the definition; without one the base definition is used. The
     * listener and this control are told of the correspondence's changes.
     *
     * @param flags not read
     * @throws LocalizedException when the definition cannot be loaded
     */
    public Context submit(String conversationId, String correspondenceId, long flags, CorrespondenceListener listener, String logKey) throws LocalizedException {
        Context correspondence = findCorrespondence(correspondenceId);
        try {
            if (correspondence == null) {
                correspondence = createConversation(correspondenceId);
                correspondence.setBuilder(builder);
                correspondence.addListener(this);
                if (correspondence instanceof ExpiryListener) {
                    correspondences.put(correspondence.getKey(), (ExpiryListener) correspondence, CORRESPONDENCE_TIMEOUT);
                }
            }
            if (listener != null) {
                correspondence.addListener(listener);
            }
            String clientType = correspondence.getValue("clientType");
            Conversation conversation = conversationFactory.open(conversationId, clientType == null ? ANY_CLIENT_TYPE : clientType);
            Conversation current = correspondence.getStyle();
            if (current == null || !conversation.getId().equals(current.getId())) {
                correspondence.applyStyle(conversation);
            }
        } catch (LocalizedException ex) {
            throw ex;
        } catch (Exception ex) {
            jiLogManager.handleException(logKey, ex);
            throw new LocalizedException("Cannot open conversation " + conversationId + ": " + ex.getMessage(), ex);
        }
        return correspondence;
    }

    /**
     * Forgets a correspondence that was released (2), cancelled (6) or cleared (9).
     */
    public void correspondenceUpdate(Item item) {
        switch (item.getIndex()) {
            case 2:
            case 6:
            case 9:
                correspondences.remove(item.getContext().getKey());
                break;
        }
    }

    /**
     * Takes the answers a client gave on one page (answers.getVersion() is the page index) into
     * the correspondence key and checks them against the page's constraints. The reply names the
     * page to show next: the following one when all answers are valid, else the same page with
     * its checked answers. When the last page is valid the correspondence is closed and completed
     * (status 8) and the reply's title is "dismiss".
     *
     * @return the reply, made by createResponse
     * @throws Exception when key names no open correspondence
     */
    public Document2 resolve(Document2 answers, String key) throws Exception {
        Context correspondence = findCorrespondence(key);
        if (correspondence == null) {
            throw new Exception("Invalid correspondence id: " + key);
        }
        Conversation conversation = correspondence.getStyle();
        Page page = correspondence.getPage(answers);
        Document2 document = correspondence.getDocument();
        document.setPageName(page, correspondence.getLabel());

        Document2 reply = createResponse(correspondence);
        reply.setStyle(conversation);
        reply.setAuthor(answers.getAuthor());
        reply.setTitle(answers.getTitle());
        int pageIndex = answers.getVersion();
        if (!document.containsPage(page)) {
            reply.setVersion(pageIndex);
            for (Iterator i = document.findPages(page).iterator(); i.hasNext();) {
                reply.addSection((Section) i.next());
            }
        } else if (pageIndex + 1 < conversation.getCount()) {
            reply.setVersion(pageIndex + 1);
        } else {
            reply.setVersion(pageIndex);
            reply.setTitle("dismiss");
            correspondence.close();
            if (correspondence instanceof CorrespondenceModel) {
                ((CorrespondenceModel) correspondence).markCompleted();
            }
        }
        return reply;
    }

    /**
     * The open correspondence with the given key, or null.
     */
    public Context findCorrespondence(String key) {
        if (key == null) {
            return null;
        }
        return (Context) correspondences.get(key);
    }

    /**
     * The format replies are written in: the layout's input format, or "XML" without one.
     */
    public String getResponseFormat(Conversation conversation) {
        String format = null;
        Listing layout = conversation.getRenderer();
        if (layout != null) {
            format = layout.getSubtitle();
        }
        if (format == null) {
            format = "XML";
        }
        return format;
    }

    /**
     * Loads the definition conversationId for the client type clientType into the cache.
     */
    public void put(String conversationId, String clientType) {
        try {
            conversationFactory.open(conversationId, clientType);
        } catch (Exception ex) {
            jiLogManager.handleException(logTag, ex);
        }
    }

    /**
     * The styles the layouts of the given style spec use.
     */
    public Bundle fetch(String styleSpec) throws Exception {
        return conversationFactory.getBinding(styleSpec);
    }

    public void register(ResultFactory factory) {
        builder = factory;
    }

    /**
     * Forgets every open correspondence.
     */
    public void clear() {
        correspondences.stop();
        correspondences = getTimeoutConfig();
    }

    public Context importFrom(OutputStream out, Map data) throws Exception {
        throw new Exception("Not supported by " + getClass().getName());
    }

    public void exportTo(Map data, OutputStream out) throws Exception {
        throw new Exception("Not supported by " + getClass().getName());
    }
}
