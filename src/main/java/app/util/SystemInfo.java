package app.util;

import java.awt.GraphicsEnvironment;

/**
 * Facts about the system the viewer runs on.
 */
public class SystemInfo {

    /**
     * True when the system can show dialogs, that is when it is not headless. The print code asks
     * its page range hint only then.
     */
    public static boolean isSupported() {
        return !GraphicsEnvironment.isHeadless();
    }
}
