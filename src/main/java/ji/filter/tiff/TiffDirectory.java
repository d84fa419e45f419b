/*
 * Holds one TIFF directory as public size and offset fields plus three lazily created Hashtables
 * of TiffEntry, each keyed by the decimal string of the tag. The main map is read through getEntry
 * and getEntries. The linked map is drained into another directory by moveLinkedTo, and the sub
 * map is drained into this directory's main map by clearSubEntries. Clearing any map sets it back
 * to null, and the next put creates it again.
 */
package ji.filter.tiff;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import valritor.logging.jiLogManager;

public class TiffDirectory {

	public int width, height;
	public boolean littleEndian, hasStrips, hasTiles;
	public boolean sorted, multiPage;
	/**
	 * Main entries; null until the first putEntry and again after clearEntries.
	 */
	private Hashtable entries;
	private Hashtable linkedEntries;
	private Hashtable subEntries;
	public TiffRange[] ranges;
	public Vector pending;
	public int nextIndex;
	public boolean open;
	public int offsetBase;
	public int lengthBase;
	public byte[] rawBytes;
	public long position;
	public long nextOffset;
	public long firstOffset;
	public long lastOffset;
	public long totalSize;
	public byte[][] redTable;
	public byte[][] greenTable;
	public byte[][] blueTable;

	public TiffDirectory() {
		width = height = 0;
		littleEndian = hasStrips = hasTiles = sorted = multiPage = false;
		entries = null;
		linkedEntries = subEntries = null;
		ranges = null;
		pending = null;
		nextIndex = 0;
		open = true;
		offsetBase = lengthBase = 0;
		rawBytes = null;
		position = nextOffset = firstOffset = lastOffset = totalSize = 0L;
		redTable = greenTable = blueTable = null;
	}

	/**
	 * Stores entry under its tag's decimal string, replacing any entry with the same tag.
	 */
	public final void putEntry(TiffEntry entry) {
		if (entries == null) entries = new Hashtable();

		if (getEntry(entry.tag) != null) entries.remove("" + entry.tag);

		entries.put("" + entry.tag, entry);
	}

	public final TiffEntry getEntry(int tag) {
		if (entries != null) return (TiffEntry) entries.get("" + tag);
		else return null;
	}

	public final void removeEntry(int tag) {
		if (entries != null) entries.remove("" + tag);
	}

	public final int entryCount() {
		if (entries != null) return entries.size();
		else return 0;
	}

	/**
	 * Returns the entries ordered by string comparison of their keys, not by tag value: tags 256,
	 * 1000 and 33432 come back as 1000, 256, 33432. Gives null when no map exists or any step
	 * throws, and an empty array once removeEntry has emptied the map.
	 */
	public final TiffEntry[] getEntries() {
		if (entries != null) try {
			TiffEntry[] target = new TiffEntry[entries.size()];
			Enumeration e = entries.keys();
			String[] keys = new String[entries.size()];

			for (int i = 0; e.hasMoreElements(); i++) keys[i] = (String) e.nextElement();

			sortKeys(keys);

			for (int i = 0; i < keys.length; i++) {
				target[i] = (TiffEntry) entries.get(keys[i]);
			}

			return target;
		}
		catch (Exception e) {
			if (jiLogManager.isTrace(30)) e.printStackTrace();

			return null;
		}

		return null;
	}

	/**
	 * Sorts keys in place, using a clone as the second buffer of the merge sort.
	 */
	public final static void sortKeys(String[] keys) {
		mergeSortKeys(keys.clone(), keys, 0, keys.length, 0);
	}

	/**
	 * Recursive merge sort that swaps the roles of src and dest at each level, so each half is
	 * sorted into src before being merged into dest; off is 0 from sortKeys and stays 0.
	 */
	private final static void mergeSortKeys(String[] src, String[] dest, int low, int high, int off) {
		int length = high - low;

		// short ranges are insertion-sorted
		if (length < 7) {
			for (int i = low; i < high; i++) for (int j = i; j > low && dest[j - 1].compareTo(dest[j]) > 0; j--) swapElements(dest, j, j - 1);

			return;
		}

		int destLow = low;
		int destHigh = high;

		low += off;
		high += off;

		int mid = (low + high) >> 1;

		mergeSortKeys(dest, src, low, mid, -off);
		mergeSortKeys(dest, src, mid, high, -off);

		// Halves already in order, as when the keys came presorted, are copied across without
		// merging.
		if (src[mid - 1].compareTo(src[mid]) <= 0) {
			System.arraycopy(src, low, dest, destLow, length);

			return;
		}

		for (int i = destLow, p = low, q = mid; i < destHigh; i++) {
			// Ties take the left element, so equal keys keep their order.
			if (q >= high || (p < mid && src[p].compareTo(src[q]) <= 0)) dest[i] = src[p++];
			else dest[i] = src[q++];
		}
	}

	private final static void swapElements(Object[] a, int i, int j) {
		Object t = a[i];

		a[i] = a[j];
		a[j] = t;
	}

	public final void clearEntries() {
		try {
			if (entries != null) {
				entries.clear();
				entries = null;
			}
		}
		catch (Exception ignored) {
		}
	}

	public final void putLinkedEntry(TiffEntry entry) {
		if (linkedEntries == null) linkedEntries = new Hashtable();

		if (linkedEntries.get("" + entry.tag) != null) linkedEntries.remove("" + entry.tag);

		linkedEntries.put("" + entry.tag, entry);
	}

	/**
	 * Copies each linked entry into target's main map, where it replaces an entry with the same
	 * tag, then drops the linked map; does nothing when none were staged.
	 */
	public final void moveLinkedTo(TiffDirectory target) {
		if (linkedEntries == null) return;

		Enumeration e = linkedEntries.elements();

		while (e.hasMoreElements()) {
			TiffEntry entry = (TiffEntry) e.nextElement();

			target.putEntry(entry);
		}

		clearLinked();
	}

	public final void clearLinked() {
		try {
			if (linkedEntries != null) {
				linkedEntries.clear();
				linkedEntries = null;
			}
		}
		catch (Exception ignored) {
		}
	}

	public final void putSubEntry(TiffEntry entry) {
		if (subEntries == null) subEntries = new Hashtable();

		if (getSubEntry(entry.tag) != null) subEntries.remove("" + entry.tag);

		subEntries.put("" + entry.tag, entry);
	}

	/**
	 * Merges every sub entry into the main map, overriding entries with the same tag, then
	 * discards the sub map.
	 */
	public final void clearSubEntries() {
		if (subEntries != null) {
			Enumeration e = subEntries.keys();

			while (e.hasMoreElements()) {
				Object key = e.nextElement();

				putEntry((TiffEntry) subEntries.get(key));
			}

			releaseSub();
		}
	}

	private final TiffEntry getSubEntry(int tag) {
		if (subEntries != null) return (TiffEntry) subEntries.get("" + tag);
		else return null;
	}

	private final void releaseSub() {
		try {
			if (subEntries != null) {
				subEntries.clear();
				subEntries = null;
			}
		}
		catch (Exception ignored) {
		}
	}

}
