/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.collection;

import java.util.ArrayList;

/** The content elements of a document, in order. */
public class ContentElementList extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;
}
