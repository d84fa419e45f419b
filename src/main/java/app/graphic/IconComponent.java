package app.graphic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A small icon with a state number beside it, such as the count of suggestions in the search
 * field. An icon that is not an Image is drawn as an empty frame.
 */
public class IconComponent extends Component {

	private static final int ICON_SIZE = 16;
	private static final int GAP = 4;

	private final boolean compact;
	private final Object icon;
	private final boolean bordered;
	private final boolean showState;
	private final boolean alignRight;

	private int state = 0;

	/**
	 * @param compact draws the icon two pixels smaller on each side.
	 * @param icon the icon, an Image; anything else draws an empty frame.
	 * @param name the owner's key; the drawing does not depend on it.
	 * @param bordered draws a frame around the whole component.
	 * @param showState draws the state number after the icon.
	 * @param alignRight puts the icon and number against the right edge.
	 */
	public IconComponent(boolean compact, Object icon, String name, boolean bordered, boolean showState,
			boolean alignRight) {
		this.compact = compact;
		this.icon = icon;
		this.bordered = bordered;
		this.showState = showState;
		this.alignRight = alignRight;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Repaints with the current state.
	 */
	public void refresh() {
		repaint();
	}

	private String stateText() {
		return showState ? String.valueOf(state) : "";
	}

	public int getPreferredWidth() {
		int width = ICON_SIZE + 2 * GAP;
		if (showState && getFont() != null) {
			width += getFontMetrics(getFont()).stringWidth(stateText()) + GAP;
		}
		return width;
	}

	public int getPreferredHeight() {
		int height = ICON_SIZE + GAP;
		if (getFont() != null) {
			height = Math.max(height, getFontMetrics(getFont()).getHeight() + 2);
		}
		return height;
	}

	public Dimension getPreferredSize() {
		return new Dimension(getPreferredWidth(), getPreferredHeight());
	}

	public void paint(Graphics g) {
		Dimension size = getSize();
		int x = alignRight ? size.width - getPreferredWidth() + GAP : GAP;
		int inset = compact ? 2 : 0;
		int y = (size.height - ICON_SIZE) / 2;
		if (icon instanceof Image) {
			g.drawImage((Image) icon, x + inset, y + inset, ICON_SIZE - 2 * inset, ICON_SIZE - 2 * inset, this);
		} else {
			g.setColor(Color.gray);
			g.drawRect(x + inset, y + inset, ICON_SIZE - 1 - 2 * inset, ICON_SIZE - 1 - 2 * inset);
		}
		if (showState && getFont() != null) {
			g.setColor(getForeground());
			g.setFont(getFont());
			FontMetrics fm = g.getFontMetrics();
			g.drawString(stateText(), x + ICON_SIZE + GAP, (size.height + fm.getAscent() - fm.getDescent()) / 2);
		}
		if (bordered) {
			g.setColor(Color.gray);
			g.drawRect(0, 0, size.width - 1, size.height - 1);
		}
	}
}
