package app.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A label whose text is broken into lines at spaces to fit its width; line breaks in the text are
 * kept. Before it has a width, it asks for one line per paragraph at the preferred width.
 */
public class WrappingLabel extends Component {

	/** Width asked for while the label has no size yet. */
	private static final int PREFERRED_WIDTH = 300;

	private String text = "";

	public WrappingLabel() {
	}

	/**
	 * @param owner the name of the conversation or view that shows the label; the text does not
	 *            depend on it.
	 */
	public void setText(String text, String owner) {
		this.text = (text == null) ? "" : text;
		invalidate();
		repaint();
	}

	public String getText() {
		return text;
	}

	/**
	 * Breaks the text into lines no wider than width.
	 */
	Vector wrap(FontMetrics fm, int width) {
		Vector lines = new Vector();
		StringTokenizer paragraphs = new StringTokenizer(text, "\n", true);
		boolean lastBreak = true;
		while (paragraphs.hasMoreTokens()) {
			String paragraph = paragraphs.nextToken();
			if (paragraph.equals("\n")) {
				if (lastBreak) lines.addElement("");
				lastBreak = true;
				continue;
			}
			lastBreak = false;
			StringBuffer line = new StringBuffer();
			StringTokenizer words = new StringTokenizer(paragraph, " ");
			while (words.hasMoreTokens()) {
				String word = words.nextToken();
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && fm.stringWidth(candidate) > width) {
					lines.addElement(line.toString());
					line.setLength(0);
					line.append(word);
				} else {
					line.setLength(0);
					line.append(candidate);
				}
			}
			lines.addElement(line.toString());
		}
		return lines;
	}

	public Dimension getPreferredSize() {
		Font font = getFont();
		if (font == null) return new Dimension(PREFERRED_WIDTH, 20);
		FontMetrics fm = getFontMetrics(font);
		int width = getSize().width > 0 ? getSize().width : PREFERRED_WIDTH;
		int count = Math.max(1, wrap(fm, width).size());
		return new Dimension(width, count * fm.getHeight() + 2);
	}

	public void paint(Graphics g) {
		Font font = getFont();
		if (font == null) return;
		g.setFont(font);
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		Vector lines = wrap(fm, getSize().width);
		int y = fm.getAscent() + 1;
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), 0, y);
			y += fm.getHeight();
		}
	}
}
