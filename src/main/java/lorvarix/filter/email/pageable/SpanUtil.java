package lorvarix.filter.email.pageable;

import javax.swing.SizeRequirements;
import javax.swing.text.View;

/**
 * Sizes taken from the width and height a style sets on a view.
 */
class SpanUtil {

    /**
     * Set the requirements along the axis to the length the style gives for it (the width for the
     * x axis, the height for the y axis) and return true; return false when the style sets no
     * absolute length (none, "auto" or a percentage).
     */
    static boolean spanSetFromAttributes(int axis, SizeRequirements r, CssStyles.FlagStyle width, CssStyles.FlagStyle height) {
        float span = lengthOf(axis == View.X_AXIS ? width : height);
        if (span < 0) {
            return false;
        }
        r.minimum = (int) span;
        r.preferred = (int) span;
        r.maximum = (int) span;
        return true;
    }

    /**
     * A length in pixels ("120", "120px", or "90pt", a point being 4/3 of a pixel); -1 for none.
     */
    private static float lengthOf(CssStyles.FlagStyle style) {
        if (style == null || style.value == null) {
            return -1;
        }
        String text = style.value.trim().toLowerCase();
        float factor = 1;
        if (text.endsWith("px")) {
            text = text.substring(0, text.length() - 2);
        } else if (text.endsWith("pt")) {
            text = text.substring(0, text.length() - 2);
            factor = 4f / 3f;
        }
        try {
            float value = Float.parseFloat(text.trim()) * factor;
            return value < 0 ? -1 : value;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
