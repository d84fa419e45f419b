/*
 * Tracks one pooled item's lending state for ObjectPool: whether it is lent, whether it is
 * available, when it was last freed, and its idle timeout. Marking it in use clears available.
 * inUse and available change only under the entry's monitor, which ObjectPool also uses to wait
 * and wake.
 */
package ji.pool;

public class PoolEntry{
    
    private long idleTimeout = 0;
    private boolean available = true; //shows either if it's ready to be reused or available to be used for the first time
    private PooledItem item;
    private boolean inUse = false;
    private long lastUsed ; //time in milliseconds at which it was last released
	
    public void setItem(PooledItem item) {
    	this.item = item;
    }

    public void setIdleTimeout(long timeout) {
    	this.idleTimeout = timeout;
    }
    
    public synchronized boolean isInUse() {
    	return inUse;
    }
    
    public synchronized void setInUse(boolean inUse) {
    	if (inUse) {
	    	this.inUse = true;
	    	if (available) available = false;
    	}
    	else {
    		lastUsed = System.currentTimeMillis();
    		// With an idleTimeout below 1 and the entry not available, freeing goes through
    		// tryRelease, which also clears the item's filter.
    		if (idleTimeout <1 && !available) tryRelease();
    		else this.inUse = false; 
    	}
    }
    
    public PooledItem getItem() {
        return item;
    }
    
    public void resetItem() {
    	if (item !=null) item.reset();
    }
    
    /**
     * A fresh entry has lastUsed 0, so it counts as expired at once, but it is still available,
     * which keeps the expiry task away.
     */
    public synchronized boolean isExpired () {
        if ((System.currentTimeMillis() - lastUsed) > idleTimeout) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Clears the filter and frees the entry; available becomes true only when the item reports
     * isBusy.
     */
    public boolean tryRelease() {
    	if (item!=null) {
    		item.clearFilter();
        	if (item.isBusy()) {
        		synchronized(this) {
        			available = true;
        			inUse = false;
        		}
           	}
        	else {
        		synchronized(this) {
        			inUse = false;
        		}
        	}
    	}
    	return available;
    }

    public synchronized  boolean isAvailable() {
    	return available;
    }
    
	public long getLastUsed() {
		return lastUsed;
	}
}
