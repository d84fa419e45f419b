/*
 * Gives static, key-based access to option values held in DocumentParameters stores, and lets an
 * instance load its options from an applet's parameters and later release them. Each static getter
 * looks up the store for the key with getConfig. When no store is found, it logs a trace message
 * and returns the DocumentConfig default, looked up with a null key, instead of failing.
 * setBoolean has no fallback and only logs. initHook resets DocumentParameters and drops the
 * static current store.
 */
package app.util;

import app.document.DocumentConfig;
import app.document.DocumentConfig.BooleanOption;
import app.document.DocumentConfig.DoubleOption;
import app.document.DocumentConfig.IntegerOption;
import app.document.DocumentConfig.StringOption;
import app.document.DocumentFlags;
import app.document.DocumentParameters;
import valritor.util.AppletCallback;

public class ConfigStore
            extends DocumentFlags {

    /**
     * Shared store, null at first, which initHook releases and clears.
     */
    public static ConfigStore current = null;
    public static boolean initialized = false;

    public static final boolean isSupportedPlatform() {
        return true;
    }

    public static final boolean isAvailable() {
        return true;
    }

    /**
     * When no store exists for the key, the value is dropped and not kept for later.
     */
    public static final void setBoolean(BooleanOption option, boolean toSet, String key) {
        DocumentParameters store = getConfig(key);
        if(store != null)
            store.setBoolean(option, toSet);
        else
            reportError(key, "Unable to set boolean for " + option.getIndex());
    }

    public static final boolean getBoolean(BooleanOption option, String key) {
        boolean toReturn;
        DocumentParameters store = getConfig(key);
        if(store != null)
            toReturn = store.getBoolean(option);
        else {
            reportError(key, "Unable to get boolean for " + option.getIndex() + ", using default");
            toReturn = DocumentConfig.getBooleanOption(null, option);
        }
        return toReturn;
    }

    public static final String getString(StringOption option, String key) {
        String toReturn;
        DocumentParameters store = getConfig(key);
        if(store != null)
            toReturn = store.getValue(option);
        else {
            reportError(key, "Unable to get str for " + option.getIndex() + ", using default");
            toReturn = DocumentConfig.getStringOption(null, option);
        }
        return toReturn;
    }

    public static final int getInt(IntegerOption option, String key) {
        int toReturn;
        DocumentParameters store = getConfig(key);
        if(store != null)
            toReturn = store.getInt(option);
        else {
            reportError(key, "Unable to get int for " + option.getIndex() + ", using default");
            toReturn = DocumentConfig.getIntegerFor(null, option);
        }
        return toReturn;
    }

    /**
     * Gives the same result as getBoolean, including the logged fallback to the default.
     */
    public static final boolean isSet(BooleanOption option, String key) {
        return getBoolean(option, key);
    }

    /**
     * Also a plain alias of getBoolean.
     */
    public static final boolean isEnabled(BooleanOption option, String key) {
        return getBoolean(option, key);
    }

    /**
     * Skips the store lookup and asks DocumentConfig directly, and here the key comes first,
     * unlike in the other accessors.
     */
    public static final double getDouble(String key, DoubleOption option) {
        return DocumentConfig.getDoubleFor(key, option);
    }

    /**
     * Errors of the static accessors go to the trace log of the key, like DocumentConfig's own.
     */
    private static void reportError(String key, String message) {
        logTrace(key, message);
    }

    public ConfigStore(String key) {
        super(key);
    }

    /**
     * Reads every option of this store from the parameter source, such as the applet the store
     * belongs to.
     */
    public void attach(AppletCallback source) {
        parseParameters(source);
    }

    /**
     * Releases this store, so later lookups under its key find nothing and give the defaults.
     */
    public void close() {
        release();
    }

    public static void initHook() {
        DocumentParameters.initHook();
        // A null current is skipped, so no release runs when no store was set.
        if(current != null)
            current.release();
        current = null;
    }

}
