package valritor.util;

import java.util.Locale;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Platform probes read from the system properties and the runtime. app.util.PlatformUtil and
 * app.util.PlatformInfo build on them.
 *
 * Probes for old-browser workarounds hold on a legacy VM: one reporting a Java version of 1.1 or
 * older (the Microsoft VM, Netscape's VM, the classic Mac OS VM). No later VM needs them.
 */
public abstract class PlatformInfo{

	private static boolean solarisChecked = false;
	private static boolean solarisFlag = false;

	/**
	 * Returns the system property, or null when it is not set.
	 */
	public static final String getSystemProperty(String key){
		return System.getProperty(key);
	}

	public static final String getOsName(){
		return getSystemProperty("os.name");
	}

	public static final String getJavaVendor(){
		return getSystemProperty("java.vendor");
	}

	private static final String lowerOsName(){
		String name = getOsName();
		return name == null ? "" : name.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * True when the lower-cased os.name equals name, for example "windows xp".
	 */
	public static final boolean matchesOsName(String name){
		return lowerOsName().equals(name);
	}

	public static final boolean isWindows(){
		return lowerOsName().startsWith("windows");
	}

	/**
	 * Windows NT 4: os.name "Windows NT" with an os.version starting with 4.
	 */
	public static final boolean isWindowsNT4(){
		String version = getSystemProperty("os.version");
		return matchesOsName("windows nt") && version != null && version.startsWith("4");
	}

	/**
	 * Windows Vista, 7 or later: Windows with an os.version of 6.0 or higher.
	 */
	public static final boolean isWindowsVista7Plus(){
		if(!isWindows()){
			return false;
		}
		String version = getSystemProperty("os.version");
		if(version == null){
			return false;
		}
		return leadingNumber(version, 0) >= 6;
	}

	/**
	 * SunOS or Solaris, read once and kept.
	 */
	public static final boolean isSolarisCached(){
		if(!solarisChecked){
			String name = lowerOsName();
			solarisFlag = name.startsWith("sunos") || name.startsWith("solaris");
			solarisChecked = true;
		}
		return solarisFlag;
	}

	/**
	 * Windows, the platform the code takes when no other one is detected.
	 */
	public static final boolean isDefaultPlatform(){
		return isWindows();
	}

	/**
	 * None of the systems the code tells apart: Windows, Mac OS, Linux, SunOS or Solaris, HP-UX,
	 * AIX.
	 */
	public static final boolean isUnknownPlatform(){
		String name = lowerOsName();
		return !(isWindows() || name.startsWith("mac") || name.equals("linux") || isSolarisCached()
			|| name.equals("hp-ux") || name.equals("aix"));
	}

	/**
	 * The classic Mac OS, whose file names hold at most 31 characters. Mac OS X is not.
	 */
	public static final boolean hasShortFileNames(){
		String name = lowerOsName();
		return name.startsWith("mac") && name.indexOf("os x") < 0;
	}

	/**
	 * True outside a browser plug-in, which sets javaplugin.version.
	 */
	public static final boolean isApplication(){
		return getSystemProperty("javaplugin.version") == null;
	}

	/**
	 * True inside a browser plug-in.
	 */
	public static final boolean usesPlugin(String logName){
		return !isApplication();
	}

	/**
	 * The runtime reports a maximum heap size.
	 */
	public static final boolean hasMaxMemory(String logName){
		return Runtime.getRuntime().maxMemory() != Long.MAX_VALUE;
	}

	/**
	 * The applet sits in a browser plug-in, whose window may report a size of 0 x 0.
	 */
	public static final boolean requiresResizeWorkaround(){
		return usesPlugin(null);
	}

	/**
	 * The applet sits in a browser plug-in, whose window size stands in when the applet has none.
	 */
	public static final boolean needsWindowSize(){
		return usesPlugin(null);
	}

	/**
	 * A dialog needs a real owner frame: Java before 1.6 refuses a null owner.
	 */
	public static final boolean requiresShowingOwner(){
		return isJavaBefore(6);
	}

	/**
	 * The Microsoft VM, which loads archives as CAB files.
	 */
	public static final boolean isCabPlatform(){
		return JvmInfo.isMsJvm();
	}

	/* Whether the native print library has loaded; PrintDelegate.load tells. */
	private static boolean nativeLoaded = false;

	/**
	 * The native print library (the print accelerator PrintDelegate loads) has loaded, so the
	 * native print job and clipboard are reachable.
	 */
	public static final boolean hasNativeAccess(){
		return nativeLoaded;
	}

	public static final void setNativeLoaded(boolean loaded){
		nativeLoaded = loaded;
	}

	/**
	 * Name of the printer set for the document logName (its printer option), else of the default
	 * print service, or null when there is none.
	 */
	public static final String getDefaultPrinter(String logName){
		String printer = app.document.DocumentConfig.getStringOption(logName, app.document.DocumentParameters.printerName);
		if (printer != null && printer.length() > 0) return printer;
		PrintService service = PrintServiceLookup.lookupDefaultPrintService();
		return service == null ? null : service.getName();
	}

	/**
	 * A legacy VM, which prints on the calling thread.
	 */
	public static final boolean isLegacyPlatform(){
		return isJavaBefore(2);
	}

	/**
	 * A legacy VM, whose applet stop needs the full stop path.
	 */
	public static final boolean isFullStopRequired(){
		return isJavaBefore(2);
	}

	/**
	 * A legacy VM, whose sandbox restricts the threads an applet may start.
	 */
	public static final boolean isThreadingRestricted(){
		return isJavaBefore(2);
	}

	/**
	 * A legacy VM without the threading that threaded print output needs.
	 */
	public static final boolean isThreadingUnsupported(){
		return isJavaBefore(2);
	}

	/**
	 * A legacy VM holds a small heap.
	 */
	public static final boolean isSmallMemoryPlatform(String logName){
		return isJavaBefore(2);
	}

	/**
	 * Any VM after the legacy ones.
	 */
	public static final boolean isLargeMemoryPlatform(String logName){
		return !isJavaBefore(2);
	}

	/**
	 * Any VM after the legacy ones, where the fallback font is taken.
	 */
	public static final boolean isSupported(){
		return !isJavaBefore(2);
	}

	/**
	 * Any VM after the legacy ones, which reads the version properties.
	 */
	public static final boolean isPlatformReady(){
		return !isJavaBefore(2);
	}

	/**
	 * Any VM after the legacy ones, which reports the version properties.
	 */
	public static final boolean hasVersionInfo(){
		return !isJavaBefore(2);
	}

	/**
	 * True for a java.version of the form 1.x with x below minor, so 1.1.8 is before 1.2 and
	 * 1.8.0 or 17 is not.
	 */
	private static final boolean isJavaBefore(int minor){
		String version = getSystemProperty("java.version");
		if(version == null || !version.startsWith("1.")){
			return false;
		}
		int found = leadingNumber(version, 2);
		return found >= 0 && found < minor;
	}

	/**
	 * The number made by the ASCII digits of s from index start on, or -1 when there are none.
	 */
	private static final int leadingNumber(String s, int start){
		int n = -1;
		for(int i = start; i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9'; i++){
			n = (n < 0 ? 0 : n * 10) + (s.charAt(i) - '0');
		}
		return n;
	}
}
