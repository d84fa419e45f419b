package valritor.net;

import java.net.URLConnection;

import valritor.logging.jiLogManager;

/**
 * Connection helpers.
 */
public class NetUtil {

    /**
     * The connection's Content-Length, or -1 when the reply gives none. Asking connects the
     * connection if it is not connected yet. With trace set, the length is written to the network
     * trace.
     */
    public static int getContentLength(URLConnection connection, boolean trace, String logName) {
        int length = connection.getContentLength();
        if (trace && jiLogManager.isTraceNet()) {
            jiLogManager.logText(logName, "Content length " + length + " for " + connection.getURL());
        }
        return length;
    }
}
