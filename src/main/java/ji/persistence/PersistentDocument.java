package ji.persistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ji.parser.xml.XmlNode;
import ji.parser.xml.XmlParser;
import app.util.GeneralUtil;

/**
 * Allows storage and retrieval from a permanent means, such as a
 * file or database stream.
 *
 */
public abstract class PersistentDocument implements Serializable {
    /**
     * Status codes; only these are assigned, and the is... checks below compare against them.
     */
    public static final int LOADED = 801;
    public static final int EDITING = 802;
    public static final int READY_TO_DELETE = 803;
    public static final int FAILED_TO_SAVE = 804;
    public static final int DELETED = 805;
    private static final long serialVersionUID = 2558581494454582414L;

    /**
     * Transient, so a deserialized document has status 0, matching none of the constants.
     */
    private transient int status;
    protected transient Date creationDate, lastModifiedDate;

    protected String fileExtension;

    protected XmlNode root;
    private String systemId;
    private String dateFormatPattern;
    private transient SimpleDateFormat dateFormat;

    // ------------------------------------------------------------
    //  Constructors
    // ------------------------------------------------------------

    /**
     * Constructor for PersistentDocument.
     */
    private PersistentDocument(int status) {
        this.status = status;
        // root is still null here, so the pattern is not written as an attribute.
        setDateFormat("yyyy.MM.dd HH:mm:ss z");

        fileExtension = ".xml";
    }

    /**
     * Constructor for PersistentDocument with an existing tree.
     *
     * @param status initial status
     * @param tree root node of the document
     */
    public PersistentDocument(int status, XmlNode tree) {
        this(status);
        root = tree;
    }

    /**
     *
     *
     * @param name name of the node
     */
    public PersistentDocument(int status, String sub, String name) throws Exception {
        // Sets status, date format and the ".xml" default before sub overrides it.
        this(status);
        if (sub != null) {
            // Set before stripExtension, which reads fileExtension.
            fileExtension = sub;
        }
        // makeRoot runs inside this constructor, so subclass field initializers have not run yet
        // when it is called.
        root = makeRoot(stripExtension(name));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        dateFormat = new SimpleDateFormat(dateFormatPattern);
    }

    protected abstract XmlNode makeRoot(String name) throws Exception;

    public abstract PersistentDocument create(String id) throws Exception;

    // ------------------------------------------------------------
    //  Abstract methods
    // ------------------------------------------------------------

    /**
     * Get the ID of this object.
     */
    public abstract String getId();

    /**
     * Get the external ID of this object; this is the way that external
     * code must refer to the object, not by local ID.
     */
    public abstract String getExternalId();

    /**
     * Determines if this object is new.
     */
    public abstract boolean isNew();

    /**
     * Set the new status.
     *
     * @param  status  new flag
     */
    public abstract void setNew(boolean status);

    // ------------------------------------------------------------
    //  Attribute setters/getters
    // ------------------------------------------------------------

    /**
     * Sets the date format to be used to represent date objects.
     *
     * @param  pattern  the pattern describing the date and time format
     * @see SimpleDateFormat
     * @exception  IllegalArgumentException  if the pattern is invalid
     */
    public void setDateFormat(String pattern) throws IllegalArgumentException {
        // Building the formatter first means an invalid pattern throws before any field changes.
        dateFormat = new SimpleDateFormat(pattern);
        dateFormatPattern = pattern;
        if (root != null) {
            // Only written when a root exists; the constructors call this before root is set.
            root.setAttribute("dateFormat", dateFormatPattern);
        }
    }

    /**
     * Sets the raw creation date.
     *
     * @param  date  the creation date
     */
    public void setCreationDate(Date date) {
        creationDate = date;

        // A null date clears the field but leaves any earlier attribute on the root.
        if (date != null && root != null) {
            root.setAttribute("creationDate", dateFormat.format(creationDate));
        }
    }

    /**
     * Sets the last modification date.
     *
     * @param  date  the last modification date
     */
    public void setLastModifiedDate(Date date) {
        lastModifiedDate = date;

        if (date != null && root != null) {
            root.setAttribute("lastModifiedDate", dateFormat.format(lastModifiedDate));
        }
    }

    /**
     * Returns the last modification date.
     *
     * @return  the last modification date
     */
    public Date getLastModifiedDate() {
        if (lastModifiedDate == null) {
            // Parsed lazily from the root's "lastModifiedDate" value and cached; later changes to
            // that value are not seen here.
            lastModifiedDate = parseDate("lastModifiedDate");
        }
        return lastModifiedDate;
    }

    public void markSaved() {
        // Both a successful load and a successful save end in LOADED.
        status = LOADED;
    }

    /**
     * Determines if this object was successfully loaded.
     */
    public boolean isParsed() {
        return status == LOADED;
    }

    /**
     * Determines if this object has been marked done.
     */
    public boolean isDone() {
        // The two end states other than LOADED; isComplete instead pairs DELETED with LOADED.
        return (status == DELETED || status == FAILED_TO_SAVE);
    }

    /**
     * Mark this document as being deleted.
     */
    public void markDeleted() {
        status = DELETED;
    }

    /**
     * Determine if this document is marked for deletion.
     */
    public boolean isDeleted() {
        return status == DELETED;
    }

    /**
     * Determines if this object has just been loaded or deleted.
     */
    public boolean isComplete() {
        return status == DELETED || status == LOADED;
    }

    /**
     * Mark this document as being edited.
     */
    public void markEditing() {
        status = EDITING;
    }

    /**
     * Determine if this document is marked at being edited.
     */
    public boolean isEditing() {
        return status == EDITING;
    }

    /**
     * Mark this document as ready to be deleted.
     */
    public void markReadyToDelete() {
        status = READY_TO_DELETE;
    }

    /**
     * Mark this document as having failed to save.
     */
    public void markFailed() {
        status = FAILED_TO_SAVE;
    }

    // ------------------------------------------------------------
    //  Abstract methods
    // ------------------------------------------------------------

    protected abstract String getDocType();

    protected abstract String getPublicId();

    /**
     * Loads the object from persistent data.
     */
    public PersistentDocument read(InputStream in, XmlParser listener) throws Exception {
        // Returns the document built by the streamer, a new one from create, not this object.
        return new DocumentStreamer(listener).load(this, in);
    }

    /**
     * Saves the object to persistent data.
     */
    public void save(OutputStream out) throws Exception {
        new DocumentStreamer(null).save(this, out);
    }

    public final XmlNode getRoot() {
        return root;
    }

    /**
     * Write the contents of this structure to the specified writer,
     * including an XML header.
     */
    public final void write(PrintWriter writer) {
        write(writer, true);
    }

    /**
     * Write the contents of this structure to the specified writer,
     * optionally including an XML header.
     */
    public final void write(PrintWriter writer, boolean includeHeader) {
        if (includeHeader) {
            // The header always declares UTF-8; a null systemId is written as an empty quoted
            // string.
            writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

            writer.println(
                    "<!DOCTYPE "
                            + getDocType()
                            + " PUBLIC \""
                            + getPublicId()
                            + "\" \""
                            + (systemId == null ? "" : systemId)
                            + "\">");
        }

        root.writeNode(writer, 0);
    }

    /**
     * Get the XML representation of this document.
     */
    @Override
    public String toString() {
        ByteArrayOutputStream out = null;
        PrintWriter writer = new PrintWriter(out = new ByteArrayOutputStream());
        write(writer);
        // Flushed before reading the buffer, otherwise text still held by the writer would be
        // missing.
        writer.flush();
        String xml = out.toString();
        writer.close();
        return xml;
    }

    private Date parseDate(String name) {
        String dateText = null;
        if (root != null) {
            dateText = root.getValue(name);
        }
        Date date = null;
        // A value for which GeneralUtil.isEmpty is true, or one that does not parse with the
        // current pattern, yields the current time.
        if (GeneralUtil.isEmpty(dateText)) {
            date = new Date();
        }
        else {
            try {
                date = dateFormat.parse(dateText);
            }
            catch (ParseException ex) {
                date = new Date();
            }
        }
        return date;
    }

    /**
     * <code>isBefore</code> compares the date argument with this
     * document's last modification date.
     *
     * @param date a date expressing the time
     * @return true if the given date is before the last modification date
     */
    public boolean isBefore(Date date) {
        // Uses getLastModifiedDate, so the date is parsed from the root when not yet cached.
        return date.before(getLastModifiedDate());
    }

    protected String stripExtension(String name) {
        if (name != null) {
            // Cuts at the first occurrence anywhere, not only at the end: "report.xml" and
            // "report.xml.bak" both give "report".
            int ext = name.indexOf(fileExtension);
            if (ext != -1) {
                name = name.substring(0, ext);
            }
        }
        if (name == null) {
            // A null name becomes "-1".
            name = "-1";
        }
        return name;
    }
}
