/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.core;

import java.util.LinkedHashMap;
import java.util.Map;

import com.filenet.api.collection.ObjectStoreSet;

/**
 * The object stores of one server. An in-memory server holds every store it is asked for,
 * empty at first.
 */
public class Domain {
    private final String name;
    private final Map<String, ObjectStore> stores = new LinkedHashMap<String, ObjectStore>();

    Domain(String name) {
        this.name = name;
    }

    public String get_Name() {
        return name;
    }

    public synchronized ObjectStoreSet get_ObjectStores() {
        return new ObjectStoreSet(stores.values());
    }

    synchronized ObjectStore objectStore(String storeName) {
        ObjectStore store = stores.get(storeName);
        if (store == null) {
            store = new ObjectStore(storeName);
            stores.put(storeName, store);
        }
        return store;
    }
}
