package ji.conversation.control;

import ji.conversation.Context;
import ji.conversation.Item;

/**
 * Tells correspondence listeners that a correspondence changed. The index is the status code:
 * 1 flushed, 2 released or expired, 5 answers merged, 7 submitted to a user interface,
 * 8 completed, 9 cleared.
 */
public class CorrespondenceEvent implements Item {

    private Context context;

    private int status;

    public CorrespondenceEvent(Context context, int status) {
        this.context = context;
        this.status = status;
    }

    public int getIndex() {
        return status;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "CorrespondenceEvent[" + status + ", " + (context == null ? null : context.getKey()) + "]";
    }
}
