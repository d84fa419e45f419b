/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.core;

import java.util.HashMap;
import java.util.Map;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.util.Id;

/** Creates and fetches the objects of the in-memory servers, one server per connection URI. */
public class Factory {
    private static final Map<String, com.filenet.api.core.Domain> SERVERS = new HashMap<String, com.filenet.api.core.Domain>();

    public static class Connection {
        public static com.filenet.api.core.Connection getConnection(String uri) {
            return new com.filenet.api.core.Connection(uri);
        }
    }

    public static class Domain {
        /** The domain of the connection's server; the name and filter are not needed in memory. */
        public static com.filenet.api.core.Domain fetchInstance(com.filenet.api.core.Connection connection, String name, Object filter) {
            synchronized (SERVERS) {
                com.filenet.api.core.Domain domain = SERVERS.get(connection.getUri());
                if (domain == null) {
                    domain = new com.filenet.api.core.Domain(connection.getUri());
                    SERVERS.put(connection.getUri(), domain);
                }
                return domain;
            }
        }
    }

    public static class ObjectStore {
        public static com.filenet.api.core.ObjectStore fetchInstance(com.filenet.api.core.Domain domain, String name, Object filter) {
            return domain.objectStore(name);
        }
    }

    public static class Document {
        /** A new, unsaved document of the class. */
        public static com.filenet.api.core.Document createInstance(com.filenet.api.core.ObjectStore store, String classId) {
            return new com.filenet.api.core.Document(store, classId);
        }

        /** The saved document with this id, or null. */
        public static com.filenet.api.core.Document fetchInstance(com.filenet.api.core.ObjectStore store, Id id, Object filter) {
            return store.document(id);
        }
    }

    public static class Folder {
        /** The folder with this id, or null. */
        public static com.filenet.api.core.Folder fetchInstance(com.filenet.api.core.ObjectStore store, Id id, Object filter) {
            return store.folder(id);
        }

        /** The folder named by an id string, or "/" for the root folder. */
        public static com.filenet.api.core.Folder fetchInstance(com.filenet.api.core.ObjectStore store, String idOrPath, Object filter) {
            return "/".equals(idOrPath) ? store.get_RootFolder() : store.folder(new Id(idOrPath));
        }
    }

    public static class ContentTransfer {
        public static com.filenet.api.core.ContentTransfer createInstance() {
            return new com.filenet.api.core.ContentTransfer();
        }
    }

    public static class ContentElement {
        public static ContentElementList createList() {
            return new ContentElementList();
        }
    }
}
