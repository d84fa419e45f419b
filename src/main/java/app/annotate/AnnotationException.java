package app.annotate;

import version.res.Messages;
import app.util.GeneralUtil;

/**
 * An exception whose message combines a localized title with either its own text or a wrapped
 * cause.
 */
public class AnnotationException extends Exception
{
    // introduce member to hold exception
    private Exception cause;

    //contextual knowledge
    private String title;
    private String footer;
    private String detail;
	
    /**
     * human readable text
     * @return string
     */
	public String toString()
	{
		String s = "Annotation Exception";
		if(getMessage()!=null)
		{
			s+=": ";
			s+=getMessage();
		}
		return s;
	}
	
	// Ordinary constructor
	public AnnotationException(String aMessage)
	{
		super(aMessage);
	}

	/**
	 * Ordinary constructor
	 * @param anEx exception
	 */
	public AnnotationException(String result,Exception anEx,String info)
	{
		// No message is passed to the superclass, so getMessage() takes one of the cause-based
		// forms.
		cause=anEx;
		title = Messages.get(526, result);
		String key = Messages.get(188, result);
        footer = key;
		detail = info;
	}
	/**
	 * Ordinary constructor
	 * @param info exception message
	 */
	public AnnotationException(String result,String info)
	{
		super(info);
		title = Messages.get(526, result);
	}
	
	/**
	 * Get descriptive message
	 * @return exception message
	 */
	public final String getMessage()
	{
	    // With no cause, this gives the title, if any, plus the base message. With a cause that has no
	    // message, it adds the cause, footer and detail. Otherwise it gives only the title and the
	    // cause.
	    String message;
	    
	    // now use cause message if exists
	    if(cause==null)
	        message = title == null ? super.getMessage() : title + "\n" + super.getMessage();
		else if(GeneralUtil.isEmpty(cause.getMessage()))
			message = title+"\n("+cause+")\n"+ footer+": "+detail;
		else
			message = title + "\n(" + cause + ")";
        
	    return message;
	}

    /**
     * @return Returns the wrapped exception.
     */
    public final Exception getException()
    {
        return cause;
    }
}
