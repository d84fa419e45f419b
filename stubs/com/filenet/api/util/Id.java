/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.util;

import java.util.Locale;
import java.util.UUID;

/** An object id, "{" 8-4-4-4-12 hex digits "}"; ids compare without regard to case. */
public final class Id {
    private final String value;

    public Id(String value) {
        if (value == null || !value.matches("\\{[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}\\}")) {
            throw new IllegalArgumentException("Not an id: " + value);
        }
        this.value = value.toUpperCase(Locale.ENGLISH);
    }

    /** A new unique id. */
    public static Id createId() {
        return new Id("{" + UUID.randomUUID() + "}");
    }

    public boolean equals(Object o) {
        return o instanceof Id && ((Id) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value;
    }
}
