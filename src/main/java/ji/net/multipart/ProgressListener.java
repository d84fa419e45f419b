package ji.net.multipart;

/**
 * StreamingHandler wraps a listener to echo its messages to a status response.
 */
public interface ProgressListener {
    /**
     * <p>
     * Indicate that a message has been received.  The actual meaning or content of the 
     * message will depend on the listener implementation.
     * </p>
     * 
     * @param message Message associated with a step of progress.
     */
    public void onMessage(String message);

    /**
     * Indicate that the listener scope has ended.
     */
    public void onDone();
}
