package ji.sec;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.Properties;

/**
 * System properties read with the code's own privileges, so an applet sandbox that allows the
 * code itself lets it read them. A property that may not be read counts as missing.
 */
public class SecurityProperties {

    /** Copies made by loadProperties, by log name, kept until release. */
    private static final Hashtable loaded = new Hashtable();

    /**
     * The system property, or null when it is missing or may not be read.
     */
    public static String lookup(final String key, String logName) {
        try {
            return (String) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return System.getProperty(key);
                }
            });
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * A copy of the system properties for the log name; empty when they may not be read. The copy
     * is made on the first call and kept until release.
     */
    public static Properties loadProperties(String logName) {
        String key = logName == null ? "" : logName;
        synchronized (loaded) {
            Properties properties = (Properties) loaded.get(key);
            if (properties == null) {
                properties = new Properties();
                try {
                    Properties system = (Properties) AccessController.doPrivileged(new PrivilegedAction() {
                        public Object run() {
                            return System.getProperties();
                        }
                    });
                    properties.putAll(system);
                } catch (SecurityException e) {
                    // Nothing may be read; the copy stays empty.
                }
                loaded.put(key, properties);
            }
            return properties;
        }
    }

    /**
     * Drops the copy kept for the log name.
     */
    public static void release(Object owner, String logName) {
        loaded.remove(logName == null ? "" : logName);
    }
}
