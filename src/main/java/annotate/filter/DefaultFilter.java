/*
 * Filter driven by flags rather than by a host. It excludes section type 3, can apply a text
 * search, and checks the type code against one of two fixed tables chosen by the editable flag.
 * getFilterRank returns 0, -1 or 1, while accepts also applies includeAll,
 * GeneralUtil.initColorNames and the protected check.
 */
package annotate.filter;

import annotate.api.Annotation;
import annotate.api.AnnotationFilter;
import app.util.GeneralUtil;

public class DefaultFilter implements AnnotationFilter {
    private static final int[] DEFAULT_TYPES = {
            1, 2, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14
    };
    /**
     * With editable true only type 11 is listed. For example, type 12 passes with the default
     * table but fails with this one.
     */
    private static final int[] EDITABLE_TYPES = {
            11
    };

    private boolean strict = false;
    private boolean searchText = false;
    private String searchTerm;
    private boolean caseSensitive;
    private boolean includeAll = false;
    private boolean editable = false;
    private boolean strictTypes = false;

    public DefaultFilter(boolean editable, boolean strictTypes) {
        this.editable = editable;
        this.strictTypes = strictTypes;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /**
     * term and caseSensitive go straight to Annotation.matchesText in both getFilterRank and
     * accepts.
     */
    public void setTextFilter(boolean enabled, String term, boolean caseSensitive) {
        searchText = enabled;
        searchTerm = term;
        this.caseSensitive = caseSensitive;
    }

    @Override
    public int getFilterRank(Annotation a) {
        if (a.getSectionType() == 3) {
            return 0;
        }

        // An external annotation counts as ignored, so it skips the text match below.
        boolean ignored = a.isExternal();

        if (searchText) {
            int state = a.getState();

            if (state == 2) {
                return 0;
            }

            if (!ignored) {
                boolean matches = a.matchesText(searchTerm, caseSensitive);

                if (!matches) {
                    return -1;
                }
            }
        }

        boolean b = true;

        if (!ignored) {
            if (!b) {
                return -1;
            }
        }

        // Example: strictTypes false, editable false, and an external annotation of type 5.
        // ignored is true, 5 is in DEFAULT_TYPES, so the rank is 1.
        boolean accepts = matchesType(a.getAnnotationType(), ignored, strictTypes, editable);

        return accepts ? 1 : 0;
    }

    @Override
    public boolean accepts(Annotation a) {
        if (a.getSectionType() == 3) {
            return false;
        }

        boolean ignored = a.isExternal();

        // annotations that fail the text filter are treated like external ones
        if (searchText && !a.matchesText(searchTerm, caseSensitive)) {
            ignored = true;
        }

        boolean accepts = matchesType(a.getAnnotationType(), ignored, strictTypes, editable);

        // Even after passing the type check, an annotation that is not ignored also needs
        // includeAll or GeneralUtil.initColorNames to be true. Because of the || order,
        // initColorNames runs only when ignored and includeAll are both false.
        accepts = accepts && (ignored || includeAll || GeneralUtil.initColorNames());

        // A protected annotation is dropped unless setStrict(true) was called.
        if (accepts && a.isProtected() && !strict) {
            accepts = false;
        }

        return accepts;
    }

    /**
     * flag reaches isTypeListed as its editable argument. With strictTypes true, the ignored and
     * initColorNames conditions are skipped and only the type table decides.
     */
    public static final boolean matchesType(int type, boolean ignored, boolean strictTypes, boolean flag) {
        boolean accepts = strictTypes;
        if (!accepts) {
            accepts = ignored || GeneralUtil.initColorNames();
        }
        if (accepts) {
            accepts = isTypeListed(type, flag);
        }
        return accepts;
    }

    public static boolean isTypeListed(int type, boolean editable) {
        boolean found = false;
        int[] types = editable ? EDITABLE_TYPES : DEFAULT_TYPES;

        // Linear scan that stops at the first equal entry. Both tables are short.
        for (int i = 0; i < types.length; i++) {
            if (type == types[i]) {
                found = true;
                break;
            }
        }

        return found;
    }

    @Override
    public int getFilterMode(Annotation a) {
        return a.getSectionType() != 3 ? 1 : 0;
    }
}
