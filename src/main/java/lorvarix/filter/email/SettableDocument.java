/*
 * A Swing Document whose content can be set from a URL string.
 */
package lorvarix.filter.email;

import javax.swing.text.Document;

public interface SettableDocument extends Document
{
	public void setSource(String urlStr) throws Exception;
}
