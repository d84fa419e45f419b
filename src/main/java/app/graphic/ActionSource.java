package app.graphic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Vector;

import app.awt.PressHandler;
import ji.v1event.ActionHandlerListener;
import ji.v1event.MouseActionListener;
import ji.v1event.MouseEventDispatcher;
import ji.v1event.MoveEvent;
import ji.v1event.TextSource;
import version.res.Messages;

/**
 * A toolbar button. A click sends a MoveEvent to the action handlers with the button's id as type
 * and its state as flags; a multi-state button first turns to its other state (1 on, 2 off). The
 * tips are message numbers given as text, looked up when a tip is shown. Hovering the button
 * sends hover events to the listeners given to dispatchPaint.
 */
public class ActionSource extends Component implements TextSource {

	private final String name;
	private final int id;
	private final int status;
	private final int numLines;
	private final boolean multiState;
	private final boolean resizable;
	private final boolean springy;
	private final boolean separator;
	private int state;
	private final String tip;
	private final String alternateTip;
	private final int type;
	private final boolean custom;
	private final String customImage1;
	private final String customImage2;
	private final boolean customText;
	private final Color color;
	private final Color fillColor;
	private final String owner;

	private int iconState;
	private final Vector handlers = new Vector();
	private MouseEventDispatcher hover = null;
	private final PressHandler mouseHandler;

	/**
	 * @param name the button's name (for example "info").
	 * @param id the button's icon and action number.
	 * @param status the icon row shown while the button is off.
	 * @param numLines the icon row shown while the button is on.
	 * @param multiState whether a click turns the button on or off.
	 * @param resizable whether the button takes the size it is given rather than its icon's.
	 * @param springy whether the button takes the free space of its bar.
	 * @param separator whether the button is a separator.
	 * @param defaultState the first state: 1 on, 2 off.
	 * @param tip the message number, as text, of the tip.
	 * @param alternateTip the message number, as text, of the tip of type 2 buttons.
	 * @param type 2 for a button whose tip is the alternate tip.
	 * @param custom whether the button is a custom one with its own images.
	 * @param customImage1 the custom image of the off state.
	 * @param customImage2 the custom image of the on state.
	 * @param customText whether the custom button shows its name as text.
	 * @param color the custom text colour.
	 * @param fillColor the custom fill colour.
	 * @param owner the name of the view that shows the button.
	 */
	public ActionSource(String name, int id, int status, int numLines, boolean multiState, boolean resizable,
			boolean springy, boolean separator, int defaultState, String tip, String alternateTip, int type,
			boolean custom, String customImage1, String customImage2, boolean customText, Color color,
			Color fillColor, String owner) {
		this.name = name;
		this.id = id;
		this.status = status;
		this.numLines = numLines;
		this.multiState = multiState;
		this.resizable = resizable;
		this.springy = springy;
		this.separator = separator;
		this.state = defaultState;
		this.tip = tip;
		this.alternateTip = alternateTip;
		this.type = type;
		this.custom = custom;
		this.customImage1 = customImage1;
		this.customImage2 = customImage2;
		this.customText = customText;
		this.color = color;
		this.fillColor = fillColor;
		this.owner = owner;
		this.iconState = (defaultState == 1) ? numLines : status;
		mouseHandler = new PressHandler(this, this::click);
	}

	public int getType() {
		return type;
	}

	private String lookup(String text) {
		if (text == null) return null;
		try {
			return Messages.getMessage(Integer.parseInt(text.trim()), owner);
		} catch (NumberFormatException e) {
			return text;
		}
	}

	public String getTip() {
		return lookup(tip);
	}

	public String getAlternateTip() {
		return lookup(alternateTip);
	}

	/**
	 * The tip the hover events carry.
	 */
	public String getText() {
		return type == 2 ? getAlternateTip() : getTip();
	}

	/**
	 * Selects the icon row the button shows (the rows the constructor took as status and numLines).
	 */
	public void setIconState(int iconState) {
		this.iconState = iconState;
		repaint();
	}

	public void addActionHandler(ActionHandlerListener l) {
		if (!handlers.contains(l)) handlers.addElement(l);
	}

	public void removeActionHandler(ActionHandlerListener l) {
		handlers.removeElement(l);
	}

	private void click() {
		if (multiState) {
			state = (state == 1) ? 2 : 1;
			setIconState(state == 1 ? numLines : status);
		}
		MoveEvent e = new MoveEvent(this, id, 0, state);
		Vector copy = (Vector) handlers.clone();
		for (int i = 0; i < copy.size(); i++) {
			((ActionHandlerListener) copy.elementAt(i)).handleAction(e);
		}
	}

	/**
	 * Starts sending this button's hover events (with its tip) to the listener.
	 */
	public void dispatchPaint(MouseActionListener l) {
		if (hover == null) hover = new MouseEventDispatcher(owner, this, this);
		hover.addListener(l);
	}

	/**
	 * Stops sending this button's hover events to the listener.
	 */
	public void dispatchUpdate(MouseActionListener l) {
		if (hover != null) hover.removeListener(l);
	}

	public void moveTo(int x, int y) {
		setLocation(x, y);
	}

	public Dimension getPreferredSize() {
		return new Dimension(24, 22);
	}

	/**
	 * Draws the button's frame, sunk while pressed or on. The icon images are not in the tree, so
	 * the face is a blank placeholder whatever the icon row.
	 */
	public void paint(Graphics g) {
		Dimension d = getSize();
		if (separator) {
			g.setColor(Color.gray);
			g.drawLine(d.width / 2, 2, d.width / 2, d.height - 3);
			return;
		}
		Color face = (custom && fillColor != null) ? fillColor : getBackground();
		if (face != null) {
			g.setColor(face);
			g.fillRect(0, 0, d.width, d.height);
		}
		boolean sunk = mouseHandler.isPressed() || (multiState && state == 1);
		g.setColor(sunk ? Color.darkGray : Color.white);
		g.drawLine(0, 0, d.width - 1, 0);
		g.drawLine(0, 0, 0, d.height - 1);
		g.setColor(sunk ? Color.white : Color.darkGray);
		g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
		g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
		if (custom && customText && name != null) {
			g.setColor(color != null ? color : getForeground());
			if (getFont() != null) {
				g.setFont(getFont());
				int w = g.getFontMetrics().stringWidth(name);
				g.drawString(name, (d.width - w) / 2, (d.height + g.getFontMetrics().getAscent()) / 2 - 1);
			}
		}
		if (!isEnabled()) {
			g.setColor(new Color(192, 192, 192, 128));
			g.fillRect(0, 0, d.width, d.height);
		}
	}

	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Drops the handlers and the hover listeners.
	 */
	public void release() {
		handlers.removeAllElements();
		if (hover != null) {
			hover.dispose();
			hover = null;
		}
		mouseHandler.detach();
	}
}
