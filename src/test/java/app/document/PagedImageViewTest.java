package app.document;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.image.ImagePanel;
import app.image.PageImage;

/**
 * The paged view lays the pages of a document out one below the other, each the width of the
 * view. Opens a window (run under Xvfb).
 */
class PagedImageViewTest {

	private Frame frame;

	@AfterEach
	void close() {
		if (frame != null) frame.dispose();
	}

	/** A paged view named name in a shown 500 x 700 frame, holding a document of count 200 x 300 pages. */
	private PagedImageView view(String name, int count) throws Exception {
		ImagePanel panel = new ImagePanel(null, null, name, false, false, false);
		PagedImageView view = new PagedImageView(null, null, name, panel);
		frame = new Frame();
		frame.setLayout(null);
		frame.add(view);
		frame.setSize(500, 700);
		frame.setVisible(true);

		PageImage document = new PageImage();
		document.setWidth(200);
		document.setHeight(300);
		document.setPageCount(count);
		view.loadDocument(null, "doc", null, null, null, null, false, null, document, null, null, null, null, false, false);
		return view;
	}

	@Test
	void laysOutTwoPagesInAColumn() throws Exception {
		PagedImageView view = view("display-test", 2);
		view.setLayoutMode(1, false);
		view.setViewLocation(0, 0, 400, 600);

		// Fit width: 400 less the 12-pixel margin and the 16-pixel bar is 372; the height keeps the
		// page's 2:3 shape.
		assertEquals(new Dimension(372, 558), view.getViewSize());
		assertEquals(2, view.getPageCount());
		Rectangle first = view.cellBounds(0);
		Rectangle second = view.cellBounds(1);
		assertEquals(new Rectangle(6, 6, 372, 558), first);
		assertEquals(new Rectangle(6, 6 + 558 + 6, 372, 558), second);
	}

	@Test
	void zoomedPageKeepsItsShapeAndAGridNarrowerThanItStillHoldsIt() throws Exception {
		PagedImageView view = view("display-zoom", 1);
		view.setZoomFactor(2.0, false);

		// At twice the size the page is 400 x 600; the 20-pixel title and the 12-pixel margin come
		// off the height, and the width keeps the page's 2:3 shape.
		assertEquals(new Dimension(378, 568), view.getViewSize());
		// A grid 300 wide is narrower than the 378-pixel cell: it holds it one a row, its height
		// one row of 568 + 6 and the 3-pixel bottom margin.
		assertEquals(new Dimension(300, 577), view.computeSize(300, 2000, 5));
	}
}
