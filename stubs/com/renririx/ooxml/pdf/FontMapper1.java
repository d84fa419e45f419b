/*
 * Stand-in for com.renririx.ooxml.pdf.FontMapper1 of the Office renderer jar (outside code), the
 * font mapper the PDF printer hands to iText. It hands on to iText's DefaultFontMapper, which maps
 * the logical AWT fonts to the standard PDF fonts.
 */
package com.renririx.ooxml.pdf;

import com.lowagie.text.pdf.DefaultFontMapper;

public class FontMapper1 extends DefaultFontMapper {

	public FontMapper1() {
		super();
	}
}
