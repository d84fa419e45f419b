package app.util;

import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Reads the virtual machine's version properties (MajorVersion, MinorVersion, BuildIncrement) from
 * the system version manager that some browser virtual machines provide.
 */
public class PropertyLoader {

    private static final String VERSION_MANAGER = "com.ms.util.SystemVersionManager";

    /**
     * The version properties, or null when this virtual machine has no version manager.
     */
    public static Properties load(String logName) {
        try {
            Class manager = Class.forName(VERSION_MANAGER);
            Method method = manager.getMethod("getVMVersion", new Class[0]);
            Object result = method.invoke(null, new Object[0]);
            if (result instanceof Properties) {
                return (Properties) result;
            }
        } catch (Throwable t) {
            // No version manager on this virtual machine.
        }
        return null;
    }
}
