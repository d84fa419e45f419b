package app.util;

import java.io.UnsupportedEncodingException;

/**
 * Decodes quoted-printable hex pairs one byte at a time.  With entity
 * conversion on, UTF-8 multi-byte sequences are returned as numeric
 * HTML entities.
 */
public class QuotedPrintableDecoder {

  /**
   * At most 4 bytes are used, since expectedLength never exceeds 4.
   */
  private byte [] pending = new byte[6];
  private int pendingLength;
  private int expectedLength;
  private boolean utf8;
  private String charset;
  private boolean strict;
  
  public QuotedPrintableDecoder(boolean convertToSupportedEntities) {
    this(convertToSupportedEntities, false);
  }

  public QuotedPrintableDecoder(boolean convertToSupportedEntities, boolean strictDecode) {
    utf8 = convertToSupportedEntities;
    strict = strictDecode;
    reset();
  }
  
  public void reset() {
    pendingLength = 0;
    expectedLength = 0;
  }
  
  /**
   * @param data a 2-byte array holding the two hex digit characters
   * of one encoded byte.
   * @throws IllegalArgumentException when data is null or not two bytes long
   * @return output for the caller to print, <code>data</code> itself when
   * it is not a hex number, or <code>null</code> while a multi-byte
   * sequence is still incomplete.
   */
  public byte[] decode(byte[] data) throws UnsupportedEncodingException {
    // Each call takes exactly two hex digit characters, such as 'C','3' for 0xC3.
    if(data == null || data.length != 2)
      throw new IllegalArgumentException();
    byte[] output = null;
    String hexNumbers = "" + (char) data[0] + (char) data[1];
    int value = -1;
    try {
      // Unparseable digits return the input unchanged and leave any pending sequence untouched.
      value = Integer.parseInt(hexNumbers, 16);
    } catch(NumberFormatException e) {
      // Bad data, so pass it through.
      return data;
    }
    if(expectedLength == 0) {
      pending[pendingLength++] = (byte) (value & 0xff);
      // A multi-byte sequence may be starting.
      if(value != 0x3d && utf8 && charset == null) {
        switch(value & 0xf0) {
          case 0xf0: expectedLength = 4; break;
          case 0xe0: expectedLength = 3; break;
          case 0xc0: case 0xd0: expectedLength = 2; break;
          default: expectedLength = 1; break;
        }
      } else
        expectedLength = 1;
    } else if(pendingLength < expectedLength) {
      pending[pendingLength++] = (byte) (value & 0xff);
    }
    // We have received all the bytes we are expecting for this sequence.
    if(expectedLength == pendingLength) {
      if(charset != null) {
        // Treat each byte as its own character.
        output = new byte[1];
        System.arraycopy(pending, 0, output, 0, 1);
      } else if(utf8 && expectedLength != 1) {
        // Multi-byte sequences are returned as entities.
        int uval = 0;
        switch(expectedLength) {
          case 2:
            // Example: C3 A9 gives (0x03 << 6) | 0x29 = 233, which becomes "&#233;".
            uval = ((pending[0] & 0x1f) << 6)
                    | (pending[1] & 0x3f);
            break;
          case 3:
            uval = ((pending[0] & 0x0f) << 12)
                    | ((pending[1] & 0x3f) << 6)
                    | (pending[2] & 0x3f);
            break;
          case 4:
            uval = ((pending[0] & 0x07) << 18)
                    | ((pending[1] & 0x3f) << 12)
                    | ((pending[2] & 0x3f) << 6)
                    | (pending[3] & 0x3f);
            break;
        }
        // The representation HAS to be ASCII.
        output = ("&#" + Integer.toString(uval, 10) + ";").getBytes("UTF-8");
      } else {
        output = new byte[expectedLength];
        for(int i = 0; i < output.length; ++i)
          output[i] = pending[i];
      }
      // Reset only once the sequence is complete, so the next byte starts a new one.
      pendingLength = 0;
      expectedLength = 0;
    }
    // Still null while the sequence is incomplete.
    return output;
  }

  /**
  * If set, each decoded byte is returned on its own and no
  * multi-byte sequences are assembled.
  */
  public void setCharset(String id) {
    charset = id;
  }
}
