/*
 * Picks a single wheel source for one receiver at construction time and detaches it again in
 * removeListener; construction errors are printed, not thrown.
 */
package ji.v1event;

import app.document.DocumentParameters;
import ji.ext.ExtWheelHelper;
import app.util.ConfigStore;
import app.util.Environment;
import app.util.GeneralUtil;
import app.util.PlatformInfo;

import valritor.logging.jiLogManager;

/**
 * MouseWheelHelper attaches a mouse wheel listener to a receiver, using
 * the forwarder where the platform allows it and the extension helper
 * otherwise.
 */
public class MouseWheelHelper {
    /**
     * Set only on the unlicensed path when a MouseWheelForwarder loads; cleared on removal.
     */
    ListenerRegistry registry = null;
    ExtWheelHelper extWheel = null;

    /**
     * Static, so a load failure is logged once for the class, not once per helper.
     */
    static boolean warned = false;

    public MouseWheelHelper(EventReceiver src, String key) {
        try {
            boolean licensed = GeneralUtil.isProductLicensed(key);

            // Unlicensed Java 1.4+ uses the forwarder when the MOUSE_WHEEL setting and Environment
            // allow it; licensed products off Windows 4.x use ExtWheelHelper; every other case
            // attaches nothing.
            if (!licensed && PlatformInfo.isJava14OrLater(key)) {
                if (ConfigStore.getBoolean(DocumentParameters.MOUSE_WHEEL, key)
                    && Environment.isWheelSupported()) {
                        try {
                    registry = new MouseWheelForwarder(key);
                        } catch (Throwable t) {
                            registry = null;
                            if (!warned) {
                                warned = true;
                                jiLogManager.logText(key, "Unable to load mouse wheel listener: " + t.getMessage());
                            }
                        }
                    if (registry != null) registry.addListener(src);
                }
            } else {
                if (licensed && !PlatformInfo.isWindows4xCached()) {
                    if (extWheel == null) extWheel = new ExtWheelHelper();
                    extWheel.addListener(src);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeListener(EventReceiver src) {
        // The forwarder is dropped after removal, while the extension helper is kept.
        if (registry != null) {
            registry.removeListener(src);
            registry = null;
        } else if (extWheel != null) {
            extWheel.removeListener(src);
        }
    }
}
