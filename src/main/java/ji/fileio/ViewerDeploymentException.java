/*
 * Exception that wraps a cause with a fixed deployment message and keeps an archive name, which
 * toString and buildHelpText pass into numbered localized messages.
 */
package ji.fileio;

import app.document.DocumentParameters;
import app.util.ConfigStore;
import version.res.Messages;

public class ViewerDeploymentException extends Exception
{
	
	public ViewerDeploymentException(Throwable e,String s)
	{
		super("Error in viewer deployment, possibly caused by a partial update to viewer archives.  ", e);
		archiveName = s;
	}
	
	public String toString()
	{
			return Messages.get(1761, archiveName);
	}
	
	public
	String buildHelpText()
	{
		String helpText = null;
		
		// Help text is built only while the stored option for this archive is false; otherwise
		// null is returned.
		if (!ConfigStore.getBoolean(DocumentParameters.checkedOption, archiveName))
		{
			helpText = "\n" + Messages.get(937, archiveName) + "\n \n" 
				+ Messages.get(938, archiveName) + "\n \n"
				+ Messages.get(1762, archiveName) + "\n \n"
				+ Messages.get(812, archiveName) + "\n \n";
		}// end if
		
		return helpText;
	}// end buildHelpText
	
	private String archiveName;
}
