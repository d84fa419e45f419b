package ji.conversation.control;

import java.util.HashMap;

import ji.conversation.Context;
import ji.conversation.CorrespondenceListener;
import ji.conversation.Document2;
import ji.conversation.Handler;
import ji.conversation.Item;
import ji.conversation.Listing;
import ji.conversation.Resolver;
import ji.conversation.Conversation;
import ji.conversation.model.CorrespondenceModel;
import ji.conversation.model.DefinitionSource;
import ji.conversation.model.jiConversationResponse;
import ji.conversation.ui.UserInterfaceFactory;
import app.document.DocumentParameters;
import app.util.LocalizedException;
import app.util.ParameterizedMessage;
import app.util.TimeoutCache;

/**
 * Shows each conversation in a local user interface and resolves it in-process. One Handler is
 * kept per correspondence key.
 */
public class LocalConversationHandler extends AbstractConversationControl implements Resolver {


    /** user interfaces keyed by correspondence key */
    protected HashMap conversationsById = new HashMap();

    public LocalConversationHandler(String baseLocation, String logKey){
        super(baseLocation, logKey);
    }

    /**
     * Reads the base location from the document parameters.
     * @param logKey
     */
    public LocalConversationHandler(String logKey){
        // The base location comes from DocumentParameters under conversationLocationKey for this
        // logKey.
        this(DocumentParameters.getString(logKey, DocumentParameters.conversationLocationKey), logKey);
    }

    @Override
    protected void initModel(String baseLocation) {
        conversationFactory = new DefinitionSource(baseLocation, logTag);
    }

    @Override
    protected Context createConversation(String theConversationId) throws Exception {
        CorrespondenceModel document = new CorrespondenceModel(theConversationId);
        document.setNew(true);
        return document;
    }

	@Override
	protected TimeoutCache getTimeoutConfig() {
        return new TimeoutCache(10000l, "localConversation");
	}


    @Override
    protected Document2 createResponse(Context theCorrespondence){
        return new jiConversationResponse(theCorrespondence.getKey());
    }

	/**
     * Submit a web transaction - creates new or updates existing correspondence and
     * provides it to the UI to render the page
     *
     * @param theConversationId
     * @param theCorrespondenceId
     * @param theFlags
     * @param theObserver - notified when the correspondence is ready.
     * @param theLogKey - logs all operations for this transaction against this id.
     * @return a handle to correspondence body
     * @throws LocalizedException if no user interface can be created for the conversation.
     */
    @Override
    public Context submit(String theConversationId, String theCorrespondenceId, long theFlags, CorrespondenceListener theObserver, String theLogKey) throws LocalizedException {
        // A LocalizedException from super.submit is rethrown as is. Any other exception becomes an
        // IllegalArgumentException that carries only its message.
        Context correspondence = null;
        Conversation conversation = null;
        try {
			correspondence = super.submit(theConversationId, theCorrespondenceId, theFlags,theObserver,theLogKey);
            conversation = correspondence.getStyle();
        } catch (Exception e) {
			if (e instanceof LocalizedException) {
				throw (LocalizedException)e;
			}
            throw new IllegalArgumentException(e.getMessage());
        }

        // If no user interface can be created, error 1353 is thrown. The message says whether the
        // renderer is missing or its layout is faulty.
        Handler theUserInterface = UserInterfaceFactory.createUserInterface(conversation.getRenderer(), logTag);
        if (theUserInterface != null){
            theUserInterface.setName(theLogKey);
            theUserInterface.register(conversationFactory.getBinding(conversation.getMimeType()));
        } else {
            Listing dialog = conversation.getRenderer();
            if (dialog == null){
                throw new LocalizedException(new ParameterizedMessage(theLogKey, 1353, (String[]) null, "Invalid configuration:  invalid or missing dialogType attribute for conversation: " +  theConversationId));
            } else {
                throw new LocalizedException(new ParameterizedMessage(theLogKey, 1353, (String[]) null, "Invalid configuration: conversation layout error  " +  dialog.getTitle()));
            }

        }
        // theObserver must not be null. It receives status 7 before the handler is registered or
        // shown.
        theObserver.correspondenceUpdate(new CorrespondenceEvent(correspondence, 7));

        // The handler is registered before process() runs, so a status 2 or 6 update can find it
        // by key and close it.
        conversationsById.put(correspondence.getKey(), theUserInterface);
        //have the gui add it's resolver
        theUserInterface.process(correspondence, conversationFactory, this);
        theUserInterface.show();
        return correspondence;
    }


    @Override
    public void correspondenceUpdate(Item theResult) {
        super.correspondenceUpdate(theResult);
        switch(theResult.getIndex()){
            case 2:
            case 6:
                Handler client = (Handler) conversationsById.remove(theResult.getContext().getKey());
                if (client!=null){
                    client.close();
                }
                wakeWaiters();
                break;
        }
    }

	/**
     * Resolve the dialog with the user provided values and complete the update.
     *
     * @param theElement contains name-value pairs of values provided by user
     * @param theKey the document requesting resolution
	 *@throws Exception */
    @Override
    public Document2 resolve(Document2 theElement, String theKey) throws Exception {
        // A null element only wakes waiters. Otherwise the resolved document is reopened in the
        // handler keyed by its footer. A "dismiss" title also wakes waiters. The return value is
        // always null.
        if (theElement==null){
            //cancelled?
            wakeWaiters();
        } else {
            Document2 modifiedElement = super.resolve(theElement, theKey);

            if (modifiedElement!=null){
                Handler e = (Handler) conversationsById.get(modifiedElement.getFooter());
                if (e!=null){
                    e.open(modifiedElement);
                }

                if ("dismiss".equals(modifiedElement.getTitle())){
                    wakeWaiters();
                }
            }
        }
        return null;
    }

    /**
     * Synchronized because notifyAll needs this object's monitor. Waiters must wait on this
     * handler instance.
     */
    synchronized private void wakeWaiters() {
        notifyAll();
    }
}
