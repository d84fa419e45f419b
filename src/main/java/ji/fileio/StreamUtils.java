/*
 * Static helpers for copying byte and character streams, copying files, probing a directory for
 * writability, opening a stream that may be gzipped, and closing streams while swallowing any
 * Throwable. The shorter copy overloads fall through to the five-argument form with autoFlush
 * false and no logger.
 */
package ji.fileio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.zip.GZIPInputStream;

import ji.logging.jiLogger;

import valritor.logging.jiLogManager;

/**
* Utility class for handling file streams and readers/writers.
*/

public final class StreamUtils {

    public final static int copy (InputStream inputStream, OutputStream outputStream, int bufferSize) throws IOException {
        return copy(inputStream, outputStream, bufferSize, false);
    }

    public final static int copy (InputStream inputStream, OutputStream outputStream, int bufferSize, boolean autoFlush) throws IOException {
        return copy(inputStream, outputStream, bufferSize, autoFlush, null);
    }


    public final static int copy (InputStream inputStream, OutputStream outputStream, int bufferSize, boolean autoFlush, jiLogger extLogger) throws IOException {
        byte[] buffer = new byte[bufferSize];

        int read = 0;
        int length = 0;

        while ((length = inputStream.read(buffer)) != -1) {
            read += length;

            // Each chunk is logged as text decoded with the platform default charset, so a
            // multibyte character split across two chunks may log garbled.
            if (extLogger != null)
                extLogger.log(new String(buffer, 0, length));

            outputStream.write(buffer, 0, length);

            if (autoFlush)
                outputStream.flush();
        }

        return read;
    }

    public final static int copyLimited (InputStream inputStream, OutputStream outputStream, int bufferSize, long limit) throws IOException {
        byte[] buffer;

        // The buffer never exceeds limit, so with limit 100 and bufferSize 512 a 100-byte buffer
        // is used.
        if (limit < bufferSize)
            buffer = new byte[(int) limit];
        else
            buffer = new byte[bufferSize];

        int read = 0;
        int length = -1;
        int offset = buffer.length;

        while ((length = inputStream.read(buffer, 0, offset)) != -1) {
            read += length;
            limit -= length;
            outputStream.write(buffer, 0, length);

            // Shrinks the next read to the bytes still allowed: limit 1000 with bufferSize 512
            // reads 512, then 488, then stops at limit 0 and returns 1000. If the input ends
            // earlier, the smaller count is returned.
            if (limit < buffer.length)
                offset = (int) limit;

            outputStream.flush();

            if (limit == 0)
                break;
        }

        return read;
    }

    public final static void copyFile(File source, File dest, String logName) throws IOException  {
        copyFile(source, dest, 512, logName);
    }

    public final static void copyFile(File source, File dest, int bufferSize, String logName) throws IOException  {
        InputStream is = null;
        OutputStream os = null;

        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            copy(is, os, bufferSize);
            os.flush();
        }
        finally {
            // closeQuietly also absorbs the NullPointerException when a stream was never opened.
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    public final static boolean testWritable(File parentDir, boolean deleteExisting, String logName) {
        boolean success = false;

        File test = new File(parentDir, "testdir.tmp");

        // A leftover test file that cannot be removed counts as not writable.
        if (test.exists() && !test.delete())
            return false;

        OutputStream os = null;

        try {
            os = new FileOutputStream(test);
            os.write("test content".getBytes());
            os.flush();
            os.close();
            // Cleared so the finally block doesn't close it again.
            os = null;
            // Success needs both the write and the removal of the test file.
            success = test.delete();
        }
        catch (IOException e) {
            jiLogManager.handleException(logName, e);
        }
        finally {
            closeQuietly(os);
        }

        return success;
    }

    // gunzip the stream if possible, otherwise return
    // the stream as-is

    public final static InputStream gunzipOrRaw(InputStream fis, String logName) {
        InputStream is = new BufferedInputStream(fis);

        // The mark lets the bytes consumed by the GZIP header check be replayed if the stream
        // isn't gzipped.
        is.mark(1024);

        try {
            is = new GZIPInputStream(is);
        }
        catch (Exception x) {
            try {
                // is still names the buffered stream here, because the GZIP constructor threw
                // before assignment; reset rewinds it so the raw data is returned from the start.
                is.reset();
            }
            catch (Exception y) {

            }
            jiLogManager.handleException(logName, x);
        }

        return is;
    }

    /**
     * Swallows any Throwable, including the one thrown for a null stream.
     */
    public final static void closeQuietly(OutputStream os) {
        try {
            os.close();
        }
        catch (Throwable t) {}
    }

    public final static void closeQuietly(InputStream is) {
        try {
            is.close();
        }
        catch (Throwable t) {}
    }

    public final static void closeQuietly(Reader is) {
        try {
            is.close();
        }
        catch (Throwable t) {}
    }

    public final static void closeQuietly(Writer is) {
        try {
            is.close();
        }
        catch (Throwable t) {}
    }

    public final static long copyChars(Reader r, Writer w, int trainLength) throws IOException {
        char[] buffer = new char[trainLength];

        int total = 0;
        int read = 0;

        // Copies every char until the reader ends and returns the count; the writer is neither
        // flushed nor closed.
        while ((read = r.read(buffer)) != -1) {
            total += read;
            w.write(buffer, 0, read);
        }

        return total;
    }
}
