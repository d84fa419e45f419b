/*
 * Parses five annotation sections that differ in type and redactionmode, then asks each filter
 * from FilterFactory which of them it accepts, turning the answers into a string of 1s and 0s in
 * list order so one assertion covers all five. The host's tag is changed between filter creations,
 * so the last filter is made after the tag is set.
 */
package app.annotate;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import annotate.api.AnnotationFilter;
import annotate.api.AnnotationList;
import annotate.filter.FilterFactory;

class AnnotationFilterTest {

	/**
	 * Fixed order that the expected strings index into: a rectangle with redactionmode 1, a
	 * rectangle with 0, a note with 1, a box redaction, and a polygon redaction labelled secret.
	 */
	static final String MARKED =
		"[RECTANGLE]\npage = 1\nx = 1\ny = 1\nwidth = 1\nheight = 1\nredactionmode = 1\n"
		+ "[RECTANGLE]\npage = 1\nx = 1\ny = 1\nwidth = 1\nheight = 1\nredactionmode = 0\n"
		+ "[NOTE]\npage = 1\nx = 1\ny = 1\nwidth = 1\nheight = 1\ntext = n\nredactionmode = 1\n"
		+ "[REDACT]\npage = 1\nx = 1\ny = 1\nwidth = 1\nheight = 1\n"
		+ "[REDACTPOLYGON]\npage = 1\nx1 = 0\ny1 = 0\nx2 = 1\ny2 = 0\nx3 = 1\ny3 = 1\nlabel = secret\n";

	/**
	 * One character per annotation in list order, 1 when the filter accepts it and 0 when it does
	 * not.
	 */
	static String accepted(AnnotationFilter filter, AnnotationList list) {
		String s = "";
		for (int i = 0; i < list.size(); i++) {
			s += filter.accepts(list.get(i)) ? "1" : "0";
		}
		return s;
	}

	@Test
	void burnAndRedactionFiltersChooseByTheRules() throws Exception {
		TestAnnotationHost host = new TestAnnotationHost("filterTest");
		AnnotationList list = AnnotationParserTest.parse(host, MARKED);
		assertEquals(5, list.size());
		// burn: marked burn, not a note; burnable: marked burnable, not a note; redact types: 11 and 12
		assertEquals("10000", accepted(FilterFactory.create(host, "burn"), list));
		// The upper-case name BURNABLE is accepted, and this filter takes both rectangles, with
		// redactionmode 1 and 0.
		assertEquals("11000", accepted(FilterFactory.create(host, "BURNABLE"), list));
		assertEquals("00011", accepted(FilterFactory.create(host, "redacttypes"), list));
		// the base check keeps only annotations matching the host's tag
		host.tag = "secret";
		// With the tag set to secret, only the polygon labelled secret passes, and the unlabelled
		// box redaction is now rejected.
		assertEquals("00001", accepted(FilterFactory.create(host, "redacttypes"), list));
	}
}
