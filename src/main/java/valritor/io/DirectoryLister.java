package valritor.io;

import java.io.File;

/**
 * Lists the entries of a folder.
 */
public class DirectoryLister {

    /**
     * The names (not paths) of the files and folders in the folder at path. A path that is not a
     * readable folder gives an empty list.
     */
    public static String[] listFiles(String path, String logName) {
        String[] names = new File(path).list();
        if (names == null) {
            return new String[0];
        }
        return names;
    }
}
