/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.core;

import com.filenet.api.constants.RefreshMode;

/** The filing of one object in a folder; it takes effect when saved. */
public class ReferentialContainmentRelationship extends IndependentlyPersistableObject {
    private final Folder tail;
    private final Containable head;

    ReferentialContainmentRelationship(Folder tail, Containable head) {
        this.tail = tail;
        this.head = head;
    }

    public void save(RefreshMode mode) {
        tail.addContainee(head);
        if (head instanceof Document) {
            ((Document) head).addFolder(tail);
        }
    }
}
