/*
 * URL stream handler whose openConnection returns a FileUrlConnection carrying the log name given
 * at construction, first writing a trace entry when jiLogManager.isTrace(11) holds.
 */
package ji.net.jifile;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import app.net.FileUrlConnection;

import valritor.logging.jiLogManager;

public class FileStreamHandler extends URLStreamHandler {
    private String logName;

    public FileStreamHandler(String logName) {
        this.logName = logName;
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (jiLogManager.isTrace(11)) {
            jiLogManager.logText(this.logName, this.getClass().getName() + "openConnection() to " + url);
        }
        return new FileUrlConnection(url, logName);
    }

}
