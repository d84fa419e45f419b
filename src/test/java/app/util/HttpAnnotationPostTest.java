/*
 * Drives HttpAnnotationPost against a LocalHttpServer. A form post has its request body checked
 * byte for byte and its reply read as OK. Two file posts are reported as failed by postFile: one
 * on an error element in a 200 reply, one on a bare 500 status. Every reply is text/plain, built
 * by reply().
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.net.LocalHttpServer;
import ji.fileio.FileHandle;

class HttpAnnotationPostTest
{
  @TempDir
  File dir;

  @Test
  void postsAFormAndReadsTheReply() throws Exception
  {
    File annotations = new File(dir, "a.xml");
    Files.write(annotations.toPath(), "<a x=\"1&2\"/>".getBytes("UTF-8"));
    try (LocalHttpServer server = new LocalHttpServer(r -> reply("200 OK", "<ok>"))) {
      HttpAnnotationPost post = new HttpAnnotationPost(new URL(server.url("/save")), "post-form", false,
                                                       (int) annotations.length(), null, false);
      FileHandle file = new FileHandle(annotations.getPath(), false, false, 0, "post-form");
      post.sendForm(null, file, false);
      file.close();
      // A 200 OK reply yields no error text, and the body "<ok>" then counts as an OK reply.
      assertEquals("", HttpAnnotationPost.extractError(post.readReply(), "post-form", false));
      String body = post.readBody(1024);
      assertTrue(HttpAnnotationPost.isOkReply(HttpAnnotationPost.extractError(body, "post-form", false)));
      post.close();

      LocalHttpServer.Request request = server.requests.get(0);
      assertEquals("POST", request.method);
      assertEquals("application/x-www-form-urlencoded", request.header("Content-Type"));
      // The file's text URL-encoded under the key data: < becomes %3C, space +, = %3D, " %22, &
      // %26, / %2F and > %3E.
      assertEquals("data=%3Ca+x%3D%221%262%22%2F%3E", new String(request.body, "UTF-8"));
    }
  }

  @Test
  void postedFileRefusedByTheServerFails() throws Exception
  {
    File annotations = new File(dir, "b.xml");
    Files.write(annotations.toPath(), "<b/>".getBytes("UTF-8"));
    try (LocalHttpServer server = new LocalHttpServer(r -> reply("200 OK", "<error>disk full</error>"))) {
      // The status is 200, so the failure has to come from the error element in the body.
      assertFalse(HttpAnnotationPost.postFile(server.url("/save"), annotations.getPath(), "post-file", null, null, null));
      String sent = new String(server.requests.get(0).body, "UTF-8");
      // The file goes as a multipart part named data that carries the file's own name.
      assertTrue(server.requests.get(0).header("Content-Type").startsWith("multipart/form-data; boundary="));
      assertTrue(sent.contains("name=\"data\"; filename=\"b.xml\"") && sent.contains("<b/>"));
    }
  }

  @Test
  void serverErrorWithoutReasonPhraseFails() throws Exception
  {
    File annotations = new File(dir, "c.xml");
    Files.write(annotations.toPath(), "<c/>".getBytes("UTF-8"));
    // The status line reads "HTTP/1.1 500" with no reason phrase and an empty body.
    try (LocalHttpServer server = new LocalHttpServer(r -> reply("500", ""))) {
      assertFalse(HttpAnnotationPost.postFile(server.url("/save"), annotations.getPath(), "post-status", null, null, null));
    }
  }

  static byte[] reply(String status, String body)
  {
    try {
      return LocalHttpServer.response(status, "Content-Type: text/plain\r\n", body.getBytes("UTF-8"));
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
