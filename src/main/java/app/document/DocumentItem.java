package app.document;

import java.net.URL;

import app.util.ConfigStore;
import app.util.GeneralUtil;

/**
 * Describes one item of a document: ids, names, MIME type and revision.
 */
public class DocumentItem {
	/** item index */
	public int index;
	/**
	 * Internal id of the item; an empty id is stored as null.
	 */
	public String internalId;
	/**
	 * Id assigned externally; used to build the location.
	 */
	private String externalId;
	public String filename;
	public String displayName;
	public String localFilename;
	public String storedName;
	public String mimeType;
	public boolean selected;
	// whether resolveFilename() rewrites the filename
	private boolean resolvable;
	/**
	 * -999 until setRevision() is called.
	 */
	private int revision;
	/**
	 * True until setRevision() is called.
	 */
	private boolean revisionUnset;
	private boolean available = true;

	/**
	 * An empty internalId is stored as null, which makes isUnavailable() true. If both names are
	 * null, both become "image".
	 */
	public DocumentItem(int index, String internalId, String externalId, String displayName, String filename, String mimeType, String storedName, boolean available, String configFlag) {
		this.index = index;
		this.internalId = internalId;
		if (this.internalId != null && this.internalId.length() == 0)
			this.internalId = null;
		this.externalId = externalId;
		revisionUnset = true;
		revision = -999;
		this.available = available;
		// display name and filename stand in for each other
		if (displayName == null && filename == null) {
			filename = "image";
			displayName = filename;
		} else if (displayName == null && filename != null) {
			displayName = filename;
		} else if (filename == null && displayName != null) {
			filename = displayName;
		}
		this.displayName = displayName;
		this.filename = filename;
		this.mimeType = mimeType;
		this.storedName = storedName;
		selected = false;
		resolvable = ConfigStore.getBoolean(DocumentFlags.RESOLVE_FILENAMES, configFlag);
	}

	/**
	 * Turns off resolution for this item for good, so resolveFilename() returns this name
	 * unchanged.
	 */
	public void setFilename(String filename) {
		// a filename set here is used as it is
		resolvable = false;
		this.filename = filename;
	}

	public String resolveFilename(String fname) {
		String filename = this.filename;
		if (resolvable == true) {
			filename = GeneralUtil.sanitizeFileName(filename, fname);
		}
		return filename;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getName());
		sb.append("index=").append(index).append(":  internalId=").append(internalId).append("; \n\texternalId=" + externalId).append("; \n\tdisplayName=").append(displayName).append("; \n\tfilename=").append(filename).append(
				"; \n\tlocalFilename=").append(localFilename).append("; \n\tmimeType=").append(mimeType).append("; \n\tselected=").append(selected);
		return sb.toString();
	}

	/**
	 * Convenience method.
	 */
	public boolean isUnavailable() {
		// Unavailable when there is no internal id or the item was marked unavailable.
		return internalId == null || available == false;
	}

	public void setRevision(int revision) {
		this.revision = revision;
		revisionUnset = false;
	}

	public boolean isRevisionUnset() {
		return revisionUnset;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	/**
	 * Returns the location as a URL, or as a string if it is no valid URL.
	 */
	public Object getUrl() {
		// Callers must check the type of the result: it is a URL, or the plain String when parsing
		// fails.
		String location = getLocation();
		Object url = location;
		try {
			url = new URL(location);
		} catch (Exception ex) {
		}
		return url;
	}

	public String getLocation() {
		if (filename == null) {
			// The location is externalId followed by the revision. "doc" gives "doc-999" before
			// setRevision() and "doc3" after setRevision(3).
			return (externalId + revision);
		} else {
			return (externalId + revision);
		}
	}
}
