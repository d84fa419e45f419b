package app.util;

import java.util.Arrays;
import java.util.Collections;

/**
 * HtmlEscaper.
 */
public class HtmlEscaper
{
    /**
     * Parallel arrays: index j of one pairs with index j of the other. "&" comes first so that
     * escaping does not re-escape the ampersands of entities produced for later characters ("<"
     * would otherwise end up as "&amp;lt;").
     */
    private static final String[] rawChars = {"&","<",">","\""};
    private static final String[] entities = {"&amp;", "&lt;", "&gt;", "&quot;"};

    /**
     * Unescape all HTML entities in the string S with their normal text equivalent.
     *
     * @param s the string to operate on
     * @return the string with all HTML entities replaced with their normal text equivalent
     */
    public static final String unescapeHtml( String s )
    {
        // Decode in reverse order so that "&amp;" is handled last and its output is not decoded again.
        String[] from = entities.clone();
        String[] to = rawChars.clone();
        Collections.reverse(Arrays.asList(from));
        Collections.reverse(Arrays.asList(to));
        return replaceTokens(s, from, to);
    }


    /**
     * Escape all HTML characters in the string S with their HTML entities equivalent.
     *
     * @param s the string to operate on
     * @return the string with all HTML characters replaced with their HTML entities equivalent
     */
    public static final String escapeHtml( String s )
    {
        return replaceTokens(s, rawChars, entities);
    }


    /**
     * Replaces all instances of each token with the matching replacement in s
     *
     * @param s the string
     * @param tokens the tokens to replace
     * @param replace the strings with which to replace the tokens
     */
    private static final String replaceTokens( String s, String[] tokens, String[] replace )
    {
        int tokenPos; // position of token (prior to string replacement)
        String front; // first part of string up to replaced token
        String back;  // last part of string after replaced token

        // A null input is returned as null.
        if ( s != null )
        {
            // For each token, replace it throughout s
            for ( int j=0 ; j < tokens.length; j++ )
            {
                String token = tokens[ j ];
                String replacement = replace[ j ];  // Replacement string

                int i = 0; // cursor position in s

                // while another token is found in s
                while ( ( tokenPos = s.indexOf( token, i ) ) > -1 )
                {
                    front = s.substring( 0, tokenPos );                           // sub string up to before token
                    back = s.substring( tokenPos+token.length(), s.length( ) );   // sub string from after to end of s

                    s = front + replacement + back;       // join up parts with the replacement instead of the token
                    // Resuming after the replacement keeps a replacement that contains its own
                    // token, such as "&" to "&amp;", from being matched again and looping forever.
                    i = tokenPos + replacement.length( ); // move cursor past the inserted replacement
                }
            }
        }

        return s;
    }

}
