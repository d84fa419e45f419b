/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.constants;

/** Whether save reloads the object; in memory the object is always current. */
public enum RefreshMode {
    REFRESH, NO_REFRESH
}
