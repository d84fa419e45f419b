package image.api;

import java.io.OutputStream;

import app.document.DocumentItem;
import app.net.Connection2;

/**
 * What a document holds besides its pages, as a filter that knows it gives it: its items (such as
 * attachments), its outline and bookmarks, and its file name.
 */
public interface DocumentContents {

	public DocumentItem[] listItems() throws Exception;

	/**
	 * Writes the item's content to the stream, fetching it through the connection when it is not
	 * held locally.
	 */
	public void writeItem(DocumentItem item, OutputStream out, Connection2 connection) throws Exception;

	public boolean hasOutlineEntries();

	public boolean hasBookmarkEntries();

	public String getFileName();
}
