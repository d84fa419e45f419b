/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.constants;

/** Whether a check-in makes a major or a minor version. */
public enum CheckinType {
    MAJOR_VERSION, MINOR_VERSION
}
