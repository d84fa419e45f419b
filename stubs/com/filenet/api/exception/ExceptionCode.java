/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.exception;

/** Why a server call failed. */
public enum ExceptionCode {
    E_NOT_AUTHENTICATED, SECURITY_INVALID_CREDENTIALS, API_UNABLE_TO_USE_CONNECTION
}
