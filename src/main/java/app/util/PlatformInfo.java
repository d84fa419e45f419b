/*
 * Answers questions about the running platform from system properties, inherited name checks and,
 * off Windows, the output of the uname command: OS family and release, CPU architecture, Java and
 * plugin versions, and print support. Most answers are computed lazily and cached in static
 * fields, each guarded by a null value, a -1 or a *Checked flag, so later calls return the first
 * result. parseVersion splits version strings into major, minor, patch and update numbers, which
 * the AtLeast and AtMost methods compare field by field. Some Cached accessors only read a flag
 * and give false until their computing method has run.
 */
package app.util;

import java.util.Locale;
import java.util.StringTokenizer;

import ji.logging.jiLogger;

import valritor.logging.jiLogManager;

public final class PlatformInfo extends PlatformUtil {

    // Caching vars:
    private static boolean windows4x = false;
    private static boolean windows4xChecked = false;
    /**
     * A null value means the property has not been read yet. After a failed read it holds the
     * exception text instead.
     */
    private static String osArch = null;
    private static String osVersion = null;
    private static String unameMachine = null;
    private static boolean macOsChecked = false;
    private static boolean macOsXChecked = false;
    private static boolean macOsXFlag = false;
    private static boolean macOsFlag = false;
    private static boolean macJava11Checked = false;
    private static boolean macJava11Flag = false;
    private static String javaPluginVersion = null;
    /**
     * A value of -1 means not parsed yet. initPluginVersion parses again while pluginMajor is
     * still -1.
     */
    private static int pluginMajor = -1;
    private static int pluginMinor = -1;
    private static int pluginPatch = -1;
    private static int pluginUpdate = -1;
    private static boolean appleJvmFlag = false;
    private static boolean unusedFlag = false;
    private static boolean spareFlag = false;
    private static boolean printChecked = false;
    private static boolean printSupported = false;
    private static boolean java14Flag = false;
    private static boolean java14Checked = false;
    private static String javaVersion = null;
    /**
     * A value of -1 means unparsed. initJavaVersion tests javaMajor to decide whether to parse,
     * and the comparison methods see -1 as lower than any real number.
     */
    private static int javaMajor = -1;
    private static int javaMinor = -1;
    private static int javaPatch = -1;
    private static int javaUpdate = -1;
    private static boolean windowsCheckedFlag = false;
    private static boolean macOsXCheckedFlag = false;
    private static boolean testRunChecked = false;
    /**
     * Starts as true and is set once by isRunningUnderTest.
     */
    private static boolean notTestRun = true;

    // Sets system properties from a ';'-separated list of key=value pairs:
    public static final void setSystemProperties(String propertiesList) {
        if (propertiesList != null) {
            StringTokenizer st = new StringTokenizer(propertiesList, ";");
            while (st.hasMoreTokens()) {
                try {
                    String nextProperty = st.nextToken();
                    // Only the first '=' splits the pair, so "a=b=c" sets a to "b=c". Tokens
                    // without '=' are ignored. An empty key, as in "=x", makes System.setProperty
                    // throw; the catch is inside the loop, so later pairs are still applied.
                    int equalSignIndex = nextProperty.indexOf('=');
                    if (equalSignIndex > -1) {
                        System.setProperty(nextProperty.substring(0, equalSignIndex),
                                nextProperty.substring(equalSignIndex + 1));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static final String getOsArch(String logContext) {
        // If the lookup fails, the exception's text is cached as the value, so later calls return
        // that text without trying again.
        if (osArch == null) {
            try {
                osArch = getSystemProperty("os.arch");
            } catch (Exception ex) {
                ex.printStackTrace();
                osArch = ex.toString();
            }
        }
        return osArch;
    }

    public static final String getOsVersion(String logContext) {
        if (osVersion == null) {
            try {
                osVersion = getSystemProperty("os.version");
            } catch (Exception ex) {
                ex.printStackTrace();
                osVersion = ex.toString();
            }
        }
        return osVersion;
    }

    public static final String getNormalizedOsVersion(String logContext) {
        String osMajorVersion = getOsVersion(logContext);
        // Only on HP-UX is the part before the first dot dropped, e.g. "A.11.31" becomes "11.31".
        // Other systems get the version unchanged.
        if (isHpux(logContext)) {
            int dot = osMajorVersion.indexOf(".");
            if (dot != -1) {
                osMajorVersion = osMajorVersion.substring(dot + 1);
            }
        }
        return osMajorVersion;
    }

    public static final boolean isSparc(String context) {
        String osArchitecture = getOsArch(context);
        // Case-insensitive substring test, so any architecture name that contains "sparc" matches.
        return (osArchitecture.toLowerCase(Locale.ENGLISH).indexOf("sparc") > -1);
    }

    public static final boolean isSunOs(String context) {
        return getOsName().toLowerCase(Locale.ENGLISH)
                .equals("sunos");
    }

    public static final boolean isHpux(String context) {
        String platformNumber = getPlatformName(context);
        return (platformNumber.equals("hpux"));
    }

    public static final boolean isLinux(String context) {
        String platformNumber = getOsName();
        return (platformNumber.toLowerCase(Locale.ENGLISH)
                .equals("linux"));
    }

    public static final boolean isVersionAtLeast(String major_minor,
                                                 int testMajor,
                                                 int testMinor) {
        // Both limits at -1 accept any version. Otherwise the string needs a dot and numeric
        // leading parts, or substring or Integer.valueOf throws. For "10.4.2" against 10 and 5,
        // the majors are equal and 4 < 5, so the result is false.
        if (testMajor == -1 && testMinor == -1) {
            return true;
        }
        int firstDot = major_minor.indexOf(".");
        int majorValue = Integer.valueOf(major_minor.substring(0, firstDot));
        if (majorValue < testMajor) {
            return false;
        }
        if (majorValue > testMajor) {
            return true;
        }
        String minorVal = major_minor.substring(firstDot + 1);
        int minorValue = -1;
        int secondDot = minorVal.indexOf(".");
        if (secondDot > -1) {
            minorValue = Integer.valueOf(minorVal.substring(0, secondDot));
        } else {
            minorValue = Integer.valueOf(minorVal);
        }
        return (minorValue >= testMinor);
    }

    public static final boolean isVersionAtMost(String major_minor,
                                                int testMajor,
                                                int testMinor) {
        // A testMajor of -1 accepts any version, and a testMinor of -1 accepts any minor once the
        // majors are equal. For "2.6" against 2 and 4, the check is 6 <= 4, so the result is
        // false.
        if (testMajor == -1) {
            return true;
        }
        int firstDot = major_minor.indexOf(".");
        int majorValue = Integer.valueOf(major_minor.substring(0, firstDot));
        if (majorValue > testMajor) {
            return false;
        }
        if (majorValue < testMajor) {
            return true;
        }
        if (testMinor == -1) {
            return true;
        }
        String minorVal = major_minor.substring(firstDot + 1);
        int minorValue = -1;
        int secondDot = minorVal.indexOf(".");
        if (secondDot > -1) {
            minorValue = Integer.valueOf(minorVal.substring(0, secondDot));
        } else {
            minorValue = Integer.valueOf(minorVal);
        }
        return (minorValue <= testMinor);
    }

    public static final String getJavaPluginVersion(String context) {
        // The plugin property is read only when not running as an application. A non-null value is
        // cached, but a null property is read again on each call.
        if (!isApplication()) {
            try {
                if (javaPluginVersion == null) {
                    javaPluginVersion = getSystemProperty("javaplugin.version");
                }
                return javaPluginVersion;
            } catch (Exception ex) {
                jiLogManager.handleException(context, ex);
                return null;
            }
        }
        return null;
    }

    private static final void initPluginVersion(String context) {
        // Parses once, and only outside application mode: the plugin version is used, or the Java
        // version when there is no plugin property. In application mode all four plugin fields
        // stay -1.
        if (!isApplication() && pluginMajor == -1) {
            int[] plVals = null;
            String version = getJavaPluginVersion(context);
            if (version == null) {
                version = getJavaVersion(context);
            }
            if (version != null) {
                plVals = parseVersion(version);
                pluginMajor = plVals[0];
                pluginMinor = plVals[1];
                pluginPatch = plVals[2];
                pluginUpdate = plVals[3];
            }
        }
    }

    public static final boolean isPluginVersionAtLeast(int pm, int pMi, int pp, int pMu, String context) {
        // Desired major/minor/revision/update:
        int pluginMajorN = pm;
        int pluginMinorN = pMi;
        int pluginPatchN = pp;
        int pluginUpdateN = pMu;
        try {
            // A parse failure is logged here and the fields stay -1, so any request with a
            // non-negative major then fails.
            initPluginVersion(context); // sets major/minor/..., if not set yet
        } catch (Exception ex) {
            jiLogManager.handleException(context, ex);
        }
        boolean result = false;
        // Compares from major down to update, and the first field that differs decides. For plugin
        // 1.6.0_26 against the request (1, 6, 0, 20), the comparison reaches update 26 >= 20, so
        // the result is true.
        if (pluginMajor == pluginMajorN) {
            if (pluginMinor == pluginMinorN) {
                if (pluginPatch == pluginPatchN) {
                    if (pluginUpdate >= pluginUpdateN) {
                        result = true;
                    }
                } else if (pluginPatch > pluginPatchN) {
                    result = true;
                }
            } else if (pluginMinor > pluginMinorN) {
                result = true;
            }
        } else if (pluginMajor > pluginMajorN) {
            result = true;
        }
        return result;
    }

    public static final boolean isPrintSupportedCached() {
        return printSupported;
    }

    public static final boolean checkPrintSupport(String context) {
        // Computed once. isPrintSupportedCached returns false until this has run.
        if (!printChecked) {
            Class printerJobClass = null;
            try {
                initJavaVersion(context); // fill major and minor, if not set yet.
                // The PrinterJob class is probed only when the version has no parsable major, e.g.
                // "17" without a dot. A parsed version instead decides through isJavaAtLeast(1,
                // 2). If initJavaVersion throws first, neither test runs and the result is false.
                if (javaMajor == -1) {
                    printerJobClass = Class.forName("java.awt.print.PrinterJob");
                }
            } catch (Exception ignored) {
            }
            if (javaMajor > -1) {
                if (isJavaAtLeast(1, 2)) {
                    printSupported = true;
                } else {
                    printSupported = false;
                }
            } else {
                if (printerJobClass != null) {
                    printSupported = true;
                } else {
                    printSupported = false;
                }
            }
            printChecked = true;
        }
        return printSupported;
    }

    private static final void initJavaVersion(String context) {
        // Parses while javaMajor is still -1, so a version whose major stays unparsed is parsed
        // again on every call. A null Java version makes parseVersion throw, which is left to the
        // callers.
        if (javaMajor == -1) {
            int[] jVals = parseVersion(getJavaVersion(context));
            javaMajor = jVals[0];
            javaMinor = jVals[1];
            javaPatch = jVals[2];
            javaUpdate = jVals[3];
        }
    }

    private static final int[] parseVersion(String javaVersion) {
        // Returns {major, minor, patch, update}; major and minor default to -1, patch and update
        // to 0. Traced: "1.6.0_26" gives 1, 6, 0, 26; "11.0.2" gives 11, 0, 2, 0; "1.8.0_292-b10"
        // gives 1, 8, 0, 292; "9.0" has no second dot, so minor stays -1; "17" has no dot at all
        // and gives -1, -1, 0, 0.
        int[] result = new int[4];
        result[0] = -1;
        result[1] = -1;
        result[2] = 0;
        result[3] = 0;
        String jVersion = javaVersion;
        String javaPluginVersionString = null;
        // Example: 1.6.0_26
        int firstDot = jVersion.indexOf(".");
        if (firstDot > -1) {
            String firstPart = jVersion.substring(0, firstDot);
            if (valritor.util.StringUtil.isNumeric(firstPart)) {
                result[0] = valritor.util.StringUtil.parseIntOrDefault(firstPart, -1);
            }
            String dotAndMore = jVersion.substring(firstDot + 1);
            int secondDot = dotAndMore.indexOf(".");
            if (secondDot > -1) {
                String secondPart = dotAndMore.substring(0, secondDot);
                if (valritor.util.StringUtil.isNumeric(secondPart)) {
                    result[1] = valritor.util.StringUtil.parseIntOrDefault(secondPart, -1);
                }
                String revisionAndMore = dotAndMore.substring(secondDot + 1);
                int update_ = revisionAndMore.indexOf("_");
                if (update_ == -1) { // "-" is accepted as separator as well
                    update_ = revisionAndMore.indexOf("-");
                }
                if (update_ > -1) {
                    String revision = revisionAndMore.substring(0, update_);
                    if (valritor.util.StringUtil.isNumeric(revision)) {
                        result[2] = valritor.util.StringUtil.parseIntOrDefault(revision, 0);
                    }
                    String updateAndMore = revisionAndMore.substring(update_ + 1);
                    int more = updateAndMore.indexOf("_");
                    int buildIndex = updateAndMore.indexOf("-"); // the first of "_" and "-" ends the update part
                    // Picks whichever of '_' and '-' comes first, e.g. "292-b10" cuts at the '-'
                    // and leaves "292".
                    if (more == -1 && buildIndex > -1) {
                        more = buildIndex;
                    } else if (buildIndex > -1 && more > buildIndex) {
                        more = buildIndex;
                    }
                    String updateString;
                    if (more > -1) {
                        updateString = updateAndMore.substring(0, more);
                    } else {
                        updateString = updateAndMore;
                    }
                    if (valritor.util.StringUtil.isNumeric(updateString)) {
                        result[3] = valritor.util.StringUtil.parseIntOrDefault(updateString, 0);
                    }
                } else if (valritor.util.StringUtil.isNumeric(revisionAndMore)) {
                    result[2] = valritor.util.StringUtil.parseIntOrDefault(revisionAndMore, 0);
                }
            }
        }
        return result;
    }

    public static final String getJavaVersion(String loggingContext) {
        // A failed lookup is logged and leaves the cache null, so the next call tries again and
        // callers may receive null.
        if (javaVersion == null) {
            try {
                javaVersion = getSystemProperty("java.version");
            } catch (Exception ex) {
                jiLogManager.handleException(loggingContext, ex);
            }
        }
        return javaVersion;
    }

    public static final boolean isJava14OrLater(String loggingContext) {
        // Computed once. A major above 1 counts as 1.4 or later, as in "11.0.2"; a 1.x version
        // needs a minor of at least 4.
        if (!java14Checked) {
            int dotLoc = 0;
            try {
                initJavaVersion(null);
            } catch (Exception ex) {
                jiLogManager.handleException(loggingContext, ex);
            }
            java14Flag = (javaMajor > 1 || javaMinor >= 4);
            java14Checked = true;
        }
        return java14Flag;
    }

    public static final boolean isJava14OrLaterCached(String loggingContext) {
        // Unlike the other Cached accessors, this one computes the flag on first use instead of
        // returning false.
        if (!java14Checked) {
            isJava14OrLater(loggingContext);
        }
        return java14Flag;
    }

    public static final boolean isJava15OrLater(String loggingContext) {
        int dotLoc = 0;
        try {
            // Called so that the version fields are parsed before they are read below; this
            // method's own result is not cached.
            isJava14OrLater(loggingContext);
        } catch (Exception ex) {
            jiLogManager.handleException(loggingContext, ex);
        }
        return (javaMajor > 1 || javaMinor >= 5);
    }

    /**
     * Checks if the current JRE is at or beneath a specified version.
     */
    private static final boolean isJavaVersionAtMost(int maxMajor, int maxMinor, String loggingContext) {
        // Limits of 0 for revision and update make (1, 4) mean 1.4.0_0 at most, so 1.4.2 is above
        // it.
        int maxRevision = 0;
        int maxUpdate = 0;
        return isJavaVersionAtMost(maxMajor, maxMinor, maxRevision, maxUpdate, loggingContext);
    }

    /**
     * Checks if the current JRE is at or beneath a specified version.
     */
    private static final boolean isJavaVersionAtMost(int maxMajor, int maxMinor,
                                                     int maxRevision, int maxUpdate, String loggingContext) {
        // Works like isJavaVersionAtLeast with the comparisons reversed. Unparsed -1 fields count
        // as lower than any non-negative limit and give true.
        boolean result = false;
        initJavaVersion(null);
        if (javaMajor == maxMajor) {
            if (javaMinor == maxMinor) {
                if (javaPatch == maxRevision) {
                    if (javaUpdate <= maxUpdate) {
                        result = true;
                    }
                } else if (javaPatch < maxRevision) {
                    result = true;
                }
            } else if (javaMinor < maxMinor) {
                result = true;
            }
        } else if (javaMajor < maxMajor) {
            result = true;
        }
        return result;
    }

    public static final boolean isJavaAtLeast(int minMajor, int minMinor) {
        // Revision and update default to 0, so (1, 2) accepts 1.2.0_0 and anything later.
        int minRevision = 0;
        int minUpdate = 0;
        return isJavaVersionAtLeast(minMajor, minMinor, minRevision, minUpdate);
    }

    public static final boolean isJavaVersionAtLeast(int minMajor, int minMinor, int minRevision, int minUpdate) {
        boolean result = false;
        initJavaVersion(null);
        // For 1.6.0_26 against 1.6.0_30, the comparison reaches 26 >= 30 and gives false. 11.0.2
        // against 1.2 wins on the major at once.
        if (javaMajor == minMajor) {
            if (javaMinor == minMinor) {
                if (javaPatch == minRevision) {
                    if (javaUpdate >= minUpdate) {
                        result = true;
                    }
                } else if (javaPatch > minRevision) {
                    result = true;
                }
            } else if (javaMinor > minMinor) {
                result = true;
            }
        } else if (javaMajor > minMajor) {
            result = true;
        }
        return result;
    }

    public static final boolean isApplicationOrOldJava(String ctx){
        // Application mode always gives true. Otherwise the Java version must be at most 1.4.0_0.
        if(isApplication()){
            return true;
        }
        return isJavaVersionAtMost(1, 4, ctx);
    }

    public static final boolean isJavaBelow14(String loggingContext) {
        try {
            initJavaVersion(loggingContext);
            // Needs a major of at most 1 and a minor of at most 3, so 1.3.1 passes and 1.4.0 does
            // not. Any exception gives false.
            return (javaMajor <= 1 && javaMinor <= 3);
        } catch (Exception ex) {
            jiLogManager.handleException(loggingContext, ex);
            return false;
        }
    }

    public static final boolean isWindowsME(String loggingContext) {
        return matchesOsName("windows me");
    }

    public static final boolean isWindows2003(String loggingContext) {
        boolean isWindows2003 = false;
        if (isWindows()) {
            // Needs the OS version to equal "5.2" exactly after lowercasing. Non-Windows systems
            // give false.
            String winVersion = getOsVersion(loggingContext).toLowerCase();
            return winVersion.equals("5.2");
        }
        return isWindows2003;
    }

    public static final boolean isWindows2008(String context) {
        boolean isWindows2008 = false;
        // A case-sensitive search for "2008" anywhere in the OS name.
        if (isWindows() && getOsName().indexOf("2008") > -1) {
            isWindows2008 = true;
        }
        return isWindows2008;
    }

    public static final boolean isWindowsVista(String loggingContext) {
        boolean isWindowsVista = matchesOsName("windows vista");
        // If the name does not match, an OS version starting with "6.0" also counts.
        if (!isWindowsVista && isWindows()) {
            String win32Version = getOsVersion(loggingContext);
            if (win32Version != null && (win32Version.startsWith("6.0"))) {
                isWindowsVista = true;
            }
        }
        return isWindowsVista;
    }

    public static final boolean isOlderWindows(String context) {
        // Depends on the numbering from getWindowsVersionCode. Codes 2 to 5 (NT4 to 2000) give
        // true; -1 (not Windows), 0 (unknown) and 1 (Vista, 7 or later) give false.
        int jvmVersionID = getWindowsVersionCode(context);
        if (jvmVersionID == -1) {
            return false;
        } else {
            return (jvmVersionID >= 2 && jvmVersionID <= 5);
        }
    }

    public static final boolean isWindowsXP(String loggingContext) {
        boolean isWindowsXP = matchesOsName("windows xp");
        // If the name does not match, an OS version starting with "5.1" also counts.
        if (!isWindowsXP && isWindows()) {
            String win32Version = getOsVersion(loggingContext);
            if (win32Version != null && (win32Version.startsWith("5.1"))) {
                isWindowsXP = true;
            }
        }
        return isWindowsXP;
    }

    public static final boolean is64BitArch(String context){
        boolean result = false;
        try{
            String arch = getOsArch(context);
            if(arch != null){
                // Case-insensitive substring tests. Any exception leaves the result false.
                arch = arch.toLowerCase(Locale.ENGLISH);
                if(arch.indexOf("x64") >= 0){
                    result = true;
                }else if(arch.indexOf("amd64") >= 0){
                    result = true;
                }else if(arch.indexOf("x86_64") >= 0){
                    result = true;
                }
            }
        }catch(Exception ex){

        }
        return result;
    }

    public static final boolean isX86(String context){
        boolean result = false;
        try{
            String arch = getOsArch(context);
            if(arch != null){
                arch = arch.toLowerCase(Locale.ENGLISH);
                // "x86" also matches "x86_64". Failing that, any OS name that contains "windows"
                // counts, whatever the architecture.
                if(arch.indexOf("x86") >= 0){
                    result = true;
                }
            }
            if(!result){
                String osName = getOsName();
                if(valritor.util.StringUtil.toLowerCaseAscii(osName).indexOf("windows") >=0){
                    result = true;
                }
            }
        }catch(Exception ignored){

        }
        return result;
    }

    public static final boolean isWindows32Bit(String context){
        if(isWindows()){
            // On 32bit systems the architecture is "x86"
            String arch = getOsArch(context);
            if(!StringUtil.isEmptyString(arch)){
                // Only the exact value "x86" counts, so "amd64" gives false. Non-Windows systems
                // give false without logging.
                return "x86".equals(arch.toLowerCase(Locale.ENGLISH));
            }else{
                jiLogManager.logText(context, "Unable to determine Windows architecture.");
            }
        }
        return false;
    }

    public static final boolean isWindows2000(String loggingContext) {
        boolean isWin2000 = matchesOsName("windows 2000");
        if (!isWin2000 && isWindows()) {
            String win32Version = getOsVersion(loggingContext);
            if (win32Version != null && (win32Version.startsWith("5.0"))) {
                isWin2000 = true;
            }
        }
        return isWin2000;
    }

    public static final boolean isWindows4x(String loggingContext){
        // Computed once. isWindows4xCached returns false until this has run.
        if(!windows4xChecked){
            String version = getOsVersion(loggingContext);
            // Needs a Windows system whose version starts with "4", e.g. "4.10".
            if(version != null && version.startsWith("4") && isWindows()){
                windows4x = true;
            }
            windows4xChecked = true;
        }
        return windows4x;
    }

    public static final boolean isWindows4xCached(){
        return windows4x;
    }

    /**
     * @return  0=unknown default, 1=Vista7Plus, 2=NT4, 3=Windows 4.x, 4=WinME, 5=Win2000, 6=WinXP, 7=Win2003, 8=WinVista, -1=not Windows, 9=Win2008
     */
    public static final int getWindowsVersionCode(String loggingContext){
        // The first matching test wins, so the order sets the code. isWindows4xCached only reads the
        // cached flag, so code 3 appears only after isWindows4x(String) has run. A Windows system that
        // matches no test gives 0.
        if(isWindows()){
            if(isWindowsVista7Plus()){
                return 1;
            }else if(isWindows4xCached()){
                return 3;
            }else if(isWindowsNT4()){
                return 2;
            }else if(isWindowsME(loggingContext)){
                return 4;
            }else if(isWindows2000(loggingContext)){
                return 5;
            }else if(isWindowsXP(loggingContext)){
                return 6;
            }else if(isWindows2003(loggingContext)){
                return 7;
            }else if(isWindowsVista(loggingContext)){
                return 8;
            }else if(isWindows2008(loggingContext)){
                return 9;
            }
        }else{
            return -1;
        }
        return 0;
    }

    public static final boolean isMacOsX(String context){
        // The checked flag is set only when no exception occurs, so a failed check is tried again
        // on the next call. A match stays cached once it is found.
        if(!macOsXChecked){
            try{
                String system = getOsName();
                if(system != null){
                    system = system.toLowerCase(Locale.ENGLISH);
                    if(system.indexOf("os.name") >= 0 || system.indexOf("mac os x") >= 0){
                        macOsXFlag = true;
                    }
                }
                macOsXChecked = true;
            }catch(Exception ex){

            }
        }
        return macOsXFlag;
    }

    public static final boolean isMacOs(String context){
        if(!macOsChecked){
            try{
                String system = getOsName();
                if(system != null){
                    system = system.toLowerCase(Locale.ENGLISH);
                    // "mac os" also matches names containing "mac os x".
                    if(system.indexOf("macos") >= 0 || system.indexOf("mac os") >= 0){
                        macOsFlag = true;
                    }
                }
                macOsChecked = true;
            }catch(Exception ex){

            }
        }
        return macOsFlag;
    }

    /**
     * The cached result of isMacOs: false until isMacOs has run.
     */
    public static final boolean isMacOsChecked(){
        return macOsFlag;
    }

    static final boolean isMacJava11(String context){
        if(!macJava11Checked){
            try{
                if(isMacOs(context)){
                    String javaVersion = getJavaVersion(context);
                    // Only the first three characters are inspected, so "1.1.8" matches. A version
                    // shorter than three characters throws inside the try, leaves the check
                    // unmarked, and is tried again on the next call.
                    if(javaVersion != null && javaVersion.substring(0, 3).indexOf("1.1") >= 0){
                        macJava11Flag = true;
                    }
                }
                macJava11Checked = true;
            }catch(Exception ex){

            }
        }
        return macJava11Flag;
    }

    public static final boolean isMacJava11Cached(){
        return macJava11Flag;
    }

    public static final boolean isAppleJvm(String context){
        try{
            String javaVendor = getJavaVendor();
            // Once a vendor containing "apple" is seen, the flag stays true for later calls.
            if(javaVendor != null && javaVendor.toLowerCase(Locale.ENGLISH).indexOf("apple") >= 0){
                appleJvmFlag = true;
            }
        }catch(Exception ex){

        }
        // The result also needs Java below 1.4, which isJava14OrLaterCached computes on first use.
        return appleJvmFlag && !isJava14OrLaterCached(context);
    }

    public static final String getProcessorArchitecture(String loggingContext, jiLogger logger){
        // dependent on OS or environment
        String arch = getUnameMachine(loggingContext, logger);
        if(arch == null){
            arch = getOsArch(loggingContext);
        }
        boolean x64Flag = false;
        if(arch.indexOf("64") != -1){
            if(arch.equals("amd64") || arch.equals("x86_64")){
                arch = "x86_64";
                x64Flag = true;
            }
        }
        if(!x64Flag){
            if(arch.indexOf("86") != -1){
                if(arch.indexOf("x86") != -1 ||
                        arch.indexOf("i386") != -1 ||
                        arch.indexOf("i686") != -1){
                    arch = "x86";
                }
            }
        }
        if(isSparc(loggingContext)){
            arch = "sparc";
        }
        String os = getPlatformName(loggingContext);
        if(os != null && os.equals("hpux") && !arch.equals("ia64")){
            // use 9000 to tell PA-RISC and IA-64 apart
            if(arch.indexOf("9000") != -1){
                arch = "pa-risc";
            }
        }
        return arch;
    }

    public static final String getUnameMachine(String loggingContext, jiLogger progressLogger){
        // Tries "uname -p" first and falls back to "uname -m" when -p fails or reports "unknown".
        // A null result leaves the field null, so it is retried on the next call. On Windows uname
        // is never run and null is returned.
        if(unameMachine == null && isUnameAvailable(loggingContext)){
            String opt = "-p";
            String _unameMachine = runUname(loggingContext, opt, progressLogger);
            if(_unameMachine == null || _unameMachine.indexOf("unknown") != -1){
                _unameMachine = runUname(loggingContext, "-m", progressLogger);
            }
            unameMachine = _unameMachine;
        }
        return unameMachine;
    }

    public static final boolean isUnameAvailable(String loggingContext){
        // Windows gives false and every other system gives true; no command is run to check.
        if(isWindows()){
            return false;
        }else{
            return true;
        }
    }

    private static final String runUname(String context, String option, jiLogger logger){
        String executable = "uname";
        String result = null;
        String[] cmd = new String[]{executable, option};
        try{
            String cmdStr = cmd[0] + " " + cmd[1];
            Process proc = ProcessUtil.exec2(cmd, new boolean[]{false, false}, null, context, null);
            ProcessUtil.StreamLogger errLogger = new ProcessUtil.StreamLogger(proc.getErrorStream(), context, null);
            ProcessUtil.StreamCollector outLogger = new ProcessUtil.StreamCollector(proc.getInputStream(), context);
            // Both streams are read on their own threads, started before waitFor, so the child is
            // not left waiting on a full pipe. The joins make sure the output is complete before
            // it is read.
            errLogger.start();
            outLogger.start();
            int exitcode = proc.waitFor();
            errLogger.join(); // waits for thread to die
            outLogger.join(); // waits for thread to die
            // A non-zero exit is logged and gives null; only exit code 0 returns the captured
            // standard output.
            if(exitcode != 0){
                String errText = errLogger.getLastLines();
                if(StringUtil.isEmptyString(errText)){
                    errText = "Error: " + cmdStr;
                }
                // With an empty error stream this gives, e.g., "Error: uname -p, exitcode: 1".
                errText = errText + ", exitcode: " + exitcode;
                if(logger != null){
                    logger.log(errText);
                }else{
                    jiLogManager.logText(context, errText);
                }
            }else{
                result = outLogger.getOutput();
            }
        }catch(Throwable ex){
            if(logger != null){
                logger.log(null, ex);
            }else{
                jiLogManager.logTraceStackTrace(context, ex);
            }
        }
        return result;
    }

    public static final boolean isRunningUnderTest(){
        // Returns false only when the runtime name of the nested Probe class ends with the given
        // suffix. The answer is computed once, and any Throwable gives true.
        if(!testRunChecked){
            try{
                Probe probe = new Probe();
                Class clazz = probe.getClass();
                String className = clazz.getName();
                if(className.endsWith("ObfuscateTest")){
                    notTestRun = false;
                }else{
                    notTestRun = true;
                }
            }catch(Throwable ignored){
                notTestRun = true;
            }
            testRunChecked = true;
        }
        return notTestRun;
    }

    // =========================================================
    // = HELPER THAT PROBES OBFUSCATABLE STUFF:
    // =========================================================

    private final static class Probe{

    }

}
