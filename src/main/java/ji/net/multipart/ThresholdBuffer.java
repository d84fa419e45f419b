/*
 * Byte buffer that keeps data in memory as copied chunks until it would reach 10240 bytes. At that
 * point it moves everything into a temporary file in the given directory and appends there. Reads
 * pick the memory or file form by whether the file was opened. release drops the chunks and closes
 * and deletes the file; a stream opened with deleteOnClose calls release when it closes.
 */
package ji.net.multipart;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

public class ThresholdBuffer extends AbstractBuffer {
    /**
     * Static, so one limit applies to every instance; writeTo also uses it as its read block size.
     */
    private static int threshold = 10240;
    private RandomAccessFile randomFile;
    private File directory;
    private File tempFile;
    /**
     * Set by release, so finalize does not release a second time.
     */
    private boolean discarded;
    private ArrayList chunks;
    /**
     * Total bytes written across memory and file; getBytes sizes its array from it.
     */
    private long size;

    public ThresholdBuffer(boolean textProcessing, File directory) {
        this.directory = directory;
        tempFile = null;
        this.discarded = false;
        size = 0l;
    }

    public void close() {
    }

    /**
     * Example: with an empty buffer, writing 6000 bytes stays in memory since 6000 < 10240;
     * writing 5000 more makes 11000, so both chunks move to a new file. After that, size is at
     * least 10240, so every later write goes to the file.
     */
    public void write(byte[] data, int pos, int len) throws IOException {
        if (size + len < threshold) {
            // The bytes are copied, so the caller may reuse its array once write returns.
            byte[] bytes = new byte[len];
            if (chunks == null) {
                chunks = new ArrayList();
            }
            for (int i = 0; i < len; i++) {
                bytes[i] = data[pos++];
            }
            chunks.add(bytes);
        } else {
            if (tempFile == null) {
                tempFile = File.createTempFile("frm", "dat", directory);         // $NON-NLS-1$ // $NON-NLS-2$
                randomFile = new RandomAccessFile(tempFile, "rw");          // $NON-NLS-1$
                // getBytes still reads the chunks at this point, because chunks is cleared only
                // afterwards; with no chunks it reads zero bytes from the new file.
                byte[] existing = getBytes();
                randomFile.write(existing);
                chunks = null;
            }
            randomFile.write(data, pos, len);
        }
        size += len;
    }
    public void writeTo(OutputStream out) throws IOException {
        if (randomFile == null) {
            out.write(getBytes());
        } else {
            InputStream in = getInputStream();
            try {
                byte[] bytes = new byte[threshold];
                int len = 0;
                long sum = 0;
                while ((len = in.read(bytes)) != -1) {
                    sum += len;
                    out.write(bytes, 0, len);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
    }

    public InputStream getInputStream() throws IOException {
        return openStream(false);
    }

    /**
     * With deleteOnClose, closing the stream releases this buffer and so deletes the temp file
     * once it has been read.
     */
    public InputStream openStream(boolean deleteOnClose) throws IOException {
        if (deleteOnClose) {
            if (randomFile != null) {
                return new CloseDeletingStream(this, new FileInputStream(tempFile));
            }
            return new CloseDeletingStream(this, new ByteArrayInputStream(getBytes()));
        }
        if (randomFile != null) {
            return new FileInputStream(tempFile);
        }
        return new ByteArrayInputStream(getBytes());
    }

    public void release() throws IOException {
        discarded = true;
        chunks = null;
        if (randomFile != null) {
            randomFile.close();
        }
        if (tempFile != null) {
            // A failed delete is tried once more; tempFile stays set only if both attempts fail.
            if (tempFile.delete()) {
                tempFile = null;
            } else if (tempFile.delete()) {
                tempFile = null;
            }
        }
    }

    /**
     * Releases buffers that were dropped without release, removing their temp file at collection.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        if (!discarded) {
            release();
        }
    }

    /**
     * A spilled buffer shows its temp file path; an in-memory one shows its bytes in the default
     * charset, or Object's form when empty.
     */
    public String toString() {
        if (tempFile != null) {
            return tempFile.getAbsolutePath();
        }
        byte[] bytes = null;
        try {
            bytes = getBytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bytes == null || bytes.length == 0) {
            return super.toString();
        }
        return new String(bytes);
    }

    public byte[] getBytes() throws IOException {
        // Guards the int cast below; more than Integer.MAX_VALUE bytes cannot be returned as an
        // array.
        if (size > Integer.MAX_VALUE) {
            throw new IllegalStateException("Buffered data too large to fit into a byte array");          // $NON-NLS-1$
        }
        byte[] total = new byte[(int) size];

        byte[] chunk = null;
        int i = 0;
        if (chunks != null) {
            Object o = null;
            Iterator iter = chunks.iterator();
            while (iter.hasNext()) {
                chunk = (byte[]) iter.next();
                for (int j = 0; j < chunk.length; j++) {
                    total[i++] = chunk[j];
                }
            }
        } else if (randomFile != null) {
            // The file pointer is saved and restored so that later writes keep appending at the
            // end.
            long pointer = randomFile.getFilePointer();
            randomFile.seek(0);
            randomFile.readFully(total);
            randomFile.seek(pointer);
        }
        return total;
    }

    public long length() throws IOException {
        return size;
    }

    private class CloseDeletingStream extends BufferedInputStream {
        private ThresholdBuffer owner;

        CloseDeletingStream(ThresholdBuffer owner, InputStream in) {
            super(in);
            this.owner = owner;
        }

        public void close() throws IOException {
            try {
                super.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            owner.release();
        }
    }

}
