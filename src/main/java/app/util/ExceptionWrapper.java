/*
 * Lets any throwable travel as a RuntimeException, and callers get the original back with
 * getWrapped.
 */
package app.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Unchecked wrapper around another throwable; message, string form and
 * stack trace come from the wrapped one.
 */
public class ExceptionWrapper extends RuntimeException {

    /**
     * Kept in this field and not passed to the superclass, so Throwable's getCause stays null.
     */
    private final Throwable cause;
    private final String prefix = "ExceptionWrapper: ";

    /**
     * A null cause makes getMessage and stack printing throw NullPointerException.
     */
    public ExceptionWrapper(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getWrapped() {
        return cause;
    }

    public String getMessage() {
        return cause.getMessage();
    }

    public String getLocalizedMessage() {
        return cause.getLocalizedMessage();
    }

    public String toString() {
        return prefix + cause;
    }

    public void printStackTrace() {
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream ps) {
        synchronized(ps) {
            ps.print(prefix);
            cause.printStackTrace(ps);
        }
    }

    public void printStackTrace(PrintWriter pw) {
        synchronized(pw) {
            pw.print(prefix);
            cause.printStackTrace(pw);
        }
    }

    /**
     * Throwable's constructor calls this before cause is assigned, and it returns without
     * recording anything, so the wrapper never holds a stack trace of its own.
     */
    public Throwable fillInStackTrace() {
        return cause;
    }
    
}
