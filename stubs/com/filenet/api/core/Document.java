/*
 * Stand-in for the document-management server's client API (com.filenet.api.*), which ships only
 * with that server: a small in-memory replacement with the members ji.config calls.
 */
package com.filenet.api.core;

import java.util.ArrayList;
import java.util.List;

import com.filenet.api.collection.ContentElementList;
import com.filenet.api.collection.FolderSet;
import com.filenet.api.collection.VersionableSet;
import com.filenet.api.constants.AutoClassify;
import com.filenet.api.constants.CheckinType;
import com.filenet.api.constants.RefreshMode;
import com.filenet.api.constants.ReservationType;
import com.filenet.api.property.Properties;
import com.filenet.api.util.Id;

/**
 * One version of a document. The versions of a document share a series: the checked-in versions,
 * the current one, and at most one reservation (a checked-out version not yet checked in). A new
 * document starts as the reservation of a new series; check-in makes a reservation the current
 * version. Changes apply at once; save stores a new object or carries out a delete.
 */
public class Document extends IndependentlyPersistableObject implements Containable {

    private static class Series {
        final List<Document> versions = new ArrayList<Document>();
        Document current;
        Document reservation;
    }

    private final ObjectStore store;
    private final String classId;
    private final Id id = Id.createId();
    private final Properties properties = new Properties();
    private final List<Folder> folders = new ArrayList<Folder>();
    private Series series;
    private String mimeType;
    private ContentElementList contentElements;
    private Object securityPolicy;
    private Object securityParent;
    private boolean deleted;

    Document(ObjectStore store, String classId) {
        this.store = store;
        this.classId = classId;
        this.series = new Series();
        this.series.reservation = this;
    }

    public Id get_Id() {
        return id;
    }

    public Properties getProperties() {
        return properties;
    }

    /** The name is the document title. */
    public String get_Name() {
        return properties.get("DocumentTitle") == null ? null : properties.get("DocumentTitle").getStringValue();
    }

    public String get_MimeType() {
        return mimeType;
    }

    public void set_MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public ContentElementList get_ContentElements() {
        return contentElements;
    }

    public void set_ContentElements(ContentElementList elements) {
        this.contentElements = elements;
    }

    public Object get_SecurityPolicy() {
        return securityPolicy;
    }

    public void set_SecurityPolicy(Object policy) {
        this.securityPolicy = policy;
    }

    public Object get_SecurityParent() {
        return securityParent;
    }

    public void set_SecurityParent(Object parent) {
        this.securityParent = parent;
    }

    public FolderSet get_FoldersFiledIn() {
        return new FolderSet(folders);
    }

    void addFolder(Folder folder) {
        if (!folders.contains(folder)) {
            folders.add(folder);
        }
    }

    public Boolean get_IsCurrentVersion() {
        return Boolean.valueOf(series.current == this);
    }

    /** The checked-in versions, oldest first. */
    public VersionableSet get_Versions() {
        return new VersionableSet(series.versions);
    }

    /** The checked-out version of this document, or null. */
    public Document get_Reservation() {
        return series.reservation;
    }

    /**
     * Checks out the current version: the reservation starts with the given properties, the mime
     * type, permissions and security of this version and a copy of its content list.
     */
    public void checkout(ReservationType type, Id reservationId, String reservationClass, Properties reservationProperties) {
        if (series.current != this || series.reservation != null) {
            throw new IllegalStateException("Only an unreserved current version can be checked out");
        }
        Document reservation = new Document(store, reservationClass == null ? classId : reservationClass);
        reservation.series = series;
        if (reservationProperties != null) {
            reservationProperties.copyTo(reservation.properties);
        }
        reservation.mimeType = mimeType;
        reservation.set_Permissions(get_Permissions());
        reservation.securityPolicy = securityPolicy;
        reservation.securityParent = securityParent;
        if (contentElements != null) {
            reservation.contentElements = new ContentElementList();
            reservation.contentElements.addAll(contentElements);
        }
        series.reservation = reservation;
        store.add(reservation);
    }

    /**
     * Marks the reservation of this document for deletion and returns it; saving it drops the
     * reservation.
     */
    public Document cancelCheckout() {
        Document reservation = series.reservation;
        if (reservation == null || reservation == series.current) {
            throw new IllegalStateException("The document is not checked out");
        }
        reservation.delete();
        return reservation;
    }

    /**
     * Makes this reservation the current version. The in-memory store numbers no versions, so
     * major and minor check-ins differ in nothing.
     */
    public void checkin(AutoClassify classify, CheckinType type) {
        if (series.reservation != this) {
            throw new IllegalStateException("Only a reservation can be checked in");
        }
        series.versions.add(this);
        series.current = this;
        series.reservation = null;
    }

    /** Marks this version for deletion when it is next saved. */
    public void delete() {
        deleted = true;
    }

    /** Stores a new document, or removes a version marked for deletion. */
    public void save(RefreshMode mode) {
        if (deleted) {
            series.versions.remove(this);
            if (series.current == this) {
                series.current = series.versions.isEmpty() ? null : series.versions.get(series.versions.size() - 1);
            }
            if (series.reservation == this) {
                series.reservation = null;
            }
            for (Folder folder : folders) {
                folder.removeContainee(this);
            }
            store.remove(this);
        } else {
            store.add(this);
        }
    }

    /** The values held in memory are always the stored ones; there is nothing to reload. */
    public void refresh() {
    }
}
