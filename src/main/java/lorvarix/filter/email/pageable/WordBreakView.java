package lorvarix.filter.email.pageable;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.InlineView;

public class WordBreakView extends InlineView {

	public float longestWord = -1;
		
	public WordBreakView(Element elm) {
		super(elm);
	}
	
	/**
	 * The cast holds because InlineView makes its fragments as copies of this view.
	 */
	public View breakView(int axis, int p0, float pos, float len) {
		// Try to find a view to break on whitespace.
		WordBreakView v = (WordBreakView) super.breakView(axis, p0, pos, len);

		// The copy inherits longestWord, so it is reset to -1, which means "not yet known".
		if (v != this) {
			// A new fragment starts without a known longest word.
			v.setLongestWord(-1);
		}
		return v;
	}

	/**
	 * @param axis
	 *            may be either View.X_AXIS or View.Y_AXIS
	 * @param pos
	 *            the position along the axis that the broken view would occupy. This may be useful for things like tab
	 *            calculations.
	 * @param len
	 *            specifies the distance along the given axis where a potential break is desired by the caller. The
	 *            result may be less, and the value may be used by the layout engine to determine where to fit the view
	 *            in the layout. The range must be positive (i.e len >= 0)
	 */
	public int getBreakWeight(int axis, float pos, float len) {
		return super.getBreakWeight(axis, pos, len);
	}

	float getLongestWordSpan() {
		return longestWord;
	}

	@Override
	protected void setPropertiesFromAttributes() {
		super.setPropertiesFromAttributes();
	}

	/**
	 * A value of -1 marks the longest word as unknown.
	 */
	public void setLongestWord(float lw) {
		longestWord = lw;
	}

}
