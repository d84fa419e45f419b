package app.image;

/**
 * A colour setting of the document view: its mode (0 to 3) picks the margin levels the view
 * applies.
 */
public class ColorSetting {

	public int mode = 0;
}
