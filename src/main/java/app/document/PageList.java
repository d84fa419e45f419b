/*
 * Holds an array of page entries, each a string value with an optional properties object, plus an
 * optional names array and a current index. select moves the current index only onto a non-empty
 * value, and getCurrentName, getSelectedValue and the metadata readers all read at that index.
 * setEntry and dispose clear the entries they drop, which also empties their properties objects.
 */
package app.document;

import java.util.Enumeration;

import app.util.GeneralUtil;
import app.util.OrderedProperties;

/**
 * Stores page values with optional names and per-page metadata
 */
public class PageList {
    private String[] names = null;
    private PageEntry[] entries;
    private int current = 0;

    public PageList(String[] entries, String[] names) {
        this.entries = new PageEntry[entries.length];
        for (int i = 0; i < entries.length; i++) {
            this.entries[i] = new PageEntry(entries[i]);
        }
        this.names = names;
    }

    /**
     * A size of 0 or less leaves entries or names null; otherwise the slots start null until
     * setEntry fills them.
     */
    public PageList(int size, int nameCount) {

        if (size > 0)
            entries = new PageEntry[size];

        if (nameCount > 0)
            names = new String[nameCount];
    }

    /**
     * Returns null rather than an empty array when there are no entries.
     */
    public String[] getValues() {
        String[] temp = null;

        if (entries != null && entries.length > 0) {
            temp = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                temp[i] = entries[i].value;
            }
        }

        return temp;
    }

    public boolean hasEntries() {
        return entries != null && entries.length > 0;
    }

    /**
     * Out-of-range indexes are ignored, and the old entry is cleared first, which empties its
     * metadata.
     */
    public void setEntry(int i, String e1) {
        if (entries != null && i >= 0 && entries.length > i) {
            if (entries[i] != null) {
                entries[i].clear();
            }

            entries[i] = new PageEntry(e1);
        }
    }

    public String getCurrentName() {
        // current starts at 0, so this is the first name until select changes it; it returns null
        // when names is null or too short.
        if (names != null && current >= 0 && current < names.length)
            return names[current];
        else
            return null;
    }

    public int getCurrentIndex() {
        return current;
    }

    public int size() {
        if (entries != null)
            return entries.length;
        else
            return 0;
    }

    public String[] getNames() {
        return names;
    }

    /**
     * The current document's own parameters (read by jiApplet.loadDocumentParameters), or null.
     */
    private OrderedProperties getCurrentMetadata() {
        if (entries != null && current >= 0 && current < entries.length && entries[current] != null)
            return entries[current].metadata;
        return null;
    }

    /**
     * Whether the current document's parameters bring page colours of their own, so that those
     * left by the previous document are cleared when it opens.
     */
    public boolean shouldClearPageColors() {
        OrderedProperties info = getCurrentMetadata();
        return info != null && info.hasKey("pagecolor");
    }

    /**
     * The horizontal scroll position the current document opens at, from its xScroll parameter;
     * -1 when it has none.
     */
    public int getScrollX() {
        OrderedProperties info = getCurrentMetadata();
        return info == null ? -1 : info.getInt("xScroll", -1);
    }

    /**
     * The vertical scroll position the current document opens at, from its yScroll parameter;
     * -1 when it has none.
     */
    public int getScrollY() {
        OrderedProperties info = getCurrentMetadata();
        return info == null ? -1 : info.getInt("yScroll", -1);
    }

    /**
     * Leaves current unchanged and returns false for an out-of-range index or for a null or empty
     * value as judged by GeneralUtil.isEmpty.
     */
    public boolean select(int index) {

        boolean selected = false;

        if (entries != null && index >= 0 && index < entries.length) {
            if (entries[index] != null && !GeneralUtil.isEmpty(entries[index].value)) {
                current = index;
                selected = true;
            }
        }

        return selected;
    }

    public String getSelectedValue() {
        if (current >= 0)
            return getValue(current);
        else
            return null;
    }

    public String getValue(int i) {
        if (entries == null)
            return null;

        if (i >= 0 && i < entries.length) {
            if (entries[i] != null)
                return entries[i].value;
            else
                return null;
        } else
            return null;
    }

    /**
     * list missing values
     */
    public String listMissing() {
        // Lists the indexes whose entry is null or empty, comma separated, or returns null when
        // there are none. When index 0 is missing it stops there: values {"", "b", ""} give "0",
        // while {"a", "", null} give "1, 2".
        StringBuffer b = new StringBuffer();
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] == null || GeneralUtil.isEmpty(entries[i].value)) {
                    if (b.length() > 0)
                        b.append(", ");

                    b.append(i);

                    if (i == 0)
                        break;
                }
            }
        }
        return b.length() == 0 ? null : b.toString();
    }

    public void setMetadata(int i, OrderedProperties props) {
        // Unlike the getters, out-of-range indexes throw ArrayIndexOutOfBoundsException here and
        // in getMetadata.
        if (i >= 0 && i < size()) {

            entries[i].metadata = props;

        } else {

            throw new ArrayIndexOutOfBoundsException(i);

        }
    }

    public OrderedProperties getMetadata(int i) {
        if (i >= 0 && i < size()) {

            return entries[i].metadata;

        } else {

            throw new ArrayIndexOutOfBoundsException(i);

        }
    }

    public void dispose() {
        names = null;

        // Each entry is cleared before its slot is nulled, and any exception is ignored so the
        // array is still dropped.
        if (entries != null) {
            try {
                for (int i = 0; i < entries.length; i++) {
                    if (entries[i] != null)
                        entries[i].clear();

                    entries[i] = null;

                }
            } catch (Exception e) {
            }

            entries = null;
        }
    }

    private class PageEntry {
        String value;
        OrderedProperties metadata;

        PageEntry(String value) {
            this.value = value;
            this.metadata = null;
        }

        /**
         * Removes every key from the properties object before dropping the reference, so any other
         * holder of the same object also sees it empty.
         */
        private void clear() {
            value = null;

            if (metadata != null) {
                Enumeration keys = metadata.keys();

                while (keys.hasMoreElements()) {
                    metadata.remove(keys.nextElement());
                }


                metadata = null;
            }
        }
    }
}
