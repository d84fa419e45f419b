/*
 * Checked exception whose toString prefixes any message with a fixed cancel label.
 */
package ji.fileio;

public class CancelException
	extends Exception
{
	public String toString()
	{
		if (getMessage() != null)
			return "Cancel Exception: " + getMessage();
		else
			return "Cancel Exception";
	}
	
	public CancelException(String s)
	{
		super(s);
	}
}
