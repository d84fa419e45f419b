/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** A snapshot of the object stores of a domain. */
public class ObjectStoreSet {
    private final List<Object> stores;

    public ObjectStoreSet(Collection<?> stores) {
        this.stores = new ArrayList<Object>(stores);
    }

    public Iterator<Object> iterator() {
        return stores.iterator();
    }
}
