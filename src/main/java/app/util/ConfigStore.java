package app.util;

import app.document.DocumentConfig;
import app.document.DocumentConfig.BooleanOption;
import app.document.DocumentConfig.IntegerOption;
import app.document.DocumentConfig.StringOption;
import app.document.DocumentParameters;

public class ConfigStore
            extends DocumentParameters {

    public static ConfigStore current = null;
    public static boolean initialized = false;

    public static final boolean isSupportedPlatform() {
        return true;
    }

    public static final boolean isAvailable() {
        return true;
    }

    public static final void setBoolean(BooleanOption option, boolean toSet, String key) {
        // When there is no store for the key, the value is not set anywhere and only an error is
        // reported.
        DocumentParameters store = getStore(key);
        if(store != null)
            store.setValue(option, toSet);
        else
            reportError(key, "Unable to set boolean for " + option.getIndex());
    }

    public static final boolean getBoolean(BooleanOption option, String key) {
        boolean toReturn;
        DocumentParameters store = getStore(key);
        if(store != null)
            toReturn = store.getValue(option);
        else {
            // Without a store, every getter reports the error and returns DocumentConfig's default
            // for the option.
            reportError(key, "Unable to get boolean for " + option.getIndex() + ", using default");
            toReturn = DocumentConfig.getDefault(null, option);
        }
        return toReturn;
    }

    public static final String getString(StringOption option, String key) {
        String toReturn;
        DocumentParameters store = getStore(key);
        if(store != null)
            toReturn = store.getValue(option);
        else {
            reportError(key, "Unable to get str for " + option.getIndex() + ", using default");
            toReturn = DocumentConfig.getDefault(null, option);
        }
        return toReturn;
    }

    public static final int getInt(IntegerOption option, String key) {
        int toReturn;
        DocumentParameters store = getStore(key);
        if(store != null)
            toReturn = store.getValue(option);
        else {
            reportError(key, "Unable to get int for " + option.getIndex() + ", using default");
            toReturn = DocumentConfig.getDefault(null, option);
        }
        return toReturn;
    }

    public ConfigStore(String key) {
        super(key);
    }

    public static void initHook() {
        // The parent hook runs first. Afterwards current is always null, and any previous instance
        // has been released.
        DocumentParameters.initHook();
        if(current != null)
            current.release();
        current = null;
    }

}
