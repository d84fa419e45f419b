package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import ji.fileio.FileHandle;
import ji.fileio.ViewerInputStream;

import valritor.logging.jiLogManager;

/**
    FileUrlConnection implements a URLConnection that opens the file named
    by its URL through a FileHandle.
*/
public class FileUrlConnection extends URLConnection {
    private FileHandle fileHandle;
    private String logKey;


    public FileUrlConnection(URL url, String logKey) throws IOException {
        super(url);
        this.logKey = logKey;
    }


    /**
        Open the file handle for this request.

        @throws IOException The file could not be opened.
    */
    @Override
    public void connect() throws IOException {
        String filename = url.getFile();
        // Only the first call opens the handle. Later calls reuse it, so calling connect() on
        // every getInputStream() is harmless.
        if (fileHandle == null) {
            jiLogManager.logTraceText(logKey,
                getClass().getName()+" to "+url);
            if (jiLogManager.isTrace(30)) {
                jiLogManager.logText(logKey,
                    "jiFileURLConnection.connect(): filename="+filename);
            }

            try {
                // When canOpen rejects the file, fileHandle stays null and the check below throws
                // IllegalStateException, not IOException.
                if (FileHandle.canOpen(filename, logKey)) {
                    fileHandle = new FileHandle(filename, false, true, 0, true, logKey);
                    fileHandle.setActive(true);
                    connected = true;
                }
            }
            catch (Exception e) {
                jiLogManager.handleException(logKey, e);
                // The cause is logged first, then only its message is carried into the
                // IOException.
                throw new IOException(e.getMessage());
            }
        }

        // Throw if no file handle
        if (fileHandle == null) {
            throw new IllegalStateException(filename+" not found");
        }
    }


    /**
        Get an input stream for this request.
    */
    @Override
    public InputStream getInputStream() throws IOException {
        try {
            // Connect
            connect();

            // The catch below also turns the IllegalStateException from connect() into an
            // IOException.
            return ViewerInputStream.open(fileHandle, logKey);
        }
        catch (Exception e) {
            jiLogManager.handleException(logKey, e);
            throw new IOException(e.getMessage());
        }
    }
}
