package app.util;

import java.applet.Applet;
import java.net.URL;

import app.document.DocumentViewer;
import ji.v1event.CompletionListener;

/**
 * The viewer's local installation: libraries downloaded from the code base, the installed copy of
 * the applet and its local files, and the requests that load classes from it.
 */
public class CacheUtil {

    /**
     * A request to load classes for an applet, passed to LoaderContext.getClassLoader.
     */
    public static class LoadRequest {

        public final String logName;
        public final boolean useCache;
        public final URL codeBase;
        public final Object data;
        public final Applet applet;

        public LoadRequest(String logName, boolean useCache, URL codeBase, Object data, Applet applet) {
            this.logName = logName;
            this.useCache = useCache;
            this.codeBase = codeBase;
            this.data = data;
            this.applet = applet;
        }
    }

    /**
     * Releases what the installation holds for the log name.
     */
    public static void release(String logName) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * The folder downloaded libraries are installed from.
     */
    public static String getDirectory() {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * The path of the local installation, for the diagnostic report.
     */
    public static String getInstallPath(String logName) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Downloads the office library for the viewer.
     */
    public static void download(boolean force, DocumentViewer viewer, String logName, CompletionListener listener) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Downloads one library file of an external filter.
     */
    public static void download(boolean force, String libraryFile, int options, String logName,
            CompletionListener listener, DocumentViewer viewer) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * True when the applet from this code base is installed locally.
     */
    public static boolean isInstalledLocally(URL codeBase, Applet applet, String logName) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Starts removing the local installation of the applet from this code base.
     */
    public static void removeInstallation(URL codeBase, Applet applet, String logName) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Completes the removal started by removeInstallation.
     */
    public static void completeRemoval(URL codeBase, String logName) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * The bytes of a file of the local installation, or null when there is no local copy.
     */
    public static byte[] readLocalFile(URL codeBase, String name, Applet applet, String logName) {
        throw new UnsupportedOperationException("not written yet");
    }
}
