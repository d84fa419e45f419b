/*
 * Maps string keys to entries that carry a numeric id, an optional CacheValue and a set of
 * reference strings. acquireId creates an entry or adds a reference to one, and release or
 * releaseById removes a reference and drops the entry once none remain. Ids start from a hash of
 * the key and are bumped until they differ from every current entry's id.
 */
package app.net;

import java.util.Enumeration;
import java.util.Hashtable;

import app.awt.ObjectList;
import app.util.GeneralUtil;

public class NetCache 
{
	/**
	 * Created lazily by acquireId and nulled by clear; each public method treats null as an empty
	 * cache.
	 */
	private Hashtable entries = null;


	/**
		ID Consists of HashID for identification only !!
		Cache Value is CacheValue
	*/
	private class CacheEntry 
	{	
		CacheValue value;
		/**
		 * Used as a set: each reference string is stored as both key and value, so adding the same
		 * reference twice keeps one copy.
		 */
		Hashtable references;
		long id;
		String key;
	
		private CacheEntry(long id, String key, String reference) {
			this.id = id;
			this.key = key;
			this.references = new Hashtable();
			// Every entry starts with its creator's reference, so its set is empty only after
			// references are removed.
			this.references.put(reference, reference);
		}	
		
		private void release() {
			this.value = null;
			if (references != null) {
				this.references.clear();
				this.references = null;
			}
			this.key = null;
		}
	}


	/**
	 * Linear scan of all entries, so each id check costs time proportional to the cache size.
	 */
	private boolean hasId(long idToReplace)
	{
		boolean result = false;
		
		if (entries == null)
			return result;

		Enumeration enumEls = entries.elements();
		
		while (enumEls.hasMoreElements()) {
			if (idToReplace == ((CacheEntry)enumEls.nextElement()).id) {
				result = true;
				break;
			}
		}
		return result;	
	}
	
	
	/**
	 * A known key returns its existing id after recording the reference; an unknown key gets a new
	 * entry and id.
	 */
	public final long acquireId(String key, String reference)
	{
		long id = -1;
		
		if (entries != null) {
			CacheEntry entry = (CacheEntry)entries.get(key);
			if (entry != null) {
				entry.references.put(reference, reference);
				id = entry.id;
			}
			else {
				id = createEntry(key, reference);
			}		
		}
		else {	
			entries = new Hashtable();
			id = createEntry(key, reference);
		}
		
		return id;
	}
	

	private long createEntry(String key, String reference)
	{
		if (entries == null)
			entries = new Hashtable();
			
		long id = GeneralUtil.computeHash(key);  
	    boolean added = false;
	    	
	    // Linear probing on collisions: if the key hashes to 100 and ids 100 and 101 are held, the
	    // entry gets 102.
	    do { 		
			if (!hasId(id))	{
					added = true;
					CacheEntry entry = new CacheEntry(id, key, reference);
					entries.put(key, entry);					
			}
			else {
				id++;
			}
		}
		while (!added);
		
		return id;
	}
		


	public final boolean setEntryData(String key, CacheValue value)
	{
		boolean result = false;
		CacheEntry entry;
		if (entries == null)
			return false;
			
		entry = (CacheEntry)entries.get(key);
		if (entry == null)
			return false;

		// Replaces any earlier value; a null value is stored as given.
		entry.value = value;
		result = true;	
		
		return result;		
	}
	
		
	public final CacheValue getEntryData(String key)
	{
		if (entries == null)
			return null;
		
		CacheEntry entry = (CacheEntry)entries.get(key);
		if (entry == null)
			return null;
		
		return entry.value;		
	}
	
	/**
	 * Returns an empty array when no entry holds the reference, and null only when the table does
	 * not exist.
	 */
	public final long[] getIds(String reference) 
	{
		long[] ids = null;
		if (entries == null)
			return null;
	
		// Collect the entries holding the reference
		ObjectList list = new ObjectList("netcachefiledata1");
		Enumeration enumEls = entries.elements();	
		while (enumEls.hasMoreElements()) {
			CacheEntry entry = (CacheEntry)enumEls.nextElement();
			if (entry.references.get(reference) != null) {
				list.add(entry);
			}
		}
		ids = new long[list.size()];
		for (int i = 0 ; i < list.size(); i++) {
			ids[i] = ((CacheEntry)list.get(i)).id;
		}
		
		return ids;
	}
	
	
	/**
	 * True for an unknown key or when this call removed the entry; false when other references
	 * still hold it.
	 */
	public final boolean release(String key, String reference) 
	{		
		if (entries == null)
			return true;		
		boolean result = false;
		
		CacheEntry entry = 	(CacheEntry)entries.get(key);
		if (entry == null)
			return true;
				
		result = removeReference(entry, reference);	
		
		return result;
	}
	
	private boolean removeReference(CacheEntry entry, String reference) 
	{
		boolean result = false;
		
		String refValue = (String)entry.references.get(reference);
		if (refValue != null) {
			entry.references.remove(reference);
		}
		
		// Checked even when the reference was not held, so the result reflects whether the entry
		// is now gone.
		if (entry.references.size() == 0) {
			String hashKey = entry.key;
			entry.release();
			entries.remove(hashKey);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Unlike release, an unknown id yields false; only the first entry with that id is affected.
	 */
	public final boolean releaseById(long id, String reference) 
	{
		if (entries == null)
			return true;
		boolean result = false;
	
		Enumeration enumEls = entries.elements();	
		while (enumEls.hasMoreElements()) {
			CacheEntry entry = (CacheEntry)enumEls.nextElement();
			if (id == entry.id) {
				result = removeReference(entry, reference);
				break;
			}
		}
		
		return result;
	}

	
	/**
	 * Releases every entry and drops the table; ids handed out earlier no longer match anything,
	 * and the next acquireId rebuilds it.
	 */
	public final void clear()
	{
		if (entries != null) {

			Enumeration enumEls = null;
			enumEls = entries.keys();
			
			String key;
			while (enumEls.hasMoreElements()) {
				key = (String)enumEls.nextElement();
				((CacheEntry)entries.get(key)).release();
			}
		
			entries.clear();
			entries = null;
		}		
	} 
}
