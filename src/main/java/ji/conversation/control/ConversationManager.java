package ji.conversation.control;

import java.util.Map;

import ji.conversation.Store;

/**
 * The Store a decoder plug-in is handed (ExternalFilter's FilterContext.getStore), one per call,
 * for the viewer named by its lock. Nothing in the tree calls its members (the plug-in decoder's
 * stand-in asks for no store) and the viewer runs no conversation for a plug-in, so it holds
 * nothing: no conversation is open, nothing is allowed, lookups find nothing and what is merged
 * in is handed back unkept.
 */
public class ConversationManager implements Store {

    /** The log and lock name of the viewer this store serves. */
    private String lock;

    public ConversationManager(String lock) {
        this.lock = lock;
    }

    public boolean isActive() {
        return false;
    }

    public boolean isOpen() {
        return false;
    }

    public boolean isClosed() {
        return true;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isReady() {
        return false;
    }

    public boolean isAllowed(String key) {
        return false;
    }

    public String getMessageFor(String actionTag) {
        return null;
    }

    public Map loadValues(String topicId) throws Exception {
        return null;
    }

    public Map mergeValues(String topicId, Map data) throws Exception {
        return data;
    }

    public void remove(String topicId) {
    }

    public void reset() {
    }
}
