/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.core;

import com.filenet.api.constants.AccessRight;

/**
 * A stored object with its own permissions. The in-memory server keeps one access mask per
 * object, which applies to every user; new objects allow every right.
 */
public abstract class IndependentlyPersistableObject {
    private Integer permissions = Integer.valueOf(allRights());

    private static int allRights() {
        int mask = 0;
        for (AccessRight right : AccessRight.values()) {
            mask |= right.getValue();
        }
        return mask;
    }

    public Integer get_Permissions() {
        return permissions;
    }

    public void set_Permissions(Integer permissions) {
        this.permissions = permissions;
    }

    /** The rights the current user holds on this object, as an access mask. */
    public Integer getAccessAllowed() {
        return permissions;
    }
}
