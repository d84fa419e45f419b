package app.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ji.logging.jiLogger;

import valritor.logging.jiLogManager;

/**
 * This class provides utilities for interaction with additional processes.
 */
public class ProcessUtil {
    /**
     * Executes a command. On Windows systems for which
     * @c PlatformInfo.isOlderWindows is true the command is passed to the system
     * shell as a single string, quoting the requested elements. Otherwise the
     * executable is made executable first and then run directly.
     * 
     * @param cmdarray
     *            a @c String[] command to execute
     * @param isQuotedArray
     *            a @c boolean[] to define which elements should be quoted
     * @param startupDirectory
     *            the startup directory to run the process. If null, the VM
     *            directory is used
     * @param priority
     *            the log tag used for messages.
     * @param logger
     *            the application's logger.
     * 
     * @return Process - the process execution object.
     * 
     * @throws IOException
     * @see java.lang.Runtime
     */
    public static Process exec2(String[] cmdarray,
            boolean[] isQuotedArray,
            String startupDirectory,
            String priority,
            jiLogger logger) throws IOException {
        final String SHELLEXE = "command.com";
        final String SHELLSWITCH = "/c";
        Process process = null;

        // On Windows 2000 or earlier the command runs through a shell as {shell, "/c", line}.
        // Every other platform runs the array directly.
        if (PlatformInfo.isWindows() &&
                PlatformInfo.isOlderWindows(priority)) {
            String[] localArray = new String[3];

            // cmd.exe is used unless the system is 9x or Me, which get command.com.
            if (!PlatformInfo.isWindows4x(priority) &&
                    !PlatformInfo.isWindowsME(priority)) {
                localArray[0] = "cmd.exe";
            }
            else {
                localArray[0] = SHELLEXE;
            }
            localArray[1] = SHELLSWITCH;

            /*
             * make sure any quoted elements are quoted
             */
            StringBuffer stringBuffer = new StringBuffer();

            for (int ii = 0; ii < cmdarray.length; ii++) {
                // The separator goes in only once the buffer is non-empty, so a leading empty
                // element adds no space.
                if (stringBuffer.length() > 0) stringBuffer.append(" ");
                // isQuotedArray may be shorter than cmdarray; elements past its end are left
                // unquoted.
                if (isQuotedArray.length > ii &&
                        isQuotedArray[ii]) stringBuffer.append('\"');
                stringBuffer.append(cmdarray[ii]);
                if (isQuotedArray.length > ii &&
                        isQuotedArray[ii]) stringBuffer.append('\"');
            }
            // The joined line is wrapped in one more pair of quotes. For example, {"C:\p\run.exe",
            // "-v"} with flags {true, false} becomes ""C:\p\run.exe" -v".
            localArray[2] = "\"" + stringBuffer.toString() + "\"";

            if (startupDirectory != null) {
                process = Runtime.getRuntime().exec(localArray, null, new File(startupDirectory));
            }
            else {
                process = Runtime.getRuntime().exec(localArray);
            }
        }
        else {
            // cmdarray[0] is treated as a file path. A bare command name that is not a file in the
            // working directory is skipped by makeExecutable's exists() check.
            makeExecutable(new File(cmdarray[0]), priority, logger);
            if (startupDirectory != null) {
                process = Runtime.getRuntime().exec(cmdarray, null, new File(startupDirectory));
            }
            else {
                process = Runtime.getRuntime().exec(cmdarray);
            }
        }
        return process;
    }

    /**
     * Some Systems will fail where executables, or libraries are not "executable". On
     * Windows this function only logs a message. On other Platforms it attempts to perform a
     * @code chmod +x xxx @endcode on the file.
     * 
     * @param filepath
     *            the File to operate on.
     * @param priority
     *            the log tag used for messages.
     * @param logger
     *            the messaging logger.
     */
    public static void makeExecutable(File filepath, String priority, jiLogger logger) {
        // A missing file returns without logging anything.
        if (filepath.exists() == false) return;

        logger.log("Make file executable: " + filepath);
        if (!PlatformInfo.isWindows()) {
            try {
                String[] localArray = new String[3];
                localArray[0] = "chmod";
                localArray[1] = "+x";
                localArray[2] = filepath.getAbsolutePath();

                // exec2 passes the relative path "chmod" back into makeExecutable, where it
                // resolves against the working directory. The quote flags only matter on exec2's
                // Windows branch, which this non-Windows path does not take.
                Process process = exec2(localArray, new boolean[] {
                        false, false, true
                }, null, priority, logger);
                // Both output streams are drained on their own threads before waitFor, so the
                // child cannot stall on a full pipe.
                StreamLogger errorLogger = new StreamLogger(process.getErrorStream(), priority, logger);
                StreamLogger inLogger = new StreamLogger(process.getInputStream(), priority, logger);
                errorLogger.start();
                inLogger.start();
                // Both readers are joined after waitFor, so getLastLines sees all of each stream.
                int res = process.waitFor();
                errorLogger.join();
                inLogger.join();

                if (res != 0) {
                    // The message comes from stderr first, then stdout, then a generic text naming
                    // the file.
                    String lastline = errorLogger.getLastLines();
                    if (StringUtil.isEmptyString(lastline)) lastline = inLogger.getLastLines();
                    if (StringUtil.isEmptyString(lastline)) lastline = "Error: chmod +x " + localArray[2];
                    jiLogManager.logText(priority, lastline + ", exitcode: " + res);
                }
                else {
                    logger.log("Changed execution flag on " + localArray[2]);
                }
            }
            catch (Throwable th) {
                String tmsg = th.getMessage();
                // getMessage may be null, so toString supplies at least the exception class name.
                if (tmsg == null) tmsg = th.toString();
                jiLogManager.logText(priority, tmsg);
                logger.log(null, th);
            }
        }
        else {
            logger.log("Windows Systems do not need to make program/libs executable");
        }
    }

    /**
     * Simply converts an array to single string with a " " in between each element.
     * 
     * @param cmd
     *            the source array to convert.
     * @return String representation of the cmd array.
     */
    final static public String join(String[] cmd) {
        // Nothing is quoted, and an empty array gives "". Like exec2, an empty element at the
        // front adds no separator, so {"", "a"} gives "a".
        StringBuffer mbuf = new StringBuffer();

        for (int i = 0; i < cmd.length; i++) {
            if (mbuf.length() > 0) mbuf.append(" ");
            mbuf.append(cmd[i]);
        }

        return mbuf.toString();
    }

    /**
     * Reads a stream on a separate thread and collects all of its lines.
     */
    static public class StreamCollector extends Thread {
        String tag;
        InputStream stream;
        StringBuffer output = new StringBuffer();

        public StreamCollector(InputStream is, String tag) {
            this.stream = is;
            this.tag = tag;
        }

        @Override
        public void run() {
            try {
                // Bytes are decoded with the platform default charset.
                InputStreamReader isr = new InputStreamReader(stream);
                BufferedReader br = new BufferedReader(isr);
                String line = null;

                // The lock is held until the stream ends, so getOutput blocks until then once
                // reading has started.
                synchronized (this) {
                    while ((line = br.readLine()) != null) {
                        // Lines are joined with "\n" and no trailing newline; readLine has already
                        // stripped each line's own terminator.
                        if (output.length() > 0) output.append("\n");
                        output.append(line);
                    }
                }
            }
            catch (IOException ioe) {
                jiLogManager.logTraceStackTrace(tag, ioe);
            }
        }

        final public synchronized String getOutput() {
            return output.toString();
        }
    }

    /**
     * Returns the last line that is written to the stream. This is used by
     * commands that return their error message to basic output.
     */
    static public class LastLineCollector extends StreamCollector {
        public LastLineCollector(InputStream is, String tag) {
            super(is, tag);
        }

        synchronized public String getLastLine() {
            String response = getOutput();

            if (!StringUtil.isEmptyString(response)) {
                int pos = response.lastIndexOf('\n');
                // Output without a newline is returned whole. Empty or null output is returned
                // unchanged.
                if (pos != -1) response = response.substring(pos + 1);
            }

            return response;
        }
    }

    /**
     * Reads a stream on a separate thread, logs each non-empty line and keeps the
     * last two of them.
     */
    static public class StreamLogger extends Thread {
        String tag;
        InputStream stream;
        String lastLine;
        String prevLine;
        jiLogger logger;

        public StreamLogger(InputStream is, String tag, jiLogger logger) {
            this.stream = is;
            this.tag = tag;
            this.logger = logger;
        }

        @Override
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(stream);
                BufferedReader br = new BufferedReader(isr);
                String line = null;

                synchronized (this) {
                    while ((line = br.readLine()) != null) {
                        // Empty lines are skipped, so they never become lastLine or prevLine.
                        if (StringUtil.isEmptyString(line) == false) {
                            this.prevLine = lastLine;
                            this.lastLine = line;
                            if (logger != null) logger.log(line);
                        }
                    }
                }
            }
            catch (IOException ioe) {
                jiLogManager.logTraceStackTrace(tag, ioe);
            }
        }

        /**
         * This returns up to the last two non-empty lines, joined by "\n", or null if none were
         * read. prevLine is set only after lastLine, so a non-null prevLine implies a non-null
         * lastLine.
         */
        final public synchronized String getLastLines() {
            if (this.prevLine != null) {
                StringBuffer mbuf = new StringBuffer();

                mbuf.append(prevLine);
                mbuf.append("\n");
                mbuf.append(lastLine);

                return mbuf.toString();
            }

            return lastLine;
        }
    }
}
