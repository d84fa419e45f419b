package app.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class Base64Test
{

  @Test
  void roundTripOfEveryPaddingLength()
  {
    assertEquals("aGk=", Base64.encode("hi".getBytes(StandardCharsets.US_ASCII)));
    for (int n = 0; n <= 5; n++)
    {
      byte[] data = new byte[n];
      for (int i = 0; i < n; i++)
      {
        data[i] = (byte) (0xF0 + i * 7);
      }
      byte[] text = (Base64.encode(data) + "\r\n").getBytes(StandardCharsets.US_ASCII);
      assertArrayEquals(data, Base64.decode(text, 0, text.length, -1));
    }
  }

  @Test
  void streamDecodesGroupsSplitOverWrites() throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PropagatingOutputStream decoder = Base64.newDecoder(out, 0);
    decoder.write("aGVsbG8gd2".getBytes(StandardCharsets.US_ASCII));
    decoder.write("9ybGQ=\r\n".getBytes(StandardCharsets.US_ASCII));
    decoder.flush();
    assertEquals("hello world", out.toString("US-ASCII"));
  }
}
