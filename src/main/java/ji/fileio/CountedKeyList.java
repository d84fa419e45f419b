package ji.fileio;

import java.util.Iterator;
import java.util.LinkedList;

import version.res.Messages;

/**
* Provides synchronised access to a list of objects based on String keys.
* The list is based on a linked list.
* If a get() occurs, the found element is moved to the end of the list.
* If a put() occurs, the element is added to the end of the list.
* effectively giving LRU access.
*/
public class CountedKeyList
{
	/**
	* Delete all elements when object is garbage collected.
	*/
	public final void
	finalize()
	{
		// Emptying the list drops its references to the stored values.
		clear();
	}


	/**
	* Constructor
	*/
	public
	CountedKeyList(String s)
	{
		name = s;
	}
	
	
	/**
	* Put an object to the linked list under the specified key.
	*
	* Place object at the end and optionally increment count.
	*/		
	public final void
	put(String key, Object value, boolean incCount)
	throws Exception
	{
		if (value == null)
			throw new Exception(Messages.get(353, name));
			
		if (key == null)
			throw new Exception(Messages.get(354, name));

		// Keys are stored lowercased, so every lookup is case-insensitive. put does not look for
		// an existing key: a duplicate is appended, and lookups find the one nearest the front.
		Entry entry = new Entry(key, value);
		
		if (incCount)
			entry.count++;
		
		synchronized(entries)
		{
			entries.add(entry);
		}// end synchronized
	}
	
	
	/**
	* Remove an object from the linked list under the specified key.
	*/		
	public final void
	remove(String key)
	throws Exception
	{
		if (key == null)
			throw new Exception(Messages.get(354, name));

		key = key.toLowerCase();
			
		// This probe entry only carries the key for equals(). LinkedList.remove drops just the
		// first match.
		Entry entry = new Entry(key, this);
		
		synchronized(entries)
		{
			entries.remove(entry);
		}
	}
	
	
	/**
	* Get an object from the linked list under the specified key.
	*
	* Remove the entry from list and re-promote, so the object
	* is moved to the end of the list for LRU access.
	*/
	public final Object
	get(String key)
	throws Exception
	{
		Object value = null;
		
		if (key == null)
			throw new Exception(Messages.get(354, name));

		key = key.toLowerCase();
		
		synchronized(entries)
		{
			Iterator iterator = entries.iterator();
			while(iterator.hasNext())
			{
				Entry entry = (Entry)iterator.next();
				if (entry == null)
					continue;
					
				// Both sides are lowercase: the argument was lowered above and Entry lowers its
				// key.
				if (entry.key.equals(key))
				{
					// remove and re-promote.
					iterator.remove();
					entries.add(entry);

					value = entry.value;
					
					break;
				}// end if				
			}// end while
		}// end synchronized block
		
		return value;
	}
	
	
	/**
	* Find first element with 0 count.
	* Return it's key.
	*/
	public final String
	firstIdle()
	{
		String value = null;
		
		synchronized(entries)
		{
			Iterator iterator = entries.iterator();
			while(iterator.hasNext())
			{
				Entry entry = (Entry)iterator.next();
				if (entry == null)
					continue;
					
				// decrement drops an entry once its count falls to 0. So only entries put with
				// incCount false are found here, least recently used first.
				if (entry.count == 0)
				{
					value = entry.key;
					break;
				}// end if
			}// end while
		}// end synchronized block

		return value;
	}
	
	
	/**
	* Get current count for an object from the linked list
	* under the specified key.
	*/
	public final int
	getCount(String key)
	throws Exception
	{
		// A missing key also gives 0, the same as an idle entry.
		int value = 0;
		
		if (key == null)
			throw new Exception(Messages.get(354, name));

		key = key.toLowerCase();
		
		synchronized(entries)
		{
			Iterator iterator = entries.iterator();
			while(iterator.hasNext())
			{
				Entry entry = (Entry)iterator.next();
				if (entry == null)
					continue;
					
				if (entry.key.equals(key))
				{
					value = entry.count;
					
					break;
				}// end if				
			}// end while
		}// end synchronized block
		
		return value;
	}
	
	/**
	* if key exists, increment counter. Else, add it.
	*/
	public final void
	addOrIncrement(String key, Object value)
	throws Exception
	{
		if (key == null)
			throw new Exception(Messages.get(354, name));

		key = key.toLowerCase();
		
		boolean incCount = true;

		boolean found = false;
		
		synchronized(entries)
		{
			Iterator iterator = entries.iterator();
			while(iterator.hasNext())
			{
				Entry entry = (Entry)iterator.next();
				if (entry == null)
					continue;
					
				if (entry.key.equals(key))
				{
					entry.count++;
					
					// remove and re-promote.
					iterator.remove();
					entries.add(entry);

					found = true;
					break;
				}// end if				
			}// end while

			// not in the list yet: add it with a count of one.
			if (found == false)
				put(key, value, incCount);
		}// end synchronized block
	}
		
	
	/**
	* decrement an object from the linked list under the specified key.
	*/		
	public final void
	decrement(String key, boolean doNotify)
	throws Exception
	{
		if (key == null)
			throw new Exception(Messages.get(354, name));

		key = key.toLowerCase();
		
		synchronized(entries)
		{
			Iterator iterator = entries.iterator();
			while(iterator.hasNext())
			{
				Entry entry = (Entry)iterator.next();
				if (entry == null)
					continue;
					
				if (entry.key.equals(key))
				{
					entry.count--;
					
					// remove and re-promote if required.
					iterator.remove();
					// An entry whose count reaches zero leaves the list instead of staying as
					// idle. A missing key changes nothing.
					if (entry.count > 0)
						entries.add(entry);
						
					break;
				}// end if				
			}// end while
		}// end synchronized block
	}
	
	
	/**
	* Delete all elements.
	*
	* When the last instance of an object is reffed
	* and removed from the list, all it's numerous references will be released.
	*/											
	public final void
	clear()
	{
		try
		{
			synchronized(entries)
			{
				entries.clear();
			}
		} // end try
		catch(Exception e2)
		{
			// ignore.
		} // end try
	}
		
	/**
	*
	* Container class used in building the linked list.
	*
	*/
	private class Entry
	{
		/**
		* Constructor.
		*/
		public Entry(String key, Object value)
		throws Exception
		{
			this.value = value;
			this.key = key.toLowerCase();
		}

		/**
		* Comparison operator to remove by key.
		*/
		public final boolean
		equals(Object object)
		{
			if ((object == null) || (!(object instanceof Entry)))
				return false;
				
			Entry entry = (Entry)object;
			// Equality uses only the lowercased key, so remove() matches whatever the value is.
			return (this.key.equals(entry.key));
		}

		private final Object value;
		private final String key;
		private int count = 0;
	}
	
	
	private LinkedList entries = new LinkedList();
	protected String name = null;
}
