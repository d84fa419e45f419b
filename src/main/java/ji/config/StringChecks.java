package ji.config;

import app.util.StringUtil;

/**
 * Text checks used by the repository client.
 */
public class StringChecks {

    /**
     * True for null or the empty string.
     */
    public static boolean isEmpty(String s) {
        return StringUtil.isEmptyString(s);
    }
}
