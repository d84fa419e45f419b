package ji.fileio;

import java.io.IOException;

/**
 * Holds the file operations the cache hands back to the viewer.
 */
public final class FileOperations
{
    private FileOperations()
    {
    }

    /**
     * File operations done for the cache, and the two questions it asks the viewer.
     */
    public interface FileCallbacks
    {
        boolean canAnnotate(String filename);

        void showView(String viewName);

        boolean isSameContent(String filename, String contents);

        boolean moveFile(String from, String to) throws IOException;

        boolean renameFile(String from, String to) throws IOException;

        boolean deleteFile(String file, String name) throws IOException;

        boolean copyFile(String from, String to, boolean force) throws IOException;
    }
}
