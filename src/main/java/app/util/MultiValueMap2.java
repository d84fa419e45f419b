package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This helper class supports multivalent parameters. The interface allows for the
 * same parameter to return a @c String, @c String[], @c List, and @c Iterator.
 * 
 * Most callers can use the simplistic @c getString() or @c getInt() methods.
 * For a variable number of values the list methods can be used; an empty element
 * of a list is returned as an empty string rather than skipped.
 */
public class MultiValueMap2 extends HashMap {
    private static final long serialVersionUID = -369843450429625617L;
    // boolean to throw when a requested value is missing
    boolean strict;
    // boolean to support first occurrence value out of request
    boolean firstOnly;
    // boolean to support case sensitive name = Name differences
    boolean caseSensitive;

    /**
     * Constructs a MultiValueMap whose contents are copied from the given map, with
     * optional strict and case-sensitive options. Entries in the copied map with a 
     * String value are copied, as are entries with a String[] value. Other types of
     * values are ignored.
     * 
     * @param  map the map from which to copy entries; may be <code>null</code>
     * @param  strict if <code>true</code>, attempts to get non-existent values
     *                 throw an exception (defaults to <code>false</code>)
     * @param  firstOnly if <code>true</code>, only gets first value in list (default: true)
     * @param  caseSensitive set to true to make the keys in this map case-sensitive.
     */
    public MultiValueMap2(Map map, boolean strict, boolean firstOnly, boolean caseSensitive) {
        // Values added through add() are stored as String[]. When firstOnly is set, get() hands
        // back only the first element of a stored array.
        super();

        this.firstOnly = firstOnly;
        this.strict = strict;
        this.caseSensitive = caseSensitive;
        if (map != null) {
            Iterator keys = map.keySet().iterator();
            Object key = null, value = null;

            while (keys.hasNext()) {
                key = keys.next();
                // Only String keys are copied, and only String or String[] values; any other entry
                // is dropped.
                if (key instanceof String) {
                    value = map.get(key);
                    if (value instanceof String) {
                        add((String) key, (String) value);
                    }
                    else if (value instanceof String[]) {
                        String[] values = (String[]) value;

                        for (int ii = 0; ii < values.length; ii++) {
                            if (values[ii] != null) add((String) key, values[ii]);
                            // With firstOnly, only element 0 is examined. If it is null, nothing
                            // is added for that key: {null, "b"} adds nothing.
                            if (firstOnly) break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Constructs an empty MultiValueMap with defaults.
     */
    public MultiValueMap2() {
        // The defaults are not strict, firstOnly, and case-sensitive.
        this(null, false, true, true);
    }

    /**
     * Constructs an empty MultiValueMap.
     */
    public MultiValueMap2(boolean strict) {
        this(null, strict, true, true);
    }

    /**
     * Constructs a MultiValueMap whose contents are copied from the given map, with
     * defaults for optional settings.
     */
    public MultiValueMap2(Map map) {
        this(map, false, true, true);
    }

    /**
     * Copies all of the given map's entries to this map
     * 
     * @param  map the map to add to this one; may be <code>null</code>
     */
    public void putAllEntries(Map map) {
        if (map == null) return;

        Iterator keys = map.keySet().iterator();
        String key = null;

        while (keys.hasNext()) {
            // Every key is cast to String, so a non-String key throws ClassCastException. Values
            // are stored as given rather than wrapped in arrays, unlike in the constructor.
            key = (String) keys.next();
            put(key, map.get(key));
        }
    }

    /**
     * Adds a String value to the multimap. If a String value was already present it is
     * replaced if @a replace is set to true, or appended as array if replace is false
     * 
     * @param  key the key to set
     * @param  value the value to set
     * @param  replace if set to false, the value is appended to a list rather than
     *         replacing.
     */
    public void addValue(String key, String value, boolean replace) {
        // The key is normalized before lookup, so in a case-insensitive map "Name" and "name"
        // share one entry.
        key = normalizeKey(key);
        Object stored = super.get(key);
        String[] orig = (stored instanceof String[]) ? (String[]) stored : getStringArray(key);

        // With replace, all earlier values are discarded and one single-element array is stored.
        if (orig == null || replace) {
            put(key, new String[] {
                value
            });
        }
        else {
            String[] temp = new String[orig.length + 1];

            // Appending copies the array; for example, ["a"] plus "b" becomes ["a", "b"].
            System.arraycopy(orig, 0, temp, 0, orig.length);
            temp[temp.length - 1] = value;
            put(key, temp);
        }
    }

    /**
     * Add a value to the element located by @a key as an array of Strings.
     * 
     * @param  key the key of which its value should be added.
     * @param  value the value to add to the list.
     */
    public void add(String key, String value) {
        addValue(key, value, false);
    }

    /**
     * Count all values stored in the multimap
     */
    public int countValues() {
        int count = 0;
        Iterator keys = keySet().iterator();

        while (keys.hasNext()) {
            count += valueCount(keys.next());
        }

        return count;
    }

    /**
     * Get the number of values located for a given key
     */
    public final int valueCount(Object key) {
        int count = 0;

        // A present key counts 1 for a non-array value, even a null one, and the element count for
        // an Object[]. A primitive array throws.
        if (containsKey(key)) {
            count = 1;
            Object value = super.get(normalizeKey(key));

            if (value != null && value.getClass().isArray()) {
                if (value instanceof Object[]) {
                    Object[] valueArray = (Object[]) value;

                    count = valueArray.length;
                }
                else {
                    throw new IllegalArgumentException("Unsupport object type value: " + value.getClass().getName());
                }
            }
        }

        return count;
    }

    @Override
    public String toString() {
        Iterator names = keySet().iterator();
        String name = null;
        Iterator iter = null;
        StringBuffer buffer = new StringBuffer();

        while (names.hasNext()) {
            name = (String) names.next();
            buffer.append("\n\t\t").append(name).append(" [");
            // This goes through getIterator, so with firstOnly only the first value of each key is
            // printed.
            iter = getIterator(name);
            if (iter.hasNext()) buffer.append(iter.next());
            while (iter.hasNext()) {
                buffer.append(", ").append(iter.next());
            }
            buffer.append("]");
        }

        return buffer.toString();
    }

    @Override
    public Object put(Object key, Object value) {
        // Every put goes through normalizeKey, so a case-insensitive map only ever holds
        // lower-case keys.
        return super.put(normalizeKey(key), value);
    }

    @Override
    public Object get(Object key) {
        Object value = null;

        key = normalizeKey(key);
        // With firstOnly, an array collapses to its first element, and an empty array reads as
        // null.
        if (firstOnly) {
            value = super.get(key);
            if (value != null) {
                if (value.getClass().isArray()) {
                    if (value instanceof Object[]) {
                        Object[] valueArray = (Object[]) value;

                        if (valueArray.length > 0) value = valueArray[0];
                        else value = null;
                    }
                    else {
                        throw new IllegalArgumentException("Unsupport object type value: " + value.getClass().getName());
                    }
                }
            }
        }
        else {
            value = super.get(key);
        }

        return value;
    }

    /**
     * Get the first value located within a data element as a String.
     * If @a firstOnly, it will always take first value in list. 
     * 
     * @param key the key of which its value will be returned.
     * @throws IllegalStateException if @a strict is set and no value is found.
     */
    public final String getString(String key) {
        Object value = get(key);
        String response = null;

        if (value != null) {
            if (value.getClass().isArray()) {
                if (value instanceof Object[]) {
                    Object[] valueArray = (Object[]) value;

                    if (valueArray.length > 0) response = valueArray[0].toString();
                }
                else {
                    throw new IllegalArgumentException("Unsupport object type value: " + value.getClass().getName());
                }
            }
            else {
                response = value.toString();
            }
        }

        // strict turns a missing or empty value into IllegalStateException instead of null.
        if (strict && response == null) {
            throw new IllegalStateException("No answer provided for " + key);
        }

        return response;
    }

    public String getStringOrDefault(String key, String defval) {
        // In strict mode getString throws before a missing value can fall back to defval.
        String response = getString(key);

        if (response == null) response = defval;
        return response;
    }

    /**
     * Get the first value located within a data element as a String, and remove the
     * element from the local data list. If @a firstOnly, it will always take first
     * value in list.
     * 
     * @param key the key of which its value will be returned, and removed.
     * @throws IllegalStateException if @a strict is set and no value is found.
     * @return String representation of value. 
     */
    public final String removeAndGet(String key) {
        // The value is read before removal, so in strict mode a missing key throws and nothing is
        // removed.
        String response = getString(key);

        remove(normalizeKey(key));
        return response;
    }

    /**
     * Returns an array of strings matching the key specified. If key is not found,
     * then null is returned.
     * 
     * @param key the key of which its value will be returned.
     */

    public final String[] getStringArray(String key) {
        return getStringArrayOrEmpty(key, false);
    }

    /**
     * Returns an array of strings matching the key specified. If key is not found,
     * then null is returned.
     * 
     * @param key the key of which its value will be returned.
     * @param returnNull if the stored value is null, return null rather than an array
     *        holding an empty string.
     */
    public final String[] getStringArrayOrEmpty(String key, boolean returnNull) {
        return getStringArrayTokenized(key, returnNull, null);
    }

    /**
     * Returns a tokenized array of strings matching the delimiter specified..
     *
     * @param key the key of which its value will be returned.
     * @param returnNull if the stored value is null, return null rather than an array
     *        holding an empty string.
     * @param delim the string which separates the values.
     */
    public final String[] getStringArrayTokenized(String key, boolean returnNull, String delim) {
        String[] array = null;

        if (containsKey(key)) {
            Object value = get(key);

            if (value instanceof String[]) {
                array = (String[]) value;
            }
            else if (value == null) {
                // A key mapped to null yields [""] unless returnNull is set.
                if (!returnNull) array = new String[] {
                    ""
                };
            }
            else {
                // A Collection is turned into an array, then handled by the array branch below.
                if (value instanceof Collection) {
                    value = ((Collection) value).toArray();
                }

                if (value.getClass().isArray()) {
                    if (value instanceof String[]) {
                        array = ((String[]) value);
                    }
                    else if (value instanceof Object[]) {
                        Object[] values = (Object[]) value;

                        array = new String[values.length];
                        for (int ii = 0; ii < values.length; ii++) {
                            // Null elements become "" instead of being dropped.
                            if (values[ii] == null) {
                                array[ii] = "";
                            }
                            else {
                                array[ii] = values[ii].toString();
                            }
                        }
                    }
                    else {
                        throw new IllegalArgumentException("Unsupport array type value: " + value.getClass().getName());
                    }
                }
                else if (value instanceof String) {
                    // Without a delimiter, a plain String becomes a one-element array.
                    if (delim == null) {
                        array = new String[] {
                            (String) value
                        };
                    }
                    else {
                        // StringTokenizer treats delim as a set of single characters, not a
                        // substring, and drops empty tokens. With ",", "a,,b" gives ["a", "b"];
                        // with "domain=", any of d, o, m, a, i, n or = splits.
                        StringTokenizer tokenizer = new StringTokenizer((String) value, delim);
                        int count = tokenizer.countTokens();
                        int index = 0;

                        array = new String[count];
                        while (tokenizer.hasMoreTokens()) {
                            array[index++] = tokenizer.nextToken();
                        }
                    }
                }
                else {
                    throw new IllegalArgumentException("Unsupport object type value: " + value.getClass().getName());
                }
            }
        }

        // In strict mode a delimiter-only value such as "," throws, because it tokenizes to zero
        // elements.
        if (strict && (array == null || array.length == 0)) {
            throw new IllegalStateException("No answer provided for " + key);
        }

        return array;
    }

    /**
     * Returns an ArrayList of strings split on a delimiter given a key. 
     * @code 
     * List al = info.getListTokenized ("IPList", "domain=");
     * @endcode
     *
     * @param key the key of which its value will be returned and converted to list.
     * @param delim the delimitator where the string is split.
     * @return List containing the tokens.
     */
    public List getListTokenized(String key, String delim) {
        ArrayList list = new ArrayList();
        String[] array = getStringArrayTokenized(key, false, delim);

        // The array is null only for a missing key when not strict, which yields an empty list.
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                list.add(array[i]);
            }
        }

        return list;
    }

    /**
     * Returns an ArrayList of strings given a key.
     * @code 
     * List al = info.getList ("IPList");
     * @endcode
     * @param key the key of which its value will be returned as a list.
     * @return List containing the values.
     */
    public List getList(String key) {
        return getListTokenized(key, null);
    }

    /**
     * Returns an tokenized Iterator over strings given a key. @code 
     * Iterator at = info.getIteratorTokenized ("IPArges", "net"); while(
     * at.hasNext()){ String key = (String) at.next() } @endcode
     *
     * @param key the key of which its value will be returned as a List then to an
     *        Iterator.
     * @param delim the delimitator where the string is split.
     * @return Iterator using the delimitated delim.
     */
    public Iterator getIteratorTokenized(String key, String delim) {
        return getListTokenized(key, delim).iterator();
    }

    /**
     * Returns an Iterator over strings given a key. @code 
     * Iterator at = info.getIterator ("IPArges"); while( at.hasNext()){ String key
     * = (String) at.next() } @endcode
     *
     * @param key the key of which its value will be returned as a List then to an
     *        Iterator.
     */
    public Iterator getIterator(String key) {
        return getList(key).iterator();
    }

    /**
     * Returns an Enumeration over the keys of this map. @code 
     * Enumeration at = info.keyEnumeration(); while( at.hasMoreElements()){
     * Object key = at.nextElement(); } @endcode
     *
     */
    public Enumeration keyEnumeration() {
        return new IteratorEnumeration(keySet());
    }

    /**
     * Returns a MultiValueMap of values matching a prefix, keyed by the rest of the
     * key. @code 
     * MultiValueMap prefixes = info.getSubMap ("overrideMime."); @endcode
     *
     * @param startsWith the prefix
     */
    public MultiValueMap2 getSubMap(String startsWith) {
        // The submap takes strict from this map but always uses the default firstOnly and
        // case-sensitive settings.
        MultiValueMap2 map = new MultiValueMap2(strict);
        String cname = null, cvalue = null;
        Iterator citr = keySet().iterator();

        while (citr.hasNext()) {
            cname = (String) citr.next();
            // A key equal to the prefix itself is excluded, because a non-empty remainder is
            // required. For example, "overrideMime.pdf" under prefix "overrideMime." becomes
            // "pdf".
            if (cname.startsWith(startsWith) &&
                    cname.length() > startsWith.length()) {
                String subName = cname.substring(startsWith.length());
                // Only the first value of each key is copied, and keys whose value is null are
                // skipped.
                cvalue = getStringOrDefault(cname, null);
                if (cvalue != null) map.add(subName, cvalue);
            }
        }

        return (map);
    }

    /**
     * Returns an Enumeration over strings given a key. @code 
     * Enumeration at = info.getEnumeration ("IPArges"); while( at.hasMoreElements()){
     * String key = (String) at.nextElement() } @endcode
     *
     * @param key the key of which its value will be returned as a List then to an
     *        Enumeration.
     */
    public Enumeration getEnumeration(String key) {
        return new IteratorEnumeration(getIterator(key));
    }

    /**
     * Checks to see if a value starts with value.
     *
     * @param key the key of which its value will tested for the value.
     * @param value the partial String to be compared to.
     * @param ignoreCase enables case insensitivity. Note this function will create a
     *        lower-string, so the method will be far from optimal.
     * @return true if MultiMap holds entry.
     */
    public boolean hasValueStartingWith(String key, String value, boolean ignoreCase) {
        boolean response = false;

        if (value != null) {
            // create lowercase;
            String lower = value;
            if (ignoreCase) lower = value.toLowerCase();

            String[] values = getStringArrayOrEmpty(key, false);

            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    if (values[i] != null) {
                        // With ignoreCase, both sides are lower-cased using the default locale
                        // before the prefix test.
                        if (ignoreCase && values[i].toLowerCase().startsWith(lower)) return true;
                        if (values[i].startsWith(lower)) {
                            return true;
                        }
                    }
                }
            }
        }

        return response;
    }

    /**
     * Returns the first integer value matching given @a key.
     * 
     * @param key the key of which its value will be returned. 
     * @return Integer value of the key
     */
    public final Integer getInteger(String key) {
        Object value = get(key);
        Integer response = null;

        // may be an internal object already
        if (value instanceof Integer) response = (Integer) value;
        else {
            String entry = getString(key);

            if (entry != null) {
                try {
                    response = new Integer(entry);
                }
                catch (NumberFormatException nfe) {
                    // A non-numeric entry, including one with surrounding spaces such as "12 ",
                    // becomes IllegalArgumentException.
                    throw new IllegalArgumentException("Invalid response type for " + key + ": " + value);
                }
            }
        }

        return response;
    }

    /**
     * Returns the integer value matching given @a key, or -1 if not found.
     * 
     * @param key the key of which its value will be returned. 
     * @return int value of the key
     */
    public final int getInt(String key) {
        // -1 marks a missing key, so a stored -1 cannot be told apart from absence.
        int value = -1;
        Integer iobj = getInteger(key);

        if (iobj != null) value = iobj.intValue();
        return value;
    }

    /**
     * Returns the first long value matching @a key
     * 
     * @param key the key of which its value will be returned. 
     * @return Long value of the key
     */
    public final Long getLongObject(String key) {
        Object value = get(key);
        Long response = null;

        if (value instanceof Long) response = (Long) value;
        else {
            String entry = getString(key);

            if (entry != null) {
                try {
                    response = new Long(entry);
                }
                catch (NumberFormatException nfe) {
                    // A non-numeric entry becomes IllegalArgumentException carrying the raw text.
                    throw new IllegalArgumentException("Invalid response type for " + key + ": " + entry);
                }
            }
        }

        return response;
    }

    /**
     * Returns the first long value matching @a key, or -1 if not found.
     * 
     * @param key the key of which its value will be returned. 
     * @return long value of the key
     */
    public final long getLong(String key) {
        Long value = getLongObject(key);

        if (value == null) {
            // -1 marks a missing key, as in getInt.
            return -1;
        }
        else {
            return (value).longValue();
        }
    }

    /*
     * Check if the key exists
     */
    @Override
    public boolean containsKey(Object key) {
        // Lookups are normalized the same way as put, so containsKey follows caseSensitive.
        key = normalizeKey(key);

        return super.containsKey(key);
    }

    /*
     *  lower the key if caseSensitive is false 
     */
    private final String normalizeKey(Object key) {
        String nkey = null;

        // A null key stays null. A non-String key is matched by its toString(), lower-cased with
        // the default locale when the map is not case-sensitive.
        if (key != null) {
            String strkey = null;

            if (key instanceof String) {
                strkey = (String) key;
            }
            else {
                strkey = key.toString();
            }

            if (caseSensitive) {
                nkey = strkey;
            }
            else {
                nkey = strkey.toLowerCase();
            }
        }

        return nkey;
    }
}
