package valritor.util;

import java.util.Locale;

/**
 * Facts about the running Java VM.
 */
public abstract class JvmInfo{

	/**
	 * True on the old Microsoft VM: vendor naming Microsoft with a 1.1 Java version. Later
	 * Microsoft builds of the JDK report newer versions and give false.
	 */
	public static final boolean isMsJvm(){
		try{
			String vendor = System.getProperty("java.vendor");
			String version = System.getProperty("java.version");
			return vendor != null && version != null
				&& vendor.toLowerCase(Locale.ENGLISH).indexOf("microsoft") >= 0 && version.startsWith("1.1");
		}catch(Exception exp){
			return false;
		}
	}
}
