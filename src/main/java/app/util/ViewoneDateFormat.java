package app.util;

import java.text.ParseException;
import java.util.Date;

/**
 * Converts between date values and date strings.
 */
public interface ViewoneDateFormat {

    /**
     * Format the given date as a string.
     * @param date date value to be formatted
     * @return formatted date string
     */
    String format(Date date);

    /**
     * Parse and return Date value from a string.
     * @param date string representation of date value
     * @return date value
     * @throws ParseException if string is not valid
     */
    Date parse(String date) throws ParseException;
}
