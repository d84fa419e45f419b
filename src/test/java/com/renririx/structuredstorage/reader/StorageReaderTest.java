/*
 * Checks that StorageReader can open a compound file whose bytes come through a buffered stream
 * over gzip decompression, where the full length is not known up front. The test builds a file
 * holding one-megabyte "Contents" stream, sends it through a gzip round trip, and expects the
 * reader to report that stream's full size.
 */
package com.renririx.structuredstorage.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

class StorageReaderTest
{
  /** A 1 MB compound file read through a buffered stream, whose available() is not its length, opens. */
  @Test
  void opensAFileFromABufferedStream() throws Exception
  {
    // The file system is written through gzip into this buffer, so the reader later sees only
    // decompressed bytes.
    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
    try (POIFSFileSystem fs = new POIFSFileSystem(); GZIPOutputStream out = new GZIPOutputStream(zipped))
    {
      fs.createDocument(new ByteArrayInputStream(new byte[1000000]), "Contents");
      fs.writeFilesystem(out);
    }
    BufferedInputStream in = new BufferedInputStream(new GZIPInputStream(new ByteArrayInputStream(zipped.toByteArray())));
    // A mark with the largest limit lets the whole stream be reset to its start, however many
    // bytes are read after the mark.
    in.mark(Integer.MAX_VALUE);

    // The expected size is the length of the zero-filled array stored as "Contents".
    assertEquals(1000000, new StorageReader(in).openStream("Contents").getSize());
  }
}
