/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.property;

import java.util.LinkedHashMap;
import java.util.Map;

/** The named property values of an object. */
public class Properties {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void putValue(String name, String value) {
        values.put(name, value);
    }

    /** The property, or null when it was never set. */
    public Property get(String name) {
        return values.containsKey(name) ? new Property(values.get(name)) : null;
    }

    /** Copies every value into the other properties. */
    public void copyTo(Properties other) {
        other.values.putAll(values);
    }
}
