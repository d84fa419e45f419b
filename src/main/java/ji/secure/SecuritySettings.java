/*
 * Holds one annotation's permission flags, view level, owner, passwords, client permission and
 * permission entries, all filled through setters while the annotation data is read. A fresh
 * instance allows everything: every flag is true, the view level is 0, the texts are null and
 * there are no entries. The passwords, client permission, entries and initializing mark have no
 * getters; they are only written here and carried over by copy. copy gives a second instance that
 * later setters and addEntry calls on either side do not reach.
 */
package ji.secure;

import java.util.Vector;

/**
 * The security of one annotation: what the user may do with it, its owner and passwords, the
 * view level and the permission entries read from the annotation data.
 */
public class SecuritySettings {

    /**
     * Only setInitializing writes this and only copy reads it; no check in this class depends on
     * it.
     */
    private boolean initializing = false;
    /**
     * Each of the six flags starts true, so any flag the annotation data never sets stays allowed.
     */
    private boolean read = true;
    private boolean modify = true;
    private boolean execute = true;
    private boolean print = true;
    private boolean delete = true;
    private boolean modifySecurity = true;
    private int view = 0;
    private String owner = null;
    private String modifyPassword = null;
    private String securityPassword = null;
    private String textPassword = null;
    private String clientPermission = null;
    private Vector entries = new Vector();

    /**
     * Marks the settings as being filled from annotation data.
     */
    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setModify(boolean modify) {
        this.modify = modify;
    }

    public void setExecute(boolean execute) {
        this.execute = execute;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setModifySecurity(boolean modifySecurity) {
        this.modifySecurity = modifySecurity;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isModify() {
        return modify;
    }

    public boolean isExecute() {
        return execute;
    }

    public boolean isPrint() {
        return print;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isModifySecurity() {
        return modifySecurity;
    }

    /**
     * Sets modify, modify-security and delete together.
     */
    public void setEditPermissions(boolean edit, boolean editSecurity, boolean delete) {
        // Read, execute and print keep their values, so this is not a full reset of the flags.
        this.modify = edit;
        this.modifySecurity = editSecurity;
        this.delete = delete;
    }

    public void setView(int view) {
        this.view = view;
    }

    public int getView() {
        return view;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }

    public void setModifyPassword(String password) {
        this.modifyPassword = password;
    }

    public void setSecurityPassword(String password) {
        this.securityPassword = password;
    }

    public void setTextPassword(String password) {
        this.textPassword = password;
    }

    public void setClientPermission(String clientPermission) {
        this.clientPermission = clientPermission;
    }

    public void addEntry(SecurityEntry entry) {
        // Entries are appended in arrival order without any check, so the same entry added twice
        // appears twice.
        entries.addElement(entry);
    }

    /**
     * A copy with the same flags, texts and entries; later changes to either do not touch the
     * other (the entries themselves are shared).
     */
    public SecuritySettings copy() {
        SecuritySettings copy = new SecuritySettings();
        // The initializing mark is carried over, so a copy taken while the data is still being
        // read stays marked.
        copy.initializing = initializing;
        copy.read = read;
        copy.modify = modify;
        copy.execute = execute;
        copy.print = print;
        copy.delete = delete;
        copy.modifySecurity = modifySecurity;
        copy.view = view;
        copy.owner = owner;
        copy.modifyPassword = modifyPassword;
        copy.securityPassword = securityPassword;
        copy.textPassword = textPassword;
        copy.clientPermission = clientPermission;
        // Adding an entry to the copy leaves the original's size unchanged, for example one entry
        // against two, because the vector itself is cloned.
        copy.entries = (Vector) entries.clone();
        return copy;
    }
}
