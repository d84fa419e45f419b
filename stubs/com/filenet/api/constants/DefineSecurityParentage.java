/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.constants;

/** Filing does not make the folder the security parent of the filed object. */
public enum DefineSecurityParentage {
    DO_NOT_DEFINE_SECURITY_PARENTAGE
}
