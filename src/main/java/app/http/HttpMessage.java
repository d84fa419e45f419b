package app.http;

import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

/**
 *
 * Access to the headers and status of an HTTP message.
 *
 */

public interface HttpMessage {

    /**
     * Adds each two-element name and value pair as a parameter after the header value.
     */
    public void setHeaderWithParams(String header, String value, String[][] params);

    public void setIntHeader( String name, int value );

    public void setHeader( String name, String value );

    public void addIntHeader( String name, int value );

    public void addHeader( String name, String value );

    public void setDateHeader( String name, Date value );

    public void addDateHeader( String name, Date value );

    public Locale getLocale();

    public String getHeader( String name );

    /**
     * Returns all values of the specific header, joined as
     * a single comma-separated string.
     */
    public String getHeaderValues( String name );

    public String getContentType();

    public boolean containsHeader( String name );

    public Enumeration getHeaderNames();

    public Enumeration getHeaders( String name );

    /**
     * Gets the value of a header, as an Integer.
     */
    public int getIntHeader( String name );

    /**
     * Gets the HTTP date of a header, in milliseconds; -1 when the header is absent.
     */
    public long getDateHeader( String name );

    /**
     * Positional access to the headers, in the order they are stored.
     */
    public String getHeaderName( int idx );
    
    public String getHeaderValue( int idx );
    
    public Map getHeaderMap();

    public void clearHeaders();

    /**
     * Copies these headers onto the connection as request properties.
     */
    public void applyTo( URLConnection conn );

    /**
     * Status checks draw on the status line and the server error headers.
     */
    public boolean isOk();

    public boolean isError();
    
    public String getStatusText();
    
    public String getErrorMessage();

    public String getStatusLine();

    /**
     * Error details as reported by the server; null when none were sent.
     */
    public String getErrorCode();
    
    /**
     * Attempts to find the given header parameter, and retrieve its
     * value.  Returns null if the parameter wasn't found.
     * <p>
     * Handles quoted and unquoted values, as well as values of the form
     * <pre>
     * param*=charset'language'encoded-value
     * </pre>
     */
    public String getParameter( String header, String param );

}
