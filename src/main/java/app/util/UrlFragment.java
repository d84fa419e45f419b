package app.util;

import java.net.URL;
import java.util.Hashtable;

/**
 * Reads the parameters carried in the fragment of a document address, such as
 * "doc.eml#attach=2.1&amp;pageNumber=3". The fragment is the text after the first "#", split at
 * "&amp;" into name=value pairs; values are taken as given.
 */
public class UrlFragment {

    /**
     * Name to value for every pair of the fragment; a name without "=" maps to "". The source is
     * a String or a URL; anything else, or a source without "#", gives an empty table. For a name
     * given twice the first value is kept.
     */
    public static Hashtable parseFragment(Object source) {
        Hashtable params = new Hashtable();
        String fragment = fragmentOf(source);
        if (fragment == null) {
            return params;
        }
        String[] pairs = fragment.split("&");
        for (int i = 0; i < pairs.length; i++) {
            if (pairs[i].length() == 0) {
                continue;
            }
            int eq = pairs[i].indexOf('=');
            String name = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
            String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
            if (name.length() > 0 && !params.containsKey(name)) {
                params.put(name, value);
            }
        }
        return params;
    }

    /**
     * The value of the named fragment parameter, or null.
     */
    public static String getFragmentParam(Object source, String name) {
        if (name == null) {
            return null;
        }
        return (String) parseFragment(source).get(name);
    }

    /**
     * The value of the named fragment parameter, or defaultValue when it is missing.
     */
    public static String getFragmentParamOrDefault(String source, String name, String defaultValue) {
        String value = getFragmentParam(source, name);
        return value == null ? defaultValue : value;
    }

    /**
     * The address without its fragment. Null gives null.
     */
    public static String stripFragment(String url) {
        if (url == null) {
            return null;
        }
        int hash = url.indexOf('#');
        return hash < 0 ? url : url.substring(0, hash);
    }

    private static String fragmentOf(Object source) {
        String text = null;
        if (source instanceof String) {
            text = (String) source;
        } else if (source instanceof URL) {
            text = ((URL) source).toExternalForm();
        }
        if (text == null) {
            return null;
        }
        int hash = text.indexOf('#');
        return hash < 0 ? null : text.substring(hash + 1);
    }
}
