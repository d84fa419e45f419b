/*
 * reply starts a local server that answers every request with status 200, the given raw header
 * lines and an empty body. It opens a URLConnection to the server and wraps it in an HttpResponse.
 * The server closes when reply returns, so the tests read only what the connection has already
 * fetched. The status test builds its HttpResponse from added headers alone, without a server.
 */
package app.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import app.net.LocalHttpServer;

/**
 * The headers of a server's reply, as the viewer's connections read them.
 */
class HttpResponseTest
{
  private static HttpResponse reply(String headers) throws Exception
  {
    try (LocalHttpServer server = new LocalHttpServer(r -> {
      try {
        // Each header line must end in \r\n; an empty string adds no header.
        return LocalHttpServer.response("200 OK", headers, new byte[0]);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    })) {
      URLConnection connection = new URL(server.url("/")).openConnection();
      // Getting the input stream sends the request and reads the status and headers; the body is
      // empty, so the stream is closed at once.
      connection.getInputStream().close();
      return new HttpResponse(connection);
    }
  }

  @Test
  void localeComesFromTheLanguageHeadersAndIsEnglishWithout() throws Exception
  {
    assertEquals(Locale.GERMANY, reply("Accept-Language: de-DE, en;q=0.5\r\n").getLocale());
    // With no Accept-Language header, the locale falls back to English.
    assertEquals(Locale.ENGLISH, reply("").getLocale());
  }

  @Test
  void parameterEndsAtTheSemicolonThatFollowsIt() throws Exception
  {
    assertEquals("a.txt", reply("Content-Disposition: attachment;filename=a.txt;size=10\r\n")
        .getParameter("Content-Disposition", "filename"));
    // The two spellings differ only in the space after each semicolon; in both, the value stops
    // before ;size.
    assertEquals("a.txt", reply("Content-Disposition: attachment; filename=a.txt; size=10\r\n")
        .getParameter("Content-Disposition", "filename"));
  }

  /** A reply's status is read by whichever status call comes first. */
  @Test
  void errorStatusIsReadByIsErrorAndGetStatusLine()
  {
    // Two fresh replies are used so that getStatusLine and isError each run as the first status
    // call.
    HttpResponse reply = new HttpResponse();
    reply.addHeader("", "HTTP/1.1 404 Not Found");
    assertEquals("404 Not Found", reply.getStatusLine());
    reply = new HttpResponse();
    reply.addHeader("", "HTTP/1.1 404 Not Found");
    assertTrue(reply.isError());
  }

  @Test
  void dateHeaderIsReadAsItsTime() throws Exception
  {
    // The expected value is the header's instant in milliseconds since the epoch; it ends in 000
    // because HTTP dates carry whole seconds.
    assertEquals(784111777000L, reply("Last-Modified: Sun, 06 Nov 1994 08:49:37 GMT\r\n").getDateHeader("Last-Modified"));
  }
}
