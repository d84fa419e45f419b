/*
 * Describes one module's license state; moduleNames lists the sixteen module names the report
 * builder handles.
 */
package license.info;

public interface ModuleInfo {
	public final static String[] moduleNames = {"annotate", "htmlview", "htmltouch", "printAccel", "pdf", "cold", 
		"lzw", "v3png", "email", "msexcel", "mspowerpoint", "msword", "stellent", "burn", "streamer", "pro"};
	
	boolean isUsed();
	String getEnd();
	String getName();
	boolean isInstalled();
}
