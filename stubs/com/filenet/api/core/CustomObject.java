/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.core;

/** A stored object without content that can be filed in folders. */
public class CustomObject extends IndependentlyPersistableObject implements Containable {
    private final String name;

    public CustomObject(String name) {
        this.name = name;
    }

    public String get_Name() {
        return name;
    }
}
