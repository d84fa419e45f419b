package app.util;

/**
 * Helper class for managing a boolean value when synchronization is required.
 * When the synch flag is false, it provides the same services as a simple
 * boolean value. When the flag is true, it uses synchronization objects
 * to protects its state.
 */
public class SyncBoolean {

    /** Synchronized boolean flag indicating whether this instance is synchronized */
    private final boolean threadSafe;

    /** Actual boolean value being stored */
    private boolean value = false;

    /**
     * Creates a new SyncBoolean instance using the given value for its
     * synchronized flag. The Boolean value is set to false.
     *
     * @param threadSafe flag indicating whether access to value is to be synchronized
     */
    public SyncBoolean(boolean threadSafe) {
        // Fixed at construction, so an instance never switches between locked and unlocked access.
        this.threadSafe = threadSafe;
    }


    /**
     * Creates a new SyncBoolean instance using the given value for its
     * synchronized and boolean values.
     *
     * @param threadSafe flag indicating whether access to value is to be synchronized
     * @param value initial boolean value
     */
    public SyncBoolean(boolean threadSafe, boolean value) {
        this(threadSafe);
        this.value = value;
    }

    /**
     * @return the current boolean value
     */
    public final boolean getValue() {
        // Reads lock too, so a value written under the lock by another thread is seen here.
        // Without thread safety there is no visibility guarantee between threads.
        if (threadSafe)
        {
            // Locks on the instance itself, so outside code that synchronizes on the same object
            // contends with these calls.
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
     * Set the boolean value.
     *
     * @param newValue new boolean value
     */
    public final void setValue(boolean newValue) {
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
