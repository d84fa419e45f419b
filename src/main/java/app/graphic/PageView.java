package app.graphic;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import app.document.DocumentViewer;
import ji.v1event.Event2;

/**
 * The page box of the inline image toolbar: a strip showing the page the viewer is on. Mode 0
 * shows the text left-aligned, any other mode centred.
 */
public class PageView extends Component {

	private DocumentViewer viewer;
	private final String name;
	private DocumentViewer target;
	private final boolean showCount;
	private int mode = 0;
	private String text = "";

	/**
	 * @param viewer the viewer whose page is shown.
	 * @param name the name of the view that shows the box.
	 * @param target the viewer that receives the box's events.
	 * @param showCount whether the page count follows the page number.
	 */
	public PageView(DocumentViewer viewer, String name, DocumentViewer target, boolean showCount) {
		this.viewer = viewer;
		this.name = name;
		this.target = target;
		this.showCount = showCount;
	}

	public void setMode(int mode) {
		this.mode = mode;
		repaint();
	}

	/**
	 * Takes a page or progress event of the viewer and shows the viewer's page (from 1), with the
	 * page count after it when the box shows the count.
	 */
	public void forwardEvent(Event2 e) {
		if (viewer == null) return;
		int page = viewer.getCurrentPage4();
		text = showCount ? page + " / " + viewer.getPageRotation() : String.valueOf(page);
		repaint();
	}

	public Dimension getPreferredSize() {
		return new Dimension(120, 20);
	}

	public void paint(Graphics g) {
		if (text == null || getFont() == null) return;
		g.setFont(getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		Dimension d = getSize();
		int x = (mode == 0) ? 4 : (d.width - fm.stringWidth(text)) / 2;
		g.drawString(text, x, (d.height + fm.getAscent() - fm.getDescent()) / 2);
	}

	/**
	 * Drops the viewers; the box shows nothing afterwards.
	 */
	public void release() {
		viewer = null;
		target = null;
		text = "";
	}
}
