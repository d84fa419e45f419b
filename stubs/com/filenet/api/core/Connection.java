/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.core;

/** A connection to the server at a URI; connections to one URI reach the same in-memory server. */
public class Connection {
    private final String uri;

    Connection(String uri) {
        this.uri = uri;
    }

    String getUri() {
        return uri;
    }

    public String getConnectionType() {
        return "in-memory";
    }
}
