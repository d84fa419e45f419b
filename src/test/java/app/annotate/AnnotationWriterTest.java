/*
 * Round-trips annotations through AnnotationWriter. The ALL_TYPES sections, plus a rectangle with
 * the less common keys, are parsed, written, parsed again and written again, and both texts must
 * be equal. Single fields are then compared between the first and second lists.
 */
package app.annotate;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import annotate.api.AnnotationList;

class AnnotationWriterTest {

	/**
	 * First annotation whose label equals this one, or null; label.equals means annotations
	 * without a label are simply skipped.
	 */
	static Annotation labelled(AnnotationList list, String label) {
		for (int i = 0; i < list.size(); i++) {
			if (label.equals(list.get(i).getLabel())) {
				return (Annotation) list.get(i);
			}
		}
		return null;
	}

	@Test
	void writtenAnnotationsParseBackTheSame() throws Exception {
		TestAnnotationHost host = new TestAnnotationHost("writerTest");
		// The extra rectangle adds a tooltip, a loopback hyperlink, a creator, a create date with
		// time zone, a page size, a resolution, cutout, and an owner with print and modify turned
		// off.
		AnnotationList first = AnnotationParserTest.parse(host, AnnotationParserTest.ALL_TYPES
			+ "[RECTANGLE]\npage = 2\nx = 1\ny = 2\nwidth = 3\nheight = 4\nlabel = linked\ntooltip = Tip Text\nhyperlink = http://127.0.0.1/A\n"
			+ "createdid = Ann\ncreatedate = 05 Mar 2024, 10:20:30, GMT\npagesize = 850,1100\nxres = 200\ncutout = 1\nowner = Bob\nprint = 0\nmodify = 0\n");
		String written = AnnotationWriter.write(first);

		AnnotationList second = AnnotationParserTest.parse(host, written);
		assertNull(host.error, written);
		assertEquals(first.size(), second.size());
		// Comparing written text checks every field the writer emits, in its order.
		assertEquals(written, AnnotationWriter.write(second));

		Annotation a = labelled(second, "linked");
		Annotation b = labelled(first, "linked");
		assertEquals(b.getTooltipTemplate(), a.getTooltipTemplate());
		assertEquals("http://127.0.0.1/A", a.getHyperlink());
		// Checked against the first parse, not a literal, so only its survival through writing is
		// tested.
		assertEquals(b.getCreateDate(), a.getCreateDate());
		assertEquals("Ann", a.getCreator());
		assertEquals(1100, a.getPageSize().height);
		assertEquals("Bob", a.getSecurity().getOwner());
		// Delete stays allowed because only print and modify were set to 0.
		assertTrue(!a.getSecurity().isPrint() && !a.getSecurity().isModify() && a.getSecurity().isDelete(), written);
		assertEquals("Hello\nWorld", AnnotationParserTest.ofType(second, 7).getText());
		assertEquals(AnnotationParserTest.ofType(first, 9).getBounds(), AnnotationParserTest.ofType(second, 9).getBounds());
	}
}
