package ji.conversation.control;

import java.util.Map;

import ji.conversation.Store;

/**
 * The Store a decoder plug-in is handed (ExternalFilter's FilterContext.getStore), one per call,
 * for the viewer named by its lock. No code in the tree calls its members; what they answer is
 * set by the decoder plug-in's contract, which is not written yet.
 */
public class ConversationManager implements Store {

    /** The log and lock name of the viewer this store serves. */
    private String lock;

    public ConversationManager(String lock) {
        this.lock = lock;
    }

    public boolean isActive() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isOpen() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isClosed() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isLocked() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isReady() {
        throw new UnsupportedOperationException("not written yet");
    }

    public boolean isAllowed(String key) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getMessageFor(String actionTag) {
        throw new UnsupportedOperationException("not written yet");
    }

    public Map loadValues(String topicId) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }

    public Map mergeValues(String topicId, Map data) throws Exception {
        throw new UnsupportedOperationException("not written yet");
    }

    public void remove(String topicId) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void reset() {
        throw new UnsupportedOperationException("not written yet");
    }
}
