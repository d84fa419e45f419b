package app.util;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * Holds pages for output based on :
 * <ul>
 * <li>[n] - print page n</li>
 * <li>[n-m] - print pages n to m</li>
 * <li>[odd||even] - print just odd or even pages</li>
 * </ul>
 * </p>
 *
 */
public class PageRange {
	
	// template from user
	String source;
	
	// nicely normalized, ordinally sorted range
	String normalized;
	
	// format Vector with Integers and Integer[] of ranges, containing only ordered unique values
	// An extra boolean is set for odd or even
	Vector ranges = new Vector();
	/**
	 * Set as a side effect by RangeIterator when it reads an "odd" or "even" token.
	 */
	boolean even = false, odd = false;
	
	
	/**
	 * Create PageRange from String of pages
	 */
	public PageRange(String _source) {
		// Whitespace is removed first, so "1 - 3, 5" parses as "1-3,5".
		this.source = _source.replaceAll("\\s", "");
		// Must come before toText, which reads both the merged list and the odd/even flags that
		// this iteration sets.
		this.ranges = mergeRanges(new RangeIterator(this.source));
		this.normalized = toText();
	}

	
	/**
	 * "-1" and "-2" are excluded explicitly. A lone page such as "5" is not a range spec.
	 */
	public static boolean isRangeSpec(String _source) {
		return _source != null && !_source.equals("-1") && !_source.equals("-2")
				&& (_source.indexOf(",") > -1 || _source.indexOf("-") > -1 || _source.equals("odd") || _source.equals("even"));

	}
	
	
	/**
	 * Builds an ascending list of Integer pages and Integer[]{start,end} ranges, joining
	 * neighbours. Example: "3,1,2" gives [3], then [1,3], then [1-3].
	 */
	private Vector mergeRanges(RangeIterator it) {
		
		Vector merged = new Vector();
		int i = 0;
		Object page, before;
		
		// nothing to merge
		if (!it.hasNext()) {
			return merged;
		}
		
		// add first value
		before = it.next();

		// Null when the only token is "odd" or "even"; the list then stays empty.
		if (before != null) {
			merged.add(before);
		}
		
		// merge the remaining values into the ordered list
		while (it.hasNext()) {
			page = it.next();
			
			if (page != null) {
				
				int nPage = ((Integer)page).intValue();
				int start, end;
					
				// iterate over merged until a str < before
				Iterator orderedList = merged.iterator(); // ascending order 
				
				int positionInList = -1; 
				while(orderedList.hasNext()) {
					positionInList++;
					Object current = orderedList.next();
	
					if (current instanceof Integer[]) {
						start = ((Integer[])current)[0].intValue();
						end = ((Integer[])current)[1].intValue();
					}
					else {
						start = end = ((Integer)current).intValue();
					}
					
					// The list is ascending, so the first element starting above nPage is the
					// insertion point.
					if (nPage < start) {
						// One below the start extends the element down: 4 before [5-7] gives
						// [4-7], and 4 before 5 gives [4-5].
						if(nPage+1 == start) {  // if nPage == start-1
							Integer[] newRange = new Integer[]{new Integer(nPage), new Integer(end)};
							merged.set(positionInList, newRange);
							break;
						}
						else {
							// add before current
							merged.add(positionInList, new Integer(nPage));
						}
						break;
					}
					// already contained
					if (nPage == start ||
						nPage == end ||
						(start < nPage && nPage < end)) {
						break;
					}
					else if (nPage > end) {
						// Can also bridge a gap: [1-3, 5] plus 4 gives [1-5].
						if(nPage == end+1) {  // if nPage == end+1
							
							// if the following entry starts at nPage+1, join it into the current range
							if(merged.size() > positionInList+1) {
								Object following = merged.get(positionInList+1);
								int followStart, followEnd;

								if (following instanceof Integer[]) {
									followStart = ((Integer[])following)[0].intValue();
									followEnd = ((Integer[])following)[1].intValue();
								}
								else {
									followStart = followEnd = ((Integer)following).intValue();
								}
								
								if(nPage+1 == followStart) {
									merged.set(positionInList, new Integer[]{new Integer(start), new Integer(followEnd)});
									merged.remove(positionInList+1);
									break;
								}
							}
							
							// extend current to nPage (nPage == end+1)
							merged.set(positionInList, new Integer[]{new Integer(start), new Integer(nPage)});
							break;
						}
						else if (orderedList.hasNext()) {
							continue;
						}
						else {
							// Larger than every element, so it is appended at the end.
							merged.add(new Integer(nPage));
							break;
						}
					}
				}
			}
		}
		
		return merged;
	}
	

	/**
	 * Flags come first, then the ranges in order, e.g. "even,1-3,5". Empty input gives "".
	 */
	private String toText() {

		String newSource = "";
		
		if(this.even) newSource+="even,";
		if(this.odd) newSource+="odd,";
		
		int start, end;
		
		for(Iterator iter = this.ranges.iterator(); iter.hasNext();) {
			Object current = iter.next();

			if (current instanceof Integer[]) {
				start = ((Integer[])current)[0].intValue();
				end = ((Integer[])current)[1].intValue();
				newSource+=start + "-" + end + ",";
			}
			else {
				newSource+=current+",";
			}
		}
		
		if(!newSource.equals("")) {
			newSource = newSource.substring(0, newSource.length()-1);
		}
		
		return newSource;
	}
	
	
	/**
	 * return true if page is in the range, false otherwise
	 */
	public boolean contains(int page) {
		
		// Odd and even are checked before the explicit list; a negative odd page also counts as
		// odd.
		if(this.even && page%2==0) return true;
		if(this.odd && page%2!=0) return true;
		
		Object current;
		int start, end;
		
		for(Iterator iter = this.ranges.iterator(); iter.hasNext();) {
			current = iter.next();

			if (current instanceof Integer[]) {
				start = ((Integer[])current)[0].intValue();
				end = ((Integer[])current)[1].intValue();
			}
			else {
				start = end = ((Integer)current).intValue();
			}
			
			// Both bounds are inclusive.
			if (page == start || page == end || start < page && page < end) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Returns an iterator over the pages of the normalized range
	 */
	public RangeIterator iterator() {
		// Re-parses the normalized text, so "odd" or "even" tokens set the same flags again.
		return new RangeIterator(this.normalized);
	}

	
	/**
	 * Returns the normalized range
	 */
	public String toString() {
		return this.normalized;
	} 
	
	
	/* 
	 * Specialised Iterator for ordering PageRange ranges
	 */
	public class RangeIterator implements Iterator {
		
		/**
		 * true means the next call must read a new token.
		 */
		boolean rangeDone=true;
		
		int low, high, current;
		
		StringTokenizer tokens;  // tokens surrounded by , 

		
		public RangeIterator(String source) {
			this.tokens = new StringTokenizer(source, ",");
		}

		/**
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			// return true if there are more tokens in this range
			return this.tokens.hasMoreTokens() || !isRangeDone();
		}

		/**
		 * Return true if current range is done
		 */
		private boolean isRangeDone() {
			return rangeDone;
		}
		
		
		/**
		 * @see java.util.Iterator#next()
		 */
		public Object next() {

			// new range or looping in the same subRange
			if (isRangeDone()) {
				
				// '-' is a delimiter here, so a leading minus is skipped and "-3" reads as page 3.
				StringTokenizer nextToken = new StringTokenizer(this.tokens.nextToken(), "-");
				
				// with two values for low, high from the tokenizer, 
				// and set up with first value as the counter in the range
				if (nextToken.countTokens() == 2) {
					this.low = Integer.parseInt(nextToken.nextToken());
					this.high = Integer.parseInt(nextToken.nextToken());
					// Reversed bounds are swapped: "7-5" gives 5, 6, 7.
					if (this.low > this.high) {
						int tmp = this.low;
						this.low = this.high;
						this.high = tmp;
					}
					this.rangeDone = (this.low == this.high); // reset to prevent straight return, unless single page
					this.current = this.low;
					return new Integer(this.current);
				}
				else {
					String tkn = nextToken.nextToken().toLowerCase();
					if(tkn.equals("odd")) {
						odd = true;
						// "odd" and "even" yield no page. The next token is returned instead, or
						// null at the end, and callers skip null.
						if(hasNext()) {
							return next();
						}
						else
							return null;
					}
					else if(tkn.equals("even")) {
						even = true;
						if(hasNext()) {
							return next();
						}
						else
							return null;
					}
					
					// Any other word throws NumberFormatException.
					this.current = Integer.parseInt(tkn);
					return new Integer(this.current);
				}
			}
			else {
				this.current+=1;
				if (this.current >= this.high) {
					this.rangeDone = true;
				}
				return new Integer(this.current);
			}
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}	
}
