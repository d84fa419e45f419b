/*
 * Provides CSS helpers for the pageable views. parseColor turns hex color strings into Color
 * objects, and getColorStyle reads a ColorStyle out of an attribute set. Small StyleValue
 * subclasses carry values, and CssProperty supplies fixed keys, such as the page-break properties
 * that PageView looks up in an element's extra attributes.
 */
package lorvarix.filter.email.pageable;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;

public class CssStyles {

    public static Color parseColor(String colorStr) {
        // Takes at most six characters after the first one, which is expected to be '#'. An empty
        // string throws here because substring(1, 0) is invalid.
        String val = colorStr.substring(1, Math.min(colorStr.length(), 7));
        switch (val.length()) {
            case 3:
                // expand the three-digit shorthand to six digits
                char r0 = val.charAt(0);
                char g0 = val.charAt(1);
                char b0 = val.charAt(2);

                // For example "#f0a" becomes "#ff00aa". Any length other than three leaves
                // colorStr as given for Color.decode.
                colorStr = "#" + r0 + r0 + g0 + g0 + b0 + b0;
                break;
            case 6:
                break;

        }
        return java.awt.Color.decode(colorStr);
    }

    static Color getColorStyle(AttributeSet attr, CSS.Attribute key) {
        // A stored value of another type throws ClassCastException, and a missing key returns
        // null.
        ColorStyle color = (ColorStyle) attr.getAttribute(key);
        if (color != null) {
            return color.getColor();
        }
        return null;
    }

    static class StyleValue implements Serializable {

        String value;

        public String toString() {
            return value;
        }
    }

    static class FlagStyle extends StyleValue {

        boolean flag;
        String label = null;

        FlagStyle() {
            this(false);
        }

        FlagStyle(boolean flag) {
            this.flag = flag;
        }
    }

    public static class ColorStyle extends StyleValue {

        Color color;

        public ColorStyle(Color color) {
            this.color = color;
        }

        Color getColor() {
            return color;
        }

    }

    /**
     * The private constructor limits instances to these five constants, so keys compare by
     * identity and toString gives the CSS property name.
     */
    public static final class CssProperty {

        public static final CssProperty PAGE_BREAK_BEFORE = new CssProperty("page-break-before", null, false);
        public static final CssProperty PAGE_BREAK_AFTER = new CssProperty("page-break-after", null, false);
        public static final CssProperty WIDTH = new CssProperty("width", "auto", false);
        public static final CssProperty HEIGHT = new CssProperty("height", "auto", false);
        public static final CssProperty TEXT_ALIGN = new CssProperty("text-align", null, true);
        private String name;
        private String defaultValue;
        private boolean inline;

        private CssProperty(String name, String defaultValue, boolean inline) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.inline = inline;
        }

        public String toString() {
            return name;
        }

        public boolean isInline() {
            return inline;
        }
    }

}
