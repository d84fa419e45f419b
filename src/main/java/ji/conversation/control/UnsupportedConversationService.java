/*
 * Satisfies the Service interface without any conversation support. Construction copies the parent
 * document's stored values into the map the caller passes in. After that, fetch, importFrom and
 * exportTo throw, submit returns null, and the remaining methods do nothing.
 */
package ji.conversation.control;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import ji.conversation.Bundle;
import ji.conversation.Context;
import ji.conversation.CorrespondenceListener;
import ji.conversation.ResultFactory;
import ji.conversation.Service;
import app.document.DocumentViewer;
import app.util.MultiValueMap2;

/**
 * Implements Service interface but provides no actual functionality - simply
 * reads data out of the Parent and stores in the local data store.
 */
public class UnsupportedConversationService implements Service {

    public UnsupportedConversationService(DocumentViewer parent, HashMap dataStore){
        if (parent==null){
            throw new IllegalStateException("Null parent document not permitted.");
        }
        // Entries from the parent's store are written into the caller's dataStore map, so the
        // caller sees them once construction returns. A null store adds nothing.
        MultiValueMap2 data = parent.getStore(false);

        if (data!=null){
            dataStore.putAll(data);
        }
    }

    public Bundle fetch(String uri) throws Exception {
        throw new Exception("Not implemented: invalid use of this subclass");    }

    public Context importFrom(OutputStream responses, Map data)
		throws Exception {
        throw new Exception("Not implemented: invalid use of this subclass");    }

    public void exportTo(Map params, OutputStream out)
		throws Exception {
        throw new Exception("Not implemented: invalid use of this subclass");
    }

    /**
     * Returns null instead of throwing, so callers of submit must cope with having no context.
     */
    public Context submit(String conversationId, String correspondenceId, long flags, CorrespondenceListener listener, String logKey) {
        return null;    }

    public void register(ResultFactory factory) {
    }

    public void clear() {
    }

    public void put(String contentId, String pageType) {
    }
}
