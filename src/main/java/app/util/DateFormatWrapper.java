/*
 * Adapts SimpleDateFormat to ViewoneDateFormat. The pattern, the optional locale and the optional
 * time zone are fixed when the object is built. format and parse then pass straight through to
 * that one formatter.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implementation of ViewoneDateFormat that wraps a SimpleDateFormat.
 */
public class DateFormatWrapper implements ViewoneDateFormat
{
    private SimpleDateFormat formatter;

    public DateFormatWrapper( String pattern, TimeZone tz, Locale locale  )
    {
        // With a null locale the formatter uses the JVM default locale, so month and day names
        // follow that locale.
        if ( locale == null )
        {
            formatter = new SimpleDateFormat( pattern );
        }
        else
        {
            formatter = new SimpleDateFormat( pattern, locale );
        }

        // Without a zone the formatter keeps the JVM default time zone.
        if ( tz != null )
        {
            formatter.setTimeZone( tz );
        }
    }


    /**
     *  @see app.util.ViewoneDateFormat#format(Date)
     */
    public String format( Date date )
    {
        // Every call reuses the one SimpleDateFormat built above, which keeps calendar state
        // between calls. Calls on one instance from several threads need outside synchronization.
        return formatter.format( date );
    }


    /**
     *  @see app.util.ViewoneDateFormat#parse(String)
     */
    public Date parse( String date )
        throws ParseException
    {
        // Parsing begins at the start of the string and may stop before its end. It throws
        // ParseException only when no date can be read from the start.
        return formatter.parse( date );
    }
}
