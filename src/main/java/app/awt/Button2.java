package app.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Vector;

import app.document.DocumentViewer;

/**
 * A small image button. Subclasses draw the face by overriding createButtonImage (kept until the
 * size changes) or getButtonImage (asked on every paint). A click inside the button sends an
 * ActionEvent, with the button's name as command, to the button listeners.
 */
public class Button2 extends Component {

	private final String buttonName;
	private final String owner;
	private final int iconId;
	private DocumentViewer viewer;

	private final Vector listeners = new Vector();
	private Image cachedImage = null;
	private Dimension cachedSize = null;
	private final PressHandler mouseHandler;

	/**
	 * @param name the button's name, sent as the action command.
	 * @param owner the name of the view that shows the button.
	 * @param iconId the number of the button's icon, also its tooltip message.
	 */
	public Button2(String name, String owner, int iconId, DocumentViewer viewer) {
		this.buttonName = name;
		this.owner = owner;
		this.iconId = iconId;
		this.viewer = viewer;
		mouseHandler = new PressHandler(this, this::fireAction);
	}

	public void addButtonListener(ActionListener l) {
		if (!listeners.contains(l)) listeners.addElement(l);
	}

	public void removeButtonListener(ActionListener l) {
		listeners.removeElement(l);
	}

	private void fireAction() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, buttonName);
		Vector copy = (Vector) listeners.clone();
		for (int i = 0; i < copy.size(); i++) {
			((ActionListener) copy.elementAt(i)).actionPerformed(e);
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(18, 18);
	}

	/**
	 * The size the face is drawn at: the current size, or the preferred size before the button is
	 * laid out.
	 */
	protected Dimension getButtonSize() {
		Dimension d = getSize();
		if (d.width <= 0 || d.height <= 0) d = getPreferredSize();
		return new Dimension(d);
	}

	/**
	 * A transparent image to draw a face on.
	 */
	protected Image createBuffer(int width, int height) {
		return new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * The image with its transparent parts filled with the background colour.
	 */
	protected Image withBackground(Image image, Color background) {
		if (image == null) return null;
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		if (w <= 0 || h <= 0) return image;
		BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = result.getGraphics();
		g.setColor(background == null ? getBackground() : background);
		g.fillRect(0, 0, w, h);
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}

	/**
	 * A triangular arrow in the foreground colour on the background colour, at the button's size.
	 * An angle of 90 draws an arrow pointing left, any other angle one pointing down; flip turns
	 * it the other way (right or up). With outline only the arrow's edge is drawn.
	 */
	protected Image rotateImage(Color background, Color foreground, int angle, boolean flip, boolean outline) {
		Dimension d = getButtonSize();
		Image image = createBuffer(d.width, d.height);
		Graphics g = image.getGraphics();
		g.setColor(background == null ? getBackground() : background);
		g.fillRect(0, 0, d.width, d.height);
		int cx = d.width / 2;
		int cy = d.height / 2;
		int r = Math.max(2, Math.min(d.width, d.height) / 4);
		Polygon p = new Polygon();
		if (angle == 90) {
			int tip = flip ? cx + r : cx - r;
			int base = flip ? cx - r : cx + r;
			p.addPoint(tip, cy);
			p.addPoint(base, cy - r);
			p.addPoint(base, cy + r);
		} else {
			int tip = flip ? cy - r : cy + r;
			int base = flip ? cy + r : cy - r;
			p.addPoint(cx, tip);
			p.addPoint(cx - r, base);
			p.addPoint(cx + r, base);
		}
		g.setColor(foreground == null ? Color.black : foreground);
		if (outline) g.drawPolygon(p);
		else g.fillPolygon(p);
		g.dispose();
		return image;
	}

	/**
	 * The face of the button. The default is an empty frame.
	 */
	protected Image createButtonImage() {
		Dimension d = getButtonSize();
		Image image = createBuffer(d.width, d.height);
		Graphics g = image.getGraphics();
		g.setColor(Color.gray);
		g.drawRect(1, 1, d.width - 3, d.height - 3);
		g.dispose();
		return image;
	}

	/**
	 * The face to paint: createButtonImage's, kept until the button's size changes.
	 */
	protected Image getButtonImage() {
		Dimension d = getButtonSize();
		if (cachedImage == null || !d.equals(cachedSize)) {
			cachedImage = createButtonImage();
			cachedSize = d;
		}
		return cachedImage;
	}

	/**
	 * Draws the face, one pixel lower and to the right while pressed, and greyed out when the
	 * button is disabled.
	 */
	protected void paintButton(Graphics g) {
		Image face = getButtonImage();
		int offset = mouseHandler.isPressed() ? 1 : 0;
		if (face != null) g.drawImage(face, offset, offset, this);
		if (!isEnabled()) {
			Dimension d = getButtonSize();
			g.setColor(new Color(192, 192, 192, 128));
			g.fillRect(0, 0, d.width, d.height);
		}
	}

	public void paint(Graphics g) {
		paintButton(g);
	}

	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Drops the listeners and the kept face; the button sends nothing afterwards.
	 */
	public void release() {
		listeners.removeAllElements();
		mouseHandler.detach();
		cachedImage = null;
		viewer = null;
	}
}
