/*
 * Exercises the Connection2 loader against a LocalHttpServer on loopback. It covers a plain reply
 * that is cached on disk and found again by a second loader, and a multipart/mixed reply whose
 * first attachment is stored while a later part raises a listener event. It also covers a
 * two-attachment reply of which only the first is opened, and an attachment without a size that is
 * refused. Each test sets up its own cache name under the temporary directory before building any
 * Connection2 of that name.
 */
package app.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.awt.ObjectList;
import app.document.DocumentParameters;
import ji.fileio.CacheDirectory;
import ji.v1event.CompletionListener;
import ji.v1event.Event2;

class Connection2Test
{
  @TempDir
  File dir;

  @Test
  void fetchesAndCachesADocument() throws Exception
  {
    String name = "conn2-cache";
    // Sets up the cache for this name in the temporary directory before any loader of the name is
    // built; every test uses a distinct name.
    CacheDirectory.init(name, dir.getPath(), "cache", true, false, null);
    // Caching is switched on in this name's configuration; the reuse by the second loader below
    // expects it.
    DocumentParameters.getConfig(name, true).setBoolean(DocumentParameters.cacheEnabled, true);
    byte[] doc = "%PDF-1.4 a small document".getBytes("ISO-8859-1");
    // Every request gets the same PDF, its type and two custom parameter headers; each header line
    // ends in CRLF because response() appends the text unchanged.
    try (LocalHttpServer server = new LocalHttpServer(r -> reply("200 OK",
        "Content-Type: application/pdf\r\nX-Custom-Param1: pagecount=3\r\nX-Custom-Param2: burn=true\r\n", doc))) {
      URL url = new URL(server.url("/docs/a.pdf"));
      Connection2 loader = new Connection2(name);
      // The callback adds a header on the connection; it, the credential argument and the
      // extra-header text are all checked below as the server received them.
      String path = loader.openUrl(0, url, c -> c.addRequestProperty("X-ReceivePageCount", "true"), false, true,
                                   "alice:secret", "X-Extra: 1", null, true, null, null, null);
      assertArrayEquals(doc, Files.readAllBytes(new File(path).toPath()));
      assertEquals("application/pdf", loader.getMimeType());
      // The custom header comes back as name=value text that parseProperties turns into a list
      // keyed by name, and burn=true is expected to count as a set flag.
      ObjectList properties = Connection2.parseProperties(loader.getCustomHeader());
      assertEquals("3", properties.get("pagecount"));
      assertTrue(Connection2.hasFlag(name, properties, "burn"));
      LocalHttpServer.Request request = server.requests.get(0);
      assertEquals("true", request.header("X-ReceivePageCount"));
      // The credential argument is expected to arrive as a Basic Authorization header.
      assertEquals("Basic YWxpY2U6c2VjcmV0", request.header("Authorization"));
      assertEquals("1", request.header("X-Extra"));

      // another loader of the viewer gets it from the cache
      Connection2 other = new Connection2(name);
      // The second loader must return the same path without a new request, which the request count
      // of 1 below confirms.
      assertEquals(path, other.fetch(2, url, false, true, null, null, null, true, null, null, null));
      assertTrue(other.wasCached());
      assertEquals(1, server.requests.size());

      // Releasing the name deletes the cached file.
      Connection2.release(name);
      assertFalse(new File(path).exists());
    }
  }

  @Test
  void streamedReplyStoresTheDocumentAndPassesOnFeedback() throws Exception
  {
    String name = "conn2-stream";
    CacheDirectory.init(name, dir.getPath(), "cache", false, false, null);
    // The data holds a line starting with two dashes, so the part has to end by its declared size,
    // not at the first line that looks like a boundary.
    byte[] doc = "%PDF-1.4 streamed\r\n--notaboundary".getBytes("ISO-8859-1");
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // First part: the document as an attachment with its byte size; then an inline text part; the
    // closing boundary ends the body.
    body.write(("--B1\r\nContent-Type: application/pdf\r\nX-Custom-Param1: pagecount=2\r\n"
                + "Content-Disposition: attachment; size=" + doc.length + "\r\n\r\n").getBytes("ISO-8859-1"));
    body.write(doc);
    body.write("\r\n--B1\r\nContent-Disposition: inline\r\n\r\nCompletion:OK\r\n--B1--\r\n".getBytes("ISO-8859-1"));
    // The listener writes this list while the test thread reads it during polling, hence a
    // copy-on-write list.
    List<Event2> events = new CopyOnWriteArrayList<>();
    try (LocalHttpServer server = new LocalHttpServer(r -> reply("200 OK",
        "Content-Type: multipart/mixed; boundary=B1\r\n", body.toByteArray()))) {
      Connection2 loader = new Connection2(name);
      loader.addListener((CompletionListener) events::add);
      String path = loader.openUrl(0, new URL(server.url("/stream")), null, false, false, null, null, null,
                                   false, null, null, null);
      assertArrayEquals(doc, Files.readAllBytes(new File(path).toPath()));
      assertEquals("application/pdf", loader.getContentType());
      assertEquals("pagecount=2", loader.getCustomHeader());
      // Polls up to 100 × 20 ms = 2 s for an event of type 10, which need not have arrived when
      // openUrl returns.
      for (int i = 0; i < 100 && events.stream().noneMatch(e -> e.getType() == 10); i++)
        Thread.sleep(20);
      assertTrue(events.stream().anyMatch(e -> e.getType() == 10));
      loader.close();
    }
  }

  /** A multipart/mixed reply: each part an attachment with its name, type, size and data. */
  private static byte[] parts(String... nameTypeData) throws Exception
  {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // Arguments come in triples of name, type and data; with four arguments, for example, the
    // second pass reads index 5 and fails.
    for (int i = 0; i < nameTypeData.length; i += 3) {
      byte[] data = nameTypeData[i + 2].getBytes("ISO-8859-1");
      body.write(("--B1\r\nContent-Type: " + nameTypeData[i + 1] + "\r\nX-Custom-Param1: part=" + nameTypeData[i]
                  + "\r\nContent-Disposition: attachment; filename=" + nameTypeData[i] + "; size=" + data.length
                  + "\r\n\r\n").getBytes("ISO-8859-1"));
      body.write(data);
      // The CRLF after the data separates it from the next boundary line and is not counted in
      // size.
      body.write("\r\n".getBytes("ISO-8859-1"));
    }
    body.write("--B1--\r\n".getBytes("ISO-8859-1"));
    return body.toByteArray();
  }

  /** A reply of two documents in one piece opens the first: its data under its content type. */
  @Test
  void multipartReplyOpensItsFirstPart() throws Exception
  {
    String name = "conn2-parts";
    CacheDirectory.init(name, dir.getPath(), "cache", false, false, null);
    // Two attachments; the first holds a NUL byte, which must come back unchanged in the stored
    // file.
    byte[] body = parts("raw.tif", "image/tiff", "II*\0 the first part", "pic.png", "image/png", "\u0089PNG the second part");
    try (LocalHttpServer server = new LocalHttpServer(r -> reply("200 OK",
        "Content-Type: multipart/mixed; boundary=B1\r\n", body))) {
      Connection2 loader = new Connection2(name);
      String path = loader.openUrl(0, new URL(server.url("/parts")), null, false, false, null, null, null,
                                   false, null, null, null);
      assertEquals("II*\0 the first part", new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1"));
      assertEquals("image/tiff", loader.getContentType());
      assertEquals("part=raw.tif", loader.getCustomHeader());
      loader.close();
    }
  }

  /** A part without a size is not stored: the reply is refused with the loader's error (message 1682). */
  @Test
  void partWithoutASizeIsRefused() throws Exception
  {
    String name = "conn2-nosize";
    CacheDirectory.init(name, dir.getPath(), "cache", false, false, null);
    // Strips every "; size=N" from the part headers and leaves the rest of the body as it was.
    byte[] body = new String(parts("raw.tif", "image/tiff", "II*\0 the first part"), "ISO-8859-1")
        .replaceAll("; size=[0-9]+", "").getBytes("ISO-8859-1");
    try (LocalHttpServer server = new LocalHttpServer(r -> reply("200 OK",
        "Content-Type: multipart/mixed; boundary=B1\r\n", body))) {
      Connection2 loader = new Connection2(name);
      java.io.IOException refused = org.junit.jupiter.api.Assertions.assertThrows(java.io.IOException.class,
          () -> loader.openUrl(0, new URL(server.url("/parts")), null, false, false, null, null, null, false, null, null, null));
      // The exception text must equal message 1682 for this cache name.
      assertEquals(version.res.Messages.getMessage(1682, name), refused.getMessage());
      loader.close();
    }
  }

  /**
   * The server's reply function cannot throw checked exceptions, so the IOException from
   * response() is wrapped unchecked.
   */
  static byte[] reply(String status, String headers, byte[] body)
  {
    try {
      return LocalHttpServer.response(status, headers, body);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
