/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** A snapshot of the versions of one document. */
public class VersionableSet {
    private final List<Object> versions;

    public VersionableSet(Collection<?> versions) {
        this.versions = new ArrayList<Object>(versions);
    }

    public Iterator<Object> iterator() {
        return versions.iterator();
    }
}
