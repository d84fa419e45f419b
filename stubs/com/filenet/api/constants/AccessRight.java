/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.constants;

/** The rights of an access mask, one bit each. */
public enum AccessRight {
    MODIFY_OBJECTS, REMOVE_OBJECTS, STORE_OBJECTS, CREATE_INSTANCE, CREATE_CHILD, DELETE, LINK,
    MAJOR_VERSION, MINOR_VERSION, PUBLISH, READ, UNLINK, VIEW_CONTENT, WRITE;

    /** The bit of this right in an access mask. */
    public int getValue() {
        return 1 << ordinal();
    }
}
