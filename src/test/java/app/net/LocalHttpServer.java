/*
 * Accepts connections one at a time on a daemon thread and parses the request line, headers and an
 * optional fixed-length or chunked body into a Request. That Request is appended to requests, and
 * the bytes the reply function makes from it are written back before the socket closes. response()
 * builds such replies with Content-Length and Connection: close, and close() ends the accept loop.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A small HTTP/1.1 server on 127.0.0.1 for tests: one request per connection, answered with the
 * raw bytes the test's function returns, and every request kept for the test to look at.
 */
public class LocalHttpServer implements AutoCloseable
{
  public static class Request
  {
    public String method, path;
    public Map<String, String> headers = new LinkedHashMap<>();
    public byte[] body;

    /**
     * Header names are stored lower-cased, so lookups through this method ignore case.
     */
    public String header(String name) { return headers.get(name.toLowerCase()); }
  }

  public final List<Request> requests = new ArrayList<>();
  private final ServerSocket socket;

  public LocalHttpServer(Function<Request, byte[]> reply) throws IOException
  {
    // Port 0 lets the system pick a free port, bound to loopback only; url() reads it back.
    socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(() -> {
      // After close(), accept throws, the exception is swallowed, and this check ends the loop.
      while (!socket.isClosed()) {
        try (Socket s = socket.accept()) {
          Request r = read(s.getInputStream());
          synchronized (requests) { requests.add(r); }
          OutputStream out = s.getOutputStream();
          out.write(reply.apply(r));
          out.flush();
        } catch (IOException e) {
          // closed, or a client gave up
        }
      }
    });
    t.setDaemon(true);
    t.start();
  }

  public String url(String path) { return "http://127.0.0.1:" + socket.getLocalPort() + path; }

  /** A complete response: status line, the given headers, Content-Length, Connection: close, body. */
  public static byte[] response(String status, String headers, byte[] body) throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    b.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length
             + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
    b.write(body);
    return b.toByteArray();
  }

  private static Request read(InputStream in) throws IOException
  {
    Request r = new Request();
    String[] first = line(in).split(" ");
    r.method = first[0];
    r.path = first[1];
    // Headers end at the first empty line, or at end of stream, where line() returns empty text.
    for (String l; !(l = line(in)).isEmpty(); ) {
      int c = l.indexOf(':');
      r.headers.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding"))) {
      // Each chunk is a hex size line, its data, then a CRLF that the update step consumes; size 0
      // ends the loop and the final empty line is read, so "5\r\nhello\r\n0\r\n\r\n" gives
      // "hello".
      for (int n; (n = Integer.parseInt(line(in).trim(), 16)) > 0; line(in))
        body.write(in.readNBytes(n));
      line(in);
    } else if (r.header("Content-Length") != null) {
      body.write(in.readNBytes(Integer.parseInt(r.header("Content-Length"))));
    }
    r.body = body.toByteArray();
    return r;
  }

  private static String line(InputStream in) throws IOException
  {
    StringBuilder sb = new StringBuilder();
    // Reads one byte at a time up to LF and drops CR, so no bytes past the line are taken from the
    // stream.
    for (int c; (c = in.read()) != -1 && c != '\n'; )
      if (c != '\r') sb.append((char) c);
    return sb.toString();
  }

  public void close() throws IOException { socket.close(); }
}
