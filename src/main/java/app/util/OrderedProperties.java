package app.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import valritor.util.StringUtil;

/* Hashtable with methods to look up values ignoring case of the keys and
  supporting non-string lookups and default values.  Keys are enumerated
  in insertion order. */

public class OrderedProperties extends Hashtable {

    private static final long serialVersionUID = 1149967810542490114L;
    /**
     * When false, keys are stored and looked up in lower case.
     */
    private boolean caseSensitive;
    /**
     * When true, load throws if a line has no '='.
     */
    private boolean strict;

    private int orderCount = 0;
    /**
     * Keys in insertion order. Entries 0 to orderCount-1 are filled and the rest are null.
     */
    private String[] orderedKeys = new String[10];

    /**
     * Defaults to case-insensitive and strict. Only String keys with String values are copied.
     */
    public OrderedProperties(Properties pv) {
    	this(false);
    	putAll(pv);
    }
    
    public OrderedProperties() {
        this(false);
    }

    public OrderedProperties(boolean sensitive) {
        this(sensitive, true);
    }

    public OrderedProperties(boolean sensitive, boolean strictErr) {
        caseSensitive = sensitive;
        strict = strictErr;
    }

    public OrderedProperties(MultiValueMap2 attributes) {
    	this(false);
    	putAll(attributes);
    }
    
    /* Hook for subclasses to preprocess input lines. */
    protected String preprocess(String line) throws Exception {

        return line;
    }

    /* Loads an attribute list from a stream.  Returns an error message
      that describes duplicate, empty or invalid entries, or null if the
      input was successfully loaded. */
    public String load(InputStream in) throws Exception {

        boolean error = false;
        StringBuffer errors = null;
        String input2;
        String input0, input;

        String key = null, value = null;
        BufferedReader reader = null;

        try {
            // Decoded as ISO-8859-1, as java.util.Properties files are. Closing this reader also
            // closes in.
            reader = new BufferedReader(new InputStreamReader(in, "ISO8859_1"));

            while ((input0 = reader.readLine()) != null) {
                // Lines are trimmed before preprocess sees them.
                input0 = preprocess(input0.trim());

                /* Ignore comments and blank lines. */
                if (input0.startsWith("#") || input0.startsWith("!") || input0.length() == 0) {
                    continue;
                }

                /* Handle multiline records. */
                input = input0;

                // A trailing backslash joins the next line, trimmed, with no separator: "a=b\"
                // followed by "  c" gives "a=bc". A backslash on the last line is dropped. Comment
                // markers on continuation lines are not checked.
                while (input.endsWith("\\")) {
                    input = input.substring(0, input.length() - 1);

                    if ((input2 = reader.readLine()) == null) {
                        break;
                    }

                    input += input2.trim();
                }

                /* Parse the record. */
                input = input.trim();
                int equalsPos = -1;
                if ((equalsPos = input.indexOf("=")) != -1) {

                    // Only the first '=' splits the line, so any later '=' stays in the value.
                    key = input.substring(0, equalsPos).trim();

                    // Always true once '=' is found. A line like "k=" yields an empty value.
                    if (input.length() > equalsPos) {
                        value = input.substring((equalsPos + 1)).trim();
                    }

                    // The first occurrence wins; later duplicates are reported and ignored.
                    if (hasKey(key)) {
                        if (errors == null) {
                            errors = new StringBuffer();
                        }

                        errors.append("\tduplicate parameter - ").append(key).append("=").append(value).append("\n");

                        continue;
                    }

                    // Empty values are reported, and the key is not stored.
                    if (value != null && !("".equals(value))) {
                        setValue(key, value);
                    } else {
                        if (errors == null) {
                            errors = new StringBuffer();
                        }

                        errors.append("\tmissing value - ").append(key).append("=").append(value).append("\n");
                    }

                } else {
                    /* A line without "=" is invalid; record it and set the error flag. */
                    if (errors == null) {
                        errors = new StringBuffer();
                    }

                    errors.append("invalid input:  ").append(input).append("\n");
                    // Only invalid lines set this flag. Duplicates and missing values never cause
                    // the strict exception.
                    error = true;
                }

            }
        } finally {
            if (reader != null) {
                reader.close();	    
		    }
        }
        /* Return the errors. */
        if (strict && error) {

            /* In strict mode, invalid lines are reported as an exception. */
            throw new IllegalArgumentException(errors.toString());
        }

        // null means every line was accepted. The whole stream is read before any exception, so
        // the message lists every problem.
        return errors == null ? null : errors.toString();
    }

    /* Looks up a key value in the hash values, ignoring case if so specified
      in the object's constructor. */
    public String lookup(String key) {

        if (key == null) {
            return null;
        }

        // Keys are lower-cased unless the table is case-sensitive.
        return (String) super.get(caseSensitive ? key : key.toLowerCase(Locale.ENGLISH));
    }

    /* Looks up a key, then the key with all delimiter characters removed,
      returning the given default if neither is found. */
    public String lookupStripped(String primary, String delimiters, String defaultValue) {

        /* Try to look up the parameter's value using the given, complete
          attribute name. */
        String attrValue = this.lookup(primary);
        if (attrValue == null) {

            /* Join the tokens of the name without the delimiters. */
            StringBuffer newAttrName = new StringBuffer();
            // For example, primary "print.copies" with delimiters "." becomes "printcopies". The
            // default applies only to this second lookup.
            StringTokenizer toker = new StringTokenizer(primary, delimiters);
            String token;

            while (toker.hasMoreTokens()) {

                /* Store this token. */
                token = toker.nextToken();
                newAttrName.append(token);
            }

            /* Try to lookup the value again. */
            attrValue = lookupWithDefault(newAttrName.toString(), defaultValue);
        }

        /* Return the attribute's value, default or found. */
        return attrValue;
    }

    /* Looks up a key value in the hash values.  If not found, returns the
      default value passed in. */
    public String lookupWithDefault(String key, String def) {

        String rv = lookup(key);

        if (rv == null) {
            rv = def;
        }

        return rv;
    }

    /* Looks up an integer value in the hash values, returning the default
      value if a parsable number doesn't exist. */
    public int getInt(String key, int def) {

        int rv = def;

        if (this.containsKey(key)) {
            try {
                // A value that is present but not a number, including one with surrounding spaces,
                // yields def.
                rv = Integer.parseInt(lookup(key));
            } catch (NumberFormatException e) {
            }
        }
        return rv;
    }

    /* Looks up a boolean value in the hash values, returning the default
      value if the value isn't one of yes/true/1 or no/false/0. */
    public boolean getBoolean(String key, boolean def) {
        boolean rv = def;
        String value = lookup(key);

        if (value != null) {
            value = value.trim();
        }

        // Any other text also keeps the default.
        if (value == null || value.length() <= 0) {
            /* keep the default */
        } else if (value.equalsIgnoreCase("yes") ||
                value.equalsIgnoreCase("true") ||
                value.equalsIgnoreCase("1")) {
            rv = true;
        } else if (value.equalsIgnoreCase("no") ||
                value.equalsIgnoreCase("false") ||
                value.equalsIgnoreCase("0")) {
            rv = false;
        }

        return rv;
    }

    /* Sets a value, or removes the key if the value is null, keeping track
      of the insertion order of the keys. */
    public String setValue(String key, String value) {

        String rv = null;

        if (key == null) {
            rv = null;
        } else {
            String falseCase = caseSensitive ? key : key.toLowerCase(Locale.ENGLISH);

            if (value == null) {
                // Removing a key also drops it from the order list.
                forgetKey(falseCase);
                rv = (String) super.remove(falseCase);
            } else {
                rv = (String) super.put(falseCase, value);

                // Only a new key is recorded, so replacing a value keeps the key's original
                // position.
                if (rv == null) {
                    recordKey(falseCase);
                }
            }
        }
        return (rv);
    }

    public boolean hasKey(String key) {

        if (key == null) {
            return false;
        }

        boolean yes = super.containsKey(caseSensitive ? key : key.toLowerCase(Locale.ENGLISH));

        return yes;
    }

    public String removeValue(String key) {
        return setValue(key, null);
    }

    @Override
    public boolean containsKey(Object name) {

        if (name == null) {
            return false;
        }
        // Goes through hasKey so the check follows the table's case rule.
        return hasKey(name.toString());
    }

    @Override
    public Object put(Object key, Object value) {

        if (key == null) {
            return null;
        }
        if (value == null) {
            return removeValue(key.toString());
        }
        
        // Goes through setValue so keys are case-folded and recorded in order.
        return setValue(key.toString(), value.toString());
    }

    @Override
    public boolean containsValue(Object value) {

        if (value == null) {
            return false;
        }

        else {
            // Matches by the value's string form.
            return super.contains(value.toString());
        }
    }

    @Override
    public Object get(Object key) {

        if (key == null) {
            return null;
        }

        else {
            return lookup(key.toString());
        }
    }

    @Override
    public Object remove(Object key) {
        if (key == null) {
            return null;
        }
        
        return removeValue(key.toString());
    }



    /* Enumerator over a copy of the key array, so that changes to this table
      do not affect an enumeration in progress. */
    private class KeyEnumeration implements Enumeration {

        private int index;
        private String[] keys;

        KeyEnumeration(String[] all) {
            // strip off nulls
            int i, size;
            // Stops at the first null. The filled entries are always contiguous because forgetKey
            // shifts later keys down.
            for (i = size = 0; i < all.length && all[i] != null; i++) {
                size++;
            }

            keys = new String[size];
            System.arraycopy(all, 0, keys, 0, size);
            index = 0;
        }

        public boolean hasMoreElements() {
            return index < keys.length;
        }

        public Object nextElement() {
            return keys[index++];
        }
    }

    /* Returns an enumeration of the keys in this table in insertion order. */
    @Override
    public synchronized Enumeration keys() {

        // Only keys() follows insertion order; keySet() and entrySet() are inherited from
        // Hashtable. The enumeration is a snapshot.
        return new KeyEnumeration(orderedKeys);
    }

    /* Records that a key-value pair was added to the table. */
    private void recordKey(String key) {
        // Grows by 10 slots when full: 10, then 20, then 30.
        if (orderCount == orderedKeys.length) {
            String[] replacement = new String[orderedKeys.length + 10];
            System.arraycopy(orderedKeys, 0, replacement, 0, orderedKeys.length);
            orderedKeys = replacement;
        }

        orderedKeys[orderCount++] = key;
    }

    /* Records that a key has been removed. */
    private void forgetKey(String key) {

        /* Find the key in the array. */
        int indexToRemove = -1;
        for (int i = 0; i < orderCount; i++) {
            if (key.equals(orderedKeys[i])) {
                indexToRemove = i;
                break;
            }
        }

        /* If it was found, then shift it out. */
        if (indexToRemove != -1) {
            orderCount--;

            // Shifts every later slot left by one and clears the last, so no gap remains.
            for (int i = indexToRemove + 1; i < orderedKeys.length; i++) {
                orderedKeys[indexToRemove++] = orderedKeys[i];
            }
            orderedKeys[orderedKeys.length - 1] = null;
        }
    }

    /* Copies some key/values from somewhere else. */
    public void copyKeys(Map src, String valuePrefix, String[] keys) {

        for (int i = 0; i < keys.length; i++) {
            // Source values are read under prefix + key. A missing source entry gives null, which
            // put treats as a removal.
            put(keys[i], src.get(valuePrefix + keys[i]));
        }
    }

    /* Copies all values from somewhere else that begin with a certain
      prefix. */
    public void copyPrefixed(Map src, String prefix) {

        int pfxLength = prefix.length();
        String keys[] = null;

        ArrayList keyList = new ArrayList();

        Set keySet = src.keySet();

        for (Iterator iter = keySet.iterator(); iter.hasNext();) {
            // Source keys must be Strings or this cast throws. For example, prefix "print." turns
            // "print.copies" into "copies".
            String k = (String) iter.next();

            if (k.startsWith(prefix)) {
                keyList.add(k.substring(pfxLength));
            }
        }

        keys = new String[keyList.size()];

        for (int i = 0; i < keys.length; i++) {
            keys[i] = (String) keyList.get(i);
        }

        copyKeys(src, prefix, keys);
    }

    /* Copies anything else over to this object. Only copies those string
      keys that refer to string values. Calls to put() are used to transfer
      data so that methods are overloaded properly. */
    @Override
    public void putAll(Map other) {
    	Iterator iter = other.keySet().iterator();
    	Object key = null;
    	Object value = null;
    	String stringKey = null;
    	MultiValueMap2 multiMap = null;
    	
    	if (other instanceof MultiValueMap2)
    		multiMap = (MultiValueMap2)other;
    	
    	while (iter.hasNext()) {

    		key = iter.next();
    		if (key instanceof String) {
    			stringKey = (String)key;
    			// For a MultiValueMap2 the value comes from getString, otherwise from get. Entries
    			// whose key or value is not a String are skipped.
    			value = multiMap == null ? other.get(key) : multiMap.getString(stringKey);
    			if (value instanceof String) {
    				put(stringKey, value);
    			}
    		}
    	}
	}
}
