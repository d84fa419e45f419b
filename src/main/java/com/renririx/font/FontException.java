/*
 * Unchecked exception without a message, thrown when a FontFinder path lookup fails.
 */
package com.renririx.font;

public class FontException extends RuntimeException {

	public FontException() {
		super();
	}
}
