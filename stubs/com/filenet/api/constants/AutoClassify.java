/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.constants;

/** Whether check-in classifies the content; the in-memory store does not classify. */
public enum AutoClassify {
    AUTO_CLASSIFY
}
