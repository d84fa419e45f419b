package valritor.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Gzip data and zip archives, done by java.util.zip.
 */
public class GzipCodec {

    /**
     * One entry of a zip archive.
     */
    public static class Entry {
        /** The entry's path inside the archive; folders end with "/". */
        public final String name;

        Entry(String name) {
            this.name = name;
        }
    }

    /**
     * A zip archive opened for reading; only mode "r" exists.
     */
    public static class ArchiveFile {
        private final String fileName;

        public ArchiveFile(String fileName, String mode) throws IOException {
            if (!"r".equals(mode)) {
                throw new IOException("Unsupported archive mode: " + mode);
            }
            this.fileName = fileName;
            // Opened once to fail here, as a RandomAccessFile would, when the archive is unreadable.
            new ZipFile(fileName).close();
        }
    }

    /**
     * The callers pass their cache directory; extracting writes only to the stream it is given,
     * so the codec keeps no folder.
     */
    public GzipCodec(String directory) {
    }

    /**
     * Copies the uncompressed data of the entry to out; out stays open.
     */
    public void extract(ArchiveFile archive, Entry entry, OutputStream out) throws IOException {
        ZipFile zip = new ZipFile(archive.fileName);
        try {
            ZipEntry zipEntry = zip.getEntry(entry.name);
            if (zipEntry == null) {
                throw new IOException("No entry " + entry.name + " in " + archive.fileName);
            }
            InputStream in = zip.getInputStream(zipEntry);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
        } finally {
            zip.close();
        }
    }

    /**
     * The entries of the zip archive in their stored order, or null when the file is not a
     * readable zip archive.
     */
    public static Entry[] listEntries(String fileName) {
        try {
            ZipFile zip = new ZipFile(fileName);
            try {
                ArrayList list = new ArrayList();
                Enumeration entries = zip.entries();
                while (entries.hasMoreElements()) {
                    list.add(new Entry(((ZipEntry) entries.nextElement()).getName()));
                }
                return (Entry[]) list.toArray(new Entry[list.size()]);
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Uncompresses gzip data.
     */
    public static byte[] decompress(byte[] data, String logName) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
            copy(in, out);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
