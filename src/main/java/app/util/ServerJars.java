/*
 * Holds the code base URL and server location set by callers, builds fixed jar file names
 * including a per-platform resource jar name, and cuts the extension off a file name.
 */
package app.util;

import java.io.File;
import java.net.URL;
import valritor.util.StringUtil;

/**
 * A central place to get standard names for jar files.
 */
public class ServerJars {
    /**
     * Both stay null until their setters run, and nothing here checks them.
     */
    private static String serverLocation = null;
    private static URL codeBase = null;
    
    public static final URL getCodeBase() {return codeBase;}
    public static final void setCodeBase(URL codeBase) {ServerJars.codeBase = codeBase;}
    
    public static final void setServerLocation(String codePath) {serverLocation = codePath;}
    public static final String getServerLocation() {return serverLocation;}
    
    public static final String getServerJarName() {
        return "jiserver.jar";
    }
    
    public static final String getExternalJarName() {
        return "jiserver-external.jar";
    }
    
    public static final String getResourceJarName(String platformArch, String platformName) {
        // An empty arch falls back to the name PlatformUtil derives from platformName, and arch
        // "x" gives "jiserver-resources-x.jar".
        String arch = platformArch;
        if(StringUtil.isEmpty(platformArch))
            arch = PlatformUtil.getPlatformName(platformName);
        
    	return "jiserver-resources-" + arch + "." + "jar";
    }
    
    /** Extracts the last extension of the filename without the dot. */
    public static final String getFileExtension(String name) {
        if(StringUtil.isEmpty(name))
            return null;
        
        String meat = null;
        boolean seenADot = false;
        // Scans backward from the end, prepending each character until it reaches a dot or the
        // path separator, so "a.tar.gz" collects "gz".
        for(int i = name.length() - 1; i >= 0; --i) {
            if(name.charAt(i) == '.') {
                seenADot = true;
                break;
            }
            if(name.charAt(i) == File.separatorChar)
                break;
            meat = (meat == null) ? new Character(name.charAt(i)).toString() : name.charAt(i) + meat;
        }
        // Reaching a separator or the start without a dot means there is no extension, so
        // "dir.d/file" gives null when '/' is the separator.
        if(!seenADot)
            meat = null;
        if(meat != null) {
            // The first character is kept as is; the rest stops at the first
            // character that is not a letter, digit, '-' or '_'.
            char[] meatChars = meat.toCharArray();
            // Example: "name.ext~1" gives "ext", and ".~x" keeps the leading '~' to give "~x".
            String toReturn = "" + meatChars[0];
            for(int i = 1; i < meatChars.length; ++i) {
                if(meatChars[i] >= 'a' && meatChars[i] <= 'z')
                    toReturn += meatChars[i];
                else if(meatChars[i] >= 'A' && meatChars[i] <= 'Z')
                    toReturn += meatChars[i];
                else if(meatChars[i] >= '0' && meatChars[i] <= '9')
                    toReturn += meatChars[i];
                else if(meatChars[i] == '-' || meatChars[i] == '_')
                    toReturn += meatChars[i];
                else
                    return toReturn;
            }
            return toReturn;
        }
        // This is null when the name ends in a dot, as in "file.".
        return meat;
    }
}
