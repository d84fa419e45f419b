/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.core;

import java.util.ArrayList;
import java.util.List;

import com.filenet.api.collection.FolderSet;
import com.filenet.api.constants.AutoUniqueName;
import com.filenet.api.constants.DefineSecurityParentage;
import com.filenet.api.util.Id;

/** A folder of an object store, with subfolders and filed objects. */
public class Folder extends IndependentlyPersistableObject {
    private final Id id = Id.createId();
    private final List<Folder> subFolders = new ArrayList<Folder>();
    private final List<Containable> containees = new ArrayList<Containable>();

    public Id get_Id() {
        return id;
    }

    public FolderSet get_SubFolders() {
        return new FolderSet(subFolders);
    }

    /** The objects filed here. */
    public List<Containable> get_Containees() {
        return new ArrayList<Containable>(containees);
    }

    /**
     * Files the object here once the returned relationship is saved. The in-memory store keeps no
     * containment names, so no name clash arises, and it sets no security parent.
     */
    public ReferentialContainmentRelationship file(Containable object, AutoUniqueName unique, String name,
            DefineSecurityParentage parentage) {
        return new ReferentialContainmentRelationship(this, object);
    }

    void addContainee(Containable object) {
        if (!containees.contains(object)) {
            containees.add(object);
        }
    }

    void removeContainee(Containable object) {
        containees.remove(object);
    }
}
