package valritor.logging;

/**
 * Source of the trace settings read by jiLogManager.initTrace.
 */
public interface jiTraceParameterProvider{

	/**
	 * Returns the value of the named parameter, or null when it is not set.
	 */
	public String getParameter(String name);
}
