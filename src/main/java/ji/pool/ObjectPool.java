/*
 * Keeps a bounded set of PooledItem objects wrapped in PoolEntry records, lends them to callers by
 * filter, and takes them back through release. acquire scans the entries and prefers a free item
 * its PoolFilter accepts. Failing that, it falls back to the best free entry, waits on busy ones,
 * or creates items up to the configured maximum. release marks the entry free and wakes threads
 * waiting on that entry or on the full pool. reserveFor lets one caller at a time claim a filter,
 * so overlapping acquires step aside while matching entries are released. A background thread
 * frees idle entries every five seconds until close stops it.
 */
package ji.pool;

import java.util.HashMap;
import java.util.Vector;

import valritor.logging.jiLogManager;

public class ObjectPool implements Pool {
	/**
	 * Entries in creation order. Its monitor guards adding and clearing together with
	 * entriesByItem and itemCount, and it is where acquire waits for release when the pool is
	 * full.
	 */
	private Vector entries;
	/**
	 * Maps each item to its entry so that release can find it; kept in step with entries.
	 */
	private HashMap entriesByItem = new HashMap();
    protected int itemCount = 0; //actual current pool size
    private final PoolConfig config;
    private Stoppable expiryThread = null;
    /**
     * Holds the filter of the reserveFor call in progress, or null; its monitor serialises
     * reservations and wakes callers waiting for one to end.
     */
    private PendingRequest pendingRequest = new PendingRequest();
    
    private class PendingRequest {
    	private PoolFilter filter;
    	
    }
    private final String name;
    
    public ObjectPool(String name, PoolConfig config) {
        this.name = name;
        this.config = config;


        
        initialize();
        
    }
    
    protected ExpiryTask createExpiryTask() {
    	return new ExpiryTask();
    }

    protected Stoppable startExpiryThread() {
        ExpiryThread expiryThread = new ExpiryThread(createExpiryTask());
        expiryThread.start();
        return expiryThread;
    }
    
    
    private void initialize() {
        entries = new Vector(10);
        // The expiry thread starts before the first items exist; creation failures are only
        // logged, so the pool can start with fewer than getMinSize items.
        expiryThread = startExpiryThread();
        //populate pool with items if configured to min size
        for (int i=0; i < config.getMinSize(); i++) {
            addEntry();
        }
    }
    
    /**
     * Failures and null items are logged and give false. itemCount grows only after the entry is
     * in both collections.
     */
    private boolean addEntry() {
        try {
            PooledItem item = config.createItem();
            if (item != null) {
            	item.open(); //open the item before it is pooled
            	
                PoolEntry entry = new PoolEntry();
                entry.setIdleTimeout(config.getMaxIdleTime());
                entry.setInUse(false);
                entry.setItem(item);
                // Both collections and the count change under one lock, so release and close see
                // them agree.
                synchronized(entries) {
                	entries.addElement(entry);
                	entriesByItem.put(item, entry);
                    itemCount++;
                }
                if (jiLogManager.isTrace(11)) jiLogManager.logText(name, "creating pool item number " + itemCount);
                return true;
            }
            else {
            	if (jiLogManager.isTrace(11)) jiLogManager.logText(name, "couldn't create pool item");
            }
        }
        catch (Exception ex) {
        	if (jiLogManager.isTrace(11)) jiLogManager.logText(name, "couldn't create pool item");
            ex.printStackTrace();
        }
        return false;
    }
    
    /**
     * Stops the expiry thread, resets all items and empties the pool.
     */
    public synchronized void close() {
        // Stopping first waits for the expiry thread's final forced pass, so that thread no longer
        // touches entries while they are reset and cleared.
        if (expiryThread != null) {
            expiryThread.requestStop();
            expiryThread = null;
        }

        for (int i=0; i<entries.size(); i++) {
            PoolEntry entry = (PoolEntry) entries.get(i);
            entry.resetItem();
            entry.setInUse(false);
        }
        // setSize(0) empties entries, and later acquires start creating items again from a count
        // of 0.
        synchronized(entries) {
        	itemCount =0;
        	entries.setSize(0);
        	entriesByItem.clear();
        }
        
    }
    
    /**
     * Returns at once for a null filter. Only one reservation is pending at a time: a second
     * caller waits until the first one's finally block clears the filter and notifies.
     */
    public void reserveFor(PoolFilter filter) {
    	if (filter ==null) return;
    	
    	try {
    		synchronized(pendingRequest) {
    			if (pendingRequest.filter != null) {
    				try {
    					while (pendingRequest.filter != null) pendingRequest.wait();
    					pendingRequest.filter =filter;    					
    				} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
    			}
    			else {
    				pendingRequest.filter =filter;
    			}
    		}
    		boolean found;
	    	// Each pass frees idle, unavailable entries that the filter accepts. For busy accepted
	    	// entries it waits with no timeout until release notifies, then frees them. Passes
	    	// repeat until one finds nothing to do.
	    	do {
	    		found = false;
		    	for (int i=0; i<entries.size(); i++) {
		    		PoolEntry entry = (PoolEntry) entries.get(i);
		    		if (entry!=null) synchronized(entry) {
		    			if (!entry.isInUse()) {
		    				if (!entry.isAvailable() && filter!=null && filter.accepts(entry.getItem())) {
		    					entry.setInUse(true);
		    					entry.tryRelease() ;
		    					found =true;
		    				}
		    			}
		    			else {
		    				if(filter!=null && filter.accepts(entry.getItem())) {
		    					long timeout = 0l;
								try {
									entry.wait(timeout);
									if (!entry.isInUse()) {
										entry.setInUse(true);
										entry.tryRelease() ;
										found =true;
									}
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
		    				}
		    			}
		    		}
		    	}
	    	} while (found); 
	    	
    	}finally {
    		// Cleared in finally so that an exception from a filter or item does not leave
    		// acquires blocked by overlapsPending.
    		synchronized(pendingRequest) {
    			pendingRequest.filter =null;
    			pendingRequest.notifyAll();
    		}
    	}
    }
    
    public PooledItem acquire(PoolFilter filter) {
    	return acquire(filter, true);
    }
    /**
     * A null filter takes the first free entry. Otherwise the method looks for a free entry the
     * filter accepts, and meanwhile remembers a fallback: an available entry first, then the least
     * recently used. Failing that, it waits on a busy matching entry or grows the pool. It loops
     * until an item is returned, or returns null when a new item cannot be made.
     */
    public PooledItem acquire(PoolFilter filter, boolean waitIfNecessary) {
        int i = 0;
        boolean validItemFound = false;
        PoolEntry item = null;
        
        // Each pass holds one entry's monitor at a time while inspecting it; the loop ends only by
        // returning.
        while (!validItemFound) {
	        //try to retrieve an available entry
	        for (i=0; i<entries.size(); i++) {
	        	PoolEntry currentItem = (PoolEntry) entries.get(i);
	        	if (currentItem!=null) synchronized(currentItem) {
		            if (!currentItem.isInUse()) {
		            	if (filter != null) {
		            		// While an overlapping reservation is pending, free entries are
		            		// skipped for this filter. Fallback ranking: an available entry beats
		            		// an unavailable one, and among equals the older lastUsed wins; for
		            		// example, unavailable entries last used at 100 and 50 give the one at
		            		// 50.
		            		if (!overlapsPending(filter)) {
		            			if (filter.accepts(currentItem.getItem())){
		            				validItemFound = true;
		            			}
		            			else if (item ==null) item = currentItem;
		            			else if (currentItem.isAvailable() && !item.isAvailable()) item = currentItem;
		            			else if(currentItem.isAvailable() == item.isAvailable() && currentItem.getLastUsed() < item.getLastUsed()) item = currentItem;
		            		}
		            	}
		            	else {
		            		validItemFound = true;
		            	}
		            	if (validItemFound) {
	            			// The item records the filter it was lent under, and tryRelease clears
	            			// it.
	            			if (filter!= null) currentItem.getItem().setFilter(filter);
			                item = currentItem;
			                item.setInUse(true);
			                return item.getItem();
		            	}
		            } 
		            else {
		            	// Waits on a busy entry only when the factory is not exhausted, the filter
		            	// is non-null, no overlapping reservation is pending and the filter
		            	// accepts that entry.
		            	if (!config.isExhausted()) {
		            		if (filter==null || overlapsPending(filter)) {
		            			if (jiLogManager.isTrace(11)) jiLogManager.logText(name, "pool point 3");
		            		}
		        			else if (filter.accepts(currentItem.getItem())) {
		        				try {
		        					// getMaxAge bounds the wait, in slices of at most 1000 ms; a
		        					// value of 0 or less waits until the entry is freed. Example:
		        					// 2500 gives slices of 1000 and gives up after about 2500 ms.
		        					// wait releases the entry's monitor so release can notify.
		        					long timeout = config.getMaxAge();
		        					long delta = 1000;
									if (timeout <=0) timeout =0;
									else delta = Math.min(delta ,timeout);
									long currentTime =  System.currentTimeMillis();
									while (currentItem.isInUse() && (timeout ==0 || System.currentTimeMillis() - currentTime < timeout)) 
										currentItem.wait(delta);
									if (!currentItem.isInUse()) {
										currentItem.setInUse(true);
										if (filter!= null) currentItem.getItem().setFilter(filter);
										return currentItem.getItem();
									}
									else {
										if (jiLogManager.isTrace(11)) jiLogManager.logText(name, "pool point 1");
									}
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
		        			}
		        			else {
		        				if (jiLogManager.isTrace(11)) jiLogManager.logText(name, "pool point 2");
		        			}
		            	}
		            	else if (jiLogManager.isTrace(11)) jiLogManager.logText(name, "Opening doc in parallel");
		            }
	        	}
	        }
	        // With no accepted free entry, the best fallback is taken if it is available. When the
	        // pool is at maximum size, an unavailable one is taken over by releasing its item
	        // first and marking it in use again.
	        if (!validItemFound && item !=null) synchronized(item) {
	        	if (item.isAvailable()) {
	        		item.setInUse(true);
	        		if (filter!=null) item.getItem().setFilter(filter);
	                return item.getItem();
	        	}
	        	else if (itemCount >= config.getMaxSize()) {
	        		item.setInUse(true);
	        		item.tryRelease();
	        		item.setInUse(true);
	        		if (filter!=null) item.getItem().setFilter(filter);
	                return item.getItem();
	        	}
	        }
	        
	        //try to create a new entry
	        if (!overlapsPending(filter)) synchronized(entries) {
	            try {
		            // This block is skipped while an overlapping reservation is pending, so the
		            // loop rescans. A full pool rechecks for a free entry before waiting on
		            // entries, which release notifies; otherwise one item is created and the scan
		            // repeats.
		            if (itemCount >= config.getMaxSize()) {
		            	if (jiLogManager.isTrace(11)) jiLogManager.logText(name, "pool is full, waiting for a free entry");
	                    if (hasFreeEntry()) continue;
	                    entries.wait(); 
		            }
		            else { // pool not full yet, create a new entry
		            	if (jiLogManager.isTrace(11)) jiLogManager.logText(name, "trying to create entry on demand");
		                if (!addEntry()) return null;
		            }
		        } catch (InterruptedException ex) {
		            ex.printStackTrace();
		        }
		        
	        }
	    }
        
        if (!waitIfNecessary) return acquire(null);
        
        return null; //shouldn't get here

    }
    
    /**
     * When a reservation is pending, a null filter is passed to overlaps unchanged; with none
     * pending, nothing overlaps.
     */
    private boolean overlapsPending(PoolFilter filter) {
    	synchronized(pendingRequest) {
    		if (pendingRequest.filter!=null) return pendingRequest.filter.overlaps(filter);
    		return false;
    	}
    }
    
    private boolean hasFreeEntry() {
    	for (int i=0; i<entries.size(); i++) {
    		PoolEntry entry = (PoolEntry) entries.get(i);
    		if (entry!=null) synchronized(entry) {
    			if (!entry.isInUse()) return true;
    		}
    	}
    	return false;
    }
    
    /**
     * The item must have come from this pool: an unknown item gives a null entry, and
     * synchronizing on it throws NullPointerException.
     */
    public void release(PooledItem item) {
    	PoolEntry entry = null;
    	synchronized(entries){
    		entry = (PoolEntry) entriesByItem.get(item);
    	}
    	synchronized(entry){
    		if (entry.getItem().equals(item) && entry.isInUse()) {
	            entry.setInUse(false);
	        }
    		// Wakes threads waiting on this entry in acquire or reserveFor, then one thread
    		// waiting for a free entry in a full pool.
    		entry.notifyAll();
    	}
        synchronized(entries){
        	entries.notify();
        }
    }
    
    /**
     * Runs the task after each wait of up to five seconds, or sooner when notified, holding its
     * own monitor while doing so; after a stop request it forces expiry on one last pass and ends.
     */
    private class ExpiryThread extends Thread implements Stoppable {
        
    	private boolean stopRequested = false;
        private ExpiryTask task;
        
        public ExpiryThread(ExpiryTask expiryTask){
        	setName("Pool expiry thread");
            this.task = expiryTask;
        }
        
        @Override
        public void run(){
            boolean finalPass = false;
            while (!finalPass){
                synchronized (this) {
                    try{
                    	if (!isStopRequested()) wait(5000);
                    }
                    catch (InterruptedException ex) { /*ignore breaking out of sleep*/ }
                    finalPass = isStopRequested();
                    if (task != null) {
                    	if(finalPass) task.expireNow();
                    	task.run();
                    }
                }
            }
        }
        
        private synchronized boolean isStopRequested() {
            return stopRequested;
        }
        
        /* request termination of the expiry thread */
        public void requestStop(){
        	if (jiLogManager.isTrace(11)) jiLogManager.logText(name, "Finishing pool item expiry thread.");
        	synchronized (this) {
	            stopRequested = true;
	            notify();
        	}
            // join waits for that final pass to finish; a call from the expiry thread itself would
            // never return.
            try{ join(); } catch(InterruptedException ex){/*ignore*/}
        	if (jiLogManager.isTrace(11)) jiLogManager.logText(name, "Pool item expiry thread finished.");

        }
        
    }

    
    /**
     * Frees idle entries that are expired, or all idle ones once expireNow was called, but only
     * those no longer available. Each entry is marked in use under its monitor before tryRelease,
     * so acquire cannot take it in between.
     */
    private class ExpiryTask implements Runnable{
    	boolean forceExpire = false;
    	
    	public void expireNow() {
    		forceExpire = true;
    	}
    	
        public void run(){
            try {
	            for (int i=0; i<entries.size(); i++) {
	                boolean expired = false;
	
                	PoolEntry poolEntry = (PoolEntry) entries.get(i);
                	synchronized(poolEntry) {
		                if (!poolEntry.isInUse()){
		                    if(forceExpire || poolEntry.isExpired()) {
		                    	if (!poolEntry.isAvailable()) {
			                    	poolEntry.setInUse(true);
			                        expired = true;
		                    	}
		                    }
		                }
                	}
                	if (expired) poolEntry.tryRelease();
                }
            } catch (Exception ex){
            	// A failure ends only this pass; the thread runs the task again on its next wake.
            	ex.printStackTrace();/*ignore, non fatal*/ 
            }
        }
    }
}
