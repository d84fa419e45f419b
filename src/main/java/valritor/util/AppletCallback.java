package valritor.util;

/**
 * Parameter lookup of the applet, or of a stand-in holding parameters.
 */
public interface AppletCallback{

	/**
	 * Returns the value of the named parameter, or defaultValue when it is not set.
	 */
	public String getParameterWithDefault(String name, String defaultValue);
}
