package app.util;

/**
 * Reads and edits the query parameters of a URL held as text. Names match exactly, values are
 * taken and stored as given (no encoding or decoding), and a "#fragment" stays at the end.
 */
public class UrlQuery {

    /**
     * The value of the first parameter with this name, "" for a name without "=", or null when
     * the URL has no such parameter.
     */
    public static String getQueryParam(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        String query = queryOf(url);
        if (query == null) {
            return null;
        }
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            String key = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : pairs[i].substring(eq + 1);
            }
        }
        return null;
    }

    /**
     * As getQueryParam, with "" instead of null.
     */
    public static String getQueryParamOrEmpty(String url, String name) {
        String value = getQueryParam(url, name);
        return value == null ? "" : value;
    }

    /**
     * Removes every parameter with this name. A query left empty loses its "?".
     */
    public static String removeQueryParam(String url, String name) {
        if (url == null || name == null) {
            return url;
        }
        String query = queryOf(url);
        if (query == null) {
            return url;
        }
        StringBuffer kept = new StringBuffer();
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            String key = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
            if (!key.equals(name) && pairs[i].length() > 0) {
                if (kept.length() > 0) {
                    kept.append('&');
                }
                kept.append(pairs[i]);
            }
        }
        String result = baseOf(url);
        if (kept.length() > 0) {
            result = result + "?" + kept;
        }
        return result + fragmentOf(url);
    }

    /**
     * Appends name=value to the query, after any parameters already there, so
     * addQueryParam("a?x=1", "page", "2") gives "a?x=1&amp;page=2".
     */
    public static String addQueryParam(String url, String name, String value) {
        if (url == null) {
            return null;
        }
        String query = queryOf(url);
        String pair = name + "=" + value;
        String result;
        if (query == null || query.length() == 0) {
            result = baseOf(url) + "?" + pair;
        } else {
            result = baseOf(url) + "?" + query + "&" + pair;
        }
        return result + fragmentOf(url);
    }

    /**
     * Replaces the parameter: any existing ones with this name are removed and name=value is
     * added.
     */
    public static String setParameter(String url, String name, String value) {
        return addQueryParam(removeQueryParam(url, name), name, value);
    }

    /**
     * The URL without its query and fragment.
     */
    public static String getBaseUrl(String url) {
        if (url == null) {
            return null;
        }
        return baseOf(url);
    }

    /**
     * Trims the text and drops a dangling "?" or "&amp;" at its end. Null gives null.
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String result = url.trim();
        while (result.endsWith("?") || result.endsWith("&")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    private static int fragmentIndex(String url) {
        int hash = url.indexOf('#');
        return hash < 0 ? url.length() : hash;
    }

    private static String fragmentOf(String url) {
        return url.substring(fragmentIndex(url));
    }

    private static String baseOf(String url) {
        String head = url.substring(0, fragmentIndex(url));
        int q = head.indexOf('?');
        return q < 0 ? head : head.substring(0, q);
    }

    /** The text between "?" and the fragment, or null without "?". */
    private static String queryOf(String url) {
        String head = url.substring(0, fragmentIndex(url));
        int q = head.indexOf('?');
        return q < 0 ? null : head.substring(q + 1);
    }
}
