/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.exception;

/** A server call failed, for the reason its code gives. */
public class EngineRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ExceptionCode code;

    public EngineRuntimeException(ExceptionCode code, String message) {
        super(message);
        this.code = code;
    }

    public ExceptionCode getExceptionCode() {
        return code;
    }
}
