/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** A snapshot of folders. */
public class FolderSet {
    private final List<Object> folders;

    public FolderSet(Collection<?> folders) {
        this.folders = new ArrayList<Object>(folders);
    }

    public boolean isEmpty() {
        return folders.isEmpty();
    }

    public Iterator<Object> iterator() {
        return folders.iterator();
    }
}
