package valritor.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens URL connections with a document's connection settings.
 */
public class UrlOpener {

    /**
     * Opens a connection to url without connecting it. With disableCache the connection does not
     * use the local cache. With settings, the address first passes the security manager's connect
     * check when the settings ask for it, then the settings' headers and the listener are applied;
     * when the settings say so, the request also tells caches on the way not to answer it.
     */
    public static URLConnection open(URL url, boolean disableCache, ConnectionSettings settings) throws IOException {
        if (settings != null && settings.isTrusted()) {
            checkAccess(url);
        }
        URLConnection connection = url.openConnection();
        if (disableCache) {
            connection.setUseCaches(false);
        }
        if (settings != null) {
            String name = settings.getName();
            if (settings.isEnabled()) {
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("Pragma", "no-cache");
            }
            settings.setAcceptHeader(connection);
            settings.applyRequestSettings(connection, name);
            settings.applyUserAgent(connection, name);
            settings.applyListener(connection);
        }
        return connection;
    }

    private static void checkAccess(URL url) {
        SecurityManager security = System.getSecurityManager();
        if (security != null) {
            security.checkConnect(url.getHost(), url.getPort());
        }
    }
}
