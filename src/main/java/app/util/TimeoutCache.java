package app.util;

import app.awt.LoggingThread;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import valritor.logging.jiLogManager;

/**
 * A daemon thread wakes every interval ms and removes entries not read by get for longer than
 * their timeout.
 */
public class TimeoutCache implements Runnable, Marker {
	
	private HashMap entries;
	private LoggingThread thread;
	private long interval;
	boolean running;
	
	
	public TimeoutCache(long interval, String name) {
		
		this.interval = interval;
		this.entries = new HashMap();
		this.running = true;
		
		this.thread = new LoggingThread(name, this);
		// Daemon, so a running cache never keeps the JVM alive.
		this.thread.setDaemon(true);
		this.thread.start();
	}
	
	
	public void stop() {
		
		this.running = false;
		try {
			// Ends the sleep early; one last sweep still runs before the loop sees running false.
			this.thread.interrupt();
		}
		catch(Exception ex) {}
	}
	
	
	public synchronized Object put(Object key, ExpiryListener callback, 
											long timeout) {
		
		// Returns the previous TimeoutEntry for the key, not its listener, or null.
		return this.entries.put(key, new TimeoutEntry(callback, timeout));
	}
		
		
	public synchronized Object get(Object key) {
		
		TimeoutEntry entry = (TimeoutEntry)this.entries.get(key);
		if (entry != null) {
			// Reading restarts the entry's timeout.
			entry.touch(); // update timeout from last access
			return entry.callback;
		}
		
		return null;
	}
	
	
	public synchronized Object remove(Object key) {
		
		TimeoutEntry entry = (TimeoutEntry)this.entries.remove(key);
		if (entry != null)  {
			return entry.callback;
		}
		
		return null;
	}

	
	/**
	 * Periodically removes expired entries and notifies their listeners.
	 */
	public void run() {
		
		while(this.running) {
			
			long started = System.currentTimeMillis();
	
			try {
				// Expiry can lag by up to one interval: with timeout 5000 and interval 1000,
				// removal falls 5–6 s after the last access.
				Thread.sleep(this.interval);
			}
			catch(InterruptedException ex) {
			}
			
			
			// snapshot to avoid concurrent modifications to timeout hash
			ArrayList entrySnapshot = new ArrayList();
			// Keys are copied under the lock, so put and remove during the sweep cannot disturb
			// the iteration.
			synchronized(this) {
				entrySnapshot.addAll(this.entries.keySet());
			}
	
			Object key = null;
			TimeoutEntry entry = null;
			for(Iterator iter = entrySnapshot.iterator();iter.hasNext();) {
				
				key = iter.next();
				// Read, checked and removed under the lock that put, get and remove take, so an
				// entry put or read meanwhile under the same key is kept.
				synchronized(this) {
					entry = (TimeoutEntry)this.entries.get(key);
					
					// entry may have been manually removed but put into the snapshot
					// before that
					if (entry != null && entry.isExpired())
						this.entries.remove(key);
					else
						entry = null;
				}
				
				if (entry != null) {
					// Removed before the callback, so a get inside expire() returns null. The
					// callback runs outside the lock; what it throws is logged and the sweep goes on.
					try {
						entry.callback.expire();
					}
					catch(RuntimeException ex) {
						jiLogManager.handleException(this.thread.getName(), ex);
					}
				}
			}
		}
	}
	
	
	// simple wrapper for timeout entities
	class TimeoutEntry {
		
		ExpiryListener callback;
		long timeout;
		long lastAccess;
		private NumberFormat formatter = new DecimalFormat("0.0");

		
		TimeoutEntry(ExpiryListener callback, long timeout) {
			
			this.callback = callback;
			this.timeout = timeout;
			this.lastAccess = System.currentTimeMillis();
		}
		
		
		/**
		 * Return true if this entity is timed out.
		 * @return true if the timeout has passed since the last access
		 */
		boolean isExpired() {
			
			// Strictly greater: exactly timeout ms after the last access is not yet expired.
			return (System.currentTimeMillis() - this.lastAccess) > this.timeout;
		}
		
		
		/**
		 * Update the last time this entry was touched.
		 */
		void touch() {
			
			this.lastAccess = System.currentTimeMillis();
		}
		
		
		public String toString() {
			return "TimeoutWrapper: " + " " + describeRemaining() + "\n\t" + callback;
		}
		
		
		private String describeRemaining() {
			
			String readable = null;
			// Whole seconds with long division, so 5400 s shows as "1.0 hours".
			long remainder = (this.timeout - (System.currentTimeMillis() - this.lastAccess)) / 1000;
			
			if(remainder < 0) {
				readable = " timed out";
			}	
			else {
				if(remainder > 3600) {
					readable = formatter.format(remainder / 3600) + " hours";
				}
				else if (remainder > 60) {
					readable = formatter.format(remainder / 60) + " minutes";
				}
				else {
					readable = remainder + " seconds";
				}
			}
			
			return readable;
		}
	}
}
