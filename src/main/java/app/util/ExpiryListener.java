package app.util;

/**
 * Callback used by TimeoutCache when an entry expires.
 */
public interface ExpiryListener {
	
	/**
	 * Called on the cache's own thread, after the entry has already been removed.
	 */
	public void expire();
	
}
