package ji.sec;

import java.awt.Frame;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

/**
 * Starts a system print job with the code's own privileges.
 */
public class SecurePrint {

    /**
     * Shows the system print dialog and returns the job, or null when the user cancels or
     * printing is not allowed.
     */
    public static PrintJob getPrintJob(final Frame frame, final String title, final Properties properties,
            String logName) {
        try {
            return (PrintJob) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return Toolkit.getDefaultToolkit().getPrintJob(frame, title, properties);
                }
            });
        } catch (SecurityException e) {
            return null;
        }
    }
}
