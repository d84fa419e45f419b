/*
 * Checked exception whose toString prints a fixed label, followed by the message when one is set.
 */
package ji.fileio;

public class FilterUnlicensedException
	extends Exception
{
	public String toString()
	{
		if (getMessage() != null)
			return "Filter Unlicensed Exception: " + getMessage();
		else
			return "Filter Unlicensed Exception";
	}
	
	public FilterUnlicensedException(String s)
	{
		super(s);
	}
}
