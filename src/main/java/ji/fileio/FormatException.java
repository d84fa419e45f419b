package ji.fileio;

/**
 * Its recoverable flag defaults to true. toString prefixes "Format Exception" so log lines show
 * the type.
 */
public class FormatException
	extends Exception
{
	public String toString()
	{
		if (getMessage() != null)
			return "Format Exception: " + getMessage();
		else
			return "Format Exception";
	}
	
	/**
	* Set recoverable flag.
	* This can be either true or false. True means that the image data is (likely to be) OK,
	* but the header was prodding the loader down the wrong track.
	* false means that the image is totally messed up.
	* The default is true.
	*/
	public FormatException(String s)
	{
		super(s);
	}
	
	/**
	* This one lets you set message and recoverable
	*/
	public FormatException(String s, boolean isRec)
	{
		super(s);
		recoverable = isRec;
	}
	
	/**
	* Retrieve recoverable flag.
	*/	
	public final boolean
	getRecoverable()
	{
		return recoverable;
	}// end getRecoverable
	
	private boolean recoverable = true;
}
