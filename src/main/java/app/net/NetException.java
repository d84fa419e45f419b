package app.net;

/**
    NetException defines any error that occurs during the execution of a
    network request.
*/
public class NetException extends Exception {


    private boolean retryable;


    /**
        Construct a NetException with the given textual description.
    */
    public NetException(String message) {
        // Defaults to not retryable.
        this(message, false);
    }


    /**
        Construct a NetException with the given textual description.
    */
    public NetException(String message, boolean retryable) {
        super(message);

        this.retryable = retryable;
    }


    /**
        If getRetryable() returns true, the caller MAY decide to attempt to re-execute the 
        request that generated the exception. If getRetryable() returns false, the
        caller SHOULD not attempt to retry the request.
    */
    public boolean getRetryable() {
        // Fixed at construction and never changed.
        return retryable;
    }
}
