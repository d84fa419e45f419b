/*
 * Declares a message behind the email filters: open and setSource bind the input, getMimeType
 * reports the body type used to choose a renderer, and createHandle, getAttachments, writeTo and
 * release give access to the content, its parts and its cleanup.
 */
package lorvarix.filter.email;

import java.io.OutputStream;
import java.util.HashSet;

import app.document.DocumentItem;
import app.document.ItemWriter;
import ji.fileio.FileHandle;
import ji.v1event.CompletionListener;

public interface MessageSource extends ItemWriter
{
	String getType();
	void open(Object source, CompletionListener listener) throws Exception;
	void	setSource(Object source, String logSource);
	String	getMimeType();
	String	getCharset();
	void	prepare() throws Exception;
	String	resolveCid(String cid) throws Exception;
	String	getName();
	FileHandle createHandle() throws Exception;
	DocumentItem[] getAttachments(boolean prepare) throws Exception;
	boolean hasAttachments();
	boolean isComplete();
	String	getBodyText();
	void	writeTo(DocumentItem item, OutputStream out) throws IllegalArgumentException, Exception;
	void	release();
	void		setContentIds( HashSet h );
	String		getDisplayName();
	String	getHeader(String name);
	String	getLocale();
}
