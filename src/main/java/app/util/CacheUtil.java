package app.util;

import java.applet.Applet;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.document.DocumentViewer;
import cache.upgrade.CacheEntry;
import ji.fileio.CacheDirectory;
import ji.v1event.CompletionListener;
import valritor.logging.jiLogManager;
import valritor.util.ArchiveUrls;

/**
 * The viewer's local installation: libraries downloaded from the code base, the installed copy of
 * the applet and its local files, and the requests that load classes from it.
 * <p>
 * The installed copy is what the Java plug-in cached from the code base, found through the index
 * files of the plug-in's cache (cache.upgrade.CacheEntry). The plug-in names its cache folder in
 * the system property deployment.user.cachedir; without a plug-in there is no installed copy.
 */
public class CacheUtil {

    private static final String LIBRARY_FOLDER = "lib";
    private static final String PLUGIN_CACHE_PROPERTY = "deployment.user.cachedir";
    private static final String PLUGIN_CACHE_VERSION = "6.0";
    private static final int PLUGIN_CACHE_BUCKETS = 64;
    private static final int OLD_INDEX_VERSION = 602;

    /** Entries removeInstallation invalidated, by code base, until completeRemoval deletes them. */
    private static final Hashtable removals = new Hashtable();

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
        if (logName == null) {
            return;
        }
        synchronized (removals) {
            Vector released = new Vector();
            for (Enumeration e = removals.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                if (logName.equals(((Removal) removals.get(key)).logName)) {
                    released.addElement(key);
                }
            }
            for (int i = 0; i < released.size(); i++) {
                removals.remove(released.elementAt(i));
            }
        }
    }

    /**
     * The folder downloaded libraries are installed from: "lib" in the cache root, or in the
     * temporary folder before any cache is set up.
     */
    public static String getDirectory() {
        String root = CacheDirectory.getDefault();
        if (root == null) {
            root = System.getProperty("java.io.tmpdir");
        }
        return new File(root, LIBRARY_FOLDER).getPath();
    }

    /**
     * The path of the local installation, for the diagnostic report: the Java plug-in's cache
     * folder, or null without one.
     */
    public static String getInstallPath(String logName) {
        File dir = getPluginCache();
        return (dir != null) ? dir.getPath() : null;
    }

    /**
     * Downloads the office library for the viewer. This build has no native office library
     * (ResourceLoader2.needsInstall finds none missing and install installs none), so there is
     * nothing to download.
     */
    public static void download(boolean force, DocumentViewer viewer, String logName, CompletionListener listener) {
        if (jiLogManager.isTrace(34)) {
            jiLogManager.logText(logName, "No native office library to download");
        }
    }

    /**
     * Downloads one library file of an external filter.
     */
    public static void download(boolean force, String libraryFile, int options, String logName,
            CompletionListener listener, DocumentViewer viewer) throws IOException {
        Applet applet = GeneralUtil.getApplet(logName);
        URL codeBase = (applet != null) ? applet.getCodeBase() : null;
        if (codeBase == null) {
            throw new FileNotFoundException("No code base to download " + libraryFile + " from");
        }
        URL source = new URL(codeBase, libraryFile);
        File dir = new File(getDirectory());
        File target = new File(dir, new File(source.getPath()).getName());
        if (target.isFile() && !force) {
            return;
        }
        dir.mkdirs();
        File part = new File(dir, target.getName() + ".part");
        InputStream in = source.openStream();
        boolean complete = false;
        try {
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                // GeneralUtil.getReady() is the user's abort: the download stops and nothing is kept.
                while (!GeneralUtil.getReady() && (n = in.read(buf)) >= 0) {
                    out.write(buf, 0, n);
                }
                complete = !GeneralUtil.getReady();
            } finally {
                out.close();
            }
        } finally {
            in.close();
            if (!complete) {
                part.delete();
            }
        }
        if (!complete) {
            return;
        }
        target.delete();
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("Cannot install " + target);
        }
        if (jiLogManager.isTrace(34)) {
            jiLogManager.logText(logName, "Downloaded " + source + " to " + target);
        }
    }

    /**
     * True when the Java plug-in's cache holds a copy of one of the applet's archives from this code
     * base in the older index layout (602), which cache.upgrade reads.
     */
    public static boolean isInstalledLocally(URL codeBase, Applet applet, String logName) {
        return findOldArchives(codeBase, applet, logName).size() > 0;
    }

    /**
     * Starts removing the local installation of the applet from this code base: the copies
     * isInstalledLocally finds are marked incomplete in their index files, so the plug-in no longer
     * uses them, and kept for completeRemoval.
     */
    public static void removeInstallation(URL codeBase, Applet applet, String logName) {
        Vector entries = findOldArchives(codeBase, applet, logName);
        for (int i = 0; i < entries.size(); i++) {
            ((CacheEntry) entries.elementAt(i)).invalidate();
        }
        if (codeBase != null) {
            removals.put(codeBase.toString(), new Removal(logName, entries));
        }
    }

    /**
     * Completes the removal started by removeInstallation: deletes the index and content files of
     * the copies it marked; a file still in use is deleted when the VM exits.
     */
    public static void completeRemoval(URL codeBase, String logName) {
        Removal removal = (codeBase != null) ? (Removal) removals.remove(codeBase.toString()) : null;
        if (removal == null) {
            return;
        }
        for (int i = 0; i < removal.entries.size(); i++) {
            CacheEntry entry = (CacheEntry) removal.entries.elementAt(i);
            delete(new File(entry.getBasePath()));
            delete(entry.getCacheFile());
        }
    }

    /**
     * The bytes of a file of the local installation, or null when there is no local copy. Throws
     * when there is no local installation at all, so the caller fetches the file from the server.
     */
    public static byte[] readLocalFile(URL codeBase, String name, Applet applet, String logName) throws IOException {
        File dir = getPluginCache();
        if (dir == null) {
            throw new FileNotFoundException("No local installation for " + name);
        }
        CacheEntry entry = CacheEntry.lookup(new URL(codeBase, name), null, dir, PLUGIN_CACHE_BUCKETS, traceStream());
        if (entry == null) {
            return null;
        }
        File content = new File(entry.getBasePath());
        return content.isFile() ? Files.readAllBytes(content.toPath()) : null;
    }

    private static final class Removal {
        final String logName;
        final Vector entries;

        Removal(String logName, Vector entries) {
            this.logName = logName;
            this.entries = entries;
        }
    }

    /**
     * The version folder of the Java plug-in's cache, or null without a plug-in.
     */
    private static File getPluginCache() {
        String path = null;
        try {
            path = System.getProperty(PLUGIN_CACHE_PROPERTY);
        } catch (SecurityException e) {
            // No access to the plug-in's settings: no local installation.
        }
        if (path == null || path.length() == 0) {
            return null;
        }
        File dir = new File(path, PLUGIN_CACHE_VERSION);
        return dir.isDirectory() ? dir : null;
    }

    /**
     * The plug-in's complete copies of the applet's archives (archive, cache_archive or
     * cache-archive, resolved against the code base) in the older index layout.
     */
    private static Vector findOldArchives(URL codeBase, Applet applet, String logName) {
        Vector found = new Vector();
        File dir = getPluginCache();
        if (dir == null || codeBase == null || applet == null) {
            return found;
        }
        String archive = applet.getParameter("archive");
        if (archive == null) {
            archive = applet.getParameter("cache_archive");
        }
        if (archive == null) {
            archive = applet.getParameter("cache-archive");
        }
        URL[] urls = ArchiveUrls.parse(codeBase, archive, ArchiveUrls.DEFAULT_OPTIONS, logName);
        for (int i = 0; i < urls.length; i++) {
            CacheEntry entry = CacheEntry.lookup(urls[i], null, dir, PLUGIN_CACHE_BUCKETS, traceStream());
            if (entry != null && entry.getCacheVersion() == OLD_INDEX_VERSION) {
                found.addElement(entry);
            }
        }
        return found;
    }

    private static void delete(File file) {
        if (file != null && file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }

    /**
     * CacheEntry's log: standard error while the cache trace (21) is on, else nowhere.
     */
    private static PrintStream traceStream() {
        return jiLogManager.isTrace(21) ? System.err : new PrintStream(OutputStream.nullOutputStream());
    }
}
