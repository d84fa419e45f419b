package app.util;

/**
 * Helper class for managing a general object when synchronization is required.
 * When the synchronized flag is false, it provides the same services as a simple
 * object value. When the flag is true, it uses synchronization objects to
 * protects its state.
 */
public class SyncObject {

    /** Synchronized boolean flag indicating whether this instance is synchronized */
    private final boolean threadSafe;

    /** Actual object value being stored */
    private Object value = null;


    /**
     * Creates a new SyncObject instance using the given value for its
     * synchronized flag. The object value is set to null
     *
     * @param synchronize flag indicating whether access to value is to be synchronized
     */
    public SyncObject(boolean synchronize) {
        // Fixed for the life of the instance. An unsynchronized instance gives no visibility
        // guarantee between threads.
        this.threadSafe = synchronize;
    }


    /**
     * @return the current object value
     */
    public final Object getValue() {
        if (threadSafe)
        {
            // Uses the same monitor as setValue, so a value stored by another thread is seen here.
            // Only the reference is guarded, not the state of the stored object.
            synchronized (this)
            {
                return value;
            }
        }
        else
        {
            return value;
        }
    }


    /**
     * Set the object value
     *
     * @param newValue new object value
     */
    public final void setValue(Object newValue) {
        if (threadSafe)
        {
            synchronized (this)
            {
                value = newValue;
            }
        }
        else
        {
            value = newValue;
        }
    }
}
