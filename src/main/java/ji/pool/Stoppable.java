package ji.pool;

/**
 * Implementations may block until the stop completes, as the expiry thread does.
 */
public interface Stoppable {
	public void requestStop(); /* Requests the task to stop */  
}
