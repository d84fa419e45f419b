/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.util;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

import com.filenet.api.core.Connection;
import com.filenet.api.exception.EngineRuntimeException;
import com.filenet.api.exception.ExceptionCode;

/** The subjects a thread (or a session) acts as; the last one pushed is in force. */
public class UserContext {
    private static final ThreadLocal<UserContext> CURRENT = ThreadLocal.withInitial(UserContext::new);
    private final List<Subject> subjects = new ArrayList<Subject>();

    /** The context of the calling thread. */
    public static UserContext get() {
        return CURRENT.get();
    }

    /** Makes the context the calling thread's. */
    public static void set(UserContext context) {
        CURRENT.set(context);
    }

    /**
     * A subject for the user. The in-memory server keeps no accounts, so any named user is
     * accepted; a missing user name is refused.
     */
    public static Subject createSubject(Connection connection, final String user, String password, String jaasConfigurationName) {
        if (user == null || user.length() == 0) {
            throw new EngineRuntimeException(ExceptionCode.SECURITY_INVALID_CREDENTIALS, "No user name");
        }
        Subject subject = new Subject();
        subject.getPrincipals().add(new Principal() {
            public String getName() {
                return user;
            }
        });
        return subject;
    }

    /** The subject in force, or null when none was pushed. */
    public Subject getSubject() {
        return subjects.isEmpty() ? null : subjects.get(subjects.size() - 1);
    }

    public void pushSubject(Subject subject) {
        subjects.add(subject);
    }

    /** Removes and returns the subject in force, or null when none was pushed. */
    public Subject popSubject() {
        return subjects.isEmpty() ? null : subjects.remove(subjects.size() - 1);
    }
}
