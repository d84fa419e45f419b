package ji.fileio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The cache folders of the viewers, one instance per viewer, registered under the viewer's name
 * by init. All of them sit in one root folder: the cache path given, or the system's temporary
 * folder, and in it a folder named by the archive name or a default one. A shared cache uses the
 * root folder itself; otherwise each viewer gets a new folder of its own in the root. Each viewer
 * also gets a new folder for its temporary files in its cache folder.
 * <p>
 * flush() deletes the temporary files, and when the cache is not enabled, the cached files as
 * well. deleteAll() does so for every viewer, removes the folders that are not shared and forgets
 * them all.
 */
public class CacheDirectory
{
    private static final String DEFAULT_FOLDER = "jicache";
    private static final String TEMP_FOLDER = "temp";
    private static final String PREFIX = "ji";

    private static final Hashtable directories = new Hashtable();
    private static String defaultPath = null;
    private static long counter = 0;

    private String name;
    private File root;
    private File directory;
    private File tempDirectory;
    private boolean enabled;
    private boolean shared;
    private FileOperations.FileCallbacks callbacks;
    private boolean failed = false;

    private CacheDirectory(String name, File root, boolean enabled, boolean shared,
            FileOperations.FileCallbacks callbacks)
    {
        this.name = name;
        this.root = root;
        this.enabled = enabled;
        this.shared = shared;
        this.callbacks = callbacks;
        this.directory = root;

        this.tempDirectory = new File(root, TEMP_FOLDER);

        try {
            root.mkdirs();
            if (!shared)
                directory = Files.createTempDirectory(root.toPath(), PREFIX).toFile();
            tempDirectory = Files.createTempDirectory(directory.toPath(), TEMP_FOLDER).toFile();
        }
        catch (IOException e) {
            failed = true;
        }
    }

    /**
     * Sets up the cache folders of the viewer called name and registers them under that name.
     *
     * @param cachePath the folder to hold the cache; null for the system's temporary folder.
     * @param folderName the name of the cache's root folder in it; null or empty for the default.
     * @param enabled whether cached files outlive flush().
     * @param shared whether the viewers share the root folder.
     * @param callbacks deletes the files when given; else they are deleted directly.
     */
    public static void init(String name, String cachePath, String folderName, boolean enabled,
            boolean shared, FileOperations.FileCallbacks callbacks)
    {
        if (cachePath == null || cachePath.length() == 0)
            cachePath = System.getProperty("java.io.tmpdir");
        if (folderName == null || folderName.length() == 0)
            folderName = DEFAULT_FOLDER;

        File root = new File(cachePath, folderName);
        defaultPath = root.getPath() + File.separator;
        directories.put(name, new CacheDirectory(name, root, enabled, shared, callbacks));
    }

    /**
     * @return the cache folders registered under name, or null when init has not set them up.
     */
    public static CacheDirectory getInstance(String name)
    {
        return (name == null) ? null : (CacheDirectory) directories.get(name);
    }

    /**
     * @return the root folder set up last, ending in a separator; null before any init.
     */
    public static String getDefault()
    {
        return defaultPath;
    }

    /**
     * @return the prefix of the file names made here when the caller gives none.
     */
    public static String getPrefix()
    {
        return PREFIX;
    }

    /**
     * Flushes every viewer's folders, removes the temporary folders and those not shared, and
     * forgets them all.
     */
    public static void deleteAll()
    {
        synchronized (directories) {
            for (Enumeration e = directories.elements(); e.hasMoreElements();) {
                CacheDirectory cd = (CacheDirectory) e.nextElement();
                cd.flush();
                cd.tempDirectory.delete();
                if (!cd.shared) {
                    cd.deleteFiles(cd.directory);
                    cd.directory.delete();
                }
            }
            directories.clear();
        }
    }

    // --- folders and state

    /**
     * @return this viewer's cache folder.
     */
    public String getPath()
    {
        return directory.getPath();
    }

    public String getRootPath()
    {
        return root.getPath();
    }

    public String getTempDir()
    {
        return tempDirectory.getPath();
    }

    /**
     * @return true when the folders could not be made.
     */
    public boolean isFailed()
    {
        return failed;
    }

    /**
     * Deletes the temporary files, and the cached files as well when the cache is not enabled.
     */
    public void flush()
    {
        deleteFiles(tempDirectory);
        if (!enabled)
            deleteFiles(directory);
    }

    /**
     * Deletes the temporary and the cached files, whether the cache is enabled or not.
     */
    public void clear()
    {
        deleteFiles(tempDirectory);
        deleteFiles(directory);
    }

    private void deleteFiles(File folder)
    {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isFile())
                continue;
            try {
                if (callbacks != null)
                    callbacks.deleteFile(files[i].getPath(), name);
                else
                    FileHandle.delete(files[i].getPath(), name);
            }
            catch (IOException e) {
                // The file stays; the next flush tries again.
            }
        }
    }

    // --- file names; none of them makes the file

    /**
     * @return a new file name, prefix first, in the temporary folder or the cache folder.
     */
    public String createPath(String prefix, boolean temporary)
    {
        return uniqueName(temporary ? tempDirectory : directory, prefix, "tmp");
    }

    /**
     * @return a new file name in the temporary folder.
     */
    public String createTempPath()
    {
        return createPath(PREFIX, true);
    }

    /**
     * @return a new file name in the cache folder with the extension given.
     */
    public String getFileName(String extension)
    {
        return uniqueName(directory, PREFIX, extension);
    }

    /**
     * @return the same name for the same arguments: prefix, the hash in hex, then the suffix.
     */
    public String createHashedPath(String prefix, boolean temporary, long hash, String suffix)
    {
        File folder = temporary ? tempDirectory : directory;
        return new File(folder, prefix + Long.toHexString(hash) + ((suffix != null) ? suffix : "")).getPath();
    }

    /**
     * @return a new file name in the folder given, or in the cache folder for null. The size, the
     * key and whether the content is encrypted do not change the name.
     */
    public String createCacheFile(String folder, boolean encrypted, long size, String key)
    {
        return uniqueName((folder != null) ? new File(folder) : directory, PREFIX, "tmp");
    }

    private static synchronized String uniqueName(File folder, String prefix, String extension)
    {
        File f;
        do {
            f = new File(folder, prefix + Long.toString(System.currentTimeMillis(), 36) + "_"
                    + (++counter) + "." + extension);
        } while (f.exists());
        return f.getPath();
    }
}
