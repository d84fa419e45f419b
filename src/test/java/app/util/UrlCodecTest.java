package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URL;

import org.junit.jupiter.api.Test;

class UrlCodecTest
{

  @Test
  void encodeDecodeRoundTrip()
  {
    String text = "a b&c=d/\u00fc?%";
    String encoded = UrlCodec.urlEncode(text);
    assertEquals("a+b%26c%3Dd%2F%C3%BC%3F%25", encoded);
    assertEquals(text, UrlCodec.urlDecode(encoded));
  }

  @Test
  void relativeValueResolvesAgainstCodeBase() throws Exception
  {
    URL codeBase = new URL("http://127.0.0.1/app/");
    assertEquals("http://127.0.0.1/app/save", UrlCodec.resolveUrlDefault(codeBase, "save"));
    assertNull(UrlCodec.resolveUrlDefault(null, "save"));
  }
}
