package app.graphic;

import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;

/**
 * Scroll bar of the viewer's panels. The name is the owner's key; the tip shows the bar's
 * position.
 */
public class ScrollBar extends Scrollbar {

	private String name = null;

	private boolean disposed = false;

	/**
	 * @param orientation Scrollbar.HORIZONTAL or Scrollbar.VERTICAL.
	 * @param unitIncrement the step of one click on an arrow.
	 */
	public ScrollBar(int orientation, int unitIncrement, String name) {
		super(orientation);
		this.name = name;
		setUnitIncrement(unitIncrement);
	}

	/**
	 * Sets value, visible amount, minimum and maximum at once, as Scrollbar.setValues does.
	 */
	public void setScrollValues(int value, int visible, int minimum, int maximum) {
		setValues(value, visible, minimum, maximum);
	}

	/**
	 * The largest value the bar can take: the maximum less the visible amount.
	 */
	public int getEndValue() {
		return getMaximum() - getVisibleAmount();
	}

	public boolean isTipEnabled() {
		return !disposed && isEnabled();
	}

	/**
	 * The position as text, for example "120".
	 */
	public String getTip() {
		return String.valueOf(getValue());
	}

	/**
	 * Drops every adjustment listener; the bar gives no tip afterwards.
	 */
	public void dispose() {
		disposed = true;
		AdjustmentListener[] listeners = getAdjustmentListeners();
		for (int i = 0; i < listeners.length; i++) {
			removeAdjustmentListener(listeners[i]);
		}
	}
}
