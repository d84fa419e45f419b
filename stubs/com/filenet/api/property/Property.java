/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.property;

/** One named property value. */
public class Property {
    private final Object value;

    public Property(Object value) {
        this.value = value;
    }

    public String getStringValue() {
        return (String) value;
    }
}
