package app.util;

import java.util.Locale;

import valritor.util.PlatformInfo;
import valritor.util.StringUtil2;

/**
 * Utility methods for determining OS platform of the current system.
 */
public class PlatformUtil extends PlatformInfo {

    /**
     * @return name of the current OS platform
     */
    public static final String getPlatformName(String modelString) {
        String platform = null;
        // Windows always reports "win32", whatever the system name is.
        if (isWindows())
        {
            platform = "win32";
        }
        else
        {
            // Lower-cased system name without dashes and dots
            platform = getOsName();
            if (platform != null)
            {
                // Locale.ENGLISH keeps lowercasing independent of the default locale, such as the
                // Turkish dotless i.
                platform = platform.toLowerCase(Locale.ENGLISH);
            }
            // Only dashes and dots are removed and spaces stay, so "A-B.C" becomes "abc".
            platform = StringUtil2.replace(platform, "-", "");
            platform = StringUtil2.replace(platform, ".", "");
        }
        return platform;
    }
}
