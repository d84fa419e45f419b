/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.constants;

/** The kind of reservation a check-out takes. */
public enum ReservationType {
    EXCLUSIVE
}
