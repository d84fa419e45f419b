package app.http;

import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import app.util.CaseInsensitiveMap;
import app.util.DateFormatFactory;
import app.util.IteratorEnumeration;
import app.util.LocaleList;
import app.util.ViewoneDateFormat;

/**
 *
 * Contains the HTTP headers from a response
 * received from the server.
 *
 */

public class HttpResponse implements HttpMessage {

    /**
     * One formatter is shared by every instance through parseDate and formatDate.
     */
    private static ViewoneDateFormat DATE_FORMAT = DateFormatFactory.createDateFormat();

    private CaseInsensitiveMap headers;

    private boolean frozen;
    private boolean parsed;
    private String protocol;
    private int statusCode;
    private String statusText;

    private String errorCode;
    private String errorMessage;

    private boolean serverError;

    /**
     * Copies the headers of the given connection, if any.
     */
    public HttpResponse( URLConnection conn ) {
        headers = new CaseInsensitiveMap();
        headers.configure( true, false );

        this.frozen       = false;
        // True here means the status line has not been parsed yet. parseStatusLine clears it, so
        // parsing runs at most once.
        this.parsed       = true;
        // -1 marks an unknown status code, which isOk still accepts.
        this.statusCode   = -1;
        this.statusText   = null;
        this.protocol     = null;
        this.serverError  = false;

        if (conn != null) {
            String value = null;
            String key = null;
            int idx = 0;
            while (true) {
                // Reads fields by position until there is no value. The first field of a
                // URLConnection has a null key and holds the status line, so it is stored under
                // the empty key, e.g. "" mapped to HTTP/1.1 200 OK.
                value = conn.getHeaderField( idx );
                if (value == null) break;

                key = conn.getHeaderFieldKey( idx++ );
                if (key == null) key = "";  // first
                this.headers.add( key, value );
            } // whend
        } // fi
    } // constructor (httpmessage)

    public HttpResponse() {
        this( (URLConnection) null );
    }

    private static final ViewoneDateFormat dateFormat() {
        return DATE_FORMAT;
    }

    /**
     * Parses an HTTP date string.
     */
    public static final Date parseDate( String in )
    throws ParseException {
        return dateFormat().parse( in );
    }

    /**
     * Formats a date as an HTTP date string.
     */
    public static final String formatDate( Date in ) {
        return dateFormat().format( in );
    }

    public void setDateHeader( String name, Date value ) {
        this.addHeader( name, HttpResponse.formatDate(value) );
    }

    public void addDateHeader( String name, Date value ) {
        this.setHeader( name, HttpResponse.formatDate(value) );
    }

    public void setIntHeader( String name, int value ) {
        this.setHeader( name, Integer.toString(value) );
    }

    /**
     * Puts the value for the given header, replacing any existing values.
     */
    public void setHeader( String name, String value ) {
        this.putHeader( name, value, false );
    }

    /**
     * Sets a header value, where param=value pairs are appended.
     */
    public void setHeaderWithParams( String name, String value, String[][] params ) {
        StringBuffer buf = new StringBuffer();
        buf.append( value );

        if (params != null) {
            String[] pair = null;
            for (int i = 0; i < params.length; i++) {
                pair = params[i];
                // Pairs that do not have exactly two entries, or that hold a null, are skipped.
                // Example: attachment with {filename, a.txt} gives attachment; filename="a.txt".
                if (pair.length != 2) continue;
                if (pair[0] == null || pair[1] == null) continue;

                buf.append( "; " ).append( pair[0] ).append( "=" )
                   .append( "\"" ).append( pair[1] ).append( "\"" );
            } // for i
        } // fi

        this.setHeader( name, buf.toString() );
    }

    public void addIntHeader( String name, int value ) {
        this.addHeader( name, Integer.toString(value) );
    }

    /**
     * Stores the given header value, along with any existing values for
     * the given name as a comma-separated list.
     * @param name the header name.
     * @param value the header value.
     */
    public void addHeader( String name, String value ) {
        this.putHeader( name, value, true );
    }

    private void putHeader( String name, String value, boolean append ) {
        // Writes are dropped silently while frozen.
        if (this.frozen) return;

        headers.addValue( name, value, append );
    }

    /**
     * Retrieves the locale from the X-Client-Language header.  If
     * that header is not present, then Accept-Language is used.
     */
    public Locale getLocale() {
        // X-Client-Language takes precedence over Accept-Language. With neither, LocaleList's
        // default, English, applies.
        LocaleList llist = this.parseLocale();
        return (llist != null ? llist : new LocaleList( null )).getPrimary();
    }

    public String getHeader( String name ) {
        return headers.getString(name);
    }

    public String getHeaderValues( String name ) {
        return headers.joinValues( name, "," );
    }

    public String getContentType() {
        return this.getHeader( "Content-Type".toLowerCase() );
    }

    private LocaleList parseLocale() {
        LocaleList llist = null;
        String value = this.getHeaderValues( "X-Client-Language" );
        if (value == null) value = this.getHeaderValues( "Accept-Language" );

        if (value != null) {
            llist = new LocaleList( value );
        } // fi

        return llist;
    } // parseLocale

    public boolean containsHeader( String name ) {
        return headers.containsKey( name );
    }

    public String getParameter( String header, String param ) {
        String out = null;

        String value = this.getHeaderValues( header );
        if (value != null) {
            boolean uri = false;
            int len  = value.length();
            // see if the key is followed by '*', e.g.
            // filename*=ISO-8859-1'en'Foo%20A5.htm
            int idx = value.indexOf( param + "*" );
            // The starred form is tried first, and only it is read as charset'language'encoded.
            if( idx == -1 ) {
                idx = value.indexOf( param );
            }
            else uri = true;

            if (idx != -1) {
                int vstart = value.indexOf( '=', idx );
                if( uri && vstart != -1 && len > vstart + 1 ) {
                    String charset = null;
                    String encoded  = null;
                    String language = null;
                    // Example: UTF-8'en'a%20b.txt splits into UTF-8, en and a%20b.txt and decodes
                    // to a b.txt. Empty tokens are skipped, so UTF-8''a%20b.txt yields two tokens,
                    // and the second one is the value.
                    StringTokenizer lTok = new StringTokenizer( value.substring( vstart+1 ), "' " );
                    if( lTok.hasMoreTokens() ) {
	                    charset = lTok.nextToken();
                    }

                    if( lTok.hasMoreTokens() ) {
	                    language = lTok.nextToken();
                    }

                    if( lTok.hasMoreElements() ) {
	                    encoded = lTok.nextToken();
                    }
                    else {
	                    encoded = language;
	                    language = null;
                    }

                    try {
	                    out = URLDecoder.decode( encoded, charset );
                    }
                    catch( UnsupportedEncodingException uee ) {
	                    out = encoded;
                    }
                }
                else if (vstart != -1 && len > vstart + 1) {
                    // Example: filename="a b.txt" gives a b.txt, keeping the space.
                    if (value.charAt( vstart+1 ) == '"') {
                        // Quoted handler
                        int vend = value.indexOf( '"', vstart+2 );

                        if (vend < len)
                            out = value.substring( vstart+2, vend );
                    } // fi

                    else {
                        // Look for a delimiter that follows the value
                        int vend = value.indexOf( ',', vstart+1 );

                        // Trim if comma found
                        if (vend != -1) value = value.substring( 0, vend );

                        // A semicolon ends the value too, so a;filename=a.txt;size=10 gives a.txt
                        vend = value.indexOf( ';', vstart+1 );
                        if (vend != -1) value = value.substring( 0, vend );

                        // Look for a following parameter
                        int vnext = value.indexOf( '=', vstart+1 );

                        // Trim if equals found
                        if (vnext != -1) {
                            // Cuts before the next name=value pair, so filename=a.txt size=10
                            // becomes filename=a.txt and then a.txt.
                            String trim = value.substring(0, vnext);
                            value = trim.substring( 0, trim.lastIndexOf(' ') );
                        }

                        // A comma also ends the value, so a=1, b=2 gives 1 for a.
                        out = value.substring(vstart+1).trim();
                    }
                } // fi
            } // fi
        } // fi

        return out;
    } // getParameter

    public Enumeration getHeaderNames() {
        return new IteratorEnumeration( headers.keySet() );
    }

    /**
     * The caller should support NULL returns from this method.
     */
    public Enumeration getHeaders( String name ) {
        return headers.getEnumeration( name );
    }

    public int getIntHeader( String name ) {
        return headers.getInt( name );
    }

    public long getDateHeader( String name ) {
        String value = this.getHeader( name );
        try {
            return (value != null) ? HttpResponse.parseDate( value ).getTime() : -1;
        }
        catch (ParseException pe) {
            throw new IllegalArgumentException( "Invalid date for " + name + ": " + value );
        }
    }

    /**
     * getHeaderName returns the value stored at idx and getHeaderValue returns the key.
     * parseStatusLine relies on this pairing to read the status line at index 0.
     */
    public String getHeaderName( int idx ) {
        return headers.getValueAt( idx );
    }

    public String getHeaderValue( int idx ) {
        return headers.getKeyAt( idx );
    }

    public Map getHeaderMap() {
        // The live map is returned, so changes made through it skip the frozen check.
        return this.headers;
    }

    public void clearHeaders() {
        headers.clear();
    }

    public void applyTo( URLConnection conn ) {
        // Each header is sent once, with its values joined by commas.
        for (String header : (Set<String>) headers.keySet()) {
            conn.setRequestProperty( header, headers.joinValues(header, ",") );
        } // for header
    } // applyTo

    public boolean isError() {
        this.parseStatusLine();
        return statusCode >= 400;
    }

    /**
     * Returns true if the status code is 200 or unknown and the server
     * reported no error.
     */
    public boolean isOk() {
        this.parseStatusLine();

        return (this.statusCode == 200 || statusCode == -1) && !this.serverError;
    }

    public String getStatusText() {
        this.parseStatusLine();
        return statusText;
    }

    /**
     * Returns full status code + status text,
     * e.g. for status code 200 the status line would be
     * "200 OK".
     */
    public String getStatusLine() {
        this.parseStatusLine();
        return statusCode + " " + statusText;
    }

    private void parseStatusLine() {
        if (!this.parsed) return;

        String value0 = this.getHeaderValue(0);
        // A non-blank key at index 0 means there is no status line. Parsing stops here, so the
        // X-Server-Error headers are not read either.
        if( (value0 != null && value0.trim().length() != 0)) {
            // No status line at index 0
            this.parsed = false;
            return;
        }

        String statusLine = this.getHeaderName(0);
        String token0 = null;
        String token1 = null;
        String status = null;
        int idx0 = 0;
        int idx1 = -1;

        // Splits on the first two spaces, so HTTP/1.1 200 OK gives protocol HTTP/1.1, code 200 and
        // text OK. If the second token is not a number, the first one is tried as the code.
        if (statusLine != null) {
            idx1 = statusLine.indexOf( ' ' );
            if (idx1 != -1) {
                token0 = statusLine.substring(idx0, idx1);
                idx0 = idx1 + 1;
            }

            if (idx0 < statusLine.length()) {
                idx1 = statusLine.indexOf( ' ', idx0 );
                if (idx1 != -1) {
                    token1 = statusLine.substring(idx0, idx1);
                    idx0 = idx1 + 1;
                }
                else {
                    // No reason phrase, as in HTTP/1.1 200: the code runs to the end of the line.
                    token1 = statusLine.substring(idx0);
                    idx0 = statusLine.length();
                }
            } // fi

            if (idx0 < statusLine.length())
                status = statusLine.substring( idx0 );

            // Parse the tokens found above

            // Flag if the parse fails - we'll traverse the tokens
            boolean parseFailed = false;

            // Parse the first set of tokens
            try {
                this.protocol   = token0;
                statusCode = Integer.parseInt( token1.trim() );
                this.statusText = status;
            }
            catch (NumberFormatException noints) {
                try {
                    statusCode = Integer.parseInt( token0 );
                    this.protocol   = token1;
                    this.statusText = status;
                } catch( NumberFormatException badparse ) {
                    parseFailed = true;
                }
            }

            // Remember whether a status code was found
            boolean parsed0 = (statusCode != -1);

            // Continue parsing
            if (this.protocol.toLowerCase( Locale.ENGLISH ).indexOf("http") == -1) parseFailed = true;

            // Traverse tokens if the first parse failed
            if (parseFailed) {
                StringTokenizer st = new StringTokenizer( statusLine, " " );
                String[] tokens = new String[st.countTokens()];

                // Process all the tokens
                int idx = 0;
                while (st.hasMoreTokens())
                    tokens[idx++] = st.nextToken();

                // Traverse tokens for a number
                if (!parsed0) {
                    for (int i = 0; i < tokens.length; i++) {
                        try {
                            statusCode = Integer.parseInt(tokens[i]);
                            break;
                        }
                        catch( NumberFormatException nfe ) {
                        }
                    }
                }

                // Traverse tokens for a protocol
                for (int i = 0; i < tokens.length; i++) {
                    this.protocol = tokens[i];
                    if (this.protocol.toLowerCase( Locale.ENGLISH ).indexOf("http") != -1)
                        break;
                }

                // Set the status text based on the whole string
                this.statusText = statusLine;
            } // fi
        } // fi

        // X-Server-Error replaces the status text and makes isOk false.
        String serverError = this.getHeaderValues( "X-Server-Error" );
        if (serverError != null) {
            this.serverError = true;
            this.statusText = serverError;
        }

        String serverErrorCode = this.getHeader( "X-Server-Error-Code" );
        if (serverErrorCode != null) {
            this.serverError = true;
            idx0 = 0;
            // Splits at the first space, so E42 Not found gives code E42 and message Not found.
            // With no space, the whole value becomes the message and the code stays null.
            idx1 = serverErrorCode.indexOf( ' ' );
            if (idx1 != -1) {
                this.errorCode = serverErrorCode.substring(0, idx1);
                idx0 = idx1 + 1;
            }

            if (idx0 < serverErrorCode.length())
                this.errorMessage = serverErrorCode.substring( idx0 );
        }

        // Marks parsing done, so later calls return at once.
        this.parsed = false;
    } // parseStatusLine

    /**
     * Returns a description of all headers,
     * for debugging.
     */
    @Override
    public String toString() {
        return headers.toString();
    }

    /**
     * Returns the error code as sent back by the server. If the response
     * was not an error, then this will return null.
     */
    public String getErrorCode() {
        return this.errorCode;
    }

    /**
     * Returns the error message as sent back by the server. If the
     * response was not an error, then this will return null.
     */
    public String getErrorMessage() {
        return this.errorMessage;
    }

 } // class HttpResponse
