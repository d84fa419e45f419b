/*
 * Static helpers build readable timestamps: the current time cut down to whole seconds, a date
 * formatted with one fixed day-month-year, hour and zone pattern, and a log line giving the
 * elapsed time since the first call and since the previous call. The elapsed-time state lives in
 * two static fields that every caller shares.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil2 {

    // for TIME LOGGING:
    private static long startTime = 0;
    private static long lastTime = 0;

    public static final Date currentTimeTruncated(){
        Date dateObject = new Date();
        // take that nasty thousandth second part away:
        long time = dateObject.getTime();
        // Removes the millisecond remainder, e.g. 1700000000123 % 1000 = 123, which leaves
        // 1700000000000.
        time = time - (time % 1000);
        dateObject.setTime(time);
        return dateObject;
    }

    public static final String formatDate(Date date, Locale locale){
        if(date != null){
            try{
                SimpleDateFormat simpleDateFormat = null;
                // kk is the hour of day from 1 to 24, so midnight prints as 24, and z adds the
                // time zone name. A null date or any formatting exception gives an empty string.
                String format = "d MMM yyyy, kk:mm:ss, z";
                // With no locale, the JVM's default locale decides the month names.
                if(locale == null){
                    simpleDateFormat = new SimpleDateFormat(format);
                }else{
                    simpleDateFormat = new SimpleDateFormat(format, locale);
                }

                return simpleDateFormat.format(date);
            }catch(Exception ex){
                ex.printStackTrace();
                return "";
            }
        }else{
            return "";
        }
    }

    public static final String formatCurrentDate(){
        return formatDate(currentTimeTruncated(), null);
    }

    public static final String describeTimeDiff(){
        // The first call, with lastTime still 0, starts both clocks, so it reports differences
        // near 0.
        if(lastTime <= 0){
            lastTime = System.currentTimeMillis();
            startTime = System.currentTimeMillis();
        }
        long fromStart = System.currentTimeMillis() - startTime;
        long fromLast = System.currentTimeMillis() - lastTime;
        // Updated only after both differences are taken, so the next call measures from this
        // point.
        lastTime = System.currentTimeMillis();
        String result = "";
        String fromStartString = "";
        String fromLastString = "";

        // Values above one second print as seconds, a comma and three-digit milliseconds: 12345
        // becomes "12,345" and 1005 becomes "1,005". Exactly 1000 and below stay plain
        // milliseconds.
        if(fromStart > 1000){
            fromStartString = fromStartString + (fromStart / 1000) + "," + String.format(Locale.ROOT, "%03d", (fromStart - ((fromStart / 1000) * 1000)));
        }else{
            fromStartString = fromStartString + fromStart;
        }
        if(fromLast > 1000){
            fromLastString = fromLastString + (fromLast / 1000) + "," + String.format(Locale.ROOT, "%03d", (fromLast - ((fromLast / 1000) * 1000)));
        }else{
            fromLastString = fromLastString + fromLast;
        }

        result = formatCurrentDate() + " (TIME DIFF: " + fromStartString + " / " + fromLastString + ")";
        return result;
    }


}
