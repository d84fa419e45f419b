package app.util;

import java.util.GregorianCalendar;

import app.awt.DayCalendar;

/**
 * Utility class for date-related methods.
 */
public class DateUtil {

    /**
     * Expects yyyyMMdd in the first eight characters, and anything after them is ignored. A null
     * or shorter string throws inside the try and yields today.
     */
    public static final GregorianCalendar parseDate(String dateString) {
        try
        {
            // Parse year, month, and day values
            String year = dateString.substring(0, 4);
            String month = dateString.substring(4, 6);
            String day = dateString.substring(6, 8);
            // GregorianCalendar is lenient by default, so out-of-range parts roll over: month 13
            // becomes January of the next year.
            GregorianCalendar retval = new GregorianCalendar(
                    GeneralUtil.parseIntOrDefault(year,1),
                    GeneralUtil.parseIntOrDefault(month, 1)-1,  // 0 based for months
                    GeneralUtil.parseIntOrDefault(day, 1));
            return retval;
        }
        catch (Exception e)
        {
            // If there's a problem parsing the date, default to today
            return today();
        }
    }

    /**
     * @return today's date
     */
    public static final GregorianCalendar today() {
        DayCalendar today = new DayCalendar();
        return (new DayCalendar()).toCalendar();
    }

    /**
     * Return the date that is the given number of days after today's date
     */
    public static final GregorianCalendar dateAfterDays(int daysAfterToday) {
        DayCalendar d = new DayCalendar();
        d.addDays(daysAfterToday);
        return d.toCalendar();
    }

    /**
     * Produces the same yyyyMMdd layout that parseDate reads. A null date becomes all zeros.
     */
    public static final String format(GregorianCalendar date) {
        String retval = "";
        if (date == null)
        {
            retval = "00000000";
        }
        else
        {
            retval += GeneralUtil.padNumber(date.get(GregorianCalendar.YEAR), 4);
            // Calendar months run from 0 to 11, so month index 2 is written as "03".
            retval += GeneralUtil.padNumber(date.get(GregorianCalendar.MONTH) + 1, 2);
            retval += GeneralUtil.padNumber(date.get(GregorianCalendar.DAY_OF_MONTH), 2);
        }
        return retval;
    }

    /**
     * A null date counts as not after today, so it acts as an open lower bound.
     */
    public static final boolean isNotAfterToday(GregorianCalendar date) {
        boolean isNotAfterToday = true;
        if (date != null)
        {
            isNotAfterToday = !date.after(today());
        }
        return isNotAfterToday;
    }

    /**
     * A null date counts as today or later, so it acts as an open upper bound.
     * GregorianCalendar.equals compares the calendar settings as well as the instant.
     */
    public static final boolean isTodayOrLater(GregorianCalendar date) {
        boolean isTodayOrLater = true;
        if (date != null)
        {
            isTodayOrLater = today().before(date) ||
                             today().equals(date);
        }
        return isTodayOrLater;
    }

    /**
     * @return true if "today" lies between the given begin and end calendar dates
     */
    public static final boolean isBetween(GregorianCalendar beginDate, GregorianCalendar endDate) {
        boolean isBetween = false;
        // Both bounds are inclusive, and either one may be null.
        if (isNotAfterToday(beginDate) && isTodayOrLater(endDate))
        {
            // Today's date lies between the two dates if it is equal to the begin date
            // or after it, and equal to the end date or prior to it
            isBetween = true;
        }
        return isBetween;
    }
}
