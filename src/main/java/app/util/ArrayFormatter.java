package app.util;

/**
 * Text forms of arrays for log and debug output.
 */
public class ArrayFormatter {

    /**
     * "[a, b, c]" for the elements in order, "[]" for an empty array and "null" for null.
     */
    public static String arrayToString(Object[] values) {
        if (values == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(values[i]);
        }
        sb.append(']');
        return sb.toString();
    }
}
