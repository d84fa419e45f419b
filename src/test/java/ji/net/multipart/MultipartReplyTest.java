/*
 * Tests MultipartParser2 on a live HTTP reply served by LocalHttpServer and on byte arrays that
 * begin with their own Content-Type header. The parser gets a buffer factory (FileBufferFactory in
 * the JUnit temporary folder, or StoredContent over a CacheDirectory), a log proxy and a name;
 * parse returns a root Part whose children are the body parts. The cases cover binary data near
 * the boundary, a part too large for memory, writing a parsed tree back out, form-data values, and
 * parts kept in one cache file.
 */
package ji.net.multipart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.http.HttpResponse;
import app.net.LocalHttpServer;
import ji.fileio.CacheDirectory;
import ji.logging.jiLogManagerProxy;

class MultipartReplyTest
{
  @TempDir
  File dir;

  @Test
  void replyIsSplitIntoItsParts() throws Exception
  {
    // binary data holding line breaks and a near-boundary
    byte[] data = "ab\r\n--XY\r\ncd\r\r\n\u00ff".getBytes("ISO-8859-1");
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // The first part has no Content-Type, and its two lines reach the listener as messages. The
    // second part is a TIFF attachment named p1.tif.
    body.write(("--XYZ\r\nContent-Disposition: inline\r\n\r\n"
                + "Status:50:half way\r\nCompletion:OK\r\n"
                + "--XYZ\r\nContent-Type: image/tiff\r\n"
                + "Content-Disposition: attachment; filename=\"p1.tif\"\r\n\r\n").getBytes("ISO-8859-1"));
    body.write(data);
    // The CRLF before the closing delimiter belongs to the delimiter, so the part's bytes must
    // equal data exactly, and the --XY inside data must not end the part.
    body.write("\r\n--XYZ--\r\n".getBytes("ISO-8859-1"));

    // Unlike the bodies below, this one has no header of its own, so the boundary must come from
    // the reply's Content-Type through the HttpResponse passed to parse.
    try (LocalHttpServer server = new LocalHttpServer(r -> {
      try {
        return LocalHttpServer.response("200 OK", "Content-Type: multipart/mixed; boundary=XYZ\r\n",
                                        body.toByteArray());
      } catch (Exception e) { throw new RuntimeException(e); }
    })) {
      HttpURLConnection conn = (HttpURLConnection) new URL(server.url("/doc")).openConnection();
      List<String> lines = new ArrayList<>();
      ProgressListener listener = new ProgressListener() {
        public void onMessage(String message) { lines.add(message); }
        public void onDone() { lines.add("<done>"); }
      };
      MultipartParser2 parser = new MultipartParser2(new FileBufferFactory(dir, listener, "test"),
                                                     new jiLogManagerProxy("test"), "test");
      Part root = parser.parse(new HttpResponse(conn), conn.getInputStream(), true);

      assertEquals(2, root.getChildren().size());
      // The listener gets the message lines in order, with onDone last.
      assertEquals(List.of("Status:50:half way", "Completion:OK", "<done>"), lines);
      Part file = (Part) root.getChildren().get(1);
      assertEquals("p1.tif", file.getFileName());
      assertArrayEquals(data, file.getInputStream().readAllBytes());
    }
  }

  /** A multipart body, its own Content-Type header first, parsed as a reply is. */
  private Part parse(byte[] body) throws Exception
  {
    // With no HttpResponse, the parser takes the content type and boundary from the body's own
    // first header line.
    return new MultipartParser2(new FileBufferFactory(dir, "test"), new jiLogManagerProxy("test"), "test")
        .parse(null, new ByteArrayInputStream(body), true);
  }

  @Test
  void partLargerThanTheMemoryBufferIsReadBack() throws Exception
  {
    // over 10240 bytes, so the part's buffer moves to a file
    StringBuilder text = new StringBuilder();
    // Stops once the text reaches 20000 characters, about twice the 10240-byte limit.
    for (int i = 0; text.length() < 20000; i++)
      text.append("line ").append(i).append(' ');
    byte[] body = ("Content-Type: multipart/mixed; boundary=XYZ\r\n\r\n"
                   + "--XYZ\r\nContent-Type: text/plain\r\n\r\n"
                   + text + "\r\n--XYZ--\r\n").getBytes("UTF-8");

    Part root = parse(body);

    assertEquals(text.toString(), ((Part) root.getChildren().get(0)).getContent());
  }

  @Test
  void writtenMultipartPartParsesBackIntoItsParts() throws Exception
  {
    byte[] body = ("Content-Type: multipart/mixed; boundary=XYZ\r\n\r\n"
                   + "--XYZ\r\nContent-Type: text/plain\r\n\r\none\r\n"
                   + "--XYZ\r\nContent-Type: text/plain\r\n\r\ntwo\r\n"
                   + "--XYZ--\r\n").getBytes("UTF-8");
    Part root = parse(body);

    ByteArrayOutputStream written = new ByteArrayOutputStream();
    // parse needs the Content-Type header at the start, so getting two children back shows that
    // writeTo writes that header and both parts.
    root.writeTo(written, "test");
    Part again = parse(written.toByteArray());

    assertEquals(2, again.getChildren().size());
  }

  @Test
  void formDataValuesAreReadAsSent() throws Exception
  {
    byte[] body = ("Content-Type: multipart/form-data; boundary=XYZ\r\n\r\n"
                   + "--XYZ\r\nContent-Disposition: form-data; name=\"userrole\"\r\n\r\nC++ reviewer\r\n"
                   + "--XYZ\r\nContent-Disposition: form-data; name=\"userrole\"\r\n\r\n50% quota &#65;\r\n"
                   + "--XYZ--\r\n").getBytes("UTF-8");
    Part root = parse(body);

    // Both values of the repeated name come back in order. &#65; becomes A, while + and % are
    // kept, so no URL decoding is applied.
    assertArrayEquals(new String[] { "C++ reviewer", "50% quota A" },
                      new MultipartParser(root).getParameterValues("userrole"));
  }

  @Test
  void partsStoredInOneCacheFileKeepTheirOwnBytes() throws Exception
  {
    // Sets up the cache under the same name the StoredContent below is given.
    CacheDirectory.init("stored", dir.getPath(), "cache", false, false, null);
    byte[] body = ("Content-Type: multipart/mixed; boundary=XYZ\r\n\r\n"
                   + "--XYZ\r\nContent-Type: text/plain\r\n\r\none\r\n"
                   + "--XYZ\r\nContent-Type: text/plain\r\n\r\ntwo\r\n"
                   + "--XYZ--\r\n").getBytes("UTF-8");
    Part root = new MultipartParser2(new StoredContent("stored", null), new jiLogManagerProxy("stored"), "stored")
        .parse(null, new ByteArrayInputStream(body), true);

    // The second part reads back as two, so parts sharing one cache file don't read each other's
    // bytes.
    assertEquals("two", ((Part) root.getChildren().get(1)).getContent());
  }
}
