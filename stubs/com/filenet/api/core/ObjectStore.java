/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.core;

import java.util.HashMap;
import java.util.Map;

import com.filenet.api.util.Id;

/** An object store: its saved documents and its folders, starting with the root folder. */
public class ObjectStore {
    private final String name;
    private final Folder rootFolder = new Folder();
    private final Map<Id, Document> documents = new HashMap<Id, Document>();

    ObjectStore(String name) {
        this.name = name;
    }

    public String get_Name() {
        return name;
    }

    public Folder get_RootFolder() {
        return rootFolder;
    }

    synchronized void add(Document document) {
        documents.put(document.get_Id(), document);
    }

    synchronized void remove(Document document) {
        documents.remove(document.get_Id());
    }

    synchronized Document document(Id id) {
        return documents.get(id);
    }

    /** The folder with this id; the in-memory store has its root folder only. */
    Folder folder(Id id) {
        return rootFolder.get_Id().equals(id) ? rootFolder : null;
    }
}
