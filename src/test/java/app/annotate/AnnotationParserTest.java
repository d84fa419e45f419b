/*
 * Runs AnnotationParser on section text split into lines and checks three things: each section
 * type, each key landing in the right property, and the all-or-nothing rule where one bad value
 * empties the whole result and leaves a message on the host. The parse and ofType helpers are
 * shared with the filter and writer tests, so this parser setup is the one all three use.
 */
package app.annotate;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

import annotate.api.AnnotationList;

class AnnotationParserTest {

	/**
	 * Seventeen sections, and the assertions use their type numbers: 1 to 14 in this order, then
	 * 16, 17 and 20 for the custom, document and annotation-info sections. Values cover the
	 * accepted forms, such as RGB triples, a named colour, <N> for a line break, the page range
	 * 1-3 and the <imagewidth> expression.
	 */
	static final String ALL_TYPES =
		"[RECTANGLE]\npage = 1\nx = 10\ny = 20\nwidth = 30\nheight = 40\ncolor = 255, 0, 0\nfillcolor = 0, 0, 255\nlinewidth = 3\nlabel = box\n"
		+ "[OVAL]\npage = 1\nx = 1\ny = 2\nwidth = 3\nheight = 4\n"
		+ "[POLYGON]\npage = 2\nx1 = 0\ny1 = 0\nx2 = 10\ny2 = 0\nx3 = 10\ny3 = 10\n"
		+ "[LINE]\npage = 1\nx1 = 5\ny1 = 6\nx2 = 50\ny2 = 60\nrulertool = 1\n"
		+ "[ARROW]\npage = 1\nx1 = 1\ny1 = 1\nx2 = 9\ny2 = 9\narrowheadsize = 3\n"
		+ "[OPENPOLYGON]\npage = 1\nx1 = 0\ny1 = 0\nx2 = 5\ny2 = 5\nx3 = 9\ny3 = 0\nangletool = 1\nangletoolflip = 1\n"
		+ "[TEXT]\npage = 1\nx = 100\ny = 200\ntext = Hello<N>World\nfontheight = 42\nborder = 0\ntextalignment = centre\n"
		+ "[NOTE]\npage = 3\nx = 7\ny = 8\nwidth = 20\nheight = 20\ntext = A note\nnoteid = 12\n"
		+ "[STAMP]\npage = 1\nx = 15\ny = 25\nresource = Approved\nwidth = 60\nheight = 30\nOVERLAY = 0\n"
		+ "[FREEHAND]\npage = 1\nx1 = 1\ny1 = 2\nx2 = 3\ny2 = 4\nx3 = 5\ny3 = 6\nx4 = 7\ny4 = 8\n"
		+ "[REDACT]\npage = 1\nx = 0\ny = 0\nwidth = <imagewidth>\nheight = 90\nredactionmode = 2\nreverseredact = 1\n"
		+ "[REDACTPOLYGON]\npage = 4\nx1 = 0\ny1 = 0\nx2 = 8\ny2 = 0\nx3 = 8\ny3 = 8\nredactionmode = 0\n"
		+ "[HIGHLIGHT]\npage = 1\nx = 2\ny = 3\nwidth = 4\nheight = 5\nfillcolor = yellow\n"
		+ "[HIGHLIGHTPOLYGON]\npage = 1-3\nx1 = 0\ny1 = 0\nx2 = 4\ny2 = 0\nx3 = 4\ny3 = 4\n"
		+ "[CUSTOM]\npage = 2\nlabel = mine\ncustomproperty = COLOUR = teal\n"
		+ "[DOCUMENT]\nID = doc-7\n"
		+ "[ANNOTINFO]\nPAGE = 5\nsomething = else\n";

	/**
	 * Builds a fresh parser for each call, using the host's source id and the user tester.
	 * Failures reach the test through host.error, not as an exception, which
	 * oneBadSectionEmptiesTheResult relies on.
	 */
	static AnnotationList parse(TestAnnotationHost host, String text) throws Exception {
		AnnotationParser parser = new AnnotationParser(host.getSourceId(), 1, "tester", true, host, null, null);
		return parser.parseAnnotations(host, null, "tester", text.split("\n"), false, true, false);
	}

	/**
	 * First annotation of the given type in list order, or null when the list has none.
	 */
	static Annotation ofType(AnnotationList list, int type) {
		for (int i = 0; i < list.size(); i++) {
			Annotation a = (Annotation) list.get(i);
			if (a.getAnnotationType() == type) {
				return a;
			}
		}
		return null;
	}

	@Test
	void parsesEveryAnnotationType() throws Exception {
		TestAnnotationHost host = new TestAnnotationHost("parserTest");
		AnnotationList list = parse(host, ALL_TYPES);
		assertNull(host.error);
		// Each section, the document and info sections included, becomes one list entry.
		assertEquals(17, list.size());

		Annotation rect = ofType(list, 1);
		assertEquals(new Color(255, 0, 0), rect.getColor());
		assertEquals(new Color(0, 0, 255), rect.getFillColor());
		assertEquals(3, rect.getLineWidth());
		assertEquals(30, rect.getBounds().width);
		assertEquals("box", rect.getLabel());
		assertEquals(4, ofType(list, 2).getHeight());
		// Three numbered x/y pairs give a three-point shape, and page = 2 is kept.
		assertEquals(3, ofType(list, 3).getShape().npoints);
		assertEquals(2, ofType(list, 3).getPage(-1));
		assertTrue(ofType(list, 4).isLocked(), "rulertool makes a ruler");
		// xpoints[1] is x2, the line's second point.
		assertEquals(50, ofType(list, 4).getShape().xpoints[1]);
		assertEquals(3, ofType(list, 5).getArrowSize());
		// angletool and angletoolflip show on the open polygon as isClosed and getShapeFlag.
		assertTrue(ofType(list, 6).isClosed() && ofType(list, 6).getShapeFlag(), "angle tool, flipped");

		Annotation text = ofType(list, 7);
		assertEquals("Hello\nWorld", text.getText());
		assertEquals(42, text.getFontHeight());
		// textalignment = centre reads as alignment 2, and border = 0 turns the border off.
		assertEquals(2, text.getTextAlignment());
		assertFalse(text.hasBorder());
		assertEquals(100, text.getPosition().x);

		Annotation note = ofType(list, 8);
		assertEquals("A note", note.getText());
		assertEquals(12, note.getNoteNumber());
		assertEquals(3, note.getPage(-1));

		Annotation stamp = ofType(list, 9);
		assertEquals("Approved", stamp.getText());
		assertEquals(60, stamp.getWidth());
		// The upper-case key OVERLAY is still read, and 0 makes the stamp an underlay; the
		// resource name becomes the stamp's text.
		assertTrue(stamp.isUnderlay());

		assertEquals(4, ofType(list, 10).getShape().npoints);

		Annotation redact = ofType(list, 11);
		// The width expression is kept as text, not resolved to a number.
		assertEquals("<imagewidth>", redact.getWidthExpression());
		// Read with the last test's messages, isMoved means burnable and isExternal means burnt.
		// Here redactionmode 2 gives both, while the polygon with redactionmode 0 is burnable
		// only.
		assertTrue(redact.isExternal() && redact.isMoved() && redact.isBoxRedaction() && redact.isReverseRedact());
		assertTrue(ofType(list, 12).isMoved() && !ofType(list, 12).isExternal());
		assertEquals(Color.yellow, ofType(list, 13).getFillColor());
		// page = 1-3 is kept as a range string.
		assertEquals("1-3", ofType(list, 14).getPageRange());

		Annotation custom = ofType(list, 16);
		assertEquals("mine", custom.getLabel());
		// A customproperty value holding its own name = value pair is read back under the
		// lower-case name colour.
		assertEquals("teal", custom.getProperty("colour"));
		// A document section keeps its raw lines as section data.
		assertArrayEquals(new String[] {"ID = doc-7"}, ofType(list, 17).getSectionData());
		assertEquals(20, ofType(list, 20).getSectionType());
	}

	@Test
	void oneBadSectionEmptiesTheResult() throws Exception {
		TestAnnotationHost host = new TestAnnotationHost("parserTest");
		AnnotationList list = parse(host, "[RECTANGLE]\npage = 1\nx = 1\ny = 1\nwidth = 1\nheight = 1\n[OVAL]\npage = 1\nx = one\ny = 1\nwidth = 1\nheight = 1\n");
		assertEquals(0, list.size());
		assertEquals("Invalid X parameter - numeric required, found 'one'", host.error);
	}

	@Test
	void eachSectionStartsFromTheDefaults() throws Exception {
		TestAnnotationHost host = new TestAnnotationHost("parserTest");
		AnnotationList list = parse(host, "[RECTANGLE]\npage = 1\nx = 1\ny = 1\nwidth = 5\nheight = 5\nlinewidth = 3\ncolor = 255, 0, 0\nlabel = My Box\n"
				+ "[OVAL]\npage = 1\nx = 1\ny = 1\nwidth = 5\nheight = 5\n");
		assertEquals(3, ofType(list, 1).getLineWidth());
		assertEquals("My Box", ofType(list, 1).getLabel());
		assertEquals(0, ofType(list, 2).getLineWidth());
		assertEquals(Color.black, ofType(list, 2).getColor());
	}

	@Test
	void aBadResolutionFailsTheParse() throws Exception {
		TestAnnotationHost host = new TestAnnotationHost("parserTest");
		AnnotationList list = parse(host, "[RECTANGLE]\npage = 1\nx = 1\ny = 1\nwidth = 5\nheight = 5\nxres = high\n"
				+ "[OVAL]\npage = 1\nx = 1\ny = 1\nwidth = 5\nheight = 5\n");
		assertEquals(0, list.size());
		assertNotNull(host.error);
	}

	@Test
	void defaultsBurnABurnableAnnotationOnlyWhenAsked() throws Exception {
		TestAnnotationHost host = new TestAnnotationHost("parserTest");
		// The host returns this string from both getAnnotationDefaults and getDefaultsParameter,
		// so the parser sees it whichever one it reads.
		host.defaults = "all{burnable=true}";
		Annotation box = ofType(parse(host, "[RECTANGLE]\npage = 1\nx = 1\ny = 1\nwidth = 5\nheight = 5\n"), 1);
		assertTrue(box.isMoved(), "burnable");
		assertFalse(box.isExternal(), "not burnt: neither the annotation, the defaults nor the host asks for it");
	}
}
