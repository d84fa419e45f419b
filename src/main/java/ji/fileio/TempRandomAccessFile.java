package ji.fileio;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile on the file of a FileHandle, opened for writing when the handle writes.
 * Closing it closes the handle too.
 */
public class TempRandomAccessFile extends RandomAccessFile
{
    private FileHandle handle;

    /**
     * @param viewer the viewer the file is opened for; it plays no part in the opening.
     */
    public TempRandomAccessFile(FileHandle handle, Object viewer) throws IOException
    {
        super(handle.getPath(), handle.isWritable() ? "rw" : "r");
        this.handle = handle;
    }

    @Override
    public void close() throws IOException
    {
        try {
            super.close();
        }
        finally {
            handle.close();
        }
    }
}
