/*
 * Splits a string eagerly in the constructor into a Vector of tokens, keeping empty tokens, and
 * then hands them out one by one through a cursor. getCount and hasMoreTokens read the count and
 * position that split sets.
 */
package app.awt;

import java.util.Vector;

/**
 * Splits a string into tokens separated by a delimiter.
 */

public class StringSplitter {
	private String text = null;
	private String delimiter = null;
	private Vector tokens = new Vector();
	private int position = 0;
	private int count = 0;

	/**
	 * A null text or delimiter throws inside split; the trace is printed and the count stays 0, so
	 * no tokens are returned.
	 */
	public StringSplitter(String text, String token) {
		try {
			this.text = text;
			this.delimiter = token;
			split();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int getCount() {
		return count;
	}

	public final boolean hasMoreTokens() {
		return (position < count);
	}

	/**
	 * Returns null once every token has been read.
	 */
	public final String nextToken() {
		if (position < count) {
			return (String) tokens.elementAt(position++);
		}

		return null;
	}

	/**
	 * Example: "a,,b" with "," gives "a", "" and "b". "a," gives "a" and "". Text with no
	 * delimiter, including "", gives one token equal to the whole text.
	 */
	private final void split() {
		int i = 0;
		int offset = 0;
		int j = 1;

		i = text.indexOf(delimiter, offset);
		if (i >= 0) {
			tokens.addElement(text.substring(0, i));
			while (i >= 0) {
				j++;
				offset = i + delimiter.length();
				if (offset < text.length()) {
					i = text.indexOf(delimiter, offset);
					if (i >= 0) {
						tokens.addElement(text.substring(offset, i));
					} else {
						tokens.addElement(text.substring(offset));
					}
				} else {
					tokens.addElement(text.substring(offset));
					i = -1;
				}
			}
		} else {
			tokens.addElement(text);
		}

		count = tokens.size();
		position = 0;
	}

	/**
	 * Empties and drops the vector; count and position are left unchanged.
	 */
	public final void releaseTokens() {
		try {
			if (tokens != null) {
				tokens.removeAllElements();
				tokens = null;
			}
		} catch (Exception e) {}
	}
}
