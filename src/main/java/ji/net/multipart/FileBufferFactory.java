/*
 * Buffer factory that gives each part it is asked for a ThresholdBuffer spilling into one
 * directory. The constructor creates that directory when nothing exists at the path, and throws
 * IllegalStateException if mkdirs fails.
 */
package ji.net.multipart;

import java.io.File;

public class FileBufferFactory extends AbstractBufferFactory {
    private File directory;

    public FileBufferFactory(File directory, ProgressListener listener, String logName) {
        super(listener, logName);
        this.directory = directory;
        if (!(this.directory.exists() || this.directory.isDirectory())) {
            if (!this.directory.mkdirs()) {
                throw new IllegalStateException("Unable use create buffer area in " + this.directory.getAbsolutePath());          // $NON-NLS-1$
            }
        }
    }

    public FileBufferFactory(File directory, String logName) {
        this(directory, null, logName);
    }

    @Override
    public Buffer createBuffer(Part p) {
        return new ThresholdBuffer(false, directory);
    }

}
