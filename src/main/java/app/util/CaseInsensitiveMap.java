/*
 * Stores String keys in a MultiValueMap2, optionally lower-cased with the English locale, and
 * lists each new key so entries can be read back by position. put, get, containsKey and remove all
 * normalize the key the same way, so the case setting must match between writing and reading.
 * configure can change that setting later, but keys already stored keep their earlier form.
 */
package app.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CaseInsensitiveMap
            extends MultiValueMap2 {

    private static final long serialVersionUID = -2466440549869845880L;

    private boolean ordered = true;
    private boolean caseSensitive2;
    private ArrayList keyOrder;

    /**
     * The third argument is never read, and the order list starts empty.
     */
    public CaseInsensitiveMap(boolean caseSensitive, boolean strictlyStrings, boolean ignored) {
        super(strictlyStrings);
        caseSensitive2 = caseSensitive;
        keyOrder = new ArrayList();
    }

    public CaseInsensitiveMap() {
        // Chains to the copy constructor with no map, which turns case sensitivity on.
        this(null, false);
    }

    public CaseInsensitiveMap(Map copy, boolean strictlyStrings) {
        // Passes true for case sensitivity, so keys keep their case until configure turns it off.
        this(true, strictlyStrings, true);
        super.putAllEntries(copy);
    }

    public void configure(boolean ordered, boolean caseSensitive) {
        this.ordered = ordered;
        this.caseSensitive2 = caseSensitive;
    }

    public Object get(Object key) {
        return super.get(normalizeKey(key.toString()));
    }

    public Enumeration keyEnumeration() {
        return new IteratorEnumeration(keyOrder);
    }

    private String normalizeKey(String key) {
        String toReturn = null;
        if(caseSensitive2)
            toReturn = key;
        else
            toReturn = key.toLowerCase(Locale.ENGLISH);
        return toReturn;
    }

    public boolean containsKey(Object key) {
        return super.containsKey(normalizeKey(key.toString()));
    }

    public Set keySet() {
        // A copy of the recorded keys, and HashSet does not keep their order.
        return new HashSet(keyOrder);
    }

    public Object put(Object key, Object value) {
        // A null key stores nothing and returns null, and any key that is not a String throws.
        // Example with case folding on: put("Name", a) then put("NAME", b) records "name" only
        // once in the order list.
        if(key == null)
            return null;
        if(key instanceof String) {
            key = normalizeKey((String) key);
            if(!super.containsKey(key))
                keyOrder.add(key);
            return super.put(key, value);
        } else
            throw new IllegalArgumentException("Invalid content:  " + key + "; " + value);
    }

    public void putAll(Map newPairs) {
        putAllEntries(newPairs);
    }

    public Object remove(Object key) {
        Object toReturn = null;
        if(key instanceof String) {
            key = normalizeKey((String) key);
            // Removing the key also shifts the positions of all later keys down by one.
            keyOrder.remove(key);
            toReturn = super.remove(key);
        }
        return toReturn;
    }

    public String getValueAt(int index) {
        String toReturn = null;
        String key = getKeyAt(index);
        if(key != null)
            toReturn = getString(normalizeKey(key));
        return toReturn;
    }

    public String getKeyAt(int index) {
        String toReturn = null;
        // An index at or past the size gives null, and a negative index makes ArrayList.get throw.
        if(keyOrder.size() > index)
            toReturn = (String) keyOrder.get(index);
        return toReturn;
    }

    public String joinValues(String key, String delimit) {
        String toReturn = null;
        // The key goes to the parent as given, without being normalized.
        String[] values = getStringArrayOrEmpty(key, true);
        if(values != null) {
            StringBuffer removed = new StringBuffer();
            for(int i = 0; i < values.length; ++i) {
                // The delimiter goes only between values, so ["a","b"] with "," gives "a,b".
                if(i != 0)
                    removed.append(delimit);
                removed.append(values[i]);
            }
            toReturn = removed.toString();
        }
        return toReturn;
    }

}
