package app.util;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting facilities specific to HTTP protocol format dates and times.
 */
public class HttpDateFormat implements ViewoneDateFormat
{
    // Possible date formats, tried in order
    private static final String PATTERNS[] = {
        "EEE, dd MMM yyyy HH:mm:ss zzz",   // RFC 822, updated by RFC 1123
        "EEEE, dd-MMM-yy HH:mm:ss zzz",    // RFC 850, obsoleted by RFC 1036
        "EEE MMM dd HH:mm:ss yyyy",        // ANSI C asctime() format
    };

    private TimeZone timeZone;
    /**
     * Filled lazily on first use, one formatter per pattern at the same index.
     */
    private ViewoneDateFormat[] formatters = new ViewoneDateFormat[PATTERNS.length];


    /**
     * Creates a formatter using the GMT time zone
     */
    public HttpDateFormat()
    {
        timeZone = TimeZone.getTimeZone( "GMT" );
    }


    /**
     * The primary pattern to be used by the creator to display dates
     *
     * @return the pattern to be used by the format() method
     */
    protected String getPrimaryPattern()
    {
        return PATTERNS[ 0 ];
    }


    /**
     * The TimeZone used for formatting dates
     *
     * @return the TimeZone object
     */
    protected TimeZone getTimeZone()
    {
        return timeZone;
    }


    /**
     * Formats a Date as an RFC 1123 format date using the primary pattern
     *
     * @param date the date to be formatted
     *
     * @return the formatted date string
     */
    public String format( Date date )
    {
        // Output always uses the first pattern, e.g. "Sun, 06 Nov 1994 08:49:37 GMT". English
        // locale keeps day and month names independent of the default locale.
        if ( formatters[0] == null )
            formatters[0] = new DateFormatWrapper( PATTERNS[0], timeZone, Locale.ENGLISH );

        return formatters[0].format( date );
    }


    /**
     * Parses a date represented by a String into a Date object, trying each pattern in turn
     *
     * @param source the String containing the date.
     *
     * @return the Date object
     */
    public Date parse( String source )
        throws ParseException
    {
        ParseException pe = null;

        for ( int ii=0; ii < formatters.length; ii++ )
        {
            if ( formatters[ii] == null )
                formatters[ii] = new DateFormatWrapper( PATTERNS[ii], timeZone, Locale.ENGLISH );
            try
            {
                return formatters[ii].parse( source );
            }
            catch ( ParseException e )
            {
                // Only the first pattern's error is kept, so a total failure is reported against
                // the primary format.
                if ( ii == 0 )
                    pe = e;
            }
        }

        // Reached only when every pattern fails; pe is then set because the first pattern is
        // always tried.
        throw pe;
    }

}
