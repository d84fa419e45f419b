package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Quoted-printable decoding, which the e-mail filter runs on the text parts of a message.
 */
class QuotedPrintableTest
{
  @Test
  void decodingKeepsTabsAndEightBitText() throws Exception
  {
    assertEquals("Total:\t12 caf\u00e9", QuotedPrintable.decode("Total:\t12 caf\u00e9"));
  }
}
