/*
 * Holds one user's answers to a conversation as a persistent document whose root is a
 * jiConversationResponse. A conversation definition is attached with setStyle or applyStyle.
 * getPage merges a submitted page of answers into the stored responses, and writePage streams a
 * page with its answers to a client. Life-cycle calls are reported to registered listeners as
 * CorrespondenceEvent status codes, and releaseConversation drops both the conversation and the
 * response data.
 */
package ji.conversation.model;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;

import ji.conversation.Context;
import ji.conversation.Conversation;
import ji.conversation.CorrespondenceListener;
import ji.conversation.Document2;
import ji.conversation.Formatter;
import ji.conversation.Listing;
import ji.conversation.Page;
import ji.conversation.ResultFactory;
import ji.conversation.Section;
import ji.conversation.control.CorrespondenceEvent;
import ji.parser.xml.XmlNode;
import ji.persistence.PersistentDocument;
import app.util.NameValuePair;
import app.util.ExpiryListener;

/**
 * User provided data.
 * Loads a copy of the conversation template to record user responses
 */
public class CorrespondenceModel extends PersistentDocument implements Context, ExpiryListener {
    /**
     * This is the same object as root, cast once. releaseConversation sets it to null, so methods
     * that read it need the conversation still attached.
     */
    private jiConversationResponse response;
    private Conversation currentConversation;
    private HashSet listeners;
    /**
     * Backs isNew; setStyle resets it to false.
     */
    private boolean created;
    private String conversationId;
    private HashSet filterSet;
    private ResultFactory conversationProvider;


    /**
     * Loads an existing or new correspondence document.
     *
     * @param correspondenceId
     */
    public CorrespondenceModel(String correspondenceId) throws Exception {
        this(correspondenceId, 800);
    }

    public CorrespondenceModel(String correspondenceId, int version) throws Exception {
        super(version, null, correspondenceId);
        // makeRoot creates a jiConversationResponse, so this cast holds for documents built
        // through it.
        response = (jiConversationResponse) root;
        listeners = new HashSet(3);
    }

    @Override
    protected XmlNode makeRoot(String theRootTag) throws Exception {
        return new jiConversationResponse(theRootTag);
    }

    public void load() {
        // Listeners are told status 2 before the release, while getKey still works;
        // LocalConversationHandler reacts to 2 by closing the user interface for that key.
        notifyListeners(2);
        releaseConversation();
	}

    /**
     * Notifies all registered listeners and releases the conversation.
     */
	public void clear() {
        notifyListeners(9);
        releaseConversation();
	}

    /**
     * Notifies all registered listeners.
     */
    public void flush() {
        notifyListeners(1);
    }

    /**
     * Release the conversation and the response data.
     *
     * @return true if the conversation has been unloaded.
     */
    public boolean releaseConversation(){
        boolean wasReleased = false;
        // Synchronized so that concurrent releases dispose the response only once. Only the call
        // that finds a conversation attached returns true.
        synchronized (this) {
            if (currentConversation!=null){
                currentConversation = null;
                if (response != null) {
                    response.dispose();
                    response = null;
                }
                wasReleased = true;
            }
    	}
    	return wasReleased;
    }

    public String getPath() {
        // The id is read lazily from the root attribute, so a loaded document reports its stored
        // conversation id.
        if (conversationId==null && root!=null){
            conversationId = root.getValue("conversationId");
        }
        return conversationId;
    }

    public void setPath(String path) {
        conversationId = path;
        root.putAttribute("conversationId", path);
    }

    public Document2 getDocument() {
		return (Document2)root;
	}

    public void applyStyle(Conversation newStyle) {
        // Previous answers are cleared before the new conversation is set, so switching
        // conversations starts with no responses.
        response.clearChildren();
        setStyle(newStyle);
        // The values of the dynamic questions (the cdyn ones) come from the builder.
        if (conversationProvider != null && newStyle.isReadOnly()) {
            String[] questionIds = newStyle.getKeys();
            NameValuePair[] questions = new NameValuePair[questionIds.length];
            // Each key gets an empty value. For example, keys q1 and q2 give pairs (q1,"") and
            // (q2,""), which are passed to the builder together with this correspondence's path.
            for (int i = 0; i < questionIds.length; i++) {
                questions[i] = new NameValuePair(questionIds[i], "");
            }
            try {
                newStyle.apply(conversationProvider.build(questions, getPath()));
            } catch (Exception ex) {
                throw new IllegalStateException("Cannot fill the dynamic questions of " + getPath() + ": " + ex.getMessage(), ex);
            }
        }
	}

    public void close() {
        // Needs a conversation attached, since getCount is called on it. Every group is then
        // validated against the parent label.
        int groupCount = currentConversation.getCount();
        for (int i = 0; i < groupCount; i++) {
            response.processGroupValidated(currentConversation.getChild(i), getLabel(), true);
        }
    }

    public String getKey() {
        return response.getFooter();
    }

    public Conversation getStyle() {
        return currentConversation;
    }

    public void setStyle(Conversation newStyle) {
        currentConversation = newStyle;
        setPath(newStyle.getId());
        response.setStyle(currentConversation);
        created = false;
    }


    public boolean isSaved() {
        // A correspondence switched by a change action (setSaved(true)) counts as saved even when
        // it holds answers.
        return root.getBooleanAttribute("preload") || (response == null || response.getChildCount("questionResponse")== 0);
	}

    public void setSaved(boolean trueFalse) {
        root.setBooleanAttribute("preload", trueFalse);
	}

    @Override
    public PersistentDocument create(String path) throws Exception {
        return new CorrespondenceModel(path);
    }

    @Override
    public String getExternalId() {
        String uri = null;
        // Both the correspondenceId attribute and the inherited file extension are needed. For
        // example, id abc with extension .xml gives abc.xml; otherwise the result is null.
        String correspondenceId = root.getValue("correspondenceId");
        if (correspondenceId!=null && fileExtension!=null){
            uri = correspondenceId + fileExtension;
        }
        return uri;
    }

    @Override
    public String getId() {
        return root.getValue("correspondenceId");
    }

    @Override
    public boolean isNew() {
        return created;
    }

    @Override
    public void setNew(boolean flag) {
        created = flag;
    }

    public boolean isLoaded() {
		return isParsed();
	}

    @Override
    protected String getDocType(){
        return "Correspondence";
    }

    @Override
    protected String getPublicId(){
        return "-//DAEJA//DTD Correspondence 1.0 XML//EN";
    }


    public void setValue(String theKey, String theValue) {
        root.setAttribute(theKey, theValue);


    }

    public String getValue(String theKey) {
        return root.getValue(theKey);

    }

    public Page getPage(Document2 theResponses){
        Page template = currentConversation.getChild(theResponses.getVersion());

        //inherit the formatting from the page definition.
        Formatter constraint = null;
        boolean foundMatch = false;


        // Sections are matched to template fields by title. For example, sections a and z against
        // a page defining only a: a replaces the stored answer and takes its formatter, z is
        // skipped, and status 5 is sent once.
        for(Iterator i = theResponses.getPages().iterator(); i.hasNext();){
            Section responses = (Section)i.next();
            constraint = template.getFormatter(responses.getTitle());
            if (constraint==null){
				//no matching field on this page
				continue;
            }
            response.replaceQuestionResponse(responses);
            responses.setFormatter(constraint);
            foundMatch = true;
        }
        if (foundMatch){
            notifyListeners(5);
        }

        return template;
    }

    public void addListener(CorrespondenceListener newListener){
        listeners.add(newListener);
	}

    public void markCompleted() {
        notifyListeners(8);
    }

    private void notifyListeners(int status) {
        CorrespondenceEvent result = new CorrespondenceEvent(this, status);
        // Every listener gets the same event object, in the HashSet's undefined order.
        for (Iterator i = listeners.iterator(); i.hasNext();){
            CorrespondenceListener element = (CorrespondenceListener) i.next();
            element.correspondenceUpdate(result);
        }
    }

    public void setLabel(String handle){
		root.putAttribute("parentId", handle);
	}

    public String getLabel(){
		return root.getValue("parentId");
	}

    public void expire(){
        // Expiry reports the same status 2 as load, but keeps the conversation attached.
        notifyListeners(2);
	}

    public void writePage(Page thePage, OutputStream theWriter) {
        if (thePage==null){
            //default to the first page
            thePage = getStyle().getChild(0);
        }
        // The renderer's subtitle gives the output format; with no renderer or no subtitle, XML is
        // used.
        Listing dialog = getStyle().getRenderer();
        String mimeType = null;
        if (dialog!=null){
            mimeType = dialog.getSubtitle();
        }
        if (mimeType == null){
			mimeType = "XML";
		}
        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(theWriter)));
        if (!response.hasAttribute("action")){
            response.setTitle("display");
        }
        response.setIntAttribute("currentPage", thePage.getCount());

        response.writeOpen(out, 0, false);
        // The opening tag must reach theWriter before writeGroupResponses writes to the raw
        // stream. Otherwise the buffered tag would land after the page content.
        out.flush();

        //write page elements to the destination
		response.writeGroupResponses(thePage, theWriter, mimeType);
		//in case there are any pending responses ready to return
        response.writeTo(response.getChildOrList("messageData"), out, mimeType);

        response.writeClose(out, 0);
        // The writer is flushed but not closed, leaving theWriter open for the caller.
        out.flush();

	}

    public void setTags(HashSet theFilterSet) {
        filterSet = theFilterSet;
    }


    public void setBuilder(ResultFactory connectionProvider) {
        conversationProvider = connectionProvider;
    }



}
