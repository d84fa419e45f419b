/*
 * Maps lower-cased filter names to BaseFilter and its subclasses, and maps filters back to names.
 * create returns null for a null or unknown name. Both "editable" and "all" give a plain
 * BaseFilter, so nameOf on either result returns "editable".
 */
package annotate.filter;

import java.util.Arrays;
import java.util.Locale;

import app.annotate.AnnotationHost;
import annotate.api.AnnotationFilter;

public class FilterFactory {
    private static String[] FILTER_NAMES = {"burnable", "redacttypes", "burn", "editable", "all"};

    public static final AnnotationFilter create(AnnotationHost document, String name) {
        AnnotationFilter filter = null;

        if (name != null) {
            // Lower-casing with Locale.ENGLISH keeps the match independent of the default locale,
            // so "BURN" still yields a BurnFilter.
            name = name.toLowerCase(Locale.ENGLISH);
        }
        if ("burnable".equals(name)) {
            filter = new BurnableFilter(document);
        } else if ("redacttypes".equals(name)) {
            filter = new RedactTypesFilter(document);
        } else if ("editable".equals(name) || "all".equals(name)) {
            filter = new BaseFilter(document);
        } else if ("burn".equals(name)) {
            filter = new BurnFilter(document);
        }

        return filter;
    }

    /**
     * Returns null for filters outside the BaseFilter family, such as DefaultFilter,
     * AcceptAllFilter and UnmarkedFilter.
     */
    public static String nameOf(AnnotationFilter filter) {
        if (filter != null) {
            // Subclasses are tested before BaseFilter because each of them is also a BaseFilter.
            // Testing BaseFilter first would name every one of them "editable".
            if (filter instanceof BurnableFilter) {
                return "burnable";
            } else if (filter instanceof RedactTypesFilter) {
                return "redacttypes";
            } else if (filter instanceof BurnFilter) {
                return "burn";
            } else if (filter instanceof BaseFilter) {
                return "editable";
            }
        }
        return null;
    }

    public static boolean isKnownName(String name) {
        boolean found = false;

        // Unlike create, this check is case-sensitive: "Burn" is not known here even though create
        // accepts it.
        if (Arrays.asList(FILTER_NAMES).contains(name)) {
            found = true;
        }

        return found;
    }
}
