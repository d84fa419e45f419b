package ji.fileio;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import com.renririx.io.api.StreamDetector;

/**
 * A random-access handle on one file, named by its path. It keeps its own position, may buffer
 * reads and writes, and opens the file only when it is first used if the constructor defers the
 * open. The log name is kept for the callers' log entries.
 * <p>
 * Flags read off the callers:
 * <ul>
 * <li>write: the file is opened for reading and writing, and made if missing; else read only.</li>
 * <li>buffered, bufferSize: reads and writes go through a buffer of that size (0: the default).</li>
 * <li>deferred: the file is opened on first use, or by setActive(true), not by the constructor.</li>
 * <li>truncate: the file's old content is dropped when it is opened for writing.</li>
 * <li>append: writing starts at the end of the file.</li>
 * </ul>
 * Writing without truncate keeps the old bytes past the last one written.
 */
public class FileHandle
{
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private String path;
    private String logName;
    private boolean write;
    private boolean truncate;
    private boolean append;
    private int bufferSize;

    private RandomAccessFile file = null;
    private boolean opened = false;
    private boolean released = false;
    private boolean shared = false;
    private boolean sync = false;

    private long position = 0;

    private byte[] buffer = null;
    private long bufferStart = 0;
    private int bufferCount = 0;
    private boolean bufferDirty = false;

    /**
     * A handle on no file, holding only the log name; closing it does nothing.
     */
    public FileHandle(String logName)
    {
        this.logName = logName;
        this.released = true;
    }

    public FileHandle(String path, boolean write, boolean buffered, int bufferSize, String logName)
        throws IOException
    {
        this(path, write, buffered, bufferSize, false, false, logName, false, false, false);
    }

    public FileHandle(String path, boolean write, boolean buffered, int bufferSize, boolean deferred,
            String logName) throws IOException
    {
        this(path, write, buffered, bufferSize, deferred, false, logName, false, false, false);
    }

    public FileHandle(String path, boolean write, boolean buffered, int bufferSize, boolean deferred,
            boolean truncate, String logName) throws IOException
    {
        this(path, write, buffered, bufferSize, deferred, truncate, logName, false, false, false);
    }

    /**
     * The content of an encrypted download is stored as it arrives; it is not decoded here.
     */
    public FileHandle(String path, boolean write, boolean buffered, int bufferSize, String logName,
            boolean encrypted) throws IOException
    {
        this(path, write, buffered, bufferSize, false, false, logName, false, false, false);
    }

    /**
     * The content of an encrypted download is stored as it arrives; it is not decoded here.
     */
    public FileHandle(String path, boolean write, boolean buffered, int bufferSize, boolean deferred,
            String logName, boolean encrypted) throws IOException
    {
        this(path, write, buffered, bufferSize, deferred, false, logName, false, false, false);
    }

    /**
     * No caller shows what verify and the last flag change, and they change nothing here.
     */
    public FileHandle(String path, boolean write, boolean buffered, int bufferSize, boolean deferred,
            boolean truncate, String logName, boolean verify, boolean append, boolean last)
        throws IOException
    {
        if (path == null)
            throw new IOException("No file named");

        this.path = path;
        this.logName = logName;
        this.write = write;
        this.truncate = truncate;
        this.append = append;
        this.bufferSize = (bufferSize > 0) ? bufferSize : DEFAULT_BUFFER_SIZE;

        if (buffered)
            buffer = new byte[this.bufferSize];

        if (!deferred)
            open();
    }

    private RandomAccessFile open() throws IOException
    {
        if (file == null) {
            if (released)
                throw new IOException("File handle released: " + path);

            file = new RandomAccessFile(path, write ? "rw" : "r");

            // Truncation and the move to the end apply to the first open only, so a handle that
            // is closed and used again goes on where it was.
            if (!opened) {
                opened = true;
                if (write && truncate)
                    file.setLength(0);
                if (append)
                    position = file.length();
            }
        }
        return file;
    }

    // --- names

    public String getPath()
    {
        return path;
    }

    public String getLogName()
    {
        return logName;
    }

    public boolean isWritable()
    {
        return write;
    }

    // --- flags

    public boolean isOpen()
    {
        return file != null;
    }

    /**
     * Opens the file now, or closes it; a closed handle opens again when it is next used.
     */
    public void setActive(boolean active) throws IOException
    {
        if (active)
            open();
        else
            closeFile();
    }

    public void setBuffered(boolean buffered) throws IOException
    {
        if (buffered) {
            if (buffer == null)
                buffer = new byte[bufferSize];
        }
        else if (buffer != null) {
            flushBuffer();
            buffer = null;
            bufferCount = 0;
        }
    }

    /**
     * With sync set, every write reaches the file before the call returns, so other readers of
     * the file see it at once.
     */
    public void setSync(boolean sync) throws IOException
    {
        this.sync = sync;
        if (sync)
            flushBuffer();
    }

    /**
     * A shared handle serves several holders: close() leaves it open, and release() closes it.
     */
    public void setShared(boolean shared)
    {
        this.shared = shared;
    }

    /**
     * A temporary file is deleted when the program ends.
     */
    public void setTemporary(boolean temporary)
    {
        if (temporary && path != null)
            new File(path).deleteOnExit();
    }

    // --- position and size

    public long getPosition()
    {
        return position;
    }

    public void seek(long position)
    {
        this.position = position;
    }

    public void seekToEnd() throws IOException
    {
        position = length();
    }

    public long length() throws IOException
    {
        long length = open().length();
        if (bufferDirty)
            length = Math.max(length, bufferStart + bufferCount);
        return length;
    }

    /**
     * The handle knows no size of its content other than the file's length, even for a
     * download that came encrypted, since that is stored as it came.
     */
    public boolean hasAlternateSize()
    {
        return false;
    }

    public long alternateSize() throws IOException
    {
        return length();
    }

    // --- reading

    /**
     * @return the next byte, 0 to 255, or -1 at the end of the file.
     */
    public int read() throws IOException
    {
        if (buffer != null && file != null && position >= bufferStart
                && position < bufferStart + bufferCount)
            return buffer[(int) (position++ - bufferStart)] & 0xff;

        byte[] one = new byte[1];
        return (read(one, 0, 1) == 1) ? (one[0] & 0xff) : -1;
    }

    /**
     * @return the next byte, 0 to 255.
     * @throws EOFException at the end of the file.
     */
    public int readByte() throws IOException
    {
        int b = read();
        if (b < 0)
            throw new EOFException(path);
        return b;
    }

    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    /**
     * Reads until len bytes are read or the file ends.
     *
     * @return the number of bytes read, or -1 when the file ends before the first one.
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len <= 0)
            return 0;

        RandomAccessFile f = open();
        int total = 0;

        if (buffer == null) {
            f.seek(position);
            while (total < len) {
                int n = f.read(b, off + total, len - total);
                if (n < 0)
                    break;
                total += n;
            }
        }
        else {
            while (total < len) {
                if (position < bufferStart || position >= bufferStart + bufferCount) {
                    if (!fillBuffer())
                        break;
                }
                int at = (int) (position - bufferStart);
                int n = Math.min(len - total, bufferCount - at);
                System.arraycopy(buffer, at, b, off + total, n);
                position += n;
                total += n;
            }
            return (total == 0) ? -1 : total;
        }

        position += total;
        return (total == 0) ? -1 : total;
    }

    /**
     * Reads big-endian ints, four bytes each.
     *
     * @return the number of whole ints read, or -1 at the end of the file.
     */
    public int read(int[] values) throws IOException
    {
        byte[] bytes = new byte[values.length * 4];
        int n = read(bytes, 0, bytes.length);
        if (n < 0)
            return -1;
        int count = n / 4;
        for (int i = 0, j = 0; i < count; i++, j += 4) {
            values[i] = ((bytes[j] & 0xff) << 24) | ((bytes[j + 1] & 0xff) << 16)
                    | ((bytes[j + 2] & 0xff) << 8) | (bytes[j + 3] & 0xff);
        }
        return count;
    }

    /**
     * Reads a line ended by "\n", "\r" or "\r\n", one char a byte.
     *
     * @return the line without its end, or null at the end of the file.
     */
    public String readLine() throws IOException
    {
        return readLine(Integer.MAX_VALUE);
    }

    /**
     * As readLine(), but a line longer than maxLength bytes is returned in pieces of that size.
     */
    public String readLine(int maxLength) throws IOException
    {
        StringBuilder line = new StringBuilder();
        int c = -1;

        while (line.length() < maxLength && (c = read()) != -1) {
            if (c == '\n')
                break;
            if (c == '\r') {
                long mark = position;
                if (read() != '\n')
                    position = mark;
                break;
            }
            line.append((char) c);
        }

        if (c == -1 && line.length() == 0)
            return null;
        return line.toString();
    }

    /**
     * Reads the first line of the file, whatever the position was.
     */
    public String readFirstLine() throws IOException
    {
        seek(0);
        return readLine();
    }

    // --- writing

    /**
     * Writes the low eight bits of b.
     */
    public void write(int b) throws IOException
    {
        write(new byte[] { (byte) b }, 0, 1);
    }

    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        RandomAccessFile f = open();

        if (buffer == null) {
            f.seek(position);
            f.write(b, off, len);
            position += len;
            return;
        }

        while (len > 0) {
            int at = (int) (position - bufferStart);
            if (position < bufferStart || at > bufferCount || at >= buffer.length) {
                flushBuffer();
                bufferStart = position;
                bufferCount = 0;
                at = 0;
            }
            int n = Math.min(len, buffer.length - at);
            System.arraycopy(b, off, buffer, at, n);
            bufferDirty = true;
            bufferCount = Math.max(bufferCount, at + n);
            position += n;
            off += n;
            len -= n;
        }

        if (sync)
            flushBuffer();
    }

    /**
     * Writes big-endian ints, four bytes each.
     */
    public void write(int[] values) throws IOException
    {
        write(values, 0, values.length);
    }

    public void write(int[] values, int off, int len) throws IOException
    {
        byte[] bytes = new byte[len * 4];
        for (int i = 0, j = 0; i < len; i++, j += 4) {
            int v = values[off + i];
            bytes[j] = (byte) (v >>> 24);
            bytes[j + 1] = (byte) (v >>> 16);
            bytes[j + 2] = (byte) (v >>> 8);
            bytes[j + 3] = (byte) v;
        }
        write(bytes, 0, bytes.length);
    }

    /**
     * Writes the low 16 bits of v, high byte first.
     */
    public void writeShort(int v) throws IOException
    {
        write(new byte[] { (byte) (v >>> 8), (byte) v }, 0, 2);
    }

    /**
     * Writes v high byte first.
     */
    public void writeInt(int v) throws IOException
    {
        write(new int[] { v }, 0, 1);
    }

    /**
     * Writes the buffered bytes to the file.
     */
    public void flush() throws IOException
    {
        flushBuffer();
    }

    // --- closing

    /**
     * Writes the buffered bytes and closes the file. The handle opens it again when it is used
     * after this, unless it was released. A shared handle stays open.
     */
    public void close() throws IOException
    {
        if (shared)
            flushBuffer();
        else
            closeFile();
    }

    /**
     * Closes the file for good: the handle cannot be used after this.
     */
    public void release() throws IOException
    {
        try {
            closeFile();
        }
        finally {
            released = true;
        }
    }

    /**
     * Releases the handle and deletes its file.
     *
     * @return true when the file is gone.
     */
    public boolean delete() throws IOException
    {
        release();
        return (path == null) || delete(path, logName);
    }

    private void closeFile() throws IOException
    {
        if (file != null) {
            try {
                flushBuffer();
            }
            finally {
                bufferCount = 0;
                RandomAccessFile f = file;
                file = null;
                f.close();
            }
        }
    }

    private void flushBuffer() throws IOException
    {
        if (bufferDirty && file != null) {
            file.seek(bufferStart);
            file.write(buffer, 0, bufferCount);
            bufferDirty = false;
        }
    }

    /**
     * Loads the buffer with the bytes from the position on.
     *
     * @return false at the end of the file.
     */
    private boolean fillBuffer() throws IOException
    {
        flushBuffer();
        bufferStart = position;
        bufferCount = 0;
        file.seek(position);
        while (bufferCount < buffer.length) {
            int n = file.read(buffer, bufferCount, buffer.length - bufferCount);
            if (n < 0)
                break;
            bufferCount += n;
        }
        return bufferCount > 0;
    }

    // --- file operations; the log name names the caller and is not part of the path

    public static boolean exists(String path, String logName)
    {
        return (path != null) && new File(path).exists();
    }

    public static boolean isFile(String path, String logName)
    {
        return (path != null) && new File(path).isFile();
    }

    public static boolean isDirectory(String path, String logName)
    {
        return (path != null) && new File(path).isDirectory();
    }

    /**
     * True for a file that can be opened for reading.
     */
    public static boolean canOpen(String path, String logName)
    {
        return isFile(path, logName) && new File(path).canRead();
    }

    /**
     * @return the length of the file, or 0 when there is none.
     */
    public static long fileSize(String path, String logName)
    {
        return (path == null) ? 0 : new File(path).length();
    }

    /**
     * @return the last part of the path.
     */
    public static String getFileName(String path, String logName)
    {
        return (path == null) ? null : new File(path).getName();
    }

    public static String resolvePath(String path, String logName) throws IOException
    {
        return new File(path).getCanonicalPath();
    }

    /**
     * Attaches the document source of the viewer called name before the viewer loads its
     * document from the server. Nothing reads an attached source back (the viewer already holds
     * the source the view opened), so there is nothing to keep.
     */
    public static void attach(Object viewer, String name, Object source)
    {
    }

    public static String joinName(String first, String second, String third)
    {
        return first + second + third;
    }

    /**
     * Deletes the file, or the empty folder.
     *
     * @return true when nothing is left at the path.
     */
    public static boolean delete(String path, String logName)
    {
        if (path == null)
            return false;
        File f = new File(path);
        return f.delete() || !f.exists();
    }

    /**
     * Copies the file, replacing the target.
     */
    public static boolean copy(String from, String to, Object viewer, String logName) throws IOException
    {
        return copy(from, to, logName, true);
    }

    public static boolean copy(String from, String to, boolean force) throws IOException
    {
        return copy(from, to, null, force);
    }

    /**
     * Copies the file. Without force an existing target is left alone and false returned.
     */
    public static boolean copy(String from, String to, String logName, boolean force) throws IOException
    {
        if (from == null || to == null || (!force && new File(to).exists()))
            return false;

        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                in.transferTo(out);
            }
            finally {
                out.close();
            }
        }
        finally {
            in.close();
        }
        return true;
    }

    /**
     * Renames the file within its file system.
     */
    public static boolean rename(String from, String to)
    {
        return (from != null) && (to != null) && new File(from).renameTo(new File(to));
    }

    public static boolean move(String from, String to) throws IOException
    {
        return move(from, to, null, false);
    }

    /**
     * Moves the file, by a copy and a delete where a rename cannot. Without force an existing
     * target is left alone and false returned.
     */
    public static boolean move(String from, String to, String logName, boolean force) throws IOException
    {
        if (from == null || to == null || !new File(from).isFile())
            return false;
        if (new File(to).exists()) {
            if (!force)
                return false;
            delete(to, logName);
        }
        if (rename(from, to))
            return true;
        return copy(from, to, logName, true) && delete(from, logName);
    }

    /**
     * @return the office document type of the file's content, as StreamDetector tells it.
     */
    public static int getStreamType(String path, String logName) throws IOException
    {
        FileHandle handle = new FileHandle(path, false, true, 0, logName);
        try {
            return new StreamDetector().getStreamType(new SourceInputStream(handle));
        }
        finally {
            handle.release();
        }
    }
}
