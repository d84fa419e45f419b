package app.util;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL text helpers: form encoding of single values and resolving of relative addresses.
 */
public class UrlCodec {

    /**
     * Form-encodes the text in UTF-8 (a space becomes "+"). Null gives null.
     */
    public static String urlEncode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Decodes form-encoded UTF-8 text ("+" becomes a space). Null gives null, and text with a
     * broken escape is returned as it is.
     */
    public static String urlDecode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * Same as resolveUrl, giving null for text that does not resolve.
     */
    public static String resolveUrlDefault(URL base, String value) {
        return resolveUrl(base, value, true);
    }

    /**
     * Resolves value against base and returns the external form, so "save" under the code base
     * "http://h/app/" gives "http://h/app/save". An absolute value is kept; without a base only an
     * absolute value resolves. Null or empty text, or text that forms no URL, gives null when
     * nullIfInvalid is set and is returned as given otherwise.
     */
    public static String resolveUrl(URL base, String value, boolean nullIfInvalid) {
        if (value == null || value.trim().length() == 0) {
            return nullIfInvalid ? null : value;
        }
        try {
            return new URL(base, value.trim()).toExternalForm();
        } catch (MalformedURLException e) {
            return nullIfInvalid ? null : value;
        }
    }
}
