package app.util;

import app.document.DocumentParameters;

/**
 * Short access to the named configurations' option values, and their release when the last
 * viewer is released.
 */
public final class Params extends DocumentParameters {

    private Params() {
        super(null);
    }

    /**
     * The boolean option's value in the named configuration, or its default.
     */
    public static boolean isSet(BooleanOption option, String configName) {
        return getBooleanOption(configName, option);
    }

    /**
     * One element of a string array option in the named configuration, or null.
     */
    public static String getItem(String configName, StringArrayOption option, int index) {
        return getStringArrayItem(configName, option, index);
    }

    /**
     * Releases every named configuration, so later lookups start from the defaults.
     */
    public static void clear() {
        Object[] names;
        synchronized (instances) {
            names = instances.keySet().toArray();
        }
        for (int i = 0; i < names.length; i++) {
            releaseConfig((String) names[i]);
        }
    }
}
