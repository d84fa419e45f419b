package app.annotate;

public class AnnotationStyle extends AnnotationBase
{
	// Ordinary constructor
	public AnnotationStyle(AnnotationHost host,String aStyle)
	{
		super(host,aStyle);
	}

	/**
	 * Flag indicating general availability
	 * @return is it enabled
	 */
    @Override
    protected boolean isEnabled()
	{
		// This always reports disabled, even though accepts() admits every host.
		return false;
	}

    /**
     * Does this type of annotation support the given host
     * @param host host to use
     * @return whether host is supported
     */
    @Override
    protected boolean accepts(AnnotationHost host)
    {
        return true;
    }
}
