package app.util;

public class StringUtil extends valritor.util.StringUtil {

    public static final boolean isEmptyString(String s) {
        return valritor.util.StringUtil.isEmpty(s);
    }

    /**
     * Remove trailing newlines, then leading and trailing whitespace.
     */
    public static String trimmed(String value) {
        // A null value passes stripTrailingNewlines unchanged, so trim() throws
        // NullPointerException.
        value = stripTrailingNewlines(value);
        value = value.trim();
        return value;
    }

    /**
     * @return true if the string is null, or every character is a newline
     */
    public static final boolean isOnlyNewlines(String value) {
        boolean isOnlyNewlines = (value == null);
        if (!isOnlyNewlines)
        {
            isOnlyNewlines = true;
            // The scan runs from the last character down to the first. An empty string returns true.
            int index = value.length() - 1;
            while (index != -1)
            {
                char c = value.charAt(index--);
                switch (c)
                {
                    case '\r':
                    case '\n':
                        break;
                    default:
                        isOnlyNewlines = false;
                        index = -1;    // force loop to terminate and return false
                }
            }
        }
        return isOnlyNewlines;
    }

    /**
     * @return the target string, excluding any trailing newlines
     */
    public static final String stripTrailingNewlines(String value) {
        if (value != null)
        {
            // Removes one character per pass, so "\r\n" and lone "\n" endings are both stripped.
            while (value.endsWith("\r") || value.endsWith("\n"))
            {
                value = value.substring(0, value.length() - 1);
            }
        }

        return value;
    }

    /**
     * Determine whether two Strings are equal when compared
     * case-insensitively and ignoring any whitespace characters.
     *
     * @param str1 first String to be compared
     * @param str2 second String to be compared
     * @return true if the strings match
     */
    public static boolean equalsIgnoreCaseAndWhitespace(String str1, String str2) {
        // Lowercasing uses the default locale. A null argument throws NullPointerException.
        char[] chars1 = stripWhitespace(str1.toLowerCase().toCharArray());
        char[] chars2 = stripWhitespace(str2.toLowerCase().toCharArray());

        // Counts matching characters from the start and stops at the first difference.
        int mismatchCount = 0;

        if (chars1.length == chars2.length)
        {
            for (int i = 0; i < chars1.length; i++)
            {
                if (chars1[i] != chars2[i])
                {
                    break;
                }
                mismatchCount++;
            }
        }

        return chars1.length == chars2.length && mismatchCount == chars1.length;
    }

    /**
     * Remove all whitespace characters (space, tab, newline, and return) from the
     * given array of characters.
     *
     * @param chars array of characters to be processed
     * @return array of characters with no whitespace
     */
    private static char[] stripWhitespace(char[] chars) {
        // Only these four characters are removed; other Unicode whitespace is kept.
        char[] retval = new char[chars.length];
        int index = 0;
        for (int i = 0; i < chars.length; i++)
        {
            char c = chars[i];
            switch (c)
            {
                case ' ':
                case '\t':
                case '\n':
                case '\r':
                    break;
                default:
                    retval[index] = c;
                    index++;
                    break;
            }
        }

        // Shrinks the array to the kept length so callers can compare array lengths directly.
        if (index < retval.length)
        {
            char[] newRetval = new char[index];
            System.arraycopy(retval, 0, newRetval, 0, index);
            retval = newRetval;
        }
        return retval;
    }
}
